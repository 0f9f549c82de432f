/*
 * Runs an accessory agent that answers text messages from connected peer devices. It starts and
 * stops a phone alert and reports the phone number, the location and the location settings. Bytes
 * arrive in the inner socket class's onReceive and go to onDataAvailableonChannel, which picks a
 * handler by looking for a message id inside the text. Replies are built as
 * SAFindMyPhonejSonDataModel payloads and sent to every connection held in mConnectionsMap. Alert
 * handling is a small state machine shared by the dispatcher, setState and processCache: while a
 * start or stop is being processed, new alert messages wait in a queue and are replayed once the
 * state returns to idle or alerting. The constructor must finish onCreate before any message
 * arrives, because onCreate creates both handlers and the receivers.
 */
package com.samsung.accessory.goproviders.safindmyphone;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONException;

/**
 * Accessory agent whose sockets are FindMyPhoneProviderServiceConnectionHandler instances, created
 * by the framework through SASOCKET_CLASS. It can be reached either through the agent framework or
 * through a local bind that returns this same instance.
 */
public class SAFindMyPhoneProviderServiceImpl extends SAAgentV2 {
    /**
     * Returned from onBind, so an in-process caller can reach this instance through
     * LocalBinder.getService.
     */
    private final IBinder mBinder = new LocalBinder();
    private static final String TAG = SAFindMyPhoneProviderServiceImpl.class.getSimpleName();
    /**
     * Connection-type code. getConnectedType stops scanning devices when it sees this value, and
     * handleStartAlertReq then starts the alert without checking Bluetooth.
     */
    private static final int CONNECT_TYPE_SCS = 2;
    /**
     * Column of the registered-device table that holds the id passed to
     * ICHostManager.getConnectedType.
     */
    private static final String DEVICE_BT_ID = "bt_id";
    private static final String AUTHORITY = "com.samsung.android.uhm.framework.appregistry.BaseContentProvider.provider";
    /**
     * Set in the constructor before onCreate runs. Every system service, content query and
     * receiver registration in this class goes through it.
     */
    private Context mContext;
    /**
     * Queries the registered devices and returns the connection type reported by
     * ICHostManager, stopping at the first device connected over SCS.
     *
     * @return the connection type, or -1 if no device was found
     */
    public int getConnectedType() {
        // Stays -1 when the query returns no cursor or the table has no rows.
        int connectionType = -1;
        Cursor cursor = null;
        Uri uri = Uri.parse("content://" + AUTHORITY + "/Device");
        cursor = mContext.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Runs once per row and stops at the first row whose type equals CONNECT_TYPE_SCS.
                // If no row matches, the result is the type of the last row. For example, rows
                // with types 1, 2, 0 return 2 after the second row, and rows with types 1, 0
                // return 0.
                do {
                    String deviceId = cursor.getString(cursor.getColumnIndex(DEVICE_BT_ID));
                    connectionType = ICHostManager.getInstance().getConnectedType(deviceId);
                } while (connectionType != CONNECT_TYPE_SCS && cursor.moveToNext());
            }
        }
        // The cursor is closed on every path that opened it, including an empty table.
        if (cursor != null) {
            cursor.close();
        }
        return connectionType;
        
    }

    /**
     * Every bind gets the same LocalBinder, which wraps this agent.
     */
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * The only result code onServiceConnectionResponse treats as an established connection.
     */
    private static final int SERVICE_CONNECTION_RESULT_OK = 0;

    /**
     * Value used for {@link #setState(int)} and {@link #getState()}.
     */
    static final int STATE_IDLE = 100;
    /**
     * While the state is either PROCESS value, onDataAvailableonChannel queues alert messages
     * instead of handling them. setState replays the queue only after the state becomes idle or
     * alerting.
     */
    private static final int STATE_PROCESS_START_ALERT = 101;
    static final int STATE_ALERTING = 102;
    private static final int STATE_PROCESS_STOP_ALERT = 103;

    /**
     * Message codes that mHandler's handleMessage acts on: a location fix to report, or a failure
     * to report.
     */
    static final int MSG_LOCATION_UPDATE = 100;
    static final int MSG_SEND_LOCATION_FAIL_RESPONSE = 200;
    /**
     * Codes stored in mMessageQ and matched in processCache to replay a deferred message. In this
     * class they are used only with the queue.
     */
    private static final int MSG_START_ALERT_REQ = 200;
    private static final int MSG_STOP_ALERT_REQ = 201;
    private static final int MSG_FOUND_DEVICE_RSP = 202;

    /**
     * Current alert state. It starts at STATE_IDLE, is read through getState and is assigned only
     * in setState.
     */
    private int mState = STATE_IDLE;
    /**
     * Points to the most recently accepted connection. sendMsg and secureSendMsg also overwrite it
     * as their loop variable, so after a send it holds the last connection written to.
     */
    private FindMyPhoneProviderServiceConnectionHandler mConnectionHandler;
    /**
     * Connections keyed by mConnectionId. It is created lazily on the first successful connection,
     * and until then both send methods only log "no connection".
     */
    private ConcurrentHashMap<Integer, FindMyPhoneProviderServiceConnectionHandler> mConnectionsMap;
    /**
     * Channel id used for every send on every connection.
     */
    private static final int FMP_CHANNEL_ID = 103;
    /**
     * Static, so the lock taken by a location-setting-set request is still reachable when the
     * screen-off receiver re-enables the keyguard.
     */
    private static KeyguardManager.KeyguardLock keyguardLock = null;
    private TelephonyManager mTelephonyManager;
    private static final Uri DEVICE_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/Device");
    /**
     * Built in createHandler on the main looper, and handed to SAFMDLocationHelper so that
     * location results come back as MSG_LOCATION_UPDATE or MSG_SEND_LOCATION_FAIL_RESPONSE.
     */
    private Handler mHandler;
    /**
     * Passed to turnLocationOnOffForSamsungDevice, which treats only the exact string "on" as
     * switching on.
     */
    private String LOCATION_ON = "on";
    private String LOCATION_OFF = "off";
    /**
     * FIFO of deferred message codes. Only the code is kept; the message text a replay uses comes
     * from dataInput.
     */
    private Queue<Integer> mMessageQ = new ConcurrentLinkedQueue<Integer>();
    /**
     * Raw text of the last received message. processCache passes it to the replayed handler, so a
     * replay sees the latest text received rather than the text that was queued.
     */
    private String dataInput;
    private SAFMDLocationHelper mSALocationHelper;
    /**
     * Set by closeConnectionNewImpl. Once true, releaseAgent no longer calls closeConnection.
     */
    private boolean isBoundService = false;
    /**
     * Holds the delayed alert-start and alert-timeout runnables. Each
     * removeCallbacksAndMessages(null) call on it cancels both at once.
     */
    private Handler mFMDTimeOutHandler;
    private IntentFilter mFMDFilterCloseFromRAM = new IntentFilter();
    /**
     * When true, the call listener opens the alert activity as soon as the call state returns to
     * idle, then clears the flag.
     */
    private boolean isStartAlertGotDuringCall = false;
    /**
     * Delay in milliseconds before a start-alert request is handled.
     */
    private static int ALERT_DELAY = 1000;
    /**
     * Timeout is 1000 + 180000 = 181000 ms after the request arrives, which is three minutes after
     * the delayed start runs.
     */
    private static int ALERT_TIMEOUT = ALERT_DELAY + (3 * 60 * 1000);
    private final int SAP_CLOSE_CONNECT_DELAY = 1000;
    private final int SAP_CLOSE_CONNECT_DELAY_NEW = 0;
    private ScheduledFuture closeHandle;
    /**
     * Single-thread executor, created on the first call to closeConnection or
     * closeConnectionNewImpl and reused afterwards.
     */
    private ScheduledThreadPoolExecutor mExecutor;

    /**
     * Registered twice in onCreate with two different filters and unregistered in releaseAgent. It
     * stays null if onCreate returns early.
     */
    private BroadcastReceiver mBroadcastReceiver = null;

    /**
     * Passed to the SAAgentV2 constructor so that the framework creates sockets of the inner
     * handler class.
     */
    private static final Class<FindMyPhoneProviderServiceConnectionHandler> SASOCKET_CLASS =
            FindMyPhoneProviderServiceConnectionHandler.class;
    /**
     * True only while handleHostLocationReq has switched location on itself. The mHandler cases
     * switch it back off and clear the flag after the reply is sent.
     */
    private boolean manualLocationOn = false;
    /**
     * Screen wake lock taken by a location-setting-set request. releaseAgent releases it if it is
     * still held.
     */
    private PowerManager.WakeLock wl = null;

    /**
    * Called when an incoming call arrives or an outgoing call is made.
    */
   private PhoneStateListener callStateListener = new PhoneStateListener() {
       
       // Fires the alert only once per registration. When a call ends while a start request is
       // pending, it starts the activity and then removes this listener.
       @Override
       public void onCallStateChanged(int state, String incomingNumber) {
           Log.i(TAG, "onCallStateChanged state:" + state);
       	if(state == TelephonyManager.CALL_STATE_IDLE && isStartAlertGotDuringCall) {
       		isStartAlertGotDuringCall = false;
       		       	    
				Intent mStartIntent = new Intent(getApplicationContext(), SAFindMyPhoneProviderActivity.class);
				mStartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
				getApplicationContext().startActivity(mStartIntent);	
				
				// Unregisters the listener, so a later call ends nothing until
				// registerWithTelephony is called again.
				mTelephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
       	}
       }
   };

    private final boolean HIGH_ACCURACY_LOCATION_MODE_NOT_SUPPORTED = true;

    /**
     * Initializes the accessory framework and then runs onCreate. For SsdkUnsupportedException,
     * onCreate still runs only when processUnsupportedException returns false, which happens only
     * for the update-recommended case. For any other exception the stack trace is printed and
     * onCreate does not run from here, leaving the handlers and receivers unset.
     */
    public SAFindMyPhoneProviderServiceImpl(Context context) {
        super(TAG, context, SASOCKET_CLASS);
        SA mAccessory = new SA();
        
        try {
        	// Assigned before initialize, so onCreate has a context even when it is reached from
        	// the catch branch.
        	mContext = context;
            mAccessory.initialize(context);
            onCreate();
        } catch (SsdkUnsupportedException e) {
            if (processUnsupportedException(e) == false) {
                onCreate();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Binder that gives in-process clients a direct reference to the enclosing agent.
     */
    class LocalBinder extends Binder {
        public SAFindMyPhoneProviderServiceImpl getService() {
            return SAFindMyPhoneProviderServiceImpl.this;
        }
    }

    /**
     * The handler runs on the main looper, so location replies and the location switch-off happen
     * on the main thread, whatever thread posted the message.
     */
    private void createHandler(Context contextToUse) {
        mHandler = new Handler(contextToUse.getMainLooper()) {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                case MSG_LOCATION_UPDATE:
                    Log.i(TAG, "MSG_LOCATION_UPDATE");
                    Bundle b = msg.getData();
                    // Missing bundle keys read as 0, 0.0 or null. The key names here must match
                    // those written by the code that posts the message.
                    sendLocationResponseJson(b.getLong("time"), b.getInt("msgResult"),
                            b.getInt("msgPhoneLocSetting"), b.getDouble("latitude"),
                            b.getDouble("logitude"),
                            b.getString("address"), b.getString("city"), b.getString("country"));
                    // The helper is stopped and dropped after one reply, so each host-location
                    // request gets at most one fix.
                    if (mSALocationHelper != null) {
                        mSALocationHelper.stopRequestLocation();
                        mSALocationHelper = null;
                    }

                    // Restores the location setting only when this class turned it on for this
                    // request.
                    if (manualLocationOn) {
                        turnLocationOnOffForSamsungDevice(LOCATION_OFF);
                        manualLocationOn = false;
                    }
                    break;

                // Failure reply: result 1, coordinates -1.0 and no address, while the phone
                // location flag still reports the current setting (1 when on, 0 when off).
                case MSG_SEND_LOCATION_FAIL_RESPONSE: {
                    boolean phonelocSetting = getPhoneLocSetting();
                    int phoneloc = 0;
                    if (phonelocSetting) {
                    	phoneloc = 1;
                    }
                    
                    sendLocationResponseJson(System.currentTimeMillis(), 1, phoneloc, -1.0, -1.0, null, null, null);
                    
                    if (mSALocationHelper != null) {
                        mSALocationHelper.stopRequestLocation();
                        mSALocationHelper = null;
                    }
                    
                    if (manualLocationOn) {
                        turnLocationOnOffForSamsungDevice(LOCATION_OFF);
                        manualLocationOn = false;
                    }
                }
                    break;
                }
            }
        };
    }

    /**
     * Builds both handlers and the telephony reference, then registers the receiver. It must run
     * before messages are dispatched, since the dispatch paths use mFMDTimeOutHandler and mHandler
     * without null checks.
     */
    public void onCreate() {
        Log.i(TAG, "onCreate of FMP Provider Service");
        createHandler(mContext);
        // Separate main-looper handler that holds only the alert timers, so clearing it never
        // drops location messages on mHandler.
        mFMDTimeOutHandler = new Handler(mContext.getMainLooper());
        SA mAccessory = new SA();
        IntentFilter filter;

        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            mAccessory.initialize(mContext);
        } catch (SsdkUnsupportedException e) {
            // try to handle SsdkUnsupportedException
            if (processUnsupportedException(e) == true) {
                // Returns before any receiver is registered, which leaves mBroadcastReceiver null.
                // releaseAgent checks for that case.
                return;
            }
        } catch (Exception e1) {
            Log.e(TAG, "Cannot initialize SAccessory package.");
            e1.printStackTrace();
            // Other initialization errors are logged, and setup continues on to register the
            // receivers.
            closeConnection();
        }

        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        /*
         * Re-enables the keyguard when the screen turns off and stops the alert
         * when the found-device broadcast from the RAM cleaner arrives.
         */
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "onReceive intent: ");

                // The same receiver serves both registrations, so it tells the two actions apart
                // here.
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    Log.d(TAG, "SCREEN_OFF");
                    if (keyguardLock != null) {
                        keyguardLock.reenableKeyguard();
                    }
                    Log.d(TAG, "SCREEN_OFF ends");
                } else if ("com.samsung.cleanram.founddeviceFMD".equals(intent.getAction())) {
                    Log.d(TAG, "onReceive intent: " + intent.getAction());
                    // The stop state is set before handling. handleStopAlertReq sends the stop
                    // reply and then returns the state to idle, which may replay a queued message.
                    setState(STATE_PROCESS_STOP_ALERT);
                    handleStopAlertReq(" ");
                }
            }
        };

        mFMDFilterCloseFromRAM.addAction("com.samsung.cleanram.founddeviceFMD");
        // First registration, for screen-off only.
        mContext.registerReceiver(mBroadcastReceiver, new IntentFilter(
                Intent.ACTION_SCREEN_OFF));

        // Second registration of the same receiver, for the found-device action.
        mContext.registerReceiver(mBroadcastReceiver, mFMDFilterCloseFromRAM);
    }

    /**
     * Logs the error type and returns true when the caller should give up. Every type, including
     * an unknown one, returns true except LIBRARY_UPDATE_IS_RECOMMENDED. For example,
     * LIBRARY_NOT_INSTALLED gives true, so the constructor skips onCreate, while the
     * update-recommended case gives false and setup continues.
     */
    private boolean processUnsupportedException(SsdkUnsupportedException e) {
        e.printStackTrace();
        int errType = e.getType();
        boolean retVal = true;

        /*
         * You may execute different procedures according to error types. Recommended: Notify the
         * problem to users, Provide up-to-date version information, Set the default settings if
         * Accessory is not supported or not installed on the device.
         */

        if (errType == SsdkUnsupportedException.VENDOR_NOT_SUPPORTED
                || errType == SsdkUnsupportedException.DEVICE_NOT_SUPPORTED) {
            Log.e(TAG, "This device does not support SAccessory.");
            closeConnection();
        } else if (errType == SsdkUnsupportedException.LIBRARY_NOT_INSTALLED) {
            Log.e(TAG, "You need to install SAccessory package to use this application.");
        } else if (errType == SsdkUnsupportedException.LIBRARY_UPDATE_IS_REQUIRED) {
            Log.e(TAG, "You need to update SAccessory package to use this application.");
        } else if (errType == SsdkUnsupportedException.LIBRARY_UPDATE_IS_RECOMMENDED) {
            Log.e(TAG,
                    "We recommend that you update your Samsung Accessory software before using this application.");
            retVal = false;
        }
        return retVal;

    }

    @Override
    public void releaseAgent() {
        Log.d(TAG, "releaseAgent");

        // Skipped once closeConnectionNewImpl has marked the agent as bound.
        if (!isBoundService)
            closeConnection();
        if (mSALocationHelper != null) {
            mSALocationHelper.stopRequestLocation();
            mSALocationHelper = null;
        }
        if (mTelephonyManager != null) {
            // Stops call-state callbacks before the reference is dropped.
            mTelephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
            mTelephonyManager = null;
        }

        if (mBroadcastReceiver != null) {
            // A single unregister removes both filters registered in onCreate.
            mContext.unregisterReceiver(mBroadcastReceiver);
        }
        // Checks isHeld first because the wake lock times out after 30 seconds and may already
        // have been released.
        if (wl != null && wl.isHeld()) {
            try {
                wl.release();
                wl = null;
            } catch (Exception e) {
                Log.d(TAG, "Exception e" + e);
            }
        }
        // The framework agent is released last, after this class has dropped its own listeners,
        // receiver and lock.
        super.releaseAgent();

        Log.d(TAG, "Service released");
    }

    /**
     * Creates the executor if it does not exist yet.
     *
     * @return always <code>true</code>
     */
    boolean closeConnection() {
        Log.d(TAG, "closeConnection: request");

        // Repeated calls keep the first executor instead of creating a new one.
        if (mExecutor == null) {
            mExecutor = new ScheduledThreadPoolExecutor(1);
        }

        return true;
    }

    /*
     * Marks the service as bound and creates the executor if it does not exist yet.
     */
    boolean closeConnectionNewImpl() {
        // Setting this flag first means releaseAgent will skip closeConnection from now on.
        isBoundService = true;
        Log.d(TAG, "closeConnectionNewImpl: request");

        if (mExecutor == null) {
            mExecutor = new ScheduledThreadPoolExecutor(1);
        }

        return true;
    }

    /**
     * Stores each established socket in mConnectionsMap under a new id. An error result or a null
     * socket is only logged, and the map is left unchanged.
     */
    @Override
    protected void onServiceConnectionResponse(final SAPeerAgent peerAgent, final SASocket socket,
            final int result) {
        Log.d(TAG, getClass().getSimpleName() + " - onServiceConnectionResponse result = " + result);
        if (result == SERVICE_CONNECTION_RESULT_OK) {
            if (socket != null) {
                mConnectionHandler = (FindMyPhoneProviderServiceConnectionHandler) socket;
                if (mConnectionsMap == null) {
                    mConnectionsMap = new ConcurrentHashMap<Integer, FindMyPhoneProviderServiceConnectionHandler>();
                }
                // The id is the low 8 bits of the current time in milliseconds, so it lies in
                // 0..255. For example, a time ending in 1234 ms gives 1234 & 255 = 210.
                mConnectionHandler.mConnectionId = (int) (System.currentTimeMillis() & 0xFF);
                Log.d(TAG, "onServiceConnection connectionID = "
                        + mConnectionHandler.mConnectionId);
                mConnectionsMap.put(mConnectionHandler.mConnectionId, mConnectionHandler);
            } else {
                Log.i(TAG, "SASocket object is null");
            }
        } else {
            Log.i(TAG, "onServiceConnectionResponse result error =" + result);
        }
    }

    /**
     * Broadcasts the found-device action and cancels the pending alert start and timeout. It
     * leaves mState unchanged.
     */
    private void handleFoundDeviceRsp(String data) {
        Log.i(TAG, " handleFoundDeviceRsp string received is : " + data);

          BroadcastHelper.sendBroadcast(getApplicationContext(), new Intent(
                  "com.samsung.appcessory.founddevice"));
        	
        /**
         * Stopping the timer when FONDDEVICE_RSP is received in less time
         */
        mFMDTimeOutHandler.removeCallbacksAndMessages(null);

    }

    
    /**
     * Runs after the 1000 ms delay, or from the replay queue, with the state already set to
     * STATE_PROCESS_START_ALERT. On success it replies 0 and opens the alert activity. On failure
     * it cancels both timers, replies 1 with the call state as the reason, and returns to idle.
     */
    private void handleStartAlertReq(String data) {
        SAFindMyPhonejSonDataModel.EasyFMPAlertReqPayload payload = new SAFindMyPhonejSonDataModel.EasyFMPAlertReqPayload();

        try {
            // A parse error is only logged. The payload then keeps its constructed values, which
            // are used here only in log lines.
            payload.fromJSON(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /* Check call State before proceeding */
        TelephonyManager telephone =
                (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service it replies failure with reason -1, and the state stays at
        // STATE_PROCESS_START_ALERT.
        if (telephone != null) {
                int state = telephone.getCallState();
            
                Log.i(TAG, "Telephony callstate= "+state+" Payload callstate= "+payload.getCallState());
            
	        // Only an idle call state proceeds. For example, an off-hook state of 2 leads to
	        // sendStartAlertRspJson(1, 2).
	        if(state == TelephonyManager.CALL_STATE_IDLE)
	        {
	        	// A device connected with the CONNECT_TYPE_SCS type starts the alert without
	        	// checking Bluetooth.
	        	int connectionType = getConnectedType();
	        	
	        	 Log.i(TAG,"connectionType is : " + connectionType);
                    if (connectionType == CONNECT_TYPE_SCS) {
                      Log.i(TAG,"time set is : " + payload.getMessageAlertTime());
                      sendStartAlertRspJson(0, state); //[0] : SUCCESS
                      Intent mStartIntent = new Intent(getApplicationContext(), SAFindMyPhoneProviderActivity.class);
                      mStartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                      getApplicationContext().startActivity(mStartIntent);
                    } else {
                    
                      // Stays 0 when there is no adapter or the adapter is off, and both of those
                      // cases fall through to the failure branch below.
                      int BTstatus = 0;
		      BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                      Log.i(TAG,"time set is : " + payload.getMessageAlertTime());

                      if (bluetoothAdapter != null) {
                        BTstatus = (bluetoothAdapter.isEnabled()) ? 1 : 0;
                        Log.d(TAG, "Bluetooth State :" + bluetoothAdapter.isEnabled());

                        if (BTstatus == 1) {
		            sendStartAlertRspJson(0, state); //[0] : SUCCESS
                            Intent mStartIntent = new Intent(getApplicationContext(), SAFindMyPhoneProviderActivity.class);
                            mStartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplicationContext().startActivity(mStartIntent);
                        }
                      }
                      // Reached when no adapter exists or Bluetooth is disabled. It cancels the
                      // timers so the three-minute timeout does not send a second, unrelated stop
                      // reply.
                      if (BTstatus == 0) {
                        mFMDTimeOutHandler.removeCallbacksAndMessages(null);
                        sendStartAlertRspJson(1, state); //[1] : FAIL
                        setState(STATE_IDLE);
                      }
                    }
	        } else {
                    mFMDTimeOutHandler.removeCallbacksAndMessages(null);
                    sendStartAlertRspJson(1, state); //[1] : FAIL 
                    setState(STATE_IDLE);
	        }
        } else {
        	Log.e(TAG, "Could not get the telephony reference");
	    sendStartAlertRspJson(1, -1); 
	}
    }
    
    /**
     * Registers the call listener, which removes itself after it has started a deferred alert.
     */
    private void registerWithTelephony()
    {
    	mTelephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
    /**
     * Sends response back to consumer.
     *
     * @param messageResult 0 for success; 1 for failure.
     * @param messageReason the call state, or -1 if it is unknown
     */
    public void sendStartAlertRspJson(int messageResult, int messageReason) {
        SAFindMyPhonejSonDataModel.FMPStartAlertRspPayload jsonResponse = new SAFindMyPhonejSonDataModel.FMPStartAlertRspPayload();

        jsonResponse.setMessageId("fmp-startalert-rsp");
        jsonResponse.setMessageResult(messageResult);
        jsonResponse.setMessageReason(messageReason);

        String response = "";
        try {
            response = jsonResponse.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMsg(response);
    }

    /**
     * The order matters: the broadcast comes first, then sendFMPStopRsp cancels the timers and
     * replies, and then setState(STATE_IDLE) may replay the next queued message.
     */
    private void handleStopAlertReq(String data) {
        Log.i(TAG, "handleStopAlertReq string received is : " + data);

      BroadcastHelper.sendBroadcast(getApplicationContext(), new Intent(
              "com.samsung.appcessory.founddevice"));

        sendFMPStopRsp();
        setState(STATE_IDLE);
    }

    /**
     * Runs from the 181000 ms runnable when no stop or found-device message arrived earlier. The
     * reply and state change are the same as for an explicit stop.
     */
    private void handleStopAlertTimeOut() {
        Log.i(TAG, "handleStopAlertTimeOut");
       
          /**
           * Sending broadcast when time out occurs and user does not
           * respond
           **/
        BroadcastHelper.sendBroadcast(getApplicationContext(), new Intent(
                "com.samsung.appcessory.founddevice"));

        sendFMPStopRsp();
        setState(STATE_IDLE);
    }

    /**
     * Sends plain text on FMP_CHANNEL_ID to each connection in a snapshot of the map keys. A
     * failure on one connection is logged, and the loop goes on to the next.
     */
    private void sendMsg(String stringToSend) {
        List<Integer> listConnections;
        if (mConnectionsMap != null) {
            // Copies the keys so that connections removed while sending do not affect the loop.
            listConnections = new ArrayList<>(mConnectionsMap.keySet());
            for (Integer s : listConnections) {
                mConnectionHandler = mConnectionsMap.get(s);

                try {
                    Log.i(TAG, "sendMsg:" + stringToSend);
                    if (mConnectionHandler != null) {
                        mConnectionHandler.send(FMP_CHANNEL_ID, stringToSend.getBytes());
                    }
                } catch (IllegalArgumentException | IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.i(TAG, "no connection");
        }
    }

    /**
     * Same loop as sendMsg, but uses secureSend. The location, location-setting and location-share
     * replies go through this path.
     */
    private void secureSendMsg(String stringToSend) {
        List<Integer> listConnections;
        if (mConnectionsMap != null) {
            listConnections = new ArrayList<>(mConnectionsMap.keySet());
            for (Integer s : listConnections) {
                mConnectionHandler = mConnectionsMap.get(s);

                try {
                    Log.i(TAG, "secureSendMsg:" + stringToSend);
                    if (mConnectionHandler != null) {
                        mConnectionHandler.secureSend(FMP_CHANNEL_ID, stringToSend.getBytes());
                    }
                } catch (IllegalArgumentException | IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.i(TAG, "no connection");
        }
    }

    /**
     * Builds a reply by splitting val on ':' into three possible shapes. Text containing
     * "founddevice" gives a request payload with id tokens[0]. Text with a second token gives a
     * mode reply whose mode is tokens[1]. Otherwise it gives a plain success reply with reason
     * "0". For example, "fmp-stopalert-rsp" has no colon, so it yields the plain success payload.
     */
    private String getJSON(String val) {
        String jSonString = "";
        String[] tokens = val.split(":");

        if (val.contains("founddevice")) {
            SAFindMyPhonejSonDataModel.EasyFMPReqPayload payload = new SAFindMyPhonejSonDataModel.EasyFMPReqPayload();

            // Only the part before the first colon is used as the message id.
            payload.setMessageId(tokens[0]);

            try {
                jSonString = payload.toJSON().toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (tokens.length > 1) {
                if (tokens[1] != null) {
                    SAFindMyPhonejSonDataModel.EasyFMPGetModeRspPayload payload = new SAFindMyPhonejSonDataModel.EasyFMPGetModeRspPayload();

                    payload.setMessageId(tokens[0]);
                    payload.setMessageResult("success");
                    payload.setMessageReason("0");
                    payload.setMessageDeviceMode(tokens[1]);

                    try {
                        jSonString = payload.toJSON().toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } else {
                SAFindMyPhonejSonDataModel.EasyFMPRspPayload payload = new SAFindMyPhonejSonDataModel.EasyFMPRspPayload();

                payload.setMessageId(tokens[0]);
                payload.setMessageResult("success");
                payload.setMessageReason("0");

                try {
                    jSonString = payload.toJSON().toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return jSonString;
    }

    /**
     * Stores the text, cuts it at the last "msgId": marker and matches ids against the remaining
     * tail using contains. For example, {"msgId":"fmp-stopalert-req"} leaves the tail
     * "fmp-stopalert-req"} with its quotes, which matches the stop branch. Text without the marker
     * is matched as a whole.
     */
    private void onDataAvailableonChannel(final String data) {
        Log.i(TAG, "onDataAvailableonChannel:data=" + data);
        dataInput = data;
        int state;
        final String[] tokens = data.split("\"msgId\":");
        final String jSonString = tokens[tokens.length - 1];
        // With the screen pinned, it resets to idle and drops the queue. A start request gets a
        // failure reply with reason -1, a stop request gets the stop reply, and any other message
        // is ignored.
        if(isAppInLockTaskMode()){
            Log.d(TAG, " FMD alert does not work when screen is pinned + isAppInLockTaskMode "+isAppInLockTaskMode());
            setState(STATE_IDLE);
            mMessageQ.clear();
            if(jSonString.contains("fmp-startalert-req")){
                sendStartAlertRspJson(1, -1); //[1] : FAIL
            }else if (jSonString.contains("fmp-stopalert-req")){
                sendFMPStopRsp();
            }
        } else {
            state = getState();
            Log.d(TAG, "currState" + state);
            // While a start or stop is being processed, only the three alert message types are
            // queued. Manager requests arriving in this window are dropped.
            if (state == STATE_PROCESS_START_ALERT || state == STATE_PROCESS_STOP_ALERT) {
                Log.d(TAG, "Previous received message is in process, so caching the received message");
                if (jSonString.contains("fmp-startalert-req")) {
                    mMessageQ.add(MSG_START_ALERT_REQ);
                } else if (jSonString.contains("fmp-stopalert-req")) {
                    mMessageQ.add(MSG_STOP_ALERT_REQ);
                } else if (jSonString.contains("fmp-founddevice-rsp")) {
                    mMessageQ.add(MSG_FOUND_DEVICE_RSP);
                }
            } else {
                if (jSonString.contains("fmp-startalert-req")) {
                    /**
                     * Start the alert after a delay and schedule the alert timeout
                     */
                    mFMDTimeOutHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            setState(STATE_PROCESS_START_ALERT);
                            handleStartAlertReq(data);
                        }
                    }, ALERT_DELAY);
                    // Cancelled by the removeCallbacksAndMessages calls in the stop reply, the
                    // found-device handler and the start failure paths. Otherwise it fires 181000
                    // ms after the request arrives.
                    mFMDTimeOutHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            handleStopAlertTimeOut();
                        }
                    }, ALERT_TIMEOUT);
                } else if (jSonString.contains("fmp-stopalert-req")) {
                   // A stop is handled right away, with no delay.
                   setState(STATE_PROCESS_STOP_ALERT);
                   handleStopAlertReq(data);
                } else if (jSonString.contains("fmp-founddevice-rsp")) {
                    Log.d(TAG, "inside fmp-founddevice-rsp");
                    // Marks the agent as bound before handling, so releaseAgent will skip
                    // closeConnection afterwards.
                    closeConnectionNewImpl();
                    handleFoundDeviceRsp(data);
                } else if (jSonString.contains("mgr_fmd_host_number_req")) {
                    handleHostNoReq();
                } else if (jSonString.contains("mgr_host_location_req")) {
                    handleHostLocationReq();
                } else if (jSonString.contains("mgr_location_share_setting_req")) {
                    handleLocationGetReq();
                } else if (jSonString.contains("mgr_location_setting_get_req")) {
                    handleGetLocationSettings();
                } else if (jSonString.contains("mgr_location_setting_set_req")) {
                    // Disables the keyguard and wakes the screen so that the location settings
                    // screen can be shown on a locked phone. The screen-off receiver re-enables
                    // the keyguard later.
                    KeyguardManager keyguardManager = (KeyguardManager) getApplicationContext()
                            .getSystemService(Context.KEYGUARD_SERVICE);
                    keyguardLock = keyguardManager.newKeyguardLock(TAG);
                    keyguardLock.disableKeyguard();

                    PowerManager pm = (PowerManager) mContext.getSystemService(
                            Context.POWER_SERVICE);
                    wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                                    PowerManager.ACQUIRE_CAUSES_WAKEUP,
                            "FMD_ShowOnDevice"
                    );
                    int screen_on_timeout = 30000;
                    Settings.System.getInt(
                            mContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
                    // The wake lock releases itself after 30000 ms (30 s) even if releaseAgent
                    // never runs.
                    wl.acquire(screen_on_timeout);
                    final Intent mStartIntent1 = new Intent(
                            android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    mStartIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(mStartIntent1);
                    // The reply is sent right after the settings screen opens; it does not wait
                    // for the user to change anything.
                    sendLocationSettingsResponseJson();
                }
            }
        }
    }

    /**
     * From API 23 it reports any lock-task state other than NONE. On API 21 and 22 it uses the
     * older boolean call. Below API 21 it always returns false.
     */
    private boolean isAppInLockTaskMode() {
        Log.d(TAG, " isAppInLockTaskMode");
        boolean isInLock = false;
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isInLock = (am.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isInLock = am.isInLockTaskMode();
        }
        return isInLock;
    }

    /**
     * Sends an acknowledgement with only the message id set, using secureSend.
     */
    private void sendLocationSettingsResponseJson() {
        SAFindMyPhonejSonDataModel.LocationSettingSetResponse locationSettingSetResponse = new SAFindMyPhonejSonDataModel.LocationSettingSetResponse();
        locationSettingSetResponse.setMessageId("mgr_location_setting_set_res");
        String response = "";
        try {
            response = locationSettingSetResponse.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"response sent is " + response);
        secureSendMsg(response);
    }


    /**
     * Turns three checks into 0/1 flags. For example, with location on in battery-saving mode on a
     * phone whose manufacturer is "samsung", it sends locationMode 1, highaccuracy 0 and remote 1.
     */
    private void handleGetLocationSettings() {
        int locationMode = 0;
        int highaccuracy = 0;
        int remote = 0;
        boolean isLocationOn = getPhoneLocSetting();
        boolean highacc = isHighAccuracyLocationModeOn();
        boolean remoteSupported = isSamsungDevice();
        if (isLocationOn) {
            locationMode = 1;
        }
        if (highacc) {
            highaccuracy = 1;
        }
        if (remoteSupported) {
            remote = 1;
        }

        SAFindMyPhonejSonDataModel.FMDLocationSettingGetResponse fmdLocationSettingGetResponse = new SAFindMyPhonejSonDataModel.FMDLocationSettingGetResponse();
        fmdLocationSettingGetResponse.setLocationMode(locationMode);
        fmdLocationSettingGetResponse.setHighaccuracyMode(highaccuracy);
        fmdLocationSettingGetResponse.setRemoteMode(remote);
        String response = "";
        try {
            response = fmdLocationSettingGetResponse.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG , "handleGetLocationSettings jdoe locationMode "+ locationMode + " highaccuracy "+ highaccuracy +
        		"remote supported"+remote );
        secureSendMsg(response);
    }


    /**
     * Returns true below API 19, and also when the LOCATION_MODE setting is missing, because the
     * default passed in is high accuracy. Any other stored mode gives false.
     */
    boolean isHighAccuracyLocationModeOn()
    {
    Log.d(TAG,"isHighAccuracyLocationModeOn()");

    	boolean isHighAccuracy = true;
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    	{
    		int accuracyMode = Settings.Secure.getInt(getApplicationContext().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
    		if(accuracyMode != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
    		{
    			isHighAccuracy = false;
    		}
    	}
    	return isHighAccuracy;
    }

    /**
     * Exact, case-sensitive match of Build.MANUFACTURER. The result decides the remote flag and
     * whether handleHostLocationReq may switch location on by itself.
     */
    private boolean isSamsungDevice() {
        Log.d(TAG,"isSamsungDevice");
        return Build.MANUFACTURER.equals("samsung");
    }
    /**
     * Replies with the line-1 number, or "unknown_number" when it is null or empty, using the
     * plain send path.
     */
    private void handleHostNoReq() {

        String mPhoneNumber = null;
        TelephonyManager tManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
         mPhoneNumber =  tManager.getLine1Number();
        Log.d(TAG, "mPhoneNumber= "+mPhoneNumber);
        
        if(mPhoneNumber == null || mPhoneNumber.length() == 0)
        {
            mPhoneNumber = "unknown_number";
        }
            SAFindMyPhonejSonDataModel.FMPHostNumberResponse jsonRsp;
            jsonRsp = new SAFindMyPhonejSonDataModel.FMPHostNumberResponse();
            jsonRsp.setHostNumber(mPhoneNumber);

        Log.i("msgid:" + jsonRsp.msgId, "hostnumber:" + jsonRsp.hostNumber);
        String response = "";
        try {
            response = jsonRsp.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMsg(response);
    }

    /**
     * Sends the location-share setting as 0 or 1 through secureSend.
     */
    private void sendHMLocationResponseJson(int hmlocsetting) {
        Log.d(TAG, "sendHMLocationResponseJson");
        SAFindMyPhonejSonDataModel.FMPLocationSettingResoponse jsonResponse = new SAFindMyPhonejSonDataModel.FMPLocationSettingResoponse();
        jsonResponse.setHMLocSetting(hmlocsetting);

        String response = "";
        try {
            response = jsonResponse.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        secureSendMsg(response);
    }

    /**
     * Builds the host-location reply. The HM setting is fixed at 1, and failure callers pass -1.0
     * coordinates and null address fields.
     */
    private void sendLocationResponseJson(long msgTime, int result, int phonelocsetting, double latitude, double longitude, String address, String city, String country) {
        Log.d(TAG, "sendLocationResponseJson..");
        SAFindMyPhonejSonDataModel.FMPHostLocationResponse jsonResponse = new SAFindMyPhonejSonDataModel.FMPHostLocationResponse();
        jsonResponse.setTime(msgTime);
        jsonResponse.setResult(result);//[0] : SUCCESS, [1] : FAIL
        jsonResponse.setHMLocSetting(1); //HMLocSetting is true
        jsonResponse.setPhoneLocSetting(phonelocsetting);
        jsonResponse.setLatitude(latitude);
        jsonResponse.setLongitude(longitude);
        jsonResponse.setAddress(address);
        jsonResponse.setCity(city);
        jsonResponse.setCountry(country);

        String response = "";
        try {
            response = jsonResponse.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        secureSendMsg(response);
    }


    /**
     * locState is the constant "true", so the branch depends only on the phone setting. If
     * location is on, it starts a fix. If it is off on a device whose manufacturer is "samsung",
     * it switches location on, marks the request, and starts a fix when the switch reports 1. On
     * any other device it sends a failure reply at once with phonelocsetting 0.
     */
    private void handleHostLocationReq() {
        Log.d(TAG, "handleHostLocationReq");
        String locState = "true";
        int phonelocsetting = 0;
        boolean isPhoneLocationOn = getPhoneLocSetting();
        if (isPhoneLocationOn) {
            phonelocsetting = 1;
        }

        if (locState.equals("true") && isPhoneLocationOn) {
            mSALocationHelper = new SAFMDLocationHelper(mContext, mHandler);
            mSALocationHelper.startRequestLocation();
        } else {
            /* Turn on location setting for samsung device */
            if (isSamsungDevice()) {
                // Set before switching, so the mHandler cases know to switch location back off
                // after they reply.
                manualLocationOn = true;
                phonelocsetting = turnLocationOnOffForSamsungDevice(LOCATION_ON);
                Log.d(TAG, "phonelocsetting" + phonelocsetting);
                if (phonelocsetting == 1) {
                    mSALocationHelper = new SAFMDLocationHelper(mContext, mHandler);
                    mSALocationHelper.startRequestLocation();
                }
            } else {
                sendLocationResponseJson(System.currentTimeMillis(), 1, phonelocsetting, -1.0, -1.0, null, null, null);
            }
        }
    }

    /**
     * From API 19 it writes LOCATION_MODE as high accuracy or off. Below that it toggles the GPS
     * provider. Only the exact string "on" enables; any other value disables. The two version
     * branches cover every SDK level, so either branch returns 1.
     */
    private int turnLocationOnOffForSamsungDevice(String status) {
        Log.d(TAG, "turnLocationOnOffForSamsungDevice with status " +status);
        int retStatus = 0; /* Failure to turn on/ turn off the GPS for Samsung device */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            /* status - "on" or "off" */
            Log.d(TAG, "APK level 19 or above");
            Settings.Secure.putInt(getApplicationContext().getContentResolver(),Settings.Secure.LOCATION_MODE, status.equals("on") ? Settings.Secure.LOCATION_MODE_HIGH_ACCURACY : Settings.Secure.LOCATION_MODE_OFF);
            retStatus = 1; /* For success */
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Log.d(TAG, "APK level below 19");
            Settings.Secure.setLocationProviderEnabled(getApplicationContext().getContentResolver(), LocationManager.GPS_PROVIDER, status.equals("on"));
            retStatus = 1;
        }
        return retStatus;
    }


    /**
     * Only an exact "false" maps to 0. Any other stored text, such as "true", maps to 1, while a
     * missing or empty value has already become "false" in getHMlocSetting.
     */
    private void handleLocationGetReq() {
        int hmlocationsetting = 1;
        if (getHMlocSetting().equals("false"))
            hmlocationsetting = 0;
        sendHMLocationResponseJson(hmlocationsetting);
    }

    /**
     * Below API 19, location counts as on when the allowed-providers list mentions gps or network.
     * From API 19, only the high-accuracy, sensors-only and battery-saving modes count as on. A
     * missing LOCATION_MODE setting returns false.
     */
    @SuppressLint("InlinedApi")
    private boolean getPhoneLocSetting() {
        boolean isPhoneLocationOn = false;
        Log.d(TAG, "Host android version:  " + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String providers = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            Log.d(TAG, "GPS providers=" + providers);
            if (TextUtils.isEmpty(providers)) {
                isPhoneLocationOn = false;
            } else {
                if (providers.contains("gps") || providers.contains("network")) {
                    isPhoneLocationOn = true;
                }
            }
        } else {
            /*
             * If device version is KITKAT then we will be using LOCATION_MODE
			 */
            int locationMode;
            try {
                locationMode = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                Log.e(TAG, "LOCATION_MODE preference settings not available");
                e.printStackTrace();
                return isPhoneLocationOn;
            }
            Log.d(TAG, "GPS locationMode=" + locationMode);
            switch (locationMode) {
                case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
                case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
                case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
                    isPhoneLocationOn = true;
                    break;
                default:
                    break;
            }
        }
        return isPhoneLocationOn;
    }

    /**
     * Reads the share flag from a system setting. Null or empty becomes "false", and any other
     * text is returned unchanged.
     */
    private String getHMlocSetting() {
        String locState = Settings.System.getString(mContext.getContentResolver(), "cmw_location_share_info");
        Log.d(TAG, "Location share setting from HM is " + locState);
        if (locState == null || locState.isEmpty()) {
            locState = "false";
        }
        return locState;
    }

    /**
     * getJSON receives text with no colon and no "founddevice", so the reply is the plain success
     * payload. The timers are cancelled before sending so the timeout cannot send a second stop
     * reply.
     */
    private void sendFMPStopRsp() {
        String stringToSend = getJSON("fmp-stopalert-rsp");
        Log.i(TAG, "sending stop alert rsp");

        /**
         * Stopping the timer when STOP ALERT RESPONSE is sent at correct time
         */
        mFMDTimeOutHandler.removeCallbacksAndMessages(null);

        sendMsg(stringToSend);
    }

    /**
     * Sends the found-device request only while the state is STATE_ALERTING. In any other state
     * the call does nothing.
     */
    public void sendFoundDeviceReq(int result) {
    	Log.i(TAG, "sending found device req at "+result+"getState() "+getState());
    	if(getState() == STATE_ALERTING) {
	        SAFindMyPhonejSonDataModel.FMPFoundDeviceRequest jsonMsg = new SAFindMyPhonejSonDataModel.FMPFoundDeviceRequest();
	        jsonMsg.setMessageResult(result);
	        String response = "";
	        try {
	            response = jsonMsg.toJSON().toString();
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	        sendMsg(response);
    	}
    }

    /**
     * Requests a service connection to every peer found. Each other result only shows a toast.
     */
    @Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
        if ((result == SAAgentV2.PEER_AGENT_FOUND) && (peerAgents != null)) {
            for (SAPeerAgent peerAgent : peerAgents) {
                requestServiceConnection(peerAgent);
                Log.i(TAG,
                        "onPeerAgentAvailable: Use this info when you want provider to initiate peer id = "
                                + peerAgent.getAccessory().getProductId());
                Log.i(TAG,
                        "onPeerAgentAvailable: Use this info when you want provider to initiate peer name= "
                                + peerAgent.getAccessory().getName());
            }
        } else if (result == SAAgentV2.FINDPEER_DEVICE_NOT_CONNECTED) {
            Toast.makeText(getApplicationContext(), "FINDPEER_DEVICE_NOT_CONNECTED",
                    Toast.LENGTH_LONG).show();
        } else if (result == SAAgentV2.FINDPEER_SERVICE_NOT_FOUND) {
            Toast.makeText(getApplicationContext(), "FINDPEER_SERVICE_NOT_FOUND",
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getApplicationContext(), "No peers found", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Accepts every incoming request that has a non-null peer.
     */
    @Override
    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
        if (peerAgent != null) {
            acceptServiceConnectionRequest(peerAgent);
        }
    }

    /**
     * After the new state is stored, entering idle or alerting replays one queued message, and
     * each replay can chain further ones. For example, with a queue of [START, STOP] and the state
     * set to idle, START is replayed; if it fails it sets idle again, and that replays STOP.
     */
    public void setState(int newState) {
        Log.d(TAG, "oldState=" + mState + " newState=" + newState);
        mState = newState;
        if ((mState == STATE_IDLE || mState == STATE_ALERTING) && !mMessageQ.isEmpty()) {
            processCache();
        }
    }

    /**
     * Takes at most one code per call. A replayed found-device message does not change the state,
     * so the rest of the queue waits for the next setState into idle or alerting.
     */
    private void processCache() {
        if(mMessageQ != null) {
	        Integer topM = mMessageQ.poll();
	        if(topM != null) {
	        	int topMsg= topM;
	        	Log.d(TAG, "processCache:msg="+topMsg);
	        	if (topMsg == MSG_START_ALERT_REQ) {
	        		setState(STATE_PROCESS_START_ALERT);
	        		handleStartAlertReq(dataInput); 
	        	} else if(topMsg == MSG_STOP_ALERT_REQ) {
	        		setState(STATE_PROCESS_STOP_ALERT);
	        		handleStopAlertReq(dataInput);
	        	} else if(topMsg == MSG_FOUND_DEVICE_RSP) {
	        		handleFoundDeviceRsp(dataInput);
	        	}
	        }
        }
    }

    private int getState() {
        return mState;
    }


    /**
     * One socket per peer connection. Received bytes go to the dispatcher, and a lost connection
     * removes its map entry.
     */
    private class FindMyPhoneProviderServiceConnectionHandler extends SASocket {
        /**
         * Assigned in onServiceConnectionResponse, and used as this socket's key when the
         * connection is lost.
         */
        private int mConnectionId;

        public FindMyPhoneProviderServiceConnectionHandler() {
            super(FindMyPhoneProviderServiceConnectionHandler.class.getName());
        }

        @Override
        public void onError(int channelId, String errorString, int error) {
            Log.e(TAG, "Connection is not alive ERROR: " + errorString + "  " + error);
        }

        @Override
        public void onReceive(final int channelId, final byte[] data) {
            Log.i(TAG, "onReceive ENTER channel = " + channelId);

            // Decoded with the platform default charset, which is UTF-8 on Android.
            final String strToUpdateUI = new String(data);
            onDataAvailableonChannel(strToUpdateUI);
        }

        @Override
        public void onServiceConnectionLost(final int errorCode) {
            Log.e(TAG, "onServiceConectionLost  for mConnectionId = " + mConnectionId
                    + "error code =" + errorCode);
            // For this error code it also broadcasts the found-device action before the connection
            // is dropped.
            if (errorCode == 521) {
                BroadcastHelper.sendBroadcast(getApplicationContext(), new Intent(
                        "com.samsung.appcessory.founddevice"));
            }
            if (mConnectionsMap != null) {
                Log.d(TAG, "Removing key=" + mConnectionId);
                // Removes only this socket's entry. Other connections stay available for sending.
                mConnectionsMap.remove(mConnectionId);
            }
         closeConnection();
        }
    }

      /**
       * Closes and removes every connection in a snapshot of the keys, then calls closeConnection
       * to make sure the executor exists.
       */
      private class closeConnectionTask implements Runnable {
          @Override
          public void run() {
              Log.i(TAG, "closeConnectionTask");
              if (mConnectionsMap != null) {
                  List<Integer> listConnections = new ArrayList<Integer>(mConnectionsMap.keySet());
                  for (Integer s : listConnections) {
                      Log.d(TAG, "SAP close Connection for key=" + s);
                      mConnectionsMap.get(s).close();
                      mConnectionsMap.remove(s);
                  }
              } else {
                  Log.i(TAG, "mConnectionsMap is null");
              }
              closeConnection();
          }
      }
}
