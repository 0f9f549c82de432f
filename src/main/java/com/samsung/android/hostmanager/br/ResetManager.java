/*
 * Resets backup-and-restore state for a connected wearable: ResetStart checks that the device has
 * been initialised, rewrites a few per-device preferences and then runs the single ResetProgress
 * task on the thread pool, or reports completion at once. The task first collects phone-side
 * packages to remove from the backed-up clock and wapp lists and uninstalls them. It then deletes
 * the package-manager backup, the backup subfolder, stored backup and restore times, wallpaper
 * history and cached cloud backup settings. Every listener method of this class forwards to the
 * listener set through setListener, and the task reports through onProgressComplete here.
 * setListener must be called before ResetStart, because both completion paths dereference the
 * listener.
 */
package com.samsung.android.hostmanager.br;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.samsung.android.app.watchmanager.plugin.libfactory.pm.PackageInstallerFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.app.watchmanager.plugin.libinterface.pm.OnstatusReturned;
import com.samsung.android.app.watchmanager.plugin.libinterface.pm.PackageInstallerInterface;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.Log;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.hostmanager.wallpaper.WallpaperManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ResetManager implements BackupRestoreListener {

    private static final String TAG = ResetManager.class.getSimpleName();
    private Context mContext;
    /**
     * Created once per manager, and an AsyncTask can be executed only once, so a second ResetStart
     * on the same instance for an initialised device would throw IllegalStateException from
     * executeOnExecutor.
     */
    private ResetProgress mResetProgress;
    /**
     * Fixed at construction to the device-type backup subfolder; the task deletes this whole tree
     * except kept template files.
     */
    private String mBackupPath;
    private IBackupRestoreManager mIBackupRestoreManager;
    /**
     * Receives every forwarded callback; it stays null until setListener is called.
     */
    private BackupRestoreListener mListener;
    /**
     * Assigned inside the task's doInBackground from PackageInstallerFactory and used by
     * uninstallByPackageName, so it is null before the task runs.
     */
    private PackageInstallerInterface mPackageController;

    public ResetManager(Context context, IBackupRestoreManager bnrManager) {
        this.mContext = context;
        this.mIBackupRestoreManager = bnrManager;
        mBackupPath = BackupRestoreUtils.getInternalPathForDeviceTypeBackupSubFolder(mContext, mIBackupRestoreManager);
        mResetProgress = new ResetProgress();
    }

    public void setListener(BackupRestoreListener mListener) {
        this.mListener = mListener;
    }

    public void ResetStart() {

        Log.d(TAG, "ResetStart");

        // Only an initialised device gets reset; otherwise the listener is told the reset
        // completed with code 4 and nothing is deleted or changed.
        boolean isInitialedGear = ICHostManager.getInstance().isGearInitialed(mIBackupRestoreManager.mDeviceId);
        // Read from the default, not per-device, preference and treated as true when unset, then
        // copied into the device's own preference below.
        boolean isWifiApInitialed = PrefUtils.getPreferenceDefaultTrue(mContext, "sync_wifi_profiles_available");
        Log.d(TAG,"ResetStart isInitialedGear:"+isInitialedGear);
        if (isInitialedGear) {
            PrefUtils.updatePreferenceBoolean(mContext, mIBackupRestoreManager.mDeviceId, "sync_wifi_profiles_available", isWifiApInitialed);
            // Per-device flags are reset to false; the number-sync and call-forward values two
            // lines down are stored as the string "false" rather than a boolean.
            PrefUtils.setPreferenceWithFilename(mContext, mIBackupRestoreManager.mDeviceId, "PrefSettings", "isWatchInvalidImagePatched", false);

            Log.d(TAG,"initial sharedpreference of Numbersync and auto call forwarding");
            PrefUtils.setPreferenceWithFilename(mContext, mIBackupRestoreManager.mDeviceId, "PrefSettings", "prefNumbersyncDoNotAgain", "false");
            PrefUtils.setPreferenceWithFilename(mContext, mIBackupRestoreManager.mDeviceId, "gear_number_pref", "callforward_agree_pref", "false");
            // Runs the reset off the main thread on the shared pool executor, so it can run
            // alongside other AsyncTasks instead of queueing behind them.
            mResetProgress.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Code 4 is the same value onPostExecute reports, so the listener gets one completion
            // signal on either path.
            mListener.onProgressComplete(4, null);
        }
    }

    /**
     * Recursively deletes the contents of path, keeping any plain file whose name contains either
     * template-provider string. Subdirectories are always recursed with is_base_folder true, so
     * they are removed too. File.delete fails on a non-empty directory, though, so a directory
     * holding a kept template file, and every ancestor of it, survives, with the failure only
     * logged. With is_base_folder false the folder itself stays and only its contents go. A
     * missing path is logged and ignored.
     */
    private void deleteDir(String path, boolean is_base_folder) {
        Log.d(TAG, "DeleteDir path = " + path);
        File file = new File(path);
        boolean childFileDeleteCheck = false;
        boolean fileDeleteCheck = false;
        if (file != null) {
            if (file.exists()) {
                // listFiles returns null for a plain file or on an I/O error; then nothing inside
                // is touched, and the path itself is still deleted when is_base_folder is true.
                File[] childFileList = file.listFiles();
                if (childFileList != null) {
                    Log.d(TAG, "deleteDir childFileList len = " + childFileList.length);
                    for (File childFile : childFileList) {
                        if (childFile.isDirectory()) {
                            deleteDir(childFile.getAbsolutePath(), true);
                        } else {
                            // Template provider files are kept
                            if(childFile.getName().contains("callrejecttemplateprovider3") || childFile.getName().contains("texttemplateprovider")) {
                                Log.d(TAG, "found the file!");
                            } else {
                                childFileDeleteCheck = childFile.delete();
                                Log.d(TAG, "childFileDeleteCheck = " + childFileDeleteCheck);
                            }
                        }
                    }
                }
                if (is_base_folder) {
                    fileDeleteCheck = file.delete();
                    Log.d(TAG, "fileDeleteCheck = " + fileDeleteCheck);
                }
            } else {
                Log.d(TAG, "deleteDir path not exist!!");
            }
        }
    }

    /**
     * These callbacks forward unchanged to mListener; the inner task reaches them through the
     * outer instance.
     */
    @Override
    public void onProgressComplete(int where, ArrayList<String> appsInstalled) {
        mListener.onProgressComplete(where, appsInstalled);
    }

    @Override
    public void onProgressRetry(int where) {
        mListener.onProgressRetry(where);
    }

    @Override
    public void onProgressError(int where, int reason) {
        mListener.onProgressError(where, reason);
    }

    @Override
    public void onProgressCancel(int where) {
        mListener.onProgressCancel(where);
    }

    @Override
    public void onUpdate(String title, int count) {
        mListener.onUpdate(title, count);
    }

    /**
     * Builds the removal list at the start of doInBackground, then uninstalls it and wipes
     * backup data. Exceptions in either phase are only logged, and completion is still reported.
     */
    private class ResetProgress extends AsyncTask<String, String, String> {

        /**
         * Filled by the two add...ToRemove steps with phone-side package names; duplicates are not
         * filtered, and the list is cleared only after every step succeeds.
         */
        private ArrayList<String> removeAppList = new ArrayList<String>();
        /**
         * Set by onCancelled and checked by onPostExecute to suppress the completion report.
         */
        boolean isCancel = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg) {
            // Renames the pool thread for logging while the reset runs; the name is set to AST:BNR
            // at the end, also after a caught exception, since both catch blocks fall through to
            // it.
            Thread.currentThread().setName("AST:ResetProgress");
            try {
                // Runs first on the worker thread. If the clock step throws, the wapp step is
                // skipped and the reset continues with whatever list was built.
                addClockListToRemove();
                addWappListToRemove();
            } catch (Exception e) {
                Log.d(TAG, "ResetProgress onPreExecute Exception e = " + e);
            }
            try {
                Log.d(TAG, "step 1. send reset message");

                // Size is read once; nothing adds to the list while the uninstall loop runs.
                int appSize = removeAppList.size();
                Log.d(TAG, "step 2. remove apps " + appSize);
                mPackageController = PackageInstallerFactory.get(mContext);
                // Results reported through this callback are only logged, so a failed uninstall
                // does not stop the reset.
                mPackageController.SetOnStatusReturned(new OnstatusReturned() {
                    @Override
                    public void packageInstalled(String packageName, int returnCode) {
                        Log.d(TAG, packageName + " install result " + returnCode);
                    }

                    @Override
                    public void packageUninstalled(String packageName, int returnCode) {
                        Log.d(TAG, packageName + " uninstall result " + returnCode);
                    }
                });

                for (int i = 0; i < appSize; i++) {
                    uninstallByPackageName(removeAppList.get(i));
                }
                Log.d(TAG, "step 3. delete backup folder");
                // The package-manager backup lives under the pref-type path, separate from
                // mBackupPath, and is deleted by the device's package manager rather than by
                // deleteDir.
                String pmPath = BackupRestoreUtils.getInternalPathForPrefTypeBackup(mContext,
                        mIBackupRestoreManager);
                IPackageManager pm = CommonUtils.getPackageManager(mIBackupRestoreManager.mDeviceId);
                if (pm != null) {
                    pm.deletePMBackup(pmPath);
                } else {
                    Log.d(TAG, "PM is null");
                }

                Thread.sleep(100);

                // Passing true also removes the backup subfolder itself, unless a kept template
                // file leaves it non-empty.
                deleteDir(mBackupPath,true);
                final SharedPreferences prefRemoveBackupEntry = FileEncryptionUtils.getEncryptionContext(mContext).getSharedPreferences(
                                "bnr_backuprestorebackup_time",
                                Context.MODE_PRIVATE);
                SharedPreferences.Editor editorRemoveTimeEntry = prefRemoveBackupEntry.edit();
                // Keys are per device type: for a type string T this removes T_backup_time and,
                // below, T_restore_time, leaving entries for other types in the same files.
                editorRemoveTimeEntry.remove(mIBackupRestoreManager.getConnectedDeviceType() +
                        "_backup_time");
                editorRemoveTimeEntry.apply();

                final SharedPreferences prefRemoveRestoreEntry = FileEncryptionUtils.getEncryptionContext(mContext).getSharedPreferences(
                        "backuprestoreRestore_time",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editorRemoveRestoreTimeEntry = prefRemoveRestoreEntry.edit();
                editorRemoveRestoreTimeEntry.remove(mIBackupRestoreManager.getConnectedDeviceType() +
                        "_restore_time");
                editorRemoveRestoreTimeEntry.apply();

                // Stored as the string "false" in the device's own preferences.
                PrefUtils.updatePreference(mContext, mIBackupRestoreManager.mDeviceId, "backup_was_done", "false");

                WallpaperManager.getInstance().clearAllHistoryBGFolder(mIBackupRestoreManager.mDeviceId, false);

                /* Clean scloud cache */
                Log.d(TAG, "Clear scloud backup data cache backupSCloudSettings");
                // Unlike the two time files, this whole preference file is cleared, not just one
                // device's entry.
                SharedPreferences sCloudBackupPref = FileEncryptionUtils.getEncryptionContext(mContext).getSharedPreferences("backupSCloudSettings", Context.MODE_PRIVATE);
                SharedPreferences.Editor sCloudBackupPrefEdit = sCloudBackupPref.edit();
                sCloudBackupPrefEdit.clear();
                sCloudBackupPrefEdit.apply();
                /* End Clean scloud cache */


                Log.d(TAG, "step 4. complete");
                removeAppList.clear();
            } catch (RuntimeException e) {
                // Any exception skips the remaining steps; control then reaches the return below,
                // so onPostExecute still reports completion unless the task was cancelled.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Thread.currentThread().setName("AST:BNR");
            return null;
        }

        @Override
        protected void onCancelled() {
            // AsyncTask calls onCancelled instead of onPostExecute, and this flag additionally
            // guards the completion report there.
            isCancel = true;
            super.cancel(true);
        }

        @Override
        protected void onPostExecute(String file_url) {
            if (!isCancel) {
                // Reported through the outer class, which forwards to the listener; code 4 matches
                // the not-initialised path in ResetStart.
                onProgressComplete(4, null);
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        /**
         * Reads clocklist.xml from the device-type backup folder, expecting item elements that
         * each hold PackageName and PreLoad children. Before the loop it loads the backed-up
         * installed-clock map file into the preference of the same name. Then, for each clock that
         * is not preloaded, it looks up the phone-side package and queues it for removal, and it
         * clears that preference at the end. Errors inside the try are logged and end the scan; an
         * exception from close propagates to the caller.
         */
        private void addClockListToRemove() throws Exception {
            Log.i(TAG, "addClockListToRemove()");
            WearableDeviceFactory wearableDeviceFactory = WearableDeviceFactory.getInstance();
            String connectedDeviceId = wearableDeviceFactory.getConnectedDeviceIdByType("Gear");
            // The model name prefixes both the preference name and the backup file name: model M
            // gives preference M_bnr_installed_clock_app and file M_bnr_installed_clock_app.xml.
            String modelName = PrefUtils.getPreferenceWithFilename(mContext, connectedDeviceId,
                    "bnr_wearableinfoforsamsungapps",
                    "MODELNAME");
            String clockList = "";

            String path = BackupRestoreUtils.getInternalPathForDeviceTypeBackup(mContext,
                    mIBackupRestoreManager);
            // The path must already end with a separator, because the file name is appended
            // directly.
            clockList = path + "clocklist.xml";
            File file = new File(clockList);

            if (file.exists()) {
                BufferedInputStream bis = null;
                try {
                    bis = new BufferedInputStream(new FileInputStream(file));
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(bis);
                    NodeList nodelist = doc.getElementsByTagName("item");

                    int nodelist_count = 0;
                    String packageName = "";
                    String PreLoad = "";

                    nodelist_count = nodelist.getLength();
                    // Its name equals the backup file name below without .xml, which is the name
                    // saveSharedPreference writes, so the loop's lookups read the restored
                    // entries.
                    SharedPreferences prefsInstalledClock = FileEncryptionUtils.getEncryptionContext(mContext).getSharedPreferences(modelName + "_" + "bnr_installed_clock_app", Context.MODE_PRIVATE);
                    Log.d(TAG, "pref_log addClockListToRemove() check pref installed_clock_app");
                    Log.d(TAG, "clock list count " + nodelist_count);
                    // Load the backed-up installed clock app list into preferences
                    File installedClockFile = new File(path + modelName + "_" + "bnr_installed_clock_app" + ".xml");
                    if (installedClockFile.exists()) {
                        Map<String, String> appMap = new HashMap<String, String>();
                        appMap.clear();
                        parseXML(installedClockFile, appMap);
                        saveSharedPreference(installedClockFile.getName().replace(".xml", ""), appMap);
                    }

                    for (int i = 0; i < nodelist_count; i++) {
                        Element clockinfo = (Element) nodelist.item(i);
                        // A missing PackageName or PreLoad child makes item(0) null and throws;
                        // the catch then ends the whole scan, keeping packages queued so far and
                        // skipping the preference clear.
                        packageName = clockinfo.getElementsByTagName("PackageName").item(0).getTextContent();
                        PreLoad = clockinfo.getElementsByTagName("PreLoad").item(0).getTextContent();

                        Log.d(TAG, "clock package " + packageName + " " + PreLoad);

                        // Preloaded clocks are never queued here, unlike preloaded wapps in the
                        // next step.
                        if (PreLoad.equalsIgnoreCase("true")) {
                            continue;
                        } else {
                            // Falls back to "empty" when no mapping exists; that value is skipped.
                            String packageAdd = prefsInstalledClock.getString(packageName, "empty");
                            // For example, an item with PackageName w.clock and PreLoad false,
                            // plus a stored mapping from w.clock to p.clock, queues p.clock;
                            // without a mapping nothing is queued.
                            if (!packageAdd.equals("empty")) {
                                removeAppList.add(packageAdd);
                                Log.d(TAG, "package added to remove list");
                            }
                        }
                    }

                    // Clearing runs only when the scan finishes without an exception.
                    final SharedPreferences prefsInstalledClockApp = FileEncryptionUtils.getEncryptionContext(mContext).getSharedPreferences(modelName + "_" + "bnr_installed_clock_app",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editorprefsInstalledClock = prefsInstalledClockApp.edit();
                    editorprefsInstalledClock.clear();
                    editorprefsInstalledClock.apply();

                } catch (Exception e) {
                    Log.d(TAG, "addClockListToRemove Exception e = " + e);
                } finally {
                    if (bis != null) {
                        // A failing close is not caught here and propagates to doInBackground,
                        // where it also skips the wapp step.
                        bis.close();
                    }
                }
            }
        }

        /**
         * Same shape as the clock step, with two differences: the installed-wapp map file is read
         * from the pref-type backup path rather than the device-type one, and preloaded entries
         * can also be queued when their host package is recorded, judged eligible and installed.
         */
        private void addWappListToRemove() throws Exception {
            Log.d(TAG, "addWappListToRemove start");
            WearableDeviceFactory wearableDeviceFactory = WearableDeviceFactory.getInstance();
            String connectedDeviceId = wearableDeviceFactory.getConnectedDeviceIdByType("Gear");
            String modelName = PrefUtils.getPreferenceWithFilename(mContext, connectedDeviceId,
                    "bnr_wearableinfoforsamsungapps",
                    "MODELNAME");
            String wappList = "";
            // Package manager for the connected Gear device; when it is null, no preloaded wapp is
            // queued.
            IPackageManager pm = CommonUtils.getPackageManager(connectedDeviceId);
            String path = BackupRestoreUtils.getInternalPathForDeviceTypeBackup(mContext,
                    mIBackupRestoreManager);
            wappList = path + "wapplist.xml";
            File file = new File(wappList);

            if (file.exists()) {
                BufferedInputStream bis = null;
                try {
                    bis = new BufferedInputStream(new FileInputStream(file));
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(bis);
                    NodeList nodelist = doc.getElementsByTagName("item");

                    int nodelist_count = nodelist.getLength();

                    String packageName = "";
                    String PreLoad = "";

                    SharedPreferences prefsInstalledApp = FileEncryptionUtils.getEncryptionContext(mContext).getSharedPreferences(modelName + "_" + "bnr_installed_wapp_app", Context.MODE_PRIVATE);

                    // Load the backed-up installed wapp list into preferences
                    File installedWappFile = new File(BackupRestoreUtils.getInternalPathForPrefTypeBackup(mContext,
                            mIBackupRestoreManager) + modelName + "_" + "bnr_installed_wapp_app" + ".xml");

                    if (installedWappFile.exists()) {
                        Map<String, String> appMap = new HashMap<String, String>();
                        appMap.clear();
                        parseXML(installedWappFile, appMap);
                        saveSharedPreference(installedWappFile.getName().replace(".xml", ""), appMap);
                    }

                    Log.d(TAG, "pref_log addWappListToRemove() check pref installed_wapp_app");
                    Log.d(TAG, "wapp list count " + nodelist_count);
                    for (int i = 0; i < nodelist_count; i++) {
                        Element wappinfo = (Element) nodelist.item(i);
                        packageName = wappinfo.getElementsByTagName("PackageName").item(0).getTextContent();
                        PreLoad = wappinfo.getElementsByTagName("PreLoad").item(0).getTextContent();
                        Log.d(TAG, "wapp package " + packageName + " " + PreLoad);

                        if (PreLoad.equalsIgnoreCase("true")) {

                            Log.i(TAG, "addWappListToRemove check for preloaded updated case!!! bPackageName = " + packageName);
                            // Looks up the phone-side host package recorded for this watch
                            // package; "empty" means none was recorded.
                            String hPackageName = prefsInstalledApp.getString((packageName), "empty");
                            boolean isWappwgtappinstalled = false;
                            if (pm == null) {
                                Log.d(TAG, "addWappListToRemove Restore WApp getPreloadState() != true pm object is null");
                            } else {
                                isWappwgtappinstalled = pm.isEligibleForRestore(
                                        hPackageName, packageName);
                            }
                            Log.d(TAG, "addWappListToRemove hPackageName = " + hPackageName + ", isWappwgtappinstalled = " + isWappwgtappinstalled);

                            // All three must hold: a recorded host package, the package manager
                            // judging the pair eligible for restore, and the host package
                            // installed on the phone. For example, with a mapping but the host
                            // package not installed, nothing is queued.
                            if ((!hPackageName.equals("empty")) && (isWappwgtappinstalled) && (CommonUtils.isInstalledApplication(mContext, hPackageName))) {
                                Log.i(TAG, "addWappListToRemove wapp:reInstallCount bPackageName = " + packageName + " is preloaded but updated");
                                // Preloaded app was updated, so its host package is removed
                                removeAppList.add(hPackageName);
                            } else {
                                Log.i(TAG, "addWappListToRemove wapp:reInstallCount bPackageName = " + packageName + " is preloaded but not updated");
                            }

                        } else {
                            // Non-preloaded wapps are queued whenever a mapping exists, with no
                            // eligibility or installed check.
                            String packageAdd = prefsInstalledApp.getString(packageName, "empty");
                            if (!packageAdd.equals("empty")) {
                                removeAppList.add(packageAdd);
                                Log.d(TAG, "package added to remove list");
                            }
                        }

                    }

                    // Same preference name as prefsInstalledApp, so clearing it removes the
                    // entries just restored from the backup file.
                    final SharedPreferences prefsInstalledWappApp = FileEncryptionUtils.getEncryptionContext(mContext).getSharedPreferences(modelName + "_" + "bnr_installed_wapp_app",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editorprefsInstalledWapp = prefsInstalledWappApp.edit();
                    editorprefsInstalledWapp.clear();
                    editorprefsInstalledWapp.apply();

                } catch (Exception e) {
                    Log.d(TAG, "addWappListToRemove Exception e = " + e);
                } finally {
                    if (bis != null) {
                        bis.close();
                    }
                }
            }
        }

        /**
         * Uninstalls one package through the installer obtained in doInBackground. The three
         * listed exceptions are printed and swallowed so the loop moves on to the next package.
         * Any other runtime exception propagates and ends the remaining reset steps.
         */
        private void uninstallByPackageName(String packageName) {
            try {
                mPackageController.uninstallPackage(packageName);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        /**
         * Writes each map entry as a string into the named preference without clearing it first,
         * so keys absent from the map are kept and matching keys are overwritten. apply updates
         * the in-memory values at once and writes the file asynchronously.
         */
        private void saveSharedPreference(String prefName, Map<String, String> map) {
            if (CommonUtils.DEBUGGABLE()) {
                Log.d(TAG, "saveSharedPreference: prefName file = " + prefName);
            }
            final SharedPreferences sp = FileEncryptionUtils.getEncryptionContext(mContext).getSharedPreferences(prefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();

            // Store every key/value pair of the map
            for (Map.Entry<String, String> curr : map.entrySet()) {
                edit.putString(curr.getKey(), curr.getValue());
            }

            edit.apply();
        }

        /**
         * Reads a file in the shared-preferences XML layout: string children of the map element
         * become entries, with the name attribute as key and the text as value. Other element
         * types such as boolean are ignored, and a later duplicate name overwrites an earlier one.
         * A file with no map element throws on the null element, which is caught and logged.
         * Entries added before an error stay in the map, and a missing file leaves it unchanged.
         */
        private void parseXML(File readXML, Map<String, String> map) throws Exception {
            if (CommonUtils.DEBUGGABLE()) {
                Log.d(TAG, "parseXML: readXML file = " + readXML);
            }
            if (readXML.exists()) {
                BufferedInputStream bis = null;
                try {
                    bis = new BufferedInputStream(new FileInputStream(readXML));
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(bis);
                    NodeList mapNodes = doc.getElementsByTagName("map");
                    // Only the first map element is read.
                    Element mapElement = (Element) mapNodes.item(0);
                    NodeList stringNodes = mapElement.getElementsByTagName("string");

                    int nodelist_count = 0;
                    nodelist_count = stringNodes.getLength();
                    Log.d(TAG, "parseXML: length " + nodelist_count);

                    for (int i = 0; i < nodelist_count; i++) {
                        Element clockinfo = (Element) stringNodes.item(i);
                        String appname = clockinfo.getAttribute("name");
                        String packageName = clockinfo.getTextContent();

                        if (CommonUtils.DEBUGGABLE()) {
                            Log.d(TAG, "parseXML: appname:" + appname + ", packageName:" + packageName);
                        }
                        map.put(appname, packageName);
                    }
                } catch (ParserConfigurationException e) {
                    Log.e(TAG, "ParserConfigurationException e = " + e);
                } catch (Exception e) {
                    Log.e(TAG, "Exception e = " + e);
                } finally {
                    if (bis != null) {
                        // A failing close is not caught and propagates through the calling
                        // add...ToRemove step.
                        bis.close();
                    }
                }
            }
        }
    }
}
