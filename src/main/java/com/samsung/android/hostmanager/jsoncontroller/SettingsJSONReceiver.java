/*
 * Receives JSON messages from a connected wearable, routes each one by message id to a handler,
 * and keeps phone-side and wearable-side settings in step. initMessageMap lists the ids this
 * receiver accepts, and onDataAvailable compares the incoming id against each of them in turn.
 * Each handler writes preferences, system settings or notification settings, often posts a
 * numbered message to HMSetupHandler for the UI, and usually replies through JSONSender. onCreate
 * registers a broadcast receiver and several content observers that push phone-side changes (date
 * format, safety flags, automatic time) to the wearable, and onDestroy unregisters them. One
 * shared instance comes from getInstance, and the static fields name, num, prevJson and
 * prevSendSafetyOnOffJson carry state between the contact, safety and SMS methods.
 */
package com.samsung.android.hostmanager.jsoncontroller;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.MediaStore.Audio.Media;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.samsung.android.app.watchmanager.plugin.libfactory.settings.SystemSettingsFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.aidl.ConnectionManagerDeviceInfo;
import com.samsung.android.hostmanager.aidl.NotificationSettings;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.callforward.CallforwardingUtil;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.jsoncontroller.JSONController.WorkType;
import com.samsung.android.hostmanager.jsoncontroller.LocationHelper.LocationResult;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil.HMMessage;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.manager.INotificationManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.notification.util.Utils;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.setting.SettingManager;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * Subclass of JSONReceiver2, which supplies mMessageMap (not declared here) and the lifecycle
 * callbacks overridden below. The same instance handles every connected device, and the deviceId
 * argument chooses which device's preferences and managers are touched.
 */
public class SettingsJSONReceiver extends JSONReceiver2 {
    /**
     * handleHostBatteryLevelReq reads the last sticky broadcast with this action, and
     * EXTRA_TX_ENABLED names the boolean extra in it. That boolean decides whether the real
     * battery level or 0 is reported to the wearable.
     */
    public static final String ACTION_WIRELESS_POWER_SHARING_ENABLED = "com.samsung.server.BatteryService.action.WIRELESS_POWER_SHARING_ENABLED";
    public static final String EXTRA_TX_ENABLED = "enabled";
    private static final String TAG = SettingsJSONReceiver.class.getSimpleName();
    /**
     * Sent as the "GMState" extra in the WebViewUIControl broadcasts of
     * handleUPSModeStatusRequest. "-401" goes out when the UPS status is anything but 0, and
     * GEAR_PACKAGE_MANAGER_NORMALMODE ("0") when it is exactly 0.
     */
    private static final String GEAR_PACKAGE_MANAGER_UPSMODE = "-401";
    private static final String GEAR_PACKAGE_MANAGER_NORMALMODE = "0";
    /**
     * Declared with the base type but always created as a SettingsJSONReceiver, so the cast in
     * getInstance cannot fail.
     */
    private static JSONReceiver2 instance = null;
    /**
     * Output slots of getUpdatedDataFromContact: each matching contact row overwrites name and
     * num, so after a true return they hold the last row's display name and number. Callers must
     * read them right after that call, because any later lookup overwrites them. A lookup that
     * finds nothing leaves the previous values in place.
     */
    public static String name = null;
    public static String num = null;

    public static String numList = null;	
    /**
     * JSON of the last primary-contact list sent by sendPrimaryContactsToGear. An identical list
     * is not sent again unless again is true. jsonSendSafetyOnOff resets it to "" before forcing a
     * resend.
     */
    static String prevJson = "";
    /**
     * Non-null only while connectivity monitoring is registered. registerNetworkReceiver and
     * unregisterNetworkReceiver test it, so the receiver is registered at most once and never
     * unregistered twice.
     */
    private ConnectivityActionReceiver mConnectivityActionReceiver = null;
    
    /**
     * Keys of system settings that hold the chosen emergency contact's name and number.
     * sendPrimaryContactsToGear matches the stored name against the contacts it resolves and
     * rewrites the number when they match.
     */
    private static final String PREF_EMERGENCY_CALL_NAME = "send_help_emergency_contact_name_pref";
    private static final String PREF_EMERGENCY_CALL_NUMBER = "send_help_emergency_contact_number_pref";


    /**
     * There is no network
     */
    public static int network_none = 0;
    /**
     * Mobile network
     */
    public static int network_mobile = 1;
    /**
     * Wi-Fi network
     */
    public static int network_wifi = 2;
    /**
     * Other kinds of network
     */
    public static int network_other = 3;
    /**
     * Marker for a key that is missing from incoming JSON. For example, a
     * MGR_SETTING_MOBILE_NETWORK_STATE_REQ without "mobile_network" leaves -99, which matches
     * neither 0 nor 1 and so takes the auto branch.
     */
    private static final int VALUE_NULL = -99;
    /**
     * Last known "active network is Wi-Fi" state. ConnectivityActionReceiver sends an indication
     * only when the current state differs from it. handleDataNetworkMonitorRequest seeds it before
     * registering the receiver.
     */
    private boolean isDataNetwork;
    private static final String MOBILENETWORK_AUTO = "auto";
    private static final String MOBILENETWORK_ALWAYSOFF = "alwaysoff";
    private static final String MOBILENETWORK_ALWAYSON = "alwayson";
    private static final String LANGUAGE_KOR = "ko";
    /**
     * Last fix delivered to locationResult. The delayed SMS runnable in sendingEmergencyMessage
     * reads it 25 seconds after the request. null selects the "unable to find location" text.
     * Nothing in this class resets it, so any fix received earlier also counts.
     */
    private Location mlocation;
    
    /**
     * Emergency SMS recipients. Query() clears and refills this list from the stored contact ids,
     * and the delayed runnable in sendingEmergencyMessage sends one message per entry.
     */
    ArrayList<String> sContactNumber = new ArrayList<String>();
    /**
     * handleHostShowOnReq ignores a request that arrives less than 500 ms after this stamp. The
     * stamp is updated even for ignored requests.
     */
    long nExeTime = 0; // Time of the last show-on-device request
    /**
     * Created in onCreate. HandleSafetyMessage calls it without a null check, so onCreate must run
     * before any safety message arrives.
     */
    LocationHelper locationHelper;

    /**
     * Private so that instances come only from getInstance.
     */
    private SettingsJSONReceiver() {
    }

    /**
     * Keeps the dual-clock city stored in "bnr_dual_clock_city_pref". On a locale change it asks
     * the clock package for the city of the stored uniqueid. The reply action and the setting-info
     * action both write cityname and uniqueid into the same preference file. Intents without an
     * action are only logged.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "action = " + intent.getAction());
            String action = intent.getAction();
            if (action != null) {
                Log.d(TAG, "G1G2switch:: HMSAPProviderService receive action = " + action);
                if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                    int uniqueid = -1;
                    SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(context)
                            .getSharedPreferences("bnr_dual_clock_city_pref",
                                    Context.MODE_PRIVATE);

                    uniqueid = pref.getInt("uniqueid", -1);
                    Log.d(TAG, "onReceive()  android.intent.action.LOCALE_CHANGED   uniqueid = "
                            + uniqueid);
                    // -1 is the default when no uniqueid has been stored, meaning no dual-clock
                    // city is known, so there is nothing to request.
                    if (uniqueid == -1) {
                        return;
                    }

                    Intent i = new Intent("watchdualclock.request.CITYINFO");
                    i.putExtra("uniqueid", uniqueid);
                    // On releases above N the broadcast is limited to the clock package by
                    // setPackage. On older releases it goes out without a target package.
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N) {
                        i.setPackage("com.sec.android.app.clockpackage");
                    }
                    context.sendBroadcast(i);
                } else if (action.equals("watchdualclock.response.CITYINFO")) {
                    Bundle data = intent.getExtras();
                    if (data != null) {
                        int uniqueid = (data.getInt("uniqueid"));
                        String cityname = data.getString("cityname");
                        Log.d(TAG, "onReceive()  watchdualclock.response.CITYINFO  cityname = "
                                + cityname + ", uniqueid = " + uniqueid);
                        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(context)
                                .getSharedPreferences("bnr_dual_clock_city_pref",
                                        Context.MODE_PRIVATE);
                        Editor edit = pref.edit();
                        edit.putString("cityname", cityname);
                        edit.putInt("uniqueid", uniqueid);
                        edit.apply();
                    }
                } else if (action.equals("watchdualclock.WATCH_DUALCLOCK_SETTINGINFO")) {
                    Bundle data = intent.getExtras();
                    if (data != null) {
                        String cityname = (String) data.get("cityname");
                        int uniqueid = data.getInt("uniqueid");
                        Log.d(TAG,
                                "onReceive watchdualclock.WATCH_DUALCLOCK_SETTINGINFO  cityname = "
                                        + cityname + ", uniqueid = " + uniqueid);
                        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(context)
                                .getSharedPreferences("bnr_dual_clock_city_pref",
                                        Context.MODE_PRIVATE);
                        Editor edit = pref.edit();
                        edit.putString("cityname", cityname);
                        edit.putInt("uniqueid", uniqueid);
                        edit.apply();
                    }
                } else {
                    Log.d(TAG, "onReceive() Unknown action: " + action);
                }

            } else {
                Log.d(TAG, "onReceive() Invalid action.");
            }
        }
    };

    /**
     * Creates the instance on the first call and returns the same object afterwards. The observers
     * built in field initializers need a Looper on the thread that makes this first call (see
     * safetyEnableObserver).
     */
    public static SettingsJSONReceiver getInstance() {
        if (instance == null) {
            instance = new SettingsJSONReceiver();
        }

        return (SettingsJSONReceiver) instance;
    }

    /**
     * Order matters here: locationResult and locationHelper must exist before any emergency
     * message is handled. Every observer registered here is unregistered in onDestroy, so the two
     * methods must stay paired.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction("watchdualclock.response.CITYINFO");
        filter.addAction("watchdualclock.WATCH_DUALCLOCK_SETTINGINFO");
        HMApplication.getAppContext().registerReceiver(mReceiver, filter);

        mLocationManager = (LocationManager) HMApplication.getAppContext()
                .getSystemService(Context.LOCATION_SERVICE);

        // Stores every non-null fix in mlocation for the delayed SMS. A null fix leaves the
        // earlier value untouched.
        locationResult = new LocationResult() {
            @Override
            public void gotLocation(Location location) {
                if (location == null) {
                } else {
                    mlocation = location;
                    double lat = location.getLatitude();
                    double lng = location.getLongitude();
                    Log.e(TAG, "lat: " + lat + ", long: " + lng + "location: " + location);
                }

            }

        };

        locationHelper = new LocationHelper();
        mGPSLocation = null;
        mNetworkLocation = null;
        mIsActiveLocationListener = false;
        // Registering with notifyForDescendants true means changes to child URIs of these settings
        // also trigger onChange.
        HMApplication.getAppContext().getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.DATE_FORMAT), true,
                mDateFormatContentObserver);
        HMApplication.getAppContext().getContentResolver().registerContentObserver(
                Settings.System.getUriFor("block_emergency_message"), true,
                safetyDeclaredObserver);
        // From API 23 the safety flags live in the app's own provider Settings, and below that in
        // the platform Settings.System. Every read and write of these keys in this class uses the
        // same version split, so an observer and the writer it listens for must look at the same
        // store.
        if (Build.VERSION.SDK_INT >= 23) {
            HMApplication.getAppContext().getContentResolver().registerContentObserver(
                    com.samsung.android.hostmanager.provider.Settings.System.getUriFor("safety_enable"),
                    true, safetyEnableObserver);
        }else{
            HMApplication.getAppContext().getContentResolver().registerContentObserver(
                    Settings.System.getUriFor("safety_enable"),
                    true, safetyEnableObserver);
        }
        Log.d(TAG, "onCreate() safetyEnableObserver registered");
        HMApplication.getAppContext().getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.AUTO_TIME), true, autoMaticDateTimeObserver);
    }

    /**
     * Binds every accepted id to WorkType.CURRENT_THREAD. Handlers therefore run on whatever
     * thread delivers the message, and the Handler-based posts inside them do the hand-off to the
     * UI. The ids registered here are the same set that onDataAvailable tests, so adding a handler
     * means adding its id in both places.
     */
    @Override
    public ConcurrentHashMap<String, WorkType> initMessageMap() {
        mMessageMap.put(HMMessage.MGR_SYNC_INIT_SETTING_RES.getMsgId(),
                WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_SYNC_INIT_SETTING_RES.getMsgId(),
                WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_WEARABLE_NUMBER_RES.getMsgId(), WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_SETTING_MOBILE_NETWORK_STATE_REQ.getMsgId(), WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_NOTI_ONOFF_REQ.getMsgId(), WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_SMARTRELAY_RES.getMsgId(), WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_NOTI_INDICATION_REQ.getMsgId(), WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_TTS_SETTING_SHOW_ON_DEVICE_REQ.getMsgId(), WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_SHOW_ON_DEVICE_REQ.getMsgId(), WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_SETTINGS_SAFETY_MESSAGE_REQ.getMsgId(), WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_SETTING_VOICE_CONTROL_REQ.getMsgId(), WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_WEARABLE_AUTO_PAIRING_REQ.getMsgId(), WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_WEARABLE_AUTO_PAIRING_RES.getMsgId(), WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_SETTING_PALM_MOTION_REQ.getMsgId(), WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_UPS_MODE_IND.getMsgId(),
                WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_UPS_MODE_RES.getMsgId(),
                WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_APP_USER_AGREEMENT_REQ.getMsgId(), WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_DATANETWORK_REQ.getMsgId(), WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_DATANETWORK_MONITOR_REQ.getMsgId(), WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_STARTACTIVITY_REQ.getMsgId(), WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_GEAR_WEAR_ONOFF_REQ.getMsgId(), WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_NS_PRIMARY_CONTACTLIST_RES.getMsgId(), WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_SETTINGS_SAFETY_ONOFF_RES.getMsgId(), WorkType.CURRENT_THREAD);
        mMessageMap.put("gear_setting_mirroring_sync_req", WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_WIFI_NETWORK_MONITOR_REQ.getMsgId(), WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_HOST_BATTERY_LEVEL_REQ.getMsgId(), WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_SETUPWIZARD_EULA_FINISHED_RES.getMsgId(), WorkType.CURRENT_THREAD);

        return mMessageMap;
    }

