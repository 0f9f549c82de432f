/*
 * Shows dialogs over a transparent screen, choosing among three flows by the "extra_data" string
 * of the launching intent: a prompt to update the CA, a test-mode verification, or a store lookup
 * that offers to install an update. onCreate picks the flow and either posts a message to the
 * UiHandler directly or starts a worker thread that asks the download server for store details and
 * then posts to the handler. UiHandler turns each message code into a dialog or a finish() call,
 * so all dialog work runs on the main thread. finish() is reached from dialog buttons, a dismiss
 * listener, a delayed UI_DESTORY message or a failed lookup.
 */
package com.samsung.android.gearoplugin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.samsung.FPAPVerifier.FPAPVerifier;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.receiver.GearPayPluginReceiver;
import com.samsung.android.gearoplugin.service.GearPayPluginService;
import com.samsung.android.gearoplugin.service.GearPayUpdateUtils;
import com.samsung.android.gearoplugin.service.Util.GearPayStringProvider;
import com.samsung.android.gearoplugin.service.galaxyapps.AppType;
import com.samsung.android.gearoplugin.util.HostManagerUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

public class SamsungPayTransparentDialogActivity extends Activity {

    /**
     * Message codes read by UiHandler.handleMessage: UI_DESTORY finishes the activity,
     * UI_UPDATEGEARPAY shows the install dialog built from the store result, and UI_UPDATECA shows
     * the yes-prompt that starts the CA download.
     */
    public static final int UI_DESTORY                      = 0;
    public static final int UI_UPDATEGEARPAY                = 1;
    public static final int UI_UPDATECA                     = 2;

    private static final String            TAG = "SASamsungPay-" + SamsungPayTransparentDialogActivity.class.getSimpleName();
    private static final boolean           DBG_LOGGING = GearPayPluginService.DBG_LOGGING;
    private ProgressDialog                 mProgress = null;
    private AlertDialog                    mAlertDialog = null;
    /**
     * Kept between calls so that showToast can reuse one toast and only change its text.
     */
    private Toast                          mToast = null;

