/*
 * Runs an account sign-in or token request for a connected wearable, then reports the outcome and
 * closes itself. onCreate reads the request code and device id from the launching intent and
 * reaches init either at once or from the host manager connection callback. init fills in the
 * device id and hands off to SALoginProcess, which either asks the host manager for a token or
 * auth code, opens a login screen for a result, or starts a background check of a stored token.
 * onActivityResult and the disconnect receiver handle the later outcomes. mSuccessReqeust and
 * mSendFailMessage are shared across these paths, so onDestroy reports failure only when no
 * request succeeded and never sends a second failure message.
 */
package com.samsung.android.gearoplugin.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.connection.SAWebViewActivity;
import com.samsung.android.gearoplugin.activity.connection.SCSConnectionManager;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;
import com.samsung.android.hostmanager.utils.SamsungAccountUtils;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;

public class HMSALoginActivity extends Activity {
    private String TAG = HMSALoginActivity.class.getSimpleName();
    private Context mContext = null;
    private String mDeviceId = null;
    /**
     * Set by the first sendFailMessage call; every later call only logs, so cancel, disconnect and
     * onDestroy cannot report failure twice.
     */
    private Boolean mSendFailMessage = false;
    /**
     * Set once a token or auth code request is issued or a login returns RESULT_OK; onDestroy
     * reads it to decide whether to send failure code "2".
     */
    private Boolean mSuccessReqeust = false;
    /**
     * Derived from the "requestCode" extra and left null when that extra is absent; every branch
     * in SALoginProcess and onActivityResult compares against it.
     */
    private SARequestAppInfo.REQUEST_MODE mRequestMode;
    /**
     * Raw code from the intent, 0 by default; the non-WMS branch passes it unchanged, while the
     * WMS branch re-derives a code from mRequestMode.
     */
    private int mRequestCode = 0;
    /**
     * Stays null until init runs, so sendFailMessage and onDestroy skip host manager calls if the
     * activity ends before the connection completes.
     */
    private HostManagerInterface mHostManagerInterface = null;
    private static final String ACTION_GEAR_DISCONNECTED = "com.samsung.android.app.watchmanager.widget.SAPDISCONNECT";

