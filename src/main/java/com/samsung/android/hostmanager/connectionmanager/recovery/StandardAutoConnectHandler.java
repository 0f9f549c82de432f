/*
 * Drives automatic reconnection of a wearable over Bluetooth and over the separate SCS service,
 * reacting to step strings delivered through sendCommandMessage. A single instance, created lazily
 * by getInstance, obtains a SamAccessoryManager at construction and schedules connection work on a
 * Handler bound to the connection manager's main looper. Link loss, adapter-on, recovery and
 * restart requests all go through startAutoConnection, which posts a startACTask 500 ms later.
 * That task asks the accessory manager to connect, saves the auto-connection flag in the
 * per-address data set, and then connects SCS if the device prefers it. Stop requests reverse this
 * by disconnecting through the accessory manager, clearing the flag and disconnecting SCS.
 */
package com.samsung.android.hostmanager.connectionmanager.recovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;

import com.samsung.android.hostmanager.connectionmanager.ConnectionManager;
import com.samsung.android.hostmanager.connectionmanager.Event;
import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessorymanager.SamAccessoryManager;

public class StandardAutoConnectHandler extends RecoveryHandler {
    private static final String TAG = "StandardAutoConnectHandler";
    /**
     * Shared singleton, null until the first getInstance call with a non-null ConnectionManager.
     */
    private static StandardAutoConnectHandler pInstance = null;
    /**
     * Lock that guards creation of pInstance in getInstance.
     */
    private static Object mLocker = new Object();
    /**
     * Callback taken from the connection manager's event handler and passed to
     * SamAccessoryManager.getInstance in initialize.
     */
    private SamAccessoryManager.AccessoryEventListener mEsapEventCallback = null;
    /**
     * Stays null when initialize fails to get an instance. In that case the connect and disconnect
     * calls are skipped, while the SCS steps still run.
     */
    private SamAccessoryManager mAccessoryManager = null;

    /**
     * Deferred connection attempt for one device. The device must be set through setDevice before
     * the task is posted, because run reads it without a null check.
     */
    class startACTask implements Runnable{
        private BluetoothDevice device;
        
        public void setDevice(BluetoothDevice d) {
            device = d;
        }
        
        @Override
        public void run() {
            // Without a stored data set for the address the task ends here, so neither the
            // accessory connect nor the SCS step runs.
            AutoConnectSet deviceSet = getDeviceSet(device.getAddress());
            if(deviceSet == null) {
                DLog.w_service(TAG, "startACTask : deviceSet is null");
                return;
            }

            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // With the adapter off, the accessory connect is skipped, but control still falls
            // through to the SCS step below.
            if (mBluetoothAdapter.isEnabled()) {
                DLog.d_service(TAG,
                        "BluetoothAdapter enabled...calling SAP connect");
                boolean isBonded = mWearableState.isBonded(device);
                // An unbonded device ends the whole task, including the SCS step.
                if (!isBonded) {
                    DLog.w_service(TAG, "device is unbonded, do not call SAP connect");
                    return;
                }
                try {
                    if (mAccessoryManager != null) {
                        DLog.d_service(TAG, "[SAP] SamAccessoryManager.connect : "
                                + device.getAddress() + " with AUTO_CONNECT_MODE_LIMITED");
                        // The flag is set and saved only after connect returns normally. An
                        // exception skips both, is logged, and the SCS step below still runs.
                        mAccessoryManager.connect(device.getAddress(), 2, 1);
                        deviceSet.setAutoConnectionFlag(true);
                        updateDataSet(device.getAddress(), deviceSet);
                    }
                } catch (SecurityException se) {
                    se.printStackTrace();
                    DLog.w_service(TAG,
                            "SecurityException: connect request failed : " + se.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    DLog.w_service(TAG, "Exception: connect request failed : " + e.toString());
                }
            } else {
                DLog.w_service(TAG,
                        "BluetoothAdapter not enabled...exiting");
            }

            // SCS is connected only when the device's preference allows it and the SCS service is
            // neither CONNECTED nor CONNECTING, so no second request is sent while one is in
            // progress.
            if (mWearableState.isScsPreference(device.getAddress())) {
                DLog.d_service(TAG, "SCS preference is true. try to Connect SCS for device  " + device.getAddress());
                if(!isEnableSCSServiceState(device)){
                    connectSCS(device);
                } else {
                    DLog.d_service(TAG, "SCS is in enabling state already.   " + device.getAddress());
                }                
            } else {
                DLog.d_service(TAG, "SCS preference is false. Don't Connect SCS for device  " + device.getAddress());
            } 
        }
    };

