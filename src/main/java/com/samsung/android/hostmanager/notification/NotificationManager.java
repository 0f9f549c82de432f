/*
 * Keeps one wearable's per-app notification permissions and its notification settings. The apps
 * sit in four in-memory lists keyed by type bits: 1 alert, 4 normal, 2 more and 8 gear. The class
 * answers whether a posted notification may be forwarded and with which device parameters. init
 * starts a HandlerThread with a NotificationHandler, then queues four XML read messages ahead of a
 * runnable that rebuilds the lists from the package manager and the wearable's app setup. Mutators
 * change shared NotificationApp objects and queue save messages, which are dropped until
 * mIsListCreated is set. Settings are loaded lazily, cached in one object, and every change is
 * queued for persistence.
 */
package com.samsung.android.hostmanager.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;

import com.samsung.android.app.watchmanager.plugin.libfactory.settings.SystemSettingsFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.aidl.NotificationInfo;
import com.samsung.android.hostmanager.aidl.NotificationSettings;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.callforward.CallforwardingUtil;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.INotificationManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.notification.util.DebugUtil;
import com.samsung.android.hostmanager.notification.util.DumpUtils;
import com.samsung.android.hostmanager.notification.util.NSLog;
import com.samsung.android.hostmanager.notification.util.TypeUtil;
import com.samsung.android.hostmanager.notification.util.Utils;
import com.samsung.android.hostmanager.notification.util.XMLUtils;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.service.NSHostManager;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * One instance serves one wearable, identified by mDeviceId. Its XML folder, preferences and
 * outgoing messages are all scoped by that id or by the device type derived from it.
 */
public abstract class NotificationManager implements INotificationManager {

    private static final String TAG = "NotificationManager";

    /**
     * Relative to the external storage root; dumpNotificationFile2GearLog appends a dated file
     * name to it.
     */
    private static final String NS_LIST_FOLDER_PATH = "/log/GearLog/NSList/";
    /**
     * Matched case-insensitively by getNotificationAppIfAlwaysAllowed. In isNotificationEnabled
     * these packages are accepted before any settings or mark check, so they pass even when
     * notifications are switched off.
     */
    private static String[] alwaysAllowedAppArray = {
            "com.samsung.android.gearpplugin",
            "com.sec.android.GeoLookout",
            "com.android.systemui",
    };

    /**
     * The looper of this thread runs mNotificationHandler, so XML reads, saves and the posted
     * runnables execute on it in the order they were queued.
     */
    private HandlerThread   mHandlerThread = null;
    /**
     * Holds only the message most recently obtained by sendMessageReadXML, sendMessageDump or
     * sendMessageSetSettings; each send obtains a new message first.
     */
    private Message mMessage = null;

    /**
     * Null until the first getNotificationSettings call loads it from the settings XML;
     * setNotificationSettings replaces it with the caller's object.
     */
    private NotificationSettings mNotificationSettings = null;

    private NotificationHandler     mNotificationHandler = null;
    /**
     * Maps a real package name to the virtual name used in the alert or normal list. Both maps are
     * filled only on Samsung devices and stay null elsewhere, so every lookup checks for null
     * first.
     */
    private Map<String,String> mVirtualAlertSet = null;
    private Map<String,String> mVirtualNormalSet = null;

    /**
     * Wearable-side app entries from IUHostManager; createGearAppList turns those with
     * notification privilege into gear list items. Stays null if the remote call fails.
     */
    private ArrayList<MyAppsSetup> mMyAppsSetupGearNotiList = null;

    /**
     * The lists are selected by type bit: 1 alert, 4 normal, 2 more, 8 gear.
     * setNotificationAppList and the public addToList replace these references, so a caller
     * holding an older list will not see later changes.
     */
    private ArrayList<NotificationApp> mAlertNotiAppList = new ArrayList<>();
    private ArrayList<NotificationApp> mNormalNotiAppList = new ArrayList<>();
    private ArrayList<NotificationApp> mMoreNotiAppList = new ArrayList<>();
    private ArrayList<NotificationApp> mGearNotiAppList = new ArrayList<>();

    /**
     * Set true when init starts and reset to false if no device type is found or after destroy; it
     * stays false when the constructor gets no context.
     */
    private boolean mIsInitialized = false;
    private boolean mIsRegisteredBR = false;

    /**
     * Both start true and are cleared together when the wearable CSC code is a default-off code.
     * mDefault is the initial mark handed out by getDefaultSet; mDefaultAllOff makes
     * checkNormalNotification pick marks from the global default-on list.
     */
    private boolean mDefault = true;
    private boolean mDefaultAllOff = true;
    /**
     * Set by createAppList on the handler thread. Until then sendMessageSaveAppList drops every
     * save and isExistAndMarked returns null.
     */
    private boolean mIsListCreated = false;
    /**
     * Set only by handlePrepareAppList after the default-on marks have been applied and saved.
     */
    private boolean mIsDonePrepareAppList = false;
    /**
     * True when the wearable reports the value "1" for the VZW messaging feature; getDefaultSet
     * then returns false for the Verizon messaging package.
     */
    private boolean mIsVZWMessageSupported = false;

    /**
     * Computed by initXmlPath from the device type; in the code shown they are used only for the
     * dump.
     */
    private String mAlertXmlPath;
    private String mNormalXmlPath;
    private String mMoreXmlPath;
    private String mGearXmlPath;
    private String mSettingXmlPath;
    /**
     * Read from the per-device preference file; an empty string when the preference is absent.
     */
    private String mGearCscCode ;

    /**
     * Stays -1 until init asks ICHostManager. At -1 the init-settings runnable sends nothing; at 2
     * getAlertNotiAppList filters out apps (the log calls this SCS).
     */
    private int mConnectedType = -1;

    private Context mContext;
    /**
     * Context from FileEncryptionUtils. The per-device-type XML folder and the shared preferences
     * are taken from it rather than from mContext.
     */
    private Context mEncryptionContext;

    private String mDeviceId;
    /**
     * Runs on the main thread. The locale action refreshes the gear XML, and the power action asks
     * for a dump; the power action is only registered in engineering logging mode.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A switch on a null String throws NullPointerException, so a missing action is mapped
            // to the empty string, which matches no case.
            String action = Utils.emptyIfNull(intent.getAction());

            NSLog.i(TAG, "BroadcastReceiver() - " + action);

            switch (action) {
                case "android.intent.watchmanager.wapplist_locale_update_finished":
                    try {
                        // Re-reads the wearable app setup. A null result or any exception ends
                        // handling with the gear XML untouched.
                        mMyAppsSetupGearNotiList = IUHostManager.getInstance().getMyAppsSetup(mDeviceId);
                        if (mMyAppsSetupGearNotiList == null) {
                            NSLog.e(TAG, action + "- mMyAppsSetupGearNotiList null");
                            break;
                        }
                    } catch (Exception e) { 
                        e.printStackTrace();
                        break;
                    }
                    MyAppsSetup[] appSetupArray = new MyAppsSetup[mMyAppsSetupGearNotiList.size()];
                    mMyAppsSetupGearNotiList.toArray(appSetupArray);

                    String filePath = StatusUtils.getDataFileDirAsType(context, "notification_gearnotifications.xml", mDeviceId) ;
                    NSLog.i(TAG, action + " - FilePath : " + filePath);
                    // Rewrites the per-device gear XML and mGearNotiAppList from the refreshed
                    // setup list.
                    XMLUtils.updateGearApps(filePath, mMyAppsSetupGearNotiList, mGearNotiAppList);
                    break;
                case Intent.ACTION_POWER_CONNECTED:
                    // Dumping before the lists exist would write empty or partial lists, so the
                    // request is only logged.
                    if (isListCreated()) {
                        sendMessageDump();
                    } else {
                        NSLog.i(TAG, action + " - isListCreated : false");
                    }
                    break;
            }
        }
    };

    /**
     * Kept in a field because SharedPreferences holds registered listeners weakly. An anonymous
     * listener that was only passed in could be collected.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mNumberSyncPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

            NSLog.i(TAG, "onSharedPreferenceChanged key " + key);

            // Only a change of the registration key to "false" acts. It ungreys every number-sync
            // app and restores the marks saved before grey-out; any other key or value does
            // nothing here.
            if (key.equals("number_sync_register")) {
                String value = sharedPreferences.getString(key, "false");
                NSLog.i(TAG, "value " + value);
                if (value.equals("false")) {
                    workGreyOutApp(false, null);
                }
            }
        }
    };

    /**
     * Runs on the handler thread behind the queued XML reads. Order matters: createAppList sets
     * mIsListCreated, so the saves in saveAppListAll get through only after it. Grey-out is
     * applied before saving, so the files hold the grey-out marks. The JSON status of the alert
     * and normal apps is then sent to the wearable.
     */
    private Runnable mCreateAppListRunnable = new Runnable() {
        @Override
        public void run() {
            NSLog.d(TAG, "Start CreateAppList runnable!");
            createAppList();
            updateGreyOutApps();
            saveAppListAll();
            sendAppMarkedStatusWithJSONALL();
        }
    };

    private Runnable mInitSettingsRunnable = new Runnable() {
        @Override
        public void run() {
            NSLog.d(TAG, "Start InitSettings runnable!");
            // -1 means no connection type was read, so there is no link to send settings over.
            if(mConnectedType != -1) {
                // May load the settings from XML and queue a save on this same thread, which then
                // runs after this runnable.
                NotificationSettings notificationSettings = getNotificationSettings();
                NSLog.d(TAG, "sendNotificationSettingsToGear " + notificationSettings.toString());
                Utils.sendNotificationSetMessage(mDeviceId, notificationSettings.isOn());
                Utils.sendShowWhileWearSetMessage(mDeviceId, notificationSettings.getShowWhileWearingGear());
                Utils.sendDetailGestureSetMessage(mDeviceId, notificationSettings.getDetailByGesture());
                Utils.sendIndicatorSetMessage(mDeviceId, notificationSettings.getIndicationOnoff());
                Utils.sendScreenSetMessage(mDeviceId, notificationSettings.getScreenOnoff());

                // Smart relay is also mirrored into the SetupManager's settings and flagged as
                // changed, with the value passed as the string "true" or "false".
                SetupManager setupManager = ManagerUtils.getSetupMgr(mDeviceId);
                if(setupManager != null && setupManager.getSettingsSetup() != null) {
                    setupManager.getSettingsSetup().setSmart(notificationSettings.getSmartRelay());
                    setupManager.setChangedSettingsSetup("smartrelay", notificationSettings.getSmartRelay() ? "true":"false");
                }
            }
        }
    };

    /**
     * With no application context nothing is set up: mDeviceId stays null, no handler exists and
     * isInitialized() returns false. A null deviceId becomes an empty string before init.
     */
    public NotificationManager(String deviceId) {
        mContext = HMApplication.getAppContext();
        if(null == mContext) {
            NSLog.e(TAG, "NotificationManager - Context is null");
        } else {
            mEncryptionContext = FileEncryptionUtils.getEncryptionContext(mContext);
            mDeviceId = Utils.emptyIfNull(deviceId);
            init();
        }
    }

    private void registerReceiver() {
        NSLog.d(TAG, "registerReceiver");
        // The flag prevents a second registration of the same receiver; destroy clears it after
        // unregistering.
        if (mIsRegisteredBR) {
            NSLog.i(TAG, "registerReceiver - already registered");
        } else {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.watchmanager.wapplist_locale_update_finished");

            // Charging-based dumps are wanted only on engineering builds with notification logging
            // enabled.
            if (Utils.isEngBin() && DebugUtil.isLoggingMode4NS()) {
                NSLog.w(TAG, "registerReceiver - register intent for Logging");
                filter.addAction(Intent.ACTION_POWER_CONNECTED);
            }

            mContext.registerReceiver(mBroadcastReceiver, filter);
            mIsRegisteredBR = true;
        }
    }

