/*
 * Drives reconnection of a wearable after accessory-protocol errors and disconnects:
 * sendCommandMessage dispatches on the bundle's step string, and processSAPError and
 * processSAPDisconnect route the error to requestRecovery or to a direct connection request.
 * requestRecovery checks the per-address try count in the shared WearableState. Below the maximum,
 * it schedules an SPP retry through mRetryHandler or an SCS retry through mSCSRetryHandler with a
 * growing delay. At the maximum, it asks for Bluetooth-level recovery (SPP) or resets the SCS
 * count and delay. Retry counters live in WearableState and GSIMManager, and SCS delays live in
 * the inherited mSCSDelay map, so resets from the INIT_* steps and the retry paths act on the same
 * per-address state.
 */
package com.samsung.android.hostmanager.connectionmanager.recovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.hostmanager.connectionmanager.ConnectionManager;
import com.samsung.android.hostmanager.connectionmanager.Event;
import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.iface.CVMessage;
import com.samsung.android.hostmanager.connectionmanager.util.Contant2Msg;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;

import java.util.HashMap;

public class ReConnectHandler extends RecoveryHandler {
    private static final String TAG = "ReConnectHandler";

    /**
     * Process-wide single instance, created by the first getInstance call that passes a non-null
     * manager; managers passed in later calls are not used.
     */
    private static ReConnectHandler pInstance = null;

    /**
     * Message code for scheduled SCS retries, so removeMessages can cancel pending ones without
     * touching other messages.
     */
    private final static int MSG_SCS_RETRY_CONNECT = 1000;


    /**
     * The base constructor runs first and fetches WearableState. mSCSDelay is created here because
     * the inherited delay helpers dereference it and the base class leaves it null.
     */
    private ReConnectHandler(ConnectionManager manager) {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mConnectionManager = manager;
        mSCSDelay = new HashMap<String, Integer>();
        mGSIMManager = GSIMManager.getInstance(mConnectionManager.getApplicationContext());
    }

    /**
     * Returns null for a null manager without creating anything. The instance's Handler fields
     * bind to the Looper of the thread making the first successful call, so that thread must have
     * one.
     */
    public static ReConnectHandler getInstance(ConnectionManager manager) {
        if (manager == null) {
            DLog.w_service(TAG, "ReConnectHandler - Sorry! ConnectionManager instance is null");
            return null;
        }

        if (pInstance == null) {
            pInstance = new ReConnectHandler(manager);
        }

        return pInstance;
    }

    /**
     * A null device is dropped before any logging of the code.
     */
    private void processSAPError(BluetoothDevice device, int errCode, Event.ServiceType sType) {
        if (device == null) {
            DLog.w_service(TAG, "processSAPError : device is null");
            return;
        }

        DLog.v_service(TAG, "processSAPError : " + errCode);

        String strError = Contant2Msg.getErrorReason(errCode);

        // The three groups that follow take the same path: each calls requestRecovery with the
        // caller's service type, so the retry kind depends on sType, not on the group. Codes not
        // listed fall through to default and are only logged.
        switch (errCode) {
            case -1879048177:
            case -1879048176:
            case -1879048173:
                DLog.w_service(TAG, "processSAPError : " + strError + ". Ignore!");
                break;
            case -1610612731:
            case -1610612729:
            case -1610612728:
            case -1610612724:
                DLog.w_service(TAG, "processSAPError : " + strError + ". Retry SPP!");
                requestRecovery(device, sType);
                break;
            case -1342177279:
            case -1342177274:
            case -1342177273:
                DLog.w_service(TAG, "processSAPError : " + strError + ". Retry SCS!");
                requestRecovery(device, sType);
                break;
            case -1073741823:
                DLog.w_service(TAG, "processSAPError : " + strError + ". Disconnect SCS is done already & retry SPP!");
                requestRecovery(device, sType);
                break;
            case -1879048171:
                DLog.w_service(TAG, "processSAPError : " + strError);
                DLog.v_service(TAG, "processSAPError : Waiting for bonded event...");
                // No retry is scheduled here. The address is dropped from the adapter's
                // bonded-device record, and reconnection is left to a later bond event.
                mWearableState.removeAdapterBondedDevice(device.getAddress());
                break;
            case -1610612723:
                DLog.w_service(TAG, "processSAPError : " + strError + ", Notify to app!");
                // Only published to apps; no retry or counter change follows.
                notifyAccessoryFrameworkIncompatibleEvent();
                break;
            default:
                DLog.w_service(TAG, "processSAPError : Unknown error!!!!!. Ignore!");
                break;
        }
    }

