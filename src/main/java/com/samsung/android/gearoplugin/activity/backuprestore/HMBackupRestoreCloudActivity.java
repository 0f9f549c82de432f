/*
 * Shows a screen for backing up the connected watch's settings to the cloud and restoring them,
 * and drives both operations through HostManagerInterface. onStart loads stored backup info or,
 * when a network is up, requests it from the cloud. The cloud reply, restore progress and restore
 * completion arrive as Messages on UIHandler, while backup completion and restore failure arrive
 * as broadcasts to mReceiver. The shared fields mStatus, mCloudBackupInfo, isRestoring,
 * isBackingup and mBackupProgress record where each operation stands, and setupCloudBackupLayout
 * turns them into enabled or dimmed rows. Every ongoing notification uses id 9110, so each update
 * replaces the previous one and each finish cancels it.
 */
package com.samsung.android.gearoplugin.activity.backuprestore;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearoplugin.ConnectionManager;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.setting.HMAboutDeviceActivity;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextWithSwitchItem;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.hostmanager.aidl.CloudBackupInfo;
import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.uhm.framework.ui.base.ActionBarHelper;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Fragment that is also the action bar listener; closeScreen is its callback. Views are looked up
 * through the host activity in onStart, so the layout inflated in onCreateView must be attached
 * before any view field is used.
 */
public class HMBackupRestoreCloudActivity extends BaseFragment implements ActionBarHelper.ActionBarListener {
    public static final String TAG = HMBackupRestoreCloudActivity.class.getSimpleName();
    private CommonDialog bakupNowCommonDialog;
    /**
     * Restore progress dialog, created by prepareRestoreProgressDialog and fed by
     * onProgressUpdate; it stays null until the first restore starts.
     */
    private RestoreCommonDialog mRestoreCommonDialog;
    private TextView backupTimeTV;
    private TextView restoreTimeTV;
    private RelativeLayout mBackupRestoreBackupNow;
    private RelativeLayout mBackupRestoreRestoreNow;
    private SettingDoubleTextWithSwitchItem mAutoBackupSetting;
    private Context mContext;
    /**
     * Absolute paths of every regular file under the last backup location, refilled by
     * readFilesList on each MSG_BACKUP_INTENT_RECEIVED message.
     */
    private final ArrayList<String> mFilesList = new ArrayList();
    /**
     * Built with this fragment, so its weak reference points back to this same instance; it is
     * handed to HostManagerInterface as the restore listener whenever a request is made.
     */
    private final UIHandler mUIHandler = new UIHandler(this);
    /**
     * Codes 10 to 14 are local dialog ids for alertDialogForConfirmation and do not overlap the
     * other values it accepts, which are -1, 3, 203, 301, 302, 401 and 402.
     */
    private static final int NETWORK_BACKUP_ERROR = 10;
    private static final int NETWORK_RESTORE_ERROR = 11;
    private static final int GEAR_RESTORE_DISCONNECTED_ERROR = 12;
    private static final int GEAR_BACKUP_DISCONNECTED_ERROR = 13;
    private static final int GEAR_RESTORE_UNKNOWN_ERROR = 14;
    /**
     * Volatile because the threads started by launchProgressDialog and
     * launchProgressCloudDataUpdate read it in a loop while the main thread clears it; each thread
     * does its cleanup only after it turns false.
     */
    private volatile boolean mBackupProgress = false;
    private ProgressBar backupPB;
    private ProgressBar restorePB;
    private TextView backupText;
    private TextView restoreText;
    /**
     * Region flags read once in onStart; they select the region variant of the description text
     * and of the dormant-mode toast.
     */
    private boolean isJapanModel = false;
    private boolean isUSModel = false;
    /**
     * Set when a restore or backup starts and cleared when it ends or fails. UIHandler uses them
     * to decide which error dialog an SCLOUD_DATA_RECEIVED reply belongs to, and it ignores
     * progress reports while isRestoring is false.
     */
    private boolean isRestoring = false;
    private boolean isBackingup = false;
    /**
     * Latest known cloud backup. Null means no backup is known, which keeps the restore row
     * disabled and shows the no-information texts.
     */
    private CloudBackupInfo mCloudBackupInfo = null;
    private static final String BACKUP_SCLOUD_SETTINGS = "backupSCloudSettings";
    /**
     * Outcome of the backup-info request. It is SUCCESS when info was read from preferences or
     * arrived without an error code, PROGRESS while the request from onStart is pending, and
     * FAILURE when the reply carried an error.
     */
    private int mStatus = RequestStatus.NONE;
    /**
     * Highest restore stage shown so far. Together with mAppCnt, mAppNum and mDesc, it lets
     * onProgressUpdate keep the reinstall text when a later report names an earlier stage.
     */
    private int mCurrentRestoreStage = STATE.IDLE;
    private CommonDialog restoreNowCommonDialog;
    private int mAppCnt = 0;
    private int mAppNum = 0;
    private String mDesc = "";
    /**
     * Account error codes; alertDialogForConfirmation matches the same values as the literals 301,
     * 302, 401, 402 and 203.
     */
    private static final int SA_NO_NETWORK = 301;
    private static final int SA_SSL_ERROR = 302;
    private static final int SA_INTERNAL_ERROR = 401;
    private static final int SA_AUTH_TOKEN_EXPIRED = 402;
    private static final int SA_UPGRADE_PROCESS = 203;
    /**
     * Id of the current device, read once in onCreateView. It keys the auto-backup preference and
     * the stored backup info, and a null or empty value disables both rows.
     */
    private String mConnBTAddrss;
    /**
     * Message what for UIHandler that carries a backup location to scan.
     */
    public static final int MSG_BACKUP_INTENT_RECEIVED = 1;

    /**
     * Only one data-connection dialog is tracked. Each new tap replaces the reference, and
     * onDestroy dismisses the last one.
     */
    private DataConnectionDialog mDataConnectionDialog = null;

    /**
     * Values for mStatus.
     */
    private static class RequestStatus {
        public static final int NONE = 0;
        public static final int SUCCESS = 1;
        public static final int FAILURE = -1;
        public static final int PROGRESS = 2;
    }

    /**
     * Values for mCurrentRestoreStage. IDLE is the starting value, so the first report with any
     * positive stage is accepted by onProgressUpdate.
     */
    private static class STATE {
        public static final int IDLE = 0;
        public static final int BACKUP = 2;
        public static final int GET_DATA = 4;
        public static final int RESTORE = 3;
    }

    /**
     * Recolours a drawable to one flat colour while keeping its alpha. The matrix zeroes the
     * source RGB, puts each channel of iColor in the offset column and copies alpha unchanged. The
     * channels are taken by masking and dividing: for 0x336699, red is 0x330000 / 0xFFFF = 51,
     * green is 0x6600 / 255 = 102 and blue is 0x99 = 153. A null drawable is ignored.
     */
    private static void setColorFilter(int iColor, Drawable drawable) {
        if (drawable != null) {
            int redColor = (iColor & 0xFF0000) / 0xFFFF;
            int greenColor = (iColor & 0xFF00) / 255;
            int blueColor = iColor & 0xFF;

            float[] array = {
                0, 0, 0, 0, (float) redColor,
                0, 0, 0, 0, (float) greenColor,
                0, 0, 0, 0, (float) blueColor,
                0, 0, 0, 1, 0
            };
            ColorFilter cf = new ColorMatrixColorFilter(array);
            drawable.setColorFilter(cf);
        }
    }

