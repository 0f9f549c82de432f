/*
 * Keeps the accessory socket of each wearable in a concurrent map and reports every link status to
 * registered listeners and as a broadcast. It forwards connect, disconnect, scan, auto-connect and
 * account requests to a connection manager controller. The controller is set only by the connector
 * callback after proxyInit starts the bind, and it is cleared by onDeleted or deleteController.
 * The connect, disconnect, cancel and auto-connect requests look up their address in the
 * controller's bonded list, so they fail with -1 until the controller exists and the device is
 * bonded. Sockets are added by the accessory provider and dropped when status 0 is broadcast.
 */
package com.samsung.android.hostmanager.connection;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.HandlerThread;
import android.os.Looper;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.connectionmanager.iface.ScmConnector;
import com.samsung.android.hostmanager.connectionmanager.iface.ScmController;
import com.samsung.android.hostmanager.connectionmanager.iface.ScmException;
import com.samsung.android.hostmanager.connectionmanager.iface.ScmWearableDevice;
import com.samsung.android.hostmanager.exception.InvalidBTAddressException;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.service.samsungaccount.SamsungAccountController;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host manager's view of the wearable links. It keeps the accessory (SAP) socket of every
 * connected wearable, runs the socket thread the JSON senders post to, and drives the connection
 * manager service through an ScmController (created asynchronously through ScmConnector: until the
 * service is bound, requests that need it return -1 and lists are empty).
 *
 * Connection types of manageConnectionInfo: 1 connect, 2 disconnect, 3 change connection,
 * 4 connect from the device picker (connect as well).
 */
public class WearableConnectionManager implements IWConnectionManager, IWSocketManager {

    private static final String TAG = WearableConnectionManager.class.getSimpleName();
    /**
     * Sent by broadcastSAPConnectionStatus for each status change, after the in-process listeners
     * have been told.
     */
    public static final String ACTION_CONNECTION_STATUS_CHANGED = "com.samsung.android.hostmanager.CONNECTION_STATUS_CHANGED";
    private static final int RESULT_OK = 0;
    private static final int RESULT_FAIL = -1;

    private final Context mContext;
    /**
     * Keyed by the address string exactly as addWearableSocket received it. getSASocket and the
     * removal on status 0 look up the same string, so an address in a different letter case finds
     * nothing.
     */
    private final Map<String, HMSAPSASocket> mSockets = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so broadcastSAPConnectionStatus can walk the listeners while others register
     * or unregister from other threads.
     */
    private final CopyOnWriteArrayList<ISAPConnectionListener> mSAPListeners = new CopyOnWriteArrayList<>();
    private final HandlerThread mSocketThread;
    /**
     * Volatile because the connector callback writes it on its own thread while callers on other
     * threads read it. Most methods copy it to a local before use, so a clear between the check
     * and the call cannot leave them holding null.
     */
    private volatile ScmController mScmController = null;
    /**
     * True while a bind started by proxyInit is pending, so repeated proxyInit calls do not start
     * another one. onDeleted and deleteController reset it so that the next proxyInit binds again.
     */
    private volatile boolean mProxyRequested = false;

    private final ScmConnector.ConnectorListener mConnectorListener = new ScmConnector.ConnectorListener() {
        @Override
        public void onCreated(ScmController controller) {
            Log.d(TAG, "CM::ScmController created");
            mScmController = controller;
            try {
                // The controller is kept even if this fails. Requests still work, but no events
                // are logged or passed on to the app.
                controller.setEventListener(new ScmEventListener());
            } catch (ScmException e) {
                Log.e(TAG, "CM::setEventListener failed " + e);
            }
        }

        @Override
        public void onDeleted(ScmController controller) {
            Log.d(TAG, "CM::ScmController deleted");
            // Only the current controller is cleared, so the deletion of an older one cannot drop
            // a newer one that has already been created.
            if (mScmController == controller) {
                mScmController = null;
            }
            mProxyRequested = false;
        }
    };

    public WearableConnectionManager(Context context) {
        mContext = context;
        mSocketThread = new HandlerThread("HMSocketThread");
        // The thread starts in the constructor, so getSocketThreadLooper returns a live looper
        // from the first call.
        mSocketThread.start();
    }

    // ---- sockets (IWSocketManager) ----