    @Override
    public void onDataAvailable(String deviceId, String msgId, String msgFrom, JSONObject data) {
        if (msgId.equals(HMMessage.MGR_SYNC_INIT_SETTING_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_SYNC_INIT_SETTING_RES::needToGetAppInfo = " + ConnectionExchangeJSONReceiver.getInstance().getIsNeedToGetAppInfo());
            handleInitSyncSettingvalue(data, deviceId);
            // After the initial sync, the contact list is sent with again false, so it is skipped
            // when it equals the list last sent (prevJson).
            sendPrimaryContactsToGear(deviceId, false);
        } else if (msgId.equals(HMMessage.MGR_WEARABLE_NUMBER_RES.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_WEARABLE_NUMBER_RES");
            handleWearableNumberRes(data, deviceId);
        }

        if (msgId.equals(HMMessage.MGR_SETTING_MOBILE_NETWORK_STATE_REQ.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_SETTING_MOBILE_NETWORK_STATE_REQ");
            handleMobileNetworkReq(data, deviceId);
        }

        if (msgId.equals(HMMessage.MGR_NOTI_ONOFF_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_NOTI_ONOFF_REQ");
            handleNotiOnOffSetting(data, deviceId);
        } else if (msgId.equals(HMMessage.MGR_SMARTRELAY_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_SMARTRELAY_RES");
            HandleSmartRelayMessage(data, deviceId);
        } else if (msgId.equals(HMMessage.MGR_NOTI_INDICATION_REQ.getMsgId())) {

            android.util.Log.d(TAG, "onDataAvailable() MGR_NOTI_INDICATION_REQ");
            HandleIndicatorResMessage(data, deviceId);
        }

        if (msgId.equals(HMMessage.MGR_TTS_SETTING_SHOW_ON_DEVICE_REQ.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_TTS_SETTING_SHOW_ON_DEVICE_REQ");
            handleHostTTSSettingsReq(deviceId);
        }
        if (msgId.equals(HMMessage.MGR_SHOW_ON_DEVICE_REQ.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_SHOW_ON_DEVICE_REQ");
            handleHostShowOnReq(data, deviceId);
        }
        if (msgId.equals(HMMessage.MGR_SETTINGS_SAFETY_MESSAGE_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_SETTINGS_SAFETY_MESSAGE_REQ");
            HandleSafetyMessage(deviceId);
        }
        if (msgId.equals(HMMessage.MGR_SETTING_VOICE_CONTROL_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_SETTING_VOICE_CONTROL_REQ");
            handleSettingIncomingCallResponse(data, deviceId);
        }
        if (msgId.equals(HMMessage.MGR_WEARABLE_AUTO_PAIRING_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_WEARABLE_AUTO_PAIRING_REQ");
            handleAutoPairingRequest(data, deviceId);
        }
        if (msgId.equals(HMMessage.MGR_WEARABLE_AUTO_PAIRING_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_WEARABLE_AUTO_PAIRING_RES");
            handleAutoPairingResponse(data, deviceId);
        }
        if (msgId.equals(HMMessage.MGR_SETTING_PALM_MOTION_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_SETTING_PALM_MOTION_REQ");
            handlePalmMotionCallResponse(data, deviceId);
        }
        if (msgId.equals(HMMessage.MGR_UPS_MODE_IND.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_UPS_MODE_IND");
            handleUPSModeStatusRequest(data, deviceId, -1);
        }
        if (msgId.equals(HMMessage.MGR_UPS_MODE_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_UPS_MODE_RES");
            handleUPSModeStatusResponse(data);
        }
        if (msgId.equals(HMMessage.MGR_APP_USER_AGREEMENT_REQ.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_APP_USER_AGREEMENT_REQ");
            handleUserAgreementRequest(data,deviceId);
        }
        if(msgId.equals(HMMessage.MGR_DATANETWORK_REQ.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_DATANETWORK_REQ");
            handleDataNetworkStateRequest(deviceId);
        }
        if(msgId.equals(HMMessage.MGR_DATANETWORK_MONITOR_REQ.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_DATANETWORK_MONITOR_REQ");
            handleDataNetworkMonitorRequest(data, deviceId);
        }
        if(msgId.equals(HMMessage.MGR_STARTACTIVITY_REQ.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_STARTACTIVITY_REQ");
            handleStartActivityRequest(data, deviceId);
        }
        if(msgId.equals(HMMessage.MGR_GEAR_WEAR_ONOFF_REQ.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_GEAR_WEAR_ONOFF_REQ");
            handleGearWearOnOffRequest(data, deviceId);
        }
        // Sent only when the wearable reports "support.safety.response"; again true resends the
        // list even when it is unchanged.
        if(msgId.equals(HMMessage.MGR_NS_PRIMARY_CONTACTLIST_RES.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_NS_PRIMARY_CONTACTLIST_RES");
            if(StatusUtils.isSupportFeatureWearable(deviceId, "support.safety.response")){
                sendPrimaryContactsToGear(deviceId, true);

            }
        }
        // Answers with the current safety settings, passing "0" as the voice flag and again true,
        // which forces the send and then a forced contact resend.
        if(msgId.equals(HMMessage.MGR_SETTINGS_SAFETY_ONOFF_RES.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_SETTINGS_SAFETY_ONOFF_RES");
            if(StatusUtils.isSupportFeatureWearable(deviceId, "support.safety.response")){
                jsonSendSafetyOnOff("0", deviceId, true);

            }
        }
        // Raw id string rather than an HMMessage id; the payload goes unchanged to
        // SettingManager.update with the argument 1.
        if (msgId.equals("gear_setting_mirroring_sync_req")) {
            Log.d(TAG, "onDataAvailable() MGR_APP_MESSAGE_DELIVERY_REQ - GEAR_SETTING_MIRRORING_SYNC_REQ");
            SettingManager.getInstance().update(HMApplication.getAppContext(), data, 1);
        }
        if (msgId.equals (HMMessage.MGR_WIFI_NETWORK_MONITOR_REQ.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_WIFI_NETWORK_MONITOR_REQ");
            handleWifiMonitoringRequest(data, deviceId);
        }
        if (msgId.equals(HMMessage.MGR_HOST_BATTERY_LEVEL_REQ.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_HOST_BATTERY_LEVEL_REQ");
            handleHostBatteryLevelReq(data, deviceId);
        }
        // After the setup wizard's licence step, SettingManager is reset and then asked for a full
        // sync of the "accessibility" group, in that order.
        if (msgId.equals(HMMessage.MGR_SETUPWIZARD_EULA_FINISHED_RES.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_SETUPWIZARD_EULA_FINISHED_RES");
            SettingManager.getInstance().reset();
            SettingManager.getInstance().sendSettingDataToGear(
                    "accessibility", "fullsync",
                    null, null, null, null);
        }
    }

    /**
     * On every connection the contact list is sent without comparing it to prevJson, and the
     * Bluetooth address is used as the device id.
     */
    @Override
    public void onWearableConnected(String btAddress) {
        Log.d(TAG,"onWearableConnected");
        sendPrimaryContactsWithoutCheck(btAddress);
    }

    /**
     * Stops connectivity monitoring so the receiver does not outlive the connection, then records
     * the last-modified stamp through SettingManager with the argument 1.
     */
    @Override
    public void onWearableDisconnected(String btAddress, int transportType) {
        unregisterNetworkReceiver();
        SettingManager.getInstance().saveLastModified(HMApplication.getAppContext(), 1);
    }

    /**
     * Each observer field is set to null after unregistering, so a second call skips them.
     * mReceiver has no such guard.
     */
    @Override
    public void onDestroy() {
        HMApplication.getAppContext().unregisterReceiver(mReceiver);
        if(mDateFormatContentObserver != null) {
            HMApplication.getAppContext().getContentResolver().unregisterContentObserver(mDateFormatContentObserver);
            mDateFormatContentObserver = null;
        }
        if(safetyDeclaredObserver != null) {
            HMApplication.getAppContext().getContentResolver().unregisterContentObserver(safetyDeclaredObserver);
            safetyDeclaredObserver = null;
            }
        if (safetyEnableObserver !=null){
            HMApplication.getAppContext().getContentResolver().unregisterContentObserver(safetyEnableObserver);
            safetyEnableObserver = null;
        }
        if (autoMaticDateTimeObserver != null) {
            HMApplication.getAppContext().getContentResolver().unregisterContentObserver(autoMaticDateTimeObserver);
            autoMaticDateTimeObserver = null;
        }
    }

    /**
     * Replies only on LOLLIPOP and later; older releases send nothing back. The reported level is
     * the battery capacity when wireless power sharing is on, and 0 otherwise. For example,
     * capacity 80 with sharing off sends 0, and with sharing on sends 80.
     */
    private void handleHostBatteryLevelReq(JSONObject data, String deviceID)
    {
        Log.d(TAG,"handleHostBatteryLevelReq()");
        int batlevel = 0;
        BatteryManager bm = (BatteryManager) HMApplication.getAppContext()
                .getSystemService(Context.BATTERY_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            batlevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            // Passing a null receiver returns the current sticky broadcast without registering
            // anything. It returns null if no such broadcast has been sent, which leaves isTxMode
            // false.
            Intent intent = HMApplication.getAppContext().registerReceiver(null,
                    new IntentFilter(ACTION_WIRELESS_POWER_SHARING_ENABLED));
            boolean isTxMode = false;
            if (intent != null) {
                isTxMode = intent.getBooleanExtra(EXTRA_TX_ENABLED, false);
                Log.d(TAG, "handleHostBatteryLevelReq()::isTxMode from intent = " + isTxMode);
            }
            JSONObject json = JSONUtil.toJSON(HMMessage.MGR_HOST_BATTERY_LEVEL_RES,
                    new Object[] {deviceID, (!isTxMode ? 0 : batlevel)});
            JSONSender.getInstance().sendNotSecureMessage(json.toString());

        }
    }

    /**
     * Stores the per-device "is_wifi_monitoring" flag as the strings "true" or "false".
     * "is_request" must be present and boolean, because a null would fail the unboxing cast.
     */
    private void handleWifiMonitoringRequest(JSONObject data, String deviceID) {
        Log.d(TAG,"inside handleWifiMonitoringRequest()");
        HMMessage msgID = HMMessage.MGR_WIFI_NETWORK_MONITOR_REQ;
        boolean is_request = (Boolean) JSONUtil.fromJSON(data, "is_request");
        PrefUtils.updatePreference(HMApplication.getAppContext(),
                deviceID,
                "is_wifi_monitoring",
                is_request ? "true" : "false");
    }



    /**
     * Stores the wearable's own phone number per device and passes it to the setup handler as
     * message 4020. No reply is sent to the wearable.
     */
    private void handleWearableNumberRes(final JSONObject data, String deviceID) {
        Log.d(TAG, "HandleWearableNumber Response!!");
        try {
            ManagerUtils.getStatusManager(deviceID);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }

        HMMessage messageId = HMMessage.MGR_WEARABLE_NUMBER_RES;
        String wearableNumber = (String) JSONUtil.fromJSON(data, "wearableNumber");
        CommonUtils.printPhoneNumber(TAG, "handleWearableNumberRes()::wearableNumber", wearableNumber);
        // Stored under "wearable_phoneNumber_pref" in the device's "gear_number_pref" file, which
        // also holds the mobile network and SIM values written elsewhere in this class.
        PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID,  "gear_number_pref", "wearable_phoneNumber_pref", wearableNumber);

        Bundle bundle = new Bundle();
        bundle.putString("wearableNumber", wearableNumber);

        Message msg = HMSetupHandler.getInstance().obtainMessage(4020);
        msg.setData(bundle);
        msg.sendToTarget();

    }

    /**
     * Translates the wearable's network mode into the phone's stored index and name: 0 becomes
     * "2"/"alwaysoff", 1 becomes "1"/"alwayson", and anything else (including a missing key, -99)
     * becomes "0"/"auto". The mapping only runs when the device supports "voicecall". The UI
     * message and the reply are sent either way.
     */
    private void handleMobileNetworkReq(JSONObject data, String deviceid) {
        Log.d(TAG, "handleMobileNetworkReq()  deviceid = " + deviceid);
        HMMessage messageId = HMMessage.MGR_SETTING_MOBILE_NETWORK_STATE_REQ;

        int mobilenetwork = VALUE_NULL;
        Object JSONValue = JSONUtil.fromJSON(data, "mobile_network");
        if (JSONValue != null) {
            mobilenetwork = (int) JSONValue;
        }
        // 99 is what reaches the UI when the device lacks "voicecall"; otherwise it holds the same
        // index that was stored, 0, 1 or 2.
        int sendMobileNetwork = 99;
        Log.d(TAG, "handleMobileNetworkReq()  mobilenetwork = " + mobilenetwork);
        if (StatusUtils.isSupportFeatureWearable(deviceid, "voicecall")) {
            String strmobilenetwork = null;
            if (mobilenetwork == 0) { // alwaysoff
                strmobilenetwork = "alwaysoff";
                sendMobileNetwork = 2;
                PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceid,
                        "gear_number_pref", "mobile_network_select_pref",
                        "2");
            } else if (mobilenetwork == 1) { // alwayson
                strmobilenetwork = "alwayson";
                sendMobileNetwork = 1;
                PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceid,
                        "gear_number_pref", "mobile_network_select_pref",
                        "1");
            } else { // auto
                strmobilenetwork = "auto";
                sendMobileNetwork = 0;
                PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceid,
                        "gear_number_pref", "mobile_network_select_pref",
                        "0");
            }
            PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceid,
                    "gear_number_pref", "mobile_network_pref",
                    strmobilenetwork);
        }

        // Message 4031 carries the mapped index and the device id. Unlike most replies here, the
        // response goes out through sendSecureMessage.
        Bundle bundle = new Bundle();
        bundle.putInt("mobileNetwork", sendMobileNetwork);
        bundle.putString("deviceId", deviceid);

        Message msg = HMSetupHandler.getInstance().obtainMessage(4031);
        msg.setData(bundle);
        HMSetupHandler.getInstance().sendMessage(msg);

        JSONObject json = JSONUtil.toJSON(HMMessage.MGR_SETTING_MOBILE_NETWORK_STATE_RES, deviceid);
        JSONSender.getInstance().sendSecureMessage(json.toString());

    }

    /**
     * Initializes the values at the start of the app.
     *
     * @param data The received data from WMS
     */
    public void handleInitSyncSettingvalue(JSONObject data, String deviceID) {
        Log.i(TAG, "handleInitSyncSetting()");
        // "ups_status" is passed as the override argument of handleUPSModeStatusRequest. There
        // only -1 means "no override", so for example a value of 1 forces status 1 whatever the
        // "status" key says.
        int mUPS = VALUE_NULL;
        Object JSONValue = JSONUtil.fromJSON(data, "ups_status");
        if (JSONValue != null) {
            mUPS = (int) JSONValue;
        }
        handleUPSModeStatusRequest(data, deviceID, mUPS);

        // send default lockdevice state
        JSONObject jsonLockDevice = JSONUtil.toJSON(HMMessage.MGR_LOCK_DEVICE_REQ, deviceID, "state");
        JSONSender.getInstance().sendNotSecureMessage(jsonLockDevice.toString());

        String mIdleClock = (String) JSONUtil.fromJSON(data, "idle_clock");
        String favoritesOrderType = (String) JSONUtil.fromJSON(data, "orderType");
        String mIncomingCall = null, mUsingCamera = null, mPalmOver = null, mShakeGesture = null;
        String mSwipeCapture = null;
        int mMobileNetwork = 1, mNotification = VALUE_NULL, mSmart = VALUE_NULL;
        boolean mSimAttached = false, mCallFwdAgree = false;
        // When isGearInitialed returns true, the notification block is skipped, so mSmart and
        // mNotification stay -99 and the SettingsSetup smart flag below ends up false.
        boolean gearwearinitial = ICHostManager.getInstance().isGearInitialed(deviceID);
        if (!gearwearinitial) {
            try{
                INotificationManager manager = ManagerUtils.getNotificationManager(deviceID);
                NotificationSettings setting = manager.getNotificationSettings();
                // The int and boolean casts fail on a missing key, and the catch then abandons the
                // remaining fields. setNotificationSettings is reached only when "smart",
                // "noti_indicator" and "noti_onoff" are all present.
                mSmart = (int) JSONUtil.fromJSON(data, "smart");
                Log.d(TAG,"is SmartRelay : "+mSmart);

                setting.setSmartRelay(mSmart == 1 ? true : false);
                boolean notiIndicator = (boolean) JSONUtil.fromJSON(data, "noti_indicator");
                Log.d(TAG,"is NotiIndicator : "+notiIndicator);

                setting.setIndicationOnoff(notiIndicator);
                mNotification = (int) JSONUtil.fromJSON(data, "noti_onoff");
                Log.d(TAG,"is Notification : "+mNotification);

                setting.setOn(mNotification == 1 ? true : false);
                manager.setNotificationSettings(setting);
            } catch (Exception e){
                Log.e(TAG,"Exception - "+e.toString());
            }
        }
        // Has its own try, so a missing "isSortByRecentsEnabled" cannot stop the rest of the sync.
        if (StatusUtils.isSupportFeatureWearable(deviceID, "support.sortbyrecents")) {
            Log.d(TAG, "Setting isSortByRecentsEnabled value during initial sync");
            try {
                boolean isSortByRecentsEnabled = (boolean) JSONUtil.fromJSON(data, "isSortByRecentsEnabled");
                PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "isRecentsOptionSelected", "isRecentsOptionSelected_key", isSortByRecentsEnabled);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The four casts below sit outside any try, so for a "voicecall" device the keys
        // "sim_attached", "mobile_network" and "callfwduseragreement" must be present. A missing
        // one throws out of the whole method before any later step runs.
        if(StatusUtils.isSupportFeatureWearable(deviceID, "voicecall")){
            mSimAttached = (boolean) JSONUtil.fromJSON(data, "sim_attached");

            mIncomingCall = (String) JSONUtil.fromJSON(data, "incomingcall");
            mUsingCamera = (String) JSONUtil.fromJSON(data, "usingcamera");
            mMobileNetwork = (int) JSONUtil.fromJSON(data, "mobile_network");
            mCallFwdAgree = (boolean) JSONUtil.fromJSON(data, "callfwduseragreement");
            Log.d(TAG, "Gear3 handleInitSyncSetting() : mSimAttached = " + mSimAttached + ", mIncomingCall = " + mIncomingCall + ", mUsingCamera = "
                    + mUsingCamera);
            // The three number-sync flags are stored as strings and then sent through
            // IUHostManager, registration before on/off. A missing key also skips "modem_state",
            // which comes later in the same try.
            try {
                boolean numbersyncFeature = (boolean) JSONUtil.fromJSON(data, "numbersync_feature");
                boolean numbersyncOnOff = (boolean) JSONUtil.fromJSON(data,"numbersync_onoff");
                boolean numbersyncRegistered = (boolean) JSONUtil.fromJSON(data,"numbersync_registered");

                PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "PrefSettings", "support.callforward.numbersync", String.valueOf(numbersyncFeature));
                PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "PrefSettings", "number_sync_state", String.valueOf(numbersyncOnOff));
                PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "PrefSettings", "number_sync_register", String.valueOf(numbersyncRegistered));

                IUHostManager.getInstance().sendNumberSyncRegister(deviceID, numbersyncRegistered);
                IUHostManager.getInstance().sendNumberSyncOnOff(deviceID, numbersyncOnOff);

                boolean modemState = (boolean) JSONUtil.fromJSON(data,"modem_state");
                Log.d(TAG,"is GearModemState : "+modemState);
                PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "PrefSettings", "gear_modem_state", String.valueOf(modemState));

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // A value of 1 stores true for "call_forwarding_menu_hidden", and any other number
                // stores false.
                int callServiceEnable = (int) JSONUtil.fromJSON(data,"call_service_enable");
                PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "PrefSettings", "call_forwarding_menu_hidden", callServiceEnable == 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(StatusUtils.isSupportFeatureWearable(deviceID, "support.gesture.palmmotion")){
            mShakeGesture = (String) JSONUtil.fromJSON(data, "shakeGesture");
            mPalmOver = (String) JSONUtil.fromJSON(data, "palmOver");
            mSwipeCapture = (String) JSONUtil.fromJSON(data, "swipeCapture");
            Log.d(TAG, "Gear3 handleInitSyncSetting() : mShakeGesture = " + mShakeGesture + ", mPalmOver = " + mPalmOver + ", mSwipeCapture = " + mSwipeCapture);
        }

        Log.d(TAG, "handleInitSyncSetting() notiOnoff: " + mNotification + ", getSmart: " + mSmart + ", favoriteOrderType = " + favoritesOrderType);

        // Repeats the UPS preference step of handleUPSModeStatusRequest. The stored string is
        // compared with the new status, and only a difference writes it and posts message 4025.
        // For example, stored "0" and a new 1 writes "1" and posts state 1, while stored "1" and a
        // new 1 does nothing.
        try {
            Object mUPSMode = JSONUtil.fromJSON(data, "ups_status");
            int mUPSModeStatus = VALUE_NULL;
            if (mUPSMode != null) {
                mUPSModeStatus = (int) mUPSMode;
            }

            SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication
                    .getAppContext()).getSharedPreferences(
                            "bnr_hm_shared_preference",
                            Activity.MODE_PRIVATE
                    );
            String savedValue = pref.getString("ups_mode_status_pref", "");
            if (!savedValue.equalsIgnoreCase(String.valueOf(mUPSModeStatus))) {
                SharedPreferences.Editor edit = pref.edit();
                edit.putString("ups_mode_status_pref", String.valueOf(mUPSModeStatus));
                edit.apply();

                Bundle bdl = new Bundle();
                bdl.putInt("state", mUPSModeStatus);
                Message msg = HMSetupHandler.getInstance().obtainMessage(4025);
                msg.setData(bdl);
                HMSetupHandler.getInstance().sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If no SettingsSetup exists yet, one is created from mSmart as a string and saved through
        // manageSetupInfo(4), and then fetched again; the second fetch may still return null.
        SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);

        SettingsSetup settingsSetup = setupmgr.getSettingsSetup();
        if (settingsSetup == null) {
            Log.d(TAG, "handleInitSyncSetting()::settingsSetup = null");
            setupmgr.createInitialSyncSettings(String.valueOf(mSmart));
            setupmgr.manageSetupInfo(4);
            settingsSetup = setupmgr.getSettingsSetup();
        }
        // Only exactly 1 turns smart relay on; 0, -99 or any other value turns it off.
        if (settingsSetup != null) {
            if (mSmart == 1) {
                settingsSetup.setSmart(true);
            }else
            {
                settingsSetup.setSmart(false);
            }
        }
        // All five checked exceptions are only printed, so a failed idle clock change still lets
        // the preference writes below run.
        try {
            changeIdleClockBySyncAll(mIdleClock, deviceID);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TransformerFactoryConfigurationError e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        // One editor collects favoritesOrderType, idle_clock, the incoming-call value and the palm
        // values, and they are saved together by apply further down. The PrefUtils calls in
        // between write their own files immediately and are not part of this batch.
        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                .getSharedPreferences("bnr_hm_shared_preference",Activity.MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.putString("favoritesOrderType", favoritesOrderType);
        edit.putString("idle_clock", mIdleClock);
        if (StatusUtils.isSupportFeatureWearable(deviceID, "voicecall")) {
        	PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(),
                    deviceID, "gear_number_pref", "sim_attached_pref",
                    String.valueOf(mSimAttached));
            edit.putString("INCOMING_CALL_PREF", mIncomingCall);
            String mobilenetwork = null;
            // Same mapping as handleMobileNetworkReq: 0 is stored as "2"/alwaysoff, 1 as
            // "1"/alwayson, and anything else as "0"/auto. The default of 1 applies only if the
            // earlier cast never ran.
            if (mMobileNetwork == 0) { // alwaysoff
                mobilenetwork = "alwaysoff";
                PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(),
                        deviceID, "gear_number_pref",
                        "mobile_network_select_pref", "2");
            } else if (mMobileNetwork == 1) { // alwayson
                mobilenetwork = "alwayson";
                PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(),
                        deviceID, "gear_number_pref",
                        "mobile_network_select_pref", "1");
            } else { // auto
                mobilenetwork = "auto";
                PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(),
                        deviceID, "gear_number_pref",
                        "mobile_network_select_pref", "0");
            }
            PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID,
                    "gear_number_pref", "mobile_network_pref", mobilenetwork);
            // Only a true agreement is written; false leaves any earlier "callforward_agree_pref"
            // value as it was.
            if (mCallFwdAgree) {
                PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(),
                        deviceID, "gear_number_pref",
                        "callforward_agree_pref", "true");
            }
        }
        if(StatusUtils.isSupportFeatureWearable(deviceID, "support.gesture.palmmotion")){
            edit.putString("palm_over_pref", mPalmOver);
            edit.putString("palm_swipe_capture_pref", mSwipeCapture);
        }

        edit.apply();

        // store the gear wear on/off value
        try {
            // "wear_onoff" reaches the SettingsSetup, the preference and the change notification,
            // in that order. -1 (unknown) is stored as 0, and a missing key lands in the catch,
            // which still notifies 0.
            int gearwearonoff = (int) JSONUtil.fromJSON(data, "wear_onoff");
            Log.d(TAG, "handleInitSyncSetting() - wear_onoff : " + gearwearonoff);

            // treat unknown(-1) as the default value 0
            if (gearwearonoff == -1) {
                Log.d(TAG, "wear_onoff : -1 => treat as 0 (unknown)");
                gearwearonoff = 0;
            }

            if (settingsSetup != null) {
                settingsSetup.setGearWearOnOff(gearwearonoff);
            } else {
                Log.e(TAG, "settingsSetup is null!");
            }

            // The preference must be written before notifyGearWearOnOffChanged, so that anything
            // woken by the notification can read the new value.
            PrefUtils.updateGearWearOnOffPref(HMApplication.getAppContext(),
                    "value", gearwearonoff);
            //notify that the gear wear on/off value changed
            Utils.notifyGearWearOnOffChanged(HMApplication.getAppContext(), gearwearonoff);
            Log.d(TAG, "handleInitSyncSetting send broadcast() " + gearwearonoff);

            ICHostManager.getInstance().isSCSConnection(deviceID);
        } catch (Exception e) {
            Log.e(TAG, "handleInitSyncSetting() - wear_onoff is not existed");
            //notify that the gear wear on/off value changed
            Utils.notifyGearWearOnOffChanged(HMApplication.getAppContext(), 0);
        }
    }

    /**
     * Applies the idle clock package without the second flag set, saves the setup through
     * manageSetupInfo(6), and only then posts message 1005 with the device id. The caller catches
     * every exception this throws.
     */
    private void changeIdleClockBySyncAll(String pkgName, String deviceID) throws ParserConfigurationException, SAXException, IOException, TransformerFactoryConfigurationError, TransformerException {
        Log.i(TAG, "changeIdleClockBySyncAll() - idleClockPackageName : " + pkgName);
        SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
        setupmgr.changeIdleClock(pkgName, false);
        setupmgr.manageSetupInfo(6);

        Message msg = HMSetupHandler.getInstance().obtainMessage(1005);

        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceID);
        msg.setData(bundle);

        HMSetupHandler.getInstance().sendMessage(msg);
    }

    /**
     * Returns without a reply when isGearInitialed is true. Otherwise any value above 0 turns
     * notifications on, and 0, negatives or a missing key (-99) turn them off. The reply goes out
     * even if updating the settings threw.
     */
    private void handleNotiOnOffSetting(JSONObject data, String deviceId) {
        Log.i(TAG, "handleNotiOnOffSetting()");
        if (ICHostManager.getInstance().isGearInitialed(deviceId)) {
            Log.w(TAG, "handleNotiOnOffSetting - It does not handle because it is currently initializing.");
            return;
        }
        HMMessage messageId = HMMessage.MGR_NOTI_ONOFF_REQ;
        int value = VALUE_NULL;
        Object JSONValue = JSONUtil.fromJSON(data, "value");
        if (JSONValue != null) {
            value = (int) JSONValue;
        }
        try {
            INotificationManager manager = ManagerUtils.getNotificationManager(deviceId);
            NotificationSettings setting = manager.getNotificationSettings();
            if (setting != null) {
                setting.setOn(value > 0 ? true : false);
                ManagerUtils.getNotificationManager(deviceId).setNotificationSettings(setting);
            }
            Utils.notifySettingChanged(HMApplication.getAppContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject json = JSONUtil.toJSON(HMMessage.MGR_NOTI_ONOFF_RES, deviceId);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    /**
     * Saves the smart-relay state reported by the wearable in the SetupManager, the SettingsSetup
     * and the notification settings, and tells the UI through message 4001. It then makes the
     * phone's motion settings and the "wmanager_smart_relay" flag agree with that state. A
     * "reason" of 1 means on; any other value, including a missing one (-99), means off.
     */
    private void HandleSmartRelayMessage(JSONObject data, String deviceId) {
        Log.d(TAG, "HandleSmartRelayMessage entered.");
        if (ICHostManager.getInstance().isGearInitialed(deviceId)) {
            Log.w(TAG, "HandleSmartRelayMessage - It does not handle because it is currently initializing.");
            return;
        }
        HMMessage messageId = HMMessage.MGR_SMARTRELAY_RES;
        int returnCode = VALUE_NULL;
        Object JSONValue = JSONUtil.fromJSON(data, "reason");
        if (JSONValue != null) {
            returnCode = (int) JSONValue;
        }
        String forSave;

        if (returnCode == 1) { // if smart relay is on
            forSave = "true";
        } else {
            forSave = "false";
        }
        Log.d(TAG, "forSave = " + forSave + " returnCode = " + returnCode);

        // save setting
        SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceId);
        // Saved as the strings "true" or "false", and converted to booleans through
        // Boolean.valueOf for the two in-memory copies.
        setupmgr.saveSetting("smartrelay", forSave);
        SettingsSetup settingsSetup = setupmgr.getSettingsSetup();
        if (settingsSetup != null) {
            settingsSetup.setSmart(Boolean.valueOf(forSave));
        } else {
            Log.e(TAG, "settingsSetup is null!");
        }
        try {
            INotificationManager manager = ManagerUtils.getNotificationManager(deviceId);
            NotificationSettings setting = manager.getNotificationSettings();
            if (setting != null) {
                setting.setSmartRelay(Boolean.valueOf(forSave));
                ManagerUtils.getNotificationManager(deviceId).setNotificationSettings(setting);
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "Exception while setNotificationSettings on HandleSmartRelayMessage");
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("smartrelayvalue", returnCode);
        Log.d(TAG, " returnCode = " + returnCode);

        // sendToTarget delivers the message to HMSetupHandler, the handler that created it through
        // obtainMessage.
        Message msg = HMSetupHandler.getInstance().obtainMessage(4001);
        bundle.putString("deviceId", deviceId);
        msg.setData(bundle);
        msg.sendToTarget();


        /* enable the motions when smart relay is turned on while master motion is off */
        if (getMotionValue() != 1) {
            // This branch runs when the master motion setting is not 1, which includes -1 when the
            // setting is missing. Turning relay on then also switches master motion and the motion
            // engine on, broadcasts MOTIONS_SETTINGS_CHANGED, and sets "wmanager_smart_relay" to
            // 1.
            if (returnCode == 1) { // if smart relay is on
                if(Build.VERSION.SDK_INT >= 23) {
                    com.samsung.android.hostmanager.provider.Settings.System.putInt(
                            HMApplication.getAppContext(),
                            SystemSettingsFactory.get().MASTER_MOTION(),
                            1);
                }else{
                    Settings.System.putInt(
                            HMApplication.getAppContext().getContentResolver(),
                            SystemSettingsFactory.get().MASTER_MOTION(),
                            1);
                }
                // If enabling the motion engine or sending the broadcast throws,
                // "wmanager_smart_relay" is set back to 0 while master motion stays at 1.
                try {
                    if(Build.VERSION.SDK_INT >= 23) {
                        com.samsung.android.hostmanager.provider.Settings.System.putInt(HMApplication.getAppContext(), SystemSettingsFactory.get().MOTION_ENGINE(), 1);
                    }else{
                        Settings.System.putInt(HMApplication.getAppContext().getContentResolver(), SystemSettingsFactory.get().MOTION_ENGINE(), 1);
                    }
                    Intent motion_changed = new Intent("com.sec.motions.MOTIONS_SETTINGS_CHANGED");
                    motion_changed.putExtra("isEnable", true);
                    BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), motion_changed);
                    if(Build.VERSION.SDK_INT >= 23) {
                        com.samsung.android.hostmanager.provider.Settings.System.putInt(
                                HMApplication.getAppContext(), "wmanager_smart_relay", 1);
                    }else{
                        Settings.System.putInt(
                                HMApplication.getAppContext().getContentResolver(), "wmanager_smart_relay", 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e (TAG,"onCheckedChanged :: err - " + e);
                    if(Build.VERSION.SDK_INT >= 23) {
                        com.samsung.android.hostmanager.provider.Settings.System.putInt(
                                HMApplication.getAppContext(), "wmanager_smart_relay", 0);
                    }else{
                        Settings.System.putInt(
                                HMApplication.getAppContext().getContentResolver(), "wmanager_smart_relay", 0);
                    }
                }
            }else{
                if(Build.VERSION.SDK_INT >= 23) {
                    com.samsung.android.hostmanager.provider.Settings.System.putInt(
                            HMApplication.getAppContext(), "wmanager_smart_relay", 0);
                }else{
                    Settings.System.putInt(
                            HMApplication.getAppContext().getContentResolver(), "wmanager_smart_relay", 0);
                }
            }
        } else if(returnCode == 1){
            // Master motion is already 1 in this branch, so only the relay flag is written; the
            // motion settings are left alone.
            if (Build.VERSION.SDK_INT >= 23) {
                com.samsung.android.hostmanager.provider.Settings.System.putInt(
                        HMApplication.getAppContext(), "wmanager_smart_relay", 1);
            } else {
                Settings.System.putInt(
                        HMApplication.getAppContext().getContentResolver(),
                        "wmanager_smart_relay", 1);
            }
        }else{ // smart relay is turned off
            if(Build.VERSION.SDK_INT >= 23) {
                com.samsung.android.hostmanager.provider.Settings.System.putInt(
                        HMApplication.getAppContext(), "wmanager_smart_relay", 0);
            }else{
                Settings.System.putInt(
                        HMApplication.getAppContext().getContentResolver(), "wmanager_smart_relay", 0);
            }
            }
    }

    /**
     * Stores the notification indicator state sent by the wearable, shows it in the UI as 1 or 0
     * through message 4045, and replies "success". "state" must be present, since its boolean cast
     * is outside the try.
     */
    private void HandleIndicatorResMessage(JSONObject data, String deviceId)
    {
        android.util.Log.d(TAG,"HandleIndicatorResMessage [" + data + "]");

        // As in the other notification handlers, nothing is stored or replied while
        // isGearInitialed is true.
        if (ICHostManager.getInstance().isGearInitialed(deviceId))
        {
            Log.w(TAG, "HandleIndicatorResMessage - It does not handle because it is currently initializing.");
            return;
        }
        HMMessage messageId = HMMessage.MGR_NOTI_INDICATION_REQ;
        boolean bNotiIndicate = (boolean)JSONUtil.fromJSON(data, "state");

        android.util.Log.d(TAG,"HandleIndicatorResMessage, result ["+bNotiIndicate+"]");

        /*Update the value to DB*/
        try {
            INotificationManager manager = ManagerUtils.getNotificationManager(deviceId);
            NotificationSettings setting = manager.getNotificationSettings();
            if (setting != null) {
                setting.setIndicationOnoff(bNotiIndicate);
                ManagerUtils.getNotificationManager(deviceId).setNotificationSettings(setting);
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "Exception while setNotificationSettings");
            e.printStackTrace();
        }
        /* update the status in the UI */
        Bundle bundle = new Bundle();
        bundle.putInt("state", bNotiIndicate ? 1 : 0);

        Message msg = HMSetupHandler.getInstance().obtainMessage(4045);
        bundle.putString("deviceId", deviceId);
        msg.setData(bundle);
        msg.sendToTarget();

        JSONObject json = JSONUtil.toJSON(HMMessage.MGR_NOTI_INDICATION_RES, deviceId, "success");
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    /**
     * Returns the master motion setting, or -1 when it does not exist. -1 is not 1, so
     * HandleSmartRelayMessage treats a missing setting as "motion off".
     */
    private int getMotionValue() {
        int isMotionValue = -1;
        try {
            if(Build.VERSION.SDK_INT >= 23) {
                // From API 23 the value is read from the app's provider Settings, which is where
                // HandleSmartRelayMessage writes it on those releases.
                isMotionValue = com.samsung.android.hostmanager.provider.Settings.System.getInt(HMApplication.getAppContext(), SystemSettingsFactory.get().MASTER_MOTION());
            }else {
                isMotionValue = Settings.System.getInt(HMApplication.getAppContext().getContentResolver(), SystemSettingsFactory.get().MASTER_MOTION());
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return isMotionValue;
    }

    /**
     * Broadcasts ACTION_LAUNCH_TTS carrying the device id and replies "success" at once, without
     * waiting for any screen to open.
     */
    private void handleHostTTSSettingsReq(String deviceId) {
        Log.d(TAG, "handleHostTTSSettingsReq Request!!");
        Bundle bun = new Bundle();
        bun.putString("deviceid", deviceId);
        Intent launchSettingActivityIntent = new Intent(
                "com.samsung.android.gearoplugin.ACTION_LAUNCH_TTS");
        launchSettingActivityIntent.putExtras(bun);
        BroadcastHelper.sendBroadcast(HMApplication.getAppContext(),launchSettingActivityIntent);

        sendJsonResponseShowTTSSettings(deviceId, "success");
    }

    /**
     * Opens a phone-side settings screen named by the wearable. Repeats within 500 ms and UPS mode
     * both skip the launch but still reply "success". The reply always carries "success" and
     * reason 0.
     */
    private void handleHostShowOnReq(JSONObject data, String deviceId) {
        Log.d(TAG, "handleHostShowOnReq Request!!");
        String getData = "";
        HMMessage messageId = HMMessage.MGR_SHOW_ON_DEVICE_REQ;
        getData = (String) JSONUtil.fromJSON(data, "data");
        // Every call refreshes nExeTime, even one that is ignored. With calls at 1000, 1300 and
        // 1700 ms, the first runs and the other two are ignored, since each gap (300, then 400) is
        // below 500.
        if ((System.currentTimeMillis() - nExeTime) < 500) {
            Log.d(TAG, "handleHostShowOnReq blocked doulbe execution:" + getData);
            Log.d(TAG, "System.currentTimeMillis() - nExeTime = " + (System.currentTimeMillis() - nExeTime));
            nExeTime = System.currentTimeMillis();
            sendJsonResponseShowOnDevice(deviceId, getData, "success", 0);
            return;
        }
        nExeTime = System.currentTimeMillis();
        // In ultra power saving mode nothing is launched, but the wearable still gets a success
        // reply.
        if(CommonUtils.isUltraPowerSavingMode() ) {
            Log.d(TAG, "handleHostShowOnReq UPS mode.");
            sendJsonResponseShowOnDevice(deviceId, getData, "success", 0);
            return;
        }
        Intent launchSettingActivityIntent = new Intent();
        Bundle bun = new Bundle();
        // A switch on a String throws NullPointerException for null, so "data" must be present in
        // the message.
        switch (getData) {
            case "tts_setting" :
                Log.d(TAG, "handleHostTTSSettingsReq Request!!");
                bun.putString("deviceid", deviceId);
                launchSettingActivityIntent.putExtras(bun);
                launchSettingActivityIntent.setAction("com.samsung.android.gearoplugin.ACTION_LAUNCH_TTS");
                break;
            // The named destinations all reuse the ACTION_LAUNCH_TTS action and differ only in the
            // "dest" extra. esim2 also passes whether the phone has a SIM inserted.
            case "texttemplate_setting" :
                Log.d(TAG, "handleHostSettingsReq text template Request!!");
                bun.putString("deviceid", deviceId);
                bun.putString("dest", "texttempate");
                launchSettingActivityIntent.putExtras(bun);
                launchSettingActivityIntent.setAction("com.samsung.android.gearoplugin.ACTION_LAUNCH_TTS");
                break;
            case "callrejection_setting" :
                Log.d(TAG, "handleHostSettingsReq  call rejection Request!!");
                bun.putString("deviceid", deviceId);
                bun.putString("dest", "callrejection");
                launchSettingActivityIntent.putExtras(bun);
                launchSettingActivityIntent.setAction("com.samsung.android.gearoplugin.ACTION_LAUNCH_TTS");
                break;
            case "updategm_setting" :
                Log.d(TAG, "handleHostSettingsReq update gear manager Request!!");
                bun.putString("deviceid", deviceId);
                bun.putString("dest", "updategm");
                launchSettingActivityIntent.putExtras(bun);
                launchSettingActivityIntent.setAction("com.samsung.android.gearoplugin.ACTION_LAUNCH_TTS");
                break;
            case "esimactivation_settings" :
                Log.d(TAG, "esim_activation start");
                bun.putString("deviceid", deviceId);
                bun.putString("dest", "esim_activation");
                launchSettingActivityIntent.putExtras(bun);
                launchSettingActivityIntent.setAction("com.samsung.android.gearoplugin.ACTION_LAUNCH_TTS");
                break;
            case "esim2activation_settings" :
                Log.d(TAG, "esim2_activation start");
                bun.putString("deviceid", deviceId);
                bun.putString("dest", "esim2_activation");
                bun.putBoolean("insertedSIM", CallforwardingUtil.hasPhoneSIM(HMApplication.getAppContext(), deviceId));
                launchSettingActivityIntent.putExtras(bun);
                launchSettingActivityIntent.setAction("com.samsung.android.gearoplugin.ACTION_LAUNCH_TTS");
                break;
            // Any other value is treated as a host settings class name and sent as
            // "host_class_name" with the sub-menu action. The screen is woken and the keyguard
            // dismissed so that the screen can appear.
            default :
                Log.d(TAG, "handleHostShowOnReq() general request start...");
                launchSettingActivityIntent = new Intent(
                        "com.samsung.android.gearoplugin.ACTION_LAUNCH_SETTINGS_SUB_MENU");
                launchSettingActivityIntent.putExtra("host_class_name", getData);

                PowerManager pm = (PowerManager) HMApplication.getAppContext().getSystemService(Context.POWER_SERVICE);
                if (pm.isScreenOn()) {
                    CommonUtils.dismissKeyGuard();
                } else {
                    Log.d(TAG, "screen is not on will acquire wakelock");
                    // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on. acquire(5000)
                    // releases the lock by itself after five seconds.
                    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                            | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
                    wl.acquire(5000);
                    CommonUtils.dismissKeyGuard();
                }

                break;
        }
        BroadcastHelper.sendBroadcast(HMApplication.getAppContext(),launchSettingActivityIntent);

        sendJsonResponseShowOnDevice(deviceId, getData, "success", 0);
    }

    private void sendJsonResponseShowTTSSettings(String deviceID, String status) {
        JSONObject json = JSONUtil.toJSON(HMMessage.MGR_TTS_SETTING_SHOW_ON_DEVICE_RES, deviceID,
                status);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    private void sendJsonResponseShowOnDevice(String deviceID, String data, String result,
                                              int reason) {
        JSONObject json = JSONUtil.toJSON(HMMessage.MGR_SHOW_ON_DEVICE_RES, deviceID, data, result,
                reason);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    /**
     * Query() refreshes sContactNumber first, so the SMS targets reflect the current contacts. The
     * SMS path runs only when the wearable lacks "support.safety.solis"; otherwise nothing is
     * done.
     */
    private void HandleSafetyMessage(String deviceId)
    {
        Query();
        if(!StatusUtils.isSupportFeatureWearable(deviceId, "support.safety.solis"))
          {
            Log.d(TAG, "StatusUtils.isSupportFeatureWearable(deviceId, GlobalConst.DEVICE_FEATURE_WEARABLE_SAFETY_SOLIS) :: false");
            // sendingEmergencyMessage returns as soon as the location request has started and the
            // send is scheduled, so stopGettingLocationUpdates runs right away, about 25 seconds
            // before the messages go out.
            sendingEmergencyMessage();
            locationHelper.stopGettingLocationUpdates();
        }
        else
        {
            Log.d(TAG, "StatusUtils.isSupportFeatureWearable(deviceId, GlobalConst.DEVICE_FEATURE_WEARABLE_SAFETY_SOLIS) :: true");
        }
    }

    private void makeSafetyCall(String safetyContact) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + safetyContact));
        intent.setPackage((Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) ? "com.android.phone" : "com.android.server.telecom");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("origin", "us_cdma_call_fowarding_setting");
        intent.putExtra("extra_by_pass", true);

        try {
            HMApplication.getAppContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "can not find activity, intent[" + intent + "]");
        }
    }

    /**
     * Gets the content uri string of an emergency audio file.
     *
     * @param fileName
     *            the target filename whose content uri is to be shown.
     * @return the content uri string, or null if the file is not in the media db or is not AMR audio
     */
    private String GetEmergencyAudioContentUriByFileUri(String fileName) {
        Log.d(TAG, "GetEmergencyAudioContentUriByFileUri()  fileName = " + fileName);
        String filePath = "/storage/emulated/0/Emergency/" + fileName;
        String strId = null;
        String strMimeType = null;
        ContentResolver cr = HMApplication.getAppContext().getContentResolver();
        Log.d(TAG, "GetEmergencyAudioContentUriByFileUri()  filePath = " + filePath);

        if (filePath != null) {
            File target = new File(filePath);
            Log.d(TAG, "GetEmergencyAudioContentUriByFileUri()  target = " + target
                    + ", target.exists() = " + target.exists() + ", target.isFile() = "
                    + target.isFile());
            if (target != null) {
                Log.d(TAG, "GetEmergencyAudioContentUriByFileUri()  target = " + target
                        + ", target.exists() = " + target.exists() + ", target.isFile() = "
                        + target.isFile());
            }
            if (target == null || !target.exists() || !target.isFile()) {

            } else {
                String[] projection = new String[] {
                        Media._ID, Media.MIME_TYPE
                };
                String[] selectionArgs = new String[] {
                    filePath
                };

                Log.d(TAG, "GetEmergencyAudioContentUriByFileUri()  before query");
                Cursor cursor = cr.query(
                        Media.EXTERNAL_CONTENT_URI,
                        projection, "_data = ?", selectionArgs, null);

                Log.d(TAG, "GetEmergencyAudioContentUriByFileUri()  after query. cursor = "
                        + cursor);

                if (cursor != null) {
                    Log.d(TAG,
                            "GetEmergencyAudioContentUriByFileUri()  after query. cursor.getCount() = "
                                    + cursor.getCount());
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        int id = cursor.getInt(cursor.getColumnIndex(Media._ID));
                        Log.d(TAG, "GetEmergencyAudioContentUriByFileUri()  id = " + id);
                        if (id != -1) {
                            strId = String.valueOf(id);
                            strMimeType = cursor.getString(cursor.getColumnIndex(Media.MIME_TYPE));
                            Log.d(TAG,
                                    "GetEmergencyAudioContentUriByFileUri()  strId = " + strId
                                            + ", strMimeType = " + strMimeType);
                        }
                    }
                    cursor.close();
                }
            }
        }

        String UriString = null;
        if (strId == null) {
            Log.w(TAG, "getSaftyVoiceUriString() : this file is not updated to db");
            return UriString;
        } else if (!"audio/amr".equals(strMimeType)) {
            Log.w(TAG, "getSaftyVoiceUriString() : this file is not valid mime type to send safty voice camera : ");
            return UriString;
        } else {
            UriString = "content://media" + Media.EXTERNAL_CONTENT_URI.getPath() + "/"
                    + strId;
            Log.d(TAG, "GetEmergencyAudioContentUriByFileUri()  UriString = " + UriString);
        }
        return UriString;
    }


    /**
     * Stores the wearable's incoming-call voice control value, shows it in the UI as message 4017
     * with the device id, and replies. "usingCamera" is read and logged but not stored.
     */
    private void handleSettingIncomingCallResponse(JSONObject data, String deviceID) {
        Log.d(TAG, "handleSettingIncomingCallResponse()");
        String mIncomingCall = null, mUsingCamera = null;
        HMMessage messageId = HMMessage.MGR_SETTING_VOICE_CONTROL_REQ;
        mIncomingCall = (String) JSONUtil.fromJSON(data, "incomingCall");
        mUsingCamera = (String) JSONUtil.fromJSON(data, "usingCamera");
        Log.d(TAG, "handleSettingIncomingCallResponse() Response from WMS : mIncomingCall = "
                + mIncomingCall + ", mUsingCamera = " + mUsingCamera);

        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                .getSharedPreferences("bnr_hm_shared_preference",Activity.MODE_PRIVATE);
        Editor edit = pref.edit();

        // Same preference file and key that the initial sync writes, so later readers see
        // whichever arrived last.
        edit.putString("INCOMING_CALL_PREF", mIncomingCall);
        edit.apply();

        Bundle bundle = new Bundle();
        bundle.putString("incomingCall", mIncomingCall);

        Message msg = HMSetupHandler.getInstance().obtainMessage(4017);
        bundle.putString("deviceId", deviceID);
        msg.setData(bundle);
        msg.sendToTarget();

        JSONObject json = JSONUtil.toJSON(HMMessage.MGR_SETTING_VOICE_CONTROL_RES, deviceID);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    /**
     * Handle auto pairing for Gear
     * @param data
     * @param deviceId
     */
    private void handleAutoPairingRequest(JSONObject data, String deviceId) {
        Log.d(TAG, "handleAutoPairingRequest()");
        String address;
        String name;
        address = (String)JSONUtil.fromJSON(data, "deviceAddress");
        name = (String)JSONUtil.fromJSON(data, "name");
        Log.d(TAG, "handleAutoPairingRequest()::address = "+address+", name = "+name);

        String bondedState = null;
        if(HMApplication.getWearableConnectionMgr().checkBondedList(address)){
            bondedState = "true";
        }else{
            bondedState = "false";
        }
        sendAutoPairingResponse(bondedState, deviceId);
    }

    /**
     * Send auto pairing request
     * @param deviceAddress
     * @param deviceName
     * @param deviceId
     */
    public void sendAutoPairingRequest(String deviceAddress, String deviceName, String deviceId){
        JSONObject json = JSONUtil.toJSON(HMMessage.MGR_WEARABLE_AUTO_PAIRING_REQ, deviceId, deviceAddress, deviceName);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
        Log.d(TAG,"sendAutoPairingRequest start");
    }

    /**
     * Send auto pairing response to Gear
     * @param returnValue
     * @param deviceId
     */
    private void sendAutoPairingResponse(String returnValue, String deviceId) {
        JSONObject json = JSONUtil.toJSON(HMMessage.MGR_WEARABLE_AUTO_PAIRING_RES, deviceId, returnValue);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
        Log.d(TAG,"sendAutoPairingResponse start");
    }

    /**
     * Handle auto pairing from Gear
     * @param data
     * @param deviceId
     */
    private void handleAutoPairingResponse(JSONObject data, String deviceId) {
        Log.d(TAG, "handleAutoPairingResponse()");
        String bondedState;
        bondedState = (String)JSONUtil.fromJSON(data, "result");
        Log.d(TAG, "handleAutoPairingResponse()::bondedState = "+bondedState);
        if("true".equals(bondedState)){
            sendGearConnectedBroadcast();
        }else{
            String circleDeviceID = CommonUtils.checkNeckletConnected(HMApplication.getAppContext());
            if (circleDeviceID != null) {
                IUHostManager.getInstance().updatePreference(deviceId, "needToShowAutoConnectionPopup",
                        "true");

                Intent intent = new Intent();
                intent.setAction("com.samsung.android.hostmanager.action.CIRCLE_AUTOCONNECTION_POPUP");
                Log.d(TAG, "sendCircleAutoConnectionPopupBR()::com.samsung.android.hostmanager.action.CIRCLE_AUTOCONNECTION_POPUP");
                BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
            }
        }

    }

    /**
     * Send auto connection request for necklet.
     * @param circleAddress
     */
    private void sendCircleAutoConnectionRequest(String circleAddress) {
        String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        JSONObject json = JSONUtil.toJSON(HMMessage.MGR_CIRCLE_AUTOCONNECTION_REQ, deviceID,circleAddress);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
        Log.d(TAG,"sendCircleAutoConnectionRequest start");
    }

    /**
     * Send gear connected broadcast when the deviceID exists in bonded devices
     */
    private void sendGearConnectedBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.samsung.android.hostmanager.action.GEAR_DEVICE_CONNECTED");
        Log.d(TAG, "sendGearConnectedBroadcast()::com.samsung.android.hostmanager.action.GEAR_DEVICE_CONNECTED");
        BroadcastHelper.sendBroadcast(HMApplication.getAppContext(),intent);
    }

    /**
     * Stores both palm motion values in one batch, then sends them to the UI as two separate
     * messages, 4021 for palm over and 4022 for swipe capture, each with the device id, and
     * finally replies.
     */
    private void handlePalmMotionCallResponse(JSONObject data, String deviceID) {
        Log.d(TAG, "handlePalmMotionCallResponse()");
        String mPalmOver = null, mSwipeCapture = null;
        HMMessage messageId = HMMessage.MGR_SETTING_PALM_MOTION_REQ;
        mPalmOver = (String) JSONUtil.fromJSON(data, "palmOver");
        mSwipeCapture = (String) JSONUtil.fromJSON(data, "swipeCapture");

        Log.d(TAG, "gw::handlePalmMotionCallResponse() Response from WMS : mPalmOver = " + mPalmOver + ", mSwipeCapture = "
                + mSwipeCapture);

        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                .getSharedPreferences("bnr_hm_shared_preference",Activity.MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.putString("palm_over_pref", mPalmOver);
        edit.putString("palm_swipe_capture_pref", mSwipeCapture);
        edit.apply();

        Bundle bundlePalmOver = new Bundle();
        bundlePalmOver.putString("palmOver", mPalmOver);

        Message msg_palmover = HMSetupHandler.getInstance().obtainMessage(4021);
        bundlePalmOver.putString("deviceId", deviceID);
        msg_palmover.setData(bundlePalmOver);
        msg_palmover.sendToTarget();

        Bundle bundleSwipe = new Bundle();
        bundleSwipe.putString("palmSwipe", mSwipeCapture);

        Message msg_palmswipe = HMSetupHandler.getInstance().obtainMessage(4022);
        bundleSwipe.putString("deviceId", deviceID);
        msg_palmswipe.setData(bundleSwipe);
        msg_palmswipe.sendToTarget();
        Log.d(TAG, "gw::init saved motion value mPalmOver = " + mPalmOver + ", mSwipeCapture = " + mSwipeCapture);

        JSONObject json = JSONUtil.toJSON(HMMessage.MGR_SETTING_PALM_MOTION_RES, deviceID);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    /**
     * Handles the response to an ups mode request and passes its result and reason to the setup handler.
     */

    private void handleUPSModeStatusResponse(JSONObject data) {
        Log.d(TAG, "handleUPSModeStatusResponse()");
        HMMessage messageId = HMMessage.MGR_UPS_MODE_RES;

        String mRequestPSMResult = (String) JSONUtil.fromJSON(data, "result");
        String mRequestPSMReason = (String) JSONUtil.fromJSON(data, "reason");

        Bundle bundle = new Bundle();
        bundle.putString("result", mRequestPSMResult);
        Message msg = HMSetupHandler.getInstance().obtainMessage(4049);
        bundle.putString("reason", mRequestPSMReason);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * handling ups mode when it is received from wear device.
     *
     * @param data
     * @param deviceID
     */
    private void handleUPSModeStatusRequest(JSONObject data, String deviceID, int nUPS) {
        Log.d(TAG, "handleUPSModeStatusRequest()");
        HMMessage messageId = HMMessage.MGR_NEWS_REQ;
        boolean showWhileWearingGearValue = true;
        int turnOnScreen = 0;
        int autoShowDetails = 0;
        String smartRelay = "false";

        int mUPSModeStatus = VALUE_NULL;
        // A missing "status" leaves -99, which is not 0 and so takes the UPS-on broadcasts below,
        // even though the log line calls it off.
        Object JSONValue = JSONUtil.fromJSON(data, "status");
        if (JSONValue != null) {
            mUPSModeStatus = (int) JSONValue;
        }
        if (nUPS != -1) {
            mUPSModeStatus = nUPS;
        }

        // Written as a decimal string, to the provider Settings from API 23 and to Settings.System
        // below that.
        if(Build.VERSION.SDK_INT >= 23){
            com.samsung.android.hostmanager.provider.Settings.System.putString(
                    HMApplication.getAppContext(),"ups_status", Integer.toString(mUPSModeStatus));

        }else{
            Settings.System.putString(
                    HMApplication.getAppContext().getContentResolver(),
                    "ups_status", Integer.toString(mUPSModeStatus));
        }

        String UPS_MODE = null;
        if (mUPSModeStatus > 0) {
            UPS_MODE = "UPS MODE-ON";
        } else {
            UPS_MODE = "UPS MODE-OFF";
        }
        Log.d(TAG, "handleUPSModeStatusRequest :: " + UPS_MODE);

        // Only exactly 0 counts as normal mode. In that case the real notification options are
        // read so they can be resent, and if the device is unsupported the defaults stay.
        if (mUPSModeStatus == 0) {
            Intent webViewIntent = new Intent("com.samsung.android.gearOPlugin.WebViewUIControl.getGMState");
            webViewIntent.putExtra("GMState", GEAR_PACKAGE_MANAGER_NORMALMODE);
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(),webViewIntent);

            Intent wearable_upsmode_off = new Intent("com.samsung.android.gearoplugin.wearable.upsmode_off");
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(),wearable_upsmode_off);
            Log.d(TAG, "handleUPSModeStatusRequest broadcast upsmode off");
            try {
                INotificationManager manager = ManagerUtils.getNotificationManager(deviceID);
                NotificationSettings setting = manager.getNotificationSettings();

                if (setting != null) {
                    showWhileWearingGearValue = setting.getShowWhileWearingGear();
                    turnOnScreen = setting.getScreenOnoff() ? 1 : 0;
                    autoShowDetails = setting.getDetailByGesture() ? 1 : 0;
                    smartRelay = setting.getSmartRelay() ? "true" : "false";
                }
            } catch (DeviceNotSupportedException e) {
            	e.printStackTrace();
            }
        } else {
            // In UPS mode the defaults from the top of the method are sent: show-while-wearing
            // true, screen-on 0, detail-by-gesture 0 and smart relay "false", which
            // updateSmartRelay sends as "off".
            Intent webViewIntent = new Intent("com.samsung.android.gearOPlugin.WebViewUIControl.getGMState");
            webViewIntent.putExtra("GMState", GEAR_PACKAGE_MANAGER_UPSMODE);
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(),webViewIntent);

            Intent wearable_upsmode = new Intent("com.samsung.android.gearoplugin.wearable.upsmode");
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(),wearable_upsmode);
            Log.d(TAG, "handleUPSModeStatusRequest broadcast upsmode on");
        }

        // These three requests and the smart relay request go out in both branches, carrying
        // either the stored options or the defaults.
        JSONObject jsonObject = JSONUtil.toJSON(HMMessage.MGR_NOTIFICATION_SHOW_WHILE_WEARING_GEAR_REQ, deviceID, showWhileWearingGearValue);
        JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
        JSONObject jsonObject1 = JSONUtil.toJSON(HMMessage.MGR_NOTI_SCREEN_ONOFF_REQ, deviceID, turnOnScreen);
        JSONSender.getInstance().sendNotSecureMessage(jsonObject1.toString());
        JSONObject jsonObject2 = JSONUtil.toJSON(HMMessage.MGR_NOTI_DETAIL_GESTURE_REQ, deviceID, autoShowDetails);
        JSONSender.getInstance().sendNotSecureMessage(jsonObject2.toString());

        // getInstance() returns this same object once it exists.
        getInstance().updateSmartRelay(deviceID, smartRelay);

        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                .getSharedPreferences(
                        "bnr_hm_shared_preference",
                        Activity.MODE_PRIVATE
                );
        String savedValue = pref.getString("ups_mode_status_pref", "");
        Log.d(TAG, "savedValue : " + savedValue);
        Log.d(TAG, "mUPSModeStatus : " + mUPSModeStatus);
        // Compared as strings, so a stored "1" and a new status of 1 count as equal and post
        // nothing. The initial sync repeats the same check afterwards.
        if (!savedValue.equalsIgnoreCase(String.valueOf(mUPSModeStatus))) {
            SharedPreferences.Editor edit = pref.edit();
            edit.putString("ups_mode_status_pref", String.valueOf(mUPSModeStatus));
            edit.apply();

            Bundle bdl = new Bundle();
            bdl.putInt("state", mUPSModeStatus);
            Message msg = HMSetupHandler.getInstance().obtainMessage(4025);
            msg.setData(bdl);
            HMSetupHandler.getInstance().sendMessage(msg);
        }
    }

    /**
     * payload is not used; the request always asks the wearable to turn UPS mode "off".
     */
    public void handleUPSModeOffRequest(String payload, String deviceID) {
        Log.d(TAG, "handleUPSModeOffRequest()");

        JSONObject json = JSONUtil.toJSON(HMMessage.MGR_UPS_MODE_REQ, deviceID, "off");
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    /*Checks whether the data exists in the contacts and reads its name and phone number*/
    public static boolean getUpdatedDataFromContact(String id) {
        Log.d(TAG, "id " + id);
        Cursor cursor = null;

        boolean ret = false;
        try {
            cursor = HMApplication.getAppContext().getContentResolver()
                    .query(ContactsContract.Data.CONTENT_URI, null,
                            "_id = ? AND mimetype=?",
                            new String[] {
                                    id, "vnd.android.cursor.item/phone_v2"
                            }, null);

            if (cursor != null) {
                Log.d(TAG, "RAW_CONTACT_ID - getCount() " + cursor.getCount());
                // _id is unique, so at most one row is expected. If several matched, the last one
                // would win.
                while (cursor.moveToNext()) {
                    Log.d(TAG, "cursor.moveToNext()");
                    name = cursor.getString(cursor
                            .getColumnIndex("display_name"));


                    num = cursor.getString(cursor
                            .getColumnIndex("data1"));

                    ret = true;
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Log.d(TAG, "contact does not exist");
        return ret;
    }

    /**
     * Builds the list of up to four emergency contacts from the ids stored as keys in
     * "bnr_hm_EMERGENCY_CONTACT_ID", and sends it to the wearable and to a fixed receiver package.
     * It also brings the stored emergency number up to date when a contact's name matches the
     * stored emergency name. It sends only when the JSON differs from prevJson or again is true,
     * and every exception inside is logged and swallowed.
     */
    public void sendPrimaryContactsToGear(String deviceID, boolean again) {
        Log.d(TAG, "sendPrimaryContactsToGear()");
        ArrayList<String> contacts = new ArrayList<String>();
        ArrayList<String> contactname = new ArrayList<String>();
        int resREAD_CONTACTS= HMApplication.getAppContext().checkCallingOrSelfPermission("android.permission.READ_CONTACTS");
        int resWRITE_CONTACTS= HMApplication.getAppContext().checkCallingOrSelfPermission("android.permission.WRITE_CONTACTS");
        Log.d(TAG, "resREAD_CONTACTS: " +resREAD_CONTACTS +" resWRITE_CONTACTS: "+ resWRITE_CONTACTS);
        // 0 is PackageManager.PERMISSION_GRANTED. Without both contact permissions nothing is sent
        // and prevJson is left unchanged.
        if (resREAD_CONTACTS ==0 && resWRITE_CONTACTS == 0) {
            String safety_emergency_contact_name ;
            try {

                SharedPreferences prefs = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                        .getSharedPreferences("bnr_hm_EMERGENCY_CONTACT_ID", Activity.MODE_PRIVATE);

                Map<String, ?> keys = prefs.getAll();
                if (keys == null) {
                    Log.d(TAG, "keys==null");
                }

                if (keys != null) {
                    for (Map.Entry<String, ?> entry : keys.entrySet()) {
                        android.util.Log.d(TAG, "Shared preference data: " + entry.getKey() + ": " + entry.getValue().toString());
                        Log.d(TAG, entry.getKey() + ": " + entry.getValue().toString());
                        // Only the preference keys are used, as contact data ids; their values are
                        // only logged.
                        String _id = entry.getKey();
                        if (getUpdatedDataFromContact(_id)) {
                            contacts.add(num);
                            contactname.add(name);
                            if (Build.VERSION.SDK_INT >= 23) {
                                safety_emergency_contact_name = com.samsung.android.hostmanager.provider.Settings.System
                                        .getString(HMApplication.getAppContext(), PREF_EMERGENCY_CALL_NAME, null);
                            } else {
                                safety_emergency_contact_name = Settings.System
                                        .getString(HMApplication.getAppContext().getContentResolver(), PREF_EMERGENCY_CALL_NAME);
                            }
                            // The name match ignores case. On a match the emergency number setting
                            // is overwritten with the contact's current number, so a number
                            // changed in contacts reaches the safety settings.
                            if (safety_emergency_contact_name != null && name.equalsIgnoreCase(safety_emergency_contact_name)) {
                                if (Build.VERSION.SDK_INT >= 23) {
                                    com.samsung.android.hostmanager.provider.Settings.System
                                            .putString(
                                                    HMApplication.getAppContext(), PREF_EMERGENCY_CALL_NUMBER, num);
                                } else {
                                    Settings.System
                                            .putString(
                                                    HMApplication.getAppContext().getContentResolver(), PREF_EMERGENCY_CALL_NUMBER, num);
                                }
                            }
                        }
                    }
                }

                // The list is cut at four. With six resolved contacts, the first four in the order
                // getAll's map iterates are sent and the rest are dropped.
                int size = contacts.size();
                if (size > 4) {
                    size = 4;
                }
                Log.d(TAG, "Sending " + size + " contacts to gear ");
                String[] contactsnum = new String[size];
                String[] contactsname = new String[size];
                for (int i = 0; i < size; i++) {
                    contactsnum[i] = contacts.get(i).toString();
                    contactsname[i] = contactname.get(i).toString();
                }

                JSONObject json = JSONUtil.toJSON(HMMessage.MGR_NS_PRIMARY_CONTACTLIST_REQ, deviceID,
                        JSONUtil.getJSONArray(contactsnum), JSONUtil.getJSONArray(contactsname));
                if (json != null) {
                    // After a send, prevJson holds this JSON, so the next call with again false
                    // sends nothing until the list changes.
                    if (!json.toString().equals(prevJson) || again) {
                        JSONSender.getInstance().sendNotSecureMessage(json.toString());
                        Log.d(TAG, "dPrimarysenContactsNS; mgr_ns_primary_contactlist_req");

                        Intent intent = new Intent(
                                "com.android.samsung.gearmanager.safety.sendto");
                        // Besides the wearable message, the same JSON goes as the "contactlist"
                        // extra to one named package only.
                        intent.setPackage("kr.co.s1.safeservice.gear");
                        intent.putExtra("contactlist", json.toString());
                        BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
                        prevJson = json.toString();
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "Exception happened while sendPrimaryContactsToGear: ");
                e.printStackTrace();
            }
        }
    }

    /**
     * Same list as sendPrimaryContactsToGear, with three differences: rows with a null number or
     * name are skipped, the emergency number setting is not touched, and the send ignores prevJson
     * and does not update it. Exceptions are not caught here.
     */
    public void sendPrimaryContactsWithoutCheck(String deviceID) {
        Log.d(TAG, "sendPrimaryContactsWithoutCheck()");
        ArrayList<String> contacts = new ArrayList<String>();
        ArrayList<String> contactname = new ArrayList<String>();
        int resREAD_CONTACTS= HMApplication.getAppContext().checkCallingOrSelfPermission("android.permission.READ_CONTACTS");
        int resWRITE_CONTACTS= HMApplication.getAppContext().checkCallingOrSelfPermission("android.permission.WRITE_CONTACTS");
        Log.d(TAG, "resREAD_CONTACTS: " +resREAD_CONTACTS +" resWRITE_CONTACTS: "+ resWRITE_CONTACTS);

        if (resREAD_CONTACTS ==0 && resWRITE_CONTACTS == 0 ) {
            SharedPreferences prefs = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                    .getSharedPreferences("bnr_hm_EMERGENCY_CONTACT_ID",Activity.MODE_PRIVATE);

            Map<String, ?> keys = prefs.getAll();
            if (keys == null) {
                Log.d(TAG, "keys==null");
            }

            if (keys != null) {
                for (Map.Entry<String ,?> entry : keys.entrySet()) {
                    android.util.Log.d(TAG, "Shared preference data: " + entry.getKey() + ": " + entry.getValue().toString());
                    Log.d(TAG, entry.getKey() + ": " + entry.getValue().toString());
                    String _id = entry.getKey();
                    if (getUpdatedDataFromContact(_id)) {
                        if (num != null && name != null) {
                            contacts.add(num);
                            contactname.add(name);
                        }
                    }
                }
            }

            int size = contacts.size();
            if (size > 4) {
                size = 4;
            }
            Log.d(TAG, "Sending " + size + " contacts to gear ");
            String[] contactsnum = new String[size];
            String[] contactsname = new String[size];
            for (int i = 0; i < size; i++) {
                contactsnum[i] = contacts.get(i).toString();
                contactsname[i] = contactname.get(i).toString();
            }

            JSONObject json = JSONUtil.toJSON(HMMessage.MGR_NS_PRIMARY_CONTACTLIST_REQ, deviceID,
                    JSONUtil.getJSONArray(contactsnum), JSONUtil.getJSONArray(contactsname));
            // Sent on every call, so each wearable connection pushes the list even when it is
            // unchanged.
            if (json != null) {
                JSONSender.getInstance().sendNotSecureMessage(json.toString());
                Log.d(TAG, "dPrimarysenContactsNS; mgr_ns_primary_contactlist_req");

                Intent intent = new Intent(
                        "com.android.samsung.gearmanager.safety.sendto");
                intent.setPackage("kr.co.s1.safeservice.gear");
                intent.putExtra("contactlist", json.toString());
                BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
            }
        }

    }

    public void sendJsonSettingVoiceControl(String inComingCall, String usingCamera, String deviceID) {
        JSONObject json = JSONUtil.toJSON(HMMessage.MGR_SETTING_VOICE_CONTROL_REQ, deviceID, inComingCall, usingCamera);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    public void sendJsonSettingSmartReply(String deviceID, String value) {
        JSONObject json = JSONUtil.toJSON(HMMessage.MGR_SETTING_SMARTREPLY_REQ, deviceID, value);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    /**
     * Reverse of the mapping in handleMobileNetworkReq: the stored index "2" (alwaysoff) becomes
     * 0, "1" (alwayson) stays 1, and anything else (auto, "0") becomes 2. A round trip therefore
     * works: the wearable's auto value is stored as "0" and comes back as 2, which the wearable
     * side again reads as auto.
     */
    public void sendJsonMobileNetworkReqMessage(String mobileNetwork, String deviceID) {
        int sendtoGearvalue = 2;
        if ("2".equals(mobileNetwork)) { // alwaysoff (index 2)
            sendtoGearvalue = 0;
        } else if ("1".equals(mobileNetwork)) { // alwayson (index 1)
            sendtoGearvalue = 1;
        } else {
            sendtoGearvalue = 2;
        }
        JSONObject json = JSONUtil.toJSON(HMMessage.MGR_SETTING_MOBILE_NETWORK_STATE_REQ,deviceID,sendtoGearvalue);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    /**
     * data is not used; both values come from the preferences written by the palm motion handlers,
     * and each defaults to "false" when unset.
     */
    public void sendJsonSettingPalmMotionReqMessage(String data, String deviceID) {
        SharedPreferences palmMotionPref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                .getSharedPreferences(
                        "bnr_hm_shared_preference",
                        Activity.MODE_PRIVATE
                );
        String palmOver = palmMotionPref.getString("palm_over_pref", "false");
        String swipeCaptureValue = palmMotionPref.getString("palm_swipe_capture_pref", "false");

        Log.d(TAG, "PalmMotionReqMessage shrpref_onoff - palmOver : " + palmOver + "- swipeCaptureValue : " + swipeCaptureValue);

        JSONObject json = JSONUtil.toJSON(HMMessage.MGR_SETTING_PALM_MOTION_REQ, deviceID, palmOver, swipeCaptureValue);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    /**
     * Created in a field initializer with new Handler(), which needs a Looper on the constructing
     * thread. This means the first getInstance call must come from such a thread. It fires when
     * "safety_enable" changes.
     */
    private ContentObserver safetyEnableObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {

            String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            int nSafety_voice;
            if (Build.VERSION.SDK_INT >= 23) {
                nSafety_voice = com.samsung.android.hostmanager.provider.Settings.System
                        .getInt(HMApplication.getAppContext(), "send_vocrec", 0);
            } else {
                nSafety_voice = Settings.System.getInt(HMApplication.getAppContext().getContentResolver(),
                        "send_vocrec", 0);
            }
            Log.d(TAG, "safetyEnableObserver onChange() deviceID = " + deviceID
                    + ", nSafety_voice = " + nSafety_voice);
            // A "send_vocrec" value of 1 is sent as "0", and any other value, including the
            // default 0, as "1". again false means an unchanged settings JSON is not resent.
            jsonSendSafetyOnOff(nSafety_voice == 1 ? "0" : "1", deviceID, false);
            super.onChange(selfChange);
        }
    };

    /*send safety info to gear*/
    public void jsonSendSafetyOnOff(String nSafety_voice, String deviceID,boolean again) {
        Boolean cameraFeature = StatusUtils.isSupportFeatureWearable(deviceID,
                "camera");
        int nSafety;
        int nSafety_cam = 0;
        String safety_str;
        String safety_cam_str;
        String safety_silent_call;
        String safety_silent_call_number;
        String safety_silent_call_appid;
        String safety_delay_timer;
        String safety_location;
        if (Build.VERSION.SDK_INT >= 23) {

            nSafety = com.samsung.android.hostmanager.provider.Settings.System.getInt(HMApplication.getAppContext(), "safety_enable", 0);
        }else {
            nSafety = Settings.System.getInt(HMApplication.getAppContext().getContentResolver(), "safety_enable", 0);
        }
        safety_str = (nSafety == 1 ? "true" : "false");

        // A wearable without "camera" always gets "1" for the camera setting, whatever the phone
        // has stored.
        if(cameraFeature == false){
            nSafety_cam = 1;
        }else{
            if (Build.VERSION.SDK_INT >= 23) {
                nSafety_cam = com.samsung.android.hostmanager.provider.Settings.System
                        .getInt(HMApplication.getAppContext(), "safety_cam_disable", 0);
            } else {
                nSafety_cam = Settings.System
                        .getInt(HMApplication.getAppContext().getContentResolver(), "safety_cam_disable", 0);

            }
        }
        safety_cam_str = Integer.toString(nSafety_cam);

        SharedPreferences sos_pref = FileEncryptionUtils.getEncryptionContext(
                HMApplication.getAppContext()).getSharedPreferences(
                "bnr_hm_shared_preference", Context.MODE_PRIVATE);
        safety_location = sos_pref.getString("send_help_location_pref", "0");

        // From API 23 the provider getter returns "none" for unset strings. Below that,
        // Settings.System.getString returns null, so the JSON may carry null for these two fields.
        if (Build.VERSION.SDK_INT >= 23) {
            safety_silent_call = com.samsung.android.hostmanager.provider.Settings.System
                    .getString(HMApplication.getAppContext(), "send_help_silent_call_pref", "none");
        } else {
            safety_silent_call = Settings.System
                    .getString(HMApplication.getAppContext().getContentResolver(), "send_help_silent_call_pref");
        }
        if (Build.VERSION.SDK_INT >= 23) {
            safety_silent_call_number = com.samsung.android.hostmanager.provider.Settings.System
                    .getString(HMApplication.getAppContext(), "send_help_emergency_contact_number_pref", "none");
        } else {
            safety_silent_call_number = Settings.System
                    .getString(HMApplication.getAppContext().getContentResolver(), "send_help_emergency_contact_number_pref");
        }

        // The emergency app id and location flag come from the encrypted shared preferences, not
        // from the system settings.
        safety_silent_call_appid = sos_pref.getString("pref_emergency_app_id", "");
        if (Build.VERSION.SDK_INT >= 23) {
            safety_delay_timer= String.valueOf(com.samsung.android.hostmanager.provider.Settings.System
                    .getInt(HMApplication.getAppContext(), "send_help_delay_timer_pref", 0));
        }else {
            safety_delay_timer= String.valueOf(Settings.System
                    .getInt(HMApplication.getAppContext().getContentResolver(), "send_help_delay_timer_pref", 0));
        }
        Log.d(TAG, "jsonSendSafetyOnOff safety_str : " + safety_str);
        Log.d(TAG, "jsonSendSafetyOnOff safety_cam_str : " + safety_cam_str);
        Log.d(TAG, "jsonSendSafetyOnOff nSafety_voice : " + nSafety_voice);
        Log.d(TAG, "jsonSendSafetyOnOff safety_location : " + safety_location);
        Log.d(TAG, "jsonSendSafetyOnOff safety_silentcall : " + safety_silent_call);
        Log.d(TAG, "jsonSendSafetyOnOff safety_silent_call_number : " + safety_silent_call_number);
        Log.d(TAG, "jsonSendSafetyOnOff safety_silent_call_appid : " + safety_silent_call_appid);
        Log.d(TAG,"jsonSendSafetyOnOff safety_auto_start : " + safety_delay_timer);

        // The fields are passed in a fixed positional order after deviceID. Changing that order
        // changes the message the wearable receives.
        JSONObject json = JSONUtil.toJSON(HMMessage.MGR_SETTINGS_SAFETY_ONOFF_REQ, deviceID, safety_str,
                                             safety_cam_str,nSafety_voice,safety_location, safety_silent_call,
                                            safety_silent_call_number, safety_silent_call_appid, safety_delay_timer);
        if(json != null) {
            // prevJson is cleared before the forced contact send, so the contact comparison starts
            // fresh after any settings change.
            if (!json.toString().equals(prevSendSafetyOnOffJson) || again) {
                Log.d(TAG, "send MGR_SETTINGS_SAFETY_ONOFF_REQ msg");
                JSONSender.getInstance().sendNotSecureMessage(json.toString());
                prevSendSafetyOnOffJson = json.toString();
                prevJson = "";
                sendPrimaryContactsToGear(deviceID, true);
            }
        }
    }
    /**
     * Last safety JSON sent. It is static, so it is shared by every device this receiver serves.
     */
    static String prevSendSafetyOnOffJson = "";
 
    /**
     * "true" in any case becomes "on", and anything else, including null, becomes "off". The
     * on/off word is passed before the device id, and the method always returns true.
     */
    public boolean updateSmartRelay(String deviceId, String value) {
        Log.i(TAG, "updateSmartRelay()");

         JSONObject json = JSONUtil.toJSON(HMMessage.MGR_SMARTRELAY_REQ,
                ("true".equalsIgnoreCase(value))?"on":"off",deviceId);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
        return true;
    }

    /**
     * Stores the wearable's "FMD&FMG" agreement per device as "true" or "false". A missing key
     * stores "false", and a reply is sent either way.
     */
    private void handleUserAgreementRequest(JSONObject data, String deviceID) {
        Log.d(TAG, "inside handleUserAgreementRequest()");
        HMMessage messageId = HMMessage.MGR_APP_USER_AGREEMENT_REQ;
        boolean jsonFMDFMGValue = false;
        Object JSONValue = JSONUtil.fromJSON(data, "FMD&FMG");
        if (JSONValue != null) {
            jsonFMDFMGValue = (boolean) JSONValue;
        }
        PrefUtils.updatePreference(HMApplication.getAppContext(),
                deviceID,
                "FMD&FMG",
                jsonFMDFMGValue ? "true" : "false");

        JSONObject json = JSONUtil.toJSON(HMMessage.MGR_APP_USER_AGREEMENT_RES, deviceID);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    /**
     * Registered only while monitoring is on, through registerNetworkReceiver. It reports a
     * network change to the first connected wearable of type "Gear" only when the Wi-Fi-or-not
     * state flips. The indication carries the full availability code, 0 to 3.
     */
    class ConnectivityActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "inside ConnectivityActionReceiver onReceive()");
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.d(TAG, "inside if Action :: " + intent.getAction());
                boolean isWifi = (SettingsJSONReceiver.getInternetAvailability(HMApplication.getAppContext()) == network_wifi);
                // For example, Wi-Fi to mobile flips the state from true to false and sends 1,
                // while mobile to no network stays false and sends nothing.
                if(isWifi != isDataNetwork) {
                    isDataNetwork = isWifi;
                    String deviceID = WearableDeviceFactory.getInstance()
                            .getConnectedDeviceIdByType("Gear");
                    JSONObject json = JSONUtil.toJSON(HMMessage.MGR_DATANETWORK_IND, deviceID,
                            getInternetAvailability(context));
                    JSONSender.getInstance().sendNotSecureMessage(json.toString());
                }
            }
        }
    }

    /**
     * Answers at once with the current availability code, network_none through network_other.
     */
    private void handleDataNetworkStateRequest(String deviceID) {
        Log.d(TAG, "inside handleDataNetworkStateRequest()");
        JSONObject json = JSONUtil.toJSON(HMMessage.MGR_DATANETWORK_RES, deviceID,
                        getInternetAvailability(HMApplication.getAppContext()));
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    /**
     * A "data" of 1 starts monitoring; any other value, or a missing key, stops it. The reply is
     * "true" with 0 in every case.
     */
    private void handleDataNetworkMonitorRequest(JSONObject data, String deviceID) {
        Log.d(TAG, "inside handleDataNetworkMonitorRequest()");
        int start = VALUE_NULL;
        Object JSONValue = JSONUtil.fromJSON(data, "data");
        if( JSONValue != null) {
            start = (int) JSONValue;
        }
        if(start == 1) {
            // Seeded with the current state before registering, so a broadcast right after
            // registering sends nothing unless the Wi-Fi state really differs.
            isDataNetwork = getInternetAvailability(HMApplication.getAppContext()) == network_wifi;
            registerNetworkReceiver();
        } else {
            unregisterNetworkReceiver();
        }

        JSONObject json = JSONUtil.toJSON(HMMessage.MGR_DATANETWORK_MONITOR_RES, deviceID,
                "true", 0);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    /**
     * Repeated calls do nothing while a receiver is registered, so a second start request does not
     * register twice.
     */
    public void registerNetworkReceiver() {
        if(mConnectivityActionReceiver == null ) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mConnectivityActionReceiver = new ConnectivityActionReceiver();
            HMApplication.getAppContext().registerReceiver(mConnectivityActionReceiver, intentFilter);
        }
    }

    /**
     * Also called on disconnect; the null check makes a stop without an earlier start harmless.
     */
    public void unregisterNetworkReceiver() {
        if(mConnectivityActionReceiver != null) {
            HMApplication.getAppContext().unregisterReceiver(mConnectivityActionReceiver);
            mConnectivityActionReceiver = null;
        }
    }

    /**
     * Maps the active network to network_none, network_mobile, network_wifi or network_other. A
     * missing ACCESS_NETWORK_STATE permission shows up as SecurityException and is reported as
     * network_none.
     */
    public static int getInternetAvailability(Context context) {
        int internetStringId;
        try {
            NetworkInfo networkInfo = getNetworkInfo(context);
            internetStringId = isConnected(networkInfo);
        } catch (SecurityException e) {
            Log.e(TAG, "Permission ACCESS_NETWORK_STATE to read network state is denied.");
            internetStringId = network_none;
        }

        return internetStringId;
    }

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        return networkInfo;
    }

    /**
     * null or disconnected gives network_none. Any other connected type, for example Ethernet,
     * gives network_other (3).
     */
    private static int isConnected(NetworkInfo networkInfo) {
        if (networkInfo != null && networkInfo.isConnected()) {
            Log.d(TAG, "networkInfo.getType() :: " + networkInfo.getType());
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return network_wifi;
                case ConnectivityManager.TYPE_MOBILE:
                    return network_mobile;
                default:
                    return network_other;
            }
        }

        return network_none;
    }

    /**
     * Launches a named activity of another package as a launcher-style MAIN intent on the
     * wearable's request. It adds one string extra only when both key and value are non-empty. It
     * replies "fail" with 1 when the component cannot be resolved or is not exported, or when
     * starting it throws ActivityNotFoundException, and "success" with 0 otherwise.
     */
    private void handleStartActivityRequest(JSONObject data, String deviceID) {
        Log.d(TAG,"inside handleStartActivityRequest()");
        String pkgname = (String) JSONUtil.fromJSON(data, "package");
        String clsname = (String) JSONUtil.fromJSON(data, "class");
        String extrakey = (String) JSONUtil.fromJSON(data, "extra");
        String extravalue = (String) JSONUtil.fromJSON(data, "value");

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(pkgname, clsname));

        if(!TextUtils.isEmpty(extrakey) && !TextUtils.isEmpty(extravalue)) {
            intent.putExtra(extrakey, extravalue);
        }
        ActivityInfo activityInfo = intent.resolveActivityInfo(
                HMApplication.getAppContext().getPackageManager(), 0);
        // Checking exported before starting means the wearable can only open activities that other
        // apps are allowed to start.
        if (activityInfo == null || !activityInfo.exported) {
            Log.e(TAG, "handleStartActivityRequest() activity is not available : " + pkgname + "/" + clsname);
            JSONObject json = JSONUtil.toJSON(HMMessage.MGR_STARTACTIVITY_RES, deviceID, "fail", 1);
            JSONSender.getInstance().sendNotSecureMessage(json.toString());
            return;
        }
        try {
            HMApplication.getAppContext().startActivity(intent);
            String result = "success";
            int reason = 0;
            JSONObject json = JSONUtil.toJSON(HMMessage.MGR_STARTACTIVITY_RES, deviceID, result, reason);
            JSONSender.getInstance().sendNotSecureMessage(json.toString());
        } catch (ActivityNotFoundException exception) {
            exception.printStackTrace();
            String result = "fail";
            int reason = 1;
            JSONObject json = JSONUtil.toJSON(HMMessage.MGR_STARTACTIVITY_RES, deviceID, result, reason);
            JSONSender.getInstance().sendNotSecureMessage(json.toString());
        }
    }

    /**
     * Applies the wearable's wear on/off value in the same order as the initial sync:
     * SettingsSetup, then the preference, then the change notification. -1 is stored as 0, but a
     * missing key passes -99 through unchanged. Any exception is only printed.
     */
    private void handleGearWearOnOffRequest(JSONObject data, String deviceID) {
        Log.d(TAG,"inside handleGearWearOnOffRequest()");
        HMMessage messageId = HMMessage.MGR_GEAR_WEAR_ONOFF_REQ;
        int mGearWear = VALUE_NULL;
        Object JSONValue = JSONUtil.fromJSON(data, "value");
        if(JSONValue != null) {
            mGearWear = (int) JSONValue;
        }
        //treat unknown(-1) as the default value 0
        Log.v(TAG, "mGearWear : " + mGearWear);
        if (mGearWear == -1) {
            Log.v(TAG, "mGearWear : -1 => treat as 0 (unknown)");
            mGearWear = 0;
        }

        try {
            //1. save setting
            SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
            SettingsSetup settingsSetup = setupmgr.getSettingsSetup();
            if (settingsSetup != null) {
                settingsSetup.setGearWearOnOff(mGearWear);
                Log.d(TAG, "handleGearWearOnOffRequest getGearWearOnOff() " + settingsSetup.getGearWearOnOff());
            } else {
                Log.e(TAG, "settingsSetup is null!");
            }

            //2. update pref and notify the change
            PrefUtils.updateGearWearOnOffPref(HMApplication.getAppContext(), "value", mGearWear);
            Utils.notifyGearWearOnOffChanged(HMApplication.getAppContext(), mGearWear);
            Log.d(TAG, "handleGearWearOnOffRequest send broadcast() " + mGearWear);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the user agreement items to Gear.<br>
     * Gear OS 3.0 or above gets the new agreement request, older devices get the legacy one.
     * @param dataString
     * @param deviceID
     */
    public void sendJsonUserAgreementRequestToGear(String dataString,String deviceID) {
        // A string that is not a JSON object leaves data null, and the method returns without
        // sending anything.
        JSONObject data = null;
        try {
            data = new JSONObject(dataString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (data == null) {
            Log.d(TAG, "sendJsonUserAgreementRequestToGear() delivered data has problem, should be parsed to JSONArray");
            return;
        } else {
            // When compareGearOSVersion("3.0") returns at least CommonUtils.SAME, the whole parsed
            // object is forwarded as the new agreement request. Otherwise the three legacy
            // booleans are extracted.
            if (CommonUtils.SAME <= CommonUtils.compareGearOSVersion("3.0")) {
                Log.d(TAG, "sendJsonUserAgreementRequestToGear() tizenOSVersion is higher than 3.0, send new agreement req including HERE content");
                JSONObject json = JSONUtil.toJSON(HMMessage.MGR_APP_NEW_USER_AGREEMENT_REQ, deviceID, data);
                JSONSender.getInstance().sendNotSecureMessage(json.toString());
                return;
            } else {
                Log.d(TAG, "sendJsonUserAgreementRequestToGear() it is legacy code for the devices below Tizen ver 3.0");
                boolean mSvoice = false;
                boolean mFmdAndFmg = false;
                boolean mErrorLog = false;
                // getBoolean throws on the first missing key, leaving that flag and all later ones
                // false. For example, {"S-Voice":true} sends true, false, false.
                try {
                    mSvoice = data.getBoolean("S-Voice");
                    mFmdAndFmg = data.getBoolean("FMD&FMG");
                    mErrorLog = data.getBoolean("ErrorLog");
                } catch (JSONException e) {
                    Log.d(TAG, "sendJsonUserAgreementRequestToGear() data is corrupted, can't get boolean from JSONArray");
                    e.printStackTrace();
                }
                JSONObject json = JSONUtil.toJSON(HMMessage.MGR_APP_USER_AGREEMENT_REQ, deviceID, mSvoice, mFmdAndFmg, mErrorLog);
                JSONSender.getInstance().sendNotSecureMessage(json.toString());
            }

        }
    }


    /**
     * Only the first character is checked: '1' means agreed and any other character means not
     * agreed. An empty string throws StringIndexOutOfBoundsException.
     */
    public void sendJsonUserAgreementFMDFMGRequestToGear(String data, String deviceID) {
        boolean isFmdfmg = (data.charAt(0) == '1') ? true : false;
        JSONObject json = JSONUtil.toJSON(HMMessage.MGR_APP_USER_AGREEMENT_FMDFMG_REQ,
                deviceID, isFmdfmg);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    /**
     * Set in onCreate from the LOCATION_SERVICE system service.
     */
    private LocationManager mLocationManager;
    private boolean mIsActiveLocationListener ;
    private Location mGPSLocation;
    private Location mNetworkLocation;
    /**
     * Callback handed to locationHelper.getLocation; created in onCreate, which must run before
     * sendingEmergencyMessage.
     */
    LocationResult locationResult;

    /**
     * Starts a location request, then after 25 seconds on the main looper sends "SOS!" by SMS to
     * each number in sContactNumber. The text carries either a map link built by getURL from
     * mlocation or the "unable to find location" string, followed by the time. The fixed delay is
     * what gives the location callback time to fill mlocation.
     */
    private void sendingEmergencyMessage() {
        locationHelper.getLocation(HMApplication.getAppContext(), locationResult);
        /**
         * Send message
         */
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                String SENT = "SMS_SENT";
                String DELIVERED = "SMS_DELIVERED";
                // getCurrentTime with false formats with Locale.US, so the digits in the SMS do
                // not depend on the phone's language.
                long cTime = System.currentTimeMillis();
                String cTimeStringWithLocale = getCurrentTime(cTime, false);

                // Request code 0 and flags 0 for both. The SENT and DELIVERED results come back as
                // broadcasts to the receivers registered just below.
                PendingIntent piSent = PendingIntent.getBroadcast(
                        HMApplication.getAppContext(), 0,
                        new Intent(SENT), 0);
                PendingIntent piDelivered = PendingIntent
                        .getBroadcast(
                                HMApplication.getAppContext(), 0, new Intent(
                                        DELIVERED), 0);
                // A new pair of result receivers is registered on every emergency send. They only
                // log the result codes.
                HMApplication.getAppContext().registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context arg0, Intent arg1) {
                        switch (getResultCode()) {
                            case Activity.RESULT_OK:
                                Log.d(TAG, "SMS sent");
                                break;
                            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                                Log.d(TAG, "Generic failure");
                                break;
                            case SmsManager.RESULT_ERROR_RADIO_OFF:
                                Log.d(TAG, "Radio off\"");
                                break;
                            case SmsManager.RESULT_ERROR_NULL_PDU:
                                Log.d(TAG, "Null PD");
                                break;
                            case SmsManager.RESULT_ERROR_NO_SERVICE:
                                Log.d(TAG, "No service");
                                break;
                        }
                    }
                }, new IntentFilter(SENT));

                //---when the SMS has been delivered---



                HMApplication.getAppContext().registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context arg0, Intent arg1) {
                        switch (getResultCode()) {
                            case Activity.RESULT_OK:
                                Log.d(TAG, "SMS delivered");
                                break;
                            case Activity.RESULT_CANCELED:
                                Log.d(TAG, "SMS not delivered");
                                break;
                        }
                    }
                }, new IntentFilter(DELIVERED));

                //---sends an SMS message to another device---
                SmsManager smsManager = SmsManager.getDefault();
                Log.d(TAG, "sendingEmergencyMessage in handler");
                Log.d(TAG, "mlocation: " + mlocation);

                // The same text goes to every recipient. An empty sContactNumber sends nothing,
                // yet the location request and the receivers are still set up.
                if (mlocation == null) {
                    for(int i = 0; i < sContactNumber.size(); i++) {
                        smsManager.sendTextMessage(
                                "" + sContactNumber.get(i), null, "SOS!\n"
                                        + HMApplication.getAppContext().getString(
                                        R.string.unable_to_find_location)
                                        + cTimeStringWithLocale, piSent,
                                piDelivered);
                        Log.d(TAG, "sendingEmergencyMessage  without location!!");
                    }
                } else {
                    for(int i = 0; i < sContactNumber.size(); i++) {
                        smsManager.sendTextMessage(
                                "" + sContactNumber.get(i), null, "SOS!\n"
                                        + getURL(mlocation) + cTimeStringWithLocale,
                                piSent, piDelivered);
                        Log.d(TAG, "sendingEmergencyMessage  with location!!");
                    }
                }
            }
        }, 25000);
    }

    /**
     * Returns the time of day wrapped as " (HH:mm:ss)" with a leading space, so it can be appended
     * straight to message text. For example, 14:05:09 gives " (14:05:09)". setLocale true uses the
     * default locale and false uses Locale.US.
     */
    private String getCurrentTime(long currentTime, boolean setLocale) {
        String cTimeStringWithLocale;
        SimpleDateFormat sdf;
        if (setLocale) {
            sdf = new SimpleDateFormat(" (HH:mm:ss)");
        } else {
            sdf = new SimpleDateFormat(" (HH:mm:ss)", Locale.US);
        }
        cTimeStringWithLocale = sdf.format(currentTime);
        return cTimeStringWithLocale;
    }

    /**
     * Reads the "ro.csc.sales_code" system property and returns true only for the six codes
     * listed. A null property matches none and returns false.
     */
    public static boolean isJapanModel() {
        String salesCode = null;

        salesCode = SystemPropertyFactory.getAndroidSystemProperty().get("ro.csc.sales_code");
        android.util.Log.d(TAG, "Sales code = " + salesCode);
        if ("DCM".equals(salesCode)
                || "KDI".equals(salesCode)
                || "XJP".equals(salesCode)
                || "SBM".equals(salesCode)
                || "PNG".equals(salesCode)
                || "VFJ".equals(salesCode)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same property as isJapanModel, but matched against thirteen listed codes; anything else,
     * including null, returns false.
     */
    public static boolean isUSModel() {
        String salesCode = null;

        salesCode = SystemPropertyFactory.getAndroidSystemProperty().get("ro.csc.sales_code");
        Log.d(TAG, "isUSModel Sales code = " + salesCode);
        if ("ACG".equals(salesCode) || "AIO".equals(salesCode)
                || "ATT".equals(salesCode) || "CRI".equals(salesCode)
                || "LRA".equals(salesCode) || "SPR".equals(salesCode)
                || "TFN".equals(salesCode) || "TMB".equals(salesCode)
                || "USC".equals(salesCode) || "VMU".equals(salesCode)
                || "VZW".equals(salesCode) || "XAR".equals(salesCode)
                || "XAS".equals(salesCode)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the location link for the emergency SMS from six-decimal coordinates. An MCC other
     * than "460" gets the first map query format, and "460" gets the alternative one. For example,
     * latitude 37.5 and longitude 127 become 37.500000 and 127.000000.
     */
    private String getURL(Location point){
        String returnURL = null;
        String MCC = CommonUtils
                .getMCC(HMApplication.getAppContext());
        // Only the first format pins Locale.ENGLISH. The second uses the default locale, so its
        // decimal separator follows the phone's language settings.
        if (!MCC.equals("460")) {
            returnURL = String.format(Locale.ENGLISH,
                    "http://maps.google.com/maps?f=q&q=(%.6f,%.6f)",
                    point.getLatitude(),
                    point.getLongitude());
        }else {

            returnURL = String.format(
                    "http://mo.amap.com/?q=%.6f,%.6f&name=Emergency_declared&dev=1",
                    point.getLatitude(),
                    point.getLongitude());

        }
        Log.d(TAG, "sendingEmergencyMessage  getURL - " + returnURL);

        return returnURL;

    }

    private Location getMyLocation()
    {
        Location location = null;
        Boolean val = false;
        int cnt = 0;

        do
        {
            if(mGPSLocation != null)
            {
                Log.d("","GPS location is used : " +cnt);
                location =  mGPSLocation;
            }
            else if(mNetworkLocation != null)
            {
                Log.d("","Network location is used : " +cnt);
                location =  mNetworkLocation;
            }

            if(location != null)
            {
                val = true;
            }
            else if(cnt >= 60)
            {
                val = true;
                Log.d("","getMyLocation retry timeout");
            }
            else
            {
                cnt++;
                Log.d("","getMyLocation retry [" + cnt + "]");
            }
        }while(!val);

        if(location != null)
        {
            Log.d("I got my location","");
        }
        else
        {
            Log.d("I couldn't get my location","");
            location = null;
        }

        return location;
    }

    /**
     * Rebuilds sContactNumber from the ids stored in "bnr_hm_EMERGENCY_CONTACT_ID". Only ids that
     * still resolve in contacts are added. Unlike the wearable contact list, there is no limit of
     * four, so six resolvable ids give six SMS recipients.
     */
    public void Query() {
        Log.d(TAG, "query()");
        sContactNumber.clear();
        SharedPreferences prefs = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                .getSharedPreferences("bnr_hm_EMERGENCY_CONTACT_ID", Activity.MODE_PRIVATE);

        Map<String, ?> keys = prefs.getAll();
        // num comes from the static field that getUpdatedDataFromContact has just set, so this
        // read must directly follow the lookup.
        if (keys != null) {
            for (Map.Entry<String, ?> entry : keys.entrySet()) {
                Log.d(TAG, "Shared preference data: " + entry.getKey() + ": " + entry.getValue().toString());
                String _id = entry.getKey();

                if (getUpdatedDataFromContact(_id)) {

                    sContactNumber.add(num);
                }
            }
        }
    }

    /**
     * Sends the "block_emergency_message" value to the first connected wearable of type "Gear" on
     * every change. Unlike the safety_enable keys, this one is always read from platform
     * Settings.System, and it defaults to 0 when unset. -1 is sent only if reading throws.
     */
    private ContentObserver safetyDeclaredObserver = new ContentObserver(new Handler()) {
        @Override public void onChange(boolean selfChange) {
            int safetyStatus = -1;
            try {
                safetyStatus = Settings.System.getInt(
                        HMApplication.getAppContext().getApplicationContext().getContentResolver(), "block_emergency_message", 0);
                Log.d(TAG,"safetyDeclaredObserver Observed SafetyDeclared status : " + safetyStatus);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG,"safetyDeclaredObserver contentSafetyDeclaredObserver :: " + " " + safetyStatus);
            String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            Log.d(TAG, "safetyDeclaredObserver deviceID=" + deviceID);

            JSONObject json = JSONUtil.toJSON(HMMessage.MGR_SAFETY_DECLARED_STATUS_REQ, deviceID, safetyStatus);
            JSONSender.getInstance().sendNotSecureMessage(json.toString());
            super.onChange(selfChange);
        }
    };
    /**
     * Filled by the instance initializer block below, which runs during construction, before
     * onCreate registers it.
     */
    private ContentObserver mDateFormatContentObserver;
    {
        // On a date-format change, sends the new format to every connected wearable by its device
        // address through TimeJSONReceiver. When the list of connected wearables cannot be
        // obtained, it stops after logging.
        mDateFormatContentObserver = new ContentObserver(new Handler()) {
            @Override public void onChange(boolean selfChange) {
                String df = Settings.System.getString(
                        HMApplication.getAppContext().getContentResolver(), Settings.System.DATE_FORMAT);

                ArrayList<ConnectionManagerDeviceInfo> connectedDevices = null;
                try {
                    if (IUHostManager.getInstance() != null) {
                        connectedDevices = IUHostManager.getInstance().getConnectedWearableDevices();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                if (connectedDevices == null) {
                    Log.e(TAG,"dateFormatContentObserver  connectedWearables is Null");
                    return;
                }
                Log.d(TAG, "dateFormatContentObserver... Date format changed. => " + df + " , connectedWearables.size() = " + connectedDevices.size());
                for (ConnectionManagerDeviceInfo device : connectedDevices) {
                    String deviceID = device.getDeviceAddress();
                    Log.d(TAG, "dateFormatContentObserver deviceID=" + deviceID);
                    TimeJSONReceiver.getInstance().sendDateFormat(deviceID);
                }
                super.onChange(selfChange);
            }
        };
    }

    /**
     * Reports the AUTO_TIME setting (0 when unset, -1 if reading throws) to the first connected
     * wearable of type "Gear".
     */
    private ContentObserver autoMaticDateTimeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            int autotimesync = -1;
            try {
                autotimesync = Settings.System.getInt(
                        HMApplication.getAppContext().getApplicationContext().getContentResolver(), Settings.System.AUTO_TIME, 0);
                Log.d(TAG,"autoMaticDateTimeObserver Observed autotimesync status : " + autotimesync);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "autoMaticDateTimeObserver  ::  " + autotimesync);
            String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            Log.d(TAG, "autoMaticDateTimeObserver deviceID=" + deviceID);
            // Over an SCS transport nothing is sent and super.onChange is not called; only other
            // transports get the indication.
            if (ICHostManager.getInstance().isSCSConnection(deviceID)) {
                Log.d(TAG, "SCS::MGR_AUTOTIMESYNC_IND()::SAP:: TransportType is TRANSPORT_SCS");
            } else {
                JSONObject json = JSONUtil.toJSON(HMMessage.MGR_AUTOTIMESYNC_IND, deviceID, autotimesync);
                JSONSender.getInstance().sendNotSecureMessage(json.toString());
                super.onChange(selfChange);
            }
        }
    };
}
