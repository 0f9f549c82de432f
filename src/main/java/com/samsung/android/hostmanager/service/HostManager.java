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

public class HostManager extends Service {

    private static final String TAG = HostManager.class.getSimpleName();
    private static final String PM_TAG = GearPackageManager.class.getSimpleName();
    private final ICHostManager mICHostManager = ICHostManager.getInstance();
    private final NSHostManager mNSHostManager = NSHostManager.getInstance();
    private final IAppGearMediator mAppGearMediator = IAppGearMediator.getInstance();

    private static final String QCONNECT_BROADCAST_ACTION_STRING = "com.samsung.android.wearable.launchactivity";

    private Context mContext;

    private static final String ACCESS_UNIFIED_HOST_MANAGER_PERM = "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER";

    private boolean isGPSEnabled = false;
    private boolean isWPSEnabled = false; // Wifi Positioning System or Network Positioning System

    private LocationManager mLocationManager;

    private HMSetupHandler mHMSetupHandler;
    private IUHostManager mIUHostManager;
    private IWConnectionManager mWearableConnectionManager;

    private Cursor templateCursor;
    private SATextTemplateProvider mSATextTemplateProvider = null;
    private SACallRejectTemplateProvider mCallRejectTemplateProvider = null;
    private SettingObserver mSettingObserver = null;

    private RegistryDbManagerWithProvider provider = null;

    private static Handler mConnectingHandler = new Handler();

    private final BroadcastReceiver mNetworkEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mNetworkEventReceiver()::action = " + intent.getAction());
            String action = intent.getAction();
            if (action != null) {

                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                    boolean isConnected = isConnected(getConnectedDeviceId());
                    if(!isConnected){
                        com.samsung.android.hostmanager.utils.Log.d(TAG, "mNetworkEventReceiver()::device is not connected.");
                        return;
                    }

                    ConnectivityManager conMan = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);