    /** Keeps the socket of the wearable and lets it send on the socket thread. */
    @Override
    public void addWearableSocket(String deviceAddress, HMSAPSASocket socket) throws InvalidBTAddressException {
        Log.d(TAG, "CM::addWearableSocket " + deviceAddress);
        // checkAddress throws first, so an invalid address stores nothing and the socket gets no
        // looper.
        mSockets.put(checkAddress(deviceAddress), socket);
        // The socket sends its data on the socket thread.
        socket.setLooper(getSocketThreadLooper());
    }

    @Override
    public HMSAPSASocket getSASocket(String address) {
        // ConcurrentHashMap throws NullPointerException on a null key, hence the null check.
        return address == null ? null : mSockets.get(address);
    }

    @Override
    public Map<String, HMSAPSASocket> getSASockets() {
        // Returns the live map, not a copy, so callers see later additions and removals.
        return mSockets;
    }

    /**
     * Tells the registered listeners and broadcasts ACTION_CONNECTION_STATUS_CHANGED with
     * "connectStatus" and "deviceAddress". A status of 0 also forgets the device's socket.
     */
    @Override
    public void broadcastSAPConnectionStatus(String deviceAddress, int status) {
        Log.d(TAG, "CM::broadcastSAPConnectionStatus " + deviceAddress + " status = " + status);
        // The socket is removed before the listeners run, so they already see it gone. A null
        // address is skipped because the map rejects null keys.
        if (status == 0 && deviceAddress != null) {
            mSockets.remove(deviceAddress);
        }
        // Listeners are called one after another on the caller's thread, before the broadcast is
        // sent.
        for (ISAPConnectionListener listener : mSAPListeners) {
            listener.onSAPConnectionStatusChanged(deviceAddress, status);
        }
        Intent intent = new Intent(ACTION_CONNECTION_STATUS_CHANGED);
        intent.putExtra("connectStatus", status);
        intent.putExtra("deviceAddress", deviceAddress);
        BroadcastHelper.sendBroadcast(mContext, intent);
    }

    @Override
    public int registerSAPListener(ISAPConnectionListener listener) {
        if (listener == null) {
            return RESULT_FAIL;
        }
        // addIfAbsent keeps a listener from being called twice for one status change.
        mSAPListeners.addIfAbsent(listener);
        return RESULT_OK;
    }

    @Override
    public int unregisterSAPListener(ISAPConnectionListener listener) {
        // Returns -1 when the listener was not registered, including null.
        return mSAPListeners.remove(listener) ? RESULT_OK : RESULT_FAIL;
    }

    @Override
    public Looper getSocketThreadLooper() {
        return mSocketThread.getLooper();
    }

    // ---- connection manager proxy ----

    @Override
    public boolean hasProxy() {
        return mScmController != null;
    }

    /**
     * Starts binding the connection manager service once; the controller arrives in onCreated.
     * Returns 0 when a proxy exists or the bind was started, -1 otherwise.
     */
    @Override
    public int proxyInit(String address, int appId) {
        if (mScmController != null) {
            return RESULT_OK;
        }
        // For example, the first call with no controller starts the bind and sets mProxyRequested.
        // A second call before onCreated then returns 0 here without binding again.
        if (mProxyRequested) {
            return RESULT_OK;
        }
        // When the bind cannot start, mProxyRequested stays false and -1 is returned, so the next
        // call tries again.
        mProxyRequested = ScmConnector.createController(mContext, mConnectorListener);
        return mProxyRequested ? RESULT_OK : RESULT_FAIL;
    }

    @Override
    public boolean startGetConnectdCMProxyState() {
        return hasProxy();
    }

    @Override
    public void deleteController() {
        ScmController controller = mScmController;
        // The fields are cleared before the delete, so no request picks up a controller that is
        // being torn down, and proxyInit may bind anew.
        mScmController = null;
        mProxyRequested = false;
        if (controller != null) {
            ScmConnector.deleteController(controller);
        }
    }

    @Override
    public boolean shutdown() {
        ScmController controller = mScmController;
        // Returns false without a controller; otherwise it returns the controller's own result.
        return controller != null && controller.shutDown();
    }

    // ---- connections ----