    private void init() {
        NSLog.i(TAG, "init");
        // Set before the work so that a later failure only has to clear it; only a null device
        // type clears it here.
        mIsInitialized = true;

        String deviceType = StatusUtils.getDeviceType(mDeviceId);

        // Without a device type no XML folder can be resolved, so no handler, receiver or list is
        // created.
        if (null == deviceType) {
            mIsInitialized = false;
            NSLog.e(TAG, "NotificationManager() deviceType is null... cannot get deviceType!!");
        } else {
            NSLog.i(TAG, "deviceType: " + deviceType);

            if (Utils.isSamsungDevice()) {
                mVirtualAlertSet = Utils.getVirtualAlert(mContext);
                mVirtualNormalSet = Utils.getVirtualNormal(mContext);
            }
            registerReceiver();
            // The handler must exist before any sendMessage call below. Without it every send logs
            // an error and does nothing.
            mHandlerThread = new HandlerThread("NMHandlerThread");
            mHandlerThread.start();
            mNotificationHandler = new NotificationHandler(mHandlerThread.getLooper(), mContext, this, deviceType,
                    mDeviceId);

            mGearCscCode = Utils.emptyIfNull(PrefUtils
                    .getPreferenceWithFilename(HMApplication.getAppContext(), mDeviceId,
                            "bnr_wearableinfoforsamsungapps", "CSC"));

            // A default-off CSC makes newly listed apps start unmarked (see getDefaultSet) and
            // turns off the default-on-list logic in checkNormalNotification.
            if (Utils.isDefaultOff(mGearCscCode)) {
                mDefault = false;
                mDefaultAllOff = false;
            }

            mIsVZWMessageSupported = "1"
                    .equals(StatusUtils.getAppFeatureWearable(mDeviceId, "Messaging/SupportVZW+"));

            mConnectedType = ICHostManager.getInstance().getConnectedType(mDeviceId);

            IUHostManager iuHostManager = IUHostManager.getInstance();
            if (null != iuHostManager) {
                // On RemoteException mMyAppsSetupGearNotiList stays null, so createGearAppList
                // adds no wearable apps.
                try {
                    mMyAppsSetupGearNotiList = iuHostManager.getMyAppsSetup(mDeviceId);
                } catch (RemoteException re) {
                    NSLog.e(TAG, "RemoteException on getMyAppsSetup, " + re.toString());
                    re.printStackTrace();
                }
            }

            // XML files live in one folder per device type under the encryption context's files
            // directory. The folder is created if missing, and the result is only logged.
            String pathToFiles = mEncryptionContext.getFilesDir().getPath() + File.separator + deviceType + File.separator;
            File baseF = new File(pathToFiles);
            if(!baseF.exists()) {
                 boolean baseFolderCreated = baseF.mkdirs();
                NSLog.e(TAG, "base folder ["+ baseF +"] was created = " + baseFolderCreated);
            }
            initXmlPath(deviceType);

            try {
                // Each read message carries a list object and its type. They are queued ahead of
                // the create-list runnable, so the handler processes them first. The types follow
                // the same bit mapping as the fields: 1 alert, 4 normal, 2 more, 8 gear.
                sendMessageReadXML(1, mAlertNotiAppList);
                sendMessageReadXML(4, mNormalNotiAppList);
                sendMessageReadXML(2, mMoreNotiAppList);
                sendMessageReadXML(8, mGearNotiAppList);
                sendMessageCreateAppList();
            } catch (Exception e) {
                NSLog.e(TAG, "Exception while init thread - " + e.toString());
                e.printStackTrace();
            }

            // Registers the number-sync preference listener, but only on builds whose sales code
            // is ATT.
            initNumberSyncOnlyATT();
        }
    }

    private void initXmlPath(String deviceType) {
        NSLog.d(TAG, "initXmlPath()");

        // Types 1, 4, 2 and 8 give the four list files and 16 gives the settings file. A null path
        // is stored as an empty string.
        mAlertXmlPath = Utils.emptyIfNull(XMLUtils.getXmlFilePath(1, deviceType));
        mNormalXmlPath = Utils.emptyIfNull(XMLUtils.getXmlFilePath(4, deviceType));
        mMoreXmlPath = Utils.emptyIfNull(XMLUtils.getXmlFilePath(2, deviceType));
        mGearXmlPath = Utils.emptyIfNull(XMLUtils.getXmlFilePath(8, deviceType));
        mSettingXmlPath = Utils.emptyIfNull(XMLUtils.getXmlFilePath(16, deviceType));
    }

    private void initNumberSyncOnlyATT() {
        String salesCode = SystemPropertyFactory.getAndroidSystemProperty().get("ro.csc.sales_code");
        NSLog.i(TAG, "salesCode " + salesCode);
        // The listener is only registered for the ATT sales code; on other builds number-sync
        // registration changes reach the lists only through updateGreyOutApps.
        if (salesCode.equalsIgnoreCase("ATT")) {
            SharedPreferences notificationPrefs = mEncryptionContext.getSharedPreferences("PrefSettings", Context.MODE_PRIVATE);
            notificationPrefs.registerOnSharedPreferenceChangeListener(mNumberSyncPrefListener);
        }
    }

    @Override
    public void destroy() {
        // Flags are cleared first, so isExistAndMarked returns null and saves are dropped from
        // here on.
        mIsListCreated = false;
        mIsDonePrepareAppList = false;
        mIsInitialized = false;

        if(mHandlerThread != null){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // quitSafely stops the looper after messages already due have been handled, so
                // pending XML saves can still run. It exists from API 18, which is the reason for
                // the version check.
                mHandlerThread.quitSafely();
                mHandlerThread = null;
            }
            
        }
        if(mNotificationHandler != null) {
            mNotificationHandler = null;
        }
        
        if(mIsRegisteredBR) {
            NSLog.d(TAG, "destroy - unregisterReceiver");
            // Unregistering a receiver that the platform no longer holds throws; the error is
            // logged and the flag is still cleared.
            try {
                mContext.unregisterReceiver(mBroadcastReceiver);
            } catch(Exception e) {
                NSLog.w(TAG, e.toString());
                e.printStackTrace();
            }
            mIsRegisteredBR = false;
        }