    /**
     * Bound to the connection manager's main looper in the constructor, so posted tasks run on
     * that looper's thread.
     */
    private Handler mHandler = null;

    /**
     * Fields are set before initialize because it reads mConnectionManager. A missing adapter is
     * only logged and does not stop construction.
     */
    private StandardAutoConnectHandler(ConnectionManager cm) {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mConnectionManager = cm;
        mContext = cm.getApplicationContext();
        mHandler = new Handler(ConnectionManager.getCMMainLooper());
        initialize();
        if (mBluetoothAdapter == null)
            DLog.w_service(TAG, "Sorry! Bluetooth is not supported in this device");
    }

    /**
     * Returns null for a null manager. Otherwise the first caller creates the instance under
     * mLocker with a second null check, so concurrent first calls build only one instance. Later
     * calls return that instance and ignore the manager passed in.
     */
    public static StandardAutoConnectHandler getInstance(ConnectionManager cm) {
        if (cm == null) {
            DLog.w_service(TAG, "StandardAutoConnectHandler - Sorry! ConnectionManager instance is null!!");
            return null;
        }

        if (pInstance == null) {

            synchronized (mLocker) {
                if (pInstance == null) {
                    pInstance = new StandardAutoConnectHandler(cm);
                }
            }
        }

        return pInstance;
    }

    /**
     * Either exception from SamAccessoryManager.getInstance is logged and swallowed, which leaves
     * mAccessoryManager null.
     */
    public void initialize() {
        DLog.d_service(TAG, "initialize");
        mEsapEventCallback = mConnectionManager.getEventHandler().getAccessoryEventCallback();
        try {
            mAccessoryManager = SamAccessoryManager.getInstance(
                    mConnectionManager.getApplicationContext(), mEsapEventCallback);
        } catch (SsdkUnsupportedException e) {
            DLog.w_service(TAG, "SsdkUnsupportedException: SamAccessoryManager.getDefaultInstance");
        } catch (Exception e) {
            DLog.w_service(TAG, "Exception: SamAccessoryManager.getDefaultInstance");
        }
    }

    /**
     * Posts a task only for an address that mWearableState reports as connected. Each call creates
     * and posts its own task, so repeated calls schedule repeated connect attempts.
     */
    private void startAutoConnection(BluetoothDevice device) {
        if (device == null) {
            DLog.w_service(TAG, "device is NULL");
            return;
        }
        if(mWearableState == null)
        {
            DLog.w_service(TAG, "startAutoConnection - WearableState is null");
            return;
        }
        if (device != null && mWearableState.isConnectedDeviceAddr(device.getAddress())) {
            DLog.d_service(TAG, "starting AC task in 500 millisec..");
            startACTask mTask = new startACTask();
            mTask.setDevice(device);
            // The 500 ms delay moves the connect onto the handler's looper instead of running it
            // in the caller.
            mHandler.postDelayed(mTask, 500);
        } else {
            DLog.w_service(TAG, "device address is not available");
        }
    }

    /**
     * Handles ACL link loss. It needs a stored data set for the address, then hands off to
     * startAutoConnection, which repeats the connected-address check.
     */
    private void checkLowLevelDisconnection(BluetoothDevice device) {

        if (null == device) {
            DLog.w_service(TAG, "Device is NULL");
            return;
        }

        DLog.d_service(TAG, "ACTION_ACL_DISCONNECTED");
        AutoConnectSet deviceSet = getDeviceSet(device.getAddress());
        if(deviceSet == null) {
            DLog.w_service(TAG, "checkLowLevelDisconnection : deviceSet is null");
            return;
        }

        if (device != null && mWearableState.isConnectedDeviceAddr(device.getAddress())) {
             DLog.d_service(
                     TAG,
                     "BR/EDR link loss, start Auto Connection and SCS connection in StandardAutoconnection Handler with device = " + device);
             startAutoConnection(device);
        } else {
            DLog.w_service(TAG, "device address is not available " + device);
        }
    }

