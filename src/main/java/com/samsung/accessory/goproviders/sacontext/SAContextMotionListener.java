/*
 * Turns peer requests to watch for a motion event into sensor registrations, and sends each peer a
 * notification when that motion is detected. process() parses register and unregister requests,
 * converts event names to bit flags through MotionEvents and stores them per peer in mListenerMap.
 * updateListener() combines all peers' flags and posts work to mHandler that starts or stops
 * SmartRelay and the accelerometer, gyroscope and proximity listeners. onSensorChanged() passes
 * the latest readings to SR.DetectMotion; when it returns the rough-stop code, every peer
 * registered for the matching flag is notified and then cleared. Each registration also arms a
 * per-peer UnregisterTimer that clears the peer after its timeout plus a one-second margin.
 */
package com.samsung.accessory.goproviders.sacontext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

import sec.sensor.smartrelay.SmartRelay;

public class SAContextMotionListener implements SensorEventListener {
    
    /**
     * Maps detector result codes to the event names sent to peers. It is filled only by init(),
     * which the constructor calls; before that, every lookup returns null.
     */
    public static class Events {
        static HashMap<Integer, String> mEventsMap = new HashMap<Integer, String>();
        
        public static void init() {
            mEventsMap.put(M_SMARTRELAY_STM_EVENT_ROUGHSTOP, "motion-smart-relay");
        }
        
        /**
         * The loop over the keys gives the same result as a direct get. It returns null for any
         * code not put by init(), and sendNoti then builds its notification from that null.
         */
        public static String findUsingId(int id) {
            String event = null;
            for (int eventId : mEventsMap.keySet()) {
                if (eventId == id) {
                    event = mEventsMap.get(eventId);
                    break;
                }
            }
            return event;
        }
    }

    /**
     * Maps request names to single-bit flags, so one peer's flags can be ORed into one mask.
     * convertToId finds no match until init() has run.
     */
    public static class MotionEvents {
        /**
         * 1 << 20 is 0x100000, the same value as M_EVENT_SMART_RELAY, so getMotionTypeFromEvent
         * returns exactly the flag that convertToId stored for a peer.
         */
        public static int MOTION_SMART_RELAY = 1 << 20;
        
        static HashMap<String, Integer> mMotionEventsMap = new HashMap<String, Integer>();
        public static int MOTION_NONE = 0;
        
        public static void init() {
            mMotionEventsMap.put("motion-smart-relay", MOTION_SMART_RELAY);
            
        }
        
        /**
         * Returns null for a null or empty array, which addListener answers with "error-unknown".
         * Otherwise it returns a list that may be empty when no name matches. It keeps one entry
         * per matching name, so repeated names give duplicate entries.
         */
        public static List<Integer> convertToId(String[] events) {
            if (events == null || events.length == 0) {
                return null;
            }
            List<Integer> list = new ArrayList<Integer>();
            
            for (int i = 0; i < events.length; i++) {
                Iterator itr = mMotionEventsMap.keySet().iterator();
                while (itr.hasNext()) {
                    String motionEvent = (String) itr.next();
                    // Converting to upper case and then lower case with Locale.US gives a
                    // lowercase form that does not depend on the device locale, so
                    // "MOTION-SMART-RELAY" matches "motion-smart-relay".
                    String tmpString = events[i].toUpperCase(Locale.US).toLowerCase(Locale.US);
                    if (tmpString.equals(motionEvent)) {
                        list.add(mMotionEventsMap.get(motionEvent));
                    }
                }
                
            }
            return list;
        }
        
    }
    

    protected static final String TAG = "SAContextMotionListener";
    
    /**
     * Added to each peer's timeout before its UnregisterTimer fires. It is also the timeout of the
     * wake lock re-acquired after the sensors stop.
     */
    private static final long UNREGISTER_TIMER_MARGIN = 1000; // Milliseconds
    
    Context mContext;
    SAContextModel.ResponseCallbackListner mCb = null;
    
    /**
     * SR, the sensor manager, the sensors and the readings are static, so constructing a second
     * instance replaces them for the first one as well.
     */
    public static SmartRelay SR = null;
    
