/*
 * Drives the remote-control switch for the current wearable: account sign-in, the remote (3G)
 * connection setting, token requests, progress and error dialogs. It reports every outcome as an
 * empty message on the handler given to the constructor, and the owning screen reacts to it. init
 * must run before the other methods, since they rely on the device id, host manager interface and
 * resources it loads. runRemoteTurnOnDialog and dismissRemoteTurnOnDialog share the progress
 * dialog, its timeout handler and its runnable. Handlers are created without a looper argument, so
 * these calls belong on a looper thread such as the main thread.
 */
package com.samsung.android.gearoplugin.activity.findwearable;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;

public class ControlRemotelyStatusManager {

    public Context mContext;
    private String mDeviceId;
    private HostManagerInterface mHostManagerInterface;
    private Handler mSamsungAccountHandler;
    public static String TAG = ControlRemotelyStatusManager.class.getSimpleName();

    private Resources mResources;
    private CommonDialog mErrorDialog;

    /**
     * The handler may be null. Every send is guarded, so a null handler only suppresses the UI
     * messages.
     */
    public ControlRemotelyStatusManager(Context context, Handler handler){
            mContext = context;
            mSamsungAccountHandler = handler;
    }

    /**
     * Caches the device id, which the token requests below reuse. The 3G lookup in
     * controlRemotelyOn reads the id again.
     */
    public void init(){
        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        mHostManagerInterface = HostManagerInterface.getInstance();
        mResources = mContext.getResources();
    }

    public void controlRemotelyOn(){
        Log.d(TAG, "Inside controlRemotelyOn ");

        boolean isSamsungDevice = HostManagerUtils.isSamsungDevice();

        // Sign-in is tested two ways. A Samsung device asks isSignedIn. Any other device counts as
        // signed in only if an access_token is stored under scs_pref_HM for this device.
        if((!HostManagerUtils.isSignedIn(mContext) && isSamsungDevice) ||
                (!isSamsungDevice && mHostManagerInterface.getPreferenceWithFilename(
                        mDeviceId,"scs_pref_HM","access_token") == null)){
            Log.d(TAG,"controlRemotelyOn::isSignedIn = false");
            // The signed-out branch only asks the screen to start the native account flow (Samsung
            // device) or the webview flow (other devices). It does not change any setting here.
            if(isSamsungDevice) {
                if (mSamsungAccountHandler != null) {
                    mSamsungAccountHandler.sendEmptyMessage(GlobalConst.SCS_LAUNCH_SAMSUNG_ACCOUNT);
                }
            }
            else{
                if (mSamsungAccountHandler != null) {
                    mSamsungAccountHandler.sendEmptyMessage(GlobalConst.SCS_LAUNCH_SAMSUNG_ACCOUNT_WEBVIEW);
                }
            }
        }else {
            boolean value = mHostManagerInterface.getThreeGSettingValue(HostManagerUtils.getCurrentDeviceID(mContext));
            Log.d(TAG, "value : " + value);
            // If the remote connection setting is already on, the stored switch state is set true
            // and the UI refreshed. Otherwise the user is asked to turn it on first.
            if (value) {
                updatePreferenceForControlRemotely(true);
                if (mSamsungAccountHandler != null) {
                    mSamsungAccountHandler.sendEmptyMessage(GlobalConst.SCS_REMOTE_CONNECTION_UPDATE_UI);
                }
            } else {
                showControlRemotelyEnableDialog();
            }
        }
    }

    /**
     * Meant for when sign-in returns: it requests every token for the device, then shows the
     * progress dialog that an SCS_REMOTE_CONNECTION_UPDATE_UI message from the timeout or
     * dismissal will follow.
     */
    public void fromSignedInActivityResult() {
        int code = SARequestAppInfo.requestModeToCode(SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL);
        mHostManagerInterface.requestToken(code, mDeviceId);
        runRemoteTurnOnDialog();
    }

