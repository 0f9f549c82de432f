/*
 * Runs as the Android service that the companion app binds to: onBind hands out one of four
 * singleton binders by intent action, and those singletons call back into this instance. The
 * service forwards requests to connection, setup, backup, package, settings and account managers,
 * or sends JSON messages to the wearable through JSONSender. onCreate links the singletons, seeds
 * the location-provider state and registers receivers and observers that relay time, locale,
 * provider, connectivity, bonding and install events to connected wearables; onDestroy reverses
 * those registrations. Connection checks combine the connection manager's device lists with
 * per-device sockets held by SAPHolder, and every template method shares one cursor field.
 */
package com.samsung.android.hostmanager.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.ConnectionManagerDeviceInfo;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.connection.IWConnectionManager;
import com.samsung.android.hostmanager.eSimManager.HMeSIMManager;
import com.samsung.android.hostmanager.eSimManager.log.EsimLog;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.GearPackageManager;
import com.samsung.android.hostmanager.pm.autoupdate.InstallationQueue;
import com.samsung.android.hostmanager.pm.model.IWearableApplication;
import com.samsung.android.hostmanager.setting.SettingObserver;
import com.samsung.android.hostmanager.textinput.SACallRejectTemplateProvider;
import com.samsung.android.hostmanager.textinput.SATextTemplateProvider;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.hostmanager.utils.SendPostRequestForPermission;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import java.util.ArrayList;
import java.util.Iterator;
import org.json.JSONObject;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.eSimManager.EsimUtil;
import com.samsung.android.hostmanager.jsoncontroller.TimeJSONReceiver;
import com.samsung.android.hostmanager.notification.NotificationPackageReceiver;
import com.samsung.android.hostmanager.pushService.PushServicePrefUtil;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.RemoteException;
import android.os.Vibrator;
import com.samsung.android.hostmanager.aidl.BackupInfo;
import com.samsung.android.hostmanager.aidl.HistoryInfo;
import com.samsung.android.hostmanager.connectionmanager.iface.ScmWearableDevice;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.manager.DeviceManager;
import com.samsung.android.hostmanager.manager.IStatusManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;
import java.util.List;
import com.samsung.android.hostmanager.aidl.ClocksOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.aidl.FontsSetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.aidl.MyWidgetsSetup;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.hostmanager.aidl.WidgetOrderList;
import com.samsung.android.hostmanager.br.BackupRestoreUtils;
import com.samsung.android.hostmanager.exception.InvalidBTAddressException;
import com.samsung.android.hostmanager.jsoncontroller.ClockSettingsJSONReceiver;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.message.MsgUtil;
import com.samsung.android.hostmanager.message.modules.Watchfaces;
import com.samsung.android.hostmanager.setup.SetupManager;
import java.io.File;
import com.samsung.android.hostmanager.aidl.AppsOrderSetup;
import com.samsung.android.hostmanager.aidl.IMESetup;
import com.samsung.android.hostmanager.aidl.TTSSetup;
import com.samsung.android.hostmanager.jsoncontroller.AppsDataJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.HomeScreenJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.SettingsJSONReceiver;
import com.samsung.android.hostmanager.utils.ClockUtils;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import com.samsung.android.hostmanager.bugreport.BugReportManager;
import com.samsung.android.hostmanager.jsoncontroller.CFJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.ConnectionExchangeJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.ESimJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.IMEJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.PushJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.WatchFaceJSONReceiver;
import com.samsung.android.hostmanager.pm.autoupdate.AutoUpdateControllerFactory;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import com.samsung.android.hostmanager.jsoncontroller.SendLogConnectionSetting;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;
import com.samsung.android.hostmanager.service.samsungaccount.SamsungAccountController;
import java.io.IOException;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.connection.HMSAPSASocket;
import com.samsung.android.hostmanager.textinput.datamodel.SACallRejectJSonTableModel;
import com.samsung.android.hostmanager.textinput.datamodel.SACallRejectJSonTableModelPOP;
import com.samsung.android.hostmanager.textinput.datamodel.SATextTemplateJSonTableModel;
import com.samsung.android.hostmanager.textinput.datamodel.SATextTemplateJSonTableModelPOP;
import java.util.Map;
import org.json.JSONException;
import com.samsung.android.hostmanager.aidl.BatteryCardBatteryInformation;
import com.samsung.android.hostmanager.aidl.WearableBatteryUsageInfo;
import com.samsung.android.hostmanager.aidl.WearableRamCleanedInfo;
import com.samsung.android.hostmanager.aidl.WearableRamUsageInfo;
import com.samsung.android.hostmanager.aidl.WearableSmartManagerInfo;
import com.samsung.android.hostmanager.aidl.WearableStatusInfo;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import com.samsung.android.hostmanager.aidl.AppInfoPromotion;
import com.samsung.android.hostmanager.aidl.WatchFacePromotion;
import com.samsung.android.hostmanager.aidl.WearableConnectInfo;
import com.samsung.android.hostmanager.log.GSIMLogger;
import com.samsung.android.uhm.framework.appregistry.BaseContentProvider;
import org.json.JSONArray;
import android.content.ContentResolver;
import android.net.Uri;
import android.widget.Toast;
import com.samsung.android.hostmanager.aidl.Accessibility;
import com.samsung.android.hostmanager.aidl.AdvancedFeatures;
import com.samsung.android.hostmanager.aidl.DisplaySetting;
import com.samsung.android.hostmanager.aidl.HideAppsSetup;
import com.samsung.android.hostmanager.aidl.QuickSettingItem;
import com.samsung.android.hostmanager.aidl.SoundSetting;
import com.samsung.android.hostmanager.connection.WearableConnectionManager;
import com.samsung.android.hostmanager.jsoncontroller.SAJSONReceiver;
import com.samsung.android.hostmanager.pm.applicationtip.GearFotaUpdateTipSettings;
import com.samsung.android.hostmanager.service.samsungaccount.SamsungAccountData;
import com.samsung.android.hostmanager.setting.SettingManager;
import java.util.Random;

/**
 * IUHostManager, ICHostManager and NSHostManager each receive this instance through setHostManager
 * in onCreate, so calls that reach those singletons through their binders are answered by methods
 * of this class. Most public methods take a device ID and resolve a per-device manager for it
 * through ManagerUtils or WearableDeviceFactory on every call, instead of caching one.
 */
public class HostManager extends Service {

    private static final String TAG = HostManager.class.getSimpleName();
    /**
     * Package-install logging in startInstallApp, startUninstallApp and the related methods uses
     * this tag, so those lines share a tag with the package manager's own log output rather than
     * with this service.
     */
    private static final String PM_TAG = GearPackageManager.class.getSimpleName();

    /**
     * Fetched when the service object is constructed, before onCreate runs. Because the field is
     * final and set here, the null checks in startGetAllWearableStatus and its siblings only
     * matter if getInstance itself returns null.
     */
    private final ICHostManager mICHostManager = ICHostManager.getInstance();
    private final NSHostManager mNSHostManager = NSHostManager.getInstance();
    /**
     * Unlike the other three singletons, this one never receives setHostManager in onCreate; it is
     * used here only to hand out its binder in onBind.
     */
    private final IAppGearMediator mAppGearMediator = IAppGearMediator.getInstance();

    /**
     * The action matched by mHMQConnectBroadcastReceiver. registerQConnectReceiver writes the same
     * literal into its filter instead of reading this constant, so both places must change
     * together.
     */
    private static final String QCONNECT_BROADCAST_ACTION_STRING = "com.samsung.android.wearable.launchactivity";
    private Context mContext = null;

    private static final String ACCESS_UNIFIED_HOST_MANAGER_PERM = "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER";

    /**
     * Last-seen GPS and network provider states, seeded in onCreate. mGPSChangedBroadcastReceiver
     * compares the current state against these and updates them, so a PROVIDERS_CHANGED broadcast
     * sends a message only for a provider whose state actually flipped.
     */
    private boolean isGPSEnabled = false;
    private boolean isWPSEnabled = false;
 // Wifi Positioning System or Network Positioning System

    private LocationManager mLocationManager;

    /**
     * Obtained once in onCreate and passed as the listener to every backup and package manager
     * returned by getBnRManager and getPackageManager.
     */
    private HMSetupHandler mHMSetupHandler;
    private IUHostManager       mIUHostManager;
    /**
     * Assigned in onCreate from the application object. Many methods call it without a null check,
     * so those methods depend on onCreate having run first.
     */
    private IWConnectionManager mWearableConnectionManager;
    /**
     * This field is shared by all template methods. Each call closes the previous cursor and then
     * replaces it with a fresh query.
     */
    private Cursor templateCursor;
    /**
     * Each template method replaces these with a new provider instance.
     * updateQuickMessagesDbNewLocale then calls update methods on the same instance that produced
     * the cursor it is iterating.
     */
    private SATextTemplateProvider mSATextTemplateProvider = null;
    private SACallRejectTemplateProvider mCallRejectTemplateProvider = null;
    /**
     * Created in onCreate and, when still null, again in registerContentObserver.
     * unregisterContentObserver removes this same instance in onDestroy.
     */
    private SettingObserver mSettingObserver = null;

    /**
     * Set lazily in onCreate and read by getConnectedByDeviceID and
     * getDeviceRegistryDataByDeviceId. Those two methods therefore need onCreate to have run
     * first; the other registry lookups in this file build their own local instance.
     */
    private RegistryDbManagerWithProvider provider = null;
    /**
     * Static, so it is created when the class is first loaded and bound to that thread's Looper.
     * isConnected posts its 60-second timeout runnables here and recreates the handler if it is
     * null.
     */
    private static Handler mConnectingHandler = new Handler();

    /**
     * Answers a pending Wi-Fi monitoring request from the wearable. Once a connectivity change
     * finds Wi-Fi connected while the preference flag is set, one response is sent and the flag is
     * cleared.
     */
    private final BroadcastReceiver mNetworkEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mNetworkEventReceiver()::action = " + intent.getAction());
            String action = intent.getAction();
            if (action != null) {

                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                    // Returns early when no connected device ID is known, because isConnected
                    // returns false for a null or empty address.
                    boolean isConnected = isConnected(getConnectedDeviceId());
                    if(!isConnected){
                        com.samsung.android.hostmanager.utils.Log.d(TAG, "mNetworkEventReceiver()::device is not connected.");
                        return;
                    }

                    ConnectivityManager conMan = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);

