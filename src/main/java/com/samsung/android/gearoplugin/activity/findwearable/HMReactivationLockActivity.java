/*
 * Runs the reactivation lock on/off screen for the connected wearable. A tap on the switch row
 * starts either a lock or an unlock flow: on Samsung phones the user signs in or confirms a
 * password in the account app, and on other phones an in-app web view gets the authorization. A
 * successful account result starts a waiting dialog and asks the host manager to apply the change.
 * The outcome arrives later as one of two broadcasts, whose receiver flips the switch on success
 * or turns the failure reason into a dialog. The switch's starting value comes from a stored
 * preference, read only after the host manager connection is up.
 */
package com.samsung.android.gearoplugin.activity.findwearable;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.connection.SAWebViewActivity;
import com.samsung.android.gearoplugin.activity.setting.items.SettingSingleTextWithSwitchItem;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;
import com.samsung.android.uhm.framework.ui.base.ActionBarHelper;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

/**
 * The OnCheckedChangeListener method is empty, so the switch changes only through the code paths
 * below; ActionBarListener supplies closeScreen.
 */
public class HMReactivationLockActivity extends BaseFragment implements CompoundButton.OnCheckedChangeListener, ActionBarHelper.ActionBarListener {
    /**
     * Request codes for startActivityForResult. onActivityResult folds the login code and the
     * confirm code of each direction together: 2001 and 2003 both resolve to the lock request
     * mode, and 2002 and 2004 both resolve to the unlock mode.
     */
    private static final int SA_LOGIN_REQUEST_FOR_SET_LOCK = 2001;/* Samsung account set lock */
    private static final int SA_LOGIN_REQUEST_FOR_UNLOCK = 2002;/* Samsung account unlock */
    private static final int SA_CONFIRM_REQUEST_FOR_SET_LOCK = 2003;/* Samsung account set lock */
    private static final int SA_CONFIRM_REQUEST_FOR_UNLOCK = 2004;/* Samsung account unlock */
    /**
     * Request code for the web view route, which onActivityResult handles apart from the four
     * codes above; its success result starts only the waiting dialog.
     */
    private static final int SA_WEBVIEW = 1998;

    /**
     * Chooses the text and buttons in showFailDialog. TIMEOUT_FAIL, NORMAL_FAIL and CANCEL all
     * fall to that method's default branch.
     */
    enum FailDialogType {NORMAL_FAIL, NETWORK_FAIL, TIMEOUT_FAIL, ID_MISMATCH,CANCEL}

    /**
     * Fail type for showFailDialog()
     */
    private static final int FAIL_SET_LOCK = 1;
    private static final int FAIL_UNLOCK = 2;
    /**
     * Fail reason ID for SA.
     */
    private static final int FAIL_REASON_NETWORK_ERROR = 1;
    /**
     * Integer reasons sent in the broadcast's reason extra when the wearable lacks the account
     * feature. getTypeFromErrorCode maps them, and any other value counts as a normal failure.
     */
    private static final int FAIL_REASON_TIMEOUT_ERROR = 2;
    private static final int FAIL_REASON_ID_MISMATCH = -16;

    private static String TAG = HMReactivationLockActivity.class.getSimpleName();

    /**
     * Broadcast actions this screen listens for. Each carries a result string extra, where
     * "success" means the change was applied, and may carry a reason extra.
     */
    private static String ACTION_GEAR_UNLOCK_COMPLETED = "com.samsung.android.hostmanager.GEAR_UNLOCK_COMPLETED";
    private static String ACTION_GEAR_SET_LOCK_COMPLETED = "com.samsung.android.hostmanager.GEAR_SET_LOCK_COMPLETED";
    /**
     * 1000 ms × 60 × 6 = 360000 ms, the wait before timerRunnable dismisses the waiting dialog.
     */
    private static final int TIME_OUT = 1000 * 60 * 6;

    /**
     * Static, so every instance of this screen shares them. onCreateView replaces the runnable
     * each time a view is built, and startWaitingProgress creates the handler on first use.
     */
    private static Handler timerHandler = null;
    private static Runnable timerRunnable = null;

    private RelativeLayout mGesturSwitchLayout;
    private SettingSingleTextWithSwitchItem mRLMasterSwitch;
    private TextView mMainDescription;

    public SettingsSetup mSettingsSetup = null;

