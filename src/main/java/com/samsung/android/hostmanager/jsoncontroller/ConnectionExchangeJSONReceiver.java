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

/**
 * Singleton receiver for the connection-exchange message set. It maps each registered message ID
 * to its handler and keeps per-connection state in the flags below.
 */
public class ConnectionExchangeJSONReceiver extends JSONReceiver2 {

    private static final String TAG                     = ConnectionExchangeJSONReceiver.class.getSimpleName();
    private static final String IS_DATASYNC_COMPLETED   = "is_data_sync_completed";
    private static final float VERSION_FOR_QM_SYNC      = 3.0f;
    public static final String SEND_VOCREC              = "send_vocrec";
    private final String REQUEST_TYPE_SERVICE = "SERVICE";
    private final String REQUEST_TYPE_ACTIVITY = "ACTIVITY";
    private final String REQUEST_TYPE_BROWSER = "URL";
    public static final String PACKAGE_NAME_SAFETY_ASSURANCE = "com.sec.android.app.safetyassurance";
    private static final String DIRECT_BOOT_MODE_DISABLE = "disable";

    /**
     * These flags are volatile so that writes from one message thread are visible to others
     * without locking.
     */
    private volatile boolean mIsEulaPassedDevice =false;

    private volatile boolean needToGetAppInfo =false;
    public boolean getIsNeedToGetAppInfo(){
        return needToGetAppInfo;
    }

    private volatile boolean isInitialedWatch = false;
    private volatile boolean mIsInitialedGear = false;
    private volatile boolean mIsSendedReadyForRestoreReq = false;

    private volatile JSONObject initSyncJson = null;

    public void setIsEulaPassed(boolean isPassed){
        Log.i(TAG, "uu::setIsEulaPassed = " + isPassed);
        mIsEulaPassedDevice = isPassed;
    }

    public boolean getIsEulaPassed(){
        return mIsEulaPassedDevice;
    }

    private static Handler mConnectionExchangeJSONHandler;

    /**
     * Runs on the main looper. msg.obj must be the device ID as a String, or the cast fails. A
     * RemoteException counts as not connected. Either way the handler only logs.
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

    private BnRHandler mBnRHandler;

    static {
        // Handler bound to a dedicated background thread for long operations
        HandlerThread secondaryThreadForLongOperations = new HandlerThread(TAG + " SecondaryThread") {
            @Override
            protected void onLooperPrepared() {
                super.onLooperPrepared();
                // Runs on the background thread once its looper exists, so the no-argument Handler
                // binds to that thread's looper rather than the caller's. Until this runs,
                // mConnectionExchangeJSONHandler stays null, so code that reads it right after
                // class loading can see null.
                mConnectionExchangeJSONHandler = new Handler();
            }
        };
        // The thread is started once per process in the static initializer, and nothing shown here
        // ever quits it.
        secondaryThreadForLongOperations.start();
    }

    private static JSONReceiver2 instance = null;

    /**
     * The field is typed as the base class, but only this method assigns it, so the cast always
     * succeeds.
     */
    public static ConnectionExchangeJSONReceiver getInstance() {
        if(instance == null) {
            instance = new ConnectionExchangeJSONReceiver();
        }
        return (ConnectionExchangeJSONReceiver) instance;
    }

    public enum AppsIconReqType {
        INTIAL_CONNECTION,
        NORMAL_FULL_SYNC,
        RE_SYNC_AFTER_OOBE_FAILED,
        REQUEST_FROM_PLUGIN
    };
    private volatile AppsIconReqType mIconReqType;

    SharedPreferences sp;

    private volatile int standalone_mode = -1;
    private static final int CONNECTION_FLOW_NORMAL = 0;
    private static final int CONNECTION_FLOW_SYNC_FULL_DATA = 1;
    private static final int CONNECTION_FLOW_SYNC_INFO_ONLY = 2;
    private static final int CONNECTION_FLOW_PREVIOUS = -1;
    private static final int DIALOG_MODE_SHOW_ON_GEAR = 9001;


