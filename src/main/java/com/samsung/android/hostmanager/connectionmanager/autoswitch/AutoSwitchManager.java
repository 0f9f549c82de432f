/*
 * Lets a nearby device start an auto-switch, either by opening an RFCOMM connection to a fixed
 * service record or, on API 21 and later, by being seen in a BLE scan. Both paths post messages to
 * mRestartHandler, which runs on the connection manager's main looper. MSG_SEND_INTENT, sent 100
 * ms after a trigger, stops listening and scanning, broadcasts the switch request naming the
 * device, and then arms MSG_RESTART. MSG_RESTART fires 20 s later and calls start(), which
 * rebuilds the accept thread and the scan. mState is shared between the accept thread and the
 * synchronized methods, guarded by the manager's monitor.
 */
package com.samsung.android.hostmanager.connectionmanager.autoswitch;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.connectionmanager.ConnectionManager;
import com.samsung.android.hostmanager.connectionmanager.WearableState;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;

import java.io.IOException;
import java.util.Set;
import java.util.UUID;

public class AutoSwitchManager {

    private static final String TAG = "AutoSwitchManager";

    /**
     * Lifecycle values of mState: start() sets LISTEN and stop() sets NONE. The accept thread sets
     * CONNECTED on the first accepted socket, and its loop returns once CONNECTED is seen.
     */
    public static final int STATE_NONE = 0;		
    public static final int STATE_LISTEN = 1; 	
    public static final int STATE_CONNECTED = 3;
    
    private static final UUID MY_UUID_SECURE = 
			UUID.fromString("0E4D4A34-00A0-B708-EAAC-6043A45596ED");
    private static final String NAME_SECURE = "AutoSwitchSecure";

    /**
     * The insecure record reuses the secure UUID under a different name. start() builds the thread
     * with secure set to true, so the insecure listen call is reached only when some other caller
     * passes false.
     */
    private static final UUID MY_UUID_INSECURE = MY_UUID_SECURE;
    private static final String NAME_INSECURE = "AutoSwitchInSecure";

	private BluetoothAdapter mAdapter = null;
    private AcceptThread mSecureAcceptThread = null;
    private int mState;
    private WearableState mWearableState = null;
    private Context mContext = null;
    
    private static final String ACTION_AUTO_SWITCH_REQUEST =
            "com.samsung.android.hostmanager.ACTION_AUTO_SWITCH_REQUEST";

    private BLEAutoSwitchManager mBLEScanManager = null;
    private ScanCallback mBLEScanCallback = null;

    /**
     * Message codes handled by mRestartHandler. AcceptThread and checkSwitchCondition post them
     * with removeMessages first, so at most one of each is pending.
     */
    private static final int MSG_RESTART = 1000;
    private static final int MSG_SEND_INTENT = 2000;

    /**
     * All delays are in milliseconds: 20000 ms is 20 s before listening resumes, 100 ms before the
     * switch broadcast, and 5000 ms before retrying a failed listen.
     */
    public static final int RESTART_DELAYED_TIME = 20*1000;
    public static final int SEND_INTENT_DELAYED_TIME = 100;
    public static final int RETRY_LISTEN_DELAYED_TIME = 5*1000;

    /**
     * The BLE part is built only on Lollipop or later. On older releases mBLEScanManager stays
     * null, and start() and stop() skip scanning.
     */
    public AutoSwitchManager(Context context) {
    	DLog.d_service(TAG, "AutoSwitchManager - BR-EDR & BLE");
        mAdapter = BluetoothAdapter.getDefaultAdapter();
    	mState = STATE_NONE;
    	mContext = context;
        mWearableState = WearableState.getInstance(mContext);
    	if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT){
            // Each scan result that passes the registry-based filters hands its device to
            // checkSwitchCondition. Scan failures are only logged, and no retry is scheduled.
            mBLEScanCallback = new ScanCallback() {
                @Override
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType,  result);
                    BluetoothDevice nearly_dev = result.getDevice();
                    DLog.d_service(TAG, "onScanResult : " + nearly_dev.getAddress());
                    checkSwitchCondition(nearly_dev);
                }

