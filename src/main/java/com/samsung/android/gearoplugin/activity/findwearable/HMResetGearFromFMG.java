/*
 * Runs a remote watch reset from a fragment: a button tap first asks the user to confirm their
 * account, then sends a reset request to the current device and waits up to ten seconds for the
 * answer. On a Samsung phone with an account of the checked type, the tap opens the password
 * confirmation screen. On other phones it opens a sign-in web view, and that result is rebroadcast
 * locally so the registered receiver starts the reset. ConnectionHandler is registered as the host
 * manager's find-my-wearable listener and decides the outcome through two shared flags. An answer
 * in time shows a toast and disconnects the device; a timeout or a late answer shows an
 * unable-to-connect popup.
 */
package com.samsung.android.gearoplugin.activity.findwearable;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.ConnectionUtil;
import com.samsung.android.gearoplugin.activity.connection.SAWebViewActivity;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.lang.ref.WeakReference;

public class HMResetGearFromFMG extends BaseFragment {
    private static final String TAG = HMResetGearFromFMG.class.getSimpleName();

    /**
     * Message codes handled by ConnectionHandler; they share its what space with
     * GlobalConst.JSON_MESSAGE_FMG_RESET_GEAR_RESPONSE, so they must stay distinct from it.
     */
    private static final int FMG_RESET_BUTTON_RE_ENABLE    = 2;
    private static final int FMG_RESET_START_CONNECTION_TIMEOUT    = 1;
    /**
     * Activity request code matched in onActivityResult; request codes and handler message codes
     * are separate, so sharing the value 1 with the timeout code does not clash.
     */
    private static final int SAMSUNG_ACC_PASSWORD_VALIDATION_REQ = 1;

    /**
     * Host activity captured in onStart; the dialog, popup and toast code checks it for null
     * before use.
     */
    private Activity mContext;
    private CommonDialog mScanningCustomDialog;
    private HostManagerInterface mHostManagerInterface;
    private ConnectionHandler mConnectionHandler;

    /**
     * Debounce guard for the reset button: set on a tap, and cleared either 500 ms later by the
     * handler or when any activity result arrives.
     */
    private boolean isResetButtonClicked = false;
    private boolean mIsSamsungDevice = true;

