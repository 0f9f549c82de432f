/*
 * Asks the connected watch for its coordinates and turns the answer into progress, failure or
 * success dialogs. addressLookupTask sends the request, registers a SetupHandler as the location
 * handler, resets its flags and arms a two-minute timeout. The watch's reply reaches that handler,
 * which either shows the raw latitude and longitude or, when a network is connected, starts
 * GetAddressTask, whose result returns to the same handler as an address message. Three handler
 * flags decide between reply, timeout and user cancel, so a reply arriving after a timeout or
 * cancel is only logged.
 */
package com.samsung.android.gearoplugin.activity.findwearable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FindMyWearableLocation {
    private static final String TAG = FindMyWearableLocation.class.getSimpleName();

    // Handler message ids
    static final int MSG_FMW_LOCATION_ADDRESS_RES = 3048;
    /**
     * MESSAGE_CLEAR_FLAGS, MESSAGE_TIMEOUT and FMW_LOCATING_GEAR_CANCELED are sent only by this
     * class to its own SetupHandler, to reset, expire and cancel one lookup.
     */
    private static final int MESSAGE_CLEAR_FLAGS = 3049;
    private static final int MESSAGE_TIMEOUT = 3050;
    private static final int FMW_LOCATING_GEAR_CANCELED = 3051;
    /**
     * MSG_FMW_WEARABLE_LOCATION is the outgoing id, sent with the payload "request" or "cancel";
     * MSG_FMW_WEARABLE_LOCATION_RES is the id under which the handler processes the watch's reply.
     */
    private static final int MSG_FMW_WEARABLE_LOCATION = 5018;
    private static final int MSG_FMW_WEARABLE_LOCATION_RES = 6000;

    // Location results reported by the watch
    private static final int RESULT_SUCCESS = 0;
    /**
     * A result outside 0 to 2 opens no dialog, but the reply still counts as received and the
     * timeout is still removed.
     */
    private static final int RESULT_FAILURE = 1;
    private static final int RESULT_FAILED_AS_DISABLED = 2;

    /**
     * Cast to Activity in the dialog methods, so whenever it is non-null it must be an Activity.
     */
    private Context mContext;
    /**
     * Progress dialog of the current lookup; showGearLocationScanningPopup(true) dismisses it and
     * sets it back to null.
     */
    private CommonDialog mScanningCustomDialog;
    /**
     * Created lazily by addressLookupTask or by the cancel button and reused across lookups; its
     * flags persist until MESSAGE_CLEAR_FLAGS is handled.
     */
    private SetupHandler mSetupHandler;

    // Gear 3G
    private Location mLocation;
    private HostManagerInterface mHostManagerInterface;

    /**
     * Both constructors store the same two references, so the class behaves the same whichever
     * screen creates it.
     */
    public FindMyWearableLocation(Context context, HostManagerInterface hostmanagerInterface,
            String btAddress, HMFindMyWearableActivity currentFragment) {
        mContext = context;
        mHostManagerInterface = hostmanagerInterface;
    }

    public FindMyWearableLocation(Context context, HostManagerInterface hostmanagerInterface,
            String btAddress, HMRemoteContolActivity currentFragment) {
        mContext = context;
        mHostManagerInterface = hostmanagerInterface;
    }

    /**
     * @param isDismiss
     *            dismissing the progress of scanning popup
     */
    public void showGearLocationScanningPopup(boolean isDismiss) {
        Log.d(TAG, "showGearLocationSuccessPopup()" + "isDismiss = " + isDismiss);
        // Without a context the handler is torn down instead, dropping any queued timeout or reply
        // messages so no dialog is attempted later.
        if (isDismiss) {
            if (mContext == null) {
                mSetupHandler.removeCallbacksAndMessages(null);
                mSetupHandler = null;
            } else if (mScanningCustomDialog != null && mScanningCustomDialog.isShowing()
                    && !((Activity) mContext).isFinishing()) {
                mScanningCustomDialog.setCancelBtnListener(null);
                mScanningCustomDialog.dismiss();
                mScanningCustomDialog = null;
            }
        } else {
            // A new progress dialog is built only when none is showing, so repeated calls do not
            // stack dialogs.
            if (mContext != null && !((Activity) mContext).isFinishing()
                    && (mScanningCustomDialog == null || !mScanningCustomDialog.isShowing())) {
                mScanningCustomDialog = new CommonDialog(mContext, 1, 4, 2);
                mScanningCustomDialog.createDialog();
                mScanningCustomDialog.setCanceledOnTouchOutside(false);
                // Because the dialog cannot be dismissed by touch or back, its cancel button is
                // the only way out, and that button routes through the handler so the watch is
                // told to stop.
                mScanningCustomDialog.setCancelable(false);
                mScanningCustomDialog.setFocusToButtons();
                mScanningCustomDialog.setTitle(mContext.getString(R.string.locating_gear_title));
                mScanningCustomDialog.setMessage(mContext.getString(R.string.locating_gear_popup_message));
                mScanningCustomDialog.setCancelBtnListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mScanningCustomDialog != null)
                            mScanningCustomDialog.dismiss();
                        // With no handler yet, one is created and the location handler is
                        // unregistered, so the cancel still goes through the normal
                        // FMW_LOCATING_GEAR_CANCELED path.
                        if (mSetupHandler == null) {
                            mSetupHandler = new SetupHandler();
                            mHostManagerInterface.setLocationHandler(null);
                        }
                        mSetupHandler.sendEmptyMessage(FMW_LOCATING_GEAR_CANCELED);
                    }
                });
            }
        }
    }

    public void showGearLocationFailurePopup() {
        Log.d(TAG, "showGearLocationFailurePopup()");
        // Only logs when the hosting activity is finishing, so no dialog is attached to an
        // activity on its way out.
        if (mContext != null && (((Activity) mContext).isFinishing())) {
            Log.d(TAG, "showGearLocationFailurePopup(), "
                    + "could not show Dialog because of destroying activity");
        } else {
            final CommonDialog commonDialog = new CommonDialog(mContext, 0, 0, 1);
            commonDialog.createDialog();

            if (mContext != null) {
                commonDialog.setMessage(mContext
                        .getString(R.string.gear_could_not_find_message));
            }

            commonDialog.setOkBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    commonDialog.dismiss();
                }
            });
        }
    }

    /**
     *
     * @param timestamp
     *            last located time
     * @param address
     *            location of watch
     * @param locationObject
     *            longitude and latitude object
     */
    public void showGearLocationSuccessPopup(String timestamp, String address,
            final Location locationObject) {
        Log.d(TAG, "showGearLocationSuccessPopup()");
        if (mContext != null && (((Activity) mContext).isFinishing())) {
            Log.d(TAG, "showGearLocationSuccessPopup(), "
                    + "could not show Dialog because of destroying activity");
        } else {
            // Checks whether any installed activity resolves a geo: view intent before offering
            // the map button; the device name is appended as the label, as in the real launch.
            String uriText = "(" + getBTName() +")";
            Uri testIntentURI = Uri.parse("geo:0,0?q=0.0,0.0"+uriText);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(testIntentURI);
            PackageManager manager = mContext.getPackageManager();
            List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
            if (infos.size() > 0) {
                // When an application can handle map intent
                Log.d(TAG, "There is an Application(s) can handle (SHOW ON MAP) intent");

                // When a map handler exists, OK logs and closes, and the cancel button is
                // relabelled show-on-map and launches the map; otherwise only OK is offered.
                final CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 3);
                commonDialog.createDialog();

                if (mContext != null) {
                    commonDialog.setTitle(mContext.getResources()
                            .getString(R.string.gear_found_title));
                    // The timestamp is on the first line and the address, or the latitude and
                    // longitude text, below it.
                    String msgText = timestamp + "\n" + address;
                    commonDialog.setMessage(msgText);

                    commonDialog.setOkBtnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LoggerUtil.insertLog(mContext, "C017", "OK");
                            SALogUtil.insertSALog("301", 3029L, "Locate watch_OK");
                            commonDialog.dismiss();
                        }
                    });

                    commonDialog.setCancelBtnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            commonDialog.cancel();
                            String deviceId = HostManagerUtils.getCurrentDeviceID(mContext);
                            int mConnectType = HostManagerUtils.getConnectedType(deviceId);
                            // The connection type is read only for logging and does not change
                            // what the button does.
                            Log.d(TAG, "Connect Type = " + mConnectType);
                            SALogUtil.insertSALog("301", 3028L, "Locate watch_Show map");
                            LoggerUtil.insertLog(mContext, "C013", "Show on Map");
                            // locationObject is the Location captured when the dialog was shown,
                            // not a value read again at click time.
                            startGoogleMap(locationObject);
                        }
                    });
                    commonDialog.setTextToCancelBtn(mContext.getString(
                            R.string.cmw_show_on_map));
                }
            } else {
                Log.d(TAG, "no application present to handle (SHOW ON MAP) intent");
                final CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 1);
                commonDialog.createDialog();

                if (mContext != null) {
                    commonDialog.setTitle(mContext.getResources()
                            .getString(R.string.gear_found_title));
                    String msgText = timestamp + "\n" + address;
                    commonDialog.setMessage(msgText);

                    commonDialog.setOkBtnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LoggerUtil.insertLog(mContext, "C017", "OK");
                            commonDialog.dismiss();
                        }
                    });
                }
            }
        }
    }

    private String getBTName() {
        // Falls back to the stored "last_connnected_device_type" system setting, default empty,
        // when the host manager returns no name; the result becomes the label in the geo: query.
        String btName = HostManagerUtils.getBTName(mContext);
        Log.d(TAG, "btName=" + btName);
        if (btName == null || btName.isEmpty()) {
            btName = Settings.System.getString(mContext, "last_connnected_device_type", "");
        }
        return btName;
    }

    private void startGoogleMap(Location locationObject) {
        // A null location makes the show-on-map button do nothing.
        if (locationObject != null) {
            // Constructs a geo: URI that searches for the location,
            // labelled with the device name.
            double latitude = locationObject.getLatitude();
            double longitude = locationObject.getLongitude();
            // For latitude 37.5, longitude 127.0 and name Watch this gives
            // "geo:0,0?q=37.5,127.0(Watch)".
            Uri launchIntentURI = Uri.parse("geo:0,0?q=" + latitude
                    + "," + longitude + "(" + getBTName()+ ")");
            Log.d(TAG, "uriString::" + launchIntentURI);
            // Any exception from startActivity, such as no activity resolving the intent, is
            // logged and swallowed.
            try {
                Intent geoIntent = new Intent(Intent.ACTION_VIEW);
                geoIntent.setData(launchIntentURI);
                mContext.startActivity(geoIntent);
            } catch (Exception e) {
                Log.d(TAG, "Exception occurred " + e);
            }
        }
    }

    /**
     * Data network availability
     *
     * @return true if the active network is connected
     */
    private boolean isMobileNetworkAvailable() {
        // Returns false on any exception or when there is no active network; despite the method
        // name, a connected network of any type counts.
        boolean isInternetAvailable = false;
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected()) {
                isInternetAvailable = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isInternetAvailable;
    }

    public void addressLookupTask() {
        // The request is sent before the handler is registered and the flags are reset, so a reply
        // processed in between would not reach this handler.
        HostManagerInterface.getInstance().sendJSONDataFromApp(
                HostManagerUtils.getCurrentDeviceID(mContext), MSG_FMW_WEARABLE_LOCATION,
                "request");
        Log.d(TAG, "addressLookupTask : request sent to gear 3G"
                + " for latitude and longitude");
        if (mSetupHandler == null) {
            mSetupHandler = new SetupHandler();
        }
        // Registering the handler routes the watch's reply to it; every end path sets this back to
        // null.
        mHostManagerInterface.setLocationHandler(mSetupHandler);

        // CLEAR is queued ahead of the delayed TIMEOUT on the same handler, so old flags are reset
        // before the timeout can read them.
        mSetupHandler.sendEmptyMessage(MESSAGE_CLEAR_FLAGS);
        // 120000 ms is two minutes, after which an unanswered lookup shows the failure dialog.
        mSetupHandler.sendEmptyMessageDelayed(MESSAGE_TIMEOUT, 120000);
    }

    /**
     * Get the current date
     *
     * @return format of current date
     */
    private String getCurrentDate() {
        // Spanish puts the day first. Japanese puts the AM/PM marker before the hour. Other
        // locales get their best-fit pattern. In 12-hour patterns h runs 1–12, so 12:30 pm prints
        // as "12:30 PM". Japanese keeps K (0–11), its own 12-hour convention.
        Log.d(TAG, "getCurrentDate");
        // Uses the locale of the resources configuration, which decides both the pattern branch
        // and the localized field names.
        Locale currentLocale = mContext.getResources().getConfiguration().locale;
        Log.d(TAG, "currentLocale : " + currentLocale);
        String currentLocaleLanguage = currentLocale.getLanguage();
        Log.d(TAG, "currentLocaleLanguage : " + currentLocaleLanguage);
        SimpleDateFormat dateFormat = null;
        // For example, 14 March at 09:05 prints as "14/03 09:05" in Spanish with a 24-hour clock
        // and as "03/14 09:05" in the default 24-hour template before localization.
        if ("es".equalsIgnoreCase(currentLocaleLanguage)) {
            dateFormat = new SimpleDateFormat(
                    (DateFormat.is24HourFormat(mContext)) ? "dd/MM HH:mm" : "dd/MM h:mm a");
        } else if ("ja".equalsIgnoreCase(currentLocaleLanguage)) {
            dateFormat = new SimpleDateFormat(
                    (DateFormat.is24HourFormat(mContext)) ? "MM/dd HH:mm" : "MM/dd aK:mm",
                    Locale.JAPANESE);
        } else {
            String dateFormatPattern;
            if (DateFormat.is24HourFormat(mContext)) {
                // getLocalizedPattern may reorder the template's fields and separators to suit the
                // locale.
                dateFormatPattern = getLocalizedPattern("MM/dd HH:mm", currentLocale);
            } else {
                dateFormatPattern = getLocalizedPattern("MM/dd h:mm a", currentLocale);
            }
            dateFormat = new SimpleDateFormat(dateFormatPattern, currentLocale);
        }
        Date date = new Date();
        // The stamp is the time the reply is handled on the phone, not the time the watch fixed
        // its position.
        String timestamp = dateFormat.format(date);
        return timestamp;
    }

    /**
     * Localizes a date pattern template for the given locale.
     */
    private static String getLocalizedPattern(String template, Locale locale) {
        String localizedPattern;
        // On API 18 and above the platform picks a best-fit skeleton for the locale; earlier
        // versions only swap in the locale's pattern letters and keep the template's field order.
        if (Build.VERSION.SDK_INT >= 18) {
            localizedPattern = DateFormat.getBestDateTimePattern(locale, template);
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(template, locale);
            localizedPattern = simpleDateFormat.toLocalizedPattern();
        }
        return localizedPattern;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates it, so it must be
     * created on a thread with a looper, normally the UI thread.
     */
    private class SetupHandler extends Handler {
        /**
         * mDismissFlag is set by a user cancel, mDataReceiveFlag by any reply, and mTimeoutFlag by
         * a timeout that fires with no reply; MESSAGE_CLEAR_FLAGS clears all three.
         */
        private boolean mDismissFlag;
        private boolean mDataReceiveFlag;
        private boolean mTimeoutFlag;

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage()-->" + msg.what);
            switch (msg.what) {
                case MSG_FMW_WEARABLE_LOCATION_RES: {
                    mDataReceiveFlag = true;
                    Bundle bundle = msg.getData();
                    // Missing keys read as 0 and 0.0, so a bundle without RESULT counts as success
                    // and one without coordinates falls into the 0,0 failure case.
                    int result = bundle.getInt("RESULT");
                    double latitude = bundle.getDouble("LATITUDE");
                    double longitude = bundle.getDouble("LONGITUDE");
                    Log.d(TAG, "response from gear 3G about latitude and longitude." +
                            " Result is :  " + result + " mDismissFlag " + mDismissFlag +
                            " mTimeoutFlag " + mTimeoutFlag);
                    // A late reply after a timeout or cancel only logs, but still runs the cleanup
                    // below.
                    if (mTimeoutFlag || mDismissFlag) {
                        Log.d(TAG, "Timed out on MSG_FMG_WEARABLE_LOCATION_RES.");
                    } else {
                        if (result == RESULT_SUCCESS) {
                            // Case: Success 0,0 from gear side
                            if ((latitude == 0.0) && (longitude == 0.0)) {
                                // A success that reports exactly 0,0 is treated as a failed fix.
                                Log.d(TAG, "failure... ");
                                showGearLocationScanningPopup(true);
                                showGearLocationFailurePopup();
                            } else {
                                // Success for Galaxy Gear.
                                mLocation = new Location("gear");
                                mLocation.setLatitude(latitude);
                                mLocation.setLongitude(longitude);

                                // Display text address if Mobile network is
                                // available
                                if (isMobileNetworkAvailable()) {
                                    // On this path the progress dialog stays open until the
                                    // address message arrives, because the cleanup below has
                                    // already removed the timeout.
                                    new GetAddressTask(mContext, mSetupHandler).execute(mLocation);
                                } else {
                                    // Display latitude and longitude as text
                                    // if Mobile network is not available
                                    String timestamp = getCurrentDate();

                                    // Offline text example: the latitude label followed by " :
                                    // 37.5", a newline, then the longitude label followed by " :
                                    // 127.0".
                                    String address =
                                            mContext.getResources().getString(R.string.latitude)
                                                    + " :  " + latitude + "\n"
                                                    +
                                                    mContext.getResources()
                                                            .getString(R.string.longitude)
                                                    + " :  " + longitude;
                                    showGearLocationScanningPopup(true);
                                    showGearLocationSuccessPopup(timestamp, address, mLocation);

                                    // Save time stamp for future use
                                    if (mHostManagerInterface != null) {
                                        // Only the timestamp is saved here; the address path saves
                                        // both the address and the timestamp.
                                        mHostManagerInterface.updatePreference(HostManagerUtils
                                                .getCurrentDeviceID(mContext),
                                                "cmw_location_timestamp", timestamp);
                                    }
                                }
                            }

                        } else if (result == RESULT_FAILURE) {
                            // Failure as Sensor unable to find the Location
                            Log.d(TAG, "failure... ");
                            showGearLocationScanningPopup(true);
                            showGearLocationFailurePopup();
                        } else if (result == RESULT_FAILED_AS_DISABLED) {
                            // Failure as Location sharing in gear is disabled
                            Log.d(TAG, "failed as gear location sharing setting is turned off ");
                            showGearLocationScanningPopup(true);
                            showGearLocationFailurePopup();
                        }
                    }
                    // Runs on every reply, shown or not, and unregistering the handler stops
                    // further replies from reaching this lookup.
                    removeMessages(MESSAGE_TIMEOUT);
                    removeMessages(FMW_LOCATING_GEAR_CANCELED);
                    removeMessages(MSG_FMW_WEARABLE_LOCATION_RES);
                    if (mHostManagerInterface != null) {
                        mHostManagerInterface.setLocationHandler(null);
                    }
                    break;
                }

                // Posted by GetAddressTask.onPostExecute after the reverse geocode finishes.
                case MSG_FMW_LOCATION_ADDRESS_RES: {
                    mDataReceiveFlag = true;
                    if (mTimeoutFlag || mDismissFlag) {
                        Log.d(TAG, "Timed out on CMW_LOCATION_SHARE_INFO.");
                    } else {
                        Log.d(TAG, "GlobalConst.CMW_LOCATION_SHARE_INFO");
                        showGearLocationScanningPopup(true);

                        Bundle mBundle = msg.getData();
                        String address = mBundle.getString("LocationAddress");
                        // IsSuccess is true even when the geocoder found no address and returned
                        // null, so the null check is needed; on exceptions the address holds an
                        // error text and IsSuccess is false.
                        Boolean success = mBundle.getBoolean("IsSuccess");
                        Log.d(TAG, "location address : " + address + " result :" + success);
                        if (success && address != null) {
                            String timestamp = getCurrentDate();
                            showGearLocationSuccessPopup(timestamp, address, mLocation);

                            // Save time stamp and the result for future use
                            if (mHostManagerInterface != null) {
                                mHostManagerInterface.updatePreference(HostManagerUtils
                                        .getCurrentDeviceID(mContext),
                                        "cmw_location_address", address);
                                mHostManagerInterface.updatePreference(HostManagerUtils
                                        .getCurrentDeviceID(mContext),
                                        "cmw_location_timestamp", timestamp);
                            }
                        } else {
                            showGearLocationFailurePopup();
                        }
                    }
                    break;
                }
                case MESSAGE_CLEAR_FLAGS: {
                    mTimeoutFlag = false;
                    mDataReceiveFlag = false;
                    mDismissFlag = false;
                    break;
                }
                case MESSAGE_TIMEOUT: {
                    // If a reply was already counted nothing is shown; otherwise mTimeoutFlag
                    // makes any later reply only log.
                    if (mDataReceiveFlag) {
                        Log.d(TAG, "No time-out.");
                    } else {
                        Log.d(TAG, "time-out. + dissmissFlag = " + mDismissFlag);
                        mTimeoutFlag = true;
                        // After a user cancel the progress dialog is already gone, so no failure
                        // dialog is stacked on top.
                        if (!mDismissFlag) {
                            showGearLocationScanningPopup(true);
                            showGearLocationFailurePopup();
                        }
                    }
                    mHostManagerInterface.setLocationHandler(null);
                    removeMessages(MESSAGE_TIMEOUT);
                    removeMessages(MSG_FMW_WEARABLE_LOCATION_RES);
                    break;
                }
                case FMW_LOCATING_GEAR_CANCELED: {
                    // Setting mDismissFlag makes any reply that still arrives only log, while the
                    // removals drop replies already queued.
                    mDismissFlag = true;
                    mHostManagerInterface.setLocationHandler(null);
                    removeMessages(MESSAGE_TIMEOUT);
                    removeMessages(MSG_FMW_WEARABLE_LOCATION_RES);
                    removeMessages(MSG_FMW_LOCATION_ADDRESS_RES);
                    showGearLocationScanningPopup(true);
                    // The same outgoing id carries "cancel", telling the watch to stop the lookup
                    // it started.
                    mHostManagerInterface.sendJSONDataFromApp(
                            HostManagerUtils.getCurrentDeviceID(mContext),
                            MSG_FMW_WEARABLE_LOCATION,
                            "cancel");
                    break;
                }
            }
        }
    }

}
