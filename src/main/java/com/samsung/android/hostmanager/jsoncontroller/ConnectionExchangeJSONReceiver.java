package com.samsung.android.hostmanager.jsoncontroller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.message.modules.Watchfaces;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.eSimManager.profile.ProfileInfo;
import com.samsung.android.hostmanager.eSimManager.profile.ProfileManager;
import com.samsung.android.hostmanager.manager.IStatusManager;
import com.samsung.android.hostmanager.service.WifiAPDataHandler;
import com.samsung.android.hostmanager.service.samsungaccount.SamsungAccountController;
import com.samsung.android.hostmanager.utils.LoggerUtil;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.uhm.framework.appregistry.GmContentProviderContract;
import java.util.Locale;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.pm.applicationtip.ApplicationTipSettings;
import com.samsung.android.hostmanager.pm.applicationtip.ClientChecker;
import com.samsung.android.hostmanager.pm.applicationtip.ServerChecker;
import com.samsung.android.hostmanager.pm.autoupdate.AutoUpdateSettings;
import com.samsung.android.hostmanager.pushService.PushServicePrefUtil;
import com.samsung.android.hostmanager.br.scloud.autobackup.AutoBackupTriggerService;
import com.samsung.android.hostmanager.manager.DeviceManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.wallpaper.WallpaperManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import com.samsung.android.hostmanager.callforward.CallForwardManager;
import com.samsung.android.hostmanager.connection.HMSAPSASocket;
import com.samsung.android.hostmanager.eSimManager.notification.EsimNotification;
import com.samsung.android.hostmanager.manager.D2DSyncManager;
import com.samsung.android.hostmanager.message.MsgUtil;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.hostmanager.service.SAPHolder;
import com.samsung.android.hostmanager.textinput.SACallRejectTemplateProvider;
import com.samsung.android.hostmanager.textinput.SATextTemplateProvider;
import com.samsung.android.hostmanager.textinput.datamodel.SACallRejectJSonTableModelPOP_FOTA;
import com.samsung.android.hostmanager.textinput.datamodel.SATextTemplateJSonTableModelPOP_FOTA;
import org.json.JSONException;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.xml.sax.SAXException;
import android.util.Base64;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.message.Msg;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import java.util.ArrayList;
import org.json.JSONArray;
import android.os.Bundle;
import com.samsung.android.hostmanager.utils.ClockUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;
import com.samsung.android.hostmanager.aidl.CallForwardSetup;
import com.samsung.android.hostmanager.aidl.NotificationSettings;
import com.samsung.android.hostmanager.callforward.CallForwardParser;
import com.samsung.android.hostmanager.callforward.CallforwardingUtil;
import com.samsung.android.hostmanager.callforward.MultiSimCallForwardManager;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.aidl.WearableStatusInfo;
import com.samsung.android.hostmanager.constant.GlobalConst;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.hostmanager.aidl.WearableRamCleanedInfo;
import com.samsung.android.hostmanager.aidl.WearableRamUsageAppInfo;
import com.samsung.android.hostmanager.aidl.WearableRamUsageInfo;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.notification.util.Utils;

/**
 * One process-wide instance, reached through getInstance because the constructor is private.
 * Handlers use the fields sp and mBnRHandler, which only onCreate sets, so battery, storage and
 * RAM values are stored and disconnect checks are posted only after onCreate has run; before that
 * the null checks skip those steps.
 */
public class ConnectionExchangeJSONReceiver extends JSONReceiver2 {

    private static final String TAG                     = ConnectionExchangeJSONReceiver.class.getSimpleName();
    private static final String IS_DATASYNC_COMPLETED   = "is_data_sync_completed";
    private static final float VERSION_FOR_QM_SYNC      = 3.0f;
    /**
     * Same key that jsonSendInitSyncSettingValue reads from system settings when it builds the
     * voice-recording field of the init settings message.
     */
    public static final String SEND_VOCREC              = "send_vocrec";
    /**
     * These three strings match the literals compared in handleRequestIntent, where only the
     * activity case does any work.
     */
    private final String REQUEST_TYPE_SERVICE = "SERVICE";
    private final String REQUEST_TYPE_ACTIVITY = "ACTIVITY";
    private final String REQUEST_TYPE_BROWSER = "URL";
    public static final String PACKAGE_NAME_SAFETY_ASSURANCE = "com.sec.android.app.safetyassurance";
    /**
     * Same text that sendDirectBootMode returns by default, when the wearable lacks file-based
     * encryption support and when the phone user is unlocked.
     */
    private static final String DIRECT_BOOT_MODE_DISABLE = "disable";

    /**
     * Written by setWearableInitialConnection as the inverse of the socket's initialed flag, so a
     * watch reported as initialed reads false here.
     */
    private volatile boolean mIsEulaPassedDevice =false;
	/**
	 * Set true in handleStatusExchangeDone each time it sends a ready-for-restore request, and
	 * cleared at the start of getWatchInformation. With sync_required -1 it makes
	 * handleReadyForRestore send the forced app-info request, and it lets handleSyncInitSetting
	 * and handleSyncAll consume it instead of sending another ready-for-restore request.
	 */
	private volatile boolean needToGetAppInfo = false;
    public boolean getIsNeedToGetAppInfo(){
        return needToGetAppInfo;
    }

    /**
     * Written only by handleFirstConnection; a response without the "data" flag leaves the
     * previous value in place.
     */
    private volatile boolean isInitialedWatch = false;

    /**
     * Taken from "is_initialed_watch" in the watch information; a message without that key keeps
     * the value of the previous connection. Branches in the status-exchange, ready-for-restore,
     * sync-init and icon handlers depend on it, so it must be set before those messages arrive.
     */
    private volatile boolean mIsInitialedGear = false;
    /**
     * Cleared when watch information arrives and set whenever a ready-for-restore request goes out
     * from the status-exchange, sync-init or sync-all handlers. For sync_required 0 to 2,
     * handleSyncInitSetting sends that request only while the flag is still false and announces
     * the finished exchange once it is true.
     */
    private volatile boolean mIsSendedReadyForRestoreReq = false;

    /**
     * Holds the init-setting message built by jsonSendInitSyncSettingValue until its delayed
     * runnable sends it and sets the field back to null; a second call before the delay ends
     * replaces the pending message.
     */
    private volatile JSONObject initSyncJson = null;

    public void setIsEulaPassed(boolean isPassed){
        Log.i(TAG, "uu::setIsEulaPassed = " + isPassed);
        mIsEulaPassedDevice = isPassed;
    }

    public boolean getIsEulaPassed(){
        return mIsEulaPassedDevice;
    }
	/**
	 * Assigned on the background thread once its looper is prepared, so it can still be null
	 * shortly after the class loads; handleReadyForRestore checks for null and then skips the
	 * preview repair.
	 */
	private static Handler mConnectionExchangeJSONHandler = null;

    /**
     * Runs on the main looper. A message's obj is a device id, and the handler only asks
     * IUHostManager whether that device is connected again and logs the answer; nothing else
     * changes.
     */
    private static class BnRHandler extends Handler {
        public BnRHandler(Looper lp) {
            super(lp);
        }
        @Override
        public void handleMessage(Message msg) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "BnRHandler handleMessage");
            super.handleMessage(msg);

            com.samsung.android.hostmanager.utils.Log.d(TAG, "checking the getConnectedDeviceID1::" + msg.obj);

            // Stays false when the remote call throws, which only changes what is logged.
            boolean isConnected = false;
            try {
                isConnected = IUHostManager.getInstance().isConnected((String) msg.obj);
            } catch (RemoteException e) {

                e.printStackTrace();
            }

            if (isConnected) {
                com.samsung.android.hostmanager.utils.Log.d(TAG, "In connecting state so autobackup will not happen");
            }
        }
    }

    /**
     * Created in onCreate on the main looper; onWearableDisconnected posts to it only when it
     * exists and the wearable supports backup and restore.
     */
    private BnRHandler mBnRHandler;

    static {
        // Handler bound to a dedicated background thread for long operations
        HandlerThread secondaryThreadForLongOperations = new HandlerThread(TAG + " SecondaryThread") {
            @Override
            protected void onLooperPrepared() {
                super.onLooperPrepared();
                // The no-argument Handler constructor binds to the looper of the current thread,
                // and onLooperPrepared runs on the HandlerThread itself, so runnables posted to
                // this field run off the main thread.
                mConnectionExchangeJSONHandler = new Handler();
            }
        };
        // Started when the class is loaded, before any instance exists.
        secondaryThreadForLongOperations.start();
    }

    /**
     * Typed as the base class and cast back in getInstance.
     */
    private static JSONReceiver2 instance = null;

    /**
     * Creates the instance on the first call and returns the same object on every later call.
     */
    public static ConnectionExchangeJSONReceiver getInstance() {
        if(instance == null) {
            instance = new ConnectionExchangeJSONReceiver();
        }
        return (ConnectionExchangeJSONReceiver) instance;
    }

    /**
     * Stored by requestAppsIconRequest and read when the icon response arrives: NORMAL_FULL_SYNC
     * leads to an internal initial-done message, RE_SYNC_AFTER_OOBE_FAILED to a ready-for-restore
     * request, and INTIAL_CONNECTION and REQUEST_FROM_PLUGIN to no further step. The constant
     * names are protocol-independent and can be renamed only together with their callers.
     */
    public static enum AppsIconReqType {
        INTIAL_CONNECTION,
        NORMAL_FULL_SYNC,
        RE_SYNC_AFTER_OOBE_FAILED,
        REQUEST_FROM_PLUGIN;
    }