    /**
     * Held in a field so the OK button listener can dismiss this same dialog.
     */
    CommonDialog mErrorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "GS::onCreate");
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if (intent != null) {
            if (intent.hasExtra("requestCode")) {
                mRequestCode = intent.getIntExtra("requestCode", 0);
                mRequestMode = SARequestAppInfo.requestModeFromCode(mRequestCode);
            }

            if(intent.hasExtra("deviceId")) {
                mDeviceId = intent.getStringExtra("deviceId");
            }

        }

        // Lets the login screen show over the lock screen and dismisses the keyguard.
        if(getWindow() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        mContext = this;
        BaseHostManagerInterface baseHMI = BaseHostManagerInterface.getObject();
        // When the host manager is already available, init runs synchronously here; otherwise it
        // runs later from the queued connection callback.
        if(baseHMI != null && baseHMI.IsAvailable()) {
            init();
        } else {
            connectHostManager();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_GEAR_DISCONNECTED);
        // Registered with a permission, so only senders holding it can deliver the disconnect
        // action; it is unregistered in onDestroy.
        registerReceiver(mReceiver,
                filter, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER", null);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HOME:
                Log.d(TAG, "dispatchKeyEvent :: KEYCODE_HOME");
                // Action 0 is ACTION_DOWN, so the activity finishes on the key press; the case
                // then falls through to default, and the event still reaches super.
                if (event.getAction() == 0) {
                    finish();
                }
            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "GS::onDestroy()");
        super.onDestroy();
        if (mHostManagerInterface != null) {
            // Clears the flag that SALoginProcess sets before opening the login screen.
            mHostManagerInterface.setPreferenceBooleanWithFilename(mDeviceId, "scs_pref_WMS", "is_showing_sa_login", false);
        }
        // Any exit without a recorded success, such as a back press, reports code "2"; if a
        // failure was already reported this only logs.
        if(!mSuccessReqeust) {
            sendFailMessage("2");
        }
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; catching it lets onDestroy finish normally.
            unregisterReceiver(mReceiver);
        } catch(IllegalArgumentException e){
            e.printStackTrace();
        }
    }

    private void connectHostManager() {
        Log.d(TAG, "GS::connectHostManager()");
        // The callback is queued before init(this) so that it is in place when the connection
        // completes.
        HostManagerInterface.getInstance().addConnCallbackToQ(new BaseHostManagerInterface.OnConnectedCb() {
                                                                  @Override
                                                                  public void onConnected() {
                                                                      init();
                                                                  }
                                                              }
                , 0);
        HostManagerInterface.getInstance().init(this);
    }

    private void init() {
        Log.d(TAG, "init()");
        mHostManagerInterface = HostManagerInterface.getInstance();

        // Falls back to the connected wearable's id when the intent carried no "deviceId".
        if(mDeviceId == null) {
            mDeviceId = HostManagerUtils.getConnectedWearableDeviceID(mContext);
        }
        SALoginProcess();
    }

    private void sendFailMessage(String errorCode) {
        if(!mSendFailMessage) {
            // Only GET_WMS_TOKEN_FOR_GEAR_STORE mode sends a JSON reply; other modes just mark the
            // failure as handled. The flag is set even when the host manager is null, so no later
            // call retries.
            Log.d(TAG, "GS::SendFailMessage() send fail message, requestId : " + mRequestMode.toString() + " errorCode : " + errorCode);
            if (mHostManagerInterface != null) {
                if(mRequestMode == SARequestAppInfo.REQUEST_MODE.GET_WMS_TOKEN_FOR_GEAR_STORE) {
                    mHostManagerInterface.sendJSONDataFromApp(mDeviceId, GlobalConst.JSON_MESSAGE_ACCOUNT_INFO_RES, errorCode);
                }
            }
            mSendFailMessage = true;
        } else {
            Log.d(TAG, "GS::SendFailMessage() message was sent already.");
        }
    }

    private void SALoginProcess() {
        if (mRequestMode == SARequestAppInfo.REQUEST_MODE.GET_WMS_TOKEN_FOR_GEAR_STORE) {
            Log.d(TAG, "GS::SALoginProcess() samsung device case");
            if (HostManagerUtils.isSamsungDevice()) {
                Log.d(TAG, "GS::init() Samsung device");
                // Already signed in: request the token and finish, with the success flag set so
                // onDestroy reports nothing.
                if (HostManagerUtils.isSignedIn(mContext)) {
                    int requestCode = SARequestAppInfo.requestModeToCode(mRequestMode);
                    mHostManagerInterface.requestToken(requestCode, mDeviceId);
                    mSuccessReqeust = true;
                    finish();
                } else {
                    // The flag stays true while the login screen is up and is reset in onDestroy;
                    // the result returns to onActivityResult with SCS_REQUEST_CODE_SA_SIGNIN.
                    mHostManagerInterface.setPreferenceBooleanWithFilename(mDeviceId, "scs_pref_WMS", "is_showing_sa_login", true);
                    HostManagerUtils.launchSamsungAccountLogin((Activity) mContext, GlobalConst.SCS_REQUEST_CODE_SA_SIGNIN);
                }
            } else {
                Log.d(TAG, "GS::init() Non Samsung device");
                // Other devices reuse a stored WMS access token: a non-empty token is checked on a
                // background thread, and a null or empty one opens the web login instead.
                String wmsToken = mHostManagerInterface.getPreferenceWithFilename(mDeviceId,
                        "scs_pref_WMS", "access_token");

                String apiServerUrl = HostManagerInterface.getInstance().getPreferenceWithFilename(
                        mDeviceId, "scs_pref_HM",
                        "api_server_url");
                if(!TextUtils.isEmpty(wmsToken)) {
                    // check validation for samsung account token.
                    CheckValidationThreadInUI validationCheckThread = new CheckValidationThreadInUI(wmsToken, apiServerUrl);
                    validationCheckThread.start();
                } else {
                    Intent intent = new Intent(mContext, SAWebViewActivity.class);
                    intent.putExtra("requestMode", mRequestMode);
                    startActivityForResult(intent, GlobalConst.SCS_REQUEST_CODE_SA_SIGNIN_WEBVIEW);
                }
            }
        } else {
            // Type 0 requests a token and type 1 an auth code; any other type issues neither call
            // but still marks success and finishes.
            int requestType = SARequestAppInfo.getTypeFromReqMode(mRequestMode);
            if (HostManagerUtils.isSamsungDevice()) {
                if (HostManagerUtils.isSignedIn(mContext)) {
                    // request token (0) or auth code (1) from SA
                    switch(requestType) {
                        case 0:
                            mHostManagerInterface.requestToken(mRequestCode, mDeviceId);
                            break;
                        case 1:
                            mHostManagerInterface.requestAuthCode(mRequestCode, mDeviceId, null);
                            break;
                    }
                    mSuccessReqeust = true;
                    finish();
                } else {
                    mHostManagerInterface.setPreferenceBooleanWithFilename(mDeviceId, "scs_pref_WMS", "is_showing_sa_login", true);
                    HostManagerUtils.launchSamsungAccountLogin((Activity) mContext, GlobalConst.SCS_REQUEST_CODE_SA_SIGNIN);
                }
            } else {
                // launch Web SA page for the requested mode
                Intent intent = new Intent(mContext, SAWebViewActivity.class);
                // The mode travels as the "requestMode" extra, and the result returns with
                // SCS_REQUEST_CODE_SA_SIGNIN_WEBVIEW.
                intent.putExtra("requestMode", mRequestMode);
                startActivityForResult(intent, GlobalConst.SCS_REQUEST_CODE_SA_SIGNIN_WEBVIEW);
            }
        }
    }

    /**
     * Checks the stored token off the main thread, refreshes it if invalid, requests a token, and
     * finishes the activity whether or not an exception occurred.
     */
    private class CheckValidationThreadInUI extends Thread {
        private String savedTokenWMS = null;
        private String api_server_url = null;
        private boolean isValidWMS = false;

        public CheckValidationThreadInUI(String accessTokenWMS, String apiServerUrl ) {
            super("THR:CheckValidationThreadInUI");
            savedTokenWMS = accessTokenWMS;
            api_server_url = apiServerUrl;
            if(api_server_url == null) {
                // Reads "api_server_url" from this app's own "scs_pref_HM" preferences in mode 0
                // (MODE_PRIVATE), using a built-in host when the key is missing.
                SharedPreferences sharedPreferences = HMSALoginActivity.this.getSharedPreferences("scs_pref_HM",0);
                if(sharedPreferences != null)
                    api_server_url = sharedPreferences.getString("api_server_url", "api.samsungosp.com");
            }
            // A daemon thread does not keep the process alive on its own.
            this.setDaemon(true);
        }

        @Override
        public void run() {
            HostManagerInterface.getInstance().logging(TAG, "GS::CheckValidationThreadInUI Start...");
            try {
                isValidWMS = SamsungAccountUtils.getUserIdAndTokenValidation(HostManagerApplication.getAppContext(), savedTokenWMS, api_server_url, SARequestAppInfo.SERVICE_ID.WMS);
                Log.d(TAG, "GS::Checking WMS Token validation for other devices.. : " + isValidWMS);
                // An invalid token triggers a refresh, but the token request below runs in both
                // cases.
                if (!isValidWMS) {
                    // refresh WM token
                    new SCSConnectionManager(mContext).refreshHostManagerToken();
                }

                // send valid Token to WearableManager
                Log.d(TAG, "GS::WMS token is valid - send it to WMS");
                int requestCode = SARequestAppInfo.requestModeToCode(mRequestMode);
                mHostManagerInterface.requestToken(requestCode, mDeviceId);
                mSuccessReqeust = true;
            } catch(Exception e) {
                // After any exception mSuccessReqeust stays false, so onDestroy sends failure code
                // "2".
                HostManagerInterface.getInstance().logging(TAG, e.getMessage());
            }
            ((Activity) mContext).finish();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "GS::onActivityResult() requestCode : " + requestCode + " resultCode : " + resultCode);
        // give SA login result to wearable manager.
        Intent resIntent = new Intent("com.samsung.android.hostmanager.action.ACTION_MOBILE_SA_LOGIN_RES");
        if (resultCode == Activity.RESULT_OK) {
            resIntent.putExtra("result", "success");

            // In WMS mode, only a native sign-in result requests a token here; a successful web
            // login still sets the success flag without a new request.
            if (mRequestMode == SARequestAppInfo.REQUEST_MODE.GET_WMS_TOKEN_FOR_GEAR_STORE) {
                if(requestCode == GlobalConst.SCS_REQUEST_CODE_SA_SIGNIN ) {
                    Log.d(TAG, "SA::GS::onActivityResult() Success To SignIn for Samsung device, request Token process");
                    int code = SARequestAppInfo.requestModeToCode(mRequestMode);
                    mHostManagerInterface.requestToken(code, mDeviceId);
                }
            } else if (mRequestMode == SARequestAppInfo.REQUEST_MODE.GET_AUTH_FOR_ACCOUNT_LINKING) {
                // Account linking requests an auth code whichever login screen returned. Other
                // modes only set the flag and broadcast.
                int code = SARequestAppInfo.requestModeToCode(mRequestMode);
                mHostManagerInterface.requestAuthCode(code, mDeviceId, null);
            }
            mSuccessReqeust = true;
        }
        else {
            resIntent.putExtra("result", "fail");
            switch(resultCode) {
                // 0 is RESULT_CANCELED.
                case 0:
                    /* User canceled. */
                    resIntent.putExtra("errorcode", 0);
                    Log.d(TAG, "GS::onActivityResult() user cancel, send failure message(2:SA Login is cancelled)");
                    sendFailMessage("2");
                    break;
                case -3:
                    // network error
                    resIntent.putExtra("errorcode", -3);
                    showNetworkErrorDialog();
                    // Returning early skips the broadcast and finish, so the activity stays open
                    // behind the dialog until OK is tapped.
                    return;
                default:
                    Log.d(TAG, "GS::onActivityResult() not normal case(not cancel and not Success), send failure message(4:SA Login Failed)");
                    sendFailMessage("4");
                    break;
            }
        }

        // The broadcast carries "result", and "errorcode" for cancel, for every outcome except the
        // network error.
        BroadcastHelper.sendBroadcast(mContext, resIntent);
        finish();
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "oReceive() - action : " + action);
            if (action != null) {
                if (action.equals(ACTION_GEAR_DISCONNECTED)) {
                    Log.d(TAG, "GS::onActivityResult() Device is disconnected, send failure message(4:SA Login Failed)");
                    // Sends "4" and finishes; the "2" that onDestroy then sends for lack of a
                    // success only logs, because a failure is already recorded.
                    sendFailMessage("4");
                    finish();
                }
            }
        }
    };

    private void showNetworkErrorDialog() {
        /* Error case */
        Log.d(TAG, "GS::showNetworkErrorDialog() Network Error case, show dialog and send failure message(4:SA Login Failed)");
        mErrorDialog = new CommonDialog(mContext, 1, 0, 1);
        mErrorDialog.createDialog();
        mErrorDialog.setTitle(getResources().getString(R.string.title_dialog_pm_error));
        mErrorDialog.setMessage(getResources().getString(R.string.sa_network_error_text));
        mErrorDialog.setOkBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing here leads onDestroy to send failure code "2", since this path records
                // no success.
                mErrorDialog.dismiss();
                finish();
            }
        });
    }
}