    /**
     * Created when the field is initialised, so it exists before onCreate posts to it. The
     * no-argument Handler constructor binds it to the main looper because the activity is
     * constructed on the main thread.
     */
    private UiHandler mUiHandler = new UiHandler(SamsungPayTransparentDialogActivity.this);


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent != null) {
            // A null extra, or any value other than the two receiver actions, falls through to the
            // store-lookup branch.
            String data = intent.getStringExtra("extra_data");
            if(GearPayPluginReceiver.ACTION_UPDATE_CA.equals(data)) {
                // The CA branch does no work here: it posts UI_UPDATECA with the fixed body text,
                // so the handler builds the dialog only after onCreate returns.
                Message msg = new Message();
                msg.what = SamsungPayTransparentDialogActivity.UI_UPDATECA;
                Bundle bundle = new Bundle();
                bundle.putString("bodyMsg", "New version of Samsung Pay (Gear) is available for you to keep using Samsung Pay on your Gear. Please connect to network and continue to update");
                msg.setData(bundle);
                mUiHandler.sendMessage(msg);
            } else if(GearPayPluginReceiver.ACTION_CHECK_TEST_MODE.equals(data)) {
                //react to broadcast for checking TestMode
                String publicKey = "305c300d06092a864886f70d0101010500034b00304802410092cd010e9c479edea23ab0aff27c84a2018b3c466fa2659d6fbedf126a1cfb981282b3a8b77e857b7d4c0e8e631e1d83eb0028af3fe9e1aae838079277bfd4bb0203010001";
                if(TextUtils.equals("geargplugin", "com.samsung.android.gearpplugin") ||
                        TextUtils.equals("com.samsung.android.geargplugin", "com.samsung.android.gearpplugin")) {
                    publicKey = "305c300d06092a864886f70d0101010500034b003048024100b5f72ab35d18237d85660534fa15e16d59f438e6fb47e0063f3305c00d64ed19149c07d4b0d88f341172fbe2e4a3cc3d50cf3cee6f575d383a5e24f14408ad4d0203010001";
                }
                Log.d(TAG, "BuildConfig.GEAR_PACKAGE_NAME : com.samsung.android.gearpplugin");
                // The verifier is given the chosen key and shows its own UI through show(), and
                // the outcome comes back in onResult.
                new FPAPVerifier(this, publicKey, new FPAPVerifier.Callback() {
                    @Override
                    public void onResult(boolean isSuccess, String function, String ordinal,
                                         String testCnt, String startTime) {
                        Log.d(TAG, "onResult : " + isSuccess + " : " + function + " : "
                                + ordinal + " : " + testCnt + " : " + startTime);

                        // Only a successful result whose function is "setPD" is stored, as
                        // "ordinal,testCnt,startTime" under gear_test_mode_for_update in
                        // PrefSamsungPay. For example, ordinal "2", testCnt "5" and startTime
                        // "100" are saved as "2,5,100".
                        if (isSuccess) {
                            SharedPreferences pref = getApplicationContext().getSharedPreferences("PrefSamsungPay", MODE_MULTI_PROCESS);
                            SharedPreferences.Editor editor = pref.edit();
                            if (editor != null) {
                                if (TextUtils.equals("setPD", function)) {
                                    editor.putString("gear_test_mode_for_update", ordinal + "," + testCnt + "," + startTime);
                                    editor.apply();
                                }
                            }
                        }

                        // Whether or not verification succeeded, the screen closes through
                        // UI_DESTORY three seconds later, and the verifier's UI stays up until
                        // then.
                        Message msg = new Message();
                        msg.what = SamsungPayTransparentDialogActivity.UI_DESTORY;
                        mUiHandler.sendMessageDelayed(msg, 3000);
                    }
                }).show();
            } else {
                GearPayPluginService.printInent(TAG, intent);
                final GearPayPluginService.GEAR_INFO finalGear_info = new GearPayPluginService.GEAR_INFO();
                HostManagerInterface hmInterface = HostManagerInterface.getInstance();
                String address = null;
                // The device address is the current device ID, or the DEVICE_ADDRESS entry of
                // bnr_deviceinfo when that ID is null or empty.
                address = HostManagerUtils.getCurrentDeviceID(this);
                if (address == null || TextUtils.isEmpty(address)) {
                    address = hmInterface.getPreferenceWithFilename(address, "bnr_deviceinfo", "DEVICE_ADDRESS");
                }

                // The device details are read from the bnr_deviceinfo preferences under that
                // address. The holder is final so that the lookup thread below can capture it.
                finalGear_info.MODEL = hmInterface.getPreferenceWithFilename(address, "bnr_deviceinfo", "MODEL");
                finalGear_info.SALES_CODE = hmInterface.getPreferenceWithFilename(address, "bnr_deviceinfo", "SALES_CODE");
                finalGear_info.MODEL_NAME = hmInterface.getPreferenceWithFilename(address, "bnr_deviceinfo", "MODEL_NAME");
                finalGear_info.SOFTWARE_VERSION = hmInterface.getPreferenceWithFilename(address, "bnr_deviceinfo", "SOFTWARE_VERSION");
                finalGear_info.GEAR_OS = HostManagerUtils.getGearOSVersion(getApplicationContext(),address);
                Log.v(TAG, "MODEL : " + finalGear_info.MODEL + " SALES_CODE : " + finalGear_info.SALES_CODE + " MODEL_NAME : " + finalGear_info.MODEL_NAME + " SOFTWARE_VERSION : " + finalGear_info.SOFTWARE_VERSION +" GEAR_OS : " + finalGear_info.GEAR_OS);

                GearPayPluginService.refreshInitIfTest(this);


                // check store download URL from the server and offer the update

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        GearPayPluginService.CountryInfo countryInfo = null;
                        try {
                            // The sales code is mapped to a country's MCC and MNC, which go into
                            // the request bundle. An IOException here closes the activity without
                            // showing any dialog.
                            countryInfo = GearPayPluginService.buildCscIsoMap(
                                    SamsungPayTransparentDialogActivity.this, finalGear_info.SALES_CODE);
                        } catch (IOException e) {
                            e.printStackTrace();
                            SamsungPayTransparentDialogActivity.this.finish();
                            return;
                        }

                        HashMap<String, String> appStoreDownloadInfo = null;
                        Bundle bundle = new Bundle();
                        bundle.putString("mnc", countryInfo.MNC);
                        bundle.putString("mcc", countryInfo.MCC);

                        // The returned map carries resultCode and, when an update is available,
                        // downloadURI, signature, versionName and contentSize.
                        appStoreDownloadInfo = GearPayPluginService.ServerNetworkManager.getDownloadURI(SamsungPayTransparentDialogActivity.this, finalGear_info, GearPayPluginService.OS.Android, bundle);

                        Log.d(TAG, "store downloadurl result = " + appStoreDownloadInfo);

                        // Only the AVAILABLE result code leads to the install dialog. contentSize
                        // travels as a string in msg.obj, and the other fields are added to the
                        // same bundle that already holds mcc and mnc.
                        if (GearPayPluginService.ServerNetworkManager.APPSTORE_DOWNLOAD_CODE_AVAILABLE.equals(appStoreDownloadInfo.get("resultCode"))) {
                            Message msg = new Message();
                            msg.what = UI_UPDATEGEARPAY;
                            msg.obj = appStoreDownloadInfo.get("contentSize");
                            bundle.putString("downloadURI", appStoreDownloadInfo.get("downloadURI"));
                            bundle.putString("signature", appStoreDownloadInfo.get("signature"));
                            bundle.putString("versionName", appStoreDownloadInfo.get("versionName"));
                            msg.setData(bundle);

                            if (mUiHandler != null) {
                                mUiHandler.sendMessage(msg);
                            } else {
                                SamsungPayTransparentDialogActivity.this.finish();
                            }
                        } else {
                            // The failure toast is posted to the UI thread because Toast needs a
                            // looper thread. The activity then finishes from this worker thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), getString(R.string.installation_failed_try_again_later), Toast.LENGTH_LONG).show();
                                }
                            });
                            SamsungPayTransparentDialogActivity.this.finish();
                        }
                    }
                }, "THR:" + "appStoreDownloadInfo").start();
            }
        }
    }


    /**
     * Handles the message codes on the main looper. It keeps a WeakReference to the activity,
     * which the dialog builders and the download calls use, while its finish() calls go through
     * the enclosing instance of this inner class.
     */
    private class UiHandler extends Handler {

        private final WeakReference<SamsungPayTransparentDialogActivity> mActivity ;

        public UiHandler(SamsungPayTransparentDialogActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        public void showDialog( int dialogid ){
            showDialog(dialogid,null);
        }

        /**
         * Builds a message whose what is the dialog id and whose obj is the payload, in the same
         * shape that onCreate builds by hand.
         */
        public void showDialog( int dialogid, Object obj){
            Message msg = new Message();
            msg.what = dialogid;
            msg.obj = obj;
            sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage");
            final SamsungPayTransparentDialogActivity activity = mActivity.get();
            switch (msg.what) {
                case UI_DESTORY: {

                    SamsungPayTransparentDialogActivity.this.finish();
                    break;
                }
                case UI_UPDATEGEARPAY:{
                    Log.d(TAG, "UI_UPDATEGEARPAY: start");
                    // contentSize is a byte count sent as a string and shown in MB with one
                    // decimal. For example, "5242880" gives 5242880 / 1024 / 1024 = 5.0. A null or
                    // non-numeric value throws here.
                    float contentSize = Float.parseFloat((String)msg.obj);
                    Bundle bundle = msg.getData();
                    if(bundle != null) {
                        final String downloadURI = bundle.getString("downloadURI");
                        final String signature = bundle.getString("signature");
                        final String versionName = bundle.getString("versionName");
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // The dialog cannot be cancelled, so it closes only through its two
                        // buttons, and both buttons finish the activity.
                        builder.setCancelable(false)
                                .setMessage(String.format(getString(R.string.install_samsung_pay), GearPayStringProvider.getAppNameString(activity)) + "\n\n" + String.format(getString(R.string.file_size_mb), String.format(Locale.getDefault(), "%.1f", contentSize / 1024 / 1024), "MB"))
                                .setNegativeButton(R.string.cancel_dialog_button, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        SamsungPayTransparentDialogActivity.this.finish();
                                    }
                                })
                                .setPositiveButton(R.string.install_gear_manager_positive_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Install starts a background download of the CA companion
                                        // app using the server's URI, version name and signature.
                                        // It then shows the installing toast and finishes the
                                        // activity two seconds later through a runnable posted on
                                        // this handler.
                                        GearPayPluginService.downloadBackgroundCompanionApp(activity, downloadURI, versionName, signature, true, AppType.CA);

                                        GearPayUpdateUtils.showInstallingToast(activity);

                                        UiHandler.this.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                SamsungPayTransparentDialogActivity.this.finish();
                                            }
                                        }, 2000);


                                        dialog.dismiss();
                                    }
                                });
                        // The dialog is shown only while the activity is not finishing, because
                        // showing a window for an activity that is going away can fail with a
                        // bad-token error.
                        if (!activity.isFinishing())
                            builder.show();
                    }
                    break;
                }
                case UI_UPDATECA:{
                    Log.d(TAG, "UI_UPDATECA: start");
                    Bundle bundle = msg.getData();
                    String bodyMsgStr;
                    if(bundle != null) {
                        bodyMsgStr = bundle.getString("bodyMsg");
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // The dismiss listener finishes the activity, so pressing Yes, which
                        // dismisses the dialog, also closes the screen. The lookup thread started
                        // by Yes keeps running with the activity it captured.
                        builder.setMessage(bodyMsgStr)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Builds the same device details as onCreate's
                                        // store-lookup branch, from the current device ID or the
                                        // stored DEVICE_ADDRESS.
                                        final GearPayPluginService.GEAR_INFO finalGear_info = new GearPayPluginService.GEAR_INFO();
                                        HostManagerInterface hmInterface = HostManagerInterface.getInstance();
                                        String address = null;
                                        address = HostManagerUtils.getCurrentDeviceID(activity);
                                        if (address == null || TextUtils.isEmpty(address)) {
                                            address = hmInterface.getPreferenceWithFilename(address, "bnr_deviceinfo", "DEVICE_ADDRESS");
                                        }

                                        finalGear_info.MODEL = hmInterface.getPreferenceWithFilename(address, "bnr_deviceinfo", "MODEL");
                                        finalGear_info.SALES_CODE = hmInterface.getPreferenceWithFilename(address, "bnr_deviceinfo", "SALES_CODE");
                                        finalGear_info.MODEL_NAME = hmInterface.getPreferenceWithFilename(address, "bnr_deviceinfo", "MODEL_NAME");
                                        finalGear_info.SOFTWARE_VERSION = hmInterface.getPreferenceWithFilename(address, "bnr_deviceinfo", "SOFTWARE_VERSION");
                                        finalGear_info.GEAR_OS = HostManagerUtils.getGearOSVersion(getApplicationContext(),address);
                                        Log.v(TAG, "MODEL : " + finalGear_info.MODEL + " SALES_CODE : " + finalGear_info.SALES_CODE + " MODEL_NAME : " + finalGear_info.MODEL_NAME + " SOFTWARE_VERSION : " + finalGear_info.SOFTWARE_VERSION + " GEAR_OS : " + finalGear_info.GEAR_OS);

                                        GearPayPluginService.refreshInitIfTest(activity);

                                        // check store download URL from the Server and download the CA

                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                GearPayPluginService.CountryInfo countryInfo = null;
                                                try {
                                                    // An IOException ends the thread without showing a
                                                    // toast or a dialog.
                                                    countryInfo = GearPayPluginService.buildCscIsoMap(activity, finalGear_info.SALES_CODE);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    return;
                                                }

                                                HashMap<String, String> appStoreDownloadInfo = null;
                                                Bundle bundle = new Bundle();
                                                bundle.putString("mnc", countryInfo.MNC);
                                                bundle.putString("mcc", countryInfo.MCC);

                                                appStoreDownloadInfo = GearPayPluginService.ServerNetworkManager.getDownloadURI(activity, finalGear_info, GearPayPluginService.OS.Android, bundle);
                                                Log.d(TAG, "store downloadurl result = " + appStoreDownloadInfo);

                                                // Here an available update is downloaded at once
                                                // without a second prompt. The installing toast is
                                                // posted back to this handler because the code is
                                                // running on a worker thread.
                                                if (GearPayPluginService.ServerNetworkManager.APPSTORE_DOWNLOAD_CODE_AVAILABLE.equals(appStoreDownloadInfo.get("resultCode"))) {
                                                    String downloadUrl = appStoreDownloadInfo.get("downloadURI");
                                                    String signatureMsg = appStoreDownloadInfo.get("signature");
                                                    String versionNameMsg = appStoreDownloadInfo.get("versionName");

                                                    GearPayPluginService.downloadBackgroundCompanionApp(activity, downloadUrl, versionNameMsg, signatureMsg, true, AppType.CA);

                                                    UiHandler.this.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            GearPayUpdateUtils.showInstallingToast(activity);
                                                        }
                                                    });
                                                }
                                            }
                                        }, "THR:" + "installing_samsung_pay").start();



                                        dialog.dismiss();
                                    }
                                })
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        SamsungPayTransparentDialogActivity.this.finish();
                                    }
                                })
                                .show();
                    }
                    break;
                }

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Dismisses any progress or alert dialog that is still showing before the window is torn down,
     * so it is not left attached to a destroyed activity. Failures are caught, and both fields are
     * cleared in finally.
     */
    @Override
    protected void onDestroy() {
        try {
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }

            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mProgress = null;
            mAlertDialog = null;
        }
        super.onDestroy();
    }


    /**
     * Dismisses the progress dialog only if one exists and then drops the reference, so a second
     * call does nothing.
     */
    private void dismissProgress(){
        try {
            if(mProgress !=null) {
                mProgress.dismiss();
                mProgress = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call creates the toast from the string resource, and later calls only replace its
     * text before showing it again, so rapid calls show the latest message instead of queuing
     * several toasts.
     */
    protected void showToast(int msgId){
        if(mToast == null)
        {
            mToast = Toast.makeText(getApplicationContext(), getString(msgId),Toast.LENGTH_SHORT);
        }
        else
        {
            mToast.setText(msgId);
        }
        mToast.show();
    }

    /**
     * Passes calls through to android.util.Log. Only v() depends on DBG_LOGGING, so the verbose
     * device-detail lines in onCreate and in the CA dialog appear only when debug logging is on.
     */
    static class Log {
        public static void d(final String Tag, final String text) {
            android.util.Log.d(Tag, text);
        }

        public static void e(final String Tag, final String text) {
            android.util.Log.e(Tag, text);
        }

        public static void w(final String Tag, final String text) {
            android.util.Log.w(Tag, text);
        }

        public static void i(final String Tag, final String text) {
            android.util.Log.i(Tag, text);
        }

        public static void v(final String Tag, final String text) {
            if (DBG_LOGGING)
                android.util.Log.v(Tag, text);
        }
    }
}