    /**
     * Requires a non-null device. A service type other than SPP or SCS matches neither branch, so
     * nothing happens for it.
     */
    private void requestRecovery(BluetoothDevice device, Event.ServiceType service) {
        String address = device.getAddress();
        AutoConnectSet deviceSet = getDeviceSet(address);
        // An auto-connection already running blocks only SPP retries. Their counters are reset so
        // a later error starts counting from zero again. SCS retries ignore this flag.
        if (deviceSet != null && deviceSet.getAutoConnectionFlag() && service.equals(Event.ServiceType.SPP)) {
            DLog.d_service(TAG, "Already AutoConnection is in progress. Do not start new SPP connection request.");

            // for host manager support
            mWearableState.initSppRecoveryState(device.getAddress());
            mGSIMManager.initGSIMSppRecoveryTryCnt(device.getAddress());
            return;
        }

        // The maximum is judged on the count before this attempt. SPP counts are raised later in
        // mRetryHandler, while SCS counts are raised below before scheduling.
        if (mWearableState.isMaxRecovertTryCnt(address, service)) {
            if (service.equals(Event.ServiceType.SPP)) {
                DLog.d_service(TAG, "retry fail..start recovery! : " + mWearableState.getSppRecoveryTryCnt(device.getAddress()));

                // for host manager support
                mWearableState.setBREDRConnectingFlag(device, false);

                // Notifies the host side before Bluetooth recovery is requested, so a pending
                // connect request gets its DISCONNECTED answer first.
                notifySPPconnectionFailtoHM(device);

                // Need to start recovery with bluetooth disable/enable
                requestBluetoothStateChange(device);

            } else if (service.equals(Event.ServiceType.SCS)) {
                DLog.d_service(TAG, "Max retries of SCS recovery reached.");
                // Clearing both the count and the delay means the next SCS error starts a fresh
                // cycle at 15 seconds. No retry is scheduled for this error.
                mWearableState.initScsRecoveryTryCnt(device.getAddress());
                initSCSdelay(device.getAddress());
                DLog.v_service(TAG, "Retry count and SCSdelay are reset.");
            }
        } else {
            // retry for BREDR
            if (service.equals(Event.ServiceType.SPP)) {
                DLog.d_service(TAG, "Retry to spp connection! : "
                		+ mWearableState.getSppRecoveryTryCnt(device.getAddress()));

                // Posted with no delay, so the SPP attempt runs on a later pass of the handler's
                // Looper rather than inside this call.
                Message msg = Message.obtain();
                msg.obj = device;
                mRetryHandler.sendMessage(msg);
                
                // for host manager support
                mGSIMManager.addSPPretryCnt(device.getAddress());
                
            } else if (service.equals(Event.ServiceType.SCS)) {
                DLog.d_service(TAG, "Retry to scs connection! : " 
                		+ mWearableState.getScsRecoveryTryCnt(device.getAddress()));

                // The delay is raised before scheduling, so the first retry waits 15 s, the second
                // 30 s, the third 60 s, and so on.
                increaseSCSdelay(device.getAddress());
                mWearableState.increaseScsRecoveryTryCnt(device.getAddress());
                // Clears every pending SCS retry regardless of device, so at most one SCS retry is
                // queued at a time and the newest device and delay win.
                mSCSRetryHandler.removeMessages(MSG_SCS_RETRY_CONNECT);
                Message msg = mSCSRetryHandler.obtainMessage(MSG_SCS_RETRY_CONNECT);
                msg.obj = device;
                // getSCSdelay returns seconds. For example, a stored delay of 60 becomes 60000 ms.
                mSCSRetryHandler.sendMessageDelayed(msg, getSCSdelay(device.getAddress()) * 1000L);
            }
        }
    }

