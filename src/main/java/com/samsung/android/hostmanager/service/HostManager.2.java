package com.samsung.android.hostmanager.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.connection.IWConnectionManager;
import com.samsung.android.hostmanager.eSimManager.EsimUtil;
import com.samsung.android.hostmanager.jsoncontroller.TimeJSONReceiver;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.notification.NotificationPackageReceiver;
import com.samsung.android.hostmanager.pushService.PushServicePrefUtil;
import com.samsung.android.hostmanager.setting.SettingObserver;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * HostManager service. Holds the broadcast receivers for time, date, locale, GPS,
 * calendar and alarm events, together with the service lifecycle callbacks that
 * start and stop those registrations.
 */
public class HostManager extends Service {
    private static final String TAG = HostManager.class.getSimpleName();
    private IWConnectionManager mWearableConnectionManager;
    private IUHostManager mIUHostManager;
    private final ICHostManager mICHostManager = ICHostManager.getInstance();
    private final NSHostManager mNSHostManager = NSHostManager.getInstance();
    private final IAppGearMediator mAppGearMediator = IAppGearMediator.getInstance();
    private Context mContext;

    private boolean isGPSEnabled = false;
    private boolean isWPSEnabled = false;
    private LocationManager mLocationManager;
    private HMSetupHandler mHMSetupHandler;

    private RegistryDbManagerWithProvider provider = null;
    private SettingObserver mSettingObserver;
    private String tempAddress = null;

