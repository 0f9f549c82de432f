/*
 * Chooses and holds the app's single push backend, either GCMPush or SppPush. The choice is made
 * once by isGCMServiceSupported, from the device maker, the China-model flag and a stored or
 * detected country code. RegisterAtThePushServiceIfRequired is the main entry point. It first
 * reuses a registration id stored through PushServicePrefUtil, and only when none exists does it
 * ask the backend to register, optionally prompting for the SPP client install first. The other
 * static helpers read the stored id, unregister through the backend and check whether a package is
 * installed.
 */
package com.samsung.android.hostmanager.pushService;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;

public class PushService {
    private static final String TAG = "[PUSH]" + PushService.class.getSimpleName();

    public static final int NONE_PUSH_SERVICE = 0;
    public static final int SPP_PUSH_SERVICE = 1;
    public static final int GCM_PUSH_SERVICE = 3;
    /**
     * Created lazily by the first getServiceObject call and never replaced. The backend choice
     * therefore stays fixed for the process even if the stored country code changes later.
     */
    private static PushServiceInterface mServiceObject = null;
    private static final String CHINA_CODE = "CN";

    public static PushServiceInterface getServiceObject() {

        if (mServiceObject == null) {
            if (isGCMServiceSupported()) {
                mServiceObject = new GCMPush();
            } else {
                mServiceObject = new SppPush();
            }
        }

        return mServiceObject;
    }

    public static int getServiceType(){
        // Builds the backend if it does not exist yet, so even this query fixes the GCM-or-SPP
        // choice.
        return getServiceObject().getPushServiceType();
    }


    // Check whether GCM service is supported or NOT
    // If Samsung device is a China model -> GCM is not supported
    // If non Samsung device, use the stored country code, or detect it when none is stored -> China means GCM is not supported
    public static boolean isGCMServiceSupported() {
        // Starts as supported; only a China result turns it off.
        boolean ret = true;
        if(CommonUtils.isSamsungDevice()){
            if (CommonUtils.isChinaModel()) {
                ret = false;
            }
        }
        else {
            final Context context = HMApplication.getAppContext();
            String countryCodeFromSharedPreferences = PushServicePrefUtil.getPrefGenericValue(context, PushServicePrefUtil.KEY_COUNTRY_CODE, "");
            Log.d(TAG, "CountryCodeFromSharedPreferences " + countryCodeFromSharedPreferences);

            // An empty stored code triggers detection, which also saves the code for next time.
            // This includes an empty code saved by an earlier detection, so detection runs again
            // until a non-empty code is saved.
            if (TextUtils.isEmpty(countryCodeFromSharedPreferences)) {
                if(isNonSamsungChinaPhone()){
                    ret = false;
                }
            } else {
                if (CHINA_CODE.equalsIgnoreCase(countryCodeFromSharedPreferences)) {
                    ret = false;
                }
            }
        }
        return ret;
    }

