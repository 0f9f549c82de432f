/*
 * Copies host-side data for a wearable into a backup folder and announces the result by broadcast:
 * device-type files, selected shared preferences and databases, plus gallery background images
 * when the phase-2 feature is off. Destination paths come from initBackupPath or
 * initBackupPathForDeviceSideBackup before startBackupTask runs; the task itself calls
 * initBackupPath in modes 2 and 4. startBackupTask saves the text input setting and runs
 * BackUpProgress. Its onPreExecute may build per-app result XMLs, doInBackground copies on a
 * worker thread, and onPostExecute stores preferences and sends completion intents. The path
 * fields and the static phase-2 flag are shared by the outer class and the task.
 */
package com.samsung.android.hostmanager.br;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.jsoncontroller.ClockSettingsJSONReceiver;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.FileUtils;
import com.samsung.android.hostmanager.utils.Log;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Implements BackupRestoreListener, but every listener callback here has an empty body. The calls
 * the task makes, onProgressComplete on success and onProgressCancel on cancel, therefore have no
 * effect beyond being invoked.
 */
public class BackupManager implements BackupRestoreListener {

    private static final String TAG = "[R]BackupManager";

    /**
     * Holds the task most recently started by startBackupTask. It is replaced on each start and
     * set to null by onBackupComplete once the watch-manager broadcast goes out. Clearing it does
     * not cancel a running task.
     */
    private BackUpProgress mBackUpProgress;
    /**
     * Static, so every instance shares it: each constructor overwrites it for its own device, and
     * the most recently built BackupManager decides the path any task takes. When true,
     * onPreExecute skips result XML generation and doInBackground runs doDeviceFilesBackup instead
     * of the full copy.
     */
    private static boolean mSCloudBNRPHS2Supported = false;
    /**
     * Broadcast at the end of sendBackupCompleteIntent under the unified host manager permission,
     * for failed and successful runs alike, as long as mIBackupRestoreManager is non-null.
     */
    public static final String ACTION_BROADCAST_HM_BACKUP_COMPLETE = "com.samsung.android.watchmanager.ACTION_BROADCAST_HM_BACKUP_COMPLETE";
    /**
     * These are the names of preference files the preference loops never copy. They are matched by
     * exact, case-sensitive name before the prefix rule is tried.
     */
    private static final String lastConnInfoaFile = "LastConnectedDeviceInfo.xml";
    private static final String appVerFile = "app_version.xml";
    private static final String connectedDevicesByType = "connectedDevicesByType.xml";
    private static final String hmStatus_timestamp = "hmStatus_timestamp.xml";
    /**
     * A preference file is kept only if its name starts with this prefix. The full copy also
     * accepts it after "<model name>_", while the phase-2 copy takes only the plain form. Database
     * names are checked against a separate literal "bnr_".
     */
    private static final String BNR_FILE_PREFIX = "bnr";
    private static final String hmStatus_deviceType = "hmStatus_deviceType.xml";
    private static final String preapkinstall = "preapkinstall.xml";
    private static final String updateFailCount = "update_fail_count.xml";
    private static final String scsPref = "scs_pref_HM.xml";
    private static final String CM_CONNECTED_WEARABLE_PREF = "PREF_NAME_CONNECTED_WEARABLE.xml";
    private static final String CM_CONNECTED_WEARABLE_BLEACS_PREF = "PREF_NAME_CONNECTED_WEARABLE_BLEACS.xml";
    private static final String CM_SCS_CONNECTED_WEARABLE_PREF = "PREF_NAME_SCS_CONNECTED_WEARABLE.xml";
    private static final String CM_DEVICE_FEATURE_PREF = "PREF_NAME_DEVICE_FEATURE.xml";
    private static final String GEAR_NUMBER_PREF = "gear_number_pref.xml";
    private static final String PREF_SAP_PROFILE_VERSION = "PREF_SAP_PROFILE_VERSION.xml";
    private static final String PREF_WEARABLE_ADVERTISE_MODE = "PREF_WEARABLE_ADVERTISE_MODE.xml";


    private static final String appcesorryFile = "appcessoryservices.xml";
    private static final String dummyApkInstalled = "dummy_apk_installed.xml";
    private static final String unInstallFromBmanager = "uninstall_from_Bmanager.xml";
    private static final String unInstallFromWhere = "uninstall_from_where.xml";
    private static final String bSideUnInstallFinishChecker = "bside_uninstall_finish_checker.xml";
    private static final String preparedInstallFromSamsungApps = "prepared_install_from_samsungapps.xml";
    /**
     * Holds the mode given to startBackupTask. Modes 2 and 4 make onPreExecute call
     * initBackupPath, and mode 4 also triggers the cloud completion local broadcast. On success
     * the value is sent as the BACKUP_LOCAL_OR_CLOUD extra.
     */
    int mBackupMode;
    private Context mContext;
    private String rootofSrc;
    /**
     * Backup root for the device. prepareBackupDataDirectory deletes and recreates it, onCancelled
     * deletes it, and sendBackupCompleteIntent reports it as the location on success. It and the
     * subfolder fields must be non-null before the task copies: new File(null) throws
     * NullPointerException, which the catch blocks turn into a failed backup.
     */
    private String rootofDest;
    private String rootofDest_files;
    private String rootofDest_prefs;
    private String rootofDest_databases;
    private String rootofDest_historyBG_file;
    private String rootofDest_digital_historyBG; //backup folder for digital background images from gallery
    private String rootofDest_my_photo_historyBG; //backup folder for my photo background images from gallery
    private String rootofDest_u1_historyBG; //backup folder for ultimate 1 background images from gallery

    /**
     * Supplies the device id, the connected device type and the restore manager, and is passed to
     * the BackupRestoreUtils helpers that resolve device-specific folders.
     */
    private IBackupRestoreManager mIBackupRestoreManager;

    /**
     * Reads the phase-2 feature for this manager's device into the shared static flag at once.
     * Destination paths are not set here, so an init call or mode 2 or 4 is needed before copying.
     */
    public BackupManager(Context context, IBackupRestoreManager iBackupRestoreManager) {
        mContext = context;
        mIBackupRestoreManager = iBackupRestoreManager;
        mSCloudBNRPHS2Supported = StatusUtils.isSupportFeatureWearable(mIBackupRestoreManager.mDeviceId, "support.scloudbackup.phase2");
        Log.d(TAG,"inside BackupManager constructor mSCloudBNRPHS2Supported : " + mSCloudBNRPHS2Supported);
    }

