/*
 * Runs the provider side of an accessory-protocol service that answers a connected peer's requests
 * for location updates, GPS assistance data, location settings, exercise tracking, map images, NTP
 * time and PDC scale-factor info. Text arriving on a connection is matched by tag in
 * onDataAvailableonChannel, parsed into a request object and posted as a numbered Message to
 * ProvideHandler, which runs on a private Looper thread. Odd 'what' codes are requests and the
 * next even code is the matching response, with 70 reserved for an internal stop-self. Handler
 * cases either call a helper service directly or run blocking downloads on the AsyncTask pool
 * under a shared wake lock and post the result back. Response cases serialize a JSON model and
 * write it to the peer through sendMessageToConsumer, while paired timeout runnables and the
 * *_flag fields decide whether a late worker result is sent or dropped.
 */
package com.samsung.accessory.saproviders.salbsserver;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.samsung.accessory.saproviders.salbsserver.service.SALbsServerExerciseInfoService;
import com.samsung.accessory.saproviders.salbsserver.service.SALbsServerFileTransferService;
import com.samsung.accessory.saproviders.salbsserver.service.SALbsServerGpsPlusDownloadService;
import com.samsung.accessory.saproviders.salbsserver.service.SALbsServerHereMapDownloadService;
import com.samsung.accessory.saproviders.salbsserver.service.SALbsServerLocationInfoService;
import com.samsung.accessory.saproviders.salbsserver.service.SALbsServerNtpTimeService;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

public class SALbsServerProviderImpl extends SAAgentV2 {
    private static final String WAKELOCK_KEY = "SALbsServerProviderImpl";
    private static final String updateDate = "180619";
    /**
     * Returned from onBind, so in-process clients can reach this instance through
     * LocalBinder.getService().
     */
    private final IBinder mBinder = new LocalBinder();
    private Context mContext;
    /**
     * Thread that runs msgRunnable's Looper; null means no thread has been started, which
     * initLbsServerHandlerThread checks before starting one, and onDestroy resets it so a later
     * request can start a fresh thread.
     */
    private Thread msgThread = null;
    /**
     * Captured inside msgRunnable on the looper thread; quitting it in onDestroy ends
     * Looper.loop() and lets that thread finish.
     */
    private Looper mLooper = null;

    /**
     * Created on the looper thread, so it stays null until that thread has run; entry points such
     * as onDataAvailableonChannel check it before posting and retry thread start-up when it is
     * missing.
     */
    private ProvideHandler mProvideHandler = null;
    private SALbsServerLocationInfoService mLocationInfoService;
    private SALbsServerFileTransferService mFileTransferService;
    private SALbsServerGpsPlusDownloadService mGpsPlusDownloadService;
    private SALbsServerExerciseInfoService mExerciseInfoService;
    private SALbsServerHereMapDownloadService mHereMapDownloadService;
    private SALbsServerNtpTimeService mNtpTimeService;

    /**
     * Each flag is set to 1 when its timeout runnable is posted and back to 0 when the matching
     * completion case handles a result; the GPS and map workers read their flag to choose between
     * posting the result and discarding the downloaded data.
     */
    private int mGpsPlusTimeoutTask_flag = 0;
    private int mHereMapTimeoutTask_flag = 0;
    private int mNtpTimeoutTask_flag = 0;
    /**
     * Milliseconds between starting the NTP request and reading its result, written by the NTP
     * worker and reported in the next successful NTP reply built in case 14.
     */
    private int mUncertainty = 0;
    /**
     * Result of isNetworkAvailable() from the last NTP worker; case 14 checks for 1 and otherwise
     * replaces a failure code with reason 3.
     */
    private int mNetworkAvaliable = 0;
    /**
     * Set when case 13 accepts a request and cleared at the end of case 14, so another NTP request
     * arriving in between is ignored.
     */
    private boolean isNtpTaskRunning = false;
    /**
     * Set by handleRequestPdc; PdcRefreshTask keeps rescheduling itself while it is true.
     */
    private boolean isPdcEnabled = false;
    public static final int LBSSERVER_CHANNEL_ID = 169;
    /**
     * Decimal text of the newest connection's id; sendMessageToConsumer parses it back to an int
     * to find the socket, and clearing it on error or loss makes every later send return without
     * writing.
     */
    private static String connectedPeerId;
    /**
     * Static and reference counted: each acquire in a download or NTP handler is paired with a
     * release in its worker, and the lock stays held while any count remains.
     */
    private static PowerManager.WakeLock mWakeLock;
    private static String TAG = "SALbsServerProviderImpl";
    /**
     * Created lazily on the first successful connection and keyed by the connection id; being
     * static, it is shared by every instance of this class.
     */
    static HashMap<Integer, LbsServerProviderConnection> mConnectionsMap = null;
    /**
     * Peer of the latest successful connection, used as the target of the file transfers started
     * in cases 4 and 12.
     */
    private SAPeerAgent mPeerAgent;