    /**
     * Sends event id 548 with a fixed error-code string. The event is skipped when no manager is
     * set.
     */
    private void notifyAccessoryFrameworkIncompatibleEvent() {
        Bundle bundle = new Bundle();
        String errorCode = "ACCESSORY_FRAMEWORK_INCOMPATIBLE";
        bundle.putString("BUNDLE_CMKEY_STRING_ERRORCODE", errorCode);

        if (mConnectionManager != null) {
            mConnectionManager.publishEvent(548, bundle);
        }
    }

    private void notifySPPconnectionFailtoHM(BluetoothDevice device) {
        DLog.d_service(TAG, "notifySPPconnectionFailtoHM");

        if (mConnectionManager != null && device != null) {
            // Only a connection the host side asked for and is still waiting on gets a response.
            // Otherwise the failure is just logged.
            if (mConnectionManager.getServiceController().isConnectResponse(device.getAddress())) {
                mConnectionManager.getServiceController().setNeedResponse2HM(device.getAddress(), true);
                DLog.d_service(TAG, "reach the MAX count & HM requested so Notify 2 HM");
                
                // actual notifyEvent for HostManager
                Bundle dBundle = DeviceConverter.convertToItemBundle(device);
                // Sends DISCONNECTED for the device to the host side, in the bundle form built by
                // DeviceConverter.
                mConnectionManager.getServiceController().triggerNotifyEvent(device.getAddress(), dBundle,
                        Event.ServiceState.DISCONNECTED.name());

                Bundle gsimBundle = DeviceConverter.convertToItemBundle(device.getAddress());
                Bundle bundle = new Bundle();
                bundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", gsimBundle);
                // Sends command 24 carrying INIT_RECOVERY_RETRY_CNT_GSIM_SPP. sendCommandMessage
                // handles that same step by resetting the GSIM SPP try count.
                bundle.putString("RECONNECTION_STRING_STEP", "INIT_RECOVERY_RETRY_CNT_GSIM_SPP");
                mConnectionManager.requestCommand(24, bundle);
                
                DLog.d_service(TAG, "we need to set force state for SPP Connection Error");
                
            } else {
                DLog.d_service(TAG, "reach the MAX count.but it is not requested from HM side");
            }
        }
    }

    /**
     * Disconnect reasons other than 256 and 258 trigger nothing. 256 goes through
     * requestSppConnection with its waiting-map and bond checks, and 258 goes straight to an SCS
     * request.
     */
    private void processSAPDisconnect(BluetoothDevice device, int errCode) {
        if (device == null) {
            DLog.w_service(TAG, "processSAPError : device is null");
            return;
        }

        DLog.d_service(TAG, "CMD_AUprocessSAPDisconnect : " + errCode);

        if (256 == errCode) {
            DLog.d_service(TAG, "processSAPDisconnect : SamAccessoryManager.ACCESSORY_DISCONNECTED_PACKET_CORRUPTION");
            requestSppConnection(device);

        } else if (258 == errCode) {
            DLog.d_service(TAG, "processSAPDisconnect : SamAccessoryManager.ACCESSORY_DISCONNECTED_NETWORK_FAILURE");
            requestSCSConnection(device);
        }
    }