    // Starts the reset once the Samsung account login has succeeded
    private BroadcastReceiver mGearResetListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equalsIgnoreCase("com.samsung.android.hostmanager.SCS_LOGIN_SUCCESS")) {
                    resetGearFromFMG();
                }
            }
        }
    };
    
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_hm_reset_gear_from_fmg, container, false /* attachToRoot */);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read once per view creation; the click listener bound in onStart reads the cached value
        // at tap time.
        mIsSamsungDevice = HostManagerUtils.isSamsungDevice();

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
        mContext = getActivity();
        mHostManagerInterface = HostManagerInterface.getInstance();
        // A new handler is created on each start and set as the find-my-wearable listener, so
        // reset responses from the host manager reach this fragment's current handler.
        mConnectionHandler = new ConnectionHandler(this);
        HostManagerInterface.getInstance().setFindMyWearableSetupListener(mConnectionHandler);

        // Looks the button up in the activity's view tree, so the fragment's layout must already
        // be attached when onStart runs.
        Button resetButton = (Button)getActivity().findViewById(R.id.reset_button);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick() Reset button + isResetButtonClicked" + isResetButtonClicked);
                // A second tap inside the debounce window is ignored, so only one confirmation
                // screen is opened.
                if (isResetButtonClicked) {
                    return;
                }

                isResetButtonClicked = true;
                SALogUtil.insertSALog("304", 3017L, "Reset");

                Log.d(TAG, "mIsSamsungDevice:: " + mIsSamsungDevice);

                if (mIsSamsungDevice) {
                    Log.d(TAG, "inside samsung device");
                    AccountManager manager = AccountManager.get(mContext);
                    if (manager == null) {
                        Log.e(TAG, "Account Manager is null");
                        return;
                    }
                    // The password confirmation path is used only when at least one account of
                    // this type exists; with none, the tap does nothing further.
                    Account[] accountArr = manager.getAccountsByType("com.osp.app.signin");
                    if (accountArr.length > 0) {

			            // Re-enables the button after 500 ms, so fast double taps are dropped but
			            // the user can tap again if the screen never returns.
			            mConnectionHandler.sendEmptyMessageDelayed(FMG_RESET_BUTTON_RE_ENABLE, 500L);
                        Log.d(TAG, "accountArr.length > 0");
                        Intent intent = new Intent("com.msc.action.samsungaccount.CONFIRM_PASSWORD_POPUP");
                        intent.putExtra("client_id", "YOUR_CLIENT_ID");
                        intent.putExtra("client_secret", "YOUR_CLIENT_SECRET");
                        intent.putExtra("theme", "light");
                        // With REORDER_TO_FRONT, an already running instance of the target
                        // activity is brought forward instead of stacking a new one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivityForResult(intent, SAMSUNG_ACC_PASSWORD_VALIDATION_REQ);
                    }
                } else {
                    mConnectionHandler.sendEmptyMessageDelayed(FMG_RESET_BUTTON_RE_ENABLE, 500L);
                    Log.d(TAG, "SCS::UI::Other devices : at least one of them doesn't exist : request new ones");
                    Intent intent = new Intent(mContext, SAWebViewActivity.class);
                    // Asks the web view to fetch every token; its result returns under the sign-in
                    // request code and is handled in onActivityResult.
                    intent.putExtra("requestMode", SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL);
                    startActivityForResult(intent, GlobalConst.SCS_REQUEST_CODE_SA_SIGNIN_WEBVIEW);
                }
            }//onClick
        });

        final IntentFilter mIntentfilter          = new IntentFilter();
        mIntentfilter.addAction("com.samsung.android.hostmanager.SCS_LOGIN_SUCCESS");
        // The receiver is registered in onStart and removed in onStop, so login broadcasts trigger
        // a reset only between those calls.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mGearResetListener, mIntentfilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mGearResetListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Records leaving the screen as an up-button event under screen id 304, the id used for
        // the reset tap.
        SALogUtil.insertSALog("304", 1000L, "Up button");
    }

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.gear_reset_text);
    }

    private void showUnableToConnectPopup() {
        Log.d(TAG, "showUnableToConnectPopup()");
        if (mContext != null) {
            final CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 1);
            commonDialog.createDialog();
            commonDialog.setTitle(mContext.getString(R.string.unable_to_connect_popup_title));
            commonDialog.setMessage(mContext.getString(R.string.unable_to_connect_popup_message));
            commonDialog.setOkBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses only while the host activity is not finishing, so the dialog is
                    // not touched after its window is gone.
                    if (!mContext.isFinishing()) {
                        commonDialog.dismiss();
                    }
                }
            });
        } else {
            Log.d(TAG, "mContext is null");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "requestCode : " + requestCode + " resultCode : " + resultCode);
        // Clears the debounce on every result, success or failure, so the user can retry at once
        // after cancelling.
        isResetButtonClicked = false;
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SAMSUNG_ACC_PASSWORD_VALIDATION_REQ) {

                String deviceId = HostManagerUtils.getCurrentDeviceID(mContext);
                int mConnectType = HostManagerUtils.getConnectedType(deviceId);

                Log.d(TAG, "Connect Type = " + mConnectType);

                // The confirm tap is logged under one of two codes: one for a Bluetooth
                // connection, the other for any other connection type, treated as remote.
                if (mConnectType == GlobalConst.CONNECT_TYPE_BT) {
                    LoggerUtil.insertLog(mContext, "C019", "Reset Gear Samsung Account Confirm Button Pressed");
                } else {
                    LoggerUtil.insertLog(mContext, "C014", "Remote Reset Gear Samsung Account Confirm Button Pressed");
                }

                Log.v(TAG,"REQUEST_CODE_SA_SIGNIN::onActivityResult() RESULT_OK");
                showGearResetScanningPopup(false);
                // Order matters here. The 10 s timeout is armed and both flags cleared before the
                // request goes out, so only a response to this request can mark it as received in
                // time, and a timeout of an earlier request does not count against it.
                mConnectionHandler.sendEmptyMessageDelayed(FMG_RESET_START_CONNECTION_TIMEOUT, 10000L);
                isGearResetResponseReceivedBeforeTimeOut = false;
                isGearResetResponseTimedOut = false;
                sendRequestToResetGear();
            } else if (requestCode == GlobalConst.SCS_REQUEST_CODE_SA_SIGNIN_WEBVIEW) {
                // Rebroadcasts the login success, which mGearResetListener turns into
                // resetGearFromFMG(), so the web view path joins the same timed reset sequence.
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.samsung.android.hostmanager.SCS_LOGIN_SUCCESS"));
            } else {
                Log.d(TAG, "invalid request code");
            }
        } else {
            Log.d(TAG, "result code faliure");
        }
    }

    /**
     * Sends the reset command with no payload to the current device; the answer comes back to
     * ConnectionHandler as JSON_MESSAGE_FMG_RESET_GEAR_RESPONSE.
     */
    private void sendRequestToResetGear() {
        Log.d(TAG, "sendRequestToResetGear()");
        String deviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        Log.d(TAG, "deviceId = " + deviceId);
        mHostManagerInterface.sendJSONDataFromApp(deviceId, GlobalConst.JSON_MESSAGE_REQUEST_HANDLE_RESET_GEAR_FROM_APPSIDE, null);
    }

    /**
     * Disconnects the device after a confirmed reset, but only if it is still connected; both
     * disconnect results are just logged.
     */
    private void disconnectExitApplication() {
        String mHMBTAddress = HostManagerUtils.getCurrentDeviceID(mContext);
        if (HostManagerInterface.getInstance().isConnected(mHMBTAddress)) {
            HostManagerInterface.getInstance().logging(TAG, "Device is connected status. Trying to disconnect");
            ConnectionUtil.disconnectDevice(HostManagerUtils.getCurrentDeviceID(getActivity()), new Handler() {
                @Override public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case GlobalConst.DISCONNECT_RESULT_SUCCESS:
                            Log.d(TAG, "DISCONNECT_RESULT_SUCCESS");
                            Log.d(TAG, "Exiting GearManager Application...");
                            break;

                        case GlobalConst.DISCONNECT_RESULT_FAIL:
                            Log.d(TAG, "DISCONNECT_RESULT_FAIL");
                            Log.d(TAG, "Exiting GearManager Application...");
                            break;
                    }
                }
            }, getActivity());
        } else {
            Log.d(TAG, "Device is already disconnected, Exiting GearManager Application...");
        }
    }

    /**
     * With true, it dismisses and drops the dialog only if it is showing and the activity is not
     * finishing; with false, it builds a new dialog and replaces the stored reference.
     */
    private void showGearResetScanningPopup(boolean isDismiss) {
        Log.d(TAG, "showGearResetScanningPopup() isDismiss = " + isDismiss + "mScanningCustomDialog "+mScanningCustomDialog);
        if (isDismiss) {
            if (mScanningCustomDialog != null && mScanningCustomDialog.isShowing()) {
                Log.d(TAG, "dismissing dialog");
                if (mContext != null && !mContext.isFinishing()) {
                    mScanningCustomDialog.dismiss();
                    mScanningCustomDialog = null;
                }
            }
        } else {
            if (mContext != null) {
                mScanningCustomDialog = new CommonDialog(mContext, 0, 4, 0);
                mScanningCustomDialog.createDialog();
                mScanningCustomDialog.setMessage(getString(R.string.connecting_popup_message));
            } else {
                Log.d(TAG, "mContext is null");
            }
        }
    }

    /**
     * Same sequence as the password path in onActivityResult: dialog, then the ten-second timeout,
     * then both flags reset, then the request.
     */
    private void resetGearFromFMG() {
        showGearResetScanningPopup(false);
        mConnectionHandler.sendEmptyMessageDelayed(FMG_RESET_START_CONNECTION_TIMEOUT, 10000L);
        isGearResetResponseReceivedBeforeTimeOut = false;
        isGearResetResponseTimedOut = false;
        sendRequestToResetGear();
    }

    /**
     * Set by the timeout message when no answer came first; a later answer then counts as failed.
     */
    private boolean isGearResetResponseTimedOut;
    /**
     * Set when an answer arrives before the timeout fires, so the timeout message only logs.
     */
    private boolean isGearResetResponseReceivedBeforeTimeOut;

    /**
     * Holds the fragment weakly and uses it only to reach mContext for the toast; other state is
     * read from the enclosing fragment directly.
     */
    class ConnectionHandler extends Handler {
        private final WeakReference<HMResetGearFromFMG> mActivity;

        public ConnectionHandler(HMResetGearFromFMG activity) {
            mActivity = new WeakReference<HMResetGearFromFMG>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HMResetGearFromFMG activity = mActivity.get();
            switch (msg.what) {
                case FMG_RESET_START_CONNECTION_TIMEOUT: {
                    Log.d(TAG, "FMG_RESET_START_CONNECTION_TIMEOUT : isGearResetResponseTimedOut = " + isGearResetResponseTimedOut);
                    // Example: an answer at 4 s sets the received flag, so the message firing at
                    // 10 s only logs. With no answer by 10 s, the timed-out flag is set, the
                    // dialog closes and the popup is shown.
                    if (!isGearResetResponseReceivedBeforeTimeOut) {
                        isGearResetResponseTimedOut = true;
                        showGearResetScanningPopup(true);
                        showUnableToConnectPopup();
                    } else {
                        Log.d(TAG, "Reset response received before time out");
                    }
                }
                break;

                case FMG_RESET_BUTTON_RE_ENABLE: {
                    Log.d(TAG, "FMG_RESET_BUTTON_REENABLE");
                    // Ends the 500 ms debounce window started by the reset tap.
                    isResetButtonClicked = false;
                }
                break;

                case GlobalConst.JSON_MESSAGE_FMG_RESET_GEAR_RESPONSE: {
                    Log.d(TAG, "JSON_MESSAGE_FMG_RESET_GEAR_RESPONSE : isGearResetResponseTimedOut = " + isGearResetResponseTimedOut);
                    // An answer after the timeout is still treated as failure, so the
                    // unable-to-connect popup appears again instead of the toast.
                    if (!isGearResetResponseTimedOut) {
                        isGearResetResponseTimedOut = false;
                        isGearResetResponseReceivedBeforeTimeOut = true;
                        showGearResetScanningPopup(true);
                        if (activity.mContext != null) {
                            Toast.makeText(activity.mContext, getResources().getString(R.string.gear_reset_done_toast_msg), Toast.LENGTH_SHORT).show();
                        }
                        // The toast is shown first, and then the device is disconnected.
                        disconnectExitApplication();
                    } else {
                        showGearResetScanningPopup(true);
                        showUnableToConnectPopup();
                        Log.d(TAG, "Reset response received after time out");
                    }
                }
                break;
            }//switch
        }
    }
}
