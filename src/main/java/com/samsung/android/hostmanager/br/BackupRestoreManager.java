/*
 * Coordinates backup, restore and reset for one connected wearable, handing the work to backup,
 * restore, restore-install, app-data and reset sub-managers and receiving their callbacks as their
 * listener. A restore runs as a chain: onReadyRestore counts files and starts the restore task,
 * onProgressComplete with code 3 starts the install step, and codes 2, 6, 7 or 8 then start the
 * app-data restore and a package sync. onUpdate turns each progress callback into a 6004 message
 * for the setup handler, using counters that onReadyRestore resets and sizes. The class also reads
 * saved preference XML files to report backup times and whether a stored backup matches the
 * connected model.
 */
package com.samsung.android.hostmanager.br;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.BackupInfo;
import com.samsung.android.hostmanager.aidl.HistoryInfo;
import com.samsung.android.hostmanager.br.scloud.SCloudBNRManager;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.message.MsgUtil;
import com.samsung.android.hostmanager.message.modules.Watchfaces;
import com.samsung.android.hostmanager.model.IRepository;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.ClockUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.Log;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BackupRestoreManager extends IBackupRestoreManager implements
        BackupRestoreListener {
    private static final String TAG = BackupRestoreManager.class
            .getSimpleName();
    /**
     * Broadcast with a deviceId extra once a restore has been started.
     */
    public static final String ACTION_WATCH_RESTORE = "android.intent.watchmanager.action.RESTORE";
    /**
     * Broadcast, restricted to holders of the permission below, when the local backup folder is
     * absent at restore time.
     */
    public static final String ACTION_SYSTEM_RESTORE_FAILED = "com.samsung.android.hostmanager.SYSTEM_RESTORE_FAILED";
    /**
     * Required both of senders to the receiver registered in the constructor and of receivers of
     * the failure and reset broadcasts.
     */
    private static final String ACCESS_UNIFIED_HOST_MANAGER_PERM = "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER";

    /**
     * Only logs the action it receives and changes no state; it stays registered until
     * unregisterReceiver is called.
     */
    private BroadcastReceiver mUHMBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mUHMBroadcastReceiver action = " + intent.getAction());
        }
    };

    private ResetManager mResetManager;
    private IRepository mIRepository;
    private BackupManager mBackupManager;
    private RestoreManager mRestoreManager;
    private AppDataBackupManager mAppDataBackupManager;
    private AppDataRestoreManager mAppDataRestoreManager;
    private RestoreInstallManager mRestoreInstall;
    /**
     * Setup handler given through setListener; it is passed on to the sub-managers and receives
     * the 6004 progress messages. While it is null, no progress messages are sent.
     */
    private Handler mHMSetupHandler;
    private Context mContext;
    private String mDeviceModelNumber;

    /**
     * Progress bookkeeping for a restore: onReadyRestore sets these values, and the two progress
     * senders read and advance them on each onUpdate call.
     */
    float remainingValue;
    float remainingPercentage;
    float appPercentage;
    float appPercentageFactor;
    private int appDataFiles;
    private int settingFiles;
    private int appFiles;
    /**
     * Starts at 1 but is set to 0 by onReadyRestore before each restore, so it counts onUpdate
     * calls from zero.
     */
    private int filesExecuted = 1;
    private boolean isAppExecuted;
    float remainingFilesCount;
    /**
     * Running progress value that is rounded into the "progress" bundle entry.
     */
    private float percentage = 0;
    private int totalFiles;
    public static final int PERCENTAGE_HUNDRED = 100;
    /**
     * Last request code that started a restore or system backup; onUpdate sends SCloud-style
     * progress when it is 5 or 6 and local-style progress otherwise.
     */
    private int mBackupRestoreMode = 0;

    public BackupRestoreManager(String deviceId) {
        super(deviceId);
        // Only a warning: being built on a worker thread without a Looper is logged, and
        // construction goes on.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            if (Looper.myLooper() == null) {
                Log.w(TAG, "BackupRestoreManager Worker Thread !!!!");
            }
        }

        mIRepository = new IRepository();
        // Every sub-manager gets the application context and this object as its listener, so their
        // completion and progress callbacks come back here.
        mRestoreManager = new RestoreManager(HMApplication.getAppContext(), this);
        mAppDataRestoreManager = new AppDataRestoreManager(HMApplication.getAppContext(), this);
        mRestoreInstall = new RestoreInstallManager(HMApplication.getAppContext(), this);
        mBackupManager = new BackupManager(HMApplication.getAppContext(), this);
        mAppDataBackupManager = new AppDataBackupManager(HMApplication.getAppContext(), this);
        mContext = HMApplication.getAppContext();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.samsung.android.plugin.ACTION_PLUGIN_CHANGE_NOTI");
        Log.d(TAG, "inside BackupRestoreManager registering receiver");
        // Registers with a broadcast permission, so only senders that hold
        // ACCESS_UNIFIED_HOST_MANAGER can deliver the action; unregisterReceiver must be called to
        // release it.
        mContext.registerReceiver(mUHMBroadcastReceiver, intentFilter, ACCESS_UNIFIED_HOST_MANAGER_PERM, null);
    }

    @Override
    public void setDeviceModelNumber(String model) {
        mDeviceModelNumber = model;
    }

    @Override
    public boolean backupWearable(String deviceID, String appPkgName, int backupOption) {
        return true;
    }

    @Override
    public void readBackupTimePref() {
        Log.e(TAG, "readBackupTimePref()");
        // Reads the backed-up shared preference file and copies its last backup and restore times
        // into this device's preferences. A missing file, no entries or empty values leave the
        // current preferences untouched.
        String path = BackupRestoreUtils.getInternalPathForPrefTypeBackup(mContext, this)
                + "bnr_hm_shared_preference.xml";
        String backupTime = null;
        String restoreTime = null;
        HashMap<String, String> prefMap = new HashMap<>();
        File file = new File(path);
        if (file.exists()) {
            try {
                readBackupPref(file, prefMap);
                if (prefMap.size() > 0) {
                    backupTime = prefMap.get("last_backup_time");
                    restoreTime = prefMap.get("last_restore_time");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (backupTime != null && backupTime.length() > 0) {
            PrefUtils.updatePreference(mContext, mDeviceId, "last_backup_time", backupTime);
            // A backup time found in the file also marks that a backup was done and stores the
            // time in the encrypted-context preferences under a key built from the connected
            // device type.
            PrefUtils.updatePreference(mContext, mDeviceId, "backup_was_done", "true");
            SharedPreferences prefBackupTime = FileEncryptionUtils.getEncryptionContext(mContext)
                    .getSharedPreferences("bnr_backuprestorebackup_time", 0);
            SharedPreferences.Editor editor = prefBackupTime.edit();
            editor.putString(getConnectedDeviceType() + "_backup_time", backupTime);
            editor.apply();
        }
        if (restoreTime != null && restoreTime.length() > 0) {
            PrefUtils.updatePreference(mContext, mDeviceId, "last_restore_time", restoreTime);
        }
    }

    @Override
    public boolean isBackupAvailable() {
        // Reports a backup as available only when the saved wearable-info file exists, has string
        // entries, and its MODELNAME equals the connected device type. A null device type or a
        // failed parse gives false.
        boolean available = false;
        Log.d(TAG, "isBackupAvailable()");
        String connectedDeviceModel = getConnectedDeviceType();
        String path = BackupRestoreUtils.getInternalFilePath(mContext) + File.separator + "backup" + File.separator
                + "shared_prefs" + File.separator + "bnr_wearableinfoforsamsungapps.xml";
        HashMap<String, String> prefMap = new HashMap<>();
        File file = new File(path);
        if (CommonUtils.DEBUGGABLE()) {
            Log.d(TAG, "isBackupAvailable: file = " + file);
            Log.d(TAG, "isBackupAvailable: ConnectedDeviceModel = " + connectedDeviceModel);
        }
        if (file.exists()) {
            try {
                // readBackupPref logs parse errors itself, so this catch mainly sees a failure to
                // close the stream; a partly filled map is still checked.
                readBackupPref(file, prefMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (prefMap.size() > 0) {
                available = connectedDeviceModel != null && connectedDeviceModel.equals(prefMap.get("MODELNAME"));
            }
        }
        return available;
    }

    // Reads the <string> entries of a shared preferences XML file into the given map.
    private void readBackupPref(File file, Map<String, String> prefMap) throws Exception {
        // Only <string> children of the first <map> element are read; typed entries such as int or
        // boolean are skipped. A file without a <map> fails on the null item and ends up in the
        // catch below. For duplicate names, the later entry replaces the earlier one.
        Log.e(TAG, "readBackupPref()");
        InputStream fis = null;
        try {
            fis = new BufferedInputStream(new FileInputStream(file));
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            // Entity references are not expanded while the file is parsed.
            docFactory.setExpandEntityReferences(false);
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            NodeList stringList = ((Element) docBuilder.parse(fis)
                    .getElementsByTagName("map").item(0))
                    .getElementsByTagName("string");
            int stringListLength = stringList.getLength();
            Log.d(TAG, "readBackupPref: length " + stringListLength);
            for (int i = 0; i < stringListLength; i++) {
                Element element = (Element) stringList.item(i);
                String key = element.getAttribute("name");
                String value = element.getTextContent();
                if (CommonUtils.DEBUGGABLE()) {
                    Log.d(TAG, "readBackupPref: Key:" + key + ", Value:" + value);
                }
                prefMap.put(key, value);
            }
        } catch (Exception e) {
            // Parse errors are logged and swallowed, so callers see only the entries read before
            // the failure. Only close() can throw from this method.
            Log.e(TAG, "readBackupPref e = " + e);
        } finally {
            if (fis != null) {
                // Closed in finally, so the stream is released on both success and parse failure.
                fis.close();
            }
        }
    }

    @Override
    public boolean restoreWearable(BackupInfo backupInfo, String deviceID, String appPkgName, String targetDeviceID) {
        // Looks up the stored data path and intent filter for the package in the repository and
        // hands the restore to the host manager service. It returns true once the request is
        // passed on, without waiting for the result.
        ICHostManager mHMService = ICHostManager.getInstance();
        String filePath = mIRepository.restoreAppData(deviceID, backupInfo.getPkgName());
        String strIntent = mIRepository.getIntentFilter(deviceID, backupInfo.getPkgName());

        // Without an intent filter or with an empty data path, nothing is sent and false is
        // returned.
        if (strIntent == null || filePath.length() == 0) {
            return false;
        }

        mHMService.restoreWearableAppData(backupInfo, deviceID, filePath, strIntent);

        return true;
    }

    @Override
    public boolean removeBackupData(String deviceID, BackupInfo backupInfo) {
        mIRepository.removeBackupData(deviceID, backupInfo);
        return true;
    }

    @Override
    public void setWearableBackupAppList(String appPkgNameList) {

    }


    @Override
    public List<HistoryInfo> requestDBQuery(String deviceID, int msg) {
        return mIRepository.requestDBQuery(deviceID, msg);
    }

    @Override
    public List<BackupInfo> getBackupList(String deviceID) throws RemoteException {
        // Recreates the repository if it is null, so the query always has an instance to run on.
        if (mIRepository == null) {
            Log.d(TAG, "mIRepository is null");
            mIRepository = new IRepository();
        }
        return mIRepository.getBackupList(deviceID);
    }

    @Override
    public void onBackupRequest(int requestFrom) {
        // Force-stops both restore managers whatever their state, but starts the backup only if
        // neither one was running before it was stopped; a request made during a restore therefore
        // ends the restore and starts no backup.
        boolean restoreRunning = false;
        boolean restoreInstallRunning = false;

        if (mRestoreManager != null) {
            restoreRunning = mRestoreManager.isRunning();
            mRestoreManager.onForceStop();
        }
        if (mRestoreInstall != null) {
            restoreInstallRunning = mRestoreInstall.isRunning();
            mRestoreInstall.onForceStop();
        }
        com.samsung.android.hostmanager.log.Log.d(TAG, "onBackupRequest isRestoreRunning = " + restoreRunning + " isRestoreReinstallRunning = " + restoreInstallRunning);
        if (!restoreRunning && !restoreInstallRunning) {
            mBackupManager.startBackupTask(requestFrom);
        }
    }

    @Override
    public void onSystemBackupRequest(int requestFrom) {
        boolean restoreRunning = false;
        boolean restoreInstallRunning = false;

        // Unlike onBackupRequest, a running restore is left alone here and the request is just
        // dropped.
        if (mRestoreManager != null && mRestoreManager.isRunning()) {
            restoreRunning = true;
        }

        if (mRestoreInstall != null && mRestoreInstall.isRunning()) {
            restoreInstallRunning = true;
        }

        com.samsung.android.hostmanager.log.Log.d(TAG, "onSystemBackupRequest isRestoreRunning = " + restoreRunning + " isRestoreReinstallRunning = " + restoreInstallRunning);
        if (!restoreRunning && !restoreInstallRunning) {
            mBackupManager.startBackupTask(requestFrom);
            // The mode is recorded only when the backup actually starts, so onUpdate picks its
            // progress style from this request.
            mBackupRestoreMode = requestFrom;
        }
    }

    @Override
    public void appDataBackup(String deviceID, int isDefault) {
        try {
            // Sets this object as the listener again before each run, then starts the app backup
            // for the given device and default flag.
            mAppDataBackupManager.setListenter(this);
            mAppDataBackupManager.initAppBackup(deviceID, isDefault);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReadyRestore(int requestFrom) {

        com.samsung.android.hostmanager.log.Log.d(TAG, "onReadyRestore delete install_done Preferences value");

        // A restore needs the local backup folder; without it, no manager is touched and only the
        // restricted failure broadcast goes out.
        String rootofDest = BackupRestoreUtils.getIntCardPathForLocalBR((this.mContext), (this));
        File backUpDevInfo = new File(rootofDest);
        if (backUpDevInfo.exists()) {

            // Any restore or install already in progress is stopped before the new one is set up.
            if (mRestoreManager != null) {
                mRestoreManager.onForceStop();
            }
            if (mRestoreInstall != null) {
                mRestoreInstall.onForceStop();
            }
            File InfoForBackUpFile = new File(BackupRestoreUtils.getInternalPathForPrefTypeBackup(mContext, (this)) + "InfoForBackUp.xml");
            Log.i(TAG, " infoForBackUp" + InfoForBackUpFile + " Path:" + BackupRestoreUtils.getInternalPathForPrefTypeBackup((mContext), (this)) + "InfoForBackUp.xml");
            // Copies the backed-up InfoForBackUp.xml into the live shared preference folder, if
            // present, before the restore task starts.
            if (InfoForBackUpFile.exists()) {
                File RestoreInfoForbackUpFile = new File(BackupRestoreUtils.getInternalPathForSharePref((this.mContext)) + "InfoForBackUp.xml");
                BackupRestoreUtils.copyFileToDestination(InfoForBackUpFile, RestoreInfoForbackUpFile, "files");
            }

            if (this.mRestoreManager != null) {

                mRestoreManager.setListenter(this);
                mRestoreManager.setHandler(this.mHMSetupHandler);
                // Clears every progress counter so the progress senders start from zero for this
                // restore.
                totalFiles = 0;
                filesExecuted = 1;
                isAppExecuted = false;
                settingFiles = 0;
                appFiles = 0;
                appDataFiles = 0;
                percentage = 0;
                remainingFilesCount = 0;
                appPercentageFactor = 0;
                appPercentage = 0;
                remainingPercentage = 0;
                remainingValue = 0;

                filesExecuted = 0;
                if (mRestoreInstall != null) {

                    // The progress split is computed only when the install manager exists;
                    // otherwise the counters stay zero.
                    settingFiles = mRestoreManager.totalSettingsFile();

                    appFiles = mRestoreManager.totalAppFile(requestFrom);

                    // When the current request mode is 5 or 6 and no app files were counted, it
                    // counts again using request code 2.
                    if (appFiles == 0 && (requestFrom == 5 || requestFrom == 6)) {
                        Log.d(TAG, "appFiles count is 0. Check the local setting files.");
                        appFiles = mRestoreManager.totalAppFile(2);
                    }
                    // App data is counted as a fixed 10 steps, which keeps remainingFilesCount at
                    // least 10 and the division below away from zero.
                    appDataFiles = 10;
                    totalFiles = settingFiles + appFiles + appDataFiles;
                    // The fewer apps there are, the larger the share of the progress each one gets
                    if (appFiles <= 5) {
                        appPercentageFactor = 15.0f;
                    } else if (appFiles > 5 && appFiles <= 10) {
                        appPercentageFactor = 10.0f;
                    } else if (appFiles > 10 && appFiles <= 15) {
                        appPercentageFactor = 5.0f;
                    } else if (appFiles > 15 && appFiles <= 25) {
                        appPercentageFactor = 2.0f;
                    } else {
                        appPercentageFactor = 1.0f;
                    }
                    remainingFilesCount = settingFiles + appDataFiles;
                    // Example: 20 setting files and 4 apps give factor 15, so apps take 60 percent
                    // and the other 40 percent is spread over 30 steps, giving remainingValue of
                    // about 1.33. 20 and 30 remaining steps of 1.33 plus 4 app steps of 15 add up
                    // to 100.
                    appPercentage = appFiles * appPercentageFactor;
                    remainingPercentage = PERCENTAGE_HUNDRED - appPercentage;
                    remainingValue = (remainingPercentage / remainingFilesCount);
                }
                // Saved before the task starts so the first onUpdate already uses the right
                // progress style.
                mBackupRestoreMode = requestFrom;
                this.mRestoreManager.startRestoreTask(requestFrom);
                if (mRestoreInstall != null) {
                    // Tells the install manager which request started the restore before the
                    // install step is reached through onProgressComplete.
                    mRestoreInstall.setRestoreMode(requestFrom);
                } else {
                    Log.d(TAG, "mRestoreInstall is null");
                }
            } else {
                Log.e(TAG, "mRestoreManager is " + this.mRestoreManager);
            }

            Log.i(TAG, "Restore ACTION_WATCH_RESTORE " + this.mDeviceId);
            Intent i = new Intent(BackupRestoreManager.ACTION_WATCH_RESTORE);
            i.putExtra("deviceId", this.mDeviceId);
            // Sent after the restore task is started, even when mRestoreManager was null and
            // nothing was started.
            BroadcastHelper.sendBroadcast(this.mContext, i);
        } else {
            Log.e(TAG, "Folder Missing Check");
            BroadcastHelper.sendBroadcast(this.mContext, new Intent(BackupRestoreManager.ACTION_SYSTEM_RESTORE_FAILED), ACCESS_UNIFIED_HOST_MANAGER_PERM);

        }
    }


    @Override
    public void onProgressComplete(int requestFrom, ArrayList<String> deletePackage) {

        // Code 3 marks the end of the settings step; the install manager is created if needed and
        // started with this listener and the setup handler.
        if (requestFrom == 3) {
            com.samsung.android.hostmanager.log.Log.d(TAG, "onProgressComplete BNR_FROM_RESTORE_SETTING");
            if (mRestoreInstall == null) {

                mRestoreInstall = new RestoreInstallManager(HMApplication.getAppContext(), this);
            }
            mRestoreInstall.setListener(this);
            mRestoreInstall.setHandler(mHMSetupHandler);
            mRestoreInstall.RestoreStart();
        } else if (requestFrom == 2 || requestFrom == 8
                || requestFrom == 7 || requestFrom == 6) {
            com.samsung.android.hostmanager.log.Log.d(TAG, "onProgressComplete BNR_FROM_RESTORE_INSTALL");
            if (mRestoreInstall != null) {
                mRestoreInstall.onForceStop();
            }

            // Install codes 6, 7 and 8 are turned into failure types 2, 3 and 4 for the app-data
            // restore; code 2 keeps -1 and sets no failure type.
            int nAppInstallfailedResult = -1;
            if (requestFrom == 6) {
                nAppInstallfailedResult = 2;
            } else if (requestFrom == 7) {
                nAppInstallfailedResult = 3;
            } else if (requestFrom == 8) {
                nAppInstallfailedResult = 4;
            }

            if (mAppDataRestoreManager != null) {
                // Passes the idle clock saved by the restore manager to the app-data restore
                // before starting it.
                mAppDataRestoreManager.setIdleClock(mRestoreManager.getBackUpIdleClock());
                mAppDataRestoreManager.setListenter(this);
                mAppDataRestoreManager.setHandler(this.mHMSetupHandler);
                if (nAppInstallfailedResult != -1) {
                    mAppDataRestoreManager.setInstallFailureType(nAppInstallfailedResult);
                }
                mAppDataRestoreManager.startRestoreTask();
            } else {
                Log.d(TAG, "onProgressComplete:mAppDataRestoreManager is null");
            }

            if (deletePackage != null) {
                if (deletePackage.size() > 0) {
                    // Builds a comma-separated string used only for the log line below; the entry
                    // at index 0 adds only a comma, so for ["a","b"] the result is ",b,".
                    StringBuffer sb = new StringBuffer();
                    sb.append("");
                    int deletePackageCount = deletePackage.size();

                    for (int i = 0; i < deletePackageCount; i++) {
                        if (i == 0 || i == deletePackage.size()) {
                        } else {
                            sb.append(deletePackage.get(i));
                        }
                        sb.append(",");
                    }
                    com.samsung.android.hostmanager.log.Log.d(TAG, "strPackage" + sb.toString());
                } else {
                    Log.d(TAG, "onProgressComplete deletePackage.size() = " + deletePackage.size());
                }
            } else {
                Log.d(TAG, "onProgressComplete deletePackage = null");
            }
            // After the install step, the package manager adds installed widget entries in
            // non-reset mode.
            startPMSyncAtRestore(mDeviceId, false);
        } else if (requestFrom == 4) {
            com.samsung.android.hostmanager.log.Log.d(TAG, "onProgressComplete BNR_FROM_RESET");
            // Drops the finished reset manager; startReset creates a new one each time.
            mResetManager = null;
            Intent i = new Intent("com.samsung.android.hostmanager.SYSTEM_RESET_COMPLETE");
            BroadcastHelper.sendBroadcast(mContext, i, ACCESS_UNIFIED_HOST_MANAGER_PERM);

            // Same sync as after a restore, but in reset mode.
            startPMSyncAtRestore(mDeviceId, true);
        } else if (requestFrom == 5) {
            // Code 5 starts a backup whose mode comes from the first list entry, read with
            // Integer.decode so decimal, "0x" hex or leading-zero octal text is accepted. A
            // missing or unparsable entry keeps the default of 2.
            int systemBackupMode = 2;
            if (deletePackage != null && deletePackage.size() > 0) {
                String sMode = deletePackage.get(0);
                try {
                    systemBackupMode = Integer.decode(sMode);
                } catch (NumberFormatException e) {
                }
            }
            // Goes through onBackupRequest, so any running restore or install is force-stopped
            // first.
            onBackupRequest(systemBackupMode);
        }
    }

    @Override
    public void onProgressRetry(int requestFrom) {
    }

    @Override
    public void onProgressError(int requestFrom, int errorID) {
    }

    @Override
    public void onProgressCancel(int requestFrom) {
        // For a cancelled install or cloud restore, resets the SCloud state to 0 and asks the
        // watch for its app list, app order and clock list so the host view is refreshed.
        if (requestFrom == 2 || requestFrom == 6
                || requestFrom == 7 || requestFrom == 8) {

            SCloudBNRManager.getInstance().setCurrentState(0);
            JSONSender.getInstance().sendNotSecureMessage(
                    JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WAPPSLIST_REQ, mDeviceId).toString());
            JSONSender.getInstance().sendNotSecureMessage(
                    JSONUtil.toJSON(JSONUtil.HMMessage.MGR_APPS_ORDER_REQ, mDeviceId).toString());
            JSONSender.getInstance().sendNotSecureMessage(
                    MsgUtil.toJSON(Watchfaces.MGR_CLOCKSLIST_REQ, mDeviceId).toString());
            // WC1 devices get the watchface-list request; all others get the clock-order request.
            if (ClockUtils.isWC1(mDeviceId)) {
                JSONSender.getInstance().sendNotSecureMessage(
                        MsgUtil.toJSON(Watchfaces.MGR_CREATE_WATCHFACE_LIST_REQ, mDeviceId).toString());
            } else {
                JSONSender.getInstance().sendNotSecureMessage(
                        MsgUtil.toJSON(Watchfaces.MGR_CLOCKS_ORDER_REQ, mDeviceId).toString());
            }
        }

    }

    @Override
    public void setListener(Handler hmsetuphandler) {
        // Stores the handler only; sub-managers receive it when onReadyRestore or
        // onProgressComplete next pass it on.
        this.mHMSetupHandler = hmsetuphandler;
    }

    @Override
    public void startReset() {
        com.samsung.android.hostmanager.log.Log.d(TAG, "startReset");
        // A new reset manager is created for each reset, with this object as its listener, so its
        // completion arrives as code 4.
        mResetManager = new ResetManager(this.mContext, this);
        mResetManager.setListener(this);
        mResetManager.ResetStart();
    }

    @Override
    public String getConnectedDeviceType() {
        String deviceID;
        deviceID = this.mDeviceId;
        // Prefers the device type from the status data and uses the model number from
        // setDeviceModelNumber only when that is null; it can still return null.
        String deviceType = StatusUtils.getDeviceType(deviceID);
        Log.d(TAG, "getConnectedDeviceType() - deviceID : " + deviceID + " / deviceType: " + deviceType);

        if (deviceType == null && mDeviceModelNumber != null) {
            deviceType = mDeviceModelNumber;
        }
        return deviceType;
    }

    @Override
    public boolean validateMacAddress(String macId) {
        return mIRepository.validateMacAddress(macId);
    }

    @Override
    public void onUpdate(String des, int progress) {
        Log.d(TAG, "Inside onProgressUpdate - BKupRestoreManager des: " + des + " progress: " + progress);
        // Codes 5 and 6 use stage-based SCloud progress; every other mode, including the initial
        // 0, uses weighted local progress.
        if (mBackupRestoreMode == 6 ||
                mBackupRestoreMode == 5) {
            sendSCLoudRestoreProgressUpdate(des, progress);
        } else {
            sendLocalRestoreProgressUpdate(des, progress);
        }
    }

    @Override
    public void unregisterReceiver() {
        Log.d(TAG, "unregister BnR receiver for UHM  mUHMBroadcastReceiver");
        try {
            if (mContext != null) {
                // Android throws IllegalArgumentException for a receiver that is not registered,
                // so a second call is logged rather than thrown.
                mContext.unregisterReceiver(mUHMBroadcastReceiver);
            } else {
                Log.d(TAG, "mUHMBroadcastReceiver is not unRegistered mContext is null");
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception while mUHMBroadcastReceiver()");
        }
    }

    @Override
    public RestoreManager getRestoreManager() {
        return mRestoreManager;
    }

    /**
     * Sends one 6004 message per update with stage 2. Setting steps add remainingValue, app steps
     * add appPercentageFactor, and once filesExecuted reaches settingFiles plus appFiles every
     * later step adds remainingValue again.
     */
    private void sendLocalRestoreProgressUpdate(String des, int progress) {
        Log.d(TAG, "Inside onProgressUpdate - BKupRestoreManager des: " + des + " progress: " + progress);
        if (mHMSetupHandler != null) {
            Message message = Message.obtain(this.mHMSetupHandler, 6004);
            Bundle b = new Bundle();
            b.putString("desc", "" + des);
            b.putInt("stage", 2);
            // filesExecuted is compared before it is increased, so the first settingFiles calls
            // count as setting steps.
            if (filesExecuted < settingFiles) {
                percentage = percentage + remainingValue;
                b.putInt("progress", Math.round(percentage));
            } else {
                // The change from app steps back to remainingValue steps happens on the call where
                // filesExecuted equals settingFiles plus appFiles, and isAppExecuted stays true
                // for the rest of the restore.
                if (filesExecuted == (settingFiles + appFiles)) {
                    isAppExecuted = true;
                }

                if (isAppExecuted) {

                    percentage = percentage + remainingValue;

                } else {

                    percentage = percentage + appPercentageFactor;

                }
                b.putInt("progress", Math.round(percentage));
            }

            // Advanced on every call, including those after the count of planned steps, which then
            // keep adding remainingValue.
            filesExecuted = filesExecuted + 1;
            Log.d(TAG, "Inside onProgressUpdate - percentage:" + percentage + " filesExecuted: " + filesExecuted + " Total:" + totalFiles);

            message.setData(b);
            message.sendToTarget();
        }
    }


    /**
     * Reports progress per stage instead of overall. Stage 2 fills 0 to 100 over the setting
     * files, and stage 3 carries the app count and 1-based app number. When no apps are counted,
     * settings and the 10 app-data steps share a single 0 to 100 range.
     */
    private void sendSCLoudRestoreProgressUpdate(String des, int progress) {
        Log.d(TAG, "Inside onProgressUpdate - BKupRestoreManager des: " + des + " progress: " + progress);
        if (mHMSetupHandler != null) {
            Message message = Message.obtain(this.mHMSetupHandler, 6004);
            Bundle b = new Bundle();
            b.putString("desc", "" + des);
            int updateStage;
            if (appFiles == 0) {
                updateStage = 2;
                percentage = percentage + (100.0f / (settingFiles + appDataFiles));
            } else if (filesExecuted < settingFiles) {
                updateStage = 2;
                // Example: with 20 setting files, each of the first 20 calls adds 5, reaching 100
                // at the end of stage 2.
                percentage = percentage + (100.0f / settingFiles);
            } else {
                updateStage = 3;
                // Offset so that the first app step below brings the app progress back to zero
                if (filesExecuted == settingFiles) {
                    // Example: with 4 apps, percentage becomes -25 here and then 0 after the
                    // addition below, so apps 1 to 4 report 0, 25, 50 and 75.
                    percentage = -(100.0f / appFiles);
                }
                if (filesExecuted == (settingFiles + appFiles)) {
                    isAppExecuted = true;
                }

                // After the last app, percentage is no longer changed, so later stage 3 messages
                // repeat the last app value and carry no app count.
                if (!isAppExecuted) {
                    b.putInt("app_count", appFiles);
                    b.putInt("app_number", (filesExecuted - settingFiles + 1));
                    percentage = percentage + (100.0f / appFiles);
                }
            }

            filesExecuted = filesExecuted + 1;
            b.putInt("progress", Math.round(percentage));
            b.putInt("stage", updateStage);
            Log.d(TAG, "Inside onProgressUpdate - percentage:" + percentage + " filesExecuted: " + filesExecuted + " Total:" + totalFiles);
            message.setData(b);
            message.sendToTarget();
        }
    }

    private void startPMSyncAtRestore(String deviceID, boolean isResetMode) {
        Log.d(TAG, "startPMSyncAtRestore deviceId :" + deviceID + ", isReset :" + isResetMode);
        // Does nothing except log when no package manager exists for the device.
        IPackageManager pm = CommonUtils.getPackageManager(deviceID);
        if (pm != null) {
            pm.addEntriesInInstalledWgtOnly(isResetMode);
        } else {
            Log.d(TAG, "PackageManager instance is null.");
        }
    }

    @Override
    public void stopSystemRestore() {
        Log.d(TAG, "stopSystemrestore");
        if (mRestoreManager != null) {
            Log.d(TAG, "mRestoreManager : " + mRestoreManager);
            // The restore manager loses this listener and the setup handler before it is
            // force-stopped. The install manager is only force-stopped and keeps its listener.
            mRestoreManager.setListenter(null);
            mRestoreManager.setHandler(null);
            mRestoreManager.onForceStop();
        }
        if (mRestoreInstall != null) {
            Log.d(TAG, "mRestoreInstall : " + mRestoreInstall);
            mRestoreInstall.onForceStop();
        }
    }

}