    /**
     * Hosting activity, taken in onCreateView and taken again in onStart if null. It registers and
     * unregisters the receiver, and both dialogs are built on it.
     */
    private Activity mContext = null;

    /**
     * Each startWaitingProgress call replaces the waiting dialog. showFailDialog dismisses any
     * showing fail dialog before building a new one, so only the newest of each kind is tracked.
     */
    private CommonDialog mWaitingProgressDialog = null;
    private CommonDialog mProcessFailDialog = null;

    /**
     * Filled in initAfterHMConnected. Until then it is null, and the preference writes and
     * procHandleReactivationLock calls pass whatever it holds.
     */
    private String mDeviceId;
    private String mDeviceName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_fmg_reactivation_lock, container, false);

        // The receiver is registered here and removed only in onDestroy, so results that arrive
        // while the screen is stopped still update the switch. The permission argument limits
        // delivery to senders that hold that permission.
        IntentFilter interestingEvents = new IntentFilter();
        interestingEvents.addAction(ACTION_GEAR_UNLOCK_COMPLETED);
        interestingEvents.addAction(ACTION_GEAR_SET_LOCK_COMPLETED);
        mContext = getActivity();
        mContext.registerReceiver(mReceiver, interestingEvents, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER", null);

        mRLMasterSwitch = (SettingSingleTextWithSwitchItem) v.findViewById(R.id.reactivation_lock_master_switch);
        mMainDescription = (TextView) v.findViewById(R.id.wakeup_desc1);
        mGesturSwitchLayout = (RelativeLayout) v.findViewById(R.id.switch_container);

        mMainDescription.setText(getResources().getString(R.string.sa_reactivation_lock_body_text) + "\n\n" + getResources().getString(R.string.reactivation_lock_main_text));

        // A tap anywhere on the row, not on the switch alone, picks the direction from the
        // switch's current state: checked means the lock is on, so the tap starts unlock, and
        // unchecked starts set lock. The tap does not toggle the switch; only a success broadcast
        // does.
        mGesturSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Block repeated taps for a short moment
                mGesturSwitchLayout.setClickable(false);
                // Re-enables the row after 500 ms, so a double tap cannot open two account screens
                // in a row.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mGesturSwitchLayout != null) {
                            mGesturSwitchLayout.setClickable(true);
                        }
                    }
                }, 500);
                if (mRLMasterSwitch.isChecked()) {
                    startUnLockProcess();
                } else {
                    startSetLockProcess();
                }
            }
        });

        // Posted TIME_OUT after startWaitingProgress. It only dismisses the waiting dialog and
        // shows no failure, so a result broadcast that arrives later still updates the switch or
        // shows a fail dialog.
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                HostManagerInterface.getInstance().logging(TAG, "RL::CM::Unlock Gear timeout...");
                try {
                    if (mWaitingProgressDialog != null && mWaitingProgressDialog.isShowing()) {
                        mWaitingProgressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mContext == null) {
            mContext = getActivity();
        }

        // If the host manager is already bound, the switch is set up at once. Otherwise a
        // connection callback is queued first and init is started after it, so
        // initAfterHMConnected runs once the connection completes.
        BaseHostManagerInterface hmInterface = BaseHostManagerInterface.getObject();
        if (hmInterface != null && hmInterface.IsAvailable()) {
            initAfterHMConnected();
        } else {
            HostManagerInterface.getInstance().addConnCallbackToQ(new BaseHostManagerInterface.OnConnectedCb() {
                @Override
                public void onConnected() {
                    HostManagerInterface.getInstance().logging(TAG, "connected HostManagerInterface");
                    initAfterHMConnected();
                }
            }, 0);

            HostManagerInterface.getInstance().init(HostManagerApplication.getAppContext());
        }

        getActivity().setTitle(getString(R.string.FMG_reactivation_lock_label));
    }

    /**
     * Reads the device id and name and the stored lock preference. Only the exact string "true"
     * turns the switch on, so a null or missing value shows Off. Also logs the current status as
     * "1" or "0".
     */
    private void initAfterHMConnected(){
        Log.d(TAG, "initAfterHMConnected() starts...");

        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);

        mSettingsSetup = HostManagerInterface.getInstance().getSettingsSetup(mDeviceId);
        mDeviceName = HostManagerUtils.getBTName(mDeviceId);
        HostManagerInterface.getInstance().logging(TAG, "mDeviceName : " + mDeviceName);

        String settingValue = HostManagerInterface.getInstance().getPreferenceWithFilename(mDeviceId, "scs_pref_RL", "reactivation_lock_setting_value");
        HostManagerInterface.getInstance().logging(TAG, "RL::settingValue = " + settingValue);
        if ("true".equals(settingValue)) {
            mRLMasterSwitch.setChecked(true);
            mRLMasterSwitch.setText(R.string.on_text);
            mRLMasterSwitch.setStyle(true);
            SALogUtil.insertSALog("305", 3018L, "Reactivation lock Switch_Status", "1");
        } else {
            mRLMasterSwitch.setChecked(false);
            mRLMasterSwitch.setText(R.string.off_text);
            mRLMasterSwitch.setStyle(false);
            SALogUtil.insertSALog("305", 3018L, "Reactivation lock Switch_Status", "0");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Clears the login-broadcast flag that the lock and unlock flows set before opening sign-in,
     * since the screen may close before onActivityResult resets it. It then unregisters the
     * receiver registered in onCreateView.
     */
    @Override
    public void onDestroy() {
        if (mWaitingProgressDialog != null) {
            mWaitingProgressDialog.dismiss();
        }

        HostManagerInterface.getInstance().setPreferenceBooleanWithFilename(mDeviceId, "scs_pref_WMS","disable_sa_login_broadcast", false);

        if(mReceiver != null && mContext != null) {
            mContext.unregisterReceiver(mReceiver);
        }

        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarListener(this);
        mActionBarHelper.setActionBarTitle(R.string.sa_reactivation_lock_check_box_titel);
    }

    /**
     * Builds a new fail dialog from the failure kind and the flow that failed. fail_case is
     * FAIL_SET_LOCK, FAIL_UNLOCK, or 0 from the web view result. Example: an unlock broadcast with
     * reason text "NETWORK_ERROR" becomes NETWORK_FAIL, which shows the network error text on an
     * OK button; because fail_case is FAIL_UNLOCK, that OK button retries the unlock flow.
     */
    public void showFailDialog(int fail_case, final FailDialogType type) {
        if (mProcessFailDialog != null && mProcessFailDialog.isShowing()) {
            mProcessFailDialog.dismiss();
        }
        HostManagerInterface.getInstance().logging(TAG, "RL::showFailDialog()::fail_case = " + fail_case + " type : " + type.toString());
        String textBody = null;
        final String reactivationLock = getResources().getString(R.string.sa_reactivation_lock_check_box_titel);
        View.OnClickListener cancelListener = null;
        String okText = getResources().getString(R.string.bnr_ok);
        View.OnClickListener okListener;
        // Button layout code 1 for every case except ID_MISMATCH, which uses 3 and is the only
        // case that adds a cancel listener.
        int buttonType = 1;

        switch (type) {
            case NETWORK_FAIL:
                // No 'Try again later' string for this dialog.
                textBody = getResources().getString(R.string.sa_network_error_text);
                break;
            case ID_MISMATCH:
                buttonType = 3;
                // On Samsung phones the OK button is relabelled Settings and the message names
                // that label. Other phones get a message without it and keep the OK label.
                if(HostManagerUtils.isSamsungDevice()){
                    okText = getResources().getString(R.string.plugin_menu_settings);
                    // Each inserted label starts with U+202A, the Unicode left-to-right embedding
                    // mark, so the label keeps its direction inside right-to-left text.
                    textBody = getResources().getString(R.string.sa_account_id_is_not_matched, "\u202a" + okText.toUpperCase());
                }else{
                    textBody = getResources().getString(R.string.sa_account_id_is_not_matched_nonsamsung);
                }
                break;
            default:
                // Set lock failures build two joined sentences from the feature and screen names.
                // Unlock failures relabel OK as Unlock and use a fixed description.
                if (fail_case == FAIL_SET_LOCK) {
                    final String findMyGear = getResources().getString(R.string.find_my_gear);
                    textBody = getResources().getString(R.string.sa_failed, "\u202a"+reactivationLock) + getResources().getString(R.string.sa_try_again_later, "\u202a"+findMyGear, "\u202a"+reactivationLock);
                } else if (fail_case == FAIL_UNLOCK) {
                    okText = getResources().getString(R.string.sa_button_unlock);
                    textBody = getResources().getString(R.string.rl_fail_normal_desc);
                }
                break;
        }
        HostManagerInterface.getInstance().logging(TAG, "RL::showFailDialog()::body : " + textBody);

        // Default OK action only dismisses. The branches below replace it for an ID mismatch or
        // for an unlock failure.
        okListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mProcessFailDialog.dismiss();
            }};

        // For an ID mismatch the dismiss action moves to the cancel button. OK opens the system
        // sync settings on Samsung phones and then dismisses on any phone.
        if (type == FailDialogType.ID_MISMATCH){
            cancelListener = okListener;
            okListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(HostManagerUtils.isSamsungDevice()) {
                    Intent intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    startActivity(intent);
                }
                    mProcessFailDialog.dismiss();
            }};
        } else if (fail_case == FAIL_UNLOCK) {
            // For any other unlock failure, OK restarts the full unlock flow and then dismisses.
            // Set lock failures and the web view network failure keep the plain dismiss.
            okListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startUnLockProcess();
                    mProcessFailDialog.dismiss();
                }
            };
        }

        mProcessFailDialog = new CommonDialog(mContext, 0, 0, buttonType);
        mProcessFailDialog.createDialog();
        mProcessFailDialog.setCancelable(false);

        // The message is left unset when no branch chose a body, rather than set to an empty
        // string.
        if (!TextUtils.isEmpty(textBody)) {
            mProcessFailDialog.setMessage(textBody);
        }

        // The OK label is always shown in upper case, whichever branch chose it.
        mProcessFailDialog.setTextToOkBtn(okText.toUpperCase());
        mProcessFailDialog.setOkBtnListener(okListener);

        if(cancelListener != null) {
            mProcessFailDialog.setCancelBtnListener(cancelListener);
        }
        mProcessFailDialog.show();
    }

    /**
     * Logs the up-button event and then finishes the hosting activity. The null check covers a
     * screen no longer attached to an activity.
     */
    @Override
    public void closeScreen() {
        SALogUtil.insertSALog("305", 1000L, "Up button");
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Handles both completion broadcasts the same way. On success it sets the switch to the new
     * state and logs the transition. On failure it derives a dialog type from the reason extra and
     * shows the fail dialog for that direction. In both cases it cancels the timeout and closes
     * the waiting dialog.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String result = null;
            if (intent.hasExtra("result")) {
                result = intent.getStringExtra("result");
            }

            if (action != null) {
                if (action.equals(ACTION_GEAR_UNLOCK_COMPLETED)) {
                    HostManagerInterface.getInstance().logging(TAG, "RL::ACTION_GEAR_UNLOCK_COMPLETED");
                    if ("success".equals(result)) {
                        mRLMasterSwitch.setChecked(false);
                        mRLMasterSwitch.setText(R.string.off_text);
                        mRLMasterSwitch.setStyle(false);
                        SALogUtil.insertSALog("305", 3031L, "Reactivation lock", "On->Off");
                    } else {
                        // Wearables with the account feature send the reason as text, and others
                        // send it as an integer code. With no reason extra, the type stays
                        // NORMAL_FAIL.
                        boolean supportFeature = Utilities.isSupportFeatureWearable(mDeviceId, "support.samsung.account");
                        FailDialogType type = FailDialogType.NORMAL_FAIL;
                        if (intent.hasExtra("reason")) {
                            if (supportFeature) {
                                String reasonText = intent.getStringExtra("reason");
                                type = getTypeFromReasonText(reasonText);
                            } else {
                                // Reading the reason as an integer defaults to 0, which
                                // getTypeFromErrorCode maps to NORMAL_FAIL.
                                int reason = intent.getIntExtra("reason", 0);
                                type = getTypeFromErrorCode(reason);
                            }
                        }
                        showFailDialog(FAIL_UNLOCK, type);
                    }

                    // The timer is cancelled only while the waiting dialog is showing. If the
                    // timeout already dismissed it, the runnable has already run.
                    if (mWaitingProgressDialog != null && mWaitingProgressDialog.isShowing()) {
                        if (timerHandler != null) {
                            timerHandler.removeCallbacks(timerRunnable);
                        }
                        mWaitingProgressDialog.dismiss();
                    }
                    // Records 0 after any unlock broadcast, whether it succeeded or not, matching
                    // the 1 recorded after set lock.
                    SALogUtil.registerPrefDetailSALog(getActivity(), "3018", 0L);
                } else if (action.equals(ACTION_GEAR_SET_LOCK_COMPLETED)) {
                    HostManagerInterface.getInstance().logging(TAG, "RL::ACTION_GEAR_SET_LOCK_COMPLETED");
                    if ("success".equals(result)) {
                        mRLMasterSwitch.setChecked(true);
                        mRLMasterSwitch.setText(R.string.on_text);
                        mRLMasterSwitch.setStyle(true);
                        SALogUtil.insertSALog("305", 3031L, "Reactivation lock", "Off->On");
                    } else {
                        boolean supportFeature = Utilities.isSupportFeatureWearable(mDeviceId, "support.samsung.account");
                        FailDialogType type = FailDialogType.NORMAL_FAIL;
                        if (intent.hasExtra("reason")) {
                            if (supportFeature) {
                                String reasonText = intent.getStringExtra("reason");
                                type = getTypeFromReasonText(reasonText);
                            } else {
                                int reason = intent.getIntExtra("reason", 0);
                                type = getTypeFromErrorCode(reason);
                            }
                        }
                        showFailDialog(FAIL_SET_LOCK, type);
                    }

                    if (mWaitingProgressDialog != null && mWaitingProgressDialog.isShowing()) {
                        if (timerHandler != null) {
                            timerHandler.removeCallbacks(timerRunnable);
                        }
                        mWaitingProgressDialog.dismiss();
                    }
                    SALogUtil.registerPrefDetailSALog(getActivity(), "3018", 1L);
                }
            }
        }
    };

    /**
     * Maps integer reasons: -16 gives ID_MISMATCH, 1 gives NETWORK_FAIL, 2 gives TIMEOUT_FAIL, and
     * anything else, including the default 0, gives NORMAL_FAIL.
     */
    private FailDialogType getTypeFromErrorCode(int reason) {
        HostManagerInterface.getInstance().logging(TAG, "getTypeFromErrorCode() reason code : "+reason);
        FailDialogType type = FailDialogType.NORMAL_FAIL;
        switch (reason) {
            case FAIL_REASON_ID_MISMATCH:
                type =  FailDialogType.ID_MISMATCH;
                break;
            case FAIL_REASON_NETWORK_ERROR:
                type =  FailDialogType.NETWORK_FAIL;
                break;
            case FAIL_REASON_TIMEOUT_ERROR:
                type =  FailDialogType.TIMEOUT_FAIL;
                break;
            default:
                type =  FailDialogType.NORMAL_FAIL;
                break;
        }
        return type;
    }
    /**
     * Matches exact, case-sensitive strings. "different_account" gives ID_MISMATCH, and either
     * network string gives NETWORK_FAIL. No text maps to TIMEOUT_FAIL, so any other reason is a
     * normal failure.
     */
    private FailDialogType getTypeFromReasonText(String reason) {
        HostManagerInterface.getInstance().logging(TAG, "getTypeFromReasonText() reason text : "+reason);
        FailDialogType type = FailDialogType.NORMAL_FAIL;
        switch (reason) {
        case "different_account":
            type =  FailDialogType.ID_MISMATCH;
            break;
        case "NETWORK_ERROR":
        case "Network is not available":
            type =  FailDialogType.NETWORK_FAIL;
            break;
        default:
            type =  FailDialogType.NORMAL_FAIL;
            break;
    }
    return type;
    }


    /**
     * Builds a fresh waiting dialog on each call and restarts the timeout. Removing the pending
     * runnable first means two quick calls leave one timer, not two, both measured from the latest
     * call.
     */
    public void startWaitingProgress() {
        HostManagerInterface.getInstance().logging(TAG, "RL::startWaitingProgress()");
        mWaitingProgressDialog = new CommonDialog(mContext, 0, 4, 0);
        mWaitingProgressDialog.createDialog();
        mWaitingProgressDialog.setMessage(getString(R.string.progressdialog_please_wait));
        mWaitingProgressDialog.setCancelable(false);

        try {
            if (timerHandler != null) {
                timerHandler.removeCallbacks(timerRunnable);
            } else {
                timerHandler = new Handler();
            }
            // set the default setting time out 6 mins.
            timerHandler.postDelayed(timerRunnable, TIME_OUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks the account app to confirm the signed-in user's password, and the result returns to
     * onActivityResult under REQUEST_CODE. If the launch throws, the exception is only printed,
     * and the tap has no further effect.
     */
    private void launchConfirmationPopup(int REQUEST_CODE) {
        HostManagerInterface.getInstance().logging(TAG, "RL::start confirmation popup");
        Intent i = new Intent("com.msc.action.samsungaccount.CONFIRM_PASSWORD_POPUP"); //  for Password Confirm popup Intent
        i.putExtra("client_id", "SA_CONFIRM_CLIENT_ID_PLACEHOLDER");
        i.putExtra("client_secret", "SA_CONFIRM_CLIENT_SECRET_PLACEHOLDER");
        i.putExtra("theme", "light");
        try {
            startActivityForResult(i, REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full-screen add-account intent, used in launchSamsungAccountLogin only when the popup intent
     * fails to start.
     */
    public static Intent getSamsungAccountIntent() {
        HostManagerInterface.getInstance().logging(TAG, "SCS::UI::launchSamsungAccountLogin() ");
        String mypackage = HostManagerApplication.getAppContext().getPackageName();

        Intent i = new Intent("com.osp.app.signin.action.ADD_SAMSUNG_ACCOUNT");

        i.putExtra("client_id", "SA_CLIENT_ID_PLACEHOLDER");
        i.putExtra("client_secret", "SA_CLIENT_SECRET_PLACEHOLDER");
        i.putExtra("mypackage", mypackage);
        i.putExtra("OSP_VER", "OSP_02");
        i.putExtra("MODE", "ADD_ACCOUNT");

        return i;
    }

    /**
     * Popup sign-in intent. It carries the same client extras as the full-screen version but a
     * light theme instead of a mode.
     */
    public static Intent getSamsungAccountIntentPopupInterface() {
        HostManagerInterface.getInstance().logging(TAG, "SCS::UI::launchSamsungAccountLoginPopup() ");
        String mypackage = HostManagerApplication.getAppContext().getPackageName();

        Intent i = new Intent("com.msc.action.samsungaccount.SIGNIN_POPUP");

        i.putExtra("client_id", "SA_CLIENT_ID_PLACEHOLDER");
        i.putExtra("client_secret", "SA_CLIENT_SECRET_PLACEHOLDER");
        i.putExtra("mypackage", mypackage);
        i.putExtra("OSP_VER", "OSP_02");
        i.putExtra("theme", "light");

        return i;
    }

    /**
     * Tries the popup sign-in first. If starting it throws, for example when no app handles the
     * action, it falls back to the add-account screen with the same request code. An exception
     * from the fallback is not caught here.
     */
    public void launchSamsungAccountLogin(int REQUEST_CODE) {
        try {
            startActivityForResult(getSamsungAccountIntentPopupInterface(), REQUEST_CODE);
        } catch (Exception e) {
            startActivityForResult(getSamsungAccountIntent(), REQUEST_CODE);
        }
    }

    /**
     * Picks one of three routes. A signed-in user on a Samsung phone only confirms the password. A
     * user who is not signed in signs in first. Other phones go to the web view with the lock
     * request mode.
     */
    private void startSetLockProcess() {
        if (HostManagerUtils.isSamsungDevice()) {
            if (HostManagerUtils.isSignedIn(mContext)) {
                launchConfirmationPopup(SA_CONFIRM_REQUEST_FOR_SET_LOCK);
            } else {
                // Set before sign-in opens. It is cleared again when the result is cancelled or
                // fails, and in onDestroy.
                HostManagerInterface.getInstance().setPreferenceBooleanWithFilename(mDeviceId, "scs_pref_WMS", "disable_sa_login_broadcast", true);
                launchSamsungAccountLogin(SA_LOGIN_REQUEST_FOR_SET_LOCK);
            }
        } else {
            Intent intent = new Intent(mContext, SAWebViewActivity.class);
            intent.putExtra("requestMode",SARequestAppInfo.REQUEST_MODE.GET_AUTH_FOR_RL_LOCK);
            startActivityForResult(intent, SA_WEBVIEW);
        }
    }

    /**
     * Mirror of startSetLockProcess with the unlock request codes and unlock request mode.
     */
    private void startUnLockProcess() {
        if (CommonUtils.isSamsungDevice()) {
            if (HostManagerUtils.isSignedIn(mContext)) {
                launchConfirmationPopup(SA_CONFIRM_REQUEST_FOR_UNLOCK);
            } else {
                HostManagerInterface.getInstance().setPreferenceBooleanWithFilename(mDeviceId, "scs_pref_WMS", "disable_sa_login_broadcast", true);
                launchSamsungAccountLogin(SA_LOGIN_REQUEST_FOR_UNLOCK);
            }
        } else {
            Intent intent = new Intent(mContext, SAWebViewActivity.class);
            intent.putExtra("requestMode",SARequestAppInfo.REQUEST_MODE.GET_AUTH_FOR_RL_UNLOCK);
            startActivityForResult(intent, SA_WEBVIEW);
        }
    }

    /**
     * Web view results do not call procHandleReactivationLock here; success only starts the
     * waiting dialog. For the four account codes, reqId becomes the code of the matching request
     * mode, and any other request code leaves reqId at 0 and skips handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SA_WEBVIEW) {// result of the sign-in Webview
            HostManagerInterface.getInstance().logging(TAG, "RL::onActivityResult()::SCS_REQUEST_CODE_SA_SIGNIN_WEBVIEW");
            switch (resultCode) {
                case Activity.RESULT_OK:
                    startWaitingProgress();
                    break;
                // Result code -3 from the web view shows the network dialog with fail_case 0. That
                // matches neither set lock nor unlock, so OK only dismisses.
                case -3:
                    showFailDialog( 0, FailDialogType.NETWORK_FAIL);
                    break;
                case Activity.RESULT_CANCELED:
                default:
                    break;
            }
        } else {
            int reqId = 0;
            switch (requestCode) {

                case SA_LOGIN_REQUEST_FOR_SET_LOCK:
                case SA_CONFIRM_REQUEST_FOR_SET_LOCK:
                    reqId = SARequestAppInfo.requestModeToCode(SARequestAppInfo.REQUEST_MODE.GET_AUTH_FOR_RL_LOCK);
                    HostManagerInterface.getInstance().logging(TAG, "RL::onActivityResult()::SA_LOGIN_REQUEST_FOR_SET_LOCK, reqId : " + reqId);
                    break;
                case SA_LOGIN_REQUEST_FOR_UNLOCK:
                case SA_CONFIRM_REQUEST_FOR_UNLOCK:
                    reqId = SARequestAppInfo.requestModeToCode(SARequestAppInfo.REQUEST_MODE.GET_AUTH_FOR_RL_UNLOCK);
                    HostManagerInterface.getInstance().logging(TAG, "RL::onActivityResult()::SA_LOGIN_REQUEST_FOR_UNLOCK, reqId : " + reqId);
                    break;

                default:
                    break;
            }

            if (reqId != 0) {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        HostManagerInterface.getInstance().logging(TAG, "RL::SA_LOGIN_REQUEST_FOR_SET_LOCK::Activity.SCS_RESULT_CODE_OK_SIGNIN");
                        // The waiting dialog and timer start before the host manager request, so
                        // the completion broadcast finds them to close.
                        startWaitingProgress();
                        HostManagerInterface.getInstance().procHandleReactivationLock(reqId, mDeviceId);
                        break;

                    case Activity.RESULT_CANCELED:
                        HostManagerInterface.getInstance().logging(TAG, "RL::SA_LOGIN_REQUEST_FOR_SET_LOCK::Activity.RESULT_CANCELED");
                        // A cancelled or failed sign-in clears the flag set before launch, since
                        // no request goes to the wearable.
                        HostManagerInterface.getInstance().setPreferenceBooleanWithFilename(mDeviceId, "scs_pref_WMS","disable_sa_login_broadcast", false);

                        break;

                    default:
                        HostManagerInterface.getInstance().logging(TAG, "RL::SA_LOGIN_REQUEST_FOR_SET_LOCK::unexpected error occured, SA can't be signed in");
                        HostManagerInterface.getInstance().setPreferenceBooleanWithFilename(mDeviceId, "scs_pref_WMS","disable_sa_login_broadcast", false);
                        break;
                }
            }
        }
    }

}
