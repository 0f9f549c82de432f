package com.samsung.android.hostmanager.br;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.br.scloud.SCloudBNRManager;
import com.samsung.android.hostmanager.homestyler.FontsInfo;
import com.samsung.android.hostmanager.homestyler.TTSAppsInfo;
import com.samsung.android.hostmanager.jsoncontroller.AppsDataJSONReceiver;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.manager.INotificationManager;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.message.MsgUtil;
import com.samsung.android.hostmanager.message.modules.Watchfaces;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.ClockUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.FileUtils;
import com.samsung.android.hostmanager.utils.Log;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.hostmanager.wallpaper.WallpaperManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Implements BackupRestoreListener so the task can report through the same callbacks it forwards:
 * onUpdate and onProgressComplete pass on to mListener, while onProgressRetry, onProgressError and
 * onProgressCancel have empty bodies, so the cancel report sent from onCancelled stops here.
 */
public class RestoreManager implements BackupRestoreListener{
    private static final String TAG = "[R]" + RestoreManager.class.getSimpleName();
    /**
     * Appended to TAG on the log lines of the cross-device routine and of the cross-device
     * branches inside the merge helpers, so those lines can be filtered apart from the rest.
     */
    private static final String SUB_TAG = ":CDR";
    /**
     * Static, so all instances share one value; each constructor overwrites it from the feature
     * check on its own device id, and doInBackground reads it to decide whether the phase-2
     * routine runs.
     */
    private static boolean mSCloudBNRPHS2Supported = false;

    /**
     * Supplies mDeviceId for every device-scoped call and is handed to BackupRestoreUtils to
     * resolve both the backup source paths and the live destination paths.
     */
    private IBackupRestoreManager mIBackupRestoreManager;
    /**
     * Key names of the help setting and its delay; the cross-device routine reads both from the
     * backed-up bnr_hm_shared_preference copy and writes them into the device preferences under
     * the same keys.
     */
    public static final String SEND_HELP_PREF = "send_help_pref";
    public static final String SEND_HELP_DELAY_TIMER_PREF = "send_help_delay_timer_pref";
    /**
     * Preference file names that the full and phase-2 preference loops leave unrestored, while
     * still counting each one as a progress step; the names from appVerFile through scsPref join
     * the same exclusion list.
     */
    private static final String GEAR_NUMBER_PREF = "gear_number_pref.xml";
    private static final String PREF_SAP_PROFILE_VERSION = "PREF_SAP_PROFILE_VERSION.xml";
    private static final String PREF_WEARABLE_ADVERTISE_MODE = "PREF_WEARABLE_ADVERTISE_MODE.xml";
    private static final String CM_CONNECTED_WEARABLE_PREF = "PREF_NAME_CONNECTED_WEARABLE.xml";
    private static final String CM_CONNECTED_WEARABLE_BLEACS_PREF = "PREF_NAME_CONNECTED_WEARABLE_BLEACS.xml";
    private static final String CM_SCS_CONNECTED_WEARABLE_PREF = "PREF_NAME_SCS_CONNECTED_WEARABLE.xml";
    private static final String CM_DEVICE_FEATURE_PREF = "PREF_NAME_DEVICE_FEATURE.xml";

    /**
     * Preference files for HM backup.
     */
    private final static String appVerFile = "app_version.xml";
    /**
     * Part of the exclusion list used by the full and phase-2 preference loops; the cross-device
     * loop works from an allow list instead and never consults these names.
     */
    private final static String connectedDevicesByType = "connectedDevicesByType.xml";
    private final static String hmStatus_timestamp = "hmStatus_timestamp.xml";
    private final static String hmStatus_deviceType = "hmStatus_deviceType.xml";
    private final static String preapkinstall = "preapkinstall.xml";
    private final static String scsPref = "scs_pref_HM.xml";

    /**
     * Receives progress and completion; onProgressComplete calls it without a null check, so it
     * has to be set through setListenter before a successful run reaches onPostExecute.
     */
    private BackupRestoreListener mListener;
    /**
     * Task of the latest startRestoreTask call; onForceStop and onCancelled act on this field, not
     * on any task started earlier.
     */
    private RestoreProgress mRestoreProgress;

    private Context mContext;
    /**
     * Package name of the clock the backup marked as shown, filled by getBackUpIdleClockFromXml
     * during the clock merge and read by verifyIdleClock and getBackUpIdleClock; null when no such
     * clock was found.
     */
    private String mBackUpIdleClock;
    /**
     * Receives message 6004 when a run fails; onPostExecute clears it after sending, so each
     * setHandler call yields at most one failure message.
     */
    private Handler mHMHandler;
    /**
     * Entries read from the backed-up and the live copies of notification_morenotifications.xml in
     * the cross-device routine; the device list is the one merged and handed to the notification
     * manager.
     */
    private ArrayList<NotificationApp> moreNotificationsBakupListApp = new ArrayList<NotificationApp>();
    private ArrayList<NotificationApp> moreNotificationsDeviceListApp = new ArrayList<NotificationApp>();
    /**
     * True only for a run onto an initialized gear in mode 99 or 6; the clock, watch app, font,
     * TTS and preference helpers then merge in their after-reset way, and doInBackground clears it
     * when a routine ends.
     */
    private boolean mRestoreAfterReset = false;
    /**
     * When set, the full restore writes the model's four installed-app preference files key by key
     * through saveSharedPreference instead of copying them; startRestoreTask sets it for mode 99
     * on an initialized gear and for modes 5, 6 and 7 whether or not the gear is initialized.
     */
    private boolean copySharedPref = false;
    /**
     * Notification file names the cross-device routine restores by name; the gear notification
     * file is also the one the phase-2 routine skips.
     */
    private static final String XML_ALERT_NOTIFICATIONS_FILENAME = "notification_alertnotifications.xml";
    private static final String XML_NORMAL_NOTIFICATIONS_FILENAME = "notification_normalnotifications.xml";
    private static final String XML_MORE_NOTIFICATIONS_FILENAME = "notification_morenotifications.xml";
    private static final String XML_GEAR_NOTIFICATIONS_FILENAME = "notification_gearnotifications.xml";
    private static final String XML_SETTINGS_NOTIFICATIONS_FILENAME = "notification_settings.xml";
    /**
     * Cross-device flag from SCloudBNRManager, taken in the constructor and again at each
     * startRestoreTask; it selects the cross-device routine and changes how clocks, watch apps,
     * preload states and the idle clock are decided.
     */
    private boolean isCDR = false;
    /**
     * Set by startRestoreTask and cleared only in onPostExecute or onCancelled; isRunning reports
     * it.
     */
    private boolean mIsRestoreRunning = false;

    /**
     * Reads the phase-2 feature flag for the bound device and an initial cross-device flag;
     * nothing is restored until startRestoreTask is called.
     */
    public RestoreManager(Context context, IBackupRestoreManager bnrManager) {
        mContext = context;
        this.mIBackupRestoreManager = bnrManager;
        // Because the field is static, constructing a RestoreManager for another device changes
        // which routine every instance's doInBackground chooses from then on.
        mSCloudBNRPHS2Supported = StatusUtils.isSupportFeatureWearable(mIBackupRestoreManager.mDeviceId, "support.scloudbackup.phase2");
        isCDR = SCloudBNRManager.getInstance().checkCrossDeviceRestoration();
        Log.d(TAG,"inside RestoreManager constructor mSCloudBNRPHS2Supported : "+mSCloudBNRPHS2Supported+" isCDR : "+isCDR);
    }

    public void setListenter(BackupRestoreListener listener) {
        mListener = listener;
    }

    /**
     * Null until a clock merge has run getBackUpIdleClockFromXml, and null afterwards when neither
     * the backup nor, in cross-device restore, the live list had a qualifying shown clock.
     */
    public String getBackUpIdleClock() {
        return this.mBackUpIdleClock;
    }

    /**
     * Computes the per-run flags from mode and the gear's initialized state, marks the manager
     * running and starts a fresh task; the mode numbers are compared as given.
     */
    public void startRestoreTask(int mode){
        com.samsung.android.hostmanager.log.Log.d(TAG,"startRestoreTask~ "+mode);
        mRestoreAfterReset = false;
        isCDR = SCloudBNRManager.getInstance().checkCrossDeviceRestoration();
        Log.d(TAG, "inside RestoreManager startRestoreTask isCDR : "+isCDR);

        boolean isInitialedGear = ICHostManager.getInstance().isGearInitialed(mIBackupRestoreManager.mDeviceId);
        mIsRestoreRunning = true;
        // Example: an initialized gear with mode 99 sets both flags; mode 6 on an uninitialized
        // gear leaves this false but sets copySharedPref; mode 5 on an initialized gear sets only
        // copySharedPref; mode 3 on any gear sets neither.
        mRestoreAfterReset = isInitialedGear && (mode==99||mode==6);
        copySharedPref = (isInitialedGear && mode==99)||(mode==6)||(mode==5)||(mode==7);
        // A new task per call, because an AsyncTask instance can be executed only once; the outer
        // mContext is reassigned by its constructor.
        mRestoreProgress = new RestoreProgress(mContext);
        // Returns at once; results arrive later through onUpdate, onProgressComplete or the
        // handler message.
        mRestoreProgress.execute();
    }

    /**
     * Hands the stop to the current task, which marks itself cancelled; does nothing if no restore
     * was ever started.
     */
    public void onForceStop() {
        Log.d(TAG,"onForceStop~");
        if(mRestoreProgress != null) {
            mRestoreProgress.onForceStop();
        }
    }

    /**
     * Predicts how many progress steps the full restore publishes, using the same tally as
     * doInBackground: three fixed steps, every entry of the files folder, every preference and
     * database file, one for the gallery list and each history wallpaper. Example: 5 file entries,
     * 4 preferences, 2 databases, a gallery list and 3 digital wallpapers give 5 + 3 + 4 + 2 + 1 +
     * 3 = 18.
     */
    public int totalSettingsFile() {
        Log.d(TAG,"totalSettingsFile()");
        int lenghtOfTotalFile = 0;

        File backupFolder = new File(BackupRestoreUtils.getIntCardPathForLocalBR(mContext, mIBackupRestoreManager));

        // listFiles returns null when the backup root is missing or not a directory, and the
        // method then returns 0.
        if (backupFolder.listFiles() != null) {

            String filesSrcPath = BackupRestoreUtils.getInternalPathForDeviceTypeBackup(mContext, mIBackupRestoreManager);
            String prefsSrcPath = BackupRestoreUtils.getInternalPathForPrefTypeBackup(mContext, mIBackupRestoreManager);
            String databaseSrcPath = BackupRestoreUtils.getInternalPathForDatabaseTypeBackup(mContext, mIBackupRestoreManager);
            String bgListSrcPath = BackupRestoreUtils.getInternalPathForBGListBackup(mContext, mIBackupRestoreManager);
            String digitalBGSrcPath = BackupRestoreUtils.getInternalPathForDigitalBGBackup(mContext, mIBackupRestoreManager);
            String myphotoBGSrcPath = BackupRestoreUtils.getInternalPathForMyPhotoBGBackup(mContext, mIBackupRestoreManager);
            String u1BGSrcPath = BackupRestoreUtils.getInternalPathForU1BGBackup(mContext, mIBackupRestoreManager);

            File[] listFiles = new File(filesSrcPath).listFiles();
            File[] listPrefs = new File(prefsSrcPath).listFiles();
            File[] listDatabases = new File(databaseSrcPath).listFiles();

            File digitalBGDir = new File(digitalBGSrcPath);
            File[] listdigitalBG = null;
            // Each wallpaper folder is optional; an absent folder leaves its array null and adds
            // nothing.
            if (digitalBGDir.exists()) {
                listdigitalBG = digitalBGDir.listFiles();
            }

            File myphotoBGDir = new File(myphotoBGSrcPath);
            File[] listmyphotoBG = null;
            if (myphotoBGDir.exists()) {
                listmyphotoBG = myphotoBGDir.listFiles();
            }

            File u1BGDir = new File(u1BGSrcPath);
            File[] listu1BG = null;
            if (u1BGDir.exists()) {
                listu1BG = u1BGDir.listFiles();
            }

            if (listFiles != null) {
                // The extra 3 stands for the fixed steps published after the copies: restore
                // start, clock and watch app merge, and font plus TTS handling; it is added only
                // when the files folder can be listed, while the later folders add in any case.
                lenghtOfTotalFile = listFiles.length + 3;
                Log.d(TAG, " File: " + lenghtOfTotalFile);
            }
            if (listPrefs != null) {
                lenghtOfTotalFile += listPrefs.length;
                Log.d(TAG, " Pref: " + listPrefs.length);
            }
            if (listDatabases != null) {
                lenghtOfTotalFile += listDatabases.length;
                Log.d(TAG, " DB: " + listDatabases.length);
            }
            // Adds one step only when the backed-up HomeBackground_Gallery.xml exists, matching
            // the step the restore publishes when it merges or copies that list.
            if (FileUtils.isExistedFile(bgListSrcPath + "HomeBackground_Gallery.xml")) {
                lenghtOfTotalFile += 1;
                Log.d(TAG, "historyBG List: " + 1);
            }
            if (listdigitalBG != null) {
                lenghtOfTotalFile += listdigitalBG.length;
                Log.d(TAG, " digitalBG: " + listdigitalBG.length);
            }
            if (listmyphotoBG != null) {
                lenghtOfTotalFile += listmyphotoBG.length;
                Log.d(TAG, " myphotoBG: " + listmyphotoBG.length);
            }
            if (listu1BG != null) {
                lenghtOfTotalFile += listu1BG.length;
                Log.d(TAG, " u1BG: " + listu1BG.length);
            }
        }
        Log.d(TAG, "totalSettingsFile()  lenghtOfTotalFile:" + lenghtOfTotalFile);

        return lenghtOfTotalFile;
    }

