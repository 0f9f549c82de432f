/*
 * Drives Bluetooth pairing, auto-connection and recovery for wearable devices by reacting to
 * system events and running queued commands. Events arrive through onReceivedEvent, which
 * publishes them to subscribers, drops devices that were never requested and dispatches bond,
 * link, adapter, connectivity, shutdown and unlock handling; several handlers respond by putting a
 * new bundle back through the manager's requestCommand. Commands come back in
 * ConnectionControlWorker, which runs each on the manager's executor and routes pairing,
 * unpairing, reconnect, auto-connect, peer search, feature exchange and adapter shutdown.
 * Per-device state lives in mWearableState and in AutoConnectSet entries keyed by MAC address,
 * which hold the chosen auto-connector and the remote flag. Several Handlers add fixed waits: 500
 * ms per-device debouncing of connection requests, 1000 ms before an auto-connection restart, and
 * 500 ms after the adapter reports STATE_OFF.
 */
package com.samsung.android.hostmanager.connectionmanager;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.BluetoothAdapterFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.BluetoothDeviceFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.iface.CVMessage;
import com.samsung.android.hostmanager.connectionmanager.recovery.AutoConnectSet;
import com.samsung.android.hostmanager.connectionmanager.recovery.PrevAutoConnectHandler;
import com.samsung.android.hostmanager.connectionmanager.recovery.ReConnectHandler;
import com.samsung.android.hostmanager.connectionmanager.recovery.RecoveryHandler;
import com.samsung.android.hostmanager.connectionmanager.recovery.SCSLEAutoConnectHandler;
import com.samsung.android.hostmanager.connectionmanager.recovery.StandardAutoConnectHandler;
import com.samsung.android.hostmanager.connectionmanager.util.BluetoothUtil;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.hostmanager.log.LongLifeLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This component is for Bluetooth ConnectionController.
 */
public class ConnectionController extends ControlMessageHandler implements ControlCallback {

    private static String TAG = "ConnectionController";

    /**
     * Scan interval and window that removeAutoConnecter writes back into mWearableState whenever a
     * device's auto-connection is torn down; both defaults share one value.
     */
    private static final int DEFAULT_LE_SCAN_INTERVAL = 0xFFFF;
    private static final int DEFAULT_LE_SCAN_WINDOW = 0xFFFF;

    /**
     * Compared with the link-type extra of a disconnection intent in handleEventLinkStateChanged;
     * a match suppresses the DISCONNECTED notification to subscribers for that drop.
     */
    protected static final int LE_LINK_TYPE = 2;

    /**
     * One shared runnable, so restartAutoConnection can post it and stopAutoConnection or
     * cancelAutoConnectionRunner can remove every pending copy with a single removeCallbacks call.
     */
    Runnable mAutoConnectionRunner = new Runnable() {
        @Override
        public void run() {
            postedAutoConnection();
        }
    };

    private EventHandler mEventHandler = null;
    /**
     * True from adapter STATE_OFF until the next STATE_ON; read from outside through
     * isSetRecoveryFlag.
     */
    private boolean RecoveryFlag = false;
    /**
     * Raised by btShutdown just before the adapter is turned off; while it is up,
     * autoConnectRunnable switches the adapter back on instead of requesting auto-connection for a
     * device.
     */
    private boolean mBtShutDownFlag = false;
    private RecoveryHandler mRecoveryHandler = null;
    private ConnectionManager mConntionManager = null;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs this controller rather than to the manager's main looper used by the three
     * handlers below.
     */
    private Handler mAutoConnectionHandler = new Handler();
    private boolean mIsPrevBleACServiceAvailable = false;
    /**
     * These three run on ConnectionManager's main looper: debounced connection requests,
     * DISCONNECTED notifications to subscribers, and the shutdown log dump.
     */
    private Handler mConnectionRequestHandler = null;
    private Handler mDelayedNotifyHandler = null;
    private Handler mShutdownHandler = null;
    /**
     * One reusable ConnectionRequestTask per device address; reusing the same instance is what
     * lets removeCallbacks cancel an earlier pending request for that address. Entries are never
     * removed in this class.
     */
    private HashMap<String, ConnectionRequestTask> mConnectionRequestTaskMap = null;
    /**
     * Address to force-pairing flag; clearing stores false instead of removing the key, and a
     * missing key reads as false.
     */
    private HashMap<String, Boolean> mForcePairingFlagMap = new HashMap<String, Boolean>();
    private boolean mIsDebugMode = false;
    /**
     * Address to a flag raised when CMD_PAIRING starts a bond, so that the later BONDED event
     * knows it should resume the waiting connection.
     */
    private HashMap<String, Boolean> mCreateBondFlag = new HashMap<String, Boolean>();

    /**
     * Registers this object as the callback named CONNECTIONCONTROLLER with the manager's event
     * handler, so the manager's event handler must already exist when the controller is built.
     */
    public ConnectionController(ConnectionManager cm) {
        super(cm);
        mConntionManager = cm;
        // The same event handler later supplies the GATT and scan callbacks given to
        // SCSLEAutoConnectHandler.
        mEventHandler = getConnectionManager().getEventHandler();
        mEventHandler.registerCallback(this, "CONNECTIONCONTROLLER");
        // Shared instance used for CMD_RECONNECT and for the SPP and SCS retry-recovery checks.
        mRecoveryHandler = ReConnectHandler.getInstance(mConntionManager);
        mConnectionRequestHandler = new Handler(
                ConnectionManager.getCMMainLooper());
        mShutdownHandler = new Handler(ConnectionManager.getCMMainLooper());
        mConnectionRequestTaskMap = new HashMap<String, ConnectionRequestTask>();
        mDelayedNotifyHandler = new Handler(ConnectionManager.getCMMainLooper());
        initialize();
    }

    /**
     * Subscribes to data-exchange events; the listener registered here only logs an error code.
     */
    private void initialize() {
        DataExchangeController de = getConnectionManager()
                .getDataExchangeController();
        de.addEventListener(mDataExchangeEventListener);
    }

    public boolean isRunningBleAutoConnectService() {
        return mIsPrevBleACServiceAvailable;
    }

    public void terminate() {

    }

    /**
     * Supplies the worker whose work method receives the commands addressed to this controller.
     */
    @Override
    protected Worker createWorker() {
        return new ConnectionControlWorker();
    }

    /**
     * All three create-bond helpers re-create the map if it is null and ignore a null address;
     * isCreateBondFlag then returns false.
     */
    private void setCreateBondFlag(String address) {
        if (address != null) {
            if (mCreateBondFlag == null) {
                mCreateBondFlag = new HashMap<String, Boolean>();
            }
            DLog.d_service(TAG, "set Create Bond Flag");
            mCreateBondFlag.put(address, true);
        }
    }

    private void unsetCreateBondFlag(String address) {
        if (address != null) {
            if (mCreateBondFlag == null) {
                mCreateBondFlag = new HashMap<String, Boolean>();
            }
            DLog.d_service(TAG, "unset Create Bond Flag");
            mCreateBondFlag.put(address, false);
        }
    }

    /**
     * Returns false both when the address was never flagged and when the flag was cleared, logging
     * the first case as a warning and the second as debug.
     */
    private boolean isCreateBondFlag(String address) {
        boolean ret = false;
        if (address != null) {
            if (mCreateBondFlag == null) {
                mCreateBondFlag = new HashMap<String, Boolean>();
            }
            Boolean flag = mCreateBondFlag.get(address);
            if (flag == null) {
                DLog.w_service(TAG, "CreateBond flag: false(null)");
            } else {
                DLog.d_service(TAG, "CreateBond flag: " + flag.toString());
                ret = flag;
            }
        }
        return ret;
    }

    private void doFeatureExchange(String deAdderss) {
        DataExchangeController de = getConnectionManager()
                .getDataExchangeController();
        de.doFeatureExchange(deAdderss);
    }

    private void doFindPeer(String deAdderss) {
        DataExchangeController de = getConnectionManager()
                .getDataExchangeController();
        de.doFindPeer(deAdderss);
    }

    /**
     * The annotation marks the KitKat API level at which BluetoothDevice.createBond became public.
     * Any exception is logged and reported as false, so callers see a failed bond instead of a
     * throw.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean createBond(BluetoothDevice device) {
        boolean flag = false;
        try {
            DLog.d_service(TAG, "Create Bond...");
            if (device == null) {
                DLog.w_service(TAG, "device is null!!");
            } else {
                Boolean returnValue = null;
                returnValue = device.createBond();
                if (returnValue == null) {
                    DLog.w_service(TAG, "createBond() returns null!!");
                } else {
                    DLog.d_service(TAG, "createBond success");
                    flag = returnValue;
                }
            }
        } catch (Exception e) {
            DLog.w_service(TAG, e.getMessage());
        }
        return flag;
    }

    /**
     * Goes through BluetoothDeviceFactory rather than BluetoothDevice directly; a null result and
     * any exception both end as false.
     */
    private boolean removeBond(BluetoothDevice device) {
        boolean flag = false;
        try {
            DLog.d_service(TAG, "Remove Bond...");
            Boolean returnValue = null;
            returnValue = BluetoothDeviceFactory.get().removeBond(device);
            if (returnValue == null) {
                DLog.w_service(TAG, "removeBond() returns null!!");
            } else {
                DLog.d_service(TAG, "removeBond success");
                flag = returnValue;
            }
        } catch (Exception e) {
            DLog.w_service(TAG, e.getMessage());
        }
        return flag;
    }