    /**
     * When the adapter turns off, only SCS is connected, and only for a device that prefers it.
     * When the adapter turns on, a bonded device gets its SPP retry count reset and auto
     * connection restarted. Any other state, and a null device, do nothing.
     */
    private void processBluetoothStateChange(BluetoothDevice device , int state) {

        if (BluetoothAdapter.STATE_OFF == state) {
            DLog.d_service(TAG, "BlueTooth State is set OFF");
            if (null == device) {
                return;
            }
            DLog.v_service(TAG, "go to the SCS connection logic");
            if(mWearableState.isScsPreference(device.getAddress())) {                           
                DLog.d_service(TAG, "SCS preference is true. try to Connect SCS for device  " + device.getAddress());
                    if (!isEnableSCSServiceState(device)) {
                        connectSCS(device);
                    } else {
                        DLog.d_service(TAG, "SCS is in enabling state already.   " + device.getAddress());
                    }
            } else {
                DLog.d_service(TAG, "SCS preference is false. Dont Connect SCS for device  " + device.getAddress());
            }
        } else if (BluetoothAdapter.STATE_ON == state) {
            DLog.d_service(TAG, "change BlueTooth State(STATE-ON)");

            if (null != device && BluetoothDevice.BOND_BONDED == device.getBondState()) {
                DLog.d_service(TAG,"BluetoothStateChange - call connect for Profile");
                initRetryCnt(device);
                startAutoConnection(device);
            }
        }
    }
    
    /**
     * Packs the device bundle and the SCS service type name into a command bundle and sends it to
     * the connection manager as request 21.
     */
    private void connectSCS(BluetoothDevice device) {
        if (null == device) {
            DLog.w_service(TAG, "connect SCS device is null");
            return;
        }
        
        Bundle Bun = new Bundle();
        Bundle wearableDeviceBundle = DeviceConverter.convertToItemBundle(device);
        Bun.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE",
                wearableDeviceBundle);
        Bun.putString("BUNDLE_CMKEY_STRING_SERVICETYPE",
                Event.ServiceType.SCS.name());
        
        DLog.d_service(TAG, "connection with SCS");
        mConnectionManager.requestCommand(21, Bun);
    }
    
    /**
     * Sends request 36 and returns true only when SCS is CONNECTED or CONNECTING. Otherwise it
     * sends nothing and returns false.
     */
    private boolean disconnectSCS(BluetoothDevice device) {
        if (null == device) {
            DLog.w_service(TAG, "disconnect SCS device is null");
            return false;
        }
        
        if (isEnableSCSServiceState(device)) {
            Bundle Bun = new Bundle();
            Bundle wearableDeviceBundle = DeviceConverter.convertToItemBundle(device);
            Bun.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE",
                    wearableDeviceBundle);
            Bun.putString("BUNDLE_CMKEY_STRING_SERVICETYPE",
                    Event.ServiceType.SCS.name());
            
            DLog.d_service(TAG, "disconnection with SCS");
            mConnectionManager.requestCommand(36, Bun);
            return true;
        }
        