    private void showControlRemotelyEnableDialog() {
        final CommonDialog commonDialog = new CommonDialog(mContext, 0, 0, 3);
        commonDialog.createDialog();
        commonDialog.setTextToOkBtn(mContext.getResources().getString(R.string.ok));
        commonDialog.setMessage(mContext.getResources().getString(R.string.turn_on_remote_connection));
        commonDialog.setOkBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commonDialog.cancel();
                // Confirming requests tokens in the SCS-specific mode and shows the progress
                // dialog. The stored switch state is left unchanged here.
                int code = SARequestAppInfo.requestModeToCode(SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL_FOR_SCS);
                mHostManagerInterface.requestToken(code, mDeviceId);
                runRemoteTurnOnDialog();
                if (mSamsungAccountHandler != null) {
                    mSamsungAccountHandler.sendEmptyMessage(GlobalConst.SCS_REMOTE_CONNECTION_UPDATE_UI);
                }
            }
        });

        commonDialog.setCancelBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Declining stores false only when a handler exists, so without one the stored
                // state is left as it was.
                if (mSamsungAccountHandler != null) {
                    updatePreferenceForControlRemotely(false);
                    mSamsungAccountHandler.sendEmptyMessage(GlobalConst.SCS_REMOTE_CONNECTION_UPDATE_UI);
                }
                commonDialog.cancel();
            }
        });

    }

    /**
     * State shared by runRemoteTurnOnDialog and dismissRemoteTurnOnDialog. The runnable is kept so
     * a dismissal can cancel the pending timeout.
     */
    private CommonDialog mRemoteConnTurnOnDialog;
    private Handler mHandler;
    private Runnable mRunnable;

    public void runRemoteTurnOnDialog() {
        Log.i(TAG, "SCS::UI::runRemoteTurnOnDialog()");

        // Each call replaces the dialog, handler and runnable fields. An earlier timeout stays
        // queued on its own handler, but its runnable reads the field and so checks the newest
        // dialog.
        mRemoteConnTurnOnDialog = new CommonDialog(mContext, 0, 4, 0);
        mRemoteConnTurnOnDialog.createDialog();
        mRemoteConnTurnOnDialog.setMessage(mContext.getResources().getString(R.string.ss_forwarding_calls_to_gear_progress));
        mRemoteConnTurnOnDialog.setCanceledOnTouchOutside(false);
        mRunnable = new Runnable() {
            @Override
            public void run() {

                // The timeout acts only if the dialog is still showing. When the dialog was
                // dismissed earlier it does nothing, and no extra UI update is sent.
                if(mRemoteConnTurnOnDialog != null && mRemoteConnTurnOnDialog.isShowing()) {
                    Log.d(TAG, "SCS::UI::RemoteTurnOnDialog timeout for 60s.");
                    mRemoteConnTurnOnDialog.dismiss();

                    if (mSamsungAccountHandler != null) {
                        mSamsungAccountHandler.sendEmptyMessage(GlobalConst.SCS_REMOTE_CONNECTION_UPDATE_UI);
                    }
                }
            }
        };
        mHandler = new Handler();
        // Progress gives up after 20000 ms, when the runnable dismisses the dialog and asks the
        // screen to refresh.
        mHandler.postDelayed(mRunnable, 20000L);
    }

    public void dismissRemoteTurnOnDialog(boolean isAttachedActivity, boolean isFinishingActivity) {
        Log.i(TAG, "SCS::UI::dismissRemoteTurnOnDialog()");

        // Skipped unless the activity is attached and not finishing, so nothing touches a dialog
        // whose window is going away. In that case the 20-second timeout is the only thing that
        // closes it.
        if (isAttachedActivity && !isFinishingActivity) {
            Log.d(TAG,"SCS::UI::dismissManager()");
            Handler dismissManager = new Handler();
            // Waits 500 ms before dismissing, then clears the dialog reference and removes the
            // pending timeout so it cannot fire later.
            dismissManager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "SCS::UI::disableManager run()");
                    if (mRemoteConnTurnOnDialog != null &&
                            mRemoteConnTurnOnDialog.isShowing()) {
                        mRemoteConnTurnOnDialog.dismiss();
                        mRemoteConnTurnOnDialog = null;
                        if(mHandler != null){
                            mHandler.removeCallbacks(mRunnable);
                        }
                    }
                }
            }, 500L);
        }
    }

    private void updatePreferenceForControlRemotely(boolean value){
        // The file name and key are the same string. apply writes asynchronously, so a read right
        // after returns the new value from memory.
        SharedPreferences pref = mContext.getSharedPreferences("findMyDeviceControlRemotelyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("findMyDeviceControlRemotelyPref", value);
        editor.apply();
    }

    public void updateRemoteControlSetting(){
        if (mSamsungAccountHandler != null) {
            mSamsungAccountHandler.sendEmptyMessage(GlobalConst.SCS_REMOTE_CONNECTION_UPDATE_UI);
        }

    }

    public void showSAErrorPopup(String errorCode) {
        // Null or empty codes show nothing. Known codes map to their own strings. SAC_0102 offers
        // login instead of an error. SAC_0402 uses the raw code as both title and body.
        if (!TextUtils.isEmpty(errorCode)) {
            switch (errorCode) {
                case "SAC_0102":
                    Log.e(TAG, "SCS::UI::showSAErrorPopup() " + errorCode + ": Samsung account does not exist. Not logged in.");
                    showSALogInPopup();
                    break;
                case "SAC_0203":
                    Log.e(TAG, "SCS::UI::showSAErrorPopup() " + errorCode + ": The upgrade process must be completed if you want to use Samsung account");
                    showErrorStringPopup(getString(R.string.sa_error_0203_title), getString(R.string.sa_error_0203_desc));
                    break;
                case "SAC_0301":
                    Log.e(TAG, "SCS::UI::showSAErrorPopup() " + errorCode + ": Network is not available");
                    showErrorStringPopup(getString(R.string.sa_error_0301_title), getString(R.string.sa_error_0301_desc));
                    break;
                case "SAC_0302":
                    Log.e(TAG, "SCS::UI::showSAErrorPopup() " + errorCode + ": Error occurred while connecting to SSL");
                    showErrorStringPopup(getString(R.string.sa_error_0302_title), getString(R.string.sa_error_0302_desc));
                    break;
                case "SAC_0401":
                    Log.e(TAG, "SCS::UI::showSAErrorPopup() " + errorCode + ": SamsungAccount Internal error occurred");
                    showErrorStringPopup(getString(R.string.sa_error_0401_title), getString(R.string.sa_error_0401_desc));
                    break;
                case "SAC_0402":
                    Log.e(TAG, "SCS::UI::showSAErrorPopup() " + errorCode + ": Auth token expired");
                    showErrorStringPopup(errorCode, errorCode);
                    break;
                default:
                    Log.e(TAG, "SCS::UI::showSAErrorPopup() " + errorCode + ": common error Or engineer error.....");
                    // Unknown codes reuse the internal-error text with the code appended, for
                    // example SAC_9999 gives that description followed by " SAC_9999".
                    showErrorStringPopup(getString(R.string.sa_error_0401_title),
                            getString(R.string.sa_error_0401_desc) + " " + errorCode);
            }
        }
    }

    private void showErrorStringPopup(String title, String body) {

        Log.d(TAG, "SCS::UI::showErrorStringPopup()  error_string_dialog = " + mErrorDialog);
        // Only one error dialog exists at a time. If one is already showing, this call is dropped
        // and its title and body are never shown.
        if (mErrorDialog == null || !mErrorDialog.isShowing()) {
                mErrorDialog = new CommonDialog(mContext, 1, 0, 1);
                mErrorDialog.createDialog();
                mErrorDialog.setTitle(title);
                mErrorDialog.setMessage(body);
                mErrorDialog.setOkBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Dismissing from OK also requests a UI refresh, so the screen can reset
                        // the switch after a failed attempt.
                        mErrorDialog.dismiss();
                        if (mSamsungAccountHandler != null) {
                            mSamsungAccountHandler.sendEmptyMessage(GlobalConst.SCS_REMOTE_CONNECTION_UPDATE_UI);
                        }

                    }
                });
        }
    }

    private void showSALogInPopup() {

        final CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 3);
        commonDialog.createDialog();
        commonDialog.setTitle(getString(R.string.login_to_samsung_account));
        commonDialog.setMessage(getString(R.string.login_to_samsung_account_full_desc));

        commonDialog.setOkBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cast requires the manager to be built with an Activity context; otherwise
                // this click throws ClassCastException. The sign-in result returns under
                // SCS_REQUEST_CODE_SA_SIGNIN.
                HostManagerUtils.launchSamsungAccountLogin((Activity) mContext, GlobalConst.SCS_REQUEST_CODE_SA_SIGNIN);
                commonDialog.dismiss();
            }
        });

        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches the interface lazily so declining works even if init was never called,
                // then turns the remote connection setting off.
                if (mHostManagerInterface == null) {
                    mHostManagerInterface = HostManagerInterface.getInstance();
                }
                mHostManagerInterface.request3GConnectionSetting(false);
                commonDialog.cancel();
            }
        });
    }

    private String getString(int id) {
        // Returns null until init has loaded the resources, so dialogs built before init get null
        // titles and messages.
        return mResources == null ? null : mResources.getString(id);
    }
}