    private void notify2Subscriber(int event, Bundle bundle) {
        getConnectionManager().publishEvent(event, bundle);
    }

    /**
     * Debounces connection requests per device: each call cancels any pending task for the address
     * and re-posts it 500 ms later with the newest bundle. For example, calls at 0 ms and 300 ms
     * produce a single requestWaitingConnection near 800 ms carrying the second bundle. Bundles
     * that do not convert to a device, and devices absent from the requested list, are dropped
     * with a warning.
     */
    private void requestWaitingConnectionTask(Bundle bundle) {
        DLog.d_service(TAG, "requestWaitingConnectionTask()");
        Bundle deviceBundle = (Bundle) bundle
                .getParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE");

        BluetoothDevice wDevice = DeviceConverter
                .convertToBluetoothDevice(deviceBundle);
        if (wDevice == null) {
            DLog.w_service(TAG, "wDevice is null");
        } else {
            if (!mWearableState.isRequestedDeviceList(wDevice.getAddress())) {
                DLog.w_service(TAG, "No requested device by HM");
            } else {
                // The task is created on first use for an address and kept for later requests.
                if (mConnectionRequestTaskMap.get(wDevice.getAddress()) == null) {
                    ConnectionRequestTask task = new ConnectionRequestTask();
                    task.setBundle(bundle);
                    mConnectionRequestTaskMap.put(wDevice.getAddress(), task);
                }

                ConnectionRequestTask task = mConnectionRequestTaskMap
                        .get(wDevice.getAddress());
                // Removing before posting leaves at most one pending run per address.
                mConnectionRequestHandler.removeCallbacks(task);
                task.setBundle(bundle);
                mConnectionRequestHandler.postDelayed(task, 500);
            }
        }
    }

    /**
     * Hands its stored bundle to ServiceController.requestWaitingConnection; the bundle is
     * replaced on every reschedule, so a run uses whichever bundle was set last.
     */
    class ConnectionRequestTask implements Runnable {

        private Bundle bundle;

        public void setBundle(Bundle bundle) {
            this.bundle = bundle;
        }

        @Override
        public void run() {
            getConnectionManager().getServiceController()
                    .requestWaitingConnection(bundle);
        }

    }

    /**
     * Treats CONNECTED, CONNECTING and LOGGED_OUT as an active SCS session; callers use the result
     * to decide whether to cancel SCS or to skip a new SCS connect.
     */
    private boolean isEnableSCSServiceState(BluetoothDevice device) {
        Event.ServiceState state = mWearableState.getServiceState(device,
                Event.ServiceType.SCS);
        DLog.d_service(TAG, "SCS Service State is " + state);
        return (state.equals(Event.ServiceState.CONNECTED)
                || state.equals(Event.ServiceState.CONNECTING) || state.equals(Event.ServiceState.LOGGED_OUT));
    }

    /**
     * Runs for the BONDED state string. If the previous bond state was 11, BOND_BONDING in the
     * Android API, bonding has just completed and any active SCS session is cancelled through
     * command 36 with service type SCS. The device is then recorded as adapter-bonded, the HFP and
     * SPP handlers refresh their state, and if this class started the bond the waiting connection
     * is re-requested through the 500 ms debounce and the create-bond flag is cleared.
     */
    private void handleBondState(Bundle bundle, Intent intent,
            Bundle deviceBundle, BluetoothDevice bDevice) {
        DLog.d_service(TAG, "handleBondState - BOND_STATE");
        if (bDevice == null) {
            DLog.w_service(TAG, "disconnect SCS device is null");
        } else {
            // Integer.MIN_VALUE as the default means a missing extra never matches the bonding
            // check below.
            int beforeBondState = intent
                    .getIntExtra(
                            "android.bluetooth.device.extra.PREVIOUS_BOND_STATE",
                            Integer.MIN_VALUE);
            if (beforeBondState == 11) {
                Bundle itemBundle = DeviceConverter.convertToItemBundle(bDevice);
                DLog.v_service(TAG, "disconnection with SCS by BT bonded");
                if (isEnableSCSServiceState(bDevice)) {
                    DLog.d_service(TAG, "SCS connection state is Connected/Connecting. cancel it");
                    requestCommandWithBundleAndString(
                            36,
                            itemBundle, "BUNDLE_CMKEY_STRING_SERVICETYPE",
                            Event.ServiceType.SCS.name());
                } else {
                    DLog.d_service(TAG, "SCS connection state is not Connected/Connecting. ignore it");
                }
            }
            // This bookkeeping happens on every BONDED event, whether or not the bond was started
            // here.
            mWearableState.addAdapterBondedDevice(bDevice.getAddress());
            mWearableState.removeUnbondedDeviceFromUsedDeviceSet();

            DLog.v_service(TAG, "setServiceDiscovery after BONDING");
            DLog.d_service(TAG, "intent action: " + intent.getAction());

            updateReversedState(bDevice);
            // Only CMD_PAIRING raises this flag, so a bond made some other way does not trigger a
            // connection request.
            if (isCreateBondFlag(bDevice.getAddress())) {
                DLog.d_service(TAG, "Request Connection after Bonding");
                requestWaitingConnectionTask(bundle);
                unsetCreateBondFlag(bDevice.getAddress());
            }
        }
    }

    /**
     * Runs for the NONE state string, after an unbond or a failed bonding. Auto-connection for the
     * device is stopped first, then an active SCS session is cancelled with command 36 and the
     * device leaves the bonded and last-connected sets. A force-pairing flag turns the unbond into
     * one step of re-pairing: the waiting connection is re-requested and the flag cleared; without
     * it the waiting connection info for the address is discarded.
     */
    private void handleBondNoneState(Bundle bundle, Intent intent,
            Bundle deviceBundle, BluetoothDevice bDevice) {
        DLog.d_service(TAG, "handleBondNoneState - BOND_NONE_STATE");
        if (bDevice == null) {
            DLog.w_service(TAG, "device is null, return");
        } else {
            DLog.d_service(TAG, "Remove Auto Connection List for Unpaired");
            stopAutoConnection(bDevice);
            if (bDevice != null) {
                // A previous state of 11 means bonding never completed; setNeedResponse2HM is then
                // raised for the address, which the log links to sending a disconnect-all
                // response.
                int beforeBondState = intent.getIntExtra(
                        "android.bluetooth.device.extra.PREVIOUS_BOND_STATE",
                        10);
                if (beforeBondState == 11) {
                    DLog.d_service(TAG, "prev status : BOND_BONDING. need to send disconnect all");
                    getConnectionManager().getServiceController()
                            .setNeedResponse2HM(bDevice.getAddress(), true);

                }

                if (isEnableSCSServiceState(bDevice)) {
                    Bundle itemBundle = DeviceConverter.convertToItemBundle(bDevice);
                    DLog.v_service(TAG, "disconnection with SCS by BT unbonded");
                    DLog.d_service(TAG, "SCS connection state is Connected/Connecting. cancel it");
                    requestCommandWithBundleAndString(
                            36,
                            itemBundle, "BUNDLE_CMKEY_STRING_SERVICETYPE",
                            Event.ServiceType.SCS.name());
                } else {
                    DLog.d_service(TAG, "SCS connection state is not Connected/Connecting. ignore it");
                }

                mWearableState.removeAdapterBondedDevice(bDevice.getAddress());
                mWearableState.removeLastConnectedDeviceAddr(bDevice.getAddress());
                if (isForcePairing(bDevice.getAddress())) {
                    DLog.d_service(TAG, "Request Connection after Unbonding");
                    requestWaitingConnectionTask(bundle);
                    // Reaches this same controller through the manager to clear its force-pairing
                    // flag.
                    getConnectionManager().getConnectionController().unsetForcePairingFlag(bDevice.getAddress());
                } else {
                    getConnectionManager().getServiceController().removeWaitingConnectionInfo(bDevice.getAddress());
                }
            }
        }
    }

    /**
     * Shared part of every bond change: the feature-exchange item is removed and all services of
     * the device are reset to DISCONNECTED before the state string chooses the NONE or BONDED
     * path. Any other string, including null, gets only this reset. A null bundle or a null device
     * skips everything.
     */
    private void handleBondStateChange(Bundle bundle, Intent intent,
            Bundle deviceBundle, BluetoothDevice bDevice) {
        if (bundle != null) {
            String state = bundle
                    .getString("BUNDLE_CMKEY_STRING_BONDSTATE");
            DLog.d_service(TAG, "handleBondStateChange state:" + state);
            if (bDevice != null) {
                // clear service discovery info
                if (mWearableState.removeFeatureExchangeItem(bDevice.getAddress())) {
                    DLog.d_service(TAG, "FeatureExchangeItem removed!");
                } else {
                    DLog.w_service(TAG, "removeFeatureExchangeItem() - FAIL");
                }

                DLog.d_service(TAG, "Connection all event: BONDED -> Device state initialized to DISCONNECTED ");
                mWearableState.setConnectedState(bDevice, Event.ServiceType.ALL, Event.ServiceState.DISCONNECTED);

                if (state != null && state.equals("NONE")) {
                    handleBondNoneState(bundle, intent, deviceBundle, bDevice);
                } else if (state != null && state.equals("BONDED")) {
                    handleBondState(bundle, intent, deviceBundle, bDevice);
                }
            }
        }
    }