        return false;
    }
    
    /**
     * Counts CONNECTING as enabled too, so callers neither start a second connect nor skip
     * disconnecting an attempt that is in progress.
     */
    private boolean isEnableSCSServiceState(BluetoothDevice device){
        Event.ServiceState state = mWearableState.getServiceState(device, Event.ServiceType.SCS);
        if (state.equals(Event.ServiceState.CONNECTED) || state.equals(Event.ServiceState.CONNECTING)) {
            DLog.d_service(TAG, "SCS Service State is " + state);
            return true; 
        }
        return false;
    }


    @Override
    public void sendCommandMessage(BluetoothDevice device, Bundle Bun) {
        DLog.v_service(TAG, "enter sendCommandMessage working method");
        // The step string selects the branch below. It is compared with equals, so the bundle must
        // carry this key.
        String step = Bun.getString("AUTO_CONNECTION_STRING_STEP");

        if (step.equals("ACTION_ACL_DISCONNECTED")) {
            DLog.d_service(TAG, "CMD_AUTO_CONNECT : ACTION_ACL_DISCONNECTED");
            checkLowLevelDisconnection(device);
        } else if (step.equals("ACTION_STATE_CHANGED")) {
            DLog.d_service(TAG, "CMD_AUTO_CONNECT : ACTION_STATE_CHANGED");
            int state = Bun.getInt("BUNDLE_CMKEY_INT_BLUETOOTHADAPTER_STATE");
            processBluetoothStateChange(device, state);
        } else if (step.equals("REQUEST_RECOVERY")) {
            DLog.d_service(TAG, "CMD_AUTO_CONNECT : REQUEST_RECOVERY");
            
            DLog.d_service(TAG, "starting recovery for device: " + device.getAddress());
            // Recovery resets the retry count first, unlike RESTART_AUTO_CONNECT, which calls
            // startAutoConnection directly.
            initRetryCnt(device);
            startAutoConnection(device);
        } else if (step.equals("HFP_CONNECTION_FAIL")) {
            // Only logs; this step schedules no reconnect.
            DLog.d_service(TAG, "CMD_AUTO_CONNECT : HFP connection fail (connecting -> disconnected");
            DLog.v_service(TAG, "recovery is finish");
        } else if (step.equals("STOP_AUTO_CONNECTION")) {
            DLog.d_service(TAG, "CMD_AUTO_CONNECT : STOP_AUTO_CONNECTION");
            // Stopping runs before removeAutoFlag, so the accessory and SCS disconnects are
            // requested before the flag is removed.
            stopAutoConnection(device);
            removeAutoFlag(device);
        }else if (step.equals("RESTART_AUTO_CONNECT")) {
            DLog.d_service(TAG, "CMD_AUTO_CONNECT : RESTART_AUTO_CONNECT");
            startAutoConnection(device);
        } else {
            DLog.w_service(TAG, "AutoConnection is not working..this state is not Support");
        }
    }

    /**
     * Requires a stored data set. When one exists, the accessory disconnect is attempted and the
     * auto-connection flag is cleared only if that call returns normally. SCS is disconnected
     * afterward whether or not the call threw.
     */
    private void stopAutoConnection(BluetoothDevice device) {

        if (device != null) {
            DLog.d_service(TAG, "stop Autoconnection process");
            String macAddr = device.getAddress();
            AutoConnectSet deviceSet = getDeviceSet(macAddr);
            if(deviceSet == null) {
                DLog.w_service(TAG, "stopAutoConnection : deviceSet is null");
                return;
            }
            try {
                if (mAccessoryManager != null) {
                    DLog.d_service(TAG, "Stopping Auto Connection for Non-Samsung device "
                            + device.getAddress());
                    DLog.d_service(TAG, "SAP, SamAccessoryManager.disconnect : "
                        + device.getAddress());
                    mAccessoryManager.disconnect(device.getAddress(), 2);
                    deviceSet.setAutoConnectionFlag(false);
                    updateDataSet(device.getAddress(), deviceSet);
                }
            } catch (SecurityException se) {
                se.printStackTrace();
                DLog.w_service(TAG, "SecurityException: disconnect request failed : " + se.toString());
            } catch (Exception e) {
                e.printStackTrace();
                DLog.w_service(TAG, "Exception: disconnect request failed : " + e.toString());
            }
            
            // The return value is ignored. Nothing is sent when SCS is neither connected nor
            // connecting.
            disconnectSCS(device);
           
        } else {
            DLog.w_service(TAG, "device address is not available");
        }
    }

    /**
     * Sends request 24 with the INIT_RECOVERY_RETRY_CNT_SPP step only when the connection
     * controller reports the address as SPP-retry recovered. Otherwise nothing is sent.
     */
    private void initRetryCnt(BluetoothDevice device) {
        DLog.d_service(TAG, "initRetryCnt - INIT_RECOVERY_RETRY_CNT_SPP");
        if (null != device) { 
            if (mConnectionManager.getConnectionController().isSppRetryRecoveried(device.getAddress())) {                
                Bundle Bun = new Bundle();
                Bundle wearableDeviceBundle = DeviceConverter.convertToItemBundle(device);
                Bun.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", wearableDeviceBundle);
                Bun.putString("RECONNECTION_STRING_STEP",
                        "INIT_RECOVERY_RETRY_CNT_SPP");
                mConnectionManager.requestCommand(24, Bun);
            }
        } else {
            DLog.w_service(TAG, "initRetryCnt - device is null");
        }
    }

    @Override
    public void close() {
        // The static reference is dropped, so the next getInstance builds a fresh handler.
        // Tasks already posted to mHandler are removed.
        mHandler.removeCallbacksAndMessages(null);
        pInstance = null;
    }

}