    private ConnectionExchangeJSONReceiver() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // BnRHandler messages are processed on the main thread, not on the background thread
        // above.
        Looper lp = Looper.getMainLooper();
        if (lp != null) {
            mBnRHandler = new BnRHandler(lp);
        }
        // The preferences are private to this app and are loaded once per onCreate.
        sp = HMApplication.getAppContext().getSharedPreferences("smart_manager_pref", Context.MODE_PRIVATE);
    }

    @Override
    public ConcurrentHashMap<String, JSONController.WorkType> initMessageMap() {

        // Every registered message uses CURRENT_THREAD, so all handlers run on whichever thread
        // delivers the message.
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

        // Dispatches on the message ID. Each ID reaches at most one handler, and IDs that match no
        // branch are only logged.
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
            handleSyncAll(deviceId);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_FIRST_CONNECTION_RES.getMsgId())) {
            handleFirstConnection(data, deviceId);
        }
        else if (msgId.equals(JSONUtil.HMMessage.MGR_EULA_SCREEN_LAUNCHED_RES.getMsgId())) {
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
            // The payload of the storage-clean response is not read. It only triggers a new info
            // request.
            getWearableInfo();
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_WEARABLE_RAM_CAEAN_NOW_RES.getMsgId())) {
            // The RAM-clean response is handled first, and then a fresh RAM usage request follows
            // so the shown usage reflects the clean.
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
            // The agreement state is returned to the sender named in msgFrom, wrapped in an
            // app-message delivery response, over the non-secure channel.
            int result = CommonUtils.isSamsungConnectPPAgreed(HMApplication.getAppContext());
            JSONObject sendObject = JSONUtil.toJSONForGeneral(JSONUtil.HMMessage.MGR_APP_MESSAGE_DELIVERY_RES,
                    JSONUtil.HMMessage.MGR_GENERAL_MESSAGE_SAMSUNG_CONNECT_EULA_STATE_RES,
                    msgFrom, result);
            JSONSender.getInstance().sendNotSecureMessage(sendObject.toString());
        }

        else if (msgId.equals(JSONUtil.HMMessage.MGR_D2D_SYNC_RES.getMsgId())) {
        }
        com.samsung.android.hostmanager.utils.Log.d(TAG, "onDataAvailable() end... msgId : " + msgId);
    }

    /**
     * Keeps the registry keyed to one Bluetooth ID per model name. If the first row stored for
     * this model has a different, non-null ID, every row of that model is deleted before the
     * lookup by deviceId. Only the first returned row is compared.
     */
    private void setDBData(Context context, String deviceId, String model_name) {
        Log.d(TAG, "CM::setDBData()");
        RegistryDbManagerWithProvider provider =new RegistryDbManagerWithProvider();

        List<DeviceRegistryData> devicesDB = provider.queryDevicebyModelNameRegistryData(model_name, HMApplication.getAppContext());
        if (devicesDB != null && devicesDB.size() != 0) {

            String deviceIdInDB = devicesDB.get(0).deviceBtID;
            if (deviceIdInDB != null && !deviceIdInDB.equals(deviceId)) {
                Log.d(TAG, "model_name = " + model_name);
                RegistryDbManagerWithProvider registryDbManagerWithProvider = new RegistryDbManagerWithProvider();
                registryDbManagerWithProvider.deleteDeviceRegistryDataDeviceModelName(model_name, context);
            }
        }
        // Queried again after the possible delete, so a row removed above is treated as absent and
        // goes through the add path.
        devicesDB = provider.queryDevicebyDeviceIdRegistryData(deviceId, context);
        int autoSwitchFeature = 0;
        // Stored as 1 when the wearable reports the autoconnection feature and 0 otherwise.
        if (StatusUtils.isSupportFeatureWearable(deviceId, "support.connection.autoconnection"))
            autoSwitchFeature = 1;
        Log.d(TAG, "CM::autoSwitchFeature = " + autoSwitchFeature);

        String origBTName = CommonUtils.getOriginalBTName(deviceId);
        String aliasName = CommonUtils.getConncectedBTAliasName(deviceId);

        if (devicesDB.size() == 0) {

            Log.d(TAG, "device [" + deviceId + "] does not exist in DB, lets add");
            // Stays 0 if the remote call throws. Otherwise it is 2 when connected and 1 when not.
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
            // A null result from the first insert triggers one retry with the constructor that
            // takes the extra "false" argument. The retry's result is not checked.
            if (provider.addDeviceRegistryData(regData, context) == null) {
                Log.d(TAG, "CM::device is not added...");
                DeviceRegistryData regData1 = new DeviceRegistryData(context.getPackageName(), aliasName, origBTName, deviceId, 1, connectedState, "false", model_name, autoSwitchFeature);
                provider.addDeviceRegistryData(regData1, context);
            }

            RegistryDbManagerWithProvider regDBManager = new RegistryDbManagerWithProvider();
            // The connection type is written as "BT" only for newly added rows. Existing rows keep
            // whatever type they already had.
            regDBManager.updateDeviceConnectionType(deviceId, "BT", context);
        } else {
            // Without a connected alias name, the stored deviceName is written back so the update
            // does not overwrite it with null.
            if (aliasName == null) {
                aliasName = devicesDB.get(0).deviceName;
            }
            String deviceIdNameDB = devicesDB.get(0).deviceFixedName;
            Log.d(TAG, "device [" + deviceId + "] already in DB, dbName : " + deviceIdNameDB + "origBTName :" + origBTName);
            // Existing rows are always set to state 2, whatever isConnected would report.
            provider.updateDeviceConnectionState(deviceId, aliasName, origBTName, 2, model_name, autoSwitchFeature, context);
        }
    }

    private void resetNotificationFromBNR(String deviceId) {
        com.samsung.android.hostmanager.utils.Log.i(TAG, "resetNotificationFromBNR() - " + deviceId);
        // The reset happens only once the gear has finished initialising. If the device has no
        // notification manager, the DeviceNotSupportedException is logged and the reset is
        // skipped.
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

}
