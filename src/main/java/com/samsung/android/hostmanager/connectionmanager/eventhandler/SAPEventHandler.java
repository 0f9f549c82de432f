/*
 * Receives the accessory manager's callbacks (connected, disconnected, logged in, logged out,
 * error) and routes each one by transport type: 1 is Wi-Fi P2P, 2 is Bluetooth SPP and 16 is SCS.
 * Most paths build a state bundle with createbundle4SAPEvent and pass it to
 * notifyEvent("SERVICECONTROLLER", 533, ...). Along the way they update the base handler's shared
 * mWearableState, the profile handlers and the GSIM manager. Errors for a known device also
 * publish event 547 with the error text. A fatal error with no device re-initialises the SPP and
 * SCS handlers and posts delayed reconnect tasks on a Handler bound to the connection manager's
 * main looper, after 500 ms for SPP and 1000 ms for SCS.
 */
package com.samsung.android.hostmanager.connectionmanager.eventhandler;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;

import com.samsung.android.hostmanager.connectionmanager.ConnectionManager;
import com.samsung.android.hostmanager.connectionmanager.Event;
import com.samsung.android.hostmanager.connectionmanager.ProfileHandler;
import com.samsung.android.hostmanager.connectionmanager.SPPHandler;
import com.samsung.android.hostmanager.connectionmanager.WearableState;
import com.samsung.android.hostmanager.connectionmanager.WifiP2pHandler;
import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.recovery.AutoConnectSet;
import com.samsung.android.hostmanager.connectionmanager.recovery.GSIMManager;
import com.samsung.android.hostmanager.connectionmanager.util.BluetoothUtil;
import com.samsung.android.hostmanager.connectionmanager.util.Contant2Msg;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.sdk.accessorymanager.SamAccessoryManager;
import com.samsung.android.sdk.accessorymanager.SamDevice;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Callbacks are only logged and dispatched here; the ConnectionManager, its service controller and
 * the wearable state do the real work. No method checks which thread it is called on.
 */
public class SAPEventHandler extends BaseEventHandler implements SamAccessoryManager.AccessoryEventListener {
    private static String TAG = "SAPEventHandler";
    /**
     * Set once in the constructor and used for every controller, profile-handler and command
     * lookup.
     */
    private ConnectionManager mConnectionManager = null;
    /**
     * Singleton taken from the application context; only the Bluetooth connect path writes to it.
     */
    private GSIMManager mGSIMManager = null;


    /**
     * Replaces the raw reason whenever Contant2Msg names a code "UNKNOWN_ERROR", so every such
     * code lands in the single UNKNOWN_ERROR case of the error switches.
     */
    private static final int UNKNOWN_ERROR = -999;
    /**
     * Delay in milliseconds before a posted WaitingTask asks for an SPP connection after a fatal
     * error.
     */
    private static final int SPP_CONNECTION_DELAY_TIME = 500;
    /**
     * Delay in milliseconds before a posted SCSWaitingTask asks for an SCS connection. It is twice
     * the SPP delay, so SPP requests fire first.
     */
    private static final int SCS_CONNECTION_DELAY_TIME = 1000;

    /**
     * Bound to the connection manager's main looper, so every delayed reconnect task runs on that
     * looper's thread.
     */
    private Handler mWaitingHandler = new Handler(ConnectionManager.getCMMainLooper());
    /**
     * Each scheduling site replaces this with a new instance, so every posted runnable keeps its
     * own address. The field only refers to the task posted most recently.
     */
    private WaitingTask mWaitingTask = new WaitingTask();
    /**
     * Replaced the same way as mWaitingTask, with one new SCSWaitingTask for each device it
     * schedules.
     */
    private SCSWaitingTask mSCSWaitingTask = new SCSWaitingTask();

    /**
     * Builds the two-level bundle sent to the service controller: an outer bundle with the service
     * state and type, and a nested device bundle with address, name and possibly bond state.
     * Example: a Bluetooth accessory with CONNECTED gives SERVICESTATE "CONNECTED", BONDSTATE
     * "BONDED" and SERVICETYPE "SPP". It returns null for an unrecognised transport, and every
     * caller checks for that.
     */
    private Bundle createbundle4SAPEvent(SamDevice accessory, Event.ServiceState state) {
        Bundle cmBundle = new Bundle();
        Bundle deviceBundle = new Bundle();
        deviceBundle.putString("BUNDLE_STRING_ADDRESS", accessory.getAddress());
        deviceBundle.putString("BUNDLE_STRING_NAME", accessory.getName());

        // A null state is sent as DISCONNECTED and leaves the bond-state key out.
        if (state != null) {
            // Every state except DISCONNECTED adds "BONDED", including LOGGED_IN and LOGGED_OUT.
            if (!Event.ServiceState.DISCONNECTED.name().equals(state.name())) {
                deviceBundle.putString("BUNDLE_STRING_BONDSTATE", "BONDED");
            }
            cmBundle.putString("BUNDLE_CMKEY_STRING_SERVICESTATE", state.name());
        } else {
            cmBundle.putString("BUNDLE_CMKEY_STRING_SERVICESTATE", Event.ServiceState.DISCONNECTED.name());
        }
        cmBundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceBundle);

        // The transport code decides the service type: 1 maps to WIFIP2P, 2 to SPP and 16 to SCS.
        switch (accessory.getTransportType()) {
            case 1: // WIFI_P2P
                cmBundle.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", Event.ServiceType.WIFIP2P.name());
                break;
            case 2: // BLUETOOTH
                cmBundle.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", Event.ServiceType.SPP.name());
                break;
            case 16: // SCS
                cmBundle.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", Event.ServiceType.SCS.name());
                break;
            // The log text names onAccessoryDisconnected whichever callback triggered the build.
            default:
                DLog.d_service(TAG, "onAccessoryDisconnected - TransportType is not exist..finish routine");
                cmBundle = null;
                break;
        }