    /**
     * Counts the app items a restore covers: downloaded clocks, removable watch apps and
     * non-preloaded fonts. Example: 4 clocks with 1 preloaded, 3 watch apps with 2 removable and 2
     * fonts with none preloaded give 3 + 2 + 2 = 7. Any exception stops the count and the total
     * reached so far is returned.
     */
    public int totalAppFile(int mode) {
        int lenghtOfTotalFile = 0;
        boolean isInitialedGear = ICHostManager.getInstance().isGearInitialed(mIBackupRestoreManager.mDeviceId);
        Log.d(TAG, "totalAppFile isInitialedGear:" + isInitialedGear);

        try {
            ArrayList<ClocksSetup> clocksSetupList;
            ArrayList<MyAppsSetup> appList = new ArrayList<MyAppsSetup>();
            List<FontsInfo> fontAppList;

            // Lists come from the backup folder only for an initialized gear in mode 99, 6 or 5;
            // every other case reads the live device folder.
            if (isInitialedGear) {
                if(mode == 99 || mode == 6 || mode == 5) {
                    String backupFilePath = BackupRestoreUtils.getInternalPathForDeviceTypeBackup(mContext, mIBackupRestoreManager);
                    clocksSetupList = ClockUtils.readClockListXML(backupFilePath + "clocklist.xml");
                    this.readWappListXML(backupFilePath + "wapplist.xml", appList);
                    fontAppList = BackupRestoreUtils.parseFontList(backupFilePath + "fontlist.xml");
                    // A side effect of counting in the backup case: prefNumbersyncDoNotAgain in
                    // PrefSettings is reset to "false" for this device.
                    PrefUtils.setPreferenceWithFilename(mContext, mIBackupRestoreManager.mDeviceId, "PrefSettings", "prefNumbersyncDoNotAgain", String.valueOf(false));
                } else {
                    String filePath = BackupRestoreUtils.getInternalPathForDeviceType(mContext,mIBackupRestoreManager);
                    clocksSetupList = ClockUtils.readClockListXML(filePath + "clocklist.xml");
                    this.readWappListXML(filePath + "wapplist.xml", appList);
                    fontAppList = BackupRestoreUtils.parseFontList(filePath + "fontlist.xml");
                }
            } else {
                String filePath = BackupRestoreUtils.getInternalPathForDeviceType(mContext, mIBackupRestoreManager);
                clocksSetupList = ClockUtils.readClockListXML(filePath + "clocklist.xml");
                this.readWappListXML(filePath + "wapplist.xml", appList);
                fontAppList = BackupRestoreUtils.parseFontList(filePath + "fontlist.xml");
            }

            // A null clock or font list contributes nothing rather than failing the count.
            if (clocksSetupList != null) {
                for (ClocksSetup info : clocksSetupList) {
                    if (!info.getPreloadedState()) {
                        lenghtOfTotalFile++;
                    }
                }
            }

            if (appList != null) {
                for (MyAppsSetup myAppsSetup : appList) {
                    if (myAppsSetup.isRemovable()) {
                        lenghtOfTotalFile++;
                    }
                }
            }

            if (fontAppList != null) {
                for (FontsInfo info : fontAppList) {
                    if (!info.getPreloadState()) {
                        lenghtOfTotalFile++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "totalAppFile lenghtOfTotalFile:" + lenghtOfTotalFile);
        return lenghtOfTotalFile;
    }

    @Override
    public void onProgressRetry(int where) {

    }

    @Override
    public void onProgressError(int where, int error) {

    }

    @Override
    public void onProgressCancel(int where) {

    }

    /**
     * Called by onPostExecute with where 3 and a null package list after a run without failure;
     * passed on unchanged.
     */
    @Override
    public void onProgressComplete(int where, ArrayList<String> deletePackage) {
        mListener.onProgressComplete(where, deletePackage);
    }

    /**
     * progress is the running count of handled items, not a percentage; the update is dropped when
     * no listener is set.
     */
    @Override
    public void onUpdate(String description, int progress) {
        Log.d(TAG, "RestoreManager onProgressUpdate: " + description + " progress: " + progress);
        if (mListener != null) {
            mListener.onUpdate(description, progress);
        }
    }

    /**
     * True from startRestoreTask until onPostExecute or onCancelled runs.
     */
    public boolean isRunning() {
        return mIsRestoreRunning;
    }

    /**
     * Runs the restore off the main thread: doInBackground copies and merges while publishing the
     * running item count as a string, onProgressUpdate parses it back for onUpdate, and
     * onPostExecute reports success or failure. Nothing in the copy loops checks the cancelled
     * state; isCancel only silences progress and the final report.
     */
    class RestoreProgress extends AsyncTask<String, String, String> {
        /**
         * Set by the catch blocks of each routine and read once in onPostExecute; an empty backup
         * leaves it false, so that case reports success.
         */
        boolean bRestoreFail = false;
        /**
         * Set by onCancelled; once true, onProgressUpdate drops updates and onPostExecute reports
         * nothing.
         */
        boolean isCancel = false;

        /**
         * Assigns the outer class's mContext, so the context passed here replaces the
         * constructor's one for every later helper call.
         */
        public RestoreProgress(Context context) {
            mContext = context;
        }

        /**
         * AsyncTask to perform background process.
         */
        @Override
        protected String doInBackground(String... arg) {
            // Routine choice: phase-2 support without cross-device restore runs
            // doDeviceFilesRestore, cross-device restore runs doDeviceFilesRestoreCDR whatever the
            // phase-2 flag, and everything else runs the full restore inline below. The thread
            // carries its own name while working and is renamed AST:BNR before any return.
            Thread.currentThread().setName("AST:RestoreProgress");
            if (mSCloudBNRPHS2Supported && !isCDR) {
                 doDeviceFilesRestore();
             } else if(isCDR) {
                 doDeviceFilesRestoreCDR();
	     } else {
            long count = 0;
            int lenghtOfTotalFile = 0;

            HashMap<String, String> map = new HashMap<String, String>();
            HashMap<String, Integer> mapInt = new HashMap<String, Integer>();
            HashMap<String, Boolean> mapBool = new HashMap<String, Boolean>();
            // The device id comes from the connected gear, not from mIBackupRestoreManager; it
            // serves here only to read MODELNAME, which prefixes the model-specific preference
            // file names tested below.
            String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            String modelName = PrefUtils.getPreferenceWithFilename(mContext, deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");

            try {
                // With no listable backup root the branch returns null before anything is changed,
                // and onPostExecute then reports completion.
                File backupFolder = new File(BackupRestoreUtils.getIntCardPathForLocalBR(mContext, mIBackupRestoreManager));

                // check whether backup files exist
                if (backupFolder.listFiles() == null) {
                    Log.d(TAG, "there is no Backup Folder to restore");
                    Thread.currentThread().setName("AST:BNR");
                    return null;
                }

                String filesSrcPath = BackupRestoreUtils.getInternalPathForDeviceTypeBackup(mContext, mIBackupRestoreManager);
                String prefsSrcPath = BackupRestoreUtils.getInternalPathForPrefTypeBackup(mContext, mIBackupRestoreManager);
                String databaseSrcPath = BackupRestoreUtils.getInternalPathForDatabaseTypeBackup(mContext, mIBackupRestoreManager);
                String BGListSrcPath = BackupRestoreUtils.getInternalPathForBGListBackup(mContext, mIBackupRestoreManager);
				String digitalBGSrcPath = BackupRestoreUtils.getInternalPathForDigitalBGBackup(mContext, mIBackupRestoreManager);
				String myphotoBGSrcPath = BackupRestoreUtils.getInternalPathForMyPhotoBGBackup(mContext, mIBackupRestoreManager);
				String u1BGSrcPath = BackupRestoreUtils.getInternalPathForU1BGBackup(mContext, mIBackupRestoreManager);

                // Each destination is the live location matching one backup source folder; the
                // wallpaper and gallery destinations are per device like their sources.
                String fileDestPath = BackupRestoreUtils.getInternalPathForDeviceType(mContext, mIBackupRestoreManager);
                String prefsDestPath = BackupRestoreUtils.getInternalPathForSharePref(mContext);
                String databasesDestPath = BackupRestoreUtils.getInternalPathForDatabases(mContext);
                String BGListDestPath = BackupRestoreUtils.getInternalPathForBGList(mContext, mIBackupRestoreManager);
				String digitalBGDestPath = BackupRestoreUtils.getInternalPathForDigitalBG(mContext, mIBackupRestoreManager);
				String myphotoBGDestPath = BackupRestoreUtils.getInternalPathForMyPhotoBG(mContext, mIBackupRestoreManager);
				String u1BGDestPath = BackupRestoreUtils.getInternalPathForU1BG(mContext, mIBackupRestoreManager);

                File[] listFiles = new File(filesSrcPath).listFiles();
                File[] listPrefs = new File(prefsSrcPath).listFiles();
                File[] listDatabases = new File(databaseSrcPath).listFiles();

                // Kept as a File even when the list is absent; every later use checks exists().
                File bgListFile = new File(BGListSrcPath + "HomeBackground_Gallery.xml");

				File digitalBGDir = new File(digitalBGSrcPath);
                File[] listdigitalBG = null;
				if(digitalBGDir.exists()) {
					listdigitalBG = digitalBGDir.listFiles();
				}

				File myphotoBGDir = new File(myphotoBGSrcPath);
                File[] listmyphotoBG = null;
				if(myphotoBGDir.exists()) {
					listmyphotoBG = myphotoBGDir.listFiles();
				}

				File u1BGDir = new File(u1BGSrcPath);
                File[] listU1BG = null;
				if(u1BGDir.exists()) {
					listU1BG = u1BGDir.listFiles();
				}

                // Same tally as totalSettingsFile; it is used only at the end to top the published
                // count up to this total.
                if (listFiles != null) {
                    lenghtOfTotalFile = listFiles.length + 3;
                }
                if (listPrefs != null) {
                    lenghtOfTotalFile += listPrefs.length;
                }
                if (listDatabases != null) {
                    lenghtOfTotalFile += listDatabases.length;
                }
                if (bgListFile != null && bgListFile.exists()) {
                    lenghtOfTotalFile += 1;
                }
                if (listdigitalBG != null) {
                    lenghtOfTotalFile += listdigitalBG.length;
                }
                if (listmyphotoBG != null) {
                    lenghtOfTotalFile += listmyphotoBG.length;
                }
                if (listU1BG != null) {
                    lenghtOfTotalFile += listU1BG.length;
                }

                Log.d(TAG, "doInBackground  lenghtOfTotalFile:" + lenghtOfTotalFile);

                // For files
                if (listFiles != null) {
                    // Empties the live files folder before the copy, except pngs, the four listing
                    // files and the gallery list, files ending _settings.xml or _result.xml, and
                    // files inside a create_clock_settings_xml folder; see DeleteDir.
                    DeleteDir(fileDestPath);
                    File fileDestFolder = new File(fileDestPath);
                    if (!fileDestFolder.exists()) {
                        boolean filemkCheck = fileDestFolder.mkdir();
                        Log.d(TAG, "filemkCheck : " + filemkCheck);
                    }
                    // Every entry of the backup files folder counts one step, whether it is
                    // copied, skipped or a subfolder.
                    for (File listFile : listFiles) {
                        if (listFile.isFile()) {
                            // File name after the last '/', used for both the destination path and
                            // the skip test.
                            String filename = listFile.toString().substring(listFile.toString().lastIndexOf('/') + 1);
                            String filepath = fileDestPath + File.separator + filename;
                            File saveFile = new File(filepath);

                            /**
                             * Clock, wapp, font and tts listing files are not copied here.
                             */
                            if (filename.equals("clocklist.xml") || filename.equals("wapplist.xml")
                                    || filename.equals("fontlist.xml")
                                    || filename.equals("ttslist.xml")) {
                                // The four listing files are left for the merge steps after the
                                // databases, which read them from the backup folder and rewrite
                                // the live ones; each still counts one step here.
                                count += 1;
                                publishProgress("" + count);
                                continue;
                            }

                            boolean saveFileReadCheck = saveFile.setReadable(true);
                            BackupRestoreUtils.createFile(saveFile);
                            if (!saveFileReadCheck) {
                                Log.d(TAG, "permission denied---");
                            }
                            if (!saveFile.setWritable(true)) {
                                Log.d(TAG, "permission denied---");
                            }
                            BackupRestoreUtils.copyFileToDestination(listFile, saveFile, "files");

                        } else if (listFile.isDirectory()) {
                            // A subfolder is copied whole; a copy failure is only logged, and the
                            // folder still counts as one step.
                            File dirDest = new File(fileDestPath + File.separator + listFile.getName());
                            boolean resMkDir = dirDest.mkdirs();
                            Log.d(TAG, "resMkDir = " + resMkDir);
                            try {
                                BackupRestoreUtils.copyDirectory(listFile, dirDest);
                            } catch (IOException e) {
                                Log.d(TAG, "copyDirectory failed : " + e);
                            }
                        }
                        count += 1;
                        publishProgress("" + count);

                        Log.d(TAG, "files file name= " + listFile.getName() + " path= " + listFile.getPath());
                    }

                    // For prefs
                    if (listPrefs != null) {
                        // Preferences are restored only inside the files branch, so a backup
                        // without a listable files folder restores no preferences, databases or
                        // wallpapers either.
                        Log.d(TAG, "Restore Prefs !!");
                        File prefsDestFolder = new File(prefsDestPath);
                        if (!prefsDestFolder.exists()) {
                            boolean resMkDir = prefsDestFolder.mkdir();
                            Log.d(TAG, "resMkDir = " + resMkDir);
                        }
                        for (File listPref : listPrefs) {
                            // Excluded names are counted without being written; every other
                            // preference either replaces the live file or goes through the
                            // key-by-key merge.
                            String filename = listPref.toString().substring(listPref.toString().lastIndexOf('/') + 1);

                            // Version, connection and device state preferences are not restored
                            if (!appVerFile.equals(filename) && !connectedDevicesByType.equals(filename)
                                    && !hmStatus_timestamp.equals(filename) && !hmStatus_deviceType.equals(filename)
                                    && !preapkinstall.equals(filename) && !scsPref.equals(filename)
                                    && !CM_CONNECTED_WEARABLE_PREF.equals(filename) && !CM_CONNECTED_WEARABLE_BLEACS_PREF.equals(filename)
                                    && !CM_SCS_CONNECTED_WEARABLE_PREF.equals(filename) && !CM_DEVICE_FEATURE_PREF.equals(filename)
                                    && !PREF_SAP_PROFILE_VERSION.equals(filename) && !PREF_WEARABLE_ADVERTISE_MODE.equals(filename)
                                    && !GEAR_NUMBER_PREF.equals(filename)) {

                                /**
                                 * bnr_hm_shared_preference and, when copySharedPref is set, the model's
                                 * installed app preferences are read from the file and stored key by key
                                 * instead of being copied as files.
                                 */

                                if (!"bnr_hm_shared_preference.xml".equals(filename) &&
                                        (!(copySharedPref) ||
                                                !(
                                                        (new StringBuilder().append(modelName).append("_").append("bnr_installed_clock_app").append(".xml").toString()).equals(filename)
                                                                || (new StringBuilder().append(modelName).append("_").append("bnr_installed_wapp_app").append(".xml").toString()).equals(filename)
                                                                || (new StringBuilder().append(modelName).append("_").append("bnr_installed_wgt_only_app").append(".xml").toString()).equals(filename)
                                                                || (new StringBuilder().append(modelName).append("_").append("bnr_installed_wgt_sign_data").append(".xml").toString()).equals(filename)))) {
                                    // Ordinary preferences replace the live file. Example with
                                    // MODELNAME "M": when copySharedPref is set,
                                    // "M_bnr_installed_clock_app.xml" takes the key-by-key branch
                                    // instead; when it is clear, that file is copied here like any
                                    // other. bnr_hm_shared_preference.xml always takes the
                                    // key-by-key branch. A null model name yields names starting
                                    // "null_", as StringBuilder appends null that way.
                                    String prefsPath = prefsDestPath + File.separator + filename;
                                    File saveFile = new File(prefsPath);

                                    // The live file is deleted so createFile starts an empty one
                                    // before the copy.
                                    if (saveFile.exists()) {
                                        boolean saveFileDeleteCheck = saveFile.delete();
                                        Log.d(TAG, "saveFileDeleteCheck : " + saveFileDeleteCheck);
                                    }

                                    BackupRestoreUtils.createFile(saveFile);
                                    if (!saveFile.setReadable(true)) {
                                        Log.d(TAG, "permission denied---");
                                    }
                                    if (!saveFile.setWritable(true)) {
                                        Log.d(TAG, "permission denied---");
                                    }
                                    BackupRestoreUtils.copyFileToDestination(listPref, saveFile, "preferences");
                                    count += 1;
                                    publishProgress("" + count);
                                }
                                else {
                                    // Key-by-key merge: the three maps are reused across files and
                                    // so cleared first, parseXML fills them from the backup file,
                                    // and saveSharedPreference writes them into the preference
                                    // named after the file without ".xml". Keys present in the
                                    // live preference but absent from the backup are left in
                                    // place.
                                    Log.d(TAG, "pref_log doInBackground() check pref " + filename);
                                    map.clear();
                                    mapInt.clear();
                                    mapBool.clear();
                                    parseXML(listPref, map, mapInt, mapBool);
                                    saveSharedPreference(listPref.getName().replace(".xml", ""), map, mapInt, mapBool);
                                    count += 1;
                                    publishProgress("" + count);
                                }
                            } else {
                                // Excluded preference: one step, nothing written.
                                count += 1;
                                publishProgress("" + count);
                            }
                        }

                        // For Databases
                        if (listDatabases != null) {
                            // Databases, history wallpapers, the gallery list and the merge steps
                            // are all nested under this branch, so they run only when the files,
                            // preference and database folders could all be listed.
                            Log.d(TAG, "listDatabases Files !!");
                            File databaseDestFolder = new File(databasesDestPath);
                            if (!databaseDestFolder.exists()) {
                                boolean filemkCheck = databaseDestFolder.mkdir();
                                Log.d(TAG, "databaseDestFolder : " + filemkCheck);
                            }
                            // Each backup database file is written over the live file of the same
                            // name.
                            for (File listFile : listDatabases) {
                                String filename = listFile.toString().substring(listFile.toString().lastIndexOf('/') + 1);
                                String filepath = databasesDestPath + File.separator + filename;
                                File saveFile = new File(filepath);
                                BackupRestoreUtils.createFile(saveFile);
                                if (!saveFile.setReadable(true)) {
                                    Log.d(TAG, "permission denied---");
                                }
                                if (!saveFile.setWritable(true)) {
                                    Log.d(TAG, "permission denied---");
                                }
                                BackupRestoreUtils.copyFileToDestination(listFile, saveFile, "databases");
                                count += 1;
                                publishProgress("" + count);
                            }

							 // For HistoryBG List and HistoryBG
                            if (listdigitalBG != null) {
                                // Digital history wallpapers: an existing live folder is emptied
                                // through WallpaperManager first, then each backup file is copied
                                // and registered with restoreHistoryBGToWMS under its file name,
                                // one step each.
                                Log.d(TAG, "listdigitalBG Files !!");
                                // create destination folder.
                                File DigitalBGDestFolder = new File(digitalBGDestPath);
                                if (!DigitalBGDestFolder.exists()) {
                                    boolean filemkCheck = DigitalBGDestFolder.mkdir();
                                    Log.d(TAG, "listdigitalBGDestFolder : " + filemkCheck);
                                } else {
                                    Log.d(TAG, "Clean up the destination folder");
                                    // Clearing first makes the live set equal the backup set
                                    // instead of a union of both.
                                    WallpaperManager.getInstance().deleteAllHistoryBG(mIBackupRestoreManager.mDeviceId, "digital", digitalBGDestPath, true);
                                }
                                for (File listFile : listdigitalBG) {
                                    // copy list to destinistion folder.
                                    String filename = listFile.toString().substring(listFile.toString().lastIndexOf('/') + 1);
                                    Log.d(TAG, "filename : " + filename);
                                    // The name is appended without a separator, so the path from
                                    // getInternalPathForDigitalBG has to end with one for the file
                                    // to land inside the folder; the photo and u1 paths are built
                                    // the same way.
                                    String filepath = digitalBGDestPath + filename;
                                    Log.d(TAG, "filepath : " + filepath);

                                    File saveFile = new File(filepath);

                                    BackupRestoreUtils.createFile(saveFile);
                                    if (!saveFile.setReadable(true)) {
                                        Log.d(TAG, "permission denied---");
                                    }
                                    if (!saveFile.setWritable(true)) {
                                        Log.d(TAG, "permission denied---");
                                    }
                                    BackupRestoreUtils.copyFileToDestination(listFile, saveFile, "wallpaper");

                                    // register the restored history wallpaper
                                    WallpaperManager.getInstance().restoreHistoryBGToWMS(mIBackupRestoreManager.mDeviceId, "digital", filename);

                                    count += 1;
                                    publishProgress("" + count);
                                }

                            } else {
                                Log.d(TAG, "there is no HistoryBG for digital to restore");
                            }

                            // For HistoryBG List and HistoryBG
                            if (listmyphotoBG != null) {
                                // Same steps as the digital set, for the "photo" type and its
                                // folder.
                                Log.d(TAG, "listmyphotoBG Files !!");
                                // create destination folder.
                                File myphotoBGDestFolder = new File(myphotoBGDestPath);
                                if (!myphotoBGDestFolder.exists()) {
                                    boolean filemkCheck = myphotoBGDestFolder.mkdir();
                                    Log.d(TAG, "myphotoBGDestFolder : " + filemkCheck);
                                } else {
                                    Log.d(TAG, "Clean up the destination folder");
                                    WallpaperManager.getInstance().deleteAllHistoryBG(mIBackupRestoreManager.mDeviceId, "photo", myphotoBGDestPath, true);
                                }
                                for (File listFile : listmyphotoBG) {
                                    // copy list to destinistion folder.
                                    String filename = listFile.toString().substring(listFile.toString().lastIndexOf('/') + 1);
                                    Log.d(TAG, "filename : " + filename);
                                    String filepath = myphotoBGDestPath + filename;
                                    Log.d(TAG, "filepath : " + filepath);

                                    File saveFile = new File(filepath);

                                    BackupRestoreUtils.createFile(saveFile);
                                    if (!saveFile.setReadable(true)) {
                                        Log.d(TAG, "permission denied---");
                                    }
                                    if (!saveFile.setWritable(true)) {
                                        Log.d(TAG, "permission denied---");
                                    }
                                    BackupRestoreUtils.copyFileToDestination(listFile, saveFile, "wallpaper");

                                    // register the restored history wallpaper
                                    WallpaperManager.getInstance().restoreHistoryBGToWMS(mIBackupRestoreManager.mDeviceId, "photo", filename);

                                    count += 1;
                                    publishProgress("" + count);
                                }

                            } else {
                                Log.d(TAG, "there is no HistoryBG for my photo to restore");
                            }

                            // For HistoryBG List and HistoryBG
                            if (listU1BG != null) {
                                // Same steps again, for the "u1" type and its folder.
                                Log.d(TAG, "listU1BG Files !!");
                                // create destination folder.
                                File u1BGDestFolder = new File(u1BGDestPath);
                                if (!u1BGDestFolder.exists()) {
                                    boolean filemkCheck = u1BGDestFolder.mkdir();
                                    Log.d(TAG, "u1BGDestFolder : " + filemkCheck);
                                } else {
                                    Log.d(TAG, "Clean up the destination folder");
                                    WallpaperManager.getInstance().deleteAllHistoryBG(mIBackupRestoreManager.mDeviceId, "u1", u1BGDestPath, true);
                                }

                                for (File listFile : listU1BG) {
                                    // copy list to destinistion folder.
                                    String filename = listFile.toString().substring(listFile.toString().lastIndexOf('/') + 1);
                                    Log.d(TAG, "filename : " + filename);
                                    String filepath = u1BGDestPath + filename;
                                    Log.d(TAG, "filepath : " + filepath);

                                    File saveFile = new File(filepath);

                                    BackupRestoreUtils.createFile(saveFile);
                                    if (!saveFile.setReadable(true)) {
                                        Log.d(TAG, "permission denied---");
                                    }
                                    if (!saveFile.setWritable(true)) {
                                        Log.d(TAG, "permission denied---");
                                    }
                                    BackupRestoreUtils.copyFileToDestination(listFile, saveFile, "wallpaper");

                                    // register the restored history wallpaper
                                    WallpaperManager.getInstance().restoreHistoryBGToWMS(mIBackupRestoreManager.mDeviceId, "u1", filename);
                                    count += 1;
                                    publishProgress("" + count);
                                }

                            } else {
                                Log.d(TAG, "there is no HistoryBG for u1 to restore");
                            }

                            // Gallery list: a live list plus a backed-up one are merged by
                            // restoreBackgroudXML; a live list without a backed-up one is deleted;
                            // with no live list the backed-up one is copied if present. Only the
                            // merge and copy cases publish a step, matching the tally's +1, which
                            // exists only when the backed-up list is present.
                            if (FileUtils.isExistedFile(BGListDestPath + "HomeBackground_Gallery.xml")) {
                                if (bgListFile != null && bgListFile.exists()) {
                                    // merge the backed-up list into the current one
                                    Log.d(TAG, "need parsing : " + "HomeBackground_Gallery.xml");
                                    // The live list is passed first and the backed-up list second.
                                    WallpaperManager.getInstance().restoreBackgroudXML(BGListDestPath + "HomeBackground_Gallery.xml",
                                            BGListSrcPath + "HomeBackground_Gallery.xml", mIBackupRestoreManager);
                                    count += 1;
                                    publishProgress("" + count);
                                } else {
                                    // A live list with no backed-up counterpart is removed without
                                    // a progress step.
                                    FileUtils.deleteFileInFolder(BGListDestPath, "HomeBackground_Gallery.xml");
                                }

                            } else {
                                // no current list: copy the backed-up list as is
                                Log.d(TAG, "no parsing : " + "HomeBackground_Gallery.xml");

                                if (bgListFile != null && bgListFile.exists()) {
                                    File saveFile = new File(BGListDestPath + "HomeBackground_Gallery.xml");
                                    BackupRestoreUtils.createFile(saveFile);
                                    if (!saveFile.setReadable(true)) {
                                        Log.d(TAG, "permission denied---");
                                    }
                                    if (!saveFile.setWritable(true)) {
                                        Log.d(TAG, "permission denied---");
                                    }
                                    BackupRestoreUtils.copyFileToDestination(bgListFile, saveFile, "files");
                                    count += 1;
                                    publishProgress("" + count);
                                } else {
                                    Log.d(TAG, "there is no HistoryBG list to restore");
                                }
                            }

                            // Sends MSG_RESTORE_START for this device once every file is in place;
                            // the returned value is ignored.
                            restoreStartRequest();
                            count += 1;
                            publishProgress("" + count);

                            // Restore app order data
                            AppsDataJSONReceiver.getInstance().appOrderRestoreSync(mIBackupRestoreManager.mDeviceId);

                            // The clock and watch app merges run after all copies because they
                            // read the live and backup clocklist.xml and wapplist.xml; either may
                            // throw, which ends the run as failed through the catch below.
                            verifyClockAppPreloadState();
                            verifyWatchAppPreloadState();
                            // update restored clock items and watch apps
                            count += 1;
                            publishProgress("" + count);

                            // For FontApp
                            verifyFontAppPreloadState();

                            //For TTS App
                            removeTTSAppDuringRestore();
                            // One step covers both the font merge and the TTS handling.
                            count += 1;
                            publishProgress("" + count);
                            Log.d(TAG, "After Restore lenghtOfTotalFile:" + lenghtOfTotalFile);
                            Log.d(TAG, "After Restore count:" + count);

                            // Publishes the predicted total when fewer steps were counted, so the
                            // last update reaches the figure totalSettingsFile gives.
                            if (count < lenghtOfTotalFile) {
                                publishProgress("" + lenghtOfTotalFile);

                            }

                        } else {
                            // Without databases the branch returns before the wallpapers, restore
                            // start and merges, and before mRestoreAfterReset is cleared; the same
                            // holds for the two returns below.
                            Log.d(TAG, "there is no Databases to restore");
                            Thread.currentThread().setName("AST:BNR");
                            return null;
                        }
                    } else {
                        Log.d(TAG, "there is no prefs to restore");
                        Thread.currentThread().setName("AST:BNR");
                        return null;
                    }
                } else {
                    Log.d(TAG, "there is no files to restore");
                    Thread.currentThread().setName("AST:BNR");
                    return null;
                }
            } catch (RuntimeException e) {
                // Any exception, including one thrown by a merge helper, marks the run failed, and
                // onPostExecute then sends the error message instead of completion.
                bRestoreFail = true;
                e.printStackTrace();
            } catch (Exception e) {
                bRestoreFail = true;
                e.printStackTrace();
            }
            }
            // Reached after either separate routine or the full restore without an early return;
            // startRestoreTask computes the flag afresh for the next run.
            mRestoreAfterReset = false;
            Thread.currentThread().setName("AST:BNR");
            return null;
        }

        /**
         * Cross-device restore: copies only what carries over between models. From the files
         * folder it merges notification_morenotifications.xml and copies settings and notification
         * files; from preferences it copies two files and lifts three values out of
         * bnr_hm_shared_preference; databases are copied; history wallpapers are added without
         * replacing existing ones; the gallery list is not touched. The clock, watch app, font and
         * TTS steps then run as in the full restore.
         */
        private void doDeviceFilesRestoreCDR() {

            long count = 0;
            int lenghtOfTotalFile = 0;
            String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType(
                    "Gear");
            ArrayList<MyAppsSetup> appList = new ArrayList<MyAppsSetup>();
            try {
                File backupFolder = new File(BackupRestoreUtils.getIntCardPathForLocalBR(mContext, mIBackupRestoreManager));
                // check whether backup files exist
                if (backupFolder.listFiles() != null) {
                    String filesSrcPath = BackupRestoreUtils.getInternalPathForDeviceTypeBackup(
                            mContext, mIBackupRestoreManager);
                    String prefsSrcPath = BackupRestoreUtils.getInternalPathForPrefTypeBackup(
                            mContext, mIBackupRestoreManager);
                    String databaseSrcPath = BackupRestoreUtils.getInternalPathForDatabaseTypeBackup(
                            mContext, mIBackupRestoreManager);
					String digitalBGSrcPath = BackupRestoreUtils.getInternalPathForDigitalBGBackup(
                            mContext, mIBackupRestoreManager);
					String myphotoBGSrcPath = BackupRestoreUtils.getInternalPathForMyPhotoBGBackup(
                            mContext, mIBackupRestoreManager);
					String u1BGSrcPath = BackupRestoreUtils.getInternalPathForU1BGBackup(
                            mContext, mIBackupRestoreManager);
                    String fileDestPath = BackupRestoreUtils.getInternalPathForDeviceType(
                            mContext, mIBackupRestoreManager);
                    String prefsDestPath = BackupRestoreUtils.getInternalPathForSharePref(
                            mContext);
                    String databasesDestPath = BackupRestoreUtils.getInternalPathForDatabases(
                            mContext);
					String digitalBGDestPath = BackupRestoreUtils.getInternalPathForDigitalBG(
                            mContext, mIBackupRestoreManager);
					String myphotoBGDestPath = BackupRestoreUtils.getInternalPathForMyPhotoBG(
                            mContext, mIBackupRestoreManager);
					String u1BGDestPath = BackupRestoreUtils.getInternalPathForU1BG(
                            mContext, mIBackupRestoreManager);
                    File[] listFiles = new File(filesSrcPath).listFiles();
                    File[] listPrefs = new File(prefsSrcPath).listFiles();
                    File[] listDatabases = new File(databaseSrcPath).listFiles();

                    File digitalBGDir = new File(digitalBGSrcPath);
                    File[] listdigitalBG = null;
                    if (digitalBGDir.exists()) {
                        listdigitalBG = digitalBGDir.listFiles();
                    }

                    File myphotoBGDir = new File(myphotoBGSrcPath);
                    File[] listmyphotoBG = null;
                    if (myphotoBGDir.exists()) {
                        listmyphotoBG = myphotoBGDir.listFiles();
                    }

                    File u1BGDir = new File(u1BGSrcPath);
                    File[] listU1BG = null;
                    if (u1BGDir.exists()) {
                        listU1BG = u1BGDir.listFiles();
                    }

                    // Same tally as the full restore minus the gallery list; a shortfall at the
                    // end is only logged here.
                    if (listFiles != null) {
                        lenghtOfTotalFile = listFiles.length + 3;
                    }
                    if (listPrefs != null) {
                        lenghtOfTotalFile += listPrefs.length;
                    }
                    if (listDatabases != null) {
                        lenghtOfTotalFile += listDatabases.length;
                    }

                    if (listdigitalBG != null) {
                        lenghtOfTotalFile += listdigitalBG.length;
                    }
                    if (listmyphotoBG != null) {
                        lenghtOfTotalFile += listmyphotoBG.length;
                    }
                    if (listU1BG != null) {
                        lenghtOfTotalFile += listU1BG.length;
                    }
                    Log.d(TAG + SUB_TAG, "doInBackground  lenghtOfTotalFile:"
                            + lenghtOfTotalFile);
                    // The backup watch app list decides below which per-app _settings.xml files
                    // are restored.
                    readWappListXML(filesSrcPath + "wapplist.xml", appList);
                    Log.d(TAG + SUB_TAG, "doInBackground  WapplistSize:" + appList.size());

                    // For files
                    if (listFiles != null) {
                        for (File listFile : listFiles) {
                            // Feeds only the log line; every entry counts one step whether copied
                            // or not.
                            boolean isRestoredOrCopied = false;
                            if (listFile.isFile()) {
                                String filename = listFile.toString().substring(
                                        listFile.toString().lastIndexOf('/') + 1);

                                String filepath = fileDestPath + File.separator + filename;
                                File saveFile = new File(filepath);
                                String fileName = listFile.getName();
                                Log.d(TAG + SUB_TAG, "doInBackground ListFile: FileName :" + fileName);
                                // More-notifications merge. Example: backup has A (marked) and B,
                                // the live file has A (unmarked) and C, and A and B are installed
                                // on the phone. A's live entry takes the backup mark and moves to
                                // the end, B has no live entry and is dropped, giving C, A
                                // (marked). Without a live file, every installed backup entry is
                                // taken as is.
                                if (fileName.equals(XML_MORE_NOTIFICATIONS_FILENAME)) {
                                        boolean isDevieFileExits = false;
                                        isRestoredOrCopied = true;
                                        moreNotificationsBakupListApp = readMoreNotiListXMl(listFile);
                                        Log.d(TAG + SUB_TAG, "doInBackground ListFile: Backup Notication data");
                                        for( NotificationApp app : moreNotificationsBakupListApp) {
                                            Log.d(TAG + SUB_TAG, "doInBackground ListFile: Backup Notication data");
                                            Log.d(TAG + SUB_TAG, "PackageName :"+ app.getPackageName());
                                            Log.d(TAG + SUB_TAG, "marked :" + app.getMark());
                                            Log.d(TAG + SUB_TAG, "**********************************");
                                        }
                                        if (!saveFile .exists()) {
                                            Log.d(TAG + SUB_TAG, "doInBackground ListFile: saveFile Not existed");
                                            moreNotificationsDeviceListApp = new ArrayList<NotificationApp>();
                                        } else {
                                            isDevieFileExits = true;
                                            Log.d(TAG + SUB_TAG, "doInBackground ListFile: saveFile is existed: isDevieFileExits:" + isDevieFileExits);
                                            moreNotificationsDeviceListApp = readMoreNotiListXMl(saveFile);
                                            Log.d(TAG + SUB_TAG, "doInBackground ListFile: device Notication data");
                                            for( NotificationApp app : moreNotificationsBakupListApp) {
                                                Log.d(TAG + SUB_TAG, "PackageName :"+ app.getPackageName());
                                                Log.d(TAG + SUB_TAG, "marked :" + app.getMark());
                                                Log.d(TAG + SUB_TAG, "**********************************");
                                            }
                                        }
                                        ArrayList<NotificationApp> addList = new ArrayList<NotificationApp>();
                                        Log.d(TAG + SUB_TAG, "doInBackground ListFile: moreNotificationsBakupListApp :" + moreNotificationsBakupListApp);
                                        Log.d(TAG + SUB_TAG, "doInBackground ListFile: moreNotificationsDeviceListApp :" + moreNotificationsDeviceListApp);
                                        for (NotificationApp data : moreNotificationsBakupListApp) {
                                            if (data.getPackageName() != null) {
                                                // Backup entries whose package is not installed on
                                                // the phone are ignored; live entries stay whether
                                                // or not they are installed.
                                                boolean isAppInstalled = isAppInstalled(data.getPackageName());
                                                Log.d(TAG + SUB_TAG, "doInBackground ListFile: PackageName :" + data.getPackageName() + "isAppInstalled:" + isAppInstalled);
                                                if (isAppInstalled) {
                                                    if (isDevieFileExits) {
                                                        Iterator<NotificationApp> iter = moreNotificationsDeviceListApp.iterator();
                                                        while (iter.hasNext()) {
                                                            NotificationApp deviceApp = iter.next();
                                                            if (deviceApp.getPackageName().equals(data.getPackageName())) {
                                                                deviceApp.setMark(data.getMark());
                                                                if (addList != null) {
                                                                    addList.add(deviceApp);
                                                                }
                                                                iter.remove();
                                                            }
                                                        }
                                                    } else {
                                                        addList.add(data);
                                                    }
                                                }
                                            }
                                        }
                                        if (!addList.isEmpty()) {
                                            for (NotificationApp addData : addList) {
                                                moreNotificationsDeviceListApp.add(addData);
                                            }
                                        }
                                        Log.d(TAG + SUB_TAG, "doInBackground ListFile: device Final Notication data");
                                        for( NotificationApp app : moreNotificationsBakupListApp) {
                                            Log.d(TAG + SUB_TAG, "PackageName :"+ app.getPackageName());
                                            Log.d(TAG + SUB_TAG, "marked :" + app.getMark());
                                            Log.d(TAG + SUB_TAG, "**********************************");
                                        }
                                        INotificationManager notificationManager =  ManagerUtils.getNotificationManager(deviceId);
                                        // The merged list goes to the connected gear's
                                        // notification manager as list type 2; the backed-up file
                                        // is not copied over the live one.
                                        notificationManager.setNotificationAppList(2, moreNotificationsDeviceListApp);
                                } else if (fileName.equals("settings_result.xml") || fileName.equals(XML_SETTINGS_NOTIFICATIONS_FILENAME)
                                        || fileName.equals(XML_ALERT_NOTIFICATIONS_FILENAME) || fileName.equals(XML_NORMAL_NOTIFICATIONS_FILENAME)
                                        || fileName.equals(XML_GEAR_NOTIFICATIONS_FILENAME) || fileName.endsWith("_settings.xml")) {

                                    // Settings files. A name containing _settings.xml, other than
                                    // notification_settings.xml, is restored only if it equals the
                                    // SettingFileName of an app in the backup wapplist; apps with
                                    // an empty setting name are passed over. Example: with apps
                                    // naming "a_settings.xml" and "b_settings.xml",
                                    // "b_settings.xml" is copied and "c_settings.xml" is not. If
                                    // no app has a non-empty setting name, isNeedRestore keeps its
                                    // initial true and the file is copied.
                                    boolean isNeedRestore = true;
                                    isRestoredOrCopied=true;
                                    if (!fileName.equals(XML_SETTINGS_NOTIFICATIONS_FILENAME) && fileName.contains("_settings.xml")) {
                                        // Check the App is installed, by matching the App setting file names.
                                        isRestoredOrCopied=false;
                                        for (MyAppsSetup setup : appList) {
                                            String SettingFileName =setup.getSettingFileName();
                                            if (!SettingFileName.isEmpty()) {
                                                Log.d(TAG + SUB_TAG, "FileList  SettingFileName:" + SettingFileName);
                                                if (fileName.equals(SettingFileName)) {
                                                    isNeedRestore = true;
                                                    isRestoredOrCopied=true;
                                                    break;
                                                }
                                                isNeedRestore = false;
                                            }
                                        }
                                    }
                                    Log.d(TAG + SUB_TAG, "doDeviceFilesRestore : isNeedRestore :" + isNeedRestore);
                                    // The live file is deleted before the copy; any other file
                                    // name in the files folder is not copied at all in this
                                    // routine.
                                    if (isNeedRestore) {
                                        if (saveFile.exists()) {
                                            saveFile.delete();
                                        }
                                        copyFile(listFile, saveFile, "files");

                                    }
                                }
                            }

                            count += 1;
                            publishProgress("" + count);

                            Log.d(TAG + SUB_TAG, "files file name= " + listFile.getName()
                                    + " path= " + listFile.getPath()+", isRestoredOrCopied:"+isRestoredOrCopied);
                        }

                        // For prefs
                        if (listPrefs != null) {
                            Log.d(TAG, "Restore Prefs !!");
                            File prefsDestFolder = new File(prefsDestPath);
                            if (!prefsDestFolder.exists()) {
                                boolean resMkDir = prefsDestFolder.mkdir();
                                Log.d(TAG + SUB_TAG, "resMkDir = " + resMkDir);
                            }
                            // Only two preference files are copied over, bnr_hm_shared_preference
                            // is handled by value, and every other file is skipped; each one still
                            // counts a step.
                            for (File listPref : listPrefs) {
                                boolean isRestoredOrCopied = false;
                                String filename = listPref.toString().substring(
                                        listPref.toString().lastIndexOf('/') + 1);
                                String fileName = listPref.getName();
                                Log.d(TAG + SUB_TAG, "doInBackground ListPref: FileName :" + fileName);
                                String prefsPath = prefsDestPath + File.separator + filename;
                                File saveFile = new File(prefsPath);
                                 /* Copy only those preferences which are Compatable for CDR.*/
                                if (fileName.equals("bnr_dual_clock_city_pref.xml")
                                        || fileName.equals("bnr_EMERGENCY_CONTACT_ID.xml")) {
                                    // These two files replace their live copies outright.
                                    isRestoredOrCopied = true;
                					/*
                					 * delete the existing file
                					 * and then copy
                					 */
                                    if (saveFile.exists()) {
                                        boolean saveFileDeleteCheck = saveFile
                                                .delete();
                                        Log.d(TAG + SUB_TAG, "saveFileDeleteCheck : "
                                                + saveFileDeleteCheck);
                                    }
                                    copyFile(listPref, saveFile, "preferences");
                                } else if (fileName.equals("bnr_hm_shared_preference.xml")) {
                                    /*
                                     * separate mechanism for
                                     * restoring SOS setting in CDR
                                     * case
                                     */
                                    String prefsPath_temp = prefsDestPath + File.separator
                                            + "temp_" + filename;
                                    // The backup copy gets a temp_ name so it can be opened as its
                                    // own preference without overwriting the live
                                    // bnr_hm_shared_preference; it is deleted once the three
                                    // values are written.
                                    File saveFile1 = new File(prefsPath_temp);
                                    copyFile(listPref, saveFile1, "preferences");
                                    // Opened by the temp file's name without ".xml", from the
                                    // context FileEncryptionUtils returns; a missing key yields
                                    // "0" for the two help settings and "false" for
                                    // sync_wifi_profiles_available.
                                    SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(mContext).getSharedPreferences("temp_bnr_hm_shared_preference", Context.MODE_PRIVATE);
                                    String SOS_setting = pref.getString(
                                            SEND_HELP_PREF,
                                            String.valueOf(0));
                                    // Written per device through PrefUtils instead of restoring
                                    // the whole shared preference file.
                                    PrefUtils.updatePreference(mContext, deviceId,
                                            SEND_HELP_PREF, SOS_setting);
                                    String SOS_Delay = pref
                                            .getString(
                                                    SEND_HELP_DELAY_TIMER_PREF,
                                                    String.valueOf(0));
                                    PrefUtils.updatePreference(mContext, deviceId,
                                            SEND_HELP_DELAY_TIMER_PREF, SOS_Delay);

                                    String wifi_prof_sync = pref
                                            .getString(
                                                    "sync_wifi_profiles_available",
                                                    String.valueOf(false));
                                    PrefUtils.updatePreference(mContext, deviceId,
                                            "sync_wifi_profiles_available", wifi_prof_sync);

                                    if (saveFile1.exists()) {
                                        saveFile1.delete();
                                    }
                                }
                                Log.d(TAG + SUB_TAG, "files file name= "
                                        + listPref.getName() + " path= " + listPref.getPath()+", isRestoredOrCopied:"+isRestoredOrCopied);
                                count += 1;
                                publishProgress("" + count);
                            }

                            // For Databases
                            if (listDatabases != null) {
                                Log.d(TAG + SUB_TAG, "listDatabases Files !!");
                                File databaseDestFolder = new File(databasesDestPath);
                                if (!databaseDestFolder.exists()) {
                                    boolean filemkCheck = databaseDestFolder.mkdir();
                                    Log.d(TAG + SUB_TAG, "databaseDestFolder : " + filemkCheck);
                                }
                                // Databases are copied over the live files as in the full restore.
                                for (File listFile : listDatabases) {
                                    String filename = listFile.toString().substring(
                                            listFile.toString().lastIndexOf('/') + 1);
                                    String filepath = databasesDestPath + File.separator + filename;
                                    File saveFile = new File(filepath);
                                    BackupRestoreUtils.createFile(saveFile);
                                    if (!saveFile.setReadable(true)) {
                                        Log.d(TAG + SUB_TAG, "permission denied---");
                                    }
                                    if (!saveFile.setWritable(true)) {
                                        Log.d(TAG + SUB_TAG, "permission denied---");
                                    }
                                    BackupRestoreUtils.copyFileToDestination(listFile, saveFile,
                                            "databases");
                                    count += 1;
                                    publishProgress("" + count);
                                }

                                // For HistoryBG List and HistoryBG
                                if (listdigitalBG != null) {
                                    Log.d(TAG + SUB_TAG, "listdigitalBG Files !!");
                                    // Unlike the full restore, existing wallpapers are kept: a
                                    // file is copied and registered only when no live file has
                                    // that name, and each counts a step either way.
                                    for (File listFile : listdigitalBG) {
                                        // copy list to destinistion folder.
                                        String filename = listFile.toString().substring(
                                                listFile.toString().lastIndexOf('/') + 1);
                                        Log.d(TAG + SUB_TAG, "filename : " + filename);
                                        String filepath = digitalBGDestPath + filename;
                                        Log.d(TAG + SUB_TAG, "filepath : " + filepath);

                                        File saveFile = new File(filepath);

                                        if (!saveFile.exists()) {
                                            copyFile(listFile, saveFile, "wallpaper");
                                            // set the wallpaper which is in the restored
                                            // history list
                                            WallpaperManager.getInstance()
                                                    .restoreHistoryBGToWMS(
                                                            mIBackupRestoreManager.mDeviceId,
                                                            "digital",
                                                            filename);
                                        }
                                        count += 1;
                                        publishProgress("" + count);
                                    }
                                } else {
                                    Log.d(TAG + SUB_TAG, "there is no HistoryBG for digital to restore");
                                }

                                // For HistoryBG List and HistoryBG
                                if (listmyphotoBG != null) {
                                    Log.d(TAG + SUB_TAG, "listmyphotoBG Files !!");
                                    // Same keep-existing rule for the "photo" type.
                                    for (File listFile : listmyphotoBG) {
                                        // copy list to destinistion folder.
                                        String filename = listFile.toString().substring(
                                                listFile.toString().lastIndexOf('/') + 1);
                                        Log.d(TAG + SUB_TAG, "filename : " + filename);
                                        String filepath = myphotoBGDestPath + filename;
                                        Log.d(TAG + SUB_TAG, "filepath : " + filepath);

                                        File saveFile = new File(filepath);
                                        if (!saveFile.exists()) {
                                            copyFile(listFile, saveFile, "wallpaper");
                                            // set the wallpaper which is in the restored
                                            // history list
                                            WallpaperManager.getInstance()
                                                    .restoreHistoryBGToWMS(
                                                            mIBackupRestoreManager.mDeviceId,
                                                            "photo",
                                                            filename);
                                        }
                                        count += 1;
                                        publishProgress("" + count);
                                    }
                                } else {
                                    Log.d(TAG, "there is no HistoryBG for my photo to restore");
                                }

                                // For HistoryBG List and HistoryBG
                                if (listU1BG != null) {
                                    Log.d(TAG + SUB_TAG, "listU1BG Files !!");
                                    // Same keep-existing rule for the "u1" type.
                                    for (File listFile : listU1BG) {
                                        // copy list to destinistion folder.
                                        String filename = listFile.toString().substring(
                                                listFile.toString().lastIndexOf('/') + 1);
                                        Log.d(TAG + SUB_TAG, "filename : " + filename);
                                        String filepath = u1BGDestPath + filename;
                                        Log.d(TAG + SUB_TAG, "filepath : " + filepath);

                                        File saveFile = new File(filepath);
                                        if (!saveFile.exists()) {
                                            copyFile(listFile, saveFile, "wallpaper");
                                            // set the wallpaper which is in the restored
                                            // history list
                                            WallpaperManager.getInstance()
                                                    .restoreHistoryBGToWMS(
                                                            mIBackupRestoreManager.mDeviceId,
                                                            "u1",
                                                            filename);
                                        }
                                        count += 1;
                                        publishProgress("" + count);
                                    }

                                } else {
                                    Log.d(TAG + SUB_TAG, "there is no HistoryBG for u1 to restore");
                                }
                                // From here the fixed steps match the full restore: restore start,
                                // app order resync, clock and watch app merge, font and TTS
                                // handling.
                                restoreStartRequest();
                                count += 1;
                                publishProgress("" + count);

                                // Restore app order data
                                AppsDataJSONReceiver.getInstance().appOrderRestoreSync(
                                        mIBackupRestoreManager.mDeviceId);

                                verifyClockAppPreloadState();
                                verifyWatchAppPreloadState();
                                // update restored clock items and watch apps
                                count += 1;
                                publishProgress("" + count);

                                // For FontApp
                                verifyFontAppPreloadState();

                                // For TTS App
                                removeTTSAppDuringRestore();

                                count += 1;
                                publishProgress("" + count);
                                Log.d(TAG + SUB_TAG, "After Restore lenghtOfTotalFile:" + lenghtOfTotalFile);
                                Log.d(TAG + SUB_TAG, "After Restore count:" + count);
                                // Only logged; unlike the full restore, no final update tops the
                                // count up to the total.
                                if (count < lenghtOfTotalFile) {
                                    Log.d(TAG + SUB_TAG, "count < lenghtOfTotalFile After Restore count:" + count);
                                }

                            } else {
                                Log.d(TAG + SUB_TAG, "there is no Databases to restore");
                                Thread.currentThread().setName("AST:BNR");
                            }
                        } else {
                            Log.d(TAG + SUB_TAG, "there is no prefs to restore");
                            Thread.currentThread().setName("AST:BNR");
                        }
                    } else {
                        Log.d(TAG + SUB_TAG, "there is no files to restore");
                        Thread.currentThread().setName("AST:BNR");
                    }
                } else {
                    Log.d(TAG + SUB_TAG, "there is no Backup Folder to restore");
                    Thread.currentThread().setName("AST:BNR");
                }
            } catch (RuntimeException e) {
                // Any exception ends the routine and marks the run failed for onPostExecute.
                bRestoreFail = true;
                e.printStackTrace();
            } catch (Exception e) {
                bRestoreFail = true;
                e.printStackTrace();
            }
        }

        /**
         * Copy step used throughout the cross-device routine: creates the destination, tries to
         * make it readable and writable (a refusal is only logged) and copies the source over it,
         * passing the type string through to copyFileToDestination unchanged.
         */
        private void copyFile(File listFile, File saveFile, String typeWallpaper) {
            BackupRestoreUtils.createFile(saveFile);
            boolean saveFileReadCheck = saveFile.setReadable(true);
            if (!saveFileReadCheck) {
                Log.d(TAG + SUB_TAG, "permission denied---");
            }
            boolean saveFileWriteCheck = saveFile.setWritable(true);
            if (!saveFileWriteCheck) {
                Log.d(TAG + SUB_TAG, "permission denied---");
            }
            BackupRestoreUtils.copyFileToDestination(listFile, saveFile,
                   typeWallpaper);

        }

        //function to restore the backed up files, preferences and databases
        private void doDeviceFilesRestore() {

            // Phase-2 restore: copies files, preferences and databases from the backup folder with
            // the same nesting as the full restore, then sends the restore-start message and
            // resyncs app order. It skips wallpapers, the gallery list and every clock, watch app,
            // font and TTS merge.
            long count = 0;
            int lenghtOfTotalFile = 0;

            HashMap<String, String> map = new HashMap<String, String>();
            HashMap<String, Integer> mapInt = new HashMap<String, Integer>();
            HashMap<String, Boolean> mapBool = new HashMap<String, Boolean>();
            String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            // The model name is read but its value is not kept; nothing in this routine depends on
            // it.
            PrefUtils.getPreferenceWithFilename(mContext, deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
            try {
                File backupFolder = new File(BackupRestoreUtils.getIntCardPathForLocalBR(mContext, mIBackupRestoreManager));

                // check whether backup files exist
                if (backupFolder.listFiles() != null) {
                    String filesSrcPath = BackupRestoreUtils.getInternalPathForDeviceTypeBackup(mContext, mIBackupRestoreManager);
                    String prefsSrcPath = BackupRestoreUtils.getInternalPathForPrefTypeBackup(mContext, mIBackupRestoreManager);
                    String databaseSrcPath = BackupRestoreUtils.getInternalPathForDatabaseTypeBackup(mContext, mIBackupRestoreManager);
                    String fileDestPath = BackupRestoreUtils.getInternalPathForDeviceType(mContext, mIBackupRestoreManager);
                    String prefsDestPath = BackupRestoreUtils.getInternalPathForSharePref(mContext);
                    String databasesDestPath = BackupRestoreUtils.getInternalPathForDatabases(mContext);

                    File[] listFiles = new File(filesSrcPath).listFiles();
                    File[] listPrefs = new File(prefsSrcPath).listFiles();
                    File[] listDatabases = new File(databaseSrcPath).listFiles();

                    // Tally without wallpapers or gallery list; the extra 3 is kept as in the
                    // other routines.
                    if (listFiles != null) {
                        lenghtOfTotalFile = listFiles.length + 3;
                    }
                    if (listPrefs != null) {
                        lenghtOfTotalFile += listPrefs.length;
                    }
                    if (listDatabases != null) {
                        lenghtOfTotalFile += listDatabases.length;
                    }

                    Log.d(TAG, "doInBackground  lenghtOfTotalFile:" + lenghtOfTotalFile);

                    // For files
                    if (listFiles != null) {
                        // No DeleteDir here: backed-up files overwrite live ones of the same name,
                        // and live files missing from the backup stay.
                        File fileDestFolder = new File(fileDestPath);
                        if (!fileDestFolder.exists()) {
                            boolean filemkCheck = fileDestFolder.mkdir();
                            Log.d(TAG, "filemkCheck : " + filemkCheck);
                        }
                        // Subfolders are counted but not copied in this routine.
                        for (File listFile : listFiles) {
                            if (listFile.isFile()) {
                                String filename = listFile.toString().substring(listFile.toString().lastIndexOf('/') + 1);
                                String filepath = fileDestPath + File.separator + filename;
                                File saveFile = new File(filepath);

                                /* Skip the gear notification file */
                                if (XML_GEAR_NOTIFICATIONS_FILENAME.equals(filename)) {
                                    // The gear notification file is the only file name left out;
                                    // it still counts a step.
                                    count += 1;
                                    publishProgress("" + count);
                                    continue;
                                }

                                boolean saveFileReadCheck = saveFile.setReadable(true);
                                BackupRestoreUtils.createFile(saveFile);
                                if (!saveFileReadCheck) {
                                    Log.d(TAG, "permission denied---");
                                }
                                if (!saveFile.setWritable(true)) {
                                    Log.d(TAG, "permission denied---");
                                }
                                BackupRestoreUtils.copyFileToDestination(listFile, saveFile, "files");
                            }

                            count += 1;
                            publishProgress("" + count);

                            Log.d(TAG, "files file name= " + listFile.getName() + " path= " + listFile.getPath());
                        }

                        // For prefs
                        if (listPrefs != null) {
                            Log.d(TAG, "Restore Prefs !!");
                            File prefsDestFolder = new File(prefsDestPath);
                            if (!prefsDestFolder.exists()) {
                                boolean resMkDir = prefsDestFolder.mkdir();
                                Log.d(TAG, "resMkDir = " + resMkDir);
                            }
                            for (File listPref : listPrefs) {
                                // Same exclusion list as the full restore, but the model's
                                // installed-app files are always copied whole here, whatever
                                // copySharedPref says.
                                String filename = listPref.toString().substring(listPref.toString().lastIndexOf('/') + 1);

                                // Version, connection and device state preferences are not restored
                                if (!appVerFile.equals(filename) && !connectedDevicesByType.equals(filename)
                                        && !hmStatus_timestamp.equals(filename) && !hmStatus_deviceType.equals(filename)
                                        && !preapkinstall.equals(filename) && !scsPref.equals(filename)
                                        && !CM_CONNECTED_WEARABLE_PREF.equals(filename) && !CM_CONNECTED_WEARABLE_BLEACS_PREF.equals(filename)
                                        && !CM_SCS_CONNECTED_WEARABLE_PREF.equals(filename) && !CM_DEVICE_FEATURE_PREF.equals(filename)
                                        && !PREF_SAP_PROFILE_VERSION.equals(filename) && !PREF_WEARABLE_ADVERTISE_MODE.equals(filename)
                                        && !GEAR_NUMBER_PREF.equals(filename)) {

                                    // bnr_hm_shared_preference is stored key by key, other files are copied
                                    if (!"bnr_hm_shared_preference.xml".equals(filename)) {
                                        String prefsPath = prefsDestPath + File.separator + filename;
                                        File saveFile = new File(prefsPath);

                                        if (saveFile.exists()) {
                                            boolean saveFileDeleteCheck = saveFile.delete();
                                            Log.d(TAG, "saveFileDeleteCheck : " + saveFileDeleteCheck);
                                        }

                                        BackupRestoreUtils.createFile(saveFile);
                                        if (!saveFile.setReadable(true)) {
                                            Log.d(TAG, "permission denied---");
                                        }
                                        if (!saveFile.setWritable(true)) {
                                            Log.d(TAG, "permission denied---");
                                        }
                                        BackupRestoreUtils.copyFileToDestination(listPref, saveFile, "preferences");
                                        count += 1;
                                        publishProgress("" + count);
                    } else {
                                        // bnr_hm_shared_preference is merged key by key into the
                                        // live preference, keeping live keys absent from the
                                        // backup.
                                        Log.d(TAG, "pref_log doInBackground() check pref " + filename);
                                        map.clear();
                                        mapInt.clear();
                                        mapBool.clear();
                                        parseXML(listPref, map, mapInt, mapBool);
                                        saveSharedPreference(listPref.getName().replace(".xml", ""), map, mapInt, mapBool);
                                        count += 1;
                                        publishProgress("" + count);
                                    }
                                } else {
                                    count += 1;
                                    publishProgress("" + count);
                                }
                            }

                            // For Databases
                            if (listDatabases != null) {
                                Log.d(TAG, "listDatabases Files !!");
                                File databaseDestFolder = new File(databasesDestPath);
                                if (!databaseDestFolder.exists()) {
                                    boolean filemkCheck = databaseDestFolder.mkdir();
                                    Log.d(TAG, "databaseDestFolder : " + filemkCheck);
                                }
                                for (File listFile : listDatabases) {
                                    String filename = listFile.toString().substring(listFile.toString().lastIndexOf('/') + 1);
                                    String filepath = databasesDestPath + File.separator + filename;
                                    File saveFile = new File(filepath);
                                    BackupRestoreUtils.createFile(saveFile);
                                    if (!saveFile.setReadable(true)) {
                                        Log.d(TAG, "permission denied---");
                                    }
                                    if (!saveFile.setWritable(true)) {
                                        Log.d(TAG, "permission denied---");
                                    }
                                    BackupRestoreUtils.copyFileToDestination(listFile, saveFile, "databases");
                                count += 1;
                                publishProgress("" + count);
                                }

                                // Restore start and app order follow the databases directly, with
                                // no list merge afterwards.
                                restoreStartRequest();
                                count += 1;
                                publishProgress("" + count);

                                // Restore app order data
                                AppsDataJSONReceiver.getInstance().appOrderRestoreSync(mIBackupRestoreManager.mDeviceId);

                                // Only two fixed steps follow the databases in this routine, and a
                                // count below the total is only logged.
                                count += 1;
                                publishProgress("" + count);
                                Log.d(TAG, "After Restore lenghtOfTotalFile:" + lenghtOfTotalFile);
                                Log.d(TAG, "After Restore count:" + count);
                                if (count < lenghtOfTotalFile) {
                                    Log.d(TAG, "count < lenghtOfTotalFile After Restore count:" + count);
                                }
                            } else {
                                Log.d(TAG, "there is no Databases to restore");
                                Thread.currentThread().setName("AST:BNR");
                            }
                        } else {
                            Log.d(TAG, "there is no prefs to restore");
                            Thread.currentThread().setName("AST:BNR");
                        }
                    } else {
                        Log.d(TAG, "there is no files to restore");
                        Thread.currentThread().setName("AST:BNR");
                    }
                } else {
                    Log.d(TAG, "there is no Backup Folder to restore");
                    Thread.currentThread().setName("AST:BNR");
                }
            } catch (RuntimeException e) {
                bRestoreFail = true;
                e.printStackTrace();
            } catch (Exception e) {
                bRestoreFail = true;
                e.printStackTrace();
            }
        }

        /**
         * Updating progress bar.
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // Runs on the main thread for each publishProgress call; the string count is parsed
            // back to an int and sent to onUpdate with the restoring label, unless the task was
            // cancelled.
            if (!isCancel) {
                RestoreManager.this.onUpdate(mContext.getString(R.string.indicator_noti_restoring), Integer.parseInt(progress[0]));
            }
        }

        /**
         * Reached from the framework after a cancel or directly through onForceStop; sets
         * isCancel, marks the manager idle and cancels both the stored task and this one, which
         * are the same object for the current run.
         */
        @Override
        protected void onCancelled() {
            Log.d(TAG, "onCancelled");
            isCancel = true;
            RestoreManager.this.onProgressCancel(3);
            mIsRestoreRunning = false;
            mRestoreProgress.cancel(true);
            super.cancel(true);
        }

        /**
         * bRestoreFail is FALSE : restore completed, TRUE : an error occurred.
         */

        @Override
        protected void onPostExecute(String file_url) {
            // Runs after doInBackground returns, only when the task was not cancelled; a cancelled
            // run reports nothing. A failure sends one message 6004 with desc "Error" and progress
            // -1 to the handler if set; otherwise completion goes to the listener with where 3.
            mIsRestoreRunning = false;

            com.samsung.android.hostmanager.log.Log.d(TAG, "onPostExecute  bRestoreFail = " + bRestoreFail + " isCancel = " + isCancel);
            if (!isCancel) {
                if (bRestoreFail) {
                    Log.d(TAG, "bRestoreFail = true");
                    if (mHMHandler != null) {
                        Message message = Message.obtain(mHMHandler, 6004);
                        Bundle b = new Bundle();
                        b.putString("desc", "Error");
                        b.putInt("progress", -1);
                        message.setData(b);
                        message.sendToTarget();
                        // Cleared after sending, so a later failure produces no message until
                        // setHandler is called again.
                        mHMHandler = null;
                    }
                } else {
                    RestoreManager.this.onProgressComplete(3, null);
                }

            }
        }

        /**
         * Only a folder named create_clock_settings_xml is protected; the test is made on the name
         * of the folder being scanned.
         */
        boolean isPathExcludedFromDeleteDuringRestore(String path) {
            return path.equals("create_clock_settings_xml");
        }

        /**
         * Recursively thins a folder before the full restore copies into it: subfolders are
         * descended but never deleted themselves, and files are deleted unless a rule below keeps
         * them. Example: "face.png", "clocklist.xml", "alarm_settings.xml" and
         * "settings_result.xml" survive, while "notification_alertnotifications.xml" is deleted.
         * Everything inside a create_clock_settings_xml folder is kept.
         */
        void DeleteDir(String path) {
            Log.d(TAG, "DeleteDir path = " + path);
            File file = new File(path);
            if (file != null) {
                if (file.exists()) {
                    File[] childFileList = file.listFiles();
                    if (childFileList != null) {
                        Log.d(TAG, "DeleteDir childFileList len = " + childFileList.length);

                        for (File childFile : childFileList) {
                            if (childFile != null) {
                                // A subfolder is descended only when the folder being scanned is
                                // not the protected one, so a create_clock_settings_xml folder is
                                // entered but its own subfolders are not.
                                if (childFile.isDirectory() && childFile.getParentFile() != null && !isPathExcludedFromDeleteDuringRestore(childFile.getParentFile().getName())) {
                                    DeleteDir(childFile.getAbsolutePath());
                                } else {
                                    // pngs, the four listing files and the gallery list are never
                                    // deleted here; the listing files are rewritten later by the
                                    // merge steps.
                                    if (!childFile.getName().endsWith(".png") && !childFile.getName().equals("clocklist.xml")
                                        && !childFile.getName().equals("wapplist.xml") && !childFile.getName().equals("fontlist.xml")
                                        && !childFile.getName().equals("ttslist.xml")
                                        && !childFile.getName().equals("HomeBackground_Gallery.xml")) {
                                    File backupFileForDelete = new File(BackupRestoreUtils.getInternalPathForDeviceTypeBackup(mContext, mIBackupRestoreManager) + File.separator + childFile.getName());
                                    if (childFile.getParentFile() != null && !isPathExcludedFromDeleteDuringRestore(childFile.getParentFile().getName())) {

                                        Log.d(TAG, "getParentFile = " + childFile.getParentFile().getName());
                                        Log.d(TAG, "childFile.getName() = " + childFile.getName());

                                            String childFileName = childFile.getName();
                                            if (childFileName.equals("clocklist.xml") || "wapplist.xml".equals(childFileName)) {
                                                if (backupFileForDelete.exists()) {
                                                    Log.d(TAG, "DchildFileDeletefileName = " + childFileName);
                                                    boolean childFileDeleteCheck = childFile.delete();
                                                    Log.d(TAG, "DchildFileDeleteCheck = " + childFileDeleteCheck);
                                                }
                                            } else {
                                                // Files whose names end in _settings.xml or
                                                // _result.xml are kept; any other file in an
                                                // unprotected folder is deleted.
                                                if (!childFileName.endsWith("_settings.xml") && !childFileName.endsWith("_result.xml")) {
                                                    Log.d(TAG, "This file is not settings.xml or result.xml");
                                                    Log.d(TAG, "DchildFileDeletefileName = " + childFileName);
                                                    boolean childFileDeleteCheck = childFile.delete();
                                                    Log.d(TAG, "DchildFileDeleteCheck = " + childFileDeleteCheck);
                                                }
                                            }

                                        } else {
                                        // Files directly inside the protected folder are kept; the
                                        // log text names the clock list for every such file.
                                        if (childFile.getParentFile() != null) {
                                            Log.d(TAG, "Don't delete clock list =  " + childFile.getParentFile().getName());
                                        } else {
                                            Log.d(TAG, "Don't delete clock list = ParentFile is null");
                                        }
                                    }
                                    }
                                }
                            }
                        }
                    } else {
                        Log.d(TAG, "DeleteDir path not exist!!");
                    }
                }
            }
        }

        /**
         * Recursive variant that deletes only files whose names start with "notification", again
         * leaving anything inside a create_clock_settings_xml folder and never deleting folders.
         */
        void deleteFilesForDeviceSideRestore(String path) {
            Log.d(TAG, "deleteFilesForDeviceSideRestore path = " + path);
            File file = new File(path);
            if (file != null) {
                if (file.exists()) {
                    File[] childFileList = file.listFiles();
                    if (childFileList != null) {
                        Log.d(TAG, "DeleteDir childFileList len = " + childFileList.length);

                    for (File childFile : childFileList) {
                            /*
                             * Delete only notification for Device side restore
                             */
                            if (childFile.isDirectory() && childFile.getParentFile() != null && !isPathExcludedFromDeleteDuringRestore(childFile.getParentFile().getName())) {
                                deleteFilesForDeviceSideRestore(childFile.getAbsolutePath());
                            } else if (childFile.getName().startsWith("notification")) {
                                File backupFileForDelete = new File(BackupRestoreUtils.getInternalPathForDeviceTypeBackup(mContext, mIBackupRestoreManager) + File.separator + childFile.getName());
                                if ((childFile.getParentFile() != null && !isPathExcludedFromDeleteDuringRestore(childFile.getParentFile().getName()))) {

                                    Log.d(TAG, "getParentFile = " + childFile.getParentFile().getName());
                                    Log.d(TAG, "childFile.getName() = " + childFile.getName());
                                boolean childFileDeleteCheck = childFile.delete();
                                Log.d(TAG, "DchildFileDeleteCheck = " + childFileDeleteCheck);
                            } else {
                                if (childFile.getParentFile() != null) {
                                    Log.d(TAG, "Don't delete clock list =  " + childFile.getParentFile().getName());
                                } else {
                                    Log.d(TAG, "Don't delete clock list = ParentFile is null");
                                }
                            }
                        }
                        }
                    } else {
                        Log.d(TAG, "DeleteDir path not exist!!");
                    }
                }
            }
        }

        /**
         * Calls onCancelled directly on the current task, which sets isCancel and cancels it; the
         * worker thread keeps running until its loop ends or an interrupt surfaces as an
         * exception.
         */
        public void onForceStop() {
            mRestoreProgress.onCancelled();
        }
    }

    /**
     * Builds MSG_RESTORE_START for the bound device and sends it with sendNotSecureMessage; a
     * failure is printed and swallowed, and the return value is 1 in every case.
     */
    private int restoreStartRequest() {

        try {
            Log.d(TAG, " Send Restore Start...");
            JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MSG_RESTORE_START, mIBackupRestoreManager.mDeviceId);
            JSONSender.getInstance().sendNotSecureMessage(json.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Handler for the single failure message of the next failed run; set it before the run ends.
     */
    public void setHandler(Handler handler) {
        this.mHMHandler = handler;
    }

    /**
     * True when the phone's package manager knows the package; getApplicationInfo throws
     * NameNotFoundException otherwise.
     */
    private boolean isAppInstalled(String packageName) {
        boolean isInstalled = false;
        try {
            mContext.getPackageManager().getApplicationInfo(packageName, 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    /**
     * Parses a more-notifications XML into NotificationApp entries and always returns a list,
     * empty when the file is missing or unreadable. An exception part-way, such as a non-numeric
     * userid or a missing element, keeps the entries built so far.
     */
    private ArrayList<NotificationApp> readMoreNotiListXMl(File fileName) {
        ArrayList<NotificationApp> moreNotificationsListApp = null;
        Log.d(TAG, "readMoreNotiListXMl fileName:" + fileName);
        InputStream xmlData = null;
        moreNotificationsListApp = new ArrayList<NotificationApp>();
        int InformationNode_count = 0;
        NotificationApp app = null;
        String mGearIconImageFileName = null;
        File loadfile = new File(String.valueOf(fileName));
        Log.d(TAG, "read readMoreNotiListXMl: loadfile:" + loadfile);

        if (loadfile != null) {
            try {
                xmlData = new BufferedInputStream(new FileInputStream(loadfile));

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();

                Document root = builder.parse(xmlData, null);
                // The number of entry elements sets the loop count, and the i-th element of each
                // tag in the whole document is taken as belonging to entry i, so each entry must
                // carry one of each tag in document order.
                InformationNode_count = root.getElementsByTagName("entry").getLength();
                for (int i = 0; i < InformationNode_count; i++) {

                    NodeList nodeList = root.getElementsByTagName("package");
                    Element col = (Element) nodeList.item(i);
                    String mPackname = col.getTextContent();

                    nodeList = root.getElementsByTagName("userid");
                    col = (Element) nodeList.item(i);
                    int mUserId = Integer.valueOf(col.getTextContent());

                    nodeList = root.getElementsByTagName("entryname");
                    col = (Element) nodeList.item(i);
                    String mEntryname = col.getTextContent();

                    nodeList = root.getElementsByTagName("id");
                    col = (Element) nodeList.item(i);
                    int mId = Integer.valueOf(col.getTextContent());

                    nodeList = root.getElementsByTagName("maxByte");
                    col = (Element) nodeList.item(i);

                    int mMaxByte = Integer.valueOf(col.getTextContent());

                    nodeList = root.getElementsByTagName("marked");
                    col = (Element) nodeList.item(i);

                    String mMarked = col.getTextContent();

                    // Only entries whose maxByte equals Integer.MAX_VALUE read an icon file name,
                    // taken at the same index i; for other entries the previous value is kept but
                    // not applied.
                    if (mMaxByte == Integer.MAX_VALUE) {
                        nodeList = root.getElementsByTagName("geariconimagefilename");
                        col = (Element) nodeList.item(i);
                        mGearIconImageFileName = col.getTextContent();
                    }

                    if (CommonUtils.DEBUGGABLE()) {
                        if(mMaxByte != Integer.MAX_VALUE) {
                            Log.d(TAG, "Read: mPackname : "+mPackname +" mEntryname : "+ mEntryname +"   mId : "+mId + " userId : "+ mUserId + " mMarked : "+ mMarked);
                        }
                        else {
                            Log.d(TAG, "Read: mPackname : " + mPackname + " mEntryname : " + mEntryname + "   mId : " + mId + " userId : " + mUserId + " mMarked : " + mMarked + " mGearIconImageFileName : " + mGearIconImageFileName);
                        }

                    }
                    // The marked text becomes true only for "true" in any letter case, as
                    // Boolean.parseBoolean reads it.
                    app = new NotificationApp(mUserId, mPackname, mEntryname, mMaxByte, Boolean.parseBoolean(mMarked));
                    app.setAppId(mId);
                    if (app.getMaxByte() == Integer.MAX_VALUE) {
                        app.setGearIconImageFileName(mGearIconImageFileName);
                    }
                    if (moreNotificationsListApp != null) {
                        moreNotificationsListApp.add(app);
                    }
                }

            } catch (ParserConfigurationException e) {
                Log.e(TAG, "ParserConfigurationException e = " + e);

            } catch (RuntimeException e) {
                e.printStackTrace();

            } catch (Exception e) {
                // A missing file lands here as FileNotFoundException, leaving the list empty.
                Log.e(TAG, "There is no file [" + loadfile + "] - e " + e);
                e.printStackTrace();

            } finally {
                if (xmlData != null) {
                    try {
                        xmlData.close();
                    } catch (IOException e) {
                        com.samsung.android.hostmanager.log.Log.d(TAG, "XML file Close FAIL!!!");
                    }
                }
            }

            int size = 0;
            if (moreNotificationsListApp != null) {
                size = moreNotificationsListApp.size();
            } else {
                Log.e(TAG, "MORE Notifications app list is NULL");
            }
            Log.d(TAG, "read more_notification.xml is finished, list size is [" + size + "]");
        }

        return moreNotificationsListApp;
    }

    /**
     * Rebuilds the live clocklist.xml from the live and backup lists, then sets the shown clock
     * and preload states, writes the list, refreshes setup info and asks the gear to remove
     * dropped clocks. Example outside after-reset: live [A, P preloaded, D] and backup [A, B, E
     * preloaded] add B but not E, then drop D because the backup lacks it, giving [A, P, B].
     * Exceptions propagate to the routine's catch.
     */
    private void verifyClockAppPreloadState() throws Exception {
        Log.i(TAG, "verifyClockAppPreloadState() mRestoreAfterReset : " + mRestoreAfterReset);
        HashSet<String> deviceFolderPackageNames = null;
        ArrayList<ClocksSetup> deviceFolderClockList = ClockUtils.readClockListXML(BackupRestoreUtils.getInternalPathForDeviceType(mContext, mIBackupRestoreManager)
                + "clocklist.xml");
        ArrayList<ClocksSetup> backUpFolderClockList = ClockUtils.readClockListXML(BackupRestoreUtils.getInternalPathForDeviceTypeBackup(mContext, mIBackupRestoreManager)
                + "clocklist.xml");
        /*In case of RestoreAfterReset, create hashset for deviceFolderClockList*/
        if (mRestoreAfterReset) {
            // The set holds only the packages in the live list before any backup entry is added,
            // and the 2nd and 3rd branch checks against it.
            deviceFolderPackageNames = new HashSet<String>();
            for (ClocksSetup clock : deviceFolderClockList) {
                deviceFolderPackageNames.add(clock.getPackageName());
            }
        }
        for (ClocksSetup backUpFolderClockSetup : backUpFolderClockList) {
            boolean hasEqualPkg = false;
            if (mRestoreAfterReset) {
                // After reset, clocks other than 2nd and 3rd are added when downloaded and absent
                // from the live list; cross-device restore skips them entirely. A 2nd or 3rd clock
                // is added when downloaded and its package is not in the live set, and otherwise
                // left out.
                if (!backUpFolderClockSetup.getClockType().equals("2nd")
                        && !backUpFolderClockSetup.getClockType().equals("3rd")) {
                    if (isCDR) {
                        Log.d(TAG + SUB_TAG, "verifyClockAppPreloadState isCDR:" + isCDR);
                        Log.d(TAG + SUB_TAG, "verifyClockAppPreloadState is Don't include preload app for CDR");
                        continue;
                    }
                    for (ClocksSetup deviceFolderClockSetup : deviceFolderClockList) {
                        if (deviceFolderClockSetup.getPackageName().equals(backUpFolderClockSetup.getPackageName())) {
                            hasEqualPkg = true;
                            break;
                        }
                    }

                    if (!hasEqualPkg) {
                        // In case of IDLE clock or preload 3rd party clock,
                        // should not add to deviceFolderClockList
                        if (!backUpFolderClockSetup.getPreloadedState()) {
                            deviceFolderClockList.add(backUpFolderClockSetup);
                            Log.d(TAG, "Add " + backUpFolderClockSetup.getPackageName()
                                    + " to deviceFolderClockList.");
                        }

                    }
                } else if (!backUpFolderClockSetup.getPreloadedState() && !deviceFolderPackageNames.contains(backUpFolderClockSetup.getPackageName())) {
                    /* Dual clock: add it if it is downloaded and not in the device folder */
                    deviceFolderClockList.add(backUpFolderClockSetup);
                } else if (deviceFolderPackageNames.contains(backUpFolderClockSetup.getPackageName())) {
                    Log.d(TAG, "deviceFolder contains " + backUpFolderClockSetup.getClockName() + " skip it");
                }
            } else {
                // Outside after-reset, any downloaded backup clock missing from the live list is
                // added, whatever its type and whatever isCDR is.
                for (ClocksSetup deviceFolderClockSetup : deviceFolderClockList) {
                    Log.d(TAG, "deviceFolderClockSetup.getPackageName() "
                            + deviceFolderClockSetup.getPackageName());
                    if (deviceFolderClockSetup.getPackageName().equals(backUpFolderClockSetup.getPackageName())) {
                        hasEqualPkg = true;
                        break;
                    }
                }
                if (!hasEqualPkg) {
                    // In case of IDLE clock or preload 3rd party clock,
                    // should not add to deviceFolderClockList
                    if (!backUpFolderClockSetup.getPreloadedState()) {
                        deviceFolderClockList.add(backUpFolderClockSetup);
                        Log.d(TAG, "Add " + backUpFolderClockSetup.getPackageName() + " to deviceFolderClockList.");
                    }
                }
            }
        }

        // A live clock is dropped when the backup lacks its package, unless it is a 2nd or 3rd
        // clock or preloaded; clocks added above come from the backup and so are never dropped
        // here.
        ArrayList<ClocksSetup> removeClockList = new ArrayList<ClocksSetup>();
        for (ClocksSetup deviceFolderClockSetup : deviceFolderClockList) {
            boolean hasExistPkg = false;
            for (ClocksSetup backUpFolderClockSetup : backUpFolderClockList) {
                if (backUpFolderClockSetup.getPackageName().equals(deviceFolderClockSetup.getPackageName())) {
                    hasExistPkg = true;
                    break;
                }
            }
            if (!hasExistPkg
                    // Keep 2nd/3rd and preloaded clocks
                    && !deviceFolderClockSetup.getClockType().equals("2nd")
                    && !deviceFolderClockSetup.getClockType().equals("3rd")
                    && !deviceFolderClockSetup.getPreloadedState()) {
                removeClockList.add(deviceFolderClockSetup);
            }
        }
        for (ClocksSetup removeClockSetup : removeClockList) {
            Log.d(TAG, "Remove " + removeClockSetup.getPackageName() + " in deviceFolderClockList.");
            deviceFolderClockList.remove(removeClockSetup);
        }

        // Order matters: the backed-up shown clock is read first, verifyIdleClock uses it, and
        // verifyPreloadClock sets preload states before the list is written.
        getBackUpIdleClockFromXml();
        verifyIdleClock(deviceFolderClockList);
        verifyPreloadClock(deviceFolderClockList);
        JSONObject json;
        Log.d(TAG, "*** deviceFolderClockList before writeClocksListXML() ***");
        for (ClocksSetup deviceFolderClockSetup : deviceFolderClockList) {
            Log.d(TAG, deviceFolderClockSetup.toString());
        }
        ClockUtils.writeClocksListXML(BackupRestoreUtils.getInternalPathForDeviceType(mContext, mIBackupRestoreManager)
                + "clocklist.xml", deviceFolderClockList);
        // Run after the write so the setup manager sees the rebuilt clocklist.xml.
        ManagerUtils.getSetupMgr(mIBackupRestoreManager.mDeviceId).manageSetupInfo(6);

        // Removal requests are sent only after the list is written: "pre-unique" clocks get
        // MGR_UNIQUE_CLOCK_DEL_REQ, "pre-watchface" and "pre-watchface-single" clocks get
        // MGR_WATCHFACE_UNINSTALL_REQ, and any other type is only logged.
        for (ClocksSetup removeClockSetup : removeClockList) {
            if (removeClockSetup.getClockType().equals("pre-unique")) {
                /*
                 * For PreUnique watch faces. To remove PreUnique
                 * watchfaces 'MGR_UNIQUE_CLOCK_DEL_REQ' is issued
                 */
                json = MsgUtil.toJSON(Watchfaces.MGR_UNIQUE_CLOCK_DEL_REQ, mIBackupRestoreManager.mDeviceId, removeClockSetup.getPackageName());
                JSONSender.getInstance().sendNotSecureMessage(json.toString());
            } else if (removeClockSetup.getClockType().equals("pre-watchface") || removeClockSetup.getClockType().equals("pre-watchface-single")) {
                json = MsgUtil.toJSON(Watchfaces.MGR_WATCHFACE_UNINSTALL_REQ, mIBackupRestoreManager.mDeviceId, removeClockSetup.getPackageName());
                JSONSender.getInstance().sendNotSecureMessage(json.toString());
            } else {
                Log.e(TAG, "Ignore 3rd party watchface restore.");
            }
        }
        }

    /**
     * Sets the shown flag so that the backed-up shown clock, or failing that the device's default
     * clock, is the shown one. Example: backup clock "a" absent from the list and default "b"
     * present leaves only "b" shown; if "b" is absent too, no clock is shown. Several entries with
     * the matching package all become shown.
     */
    private void verifyIdleClock(ArrayList<ClocksSetup> clockList) {

        Log.i(TAG, "verifyIdleClock()");

        // Default clock package from the bnr_deviceinfo preference, opened from the context
        // FileEncryptionUtils returns; null when the key is missing.
        String defaultClockPkgName = FileEncryptionUtils.getEncryptionContext(mContext).getSharedPreferences("bnr_deviceinfo" , Context.MODE_PRIVATE).getString("DEFAULT_CLOCK_PKGNAME", null);
        Log.d(TAG, "defaultClockPkgName :: " + defaultClockPkgName);
        boolean isIdleClockAvailable = false;
        if (mBackUpIdleClock != null) { // to check whether there was backup idle clock
            Log.d(TAG, "mBackUpIdleClock is " + mBackUpIdleClock);
            for (ClocksSetup clocksSetup : clockList) {
                if (mBackUpIdleClock.equals(clocksSetup.getPackageName())) {
                    clocksSetup.setShownState(true);
                    isIdleClockAvailable = true;
                } else {
                    clocksSetup.setShownState(false);
                }
            }
        }
        // Backed-up idle clock is not in the list: show the default clock
        if (!isIdleClockAvailable) {
            // Runs when no backup clock was recorded or none matched; every flag is reset before
            // the default is marked.
            Log.d(TAG, "isIdleClockAvailable is false");
            for (ClocksSetup clocksSetup : clockList) {
                // default non shown
                clocksSetup.setShownState(false);
                if (defaultClockPkgName != null && defaultClockPkgName.equals(clocksSetup
                        .getPackageName())) {
                    // Display default
                    clocksSetup.setShownState(true);
                }
            }
        }
    }


    /**
     * Rebuilds the live wapplist.xml from the live and backup lists. After reset the loop below
     * the reads only logs downloaded live entries, and backup entries are appended without
     * comparing packages: removable ones, or in cross-device restore removable and non-preloaded
     * ones. Otherwise only backup entries whose package is missing from the live list are added,
     * with the same conditions. The result is written back after verifyPreloadApp.
     */
    private void verifyWatchAppPreloadState() throws Exception {

        ArrayList<MyAppsSetup> appList = new ArrayList<MyAppsSetup>();
        this.readWappListXML(BackupRestoreUtils.getInternalPathForDeviceType(mContext, mIBackupRestoreManager) + "wapplist.xml", appList);
        ArrayList<MyAppsSetup> appListDownloaded = new ArrayList<MyAppsSetup>();
        this.readWappListXML(BackupRestoreUtils.getInternalPathForDeviceTypeBackup(mContext, mIBackupRestoreManager) + "wapplist.xml",appListDownloaded);


        if (mRestoreAfterReset) {

            Log.d(TAG, "Current size of wappList:" + appList.size());

            // Nothing is taken out of appList in this loop; it only logs downloaded live entries.
            for (MyAppsSetup myAppsSetup : appList) {
                if (!myAppsSetup.getPreloadState()) {
                    Log.d(TAG, "Downloaded Watch App Entry Removed:" + myAppsSetup.getPackageName());
                }
            }

            Log.d(TAG, "Current size of wappList:" + appList.size());

            // Add removable Watch App Entries from the backup
            for (MyAppsSetup myAppsSetup : appListDownloaded) {
              // Cross-device restore adds only downloaded removable apps; otherwise any removable
              // backup app is appended.
              if (isCDR) {
                    Log.d(TAG + SUB_TAG, "verifyWatchAppPreloadState : is CDR:" + isCDR);
                    if (!myAppsSetup.getPreloadState() && myAppsSetup.isRemovable()) {
                       appList.add(myAppsSetup);
                        Log.d(TAG + SUB_TAG, "Add " + myAppsSetup.getPackageName() + " to appList.");
                    }
                } else if (!myAppsSetup.isRemovable()) {
                    Log.d(TAG, "Preload Watch App Entry Not Added to List:" + myAppsSetup.getPackageName());
                } else {
                    appList.add(myAppsSetup);
                }
            }

        } else {
            // Example outside after-reset: live [X] and backup [X, Y removable, Z not removable]
            // give [X, Y].
            for (MyAppsSetup myAppsSetupBackup : appListDownloaded) {
                boolean hasEqualPkg = false;
                for (MyAppsSetup myAppsSetupDevice : appList) {
                    if (myAppsSetupDevice.getPackageName().equals(
                            myAppsSetupBackup.getPackageName())) {
                        hasEqualPkg = true;
                        break;
                    }
                }

                if (!hasEqualPkg) {
                    if (isCDR) {
                        Log.d(TAG + SUB_TAG, "verifyWatchAppPreloadState : is CDR:" + isCDR);
                        if (!myAppsSetupBackup.getPreloadState() && myAppsSetupBackup.isRemovable()) {
                            appList.add(myAppsSetupBackup);
                            Log.d(TAG, "Add " + myAppsSetupBackup.getPackageName()
                                    + " to appList.");
                        }
                    } else {
                        if (myAppsSetupBackup.isRemovable()) {
                            appList.add(myAppsSetupBackup);
                            Log.d(TAG, "Add " + myAppsSetupBackup.getPackageName()
                                    + " to appList.");
                        }
                    }
                }
            }
        }
        Log.d(TAG, "*** appList before writeAppsListXML() ***");
        for (MyAppsSetup myAppsSetupDevice : appList) {
            Log.d(TAG, myAppsSetupDevice.toString());
        }
        // verifyPreloadApp leaves the entries unchanged, so the list is written as merged.
        verifyPreloadApp(appList);

        // NotiPrivilege, IsHidden and AppCategory are not written by writeAppsListXML, so after
        // this rewrite they read back as false, false and "unused".
        writeAppsListXML(BackupRestoreUtils.getInternalPathForDeviceType(mContext, mIBackupRestoreManager) + "wapplist.xml", appList);
    }

    /**
     * Merges fonts and picks the shown font. After reset, every downloaded backup font is appended
     * without comparing names. The shown font is the backup's shown family; if none matches, the
     * device default family from bnr_deviceinfo is marked shown. The list is then written back to
     * fontlist.xml.
     */
    private void verifyFontAppPreloadState() {
        String fileName = "fontlist.xml";
        String dataFilePath = BackupRestoreUtils.getInternalPathForDeviceType(mContext, mIBackupRestoreManager) + fileName;
        String backupFilePath = BackupRestoreUtils.getInternalPathForDeviceTypeBackup(mContext, mIBackupRestoreManager) + fileName;
        List<FontsInfo> fontAppList = BackupRestoreUtils.parseFontList(dataFilePath);
        String defaultFontName = null;
		boolean isDefaultFontSet = false;
        List<FontsInfo> fontAppListDownloaded = BackupRestoreUtils.parseFontList(backupFilePath);

        if (mRestoreAfterReset) {
            Log.d(TAG, "verifyFontAppPreloadState fontList size:" + fontAppList.size());

            for (FontsInfo fontinfo : fontAppList) {
                if (!fontinfo.getPreloadState()) {
                    Log.d(TAG, "verifyFontAppPreloadState Downloaded Watch App Entry Removed:" + fontinfo.getPackageName());
                }
            }

            // Add the downloaded font entries from the backup
            for (FontsInfo fontinfo : fontAppListDownloaded) {
                if (fontinfo.getPreloadState()) {
                    Log.d(TAG, "verifyFontAppPreloadState Preload Watch App Entry Not Added to List:" + fontinfo.getPackageName());
                } else {
                    fontAppList.add(fontinfo);
                }
            }
        }

        // read the shown font from the backup
        for (FontsInfo fontinfo : fontAppListDownloaded) {
            // No break, so when several backup fonts are marked shown, the last one wins.
            if (fontinfo.getShownState()) {
                defaultFontName  = fontinfo.getFamilyName();
            }
        }

        Log.d(TAG, "verifyFontAppPreloadState defaultFontName:" + defaultFontName);

        // apply the backed-up shown state to the restored font list

        if (defaultFontName != null) {
            // Every font is reset to not shown except the matching family; several entries with
            // that family all become shown.
            for (FontsInfo fontinfo : fontAppList) {
                Log.d(TAG, "verifyFontAppPreloadState fontinfo.getFamilyName():" + fontinfo.getFamilyName());

                if (defaultFontName.equals(fontinfo.getFamilyName())) {
                    fontinfo.setShownState(true);
					isDefaultFontSet = true;
                } else {
                    fontinfo.setShownState(false);
                }
            }
        }

		Log.d(TAG, "verifyFontAppPreloadState isDefaultFontSet:" + isDefaultFontSet);

		// When the backup had no shown font, the existing shown flags in fontAppList are left as
		// they are before the default family is marked.
		if((isDefaultFontSet == false))// no backed up font is set as shown: use the default font
		{
			// Read from the application context rather than mContext; only the first font with
			// this family is marked.
			String defaultFontFamilyName = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE).getString("DEFAULT_FONT_FAMILYNAME" , null);

			Log.d(TAG, "verifyFontAppPreloadState defaultFontFamilyName:" + defaultFontFamilyName);

			if(defaultFontFamilyName != null)
			{
				for (FontsInfo fontinfo : fontAppList) 
				{
	                if (defaultFontFamilyName.equals(fontinfo.getFamilyName())) 
					{
	                    fontinfo.setShownState(true);	                   
						break;
	                }
	            }
			}
		}
		BackupRestoreUtils.updateFontAppsFile(fontAppList,dataFilePath);
        // Only a request to the runtime, which may ignore it.
        System.gc();
    }

    /**
     * Sets each clock's preload flag from the model's installed-clock preference. A clock with no
     * stored value counts as preloaded; otherwise it is preloaded when the stored value names a
     * system or updated system app on the phone. Example: stored value "p" for a system app gives
     * true; a value naming an app not installed on the phone gives false.
     */
    private void verifyPreloadClock(ArrayList<ClocksSetup> packageInfo) {
        Log.i(TAG, "verifyPreloadClock()");
        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String modelName = PrefUtils.getPreferenceWithFilename(mContext, deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        if (packageInfo != null) {
            // Preference named by MODELNAME plus "_bnr_installed_clock_app", keyed by the clock's
            // package; the stored value is looked up as a phone package.
            SharedPreferences prefsInstalledClock = FileEncryptionUtils.getEncryptionContext(mContext).getSharedPreferences((modelName + "_bnr_installed_clock_app"), Context.MODE_PRIVATE);
            for (ClocksSetup ci : packageInfo) {
                String bPackageName = ci.getPackageName();
                String hPackageName = prefsInstalledClock.getString(bPackageName, "empty");

                boolean isPreloaded = false;
                if (!"empty".equals(hPackageName)) {
                    if (isPreloadedApplication(hPackageName)) {
                        isPreloaded = true;
                    }
                } else {
                    // No backed-up record of the package: treat it as preloaded.
                    isPreloaded = true;
                }

                Log.d(TAG, "verifyPreloadClock  before set:" + bPackageName + ","
                              + hPackageName + ", " + isPreloaded
                    + ", " + isPreloadedApplication(hPackageName)
                        + ", " + ci.getPreloadedState());

                // Overrides: a downloaded "pre-watchface" or "pre-watchface-single" clock is never
                // preloaded, and in cross-device restore neither is a downloaded 2nd or 3rd clock.
                if (!ci.getPreloadedState() &&
                        (ci.getClockType().equals("pre-watchface")
                                || ci.getClockType().equals("pre-watchface-single"))) {
                    Log.d(TAG, "verifyPreloadClock  to set preload state false if group is 'Create' for watch face.");
                    isPreloaded = false;
                }

                if (isCDR && !ci.getPreloadedState() &&
                        (ci.getClockType().equals("3rd") || ci.getClockType().equals("2nd"))) {
                    // In CDR case a downloaded dual clock is not treated as preloaded
                    isPreloaded = false;
                    Log.d(TAG, "verifyPreloadClock : CDR case : " + bPackageName + ","
                            + ci.getClockName() + ", " + isPreloaded);
                }

                if (CommonUtils.DEBUGGABLE()) {
                    Log.d(TAG, "verifyPreloadClock:" + bPackageName + "," + hPackageName + ", " + isPreloaded);
                }

                // The only place the computed state is applied; the log line above calls
                // isPreloadedApplication once more, even on "empty".
                ci.setPreloadedClock(isPreloaded);
            }
        }
    }

    /**
     * Computes each watch app's preload state the same way as verifyPreloadClock, from MODELNAME
     * plus "_bnr_installed_wapp_app", but the result is only logged and the entries are not
     * changed.
     */
    private void verifyPreloadApp(ArrayList<MyAppsSetup> packageInfo) {

        Log.i(TAG, "verifyPreloadApp()");

        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String modelName = PrefUtils.getPreferenceWithFilename(mContext, deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        if (packageInfo != null) {
            SharedPreferences prefsInstalledClock = FileEncryptionUtils.getEncryptionContext(mContext).getSharedPreferences((modelName + "_bnr_installed_wapp_app"), Context.MODE_PRIVATE);

            for (MyAppsSetup myAppsSetup : packageInfo) {
                String bPackageName = myAppsSetup.getPackageName();
                String hPackageName = prefsInstalledClock.getString(bPackageName, "empty");

                boolean isPreloaded = false;
                if ("empty".equals(hPackageName) || isPreloadedApplication(hPackageName)) {
                    isPreloaded = true;
                }

                if (CommonUtils.DEBUGGABLE()) {
                    Log.d(TAG, "verifyPreloadApp:" + bPackageName + "," + hPackageName + ", " + isPreloaded);
                }

            }
        }
    }

    /**
     * True when the phone package carries FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP; an unknown
     * package, including the "empty" placeholder, gives false.
     */
    private boolean isPreloadedApplication(String packageName) {
        PackageManager packageManager = mContext.getPackageManager();
        boolean isSystemApp = false;
        try {
            ApplicationInfo ai = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if ((ai.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0) {
                isSystemApp = true;
            }

            if (CommonUtils.DEBUGGABLE()) {
                Log.d(TAG, packageName + "= isSystemApp = " + isSystemApp);
            }

        } catch (PackageManager.NameNotFoundException e) {
            isSystemApp = false;
        }

        return isSystemApp;
    }

    /**
     * Writes the parsed maps into the preference named prefName, opened from the context
     * FileEncryptionUtils returns. After reset, for the model's installed widget-only file,
     * packages marked preloaded are left out first. Keys already in the preference and not in the
     * maps stay.
     */
    private void saveSharedPreference(String prefName, Map<String, String> map, Map<String, Integer> mapInt,
                                      Map<String, Boolean> mapBool) {

        String fileName = prefName;
        if (CommonUtils.DEBUGGABLE()) {
            Log.d(TAG, "saveSharedPreference: prefName file = " + fileName);
        }

        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String modelName = PrefUtils.getPreferenceWithFilename(mContext, deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        SharedPreferences sp = FileEncryptionUtils.getEncryptionContext(mContext).getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        //list of clock/wapp to skip for restore
        List<String> removalPackageList = new ArrayList<String>();

        /* A.during restore, ignore the preload state package*/
        if (mRestoreAfterReset && ((modelName + "_bnr_installed_wgt_only_app").equals(fileName))) {


            /*B. Remove the preload state package*/
            for (Map.Entry<String, Integer> entry : mapInt.entrySet()) {
                // Every int entry is examined, not only keys ending in _preload; "_preload" is
                // removed from the key wherever it appears and the rest is trimmed. Example:
                // "com.x_preload" = 1 drops com.x_appId, com.x_appVersion and com.x_appVersionName
                // strings, com.x_isNew boolean and com.x_preload, com.x_installedAppName and
                // com.x_previous_preload ints.
                String key = entry.getKey();
                int value = entry.getValue();
                String bPackage = key;
                bPackage = bPackage.replace("_preload", "").trim();

                if (value == 1) {
                    Log.d(TAG, "Not applicable for restore, bPackageName: " + bPackage + ", preload value = " + value);
                    removalPackageList.add(bPackage);
                } else {
                    Log.d(TAG, "Applicable for restore, bPackageName: " + bPackage + ", preload value = " + value);
                }
            }
        }

        Log.d(TAG, "saveSharedPreference removalPackageList size = " + removalPackageList.size());
        for (String bPackage : removalPackageList) {
            Log.d(TAG, "saveSharedPreference removalPackageList bPackage = " + bPackage);
            map.remove(bPackage + "_appId");
            map.remove(bPackage + "_appVersion");
            map.remove(bPackage + "_appVersionName");
            mapBool.remove(bPackage + "_isNew");
            mapInt.remove(bPackage + "_preload");
            mapInt.remove(bPackage + "_installedAppName");
            mapInt.remove(bPackage + "_previous_preload");
        }

        // Strings, ints and booleans are written with their own put calls, so each key keeps the
        // type it had in the backup file.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, Integer> entry : mapInt.entrySet()) {
            editor.putInt(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, Boolean> entry : mapBool.entrySet()) {
            editor.putBoolean(entry.getKey(), entry.getValue());
        }

        // apply commits in memory at once and writes to disk asynchronously.
        editor.apply();
    }

    /**
     * Reads a shared-preference XML into three maps: string elements by text, int elements by
     * their value attribute and boolean elements by their value attribute. Other element kinds are
     * ignored, as are last_backup_time and backup_was_done. A parse error ends reading with the
     * entries gathered so far; a missing file leaves the maps untouched.
     */
    private void parseXML(File file, Map<String, String> map,
                          Map<String, Integer> mapInt, Map<String, Boolean> mapBool) throws Exception {

        BufferedInputStream is = null;

        if (CommonUtils.DEBUGGABLE()) {
            Log.d(TAG, "parseXML: readXML file = " + file);
        }

        if (file.exists()) {
            try {
                is = new BufferedInputStream(new FileInputStream(file));

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();

                Document root = builder.parse(is);
                NodeList nodelist = root.getElementsByTagName("map");
                // Only the first map element is used; without one, the next line throws and the
                // exception is caught below with the maps unchanged.
                Element mapElem = (Element) nodelist.item(0);

                final NodeList stringList = mapElem.getElementsByTagName("string");
                final NodeList intList = mapElem.getElementsByTagName("int");
                final NodeList boolList = mapElem.getElementsByTagName("boolean");
                final int stringListLength = stringList.getLength();
                final int intListLength = intList.getLength();
                final int boolListLength = boolList.getLength();

                Log.d(TAG, "parseXML: length " + stringListLength);
                Log.d(TAG, "parseXML: Int length " + intListLength);
                Log.d(TAG, "parseXML: Bool length " + boolListLength);
                Log.d(TAG, "STRING VALUE: " + stringListLength);
                for (int i = 0; i < stringListLength; i++) {
                    final Element clockinfo = (Element) stringList.item(i);
                    final String appname = clockinfo.getAttribute("name");
                    final String packageName = clockinfo.getTextContent();

                    if (CommonUtils.DEBUGGABLE()) {
                        Log.d(TAG, "parseXML: appname:" + appname + ", packageName:" + packageName);
                    }

                    if (!appname.equals("last_backup_time") && !appname.equals("backup_was_done")) {
                        map.put(appname, packageName);
                    }
                }


                Log.d(TAG, "INT VALUE: " + intListLength);
                for (int i = 0; i < intListLength; i++) {
                    Log.d(TAG, "INT PROCESSING: " + i);
                    final Element clockinfo = (Element) intList.item(i);
                    final String appname = clockinfo.getAttribute("name");
                    Log.d(TAG, "INT PROCESSING:  appNAME: " + appname);
                    // Example: an int element named k with value "5" stores k = 5; a non-numeric
                    // value throws, skipping the remaining int and every boolean entry.
                    final int packageName = Integer.parseInt(clockinfo.getAttribute("value"));
                    Log.d(TAG, "INT PROCESSING:  packageName: " + packageName);

                    if (CommonUtils.DEBUGGABLE()) {
                        Log.d(TAG, "parseXML INT: appname:" + appname + ", packageName:" + packageName);
                    }

                    if (!appname.equals("last_backup_time") && !appname.equals("backup_was_done")) {
                        mapInt.put(appname, packageName);
                    }
                }

                Log.d(TAG, "Bool VALUE: " + boolListLength);
                for (int i = 0; i < boolListLength; i++) {
                    Log.d(TAG, "BOOL PROCESSING: " + i);
                    final Element clockinfo = (Element) boolList.item(i);
                    final String appname = clockinfo.getAttribute("name");
                    Log.d(TAG, "Bool PROCESSING:  appNAME: " + appname);
                    final String packageName = clockinfo.getAttribute("value");
                    Log.d(TAG, "Bool PROCESSING:  packageName: " + packageName);

                    // Boolean.parseBoolean returns true only for "true" in any letter case.
                    final boolean val = Boolean.parseBoolean(packageName);
                    Log.d(TAG, "Bool PROCESSING:  val: " + val);


                    if (CommonUtils.DEBUGGABLE()) {
                        Log.d(TAG, "parseXML BOOL: appname:" + appname + ", packageName:" + packageName + " Bool: " + val);
                    }

                    if (!appname.equals("last_backup_time") && !appname.equals("backup_was_done")) {
                        mapBool.put(appname, val);
                    }
                }


            } catch (ParserConfigurationException e) {
                Log.e(TAG, "ParserConfigurationException e = " + e);
            } catch (Exception e) {
                Log.e(TAG, "Exception e = " + e);
            } finally {
                if (is != null) {
                    // An IOException from close is not caught here and propagates to the caller as
                    // the declared Exception.
                    is.close();
                }
            }
        }
    }

    /**
     * Writes the watch app list as a Wapp root with one item per app, each holding its fields as
     * child elements with booleans spelled "true" or "false"; the file at filepath is replaced.
     */
    private void writeAppsListXML(String filepath, ArrayList<MyAppsSetup> packageList)
            throws ParserConfigurationException, TransformerFactoryConfigurationError, TransformerException {

        File file = new File(filepath);
        Log.i(TAG, "writeAppsListXML() filepath = " + filepath);

        Document newdoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = newdoc.createElement("Wapp");
        newdoc.appendChild(root);

        for (MyAppsSetup myAppsSetup : packageList) {
            Element tagItem = newdoc.createElement("item");
            root.appendChild(tagItem);

            Element tagAppName = newdoc.createElement("AppName");
            tagAppName.setTextContent(myAppsSetup.getName());
            tagItem.appendChild(tagAppName);

            Element tagPackageName = newdoc.createElement("PackageName");
            tagPackageName.setTextContent(myAppsSetup.getPackageName());
            tagItem.appendChild(tagPackageName);

            Element tagClassName = newdoc.createElement("ClassName");
            tagClassName.setTextContent(myAppsSetup.getClassName());
            tagItem.appendChild(tagClassName);

            Element tagImageFileName = newdoc.createElement("ImageFileName");
            tagImageFileName.setTextContent(myAppsSetup.getImageName());
            tagItem.appendChild(tagImageFileName);

            Element tagSettingFileName = newdoc.createElement("SettingFileName");
            tagSettingFileName.setTextContent(myAppsSetup.getSettingFileName());
            tagItem.appendChild(tagSettingFileName);

            Element tagIsAppWidget = newdoc.createElement("IsAppWidget");
            if (myAppsSetup.getAppType()) {
                tagIsAppWidget.setTextContent("true");
            } else {
                tagIsAppWidget.setTextContent("false");
            }
            tagItem.appendChild(tagIsAppWidget);

            Element tagPreload = newdoc.createElement("PreLoad");
            if (myAppsSetup.getPreloadState()) {
                tagPreload.setTextContent("true");
            } else {
                tagPreload.setTextContent("false");
            }
            tagItem.appendChild(tagPreload);

            Element tagPreCheckSetting = newdoc.createElement("PreCheckSettingsCondition");
            if (myAppsSetup.getPreCheckSettingCondition()) {
                tagPreCheckSetting.setTextContent("true");
            } else {
                tagPreCheckSetting.setTextContent("false");
            }
            tagItem.appendChild(tagPreCheckSetting);

            Element tagVersion = newdoc.createElement("Version");
            tagVersion.setTextContent(myAppsSetup.getVersion());
            tagItem.appendChild(tagVersion);

            Element tagIsRemovable = newdoc.createElement("IsRemovable");
            if (myAppsSetup.isRemovable()) {
                tagIsRemovable.setTextContent("true");
            } else {
                tagIsRemovable.setTextContent("false");
            }
            tagItem.appendChild(tagIsRemovable);

            Element tagPushPrivilege = newdoc.createElement("PushPrivilege");
            tagPushPrivilege.setTextContent(myAppsSetup.getPushPrivilege() ? "true" : "false");
            tagItem.appendChild(tagPushPrivilege);

            Element tagNoDisplay = newdoc.createElement("NoDisplay");
            tagNoDisplay.setTextContent(myAppsSetup.isNotDisplayable() ? "true" : "false");
            tagItem.appendChild(tagNoDisplay);
        }

        // A default Transformer writes the document without added indentation.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        DOMSource source = new DOMSource(newdoc);
        StreamResult result = new StreamResult(file);

        transformer.transform(source, result);

    }

    /**
     * Finds the backed-up shown clock. Outside cross-device restore the first item with IsShown
     * true wins. In cross-device restore only shown, non-preloaded items qualify and, with no
     * break, the last one wins; if none qualifies, the first shown item of the live clocklist.xml
     * is used. Each item needs PackageName and IsShown, and the backup items need PreLoad as well;
     * a missing element stops the search with the value found so far.
     */
    private void getBackUpIdleClockFromXml() {
        Log.i(TAG, "getBackUpIdleClockFromXml()");
        mBackUpIdleClock = null;

        InputStream is = null;
        File file = new File(BackupRestoreUtils.getInternalPathForDeviceTypeBackup(mContext, mIBackupRestoreManager)
                + "clocklist.xml");
        if (file.exists()) {
            try {
                is = new BufferedInputStream(new FileInputStream(file));

                DocumentBuilderFactory docfactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder = docfactory.newDocumentBuilder();

                Document root = docBuilder.parse(is);
                NodeList nodeList = root.getElementsByTagName("item");

                int nodeList_count = nodeList.getLength();
                Log.d(TAG, "getBackUpIdleClockFromXml() - nodeList_count : " + nodeList_count);

                for (int i = 0; i < nodeList_count; i++) {
                    Element clockInfo = (Element) nodeList.item(i);

                    String packageName = clockInfo.getElementsByTagName("PackageName").item(0).getTextContent();
                    String isShown = clockInfo.getElementsByTagName("IsShown").item(0).getTextContent();
                    String isPreloadApp = clockInfo.getElementsByTagName("PreLoad").item(0).getTextContent();

                    // In CDR case only a shown clock that is not preloaded is taken
                        if (isCDR) {
                        if (isShown.equalsIgnoreCase("true") && isPreloadApp.equalsIgnoreCase("false")) {
                            mBackUpIdleClock = packageName;
                        }
                    } else if (isShown.equalsIgnoreCase("true")) {
                        mBackUpIdleClock = packageName;
                    Log.d(TAG, "getBackUpIdleClockFromXml() - mBackUpIdleClock : " + mBackUpIdleClock);
                        break;
                    }

                }

            } catch (ParserConfigurationException e) {
                Log.e(TAG, "ParserConfigurationException e = " + e);
            } catch (Exception e) {
                Log.e(TAG, "Exception e = " + e);
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

        // In CDR case without a backed-up idle clock, take the clock shown on the device
        if ((isCDR) && (mBackUpIdleClock == null)) {
            // Fallback only for cross-device restore; the live list's shown clock becomes
            // mBackUpIdleClock, so verifyIdleClock keeps the clock currently shown.
            Log.d(TAG + SUB_TAG, " is CDR and mBackUpIdleClock is null or Empty");
            file = new File(BackupRestoreUtils.getInternalPathForDeviceType(mContext, mIBackupRestoreManager)
                    + "clocklist.xml");
            if (file.exists()) {
                is = null;
                try {
                    is = new BufferedInputStream(new FileInputStream(file));

                    DocumentBuilderFactory docfactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder docBuilder = docfactory.newDocumentBuilder();

                    Document root = docBuilder.parse(is);
                    NodeList nodeList = root.getElementsByTagName("item");

                    int nodeList_count = nodeList.getLength();
                    Log.d(TAG ,"getBackUpIdleClockFromXml() - nodeList_count : "+ nodeList_count);

                    for (int i = 0; i < nodeList_count; i++) {
                        Element clockInfo = (Element) nodeList.item(i);

                        String packageName = clockInfo.getElementsByTagName("PackageName").item(0).getTextContent();
                        String isShown = clockInfo.getElementsByTagName("IsShown").item(0).getTextContent();

                        if (isShown.equalsIgnoreCase("true")) {
                            mBackUpIdleClock = packageName;
                            Log.d(TAG ,"getBackUpIdleClockFromXml() - mBackUpIdleClock : "+ mBackUpIdleClock);
                            break;
                        }
                    }
                } catch (ParserConfigurationException e) {
                    Log.e(TAG, "ParserConfigurationException e = " + e);
                } catch (Exception e) {
                    Log.e(TAG, "Exception e = " + e);
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Appends watch apps from filePath to wAppList without clearing it; a missing file adds
     * nothing. AppName, ClassName, PackageName, ImageFileName, SettingFileName, PreLoad, Version,
     * IsAppWidget and IsRemovable are required, and a missing one ends parsing with the items read
     * so far.
     */
    private void readWappListXML(String filePath, ArrayList<MyAppsSetup> wAppList) throws Exception {
        InputStream is = null;
        File file = new File(filePath);

        Log.d(TAG, "readWappListXML file = " + file);

        if (file.exists()) {
            try {
                is = new BufferedInputStream(new FileInputStream(file));

                DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

                Document doc = docBuilder.parse(is);
                NodeList nodeList = doc.getElementsByTagName("item");

                Log.d(TAG, "readWappListXML nodeList size = " + nodeList.getLength());

                int nodeList_count = nodeList.getLength();
                for (int i = 0; i < nodeList_count; i++) {
                    Element wappInfo = (Element) nodeList.item(i);

                    String appName = wappInfo.getElementsByTagName("AppName").item(0).getTextContent();
                    String className = wappInfo.getElementsByTagName("ClassName").item(0).getTextContent();
                    String packageName = wappInfo.getElementsByTagName("PackageName").item(0).getTextContent();
                    String imageFileName = wappInfo.getElementsByTagName("ImageFileName").item(0).getTextContent();
                    String settingFileName = wappInfo.getElementsByTagName("SettingFileName").item(0).getTextContent();
                    String preLoad = wappInfo.getElementsByTagName("PreLoad").item(0).getTextContent();
                    String version = wappInfo.getElementsByTagName("Version").item(0).getTextContent();
                    String appWidget = wappInfo.getElementsByTagName("IsAppWidget").item(0).getTextContent();
                    String pushPrivilegeVal = "false";
                    // Optional fields default when absent: PushPrivilege, NotiPrivilege, NoDisplay
                    // and IsHidden to false, PreCheckSettingsCondition to false, AppCategory to
                    // "unused".
                    NodeList pushPrivilegeNode = wappInfo.getElementsByTagName("PushPrivilege");

                    if (pushPrivilegeNode != null && pushPrivilegeNode.getLength() > 0
                            && pushPrivilegeNode.item(0) != null) {
                        pushPrivilegeVal = wappInfo.getElementsByTagName("PushPrivilege").item(0)
                                .getTextContent();
                    } else {
                        Log.e(TAG, "pushPrivilegeVal is null!!! , packageName is : " + packageName);
                    }

                    String notiPrivilegeVal = "false";
                    NodeList notiPrivilegeNode = wappInfo.getElementsByTagName("NotiPrivilege");

                    if (notiPrivilegeNode != null && notiPrivilegeNode.getLength() > 0
                            && notiPrivilegeNode.item(0) != null) {
                        notiPrivilegeVal = wappInfo.getElementsByTagName("NotiPrivilege").item(0).getTextContent();
                    } else {
                        Log.e(TAG, "notiPrivilegeVal is null!!! , packageName is : " + packageName);
                    }

                    String noDisplayVal = "false";
                    NodeList noDisplayNode = wappInfo.getElementsByTagName("NoDisplay");

                    if (noDisplayNode != null && noDisplayNode.getLength() > 0 && noDisplayNode.item(0) != null) {
                        noDisplayVal = wappInfo.getElementsByTagName("NoDisplay")
                                .item(0).getTextContent();
                    } else {
                        Log.e(TAG, "noDisplayVal is null!!! , packageName is : " + packageName);
                    }

                    String isHiddenVal = "false";
                    NodeList isHiddenNode = wappInfo.getElementsByTagName("IsHidden");
                    if (isHiddenNode != null && isHiddenNode.getLength() > 0 && isHiddenNode.item(0) != null) {
                        isHiddenVal = wappInfo.getElementsByTagName("IsHidden")
                                .item(0).getTextContent();
                    } else {
                        Log.e(TAG, "isHiddenVal is null!!! , packageName is : " + packageName);
                    }
                    // Flags are true only for "true" in any letter case.
                    boolean isPreload = preLoad.equalsIgnoreCase("true");
                    boolean isAppWidget = appWidget.equalsIgnoreCase("true");

                    boolean pushPrivilege = "true".equalsIgnoreCase(pushPrivilegeVal);
                    boolean notiPrivilege = "true".equalsIgnoreCase(notiPrivilegeVal);
                    boolean noDisplay = "true".equalsIgnoreCase(noDisplayVal);
                    boolean isHidden = "true".equalsIgnoreCase(isHiddenVal);
                    NodeList preCheck = wappInfo.getElementsByTagName("PreCheckSettingsCondition");

                    boolean preCheckSettingConditionState = false;

                    if (preCheck.getLength() > 0) {
                        String preCheckSettingCondition = preCheck.item(0).getTextContent();
                        preCheckSettingConditionState = "true".equalsIgnoreCase(preCheckSettingCondition);
                    }

                    String appCategory = "unused";
                    NodeList appCategoryList = wappInfo.getElementsByTagName("AppCategory");
                    if (appCategoryList != null && appCategoryList.getLength() > 0 && appCategoryList.item(0) != null) {
                        appCategory = wappInfo.getElementsByTagName("AppCategory").item(0)
                                .getTextContent();
                    }

                    String removable = wappInfo.getElementsByTagName("IsRemovable").item(0).getTextContent();
                    boolean isRemovable = removable.equalsIgnoreCase("true");

                    MyAppsSetup app = new MyAppsSetup(appName, packageName, className, imageFileName, settingFileName,
                            isAppWidget, isPreload, preCheckSettingConditionState, version, appCategory, isRemovable,
                            pushPrivilege, notiPrivilege, noDisplay, isHidden);
                    wAppList.add(app);
                }
                Log.d(TAG, "readWappListXML() installedClockList size = " + wAppList.size());

            } catch (ParserConfigurationException e) {
                Log.e(TAG, "readWappListXML ParserConfigurationException e = " + e);
            } catch (Exception e) {
                Log.e(TAG, "readWappListXML Exception e = " + e);
            } finally {
                if (is != null) {
                    is.close();
                }
            }
        }
    }

    /**
     * Only after reset: collects backed-up TTS entries marked installed and not preloaded and
     * passes them to removeTTSAppEntry of the device's package manager, skipped when none is
     * available. Outside after-reset the parsed list is unused.
     */
    private void removeTTSAppDuringRestore() {
        Log.d(TAG, "inside removeTTSAppduringRestore()");
        String fileName = "ttslist.xml";
        String backupFilePath = BackupRestoreUtils.getInternalPathForDeviceTypeBackup(
                mContext, mIBackupRestoreManager) + fileName;

        List<TTSAppsInfo> ttsAppList = BackupRestoreUtils.parseTTSAPPList(backupFilePath);
        List<TTSAppsInfo> ttsAppListForPM = new ArrayList<TTSAppsInfo>();
        if (mRestoreAfterReset) {
            for (TTSAppsInfo ttsinfo : ttsAppList) {
                if (ttsinfo.getInstalledState() && !ttsinfo.getPreloadState()) {
                    Log.d(TAG, "TTS is installed so puting it into the list packagename: " + ttsinfo.getPackageName());
                    ttsAppListForPM.add(ttsinfo);
                } else {
                    Log.d(TAG, "TTS is not installed so ignoring it packagename: " + ttsinfo.getPackageName());
                }
            }
            IPackageManager pm = CommonUtils.getPackageManager(mIBackupRestoreManager.mDeviceId);
            if (pm != null) {
                Log.d(TAG, "going to call packagemanager for removing TTS entry");
                pm.removeTTSAppEntry(ttsAppListForPM);
            }
        }
    }
}