    /**
     * Entry point for system events. When the bundle names a device, the event is published to
     * subscribers only if that device is in the requested list, and for an unrequested device
     * every event except 534 is dropped here before the switch. Event 534, handled as a bond
     * change, always continues, so bond changes of unrequested devices are still processed. With
     * no device in the bundle nothing is published, but the switch still runs.
     */
    @Override
    public void onReceivedEvent(int event, Bundle bundle, Intent intent) {
        DLog.v_service(TAG, "onReceivedEvent()");
        Bundle deviceBundle = null;
        BluetoothDevice bDevice = null;
        if (bundle != null) {
            deviceBundle = (Bundle) bundle
                    .getParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE");
        }
        if (deviceBundle != null) {
            bDevice = DeviceConverter.convertToBluetoothDevice(deviceBundle);
        }
        if (bDevice != null) {
            if (event != 534
                    && !mWearableState.isRequestedDeviceList(bDevice.getAddress())) {
                DLog.w_service(TAG, "(Unknown device) Not notified to subscriber");
                return;
            } else {
                DLog.d_service(TAG, "Bond state change event notified to subscriber");
                notify2Subscriber(event, bundle);
            }
        }

        switch (event) {

            case 534: {
                handleBondStateChange(bundle, intent, deviceBundle, bDevice);
                break;
            }

            case 531: {
                handleEventLinkStateChanged(intent, bundle, deviceBundle);
                break;
            }

            case 537:
                handleEventBTAdapterActionStateChanged(intent);
                break;

            // Takes the device from the intent's DEVICE extra rather than the bundle and asks for
            // auto-connection with step MSG_WAIT_FOR_CM_GATTSERVICE_BINDING.
            case 536: {
                BluetoothDevice device = (BluetoothDevice) intent
                        .getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                if (device != null) {
                    Bundle itemBundle = DeviceConverter.convertToItemBundle(device);
                    requestCommandWithBundleAndString(
                            23, itemBundle,
                            "AUTO_CONNECTION_STRING_STEP",
                            "MSG_WAIT_FOR_CM_GATTSERVICE_BINDING");
                } else {
                    DLog.w_service(TAG, "onReceivedEvent() device is null");
                }
            }
                break;

            // Profile state changes are only logged, showing 0 when the state extra is missing.
            case 544:
                DLog.d_service(TAG, "[INTENT] profile state change, state is "+ intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0));
                break;

            case 560: {
                handleEventConnectivityActionStateChanged();
                break;
            }

            // Events 545 and 546 both forward their bundle unchanged as command 23, the id the
            // worker handles as CMD_AUTO_CONNECT; a null bundle is ignored.
            case 545:
                if (bundle != null) {
                    getConnectionManager().requestCommand(
                            23, bundle);
                }
                break;

            case 546:
                if (bundle != null) {
                    getConnectionManager().requestCommand(
                            23, bundle);
                }
                break;
            // Dumps the long-life logs on the shutdown handler's looper, constructed with false so
            // nothing is copied to the SD card.
            case 768: {
                DLog.i_service(TAG,
                        "CMCommand.EVENT_SHUTDOWN - start runable ");
                ShutdownTask ShutdownThread = new ShutdownTask(false);
                mShutdownHandler.post(ShutdownThread);
                break;
            }

            // Auto-connection is restarted, 1000 ms later, only when this phone uses file-based
            // encryption and the wearable does not support it; every other combination does
            // nothing.
            case 769: {
                boolean isFBEDevice = FileEncryptionUtils
                        .isFBEDevice(mConntionManager.getApplicationContext());
                if (isFBEDevice) {
                    boolean isFBESupport = FileEncryptionUtils
                            .isWearableSupportFBE(mConntionManager.getApplicationContext());
                    if (!isFBESupport) {
                        DLog.d_service(TAG, "[FBE] device should restart AC after user unlock");
                        restartAutoConnection();
                    }
                }
                break;
            }

            default:
                DLog.w_service(TAG, "onReceivedEvent: Invalid event! Should NOT enter here.");
                break;
        }
    }

    /**
     * Same as the two-argument form with the remove-delayed-message flag set to true.
     */
    public void stopAutoConnection(BluetoothDevice device) {
        stopAutoConnection(device, true);
    }

    /**
     * Always cancels the pending auto-connection runner first, even when the device is null or has
     * no set or connector. A stop request goes out as command 23 with step STOP_AUTO_CONNECTION
     * only while the device's auto-connector reports it is running; isReomveMessage travels as
     * BUNDLE_CMKEY_BUNDLE_REMOVEDELAYMESSAGE for the connector to act on.
     */
    public void stopAutoConnection(BluetoothDevice device, boolean isReomveMessage) {
        mAutoConnectionHandler.removeCallbacks(mAutoConnectionRunner);
        if (device == null) {
            DLog.w_service(TAG, "stopAutoConnection : device is null");
            return;
        }
        AutoConnectSet deviceSet = getDeviceSet(device.getAddress());
        if (deviceSet == null) {
            DLog.w_service(TAG, "stopAutoConnection : deviceSet is null");
            return;
        }

        RecoveryHandler Autoconnector = deviceSet.getAutoConnector();
        if (Autoconnector == null) {
            DLog.w_service(TAG, "stopAutoConnection - mAutoConnecter is null");
            return;
        }

        if (isAutoConnectionRunning(device)) {
            Bundle itemBundle = DeviceConverter.convertToItemBundle(device);
            Bundle bundle = new Bundle();
            bundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE",
                    itemBundle);

            if (isReomveMessage) {
                DLog.d_service(TAG,
                        "when bt status set into 'off', request to remove delayed AC handler. ");
                bundle.putBoolean(
                        "BUNDLE_CMKEY_BUNDLE_REMOVEDELAYMESSAGE",
                        true);
            } else {
                DLog.d_service(TAG, "Don't request to remove delayed AC handler. ");
                bundle.putBoolean(
                        "BUNDLE_CMKEY_BUNDLE_REMOVEDELAYMESSAGE",
                        false);
            }

            bundle.putString("AUTO_CONNECTION_STRING_STEP",
                    "STOP_AUTO_CONNECTION");
            getConnectionManager().requestCommand(23,
                    bundle);
        }
    }

    /**
     * Cancels only the shared pending runner, for whatever device is passed, and sends no stop
     * command.
     */
    public void cancelAutoConnectionRunner(BluetoothDevice device) {
        if (mAutoConnectionHandler != null) {
            DLog.d_service(TAG, "cancel AutoConnectionRunner call...");
            mAutoConnectionHandler.removeCallbacks(mAutoConnectionRunner);
        }
    }

    /**
     * Sends a stop request for each last-connected address through stopAutoConnection, so each
     * uses the remove-delayed-message flag true; an empty set returns at once.
     */
    public void stopAutoConnectionAll() {
        Set<String> addrSet = mWearableState.getLastConnectedDeviceAddr();
        Iterator<String> AddrIter = addrSet.iterator();

        if (addrSet.isEmpty()) {
            DLog.w_service(TAG, "stopAutoConnectionAll - addrSet is Empty");
            return;
        }

        if (AddrIter != null) {
            while (AddrIter.hasNext()) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice device = adapter.getRemoteDevice(AddrIter.next());
                if (device != null) {
                    DLog.d_service(TAG, "stopAutoConnectionAll - send message for stop auto connect (bt off)");
                    stopAutoConnection(device);
                }
            }
        }
    }

    /**
     * Clears the remote flag on every last-connected device where it is set; setRemoteflag writes
     * each changed set back into mWearableState.
     */
    public void resetRemoteFlagtoAll() {
        Set<String> addrSet = mWearableState.getLastConnectedDeviceAddr();
        Iterator<String> AddrIter = addrSet.iterator();

        if (addrSet.isEmpty()) {
            DLog.w_service(TAG, "resetRemoteFlagtoAll - addrSet is Empty");
            return;
        }

        if (AddrIter != null) {
            while (AddrIter.hasNext()) {
                String address = AddrIter.next();
                if (address != null) {
                    DLog.v_service(TAG, "resetRemoteFlagtoAll. Set flag false for device:" + address);
                    BluetoothDevice device =
                            DeviceConverter.getBluetoothDevice(address);
                    if (device != null) {
                        if (isRemoteflagEnable(device)) {
                            DLog.d_service(TAG, " remote flag is true, set to false for a device: " + address);
                            setRemoteflag(device, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns false when the device has no AutoConnectSet or no auto-connector yet; otherwise the
     * connector decides.
     */
    public boolean isAutoConnectionRunning(BluetoothDevice device) {
        AutoConnectSet deviceSet = getDeviceSet(device.getAddress());
        boolean result = false;
        if (deviceSet == null) {
            DLog.w_service(TAG, "CMD_AUTO_CONNECT : deviceSet is null");
        } else {
            RecoveryHandler Autoconnector = deviceSet.getAutoConnector();
            if (Autoconnector == null) {
                DLog.w_service(TAG, "isAutoConnectionRunning : mAutoConnecter is null");
            } else {
                result = Autoconnector.isAutoConnectionRunning(device);
            }
        }
        return result;
    }

    public boolean isSetRecoveryFlag() {
        DLog.d_service(TAG, "getChangedBTStateFlag : " + RecoveryFlag);
        return RecoveryFlag;
    }

    private void setRecoveryFlag(boolean flag) {
        DLog.d_service(TAG, "setChangedBTStateFlag : " + flag);
        RecoveryFlag = flag;
    }

    /**
     * Both retry-recovery checks delegate to the shared ReConnectHandler and return false when it
     * is missing.
     */
    public boolean isSppRetryRecoveried(String address) {
        boolean isRecovery = false;
        if (mRecoveryHandler == null) {
            DLog.w_service(TAG, "isAutoConnectionRunning : mRecoveryHandler is null");
        } else {
            isRecovery = mRecoveryHandler.isSppRetryRecoveried(address);
        }

        return isRecovery;
    }

    public boolean isScsRetryRecoveried(String address) {
        boolean isRecovery = false;
        if (mRecoveryHandler == null) {
            DLog.w_service(TAG, "isAutoConnectionRunning : mRecoveryHandler is null");
        } else {
            isRecovery = mRecoveryHandler.isScsRetryRecoveried(address);
        }

        return isRecovery;
    }

    /**
     * Returns false for a null device or a device without an AutoConnectSet; otherwise the stored
     * flag.
     */
    public boolean isRemoteflagEnable(BluetoothDevice device) {
        boolean result = false;
        if (device == null) {
            DLog.w_service(TAG, "IsRemoteflagEnable - device is null");
            return false;
        }
        AutoConnectSet deviceSet = getDeviceSet(device.getAddress());
        if (deviceSet == null) {
            DLog.w_service(TAG, "IsRemoteflagEnable : deviceSet is null");
            return false;
        } else {
            result = deviceSet.getRemoteFlag();
        }
        return result;
    }

    /**
     * Writes the set back through updateACdeviceSet after changing the flag; a null device or
     * missing set changes nothing.
     */
    public void setRemoteflag(BluetoothDevice device, boolean value) {
        if (device == null) {
            DLog.w_service(TAG, "setRemoteflag - device is null");
            return;
        }
        AutoConnectSet deviceSet = getDeviceSet(device.getAddress());
        if (deviceSet == null) {
            DLog.w_service(TAG, "setRemoteflag : deviceSet is null");
        } else {
            deviceSet.setRemoteFlag(value);
            mWearableState.updateACdeviceSet(device.getAddress(), deviceSet);
        }
    }

    /**
     * Runs 1000 ms after restartAutoConnection. For each last-connected address it first makes
     * sure an AutoConnectSet exists, then branches on the adapter: while Bluetooth is disabled
     * only an SCS connect (command 21) is requested, and only if the wearable supports SCS; while
     * it is enabled, adapterEnabledAction chooses what to connect from the current SPP and HFP
     * states.
     */
    private void postedAutoConnection() {
        Set<String> addrSet = mWearableState.getLastConnectedDeviceAddr();

        if (addrSet == null || addrSet.isEmpty()) {
            DLog.w_service(TAG, "restartAutoConnection - addrSet is null or Empty");
            return;
        }
        Iterator<String> AddrIter = addrSet.iterator();

        if (AddrIter != null) {
            while (AddrIter.hasNext()) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice device = adapter.getRemoteDevice(AddrIter.next());
                if (device != null) {
                    // Guarantees an AutoConnectSet for the device before any connect request built
                    // below.
                    mWearableState.putDeviceMacForACDeviceSet(device.getAddress());
                    if (!adapter.isEnabled()) {
                        if (mWearableState.isScsSupported(device.getAddress())) {
                            Bundle itemBundle = DeviceConverter.convertToItemBundle(device);
                            DLog.v_service(TAG, "Request SCS Connection");
                            requestCommandWithBundleAndString(
                                    21,
                                    itemBundle,
                                    "BUNDLE_CMKEY_STRING_SERVICETYPE",
                                    Event.ServiceType.SCS.name());
                        } else {
                            DLog.w_service(TAG, "Do not Request SCS Connection as wearable not support wifi or cellular");
                        }
                    } else {
                        DLog.v_service(TAG, "--check whether device is already connected hfp or not "
                                + device.getAddress());
                        adapterEnabledAction(device);
                    }
                }
            }
        }
    }

    /**
     * Asks the HFP and SPP profile handlers to refresh their connected state for the device once
     * bonding finishes; a missing handler is skipped.
     */
    private void updateReversedState(BluetoothDevice device) {
        DLog.v_service(TAG, "update reversed state after bonding");
        if (device != null) {
            SPPHandler sppHandler = (SPPHandler) getConnectionManager().
                    getServiceController().getProfileHandler(Event.ServiceType.SPP.name());
            HFPHandler hfpHandler = (HFPHandler) getConnectionManager().
                    getServiceController().getProfileHandler(
                            Event.ServiceType.HFP.name());
            if (hfpHandler != null) {
                hfpHandler.updateConnectedState(device);
            }
            if (sppHandler != null) {
                sppHandler.updateConnectedState(device);
            }
        }
    }

    /**
     * Posts the shared runner after 1000 ms; a repeat call before it fires queues another run, and
     * stopAutoConnection removes all of them.
     */
    public void restartAutoConnection() {
        mAutoConnectionHandler.postDelayed(mAutoConnectionRunner, 1000);
    }

    /**
     * Restores the default LE scan interval and window whenever the device has a set, even one
     * without an auto-connector. An existing connector is closed, detached and the set saved back,
     * so the next CMD_AUTO_CONNECT has setAutoConnectionHandler build a fresh one.
     */
    public void removeAutoConnecter(BluetoothDevice device) {
        if (device == null) {
            DLog.w_service(TAG, "removeAutoConnecter : device is empty");
            return;
        }
        AutoConnectSet deviceSet = getDeviceSet(device.getAddress());
        if (deviceSet == null) {
            DLog.w_service(TAG, "removeAutoConnecter : deviceSet is empty");
            return;
        }

        DLog.v_service(TAG, "removeAutoConnecter : set connection scan parameter values to default!");
        mWearableState.setConnectionScanParameter(DEFAULT_LE_SCAN_INTERVAL,
                DEFAULT_LE_SCAN_WINDOW);

        RecoveryHandler autoconnecter = deviceSet.getAutoConnector();
        if (autoconnecter != null) {
            autoconnecter.close();
            deviceSet.setAutoConnector(null);
            updateDataSet(device.getAddress(), deviceSet);
            DLog.d_service(TAG, "mAutoConnecter is successfully finished!");
        }
    }

    /**
     * Picks an auto-connector only when the set has none. Where BluetoothUtil.isSupportBLEDevice
     * is false, StandardAutoConnectHandler is used. Otherwise the choice follows the API level and
     * whether the LE address differs from the BR/EDR one: API 19 or lower with a separate LE
     * address, and API 21 or higher with a separate address but no LE scan filter support, get
     * StandardAutoConnectHandler, while API 21 or higher in other cases gets
     * SCSLEAutoConnectHandler. API 20, matched by no branch, falls to the last else and gets
     * StandardAutoConnectHandler. The set is saved back whenever it exists.
     */
    private void setAutoConnectionHandler(BluetoothDevice device, boolean isChangeHandler) {
        DLog.d_service(TAG, "setAutoConnectionHandler");
        AutoConnectSet deviceSet = getDeviceSet(device.getAddress());
        boolean isOurCompany;
        if (deviceSet == null) {
            DLog.w_service(TAG, "CMD_AUTO_CONNECT : deviceSet is null");
        } else {
            DLog.d_service(TAG, "AutoConnection instance will be created.. mIsAC is true");
            if (deviceSet.getAutoConnector() == null) {
                isOurCompany = BluetoothUtil.isSupportBLEDevice();
                if (isOurCompany) {
                    if (Build.VERSION.SDK_INT <= 18) {
                        // On API 18 and below a shared address selects PrevAutoConnectHandler when
                        // the wearable supports HFP and SCSLEAutoConnectHandler when it has SPP
                        // only.
                        if (mWearableState.isSeparatedLEaddrFromBR(device.getAddress())) {
                            DLog.d_service(TAG, "4.3 + static = StandardAutoConnectHandler");
                            deviceSet.setAutoConnector(StandardAutoConnectHandler.getInstance(mConntionManager));
                        } else {
                            if (mWearableState.isHFPSupported(device.getAddress())) {
                                DLog.d_service(TAG, "4.3 + public + HFP = PrevAutoConnectHandler");
                                deviceSet.setAutoConnector(PrevAutoConnectHandler.getInstance(mConntionManager));
                            } else {
                                DLog.d_service(TAG, "4.3 + public + SPP only = SCSLEAutoConnectHandler");
                                deviceSet.setAutoConnector(SCSLEAutoConnectHandler.getInstance(
                                        mConntionManager, mEventHandler.getGattCallback(),
                                        mEventHandler.getScanCallback()));
                            }
                        }
                    } else if (Build.VERSION.SDK_INT == 19) {
                        if (mWearableState.isSeparatedLEaddrFromBR(device.getAddress())) {
                            DLog.d_service(TAG, "4.4 + static = StandardAutoConnectHandler");
                            deviceSet.setAutoConnector(StandardAutoConnectHandler.getInstance(mConntionManager));
                        } else {
                            DLog.d_service(TAG, "4.4 + public  = SCSLEAutoConnectHandler");
                            deviceSet.setAutoConnector(SCSLEAutoConnectHandler.getInstance(
                                    mConntionManager, mEventHandler.getGattCallback(),
                                    mEventHandler.getScanCallback()));
                        }
                    } else if (Build.VERSION.SDK_INT >= 21) {
                        if ((mWearableState.isSeparatedLEaddrFromBR(device.getAddress())) && (!BluetoothUtil.isBleScanFilterSupported())) {
                            DLog.d_service(TAG, "upper 5.0 + static but not support LE scan filter = StandardAutoConnectHandler");
                            deviceSet.setAutoConnector(StandardAutoConnectHandler.getInstance(mConntionManager));
                        } else {
                            DLog.d_service(TAG, "upper 5.0 static/public = SCSLEAutoConnectHandler");
                            deviceSet.setAutoConnector(SCSLEAutoConnectHandler.getInstance(
                                    mConntionManager, mEventHandler.getGattCallback(),
                                    mEventHandler.getScanCallback()));
                        }
                    } else {
                        DLog.d_service(TAG, "No Condition for this = StandardAutoConnectHandler");
                        deviceSet.setAutoConnector(StandardAutoConnectHandler.getInstance(mConntionManager));
                    }
                } else {
                    DLog.d_service(TAG, "non samsung device = StandardAutoConnectHandler");
                    deviceSet.setAutoConnector(StandardAutoConnectHandler.getInstance(mConntionManager));
                }
            } else {
                // An existing connector is replaced only on request, and always with
                // StandardAutoConnectHandler.
                if (isChangeHandler) {
                    DLog.d_service(TAG, "isChangeHandler is boolean");
                    deviceSet.setAutoConnector(StandardAutoConnectHandler.getInstance(mConntionManager));
                }
            }
            updateDataSet(device.getAddress(), deviceSet);
        }
    }

    /**
     * Forgets a device for auto-connection: it leaves the last-connected list, loses its
     * AutoConnectSet, loses the random-LE flag where isSupportBLEDevice is true, and its pending
     * notify task is cleared. A step that finds nothing to remove only logs, so the remaining
     * steps still run.
     */
    public void removeACAddress(String Addr) {
        String MacAddress = Addr;
        if (MacAddress == null) {
            DLog.w_service(TAG, "removeACAddress - Addr is null");
            return;
        }
        DLog.d_service(TAG, "removeACAddress : removeACDeviceSet and removeLastConnectedDeviceAddr & removeWearableProfileVersion");

        if (!mWearableState.removeLastConnectedDeviceAddr(MacAddress)) {
            DLog.w_service(TAG, "FAIL: removeLastConnectedDeviceAddr: " + MacAddress);
        }

        if (mWearableState.isContainDeviceSet(MacAddress)) {
            mWearableState.removeACDeviceSet(MacAddress);
        } else {
            DLog.w_service(TAG, "FAIL: removeACDeviceSet: " + MacAddress);
        }

        if (BluetoothUtil.isSupportBLEDevice()) {
            if (mWearableState.removeIsGearNotifiedRandomLeTrueFlag(MacAddress)) {
                DLog.d_service(TAG, "SUCCESS: removeIsGearNotifiedRandomLeTrueFlag");
            } else {
                DLog.w_service(TAG, "FAIL: removeIsGearNotifiedRandomLeTrueFlag");
            }
        }
        mConntionManager.getServiceController().clearNotifyEventTask(MacAddress);
    }

    /**
     * A null address returns null without consulting mWearableState; callers treat null as no set.
     */
    private AutoConnectSet getDeviceSet(String macAddr) {
        AutoConnectSet set = null;
        if (macAddr == null) {
            DLog.d_service(TAG, "macAddr is null");
            return set;
        }

        set = mWearableState.getACDeviceSet(macAddr);
        return set;
    }

    /**
     * A null address is ignored, so nothing is stored under a null key.
     */
    private void updateDataSet(String macAddr, AutoConnectSet set) {
        DLog.d_service(TAG, "updateDataSet : Address is " + macAddr);
        if (macAddr != null) {
            mWearableState.updateACdeviceSet(macAddr, set);
        }
    }

    /**
     * Sends command 21, the id this class uses for profile connection requests, with service type
     * ALL.
     */
    public void connectAllBTProfile(BluetoothDevice device) {
        if (device == null) {
            DLog.w_service(TAG, "connectAllBTProfile device is null");
            return;
        }
        Bundle itemBundle = DeviceConverter.convertToItemBundle(device);

        DLog.d_service(TAG, "establish connection with BT Profile(SPP & HFP) after SCS is Disconnected");
        requestCommandWithBundleAndString(21,
                itemBundle, "BUNDLE_CMKEY_STRING_SERVICETYPE",
                Event.ServiceType.ALL.name());
    }

    /**
     * Sends command 21 with service type SCS; connectivity handling calls it only after checking
     * that SCS is not already active.
     */
    private void connectSCS(BluetoothDevice device) {
        if (device == null) {
            DLog.w_service(TAG, "connect SCS device is null");
            return;
        }
        Bundle itemBundle = DeviceConverter.convertToItemBundle(device);
        DLog.d_service(TAG, "connection with SCS");
        requestCommandWithBundleAndString(21,
                itemBundle, "BUNDLE_CMKEY_STRING_SERVICETYPE",
                Event.ServiceType.SCS.name());
    }

    /**
     * There is no null check, so a null address becomes a HashMap null key.
     */
    public void setForcePairingFlag(String address) {
        DLog.d_service(TAG, "set Force paring flag : " + address);
        mForcePairingFlagMap.put(address, true);
    }

    public void unsetForcePairingFlag(String address) {
        DLog.d_service(TAG, "unset Force paring flag : " + address);
        mForcePairingFlagMap.put(address, false);
    }

    /**
     * Reads false when the address is unknown, has been cleared or the map is null.
     */
    public boolean isForcePairing(String address) {
        return (mForcePairingFlagMap != null
                && mForcePairingFlagMap.get(address) != null) ? mForcePairingFlagMap.get(address) : false;
    }

    private void setBtShutdownFlag() {
        DLog.d_service(TAG, "set BT Shut down flag");
        mBtShutDownFlag = true;
    }

    private void unsetBtShutdownFlag() {
        DLog.d_service(TAG, "unset BT Shut down flag");
        mBtShutDownFlag = false;
    }

    private boolean isSetBtShutdownFlag() {
        return mBtShutDownFlag;
    }

    /**
     * Raises the shutdown flag before turning the adapter off, so autoConnectRunnable, scheduled
     * from STATE_OFF, turns Bluetooth back on. Uses the factory's shutdown call and falls back to
     * BluetoothAdapter.disable when that method is absent at runtime; with no default adapter
     * nothing happens and the flag stays down.
     */
    private void btShutdown() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            setBtShutdownFlag();
            try {
                DLog.d_service(TAG, "BT shutdown - BluetoothAdapter");
                BluetoothAdapterFactory.get().shutdown(adapter);
            } catch (NoSuchMethodError e) {
                DLog.w_service(TAG, "BT disable - BluetoothAdapter");
                adapter.disable();
            } catch (NoSuchMethodException e) {
                DLog.w_service(TAG, "BT disable - BluetoothAdapter");
                adapter.disable();
            }
        }
    }

    /**
     * Clears the flag before enabling, which is what lets autoConnectRunnable treat only one
     * device as the re-enable trigger.
     */
    private void btEnable() {
        unsetBtShutdownFlag();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            DLog.d_service(TAG, "BT enable - BluetoothAdapter");
            adapter.enable();
        }
    }

    /**
     * Shows nothing unless the build type is eng and mIsDebugMode is set; the toast is posted to
     * the main looper, so callers may be on any thread.
     */
    public void showToast(final String msg) {
        if (Build.TYPE.equals("eng") && mIsDebugMode) {
            Handler mHandler = new Handler(mConntionManager.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mConntionManager.getApplicationContext(), msg,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Moves each command onto ConnectionManager.excutor. A command whose bundle lacks a device
     * bundle, or whose device cannot be rebuilt, is dropped with a log; otherwise the device's SPP
     * state is read and passed to pairing and unpairing.
     */
    private class ConnectionControlWorker extends Worker {

        @Override
        public void work(final CVMessage message) {
            ConnectionManager.excutor.execute(new Runnable() {
                @Override
                public void run() {
                    DLog.d_service(TAG, "BluetoothDevice work : " + message.getCmdID());
                    // bundle is the whole command, itemBundle only the nested device description;
                    // cases that forward the request pass the whole bundle so its extra keys
                    // survive.
                    final Bundle bundle = message.getBundle();
                    Bundle itemBundle = (Bundle) bundle
                            .getParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE");
                    BluetoothDevice device = null;
                    if (itemBundle == null) {
                        DLog.w_service(TAG,
                                "itembundle is null. so can't make device instance!!");
                    } else {
                        device = DeviceConverter.convertToBluetoothDevice(itemBundle);
                        if (device == null) {
                            DLog.w_service(TAG, "device is null. so return");
                        } else {
                            // The SPP state is read for every command, including those that never
                            // use it.
                            Event.ServiceState currentstate = mWearableState.getServiceState(
                                    device, Event.ServiceType.SPP);

                            DLog.d_service(TAG, "Current State: " + currentstate.toString());
                            switch (message.getCmdID()) {
                                case 19:
                                    DLog.k_service(TAG, "CMD_PAIRING");
                                    // The flag is raised before createBond so that the BONDED
                                    // event resumes the waiting connection. When the device is
                                    // already bonded no bond transition follows, so the waiting
                                    // connection is requested directly.
                                    setCreateBondFlag(device.getAddress());
                                    requestPairing(device, currentstate, itemBundle);
                                    if (mWearableState.isBonded(device)) {
                                        DLog.w_service(TAG, "CMD_PAIRING: the device already bonded!");
                                        requestWaitingConnectionTask(bundle);
                                    }
                                    break;

                                case 20:
                                    DLog.k_service(TAG, "CMD_UNPAIRING");
                                    requestUnpairing(device, currentstate, itemBundle);
                                    break;

                                // Reconnect requests pass the whole bundle to the shared
                                // ReConnectHandler.
                                case 24:
                                    DLog.k_service(TAG, "CMD_RECONNECT");
                                    if (mRecoveryHandler != null) {
                                        mRecoveryHandler.sendCommandMessage(device,
                                                bundle);
                                    } else {
                                        DLog.w_service(TAG, "mRecoveryHandler is null");
                                    }
                                    break;

                                case 23:
                                    DLog.k_service(TAG, "CMD_AUTO_CONNECT, we should is AutoConnection instance created??");
                                    triggerAutoConnection(device, bundle);
                                    break;

                                case 33:
                                    DLog.k_service(TAG, "CMD_FIND_PEER");
                                    if (device.getAddress() != null) {
                                        DLog.d_service(TAG, "CMD_FIND_PEER, device address : " + device.getAddress());
                                        doFindPeer(device.getAddress());
                                    } else {
                                        DLog.w_service(TAG, "CMD_FIND_PEER, device address is null");
                                    }
                                    break;

                                case 34:
                                    DLog.k_service(TAG, "CMD_FEATURE_EXCHANGE");
                                    if (device.getAddress() != null) {
                                        doFeatureExchange(device.getAddress());
                                    } else {
                                        DLog.w_service(TAG, "CMD_FEATURE_EXCHANGE, device address is null");
                                    }
                                    break;
                                // Starts the shutdown and re-enable cycle that continues through
                                // STATE_OFF, autoConnectRunnable and STATE_ON.
                                case 37:
                                    DLog.k_service(TAG, "CMD_BT_SHUTDOWN");
                                    btShutdown();
                                    break;
                                default:
                                    DLog.w_service(TAG, "Invalid command ID! Should NOT enter here.");
                                    break;
                            }
                        }
                    }
                }

                // Answers through response with ERRORTYPE SUCCESS or FAIL alongside the original
                // item bundle; SUCCESS means removeBond returned true, and the unbond itself is
                // later reported as a NONE bond event.
                private void requestUnpairing(BluetoothDevice device,
                        Event.ServiceState currentstate, Bundle itemBundle) {
                    Bundle resBundle = new Bundle();
                    resBundle.putParcelable(
                            "BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE",
                            itemBundle);
                    if (device == null) {
                        DLog.w_service(TAG, "Bluetooth Device is null");
                        resBundle.putString(
                                "BUNDLE_CMKEY_STRING_ERRORTYPE", "FAIL");
                        response(resBundle);
                        return;
                    } else {
                        if (removeBond(device)) {
                            resBundle.putString(
                                    "BUNDLE_CMKEY_STRING_ERRORTYPE",
                                    "SUCCESS");
                        } else {
                            resBundle.putString(
                                    "BUNDLE_CMKEY_STRING_ERRORTYPE",
                                    "FAIL");
                        }
                        response(resBundle);
                    }
                }

                // On success answers SUCCESS through response and returns true. When createBond
                // fails, the bonded-device list is refreshed from the adapter and false is
                // returned; the worker ignores the return value.
                private boolean requestPairing(BluetoothDevice device,
                        Event.ServiceState currentstate, Bundle itemBundle) {
                    Bundle resBundle = new Bundle();
                    resBundle.putParcelable(
                            "BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE",
                            itemBundle);
                    if (device == null) {
                        DLog.w_service(TAG, "Bluetooth Device is null");
                        resBundle.putString(
                                "BUNDLE_CMKEY_STRING_ERRORTYPE", "FAIL");
                        response(resBundle);
                        return false;
                    } else if (createBond(device)) {
                        resBundle.putString(
                                "BUNDLE_CMKEY_STRING_ERRORTYPE",
                                "SUCCESS");
                        response(resBundle);
                        return true;
                    } else {
                        DLog.w_service(TAG, "create bond fail!! -> update bonded devices");
                        mWearableState.updateBondedDevices();
                        resBundle.putString(
                                "BUNDLE_CMKEY_STRING_ERRORTYPE", "FAIL");
                    }
                    return false;
                }

                // Makes sure the device has an AutoConnectSet, lets setAutoConnectionHandler
                // create or swap the connector according to AUTO_CONNECTION_BOOL_CHANGE_AC_HANDLER
                // (false when absent), then hands the whole bundle to the connector.
                private void triggerAutoConnection(BluetoothDevice device, Bundle bundle) {
                    if (device == null) {
                        DLog.w_service(TAG, "CMD_AUTO_CONNECT : device is null");
                        return;
                    }
                    if (mWearableState != null) {
                        if (!mWearableState.isContainDeviceSet(device.getAddress())) {
                            DLog.d_service(TAG, "putDeviceMacForACDeviceSet for CMD_AUTO_CONNECT");
                            mWearableState.putDeviceMacForACDeviceSet(device.getAddress());
                        }
                        AutoConnectSet deviceSet = getDeviceSet(device.getAddress());
                        if (deviceSet == null) {
                            DLog.w_service(TAG, "CMD_AUTO_CONNECT : deviceSet is null");
                            return;
                        }
                        boolean isChangeACHandler = false;
                        isChangeACHandler = bundle
                                .getBoolean(
                                        "AUTO_CONNECTION_BOOL_CHANGE_AC_HANDLER",
                                        false);

                        DLog.d_service(TAG, "request to create AC instance - isChangeACHandler "
                                + isChangeACHandler);
                        // Must run before getAutoConnector below, because it creates the connector
                        // when none exists yet.
                        setAutoConnectionHandler(device, isChangeACHandler);
                        RecoveryHandler autoConnecter = deviceSet.getAutoConnector();
                        if (autoConnecter != null) {
                            autoConnecter.sendCommandMessage(device, bundle);
                        } else {
                            DLog.w_service(TAG, "AutoConnection instance is not created...please check Android ver or BT ver");
                        }
                    }
                }
            });
        }
    }

    /**
     * Places the device bundle under BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, where the worker looks
     * for it, adds one string pair and submits the command.
     */
    private void requestCommandWithBundleAndString(int cmd, Bundle itemBundle, String key,
            String value) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE",
                itemBundle);
        bundle.putString(key, value);
        getConnectionManager().requestCommand(cmd, bundle);
    }

    /**
     * Before dispatching, checks two transitions the log calls abnormal; in that case each
     * requested device already disconnected on all services is set to DISCONNECTED again and its
     * notify task posted so subscribers hear it. Then OFF, ON and TURNING_OFF go to their
     * handlers; other states, such as TURNING_ON, are only logged.
     */
    private void handleEventBTAdapterActionStateChanged(Intent intent) {
        int state = intent.getIntExtra(
                "android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE);
        int preState = intent.getIntExtra(
                "android.bluetooth.adapter.extra.PREVIOUS_STATE", Integer.MIN_VALUE);

        // && binds tighter than ||, so this reads as ON after ON, or TURNING_OFF after ON.
        if (state == BluetoothAdapter.STATE_ON && preState == BluetoothAdapter.STATE_ON
                || state == BluetoothAdapter.STATE_TURNING_OFF && preState == BluetoothAdapter.STATE_ON) {
            DLog.d_service(TAG, "BT chipset is abnormal status. ");
            Bundle dBundle;
            Set<String> devAddrList = mWearableState.getRequestedDeviceList();
            DLog.d_service(TAG, "Connection all event: BT-ON -> Device state initialized to DISCONNECTED ");
            for (String devAddress : devAddrList) {
                BluetoothDevice btDevice = DeviceConverter.getBluetoothDevice(devAddress);
                if ((btDevice != null) && (mWearableState.isDisconnected(btDevice, Event.ServiceType.ALL))) {
                    dBundle = DeviceConverter.convertToItemBundle(btDevice);
                    mWearableState.setConnectedState(btDevice, Event.ServiceType.ALL, Event.ServiceState.DISCONNECTED);
                    // The notification is posted to the manager's main looper rather than
                    // delivered from this call.
                    ServiceController.NotifyEvent notifyEventTask = getConnectionManager().getServiceController()
                            .getNotifyEventTask(btDevice);
                    notifyEventTask.setEventData(dBundle, Event.ServiceState.DISCONNECTED.name());
                    mDelayedNotifyHandler.post(notifyEventTask);
                }
            }

        }
        DLog.d_service(TAG, "[INTENT] BluetoothAdapter.ACTION_STATE_CHANGED - state : " + state);

        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                handleAdapterStateOff();
                break;

            case BluetoothAdapter.STATE_ON:
                handleAdapterStateOn();
                break;

            case BluetoothAdapter.STATE_TURNING_OFF:
                handleAdapterStateTurningOff();
                break;

            default:
                DLog.w_service(TAG, "handleEventBTAdapterActionStateChanged: Invalid state! Should NOT enter here.");
                break;
        }
    }

    /**
     * Runs ahead of STATE_OFF: every bonded device is marked DISCONNECTED on all services, waiting
     * connections are cleared, remote flags are reset, and auto-connection is stopped for each
     * last-connected device with the remove-delayed-message flag set.
     */
    private void handleAdapterStateTurningOff() {
        DLog.v_service(TAG, "resetWearableState()...");
        CopyOnWriteArrayList<BluetoothDevice> devices = mWearableState
                .getBondedDevices();
        for (BluetoothDevice device : devices) {
            DLog.v_service(TAG, "Reset Wearable State(DISCONNECTED) - " + device.getAddress());
            mWearableState.setConnectedState(device, Event.ServiceType.ALL, Event.ServiceState.DISCONNECTED);
        }
        getConnectionManager().getServiceController().clearWaitingConnectionInfo();
        DLog.d_service(TAG, "recevie " + "BluetoothAdapter.STATE_TURNING_OFF");

        resetRemoteFlagtoAll();
        stopAutoConnectionAll();
    }

    /**
     * Stops auto-connection again and raises the recovery flag until STATE_ON. Where
     * isSupportBLEDevice is true, each requested device whose SPP retry was recovered gets
     * reconnect command 24 with step INIT_RECOVERY_RETRY_CNT_SPP; otherwise, on API 23 and above,
     * every requested device is reported DISCONNECTED through its notify task. Both paths end by
     * scheduling autoConnectRunnable.
     */
    private void handleAdapterStateOff() {
        DLog.d_service(TAG, "recevie " + "BluetoothAdapter.STATE_OFF");
        // need to wait for bt status gone to 'off'. so wait for about 500ms.
        DLog.v_service(TAG, "wait for 500ms");

        stopAutoConnectionAll();
        setRecoveryFlag(true);

        boolean isOurCompany = BluetoothUtil.isSupportBLEDevice();
        if (isOurCompany) {
            DLog.v_service(TAG, "this device is made by our company");

            Set<String> devices = mWearableState.getRequestedDeviceList();
            Iterator<String> iter = devices.iterator();

            while (iter.hasNext()) {
                String addr = iter.next();
                if (addr != null) {
                    DLog.d_service(TAG, "it is not put Last Connected Device - INIT_RECOVERY_RETRY_CNT_SPP");
                    // Reaches this same controller through the manager.
                    if (getConnectionManager().getConnectionController()
                            .isSppRetryRecoveried(addr)) {
                        Bundle itemBundle = DeviceConverter.convertToItemBundle(addr);
                        requestCommandWithBundleAndString(
                                24,
                                itemBundle, "RECONNECTION_STRING_STEP",
                                "INIT_RECOVERY_RETRY_CNT_SPP");
                    }
                }
            }
        } else if (Build.VERSION.SDK_INT > 22) {
            Bundle dBundle;
            Set<String> devAddrList = mWearableState.getRequestedDeviceList();
            DLog.d_service(TAG, "onReceivedEvent: BT-OFF -> Device states set to DISCONNECTED ");
            for (String devAddress : devAddrList) {
                BluetoothDevice device = DeviceConverter.getBluetoothDevice(devAddress);
                if (device != null) {
                    dBundle = DeviceConverter.convertToItemBundle(device);
                    ServiceController.NotifyEvent notifyEventTask = getConnectionManager()
                            .getServiceController().getNotifyEventTask(device);
                    notifyEventTask.setEventData(dBundle, Event.ServiceState.DISCONNECTED.name());
                    mDelayedNotifyHandler.post(notifyEventTask);
                    DLog.d_service(TAG, "Found device for set to DISCONNECTED - " + devAddress);
                }
            }
        }
        // Bound to the calling thread's looper.
        Handler mHandler = new Handler();
        mHandler.postDelayed(autoConnectRunnable, 500);
    }

    /**
     * Sends each last-connected device command 23 with step ACTION_STATE_CHANGED and adapter state
     * STATE_OFF, unless the shutdown flag is up. With the flag up, the current device re-enables
     * the adapter and is skipped; btEnable clears the flag, so later devices are sent normally.
     * For example, with devices A and B after CMD_BT_SHUTDOWN, A triggers btEnable and only B gets
     * command 23. With no devices, the check after the loop performs the re-enable.
     */
    private Runnable autoConnectRunnable = new Runnable() {
        @Override
        public void run() {
            Set<String> addrSet = mWearableState.getLastConnectedDeviceAddr();
            Iterator<String> AddrIter = addrSet.iterator();
            if (AddrIter != null) {
                while (AddrIter.hasNext()) {
                    BluetoothDevice device = DeviceConverter.getBluetoothDevice(AddrIter.next());
                    if (device == null) {
                        DLog.v_service(TAG, "device is null.");
                        continue;
                    }
                    Bundle bundle = new Bundle();
                    Bundle itemBundle = DeviceConverter.convertToItemBundle(device);
                    bundle.putParcelable(
                            "BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE",
                            itemBundle);
                    bundle.putString(
                            "AUTO_CONNECTION_STRING_STEP",
                            "ACTION_STATE_CHANGED");
                    bundle.putInt("BUNDLE_CMKEY_INT_BLUETOOTHADAPTER_STATE",
                            BluetoothAdapter.STATE_OFF);

                    if (isSetBtShutdownFlag()) {
                        btEnable();
                        continue;
                    }
                    getConnectionManager().requestCommand(
                            23, bundle);
                }
            }

            if (isSetBtShutdownFlag()) {
                btEnable();
            }
        }
    };

    /**
     * Refreshes the bonded list when it is empty and clears the recovery flag. A pending manual
     * connection address takes precedence: its set restarts at CURRENT_STATUS_INIT with
     * checkPassed 0 and command 25, logged as CMD_CONNECTALL, is sent. Without one, each
     * last-connected device gets command 23 with step ACTION_STATE_CHANGED and state STATE_ON. The
     * auto-switch restart at the end is skipped only by the early returns on a missing device or
     * set.
     */
    private void handleAdapterStateOn() {
        DLog.d_service(TAG, "received " + "BluetoothAdapter.STATE_ON");
        CopyOnWriteArrayList<BluetoothDevice> devices = mWearableState.getBondedDevices();
        if (devices.isEmpty()) {
            mWearableState.updateBondedDevices();
        }
        setRecoveryFlag(false);
        String manualConnectionAddr = mWearableState.getManualConnectionAddr();
        if (manualConnectionAddr != null) {
            DLog.d_service(TAG, "handleAdapterStateOn - send a CMD_CONNECTALL from manual connection");
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = adapter.getRemoteDevice(manualConnectionAddr);
            if (device == null) {
                DLog.d_service(TAG, "device is null. so return.");
                return;
            }
            if (!mWearableState.isContainDeviceSet(device.getAddress())) {
                DLog.d_service(TAG, "putDeviceMacForACDeviceSet for CMD_CONNECTALL");
                mWearableState.putDeviceMacForACDeviceSet(device.getAddress());
            }
            AutoConnectSet deviceSet = getDeviceSet(device.getAddress());
            if (deviceSet == null) {
                DLog.w_service(TAG, "connectAll : deviceSet is null. ");
                return;
            } else {
                deviceSet.setCheckPassed(0);
                mWearableState.updateConnectionStep(device,
                        WearableState.ConnectionStep.CURRENT_STATUS_INIT);
            }
            // Cleared before the command is sent, so the manual address is used once and a later
            // STATE_ON falls back to auto-connection.
            mWearableState.setManualConnectionAddr(null);
            Bundle bundle = new Bundle();
            Bundle deviceBundle = DeviceConverter.convertToItemBundle(device);
            bundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceBundle);
            getConnectionManager().requestCommand(25, bundle);
        } else {
            Set<String> addrSet = mWearableState.getLastConnectedDeviceAddr();
            Iterator<String> addrIter = addrSet.iterator();
            if (addrIter != null) {
                while (addrIter.hasNext()) {
                    DLog.d_service(TAG, "handleAdapterStateOn - send a CMD_AUTO_CONNECT from auto connection");
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    BluetoothDevice device = adapter.getRemoteDevice(addrIter.next());
                    Bundle bundles = new Bundle();
                    Bundle itemBundle = DeviceConverter.convertToItemBundle(device);
                    bundles.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE",
                            itemBundle);
                    bundles.putString("AUTO_CONNECTION_STRING_STEP",
                            "ACTION_STATE_CHANGED");
                    bundles.putInt("BUNDLE_CMKEY_INT_BLUETOOTHADAPTER_STATE",
                            BluetoothAdapter.STATE_ON);
                    getConnectionManager().requestCommand(23, bundles);
                }
            }
        }
        getConnectionManager().getServiceController().restartAutoSwitch();
    }

    /**
     * Acts only when isWifiOr3GConnected reports a connection. For each requested device with a
     * waiting SCS entry, the entry is removed first, so it is consumed even when SCS preference is
     * off; SCS is then connected only if preferred and not already connected, connecting or logged
     * out.
     */
    private void handleEventConnectivityActionStateChanged() {
        DLog.v_service(TAG, "notification received for connectivity state changed ");
        boolean isWifi3GEnabled = getConnectionManager().isWifiOr3GConnected();
        if (isWifi3GEnabled) {
            DLog.d_service(TAG, "connectivity state changed - Available");
            BluetoothDevice btDevice;
            Set<String> devAddrList = mWearableState.getRequestedDeviceList();
            for (String devAddress : devAddrList) {
                // The waiting map is fetched afresh on every iteration, so removals made in
                // earlier iterations are visible.
                HashMap<String, String> SCSWaitingConnectionMap = getConnectionManager().
                        getServiceController().getSCSWaitingConnectionInfo();
                if (SCSWaitingConnectionMap.containsKey(devAddress)) {
                    DLog.d_service(TAG, "SCS connection is waiting for device address " + devAddress);
                    btDevice = DeviceConverter.getBluetoothDevice(devAddress);
                    getConnectionManager().getServiceController().removeSCSWaitingConnectionInfo(devAddress);
                    if (mWearableState.isScsPreference(devAddress)) {
                        DLog.d_service(TAG, "SCS preference is true. try to Connect SCS for device  " + devAddress);
                        if (!isEnableSCSServiceState(btDevice)) {
                            connectSCS(btDevice);
                        } else {
                            DLog.v_service(TAG, "SCS is in enabling state already.   " + devAddress);
                        }
                    } else {
                        DLog.d_service(TAG, "SCS preference is false. Dont Connect SCS for device  " + devAddress);
                    }
                } else {
                    DLog.d_service(TAG, "SCS connection is not waiting for device address " + devAddress);
                }
            }
        } else {
            DLog.d_service(TAG, "connectivity state changed - wait for SAP event");
        }
    }

    /**
     * Handles only a DISCONNECTED link and needs both bundles. It builds command 23 with step
     * ACTION_ACL_DISCONNECTED carrying the disconnection reason and link type, resets the device's
     * connection state, and notifies subscribers unless the dropped link was LE.
     */
    private void handleEventLinkStateChanged(Intent intent, Bundle bundle, Bundle deviceBundle) {
        if (bundle != null && deviceBundle != null) {
            String linkState = bundle
                    .getString("BUNDLE_CMKEY_STRING_LINKSTATE");
            if (linkState.equals("DISCONNECTED")) {
                final Bundle request = new Bundle();
                request.putParcelable(
                        "BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE",
                        deviceBundle);
                request.putString(
                        "AUTO_CONNECTION_STRING_STEP",
                        "ACTION_ACL_DISCONNECTED");

                // Extra names come from BluetoothDeviceFactory, and the same names are reused as
                // keys in the request bundle; missing extras read as 0.
                int reason = intent.getIntExtra(
                        BluetoothDeviceFactory.get().getExtraDisconnectionReason(),
                        0);
                int linkType = intent.getIntExtra(
                        BluetoothDeviceFactory.get().getExtraLinkType(),
                        0);
                request.putInt(BluetoothDeviceFactory.get().getExtraDisconnectionReason(),
                        reason);
                request.putInt(BluetoothDeviceFactory.get().getExtraLinkType(), linkType);

                DLog.d_service(TAG, "received link state changed event "
                        + "BluetoothDevice.ACTION_ACL_DISCONNECTED, reason is " + reason + " linktype is " + linkType);

                // A disconnect whose reason matches the remote-disconnect code delays the request
                // by 500 ms; any other reason uses 0.
                long delayTime = 0;
                if (reason == RecoveryHandler.getRemoteDisconnectReasonCode()) {
                    DLog.v_service(TAG, "delayTime is 500ms");
                    delayTime = 500;
                }

                // Bound to the current thread's looper, so even with a 0 ms delay the request runs
                // only after this method has returned and the state below has been reset.
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getConnectionManager()
                                .requestCommand(23,
                                        request);

                    }
                }, delayTime);
                DLog.k_service(TAG, "Connection all event: ACL_DISCONNECTED -> Device state initialized to DISCONNECTED ");
                BluetoothDevice device = DeviceConverter.convertToBluetoothDevice(deviceBundle);
                if (device == null) {
                    DLog.d_service(TAG, "device is null. so return. ");
                    return;
                }

                mWearableState.setConnectedState(device, Event.ServiceType.ALL,
                        Event.ServiceState.DISCONNECTED);
                AutoConnectSet deviceSet = getDeviceSet(device.getAddress());
                if (deviceSet == null) {
                    DLog.w_service(TAG, "connectAll : deviceSet is null. ");
                    return;
                } else {
                    // Resets the set's check counter and connection step so the next attempt
                    // starts from CURRENT_STATUS_INIT. An LE link drop skips the subscriber
                    // notification; any other link type, including 0 from a missing extra, is
                    // reported as DISCONNECTED.
                    deviceSet.setCheckPassed(0);
                    mWearableState.updateConnectionStep(device,
                            WearableState.ConnectionStep.CURRENT_STATUS_INIT);
                    if (LE_LINK_TYPE == linkType) {
                        DLog.i_service(TAG, "LINK State changed, le link type. Ignore");
                    } else {
                        ServiceController.NotifyEvent notifyEventTask = getConnectionManager().getServiceController()
                                .getNotifyEventTask(device);
                        notifyEventTask.setEventData(deviceBundle, Event.ServiceState.DISCONNECTED.name());
                        mDelayedNotifyHandler.post(notifyEventTask);
                    }
                }
            }
        }
    }

    /**
     * Chooses connection requests from the current SPP and HFP states after clearing the BR/EDR
     * connecting flag. HFP up with SPP down requests SPP; both up requests nothing. HFP down with
     * SPP up requests HFP if supported. Both down requests SCS if supported and also restarts
     * auto-connection with step RESTART_AUTO_CONNECT.
     */
    private void adapterEnabledAction(BluetoothDevice device) {
        boolean isHFPConnected;
        boolean isSPPConnected;
        isSPPConnected = mWearableState.isConnected(device,
                Event.ServiceType.SPP);
        isHFPConnected = mWearableState.isConnected(device,
                Event.ServiceType.HFP);
        DLog.v_service(TAG, "unset BR/EDR Connecting Flag..");
        mWearableState.setBREDRConnectingFlag(device, false);
        if (isHFPConnected) {
            if (!isSPPConnected) {
                Bundle itemBundle = DeviceConverter.convertToItemBundle(device);
                DLog.d_service(TAG, "Request SPP Connectoin for HFP is already connected state");
                requestCommandWithBundleAndString(
                        21,
                        itemBundle,
                        "BUNDLE_CMKEY_STRING_SERVICETYPE",
                        Event.ServiceType.SPP.name());
            } else {
                DLog.d_service(TAG, "SPP already connected for old AC");
            }
        } else {
            Bundle itemBundle = DeviceConverter.convertToItemBundle(device);
            if (!isSPPConnected) {
                if (mWearableState.isScsSupported(device.getAddress())) {
                    DLog.v_service(TAG, "Request SCS Connection");
                    requestCommandWithBundleAndString(
                            21,
                            itemBundle,
                            "BUNDLE_CMKEY_STRING_SERVICETYPE",
                            Event.ServiceType.SCS.name());
                }
            }
            if (isSPPConnected) {
                if (mWearableState.isHFPSupported(device.getAddress())) {
                    DLog.d_service(TAG, "Request HFP Connection as SPP is already connected state, if HFP is supported");
                    requestCommandWithBundleAndString(
                            21,
                            itemBundle,
                            "BUNDLE_CMKEY_STRING_SERVICETYPE",
                            Event.ServiceType.HFP.name());
                }
            } else {
                DLog.d_service(TAG, "requestCommand re start" + device.getAddress());
                requestCommandWithBundleAndString(
                        23,
                        itemBundle,
                        "AUTO_CONNECTION_STRING_STEP",
                        "RESTART_AUTO_CONNECT");
            }
        }
    }

    /**
     * Only event 256 is acted on, by logging BUNDLE_CMKEY_INT_ERRORCODE; every other event is
     * logged by type alone.
     */
    private DataExchangeController.IDataExchangeEventListener mDataExchangeEventListener = new DataExchangeController.IDataExchangeEventListener() {

        @Override
        public void onEvent(int event, Bundle bundle) {
            DLog.d_service(TAG, "ConnectionController, onEvent() eventType: " + event);

            if (event == 256) {
                int errorCode = bundle.getInt("BUNDLE_CMKEY_INT_ERRORCODE");
                DLog.w_service(TAG, "onEvent(), errorCode = " + errorCode);
            }
        }
    };

    /**
     * Dumps all long-life log categories; the SD card copy runs only when constructed with true,
     * and onReceivedEvent constructs it with false.
     */
    static class ShutdownTask implements Runnable {
        boolean copyToSdcard = true;

        ShutdownTask(boolean copyFlag) {
            copyToSdcard = copyFlag;
        }

        @Override
        public void run() {
            DLog.d_service(TAG,
                    "ShutdownTask - run filedump from shutdown, copyToSdcard? "
                            + copyToSdcard);
            LongLifeLogger.dumpAllCategories();

            if (copyToSdcard) {
                LongLifeLogger.copyToSdcardAllCategories();
            }
        }
    }

}