    /**
     * Flags each peer asked for. The OR of all of them decides whether the sensors run.
     */
    HashMap<String, List<Integer>> mListenerMap = null;
    /**
     * One UnregisterTimer per peer, kept after cancelling so handleTimer can reuse it. Every
     * access synchronizes on this map.
     */
    private HashMap<String, UnregisterTimer> mTimerMap = new HashMap<String, UnregisterTimer>();
    
    private static SensorManager mSensorManager = null;
    private static Sensor mAcc = null;
    private static Sensor mGyro = null;
    private static Sensor mProx = null;
    /**
     * proxi, acc and gyro hold the latest reading of each sensor. DetectMotion gets the current
     * accelerometer sample together with whatever gyroscope and proximity values arrived last.
     */
    private static float proxi;
    private static int mRet = 0;
    private static float[] acc = new float[3];
    private static float[] gyro = new float[3];
    
    PowerManager pm;
    PowerManager.WakeLock wlUnregister;
    
    private final static int M_SMARTRELAY_STM_EVENT_ROUGHSTOP = 0x71;
    private final static int M_EVENT_SMART_RELAY = 0x100000;
    
    
    /**
     * In each row, column 0 is a flag and the later columns are detector codes that map to it.
     */
    int[][] mMotionMap = { { M_EVENT_SMART_RELAY, M_SMARTRELAY_STM_EVENT_ROUGHSTOP },
    };

    /**
     * Register and unregister work is posted here, so it runs in posting order on the thread that
     * constructed this object.
     */
    private Handler mHandler;
    
    
    /**
     * Needs a thread with a Looper, because new Handler() binds to the current thread's Looper.
     * The static maps and SR are initialised here before any request is processed.
     */
    @SuppressLint("WrongConstant")
    public SAContextMotionListener(Context context, SAContextModel.ResponseCallbackListner cb) {
        mContext = context;
        mCb = cb;
        
        mListenerMap = new HashMap<String, List<Integer>>();
        SR = new SmartRelay();

        mSensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
        mAcc = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mGyro = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        mProx = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        
        pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        wlUnregister = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "SAContextMotionListener");
        // Not reference counted, so one release or timed acquire ends the lock no matter how many
        // times repeated registrations acquired it.
        wlUnregister.setReferenceCounted(false);
        
