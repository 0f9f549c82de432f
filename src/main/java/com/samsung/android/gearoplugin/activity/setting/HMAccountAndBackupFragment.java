/*
 * Drives a wearable settings screen with three rows: a Samsung account row, a backup-and-restore
 * row and a remote-connection switch. onCreateView and onViewCreated set up the context and bind
 * the rows, and onStart must run after them: it resolves the device id and connection type,
 * subscribes to connection and wearable events, and wires the click handlers. refreshUI runs on
 * resume and on every connect or disconnect. It enables or disables the rows and shows the
 * signed-in account id. Sign-in goes through SALoginProcess with a request code, and
 * onActivityResult branches on that code to resume remote-connection enabling or cloud-backup
 * navigation. Messages from the wearable about the remote setting come back through a Handler,
 * which updates the switch, the stored preferences, the error popups and the progress spinner.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearoplugin.ConnectionManager;
import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.backuprestore.DataConnectionDialog;
import com.samsung.android.gearoplugin.activity.backuprestore.HMBackupRestoreActivity;
import com.samsung.android.gearoplugin.activity.backuprestore.HMBackupRestoreCloudActivity;
import com.samsung.android.gearoplugin.activity.backuprestore.HMBackupRestoreCloudFragment;
import com.samsung.android.gearoplugin.activity.connection.SAWebViewActivity;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextWithSwitchItem;
import com.samsung.android.gearoplugin.activity.setting.items.SettingSingleTextItem;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;
import com.samsung.android.hostmanager.utils.SamsungAccountUtils;
import com.samsung.android.uhm.framework.ui.base.ActionBarHelper;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

/**
 * Fragment that acts as its own action-bar listener, so the up button reaches closeScreen and the
 * title is set in customizeActionBar.
 */
public class HMAccountAndBackupFragment extends BaseFragment implements ActionBarHelper.ActionBarListener {

    private static final String TAG = HMAccountAndBackupFragment.class.getSimpleName();


    /**
     * Set to the hosting activity in onCreateView; the dialogs, preferences, system services and
     * logging calls all go through this context.
     */
    private Context mContext;
    private HostManagerInterface mHostManagerInterface;
    /**
     * Identifier of the connected wearable, assigned in onStart; feature checks, preference reads
     * and token requests are keyed on it.
     */
    private String mDeviceId;
    private SettingDoubleTextItem mAccountlayout;
    /**
     * Rebuilt by each refreshUI. On Samsung phones it is the first com.osp.app.signin account
     * name, elsewhere the login_id preference. The account row starts web sign-in only while it is
     * empty.
     */
    private String mSALoginId;
    /**
     * Compared with GlobalConst.CONNECT_TYPE_SCS and CONNECT_TYPE_NONE to decide which rows are
     * enabled; read again in onStart and refreshUI.
     */
    private int connType = 0;//HostManagerUtils.getConnectedType
    private SettingSingleTextItem mBackupAndRestore;
    /**
     * True when either cloud-backup phase is supported. It is read only inside the backup click
     * handler, so computing it after the handler is registered still works.
     */
    private boolean mIsSCloudBackupSupported = false;

    private SettingDoubleTextWithSwitchItem mThreeGLayout;

    /**
     * Phase 2 takes precedence over phase 1 wherever both are checked: in the backup click handler
     * and in onActivityResult.
     */
    private boolean mIsSCloudBackupPhase1Supported = false;
    private boolean mIsSCloudBackupPhase2Supported = false;
    /**
     * Set just before a sign-in launched from the cloud-backup path. onActivityResult uses it to
     * tell a backup sign-in from a remote-connection sign-in with the same request code, and
     * clears it once a successful backup sign-in moves on.
     */
    private boolean mIsSamsungAccountSigninRequestedBySCloudBackup = false;

    /**
     * Kept as a field so onDestroy can dismiss any data-connection dialog still on screen.
     */
    private DataConnectionDialog mDataConnectionDialog = null;

    /**
     * Progress spinner shown while remote connection turns on. It is created lazily and reused,
     * and it is set back to null after its delayed dismissal so the next turn-on builds a fresh
     * one.
     */
    private Dialog mRemoteConnTurnOnDialog = null;

    /**
     * Confirmation dialog for turning remote connection off; kept so dismissThreeGDisconnectDialog
     * can close it from outside.
     */
    private CommonDialog mThreeGDisconnectDialog;
    /**
     * Replaced only while no error dialog is showing, so repeated error codes do not stack
     * dialogs.
     */
    private CommonDialog mErrorDialog;

    /**
     * Request codes come in pairs: the native-sign-in code and a WEBVIEW code for
     * SAWebViewActivity on non-Samsung phones. Each code comes back to onActivityResult so the
     * flow can resume where it began.
     */
    private final static int REQUEST_CODE_SA_SIGNIN_FROM_ACCOUNT_MENU = 1001;
    private final static int REQUEST_CODE_SA_SIGNIN_FROM_ACCOUNT_MENU_WEBVIEW = 1002;
    private final static int REQUEST_CODE_SA_SIGNIN_FROM_BNR_MENU = 1003;
    private final static int REQUEST_CODE_SA_SIGNIN_FROM_BNR_MENU_WEBVIEW = 1004;
    private final static int REQUEST_CODE_SA_SIGNIN_FROM_REMOTE_CONNECTION_MENU = 1005;
    private final static int REQUEST_CODE_SA_SIGNIN_FROM_REMOTE_CONNECTION_MENU_WEBVIEW = 1006;