    @Override
    public int connectWearable(String address, int type) throws InvalidBTAddressException {
        // An invalid address throws before the controller is checked. A valid address returns -1
        // when there is no controller (the bonded list is then empty) or when the device is not
        // bonded.
        ScmWearableDevice device = findBondedDevice(checkAddress(address));
        if (mScmController == null || device == null) {
            return RESULT_FAIL;
        }
        mScmController.connect(device, type);
        return RESULT_OK;
    }

    @Override
    public int disconnectWearable(String address, int type) throws InvalidBTAddressException {
        ScmWearableDevice device = findBondedDevice(checkAddress(address));
        if (mScmController == null || device == null) {
            return RESULT_FAIL;
        }
        mScmController.disconnect(device, type);
        return RESULT_OK;
    }

    @Override
    public int cancelConnect(String address, int type) throws InvalidBTAddressException {
        ScmWearableDevice device = findBondedDevice(checkAddress(address));
        if (mScmController == null || device == null) {
            return RESULT_FAIL;
        }
        mScmController.cancel(device, type);
        return RESULT_OK;
    }

    @Override
    public int manageConnectionInfo(String address, int type) throws InvalidBTAddressException {
        ScmWearableDevice device = findBondedDevice(checkAddress(address));
        if (mScmController == null || device == null) {
            Log.d(TAG, "CM::manageConnectionInfo no controller or device for " + address);
            return RESULT_FAIL;
        }
        // Types 1, 4 and 6 connect and type 2 disconnects. Type 3 disconnects and then connects,
        // in that order, so the link is rebuilt. Any other type returns -1 without sending a
        // request.
        switch (type) {
            case 1:
            case 4:
            case 6:
                mScmController.connect(device);
                return RESULT_OK;
            case 2:
                mScmController.disconnect(device);
                return RESULT_OK;
            case 3:
                mScmController.disconnect(device);
                mScmController.connect(device);
                return RESULT_OK;
            default:
                return RESULT_FAIL;
        }
    }

    @Override
    public String getACModeDeviceAddress() {
        ScmController controller = mScmController;
        // Returns null when there is no controller.
        return controller != null ? controller.getACmodeDeviceAddress() : null;
    }

    @Override
    public void setScsPreference(ScmWearableDevice scmDevice, boolean connectionSettingEnabled) {
        ScmController controller = mScmController;
        if (controller != null && scmDevice != null) {
            controller.setScsPreference(scmDevice, connectionSettingEnabled);
        }
    }

    @Override
    public void setAutoSwitchOffOn(String deviceAddress, boolean enable) {
        ScmController controller = mScmController;
        if (controller != null) {
            controller.setAutoSwitchOffOn(enable);
        }
    }

    /** Sets the device's auto-connect (AC) mode; returns 0 when the request went out. */
    @Override
    public int turnOffACMode(String deviceAddress, boolean enable) {
        ScmController controller = mScmController;
        // The address is not validated here; one that matches no bonded device simply returns -1.
        ScmWearableDevice device = findBondedDevice(deviceAddress);
        if (controller == null || device == null) {
            return RESULT_FAIL;
        }
        controller.setAutoConnectMode(device, enable);
        return RESULT_OK;
    }

    /**
     * Hands the signed-in account (kept in the "scs_pref_HM" preferences) to the connection
     * manager for the remote (SCS) link. Does nothing without a user id and access token.
     */
    @Override
    public void setAccount() {
        ScmController controller = mScmController;
        if (controller == null) {
            Log.d(TAG, "CM::setAccount no controller");
            return;
        }
        // The account values are read from the preferences of the encryption context, not from the
        // ordinary ones.
        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(mContext)
                .getSharedPreferences("scs_pref_HM", Context.MODE_PRIVATE);
        String userId = pref.getString("user_id", null);
        String accessToken = pref.getString("access_token", null);
        // Only the user id and access token are required. The other strings may be passed on as
        // null and the ints as 0.
        if (userId == null || accessToken == null) {
            Log.d(TAG, "CM::setAccount no account");
            return;
        }
        controller.setAccount(userId, accessToken, pref.getString("refresh_token", null),
                pref.getString("auth_server_url", null), pref.getString("api_server_url", null),
                pref.getString("client_id", null), pref.getString("client_secret", null), true,
                pref.getInt("id_source", 0), pref.getInt("expires_in", 0),
                pref.getString("server_type", null));
    }

