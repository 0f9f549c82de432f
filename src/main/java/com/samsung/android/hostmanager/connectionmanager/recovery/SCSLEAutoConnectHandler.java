/*
 * Reconnects paired wearables by using a Bluetooth LE link as a stepping stone. ACL, GATT, RSSI,
 * scan and adapter events arrive as step strings through sendCommandMessage. For each, the handler
 * opens an auto-connect GATT link, sometimes after an LE scan, and watches RSSI on it. Once the
 * signal is strong enough it drops the LE link so BR/EDR profiles and SCS can reconnect.
 * Per-device progress lives in AutoConnectSet records, read with getDeviceSet and written back
 * with updateDataSet after each change. Delayed steps run as messages on mWorkerHandler under
 * BLE_CONN or BLE_SCAN wake locks, and repeated failures escalate through GSIM counters up to a
 * Bluetooth off/on cycle.
 */
package com.samsung.android.hostmanager.connectionmanager.recovery;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.BluetoothAdapterFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.BluetoothDeviceFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.BluetoothGattFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.connectionmanager.ConnectionManager;
import com.samsung.android.hostmanager.connectionmanager.DataBuilder;
import com.samsung.android.hostmanager.connectionmanager.Event.ServiceState;
import com.samsung.android.hostmanager.connectionmanager.Event.ServiceType;
import com.samsung.android.hostmanager.connectionmanager.HFPHandler;
import com.samsung.android.hostmanager.connectionmanager.ble.BLEManager;
import com.samsung.android.hostmanager.connectionmanager.ble.BLEScanManager;
import com.samsung.android.hostmanager.connectionmanager.eventhandler.GearScanCallback;
import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.util.BluetoothUtil;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.hostmanager.connectionmanager.wakelock.WakeLockManager;

/**
 * Singleton recovery handler. The public entry points are getInstance, sendCommandMessage,
 * disconnectBLEDevice and close; everything else runs from those calls or from the worker
 * handler's delayed messages.
 */
@SuppressWarnings("deprecation")
public class SCSLEAutoConnectHandler extends RecoveryHandler {
    private static final String TAG = "SCSLEAutoConnectHandler";
	/**
	 * RSSI bands handed to monitorRssi on the GATT link. On Android P and later the low and mid
	 * bands are 10 higher. runBLEMonitorRssi treats a low value equal to either low constant as a
	 * start request and anything else as a stop.
	 */
	private static final int LE_LOW_RSSI = -86;     // dBm
    private static final int LE_LOW_RSSI_P = -76;   // dBm, Android P and later
    private static final int LE_MID_RSSI = -85;     // dBm
    private static final int LE_MID_RSSI_P = -75;   // dBm, Android P and later
    private static final int LE_HIGH_RSSI = 127;    // dBm
	/**
	 * checkMonitorForRssi lets the LE link go once a reported RSSI is at or above this. For
	 * example, a reading of -80 passes the pre-P value of -85 but fails the P value of -75.
	 */
	private static final int LE_RSSI_THRESHOLD = -85;// dBm
    private static final int LE_RSSI_THRESHOLD_P = -75;// dBm, Android P and later
	/**
	 * Message codes for mWorkerHandler. Every message built here carries the target
	 * BluetoothDevice in obj, and the handler drops a message whose device is no longer bonded.
	 */
	private static final int MSG_LE_DISCONNECT = 1000;
	/**
	 * Delay after a first LE connection, with SCS not connected, before the LE link is dropped
	 * through MSG_LE_DISCONNECT.
	 */
	private static final int LE_DISCONNECT_TIMER = 2000;
    /**
     * Delay between the end of a locally caused LE link and the request to connect all BT
     * profiles. The BLE_CONN wake lock taken alongside it lasts the same 500 ms.
     */
    private static final int LE_DISCONNECT_DELAY_TIME = 500; // ms
    private static final int MSG_GATT_SERVICE_BINDING = 1001;
    /**
     * Pause before connectLEDevice is tried again when connectGatt returned no BluetoothGatt
     * object.
     */
    private static final int GATT_BINDING_SERVICE_DELAY = 1000;
    private static final int MSG_WAIT_AUTOCONNECT_SERVICE = 1002;   
    /**
     * Time processRecovery waits after disconnecting all profiles before
     * MSG_WAIT_AUTOCONNECT_SERVICE restarts auto connection. The BLE_CONN wake lock is held for
     * the same period.
     */
    private static final int WAITTING_TINE_FOR_DISCONNECT_CALL = 10000;
    /**
     * How long disconnectBLEDevice keeps the BLE service alive, and the device awake, when GSIM
     * reports that a server response is still expected.
     */
    private static final int WAITTING_TINE_FOR_BLE_SERVER_DATA_RECEIVED = 5000;
    private static final int MSG_LE_SCAN_PARAMETER = 1003;    
    private static final int MSG_DEFAULT_LE_SCAN_PARAMETER = 1004;    
    private static final int SLOW_LE_SCAN_INTERVAL = 2048; //1280ms
    private static final int SLOW_LE_SCAN_WINDOW = 128; //80ms
    /**
     * The fast scan parameters set by setLEScanParameters stay in force for this long, one minute,
     * before MSG_LE_SCAN_PARAMETER switches to the slow pair.
     */
    private static final int SLOW_LE_SCAN_TIMER = 60000;
    private static final int FAST_LE_SCAN_INTERVAL = 96; //60ms
    private static final int FAST_LE_SCAN_WINDOW = 48;	//30ms
    /**
     * Delay after an LE connection before MSG_DEFAULT_LE_SCAN_PARAMETER puts back the default scan
     * pair and releases BLE_CONN.
     */
    private static final int DFLT_SCAN_PARAMETER_TIMER = 2000;
    private static final int DEFAULT_LE_SCAN_INTERVAL = 0xFFFF;
    private static final int DEFAULT_LE_SCAN_WINDOW = 0xFFFF;
    private static final int RECOVERY_MAX_RETRY_CNT = 20;
    /**
     * Zero serves two roles. It is the RSSI checker state of a device whose first LE connection is
     * pending, and it is the starting value of the recovery try count for LE-scan capable devices.
     */
    private static final int RECOVERY_FIRST_CONNECTION_RETRY = 0;
    private static final int RECOVERY_FIRST_SCAN_RETRY = 0;
    private static final int MSG_FIND_GEAR_RESTART = 1005;
    /**
     * Caps for the scan-restart and GATT-object retry loops. Each loop retries while its stored
     * count is below 5, then resets the count to 0.
     */
    private static final int LE_SCAN_FAIL_RETRY_MAX_CNT = 5;
    private static final int LE_CONNECTION_RETRY_MAX_CNT = 5;
    private static final int LE_SCAN_DELAY_TIME = 1000;
    /**
     * RSSI checker states stored in AutoConnectSet. handleLEConnectionBasedRecovery reads them:
     * state 3 leads to a BT off/on cycle, while states 0, 1 and 2 lead to processRecovery. State 4
     * is only an input to runMonitorRssi, which turns it into 2 or 3 before storing.
     */
    private static final int RECOVERY_NO_CHECK_RSSI = 1;
    private static final int RECOVERY_CHECK_RSSI_FIRST = 2;
    private static final int RECOVERY_CHECK_RSSI_SECOND = 3;
    private static final int RECOVERY_CHECK_RSSI_UPPER_O_OS = 4;
    /**
     * Modulus applied to the GSIM SPP recovery count on Android O and later: a count that is a
     * multiple of 6 selects the BT off/on state.
     */
    private static final int RECOVERY_CHECK_BT_SHUTDOWN_COUNT = 6;
	/**
	 * API level 26, Android O. At this level and above, every LE connection goes straight to RSSI
	 * monitoring instead of the first-attempt disconnect timer.
	 */
	private static int BUILD_VERSION_CODES_26 = 26;	
	/**
	 * Singleton instance, built under mLocker by getInstance and cleared by close.
	 */
	private static SCSLEAutoConnectHandler pInstance = null;
    private static Object mLocker = new Object();
    /**
     * RSSI bands and the threshold are fixed once, from the running SDK level, when the instance
     * is built.
     */
    private int mLeLowRssi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? LE_LOW_RSSI_P : LE_LOW_RSSI;       
    private int mLeMidRssi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? LE_MID_RSSI_P : LE_MID_RSSI;            
    private int mLeHighRssi = LE_HIGH_RSSI;   
    private int mThreshold = Build.VERSION.SDK_INT < Build.VERSION_CODES.P ?     
        LE_RSSI_THRESHOLD : LE_RSSI_THRESHOLD_P;
    /**
     * Set just before runBluetoothStateOffOn shuts the adapter down. The next STATE_OFF event then
     * clears it and calls enable(), which completes the off/on cycle.
     */
    private boolean mTryAutoBTEnable;
	/**
	 * Toast suppression after reason 62. mTempReason holds the last LE ACL disconnect reason,
	 * mTempIsTargetReason marks that it was 62, and mTempToastFlag records that an "LE Connected"
	 * toast was already shown since then.
	 */
	private boolean mTempToastFlag = false;
    private boolean mTempIsTargetReason = false;
    private int mTempReason = 0;
    /**
     * Scan manager fed with the scan callbacks. It stays null when the device has no Bluetooth
     * adapter, and FindGearDeviceViaBLE checks for that.
     */
    private BLEScanManager mBleScanManager = null;
    private BluetoothGattCallback mgattCallbacks = null;
    private GearScanCallback mScanCallbacks = null;    
    private WakeLockManager mWakeLockManager = null;
    /**
     * Private constructor reached only through getInstance. When no default adapter exists it
     * returns early, leaving the wake lock manager, GSIM manager and scan manager null.
     */
    private SCSLEAutoConnectHandler(ConnectionManager cm, BluetoothGattCallback attCallbacks, GearScanCallback scanCallbacks) {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mConnectionManager = cm;
        mgattCallbacks = attCallbacks;
        mScanCallbacks = scanCallbacks;
        mContext = cm.getApplicationContext();
		if (mBluetoothAdapter == null) {
			DLog.w_service(TAG, "Sorry! Bluetooth is not supported in this device");
			return;
		}
        mTryAutoBTEnable = false;        
        mWakeLockManager = WakeLockManager.getInstance(mContext);
        mGSIMManager = GSIMManager.getInstance(mContext);
        mBleScanManager = new BLEScanManager(mScanCallbacks);            
    }
	/**
	 * Returns null when the ConnectionManager or the GATT callback is null; the scan callback is
	 * not checked. Once the instance exists, later arguments are ignored and the first instance is
	 * returned. Double-checked locking on mLocker means at most one constructor call runs at a
	 * time.
	 */
	public static SCSLEAutoConnectHandler getInstance(ConnectionManager cm, BluetoothGattCallback attCallbacks, GearScanCallback scanCallbacks) {
		if (cm == null) {
			DLog.w_service(TAG, "SCSLEAutoConnectHandler - Sorry! ConnectionManager instance is null");
			return null;
		}
		if (attCallbacks == null) {			
			DLog.w_service(TAG, "SCSLEAutoConnectHandler - Sorry! BluetoothGattCallback instance is null");
			return null;
		}
        if (pInstance == null) {
            synchronized (mLocker) {
                if (pInstance == null) {
                    pInstance = new SCSLEAutoConnectHandler(cm, attCallbacks, scanCallbacks);
                }
            }
        }
        return pInstance;
    }
	/**
	 * Handles the RESTART_AUTO_CONNECT step. It registers the device's MAC in the auto-connect
	 * device set if it is absent, then starts an LE connection only for bonded devices. An already
	 * registered device is still reconnected; only the registration is skipped.
	 */
	private void restartAutoConnection(BluetoothDevice device) {
        if(device == null) {
                DLog.w_service(TAG, "device is NULL");
                return;
        }

        if(mWearableState == null) {
            DLog.w_service(TAG, "restartAutoConnection - WearableState is null");
            return;
        }

        DLog.v_service(TAG, "start AutoConnection for service restart");
        if(mWearableState != null){
        		if(!mWearableState.isContainDeviceSet(device.getAddress())) {
        			DLog.d_service(TAG, "restartAutoConnection : putDeviceMacForACDeviceSet..");
    				mWearableState.putDeviceMacForACDeviceSet(device.getAddress());
        		} else {
        			DLog.w_service(TAG, "restartAutoConnection - DeviceSet is already exist");
        		}
				if (device.getBondState() == BluetoothDevice.BOND_BONDED) {				
					connectLEDevice(device);
				}
        	} else {
        		DLog.w_service(TAG, "restartAutoConnection - Auto Connection is cancel..WearableState is null");
        	}		
	}