    /**
     * Only acts when the start intent carries "device_address_to_connect"; a null intent (possible
     * on restart) or one without the extra is ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "onStartCommand()");
        if (intent != null && intent.hasExtra("device_address_to_connect")) {
            String mDeviceAddressToConnect = intent.getStringExtra("device_address_to_connect");
            com.samsung.android.hostmanager.utils.Log.d(TAG, "AutoSwitch::HostManager is started. mDeviceAddressToConnect = " + mDeviceAddressToConnect);
            startManageConnectionInfo(mDeviceAddressToConnect, 1);
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until someone starts or binds it again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        com.samsung.android.hostmanager.log.Log.d(TAG, "G1G2switch::IU:: HostManager is onCreate()");
        com.samsung.android.hostmanager.utils.Log.d(TAG, "HM Created! isDevloperMode() : " + CommonUtils.isDeveloperMode(this));
        mContext = getApplicationContext();
        mWearableConnectionManager = HMApplication.getWearableConnectionMgr();
        mWearableConnectionManager.proxyInit(null, -1);
        mLocationManager = (LocationManager) HMApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        // Cache the provider states now so the PROVIDERS_CHANGED receiver forwards only real
        // transitions, not every broadcast.
        isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isWPSEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // The binder holders get this service reference before any receiver is registered or
        // onBind can run, since onCreate always precedes onBind.
        mIUHostManager = IUHostManager.getInstance();
        mIUHostManager.setHostManager(this);
        mICHostManager.setHostManager(this);
        mNSHostManager.setHostManager(this);
        mHMSetupHandler = HMSetupHandler.getInstance();

        mSettingObserver = new SettingObserver(this);

        // mContext and mLocationManager must be set before these registrations, because the
        // receivers read them as soon as a broadcast arrives.
        registerQConnectReceiver();
        registerTimeDateLocaleChangeReceiver();
        registerGPSChangeReceiver();
        registerCalendarReceiver();
        registerAlarmReceiver();
        registerContentObserver();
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
        // Only senders holding this permission can deliver these actions to mReceiver.
        mContext.registerReceiver(mReceiver, filter,
                "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER",
                null);

        IntentFilter bluetoothFilter = new IntentFilter();
        bluetoothFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        mContext.registerReceiver(mBluetoothReceiver, bluetoothFilter);

		IntentFilter networkIntentFilter = new IntentFilter();
		networkIntentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(mNetworkEventReceiver, networkIntentFilter);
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

        // Runs on the main looper one second after onCreate, not inside it.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                setInitialConnectedValue(mContext);

            }
        }, 1000);
        PushServicePrefUtil.setPrefGenericValue(mContext, PushServicePrefUtil.KEY_REQUEST_INSTALL_SPP, "false");
        EsimUtil.setImsiPrimaryDevice(mContext);
        BroadcastRegister.registerReceivers(getApplicationContext());
        
    }

    /**
     * Forwards clock, time zone and locale changes to every wearable connected when the broadcast
     * arrives. The device list is fetched once, before the action is checked, and a null or empty
     * list sends nothing.
     */
    private final BroadcastReceiver mTimeDateLocaleBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "Broadcast onReceive:" + action);
            ArrayList<DeviceInfo> allConnectedDeviceInfo = startGetAllWearableStatus();

            if (Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)) {

                TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // skip syncing while a call is active
                int callStatus = mTelephonyMgr.getCallState();
                // Only OFFHOOK and RINGING return early. IDLE and any other call state fall
                // through and sync.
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
                            // Null entries and null IDs are logged and skipped, so one bad entry
                            // does not stop the others.
                            if (info != null) {
                                String deviceID = info.getDeviceID();
                                if (deviceID != null) {
                                    com.samsung.android.hostmanager.utils.Log.d(TAG, "onReceive DATE_CHANGED or TIME_SET. allConnectedDeviceInfo.size() = " + connectedDeviceCount + ", deviceID = " + deviceID);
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
                // A missing or empty "time-zone" extra falls back to the overloads without a zone
                // argument.
                String tz = intent.getStringExtra("time-zone");
                Log.d(TAG, "TIMEZONE_CHANGED timezone :" + tz);

                if (allConnectedDeviceInfo != null) {
                    int connectedDeviceCount = allConnectedDeviceInfo.size();
                    if (connectedDeviceCount > 0) {
                        for (int i = 0; i < connectedDeviceCount; i++) {
                            String deviceID = allConnectedDeviceInfo.get(i).getDeviceID();
                            Log.d(TAG, "onReceive android.intent.action.TIMEZONE_CHANGED. allConnectedDeviceInfo.size() = " + connectedDeviceCount + ", deviceID = " + deviceID);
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

                // Created on the receiver's thread for each locale broadcast, so the queued
                // messages run on that thread's looper.
                Handler changeLanguage = new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        Bundle bundle = (Bundle) msg.obj;
                        String deviceID = bundle.getString("DEVICEID");
                        com.samsung.android.hostmanager.utils.Log.d(TAG, "android.intent.action.LOCALE_CHANGED deviceID = " + deviceID);
                        TimeJSONReceiver.getInstance().onlySendLocale(deviceID);
                        // This runs once per queued device message. With two devices connected,
                        // both quick-message tables are rebuilt twice.
                        updateQuickMessagesDbNewLocale(1);
                        updateQuickMessagesDbNewLocale(2);
                        com.samsung.android.hostmanager.utils.Log.d(TAG, "Sending translated messages to Gear since locale has been changed");
                        sendMessageListToWMS(deviceID);
                    }
                };

                Intent intentAction = new Intent();
                intentAction.setAction("android.intent.watchmanager.action.LANGUAGE_CHANGING");
                // The LANGUAGE_CHANGING broadcast is sent right away, about one second before any
                // per-device locale message is handled.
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
                                // Each connected device gets its own message, all delivered about
                                // one second from now. Devices with a null ID get none.
                                changeLanguage.sendMessageDelayed(msg, 1000);
                                com.samsung.android.hostmanager.utils.Log.d(TAG, "String of onGoing notification is chagned.");
                            }
                        }
                    }
                }
                // The device list is fetched again when this runs, so the date format goes to
                // whatever is connected one second later, not to the earlier snapshot.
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
     * Sends the GPS and network-location states to wearables only when they differ from the cached
     * values. One broadcast can send both messages.
     */
    private final BroadcastReceiver mGPSChangedBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            com.samsung.android.hostmanager.utils.Log.d(TAG, "Broadcast onReceive:" + action);

            ArrayList<DeviceInfo> allConnectedDeviceInfo = startGetAllWearableStatus();

            if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
                if (isGPSEnabled != mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // The cache is updated before sending, so the message carries the new state.
                    // If no device is connected, the change is still recorded and never resent.
                    isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (allConnectedDeviceInfo != null) {
                        int connectedDeviceCount = allConnectedDeviceInfo.size();
                        if (connectedDeviceCount > 0) {
                            for (int i = 0; i < connectedDeviceCount; i++) {
                                String deviceID = allConnectedDeviceInfo.get(i).getDeviceID();
                                com.samsung.android.hostmanager.utils.Log.d(TAG, "onReceive android.intent.action.PROVIDERS_CHANGED. allConnectedDeviceInfo.size() = " + connectedDeviceCount + ", deviceID = " + deviceID);

                                if (ICHostManager.getInstance() != null)
                                    if (ICHostManager.getInstance().getConnectedType(deviceID) != 2) {
                                        JSONObject jsonStopFindMyDevice = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_GPS_CHANGED_REQ, deviceID, isGPSEnabled);
                                        JSONSender.getInstance().sendNotSecureMessage(jsonStopFindMyDevice.toString());
                                    }
                            }
                        }
                    }
                }
                // Checked on its own, not as an else of the GPS check, so a change to both
                // providers sends both messages.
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
     * Re-sends the same intent, with its action and extras, aimed explicitly at a receiver inside
     * this package. Only that component gets the copy.
     */
    private final BroadcastReceiver mCalendarBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // This changes the received intent object itself before it is broadcast again.
            intent.setComponent(new ComponentName(context.getPackageName(),
                    "com.samsung.accessory.saproviders.sacalendar.SACalendarEventsBroadcastReceiver"));
            sendBroadcast(intent);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "sent intent : " + intent.getAction());
        }
    };
    
    private final BroadcastReceiver mAlarmBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each intent in the returned list is sent separately. An empty list sends nothing.
            ArrayList<Intent> l = CommonUtils.convertImplicitToExplicitForBroadCast(context, intent);

            for (Intent i : l) {
            	com.samsung.android.hostmanager.utils.Log.d(TAG, "onReceive i.action = " + i.getAction());
                sendBroadcast(i);
            }
        }
    };
    /**
     * Picks the interface by the bind intent's action. A null or unknown action returns null, so
     * that bind gets no interface.
     */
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
        // Receivers and observers are removed before the connection controller is deleted, so no
        // callback reaches a deleted controller during shutdown.
        unregisterReceivers();
        unregisterContentObserver();
        com.samsung.android.hostmanager.utils.Log.d(TAG, "CM::onDestroy()::mWearableConnectionManager.deleteController()");
        mWearableConnectionManager.deleteController();
        // Removes the observer through the encryption context's resolver rather than mContext's.
        FileEncryptionUtils.getEncryptionContext(getApplicationContext()).getContentResolver().unregisterContentObserver(connectedWearableContentObserver);
        BroadcastRegister.unregisterReceivers(getApplicationContext());
        System.gc();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        com.samsung.android.hostmanager.utils.Log.e(TAG, "onTrimMemory [" + level + "]");

    }

}