        return cmBundle;
    }

    /**
     * Only stores the manager and fetches the GSIM singleton; it registers no listener itself.
     */
    public SAPEventHandler(ConnectionManager manager) {
        mConnectionManager = manager;

        mGSIMManager = GSIMManager.getInstance(mConnectionManager.getApplicationContext());
    }

    /**
     * Logs the accessory's details and returns true only when it is null. Callers therefore run
     * their logic when it returns false, and onError ignores the result.
     */
    private boolean printInformation(SamDevice accessoryDevice, String Status) {
        if (accessoryDevice != null) {
            DLog.k_service(TAG, "[SAP] " + Status + " - " + Contant2Msg.getTransportType(accessoryDevice.getTransportType()));
            DLog.k_service(TAG, "Address: " + accessoryDevice.getAddress());
            DLog.d_service(TAG, "Id: " + accessoryDevice.getId());
            DLog.d_service(TAG, "Name: " + accessoryDevice.getName());
            DLog.k_service(TAG, "ProductID: " + accessoryDevice.getProductId());
            DLog.d_service(TAG, "VersionId: " + accessoryDevice.getVendorId());
            return false;
        } else {
            DLog.k_service(TAG, "[SAP] Status: " + Status + " SAPeerAccessory arg is null!!");
        }

        return true;
    }

    /**
     * Ignores the accessory. It reports success to the Wi-Fi P2P handler only when that handler is
     * in WIFI_P2P_HANDLER_WAITING_SAP_CONNECT; otherwise it only warns. A missing handler is
     * skipped without a log.
     */
    private void EventConnected4WIFI() {
        DLog.d_service(TAG, "EventConnected4WIFI");

        ProfileHandler pHandler = mConnectionManager.getServiceController().getProfileHandler(Event.ServiceType.WIFIP2P.name());
        if (pHandler != null) {
            // The handler registered under WIFIP2P is cast to WifiP2pHandler; a handler of any
            // other class would throw ClassCastException here.
            if (((WifiP2pHandler) pHandler).getHandlerState() != WifiP2pHandler.State.WIFI_P2P_HANDLER_WAITING_SAP_CONNECT) {
                DLog.w_service(TAG, "SAP connected but handler is not waiting for connection");
            } else {
                ((WifiP2pHandler) pHandler).processConnectionSuccess();
            }
        }
    }

    /**
     * Unlike the Bluetooth path, this changes no wearable or GSIM state before sending the
     * CONNECTED bundle.
     */
    private void EventConnected4SCS(SamDevice accessory) {
        DLog.d_service(TAG, "EventConnected4SCS");

        Bundle bundle = createbundle4SAPEvent(accessory, Event.ServiceState.CONNECTED);
        if (bundle == null) {
            DLog.d_service(TAG, "createbundle4SAPEvent return null. so do nothing in function.");
        } else {
            // The RECONNECTION_STRING_STEP value tells the receiver which SAP step produced the
            // event.
            bundle.putString("RECONNECTION_STRING_STEP", "MSG_SAACCESSORY_CONNECT");
            DLog.d_service(TAG, "EventConnected4BT - SAP state changed : " + accessory.getAddress() + ", CONNECTED");
            notifyEvent("SERVICECONTROLLER", 533, bundle, null);
        }
    }

    /**
     * Work runs in this order: resolve the device, mark SPP_REQUEST_COMPLETE, reset SPP recovery,
     * record the address in GSIM, turn off the external HCI snoop config, settle contention with
     * other devices, invalidate the feature-exchange item, then send CONNECTED.
     */
    private void EventConnected4BT(SamDevice accessory) {
        DLog.d_service(TAG, "EventConnected4BT");

        // If the address cannot be resolved, the method returns before touching any state.
        BluetoothDevice device = DeviceConverter.getBluetoothDevice(accessory.getAddress());
        if (device == null) {
            DLog.w_service(TAG, "EventConnected4BT - device is null, return");
            return;
        }

        // These steps run before the contention check, so they still apply when the link is
        // force-disconnected just below.
        mWearableState.updateConnectionStep(device, WearableState.ConnectionStep.SPP_REQUEST_COMPLETE);
        mWearableState.initSppRecoveryState(device.getAddress());

        mGSIMManager.addConnectedFinally(device.getAddress());
        BluetoothUtil.configHciSnoopLogForExternal(false, mConnectionManager.getApplicationContext());
        // If another device is mid-connection, this link is kept only when this host's SPP state
        // is CONNECTING. In that case the other requested devices are disconnected. Otherwise any
        // auto-connection running for other devices is stopped.
        if (mConnectionManager.getServiceController().IsConnectionInProgressOtherDevices(device)) {
            Event.ServiceState state = mWearableState.getServiceState(device, Event.ServiceType.SPP);
            if (!state.name().equals(Event.ServiceState.CONNECTING.name())) {
                // This host did not request the connection while another device's connection is in progress
                DLog.d_service(TAG, "HM not requested for connection, disconnect it as other HM requested gear device in progress");
               SPPHandler handler = (SPPHandler) mConnectionManager.getServiceController().getProfileHandler(Event.ServiceType.SPP.name());
                if (handler != null) {
                    DLog.d_service(TAG, "Force disconnect SPP profile: " + device.getAddress());
                    // The forced disconnect uses the SPP profile handler; if that handler is
                    // missing, nothing disconnects the link, but the method still returns.
                    handler.forceDisconnect(device);
                }
                // Returning here skips the feature-exchange reset and the CONNECTED notification,
                // although the connection step and GSIM entry were already written.
                return;
            }
            mConnectionManager.getServiceController().DisconnectALLforOtherReqDevices(device);
        } else {
            DLog.d_service(TAG, "stop auto connection  if any running");
            mConnectionManager.getServiceController().stopAutoConnectionForOtherDevices(device);
        }
        // Set for this address before the CONNECTED event goes out, so receivers see the item
        // marked invalid.
        mWearableState.setFeatureExchangeItemValid(device.getAddress(), false);
        DLog.d_service(TAG, "setFeatureExchangeItemValid false for FeatureExchange.");

        Bundle bundle = createbundle4SAPEvent(accessory, Event.ServiceState.CONNECTED);
        if (bundle == null) {
            DLog.d_service(TAG, "createbundle4SAPEvent return null. so do nothing in function.");
        } else {
            bundle.putString("RECONNECTION_STRING_STEP", "MSG_SAACCESSORY_CONNECT");
            DLog.d_service(TAG, "EventConnected4BT - SAP state changed : " + accessory.getAddress() + ", CONNECTED");
            notifyEvent("SERVICECONTROLLER", 533, bundle, null);
        }
    }

    /**
     * Runs only for a non-null accessory. An unrecognised transport code is logged and ignored.
     */
    @Override
    public void onAccessoryConnected(SamDevice accessory) {
        if (!printInformation(accessory, "onAccessoryConnected()")) {
            switch (accessory.getTransportType()) {
                case 1: // WIFI_P2P
                    EventConnected4WIFI();
                    break;
                case 2: // BLUETOOTH
                    EventConnected4BT(accessory);
                    break;
                case 16: // SCS
                    EventConnected4SCS(accessory);
                    break;
                default:
                    DLog.d_service(TAG, "onAccessoryConnected - TransportType is not exist..finish routine");
                    break;
            }
        }
    }

    /**
     * Ignores reason and sends no service-controller event. It only asks the manager for command
     * 22 on the WIFIP2P service, using the id the Wi-Fi P2P handler returns for this address.
     */
    private void EventDisconnected4WIFI(SamDevice accessory, int reason) {
        DLog.d_service(TAG, "EventDisconnected4WIFI");
        WifiP2pHandler pHandler = (WifiP2pHandler) mConnectionManager.getServiceController().getProfileHandler(Event.ServiceType.WIFIP2P.name());
        if (pHandler == null) {
            DLog.w_service(TAG, "WifiP2pHandler not initialized.");
        } else {
            // A null id means the handler does not know this address, so nothing is requested.
            String mac = pHandler.getDeviceId(accessory.getAddress());
            if (mac != null) {
                DLog.d_service(TAG, "Try to disconnect WIFIP2P");
                Bundle discBundle = new Bundle();
                // The item bundle is built from the handler's id, not from the accessory's own
                // address.
                Bundle itemBundle = DeviceConverter.convertToItemBundle(mac);
                discBundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", itemBundle);
                discBundle.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", Event.ServiceType.WIFIP2P.name());
                mConnectionManager.requestCommand(22, discBundle);
            }
        }
    }

    /**
     * Sends DISCONNECTED for SCS after clearing this address's data-exchanger details. Only
     * reasons 256 and 258 add the reconnection step and the disconnect reason to the bundle.
     */
    private void EventDisconnected4SCS(SamDevice accessory, int reason) {
        DLog.d_service(TAG, "EventDisconnected4SCS");

        Bundle bundle = createbundle4SAPEvent(accessory, Event.ServiceState.DISCONNECTED);
        if (bundle == null) {
            DLog.d_service(TAG, "createbundle4SAPEvent return null. so do nothing in function.");
        } else {
            // Example: reason 256 adds step MSG_SAACCESSORY_DISCONNECT and reason 256; reason 0
            // sends the bundle with neither key.
            if ((reason == 256) || (reason == 258)) {
                bundle.putString("RECONNECTION_STRING_STEP", "MSG_SAACCESSORY_DISCONNECT");
                bundle.putInt("BUNDLE_CMKEY_STRING_SAACCESSORY_DISCONNECT_REASON", reason);
            }
            DLog.d_service(TAG, "EventDisconnected4SCS - SAP state changed : " + accessory.getAddress() + ", DISCONNECTED");
            mConnectionManager.getDataExchangeController().clearDataExhangerDetails(accessory.getAddress());
            notifyEvent("SERVICECONTROLLER", 533, bundle, null);
        }
    }

    /**
     * Unlike the SCS path, this always sets the reconnection step and never puts reason into the
     * bundle.
     */
    private void EventDisconnected4BT(SamDevice accessory, int reason) {
        DLog.d_service(TAG, "EventDisconnected4BT");

        BluetoothDevice device = DeviceConverter.getBluetoothDevice(accessory.getAddress());
        if (device == null) {
            DLog.w_service(TAG, "wDevice is null, return");
            return;
        }
        // Cleared before the state check, so the details are dropped even when the event itself is
        // then ignored.
        mConnectionManager.getDataExchangeController().clearDataExhangerDetails(accessory.getAddress());

        Event.ServiceState sppCurrentState = mWearableState.getServiceState(device, Event.ServiceType.SPP);
        DLog.d_service(TAG, "SPP current state in CM state machine, : " + sppCurrentState.name());
        // Drops a repeated disconnect. If the state machine already has SPP as DISCONNECTED or
        // UNKNOWN, no second DISCONNECTED event is sent.
        if (sppCurrentState.name().equals(Event.ServiceState.DISCONNECTED.name()) ||
            sppCurrentState.name().equals(Event.ServiceState.UNKNOWN.name())) {
            DLog.d_service(TAG, "SPP is already disconnected/unknown as per CM state machine, ignore");
            return;
        }


        Bundle bundle = createbundle4SAPEvent(accessory, Event.ServiceState.DISCONNECTED);
        if (bundle == null) {
            DLog.d_service(TAG, "createbundle4SAPEvent return null. so do nothing in function.");
        } else {
            bundle.putString("RECONNECTION_STRING_STEP", "MSG_SAACCESSORY_DISCONNECT");
            DLog.d_service(TAG, "EventDisconnected4BT - SAP state changed : " + accessory.getAddress() + ", DISCONNECTED");
            notifyEvent("SERVICECONTROLLER", 533, bundle, null);
        }
    }

    /**
     * The reason is passed on to every transport, but only the SCS path puts it into the outgoing
     * bundle.
     */
    @Override
    public void onAccessoryDisconnected(SamDevice accessory, int reason) {
        if (!printInformation(accessory, "onAccessoryDisconnected()")) {
            switch (accessory.getTransportType()) {
                case 1: // WIFI_P2P
                    EventDisconnected4WIFI(accessory, reason);
                    break;
                case 2: // BT
                    EventDisconnected4BT(accessory, reason);
                    break;
                case 16: // SCS
                    EventDisconnected4SCS(accessory, reason);
                    break;
                default:
                    DLog.d_service(TAG, "onAccessoryDisconnected - TransportType is not exist..finish routine");
                    break;
            }
        }
    }

    /**
     * Not split by transport. The bundle's service type still follows the transport code, and an
     * unknown code yields no event.
     */
    @Override
    public void onAccountLoggedIn(SamDevice accessory) {
        if (!printInformation(accessory, "onAccountLoggedIn()")) {
            Bundle bundle = createbundle4SAPEvent(accessory, Event.ServiceState.LOGGED_IN);
            if (bundle == null) {
                DLog.d_service(TAG, "createbundle4SAPEvent return null. so do nothing in function.");
            } else {
                bundle.putString("RECONNECTION_STRING_STEP", "MSG_SAACCESSORY_LOGGED_IN");
                // The state sent is LOGGED_IN, which createbundle4SAPEvent also marks as BONDED.
                DLog.d_service(TAG, "[MULTICONNECTION] SAP state changed : " + accessory.getAddress() + ", LOGGED_IN");
                notifyEvent("SERVICECONTROLLER", 533, bundle, null);
            }
        }
    }

    /**
     * Mirrors onAccountLoggedIn with the LOGGED_OUT state and step; LOGGED_OUT is also marked
     * BONDED.
     */
    @Override
    public void onAccountLoggedOut(SamDevice accessory) {
        if (!printInformation(accessory, "onAccountLoggedOut()")) {
            Bundle bundle = createbundle4SAPEvent(accessory, Event.ServiceState.LOGGED_OUT);
            if (bundle == null) {
                DLog.d_service(TAG, "createbundle4SAPEvent return null. so do nothing in function.");
            } else {
                bundle.putString("RECONNECTION_STRING_STEP", "MSG_SAACCESSORY_LOGGED_OUT");
                DLog.d_service(TAG, "[MULTICONNECTION] SAP state changed : " + accessory.getAddress() + ", LOGGED_OUT");
                notifyEvent("SERVICECONTROLLER", 533, bundle, null);
            }
        }
    }

    /**
     * Handles three reasons: ALREADY_CONNECTED is reported as a connection success,
     * OPERATION_IN_PROGRESS as a failure, and SOCKET_CONNECT_FAILED is retried or failed. Any
     * other reason does nothing, and no event 547 is published for Wi-Fi.
     */
    private void Error4WIFI(SamDevice accessory, int reason) {
        DLog.d_service(TAG, "Error4WIFI");
        WifiP2pHandler wifiP2pHandler = (WifiP2pHandler) mConnectionManager.getServiceController().getProfileHandler(Event.ServiceType.WIFIP2P.name());
        if (wifiP2pHandler == null) {
            DLog.w_service(TAG, "WifiP2pHandler is null!");
        } else {
            if (reason == -1879048177) {
                DLog.w_service(TAG, "ErrorCode: ERROR_ACCESSORY_ALREADY_CONNECTED");
                // Send connection success
                wifiP2pHandler.processConnectionSuccess();
            } else if (reason == -1879048173) {
                DLog.w_service(TAG, "ErrorCode: ERROR_OPERATION_IN_PROGRESS");
                wifiP2pHandler.processConnectionFail(accessory.getAddress(), "SamAccessoryManager.ERROR_OPERATION_IN_PROGRESS");
                return;
            } else if (reason == -1610612729) {
                DLog.w_service(TAG, "ErrorCode: ERROR_SOCKET_CONNECT_FAILED");
                // Retries only while the handler's retry count is below 3: with a count of 2
                // connectSAP is called again, with 3 the failure is reported.
                if (wifiP2pHandler.getWiFiSocketConRetryCount() < 3) {
                    DLog.w_service(TAG, "Retry connectSap : " + wifiP2pHandler.getWiFiSocketConRetryCount());
                    // The first argument to connectSAP is null; only the accessory address is
                    // given.
                    wifiP2pHandler.connectSAP(null, accessory.getAddress());
                } else {
                    wifiP2pHandler.processConnectionFail(accessory.getAddress(), "SamAccessoryManager.ERROR_SOCKET_CONNECT_FAILED");
                }
                return;
            }
        }
    }

    /**
     * Publishes event 547 with the device and error text first, so that happens even if the device
     * lookup later fails. It then builds a DISCONNECTED bundle carrying the reason, step and error
     * text, and picks the state change by reason.
     */
    private void Error4SCS(SamDevice accessory, int reason) {
        DLog.d_service(TAG, "Error4SCS");
        if (accessory == null) { // Exception case
            return;
        }
        String reasonStr = Contant2Msg.getErrorReason(reason);
        DLog.d_service(TAG, "Error : " + reasonStr);
        Bundle bundle = new Bundle();
        Bundle deviceBundle = new Bundle();
        deviceBundle.putString("BUNDLE_STRING_ADDRESS", accessory.getAddress());
        deviceBundle.putString("BUNDLE_STRING_NAME", accessory.getName());
        bundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceBundle);
        bundle.putString("BUNDLE_CMKEY_STRING_ERRORCODE", reasonStr);

        // Event 547 uses its own bundle with no service state or type, separate from statebundle.
        mConnectionManager.publishEvent(547, bundle);

        Bundle statebundle = createbundle4SAPEvent(accessory, Event.ServiceState.DISCONNECTED);
        if (statebundle == null) {
            DLog.d_service(TAG, "createbundle4SAPEvent return null. so do nothing in function.");
        } else {
            // The original reason goes into the bundle before any UNKNOWN_ERROR substitution, so
            // receivers see the raw code.
            statebundle.putInt("BUNDLE_CMKEY_STRING_SAACCESSORY_ERROR_REASON", reason);
            statebundle.putString("RECONNECTION_STRING_STEP", "MSG_SAACCESSORY_ERROR");
            statebundle.putString("BUNDLE_CMKEY_STRING_ERRORCODE", reasonStr);
            DLog.d_service(TAG, "SAP state changed : " + accessory.getAddress() + ", ERROR, reason: " + reasonStr);
            BluetoothDevice device = DeviceConverter.getBluetoothDevice(accessory.getAddress());
            // Example: a code that Contant2Msg renders as "UNKNOWN_ERROR" is switched on as -999
            // below, while the bundle keeps the original value.
            if (reasonStr.equals("UNKNOWN_ERROR")) {
                reason = UNKNOWN_ERROR;
            }

            // Returns after event 547 was already published; only the state changes and the 533
            // notification are skipped.
            if (device == null) {
				DLog.w_service(TAG,"[SAP] onError - device was null - return ");
                return;
            }

            // Some cases only change stored state and send no 533 event; only
            // ACCESSORY_NOT_CONNECTED, the three grouped codes and the default case notify.
            switch (reason) {
                case -1879048177: // ERROR_ACCESSORY_ALREADY_CONNECTED
                    DLog.w_service(TAG, "SCS change state to CONNECTED");
                    // ALREADY_CONNECTED only marks SCS as CONNECTED here; it sends no
                    // notification.
                    mWearableState.setConnectedState(device, Event.ServiceType.SCS, Event.ServiceState.CONNECTED);
                    break;
                case -1879048176: // ERROR_ACCESSORY_NOT_CONNECTED
                    DLog.w_service(TAG, "onError() : ERROR_ACCESSORY_NOT_CONNECTED, Set SCS state to Disconnected");
                    mWearableState.setConnectedState(device, Event.ServiceType.SCS, Event.ServiceState.DISCONNECTED);
                    notifyEvent("SERVICECONTROLLER", 533, statebundle, null);
                    break;
                // This code only marks SCS as DISCONNECTED; nothing is sent to the service
                // controller.
                case -1610612726:
                    mWearableState.setConnectedState(device, Event.ServiceType.SCS, Event.ServiceState.DISCONNECTED);
                    break;
                case -1342177279:
                case -1342177274:
                case -1342177273:
                    // These three codes also add the reason under the disconnect-reason key, so
                    // the bundle carries it under both the error key and the disconnect key.
                    DLog.w_service(TAG, "OnError - add reason - BUNDLE_CMKEY_STRING_SAACCESSORY_DISCONNECT_REASON");
                    statebundle.putInt("BUNDLE_CMKEY_STRING_SAACCESSORY_DISCONNECT_REASON", reason);
                    notifyEvent("SERVICECONTROLLER", 533, statebundle, null);
                    break;
                case -1073741823: // ERROR_ANOTHER_TRANSPORT_TYPE_STILL_ACTIVE
                    DLog.w_service(TAG, "It was already connected another transport.");
                    DLog.d_service(TAG, "set SCS state to DISCONNECTED & SPP state to CONNECTED");

                    // The states are swapped before command 36 is requested for SPP on this
                    // address, so the request sees SPP as CONNECTED.
                    mWearableState.setConnectedState(device, Event.ServiceType.SCS, Event.ServiceState.DISCONNECTED);
                    mWearableState.setConnectedState(device, Event.ServiceType.SPP, Event.ServiceState.CONNECTED);
                    Bundle discBundle = new Bundle();
                    Bundle itemBundle = DeviceConverter.convertToItemBundle(accessory.getAddress());
                    discBundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", itemBundle);
                    discBundle.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", Event.ServiceType.SPP.name());
                    mConnectionManager.requestCommand(36, discBundle);
                    break;
                case UNKNOWN_ERROR:
                    // Cancels the SPP handler's state-check task for this device, then marks SPP,
                    // not SCS, as DISCONNECTED.
                    SPPHandler sppHandler = (SPPHandler) mConnectionManager.getServiceController().getProfileHandler(Event.ServiceType.SPP.name());
                    if (sppHandler != null) {
                        sppHandler.removeSPPStateCheckTaskOnUnknwonError(device);
                    }
                    mWearableState.setConnectedState(device, Event.ServiceType.SPP, Event.ServiceState.DISCONNECTED);
                    break;
                default:
                    DLog.w_service(TAG, "OnError - must not come here!! ");
                    // Despite the log text, this case is reached by any code not listed above, and
                    // it still notifies with the error bundle.
                    notifyEvent("SERVICECONTROLLER", 533, statebundle, null);
                    break;
            }
        }
    }

    /**
     * Unlike the SCS path, the device is resolved before event 547 is published, so an
     * unresolvable address publishes nothing. After the event, it updates the SPP retry flag,
     * resets the auto-connect set and connection step, and then picks the action by reason.
     */
    private void Error4BT(SamDevice accessory, int reason) {
        DLog.d_service(TAG, "Error4BT");

        if (accessory == null) { //Exception case.
            return;
        }
        String reasonStr = Contant2Msg.getErrorReason(reason);
        DLog.k_service(TAG, "[SAP] Error : " + reasonStr);
        BluetoothDevice device = DeviceConverter.getBluetoothDevice(accessory.getAddress());

        if (device == null) {
            DLog.w_service(TAG,"[SAP] onError - device was null - return ");
            return;
        }
        Bundle bundle = new Bundle();
        Bundle deviceBundle = new Bundle();
        deviceBundle.putString("BUNDLE_STRING_ADDRESS", accessory.getAddress());
        deviceBundle.putString("BUNDLE_STRING_NAME", accessory.getName());
        bundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceBundle);
        bundle.putString("BUNDLE_CMKEY_STRING_ERRORCODE", reasonStr);

        mConnectionManager.publishEvent(547, bundle);

        // The retry flag takes no address, yet it is set from this device's count: false once the
        // device reaches its maximum SPP recovery tries, true otherwise.
        if (mWearableState.isMaxRecovertTryCnt(device.getAddress(), Event.ServiceType.SPP)) {
            DLog.d_service(TAG, "reach the Max count of SPP retry.");
            mWearableState.setContinuingSPPRetry(false);
        } else {
            DLog.d_service(TAG, "doesn't reach the Max count of SPP retry.");
            mWearableState.setContinuingSPPRetry(true);
        }

        Bundle statebundle = createbundle4SAPEvent(accessory, Event.ServiceState.DISCONNECTED);
        if (statebundle == null) {
            DLog.d_service(TAG, "createbundle4SAPEvent return null. so do nothing in function.");
        } else {
            statebundle.putInt("BUNDLE_CMKEY_STRING_SAACCESSORY_ERROR_REASON", reason);
            statebundle.putString("RECONNECTION_STRING_STEP", "MSG_SAACCESSORY_ERROR");
            statebundle.putString("BUNDLE_CMKEY_STRING_ERRORCODE", reasonStr);
            // Turns the external HCI snoop config off, the same call made on a successful
            // Bluetooth connect.
            BluetoothUtil.configHciSnoopLogForExternal(false, mConnectionManager.getApplicationContext());
            DLog.d_service(TAG, "mCurrentStatus set into CURRENT_STATUS_INIT/PASSED_STATUS_INIT(0) because of BT error");

            // Creates an auto-connect entry if this address has none, so that the lookup below can
            // find one.
            if (!mWearableState.isContainDeviceSet(device.getAddress())) {
                DLog.d_service(TAG, "putDeviceMacForACDeviceSet in Error4BT()");
                mWearableState.putDeviceMacForACDeviceSet(device.getAddress());
            }
            AutoConnectSet deviceSet = mWearableState.getACDeviceSet(accessory.getAddress());
            // Returns without any state reset or notification if the set still cannot be read.
            if (deviceSet == null) {
                DLog.w_service(TAG, "connectAllAction : deviceSet is null. ");
                return;
            }
            // The check-passed value, connection step and BR/EDR connecting flag are reset here,
            // which is what the log line above refers to.
            deviceSet.setCheckPassed(0);
            mWearableState.updateConnectionStep(device, WearableState.ConnectionStep.CURRENT_STATUS_INIT);
            mWearableState.setBREDRConnectingFlag(device, false);

            // A copy is used so that reason stays raw for the bundle while the switch uses the
            // unknown-code substitute.
            int convertReason = reason;
            if (reasonStr.equals("UNKNOWN_ERROR")) {
                convertReason = UNKNOWN_ERROR;
            }

            switch (convertReason) {
                case -1879048177: // ERROR_ACCESSORY_ALREADY_CONNECTED
                    // An already-connected error is turned into a normal CONNECTED notification
                    // rather than the error bundle.
                    sapAlreadyConnected(accessory);
                    break;
                case -1879048176: // ERROR_ACCESSORY_NOT_CONNECTED
                    // Marks SPP as DISCONNECTED before notifying, so the controller's state agrees
                    // with the event.
                    mWearableState.setConnectedState(device, Event.ServiceType.SPP, Event.ServiceState.DISCONNECTED);
                    notifyEvent("SERVICECONTROLLER", 533, statebundle, null);
                    break;
                case -1610612729: // ERROR_SOCKET_CONNECT_FAILED
                    notifyEvent("SERVICECONTROLLER", 533, statebundle, null);
                    break;
                case -1610612726:
                    // Sends command 37 with an empty bundle and no service-controller
                    // notification.
                    mConnectionManager.requestCommand(37, new Bundle());
                    break;
                // Mirrors the SCS case: SPP is marked DISCONNECTED and SCS CONNECTED, so that
                // command 36 for SCS on this address acts on a connected service.
                case -1073741823: // ERROR_ANOTHER_TRANSPORT_TYPE_STILL_ACTIVE
                    DLog.d_service(TAG, "Set SPP State to DISCONNECTED");
                    mWearableState.setConnectedState(device, Event.ServiceType.SPP, Event.ServiceState.DISCONNECTED);

                    DLog.d_service(TAG, "Set SCS State to CONNECTED, SCS will be disconnected");
                    mWearableState.setConnectedState(device, Event.ServiceType.SCS, Event.ServiceState.CONNECTED);
                    Bundle discBundle = new Bundle();
                    Bundle itemBundle = DeviceConverter.convertToItemBundle(accessory.getAddress());
                    discBundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", itemBundle);
                    discBundle.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", Event.ServiceType.SCS.name());
                    DLog.d_service(TAG, "ERROR_ANOTHER_TRANSPORT_TYPE_STILL_ACTIVE error, disconnect SCS");
                    mConnectionManager.requestCommand(36, discBundle);
                    // The changed device set is written back with updateACdeviceSet after its
                    // remote flag is set.
                    deviceSet.setRemoteFlag(true);
                    mWearableState.updateACdeviceSet(accessory.getAddress(), deviceSet);
                    break;
                case UNKNOWN_ERROR:
                    // As in the SCS path, cancels the SPP state-check task and marks SPP
                    // DISCONNECTED without notifying.
                    SPPHandler sppHandler = (SPPHandler) mConnectionManager.getServiceController().getProfileHandler(Event.ServiceType.SPP.name());
                    if (sppHandler != null) {
                        sppHandler.removeSPPStateCheckTaskOnUnknwonError(device);
                    }
                    mWearableState.setConnectedState(device, Event.ServiceType.SPP, Event.ServiceState.DISCONNECTED);
                    break;
                default:
                    notifyEvent("SERVICECONTROLLER", 533, statebundle, null);
                    DLog.w_service(TAG, "OnError - default reason!! ");
                    break;
            }
        }
    }

    /**
     * Recovery for a fatal error that came with no accessory. It re-initialises the SPP and SCS
     * handlers, clears every BR/EDR connecting flag, schedules reconnects for connected or
     * still-connecting devices, and then marks both services DISCONNECTED for every used device.
     */
    private void ErrorSAPDied() {
        DLog.w_service(TAG, "[SAP] ErrorSAPDied: ERROR_FATAL, Initialize SPP and SCS handlers");

        ProfileHandler sppHandler = mConnectionManager.getServiceController().getProfileHandler(Event.ServiceType.SPP.name());
        if (sppHandler != null) {
            // Both profile handlers are re-initialised before any state is reset or any reconnect
            // is scheduled.
            sppHandler.initialize();
        }

        ProfileHandler scsHandler = mConnectionManager.getServiceController().getProfileHandler(Event.ServiceType.SCS.name());
        if (scsHandler != null) {
            scsHandler.initialize();
        }

        mWearableState.setBREDRConnectingFlagForAll(false);

        // Each SPP-connected device is marked DISCONNECTED and gets its own WaitingTask after 500
        // ms. Because the state is reset first, the task will find SPP not connected when it runs,
        // unless something reconnects it in the meantime.
        CopyOnWriteArrayList<BluetoothDevice> sppList = mWearableState.getConnectedDevices(Event.ServiceType.SPP);
        for (BluetoothDevice device : sppList) {
            DLog.d_service(TAG, "onError() : ERROR_FATAL, try to reconnect spp, device : " + device.getAddress());
            String addr = device.getAddress();
            mWearableState.setConnectedState(device, Event.ServiceType.SPP, Event.ServiceState.DISCONNECTED);
            mWaitingTask = new WaitingTask();
            mWaitingTask.setAddress(addr);
            mWaitingHandler.postDelayed(mWaitingTask, SPP_CONNECTION_DELAY_TIME);
        }
        // No SPP device was connected: retry the ones that were still connecting
        if (sppList.isEmpty()) {
            // The fallback only looks at last-connected addresses whose SPP state is CONNECTING.
            requestSppOrScsConnection(Event.ServiceType.SPP);
        }
        // Read after the SPP loop; each device here gets an SCSWaitingTask after 1000 ms.
        CopyOnWriteArrayList<BluetoothDevice> scsList = mWearableState.getConnectedDevices(Event.ServiceType.SCS);

        // Read before the SCS loop; the final loop below uses this set.
        Set<String> usedDeviceList = mWearableState.getUsedDeviceList();
        for (BluetoothDevice device : scsList) {
            DLog.d_service(TAG, "onError() : ERROR_FATAL, try to reconnect SCS, device : " + device.getAddress());
            String addr = device.getAddress();
            mWearableState.setConnectedState(device, Event.ServiceType.SCS, Event.ServiceState.DISCONNECTED);
            mSCSWaitingTask = new SCSWaitingTask();
            mSCSWaitingTask.setAddress(addr);
            mWaitingHandler.postDelayed(mSCSWaitingTask, SCS_CONNECTION_DELAY_TIME);
        }
        // No SCS device was connected: retry the ones that were still connecting
        if (scsList.isEmpty()) {
            requestSppOrScsConnection(Event.ServiceType.SCS);
        }
        // Runs while the posted tasks are still waiting, so every used address has both services
        // reset before any task checks its state and sends command 21.
        for (String address : usedDeviceList) {
            DLog.d_service(TAG, "onError() : Fatal exception. so init each profile's status : " + address);
            BluetoothDevice device = DeviceConverter.getBluetoothDevice(address);
            mWearableState.setConnectedState(device, Event.ServiceType.SPP, Event.ServiceState.DISCONNECTED);
            mWearableState.setConnectedState(device, Event.ServiceType.SCS, Event.ServiceState.DISCONNECTED);
        }
    }

    /**
     * Sends a plain CONNECTED event with the connect step. It changes no wearable state and does
     * not resolve the device.
     */
    private void sapAlreadyConnected(SamDevice accessory) {
        DLog.w_service(TAG, "sapAlreadyConnected");
        Bundle bundle = createbundle4SAPEvent(accessory, Event.ServiceState.CONNECTED);
        if (bundle == null) {
            DLog.d_service(TAG, "createbundle4SAPEvent return null. so do nothing in function.");
        } else {
            bundle.putString("RECONNECTION_STRING_STEP", "MSG_SAACCESSORY_CONNECT");
            notifyEvent("SERVICECONTROLLER", 533, bundle, null);
        }
    }

    /**
     * The printInformation result is ignored; the explicit null check decides the path instead.
     * With an accessory, the error is dispatched by transport. With no accessory, only reason 2048
     * (ERROR_FATAL) triggers ErrorSAPDied.
     */
    @Override
    public void onError(SamDevice accessory, int reason) {
        printInformation(accessory, "onError()");
        if (accessory != null) {
            // Only logged here; Error4BT and Error4SCS look up the same string again themselves.
            String str = Contant2Msg.getErrorReason(reason);
            DLog.k_service(TAG, "Error : " + str);
            switch (accessory.getTransportType()) {
                case 1:
                    DLog.k_service(TAG, "Error4WIFI");
                    Error4WIFI(accessory, reason);
                    break;
                case 2:
                    DLog.k_service(TAG, "Error4BT");
                    Error4BT(accessory, reason);
                    break;
                case 16:
                    DLog.k_service(TAG, "Error4SCS");
                    Error4SCS(accessory, reason);
                    break;
                default:
                    DLog.d_service(TAG, "must not come here!!");
            }
        } else {
            // Any other reason with a null accessory is logged and dropped.
            if (reason == 2048) { // ERROR_FATAL
                DLog.k_service(TAG, "ErrorSAPDied - ERROR_FATAL");
                ErrorSAPDied();
            } else {
                DLog.d_service(TAG, "do nothing when get null device with strange reason");
            }
        }

    }


    /**
     * Delayed SCS connect request (command 21) for its own address. Nothing is sent if the
     * device cannot be resolved.
     */
    class SCSWaitingTask implements Runnable {
        /**
         * Must be set before posting; run() resolves it only when the task fires.
         */
        private String address;

        public void setAddress(String addr) {
            address = addr;
        }

        /**
         * Runs on the main looper after SCS_CONNECTION_DELAY_TIME. It checks the SCS state at that
         * moment, so a connection made during the delay is not requested again.
         */
        @Override
        public void run() {
            DLog.v_service(TAG, "Request SCS Connection");
            Bundle reqBundle = new Bundle();
            // The request bundle is built before the device check, even though it is only sent
            // when the device resolves and SCS is not connected.
            Bundle itemBundle = DeviceConverter.convertToItemBundle(address);
            reqBundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", itemBundle);
            reqBundle.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", Event.ServiceType.SCS.name());
            BluetoothDevice device = DeviceConverter.getBluetoothDevice(address);
            if (device != null) {
                boolean isSCSConnected = mWearableState.isConnected(device, Event.ServiceType.SCS);
                if (!isSCSConnected) {
                    DLog.v_service(TAG, "Request SCS Connection");
                    mConnectionManager.requestCommand(21, reqBundle);
                } else {
                    DLog.d_service(TAG, "SCS Already Connected");
                }
            }
        }
    }

    /**
     * Delayed SPP connect request (command 21) for its own address. Nothing is sent if the
     * device cannot be resolved.
     */
    class WaitingTask implements Runnable {
        /**
         * Set before posting, like the SCS task's address.
         */
        private String address;

        public void setAddress(String addr) {
            address = addr;
        }

        /**
         * Runs after SPP_CONNECTION_DELAY_TIME and re-reads the SPP state at run time. If SPP is
         * already connected, command 21 is skipped.
         */
        @Override
        public void run() {
            DLog.v_service(TAG, "Request SPP Connection");
            Bundle reqBundle = new Bundle();
            reqBundle.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", Event.ServiceType.SPP.name());
            Bundle itemBundle = DeviceConverter.convertToItemBundle(address);
            reqBundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", itemBundle);
            BluetoothDevice device = DeviceConverter.getBluetoothDevice(address);
            if (device != null) {
                boolean isSPPConnected = mWearableState.isConnected(device, Event.ServiceType.SPP);
                if (!isSPPConnected) {
                    DLog.k_service(TAG, "Request SPP Connection");
                    mConnectionManager.requestCommand(21, reqBundle);
                } else {
                    DLog.d_service(TAG, "SPP Already Connected");
                }
            }
        }
    }

    /*
    * For each last connected device still in the CONNECTING state for the given service,
    * reset it to DISCONNECTED and schedule a new connection request.
    */
    private void requestSppOrScsConnection(Event.ServiceType serviceType) {
        // Uses the last-connected addresses, not the connected lists the caller has already
        // walked.
        Set<String> lastConnAddrs = mWearableState.getLastConnectedDeviceAddr();
        Iterator<String> AddItr = lastConnAddrs.iterator();
        if (AddItr == null) {
            return;
        }
        while (AddItr.hasNext()) {
            BluetoothDevice device;
            // The adapter is read on each pass. When Bluetooth is on, devices come from
            // getRemoteDevice. When it is off, SCS falls back to DeviceConverter and SPP stops
            // immediately.
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            if (btAdapter.isEnabled()) {
                device = btAdapter.getRemoteDevice(AddItr.next());
            } else {
                // Example: with Bluetooth off and SPP requested, the method returns on the first
                // address, so no SPP reconnect is scheduled at all.
                if (Event.ServiceType.SPP == serviceType) {
                    DLog.w_service(TAG, "onError(): BT is OFF, service type is SPP, return");
                    return;
                } else {
                    DLog.d_service(TAG, "get BluetoothDevice when BT STATE is off");
                    device = DeviceConverter.getBluetoothDevice(AddItr.next());
                }
            }
            if (device == null) {
                DLog.w_service(TAG, "device is null.");
                continue;
            }
            Event.ServiceState state = mWearableState.getServiceState(device, serviceType);
            // Only CONNECTING devices are rescheduled; a device in any other state is left as it
            // is.
            if (state.equals(Event.ServiceState.CONNECTING)) {
                DLog.d_service(TAG, "onError() : ERROR_FATAL, try to reconnect SPP/SCS which was in connecting state, device : " + device.getAddress());
                String addr = device.getAddress();
                // The state is reset before posting, so the delayed task's isConnected check
                // passes and the task sends its request.
                mWearableState.setConnectedState(device, serviceType, Event.ServiceState.DISCONNECTED);

                // The delay follows the service type, 1000 ms for SCS and 500 ms for SPP, with a
                // fresh task for each device.
                if (Event.ServiceType.SCS == serviceType) {
                    DLog.d_service(TAG, "onError(): ERROR_FATAL, request SCS connection after 1 second");
                    mSCSWaitingTask = new SCSWaitingTask();
                    mSCSWaitingTask.setAddress(addr);
                    mWaitingHandler.postDelayed(mSCSWaitingTask, SCS_CONNECTION_DELAY_TIME);
                } else if (Event.ServiceType.SPP == serviceType) {
                    DLog.d_service(TAG, "onError(): ERROR_FATAL, request SPP connection after 500 milli seconds");
                    mWaitingTask = new WaitingTask();
                    mWaitingTask.setAddress(addr);
                    mWaitingHandler.postDelayed(mWaitingTask, SPP_CONNECTION_DELAY_TIME);
                }
            }
        }
    }
}