                    NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                    // The flag is stored as a string. Boolean.valueOf accepts "true" in any letter
                    // case and treats every other value as false, while a missing or empty value
                    // ends the check here.
                    String is_requested = PrefUtils.getPreference(context, "is_wifi_monitoring");
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "mNetworkEventReceiver()::is_requested = " + is_requested + ", wifi = " + wifi.isConnected());
                    if (is_requested == null || is_requested.isEmpty()) {
                        return;
                    }

                    if (Boolean.valueOf(is_requested) && wifi.isConnected()) {
                        // The flag is reset to "false" before the response is built. A later
                        // connectivity broadcast therefore sends nothing until the wearable sets
                        // the flag again, so each request gets at most one response.
                        PrefUtils.updatePreference(HMApplication.getAppContext(), getConnectedDeviceId(), "is_wifi_monitoring", "false");
                        // The response carries wifi.isConnected(), which is always true inside
                        // this branch.
                        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WIFI_NETWORK_MONITOR_RES, getConnectedDeviceId(), wifi.isConnected());
                        JSONSender.getInstance().sendNotSecureMessage(json.toString());
                    }
                }
            } else {
                com.samsung.android.hostmanager.utils.Log.d(TAG, "Invalid action.");
            }
        }
    };

    /**
     * Reacts only to bond-state changes that reach BOND_BONDED. When the newly bonded device is
     * the one the connection manager reports as its AC-mode device, the plugin app is launched
     * unless one of its activities is already on top.
     */
    private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "action = " + intent.getAction());
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "CM::BluetoothDevice.ACTION_BOND_STATE_CHANGED...");
                    // A missing extra defaults to BluetoothDevice.ERROR, which matches no case, so
                    // such a broadcast is ignored.
                    int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                    switch (bondState) {
                        case BluetoothDevice.BOND_BONDED: {
                            BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            final String bondedAddress = bluetoothDevice.getAddress();
                            final String bondedName = bluetoothDevice.getName();
                            String ACModeAddress = null;
                            if(mWearableConnectionManager != null) {
                                // Stays null when the connection manager is not set yet.
                                // equals(null) is then false, and no launch happens.
                                ACModeAddress = mWearableConnectionManager.getACModeDeviceAddress();
                            }
                            Log.d(TAG, "CM::bondedAddress = " + bondedAddress + ", bondedName = " + bondedName + ", ACModeAddress = " + ACModeAddress);
                            if (bondedAddress != null && bondedAddress.equals(ACModeAddress)) {
                                // Four separate top-activity checks. The plugin is launched only
                                // when none of these activities, and not the plugin package
                                // itself, is currently on top, which avoids starting it over an
                                // activity the user is already using.
                                boolean isLaunchActivity = CommonUtils.isTopActivity(HMApplication.getAppContext(), "HMLaunchActivity");
                                boolean isRootActivity = CommonUtils.isTopActivity(HMApplication.getAppContext(), "HMRootActivity");
                                boolean isSecondFragmentActivityAlive = CommonUtils.isTopActivity(HMApplication.getAppContext(), "HMSecondFragmentActivity");
                                boolean isPluginAlreadyLaunched = CommonUtils.isTopActivity(HMApplication.getAppContext(), HMApplication.getTuhmPackageName());

                                if (!isLaunchActivity && !isRootActivity && !isSecondFragmentActivityAlive && !isPluginAlreadyLaunched) {//plugin activity is not showing
                                    Log.d(TAG, "CM::launchActivity");
                                    Intent intentStatus = new Intent();
                                        intentStatus.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // getLaunchIntentForPackage looks up the package's
                                        // launcher entry. Any exception from startActivity,
                                        // including one caused by a null intent, is caught and
                                        // only printed, so a failed launch leaves the receiver
                                        // running normally.
                                        Intent launchPluginIntent = HMApplication.getAppContext().getPackageManager().getLaunchIntentForPackage(
                                                HMApplication.getTuhmPackageName());
                                        try {
                                            HMApplication.getAppContext().startActivity(launchPluginIntent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                } else {
                                    Log.d(TAG, "CM::plugin is launched already...");
                                }
                            }
                            break;
                        }
                    }
                } else {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "Unknown action: " + action);
                }
            } else {
                com.samsung.android.hostmanager.utils.Log.d(TAG, "Invalid action.");
            }
        }
    };

    /**
     * The main receiver for the actions listed in onCreate's filter, registered with a permission
     * so that only senders holding it can deliver. Each branch handles one action; unknown actions
     * are logged and ignored.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "action = " + intent.getAction());

            String action = intent.getAction();
            String plugin = intent.getStringExtra("plugin"); // G1G2switch
            // Resolved once per broadcast and used by the companion-app, update and push-token
            // branches. It is null when no device of that type is connected, and getPackageManager
            // then usually yields null.
            String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            if (action != null) {
                com.samsung.android.hostmanager.utils.Log.d(TAG, "G1G2switch:: HostManager receive action = " + action);
                if (action.equals("com.samsung.android.action.HOST_DATA_CLEARED")) {
                    // On data clearing, every device in the combined connected list gets conntype
                    // 2, which printConntype logs as DISCONNECT, through
                    // startManageConnectionInfo.
                    ArrayList<ConnectionManagerDeviceInfo> list = startGetConnectedWearableDevices();
                    if(!list.isEmpty()){
                        for(ConnectionManagerDeviceInfo connectDevice : list){
                            String connectedDeviceID = connectDevice.getDeviceAddress();
                            com.samsung.android.hostmanager.utils.Log.d(TAG, "clear::onReceive() connectedDeviceID = " + connectedDeviceID);
                            startManageConnectionInfo(connectedDeviceID, 2);
                        }
                    } else {
                        com.samsung.android.hostmanager.utils.Log.d(TAG, "clear::onReceive() list is empty");
                    }
                }
                else if (action.equals("com.samsung.android.gear2plugin.ACTION_PROVIDER_REINSTALL_START")) {

                } else if (action.equals("com.samsung.android.gearOplugin.ACTION_INSTALL_FROM_WEBSTORE")) {
                    boolean isDownload = intent.getBooleanExtra("isDownload", false);
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "broadcastreceiver isDownload:" + isDownload);

                    // With isDownload set, a download entry is queued. Otherwise the extras
                    // describe a permission flow that goes either to the wearable as a JSON
                    // request or to the server as a POST.
                    if(isDownload) {
                        String url = intent.getStringExtra("URL");
                        String fileLength = intent.getStringExtra("fileLength");
                        String appName = intent.getStringExtra("title");
                        String AppID = intent.getStringExtra("appID");

                        com.samsung.android.hostmanager.utils.Log.d(TAG, "URL is " + url);

                        InstallationQueue mQueue = InstallationQueue.getInstance(HMApplication.getAppContext());
                        IWearableApplication app = mQueue.getApplicationStubInstance();
                        // Long.valueOf throws NumberFormatException for a missing or non-numeric
                        // fileLength extra, and that exception leaves onReceive before the app is
                        // queued.
                        app.setSize(Long.valueOf(fileLength));
                        app.setDownloadURL(url);
                        app.setAppName(appName);
                        app.setappID(AppID);
                        // Origin code 1 marks entries from this branch; the update branch below
                        // uses 6, and the queue distinguishes the two by that value.
                        app.setFromWhere(1);
                        app.setWgtInApk(false);
                        mQueue.addApp(app);
                    }else{
                        String CID = intent.getStringExtra("CID");
                        String code = intent.getStringExtra("code");
                        boolean loginRequired = intent.getBooleanExtra("loginRequired", false);


                        SendPostRequestForPermission mSendPostReqForPermissionUtil = new SendPostRequestForPermission();
                        String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                        // checkGMStateAndReason returns the state as a string. When code is null,
                        // the && short-circuits and Integer.valueOf is never evaluated, so the
                        // POST path is taken.
                        String connect = mSendPostReqForPermissionUtil.checkGMStateAndReason(String.valueOf(0),deviceID);
                        // Both conditions must hold for the wearable-side JSON request: a non-null
                        // code and a state that parses to 0. Any other state, or a null code,
                        // falls back to sendPostRequestForPermissin.
                        if(code != null && Integer.valueOf(connect) == 0){
                            sendPermissionForJSONRequest(code, CID, loginRequired);
                            mSendPostReqForPermissionUtil.setCode(code);
                        } else {
                            sendPostRequestForPermissin(CID, loginRequired, code);
                        }

                    }
                } else if (action.equals("com.sec.android.fotaprovider.FOTA_BADGECOUNT")) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "Update FOTA badge ");
                    int badgeCount = intent.getIntExtra("badge_count", 0);
                    // A missing extra gives 0, which updateFOTABadgecount turns into hiding the
                    // update tip.
                    updateFOTABadgecount(badgeCount);
                } else if (action.equals("com.sec.android.fotaprovider.UPDATE_IN_PROGRESS")) {
                    // Records the in-progress install in a temporary preference file before
                    // telling listeners inside the app through a separate broadcast.
                    PrefUtils.setPreferenceWithFilename(mContext, "",
                            "hm_common_temp_pref", "fota_install_now", "true");
                    Intent intentStatus = new Intent();
                    intentStatus.setAction("com.samsung.android.hostmanager.FOTA_UPDATE_IN_PROGRESS");
                    BroadcastHelper.sendBroadcast(mContext, intentStatus);
                } else if (action.equals("com.samsung.android.hostmanager.REQUEST_UPDATE_DB")) {
                    setDeviceDBWithConnectedDevice(context, intent);
                } else if (action.equals("com.samsung.android.gearOplugin.nomarketapp_exists_device_result")) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "intent : com.samsung.android.gearOplugin.nomarketapp_exists_device_result");

                    // May be null when the device is unsupported or no device is connected; the
                    // else branch at the end only logs that case.
                    IPackageManager pm = getPackageManager(deviceId);

                    String filePath = intent.getStringExtra("filePath");
                    String hPackageName = intent.getStringExtra("packageName");

                    String AppName = intent.getStringExtra("appName");

                    if (pm != null) {
                        // The APK is installed only when unknown sources are allowed. In both
                        // other outcomes, a null file path or unknown sources off, the
                        // pre-downloaded APK for the package is removed instead.
                        if (pm.checkUnknownSourceInDevice(mContext)) {
                            if (filePath != null) {
                                pm.installProviderApk(filePath);
                                // Remembers the package's app name under the device's preferences
                                // after starting the install, keyed by package name.
                                PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "tempFileForGearCompanionApp", hPackageName, AppName);
                            } else {
                                com.samsung.android.hostmanager.utils.Log.d(TAG, "Companion app result from gear: filePath is null.");
                                pm.removeApkFile(mContext, hPackageName);
                            }
                        } else {
                            com.samsung.android.hostmanager.utils.Log.d(TAG, "Companion app result from gear: user doesn't check unknownSource. still disable.");
                            pm.removeApkFile(mContext, hPackageName);    // if user don't check unknown source, need to remove pre-downloaded apk.
                        }
                    } else {
                        com.samsung.android.hostmanager.utils.Log.d(TAG, "Companion app result from gear: pm is null");
                    }

                } else if (action.equals("com.samsung.android.gearOplugin.APP_UPDATE_REQUEST")) {

                    InstallationQueue mQueue = InstallationQueue.getInstance(HMApplication.getAppContext());
                    IWearableApplication app = mQueue.getApplicationStubInstance();
                    String packageName = intent.getStringExtra("packageName");
                    String appName = null;
                            com.samsung.android.hostmanager.utils.Log.d(TAG, "packageName - " + packageName);
                    IPackageManager pm = getPackageManager(deviceId);
                    if (pm != null) {
                        // The display name falls back to the package name itself when the package
                        // manager is missing or does not know the package.
                        appName = pm.getAppNameFromPcakgeName(packageName);
                            }

                    if (appName != null) {
                        app.setAppName(appName);
                        } else {
                        app.setAppName(packageName);
                        }

                    app.setPackageName(packageName);

                    // Origin code 6 distinguishes these update requests from the web-store
                    // installs queued with 1.
                    app.setFromWhere(6);
                    app.setWgtInApk(false);
                    mQueue.addApp(app);

                } else if (action.equals("com.samsung.android.hostmanager.ALL_PUSH_TOKEN_REFRESH")) {
                    EsimLog.d(TAG, "broadcast OnReceive() ACTION_ALL_PUSH_TOKEN_REFRESH");
                    // Asks the eSIM manager to refresh push tokens for the device resolved at the
                    // top of onReceive.
                    HMeSIMManager.getInstance().requestPushTokenRefresh(deviceId);
                } else {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "Unknown action: " + action);
                }
            } else {
                com.samsung.android.hostmanager.utils.Log.d(TAG, "Invalid action.");
            }
        }
    };

    /**
     * Watches the connected_wearable setting. Built with a null Handler, so onChange runs on the
     * thread that delivers the notification rather than on the main thread.
     */
    private final ContentObserver connectedWearableContentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "connectedWearableContentObserver :: onChange = " + selfChange);
            String connected_wearable = null;
            try {
                // On API 23 and later, the vendor check in CommonUtils decides whether the value
                // is read from the platform's system settings or from this app's own settings
                // provider; older releases always use system settings.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (CommonUtils.isSamsungDevice()) {
                        connected_wearable = Settings.System.getString(getContentResolver(), "connected_wearable");
                    } else {
                        connected_wearable = com.samsung.android.hostmanager.provider.Settings.System.getString(getApplicationContext(), "connected_wearable");
                    }
                } else {
                    connected_wearable = Settings.System.getString(getContentResolver(), "connected_wearable");
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            com.samsung.android.hostmanager.utils.Log.d("CrossConnection", "Connected wearable : " + connected_wearable);
            // The check lowercases the value and acts only when it is non-empty and contains
            // neither "gear" nor "galaxy". A value such as "Gear S3" is therefore ignored, while
            // any other non-empty name starts the disconnect pass. The blank writes made by
            // startManageConnectionInfo also fail this check.
            if (connected_wearable != null && connected_wearable.length() > 0
                    && !connected_wearable.toLowerCase().contains("gear") && !connected_wearable.toLowerCase().contains("galaxy")) {

                ArrayList<ConnectionManagerDeviceInfo> deviceInfos = startGetAllBondedWearableDevices();
                if (deviceInfos != null) {
                    Iterator<ConnectionManagerDeviceInfo> deviceInfoIterator = deviceInfos.iterator();
                    while (deviceInfoIterator.hasNext()) {
                        ConnectionManagerDeviceInfo value = deviceInfoIterator.next();
                        // Every bonded device that isConnected confirms is disconnected with
                        // conntype 2. For a device that is not connected, the connection manager
                        // is shut down only when the setting equals the exact literal below, and
                        // that call can repeat once per such device.
                        if (isConnected(value.getDeviceAddress())) {
                            com.samsung.android.hostmanager.utils.Log.d(TAG, "Another device trying to connect. [" + value.getDeviceAddress() + "] is disconnecting.");
                            // 다른 디바이스 연결 시도했을 때, Gear와 연결되어 있으면 연결 끊어주기 위함.
                            startManageConnectionInfo(value.getDeviceAddress(), 2);
                        } else {
                            if ("Wingtip".equals(connected_wearable)) {
                                mWearableConnectionManager.shutdown();
                            }
                        }
                    }
                }
            }
            // The superclass call comes last, after the disconnect pass has finished.
            super.onChange(selfChange);
        }
    };

    /**
     * Relays the launch request to the plugin under a different action, keeping the original
     * extras and the device ID.
     */
    private final BroadcastReceiver mHMQConnectBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(QCONNECT_BROADCAST_ACTION_STRING)) {
                Bundle bundle = intent.getExtras();
                // getExtras returns null when the intent carries no extras, so such broadcasts are
                // dropped before anything reads from the bundle.
                if (bundle == null) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "mHMQConnectBroadcastReceiver bundle == null");
                    return;
                }
                String dest = bundle.getString("dest");
                String deviceid = intent.getStringExtra("deviceid"); // G1G2switch
                com.samsung.android.hostmanager.utils.Log.d(TAG, "mHMQConnectBroadcastReceiver dest = " + dest + " deviceid = " + deviceid);

                Intent broadcastIntent = new Intent("com.samsung.android.plugin.launchactivity");
                // putExtras copies every extra from the original intent, so the following putExtra
                // writes the same "deviceid" value the copied bundle already holds.
                broadcastIntent.putExtras(bundle);
                broadcastIntent.putExtra("deviceid", deviceid); //G1G2switch
                BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), broadcastIntent);
            }
        }

    };
    private String tempAddress = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "onStartCommand()");
        if (intent != null && intent.hasExtra("device_address_to_connect")) {
            String mDeviceAddressToConnect = intent.getStringExtra("device_address_to_connect");
            com.samsung.android.hostmanager.utils.Log.d(TAG, "AutoSwitch::HostManager is started. mDeviceAddressToConnect = " + mDeviceAddressToConnect);
            startManageConnectionInfo(mDeviceAddressToConnect, 1);
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        com.samsung.android.hostmanager.log.Log.d(TAG, "G1G2switch::IU:: HostManager is onCreate()");
        com.samsung.android.hostmanager.utils.Log.d(TAG, "HM Created! isDevloperMode() : " + CommonUtils.isDeveloperMode(this));
        mContext = getApplicationContext();
        mWearableConnectionManager = HMApplication.getWearableConnectionMgr();
        // Initialises the connection manager's proxy with no callback and -1. isConnected makes
        // the same call again whenever hasProxy reports false.
        mWearableConnectionManager.proxyInit(null, -1);
        mLocationManager = (LocationManager) HMApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        // Seeds the last-seen provider states. Without these values the first PROVIDERS_CHANGED
        // broadcast would compare against false and could send a change that did not happen.
        isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isWPSEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        mIUHostManager = IUHostManager.getInstance();
        mIUHostManager.setHostManager(this);
        mICHostManager.setHostManager(this);
        mNSHostManager.setHostManager(this);
        mHMSetupHandler = HMSetupHandler.getInstance();

        // Created before registerContentObserver, whose null check then keeps this instance
        // instead of making a second one.
        mSettingObserver = new SettingObserver(this);

        registerQConnectReceiver();
        registerTimeDateLocaleChangeReceiver();
        registerGPSChangeReceiver();
        registerCalendarReceiver();
        registerAlarmReceiver();
        registerContentObserver();
        // These two broadcasts announce that the service and the eSIM manager are starting; both
        // go out before the main receivers below are registered.
        sendStartHostMAnagerServiceBroadcast();
        sendStartESIMManagerBroadcast();

        IntentFilter filter = new IntentFilter();

        filter.addAction("com.samsung.android.plugin.ACTION_PLUGIN_CHANGE_NOTI");
        filter.addAction("com.samsung.android.action.HOST_DATA_CLEARED");
        filter.addAction("com.samsung.android.gear2plugin.ACTION_PROVIDER_REINSTALL_START");
        filter.addAction("com.samsung.android.gearOplugin.ACTION_INSTALL_FROM_WEBSTORE");
        filter.addAction("com.samsung.android.app.watchmanager.widget.SAPCONNECT");
        filter.addAction("com.sec.android.fotaprovider.FOTA_BADGECOUNT");
        filter.addAction("com.sec.android.fotaprovider.UPDATE_IN_PROGRESS");
        filter.addAction("com.samsung.android.hostmanager.REQUEST_UPDATE_DB");
        filter.addAction("com.samsung.android.gearOplugin.nomarketapp_exists_device_result");
        filter.addAction("com.samsung.android.gearOplugin.APP_UPDATE_REQUEST");
        filter.addAction("com.samsung.android.hostmanager.ALL_PUSH_TOKEN_REFRESH");
        // Registered with a broadcast permission, so only senders holding it can deliver these
        // actions. The Bluetooth and network receivers below have no such restriction because they
        // listen to system broadcasts.
        mContext.registerReceiver(mReceiver, filter,
                "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER",
                null);

        IntentFilter bluetoothFilter = new IntentFilter();
        bluetoothFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        mContext.registerReceiver(mBluetoothReceiver, bluetoothFilter);

		IntentFilter networkIntentFilter = new IntentFilter();
		networkIntentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(mNetworkEventReceiver, networkIntentFilter);
        // Uses the application context; the observer is attached through the context that
        // FileEncryptionUtils returns for it.
        registerConnectedWearableContentObserver(getApplicationContext());
        if (provider == null) {
            provider = new RegistryDbManagerWithProvider();
        }

        NotificationPackageReceiver.registerReceivers(mContext);
        IntentFilter f = new IntentFilter();
        f.addAction(Intent.ACTION_PACKAGE_ADDED);
        f.addAction(Intent.ACTION_PACKAGE_REMOVED);
        f.addAction(Intent.ACTION_PACKAGE_CHANGED);
        f.addDataScheme("package");

        // onCreate runs on the main thread, so this Handler posts to the main Looper. After one
        // second setInitialConnectedValue clears a connected_wearable value whose recorded device
        // is no longer connected.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                setInitialConnectedValue(mContext);

            }
        }, 1000);
        // Resets the request-install flag to "false" on every service start.
        PushServicePrefUtil.setPrefGenericValue(mContext, PushServicePrefUtil.KEY_REQUEST_INSTALL_SPP, "false");
        EsimUtil.setImsiPrimaryDevice(mContext);
        // Paired with BroadcastRegister.unregisterReceivers in onDestroy.
        BroadcastRegister.registerReceivers(getApplicationContext());
        
    }

    /**
     * Pushes the phone's date, time, time zone, locale and date format to every connected
     * wearable. Date and time updates are skipped during a call.
     */
    private final BroadcastReceiver mTimeDateLocaleBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "Broadcast onReceive:" + action);
            // One status snapshot is taken before branching and reused by the date, time-zone and
            // locale branches; the locale branch takes a fresh one later.
            ArrayList<DeviceInfo> allConnectedDeviceInfo = startGetAllWearableStatus();

            if (Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)) {

                TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // skip syncing while a call is active
                int callStatus = mTelephonyMgr.getCallState();
                // CALL_STATE_IDLE lets the sync continue, while OFFHOOK and RINGING return without
                // sending anything. Any other state value also falls through and syncs.
                if (TelephonyManager.CALL_STATE_IDLE == callStatus) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "Call state is CALL_STATE_IDLE, sync with B (NO CALL ACTIVITY)");
                } else if (TelephonyManager.CALL_STATE_OFFHOOK == callStatus) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "Call state is CALL_STATE_OFFHOOK, no sync with B (IN CALL)");
                    return;
                } else if (TelephonyManager.CALL_STATE_RINGING == callStatus) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "Call state is CALL_STATE_RINGING, no sync with B (INCOMMING CALL)");
                    return;
                }
                if (allConnectedDeviceInfo != null) {
                    int connectedDeviceCount = allConnectedDeviceInfo.size();
                    if (connectedDeviceCount > 0) {
                        for (int i = 0; i < connectedDeviceCount; i++) {
                            DeviceInfo info = allConnectedDeviceInfo.get(i);
                            if (info != null) {
                                String deviceID = info.getDeviceID();
                                if (deviceID != null) {
                                    com.samsung.android.hostmanager.utils.Log.d(TAG, "onReceive DATE_CHANGED or TIME_SET. allConnectedDeviceInfo.size() = " + connectedDeviceCount + ", deviceID = " + deviceID);
                                    // Per device the order is date/time, then the 12/24-hour
                                    // format, then a clock date-string request through
                                    // getClockDateString.
                                    TimeJSONReceiver.getInstance().onlySendDateTime(allConnectedDeviceInfo.get(i).getDeviceID());
                                    TimeJSONReceiver.getInstance().sendTime1224(allConnectedDeviceInfo.get(i).getDeviceID());
                                    getClockDateString(deviceID);
                                } else {
                                    com.samsung.android.hostmanager.utils.Log.d(TAG, "mTimeDateLocaleBroadcastReceiver deviceID is null");
                                }
                            } else {
                                com.samsung.android.hostmanager.utils.Log.d(TAG, "mTimeDateLocaleBroadcastReceiver info is null");
                            }
                        }
                    }
                }
                com.samsung.android.hostmanager.utils.Log.d(TAG, "sened Date,time data to B");

            } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                String tz = intent.getStringExtra("time-zone");
                Log.d(TAG, "TIMEZONE_CHANGED timezone :" + tz);

                if (allConnectedDeviceInfo != null) {
                    int connectedDeviceCount = allConnectedDeviceInfo.size();
                    if (connectedDeviceCount > 0) {
                        for (int i = 0; i < connectedDeviceCount; i++) {
                            String deviceID = allConnectedDeviceInfo.get(i).getDeviceID();
                            Log.d(TAG, "onReceive android.intent.action.TIMEZONE_CHANGED. allConnectedDeviceInfo.size() = " + connectedDeviceCount + ", deviceID = " + deviceID);
                            // An empty or missing "time-zone" extra selects the overloads without
                            // a zone argument.
                            if (!TextUtils.isEmpty(tz)) {
                                TimeJSONReceiver.getInstance().sendTimeZone(allConnectedDeviceInfo.get(i).getDeviceID(), tz);
                                TimeJSONReceiver.getInstance().onlySendDateTime(allConnectedDeviceInfo.get(i).getDeviceID(), tz);
                            } else {
                                TimeJSONReceiver.getInstance().sendTimeZone(allConnectedDeviceInfo.get(i).getDeviceID());
                                TimeJSONReceiver.getInstance().onlySendDateTime(allConnectedDeviceInfo.get(i).getDeviceID());
                            }
                            getClockDateString(deviceID);
                        }
                    }
                }
            } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {

                // Created inside onReceive, which runs on the main thread, so messages are handled
                // on the main Looper. Each message carries one device ID in its Bundle.
                Handler changeLanguage = new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        Bundle bundle = (Bundle) msg.obj;
                        String deviceID = bundle.getString("DEVICEID");
                        com.samsung.android.hostmanager.utils.Log.d(TAG, "android.intent.action.LOCALE_CHANGED deviceID = " + deviceID);
                        TimeJSONReceiver.getInstance().onlySendLocale(deviceID);
                        // Both template tables (types 1 and 2) are refreshed for the new locale
                        // before the lists are sent, so the wearable receives translated defaults.
                        // With two devices this refresh runs once per device message.
                        updateQuickMessagesDbNewLocale(1);
                        updateQuickMessagesDbNewLocale(2);
                        com.samsung.android.hostmanager.utils.Log.d(TAG, "Sending translated messages to Gear since locale has been changed");
                        sendMessageListToWMS(deviceID);
                    }
                };

                Intent intentAction = new Intent();
                intentAction.setAction("android.intent.watchmanager.action.LANGUAGE_CHANGING");
                // The language-changing broadcast goes out at once, ahead of the delayed
                // per-device work.
                BroadcastHelper.sendBroadcast(mContext, intentAction);
                if (allConnectedDeviceInfo != null) {
                    int connectedDeviceCount = allConnectedDeviceInfo.size();
                    if (connectedDeviceCount > 0) {
                        for (int i = 0; i < connectedDeviceCount; i++) {

                            String deviceID = allConnectedDeviceInfo.get(i).getDeviceID();
                            if (deviceID != null) {
                                com.samsung.android.hostmanager.utils.Log.d(TAG, "onReceive android.intent.action.LOCALE_CHANGED. allConnectedDeviceInfo.size() = " + connectedDeviceCount + ", deviceID = " + deviceID);
                                Bundle bundle = new Bundle();
                                bundle.putString("DEVICEID", deviceID);
                                Message msg = new Message();
                                msg.obj = bundle;
                                // Each device gets its own Message and Bundle, delayed by one
                                // second; devices with a null ID are skipped.
                                changeLanguage.sendMessageDelayed(msg, 1000);
                                com.samsung.android.hostmanager.utils.Log.d(TAG, "String of onGoing notification is chagned.");
                            }
                        }
                    }
                }
                // One second later the status list is fetched again and the date format is sent,
                // so devices connected in the meantime are included.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        com.samsung.android.hostmanager.utils.Log.d(TAG, "update date format after chnaging locale");
                        ArrayList<DeviceInfo> allConnectedDeviceInfo = startGetAllWearableStatus();
                        if (allConnectedDeviceInfo != null) {
                            int connectedDeviceCount = allConnectedDeviceInfo.size();
                            if (connectedDeviceCount > 0) {
                                for (int i = 0; i < connectedDeviceCount; i++) {

                                    String deviceID = allConnectedDeviceInfo.get(i).getDeviceID();

                                    com.samsung.android.hostmanager.utils.Log.d(TAG, "onReceive android.intent.action.LOCALE_CHANGED. allConnectedDeviceInfo.size() = " + connectedDeviceCount + ", deviceID = " + deviceID);

                                    TimeJSONReceiver.getInstance().sendDateFormat(allConnectedDeviceInfo.get(i).getDeviceID());
                                }
                            }
                        }
                    }
                }, 1000);
            }
        }
    };

    /**
     * Sends a provider-change message to each connected device unless its connected type is 2. GPS
     * and network providers are checked separately.
     */
    private final BroadcastReceiver mGPSChangedBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            com.samsung.android.hostmanager.utils.Log.d(TAG, "Broadcast onReceive:" + action);

            ArrayList<DeviceInfo> allConnectedDeviceInfo = startGetAllWearableStatus();

            if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
                // Example: isGPSEnabled was seeded true and GPS is turned off. false != true, so
                // the field becomes false and false is sent to each device. If the network
                // provider did not change, its block sends nothing.
                if (isGPSEnabled != mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (allConnectedDeviceInfo != null) {
                        int connectedDeviceCount = allConnectedDeviceInfo.size();
                        if (connectedDeviceCount > 0) {
                            for (int i = 0; i < connectedDeviceCount; i++) {
                                String deviceID = allConnectedDeviceInfo.get(i).getDeviceID();
                                com.samsung.android.hostmanager.utils.Log.d(TAG, "onReceive android.intent.action.PROVIDERS_CHANGED. allConnectedDeviceInfo.size() = " + connectedDeviceCount + ", deviceID = " + deviceID);

                                // A null ICHostManager skips the send entirely, and connected type
                                // 2 skips the send for that device.
                                if (ICHostManager.getInstance() != null)
                                    if (ICHostManager.getInstance().getConnectedType(deviceID) != 2) {
                                        JSONObject jsonStopFindMyDevice = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_GPS_CHANGED_REQ, deviceID, isGPSEnabled);
                                        JSONSender.getInstance().sendNotSecureMessage(jsonStopFindMyDevice.toString());
                                    }
                            }
                        }
                    }
                }
                if (isWPSEnabled != mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    isWPSEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    if (allConnectedDeviceInfo != null) {
                        int connectedDeviceCount = allConnectedDeviceInfo.size();
                        if (connectedDeviceCount > 0) {
                            for (int i = 0; i < connectedDeviceCount; i++) {
                                String deviceID = allConnectedDeviceInfo.get(i).getDeviceID();
                                com.samsung.android.hostmanager.utils.Log.d(TAG, "onReceive android.intent.action.PROVIDERS_CHANGED. allConnectedDeviceInfo.size() = " + connectedDeviceCount + ", deviceID = " + deviceID);

                                if (ICHostManager.getInstance() != null)
                                    if (ICHostManager.getInstance().getConnectedType(deviceID) != 2) {
                                        JSONObject jsonStopFindMyDevice = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WPS_CHANGED_REQ, deviceID, isWPSEnabled);
                                        JSONSender.getInstance().sendNotSecureMessage(jsonStopFindMyDevice.toString());
                                    }
                            }
                        }
                    }
                }
            }
        }

    };
    /**
     * Forwards each matching broadcast to a fixed receiver class in this package by making the
     * intent explicit. On API 26 and later, implicit broadcasts no longer reach most
     * manifest-declared receivers, which makes this relay necessary.
     */
    private final BroadcastReceiver mCalendarBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The incoming intent is modified in place before it is re-sent.
            intent.setComponent(new ComponentName(context.getPackageName(),
                    "com.samsung.accessory.saproviders.sacalendar.SACalendarEventsBroadcastReceiver"));
            sendBroadcast(intent);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "sent intent : " + intent.getAction());
        }
    };
    
    /**
     * Re-sends each incoming alarm broadcast as the explicit intents that CommonUtils builds from
     * it, one sendBroadcast per intent.
     */
    private final BroadcastReceiver mAlarmBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<Intent> l = CommonUtils.convertImplicitToExplicitForBroadCast(context, intent);

            for (Intent i : l) {
            	com.samsung.android.hostmanager.utils.Log.d(TAG, "onReceive i.action = " + i.getAction());
                sendBroadcast(i);
            }
        }
    };
    @Override
    public IBinder onBind(Intent intent) {
        IBinder binder = null;

        com.samsung.android.hostmanager.utils.Log.d(TAG, "G1G2switch:: onBind()");

        String action = intent.getAction();
        if (action != null) {
            if (action.equals("com.samsung.android.hostmanager.service.IUHostManager")) {
                binder = mIUHostManager.asBinder();
            } else if (action.equals("com.samsung.android.hostmanager.service.ICHostManager")) {
                binder = mICHostManager.asBinder();
            } else if (action.equals("com.samsung.android.hostmanager.service.NSHostManager")) {
                binder = mNSHostManager.asBinder();
            } else if (action.equals("com.samsung.android.hostmanager.service.AppGearMediator")) {
                binder = mAppGearMediator.asBinder();
            }

        }
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "G1G2switch:: HostManager is onDestroy()");
        CommonUtils.showToast("HM Destroyed");
        unregisterReceivers();
        unregisterContentObserver();
        com.samsung.android.hostmanager.utils.Log.d(TAG, "CM::onDestroy()::mWearableConnectionManager.deleteController()");
        mWearableConnectionManager.deleteController();
        // Must use the same encryption-context resolver that
        // registerConnectedWearableContentObserver used, or the observer would not be found.
        FileEncryptionUtils.getEncryptionContext(getApplicationContext()).getContentResolver().unregisterContentObserver(connectedWearableContentObserver);
        BroadcastRegister.unregisterReceivers(getApplicationContext());
        // Only a request; the runtime may ignore it.
        System.gc();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        com.samsung.android.hostmanager.utils.Log.e(TAG, "onTrimMemory [" + level + "]");

    }

    /**
     * Writes a registry row for the connected device, marked as connected, and only when it is
     * actually connected; otherwise nothing is written.
     */
    private void setDeviceDBWithConnectedDevice(Context context, Intent intent){
        String deviceId = null;
        int connectedValue = 1;
        final int autoSwitchFeature;
        String model_name = null;
        // A local instance, so this path works whether or not onCreate has set the provider field.
        RegistryDbManagerWithProvider provider = new RegistryDbManagerWithProvider();
        deviceId = getConnectedDeviceId();
        if(deviceId != null) {
            Context protectedContext = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext());
            final SharedPreferences preference = protectedContext.getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE);
            // The auto-switch flag stored in the row is 1 when the device advertises that
            // connection feature and 0 otherwise.
            if(StatusUtils.isSupportFeatureWearable(deviceId, "support.connection.autoconnection")) {
                autoSwitchFeature = 1;
            } else {
                autoSwitchFeature = 0;
            }
            // The model name comes from the "bnr_deviceinfo" preferences, with an empty string
            // when it was never stored.
            model_name = preference.getString("MODEL", "");
            // 2 = connected, 1 = disconnected
            if(isConnected(deviceId)){
                // connectedValue starts at 1 and becomes 2 only here, so the write below runs only
                // for a confirmed connection.
                connectedValue = 2;
            }
            com.samsung.android.hostmanager.utils.Log.d(TAG, "setDeviceDBWithConnectedDevice()::deviceId = " + deviceId + " connectedValue : " + connectedValue);
            if(connectedValue == 2) {
                DeviceRegistryData regData = new DeviceRegistryData(context.getPackageName(), CommonUtils.getConncectedBTAliasName(deviceId), CommonUtils.getOriginalBTName(deviceId), deviceId, 1, connectedValue, model_name, autoSwitchFeature);
                provider.addDeviceRegistryData(regData, context);
            }
        }
    }

    /**
     * Runs once, one second after onCreate. It acts only when connected_wearable contains "gear"
     * (case-insensitive), and it clears the setting when the recorded device is not connected.
     */
    public void setInitialConnectedValue(Context context){
        com.samsung.android.hostmanager.utils.Log.d(TAG, "IU::setInitialConnectedValue()");
        String connected_wearable = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connected_wearable = com.samsung.android.hostmanager.provider.Settings.System.getString(context, "connected_wearable");
            } else {
                connected_wearable = android.provider.Settings.System.getString(context.getContentResolver(), "connected_wearable");
            }
        } catch(android.provider.Settings.SettingNotFoundException e){
            e.printStackTrace();
        }
        Log.d(TAG, "IU::setInitialConnectedValue(), connected_wearable = " + connected_wearable);
        // A null value, from a read failure or a missing key, skips the whole cleanup.
        if(connected_wearable != null && connected_wearable.toLowerCase().contains("gear")){
            String id = null;
            try{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    id = com.samsung.android.hostmanager.provider.Settings.System.getString(context, "connected_wearable_id");
                }
                else{
                    id = android.provider.Settings.System.getString(context.getContentResolver(), "connected_wearable_id");
                }
            }
            catch(android.provider.Settings.SettingNotFoundException e){
                e.printStackTrace();
            }
            Log.d(TAG, "connected_wearable : " + connected_wearable + " id : " + id);
            // With a non-empty ID, both keys are blanked and the registry row is marked
            // disconnected only when isConnected rejects that ID.
            if(id != null && id.isEmpty() == false) {
                boolean isConnected = isConnected(id);
                if(isConnected == false) {
                    Log.d(TAG, "Initialize connected_wearable value");
                    // On API 23 and later, the app's own settings provider is always cleared;
                    // system settings are also cleared when the vendor check passes, and a failure
                    // there is only logged.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        com.samsung.android.hostmanager.provider.Settings.System.putString(context, "connected_wearable", "");
                        com.samsung.android.hostmanager.provider.Settings.System.putString(context, "connected_wearable_id", "");
                        if (CommonUtils.isSamsungDevice()) {
                            try {
                                android.provider.Settings.System.putString(context.getContentResolver(), "connected_wearable", "");
                                android.provider.Settings.System.putString(context.getContentResolver(), "connected_wearable_id", "");
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d(TAG, "CM::write setting exeption = " + e.toString());
                            }
                        }
                    } else {
                        android.provider.Settings.System.putString(context.getContentResolver(), "connected_wearable", "");
                        android.provider.Settings.System.putString(context.getContentResolver(), "connected_wearable_id", "");
                    }
                    RegistryDbManagerWithProvider.updateDeviceRegistryDisconnected(context, id);
                }else{
                    Log.d(TAG, "It's actually connected.");
                }
            }
            else{
                // With no stored ID, only the name key is blanked, because no registry row can be
                // matched.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    com.samsung.android.hostmanager.provider.Settings.System.putString(context, "connected_wearable", "");
                    if (CommonUtils.isSamsungDevice()) {
                        try {
                            android.provider.Settings.System.putString(context.getContentResolver(), "connected_wearable", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(TAG, "CM::write setting exeption = " + e.toString());
                        }
                    }
                }
                else{
                    android.provider.Settings.System.putString(context.getContentResolver(), "connected_wearable", "");
                }
            }
        }
    }

    /**
     * Returns the isConnected column of the first registry row for the device, or 0 when there is
     * no row or the query returns null.
     */
    public int getConnectedByDeviceID(String deviceID){
        int connectStatus = 0;
        DeviceRegistryData deviceRegistryData = null;
        com.samsung.android.hostmanager.utils.Log.d(TAG, "getConnectedByDeviceID: deviceID = " + deviceID);
        // Uses the provider field, so onCreate must have run first.
        ArrayList<DeviceRegistryData> deviceList = (ArrayList<DeviceRegistryData>) provider.queryDevicebyDeviceIdRegistryData(deviceID, mContext);
        if(deviceList != null && deviceList.size() > 0) {
            deviceRegistryData = deviceList.get(0);
            connectStatus = deviceRegistryData.isConnected;
            com.samsung.android.hostmanager.utils.Log.d(TAG, "getConnectedByDeviceID: connectStatus = " + connectStatus);
        }
        else {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "getConnectedByDeviceID: deviceList = " + deviceList);
        }
        return connectStatus;
    }

    public String getDeviceNameByDeviceId(String deviceId){
        String deviceName = null;
        // Returns the deviceName of the first matching row, or null when
        // getDeviceRegistryDataByDeviceId found none.
        DeviceRegistryData deviceRegistryData = getDeviceRegistryDataByDeviceId(deviceId);
        if(deviceRegistryData != null){
            com.samsung.android.hostmanager.utils.Log.i(TAG, "getDeviceNameByDeviceId("+deviceId+") return " + deviceRegistryData.deviceName);
            deviceName = deviceRegistryData.deviceName;
        }
        return deviceName;
    }

    public DeviceRegistryData getDeviceRegistryDataByDeviceId(String deviceId){
        com.samsung.android.hostmanager.utils.Log.d(TAG, "getDeviceRegistryDataByDeviceId Id : " + deviceId);
        DeviceRegistryData deviceRegistryData = null;
        // When several rows share the device ID, the first one returned wins.
        ArrayList<DeviceRegistryData> device = (ArrayList<DeviceRegistryData>) provider.queryDevicebyDeviceIdRegistryData(deviceId, this);
        if(device.size() == 0){
            com.samsung.android.hostmanager.utils.Log.e(TAG, "getDeviceRegistryDataByDeviceId has 0 value");
        }
        else{
            deviceRegistryData = device.get(0);
        }
        return deviceRegistryData;
    }

    /**
     * Same lookup as getDeviceNameByDeviceId, but through a fresh provider and the caller's
     * context, returning the first row's package name. A null device ID skips the query and
     * returns null.
     */
    public String getPackageNameByDeviceID(String deviceID, Context context){
        String packageName = null;
        if(deviceID == null){
            com.samsung.android.hostmanager.utils.Log.d(TAG, "getConnectedWearableDeviceID() deviceID = null");
        }else {
            RegistryDbManagerWithProvider provider = new RegistryDbManagerWithProvider();
            ArrayList<DeviceRegistryData> device = (ArrayList<DeviceRegistryData>) provider.queryDevicebyDeviceIdRegistryData(deviceID, context);
            if(device != null && device.size() > 0) {
                packageName = device.get(0).packagename;
            }else {
                com.samsung.android.hostmanager.utils.Log.d(TAG, "getConnectedWearableDeviceID() deviceID = "+deviceID+" device = "+device);
            }
        }
        return packageName;
    }

    /**
     * Observes connected_wearable with notifyForDescendants set to true. The URI source follows
     * the same API-level and vendor split that connectedWearableContentObserver uses when it reads
     * the value.
     */
    private void registerConnectedWearableContentObserver(Context context){
        com.samsung.android.hostmanager.utils.Log.d(TAG, "registerConnectedWearableContentObserver");
        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(CommonUtils.isSamsungDevice()){
                    FileEncryptionUtils.getEncryptionContext(context).getContentResolver().registerContentObserver
                            (android.provider.Settings.System.getUriFor("connected_wearable"), true, connectedWearableContentObserver);
                } else{
                    FileEncryptionUtils.getEncryptionContext(context).getContentResolver().registerContentObserver
                            (com.samsung.android.hostmanager.provider.Settings.System.getUriFor("connected_wearable"), true, connectedWearableContentObserver);
                }
            }
            else  {
                FileEncryptionUtils.getEncryptionContext(context).getContentResolver().registerContentObserver(
                        android.provider.Settings.System.getUriFor("connected_wearable"), true, connectedWearableContentObserver );}
        }
    }

    private void sendStartHostMAnagerServiceBroadcast(){
        Intent intent = new Intent();
        intent.setAction("com.samsung.android.hostmanager.service.START");
        com.samsung.android.hostmanager.utils.Log.d(TAG, "sendBroadCastToInstalledReceiver()::com.samsung.android.hostmanager.service.START");
        BroadcastHelper.sendBroadcast(this, intent);
    }

    /**
     * setPackage limits delivery to receivers inside this application.
     */
    private void sendStartESIMManagerBroadcast(){
        EsimLog.d(TAG, "sendEsimManagerConnected()");
        Intent intent = new Intent("com.samsung.android.gearoplugin.esim.START");
        intent.setPackage(getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BroadcastHelper.sendBroadcast(this, intent);
    }

    public void startScan(String deviceID){
        mWearableConnectionManager.startScan();
    }

    public boolean startGetConnectdCMProxyState(){
        return mWearableConnectionManager.startGetConnectdCMProxyState();
    }

    /**
     * Despite the method name, no sound is played. When the ringer is not silent and the call
     * state is 0 (TelephonyManager.CALL_STATE_IDLE), the device vibrates for 100 ms.
     */
    public void playDisconnectSound(){
        TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        int callStatus;

        AudioManager mAudioManager;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "AUI mAudioManager.getRingerMode() : "+ mAudioManager.getRingerMode());
        if (mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
            callStatus = telManager.getCallState();
            int alertOnCall = Settings.System.getInt(mContext.getContentResolver(), "alertoncall_mode", 1);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "AUI callStatus : " + callStatus + "  alertOnCall : " + alertOnCall);
            if (callStatus == 0) {
                Vibrator vibrate= (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                vibrate.vibrate(100);
            }
        }
    }

    /**
     * Merges the devices from list 6 and then list 0 into one result, with every entry built using
     * the flags true and false. A device present in both lists appears twice, and null lists are
     * skipped.
     */
    public ArrayList<ConnectionManagerDeviceInfo> startGetConnectedWearableDevices(){
        ArrayList<ConnectionManagerDeviceInfo> connectionManagerDeviceList = new ArrayList<ConnectionManagerDeviceInfo>();
        ArrayList<ScmWearableDevice> sbcConnectedWearableDeviceList = mWearableConnectionManager.getConnectedDeviceList(6);
        ArrayList<ScmWearableDevice> sbcScsConnectedWearableDeviceList  = mWearableConnectionManager.getConnectedDeviceList(0);

        if(sbcConnectedWearableDeviceList != null) {
            for (ScmWearableDevice connectedDevice : sbcConnectedWearableDeviceList) {
                ConnectionManagerDeviceInfo connectionManagerDeviceInfo = new ConnectionManagerDeviceInfo();
                connectionManagerDeviceInfo.setConnectionManagerDeviceInfo(connectedDevice.getBTAddress(), connectedDevice.getBTName(), connectedDevice.getBTCOD(),
                        true, false);
                connectionManagerDeviceList.add(connectionManagerDeviceInfo);
            }
        }
        if(sbcScsConnectedWearableDeviceList != null) {
            for (ScmWearableDevice connectedDevice : sbcScsConnectedWearableDeviceList) {
                ConnectionManagerDeviceInfo connectionManagerDeviceInfo = new ConnectionManagerDeviceInfo();
                connectionManagerDeviceInfo.setConnectionManagerDeviceInfo(connectedDevice.getBTAddress(), connectedDevice.getBTName(), connectedDevice.getBTCOD(),
                        true, false);
                connectionManagerDeviceList.add(connectionManagerDeviceInfo);
            }
        }
        return connectionManagerDeviceList;
    }

    /**
     * Returns every bonded device with a connected flag. A bonded address counts as connected when
     * it appears in list 6 or, if not found there, in list 0. Example: bonded {A, B}, list 6 {B},
     * list 0 empty gives A false and B true.
     */
    public ArrayList<ConnectionManagerDeviceInfo> startGetAllBondedWearableDevices(){
        ArrayList<ConnectionManagerDeviceInfo> connectionManagerDeviceList = new ArrayList<ConnectionManagerDeviceInfo>();
        com.samsung.android.hostmanager.utils.Log.d(TAG, "CM::startGetAllBondedWearableDevices() - mProxy is not null");
        ArrayList<ScmWearableDevice> sbcBondedWearableDeviceList = mWearableConnectionManager.getBondedDeviceList();
        ArrayList<ScmWearableDevice> sbcConnectedWearableDeviceList = mWearableConnectionManager.getConnectedDeviceList(6);
        ArrayList<ScmWearableDevice>  sbcScsConnectedWearableDeviceList = mWearableConnectionManager.getConnectedDeviceList(0);


        if(sbcBondedWearableDeviceList != null){
            com.samsung.android.hostmanager.utils.Log.d(TAG, "startGetAllBondedWearableDevices() - sbcBondedWearableDeviceList is not null");
            if (sbcBondedWearableDeviceList.size() == 0){
                com.samsung.android.hostmanager.utils.Log.d(TAG, "startGetAllBondedWearableDevices() - No Bonded Device");
            }else{
                com.samsung.android.hostmanager.utils.Log.d(TAG, "startGetAllBondedWearableDevices() - sbcBondedWearableDeviceList = "+sbcBondedWearableDeviceList.size());


                boolean isConnected;

                // The sizes are read once before the loop; both lists are expected to be non-null
                // once the bonded list is non-empty.
                int sbcConnectedWearableDeviceListSize = sbcConnectedWearableDeviceList.size();
                int sbcScsConnectedWearableDeviceListSize = sbcScsConnectedWearableDeviceList.size();

                for (ScmWearableDevice bondedDevice : sbcBondedWearableDeviceList) {
                    ConnectionManagerDeviceInfo connectionManagerDeviceInfo = new ConnectionManagerDeviceInfo();
                    isConnected = false;
                    if (sbcConnectedWearableDeviceListSize != 0) {
                        for (ScmWearableDevice connectedDevice : sbcConnectedWearableDeviceList) {
                            if (connectedDevice.getBTAddress().equals(bondedDevice.getBTAddress())) {
                                com.samsung.android.hostmanager.utils.Log.d(TAG, "CM::startGetAllBondedWearableDevices() - ConnectedDevice = " + connectedDevice.getBTAddress());
                                isConnected = true;
                                break;
                            }
                        }
                    }

                    if (!isConnected && sbcScsConnectedWearableDeviceListSize != 0) {
                        for (ScmWearableDevice connectedDevice : sbcScsConnectedWearableDeviceList) {
                            if (connectedDevice.getBTAddress().equals(bondedDevice.getBTAddress())) {
                                com.samsung.android.hostmanager.utils.Log.d(TAG, "CM::startGetAllBondedWearableDevices() - SCS ConnectedDevice = " + connectedDevice.getBTAddress());
                                isConnected = true;
                                break;
                            }
                        }
                    }

                    connectionManagerDeviceInfo.setConnectionManagerDeviceInfo(bondedDevice.getBTAddress(), bondedDevice.getBTName(), bondedDevice.getBTCOD(),
                            true, isConnected);

                    connectionManagerDeviceList.add(connectionManagerDeviceInfo);
                }
            }
        }
        return connectionManagerDeviceList;
    }

    // Returns 1 for an SBC-connected device, 2 for an SCS-connected device, -1 otherwise.
    public int startGetConnectedWearableType(String BTAddress){
        // Checks list 6 first, so an address found in both lists reports 1. A null manager or an
        // empty address skips both checks and keeps -1.
        int wearableType = -1;

        if(mWearableConnectionManager != null && !TextUtils.isEmpty(BTAddress)) {
            ArrayList<ScmWearableDevice> sbcConnectedWearableDeviceList = mWearableConnectionManager.getConnectedDeviceList(6);
            if(sbcConnectedWearableDeviceList != null && !sbcConnectedWearableDeviceList.isEmpty()) {
                for (ScmWearableDevice connectedDevice : sbcConnectedWearableDeviceList) {
                    if(BTAddress.equals(connectedDevice.getBTAddress())) {
                        wearableType = 1;
                        return wearableType;
                    }
                }
            }

            sbcConnectedWearableDeviceList  = mWearableConnectionManager.getConnectedDeviceList(0);
            if(sbcConnectedWearableDeviceList != null && sbcConnectedWearableDeviceList.size() != 0) {
                for (ScmWearableDevice connectedDevice : sbcConnectedWearableDeviceList) {
                    if(BTAddress.equals(connectedDevice.getBTAddress())) {
                        wearableType = 2;
                        return wearableType;
                    }
                }
            }
        }
        return wearableType;
    }

    public String getConnectedDeviceId(){
        // The connected device ID for one fixed type key. Many methods here use the same lookup to
        // find the device they act on.
        return WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
    }

    /**
     * Looks up the registry row, then answers by key. Example: key "wearable_connect_type" for an
     * address present in list 0 only gives that address followed by "#2". An unknown key or an
     * empty result gives null.
     */
    public String getConnectedDeviceInfo(String deviceId, String key){
        RegistryDbManagerWithProvider provider = new RegistryDbManagerWithProvider();
        String value = null;
        int wearabletype;
        List<DeviceRegistryData> list = provider.queryDevicebyDeviceIdRegistryData(deviceId, mContext);
        if(!list.isEmpty()) {
            // A switch on a null String throws NullPointerException, so a null key fails here once
            // the registry has a row.
            switch (key) {
                case "wearable_connect_type":
                    wearabletype = startGetConnectedWearableType(deviceId);
                    value = deviceId + "#" + wearabletype;
                    break;
                case "wearable_device_name":
                    value = list.get(0).deviceName;
                    break;
                case "wearable_package_name":
                    value = list.get(0).packagename;
                    break;
                case "connected_wearable_device_name": //model name of the connected device
                    /*get model name from the registry db*/
                    value = list.get(0).deviceModelName;
            }
        }

        return value;
    }

    /**
     * Returns the status manager's sync result. An unsupported device or a missing manager returns
     * false after logging.
     */
    public boolean startSyncWearableStatus(final String deviceID) {
        IStatusManager statusManager = null;
        try {
            DeviceManager deviceManager = WearableDeviceFactory.getInstance().getDeviceManager(deviceID);
            if (deviceManager != null) {
                statusManager = deviceManager.getStatusManager();
            } else {
                com.samsung.android.hostmanager.utils.Log.e(TAG, "ST::startSyncWearableStatus()::deviceManager is null");
            }
        } catch (DeviceNotSupportedException e1) {
            e1.printStackTrace();
        }

        if (statusManager != null) {
            return statusManager.syncWearableStatus();
        } else {
            com.samsung.android.hostmanager.utils.Log.e(TAG, "ST::startSyncWearableStatus()::statusManager is null");
        }
        return false;
    }

    public List<HistoryInfo> requestDBQuery(String deviceID, int queryType){
        // getBnRManager returns null for an unsupported device, so this method and the other
        // backup passthroughs require a device it supports.
        return getBnRManager(deviceID).requestDBQuery(deviceID, queryType);
    }

    public List<BackupInfo> getBackupList(String deviceID) throws RemoteException {
        return getBnRManager(deviceID).getBackupList(deviceID);
    }

    public boolean startBackupWearable(String deviceID, String appPackage, int backupType){
        boolean result = false;
        // An empty package name or "SCloud" starts the all-data backup and reports true without
        // waiting for a result; any other name uses the per-package backup result. A null
        // appPackage throws here.
        if (appPackage.length() == 0 || appPackage.equals("SCloud")) {
            getBnRManager(deviceID).appDataBackup(deviceID, backupType);
            result = true;
        }else {
            result = getBnRManager(deviceID).backupWearable(deviceID, appPackage, backupType);
        }
        return result;
    }

    public void cloudBackup(String path, int type, String deviceID, String appPackage) throws RemoteException{

    }

    public void cloudRestore(String path, int type, String deviceID, String appID, String appVersion) throws RemoteException{

    }

    public boolean startRestoreWearable(BackupInfo restoreInfo, String deviceID, String appID, String appVersion){
        String appid = "1";
        return getBnRManager(deviceID).restoreWearable(restoreInfo, deviceID, appid, appVersion);
    }

    public boolean startRemoveBackupData(String deviceID, BackupInfo restoreInfo){
        return getBnRManager(deviceID).removeBackupData(deviceID, restoreInfo);
    }

    public boolean isBackupAvailable(final String deviceID){
        // Reports whether the backup subfolder for this device's manager exists on internal
        // storage; it does not check the folder's contents.
        final String backupDirPath = BackupRestoreUtils.getInternalPathForDeviceTypeBackupSubFolder(
                            mContext, getBnRManager(deviceID));
        File file = new File(backupDirPath);
        return file.exists();
    }


    public boolean startInstallApp(String deviceID, String packageName, int from) {
        com.samsung.android.hostmanager.utils.Log.d(PM_TAG,
                TAG + ": startInstallApp()" + deviceID + " ,apppath:" + packageName);

        boolean ret = true;
        // Returns false when no package manager resolves; otherwise the install result, with null
        // passed as the third argument.
        IPackageManager mPackageManager = getPackageManager(deviceID);

        if (null != mPackageManager) {
            ret = mPackageManager.installApp(deviceID, packageName, null, from);
        } else {
            ret = false;
        }

        return ret;
    }

    public boolean startUninstallWatchFace(String deviceId, String packageName, String watchFaceType) {
        com.samsung.android.hostmanager.utils.Log.d(PM_TAG,
                TAG + ": startUninstallWatchFace()" + deviceId + " ,packageName:" + packageName
                + " ,clockType:" + watchFaceType);

        boolean ret;

        // Unlike the app methods, watch-face removal goes through the clock settings receiver and
        // does not use a package manager.
        ret = ClockSettingsJSONReceiver.getInstance().uninstallWatchFace(deviceId, packageName, watchFaceType);

        return ret;
    }

    public boolean startUninstallApp(String deviceID, String packageName, int from) {
        com.samsung.android.hostmanager.utils.Log.d(PM_TAG,
                TAG + ": startUninstallApp()" + deviceID + " ,packageName:" + packageName);

        IPackageManager mPackageManager = getPackageManager(deviceID);
        // Always passes false for the app-store flag, so removals started here are never marked as
        // app-store removals.
        boolean fromAppStore = false;
        boolean ret = true;

        if (null != mPackageManager) {
            ret = mPackageManager.uninstallApp(deviceID, packageName, from, fromAppStore);
        } else {
            ret = false;
        }
        return ret;
    }

    public boolean startUpdateApp(int appID, int appVersion) {
        com.samsung.android.hostmanager.utils.Log.d(PM_TAG,
                TAG + ": startUpdateApp()" + appID + " ,appVersion:" + appVersion);

        boolean ret = false;

        return ret;
    }

    public void startInstallTizenApp(String packagePath, int from) {
        com.samsung.android.hostmanager.utils.Log.d(PM_TAG,
                TAG + ": startInstallTizenApp()" + packagePath + " ,from:" + from);
        IPackageManager mPackageManager;
        WearableDeviceFactory mWearableDeviceFactory = WearableDeviceFactory.getInstance();
        // Both overloads install on the connected device, not on a caller-chosen one; nothing
        // happens when no package manager resolves.
        String DeviceId  = mWearableDeviceFactory.getConnectedDeviceIdByType("Gear");
        mPackageManager = getPackageManager(DeviceId);
        if (null != mPackageManager) {
            mPackageManager.installWGT(packagePath, from);
        }
    }

    public void startInstallTizenApp(String actionId, String packagePath, int from) {
        com.samsung.android.hostmanager.utils.Log.d(PM_TAG,
                TAG + ": startInstallTizenApp()" + packagePath + " ,from:" + from + " actionId "
                + actionId);
        IPackageManager mPackageManager;
        WearableDeviceFactory mWearableDeviceFactory = WearableDeviceFactory.getInstance();
        String DeviceId  = mWearableDeviceFactory.getConnectedDeviceIdByType("Gear");
        mPackageManager = getPackageManager(DeviceId);
        if (null != mPackageManager) {
            mPackageManager.installWGT(actionId, packagePath, from);
        }
    }




    /**
     * Logging only. Values 1 to 4 map to the labels shown; other values, such as the 6 accepted by
     * startManageConnectionInfo, log nothing.
     */
    private void printConntype(int conntype) {
        switch (conntype) {
            case 1:
                com.samsung.android.hostmanager.utils.Log.d(TAG,
                        "CM::startManageConnectionInfo() conntype is CONNECT");
                break;

            case 2:
                com.samsung.android.hostmanager.utils.Log.d(TAG,
                        "CM::startManageConnectionInfo() conntype is DISCONNECT");
                break;

            case 3:
                com.samsung.android.hostmanager.utils.Log.d(TAG,
                        "CM::startManageConnectionInfo() conntype is CHANGECONNECTION");
                break;

            case 4:
                com.samsung.android.hostmanager.utils.Log.d(TAG,
                        "CM::startManageConnectionInfo() conntype is CONNECT_BY_DEVICE_PICKER");
                break;
        }
    }

    public void initConnType() {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "initConnType()");
        // Resets the stored connection type to -1. startManageConnectionInfo stores a new type
        // only after a successful call.
        SAPHolder.setHostManagerConnectionType(-1);
    }

    public int turnOffACMode(String deviceID, boolean turnOff) {
        // -1 is returned when no connection manager is set; otherwise the manager's own result.
        int connResult = -1;
        if (mWearableConnectionManager != null) {
            connResult = mWearableConnectionManager.turnOffACMode(deviceID, turnOff);
        }
        Log.d(TAG, "CM::startManageConnectionInfo() connResult = " + connResult);
        return connResult;
    }


    /**
     * Returns the connection manager's result, or -1 when there is no manager or the address is
     * rejected. For connect-type requests (1, 4, 6) a foreign connected_wearable value is cleared
     * first.
     */
    public int startManageConnectionInfo(String deviceID, int conntype) {
        int connResult = -1;
        printConntype(conntype);

        if (conntype == 1 || conntype == 4 || conntype == 6) {

            String connected_wearable = null;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    connected_wearable = com.samsung.android.hostmanager.provider.Settings.System.getString(
                            getApplicationContext(), "connected_wearable");
                } else {
                    connected_wearable = Settings.System.getString(getContentResolver(),
                            "connected_wearable");
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            // Runs only when the setting was read and does not contain "gear". Writing a value
            // containing "gear" and then empty strings leaves both keys blank, and each write
            // notifies observers. connectedWearableContentObserver ignores both values because the
            // first contains "gear" and the second is empty.
            if ((connected_wearable != null) && (!connected_wearable.toLowerCase().contains("gear"))) {
                com.samsung.android.hostmanager.utils.Log.d("CrossConnection", "StartManageConnectionInfo, Write Gear");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    com.samsung.android.hostmanager.provider.Settings.System.putString(getApplicationContext(),
                            "connected_wearable", "Gear2");
                    com.samsung.android.hostmanager.provider.Settings.System.putString(getApplicationContext(),
                            "connected_wearable", "");
                    com.samsung.android.hostmanager.provider.Settings.System.putString(getApplicationContext(),
                            "connected_wearable_id", "");
                    // The system-settings copy is written only when the vendor check passes; a
                    // failure there is logged and the app-provider writes stay in place.
                    if (CommonUtils.isSamsungDevice()) {
                        try {
                            Settings.System.putString(getContentResolver(), "connected_wearable",
                                    "Gear2");
                            Settings.System.putString(getContentResolver(), "connected_wearable",
                                    "");
                            Settings.System.putString(getContentResolver(),
                                    "connected_wearable_id", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(TAG, "CM::write setting exeption = " + e.toString());
                        }

                    }
                } else {
                    Settings.System.putString(getContentResolver(), "connected_wearable",
                            "Gear2");
                    Settings.System.putString(getContentResolver(), "connected_wearable",
                            "");
                    Settings.System.putString(getContentResolver(), "connected_wearable_id",
                            "");
                }
            }
        }

        if (mWearableConnectionManager != null) {
            try {
                connResult = mWearableConnectionManager.manageConnectionInfo(deviceID, conntype);

                // Only a 0 result stores the conntype in SAPHolder, so failed attempts leave the
                // previous type.
                if (connResult == 0)
                    SAPHolder.setHostManagerConnectionType(conntype);
            } catch (InvalidBTAddressException e) {
                e.printStackTrace();
            }
        }

        Log.d(TAG, "CM::startManageConnectionInfo() connResult = " + connResult);
        return connResult;
    }

    public void setAutoSwitchOffOn(String deviceID, boolean enable) {
        if (mWearableConnectionManager != null) {
            mWearableConnectionManager.setAutoSwitchOffOn(deviceID, enable);
        }
    }



    public boolean startManageSetupInfo(int setupCategory, String deviceID) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "startManageSetupInfo() deviceID = " + deviceID);

        // A null or empty device ID skips the request entirely.
        if (deviceID != null && deviceID.length() >= 1) {
            SetupManager mSetupManager = ManagerUtils.getSetupMgr(deviceID);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "startManageSetupInfo() "
                    + "setupmgr = " + mSetupManager + ", deviceID = " + deviceID);
            // getSetupMgr is expected to return a manager for any non-empty ID here, because the
            // result is used without a check.
            mSetupManager.manageSetupInfo(setupCategory);

        }
        return false;
    }



    public ArrayList<DeviceInfo> startGetAllWearableStatus() {
        com.samsung.android.hostmanager.utils.Log.i(TAG, "ST::startGetAllWearableStatus()");

        ArrayList<DeviceInfo> arrayDeviceInfo = null;

        // Delegates to ICHostManager. Receivers in this class treat a null result as no connected
        // devices.
        if (mICHostManager != null) {
            arrayDeviceInfo = mICHostManager.getAllWearableStatus();
        }
        else {
            com.samsung.android.hostmanager.utils.Log.e(TAG, "ST::startGetAllWearableStatus()::mICHostManager is null");
        }

        return arrayDeviceInfo;
    }



    public DeviceInfo startGetWearableStatus(String deviceId) {
        com.samsung.android.hostmanager.utils.Log.i(TAG, "ST::startGetWearableStatus()::deviceId=" + deviceId);

        DeviceInfo deviceInfo = null;

        if (mICHostManager != null) {
            deviceInfo = mICHostManager.getWearableStatus(deviceId);
        }
        else {
            com.samsung.android.hostmanager.utils.Log.e(TAG, "ST::startGetWearableStatus()::mICHostManager is null");
        }

        return deviceInfo;
    }



    public DeviceInfo startGetHostStatus() {
        com.samsung.android.hostmanager.utils.Log.i(TAG, "ST::startGetHostStatus()");

        DeviceInfo deviceInfo = null;

        if (mICHostManager != null) {
            deviceInfo = mICHostManager.getHostStatus();
        }
        else {
            com.samsung.android.hostmanager.utils.Log.e(TAG, "ST::startGetHostStatus()::mICHostManager is null");
        }

        return deviceInfo;
    }

    public SettingsSetup startGetSettingsSetup(String deviceID) {
        // The setup manager is used without a null check, so the device ID must map to one.
        SetupManager mSetupManager = ManagerUtils.getSetupMgr(deviceID);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "startGetSettingsSetup() "
                + "setupmgr = " + mSetupManager + ", deviceID = " + deviceID);

        SetupManager.DeviceSetup setup = mSetupManager.getDeviceSetup();

        if (setup == null) {
            com.samsung.android.hostmanager.utils.Log.e(
                    TAG,
                    "startGetSettingsSetup() setupmgr.getDeviceSetup() is Null!. start Re-fill DeviceSetup data....");
            // Replays setup categories 2 to 13 when no DeviceSetup exists: the loop starts at 1
            // but skips it, giving 12 calls. The same refill appears in the other setup getters.
            for (int i = 1; i < 14; i++) {
                if (i != 1)
                    mSetupManager.manageSetupInfo(i);
            }
            com.samsung.android.hostmanager.utils.Log.e(
                    TAG,
                    "startGetSettingsSetup() setupmgr.getDeviceSetup() is Null!. end Re-fill Done. setupmgr.getDeviceSetup() is "
                            + mSetupManager.getDeviceSetup());
        }
        // Read after the refill, so it reflects any data the refill loaded.
        return mSetupManager.getSettingsSetup();
    }



    public void cancelFileonSending(int transferID, String packageName) {
        // Forwards cancellation of an in-flight file transfer, identified by transfer ID and
        // package, to ICHostManager.
        mICHostManager.cancelFileonSending(transferID, packageName);
    }

    public ArrayList<ClocksSetup> startGetClockSetup(String deviceID) {
        com.samsung.android.hostmanager.utils.Log.i(TAG, "startGetClockSetup() - deviceID : " + deviceID);
        SetupManager mSetupManager = ManagerUtils.getSetupMgr(deviceID);
        // Category 6 is refreshed before the list is read. A null manager returns null instead of
        // an empty list.
        if (mSetupManager != null)
            mSetupManager.manageSetupInfo(6);
        else
            com.samsung.android.hostmanager.utils.Log.e(TAG, "setupMgr is null!!!");

        return (mSetupManager != null) ? mSetupManager.getClockSetupList() : null;
    }

    public ArrayList<ClocksOrderSetup> startGetClockOrderSetup(String deviceID) {
        com.samsung.android.hostmanager.utils.Log.i(TAG, "startGetClockOrderSetup() - deviceID : " + deviceID);
        SetupManager mSetupManager = ManagerUtils.getSetupMgr(deviceID);
        // Same refresh-then-read pattern as startGetClockSetup, with category 11 for the clock
        // order.
        if (mSetupManager != null)
            mSetupManager.manageSetupInfo(11);
        else
            com.samsung.android.hostmanager.utils.Log.e(TAG, "setupMgr is null!!!");

        return (mSetupManager != null) ? mSetupManager.getClockOrderSetupList() : null;
    }

    public void startRecoveryClocksSetupList(String deviceID) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "startRecoveryClocksSetupList() - deviceID : " + deviceID);
        SetupManager mSetupManager = ManagerUtils.getSetupMgr(deviceID);
        if (mSetupManager != null) {
            // The file name is appended directly to getDataFullPath, so that path must end with a
            // separator.
            String fileName = mSetupManager.getDataFullPath() + "clocklist.xml";
            File f = new File(fileName);
            // A missing file or a zero-length file causes a fresh request to the wearable; the
            // empty file is deleted first. Any non-empty file is loaded into DeviceSetup instead.
            if (!f.exists() || (f.exists() && f.length() == 0)) {
                if ( !f.exists() )
                    com.samsung.android.hostmanager.utils.Log.e(TAG, "clocklist.xml does not exist!!!");
                else if ( f.length() == 0 ) {
                    com.samsung.android.hostmanager.utils.Log.e(TAG, "clocklist.xml length is 0!!!");
                    f.delete();
                }
                com.samsung.android.hostmanager.utils.Log.e(TAG, "send mgr_clockslist_req!!!");

                JSONObject json = MsgUtil.toJSON(Watchfaces.MGR_CLOCKSLIST_REQ, deviceID);
                // Sent over the non-secure channel; the reply is handled elsewhere.
                JSONSender.getInstance().sendNotSecureMessage(json.toString());

            } else {
                mSetupManager.getDeviceSetup().setSetupDataFromFile("clocklist.xml");
            }
        }
    }

    public void startSetSettingsSetup(String deviceID, String tagName, String tagValue) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "deviceID : " + deviceID + " , tag : "
                + tagName + " , value : " + tagValue);
        SetupManager mSetupManager = ManagerUtils.getSetupMgr(deviceID);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "startSetSettingsSetup() "
                + "setupmgr = " + mSetupManager + ", deviceID = " + deviceID);

        boolean enabled = false;

        if (mSetupManager != null) {
            // The local setup is updated first, then the change is sent to the device. Only the
            // "smartrelay" tag leads to a message, through requestChangeSettings.
            mSetupManager.setChangedSettingsSetup(tagName, tagValue);
            requestChangeSettings(deviceID, tagName, tagValue);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "mSetupManager is not null");

            SettingsSetup settingSetup = mSetupManager.getSettingsSetup();
            if (settingSetup != null) {
                com.samsung.android.hostmanager.utils.Log.d(TAG, "settingSetup is not null");
                // Read only to log the smart-relay state after the change; it does not affect the
                // result.
                enabled = settingSetup.getSmart();
            }

        }
        com.samsung.android.hostmanager.utils.Log.d(TAG, "smart relay value = " + enabled);
    }


    public ArrayList<MyWidgetsSetup> getMyWidgetsSetup(String deviceID) {
        SetupManager mSetupManager = ManagerUtils.getSetupMgr(deviceID);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "getMyWidgetsSetup() "
                + "setupmgr = " + mSetupManager + ", deviceID = " + deviceID);

        // A missing manager gives an empty list rather than null.
        if (mSetupManager == null) {
            return new ArrayList<MyWidgetsSetup>();
        }

        // Captured before any refill, so the logs below show the list as it was before refilling;
        // the method returns a fresh read at the end.
        ArrayList<MyWidgetsSetup> myappslist = mSetupManager.getMyWidgetsSetupList();
        SetupManager.DeviceSetup setup = mSetupManager.getDeviceSetup();

        // A missing DeviceSetup triggers the full 2-to-13 refill; with DeviceSetup present, only
        // an empty or null widget list triggers category 12.
        if (setup == null) {
            com.samsung.android.hostmanager.utils.Log.e(
                    TAG,
                    "startGetMyWidgetsSetup() setupmgr.getDeviceSetup() is Null!. start Re-fill DeviceSetup data....");
            for (int i = 1; i < 14; i++) {
                if (i != 1)
                    mSetupManager.manageSetupInfo(i);
            }
            com.samsung.android.hostmanager.utils.Log.e(
                    TAG,
                    "startGetMyWidgetsSetup() setupmgr.getDeviceSetup() is Null!. end Re-fill Done. setupmgr.getDeviceSetup() is "
                            + mSetupManager.getDeviceSetup());
        }
        else if (myappslist == null ||
                (myappslist != null && myappslist.size() < 1)) {
            com.samsung.android.hostmanager.utils.Log.e(
                    TAG,
                    "startGetMyWidgetsSetup() setupmgr.getDeviceSetup() is Null!. start Re-fill. myappslist = "
                            + myappslist);

            mSetupManager.manageSetupInfo(12);
            com.samsung.android.hostmanager.utils.Log.e(
                    TAG,
                    "startGetMyWidgetsSetup() setupmgr.getDeviceSetup() is Null!. end Re-fill Done. myappslist = "
                            + myappslist
                            + ((myappslist != null) ? "mywidgetslist size is " + myappslist.size()
                            : "myappslist is Null !!"));
        }

        return mSetupManager.getMyWidgetsSetupList();
    }



    public ArrayList<WidgetOrderList> getMyWidgetOrder(String deviceID) {
        SetupManager mSetupManager = ManagerUtils.getSetupMgr(deviceID);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "getMyWidgetOrder() "
                + "setupmgr = " + mSetupManager + ", deviceID = " + deviceID);
        // Goes through startManageSetupInfo, which skips null or empty IDs. The list is still read
        // afterwards, so such an ID needs a setup manager to avoid a failure.
        startManageSetupInfo(13, deviceID);

        return mSetupManager.getWidgetOrderList();
    }

    public ArrayList<MyAppsSetup> startGetMyAppsSetup(String deviceID) {
        SetupManager mSetupManager = ManagerUtils.getSetupMgr(deviceID);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "startGetMyAppsSetup() "
                + "setupmgr = " + mSetupManager + ", deviceID = " + deviceID);
        // Same guard and refill pattern as getMyWidgetsSetup; here an empty app list refills
        // category 2 only.
        if (mSetupManager == null) {
            return new ArrayList<MyAppsSetup>();
        }
        ArrayList<MyAppsSetup> myappslist = mSetupManager.getMyAppsSetupList();
        SetupManager.DeviceSetup setup = mSetupManager.getDeviceSetup();

        if (setup == null) {
            com.samsung.android.hostmanager.utils.Log.e(
                    TAG,
                    "startGetMyAppsSetup() setupmgr.getDeviceSetup() is Null!. start Re-fill DeviceSetup data....");
            for (int i = 1; i < 14; i++) {
                if (i != 1)
                    mSetupManager.manageSetupInfo(i);
            }
            com.samsung.android.hostmanager.utils.Log.e(
                    TAG,
                    "startGetMyAppsSetup() setupmgr.getDeviceSetup() is Null!. end Re-fill Done. setupmgr.getDeviceSetup() is "
                            + mSetupManager.getDeviceSetup());
        }
        else if (myappslist == null ||
                (myappslist != null && myappslist.size() < 1)) {
            com.samsung.android.hostmanager.utils.Log.e(
                    TAG,
                    "startGetMyAppsSetup() setupmgr.getDeviceSetup() is Null!. start Re-fill. myappslist = "
                            + myappslist);

            mSetupManager.manageSetupInfo(2);
            com.samsung.android.hostmanager.utils.Log.e(
                    TAG,
                    "startGetMyAppsSetup() setupmgr.getDeviceSetup() is Null!. end Re-fill Done. myappslist = "
                            + myappslist
                            + ((myappslist != null) ? "myappslist size is " + myappslist.size()
                            : "myappslist is Null !!"));
        }

        return mSetupManager.getMyAppsSetupList();
    }




    public ArrayList<FontsSetup> startGetFontsSetup(String deviceID) {
        SetupManager mSetupManager = ManagerUtils.getSetupMgr(deviceID);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "startGetFontsSetup() "
                + "setupmgr = " + mSetupManager + ", deviceID = " + deviceID);
        // No null check, unlike startGetMyAppsSetup, so the device must have a setup manager.
        SetupManager.DeviceSetup setup = mSetupManager.getDeviceSetup();

        if (setup == null) {
            com.samsung.android.hostmanager.utils.Log.e(
                    TAG,
                    "startGetFontsSetup() setupmgr.getDeviceSetup() is Null!. start Re-fill DeviceSetup data....");
            for (int i = 1; i < 14; i++) {
                if (i != 1)
                    mSetupManager.manageSetupInfo(i);
            }
            com.samsung.android.hostmanager.utils.Log.e(
                    TAG,
                    "startGetFontsSetup() setupmgr.getDeviceSetup() is Null!. end Re-fill Done. setupmgr.getDeviceSetup() is "
                            + mSetupManager.getDeviceSetup());
        }
        return mSetupManager.getFontsSetupList();
    }

	public ArrayList<TTSSetup> startGetTTSSetup(String deviceID) {
		SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
		Log.d(TAG, "startGetTTSSetup() setupmgr = " + setupmgr+", deviceID = "+deviceID);
		SetupManager.DeviceSetup devicesetup = setupmgr.getDeviceSetup();
		if (devicesetup == null) {
			// Same 2-to-13 refill as the other getters, used only when no DeviceSetup exists.
			Log.e(TAG, "startGetTTSSetup() setupmgr.getDeviceSetup() is Null!. start Re-fill DeviceSetup data....");
			// refill every setup category except category 1
			for (int category = 1; category < 14; category++) {
				if (category != 1) {
					setupmgr.manageSetupInfo(category);
				}
			}
			Log.e(TAG, "startGetTTSSetup() setupmgr.getDeviceSetup() is Null!. end Re-fill Done. setupmgr.getDeviceSetup() is "+setupmgr.getDeviceSetup());
		}
		return setupmgr.getTTSSetupList();
	}

	public ArrayList<IMESetup> startGetIMESetup(String deviceID) {
		SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
		Log.d(TAG, "startGetIMESetup() setupmgr = " + setupmgr+", deviceID = "+deviceID);
		SetupManager.DeviceSetup devicesetup = setupmgr.getDeviceSetup();
		if (devicesetup == null) {
			Log.e(TAG, "startGetIMESetup() setupmgr.getDeviceSetup() is Null!. start Re-fill DeviceSetup data....");
			// refill every setup category except category 1
			for (int category = 1; category < 14; category++) {
				if (category != 1) {
					setupmgr.manageSetupInfo(category);
				}
			}
			Log.e(TAG, "startGetIMESetup() setupmgr.getDeviceSetup() is Null!. end Re-fill Done. setupmgr.getDeviceSetup() is "+setupmgr.getDeviceSetup());
		}
		return setupmgr.getIMESetupList();
	}

	public ArrayList<AppsOrderSetup> startGetAppsOrderSetup(String deviceID) {
		// The apps order is refreshed through startManageSetupInfo before the list is read.
		SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
		Log.d(TAG, "startGetAppsOrderSetup() setupmgr = " + setupmgr+", deviceID = "+deviceID);
		// 7: apps order setup category
		startManageSetupInfo(7, deviceID);
		return setupmgr.getAppsOrderSetupList();
	}

	public void startSetClocksSetup(String deviceID, ArrayList<ClocksSetup> clocksSetupList, String idleClockPkgName) {
		Log.i(TAG, "startSetClocksSetup() - deviceID : " + deviceID+" / idleClockPkgName : "+idleClockPkgName);
		Log.d(TAG, "startSetClocksSetup clocksSetupList:"+clocksSetupList);
		
		// The in-memory clock list changes first and the XML is written after it. A parser or
		// transformer failure is only printed, so memory and file can then disagree.
		SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
		if(setupMgr!=null){
			setupMgr.setChangedClockSetup(clocksSetupList);
			try {
	            // Writes to clocklist.xml, the same file startRecoveryClocksSetupList checks.
	            ClockUtils.writeClocksListXML(setupMgr.getDataFullPath()+"clocklist.xml", clocksSetupList);
            } catch (ParserConfigurationException e) {
	            e.printStackTrace();
            } catch (TransformerException e) {
	            e.printStackTrace();
            }
		}else{
			Log.e(TAG, "setupMgr is null!!!");
		}
	}

	public void startSetClocksOrderSetup(String deviceID, ArrayList<ClocksOrderSetup> clocksOrderList) {
		Log.i(TAG, "startSetClocksOrderSetup() - deviceID : " + deviceID);
		SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
		if(setupMgr!=null){
			setupMgr.setChangedClocksOrderSetup(clocksOrderList);
			try {
				// Any exception while saving is printed; the changed order stays in memory.
				setupMgr.saveClocksOrderXML();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			Log.e(TAG, "setupMgr is null!!!");
		}
	}
	
	public void getClockDateString(String deviceID)
	{
		Log.d(TAG, "HostManager Side getClockDateString(From App)");
		// Also called for each device by the date, time-zone and locale handlers after they send
		// the time.
		ClockSettingsJSONReceiver.getInstance().sendClockDateStringReq(deviceID);
	}

	public void startSetMyAppsSetup(String deviceID, ArrayList<MyAppsSetup> myAppsList) {
		Log.d(TAG, "startSetMyAppsSetup() HostManager Side myAppsList(From App) deviceID = "+deviceID);
		// Null IDs and null or empty lists are rejected before the setup manager is touched.
		if(deviceID==null || myAppsList == null || myAppsList.size() <1){
			Log.e(TAG, "startSetMyAppsSetup() didn't run. returned!!");
			return;
		}
		Log.d(TAG, "startSetMyAppsSetup() HostManager Side myAppsList(From App) size = "+myAppsList.size()+", deviceID = "+deviceID);
		SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
		Log.d(TAG, "startSetMyAppsSetup() setupmgr = " + setupmgr+", deviceID = "+deviceID);
		try {
			setupmgr.setChangedMyAppSetup(myAppsList);
			// Saves wapplist.xml; the boolean is logged only, and any exception is printed.
			boolean isGenerated = setupmgr.saveMyAppsXML();
			Log.d(TAG, "wapplist.xml is generated : " + isGenerated);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void startSetAppsOrderSetup(String deviceID, ArrayList<AppsOrderSetup> myAppsOrderList) {
		Log.d(TAG, "startSetAppsOrderSetup() HostManager Side myAppsOrderList(From App) deviceID = "+deviceID);
		if(deviceID==null || myAppsOrderList == null || myAppsOrderList.size() <1){
			Log.e(TAG, "startSetAppsOrderSetup() didn't run. returned!!");
			return;
		}
		Log.d(TAG, "startSetAppsOrderSetup() HostManager Side myAppsOrderList(From App) size = "+myAppsOrderList.size()+", deviceID = "+deviceID);
		SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
		Log.d(TAG, "startSetAppsOrderSetup() setupmgr = " + setupmgr+", deviceID = "+deviceID);
		try {
			// Same guard and update-then-save order as startSetMyAppsSetup, for apps_order.xml.
			setupmgr.setChangedAppsOrderSetup(myAppsOrderList);
			boolean isGenerated = setupmgr.saveAppsOrderXML();
			Log.d(TAG, "apps_order.xml is generated : " + isGenerated);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void startOrderMyAppsSetupData(String deviceID, boolean isSortByRecentsEnabled) {
		Log.d(TAG, "startOrderMyAppsSetupData() HostManager Side (From App) deviceID = "+deviceID);
		try {
			// Reordering runs in AppsDataJSONReceiver; any exception from it is printed and the
			// method returns normally.
			AppsDataJSONReceiver.getInstance().orderMyAppsSetupData(deviceID, isSortByRecentsEnabled);
			Log.d(TAG, "changed the order in wapplist.xml : ");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void startSetWidgetsOrderSetup(String deviceID, ArrayList<WidgetOrderList> myWidgetOrderList) {
		Log.d(TAG, "startSetWidgetsOrderSetup() HostManager Side startSetWidgetsOrderSetup(From App) deviceID = "+deviceID);
		if(deviceID==null || myWidgetOrderList == null || myWidgetOrderList.size() <1){
			Log.e(TAG, "startSetWidgetsOrderSetup() didn't run. returned!!");
			return;
		}
		Log.d(TAG, "startSetWidgetsOrderSetup() HostManager Side myWidgetOrderList(From App) size = "+myWidgetOrderList.size()+", deviceID = "+deviceID);
		SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
		Log.d(TAG, "startSetAppsOrderSetup() setupmgr = " + setupmgr+", deviceID = "+deviceID);
		try {
			// Same guard and update-then-save order, for the widget order file.
			setupmgr.setChangedWidgetsOrderSetup(myWidgetOrderList);
			boolean isGenerated = setupmgr.saveWidgetsOrderXML();
			Log.d(TAG, "apps_order.xml is generated : " + isGenerated);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startSetFontsSetup(String deviceID, ArrayList<FontsSetup> fontsList) {
		SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
		Log.d(TAG, "startSetFontsSetup() setupmgr = " + setupmgr+", deviceID = "+deviceID);
		try {
			// After a successful save, the first font whose shown state is true is sent to the
			// wearable.
			setupmgr.setChangedFontSetup(fontsList);
			boolean isGenerated = setupmgr.saveFontXML();
			Log.d(TAG, "startSetFontsSetup() fontlist.xml is generated : " + isGenerated);
			if (isGenerated) {
				ArrayList<FontsSetup> fontSetupList = setupmgr.getFontsSetupList();
				String idleFontFamilyname = null;
				Iterator fontsetup_itr = fontSetupList.iterator();
				// Both iterator variables refer to the same iterator, so this is a plain pass over
				// the list that stops at the first shown entry. Example: [A not shown, B shown, C
				// shown] sends B; when no entry is shown nothing is sent.
				while (true) {
					Iterator fontsetup_itr_val = fontsetup_itr;
					if (fontsetup_itr.hasNext() == false) {
						break;
					}
					FontsSetup fontSetupVal = (FontsSetup)fontsetup_itr_val.next();
					if (fontSetupVal != null && fontSetupVal.getShownState()) {
						idleFontFamilyname = fontSetupVal.getFamilyName();
						break;
					}
					fontsetup_itr = fontsetup_itr_val;
				}
				Log.d(TAG, "startSetFontsSetup() idleFontFamilyname is "+idleFontFamilyname);
				if (idleFontFamilyname != null) {
					HomeScreenJSONReceiver.getInstance().sendFontSet(idleFontFamilyname, deviceID);
				}
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	public void startSetTTSSetup(String deviceID, ArrayList<TTSSetup> ttsList) {
		SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
		Log.d(TAG, "startSetTTSSetup() setupmgr = " + setupmgr+", deviceID = "+deviceID);
		try {
			setupmgr.setChangedTTSSetup(ttsList);
			// Updates the TTS list and saves ttslist.xml; the boolean is logged only.
			boolean isGenerated = setupmgr.saveTTSXML();
			Log.d(TAG, "startSetTTSSetup() ttslist.xml is generated : " + isGenerated);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startSetIMESetup(String deviceID, ArrayList<IMESetup> imeList) {
		SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
		Log.d(TAG, "startSetTTSSetup() setupmgr = " + setupmgr+", deviceID = "+deviceID);
		try {
			// Updates the IME list and saves imelist.xml; exceptions are printed.
			setupmgr.setChangedIMESetup(imeList);
			boolean isGenerated = setupmgr.saveIMEXML();
			Log.d(TAG, "startSetIMESetup() imelist.xml is generated : " + isGenerated);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void requestChangeSettings(String deviceId, String settingsParam, String settingsUpdateValue) {
		Log.d(TAG, "requestChangeSettings()");
		// The comparison ignores case, so "SmartRelay" also matches; every other parameter is
		// ignored.
		if("smartrelay".equalsIgnoreCase(settingsParam))
		{
			SettingsJSONReceiver.getInstance().updateSmartRelay(deviceId, settingsUpdateValue);
		}
	}
	
	public void onSystemBackupRequest(String deviceId, int productType) {
		// Forwards the system backup request to the device's backup manager, which must exist.
		getBnRManager(deviceId).onSystemBackupRequest(productType);
	}


    /**
     * Dispatches a message received from the companion app to the matching JSON receiver or
     * helper, keyed by message ID.
     */
    public void sendJSONDataFromApp(String deviceID, int messageID, String data) {

        // Messages from the app side are routed by ID. Some IDs forward data unchanged, some wrap
        // it in a delivery request, and some call a receiver or manager. An unknown ID falls
        // through to the empty default.
        Log.d(TAG, "(HM)HostManager.java::sendJSONDataFromApp() deviceID = " + deviceID +
                    " messageID = " + messageID + " data = " + data);
        // A null device ID shows a toast and drops the message, including IDs that would not use
        // the device ID.
        if (deviceID == null) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "(HM)HostManager.java::sendJSONDataFromApp() DeviceId is null!!!!!");
            CommonUtils.showToast("sendJSONDataFrommgr_force_appinfo_list App deviceID is null!!");

        } else {


            switch (messageID) {
                //Edit Clock
                case 1301:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_WATCHFACE_DATESTR_REQ_FROM_APPSIDE");
                    ClockSettingsJSONReceiver.getInstance().sendClockDateStringReq(deviceID);
                    break;

                case 1302:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_WATCHFACE_SET_IDLE_FROM_APPSIDE");
                    ClockSettingsJSONReceiver.getInstance().reqSetIdleClock(data, deviceID);
                    break;

                case 1305:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_WATCHFACE_UPDATE_REORDER_FROM_APPSIDE");
                    ClockSettingsJSONReceiver.getInstance().sendClockOrderXml(deviceID);
                    break;

                case 1306:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_WATCHFACE_REORDER_INFO_REQ_FROM_APPSIDE");
                    ClockSettingsJSONReceiver.getInstance().reqClocksOrderInfo(deviceID);
                    break;

                case 1307:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_WATCHFACE_REORDER_TYPE_REQ_FROM_APPSIDE");
                    ClockSettingsJSONReceiver.getInstance().reqClocksOrderTypeInfo(deviceID);
                    break;

                case 1308:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_WATCHFACE_GET_CLOCKLIST_MISMATCH_REQ_FROM_WEARABLE");
                    // Two requests go out: the clock list over the non-secure channel, then the
                    // clock order over the secure channel.
                    JSONObject jsonObject = MsgUtil.toJSON(Watchfaces.MGR_CLOCKSLIST_REQ, deviceID);
                    JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());

                    jsonObject = MsgUtil.toJSON(Watchfaces.MGR_CLOCKS_ORDER_REQ, deviceID);
                    JSONSender.getInstance().sendSecureMessage(jsonObject.toString());
                    break;

                //FMG
                case 4032:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_FMG_LOCK_GEAR_STATE_REQUEST");
                    JSONSender.getInstance().sendNotSecureMessage(data);
                    break;

                case 4033:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_FMG_LOCK_GEAR_REQUEST");

                    // Example: when compareGearOSVersion("4.0") returns SAME or more, the raw data
                    // is wrapped in a host message delivery request before sending; below that
                    // threshold it is sent unchanged.
                    if(CommonUtils.SAME <= CommonUtils.compareGearOSVersion("4.0")) {
                        com.samsung.android.hostmanager.utils.Log.d(TAG, "tizenOSVersion is higher than 4.0, Sending using WMS provider message delivery api ");
                        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_HOST_MESSAGE_DELIVERY_REQ, data);
                        data = json.toString();
                    }

                    JSONSender.getInstance().sendNotSecureMessage(data);
                    break;

                case 4048:
                    JSONSender.getInstance().sendNotSecureMessage(data);
                    break;


                case 4050:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_FMG_LOCK_GEAR_RAND_REQUEST");
                    // Always wrapped in a host delivery request, regardless of the OS version
                    // check used for 4033.
                    JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_HOST_MESSAGE_DELIVERY_REQ, data);
                    JSONSender.getInstance().sendNotSecureMessage(json.toString());
                    break;

                case 5004:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SET_SETTING_SMART_RELAY_FROM_APPSIDE");
                    SettingsJSONReceiver.getInstance().updateSmartRelay(deviceID, data);
                    break;

                case 5007:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_REQUEST_FIND_MY_WEARABLE_DEVICE_FROM_APPSIDE");
                    // The alert request carries "180" and a call-state flag that is "true" only
                    // when data contains the exact text "callState : true". A null data throws.
                    JSONObject jsObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_FIND_MY_WATCH_START_ALERT_REQ, "180", (data.contains("callState : true") ? "true" : "false"), deviceID);
                    JSONSender.getInstance().sendNotSecureMessage(jsObject.toString());
                    break;

                case 5008:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_REQUEST_FIND_MY_WEARABLE_DEVICE_FROM_APPSIDE");
                    Intent intent_Return = new Intent();
                    intent_Return.setAction("com.samsung.android.app.watchmanager.widget.fromfindmywatchmenu.STOP");
                    // The stop broadcast for the local widget goes out before the stop request is
                    // sent to the wearable.
                    BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent_Return);
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "Send FindMyWatchAlertStop intent!!! ");
                    JSONObject jsObject2 = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_FIND_MY_WATCH_STOP_ALERT_REQ, "0", deviceID);
                    JSONSender.getInstance().sendNotSecureMessage(jsObject2.toString());
                    break;

                case 5010:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SET_SETTING_SAFETY_ASSISTANCE_FROM_APPSIDE");
                    // 5010 and 5011 differ only in the last flag: false here, true for 5011.
                    SettingsJSONReceiver.getInstance().jsonSendSafetyOnOff(data, deviceID, false);
                    break;

                case 5011:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SET_SETTING_SAFETY_ASSISTANCE_FROM_APPSIDE_UNCONDITIONALLY");
                    SettingsJSONReceiver.getInstance().jsonSendSafetyOnOff(data, deviceID, true);
                    break;

                case 5012:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_REQUEST_SETTING_VOICE_CONTROL_FROM_APPSIDE");
                    if ( (data != null) ) {
                        // data is split on File.separator, which is "/" on Android. Example:
                        // "on/en" sends "on" and "en". A value without the separator sends
                        // nothing, and parts after the second are ignored.
                        String[] splitedTemp = data.split(File.separator);
                        if( (splitedTemp != null) && (splitedTemp.length > 1) ) {
                            SettingsJSONReceiver.getInstance().sendJsonSettingVoiceControl(splitedTemp[0], splitedTemp[1], deviceID);
                        }
                    }
                    break;

                case 5013:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_REQUEST_SEND_HELP_MSG_VOICE_RECORDING_FROM_APPSIDE");
					// do nothing
                    break;

                case 5015:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_REQUEST_EULA_SCREEN_LAUNCHED_FROM_APPSIDE");
                    // Notifies the wearable that the agreement screen was shown; data is not used.
                    JSONObject obj = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_EULA_SCREEN_LAUNCHED_REQ, deviceID);
                    JSONSender.getInstance().sendNotSecureMessage(obj.toString());
                    break;

                case 5016:
                    Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_REQUEST_WEARABLE_RESET_FROM_APPSIDE");
                    JSONObject reset = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_RESET_DEVICE_REQ, deviceID);
                    JSONSender.getInstance().sendNotSecureMessage(reset.toString());
                    break;

                // Find My Watch
                case 5018:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_REQUEST_WEARABLE_LOCATION_FROM_APPSIDE");
                    // data goes into the request unchanged as the location parameter.
                    JSONObject locationJson = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_LOCATION_REQ, deviceID, data);
                    JSONSender.getInstance().sendNotSecureMessage(locationJson.toString());
                    break;


                //Settings
                case 5019:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_CHANGE_SETTING_PALM_MOTION_SWIPE_CAPTURE_FROM_APPSIDE");
                    SettingsJSONReceiver.getInstance().sendJsonSettingPalmMotionReqMessage(data, deviceID);
                    break;

                case 5020:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SET_FONT_FROM_APPSIDE");
                    // data is the font family name, the same value startSetFontsSetup sends after
                    // saving.
                    HomeScreenJSONReceiver.getInstance().sendFontSet(data, deviceID);
                    break;

                case 5021:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_CHANGE_SETTING_CALL_FORWARDING_FROM_APPSIDE");

                    JSONObject callForwardingJson = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SETTINGS_FWD_PHONETOGEAR_REQ, deviceID, data);
                    JSONSender.getInstance().sendNotSecureMessage(callForwardingJson.toString());

                    break;

                case 5022:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_CHANGE_SETTING_MULTISIM_FROM_APPSIDE");
                    CFJSONReceiver.getInstance().sendJsonMultiSimValueReqMessage(data, deviceID);
                    break;

                case 5023:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_CHANGE_SETTING_PALM_MOTION_PAUSE_FROM_APPSIDE");
                    SettingsJSONReceiver.getInstance().sendJsonSettingPalmMotionReqMessage(data, deviceID);
                    break;

                case 5024:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SET_IME_FROM_APPSIDE");
                    IMEJSONReceiver.getInstance().sendIMESet(data, deviceID);
                    break;

                case 5025:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SETTING_CHANGE_GEARNUMBER_FROM_APPSIDE");
                    CFJSONReceiver.getInstance().sendChangedWearableNumber(data, deviceID);
                    break;

                case 5026:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SETTING_CALLFORWARDING_ACTIVATE_FROM_APPSIDE");
                    // "7" selects the set-primary request; any other value must parse as an
                    // integer, or Integer.valueOf throws NumberFormatException out of this method.
                    if ("7".equals(data)) {
                        CFJSONReceiver.getInstance().sendJsonCallforwardingSetPrimaryReqMessage(deviceID);
                    } else {
                        CFJSONReceiver.getInstance().doCallForwarding(deviceID, Integer.valueOf(data));
                    }
                    break;

                case 5028:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_CHANGE_SETTING_MOBILE_NETWORK_FROM_APPSIDE");
                    SettingsJSONReceiver.getInstance().sendJsonMobileNetworkReqMessage(data, deviceID);
                    break;

                case 5029:
                    Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_REQUEST_HANDLE_RESET_GEAR_FROM_APPSIDE");
                    JSONObject handleObj = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_HANDLE_FACTORY_RESET_REQ,deviceID);
                    JSONSender.getInstance().sendNotSecureMessage(handleObj.toString());

                    break;



                case 5030:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SETTING_READING_CALLFORWARD_SETTINGS_FROM_APPSIDE");
                    CFJSONReceiver.getInstance().doReadCallForwardingSettings(deviceID);
                    break;

                case 5031:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_CHANGE_SETTING_AUTO_CFD_FROM_APPSIDE");
                    CFJSONReceiver.getInstance().sendJsonAutoCFDValueReqMessage(data, deviceID);
                    break;

                case 5032:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_CHANGE_CALLFORWARD_AGREE_FROM_APPSIDE");
                    CFJSONReceiver.getInstance().sendJsonCallForwardAgreeReqMessage(deviceID);
                    break;

                case 5036:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_EMAIL_LOGGING_SETTING");

                    // Uses the application context; deviceID and data are not used.
                    BugReportManager.sendReport(HMApplication.getAppContext());
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_EMAIL_LOGGING_SETTING ends");
                    break;

                case 5038:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SEND_REQUEST_WATCHFACE_RESOURCE_FROM_APPSIDE");
                    WatchFaceJSONReceiver.getInstance().sendRequestWatchFaceResource(deviceID);
                    break;

                //WIFI Sync
                case 5039:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SYNC_WIFI_AP_DATA_FROM_APPSIDE " + data);
                    // data is only logged; the Wi-Fi data is built by the handler and sent with
                    // false.
                    WifiAPDataHandler.getInstance(HMApplication.getAppContext()).sendWifiData(deviceID, false);
                    break;

                case 5042:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SET_MYAPSS_REORDER_FROM_APPSIDE");
                    AppsDataJSONReceiver.getInstance().myAppsReorderSaveAndSend(deviceID);
                    break;

                case 5043:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SETTING_SMART_REPLY_FROM_APPSIDE");
                    SettingsJSONReceiver.getInstance().sendJsonSettingSmartReply(deviceID, data);
                    break;

                case 5044:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_MGR_NS_PRIMARY_CONTACTLIST_REQ");
                    SettingsJSONReceiver.getInstance().sendPrimaryContactsToGear(deviceID,false);
                    break;

                case 5045:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SETTING_AUTO_UPDATE");
                    AutoUpdateControllerFactory.getInstance().notifyAutoUpdateSettingChanged();
                    break;

                case 5046:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SETTING_AUTO_UPDATE_NOTIFICATION_SETTING");
                    AutoUpdateControllerFactory.getInstance().notifyAutoUpdateNotificationSettingChanged();
                    break;

                case 5047:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_LOGIN_STATE_TO_TSHARE");
                    CFJSONReceiver.getInstance().sendLoginStateToGear(-1);
                    break;

                case 5048:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "GS::sendJSONDataFromApp()::JSON_MESSAGE_ACCOUNT_INFO_RES");
                    try {
                        // Example: "0" sends "success" with 0, "12" sends "failure" with 12.
                        // Non-numeric data is caught, and nothing is sent.
                        int errorRes = Integer.parseInt(data);
                        String result = "failure";
                        if (errorRes == 0) {
                            result = "success";
                        }
                        JSONObject object = JSONUtil.toJSON(
                                JSONUtil.HMMessage.MGR_ACCOUNT_INFO_RES, result, errorRes, deviceID);
                        JSONSender.getInstance().sendNotSecureMessage(object.toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    break;

                case 5049:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SET_PSM_OFF_ON");
                    JSONObject jsonobj = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_UPS_MODE_REQ, deviceID, data);
                    JSONSender.getInstance().sendNotSecureMessage(jsonobj.toString());
                    break;
                case 5055:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SET_HIDE_APSS_FROM_APPSIDE" + data);
                    JSONObject obj1 = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_HOST_MESSAGE_DELIVERY_REQ, data);
                    JSONSender.getInstance().sendNotSecureMessage(obj1.toString());
                    break;

                case 6010:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SEND_REQUEST_NUMBERSYNC_SETUP_FROM_APPSIDE");
                    CFJSONReceiver.getInstance().sendNumberSyncSetupReq(deviceID, data);

                    break;

                case 6013:

                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SHOW_WHILE_WEARING_GEAR_REQ");
                    // Boolean.valueOf treats anything other than "true" (any case) as false,
                    // including null.
                    JSONObject frowardingJsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_NOTIFICATION_SHOW_WHILE_WEARING_GEAR_REQ, deviceID, Boolean.valueOf(data));
                    JSONSender.getInstance().sendNotSecureMessage(frowardingJsonObject.toString());

                    break;

                //ESIM
                case 6110:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MSG_ESIM2_PROFILE_DOWNLOAD_REQ");
                    HMeSIMManager.getInstance().requestDownloadProfile(deviceID,data);
                    break;

                case 6120:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MSG_ESIM2_PROFILE_STATUS_REQ");
                    HMeSIMManager.getInstance().requestProfileStatus(deviceID,data);
                    break;

                case 6123:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MSG_ESIM2_PROFILE_ACTIVATE_REQ");
                    HMeSIMManager.getInstance().requestProfileActivate(deviceID, data);
                    break;

                case 6112:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MSG_ESIM2_MODIFY_PROFILE_REQ");
                    HMeSIMManager.getInstance().requestModifyProfile(deviceID, data);
                    break;

                case 6114:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MSG_ESIM_ONENUMBER_INFO_SET_REQ");
                    HMeSIMManager.getInstance().requestOneNumberStatus(deviceID, data);
                    break;

                case 6116:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MSG_ESIM2_FINISH_NETWORK_SETUP_REQ");
                    HMeSIMManager.getInstance().requestFinishNetworkSetup(deviceID, data);
                    break;


                case 6119:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MSG_ESIM2_PROFILE_INFO_ALLOW_RES");
                    HMeSIMManager.getInstance().agreeDownloadProfile(deviceID,data);
                    break;


                case 6130:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MSG_MGR_WATCH_BATTERY_REQ");
                    ESimJSONReceiver.getInstance().sendWatchBatteryRequestMessage(deviceID);
                    break;

                case 6137:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MSG_MGR_ESIM2_BACKGROUND_REQ");
                    HMeSIMManager.getInstance().requestESIMBackground(deviceID);
                    break;


                case 7001:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_AUTO_SWITCH_CONNECTION");
                    // Same Boolean.valueOf parsing as 6013 before the auto-switch request is sent.
                    JSONObject autoswitchConnJsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_AUTO_SWITCH_CONNECTION_REQ, deviceID, Boolean.valueOf(data));
                    JSONSender.getInstance().sendNotSecureMessage(autoswitchConnJsonObject.toString());
                    break;

                case 7004:
                    SettingsJSONReceiver.getInstance().sendJsonUserAgreementRequestToGear(data, deviceID);
                    break;

                case 7005:
                    SettingsJSONReceiver.getInstance().sendJsonUserAgreementFMDFMGRequestToGear(data, deviceID);
                    break;

                case 7006:
                    // data is placed into the activation request unchanged.
                    JSONObject mgParams = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_ESIM_ACTIVATION_REQ, deviceID, data);
                    JSONSender.getInstance().sendNotSecureMessage(mgParams.toString());
                    break;

                case 7008:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_PUSH_APPS_LIST_DISABLED_REQ");
                    PushJSONReceiver.getInstance().sendPushAppsDisabledRequestJSON(deviceID,data);
                    break;

                case 7052:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_REQUEST_APP_INFO_FROM_APPSIDE");
                    // Asks the connection exchange receiver to request initial data again from the
                    // device.
                    ConnectionExchangeJSONReceiver.getInstance().sendForceGetInitialDataRequest(deviceID);
                    break;
                case 7011:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SHOW_ON_GEAR_REQ");
                    JSONObject showOnGearJson = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SHOW_ON_GEAR_REQ, deviceID,data);
                    JSONSender.getInstance().sendNotSecureMessage(showOnGearJson.toString());
                    break;
                case 7053:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_TEXT_TEMPLATE_IN_EDIT_MODE_REQ");
                    JSONObject tempJson = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_TEXT_TEMPLATE_IN_EDIT_MODE_REQ_TO_GEAR, deviceID);
                    JSONSender.getInstance().sendNotSecureMessage(tempJson.toString());
                    tempJson = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_TEXT_TEMPLATE_IN_EDIT_MODE, deviceID);
                    JSONSender.getInstance().sendNotSecureMessage(tempJson.toString());
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::MGR_TEXT_TEMPLATE_IN_EDIT_MODE");
                    break;

                case 7054:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SET_WIDGETS_REORDER_FROM_APPSIDE");
                    AppsDataJSONReceiver.getInstance().sendWidgetsOrderFile(deviceID);
                    break;

                // Both IDs take the same path: data is wrapped in a host delivery request.
                case 8001:
                case 8003:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::" + messageID);
                    JSONObject backupItemsReqJson = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_HOST_MESSAGE_DELIVERY_REQ, data);
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_REQUEST_BACKUP_ITEMS_FROM_GEAR json : " + backupItemsReqJson.toString());
                    JSONSender.getInstance().sendNotSecureMessage(backupItemsReqJson.toString());
                    break;

                case 8005:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_RESPONSE_STATUS_TO_GEAR");
                    // The response is addressed to the fixed remote application ID given as the
                    // second argument.
                    JSONObject responseStatusJson = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_APP_MESSAGE_DELIVERY_RES, "usr.bin.samsung.cloud.backup.server", data);
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_RESPONSE_STATUS_TO_GEAR json : " + responseStatusJson.toString());
                    JSONSender.getInstance().sendNotSecureMessage(responseStatusJson.toString());
                    break;

                default:
                    break;

            }


        }

    }

    public void sendSettingResultJSONDataFromAppForInstall(String deviceID, int messageID, String clockType, String packageName, String label, String fileName) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "(HM)HostManager.java::sendSettingResultJSONDataFromAppForInstall() deviceID = " + deviceID + " messageID = " + messageID + " clockType = " + clockType + " packageName = " + packageName + " label = " + label + " fileName = " + fileName);

        if (deviceID == null) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "(HM)HostManager.java::sendSettingResultJSONDataFromAppForInstall() DeviceId is null!!!!!");
            CommonUtils.showToast("sendSettingResultJSONDataFromAppForInstall deviceID is null!!");
        } else {
            // Only 1303 is handled; any other ID is silently ignored.
            switch (messageID) {
                case 1303:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendSettingResultJSONDataFromAppForInstall()::JSON_MESSAGE_WATCHFACE_SEND_SETTING_RESULT_DATA_FOR_INSTALL_FROM_APPSIDE");
                    ClockSettingsJSONReceiver.getInstance().sendSettingResultXML_Install(clockType, packageName, label, fileName, deviceID);
                    break;
                default:
            }
        }
    }

    public void sendSettingResultJSONDataFromAppForModify(String deviceID, int messageID, String clockType, String packageName, String label, String fileName) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "(HM)HostManager.java::sendSettingResultJSONDataFromAppForModify() deviceID = " + deviceID + " messageID = " + messageID + " clockType = " + clockType + " packageName = " + packageName + " label = " + label + " fileName = " + fileName);

        if (deviceID == null) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "(HM)HostManager.java::sendSettingResultJSONDataFromAppForModify() DeviceId is null!!!!!");
            CommonUtils.showToast("sendSettingResultJSONDataFromAppForModify deviceID is null!!");
        } else {
            // Only 1304 is handled, with the same arguments as the install variant.
            switch (messageID) {
                case 1304:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendSettingResultJSONDataFromAppForModify()::JSON_MESSAGE_WATCHFACE_SEND_SETTING_RESULT_DATA_FOR_MODIFY_FROM_APPSIDE");
                    ClockSettingsJSONReceiver.getInstance().sendSettingResultXML_Modify(clockType, packageName, label, fileName, deviceID);
                    break;
                default:
            }
        }
    }

    public void startRequestAuthCode(String deviceID) {
        Log.d(TAG, "SA::RL::SCS::startRequestAuthCode()::deviceID=" + deviceID);

        SamsungAccountController authController = SamsungAccountController.getInstance();
        // Uses a fixed request mode and no package name, unlike startRequestAuthCodeWithReqCode.
        authController.requestAuthCode(SARequestAppInfo.REQUEST_MODE.GET_AUTH_FOR_GEAR_SA_LOGIN, deviceID, null);
    }

    public void startRequestAuthCodeWithReqCode(int requestCode, String deviceID, String packageName) {
        Log.d(TAG, "SA::RL::SCS::startRequestAuthCodeWithReqId()::deviceID=" + deviceID + " packageName : " + packageName);
        SamsungAccountController authController = SamsungAccountController.getInstance();
        // The request mode comes from the numeric code; requestModeFromCode defines that mapping.
        SARequestAppInfo.REQUEST_MODE requestMode = SARequestAppInfo.requestModeFromCode(requestCode);
        authController.requestAuthCode(requestMode, deviceID, packageName);
    }

    public void startRequestToken(int requestCode, String deviceID) {
        // Returns early for a device that isConnected rejects, so no token request starts while
        // disconnected.
        if(isConnected(deviceID) == false){
            Log.d(TAG, "CM::SCS::startRequestToken() the device is not connected.");
            return;
        }

        SARequestAppInfo.REQUEST_MODE requestMode = SARequestAppInfo.requestModeFromCode(requestCode);
        Log.d(TAG, "SCS::GS::startRequestToken() requestMode : "+requestMode.toString());
        SamsungAccountController samsungAccountController = SamsungAccountController.getInstance();
        // GET_WMS_TOKEN rewrites the mode and then falls into the next case, so
        // requestWearableToken receives GET_TOKEN_ALL_FOR_SCS; GET_WMS_TOKEN_FOR_GEAR_STORE passes
        // its own mode. Modes without a case reach the log line after the switch.
        switch (requestMode) {
            case GET_TOKEN_ALL:
            case GET_TOKEN_ALL_FOR_SCS:
                samsungAccountController.requestTokenFromUI(requestMode, SARequestAppInfo.SERVICE_ID.HM);
                return;
            case GET_WMS_TOKEN: {
                requestMode = SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL_FOR_SCS;
            }
            case GET_WMS_TOKEN_FOR_GEAR_STORE:
                samsungAccountController.requestWearableToken(requestMode, 2);
                return;
            case GET_JUST_SEND_WMS_TOKEN: {
                // Sends the connection setting and returns without any token request.
                samsungAccountController.send3GConnectionSettingToWMS();
            }
            return;
            default: {
            }
        }
        com.samsung.android.hostmanager.utils.Log.d(TAG, "startRequestToken() unknown request mode");
    }

    public void startRequestGearAsThingSettings(boolean value) {
        // In test mode, the setting is only stored, and after 3 seconds a stored test result is
        // broadcast. Otherwise the request goes to the wearable over the secure channel.
        boolean mode = PrefUtils.getPreBooleanWithFilename(HMApplication.getAppContext(), null, "gear_as_thing_pref", "test_mode");
        com.samsung.android.hostmanager.utils.Log.d(TAG, "startRequestTrackerSettings() mode : "+mode);
        if(mode == true){
            PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), null, "gear_as_thing_pref", "gear_as_thing_setting", value);
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String result = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), null, "gear_as_thing_pref", "testmode_gt_result");
                    String errorcode = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), null, "gear_as_thing_pref", "testmode_gt_errorcode");
                    Intent resIntent = new Intent("com.samsung.android.hostmanager.action.ACTION_GEAR_AS_THING_SETTING_RES");
                    resIntent.putExtra("result", result);
                    // Integer.parseInt throws NumberFormatException on the main thread when the
                    // stored error code is missing or not numeric.
                    resIntent.putExtra("errorcode", Integer.parseInt(errorcode));
                    BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), resIntent);
                }
            }, 3000);
        }else {
            Log.d(TAG, "SCS::startRequest3GConnectionSettings()::settingValue = " + value);
            // A general message wrapped in a host delivery request, with "enable" or "disable" for
            // the flag.
            JSONObject sendObject = JSONUtil.toJSONForGeneral(JSONUtil.HMMessage.MGR_HOST_MESSAGE_DELIVERY_REQ, JSONUtil.HMMessage.MGR_GENERAL_MESSAGE_GEAR_AS_THING_REQ, "com.samsung.iot-resource-service", value ? "enable" : "disable");
            JSONSender.getInstance().sendSecureMessage(sendObject.toString());
        }
    }

    public void startRequestTrackerSettings(boolean value) {
        // Same test-mode split as startRequestGearAsThingSettings, with its own preference keys,
        // broadcast action and target application ID.
        boolean mode = PrefUtils.getPreBooleanWithFilename(HMApplication.getAppContext(), null, "gear_as_thing_pref", "test_mode");
        com.samsung.android.hostmanager.utils.Log.d(TAG, "startRequestTrackerSettings() mode : "+mode);
        if (mode == true) {
            PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), null, "gear_as_thing_pref", "gear_as_thing_tracker_setting", value);
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String result = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), null, "gear_as_thing_pref", "testmode_trk_result");
                    String errorcode = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), null, "gear_as_thing_pref", "testmode_trk_errorcode");
                    Intent resIntent = new Intent("com.samsung.android.hostmanager.action.ACTION_TRACKER_SETTING_RES");
                    resIntent.putExtra("result", result);
                    // The same parse as in the other test-mode branch: a missing error code
                    // preference throws here.
                    resIntent.putExtra("errorcode", Integer.parseInt(errorcode));
                    BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), resIntent);
                }
            }, 3000);
        } else {
            Log.d(TAG, "SCS::startRequest3GConnectionSettings()::settingValue = " + value);
            JSONObject sendObject = JSONUtil.toJSONForGeneral(JSONUtil.HMMessage.MGR_HOST_MESSAGE_DELIVERY_REQ, JSONUtil.HMMessage.MGR_GENERAL_MESSAGE_TRACKER_ACTIVATE_REQ, "com.samsung.geofinder", value ? "enable" : "disable");
            JSONSender.getInstance().sendSecureMessage(sendObject.toString());
        }
    }

    public void startRequest3GConnectionSettings(boolean settingValue) {
        Log.d(TAG, "SCS::startRequest3GConnectionSettings()::settingValue = " + settingValue);
        SamsungAccountController samsungAccountController = SamsungAccountController.getInstance();
        // Delegates to the account controller; startGetThreeGSettingValue reads the value back
        // from the same controller.
        samsungAccountController.request3GConnectionSettings(settingValue);
    }

    public boolean startGetThreeGSettingValue(String deviceID) {
        Log.d(TAG, "SCS::startGetThreeGSettingValue(), deviceID=" + deviceID);
        SamsungAccountController samsungAccountController = SamsungAccountController.getInstance();
        return samsungAccountController.getThreeGSettingValue();
    }

    private void registerQConnectReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.samsung.android.wearable.launchactivity");
        // Registered without a permission; unregisterReceivers removes it.
        registerReceiver(mHMQConnectBroadcastReceiver, intentFilter);
    }

    private void registerTimeDateLocaleChangeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(mTimeDateLocaleBroadcastReceiver, intentFilter);
    }

    private void registerGPSChangeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.location.PROVIDERS_CHANGED");
        registerReceiver(mGPSChangedBroadcastReceiver, intentFilter);
    }

    private void registerCalendarReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Below API 26 the filter has no actions, so the receiver is registered but never fires;
        // registering it anyway keeps the unconditional unregister in unregisterReceivers valid.
        if(android.os.Build.VERSION.SDK_INT >= 26) {
            intentFilter.addAction("com.android.calendar.SEND_ALERTINFO_ACTION");
            intentFilter.addAction("com.android.calendar.NEED_UPDATE_ACTION");
            intentFilter.addAction("com.sec.android.intent.CHANGE_SHARE");
            intentFilter.addAction("android.intent.action.PROVIDER_CHANGED");
        }
        registerReceiver(mCalendarBroadcastReceiver, intentFilter);
    }

    private void registerAlarmReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Same API-26 gate as the calendar filter.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            intentFilter.addAction("com.samsung.sec.android.clockpackage.alarm.ALARM_STARTED_IN_ALERT");
            intentFilter.addAction("com.samsung.sec.android.clockpackage.alarm.ALARM_STOPPED_IN_ALERT");
        }
        registerReceiver(mAlarmBroadcastReceiver, intentFilter);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * this depends on onCreate having registered every receiver listed here.
     */
    private void unregisterReceivers(){
        unregisterReceiver(mHMQConnectBroadcastReceiver);
        unregisterReceiver(mTimeDateLocaleBroadcastReceiver);
        unregisterReceiver(mGPSChangedBroadcastReceiver);
        unregisterReceiver(mCalendarBroadcastReceiver);
        unregisterReceiver(mAlarmBroadcastReceiver);
        // These three were registered on mContext, so they must be unregistered on mContext as
        // well.
        mContext.unregisterReceiver(mReceiver);
        mContext.unregisterReceiver(mBluetoothReceiver);
        mContext.unregisterReceiver(mNetworkEventReceiver);
        String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");

        // The package and backup managers are resolved for the connected device only, so their
        // receivers are unregistered only when such a device is known.
        IPackageManager pm = getPackageManager(deviceID);
        if(pm!=null) {
            pm.unregisterUnknownSourceReceiver();
            pm.unregisterNetworkReceiver();
        } else {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "PM instance null");
        }

        IBackupRestoreManager bnrManager = getBnRManager(deviceID);
        if(bnrManager != null) {
            bnrManager.unregisterReceiver();
        }else {
            com.samsung.android.hostmanager.utils.Log.e(TAG, "unregisterReceiver BnR Manager NULL !!!!");
        }
        NotificationPackageReceiver.unregisterReceivers(mContext);
    }

    void startSystemRestore(String deviceID, int moduleFlag){
        com.samsung.android.hostmanager.utils.Log.d(TAG,"startSystemRestore" +" deviceID: [[ "+ deviceID + " ]]" );
        IBackupRestoreManager bnrManager = getBnRManager(deviceID);
        if(bnrManager != null) {
            // Starts the restore with the given module flag; a missing backup manager is logged
            // only.
            bnrManager.onReadyRestore(moduleFlag);
        }else {
            com.samsung.android.hostmanager.utils.Log.e(TAG, "startSystemRestore BnR Manager NULL !!!!");
        }
    }

    public void registerGearLogs(String deviceID) {
        com.samsung.android.hostmanager.utils.Log.d(TAG,"registerGearLogs" +" deviceID: [[ "+ deviceID + " ]]" );
        // Registers the log-setting receiver for the device through SendLogConnectionSetting.
        SendLogConnectionSetting.getInstance().registerReceiver(deviceID);
    }

    public void registerITEventForTpkInstallation(String deviceID){
        com.samsung.android.hostmanager.utils.Log.d(TAG,"registerITEventForTpkInstallation" +" deviceID: [[ "+ deviceID + " ]]" );
        SendLogConnectionSetting.getInstance().registerTpkInstallReceiver(deviceID);
    }

    public boolean getIsEulaPassed() {
        boolean passed = ConnectionExchangeJSONReceiver.getInstance().getIsEulaPassed();
        Log.e(TAG, "uu::getIsEulaPassed()= " + passed);
        return  passed ;
    }

    public void sendEULAFinishMessage(String deviceId) {
        // The phone's own Bluetooth address from the default adapter is sent along with the device
        // ID, and the account data is sent to the same device afterwards.
        ConnectionExchangeJSONReceiver.getInstance().setupWizardEULAFinish(BluetoothAdapter.getDefaultAdapter().getAddress(), deviceId);

        SamsungAccountController authController = SamsungAccountController.getInstance();
        authController.sendUserData(deviceId);
    }

    public void sendTShareCFDResMessage(String deviceId, String cfdstate)
    {
        CFJSONReceiver.getInstance().sendSetPrimaryResMessage(deviceId, cfdstate, true);
    }

    public void stopRestore(){
    }

    public void startReset(String deviceID){
        IBackupRestoreManager bnrManager = getBnRManager(deviceID);
        // No null check, so the device must have a backup manager.
        bnrManager.startReset();
    }

    public boolean getIsRestoreEulaPassNeededDevice(String deviceID) {

        com.samsung.android.hostmanager.utils.Log.e(TAG, "getIsRestoreEulaPassNeededDevice deviceID:" + deviceID);

        String Path =  BackupRestoreUtils.getInternalPathForDeviceTypeBackupSubFolder(mContext ,getBnRManager(deviceID));

        Log.e(TAG, "getIsRestoreEulaPassNeededDevice Path:" + Path);

        File file = new File(Path);

        // True only when the exchange receiver flags the device and its backup subfolder exists.
        return  ConnectionExchangeJSONReceiver.getInstance().getIsRestoreEulaPassNeededDevice(deviceID) && file.exists();
    }
    public String getWappListPackageName(String deviceId, String wappName) throws IOException{
        SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceId);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "getWappListPackageName() setupmgr = " + setupmgr + ", deviceID = " + deviceId);

        // When the setup list has no class name for the name, the stored default is used, or an
        // empty string when no default was saved.
        String classname = setupmgr.getWappListPackageName(wappName);

        if(classname == null) {
            classname = FileEncryptionUtils.getEncryptionContext(this).getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE).getString("DEFAULT_PD_CLASSNAME", "");
        }

        return classname;
    }

    public String getDefaultPDClassName(){
        // Same preference as the fallback in getWappListPackageName, but returns null instead of
        // an empty string when it is absent.
        String classname = FileEncryptionUtils.getEncryptionContext(this).getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE).getString("DEFAULT_PD_CLASSNAME", null);
        return classname;
    }

    public String getDefaultClockPkgName(String deviceId) {
        String defaultClock = FileEncryptionUtils.getEncryptionContext(this).getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE).getString("DEFAULT_CLOCK_PKGNAME", null);
        return defaultClock;
    }

    public byte[] startGetImageByteArray(String deviceId,String imgFileName) {
        SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceId);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "getWappListPackageName() setupmgr = " + setupmgr + ", deviceID = " + deviceId);
        // The setup manager must exist for the device.
        return setupmgr.getImageByteArray(imgFileName);
    }

    /**
     * Decides which connected list to search from the socket's connect type. Type 2 searches list
     * 6, type 16 searches list 0, and -1 probes both and records the result on the socket; any
     * other type finds nothing and returns false.
     */
    public boolean isConnectedWithCM(String deviceAddress) {
        boolean isConnected = false;
        ArrayList<ScmWearableDevice> connectionManagerDeviceList;
        if (mWearableConnectionManager != null) {
            // getSASocket must return a socket for the address, because its connect type is read
            // without a check.
            int connetype =  mWearableConnectionManager.getSASocket(deviceAddress).getConnectType();
            connectionManagerDeviceList = new ArrayList<>();
            if (connetype == 2) {
                connectionManagerDeviceList = mWearableConnectionManager.getConnectedDeviceList(6);
            } else if (connetype == 16) {
                connectionManagerDeviceList = mWearableConnectionManager.getConnectedDeviceList(0);
            } else if (connetype == -1) {
                // Connect type not known yet: try list 6 first, fall back to list 0
                connectionManagerDeviceList = mWearableConnectionManager.getConnectedDeviceList(6);
                // Type 2 is recorded before the list is checked. It changes to 16 only when list 6
                // is empty and list 0 is not, so a null list 6 leaves the socket at 2.
                mWearableConnectionManager.getSASocket(deviceAddress).setConnectType(2);
                if (connectionManagerDeviceList != null) {
                    if (connectionManagerDeviceList.isEmpty()) {
                        connectionManagerDeviceList = mWearableConnectionManager.getConnectedDeviceList(0);
                        if (connectionManagerDeviceList != null) {
                            if (!connectionManagerDeviceList.isEmpty()) {
                                mWearableConnectionManager.getSASocket(deviceAddress).setConnectType(16);
                            }
                        }
                    }
                }
            }
            if (connectionManagerDeviceList == null || connectionManagerDeviceList.isEmpty()) {
                Log.d(TAG , "isConnectedWithCM() connectionManagerDeviceList is null or empty");
                return isConnected;
            }
            // The loop does not stop at the first match; the result is true when any entry has the
            // address.
            for (ScmWearableDevice device : connectionManagerDeviceList) {
                if (deviceAddress.equals(device.getBTAddress())) {
                    isConnected = true;
                }
            }
        } else {
            com.samsung.android.hostmanager.utils.Log.d(TAG , "isConnectedWithCM() mWearableConnectionManager is null");
        }
        return isConnected;
    }

    /**
     * True when any socket is flagged as connecting. An exception while iterating is printed, and
     * the method then returns false.
     */
    public boolean isConnecting() {
        Log.d(TAG, "isConnecting()");
        if (mWearableConnectionManager != null) {
            Map<String, HMSAPSASocket> sockets = mWearableConnectionManager.getSASockets();
            if (sockets != null) {
                if (sockets.size() > 0) {
                    try {
                        for (Map.Entry<String, HMSAPSASocket> socket : sockets
                                .entrySet()) {
                            if (socket.getValue().isConnecting) {
                                Log.d(TAG, "CM::already conncting socket = "
                                        + socket.getValue().getDeviceBTAddress());
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else
                    Log.d(TAG, "isConnecting() sockets.size() is zero");
            } else
                Log.d(TAG, "isConnecting() sockets is null");

        } else
            Log.d(TAG, "isConnecting() mWearableConnectionManager is null");
        Log.d(TAG, "CM::isConnecting() return false");
        return false;
    }


    /**
     * Combines the connection manager's view with the device's socket. True needs both: the
     * manager lists the address and the socket is not only in the connecting state. A socket still
     * connecting returns false and schedules a 60-second reset of its flag.
     */
    public boolean isConnected(String BTAddress) {
        if (TextUtils.isEmpty(BTAddress)) {
            android.util.Log.d(TAG, "isConnected() BTAddress is empty, return false");
            return false;
        }

        boolean isConnected = false;
        HMSAPSASocket socket = SAPHolder.getSocketByDeviceId(BTAddress);
        boolean isHostConnected = false;

        // Without a proxy, the proxy is initialised again and the socket's flag is returned
        // directly, skipping the connection-manager check; with no socket, the code falls through
        // to the false result below.
        if (mWearableConnectionManager.hasProxy()) {
            isHostConnected = isConnectedWithCM(BTAddress);
        } else {
            mWearableConnectionManager.proxyInit(null, -1);
            if (socket != null) {
                return socket.isConnected;
            }
        }

        if (socket == null) {
            Log.d(TAG, "CM::isConnected() return false because there is no Socket");
            isConnected = false;
        } else {
            if (isHostConnected) {
                if (socket.isConnected) {
                    isConnected = true;
                    // Notifications are cancelled only for a fully connected socket, not for one
                    // still connecting.
                    if (!socket.isConnecting) {
                        GearNotificationIconManager.getInstance().cancellAllNotifications();
                    }
                } else if (socket.isConnecting) {
                    if (mConnectingHandler == null)
                        mConnectingHandler = new Handler();
                    tempAddress = BTAddress;
                    // Captured in a final local, so each posted runnable resets the socket for the
                    // address it was posted with.
                    final String connectingAddress = BTAddress;
                    // clear a connecting flag that stays set for too long
                    mConnectingHandler.postDelayed(new Runnable() {
                        public void run() {
                            Log.d(TAG, "CM::isConnecting is true for 60s. set false...");
                            // The runnable uses the address captured when it was posted and skips
                            // a socket that no longer exists. Each call made while the socket is
                            // connecting posts another runnable, and none are removed.
                            HMSAPSASocket connectingSocket = SAPHolder.getSocketByDeviceId(connectingAddress);
                            if (connectingSocket != null) {
                                connectingSocket.isConnecting = false;
                            }
                        }
                    }, 60 * 1000);
                } else {
                    // A socket with neither flag set still counts as connected when the manager
                    // lists the address, and notifications are cancelled.
                    isConnected = true;
                    GearNotificationIconManager.getInstance().cancellAllNotifications();
                }
            } else {
                isConnected = false;
            }
        }

        return isConnected;
    }

    public String startGetAppSettingString(String deviceID, String settingFileName) {
        SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "startGetAppSettingString() setupmgr = " + setupmgr + ", deviceID = " + deviceID);
        // Returns the setting string for the file from the device's setup manager, which must
        // exist.
        return setupmgr.getAppSettingString(settingFileName);
    }

    public void startPushResultFileToHM(String settingFileName, String data, String deviceID) {
        SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "startPushResultFileToHM() setupmgr = " + setupmgr + ", deviceID = " + deviceID);
        // Passes the file name and its content to the setup manager; there is no null check.
        setupmgr.pushResultFileToHM(settingFileName, data);
    }

    public String[] startGetAppsData(String deviceID) {
        SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "startGetAppsData() setupmgr = " + setupmgr + ", deviceID = " + deviceID);
        return setupmgr.getAppsData();
    }

    /**
     * Called first by every template method, so at most one template cursor is open at a time.
     */
    private void closeTemplateCursor() {
        if (templateCursor != null && !templateCursor.isClosed()) {
            templateCursor.close();
        }
        templateCursor = null;
    }

    /**
     * Lists template texts, newest first. Type 2 reads the call-reject table, and any other type
     * reads the text template table. Column 2 holds a default-text index and column 1 the user's
     * own text.
     */
    public ArrayList<String> getTextinputNames(String deviceID, int type) {
        closeTemplateCursor();
        ArrayList<String> names = new ArrayList<String>();
        if (type == 2) {
            mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);
            templateCursor = mCallRejectTemplateProvider.query(null,
                    SACallRejectTemplateProvider.PROJECTION, null, null,
                    "time DESC");
        } else {

            mSATextTemplateProvider = new SATextTemplateProvider(this);
            templateCursor = mSATextTemplateProvider.query(null,
                    SATextTemplateProvider.PROJECTION, null, null,
                    "time DESC");
        }


        String[] texts = null;
        String mDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        // The device lookup decides which resource arrays hold the default texts.
        Log.v(TAG, "createTextTemplateTable : mDeviceId" + mDeviceId);
        boolean isNewGearBinaryVP1 = StatusUtils.isSupportFeatureWearable(mDeviceId, "support.texttemplate.default.vp1");

        if (!isNewGearBinaryVP1) {
            texts = mContext.getResources().getStringArray(
                    type == 2 ? R.array.templates_wc : R.array.templates_b3);
        } else {
            texts = mContext.getResources().getStringArray(
                    type == 2 ? R.array.templates_wc_new : R.array.templates_b3_new);
        }

        if (templateCursor != null) {
            templateCursor.moveToFirst();
            int mCount = templateCursor.getCount();
            Log.d(TAG, "templateCursor.getCount() " + templateCursor.getCount());
            for (int i = 0; i < mCount; i++) {
                // Example: with the newer feature set and type 2, a stored 7 becomes 2 and shows
                // texts[2]; a stored 3 becomes -2 and shows the row's own column 1 text. Without
                // that feature set, stored values are used as they are.
                int tempgetInt = templateCursor.getInt(2);
                // newer gear binaries store the default template index with an offset
                if (isNewGearBinaryVP1) {
                    if (type == 2) {
                        tempgetInt -= 5;
                    } else {
                        tempgetInt -= 12;
                    }
                }
                Log.d(TAG, "tempGetIntVal " + tempgetInt);

                if (tempgetInt >= 0) {
                    // A default entry equal to "emoticon_smile" is replaced by the string from
                    // getEmijoByUnicode instead of showing the resource text.
                    if ("emoticon_smile".equals(texts[tempgetInt])) {
                        names.add(getEmijoByUnicode());
                    } else
                        names.add(texts[tempgetInt]);
                } else {
                    String str = templateCursor.getString(1);

                    names.add(str);
                }
                // The cursor stays open in templateCursor after the loop; the next template call
                // closes it.
                templateCursor.moveToNext();

            }
        }
        return names;
    }

    public String getEmijoByUnicode()
    {
        // Character.toChars returns two chars here, a UTF-16 surrogate pair, because the code
        // point is above 0xFFFF.
        return new String(Character.toChars(128515));
    }

    public String getTextinputString(String deviceID, String str, int type) {
        closeTemplateCursor();
        // The new template is created only when the query returned a cursor; for type 2, the
        // "emoticon_smile" replacement is not applied.
        if (type == 2) {
            mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);

            templateCursor = mCallRejectTemplateProvider.query(null,
                    SACallRejectTemplateProvider.PROJECTION, null, null,
                    "time DESC");
            if (templateCursor != null)
                mCallRejectTemplateProvider.createTemplate(str);

        } else {

            mSATextTemplateProvider = new SATextTemplateProvider(this);

            templateCursor = mSATextTemplateProvider.query(null,
                    SATextTemplateProvider.PROJECTION, null, null,
                    "time DESC");
            if (templateCursor != null) {
                if ("emoticon_smile".equals(str)) {
                    str = getEmijoByUnicode();
                }
                mSATextTemplateProvider.createTemplate(str);
            }
        }
        return null;
    }

    public String getTextinputStringCheckedValue(String deviceID, String str, int type, int checkedValue) {
        closeTemplateCursor();
        // Same as getTextinputString, but the checked value is passed on to createTemplate.
        if (type == 2) {
            Log.d(TAG, "getTextinputString GlobalConst.QUICK_CALLREJECT str: " + str + " checked value: " + checkedValue);
            mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);

            templateCursor = mCallRejectTemplateProvider.query(null,
                    SACallRejectTemplateProvider.PROJECTION, null, null,
                    "time DESC");
            if (templateCursor != null)
                mCallRejectTemplateProvider.createTemplate(str, checkedValue);
        } else {
            Log.d(TAG, "getTextinputString GlobalConst.QUICK_TEXTTEMPLATE str: " + str + "  checkedvalue: " + checkedValue);
            mSATextTemplateProvider = new SATextTemplateProvider(this);

            templateCursor = mSATextTemplateProvider.query(null,
                    SATextTemplateProvider.PROJECTION, null, null,
                    "time DESC");
            if (templateCursor != null) {
                if ("emoticon_smile".equals(str)) {
                    str = getEmijoByUnicode();
                }
                mSATextTemplateProvider.createTemplate(str, checkedValue);
            }
        }
        return null;
    }

    public int getTextupdateCount(String deviceID, int type) {
        closeTemplateCursor();
        int mCount = 0;
        if (type == 2) {
            mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);

            templateCursor = mCallRejectTemplateProvider.query(null,
                    SACallRejectTemplateProvider.PROJECTION, null, null,
                    "time DESC");
        } else {

            mSATextTemplateProvider = new SATextTemplateProvider(this);

            templateCursor = mSATextTemplateProvider.query(null,
                    SATextTemplateProvider.PROJECTION, null, null,
                    "time DESC");
        }

        if (templateCursor != null) {
            // The row count of the chosen table; 0 when the query returns null.
            mCount = templateCursor.getCount();
        }
        return mCount;
    }

    public int getTextinputCheckedIndex(String deviceID, int num, int type) {
        closeTemplateCursor();

        int mCount = 0;
        if (type == 2) {
            mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);

            templateCursor = mCallRejectTemplateProvider.query(null,
                    SACallRejectTemplateProvider.PROJECTION, null, null,
                    "time DESC");
        } else {

            mSATextTemplateProvider = new SATextTemplateProvider(this);

            templateCursor = mSATextTemplateProvider.query(null,
                    SATextTemplateProvider.PROJECTION, null, null,
                    "time DESC");
        }

        if (templateCursor != null) {
            // num must lie between 0 and the row count minus 1; otherwise moveToPosition leaves
            // the cursor off any row, and getInt throws CursorIndexOutOfBoundsException.
            templateCursor.moveToPosition(num);
            // Returns the raw column 2 value without the version offset that getTextinputNames
            // applies.
            mCount = templateCursor.getInt(2);
        }

        return mCount;
    }

    public String getTextinputBody(String deviceID, int num, int type) {
        closeTemplateCursor();

        String str = null;
        if (type == 2) {
            mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);

            templateCursor = mCallRejectTemplateProvider.query(null,
                    SACallRejectTemplateProvider.PROJECTION, null, null,
                    "time DESC");
        } else {

            mSATextTemplateProvider = new SATextTemplateProvider(this);

            templateCursor = mSATextTemplateProvider.query(null,
                    SATextTemplateProvider.PROJECTION, null, null,
                    "time DESC");
        }

        if (templateCursor != null) {
            // Same position rule as getTextinputCheckedIndex; returns the row's column 1 text.
            templateCursor.moveToPosition(num);
            str = templateCursor.getString(1);
        }

        return str;
    }

    public void getTextinputDelete(String deviceID, int num, int type) {
        closeTemplateCursor();
        if (type == 2) {
            mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);

            templateCursor = mCallRejectTemplateProvider.query(null,
                    SACallRejectTemplateProvider.PROJECTION, null, null,
                    "time DESC");
            // The provider deletes the row at position num in the fresh cursor, so num uses the
            // same newest-first order that getTextinputNames returns.
            if (templateCursor != null)
                mCallRejectTemplateProvider.deleteTemplate(templateCursor, num);
        } else {

            mSATextTemplateProvider = new SATextTemplateProvider(this);

            templateCursor = mSATextTemplateProvider.query(null,
                    SATextTemplateProvider.PROJECTION, null, null,
                    "time DESC");

            if (templateCursor != null)
                mSATextTemplateProvider.deleteTemplate(templateCursor, num);
        }
    }

    public void getTextinputUpdate(String deviceID, int num, String str, int type) {
        closeTemplateCursor();
        if (type == 2) {
            mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);

            templateCursor = mCallRejectTemplateProvider.query(null,
                    SACallRejectTemplateProvider.PROJECTION, null, null,
                    "time DESC");
            // Replaces the text of row num with str and passes true to the provider.
            if (templateCursor != null)
                mCallRejectTemplateProvider.updateTemplate(templateCursor, num, str,
                        true);
        } else {

            mSATextTemplateProvider = new SATextTemplateProvider(this);

            templateCursor = mSATextTemplateProvider.query(null,
                    SATextTemplateProvider.PROJECTION, null, null,
                    "time DESC");
            if (templateCursor != null)
                mSATextTemplateProvider.updateTemplate(templateCursor, num, str,
                        true);
        }
    }

    /**
     * Rewrites each row of one table for the current locale. Default entries get the newly
     * translated text, and rows with their own text keep it. The raw column 2 value is written
     * back, so the stored index is unchanged.
     */
    public void updateQuickMessagesDbNewLocale(int type) {
        closeTemplateCursor();

        Log.d(TAG, "updateQuickMessagesDbNewLocale() since locale has been changed,");
        if (type == 2) {
            mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);

            templateCursor = mCallRejectTemplateProvider.query(null,
                    SACallRejectTemplateProvider.PROJECTION, null, null,
                    "time DESC");
        } else {
            mSATextTemplateProvider = new SATextTemplateProvider(this);

            templateCursor = mSATextTemplateProvider.query(null,
                    SATextTemplateProvider.PROJECTION, null, null,
                    "time DESC");
        }

        String[] texts = null;
        String mDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");

        Log.v(TAG, "createTextTemplateTable : mDeviceId" + mDeviceId);

        // Uses the same feature check and offsets as getTextinputNames, so both methods must
        // resolve the same array for a row.
        boolean isNewGearBinaryVP1 = StatusUtils.isSupportFeatureWearable(mDeviceId, "support.texttemplate.default.vp1");

        if (!isNewGearBinaryVP1) {
            texts = mContext.getResources()
                    .getStringArray(type == 2 ? R.array.templates_wc : R.array.templates_b3);
        } else {
            texts = mContext.getResources()
                    .getStringArray(type == 2 ? R.array.templates_wc_new : R.array.templates_b3_new);

        }

        if (texts != null) {
            for (int i = 0; i < texts.length; i++) {
                Log.d(TAG, "array according to Locale : " + texts[i]);
            }
        }
        if (templateCursor != null) {
            templateCursor.moveToFirst();
            int mCount = templateCursor.getCount();
            Log.d(TAG, "templateCursor.getCount() " + templateCursor.getCount());
            for (int i = 0; i < mCount; i++) {
                int tempgetInt = templateCursor.getInt(2);
                // newer gear binaries store the default template index with an offset
                if (isNewGearBinaryVP1) {

                    if (type == 2) {
                        tempgetInt -= 5;
                    } else {
                        tempgetInt -= 12;
                    }
                }
                Log.d(TAG, "tempGetIntVal " + tempgetInt);

                // Example: type 1 with the newer feature set, stored 14 becomes 2, and the row is
                // rewritten with texts[2] of the new locale while 14 is kept.
                if (tempgetInt >= 0) {
                    if ("emoticon_smile".equals(texts[tempgetInt])) {
                        if (type == 2) {
                            mCallRejectTemplateProvider.updateTemplateLocaleChanged(templateCursor, i, getEmijoByUnicode(),
                                    templateCursor.getInt(2));
                        } else {
                            mSATextTemplateProvider.updateTemplateLocaleChanged(templateCursor, i, getEmijoByUnicode(),
                                    templateCursor.getInt(2));

                        }
                    } else if (type == 2) {
                        mCallRejectTemplateProvider.updateTemplateLocaleChanged(templateCursor, i, texts[tempgetInt],
                                templateCursor.getInt(2));
                    } else {
                        mSATextTemplateProvider.updateTemplateLocaleChanged(templateCursor, i, texts[tempgetInt],
                                templateCursor.getInt(2));
                    }
                } else {
                    String str = templateCursor.getString(1);
                    if (type == 2) {
                        mCallRejectTemplateProvider.updateTemplateLocaleChanged(templateCursor, i, str,
                                templateCursor.getInt(2));
                    } else {
                        mSATextTemplateProvider.updateTemplateLocaleChanged(templateCursor, i, str,
                                templateCursor.getInt(2));

                    }
                }
                templateCursor.moveToNext();

            }
        }

    }


    public void sendMessageListToWMS(String deviceID) {
        Log.d(TAG, "sendMessageListToWMS()");

        // Uses two local cursors instead of templateCursor, so the shared cursor is not disturbed;
        // both are closed in the finally block.
        mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);

        Cursor CallRejectMessageCursor = mCallRejectTemplateProvider.query(null,
                SACallRejectTemplateProvider.PROJECTION, null, null,
                "time DESC");

        mSATextTemplateProvider = new SATextTemplateProvider(this);

        Cursor GeneralMessageCursor = mSATextTemplateProvider.query(null,
                SATextTemplateProvider.PROJECTION, null, null,
                "time DESC");

        // Returns early when either query produced no cursor; nothing is sent.
        if (CallRejectMessageCursor == null || GeneralMessageCursor == null) {
            Log.d(TAG, "Cursor is null, returning.");
            return;
        }

        try {
            String messageJson;

            JSONObject json;
            // The message type and table model classes depend on whether message sync is
            // supported; both branches send the general table first and the call-reject table
            // second.
            if (!CommonUtils.isMessageSyncSupported()) {
                Log.d(TAG, "sendMessageListToWMS() old impl");
                json = JSONUtil.toJSON(
                        JSONUtil.HMMessage.MGR_DB_SYNC_TABLE_REQ,
                        deviceID,
                        new SATextTemplateJSonTableModel(GeneralMessageCursor)
                                .getJSONArray(),
                        new SACallRejectJSonTableModel(
                                CallRejectMessageCursor).getJSONArray());
            } else {
                Log.d(TAG, "sendMessageListToWMS() pop");
                json = JSONUtil.toJSON(
                        JSONUtil.HMMessage.MGR_TEXT_TEMPLATE_UPDATE_REQ_TO_GEAR,
                        deviceID,
                        new SATextTemplateJSonTableModelPOP(
                                GeneralMessageCursor).getJSONArray(),
                        new SACallRejectJSonTableModelPOP(
                                CallRejectMessageCursor).getJSONArray());
            }

            messageJson = json.toString();
            JSONSender.getInstance().sendNotSecureMessage(messageJson);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (GeneralMessageCursor != null)
                GeneralMessageCursor.close();
            if (CallRejectMessageCursor != null)
                CallRejectMessageCursor.close();
        }
    }

    public void procHandleGearAuthCode(int requestCode, String deviceId) {
        com.samsung.android.hostmanager.log.Log.d(TAG, "sendGearAuthCodeMessage() starts .. it supports Gear SA Client, requestId : " + requestCode);
        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(this).getSharedPreferences("scs_pref_WMS", Context.MODE_PRIVATE);

        // All four values come from "scs_pref_WMS" and must be non-empty; if any is missing,
        // nothing is sent and only a log line is written.
        String authcode = pref.getString("auth_code", "");
        String auth_server_url = pref.getString("auth_server_url", "");
        String api_server_url = pref.getString("api_server_url", "");
        String login_id = pref.getString("login_id", "");

        if (TextUtils.isEmpty(authcode) || TextUtils.isEmpty(auth_server_url)
                || TextUtils.isEmpty(api_server_url) || TextUtils.isEmpty(login_id)) {
            com.samsung.android.hostmanager.log.Log.d(TAG, "sendGearAuthCodeMessage() data is empty, can't send request meessage");
        } else {
            // The controller's DSC is created if missing before the auth response is processed.
            SamsungAccountController.getInstance().createDSCIfNotExist();
            SARequestAppInfo.REQUEST_MODE requestMode = SARequestAppInfo.requestModeFromCode(requestCode);
            SamsungAccountController.getInstance().authResponseProcess(
                    requestMode,
                    deviceId,
                    authcode,
                    auth_server_url,
                    api_server_url,
                    login_id);
        }
    }

    /**
     * Handles reactivation lock by requesting a Samsung account auth code.
     * If deviceID is empty, the ID of the connected Gear is used.
     *
     * @param requestCode request code mapped to a Samsung account request mode
     * @param deviceID device ID
     */
    public void procHandleReactivationLock(int requestCode, String deviceID) {
        if (TextUtils.isEmpty(deviceID)) {
            deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType(
                    "Gear");
        }
        Log.d(TAG, "RL::CM::SCS::procHandleReactivationLock() deviceID = " + deviceID
                + ", requestCode = " + requestCode);
        // Only devices that pass the vendor check request an auth code here; other devices only
        // log.
        if (CommonUtils.isSamsungDevice()) {
            SARequestAppInfo.REQUEST_MODE reqMode = SARequestAppInfo.requestModeFromCode(requestCode);
            SamsungAccountController.getInstance().requestAuthCode(reqMode, deviceID, null);
        } else {
            Log.d(TAG,
                    "RL::CM::SCS::procHandleReactivationLock() non samsung device should call procHandleGearAuthCode() method");
        }
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        try {
            String deviceId = WearableDeviceFactory.getInstance()
                    .getConnectedDeviceIdByType("Gear");
            writer.println("===============================");
            writer.println("[Gear Information]");
            // The output covers only the connected device of the default type; a null status
            // manager skips the model lines without printing anything.
            IStatusManager mgr = ManagerUtils.getStatusManager(deviceId);
            if (mgr != null) {
                DeviceInfo info = mgr.getWearableStatus();
                if (info != null) {
                    writer.println("Model Name : " + info.getModelNumber());
                    writer.println("SW version : " + info.getSwVersion());
                    writer.println("CSC : " + info.getSalesCode());
                } else {
                    writer.println("Gear is not connected.");
                }
            }
            ManagerUtils.getNotificationManager(deviceId).dumpNotificationData(writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.dump(fd, writer, args);
    }

    /**
     * Request information of safety partner application.
     */
    public boolean getSOSInfo(String deviceID, String appName) {
        // isSend stays true when the request is sent; it becomes false when ICHostManager is
        // missing or the device's connected type is 2.
        boolean isSend = true;
        com.samsung.android.hostmanager.utils.Log.d(TAG, "Call getSOSInfo::hostManager");
        // connected type 2 is SCS
        if (ICHostManager.getInstance() == null
                || ICHostManager.getInstance()
                        .getConnectedType(deviceID) == 2) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "SCS connected. Don't send getWearableInfo to Gear.");
            isSend = false;
        } else {
            JSONObject sosPartnerAppInstallReq = JSONUtil.toJSON(
                    JSONUtil.HMMessage.MGR_SETTINGS_SAFETY_PARTNER_APP_INSTALL_REQ,
                    deviceID, appName);
            JSONSender.getInstance().sendNotSecureMessage(
                    sosPartnerAppInstallReq.toString());
        }

        return isSend;
    }

    /**
     * Request information of wearable device.
     */
    public boolean getWearableInfo(String deviceID) {

        // Same gate as getSOSInfo: a null ICHostManager or connected type 2 returns false, and
        // anything else sends a status request for the device.
        boolean isSend = true;

        if (ICHostManager.getInstance() == null
                || ICHostManager.getInstance()
                        .getConnectedType(deviceID) == 2) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "SCS connected. Don't send getWearableInfo to Gear.");
            isSend = false;
        } else {
            JSONObject wearableDeviceStatusReq = JSONUtil.toJSON(
                    JSONUtil.HMMessage.MGR_WEARABLE_DEVICE_STATUS_REQ, deviceID);
            JSONSender.getInstance().sendNotSecureMessage(
                    wearableDeviceStatusReq.toString());
        }
        return isSend;
    }

    /**
     * Request information of wearable device.
     */
    public boolean getWearableInfo() {
        // Sends a status request to every device in list 6, or to every device in list 0 when list
        // 6 is null or empty; never to both lists. It returns false when there are no devices, or
        // when ICHostManager is null inside the loop after earlier devices were already sent to.
        ArrayList<ScmWearableDevice> connectionManagerDeviceListBT = null;
        ArrayList<ScmWearableDevice> connectionManagerDeviceListSCS = null;
        int connectionManagerDeviceListBTSize = 0;
        int connectionManagerDeviceListSCSSize =0;
        // Both lists are fetched up front; list 0 is used only when list 6 has no entries.
        connectionManagerDeviceListBT = mWearableConnectionManager.getConnectedDeviceList(6);
        connectionManagerDeviceListSCS = mWearableConnectionManager.getConnectedDeviceList(0);
        if( connectionManagerDeviceListBT != null && connectionManagerDeviceListBT.size() > 0) { // BT connection
            connectionManagerDeviceListBTSize = connectionManagerDeviceListBT.size();
            for(int i=0; connectionManagerDeviceListBTSize > i; i++) {
                com.samsung.android.hostmanager.utils.Log.d(TAG,"getconnectedDeviceList()::connectionManagerDeviceListBT.get(i).getBTAddress() = " +connectionManagerDeviceListBT.get(i).getBTAddress());
                if (ICHostManager.getInstance() == null) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "SCS connected. Don't send getWearableInfo to Gear.");
                    return false;
                }
                JSONObject wearableDeviceStatusReq = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_DEVICE_STATUS_REQ,
                        connectionManagerDeviceListBT.get(i).getBTAddress());
                JSONSender.getInstance().sendNotSecureMessage(wearableDeviceStatusReq.toString());
            }

        } else if(connectionManagerDeviceListSCS != null && connectionManagerDeviceListSCS.size() > 0){ // SCS connection

            connectionManagerDeviceListSCSSize = connectionManagerDeviceListSCS.size();
            for(int i=0; connectionManagerDeviceListSCSSize > i; i++) {
                com.samsung.android.hostmanager.utils.Log.d(TAG,"getconnectedDeviceList()::connectionManagerDeviceListSCS.get(i).getBTAddress() = " +connectionManagerDeviceListSCS.get(i).getBTAddress());
                if (ICHostManager.getInstance() == null) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "SCS connected. Don't send getWearableInfo to Gear.");
                    return false;
                }
                JSONObject wearableDeviceStatusReq = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_DEVICE_STATUS_REQ,
                        connectionManagerDeviceListSCS.get(i).getBTAddress());
                JSONSender.getInstance().sendNotSecureMessage(wearableDeviceStatusReq.toString());
            }

        } else {// no devices are connected
            return false;
        }

        return true;
    }

    /**
     * Request information of wearable battery usage.
     */
    public boolean getWearableBatteryUsageInfo(String deviceID) {

        // Same gate as getWearableInfo(String), for the battery usage request.
        boolean isSend = true;

        if (ICHostManager.getInstance() == null
                || ICHostManager.getInstance()
                        .getConnectedType(deviceID) == 2) {
            com.samsung.android.hostmanager.utils.Log.d(TAG,
                    "SCS connected. Don't send getWearableBatteryUsageInfo to Gear.");
            isSend = false;
        } else {
            JSONObject wearableBatteryUsageReq = JSONUtil.toJSON(
                    JSONUtil.HMMessage.MGR_WEARABLE_BATTERY_USAGE_REQ, deviceID);
            JSONSender.getInstance().sendNotSecureMessage(
                    wearableBatteryUsageReq.toString());
        }
        return isSend;
    }

    /**
     * Request information of wearable battery usage.
     */
    public boolean getWearableBatteryUsageInfo() {
        // Same list choice and early-return rules as getWearableInfo(), for the battery usage
        // request.
        ArrayList<ScmWearableDevice> connectionManagerDeviceListBT = null;
        ArrayList<ScmWearableDevice> connectionManagerDeviceListSCS = null;
        int connectionManagerDeviceListBTSize = 0;
        int connectionManagerDeviceListSCSSize =0;
        connectionManagerDeviceListBT = mWearableConnectionManager.getConnectedDeviceList(6);
        connectionManagerDeviceListSCS = mWearableConnectionManager.getConnectedDeviceList(0);
        if( connectionManagerDeviceListBT != null && connectionManagerDeviceListBT.size() > 0) { // BT connection
            connectionManagerDeviceListBTSize = connectionManagerDeviceListBT.size();
            for(int i=0; connectionManagerDeviceListBTSize > i; i++) {
                com.samsung.android.hostmanager.utils.Log.d(TAG,"getconnectedDeviceList()::connectionManagerDeviceListBT.get(i).getBTAddress() = " +connectionManagerDeviceListBT.get(i).getBTAddress());
                if (ICHostManager.getInstance() == null) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "SCS connected. Don't send getWearableBatteryUsageInfo to Gear.");
                    return false;
                }
                JSONObject wearableBatteryUsageReq = JSONUtil.toJSON(
                        JSONUtil.HMMessage.MGR_WEARABLE_BATTERY_USAGE_REQ, connectionManagerDeviceListBT.get(i).getBTAddress());
                JSONSender.getInstance().sendNotSecureMessage(wearableBatteryUsageReq.toString());
            }

        } else if(connectionManagerDeviceListSCS != null && connectionManagerDeviceListSCS.size() > 0){ // SCS connection

            connectionManagerDeviceListSCSSize = connectionManagerDeviceListSCS.size();
            for(int i=0; connectionManagerDeviceListSCSSize > i; i++) {
                com.samsung.android.hostmanager.utils.Log.d(TAG,"getconnectedDeviceList()::connectionManagerDeviceListSCS.get(i).getBTAddress() = " +connectionManagerDeviceListSCS.get(i).getBTAddress());
                if (ICHostManager.getInstance() == null) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "SCS connected. Don't send getWearableBatteryUsageInfo to Gear.");
                    return false;
                }
                JSONObject wearableBatteryUsageReq = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_BATTERY_USAGE_REQ,
                        connectionManagerDeviceListSCS.get(i).getBTAddress());
                JSONSender.getInstance().sendNotSecureMessage(wearableBatteryUsageReq.toString());
            }

        } else {// no devices are connected
            return false;
        }
        return true;
    }

    public void getSOSSolutionInstallstate(String appName, String appID,
            int install, int available) {
        // Forwards the install state to IUHostManager without checking it.
        mIUHostManager.getSOSSolutionInstallstate(appName, appID, install,
                available);
    }

    /**
     * Response the battery card information of Gear.
     */
    public void onBatteryCardBatteryUsageInfo(
            BatteryCardBatteryInformation wearableBatteryStatusInfo) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "onBatteryCardBatteryUsageInfo");
        // Results from the device are passed to IUHostManager, which delivers them to bound
        // clients.
        mIUHostManager.onBatteryCardBatteryUsageInfo(wearableBatteryStatusInfo);
    }

    /**
     * Response the status information of Gear.
     */
    public void onWearableStatusInfo(WearableStatusInfo wearableStatusInfo) {
        // Forwards the status result to IUHostManager without logging.
        mIUHostManager.onWearableStatusInfo(wearableStatusInfo);
    }

    /**
     * Response the information of wearable battery usage information of Gear.
     */
    public void onWearableBatteryUsageInfo(
            WearableBatteryUsageInfo wearableBatteryStatusInfo) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "onWearableBatteryUsageInfo");
        mIUHostManager.onWearableBatteryUsageInfo(wearableBatteryStatusInfo);
    }

    /**
     * Request battery information for the battery card from every connected device.
     */
    public boolean getBatteryInfoForCard(String deviceID) {
        // Targets every connected device in the chosen list; deviceID is not used. List choice and
        // return values match getWearableInfo().
        ArrayList<ScmWearableDevice> connectionManagerDeviceListBT = null;
        ArrayList<ScmWearableDevice> connectionManagerDeviceListSCS = null;
        int connectionManagerDeviceListBTSize = 0;
        int connectionManagerDeviceListSCSSize =0;
        connectionManagerDeviceListBT = mWearableConnectionManager.getConnectedDeviceList(6);
        connectionManagerDeviceListSCS = mWearableConnectionManager.getConnectedDeviceList(0);
        if( connectionManagerDeviceListBT != null && connectionManagerDeviceListBT.size() > 0) { // BT connection
            connectionManagerDeviceListBTSize = connectionManagerDeviceListBT.size();
            for(int i=0; connectionManagerDeviceListBTSize > i; i++) {
                com.samsung.android.hostmanager.utils.Log.d(TAG,"getconnectedDeviceList()::connectionManagerDeviceListBT.get(i).getBTAddress() = " +connectionManagerDeviceListBT.get(i).getBTAddress());
                if (ICHostManager.getInstance() == null) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "SCS connected. Don't send getBatteryInfoForCard to Gear.");
                    return false;
                }
                JSONObject wearableDeviceStatusReq = JSONUtil.toJSON(
                        JSONUtil.HMMessage.MGR_WEARABLE_CARD_BATTERY_REQ, connectionManagerDeviceListBT.get(i).getBTAddress());
                JSONSender.getInstance().sendNotSecureMessage(wearableDeviceStatusReq.toString());
            }

        } else if(connectionManagerDeviceListSCS != null && connectionManagerDeviceListSCS.size() > 0){ // SCS connection

            connectionManagerDeviceListSCSSize = connectionManagerDeviceListSCS.size();
            for(int i=0; connectionManagerDeviceListSCSSize > i; i++) {
                com.samsung.android.hostmanager.utils.Log.d(TAG,"getconnectedDeviceList()::connectionManagerDeviceListSCS.get(i).getBTAddress() = " +connectionManagerDeviceListSCS.get(i).getBTAddress());
                if (ICHostManager.getInstance() == null) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "SCS connected. Don't send getBatteryInfoForCard to Gear.");
                    return false;
                }
                JSONObject wearableDeviceStatusReq = JSONUtil.toJSON(
                        JSONUtil.HMMessage.MGR_WEARABLE_CARD_BATTERY_REQ, connectionManagerDeviceListSCS.get(i).getBTAddress());
                JSONSender.getInstance().sendNotSecureMessage(wearableDeviceStatusReq.toString());
            }

        } else {// no devices are connected
            return false;
        }
        return true;
    }

    /**
     * Request information of wearable ram status.
     */
    public boolean getWearableRamUsageInfo() {
        // Same list choice and early-return rules as getWearableInfo(), for the RAM usage request.
        ArrayList<ScmWearableDevice> connectionManagerDeviceListBT = null;
        ArrayList<ScmWearableDevice> connectionManagerDeviceListSCS = null;
        int connectionManagerDeviceListBTSize = 0;
        int connectionManagerDeviceListSCSSize =0;
        connectionManagerDeviceListBT = mWearableConnectionManager.getConnectedDeviceList(6);
        connectionManagerDeviceListSCS = mWearableConnectionManager.getConnectedDeviceList(0);
        if( connectionManagerDeviceListBT != null && connectionManagerDeviceListBT.size() > 0) { // BT connection
            connectionManagerDeviceListBTSize = connectionManagerDeviceListBT.size();
            for(int i=0; connectionManagerDeviceListBTSize > i; i++) {
                com.samsung.android.hostmanager.utils.Log.d(TAG,"getconnectedDeviceList()::connectionManagerDeviceListBT.get(i).getBTAddress() = " +connectionManagerDeviceListBT.get(i).getBTAddress());
                if (ICHostManager.getInstance() == null) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "SCS connected. Don't send getWearableRamUsageInfo to Gear.");
                    return false;
                }
                JSONObject wearableDeviceRequestReq = JSONUtil.toJSON(
                        JSONUtil.HMMessage.MGR_WEARABLE_RAM_USAGE_REQ, connectionManagerDeviceListBT.get(i).getBTAddress());
                JSONSender.getInstance().sendNotSecureMessage(wearableDeviceRequestReq.toString());
            }

        } else if(connectionManagerDeviceListSCS != null && connectionManagerDeviceListSCS.size() > 0){ // SCS connection

            connectionManagerDeviceListSCSSize = connectionManagerDeviceListSCS.size();
            for(int i=0; connectionManagerDeviceListSCSSize > i; i++) {
                com.samsung.android.hostmanager.utils.Log.d(TAG,"getconnectedDeviceList()::connectionManagerDeviceListSCS.get(i).getBTAddress() = " +connectionManagerDeviceListSCS.get(i).getBTAddress());
                if (ICHostManager.getInstance() == null) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "SCS connected. Don't send getWearableRamUsageInfo to Gear.");
                    return false;
                }
                JSONObject wearableDeviceRequestReq = JSONUtil.toJSON(
                        JSONUtil.HMMessage.MGR_WEARABLE_RAM_USAGE_REQ, connectionManagerDeviceListSCS.get(i).getBTAddress());
                JSONSender.getInstance().sendNotSecureMessage(wearableDeviceRequestReq.toString());
            }

        } else {// no devices are connected
            return false;
        }
        return true;
    }

    /**
     * Response the ram usage information
     */
    public void onWearableRamUsageInfo(
            WearableRamUsageInfo wearableRamStatusInfo) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "onWearableRamUsageInfo");
        // Forwards the RAM usage result to IUHostManager.
        mIUHostManager.onWearableRamUsageInfo(wearableRamStatusInfo);
    }

    /**
     * Response the ram clean information
     */
    public void onWearableRamCleanedInfo(
            WearableRamCleanedInfo wearableRamCleanedInfo) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "onWearableRamCleanedInfo");
        // Forwards the RAM clean result to IUHostManager.
        mIUHostManager.onWearableRamCleanedInfo(wearableRamCleanedInfo);
    }

    /**
     * Request information of wearable ram status.
     */
    public boolean getWearableRamUsageInfo(String deviceID) {
        // Same gate as getWearableInfo(String), for the RAM usage request.
        boolean isSend = true;

        if (ICHostManager.getInstance() == null
                || ICHostManager.getInstance()
                        .getConnectedType(deviceID) == 2) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "SCS connected. Don't send getWearableRamUsageInfo to Gear.");
            isSend = false;
        } else {
            JSONObject wearableDeviceRequestReq = JSONUtil.toJSON(
                    JSONUtil.HMMessage.MGR_WEARABLE_RAM_USAGE_REQ, deviceID);
            JSONSender.getInstance().sendNotSecureMessage(
                    wearableDeviceRequestReq.toString());
        }
        return isSend;
    }

    /**
     * Request information of wearable smart manager information.
     */
    public boolean getWearableSmartManagerInfo(String deviceID) {
        // Same gate as getWearableInfo(String), for the smart manager request.
        boolean isSend = true;

        if (ICHostManager.getInstance() == null
                || ICHostManager.getInstance()
                        .getConnectedType(deviceID) == 2) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "SCS connected. Don't send getWearableRamUsageInfo to Gear.");
            isSend = false;
        } else {
            JSONObject wearableManagerRequestReq = JSONUtil.toJSON(
                    JSONUtil.HMMessage.MGR_WEARABLE_SMART_MANAGER_REQ, deviceID);
            JSONSender.getInstance().sendNotSecureMessage(
                    wearableManagerRequestReq.toString());
        }
        return isSend;
    }

    /**
     * Request information of wearable smart manager information.
     */
    public boolean getWearableSmartManagerInfo() {

        // Same list choice and early-return rules as getWearableInfo(), for the smart manager
        // request.
        ArrayList<ScmWearableDevice> connectionManagerDeviceListBT = null;
        ArrayList<ScmWearableDevice> connectionManagerDeviceListSCS = null;
        int connectionManagerDeviceListBTSize = 0;
        int connectionManagerDeviceListSCSSize =0;
        connectionManagerDeviceListBT = mWearableConnectionManager.getConnectedDeviceList(6);
        connectionManagerDeviceListSCS = mWearableConnectionManager.getConnectedDeviceList(0);
        if( connectionManagerDeviceListBT != null && connectionManagerDeviceListBT.size() > 0) { // BT connection
            connectionManagerDeviceListBTSize = connectionManagerDeviceListBT.size();
            for(int i=0; connectionManagerDeviceListBTSize > i; i++) {
                com.samsung.android.hostmanager.utils.Log.d(TAG,"getconnectedDeviceList()::connectionManagerDeviceListBT.get(i).getBTAddress() = " +connectionManagerDeviceListBT.get(i).getBTAddress());
                if (ICHostManager.getInstance() == null) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "SCS connected. Don't send getWearableSmartManagerInfo to Gear.");
                    return false;
                }
                JSONObject wearableManagerRequestReq = JSONUtil.toJSON(
                        JSONUtil.HMMessage.MGR_WEARABLE_SMART_MANAGER_REQ, connectionManagerDeviceListBT.get(i).getBTAddress());
                JSONSender.getInstance().sendNotSecureMessage(wearableManagerRequestReq.toString());
            }

        } else if(connectionManagerDeviceListSCS != null && connectionManagerDeviceListSCS.size() > 0){ // SCS connection

            connectionManagerDeviceListSCSSize = connectionManagerDeviceListSCS.size();
            for(int i=0; connectionManagerDeviceListSCSSize > i; i++) {
                com.samsung.android.hostmanager.utils.Log.d(TAG,"getconnectedDeviceList()::connectionManagerDeviceListSCS.get(i).getBTAddress() = " +connectionManagerDeviceListSCS.get(i).getBTAddress());
                if (ICHostManager.getInstance() == null) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "SCS connected. Don't send getWearableSmartManagerInfo to Gear.");
                    return false;
                }
                JSONObject wearableManagerRequestReq = JSONUtil.toJSON(
                        JSONUtil.HMMessage.MGR_WEARABLE_SMART_MANAGER_REQ, connectionManagerDeviceListSCS.get(i).getBTAddress());
                JSONSender.getInstance().sendNotSecureMessage(wearableManagerRequestReq.toString());
            }

        } else {// no devices are connected
            return false;
        }
        return true;
    }

    /**
     * Response the smart manager information
     */
    public void onWearableSmartManagerInfo(
            WearableSmartManagerInfo wearableSmartManagerInfo) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "onWearableSmartManagerInfo");
        // Forwards the smart manager result to IUHostManager.
        mIUHostManager.onWearableSmartManagerInfo(wearableSmartManagerInfo);
    }

    /**
     * Request the wearable device to clean its storage now.
     */
    public boolean sendWearableStorageCleanNow(String deviceID) {
        // Same gate as getWearableInfo(String), for the storage clean request.
        boolean isSend = true;

        if (ICHostManager.getInstance() == null
                || ICHostManager.getInstance()
                        .getConnectedType(deviceID) == 2) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "SCS connected. Don't send sendWearableStorageCleanNow to Gear.");
            isSend = false;
        } else {
            JSONObject wearableManagerRequestReq = JSONUtil.toJSON(
                    JSONUtil.HMMessage.MGR_WEARABLE_STORAGE_CAEAN_NOW_REQ, deviceID);
            JSONSender.getInstance().sendNotSecureMessage(
                    wearableManagerRequestReq.toString());
        }
        return isSend;
    }

    public boolean sendWearableStorageCleanNow() {
        // 6: BT connected devices, 0: SCS connected devices
        ArrayList<ScmWearableDevice> connectionManagerDeviceListBT = mWearableConnectionManager.getConnectedDeviceList(6);
        // Same list choice as getWearableInfo(): list 0 is used only when list 6 is null or empty.
        ArrayList<ScmWearableDevice> connectionManagerDeviceListSCS = mWearableConnectionManager.getConnectedDeviceList(0);

        if (connectionManagerDeviceListBT != null && connectionManagerDeviceListBT.size() > 0) {
            for (int i = 0, connectionManagerDeviceListBTSize = connectionManagerDeviceListBT.size(); connectionManagerDeviceListBTSize > i; i++) {
                Log.d(TAG, "getconnectedDeviceList()::connectionManagerDeviceListBT.get(i).getBTAddress() = " + connectionManagerDeviceListBT.get(i).getBTAddress());
                if (ICHostManager.getInstance() == null) {
                    Log.d(TAG, "SCS connected. Don't send sendWearableStorageCleanNow to Gear.");
                    return false;
                }
                JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_STORAGE_CAEAN_NOW_REQ, connectionManagerDeviceListBT.get(i).getBTAddress());
                JSONSender.getInstance().sendNotSecureMessage(json.toString());
            }
        } else if (connectionManagerDeviceListSCS != null && connectionManagerDeviceListSCS.size() > 0) {
            for (int i = 0, connectionManagerDeviceListSCSSize = connectionManagerDeviceListSCS.size(); connectionManagerDeviceListSCSSize > i; i++) {
                Log.d(TAG, "getconnectedDeviceList()::connectionManagerDeviceListSCS.get(i).getBTAddress() = " + connectionManagerDeviceListSCS.get(i).getBTAddress());
                if (ICHostManager.getInstance() == null) {
                    Log.d(TAG, "SCS connected. Don't send sendWearableStorageCleanNow to Gear.");
                    return false;
                }
                JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_STORAGE_CAEAN_NOW_REQ, connectionManagerDeviceListSCS.get(i).getBTAddress());
                JSONSender.getInstance().sendNotSecureMessage(json.toString());
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * @param deviceId device id or bt address of the wearable device
     * @param appList <APP list> is the application package-name list to clean in wearable device.
     */
    public boolean sendWearableRamCleanNow(final String deviceId, final List<String> appList) {
        //check is connected (connected type 2 means SCS)
        if (ICHostManager.getInstance() == null || ICHostManager.getInstance().getConnectedType(deviceId) == 2) {
            Log.d(TAG, "SCS connected. Don't send sendWearableStorageCleanNow to Gear.");
            return false;
        }

        // The package list is copied into a JSONArray and sent in one request to this device.
        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_RAM_CAEAN_NOW_REQ, deviceId, new JSONArray(appList));
        JSONSender.getInstance().sendNotSecureMessage(json.toString());

        return true;
    }

    /**
     * Sends the same package list to every device in the chosen list, with the same list choice
     * and return values as getWearableInfo().
     */
    public boolean sendWearableRamCleanNow(final List<String> appList) {
        // 6: BT connected devices, 0: SCS connected devices
        ArrayList<ScmWearableDevice> connectionManagerDeviceListBT = mWearableConnectionManager.getConnectedDeviceList(6);
        ArrayList<ScmWearableDevice> connectionManagerDeviceListSCS = mWearableConnectionManager.getConnectedDeviceList(0);

        if (connectionManagerDeviceListBT != null && connectionManagerDeviceListBT.size() > 0) {
            for (int i = 0, connectionManagerDeviceListBTSize = connectionManagerDeviceListBT.size(); connectionManagerDeviceListBTSize > i; i++) {
                Log.d(TAG, "getconnectedDeviceList()::connectionManagerDeviceListBT.get(i).getBTAddress() = " + connectionManagerDeviceListBT.get(i).getBTAddress());
                if (ICHostManager.getInstance() == null) {
                    Log.d(TAG, "SCS connected. Don't send sendWearableStorageCleanNow to Gear.");
                    return false;
                }

                JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_RAM_CAEAN_NOW_REQ, connectionManagerDeviceListBT.get(i).getBTAddress(), new JSONArray(appList));
                JSONSender.getInstance().sendNotSecureMessage(json.toString());
            }
        } else if (connectionManagerDeviceListSCS != null && connectionManagerDeviceListSCS.size() > 0) {
            for (int i = 0, connectionManagerDeviceListSCSSize = connectionManagerDeviceListSCS.size(); connectionManagerDeviceListSCSSize > i; i++) {
                Log.d(TAG, "getconnectedDeviceList()::connectionManagerDeviceListSCS.get(i).getBTAddress() = " + connectionManagerDeviceListSCS.get(i).getBTAddress());
                if (ICHostManager.getInstance() == null) {
                    Log.d(TAG, "SCS connected. Don't send sendWearableStorageCleanNow to Gear.");
                    return false;
                }

                JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_RAM_CAEAN_NOW_REQ, connectionManagerDeviceListSCS.get(i).getBTAddress(), new JSONArray(appList));
                JSONSender.getInstance().sendNotSecureMessage(json.toString());
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Resolves the backup manager and attaches mHMSetupHandler as its listener on every call. An
     * unsupported device is printed and gives null.
     */
    private IBackupRestoreManager getBnRManager(String appId) {
        IBackupRestoreManager bnrManager = null;
        try {
            bnrManager = ManagerUtils.getBackupRestoreManager(appId);
            if (bnrManager != null) {
                bnrManager.setListener(mHMSetupHandler);
            }
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        return bnrManager;
    }

    /**
     * Same pattern as getBnRManager for the package manager; callers must handle a null result.
     */
    private IPackageManager getPackageManager(String appId) {
        IPackageManager packageManager = null;
        try {
            packageManager = ManagerUtils.getPackageManager(appId);
            if (packageManager != null) {
                packageManager.setListener(mHMSetupHandler);
            }
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        return packageManager;
    }

    public List<WearableConnectInfo> getListOfRegisteredDevices() {
        Log.d(TAG, "getListOfRegisteredDevices:");
        // The public overload always uses mContext, so onCreate must have run first.
        return getListOfRegisteredDevices(mContext);
    }

    private List<WearableConnectInfo> getListOfRegisteredDevices(Context ctx) {
        Log.d(TAG, "getListOfRegisteredDevices:");
        ArrayList<WearableConnectInfo> listOfDevice = new ArrayList<WearableConnectInfo>();
        try {
           // Reads every registry row through the encryption-context resolver. A row is listed
           // only when its device has a status manager with a non-null status.
           Cursor cursor = FileEncryptionUtils.getEncryptionContext(ctx).getContentResolver().query(BaseContentProvider.DEVICE_CONTENT_URI, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {

                do {
                    String package_name = cursor.getString(cursor.getColumnIndex("package_name"));
                    int connect_status = cursor.getInt(cursor.getColumnIndex("connected"));
                    String deviceId = cursor.getString(cursor.getColumnIndex("bt_id"));
                    String device_name = cursor.getString(cursor.getColumnIndex("device_name"));


                    IStatusManager statusManager = null;
                    try {
                        statusManager = ManagerUtils.getStatusManager(deviceId);
                    } catch (DeviceNotSupportedException e) {
                        e.printStackTrace();
                    }
                    if (statusManager != null) {
                        DeviceInfo deviceInfo = statusManager.getWearableStatus();

                        if (deviceInfo != null) {
                            String devicetype = deviceInfo.getDeviceType();
                            // The feature flag key is the device type followed by
                            // "_SupportWearableStatus"; a missing preference gives the default of
                            // getPreferenceBoolean.
                            boolean isSupportFeatureWearableStatus =
                                    PrefUtils.getPreferenceBoolean(ctx, devicetype + "_SupportWearableStatus");

                            listOfDevice.add(new WearableConnectInfo(package_name, connect_status, deviceId,
                                    device_name, isSupportFeatureWearableStatus));
                        } else {
                            Log.e(TAG, "getListOfRegisteredDevices() deviceinfo is null");
                        }
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException while getListOfRegisteredDevices");
            e.printStackTrace();
        }


        Log.d(TAG, "DB::listOfDevice return " + listOfDevice.size());
        return listOfDevice;
    }

    public int getInstalledAppType(String current_dev_name, String packageName){
        Log.d(TAG, "getInstalledAppType(" + current_dev_name + ", "+ packageName + ")");

        String appId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        // The preference file names are built from the stored model name, so a different model
        // reads different files.
        String gearName = PrefUtils.getPreferenceWithFilename(mContext, appId,
                "bnr_wearableinfoforsamsungapps", "MODELNAME");

        SharedPreferences prefsInstalledClock = FileEncryptionUtils.getEncryptionContext(this).getSharedPreferences(gearName + "_bnr_installed_clock_app", Context.MODE_PRIVATE);
        SharedPreferences prefsInstalledWapp = FileEncryptionUtils.getEncryptionContext(this).getSharedPreferences(gearName + "_bnr_installed_wapp_app", Context.MODE_PRIVATE);
        SharedPreferences prefsInstalledFont = FileEncryptionUtils.getEncryptionContext(this).getSharedPreferences(gearName + "_bnr_installed_font_app", Context.MODE_PRIVATE);
        SharedPreferences prefsInstalledTTSapp = FileEncryptionUtils.getEncryptionContext(this).getSharedPreferences(gearName + "_bnr_installed_tts_app", Context.MODE_PRIVATE);
        SharedPreferences prefsInstalledIMEapp = FileEncryptionUtils.getEncryptionContext(this).getSharedPreferences(gearName + "_bnr_installed_ime_app", Context.MODE_PRIVATE);
        // A missing key gives the sentinel "empty". The checks below go in a fixed order, and the
        // first file holding the package decides the type, so a package listed as both clock and
        // font reports the clock type.
        String installedClock	= prefsInstalledClock	.getString(packageName, "empty");
        String installedWapp	= prefsInstalledWapp	.getString(packageName, "empty");
        String installedFont	= prefsInstalledFont	.getString(packageName, "empty");
        String installedTTSapp	= prefsInstalledTTSapp	.getString(packageName, "empty");
        String installedIMEapp	= prefsInstalledIMEapp	.getString(packageName, "empty");

        // 1: clock, 2: wapp, 3: font, 4: tts, 5: ime, 0: none
        return  (!installedClock	.equals("empty")) ? 1   :
                (!installedWapp		.equals("empty")) ? 2    :
                        (!installedFont		.equals("empty")) ? 3    :
                                (!installedTTSapp	.equals("empty")) ? 4     :
                                        (!installedIMEapp	.equals("empty")) ? 5     : 0  ;
    }

    public List<String> getAllInstalledGearPackages(final String appId) {
        Log.d(PM_TAG, TAG+"getAllInstalledGearPackages()" + appId);
        // Stays null when no package manager resolves.
        List<String> installedGearPackages = null;

        IPackageManager pm = getPackageManager(appId);

        if (pm != null) {
            installedGearPackages =	pm.getAllInstalledGearPackages();
        }

        return installedGearPackages;
    }

    public void syncGearAppsForYouInfo() {
        Log.d(TAG, "syncGearAppsForYouInfo");
    }

    public void syncAppInstallInfo() {
        Log.d(TAG, "syncAppInstallInfo");
    }

    public void syncAppsyncCompleted() {
        Log.d(TAG, "syncAppsyncCompleted");
        IUHostManager.getInstance().onAppSyncInfo(true);
    }

    public boolean checkClockPackageExistInSetup(String appId, String PackageName) {
        boolean value = false;
        IPackageManager pm = getPackageManager(appId);
        if (pm != null) {
            // The order matters: the clock list is loaded, the check runs against it, and the list
            // is then set to null to release it.
            pm.getClocksSetupList(appId);
            value = pm.checkClockPackageExistInSetup(appId,PackageName);
            pm.setClocksSetupListToNull(appId);
        }
        return value;
    }

    public void sendPermissionForJSONRequest(final String permissionString, final String CID, final boolean loginRequired) {
        Log.d(TAG, "inside sendPermissionForJSONRequest() String:: " + permissionString);
        String appId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        IPackageManager pm = getPackageManager(appId);
        if (pm != null) {

            // The permission request goes through the package manager of the connected device;
            // without one, the request is only logged.
            pm.sendPermissionForJSONRequest(appId,permissionString, CID, loginRequired);
        } else {
            Log.d(TAG, "pm instance is null in sendPermissionForJSONRequest()");
        }
    }

    public ArrayList<AppInfoPromotion> getParseInfo(String packageString) {
        Log.d(TAG, "inside getParseInfo() String:: " + packageString);
        ArrayList<AppInfoPromotion> appInfo = null;
        String appId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        IPackageManager pm = getPackageManager(appId);
        if (pm != null) {
            // Parsing is done by the package manager; null is returned when none resolves.
            appInfo = pm.getParseInfo(packageString);
        } else {
            Log.d(TAG, "pm instance is null in getParseInfo()");
        }
        return appInfo;

    }

    public boolean isappInstalled(String PackageName) {
        Log.d(TAG, "isappInstalled");
        String appId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        IPackageManager pm = getPackageManager(appId);
        boolean isappInstalled;
        if (pm != null) {
            // False when no package manager resolves.
            isappInstalled = pm.isappInstalled(PackageName);
        } else {
            Log.d(TAG, "pm is null onPostExecute()");
            isappInstalled = false;
        }

        return isappInstalled;
    }

    public ArrayList<WatchFacePromotion> getWatchFaceParseInfo(String packageString) {
        Log.d(TAG, "inside getWatchFaceParseInfo() String:: " + packageString);
        ArrayList<WatchFacePromotion> appInfo = null;
        String appId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        IPackageManager pm = getPackageManager(appId);
        if (pm != null) {
            appInfo = pm.getWatchFaceParseInfo(packageString);
        } else {
            Log.d(TAG, "pm instance is null in getWatchFaceParseInfo()");
        }
        return appInfo;

    }

    public void fetchWatchFaceFromVolleyForcefully() {
        Log.d(TAG, "fetchWatchFaceFromVolleyForcefully");
        String appId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        IPackageManager pm = getPackageManager(appId);
        if (pm != null) {
            // Passes true to start the fetch; without a package manager nothing happens.
            pm.startWatchFacesForYou(true);
        } else {
            Log.d(TAG, "pm is null onPostExecute()");
        }
    }

    public void fetchAppsForYouFromVolleyForcefully() {
        Log.d(TAG, "fetchAppsForYouFromVolleyForcefully");
        String appId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        IPackageManager pm = getPackageManager(appId);
        if (pm != null) {
            // Same as fetchWatchFaceFromVolleyForcefully, for the apps list.
            pm.startAppsForYou(true);
        } else {
            Log.d(TAG, "pm is null onPostExecute()");
        }
    }

    public void sendPostRequestForPermissin(final String CID, boolean loginRequired, String code) {
        String accessTokenValue = null;
        String aclValue = null;

        String appId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String reason = null;
        // reason is "0" when a connected device ID exists and "-1001" otherwise, and it goes into
        // setConnect with that ID.
        if(appId != null)
            reason = Integer.toString(0);
        else
            reason = Integer.toString(-1001);
        // initialize SendPostRequestForPermission class
        SendPostRequestForPermission mSendPostReqForPermissionUtil = new SendPostRequestForPermission();
        // The helper is configured step by step before the final send, and the labels are cleared
        // with null.
        mSendPostReqForPermissionUtil.setGearAppsUrl(CID);
        mSendPostReqForPermissionUtil.setConnect(reason, appId);
        mSendPostReqForPermissionUtil.setPermissionGroupLebel(null);
        mSendPostReqForPermissionUtil.setPermissionLabel(null);
                /*
                   true  - sign in required
                   false - sign in not required
                */
        // check for login
        mSendPostReqForPermissionUtil.setLoginRequired(loginRequired);
        // The code is set on the helper as it was received, including null.
        mSendPostReqForPermissionUtil.setCode(code);
        boolean loginCondition =
                FileEncryptionUtils.getEncryptionContext(mContext).getSharedPreferences("scs_pref_HM", Context.MODE_PRIVATE).getBoolean(
                        "login_condition",
                        false);
        // The server URL and access token are read only when the stored login condition is true;
        // otherwise both stay null.
        if (loginCondition) {
            aclValue = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), appId, "scs_pref_HM",
                    "api_server_url");
            accessTokenValue = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), appId, "scs_pref_HM",
                    "access_token");
        }
        android.util.Log.d(TAG, "preference value from acl :: " + aclValue);
        android.util.Log.d(TAG, "preference value from accessTokenValue :: " + (accessTokenValue != null ? "<set>" : "null"));

        // set acl and access token value
        mSendPostReqForPermissionUtil.setAcl(aclValue);
        // A null token is passed on as it is.
        mSendPostReqForPermissionUtil.setAccessToken(accessTokenValue);

        if (!reason.equals(Integer.toString(-400)) && !reason.equals(Integer.toString(0))) {
            Log.d(TAG, "reason code :" + reason);
        }
        // The request is sent last, after every field has been set.
        mSendPostReqForPermissionUtil.sendSetPermissionToServer(HMApplication.getAppContext(), appId);
    }

    public void clearWebStoreInstalledAppNames() {
        String appId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        // Uses CommonUtils.getPackageManager instead of the local getPackageManager, so no
        // listener is attached here.
        IPackageManager pm = CommonUtils.getPackageManager(appId);

        if (pm != null) {
            pm.clearWebStoreInstalledAppNames();
        }
    }

    public void sendIntentRes(String deviceid, String remote_app_id, String data, String result, int error_code){
        // Every argument goes into the response message unchanged.
        JSONObject jsonIntentRes = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_ANDROID_INTENT_RES, deviceid, remote_app_id, data, result, error_code);
        JSONSender.getInstance().sendNotSecureMessage(jsonIntentRes.toString());
    }

    public void notifyWatchFaceSetting(final String deviceId) {
        Log.i(TAG, "notifyWatchFaceSetting()");
        JSONObject json = MsgUtil.toJSON(Watchfaces.MGR_WATCHFACE_ENTERED_DETAILSETTING_REQ, deviceId);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    public void startGSIMStatusLogging(final String deviceType, final boolean isSapConnection) {
        // Reassigns mContext when it is still null, so this works before onCreate has set it.
        if (mContext == null) {
            mContext = getApplicationContext();
        }
        GSIMLogger gsimLogger = new GSIMLogger(mContext, deviceType, isSapConnection);
        gsimLogger.startStatusGSIMLogger();
    }

    public void updateFOTABadgecount(int Count) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "updateFOTABadgecount");
        // Any positive count shows the update tip and 0 or less hides it, then IUHostManager
        // receives the count.
        GearFotaUpdateTipSettings.setShow(HMApplication.getAppContext(), Count > 0 ? true : false);
        mIUHostManager.onUpdateFOTABadgeCount(Count);
    }

    public void shownUnknownSourcePopupForApk(String filePath, String packageName, String appName) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "intent : com.samsung.android.gearOplugin.nomarketapp_exists_device");

        // The result of this popup comes back as the "nomarketapp_exists_device_result" action
        // handled in mReceiver, with the same extras.
        Intent intent = new Intent("com.samsung.android.gearOplugin.nomarketapp_exists_device");
        intent.putExtra("filePath", filePath);
        intent.putExtra("packageName", packageName);
        intent.putExtra("appName", appName);
        BroadcastHelper.sendBroadcast(mContext, intent);
    }

    /**
     * When the watch face being removed is the idle one, picks another clock from the order list
     * and makes it idle. This is skipped when ClockUtils.isWC1 reports true, or when the package
     * is missing or not shown.
     */
    public void setNextWatchface(String packageName, String deviceId)
    {
        SetupManager setupManager = ManagerUtils.getSetupMgr(deviceId);
        if (setupManager == null) {
            com.samsung.android.hostmanager.utils.Log.e(TAG, "setupManager is null!!!");
            return;
        }

        // Reads clocklist.xml from the device's data directory through StatusUtils; a null result
        // ends the method.
        String filePath = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "clocklist.xml", deviceId);
        try {
            ArrayList<ClocksSetup> clocksSetupList = ClockUtils.readClockListXML(filePath);
            if (clocksSetupList == null) {
                com.samsung.android.hostmanager.utils.Log.e(TAG, "clocksSetupList is null!!!");
                return;
            }
            else {
                Iterator<ClocksSetup> iterator = clocksSetupList.iterator();
                while (iterator.hasNext()) {
                    ClocksSetup clocksSetup = iterator.next();

                    // Only the first entry with the package name is handled; the return after this
                    // block ends the search.
                    if (clocksSetup.getPackageName().equals(packageName)) {
                        if (ClockUtils.isWC1(deviceId)) {
                          // WC1
                        } else {
                            if (clocksSetup.getShownState()) {
                                com.samsung.android.hostmanager.utils.Log.d(TAG, "setNextWatchface() - Idle clock is removing!!!");
                                int idleClockIndex = 0;
                                ArrayList<ClocksOrderSetup> clocksOrderSetupList = setupManager.getClockOrderSetupList();
                                if (clocksOrderSetupList == null) {
                                    com.samsung.android.hostmanager.utils.Log.e(TAG, "clocksOrderSetupList is null!!!");
                                    return;
                                }
                                else {
                                    int clocksOrderSetupList_size = clocksOrderSetupList.size();
                                    // idleClockIndex stays 0 when the package is not in the order
                                    // list.
                                    for (int index = 0; index < clocksOrderSetupList_size; index++) {
                                        if (clocksOrderSetupList.get(index).getPackageName().equals(packageName)) {
                                            idleClockIndex = index;
                                            com.samsung.android.hostmanager.utils.Log.d(TAG, "setNextWatchface() - Idle clock index : " + idleClockIndex);
                                            break;
                                        }
                                    }
                                    // [ Set new idle clock ]
                                    boolean isRecentReorder = PrefUtils.getPreBooleanWithFilename(HMApplication.getAppContext(),deviceId, "SM-R600_watchface_order_type_pref", "isWatchSortByRecentsEnabled");
                                    com.samsung.android.hostmanager.utils.Log.i(TAG, "addClocksOrderSetup() - isRecentReorder : " + isRecentReorder);
                                    // Example: order [A, B, C] with B idle. With recents ordering
                                    // C becomes idle (index + 1), otherwise A (index - 1). Without
                                    // recents, an idle clock at index 0 leaves the idle clock
                                    // unchanged.
                                    if (isRecentReorder) {
                                        // With ordering by recents, the next entry in the order list becomes the idle clock
                                        String newIdleClockPkgName = clocksOrderSetupList.get(idleClockIndex + 1).getPackageName();
                                        com.samsung.android.hostmanager.utils.Log.d(TAG, "setNextWatchface() - newIdleClockPkgName : " + newIdleClockPkgName);
                                        for (ClocksSetup newIdleClocksSetup : clocksSetupList) {
                                            if (newIdleClocksSetup.getPackageName().equals(newIdleClockPkgName)) {
                                                newIdleClocksSetup.setShownState(true);
                                                com.samsung.android.hostmanager.utils.Log.d(TAG, "setNextWatchface() - Set new idle clock to [" + newIdleClockPkgName + "]");
                                                break;
                                            }
                                        }
                                        // The shown state is set on the list read from the file,
                                        // and then the setup manager switches the idle clock.
                                        setupManager.changeIdleClock(newIdleClockPkgName, true);
                                    } else {
                                        if (idleClockIndex != 0) {
                                            String newIdleClockPkgName = clocksOrderSetupList.get(idleClockIndex - 1).getPackageName();
                                            com.samsung.android.hostmanager.utils.Log.d(TAG, "setNextWatchface() - newIdleClockPkgName : " + newIdleClockPkgName);
                                            for (ClocksSetup newIdleClocksSetup : clocksSetupList) {
                                                if (newIdleClocksSetup.getPackageName().equals(newIdleClockPkgName)) {
                                                    newIdleClocksSetup.setShownState(true);
                                                    com.samsung.android.hostmanager.utils.Log.d(TAG, "setNextWatchface() - Set new idle clock to [" + newIdleClockPkgName + "]");
                                                    break;
                                                }
                                            }
                                            setupManager.changeIdleClock(newIdleClockPkgName, true);
                                        }
                                    }
                                }
                            }
                        }
                        return;
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public String checkInstalledGearAppVersion(String packageName) {
        String updateVersion = null;

        String deviceID =  WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        IPackageManager packageManager = getPackageManager(deviceID);
        if (packageManager != null) {
            // With a package manager, it answers from its own data; the preference fallback below
            // is used only when none resolves.
            updateVersion = packageManager.getWGTOnlyVersion(packageName);
        } else {
            String model = PrefUtils.getPreferenceWithFilename(mContext, deviceID, "bnr_wearableinfoforsamsungapps",
                    "MODELNAME");
            SharedPreferences intallAppListPref =
                    FileEncryptionUtils.getEncryptionContext(mContext)
                                       .getSharedPreferences(model + "_bnr_installed_wgt_only_app", 0);

            // The update version is preferred. Example for package "p": "p_appUpdateVersion" is
            // read first, then "pappVersion", which has no underscore.
            updateVersion = intallAppListPref.getString(packageName + "_appUpdateVersion", null);
            String appVersion = intallAppListPref.getString(packageName + "appVersion", null);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "checkInstalledGearAppVersion(" + packageName + ") : updateVersion -" + updateVersion + " // appVersion -" + appVersion);
            if(updateVersion == null) updateVersion = appVersion;
        }

        return updateVersion;
    }

    public void clearPreference(String PrefName) {
        final SharedPreferences updateListPref = FileEncryptionUtils.getEncryptionContext(mContext)
                                                                    .getSharedPreferences(PrefName, 0);
        if (updateListPref != null) {
            // apply updates the in-memory preferences at once, so getAll right after returns the
            // cleared map and logs size 0 while the disk write finishes later.
            updateListPref.edit().clear().apply();
            Map<String,?> keys = updateListPref.getAll();
            com.samsung.android.hostmanager.utils.Log.d(TAG, "clearPreference ," + " update list file app size : " + keys.size());
        } else {
             com.samsung.android.hostmanager.utils.Log.d(TAG, "clearPreference :"+ PrefName + "is null");
        }
    }

    public void clearPreferenceFromCe(String PrefName) {
        // Same as clearPreference, but uses mContext's storage directly instead of the context
        // from FileEncryptionUtils.
        final SharedPreferences updateListPref = mContext.getSharedPreferences(PrefName, 0);
        if (updateListPref != null) {
            updateListPref.edit().clear().apply();
            Map<String,?> keys = updateListPref.getAll();
            com.samsung.android.hostmanager.utils.Log.d(TAG, "clearPreferenceFromCe ," + " update list file app size : " + keys.size());
        } else {
             com.samsung.android.hostmanager.utils.Log.d(TAG, "clearPreferenceFromCe :"+ PrefName + "is null");
        }
    }

    public boolean isRemovable(String packageName) {
        boolean isRemovable = false;

        String deviceID =  WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        IPackageManager packageManager = getPackageManager(deviceID);
        if (packageManager != null) {
            // false when no package manager resolves for the connected device.
            isRemovable = packageManager.isRemovable(deviceID, packageName);
        }
        return isRemovable;
    }

    public void executeApp(String packageName) {
        String deviceID =  WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        IPackageManager packageManager = getPackageManager(deviceID);
        // The handler runs on the main Looper, so the toasts show even when executeApp is called
        // from a binder thread.
        Handler mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if(msg.what== -1){
                    Toast.makeText(HMApplication.getAppContext(), getString(R.string.connect_via_bluetooth), Toast.LENGTH_LONG).show();
                }
                else if(msg.what== 1){
                    Toast.makeText(HMApplication.getAppContext(), getString(R.string.check_your_gear), Toast.LENGTH_LONG).show();
                }
            }
        };

        // Connect type 2 means the device is connected
        if(2 != SAPHolder.getCMConnectType(deviceID)){
            com.samsung.android.hostmanager.utils.Log.d(TAG, "executeApp called ,"+"but It is not Connected.");
            // Message -1 shows the connect-via-Bluetooth toast and nothing is executed.
            mHandler.sendEmptyMessage(-1);
        } else {
            // The check toast is queued first, then the app starts when a package manager exists.
            mHandler.sendEmptyMessage(1);
            if (packageManager != null) {
                packageManager.executeApp(packageName);
            }
        }
    }

    public void settingFullSync(String deviceId) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "settingFullSync()");
    }

    public boolean settingSync(int prefIndex, String fileName, String item, String value) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "settingSync()");
        // The attribute is null for this overload and given for settingSyncWithAttribute; both
        // pass 0 as the last argument.
        return SettingManager.getInstance().updateXML(mContext, prefIndex, fileName, item, null, value, 0);
    }

    public boolean settingSyncWithAttribute(int prefIndex, String fileName, String item, String attribute, String value) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "settingSyncWithAttribute()");
        return SettingManager.getInstance().updateXML(mContext, prefIndex, fileName, item, attribute, value, 0);
    }

    public boolean settingSync(int prefIndex, String fileName, String item, ArrayList<String> value) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "settingSync()");
        // The list overload uses a different updateXML signature and does not pass a context.
        return SettingManager.getInstance().updateXML(prefIndex, fileName, item, value);
    }

    public SoundSetting getSoundSetting() {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "getSoundSetting()");
        // These getters return SettingManager's current objects unchanged.
        return SettingManager.getInstance().getSoundSetting();
    }

    public DisplaySetting getDisplaySetting() {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "getDisplaySetting()");
        return SettingManager.getInstance().getDisplaySetting();
    }

    public List<QuickSettingItem> getQuickSetting() {
        return SettingManager.getInstance().getQuickSetting();
    }

    public AdvancedFeatures getAdvancedFeatures() {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "getAdvancedFeatures()");
        return SettingManager.getInstance().getAdvancedFeatures();
    }

    public Accessibility getAccessibility() {
        return SettingManager.getInstance().getAccessibility();
    }

    public void startSetHideAppsInMyAppSetup(String deviceID, ArrayList<HideAppsSetup> myHideAppsList) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "startSetHideAppsSetup() HostManager Side myHideApps (From App) deviceID = " + deviceID);
        // Runs only with a non-null ID and a non-empty list.
        if  (deviceID != null && myHideAppsList != null && myHideAppsList.size() >= 1) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "startSetHideAppsSetup() HostManager Side myAppsOrderList(From App) size = " + myHideAppsList.size() + ", deviceID = "+ deviceID);
            boolean isUpdated;
            SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "startSetHideAppsSetup() setupmgr = " + setupmgr + ", deviceID = " + deviceID);
            try {
                // wapplist.xml is updated first, then apps_order.xml. The second step runs even
                // when the first returns false, but an exception in the first skips the second.
                isUpdated = setupmgr.setHideAppsInMyAppSetupAndXML(myHideAppsList);
                com.samsung.android.hostmanager.utils.Log.d(TAG, "wapplist.xml is updated : " + isUpdated);
                isUpdated = setupmgr.setHideAppsInMyAppOrderSetupAndXML();
                com.samsung.android.hostmanager.utils.Log.d(TAG, "apps_order.xml is updated : " + isUpdated);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            com.samsung.android.hostmanager.utils.Log.e(TAG, "startSetHideAppsSetup() didn't run. returned!!");
        }
    }

    public void startRequestAppsIcon(String deviceId) {
        Log.d(TAG, "SCS::startRequestAppsIcon() starts...");
        if(!TextUtils.isEmpty(deviceId)) {
            // The icon request is marked as coming from the plugin; an empty device ID sends
            // nothing.
            ConnectionExchangeJSONReceiver.getInstance().requestAppsIconRequest(deviceId, ConnectionExchangeJSONReceiver.AppsIconReqType.REQUEST_FROM_PLUGIN); //request icons to gear
        } else {
            Log.d(TAG, "SCS::startRequestAppsIcon() deviceId is empty, can't requeset icons to gear");
        }
    }

    void stopSystemRestore(String deviceID) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "stopSystemRestore deviceID: [[ " + deviceID + " ]]");
        IBackupRestoreManager bnrManager = getBnRManager(deviceID);
        if (bnrManager != null) {
            // Stops the restore through the device's backup manager; a missing manager is logged.
            bnrManager.stopSystemRestore();
        } else {
            com.samsung.android.hostmanager.utils.Log.e(TAG, "stopSystemRestore BnR Manager NULL !!!!");
        }
    }

    public void startCmdSATokenTestMode(String deviceId, int cmd) {
        com.samsung.android.hostmanager.utils.Log.d(TAG,"startCmdSATokenTestMode() starts... cmd : " + cmd);

        // cmd 2 clears the test flag and does nothing else; every other value sets the flag, and
        // then the switch runs. Values without a case, such as 7, only set the flag.
        if(cmd == 2) {
            SamsungAccountController.getInstance().setTestModeFlag(false);
        } else {
            SamsungAccountController.getInstance().setTestModeFlag(true);

            switch(cmd) {
                case 0: { // invalid token..
                    // Builds a token from a fixed prefix plus one random character. Half the time
                    // it is a digit (48 + 0..9 is '0'..'9'); otherwise it is a lowercase ('a' +
                    // 0..25) or uppercase ('A' + 0..25) letter.
                    String testInvalidToken = "000000000000000000000000";
                    char randChar = 0;
                    Random rand = new Random();
                    if (rand.nextInt(2) == 0) {
                        randChar = (char)(rand.nextInt(10) + 48);
                    } else {
                        if (rand.nextInt(2) == 0) {
                            randChar = (char)(rand.nextInt(26) + 97);
                        } else {
                            randChar = (char)(rand.nextInt(26) + 65);
                        }
                    }
                    testInvalidToken += randChar;
                    SamsungAccountController.getInstance().sendTestModeLog("set invalid token : " + testInvalidToken);
                    // The token is stored and the failure flag is set before
                    // forceSendTokenToSAPnWMSnCM sends it on.
                    SamsungAccountData.updateDataToPreference(SARequestAppInfo.SERVICE_ID.HM, SamsungAccountData.PrefKeyList.ACCESS_TOKEN, testInvalidToken);
                    SharedPreferences sp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                                                              .getSharedPreferences("scs_pref_HM", 0);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putBoolean("scs_account_fail", true);
                    edit.apply();

                    SamsungAccountController.getInstance().forceSendTokenToSAPnWMSnCM(true, false, false);
                }
                break;
                case 1: { // trigger SAP token err callback...
                    SamsungAccountController.getInstance().sendTestModeLog("call SAP TOKEN ERR handling routine...");
                    ((WearableConnectionManager)HMApplication.getWearableConnectionMgr()).handleSATokenInvalidFromSAP(deviceId);
                }
                break;
                case 3: { // clear SA token preference.
                    SamsungAccountController.getInstance().sendTestModeLog("clear token preference...");
                    SamsungAccountController.getInstance().clearSCSPref();
                }
                break;
                case 4: { // kill HM process.
                    SamsungAccountController.getInstance().sendTestModeLog("try to kill prcess...");
                    // Ends this process at once; no onDestroy cleanup runs.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                break;
                case 5: { // get token
                    SamsungAccountController.getInstance().sendTestModeLog("start to getting token...");
                    // Goes through startRequestToken, which does nothing for a device that is not
                    // connected.
                    int code = SARequestAppInfo.requestModeToCode(SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL_FOR_SCS);
                    startRequestToken(code, deviceId);
                }
                break;
                case 6: {
                    // Feeds a link request into the JSON receiver with empty data, as if it had
                    // arrived from the device.
                    SAJSONReceiver.getInstance().onDataAvailable(deviceId, "mgr_samsung_account_link_req", "", null);
                }
                break;
            }
        }
    }

    public void registerContentObserver() {
        // Registers only on API 24 (N) and later when the vendor check passes, observing the
        // single URI without descendants.
        if (mContext != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                CommonUtils.isSamsungDevice()) {
            ContentResolver resolver = mContext.getContentResolver();
            Uri etagUri = Settings.Global.getUriFor("zen_mode_config_etag");
            if (mSettingObserver == null) {
                mSettingObserver = new SettingObserver(mContext);
            }
            resolver.registerContentObserver(etagUri, false, mSettingObserver);
        }
    }

    public void unregisterContentObserver() {
        // Uses the same conditions as registerContentObserver, so it removes only what that method
        // added.
        if (mContext != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                CommonUtils.isSamsungDevice()) {
            ContentResolver resolver = mContext.getContentResolver();
            if (mSettingObserver != null) {
                resolver.unregisterContentObserver(mSettingObserver);
            }
        }
    }

    public String getSmartManagerCardInfoFromSP(String key) {
        SharedPreferences sp = mContext.getSharedPreferences("smart_manager_pref", Context.MODE_PRIVATE);
        // A null key throws here. Keys other than "smcdata" and "time" return null.
        if (key.equals("smcdata")) {
            try {
                JSONObject SMCInfo = new JSONObject();
                // Missing values get defaults: string "-1" for battery and storage, "0" for
                // charging, "-2" for storagetotal, and -1 for the ints and the time.
                SMCInfo.put("battery", sp.getString("battery", "-1"));
                SMCInfo.put("charging", sp.getString("charging", "0"));
                SMCInfo.put("remtime", sp.getInt("remtime",-1));
                SMCInfo.put("ramused", sp.getInt("ramused", -1));
                SMCInfo.put("ramfree", sp.getInt("ramfree", -1));
                SMCInfo.put("ramtotal", sp.getInt("ramtotal", -1));
                SMCInfo.put("storageused", sp.getString("storageused", "-1"));
                SMCInfo.put("storagefree", sp.getString("storagefree", "-1"));
                SMCInfo.put("storagetotal", sp.getString("storagetotal", "-2"));
                SMCInfo.put("time", sp.getLong("time", -1));
                return SMCInfo.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (key.equals("time")) {
            try {
                JSONObject SMCInfo = new JSONObject();
                // Only the timestamp is returned, with -1 when it was never stored.
                SMCInfo.put("time", sp.getLong("time", -1));
                return SMCInfo.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

}