    /**
     * AsyncTask that runs one backup. onPreExecute runs on the main thread, doInBackground on a
     * worker thread, then onPostExecute or onCancelled on the main thread. bBackupFail and
     * bEmptyFile are written in doInBackground and read in onPostExecute. An instance can execute
     * only once, so startBackupTask builds a new one each time.
     */
    class BackUpProgress extends AsyncTask<String, String, String> {
        boolean bBackupFail = false;
        boolean bEmptyFile = false;
        boolean isCancel = false;

        /**
         * Overwrites the outer class's mContext with the given context. startBackupTask passes
         * mContext itself, so on that path the value is unchanged.
         */
        public BackUpProgress(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            Log.d(TAG,"inside onPreExecute");
            super.onPreExecute();
            if(!mSCloudBNRPHS2Supported) {
                try {
                    Log.d(TAG,"going to call createClockListResultXML");
                    createClockListResultXML();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Passed in empty; createWappListResultXML reads it only for the size in a log
                // line.
                ArrayList<String> wAppList = new ArrayList<String>();
                try {
                    createWappListResultXML(wAppList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Only modes 2 and 4 refresh the destination paths here. Other modes rely on an
            // earlier init call, and the fields stay null if none was made.
            if (mBackupMode == 2 || mBackupMode == 4) {

                initBackupPath();
            }
        }

        @Override
        protected String doInBackground(String... arg) {
            // Names the worker thread while the backup runs; the last statement renames it to
            // AST:BNR.
            Thread.currentThread().setName("AST:BNR:BackUpProgress");
            try {

                // find SD card
                if (!CheckwritableSDCard()) {
                    Log.d(TAG,"CheckwritableSDCard is false !!");
                    bBackupFail = true;
                    return null;
                }

                Log.d(TAG,"rootofDest = " +rootofDest);
                {
                    // With phase-2 support only a filtered subset is copied, and background images
                    // and the gallery list are skipped.
                    if(mSCloudBNRPHS2Supported) {
                        doDeviceFilesBackup();
                    } else {
                        /*------------ BNR APP SETTING LOGIC START------------*/
                        File xmlClock = new File(BackupRestoreUtils.getInternalPathByFileName(mContext, "clocklist.xml", mIBackupRestoreManager));
                        File xmlWApp = new File(BackupRestoreUtils.getInternalPathByFileName(mContext, "wapplist.xml", mIBackupRestoreManager));

                        // Both list files must exist, or bEmptyFile is set and nothing is copied.
                        // onPostExecute then reports the run as failed. These are the same files
                        // onPreExecute reads.
                        if (!xmlClock.exists() || !xmlWApp.exists()) {
                            Log.d(TAG, "Impotant file empty.. Can not backup !!");
                            bEmptyFile = true;
                            return null;
                        }

                        /*------------ BNR APP SETTING LOGIC END------------*/

                        //backup directory
                        if (!prepareBackupDataDirectory()) {
                            Log.d(TAG, "backup fail !! reason : directory");
                            bBackupFail = true;
                            return null;
                        }
                        Log.d(TAG, "rootofSrc= " + rootofSrc);

                        File filesFileDir = new File(BackupRestoreUtils.getInternalPathForDeviceType(mContext, mIBackupRestoreManager));  //get the file list

                        File prefFileDir = new File(BackupRestoreUtils.getInternalPathForSharePref(mContext));
                        File databaseFileDir = new File(BackupRestoreUtils.getInternalPathForDatabases(mContext));
                        File digitalBGFileDir = new File(BackupRestoreUtils.getInternalPathForDigitalBG(mContext, mIBackupRestoreManager)); //source folder of the digital background images
                        File myphotoBGFileDir = new File(BackupRestoreUtils.getInternalPathForMyPhotoBG(mContext, mIBackupRestoreManager)); //source folder of the my photo background images
                        File u1BGFileDir = new File(BackupRestoreUtils.getInternalPathForU1BG(mContext, mIBackupRestoreManager)); //source folder of the u1 background images

                        // Only the top level of the device-type folder is scanned. Regular files
                        // are copied under rootofDest_files with the same name, and the contents
                        // of subdirectories are not copied. listFiles returns null when the path
                        // is missing or not a directory, which only logs.
                        File[] files = filesFileDir.listFiles();

                        if (files != null) {
                            Log.d(TAG, "file list count= " + files.length + " rootofSrc= " + rootofSrc +
                                    " rootofDest= " + rootofDest);

                            for (File file : files) {
                                final File saveFile = new File(rootofDest_files + File.separator + file.getName());

                                if (file.isFile()) {
                                    BackupRestoreUtils.createFile(saveFile);
                                    BackupRestoreUtils.copyFileToDestination(file, saveFile, "files");
                                } else if (file.isDirectory()) {
                                    boolean resMkDir = file.mkdirs();
                                    Log.d(TAG, "resMkDir = " + resMkDir);
                                }
                            }
                        } else {
                            Log.d(TAG, "there is no files to backup");
                        }
                        String fileListName = null;
                        File[] prefs = prefFileDir.listFiles();
                        // Model name for the second prefix form. If the call returns null, the
                        // concatenation below becomes "null_bnr".
                        String modelName = PrefUtils.getPreferenceWithFilename(mContext, mIBackupRestoreManager.mDeviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");

                        if (prefs != null) {
                            Log.d(TAG, "prefs file list count= " + prefs.length + " model= " + modelName);
                            for (File file : prefs) {
                                final File saveFile = new File(rootofDest_prefs + File.separator + file.getName());
                                boolean needBackUp = true;

                                // Excluded names are matched first. Anything else is kept only if
                                // it starts with "bnr" or with the model name plus "_bnr". Example
                                // with modelName "M1": "bnr_clock.xml" and "M1_bnr_x.xml" are
                                // copied, while "M2_bnr_x.xml" and "settings.xml" are not.
                                if (file.getName().equals(appcesorryFile))
                                    needBackUp = false;
                                else if (file.getName().equals(dummyApkInstalled))
                                    needBackUp = false;
                                else if (file.getName().equals(unInstallFromBmanager))
                                    needBackUp = false;
                                else if (file.getName().equals(unInstallFromWhere))
                                    needBackUp = false;
                                else if (file.getName().equals(bSideUnInstallFinishChecker))
                                    needBackUp = false;
                                else if (file.getName().equals(preparedInstallFromSamsungApps))
                                    needBackUp = false;
                                else if (file.getName().equals(lastConnInfoaFile))
                                    needBackUp = false;
                                else if (file.getName().equals(appVerFile))
                                    needBackUp = false;
                                else if (file.getName().equals(connectedDevicesByType))
                                    needBackUp = false;
                                else if (file.getName().equals(hmStatus_timestamp))
                                    needBackUp = false;
                                else if (file.getName().equals(hmStatus_deviceType))
                                    needBackUp = false;
                                else if (file.getName().equals(preapkinstall))
                                    needBackUp = false;
                                else if (file.getName().equals(updateFailCount))
                                    needBackUp = false;
                                else if (file.getName().equals("scs_pref_HM.xml"))
                                    needBackUp = false;
                                else if (file.getName().equals("PREF_NAME_CONNECTED_WEARABLE.xml"))
                                    needBackUp = false;
                                else if (file.getName().equals("PREF_NAME_CONNECTED_WEARABLE_BLEACS.xml"))
                                    needBackUp = false;
                                else if (file.getName().equals("PREF_NAME_SCS_CONNECTED_WEARABLE.xml"))
                                    needBackUp = false;
                                else if (file.getName().equals("PREF_NAME_DEVICE_FEATURE.xml"))
                                    needBackUp = false;
                                else if (file.getName().equals("gear_number_pref.xml"))
                                    needBackUp = false;
                                else if (file.getName().equals("PREF_SAP_PROFILE_VERSION.xml"))
                                    needBackUp = false;
                                else if (file.getName().equals("PREF_WEARABLE_ADVERTISE_MODE.xml"))
                                    needBackUp = false;
                                else {
                                    // fileListName only acts as a flag here. It is set to null for
                                    // every non-matching file, so a match from an earlier file
                                    // never carries over.
                                    if (file.getName().startsWith(BNR_FILE_PREFIX)) {
                                        fileListName = file.getName();

                                    } else if (file.getName().startsWith(modelName + "_" + BNR_FILE_PREFIX)) {
                                        fileListName = file.getName();
                                    } else
                                        fileListName = null;

                                    if (fileListName != null)
                                        needBackUp = true;
                                    else
                                        needBackUp = false;
                                }

                                if (needBackUp) {
                                    BackupRestoreUtils.createFile(saveFile);
                                    BackupRestoreUtils.copyFileToDestination(file, saveFile, "preferences");
                                }
                                Log.d(TAG, "prefs file name= " + file.getName() + " path= " + file.getPath());
                            }
                        } else {
                            Log.d(TAG, "there is no prefs to backup");
                        }

                        // A database file is copied when its lower-cased name starts with "bnr_"
                        // and ends with ".db" or ".db-journal". Example: "bnr_apps.db" and
                        // "BNR_apps.DB-journal" are copied, while "bnr_apps.db-wal" and "apps.db"
                        // are not.
                        File[] dataBaseFiles = databaseFileDir.listFiles();
                        Log.i(TAG, "databaseFileDir " + databaseFileDir);

                        if (dataBaseFiles != null) {
                            Log.d(TAG, "dataBaseFiles list count = " + dataBaseFiles.length + "rootofSrc = " + rootofSrc +
                                    " rootofDest = " + rootofDest);
                            boolean needBackUp = false;
                            for (File file : dataBaseFiles) {
                                needBackUp = false;
                                Log.d(TAG, " file name data base:: " + file.getName());

                                if (file.getName().toLowerCase().endsWith(".db")) {
                                    needBackUp = true;
                                } else if (file.getName().toLowerCase().endsWith(".db-journal")) {
                                    needBackUp = true;
                                }

                                if (needBackUp && (file.getName().toLowerCase().startsWith("bnr_"))) {
                                    final File saveFile = new File(rootofDest_databases + File.separator + file.getName());
                                    BackupRestoreUtils.createFile(saveFile);
                                    BackupRestoreUtils.copyFileToDestination(file, saveFile, "databases");
                                    Log.d(TAG, "dataBase file name= " + file.getName() + " path= " + file.getPath());
                                }
                            }
                        } else {
                            Log.d(TAG, "there is no files to backup");
                        }

                        // Each of the three gallery background folders is copied flat into its
                        // matching destination folder. Unlike the files loop, there is no isFile
                        // check, so every entry goes to the copy helper.
                        File[] digitalFiles = digitalBGFileDir.listFiles();
                        if (digitalFiles != null) {
                            Log.d(TAG, "digitalFiles list count= " + digitalFiles.length + " rootofSrc= " + rootofSrc +
                                    " rootofDest= " + rootofDest);

                            for (File file : digitalFiles) {
                                final File saveFile = new File(rootofDest_digital_historyBG + File.separator + file.getName());
                                BackupRestoreUtils.createFile(saveFile);
                                BackupRestoreUtils.copyFileToDestination(file, saveFile, "wallpaper");
                                Log.d(TAG, "dataBase file name= " + file.getName() + " path= " + file.getPath());

                            }
                        } else {
                            Log.d(TAG, "there is no files to backup");
                        }

                        File[] myphtoFiles = myphotoBGFileDir.listFiles();
                        if (myphtoFiles != null) {
                            Log.d(TAG, "myphtoFiles list count= " + myphtoFiles.length + " rootofSrc= " + rootofSrc +
                                    " rootofDest= " + rootofDest);

                            for (File file : myphtoFiles) {
                                final File saveFile = new File(rootofDest_my_photo_historyBG + File.separator + file.getName());
                                BackupRestoreUtils.createFile(saveFile);
                                BackupRestoreUtils.copyFileToDestination(file, saveFile, "wallpaper");
                                Log.d(TAG, "dataBase file name= " + file.getName() + " path= " + file.getPath());

                            }
                        } else {
                            Log.d(TAG, "there is no files to backup");
                        }

                        File[] u1Files = u1BGFileDir.listFiles();
                        if (u1Files != null) {
                            Log.d(TAG, "u1Files list count= " + u1Files.length + " rootofSrc= " + rootofSrc +
                                    " rootofDest= " + rootofDest);

                            for (File file : u1Files) {
                                final File saveFile = new File(rootofDest_u1_historyBG + File.separator + file.getName());
                                BackupRestoreUtils.createFile(saveFile);
                                BackupRestoreUtils.copyFileToDestination(file, saveFile, "wallpaper");
                                Log.d(TAG, "dataBase file name= " + file.getName() + " path= " + file.getPath());

                            }
                        } else {
                            Log.d(TAG, "there is no files to backup");
                        }

                        // The list file name is appended to the helper's path with no separator
                        // added. The file is copied only if it exists, and a missing list is not
                        // an error.
                        String historyBGPath = BackupRestoreUtils.getInternalPathForBGList(mContext, mIBackupRestoreManager) + "HomeBackground_Gallery.xml";

                        if (FileUtils.isExistedFile(historyBGPath)) {
                            File bgFile = new File(historyBGPath);
                            final File saveBGFile = new File(rootofDest_historyBG_file + File.separator + bgFile.getName());
                            BackupRestoreUtils.createFile(saveBGFile);
                            BackupRestoreUtils.copyFileToDestination(bgFile, saveBGFile, "files");
                        }
                    }
                }

            } catch (RuntimeException e) {
                bBackupFail = true;
                e.printStackTrace();
            } catch (Exception e) {
                bBackupFail = true;
                Log.e("Error: ", e.getMessage());
            }

            Thread.currentThread().setName("AST:BNR");
            return null;
        }

        /**
         * Phase-2 copy. It prepares the directories the same way, then copies three kinds of file:
         * device-type files named "notification…" or "settings…", preferences starting with "bnr"
         * (no model-name form), and databases matching "bnr_" followed later by ".db". Background
         * images and the gallery list are not copied. Its own catch blocks set bBackupFail, so
         * doInBackground still reaches its end normally.
         */
        private void doDeviceFilesBackup() {
            try {

                if (!prepareBackupDataDirectory()) {
                    Log.d(TAG, "backup fail !! reason : directory");
                    bBackupFail = true;
                    return;
                }

                Log.d(TAG, "rootofSrc= " + rootofSrc);

                File filesFileDir = new File(BackupRestoreUtils.getInternalPathForDeviceType(mContext, mIBackupRestoreManager));
                File prefFileDir = new File(BackupRestoreUtils.getInternalPathForSharePref(mContext));
                File databaseFileDir = new File(BackupRestoreUtils.getInternalPathForDatabases(mContext));


                File[] files = filesFileDir.listFiles();

                if (files != null) {
                    Log.d(TAG, "file list count= " + files.length + " rootofSrc= " + rootofSrc +
                            " rootofDest= " + rootofDest);

                    for (File file : files) {
                        final File saveFile = new File(rootofDest_files + File.separator + file.getName());
                        // The prefixes are case-sensitive: "settings_x.xml" is copied, but
                        // "Settings_x.xml" and "clocklist.xml" are not. Subdirectories are skipped
                        // by the isFile test.
                        if (file.isFile() && (file.getName().startsWith("notification") || file.getName().startsWith("settings"))) {
                            BackupRestoreUtils.createFile(saveFile);
                            BackupRestoreUtils.copyFileToDestination(file, saveFile, "files");
                            Log.d(TAG, "file backed up=" + file.getName());

                        }
                    }
                } else {
                    Log.d(TAG, "there is no files to backup");
                }

                File[] prefs = prefFileDir.listFiles();
                String modelName = PrefUtils.getPreferenceWithFilename(mContext, mIBackupRestoreManager.mDeviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");

                if (prefs != null) {
                    Log.d(TAG, "prefs file list count= " + prefs.length + " model= " + modelName);

                    for (File file : prefs) {
                        final File saveFile = new File(rootofDest_prefs + File.separator + file.getName());
                        boolean needBackUp = true;

                        if (file.getName().equals(appcesorryFile))
                            needBackUp = false;
                        else if (file.getName().equals(dummyApkInstalled))
                            needBackUp = false;
                        else if (file.getName().equals(unInstallFromBmanager))
                            needBackUp = false;
                        else if (file.getName().equals(unInstallFromWhere))
                            needBackUp = false;
                        else if (file.getName().equals(bSideUnInstallFinishChecker))
                            needBackUp = false;
                        else if (file.getName().equals(preparedInstallFromSamsungApps))
                            needBackUp = false;
                        else if (file.getName().equals(lastConnInfoaFile))
                            needBackUp = false;
                        else if (file.getName().equals(appVerFile))
                            needBackUp = false;
                        else if (file.getName().equals(connectedDevicesByType))
                            needBackUp = false;
                        else if (file.getName().equals(hmStatus_timestamp))
                            needBackUp = false;
                        else if (file.getName().equals(hmStatus_deviceType))
                            needBackUp = false;
                        else if (file.getName().equals(preapkinstall))
                            needBackUp = false;
                        else if (file.getName().equals(updateFailCount))
                            needBackUp = false;
                        else if (file.getName().equals("scs_pref_HM.xml"))
                            needBackUp = false;
                        else if (file.getName().equals("PREF_NAME_CONNECTED_WEARABLE.xml"))
                            needBackUp = false;
                        else if (file.getName().equals("PREF_NAME_CONNECTED_WEARABLE_BLEACS.xml"))
                            needBackUp = false;
                        else if (file.getName().equals("PREF_NAME_SCS_CONNECTED_WEARABLE.xml"))
                            needBackUp = false;
                        else if (file.getName().equals("PREF_NAME_DEVICE_FEATURE.xml"))
                            needBackUp = false;
                        else if (file.getName().equals("gear_number_pref.xml"))
                            needBackUp = false;
                        else if (file.getName().equals("PREF_SAP_PROFILE_VERSION.xml"))
                            needBackUp = false;
                        else if (file.getName().equals("PREF_WEARABLE_ADVERTISE_MODE.xml"))
                            needBackUp = false;
                        else {
                            // Only the plain "bnr" prefix counts on this path, so a "<model>_bnr…"
                            // file is not copied.
                            if (file.getName().startsWith(BNR_FILE_PREFIX)) {
                                needBackUp = true;
                            } else
                                needBackUp = false;
                        }

                        if (needBackUp) {
                            BackupRestoreUtils.createFile(saveFile);
                            BackupRestoreUtils.copyFileToDestination(file, saveFile, "preferences");
                        }
                        Log.d(TAG, "prefs file name= " + file.getName() + " path= " + file.getPath());
                    }
                } else {
                    Log.d(TAG, "there is no prefs to backup");
                }

                File[] dataBaseFiles = databaseFileDir.listFiles();
                Log.i(TAG, "databaseFileDir " + databaseFileDir);

                if (dataBaseFiles != null) {
                    Log.d(TAG, "dataBaseFiles list count = " + dataBaseFiles.length + "rootofSrc = " + rootofSrc +
                            " rootofDest = " + rootofDest);
                    boolean needBackUp = false;
                    for (File file : dataBaseFiles) {
                        needBackUp = false;
                        Log.d(TAG, " file name data base:: " + file.getName());
                        // matches needs the whole lower-cased name to fit, so it must begin with
                        // "bnr_" and contain ".db" later on. Example: "bnr_apps.db",
                        // "bnr_apps.db-wal" and "BNR_Apps.DB-journal" pass, while "apps_bnr_.db"
                        // and "bnr_apps.sqlite" fail.
                        boolean isDb = file.getName().toLowerCase().matches("bnr_.*\\.db.*");
                        Log.d(TAG, " isDb :: " + isDb);
                        if (isDb) {
                            needBackUp = true;
                        }

                        if (needBackUp) {
                            final File saveFile = new File(rootofDest_databases + File.separator + file.getName());
                            BackupRestoreUtils.createFile(saveFile);
                            BackupRestoreUtils.copyFileToDestination(file, saveFile, "databases");
                            Log.d(TAG, "dataBase file name= " + file.getName() + " path= " + file.getPath());
                        }
                    }
                } else {
                    Log.d(TAG, "there is no files to backup");
                }
            } catch (RuntimeException e) {
                bBackupFail = true;
                e.printStackTrace();
            } catch (Exception e) {
                bBackupFail = true;
                Log.e("Error: ", e.getMessage());
            }
        }


        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onCancelled() {
            isCancel = true;
            DeleteDir(rootofDest);
            onProgressCancel(1);
        }

        @Override
        protected void onPostExecute(String file_url) {
            com.samsung.android.hostmanager.log.Log.d(TAG, "onPostExecute file_url : [" + file_url + "]");
            if (isCancel) {
                com.samsung.android.hostmanager.log.Log.d(TAG, "onPostExecute isCancel : [" + isCancel + "]");
            } else {
                if (bBackupFail) {
                    com.samsung.android.hostmanager.log.Log.d(TAG, "onPostExecute bBackupFail : [" + bBackupFail + "]");
                } else if (bEmptyFile) {
                    com.samsung.android.hostmanager.log.Log.d(TAG, "Backup Fail.. Empty Impotant file..");
                } else {
                    com.samsung.android.hostmanager.log.Log.d(TAG, "onPostExecute onProgressComplete : Start");
                    onProgressComplete(1, null);

                    Log.d(TAG, "onPostExecute onProgressComplete : End");
                }
                // This local variable hides the field and comes from a different helper. It only
                // decides whether backup_was_done is written.
                String rootofDest = BackupRestoreUtils.getIntCardPathForLocalBR(mContext, mIBackupRestoreManager);

                File backUpDevInfo = new File(rootofDest);
                if (backUpDevInfo.exists()) {
                    if (!bEmptyFile && !bBackupFail)
                        PrefUtils.updatePreference(mContext,mIBackupRestoreManager.mDeviceId, "backup_was_done", "true");
                }
                // The value goes to the backupFailed parameter, so true means failure: either flag
                // set gives true, and a clean run gives false.
                boolean isSuccess = false;
                if (bEmptyFile || bBackupFail) {
                    isSuccess = true;  //report the backup as failed
                }
                // Both calls run for failed runs as well; only a cancelled run skips them.
                sendBackupCompleteIntent(mBackupMode, isSuccess);
                sendWatchmanagerBackupComplete();
            }
        }

        /**
         * Deletes the previous backup tree, then creates the root and seven category folders from
         * the destination fields, so all eight must be non-null. A mkdirs failure, which includes
         * a folder that already exists, is only logged, and the method returns true in every case.
         */
        private boolean prepareBackupDataDirectory() {

            DeleteDir(rootofDest); //delete all older backups
            File backupRoot = new File(rootofDest);
            if (!backupRoot.mkdirs()) {
                Log.d(TAG, "backupRoot make Dir fail!!");
            }

            File backupFiles = new File(rootofDest_files);
            if (!backupFiles.mkdirs()) {
                Log.d(TAG, "backupFiles make Dir fail!!");
            }

            File backupPrefs = new File(rootofDest_prefs);
            if (!backupPrefs.mkdirs()) {
                Log.d(TAG, "backupPrefs make Dir fail!!");
            }

            File backupDatabases = new File(rootofDest_databases);
            if (!backupDatabases.mkdirs()) {
                Log.d(TAG, "backupDatabases make Dir fail!!");
            }
            File backupHistoryBGList = new File(rootofDest_historyBG_file);
            if (!backupHistoryBGList.mkdirs()) {
                Log.d(TAG, "backupHistoryBGList make Dir fail!!");
            }
            File backupDigitalBG = new File(rootofDest_digital_historyBG);
            if (!backupDigitalBG.mkdirs()) {
                Log.d(TAG, "backupDigitalBG make Dir fail!!");
            }
            File backupMyPhotoBG = new File(rootofDest_my_photo_historyBG);
            if (!backupMyPhotoBG.mkdirs()) {
                Log.d(TAG, "backupMyPhotoBG make Dir fail!!");
            }
            File backupU1BG = new File(rootofDest_u1_historyBG);
            if (!backupU1BG.mkdirs()) {
                Log.d(TAG, "backupU1BG make Dir fail!!");
            }
            return true;
        }

        /**
         * Recursive delete: each child directory is emptied and removed through a recursive call,
         * each child file is deleted, then the directory itself. The directory is removed only
         * when listFiles returns an array, so a path naming a plain file is left in place, and a
         * missing path only logs. Delete results are logged, not checked, and a null path makes
         * new File throw NullPointerException.
         */
        void DeleteDir(String sPath) {
            Log.d(TAG,"DeleteDir path = " + sPath);
            File file = new File(sPath);
            if (file != null) {
                if (file.exists()) {
                    File[] childFileList = file.listFiles();

                    if (childFileList != null) {
                        Log.d(TAG, "DeleteDir childFileList len = " + childFileList.length);
                        for (File childFile : childFileList) {
                            if (childFile.isDirectory()) {
                                DeleteDir(childFile.getAbsolutePath());
                            } else {
                                boolean childFileDeleteCheck = childFile.delete();
                                Log.d(TAG, "childFileDeleteCheck = " + childFileDeleteCheck);
                            }
                        }
                        boolean fileDeleteCheck = file.delete();
                        Log.d(TAG, "fileDeleteCheck = " + fileDeleteCheck);
                    }
                }
                else
                {
                    Log.d(TAG, "DeleteDir path not exist!!");
                }
            }
        }

        /**
         * Reads the primary external storage state once, and doInBackground fails the backup when
         * this returns false.
         */
        private boolean CheckwritableSDCard() {

            boolean mExternalStorageWriteable = false;
            String state = Environment.getExternalStorageState();

            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // We can read and write the media
                mExternalStorageWriteable = true;
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                // We can only read the media
                mExternalStorageWriteable = false;
            } else {
                // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
                mExternalStorageWriteable = false;
            }

            return mExternalStorageWriteable;
        }
    }

    /**
     * Must be called on the main thread, as AsyncTask.execute requires. It saves the reply setting
     * synchronously and stores the mode before execute so onPreExecute sees it, then starts a
     * fresh task. A second call while one runs replaces mBackUpProgress, and with the default
     * serial executor the new task waits for the first.
     */
    public void startBackupTask(int mode) {
        backupTextInputMethods();
        com.samsung.android.hostmanager.log.Log.d(TAG, "startBackupTask: " + mode);
        mBackupMode = mode;
        mBackUpProgress = new BackUpProgress(mContext);
        mBackUpProgress.execute();
    }

    /**
     * Copies the "reply_choice_value" integer from the host manager's Settings.System, with 0 as
     * the default argument, into this device's preferences as a string; for example 5 becomes "5".
     * It uses the application context rather than mContext.
     */
    private void backupTextInputMethods() {
        Log.d(TAG, "backing up text input methods...");
        int textInputMethodsBit = Settings.System.getInt(HMApplication.getAppContext(), "reply_choice_value", 0);

        PrefUtils.updatePreference(HMApplication.getAppContext(),mIBackupRestoreManager.mDeviceId,"reply_choice_value",String.valueOf(textInputMethodsBit));

        Log.d(TAG, "backed up text input method = " + textInputMethodsBit);
    }

    /**
     * The five BackupRestoreListener callbacks all have empty bodies, so the task's calls to them
     * do nothing here.
     */
    @Override
    public void onUpdate(String CurrentState, int rate) {

    }

    @Override
    public void onProgressComplete(int from, ArrayList<String> listPkg) {

    }

    @Override
    public void onProgressRetry(int from) {

    }

    @Override
    public void onProgressError(int from, int error) {

    }

    @Override
    public void onProgressCancel(int from) {

    }

    /**
     * The SYSTEM_BACKUP_COMPLETE intent is always sent, but it carries location, mode and time
     * extras only when backupFailed is false. Mode 4 adds a local cloud completion broadcast with
     * IsSuccess and an app count. With a non-null manager, ACTION_BROADCAST_HM_BACKUP_COMPLETE
     * follows under a permission. Success also stores the time in two preferences.
     */
    public void sendBackupCompleteIntent(int flag, boolean backupFailed)
    {
        Intent sBackupCompleteIntent = new Intent("com.samsung.android.hostmanager.SYSTEM_BACKUP_COMPLETE");

        String backupTime = "";

        if (!backupFailed) {
            sBackupCompleteIntent.putExtra("EXTRAS_SYSTEM_BACKUP_LOCATION", rootofDest);
            sBackupCompleteIntent.putExtra("BACKUP_LOCAL_OR_CLOUD", flag);

            // The time is milliseconds since the epoch as a decimal string, so 12345 becomes
            // "12345". On failure backupTime stays empty and only appears in the log.
            Long t = System.currentTimeMillis();
            backupTime = String.valueOf(t);
            sBackupCompleteIntent.putExtra("LAST_BACKUP_TIME", backupTime);
        }

        if(flag == 4) {
            int appCount = 0;
            // The app count falls back to 0 when either the manager or its restore manager is
            // null.
            if(mIBackupRestoreManager!=null && mIBackupRestoreManager.getRestoreManager()!=null){
                appCount = mIBackupRestoreManager.getRestoreManager().totalAppFile(6);
            }
            Log.d(TAG,"sendBackupCompleteIntent " + backupFailed + " " + appCount);
            Intent backupComplete = new Intent("com.samsung.android.hostmanager.SYSTEM_BACKUP_FOR_SCLOUD_COMPLETE");
            backupComplete.putExtra("IsSuccess",!backupFailed);
            backupComplete.putExtra("appsCount",appCount);
            // Sent through LocalBroadcastManager, so only receivers registered in this process get
            // it; the other intents go through BroadcastHelper.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(backupComplete);
        }

        BroadcastHelper.sendBroadcast(mContext, sBackupCompleteIntent);
        Log.d(TAG, "sendBackupCompleteIntent: " + "TIME: " + backupTime + " flag: " + flag + " backupFailed: " + backupFailed);

        if(mIBackupRestoreManager != null) {
            if (!backupFailed) {
                // Stores the time twice: under "<device type>_backup_time" in the shared
                // backup-time preferences, and as last_backup_time in the device's own
                // preferences. On failure both are skipped, so they keep the last successful time.
                createBackupTimePreference(mContext,mIBackupRestoreManager.getConnectedDeviceType() + "_backup_time", backupTime);

                PrefUtils.updatePreference(mContext,mIBackupRestoreManager.mDeviceId, "last_backup_time", backupTime);
            }

            Log.d(TAG, "inside mIBackupRestoreManager!=null");
            Intent sBackupCompleteIntentFromHM = new Intent(ACTION_BROADCAST_HM_BACKUP_COMPLETE);
            BroadcastHelper.sendBroadcast(mContext, sBackupCompleteIntentFromHM, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER");
        }
    }

    /**
     * Drops the task reference, then broadcasts the watch-manager BACKUP action carrying the
     * device id. Its only caller is onPostExecute, after sendBackupCompleteIntent, so it runs for
     * failed and successful runs alike.
     */
    private void sendWatchmanagerBackupComplete() {
        Log.i(TAG, "sendWatchmanagerBackupComplete() ACTION_WATCHMANAGER_BACKUP " + mIBackupRestoreManager.mDeviceId);
        onBackupComplete();
        Intent intent = new Intent("android.intent.watchmanager.action.BACKUP");
        intent.putExtra("deviceId", mIBackupRestoreManager.mDeviceId);

        BroadcastHelper.sendBroadcast(mContext, intent);
    }

    /**
     * Only releases the reference; it neither cancels a running task nor resets the paths or
     * flags.
     */
    public void onBackupComplete() {
        Log.d(TAG, "onBackupComplete:");
        if (mBackUpProgress != null) {
            Log.d(TAG, "onBackupComplete: is not null");
            mBackUpProgress = null;
        }
    }

    /**
     * Sets every destination field, including the four background and gallery-list ones that the
     * full copy and prepareBackupDataDirectory use. Each value comes from a BackupRestoreUtils
     * helper given the context and manager.
     */
    public void initBackupPath() {
        Log.i(TAG, "initBackupPath()");

        rootofSrc = BackupRestoreUtils.getInternalPath(mContext);
        rootofDest = BackupRestoreUtils.getInternalPathForDeviceTypeBackupSubFolder(mContext, mIBackupRestoreManager);
        rootofDest_files = BackupRestoreUtils.getInternalPathForDeviceTypeBackup(mContext, mIBackupRestoreManager);
        rootofDest_databases = BackupRestoreUtils.getInternalPathForDatabaseTypeBackup(mContext, mIBackupRestoreManager);
        rootofDest_historyBG_file = BackupRestoreUtils.getInternalPathForBGListBackup(mContext, mIBackupRestoreManager);
        rootofDest_digital_historyBG = BackupRestoreUtils.getInternalPathForDigitalBGBackup(mContext, mIBackupRestoreManager);
        rootofDest_my_photo_historyBG = BackupRestoreUtils.getInternalPathForMyPhotoBGBackup(mContext,mIBackupRestoreManager);
        rootofDest_u1_historyBG = BackupRestoreUtils.getInternalPathForU1BGBackup(mContext,mIBackupRestoreManager);

        rootofDest_prefs = BackupRestoreUtils.getInternalPathForPrefTypeBackup(mContext, mIBackupRestoreManager);
    }

    /**
     * Sets only the source, root, files, databases and preferences paths; the gallery-list and
     * three background fields keep their earlier values. prepareBackupDataDirectory builds folders
     * from all of them, so those four must already be non-null from an earlier initBackupPath
     * before a task uses them.
     */
    public void initBackupPathForDeviceSideBackup() {
        Log.i(TAG, "initBackupPathForDeviceSideBackup()");
        rootofSrc = BackupRestoreUtils.getInternalPath(mContext);
        rootofDest = BackupRestoreUtils.getInternalPathForDeviceTypeBackupSubFolder(mContext, mIBackupRestoreManager);
        rootofDest_files = BackupRestoreUtils.getInternalPathForDeviceTypeBackup(mContext, mIBackupRestoreManager);
        rootofDest_databases = BackupRestoreUtils.getInternalPathForDatabaseTypeBackup(mContext, mIBackupRestoreManager);
        rootofDest_prefs = BackupRestoreUtils.getInternalPathForPrefTypeBackup(mContext, mIBackupRestoreManager);
    }

    /**
     * For each <item> in clocklist.xml it reads the first PackageName and SettingFileName texts.
     * It asks ClockSettingsJSONReceiver to build the result only when four conditions hold:
     * <package>_result.xml is absent, <package>_settings.xml exists, SettingFileName is not the
     * text "null", and isBnRAppSetting accepts that file as a clock setting. Existing result files
     * are never regenerated, and a missing clocklist.xml means no work.
     */
    private void createClockListResultXML() throws Exception {
        Log.i(TAG, "createClockListResultXML()");
        String clock_path = BackupRestoreUtils.getInternalPathForDeviceType(mContext,mIBackupRestoreManager);

        File clockFile = new File(clock_path + "clocklist.xml");
        if (clockFile.exists()) {
            InputStream inputStream = null;
            try {
                inputStream = new BufferedInputStream(new FileInputStream(clockFile));

                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document document = builder.parse(inputStream);
                NodeList nodeList_clock = document.getElementsByTagName("item");
                int nodeList_count = nodeList_clock.getLength();

                String clockPackageName = null;
                String clockSettings = null;
                Element element = null;
                File clockResultFile = null;
                File clockSettingsFile = null;
                boolean isClockAppEnabled = false;

                Log.d(TAG, "nodeList_count : " + nodeList_count);

                for (int i = 0; i < nodeList_count; i++) {

                    element = (Element) nodeList_clock.item(i);

                    // If an item lacks PackageName or SettingFileName, item(0) is null and
                    // getTextContent throws NullPointerException. The generic catch below then
                    // ends the loop, and later items are not processed.
                    clockPackageName = element.getElementsByTagName("PackageName").item(0).getTextContent();
                    clockSettings = element.getElementsByTagName("SettingFileName").item(0).getTextContent();

                    // Paths are built by plain concatenation onto clock_path: package "p" gives
                    // clock_path + "p_settings.xml" and clock_path + "p_result.xml".
                    clockSettingsFile = new File(clock_path + clockPackageName + "_settings.xml");
                    clockResultFile = new File(clock_path + clockPackageName + "_result.xml");
                    if (!clockPackageName.isEmpty() && (clockSettings != null) && !(clockSettings.equals("null")) && clockSettingsFile.exists() && !clockResultFile.exists()) {
                        isClockAppEnabled = isBnRAppSetting(clock_path + clockSettings, true); //Pass second arguement as 'true' if passing filepath is to 'clock'.
                        if (isClockAppEnabled)
                            ClockSettingsJSONReceiver.getInstance().createClockResultFromSettingsXml(clockPackageName, mIBackupRestoreManager.mDeviceId);
                        else
                            Log.e(TAG, "Failed to create clock result XML.");
                    } else {
                        Log.e(TAG, "Failed to create clock result XML.");
                    }
                }

            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null)
                    inputStream.close();
            }
        }

    }

    /**
     * Same pattern as the clock version, applied to wapplist.xml, with three differences. It does
     * not check that a <package>_settings.xml exists, it calls isBnRAppSetting with isFromClocks
     * false, and it builds results with createResultFromSettingsXml. The per-item paths use the
     * application context.
     */
    private void createWappListResultXML(ArrayList<String> installedClockList) throws Exception {
        File file = new File(BackupRestoreUtils.getInternalPathForDeviceType(mContext,mIBackupRestoreManager) + "wapplist.xml");

        InputStream rawXMLFile = null;
        Log.d(TAG, "readWappListXML file = " + file);
        if (file.exists()) {


            try {
                rawXMLFile = new BufferedInputStream(new FileInputStream(file));

                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document document = builder.parse(rawXMLFile);
                NodeList nodeList = document.getElementsByTagName("item");
                Log.d(TAG, "readWappListXML nodelist size = " + nodeList.getLength());

                int nodeList_count = nodeList.getLength();
                Element element = null;
                String WAppPackage = null;
                String WAppSettings = null;
                File wAppFile = null;

                for (int i = 0; i < nodeList_count; i++) {
                    element = (Element) nodeList.item(i);

                    WAppPackage = element.getElementsByTagName("PackageName").item(0).getTextContent();
                    WAppSettings = element.getElementsByTagName("SettingFileName").item(0).getTextContent();
                    wAppFile = new File(BackupRestoreUtils.getInternalPathForDeviceType(HMApplication.getAppContext(),mIBackupRestoreManager) + WAppPackage + "_result.xml");
                    String deviceId = mIBackupRestoreManager.mDeviceId;
                    // The && chain short-circuits, so the settings file is parsed only when the
                    // package name is non-empty, SettingFileName is not the text "null" and no
                    // result file exists yet. Every rejection logs the same empty-package message.
                    if (!WAppPackage.equals("") && (WAppSettings != null) && !(WAppSettings.equals("null")) && !wAppFile.exists() && isBnRAppSetting(BackupRestoreUtils.getInternalPathForDeviceType(HMApplication.getAppContext(),mIBackupRestoreManager) + WAppSettings, false)) {
                        ClockSettingsJSONReceiver.getInstance().createResultFromSettingsXml(WAppPackage, deviceId);
                    } else {
                        Log.d(TAG, "packagename is empty for readWappListXML");
                    }
                }
                Log.d(TAG, "readWappListXML() installedClockList size = " + installedClockList.size());
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (rawXMLFile != null)
                    rawXMLFile.close();
            }
        }

    }

    /**
     * Returns true only when the settings XML exists, parses, and the inspected element has no
     * MotherPackageName descendant. Every branch that finds MotherPackageName returns false,
     * whatever MotherPackageIntentAction or MotherActivity hold. The inspected element is the
     * first <AppSetting> for apps, the first <ClockSetting> for clocks, or else the whole
     * document.
     */
    public boolean isBnRAppSetting(final String XMLFileName, boolean isFromClocks) {
        Log.i(TAG, "isBnRAppSetting() - XMLFileName : " + XMLFileName + " / isFromClocks : " + isFromClocks);
        boolean isAppEnabled = false;
        File xmlSetting = new File(XMLFileName);

        if (xmlSetting.exists()) {

            InputStream xmlData = null;
            try {
                xmlData = new BufferedInputStream(new FileInputStream(xmlSetting));

                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document document = builder.parse(xmlData, null);
                NodeList appSettingList = document.getElementsByTagName("AppSetting");
                NodeList clockSettingList = document.getElementsByTagName("ClockSetting");

                Log.d(TAG, "appSetting length : " + appSettingList.getLength() + ", clockSetting length : " + clockSettingList.getLength());
                // Example: a clock settings file with only <AppSetting> skips this branch because
                // isFromClocks is true. It skips the next branch too, having no <ClockSetting>,
                // and falls to the document-wide check.
                if(appSettingList.getLength() > 0 && !isFromClocks){
                    Log.d(TAG, "____ Enter AppSetting Tag ___");
                    Element element = (Element) appSettingList.item(0);

                    if(element.getElementsByTagName("MotherPackageName").getLength() > 0){
                        Log.d(TAG, "____ LINK Method  ___");
                        NodeList motherActivity = element.getElementsByTagName("MotherActivity");

                        if(element.getElementsByTagName("MotherPackageIntentAction").getLength() > 0){
                            Log.d(TAG, "____ LINK Method: MotherPackageIntentAction Method ___");
                            isAppEnabled = false;
                        } else{
                            if(motherActivity.getLength() > 0){
                                Log.d(TAG, "____ LINK Method: MotherActivity Method ___");
                                isAppEnabled = false;
                            }else{
                                isAppEnabled = false;
                            }
                        }
                    }else{
                        Log.d(TAG, "____ XML Method  ___");
                        isAppEnabled = true;
                    }
                } else if(clockSettingList.getLength() > 0 && isFromClocks){
                    Log.d(TAG, "____ Enter ClockSetting Tag ___");
                    Element element = (Element) clockSettingList.item(0);
                    if(element.getElementsByTagName("MotherPackageName").getLength() > 0){
                        Log.d(TAG, "____ LINK Method ___");
                        NodeList motherActivity = element.getElementsByTagName("MotherActivity");

                        if(element.getElementsByTagName("MotherPackageIntentAction").getLength() > 0){
                            Log.d(TAG, "____ LINK Method: MotherPackageIntentAction Method ___");
                            isAppEnabled = false;
                        } else{
                            if(motherActivity.getLength() > 0){
                                Log.d(TAG, "____ LINK Method: MotherActivity Method ___");
                                isAppEnabled = false;
                            }else{
                                isAppEnabled = false;
                            }
                        }
                    }else{
                        Log.d(TAG, "____ XML Method  ___");
                        isAppEnabled = true;
                    }
                } else{
                    Log.d(TAG, "____ Enter Normal Tag - There's no <AppSetting> or <ClockSetting> Tag ___");

                    if(document.getElementsByTagName("MotherPackageName").getLength() > 0){
                        Log.d(TAG, "____ LINK Method ___");
                        NodeList motherActivity = document.getElementsByTagName("MotherActivity");

                        if(document.getElementsByTagName("MotherPackageIntentAction").getLength() > 0){
                            Log.d(TAG, "____ LINK Method: MotherPackageIntentAction Method ___");
                            isAppEnabled = false;
                        } else{
                            if(motherActivity.getLength() > 0){
                                Log.d(TAG, "____ LINK Method: MotherActivity Method ___");
                                isAppEnabled = false;
                            }else{
                                isAppEnabled = false;
                            }
                        }
                    }else{
                        Log.d(TAG, "____ XML Method  ___");
                        isAppEnabled = true;
                    }
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                Log.d(TAG, "Settings file is not valid", e);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                android.util.Log.wtf(TAG, "Required element(s) is missing in " + xmlSetting.getName(), e);
            } finally {
                if (xmlData != null) {
                    try {
                        xmlData.close();
                    } catch (IOException e) {
                        android.util.Log.wtf(TAG, "I/O exception while trying to close XML file", e);
                    }
                }
            }
        } else {
            Log.e(TAG, "Settings file does not exist..  XMLFileName = " + XMLFileName);
        }

        return isAppEnabled;
    }

    /**
     * Writes one string into the "bnr_backuprestorebackup_time" preferences, got through
     * FileEncryptionUtils' context with mode 0 (private). apply() makes the value visible to that
     * SharedPreferences object at once but writes the file asynchronously.
     */
    public static void createBackupTimePreference(Context context, String key, String timeValue) {
        Log.d(TAG, "inside createBackupTimePreference");
        SharedPreferences gearPref = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences("bnr_backuprestorebackup_time", 0);
        SharedPreferences.Editor editor = gearPref.edit();
        editor.putString(key, timeValue);
        editor.apply();
    }

    /**
     * Restore counterpart that writes into "backuprestoreRestore_time", also in private mode with
     * an asynchronous apply.
     */
    public static void createRestoreTimePreference(Context context, String key, String timeValue) {
        Log.d(TAG, "inside createRestoreTimePreference");
        SharedPreferences gearPref = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences("backuprestoreRestore_time", 0);
        SharedPreferences.Editor editor = gearPref.edit();
        editor.putString(key, timeValue);
        editor.apply();
    }
}