    /**
     * Runs when a GATT link reaches STATE_CONNECTED with GATT_SUCCESS. It shows the connect toast
     * (unless suppressed after reason 62), then picks the next step from the SDK level and the
     * stored RSSI checker state. On the first attempt below O, it either schedules a delayed LE
     * disconnect or starts RSSI monitoring. Later attempts, and any attempt on O and above, always
     * go to runMonitorRssi. It ends by scheduling the return to default scan parameters.
     */
    private synchronized void onConnectedGattCallback(BluetoothDevice device) {
        // The profile version is read only for logging here; the "2.0" comparison does not steer
        // any branch.
        boolean isWearableRandomLe = mWearableState.getWearableProfileVersion(device.getAddress()).equals("2.0");
        DLog.d_service(TAG, "connectLE History : is wearable device supported for LE random address in HostDevice : "+  isWearableRandomLe  );
        DLog.d_service(TAG, "connectLE History : is Host device supported for LE random address : "+mConnectionManager.isRandomLESupported() );
        DLog.d_service(TAG, "connectLE History : HostDevice BT version is " + DataBuilder.getLocalBluetoothVersion() + " enum type");
        // 62: last LE disconnection failed to be established
        if(62 == mTempReason) {
            mTempIsTargetReason = true;
        } else {
            mTempIsTargetReason = false;
            mTempToastFlag = false;
        }
	    // Trace: the first connection after an LE drop with reason 62 shows the toast, and the
	    // final lines then set mTempToastFlag. A second connection while mTempReason is still 62
	    // skips the toast. Any other reason clears both flags, so the toast appears again.
	    if(!mTempToastFlag) {
            mConnectionManager.getConnectionController().showToast("LE Connected");
        } else {
            DLog.w_service(TAG, "Reason is 62..return toast popup running");
        }
        		
        // Without an AutoConnectSet nothing is scheduled, not even the scan parameter reset below.
        AutoConnectSet deviceSet = getDeviceSet(device.getAddress());
        if(deviceSet == null){
        		DLog.w_service(TAG, "processConnectionStateChangeResponse : deviceSet is null");
        		return;
        }
        boolean isSCSConnected = false;                 
        if(Build.VERSION.SDK_INT < BUILD_VERSION_CODES_26) {
        		isSCSConnected = mWearableState.isConnected(device,ServiceType.SCS);
            // State 0 means this is the first LE connection since the state was reset by
            // refreshAutoConnection or recovery.
            if(checkState(deviceSet, RECOVERY_FIRST_CONNECTION_RETRY)){
                DLog.d_service(TAG, "First Attempt is true and isSCSConnected: "+isSCSConnected);
    			Message msg = Message.obtain();
    			msg.obj = device;
    			msg.what = MSG_LE_DISCONNECT;
    			// Any earlier pending disconnect is cancelled, so only one 2-second timer exists
    			// even if connections repeat quickly.
    			mWorkerHandler.removeMessages(MSG_LE_DISCONNECT);
    			if (!isSCSConnected) {
        			if (mWorkerHandler.sendMessageDelayed(msg, LE_DISCONNECT_TIMER)) {
        				DLog.d_service(TAG, "Sending 2 second Delayed timer for Le disconnection");
        			} 
        			else {
        				DLog.w_service(TAG, "Sending 2 second Delayed timer for Le disconnection Failed");
        			}
                    // State 1 tells handleLEConnectionBasedRecovery that RSSI was not checked; a
                    // later recovery request then goes to processRecovery instead of BT off/on.
                    deviceSet.setRSSICheckerState(RECOVERY_NO_CHECK_RSSI);
                    updateDataSet(device.getAddress(), deviceSet);
                } 
                else if (isSCSConnected) {
                    DLog.d_service(TAG, "Connected SCS device.  So, request runBLEMonitorRssi");
                    // With SCS already up, the link is kept and RSSI monitoring decides when to
                    // drop it. State 2 is stored only if runMonitorRssi finds the address
                    // registered as connected.
                    runMonitorRssi(device, deviceSet, RECOVERY_CHECK_RSSI_FIRST);
                }
            } else { /* case of second auto connection retry */            
               // Any stored state other than 0 counts as a retry. It is recorded as state 3, so
               // the next recovery request turns into a BT off/on cycle.
               DLog.d_service(TAG, "Second LE request. So, request runMonitorRssi()");
               runMonitorRssi(device, deviceSet, RECOVERY_CHECK_RSSI_SECOND);          
            }
        } else {
             DLog.d_service(TAG, "It must request runMonitorRssi() upper O OS");
             // runMonitorRssi turns this state into 2 or 3 using the GSIM recovery count, so O and
             // later get the off/on step only periodically.
             runMonitorRssi(device, deviceSet, RECOVERY_CHECK_RSSI_UPPER_O_OS);
        } 

        // restore the default scan parameters after the connection
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            Message msg = Message.obtain();
            msg.obj = device;
            msg.what = MSG_DEFAULT_LE_SCAN_PARAMETER;
			// Removal is keyed on the device object, so a pending reset for the same device is
			// replaced and not stacked. Messages for other devices stay.
			mWorkerHandler.removeMessages(MSG_DEFAULT_LE_SCAN_PARAMETER, msg.obj);
            if (mWorkerHandler.sendMessageDelayed(msg, DFLT_SCAN_PARAMETER_TIMER)) {
                DLog.v_service(TAG, "Sending 2 second Delayed timer for set default");
            } else {
                DLog.w_service(TAG, "Sending 2 second Delayed timer for set default failed");
            }
        }
		// Set only after the toast decision above, so the first connection after reason 62 still
		// shows its toast.
		if (mTempIsTargetReason)
			mTempToastFlag = true;
	}

    /**
     * Starts the controller's RSSI monitoring on the stored GATT link and records which recovery
     * state applies next. Nothing happens, including no state write, unless the address is
     * registered as connected.
     */
    private void runMonitorRssi(BluetoothDevice device, AutoConnectSet deviceSet, int rssiCheck) {
        int recoveryCount = 0;
        int shutDownCountRemaining = 0;
        if(mWearableState.isConnectedDeviceAddr(device.getAddress())) {
            runBLEMonitorRssi(device, mLeLowRssi, mLeMidRssi, mLeHighRssi);
            if (rssiCheck == RECOVERY_CHECK_RSSI_UPPER_O_OS) {
                recoveryCount= mGSIMManager.getGSIMSppRecoveryTryCnt(device.getAddress());
                // Worked values: a recovery count of 12 gives 12 % 6 = 0, so state 3 (BT off/on).
                // A count of 7 gives 1, so state 2. A count of 0 also gives 0 and selects state 3.
                shutDownCountRemaining= (recoveryCount) % RECOVERY_CHECK_BT_SHUTDOWN_COUNT;
                // every sixth recovery attempt goes to BT off/on, the others check rssi
                if (shutDownCountRemaining == 0) {
                    rssiCheck = RECOVERY_CHECK_RSSI_SECOND;
                } else {
                    rssiCheck = RECOVERY_CHECK_RSSI_FIRST;
                }
            }
            DLog.d_service(TAG, "RSSI check state - " + rssiCheck);
            deviceSet.setRSSICheckerState(rssiCheck);
            updateDataSet(device.getAddress(), deviceSet);
        }
    }
    /**
     * Runs on STATE_DISCONNECTED whatever the status. It cancels the pending LE disconnect and the
     * pending default-scan-parameter message for this device, then releases BLE_CONN.
     */
    private synchronized void onDisconnectedGattCallback(BluetoothDevice device) {
        mWorkerHandler.removeMessages(MSG_LE_DISCONNECT);
		DLog.d_service(TAG, "Cancel LE disconnection alarm timer");
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // The message is never sent; it only supplies the device object that identifies which
            // pending MSG_DEFAULT_LE_SCAN_PARAMETER to remove.
            Message msg_scan = Message.obtain();
            msg_scan.obj = device;
            msg_scan.what = MSG_DEFAULT_LE_SCAN_PARAMETER;
            mWorkerHandler.removeMessages(MSG_DEFAULT_LE_SCAN_PARAMETER, msg_scan.obj);
            DLog.v_service(TAG, "set LE defalut scan parameter alarm timer");
        }
        mWakeLockManager.releaseWakeLock("BLE_CONN");
    }
    /**
     * Routes a GATT connection state change. Connected with a non-success status matches neither
     * branch and is only logged.
     */
    private synchronized void processConnectionStateChangeResponse(BluetoothDevice device, int status, int newState) {
        if(device == null) {
        		DLog.w_service(TAG, "BluetoothDevice instance is NULL");
        		return;
        }
        DLog.d_service(TAG, "onConnectionStateChange ( "+device.getAddress()+" ) state is "+newState+" status is "+status );
               
        if (BluetoothGatt.STATE_CONNECTED == newState && status == BluetoothGatt.GATT_SUCCESS) {
            DLog.d_service(TAG, "onConnectionStateChange - LE connection successful : "+device.getAddress());         
            onConnectedGattCallback(device);
        } else if ( newState == BluetoothGatt.STATE_DISCONNECTED) {
            DLog.d_service(TAG, "onConnectionStateChange - LE disconnected : "+device.getAddress());      
            onDisconnectedGattCallback(device);
        }
    }
    /**
     * Acts on an RSSI report from the monitor. When the address is connected, the reading meets
     * mThreshold and the auto-connection flag is set, it stops monitoring and drops the LE link.
     * Weaker readings just wait for the next report.
     */
    private void checkMonitorForRssi(BluetoothDevice device, int rssi) {
        if(device == null) {
            DLog.w_service(TAG, "BluetoothDevice instance is NULL");
            return;
        }
        
        DLog.d_service(TAG, "onMonitorRssi rssi value is "+rssi + " and device is "+device);  
        String macAddr = device.getAddress();
        if(mWearableState.isConnectedDeviceAddr(macAddr)) {
        		AutoConnectSet deviceSet = getDeviceSet(macAddr);
            if(deviceSet == null){
                DLog.w_service(TAG, "checkMonitorForRssi : deviceSet is null");
                return;
            }
            if( rssi >= mThreshold) {
            		// The flag is set only while an auto connection is in progress
            		// (connectLEDevice or FindGearDeviceViaBLE). A strong reading on a link opened
            		// for another reason leaves it alone.
            		if(deviceSet.getAutoConnectionFlag()) {
            			DLog.v_service(TAG, "rssi value is sufficient for AG connection establishment, disconnect BLE");
            			// stop rssi monitor
            			runBLEMonitorRssi(device, 0, 0, 0);                        
            			// disconnect Gatt service
            			try {
            				disconnectBLEDevice(device);

            			} catch (DeadObjectException e) {
            				e.printStackTrace();
            			} catch (Exception e) {
            				e.printStackTrace();
            			}
            		}
                } else {
                    DLog.d_service(TAG, "[BLE] under mThreshold. wait for strong RSSI");
                }
        } else {
        		DLog.w_service(TAG, "checkMonitorForRssi : device address is not available");
        }
        
    }
    /**
     * Passes the three bands to BluetoothGattFactory.monitorRssi on the GATT object stored for the
     * device and returns its result. It returns false when the device or the stored GATT is null.
     * Passing 0, 0, 0 is how callers stop monitoring; the START/STOP text only labels the log
     * line.
     */
    private synchronized boolean runBLEMonitorRssi(BluetoothDevice device, int lowRssi, int midRssi, int highRssi){
        boolean ret = false;
        String str = new String("START");
        if ((LE_LOW_RSSI == lowRssi) || (LE_LOW_RSSI_P == lowRssi)) {
            str = "START";
        } else {
            str = "STOP";
        }
        if(device == null){
            return ret;
        }
        BluetoothGatt btGatt = null;
        btGatt = getBLEGattInstance(device.getAddress());
        if(btGatt != null){
            ret = BluetoothGattFactory.get().monitorRssi(btGatt, lowRssi, midRssi, highRssi);
            DLog.d_service(TAG, "[BLE] runBLEMonitorRssi : "+str + " - " + device.getAddress());
        } else {
            DLog.w_service(TAG, "[BLE] runBLEMonitorRssi : btGatt is null");
        } 	                    
        return ret;
    }    
    /**
     * Opens a GATT link for a wearable whose LE address matches its BR/EDR address. If the host
     * supports random LE addresses, the wearable's notified flag decides: when set it uses plain
     * connectGatt with autoConnect true, otherwise it forces the public address. Without random LE
     * support, SDK levels above LOLLIPOP_MR1 force the public address and older ones use plain
     * connectGatt.
     */
    private BluetoothGatt RequestLEconnectionGearStaticType(BluetoothDevice device)
    {
        BluetoothGatt btGatt = null;
        DLog.d_service(TAG, "RequestLEconnectionGearStaticType");
        boolean isGearNotified = mWearableState.isGearNotifiedRandomLeTrueFlag(device.getAddress());
        if(mConnectionManager.isRandomLESupported()) {
            DLog.d_service(TAG, "RequestLEconnectionGearStaticType : Random LE is Supported. connect LE");
            if(isGearNotified) {
                DLog.k_service(TAG, "[BLE] RequestLEconnectionGearStaticType : use connectGatt");
                btGatt = device.connectGatt(mContext, true, mgattCallbacks);                
             } 
            else {
                DLog.k_service(TAG, "[BLE] RequestLEconnectionGearStaticType : use connectGattUsePublicAddr");
                btGatt = connectGattUsePublicAddr(device);
            }
        } 
        else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) { 
            // This branch covers API 23 and later hosts without random LE support.
            DLog.k_service(TAG, "[BLE] RequestLEconnectionGearStaticType : M OS. use connectGattUsePublicAddr");
			btGatt = connectGattUsePublicAddr(device);
		} 
		else {
			DLog.k_service(TAG, "[BLE] RequestLEconnectionGearStaticType : Random LE is not Supported. use connectGatt");
			btGatt = device.connectGatt(mContext, true, mgattCallbacks);
		}
		return btGatt;
	}

    /**
     * Escalates according to GSIM counters for the address, checked in order. First comes HCI log
     * capture (BLE service command 0), then a wearable BT reset (command 1), and finally the
     * maximum retry check. It returns false only when the maximum is reached and neither earlier
     * check matched; a matching log or reset check still returns true so the connection goes
     * ahead.
     */
    private boolean checkGSIMCount(String addr){
        DLog.d_service(TAG, "checkGSIMCount : "+addr);
        if (mGSIMManager.isHCIDumpCnt(addr)) {
            DLog.d_service(TAG, "checkGSIMCount : Add BLEService - LOG_COMMAND_MSG");
            // Capture HCI log
            BLEManager.getInstance(mContext,mConnectionManager).startBLEService(0);
        } else if (mGSIMManager.isGearResetCnt(addr)) {
            DLog.d_service(TAG, "checkGSIMCount : Add BLEService - BT_RESET_COMMAND_MSG");
            // gear bt reset
            BLEManager.getInstance(mContext,mConnectionManager).startBLEService(1);
        } else if (mGSIMManager.isMAXGSIMRetryCnt(addr)) {
            DLog.w_service(TAG, "checkGSIMCount : reach to MAX Count. so stop AC");
            return false;
        }
        return true;
    }
    /**
     * Opens a GATT link for wearables with a separate LE address or from the Gear Fit series. When
     * the addresses differ it first converts to the LE device, and returns null if that conversion
     * yields nothing. Android 4.3 always gets plain connectGatt; later versions force the public
     * address.
     */
    private BluetoothGatt RequestLEconnectionGearPublicType(BluetoothDevice device)
    {
        BluetoothGatt btgatt = null;
        DLog.d_service(TAG, "RequestLEconnectionGearPublicType");
        if(mWearableState.isSeparatedLEaddrFromBR(device.getAddress())) {
            DLog.d_service(TAG, "RequestLEconnectionGearPublicType : covert device for LE type");
			device = mWearableState.convertLEdeviceFromBRdevice(device);
			if (device == null) {
				DLog.d_service(TAG, " RequestLEconnectionGearPublicType : covert device was null. return");
				return null;
			}
		}
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// android 4.3 doesn't use connectGattUsePublicAddr()
			DLog.k_service(TAG, "[BLE] RequestLEconnectionGearPublicType : use connectGatt(4.3) ");
			btgatt = device.connectGatt(mContext, true, mgattCallbacks);
		} else {
			DLog.k_service(TAG, "[BLE] RequestLEconnectionGearPublicType : use connectGattUsePublicAddr");
			btgatt = connectGattUsePublicAddr(device);
		}
		return btgatt;
	}

    /**
     * Tries the platform's connectGattUsePublicAddr through the factory. If the method does not
     * exist on this build, reported as NoSuchMethodError or NoSuchMethodException, it falls back
     * to the standard connectGatt with autoConnect true and the same callback.
     */
    private BluetoothGatt connectGattUsePublicAddr(BluetoothDevice device) {
        BluetoothGatt btgatt = null;
		try {
			btgatt = BluetoothDeviceFactory.get().connectGattUsePublicAddr(device, mContext, mgattCallbacks);
		} catch (NoSuchMethodError e) {
			DLog.w_service(TAG, "connectGattUsePublicAddr : use connectGatt instead of connectGattUsePublicAddr(NoSuchMethodError)");
			btgatt = device.connectGatt(mContext, true, mgattCallbacks);
		} catch (NoSuchMethodException e) {
			DLog.w_service(TAG, "connectGattUsePublicAddr : use connectGatt instead of connectGattUsePublicAddr(NoSuchMethodException)");
			btgatt = device.connectGatt(mContext, true, mgattCallbacks);
		}
		return btgatt;
	}

	/**
	 * Starts an LE scan for the wearable's LE address. It filters on that address and on the
	 * BR/EDR name with " LE" appended, and tells the scan callback which BR/EDR device the hits
	 * belong to. A hit comes back as MSG_FOUND_DEVICE and reaches foundGearDevice.
	 */
	private synchronized void FindGearDeviceViaBLE(BluetoothDevice brDevice) {
        if (mBleScanManager == null) {
            DLog.w_service(TAG, "FindGearDeviceViaBLE - mBleScanManager was null.return");
            return;
        }
        BluetoothDevice LEdevice = mWearableState.convertLEdeviceFromBRdevice(brDevice);
        // scan only when the LE address differs from the BR/EDR address
		if (LEdevice == null || LEdevice.equals(brDevice)) {
			DLog.w_service(TAG, "FindGearDeviceViaBLE - convertLeAddr was null.return");
			return;
		}
		DLog.k_service(TAG, "FindGearDeviceViaBLE - " + LEdevice.getAddress());
		// Filters and the target address are set before the dataset check, so they change even
		// when no scan starts below.
		mBleScanManager.setFilters(LEdevice.getAddress(), brDevice.getName() + " LE", true);
		mScanCallbacks.setTargetAddress(brDevice);
		AutoConnectSet dataset = getDeviceSet(brDevice.getAddress());
		if (dataset == null) {
			DLog.d_service(TAG, "FindGearDeviceViaBLE - dataset object was null");
		} else {
			// Any pending scan-restart from an earlier failure is dropped here, so a restart
			// cannot overlap a scan started now.
			mWorkerHandler.removeMessages(MSG_FIND_GEAR_RESTART);
			if (isBREDRConnectingState(brDevice)) {
				DLog.w_service(TAG, "BR/EDR is connecting..retrun LE Connection Reqeust");
			} else {
				DLog.d_service(TAG, "FindGearDeviceViaBLE - setAutoConnectionFlag set true, before startLEScan");
				// The flag is raised before scanning so stopAutoConnection can find and stop this
				// scan; connectLEdeviceAfterLEScan clears it again on a hit.
				dataset.setAutoConnectionFlag(true);
				updateDataSet(brDevice.getAddress(), dataset);
				mWakeLockManager.acquireWakeLock("BLE_SCAN", 60100L);
				mBleScanManager.startLEScan(true);
				DLog.k_service(TAG, "[BLE] FindGearDeviceViaBLE was called");
			}
		}
	}

	/**
	 * Adds one to the device's recovery try count and writes the set back. The log shows the value
	 * before the increment; exceptions are logged and swallowed.
	 */
	private void increaseRecoveryTryCnt(String deviceAddress) {
		AutoConnectSet deviceSet = getDeviceSet(deviceAddress);
		if(deviceSet == null) {
            DLog.w_service(TAG, "increaseRecoveryTryCnt - deviceSet is null");
            return;
        }
        
		try{
            int nCnt = deviceSet.getRecoveryTryCnt();
            deviceSet.setRecoveryTryCnt(nCnt + 1);
            DLog.d_service(TAG, "increaseRecoveryTryCnt : "+nCnt);
            updateDataSet(deviceAddress, deviceSet);
            
		}catch(Exception e){
		    DLog.w_service(TAG, "increaseRecoveryTryCnt - exception", e);
		}
	}

	/**
	 * Same pattern for the scan-failure count that handleLEscanFailEvent compares with
	 * LE_SCAN_FAIL_RETRY_MAX_CNT.
	 */
	private void increaseBLEScanFailRetryCnt(String deviceAddress) {
        AutoConnectSet deviceSet = getDeviceSet(deviceAddress);
        if (deviceSet == null) {
            DLog.w_service(TAG, "increaseBLEScanFailRetryCnt - deviceSet is null");
            return;
        }

        try {
            int nCnt = deviceSet.getBLEScanFailRetryCnt();
            deviceSet.setBLEScanFailRetryCnt(nCnt + 1);
            DLog.d_service(TAG, "increaseBLEScanFailRetryCnt : "+nCnt);
            updateDataSet(deviceAddress, deviceSet);

        } catch(Exception e) {
            DLog.w_service(TAG, "increaseBLEScanFailRetryCnt - exception", e);
        }
    }

    /**
     * Core LE connect step. It returns early for null, unbonded, HFP/SPP connecting,
     * locked-user-without-FBE, missing dataset or already-running requests. LE-scan capable
     * devices not yet found are scanned for first; a hit re-enters here with isFoundDevice true.
     * Otherwise any old GATT is closed, scan parameters are set, GSIM limits are checked and a new
     * GATT link is requested. Failure to obtain a GATT object schedules a retry through
     * MSG_GATT_SERVICE_BINDING.
     */
    private synchronized void connectLEDevice(BluetoothDevice device) {
        if(device == null) {
            DLog.w_service(TAG, "connectLEDevice : Device is NULL");
            return;
        }
        
        if(BluetoothDevice.BOND_BONDED != device.getBondState()) {
            DLog.w_service(TAG, "connectLEDevice : bonded state is not BONDED");
            return;
        }
        
		// A BR/EDR profile connection in progress takes priority; no LE request is made over it.
		if (isConnectingServiceState(device, ServiceType.HFP) || isConnectingServiceState(device, ServiceType.SPP)) {
			DLog.w_service(TAG, "SPP or HFP service is connecting..retrun LE Connection Reqeust");
			return;
		}

        // while the user is locked, continue only if the wearable supports FBE
        if(FileEncryptionUtils.isUserUnlocked(mContext) == false) {
            if( FileEncryptionUtils.isWearableSupportFBE(mContext) == false) {
                DLog.w_service(TAG, "[FBE] connectLEDevice : wearable is not supported fbe.");
                return;
            }
        }
       
        AutoConnectSet deviceSet = getDeviceSet(device.getAddress());
        if(deviceSet == null) {
            DLog.w_service(TAG, "connectLEDevice : deviceSet is null");
            return;
        }

        if(isAutoConnectionRunning(device)) {
            DLog.w_service(TAG, "connectLEDevice : LE connect request is already called..return this routine..");
            return;
        }
        
        boolean bIsLEScanSupported = mWearableState.isSupportLEScanAC(device.getAddress());
        // isFoundDevice is set only by connectLEdeviceAfterLEScan, so this branch is the scan half
        // of the two-pass flow for scan-capable devices.
        if ((bIsLEScanSupported) && (true != deviceSet.isFoundDevice())) {
            DLog.k_service(TAG, "connectLEDevice - support AC from LE scan - call FindGearDeviceViaBLE");
        	increaseRecoveryTryCnt(device.getAddress());
              	FindGearDeviceViaBLE(device);
        } else if ((!bIsLEScanSupported ) && (isBREDRConnectingState(device))) {
        	    DLog.w_service(TAG, "BR/EDR is connecting..retrun LE Connection Reqeust");
        } else {
        	    // Reaching this point for a scan-capable device means the scan found it, so its
        	    // scan wake lock is no longer needed.
        	    if(bIsLEScanSupported) {
        	        mWakeLockManager.releaseWakeLock("BLE_SCAN");
            }
        	    // A GATT object left from an earlier attempt is released through closeProfileProxy
        	    // and cleared before a new one is created. It is left in place when there is no
        	    // adapter.
        	    BluetoothGatt btgatt = deviceSet.getBluetoothGatt();
        	    if (btgatt != null){
        	        DLog.d_service(TAG, "connectLEDevice - device " + device + " BluetoothGatt is " + btgatt);
        	        DLog.v_service(TAG, "connectLEDevice update mBluetoothGatt");
        	        if(mBluetoothAdapter != null) {
        	            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.GATT, btgatt);
        	            DLog.d_service(TAG, "connectLEDevice : call closeProfileProxy for Gatt instance");
        	            deviceSet.setBluetoothGatt(null);
                }
            } else {
                DLog.d_service(TAG, "connectLEDevice - device " + device + " (first Auto Connection)"); 
            }
            // Above KitKat the device type is set and the fast scan parameters start, with the
            // switch to slow parameters one minute later.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                DLog.v_service(TAG, "connectLEDevice : set device Type for android L (> KITKAT) ");
            	    mWearableState.setDeviceType(device);
                setLEScanParameters(device);
            }
            DLog.d_service(TAG, "connectLEDevice - setIsFoundDevice set : false");
            // Clearing the found mark means the next entry here, such as a GATT retry, scans again
            // for scan-capable devices instead of reusing this hit.
            deviceSet.setIsFoundDevice(false);
            updateDataSet(device.getAddress(), deviceSet);
            
            // Returns without any retry when GSIM has hit its maximum; the scan parameters set
            // above remain in force.
            if(!checkGSIMCount(device.getAddress())) {
                DLog.k_service(TAG, "[BLE] RequestLEconnectionGearStaticType : MAX count!.so stop AC ");
                return;
            } else {
                if (!mWearableState.isSeparatedLEaddrFromBR(device.getAddress())
                        && !BluetoothUtil.isGearFitSeries(device.getName())) {
                    btgatt = RequestLEconnectionGearStaticType(device);
                } else {
                    DLog.d_service(TAG, "connectLEDevice - address was separated or Gear fit series");
                    btgatt = RequestLEconnectionGearPublicType(device);
                }
                // On success the GATT object is stored, the retry count is reset to 0, and status
                // and check markers are set to -1 for later code to fill.
                if (btgatt != null) {
                    DLog.i_service(TAG, "Gatt instance is created and Le Autoconnection is set to true");                    
                    deviceSet.setBluetoothGatt(btgatt);
                    deviceSet.setAutoConnectionFlag(true);  // can protect double request concurrency                           
                    deviceSet.setGattObjectTryCnt(0);
		    	deviceSet.setCurrentStatus(-1);
		    	deviceSet.setCheckPassed(-1);
		    	updateDataSet(device.getAddress(), deviceSet);		    			    	
	    		} else {
                    DLog.w_service(TAG, "btGatt is null, retry LE Connection");

                    // LE connection was not requested, so set default scan parameters
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        DLog.v_service(TAG, "connectLEDevice: LE Connection not requested, set Default Scan Parameters");
                        // No connection is pending, so the fast/slow scan schedule is undone at
                        // once: the pending slow switch is removed, default parameters are applied
                        // and BLE_CONN is released. The built message is not sent; it only
                        // supplies the device key.
                        Message msg = Message.obtain();
                        msg.obj = device;
                        msg.what = MSG_DEFAULT_LE_SCAN_PARAMETER;
                        mWorkerHandler.removeMessages(MSG_LE_SCAN_PARAMETER, msg.obj);                                             
                        mWearableState.setConnectionScanParameter(DEFAULT_LE_SCAN_INTERVAL, DEFAULT_LE_SCAN_WINDOW);
                        mWakeLockManager.releaseWakeLock("BLE_CONN");
                    } 
                    //retry routine
                    int cnt = deviceSet.getGattObjectTryCnt();
                    // Trace: a failure with count 0 schedules a retry, and doGattObjectTry raises
                    // the count to 1 before calling back here. Counts 1 through 4 keep retrying.
                    // The failure seen at count 5 resets the count to 0 and stops, so at most five
                    // delayed retries follow the first attempt.
                    if (cnt < LE_CONNECTION_RETRY_MAX_CNT) {
                        DLog.v_service(TAG, "Sending 1 second Delayed intent for for gatt object binding count is " + cnt);
                        Message msg = Message.obtain();
                        msg.obj = device;
                        msg.what = MSG_GATT_SERVICE_BINDING;
                        mWorkerHandler.removeMessages(MSG_GATT_SERVICE_BINDING, msg.obj);
                        if (mWorkerHandler.sendMessageDelayed(msg, GATT_BINDING_SERVICE_DELAY)) {
                            DLog.d_service(TAG, "Sending 1 second Delayed timer for Gatt oject binding is ok ");
                        } else {
                            DLog.w_service(TAG, "Sending 1 second Delayed timer for Gatt oject binding is Failed");
                        }
                    } else {                    
                        DLog.w_service(TAG, "LE connection retry count exceed, stop retry ");
                        deviceSet.setGattObjectTryCnt(0);
                        updateDataSet(device.getAddress(), deviceSet);
                    }
                }
            }			
		}
	}
    /**
     * Applies the fast connection scan pair now and schedules MSG_LE_SCAN_PARAMETER one minute
     * later to switch to the slow pair. An earlier pending switch for the same device is replaced.
     * BLE_SCAN is held for the minute.
     */
    private void setLEScanParameters(BluetoothDevice device){
        Message msg = Message.obtain();
        msg.obj = device;
        msg.what = MSG_LE_SCAN_PARAMETER;
        mWorkerHandler.removeMessages(MSG_LE_SCAN_PARAMETER, msg.obj);
        // fast scan now, slow scan after SLOW_LE_SCAN_TIMER
        DLog.d_service(TAG, "setLEScanParameters: setConnectionScanParameter() fast scan values");
        mWearableState.setConnectionScanParameter(FAST_LE_SCAN_INTERVAL, FAST_LE_SCAN_WINDOW);
        if (mWorkerHandler.sendMessageDelayed(msg, SLOW_LE_SCAN_TIMER)) {
            DLog.d_service(TAG, "Sending 1 minute Delayed timer for setting slow scan parameters");
        } else {
            DLog.w_service(TAG, "Fail to Send 1 minute Delayed timer for setting slow scan parameters");
        }
        //wake lock
        DLog.v_service(TAG, "wake start for slow le scan...");
        mWakeLockManager.acquireWakeLock("BLE_SCAN", SLOW_LE_SCAN_TIMER);
    }
	/**
	 * Handles MSG_GATT_SERVICE_BINDING. It increments the GATT-object try count and stores it
	 * before calling connectLEDevice, so the retry limit check there sees the new value.
	 */
	private void doGattObjectTry(BluetoothDevice device) {
		int cnt;
		if (device == null) {
			DLog.w_service(TAG, "Device is NULL");
			return;
		}

		AutoConnectSet deviceSet = getDeviceSet(device.getAddress());
		if (deviceSet == null) {
			DLog.w_service(TAG, "doGattObjectTry - deviceSet is null");
			return;
		}

		cnt = deviceSet.getGattObjectTryCnt();
		cnt++;
		deviceSet.setGattObjectTryCnt(cnt);
		updateDataSet(device.getAddress(), deviceSet);
		DLog.d_service(TAG, "Gatt object binding trial count is " + cnt);

		if (BluetoothDevice.BOND_BONDED == device.getBondState()) {
			connectLEDevice(device);
		}
	}
	/**
	 * Handles an ACL disconnect on the BR/EDR link. It returns true only when the default branch
	 * starts auto connection: Bluetooth on, address registered as connected, device bonded.
	 * Unpaired or null devices return false at once.
	 */
	private boolean checkAutoConnectStateBREDR(int reason, BluetoothDevice device) {
	       boolean ret = false;
	       boolean isConnectedDevice = false;
	       boolean isScsPreference = false;
	       ServiceState SPPstate = ServiceState.DISCONNECTED;
	       String strSPPState = "";
	       DLog.d_service(TAG, "checkAutoConnectStateBREDR");
        
        if(device == null){
            DLog.w_service(TAG, "device is null ");
            return ret;
        } else {
            // Pairing is checked before any state changes, so unpaired devices leave counters, the
            // BLE service and flags untouched.
            if(!BluetoothUtil.isPaired(device.getAddress())) {
                DLog.d_service(TAG, "it is not paired device. so return false");
                return ret;
            }
        }

        isConnectedDevice = mWearableState.isConnectedDeviceAddr(device.getAddress());
        isScsPreference = mWearableState.isScsPreference(device.getAddress());        
        SPPstate = mWearableState.getServiceState(device, ServiceType.SPP);
        strSPPState = SPPstate.toString();
        DLog.d_service(TAG, "SPP status : "+strSPPState);
        boolean bIsLEScanSupported = mWearableState.isSupportLEScanAC(device.getAddress());
        // The scan recovery count is reset on the in-memory set only; it is not written back with
        // updateDataSet here.
        if (bIsLEScanSupported) {
            AutoConnectSet dataset = getDeviceSet(device.getAddress());
            if (dataset != null) {
                dataset.setRecoveryTryCnt(RECOVERY_FIRST_SCAN_RETRY);
      		    DLog.d_service(TAG, "setFindLEDeviceTryCnt init ");
      	    	}
        }
        // These run for every reason, including the ones that otherwise do nothing: the BLE
        // service is stopped and the BR/EDR connecting flag is cleared.
        BLEManager.getInstance(mContext, mConnectionManager).stopBLEService(true);
        // set false bredr flag for change br/edr connection 
		mWearableState.setBREDRConnectingFlag(device, false);
		DLog.v_service(TAG, "ACL_DISCONNECT, set BREDR flag to flase");
		// Reasons flow by fall-through. 22 with a connected address continues into the 19
		// handling; 19 runs the GSIM check and then the default handling. 5 and 68 stop early; log
		// names are in the log strings.
		switch (reason) {
		case 5: 
		case 68: 
			DLog.w_service(TAG, "USER_REMOVED_BOND or AUTH_FAIL - Do nothing");
			break;
		case 22:
			if (!isConnectedDevice) {
				DLog.k_service(TAG, "BR/EDR link Local Disconnect & HM requested.");
				break;
			}
			// fall through
		case 19:
			// checkGSIMCount may start log capture or a wearable reset as a side effect. Only the
			// maximum-reached result resets the SPP recovery count, and the default handling still
			// runs afterwards.
			if(!checkGSIMCount(device.getAddress())) {
		        DLog.d_service(TAG, "REMOTE_USER_DISCONNECTION and MAX count. Reset spp recovery count.");
		        mGSIMManager.initGSIMSppRecoveryTryCnt(device.getAddress());
		    }
			// fall through
		default: 
			if (mBluetoothAdapter != null && BluetoothAdapter.STATE_ON == mBluetoothAdapter.getState()) {
				if (!isConnectedDevice) {
					DLog.d_service(TAG, "BR/EDR link Local Disconnect & HM requested.");
				} else if (BluetoothDevice.BOND_BONDED != device.getBondState()) {
					DLog.w_service(TAG, "it is not BONDED device.");
				} else {
					DLog.d_service(TAG, "BR/EDR disconnected & AC condition");
					// SCS is requested alongside only when the device prefers SCS and its SCS
					// state is not already CONNECTED, CONNECTING or LOGGED_OUT.
					startAutoConnection(device);
					// if SCS preference is set, try to connect SCS as well
					if (isScsPreference && (!isEnableSCSServiceState(device))) {
						DLog.d_service(TAG, "SCS is also AC condition. do it");
						connectSCS(device);
					}
					ret = true;
				}
			} else {
				DLog.w_service(TAG, "Bluetooth OFF state or object is null ");
			}
			break;
		}
		return ret;
	}

	/**
	 * Follows an LE link that ended with the local-disconnect reason. It stops the BLE service and
	 * clears the auto-connection flag. For a connected address, it then either tears down SCS and
	 * sets the remote flag, or, when SCS is idle, schedules connection of all BT profiles after
	 * 500 ms.
	 */
	private void AfterDisconnectLEfromLocal(BluetoothDevice device) {
		DLog.d_service(TAG, "AfterDisconnectLEfromLocal");
		BLEManager.getInstance(mContext, mConnectionManager).stopBLEService(true);
		if (device == null) {
			DLog.w_service(TAG, "AfterDisconnectLEfromLocal : device is null");
			return;
		}
		AutoConnectSet deviceSet = getDeviceSet(device.getAddress());
		if (deviceSet == null) {
			DLog.w_service(TAG, "AfterDisconnectLEfromLocal : deviceSet is null");
			return;
		}
		deviceSet.setAutoConnectionFlag(false);
		updateDataSet(device.getAddress(), deviceSet);
		if (mWearableState.isConnectedDeviceAddr(device.getAddress())) {
			updateDataSet(device.getAddress(), deviceSet);
			// The GSIM SPP first-retry count is bumped each time this path runs for a connected
			// address, before the SCS state is checked.
			mGSIMManager.addSPPRetryFirstCntOnly(device.getAddress());
			// CONNECTED or LOGGED_OUT counts as connected here; both are torn down with the remote
			// flag set.
			if (isSCSServiceConnected(device)) {
				deviceSet.setRemoteFlag(true);
				updateDataSet(device.getAddress(), deviceSet);
				DLog.d_service(TAG, "AfterDisconnectLEfromLocal : SCS state is in Connected state. Disconnect SCS ");
				disconnectSCS(device);
			} else {
				// CONNECTING is torn down the same way. DISCONNECTING only gets the remote flag,
				// since a disconnect is already under way.
				ServiceState SCSstate = mWearableState.getServiceState(device, ServiceType.SCS);
				if (SCSstate.equals(ServiceState.CONNECTING)) {
					deviceSet.setRemoteFlag(true);
					updateDataSet(device.getAddress(), deviceSet);
					DLog.d_service(TAG, "AfterDisconnectLEfromLocal : SCS state is  in Connecting/Uknown state. Disconnect SCS ");
					disconnectSCS(device);
				} else if (SCSstate.equals(ServiceState.DISCONNECTING)) {
					DLog.d_service(TAG, "AfterDisconnectLEfromLocal : SCS state is  in disConnecting. set remote flag to  true");
					deviceSet.setRemoteFlag(true);
					updateDataSet(device.getAddress(), deviceSet);
				} else {
					// No SCS activity: the remote flag is cleared and profiles are connected from
					// the ConnectionManager main looper after LE_DISCONNECT_DELAY_TIME.
					deviceSet.setRemoteFlag(false);
					updateDataSet(device.getAddress(), deviceSet);
					// connect all BT profiles after a short delay
					new Handler(mConnectionManager.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							mConnectionManager.getConnectionController().connectAllBTProfile(device);
							DLog.d_service(TAG, "AfterDisconnectLEfromLocal : SCS state is not in Connected state. ConnectAllBT ");
						}
					}, LE_DISCONNECT_DELAY_TIME);
					// The wake lock spans the 500 ms delay so the posted connect can run before
					// the device sleeps.
					mWakeLockManager.acquireWakeLock("BLE_CONN", 500L);
				}
			}
		} else {
			DLog.w_service(TAG, "device address is not available");
		}
	}
	/**
	 * Handles an ACL disconnect on the LE link. It returns true only from the default branch,
	 * after it restarts auto connection. Unpaired devices, or an adapter turning off or off,
	 * return false with nothing done.
	 */
	private boolean checkAutoConnectStateLE(int reason, BluetoothDevice device) {
	       boolean ret = false;
		DLog.d_service(TAG, "checkAutoConnectStateLE");
		if (device == null) {
			DLog.w_service(TAG, "checkAutoConnectStateLE : device is null");
			return ret;
		}
		
		if(!BluetoothUtil.isPaired(device.getAddress())) {
        		DLog.d_service(TAG, "it is not paired device. so return false");
        		return ret;
        }
		
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if((btAdapter.getState() == BluetoothAdapter.STATE_TURNING_OFF) || (btAdapter.getState() == BluetoothAdapter.STATE_OFF)){
            DLog.w_service(TAG, "btAdapter state is STATE_TURNING_OFF or STATE_OFF. so return false.");
            return ret;
        }

        // For a separate LE address, any reason other than 22 or 62 also drops the stored GATT
        // link with disconnect(), before the reason is handled.
        if (reason != 22  && reason != 62 
		        && (mWearableState.isSeparatedLEaddrFromBR(device.getAddress()))) {
		    DLog.d_service(TAG, " checkAutoConnectStateLE - get gatt object");
		    BluetoothGatt btGatt = getBLEGattInstance(device.getAddress());
		    if (btGatt != null) {
		        DLog.d_service(TAG, " checkAutoConnectStateLE - call btGatt.disconnect()");
		        btGatt.disconnect();    
		    }
		}    
		
		// While the GSIM reset count applies, the wearable is recovering from a reset command, so
		// any reason is handled as 22 (local disconnect) and leads to profile reconnection.
		if(mGSIMManager.isGearResetCnt(device.getAddress())) {
		    DLog.w_service(TAG, "GM can't expect reason. because gear do recovery when gear received reset cmd");
		    reason = 22;
		}
		
		switch (reason) {
		case 62: 
			DLog.w_service(TAG, "CONN_FAILED_TO_BE_EASTABLISHED - Do nothing"); 
			break;
		case 68: 
			DLog.w_service(TAG, "USER_REMOVED_BOND - Do nothing");
			break;
		case 22: 
			// request SPP and HFP connection
			DLog.d_service(TAG, "LOCAL_USER_DISCONNECTION..request SPP & HFP Connection");
			// Reason 22 is the expected end of an LE link this class dropped on purpose; this is
			// where the BR/EDR profiles get reconnected.
			AfterDisconnectLEfromLocal(device);
			break;
		case 16: 
			// Reason 16 goes straight to the BT off/on cycle, or to an LE refresh when another
			// headset holds HFP.
			DLog.w_service(TAG, "CONNECTION_ACCEPT_TIME_OUT_EXCEEDED = do runBluetoothStateOffOn");
			if (mBluetoothAdapter == null) {
				DLog.w_service(TAG, "BluetoothAdapter instance is null..BT Off/On fail" + device);
			} else {
				runBluetoothStateOffOn(device);
			}
			break;
		default: 
			DLog.d_service(TAG, "it is not expected reason  -"+reason);
			DLog.d_service(TAG, "we need to LE connect again");
			// The default branch reconnects LE only if the address is registered, the device is
			// bonded, a dataset exists and SPP is not already connected. It clears the
			// auto-connection flag first so connectLEDevice does not treat the request as a
			// repeat.
			if (device == null || !mWearableState.isConnectedDeviceAddr(device.getAddress())) {
				break;
			}

			if (BluetoothDevice.BOND_BONDED != device.getBondState()) {
				DLog.w_service(TAG, "device address is not available");
				break;
			}

            AutoConnectSet deviceSet = getDeviceSet(device.getAddress());
            if (deviceSet == null) {
                DLog.w_service(TAG, "checkLowLevelDisconnection : deviceSet is null");
                break;
            }           

			if (mWearableState.isConnected(device, ServiceType.SPP)) {
				DLog.w_service(TAG, "BR/EDR was connected so return");
				break;
			}

            deviceSet.setAutoConnectionFlag(false);	
			updateDataSet(device.getAddress(), deviceSet);	
            startAutoConnection(device);
            ret = true;
            break;
        }
       return ret;
	
	}

	/**
	 * Entry point for ACTION_ACL_DISCONNECTED. Link type 1 goes to the BR/EDR handling, link type
	 * 2 to the LE handling, and other types are only logged. A device without an AutoConnectSet is
	 * ignored after the reason is recorded.
	 */
	private void checkLowLevelDisconnection(BluetoothDevice device, int reason, int linktype) {

		if (device == null) {
			DLog.w_service(TAG, "Device is NULL");
			return;
		}

		DLog.k_service(TAG, "ACTION_ACL_DISCONNECTED, reason is " + reason + " linktype is " + linktype);

		// The LE reason is stored before the dataset check, so the reason-62 toast suppression
		// sees it even when nothing else happens.
		if (2 == linktype) {
			mTempReason = reason;
		}

		AutoConnectSet deviceSet = getDeviceSet(device.getAddress());
		if (deviceSet == null) {
		    DLog.w_service(TAG, "checkLowLevelDisconnection : deviceSet is null");
			return;
		}

		if (1 == linktype) {
			if (checkAutoConnectStateBREDR(reason, device)) {
			    DLog.k_service(TAG, "AutoConnection is started (LE)");
			}
		} else if (2 == linktype) {
			if (checkAutoConnectStateLE(reason, device)) {
			    DLog.k_service(TAG, "AutoConnection is started (SPP)");
			}
		} else {
		    DLog.w_service(TAG, "Auto Connection is not working as suitable ACL_DISCONNECT reason");
		}
	}

    /**
     * Recovers by cycling the adapter. If another HFP headset is connected, it avoids cutting that
     * headset off and refreshes auto connection instead. Otherwise it sets mTryAutoBTEnable and
     * shuts the adapter down through the factory, falling back to disable() when shutdown is
     * absent. Turning back on is left to processBluetoothStateChange.
     */
    private void runBluetoothStateOffOn(BluetoothDevice device) {
        if(mBluetoothAdapter != null) {
           if(isOtherHFPdeviceConnected() == true) {
                refreshAutoConnection(device);
            } else {
                mTryAutoBTEnable = true;
                DLog.d_service(TAG, "[RECOVERY] runBluetoothStateOffOn is running");            
                try {
                    DLog.d_service(TAG, "BT shutdown - BluetoothAdapter");
                    BluetoothAdapterFactory.get().shutdown(mBluetoothAdapter);            
                } catch (NoSuchMethodError e) {
                    DLog.w_service(TAG, "BT disable - BluetoothAdapter");
                    mBluetoothAdapter.disable();
                } catch (NoSuchMethodException  e) {
                    DLog.w_service(TAG, "BT disable - BluetoothAdapter");
                    mBluetoothAdapter.disable();
                }
            }
        }
    }
    
    /**
     * Asks the HFP profile handler whether any headset is connected; a missing handler counts as
     * not connected.
     */
    private boolean isOtherHFPdeviceConnected(){
        boolean ishfpconnected = false;
        HFPHandler hfphandler = (HFPHandler)mConnectionManager.getServiceController().getProfileHandler(ServiceType.HFP.name());
        if(hfphandler != null){
            ishfpconnected = hfphandler.isConnectedHeadsetDevice();
        }
        DLog.d_service(TAG, "isOtherHFPdeviceConnected - "+ishfpconnected);
        return ishfpconnected;
    }
    /**
     * Starts auto connection from a clean state for bonded devices. It clears SPP and GSIM retry
     * counts, the BR/EDR connecting flag, the found mark, the RSSI checker state (back to 0, the
     * first-connection state) and the auto-connection flag, then calls connectLEDevice.
     */
    private void refreshAutoConnection(BluetoothDevice device){
        if ((device != null) && (BluetoothDevice.BOND_BONDED == device.getBondState())) {
			initRetryCnt(device);
			initGSIMRetryCnt(device);
            DLog.v_service(TAG, "unset BR/EDR and AC flag ");
            mWearableState.setBREDRConnectingFlag(device, false);
            //flag initialize
            AutoConnectSet deviceSet = getDeviceSet(device.getAddress());
            if(deviceSet != null){
            	deviceSet.setIsFoundDevice(false);
				deviceSet.setRSSICheckerState(0);
				deviceSet.setAutoConnectionFlag(false);
				updateDataSet(device.getAddress(), deviceSet);
			}		
			DLog.d_service(TAG, "BluetoothStateChange - call connectLEDevice");
			connectLEDevice(device);   
        }    	
    }

	/**
	 * Connects LE only for a bonded device whose address is registered as connected; other devices
	 * are just logged.
	 */
	private void startAutoConnection(BluetoothDevice device) {
		if (device == null) {
			DLog.w_service(TAG, "device is NULL");
			return;
		}
		if (mWearableState == null) {
			DLog.w_service(TAG, "startAutoConnection - WearableState is null");
			return;
		}

		if (mWearableState.isConnectedDeviceAddr(device.getAddress())) {
			if (BluetoothDevice.BOND_BONDED == device.getBondState()) {
				connectLEDevice(device);
			}
		} else {
			DLog.w_service(TAG, "device address is not available");
		}
	}

	/**
	 * Completes the BT off/on cycle. On STATE_OFF after runBluetoothStateOffOn it re-enables the
	 * adapter, and may request SCS for an SCS-preferring device. On STATE_ON it refreshes auto
	 * connection. Other states are ignored.
	 */
	private void processBluetoothStateChange(BluetoothDevice device, int state) { 
		if (BluetoothAdapter.STATE_OFF == state) {
			DLog.v_service(TAG, "BlueTooth State is set OFF : " + mTryAutoBTEnable);
			// The flag is cleared before enable(), so a STATE_OFF caused by anything else does not
			// turn Bluetooth back on.
			if (mTryAutoBTEnable) {
				DLog.d_service(TAG, "Let replace Bluetooth STATE-OFF with STATE-ON (STATE-OFF -> STATE-ON)");
				mTryAutoBTEnable = false;
				mBluetoothAdapter.enable();
			}
			if(device != null){
        			DLog.v_service(TAG, "go to the SCS connection logic");
        			if(mWearableState.isScsPreference(device.getAddress())) {
            			DLog.d_service(TAG, "SCS preference is true. try to Connect SCS for device  "+device.getAddress());
        				if(!isEnableSCSServiceState(device)){
        					connectSCS(device);
        				}else{
        					DLog.d_service(TAG, "SCS is in enabling state already.   "+device.getAddress());	
        				}					
					}else{
						DLog.d_service(TAG, "SCS preference is false. Dont Connect SCS for device  "+device.getAddress());
					}
        		}
		} else if (BluetoothAdapter.STATE_ON == state) {
			DLog.d_service(TAG, "change BlueTooth State(STATE-ON)");
			refreshAutoConnection(device);
		}
	}

	/**
	 * Handles a scan hit. A hit that arrives when the scan manager reports no running scan is
	 * dropped. connectLEdeviceAfterLEScan stops the scan first, so later hits from the same scan
	 * go nowhere.
	 */
	private void foundGearDevice(BluetoothDevice device, int rssi) {
		if (device == null) {
			DLog.w_service(TAG, "foundGearDevice - device instance is NULL");
			return;
		}
		if (!mBleScanManager.isLEScanRunning()) {
			DLog.w_service(TAG, "foundGearDevice - device already found ");
			return;
		}
		DLog.k_service(TAG, "foundGearDevice - " + device.getName() + "'s rssi : " + rssi);
		connectLEdeviceAfterLEScan(device);

	}
	
	/**
	 * Handles an LE scan failure. Below five recorded failures it schedules a scan restart after 1
	 * second and holds BLE_SCAN for that second. At the limit it gives up: it clears the flag and
	 * count, stops scanning and asks ConnectionManager to restart auto connection with another
	 * handler.
	 */
	private void handleLEscanFailEvent(BluetoothDevice device, int errorcode) {
        if (device == null) {
            DLog.w_service(TAG, "handleLEscanFailEvent - device instance is NULL");
            return;
        }
               
        DLog.k_service(TAG, "handleLEscanFailEvent - errorcode : " + errorcode + " name :" + device.getName()); 
        
        AutoConnectSet deviceSet = getDeviceSet(device.getAddress());
        if (deviceSet == null) {
            DLog.w_service(TAG, "handleLEscanFailEvent - deviceSet is null");
            return;
        }
        int scanFailTryCnt = deviceSet.getBLEScanFailRetryCnt();      
        // Trace: counts 0 to 4 each schedule a restart, and restartFindGearDeviceViaBLE raises the
        // count before rescanning. The failure seen at count 5 takes the give-up branch, so five
        // restarts follow the first failure.
        if (scanFailTryCnt < LE_SCAN_FAIL_RETRY_MAX_CNT) {
            DLog.d_service(TAG, "handleLEscanFailEvent - FindLEDeviceAfterScanFailTryCnt : " + scanFailTryCnt);
            Message msg = new Message();
            msg.what = MSG_FIND_GEAR_RESTART;
            msg.obj = device;
            mWorkerHandler.sendMessageDelayed(msg, LE_SCAN_DELAY_TIME);
            mWakeLockManager.acquireWakeLock("BLE_SCAN",LE_SCAN_DELAY_TIME);
        } else {
            DLog.d_service(TAG, "handleLEscanFailEvent - AUTO_CONNECTION_BOOL_CHANGE_AC_HANDLER");
            
            deviceSet.setAutoConnectionFlag(false);
            deviceSet.setBLEScanFailRetryCnt(0); 
            updateDataSet(device.getAddress(), deviceSet);
            mBleScanManager.stopLEScan();
            mWorkerHandler.removeMessages(MSG_FIND_GEAR_RESTART);
            
            Bundle itemBundle = DeviceConverter.convertToItemBundle(device);
            Bundle bundle = new Bundle();
            bundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", itemBundle);
            bundle.putString("AUTO_CONNECTION_STRING_STEP", "RESTART_AUTO_CONNECT");
            bundle.putBoolean("AUTO_CONNECTION_BOOL_CHANGE_AC_HANDLER", true);
            // The bundle carries the device, the RESTART_AUTO_CONNECT step and the change-handler
            // flag set to true.
            mConnectionManager.requestCommand(23, bundle);
        }
    }

	/**
	 * Handles MSG_FIND_GEAR_RESTART. It counts the failure, stops any running scan and starts a
	 * fresh one through FindGearDeviceViaBLE.
	 */
	private void restartFindGearDeviceViaBLE(BluetoothDevice device) {
        DLog.d_service(TAG,"restartFindGearDeviceViaBLE  - retry LE scan, because scan fail");
        increaseBLEScanFailRetryCnt(device.getAddress());
        mBleScanManager.stopLEScan();
        FindGearDeviceViaBLE(device);
    }
	
	/**
	 * Turns a scan hit into a connection. It stops scanning, marks the device as found and clears
	 * the flag and scan-failure count set for the scan. The second pass of connectLEDevice then
	 * takes the GATT connect branch.
	 */
	private void connectLEdeviceAfterLEScan(BluetoothDevice brDevice) {
		DLog.k_service(TAG, "connectLEdeviceAfterLEScan - start connectLEDevice");
		mBleScanManager.stopLEScan();
					
		AutoConnectSet deviceSet = getDeviceSet(brDevice.getAddress());
		if(deviceSet == null)
		{
			DLog.w_service(TAG, "stopAutoConnection : deviceSet is null");
			return;
		}
		deviceSet.setIsFoundDevice(true);
		
		deviceSet.setAutoConnectionFlag(false);
		deviceSet.setBLEScanFailRetryCnt(0);
		updateDataSet(brDevice.getAddress(), deviceSet);
		connectLEDevice(brDevice);
		
	}
	/**
	 * Drops the stored GATT link with disconnect(). When GSIM expects a server response, it first
	 * holds BLE_CONN for 5 seconds and delays stopping the BLE service by the same time. Without a
	 * stored GATT object only the wait step runs.
	 */
	protected synchronized void disconnectBLEDevice(BluetoothDevice device) throws DeadObjectException {
		DLog.d_service(TAG, "disconnectBLEDevice");
		if (device != null) {
			if(mGSIMManager.isNeedWait4ServerResp(device.getAddress())) {
                mWakeLockManager.acquireWakeLock("BLE_CONN",WAITTING_TINE_FOR_BLE_SERVER_DATA_RECEIVED);
                BLEManager.getInstance(mContext,mConnectionManager).stopBLEServiceDelayed(WAITTING_TINE_FOR_BLE_SERVER_DATA_RECEIVED);
            }
			DLog.v_service(TAG, "disconnectBLEDevice to connect AG");
			BluetoothGatt btGatt = null;
			btGatt = getBLEGattInstance(device.getAddress());
			if (btGatt != null) {
				DLog.d_service(TAG, "call disconnect LE");
				btGatt.disconnect();
			}
		} else {
			DLog.d_service(TAG, "device is null");
		}

	}

	/**
	 * Stops an auto connection in progress for a device known to the wearable state. It does
	 * nothing unless the auto-connection flag is set. A running scan for a scan-capable device is
	 * stopped; otherwise the LE link is dropped, BLE_CONN is released and the default scan
	 * parameters return.
	 */
	private void stopAutoConnection(BluetoothDevice device, boolean isRemoveDelayMsg) {
        if(device != null && mWearableState.isUsedDevice(device.getAddress())) {
            DLog.d_service(TAG, "stop Autoconnection process");
            if(isRemoveDelayMsg) {
                // With isRemoveDelayMsg true, a pending post-recovery reconnect for this device is
                // cancelled as well.
                mWorkerHandler.removeMessages(MSG_WAIT_AUTOCONNECT_SERVICE, device);
                DLog.d_service(TAG, "remove delayed AC handler");
            }
            String macAddr = device.getAddress();
            AutoConnectSet deviceSet = getDeviceSet(macAddr);                
            if(deviceSet == null) {
                DLog.w_service(TAG, "stopAutoConnection : deviceSet is null");
                return;
            }
            // The flag is cleared and written back before anything is stopped, so an RSSI report
            // arriving meanwhile no longer leads to a disconnect.
            if (deviceSet.getAutoConnectionFlag()) {
            	deviceSet.setAutoConnectionFlag(false);
                updateDataSet(macAddr, deviceSet);
            	
                if ((mWearableState.isSupportLEScanAC(device.getAddress()))&& (mBleScanManager.isLEScanRunning())) {
                    DLog.d_service(TAG, "BLE scan logic - StopLEScan");
                    mBleScanManager.stopLEScan();
                    mWakeLockManager.releaseWakeLock("BLE_SCAN");   
                } else {
            	    DLog.d_service(TAG, "BLE connection logic - disconnectBLEDevice");                            	                                
                    try {
                        disconnectBLEDevice(device);
                        mWakeLockManager.releaseWakeLock("BLE_CONN");
                        // The message is built only as the key for removing this device's pending
                        // slow-scan switch; it is not sent.
                        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                            DLog.v_service(TAG, "handleMessages: setConnectionScanParameter() defalut scan values");
                            Message msg = Message.obtain();
                            msg.obj = device;
                            msg.what = MSG_DEFAULT_LE_SCAN_PARAMETER;
                            mWorkerHandler.removeMessages(MSG_LE_SCAN_PARAMETER, msg.obj);
                            mWearableState.setConnectionScanParameter(DEFAULT_LE_SCAN_INTERVAL, DEFAULT_LE_SCAN_WINDOW);
                        }
                    } catch (DeadObjectException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            DLog.w_service(TAG, "device address is not available");
        }
    }	
	
	/**
	 * True only when the stored state's text equals CONNECTING; a null device gives false.
	 */
	private boolean isConnectingServiceState(BluetoothDevice device, ServiceType service) {
		boolean ret = false;
		if (null == device) {
			DLog.w_service(TAG, "isConnectingServiceState - device is null");
		} else {
			ServiceState currentstate = mWearableState.getServiceState(device, service);
			DLog.d_service(TAG, "Current State(is connecting...?) - " + service.toString() + " : " + currentstate.toString());

			if (currentstate.toString().equals(ServiceState.CONNECTING.toString())) {
				ret = true;
			}
		}
		return ret;
	}

	private boolean isBREDRConnectingState(BluetoothDevice device){
		return mWearableState.isBREDRConnecting(device);		
	}	

    /**
     * Handles recovery requests. It disconnects all profiles, then schedules
     * MSG_WAIT_AUTOCONNECT_SERVICE after 10 seconds and holds BLE_CONN for that time. A repeated
     * request replaces the pending message and does not add one. Unregistered addresses are
     * ignored.
     */
    @SuppressLint("Wakelock")
	private synchronized void processRecovery(BluetoothDevice device) {
		if (device == null) {
			DLog.w_service(TAG, "processRecovery - device is null");
			return;
		}

		if (!mWearableState.isConnectedDeviceAddr(device.getAddress())) {
			DLog.w_service(TAG, "processRecovery : this device is not connected previously");
			return;
		}
        
		disconnectAllProfile(device);
		Message msg = Message.obtain();
		msg.obj = device;
		msg.what = MSG_WAIT_AUTOCONNECT_SERVICE;
		mWorkerHandler.removeMessages(MSG_WAIT_AUTOCONNECT_SERVICE, msg.obj);
		
		if (mWorkerHandler.sendMessageDelayed(msg, WAITTING_TINE_FOR_DISCONNECT_CALL)) {
			DLog.d_service(TAG, "Sending 10 second Delayed timer for LE connection");
		}
		DLog.v_service(TAG, "wake start...");
		mWakeLockManager.acquireWakeLock("BLE_CONN",WAITTING_TINE_FOR_DISCONNECT_CALL);

	}

	/**
	 * Asks ConnectionManager, with command 21, to connect the SCS service for the device. The
	 * request carries the device bundle and the SCS service type.
	 */
	private void connectSCS(BluetoothDevice device) {
		if (null == device) {
			DLog.w_service(TAG, "connect SCS device is null");
		} else {
			Bundle bundle = new Bundle();
            Bundle itemBundle = DeviceConverter.convertToItemBundle(device);
			bundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", itemBundle);
			bundle.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", ServiceType.SCS.name());
			DLog.d_service(TAG, "connection with SCS");
			mConnectionManager.requestCommand(21, bundle);
		}
	}

	/**
	 * Same request shape as connectSCS, sent as command 36 for the SCS disconnect.
	 */
	private void disconnectSCS(BluetoothDevice device) {
		if (null == device) {
			DLog.w_service(TAG, "disconnect SCS device is null");
		} else {
			Bundle bundle = new Bundle();
            Bundle itemBundle = DeviceConverter.convertToItemBundle(device);
			bundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", itemBundle);
			bundle.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", ServiceType.SCS.name());
			DLog.d_service(TAG, "disconnection with SCS");
			mConnectionManager.requestCommand(36, bundle);
		}
	}

	/**
	 * CONNECTED, CONNECTING and LOGGED_OUT count as enabled. Callers use this to avoid a second
	 * SCS connect request.
	 */
	private boolean isEnableSCSServiceState(BluetoothDevice device){
		ServiceState state = mWearableState.getServiceState(device, ServiceType.SCS);
		boolean isEnable = false;
		if(state.equals(ServiceState.CONNECTED) || state.equals(ServiceState.CONNECTING) || state.equals(ServiceState.LOGGED_OUT)){
			DLog.d_service(TAG, "SCS Service State is "+state);
    			isEnable = true;
		}
		return isEnable;		
	}
	
	/**
	 * Like isEnableSCSServiceState but excluding CONNECTING, so AfterDisconnectLEfromLocal can
	 * treat an SCS connection still in progress separately.
	 */
	private boolean isSCSServiceConnected(BluetoothDevice device){
		ServiceState state = mWearableState.getServiceState(device, ServiceType.SCS);
		boolean isEnable = false;
		if(state.equals(ServiceState.CONNECTED) || state.equals(ServiceState.LOGGED_OUT)){
			DLog.d_service(TAG, "SCS Service State is "+state);
    			isEnable = true;
		}
		return isEnable;		
	}

    /**
     * Reads the stored GATT object straight from the wearable state's device set; a null address
     * or missing set gives null.
     */
    private BluetoothGatt getBLEGattInstance(String macAddr) {
        BluetoothGatt ret = null;
        if(macAddr != null) {
            AutoConnectSet deviceSet = mWearableState.getACDeviceSet(macAddr);
            if(deviceSet == null) {
                DLog.w_service(TAG, "deviceSet is null!!");
            } else {
                ret = deviceSet.getBluetoothGatt();
            }        
        }

        return ret;
    }
    
	/**
	 * Dispatches an auto-connect command by the bundle's AUTO_CONNECTION_STRING_STEP value. The
	 * bundle must carry that string, because equals is called on it directly. Unknown steps are
	 * ignored.
	 */
	@Override
	public void sendCommandMessage(BluetoothDevice device, Bundle mBundle) {
		DLog.v_service(TAG, "enter sendCommandMessage working method");
		String step = mBundle.getString("AUTO_CONNECTION_STRING_STEP");

		if (step.equals("ACTION_ACL_DISCONNECTED")) {
			DLog.k_service(TAG, "CMD_AUTO_CONNECT : ACTION_ACL_DISCONNECTED");
			// Reason and link type are read with the extra key names the BluetoothDeviceFactory
			// supplies for this platform.
			int reason = mBundle.getInt(BluetoothDeviceFactory.get().getExtraDisconnectionReason());
			int linktype = mBundle.getInt(BluetoothDeviceFactory.get().getExtraLinkType());
			checkLowLevelDisconnection(device, reason, linktype);
		} else if (step.equals("MSG_GATT_CONNECTION_STATE_CHANGE")) { 
			DLog.k_service(TAG, "CMD_AUTO_CONNECT : MSG_GATT_CONNECTION_STATE_CHANGE");
			int status = mBundle.getInt("AUTO_CONNECTION_INT_GATT_STATE");		
			int newState = mBundle.getInt("AUTO_CONNECTION_INT_GATT_NEWSTATE");
			processConnectionStateChangeResponse(device, status, newState);
		} else if (step.equals("MSG_MONITOR_RSSI")) {
			DLog.k_service(TAG, "CMD_AUTO_CONNECT : MSG_MONITOR_RSSI");
			int rssi = mBundle.getInt("AUTO_CONNECTION_INT_MONITOR_RSSI");
			checkMonitorForRssi(device, rssi);
		} else if (step.equals("ACTION_STATE_CHANGED")) {
			DLog.k_service(TAG, "CMD_AUTO_CONNECT : ACTION_STATE_CHANGED");
			int state = mBundle.getInt("BUNDLE_CMKEY_INT_BLUETOOTHADAPTER_STATE");
			processBluetoothStateChange(device, state);
		} else if (step.equals("MSG_FOUND_DEVICE")) {
			DLog.k_service(TAG, "CMD_AUTO_CONNECT : MSG_FOUND_DEVICE");
			int rssi = mBundle.getInt("AUTO_CONNECTION_INT_MONITOR_RSSI");
			foundGearDevice(device, rssi);	
		} else if (step.equals("MSG_LE_SCAN_FAIL_CALLBACK")) {
			DLog.k_service(TAG, "CMD_AUTO_CONNECT : MSG_LE_SCAN_FAIL_CALLBACK");
			int errorcode = mBundle.getInt("BUNDLE_CMKEY_STRING_ERRORCODE");
			handleLEscanFailEvent(device, errorcode);	 
		} else if (step.equals("REQUEST_RECOVERY")) {
            DLog.d_service(TAG, "CMD_AUTO_CONNECT : REQUEST_RECOVERY");
            
            if(device == null){
            	    DLog.w_service(TAG, "sendCommandMessage : Bluetooth device is null");
                return;
            } else {
	            	AutoConnectSet deviceSet = getDeviceSet(device.getAddress());
	            	if(deviceSet == null) {
                    DLog.w_service(TAG, "sendCommandMessage : deviceSet is null");
                    return;
                } else {            
                    handleLEConnectionBasedRecovery(deviceSet, device);
                }
            }
        } else if (step.equals("HFP_CONNECTION_FAIL")) {
			DLog.d_service(TAG, "CMD_AUTO_CONNECT : HFP_CONNECTION_FAIL");			
			// Auto connection after an HFP failure is posted 100 ms later on the ConnectionManager
			// main looper, not run inline.
			new Handler(mConnectionManager.getMainLooper()).postDelayed(new Runnable() {	
			@Override
			public void run() {
			    DLog.d_service(TAG, "CMD_AUTO_CONNECT : start auto connect after HFP Connection Fail");
			    startAutoConnection(device);
			}
			}, 100);
        } else if (step.equals("RESTART_AUTO_CONNECT")) {
            DLog.d_service(TAG, "CMD_AUTO_CONNECT : RESTART_AUTO_CONNECT");
            restartAutoConnection(device); 
        } else if (step.equals("STOP_AUTO_CONNECTION")) {
			DLog.d_service(TAG, "CMD_AUTO_CONNECT : STOP_AUTO_CONNECTION");
			// When the bundle lacks the flag, the pending post-recovery reconnect is removed by
			// default.
			boolean isRemoveDelayedMsg = mBundle.getBoolean("BUNDLE_CMKEY_BUNDLE_REMOVEDELAYMESSAGE", true);                
			stopAutoConnection(device, isRemoveDelayedMsg);
			removeAutoFlag(device);
            } else if (step.equals("BLUETOOTH_STATE_OFF_ON")) {
            DLog.d_service(TAG, "CMD_AUTO_CONNECT : BLUETOOTH_STATE_OFF_ON");
            runBluetoothStateOffOn(device);
		}
	}


	/**
	 * True when the stored RSSI checker state equals the given step.
	 */
	private boolean checkState(AutoConnectSet deviceSet, int step){
	    if(deviceSet.getRSSICheckerState() == step){
	        return true;
	    } else {
	        return false;
	    }
	}
	
	/**
	 * Acts on the RSSI checker state left by the last LE connection. State 3 runs the BT off/on
	 * cycle, resets the state to 0 and counts a Bluetooth reset in GSIM. States 1 and 2 clear SPP
	 * retries and run processRecovery. State 0 also clears GSIM retries. Any other value does
	 * nothing.
	 */
	private void handleLEConnectionBasedRecovery(AutoConnectSet deviceSet, BluetoothDevice device) {
        DLog.d_service(TAG, "handleLEConnectionBasedRecovery");
        if(RECOVERY_CHECK_RSSI_SECOND == deviceSet.getRSSICheckerState()){
            DLog.d_service(TAG, "Recovery : request to recovery (BT OFF/ON)");
            deviceSet.setRSSICheckerState(0);
            runBluetoothStateOffOn(device);
            updateDataSet(device.getAddress(), deviceSet);
            mGSIMManager.addBluetoothResetCnt(device.getAddress());
        } else if (checkState(deviceSet, RECOVERY_NO_CHECK_RSSI) 
                || checkState(deviceSet, RECOVERY_CHECK_RSSI_FIRST)){
            DLog.d_service(TAG, "Recovery : Skip Recovery(BT OFF/ON), Start Auto Connection ");
            updateDataSet(device.getAddress(), deviceSet);
		    initRetryCnt(device);
		    processRecovery(device);
	    } else if (checkState(deviceSet,RECOVERY_FIRST_CONNECTION_RETRY)){
            DLog.d_service(TAG, "Recovery : recovery for first connection requestion..");
            initRetryCnt(device);
            initGSIMRetryCnt(device);
            processRecovery(device);
        } else{
            DLog.d_service(TAG, "Recovery : nothing to do");
        } 
	}
	
	/**
	 * Asks ConnectionManager, with command 24, to reset the SPP recovery retry count, but only
	 * when the connection controller reports that SPP retry recovery has happened for this
	 * address.
	 */
	private void initRetryCnt(BluetoothDevice device){
        DLog.d_service(TAG,"initRetryCnt - INIT_RECOVERY_RETRY_CNT_SPP");
        if(device != null){
            if(mConnectionManager.getConnectionController().isSppRetryRecoveried(device.getAddress())){
                Bundle mBundle = new Bundle();
                Bundle itemBundle = DeviceConverter.convertToItemBundle(device);
                mBundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", itemBundle);
                mBundle.putString("RECONNECTION_STRING_STEP", "INIT_RECOVERY_RETRY_CNT_SPP");
                mConnectionManager.requestCommand(24, mBundle);
            }
        } else {
            DLog.w_service(TAG,"initRetryCnt - device is null");
        }
	}
	
  /**
   * Same condition and command as initRetryCnt, with the GSIM SPP reset step instead.
   */
  private void initGSIMRetryCnt(BluetoothDevice device){
        DLog.d_service(TAG,"initGSIMRetryCnt - INIT_RECOVERY_RETRY_CNT_GSIM_SPP");
        if(device != null){
            if(mConnectionManager.getConnectionController().isSppRetryRecoveried(device.getAddress())){
                Bundle mBundle = new Bundle();
                Bundle itemBundle = DeviceConverter.convertToItemBundle(device);
                mBundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", itemBundle);
                mBundle.putString("RECONNECTION_STRING_STEP", "INIT_RECOVERY_RETRY_CNT_GSIM_SPP");
                mConnectionManager.requestCommand(24, mBundle);
            }
        } else {
            DLog.w_service(TAG,"initGSIMRetryCnt - device is null");
        }
  }
	
	/**
	 * Cancels every kind of pending worker message and releases both wake locks, then clears the
	 * singleton. A later getInstance builds a fresh handler.
	 */
	@Override
	public void close() {
		if (mWorkerHandler != null) {
			mWorkerHandler.removeMessages(MSG_LE_DISCONNECT);
			mWorkerHandler.removeMessages(MSG_GATT_SERVICE_BINDING);
			mWorkerHandler.removeMessages(MSG_WAIT_AUTOCONNECT_SERVICE);
			mWorkerHandler.removeMessages(MSG_LE_SCAN_PARAMETER);
			mWorkerHandler.removeMessages(MSG_DEFAULT_LE_SCAN_PARAMETER);
			mWorkerHandler.removeMessages(MSG_FIND_GEAR_RESTART);
		}
		DLog.v_service(TAG, "close - release wake Lock");
		mWakeLockManager.releaseWakeLock("BLE_CONN");
		mWakeLockManager.releaseWakeLock("BLE_SCAN");
		pInstance = null;
	}

	/**
	 * Runs the delayed steps on ConnectionManager's main looper. Each message carries a
	 * BluetoothDevice, and messages for null or unbonded devices are dropped before dispatch.
	 */
	protected final Handler mWorkerHandler = new Handler(ConnectionManager.getCMMainLooper())	
	{
		@Override
		public void handleMessage(Message message) { 
			DLog.d_service(TAG, "mWorkerHandler : Received message");
			if (message == null) {
				DLog.w_service(TAG, "msg is null");
				return;
			}
			BluetoothDevice device = (BluetoothDevice) message.obj;
			if (device == null) {
				DLog.w_service(TAG, "device is null");
				return;
			}
			
			if (BluetoothDevice.BOND_BONDED != device.getBondState()) 
				return;
			
			switch (message.what) {
			case MSG_LE_DISCONNECT:
				DLog.d_service(TAG, "disconnect BLE device");
				try {
					disconnectBLEDevice(device);
				} catch (DeadObjectException e) {
					e.printStackTrace();
				}
				break;
			case MSG_GATT_SERVICE_BINDING: 				
				// LE connection retry after the Gatt object was null
				doGattObjectTry(device);
				break;
			// Fires 10 seconds after processRecovery. A device whose address was removed meanwhile
			// is skipped; otherwise LE auto connection restarts and SCS is requested when
			// preferred and not already enabled.
			case MSG_WAIT_AUTOCONNECT_SERVICE:
				    if (!mWearableState.isConnectedDeviceAddr(device.getAddress())) {
					    DLog.w_service(TAG, "MSG_WAIT_AUTOCONNECT_SERVICE - AC device list was removed!!");
    	    				break;
    	    			}
            
            startAutoConnection(device);

    					// if SCS preference is set, try to connect SCS as well
    					if(mWearableState.isScsPreference(device.getAddress())) {
    						DLog.d_service(TAG, "SCS preference is true. try to Connect SCS for device ( after 6sec case) "+device.getAddress());
    						if(!isEnableSCSServiceState(device)){
    							connectSCS(device);
    						}else{
    							DLog.d_service(TAG, "SCS is in enabling state already.   "+device.getAddress());	
    						}					
    					}else{
    						DLog.w_service(TAG, "SCS preference is false. Dont Connect SCS for device  "+device.getAddress());
    					}
				break;
			// Second half of setLEScanParameters: one minute of fast scanning ends here with the
			// slow pair.
			case MSG_LE_SCAN_PARAMETER:	
			    	DLog.v_service(TAG, "handleMessages: setConnectionScanParameter() slow scan values");           
			    	mWearableState.setConnectionScanParameter(SLOW_LE_SCAN_INTERVAL, SLOW_LE_SCAN_WINDOW);
                break;
			// Returns to the default scan pair after an LE connection. Any pending slow switch is
			// removed for all devices, since no object is given, and BLE_CONN is released.
			case MSG_DEFAULT_LE_SCAN_PARAMETER:
			    mWakeLockManager.releaseWakeLock("BLE_CONN");
			    DLog.v_service(TAG, "handleMessages: setConnectionScanParameter() defalut scan values");
			    mWorkerHandler.removeMessages(MSG_LE_SCAN_PARAMETER);
			    mWearableState.setConnectionScanParameter(DEFAULT_LE_SCAN_INTERVAL, DEFAULT_LE_SCAN_WINDOW);
                break;
            // Scan restart scheduled by handleLEscanFailEvent after a scan failure.
            case MSG_FIND_GEAR_RESTART:
                DLog.w_service(TAG, "MSG_RESTART_MESSAGE");
                restartFindGearDeviceViaBLE(device);
                break;
			default: 
				DLog.w_service(TAG, "it is unexpected message. error case");
				break;
			}
		}
	};
}