        mHandler = new Handler();

        
        MotionEvents.init();
        Events.init();
        SR.init();
    }

    /**
     * Drops the peer's events, which may stop the sensors, and cancels its pending timer. The
     * timer entry stays in mTimerMap for reuse.
     */
    public void clear(String peerId) {
        Log.d(TAG, "clear()");

        this.removeAllListener(peerId);
        
        synchronized (mTimerMap) {
            if (mTimerMap.containsKey(peerId)) {
                UnregisterTimer existingTask = mTimerMap.get(peerId);
                if (existingTask != null) {
                    Log.i(TAG, "timer removed, peerId = " + existingTask.peerId);
                    mHandler.removeCallbacks(existingTask);
                }
            }
        }
        
    }
    
    /**
     * The unregister posted first may be discarded by removeCallbacksAndMessages(null) before it
     * runs. SR.Stop and unregisterListener are therefore also called directly below, before
     * SR.Fin.
     */
    public void stop() {
        Log.d(TAG, "stop()");
        
        if (mHandler != null) {
            unregisterListenerEvent();
            
            synchronized (mTimerMap) {
                for (UnregisterTimer existingTask : mTimerMap.values()) {
                    if (existingTask != null) {
                        Log.i(TAG, "timer removed, peerId = " + existingTask.peerId);
                        if (mHandler != null) {
                            mHandler.removeCallbacks(existingTask);
                        }
                    }
                }
                mTimerMap.clear();
            }
            
            mHandler.removeCallbacksAndMessages(null);
            
            if (SR != null) {
                Log.d(TAG, "### motion Stop");
                SR.Stop();
                mSensorManager.unregisterListener(SAContextMotionListener.this);
            }
            
            // Released outright here, since no later timed acquire will end the lock.
            if (wlUnregister.isHeld()) {
                wlUnregister.release();
            }
        }
        
       if (SR != null) {
           SR.Fin();
       }
    }
    
    /**
     * A new peer's list is stored as given, so a list left empty by convertToId still triggers
     * updateListener. For a known peer, only nonzero flags it lacks are merged in. Re-registering
     * an event the peer already has returns "success" without touching the sensors.
     */
    private String addListener(String peerId, List<Integer> newEvents) {
        Log.d(TAG, "addListener = " + newEvents);
        String ret = "error-unknown";
        
        if (newEvents == null) {
            return ret;
        }
        
        boolean isChanged = false;
        
        if (mListenerMap.containsKey(peerId)) {
            List<Integer> events = mListenerMap.get(peerId);
            for (int event : newEvents) {
                if (event != MotionEvents.MOTION_NONE && !events.contains(event)) {
                    events.add(event);
                    isChanged = true;
                }
            }
        } else {
            // The list is stored by reference, and later merges add to this same list.
            mListenerMap.put(peerId, newEvents);
            isChanged = true;
        }
        
        if (isChanged) {
            ret = updateListener();
        } else {
            Log.d(TAG, "addListener : has not changed");
            ret = "success";
        }
        
        return ret;
    }
    
    
    /**
     * ORs every peer's flags. For example, two peers that both hold 0x100000 give 0x100000, which
     * is nonzero, so a posted unregister is followed by a posted register and only one
     * registration remains. A result of zero posts only the unregister. Returns "error-unknown"
     * only when mSensorManager is null.
     */
    private String updateListener() {
        Log.d(TAG, "updateListener");
        
        String ret = "error-unknown";
        
        if (mSensorManager == null) {
            Log.e(TAG, "updateListener : MotionSensorManager is null, just return");
            return ret;
        }
        
        Log.d(TAG, "updateListener : mEventMap = " + mListenerMap);
        
        int accumulatedEvent = MotionEvents.MOTION_NONE;
        
        Iterator itr = mListenerMap.keySet().iterator();
        while (itr.hasNext()) {
            String key = (String) itr.next();
            Log.d(TAG, "updateListener : key = " + key);
            List<Integer> events = mListenerMap.get(key);
            for (int event : events) { 
                accumulatedEvent |= event;
            }
        }
        
        if (accumulatedEvent != MotionEvents.MOTION_NONE) {
            /*
             * register event
             */
            if (mSensorManager == null) {
                registerListenerEvent(accumulatedEvent);
            } else {
                if (mHandler != null) {
                    unregisterListenerEvent();
                    registerListenerEvent(accumulatedEvent);
                }
            }
        } else {
            /*
             * unregister event
             */
            if (mSensorManager != null && mHandler != null) {
                unregisterListenerEvent();
            }
        }
        
        Log.d(TAG, "Motion listener is updated");
        ret = "success";
        
        return ret;
    }
    
    /**
     * The posted runnable acquires the wake lock so the CPU stays awake while detecting, starts SR
     * and registers all three sensors at game rate.
     */
    private void registerListenerEvent(final int event) {
        
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "registerListenerEvent()");
                
                wlUnregister.acquire();

                Log.d(TAG, "### motion Start");
                SR.Start();
                mSensorManager.registerListener(SAContextMotionListener.this, mAcc, SensorManager.SENSOR_DELAY_GAME);
                mSensorManager.registerListener(SAContextMotionListener.this, mGyro, SensorManager.SENSOR_DELAY_GAME);
                mSensorManager.registerListener(SAContextMotionListener.this, mProx, SensorManager.SENSOR_DELAY_GAME);
         
            }
        });

    }
    
    /**
     * After stopping SR and the sensors, a held wake lock is re-acquired with a 1000 ms timeout,
     * so it lapses after the margin instead of being released at once.
     */
    private void unregisterListenerEvent() {
        
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "unregisterListenerEvent()");                
                    if (SR != null) {
                        Log.d(TAG, "### motion Stop");
                        SR.Stop();                      
                        mSensorManager.unregisterListener(SAContextMotionListener.this);
                    }
                    
                    if (wlUnregister.isHeld()) {
                        wlUnregister.acquire(UNREGISTER_TIMER_MARGIN);
                    }
            }
        });
        
    }
    
    /**
     * Calls updateListener only when the peer held at least one flag. An unknown peer or an empty
     * list returns "success" without touching the sensors.
     */
    private String removeAllListener(String peerId) {
        Log.d(TAG, "removeAllListener");
        
        String ret = "error-unknown";
        boolean isChanged = false;
        
        if (mListenerMap.containsKey(peerId)) {
            List<Integer> events = mListenerMap.get(peerId);
            if (events.size() > 0) {
                isChanged = true;
            }
            mListenerMap.remove(peerId);
        }
        
        if (isChanged) {
            ret = updateListener();
        } else {
            Log.d(TAG, "removeAllListener : has not changed");
            ret = "success";
        }
        
        return ret;
    }

    /**
     * The response echoes peerId and defaults to "error-unknown". A message id that matches no
     * branch returns that code with the original pfMsg. A JSONException sets "error-in-json" and
     * skips the remaining steps of that branch, including the timer.
     */
    public SAContextModel.MessageStruct process(String peerId, String pfMsg, String msg) {
        Log.d(TAG, "process : peerId = " + peerId + " msgId = " + pfMsg);
        SAContextModel.EventFilter req = new SAContextModel.EventFilter();
        SAContextModel.MessageStruct resMsg = new SAContextModel.MessageStruct();
        resMsg.mPeerId = peerId;
        resMsg.mPfMsg = pfMsg;
        resMsg.mCode = "error-unknown";
        
        if ("context-registermotion-req".equals(pfMsg)) {
            Log.d(TAG, "CONTEXT_REGISTERMOTION_REQ");
            resMsg.mPfMsg = "context_registermotion-rsp";
            try {
                req.fromJSON(msg);
                resMsg.mCode = addListener(peerId, MotionEvents.convertToId(req.getEvents()));
                
                req.getType();
                // The timeout is in seconds. For example, 30 becomes 30 * 1000L + 1000 = 31000 ms,
                // and the long literal keeps the multiplication from overflowing int.
                int timeOut = req.getTimeout();
                
                // The timer is armed even when addListener returned an error code.
                handleTimer(peerId, timeOut);
            } catch (JSONException e) {
                resMsg.mCode = "error-in-json";
                e.printStackTrace();
            }
            
        } else if ("context-unregistermotion-req".equals(pfMsg)) {
            Log.d(TAG, "CONTEXT_UNREGISTERMOTION_REQ");
            resMsg.mPfMsg = "context_unregistermotion-rsp";
            try {
                req.fromJSON(msg);
                resMsg.mCode = this.removeAllListener(peerId);
                
                // Cancels the pending run but leaves the entry in mTimerMap.
                synchronized (mTimerMap) {
                    UnregisterTimer existingTask = mTimerMap.get(peerId);
                    if (existingTask != null) {
                        mHandler.removeCallbacks(existingTask);
                    }
                }
            } catch (JSONException e) {
                resMsg.mCode = "error-in-json";
                e.printStackTrace();
            }
            
        } else if ("unknown".equals(pfMsg)) {
            resMsg.mPfMsg = pfMsg;
            resMsg.mCode = "error-illegal-message";
            Log.e(TAG, "process = unknown");
        }
        
        return resMsg;
    }

    /**
     * Runs on mHandler when a peer's timeout expires. Java monitors are reentrant, so clear() can
     * enter mTimerMap's lock again while this block holds it.
     */
    private class UnregisterTimer implements Runnable {
        String peerId;
        @Override
        public void run() {
            synchronized (mTimerMap) {
                Log.i(TAG, "UnregisterTimer, timed out, peerId = " + peerId);
                clear(peerId);
            }
        }
        
        public UnregisterTimer(String peerId) {
            this.peerId = peerId;
        }
    }
    
    /**
     * Reuses the peer's existing task after removing its pending run, then posts it again, so each
     * registration restarts the countdown from now.
     */
    private void handleTimer(String peerId, int timeOut) {
        synchronized (mTimerMap) {
            Log.d(TAG, "handleTimer, peerId = " + peerId + " timeOut = " + timeOut);
            
            UnregisterTimer existingTask = null;
            
            if (mTimerMap.containsKey(peerId)) {
                existingTask = mTimerMap.get(peerId);
            }
            
            if (existingTask != null) {
                Log.d(TAG, "handleTimer, removeCallbacks");
                mHandler.removeCallbacks(existingTask);
            } else {
                existingTask = new UnregisterTimer(peerId);
                mTimerMap.put(peerId, existingTask);
            }
            
            mHandler.postDelayed(existingTask, timeOut * 1000L + UNREGISTER_TIMER_MARGIN);
        }
    }
    
    /**
     * Returns the flag of the first row whose later columns contain the code. For example,
     * M_SMARTRELAY_STM_EVENT_ROUGHSTOP gives 0x100000; a code found in no row gives MOTION_NONE.
     */
    private int getMotionTypeFromEvent(int motionEvent) {
        int motionType = MotionEvents.MOTION_NONE;
        for (int i = 0; i < mMotionMap.length; i++) {
            for (int j = 1; j < mMotionMap[i].length; j++) {
                if (mMotionMap[i][j] == motionEvent) {
                    motionType = mMotionMap[i][0];
                    return motionType;
                }
            }
        }
        
        return motionType;
    }
    
    /**
     * A peer is added once for each entry in its list equal to motionType, so duplicate entries
     * give duplicate names. MOTION_NONE returns an empty list without iterating.
     */
    private List<String> getPeerInRegiserdMap(int motionType) {
        Iterator itr = mListenerMap.keySet().iterator();
        List<String> peerInRegiserdMapList = new ArrayList<String>();
        while (motionType != MotionEvents.MOTION_NONE && itr.hasNext()) {
            String key = (String) itr.next();
            List<Integer> events = mListenerMap.get(key);
            for (int event : events) {
                if (motionType == event) {
                    peerInRegiserdMapList.add(key);
                }
            }
        }
        return peerInRegiserdMapList;
    }
    
    /**
     * Every matched peer is notified before any is cleared. Clearing removes their events and
     * cancels their timers, so each registration gets one notification. Always returns true.
     */
    private boolean lookupAndProcessEvent(int motionEvent) {
        Log.d(TAG, "lookupEvent motion = " + motionEvent);
        
        int motionType = getMotionTypeFromEvent(motionEvent);
        
        List<String> peerInRegiserdMapList = getPeerInRegiserdMap(motionType);
 
        for (String peerId : peerInRegiserdMapList) {
            String eventString = Events.findUsingId(motionEvent);
            sendNoti(peerId, eventString);
        }
        for (String peerId : peerInRegiserdMapList) {
            clear(peerId);
        }

        return true;
    }
    
    /**
     * Does nothing when mCb is null. If building the JSON fails, the exception is printed and the
     * peer is not notified.
     */
    private void sendNoti(String peerId, String event) {
        if (mCb != null) {
            SAContextModelImpl.MotionEventNotification res = new SAContextModelImpl.MotionEventNotification(event);
            String resMessage = null;
            Log.i(TAG, "sendNoti peerId = " + peerId + " event = " + event);
            try {
                resMessage = res.toJSON().toString();
                mCb.onResponse(peerId, resMessage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void onSensorChanged(SensorEvent event) {
        
        switch(event.sensor.getType()) {
        
        case Sensor.TYPE_GYROSCOPE:
            gyro[0] = event.values[0];
            gyro[1] = event.values[1];
            gyro[2] = event.values[2];
            break;
            
        case Sensor.TYPE_ACCELEROMETER:
            acc[0] = event.values[0];
            acc[1] = event.values[1];
            acc[2] = event.values[2];  

            // Detection runs only on accelerometer samples; gyroscope and proximity events only
            // update the stored values.
            mRet = SR.DetectMotion(acc, gyro, proxi);
            if (mRet == M_SMARTRELAY_STM_EVENT_ROUGHSTOP) {
                Log.d(TAG, "@@@@!!!!Detect!!!!@@@@");
                // Unregisters at once so no further samples arrive while the matching peers are
                // notified and cleared. SR itself is stopped later by the unregister that
                // updateListener posts.
                mSensorManager.unregisterListener(this); 
                lookupAndProcessEvent(mRet);
            }
            break;
            
        case Sensor.TYPE_PROXIMITY:
            proxi = event.values[0];
            break;
            
        default:
            break;
        }
        
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        
    }

}
