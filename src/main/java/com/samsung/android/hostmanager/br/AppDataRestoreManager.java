/*
 * Restores a paired wearable's data from a local backup as a chain of main-thread handler
 * messages. startRestoreTask creates two handlers and calls initAppDataRestore. That call
 * reapplies the saved idle clock and setup info, then schedules RESTORE_SETTINGS; RestoreHandler
 * then runs restoreSettings, reports progress 99 and then 100, and finally records the restore
 * time and announces completion, with about 3 seconds between those last steps. BnRHandler walks
 * mAppList one entry per message, calling restoreWearable for entries whose package appears in
 * wapplist.xml, and when the list is used up it runs the same clock, setup and settings sequence.
 * Progress leaves in two ways: onUpdate calls to the listener from setListenter, and Bundle
 * messages to the Handler from setHandler.
 */
package com.samsung.android.hostmanager.br;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.BackupInfo;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.jsoncontroller.PMJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.SettingsJSONReceiver;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.Log;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AppDataRestoreManager implements BackupRestoreListener {

    private static final String TAG = AppDataRestoreManager.class.getSimpleName();
    /**
     * Message codes for RestoreHandler; they run in the order 1, 3, 2, each stage scheduling the
     * next.
     */
    private static final int RESTORE_SETTINGS = 1;
    private static final int RESTORE_COMPLETE = 2;    
    private static final int RESTORE_PROGRESS_UPDATE = 3;
    /**
     * Static, so one value is shared by every instance; it stays -1 until setInstallFailureType is
     * called and is read when the RESTORE_COMPLETE broadcast is built.
     */
    private static int mInstallFailureType = -1;
    public static int getInstallFailureType() {
        return mInstallFailureType;
    }
    /**
     * Instance method writing the static field, so a call through any instance changes what every
     * instance reports.
     */
    public void setInstallFailureType(int failureType) {
        mInstallFailureType = failureType;
    }
    /**
     * Starts empty; while it is empty, a BnRHandler message goes straight to the completion
     * branch.
     */
    private List<BackupInfo> mAppList = new ArrayList<BackupInfo>();
    private final IBackupRestoreManager mIBackupRestoreManager;     
    private BackupRestoreListener mListener;
    /**
     * Clock package applied by changeIdleClock during init and again when BnRHandler reaches the
     * end of the list; set through setIdleClock before starting.
     */
    private String backupIdleClockPackage;
    private Handler mHandler;
    /**
     * Cursor into mAppList that only moves forward, both while skipping entries missing from the
     * XML and after each restoreWearable call.
     */
    private int appListIndex = 0;
    /**
     * Static, so the context from the most recently constructed instance is used by every instance
     * and by the static RestoreHandler.
     */
    static Context mContext;
    /**
     * Defaults to true and is overwritten from the wearable's feature list on each restoreSettings
     * call.
     */
    private boolean mSCloudBNRPHS1Supported = true;

    /**
     * Handles app-data messages forwarded by PMJSONReceiver; each message restores at most one
     * app, so every further app needs another message.
     */
    private class BnRHandler extends Handler {
        public BnRHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(TAG, "handleMessage msg:" + msg.what);
            String MacId =  mIBackupRestoreManager.mDeviceId;
            Log.d(TAG, "NewDeviceIdAPI:handleMessage macid=" + MacId);
            int appListSize = mAppList.size();
            // skip entries whose package is not in the backed-up watch app list
            while (appListSize > 0 && (appListSize > appListIndex) && !bPkgPresent()) {
               appListIndex++;
            }
            // Example: with three entries and the index at 0, if entry 0 is absent from the XML
            // the index becomes 1; if entry 1 is present the loop stops, entry 1 is restored here
            // and the index ends at 2. bPkgPresent parses the XML again for each entry checked.
            if (appListSize > appListIndex) {
                Log.d(TAG,"Value of appListIndex: " + appListIndex);
                // onUpdate below gets the package name as its description and the zero-based index
                // as its progress, because the index is advanced only after the report.
                mIBackupRestoreManager.restoreWearable(mAppList.get(appListIndex), MacId, "1", "1");
                Log.d(TAG, "name: " + mAppList.get(appListIndex).getPkgName());
                onUpdate(mAppList.get(appListIndex).getPkgName(), appListIndex);
                appListIndex++;
            } else {
                // Reached once the index has passed the end of the list, including when the list
                // is empty.
                Log.i(TAG, "App Data Restore Completed");
                Intent intent = new Intent("com.samsung.android.hostmanager.SYSTEM_RESTORE_COMPLETE");
                
                long timeInMillis = System.currentTimeMillis();
                String time = String.valueOf(timeInMillis);
                Log.d(TAG, "createRestoreTimePreference1" + mIBackupRestoreManager.getConnectedDeviceType());
                // The time is stored under the connected device type plus "_restore_time" and sent
                // in the broadcast, which only receivers holding the host-manager permission get.
                BackupManager.createRestoreTimePreference(mContext, mIBackupRestoreManager.getConnectedDeviceType()+ "_restore_time", time);

                intent.putExtra("LAST_RESTORE_TIME", time);
                BroadcastHelper.sendBroadcast(mContext, intent, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER");
                // Clears this handler from PMJSONReceiver so no further app-data messages arrive
                // here.
                RestoreStop();
                Log.d(TAG, "sendRestoreCompleteIntent: TIME: "+time);
                // Same steps as initAppDataRestore: reapply the saved clock, call manageSetupInfo
                // for indexes 1 to 6, then start the settings chain after 500 ms.
                SetupManager setupmgr = ManagerUtils.getSetupMgr(MacId);
                setupmgr.changeIdleClock(backupIdleClockPackage, false);
                for (int i = 1; i < 7; i++) {
                    setupmgr.manageSetupInfo(i);
                }
                mRestoreHandler.sendEmptyMessageDelayed(RESTORE_SETTINGS, 500L);
            }
        }
    }

    /**
     * Static nested handler driving the settings, progress and completion stages; it reaches the
     * manager through the reference passed in, and every stage runs on the looper it was built
     * with.
     */
    private static class RestoreHandler extends Handler {
        private final AppDataRestoreManager mAppDataRestoreManager;
        public RestoreHandler(AppDataRestoreManager appDataRestoreManager, Looper looper) {
            super(looper);
            mAppDataRestoreManager = appDataRestoreManager;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any exception from restoreSettings is caught and printed, so progress 99 and the
            // later stages still follow even when the settings restore fails midway.
            if (msg.what == RESTORE_SETTINGS) {
                try {
                    Log.d(TAG, "entered in the try of RESTORE_SETTINGS");
                    if (mAppDataRestoreManager != null) {
                        mAppDataRestoreManager.restoreSettings();
                    } else {
                        Log.d(TAG, "mAppDataRestoreManager is null!!!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mAppDataRestoreManager != null) {
                    mAppDataRestoreManager.sendProgressUpdate(99);
                } else {
                    Log.d(TAG, "mAppDataRestoreManager is null!!!");
                }

                // Three seconds later the progress stage reports 100, and three seconds after that
                // the completion stage runs, so completion lands about 6 seconds after the
                // settings stage.
                sendEmptyMessageDelayed(RESTORE_PROGRESS_UPDATE, 3000L);
            } else if (msg.what == RESTORE_COMPLETE) {
                if (mAppDataRestoreManager != null) {
                    
                    long timeInMillis = System.currentTimeMillis();
                    String time = String.valueOf(timeInMillis);
                    
                    Log.d(TAG, "createRestoreTimePreference2" + mAppDataRestoreManager.mIBackupRestoreManager.getConnectedDeviceType());
                    // The time is stored twice: under the device type key through BackupManager
                    // and as last_restore_time in the per-device preferences.
                    BackupManager.createRestoreTimePreference(mContext, mAppDataRestoreManager.mIBackupRestoreManager.getConnectedDeviceType()+ "_restore_time", time);
                    PrefUtils.updatePreference(mContext, mAppDataRestoreManager.mIBackupRestoreManager.mDeviceId, "last_restore_time", time);
                    
                    if (mAppDataRestoreManager.mHandler != null) {
                        // Message code 6002 carries no data and is sent only when a Handler was
                        // set through setHandler.
                        Message message = Message.obtain(mAppDataRestoreManager.mHandler, 6002);
                        message.sendToTarget();
                    }
                    
                    // Sent only through LocalBroadcastManager, so only receivers in this process
                    // see it; IsSuccess is true in this branch and installFailureType is the
                    // static field, -1 if it was never set.
                    Intent restoreComplete = new Intent("com.samsung.android.hostmanager.SYSTEM_RESTORE_FOR_SCLOUD_COMPLETE") ;
                    restoreComplete.putExtra("IsSuccess", true);
                    restoreComplete.putExtra("installFailureType", getInstallFailureType());
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(restoreComplete);
                    Log.d(TAG, "RESTORE_COMPLETE: TIME: "+time);
                } else {
                    Log.d(TAG, "mAppDataRestoreManager is null!!!");
                }
            } else if (msg.what == RESTORE_PROGRESS_UPDATE) {
                if (mAppDataRestoreManager != null) {
                    mAppDataRestoreManager.sendProgressUpdate(100);
                } else {
                    Log.d(TAG, "mAppDataRestoreManager is null!!!");
                }
                sendEmptyMessageDelayed(RESTORE_COMPLETE, 3000L);
            }
        }
    }

    /**
     * Created in startRestoreTask; initAppDataRestore and the BnRHandler completion branch both
     * post to it, so startRestoreTask has to run before either.
     */
    private RestoreHandler mRestoreHandler;

    /**
     * No handlers are built here; startRestoreTask must be called before anything that posts to
     * mRestoreHandler.
     */
    public AppDataRestoreManager(Context context, IBackupRestoreManager bnrManager) {
       
        mContext = context;
        mIBackupRestoreManager = bnrManager;
    }

    public void setIdleClock(String clockpackage) {
        backupIdleClockPackage = clockpackage;
    }

    /**
     * Listener that gets every onUpdate call; with none set, updates are only logged.
     */
    public void setListenter(BackupRestoreListener listener) {
        this.mListener = listener;
    }

    /**
     * Target for message codes 6002 and 6004; if it is null, those progress and completion
     * messages are skipped.
     */
    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    /**
     * Returns true when the mAppList entry at appListIndex has the same package name as some
     * PackageName in wapplist.xml. It returns false when the file is missing or has no items, when
     * mAppList is empty, or when appListIndex is past its end. The file is read and parsed on
     * every call.
     */
    public boolean bPkgPresent() {
        boolean status = false;
        String fileName= "wapplist.xml";
        // The model name comes from the preferences of the connected device of type Gear and picks
        // the installed-app preference file read below.
        String deviceId= WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String modelName = PrefUtils.getPreferenceWithFilename(mContext, deviceId ,
        "bnr_wearableinfoforsamsungapps", "MODELNAME");
        // Path is the internal backup directory for the connected device type plus the file name.
        String filePath = (new StringBuilder(BackupRestoreUtils.getInternalPathForDeviceType(mContext, mIBackupRestoreManager))).append(File.separator).append(fileName).toString();
        ArrayList<WatchAppsInfo> restoreWAppList = new ArrayList<WatchAppsInfo>();
        try {
            // readWappListXML logs parse failures itself and keeps the items read before the
            // failure; only an error while closing the stream reaches this catch.
            readWappListXML(filePath ,restoreWAppList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int restoreWAppList_count = restoreWAppList.size();
        Log.d(TAG, "FileName: " + fileName + " filePath: " + filePath + " count:" + restoreWAppList_count);
        String bPackageName;
        String hPackageName;
        for(int j = 0; j < restoreWAppList_count ; j++) {
            // stop when the app list is empty or the index is past its end
            if (mAppList.size() <= 0) {
                Log.d(TAG, "Exit 1");
                break;
            }
            if (mAppList.size() <= appListIndex) {
                Log.d(TAG, "Exit 2");    
                break;
            }
            bPackageName = restoreWAppList.get(j).getPackageName();
            // The value stored under each backed-up package name, or "empty" if there is none, is
            // only logged and takes no part in the result.
            hPackageName = FileEncryptionUtils.getEncryptionContext(mContext)
                            .getSharedPreferences(modelName + "_bnr_installed_wapp_app",
                            Context.MODE_PRIVATE).getString(bPackageName, "empty");
            Log.d(TAG, " bPkg: " + bPackageName + " hPkg:" + hPackageName + " value of array: " + mAppList.get(appListIndex));
            // Exact, case-sensitive comparison of the current list entry's package with the
            // backed-up package name.
            if (mAppList.get(appListIndex).getPkgName().equals(bPackageName)) {
                Log.d(TAG, "Exit 3  -->" + bPackageName);
                status = true;
                break;
            }
            Log.d(TAG, "Count++  -->" + bPackageName);
            status = false;
        }
        return status;
    }

    /**
     * Both handlers use the main looper, so app restores, the settings restore and completion all
     * run on the main thread, one message at a time. mRestoreHandler is built before
     * initAppDataRestore because that call posts to it; a RemoteException from the call is printed
     * and nothing further is scheduled here.
     */
    public void startRestoreTask() {
        Log.d(TAG, "startRestoreTask");
        BnRHandler mBnRHandler = new BnRHandler(Looper.getMainLooper());
        mRestoreHandler = new RestoreHandler(this, Looper.getMainLooper());
        PMJSONReceiver.getInstance().setRestoreAppDataHandler(mBnRHandler);
        try {
            initAppDataRestore();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the PMJSONReceiver handler, applies backupIdleClockPackage (null unless setIdleClock
     * was called), runs manageSetupInfo for indexes 1 through 6, and only then posts
     * RESTORE_SETTINGS after 500 ms.
     */
    public void initAppDataRestore() throws RemoteException {
        RestoreStop(); 
        String deviceID =  mIBackupRestoreManager.mDeviceId;
        Log.d(TAG, "NewDeviceIdAPI:initAutomaticBackup deviceID=" + deviceID );        
        SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
        setupmgr.changeIdleClock(backupIdleClockPackage, false);
        for (int i = 1; i < 7; i++) {
            setupmgr.manageSetupInfo(i);
        }
        mRestoreHandler.sendEmptyMessageDelayed(RESTORE_SETTINGS, 500L);
    }

    /**
     * Replays saved settings to the wearable in a fixed order, reporting Sync steps through
     * onUpdate. If the device id, setup manager, settings setup or host manager is null, it logs
     * and returns before reporting any step, and RestoreHandler still goes on to report 99 and
     * 100.
     */
    public void restoreSettings() {

        // restore settings
        String deviceID =  mIBackupRestoreManager.mDeviceId;
        if(deviceID == null) {
            Log.e(TAG, "restoreSettings() deviceID is null");
            return;
        }

        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        if (setupMgr == null) {
            Log.e(TAG, "restoreSettings() setupMgr is null");
            return;
        }

        SettingsSetup settingsSetup = setupMgr.getSettingsSetup();
        if (settingsSetup == null) {
            Log.e(TAG, "restoreSettings() settingsSetup is null");
            return;
        }

        IUHostManager mIUHostManager = IUHostManager.getInstance();
        if(mIUHostManager == null) {
            Log.e(TAG, "restoreSettings() mIUHostManager is null");
            return;
        }

        onUpdate("Sync", 1);
        Log.d(TAG, "restoreSettings() deviceID: " + deviceID);

        // restore settings result
        Log.d(TAG, "restore Settings result");
        // Setup index 5 is applied whenever this point is reached, and index 6 only when the
        // wearable reports support.font.
        setupMgr.setDeviceSetupFromXML(5);

        // restore font resource
        if(StatusUtils.isSupportFeatureWearable(deviceID, "support.font")) {
            Log.d(TAG, "restore Font");
            setupMgr.setDeviceSetupFromXML(6);
        }
        onUpdate("Sync", 2);
        // restore Smart Relay
        boolean smartrelay = settingsSetup.getSmart();
        try {
            Log.d(TAG, "restore Smart Relay : " + smartrelay);
            String strSmartRelay = smartrelay ? "true" : "false";
            mIUHostManager.setSettingsSetup(deviceID, "smartrelay", strSmartRelay);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        onUpdate("Sync", 4);

        onUpdate("Sync", 5);
        // restore  safety_voice
        int nSafety_voice;
        // On Android M and later these reads and writes use the host manager's own Settings
        // provider with a Context; below M they use the platform Settings.System with the
        // ContentResolver. Reads default to 0 when the key is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            nSafety_voice = Settings.System.getInt(HMApplication.getAppContext(), "send_vocrec",0);

        }
        else {
            nSafety_voice = android.provider.Settings.System.getInt(HMApplication.getAppContext().getContentResolver(), "send_vocrec", 0);
        }
        // restore  safety_enable
        int nSafety;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            nSafety  = Settings.System.getInt(HMApplication.getAppContext(), "safety_enable", 0);
        }
        else{
            nSafety  = android.provider.Settings.System.getInt(HMApplication.getAppContext().getContentResolver(), "safety_enable", 0);
        }

        // Send Help values come from the bnr_hm_shared_preference file opened through the
        // encryption context and are copied into settings below.
        SharedPreferences sendHelpPref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                .getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE);

        // restore Send Help message active - allow
        String SendSafetyOnOff = sendHelpPref.getString("send_help_pref", "0");
        Log.d(TAG, "restore Send Help message on/off : " + SendSafetyOnOff + " voice : " + nSafety_voice  );
        // The voice flag is inverted for the wearable: a send_vocrec of 1 sends "0", and any other
        // value, including the default 0, sends "1".
        SettingsJSONReceiver.getInstance().jsonSendSafetyOnOff(nSafety_voice == 1 ? "0" : "1", deviceID, false);
        // Only the exact string "1" enables the three keys; a missing preference reads as "0" and
        // writes 0 to all three, replacing whatever they held.
        if (SendSafetyOnOff.equals("1")) {
            // restore Send Help message active state - user agree
            Log.d(TAG, "restore Send Help message : user_agree_to_use_location_service, send_b_emergency_message");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.System.putInt(HMApplication.getAppContext(),"user_agree_to_use_location_service",1 );
                Settings.System.putInt(HMApplication.getAppContext(),"send_b_emergency_message",1 );
                Settings.System.putInt(HMApplication.getAppContext(),"safety_enable",1 );
            } 
            else {
                android.provider.Settings.System.putInt(HMApplication.getAppContext().getContentResolver(),
                    "user_agree_to_use_location_service", 1);
                android.provider.Settings.System.putInt(HMApplication.getAppContext().getContentResolver(),
                    "send_b_emergency_message", 1);
                android.provider.Settings.System.putInt(HMApplication.getAppContext().getContentResolver(),
                    "safety_enable", 1);
            } 
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.System.putInt(HMApplication.getAppContext(),"user_agree_to_use_location_service",0 );
                Settings.System.putInt(HMApplication.getAppContext(),"send_b_emergency_message",0 );
                Settings.System.putInt(HMApplication.getAppContext(), "safety_enable", 0);
            } 
            else {
                android.provider.Settings.System.putInt(HMApplication.getAppContext().getContentResolver(),
                    "user_agree_to_use_location_service", 0); // not enable    
                android.provider.Settings.System.putInt(HMApplication.getAppContext().getContentResolver(),
                    "send_b_emergency_message", 0); // not enable
                android.provider.Settings.System.putInt(HMApplication.getAppContext().getContentResolver(),
                    "safety_enable", 0); // not enable
            }            
        }

        // restore Send Help message delay timer
        String SafetyDelayOnOff = sendHelpPref.getString("send_help_delay_timer_pref", "0");
        Log.d(TAG, "SafetyDelayOnOff" + SafetyDelayOnOff);
        // Same rule for the delay timer: "1" writes 1, anything else writes 0.
        if (SafetyDelayOnOff.equals("1")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.System.putInt(HMApplication.getAppContext(),"send_help_delay_timer_pref",1 );
            } 
            else {
                android.provider.Settings.System.putInt(HMApplication.getAppContext().getContentResolver(),
                    "send_help_delay_timer_pref", 1);
            }
        }
       else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.System.putInt(HMApplication.getAppContext(), "send_help_delay_timer_pref", 0);
            } 
            else {
                android.provider.Settings.System.putInt(HMApplication.getAppContext().getContentResolver(),
                    "send_help_delay_timer_pref", 0); // not enable    
            }     
        }

        // restore Silent mode settings - numbers, silent
        String SafetySilentOnOff = sendHelpPref.getString("send_help_silent_call_pref", "0");
        Log.d(TAG, "SafetySilentOnOff" + SafetySilentOnOff);
        // The silent-call value is copied as read, even when it is the default "0".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.System.putString(HMApplication.getAppContext(),"send_help_silent_call_pref",SafetySilentOnOff );
        } 
        else {
            android.provider.Settings.System.putString(HMApplication.getAppContext().getContentResolver(),
                "send_help_silent_call_pref", SafetySilentOnOff);
        }
        // Contact name and number are copied only for a case-insensitive "silent"; otherwise the
        // stored contact values are left as they are. Missing contact preferences are written as
        // "0".
        if (SafetySilentOnOff.equalsIgnoreCase("silent")) {
            String  SafetySilentNameOnOff = sendHelpPref.getString("send_help_emergency_contact_name_pref", "0");
            String  SafetySilentNumberOnOff = sendHelpPref.getString("send_help_emergency_contact_number_pref", "0");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.System.putString(mContext,"send_help_emergency_contact_name_pref",SafetySilentNameOnOff );
            } 
            else {
                android.provider.Settings.System.putString(mContext.getContentResolver(),
                "send_help_emergency_contact_name_pref", SafetySilentNameOnOff);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.System.putString(mContext,"send_help_emergency_contact_number_pref",SafetySilentNumberOnOff );
            } 
            else {
                android.provider.Settings.System.putString(mContext.getContentResolver(),
                "send_help_emergency_contact_number_pref", SafetySilentNumberOnOff);
            }
        }
        onUpdate("Sync", 6);
        // restore Smart reply, defaulting to true
        String smartReply = mIUHostManager.getPreference(deviceID, "setting_smart_reply_pref");
        // Covers both a null and an empty preference.
        if (TextUtils.isEmpty(smartReply)) {
            smartReply = "true";
        }
        Log.d(TAG, "restore Smart Reply : " + smartReply);
        SettingsJSONReceiver.getInstance().sendJsonSettingSmartReply(deviceID, smartReply);
        onUpdate("Sync", 7);
        
        // Read on each call; when the wearable lacks support.scloudbackup.phase1, per-app settings
        // are not restored from here.
        mSCloudBNRPHS1Supported = StatusUtils.isSupportFeatureWearable(
                mIBackupRestoreManager.mDeviceId, "support.scloudbackup.phase1");
        Log.d(TAG, "restoreSettings mSCloudBNRPHS1Supported = " + mSCloudBNRPHS1Supported);

        if(mSCloudBNRPHS1Supported ) {
            setupMgr.startRestoreAppSettings(mIBackupRestoreManager.mDeviceId);
        } else {
            Log.d(TAG, "CDR Case: startRestoreAppSettings is not needed");
        }
        onUpdate("Sync", 8);
        try {
            // restore Text Template and Call Reject message
            if (mIUHostManager != null) {
                Log.d(TAG, "restore Text Template and Call Reject message");
                // A RemoteException here is printed, and the notification and package steps still
                // run.
                mIUHostManager.sendMessageListToWMS(deviceID);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        onUpdate("Sync", 9);

        // Notifications and then the package-manager backup are restored after the last Sync step,
        // 9, has been reported.
        restoreNotifications(deviceID);

        // A null package manager only logs, so the restore ends without the package step.
        IPackageManager pm = CommonUtils.getPackageManager(deviceID);
        if (pm != null) {
            pm.restorePMBackup();
        } else {
            Log.d(TAG, "PM is null");
        }
    }

    /**
     * Restores the notification manager state on the wearable.
     */
    private void restoreNotifications(String deviceID) {
        Log.d(TAG, "restoring notifications...");
        try {
            // DeviceNotSupportedException from the device lookup is printed and swallowed, so
            // restoreSettings goes on to the package step.
            WearableDeviceFactory.getInstance().getDeviceManager(deviceID).restoreNotificationManager();
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the handler that PMJSONReceiver forwards app-data messages to; called at the start of
     * initAppDataRestore and when BnRHandler finishes the list.
     */
    public void RestoreStop() {
        PMJSONReceiver.getInstance().setRestoreAppDataHandler(null);
    }

    /**
     * Appends one WatchAppsInfo per item element to wAppList; a missing file leaves the list
     * unchanged. Nine child tags are read through item(0) with no check, so an item lacking one
     * throws, the generic catch logs it, items already added stay and later ones are not read.
     * Only closing the stream can throw to the caller.
     */
    private void readWappListXML(String filePath, ArrayList<WatchAppsInfo> wAppList) throws Exception {
        File file = new File(filePath);
        Log.d(TAG, "readXML file = " + file);
        if (file.exists()) {
            InputStream is = null;
            try {
                is = new BufferedInputStream(new FileInputStream(file));
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document doc = builder.parse(is);
                NodeList nodelist = doc.getElementsByTagName("item");
                Log.d(TAG, "nodelist size = " + nodelist.getLength());
                String appname, className, packageName, imageFileName, settingFileName, version, preLoad,AppWidgetcheck;
                boolean isPreload = false;
                boolean isAppWidget = false;
                String appCategory;
                boolean preCheckSettingConditionState = false;
                int nodelist_count = nodelist.getLength();
                for (int i = 0; i < nodelist_count; i++) {
                    Element wappinfo = (Element) nodelist.item(i);
                    appname = wappinfo.getElementsByTagName("AppName").item(0).getTextContent();
                    className = wappinfo.getElementsByTagName("ClassName").item(0).getTextContent();
                    packageName = wappinfo.getElementsByTagName("PackageName").item(0).getTextContent();
                    imageFileName = wappinfo.getElementsByTagName("ImageFileName").item(0).getTextContent();
                    settingFileName = wappinfo.getElementsByTagName("SettingFileName").item(0).getTextContent();
                    preLoad = wappinfo.getElementsByTagName("PreLoad").item(0).getTextContent();
                    version = wappinfo.getElementsByTagName("Version").item(0).getTextContent();

                    String removable;
                    boolean IsRemovable;

                    // Boolean fields are true only for a case-insensitive "true", and any other
                    // text gives false; the flags are declared outside the loop but set for every
                    // item, so none carries over.
                    if (preLoad.equalsIgnoreCase("true")) {
                        isPreload = true;
                    } else {
                        isPreload = false;
                    }
                    AppWidgetcheck = wappinfo.getElementsByTagName("IsAppWidget").item(0).getTextContent();
                    if (AppWidgetcheck.equalsIgnoreCase("true")) {
                        isAppWidget = true;
                    } else {
                        isAppWidget = false;
                    }

                    // PreCheckSettingsCondition is optional and counts as false when absent.
                    NodeList preCheck = wappinfo.getElementsByTagName("PreCheckSettingsCondition");
                    String preCheckSettingCondition;
                    if(preCheck.getLength() > 0) {
                        preCheckSettingCondition = preCheck.item(0).getTextContent();
                        preCheckSettingConditionState = "true".equalsIgnoreCase(preCheckSettingCondition);
                        Log.d(TAG, "preCheckSettingConditionState" + preCheckSettingConditionState);
                    } else {
                        preCheckSettingConditionState = false;
                    }

                    // AppCategory is optional; without it the entry gets the category "unused".
                    appCategory = "unused";
                    NodeList appCategoryList = wappinfo.getElementsByTagName("AppCategory");
                    if (appCategoryList != null &&
                            appCategoryList.getLength() > 0 &&
                            appCategoryList.item(0) != null) {
                        appCategory = wappinfo.getElementsByTagName("AppCategory").item(0).getTextContent();
                    }
                    removable = wappinfo.getElementsByTagName("IsRemovable").item(0).getTextContent();
                    if (removable.equalsIgnoreCase("true")) {
                        IsRemovable = true;
                    } else {
                        IsRemovable = false;
                    }
                    WatchAppsInfo app = new WatchAppsInfo(appname, packageName, className, imageFileName, settingFileName,
                            isAppWidget, isPreload, preCheckSettingConditionState, version, appCategory, IsRemovable);
                    wAppList.add(app);
                }
                Log.d(TAG, "readXML() installedClockList size = " + wAppList.size());
            } catch (ParserConfigurationException e) {
                Log.e(TAG, "ParserConfigurationException e = " + e);
            } catch (Exception e) {
                Log.e(TAG, "Exception e = " + e);
            } finally {
                if (is != null)
                    is.close();
            }
        }
    }

    /**
     * Empty: this class reports only through onUpdate, so the complete, retry, error and cancel
     * callbacks do nothing here.
     */
    @Override
    public void onProgressComplete(int where, ArrayList<String> deletePackage) {

    }

    @Override
    public void onUpdate(String description, int progress) {
        
        if (mListener != null) {
            Log.d(TAG, "mListener is  NOT NULL");
            mListener.onUpdate(description, progress);
        } else {
            Log.d(TAG, "mListener is NULL");
        }        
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
     * Sends message code 6004 with an empty desc, the given progress and stage 2 to the Handler
     * from setHandler, and drops the update when there is none; RestoreHandler calls it with 99
     * and then 100.
     */
    private void sendProgressUpdate(int progress) {
        if (mHandler != null) {
            Message message = Message.obtain(mHandler, 6004);
            Bundle b = new Bundle();
            b.putString("desc", "");
            b.putInt("progress", progress);
            Log.d(TAG, "sendProgressUpdate : " + progress);
            b.putInt("stage", 2);
            message.setData(b);
            message.sendToTarget();
        }
    }
}