    // Treats the phone as Chinese if network or SIM country is China, or if Google Play services are unavailable
    private static boolean isNonSamsungChinaPhone() {
        final Context context = HMApplication.getAppContext();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkCountryCode = tm.getNetworkCountryIso();

        // Every path stores a country code before returning, and each later write replaces the
        // earlier one: first the network code, then the SIM code when the SIM is ready, then CN
        // when Play services are unavailable.
        PushServicePrefUtil.setPrefGenericValue(context, PushServicePrefUtil.KEY_COUNTRY_CODE, networkCountryCode);
        // Example: network "us" with a ready SIM of "cn" stores "cn" and returns true. Network
        // "us" with no ready SIM and Play services missing stores "CN" and returns true. The same
        // case with Play services available keeps "us" and returns false.
        if (!CHINA_CODE.equalsIgnoreCase(networkCountryCode)) {
            if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                String simCountryCode = tm.getSimCountryIso();
                PushServicePrefUtil.setPrefGenericValue(context, PushServicePrefUtil.KEY_COUNTRY_CODE, simCountryCode);
                if(CHINA_CODE.equalsIgnoreCase(simCountryCode)){
                    return true;
                }
            }

            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int status = googleApiAvailability.isGooglePlayServicesAvailable(context);
            Log.d(TAG, "Google play service status " + status);
            if (status != ConnectionResult.SUCCESS) {
                PushServicePrefUtil.setPrefGenericValue(context, PushServicePrefUtil.KEY_COUNTRY_CODE, CHINA_CODE);
            } else {
                return false;
            }
        }
        return true;
    }

    public static void RegisterAtThePushServiceIfRequired(boolean pushAppInstallCheck) {
        RegisterAtThePushServiceIfRequired(pushAppInstallCheck, false);
    }

    public static void RegisterAtThePushServiceIfRequired(boolean pushAppInstallCheck, boolean displayDialog) {
        final Context context = HMApplication.getAppContext();

        if (context == null) {
            Log.d(TAG, "RegisterAtThePushServiceIfRequired() context is null, can't proceed register");
            return;
        }

        // deviceId comes from the connected device of type "Gear". It decides the feature check
        // and is also handed to the backend.
        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");

        boolean supportFeatureWearablePush = StatusUtils.isSupportFeatureWearable(deviceId, "support.push");

        if(supportFeatureWearablePush) {
            Log.d(TAG, "RegisterAtThePushServiceIfRequired() deviceId : " + deviceId + " pushAppInstallCheck : " + pushAppInstallCheck);
            // An id that is already stored is forwarded through the backend's
            // registration-complete callback, and registration is skipped entirely.
            boolean isSent = sendRegIDIfExists(context);
            if (!isSent) {

                if (displayDialog) {
                    // The install prompt applies only to the SPP backend and only when
                    // displayDialog is set. A missing package ends the call after launching the
                    // dialog, with no registration attempt.
                    if (getServiceType() == SPP_PUSH_SERVICE) {
                        final String sppPackage = "com.sec.spp.push";
                        if (!checkInstalledPackage(sppPackage, context)) {
                            launchSPPInstallDialogActivity(context);
                            return;
                        } else {
                            Log.d(TAG, "registerAtPushService() SPP client is already installed");
                        }
                    }
                }

                // isUserAction is passed as true, which in GCMPush allows back-off retries after
                // empty tokens.
                getServiceObject().registerAtPushService(context, deviceId, pushAppInstallCheck, true);
            }
        } else {
            Log.d(TAG, deviceId + " DEVICE_FEATURE_WEARABLE_PUSH feature doesn't support, value -> " + supportFeatureWearablePush);
        }
    }

    public static boolean sendRegIDIfExists(Context context){
        String regId = PushServicePrefUtil.getPrefGenericValue(context, PushServicePrefUtil.KEY_REG_ID, "");
        boolean isSent = false;
        if (!regId.isEmpty()) {
            // should send regID to Gear
            Log.d(TAG, "sendRegIDIfExists() already registered, send regID to Gear");
            // GCMPush forwards this only when callbacks are registered, yet this method reports
            // true either way.
            getServiceObject().invokeRegistrationCompleteCallback(regId);
            isSent = true;
        }
        return isSent;
    }

    public static void launchSPPInstallDialogActivity(Context context){
        Log.d(TAG,"launchSPPInstallDialogActivity() SPP client is not installed, should install it first.");
        Intent intent = new Intent();
        // An Activity started from a non-Activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName("com.samsung.android.gearpplugin", "com.samsung.android.gearoplugin.activity.setting.HMBackgroundDataSPPInstallDialog"));
        // Failures, such as the target activity not existing, are caught and only printed. The
        // caller returns without registering either way.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregisterAtThePushService() {
        final Context context = HMApplication.getAppContext();

        getServiceObject().unregisterAtPushService(context);

    }

    public static boolean isRegistered() {

        String pushId = getRegistrationId();

        // Depends only on the stored id being non-empty, not on any backend state.
        return !pushId.isEmpty();
    }

    public static String getRegistrationId() {
        final Context context = HMApplication.getAppContext();
        String regId = PushServicePrefUtil.getPrefGenericValue(context, PushServicePrefUtil.KEY_REG_ID, "");
        return regId;
    }

    public static boolean checkInstalledPackage(String packageName, Context context) {
        boolean val = true;
        if (context == null) {
            val = false;
        } else {
            try {
                // Any installed application with this package name counts as found.
                // NameNotFoundException means it is absent, and a null context also gives false.
                context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                val = false;
            }
            Log.d(TAG, "checkInstalledPackage " + packageName + " found " + val);
        }
        return val;
    }


}