                    NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                    String is_requested = PrefUtils.getPreference(context, "is_wifi_monitoring");
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "mNetworkEventReceiver()::is_requested = " + is_requested + ", wifi = " + wifi.isConnected());
                    if (is_requested == null || is_requested.isEmpty()) {
                        return;
                    }

                    if (Boolean.valueOf(is_requested) && wifi.isConnected()) {
                        PrefUtils.updatePreference(HMApplication.getAppContext(), getConnectedDeviceId(), "is_wifi_monitoring", "false");
                        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WIFI_NETWORK_MONITOR_RES, getConnectedDeviceId(), wifi.isConnected());
                        JSONSender.getInstance().sendNotSecureMessage(json.toString());
                    }
                }
            } else {
                com.samsung.android.hostmanager.utils.Log.d(TAG, "Invalid action.");
            }
        }
    };

    private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "action = " + intent.getAction());
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "CM::BluetoothDevice.ACTION_BOND_STATE_CHANGED...");
                    int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                    switch (bondState) {
                        case BluetoothDevice.BOND_BONDED: {
                            BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            final String bondedAddress = bluetoothDevice.getAddress();
                            final String bondedName = bluetoothDevice.getName();
                            String ACModeAddress = null;
                            if(mWearableConnectionManager != null) {
                                ACModeAddress = mWearableConnectionManager.getACModeDeviceAddress();
                            }
                            Log.d(TAG, "CM::bondedAddress = " + bondedAddress + ", bondedName = " + bondedName + ", ACModeAddress = " + ACModeAddress);
                            if (bondedAddress != null && bondedAddress.equals(ACModeAddress)) {
                                boolean isLaunchActivity = CommonUtils.isTopActivity(HMApplication.getAppContext(), "HMLaunchActivity");
                                boolean isRootActivity = CommonUtils.isTopActivity(HMApplication.getAppContext(), "HMRootActivity");
                                boolean isSecondFragmentActivityAlive = CommonUtils.isTopActivity(HMApplication.getAppContext(), "HMSecondFragmentActivity");
                                boolean isPluginAlreadyLaunched = CommonUtils.isTopActivity(HMApplication.getAppContext(), HMApplication.getTuhmPackageName());

                                if (!isLaunchActivity && !isRootActivity && !isSecondFragmentActivityAlive && !isPluginAlreadyLaunched) {//plugin activity is not showing
                                    Log.d(TAG, "CM::launchActivity");
                                    Intent intentStatus = new Intent();
                                        intentStatus.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "action = " + intent.getAction());

            String action = intent.getAction();
            String plugin = intent.getStringExtra("plugin"); // G1G2switch
            String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            if (action != null) {
                com.samsung.android.hostmanager.utils.Log.d(TAG, "G1G2switch:: HostManager receive action = " + action);
                if (action.equals("com.samsung.android.action.HOST_DATA_CLEARED")) {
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

                    if(isDownload) {
                        String url = intent.getStringExtra("URL");
                        String fileLength = intent.getStringExtra("fileLength");
                        String appName = intent.getStringExtra("title");
                        String AppID = intent.getStringExtra("appID");

                        com.samsung.android.hostmanager.utils.Log.d(TAG, "URL is " + url);

                        InstallationQueue mQueue = InstallationQueue.getInstance(HMApplication.getAppContext());
                        IWearableApplication app = mQueue.getApplicationStubInstance();
                        app.setSize(Long.valueOf(fileLength));
                        app.setDownloadURL(url);
                        app.setAppName(appName);
                        app.setappID(AppID);
                        app.setFromWhere(1);
                        app.setWgtInApk(false);
                        mQueue.addApp(app);
                    }else{
                        String CID = intent.getStringExtra("CID");
                        String code = intent.getStringExtra("code");
                        boolean loginRequired = intent.getBooleanExtra("loginRequired", false);


                        SendPostRequestForPermission mSendPostReqForPermissionUtil = new SendPostRequestForPermission();
                        String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                        String connect = mSendPostReqForPermissionUtil.checkGMStateAndReason(String.valueOf(0),deviceID);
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
                    updateFOTABadgecount(badgeCount);
                } else if (action.equals("com.sec.android.fotaprovider.UPDATE_IN_PROGRESS")) {
                    PrefUtils.setPreferenceWithFilename(mContext, "",
                            "hm_common_temp_pref", "fota_install_now", "true");
                    Intent intentStatus = new Intent();
                    intentStatus.setAction("com.samsung.android.hostmanager.FOTA_UPDATE_IN_PROGRESS");
                    BroadcastHelper.sendBroadcast(mContext, intentStatus);
                } else if (action.equals("com.samsung.android.hostmanager.REQUEST_UPDATE_DB")) {
                    setDeviceDBWithConnectedDevice(context, intent);
                } else if (action.equals("com.samsung.android.gearOplugin.nomarketapp_exists_device_result")) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "intent : com.samsung.android.gearOplugin.nomarketapp_exists_device_result");

                    IPackageManager pm = getPackageManager(deviceId);

                    String filePath = intent.getStringExtra("filePath");
                    String hPackageName = intent.getStringExtra("packageName");

                    String AppName = intent.getStringExtra("appName");

                    if (pm != null) {
                        if (pm.checkUnknownSourceInDevice(mContext)) {
                            if (filePath != null) {
                                pm.installProviderApk(filePath);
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
                        appName = pm.getAppNameFromPcakgeName(packageName);
                            }

                    if (appName != null) {
                        app.setAppName(appName);
                        } else {
                        app.setAppName(packageName);
                        }

                    app.setPackageName(packageName);

                    app.setFromWhere(6);
                    app.setWgtInApk(false);
                    mQueue.addApp(app);

                } else if (action.equals("com.samsung.android.hostmanager.ALL_PUSH_TOKEN_REFRESH")) {
                    EsimLog.d(TAG, "broadcast OnReceive() ACTION_ALL_PUSH_TOKEN_REFRESH");
                    HMeSIMManager.getInstance().requestPushTokenRefresh(deviceId);
                } else {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "Unknown action: " + action);
                }
            } else {
                com.samsung.android.hostmanager.utils.Log.d(TAG, "Invalid action.");
            }
        }
    };

    private final ContentObserver connectedWearableContentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "connectedWearableContentObserver :: onChange = " + selfChange);
            String connected_wearable = null;
            try {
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
            if (connected_wearable != null && connected_wearable.length() > 0
                    && !connected_wearable.toLowerCase().contains("gear") && !connected_wearable.toLowerCase().contains("galaxy")) {

                ArrayList<ConnectionManagerDeviceInfo> deviceInfos = startGetAllBondedWearableDevices();
                if (deviceInfos != null) {
                    Iterator<ConnectionManagerDeviceInfo> deviceInfoIterator = deviceInfos.iterator();
                    while (deviceInfoIterator.hasNext()) {
                        ConnectionManagerDeviceInfo value = deviceInfoIterator.next();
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
            super.onChange(selfChange);
        }
    };

    private final BroadcastReceiver mHMQConnectBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(QCONNECT_BROADCAST_ACTION_STRING)) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "mHMQConnectBroadcastReceiver bundle == null");
                    return;
                }
                String dest = bundle.getString("dest");
                String deviceid = intent.getStringExtra("deviceid"); // G1G2switch
                com.samsung.android.hostmanager.utils.Log.d(TAG, "mHMQConnectBroadcastReceiver dest = " + dest + " deviceid = " + deviceid);

                Intent broadcastIntent = new Intent("com.samsung.android.plugin.launchactivity");
                broadcastIntent.putExtras(bundle);
                broadcastIntent.putExtra("deviceid", deviceid); //G1G2switch
                BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), broadcastIntent);
            }
        }

    };

}