    /**
     * Inflates the screen and sets the title. It registers a configuration-change receiver, which
     * onDestroy unregisters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        android.util.Log.i(TAG, "onCreateView()");

        rootView = inflater.inflate(R.layout.activity_account_and_cloud, container, false);
        // Assigned before onStart, which with every later method depends on a non-null context.
        mContext = getActivity();

        getActivity().setTitle(getActivity().getApplicationContext().getString(R.string.setting_account_and_backup));

        Log.d(TAG, "BTaddress1: " + mDeviceId);


        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);

        // Passing a broadcast permission means only senders holding that permission can deliver to
        // this receiver.
        mContext.registerReceiver(mConfigChangedReceiver, intentFilter, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER", null);
        return rootView;
    }

    /**
     * The account row is looked up in the fragment's own view, but the backup and remote rows come
     * from the activity's view hierarchy. All three must exist before onStart configures them.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAccountlayout=view.findViewById(R.id.SamsungAccount);
        mBackupAndRestore=getActivity().findViewById(R.id.watch_backup_restore);
        mThreeGLayout=getActivity().findViewById(R.id.threeGSettingLinear);
    }

    /**
     * Runs after the views are bound. It resolves the device and connection type, registers the
     * wearable-message handler and the connection subscriber (unsubscribed in onDestroy), and then
     * configures the rows.
     */
    @Override
    public void onStart() {
        android.util.Log.i(TAG, "onStart()");
        super.onStart();
        if (mHostManagerInterface == null) {
            mHostManagerInterface = HostManagerInterface.getInstance();
        }

        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);

        if (mDeviceId == null) {
            mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        }

        Log.d(TAG, "mDeviceId : " + mDeviceId);

        // Must come after the device id is known, since setBackupLayout uses connType straight
        // away to enable or disable the backup row.
        connType = HostManagerUtils.getConnectedType(mDeviceId);
        mHostManagerInterface.setConnectionsGroupListener(mConnectionsGroupListener);
        ConnectionManager.getInstance().subscribe(mConnectionListener);