    @Override
    protected void customizeActionBar() {
        // Clears buttons left by the previous screen before setting the title, and registers this
        // fragment so the helper calls closeScreen.
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.setting_backup_restore2);
        mActionBarHelper.setActionBarListener(this);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        // The device id and the notification service are taken here, so anything that posts
        // notifications needs onCreateView to have run first.
        mContext = getActivity();
        mConnBTAddrss = HostManagerUtils.getCurrentDeviceID(mContext);
        View v = inflater.inflate(R.layout.activity_hostmanager_backup_restore_cloud_activity, container, false);
        notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(getActivity());
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.android.hostmanager.SYSTEM_BACKUP_COMPLETE");
        filter.addAction("com.samsung.android.hostmanager.SYSTEM_SCLOUD_GM_BACKUP_COMPLETE");
        filter.addAction("com.samsung.android.app.watchmanager_BACKUP_COMPLETE");
        filter.addAction("com.samsung.android.hostmanager.SYSTEM_RESTORE_FAILED");
        filter.addAction("JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW_FROM_WEARABLE");
        // Only senders holding the host manager permission can deliver these actions. The receiver
        // lives from onCreate until onDestroy unregisters it.
        getActivity().registerReceiver(mReceiver, filter, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER", null);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        mContext = getActivity();
        // Views are found through the activity rather than through the inflated view, so this
        // relies on the fragment layout being attached by onStart.
        backupTimeTV = (TextView) getActivity().findViewById(R.id.tv_backup_time);
        restoreTimeTV = (TextView) getActivity().findViewById(R.id.tv_restore_time);
        backupText = (TextView) getActivity().findViewById(R.id.tv_backup);
        restoreText = (TextView) getActivity().findViewById(R.id.tv_restore);
        restorePB = (ProgressBar) getActivity().findViewById(R.id.progressbar_restore);
        backupPB = (ProgressBar) getActivity().findViewById(R.id.progressbar_backup);
        // The spinners are tinted only on Lollipop and later; older versions keep the default
        // drawable.
        if (restorePB != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            HMBackupRestoreCloudActivity.setColorFilter(mContext.getResources().getColor(R.color.progressbar_color), restorePB.getIndeterminateDrawable());
        }
        if (backupPB != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            HMBackupRestoreCloudActivity.setColorFilter(mContext.getResources().getColor(R.color.progressbar_color), backupPB.getIndeterminateDrawable());
        }

        mBackupRestoreBackupNow = (RelativeLayout)
                getActivity().findViewById(R.id.BackupRestoreBackupNowLayout);
        // A tap first cancels any backup dialog still on screen. It starts a backup only while the
        // watch is connected over Bluetooth, and otherwise shows the disconnected backup error.
        mBackupRestoreBackupNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (bakupNowCommonDialog != null && bakupNowCommonDialog.isShowing()) {
                    Log.d(TAG, "bakupNowCommonDialog is showing so cancel the old dialog");
                    bakupNowCommonDialog.cancel();
                }
                if (isBTConnected(mConnBTAddrss)) {
                    onClickBackupResoreBackupNow(null);
                } else {
                    alertDialogForConfirmation(GEAR_BACKUP_DISCONNECTED_ERROR);
                }
            }
        });
        mBackupRestoreRestoreNow = (RelativeLayout)
                getActivity().findViewById(R.id.BackupRestoreRestoreNowLayout);
        // Same pattern as the backup row: cancel any old dialog, then either start a restore or
        // show the disconnected restore error.
        mBackupRestoreRestoreNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (restoreNowCommonDialog != null && restoreNowCommonDialog.isShowing()) {
                    Log.d(TAG, "restoreNowCommonDialog is showing so cancel the old dialog");
                    restoreNowCommonDialog.cancel();
                }
                if (isBTConnected(mConnBTAddrss)) {
                    onClickBackupResoreRestoreNow(null);
                } else {
                    alertDialogForConfirmation(GEAR_RESTORE_DISCONNECTED_ERROR);
                }
            }
        });
        mAutoBackupSetting = (SettingDoubleTextWithSwitchItem) getActivity().findViewById(R.id.auto_cloud_backup);
        // The stored value is a string. Boolean.parseBoolean turns a missing or unrecognised value
        // into false, so the switch then starts off.
        String autoCloudBackupVal = HostManagerInterface.getInstance().getPreference(mConnBTAddrss, "auto_cloud_backup");
        boolean autoCloudBackup = Boolean.parseBoolean(autoCloudBackupVal);
        mAutoBackupSetting.setChecked(autoCloudBackup);
        mAutoBackupSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the inverse of the current one. It is stored as the string true
                // or false and also pushed to the host, so the automatic backup setting follows
                // the switch.
                boolean value = !mAutoBackupSetting.isChecked();

                mAutoBackupSetting.setChecked(value);

                HostManagerInterface.getInstance().updatePreference(mConnBTAddrss, "auto_cloud_backup", String.valueOf(value));
                HostManagerInterface.getInstance().setCloudBNRAutobackup(value);
            }
        });

        isJapanModel = HostManagerUtils.isJapanModel(mContext);
        isUSModel = HostManagerUtils.isUSModel(mContext);

        // Stored info is used before any network request. With none stored and neither Wi-Fi nor
        // mobile data, mStatus keeps its previous value (NONE on a first start), so
        // setupCloudBackupLayout disables both rows.
        CloudBackupInfo info = getCloudBackupInfoFromSharedPreferences();
        if (info != null) {
            mCloudBackupInfo = info;
            mStatus = RequestStatus.SUCCESS;
        } else {
            if (HostManagerUtils.isWiFiConnected(mContext) || HostManagerUtils.isMobileConnected(mContext)) {
                // No stored backup info, so request it from the cloud
                mCloudBackupInfo = null;
                mStatus = RequestStatus.PROGRESS;
                // Shows spinners in place of the time labels until SCLOUD_DATA_RECEIVED clears
                // mBackupProgress. The listener must be registered for that reply to reach
                // UIHandler.
                launchProgressCloudDataUpdate();
                HostManagerInterface.getInstance().getCloudBNRInfo();
                HostManagerInterface.getInstance().setRestoreListener(mUIHandler);
            }
        }
    }

    /**
     * Enables or dims the backup row; the dimmed look sets both of its text views to 37 percent
     * opacity.
     */
    private void changeBackupLayout(boolean enable) {
        Log.d(TAG, " changeBackupLayout enable:: " + enable);
        if (enable) {
            mBackupRestoreBackupNow.setEnabled(true);
            backupTimeTV.setAlpha(1.0f);
            backupText.setAlpha(1.0f);
        } else {
            mBackupRestoreBackupNow.setEnabled(false);
            backupTimeTV.setAlpha(0.37f);
            backupText.setAlpha(0.37f);
        }
    }

    /**
     * Restore-row counterpart of changeBackupLayout, with the same 37 percent dimming.
     */
    private void changeRestoreLayout(boolean enable) {
        Log.d(TAG, " changeRestoreLayout enable:: " + enable);
        if (enable) {
            mBackupRestoreRestoreNow.setEnabled(true);
            restoreTimeTV.setAlpha(1.0f);
            restoreText.setAlpha(1.0f);
        } else {
            mBackupRestoreRestoreNow.setEnabled(false);
            restoreTimeTV.setAlpha(0.37f);
            restoreText.setAlpha(0.37f);
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        // Runs on every resume, so the rows follow connection changes made while the screen was
        // away.
        setupCloudBackupLayout();
        super.onResume();
    }

    /**
     * Chooses row states from three inputs. A missing id or no Bluetooth connection disables both
     * rows but still shows the known times. SUCCESS enables backup, and enables restore only when
     * a backup is known. FAILURE, PROGRESS and NONE disable both rows and show the no-information
     * texts. updateText then refreshes the descriptions.
     */
    private void setupCloudBackupLayout() {
        // Disable or enable Backup now and Restore now layouts
        Log.d(TAG, "setupCloudBackupLayout() " + mStatus + " " + mConnBTAddrss);
        if (mConnBTAddrss == null || mConnBTAddrss.isEmpty() || !isBTConnected(mConnBTAddrss)) {
            changeBackupLayout(false);
            changeRestoreLayout(false);
            updateRestoreAndBackupTime();
        } else if (mStatus == RequestStatus.SUCCESS) {
            changeBackupLayout(true);
            changeRestoreLayout((mCloudBackupInfo == null) ? false : true);
            updateRestoreAndBackupTime();
        } else if (mStatus == RequestStatus.FAILURE) {
            changeBackupLayout(false);
            changeRestoreLayout(false);
            restoreTimeTV.setText(R.string.bnr_restore_no_information);
            backupTimeTV.setText(R.string.bnr_backup_no_information);
        } else {
            changeBackupLayout(false);
            changeRestoreLayout(false);
            restoreTimeTV.setText(R.string.bnr_restore_no_information);
            backupTimeTV.setText(R.string.bnr_backup_no_information);
        }
        updateText();
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // The handler is detached first, so restore callbacks stop reaching a fragment whose views
        // are being released. Clearing mBackupProgress lets both waiting threads finish.
        HostManagerInterface.getInstance().setRestoreListener(null);
        mBackupProgress = false;
        // Unregistering throws IllegalArgumentException when the receiver is not registered; the
        // exception is logged and teardown continues.
        try {
            if (mReceiver != null) {
                Log.d(TAG, "inside onPause() unregister the receiver");
                getActivity().unregisterReceiver(mReceiver);
            }
        } catch (IllegalArgumentException exception) {
            Log.d(TAG, "catching IllegalArgumentException in onDestroy()");
            exception.printStackTrace();
        }
        mContext = null;
        if (mBackupRestoreBackupNow != null) {
            mBackupRestoreBackupNow.setOnClickListener(null);
            mBackupRestoreBackupNow = null;
        }
        if (mBackupRestoreRestoreNow != null) {
            mBackupRestoreRestoreNow.setOnClickListener(null);
            mBackupRestoreRestoreNow = null;
        }
        if (mDataConnectionDialog != null) {
            mDataConnectionDialog.dismiss();
            mDataConnectionDialog = null;
        }
        // A dialog still showing means its operation never reported an end, so its notification is
        // cancelled along with it.
        if (bakupNowCommonDialog != null) {
            Log.d(TAG, "making bakupNowCommonDialog NULL");
            if (bakupNowCommonDialog.isShowing()) {
                cancelBackupNotification();
                bakupNowCommonDialog.cancel();
            }
            bakupNowCommonDialog = null;
        }
        if (mRestoreCommonDialog != null) {
            Log.d(TAG, "making mRestoreCommonDialog NULL");
            if (mRestoreCommonDialog.isShowing()) {
                cancelRestoreNoti();
                mRestoreCommonDialog.cancel();
            }
            mRestoreCommonDialog = null;
        }
        if (restoreNowCommonDialog != null) {
            Log.d(TAG, "making restoreNowCommonDialog NULL");
            if (restoreNowCommonDialog.isShowing()) {
                restoreNowCommonDialog.cancel();
            }
            restoreNowCommonDialog = null;
        }
        if (notificationManager != null) {
            // Removes any progress or result notification still posted under the shared id.
            notificationManager.cancel(9110);
        }
        notificationManager = null;
        notificationBuilder = null;
        super.onDestroy();
    }


    /**
     * Backup time comes only from mCloudBackupInfo, and restore time from the last_restore_time
     * preference. With no backup info, both labels show no information. With info, a null restore
     * time leaves the label untouched and an empty one shows no information.
     */
    private void updateRestoreAndBackupTime() {

        Log.d(TAG, "updateRestoreAndBackupTime ");
        String deviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        String restoreTime = HostManagerInterface.getInstance().getPreference(deviceId, "last_restore_time");
        Log.d(TAG, "updateRestoreAndBackupTime restoreTime : " + restoreTime + " mCloudBackupInfo : " + mCloudBackupInfo);
        if (mCloudBackupInfo == null) {
            backupTimeTV.setText(R.string.bnr_backup_no_information);
            restoreTimeTV.setText(R.string.bnr_restore_no_information);
        } else {
            long cloudBackupTime = mCloudBackupInfo.getTime();
            Log.d(TAG, "updateRestoreAndBackupTime cloudBackupTime : " + cloudBackupTime);
            backupTimeTV.setText(HostManagerUtils.getStringTime(mContext,
                    cloudBackupTime));
            if (restoreTime != null) {
                restoreTimeTV.setText((restoreTime.length() == 0) ? getString(R.string.bnr_restore_no_information)
                        : HostManagerUtils.getStringTime(mContext, Long.valueOf(restoreTime)));
            }
        }
    }

    /**
     * Maps an error or dialog id to a dialog. -1 is the general network error, 10 to 14 are this
     * class's backup and restore errors, 401 and 402 share one account dialog, and 3 is a retry
     * dialog. Any other value shows nothing.
     */
    protected void alertDialogForConfirmation(int dialogId) {
        switch (dialogId) {
            case -1:
                showErrorDialog(getString(R.string.error_occurred), getString(R.string.sa_network_error_text));
                break;
            case NETWORK_BACKUP_ERROR:
                showErrorDialog(getString(R.string.cloud_backup_error), getString(R.string.cloud_backup_error_body));
                break;
            case NETWORK_RESTORE_ERROR:
                showErrorDialog(getString(R.string.cloud_restore_error), getString(R.string.cloud_restore_error_body));
                break;
            case GEAR_RESTORE_DISCONNECTED_ERROR:
                showErrorDialog(getString(R.string.cloud_restore_error),
                        getString(R.string.cloud_bnr_error_gear_disconnected));
                break;
            case GEAR_BACKUP_DISCONNECTED_ERROR:
                showErrorDialog(getString(R.string.cloud_backup_error),
                        getString(R.string.cloud_bnr_error_gear_disconnected));
                break;
            case GEAR_RESTORE_UNKNOWN_ERROR:
                showErrorDialog(getString(R.string.status_coundnt_restore_title),
                        getString(R.string.message_couldnt_restore_data));
                break;
            case 302:
                showErrorDialog(getString(R.string.sa_error_0302_title),
                        getString(R.string.sa_error_0302_desc));
                break;
            case 401:
            case 402:
                showErrorDialog(getString(R.string.sa_error_0401_title),
                        getString(R.string.sa_error_0401_desc));
                break;
            case 301:
                showErrorDialog(getString(R.string.sa_error_0301_title),
                        getString(R.string.sa_error_0301_desc));
                break;
            case 203:
                showErrorDialog(getString(R.string.sa_error_0203_title),
                        getString(R.string.sa_error_0203_desc));
                break;
            // The retry dialog cannot be cancelled. Its button reruns the whole restore entry
            // point, including the state and network checks, and then dismisses the dialog.
            case 3: {
                final CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 1);
                commonDialog.createDialog();
                commonDialog.setCancelable(false);
                commonDialog.setTitle(getString(R.string.error_occurred));
                commonDialog.setMessage(getString(R.string.restore_some_error));
                commonDialog.setTextToOkBtn(getString(R.string.restore_try_again));
                commonDialog.setOkBtnListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onClickBackupResoreRestoreNow(null);
                        commonDialog.dismiss();
                    }
                });
                break;
            }
        }
    }

    /**
     * One-button dialog that only dismisses itself; touches outside it are ignored.
     */
    private void showErrorDialog(String title, String body) {
        Log.d(TAG, "showErrorDialog = " + body);
        final CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 1);
        commonDialog.createDialog();
        commonDialog.setTitle(title);
        commonDialog.setMessage(body);
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setOkBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        });
    }

    /**
     * Rebuilds the description texts on each call, using the wearable and host feature flags and
     * whether a backup is known.
     */
    private void updateText() {
        String deviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        TextView backupDescription = (TextView) getActivity().findViewById(R.id.BackupRestoreDescription);
        TextView dataExceptions = (TextView) getActivity().findViewById(R.id.BackupRestoreDescriptionExceptions);
        TextView restoredata_watchScreens = (TextView) getActivity().findViewById(R.id.BackupRestoreRestoreData_watchscreen);
        TextView restoredata_noti = (TextView) getActivity().findViewById(R.id.BackupRestoreRestoreData_notifications);
        TextView restoredata_downloadedApps = (TextView) getActivity().findViewById(R.id.BackupRestoreRestoreData_downladedapps);
        TextView dataBottom1 = (TextView) getActivity().findViewById(R.id.BackupRestoreDescriptionBottomString1);
        TextView dataBottom2 = (TextView) getActivity().findViewById(R.id.BackupRestoreDescriptionBottomString2);

        boolean supportSCS = Utilities.isSupportFeatureWearable(deviceId, "scs");
        boolean supportAutoLock = Utilities.isSupportFeatureHost("autolock");

        restoredata_watchScreens.setText(" - " + getString(R.string.menu_home_screen));
        restoredata_noti.setText(" - " + getString(R.string.menu_notification));
        restoredata_downloadedApps.setText(" - " + getString(R.string.bnr_restore_data_downloaded_apps));

        String tempString;
        String tempRTL = "";
        // In a right-to-left locale, the line is prefixed with U+202B, the right-to-left embedding
        // mark, so the leading dash is laid out on the correct side.
        int dir = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        if (dir == 1) {
            tempRTL = "\u202B";
        }

        // Collects the excluded items, joined with a comma. With both features supported, the
        // result is the remote-connection text, a comma and the auto-lock text, which the
        // bnr_except format then wraps.
        String strExceptThings = "";
        if (supportSCS) {
            strExceptThings += getString(R.string.bnr_except_remoteconnection);
        }

        if (supportAutoLock) {
            if (!TextUtils.isEmpty(strExceptThings)) {
                strExceptThings += ", ";
            }
            strExceptThings += getString(R.string.bnr_except_autolock);
        }

        if (!TextUtils.isEmpty(strExceptThings)) {
            tempString = tempRTL + " - " + getString(R.string.bnr_except, getString(R.string.gear2_text_import3), strExceptThings);
        } else {
            tempString = tempRTL + " - " + getString(R.string.gear2_text_import3);
        }

        // Other regions keep the description set in the layout.
        if (isJapanModel) {
            backupDescription.setText(R.string.cloud_you_can_backup_following_data_jp);
        } else if (isUSModel) {
            backupDescription.setText(R.string.cloud_you_can_backup_following_data_us);
        }
        dataExceptions.setText(tempString);

        // The second bottom line is made visible only when a backup is known and can be restored.
        if (mCloudBackupInfo != null) {
            // It is possible to restore backup
            dataBottom1.setText(R.string.bnr_select_restore_to_restore_current_backup);
            dataBottom2.setText(R.string.bnr_backing_up_or_restoring_may_take_some_time);
            dataBottom2.setVisibility(View.VISIBLE);
        } else {
            dataBottom1.setText(R.string.bnr_backing_up_data_may_take_some_time);
        }

    }


    NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;

    /**
     * Returns the same drawable for every device; the device id appears only in the log.
     */
    private int getNotificationIcon() {
        Log.v(TAG, "getNotificationIcon starts for device [" + mConnBTAddrss + "]");
        int notificationIcon;
        notificationIcon = R.drawable.quickpanel_ic_gear01;
        Log.v(TAG, "getNotificationIcon ends [" + notificationIcon + "]");
        return notificationIcon;
    }


    /**
     * Entry point for backup. When Utilities.DEBUGGABLE() is true and a label already shows
     * backing up or restoring, it returns early; the label checks sit in try blocks, so a missing
     * view only logs. The host BNR state then decides: 2 and 3 show toasts, and any other value
     * goes to the network check.
     */
    public void onClickBackupResoreBackupNow(View v) {

        try {
            if (backupTimeTV.getText().equals(getString(R.string.backing_up))) {
                if (Utilities.DEBUGGABLE()) {
                    return;
                }
            }
        } catch (Exception ex) {
            Log.v(TAG, ex.toString());
        }
        try {
            if (restoreTimeTV.getText().toString().contains(getString(R.string.setting_restoring))) {
                if (Utilities.DEBUGGABLE()) {
                    return;
                }
            }
        } catch (Exception ex) {
            Log.v(TAG, ex.toString());
        }
        if (HostManagerInterface.getInstance().getCurrentBNRState() == 2) {
            showToast(mContext.getResources().getString(R.string.backing_up));
        } else if (HostManagerInterface.getInstance().getCurrentBNRState() == 3) {
            showToast(mContext.getResources().getString(R.string.cant_backup_while_restoring));
        } else {
            // Three outcomes: with neither flag set, the no-network toast is shown; when the data
            // dialog is needed, the backup waits for its OK button and retry reruns this method;
            // otherwise the backup starts at once.
            boolean canDisplayBNRActivity = DataConnectionDialog.canDisplayBNRActivity(mContext);
            boolean needToDisplayDataDialog = DataConnectionDialog.needToDisplayDataConnectionDialog(mContext);
            if (!canDisplayBNRActivity && !needToDisplayDataDialog) {
                showToast(mContext.getResources().getString(R.string.cloud_nowifi_error_restore));
            } else if (needToDisplayDataDialog) {
                mDataConnectionDialog = new DataConnectionDialog(mContext);
                mDataConnectionDialog.setOnOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doCloudBackup();
                    }
                });
                mDataConnectionDialog.setOnRetryClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickBackupResoreBackupNow(null);
                    }
                });
                mDataConnectionDialog.showDataConnectionDialog();
            } else {
                doCloudBackup();
            }
        }

    }

    /**
     * Same checks as the backup entry point with the toasts swapped. A started restore passes the
     * known backup id, or null when none is known.
     */
    public void onClickBackupResoreRestoreNow(View v) {

        try {
            if (backupTimeTV.getText().equals(getString(R.string.backing_up))) {
                if (Utilities.DEBUGGABLE()) {
                    return;
                }
            }
        } catch (Exception ex) {
            Log.v(TAG, ex.toString());
        }
        try {
            if (restoreTimeTV.getText().toString().contains(getString(R.string.setting_restoring))) {
                if (Utilities.DEBUGGABLE()) {
                    return;
                }
            }
        } catch (Exception ex) {
            Log.v(TAG, ex.toString());
        }

        if (HostManagerInterface.getInstance().getCurrentBNRState() == 2) {
            showToast(mContext.getResources().getString(R.string.cant_restore_while_backing_up));
        } else if (HostManagerInterface.getInstance().getCurrentBNRState() == 3) {
            showToast(mContext.getResources().getString(R.string.setting_restoring));
        } else {
            boolean canDisplayBNRActivity = DataConnectionDialog.canDisplayBNRActivity(mContext);
            boolean needToDisplayDataDialog = DataConnectionDialog.needToDisplayDataConnectionDialog(mContext);
            if (!canDisplayBNRActivity && !needToDisplayDataDialog) {
                showToast(mContext.getResources().getString(R.string.cloud_nowifi_error_restore));
            } else if (needToDisplayDataDialog) {
                mDataConnectionDialog = new DataConnectionDialog(mContext);
                mDataConnectionDialog.setOnOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doCloudRestore((mCloudBackupInfo != null) ? mCloudBackupInfo.getId() : null);
                    }
                });
                mDataConnectionDialog.setOnRetryClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickBackupResoreRestoreNow(null);
                    }
                });
                mDataConnectionDialog.showDataConnectionDialog();
            } else {
                doCloudRestore((mCloudBackupInfo != null) ? mCloudBackupInfo.getId() : null);
            }
        }
    }

    /**
     * Posts an indeterminate ongoing notification and shows a progress dialog that closes when
     * mBackupProgress turns false. It then sets isBackingup, asks the host to back up and
     * registers the handler for the reply.
     */
    private void doCloudBackup() {
        Log.d(TAG, "doCloudBackup");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId("d.BNR_CHANNEL_ID");
        }
        if (notificationBuilder != null) {
            notificationBuilder
                    .setContentTitle(getString(R.string.backing_up))
                    .setContentText("")
                    .setSmallIcon(getNotificationIcon())
                    .setOngoing(true)
                    .setProgress(0, 0, true);
            notificationBuilder.setOnlyAlertOnce(true);
            Notification notification = notificationBuilder.build();
            // The shared id means this replaces any earlier backup or restore notification.
            notificationManager.notify(9110, notification);
        }

        launchProgressDialog(getString(R.string.bnr_bakcup_title), getString(R.string.bnr_backup));

        isBackingup = true;
        HostManagerInterface.getInstance().doCloudBNRBackup();
        HostManagerInterface.getInstance().setRestoreListener(mUIHandler);
    }

    /**
     * Mirrors doCloudBackup for restore. The progress dialog is built before it is shown, and
     * isRestoring must be true before progress messages arrive or UIHandler ignores them. The host
     * is asked to restore with a null id and false.
     */
    private void doCloudRestore(String mDeleteId) {
        Log.d(TAG, "doCloudRestore");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId("d.BNR_CHANNEL_ID");
        }
        if (notificationBuilder != null) {
            notificationBuilder.setContentTitle(getString(R.string.setting_restoring))
                    .setSmallIcon(getNotificationIcon())
                    .setOngoing(true)
                    .setProgress(0, 0, true)
                    .setContentText("");
            notificationBuilder.setOnlyAlertOnce(true);
            Notification notification = notificationBuilder.build();

            notificationManager.notify(9110, notification);
        }
        prepareRestoreProgressDialog();
        isRestoring = true;
        if (mRestoreCommonDialog != null) {
            mRestoreCommonDialog.show();
        }

        HostManagerInterface.getInstance().doCloudBNRRestore(null, false);
        HostManagerInterface.getInstance().setRestoreListener(mUIHandler);
    }

    /**
     * Replaces the ongoing notification with the error text and no progress bar, cancels it at
     * once, and detaches the restore listener so no further progress arrives.
     */
    public void cancelRestoreNotification() {
        Log.d(TAG, "Restore Failed.");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId("d.BNR_CHANNEL_ID");
        }
        notificationBuilder.setContentText(getString(R.string.restore_some_error))
                .setProgress(0, 0, false);
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setSmallIcon(getNotificationIcon());
        notificationManager.notify(9110, notificationBuilder.build());
        notificationManager.cancel(9110);
        HostManagerInterface.getInstance().setRestoreListener(null);
    }

    /**
     * Same notification steps as cancelRestoreNotification, but it keeps the restore listener;
     * onDestroy uses it while the restore dialog is still showing.
     */
    public void cancelRestoreNoti() {

        Log.d(TAG, "Cancel Restore Failed Noti");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId("d.BNR_CHANNEL_ID");
        }
        notificationBuilder.setContentText(getString(R.string.restore_some_error))
                .setProgress(0, 0, false);
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setSmallIcon(getNotificationIcon());
        notificationManager.notify(9110, notificationBuilder.build());
        notificationManager.cancel(9110);

    }

    /**
     * Clears mBackupProgress so the backup dialog's thread dismisses it, then posts and cancels
     * the error notification like the restore variants.
     */
    public void cancelBackupNotification() {
        Log.d(TAG, "Backup Failed.");
        mBackupProgress = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId("d.BNR_CHANNEL_ID");
        }
        notificationBuilder.setContentText(getString(R.string.restore_some_error))
                .setProgress(0, 0, false);
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setSmallIcon(getNotificationIcon());
        notificationManager.notify(9110, notificationBuilder.build());
        notificationManager.cancel(9110);
    }

    /**
     * Depth-first walk that appends the absolute path of each regular file. Directories recurse
     * into their children, a path that is neither a file nor a directory adds nothing, and a null
     * listing is skipped.
     */
    void readFilesList(String sysBackupLocation) {
        File aFile = new File(sysBackupLocation);
        if (aFile.isFile()) {
            Log.d(TAG, "file=" + aFile.getAbsolutePath());
            mFilesList.add(aFile.getAbsolutePath());
        } else if (aFile.isDirectory()) {
            File[] listOfFiles = aFile.listFiles();
            if (listOfFiles != null) {
                for (File nextFile : listOfFiles) {
                    readFilesList(nextFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Handles four broadcast actions; a null action or any other action does nothing.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive:action=" + action);
            if (action != null && action.equals("com.samsung.android.hostmanager.SYSTEM_BACKUP_COMPLETE")) {
                isRestoring = false;

                int backuptype = -1;
                String backuptime = null;
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    backuptype = intent.getIntExtra("BACKUP_LOCAL_OR_CLOUD", -1);
                    backuptime = intent.getStringExtra("LAST_BACKUP_TIME");
                    Log.d(TAG, "Backup Type received as: " + backuptype);
                    Log.d(TAG, "backup time recevied as: " + backuptime);
                }

                // Any type other than 4, including the -1 used when there are no extras, stores
                // the time, refreshes the labels, enables restore and ends the notification on the
                // general channel.
                if (backuptype != 4) {
                    Log.d(TAG, "SYSTEM_BACKUP_LOCAL");
                    HostManagerInterface.getInstance().updatePreference(HostManagerUtils.getCurrentDeviceID(mContext), "last_backup_time", backuptime);
                    updateRestoreAndBackupTime();
                    updateText();
                    changeRestoreLayout(true);
                    notificationBuilder.setContentText(getString(R.string.backup_complete))
                            .setProgress(0, 0, false);
                    notificationBuilder.setSmallIcon(getNotificationIcon());
                    notificationBuilder.setOnlyAlertOnce(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationBuilder.setChannelId("a.GENERAL_NOTIFICATION_CHANNEL_ID");
                    }
                    notificationManager.notify(9110, notificationBuilder.build());
                    notificationManager.cancel(9110);
                    mBackupProgress = false;
                }
            } else if (action != null && action.equals("com.samsung.android.hostmanager.SYSTEM_SCLOUD_GM_BACKUP_COMPLETE")) {
                // The app count defaults to 0 when absent. After a successful backup, that gives
                // the restore dialog two stages instead of three.
                boolean restoreSuccess = intent.getBooleanExtra("isSuccess", false);
                String SFileId = intent.getStringExtra("file_id");
                String backuptime = intent.getStringExtra("LAST_BACKUP_TIME");
                int apps = intent.getIntExtra("appsCount", 0);
                Log.d(TAG, "backup success received as: " + restoreSuccess);
                Log.d(TAG, "backup time recevied as: " + backuptime);
                Log.d(TAG, "fileid recevied as: " + SFileId);
                if (restoreSuccess) {
                    HostManagerInterface.getInstance().updatePreference(HostManagerUtils.getCurrentDeviceID(mContext), "last_backup_time", backuptime);
                    long timestamp = 0L;
                    try {
                        // A missing or non-numeric time leaves timestamp at 0. Such info is still
                        // kept in memory, but getCloudBackupInfoFromSharedPreferences rejects a
                        // stored time of 0, so the next start asks the cloud again when a network
                        // is up.
                        timestamp = Long.parseLong(backuptime);
                    } catch (Exception e) {
                    }
                    // Only the file id, time and app count are known from the broadcast. The other
                    // fields stay empty, and this info is also written to preferences.
                    mCloudBackupInfo = new CloudBackupInfo(SFileId, "", "", 0L, timestamp, "", "");
                    mCloudBackupInfo.setReinstallAppsCount(apps);
                    saveCloudBackupInfoToSharedPreferences(mCloudBackupInfo);
                    setupCloudBackupLayout();
                    updateRestoreAndBackupTime();
                    updateText();
                }
                // The notification is finished and both flags are cleared whether or not the
                // backup succeeded.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationBuilder.setChannelId("d.BNR_CHANNEL_ID");
                }
                notificationBuilder.setContentText(getString(R.string.backup_complete))
                        .setProgress(0, 0, false);
                notificationBuilder.setSmallIcon(getNotificationIcon());
                notificationBuilder.setOnlyAlertOnce(true);
                notificationManager.notify(9110, notificationBuilder.build());
                notificationManager.cancel(9110);
                mBackupProgress = false;
                isBackingup = false;
            } else if (action != null && action.equals("com.samsung.android.hostmanager.SYSTEM_RESTORE_FAILED")) {
                // Closes the restore dialog, shows the retry dialog, then posts and cancels the
                // failure notification and stops restore updates.
                if (mRestoreCommonDialog != null && mRestoreCommonDialog.isShowing()) {
                    mRestoreCommonDialog.dismiss();
                }
                // Shows the non-cancellable retry dialog.
                alertDialogForConfirmation(3);
                Log.d(TAG, "Restore Failed.");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationBuilder.setChannelId("d.BNR_CHANNEL_ID");
                }
                notificationBuilder.setContentText(getString(R.string.restore_some_error))
                        .setProgress(0, 0, false);
                notificationBuilder.setSmallIcon(getNotificationIcon());
                notificationBuilder.setOnlyAlertOnce(true);
                notificationManager.notify(9110, notificationBuilder.build());
                notificationManager.cancel(9110);
                HostManagerInterface.getInstance().setRestoreListener(null);
                isRestoring = false;
            } else if (action != null && action.equals("JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW_FROM_WEARABLE")) {
                Log.d(TAG, "Watchfaces loaded");
                // Re-enables the backup row on this action regardless of the connection or
                // mStatus.
                changeBackupLayout(true);
            }
        }
    };

    /**
     * Builds a new restore dialog at stage 1 of 3 with the downloading text. It is not shown here,
     * and nothing is built when the context is already gone.
     */
    public void prepareRestoreProgressDialog() {
        if (mContext == null) {
            Log.e(TAG, "prepareRestoreProgressDialog() mContext is NULL");
            return;
        }
        this.mRestoreCommonDialog = new RestoreCommonDialog(mContext);
        if (!this.mRestoreCommonDialog.isShowing()) {
            this.mRestoreCommonDialog.createDialog();
            this.mRestoreCommonDialog.setTitle(mContext.getString(R.string.cloud_restore_dialog_header, Integer.valueOf(1), Integer.valueOf(3)));
            this.mRestoreCommonDialog.setMessage(mContext.getString(R.string.cloud_restore_dialog_content_downloading));
        }
    }

    /**
     * Applies one restore progress report. If stage 3 is showing and stage 2 arrives, the cached
     * stage-3 values replace the incoming ones. The dialog is then updated only when the
     * percentage rises or the stage advances. For example, with stage 3 showing 40 percent, a
     * stage 2 report at 30 is rewritten to stage 3 and then dropped, because 30 is not above 40.
     */
    protected void onProgressUpdate(int per, String mDesc, int state, int appCount, int mAppNum) {
        Log.d(TAG, "onProgressUpdate " + per + " " + mDesc + " " + state);

        if (this.mCurrentRestoreStage == 3 && state == 2) {
            state = this.mCurrentRestoreStage;
            appCount = this.mAppCnt;
            mAppNum = this.mAppNum;
            mDesc = this.mDesc;
        }
        if (this.mRestoreCommonDialog.getProgress() < per || this.mCurrentRestoreStage < state) {
            this.mCurrentRestoreStage = state;
            this.mAppCnt = appCount;
            this.mAppNum = mAppNum;
            this.mDesc = mDesc;
            String bodyText = mContext.getString(R.string.cloud_restore_dialog_content_downloading);
            switch (state) {
                case 1:
                    bodyText = mContext.getString(R.string.cloud_restore_dialog_content_downloading);
                    break;
                case 2:
                    bodyText = mContext.getString(R.string.cloud_restore_dialog_content_restoring);
                    break;
                case 3:
                    bodyText = mContext.getString(R.string.cloud_restore_dialog_content_reinstalling, Integer.valueOf(mAppNum), Integer.valueOf(appCount), mDesc);
                    break;
            }
            // The header total is 3 when the backup recorded apps to reinstall and 2 otherwise;
            // with a count of 4 at state 3, the header reads stage 3 of 3.
            int i = (mCloudBackupInfo == null ? 0 : mCloudBackupInfo.getReinstallAppsCount()) > 0 ? 3 : 2;
            this.mRestoreCommonDialog.setTitle(mContext.getString(R.string.cloud_restore_dialog_header, Integer.valueOf(state), Integer.valueOf(i)));
            this.mRestoreCommonDialog.setMessage(bodyText);
            this.mRestoreCommonDialog.updateProgressOnProgressBar(per);
            this.mRestoreCommonDialog.updateProgressOnTextView(per);
        }
    }


    /**
     * Creates a dialog that outside touches cannot close, and starts a thread that spins on
     * mBackupProgress and dismisses the dialog once it turns false.
     */
    public void launchProgressDialog(String title, String message) {
        final CommonDialog commonDialog = new CommonDialog(mContext, 1, 4, 0);
        commonDialog.createDialog();
        commonDialog.setTitle(title);
        commonDialog.setMessage(message);
        commonDialog.setCanceledOnTouchOutside(false);
        mBackupProgress = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    while (mBackupProgress) {

                    }
                } catch (Exception ex) {

                }

                commonDialog.dismiss();
            }
        }, "THR:HMBackup").start();
    }

    /**
     * Swaps the time labels for spinners and waits on a thread until mBackupProgress is cleared,
     * then restores the labels on the UI thread. The activity is captured when the thread starts,
     * so if there was none, the views are never restored.
     */
    public void launchProgressCloudDataUpdate() {
        mBackupProgress = true;

        restorePB.setVisibility(View.VISIBLE);
        backupPB.setVisibility(View.VISIBLE);
        backupTimeTV.setVisibility(View.INVISIBLE);
        restoreTimeTV.setVisibility(View.INVISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Activity act = getActivity();
                try {
                    while (mBackupProgress) {

                    }
                } catch (Exception ex) {

                }
                if (act != null) {
                    act.runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           restorePB.setVisibility(View.GONE);
                           backupPB.setVisibility(View.GONE);
                           backupTimeTV.setVisibility(View.VISIBLE);
                           restoreTimeTV.setVisibility(View.VISIBLE);
                       }
                   });
                }
            }
        }, "THR:HMBackup").start();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Detaching and re-attaching rebuilds the view for the new configuration;
        // commitAllowingStateLoss lets the transaction run even after state has been saved.
        super.onConfigurationChanged(configuration);

        // Recreate the layout.
        getFragmentManager().beginTransaction()
                .detach(this)
                .attach(this)
                .commitAllowingStateLoss();

        updateText();
    }

    /**
     * True when the per-device-type loaded-status entry in the FileLoadedStatus file is non-empty.
     */
    private boolean isWatchfacesLoaded(String deviceId) {
        String deviceType = HostManagerUtils.getDeviceType(deviceId);
        String loadedFileVersion = HostManagerInterface.getInstance().getPreferenceWithFilename(deviceId,
                "FileLoadedStatus",
                deviceType + "_isFileLoaded");
        return (loadedFileVersion != null && !loadedFileVersion.isEmpty());
    }

    private void showToast(String msg) {
        if (mContext != null) {
            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Connected only when the connection manager reports a connection and the device's connection
     * type is Bluetooth.
     */
    private boolean isBTConnected(String mBTAddress) {
        int connectType = HostManagerUtils.getConnectedType(mBTAddress);
        boolean isconnect = ConnectionManager.getInstance().getConnectionStatus();
        if (isconnect && connectType == GlobalConst.CONNECT_TYPE_BT) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes every field as a string to the backupSCloudSettings file under the current device id.
     * Size, time and app count use _str keys and are parsed back by
     * getCloudBackupInfoFromSharedPreferences.
     */
    private void saveCloudBackupInfoToSharedPreferences(CloudBackupInfo info) {
        Log.d(TAG, "saveCloudBackupInfoToSharedPreferences");
        HostManagerInterface hmInt = HostManagerInterface.getInstance();
        if (hmInt != null) {
            hmInt.setPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "id", info.getId());
            hmInt.setPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "hash", info.getHash());
            hmInt.setPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "path", info.getPath());
            hmInt.setPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "size_str", Long.valueOf(info.getSize()).toString());
            hmInt.setPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "gearModel", info.getGearModel());
            hmInt.setPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "HMVer", info.getHmVersion());
            hmInt.setPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "time_str", Long.valueOf(info.getTime()).toString());
            hmInt.setPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "phoneModel", info.getDeviceModel());
            hmInt.setPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "phoneName", info.getDeviceName());
            hmInt.setPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "deviceId", info.getDeviceId());
            hmInt.setPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "reinstallApps_str", Integer.valueOf(info.getReinstallAppsCount()).toString());
        } else {
            Log.e(TAG, "saveCloudBackupInfoToSharedPreferences hmInt is NULL");
        }
    }

    /**
     * Rebuilds stored backup info. The three numbers are parsed in one try block, so a failure
     * stops the later parses: a bad size leaves time at 0, and the method then returns null. Info
     * is returned only with a non-empty id and a non-zero time.
     */
    private CloudBackupInfo getCloudBackupInfoFromSharedPreferences() {
        String id = null;
        String hash = null;
        String path = null;
        long sizeLong = 0;
        String gearModel = null;
        long timeLong = 0;
        String phoneModel = null;
        String phoneName = null;
        String deviceId = null;
        int reinstallAppsCount = 0;

        HostManagerInterface hmInt = HostManagerInterface.getInstance();
        if (hmInt != null) {
            id = hmInt.getPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "id");
            hash = hmInt.getPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "hash");
            path = hmInt.getPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "path");
            String size_str = hmInt.getPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "size_str");
            gearModel = hmInt.getPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "gearModel");
            String time_str = hmInt.getPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "time_str");
            phoneModel = hmInt.getPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "phoneModel");
            phoneName = hmInt.getPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "phoneName");
            deviceId = hmInt.getPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "deviceId");
            String reinstallApps_str = hmInt.getPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "reinstallApps_str");
            try {
                sizeLong = Long.parseLong(size_str);
                timeLong = Long.parseLong(time_str);
                reinstallAppsCount = Integer.parseInt(reinstallApps_str);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }

        CloudBackupInfo info = null;
        if (id != null && (!id.isEmpty()) && timeLong != 0) {
            info = new CloudBackupInfo(id, hash, path, sizeLong, timeLong, gearModel, null);
            info.setDeviceParams(phoneModel, phoneName, deviceId);
            info.setReinstallAppsCount(reinstallAppsCount);
            Log.d(TAG, "getCloudBackupInfoFromSharedPreferences " + ((info == null) ? "NULL" : info.toString()));
        } else {
            Log.d(TAG, "Stored CloudBackupInfo is empty");
        }
        return info;
    }


    /**
     * Returns to the about-device screen when opened from the info tab, then finishes the host
     * activity in every case.
     */
    @Override
    public void closeScreen() {
        Log.d(TAG, "closeScreen");
        if (HostManagerUtils.isOpenedFromInfoTab(getActivity())) {
            Navigator.startSecondLvlFragment(mContext, HMAboutDeviceActivity.class);
        }
        getActivity().finish();
    }


    /**
     * Runs host replies on the main thread and drops messages once the weak reference is cleared.
     * It is non-static, so it also reads outer fields directly; these belong to the same instance
     * it was built with.
     */
    class UIHandler extends Handler {
        private final WeakReference<HMBackupRestoreCloudActivity> mActivity;

        public UIHandler(HMBackupRestoreCloudActivity activity) {
            mActivity = new WeakReference<HMBackupRestoreCloudActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HMBackupRestoreCloudActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_BACKUP_INTENT_RECEIVED:
                        Bundle data = msg.getData();
                        String SFileLocation = data.getString("EXTRAS_SYSTEM_BACKUP_LOCATION");
                        // The list is cleared first, so each message yields only the files under
                        // the new location.
                        mFilesList.clear();
                        readFilesList(SFileLocation);
                        break;
                    case HostManagerInterface.RESTORE_SETTINGS_PROGRESS_UPDATE:
                        // Restore progress update
                        Bundle b = msg.getData();
                        String desc = b.getString("desc");
                        int Currentprog = b.getInt("progress");
                        int state = b.getInt("stage");
                        int appCount = b.getInt("app_count");
                        int appNum = b.getInt("app_number");
                        if (activity.isRestoring) {
                            // A report with desc Error and progress -1 ends the restore: the
                            // dialog closes, the listener is dropped, the unknown-error dialog is
                            // shown and the notification is cancelled.
                            if (desc.equals("Error") && Currentprog == -1) {
                                if (mRestoreCommonDialog != null) {
                                    if (mRestoreCommonDialog.isShowing()) {
                                        mRestoreCommonDialog.dismiss();
                                    }
                                }
                                HostManagerInterface.getInstance().setRestoreListener(null);
                                isRestoring = false;
                                activity.alertDialogForConfirmation(GEAR_RESTORE_UNKNOWN_ERROR);
                                activity.cancelRestoreNotification();
                            } else {
                                // With a visible dialog, each report goes through
                                // onProgressUpdate, which drops stale or repeated values.
                                if (activity.mRestoreCommonDialog != null && activity.mRestoreCommonDialog.isShowing()) {
                                    activity.onProgressUpdate(Currentprog, desc, state, appCount, appNum);
                                } else if (Currentprog < 100) {
                                    if (activity.mRestoreCommonDialog == null) {
                                        prepareRestoreProgressDialog();
                                    } else {
                                        activity.mRestoreCommonDialog.show();
                                    }
                                }
                            }
                        }
                        break;
                    case HostManagerInterface.RESTORE_COMPLETE:
                        // Restore completed
                        if (mRestoreCommonDialog != null) {
                            if (mRestoreCommonDialog.isShowing()) {
                                mRestoreCommonDialog.dismiss();
                            }
                        }
                        // Restore times are refreshed from preferences before the notification
                        // switches to the completed text and is removed.
                        updateRestoreAndBackupTime();
                        updateText();

                        Log.d(TAG, "Restore Completed.");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            notificationBuilder.setChannelId("d.BNR_CHANNEL_ID");
                        }
                        notificationBuilder.setContentText(getString(R.string.restore_complete))
                                .setProgress(0, 0, false);
                        notificationBuilder.setOnlyAlertOnce(true);
                        notificationBuilder.setSmallIcon(getNotificationIcon());
                        notificationManager.notify(9110, notificationBuilder.build());
                        notificationManager.cancel(9110);
                        HostManagerInterface.getInstance().setRestoreListener(null);
                        isRestoring = false;

                        Toast.makeText(getActivity().getBaseContext(), getText(R.string.bnr_restored), Toast.LENGTH_LONG).show();
                        LoggerUtil.insertLog(mContext, "G024");
                        break;
                    case HostManagerInterface.SCLOUD_DATA_RECEIVED:
                        Log.d(TAG, "MSG_SCLOUD_BACKUP_INFO_RECEIVED");
                        CloudBackupInfo cloudInfo = msg.getData().getParcelable("backupToRestore");
                        // A reply while mStatus is PROGRESS answers the request from onStart. A
                        // non-zero error code sets FAILURE and shows an error, with dormant mode
                        // shown as a region-specific toast; otherwise the status becomes SUCCESS
                        // and non-null info is stored. Outside that request, an error reply is
                        // reported against the running restore or backup.
                        if (mStatus == RequestStatus.PROGRESS) {
                            mCloudBackupInfo = cloudInfo;
                            if (mCloudBackupInfo != null && mCloudBackupInfo.getErrorCode() != 0) {
                                mStatus = RequestStatus.FAILURE;
                                int error = mCloudBackupInfo.getErrorCode();
                                if (error == Constant.NETWORK_ERROR) {
                                    // The network code is turned into -1, the general
                                    // network-error id of alertDialogForConfirmation.
                                    error = -1;
                                    alertDialogForConfirmation(error);
                                } else if (error == Constant.DORMANT_MODE_ERROR) {
                                    String err = getString(R.string.cloud_dormant_mode_error_backup);
                                    if (isJapanModel) {
                                        err = getString(R.string.cloud_dormant_mode_error_backup_jp);
                                    } else if (isUSModel) {
                                        err = getString(R.string.cloud_dormant_mode_error_backup_us);

                                    }
                                    showToast(err);
                                } else {
                                    alertDialogForConfirmation(error);
                                }
                            } else {
                                mStatus = RequestStatus.SUCCESS;
                                if (mCloudBackupInfo != null) {
                                    saveCloudBackupInfoToSharedPreferences(cloudInfo);
                                }
                            }
                        } else if (isRestoring) {
                            if (cloudInfo != null && cloudInfo.getErrorCode() != 0) {
                                Log.d(TAG, "Show error restoring");
                                if (mRestoreCommonDialog != null) {
                                    if (mRestoreCommonDialog.isShowing()) {
                                        mRestoreCommonDialog.dismiss();
                                    }
                                }
                                alertDialogForConfirmation(NETWORK_RESTORE_ERROR);
                                isRestoring = false;
                            }
                        } else if (isBackingup) {
                            Log.d(TAG, "Show error backing up");
                            if (cloudInfo != null && cloudInfo.getErrorCode() != 0) {
                                alertDialogForConfirmation(NETWORK_BACKUP_ERROR);
                            }
                            isBackingup = false;
                        }
                        // Every reply stops the waiting spinners and rebuilds the rows, whichever
                        // branch ran.
                        mBackupProgress = false;
                        setupCloudBackupLayout();
                        break;
                    default:
                        break;
                }
            }

        }
    }
}