    /** SAP found the account token invalid: a fresh one is sent to SAP. */
    public void handleSATokenInvalidFromSAP(String deviceId) {
        Log.d(TAG, "CM::handleSATokenInvalidFromSAP " + deviceId);
        // deviceId is only logged; the token resend does not depend on it.
        SamsungAccountController.getInstance().forceSendTokenToSAPnWMSnCM(true, false, false);
    }

    @Override
    public void startScan() {
        ScmController controller = mScmController;
        if (controller != null) {
            controller.startScan();
        }
    }

    @Override
    public boolean checkBondedList(String address) {
        // Also false when there is no controller, since the bonded list is then empty. The match
        // ignores letter case.
        return findBondedDevice(address) != null;
    }

    @Override
    public ArrayList<ScmWearableDevice> getBondedDeviceList() {
        ScmController controller = mScmController;
        ArrayList<ScmWearableDevice> list = controller != null ? controller.getBondedDeviceList() : null;
        // Never null: an empty list stands for no controller or no answer, so callers can iterate
        // without checks.
        return list != null ? list : new ArrayList<ScmWearableDevice>();
    }

    @Override
    public ArrayList<ScmWearableDevice> getConnectedDeviceList(int type) {
        ScmController controller = mScmController;
        ArrayList<ScmWearableDevice> list = controller != null ? controller.getConnectedDeviceList(type) : null;
        return list != null ? list : new ArrayList<ScmWearableDevice>();
    }

    private static String checkAddress(String address) throws InvalidBTAddressException {
        // checkBluetoothAddress accepts only upper-case hex in the AA:BB:CC:DD:EE:FF form, so an
        // upper-cased copy is tested while the caller's string is returned unchanged. For example,
        // "aa:bb:cc:dd:ee:ff" passes and stays lower-case.
        if (address == null || !BluetoothAdapter.checkBluetoothAddress(address.toUpperCase())) {
            throw new InvalidBTAddressException(address);
        }
        return address;
    }

    private ScmWearableDevice findBondedDevice(String address) {
        if (address == null) {
            return null;
        }
        // Fetches the bonded list afresh on each call and compares addresses ignoring case, so
        // "aa:..." finds a device reported as "AA:...".
        for (ScmWearableDevice device : getBondedDeviceList()) {
            if (address.equalsIgnoreCase(device.getBTAddress())) {
                return device;
            }
        }
        return null;
    }

    /**
     * Logs the connection manager's events; the link state itself reaches the app through SAP. The
     * devices a scan finds, and the end of the scan, are passed on to the app's listeners.
     */
    private static class ScmEventListener implements ScmController.EventListener {
        @Override
        public void onStateChanged(int state) {
            Log.d(TAG, "CM::onStateChanged " + state);
        }

        @Override
        public void onError(ScmWearableDevice device, int code) {
            Log.d(TAG, "CM::onError " + code);
        }

        @Override
        public void onLinkStateChanged(ScmWearableDevice wearableDevice, int state) {
            Log.d(TAG, "CM::onLinkStateChanged " + state);
        }

        @Override
        public void onServiceStateChanged(ScmWearableDevice wearableDevice, int serviceType, int state) {
            Log.d(TAG, "CM::onServiceStateChanged " + serviceType + " " + state);
        }

        @Override
        public void onBondStateChanged(ScmWearableDevice wearableDevice, int state) {
            Log.d(TAG, "CM::onBondStateChanged " + state);
        }

        @Override
        public void onDeviceAdded(int serviceType, ScmWearableDevice wearableDevice) {
            Log.d(TAG, "CM::onDeviceAdded " + serviceType);
            // Found devices of a scan the app started (startScan) go to the app's listeners.
            IUHostManager.getInstance().sendCMDeviceScanResultToApp(wearableDevice.getBTName(),
                    wearableDevice.getBTAddress(), String.valueOf(wearableDevice.getBTBondState()),
                    String.valueOf(serviceType));
        }

        @Override
        public void onScanFinished() {
            Log.d(TAG, "CM::onScanFinished");
            IUHostManager.getInstance().sendCMScanFinishedToApp(null);
        }
    }
}