    /**
     * Hands the connection class to SAAgentV2 so the SDK can build an LbsServerProviderConnection
     * for each accepted socket, then runs onCreate; any exception during this set-up is only
     * printed.
     */
    public SALbsServerProviderImpl(Context context) {
        super(TAG, context, LbsServerProviderConnection.class);
        try {
            mContext = context;
            onCreate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void releaseAgent() {
        Log.d(TAG, "releaseAgent()");
        onDestroy();
        super.releaseAgent();
    }

    /**
     * Asks the location service to check the GPS and network providers; it runs only when both the
     * service and the handler exist, which means the looper thread has already built them.
     */
    private void initLbsServerProvider() {
        try {
            if (mLocationInfoService != null && mProvideHandler != null) {
                mLocationInfoService.checkPreCondition(LocationManager.GPS_PROVIDER);
                mLocationInfoService.checkPreCondition(LocationManager.NETWORK_PROVIDER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the looper thread at most once per msgThread value; while msgThread is non-null,
     * repeated calls from onStartCommand, onServiceConnectionResponse or onDataAvailableonChannel
     * do nothing.
     */
    private void initLbsServerHandlerThread() {
        Log.d(TAG, "initLbsServerHandlerThread of LbsServerProvider");
        // create new thread for LBSServer handler
        try {
            if (msgThread == null) {
                Log.d(TAG, "new Thread for LbsServerHandler");
                msgThread = new Thread(msgRunnable, "THR:SALbsServerProvider");
                msgThread.start();
            }
        } catch (IllegalThreadStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels a pending stop-self message (what 70) queued by onServiceConnectionLost, so a
     * restart within that delay keeps the agent alive, then makes sure the looper thread exists.
     */
    public void onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand of LbsServerProvider");

        if (mProvideHandler != null) {
            try {
                // 70: stop self service
                if (mProvideHandler.hasMessages(70)) {
                    toastMsg("[CMD INTERNAL Removed ServiceStopSelf Timer]");
                    mProvideHandler.removeMessages(70);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        initLbsServerHandlerThread();
    }

    /**
     * Switches mContext to the application context and builds a partial wake lock; with reference
     * counting on, the lock is only freed after as many release calls as acquire calls.
     */
    public void onCreate() {
        mContext = getApplicationContext();
        Log.d(TAG, "On Create of LbsServerProvider");

        mWakeLock = ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);
        mWakeLock.setReferenceCounted(true);
    }

    /**
     * Stops running location and exercise work through removeCurrentService("onDestroy"), whose
     * only return value is 0, so the teardown block runs each time: the looper is quit, helper
     * services and the handler are dropped, and the wake lock is released once if held.
     */
    public void onDestroy() {
        Log.i(TAG, "Service Stopped.");
        int result = removeCurrentService("onDestroy");
        if(result == 0) { // when finish service, all previously work must be ended
            try {
                if (mLooper != null) {
                    // Quitting makes Looper.loop() in msgRunnable return without handling the
                    // messages still queued, so pending timeouts and the stop-self message are
                    // discarded.
                    mLooper.quit();
                }
                mProvideHandler = null;
                msgThread = null;
                
                mLocationInfoService = null;
                mFileTransferService = null;
                mGpsPlusDownloadService = null;
                mExerciseInfoService = null;
                mHereMapDownloadService = null;
                mNtpTimeService = null;

                // A single release here gives back one count of the reference-counted lock.
                if (mWakeLock != null && mWakeLock.isHeld()) {
                    mWakeLock.release();
                }

            } catch (Exception e) {
				e.printStackTrace();
			}
        }
    }

    /**
     * Body of the looper thread: prepares a Looper, creates ProvideHandler bound to it, builds
     * each helper service only if it is missing, then blocks in Looper.loop(). The location and
     * exercise services receive the handler so they can post their own messages to it.
     */
    private final Runnable msgRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "Start msgRunnable of LbsServerProvider");

            Looper.prepare();
            mLooper = Looper.myLooper();
            
            if (mProvideHandler == null) {
                // The handler's no-argument constructor binds it to the Looper just prepared on
                // this thread, so handleMessage runs here and not on the thread that posted the
                // message.
                mProvideHandler = new ProvideHandler();
            }

            if (mLocationInfoService == null) {
                mLocationInfoService = new SALbsServerLocationInfoService(mContext, mProvideHandler);
            }
            
            if (mFileTransferService == null) {
				mFileTransferService = new SALbsServerFileTransferService(mContext);
			}
            
            if (mGpsPlusDownloadService == null) {
				mGpsPlusDownloadService = new SALbsServerGpsPlusDownloadService();
            }
            
            if (mExerciseInfoService == null) {
                mExerciseInfoService = new SALbsServerExerciseInfoService(mContext, mProvideHandler);
            }

            if (mHereMapDownloadService == null) {
                mHereMapDownloadService = new SALbsServerHereMapDownloadService(mContext);
            }

            if (mNtpTimeService == null) {
                mNtpTimeService = new SALbsServerNtpTimeService(mContext);
            }

            // Blocks here dispatching messages until onDestroy calls mLooper.quit().
            Looper.loop();
        }
    };

    /**
     * Handles a location request with the method in arg1 and the command in arg2: 1 starts updates
     * with the request's interval and batching interval, 2 stops the method, 3 restarts a running
     * method with a new interval, and 4 changes the batching interval. Other command values do
     * nothing. Start results are only logged: 0 is success, a positive value is a failure code and
     * a negative value is unexpected.
     */
    private void handleRequestLocation(Message msg) {
        // batchingInterval starts at 0, so command 3 restarts a method without batching unless
        // that method is already batching.
        int mMethod, mCommand, interval, batchingInterval = 0;
        mMethod = msg.arg1;
        mCommand = msg.arg2;
        
        if (mCommand == 1) { // start
            SALbsServerjSonDataModel.LocReq tLocReq = (SALbsServerjSonDataModel.LocReq) msg.obj;
            interval = tLocReq.getInterval();
            batchingInterval = tLocReq.getBatchingInterval();

            Log.d(TAG, "reqInterval : " + interval + ", reqBatchingInterval : " + batchingInterval);

            int result = mLocationInfoService.updateLocation(mMethod, interval, batchingInterval);
            if (result == 0) {
                toastMsg("[location start] Method : " + mMethod + ", Interval : " + interval + ", BatchingInterval : " + batchingInterval);
            } else if (result > 0) {
                Log.d(TAG, "[Location start Failed] resultCode : " + result);
                toastMsg("[Location start Failed] resultCode : " + result);
            } else {
                Log.d(TAG, "Unexpected result for LocationRequestStart");
                toastMsg("Unexpected result for LocationRequestStart");
            }
            
        } else if (mCommand == 2) { // stop
            toastMsg("[location stop] method : " + mMethod);
            mLocationInfoService.removeLocation(mMethod);

        } else if (mCommand == 3) { // interval change
            // Command 3 applies only to a running method; the current batching interval is read
            // before removeLocation, so a method batching at 60 that asks for interval 5 is
            // restarted as updateLocation(method, 5, 60).
            if (mLocationInfoService.getRunningStatus(mMethod) == true) {
                SALbsServerjSonDataModel.LocReq tLocReq = (SALbsServerjSonDataModel.LocReq) msg.obj;
                interval = tLocReq.getInterval();
                if (mLocationInfoService.getBatchingStatus(mMethod) == true) {
                    batchingInterval = mLocationInfoService.getBatchingInterval(mMethod);
                }
                mLocationInfoService.removeLocation(mMethod);

                Log.d(TAG, "reqInterval : " + interval);
                int result = mLocationInfoService.updateLocation(mMethod, interval, batchingInterval);
                
                if (result == 0) {
                    toastMsg("[location interval changed] method: " + mMethod + " Interval: " + interval);
                } else {
                    Log.d(TAG, "Failed to change interval value");
                    toastMsg("Failed to change interval value");
                }
            } else {
                Log.d(TAG, "Method :" + mMethod + ", is not running now");
                toastMsg("Method :" + mMethod + ", is not running now");
            }
            
        } else if (mCommand == 4) { // batching interval change
            // Accepted when either method 1 or method 2 is running, whichever method the request
            // names; the new batching interval is then applied to the requested method.
            if ((mLocationInfoService.getRunningStatus(1) == true)
                    || (mLocationInfoService.getRunningStatus(2) == true)) {
                SALbsServerjSonDataModel.LocReq tLocReq = (SALbsServerjSonDataModel.LocReq) msg.obj;
                batchingInterval = tLocReq.getBatchingInterval();

                mLocationInfoService.changeBatchingInterval(mMethod, batchingInterval);

                Log.d(TAG, "[location Batching Interval changed] Interval: " + batchingInterval);
                toastMsg("[location Batching Interval changed] Interval: " + batchingInterval);
            } else {
                Log.d(TAG, "LocationTracking is not running now");
                toastMsg("LocationTracking is not running now");
            }
        }
    }

    /**
     * Holds the wake lock and downloads assistance data on the AsyncTask pool so the handler
     * thread stays free to run the timeout. The result goes back as what 4 with the reason in arg1
     * and the chip type in arg2; a return of -1 is reported as reason 3 and other codes pass
     * through unchanged, so 0 reaches case 4 as success.
     */
    private void handleDownloadGpsPlusData(int gpsSolution) {
        mWakeLock.acquire();
        // worker thread for gps plus download without blocking Message queue
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int mReason;
                Thread.currentThread().setName("TPE:SAL:handleDownloadGpsPlusData");
                try {
                    mReason = mGpsPlusDownloadService.downloadGpsPlusData(mContext, gpsSolution);

                    // Released right after the download and before the result is examined,
                    // balancing the acquire made on the handler thread.
                    if (mWakeLock != null && mWakeLock.isHeld()) {
                        mWakeLock.release();
                    }

                    Message msg = new Message();
                    msg.what = 4;
                    msg.arg1 = mReason;
                    if(mReason == -1) {
                    	msg.arg1 = 3;
                    }
                    msg.arg2 = gpsSolution;

                    // Flag 1 means no completion has been handled yet, so this result is still
                    // wanted; when the flag is 0 (the timeout reply was already handled, or
                    // removeCurrentService reset it) the downloaded data is cleared instead of
                    // being sent.
                    if (mGpsPlusTimeoutTask_flag == 1) {
                        Log.d(TAG, "handleDownloadGpsPlusData hasCallbacks : True");
                        mProvideHandler.sendMessage(msg);
                    } else {
                        Log.d(TAG, "handleDownloadGpsPlusData hasCallbacks : False");
                        mGpsPlusDownloadService.clearGpsPlusData();
                    }
                    
                } catch (Exception e) {
					e.printStackTrace();
				}
                // Pool threads are reused, so the task-specific name set above is put back to the
                // generic one before the runnable ends.
                Thread.currentThread().setName("TPE:SAL");
            }
        });
    }
    
    /**
     * Builds the settings reply as what 6 from provider status 1 in arg1 and provider status 2 in
     * arg2, each 2 when on and 1 when off; for example provider 1 on and provider 2 off gives arg1
     * 2 and arg2 1. The message is queued, and case 6 sends it on the same handler thread.
     */
    private void handleLocationSettingInfo() {
        Message msg = new Message();
        msg.what = 6;
        
        // 2: setting on, 1: setting off
        if (mLocationInfoService.getProviderStatus(1) == true) {
            msg.arg1 = 2;
        } else {
            msg.arg1 = 1;
        }
        
        if (mLocationInfoService.getProviderStatus(2) == true) {
            msg.arg2 = 2;
        } else {
            msg.arg2 = 1;
        }
        mProvideHandler.sendMessage(msg);
    }

    /**
     * Runs exercise command arg1 for exercise type arg2 after checking getExerciseStatus(). Start
     * and restart are accepted only in status 2 (stopped) or 6 (pending stop); pause, interval,
     * coaching and auto-pause changes only in status 1, 3 or 5; resume only in status 4. A
     * rejected command queues what 8 with result 2 and reason 1, which case 8 turns into a failure
     * reply carrying a placeholder record. Stop, pending stop (32) and GPS flush run with no
     * status check.
     */
    private void handleRequestExerciseInfo(Message msg) {

        int mCommand, mExerciseType;
        mCommand = msg.arg1;
        mExerciseType = msg.arg2;

        if (mCommand == 1) { // start
        	
            SALbsServerjSonDataModel.ExerciseInfoReq tExerciseReq = (SALbsServerjSonDataModel.ExerciseInfoReq) msg.obj;

            if (mExerciseInfoService.getExerciseStatus() == 2
            	|| mExerciseInfoService.getExerciseStatus() == 6) {
            	
                // In status 6, removeMessages(7) drops every still-queued what-7 message before
                // the new start, so none of them can run after it.
                if (mExerciseInfoService.getExerciseStatus() == 6) {
        			mProvideHandler.removeMessages(7);
        			toastMsg("ExerciseTimeoutMessage : removed");
        		}
            	
                // Passes the profile, pressure, interval, coaching and auto-pause fields from the
                // request; 0 is success, a positive value is a failure code and a negative value
                // is unexpected, and none of these outcomes is sent to the peer from here.
                int result = mExerciseInfoService.startExerciseInfo(
                        mExerciseType,
                        tExerciseReq.getHeight(),
                        tExerciseReq.getWeight(),
                        tExerciseReq.getPserviceType(),
                        tExerciseReq.getBasePressure(),
                        tExerciseReq.getInterval(),
                        tExerciseReq.getCoachingDistance(),
                        tExerciseReq.getCoachingCalorie(),
                        tExerciseReq.getCoachingSpeed(),
                        tExerciseReq.getCoachingDurationTime(),
                        tExerciseReq.getAutoPauseEnabled(),
                        tExerciseReq.getUserGender(),
                        tExerciseReq.getUserAge());
                
                if (result == 0) {
                    toastMsg("[Exercise start] ExerciseType : " + mExerciseType);
                } else if (result > 0) {
                    Log.d(TAG, "[Exercise start Failed] resultCode : " + result);
                    toastMsg("[Exercise start Failed] resultCode : " + result);
                } else {
                    Log.d(TAG, "Unexpected result for ExerciseRequestStart");
                    toastMsg("Unexpected result for ExerciseRequestStart");
                }
            } else {
                toastMsg("[Exercise start Failed - Invalid Command for abnormal state]"
                        + " ExerciseType : " + mExerciseType
                        + ", ExerciseStatus : " + mExerciseInfoService.getExerciseStatus());
                // Rejection reply: case 8 reads arg1 as the result and arg2 as the reason, and
                // because the reason is non-zero it builds the placeholder record instead of
                // reading obj.
                Message rMsg = new Message();
                rMsg.what = 8;
                rMsg.arg1 = 2;
                rMsg.arg2 = 1;
                mProvideHandler.sendMessage(rMsg);
            }
        } else if (mCommand == 2) { // stop
        	// Stop also clears queued what-7 messages when a pending stop is in progress, before
        	// stopping the exercise.
        	if (mExerciseInfoService.getExerciseStatus() == 6) {
    			mProvideHandler.removeMessages(7);
    			toastMsg("ExerciseTimeoutMessage : removed");
    		}
        	toastMsg("[Exercise stop] ExerciseType : " + mExerciseType);
            mExerciseInfoService.stopExerciseInfo();

        } else if (mCommand == 32) { // pending stop
        	toastMsg("[Exercise pendingStop] ExerciseType : " + mExerciseType);
            // Command 32 is also what removeCurrentService queues when a connection ends while an
            // exercise is active.
            mExerciseInfoService.pendingstopExerciseInfo();

        } else if (mCommand == 3) { // restart

            SALbsServerjSonDataModel.ExerciseInfoReq tExerciseReq = (SALbsServerjSonDataModel.ExerciseInfoReq) msg.obj;

            // Restart follows the same status rule as start: only status 2 or 6 is accepted.
            if (mExerciseInfoService.getExerciseStatus() == 2
            	|| mExerciseInfoService.getExerciseStatus() == 6) {

                if (mExerciseInfoService.getExerciseStatus() == 6) {
                	mProvideHandler.removeMessages(7);
                	toastMsg("ExerciseTimeoutMessage : removed");
                }
                
                int result = mExerciseInfoService.restartExerciseInfo(
                        mExerciseType,
                        tExerciseReq.getHeight(),
                        tExerciseReq.getWeight(),
                        tExerciseReq.getPserviceType(),
                        tExerciseReq.getBasePressure(),
                        tExerciseReq.getInterval(),
                        tExerciseReq.getCoachingDistance(),
                        tExerciseReq.getCoachingCalorie(),
                        tExerciseReq.getCoachingSpeed(),
                        tExerciseReq.getCoachingDurationTime(),
                        tExerciseReq.getAutoPauseEnabled(),
                        tExerciseReq.getUserGender(),
                        tExerciseReq.getUserAge());
                
                if (result == 0) {
                    toastMsg("[Exercise restart] ExerciseType : " + mExerciseType);
                } else if (result > 0) {
                    Log.d(TAG, "[Exercise restart Failed] resultCode : " + result);
                    toastMsg("[Exercise restart Failed] resultCode : " + result);
                } else {
                    Log.d(TAG, "Unexpected result for ExerciseRequestRestart");
                    toastMsg("Unexpected result for ExerciseRequestRestart");
                }
            } else {
                toastMsg("[Exercise restart Failed Invalid Command for abnormal state]"
                        + " ExerciseType : " + mExerciseType);
                Message rMsg = new Message();
                rMsg.what = 8;
                rMsg.arg1 = 2;
                rMsg.arg2 = 1;
                mProvideHandler.sendMessage(rMsg);
            }
            
        } else if (mCommand == 4) { // pause
            // Pause is accepted only in status 1, 3 or 5; any other status gets the rejection
            // reply.
            if (mExerciseInfoService.getExerciseStatus() == 1
                	|| mExerciseInfoService.getExerciseStatus() == 3
                	|| mExerciseInfoService.getExerciseStatus() == 5) {
            	toastMsg("[Exercise pause] ExerciseType : " + mExerciseType);
            	mExerciseInfoService.pauseExerciseInfo();
            } else {
            	toastMsg("[Exercise pause Failed - Invalid Command for abnormal state]"
            			+ " ExerciseType : " + mExerciseType);
            	Message rMsg = new Message();
            	rMsg.what = 8;
            	rMsg.arg1 = 2;
            	rMsg.arg2 = 1;
            	mProvideHandler.sendMessage(rMsg);
            }
        } else if (mCommand == 5) { // resume
        	
            // Status 4 is the only status from which resume is accepted.
            if (mExerciseInfoService.getExerciseStatus() == 4) {
                toastMsg("[Exercise resume] ExerciseType : " + mExerciseType);
                mExerciseInfoService.resumeExerciseInfo();
            } else {
                toastMsg("[Exercise resume Failed - Invalid Command for abnormal state]"
                        + " ExerciseType : " + mExerciseType);
                Message rMsg = new Message();
                rMsg.what = 8;
                rMsg.arg1 = 2;
                rMsg.arg2 = 1;
                mProvideHandler.sendMessage(rMsg);
            }

        } else if (mCommand == 6) { // interval change
        	
            SALbsServerjSonDataModel.ExerciseInfoReq tExerciseReq = (SALbsServerjSonDataModel.ExerciseInfoReq) msg.obj;

            // Interval changes use the same status rule as pause; only the request's interval is
            // passed on.
            if (mExerciseInfoService.getExerciseStatus() == 1
            	|| mExerciseInfoService.getExerciseStatus() == 3
            	|| mExerciseInfoService.getExerciseStatus() == 5) {
            	toastMsg("[Exercise change interval] ExerciseType : " + mExerciseType);
                mExerciseInfoService.changeintervalExerciseInfo(
                        tExerciseReq.getInterval());
            } else {
                toastMsg("[Exercise change interval Failed - Invalid Command for abnormal state]"
                        + " ExerciseType : " + mExerciseType);
                Message rMsg = new Message();
                rMsg.what = 8;
                rMsg.arg1 = 2;
                rMsg.arg2 = 1;
                mProvideHandler.sendMessage(rMsg);
            }
        } else if (mCommand == 7) { // coaching setting change
            SALbsServerjSonDataModel.ExerciseInfoReq tExerciseReq = (SALbsServerjSonDataModel.ExerciseInfoReq) msg.obj;

            // Coaching changes pass distance, calorie, speed and duration targets together and use
            // the same 1, 3 or 5 status rule.
            if (mExerciseInfoService.getExerciseStatus() == 1
            	|| mExerciseInfoService.getExerciseStatus() == 3
            	|| mExerciseInfoService.getExerciseStatus() == 5) {
            	toastMsg("[Exercise change Coaching Setting] ExerciseType : " + mExerciseType);
            	mExerciseInfoService.changeCoachingSet(
            			tExerciseReq.getCoachingDistance(),
            			tExerciseReq.getCoachingCalorie(),
            			tExerciseReq.getCoachingSpeed(),
            			tExerciseReq.getCoachingDurationTime());
            } else {
            	toastMsg("[Exercise change Coaching Setting Failed - Invalid Command for abnormal state]"
                        + " ExerciseType : " + mExerciseType);
                Message rMsg = new Message();
                rMsg.what = 8;
                rMsg.arg1 = 2;
                rMsg.arg2 = 1;
                mProvideHandler.sendMessage(rMsg);
            }
        } else if (mCommand == 8) { // auto pause enable
            SALbsServerjSonDataModel.ExerciseInfoReq tExerciseReq = (SALbsServerjSonDataModel.ExerciseInfoReq) msg.obj;
            
            if (mExerciseInfoService.getExerciseStatus() == 1
                || mExerciseInfoService.getExerciseStatus() == 3
                || mExerciseInfoService.getExerciseStatus() == 5) {
            	toastMsg("[Exercise change AutoPause Enabled] ExerciseType : " + mExerciseType);
            	mExerciseInfoService.setAutoPauseEnabled(
            			tExerciseReq.getAutoPauseEnabled());
            } else {
            	toastMsg("[Exercise set AutoPause Enabled Failed - Invalid Command for abnormal state]"
            			+ " ExerciseType : " + mExerciseType);
                Message rMsg = new Message();
                rMsg.what = 8;
                rMsg.arg1 = 2;
                rMsg.arg2 = 1;
                mProvideHandler.sendMessage(rMsg);
            }
        } else if (mCommand == 9) { // auto pause parameter change
            SALbsServerjSonDataModel.ExerciseInfoReq tExerciseReq = (SALbsServerjSonDataModel.ExerciseInfoReq) msg.obj;

            // Auto-pause parameters are the speed threshold plus the pause and resume windows, all
            // taken from the request as parsed.
            if (mExerciseInfoService.getExerciseStatus() == 1
                || mExerciseInfoService.getExerciseStatus() == 3
                || mExerciseInfoService.getExerciseStatus() == 5) {
            	toastMsg("[Exercise change AutoPause Parameter] ExerciseType : " + mExerciseType);
            	mExerciseInfoService.setAutoPauseParameter(
            			tExerciseReq.getAutoPauseSpeedThreshold(),
            			tExerciseReq.getPauseWindow(),
            			tExerciseReq.getResumeWindow());
            } else {
            	toastMsg("[Exercise set AutoPause Parameter Failed - Invalid Command for abnormal state]"
            			+ " ExerciseType : " + mExerciseType);
                Message rMsg = new Message();
                rMsg.what = 8;
                rMsg.arg1 = 2;
                rMsg.arg2 = 1;
                mProvideHandler.sendMessage(rMsg);
            }
       } else if (mCommand == 10) { // flush gps status
            toastMsg("[Exercise flush Gps status]");
            // GPS flush is sent whatever the current exercise status is.
            mExerciseInfoService.flushGpsStatus();
       }
    }
    
    /**
     * Flips the location setting for the given method and queues the returned code as what 10,
     * which case 10 wraps into the peer reply.
     */
    private void handleSwitchLocationSetting(int mMethod) {
        Message msg = new Message();
        msg.what = 10;
        msg.arg1 = mLocationInfoService.switchLocationSetting(mMethod);
        mProvideHandler.sendMessage(msg);
    }

    /**
     * Downloads a map image on the AsyncTask pool under the wake lock, using the app credentials,
     * image size, centre and zoom from the request. The result goes back as what 12 with -1
     * reported as reason 3; case 12 later reads the image from map.jpg in the app files directory
     * on success.
     */
    private void handleDownloadHereMapImage(SALbsServerjSonDataModel.HereMapReq hereMapReq) {
        mWakeLock.acquire();
        // worker thread for here map download without blocking Message queue
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int mReason;
                Thread.currentThread().setName("TPE:SAL:handleDownloadHereMapImage");
                try {	
	                mReason = mHereMapDownloadService.downloadHereMapImage(
	                        mContext,
	                        hereMapReq.getAppId(),
	                        hereMapReq.getAppCode(),
	                        hereMapReq.getMapWidth(),
	                        hereMapReq.getMapHeight(),
	                        hereMapReq.getCenterLatitude(),
	                        hereMapReq.getCenterLongitude(),
	                        hereMapReq.getZoomLevel());
	
	                // Released before the result is examined, balancing the acquire made on the
	                // handler thread.
	                if (mWakeLock != null && mWakeLock.isHeld()) {
	                    mWakeLock.release();
	                }
	
	                Message msg = new Message();
	                msg.what = 12;
	                msg.arg1 = mReason;
	                if(mReason == -1) {
	                	msg.arg1 = 3;
	                }
	                
	                // Same rule as the GPS worker: with the flag at 0 the completion was already
	                // handled, so the image is cleared instead of being sent.
	                if (mHereMapTimeoutTask_flag == 1) {
	                    Log.d(TAG, "handleDownloadHereMapImage hasCallbacks : True");
	                    mProvideHandler.sendMessage(msg);
	                } else {
	                    Log.d(TAG, "handleDownloadHereMapImage hasCallbacks : False");
	                    mHereMapDownloadService.clearHereMapImage();
	                }

                } catch (Exception e) {
					e.printStackTrace();
				}
                Thread.currentThread().setName("TPE:SAL");
            }
        });
    }

