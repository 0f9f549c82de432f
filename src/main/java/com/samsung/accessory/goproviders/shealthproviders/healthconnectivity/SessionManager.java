/*
 * Binds the health connectivity service and opens one application session under the current plugin
 * package name and one device session per connected device. It sends capability data, connection
 * status, register status and wearable messages through those sessions. mSessionIdMap maps each
 * seed (the package name or a device id) to the session id that a session listener's onConnected
 * reports, and each send looks that id up first. When the id or the service binding is missing,
 * the data is stored as a MessageData on the application queue or on a per-device queue, and
 * addDataInQueueAndRequestSession asks for binding. The matching session listener's onConnected
 * later drains that queue through the same send methods. Incoming capability data goes out as
 * intents or to ManagerToShealthCapability, and incoming messages go to WearableMessageManager,
 * while a service disconnect clears the binding flag and every stored session id.
 */
package com.samsung.accessory.goproviders.shealthproviders.healthconnectivity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.samsung.accessory.goproviders.shealthproviders.capability.ManagerToShealthCapability;
import com.samsung.accessory.goproviders.shealthproviders.constants.Constants;
import com.samsung.accessory.goproviders.shealthproviders.device.DeviceInfo;
import com.samsung.accessory.goproviders.shealthproviders.device.DeviceStatusMonitorInternal;
import com.samsung.accessory.goproviders.shealthproviders.device.connection.ConnectionMonitorInternal;
import com.samsung.accessory.goproviders.shealthproviders.mobileconnection.MobileConnectionReceiver;
import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.accessory.goproviders.shealthproviders.view.ShealthProvidersApplication;
import com.samsung.accessory.goproviders.shealthproviders.wearablemessage.WearableMessageHeader;
import com.samsung.accessory.goproviders.shealthproviders.wearablemessage.WearableMessageManager;
import com.samsung.android.sdk.healthconnectivity.HealthConnectivityApplicationSession;
import com.samsung.android.sdk.healthconnectivity.HealthConnectivityCapability;
import com.samsung.android.sdk.healthconnectivity.HealthConnectivityConnection;
import com.samsung.android.sdk.healthconnectivity.HealthConnectivityDevice;
import com.samsung.android.sdk.healthconnectivity.HealthConnectivityDeviceSession;
import com.samsung.android.sdk.healthconnectivity.HealthConnectivityMessage;
import com.samsung.android.sdk.healthconnectivity.HealthConnectivitySession;
import com.samsung.android.sdk.healthconnectivity.object.WearableMessage;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager {
    private static final String TAG = "SHealth_Provider - SessionManager";

    /**
     * Sub-tags are prefixed to log lines so that capability, device-status and message traffic can
     * be told apart in one log stream.
     */
    private static final String SUB_TAG_CAPABILITY = "HealthProvider_Capability ";
    private static final String SUB_TAG_DEVICE_STATUS = "HealthProvider_DeviceStatus ";
    private static final String SUB_TAG_WEARABLE_MESSAGE = "HealthProvider_WearableMessage ";
    // Private constructor make SessionManager is singleton
    private static SessionManager mInstance = new SessionManager();

    /**
     * Set true in the service connection listener's onConnected and false in its onDisConnected.
     * It is static so that isSamsungHealthBindingValid can read it without the instance. The
     * connection and register sends test this flag rather than a session id.
     */
    private static boolean mSamsungHealthBindingValid = false;

    /**
     * Holds seeds for which data was queued while no session existed. Each seed is held at most
     * once, because addDataInQueueAndRequestSession checks contains before offering.
     */
    private Queue<String> mSessionRequestIdQueue;

    /**
     * Session listeners put entries on connect and remove them on disconnect. An absent key means
     * sends for that seed are queued instead of sent.
     */
    private Map<String, String> mSessionIdMap;
    /**
     * A single FIFO for everything waiting on the application session or the binding, including
     * connection and register status whatever their seed.
     */
    private Queue<MessageData> mApplicationDataQueue;
    /**
     * Holds one FIFO per device seed, created on first use by addDataInQueue. Map entries stay
     * after their queue is drained, so an empty queue can remain under a seed.
     */
    private Map<String, Queue<MessageData>> mDeviceDataQueueMap;

    /**
     * Chooses which queue data goes to and which drain runs when a session connects.
     */
    private enum SessionType {
        APPLICATION,
        DEVICE
    }

    /**
     * Tells a drain which send a queued entry is replayed through. CONNECTION and REGISTER hold
     * JSON from the status JSON builders, MESSAGE holds getMessageJsonString output, and
     * CAPABILITY holds the raw capability text.
     */
    private enum DataType {
        CAPABILITY,
        REGISTER,
        CONNECTION,
        MESSAGE
    }

    /**
     * A fixed queued item: the kind of data, the seed whose session it waits for, and the payload
     * string that is replayed when a drain reaches it.
     */
    private static class MessageData {
        private DataType mDataType;
        private String mSessionIdSeed;
        private String mData;

        public MessageData(DataType dataType, String sessionIdSeed, String data) {
            mDataType = dataType;
            mSessionIdSeed = sessionIdSeed;
            mData = data;
        }

        public DataType getDataType() {
            return mDataType;
        }

        public String getSessionIdSeed() {
            return mSessionIdSeed;
        }

        public String getData() {
            return mData;
        }
    }

    /**
     * The static field initializer is the only caller, so the queues and the map start empty once
     * for the single instance.
     */
    private SessionManager() {
        WLOG.d(TAG, "[START] SessionManager()");
        mSessionRequestIdQueue = new LinkedBlockingDeque<>();
        mSessionIdMap = new ConcurrentHashMap();

        mApplicationDataQueue = new LinkedBlockingDeque<>();
        mDeviceDataQueueMap = new ConcurrentHashMap<>();

    }

    public static SessionManager getInstance() {
        return mInstance;
    }

    public static boolean isSamsungHealthBindingValid() {
        return mSamsungHealthBindingValid;
    }

    /**
     * Does not bind at once. It posts a delayed message whose handler later calls shealthBinding.
     */
    public void onReceiveRequestOpenSession() {
        sendHealthBindingMessage();
    }

    /**
     * Opens only the sessions that are missing: the application session keyed by the plugin
     * package name, then a device session for each device that ConnectionMonitorInternal reports
     * as connected. Seeds that already have a session id are skipped, so repeated calls leave live
     * sessions alone.
     */
    private void requestAllSession() {
        WLOG.d(TAG, "requestAllSession");
        if(mSessionIdMap.get(FunctionUtil.getCurrentPluginPackageName()) == null) {
            openApplicationSession(FunctionUtil.getCurrentPluginPackageName());
        }

        List<DeviceInfo> deviceInfoList = ConnectionMonitorInternal.getInstance().getConnectedDeviceList();
        for(final DeviceInfo deviceInfo : deviceInfoList) {
            if(mSessionIdMap.get(deviceInfo.getId()) == null) {
                openDeviceSession(deviceInfo.getId());
            }
        }
    }

    /**
     * Registers the shared application listeners with the service. The session id is known only
     * later, when mApplicationSessionListener.onConnected stores it. A RemoteException is logged,
     * and the seed then stays without a session.
     */
    private void openApplicationSession(String id) {
        try {
            WLOG.d(TAG, "openApplicationSession id : " + id);
            HealthConnectivityApplicationSession.openSession(
                    id,
                    mApplicationSessionListener,
                    mApplicationCapabilityListener,
                    mApplicationDeviceStatusListener,
                    mApplicationMessageListener);
        } catch (RemoteException e) {
            WLOG.logThrowable(TAG, e);
        }
    }

    /**
     * Each device gets its own session listener that captures its id. This lets onConnected store
     * the session id under that device seed and drain only that device's queue. The capability and
     * message listeners are shared by all device sessions.
     */
    private void openDeviceSession(final String id) {
        WLOG.d(TAG, "openDeviceSession id : " + id);

        HealthConnectivitySession.SessionListener deviceSessionListener =
                new HealthConnectivitySession.SessionListener() {
                    @Override
                    public void onConnected(String sessionId) {
                        WLOG.d(TAG, "deviceSessionListener. session onConnected(), sessionId : " + sessionId);
                        // The id must be stored before the drain, because checkDeviceDataQueue
                        // stops at the first entry whose seed has no session id.
                        mSessionIdMap.put(id, sessionId);
                        checkDataQueue(SessionType.DEVICE, id);
                    }

                    @Override
                    public void onDisConnected(String sessionId) {
                        WLOG.d(TAG, "deviceSessionListener. session onDisConnected(), client ID : " + sessionId);
                        // Only this device's entry is removed. Its queue is kept and drains on the
                        // next connect.
                        mSessionIdMap.remove(id);
                    }
                };

        try {
            HealthConnectivityDeviceSession.openSession(
                    id,
                    deviceSessionListener,
                    mDeviceCapabilityListener,
                    mDeviceMessageListener);
        } catch (RemoteException e) {
            WLOG.logThrowable(TAG, e);
        }
    }

    /**
     * Selects the route in sendCapability. Only DEVICE_HEALTH and APPLICATION_HEALTH have cases
     * there, so APPLICATION_DEVICE matches none and sendCapability returns false.
     */
    public enum CapabilityPassType {
        DEVICE_HEALTH,
        APPLICATION_HEALTH,
        APPLICATION_DEVICE,
    }

    /**
     * shealthBinding passes this listener to connectService. Its callbacks drive the binding flag
     * that the status sends and shealthBinding test.
     */
    private HealthConnectivityConnection.ServiceConnectionListener mServiceConnectionStatusListener
            = new HealthConnectivityConnection.ServiceConnectionListener() {

        @Override
        public void onConnected() {
            WLOG.d(TAG, "mServiceConnectionStatusListener.onConnected() shealth wearable - service onConnected()");
            // The flag must be true before any drain runs, because drains replay connection and
            // register status through methods that check it. Any exception while opening sessions
            // is caught and logged, so the callback still returns normally.
            mSamsungHealthBindingValid = true;
            try {
                requestAllSession();
            } catch (Exception e) {
                WLOG.d(TAG, "exception : " + e.toString());
            }
        }

        @Override
        public void onDisConnected() {
            WLOG.d(TAG, "mServiceConnectionStatusListener.onDisConnected() shealth wearable - service onDisConnected()");
            mSamsungHealthBindingValid = false;

            // Drop every session id, since none is valid without the service
            String sessionId = mSessionIdMap.get(FunctionUtil.getCurrentPluginPackageName());
            // The application entry is looked up first only to log whether it was present. The
            // loop below then removes all remaining entries, device seeds included.
            if(sessionId == null) {
                WLOG.d(TAG, "mServiceConnectionStatusListener.onDisConnected() Already removed sessionIdSeed : " +
                        FunctionUtil.getCurrentPluginPackageName());
            } else {
                mSessionIdMap.remove(FunctionUtil.getCurrentPluginPackageName());
                WLOG.d(TAG, "mServiceConnectionStatusListener.onDisConnected() Removed sessionIdSeed : " +
                        FunctionUtil.getCurrentPluginPackageName() + ", sessionId : " + sessionId);
            }

            // Removing through the entry-set iterator of a ConcurrentHashMap deletes from the map
            // itself, so the map ends empty. Queued data is kept and waits for the next connect.
            Iterator<Map.Entry<String, String>> iter = mSessionIdMap.entrySet().iterator();
            while(iter.hasNext()) {
                Map.Entry<String, String> entry= iter.next();
                String tempSessionIdSeed = entry.getKey();
                String tempSessionId = entry.getValue();
                WLOG.d(TAG, "mServiceConnectionStatusListener.onDisConnected() Removed sessionIdSeed  : " +
                        tempSessionIdSeed + ", sessionId : " + tempSessionId);

                iter.remove();
            }
        }
    };



    /**
     * Shared by application sessions. onConnected records the id under the plugin package name and
     * drains the application queue. onDisConnected removes only that entry, so later application
     * sends are queued again.
     */
    private HealthConnectivitySession.SessionListener mApplicationSessionListener
            = new HealthConnectivitySession.SessionListener() {
        @Override
        public void onConnected(String sessionId) {
            WLOG.d(TAG, "ApplicationSessionListener. session onConnected(), sessionId : " + sessionId);
            mSessionIdMap.put(FunctionUtil.getCurrentPluginPackageName(), sessionId);
            // Storing the id first lets the drain's session check pass for capability and message
            // entries seeded with the package name.
            checkDataQueue(SessionType.APPLICATION, FunctionUtil.getCurrentPluginPackageName());
        }

        @Override
        public void onDisConnected(String sessionId) {
            WLOG.d(TAG, "ApplicationSessionListener. session onDisConnected(), client ID : " + sessionId);
            mSessionIdMap.remove(FunctionUtil.getCurrentPluginPackageName());
        }
    };

    /**
     * onReceived only logs. onResponsed parses the reply as JSON, hands it to
     * ManagerToShealthCapability and then resends the current device status.
     */
    private HealthConnectivityCapability.CapabilityListener mApplicationCapabilityListener
            = new HealthConnectivityCapability.CapabilityListener() {
        @Override
        public void onReceived(byte[] data, int dataSize) {
            String param = new String(data, Charset.forName("UTF-8"));
            WLOG.d(TAG, SUB_TAG_CAPABILITY + "ApplicationCapabilityListener.onReceived() : " + param);
        }

        @Override
        public void onResponsed(int responseCode, byte[] data, int dataSize) {
            // A null payload is logged and dropped before decoding, since constructing a String
            // from a null array throws.
            if(data == null) {
                WLOG.e(TAG, SUB_TAG_CAPABILITY + "data is null");
                return;
            }

            String param = new String(data, Charset.forName("UTF-8"));
            WLOG.d(TAG, SUB_TAG_CAPABILITY + "ApplicationCapabilityListener.onResponsed() data : " + param);

            try {
                JSONObject jsonData = new JSONObject(param);
                ManagerToShealthCapability.capabilityReceived(jsonData, false);

                // This runs only after the JSON parses and capabilityReceived returns, so a
                // malformed reply sends no status.
                ConnectionMonitorInternal.getInstance().sendCurrentDeviceStatus();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Called when the service asks for device state. It answers by asking
     * ConnectionMonitorInternal, and DeviceStatusMonitorInternal when supported, to push their
     * current status.
     */
    private HealthConnectivityDevice.DeviceListener mApplicationDeviceStatusListener
            = new HealthConnectivityDevice.DeviceListener() {

        @Override
        public void onRequested() {
            WLOG.d(TAG, SUB_TAG_CAPABILITY + "ApplicationDeviceStatusListener.onRequested()");
            // Register status is only sent where register and suspended states are supported
            if(FunctionUtil.isSupportRegisterAndSuspendedState()) {
                DeviceStatusMonitorInternal.getInstance().sendCurrentRegisterStatus();
            }
            ConnectionMonitorInternal.getInstance().sendCurrentDeviceStatus();
        }
    };

    /**
     * Decodes the bytes with the platform default charset, unlike the UTF-8 capability listeners.
     * It wraps the JSON in a WearableMessage and hands it to WearableMessageManager. A payload
     * that is not valid JSON is printed and dropped.
     */
    private HealthConnectivityMessage.MessageListener mApplicationMessageListener
            = new HealthConnectivityMessage.MessageListener() {

        @Override
        public void onReceived(byte[] data, int dataSize) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(new String(data));

                WLOG.d(TAG, "SHealth_Provider - SessionManagerMessageListener.onReceived jsonObject : " + jsonObject);
                WearableMessage wearableMessage = new WearableMessage(jsonObject);
                WearableMessageManager.getInstance().onReceiveWearableMessage(wearableMessage);

                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Both callbacks forward the payload as the CAPABILITY_INFO extra of an intent: first under
     * the current action, then once more for each connected device whose type matches the backward
     * device type.
     */
    private HealthConnectivityCapability.CapabilityListener mDeviceCapabilityListener
            = new HealthConnectivityCapability.CapabilityListener() {
        @Override
        public void onReceived(byte[] data, int dataSize) {
            String param = new String(data, Charset.forName("UTF-8"));
            WLOG.d(TAG, SUB_TAG_CAPABILITY + "DeviceCapabilityListener.onRequest() : " + param);
            sendCapabilityToWearableDevice("com.samsung.shealth.REQUEST_CAPABILITY", param);
            // Gear S2 devices also get the capability under the backward action
            List<DeviceInfo> deviceInfoList = ConnectionMonitorInternal.getInstance().getConnectedDeviceList();
            // The backward intent is sent once per matching device. For example, two matching
            // devices produce two identical backward intents after the first one.
            for(DeviceInfo deviceInfo : deviceInfoList) {
                if(deviceInfo.getDeviceType() == Constants.DeviceInformationBackward.GearS2.getHealthDeviceType()) {
                    sendCapabilityToWearableDevice("com.samsung.android.app.shealth.REQUEST_CAPABILITY", param);
                }
            }
        }

        @Override
        public void onResponsed(int responseCode, byte[] data, int dataSize) {
            // The payload goes out under the RESPONSE actions. An exception from a send or from
            // the device list is logged and stops any backward sends that remain.
            String param = new String(data, Charset.forName("UTF-8"));
            WLOG.d(TAG, SUB_TAG_CAPABILITY + "DeviceCapabilityListener.onResponse() : " + param);

            try {
                sendCapabilityToWearableDevice("com.samsung.shealth.RESPONSE_CAPABILITY", param);
                // Gear S2 devices also get the capability under the backward action
                List<DeviceInfo> deviceInfoList = ConnectionMonitorInternal.getInstance().getConnectedDeviceList();
                for(DeviceInfo deviceInfo : deviceInfoList) {
                    if(deviceInfo.getDeviceType() == Constants.DeviceInformationBackward.GearS2.getHealthDeviceType()) {
                        sendCapabilityToWearableDevice("com.samsung.android.app.shealth.RESPONSE_CAPABILITY", param);
                    }
                }
            } catch(Exception e) {
                WLOG.logThrowable(TAG, e);
            }
        }
    };

    /**
     * Parses the bytes as JSON into a WearableMessage, logs its header fields and passes it to
     * WearableMessageManager, the same receiver that application messages use.
     */
    private HealthConnectivityMessage.MessageListener mDeviceMessageListener
            = new HealthConnectivityMessage.MessageListener() {

        @Override
        public void onReceived(byte[] data, int dataSize) {
            JSONObject jsonObject;
            WearableMessage wearableMessageData;
            try {
                jsonObject = new JSONObject(new String(data));
                wearableMessageData = new WearableMessage(jsonObject);
                WLOG.d(TAG, SUB_TAG_WEARABLE_MESSAGE + "DeviceMessageListener.onReceive() " +
                        " messageType : " + wearableMessageData.getMessage() +
                        ", sequenceNumber : " + wearableMessageData.getSequence_num() +
                        ", sender : " + wearableMessageData.getSender() +
                        ", receiver : " + wearableMessageData.getReceiver() +
                        ", deviceType : " + wearableMessageData.getDevice() +
                        ", version : " + wearableMessageData.getVersion());
                WearableMessageManager.getInstance().onReceiveWearableMessage(wearableMessageData);
            } catch (JSONException e) {
                WLOG.logThrowable(TAG, e);
            }

        }
    };

    /**
     * Puts the capability text in the CAPABILITY_INFO extra of an intent with the given action and
     * hands it to MobileConnectionReceiver.sendMessage.
     */
    private void sendCapabilityToWearableDevice(String intentAction, String capabilityInfo) {
        WLOG.d(TAG, "sendCapabilityToWearableDevice() action : " + intentAction);
        Intent intent = new Intent(intentAction);
        intent.putExtra("CAPABILITY_INFO", capabilityInfo);
        MobileConnectionReceiver.sendMessage(intent);
    }

    /**
     * When the binding is already valid, the service is not reconnected and missing sessions are
     * requested directly. Otherwise connectService is called, and
     * mServiceConnectionStatusListener.onConnected requests the sessions once binding completes.
     */
    private void shealthBinding() {
        if(isSamsungHealthBindingValid()) {
            WLOG.d(TAG, "Already binded");
            requestAllSession();
        } else {
            Context context = ShealthProvidersApplication.getAppContext();
            WLOG.d(TAG, "shealthBinding()");
            HealthConnectivityConnection.connectService(context, mServiceConnectionStatusListener);
        }
    }

    /**
     * Replays a message that was queued as a JSON string. Version 5.03 and later go through the
     * node-addressed send, older versions through the device-type send. If parsing fails it
     * returns false, and the entry, already polled, is gone.
     */
    private boolean sendWearableMessage(String sessionIdSeed, String message) {
        WLOG.d(TAG, "sendWearableMessage() sessionIdSeed : " + sessionIdSeed);
        WearableMessage wearableMessage;

        try {
            wearableMessage = new WearableMessage(message);
        } catch (Exception e) {
            WLOG.logThrowable(TAG, e);
            return false;
        }

        // For example, a queued message with version 5.03 replays with its source and destination
        // nodes, while one with version 5.02 replays with its device field.
        if(wearableMessage.getVersion() >= 5.03) {
            return sendDeviceWearableMessageV5_03(sessionIdSeed, wearableMessage.getMessage(),
                    wearableMessage.getSequence_num(), wearableMessage.getSender(),
                    wearableMessage.getReceiver(), wearableMessage.getSourceNode(),
                    wearableMessage.getDestinationNode(),
                    wearableMessage.getVersion(), wearableMessage.getType(), wearableMessage.getBody());
        }

        return sendDeviceWearableMessage(sessionIdSeed, wearableMessage.getMessage(),
                wearableMessage.getSequence_num(), wearableMessage.getSender(),
                wearableMessage.getReceiver(), wearableMessage.getDevice(),
                wearableMessage.getVersion(), wearableMessage.getType(), wearableMessage.getBody());
    }

    /**
     * Public send for a built message header. It returns whatever the chosen send returns, which
     * is also false when the data was queued for lack of a session.
     */
    public boolean sendWearableMessage(String sessionIdSeed, WearableMessageHeader wearableMessage) {
        boolean result;
        WLOG.d(TAG, "sendWearableMessage() wearableMessage.getVersion() : " + wearableMessage.getVersion());

        // Version 5.03 and later address source and destination nodes instead of a device type
        if(wearableMessage.getVersion() >= 5.03) {
            result = sendDeviceWearableMessageV5_03(sessionIdSeed, wearableMessage.getMessage(),
                    wearableMessage.getSequence_num(), wearableMessage.getSender(),
                    wearableMessage.getReceiver(), wearableMessage.getSource_node(),
                    wearableMessage.getDestination_node(),
                    wearableMessage.getVersion(), wearableMessage.getType(), wearableMessage.getBody());
        } else if(wearableMessage.getVersion() >= 5.02) {
            result = sendDeviceWearableMessage(sessionIdSeed, wearableMessage.getMessage(),
                    wearableMessage.getSequence_num(), wearableMessage.getSender(),
                    wearableMessage.getReceiver(), wearableMessage.getDevice(),
                    wearableMessage.getVersion(), wearableMessage.getType(), wearableMessage.getBody());
        } else {
            result = sendDeviceWearableMessage(sessionIdSeed, wearableMessage.getMessage(),
                    wearableMessage.getSequence_num(), wearableMessage.getSender(),
                    wearableMessage.getReceiver(), wearableMessage.getDevice(),
                    wearableMessage.getVersion(), wearableMessage.getType(), wearableMessage.getBody());
        }

        return result;
    }

    /**
     * Sends a node-addressed message on the session mapped to sessionIdSeed. REQUEST and RESPONSE
     * go to the service and return its result, while REQUEST_ONLY and ERROR are only logged and
     * reported as sent. Without a session id the message is serialized and queued, and false is
     * returned.
     */
    public boolean sendDeviceWearableMessageV5_03(String sessionIdSeed, String messageType, int sequenceNumber,
                                           String sender, String receiver, String sourceNode,
                                           String destinationNode, double version, String type, String data) {
        String sessionId = mSessionIdMap.get(sessionIdSeed);
        if(sessionId != null) {
            WLOG.d(TAG, SUB_TAG_WEARABLE_MESSAGE + "sendDeviceWearableMessage() " +
                    " messageType : " + messageType +
                    ", sequenceNumber : " + sequenceNumber +
                    ", sender : " + sender +
                    ", receiver : " + receiver +
                    ", destinationNode : " + destinationNode +
                    ", version : " + version);

            if (messageType.equals("REQUEST")) {
                return HealthConnectivityMessage.requestMessage(mSessionIdMap.get(sessionIdSeed), sequenceNumber, sender,
                        receiver, sourceNode, destinationNode, version, type, data);
            } else if(messageType.equals("RESPONSE")) {
                return HealthConnectivityMessage.responseMessage(mSessionIdMap.get(sessionIdSeed), sequenceNumber, sender,
                        receiver, sourceNode, destinationNode, version, type, data);
            } else if(messageType.equals("REQUEST_ONLY")) {
                WLOG.d(TAG, "sendWearableMessage() REQUEST_ONLY");
                return true;
            } else if(messageType.equals("ERROR")) {
                WLOG.d(TAG, "sendWearableMessage() ERROR");
                return true;
            }
        }
        // Unknown message types also end up queued here
        WLOG.d(TAG, SUB_TAG_WEARABLE_MESSAGE + "Session is invalid");

        // The seed chooses the queue: the plugin package name goes to the application queue, and
        // any other seed is treated as a device id. With a null device type, getMessageJsonString
        // writes no device field, and it writes node fields only when both nodes are non-null.
        if(FunctionUtil.getCurrentPluginPackageName().equals(sessionIdSeed)) {
            addDataInQueueAndRequestSession(SessionType.APPLICATION, DataType.MESSAGE, sessionIdSeed,
                    getMessageJsonString(messageType, sequenceNumber, sender, receiver,
                            sourceNode, destinationNode, null, version, type, data));
        } else {
            addDataInQueueAndRequestSession(SessionType.DEVICE, DataType.MESSAGE, sessionIdSeed,
                    getMessageJsonString(messageType, sequenceNumber, sender, receiver,
                            sourceNode, destinationNode, null, version, type, data));
        }
        return false;
    }

    /**
     * Unlike the 5.03 form, this queues only when there is no session id, choosing the queue by seed
     * as the 5.03 form does. An unknown messageType with a live session returns false and is not queued. The two
     * REMOTE action strings are also accepted as request and response types.
     */
    @Deprecated
    private boolean sendDeviceWearableMessage(String sessionIdSeed, String messageType, int sequenceNumber,
            String sender, String receiver, String deviceType, double version, String type, String data) {
        boolean result;
        String sessionId = mSessionIdMap.get(sessionIdSeed);
        if(sessionId != null) {
            WLOG.d(TAG, SUB_TAG_WEARABLE_MESSAGE + "sendDeviceWearableMessage() " +
                            " messageType : " + messageType +
                            ", sequenceNumber : " + sequenceNumber +
                            ", sender : " + sender +
                            ", receiver : " + receiver +
                            ", deviceType : " + deviceType +
                            ", version : " + version);

            // The two REMOTE action branches below call the same request and response methods as
            // REQUEST and RESPONSE.
            if (messageType.equals("REQUEST")) {
                result = HealthConnectivityMessage.requestMessage(mSessionIdMap.get(sessionIdSeed), sequenceNumber, sender,
                        receiver, deviceType, version, type, data);
            } else if(messageType.equals("RESPONSE")) {
                result = HealthConnectivityMessage.responseMessage(mSessionIdMap.get(sessionIdSeed), sequenceNumber, sender,
                        receiver, deviceType, version, type, data);
            } else if(messageType.equals("REQUEST_ONLY")) {
                result = true;
                WLOG.d(TAG, "sendWearableMessage() REQUEST_ONLY");
            } else if(messageType.equals("ERROR")) {
                result = true;
                WLOG.d(TAG, "sendWearableMessage() ERROR");
            } else if(messageType.equals("com.samsung.tizengear.shealth.REMOTE_REQUEST")) {
                result = HealthConnectivityMessage.requestMessage(mSessionIdMap.get(sessionIdSeed), sequenceNumber, sender,
                        receiver, deviceType, version, type, data);
            } else if(messageType.equals("com.samsung.tizengear.shealth.REMOTE_RESPONSE")) {
                result = HealthConnectivityMessage.responseMessage(mSessionIdMap.get(sessionIdSeed), sequenceNumber, sender,
                        receiver, deviceType, version, type, data);
            } else {
                result = false;
                WLOG.e(TAG, "sendWearableMessage() Invalid messageType : " + messageType);
            }
        } else {
            result = false;
            WLOG.d(TAG, SUB_TAG_WEARABLE_MESSAGE + "Session is invalid");
            // The queued JSON comes from the device-type getMessageJsonString, which carries no
            // node fields. The replay in sendWearableMessage picks its send again from the stored
            // version.
            addDataInQueueAndRequestSession(FunctionUtil.getCurrentPluginPackageName().equals(sessionIdSeed)
                    ? SessionType.APPLICATION : SessionType.DEVICE, DataType.MESSAGE, sessionIdSeed,
                    getMessageJsonString(messageType, sequenceNumber, sender, receiver, deviceType, version, type, data));
        }
        return result;
    }

    /**
     * Encodes the text as UTF-8 and sends it on the session mapped to sessionIdSeed. The two
     * handled routes differ only in which queue receives the capability when there is no session
     * id. The result is the service's request result, or false when the capability was queued.
     */
    public boolean sendCapability(CapabilityPassType capabilityPassType, String sessionIdSeed, String capabilityInfo) {
        boolean result = false;
        WLOG.d(TAG, SUB_TAG_CAPABILITY + "sendCapability() capabilityPassType : " + capabilityPassType + ", sessionIdSeed : " + sessionIdSeed);
        WLOG.debug(TAG, SUB_TAG_CAPABILITY + "sendCapability() data : " + capabilityInfo);
        switch(capabilityPassType) {
            case DEVICE_HEALTH: {
                String sessionId = mSessionIdMap.get(sessionIdSeed);
                if(sessionId != null) {
                    result = HealthConnectivityCapability.request(mSessionIdMap.get(sessionIdSeed),
                            capabilityInfo.getBytes(Charset.forName("UTF-8")));
                } else {
                    WLOG.d(TAG, SUB_TAG_CAPABILITY + "sendCapability() Session is invalid");
                    addDataInQueueAndRequestSession(SessionType.DEVICE, DataType.CAPABILITY, sessionIdSeed, capabilityInfo);
                }
                break;
            }
            case APPLICATION_HEALTH: {
                String sessionId = mSessionIdMap.get(sessionIdSeed);
                if(sessionId != null) {
                    result = HealthConnectivityCapability.request(mSessionIdMap.get(sessionIdSeed),
                            capabilityInfo.getBytes(Charset.forName("UTF-8")));
                } else {
                    WLOG.d(TAG, SUB_TAG_CAPABILITY + "sendCapability() Session is invalid");
                    addDataInQueueAndRequestSession(SessionType.APPLICATION, DataType.CAPABILITY, sessionIdSeed, capabilityInfo);
                }
                break;
            }
        }
        return result;
    }

    /**
     * Replays a queued connection status by reading the four fields written by
     * getConnectionStatusJsonString and calling the public overload. It returns true once that
     * call is made, whatever the call returns. A missing field or bad JSON returns false, and the
     * already-polled data is lost.
     */
    private boolean sendConnectionStatus(String dataString) {
        boolean isConnectionStatusSent = false;

        JSONObject jsonObject;
        try {
            WLOG.d(TAG, "sendConnectionStatus  jsonObjectString : " + dataString);
            jsonObject = new JSONObject(dataString);
            String deviceId = jsonObject.getString("device_id");
            String packageName = jsonObject.getString("package_name");
            int connectionStatus = jsonObject.getInt("connection_status");
            int suspendedMode = jsonObject.getInt("suspended_mode");

            sendConnectionStatus(deviceId, packageName, connectionStatus, suspendedMode);
            isConnectionStatusSent = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isConnectionStatusSent;
    }

    /**
     * Sending is gated by the service binding, not by a session id. Without a binding, the status
     * is queued on the application queue with packageName as its seed. The drain sends it once
     * the application session connects.
     */
    public boolean sendConnectionStatus(String deviceId, String packageName,
            int connectionStatus, int suspendedMode) {
        WLOG.d(TAG, SUB_TAG_DEVICE_STATUS + "sendConnectionStatus() " +
                "deviceId : " + deviceId + ", packageName : " + packageName + ", " +
                "connectionStatus : " + connectionStatus + ", suspendedMode : " + suspendedMode);

        boolean result;
        try {
            if(mSamsungHealthBindingValid) {
                HealthConnectivityDevice.Result result1;
                result1 = HealthConnectivityDevice.setConnectionStatus(deviceId, packageName, connectionStatus, suspendedMode);
                // The two illegal-state results are logged as errors but count as handled and give
                // true. Binding, IO, parsing and unknown errors give false. For example, SUCCESS
                // gives true and ERROR_IO_EXCEPTION gives false.
                switch(result1) {
                    case ERROR_BINDING_FAIL :
                    case ERROR_IO_EXCEPTION :
                    case ERROR_PARSING_EXCEPTION :
                    case ERROR_UNKNOWN :
                        WLOG.e(TAG, "Exception : " + result1);
                        result = false;
                        break;
                    case ERROR_ILLEGAL_STATE_NOT_REGISTERED :
                        WLOG.e(TAG, "ERROR_ILLEGAL_STATE_NOT_REGISTERED : " + result1);
                        result = true;
                        break;
                    case ERROR_ILLEGAL_STATE_NOT_UNREGISTERED :
                        WLOG.e(TAG, "ERROR_ILLEGAL_STATE_NOT_UNREGISTERED : " + result1);
                        result = true;
                        break;
                    case SUCCESS :
                        result = true;
                        break;
                    default:
                        WLOG.e(TAG, "Invalid result : " + result1);
                        result = false;
                        break;
                }
            } else {
                WLOG.d(TAG, SUB_TAG_DEVICE_STATUS + "sendConnectionStatus() Service binding status is invalid");
                result = false;
                // Queued with packageName as its seed. Connection entries skip the session-id
                // check in checkApplicationDataQueue, so the next application drain resends them
                // even if that seed has no session entry.
                addDataInQueueAndRequestSession(SessionType.APPLICATION, DataType.CONNECTION, packageName,
                        getConnectionStatusJsonString(deviceId, packageName, connectionStatus, suspendedMode));
            }
        } catch (RemoteException e) {
            // A RemoteException from the service call gives false, and the status is not queued.
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Register counterpart of the connection replay. It reads model_name, device_id, package_name
     * and register_status and calls the public overload, returning true once that call is made.
     */
    private boolean sendRegisterStatus(String dataString) {
        boolean isConnectionStatusSent = false;

        JSONObject jsonObject;
        try {
            WLOG.d(TAG, "sendRegisterStatus  jsonObjectString : " + dataString);
            jsonObject = new JSONObject(dataString);
            String modelName = jsonObject.getString("model_name");
            String deviceId = jsonObject.getString("device_id");
            String packageName = jsonObject.getString("package_name");
            int registerStatus = jsonObject.getInt("register_status");

            sendRegisterStatus(modelName, deviceId, packageName, registerStatus);
            isConnectionStatusSent = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isConnectionStatusSent;
    }

    /**
     * Uses the same binding gate and result mapping as sendConnectionStatus. Note that the service
     * call takes deviceId, packageName, modelName in that order, not in the order of this method's
     * parameters.
     */
    public boolean sendRegisterStatus(String modelName, String deviceId,
                                      String packageName, int registerStatus) {
        WLOG.d(TAG, SUB_TAG_DEVICE_STATUS + "sendRegisterStatus() ");
        boolean result;
        try {
            if(mSamsungHealthBindingValid) {
                HealthConnectivityDevice.Result result1;
                result1 = HealthConnectivityDevice.setRegisterStatus(deviceId, packageName, modelName, registerStatus);
                switch(result1) {
                    case ERROR_BINDING_FAIL :
                    case ERROR_IO_EXCEPTION :
                    case ERROR_PARSING_EXCEPTION :
                    case ERROR_UNKNOWN :
                        WLOG.e(TAG, "Exception : " + result1);
                        result = false;
                        break;
                    case ERROR_ILLEGAL_STATE_NOT_REGISTERED :
                        WLOG.e(TAG, "ERROR_ILLEGAL_STATE_NOT_REGISTERED : " + result1);
                        result = true;
                        break;
                    case ERROR_ILLEGAL_STATE_NOT_UNREGISTERED :
                        WLOG.e(TAG, "ERROR_ILLEGAL_STATE_NOT_UNREGISTERED : " + result1);
                        result = true;
                        break;
                    case SUCCESS :
                        result = true;
                        break;
                    default:
                        WLOG.e(TAG, "Invalid result : " + result1);
                        result = false;
                        break;
                }
            } else {
                WLOG.d(TAG, SUB_TAG_DEVICE_STATUS + "sendRegisterStatus() Session is invalid");
                result = false;
                addDataInQueueAndRequestSession(SessionType.APPLICATION, DataType.REGISTER, packageName,
                        getRegisterStatusJsonString(modelName, deviceId, packageName, registerStatus));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    // Queues the data and binds the service; the queue is drained once the session connects
    private void addDataInQueueAndRequestSession(SessionType sessionType, DataType dataType, String sessionIdSeed, String data) {
        // A seed is recorded once however many items are queued for it, while every item is
        // queued. Binding is requested on each call, and when already bound this only reopens
        // missing sessions.
        if(!mSessionRequestIdQueue.contains(sessionIdSeed)) {
            mSessionRequestIdQueue.offer(sessionIdSeed);
        }
        addDataInQueue(sessionType, dataType, sessionIdSeed, data);
        shealthBinding();
    }

    /**
     * All application data shares one queue. Device data is split by seed, so later items for a
     * device line up behind its earlier ones and each device drains on its own connect.
     */
    private void addDataInQueue(SessionType sessionType, DataType dataType, String sessionIdSeed, String data) {
        switch(sessionType) {
            case APPLICATION: {
                mApplicationDataQueue.offer(new MessageData(dataType, sessionIdSeed, data));
                break;
            }

            case DEVICE: {
                Queue<MessageData> deviceDataQueue = mDeviceDataQueueMap.get(sessionIdSeed);
                if(deviceDataQueue == null) {
                    WLOG.d(TAG, "deviceDataQueue is null. make new message data queue. sessionIdSeed : " + sessionIdSeed);
                    deviceDataQueue = new LinkedBlockingDeque<>();
                    mDeviceDataQueueMap.put(sessionIdSeed, deviceDataQueue);
                }

                deviceDataQueue.offer(new MessageData(dataType, sessionIdSeed, data));
                break;
            }
        }
    }

    /**
     * Builds the payload that sendConnectionStatus(String) parses back. The property key is
     * written but not read there.
     */
    private String getConnectionStatusJsonString(String deviceId, String packageName,
                                                 int connectionStatus, int suspendedMode) {
        JSONObject data = new JSONObject();

        try {
            data.put("property", "connection");
            data.put("device_id", deviceId);
            data.put("package_name", packageName);
            data.put("connection_status", connectionStatus);
            data.put("suspended_mode", suspendedMode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data.toString();
    }

    /**
     * Builds the payload that sendRegisterStatus(String) parses back. As with connection data, the
     * property key is not read on replay.
     */
    private String getRegisterStatusJsonString(String modelName, String deviceId,
                                               String packageName, int registerStatus) {
        JSONObject data = new JSONObject();

        try {
            data.put("property", "register");
            data.put("model_name", modelName);
            data.put("device_id", deviceId);
            data.put("package_name", packageName);
            data.put("register_status", registerStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data.toString();
    }

    /**
     * Forwards with null source and destination nodes, so the result never carries node fields.
     */
    @Deprecated
    public static String getMessageJsonString(String messageType, int sequenceNumber,
                                               String sender, String receiver,
                                               String deviceType, double version, String type,
                                               String receivedData) {
        return getMessageJsonString(messageType, sequenceNumber, sender, receiver, null, null,
                deviceType, version, type, receivedData);
    }

    /**
     * Serializes a message into the fields that the WearableMessage string constructor receives on
     * replay. org.json drops a key whose value is null, so a null sender, receiver, type or body
     * is left out. A non-finite version makes put throw, and the method then returns an empty
     * string. For example, a version of NaN gives "".
     */
    public static String getMessageJsonString(String messageType, int sequenceNumber,
                                               String sender, String receiver,
                                               String sourceNode, String destinationNode,
                                               String deviceType,
                                               double version, String type,
                                               String receivedData) {
        JSONObject jsonObject;
        String jsonString;

        try {
            jsonObject = new JSONObject();
            jsonObject.put("message", messageType);
            jsonObject.put("sender",sender);
            jsonObject.put("receiver", receiver);
            jsonObject.put("sequence_num", sequenceNumber);
            jsonObject.put("version", version);
            jsonObject.put("type", type);
            jsonObject.put("body", receivedData);
            if(deviceType != null) {
                jsonObject.put("device", deviceType);
            } else {
                WLOG.w(TAG, "deviceType is null");
            }

            if(sourceNode != null && destinationNode != null) {
                jsonObject.put("source_node", sourceNode);
                jsonObject.put("destination_node", destinationNode);
            } else {
                WLOG.w(TAG, "source or destination node is null");
            }
            jsonString = jsonObject.toString();
        } catch (JSONException e) {
            WLOG.logThrowable(TAG, e);
            jsonString = "";
        }

        return jsonString;
    }

    /**
     * The device drain needs the seed to find its queue. The application drain does not, since
     * there is only one application queue.
     */
    private void checkDataQueue(SessionType sessionType, String sessionIdSeed) {
        WLOG.d(TAG, "checkDataQueue() sessionType : " + sessionType + " sessionIdSeed : " + sessionIdSeed);
        switch(sessionType) {
            case APPLICATION: {
                checkApplicationDataQueue();
                break;
            }

            case DEVICE: {
                checkDeviceDataQueue(sessionIdSeed);
                break;
            }
        }
    }

    /**
     * Drains the single application queue, going once through the entries present at the start.
     * An entry whose seed has no session id yet is put back to wait for the next connect, and the
     * entries behind it are still handled. Connection and register data need only the binding.
     */
    private boolean checkApplicationDataQueue() {
        boolean isHandledAllApplications = false;
        WLOG.d(TAG, "checkApplicationDataQueue() mApplicationDataQueue.size() :  " + mApplicationDataQueue.size());
        // The count taken at the start bounds the pass. Entries put back by the session check, or
        // requeued by a send whose own check fails, wait for a later drain instead of looping. For
        // example, with three entries where the first has no session id, it goes to the tail, the
        // other two are sent, and the loop stops after three polls with one entry left.
        int remaining = mApplicationDataQueue.size();
        while(remaining-- > 0 && !mApplicationDataQueue.isEmpty()) {
            MessageData messageData = mApplicationDataQueue.poll();
            if(messageData == null) {
                WLOG.d(TAG, "messageData is null in checkQueue()");
                continue;
            }

            String sessionId = mSessionIdMap.get(messageData.getSessionIdSeed());
            if (sessionId == null && messageData.getDataType() != DataType.CONNECTION
                    && messageData.getDataType() != DataType.REGISTER) {
                WLOG.d(TAG, "sessionId is null in checkQueue()");
                mApplicationDataQueue.offer(messageData);
                continue;
            }

            DataType dataType = messageData.getDataType();
            WLOG.d(TAG, "checkApplicationDataQueue() dataType : " + dataType);
            try {
                switch (dataType) {
                    case CAPABILITY: {
                        sendCapability(CapabilityPassType.APPLICATION_HEALTH, messageData.mSessionIdSeed, messageData.getData());
                        break;
                    }

                    case CONNECTION: {
                        sendConnectionStatus(messageData.getData());
                        break;
                    }

                    case REGISTER: {
                        sendRegisterStatus(messageData.getData());
                        break;
                    }

                    case MESSAGE: {
                        sendWearableMessage(messageData.getSessionIdSeed(), messageData.getData());
                        break;
                    }

                    // Unknown data types are skipped.
                    default:
                        break;
                }
            } catch (Exception e) {
                WLOG.logThrowable(TAG, e);
                return isHandledAllApplications;
            }
        }

        // True only when nothing is left, including entries put back during this pass.
        isHandledAllApplications = mApplicationDataQueue.isEmpty();

        return isHandledAllApplications;
    }

    /**
     * Drains only the queue of this device. It returns false when the device has no queue or when
     * an entry's seed has no session id. The entry that stopped it has already been polled.
     */
    private boolean checkDeviceDataQueue(String sessionIdSeed) {
        boolean isHandledAllDevices = false;

        Queue<MessageData> deviceDataQueue = mDeviceDataQueueMap.get(sessionIdSeed);

        if(deviceDataQueue != null) {
            WLOG.d(TAG, "checkDeviceDataQueue() mDeviceDataQueue.size() :  " + deviceDataQueue.size());
            // This loop runs until the queue is empty, with no count taken at the start.
            while(!deviceDataQueue.isEmpty()) {
                MessageData messageData = deviceDataQueue.poll();

                if(messageData == null) {
                    WLOG.e(TAG, "messageData is null in checkQueue()");
                    continue;
                }

                String sessionId = mSessionIdMap.get(messageData.getSessionIdSeed());
                if (sessionId == null) {
                    WLOG.d(TAG, "sessionId is null in checkQueue()");
                    return isHandledAllDevices;
                }

                DataType dataType = messageData.getDataType();
                WLOG.d(TAG, "checkDeviceDataQueue() dataType : " + dataType);
                try {
                    switch (dataType) {
                        case CAPABILITY: {
                            sendCapability(CapabilityPassType.DEVICE_HEALTH, messageData.mSessionIdSeed, messageData.getData());
                            break;
                        }

                        case MESSAGE: {
                            sendWearableMessage(messageData.getSessionIdSeed(), messageData.getData());
                            break;
                        }

                        // REGISTER entries that reach this switch are polled and then skipped by
                        // the default case.
                        case CONNECTION: {
                            sendConnectionStatus(messageData.getData());
                            break;
                        }

                        default:
                            break;
                    }
                } catch (Exception e) {
                    WLOG.logThrowable(TAG, e);
                    return isHandledAllDevices;
                }
            }

            // Reached only when the loop emptied the queue without an early return.
            isHandledAllDevices = true;

        } else {
            WLOG.e(TAG, "deviceDataQueue is null sessionIdSeed : " + sessionIdSeed);
        }

        return isHandledAllDevices;
    }

    /**
     * Posts an empty message with a 100 ms delay to a handler on the calling thread's looper.
     * Binding therefore runs on that thread after its current work returns.
     */
    private void sendHealthBindingMessage() {
        WLOG.d(TAG, "sendHealthBindingMessage");
        Message message = Message.obtain();

        new ConnectivityManagerHandler(Looper.myLooper()).sendMessageDelayed(message, 100);
    }

    /**
     * The handler is a static nested class, so it holds no outer reference and reaches the
     * singleton through mInstance.
     */
    private static class ConnectivityManagerHandler extends Handler {
        private ConnectivityManagerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            sendBindService(msg);
        }

        /**
         * A null message is only logged. Any other message makes the singleton run shealthBinding.
         */
        private void sendBindService(Message msg) {
            WLOG.d(TAG, "sendBindService()");
            if(msg == null) {
                WLOG.e(TAG, "Message is null");
            } else {
                mInstance.shealthBinding();
            }
        }
    }
}