        setAccountLayout();
        setBackupLayout();
        setRemoteConnectionLayout();
    }

    /**
     * Sets the remote-connection row's subtitle and switch state and attaches its click handler. A
     * device without the "voicecall" feature is treated as Bluetooth-only, which picks a different
     * subtitle on China models; other models keep the layout's default subtitle.
     */
    private void setRemoteConnectionLayout(){

        boolean isBtDevice = !Utilities.isSupportFeatureWearable(mDeviceId, "voicecall");
        boolean isChinaModel = Utilities.isChinaModel();

        if (isChinaModel) {
            mThreeGLayout.setSubText(isBtDevice ? R.string.threeg_connection_subtitle_btmodel_chn : R.string.threeg_connection_subtitle_chn);
        }

        // The switch starts from the stored setting for this device; wearable messages later
        // correct it through updateRemoteConnSetting.
        boolean settingValue = mHostManagerInterface.getThreeGSettingValue(mDeviceId);

        HostManagerInterface.getInstance().logging(TAG,"Remoteconnection settingValue : "+settingValue);
        mThreeGLayout.setChecked(settingValue);

        mThreeGLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores further taps for 500 ms, so a quick double tap cannot start both the
                // turn-on and the turn-off flow.
                mThreeGLayout.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The null check covers the delayed runnable firing after the field has
                        // been cleared.
                        if (mThreeGLayout != null) {
                            mThreeGLayout.setClickable(true);
                        }
                    }
                }, 500);
                // onClickThreeG declares throws Exception, so any failure is caught and logged
                // here instead of escaping the click callback.
                try {
                    onClickThreeG(v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The backup row is disabled while the link is remote (SCS), absent, or the watch is in ultra
     * power saving mode. On click, phase 2 opens HMBackupRestoreCloudFragment, phase 1 only goes
     * through displayCloudBNRFragment, and with neither the local HMBackupRestoreActivity opens.
     */
    private void setBackupLayout(){

        if (connType == GlobalConst.CONNECT_TYPE_SCS || connType == GlobalConst.CONNECT_TYPE_NONE || Utilities.isUltraPowerSavingMode(mDeviceId)) {
            mBackupAndRestore.setEnabled(false);
        } else {
            mBackupAndRestore.setEnabled(true);
        }
        mBackupAndRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Back up and restore :: onClick");
                SALogUtil.insertSALog("239", 2209L, "Back up and restore");
                new LoggerUtil.Builder(mContext, "Back up and restore").buildAndSend();
                if (mIsSCloudBackupSupported) {
                    if (mIsSCloudBackupPhase2Supported) {
                        Navigator.startSecondLvlFragment(mContext, HMBackupRestoreCloudFragment.class);
                    } else if (mIsSCloudBackupPhase1Supported) {
                        displayCloudBNRFragment();
                    }
                } else {
                    Navigator.startSecondLvlFragment(mContext, HMBackupRestoreActivity.class);
                }
            }
        });

        // Feature flags are read from the wearable's feature list for the current device and
        // combined; phase1=false and phase2=true gives supported=true and the phase-2 screen.
        mIsSCloudBackupPhase1Supported = Utilities.isSupportFeatureWearable(mDeviceId, "support.scloudbackup.phase1");
        mIsSCloudBackupPhase2Supported = Utilities.isSupportFeatureWearable(mDeviceId, "support.scloudbackup.phase2");
        mIsSCloudBackupSupported = mIsSCloudBackupPhase1Supported || mIsSCloudBackupPhase2Supported;
        Log.d(TAG, "  mIsSCloudBackupSupported : " + mIsSCloudBackupSupported + " mIsSCloudBackupPhase1Supported : "
                + mIsSCloudBackupPhase1Supported + " mIsSCloudBackupPhase2Supported : " + mIsSCloudBackupPhase2Supported);
    }

    /**
     * On a Samsung phone that is signed in, a click opens the system account settings, but only if
     * a com.osp.app.signin account exists. When not signed in it starts native sign-in. On other
     * phones web sign-in starts only when no login id is known; with one known the click does
     * nothing.
     */
    private void setAccountLayout(){

         mAccountlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SALogUtil.insertSALog("239", 2213L, "Samsung account");
                if (mContext != null && HostManagerUtils.isSamsungDevice()) {
                    if (HostManagerUtils.isSignedIn(mContext)) {
                        AccountManager accountManager = AccountManager.get(getContext());
                        Account[] accounts = accountManager.getAccountsByType("com.osp.app.signin");
                        if (accounts.length > 0) {
                            Intent mIntentSamsungAccount = new Intent("com.msc.action.samsungaccount.accountsetting");
                            getContext().startActivity(mIntentSamsungAccount);
                        }
                    } else {
                        SALoginProcess(REQUEST_CODE_SA_SIGNIN_FROM_ACCOUNT_MENU);
                    }
                } else if (mContext != null && !HostManagerUtils.isSamsungDevice()) {
                    if (TextUtils.isEmpty(mSALoginId)) {
                        SALoginProcess(REQUEST_CODE_SA_SIGNIN_FROM_ACCOUNT_MENU_WEBVIEW);
                    }
                }
            }
        });

    }

    /**
     * On Samsung phones it tries the popup sign-in intent first and falls back to the plain
     * account intent if starting it throws. Other phones get SAWebViewActivity. Only code 1006
     * asks it for GET_TOKEN_ALL_FOR_SCS; any other code, such as 1004, asks for GET_TOKEN_ALL.
     */
    private void SALoginProcess(int request_code) {
        Log.d(TAG, "SALoginProcess()request_code = " + request_code);
        if (HostManagerUtils.isSamsungDevice()) {
            try {
                startActivityForResult(HostManagerUtils.getSamsungAccountIntentPopupInterface(), request_code);
            } catch (Exception e) {
                startActivityForResult(HostManagerUtils.getSamsungAccountIntent(), request_code);
            }
        } else {

            Intent webViewIntent = new Intent(getActivity(), SAWebViewActivity.class);
            if (request_code == REQUEST_CODE_SA_SIGNIN_FROM_REMOTE_CONNECTION_MENU_WEBVIEW) {
                webViewIntent.putExtra("requestMode", SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL_FOR_SCS);
            } else {
                webViewIntent.putExtra("requestMode", SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL);
            }

            // The result returns to onActivityResult with this same request code, which picks the
            // branch that continues the flow.
            startActivityForResult(webViewIntent, request_code);
        }
    }

    /**
     * Order of the checks matters. SCS disables both rows. Ultra power saving while connected
     * disables only backup. No connection disables both, including in power saving, because the
     * second test excludes CONNECT_TYPE_NONE. Anything else enables both. The login id is then
     * reloaded for the account row.
     */
    private void refreshUI(){

        connType = HostManagerUtils.getConnectedType(mDeviceId);
        Log.d(TAG, "refreshUI "+connType);
        if (connType == GlobalConst.CONNECT_TYPE_SCS) {
            Log.d(TAG, "refreshUI- Remote connection");
            mBackupAndRestore.setEnabled(false);
            mThreeGLayout.setEnabled(false);
        } else if (Utilities.isUltraPowerSavingMode(mDeviceId) && connType != GlobalConst.CONNECT_TYPE_NONE) {
            Log.d(TAG, "refreshUI- Power saving mode");
            mBackupAndRestore.setEnabled(false);
            mThreeGLayout.setEnabled(true);
        } else if (connType == GlobalConst.CONNECT_TYPE_NONE) {
            Log.d(TAG, "refreshUI- disconnected");
            mBackupAndRestore.setEnabled(false);
            mThreeGLayout.setEnabled(false);
        } else {
            Log.d(TAG, "refreshUI- connected");
            mBackupAndRestore.setEnabled(true);
            mThreeGLayout.setEnabled(true);
        }

        // Cleared first so that an account removed since the last refresh stops showing its id.
        mSALoginId = null;
        if (HostManagerUtils.isSamsungDevice()) {
            Account[] accounts = null;
            try {
                // An IllegalArgumentException from the account lookup is swallowed; accounts stays
                // null and no id is shown.
                accounts = AccountManager.get(mContext).getAccountsByType("com.osp.app.signin");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            if (accounts != null && accounts.length > 0) {
                mSALoginId = accounts[0].name;
            }
        } else {
            if (mHostManagerInterface != null) {
                // Non-Samsung phones have no system account, so the id comes from the login_id
                // entry of the scs_pref_HM preference file for this device.
                mSALoginId = mHostManagerInterface.getPreferenceWithFilename(mDeviceId, "scs_pref_HM", "login_id");
            }
        }


            // A null or empty id hides the subtext; only a non-empty id is shown under the account
            // row.
            if (mSALoginId != null) {
                Log.d(TAG, "SA::SCS::onStart() SA Login ID : " + mSALoginId);
                if (mSALoginId.equals("")) {
                    mAccountlayout.setSubTextVisibility(View.GONE);
                } else {
                    mAccountlayout.setSubTextVisibility(View.VISIBLE);
                    mAccountlayout.setSubText(mSALoginId);

                }
            } else {
                Log.d(TAG, "SA::SCS::onStart() SA Login ID is null");
                mAccountlayout.setSubTextVisibility(View.GONE);
            }
    }

    /**
     * Picks the branch from the switch state at click time. An unchecked switch starts the turn-on
     * path through the network check; a checked one builds the turn-off confirmation. This method
     * never changes the switch itself; later steps or wearable messages do.
     */
    public void onClickThreeG(View view) throws Exception {
        HostManagerInterface.getInstance().logging(TAG, "onClickThreeG()");

        Log.d(TAG, "SCS::UI::onClickThreeG()::threeGSettingCheckBox sets from "
                + mThreeGLayout.isChecked() + " to " + !mThreeGLayout.isChecked());
        if (!mThreeGLayout.isChecked()) {
            LoggerUtil.insertLog(mContext, "G009", "off_to_on");
            LoggerUtil.insertLog(mContext, "C006", "1000");
            SALogUtil.insertSALog("237", 2197L, "Remote connection", "Off->On");
            remoteTurnOnIfNetworkAvailable();
        } else {
            SALogUtil.insertSALog("237", 2197L, "Remote connection", "On->Off");
            runRemoteTurnOffProcess();
        }
    }
    /**
     * Any configuration change finishes the host activity instead of rebuilding this screen;
     * intents with a null or different action are ignored.
     */
    private final BroadcastReceiver mConfigChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent connIntent) {
            if (connIntent.getAction() != null && connIntent.getAction().equals(
                    Intent.ACTION_CONFIGURATION_CHANGED)) {
                Log.e(TAG, "mConfigChangedReceiver - message : " + Intent.ACTION_CONFIGURATION_CHANGED);
                getActivity().finish();
            }
        }
    };
    /**
     * Only JSON_MESSAGE_3G_CONNECTION_VALUE_SET_FROM_WEARABLE is handled. UI work runs only while
     * the activity exists and is not finishing, but the analytics calls at the end run either way.
     */
    private Handler mConnectionsGroupListener = new Handler() {  //update remote connection UI
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "ConnectionsGroupListener : " + msg);
            switch (msg.what) {
                case GlobalConst.JSON_MESSAGE_3G_CONNECTION_VALUE_SET_FROM_WEARABLE:
                    FragmentActivity activity = getActivity();
                    Bundle messageData = msg.getData();
                    // Boolean.valueOf on a string yields true only for "true" in any case; a
                    // missing key gives null and therefore false.
                    boolean settingValue = Boolean.valueOf(messageData.getString("setting_value"));
                    boolean endProgress = Boolean.valueOf(messageData.getString("end_progress"));
                    if (activity != null && !activity.isFinishing()) {
                        String errorCode = messageData.getString("error_code");
                        Log.d(TAG, "mConnectionsGroupListener.handleMessage() settingValue : "
                                + settingValue + " endProgress : " + endProgress + " errorCode : " + errorCode);
                        // The wearable's value overrides the switch and the stored preferences,
                        // then any error code in the bundle may raise a popup.
                        updateRemoteConnSetting(settingValue);
                        showSAErrorPopup(errorCode);
                        if (endProgress) {
                            Log.d(TAG, "mConnectionsGroupListener.handleMessage() dismiss remote dialog");
                            // The spinner is closed only when the wearable marks the end of the
                            // operation. The fragment's attach state is captured now, and the
                            // dismissal itself is delayed.
                            dismissRemoteTurnOnDialog(isAdded(), isRemoving());
                        }
                    }
                    SALogUtil.insertSALog("237", 2197L, "Remote connection", settingValue ? "on" : "off");
                    SALogUtil.registerPrefDetailSALog(mContext, "2200", settingValue ? 1L : 0L);
                    break;

            }
        }
    };
    /**
     * Both connect and disconnect re-run refreshUI so the rows track the link. onConnected first
     * makes sure the interface exists, because refreshUI reads preferences through it.
     */
    private ConnectionManager.IEvents mConnectionListener = new ConnectionManager.IEvents() {

        @Override
        public void onConnected() {
            Log.d(TAG, "STATE_CONNECTED");
            if (mHostManagerInterface == null) {
                mHostManagerInterface = HostManagerInterface.getInstance();
            }
            refreshUI();

        }

        @Override
        public void onDisconnected() {
            Log.d(TAG, "STATE_DISCONNECTED");
            refreshUI();
        }

        @Override
        public void onReceived(Intent intent) {
            //Nothing to do.
        }
    };

    /**
     * Refreshing on resume picks up changes made while away, such as a sign-in finished in another
     * activity.
     */
    @Override
    public void onResume() {
        android.util.Log.i(TAG, "onResume()");
        super.onResume();
        refreshUI();
    }

    @Override
    public void onPause() {
        android.util.Log.i(TAG, "onPause()");
        super.onPause();
    }

    /**
     * Undoes onStart's subscription and onCreateView's receiver; mContext and getActivity() are
     * the same activity here. Unregister failures are only logged, and the data-connection dialog
     * is dismissed so it does not outlive the screen.
     */
    @Override
    public void onDestroy() {
        android.util.Log.d(TAG, "onDestory()");
        ConnectionManager.getInstance().unsubscribe(mConnectionListener);
        try {
            getActivity().unregisterReceiver(mConfigChangedReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mDataConnectionDialog != null) {
            mDataConnectionDialog.dismiss();
            mDataConnectionDialog = null;
        }

        super.onDestroy();
    }

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.setting_account_and_backup);
    }

    /**
     * Codes not listed below, including 1001, 1002 and 5001, are ignored. For 1003 a failed
     * sign-in turns remote connection back off only when backup did not start it. For 1005 a
     * failure always turns it off. 1004 acts only while the backup flag is set.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "SCS::UI::REQUEST_CODE_SA_SIGNIN::onActivityResult");
        if (requestCode == REQUEST_CODE_SA_SIGNIN_FROM_BNR_MENU) {

            if (mHostManagerInterface == null) {
                mHostManagerInterface = HostManagerInterface.getInstance();
            }

            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "SCS::UI::REQUEST_CODE_SA_SIGNIN::onActivityResult() RESULT_OK");
                // A successful sign-in on this code always requests tokens with GET_TOKEN_ALL; the
                // flag then decides whether the remote spinner shows or backup navigation
                // continues.
                final int requestMode = SARequestAppInfo.requestModeToCode(SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL);
                mHostManagerInterface.requestToken(requestMode, mDeviceId);
                if (!mIsSamsungAccountSigninRequestedBySCloudBackup) { //for remote connection
                    runRemoteTurnOnDialog();
                } else {   // below code is for SCloud BNR
                    mIsSamsungAccountSigninRequestedBySCloudBackup = false;
                    if (mIsSCloudBackupPhase2Supported) {
                        Navigator.startSecondLvlFragment(mContext, HMBackupRestoreCloudFragment.class);
                    } else if (mIsSCloudBackupPhase1Supported) {
                        Navigator.startSecondLvlFragment(mContext, HMBackupRestoreCloudActivity.class);
                    }

                }
            } else {
                Log.v(TAG, "SCS::UI::REQUEST_CODE_SA_SIGNIN::onActivityResult() RESULT_FAIL");
                if (!mIsSamsungAccountSigninRequestedBySCloudBackup) {
                    mHostManagerInterface.request3GConnectionSetting(false); //for remote connection
                }

            }
        } else if (requestCode == REQUEST_CODE_SA_SIGNIN_FROM_BNR_MENU_WEBVIEW) {
            // While the flag is false this branch does nothing. A result other than OK or -3
            // leaves the flag set for the next attempt.
            if (mIsSamsungAccountSigninRequestedBySCloudBackup) {

                if (resultCode == Activity.RESULT_OK) {
                    mIsSamsungAccountSigninRequestedBySCloudBackup = false;
                    if (mIsSCloudBackupPhase2Supported) {
                        Navigator.startSecondLvlFragment(mContext, HMBackupRestoreCloudFragment.class);
                    } else if (mIsSCloudBackupPhase1Supported) {
                        Navigator.startSecondLvlFragment(mContext, HMBackupRestoreCloudActivity.class);
                    }

                } else if (resultCode == -3) {
                    showErrorDialog(getString(R.string.title_dialog_pm_error), getString(R.string.sa_network_error_text));
                }
            }
        } else if (requestCode == REQUEST_CODE_SA_SIGNIN_FROM_REMOTE_CONNECTION_MENU) {

            if (mHostManagerInterface == null) {
                mHostManagerInterface = HostManagerInterface.getInstance();
            }
            if (resultCode == Activity.RESULT_OK) {
                final int requestMode = SARequestAppInfo.requestModeToCode(SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL_FOR_SCS);
                mHostManagerInterface.requestToken(requestMode, mDeviceId);
                runRemoteTurnOnDialog();
                checkBatteryOptimizingSetting();
            } else {
                mHostManagerInterface.request3GConnectionSetting(false);
            }

        } else if (requestCode == REQUEST_CODE_SA_SIGNIN_FROM_REMOTE_CONNECTION_MENU_WEBVIEW) {
            if (resultCode == -3) {
                final CommonDialog errorDialog = new CommonDialog(mContext, 1, 0, 1);
                errorDialog.createDialog();
                errorDialog.setTitle(getResources().getString(R.string.title_dialog_pm_error));
                errorDialog.setMessage(getResources().getString(R.string.sa_network_error_text));
                errorDialog.setOkBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errorDialog.dismiss();
                    }
                });
                errorDialog.show();
            } else if (resultCode == Activity.RESULT_OK) {
                runRemoteTurnOnDialog();
                checkBatteryOptimizingSetting();
            }
        }
    }

    /**
     * With no data network it builds a dialog whose OK opens the system Wi-Fi settings and closes
     * it, and whose cancel cancels it. With a network it goes on to remoteTurnOnProcess.
     */
    private void remoteTurnOnIfNetworkAvailable() {
        if (!HostManagerUtils.isDataNetworkAvailable(mContext)) {
            networkCheckDialog = new CommonDialog(mContext, 1, 0, 3);
            networkCheckDialog.createDialog();
            networkCheckDialog.setCancelable(false);
            networkCheckDialog.setTitle(getString(R.string.title_network_check_dialog));
            networkCheckDialog.setMessage(getString(R.string.desc_network_check_dialog));
            networkCheckDialog.setTextToOkBtn(getString(R.string.button_text_wifi_settings));
            networkCheckDialog.setOkBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent wifiSettingIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    mContext.startActivity(wifiSettingIntent);
                    if (networkCheckDialog != null && networkCheckDialog.isShowing()) {
                        networkCheckDialog.dismiss();
                    }
                }
            });

            networkCheckDialog.setCancelBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    networkCheckDialog.cancel();
                }
            });
        } else {
            remoteTurnOnProcess();
        }
    }

    /**
     * Samsung phones ask HostManagerUtils whether they are signed in; other phones count as signed
     * in when the stored access_token is non-empty. Unsigned users go to sign-in (1005 native,
     * 1006 web), and onActivityResult resumes the flow from there.
     */
    private void remoteTurnOnProcess() {
        final boolean isSamsungDevice = HostManagerUtils.isSamsungDevice();
        boolean isSignedIn = HostManagerUtils.isSignedIn(mContext);
        // Read for every phone but used only on non-Samsung phones, where it replaces isSignedIn.
        String accesstoken = mHostManagerInterface.getPreferenceWithFilename(mDeviceId, "scs_pref_HM", "access_token");
        if (!isSamsungDevice) {
            if (!TextUtils.isEmpty(accesstoken)) {
                isSignedIn = true;
            } else {
                isSignedIn = false;
            }
        }

        if (!isSignedIn) {
            Log.d(TAG, "SCS::UI::onClickThreeG()::isSignedIn = false");
            if (isSamsungDevice) {
                SALoginProcess(REQUEST_CODE_SA_SIGNIN_FROM_REMOTE_CONNECTION_MENU);
            } else {
                SALoginProcess(REQUEST_CODE_SA_SIGNIN_FROM_REMOTE_CONNECTION_MENU_WEBVIEW);
            }
        } else {
            Log.d(TAG, "SCS::UI::onClickThreeG()::isSignedIn = true");
            // The switch and stored preferences are set before the token request; the wearable's
            // later message can still overwrite them through updateRemoteConnSetting.
            mThreeGLayout.setChecked(true);
            updatePrefernceForRemoteControlFMG(true);
            final int requestMode = SARequestAppInfo.requestModeToCode(SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL_FOR_SCS);
            mHostManagerInterface.requestToken(requestMode, mDeviceId);
            runRemoteTurnOnDialog();
            checkBatteryOptimizingSetting();
        }
    }

    //disconnect remote connection popup OK,cancel
    private void runRemoteTurnOffProcess() {
        // Builds the turn-off confirmation. Back on key-down dismisses it. On non-Samsung phones
        // the email and message stubs are hidden. OK unchecks the switch, writes false to the
        // preferences, asks for the 3G setting to be turned off and calls
        // CallforwardingUtil.sendAutoCallForward with false.
        LoggerUtil.insertLog(mContext, "G009", "on_to_off");
        LoggerUtil.insertLog(mContext, "C006", "0");
        mThreeGDisconnectDialog = new CommonDialog(mContext, 1, 9, 3);
        mThreeGDisconnectDialog.createDialog();
        mThreeGDisconnectDialog.setTitle(getString(R.string.disable_remote_connection));
        mThreeGDisconnectDialog.setTextToOkBtn(getString(R.string.setting_disable));

        mThreeGDisconnectDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int KeyCode, final KeyEvent event) {
                boolean ret = false;
                // Only the key-down of Back is consumed, so the key-up and other keys keep their
                // default handling.
                if ((KeyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    mThreeGDisconnectDialog.dismiss();
                    ret = true;
                }

                return ret;
            }
        });

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.disable_scs_popup_message, null);
        // The second warning line gets a "* " prefix before it goes into the inflated message
        // view.
        String desc2 = "* " + mContext.getResources().getString(R.string.disable_remote_connection_warning_2);
        ((TextView) ll.findViewById(R.id.textView_message_2)).setText(desc2);

        if (!HostManagerUtils.isSamsungDevice()) {
            ll.findViewById(R.id.stub_email).setVisibility(View.GONE);
            ll.findViewById(R.id.stub_msg).setVisibility(View.GONE);
        }

        // When the dialog has no scroll container, the custom message is not attached.
        LinearLayout layout = (LinearLayout) mThreeGDisconnectDialog.getLayout(R.id.popup_scroll_message_layout);
        if (layout != null) {
            layout.removeAllViews();
            layout.addView(ll);  //this is message view
        }

        mThreeGDisconnectDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mThreeGDisconnectDialog.dismiss();
                mThreeGLayout.setChecked(false);
                updatePrefernceForRemoteControlFMG(false);
                mHostManagerInterface.request3GConnectionSetting(false);
                CallforwardingUtil.sendAutoCallForward(mContext, mDeviceId, false);
            }
        });

        mThreeGDisconnectDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mThreeGDisconnectDialog.cancel();
            }
        });
    }
    /**
     * A field rather than a local so its button listeners can check and dismiss it.
     */
    private CommonDialog networkCheckDialog = null;

    /**
     * On API 23 and later it checks whether com.samsung.accessory is exempt from battery
     * optimization. If not, it shows a dialog whose OK opens the system exemption request for that
     * package. Below API 23 it does nothing.
     */
    public void checkBatteryOptimizingSetting() {
        HostManagerInterface.getInstance().logging(TAG, "CM::SCS::checkBatteryOptimizingSetting()");

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            PowerManager pManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            boolean isIgnored = pManager.isIgnoringBatteryOptimizations("com.samsung.accessory");

            HostManagerInterface.getInstance().logging(TAG, "CM::SCS::isIgnored(com.samsung.accessory) = " + isIgnored);

            if (!isIgnored) {
                // A new dialog is built when none exists or the old one is hidden; if one is
                // already showing the method returns early, so a second call never stacks a second
                // popup.
                if (batteryOptimizingDialog == null || (batteryOptimizingDialog != null && !batteryOptimizingDialog.isShowing())) {
                    batteryOptimizingDialog = new CommonDialog(mContext, 1, 9, 3);
                    batteryOptimizingDialog.createDialog();
                } else if (batteryOptimizingDialog.isShowing()) {
                    HostManagerInterface.getInstance().logging(TAG, "CM::SCS::checkBatteryOptimizingSetting()::popup is already showing...");
                    return;
                }

                String mainTextString = mContext.getResources().getString(R.string.battery_optimization_popup_desc);

               LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.popup_stay_connected_body, null);
                TextView mainText = ll.findViewById(R.id.popup_message_textview);
                mainText.setText(mainTextString);

                batteryOptimizingDialog.setTitle(mContext.getResources().getString(R.string.keep_gear_connected_title));

                LinearLayout layout = (LinearLayout) batteryOptimizingDialog.getLayout(R.id.popup_scroll_message_layout);
                if (layout != null) {
                    layout.removeAllViews();
                    layout.addView(ll);
                }

                batteryOptimizingDialog.setOkBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        batteryOptimizingDialog.dismiss();
                        // Android settings will launch with this intent.
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.setData(Uri.parse("package:com.samsung.accessory"));
                        // Started with request code 5001, which onActivityResult has no branch
                        // for; the next call to this check reads the exemption state again.
                        startActivityForResult(intent, 5001);
                    }
                });

                batteryOptimizingDialog.setCancelBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        batteryOptimizingDialog.dismiss();
                    }
                });

                batteryOptimizingDialog.show();

            }
        }
    }

    /**
     * Kept across calls so a dialog that is still showing can be detected and reused.
     */
    private CommonDialog batteryOptimizingDialog = null;

    /**
     * Stores the remote-connection state under threeGvalueFromsettings. Turning it off also forces
     * the findMyDeviceControlRemotelyPref flag to false, while turning it on leaves that flag as
     * it was. apply() writes in the background.
     */
    private void updatePrefernceForRemoteControlFMG(Boolean value) {
        SharedPreferences remoteSettingPref = mContext.getSharedPreferences("remoteconnectionpreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = remoteSettingPref.edit();
        edit.putBoolean("threeGvalueFromsettings", value);
        edit.apply();

        if(!value) {
            SharedPreferences status = mContext.getSharedPreferences("findMyDeviceControlRemotelyPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = status.edit();
            ed.putBoolean("findMyDeviceControlRemotelyPref", value);
            ed.apply();
        }
    }

    /**
     * Does nothing when the dialog was never built or is already hidden.
     */
    public void dismissThreeGDisconnectDialog() {
        Log.d(TAG, "dismissThreeGDisconnectDialog()::dialog = " + mThreeGDisconnectDialog);
        if (mThreeGDisconnectDialog != null && mThreeGDisconnectDialog.isShowing()) {
            mThreeGDisconnectDialog.dismiss();
        }
    }

    /**
     * Phase-1 cloud-backup entry. It needs either the backup activity to be allowed or the
     * data-connection dialog to be needed, otherwise it shows a no-Wi-Fi toast. A Samsung phone
     * without sign-in sets the backup flag and signs in with 1003. A signed-in Samsung phone opens
     * the activity or the data dialog. Non-Samsung phones use the stored token check below.
     */
    private void displayCloudBNRFragment() {
        boolean needToDisplayDataDialog = DataConnectionDialog.needToDisplayDataConnectionDialog(mContext);
        boolean canDisplayBNRActivity = DataConnectionDialog.canDisplayBNRActivity(mContext);

        if (canDisplayBNRActivity || needToDisplayDataDialog) {
            if (HostManagerUtils.isSamsungDevice() && !HostManagerUtils.isSignedIn(mContext)) {
                mIsSamsungAccountSigninRequestedBySCloudBackup = true;
                SALoginProcess(REQUEST_CODE_SA_SIGNIN_FROM_BNR_MENU);
            } else {
                if (HostManagerUtils.isSamsungDevice()) {
                    if (canDisplayBNRActivity) {
                        Navigator.startSecondLvlFragment(mContext, HMBackupRestoreCloudActivity.class);
                    } else if (needToDisplayDataDialog) {
                        mDataConnectionDialog = new DataConnectionDialog(mContext);
                        mDataConnectionDialog.setOnRetryClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retry re-runs the whole decision, so conditions that changed
                                // since the dialog appeared are re-evaluated.
                                displayCloudBNRFragment();
                            }
                        });
                        mDataConnectionDialog.setOnOkClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Navigator.startSecondLvlFragment(mContext, HMBackupRestoreCloudActivity.class);
                            }
                        });
                        mDataConnectionDialog.showDataConnectionDialog();
                    }
                } else {
                    boolean isValid = false;
                    // Both values come from the scs_pref_HM file for this device; api_server_url
                    // is passed on to the validation call.
                    String accessTokenHM = HostManagerInterface.getInstance().getPreferenceWithFilename(mDeviceId, "scs_pref_HM", "access_token");
                    String api_server_url = HostManagerInterface.getInstance().getPreferenceWithFilename(mDeviceId, "scs_pref_HM", "api_server_url");

                    Log.d(TAG, "getAuthParamsFromSharedPreferencesNonSamsung::access_token empty = " + TextUtils.isEmpty(accessTokenHM) + " api_server_url : " + api_server_url);

                    try {
                        // Any exception from the validation leaves isValid false.
                        isValid = SamsungAccountUtils.getUserIdAndTokenValidation(HostManagerApplication.getAppContext(), accessTokenHM, api_server_url, SARequestAppInfo.SERVICE_ID.HM);
                        Log.d(TAG, "getAuthParamsFromSharedPreferencesNonSamsung::isValid = " + isValid + " api_server_url : " + api_server_url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A non-empty token passes even when validation returns false. An empty token
                    // passes only if validation returns true, and a null token never passes. For
                    // example, token "" with isValid true passes.
                    if (accessTokenHM != null && (!accessTokenHM.isEmpty() || isValid)) {
                        Log.d(TAG, "Strart non samsung B&R");
                        if (canDisplayBNRActivity) {
                            Navigator.startSecondLvlFragment(mContext, HMBackupRestoreCloudActivity.class);
                        } else if (needToDisplayDataDialog) {
                            mDataConnectionDialog = new DataConnectionDialog(mContext);
                            mDataConnectionDialog.setOnRetryClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    displayCloudBNRFragment();
                                }
                            });
                            mDataConnectionDialog.setOnOkClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Navigator.startSecondLvlFragment(mContext, HMBackupRestoreCloudActivity.class);
                                }
                            });
                            mDataConnectionDialog.showDataConnectionDialog();
                        }
                    } else {
                        // With a network available the web sign-in runs with the backup flag set
                        // so onActivityResult resumes backup. With no network, both dialog buttons
                        // re-run this method.
                        if (HostManagerUtils.isWiFiConnected(mContext) || HostManagerUtils.isMobileConnected(mContext)) {
                            Log.d(TAG, "Strart non samsung login");
                            mIsSamsungAccountSigninRequestedBySCloudBackup = true;
                            SALoginProcess(REQUEST_CODE_SA_SIGNIN_FROM_BNR_MENU_WEBVIEW);
                        } else {
                            Log.d(TAG, "No Internet connection. Show the data connection dialog");
                            mDataConnectionDialog = new DataConnectionDialog(mContext);
                            mDataConnectionDialog.setOnRetryClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    displayCloudBNRFragment();
                                }
                            });
                            mDataConnectionDialog.setOnOkClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    displayCloudBNRFragment();
                                }
                            });
                            mDataConnectionDialog.showDataConnectionDialog();
                        }
                    }
                }
            }
        } else {
            //Not connected error
            Toast.makeText(getActivity(),
                    mContext.getResources().getString(R.string.cloud_nowifi_error_restore),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates the spinner dialog once and reuses it, replacing its content view on each call. It
     * cannot be cancelled by Back or an outside touch, so it stays up until
     * dismissRemoteTurnOnDialog closes it.
     */
    private void runRemoteTurnOnDialog() {
        Log.d(TAG, "SCS::UI::runRemoteTurnOnDialog()");
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.progress_circle, null);
        if (mRemoteConnTurnOnDialog == null) {
            mRemoteConnTurnOnDialog = new Dialog(getActivity(), R.style.DataReceiveProgressDialog);
        }
        mRemoteConnTurnOnDialog.setContentView(v);
        mRemoteConnTurnOnDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mRemoteConnTurnOnDialog.setCancelable(false);
        mRemoteConnTurnOnDialog.setCanceledOnTouchOutside(false);
        if (mRemoteConnTurnOnDialog != null) {
            mRemoteConnTurnOnDialog.show();
            ImageView tweenRotate = mRemoteConnTurnOnDialog.findViewById(R.id.loadingdatacheck);
            Animation animation = AnimationUtils.loadAnimation(mRemoteConnTurnOnDialog.getContext(), R.anim.rotate);
            // The rotate animation is skipped if the view or the animation resource is missing;
            // otherwise it restarts and repeats indefinitely.
            if (tweenRotate != null && animation != null) {
                animation.setFillAfter(true);
                animation.setRepeatMode(Animation.RESTART);
                tweenRotate.startAnimation(animation);
                animation.setRepeatCount(Animation.INFINITE);
            }
        }
    }

    /**
     * Acts only while the spinner is showing and the fragment is attached and not being removed.
     * It waits 1000 ms more, rechecks, then dismisses and clears the field so the next turn-on
     * creates a new dialog.
     */
    private void dismissRemoteTurnOnDialog() {
        if (mRemoteConnTurnOnDialog != null && mRemoteConnTurnOnDialog.isShowing()) {
            if (isAdded() && !isRemoving()) {
                Log.d(TAG, "SCS::UI::dismissManager()");
                Handler dismissManager = new Handler();
                dismissManager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "SCS::UI::disableManager run()");
                        if (mRemoteConnTurnOnDialog != null && mRemoteConnTurnOnDialog.isShowing()) {
                            mRemoteConnTurnOnDialog.dismiss();
                            mRemoteConnTurnOnDialog = null;
                        }
                    }
                }, 1000);
            }
        }
    }

    /**
     * The caller passes the fragment state it saw when the message arrived, and the method returns
     * at once if detached or removing. It adds 500 ms before the private overload's 1000 ms, so
     * the spinner closes about 1500 ms after the end-of-progress message.
     */
    public void dismissRemoteTurnOnDialog(boolean isAdded, boolean isRemoving) {
        Log.i(TAG, "SCS::UI::dismissRemoteTurnOnDialog()");

        if (!isAdded || isRemoving) {
            return;
        }
        Log.d(TAG, "SCS::UI::dismissManager()");
        Handler dismissManager = new Handler();
        dismissManager.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissRemoteTurnOnDialog();
            }
        }, 500);

    }

    /**
     * Null or empty codes are ignored. SAC_0102 offers sign-in, and the other known codes map to
     * their string pairs. SAC_0402 shows the raw code as both title and body. Any other code uses
     * the 0401 strings with the code appended, so "SAC_9999" yields the 0401 description followed
     * by " SAC_9999".
     */
    public void showSAErrorPopup(String errorCode) {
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
                    showErrorStringPopup(getString(R.string.sa_error_0401_title), getString(R.string.sa_error_0401_desc) + " " + errorCode);
                    break;
            }
        }
    }

    /**
     * Builds a new dialog only when none is showing; while one is visible, the new title and body
     * are dropped and the current dialog keeps its text.
     */
    private void showErrorStringPopup(String title, String body) {
        Log.d(TAG, "SCS::UI::showErrorStringPopup()  error_string_dialog = " + mErrorDialog);
        if (mErrorDialog == null || !mErrorDialog.isShowing()) {
            mErrorDialog = new CommonDialog(mContext, 1, 0, 1);
            mErrorDialog.createDialog();
            mErrorDialog.setTitle(title);
            mErrorDialog.setMessage(body);
            mErrorDialog.setOkBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mErrorDialog.dismiss();
                }
            });
        }
    }

    /**
     * OK starts sign-in with code 1005. On a non-Samsung phone that opens the web view in
     * GET_TOKEN_ALL mode, since only 1006 selects the SCS mode. Cancel asks for remote connection
     * to be turned off.
     */
    private void showSALogInPopup() {
        final CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 3);
        commonDialog.createDialog();
        commonDialog.setTitle(getString(R.string.login_to_samsung_account));
        commonDialog.setMessage(getString(R.string.login_to_samsung_account_full_desc));

        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SALoginProcess(REQUEST_CODE_SA_SIGNIN_FROM_REMOTE_CONNECTION_MENU);
                commonDialog.dismiss();
            }
        });

        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHostManagerInterface == null) {
                    mHostManagerInterface = HostManagerInterface.getInstance();
                }
                mHostManagerInterface.request3GConnectionSetting(false);
                commonDialog.cancel();
            }
        });
    }

    /**
     * The message value wins: the stored setting is read only for the log line, and a local device
     * id shadows the field for that lookup.
     */
    public void updateRemoteConnSetting(boolean settingValue) {
        String mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        boolean valueFromPref = mHostManagerInterface.getThreeGSettingValue(mDeviceId);
        HostManagerInterface.getInstance().logging(TAG, "value from pref : " + valueFromPref + " value from msg : " + settingValue);
        mThreeGLayout.setChecked(settingValue);
        updatePrefernceForRemoteControlFMG(settingValue);
    }

    /**
     * Builds a dialog with the given title and body whose OK button only dismisses it; a new
     * dialog is made on every call.
     */
    private void showErrorDialog(String title, String body) {
        Log.d(TAG, "showErrorDialog = " + body);
        final CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 1);
        commonDialog.createDialog();
        commonDialog.setTitle(title);
        commonDialog.setMessage(body);

        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        });
    }
    /**
     * Logs the up-button press and finishes the activity only while the fragment is still
     * attached, since getActivity() is null otherwise.
     */
    @Override
    public void closeScreen() {

        SALogUtil.insertSALog("239", 1000L, "Up button");
        if(getActivity()!=null)
        {
            getActivity().finish();
        }

    }
}