                @Override
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                public void onScanFailed(int errorCode) {
                    DLog.d_service(TAG, "onScanFailed : " + errorCode);
                }
            };

    	    mBLEScanManager = new BLEAutoSwitchManager(mContext, mBLEScanCallback);
    	    // This must run before any startLEScan, because startLEScan refuses to scan while its
    	    // settings are null.
    	    mBLEScanManager.setScanSettings();
    	    DLog.d_service(TAG, "AutoSwitchManager - mBLEScanManager created");
    	}
    }
    
    /**
     * Owns one server socket, opened in the constructor. run() blocks in accept(), and cancel()
     * closes the socket so that a blocked accept() throws and run() returns.
     */
    private class AcceptThread extends Thread {
        private final BluetoothServerSocket mmServerSocket;
        private String mSocketType;
        private Handler mCallbackHandler = null;
        
        public AcceptThread(boolean secure, Handler handler) {
            super("THR:CM:AcceptThread");
            BluetoothServerSocket tmp = null;
            
            mSocketType = secure ? "Secure":"Insecure";
            // This is assigned before the listen attempt so that the catch block below can post
            // its retry through this handler.
            mCallbackHandler = handler;

            // If listening fails, mmServerSocket stays null, run() only logs, and the MSG_RESTART
            // posted with a 5 s delay makes the handler call start() again to build a fresh
            // thread.
            try {
                if (secure) {
                    tmp = mAdapter.listenUsingRfcommWithServiceRecord(NAME_SECURE,
                        MY_UUID_SECURE);
                } else {
                    tmp = mAdapter.listenUsingInsecureRfcommWithServiceRecord(
                            NAME_INSECURE, MY_UUID_INSECURE);
                }

            } catch (IOException e) {
                DLog.w_service(TAG, "Socket Type: " + mSocketType + "listen() failed", e);
                startServerWithTimeout(RETRY_LISTEN_DELAYED_TIME);
            }
            mmServerSocket = tmp;
        }

        public void run() {
        	DLog.d_service(TAG, "[AUTO_SWITCH] Socket Type: " + mSocketType +
                    "BEGIN mAcceptThread" + this);
            
        	if (mmServerSocket != null) {
	            while (true) {
	                // The state is read under the manager's monitor, the same lock that start(),
	                // stop() and setState() use.
	                synchronized (AutoSwitchManager.this) {
	                    if (mState == STATE_CONNECTED) {
	                        return;
	                    }
	                }
	                
	                BluetoothSocket socket = null;
	                try {
	                    // This blocks until a peer connects or cancel() closes the server socket.
	                    // The resulting IOException ends the thread, which is how stop() and
	                    // restart() end a listening thread.
	                    socket = mmServerSocket.accept();
	                } catch (IOException e) {
	                    DLog.w_service(TAG, "Socket Type: " + mSocketType +
	                            "accept() failed", e);
	                    return;
	                }	                
	                
	                if (socket != null) {
	                    synchronized (AutoSwitchManager.this) {
	                    	// CONNECTED sticks until start() sets LISTEN again, so this thread
	                    	// handles at most one connection.
	                    	mState = STATE_CONNECTED;
	                    	
	                        BluetoothDevice connected_device = socket.getRemoteDevice();
	                        if (connected_device != null) {
	                        	// A device in the last-connected set does not trigger a switch.
	                        	// Listening is re-armed for 20 s later and the socket is closed.
	                        	if (isEnableACDevice(connected_device)) {
	    	                    	DLog.d_service(TAG, "AutoSwitch start by only one device & the status of AC is true.");

	    	                    	startServerWithTimeout(RESTART_DELAYED_TIME);
	    	                    	try {
	    	                    		socket.close();
	    	                    	} catch (IOException e) {
	    	                    		e.printStackTrace();
	    	                    	}
	    	                    	
	    	                    	return;
	                        	}

                                // Inside this inner class, restart() resolves to
                                // AcceptThread.restart, not the manager's. It closes this server
                                // socket and then schedules MSG_RESTART in 20 s; the order matters
                                // because cancel() removes pending restarts.
                                if (mWearableState.getGearWearingState() == true) {
                                    DLog.d_service(TAG, "Now on wearing connected gear.so can not try new autoSwitch with other device.");
                                    restart();

                                    try {
                                        socket.getOutputStream().flush();
                                        socket.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    return;
                                }

	                        	DLog.d_service(TAG, "try new autoSwitch with other device.");
	                        	// The message carries the remote device to the handler, which
	                        	// casts msg.obj back to BluetoothDevice in sendSwitchIntent.
	                        	Message msg = new Message();
	                        	msg.what = MSG_SEND_INTENT;
	                        	msg.obj = connected_device;
	                        	
	    	                    if (mCallbackHandler == null) {
	    	                    	DLog.d_service(TAG, "run() : mCallbackHandler is null");
	    	                    	return;
	    	                    } else {
                                    DLog.k_service(TAG, "[AUTO_SWITCH] device was connected : " +  connected_device.getAddress());
	    	                    	// Removing first keeps only the newest trigger pending. The
	    	                    	// handler's restartWithTimer later replaces the MSG_RESTART
	    	                    	// posted here, so the restart lands 20 s after the broadcast
	    	                    	// rather than after this accept.
	    	                    	mCallbackHandler.removeMessages(MSG_SEND_INTENT);
	    	                    	mCallbackHandler.sendMessageDelayed(msg, SEND_INTENT_DELAYED_TIME);
	    	                    	DLog.d_service(TAG, "it should disconnect in " + SEND_INTENT_DELAYED_TIME + " ms ");
	    	                    	startServerWithTimeout(RESTART_DELAYED_TIME);
		                    	}

                                try {
                                    // The socket is only a trigger, and no data is exchanged
                                    // before it is closed.
                                    socket.getOutputStream().flush();
                                    socket.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
	    	                    	
	    	                    return;
	                            
	                        }
	                    }
	
	                    
	                }
	                DLog.d_service(TAG, "END mAcceptThread, socket Type: " + mSocketType);
	                
	            }
        	} else {
            	// A null server socket means listen failed in the constructor, which has already
            	// scheduled the 5 s retry. This thread then simply ends.
            	DLog.d_service(TAG, "it will re-try get object again after " + RETRY_LISTEN_DELAYED_TIME / 1000 + " sec");
	           	}
        }

        /**
         * This closes the server socket and also drops any pending MSG_RESTART. Callers that want
         * listening to resume must schedule a restart after calling this, as restart() does.
         */
        public void cancel() {
        	DLog.d_service(TAG, "[AUTO_SWITCH] Socket Type" + mSocketType + "cancel " + this);
        	if (mmServerSocket == null) {
        		DLog.d_service(TAG, "mmServerSocket is null");
        	} else {
        		try {
        			mmServerSocket.close();
        		} catch (IOException e) {
                    DLog.w_service(TAG, "Socket Type" + mSocketType + "close() of server failed", e);
                }
        		
                if (mCallbackHandler != null) {
                	mCallbackHandler.removeMessages(MSG_RESTART);	
                	DLog.d_service(TAG, "cancel() : remove restart message");
                }
        	}
        }

        public void restart() {
        	DLog.d_service(TAG, "restart() requested from outside");
        	cancel();
        	startServerWithTimeout(RESTART_DELAYED_TIME);
        }

        /**
         * This replaces any pending MSG_RESTART with one due in msec. For example, 5000 gives a
         * single retry 5 s from now, however many were scheduled before.
         */
        public void startServerWithTimeout(int msec) {
        	if (mCallbackHandler == null) {
        		DLog.d_service(TAG, "startServerWithTimeout() : mCallbackHandler is null");
        	} else {
                    mCallbackHandler.removeMessages(MSG_RESTART);
					mCallbackHandler.sendEmptyMessageDelayed(MSG_RESTART, msec);
        	}
        }
    }
    
    /**
     * This is the BLE trigger path. Unlike the accept path, it does not check the last-connected
     * set. Here restart() is the manager's synchronized restart. The method returns false only
     * when it scheduled a switch, and true when it was blocked by wearing state or a missing
     * handler.
     */
    private boolean checkSwitchCondition(BluetoothDevice device) {
        boolean result = true;

    	DLog.d_service(TAG, "checkSwitchCondition");
        
        if (mWearableState.getGearWearingState() == true) {
            DLog.d_service(TAG, "Now on wearing connected gear.so can not try new autoSwitch with other device.");
            restart();
        } else if (mRestartHandler == null) {
            DLog.d_service(TAG, "run() : mCallbackHandler is null");
        } else {
            // Make the message to delayed disconnection
            Message msg = new Message();
            msg.what = MSG_SEND_INTENT;
            msg.obj = device;
            DLog.k_service(TAG, "[AUTO_SWITCH] device was connected : " + device.getAddress());
            mRestartHandler.removeMessages(MSG_SEND_INTENT);
            mRestartHandler.sendMessageDelayed(msg, SEND_INTENT_DELAYED_TIME);
            DLog.d_service(TAG, "it should disconnect in " + SEND_INTENT_DELAYED_TIME + " ms ");

            // The restart is re-armed for 20 s. The handler's MSG_SEND_INTENT case later replaces
            // it, timed from the broadcast.
            mRestartHandler.removeMessages(MSG_RESTART);
            mRestartHandler.sendEmptyMessageDelayed(MSG_RESTART, RESTART_DELAYED_TIME);
            result = false;
        }
        return result;
    }

	public synchronized int getState() {
        return mState;
    }
    
    private synchronized void setState(int state) {
        DLog.d_service(TAG, "setState() " + mState + " -> " + state);
        mState = state;
    }
    
    /**
     * Builds a broadcast that carries the device's address and name as extras, with the permission
     * string passed to BroadcastHelper. Any exception is logged and swallowed, so the handler
     * still goes on to restartWithTimer.
     */
    public synchronized void sendSwitchIntent(BluetoothDevice connected_device) {
    	Intent intentBT = new Intent(ACTION_AUTO_SWITCH_REQUEST);

        String device_addr = connected_device.getAddress();
        String device_name = connected_device.getName();
        DLog.d_service(TAG, "AutoSwitch::Switching to " + device_name);

    	intentBT.putExtra("device_address", device_addr);
    	intentBT.putExtra("MODEL_NAME", device_name);
    	
        DLog.d_service(TAG, "AutoSwitch::startActivity for Auto Switch Gear Device!");
    	
    	try {
            BroadcastHelper.sendBroadcast(mContext, intentBT, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER");
    	} catch(Exception e) {
            DLog.d_service(TAG, "startActivity exception");
        }

    }
    
    /**
     * Runs on the connection manager's main looper, so start() and stop() triggered by messages
     * run there and not on the accept thread or the BLE callback thread.
     */
    private Handler mRestartHandler = new Handler(ConnectionManager.getCMMainLooper()) {
        public void handleMessage(Message msg) {
        	DLog.d_service(TAG, "mRestartHandler : Received message");
            if (msg == null) {
            	DLog.w_service(TAG, "msg is null");
            } else {
                switch (msg.what) {
                case MSG_RESTART:
                	DLog.w_service(TAG, "MSG_RESTART_MESSAGE");
                	start();
                    break;
                case MSG_SEND_INTENT:
                	DLog.w_service(TAG, "MSG_SEND_INTENT");
                	// Listening and scanning are stopped before broadcasting so that no second
                	// trigger fires during the switch. restartWithTimer then re-arms everything
                	// for 20 s later.
                	stop();
                	BluetoothDevice connected_device = (BluetoothDevice) msg.obj;
                	sendSwitchIntent(connected_device);
                	restartWithTimer(RESTART_DELAYED_TIME);
                	break;
                default:
                	DLog.w_service(TAG, "it is unexpected message. error case");
                    break;
                }   
            }
        }
        
        // This replaces any pending MSG_RESTART with one due after msec. The MSG_SEND_INTENT case
        // passes 20000, so start() runs 20 s after the broadcast.
        public void restartWithTimer(int msec) {
        	DLog.w_service(TAG, "It will be restart after " + RESTART_DELAYED_TIME / 1000 + "s");
        	Message restartmessage = this.obtainMessage(MSG_RESTART);
        	this.removeMessages(MSG_RESTART);
        	this.sendMessageDelayed(restartmessage, msec);
        }
    };   
    
    /**
     * Any existing accept thread is cancelled and any running scan stopped before new ones begin,
     * so at most one thread and one scan belong to this manager. The state becomes LISTEN only
     * after the new thread is started.
     */
    public synchronized void start() {
    	DLog.d_service(TAG, "start AutoSwitch Thread");
        
        if (mSecureAcceptThread != null) {
        	DLog.d_service(TAG, "thread was already exist! so stop & restart");
        	mSecureAcceptThread.cancel();
        	mSecureAcceptThread = null;
        }
        
        if (mBLEScanManager != null) {
            if (mBLEScanManager.isLEScanRunning()){
            	DLog.d_service(TAG, "mBLEScanManager exist! so stop & restart");
            	mBLEScanManager.stopLEScan();
            }
            mBLEScanManager.startLEScan();
        }
        
    	DLog.d_service(TAG, "mSecureAcceptThread start");
    	mSecureAcceptThread = new AcceptThread(true, mRestartHandler);
    	mSecureAcceptThread.setName("THR:CM_AutoSwitch");
		mSecureAcceptThread.start();

    	setState(STATE_LISTEN);
    }

    /**
     * This is safe to call repeatedly, because each part is released only when present and the
     * state always ends at NONE.
     */
    public synchronized void stop() {
    	DLog.d_service(TAG, "stop AutoSwitch Thread");
    	if (mSecureAcceptThread != null) {
        	DLog.d_service(TAG, "mSecureAcceptThread stop");
        	mSecureAcceptThread.cancel();
        	mSecureAcceptThread = null;
        } else {
        	DLog.d_service(TAG, "mSecureAcceptThread was already null");
        }
        
        if (mBLEScanManager != null && mBLEScanManager.isLEScanRunning()) {
        	DLog.d_service(TAG, "mBLEScanManager exist! so stop & restart");
        	mBLEScanManager.stopLEScan();
        }
        
    	setState(STATE_NONE);
    }
    
    /**
     * The adapter is fetched again if it was null. Nothing happens while Bluetooth is off or when
     * no accept thread exists. Otherwise the thread closes its socket, and start() runs 20 s later
     * through MSG_RESTART.
     */
    public synchronized void restart() {
    	if (mAdapter == null) {
    		mAdapter = BluetoothAdapter.getDefaultAdapter();
            DLog.w_service(TAG, "Bluetooth Adapter get");
    	}
    	
    	if (!mAdapter.isEnabled()) { 
    		DLog.w_service(TAG, "Bluetooth was not enabled");
    	} else {
    		if(mSecureAcceptThread != null) {
    			DLog.d_service(TAG, "mSecureAcceptThread will restart");
    			mSecureAcceptThread.restart();
    		}
    	}
    }
    
    /**
     * Returns true only when the device's address is in the stored last-connected set, and false
     * for a null or empty set. For example, with the set holding only address A, device A gives
     * true and device B gives false.
     */
    public boolean isEnableACDevice(BluetoothDevice device) {
        boolean isEnable = false;
    	
        Set<String> addrSet = mWearableState.getLastConnectedDeviceAddr();
            
        if (addrSet == null || addrSet.isEmpty()) {
        	DLog.w_service(TAG, "addrSet is null or Empty : this means AutoConnectionRunning is false.");
        	isEnable = false;
        } else {
        	if (addrSet.contains(device.getAddress())) {
            	DLog.d_service(TAG, "AutoSwitch is requested by one device which connected device in the last.");
            	isEnable = true;
        	} else {
        		isEnable = false;
        	}
        }
        
        return isEnable;
    }
}
