/*
 * Shows the watch's cloud backup and restore screen with three entries: manage cloud storage,
 * backup settings and restore. Each tap reads the current status from HostManagerInterface again
 * and shows a toast instead when an operation in progress conflicts with it. Otherwise
 * checkNetworkStatusBeforeOpeningPage chooses between an error toast, a data-connection dialog, an
 * account sign-in, or processOpeningPage. The chosen page is kept in pageno, so onActivityResult
 * can open it once sign-in returns. onCreate can start the same flow from a launching-intent
 * extra, and onStart disables all three entries unless the device is connected over Bluetooth.
 */
package com.samsung.android.gearoplugin.activity.backuprestore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearoplugin.ConnectionManager;
import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.connection.SAWebViewActivity;
import com.samsung.android.gearoplugin.activity.setting.HMAboutDeviceActivity;
import com.samsung.android.gearoplugin.activity.setting.items.SettingSingleTextItem;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.util.BackupUtils;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;
import com.samsung.android.hostmanager.utils.SamsungAccountUtils;
import com.samsung.android.uhm.framework.ui.base.ActionBarHelper;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

public class HMBackupRestoreCloudFragment extends BaseFragment implements View.OnClickListener, ActionBarHelper.ActionBarListener  {

    private static String TAG = HMBackupRestoreCloudFragment.class.getSimpleName();
    /**
     * Request code for the account sign-in started on Samsung devices. onActivityResult matches on
     * it to tell this result apart from the web-view sign-in result.
     */
    private static final int REQUEST_CODE_SA_SIGNIN = 1999;
    /**
     * Equals the value of Activity.RESULT_OK (-1), so a successful sign-in is compared against
     * this constant.
     */
    private static final int RESULT_OK_SA_SIGNIN = -1;
    private SettingSingleTextItem mCloudStorage;
    private SettingSingleTextItem mBackupSettings;
    private SettingSingleTextItem mRestorePage;
    private String mExtra = null;
    private HostManagerInterface mHostManagerInterface;
    private Context mContext;
    private DataConnectionDialog mDataConnectionDialog = null;
    private String mConnBTAddrss;
    /**
     * Page codes passed to checkNetworkStatusBeforeOpeningPage and processOpeningPage. 1 opens
     * HMManageCloudStorageActivity, 2 opens HMBackupCloudActivity and 3 opens
     * HMRestoreCloudActivity.
     */
    private int MCS = 1;
    private int BACKUP = 2;
    private int RESTORE = 3;
    /**
     * The last page requested. It is set before any sign-in starts, so onActivityResult can open
     * it afterwards.
     */
    int pageno;
    private boolean isJapanModel = false;
    private boolean isUSModel = false;
    /**
     * Stays -1 until getCurrentBNRStatus is read. It is refreshed in onStart and again on every
     * tap.
     */
    private int currrentStatus = -1;

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
        // The items are looked up through the activity's view hierarchy, so onCreateView must
        // already have inflated the layout.
        mContext = getActivity();
        mHostManagerInterface = HostManagerInterface.getInstance();
        if (mHostManagerInterface != null) {
            currrentStatus = mHostManagerInterface.getCurrentBNRStatus();
        }
        BackupUtils.initializeResourceIDs();
        mConnBTAddrss = HostManagerUtils.getCurrentDeviceID(mContext);
        mCloudStorage = (SettingSingleTextItem) getActivity().findViewById(R.id.cloud_storage_gear);
        mBackupSettings = (SettingSingleTextItem) getActivity().findViewById(R.id.backup_settings);
        mRestorePage = (SettingSingleTextItem) getActivity().findViewById(R.id.restore_page);
        Log.d(TAG, "onStart currrentStatus ; " + currrentStatus);
        mCloudStorage.setBackgroundWithRoundedCorner(3);
        mBackupSettings.setBackgroundWithRoundedCorner(1);
        mRestorePage.setBackgroundWithRoundedCorner(2);
        mCloudStorage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the tap event before any status check, so it is recorded even when the tap
                // is refused.
                SALogUtil.insertSALog("711", 7012L,"Manage cloud storage" );
                if (mHostManagerInterface != null) {
                    // Read again on each tap so that an operation started or finished after
                    // onStart is seen.
                    currrentStatus = mHostManagerInterface.getCurrentBNRStatus();
                }
                // Any restore state blocks this entry, including the GM and CDR restore starts.
                // For example, a status of BNR_RESTORE_PAUSE shows the "restoring" toast and opens
                // nothing.
                if (currrentStatus == GlobalConst.BNR_RESTORE_START || currrentStatus == GlobalConst.BNR_RESTORE_PAUSE
                        || currrentStatus == GlobalConst.BNR_RESTORE_CANCEL || currrentStatus == GlobalConst.BNR_RESTORE_RESUME
                        || currrentStatus == GlobalConst.BNR_RESTORE_CANCEL_DURING_PAUSE
                        || currrentStatus == GlobalConst.BNR_GM_RESTORE_START
                        || currrentStatus == GlobalConst.BNR_CDR_RESTORE_START) {
                    String msg = getResources().getString(R.string.setting_restoring);
                    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                } else {
                    // Checked only after the restore states, so a backup-related status shows the
                    // "backing up" toast instead.
                    if (currrentStatus == GlobalConst.BNR_BACKUP_START || currrentStatus == GlobalConst.BNR_BACKUP_PAUSE
                            || currrentStatus == GlobalConst.BNR_BACKUP_CANCEL || currrentStatus == GlobalConst.BNR_BACKUP_RESUME
                            || currrentStatus == GlobalConst.BNR_BACKUP_CANCEL_DUIRING_PAUSE) {
                        String msg = getResources().getString(R.string.backing_up);
                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                    } else {
                        checkNetworkStatusBeforeOpeningPage(MCS);
                    }
                }
            }
        });
        mBackupSettings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SALogUtil.insertSALog("711", 7013L,"Backup Settings" );
                if (mHostManagerInterface != null) {
                    currrentStatus = mHostManagerInterface.getCurrentBNRStatus();
                }
                // Backup settings are blocked only by restore states. An ongoing backup still lets
                // this page open.
                if (currrentStatus == GlobalConst.BNR_RESTORE_START || currrentStatus == GlobalConst.BNR_RESTORE_PAUSE
                        || currrentStatus == GlobalConst.BNR_RESTORE_CANCEL || currrentStatus == GlobalConst.BNR_RESTORE_RESUME
                        || currrentStatus == GlobalConst.BNR_RESTORE_CANCEL_DURING_PAUSE
                        || currrentStatus == GlobalConst.BNR_GM_RESTORE_START
                        || currrentStatus == GlobalConst.BNR_CDR_RESTORE_START) {
                    String msg = getResources().getString(R.string.cant_backup_watch_while_restoring);
                    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                } else {
                    checkNetworkStatusBeforeOpeningPage(BACKUP);
                }
            }
        });
        mRestorePage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SALogUtil.insertSALog("711", 7014L,"Restore" );
                if (mHostManagerInterface != null) {
                    currrentStatus = mHostManagerInterface.getCurrentBNRStatus();
                }
                // Restore is blocked only by backup states. This mirrors the check on the backup
                // entry.
                if (currrentStatus == GlobalConst.BNR_BACKUP_START || currrentStatus == GlobalConst.BNR_BACKUP_PAUSE
                        || currrentStatus == GlobalConst.BNR_BACKUP_CANCEL || currrentStatus == GlobalConst.BNR_BACKUP_RESUME
                        || currrentStatus == GlobalConst.BNR_BACKUP_CANCEL_DUIRING_PAUSE) {
                    String msg = getResources().getString(R.string.cant_restore_watch_while_backing_up);
                    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                } else {
                    checkNetworkStatusBeforeOpeningPage(RESTORE);
                }
            }
        });
        // The listeners are attached first, but all three entries are disabled when there is no
        // device ID or the link is not Bluetooth. A disabled item then receives no taps.
        if (mConnBTAddrss == null || mConnBTAddrss.isEmpty() || !isBTConnected(mConnBTAddrss)) {
            mCloudStorage.setEnabled(false);
            mBackupSettings.setEnabled(false);
            mRestorePage.setEnabled(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        Activity activity = getActivity();
        // mContext must be set before initSubHeaders, which reads resources through it.
        mContext = activity;
        View v = inflater.inflate(R.layout.hostmanager_backup_restore_fragment, container, false);
        // The model flags must be computed before initInfoText, which picks the description text
        // from them.
        isJapanModel = HostManagerUtils.isJapanModel(getActivity());
        isUSModel = HostManagerUtils.isUSModel(getActivity());
        activity.setTitle(R.string.setting_backup_restore2);
        initSubHeaders(v);
        initInfoText(v);
        return v;
    }

    private void initInfoText(View v) {
        TextView dataView = (TextView) v.findViewById(R.id.BackupRestoreDescription);
        // A Japan model takes precedence over a US model. For any other model, the description
        // from the layout is left unchanged.
        if (isJapanModel) {
            Log.d(TAG, "initInfoText() japan model");
            dataView.setText(getResources().getText(R.string.cloud_you_can_backup_following_watch_data_jp));
        } else if (isUSModel) {
            Log.d(TAG, "initInfoText() US model");
            dataView.setText(getResources().getText(R.string.cloud_you_can_backup_following_watch_data_us));
        }
        TextView infoView = (TextView) v.findViewById(R.id.BackupRestoreRestoreData_appDataAndSettings);
        // Each info line is prefixed with "- " so the entries read as a bulleted list.
        infoView.setText("- " + getResources().getText(R.string.info_app_data_and_settings_for_preloaded_apps));
        TextView infoView1 = (TextView) v.findViewById(R.id.BackupRestoreRestoreData_listOfAllApps);
        infoView1.setText("- " + getResources().getText(R.string.info_list_apps_downloaded_and_installed));
        TextView infoView2 = (TextView) v.findViewById(R.id.BackupRestoreRestoreData_watchfaceSettings);
        infoView2.setText("- " + getResources().getText(R.string.info_watch_face_settings_current_watch_face_current_order));
        TextView infoView3 = (TextView) v.findViewById(R.id.BackupRestoreDescription_appAndWidgetSettings);
        infoView3.setText("- " + getResources().getText(R.string.info_app_and_widget_settings));
        TextView infoView4 = (TextView) v.findViewById(R.id.BackupRestoreDescription_SystemSettings);
        infoView4.setText("- " + getResources().getText(R.string.info_system_settings_display_input_sound_vibration_settings));
    }

    private void initSubHeaders(View parent) {
        View backupRestoreHeader = parent.findViewById(R.id.backupRestoreHeader);
        TextView deviceHeaderTextView
                = (TextView) backupRestoreHeader.findViewById(R.id.subHeaderText);

        CharSequence tvText
                = mContext.getResources().getText(R.string.setting_backup_restore2);
        deviceHeaderTextView.setText(tvText);

        // Screen readers hear the header title followed by the header TTS suffix, separated by a
        // comma.
        CharSequence contentDescription = tvText + ", " + mContext.getResources().getText(
                R.string.text_header_tts);
        backupRestoreHeader.setContentDescription(contentDescription);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView");

    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG, "onDetach");

    }

    @Override
    protected void customizeActionBar() {
        super.customizeActionBar();

        // Registers this fragment as the action bar listener, so its getExtra, setExtra and
        // closeScreen overrides become reachable from the helper.
        if (mActionBarHelper != null) {
            mActionBarHelper.setActionBarTitle(R.string.setting_backup_restore2);
            mActionBarHelper.setActionBarListener(this);
        }
    }

    @Override
    protected void setTalkbackToActionBarBtn(String talkback) {
        // Only the first child of the action bar button container gets the talkback description.
        // With an empty container nothing is set.
        LinearLayout view = this.mActionBarHelper.getActionBarButtonContainer();
        if(view != null){
            Button b = (Button)view.getChildAt(0);
            Log.d(TAG, "Setting next focus down ID");
            if (b != null) {
                b.setContentDescription(talkback);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mConnBTAddrss = HostManagerUtils.getCurrentDeviceID(mContext);

        Intent activityIntent = getActivity().getIntent();
        // A null savedInstanceState limits the deep link to the first creation. Recreating the
        // fragment, for example on rotation, does not start the flow again.
        if (activityIntent != null && savedInstanceState == null) {
            Bundle extras = activityIntent.getExtras();
            Log.d(TAG, "onCreate activityIntent.hasExtra(Constant.BACKUP_RESTORE_PAGE_THROUGH_NOTIFICATION_EXTRA) " + activityIntent.hasExtra("isBackupOrRestore"));
            if (activityIntent.hasExtra("isBackupOrRestore")) {
                String isBackupOrRestore = extras.getString("isBackupOrRestore");
                Log.d(TAG, "isBackupOrRestore :::::  "+ isBackupOrRestore);
                // Only "backup" or "restore", in any letter case, start the flow. Any other value
                // is logged and ignored.
                if (isBackupOrRestore.equalsIgnoreCase("backup")) {
                    checkNetworkStatusBeforeOpeningPage(BACKUP);
                } else if (isBackupOrRestore.equalsIgnoreCase("restore")) {
                    checkNetworkStatusBeforeOpeningPage(RESTORE);
                }
            }
        }
    }


    private boolean isBTConnected(String mBTAddress) {
        // Returns true only when ConnectionManager reports a connection and this device's
        // connection type is CONNECT_TYPE_BT. For example, a connected non-Bluetooth link gives
        // false.
        int connectType = HostManagerUtils.getConnectedType(mBTAddress);
        boolean isconnect = ConnectionManager.getInstance().getConnectionStatus();
        return (isconnect == true) && (connectType == GlobalConst.CONNECT_TYPE_BT);
    }

    /**
     * Empty on purpose: each item has its own anonymous listener, so this interface callback has
     * no work to do.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public String getExtra() {
        return mExtra;
    }

    @Override
    public void setExtra(String data) {
        mExtra = data;
    }

    @Override
    public void closeScreen() {
        Log.d(TAG, "closeScreen");
        // When the screen was opened from the info tab, the About device screen is opened before
        // this activity finishes.
        if (HostManagerUtils.isOpenedFromInfoTab(getActivity())) {
            Navigator.startSecondLvlFragment(mContext, HMAboutDeviceActivity.class);
        }
        getActivity().finish();
    }

    private void checkNetworkStatusBeforeOpeningPage(final int page) {
        // Stored first so that every later branch, including a sign-in result, knows which page to
        // open.
        pageno = page;
        boolean canDisplayBNRActivity = DataConnectionDialog.canDisplayBNRActivity(mContext);
        boolean needToDisplayDataDialog = DataConnectionDialog.needToDisplayDataConnectionDialog(mContext);

        // When neither flag allows going on, only the no-Wi-Fi toast is shown and nothing opens.
        if (!canDisplayBNRActivity && !needToDisplayDataDialog) {
            Toast.makeText(getActivity(), mContext.getResources().getString(R.string.cloud_nowifi_error_restore), Toast.LENGTH_LONG).show();
        } else if (HostManagerUtils.isSamsungDevice()
                && !HostManagerUtils.isSignedIn(mContext)) {
            // On a Samsung device that is not signed in, sign-in is started. The page opens from
            // onActivityResult on success.
            SALoginProcess();
        } else if (!HostManagerUtils.isSamsungDevice()) {
            boolean isValid = false;
            // Non-Samsung devices keep their token and server URL in the "scs_pref_HM" preferences
            // for the connected device ID.
            String accessTokenHM = HostManagerInterface.getInstance().getPreferenceWithFilename(mConnBTAddrss, "scs_pref_HM", "access_token");
            String api_server_url = HostManagerInterface.getInstance().getPreferenceWithFilename(mConnBTAddrss, "scs_pref_HM", "api_server_url");
            Log.d(TAG, "getAuthParamsFromSharedPreferencesNonSamsung::has access_token = "+(accessTokenHM != null && !accessTokenHM.isEmpty())+" api_server_url : "+api_server_url);
            try {
                // A failed validation call is caught and leaves isValid false, so it is treated
                // the same as an invalid token.
                isValid = SamsungAccountUtils.getUserIdAndTokenValidation(HostManagerApplication.getAppContext(), accessTokenHM,  api_server_url,SARequestAppInfo.SERVICE_ID.HM);
                Log.d(TAG, "getAuthParamsFromSharedPreferencesNonSamsung::isValid = "+isValid+" api_server_url : "+api_server_url);
            } catch(Exception e) {
                e.printStackTrace();
            }
            // Sign-in or the dialog is needed only when the token is null, or empty and not
            // validated. For example, a non-empty token skips to opening the page whatever isValid
            // is. An empty token with isValid false needs sign-in.
            if (accessTokenHM == null || (accessTokenHM.isEmpty() && !isValid)) {
                // With neither Wi-Fi nor mobile data, the user is offered the data dialog before
                // sign-in. Both of its buttons rerun this whole check.
                if (!HostManagerUtils.isWiFiConnected(mContext) && !HostManagerUtils.isMobileConnected(mContext)) {
                    Log.d(TAG, "No Internet connection. Show the data connection dialog");
                    mDataConnectionDialog = new DataConnectionDialog(mContext);
                    mDataConnectionDialog.setOnRetryClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            checkNetworkStatusBeforeOpeningPage(page);
                        }
                    });
                    mDataConnectionDialog.setOnOkClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            checkNetworkStatusBeforeOpeningPage(page);
                        }
                    });
                    mDataConnectionDialog.showDataConnectionDialog();
                } else {
                    Log.d(TAG, "Start non samsung login");
                    SALoginProcess();
                }
            } else {
                Log.d(TAG, "Start non samsung B&R");

                // From here on, the flow matches the Samsung branch below: open directly, or show
                // the dialog first.
                if (canDisplayBNRActivity) {
                    processOpeningPage(page);
                } else if (needToDisplayDataDialog) {
                    mDataConnectionDialog = new DataConnectionDialog(mContext);
                    mDataConnectionDialog.setOnRetryClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkNetworkStatusBeforeOpeningPage(page);
                        }
                    });

                    mDataConnectionDialog.setOnOkClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Here OK opens the page directly, while Retry runs the network and
                            // account checks again.
                            processOpeningPage(page);
                        }
                    });

                    mDataConnectionDialog.showDataConnectionDialog();
                }
            }
        } else {
            Log.d(TAG, "Start samsung B&R");

            // Reached on a Samsung device that is signed in. canDisplayBNRActivity opens the page
            // at once.
            if (canDisplayBNRActivity) {
                processOpeningPage(page);
            } else if (needToDisplayDataDialog) {
                // Each dialog shown replaces the previous mDataConnectionDialog reference.
                mDataConnectionDialog = new DataConnectionDialog(mContext);
                mDataConnectionDialog.setOnRetryClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkNetworkStatusBeforeOpeningPage(page);
                    }
                });

                mDataConnectionDialog.setOnOkClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        processOpeningPage(page);
                    }
                });

                mDataConnectionDialog.showDataConnectionDialog();
            }
        }
    }

    private void processOpeningPage(final int page) {
        // Any page code other than the three constants opens nothing.
        if (page == MCS) {
            Navigator.startSecondLvlFragment(mContext, HMManageCloudStorageActivity.class);
        } else if (page == BACKUP) {
            Navigator.startSecondLvlFragment(mContext, HMBackupCloudActivity.class);
        } else if (page == RESTORE) {
            Navigator.startSecondLvlFragment(mContext, HMRestoreCloudActivity.class);
        }
    }

    private void SALoginProcess() {
        Log.d(TAG, "SALoginProcess()");
        // Samsung devices first try the popup account intent. If starting it throws, the full
        // account intent is launched with the same request code.
        if (HostManagerUtils.isSamsungDevice()) {
            try {
                startActivityForResult(HostManagerUtils.getSamsungAccountIntentPopupInterface(), REQUEST_CODE_SA_SIGNIN);
            } catch (Exception e) {
                startActivityForResult(HostManagerUtils.getSamsungAccountIntent(), REQUEST_CODE_SA_SIGNIN);
            }
        } else {
            // Non-Samsung devices sign in through SAWebViewActivity and ask for all tokens. They
            // use a separate request code that onActivityResult handles on its own.
            Intent intent = new Intent(getActivity(), SAWebViewActivity.class);
            intent.putExtra("requestMode", SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL);
            // Non-Samsung sign-in through the web view
            startActivityForResult(intent, GlobalConst.SCS_REQUEST_CODE_SA_SIGNIN_WEBVIEW);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "SCS::UI::REQUEST_CODE_SA_SIGNIN::onActivityResult");
        // Reached from the Samsung account sign-in started in SALoginProcess.
        if (requestCode == REQUEST_CODE_SA_SIGNIN) {
            if (mHostManagerInterface == null) {
                // Fetched again when null, because requestToken is called on it below.
                mHostManagerInterface = HostManagerInterface.getInstance();
            }

            if (resultCode == RESULT_OK_SA_SIGNIN) {
                Log.d(TAG, "SCS::UI::REQUEST_CODE_SA_SIGNIN::onActivityResult() RESULT_OK");
                int code = SARequestAppInfo.requestModeToCode(SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL);
                // After a successful sign-in, tokens are requested for the connected device and
                // the page saved in pageno is opened. Any other result is only logged.
                mHostManagerInterface.requestToken(code, mConnBTAddrss);
                processOpeningPage(pageno);
            } else {
                Log.v(TAG, "SCS::UI::REQUEST_CODE_SA_SIGNIN::onActivityResult() RESULT_FAIL");
            }
        } else if(requestCode == GlobalConst.SCS_REQUEST_CODE_SA_SIGNIN_WEBVIEW){
            // The web-view sign-in opens the saved page on Activity.RESULT_OK. A network error
            // shows an error dialog, and any other result does nothing.
            if (resultCode == Activity.RESULT_OK) {
                processOpeningPage(pageno);
            } else if (resultCode == GlobalConst.SCS_WEBVIEW_NETWORK_ERROR) {
                // Network error reported by the web sign-in
                CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 1);
                // The dialog is created before its title, message and OK listener are set. Its OK
                // button only dismisses it.
                commonDialog.createDialog();
                commonDialog.setTitle(getString(R.string.title_dialog_pm_error));
                commonDialog.setMessage(getString(R.string.sa_network_error_text));
                commonDialog.setOkBtnListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commonDialog.dismiss();
                    }
                });
            }
        }
    }
}