;
    /**
     * Written just before the icon request is sent so that handleAppsIcon can choose the follow-up
     * step for that request.
     */
    private volatile ConnectionExchangeJSONReceiver.AppsIconReqType mIconReqType;
    /**
     * The "smart_manager_pref" store opened in onCreate; handleWearableDeviceStatus writes battery
     * and storage values and getWearableRamUsageStatus writes RAM totals into it.
     */
    SharedPreferences sp;

    /**
     * Starts at -1 and keeps the last reported value when a watch information message lacks
     * "standalone_mode"; only the value 1 changes the flow, making handleWatchInformation open the
     * dialog activity instead of continuing the exchange.
     */
    private volatile int standalone_mode = -1;
    private static final int CONNECTION_FLOW_NORMAL = 0;
    private static final int CONNECTION_FLOW_SYNC_FULL_DATA = 1;
    private static final int CONNECTION_FLOW_SYNC_INFO_ONLY = 2;
    private static final int CONNECTION_FLOW_PREVIOUS = -1;
    /**
     * Sent as the "dialog_mode" extra of the dialog activity when standalone_mode is 1.
     */
    private static final int DIALOG_MODE_SHOW_ON_GEAR = 9001;


    /**
     * Private so that getInstance is the only way to obtain the receiver.
     */
    private ConnectionExchangeJSONReceiver() {
    }

    @Override
    public void onCreate() {
        // Lets the base class finish its own setup before the fields below are set.
        super.onCreate();

        // The handler for disconnect checks is bound to the main looper, so its handleMessage runs
        // on the main thread, not on the thread delivering messages.
        Looper lp = Looper.getMainLooper();
        if (lp != null) {
            mBnRHandler = new BnRHandler(lp);
        }
        // Private preference file that the status and RAM handlers write into; the handlers skip
        // writing when it is still null.
        sp = HMApplication.getAppContext().getSharedPreferences("smart_manager_pref", Context.MODE_PRIVATE);
    }

    @Override
    public ConcurrentHashMap<String, JSONController.WorkType> initMessageMap() {

        // Every id below is registered with the same WorkType, CURRENT_THREAD, and the returned
        // map is the inherited mMessageMap with these entries added, so repeated calls only
        // overwrite the same keys.
        JSONController.WorkType type = JSONController.WorkType.CURRENT_THREAD;
        mMessageMap.put(JSONUtil.HMMessage.MGR_WATCH_INFO_RES.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_WEARABLE_STATUS_RES.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_HOST_STATUS_REQ.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_WAPPS_LIST_REQ.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MSG_INITIAL_DONE.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_STATUS_EXCHANGE_DONE.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_WEARABLE_DEVICE_STATUS_RES.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_SYNC_INIT_SETTING_RES.getMsgId(), type);
        mMessageMap.put(Watchfaces.MGR_CLOCKS_LIST_REQ.getMsgId(), type);
        mMessageMap.put(Watchfaces.MGR_CREATE_CLOCKS_LIST_REQ.getMsgId(), type);
        mMessageMap.put(Watchfaces.MGR_CREATE_WATCHFACE_LIST_RES.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_UPDATE_CHECKLIST_IND.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_FONT_LIST_REQ.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_TTS_LIST_REQ.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_TEXT_TEMPLATE_IN_EDIT_MODE_REQ_FROM_GEAR.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_TEXT_TEMPLATE_UPDATE_REQ_FROM_GEAR.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_WEARABLE_RAM_USAGE_RES.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_WEARABLE_STORAGE_CAEAN_NOW_RES.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_WEARABLE_RAM_CAEAN_NOW_RES.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_FIRST_CONNECTION_RES.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_SYNC_ALL_RES.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_EULA_SCREEN_LAUNCHED_RES.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_WIDGETS_ORDER_RES.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_APPS_INFO_RES.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_APPS_ICON_RES.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_ANDROID_INTENT_REQ.getMsgId(),type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_ANDROID_LAUNCH_REMOTE_BROWSER_REQ.getMsgId(),type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_NOTIFICATION_SHOW_WHILE_WEARING_GEAR_RES.getMsgId(),type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_GENERAL_MESSAGE_SAMSUNG_CONNECT_EULA_STATE_REQ.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_D2D_SYNC_RES.getMsgId(),type);
        return mMessageMap;
    }

    @Override
    public void onDataAvailable(String deviceId, String msgId, String msgFrom, JSONObject data) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "onDataAvailable() starts... msgId : " + msgId);

        // Compares msgId against one id after another, so the first matching branch wins and an id
        // that no branch matches only produces the start and end log lines.
        if (msgId.equals(JSONUtil.HMMessage.MGR_WATCH_INFO_RES.getMsgId())) {
            handleWatchInformation(data, deviceId);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_WEARABLE_STATUS_RES.getMsgId())) {
            HandleResponseGetWearableStatus(data, deviceId);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_HOST_STATUS_REQ.getMsgId())) {
            handleHostStatusRequest(data, deviceId);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_STATUS_EXCHANGE_DONE.getMsgId())) {
            handleStatusExchangeDone(data, deviceId);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES.getMsgId())) {
            handleReadyForRestore(deviceId);
        } else if (msgId.equals(JSONUtil.HMMessage.MSG_INITIAL_DONE.getMsgId())) {
            handleInitialDone(deviceId);
        }
        else if (msgId.equals(JSONUtil.HMMessage.MGR_WEARABLE_DEVICE_STATUS_RES.getMsgId())) {
            handleWearableDeviceStatus(data, deviceId);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_SYNC_INIT_SETTING_RES.getMsgId())) {
            handleSyncInitSetting(deviceId);
        } else if (msgId.endsWith(JSONUtil.HMMessage.MGR_SYNC_ALL_RES.getMsgId())) {
            // This branch matches with endsWith rather than equals, so any id whose text ends with
            // the sync-all response id lands here when no earlier branch matched.
            handleSyncAll(deviceId);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_FIRST_CONNECTION_RES.getMsgId())) {
            handleFirstConnection(data, deviceId);
        }
        else if (msgId.equals(JSONUtil.HMMessage.MGR_EULA_SCREEN_LAUNCHED_RES.getMsgId())) {
            // Only logged; this response changes no state.
            com.samsung.android.hostmanager.utils.Log.i(TAG, "onDataAvailable() MGR_EULA_SCREEN_LAUNCHED_RES");
        }else if (msgId.equals(Watchfaces.MGR_CLOCKS_LIST_REQ.getMsgId())) {
            handleClockList(data, deviceId);
        } else if (msgId.equals(Watchfaces.MGR_CREATE_CLOCKS_LIST_REQ.getMsgId())) {
            handleCreateClockList(data, deviceId);
        }else if (msgId.equals(Watchfaces.MGR_CREATE_WATCHFACE_LIST_RES.getMsgId())) {
            handleCreateWatchfaceList(data, deviceId);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_WAPPS_LIST_REQ.getMsgId())) {
            handleWappList(data, deviceId);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_UPDATE_CHECKLIST_IND.getMsgId())) {
            handleUpdateAppList(data, deviceId);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_FONT_LIST_REQ.getMsgId())) {
            com.samsung.android.hostmanager.utils.Log.i(TAG, "onDataAvailable() MGR_FONT_LIST_REQ");
            handleFontList(data, deviceId);

        } else if (msgId.equals(JSONUtil.HMMessage.MGR_TTS_LIST_REQ.getMsgId())) {
            handleTTSList(data, deviceId);

        } else if (msgId.equals(JSONUtil.HMMessage.MGR_APPS_INFO_RES.getMsgId())) {
            handleAppsInfoList(data, deviceId);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_APPS_ICON_RES.getMsgId())) {
            handleAppsIcon(data, deviceId);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_WIDGETS_ORDER_RES.getMsgId())) {
            handleWidgetOrderResponse(data, deviceId);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_TEXT_TEMPLATE_IN_EDIT_MODE_REQ_FROM_GEAR.getMsgId())) {
            // The request from the watch and the plain edit-mode id both lead to the same
            // broadcast.
            handleTextTemplateEditModeRequest();
        }
        else if (msgId.equals(JSONUtil.HMMessage.MGR_TEXT_TEMPLATE_UPDATE_REQ_FROM_GEAR.getMsgId())) {
            handleTextTemplateUpdateRequest(data, deviceId);
        }else if (msgId.equals(JSONUtil.HMMessage.MGR_TEXT_TEMPLATE_IN_EDIT_MODE.getMsgId())) {
            com.samsung.android.hostmanager.utils.Log.i(TAG, "onDataAvailable() MGR_TEXT_TEMPLATE_IN_EDIT_MODE");
            handleTextTemplateEditModeRequest();
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_WEARABLE_RAM_USAGE_RES.getMsgId())) {
            getWearableRamUsageStatus(data, deviceId);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_WEARABLE_STORAGE_CAEAN_NOW_RES.getMsgId())) {
            // After a storage clean, the status is fetched again through IUHostManager instead of
            // being read from this message.
            getWearableInfo();
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_WEARABLE_RAM_CAEAN_NOW_RES.getMsgId())) {
            // A RAM clean response is handled in two steps: the cleaned amount is reported first,
            // then a fresh RAM usage query starts.
            getWearableRamCleaned(data, deviceId);
            getWearableRamUsageInfo();
        } else if(msgId.equals(JSONUtil.HMMessage.MGR_NOTIFICATION_SHOW_WHILE_WEARING_GEAR_RES.getMsgId())) {
            handleNotificationWhileWearingGear(data, deviceId);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_ANDROID_INTENT_REQ.getMsgId())) {
            handleRequestIntent(data, deviceId);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_ANDROID_LAUNCH_REMOTE_BROWSER_REQ.getMsgId())) {
            handleRequestLaunchBrowser(data, deviceId);
        }

        else if (msgId.equals(JSONUtil.HMMessage.MGR_GENERAL_MESSAGE_SAMSUNG_CONNECT_EULA_STATE_REQ.getMsgId())) {
            // Replies with the int from CommonUtils.isSamsungConnectPPAgreed, wrapped in a general
            // app-message delivery response addressed back to msgFrom.
            int result = CommonUtils.isSamsungConnectPPAgreed(HMApplication.getAppContext());
            JSONObject sendObject = JSONUtil.toJSONForGeneral(JSONUtil.HMMessage.MGR_APP_MESSAGE_DELIVERY_RES,
                    JSONUtil.HMMessage.MGR_GENERAL_MESSAGE_SAMSUNG_CONNECT_EULA_STATE_RES,
                    msgFrom, result);
            JSONSender.getInstance().sendNotSecureMessage(sendObject.toString());
        }

        else if (msgId.equals(JSONUtil.HMMessage.MGR_D2D_SYNC_RES.getMsgId())) {
        }
        // Logged for every id, including ids no branch handled and the D2D sync response, whose
        // branch is empty.
        com.samsung.android.hostmanager.utils.Log.d(TAG, "onDataAvailable() end... msgId : " + msgId);
    }

    /**
     * Keeps the device registry in step with this connection. A row with the same model name but a
     * different Bluetooth id is deleted first, so each model keeps one registry row; then the
     * device is inserted or updated by its id.
     */
    private void setDBData(Context context, String deviceId, String model_name) {
        Log.d(TAG, "CM::setDBData()");
        RegistryDbManagerWithProvider provider =new RegistryDbManagerWithProvider();

        List<DeviceRegistryData> devicesDB = provider.queryDevicebyModelNameRegistryData(model_name, HMApplication.getAppContext());
        // Only the first row returned for the model is compared with this device.
        if (devicesDB != null && devicesDB.size() != 0) {

            String deviceIdInDB = devicesDB.get(0).deviceBtID;
            if (deviceIdInDB != null && !deviceIdInDB.equals(deviceId)) {
                Log.d(TAG, "model_name = " + model_name);
                RegistryDbManagerWithProvider registryDbManagerWithProvider = new RegistryDbManagerWithProvider();
                registryDbManagerWithProvider.deleteDeviceRegistryDataDeviceModelName(model_name, context);
            }
        }
        // Queried again after the possible delete, so the branch below sees the current state of
        // the registry.
        devicesDB = provider.queryDevicebyDeviceIdRegistryData(deviceId, context);
        int autoSwitchFeature = 0;
        // 1 when the wearable reports "support.connection.autoconnection", otherwise 0; the value
        // is stored with the row in both branches.
        if (StatusUtils.isSupportFeatureWearable(deviceId, "support.connection.autoconnection"))
            autoSwitchFeature = 1;
        Log.d(TAG, "CM::autoSwitchFeature = " + autoSwitchFeature);

        String origBTName = CommonUtils.getOriginalBTName(deviceId);
        String aliasName = CommonUtils.getConncectedBTAliasName(deviceId);

        // Not found by id: a new row is inserted with connection state 2 when IUHostManager
        // reports the device connected, 1 when it does not, and 0 when that remote call throws.
        if (devicesDB.size() == 0) {

            Log.d(TAG, "device [" + deviceId + "] does not exist in DB, lets add");
            int connectedState = 0;
            try {
                if (IUHostManager.getInstance().isConnected(deviceId))
                    connectedState = 2;
                else
                    connectedState = 1;
            } catch (RemoteException e) {

                e.printStackTrace();
            }

            Log.d(TAG, "CM::device = " + deviceId + ", autoSwitch  = " + (autoSwitchFeature == 1));
            DeviceRegistryData regData = new DeviceRegistryData(context.getPackageName(), aliasName, origBTName, deviceId, 1, connectedState, model_name, autoSwitchFeature);
            // A null result from the first insert leads to a second attempt with the constructor
            // that takes an extra "false" argument; its result is not checked.
            if (provider.addDeviceRegistryData(regData, context) == null) {
                Log.d(TAG, "CM::device is not added...");
                DeviceRegistryData regData1 = new DeviceRegistryData(context.getPackageName(), aliasName, origBTName, deviceId, 1, connectedState, "false", model_name, autoSwitchFeature);
                provider.addDeviceRegistryData(regData1, context);
            }

            RegistryDbManagerWithProvider regDBManager = new RegistryDbManagerWithProvider();
            // The connection type "BT" is written separately after the insert.
            regDBManager.updateDeviceConnectionType(deviceId, "BT", context);
        } else {
            // Found by id: a missing alias falls back to the stored device name, and the row is
            // updated with state 2 and the current model and auto-switch values.
            // handleReadyForRestore is the caller, so the row reads 2 once the handshake has
            // reached that point, and onWearableDisconnected sets it to 1.
            if (aliasName == null) {
                aliasName = devicesDB.get(0).deviceName;
            }
            String deviceIdNameDB = devicesDB.get(0).deviceFixedName;
            Log.d(TAG, "device [" + deviceId + "] already in DB, dbName : " + deviceIdNameDB + "origBTName :" + origBTName);
            provider.updateDeviceConnectionState(deviceId, aliasName, origBTName, 2, model_name, autoSwitchFeature, context);
        }
    }

    /**
     * Resets the notification manager only for an initialed watch; for any other watch the stored
     * notification state is left alone. A DeviceNotSupportedException is logged and ignored.
     */
    private void resetNotificationFromBNR(String deviceId) {
        com.samsung.android.hostmanager.utils.Log.i(TAG, "resetNotificationFromBNR() - " + deviceId);
        if (ICHostManager.getInstance().isGearInitialed(deviceId)) {
            try {
                com.samsung.android.hostmanager.utils.Log.d(TAG, "BNR_FROM_RESET");
                ManagerUtils.getNotificationManager(deviceId).reset(HMApplication.getAppContext());

            } catch (DeviceNotSupportedException e) {

                e.printStackTrace();
            }
        } else {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "Gear is not initial");
        }
    }

    /**
     * The ordinal is what goes to the watch: ERROR_NONE is 0, ERROR_PACKAGE_NAME 1,
     * ERROR_CLASS_NAME 2 and ERROR_USER_CANCEL 3, so reordering the constants changes the codes on
     * the wire.
     */
    public static enum ERROR_CODE {
        ERROR_NONE,
        ERROR_PACKAGE_NAME,
        ERROR_CLASS_NAME,
        ERROR_USER_CANCEL
    }

    @Override
    public void onWearableConnected(String device_id) {
        // Each connection starts the exchange by asking the watch for its information; the reply
        // is handled in handleWatchInformation.
        getWatchInformation(device_id);
    }

    @Override
    public void onWearableDisconnected(String device_id, int type) {
        // The registry row goes to 1 (disconnected), telling its readers; setDBData sets it to 2 again.
        new RegistryDbManagerWithProvider().updateDeviceConnectionState(device_id, 1, HMApplication.getAppContext());

        // BnRHandler receives the device id as obj and only logs whether that device is already
        // connected again.
        if(StatusUtils.isSupportFeatureWearable(device_id, "support.backuprestore")){
            if(mBnRHandler != null)
                mBnRHandler.obtainMessage(1, device_id).sendToTarget();
        }
        else
            com.samsung.android.hostmanager.utils.Log.d(TAG, "onConnectionLost BnR not supported !!!!");


        // Lets a running Wi-Fi profile transfer react to the lost wearable; an idle handler is not
        // created here.
        if(!WifiAPDataHandler.isIdle())
        {
            WifiAPDataHandler.getInstance(null).onWearableDisconnected();
        }

        //if status changes to be disconnected before getting apps icon response then reset the status
        String requestStatus = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), device_id, "pref_app_icon_msg", device_id+"_status");
        // Only a "requested" status is changed; "done" and "none" survive the disconnect, so a
        // finished icon transfer is still counted by handleStatusExchangeDone on the next
        // connection.
        if (TextUtils.equals(requestStatus, "requested")) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "onWearableDisconnected() apps icon is requested but gear is disconnected before get the response");
            PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), device_id, "pref_app_icon_msg", device_id+"_status", "none");
        }
    }

    /**
     * Builds and sends the watch-info request that opens each connection, carrying the phone's
     * Bluetooth address, the host manager version, the phone locale and the direct-boot mode.
     */
    private void getWatchInformation(String deviceID)
    {
        IStatusManager manager = null;
        // Cleared per connection; handleStatusExchangeDone sets it again when it sends a
        // ready-for-restore request.
        needToGetAppInfo = false;

        try {
            manager = ManagerUtils.getStatusManager(deviceID);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }

        DeviceInfo wearableInfo = null;
        if(manager != null)
            wearableInfo = manager.getWearableStatus();

        Locale phoneLocale = HMApplication.getAppContext().getResources().getConfiguration().locale;

        //handle locale
        phoneLocale = CommonUtils.handleUnsupportableLocaleUpdate(phoneLocale);
        // The locale goes out in Locale.toString form, for example "en_US", after unsupported
        // locales are replaced.
        String localeString = phoneLocale.toString();

        // send L101 log
        try {
            // The log carries the wearable's country code; when the status manager or its status
            // is missing, the resulting exception is caught here and the request below is still
            // sent.
            new LoggerUtil.Builder(HMApplication.getAppContext(), "L101")
                    .setExtra(wearableInfo.getCountryCode())
                    .buildAndSend();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // "enable" only when the wearable supports file-based encryption and the phone user is
        // still locked; see sendDirectBootMode.
        String isFBEModeActive = sendDirectBootMode(HMApplication.getAppContext());


        JSONObject requestWatchInfo = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WATCH_INFO_REQ, deviceID, BluetoothAdapter.getDefaultAdapter().getAddress(), CommonUtils.getHMVersion(),
                1, localeString, isFBEModeActive);
        JSONSender.getInstance().sendNotSecureMessage(requestWatchInfo.toString());
    }

    /**
     * Opens a URL sent by the watch in a browser on the phone, waking the screen first.
     */
    private void handleRequestLaunchBrowser(JSONObject json, String deviceID){
        Log.d(TAG,"CM::handleRequestLaunchBrowser():: starts... deviceID = "+deviceID);
        String url = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_ANDROID_LAUNCH_REMOTE_BROWSER_REQ, json, "url");
        // The browsable category together with the cleared component and selector makes the
        // platform resolve the URL through intent filters of browsable activities instead of any
        // explicit target.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        // NEW_TASK is needed because the start comes from the application context, not from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CommonUtils.wakeUpScreen(HMApplication.getAppContext());
        // Any exception from startActivity, such as no activity for the URL, is logged and
        // dropped; no reply goes back to the watch.
        try {
            HMApplication.getAppContext().startActivity(intent);
        } catch (Exception e) {
            Log.d(TAG,"CM::handleRequestLaunchBrowser()::Exception = "+e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Starts a phone activity on the watch's behalf through a forwarding activity in the plugin
     * package, passing the target package, class, remote app id, extra data and reply flag as
     * extras.
     */
    private void handleRequestIntent(JSONObject json, String deviceID){
        Log.d(TAG,"CM::handleRequestIntent()::deviceID = "+deviceID);
        String request_type = (String)JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_ANDROID_INTENT_REQ, json, "request_type");
        // request_type is compared ignoring case; "SERVICE" and "URL" are recognised below but do
        // nothing, and a null type does nothing.
        if(request_type != null && "ACTIVITY".equalsIgnoreCase(request_type) ){
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.samsung.android.gearpplugin", "com.samsung.android.gearoplugin.activity.CommonSendingIntentActivity"));

            String host_package_name = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_ANDROID_INTENT_REQ, json, "host_package_name");
            String host_class_name = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_ANDROID_INTENT_REQ, json, "host_class_name");
            String remote_app_id = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_ANDROID_INTENT_REQ, json, "remote_app_id");
            String extra_data = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_ANDROID_INTENT_REQ, json, "extra_data");
            boolean reply_requested = (Boolean) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_ANDROID_INTENT_REQ, json, "reply_requested");
            // A missing target package is answered at once with "failure", an empty third field
            // and ERROR_PACKAGE_NAME's ordinal, 1; no activity is started.
            if (!CommonUtils.isExistPackage(HMApplication.getAppContext(), host_package_name)) {
                JSONObject jsonIntent = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_ANDROID_INTENT_RES, deviceID, remote_app_id, "", "failure", ERROR_CODE.ERROR_PACKAGE_NAME.ordinal());
                JSONSender.getInstance().sendNotSecureMessage(jsonIntent.toString());
            } else {
                // The target class is not checked here; the forwarding activity receives it as an
                // extra, and a failing start is only logged.
                CommonUtils.wakeUpScreen(HMApplication.getAppContext());
                intent.putExtra("device_id", deviceID);
                intent.putExtra("host_package_name", host_package_name);
                intent.putExtra("host_class_name", host_class_name);
                intent.putExtra("remote_app_id", remote_app_id);
                intent.putExtra("extra_data", extra_data);
                intent.putExtra("reply_requested", reply_requested);
                try {
                    HMApplication.getAppContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if(request_type != null && "SERVICE".equalsIgnoreCase(request_type)){
        }else if(request_type != null && "URL".equalsIgnoreCase(request_type)){
        }
    }

    /**
     * Writes one row for this device into the Gears table of GmContentProviderContract: name, BT
     * id, the value of getThreeGSettingValue, one-number support and eSIM support, with service
     * type "calllog message" and ACTIVATE 1.
     */
    private void updateMDECContentProvider(String deviceID, String gearName){
        com.samsung.android.hostmanager.utils.Log.i(TAG,"updateMDECContentProvider() deviceId = "+deviceID+", origBTName = "+gearName);
        String serviceType = "calllog message";
        String activate = "1";
        String btId = deviceID;
        String wifiMac = null;

        ProfileInfo enabledProfile = ProfileManager.getInstance().getEnabledProfile();

        boolean enable = SamsungAccountController.getInstance().getThreeGSettingValue();

        // One-number mapping: "SUPPORT" in any case gives 2, "NOT_SUPPORT" gives 1, and no enabled
        // profile or any other value gives 0.
        String oneNumber = enabledProfile != null ? enabledProfile.getOneNumberState() : null;
        int updateOneNumber = 0;
        if("SUPPORT".equalsIgnoreCase(oneNumber))
            updateOneNumber = 2;
        else if("NOT_SUPPORT".equalsIgnoreCase(oneNumber))
            updateOneNumber = 1;

        // eSIM mapping: a missing preference gives 0, "true" in any case gives 2, and any other
        // string gives 1.
        String esSupport = PrefUtils.getPreferenceStringFromCe(HMApplication.getAppContext(), "esim_operator_info", "es_support");
        int hasES = 0;
        if(esSupport != null){
            if(Boolean.valueOf(esSupport)){
                hasES = 2;
            } else {
                hasES = 1;
            }
        }

        ContentValues value = new ContentValues();
        value.put("DEVICE_NAME", gearName);
        value.put("ACTIVATE", Integer.valueOf(activate));
        value.put("BT_ID", btId);
        // WIFI_MAC is always written as null because this row describes the Bluetooth link.
        value.put("WIFI_MAC", wifiMac);
        value.put("ENABLE", Integer.valueOf(enable ? 1 : 0));
        value.put("SERVICE_TYPE", serviceType);
        value.put("ONE_NUMBER", Integer.valueOf(updateOneNumber));
        value.put("HAS_ES", Integer.valueOf(hasES));
        GmContentProviderContract.Gears.insert(HMApplication.getAppContext(), deviceID, value);
    }

    /**
     * Feeds an MSG_INITIAL_DONE message for this device back through JSONController as if it came
     * from the watch, so handleInitialDone runs through the normal dispatch.
     */
    public void callInitialDoneInternally(String deviceID) {
        Log.d(TAG, "CM::callInitialDoneInternally()::deviceID = "+deviceID);
        JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MSG_INITIAL_DONE, deviceID);
        JSONController.getInstance().callMessageInternally(deviceID, jsonObject.toString());
        return;
    }

    /**
     * Stores what the watch reports about itself and decides how the connection continues.
     */
    private void handleWatchInformation(JSONObject msg, String deviceId) {
        Log.i(TAG, "handleWatchInformation() MGR_WATCH_INFO_RES starts...");
        // Starts a new connection's guard, so a ready-for-restore request may be sent again during
        // this connection.
        mIsSendedReadyForRestoreReq = false;
        JSONUtil.HMMessage 	messageId = JSONUtil.HMMessage.MGR_WATCH_INFO_RES;
        SharedPreferences preference;
        // Over an SCS connection the watch is recorded as not initialed and the status request
        // goes out at once; none of the watch fields below are read or stored.
        if (ICHostManager.getInstance().isSCSConnection(deviceId)) {
            com.samsung.android.hostmanager.utils.Log.i(TAG, "SCS::HandleWatchInformation()::SAP:: TransportType is TRANSPORT_SCS");
            CommonUtils.writeSystemSettingString(HMApplication.getAppContext(), deviceId + "_is_initialed_watch", String.valueOf(false));
            setWearableInitialConnection(deviceId, false);
            requestGetWearableStatus("connect", deviceId);
        } else {
            // Device facts go to the encrypted "bnr_deviceinfo" store, which later handlers read
            // for MODEL and sync_required.
            preference = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bnr_deviceinfo", 0);
            SharedPreferences.Editor editor = preference.edit();

            // When the watch reports its own Bluetooth address, that address replaces deviceId for
            // every write and message in the rest of this method.
            String BtMacAddress = (String) JSONUtil.fromJSON(messageId, msg, "bt_mac_address");
            if (BtMacAddress != null) {
                deviceId = BtMacAddress;
                com.samsung.android.hostmanager.utils.Log.w(TAG, "deviceId from WMS = " + deviceId);
            }

            String ModelNum = (String) JSONUtil.fromJSON(messageId, msg, "model_number");
            String modelName = (String) JSONUtil.fromJSON(messageId, msg, "model_name");
            String AndroidVer = (String) JSONUtil.fromJSON(messageId, msg, "android_version");
            // Read from the store before editor.apply below, so these are the model and software
            // version saved at the previous connection, or "empty" when none was saved.
            String previousModel = preference.getString("MODEL", "empty");
            String SoftwareVer = (String) JSONUtil.fromJSON(messageId, msg, "software_version");
            String previousSoftwareVer = preference.getString("SOFTWARE_VERSION", "empty");
            String SalesCode = (String) JSONUtil.fromJSON(messageId, msg, "sales_code");
            String defaultPDClassName = (String) JSONUtil.fromJSON(messageId, msg, "default_pd_classname");
            String defaultClockPkgName = (String) JSONUtil.fromJSON(messageId, msg, "default_clock_pkgname");
            String resourceFileVersion = (String) JSONUtil.fromJSON(messageId, msg, "watchface");
            String wearableInfo_serial = (String) JSONUtil.fromJSON(messageId, msg, "serial");

            editor.putString("DEVICE_ADDRESS", deviceId);
            editor.putString("MODEL", ModelNum);
            editor.putString("MODEL_NAME", modelName);
            editor.putString("ANDROID_VERSION", AndroidVer);
            editor.putString("SOFTWARE_VERSION", SoftwareVer);
            editor.putString("SALES_CODE", SalesCode);
            editor.putString("DEFAULT_PD_CLASSNAME", defaultPDClassName);
            editor.putString("DEFAULT_CLOCK_PKGNAME", defaultClockPkgName);
            editor.putString("WATCHFACE_VERSION", resourceFileVersion);

            Integer number_of_contacts = (Integer)JSONUtil.fromJSON(messageId, msg, "device_contact_count");
            if (number_of_contacts != null) {
                editor.putInt("NUMBER_OF_CONTACTS", number_of_contacts);
            }
            com.samsung.android.hostmanager.utils.Log.d(TAG, "CM::number_of_contacts = " + number_of_contacts);

            // A missing value is stored as -1. handleStatusExchangeDone, handleReadyForRestore,
            // handleSyncInitSetting, handleSyncAll and several file handlers branch on this stored
            // number, so it must be written before the status exchange finishes.
            Integer syncRequired = (Integer)JSONUtil.fromJSON(messageId, msg, "sync_required");
            if (syncRequired == null) syncRequired = -1;
            com.samsung.android.hostmanager.utils.Log.d(TAG, "NCM::sync_required = " + syncRequired);
            editor.putInt("sync_required", syncRequired);

            Integer gearBatteryLevel = (Integer) JSONUtil.fromJSON(messageId, msg, "battery_level");
            com.samsung.android.hostmanager.utils.Log.d(TAG, "HandleWatchInformation() : gearBatteryLevel = " + gearBatteryLevel);
            if (gearBatteryLevel != null) {
                editor.putString("gear_battery_level", gearBatteryLevel.toString());
            } else {
                editor.putString("gear_battery_level", null);
            }

            // Kept in the field; only the value 1 changes the flow further down.
            Integer standAlone = (Integer) JSONUtil.fromJSON(messageId, msg, "standalone_mode");
            if (standAlone != null) {
                standalone_mode = standAlone.intValue();
            }

            Boolean isInitialed = (Boolean) JSONUtil.fromJSON(messageId, msg, "is_initialed_watch");
            if(isInitialed != null) {
                mIsInitialedGear = isInitialed.booleanValue();
            }

            Boolean isLockedGear = (Boolean) JSONUtil.fromJSON(messageId, msg, "isReactivationlocked");
            Boolean isSimAttached = (Boolean) JSONUtil.fromJSON(messageId, msg, "sim_attached");

            // Missing flags count as false and a missing profile count as 0, so the eSIM
            // preference written below always has values.
            if (isSimAttached == null) isSimAttached = false;

            Boolean esimActivation = (Boolean) JSONUtil.fromJSON(messageId, msg, "esim_activation");
            if (esimActivation == null) esimActivation = false;
            Integer profile_count = (Integer) JSONUtil.fromJSON(messageId, msg, "profile_count");
            if (profile_count == null) profile_count = 0;
            String eID = (String) JSONUtil.fromJSON(messageId, msg, "eID");
            String imei = (String) JSONUtil.fromJSON(messageId, msg, "imei");

            // Strip the parenthesised suffix (and a preceding space) from the model name
            if (modelName != null) {
                try {
                    // Example: "Watch (1A2B)" has '(' at index 6; the space before it moves the
                    // cut to 5, giving "Watch". A '(' at index 0 or no '(' at all leaves the name
                    // unchanged.
                    int start_of_address = modelName.indexOf('(');
                    if (start_of_address > 0) {
                        char c = modelName.charAt(start_of_address - 1);
                        if (c == ' ')
                            start_of_address--;
                        modelName = modelName.substring(0, start_of_address);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CommonUtils.writeSystemSettingString(HMApplication.getAppContext(), "connected_wearable_device_name", modelName);
            }

            // Old quick messages are pushed to the watch only when sync_required is 2 and
            // versionCheckForQMFota accepts the reported Android version, for example "3.0".
            if (syncRequired == 2
                    && versionCheckForQMFota(AndroidVer)) {
                syncFromOldQuickMessageDB(deviceId);
            }
            // 0 when the sales code is null or empty, 1 otherwise.
            CommonUtils.writeSystemSettingInt(HMApplication.getAppContext(), "db_motion_support", TextUtils.isEmpty(SalesCode) == true ? 0 : 1);

            com.samsung.android.hostmanager.utils.Log.d(TAG, "HandleWatchInformation() " +
                    "defaultPDClassName= " + defaultPDClassName + " defaultClockPkgName= " + defaultClockPkgName +
                    " watchfaceResourceFileVersion= " + resourceFileVersion);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "default_font_familyname deactivated temporarily");
            com.samsung.android.hostmanager.utils.Log.d(TAG, "default_ime_classname deactivated temporarily");
            Log.d(TAG, "RL::HandleWatchInformation() isReactivationlocked= " + isLockedGear);
            // Both keys get String.valueOf of the flag, so a missing flag is stored as the text
            // "null".
            PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "scs_pref_RL", "isReactivationlocked", String.valueOf(isLockedGear));
            PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "scs_pref_RL", "reactivation_lock_setting_value", String.valueOf(isLockedGear));

            com.samsung.android.hostmanager.utils.Log.d(TAG, "HandleWatchInformation() - isSimAttached : " + isSimAttached);
            PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "gear_number_pref", "sim_attached_pref", String.valueOf(isSimAttached));
            // The connected software version and the notification flag are published only when the
            // watch sends a version.
            if(SoftwareVer != null) {
                CommonUtils.writeSystemSettingInt(HMApplication.getAppContext(), "wmanager_support_more_notification", 1);
                CommonUtils.writeSystemSettingString(HMApplication.getAppContext(), "wmanager_connected_gear_version", SoftwareVer);
            }
            Log.i(TAG, "HandleWatchInformation() isInitialed = " + mIsInitialedGear + ", standalone_mode = " + standalone_mode);

            // Marks a full sync as needed when the watch was not initialed, the model matches the
            // stored one and the software version differs. Example: stored "X" and "A1", reported
            // "X" and "A2" gives "true", a rating-count increase, the full-sync broadcast and,
            // with no eSIM profile, the eSIM notification; the first ever connection compares
            // against "empty" and gives "false".
            if (mIsInitialedGear == false
                    && previousModel.equals(ModelNum) && !previousSoftwareVer.equals(SoftwareVer)) {
                editor.putString("is_fullsync_needed", "true");
                CommonUtils.increaseAppRatingCount(deviceId, 2, false);
                sendFullSyncNeededBroadcast(deviceId);

                if (profile_count == 0) {
                    showeSIMNotificationAfterFOTA(deviceId);
                }
            } else {
                editor.putString("is_fullsync_needed", "false");
            }

            // Applied asynchronously; later handlers read these values back from the same store.
            editor.apply();
            // The initialed flag goes to system settings under "<deviceId>_is_initialed_watch" and
            // to the socket through setWearableInitialConnection, which also updates the EULA
            // field.
            CommonUtils.writeSystemSettingString(HMApplication.getAppContext(), deviceId + "_is_initialed_watch", String.valueOf(mIsInitialedGear));
            setWearableInitialConnection(deviceId, mIsInitialedGear);

            // An initialed watch gets host-side state reset: push registration, auto-switch, call
            // forwarding when voice calls are supported, auto update time, tips, the gear-as-thing
            // setting and the icon request status.
            if (mIsInitialedGear) {
                Log.d("[PUSH]" + TAG, "HandleWatchInformation() Gear is initialed, clear push preference values, and retry register process");
                PushServicePrefUtil.clearPushServicePreference(HMApplication.getAppContext());
                PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "HOSTMANAGER_GLOBAL_PREFERENCE", "auto_switch_setting_value", "false");
                if (StatusUtils.isSupportFeatureWearable(deviceId, "voicecall"))
                    initCallForwardingPref(deviceId);

                AutoUpdateSettings.firstAutoUpdateTime(HMApplication.getAppContext());
                ApplicationTipSettings.setShow(HMApplication.getAppContext(), false);
                // Calling setShow with false and then true leaves tips shown.
                ApplicationTipSettings.setShow(HMApplication.getAppContext(), true);
                String modelNumber = (String) JSONUtil.fromJSON(messageId, msg, "model_number");
                String androidVersion = (String) JSONUtil.fromJSON(messageId, msg, "android_version");
                // The result of CommonUtils.isAvailableSamsungAppsVersion for version code
                // 421000000 chooses between constructing a ClientChecker and calling
                // ServerChecker.checkServer.
                if (CommonUtils.isAvailableSamsungAppsVersion(HMApplication.getAppContext(), 421000000)) {
                    new ClientChecker(modelNumber, androidVersion);
                } else {
                    new ServerChecker().checkServer(deviceId);
                }

                // The icon status goes back to "none", so handleStatusExchangeDone does not take
                // an earlier "done" as the icons of this watch.
                PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "gear_as_thing_pref", deviceId + "_" + "gear_as_thing_setting", false);
                PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "pref_app_icon_msg", deviceId + "_" + "status", "none");
            }

            // Reset on every connection; handleAppsIcon later writes mIsInitialedGear into the
            // same key.
            PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "pref_app_icon_msg", "need_to_show_esim", String.valueOf(false));

            String logSerial = wearableInfo_serial;
            // Serials longer than 9 characters are masked for the log, keeping the last 4: a
            // 12-character serial ending in "5678" logs as "#######5678". Shorter serials are
            // logged unchanged.
            if (!TextUtils.isEmpty(wearableInfo_serial) && wearableInfo_serial.length() > 9) {
                logSerial = "#######" + wearableInfo_serial.substring(wearableInfo_serial.length() - 4, wearableInfo_serial.length());
            }
            Log.d(TAG, "HandleWatchInformation() " + SalesCode + " / " + ModelNum + " / " + SoftwareVer + " / " + logSerial);

            // A second encrypted store keeps the sales code, model, software version and serial
            // under fixed keys for other readers.
            SharedPreferences samsungAppsPref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bnr_wearableinfoforsamsungapps", 0);
            SharedPreferences.Editor samsungAppsPrefEdit = samsungAppsPref.edit();

            samsungAppsPrefEdit.putString("CSC", SalesCode);
            samsungAppsPrefEdit.putString("MODELNAME", ModelNum);
            samsungAppsPrefEdit.putString("SWVERSION", SoftwareVer);
            samsungAppsPrefEdit.putString("SERIAL", wearableInfo_serial);
            samsungAppsPrefEdit.apply();

            if (wearableInfo_serial != null) {
                CommonUtils.writeSystemSettingString(HMApplication.getAppContext(), "wmanager_connected_gear_serial", wearableInfo_serial);
            }
            SharedPreferences esimPref = HMApplication.getAppContext().getSharedPreferences("esim_activation", 0);
            SharedPreferences.Editor esimPrefEdit = esimPref.edit();
            // An initialed watch starts with a cleared eSIM preference
            if (isInitialed != null && isInitialed) {
                esimPrefEdit.clear();
            }
            // Values are stored as strings, for example "false" and "0" when the watch sent
            // neither the flag nor the count.
            esimPrefEdit.putString("esim_activation", esimActivation.toString());
            esimPrefEdit.putString("profile_count", profile_count.toString());
            // An empty or missing identifier is stored as an empty string rather than null.
            if (TextUtils.isEmpty(eID))  {
                eID = "";
            }
            esimPrefEdit.putString("esim_eid", eID);
            if (TextUtils.isEmpty(imei))  {
                imei = "";
            }
            esimPrefEdit.putString("esim_imei", imei);
            esimPrefEdit.apply();
            com.samsung.android.hostmanager.utils.Log.d(TAG, "esim_activation : "+esimActivation);

            // Three ways on: standalone mode opens the setup dialog and stops here; when
            // isGearFirstConnection is true the status exchange starts; otherwise the exchange
            // stops and at most a reset-reconnect broadcast goes out.
            if (standalone_mode == 1) {
                Intent showOnGearIntent = new Intent();
                showOnGearIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                showOnGearIntent.setComponent(new ComponentName("com.samsung.android.gearpplugin", "com.samsung.android.gearoplugin.activity.setupwizard.SetupWizardAlertDialogActivity"));
                showOnGearIntent.putExtra("deviceId", deviceId);
                showOnGearIntent.putExtra("dialog_mode", DIALOG_MODE_SHOW_ON_GEAR);
                try {
                    HMApplication.getAppContext().startActivity(showOnGearIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (ICHostManager.getInstance().isGearFirstConnection(deviceId)) {
                // For an initialed watch IUHostManager is also told that this is a first
                // connection; a remote failure is logged and the flow continues.
                if (ICHostManager.getInstance().isGearInitialed(deviceId)) {
                    try {
                        IUHostManager.getInstance().setIsFirstConnection(true);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                // The response to this status request is handled in
                // HandleResponseGetWearableStatus; the host status request and the auto
                // call-forward check run alongside it.
                requestGetWearableStatus("connect", deviceId);
                IStatusManager statusManager = null;
                try {
                    statusManager = ManagerUtils.getStatusManager(deviceId);
                } catch (DeviceNotSupportedException e) {
                    e.printStackTrace();
                }
                if (statusManager != null) {
                    statusManager.getHostDevice().requestGetHostStatus();
                }
                if (StatusUtils.isSupportFeatureHost(deviceId, "support.callforward")) {
                    StatusUtils.getSupportAutoCallforward(HMApplication.getAppContext(), deviceId);
                }
            } else {
                // The ready-for-restore timer is reset and "isFirstConnection" is stored as "true"
                // in the shared encrypted store.
                Log.d(TAG, "CM::Gear is first connection!!Stop Json Message");
                ICHostManager.getInstance().resetReadyForRestoreTimer(deviceId);

                SharedPreferences samsungPref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bnr_hm_shared_preference", 0);
                SharedPreferences.Editor hmprefEdit = samsungPref.edit();
                hmprefEdit.putString("isFirstConnection", "true");
                hmprefEdit.apply();
                // The broadcast goes out only when the ":plugin" process runs and one of its two
                // root activities is running; otherwise only the log records the state.
                String pkgName = HMApplication.getAppContext().getPackageName() + ":plugin";
                if(CommonUtils.isProcessRunning(HMApplication.getAppContext(), pkgName)) {
                    if(CommonUtils.isActivityRunning(HMApplication.getAppContext(), "HMRootActivity") ||
                            CommonUtils.isActivityRunning(HMApplication.getAppContext(), "HMSecondFragmentActivity")) {
                        Log.d(TAG, "CM::GearOPlugin is running");
                        CommonUtils.showToast("RESET Gear Reconnecting...");
                        Intent intent = new Intent("android.intent.watchmanager.action.RESET_GEAR_RECONNECT");
                        intent.putExtra("BTAddress", deviceId);
                        BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
                    } else {
                        Log.d(TAG, "CM::need activity (GearOPlugin) is not topactivity");
                    }
                } else {
                    Log.d(TAG, "CM::Gear2Plugin nor GearOPlugin is not running");
                }
            }
        }
    }

    /**
     * Answers the watch's host status request: host status is requested from the status manager
     * first, then HostStatus.xml is sent with the watch's "type" value echoed back. Exceptions
     * from the send are logged so dispatch continues.
     */
    private void handleHostStatusRequest(JSONObject msg, String deviceId) {
        Log.i(TAG, "handleHostStatusRequest() starts...");
        IStatusManager statusManager = null;
        try {
            statusManager = ManagerUtils.getStatusManager(deviceId);
        } catch (DeviceNotSupportedException e2) {
            e2.printStackTrace();
        }
        if (statusManager != null) {
            statusManager.getHostDevice().requestGetHostStatus();
        }
        JSONUtil.HMMessage messageId = JSONUtil.HMMessage.MGR_HOST_STATUS_REQ;
        String type = (String) JSONUtil.fromJSON(messageId, msg, "type");

        try {
            sendHostStatusToWearableDevice(type, deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Runs when the watch reports the status exchange finished. It records device type and
	 * transport, then for a Bluetooth "connect" result decides whether the same wearable as last
	 * time for its type is back and, if so, picks the next request from sync_required; a different
	 * wearable leads to the reset path.
	 */
	private void handleStatusExchangeDone(JSONObject msg, String deviceId) {

		Log.i(TAG,"CM::handleStatusExchangeDone() starts...");
		
		String devicetype = null;
		
		IStatusManager statusManager = null; 
		try {
			statusManager = ManagerUtils.getStatusManager(deviceId);
		} catch (DeviceNotSupportedException e2) {
			e2.printStackTrace();
		}
		String timestamp = null;
	
	
		// The timestamp is taken after the refresh and stored for the device on each path below.
		if(statusManager != null){
			statusManager.refreshWearableDevices();
			timestamp = statusManager.getTimeStamp();	
		}
		
		// GEAR INFO
		DeviceInfo deviceInfo = StatusUtils.getDeviceInfo(deviceId);

		if(deviceInfo != null)
		{
			devicetype = deviceInfo.getDeviceType();
			
			boolean isSupport = StatusUtils.isSupportFeatureWearable(deviceId,"support.devicestatus");
			// Saved under "<deviceType>_SupportWearableStatus" and "<deviceType>_TransportType";
			// handleWearableDeviceStatus reads the transport value back by device type.
			PrefUtils.updatePreferenceBoolean(HMApplication.getAppContext(),deviceId,devicetype+"_SupportWearableStatus",isSupport);
			com.samsung.android.hostmanager.utils.Log.i(TAG,"status::handleStatusExchangeDone() save devicetype = "+devicetype+" isSupportWearableStatus = "+isSupport);
			
			int transportType = ICHostManager.getInstance().getTransportType(deviceId);		
			com.samsung.android.hostmanager.utils.Log.i(TAG,"status::handleStatusExchangeDone() save transportType = "+transportType);
			
			PrefUtils.updatePreferenceInt(HMApplication.getAppContext(), devicetype+"_TransportType", transportType);			
			
			SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceId);
			if(setupmgr != null)
			{
				
				setupmgr.setDeviceType(devicetype);
				
			}
			
			
			com.samsung.android.hostmanager.utils.Log.i(TAG, "ST:: intent DEVICEINFO_CONNECTED");
			Intent extraIntent = new Intent("com.samsung.android.hostmanager.DEVICEINFO_CONNECTED");
			extraIntent.putExtra("modelNumber", deviceInfo.getModelNumber());
			extraIntent.putExtra("swVersion", deviceInfo.getSwVersion());
			extraIntent.putExtra("devicePlatform", deviceInfo.getDevicePlatform());
			extraIntent.putExtra("camera", deviceInfo.getDeviceFeature().get("camera"));
			// The broadcast carries the model, software version, platform and camera flag of the
			// connected device.
			BroadcastHelper.sendBroadcast(HMApplication.getAppContext(),extraIntent);
			saveSettingsDB_SpecificAppInstalled(deviceId);	
		}
		
		com.samsung.android.hostmanager.utils.Log.i(TAG,"handleStatusExchangeDone() MGR_EXCHANGE_DONE. deviceType = "+devicetype+", deviceid = "+deviceId);

		// A missing result counts as "connect"; any other value only stores the timestamp and ends
		// the method.
		String type = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_STATUS_EXCHANGE_DONE, msg, "result");
		
		if( type == null )
		{
			type = "connect";
		}

		com.samsung.android.hostmanager.utils.Log.i(TAG,"handleStatusExchangeDone() type : " + type);
		
		if(!"connect".equals(type))
		{
			com.samsung.android.hostmanager.utils.Log.d(TAG,"handleStatusExchangeDone() this is not bluetooth connection case");
			StatusUtils.putTimeStampFromPref(deviceId, timestamp);
		}
		else
		{
			// An SCS connection skips the wearable comparison: it refreshes setup data without
			// resending the idle clock, stores the timestamp and sends the init settings at once.
			if (ICHostManager.getInstance().isSCSConnection(deviceId)) {
				refreshSetupManagerAllData(false,deviceId);
				StatusUtils.putTimeStampFromPref(deviceId, timestamp);
				jsonSendInitSyncSettingValue(true,deviceId);
				return;
			}
			else{
				// For an initialed watch, per-app result files, dual clock cities and wallpaper
				// history are removed before any data flows.
				if(ICHostManager.getInstance().isGearInitialed(deviceId)){
					clearAppClockResultData(deviceId);
					clearDualClockCityPref();
					WallpaperManager.getInstance().clearAllHistoryBGFolder(deviceId, false);
				}
				// Sending SA Token to wearable
				SamsungAccountController.getInstance().requestTokenFromHM(deviceId);

				// When isSamsungDevice is true and no account is signed in, a logout message also
				// goes to the watch.
				if (CommonUtils.isSamsungDevice() && !CommonUtils.isSignedIn(HMApplication.getAppContext())) {
					SamsungAccountController.getInstance().sendSALogOutMessageToWMS(deviceId,
							"sa_is_send_logout_msg");
				}

				// Measured before the folder is cleared; for an initialed watch the value is then
				// forced to false because its clock list has just been deleted.
				boolean CurrentReconnectedDeviceHasFiles = hasCurrentDeviceDataFiles(deviceId);
				
				if(ICHostManager.getInstance().isGearInitialed(deviceId) )
				{
					clearDataFolder(deviceId);
					CurrentReconnectedDeviceHasFiles = false;
				}
				
				// Maps each device type to the Bluetooth id most recently connected with that
				// type; this local sp hides the field of the same name.
				SharedPreferences sp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(
                        "connectedDevicesByType", Context.MODE_PRIVATE);

				String recent_connected_mac_by_this_device_type = null;

				if(devicetype == null)
				{
					devicetype = StatusUtils.getDeviceType(deviceId);
				}
				Log.d(TAG,"CM::handleStatusExchangeDone() deviceTypeBefore = "+devicetype +", deviceID = "+deviceId);
				
						
				if(devicetype != null)
				{
					recent_connected_mac_by_this_device_type = sp.getString(devicetype, "");
				}
								
				// The same wearable means the stored id for this type equals deviceId; an empty or
				// missing entry counts as different. Example: stored id A and connecting id B of
				// the same type gives false.
				boolean isConnectingSameWearableByType = true;
				
				if(recent_connected_mac_by_this_device_type == null || recent_connected_mac_by_this_device_type.length() == 0)
				{
					isConnectingSameWearableByType = false;
				}
				else
				{
					isConnectingSameWearableByType = recent_connected_mac_by_this_device_type.equals(deviceId) ? true : false;	
				}

				Log.i(TAG,"CM::handleStatusExchangeDone() hostManagerHasDataFiles : " + CurrentReconnectedDeviceHasFiles + ", isConnectingSameWearableByType = "+ isConnectingSameWearableByType + ", recentConnectedBtMacByDeviceType = " + recent_connected_mac_by_this_device_type);
								
				StatusUtils.putTimeStampFromPref(deviceId, timestamp); 
								
				// Continue when the same wearable reconnects or the watch is initialed; otherwise
				// the reset branch runs, including when no device type is known.
				if (isConnectingSameWearableByType || ICHostManager.getInstance().isGearInitialed(deviceId)) {
					com.samsung.android.hostmanager.utils.Log.d(TAG,"CM::RESET::handleStatusExchangeDone() Gear no need to reset, sets preference to false");

					PrefUtils.updatePreferenceBoolean(HMApplication
							.getAppContext(), "HOSTMANAGER_GLOBAL_PREFERENCE",
							"isGearResetNeeded", false);
					
					// update the current device type for recent connected device
					SharedPreferences.Editor edit = sp.edit();
					
					Log.d(TAG,"CM::handleStatusExchangeDone() deviceType = "+devicetype+", recentConnectedBtMacByDeviceType = "+recent_connected_mac_by_this_device_type+", deviceId = "+deviceId);
					// Records this device as the latest one for its type, which the next
					// connection compares against.
					edit.putString(devicetype, deviceId);
					edit.apply();

					Log.d(TAG,"handleStatusExchangeDone() isConnectingSameWearableByType = "+isConnectingSameWearableByType+", isInitialedGear = "+ICHostManager.getInstance().isGearInitialed(deviceId));
					
					com.samsung.android.hostmanager.utils.Log.d(TAG, "handleStatusExchangeDone() RestoreEulaPassNeededDevicesByType saving <"+devicetype+">"+deviceId+"</"+devicetype);
					SharedPreferences restoreEulaPassNeededDevicesByType = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(
		                        "bnr_RestoreEulaPassNeededDevicesByType", Context.MODE_PRIVATE);
					SharedPreferences.Editor restoreEualPassPrefEdit = restoreEulaPassNeededDevicesByType.edit();

					// The restore EULA flag for the type is true only when the same wearable
					// returns without being initialed; getIsRestoreEulaPassNeededDevice reads it.
					if(isConnectingSameWearableByType && !ICHostManager.getInstance().isGearInitialed(deviceId))
					{					
						restoreEualPassPrefEdit.putBoolean(devicetype, true);
					}
					else
					{
						restoreEualPassPrefEdit.putBoolean(devicetype, false);
					}
					restoreEualPassPrefEdit.apply();
					
					// Wi-Fi profile sync and auto backup are handled only on Bluetooth transport.
					if(ICHostManager.getInstance().isBTConnection(deviceId))
					{
						// wifi profile sync runs when enabled or when the wearable was initialized
						boolean isInitialedGear = ICHostManager.getInstance().isGearInitialed(deviceId);
						Context mContext = HMApplication.getAppContext();
						if (PrefUtils.getPreferenceBoolean(mContext, "sync_wifi_profiles_available")
								|| isInitialedGear) {
							com.samsung.android.hostmanager.utils.Log.d(TAG, "wifi profile sync prepare");

							WifiAPDataHandler wifihandler = WifiAPDataHandler.getInstance(mContext);
							com.samsung.android.hostmanager.utils.Log.d(TAG,	"handleStatusExchangeDone() MGR_STATUS_EXCHANGE_DONE. Send JSON Wifi data "+ isInitialedGear);
							// The second argument is true for a watch that is not initialed.
							wifihandler.sendWifiData(deviceId,	isInitialedGear ? false : true);
						} else {
							com.samsung.android.hostmanager.utils.Log.d(TAG, "wifi profile sync has Offed, do not Exchange Data");
						}
						boolean needAutobackupAndRestore = false;
						// Either backup phase counts as support for auto backup.
						needAutobackupAndRestore = StatusUtils.isSupportFeatureWearable(deviceId,"support.scloudbackup.phase1") ||
								StatusUtils.isSupportFeatureWearable(deviceId,"support.scloudbackup.phase2");

						// A phase-2 watch for which isKoreaGearSalesCode is true gets auto backup
						// turned off; otherwise the trigger service starts when backup is
						// supported and the stored preference is "true".
						if(StatusUtils.isSupportFeatureWearable(deviceId,"support.scloudbackup.phase2") && CommonUtils.isKoreaGearSalesCode(mContext)) {

							com.samsung.android.hostmanager.utils.Log.d(TAG,"Auto backup set to false for korean model");

							PrefUtils.updatePreference(mContext, deviceId, "auto_cloud_backup", String.valueOf(false));
						} else if (needAutobackupAndRestore && Boolean.valueOf(PrefUtils.getPreference(mContext, deviceId, "auto_cloud_backup"))) {
							// Start auto backup when it is enabled
							AutoBackupTriggerService.initService(mContext);
						}
					}
									
					DeviceManager deviceManager = null;
					try {
						deviceManager = WearableDeviceFactory.getInstance().getDeviceManager(deviceId);
						com.samsung.android.hostmanager.utils.Log.d(TAG,"handleStatusExchangeDone() deviceManager = "+deviceManager);
					} catch (DeviceNotSupportedException e) {
						e.printStackTrace();
					}

					if(deviceManager != null)
					{
						SharedPreferences sharedPref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE);	
						// The sync_required saved from watch information chooses the next request;
						// a value outside -1 to 2 does nothing.
						int sync_required_status = sharedPref.getInt("sync_required", -1);

						com.samsung.android.hostmanager.utils.Log.d(TAG, "NCM::handleStatusExchangeDone()...sync_required = " + sync_required_status);

						switch (sync_required_status) {
						case -1:
							// -1 with complete cached files for the same wearable asks only for
							// the app info list, unless a failed earlier locale sync recorded
							// NEXT_CONNECTION_FULLSYNC, which sends a ready-for-restore request
							// instead. Missing files or an initialed watch also send that request.
							if(CurrentReconnectedDeviceHasFiles && isConnectingSameWearableByType)
							{
								SharedPreferences mPreference = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bnr_hm_shared_preference",	Context.MODE_PRIVATE);
								boolean isLocaleSyncFailedBefore = mPreference.getBoolean("NEXT_CONNECTION_FULLSYNC", false);

								com.samsung.android.hostmanager.utils.Log.d(TAG,	"handleStatusExchangeDone()  MGR_STATUS_EXCHANGE_DONE.. NEXT_CONNECTION_FULLSYNC isLocaleSyncFailedBefore = " + isLocaleSyncFailedBefore);
								if(isLocaleSyncFailedBefore){
									needToGetAppInfo = true;
									mIsSendedReadyForRestoreReq = true;
									JSONObject resReadyForRestoreJson = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_REQ, deviceId);
									JSONSender.getInstance().sendNotSecureMessage(resReadyForRestoreJson.toString());
								}
								else
									sendGetInitialDataRequest(deviceId,sync_required_status);
							}
							else
							{
								// The two flags say that a ready-for-restore request is out and
								// that app info must be fetched afterwards, which
								// handleReadyForRestore does through
								// sendForceGetInitialDataRequest.
								needToGetAppInfo = true;
								mIsSendedReadyForRestoreReq = true;
								JSONObject resReadyForRestoreJson = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_REQ, deviceId);
								JSONSender.getInstance().sendNotSecureMessage(resReadyForRestoreJson.toString());
							}
							break;
						case 0:
							mIsSendedReadyForRestoreReq = true;
							needToGetAppInfo = true;
							// sync_required 0: icons already marked "done", or an initialed watch,
							// go straight to ready-for-restore; otherwise icons are requested with
							// RE_SYNC_AFTER_OOBE_FAILED, and handleAppsIcon sends the
							// ready-for-restore request when they arrive.
							String pref_retVal = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(),deviceId,"pref_app_icon_msg", deviceId+"_"+"status");
							if(TextUtils.equals("done", pref_retVal) || mIsInitialedGear){
								JSONObject resReadyForRestoreJson = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_REQ, deviceId);
								JSONSender.getInstance().sendNotSecureMessage(resReadyForRestoreJson.toString());
							}
							else{
								requestAppsIconRequest(deviceId, AppsIconReqType.RE_SYNC_AFTER_OOBE_FAILED);
							}
							break;
							
						case 1:
						case 2:
							com.samsung.android.hostmanager.utils.Log.d(TAG, "CM::sync_required = " + sync_required_status + ", mIsInitialedGear = " + mIsInitialedGear);
							// The completion flag goes to false before a full sync;
							// handleSyncInitSetting removes it when the sync finishes, and
							// handleReadyForRestore restarts a full sync when it still finds false
							// with sync_required 0 on a later connection.
							SharedPreferences.Editor sharedPrefsEdit = sharedPref.edit();
							sharedPrefsEdit.putBoolean("is_data_sync_completed", false);
							sharedPrefsEdit.apply();

							// An initialed watch goes to ready-for-restore first; otherwise the
							// app info request goes out with the same sync value.
							if(mIsInitialedGear){
								mIsSendedReadyForRestoreReq = true;
								needToGetAppInfo = true;

								JSONObject resReadyForRestoreJson = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_REQ, deviceId);
								JSONSender.getInstance().sendNotSecureMessage(resReadyForRestoreJson.toString());
							}
							else{
								sendGetInitialDataRequest(deviceId,sync_required_status);
							}
							break;
						default:
							break;
						}
					} 
				} // different wearable connection
				else  {
					// Different wearable for this type: no data is exchanged, the full-sync mark
					// is cleared, and the reset-needed preference is set to true.
					Log.e(TAG, "CM::handleStatusExchangeDone() sendBroadcast to RESET GEAR");
					SharedPreferences preference = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(
							"bnr_deviceinfo", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = preference.edit();
					edit.putString("is_fullsync_needed","false");
					edit.apply();

					ICHostManager.getInstance().resetReadyForRestoreTimer(deviceId);

					com.samsung.android.hostmanager.utils.Log.d(TAG,"CM::RESET::handleStatusExchangeDone() Gear needs to reset, sets preference to true");

					PrefUtils.updatePreferenceBoolean(HMApplication
							.getAppContext(), "HOSTMANAGER_GLOBAL_PREFERENCE",
							"isGearResetNeeded", true);

					// no need to exchange json data as the device needs to reset
					// notify the UI only if GearManager is the top activity
					if (CommonUtils.isTopActivity(HMApplication.getAppContext(), "HMLaunchActivity")
							|| CommonUtils.isTopActivity(HMApplication.getAppContext(), "HMRootActivity")
							|| CommonUtils.isTopActivity(HMApplication.getAppContext(),"HMSecondFragmentActivity")) 
					{
						com.samsung.android.hostmanager.utils.Log.d(TAG,"CM::RESET::GearManager is a topActivity, send broadcast");
						Intent intent = new Intent("android.intent.watchmanager.action.WEARABLE_RESET_NEEDED");
						
						intent.putExtra("deviceId", deviceId);
						
						BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
					}						
					else
					{
						com.samsung.android.hostmanager.utils.Log.d(TAG,"CM::RESET::handleStatusExchangeDone() GearManager is not a topActivity, nothing to do");
					}
				}	
			}
		}
	}

	/**
	 * Ends the handshake for a device: marks its socket connected, updates the registry and setup,
	 * then continues by sync_required, writes the content provider row, records the device as the
	 * latest of its type and posts the preview repair to the background thread.
	 */
	private void handleReadyForRestore(final String deviceId) {
		Log.i(TAG, "handleReadyForRestore() needToGetAppInfo = " + needToGetAppInfo);

		// The socket must already exist for this device; both flags are set directly on it.
		HMSAPSASocket socket = SAPHolder.getSocketByDeviceId(deviceId);
		socket.isConnecting = false;
		socket.isConnected = true;

		SAPHolder.setHostManagerConnectionType(-1);
		Context ceContext = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext());
		SharedPreferences preference = ceContext.getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();

		// Any pending full-sync mark from watch information is cleared.
		editor.putString("is_fullsync_needed", "false");
		editor.apply();
		// MODEL holds the model number saved by handleWatchInformation, or "" when none was saved.
		String model_name = preference.getString("MODEL", "");
		setDBData(HMApplication.getAppContext(), deviceId, model_name);
		PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), "", "hm_common_temp_pref",
				"fota_install_now", "false");

		//Setup wizard
		HandleSetupWizardReadyForRestoreRes(deviceId);

		//DQA monitoring state
		checkDQAMonitoringState(HMApplication.getAppContext(), deviceId);

		// Read again from the same "bnr_deviceinfo" file that the local preference object refers
		// to.
		int sync_required = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
				.getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE)
				.getInt("sync_required", -1);

		com.samsung.android.hostmanager.utils.Log.d(TAG, "NCM::ReadyForRestore...sync_required = " + sync_required);

		switch (sync_required) {
			case -1:
				// -1 with needToGetAppInfo asks the watch for app info with the forced request;
				// without it only the watch face resource is requested.
				if (needToGetAppInfo) {
					sendForceGetInitialDataRequest(deviceId);
				} else {
					WatchFaceJSONReceiver.getInstance().sendRequestWatchFaceResource(deviceId);
				}
				break;
			case 0:
				// Defaults to true, so a missing flag means the last full sync finished. False
				// means a full sync started in handleStatusExchangeDone never reached
				// handleSyncInitSetting, so it restarts here with sync_required stored and sent as
				// 1.
				boolean is_data_synced = preference.getBoolean("is_data_sync_completed", true);
				if (is_data_synced == false) {
					Log.d(TAG,
							"CM::is_data_synced = " + is_data_synced + "...start full sync again.");
					editor = preference.edit();
					editor.putInt("sync_required", 1);
					editor.apply();

					sendGetInitialDataRequest(deviceId, 1);
				} else {
					boolean isSCSConnection = ICHostManager.getInstance().isSCSConnection(deviceId);
					// With completed data, a non-SCS connection is closed off by an internal
					// initial-done message, which leads to handleInitialDone.
					if(!isSCSConnection) {
						callInitialDoneInternally(deviceId);
					}
				}
				break;
			case 1:
			case 2:
				// 1 and 2 always refresh watch face resources; an initialed watch also asks for
				// app info again.
				WatchFaceJSONReceiver.getInstance().sendRequestWatchFaceResource(deviceId);
				if (mIsInitialedGear == true) {
					sendGetInitialDataRequest(deviceId, sync_required);
				}
				break;
			default:
				break;
		}
		// Runs for every sync value, after the switch.
		updateMDECContentProvider(deviceId, CommonUtils.getOriginalBTName(deviceId));

		SharedPreferences sp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
				.getSharedPreferences("connectedDevicesByType", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// Recorded here as well, so a device that reached this point counts as the same wearable
		// for its type at the next connection.
		String deviceType = StatusUtils.getDeviceType(deviceId);
		ICHostManager.getInstance().resetReadyForRestoreTimer(deviceId);
		Log.d(TAG, "CM::deviceType = " + deviceType + ", deviceID = " + deviceId);
		edit.putString(deviceType, deviceId);
		edit.apply();

        try {
            IUHostManager.getInstance().sendMessageListToWMS(deviceId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Repair preview contents for this device on the handler thread
        if(mConnectionExchangeJSONHandler != null) {
            // Captured for the runnable, which runs later on the background thread.
            final String localDeviceId = deviceId;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "will call fixInvalidPreviewContents : runnable : " + this);
                    fixInvalidPreviewContents(localDeviceId);
                }
            };
            com.samsung.android.hostmanager.utils.Log.d(TAG, "fixInvalidPreviewContents : posting runnable : " + runnable);
            // The repair decodes and rewrites image files, so it is kept off the thread that
            // handles messages.
            mConnectionExchangeJSONHandler.post(runnable);
        }
	}

	/**
	 * Answers a pending Wi-Fi monitoring request only when "is_wifi_monitoring" reads "true" in
	 * any case and Wi-Fi is connected. The flag is cleared before the answer is sent, so each
	 * request is answered once.
	 */
	private void checkDQAMonitoringState(Context context, String deviceId) {
		String is_requested = PrefUtils.getPreference(context, "is_wifi_monitoring");
		if (is_requested != null && !is_requested.isEmpty() && Boolean.valueOf(is_requested)) {
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
			NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			com.samsung.android.hostmanager.utils.Log.d(TAG, "checkDQAMonitoringState()::wifi = " + wifi.isConnected());
			if (wifi.isConnected()) {
				PrefUtils.updatePreference(HMApplication.getAppContext(), deviceId, "is_wifi_monitoring", "false");

				JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WIFI_NETWORK_MONITOR_RES, deviceId, wifi.isConnected());
				JSONSender.getInstance().sendNotSecureMessage(json.toString());
			}
		} else {
			com.samsung.android.hostmanager.utils.Log.d(TAG, "checkDQAMonitoringState()::is_requested = " + is_requested);
		}
	}

	/**
	 * Runs when initial data is synced, often from the internal message of
	 * callInitialDoneInternally. It asks the watch for app order, widget order when supported and
	 * clock order, then refreshes setup data and sends the init settings.
	 */
	private void handleInitialDone(String deviceId) {
		Log.d(TAG, "handleInitialDone() starts...");
		{
			// After initial data synced, host-manager send this request to watch to get bt app order.
			JSONObject jsonRequestAppOrder = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_APPS_ORDER_REQ,
					deviceId);
			JSONSender.getInstance().sendNotSecureMessage(jsonRequestAppOrder.toString());

			if (StatusUtils.isSupportFeatureWearable(deviceId, "support.widgets")) {
				com.samsung.android.hostmanager.utils.Log.d(TAG,"handleInitialDone() DEVICE_FEATURE_SUPPORT_WIDGETS");
				JSONObject jsonRequestWidgetOrder = JSONUtil.toJSON(
						JSONUtil.HMMessage.MGR_WIDGETS_ORDER_REQ, deviceId);
				JSONSender.getInstance().sendNotSecureMessage(jsonRequestWidgetOrder.toString());
			}
			// After initial data synced, host-manager send this request to watch to get clock order.
			JSONObject jObjClockOrders = MsgUtil.toJSON(Watchfaces.MGR_CLOCKS_ORDER_REQ, deviceId);
			JSONSender.getInstance().sendNotSecureMessage(jObjClockOrders.toString());
		}

		// false sends setup item 6 instead of item 1; see refreshSetupManagerAllData.
		refreshSetupManagerAllData(false, deviceId);

		// true goes out as the "from" field of the init settings message.
		jsonSendInitSyncSettingValue(true, deviceId);
	}

	/**
	 * Runs when the watch acknowledges the init settings. Depending on sync_required and the flags
	 * it announces that data exchange finished or sends the ready-for-restore request, then resets
	 * notifications for an initialed watch, updates the direct boot feature and starts Bluetooth
	 * info sync when supported.
	 */
	private void handleSyncInitSetting(String deviceId) {
		Log.i(TAG, "handleSyncInitSetting() starts... needToGetAppInfo = " + needToGetAppInfo);

		SharedPreferences preference = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
				.getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE);
		int sync_required = preference.getInt("sync_required", -1);

		com.samsung.android.hostmanager.utils.Log.d(TAG, "NCM::handleSyncInitSetting()...sync_required = "
				+ sync_required);

		switch (sync_required) {
			case -1:
				// -1 with needToGetAppInfo means the app data path has already run: announce the
				// finish, refresh watch faces and clear both the flag and
				// NEXT_CONNECTION_FULLSYNC. Without it the ready-for-restore request is still
				// outstanding and is sent now.
				if (needToGetAppInfo) {
					Intent intent = new Intent("com.samsung.android.hostmanager.DATA_EXCHANGE_FINISHED");
					intent.putExtra("deviceID", deviceId);
					BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
					WatchFaceJSONReceiver.getInstance().sendRequestWatchFaceResource(deviceId);
					needToGetAppInfo = false;

					// Reset the "NEXT_CONNECTION_FULLSYNC" flag
					Context deContext = HMApplication.getAppContext();
					SharedPreferences bnrPreferenceTmp = FileEncryptionUtils.getEncryptionContext(deContext)
							.getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = bnrPreferenceTmp.edit();
					editor.putBoolean("NEXT_CONNECTION_FULLSYNC", false);
					editor.apply();
					Log.d(TAG, "handleSyncInitSetting() set NEXT_CONNECTION_FULLSYNC false");
				} else {
					mIsSendedReadyForRestoreReq = true;
					JSONSender.getInstance().sendNotSecureMessage(JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_REQ,deviceId).toString());
				}
				break;
			case 0:
			case 1:
			case 2:
				com.samsung.android.hostmanager.utils.Log.d(TAG, "CM::handleSyncInitSetting() sync_required = "
						+ sync_required + ", mIsInitialedGear = " + mIsInitialedGear
						+ ", mIsSendedReadyForRestoreReq = " + mIsSendedReadyForRestoreReq);

				// Removing the completion flag marks the full sync as finished, since
				// handleReadyForRestore treats a missing flag as true.
				try {
					SharedPreferences.Editor editor = preference.edit();
					editor.remove("is_data_sync_completed");
					editor.apply();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The guard decides: the first arrival without an earlier request sends
				// ready-for-restore, an arrival after one announces the finished exchange.
				if (mIsSendedReadyForRestoreReq == false) {//need to send
					mIsSendedReadyForRestoreReq = true;
					JSONSender.getInstance().sendNotSecureMessage(JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_REQ,deviceId).toString());
				} else {
					Intent intent = new Intent("com.samsung.android.hostmanager.DATA_EXCHANGE_FINISHED");
					intent.putExtra("deviceID", deviceId);
					BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
					needToGetAppInfo = false;
				}
				break;
			default:
				break;
		}
		// Acts only for an initialed watch.
		resetNotificationFromBNR(deviceId);
		updateDirectBootFeature(HMApplication.getAppContext(), deviceId);

		//to sync BT Info if provider supports
		if (D2DSyncManager.getInstance().supportBTInfoSync(HMApplication.getAppContext())) {
			D2DSyncManager.getInstance().sendDataToWearable();
		}
	}

	/**
	 * Returns "disable" unless the wearable supports file-based encryption and the phone user is
	 * locked, in which case "enable". Any exception leaves "disable".
	 */
	private String sendDirectBootMode(Context context) {
		String bootMode = "disable";
		try {
			boolean isWearableSupportFBE = FileEncryptionUtils.isWearableSupportFBE(context);
			com.samsung.android.hostmanager.utils.Log.d(TAG, "[FBE] is wearable supported fbe? - " + isWearableSupportFBE);
			if (isWearableSupportFBE) {
				// if unlocked => disable, if locked => enable.
				boolean isUserUnlocked = FileEncryptionUtils.isUserUnlocked(context);
				bootMode = isUserUnlocked ? "disable" : "enable";
				com.samsung.android.hostmanager.utils.Log.d(TAG, "[FBE] send device fbe status (unlocked/disable : locked/enable) - " + bootMode);
			}
		} catch (Exception e) {
			com.samsung.android.hostmanager.utils.Log.e(TAG, "sendDirectBootMode - " + e.toString());
		}
		return bootMode;
	}

	/**
	 * Stores whether the wearable supports direct boot in "device_feature_support", writing only
	 * when the value changed; a null context or encryption context skips the update.
	 */
	private void updateDirectBootFeature(Context context, String deviceId) {
		if (context == null) {
			com.samsung.android.hostmanager.utils.Log.d(TAG, "[FBE] syncDirectBootMode - context is null, so return");
			return;
		}

		Context encryptionContext = FileEncryptionUtils.getEncryptionContext(context);
		if (encryptionContext == null) {
			com.samsung.android.hostmanager.utils.Log.d(TAG, "[FBE] syncDirectBootMode - encryptionContext is null, so return");
			return;
		}

		boolean isWearableSupportFBE = StatusUtils.isSupportFeatureWearable(deviceId, "support.direct.bootmode");
		SharedPreferences sharedPreferences = encryptionContext.getSharedPreferences("device_feature_support", Context.MODE_PRIVATE);
		boolean preValue = sharedPreferences.getBoolean("is_support_direct_bootmode", false);
		com.samsung.android.hostmanager.utils.Log.d(TAG, "[FBE] is wearable supported fbe? - " + isWearableSupportFBE);
		if (preValue != isWearableSupportFBE) {
			com.samsung.android.hostmanager.utils.Log.d(TAG, "[FBE] feature update");
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("is_support_direct_bootmode", isWearableSupportFBE);
			editor.apply();
		}
	}

	/**
	 * Runs when the watch answers a sync-all request. For sync_required -1 it either consumes
	 * needToGetAppInfo or sends the ready-for-restore request; other values do nothing.
	 */
	private void handleSyncAll(String deviceId) {
		Log.i(TAG, "handleSyncAll() MGR_SYNC_ALL_RES::needToGetAppInfo = " + needToGetAppInfo);

		SharedPreferences preference = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
				.getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE);
		int sync_required = preference.getInt("sync_required", -1);

		Log.d(TAG, "NCM::handleSyncAll() MGR_SYNC_ALL_RES...sync_required = " + sync_required);
		switch (sync_required) {
			case -1:
				if (needToGetAppInfo) {
					needToGetAppInfo = false;
				} else {
					mIsSendedReadyForRestoreReq = true;
					JSONSender.getInstance().sendNotSecureMessage(JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_REQ,deviceId).toString());
				}
				break;
			case 0:
			case 1:
			case 2:
				break;
			default:
				break;
		}
	}


	/**
	 * Puts call forwarding back to its starting state for an initialed watch: agreement off, login
	 * state 0, multi-SIM unchecked, number sync cleared, menu shown, and the watch told that
	 * number sync is unregistered and off.
	 */
	private void initCallForwardingPref(String deviceId){
		//reset forwarding agree pref
		PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceId,
		"gear_number_pref", "callforward_agree_pref",
		"false");

		//reset login state in tshare system settings
		com.samsung.android.hostmanager.utils.Log.d(TAG, "clear Tshare login state");
		// From Android M the app's own Settings helper is used and state 0 is also passed to
		// CallForwardManager and CFJSONReceiver; before M only the platform system setting is
		// written.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			Settings.System.putInt(HMApplication.getAppContext().getApplicationContext(),
					"tshare_login_state", 0);
			CallForwardManager.sendLoginStateToTshare(HMApplication.getAppContext(), 0);
			CFJSONReceiver.getInstance().sendLoginStateToGear(0);
		} else {
			android.provider.Settings.System.putInt(HMApplication.getAppContext().getApplicationContext()
					.getContentResolver(),
					"tshare_login_state", 0);
		}

		StatusUtils.setMultiSimChecked(HMApplication.getAppContext(), deviceId, "false");
		com.samsung.android.hostmanager.utils.Log.d(TAG, "clear numbersync state");
		PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceId,
				"PrefSettings",
				"support.callforward.numbersync", "");

		PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceId,
				"PrefSettings",
				"number_sync_register", "false");

		PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceId,
				"PrefSettings",
				"number_sync_state", "false");

		PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceId,
				"PrefSettings",
				"call_forwarding_menu_hidden", false);

		//reset number sync register to wearable
		IUHostManager.getInstance().sendNumberSyncRegister(deviceId, false);

		//reset number sync state to wearable
		IUHostManager.getInstance().sendNumberSyncOnOff(deviceId, false);
	}

	// True when the version has more than one part and its major number is above 2
	static boolean versionCheckForQMFota(String version) {
		boolean result = false;
		// Example: "3.0" splits into {"3","0"} and passes; "2.3" fails on the major number and "4"
		// fails because it has one part. A non-numeric first part makes Integer.parseInt throw
		// NumberFormatException.
		String[] versionArray = version.split("\\.");
		if ((versionArray.length > 1) && (Integer.parseInt(versionArray[0]) > 2)) {
			result = true;
		}
		com.samsung.android.hostmanager.utils.Log.d(TAG, "versionCheckForQMFota result: " + result);
		return result;
	}

	/**
	 * Reads the phone's text and call-reject templates, newest first, and sends both lists to the
	 * watch in one update message.
	 */
	private void syncFromOldQuickMessageDB(String deviceId) {
		com.samsung.android.hostmanager.utils.Log.d(TAG, "inside syncFromOldQuickMessageDB()");

		SACallRejectTemplateProvider mCallRejectTemplateProvider = new SACallRejectTemplateProvider(HMApplication.getAppContext());
		SATextTemplateProvider mSATextTemplateProvider = new SATextTemplateProvider(HMApplication.getAppContext());

		Cursor GeneralMessageCursor = mSATextTemplateProvider.query(null, SATextTemplateProvider.PROJECTION,null, null, "time DESC");
		Cursor CallRejectMessageCursor = mCallRejectTemplateProvider.query(null, SACallRejectTemplateProvider.PROJECTION,null, null, "time DESC");
		try {
			JSONObject json = JSONUtil.toJSON(
					JSONUtil.HMMessage.MGR_TEXT_TEMPLATE_UPDATE_REQ_TO_GEAR,
					deviceId,
					new SATextTemplateJSonTableModelPOP_FOTA(GeneralMessageCursor).getJSONArray(),
					new SACallRejectJSonTableModelPOP_FOTA(CallRejectMessageCursor).getJSONArray()
			);
			JSONSender.getInstance().sendNotSecureMessage(json.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		} finally {
			// Both cursors are closed whether or not building the message fails.
			if(GeneralMessageCursor != null) {
				GeneralMessageCursor.close();
			}
			if(CallRejectMessageCursor != null) {
				CallRejectMessageCursor.close();
			}
		}
	}

	/**
	 * The broadcast carries the device address and Bluetooth name and is sent only when an
	 * application context exists.
	 */
	private void sendFullSyncNeededBroadcast(String deviceId){
		Intent intent = new Intent();

		intent.setAction("com.samsung.android.watchmanager.ACTION_FULL_SYNC_NEEDED");
		intent.putExtra("device_address",deviceId);
		intent.putExtra("device_name",CommonUtils.getBTName(deviceId));

		if(HMApplication.getAppContext() != null){
			BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
			Log.d(TAG, "CM::sendFullSyncNeededBroadcast()::com.samsung.android.watchmanager.ACTION_FULL_SYNC_NEEDED");
		}
	}

	/**
	 * Called after a software update of a watch without eSIM profiles. It shows the network setup
	 * notification only when the wearable supports eSIM activation and "show_esim_notification" is
	 * true, then clears that flag so it shows once.
	 */
	private void showeSIMNotificationAfterFOTA(String deviceId) {
		// show the eSIM setup notification once if it is still pending
		if (StatusUtils.isSupportFeatureWearable(deviceId, "support.esim2.activation")) {
			boolean isesimActivationStarted = PrefUtils.getPreferenceBooleanFromCe(HMApplication.getAppContext(), "esim_activation", "show_esim_notification");
			if (isesimActivationStarted) {
				EsimNotification.getInstance(EsimNotification.Type.SETUP_NETWORK).create(deviceId).show();

				// clear the pending flag
				PrefUtils.setPreferenceToCe(HMApplication.getAppContext(), "esim_activation",
						"show_esim_notification", false);
			}
		}
	}

    /* Builds a timestamp for the device, keeps the stored one on re-connection,
     * resets it when the saved WearableStatus.xml is missing or unreadable,
     * and then requests the wearable status from the device.
     */
    public void requestGetWearableStatus(final String type,final String deviceId){
        // The timestamp is the current time in milliseconds followed by an encoded form of the
        // device address, so its suffix identifies the device and later stamps can be matched to
        // it.
        Log.i(TAG,"ST::requestGetWearableStatus():: type: "+type);
        if(deviceId == null){
            Log.e(TAG, "ST::deviceId is null. we can not sync status.");
            return;
        }
        IStatusManager statusManager = null;
        try {
            statusManager = ManagerUtils.getStatusManager(deviceId);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        if(statusManager == null){
            Log.e(TAG, "ST::requestGetWearableStatus::statusManager is null");
            return;
        }
        String strDeviceID="";
        int i;
        // Colons are removed before encoding, so only the address characters are shifted.
        String tempaddress = deviceId.replace(":", "");
        tempaddress.toUpperCase();
        StringBuilder strBuilder = new StringBuilder();
        int tempAddressLength=tempaddress.length();
        // Each address character is shifted by 10 to form the device part of the timestamp
        for(i=0; i <tempAddressLength ;i++) {
            try {
                // Example: the characters "0A" become ':' and 'K', since 48 + 10 is 58 and 65 + 10
                // is 75. The builder keeps growing, so after the loop strDeviceID holds the whole
                // encoded address.
                strDeviceID = strBuilder.append((char)((int)tempaddress.charAt(i) + 10)).toString();
            }  catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        // Time first, then the encoded address, so contains(strDeviceID) below can test whether a
        // stored stamp belongs to this device.
        String timeStamp = Long.toString(System.currentTimeMillis()) + strDeviceID;
        statusManager.setTimeStamp(timeStamp);
        if(type.equals("connect")){
            // When the host status changed, StatusUtils.putTimeStampFromPref stores a fixed text
            // for the device in place of its stamp.
            if(statusManager.isChangedHostStatus()){
                StatusUtils.putTimeStampFromPref(deviceId, "HostStatus is changed");
            }
            String timeStampFromPref = getTimeStampFromPref(deviceId);
            if(timeStampFromPref!=null){
                // getTimeStampFromPref falls back to the status manager's stamp, which can be the
                // one set just above; equal values then mean nothing was stored for this device,
                // and the fresh stamp stays.
                if(timeStampFromPref.equals(timeStamp)){
                    Log.d(TAG, "ST::this is first connection. renew timestamp!");
                }else if(timeStampFromPref.contains(strDeviceID)) {
                    SharedPreferences preference= FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bnr_deviceinfo", 0);
                    int sync_required = preference.getInt("sync_required", -1);
                    if (sync_required != 2){
                        Log.d(TAG, "ST::this is re-connection. keep this timestamp!");
                        timeStamp = timeStampFromPref;
                    }
                    statusManager.setTimeStamp(timeStamp);
                }else{
                    Log.d(TAG, "ST::device is changed. renew timestamp");
                }
            }else{
                Log.e(TAG, "ST::timeStampFromPref is null");
            }
        }

        // The chosen stamp survives only if this device's saved WearableStatus.xml exists and
        // parses; a missing or unparsable file sets a fresh stamp.
        InputStream xmlData  = null;
        SharedPreferences sp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("hmStatus_deviceType", 0);
        String modelName = sp.getString(deviceId, null);
        // The path uses the model name saved for this device by HandleResponseGetWearableStatus;
        // before that it ends in "null" and no file is found.
        String rootPath = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getAbsolutePath() + File.separator + "hmStatus" + File.separator + modelName;
        File loadfile = new File(rootPath + File.separator + "WearableStatus.xml");
        if (loadfile != null && loadfile.exists()) {
            try {
                // The document is parsed only as a test; its content is not used.
                xmlData = new BufferedInputStream(new FileInputStream(loadfile));
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = dbf.newDocumentBuilder();
                builder.parse(xmlData, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.e(TAG,"ST::WearableStatus.xml file is wrong.. timestamp reset..");
                timeStamp =Long.toString(System.currentTimeMillis()) + strDeviceID;
                statusManager.setTimeStamp(timeStamp);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                Log.e(TAG,"ST::WearableStatus.xml file is wrong.. timestamp reset..");
                timeStamp =Long.toString(System.currentTimeMillis()) + strDeviceID;
                statusManager.setTimeStamp(timeStamp);
            } catch (SAXException e) {
                e.printStackTrace();
                Log.e(TAG,"ST::WearableStatus.xml file is wrong.. timestamp reset..");
                timeStamp =Long.toString(System.currentTimeMillis()) + strDeviceID;
                statusManager.setTimeStamp(timeStamp);
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG,"ST::WearableStatus.xml file is wrong.. timestamp reset..");
                timeStamp =Long.toString(System.currentTimeMillis()) + strDeviceID;
                statusManager.setTimeStamp(timeStamp);

            } finally {
                if(xmlData != null){
                    try {
                        xmlData.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }else{
            Log.d(TAG,"ST::WearableStatus.xml is not found. timestamp reset..");
            timeStamp =Long.toString(System.currentTimeMillis()) + strDeviceID;
            statusManager.setTimeStamp(timeStamp);
        }

        // An older copy directly in the app's files directory is removed; the current copy lives
        // under hmStatus/<model>.
        File _file = HMApplication.getAppContext().getFileStreamPath("WearableStatus.xml");

        if(_file.exists()){
            Log.d(TAG, "ST::old WearableStatus.xml deleting...");

            boolean result = _file.delete();
            Log.d(TAG, "ST::file delete result=" + result);
        }

        // The request carries the type, "connect" from the callers in this class, and the chosen
        // stamp.
        Log.d(TAG, "ST::requestGetWearableStatus::"+type+"::" + timeStamp);
        (JSONSender.getInstance()).sendNotSecureMessage(
                JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_STATUS_REQ, deviceId, type, timeStamp).toString());
    }
    /**
     * Compares canonical paths, which resolve ".." and symbolic links, so "hmStatus/../other"
     * resolves outside the base and fails while "hmStatus/X" passes. Appending the separator stops
     * a sibling such as "hmStatusX" from passing as a prefix. An IOException counts as outside.
     */
    private static boolean isInsideFolder(File baseFolder, File target) {
        try {
            String basePath = baseFolder.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Returns the stamp stored as "<model>_timestamp" in "hmStatus_timestamp", or the status
     * manager's current stamp when that key is absent or no model is known for the device; null
     * when neither exists.
     */
    private String getTimeStampFromPref(String deviceID) {
        IStatusManager statusManager = null;
        try {
            statusManager = ManagerUtils.getStatusManager(deviceID);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        SharedPreferences sp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("hmStatus_timestamp", 0);
        String timeStampfromStatusManager = null;

        if(statusManager!=null){
            timeStampfromStatusManager = statusManager.getTimeStamp();
        }
        SharedPreferences tempSp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("hmStatus_deviceType", 0);
        String modelName = tempSp.getString(deviceID, null);
        if (modelName != null) {
            timeStampfromStatusManager = sp.getString(modelName + "_timestamp", timeStampfromStatusManager);
        } else {
            Log.d(TAG, "ST:: getTimeStampFromPref modelName is not ready");
        }
        return timeStampfromStatusManager;
    }
    /**
     * Handles the watch's status response: the XML is stored per model, the model is remembered
     * for the device, and the status manager refreshes and syncs. A "sync" type also asks the
     * setup manager to process item 2.
     */
    private void HandleResponseGetWearableStatus(JSONObject data,String deviceId) {
        Log.i(TAG, "ST::HandleResponseGetWearableStatus() starts..");
        IStatusManager statusManager = null;
        try {
            statusManager = ManagerUtils.getStatusManager(deviceId);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        /* The status data sent by the wearable is saved as WearableStatus.xml
         * in a folder named after the wearable's model number. */
        String statusData = (String)JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_STATUS_RES, data, "data");

        String modelName = null;
        if(!TextUtils.isEmpty(statusData)){
            String startTag = "<modelNumber>";
            // The model is the text between the first <modelNumber> and </modelNumber>; for
            // "<a><modelNumber>SM-X1</modelNumber></a>" that is "SM-X1".
            int startIndex = statusData.indexOf(startTag);
            int length=startTag.length();
            String endTag = "</modelNumber>";
            int endIndex = statusData.indexOf(endTag);
            modelName = statusData.substring(startIndex + length, endIndex);
            Log.d(TAG,"ST::moldelName::" + modelName);
            String basePath = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getAbsolutePath() + File.separator + "hmStatus";
            String rootPath = basePath + File.separator + modelName;
            // A model name that would place the folder outside hmStatus is refused and nothing is
            // written, but the status manager still refreshes below.
            if (!isInsideFolder(new File(basePath), new File(rootPath))) {
                Log.e(TAG, "ST::HandleResponseGetWearableStatus::invalid model name, status is not saved");
            } else {
                SharedPreferences sp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("hmStatus_deviceType", 0);
                String _modelName = sp.getString(deviceId, null);

                // The first model seen for a device is kept; later ones do not replace it.
                if(_modelName == null){
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString(deviceId, modelName);
                    edit.apply();
                }
                if(statusManager !=null){
                    statusManager.setModelName(modelName);
                }
                File rootFolder = new File(rootPath);

                if (!rootFolder.exists()) {
                    if (rootFolder.mkdir()) {
                        Log.d(TAG, "ST::HandleResponseGetWearableStatus::folder is created::" + rootFolder.getAbsolutePath());
                    }
                    else {
                        Log.d(TAG, "ST::HandleResponseGetWearableStatus::folder creating failure");
                    }
                }
                File file = new File(rootFolder + File.separator + "WearableStatus.xml");

                // mkdirs also creates hmStatus itself when the single-level mkdir above failed
                // because its parent was missing.
                File parentFile = file.getParentFile();
                if (parentFile != null) {
                    boolean result = parentFile.mkdirs();
                    Log.d(TAG, "ST::HandleResponseGetWearableStatus::mkdirs result=" + result);
                }
                FileOutputStream fos = null;
                OutputStream fileOut = null;
                try {
                    fos = new FileOutputStream(file);
                    fileOut = new BufferedOutputStream(fos);
                    Log.d(TAG, "writeFileToDeviceDataFolder() fos = " + fileOut);
                    // Written with the platform default charset and replaced whole each time; the
                    // finally block closes the buffered stream first, then the file stream.
                    fileOut.write(statusData.getBytes());
                    fileOut.flush();
                }catch (IOException e) {
                    e.printStackTrace();
                }catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }catch (NullPointerException e) {
                    e.printStackTrace();
                }finally {
                    if (fileOut != null) {
                        try {
                            fileOut.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Runs even when no status data came, so the manager refreshes from what it already has.
        if(statusManager !=null){
            statusManager.refreshWearableDevices();
            statusManager.syncWearableStatus();
        }

        String type = (String)JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_STATUS_RES, data, "type");
        if("sync".equalsIgnoreCase(type)){
            final SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceId);
            if (setupmgr != null) {
                setupmgr.manageSetupInfo(2);
            }
        }
    }

	/**
	 * Name check used by the clock and app-list handlers. A null name passes, an absolute name
	 * fails, and a name with a ".." segment split on either slash fails: "a/b.png" passes and
	 * "x/../y" fails. Unlike isRelativeChildPath it accepts null and "".
	 */
	private static boolean staysInFolder(String name) {
		if (name == null) {
			return true;
		}
		if (new File(name).isAbsolute()) {
			return false;
		}
		for (String part : name.split("[/\\\\]")) {
			if ("..".equals(part)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Sends the host status file to the watch over the secure channel, with the watch's type and
	 * the pre-APK install flag. A missing file throws FileNotFoundException, which is logged, and
	 * nothing is sent.
	 */
	private void sendHostStatusToWearableDevice(final String specificID, final String deviceID) {
		com.samsung.android.hostmanager.utils.Log.i(TAG, "ST::SendHostStatusToWearableDevice()::deviceId = " + deviceID);

		StringBuilder xmlFileContent = new StringBuilder();
		final String st = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
				.getFilesDir().getAbsolutePath() + File.separator
				+ "hmStatus" + File.separator + "HostStatus.xml";
		File hmStatusFile = new File(st);

		com.samsung.android.hostmanager.utils.Log.d(TAG, "ST::SendHostStatusToWearableDevice::filePath="+ st + " " + hmStatusFile.exists());

		InputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(hmStatusFile));

			if ( is != null ) {
				// available on a freshly opened file reports the bytes left in it, so files over
				// 10,000,000 bytes are not sent; the finally block still closes the stream.
				if ( is.available() > 10000000 ) { // limit to 10 MB
					com.samsung.android.hostmanager.utils.Log.e(TAG, "SendHostStatusToWearableDevice:: InputStream too large !!!!!! Failed to send apps order...");
					return;
				}

				int bytesRead;
				// The buffer is sized to the file, so one read normally fills it and the next
				// returns -1. An empty file gives a zero-length buffer, read returns 0 and an
				// empty status is sent.
				byte[] tempBuffer = new byte[is.available()];

				while ((bytesRead = is.read(tempBuffer)) > 0) {
					String tempString = new String(tempBuffer, 0, bytesRead);
					xmlFileContent.append(tempString);
				}
				String sT =  null;
				// Defaults to true when "preapkinstall" has no "finished" key; it is sent as
				// "true" or "false".
				boolean sU = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
						.getSharedPreferences("preapkinstall", 0).getBoolean("finished", true);
				if (sU) {
					sT = "true";
				} else {
					sT = "false";
				}

				JSONSender.getInstance().sendSecureMessage(JSONUtil.toJSON(JSONUtil.HMMessage.MGR_HOST_STATUS_RES, deviceID, xmlFileContent.toString(), specificID, sT + "").toString());

			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Stores the clock list and its setting, image and result files for the device, then answers
	 * success only when clocklist.xml and every listed image exist. With sync_required -1 it also
	 * broadcasts MGR_APPS_ICON_RES.
	 */
	private void handleClockList(JSONObject jsonData, String srcDeviceID) {
		String tempStr = null;
		Log.i(TAG, "handleClockList() starts..");
		Msg msg = Watchfaces.MGR_CLOCKS_LIST_REQ;
		tempStr = (String) MsgUtil.fromJSON(msg, jsonData, "clocklist");
		Log.d(TAG, "HandleClockList() - clocklist : " + tempStr);

		// Names and data arrive as parallel arrays; index i of a name array pairs with index i of
		// its data array.
		String[] setting_name = JSONUtil.getStringArray((JSONArray) MsgUtil.fromJSON(msg, jsonData, "settinganmearray"));
		String[] setting_data = JSONUtil.getStringArray((JSONArray) MsgUtil.fromJSON(msg, jsonData, "settingdataarray"));
		String[] image_name = JSONUtil.getStringArray((JSONArray) MsgUtil.fromJSON(msg, jsonData, "imagenamearray"));
		String[] image_data = JSONUtil.getStringArray((JSONArray) MsgUtil.fromJSON(msg, jsonData, "imagedataarray"));
		String[] result_name = JSONUtil.getStringArray((JSONArray) MsgUtil.fromJSON(msg, jsonData, "resultnamearray"));
		String[] result_data = JSONUtil.getStringArray((JSONArray) MsgUtil.fromJSON(msg, jsonData, "resultdataarray"));

		boolean isClockExists = false;
		boolean imageFileChecker = true;

		SetupManager setupmgr = ManagerUtils.getSetupMgr(srcDeviceID);
		if (setupmgr != null) {
			// The list is written first, so the existence check later reports on this write.
			setupmgr.writeFileToDeviceDataFolder("clocklist.xml", tempStr);  // clocklist : string

			if ((setting_name != null) && (setting_data != null)) {
				android.util.Log.d(TAG, "setting_name.length : " + setting_name.length + ", setting_data.length : " + setting_data.length);
				if ((setting_name.length > 0) && (setting_data.length > 0)) {
					int setting_name_count = setting_name.length;
					com.samsung.android.hostmanager.utils.Log.d(TAG, "setting_name_count : " + setting_name_count);
					for (int i = 0; i < setting_name_count; i++) {
						if (setting_name[i] != null) {
							com.samsung.android.hostmanager.utils.Log.d(TAG, "setting_name[" + i + "] : " + setting_name[i]);

							// The string "null" marks an entry without a setting file.
							if (!setting_name[i].equals("null") && staysInFolder(setting_name[i])) {
								setupmgr.writeFileToDeviceDataFolder(setting_name[i], setting_data[i]);
							}
						}
					}
				}

			} else {
				com.samsung.android.hostmanager.utils.Log.e(TAG, "setting_name is NULL");
			}
			try {
				if ((image_name != null) && (image_data != null)) {
					com.samsung.android.hostmanager.utils.Log.d(TAG, "image_name.length : " + image_name.length + ", image_data.length : " + image_data.length);
					if ((image_name.length > 0) && (image_data.length > 0)) {
						int image_name_count = image_name.length;
						com.samsung.android.hostmanager.utils.Log.d(TAG, "image_name_count : " + image_name_count);
						for (int i = 0; i < image_name_count; i++) {
							if (image_name[i] != null) {
								com.samsung.android.hostmanager.utils.Log.d(TAG, "image_name[" + i + "] : " + image_name[i]);

								if (!staysInFolder(image_name[i])) {
									com.samsung.android.hostmanager.utils.Log.e(TAG, "invalid image file name : " + image_name[i]);
									continue;
								}
								// Invalid Base64 makes decode throw IllegalArgumentException,
								// handled below. Names that fail the check are skipped here but
								// still checked for existence later, so the reply becomes failure
								// unless such a file already exists.
								byte[] image_bytes = Base64.decode(image_data[i], Base64.DEFAULT);
								setupmgr.writeFileToDeviceDataFolder(image_name[i], image_bytes);
							}
						}
					}
				} else {

					com.samsung.android.hostmanager.utils.Log.e(TAG, "image_name is NULL");
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				Log.e(TAG, "fail to receive clock data");
				Log.e(TAG, "PLM issue - P150825-02308");
				// After a Base64 failure the watch is told "success" and the method returns,
				// skipping the result files and the sync_required broadcast.
				JSONObject jsonRes = MsgUtil.toJSON(Watchfaces.MGR_CLOCKS_LIST_RES, srcDeviceID, "success", 0);
				JSONSender.getInstance().sendNotSecureMessage(jsonRes.toString());
				return;
			}

			if ((result_name != null) && (result_data != null)) {
				com.samsung.android.hostmanager.utils.Log.d(TAG, "result_name.length : " + result_name.length + ", result_data.length : " + result_data.length);
				// Result files are written only when both arrays are non-empty and of equal
				// length.
				if ((result_name.length > 0) && (result_data.length > 0) && (result_name.length == result_data.length)) {
					int result_name_count = result_name.length;
					com.samsung.android.hostmanager.utils.Log.d(TAG, "result_name_count : " + result_name_count);
					for (int i = 0; i < result_name_count; i++) {
						if (result_name[i] != null) {
							com.samsung.android.hostmanager.utils.Log.d(TAG, "result_name[" + i + "] : " + result_name[i]);
							if (staysInFolder(result_name[i])) {
								setupmgr.writeFileToDeviceDataFolder(result_name[i], result_data[i]);
							} else {
								com.samsung.android.hostmanager.utils.Log.e(TAG, "invalid result file name : " + result_name[i]);
							}
						}
					}
				}
			} else {
				com.samsung.android.hostmanager.utils.Log.e(TAG, "result_name is NULL");
			}

			// Without a setup manager the two checks keep their start values, false and true, so
			// the reply is failure.
			isClockExists = setupmgr.isFileExists("clocklist.xml");
			imageFileChecker = true;

			int image_name_count = 0;
			if (image_name != null) {
				image_name_count = image_name.length;
			}
			for (int i = 0; i < image_name_count; i++) {
				boolean isImageExists = setupmgr.isFileExists(image_name[i]);
				if (isImageExists == false) {
					imageFileChecker = false;
					break;
				}
			}
		}

		Log.d(TAG, "isClockExists : " + isClockExists + ", imageFileChecker : " + imageFileChecker);

		if (isClockExists && imageFileChecker) {
			com.samsung.android.hostmanager.utils.Log.d(TAG, "clock data received successfully");
			JSONObject jsonRes = MsgUtil.toJSON(Watchfaces.MGR_CLOCKS_LIST_RES, srcDeviceID, "success", 0);
			JSONSender.getInstance().sendNotSecureMessage(jsonRes.toString());

		} else {
			com.samsung.android.hostmanager.utils.Log.e(TAG, "fail to receive clock data");
			JSONObject jsonRes = MsgUtil.toJSON(Watchfaces.MGR_CLOCKS_LIST_RES, srcDeviceID, "failure", 0);
			JSONSender.getInstance().sendNotSecureMessage(jsonRes.toString());
		}


			// Read after the reply; -1 broadcasts MGR_APPS_ICON_RES, the same action
			// handleAppsIcon sends.
			SharedPreferences sp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bnr_deviceinfo", 0);
			int sync_required = sp.getInt("sync_required", -1);

		if (sync_required == -1) {
				BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), new Intent("MGR_APPS_ICON_RES"));
		}


	}

	/**
	 * Stores the create-clock list and its setting files and answers success when
	 * create_clocklist.xml exists. A non-null empty name array ends the method without a reply,
	 * while a null array still proceeds.
	 */
	private void handleCreateClockList(JSONObject jsonData, String srcDeviceID) {
		com.samsung.android.hostmanager.utils.Log.i(TAG, "HandleCreateClockList() starts...");

		String tempStr = null;

		Msg msg = Watchfaces.MGR_CREATE_CLOCKS_LIST_REQ;
		tempStr = (String) MsgUtil.fromJSON(msg, jsonData, "clocklist");
		com.samsung.android.hostmanager.utils.Log.d(TAG, "HandleCreateClockList() - clocklist : " + tempStr);

		String[] setting_name = MsgUtil.getStringArray((JSONArray) MsgUtil.fromJSON(msg, jsonData, "settinganmearray"));
		String[] setting_data = MsgUtil.getStringArray((JSONArray) MsgUtil.fromJSON(msg, jsonData, "settingdataarray"));

		if ((setting_name != null) && (setting_name.length == 0)) {
			com.samsung.android.hostmanager.utils.Log.e(TAG, "setting_name.length is 0!!!, exit HandleCreateClockList().");
		} else {
			boolean isClockExists = false;

			SetupManager setupmgr = ManagerUtils.getSetupMgr(srcDeviceID);
			if (setupmgr != null) {
				setupmgr.writeFileToDeviceDataFolder("create_clocklist.xml", tempStr);  // clocklist : string

				if ((setting_name != null) && (setting_data != null)) {

					if ((setting_name.length > 0) && (setting_data.length > 0)) {
						int setting_name_count = setting_name.length;
						for (int i = 0; i < setting_name_count; i++) {
							if (setting_name[i] != null) {
								com.samsung.android.hostmanager.utils.Log.d(TAG, "setting_name[" + i + "] : " + setting_name[i]);
								if (!setting_name[i].equals("null") && staysInFolder(setting_name[i])) {
									// Settings go to the create-clock settings folder, not the
									// device data folder.
									setupmgr.writeFileToCreateClockSettingsXmlFolder(setting_name[i], setting_data[i]);
								}
							}
						}
					}

				} else {
					com.samsung.android.hostmanager.utils.Log.e(TAG, "setting_name is NULL");
				}

				isClockExists = setupmgr.isFileExists("create_clocklist.xml");
				com.samsung.android.hostmanager.utils.Log.d(TAG, "isClockExists : " + isClockExists);

				// No reply is sent when the setup manager is missing.
				String result = isClockExists ? "success" : "failure";
				JSONSender.getInstance().sendNotSecureMessage(MsgUtil.toJSON(Watchfaces.MGR_CREATE_CLOCKS_LIST_RES, srcDeviceID, result, 0).toString());
			}
		}
	}

	/**
	 * Stores the same files as handleCreateClockList but sends no reply. Its names come from
	 * "settingnamearray", while the other handlers read "settinganmearray".
	 */
	private void handleCreateWatchfaceList(JSONObject jsonData, String srcDeviceID) {
		com.samsung.android.hostmanager.utils.Log.i(TAG, "handleCreateWatchfaceList() starts...");
		String tempStr = null;
		Msg msg = Watchfaces.MGR_CREATE_WATCHFACE_LIST_RES;
		tempStr = (String) MsgUtil.fromJSON(msg, jsonData, "clocklist");
		com.samsung.android.hostmanager.utils.Log.d(TAG, "HandleCreateWatchfaceList() - clocklist : " + tempStr);

		String[] setting_name = MsgUtil.getStringArray((JSONArray) MsgUtil.fromJSON(msg, jsonData, "settingnamearray"));
		String[] setting_data = MsgUtil.getStringArray((JSONArray) MsgUtil.fromJSON(msg, jsonData, "settingdataarray"));

		SetupManager setupmgr = ManagerUtils.getSetupMgr(srcDeviceID);
		if (setupmgr != null) {
			setupmgr.writeFileToDeviceDataFolder("create_clocklist.xml", tempStr);  // clocklist : string

			if ((setting_name != null) && (setting_data != null)) {

				com.samsung.android.hostmanager.utils.Log.d(TAG, "setting_name.length : " + setting_name.length + ", setting_data.length : " + setting_data.length);
				if ((setting_name.length > 0) && (setting_data.length > 0)) {
					int setting_name_count = setting_name.length;
					for (int i = 0; i < setting_name_count; i++) {
						if (setting_name[i] != null) {
							com.samsung.android.hostmanager.utils.Log.d(TAG, "setting_name[" + i + "] : " + setting_name[i]);

							if (!setting_name[i].equals("null") && staysInFolder(setting_name[i])) {
								setupmgr.writeFileToCreateClockSettingsXmlFolder(setting_name[i], setting_data[i]);
							}
						}
					}
				}

			} else {
				com.samsung.android.hostmanager.utils.Log.e(TAG, "setting_name is NULL");
			}
		}
	}

	/**
	 * Stores an app list under the name the watch gives, writes each setting file with its image,
	 * reloads setup from XML and answers success when wapplist.xml and every image exist. A setup
	 * handler message follows in every case.
	 */
	public void handleWappList(JSONObject jsonData, String srcDeviceID) {
		String tempStr = null;
		String tempWappList = null;

		Log.i(TAG, "handleWappList() starts...");

		JSONUtil.HMMessage msg = JSONUtil.HMMessage.MGR_WAPPS_LIST_REQ;
		tempStr = (String) JSONUtil.fromJSON(msg, jsonData, "clocklist");
		tempWappList = (String) JSONUtil.fromJSON(msg, jsonData, "wapplistname");

		String[] setting_name = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(msg, jsonData, "settinganmearray"));
		String[] setting_data = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(msg, jsonData, "settingdataarray"));
		String[] image_name = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(msg, jsonData, "imagenamearray"));
		String[] image_data = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(msg, jsonData, "imagedataarray"));

		com.samsung.android.hostmanager.utils.Log.d(TAG, "handleWappList() wapplist = " + tempWappList + " :: " + tempStr);

		// Logging only; no check happens in these loops.
		if ((setting_name != null) && (setting_data != null)) {
			for (int i = 0; i < setting_name.length; i++) {
				android.util.Log.d(TAG, "HandleWappList() setting_name[" + i + "] = " + setting_name[i] + " :: setting_data = " + setting_data[i]);
			}
		}
		if ((image_name != null) && (image_data != null)) {
			for (int i = 0; i < image_name.length; i++) {
				android.util.Log.d(TAG, "HandleWappList() image_name[" + i + "] = "
						+ image_name[i] + " :: image_data.length() = " + ((image_data[i] != null) ? image_data[i].length() : "Null"));
			}
		}

		boolean isWAppListExits = false;
		boolean isImageListExits = false;

		SetupManager setupmgr = ManagerUtils.getSetupMgr(srcDeviceID);
		// A null list name passes staysInFolder and is handed to the writer unchanged.
		if (staysInFolder(tempWappList)) {
			setupmgr.writeFileToDeviceDataFolder(tempWappList, tempStr);
		} else {
			com.samsung.android.hostmanager.utils.Log.e(TAG, "invalid wapplist file name : " + tempWappList);
		}

		// Pairs are written only when both name arrays have the same length; otherwise no setting
		// or image file from this message is written.
		if ((setting_name != null) && (image_name != null)) {
			if (setting_name.length == image_name.length) {
				com.samsung.android.hostmanager.utils.Log.d(TAG, "setting_name.length in");
				int setting_name_count = setting_name.length;
				for (int i = 0; i < setting_name_count; i++) {
					if (!staysInFolder(setting_name[i]) || !staysInFolder(image_name[i])) {
						com.samsung.android.hostmanager.utils.Log.e(TAG, "wapps : invalid file name");
						continue;
					}
					byte[] image_bytes;
					// "null" as setting name means only the image is written; otherwise the
					// setting file is written before the image.
					if (setting_name[i].equals("null")) {
						com.samsung.android.hostmanager.utils.Log.d(TAG, "wapps : no setting file");
						image_bytes = Base64.decode(image_data[i], Base64.DEFAULT);
						setupmgr.writeFileToDeviceDataFolder(image_name[i], image_bytes);
					} else {
						android.util.Log.d(TAG, "wapps : have setting file");
						image_bytes = Base64.decode(image_data[i], Base64.DEFAULT);
						setupmgr.writeFileToDeviceDataFolder(setting_name[i], setting_data[i]);
						setupmgr.writeFileToDeviceDataFolder(image_name[i], image_bytes);
					}
				}
			} else {
				com.samsung.android.hostmanager.utils.Log.d(TAG, "setting_name.length != image_name.length");
			}
		} else {
			com.samsung.android.hostmanager.utils.Log.d(TAG, "setting_name == null or image_name == null");
		}

		// The check uses the fixed name wapplist.xml, whatever list name the watch sent.
		isWAppListExits = setupmgr.isFileExists("wapplist.xml");
		isImageListExits = true;

		// -1 skips the loop when there are no images, leaving the image check true.
		int image_name_count = -1;
		if (image_name != null) {
			image_name_count = image_name.length;
		}
		for (int i = 0; i < image_name_count; i++) {
			isImageListExits = setupmgr.isFileExists(image_name[i]);
			if (isImageListExits == false) {
				isImageListExits = false;
				break;
			}
		}

		int nsize;
		ArrayList<MyAppsSetup> tempAppslist = setupmgr.getMyAppsSetupList();
		if (tempAppslist != null) {
			nsize = tempAppslist.size();
			com.samsung.android.hostmanager.utils.Log.d(TAG, "HandleWappList - before size : " + nsize);
		}

		// Setup is rebuilt from the stored XML only when the list file exists; the list sizes
		// before and after are logged.
		if (isWAppListExits == true) {
			setupmgr.setDeviceSetupFromXML(2);

			tempAppslist = setupmgr.getMyAppsSetupList();
			if (tempAppslist != null) {
				nsize = tempAppslist.size();
				com.samsung.android.hostmanager.utils.Log.d(TAG, "HandleWappList - after size : " + nsize);
			} else {
				com.samsung.android.hostmanager.utils.Log.d(TAG, "HandleWappList tempAppslist is null!!");
			}
		}

		if ((isWAppListExits == true) && (isImageListExits == true)) {
			com.samsung.android.hostmanager.utils.Log.d(TAG, "wapps data received successfully");

			com.samsung.android.hostmanager.utils.Log.d(TAG, "HandleWappList() isInitialedGear = false");

			File wappfile = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "wapplist.xml", srcDeviceID));
			com.samsung.android.hostmanager.utils.Log.d(TAG, "file :: wappfile = " + wappfile);
			// Only logs non-preloaded package names found in the list.
			saveNonPreloadAppInfo(wappfile);

			JSONObject jsonRes = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WAPPS_LIST_RES, srcDeviceID, "success", 0);
			JSONSender.getInstance().sendNotSecureMessage(jsonRes.toString());


		} else {
			com.samsung.android.hostmanager.utils.Log.d(TAG, "fail to receive wapps data");
			JSONObject jsonRes = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WAPPS_LIST_RES, srcDeviceID, "failure", 0);
			JSONSender.getInstance().sendNotSecureMessage(jsonRes.toString());
		}

		com.samsung.android.hostmanager.utils.Log.i(TAG, "requestWappsListXML...END");

		// Sent after success and after failure alike.
		Message msgHandler = HMSetupHandler.getInstance().obtainMessage(5041);

		com.samsung.android.hostmanager.utils.Log.d(TAG, "Message :: msg = " + msgHandler);
		HMSetupHandler.getInstance().sendMessage(msgHandler);

	}

    /**
     * Stores the widget order XML and passes the device id to the setup handler in a message;
     * nothing happens when the data or the setup manager is missing.
     */
    public void handleWidgetOrderResponse(JSONObject data, String deviceId) {
        com.samsung.android.hostmanager.utils.Log.i(TAG, "handleWidgetOrderResponse() starts...");
        JSONUtil.HMMessage mgr = JSONUtil.HMMessage.MGR_WIDGETS_ORDER_RES;
        if (mgr != null) {
            String widgetsOrder = (String) JSONUtil.fromJSON(mgr, data, "data");
            SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceId);
            if (setupmgr != null && widgetsOrder != null) {
                setupmgr.writeFileToDeviceDataFolder("widgetlist_order.xml", widgetsOrder);
                // Let the setup handler process the stored widget order
                Message msg = HMSetupHandler.getInstance().obtainMessage(4007);
                Bundle bundle = new Bundle();
                bundle.putString("deviceId", deviceId);
                msg.setData(bundle);
                msg.sendToTarget();
            }
        }
    }

    /**
     * Parses the app list with DOCTYPE declarations refused where the parser supports that feature
     * and entity references left unexpanded, then logs the package name of each item whose PreLoad
     * text is "false" in any case. An item without PreLoad or PackageName raises a
     * NullPointerException, which the generic catch logs and which ends the scan.
     */
    private void saveNonPreloadAppInfo(File file) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "saveNonPreloadAppInfo() ");
        InputStream fis = null;
        try {
            fis = new BufferedInputStream(new FileInputStream(file));
            DocumentBuilderFactory docfactory = DocumentBuilderFactory.newInstance();
            try {
                docfactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // Parser does not support the feature
            }
            docfactory.setExpandEntityReferences(false);
            DocumentBuilder docBuilder = docfactory.newDocumentBuilder();
            Document doc = docBuilder.parse(fis);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "InputStream :: fis =  " + fis);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "Document :: doc =  " + doc);
            NodeList nodelist = doc.getElementsByTagName("item");
            int nodeListLength = nodelist.getLength();
            com.samsung.android.hostmanager.utils.Log.d(TAG, "nodelist :: nodeListLength =  " + nodeListLength);
            for (int i = 0; i < nodeListLength; i++) {
                Element iteminfo = (Element) nodelist.item(i);
                android.util.Log.d(TAG, "Element :: iteminfo =  " + iteminfo);
                String preLoad = iteminfo.getElementsByTagName("PreLoad").item(0).getTextContent();
                android.util.Log.d(TAG, "String :: preLoad =  " + preLoad);
                if ("false".equalsIgnoreCase(preLoad)) {
                    String packageName = iteminfo.getElementsByTagName("PackageName").item(0).getTextContent();
                    android.util.Log.d(TAG, "non-preload app package name = " + packageName);
                }
            }
        } catch (ParserConfigurationException e) {
            com.samsung.android.hostmanager.utils.Log.e(TAG, "ParserConfigurationException e = " + e);
        } catch (Exception e) {
            com.samsung.android.hostmanager.utils.Log.e(TAG, "Exception e = " + e);
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores the lists and files of an app info response, then continues by sync_required: 1 asks
     * for icons, 2 asks for icons and sends an internal initial-done, and each path that reaches
     * the end asks for clock order or, when ClockUtils.isWC1 is true, the create-watchface list.
     */
    public void handleAppsInfoList(JSONObject data, String deviceId) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "handleAppsInfoList() starts...");

        int sync_required = -1;
        sync_required = FileEncryptionUtils.getEncryptionContext((HMApplication.getAppContext())).
                getSharedPreferences("bnr_deviceinfo", 0).getInt("sync_required", -1);
        com.samsung.android.hostmanager.utils.Log.d(TAG,"handleAppsInfoList() sync_required: " +sync_required);
        JSONUtil.HMMessage mgr = JSONUtil.HMMessage.MGR_APPS_INFO_RES;
        if (mgr != null) {

            // Widgets are stored before the early return below, so they are saved for every sync
            // value.
            saveWidgetDataIntoFile(deviceId, data);

            // 3 only broadcasts MGR_APPS_ICON_RES and stops: no list files and no follow-up
            // requests.
            if (sync_required == 3) {
                BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), new Intent("MGR_APPS_ICON_RES"));
                return;
            }

            JSONArray settingnamejsonarray = (JSONArray) JSONUtil.fromJSON(mgr, data, "settingnamearray");
            String[] setting_xml_name = JSONUtil.getStringArray(settingnamejsonarray);
            JSONArray settingdataarray = (JSONArray) JSONUtil.fromJSON(mgr, data, "settingdataarray");
            String[] setting_xml_data = JSONUtil.getStringArray(settingdataarray);
            JSONArray resultnamejsonarray = (JSONArray) JSONUtil.fromJSON(mgr, data, "resultnamearray");
            String[] result_xml_name = JSONUtil.getStringArray(resultnamejsonarray);
            JSONArray resultdataarray = (JSONArray) JSONUtil.fromJSON(mgr, data, "resultdataarray");
            String[] result_xml_data = JSONUtil.getStringArray(resultdataarray);
            String clocklist = (String) JSONUtil.fromJSON(mgr, data, "clocklist");
            String wapplist = (String) JSONUtil.fromJSON(mgr, data, "wapplist");
            String fontlist = (String) JSONUtil.fromJSON(mgr, data, "fontlist");
            String imelist = (String) JSONUtil.fromJSON(mgr, data, "imelist");

            com.samsung.android.hostmanager.utils.Log.d(TAG, "handleAppsInfoList() Apps list transferred by the watch: " +wapplist);

            SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceId);
            // A missing setup manager returns before the follow-up requests as well.
            if (setupmgr == null){
                com.samsung.android.hostmanager.utils.Log.e(TAG,"handleAppsInfoList() setupmgr is null!!!");
                return;
            }

            if (clocklist != null) {
                setupmgr.writeFileToDeviceDataFolder("clocklist.xml", clocklist);
            }
            if (wapplist != null) {
                setupmgr.writeFileToDeviceDataFolder("wapplist.xml", wapplist);
            }
            if (fontlist != null) {
                setupmgr.writeFileToDeviceDataFolder("fontlist.xml", fontlist);
            }
            if (imelist != null) {
                setupmgr.writeFileToDeviceDataFolder("imelist.xml", imelist);
            }

            if(setting_xml_name != null && setting_xml_data != null) {
                int setting_name_count = setting_xml_name.length;
                for(int i = 0; i < setting_name_count; i++) {
                    // The string "null" marks an entry without a file; invalid names are logged
                    // and skipped, and each write's exception is caught so one bad entry does not
                    // stop the loop.
                    if(setting_xml_name[i].equals("null")) {
                        com.samsung.android.hostmanager.utils.Log.d(TAG,"handleAppsInfoList() settings.xml : no setting file");
                    } else if (!isRelativeChildPath(setting_xml_name[i])) {
                        com.samsung.android.hostmanager.utils.Log.e(TAG,"handleAppsInfoList() invalid setting file name : " + setting_xml_name[i]);
                    } else {
                        android.util.Log.d(TAG,"handleAppsInfoList() settings.xml : have setting file");
                        try {
                            setupmgr.writeFileToDeviceDataFolder(setting_xml_name[i], setting_xml_data[i]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                com.samsung.android.hostmanager.utils.Log.d(TAG,"handleAppsInfoList() setting_xml_name == null");
            }

            if(result_xml_name != null && result_xml_data != null) {
                int result_xml_name_count = result_xml_name.length;
                for(int i = 0; i < result_xml_name_count; i++) {
                    if(result_xml_name[i].equals("null")) {
                        com.samsung.android.hostmanager.utils.Log.d(TAG,"handleAppsInfoList() settings.xml : no setting file");
                    } else if (!isRelativeChildPath(result_xml_name[i])) {
                        com.samsung.android.hostmanager.utils.Log.e(TAG,"handleAppsInfoList() invalid result file name : " + result_xml_name[i]);
                    } else {
                        android.util.Log.d(TAG,"handleAppsInfoList() result.xml : have setting file");
                        try {
                            setupmgr.writeFileToDeviceDataFolder(result_xml_name[i], result_xml_data[i]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                com.samsung.android.hostmanager.utils.Log.d(TAG,"handleAppsInfoList() result_xml_name == null");
            }
        }

        // Over SCS the icon request is left out, but sync_required 2 still sends the internal
        // initial-done.
        if (sync_required == 1) {
            if (!ICHostManager.getInstance().isSCSConnection(deviceId)) {
                requestAppsIconRequest(deviceId, AppsIconReqType.NORMAL_FULL_SYNC);
            }
        } else if (sync_required == 2) {
            if (!ICHostManager.getInstance().isSCSConnection(deviceId)) {
                requestAppsIconRequest(deviceId, AppsIconReqType.NORMAL_FULL_SYNC);
            }
            callInitialDoneInternally(deviceId);
        }

        // One of the two clock requests goes out each time this point is reached.
        if (ClockUtils.isWC1(deviceId)) {
            JSONSender.getInstance().sendNotSecureMessage(
                    MsgUtil.toJSON(Watchfaces.MGR_CREATE_WATCHFACE_LIST_REQ, deviceId).toString());
        } else {
            JSONSender.getInstance().sendNotSecureMessage(
                    MsgUtil.toJSON(Watchfaces.MGR_CLOCKS_ORDER_REQ, deviceId).toString());
        }
    }

    /**
     * Accepts only names that cannot climb out of a relative base. It rejects null, empty names, absolute paths
     * and any name with a ".." segment. For example "icons/a.png" passes, while "/data/a.png" and
     * "a/../../b" fail.
     */
    private static boolean isRelativeChildPath(String name) {
        if (name == null || name.isEmpty() || new File(name).isAbsolute()) {
            return false;
        }
        // The pattern [/\\] splits on forward and back slash, so "a\..\b" is rejected too.
        for (String part : name.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the widget list to widgetlist.xml and reloads the device setup from that file; no
     * list or no setup manager means nothing happens.
     */
    private void saveWidgetDataIntoFile(String deviceId, JSONObject data) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "saveWidgetDataIntoFile");

        // Save Widget list into widgetlist.xml(file)
        String widgetlist = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_APPS_INFO_RES, data, "widgetlist");
        com.samsung.android.hostmanager.utils.Log.d(TAG, "handleAppsInfoList() widget list transferred by the watch: " +widgetlist);

        SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceId);
        if (setupmgr != null) {
            if (widgetlist != null) {
                com.samsung.android.hostmanager.utils.Log.d(TAG, "handleAppsInfoList() XML_WIDGETLIST data: " + widgetlist);
                setupmgr.writeFileToDeviceDataFolder("widgetlist.xml", widgetlist);
                SetupManager.DeviceSetup setup = setupmgr.getDeviceSetup();
                com.samsung.android.hostmanager.utils.Log.d(TAG, "handleAppsInfoList() DeviceSetup: " + setup);
                setup.setSetupDataFromFile("widgetlist.xml");
            }
        } else {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "SetupManager is NULL!!");
        }
    }


    /**
     * Writes each icon that has data and a valid name, records completion and broadcasts, then
     * takes the next step chosen by the last requestAppsIconRequest. The "done" status written
     * here is what handleStatusExchangeDone checks for sync_required 0.
     */
    public void handleAppsIcon(JSONObject data,String deviceId) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "handleAppsIcon() starts...");
        boolean isSuccess = false;
        JSONUtil.HMMessage mgr = JSONUtil.HMMessage.MGR_APPS_ICON_RES;
        JSONArray imagenamejsonarray = (JSONArray) JSONUtil.fromJSON(mgr, data, "imagenamearray");
        String[] image_name = JSONUtil.getStringArray(imagenamejsonarray);
        JSONArray imagedataarray = (JSONArray) JSONUtil.fromJSON(mgr, data, "imagedataarray");
        String[] image_data = JSONUtil.getStringArray(imagedataarray);
        com.samsung.android.hostmanager.utils.Log.d(TAG,"handleAppsIcon() image_name.length " +(image_name != null ? image_name.length : "null") + " image_data.length " +(image_data != null ? image_data.length : "null"));
        if(image_name != null && image_data != null){
            SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceId);
            if(setupmgr !=null){
                isSuccess = true;
                int image_name_count = image_name.length;
                for(int i=0; i<image_name_count; i++){
                    // Entries without data are skipped, and so are invalid names.
                    if(image_data[i] != null){
                        if (!isRelativeChildPath(image_name[i])) {
                            com.samsung.android.hostmanager.utils.Log.e(TAG, "handleAppsIcon() invalid image name : " + image_name[i]);
                            continue;
                        }
                        // Flag 0 is Base64.DEFAULT.
                        byte[] bytes = Base64.decode(image_data[i],0);
                        setupmgr.writeFileToDeviceDataFolder(image_name[i], bytes);
                    }
                }
            }else {
                com.samsung.android.hostmanager.utils.Log.e(TAG, "handleAppsIcon() setupmgr is null!!!");
            }
        }
        com.samsung.android.hostmanager.utils.Log.d(TAG,"handleAppsIcon() isSuccess ? " +isSuccess);
        // Records whether the watch was initialed; handleWatchInformation resets this key to
        // "false" at each connection.
        PrefUtils.setPreferenceWithFilename(
                HMApplication.getAppContext(),
                deviceId, "pref_app_icon_msg",
                "need_to_show_esim",
                String.valueOf(mIsInitialedGear));
        // Both broadcasts go out even when no icon could be written.
        BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), new Intent("MGR_APPS_ICON_RES"));
        BroadcastHelper.sendBroadcast(HMApplication.getAppContext(),
                new Intent("JSON_MESSAGE_RECEIVE_CLOCK_IMAGES_FROM_WEARABLE"));
        PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(),
                deviceId, "pref_app_icon_msg",
                deviceId + "_status",
                "done");
        boolean isInitialed;
        // These two values are only logged.
        int sync_required = -1;
        sync_required = FileEncryptionUtils.getEncryptionContext((HMApplication.getAppContext())).
                getSharedPreferences("bnr_deviceinfo", 0).getInt("sync_required", -1);
        isInitialed = ICHostManager.getInstance().isGearInitialed(deviceId);

        com.samsung.android.hostmanager.utils.Log.d(TAG, "handleAppsIcon() sync_required : " + sync_required + " initialed : " + isInitialed
                + " iconType : " + mIconReqType.toString());

        // NORMAL_FULL_SYNC continues the full sync with an internal initial-done;
        // RE_SYNC_AFTER_OOBE_FAILED resumes the handshake with a ready-for-restore request.
        switch (mIconReqType) {
            case NORMAL_FULL_SYNC:
                callInitialDoneInternally(deviceId);
                break;
            case RE_SYNC_AFTER_OOBE_FAILED:
                JSONSender.getInstance().sendNotSecureMessage(JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_REQ, deviceId).toString());
                break;

            case INTIAL_CONNECTION:
            case REQUEST_FROM_PLUGIN:
            default:
                break;
        }
    }


    /**
     * Updates the stored clock, app and font lists when the watch reports a change, writing only
     * the lists that are non-empty.
     */
    public void handleUpdateAppList(JSONObject data,String deviceId) {
        Log.i(TAG, "handleUpdateAppList() starts...");
        JSONUtil.HMMessage mgr = JSONUtil.HMMessage.MGR_UPDATE_CHECKLIST_IND;
        if(mgr != null){
            String clocklist = (String) JSONUtil.fromJSON(mgr, data, "clocklist");
            String wapplist = (String) JSONUtil.fromJSON(mgr, data, "wapplist");
            String fontlist = (String) JSONUtil.fromJSON(mgr, data, "fontlist");
            com.samsung.android.hostmanager.utils.Log.e(TAG,"handleUpdateAppList() clocklist is empty ? " +TextUtils.isEmpty(clocklist)
                    + " wapplist is empty? " +TextUtils.isEmpty(wapplist)
                    + " fontlist is empty? " + TextUtils.isEmpty(fontlist));
            SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceId);
            if(setupmgr !=null){
                if (!TextUtils.isEmpty(clocklist)) {
                    setupmgr.writeFileToDeviceDataFolder("clocklist.xml", clocklist);
                }

                if (!TextUtils.isEmpty(wapplist)) {
                    setupmgr.writeFileToDeviceDataFolder("wapplist.xml", wapplist);
                }

                if (!TextUtils.isEmpty(fontlist)) {
                    setupmgr.writeFileToDeviceDataFolder("fontlist.xml", fontlist);
                }
            } else {
                com.samsung.android.hostmanager.utils.Log.e(TAG,"handleUpdateAppList() setupmgr is null!!!");
            }
        }
    }

	/**
	 * Stores the font list and its files and answers success when fontlist.xml and every image
	 * exist. A message without "fontlist" returns with no reply and no files.
	 */
	public void handleFontList(JSONObject data, String deviceId) {
		com.samsung.android.hostmanager.utils.Log
				.d(TAG, "handleFontList() starts..");

		String Fontlist = null;
		String[] setting_name = null;
		String[] setting_data = null;
		String[] image_name = null;
		String[] image_data = null;
		String[] result_name = null;
		String[] result_data = null;

		// get message format
		JSONUtil.HMMessage HMmsg = JSONUtil.HMMessage.MGR_FONT_LIST_REQ;

		if (HMmsg != null) {
			Fontlist = (String) JSONUtil.fromJSON(HMmsg, data, "fontlist");

			if (Fontlist == null) {
				com.samsung.android.hostmanager.utils.Log
						.e(TAG,
								"handleFontList() fontlist is null!!!");
				return;
			}

			com.samsung.android.hostmanager.utils.Log
					.d(TAG, "handleFontList() Fontlist = " + Fontlist);

			setting_name = JSONUtil
					.getStringArray((JSONArray) JSONUtil.fromJSON(HMmsg, data,
							"settinganmearray"));
			setting_data = JSONUtil
					.getStringArray((JSONArray) JSONUtil.fromJSON(HMmsg, data,
							"settingdataarray"));
			image_name = JSONUtil
					.getStringArray((JSONArray) JSONUtil.fromJSON(HMmsg, data,
							"imagenamearray"));
			image_data = JSONUtil
					.getStringArray((JSONArray) JSONUtil.fromJSON(HMmsg, data,
							"imagedataarray"));
			result_name = JSONUtil
					.getStringArray((JSONArray) JSONUtil.fromJSON(HMmsg, data,
							"resultnamearray"));
			result_data = JSONUtil
					.getStringArray((JSONArray) JSONUtil.fromJSON(HMmsg, data,
							"resultdataarray"));
		}

		// Logging only.
		if (setting_name != null) {
			for (int i = 0; i < setting_name.length; i++) {
				Log.d(TAG, "handleFontList() setting_name[" + i + "] = "
						+ setting_name[i] + " :: setting_data = "
						+ setting_data[i]);
			}
		}

		if (result_name != null) {
			for (int i = 0; i < result_name.length; i++) {
				Log.d(TAG, "handleFontList() result_name[" + i + "] = "
						+ result_name[i] + " :: result_data = "
						+ result_data[i]);
			}
		}

		SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceId);
		if (setupmgr != null) {

			// Write the font list to the device data folder.
			setupmgr.writeFileToDeviceDataFolder("fontlist.xml", Fontlist);

			// TODO Find a better solution without IF statements
			byte[] bytedata = null;

			int count = 0;
			int j = 0;

			// Pairs are written only when the setting and image name arrays have equal length.
			if (setting_name != null && image_name != null
					&& setting_name.length == image_name.length) {
				com.samsung.android.hostmanager.utils.Log
						.d(TAG,
								"handleFontList() setting_name.length = "
										+ setting_name.length);
				j = setting_name.length;
				count = 0;
				for (; count < j;) {
					// An entry is skipped when its image name fails isRelativeChildPath, or its
					// setting name is neither "null" nor a valid relative name.
					if (!isRelativeChildPath(image_name[count])
							|| (!"null".equals(setting_name[count])
									&& !isRelativeChildPath(setting_name[count]))) {
						Log.w(TAG, "handleFontList() invalid file name at index "
								+ count);
						count++;
						continue;
					}
					if (!setting_name[count].equals("null")) {
						Log.d(TAG,
								"handleFontList() Font : have setting file");

						bytedata = Base64.decode(image_data[count],
								Base64.DEFAULT);
						setupmgr.writeFileToDeviceDataFolder(
								setting_name[count], setting_data[count]);
						setupmgr.writeFileToDeviceDataFolder(
								image_name[count], bytedata);
					} else {
						com.samsung.android.hostmanager.utils.Log
								.d(TAG,
										"handleFontList() Font : no setting file");

						bytedata = Base64.decode(image_data[count],
								Base64.DEFAULT);
						setupmgr.writeFileToDeviceDataFolder(
								image_name[count], bytedata);
					}

					count++;
				}

			}

			if (result_name != null && result_data != null) {
				com.samsung.android.hostmanager.utils.Log
						.d(TAG, "handleFontList() result_name.length = "
								+ result_name.length
								+ ", result_data.length = "
								+ result_data.length);
				// Result files need non-empty arrays of equal length; invalid names are skipped
				// without a log.
				if (result_name.length > 0 && result_data.length > 0
						&& result_name.length == result_data.length) {
					j = result_name.length;
					count = 0;
					for (; count < j;) {

						if (isRelativeChildPath(result_name[count])) {
							Log.d(TAG,
									"handleFontList() result_name[" + count
											+ "] = " + result_name[count]);
							// Write each result file to the device data folder.
							setupmgr.writeFileToDeviceDataFolder(
									result_name[count], result_data[count]);
						}

						count++;
					}
				}
			} else {
				com.samsung.android.hostmanager.utils.Log
						.d(TAG, "handleFontList() result_name is NULL");
			}

			boolean isFontExists = setupmgr.isFileExists("fontlist.xml");
			boolean imageFilechecker = true;
			count = 0;
			j = 0;
			if (image_name != null)
				j = image_name.length;

			// An image skipped above counts as missing here unless the file already exists, so the
			// reply becomes failure.
			for (; count < j;) {
				boolean isImageExists = setupmgr
						.isFileExists(image_name[count]);
				if (!isImageExists) {
					imageFilechecker = false;
					break;
				}

				count++;
			}

			com.samsung.android.hostmanager.utils.Log
					.d(TAG, "handleFontList() isFontExists-"
							+ isFontExists + ", imageFilechecker-"
							+ imageFilechecker);
			// Besides the logs, the only effect of this branch is the success reply.
			if (isFontExists && imageFilechecker) {
				com.samsung.android.hostmanager.utils.Log
						.d(TAG,
								"handleFontList() Font data received successfully");

				com.samsung.android.hostmanager.utils.Log
						.d(TAG,
								"handleFontList() COPYING setting files to SD card..");

				JSONObject json_send = JSONUtil.toJSON(
						JSONUtil.HMMessage.MGR_FONT_LIST_RES, deviceId,
						"success", 0);
				JSONSender.getInstance().sendNotSecureMessage(
						json_send.toString());
			} else {
				com.samsung.android.hostmanager.utils.Log
						.d(TAG,
								"handleFontList() fail to receive Font data");

				JSONObject json_send = JSONUtil.toJSON(
						JSONUtil.HMMessage.MGR_FONT_LIST_RES, deviceId,
						"failure", 0);
				JSONSender.getInstance().sendNotSecureMessage(
						json_send.toString());
			}

			com.samsung.android.hostmanager.utils.Log
					.i(TAG, "handleFontList() requestFontListXML...END");

		} else {
			com.samsung.android.hostmanager.utils.Log
					.e(TAG, "handleFontList() setupmgr is null!!!");
		}
	}

	/**
	 * Same flow as handleFontList for the TTS list. Unlike the font handler it does not return on
	 * a missing list; the null list is passed to the writer, and the reply then depends on whether
	 * ttslist.xml exists.
	 */
	public void handleTTSList(JSONObject data, String deviceId) {
		com.samsung.android.hostmanager.utils.Log
				.d(TAG, "handleTTSList() starts...");

		String TTSlist = null;
		String[] setting_name = null;
		String[] setting_data = null;
		String[] image_name = null;
		String[] image_data = null;
		String[] result_name = null;
		String[] result_data = null;

		// get message format
		JSONUtil.HMMessage HMmsg = JSONUtil.HMMessage.MGR_TTS_LIST_REQ;

		TTSlist = (String) JSONUtil.fromJSON(HMmsg, data, "ttslist");

		com.samsung.android.hostmanager.utils.Log
				.d(TAG, "handleTTSList() TTSlist = " + TTSlist);
		setting_name = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(
				HMmsg, data, "settinganmearray"));
		setting_data = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(
				HMmsg, data, "settingdataarray"));
		image_name = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(
				HMmsg, data, "imagenamearray"));
		image_data = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(
				HMmsg, data, "imagedataarray"));
		result_name = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(
				HMmsg, data, "resultnamearray"));
		result_data = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(
				HMmsg, data, "resultdataarray"));

		if (setting_name != null) {
			for (int i = 0; i < setting_name.length; i++) {
				Log.d(TAG, "handleTTSList() setting_name[" + i + "] = "
						+ setting_name[i] + " :: setting_data = "
						+ setting_data[i]);
			}
		}

		if (image_name != null) {
			for (int i = 0; i < image_name.length; i++) {
				Log.d(TAG, "handleTTSList() image_name[" + i + "] = "
						+ image_name[i] + " :: image_data.length() = "
						+ (image_data[i] != null ? image_data[i].length() : "Null"));
			}
		}

		if (result_name != null) {
			for (int i = 0; i < result_name.length; i++) {
				com.samsung.android.hostmanager.utils.Log
						.d(TAG, "handleTTSList() result_name[" + i + "] = "
								+ result_name[i] + " :: result_data = "
								+ result_data[i]);
			}
		}

		SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceId);
		if (setupmgr == null) {
			com.samsung.android.hostmanager.utils.Log
					.e(TAG, "handleTTSList() setupmgr is null!!!");
			return;
		}

		// Write the TTS list to the device data folder.
		setupmgr.writeFileToDeviceDataFolder("ttslist.xml", TTSlist);

		// TODO Find a better solution without IF statements
		byte[] bytedata = null;

		int count = 0;
		int j = 0;

		if (setting_name != null && image_name != null
				&& setting_name.length == image_name.length) {
			com.samsung.android.hostmanager.utils.Log
					.d(TAG, "handleTTSList() setting_name.length = "
							+ setting_name.length);
			j = setting_name.length;
			count = 0;
			// Write the TTS image files, and their setting files where present,
			// to the device data folder.
			for (; count < j;) {
				// Same name rule as the font handler: a valid image name and a setting name that
				// is "null" or valid.
				if (!isRelativeChildPath(image_name[count])
						|| (!"null".equals(setting_name[count])
								&& !isRelativeChildPath(setting_name[count]))) {
					Log.w(TAG, "handleTTSList() invalid file name at index "
							+ count);
					count++;
					continue;
				}
				if (!setting_name[count].equals("null")) {
					Log.d(TAG, "handleTTSList() TTS : have setting file");

					bytedata = Base64.decode(image_data[count],
							Base64.DEFAULT);
					setupmgr.writeFileToDeviceDataFolder(
							setting_name[count], setting_data[count]);
					setupmgr.writeFileToDeviceDataFolder(
							image_name[count], bytedata);
				} else {
					com.samsung.android.hostmanager.utils.Log
							.d(TAG,
									"handleTTSList() TTS : no setting file");

					bytedata = Base64.decode(image_data[count],
							Base64.DEFAULT);
					setupmgr.writeFileToDeviceDataFolder(
							image_name[count], bytedata);
				}

				count++;
			}

		}

		if (result_name != null && result_data != null) {
			com.samsung.android.hostmanager.utils.Log
					.d(TAG, "handleTTSList() result_name.length = "
							+ result_name.length + ", result_data.length = "
							+ result_data.length);
			if (result_name.length > 0 && result_data.length > 0
					&& result_name.length == result_data.length) {
				j = result_name.length;
				count = 0;
				for (; count < j;) {

					if (isRelativeChildPath(result_name[count])) {
						Log.d(TAG, "handleTTSList() result_name[" + count
								+ "] = " + result_name[count]);
						// Write each result file to the device data folder.
						setupmgr.writeFileToDeviceDataFolder(
								result_name[count], result_data[count]);
					}

					count++;
				}
			}
		} else {
			com.samsung.android.hostmanager.utils.Log
					.d(TAG, "handleTTSList() result_name is NULL");
		}

		// Success needs ttslist.xml and every listed image.
		boolean isTTSExists = setupmgr.isFileExists("ttslist.xml");

		boolean imageFilechecker = true;
		count = 0;
		j = 0;
		if (image_name != null)
			j = image_name.length;

		for (; count < j;) {
			boolean isImageExists = setupmgr.isFileExists(image_name[count]);
			if (!isImageExists) {
				imageFilechecker = false;
				break;
			}
			count++;
		}

		com.samsung.android.hostmanager.utils.Log
				.d(TAG, "handleTTSList() isTTSExists-" + isTTSExists
						+ ", imageFilechecker-" + imageFilechecker);
		if (isTTSExists && imageFilechecker) {
			com.samsung.android.hostmanager.utils.Log
					.d(TAG,
							"handleTTSList() TTS data received successfully");

			com.samsung.android.hostmanager.utils.Log
					.d(TAG,
							"handleTTSList() COPYING setting files to SD card..");

			JSONObject json_send = JSONUtil.toJSON(
					JSONUtil.HMMessage.MGR_TTS_LIST_RES, deviceId, "success",
					0);
			JSONSender.getInstance().sendNotSecureMessage(
					json_send.toString());
		} else {
			com.samsung.android.hostmanager.utils.Log
					.d(TAG,
							"handleTTSList() fail to receive TTS data");

			JSONObject json_send = JSONUtil.toJSON(
					JSONUtil.HMMessage.MGR_TTS_LIST_RES, deviceId, "failure",
					0);
			JSONSender.getInstance().sendNotSecureMessage(
					json_send.toString());
		}

		com.samsung.android.hostmanager.utils.Log
				.i(TAG, "handleTTSList() requestTTSListXML...END");
	}

    /**
     * Collects the phone's time, locale, safety, call forwarding and notification settings into
     * one MGR_SYNC_INIT_SETTING_REQ and sends it 300 ms later over the secure channel; the watch's
     * answer is handled in handleSyncInitSetting. The "from" argument is sent unchanged.
     */
    public void jsonSendInitSyncSettingValue(boolean from, final String deviceid) {
        final String mTimezone;
        String mDateFormat;
        final String mDate1224;
        final String mDateTime;
        final int autodateTime;
        final String mLocale;
        final String mDateTimeEpoch;

        // The default time zone supplies the ID here and the raw GMT offset in milliseconds below,
        // for example "3600000" for one hour east.
        TimeZone tz = TimeZone.getDefault();
        mTimezone = tz.getID();

        mDateFormat = CommonUtils.getCurrentDATEFORMAT(HMApplication.getAppContext());
        // Only "MM-dd-yyyy", "dd-MM-yyyy" and "yyyy-MM-dd" pass through; null or any other pattern
        // becomes "dd-MM-yyyy".
        if (mDateFormat == null) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "Settings.System.DATE_FORMAT is null.");
            mDateFormat = "dd-MM-yyyy";
        } else if ((mDateFormat.equals("MM-dd-yyyy") || mDateFormat.equals("dd-MM-yyyy") || mDateFormat.equals("yyyy-MM-dd"))) {

        } else{
            com.samsung.android.hostmanager.utils.Log.e(TAG, "jsonSendInitSyncSettingValue()   strange mDateFormat!!! " + mDateFormat);
            mDateFormat = "dd-MM-yyyy";
        }

        if (android.text.format.DateFormat.is24HourFormat(HMApplication.getAppContext().getApplicationContext())) {
            mDate1224 = "24";
        } else {
            mDate1224 = "12";
        }

        Calendar calendar = Calendar.getInstance();
        // Locale.US keeps the digits Western whatever the phone locale; the epoch value below
        // comes from the same Calendar, so both describe one instant.
        SimpleDateFormat df = new SimpleDateFormat("yyyy MM dd HH mm ss", Locale.US);
        mDateTime = df.format(calendar.getTime());
        mDateTimeEpoch = Long.toString(calendar.getTimeInMillis());

        // auto_time reads as 0 when absent.
        autodateTime = android.provider.Settings.System.getInt(HMApplication.getAppContext().getApplicationContext().getContentResolver(),
                "auto_time", 0);

        Locale mInitlocale = HMApplication.getAppContext().getResources().getConfiguration().locale;
        mInitlocale = CommonUtils.handleUnsupportableLocaleUpdate(mInitlocale);
        mLocale = mInitlocale.toString();

        Log.d(TAG,"gw:: InitSyncSettingValue() Finally!  mTimezone = " + mTimezone + " DateFormat = " + mDateFormat +
                " mDate1224 = " + mDate1224 + " mDateTime = " + mDateTime + " autodateTime = " + autodateTime + " mLocale = " + mLocale + " mDateTimeEpoch = " + mDateTimeEpoch);

        // sendHelpMessage
        String usingCamera = "false";

        // A wearable without the camera feature forces the safety camera field to 1 below.
        final Boolean cameraFeature = StatusUtils.isSupportFeatureWearable(deviceid, "camera");
        String safety_str;
        String safety_cam_str;
        String safety_voice_str;
        String safety_declared;
        String incomingcall_value;

        // An initialed watch resets the stored send-help, incoming-call, unknown-sources and
        // location-sharing preferences and sends "false" for incoming calls; otherwise the stored
        // incoming-call preference, "false" by default, is sent.
        if(ICHostManager.getInstance().isGearInitialed(deviceid)){
            com.samsung.android.hostmanager.utils.Log.d(TAG,"sendHelpMessage initialed gear initial value  sendhelp_value : false");

            safety_str = "false";
            incomingcall_value = "false";

            SharedPreferences.Editor editorsafety = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bnr_hm_shared_preference", 0).edit();
            editorsafety.putString("send_help_pref", "0");

            com.samsung.android.hostmanager.utils.Log.d(TAG,"initialed gear initial value  unknownsource, incoming call value to false");
            editorsafety.putString("INCOMING_CALL_PREF", incomingcall_value);
            editorsafety.putString("unknown_sources", "false");
            editorsafety.putString("share_location_pref", "false");

            editorsafety.apply();
        }else{
            int mCheckSOS;

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mCheckSOS= Settings.System.getInt(HMApplication.getAppContext(),
                        "safety_enable", 0);
            } else {
                mCheckSOS= android.provider.Settings.System.getInt(HMApplication.getAppContext().getContentResolver(),
                        "safety_enable", 0);
            }

            final SharedPreferences shrpref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                    .getSharedPreferences("bnr_hm_shared_preference", 0);

            if(mCheckSOS == 1) {
                safety_str = "true";
            } else {
                safety_str = "false";
            }

            com.samsung.android.hostmanager.utils.Log.d(TAG,"sendHelpMessage initial shrpref_onoff - safety_str : " + safety_str);
            incomingcall_value = shrpref.getString("INCOMING_CALL_PREF", "false");

            com.samsung.android.hostmanager.utils.Log.d(TAG,"incomingCall initial shrpref - incomingcall_value : " + incomingcall_value);

        }

        com.samsung.android.hostmanager.utils.Log.d(TAG,"sendHelpMessage initial onoff - safety_str : " + safety_str);
        com.samsung.android.hostmanager.utils.Log.d(TAG,"incomingCall Send initial - incomingcall_value : " + incomingcall_value);

        int nSafety;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            nSafety= Settings.System.getInt(HMApplication.getAppContext(),
                    "safety_enable", 0);
        } else {
            nSafety= android.provider.Settings.System.getInt(HMApplication.getAppContext().getContentResolver(),
                    "safety_enable", 0);
        }
        // safety_str is recomputed here from "safety_enable", so whichever branch ran above, 1
        // sends "true" and any other value "false".
        if(nSafety == 1) {
            safety_str = "true";
        } else {
            safety_str = "false";
        }

        int nSafety_cam;
        // Example: no camera gives "1"; with a camera the stored "safety_cam_disable" value, 0
        // when absent, is sent.
        if(cameraFeature == false) {
            nSafety_cam = 1;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                nSafety_cam = Settings.System.getInt(HMApplication.getAppContext(),
                        "safety_cam_disable", 0);
            } else {
                nSafety_cam = android.provider.Settings.System.getInt(HMApplication.getAppContext().getContentResolver(),
                        "safety_cam_disable", 0);
            }
        }
        safety_cam_str = Integer.toString(nSafety_cam);

        com.samsung.android.hostmanager.utils.Log.d(TAG,"sendHelpMessage initial getDB - safety_cam_str : " + safety_cam_str);

        int nSafety_voice;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            nSafety_voice= Settings.System.getInt(HMApplication.getAppContext().getApplicationContext(),
                    "send_vocrec", 0);
        } else {
            nSafety_voice= android.provider.Settings.System.getInt(HMApplication.getAppContext().getApplicationContext().getContentResolver(),
                    "send_vocrec", 0);
        }

        Boolean isSupportVoiceRecorder =
                StatusUtils.isSupportAppPackageWearable(deviceid, "com.samsung.voicememo-c1");

        com.samsung.android.hostmanager.utils.Log.d(TAG,"sendHelpMessage initial getDB - nSafety_voice : " + nSafety_voice);
        com.samsung.android.hostmanager.utils.Log.d(TAG,"isSupportVoiceRecorder : " + isSupportVoiceRecorder);

        // Inverted sense: "0" when voice recording is on and the wearable has the voice memo
        // package, "1" otherwise.
        if(nSafety_voice == 1 && isSupportVoiceRecorder == true) {
            safety_voice_str = "0";
        } else {
            safety_voice_str = "1";
        }

        com.samsung.android.hostmanager.utils.Log.d(TAG,"sendHelpMessage initial onoff - safety_voice_str : " + safety_voice_str);

        // Read from the platform settings on every version, unlike the values above.
        int nSafetyDeclared = android.provider.Settings.System.getInt(HMApplication.getAppContext().
                        getApplicationContext().getContentResolver(),
                "block_emergency_message", 0);

        safety_declared = Integer.toString(nSafetyDeclared);

        com.samsung.android.hostmanager.utils.Log.d(TAG,"sendHelpMessage initial onoff - nSafetyDeclared : " + nSafetyDeclared);

        // 0 when the safety assurance package is not installed.
        int safetyVersionCode = getSafetyAssurancehVersionCode();
        // CALL FORWARD

        String phoneTypeSIM1 = null;
        String phoneTypeSIM2 = null;
        String phoneNumberSIM1_ = null;
        String phoneNumberSIM2_ = null;
        // Defaults sent when the host lacks call forwarding support: type "SS", states -1, single
        // SIM, not agreed, not roaming and null numbers.
        String mCfwdtype = "SS";
        String cfStatusSim1 = Integer.toString(-1);
        String cfStatusSim2 = Integer.toString(-1);
        boolean isDual = false;
        String supportAutoCallforwarding = "false";
        String AutoCFDSetting = "false";
        boolean isCallForwardAgree = false;
        String phoneNumberSIM1 = null;
        String phoneNumberSIM2 = null;
        boolean isRoaming = false;

        // The forwarding type comes from SIM1's parsed setup only when the wearable supports voice
        // calls.
        boolean cfWearableFeature = StatusUtils.isSupportFeatureWearable(deviceid, "voicecall");
        if (cfWearableFeature) {
            CallForwardSetup callForwardSetup = CallForwardParser.getInstance(). getCallForwardSetupSim1();
            if (callForwardSetup != null) {
                mCfwdtype = callForwardSetup.getCfType();
            } else {
                com.samsung.android.hostmanager.utils.Log.d(TAG, "callForwardSetup is null. default set");
            }
        } else {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "cfWearableFeature is false");
        }

        final String gmt_offset = Long.toString(tz.getRawOffset());
        boolean cfHostFeature = StatusUtils.isSupportFeatureHost(deviceid, "support.callforward");
        if(cfHostFeature){
            isDual = MultiSimCallForwardManager.isDualModel();
            phoneTypeSIM1 = MultiSimCallForwardManager.getPhoneTypeSim1();
            phoneTypeSIM2 = MultiSimCallForwardManager.getPhoneTypeSim2();

            phoneNumberSIM1_ = MultiSimCallForwardManager.getPhoneNumberSim1();
            phoneNumberSIM2_ = MultiSimCallForwardManager.getPhoneNumberSim2();

            boolean enablesim2activationWearableFeature =
                    StatusUtils.isSupportFeatureWearable(deviceid, "support.esim2.activation");
            // Per-SIM forwarding states are read only when the wearable lacks eSIM activation
            // support; otherwise both stay -1.
            if (!enablesim2activationWearableFeature) {
                cfStatusSim1 = Integer.toString(StatusUtils.getCallForwardingStateSim1(HMApplication.getAppContext(), deviceid));
                cfStatusSim2 = Integer.toString(StatusUtils.getCallForwardingStateSim2(HMApplication.getAppContext(), deviceid));
            }

            supportAutoCallforwarding = StatusUtils.getSupportAutoCallforward(HMApplication.getAppContext(), deviceid);
            AutoCFDSetting = CallforwardingUtil.getCheckedAutoCallForward(HMApplication.getAppContext(), deviceid);
            isCallForwardAgree = StatusUtils.isCallForwardAgree(HMApplication.getAppContext(), deviceid);

            phoneNumberSIM1 = StatusUtils.getPhoneNumberSim1Pref(deviceid);
            phoneNumberSIM2 = StatusUtils.getPhoneNumberSim2Pref(deviceid);

            // Stored numbers win; a missing one is read from the SIM and saved for the next time.
            if (phoneNumberSIM1 == null) {
                phoneNumberSIM1 = MultiSimCallForwardManager.getPhoneNumberSim1();
                StatusUtils.updatePhoneNumberSim1Pref(deviceid, phoneNumberSIM1);
            }

            if (phoneNumberSIM2 == null) {
                phoneNumberSIM2 = MultiSimCallForwardManager.getPhoneNumberSim2();
                StatusUtils.updatePhoneNumberSim2Pref(deviceid, phoneNumberSIM2);
            }
            // getInstance runs before the static roaming check.
            CFJSONReceiver.getInstance();
            isRoaming = CFJSONReceiver.getPhoneRoamingState(HMApplication.getAppContext(), deviceid);
        }

        int screenOnOff = 0;
        int gestureDetail = 0;
        boolean show_while_wearing_gear = true;

        // Defaults when the notification manager is unavailable or has no settings: screen 0,
        // gesture detail 0, show while wearing true.
        try {
            NotificationSettings notificationSetting = ManagerUtils.getNotificationManager(deviceid).getNotificationSettings();
            if (notificationSetting != null) {
                if (notificationSetting.getScreenOnoff()) {
                    screenOnOff = 1;
                } else {
                    screenOnOff = 0;
                }
                if (notificationSetting.getDetailByGesture()) {
                    gestureDetail = 1;
                } else {
                    gestureDetail = 0;
                }
                show_while_wearing_gear = notificationSetting.getShowWhileWearingGear();
            }

        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        // An empty or missing smart reply preference is sent as "true".
        String smartreply = PrefUtils.getPreference(HMApplication.getAppContext(), deviceid, "setting_smart_reply_pref");
        if (TextUtils.isEmpty(smartreply)) {
            smartreply = "true";
        }

        final SharedPreferences shrpref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                .getSharedPreferences("bnr_hm_shared_preference", 0);


        String SafetyDelayOnOff = shrpref.getString("send_help_delay_timer_pref", "0");
        int mSafetyDelayOnOff =  0;

        // Only "1" turns the delay on, and then it is also written into system settings; "0" is
        // not written back.
        if(SafetyDelayOnOff.equals("1")) {
            com.samsung.android.hostmanager.utils.Log.d(TAG,"SafetyDelayOnOff" + SafetyDelayOnOff);
            mSafetyDelayOnOff = 1;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.System.putInt(HMApplication.getAppContext(), "send_help_delay_timer_pref", 1);
            } else {
                android.provider.Settings.System.putInt(HMApplication.getAppContext().getContentResolver(),
                        "send_help_delay_timer_pref", 1);
            }
        }

        // The silent-call preference is mirrored to system settings every time; the contact name
        // and number only when it reads "silent" in any case.
        String SafetySilentOnOff = shrpref.getString("send_help_silent_call_pref", "0");
        com.samsung.android.hostmanager.utils.Log.d(TAG,"SafetySilentOnOff" + SafetySilentOnOff);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.System.putString(HMApplication.getAppContext(), "send_help_silent_call_pref", SafetySilentOnOff);
        } else {
            android.provider.Settings.System.putString(HMApplication.getAppContext().getContentResolver(),
                    "send_help_silent_call_pref", SafetySilentOnOff);
        }

        String SafetySilentNameOnOff = shrpref.getString("send_help_emergency_contact_name_pref", "0");
        String SafetySilentNumberOnOff = shrpref.getString("send_help_emergency_contact_number_pref", "0");

        if(SafetySilentOnOff.equalsIgnoreCase("silent")) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.System.putString(HMApplication.getAppContext(), "send_help_emergency_contact_name_pref", SafetySilentNameOnOff);
            } else {
                android.provider.Settings.System.putString(HMApplication.getAppContext().getContentResolver(),
                        "send_help_emergency_contact_name_pref", SafetySilentNameOnOff);
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.System.putString(HMApplication.getAppContext(), "send_help_emergency_contact_number_pref", SafetySilentNumberOnOff);
            } else {
                android.provider.Settings.System.putString(HMApplication.getAppContext().getContentResolver(),
                        "send_help_emergency_contact_number_pref", SafetySilentNumberOnOff);
            }
        }

        String homeTimeZone= "";

        // The home city time zone is read only when isSamsungDevice is true and stays ""
        // otherwise.
        if( CommonUtils.isSamsungDevice()) {
            homeTimeZone = android.provider.Settings.System.getString(HMApplication
                    .getAppContext().getContentResolver(),
                    "homecity_timezone");
        }

        // The argument order is the field order JSONUtil.toJSON builds for this message; the
        // cfStatus strings are parsed back to int here, so they must hold numbers.
        initSyncJson = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SYNC_INIT_SETTING_REQ, deviceid //Device ID (String)
                , mTimezone //Time zone ID (String)
                , mDateFormat //Date format (MM-dd-yyyy, dd-MM-yyyy or yyyy-MM-dd)
                , mDate1224 //1224 (12/24) format (12 or 24)
                , mDateTime //Date and time (yyyy MM dd HH mm ss)
                , autodateTime //automatic date and time
                , from
                , mLocale
                , "true"
                , mDateTimeEpoch
                , safety_str //safety assurance
                , safety_cam_str
                , safety_voice_str //safety assurance voice recording field
                , safety_declared
                , incomingcall_value
                , usingCamera
                , safetyVersionCode //safety assurance version
                , isDual //is dual or not
                , phoneTypeSIM1 //Phone type of SIM1
                , phoneTypeSIM2 //Phone type of SIM2
                , phoneNumberSIM1_ //Phone number of SIM1
                , phoneNumberSIM2_
                , Integer.parseInt(cfStatusSim1) //Call forwarding state SIM1
                , Integer.parseInt(cfStatusSim2) //Call forwarding state SIM2
                , mCfwdtype // Call forward type
                , supportAutoCallforwarding
                , AutoCFDSetting
                , isCallForwardAgree
                , gmt_offset
                , phoneNumberSIM1
                , phoneNumberSIM2
                , screenOnOff
                , gestureDetail
                , smartreply
                , isRoaming
                , show_while_wearing_gear
                , mSafetyDelayOnOff
                , SafetySilentOnOff
                , SafetySilentNameOnOff
                , SafetySilentNumberOnOff
                , homeTimeZone
        );

        // The runnable sends whatever is pending when it runs and clears it; if this method runs
        // twice within the delay, the first runnable sends the newer message and the second finds
        // null and sends nothing.
        Runnable sendMsgRunnable = new Runnable() {
            @Override
            public void run() {
                if (initSyncJson != null) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "CM::jsonSendInitSyncSettingValue()::send after 300ms...");
                    JSONSender.getInstance().sendSecureMessage(initSyncJson.toString());
                    initSyncJson = null;
                }
            }
        };

        // new Handler() binds to the calling thread's looper, so this method must be called on a
        // thread that has one.
        Handler handler = new Handler();
        handler.postDelayed(sendMsgRunnable, 300);
    }



    /**
     * Returns the versionCode of the installed safety assurance package, or 0 when it is not
     * installed.
     */
    private int getSafetyAssurancehVersionCode() {
        int versionCode = 0;

        PackageManager pm = HMApplication.getAppContext().getPackageManager();

        try {
            PackageInfo packageInfo = pm.getPackageInfo("com.sec.android.app.safetyassurance", 0);

            com.samsung.android.hostmanager.utils.Log.i(TAG, "SafetyAssurance application versionCode : " +
                    String.valueOf(packageInfo.versionCode) + " versionName : " + packageInfo.versionName);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }  catch (NullPointerException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * Asks the watch for its app data in the current locale. sync_required -1 uses
     * MGR_APPINFO_LIST_REQ; any other value uses MGR_APPS_INFO_REQ, whose response
     * handleAppsInfoList stores.
     */
    public void sendGetInitialDataRequest(final String deviceId, int sync_required) {

        Locale locale = HMApplication.getAppContext().getResources().getConfiguration().locale;
        locale = CommonUtils.handleUnsupportableLocaleUpdate(locale);
        final String localInfo = locale.toString();
        JSONObject appsInfoPacket;

        if (sync_required == -1) {

            appsInfoPacket = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_APPINFO_LIST_REQ, deviceId, localInfo);
        } else {
            appsInfoPacket = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_APPS_INFO_REQ, deviceId, localInfo);
        }

        JSONSender.getInstance().sendNotSecureMessage(appsInfoPacket.toString());
        Log.d(TAG, "sendGetInitialDataRequest start");

    }

    /**
     * Like sendGetInitialDataRequest but always with MGR_FORCE_APPINFO_LIST_REQ;
     * handleReadyForRestore uses it when needToGetAppInfo is set with sync_required -1.
     */
    public void sendForceGetInitialDataRequest(final String deviceId) {
        Locale locale = HMApplication.getAppContext().getResources().getConfiguration().locale;
        locale = CommonUtils.handleUnsupportableLocaleUpdate(locale);
        final String localInfo = locale.toString();

        JSONObject appsInfoPacket = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_FORCE_APPINFO_LIST_REQ, deviceId, localInfo);

        JSONSender.getInstance().sendNotSecureMessage(appsInfoPacket.toString());
        Log.d(TAG, "sendForceGetInitialDataRequest start");
    }

    // Returns TRUE only if the data folder and all cache data files
    // (clock list, my apps list and setting result) exist.
    private boolean hasCurrentDeviceDataFiles(String deviceID) {
        // All four paths sit under a folder named after the device type, so each type of wearable
        // is checked in its own folder.
        boolean ret = false;

        String deviceType = StatusUtils.getDeviceType(deviceID);
        File dataPath = new File(FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getAbsolutePath() + File.separator + deviceType);
        File dataFileClock = new File(FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getAbsolutePath() + File.separator + deviceType + File.separator + "clocklist.xml");
        File dataFileMyApps = new File(FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getAbsolutePath() + File.separator + deviceType + File.separator + "wapplist.xml");
        File dataFileSetting = new File(FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getAbsolutePath() + File.separator + deviceType + File.separator + "settings_result.xml");

        com.samsung.android.hostmanager.utils.Log.d(TAG, "hasCurrentDeviceDataFiles()  deviceType = " + deviceType + ", dataPath = " + dataPath +
                ", dataFileClock = " + dataFileClock +
                ", dataFileMyApps = " + dataFileMyApps +
                ", dataFileSetting = " + dataFileSetting);

        boolean isPathExists = dataPath.exists();
        boolean isClockExists = dataFileClock.exists();
        boolean isMyAppsExists = dataFileMyApps.exists();
        boolean isSettingExists = dataFileSetting.exists();

        com.samsung.android.hostmanager.utils.Log.d(TAG, "hasCurrentDeviceDataFiles()  isPathExists = " + isPathExists +
                ", isClockExists = " + isClockExists +
                ", isMyAppsExists = " + isMyAppsExists +
                ", isSettinExists = " + isSettingExists);

        if (isPathExists && isClockExists && isMyAppsExists && isSettingExists)
            ret = true;

        return ret;
    }



    /**
     * Replaces both template tables with the lists from the watch. Each list is walked from last
     * to first: a default text from the new list is stored with its host translation, one from the
     * old list with its old translation, and any other text as custom with -1. A setup handler
     * message with the device id follows.
     */
    private void updateQuickMessagesDB(String[] quick_response, String[] call_decline, String deviceId)
    {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "updateQuickMessagesDB");
        SACallRejectTemplateProvider mCallRejectTemplateProvider = new SACallRejectTemplateProvider(HMApplication.getAppContext());
        mCallRejectTemplateProvider.delete(null,null,null);
        SATextTemplateProvider mSATextTemplateProvider = new SATextTemplateProvider(HMApplication.getAppContext());
        mSATextTemplateProvider.delete(null,null,null);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "db deleted...now adding updated values recieved from gear");

        // load the default template texts of the host
        String texts_callreject_new[], texts_quickresponses_new[], texts_callreject_old[], texts_quickresponses_old[];

        texts_callreject_new = HMApplication.getAppContext().getResources().getStringArray(R.array.templates_wc_new);
        texts_quickresponses_new = HMApplication.getAppContext().getResources().getStringArray(R.array.templates_b3_new);

        texts_callreject_old = HMApplication.getAppContext().getResources().getStringArray(R.array.templates_wc);
        texts_quickresponses_old = HMApplication.getAppContext().getResources().getStringArray(R.array.templates_b3);

        // The tempChecked values keep the index of the last new-list match, so an old-list match
        // gets the id just before it.
        int tempCheckedQuickResponse = 0, tempCheckedCallReject = 0, quickMessageIndex = 0, callRejectIndex = 0, quickMessageIndexOld = 0, callrejectIndexOld = 0;

        for (int i = quick_response.length-1; i>=0; i--)
        {
            if (GlobalConst.QUICK_MSG_REPLY_LIST.contains(quick_response[i]))
            {
                // add into DB using new templates
                quickMessageIndex = GlobalConst.QUICK_MSG_REPLY_LIST.indexOf(quick_response[i]);
                tempCheckedQuickResponse = quickMessageIndex; //store the index
                com.samsung.android.hostmanager.utils.Log.d(TAG, "Default QuickResponse added from new list at : " + quickMessageIndex);
                // Example: a quick response at index 3 of the new list is stored with id 15, that
                // is 3 + 12, and an old-list entry met after it gets 3 - 1 + 12 = 14; with no
                // earlier new-list match it gets 11. Call rejects use 5 in place of 12.
                mSATextTemplateProvider.createTemplate(texts_quickresponses_new[quickMessageIndex], quickMessageIndex + 12);
            }
            else if (GlobalConst.QUICK_MSG_REPLY_LIST_OLD.contains(quick_response[i]))
            {
                //add into db using old templates
                com.samsung.android.hostmanager.utils.Log.d(TAG, "Default QuickResponse added from old list at : " + (tempCheckedQuickResponse - 1));
                quickMessageIndexOld = GlobalConst.QUICK_MSG_REPLY_LIST_OLD.indexOf(quick_response[i]);
                mSATextTemplateProvider.createTemplate(texts_quickresponses_old[quickMessageIndexOld], (tempCheckedQuickResponse - 1 + 12));
            }
            else
            {
                com.samsung.android.hostmanager.utils.Log.d(TAG, "Non-Default QuickResponse added");
                mSATextTemplateProvider.createTemplate(quick_response[i], -1);
            }
        }

        for (int i = call_decline.length-1; i>=0; i--)
        {
            if (GlobalConst.QUICK_MSG_CALL_REJECT_LIST.contains(call_decline[i])) {
                callRejectIndex = GlobalConst.QUICK_MSG_CALL_REJECT_LIST.indexOf(call_decline[i]);
                tempCheckedCallReject = callRejectIndex; //store the index
                com.samsung.android.hostmanager.utils.Log.d(TAG, "Default CallReject added from new list at : " + callRejectIndex);
                mCallRejectTemplateProvider.createTemplate(texts_callreject_new[callRejectIndex], callRejectIndex + 5);
            }
            else if (GlobalConst.QUICK_MSG_CALL_REJECT_LIST_OLD.contains(call_decline[i])) {
                com.samsung.android.hostmanager.utils.Log.d(TAG, "Default CallReject added from old list at : " + (tempCheckedCallReject - 1));
                callrejectIndexOld = GlobalConst.QUICK_MSG_CALL_REJECT_LIST_OLD.indexOf(call_decline[i]);
                mCallRejectTemplateProvider.createTemplate(texts_callreject_old[callrejectIndexOld], (tempCheckedCallReject - 1 + 5));
            }
            else {
                com.samsung.android.hostmanager.utils.Log.d(TAG, "Non-Default CallReject added");
                mCallRejectTemplateProvider.createTemplate(call_decline[i], -1);
            }
        }

        //send a message
        Message msg = HMSetupHandler.getInstance().obtainMessage(9197);
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        msg.setData(bundle);
        msg.sendToTarget();
    }


    /**
     * Publishes "true" or "false" for whether the wearable has the find-my-car package.
     */
    private void saveSettingsDB_SpecificAppInstalled(String deviceId) {
        boolean isFindMyCarInstalled = StatusUtils.isSupportAppPackageWearable(deviceId, "com.samsung.w-find-my-car");
        com.samsung.android.hostmanager.utils.Log.d(TAG,"saveSettingsDB_SpecificAppInstalled::" + isFindMyCarInstalled);
        // From Android M through the app's Settings helper, before it through the platform
        // settings; the same split recurs throughout this class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.System.putString(HMApplication.getAppContext(),
                    "wmanager_find-my-car_installed", String.valueOf(isFindMyCarInstalled));
        } else {
            android.provider.Settings.System.putString(HMApplication.getAppContext().getContentResolver(),
                    "wmanager_find-my-car_installed", String.valueOf(isFindMyCarInstalled));
        }
    }

    /**
     * Deletes only clocklist.xml, and only when the device type folder exists;
     * hasCurrentDeviceDataFiles then reports false.
     */
    private void clearDataFolder(String deviceID){
        com.samsung.android.hostmanager.utils.Log.d(TAG, "clearDataFolder(" + deviceID + ") ");
        String deviceType = StatusUtils.getDeviceType(deviceID);
        File dataPath = new File(FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getAbsolutePath() + File.separator + deviceType);

        if (dataPath.exists()) { //make sure we proceed only if the folder exists
            File clocklistFile = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "clocklist.xml", deviceID));

            if (clocklistFile.exists()) { //if clocklist.xml exists, delete it.
                boolean success = clocklistFile.delete();
                com.samsung.android.hostmanager.utils.Log.d(TAG, "clearDataFolder() clocklistFile.delete() success = " + success);
            }
        }
    }

    /**
     * Deletes each file ending in "_result.xml" in the device type folder except
     * settings_result.xml. Example: "com.app_result.xml" is removed, while "settings_result.xml"
     * and "clocklist.xml" stay.
     */
    private void clearAppClockResultData(String deviceID) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "clearAppClockResultData() ");
        String deviceType = StatusUtils.getDeviceType(deviceID);
        File dataPath = new File(FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getAbsolutePath() + File.separator + deviceType);

        if (dataPath != null && dataPath.exists() && dataPath.isDirectory()) {
            File[] files = dataPath.listFiles();

            if (files != null) {
                int index = -1;
                for (File file : files) {
                    index ++;
                    if (file != null && file.getName().equals("settings_result.xml"))
                        continue;
                    if (file != null && file.getName().endsWith("_result.xml")){
                        if (file.delete())
                            com.samsung.android.hostmanager.utils.Log.d(TAG, "clearAppClockResultData() removing package result file to reset app setting!!  file[" + index + "] = " + file.getPath() + ", " + file.getName());
                    }
                }
            }
        }
    }

    /**
     * Clears every entry of the dual clock city store.
     */
    private void clearDualClockCityPref() {

        SharedPreferences sp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bnr_dual_clock_city_pref",Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.clear();
        edit.apply();
    }

    /**
     * Broadcasts the text template edit action; no data from the message is used.
     */
    private void handleTextTemplateEditModeRequest(){
        Log.i(TAG, "() handleTextTemplateEditModeRequest() starts...");
        Intent intent = new Intent();
        intent.setAction("com.samsung.android.app.watchmanager.texttemplate.edit");
        BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
    }

    /**
     * Replaces the phone's quick-message templates with the lists from the watch; both arrays are
     * required, and one missing ends the method.
     */
    private void handleTextTemplateUpdateRequest(JSONObject data, String deviceId){
        Log.i(TAG, "handleTextTemplateUpdateRequest() starts...");
        final String[] quick_response = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_TEXT_TEMPLATE_UPDATE_REQ_FROM_GEAR, data, "quick_response"));
        final String[] call_decline = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_TEXT_TEMPLATE_UPDATE_REQ_FROM_GEAR, data, "call_decline"));

        if (quick_response == null || call_decline == null)
            return;

        for (int i = quick_response.length-1; i >= 0; i--) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, quick_response[i]);
        }
        for (int i = call_decline.length-1; i >= 0; i--) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, call_decline[i]);
        }

        updateQuickMessagesDB(quick_response, call_decline, deviceId);

    }


    /**
     * Set setupitems data.
     * @param bSendIdleClockToGear : true(default), false(idle is already set in gear)
     * @param deviceID
     */
    public void refreshSetupManagerAllData(boolean bSendIdleClockToGear, String deviceID) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "refreshSetupManagerInfo() ");
        SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);

        if (setupmgr == null) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "refreshSetupManagerInfo()::setupmgr is null. ");
            return;
        }
        // true sends items 1 to 5; false sends item 6, then 2 to 5. Items 8, 9 and 10 follow in
        // both cases, and item 7 is not sent here.
        if (bSendIdleClockToGear) {
            for (int i = 1; i <= 5; i++) {
                setupmgr.manageSetupInfo(i);
            }
        } else {
            // idle clock (1) is already set by gear, so item 6 is sent instead and the rest starts from 2.
            setupmgr.manageSetupInfo(6);
            for (int i = 2; i <= 5; i++) {
                setupmgr.manageSetupInfo(i);
            }
        }

        setupmgr.manageSetupInfo(8);
        setupmgr.manageSetupInfo(9);
        setupmgr.manageSetupInfo(10);
    }

    /**
     * Forwards the watch's battery and storage report: a broadcast with battery values, a copy in
     * the smart manager store and a WearableStatusInfo to ICHostManager. Nothing happens without
     * stored device info.
     */
    private void handleWearableDeviceStatus(JSONObject data, String deviceID) {
        Log.i(TAG, "handleWearableDeviceStatus() starts...");
        String packageName = ICHostManager.getInstance().getPackageNameByDeviceID(deviceID);
        // The transport type is read back from the preference handleStatusExchangeDone saved under
        // "<deviceType>_TransportType".
        int connectStatus = ICHostManager.getInstance().getConnectedByDeviceID(deviceID);
        DeviceInfo wearableDeviceInfo = null;
        try {
            IStatusManager statusManager = ManagerUtils.getStatusManager(deviceID);
            if (statusManager != null) {
                wearableDeviceInfo = statusManager.getWearableStatus();
            }
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }

        com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: deviceID = " + deviceID);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: packageName = " + packageName);
        if (wearableDeviceInfo != null) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: wearableDeviceInfo.getDeviceType() = " + wearableDeviceInfo.getDeviceType());
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: wearableDeviceInfo.getModelNumber() = " + wearableDeviceInfo.getModelNumber());
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: wearableDeviceInfo.getDevicePlatformVersion() = " + wearableDeviceInfo.getDevicePlatformVersion());
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: wearableDeviceInfo.getDevicePlatform() = " + wearableDeviceInfo.getDevicePlatform());

            int transportType = PrefUtils.getPreferenceInt(HMApplication.getAppContext(), wearableDeviceInfo.getDeviceType() + "_TransportType");
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: transportType = " + transportType);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: connectStatus = " + connectStatus);

            JSONUtil.HMMessage message = JSONUtil.HMMessage.MGR_WEARABLE_DEVICE_STATUS_RES;
            String BatteryLevel = (String) JSONUtil.fromJSON(message, data, "battery_level");
            String ChargingMode = (String) JSONUtil.fromJSON(message, data, "charging_mode");
            String LockStatusGear = (String) JSONUtil.fromJSON(message, data, "lock_status");
            String MemoryRemain = (String) JSONUtil.fromJSON(message, data, "memory_remain");
            String MemoryTotal = (String) JSONUtil.fromJSON(message, data, "memory_total");
            String ExternalMemoryRemain = (String) JSONUtil.fromJSON(message, data, "external_memory_remain");
            String ExternalMemoryTotal = (String) JSONUtil.fromJSON(message, data, "external_memory_total");
            String AppSize = (String) JSONUtil.fromJSON(message, data, "app_size");
            String SystemSize = (String) JSONUtil.fromJSON(message, data, "sys_size");
            String ImageSize = (String) JSONUtil.fromJSON(message, data, "image_size");
            String VideoSize = (String) JSONUtil.fromJSON(message, data, "video_size");
            String AudioSize = (String) JSONUtil.fromJSON(message, data, "audio_size");
            String OtherSize = (String) JSONUtil.fromJSON(message, data, "other_size");
            // Below values may be missing; failing to read them is not critical
            String MemoryUsed = "0";
            String CacheSize = "0";

            // The "0" defaults remain when reading either value throws.
            try {
                MemoryUsed = (String) JSONUtil.fromJSON(message, data, "memory_used");
                CacheSize = (String) JSONUtil.fromJSON(message, data, "cache_size");
            }
            catch (Exception e){
                e.printStackTrace();
            }

            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: battery level = " + BatteryLevel);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: Charging Mode = " + ChargingMode);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: Lock status Gear = " + LockStatusGear);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: memory Remain = " + MemoryRemain);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: memory Total = " + MemoryTotal);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: external memory Remain = " + ExternalMemoryRemain);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: external memory Total = " + ExternalMemoryTotal);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: App Size = " + AppSize);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: Image Size = " + ImageSize);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: Video Size = " + VideoSize);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: Audio Size = " + AudioSize);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: Other Size = " + OtherSize);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: System Size = " + SystemSize);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: Memory Used = " + MemoryUsed);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: Cache Size = " + CacheSize);

            Intent intent = new Intent();
            intent.setAction("com.samsung.android.app.watchmanager.widget.getwearablebatterystatus.LEVEL");
            intent.putExtra("batterylevel", BatteryLevel);
            intent.putExtra("chargingmode", ChargingMode);
            intent.putExtra("lockstatusgear", LockStatusGear);
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
            com.samsung.android.hostmanager.utils.Log.d(TAG,"sendBroadcast");
            // sp is set in onCreate; when it is missing only the store is skipped.
            if(sp != null){
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("battery",BatteryLevel);
                editor.putString("charging", ChargingMode);
                editor.putString("storageused",MemoryUsed);
                editor.putString("storagetotal", MemoryTotal);
                editor.putString("storagefree", MemoryRemain);
                editor.apply();
            }
            else{
                com.samsung.android.hostmanager.utils.Log.d(TAG,"SP is null");
            }



            WearableStatusInfo info = new WearableStatusInfo(deviceID, packageName, wearableDeviceInfo.getModelNumber(),
                    wearableDeviceInfo.getDevicePlatformVersion(), wearableDeviceInfo.getDevicePlatform(),
                    wearableDeviceInfo.getDeviceType(), connectStatus, transportType, BatteryLevel,
                    MemoryRemain, MemoryTotal, ExternalMemoryRemain, ExternalMemoryTotal,
                    AppSize, ImageSize, VideoSize, AudioSize, SystemSize, OtherSize, MemoryUsed, CacheSize);

            ICHostManager.getInstance().onWearableStatusInfo(info);


        } else {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status::getWearableDeviceStatus() wearableDeviceInfo is null");
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(final Throwable x) throws T {
        // The unchecked cast lets any Throwable, checked or not, leave a method that declares
        // none; the RuntimeException return type only lets callers write "throw rethrow(x)".
        throw (T) x;
    }

    /**
     * Reports the amount freed by a RAM clean; a missing "cleaned" value is reported as 0, and
     * nothing is sent without stored device info.
     */
    private void getWearableRamCleaned(JSONObject data, String deviceID) {
        Log.i(TAG, "getWearableRamCleaned() starts...");
        String packageName = ICHostManager.getInstance().getPackageNameByDeviceID(deviceID);

        IStatusManager statusManager = null;
        try {
            statusManager = ManagerUtils.getStatusManager(deviceID);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }

        DeviceInfo wearableDeviceInfo = null;

        if (statusManager != null) {
            wearableDeviceInfo = statusManager.getWearableStatus();
        }

        com.samsung.android.hostmanager.utils.Log.d(TAG, "getWearableRamCleaned():: deviceID = " + deviceID);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "getWearableRamCleaned():: packageName = " + packageName);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "getWearableRamCleaned():: data = " + data);

        if (wearableDeviceInfo != null) {
            Integer ramCleanedSize = (Integer) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_RAM_CAEAN_NOW_RES, data,
                    "cleaned");
            if(ramCleanedSize == null)
                ramCleanedSize = 0;

            // send to Watch manager
            WearableRamCleanedInfo info = new WearableRamCleanedInfo(deviceID, ramCleanedSize);
            ICHostManager.getInstance().onWearableRamCleanedInfo(info);

        } else {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "getWearableRamUsageStatus() wearableDeviceInfo is null");
        }
    }

    /**
     * Builds a WearableRamUsageInfo from the RAM totals and the per-app list, stores the totals in
     * the smart manager store and hands the info to ICHostManager.
     */
    private void getWearableRamUsageStatus(JSONObject data, String deviceID) {
        Log.i(TAG, "getWearableRamUsageStatus() starts...");
        String packageName = ICHostManager.getInstance().getPackageNameByDeviceID(deviceID);

        IStatusManager statusManager = null;
        try {
            statusManager = ManagerUtils.getStatusManager(deviceID);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }

        DeviceInfo wearableDeviceInfo = null;

        if (statusManager != null) {
            wearableDeviceInfo = statusManager.getWearableStatus();
        }

        com.samsung.android.hostmanager.utils.Log.d(TAG, "getWearableRamUsageStatus():: deviceID = " + deviceID);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "getWearableRamUsageStatus():: packageName = " + packageName);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "getWearableRamUsageStatus():: data = " + data);

        if (wearableDeviceInfo != null) {
            int RamTotal = (Integer) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_RAM_USAGE_RES, data, "ram_total");
            int RamReserved = (Integer) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_RAM_USAGE_RES, data,
                    "ram_reserved");
            int RemUsed = (Integer) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_RAM_USAGE_RES, data, "ram_used");
            int RamRemain = (Integer) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_RAM_USAGE_RES, data, "ram_remain");
            JSONArray app_array = (JSONArray) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_RAM_USAGE_RES,

                    data,
                    "apps");
            int NumOfApps = app_array.length();

            com.samsung.android.hostmanager.utils.Log.d(TAG, "getWearableRamUsageStatus():: Rem Used = " + RemUsed);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "getWearableRamUsageStatus():: Ram Remain = " + RamRemain);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "getWearableRamUsageStatus():: Ram Reserved = " + RamReserved);

            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("ramtotal", RamTotal);
                editor.putInt("ramused", RemUsed);
                editor.putInt("ramfree", RamRemain);
                editor.apply();
            } else
                com.samsung.android.hostmanager.utils.Log.d(TAG, " mSmartManagerSetupHandler SP is null");

            ArrayList<WearableRamUsageAppInfo> appInfoArray = new ArrayList<WearableRamUsageAppInfo>();

            for (int i = 0; i < NumOfApps; i++) {

                // A failed element read leaves an empty object, so every field of that app falls
                // back to null or 0.
                JSONObject appInfoJson = new JSONObject();
                try {
                    appInfoJson = (JSONObject) app_array.get(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String appName = null;
                String className = null;
                String appIcon = null;
                int ramUsed = 0;
                int cpuUsageRatio = 0;
                try {
                    appName = appInfoJson.getString("app_name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    className = appInfoJson.getString("class_name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    appIcon = appInfoJson.getString("app_icon");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    ramUsed = appInfoJson.getInt("ram_used");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    cpuUsageRatio = appInfoJson.getInt("cpu_usage_ratio");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                WearableRamUsageAppInfo appInfo = new WearableRamUsageAppInfo();
                appInfo.appName = appName;
                appInfo.className = className;
                appInfo.appIcon = appIcon;
                appInfo.ramUsed = ramUsed;
                appInfo.cpuUsageRatio = cpuUsageRatio;

                com.samsung.android.hostmanager.utils.Log.d(TAG, "getWearableRamUsageStatus():: appName = " + appName);
                com.samsung.android.hostmanager.utils.Log.d(TAG, "getWearableRamUsageStatus():: className = " + className);
                com.samsung.android.hostmanager.utils.Log.d(TAG, "getWearableRamUsageStatus():: appIcon = " + appIcon);
                com.samsung.android.hostmanager.utils.Log.d(TAG, "getWearableRamUsageStatus():: ramUsed = " + ramUsed);
                com.samsung.android.hostmanager.utils.Log.d(TAG, "getWearableRamUsageStatus():: cpuUsageRatio = " + cpuUsageRatio);

                appInfoArray.add(appInfo);

            }

            // send to Watch manager
            WearableRamUsageInfo info = new WearableRamUsageInfo(deviceID, RamTotal, RemUsed, RamRemain, RamReserved,

                    appInfoArray);
            ICHostManager.getInstance().onWearableRamUsageInfo(info);

        } else {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "getWearableRamUsageStatus() wearableDeviceInfo is null");
        }
    }

    /**
     * Starts a fresh wearable info query through IUHostManager; remote and null-pointer failures
     * are logged.
     */
    private void getWearableInfo() {
        Log.i(TAG, "getWearableInfo() starts..");

        try {
            IUHostManager.getInstance().getWearableInfo();

        } catch (RemoteException e) {

            e.printStackTrace();

        } catch (NullPointerException e) {

            e.printStackTrace();

        }

    }

    /**
     * Starts a fresh RAM usage query the same way, logging the same failures.
     */
    private void getWearableRamUsageInfo() {
        Log.i(TAG, "getWearableRamUsageInfo() starts...");

        try {

            IUHostManager.getInstance().getWearableRamUsageInfo();

        } catch (RemoteException e) {

            e.printStackTrace();

        } catch (NullPointerException e) {

            e.printStackTrace();

        }

    }

    /**
     * Stores the watch's first-connection flag and passes it to setWearableInitialConnection.
     */
    private void handleFirstConnection(final JSONObject data, final String deviceId) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "handleFirstConnection() starts ... ");

        Boolean initialed = (Boolean) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_FIRST_CONNECTION_RES, data, "data");

        if (initialed != null) {
            isInitialedWatch = initialed.booleanValue();
        }

        Log.d(TAG, "handleFirstConnection() Is first connection = " + isInitialedWatch);
        setWearableInitialConnection(deviceId, isInitialedWatch);
    }

    /**
     * Applies the watch's wear status to the settings setup, the preference and a change
     * notification, in that order.
     */
    private void handleNotificationWhileWearingGear(final JSONObject data, final String deviceId) {
        com.samsung.android.hostmanager.utils.Log.i(TAG, "handleNotificationWhileWearingGear() starts...");

        Integer wearStatus = (Integer) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_NOTIFICATION_SHOW_WHILE_WEARING_GEAR_RES, data, "wear_status");
        com.samsung.android.hostmanager.utils.Log.i(TAG, "handleNotificationWhileWearingGear() [show] show_while_wearing_gear_res wear_status : " + wearStatus);

        SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceId);
        SettingsSetup settingsSetup =  setupmgr.getSettingsSetup();
        if (settingsSetup != null) {
            settingsSetup.setGearWearOnOff(wearStatus);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "handleNotificationWhileWearingGear() [show] SetupManager: setGearWearOnOff() " + settingsSetup.getGearWearOnOff());
        } else {
            com.samsung.android.hostmanager.utils.Log.e(TAG, "handleNotificationWhileWearingGear() settingsSetup is null!");
        }

        PrefUtils.updateGearWearOnOffPref(HMApplication.getAppContext(), "value", wearStatus);

        Utils.notifyGearWearOnOffChanged(HMApplication.getAppContext(), wearStatus);
    }

    /**
     * Sets the socket's initialed flag, derives the EULA-passed field as its inverse, and clears
     * the SCS preferences for an initialed watch. The socket must already exist for the device.
     */
    public void setWearableInitialConnection(final String deviceId, final boolean initial) {
        HMSAPSASocket socket = SAPHolder.getSocketByDeviceId(deviceId);
        socket.isInitialedGear = initial;
        setIsEulaPassed(!socket.isInitialedGear);

        com.samsung.android.hostmanager.utils.Log.i(TAG, "Current Gear is EULA passed state : " + !socket.isInitialedGear);
        if (initial) {
            SamsungAccountController.getInstance().clearSCSPref();
        }
    }

    /**
     * Tells the watch that the setup wizard EULA finished, with the phone's Bluetooth address.
     */
    public void setupWizardEULAFinish(final String btMac, final String deviceID) {
        Log.d(TAG, "setupWizardEULAFinish !!! ");

        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SETUPWIZARD_EULA_FINISHED_REQ, deviceID,
                1, btMac);

        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    /**
     * Reads the per-type flag handleStatusExchangeDone stores, where true means the same wearable
     * returned without being initialed. A known device type without backup-restore support also
     * returns true.
     */
    public boolean getIsRestoreEulaPassNeededDevice(String deviceID) {
        Log.d(TAG, "getIsRestoreEualPassNeededDevice() deviceID = " + deviceID);
        String deviceType = StatusUtils.getDeviceType(deviceID);
        SharedPreferences restoreEualPassPref = FileEncryptionUtils.
                getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bnr_RestoreEulaPassNeededDevicesByType", Context.MODE_PRIVATE);
        boolean ret = restoreEualPassPref.getBoolean(deviceType, false);
        //Check if the current device support BNR or not and based on that show the UX
        com.samsung.android.hostmanager.utils.Log.d(TAG, "checking the deviceType" + deviceType);
        if (deviceType != null && !StatusUtils.isSupportFeatureWearable(deviceID, "support.backuprestore")) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "Diabling the Restore screen because this device does not support BnR feature");
            ret = true;
        }
        com.samsung.android.hostmanager.utils.Log.d(TAG, "getIsRestoreEulaPassNeededDevice() deviceType = " + deviceType + ", ret = " + ret);
        return ret;
    }


    /**
     * Restarts the exchange from the status and host status requests, without asking for watch
     * information first.
     */
    public void startResumeConnect(String deviceID) {
        Log.d(TAG, "startResumeConnect() deviceID = " + deviceID);
        IStatusManager statusManager = null;
        try {
            statusManager = ManagerUtils.getStatusManager(deviceID);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }

        requestGetWearableStatus("connect", deviceID);

        if (statusManager != null) {
            statusManager.getHostDevice().requestGetHostStatus();
        }
    }

    /**
     * Announces the connection with its connected type; the address and name are added only when
     * SAPHolder.getCMConnectType returns 2. A setup handler message with the address follows.
     */
    private void HandleSetupWizardReadyForRestoreRes(String BTAddress) {
        Log.d(TAG, "HandleSetupWizardReadyForRestoreRes() BTAddress = " + BTAddress);
        Intent intent = new Intent();
        intent.setAction("com.samsung.android.app.watchmanager.widget.SAPCONNECT");
        intent.putExtra("ConnectedType", SAPHolder.getConnectedType(BTAddress));
        if (2 == SAPHolder.getCMConnectType(BTAddress)) {
            intent.putExtra("deviceAddress", BTAddress);
            intent.putExtra("deviceName", CommonUtils.getBTName(BTAddress));
        }
        BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);

        // Report to device setup
        Message msg = HMSetupHandler.getInstance().obtainMessage(4006);
        Bundle data = new Bundle();
        data.putString("deviceId", BTAddress);
        msg.setData(data);
        msg.sendToTarget();
    }

    /**
     * Sends the remaining storage from a device status message to the package manager of the
     * device connected under type "Gear", with result 0.
     */
    private void sendStorageInfo(String data) {

        String remainStorage = getRemainStorageSize(data);
        String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        IPackageManager pm = CommonUtils.getPackageManager(deviceID);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "Device id instance for getPMInstance()-->" + deviceID);
        if (pm != null) {
            pm.sendResultForStorage(0, remainStorage);
        } else {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "DeviceManager is null in getPMInstance()");

        }

    }

    /**
     * Returns the "memory_remain" string of a device status message.
     */
    private String getRemainStorageSize(String data) {
        String MemoryRemain = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_DEVICE_STATUS_RES, data,
                "memory_remain");
        android.util.Log.d(TAG, "status:: memory Remain = " + MemoryRemain);
        return MemoryRemain;
    }

    /**
     * Runs once per device on the background thread: when ClockUtils.isSolis is true, seven U03
     * preview images are decoded and written back as PNG at quality 100. The flag is set before
     * the work, so a failed pass is not retried.
     */
    private void fixInvalidPreviewContents(String deviceId) {
        Context context = HMApplication.getAppContext();
        if (!PrefUtils.getPreBooleanWithFilename(context, deviceId, "PrefSettings", "isWatchInvalidImagePatched") && ClockUtils.isSolis(deviceId)) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "fixInvalidPreviewContents()");
            PrefUtils.setPreferenceWithFilename(context, deviceId, "PrefSettings", "isWatchInvalidImagePatched", true);
            String U03_CLOCK_FOLDER = "U03" + File.separator;
            String[] invalidFileNames = {
                    "u03_complication_date_data_kr.png",
                    "u03_complication_date_data_tw.png",
                    "u03_complication_date_data_jp.png",
                    "u03_complication_date_data_hk.png",
                    "u03_complication_date_data_en.png",
                    "u03_complication_date_data_cn.png",
                    "u03_complication_date_data.png"
            };

            String invalidFileLocation = ClockUtils.getClockRscFolderFullPath(context, deviceId) + U03_CLOCK_FOLDER;
            for (int i = 0; i < invalidFileNames.length; i++) {
                String imgpath = invalidFileLocation + invalidFileNames[i];
                com.samsung.android.hostmanager.utils.Log.i(TAG, "Will decode " + imgpath);
                // A file that is missing or does not decode gives null and is left untouched.
                Bitmap bm = BitmapFactory.decodeFile(imgpath);
                if (bm != null) {
                    File file = new File(imgpath);
                    OutputStream outputStream = null;
                    try {
                        // createNewFile does nothing for an existing file; the FileOutputStream
                        // then truncates it before the re-encoded image is written.
                        file.createNewFile();
                        //write the bytes in file
                        outputStream = new FileOutputStream(file);
                        bm.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Asks the watch for all app icons and remembers why, so handleAppsIcon can take the matching
     * next step.
     */
    public void requestAppsIconRequest(String deviceId, ConnectionExchangeJSONReceiver.AppsIconReqType type) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "requestAppsIconRequest() starts, type : " + type.toString());
        // Set before sending so that a fast response already sees the new type.
        mIconReqType = type;

        // After the send the status becomes "requested"; onWearableDisconnected turns that into
        // "none" if the link drops first, and handleAppsIcon turns it into "done".
        JSONSender.getInstance().sendNotSecureMessage(
                JSONUtil.toJSON(JSONUtil.HMMessage.MGR_APPS_ICON_REQ, deviceId, "all").toString());

        // save request status for deviceId
        PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "pref_app_icon_msg",
                deviceId + "_status", "requested");
    }

}
