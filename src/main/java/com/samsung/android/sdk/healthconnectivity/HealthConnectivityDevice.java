/*
 * Sends device status changes to a bound remote IService and reads device and node lists back from
 * it. Status changes are validated and packed into a JSON request; replies arrive as strings that
 * are turned into HealthDevice and Node objects. Each public static method gets the service
 * through HealthConnectivityConnection.getInstance().getInterface() and checks isValidCaller().
 * The list and listener calls also require isOobeCompleted(). App listeners are kept in maps on
 * the single sInstance, and one binder stub per kind is registered with the service under a
 * generated id; that stub fans each remote onChanged out to every stored listener. The protected
 * unRegister methods share the class lock with the setters and reset map, flag and id, so the next
 * setter registers afresh.
 */
package com.samsung.android.sdk.healthconnectivity;

import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.samsung.android.sdk.healthconnectivity.object.HealthDevice;
import com.samsung.android.sdk.healthconnectivity.object.Node;
import com.samsung.android.sdk.healthconnectivity.privileged.core.CallbackConnectionListener;
import com.samsung.android.sdk.healthconnectivity.privileged.core.CallbackNodeStatusListener;
import com.samsung.android.sdk.healthconnectivity.privileged.core.IService;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthConnectivityDevice {
    /**
     * Eagerly created single instance. The callbacks below read their listener maps through this
     * field rather than an outer reference; both name the same object because the constructor is
     * private.
     */
    static HealthConnectivityDevice sInstance = new HealthConnectivityDevice();
    /**
     * True once connectionCallback is registered with the service. setListener checks it so that
     * only one remote registration exists however many listeners are added, and
     * unRegisterConnectionListener resets it.
     */
    @Deprecated
    private boolean connectionListenerRegistered = false;
    /**
     * Node-status counterpart of the flag above; setNodeListener checks it and
     * unRegisterNodeStatusListener resets it.
     */
    private boolean nodeListenerRegistered = false;
    /**
     * Id under which connectionCallback was registered. It is generated anew on each registration,
     * needed again to unregister, then set back to null.
     */
    @Deprecated
    private String connectionListenerUuid = null;
    private String nodeListenerUuid = null;
    /**
     * App listeners keyed by their toString(); a listener whose toString() matches one already
     * stored replaces it. A concurrent map lets the callback iterate while setListener or
     * unregistering changes the contents.
     */
    @Deprecated
    ConcurrentHashMap<String, ConnectionListener> connectionListeners = new ConcurrentHashMap<>();
    /**
     * Node-status listeners, keyed and replaced the same way as connectionListeners.
     */
    ConcurrentHashMap<String, CallbackNodeStatusListener> nodeStatusListeners = new ConcurrentHashMap<>();
    /**
     * Binder stub handed to the service. Each remote onChanged carries one device as a string,
     * which is parsed once into a HealthDevice and delivered to every stored ConnectionListener
     * together with values read from it.
     */
    private CallbackConnectionListener connectionCallback = new CallbackConnectionListener.Stub() {
        @Override
        public final void onChanged(String device) throws RemoteException {
            HealthDevice healthDevice;
            // A string that HealthDevice rejects is logged and dropped, so no listener hears about
            // that change.
            try {
                healthDevice = new HealthDevice(device);
            } catch (IllegalArgumentException e) {
                Log.e("[HealthConnectivity]", "HealthConnectivityDevice >> exception, reason : " + e.toString());
                return;
            }

            // ConcurrentHashMap iterators are weakly consistent: listeners added or cleared during
            // the loop cause no ConcurrentModificationException, though they may or may not be
            // reached in this pass.
            Iterator i = sInstance.connectionListeners.entrySet().iterator();

            while (i.hasNext()) {
                Map.Entry<String, ConnectionListener> entry = (Map.Entry<String, ConnectionListener>) i.next();
                final ConnectionListener connectionListener = entry.getValue();
                Log.d("[HealthConnectivity]", "HealthConnectivityDevice >> mCallbackSessionListener, onChanged() : " + connectionListener.toString());

                // Each listener is called inside its own try, so one that throws does not stop
                // delivery to the rest.
                try {
                    connectionListener.onChanged(healthDevice, healthDevice.getRegisterStatus(), healthDevice.getConnectionStatus(), healthDevice.getSuspendedMode());
                } catch (Exception e) {
                    Log.e("[HealthConnectivity]", "HealthConnectivityDevice >> exception, reason : " + e.toString());
                }
            }
        }
    };

    /**
     * Stub for node status. The node id is passed unchanged to every stored
     * CallbackNodeStatusListener, with the same per-listener exception guard as
     * connectionCallback.
     */
    private CallbackNodeStatusListener nodeStatusCallback = new CallbackNodeStatusListener.Stub() {
        @Override
        public final void onChanged(String node_id) throws RemoteException {
            Iterator i = sInstance.nodeStatusListeners.entrySet().iterator();

            while (i.hasNext()) {
                Map.Entry<String, CallbackNodeStatusListener> entry = (Map.Entry<String, CallbackNodeStatusListener>) i.next();
                final CallbackNodeStatusListener callbackNodeStatusListener = entry.getValue();
                Log.d("[HealthConnectivity]", "HealthConnectivityDevice >> mCallbackNodeStatusListener, onChanged() : " + callbackNodeStatusListener.toString());

                try {
                    callbackNodeStatusListener.onChanged(node_id);
                } catch (Exception e) {
                    Log.e("[HealthConnectivity]", "HealthConnectivityDevice >> mCallbackNodeStatusListener exception, reason : " + e.toString());
                }
            }
        }
    };

    /**
     * Private, so sInstance stays the only instance.
     */
    private HealthConnectivityDevice() {
        Log.d("[HealthConnectivity]", "HealthConnectivityDevice >> HealthConnectivityDevice()");
    }

    protected static HealthConnectivityDevice getInstance() {
        return sInstance;
    }

    /**
     * Values allowed for connectionStatus in setConnectionStatus; any other int is rejected before
     * a request is built.
     */
    public static class ConnectionStatusValue {
        public static final int DISCONNECTED = 1;
        public static final int CONNECTED = 2;
    }

    /**
     * Values allowed for registerStatus in setRegisterStatus; 10 and 12 are the only accepted
     * ints.
     */
    public static class RegisterStatusValue {
        public static final int UNREGISTERED = 10;
        public static final int REGISTERED = 12;
    }

    /**
     * Values allowed for suspendedMode. setConnectionStatus also accepts the plain literal 5 next
     * to these.
     */
    public static class SuspendedModeValue {
        public static final int OFF = 0;
        public static final int POWER_SAVING_MODE = 1;
        @Deprecated
        public static final int POWER_SAVING_MODE_OFF = 2;
        public static final int SCS_MODE = 4;
    }

    /**
     * enum type of Return value
     */
    public static enum Result {
        /**
         * The set methods return the constant whose name equals the string the service answers
         * with; a string matching no name becomes ERROR_UNKNOWN there.
         */
        SUCCESS, ERROR_BINDING_FAIL, ERROR_ILLEGAL_STATE_NOT_REGISTERED, ERROR_ILLEGAL_STATE_NOT_UNREGISTERED, ERROR_IO_EXCEPTION, ERROR_PARSING_EXCEPTION, ERROR_UNKNOWN
    }

    public static class Common {
        /**
         * Key names of the JSON request built by both set methods. PROPERTY tells the service
         * which kind of change is meant and takes a PropertyValue.
         */
        public static class Key {
            public static final String PROPERTY = "property";
            public static final String DEVICE_ID = "device_id";
            public static final String PACKAGE_NAME = "package_name";
            public static final String MODEL_NAME = "model_name";
            public static final String REGISTER_STATUS = "register_status";
            public static final String CONNECTION_STATUS = "connection_status";
            public static final String SUSPENDED_MODE = "suspended_mode";
        }
    }

    /**
     * Values of the property key: CONNECTION is sent by setConnectionStatus, REGISTER by
     * setRegisterStatus.
     */
    public static class PropertyValue {
        public static final String CONNECTION = "connection";
        public static final String REGISTER = "register";
    }

    /**
     * Change the connection setting of health device.
     * @param deviceId type of String
     * @param packageName type of String
     * @param connectionStatus pass the one value of follow: &nbsp;&nbsp;&nbsp;&nbsp;<br>
     * HealthConnectivityDevice.ConnectionStatusValue.DISCONNECTED<br>
     * HealthConnectivityDevice.ConnectionStatusValue.CONNECTED<br>
     * @param suspendedMode pass the one value of follow: &nbsp;&nbsp;&nbsp;&nbsp;<br>
     * HealthConnectivityDevice.SuspendedModeValue.OFF <br>
     * HealthConnectivityDevice.SuspendedModeValue.POWER_SAVING_MODE <br>
     * HealthConnectivityDevice.SuspendedModeValue.POWER_SAVING_MODE_OFF <br>
     * HealthConnectivityDevice.SuspendedModeValue.SCS_MODE <br>
     * @return pass the one value of follow: &nbsp;&nbsp;&nbsp;&nbsp;<br>
     * SUCCESS <br>
     * ERROR_BINDING_FAIL <br>
     * ERROR_ILLEGAL_STATE_NOT_REGISTERED <br>
     * ERROR_IO_EXCEPTION <br>
     * ERROR_PARSING_EXCEPTION <br>
     * ERROR_UNKNOWN <br>
     * @throws RemoteException
     * @throws IllegalArgumentException if any parameter is invalid
     * @throws IllegalStateException
     */
    public static Result setConnectionStatus(String deviceId, String packageName, int connectionStatus, int suspendedMode) throws RemoteException, IllegalArgumentException, IllegalStateException {
        // Checks run in this order: null id, caller, connection status, suspended mode. An invalid
        // caller is therefore reported before any bad status value.
        if (deviceId == null) {
            throw new IllegalArgumentException("deviceId is null");
        }

        if (!HealthConnectivityConnection.isValidCaller()) {
            throw new RemoteException("invalid caller");
        }

        switch (connectionStatus) {
            case ConnectionStatusValue.CONNECTED:
            case ConnectionStatusValue.DISCONNECTED:
                break;
            default:
                throw new IllegalArgumentException("connectionStatus is invalid.");
        }

        // The four named modes and the plain value 5 pass; any other int throws
        // IllegalArgumentException.
        switch (suspendedMode) {
            case SuspendedModeValue.OFF:
            case SuspendedModeValue.POWER_SAVING_MODE:
            case SuspendedModeValue.POWER_SAVING_MODE_OFF:
            case SuspendedModeValue.SCS_MODE:
            case 5:
                break;
            default:
                throw new IllegalArgumentException("suspendedMode is invalid.");
        }

        // The request holds property "connection", the ids, and the two ints. For example,
        // CONNECTED with OFF sends connection_status 2 and suspended_mode 0. Key names are
        // constants.
        JSONObject obj = new JSONObject();

        try {
            obj.put(Common.Key.PROPERTY, PropertyValue.CONNECTION);
            obj.put(Common.Key.DEVICE_ID, deviceId);
            obj.put(Common.Key.PACKAGE_NAME, packageName);
            obj.put(Common.Key.CONNECTION_STATUS, connectionStatus);
            obj.put(Common.Key.SUSPENDED_MODE, suspendedMode);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("[HealthConnectivity]",  "HealthConnectivityDevice >> JSONException : " + e.toString());
            return Result.ERROR_PARSING_EXCEPTION;
        }

        // The service is fetched only after validation and JSON building. A missing binding is
        // reported as ERROR_BINDING_FAIL rather than thrown, unlike the list and listener methods.
        IService iService = HealthConnectivityConnection.getInstance().getInterface();
        if (iService == null) {
            Log.e("[HealthConnectivity]",  "HealthConnectivityDevice >> iService is null.");
            return Result.ERROR_BINDING_FAIL;
        }

        // Masks the id for logging. Ids of 8 or more characters keep their first half, and shorter
        // ones are logged whole. Example: a 12-character id gives 6, so "ABCDEF***"; a 7-character
        // id gives 7/2 = 3, which is not above 3, so all 7 characters appear before "***".
        int subLength = deviceId.length() / 2 > 3 ? deviceId.length() / 2 : deviceId.length();
        String subDeviceId = deviceId.substring(0, subLength) + "***";
        Log.d("[HealthConnectivity]", "HealthConnectivityDevice >> setConnectionStatus(), deviceId : " + subDeviceId + ", connectionStatus : " + connectionStatus + ", suspendedMode : " + suspendedMode);

        try {
            // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
            // for a null reply; both are mapped to ERROR_UNKNOWN below. A RemoteException is
            // rethrown as a new one carrying the original's text.
            Result result = Result.valueOf(iService.setDeviceStatus(obj.toString()));
            Log.d("[HealthConnectivity]", "HealthConnectivityDevice >> setConnectionStatus(), result : " + result.name());
            return result;
        } catch (RemoteException e) {
            throw new RemoteException(e.toString());
        } catch (IllegalArgumentException | NullPointerException e) {
            Log.w("[HealthConnectivity]", "HealthConnectivityDevice >> exception, reason : " + e.toString());
            return Result.ERROR_UNKNOWN;
        }
    }

    /**
     * Change the register status of the device
     * @param deviceId type of String
     * @param packageName type of String
     * @param modelName type of String
     * @param registerStatus pass the one value of follow: &nbsp;&nbsp;&nbsp;&nbsp;<br>
     * HealthConnectivityDevice.RegisterStatusValue.UNREGISTERED <br>
     * HealthConnectivityDevice.RegisterStatusValue.REGISTERED <br>
     * @return pass the one value of follow: &nbsp;&nbsp;&nbsp;&nbsp;<br>
     * SUCCESS <br>
     * ERROR_BINDING_FAIL <br>
     * ERROR_ILLEGAL_STATE_NOT_REGISTERED <br>
     * ERROR_IO_EXCEPTION <br>
     * ERROR_PARSING_EXCEPTION <br>
     * ERROR_UNKNOWN <br>
     * @throws RemoteException
     * @throws IllegalArgumentException if any parameter is invalid
     * @throws IllegalStateException
     */
    public static Result setRegisterStatus(String deviceId, String packageName, String modelName, int registerStatus) throws RemoteException, IllegalArgumentException, IllegalStateException {
        // Same flow as setConnectionStatus, but only registerStatus is range-checked. packageName
        // and modelName go into the request as given.
        if (deviceId == null) {
            throw new IllegalArgumentException("clientId is null");
        }

        if (!HealthConnectivityConnection.isValidCaller()) {
            throw new RemoteException("invalid caller");
        }

        switch (registerStatus) {
            case RegisterStatusValue.UNREGISTERED:
            case RegisterStatusValue.REGISTERED:
                break;
            default:
                throw new IllegalArgumentException("registerStatus is invalid.");
        }

        JSONObject obj = new JSONObject();

        try {
            obj.put(Common.Key.PROPERTY, PropertyValue.REGISTER);
            obj.put(Common.Key.DEVICE_ID, deviceId);
            obj.put(Common.Key.PACKAGE_NAME, packageName);
            obj.put(Common.Key.MODEL_NAME, modelName);
            obj.put(Common.Key.REGISTER_STATUS, registerStatus);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("[HealthConnectivity]",  "HealthConnectivityDevice >> JSONException : " + e.toString());
            return Result.ERROR_PARSING_EXCEPTION;
        }

        IService iService = HealthConnectivityConnection.getInstance().getInterface();
        if (iService == null) {
            Log.e("[HealthConnectivity]",  "HealthConnectivityDevice >> iService is null.");
            return Result.ERROR_BINDING_FAIL;
        }

        // Same masking rule as in setConnectionStatus: ids under 8 characters are logged whole.
        int subLength = deviceId.length() / 2 > 3 ? deviceId.length() / 2 : deviceId.length();
        String subDeviceId = deviceId.substring(0, subLength) + "***";
        Log.d("[HealthConnectivity]", "HealthConnectivityDevice >> setRegisterStatus(), deviceId : " + subDeviceId + ", registerStatus : " + registerStatus);

        try {
            Result result = Result.valueOf(iService.setDeviceStatus(obj.toString()));
            Log.d("[HealthConnectivity]", "HealthConnectivityDevice >> setRegisterStatus(), result : " + result.name());
            return result;
        } catch (RemoteException e) {
            throw new RemoteException(e.toString());
        } catch (IllegalArgumentException | NullPointerException e) {
            Log.w("[HealthConnectivity]", "HealthConnectivityDevice >> exception, reason : " + e.toString());
            return Result.ERROR_UNKNOWN;
        }
    }

    /** @deprecated */
    @Deprecated
    public enum Option {
        /**
         * The constant's name itself is the string sent to the service's getDeviceList.
         */
        ALL_REGISTERED_DEVICES, CONNECTED_DEVICES
    }

    /**
     * Get the list of devices selected by the option
     * @param option pass the one value of follow: &nbsp;&nbsp;&nbsp;&nbsp;<br>
     * Option.ALL_REGISTERED_DEVICES <br>
     * Option.CONNECTED_DEVICES <br>
     * @return return type is device list
     * @throws RemoteException
     * @throws IllegalStateException
     * @deprecated
     */
    @Deprecated
    public static List<HealthDevice> getDeviceList(Option option) throws RemoteException, IllegalStateException {
        // Unlike the set methods, a missing service here throws IllegalStateException, and this
        // check comes before the caller check.
        IService iService = HealthConnectivityConnection.getInstance().getInterface();
        if (iService == null) {
            Log.e("[HealthConnectivity]", "HealthConnectivityDevice >> iService is null.");
            throw new IllegalStateException("service is not connected");
        }

        if (!HealthConnectivityConnection.isValidCaller()) {
            throw new RemoteException("invalid caller");
        }

        // Listing also requires out-of-box setup to be complete, as reported by
        // HealthConnectivityConnection; the set methods do not check this.
        if (!HealthConnectivityConnection.isOobeCompleted()) {
            throw new IllegalStateException("oobe needed");
        }

        try {
            // A null option fails here with a NullPointerException from option.name().
            String logPrefix = "getDeviceList(" + option.name() + "), ";
            // May return null when the service replies with null; see toDeviceList.
            return toDeviceList(iService.getDeviceList(option.name()), logPrefix);
        } catch (RemoteException e) {
            throw new RemoteException(e.toString());
        }
    }

    /**
     * Get the list of nodes of the given category
     * @return return a List of node
     * @throws RemoteException
     * @throws IllegalStateException
     */
    public static List<Node> getNodeList(Node.NodeCategory category) throws RemoteException, IllegalStateException {
        // Same checks in the same order as getDeviceList. fetchNodeList fetches the service again
        // and repeats the null check.
        if (HealthConnectivityConnection.getInstance().getInterface() == null) {
            Log.e("[HealthConnectivity]", "HealthConnectivityDevice >> iService is null.");
            throw new IllegalStateException("service is not connected");
        }

        if (!HealthConnectivityConnection.isValidCaller()) {
            throw new RemoteException("invalid caller");
        }

        if (!HealthConnectivityConnection.isOobeCompleted()) {
            throw new IllegalStateException("oobe needed");
        }

        // A null category fails with a NullPointerException in fetchNodeList, when its int value
        // is read.
        return fetchNodeList(NodeListSelectValue.NODE_LIST_WITH_CATEGORY, category);
    }

    /**
     * Set up a listener for node status changes.
     * @param connectionListener should be not null
     * @throws IllegalArgumentException
     * @throws RemoteException
     * @throws IllegalStateException
     */
    public static synchronized void setNodeListener(CallbackNodeStatusListener connectionListener) throws RemoteException, IllegalArgumentException, IllegalStateException {
        Log.d("[HealthConnectivity]", "HealthConnectivityDevice >> setNodeListener()");

        if (connectionListener == null) {
            throw new IllegalArgumentException("node status listener is null.");
        }

        IService iService = HealthConnectivityConnection.getInstance().getInterface();
        if (iService == null) {
            Log.e("[HealthConnectivity]", "HealthConnectivityDevice >> iService is null.");
            throw new IllegalStateException("service is not connected");
        }

        if (!HealthConnectivityConnection.isValidCaller()) {
            throw new RemoteException("invalid caller");
        }

        if (!HealthConnectivityConnection.isOobeCompleted()) {
            throw new IllegalStateException("oobe needed");
        }

        // The listener is stored before the remote registration. A listener added while a
        // registration is already active is reached through the existing stub without another
        // remote call.
        HealthConnectivityDevice.getInstance().nodeStatusListeners.put(connectionListener.toString(), connectionListener);

        try {
            // Only the first successful call registers nodeStatusCallback; later calls only add to
            // the map.
            if (!sInstance.nodeListenerRegistered) {
                sInstance.nodeListenerUuid = generateListenerId();
                iService.registerNodeStatusListener(sInstance.nodeListenerUuid, HealthConnectivityDevice.getInstance().nodeStatusCallback);
                sInstance.nodeListenerRegistered = true;
                Log.d("[HealthConnectivity]", "HealthConnectivityDevice >> registerNodeStatusListener to WearableService");
            } else {
                Log.w("[HealthConnectivity]", "HealthConnectivityDevice >> mRegisteredNodeStatusListener is true.");
            }
        } catch (RemoteException e) {
            // A failed registration is logged and rethrown. The flag stays false and the
            // listener stays in the map, so the next call retries with a fresh id.
            Log.e("[HealthConnectivity]", "HealthConnectivityDevice >> exception, reason : " + e.toString());
            throw e;
        }
    }

    /**
     * Holds the class lock, which is the same monitor the static synchronized setNodeListener
     * uses, so registering and unregistering cannot interleave.
     */
    protected void unRegisterNodeStatusListener() {
        synchronized (HealthConnectivityDevice.class) {
            Log.d("[HealthConnectivity]", "HealthConnectivityDevice >> unRegisterConnectionListener()");
            // Local state is reset first. Even if the remote call below fails, the next
            // setNodeListener registers anew, and old listeners are no longer called by the stub.
            nodeListenerRegistered = false;
            nodeStatusListeners.clear();
            IService iService = HealthConnectivityConnection.getInstance().getInterface();
            // With no id there is nothing to unregister remotely. Without a service the id is
            // simply dropped.
            if (nodeListenerUuid == null) {
                Log.w("[HealthConnectivity]", "HealthConnectivityDevice >> mConnectionListenerUuid is null.");
            } else if (iService == null) {
                Log.e("[HealthConnectivity]", "HealthConnectivityDevice >> iService is null.");
                nodeListenerUuid = null;
            } else {
                try {
                    // A RemoteException is only logged; the id is cleared afterwards in either
                    // case.
                    iService.unRegisterNodeStatusListener(nodeListenerUuid);
                } catch (RemoteException e) {
                    Log.e("[HealthConnectivity]", "HealthConnectivityDevice >> exception, reason : " + e.toString());
                }

                nodeListenerUuid = null;
            }
        }
    }

    /**
     * Set up a listener for the device status of registered devices.
     * @param connectionListener should be not null
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     * @throws RemoteException
     * @deprecated
     */
    @Deprecated
    public static synchronized void setListener(ConnectionListener connectionListener) throws IllegalArgumentException, IllegalStateException, RemoteException {
        // Connection-listener counterpart of setNodeListener, with the same checks in the same
        // order, for ConnectionListener and connectionCallback.
        Log.d("[HealthConnectivity]", "HealthConnectivityDevice >> setListener()");

        if (connectionListener == null) {
            throw new IllegalArgumentException("connection listener is null.");
        }

        IService iService = HealthConnectivityConnection.getInstance().getInterface();
        if (iService == null) {
            Log.e("[HealthConnectivity]", "HealthConnectivityDevice >> iService is null.");
            throw new IllegalStateException("service is not connected");
        }

        if (!HealthConnectivityConnection.isValidCaller()) {
            throw new RemoteException("invalid caller");
        }

        if (!HealthConnectivityConnection.isOobeCompleted()) {
            throw new IllegalStateException("oobe needed");
        }

        // The same listener object, with an unchanged toString(), keeps a single entry however
        // often it is added.
        HealthConnectivityDevice.getInstance().connectionListeners.put(connectionListener.toString(), connectionListener);

        try {
            if (!sInstance.connectionListenerRegistered) {
                sInstance.connectionListenerUuid = generateListenerId();
                iService.registerConnectionListener(sInstance.connectionListenerUuid, HealthConnectivityDevice.getInstance().connectionCallback);
                sInstance.connectionListenerRegistered = true;
                Log.d("[HealthConnectivity]", "HealthConnectivityDevice >> registerConnectionListener to WearableService");
            } else {
                Log.w("[HealthConnectivity]", "HealthConnectivityDevice >> mRegisteredConnectionListener is true.");
            }
        } catch (RemoteException e) {
            // As in setNodeListener, the flag stays false on failure, so the next call registers
            // again with a new id.
            Log.e("[HealthConnectivity]", "HealthConnectivityDevice >> exception, reason : " + e.toString());
            throw e;
        }

    }

    /**
     * Mirror of unRegisterNodeStatusListener for connectionCallback. It takes the same class lock
     * as setListener and clears local state before the remote call.
     */
    protected void unRegisterConnectionListener() {
        synchronized (HealthConnectivityDevice.class) {
            Log.d("[HealthConnectivity]", "HealthConnectivityDevice >> unRegisterConnectionListener()");
            connectionListenerRegistered = false;
            this.connectionListeners.clear();
            IService iService = HealthConnectivityConnection.getInstance().getInterface();
            if (connectionListenerUuid == null) {
                Log.w("[HealthConnectivity]", "HealthConnectivityDevice >> mConnectionListenerUuid is null.");
            } else if (iService == null) {
                Log.e("[HealthConnectivity]", "HealthConnectivityDevice >> iService is null.");
                connectionListenerUuid = null;
            } else {
                try {
                    iService.unRegisterConnectionListener(connectionListenerUuid);
                } catch (RemoteException e) {
                    Log.e("[HealthConnectivity]", "HealthConnectivityDevice >> exception, reason : " + e.toString());
                }

                connectionListenerUuid = null;
            }
        }
    }

    public interface DeviceListener {
        void onRequested();
    }

    /**
     * Receives each change delivered by connectionCallback. The three ints are read from the
     * parsed HealthDevice passed in the first argument.
     */
    public interface ConnectionListener {
        void onChanged(HealthDevice device, int deviceRegisterStatus, int deviceConnectionStatus, int deviceSuspendMode);
    }

    /**
     * Turns the service's strings into HealthDevice objects. A null input gives null rather than
     * an empty list, and an empty input gives an empty list. Strings that HealthDevice rejects are
     * logged and skipped, so the result may be shorter than the input.
     */
    private static List<HealthDevice> toDeviceList(List<String> devices, String logPrefix) {
        if (devices == null) {
            Log.w("[HealthConnectivity]", "HealthConnectivityDevice >> list is null.");
            return null;
        } else {
            Log.d("[HealthConnectivity]", "HealthConnectivityDevice >> " + logPrefix + "list size : " + devices.size());
            List<HealthDevice> list = new ArrayList();
            Iterator<String> i = devices.iterator();

            while (i.hasNext()) {
                String device = i.next();

                try {
                    HealthDevice healthDevice = new HealthDevice(device);
                    list.add(healthDevice);
                } catch (IllegalArgumentException e) {
                    Log.e("[HealthConnectivity]", "HealthConnectivityDevice >> exception, reason : " + e.toString());
                }
            }

            return list;
        }
    }

    // Short id derived from the MD5 of a random UUID; falls back to the plain UUID string
    private static String generateListenerId() {
        // Fallback returned if MD5 or UTF-8 is unavailable. The digest below hashes a second,
        // separate UUID, not this one.
        String random = UUID.randomUUID().toString();

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");

            try {
                digest.update(UUID.randomUUID().toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                return random;
            }

            byte[] md5 = digest.digest();
            // Flag 0 is Base64.DEFAULT. The 16 digest bytes encode to 24 characters, the last two
            // being '=' padding, followed by a newline. Keeping the first 10 leaves only digest
            // text.
            String encodedString = Base64.encodeToString(md5, 0);
            encodedString = encodedString.substring(0, 10);
            return encodedString;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return random;
        }
    }

    /**
     * Asks the service for node JSON strings, passing the select value and the category as ints,
     * and builds Node objects from them. Never returns null: a null or empty reply, or
     * INVALID_VALUE, gives an empty list.
     */
    private static List<Node> fetchNodeList(HealthConnectivityDevice.NodeListSelectValue nodeListSelectValue, Node.NodeCategory category) throws IllegalStateException {
        IService iService = HealthConnectivityConnection.getInstance().getInterface();
        if (iService == null) {
            Log.e("[HealthConnectivity]", "HealthConnectivityDevice >> iService is null.");
            throw new IllegalStateException("service is not connected");
        }

        List<String> arrayList = null;

        switch (nodeListSelectValue) {
            case NODE_LIST_WITH_CATEGORY:
            case DATA_SYNC_SUPPORT:
            case WEARABLE_MESSAGE_SUPPORT:
                try {
                    // A RemoteException is turned into an IllegalStateException with the same
                    // message, so getNodeList never passes a RemoteException out from the fetch
                    // itself.
                    arrayList = iService.getNodeMonitorInternalList(nodeListSelectValue.getIntValue(), category.getIntValue());
                } catch (RemoteException e) {
                    e.printStackTrace();
                    throw new IllegalStateException(e.getMessage());
                }
                break;
            // INVALID_VALUE is only logged. arrayList stays null, and the empty-list branch below
            // applies.
            case INVALID_VALUE:
            default:
                Log.e("[HealthConnectivity]", "Invalid enum value : " + nodeListSelectValue.name());
        }

        List<Node> nodeList;

        if (arrayList != null && arrayList.size() != 0) {
            nodeList = new ArrayList<>();

            Iterator<String> i = arrayList.iterator();

            while (i.hasNext()) {
                String nodeJson = i.next();

                // Entries that are not valid JSON are skipped after printing the stack trace, so
                // the list may be shorter than the reply.
                try {
                    JSONObject obj = new JSONObject(nodeJson);
                    Node node = new Node(obj);
                    nodeList.add(node);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.d("[HealthConnectivity]", "List is null or size 0");
            nodeList = new ArrayList<>();
        }

        return nodeList;
    }

    /**
     * Selects which node list the service returns; getIntValue() is the number sent. Within this
     * class only getNodeList calls fetchNodeList, always with NODE_LIST_WITH_CATEGORY.
     */
    public enum NodeListSelectValue {
        INVALID_VALUE(-1),
        NODE_LIST_WITH_CATEGORY(1),
        DATA_SYNC_SUPPORT(2),
        WEARABLE_MESSAGE_SUPPORT(3);

        private int intValue;

        NodeListSelectValue(int value) {
            this.intValue = value;
        }

        public final int getIntValue() {
            return this.intValue;
        }
    }
}
