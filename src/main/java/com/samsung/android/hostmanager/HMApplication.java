/*
 * Sets up and holds the process-wide host-manager state as static fields: an encryption-aware
 * context, a wearable connection manager, a screen-off receiver, and content observers on
 * messages, the default SMS setting, call logs, contacts, emergency contacts, a message-log
 * setting and another contacts provider. Most observers react by sending a DATA_CHANGED broadcast,
 * usually restricted to one plugin package with setPackage, carrying the changed URI. init must
 * run first, since mContext is assigned only there and nearly every other method reads it. Each
 * observer field doubles as a registered flag, so the init*Observer methods register each observer
 * at most once per process. init also performs one-time work: a first-launch settings reset,
 * migration of an old preferences file, and copying two integer settings when isSamsungDevice() is
 * false.
 */
package com.samsung.android.hostmanager;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.provider.Telephony;

import com.samsung.android.app.watchmanager.plugin.libfactory.floatingfeature.FloatingFeatureFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.bugreport.BugReportManager;
import com.samsung.android.hostmanager.connection.IWConnectionManager;
import com.samsung.android.hostmanager.connection.WearableConnectionManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.Log;
import com.samsung.android.uhm.framework.appregistry.BaseContentProvider;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.data.AppRegistryData;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HMApplication {

    private static final String TAG = HMApplication.class.getSimpleName();
    /**
     * Boolean key in the "bnr_is_first_launched" preferences; checkAlreadyLaunched sets it to true
     * on the first run.
     */
    private static final String IS_ALREADY_LAUNCHED_KEY = "launched";
    /**
     * Integer setting key that init resets to FOTA_PROVIDER_STATE_NONE on first launch and that
     * updateGearPluginSettingsDBUnderMOS copies from system Settings.
     */
    private static final String FOTA_PROVIDER_EULA_SETTINGS_STATE = "wmanager_eula_agree";
    private static final int FOTA_PROVIDER_STATE_NONE = 0;
    private static final Uri CALL_LOGS_URI = CallLog.Calls.CONTENT_URI;
    /**
     * Second call-log URI, observed by mLogsObserverSec only when isSamsungDevice() is true.
     */
    private static final Uri LOGS_URI = Uri.parse("content://logs/allcalls");
    private static final Uri RAW_CONTACTS_URI = ContactsContract.RawContacts.CONTENT_URI;
    private static final Uri EMERGENCY_CONTACTS_URI = Uri.parse("content://com.android.contacts/emergency");
    private static final Uri SHOW_MESSAGE_LOGS_URI = Settings.System.getUriFor("show_message_logs");
    private static final Uri SA_CONTACTS_URI = Uri.parse("content://com.samsung.GearP.sacontacts/raw_contact");
    /**
     * Broadcast action sent by DefaultSmsApplicatProviderObserver, without a target package.
     */
    private static final String ACTION_DEFAULT_SMS_CHANGED = "com.samsung.accessory.saproviders.samessage.ACTION_DEFAULT_SMS_CHANGED";
    /**
     * Extra key under which every DATA_CHANGED broadcast carries the URI that changed.
     */
    private static final String EXTRA_URI = "URI";
    private static final String ACTION_CONTACT_DATA_CHANGED = "com.samsung.accessory.saproviders.sacontact.DATA_CHANGED";

    /**
     * Created lazily by getWearableConnectionMgr, or replaced outright by init.
     */
    private static IWConnectionManager sWConnectionMgr = null;

    /**
     * Observer fields: a non-null value means the observer is already registered, which is how the
     * init*Observer methods avoid registering twice.
     */
    private static ContactsObserver mContactsObserver = null;
    private static ContactsEmergencyObserver mContactsEmergencyObserver = null;
    private static LogsObserver mLogsObserver = null;
    private static ContentObserver mShowMessageLogObserver = null;
    private static SAContactsObserver mSAContactsObserver = null;
    private static LogsObserver mLogsObserverSec = null;
    /**
     * Assigned in init and read by isMsgSyncNeeded; it stays false until init computes it.
     */
    private static boolean mIsMsgLogsSupport = false;
    /**
     * Cache for getTuhmPackageName; once set to a non-empty value the launcher scan never runs
     * again.
     */
    private static String mTuhmPackageName;
    private static final String TUHM_PACKAGE_NAME_PREFIX = "com.samsung.android.app.watchmanager";
    /**
     * Encryption-aware context assigned only in init; it stays null, and most methods here cannot
     * work, until init runs.
     */
    private static Context mContext = null;
    public static final Object sPMLock = new Object();
    /**
     * Filled by getUpdatedDataFromContact from the last matching row and printed in
     * ContactsObserver's log line.
     */
    private static String phName;
    private static String phnumber;
    /**
     * System secure-settings key whose change triggers mDefaultSmsSettingObserver.
     */
    private static final String SMS_DEFAULT_APPLICATION = "sms_default_application";

    /**
     * Returns the cached manager, or builds one from getAppContext(), which is still null if init
     * has not run yet.
     */
    public static IWConnectionManager getWearableConnectionMgr() {
        if (sWConnectionMgr != null) {
            return sWConnectionMgr;
        }
        sWConnectionMgr = new WearableConnectionManager(getAppContext());
        return sWConnectionMgr;
    }

    /**
     * Steps run in a fixed order: mContext is set first because every later step reads it, and the
     * preference migration runs before initObserver so the contacts observer's immediate onChange
     * sees the migrated emergency-contact entries.
     */
    public static void init(Context context) {
        Log.i(TAG, "G1G2swtich::IU:: HMApplication is onCreate() " + context);
        // From here on preferences and settings are reached through this encryption context rather
        // than the raw context passed in.
        mContext = FileEncryptionUtils.getEncryptionContext(context);
        com.samsung.android.hostmanager.sharedlib.log.LongLifeLogger.setContext(mContext);
        sWConnectionMgr = new WearableConnectionManager(mContext);
        // Screen-off events are relayed as a differently named broadcast by mScreenReceiver.
        mContext.registerReceiver(HMApplication.mScreenReceiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
        registerMessageContentObserver(mContext);

        // checkAlreadyLaunched returns false only while the launched flag is unset and sets it in
        // the same call, so this reset runs once per app data lifetime.
        if (!checkAlreadyLaunched(mContext)) {
            Log.d(TAG, "FOTA Setting DB set to 0");
            com.samsung.android.hostmanager.provider.Settings.System.putInt(mContext,
                    FOTA_PROVIDER_EULA_SETTINGS_STATE, FOTA_PROVIDER_STATE_NONE);
        }

        migrateSOSSharedPref();
        initObserver();
        // Floating-feature flags are consulted only when isSamsungDevice() is true; on other
        // devices message-log sync is always off.
        if (CommonUtils.isSamsungDevice()) {
            mIsMsgLogsSupport = checkMessageLogSupport();
        } else {
            mIsMsgLogsSupport = false;
        }

        // The copy runs only when isSamsungDevice() is false and the "isDBRestoredUnderMOS" marker
        // is absent; writing the marker as 1 afterwards makes checkSettingsDBIsRestoredUnderMOS
        // return true, so later starts skip the copy.
        if (!CommonUtils.isSamsungDevice() && !checkSettingsDBIsRestoredUnderMOS()) {
            updateGearPluginSettingsDBUnderMOS();
            com.samsung.android.hostmanager.provider.Settings.System.putInt(getAppContext(),
                    "isDBRestoredUnderMOS", 1);
        }
    }

    public static void initBugReport(Context context) {
        BugReportManager.init(context);
    }

    /**
     * Returns the flag's previous value and sets it on the first call: a fresh install reads
     * false, writes true and returns false; every later call returns true.
     */
    private static boolean checkAlreadyLaunched(Context context) {
        Context encryptedContext = FileEncryptionUtils.getEncryptionContext(context);
        SharedPreferences prefsFirstLaunch = encryptedContext.getSharedPreferences("bnr_is_first_launched", 0);
        boolean isLaunched = prefsFirstLaunch.getBoolean(IS_ALREADY_LAUNCHED_KEY, false);
        if (!isLaunched) {
            Log.d(TAG, "HostManager is first Launch...");
            SharedPreferences.Editor editor = prefsFirstLaunch.edit();
            editor.putBoolean(IS_ALREADY_LAUNCHED_KEY, true);
            // apply writes asynchronously, but the in-memory value is updated at once, so a second
            // call in the same process already reads true.
            editor.apply();
        }
        return isLaunched;
    }

    /**
     * The MmsSms URI is watched with descendants, so any change under it notifies; the default-SMS
     * setting is watched only for its own URI; the registry URIs are watched only in debuggable
     * builds. With a null context nothing is registered.
     */
    private static void registerMessageContentObserver(Context context) {
        Log.d(TAG, "registerMessageContentObserver");
        if (context != null) {
            context.getContentResolver()
                    .registerContentObserver(
                            Telephony.MmsSms.CONTENT_URI, true,
                            messageContentObserver);
            context.getContentResolver()
                    .registerContentObserver(
                            Settings.Secure
                                    .getUriFor(SMS_DEFAULT_APPLICATION),
                            false, mDefaultSmsSettingObserver);
            if(CommonUtils.DEBUGGABLE()){
                context.getContentResolver()
                .registerContentObserver(BaseContentProvider.APP_CONTENT_URI, true, UHMContentObserver);
                context.getContentResolver()
                .registerContentObserver(BaseContentProvider.DEVICE_CONTENT_URI, true, UHMContentObserver);
            }
        }
    }

    /**
     * Sends a separate SCREEN_OFF action through BroadcastHelper with no target package, on every
     * system screen-off broadcast while registered.
     */
    private static BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mScreenReceiver :: onReceive");
            Intent i = new Intent("com.samsung.accessory.saproviders.SCREEN_OFF");
            BroadcastHelper.sendBroadcast(context, i);
        }
    };
    
    /**
     * Debug-only observer that dumps every app and device registry row to the log whenever either
     * registry URI or a descendant changes; with a null handler, onChange runs on the thread that
     * delivers the notification.
     */
    private static ContentObserver UHMContentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            Log.d(TAG, "UHMContentObserver :: onChange [" + selfChange + "]");
            {
                Log.d(TAG, "DB::printDB starts");
                if (mContext == null) {
                    Log.d(TAG, "DB::mContext is null");
                } else {
                    RegistryDbManagerWithProvider rm = new RegistryDbManagerWithProvider();
                    {
                        // The cast requires queryAllAppRegistryData to hand back an ArrayList; a
                        // null result only skips the app dump.
                        ArrayList<AppRegistryData> ardAll = (ArrayList<AppRegistryData>) rm
                                .queryAllAppRegistryData(mContext);
                        if (ardAll != null) {
                            Log.d(TAG, "DB::Print all app data:");
                            for (AppRegistryData ad : ardAll) {
                                Log.d(TAG, ad + "");
                            }
                            Log.d(TAG, "DB::Print all app data ends");
                        }
                    }
    
                    String mDeviceName = "";
                    {
                        List<DeviceRegistryData> drdAll = rm
                                .queryAllDeviceRegistryData(mContext);
                        if (drdAll != null) {
                            Log.d(TAG, "uhm::Print all device data:");
                            for (DeviceRegistryData dd : drdAll) {
                                // Builds a " + "-joined name list: devices named A then B give "A
                                // + B".
                                if("".equals(mDeviceName)){
                                    mDeviceName = dd.deviceFixedName;
                                }else{
                                    mDeviceName += " + " + dd.deviceFixedName;
                                }
                                Log.d(TAG, dd + "");
                                
                            }
                            
                            Log.d(TAG, "DB::Print all device data ends");
                        }
                    }
    
                }
    
                Log.d(TAG, "DB::printDB ends");
            }
            super.onChange(selfChange);
            Log.d(TAG, "UHMContentObserver :: onChange ends");
        }
    };

    /**
     * Any change under the MmsSms URI is forwarded as a DATA_CHANGED broadcast to the plugin
     * package; before init, with mContext null, it only logs an error.
     */
    private static ContentObserver messageContentObserver = new ContentObserver(
            null) {
        @Override
        public void onChange(boolean selfChange) {
            Log.d(TAG,
                    "messageContentObserver :: onChange = "
                            + selfChange);

            if (mContext != null) {
                Intent intent = new Intent("com.samsung.accessory.saproviders.samessage.DATA_CHANGED");
                intent.setPackage("com.samsung.android.gearpplugin");
                BroadcastHelper.sendBroadcast(mContext, intent);
                Log.d(TAG, "sent broadcast Intent [" + intent + "]");
            } else {
                Log.e(TAG,
                        "context is NULL, so we did not send broadcast Intent ["
                                + "com.samsung.accessory.saproviders.samessage.DATA_CHANGED" + "]");
            }
            super.onChange(selfChange);
        }
    };

    /**
     * new Handler() binds to the Looper of the thread that first loads this class, so that thread
     * must have a Looper or class initialization fails.
     */
    private static DefaultSmsApplicatProviderObserver mDefaultSmsSettingObserver = new DefaultSmsApplicatProviderObserver(
            new Handler());

    /**
     * Runtime permissions that hasPermissions requires before LogsObserver queries the call log.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[] {
            "android.permission.READ_CONTACTS",
            "android.permission.READ_CALL_LOG" };

    /**
     * Checks whether the call log really changed since the last recorded sync and sends
     * CALL_LOGS_URI to the plugin package when it did. The check runs only when isSamsungDevice()
     * is true and hasPermissions passes; otherwise the broadcast is always sent. Both logs
     * observers are instances of this class.
     */
    private static class LogsObserver extends ContentObserver {

        /**
         * Static, so both LogsObserver instances share it; after the first SQLiteException it
         * switches to "logs" and stays there for the rest of the process.
         */
        public static String logTable = "calls";

        public LogsObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {

            Log.d(TAG, "Log changed");
            if (CommonUtils.isSamsungDevice() && hasPermissions(mContext)) {
                Context encryptedContext = FileEncryptionUtils
                        .getEncryptionContext(mContext);
                SharedPreferences prefs = encryptedContext
                        .getSharedPreferences("skipped_contacts_preference", 0);
                // These preferences are only read in this class; a missing id set counts as size 0
                // and a missing time as -1, so "date > -1" matches every row.
                Set<String> logIdList = prefs.getStringSet("logs_id_list", null);
                int logListSize = (logIdList == null) ? 0 : logIdList.size();

                long lastTime = prefs.getLong("lastUpdatedTimeCallLogs", -1);
                String selection = null;

                Uri uri = Uri.parse("content://logs/call");
                String[] projection = { "_id" };
                Cursor cursor = null;
                Cursor cursorForHeroModel = null;

                // Example with lastTime 1000 and 5 stored ids: "date > 1000 OR 5 != ( select
                // count(*) from calls)". A row comes back if anything is newer or the row count
                // differs, so an empty result means no change; the other branch also leaves out
                // rows with logtype 200 or 300 on both sides of the OR.
                if (isMsgSyncNeeded()) {
                    selection = "date > " + lastTime
                            + " OR " + logListSize
                            + " != ( select count(*) from " + logTable
                            + ")";
                } else {
                    selection = "(date > " + lastTime
                            + " AND logtype != 200 AND logtype != 300) OR "
                            + logListSize
                            + " != ( select count(*) from " + logTable
                            + " WHERE logtype != 200 AND logtype != 300 )";
                }
                try {
                    cursor = mContext.getContentResolver().query(uri,
                            projection, selection, null, null);
                    // Returns without broadcasting only when the log is not empty, no missed-call
                    // wake-up is needed and the query found no row. Because of short-circuiting,
                    // isNeedToWakeUp, which also updates its stored flag, is not called when the
                    // log is empty.
                    if (!isEmptyCallLog() && !isNeedToWakeUp() && cursor != null
                            && cursor.getCount() == 0) {
                        Log.d(TAG, "Log not changed");
                        return;
                    }
                } catch (SQLiteException e) {
                    // Fall back to the "logs" table when "calls" cannot be queried
                    logTable = "logs";
                    if (isMsgSyncNeeded()) {
                        selection = "date > " + lastTime
                                + " OR " + logListSize
                                + " != ( select count(*) from " + logTable
                                + ")";
                    } else {
                        selection = "(date > " + lastTime
                                + " AND logtype != 200 AND logtype != 300) OR "
                                + logListSize
                                + " != ( select count(*) from " + logTable
                                + " WHERE logtype != 200 AND logtype != 300 )";
                    }
                    cursorForHeroModel = mContext.getContentResolver().query(uri,
                            projection, selection, null, null);
                    if (!isEmptyCallLog() && !isNeedToWakeUp() && cursorForHeroModel != null
                            && cursorForHeroModel.getCount() == 0) {
                        Log.d(TAG, "Log not changed");
                        return;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (cursorForHeroModel != null) {
                        cursorForHeroModel.close();
                    }
                }
            }

            // Reached when the change check was skipped, found a change, or the wake-up condition
            // held.
            Intent intent = new Intent(ACTION_CONTACT_DATA_CHANGED);
            intent.putExtra(EXTRA_URI, CALL_LOGS_URI);
            intent.setPackage("com.samsung.android.gearpplugin");

            BroadcastHelper.sendBroadcast(mContext, intent);
            super.onChange(selfChange);
        }
    }

    /**
     * Forwards every emergency-contacts change to the plugin package without any check.
     */
    private static class ContactsEmergencyObserver extends ContentObserver {

        public ContactsEmergencyObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.d(TAG, "ContactsEmergency changed");
            Intent intent = new Intent(ACTION_CONTACT_DATA_CHANGED);
            intent.putExtra(EXTRA_URI, EMERGENCY_CONTACTS_URI);
            intent.setPackage("com.samsung.android.gearpplugin");

            BroadcastHelper.sendBroadcast(mContext, intent);
            super.onChange(selfChange);
        }
    }

    /**
     * Refreshes the stored emergency contacts when raw contacts change and tells the device when
     * one has gone. It needs both READ_CONTACTS and WRITE_CONTACTS; without them it does nothing
     * at all, not even super.onChange.
     */
    private static class ContactsObserver extends ContentObserver {

        public ContactsObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.d(TAG, "Contacts changed");

            int resREAD_CONTACTS = mContext
                    .checkCallingOrSelfPermission("android.permission.READ_CONTACTS");

            int resWRITE_CONTACTS = mContext
                    .checkCallingOrSelfPermission("android.permission.WRITE_CONTACTS");

            Log.d(TAG, "resREAD_CONTACTS: " + resREAD_CONTACTS
                    + " resWRITE_CONTACTS: " + resWRITE_CONTACTS);

            if (resREAD_CONTACTS == PackageManager.PERMISSION_GRANTED
                    && resWRITE_CONTACTS == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "Contacts changed host :: selfChange - "
                        + selfChange);

                Context encryptedContext = FileEncryptionUtils
                        .getEncryptionContext(mContext);
                SharedPreferences prefs = encryptedContext
                        .getSharedPreferences(
                                "bnr_hm_EMERGENCY_CONTACT_ID",
                                0);
                Log.d(TAG, "prefs:" + prefs.toString());

                // Keys are contact data row _ids and values are the stored contact ids, the same
                // layout migrateSOSSharedPref writes.
                Map<String, ?> keys = prefs.getAll();
                if (keys != null) {
                    for (Map.Entry<String, ?> entry : keys.entrySet()) {
                        Log.d(TAG, entry.getKey() + ": "
                                + entry.getValue().toString());
                        String _id = entry.getKey();
                        String contactID = entry.getValue().toString();
                        // isExist looks for a phone-number data row with this _id; any query
                        // failure counts as not existing.
                        Boolean isContactExist = isExist(_id, mContext);

                        if (isContactExist) {
                            Log.d(TAG, " exist");
                            // Still present: reloads name and number into phName and phnumber and
                            // puts back the same contactID, so the stored map keeps its content.
                            getUpdatedDataFromContact(_id, mContext);
                            SharedPreferences.Editor editor = prefs.edit();
                            Log.d(TAG, "added new pref with _id = " + _id
                                    + phName + " " + phnumber);
                            editor.putString(_id, contactID);
                            editor.apply();
                        } else {

                            try {
                                Log.d(TAG, "do not exist");
                                Log.d(TAG, entry.getKey() + ": "
                                        + entry.getValue().toString());

                                // Gone: sends code 5044 with an empty payload to the connected
                                // device id looked up by type, then drops the entry.
                                IUHostManager miIuHostManager = IUHostManager
                                        .getInstance();
                                String connectedDeviceId = WearableDeviceFactory
                                        .getInstance().getConnectedDeviceIdByType("Gear");
                                miIuHostManager
                                        .sendJSONDataFromApp(
                                                connectedDeviceId,
                                                5044,
                                                "");

                                // apply updates the in-memory preferences at once, so the getAll
                                // on the next line already sees the entry removed.
                                prefs.edit().remove(entry.getKey()).apply();

                                Map<String, ?> newkey = prefs.getAll();
                                // selfChange is true for the startup call from
                                // initContactsObserver, so that pass never switches safety off
                                // even if it removes the last entry; only a real change that
                                // empties the map does.
                                if (!selfChange && newkey.size() == 0) {
                                    Log.d(TAG, "All contacts deleted");
                                    IUHostManager miIuHostManager1 = IUHostManager
                                            .getInstance();
                                    connectedDeviceId = WearableDeviceFactory
                                            .getInstance().getConnectedDeviceIdByType("Gear");
                                    miIuHostManager1.updatePreference(connectedDeviceId,
                                            "send_help_pref",
                                            String.valueOf(0));

                                    // On M and later the flag is written to the app's own provider
                                    // settings, below M to the system Settings table.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        com.samsung.android.hostmanager.provider.Settings.System
                                                .putInt(mContext, "safety_enable", 0);
                                    } else {
                                        Settings.System.putInt(
                                                mContext.getContentResolver(),
                                                "safety_enable", 0);
                                    }
                                    // Safety is then cleared in the device's SettingsSetup object
                                    // when there is one, through setSettingsSetup, and by sending
                                    // code 5010 with "0".
                                    SettingsSetup mSettingsSetup = miIuHostManager1
                                            .getSettingsSetup(connectedDeviceId);

                                    if (mSettingsSetup != null) {
                                        mSettingsSetup.setSafety(false);
                                    }
                                    miIuHostManager1.setSettingsSetup(
                                            connectedDeviceId,
                                            "safety",
                                            Boolean.toString(false));
                                    miIuHostManager1
                                            .sendJSONDataFromApp(
                                                    connectedDeviceId,
                                                    5010,
                                                    String.valueOf(0));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }

                // Code 5044 is sent once more after the loop, whether or not any entry changed.
                try {
                    IUHostManager mIuHostManager = IUHostManager.getInstance();
                    String connectedDeviceId = WearableDeviceFactory
                            .getInstance().getConnectedDeviceIdByType("Gear");
                    mIuHostManager
                            .sendJSONDataFromApp(
                                    connectedDeviceId,
                                    5044,
                                    "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.i(TAG, "queryEmergencyContactSize() size");

                // Finishes with the RAW_CONTACTS_URI broadcast to the plugin package on every
                // permitted change.
                Intent intent = new Intent(ACTION_CONTACT_DATA_CHANGED);
                intent.putExtra(EXTRA_URI, RAW_CONTACTS_URI);
                intent.setPackage("com.samsung.android.gearpplugin");

                BroadcastHelper.sendBroadcast(mContext, intent);
                super.onChange(selfChange);
            }
        }
    }

    /**
     * True only when the query returns a cursor with zero rows; a null cursor counts as not empty.
     */
    private static boolean isEmptyCallLog() {
        boolean result = false;
        Cursor c = null;
        try {
            c = mContext.getContentResolver().query(
                    CallLog.Calls.CONTENT_URI, new String[] { "_id" },
                    null, null, null);
            if (c != null && c.getCount() == 0) {
                result = true;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Detects the moment the last new missed call has been cleared: true only when the stored flag
     * says there was one before and the query now finds none. Each call stores the current state,
     * so stored true plus 0 rows returns true and stores false, and the next call returns false
     * again.
     */
    private static boolean isNeedToWakeUp() {
        boolean result = false;

        Context encryptedContext = FileEncryptionUtils
                .getEncryptionContext(mContext);
        SharedPreferences prefs = encryptedContext.getSharedPreferences(
                "skipped_contacts_preference", 0);
        Cursor c = null;
        // Matches missed calls still marked new.
        String selection = "type = " + CallLog.Calls.MISSED_TYPE
                + " AND new = " + 1 + " ";

        try {
            boolean hasMissedCall = true;
            c = FileEncryptionUtils.getEncryptionContext(mContext).getContentResolver()
                    .query(CallLog.Calls.CONTENT_URI,
                            new String[] { "_id" }, selection, null,
                            null);
            // A null cursor is treated as no missed call.
            hasMissedCall = c != null && c.getCount() > 0;
            if (prefs.getBoolean("hasMissedCall_before", false)
                    && !hasMissedCall) {
                Log.i(TAG, "Need to wake up the provider");
                result = true;
            }

            SharedPreferences.Editor sharedEditor = prefs.edit();
            sharedEditor.putBoolean("hasMissedCall_before",
                    hasMissedCall);
            sharedEditor.apply();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * The configured contacts package decides which floating-feature flag applies; when a flag is
     * not set, support defaults to true.
     */
    private static boolean checkMessageLogSupport() {
        boolean isMessageLogSupport = true;
        final String contactsPackage = FloatingFeatureFactory
                .get()
                .getString("SEC_FLOATING_FEATURE_CONTACTS_CONFIG_PACKAGE_NAME",
                        "com.android.contacts");
        if ("com.samsung.android.contacts".equals(contactsPackage)) {
            isMessageLogSupport = FloatingFeatureFactory.get()
                    .getBoolean(
                            "SEC_FLOATING_FEATURE_CONTACTS_SUPPORT_MESSAGE_LOGS",
                            true);
        } else {
            isMessageLogSupport = FloatingFeatureFactory.get()
                    .getBoolean(
                            "SEC_FLOATING_FEATURE_MESSAGE_SUPPORT_CLOGS",
                            true);
        }
        return isMessageLogSupport;
    }

    /**
     * Only for the package compared below is the user's "show_message_logs" system setting read,
     * defaulting to 0 when unset; for any other package the option is treated as on.
     */
    private static int getIsShowMsgLogsOption() {
        int mIsShowMsgLogsOption = 1;
        final String contactsPackage = FloatingFeatureFactory
                .get()
                .getString("SEC_FLOATING_FEATURE_CONTACTS_CONFIG_PACKAGE_NAME",
                        "com.android.contacts");
        if ("com.samsung.android.contacts".equals(contactsPackage)) {
            mIsShowMsgLogsOption = Settings.System
                    .getInt(mContext.getContentResolver(),
                            "show_message_logs", 0);
        } else {
            mIsShowMsgLogsOption = 1;
        }
        return mIsShowMsgLogsOption;
    }

    /**
     * True only when message logs are supported and the option is 1; example: support true with
     * the setting at 0 gives false, so LogsObserver leaves out logtype 200 and 300 rows.
     */
    private static boolean isMsgSyncNeeded() {
        boolean ret = false;

        if (mIsMsgLogsSupport == true
                && getIsShowMsgLogsOption() == 1) {
            ret = true;
        } else {
            ret = false;
        }
        Log.i(TAG, "isMsgSyncNeeded = " + ret);
        return ret;

    }

    /**
     * Null until init runs.
     */
    public static Context getAppContext() {
        return mContext;
    }

    /**
     * Copies every entry of the old preferences file into "bnr_hm_EMERGENCY_CONTACT_ID", then
     * empties and deletes the old file. It runs on each init but copies only while the old file
     * exists on disk.
     */
    private static void migrateSOSSharedPref() {
        Log.d(TAG, "migrateSOSSharedPref");
        final File fOldPref =
                new File(mContext.getApplicationInfo().dataDir + "/shared_prefs/"
                        + "EMERGENCY_CONTACT_ID_SEETINGS" + ".xml");
        if (fOldPref.exists()) {
            Log.d(TAG, "Old File exists, need to migrate from old prefs to new!");
            SharedPreferences.Editor editor =
                    mContext.getSharedPreferences(
                            "bnr_hm_EMERGENCY_CONTACT_ID",
                            0).edit();
            final SharedPreferences prefsOld =
                    mContext.getSharedPreferences("EMERGENCY_CONTACT_ID_SEETINGS",
                            0);
            Map<String, ?> keys = prefsOld.getAll();
            if (keys != null) {
                for (Map.Entry<String, ?> entry : keys.entrySet()) {
                    Log.d(TAG,
                            "_id : " + entry.getKey() +
                            " contactID: " + entry.getValue().toString());
                    // Values are stored through toString, so an entry of any type is carried over
                    // as a string.
                    editor.putString(entry.getKey(), entry.getValue().toString());
                    editor.commit();
                }
            }

            Log.d(TAG, "migration complete, now deleting old Preference file..");
            // Clearing before deleting means that if delete fails, later runs find the file but
            // have no entries left to copy.
            prefsOld.edit().clear().commit();
            boolean isFileDeleted = fOldPref.delete();
            if(isFileDeleted) {
                Log.d(TAG, "Deleted old prefs file.");
            } else {
                Log.d(TAG, "Not able to delete old prefs file.");
            }
            Log.d(TAG, "Old preference exists: "+fOldPref.exists());
        } else {
            Log.d(TAG, "Old file does not exist, No need to migrate");
        }
    }

    /**
     * True only when a phone-number data row with this _id exists; a null cursor or
     * IllegalArgumentException gives false.
     */
    public static boolean isExist(String id, Context context) {
        Log.d(TAG, "isexist ,id :" + id);
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI, null,
                    ContactsContract.Data._ID + " = ? AND " +
                            ContactsContract.Data.MIMETYPE + "=?",
                    new String[] {
                            id,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE },
                    null);

            if (cursor != null) {
                Log.d(TAG, "getCount() " + cursor.getCount());
                if (cursor.getCount() > 0) {
                    Log.d(TAG, "contact still exists in contact DB");
                    return true;
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d(TAG, "contact does not exist in contact DB");
        return false;
    }

    /**
     * Uses the same query as isExist; with several rows the last one wins, and with no rows phName
     * and phnumber keep their previous values.
     */
    public static void getUpdatedDataFromContact(String _id, Context context) {
        Log.d(TAG, "getUpdatedDataFromContact ,id " + _id);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI, null,
                    ContactsContract.Data._ID + " = ? AND " +
                            ContactsContract.Data.MIMETYPE + "=?",
                    new String[] {
                            _id,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE },
                    null);
            if (null != cursor) {
                Log.d(TAG, "RAW_CONTACT_ID - getCount() " + cursor.getCount());
                while (cursor.moveToNext()) {
                    Log.d(TAG, "cursor.moveToNext()");
                    phName = cursor
                            .getString(cursor
                                    .getColumnIndex("display_name"));
                    phnumber = cursor
                            .getString(cursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    Log.d(TAG, "index : " + phName + " "
                            + phnumber);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (null != cursor)
                cursor.close();
        }
    }

    /**
     * -1 serves as the missing marker: a key absent from system Settings, or one actually stored
     * as -1, is not copied; others are written unchanged to the app's provider settings.
     */
    private static void transferIntDBContents(String[] intKeyFieldsArray) {
        Log.d(TAG, "transferIntDBContents();");

        ContentResolver resolver = getAppContext().getContentResolver();
        for (String keyField : intKeyFieldsArray) {
            if (Settings.System.getInt(resolver, keyField, -1) != -1) {
                com.samsung.android.hostmanager.provider.Settings.System.putInt(
                        getAppContext(), keyField, Settings.System.getInt(resolver,
                                keyField, -1));
            }
        }
    }

    /**
     * Copies two integer keys from system Settings into the app's provider settings; init calls it
     * once, guarded by the restore marker.
     */
    public static void updateGearPluginSettingsDBUnderMOS() {
        Log.d(TAG, "updateGearPluginSettingsDBUnderMOS();");
        String[] intKeyFieldsArray = {
                FOTA_PROVIDER_EULA_SETTINGS_STATE,
                "FOTAPROVIDER_UPDATE_AUTO_UPDATE",
        };
        transferIntDBContents(intKeyFieldsArray);
    }

    /**
     * Any stored value of the marker counts as restored; only its absence, read as -1, returns
     * false.
     */
    private static boolean checkSettingsDBIsRestoredUnderMOS() {
        Log.d(TAG, "checkSettingsDBIsRestoredUnderMOS");
        int isDBRestoredUnderMOS = com.samsung.android.hostmanager.provider.Settings.System.getInt(
                getAppContext(), "isDBRestoredUnderMOS", -1);
        return isDBRestoredUnderMOS != -1;
    }

    /**
     * Below M permissions are granted at install time, so the check returns true; from M on every
     * listed permission must be granted.
     */
    private static boolean hasPermissions(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.getPackageName();
            for (String permission : REQUIRED_PERMISSIONS) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Relays default-SMS app changes as ACTION_DEFAULT_SMS_CHANGED with no target package; it
     * overrides the two-argument onChange, which receives the changed URI.
     */
    private static class DefaultSmsApplicatProviderObserver extends
            ContentObserver {

        public DefaultSmsApplicatProviderObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.d(TAG, "Sms Default application changed");
            Intent intent = new Intent(ACTION_DEFAULT_SMS_CHANGED);
            BroadcastHelper.sendBroadcast(mContext, intent);
            super.onChange(selfChange);
        }
    }

    /**
     * From M on, observers are registered only when all four call-log and contacts permissions are
     * granted; below M this always returns true.
     */
    private static boolean canInitObserver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return mContext.checkSelfPermission("android.permission.READ_CALL_LOG") == PackageManager.PERMISSION_GRANTED &&
                    mContext.checkSelfPermission("android.permission.WRITE_CALL_LOG") == PackageManager.PERMISSION_GRANTED &&
                    mContext.checkSelfPermission("android.permission.WRITE_CONTACTS") == PackageManager.PERMISSION_GRANTED &&
                    mContext.checkSelfPermission("android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * Can be called again after init; each init*Observer registers only observers whose field is
     * still null, so repeat calls add only the missing ones.
     */
    public static void initObserver() {
        if (mContext != null) {
            if (canInitObserver()) {
                Log.d(TAG, "initObserver");
                initLogsObserver();
                initContactsObserver();
                initEmergencyObserver();
                initShowMessageLogObserver();
                initSAContactsObserver();
            }
        } else {
            Log.d(TAG, "context is null.");
        }
    }


    /**
     * Each logs observer is registered and then run once with selfChange true, so the current
     * state is checked and broadcast at once.
     */
    private static void initLogsObserver() {
        if (mLogsObserver == null) {
            mLogsObserver = new LogsObserver();
            mContext.getContentResolver().registerContentObserver(
                    CALL_LOGS_URI, false, mLogsObserver);
            mLogsObserver.onChange(true);
        }

        if(CommonUtils.isSamsungDevice() && mLogsObserverSec == null) {
            mLogsObserverSec = new LogsObserver();
            mContext.getContentResolver().registerContentObserver(
                    LOGS_URI, false, mLogsObserverSec);
            mLogsObserverSec.onChange(true);
        }

    }

    /**
     * The immediate onChange(true) validates the stored emergency contacts at startup without
     * triggering the all-deleted safety reset.
     */
    private static void initContactsObserver() {
        if (mContactsObserver == null) {
            mContactsObserver = new ContactsObserver();
            mContext.getContentResolver().registerContentObserver(
                    RAW_CONTACTS_URI, false, mContactsObserver);
            mContactsObserver.onChange(true);
        }

    }

    private static void initEmergencyObserver() {
        if (mContactsEmergencyObserver == null) {
            mContactsEmergencyObserver = new ContactsEmergencyObserver();
            mContext.getContentResolver().registerContentObserver(
                    EMERGENCY_CONTACTS_URI, false, mContactsEmergencyObserver);
            mContactsEmergencyObserver.onChange(true);
        }

    }

    /**
     * Registered only when isSamsungDevice() is true, and with descendants; unlike the logs and
     * contacts observers it is not run once at registration.
     */
    private static void initShowMessageLogObserver() {

        if (CommonUtils.isSamsungDevice()) {
            if (mShowMessageLogObserver == null) {
                mShowMessageLogObserver = new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        Log.d(TAG, "mShowMessageLogObserver :: onChange = "
                                + selfChange);

                        // One change sends two broadcasts: the setting's URI to the plugin
                        // package, then CALL_LOGS_URI in a new intent that has no target package
                        // set.
                        Intent intent = new Intent(ACTION_CONTACT_DATA_CHANGED);
                        intent.putExtra(EXTRA_URI, SHOW_MESSAGE_LOGS_URI);
                        intent.setPackage("com.samsung.android.gearpplugin");

                        BroadcastHelper.sendBroadcast(mContext, intent);

                        // Call Logs !
                        intent = new Intent(ACTION_CONTACT_DATA_CHANGED);
                        intent.putExtra(EXTRA_URI, CALL_LOGS_URI);

                        BroadcastHelper.sendBroadcast(mContext, intent);
                        super.onChange(selfChange);
                    }
                };

                mContext.getContentResolver().registerContentObserver(
                        SHOW_MESSAGE_LOGS_URI, true, mShowMessageLogObserver);
            }
        }
    }

    /**
     * Registered without an initial onChange, so the plugin hears from this provider only on its
     * first real change.
     */
    private static void initSAContactsObserver() {
        if (mSAContactsObserver == null) {
            mSAContactsObserver = new SAContactsObserver();
            mContext.getContentResolver().registerContentObserver(
                    SA_CONTACTS_URI, false, mSAContactsObserver);
        }
    }

    private static class SAContactsObserver extends ContentObserver {

        public SAContactsObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.d(TAG, "SAContactsObserver changed");

            Intent intent = new Intent(ACTION_CONTACT_DATA_CHANGED);
            intent.putExtra(EXTRA_URI, SA_CONTACTS_URI);
            intent.setPackage("com.samsung.android.gearpplugin");

            BroadcastHelper.sendBroadcast(mContext, intent);
            super.onChange(selfChange);
        }
    }

    /**
     * Scans launcher activities for the first package name containing the prefix and caches it; an
     * entry with missing info throws NullPointerException and is skipped. With no match, or before
     * init, the prefix itself is cached and returned, so the scan is not repeated.
     */
    public static String getTuhmPackageName() {
        if (mTuhmPackageName != null && !mTuhmPackageName.isEmpty()) {
            return mTuhmPackageName;
        }

        if (mContext != null) {
            PackageManager pm = mContext.getPackageManager();
            if (pm != null) {
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> appList = pm.queryIntentActivities(mainIntent, 0);
                if (appList != null) {
                    for (ResolveInfo resolveInfo : appList) {
                        try {
                            String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
                            if (packageName.contains(TUHM_PACKAGE_NAME_PREFIX)) {
                                Log.d(TAG, "getTuhmPackageName() set tUHM package name : " + packageName);
                                mTuhmPackageName = packageName;
                                return mTuhmPackageName;
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        Log.d(TAG, "getTuhmPackageName() unexpected case ... it will return default package name");
        mTuhmPackageName = TUHM_PACKAGE_NAME_PREFIX;
        return mTuhmPackageName;
    }
}