    /**
     * Queries NTP time on the AsyncTask pool under the wake lock. Only method 1 issues a request;
     * for any other method, or when requestTime fails, nothing is posted and the failure reply
     * reaches the peer through NtpTimeoutTask once the timer from case 13 fires. On success the
     * time and the measured round trip go to case 14 with reason 1.
     */
    private void handleNtpTime(SALbsServerjSonDataModel.NtpReq ntpReq) {

        mWakeLock.acquire();
        // worker thread for ntp time request without blocking Message queue
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                boolean mReason;
                Thread.currentThread().setName("TPE:SAL:handleNtpTime");
                
                // Stored for case 14, which uses it to pick the failure reason.
                mNetworkAvaliable = mNtpTimeService.isNetworkAvailable();
                Log.d(TAG, "mIsNetworkAvaliable :" + mNetworkAvaliable);
                
                if(ntpReq.getMethod() == 1) {
                	String time_SERVER = "2.android.pool.ntp.org";
                    // Wall-clock start of the round trip; a start at 1000 ms and a receipt at 1250
                    // ms gives mUncertainty 250.
                    long uncertaintyInitialTime = System.currentTimeMillis();
                    mReason = mNtpTimeService.requestTime(time_SERVER, ntpReq.getTimeout());
                    if(mReason == true) {
                        // onDestroy may drop the service while requestTime blocks; the lock is
                        // released before returning because the final release below is skipped by
                        // this return.
                        if (mNtpTimeService == null) {
                            Log.e(TAG, "mNtpTimeService is null exit");
                            if (mWakeLock != null && mWakeLock.isHeld()) {
                                mWakeLock.release();
                            }
                            return;
                        }

                        long returnTime = mNtpTimeService.getNtpTime();
                        long ntpReceivedTime = System.currentTimeMillis();
                        mUncertainty = (int)(ntpReceivedTime - uncertaintyInitialTime);	// unit is msec.
                        int reason = 1;
                        Message msg = new Message();
                        msg.what = 14;
                        msg.arg1 = reason;
                        msg.arg2 = ntpReq.getMethod();
                        // The time travels as a boxed Long in obj because it does not fit in the
                        // int args; case 14 unboxes it with a cast.
                        msg.obj = returnTime;
                        
                        mProvideHandler.sendMessage(msg);
                        Log.d(TAG, "handleNtpTime hasCallbacks : True");
                    } else {
                        Log.d(TAG, "handleNtpTime hasCallbacks : False");
                    }
                }

                // Runs on every path that does not return early, so each acquire in handleNtpTime
                // gets one release.
                if (mWakeLock != null && mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
                Thread.currentThread().setName("TPE:SAL");
            }
        });
    }

    /**
     * Applies only while the exercise status is 1, 3 or 5: request method 1 enables scale-factor
     * updates and any other method disables them. In other statuses isPdcEnabled is left as it was
     * and a what-16 reply with arg1 2 and arg2 2 is queued, which case 16 sends with no data.
     */
    private void handleRequestPdc(Message msg) {

        if (mExerciseInfoService.getExerciseStatus() == 1
                || mExerciseInfoService.getExerciseStatus() == 3
                || mExerciseInfoService.getExerciseStatus() == 5) {

            SALbsServerjSonDataModel.PdcReq tPdcReq = (SALbsServerjSonDataModel.PdcReq) msg.obj;
            isPdcEnabled = (tPdcReq.getMethod() == 1);
            mExerciseInfoService.setScaleFactorUpdateEnabled(isPdcEnabled);

        } else {
            toastMsg("[PDC Command Failed - PDC disabled]");

            Message rMsg = new Message();
            rMsg.what = 16;
            rMsg.arg1 = 2;
            rMsg.arg2 = 2;
            mProvideHandler.sendMessage(rMsg);
        }
    }

    /**
     * Writes text to the socket recorded as the latest connection, encoded with the platform
     * default charset, on channel LBSSERVER_CHANNEL_ID. With no connected peer, or no socket under
     * that id, the text is dropped after a log line, so callers only see IOExceptions raised by
     * the socket itself.
     */
    private void sendMessageToConsumer(String data) throws IOException {
        if (connectedPeerId == null) {
            Log.e(TAG, "Error, can not get connectedPeerId");
            return;
        }
        
        // connectedPeerId holds the id as decimal text, so "163" is parsed back to the map key
        // 163.
        LbsServerProviderConnection uHandler = mConnectionsMap.get(Integer.parseInt(String.valueOf(connectedPeerId)));
        if (uHandler == null) {
            Log.e(TAG, "Error, can not get LbsServerProviderConnection handler");
            return;
        }
        
        uHandler.send(LBSSERVER_CHANNEL_ID, data.getBytes());
    }

    /**
     * Socket the SDK creates for each accepted connection; it forwards received text to
     * onDataAvailableonChannel and winds down provider work when the link fails. mConnectionId is
     * assigned by onServiceConnectionResponse and used as the map key.
     */
    public class LbsServerProviderConnection extends SASocket {
        private int mConnectionId;
        private String TAG = "LbsServerProviderConnection";

        public LbsServerProviderConnection() {
            super(LbsServerProviderConnection.class.getName());
        }

        @Override
        public void onError(int channelId, String errorString, int error) {
            // An error occurred or the connection close.
            Log.e(TAG, "Connection is not alive ERROR: " + errorString + "  " + error);
            
            // Stops location work and winds down the exercise, then forgets this connection;
            // unlike onServiceConnectionLost, no stop-self timer is scheduled here.
            removeCurrentService("onError");
            
            if (mConnectionsMap != null) {
                mConnectionsMap.remove(mConnectionId);
                connectedPeerId = null;
            }
        }

        @Override
        public void onReceive(int channelId, byte[] data) {
            Log.d(TAG, "onReceive");

            // Decoded with the platform default charset, the same one sendMessageToConsumer uses
            // to encode replies.
            String strToUpdateUI = new String(data);
            onDataAvailableonChannel(strToUpdateUI);
        }

        @Override
        protected void onServiceConnectionLost(int errorCode) {
            Log.e(TAG, "onServiceConnectionLost  for peer = " + mConnectionId + ", error code =" + errorCode);
			
			// Before the user unlocks the device (direct boot), the loss is ignored entirely: no
			// cleanup runs, no stop timer is queued and the map entry stays.
			if (!FileEncryptionUtils.isUserUnlocked(mContext)) {
				Log.d(TAG, "onServiceConnectionLost - directboot : just return. do nothing");
				return;
			}
						
			removeCurrentService("onServiceConnectionLost");
			
			if (mProvideHandler != null) {
				toastMsg("[CMD INTERNAL Request ServiceStopSelf Timer]");

				try {
					Message msg = new Message();
					msg.what = 70;
					// After 60000 ms (60 s) case 70 calls releaseAgent; onStartCommand or a
					// successful onServiceConnectionResponse removes this message first if either
					// runs within that time.
					mProvideHandler.sendMessageDelayed(msg, 60000L);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (mConnectionsMap != null) {
				mConnectionsMap.remove(mConnectionId);
				connectedPeerId = null;
			}
            
        }

    }
    
    /**
     * Single-thread dispatcher for requests, responses and timeouts. The timeout runnables are
     * kept as fields so the same instances can be cancelled with removeCallbacks; each posts the
     * completion code its worker would post, but with a failure reason, so both paths end in one
     * case.
     */
    public final class ProvideHandler extends Handler {

    	public GpsPlusTimeoutTask mGpsPlusTimeoutTask = new GpsPlusTimeoutTask();
    	public HereMapTimeoutTask mHereMapTimeoutTask = new HereMapTimeoutTask();
    	public NtpTimeoutTask mNtpTimeoutTask = new NtpTimeoutTask();
    	public PdcRefreshTask mPdcRefreshTask = new PdcRefreshTask();

        private class GpsPlusTimeoutTask implements Runnable {
            /**
             * Set by case 3 just before the timer is posted and echoed as arg2, so the timeout
             * reply names the same chip type as the request.
             */
            public int chipsetType = -1;
            @Override
            public void run() {
                Log.d(TAG, "called GpsPlusTimeoutTask run()");
                Message msg = new Message();
                msg.what = 4;
                // Reason 1 marks the timeout; case 4 treats any positive reason as a failure,
                // sends it on and clears the GPS data.
                msg.arg1 = 1;
                msg.arg2 = chipsetType;
                mProvideHandler.sendMessage(msg);
                switch(chipsetType) {
                case 1:
                    toastMsg("timeout GPSPLUS_QCOM");
                    break;
                case 2:
                    toastMsg("timeout GPSPLUS_BCOM");
                    break;
                default:
                	Log.d(TAG, "unexpectedChipType");
                }
                Log.d(TAG, "exit GpsPlusTimeoutTask run()");
            }
        }

        private class HereMapTimeoutTask implements Runnable {
            @Override
            public void run() {
                Log.d(TAG, "called HereMapTimeoutTask run()");
                Message msg = new Message();
                msg.what = 12;
                // Reason 1 takes case 12's failure branch, which also calls stopDownloadHereMap to
                // stop the download still running.
                msg.arg1 = 1;
                mProvideHandler.sendMessage(msg);

                Log.d(TAG, "exit HereMapTimeoutTask run()");
            }
        }

        private class NtpTimeoutTask implements Runnable {
            @Override
            public void run() {
                Log.d(TAG, "called NtpTimeoutTask run()");
                Message msg = new Message();
                msg.what = 14;
                // Reason 2 is greater than 1, so case 14 sends a failure reply; arg2 is left at 0
                // because the timeout carries no method.
                msg.arg1 = 2;
                mProvideHandler.sendMessage(msg);

                Log.d(TAG, "exit NtpTimeoutTask run()");
            }
        }

        /**
         * Requests a scale-factor flush every 150000 ms (2.5 minutes) by reposting itself while
         * isPdcEnabled is true; once the flag is false the next run does not repost, which ends
         * the cycle.
         */
        private class PdcRefreshTask implements Runnable {
            @Override
            public void run() {
                if (isPdcEnabled == true) {
                    mExerciseInfoService.flushScaleFactorInfoStatus();
                    mProvideHandler.postDelayed(this, 150000L);
                    Log.d(TAG, "Pdc info refresh requested");
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Each case below runs on the looper thread, so workers on the AsyncTask pool hand
            // results to these cases only by posting messages.
            Log.d(TAG, "ProvideHandler msg : " + msg.what);
            switch (msg.what) {
                case 1: // request location
                    Log.d(TAG, "arg1 : " + msg.arg1 + ", arg2 : " + msg.arg2);
                    toastMsg("[CMD RequestLocation]");
                    handleRequestLocation(msg);
                    break;
                case 2: { // response location
                    Log.d(TAG, "arg1 : " + msg.arg1 + ", arg2 : " + msg.arg2);
                    int mMethod = msg.arg1;
                    int mReason = msg.arg2;
                    // Method 3 is the batching method; its payload is a LocationInfoArray rather
                    // than a single Location.
                    if(mMethod != 3) {
                        SALbsServerjSonDataModel.LocRsp tLocRsp;
                        // Reason 0 carries a Location in obj and is sent with status 1; any other
                        // reason is sent with status 2, the reason code and zeroed fields.
                        if (mReason == 0) {
                            Location location = (Location) msg.obj;
                            tLocRsp = new SALbsServerjSonDataModel.LocRsp(1,
                                    mReason,
                                    mMethod,
                                    location.getTime(),
                                    location.getLatitude(),
                                    location.getLongitude(),
                                    location.getAltitude(),
                                    location.getSpeed(),
                                    location.getBearing(),
                                    location.getAccuracy(),
                                    -1);
                        } else {
                            tLocRsp = new SALbsServerjSonDataModel.LocRsp(2,
                                    mReason,
                                    mMethod,
                                    0,
                                    0.0,
                                    0.0,
                                    0.0,
                                    0.0,
                                    0.0,
                                    0.0,
                                    -1);
                        }
                        
                        try {
                            sendMessageToConsumer(tLocRsp.toJSON().toString());
                            toastMsg("[CMD ResponseLocation]" + " method: " + mMethod);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // BATCHING case
                        SALbsServerjSonDataModel.LocRsp tLocRsp;
                        SALbsServerjSonDataModel.LocationInfoArray tLocationInfoArray = new SALbsServerjSonDataModel.LocationInfoArray();
                        if (mReason == 0) {
                            tLocationInfoArray = (SALbsServerjSonDataModel.LocationInfoArray) msg.obj;
                            tLocRsp = new SALbsServerjSonDataModel.LocRsp(1,
                                    mReason,
                                    mMethod,
                                    tLocationInfoArray.jsonLocationInfoArr);
                            
                        } else {
                            // A failed batch may still carry readings; without obj the empty array
                            // created above is sent, so getArrLength below still has an object to
                            // read.
                            if (msg.obj != null) {
                                tLocationInfoArray = (SALbsServerjSonDataModel.LocationInfoArray) msg.obj;
                            }
                            tLocRsp = new SALbsServerjSonDataModel.LocRsp(2,
                                    mReason,
                                    mMethod,
                                    tLocationInfoArray.jsonLocationInfoArr);
                        }

                        try {
                            sendMessageToConsumer(tLocRsp.batchingToJSON().toString());
                            toastMsg("[CMD ResponseLocation]" + " method: " + mMethod + " , arrLen: " + tLocationInfoArray.getArrLength());
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    }
                    break;
                case 3: // request gps plus

                    Log.d(TAG, "arg1 : " + msg.arg1 + ", arg2 : " + msg.arg2);
                    toastMsg("[CMD RequestGpsPlus] chipType:" + msg.arg1);
                    // The download starts before the timer is posted; the worker reads
                    // mGpsPlusTimeoutTask_flag only after its download returns.
                    handleDownloadGpsPlusData(msg.arg1);

                    // start timer
                    // arg1: chipType, arg2: timeout
                    mGpsPlusTimeoutTask.chipsetType = msg.arg1;
                    // The timeout arrives in seconds and postDelayed takes milliseconds, so a
                    // timeout of 30 becomes 30000 ms.
                    postDelayed(mGpsPlusTimeoutTask, msg.arg2 * 1000);
                    mGpsPlusTimeoutTask_flag = 1;
                    break;
                case 4: { // gps plus download complete
                    Log.d(TAG, "arg1 : " + msg.arg1 + ", arg2 : " + msg.arg2);
                    // remove GpsPlusTimeoutTask if it is still on the queue
                    if (mGpsPlusTimeoutTask_flag == 1) {
                        mProvideHandler.removeCallbacks(mProvideHandler.mGpsPlusTimeoutTask);
                        mGpsPlusTimeoutTask_flag = 0;
                        Log.d(TAG, "handleDownloadGpsPlusData removedCallbacks");
                    } else {
                        Log.d(TAG, "handleDownloadGpsPlusData Callbacks Removed Already");
                    }
                    int mResult = msg.arg1;
                    int mGpsSolution = msg.arg2;

                    if (mResult == 0) {
                        SALbsServerjSonDataModel.GpsPlusRsp gpsPlusRsp = new SALbsServerjSonDataModel.GpsPlusRsp(1,
                                mResult,
                                mGpsSolution);
                        Log.d(TAG, "Sending GpsPlus Data to LbsServer Consumer");

                        try {
                            sendMessageToConsumer(gpsPlusRsp.toJSON().toString());
                            toastMsg("[CMD ResponseGpsPlus] chipType : " + mGpsSolution);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // After the JSON reply, the file at SALbsServerModel.GPSPLUS_PATH is sent
                        // to the latest peer; the returned transfer id is only logged.
                        int tx = mFileTransferService.sendFile(SALbsServerProviderImpl.this,
                        		mPeerAgent, SALbsServerModel.GPSPLUS_PATH, true);
                        Log.d(TAG, "Start Sending,  transId : " + tx);
                        if (SALbsServerModel.DEBUG) {
                        	Log.d(TAG, "Start Sending,  fileName : " + SALbsServerModel.GPSPLUS_PATH);
                        }
                    } else if (mResult > 0) {
                        // just pass the mResult
                        SALbsServerjSonDataModel.GpsPlusRsp gpsPlusRsp = new SALbsServerjSonDataModel.GpsPlusRsp(2,
                                mResult,
                                mGpsSolution);

                        try {
                            sendMessageToConsumer(gpsPlusRsp.toJSON().toString());
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "GpsPlusRsp ErrorCode : " + mResult);
                        toastMsg("GpsPlusRsp ErrorCode : " + mResult);
                        // On failure the downloaded data is cleared, since no file transfer will
                        // follow.
                        mGpsPlusDownloadService.clearGpsPlusData();
                    } else {
                        Log.d(TAG, "Failed to Send GpsPlusData to LbsServer Consumer");
                        toastMsg("Failed to Send GpsPlusData to LbsServer Consumer");
                    }
                    }
                    break;
                case 5: // request location settings
                    toastMsg("[CMD RequestLocationSettings]");
                	handleLocationSettingInfo();
                    break;
                case 6: { // response location settings
                    Log.d(TAG, "arg1 : " + msg.arg1 + ", arg2 : " + msg.arg2);
                    int mGpsSettings = msg.arg1;
                    int mWpsSettings = msg.arg2;

                    SALbsServerjSonDataModel.LocSettingRsp tLocSettingRsp = new SALbsServerjSonDataModel.LocSettingRsp(mGpsSettings, mWpsSettings);

                    try {
                        sendMessageToConsumer(tLocSettingRsp.toJSON().toString());
                        toastMsg("[CMD ResponseLocationSettings]");
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    }
                    break;
                case 7: // request exercise info
                    toastMsg("[CMD RequestExerciseInfo]");

                    Log.d(TAG, "arg1 : " + msg.arg1 + ", arg2 : " + msg.arg2);
                    handleRequestExerciseInfo(msg);
                    break;
                case 8: { // response exercise info
                	
                    Log.d(TAG, "arg1 : " + msg.arg1 + ", arg2 : " + msg.arg2);
                    int mResult = msg.arg1;
                    int mReason = msg.arg2;

                    SALbsServerjSonDataModel.ExerciseInfoArray tExerciseInfoArray = new SALbsServerjSonDataModel.ExerciseInfoArray();

                    // Reason 0 takes the records from obj; any other reason sends a single
                    // placeholder record made of zeros and one -1 field, so the reply always
                    // carries an array.
                    if (mReason == 0) {
                        tExerciseInfoArray = (SALbsServerjSonDataModel.ExerciseInfoArray) msg.obj;
                    } else {
                        tExerciseInfoArray.addExerciseInfo(
                            0,0,0,
                            0,0,0,0,0,
                            0,0,0,
                            0,0,0,0,0,0,0,0,0,0,
                            -1,
                            0,0,0,0,0,0,0,0
                        );
                    }

                    try {
                        SALbsServerjSonDataModel.ExerciseInfoRsp tExerciseInfoRsp = new SALbsServerjSonDataModel.ExerciseInfoRsp(mResult, mReason, tExerciseInfoArray.jsonExerciseInfoArr);
                        sendMessageToConsumer(tExerciseInfoRsp.toJSON().toString());
                        Log.d(TAG, "ExerciseInfo Processed");
                        toastMsg("[CMD ResponseExerciseInfo]");
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    }
                    break;
                case 9: // request switch location setting
                    toastMsg("[CMD RequestSwitchLocationSetting]");

                    Log.d(TAG, "arg1 : " + msg.arg1);
                    handleSwitchLocationSetting(msg.arg1);
                    break;
                case 10: { // response switch location setting
                    Log.d(TAG, "arg1 : " + msg.arg1);
                    int mResult = msg.arg1;
                    SALbsServerjSonDataModel.SwitchLocSettingRsp tSwitchLocSettingRsp = new SALbsServerjSonDataModel.SwitchLocSettingRsp(mResult);

                    try {
                        sendMessageToConsumer(tSwitchLocSettingRsp.toJSON().toString());
                        toastMsg("[CMD ResponseSwitchLocationSetting]");
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    }
                    break;
                case 11: { // request here map
                    SALbsServerjSonDataModel.HereMapReq hereMapReq = (SALbsServerjSonDataModel.HereMapReq) msg.obj;
                    // The download starts before the timer is posted; the request timeout is in
                    // seconds and is multiplied by 1000 for postDelayed.
                    handleDownloadHereMapImage(hereMapReq);

                    // start timer
                    postDelayed(mHereMapTimeoutTask, hereMapReq.getTimeout() * 1000);
                    mHereMapTimeoutTask_flag = 1;
                    }
                    break;
                case 12: { // here map download complete
                    Log.d(TAG, "arg1 : " + msg.arg1);
                    // remove HereMapTimeoutTask if it is still on the queue
                    if (mHereMapTimeoutTask_flag == 1) {
                        mProvideHandler.removeCallbacks(mProvideHandler.mHereMapTimeoutTask);
                        mHereMapTimeoutTask_flag = 0;
                        Log.d(TAG, "handleDownloadHereMapImage removedCallbacks");
                    } else {
                        Log.d(TAG, "handleDownloadHereMapImage Callbacks Removed Already");
                        // A completion that arrives after the flag was reset is ignored, so only
                        // the first of the worker result and the timeout reaches the peer.
                        break;
                    }

                    int heremapResult = msg.arg1;
                    if (heremapResult == 0) {
                        SALbsServerjSonDataModel.HereMapRsp hereMapRsp = new SALbsServerjSonDataModel.HereMapRsp(1,
                                heremapResult);
                        Log.d(TAG, "Sending Here Map Image to LbsServer Consumer");

                        try {
                            sendMessageToConsumer(hereMapRsp.toJSON().toString());
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Same file the map worker is expected to write in the app files
                        // directory; it is sent to the latest peer after the JSON reply.
                        String filePath = mContext.getFilesDir().getAbsolutePath() + "/map.jpg";
                        int tx = mFileTransferService.sendFile(SALbsServerProviderImpl.this,
                        		mPeerAgent, filePath, true);
                        Log.d(TAG, "Start Sending,  transId : " + tx);
                        if (SALbsServerModel.DEBUG) {
                        	Log.d(TAG, "Start Sending,  fileName : " + filePath);
                        }
                    } else if (heremapResult > 0) {
                        SALbsServerjSonDataModel.HereMapRsp hereMapRsp = new SALbsServerjSonDataModel.HereMapRsp(2,
                                heremapResult);

                        // Result 1 is the code HereMapTimeoutTask posts, so in that case the
                        // download still in progress is stopped before the failure reply.
                        if (heremapResult == 1)
                            mHereMapDownloadService.stopDownloadHereMap();
                        
                        try {
                            sendMessageToConsumer(hereMapRsp.toJSON().toString());
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "Here Map ErrorCode : " + heremapResult);
                        // Any failure clears the stored image, since no file transfer follows.
                        mHereMapDownloadService.clearHereMapImage();
                    } else {
                        Log.d(TAG, "Failed to Send Here Map Image to LbsServer Consumer");
                        toastMsg("Failed to Send Here Map Image to LbsServer Consumer");
                    }
                    }
                    break;
                case 13: // request ntp time
                    // Only one NTP request is handled at a time; extra requests are dropped
                    // without any reply.
                    if (isNtpTaskRunning == true) {
                        Log.d(TAG, "NtpTask is already Running");
                        break;
                    } else {
                        isNtpTaskRunning = true;
                    }
                    SALbsServerjSonDataModel.NtpReq ntpReq = (SALbsServerjSonDataModel.NtpReq) msg.obj;
                    handleNtpTime(ntpReq);

                    // start timer
                    if (mNtpTimeService != null) {
                        // The timeout is passed without scaling, so postDelayed reads it as
                        // milliseconds, and the same value was handed to requestTime; the timer is
                        // posted only while mNtpTimeService exists.
                        postDelayed(mNtpTimeoutTask, ntpReq.getTimeout());
                        mNtpTimeoutTask_flag = 1;
                        }
                    break;
                case 14: { // ntp time complete
                    Log.d(TAG, "arg1 : " + msg.arg1);
                    // remove NtpTimeoutTask if it is still on the queue
                    if (mNtpTimeoutTask_flag == 1) {
                        mProvideHandler.removeCallbacks(mProvideHandler.mNtpTimeoutTask);
                        mNtpTimeoutTask_flag = 0;
                        Log.d(TAG, "handleNtp removedCallbacks");
                    } else {
                        Log.d(TAG, "handleNtp Callbacks Removed Already");
                        // This break skips the isNtpTaskRunning reset below.
                        break;
                    }

                    int ntpResult = msg.arg1;
                    // Reason 1 is the worker's success code; the method comes from arg2 and the
                    // time from the Long in obj.
                    if (ntpResult == 1) {
                        SALbsServerjSonDataModel.NtpRsp ntpRsp = new SALbsServerjSonDataModel.NtpRsp(1,
                                ntpResult,
                                msg.arg2,
                                (Long) msg.obj,
                                mUncertainty);
                        Log.d(TAG, "Sending Ntp Time to LbsServer Consumer");

                        try {
                            sendMessageToConsumer(ntpRsp.toJSON().toString());
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "Sending Ntp Time to LbsServer Consumer Completed");
                    } else if (ntpResult > 1) {
                        SALbsServerjSonDataModel.NtpRsp ntpRsp;
                        // When the worker found no network, reason 3 replaces the received code;
                        // the time and uncertainty fields are sent as -1.
                        if(mNetworkAvaliable == 1) {
                            ntpRsp = new SALbsServerjSonDataModel.NtpRsp(2,
                                ntpResult,
                                msg.arg2,
                                -1,
                                -1);
                        } else {
                            // network unavailable
                            int ntpReasonNetworkFail = 3;
                            ntpRsp = new SALbsServerjSonDataModel.NtpRsp(2,
                            ntpReasonNetworkFail,
                            msg.arg2,
                            -1,
                            -1);
                        }
                        Log.d(TAG, "Sending Ntp Time to LbsServer Consumer");

                        try {
                            sendMessageToConsumer(ntpRsp.toJSON().toString());
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "Sending Ntp Time to LbsServer Consumer Failed");
                    }
                    // Cleared only after a pending timer was removed, allowing the next case 13
                    // request to run.
                    isNtpTaskRunning = false;
                    }
                    break;
                case 15: // request pdc
                    handleRequestPdc(msg);
                    // Any scheduled refresh is removed before reposting, so at most one refresh
                    // cycle is queued however many PDC requests arrive.
                    mProvideHandler.removeCallbacks(mPdcRefreshTask);
                    if (isPdcEnabled == true) {
                        mProvideHandler.postDelayed(mPdcRefreshTask, 150000L);
                    }
                    break;
                case 16: { // response pdc info
                
                    SALbsServerjSonDataModel.PdcRsp tPdcRsp = new SALbsServerjSonDataModel.PdcRsp();

                    // arg1 1 carries a float array in obj; any other value sends the reply without
                    // data.
                    if (msg.arg1 == 1)
                        tPdcRsp.setPdcRsp(msg.arg1, msg.arg2, (float[])msg.obj);
                    else
                        tPdcRsp.setPdcRsp(msg.arg1, msg.arg2, null);

                    try {
                        sendMessageToConsumer(tPdcRsp.toJSON().toString());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "Sending PDC info completed");
                    break;
                }
                case 70: // stop self service
                    toastMsg("[CMD INTERNAL RequestServiceStopSelf]");
                    // releaseAgent runs onDestroy, which quits this looper, so nothing queued
                    // after this message is handled.
                    releaseAgent();
                    break;
                default:
                    Log.d(TAG, "unexpectedCommand");
                    break;
            }
        }

    }
    
    /**
     * Winds down work when a connection ends or the agent is destroyed: location methods 1 and 2
     * are removed, the exercise is destroyed, left alone or moved to pending stop depending on
     * reason and status, and the GPS timeout is cancelled. Map and NTP timers are not touched
     * here. The only value returned is 0.
     */
    protected int removeCurrentService(String reason) {
        
        toastMsg("removeCurrentService : " + reason);
        
        if (mLocationInfoService != null) {
            toastMsg("Stopped mLocationInfoService");
            mLocationInfoService.removeLocation(1);
            mLocationInfoService.removeLocation(2);
        }

        if(mExerciseInfoService != null) {
			// Only the "onDestroy" reason destroys the exercise service; other reasons leave a
			// stopped (2) or pending-stop (6) exercise as it is.
			if(reason.equals("onDestroy")) {
				mExerciseInfoService.exerciseInfoDestroy();

			} else if (mExerciseInfoService.getExerciseStatus() == 6) {
				toastMsg("ExerciseService has pendingStop State already");
				
			} else if (mExerciseInfoService.getExerciseStatus() == 2) {
				toastMsg("ExerciseService has Stop State already");
				
			} else {
				// request pending stop of the exercise
				Message msg = new Message();
				// Queued as an exercise request with command 32, so handleRequestExerciseInfo
				// performs the pending stop on the handler thread.
				msg.what = 7;
				msg.arg1 = 32;
				mProvideHandler.sendMessage(msg);
			}
		}
        
        if (mProvideHandler != null) {
            toastMsg("Stopped mProvideHandler Task");
            // Resetting the flag as well means a GPS worker still running will clear its data
            // instead of posting a result.
            mProvideHandler.removeCallbacks(mProvideHandler.mGpsPlusTimeoutTask);
            mGpsPlusTimeoutTask_flag = 0;
        }
            
		return 0;
	}

    @Override
    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
        // Each incoming connection request is accepted; the peer's maximum data size is only
        // logged.
        acceptServiceConnectionRequest(peerAgent);
        Log.d(TAG, "getMaxAllowedDataSize =" + peerAgent.getMaxAllowedDataSize());
    }

    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket thisConnection, int result) {
        Log.d(TAG, this.getClass().getSimpleName() + " - onServiceConnectionResponse result = " + result);
        
		if (!FileEncryptionUtils.isUserUnlocked(mContext)) {
			Log.d(TAG, "onServiceConnectionResponse - directboot : just return. do nothing");
			return;
		}
		
        if (result == 0) { // connection success
            if (thisConnection == null) {
                Log.e(TAG, "SASocket object is null");
                return;
            }
            LbsServerProviderConnection myConnection = (LbsServerProviderConnection) thisConnection;
            mPeerAgent = thisConnection.getConnectedPeerAgent();
            
            if (mConnectionsMap == null) {
                mConnectionsMap = new HashMap<Integer, LbsServerProviderConnection>();
            }

            // The id is the low 8 bits of the current time in ms, so it lies in 0 to 255; a time
            // ending in hex 1A3 gives 0xA3, which is 163.
            int connectionId = (int) (System.currentTimeMillis() & 0xffL);
            myConnection.mConnectionId = connectionId;
            connectedPeerId = Integer.toString(myConnection.mConnectionId);
            
            Log.d(TAG, "onServiceConnection connectionID = " + myConnection.mConnectionId);
            Log.d(TAG, "connectedPeerId = " + connectedPeerId);

            mConnectionsMap.put(myConnection.mConnectionId, myConnection);

            toastMsg("Connection established for LbsServer");

            // The handler is created asynchronously on the new thread, so it may still be null
            // when initLbsServerProvider runs next, in which case that call does nothing.
            if (mProvideHandler == null) {
                Log.e(TAG, "mProvideHandler is null. Retry to init Handler onServiceConnectionResponse");
                initLbsServerHandlerThread();
            }
            
            initLbsServerProvider();
            if (mProvideHandler != null) {
                try {
                    // Cancels a stop-self queued by an earlier connection loss, since a peer is
                    // connected again.
                    if (mProvideHandler.hasMessages(70)) {
                        toastMsg("[Connection Response! Removed ServiceStopSelf Timer]");
                        Log.d(TAG, "Cancle SelfStop");
                        mProvideHandler.removeMessages(70);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (result == 1029) {
            // Result 1029 is logged as an existing connection; nothing else is done.
            Log.e(TAG, "onServiceConnectionResponse, CONNECTION_ALREADY_EXIST");
        } else {
            Log.e(TAG, "onServiceConnectionResponse result error =" + result);
        }
    }

    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Lets an in-process client that binds to this service get the provider instance itself.
     */
    public class LocalBinder extends Binder {
        public SALbsServerProviderImpl getService() {
            return SALbsServerProviderImpl.this;
        }
    }

    /**
     * Routes one incoming text payload by tag: location, GPS assistance, settings check, exercise,
     * switch setting, map, NTP and PDC requests become what 1, 3, 5, 7, 9, 11, 13 and 15. Text
     * with none of these tags, or arriving while the handler is still null, produces no message.
     */
    public void onDataAvailableonChannel(String data) {
        Log.d(TAG, "onDataAvailableonChannel is called");
        if (data == null) {
            Log.e(TAG, "data is null");
            return;
        }
        
        // A missing handler triggers thread start-up, but the handler is assigned asynchronously
        // on that thread, so this payload is forwarded only if it already exists at the check
        // below.
        if (mProvideHandler == null) {
            Log.e(TAG, "mProvideHandler is null. Retry to init Handler onDataAvailableonChannel");
            initLbsServerHandlerThread();
        }
        
        // Exercise requests are kept out of the debug echo; other payloads are logged in full when
        // DEBUG is on.
        if (!data.contains("lbs-exercise-info-req")) {
            toastMsg("onDataAvailableonChannel : " + data);
        }

        if (mProvideHandler != null) {
            Message msg = new Message();
        
            // Tags are tested with contains in this order and the first match wins, so text
            // holding several tags is routed by the earliest branch.
            if (data.contains("lbs-tracking-location-req")) {
                msg.what = 1;
    
                SALbsServerjSonDataModel.LocReq tLocReq = new SALbsServerjSonDataModel.LocReq();
                try {
                    // A parse failure is only logged; the request object is still forwarded with
                    // whatever fields were set before the error.
                    tLocReq.fromJSON(data);
                } catch (JSONException e) {
                    Log.e(TAG, "tLocReq.fromJSON(data)");
                    e.printStackTrace();
                }
                msg.obj = tLocReq;
                msg.arg1 = tLocReq.getMethod();
                msg.arg2 = tLocReq.getCmd();
    
                mProvideHandler.sendMessage(msg);
    
            } else if (data.contains("lbs-gps-plus-req")) {
                // arg1 carries the chip type and arg2 the timeout in seconds, which case 3 scales
                // to milliseconds.
                msg.what = 3;
                
                SALbsServerjSonDataModel.GpsPlusReq tGpsPlusReq = new SALbsServerjSonDataModel.GpsPlusReq();
                try {
                    tGpsPlusReq.fromJSON(data);
                } catch (JSONException e) {
                    Log.e(TAG, "exception tLocReq.fromJSON(data)");
                    e.printStackTrace();
                }
                msg.arg1 = tGpsPlusReq.getMethod();
                msg.arg2 = tGpsPlusReq.getTimeout();
                
                mProvideHandler.sendMessage(msg);
                
            } else if (data.contains("lbs-location-setting-check-req")) {
                // The parsed settings request is not attached to the message; case 5 needs no
                // fields from it.
                msg.what = 5;
                
                SALbsServerjSonDataModel.LocSettingReq tLocSettingReq = new SALbsServerjSonDataModel.LocSettingReq();
                try {
                    tLocSettingReq.fromJSON(data);
                } catch (JSONException e) {
                    Log.e(TAG, "tLocSettingReq.fromJSON(data)");
                    e.printStackTrace();
                }
                
                mProvideHandler.sendMessage(msg);
            } else if (data.contains("lbs-exercise-info-req")) {
                msg.what = 7;
    
                SALbsServerjSonDataModel.ExerciseInfoReq tExerciseReq = new SALbsServerjSonDataModel.ExerciseInfoReq();
    
                try {
                    tExerciseReq.fromJSON(data);
                } catch (JSONException e) {
                    Log.e(TAG, "tExerciseReq.fromJSON(data)");
                    e.printStackTrace();
                }
                msg.obj = tExerciseReq;
                // Command goes in arg1 and exercise type in arg2, the layout
                // handleRequestExerciseInfo reads; the full request rides in obj for the commands
                // that need its fields.
                msg.arg1 = tExerciseReq.getCmd();
                msg.arg2 = tExerciseReq.getExerciseType();
    
                mProvideHandler.sendMessage(msg);
            } else if (data.contains("lbs-switch-location-setting-req")) {
                msg.what = 9;
                
                SALbsServerjSonDataModel.SwitchLocSettingReq tSwitchLocSettingReq = new SALbsServerjSonDataModel.SwitchLocSettingReq();
                
                try {
                    tSwitchLocSettingReq.fromJSON(data);
                } catch (JSONException e) {
                    Log.e(TAG, "tExerciseReq.fromJSON(data)");
                    e.printStackTrace();
                }
                msg.obj = tSwitchLocSettingReq;
                msg.arg1 = tSwitchLocSettingReq.getMethod();
        
                mProvideHandler.sendMessage(msg);
            } else if (data.contains("lbs-here-map-req")) {
                // The whole map request rides in obj, since case 11 needs its credentials, size,
                // centre, zoom and timeout.
                msg.what = 11;
                
                SALbsServerjSonDataModel.HereMapReq tHereMapReq = new SALbsServerjSonDataModel.HereMapReq();
                
                try {
                    tHereMapReq.fromJSON(data);
                } catch (JSONException e) {
                    Log.e(TAG, "tHereMapREq.fromJSON(data)");
                    e.printStackTrace();
                }
                
                msg.obj = tHereMapReq;
                
                mProvideHandler.sendMessage(msg);
            } else if (data.contains("lbs-ntp-time-req")) {
                // The NTP request rides in obj; case 13 reads its timeout for the timer and
                // handleNtpTime reads its method and timeout.
                msg.what = 13;
                
                SALbsServerjSonDataModel.NtpReq tNtpReq = new SALbsServerjSonDataModel.NtpReq();
                
                try {
                    tNtpReq.fromJSON(data);
                } catch (JSONException e) {
                    Log.e(TAG, "tNtpReq.fromJSON(data)");
                    e.printStackTrace();
                }
                
                msg.obj = tNtpReq;
                
                mProvideHandler.sendMessage(msg);
            } else if (data.contains("lbs-pdc-info-req")) {
                msg.what = 15;
                
                SALbsServerjSonDataModel.PdcReq tPdcReq = new SALbsServerjSonDataModel.PdcReq();
                
                try {
                    tPdcReq.fromJSON(data);
                } catch (JSONException e) {
                    Log.e(TAG, "tPdcReq.fromJSON(data)");
                    e.printStackTrace();
                }
                
                msg.obj = tPdcReq;
                
                mProvideHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Despite the name, nothing is shown on screen: the text is only written to the debug log, and
     * only when SALbsServerModel.DEBUG is true.
     */
    public void toastMsg(String msg) {
        if (SALbsServerModel.DEBUG) {
            Log.d(TAG, "consoleDEBUG : " + msg);
        }
    }    
}