    /**
     * Used only after the SPP retry limit is hit. While the adapter is off or missing, no recovery
     * message is sent and the counters are left as they are.
     */
    private void requestBluetoothStateChange(BluetoothDevice device) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            CVMessage mMessage = new CVMessage();
            // Command id 23 with message type 2, carried to the connection controller with step
            // REQUEST_RECOVERY and the device bundle.
            mMessage.setCmdID(23);
            mMessage.setMsgType(2);
            Bundle bundle = new Bundle();
            Bundle itemBundle = DeviceConverter.convertToItemBundle(device);
            bundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", itemBundle);
            bundle.putString("AUTO_CONNECTION_STRING_STEP", "REQUEST_RECOVERY");
            mMessage.setBundle(bundle);

            DLog.w_service(TAG, "request to recovery");
            mConnectionManager.getConnectionController().requestMessage(mMessage);
        } else {
            DLog.w_service(TAG, "BT OFF - Recovery will not be started");
        }
    }

    /**
     * Issues command 21 limited to the SCS service type. mSCSRetryHandler and the 258 disconnect
     * path both end here.
     */
    private void requestSCSConnection(BluetoothDevice device) {
        if (device == null) {
            DLog.w_service(TAG, "connect SCS device is null");
            return;
        }

        Bundle bundle = new Bundle();
        Bundle itemBundle = DeviceConverter.convertToItemBundle(device);
        bundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", itemBundle);
        bundle.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", Event.ServiceType.SCS.name());

        DLog.d_service(TAG, "connection with SCS");
        mConnectionManager.requestCommand(21, bundle);
    }

    private void requestSppConnection(BluetoothDevice device) {
        DLog.d_service(TAG, "request Spp Connection");
        
        if (device == null) {
            DLog.w_service(TAG, "device list is null");
            return;
        }

        // Only addresses with an entry in the service controller's waiting-connection map are
        // reconnected. An address missing from it has its SPP and GSIM recovery counters reset,
        // ending the retry cycle.
        HashMap<String, String> WaitingConnectionMap = mConnectionManager.getServiceController().getWaitingConnectionInfo();
        String address = device.getAddress();
        
        // A null address skips this check and goes straight to the bond check.
        if (address != null && !WaitingConnectionMap.containsKey(address)) {
            DLog.d_service(TAG, "requestSppConnection: device is not in waiting connection map, do not connect spp " + address);
            mWearableState.initSppRecoveryState(address);
            
            // for host manager support
            mGSIMManager.initGSIMSppRecoveryTryCnt(address);
            return;
        }
        
        // Issues command 21 for all service types, but only for bonded devices. Unbonded devices
        // get no retry and no counter change.
        if (mWearableState.isBonded(device)) {
            Bundle bundle = new Bundle();
            Bundle itemBundle = DeviceConverter.convertToItemBundle(device);
            bundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", itemBundle);
            bundle.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", Event.ServiceType.ALL.name());
            mConnectionManager.requestCommand(21, bundle);

        } else {
            DLog.d_service(TAG, "No Error Retry for unbonded device");
        }
    }

    /**
     * Dispatches on the step string. The bundle must carry a step, and for the error step the
     * service type string must name an Event.ServiceType constant, otherwise valueOf throws.
     */
    @Override
    public void sendCommandMessage(BluetoothDevice device, Bundle bundle) {
        DLog.d_service(TAG, "CMD_RECONNECT : sendCommandMessage : ReConnectHandler.java");

        String step = bundle.getString("RECONNECTION_STRING_STEP");
        if (step.equals("MSG_SAACCESSORY_DISCONNECT")) {
            int errorCode = bundle.getInt("BUNDLE_CMKEY_STRING_SAACCESSORY_DISCONNECT_REASON");
            processSAPDisconnect(device, errorCode);

        } else if (step.equals("MSG_SAACCESSORY_CONNECT")) {
            // nothing to do on connect

        } else if (step.equals("MSG_SAACCESSORY_ERROR")) {
            DLog.w_service(TAG, "CMD_RECONNECT : MSG_SAACCESSORY_ERROR");
            int errorCode = bundle.getInt("BUNDLE_CMKEY_STRING_SAACCESSORY_ERROR_REASON");
            String str = bundle.getString("BUNDLE_CMKEY_STRING_SERVICETYPE");
            Event.ServiceType sType = Event.ServiceType.valueOf(str);
            DLog.v_service(TAG, "CMD_RECONNECT: sType: " + sType.name());
            processSAPError(device, errorCode, sType);
            
        } else if (step.equals("INIT_RECOVERY_RETRY_CNT_SPP")) {
            DLog.d_service(TAG, "init Recovery Retry Count for SPP");

            // for host manager support
            mWearableState.initSppRecoveryState(device.getAddress());

        } else if (step.equals("INIT_RECOVERY_RETRY_CNT_GSIM_SPP")) {
            DLog.d_service(TAG, "init Recovery Retry Count for GSIM SPP");
            
            // for host manager support
            mGSIMManager.initGSIMSppRecoveryTryCnt(device.getAddress());

        } else if (step.equals("INIT_RECOVERY_RETRY_CNT_SCS")) {
            DLog.d_service(TAG, "init Recovery Retry Count for SCS");

            mWearableState.initScsRecoveryTryCnt(device.getAddress());
            initSCSdelay(device.getAddress());
            // Resetting the count and delay alone would leave an already scheduled SCS retry to
            // fire with old state, so pending retries are also dropped.
            clearScsRetryMessages();
        }
    }

    /**
     * Runs SPP retries posted by requestRecovery. The try counts rise only after the request is
     * issued, which is why requestRecovery's limit check sees the count from before this attempt.
     */
    private final Handler mRetryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DLog.v_service(TAG, "mRetryHandler : received message");
            BluetoothDevice device = (BluetoothDevice) msg.obj;
            
            if (device == null) {
                DLog.w_service(TAG, "bluetooth device is null");
            } else if (device.getAddress() == null) {
                DLog.w_service(TAG, "device address is null");
            } else {
                DLog.d_service(TAG, "mRetryHandler, retry count : " 
                        + mWearableState.getSppRecoveryTryCnt(device.getAddress()));
                requestSppConnection(device);

                mWearableState.increaseSppRecoveryTryCnt(device.getAddress());
                
                // for host manager support
                mGSIMManager.increaseGSIMSppRecoveryTryCnt(device.getAddress());
            }
        };
    };
    /**
     * Runs delayed SCS retries. A device that is no longer in the connected-address list by the
     * time the delay ends is skipped, and its count and delay stay as they are.
     */
    private final Handler mSCSRetryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DLog.v_service(TAG, "mSCSRetryHandler : receviced message");
            BluetoothDevice device = (BluetoothDevice) msg.obj;
            
            if (device == null) {
                DLog.w_service(TAG, "bluetooth device is null");
            } else if (device.getAddress() == null) {
                DLog.w_service(TAG, "device address is null");
            } else if (!mWearableState.isConnectedDeviceAddr(device
                    .getAddress())) {
                DLog.w_service(TAG, "it is not in Connected device address list");
            } else {
                DLog.d_service(TAG, "mSCSRetryHandler, SCS retry count : " 
                        + mWearableState.getScsRecoveryTryCnt(device.getAddress()));
                requestSCSConnection(device);
            }
        };
    };

    @Override
    public void close() {
    }

    /**
     * Used by the INIT_RECOVERY_RETRY_CNT_SCS step and open to callers. It removes queued SCS
     * retries for every device.
     */
    public void clearScsRetryMessages() {
        if (mSCSRetryHandler != null) {
            DLog.d_service(TAG, "clearScsRetryMessages");
            mSCSRetryHandler.removeMessages(MSG_SCS_RETRY_CONNECT);
        }
    }
    
}