        NSLog.i(TAG, "instance is destroyed");
    }

    /**
     * In case of pkg is always allowed pkg array, it return NotificationApp of that pkg.
     * @param pkg
     * @return NotificationApp if pkg in always allowed pkg array, null if not.
     */
    private NotificationApp getNotificationAppIfAlwaysAllowed(String pkg) {
        NotificationApp app = null;
        for (String alwaysPackage : alwaysAllowedAppArray) {
            if (alwaysPackage.equalsIgnoreCase(pkg)) {
                String label = Utils.getLocaleApplicationLabel(mContext, alwaysPackage);
                // Built fresh on every call with max byte 25, mark true and the predefined app id,
                // so changes made to the returned object are not kept anywhere.
                app = new NotificationApp(alwaysPackage, label, 25, true);
                app.setAppId(Utils.getPredefinedAppId(pkg));
                break;
            }
        }
        return app;
    }

    @Override
    public void setNotificationAppList(int notiType, ArrayList<NotificationApp> appList) {
        NSLog.d(TAG, "setNotificationAppList " + TypeUtil.getString(notiType));

        try {
            switch (notiType) {
                case 1:
                    mAlertNotiAppList = appList;
                    sendMessageSaveAppList(1, mAlertNotiAppList);
                    break;

                case 2:
                    mMoreNotiAppList = appList;
                    sendMessageSaveAppList(2, mMoreNotiAppList);
                    break;

                case 4:
                    mNormalNotiAppList = appList;
                    sendMessageSaveAppList(4, mNormalNotiAppList);
                    break;

                case 8:
                    mGearNotiAppList = appList;
                    sendMessageSaveAppList(8, mGearNotiAppList);
                    break;

                default:
                    NSLog.e(TAG, "never enter here. warning!!");
                    break;
            }
        }
        catch (Exception e) {
            NSLog.e(TAG, "Exception while saving app list");
            e.printStackTrace();
        }
    }

    @Override
    public void setNotificationSettings(NotificationSettings nSettings) throws Exception {
        mNotificationSettings = nSettings;

        sendMessageSetSettings(nSettings);

        NSLog.d(TAG, "setNotificationSettings - " + nSettings.toString());
    }

    @Override
    public NotificationSettings getNotificationSettings() {
        // The first call reads the settings XML using the wearable CSC code and queues a save of
        // the loaded values. Later calls return the same cached object.
        if(null == mNotificationSettings){
            mNotificationSettings = XMLUtils.getNotificationSettings(mContext, mGearCscCode,
                    mSettingXmlPath);
            sendMessageSetSettings(mNotificationSettings);
        }
        return mNotificationSettings;
    }

    /**
     * Returns a new filtered list only when connected type is 2. In every other case the field
     * itself is returned, so callers may be changing the stored list.
     */
    private ArrayList<NotificationApp> getAlertNotiAppList() {
        if (null != mAlertNotiAppList) {
            NSLog.i(TAG, "getAlertNotiAppList, size = " + mAlertNotiAppList.size());
            // Exclude packages when connected with SCS
            if (mConnectedType == 2) {
                ArrayList<NotificationApp> retNotiList = new ArrayList<>();
                NSLog.e(TAG, "getAlertNotiAppList, connected type is SCS");
                for (NotificationApp app : mAlertNotiAppList) {
                    if (!Utils.isSCSExcludeApp(app)) {
                        retNotiList.add(app);
                    } else {
                        NSLog.i(TAG, "getAlertNotiAppList, app \"" + app.getPackageName() + "\" is excluded.");
                    }
                }
                return retNotiList;
            }
        } else {
            NSLog.e(TAG, "getAlertNotiAppList, mAlertNotiAppList is NULL");
        }
        return mAlertNotiAppList;
    }

    private ArrayList<NotificationApp> getNormalNotiAppList() {
        if (null != mNormalNotiAppList)
            NSLog.i(TAG, "getNormalNotiAppList, size = " + mNormalNotiAppList.size());
        else
            NSLog.e(TAG, "getNormalNotiAppList, mNormalNotiAppList is NULL");

        return mNormalNotiAppList;
    }

    /**
     * Returns the field itself, not a copy; null is only logged.
     */
    private ArrayList<NotificationApp> getGearNotiAppList() {
        if (null != mGearNotiAppList)
            NSLog.i(TAG, "getGearNotiAppList, size = " + mGearNotiAppList.size());
        else
            NSLog.e(TAG, "getGearNotiAppList, mGearNotiAppList is NULL");

        return mGearNotiAppList;
    }

    private ArrayList<NotificationApp> getMoreNotiAppList() {
        if (null != mMoreNotiAppList)
            NSLog.i(TAG, "getMoreNotiAppList, size = " + mMoreNotiAppList.size());
        else
            NSLog.e(TAG, "getMoreNotiAppList, mMoreNotiAppList is NULL");

        return mMoreNotiAppList;
    }

    @Override
    public boolean isListCreated() {
        return mIsListCreated;
    }

    @Override
    public boolean isDonePrepareAppList() {
        return mIsDonePrepareAppList;
    }

    @Override
    public boolean setAppMarked(int appId, boolean marked, boolean fromUi) {
        NotificationApp res = setAppMarked(8, appId, marked, fromUi);

        if (res == null) {
            res = setAppMarked(4, appId, marked, fromUi);
        }

        if (res == null) {
            res = setAppMarked(2, appId, marked, fromUi);
        }

        if (res == null) {
            res = setAppMarked(1, appId, marked, fromUi);
        }
        return res == null ? false : true;
    }

    /**
     * This method set GearApp Mark
     * @param packageName
     * @param marked
     */
    @Override
    public boolean setGearAppMarked(String packageName, boolean marked) {
        // Package names are trimmed on both sides before comparison. Only the first match is
        // changed, and the gear list is saved. Returns true whenever the gear list exists, even if
        // no package matched.
        if(mGearNotiAppList != null){
            String markingPackageName = packageName.trim();
            for (NotificationApp app : mGearNotiAppList) {
                if (app.getPackageName().trim().equals(markingPackageName)) {
                    NSLog.i(TAG, "setAppMarked app:" + app.getLabel() + "packagename: " + app.getPackageName() + " marked:"
                            + marked + ", old mark: " + app.getMark());
                    app.setMark(marked);
                    // Tells other components that the gear app's mark changed; the original,
                    // untrimmed package name is passed.
                    Utils.notifyGearAppMarkStateUpdated(mContext, packageName, marked);
                    try {
                        sendMessageSaveAppList(8, mGearNotiAppList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void markAll(boolean marked) {
        NSLog.i(TAG, "markAll() - " + marked);
        markAll(1, marked);
        markAll(2, marked);
        markAll(4, marked);
        markAllGearApps(marked);
    }

    private void markAllGearApps(boolean marked) {
        NSLog.d(TAG, "markAllGearApps(marked: " + marked + ")");

        // getNotificationList returns a new list holding the same app objects, so marks set here
        // change the stored apps.
        ArrayList<NotificationApp>  list = getNotificationList(8, false);
        for (NotificationApp app : list) {

            if (app.getMark() != marked) {                               // Gear UNBLOCKED intent needs to be sent only when state is changed
                // The broadcast is chosen by the new state: unblocked when marking, blocked when
                // unmarking.
                Intent intent;
                if (marked) {
                    intent = new Intent("android.intent.action.GEAR_APP_UNBLOCKED_FROM_GM");
                } else {
                    intent = new Intent("android.intent.action.GEAR_APP_BLOCKED_FROM_GM");
                }

                NSLog.d(TAG, "[NOTI_GEAR] send intent....");
                intent.putExtra("package_name", app.getPackageName());
                intent.putExtra("application_name", app.getLabel());
                BroadcastHelper.sendBroadcast(mContext, intent);
            }
            // The mark is set even when it was unchanged. Unlike markAll(int, boolean), no save
            // message is queued for the gear list here.
            app.setMarkFromWhere(marked, 1);
        }
    }

    private void markAll(int notiType, boolean marked) {
        // The list is a new combination built by getNotificationList; its elements are the stored
        // apps. That combined list is what the save message carries, together with the type.
        ArrayList<NotificationApp> list = getNotificationList(notiType, false);
        for (NotificationApp app : list) {
            app.setMarkFromWhere(marked, 1);
            // Sends the wearable a JSON status update for apps in the special-package lists; other
            // apps are only marked.
            checkAndSendJson(app);
        }

        try {
            sendMessageSaveAppList(notiType, list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the first app with the id in the given type's list. It marks the app, may send JSON,
     * tells the UI with the fromUi flag and queues a save. Returns the app, or null when none
     * matched.
     */
    private NotificationApp setAppMarked(int notiType, int appId, boolean marked, boolean fromUi) {
        NotificationApp res = null;
        ArrayList<NotificationApp> list = getNotificationList(notiType, false);

        if (list != null) {
            for (NotificationApp app : list) {
                if (app.getAppId() == appId) {
                    res = app;
                    NSLog.i(TAG, "setAppMarked - " + app.getLabel() + " / " + app.getPackageName() + " / " + marked + " / "
                            + fromUi + " / oldMark: " + app.getMark());

                    app.setMark(marked);
                    checkAndSendJson(app);
                    Utils.notifyListItemUpdated(mContext, appId, marked, fromUi);
                    try {
                        sendMessageSaveAppList(notiType, list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }

        return res;
    }

    private int generateGearAppID(NotificationApp app) {
        // Prefixing "Tizen" keeps a gear app's id apart from a phone package with the same name.
        // The raw String hash is returned, so the id may be negative, and it is not checked
        // against existing ids.
        String gearPkgName = "Tizen" + app.getPackageName();
        return gearPkgName.hashCode();
    }

    private int generateAppID(NotificationApp app) {
        // User 0 hashes the package name alone. Other users hash the package name with the user id
        // appended, so a work-profile copy of an app gets its own id.
        int appID;

        if (app.getUserId() == 0) {
            appID = app.getPackageName().hashCode();
        } else {
            appID = (app.getPackageName() + app.getUserId()).hashCode();
        }

        final int DEFAULT_APP_ID_VALUE = 250;
        final int MAX_APP_ID_VALUE = 65535;

        // Java's % keeps the sign of the hash, so the remainder lies in -32516..32516 and the id
        // in 501..65533. Example: hash 100000 gives 100000 % 32517 = 2449, and 2449 + 32767 + 250
        // = 35466.
        appID = appID % 32517 + 32767 + DEFAULT_APP_ID_VALUE;
        // On a clash with an existing alert, normal or more id (as judged by Utils.isExistAppId),
        // the id moves up by one. Once it reaches 65535 it wraps to 250 and keeps probing.
        while (Utils.isExistAppId(mAlertNotiAppList, app, appID) || Utils.isExistAppId(mNormalNotiAppList, app, appID)
                || Utils.isExistAppId(mMoreNotiAppList, app, appID)) {

            if (appID < MAX_APP_ID_VALUE) {
                appID += 1;
            } else {
                appID = DEFAULT_APP_ID_VALUE;
            }
        }

        return appID;
    }

    private int getAppId(NotificationApp app) {
        int appID = -1;
        // Integer.MAX_VALUE max byte marks a gear app, which gets the Tizen-prefixed hash. Phone
        // apps of user 0 try a predefined id first, and -1 (no predefined id) falls through to the
        // generated id.
        if (app.getMaxByte() == Integer.MAX_VALUE) {
            appID = generateGearAppID(app);
        } else {
            if (app.getUserId() == 0) {
                appID = Utils.getPredefinedAppId(app.getPackageName());
            }

            if (appID == -1) {
                appID = generateAppID(app);
            }
        }
        return appID;
    }

    @Override
    public void addToList(int notiType, NotificationApp app) {
        NSLog.d(TAG, "addToList from External : " + app.getPackageName());

        ArrayList<NotificationApp> list = getNotificationList(notiType, false);
        addToList(list, app);

        setNotificationAppList(notiType, list);
    }

    private void addToList(ArrayList<NotificationApp> list, NotificationApp app) {
        boolean addPackage = true;
        try {

            // An app counts as already listed when package name and user id both match. The stored
            // entry keeps its id and mark; only its label and, for gear apps, a missing icon are
            // refreshed.
            for (NotificationApp appElement : list) {
                if (app.getPackageName().equals(appElement.getPackageName())
                        && (app.getUserId() == appElement.getUserId())) {
                    addPackage = false;
                    if (!app.getLabel().equals(appElement.getLabel())) {
                        appElement.setLabel(app.getLabel());
                    }

                    // A gear entry loaded without an icon file name takes the name from the new
                    // app, provided the stored name is null or empty.
                    if (appElement.getMaxByte() == Integer.MAX_VALUE &&
                            (null == appElement.getGearIconImageFileName() ||
                            appElement.getGearIconImageFileName().length() == 0)) {
                        NSLog.i(TAG, "[gearapp] reload icon for " + app.getPackageName() + " : "
                                + app.getGearIconImageFileName());
                        appElement.setGearIconImageFileName(app.getGearIconImageFileName());
                    }
                }
            }

            if (addPackage) {
                NSLog.w(TAG, "addToList : " + app.getPackageName());

                // Only new entries receive an id, so ids already in the lists stay stable across
                // rebuilds.
                app.setAppId(getAppId(app));
                list.add(app);
            }
        } catch (ConcurrentModificationException e) {
            NSLog.w(TAG, "Not add - " + app.getPackageName());
            NSLog.w(TAG, e.toString());
            e.printStackTrace();
        }
    }

    private void createAppList() {
        // Order: gear apps from the wearable setup, then normal apps, then apps from the package
        // manager into the more list. Normal apps are listed before the package-manager pass,
        // which skips any package already in the normal list. The flag is set only after all three
        // steps.
        NSLog.d(TAG, "createAppList with array iteration");

        createGearAppList();
        createNormalAppList(mContext);
        createAppListFromPackageManager(mContext);

        NSLog.d(TAG, "set flag mIsListCreated to true");

        mIsListCreated = true;
    }

    private void createGearAppList() {
        ArrayList<NotificationApp> gearNotiListApp = null;

        // The gear list may already hold entries read from XML. addToList updates those in place
        // and adds only new packages.
        if (getGearNotiAppList() == null) {
            gearNotiListApp = new ArrayList<NotificationApp>();
        } else {
            gearNotiListApp = getGearNotiAppList();
        }

        if (null == mMyAppsSetupGearNotiList) {
            NSLog.e(TAG, "createGearAppList() err: mMyAppsSetupGearNotiList null");
        } else {
            // Iterates over an array copy of the setup list, so a replacement of the field by the
            // broadcast receiver does not affect this loop.
            MyAppsSetup[] appSetupArray = new MyAppsSetup[mMyAppsSetupGearNotiList.size()];
            mMyAppsSetupGearNotiList.toArray(appSetupArray);

            for (MyAppsSetup myAppsSetup : appSetupArray) {
                // Only wearable apps with notification privilege are listed. They get max byte
                // Integer.MAX_VALUE, which getAppId treats as the gear marker, and mark true.
                if (myAppsSetup != null && myAppsSetup.getNotiPrivilege()) {
                    NSLog.d(TAG, "[wapps adding] " + myAppsSetup.getName() + ", icon name : "
                            + myAppsSetup.getImageName());

                    NotificationApp gearApp = new NotificationApp(myAppsSetup.getPackageName(), myAppsSetup.getName(),
                            Integer.MAX_VALUE, true, myAppsSetup.getImageName());

                    addToList(gearNotiListApp, gearApp);
                    NSLog.d(TAG, "gearNotiListApp size: " + gearNotiListApp.size());
                }
            }
        }
    }

    private void createNormalAppList(Context context) {
        // Normal-type lists exist only on Samsung devices; elsewhere the normal list keeps
        // whatever the XML read gave it.
        if (!Utils.isSamsungDevice()) {
            NSLog.d(TAG, "createNormalAppList() - non samsung device");

        } else {
            if (null == mNormalNotiAppList) {
                mNormalNotiAppList = new ArrayList<NotificationApp>();
                NSLog.w(TAG, "createNormalAppList - mNormalNotiAppList is null");
            }

            NSLog.d(TAG, "createNormalAppList size : " + mNormalNotiAppList.size());

            List<PackageInfo> pkgAppsListForNormalNotification = Utils.getListOfApplicableAppsForNormalNotifications(context);

            if (null != pkgAppsListForNormalNotification) {
                for (PackageInfo pInfo : pkgAppsListForNormalNotification) {
                    String pkg = pInfo.packageName;
                    try {
                        // An app that is not a normal app according to Utils.isNormalApp is
                        // skipped here; the package-manager pass may still add it to the more
                        // list.
                        if (Utils.isNormalApp(context, pkg)) {
                            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);
                            String label = (String) context.getPackageManager().getApplicationLabel(info);

                            NotificationApp app = new NotificationApp(pkg, label,
                                    25, getDefaultSet(pkg));

                            // checkNormalNotification can rename email packages to the virtual
                            // "email" entry or return the entry already in the normal list.
                            // addToList then updates it instead of adding a duplicate.
                            NotificationApp retApp = checkNormalNotification(app, false);
                            if (null != retApp) {
                                addToList(mNormalNotiAppList, retApp);
                                NSLog.d(TAG, "createNormalAppList - addToList");
                            }

                            NSLog.d(TAG, "createNormalAppList - " + app.getPackageName());
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public String isContainsPackage(int policy, String packageName) {
        ArrayList<NotificationApp> list = null;

        String convertPkgName = packageName;

        if ((policy & 2) == 2) {
            list = mMoreNotiAppList;

        } else if ((policy & 4) == 4) {
            list = mNormalNotiAppList;

            if (null != mVirtualNormalSet) {
                String strVirtual = mVirtualNormalSet.get(packageName);
                if (null != strVirtual) {
                    convertPkgName = strVirtual;
                }
            }

        } else if ((policy & 1) == 1) {
            list = mAlertNotiAppList;

            if (null != mVirtualAlertSet) {
                String strVirtual = mVirtualAlertSet.get(packageName);
                if (null != strVirtual) {
                    convertPkgName = strVirtual;
                }
            }
        } else if ((policy & 8) == 8) {
            list = mGearNotiAppList;
        }

        // Returns the name as it was found in the list, which is the virtual name when a mapping
        // applied, or null when the list lacks it or no bit matched.
        if (!Utils.isContainsPackage(list, convertPkgName)) {
            convertPkgName = null;
        }
        return convertPkgName;
    }

    /**
     * Returns true when the package has a virtual alert or normal mapping, whether or not the
     * virtual entry was just added. The caller then keeps the real package out of the more list. A
     * missing virtual entry is created marked on, with fromWhere 4.
     */
    private boolean recoveryAlertNormalFromPM(Context context, String pkg) {
        if (Utils.isSamsungDevice()) {
            if (null != mVirtualAlertSet) {
                String virtualAlertName = mVirtualAlertSet.get(pkg);
                if (null != virtualAlertName) {
                    NSLog.d(TAG, "virtualAlertSet : " + pkg + " / " + virtualAlertName);

                    if (!Utils.isContainsPackage(mAlertNotiAppList, virtualAlertName)) {
                        NSLog.w(TAG, "getAlertNotiAppList does not have this. must be added - " + pkg);
                        NotificationApp app = createVirtualApp(context, virtualAlertName, true);
                        // The mark is set through setMarkFromWhere with source 4, the same value
                        // used for the call entries in recoveryCallApps.
                        app.setMarkFromWhere(true, 4);
                        addToList(mAlertNotiAppList, app);
                    }
                    return true;
                }
            }

            if (null != mVirtualNormalSet) {
                String virtualNormalName = mVirtualNormalSet.get(pkg);
                if (null != virtualNormalName) {
                    NSLog.d(TAG, "virtualNormalName : " + pkg + " / " + virtualNormalName);

                    if (!Utils.isContainsPackage(mNormalNotiAppList, virtualNormalName)) {
                        NSLog.w(TAG, "mNormalNotiAppList does not have this. must be added - " + pkg);
                        NotificationApp app = createVirtualApp(context, virtualNormalName, true);
                        app.setMarkFromWhere(true, 4);
                        addToList(mNormalNotiAppList, app);
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Makes sure the virtual call entries exist on Samsung devices. "call" goes to the alert list,
     * and "missedcall" and "voicemail" go to the normal list. Missing entries are created marked
     * on.
     */
    private void recoveryCallApps(Context context) {
        if (Utils.isSamsungDevice()) {
            NSLog.d(TAG, "recoveryCallApps : check [incomming / missed call/ voice mail]");
            if (!Utils.isContainsPackage(mAlertNotiAppList, "call")) {
                NSLog.w(TAG, "VIRTUAL_PACKAGENAME_CALL is not exist : com.android.phone");
                NotificationApp app = createVirtualApp(context, "call", true);
                app.setMarkFromWhere(true, 4);
                addToList(mAlertNotiAppList, app);
            }

            if (!Utils.isContainsPackage(mNormalNotiAppList, "missedcall")) {
                NSLog.w(TAG, "VIRTUAL_PACKAGENAME_MISSEDCALL is not exist : com.android.phone");
                NotificationApp app = createVirtualApp(context, "missedcall", true);
                app.setMarkFromWhere(true, 4);
                addToList(mNormalNotiAppList, app);
            }

            // The voicemail entry is added only when the device supports voicemail.
            if(Utils.isVoiceMailSupported(context)
                    && !Utils.isContainsPackage(mNormalNotiAppList, "voicemail")) {
                NSLog.w(TAG, "VIRTUAL_PACKAGENAME_VOICEMAIL is not exist : com.android.phone");
                NotificationApp app = createVirtualApp(context, "voicemail", true);
                app.setMarkFromWhere(true, 4);
                addToList(mNormalNotiAppList, app);
            }
        }
    }

    private NotificationApp createVirtualApp(Context context, String pkgName, boolean def) {
        // The label comes from Utils.getLocaleApplicationLabel because virtual names are not
        // installed packages. The def argument becomes the initial mark.
        String label = Utils.getLocaleApplicationLabel(context, pkgName);
        NSLog.d(TAG, "createVirtualApp : " + pkgName + "/" + label);
        NotificationApp app = new NotificationApp(pkgName, Utils.getLocaleApplicationLabel(context, pkgName),
                25, def);
        return app;
    }

    private void createAppListFromPackageManager(Context context) {
        // Call entries are restored before scanning, so they are present even when no package of
        // the scan maps to them.
        if (Utils.isSamsungDevice()) {
        recoveryCallApps(context);
        }

        ArrayList<NotificationApp> moreNotiListApp = null;

        if (getMoreNotiAppList() == null) {
            moreNotiListApp = new ArrayList<NotificationApp>();
        } else {
            moreNotiListApp = getMoreNotiAppList();
        }

        List<ResolveInfo> appsListFromPM = Utils.getListOfApplicableApps(context);

        if (null != appsListFromPM) {
            for (ResolveInfo rInfo : appsListFromPM) {
                String pkg = "";
                String label = "";

                // Entries may come from activities or services. If neither is set, pkg and label
                // stay empty strings and the empty package goes through the same checks.
                if(rInfo.activityInfo != null) {
                    pkg = rInfo.activityInfo.applicationInfo.packageName;
                    label = rInfo.activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                } else if(rInfo.serviceInfo != null) {
                    pkg = rInfo.serviceInfo.applicationInfo.packageName;
                    label = rInfo.serviceInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                } else {
                    NSLog.d(TAG, "Neither activity or Service");
                }
                NSLog.d(TAG, "createAppListFromPackageManager() checking for pkg: " + pkg + ", label: " + label);

                NotificationApp app = new NotificationApp(pkg, label, 25, getDefaultSet(pkg));

                // Branch order matters. A virtually mapped package never enters the more list;
                // excluded apps and apps already listed as normal are skipped; a more entry that
                // already exists only gets a fresh label.
                if (recoveryAlertNormalFromPM(context, pkg)) {
                    NSLog.d(TAG, "Found pkg in Alert / Normal NSLog.c.");
                } else if (Utils.isExcludeApp(app) || Utils.isExistApp(mNormalNotiAppList, pkg) != null) {
                    NSLog.d(TAG, "exclude app / already in normal list");
                } else {
                    // updateAppIfExists looks up the entry with user id 0 only. Entries for other
                    // users are handled by updateMoreAppListForKnox.
                    if (!updateAppIfExists(context, app, moreNotiListApp)) {
                        addToList(moreNotiListApp, app);
                    }
                }
            }
        }

        // Other profiles and the non-Samsung phone app are added after the main scan, into the
        // same more list.
        updateMoreAppListForKnox(context, moreNotiListApp);
        updateMoreAppListForNonSamsung(context, moreNotiListApp);
    }

    private void updateMoreAppListForKnox(Context context, ArrayList<NotificationApp> moreNotiListApp) {
        // Other user profiles are scanned only on Samsung devices from Lollipop on. User 0 is
        // skipped because the main scan already covered it.
        if(Utils.isSamsungDevice() && Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Map<String, String> virtualAppMap = Utils.prepareVirtualNameAppMap(context);
            Set<String> virtualAppRealNameSet = virtualAppMap.keySet();
            ArrayList<Integer> userIds = Utils.getUserIds(context);

            for(int userId : userIds) {
                if(userId != 0) {
                    NSLog.d(TAG, "Get applications for user : " + userId);
                    List<ResolveInfo> pkgAppsListForMoreNotification = Utils.getListOfApplicableApps(context, userId);

                    if(null != pkgAppsListForMoreNotification) {
                        for (ResolveInfo rInfo : pkgAppsListForMoreNotification) {
                            String pkg = rInfo.activityInfo.applicationInfo.packageName;
                            String label;
                            // Packages listed under a virtual name get the virtual name's
                            // localized label, so a profile's copy of, for example, an email app
                            // shows the same label as the virtual entry.
                            if(virtualAppRealNameSet.contains(pkg)) {
                                NSLog.d(TAG, "Found, App with virtual name added in knox: " + pkg);
                                label = Utils.getLocaleApplicationLabel(mContext, virtualAppMap.get(pkg));
                            } else {
                                label = rInfo.activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                            }
                            NotificationApp app = new NotificationApp(userId, pkg, label, 25, getDefaultSet(pkg));
                            NSLog.d(TAG, "pkg : " + pkg + " label : " + label);
                            if (!Utils.isKnoxExcludeApp(app)) {
                                // Existing entries are matched by package and by this user id, so
                                // each profile keeps its own entry with its own mark.
                                NotificationApp original = Utils.isExistApp(moreNotiListApp, app.getPackageName(), userId);
                                if (original != null) {
                                    original.setLabel(label); // It set label becase of it could be changed in case of virtualApp. ex) email
                                } else {
                                    addToList(moreNotiListApp, app);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void updateMoreAppListForNonSamsung(Context context, ArrayList<NotificationApp> moreNotiListApp) {
        // Non-Samsung devices have no virtual call entries. Instead the phone app is added to the
        // more list marked on; on vivo the MMS service app is added instead.
        if(!Utils.isSamsungDevice()) {
            PackageManager pm = context.getPackageManager();
            try {
                ApplicationInfo applicationInfo = pm.getApplicationInfo("com.android.phone", 0);
                String label;
                NotificationApp app;
                if (Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
                        NSLog.d(TAG, "[vivo] detected - add mms service app to list");
                        applicationInfo = pm.getApplicationInfo("com.android.mms.service",0);
                        label = pm.getApplicationLabel(applicationInfo).toString();
                        app = new NotificationApp("com.android.mms.service", label, 25, true);
                } else {
                    label = pm.getApplicationLabel(applicationInfo).toString();
                    app = new NotificationApp("com.android.phone", label, 25, true);
                }
                if(!updateAppIfExists(context, app, moreNotiListApp)) {
                    addToList(moreNotiListApp, app);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If the package is not installed, the exception is logged and nothing is added.
                e.printStackTrace();
            }
        }
    }

    private boolean updateAppIfExists(Context context, NotificationApp app, ArrayList<NotificationApp> appList) {
        // Only the user-0 entry counts. When it is found its label is refreshed, and true tells
        // the caller not to add the app.
        NotificationApp originalApp = Utils.isExistApp(appList, app.getPackageName(), 0);
        if(originalApp != null) {
            updateAppNameForNotificationApp(context, originalApp);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the default mark for a newly listed app.
     *
     * @return false for the VZW messaging app when VZW messaging is supported, mDefault otherwise.
     */
    @Override
    public boolean getDefaultSet(String pkg) {
        if (mIsVZWMessageSupported && pkg.equalsIgnoreCase("com.verizon.messaging.vzmsgs")) {
            return false;
        } else {
            return mDefault;
        }
    }

    private void sendMessageInitSettings() {
        // The runnable runs on the handler thread after everything already queued, including
        // pending XML reads and saves.
        if (null != mNotificationHandler) {
            mNotificationHandler.post(mInitSettingsRunnable);
        } else {
            NSLog.e(TAG, "mNotificationHandler is null");
        }
    }

    private void sendMessageCreateAppList() {
        if (null != mNotificationHandler) {
            mNotificationHandler.post(mCreateAppListRunnable);
        } else {
            NSLog.e(TAG, "mNotificationHandler is null");
        }
    }

    private void sendMessageSaveAppList(int type, ArrayList<NotificationApp> appList) {
        // Saves are dropped until createAppList has run. This keeps the XML lists from being
        // overwritten with incomplete data while the initial read and build are in progress.
        if (mIsListCreated) {
            if (null != mNotificationHandler) {
                // Message code 100 with arg1 set to the list type and obj set to the list itself;
                // the handler receives the live list, not a copy.
                Message message = mNotificationHandler.obtainMessage(100);
                message.arg1 = type;
                message.obj = appList;
                mNotificationHandler.sendMessage(message);
            } else {
                NSLog.e(TAG, "mNotificationHandler is null");
            }

        } else {
            NSLog.e(TAG, "List is not created yet.");
        }
    }

    private void sendMessageReadXML(int type, ArrayList<NotificationApp> appList) {
        // Read requests are not gated by mIsListCreated, because they must run before the lists
        // are built.
        if (null != mNotificationHandler) {
            mMessage = mNotificationHandler.obtainMessage(101);
            mMessage.arg1 = type;
            mMessage.obj = appList;
            mNotificationHandler.sendMessage(mMessage);
        }
        else {
            NSLog.e(TAG, "mNotificationHandler is null");
        }
    }

    private void sendMessageDump() {
        if (null != mNotificationHandler) {
            mMessage = mNotificationHandler.obtainMessage(110);
            mNotificationHandler.sendMessage(mMessage);
        }
        else {
            NSLog.e(TAG, "mNotificationHandler is null");
        }
    }

    private void sendMessageSetSettings(NotificationSettings nSettings) {
        if (null != mNotificationHandler) {
            mMessage = mNotificationHandler.obtainMessage(102);
            // arg1 16 is the same type that initXmlPath uses to resolve the settings XML path.
            mMessage.arg1 = 16;
            mMessage.obj = nSettings;
            mNotificationHandler.sendMessage(mMessage);
        }
        else {
            NSLog.e(TAG, "mNotificationHandler is null");
        }
    }

    /**
     * Sends a JSON mark status only for specially handled packages and returns whether one was
     * sent. On Samsung devices that means the SHOULD_SEND_ONOFF_STATUS list. Elsewhere it means
     * third-party MMS apps under their own name and incoming-call apps under the name "call".
     */
    private boolean checkAndSendJson(NotificationApp app) {
        String pkgName = app.getPackageName();
        boolean isMarked = app.getMark();

        if (Utils.isSamsungDevice()) {
            NSLog.i(TAG, "checkAndSendJson - samsung");
            for (String definedName : Utils.SHOULD_SEND_ONOFF_STATUS) {
                if (definedName.equals(pkgName)) {
                    sendAppMarkedStatusWithJSON(pkgName, isMarked);
                    return true;
                }
            }
        } else {
            NSLog.i(TAG, "checkAndSendJson - non samsung");

            // For Third-Party mms.
            for (String definedName : Utils.THIRD_PARTY_MMS_PACKAGE) {
                if (definedName.equals(pkgName)) {
                    sendAppMarkedStatusWithJSON(pkgName, isMarked);
                    return true;
                }
            }
            // Incoming call apps are reported under the virtual "call" package.
            for (String definedName : Utils.INCOMING_CALL_PACKAGE) {
                if (definedName.equals(pkgName)) {
                    sendAppMarkedStatusWithJSON("call", isMarked);
                    return true;
                }
            }
        }

        return false;
    }

    private void sendAppMarkedStatusWithJSONALL() {
        // Only alert and normal apps are covered, because the special packages checked by
        // checkAndSendJson are expected there. More and gear entries never trigger JSON here.
        ArrayList<NotificationApp> list = new ArrayList<>();
        list.addAll(mAlertNotiAppList);
        list.addAll(mNormalNotiAppList);

        for (NotificationApp app : list) {
            checkAndSendJson(app);
        }
    }

    private void sendAppMarkedStatusWithJSON(String pkg, boolean isMarked) {
        // Sent through JSONSender's not-secure channel with this manager's device id, the package
        // name and the mark.
        NSLog.i(TAG, "[BYPASS : send json for " + pkg + "] " + isMarked);
        JSONSender.getInstance().sendNotSecureMessage(
                JSONUtil.toJSON(JSONUtil.HMMessage.MGR_NOTI_MARKEDAPP_STATUS, mDeviceId, pkg, isMarked).toString());
    }

    @Override
    public NotificationApp checkNormalNotification(NotificationApp app, boolean isDefaultOn) {

        NSLog.i(TAG, "checkNormalNotification");
        NotificationApp retApp = null;
        if (!Utils.isSamsungDevice()) {
            NSLog.d(TAG, "checkNormalNotification() - non samsung device");
        } else if (Utils.isNormalApp(mContext, app.getPackageName())) {
            NSLog.i(TAG, "Normal App : " + app.getPackageName());

            // Email packages are listed under the virtual "email" package
            if (Utils.isEmailPackage(app.getPackageName())) {
                NSLog.i(TAG, "change to virtual name");
                app.setPackageName("email");
                app.setAppId(Utils.getPredefinedAppId("email"));
            }

            // If the normal list already has the package, that stored entry is returned. It keeps
            // its mark and gets a refreshed label, so a rebuild does not reset the user's choice.
            NotificationApp helperApp = Utils.isExistApp(mNormalNotiAppList, app.getPackageName());
            if (null != helperApp) {
                updateAppNameForNotificationApp(mContext, helperApp);
            }

            if (null != helperApp) {
                app = helperApp;
            }

            // A negative result means the manifest gives no value, and the current max byte stays.
            int maxByteApp = Utils.hasNotificationMaxByteInManifest(mContext, app.getPackageName());

            if (maxByteApp >= 0) {
                app.setMaxByte(maxByteApp);
            }

            // Default marks apply only to apps not yet listed. isDefaultOn forces them on;
            // otherwise, with mDefaultAllOff, only apps in the global default-on list are on. When
            // mDefaultAllOff is false, the mark set by the caller stays.
            if (helperApp == null) {
                if (isDefaultOn) {
                    NSLog.i(TAG, "checkNormalNotification - helperApp == null");
                    app.setMark(true);
                } else if (mDefaultAllOff) {
                    NSLog.i(TAG, "checkNormalNotification - mDefaultAllOff");
                    ArrayList<String> defaultOnList = Utils.getDefaultOnPackageList("GLOBAL");
                    if (Utils.isDefaultOnApp(mContext, defaultOnList, app.getPackageName())) {
                        app.setMark(true);
                    } else {
                        app.setMark(false);
                    }
                } else {
                    NSLog.i(TAG, "checkNormalNotification - mDefaultAllOff = false");
                }
            }
            retApp = app;
        }
        return retApp;
    }

    @Override
    public NotificationApp isExistAndMarked(int userId, String packageName, int notiType) {
        NSLog.i(TAG, "isExistAndMarked(userId:" + userId + ", package: " + packageName + ", type: " + notiType + ")");
        NotificationApp retApp = null;

        if (!mIsListCreated) {
            NSLog.e(TAG, "list not yet created");
        } else if (packageName == null || packageName.length() == 0) {
            NSLog.e(TAG, "packageName is NULL");
        } else {
            NotificationSettings setting = null;
            try {
                setting = getNotificationSettings();
            } catch (Exception e) {
                NSLog.e(TAG, "Exception while isExistAndMarked :: getNotificationSettings");
            }

            if (setting != null && setting.isOn()) {
                // Blocking mode is checked only up to API 23. "alarm" is refused when blocking
                // code 200 is active. Every package, alarm included when 200 is not active, is
                // refused when code 100 is active.
                if (Build.VERSION.SDK_INT <= 23) {
                    if (packageName.equals("alarm") &&
                            BlockingMode.isBlocked(mContext, 200)) {
                        NSLog.e(TAG, "BlockingMode for ALARM is turned on");
                        return retApp;
                    } else if (BlockingMode.isBlocked(mContext, 100)) {
                        NSLog.e(TAG, "BlockingMode for NOTIFICATIONS is turned on");
                        return retApp;
                    }
                }

                // Lists are searched normal, more, alert, gear, and the first list with the
                // package wins. Only the more list uses the caller's user id; the others are
                // matched as user 0.
                if ((notiType & 4) == 4) {
                    retApp = Utils.isExistApp(mNormalNotiAppList, packageName, 0);
                }

                if (retApp == null && (notiType & 2) == 2) {
                    retApp = Utils.isExistApp(mMoreNotiAppList, packageName, userId);
                }

                if (retApp == null && (notiType & 1) == 1) {
                    retApp = Utils.isExistApp(mAlertNotiAppList, packageName, 0);
                }

                if (retApp == null && (notiType & 8) == 8) {
                    retApp = Utils.isExistApp(mGearNotiAppList, packageName, 0);
                }

                if (null != retApp) {
                    // An unmarked app counts as not enabled. A marked app found in a later list is
                    // not searched for once an earlier list held the package.
                    if (retApp.getMark() == false) {
                        retApp = null;
                    }
                }
            } else {
                NSLog.e(TAG, "Notifications are disabled");
            }
        }

        return retApp;
    }

    @Override
    public boolean isNotificationEnabled(String deviceId, int userId, String packageName, int notiType) {
        boolean rv = false;

        // Always-allowed packages skip settings and mark checks. The telecom package is looked up
        // as com.android.phone, because the phone entry is listed under that name.
        NotificationApp app = getNotificationAppIfAlwaysAllowed(packageName);
        if (app == null) {
            if ("com.android.server.telecom".equals(packageName)) {
                packageName = "com.android.phone";
            }
            app = isExistAndMarked(userId, packageName, notiType);
        }

        if (null != app) {
            rv = true;
        }

        return rv;
    }

    @Override
    public boolean getShowWhileWearingGear(String deviceId) {
        // Defaults to true when no device id is given, in ultra power saving mode, or when
        // settings cannot be loaded.
        boolean rv = true;

        if (deviceId == null) {
            NSLog.d(TAG, "getShowWhileWearingGear() : deviceId null");
        } else if (CommonUtils.isUltraPowerSavingMode()) {
            NSLog.d(TAG, "getShowWhileWearingGear(): PSM on, returning true");
        } else {
            NotificationSettings notiSettings = getNotificationSettings();

            if (notiSettings == null) {
                NSLog.d(TAG, "getShowWhileWearingGear() : NotiSettings null");
            } else {
                rv = notiSettings.getShowWhileWearingGear();
            }
        }

        return rv;
    }

    @Override
    public String getPackageName(String deviceId, int AppId) {
        String packName = null;

        NSLog.d(TAG, "getPackageName deviceId : " + deviceId + " AppId : " + AppId);

        // With no device id, the first wearable that reports a notification attribute map supplies
        // one. The id only decides whether the lookup runs; the search itself uses this manager's
        // lists.
        if (null == deviceId || deviceId.isEmpty()) {
            ICHostManager icHostManager = ICHostManager.getInstance();
            if (icHostManager != null) {
                ArrayList<DeviceInfo> deviceInfoList = icHostManager.getAllWearableStatus();
                if (deviceInfoList != null && deviceInfoList.size() > 0) {
                    for (DeviceInfo deviceInfo : deviceInfoList) {
                        if (deviceInfo != null && deviceInfo.getNotification() != null) {
                            deviceId = deviceInfo.getDeviceID();
                            break;
                        }
                    }
                }
            }
        }

        if (null != deviceId && !deviceId.isEmpty()) {
            packName = getPackageNameByAppId(AppId, mContext);
        } else {
            NSLog.e(TAG, "deviceId is still null!");
        }

        if (packName == null) {
            NSLog.e(TAG, "Notification for appid [" + AppId + "] is not found");
        }

        return packName;
    }

    @Override
    public List<NotificationInfo> getNotificationInfo(int userId, String packageName, int notiType) {
        NSLog.d(TAG, "getNotificationInfo [" + packageName + "] usrerId : " + userId + " notiType : "
                + notiType);
        List<NotificationInfo> deviceIds = null;
        NotificationApp app;

        ICHostManager icHostManager = ICHostManager.getInstance();

        ArrayList<DeviceInfo> deviceInfoList = icHostManager.getAllWearableStatus();
        if (null != deviceInfoList && deviceInfoList.size() > 0) {
            deviceIds = new ArrayList<NotificationInfo>();
            for (DeviceInfo deviceInfo : deviceInfoList) {
                if (deviceInfo != null && deviceInfo.getNotification() != null) {
                    app = null;

                    // The always-allowed check is done only for the normal and more bits. For
                    // alert-only or gear-only queries those packages still need to be listed and
                    // marked.
                    if ((notiType & 4) == 4) {
                        app = getNotificationAppIfAlwaysAllowed(packageName);
                    }

                    if ((notiType & 2) == 2) {
                        app = getNotificationAppIfAlwaysAllowed(packageName);
                    }

                    if (null == app) {
                        // The rewrite changes packageName for the remaining loop iterations and
                        // for the later log lines.
                        if ("com.android.server.telecom".equals(packageName)) {
                            packageName = "com.android.phone";
                        }
                        app = isExistAndMarked(userId, packageName, notiType);
                    }

                    if (null != app) {
                        // When the wearable reports no priority order, the fixed default order {0,
                        // 2, 3, 1} is sent.
                        int [] pp = Utils.parseComponents(deviceInfo.getNotification().get("DeviceBTNotificationAttributePriority"));

                        if (null == pp || pp.length == 0) { // missing priority, use the default order
                            pp = new int[]{0, 2, 3, 1};
                        }

                        // Parsed with Integer.valueOf, so the wearable's size attribute must be a
                        // decimal integer string.
                        int maxByte = Integer.valueOf(deviceInfo.getNotification().get("DeviceBTNotificationSize"));

                        // Apps with the default max byte use the device's notification size.
                        if (app.getMaxByte() != 25) {
                            maxByte = app.getMaxByte();
                        }

                        NotificationSettings nSettings = getNotificationSettings();
                        // A missing settings object skips only this wearable; the loop goes on to
                        // the next one.
                        if (null == nSettings) {
                            NSLog.e(TAG, "getNotificationInfo :: getNotificationSettings is null");
                            continue;
                        }

                        final String gearCSCcode = PrefUtils.getPreferenceWithFilename(mContext, deviceInfo.getDeviceID(),
                                    "bnr_wearableinfoforsamsungapps", "CSC");
                        NSLog.d(TAG, "gearCSCcode : " + gearCSCcode);

                        // For third-party MMS apps on a non-Samsung phone paired with an ATT-coded
                        // wearable, forwarding depends on number sync. With no registration the
                        // notification goes. With registration, sync on and the wearable modem on,
                        // it is dropped. With registration, sync on and the modem off, it goes.
                        // With registration and sync off, it is dropped.
                        if ((!Utils.isSamsungDevice()) && (Utils.isThirdMmsApp(app)) && ("ATT".equalsIgnoreCase(gearCSCcode))) {

                            if (icHostManager.getNumberSyncRegister(deviceInfo.getDeviceID())) {
                                if (icHostManager.getNumberSyncOnOff(deviceInfo.getDeviceID())) {

                                    if (icHostManager.getGearModemOnOff(deviceInfo.getDeviceID())) {
                                        NSLog.d(TAG, "Number Sync on, modem on Noti discarded");
                                        continue;
                                    } else {
                                        NSLog.d(TAG, "Number Sync on but modem off, Noti send");
                                    }
                                } else {
                                    NSLog.d(TAG, "Number Sync Off & Package is " + app.getPackageName() + " = Noti discarded");
                                    continue;
                                }
                            } else {
                                NSLog.d(TAG, "Number Sync not registered, noti needa go");
                            }
                        }
                        boolean showWhileUsingPhone = false;

                        // The smart assistant package never requests show-while-using-phone, and
                        // ultra power saving mode forces it off. Otherwise the stored setting
                        // decides.
                        if ("com.samsung.android.application.smartassistant".equalsIgnoreCase(packageName)) {
                            showWhileUsingPhone = false;
                        } else if (!CommonUtils.isUltraPowerSavingMode()) {
                            showWhileUsingPhone = nSettings.getShowWhileUsingPhone();
                        }

                        boolean isGearWear = true;
                        //check the status for gear wear on off
                        SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceInfo.getDeviceID());
                        SettingsSetup settingsSetup = setupmgr != null ? setupmgr.getSettingsSetup() : null;
                        if (null != settingsSetup) {
                            int smartLock = settingsSetup.getGearWearOnOff();
                            // Gear-wear values 1 and 0 both count as worn, and any other value as
                            // not worn. Without settings from SetupManager it stays true.
                            if (smartLock == 1 ||
                                    smartLock == 0) {
                                isGearWear = true;
                            } else {
                                isGearWear = false;
                            }
                            NSLog.d(TAG, "[HM_STATUS] isGearWear = " + smartLock);
                        } else {
                            NSLog.d(TAG, "[HM_STATUS] isGearWear = settingsSetup is null");
                        }

                        NotificationInfo notificationInfo = new NotificationInfo(
                                deviceInfo.getDeviceID(),
                                deviceInfo.getDeviceType(),
                                app.getAppId(),
                                maxByte,
                                pp,
                                showWhileUsingPhone,
                                isGearWear
                                );

                        deviceIds.add(notificationInfo);
                        NSLog.d(TAG, "[" + packageName + "] for Device(" + deviceInfo.getDeviceID() + ") is allowed");
                    }
                } else {
                    NSLog.e(TAG, "deviceInfo.getNotification() is null");
                }
            }
        }
        else {
            NSLog.e(TAG, "we do not have connected devices");
        }

        if (null == deviceIds || deviceIds.isEmpty()) {
            NSLog.e(TAG, "Notification for application [" + packageName + "] is not found");
        }

        return deviceIds;
    }

    @Override
    public void setNotificationScreenOnOff(String deviceId, boolean bScreenOnOff) throws RemoteException {
        // Like the other device-bound setters below, it sends the value to the wearable first and
        // then stores it in the cached settings, which queues a save. Any exception is logged
        // rather than thrown.
        NSLog.d(TAG, "setNotificationScreenOnOff() value : " + bScreenOnOff);

        try{
            Utils.sendScreenSetMessage(deviceId, bScreenOnOff);

            NotificationSettings notiSettings = getNotificationSettings();

            if (notiSettings != null) {
                notiSettings.setScreenOnoff(bScreenOnOff);
                setNotificationSettings(notiSettings);
            }
        } catch (Exception e) {
            NSLog.e(TAG, "Exception while setNotificationScreenOnOff");
            e.printStackTrace();
        }
    }

    @Override
    public void setDetailByGesture(String deviceId, boolean bDetailGesture) throws RemoteException {
        NSLog.d(TAG, "set DetailGesture() value : " + bDetailGesture);

        try {
        Utils.sendDetailGestureSetMessage(deviceId, bDetailGesture);

        NotificationSettings notiSettings = getNotificationSettings();

        if (notiSettings != null) {
            notiSettings.setDetailByGesture(bDetailGesture);
            setNotificationSettings(notiSettings);
        }
        } catch (Exception e) {
            NSLog.e(TAG, "Exception while setDetailByGesture");
            e.printStackTrace();
        }
    }

    @Override
    public void setNotiIndication(String deviceId, boolean bNotiIndicate)  throws RemoteException {
        NSLog.d(TAG, "set DetailGesture() value : " + bNotiIndicate);

        try {
            Utils.sendIndicatorSetMessage(deviceId, bNotiIndicate);

            NotificationSettings notiSettings = getNotificationSettings();

            if (notiSettings != null) {
                notiSettings.setIndicationOnoff(bNotiIndicate);
                setNotificationSettings(notiSettings);
            }
        } catch (Exception e) {
            NSLog.e(TAG, "Exception while setNotiIndication");
            e.printStackTrace();
        }
    }

    @Override
    public void setNotificationOnOff(String deviceId, boolean bOn) throws RemoteException {
        NSLog.d(TAG, "setNotificationOnOff() value : " + bOn + " deviceId : " + deviceId);

        try {
            Utils.sendNotificationSetMessage(deviceId, bOn);

            NotificationSettings notiSettings = getNotificationSettings();

            if (notiSettings != null) {
                notiSettings.setOn(bOn);
                setNotificationSettings(notiSettings);
            }
        } catch (Exception e) {
            NSLog.e(TAG, "Exception while setNotificationOnOff");
            e.printStackTrace();
        }
    }

    @Override
    public void setShowWhileWearingGear(String deviceId, boolean bOn) throws RemoteException {
        NSLog.d(TAG, "setShowWhileWearingGear() value : " + bOn + " deviceId : " + deviceId);

        try{
            // No message goes to the wearable here; the value is only stored and saved.
            NotificationSettings notiSettings = getNotificationSettings();

            if (notiSettings != null) {
                notiSettings.setShowWhileWearingGear(bOn);
                setNotificationSettings(notiSettings);
            }
        } catch (Exception e) {
            NSLog.e(TAG, "Exception while setShowWhileWearingGear");
            e.printStackTrace();
        }
    }

    @Override
    public void setSmartRelay(String deviceId, boolean bOn) throws RemoteException {
        NSLog.d(TAG, "setSmartRelay() value : " + bOn + " deviceId : " + deviceId);

        try{
            // Stored only. The init-settings runnable later mirrors this value into the
            // SetupManager.
            NotificationSettings notiSettings = getNotificationSettings();

            if (notiSettings != null) {
                notiSettings.setSmartRelay(bOn);
                setNotificationSettings(notiSettings);
            }
        } catch (Exception e) {
            NSLog.e(TAG, "Exception while setSmartRelay");
            e.printStackTrace();
        }
    }

    @Override
    public String getPackageNameByAppId(int AppId, Context mContext){

        NSLog.i(TAG, "getPackageNameByAppId String");

        // The mContext parameter shadows the field, so the caller's context supplies this package
        // name. The variable holds that context's own package name.
        String FOTA_PACKAGE_NAME = mContext.getPackageName();
        String packName = null;

        // Lists are searched gear, normal, more, alert. After that come two fixed fallbacks:
        // GeoLookout's predefined id and the predefined id of the context's own package.
        NotificationApp result = getPackageNameByAppId(8, AppId);

        if (result == null) {
            result = getPackageNameByAppId(4, AppId);
        }

        if (result == null) {
            result = getPackageNameByAppId(2, AppId);
        }

        if (result == null) {
            result = getPackageNameByAppId(1, AppId);
        }

        if (null != result) {
            packName = result.getPackageName();
        } else if (AppId == Utils.getPredefinedAppId("com.sec.android.GeoLookout")){
            packName = "com.sec.android.GeoLookout";
        } else if(AppId ==  Utils.getPredefinedAppId(FOTA_PACKAGE_NAME)){
            packName = FOTA_PACKAGE_NAME;
        }

        if (packName == null) {
            NSLog.e(TAG, "Notification for appid [" + AppId + "] is not found");
        }

        return packName;
    }


    @Override
    public NotificationApp getNotificationAppByAppId(int AppId, Context mContext) {
        NSLog.i(TAG, "getPackageNameByAppId NotificationApp");

        String FOTA_PACKAGE_NAME = mContext.getPackageName();
        NotificationApp notificationApp = getPackageNameByAppId(8, AppId);

        if (notificationApp == null) {
            notificationApp = getPackageNameByAppId(4, AppId);
        }

        if (notificationApp == null) {
            notificationApp = getPackageNameByAppId(2, AppId);
        }

        if (notificationApp == null) {
            notificationApp = getPackageNameByAppId(1, AppId);
        }

        if (notificationApp == null && AppId == Utils.getPredefinedAppId("com.sec.android.GeoLookout")) {
            notificationApp = new NotificationApp();
            notificationApp.setPackageName("com.sec.android.GeoLookout");
            notificationApp.setUserId(0);
            notificationApp.setAppId(AppId);
        }

        if (notificationApp == null && AppId == Utils.getPredefinedAppId(FOTA_PACKAGE_NAME)) {
            notificationApp = new NotificationApp();
            notificationApp.setPackageName(FOTA_PACKAGE_NAME);
            notificationApp.setUserId(0);
            notificationApp.setAppId(AppId);
        }

        if (notificationApp == null) {
            NSLog.e(TAG, "Notification for appid [" + AppId + "] is not found");
        }

        return notificationApp;
    }

    /**
     * The first matching bit selects one list: 2 more, 4 normal, 1 alert, 8 gear. Returns the
     * first app with the id, or null.
     */
    private NotificationApp getPackageNameByAppId(int policy, int AppId) {
        ArrayList<NotificationApp> list = null;
        NotificationApp result = null;

        if ((policy & 2) == 2) {
            list = mMoreNotiAppList;

        } else if ((policy & 4) == 4) {
            list = mNormalNotiAppList;

        } else if ((policy & 1) == 1) {
            list = mAlertNotiAppList;

        } else if ((policy & 8) == 8) {
            list = mGearNotiAppList;
        }

        if (list != null) {
            for (NotificationApp app : list) {
                if (app.getAppId() == AppId) {
                    result = app;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public NotificationApp getNotificationApp(String pkg, int userId){
        NotificationApp notificationApp;
        String FOTA_PACKAGE_NAME = mContext.getPackageName();

        notificationApp = getNotificationApp(8, pkg, userId);

        if (notificationApp == null) {
            notificationApp = getNotificationApp(4, pkg, userId);
        }

        if (notificationApp == null) {
            notificationApp = getNotificationApp(2, pkg, userId);
        }

        if (notificationApp == null) {
            notificationApp = getNotificationApp(1, pkg, userId);
        }

        if (notificationApp == null && "com.sec.android.GeoLookout".equals(pkg)) {
            notificationApp = new NotificationApp();
            notificationApp.setPackageName("com.sec.android.GeoLookout");
            notificationApp.setUserId(0);
            notificationApp.setAppId(Utils.getPredefinedAppId("com.sec.android.GeoLookout"));
        }

        if (notificationApp == null && FOTA_PACKAGE_NAME.equals(pkg)) {
            notificationApp = new NotificationApp();
            notificationApp.setPackageName(FOTA_PACKAGE_NAME);
            notificationApp.setUserId(0);
            notificationApp.setAppId(Utils.getPredefinedAppId(FOTA_PACKAGE_NAME));
        }

        return notificationApp;
    }

    private NotificationApp getNotificationApp(int policy, String pkg, int userId) {
        ArrayList<NotificationApp> list = null;
        NotificationApp result = null;

        if ((policy & 2) == 2) {
            list = mMoreNotiAppList;
        } else if ((policy & 4) == 4) {
            list = mNormalNotiAppList;
        } else if ((policy & 1) == 1) {
            list = mAlertNotiAppList;
        } else if ((policy & 8) == 8) {
            list = mGearNotiAppList;
        }

        if (list != null) {
            for (NotificationApp app : list) {
                // Both user id and package must match, so a work-profile entry is not returned for
                // user 0.
                if (app.getUserId() == userId && app.getPackageName().equals(pkg)) {
                    result = app;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Function to update app name which user might have changed on Phone.
     */
    @Override
    public void updateAppName(Context context) {
        NSLog.i(TAG, "updateAppName");
        // Labels are refreshed for alert, normal and more, but not for gear apps, whose labels
        // come from the wearable setup.
        updateAppName(1, context);
        updateAppName(4, context);
        updateAppName(2, context);

        // Stores each list again, which queues its save, before the UI is notified.
        setNotificationAppList(1, mAlertNotiAppList);
        setNotificationAppList(4, mNormalNotiAppList);
        setNotificationAppList(2, mMoreNotiAppList);
        setNotificationAppList(8, mGearNotiAppList);

        Utils.notifyListUpdated(context);
        Utils.notifyAppNameUpdated(context);
    }

    private void updateAppName(int policy, Context context) {
        ArrayList<NotificationApp> list = null;

        // The precedence here is alert, more, normal, unlike the lookup helpers; each call passes
        // a single bit, so only one list is chosen.
        if ((policy & 1) == 1) {
            list = mAlertNotiAppList;
        } else if ((policy & 2) == 2) {
            list = mMoreNotiAppList;
        } else if ((policy & 4) == 4) {
            list = mNormalNotiAppList;
        }

        try {
            if (list != null && list.size() > 0) {
                for (ListIterator<NotificationApp> itr = list.listIterator(); itr.hasNext();) {
                    NotificationApp app = itr.next();
                    updateAppNameForNotificationApp(context, app);
                }
            }
        } catch (ConcurrentModificationException cme) {
            cme.printStackTrace();
        }
    }

    private void updateAppNameForNotificationApp(Context context, NotificationApp app) {
        PackageManager pm = context.getPackageManager();
        try {
            // Installed packages take the package manager label. Virtual or uninstalled names fall
            // back to the localized label lookup, and a null result leaves the old label.
            ApplicationInfo applicationInfo = pm.getApplicationInfo(app.getPackageName(), 0);
            app.setLabel(pm.getApplicationLabel(applicationInfo).toString());
        } catch (PackageManager.NameNotFoundException e) {
            NSLog.d(TAG, "updateAppNameForNotificationApp - NameNotFound : " + app.getPackageName());
            String label = Utils.getLocaleApplicationLabel(context, app.getPackageName());
            if (null != label) {
                app.setLabel(label);
            }
        }
    }

    @Override
    public void restore() {
        NSLog.i(TAG, "restore");
        try {
            NSHostManager nsHostManager = NSHostManager.getInstance();
            if (nsHostManager != null) {
                NotificationSettings notificationSettings = getNotificationSettings();
                if (notificationSettings == null) {
                    NSLog.i(TAG, "notificationSettings is null. so return. ");
                    return;
                }

                nsHostManager.setNotificationOnOff(mDeviceId, notificationSettings.isOn());
                nsHostManager.setNotificationScreenOnOff(mDeviceId, notificationSettings.getScreenOnoff());
                nsHostManager.setDetailByGesture(mDeviceId, notificationSettings.getDetailByGesture());
                nsHostManager.setNotiIndication(mDeviceId, notificationSettings.getIndicationOnoff());
                nsHostManager.setShowWhileWearingGear(mDeviceId, notificationSettings.getShowWhileWearingGear());
                nsHostManager.setSmartRelay(mDeviceId, notificationSettings.getSmartRelay());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isInitialized() {
        return mIsInitialized;
    }

    @Override
    public void reset(Context context) {
        NSLog.i(TAG, "reset - called from BNR NSLog.c.");

        removeXmlFiles();

        // Now Reset mGearNotiAppList and then recreate it.
        mGearNotiAppList.clear();
        // The gear list is emptied first, so the rebuild creates fresh entries with mark true and
        // new ids.
        createGearAppList();
        prepareAppList(true);

        backUpNotificationSettings();
        sendMessageInitSettings();
    }

    private void removeXmlFiles() {
        // Same folder as in init; the file names here are fixed rather than taken from
        // initXmlPath.
        String deviceType = StatusUtils.getDeviceType(mDeviceId);
        String folderPath = mEncryptionContext.getFilesDir().getPath() + File.separator + deviceType + File.separator;

        XMLUtils.deleteFile(folderPath + "notification_alertnotifications.xml");
        XMLUtils.deleteFile(folderPath + "notification_normalnotifications.xml");
        XMLUtils.deleteFile(folderPath + "notification_morenotifications.xml");
        XMLUtils.deleteFile(folderPath + "notification_gearnotifications.xml");
        XMLUtils.deleteFile(folderPath + "notification_settings.xml");
    }

    private void backUpNotificationSettings() {
        NSLog.d(TAG, "Backup NotificationSettings");
        NotificationSettings notificationSettings = getNotificationSettings();

        // Only the indication flag is copied into the "pref_noti_settings" preferences. The cached
        // settings object is still used as it is.
        Boolean indicateOnOff = notificationSettings.getIndicationOnoff();
        SharedPreferences prefs = mEncryptionContext.getSharedPreferences("pref_noti_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("NOTIFICATION_INDICATION", indicateOnOff);
        editor.apply();
    }

    @Override
    public void updateGreyOutApps() {
        NSLog.i(TAG, "updateGreyOutApps");

        if (!CallforwardingUtil.hasNumberSyncFeature(HMApplication.getAppContext(), mDeviceId)) {
            NSLog.i(TAG, "NumberSync feature false - don't update greyout");
            return;
        }

        boolean isNumberSyncRegister = Utils.isNumberSyncRegistered(mDeviceId);
        boolean isNumberSyncOnOff = Utils.isNumberSyncOnOff(mDeviceId);
        NSLog.i(TAG, "Update Greyout NumberSyncRegister : " + isNumberSyncRegister + " NumberSyncOnOff : " + isNumberSyncOnOff);

        if ((isNumberSyncRegister) && (isNumberSyncOnOff)) {
            greyOutNMarkOnlyIncomingCallApps();
        } else if ((isNumberSyncRegister) && (!isNumberSyncOnOff)) {
            workGreyOutApp(true, false);
        } else {
            workGreyOutApp(false, null);
        }
    }

    /**
     * Incoming-call apps are looked up in the alert list first and then in the more list. Normal
     * number-sync apps and third-party MMS apps are released from grey-out with their marks
     * restored.
     */
    private void greyOutNMarkOnlyIncomingCallApps() {
        boolean res;
        for (String s : Utils.INCOMING_CALL_PACKAGE) { // Grey out incoming call packages and mark them on
            res = setGreyOutApp(1, s, true, true);
            if (res == false) {
                setGreyOutApp(2, s, true, true);
            }
        }

        for (String s : Utils.NUMBER_SYNC_NORMAL_PACKAGE) {
            setGreyOutApp(4, s, false, null);
        }

        for (String s : Utils.THIRD_PARTY_MMS_PACKAGE) {
            setGreyOutApp(2, s, false, null);
        }
    }

    /**
     * The same three package groups as above receive one grey-out state and mark. isMark may be
     * null only when greyOut is false, because the mark is read only while greying out.
     */
    private void workGreyOutApp(boolean greyOut, Boolean isMark) {
        boolean res;
        for (String s : Utils.INCOMING_CALL_PACKAGE) {
            res = setGreyOutApp(1, s, greyOut, isMark);
            if (res == false) {
                setGreyOutApp(2, s, greyOut, isMark);
            }
        }
        for (String s : Utils.NUMBER_SYNC_NORMAL_PACKAGE) {
            setGreyOutApp(4, s, greyOut, isMark);
        }
        for (String s : Utils.THIRD_PARTY_MMS_PACKAGE) {
            setGreyOutApp(2, s, greyOut, isMark);
        }
    }

    private void saveAppListAll() {
        NSLog.i(TAG, "saveAppListAll");
        // save policy xml normal, more, alert order
        sendMessageSaveAppList(4, mNormalNotiAppList);
        sendMessageSaveAppList(2, mMoreNotiAppList);
        sendMessageSaveAppList(1, mAlertNotiAppList);

        // The gear list is saved last, after the three phone-side lists.
        sendMessageSaveAppList(8, mGearNotiAppList);
    }

    /**
     * Changes only the first app with the package in the selected list; the precedence is 2 more,
     * 4 normal, 1 alert, and gear is never selected. Returns whether an app was found, which lets
     * callers try a second list.
     */
    private boolean setGreyOutApp(int policy, String pkg, boolean greyOut, Boolean isMark) {
        NSLog.i(TAG, "setGreyOutApp() for pkg: " + pkg + " - greyOut: " + greyOut + ", mark: " + isMark);
        ArrayList<NotificationApp> list = null;
        NotificationApp res = null;
        if ((policy & 2) == 2) {
            list = mMoreNotiAppList;
        } else if ((policy & 4) == 4) {
            list = mNormalNotiAppList;
        } else if ((policy & 1) == 1) {
            list = mAlertNotiAppList;
        }
        if (list != null) {
            for (NotificationApp app : list) {
                if (app.getPackageName().equals(pkg)) {
                    res = app;
                    app.setGreyOut(greyOut);

                    if (greyOut) {
                        // The pre-grey-out mark is saved only once. A second grey-out with a
                        // different mark still restores the user's original choice later.
                        if (app.getMarkBeforeGreyOut() == null) {
                            app.setMarkBeforeGreyOut(app.getMark());
                        }
                        NSLog.i(TAG, "setGreyOutApp app:" + (app.getPackageName() + " marked:" + isMark));
                        app.setMark(isMark);
                    } else {
                        // Only an app that was greyed out by this code has a saved mark. Ungreying
                        // an app that was never greyed leaves its mark unchanged.
                        if (app.getMarkBeforeGreyOut() != null) {
                            app.setMark(app.getMarkBeforeGreyOut());
                            app.setMarkBeforeGreyOut(null);
                        }
                    }
                    checkAndSendJson(app);
                    break;
                }
            }
        }

        return res == null ? false : true;
    }

    /**
     * Combines all four lists and keeps the marked apps. Duplicates are removed through
     * NotificationApp's equals and hashCode.
     */
    private ArrayList<NotificationApp> getMarkedAppList() {
        ArrayList<NotificationApp> markedAppList = new ArrayList<>();
        ArrayList<NotificationApp> allAppList = new ArrayList<>();

        if ((mAlertNotiAppList != null) && (mAlertNotiAppList.size() > 0)) {
            allAppList.addAll(mAlertNotiAppList);
        }
        if ((mNormalNotiAppList != null) && (mNormalNotiAppList.size() > 0)) {
            allAppList.addAll(mNormalNotiAppList);
        }
        if ((mMoreNotiAppList != null) && (mMoreNotiAppList.size() > 0)) {
            allAppList.addAll(mMoreNotiAppList);
        }
        if ((mGearNotiAppList != null) && (mGearNotiAppList.size() > 0)) {
            allAppList.addAll(mGearNotiAppList);
        }
		
		// remove duplicates;
        Set<NotificationApp> temp = new HashSet<NotificationApp>(allAppList);
        // Copying through a HashSet loses the list order, so the result is only fit for counting
        // or for order-free use.
        allAppList = new ArrayList<NotificationApp>(temp);

        for (Iterator<NotificationApp> i = allAppList.iterator(); i.hasNext();) {
            NotificationApp notificationApp = i.next();
            if (notificationApp.getMark()) {
                markedAppList.add(notificationApp);
            }
        }

        NSLog.i(TAG, "getMarkedAppList markedAppList size " + markedAppList.size());
        return markedAppList;
    }

    @Override
    public int getMarkedAppsCount() {
        return getMarkedAppList().size();
    }

    @Override
    public String getDeviceId() {
        return mDeviceId;
    }

    @Override
    public void updateAppList(int appId, boolean marked, int fromWhere) {
        NSLog.d(TAG, "updateAppList");

        updateAppList(1, appId, marked, fromWhere);
        updateAppList(2, appId, marked, fromWhere);
        updateAppList(4, appId, marked, fromWhere);

        updateAppList(8, appId, marked, fromWhere);
    }

    private void updateAppList(int policy, int appId, boolean marked, int fromWhere) {
        ArrayList<NotificationApp> list = getNotificationList(policy, false);

        // The combined list holds the stored app objects, so setting the mark here changes them
        // directly.
        for (NotificationApp app : list) {
            if (appId == app.getAppId()) {
                app.setMarkFromWhere(marked, fromWhere);
                checkAndSendJson(app);
                break;
            }
        }
    }

    @Override
    public void updateAppListAll() {
        NSLog.d(TAG, "updateAppListAll");
        saveAppListAll();
    }

    @Override
    public void prepareAppList(boolean isNeedBurtTag) {
        String gearCSC = Utils.gearGearCSC(mContext);
        if (null != mNotificationHandler) {
            if (isNeedBurtTag) {
                mNotificationHandler.post(new PrepareAppListRunnable(gearCSC, isNeedBurtTag));
            } else {
                handlePrepareAppList(gearCSC, isNeedBurtTag);
            }
        } else {
            NSLog.e(TAG, "mNotificationHandler null");
        }
    }

    /**
     * Carries the CSC code and the OOBE flag from prepareAppList to the handler thread.
     */
    class PrepareAppListRunnable implements Runnable {

        String gearCSC;
        boolean isOOBE;

        PrepareAppListRunnable(String gearCSC, boolean isOOBE) {
            this.gearCSC = gearCSC;
            this.isOOBE = isOOBE;
        }

        @Override
        public void run() {
            handlePrepareAppList(gearCSC, isOOBE);
        }
    }

    private void handlePrepareAppList(String gerCSC, boolean isOOBE) {
        NSLog.i(TAG, "handlePrepareAppList - gearCSC:" + gerCSC + " / isOOBE - " + isOOBE);
        // Nothing happens before createAppList has run; mIsDonePrepareAppList then stays false and
        // no completion notice is sent.
        if (mIsListCreated) {
            ArrayList<String> defaultOnList = Utils.getDefaultOnPackageList(gerCSC);

            // Apps in the default-on list are set default for alert, normal and more lists.
            setDefaultOnApp(defaultOnList, mAlertNotiAppList, isOOBE);

            setDefaultOnApp(defaultOnList, mNormalNotiAppList, isOOBE);

            setDefaultOnApp(defaultOnList, mMoreNotiAppList, isOOBE);

            // Gear apps are always set default on.
            setDefaultOnApp(defaultOnList, mGearNotiAppList, true, isOOBE);

            // It finally saves NORMAL, MORE, ALERT and GEAR policy list.
            saveAppListAll();

            NSLog.i(TAG, "Completed create App list and notify ListUpdated - size: " + getMarkedAppList().size());
            // Set only after the saves are queued, and just before listeners are told that the
            // list is complete.
            mIsDonePrepareAppList = true;
            Utils.notifyListCompleted(mContext);

        } else {
            NSLog.e(TAG, "mIsListCreated false");
        }
    }

    @Override
    public ArrayList<NotificationApp> getNotificationList(int notiType, boolean isNeedSorting) {

        ArrayList<NotificationApp> totalAppList = new ArrayList<NotificationApp>();

        if ((notiType & 2) == 2) {
            totalAppList.addAll(mMoreNotiAppList);
        }

        if ((notiType & 4) == 4) {
            totalAppList.addAll(mNormalNotiAppList);
        }

        if ((notiType & 1) == 1) {
            totalAppList.addAll(mAlertNotiAppList);
        }

        if ((notiType & 8) == 8) {
            totalAppList.addAll(mGearNotiAppList);
        }

        if (isNeedSorting) {
            NSLog.i(TAG, "getNotificationList - isNeedSorting");
            totalAppList = sortingAppList(totalAppList);
        }

        return totalAppList;
    }

    /**
     * This method returns a list of packages (which is whole list). Then sort, first by default, and then by label name 
     * @param list - app list of normal, more or alert
     * @return - total(whole) app list
     */
    private ArrayList<NotificationApp> sortingAppList(ArrayList<NotificationApp> list) {
        NSLog.i(TAG, "sortingAppList - default sorting & name sorting");
        ArrayList<NotificationApp> totalAppList = new ArrayList<NotificationApp>();
        ArrayList<NotificationApp> defaultList = new ArrayList<NotificationApp>();
        ArrayList<NotificationApp> othersList = new ArrayList<NotificationApp>();

        for (NotificationApp app : list) {
            // Apps flagged default form the first block and all others the second; each block is
            // sorted with Utils.generalComparator.
            if (app.getIsDefault()) {
                defaultList.add(app);
            } else {
                othersList.add(app);
            }
        }
        Collections.sort(defaultList, Utils.generalComparator);
        Collections.sort(othersList, Utils.generalComparator);
        totalAppList.addAll(defaultList);
        totalAppList.addAll(othersList);

        return totalAppList;
    }

    private void setDefaultOnApp(ArrayList<String> defaultOnList, ArrayList<NotificationApp> appList, boolean isOOBE) {
        setDefaultOnApp(defaultOnList, appList, false, isOOBE);
    }

    private void setDefaultOnApp(ArrayList<String> defaultOnList, ArrayList<NotificationApp> appList, boolean forceDefaultOn, boolean isOOBE) {
        // Every app gets its default flag from the list or from forceDefaultOn. Marks are
        // overwritten only in the OOBE case, so later calls keep the user's marks.
        for (NotificationApp app : appList) {
            if (forceDefaultOn || Utils.isDefaultOnApp(mContext, defaultOnList, app.getPackageName())) {
                NSLog.i(TAG, "setDefaultOnApp - true : " + app.getPackageName());
                if (isOOBE) {
                    app.setMark(true);
                }
                app.setDefault(true);
            } else {
                if (isOOBE) {
                    app.setMark(false);
                }
                app.setDefault(false);
            }
        }
    }

    /**
     * Writes all four sorted lists to a dated text file under NS_LIST_FOLDER_PATH on external
     * storage. Nothing is written if that day's file already exists.
     */
    void dumpNotificationFile2GearLog() {
        NSLog.i(TAG, "dumpNotificationFile2GearLog");

        String exportDir = Environment.getExternalStorageDirectory().toString() + NS_LIST_FOLDER_PATH;
        boolean result = false;
        File exportPath = new File(exportDir);
        exportPath.mkdirs();

        // Splits on literal dots and keeps the last segment in upper case, so the file is named
        // from the yyyyMMdd date, an underscore and GEARPPLUGIN.
        String[] ar = "com.samsung.android.gearpplugin".split("\\.");
        String strPkgName = null;

        if (ar.length < 1) {
            NSLog.i(TAG, "dumpNotificationFile2GearNSLog.- null && length < 1");
        } else {
            strPkgName = ar[ar.length - 1];
            if (null != strPkgName)
                strPkgName = strPkgName.toUpperCase();

            long now = System.currentTimeMillis();
            Date date = new Date(now);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

            String strCurrentDate = sdf.format(date);
            String strFilePath = strCurrentDate + "_" + strPkgName + ".txt";
            String filePath = exportDir + strFilePath;
            File file = new File(filePath);

            // An existing file is kept as it is, and the result stays false.
            if (!file.exists()) {
                FileOutputStream fileOuputStream;
                try {
                    fileOuputStream = new FileOutputStream(file);
                    try {
                        DumpUtils.dumpAppList(fileOuputStream, getNotificationList(1, true),
                                getNotificationList(4, true),
                                getNotificationList(2, true),
                                getNotificationList(8, true));
                        fileOuputStream.flush();
                        result = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            fileOuputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            NSLog.d(TAG, "dumpNotificationFile2GearNSLog.- isSuccess : " + result);
        }
    }

    @Override
    public void dumpNotificationData(PrintWriter printWriter) {
        NSLog.i(TAG, "dumpNotificationData - Start");
        try {
            SetupManager setupManager = ManagerUtils.getSetupMgr(mDeviceId);

            DumpUtils.dumpAppList(printWriter, getNotificationList(1, true),
                    getNotificationList(4, true),
                    getNotificationList(2, true),
                    getNotificationList(8, true));

            String strNLSs = Settings.Secure.getString(mEncryptionContext.getContentResolver(),
                    SystemSettingsFactory.get().ENABLED_NOTIFICATION_LISTENERS());
            DumpUtils.dumpListeners(printWriter, strNLSs);

            if (setupManager != null) {
                DumpUtils.printSettings(printWriter, getNotificationSettings(), setupManager);
            }

            String strDefaultPath = mEncryptionContext.getFilesDir().getPath() + File.separator;

            DumpUtils.dumpXMLInformation(printWriter, strDefaultPath, mAlertXmlPath, mNormalXmlPath, mMoreXmlPath,
                    mGearXmlPath, mSettingXmlPath);
        } catch (Exception e) {
            NSLog.i(TAG, "dump notification is error " + e);
        }

        NSLog.i(TAG, "dumpNotificationData - End");
    }
}
