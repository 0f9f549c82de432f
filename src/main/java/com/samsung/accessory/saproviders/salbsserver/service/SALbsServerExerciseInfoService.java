/*
 * Runs an exercise-tracking session on a LocationMonitor and relays what it reports to the
 * provider handler as Android messages. The public start, restart, pause, resume and stop calls
 * turn request codes into monitor calls and keep a numeric status in mStatus. The inner
 * ExerciseCallback collects each monitor result into an ExerciseInfoArray batch. It sends the
 * batch as what 8, arg1 1 once the batch reaches mInterval entries or a result is flagged
 * triggered. Errors go out as what 8, arg1 2, and GPS changes as what 8, arg1 3. While a stop is
 * pending (status 6), results are still batched but nothing is sent.
 */
package com.samsung.accessory.saproviders.salbsserver.service;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.samsung.accessory.saproviders.salbsserver.SALbsServerModel;
import com.samsung.accessory.saproviders.salbsserver.SALbsServerProviderImpl;
import com.samsung.accessory.saproviders.salbsserver.SALbsServerjSonDataModel.ExerciseInfoArray;
import com.samsung.exercise.gearO.LocationMonitor;
import com.samsung.exercise.gearO.LocationMonitorCallback;
import com.samsung.exercise.gearO.LocationMonitorResult;

public class SALbsServerExerciseInfoService {
    
    /**
     * Log tag shared by this class and its inner callback.
     */
    private static String TAG = SALbsServerExerciseInfoService.class.getSimpleName();

    /**
     * Receives every outgoing message: what 8 carries exercise batches, errors or GPS status, what
     * 16 carries scale-factor data, and what 7 is the delayed pending-stop timeout.
     */
    private Handler mProviderHandler = null;
    private Context mContext;
    private ExerciseCallback mExerciseCallback = null;
    /**
     * Created lazily by startExerciseInfo, so that method must run before any method that calls
     * the monitor directly.
     */
    private LocationMonitor mLocationMonitor = null;
    /**
     * Current unsent batch. After a batch is sent, a fresh array replaces it, so the handler keeps
     * the sent instance.
     */
    private ExerciseInfoArray mExerciseInfoArray = null;
    /**
     * Handed to restartMonitoring as the point to continue from. It is set when the callback sends
     * a batch, or copied from tmplastMonitorResult on a flush.
     */
    private LocationMonitorResult lastMonitorResult;
    private LocationManager locationManager;
    /**
     * Newest result received outside a pending stop; promoted to lastMonitorResult by
     * flushExerciseInfo.
     */
    private LocationMonitorResult tmplastMonitorResult;
    // 1 started, 2 stopped, 3 restarted, 4 paused, 5 resumed, 6 pending stop
    private int mStatus = 2; 
    /**
     * Number of batched results that triggers a send. The default of 1 sends every result as soon
     * as it arrives.
     */
    private int mInterval = 1; 
    
    /**
     * The callback and first batch are created here, but the monitor is not created until the
     * first start.
     */
    public SALbsServerExerciseInfoService(Context context, SALbsServerProviderImpl.ProvideHandler providerHandler) {
        mProviderHandler = providerHandler;
        Log.d(TAG, "Created of SALbsServerExerciseInfoService");
        mContext = context;
        locationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
        initExerciseCallback();
    }

    /**
     * Logs when called a second time but still replaces both the callback and the batch, dropping
     * any unsent results.
     */
    private void initExerciseCallback() {
        if (mExerciseCallback != null) {
            Log.e(TAG, "already init mExerciseCallback");
        }
        
        mExerciseCallback = new ExerciseCallback();
        mExerciseInfoArray = new ExerciseInfoArray();
    } 
    
    /**
     * Returns 0 once monitoring has started. Returns -1 after sending an error message and
     * clearing the batch, or when startMonitoring throws. For example, eType 4 with GPS off sends
     * what 8, arg1 2, arg2 2; eType 9 sends arg2 1 instead.
     */
    public int startExerciseInfo(int eType, float height, float weight, int level, float refAltitude, int reqInterval, float distance, float calorie, float speed, int time, int enableAutoPause, int gender, int age) {
        
        int exerciseType, pserviceType;
        // A pending stop is ended by stopping the monitor and discarding its unsent batch, so the
        // new session starts with empty data.
        if (mStatus == 6) {
            mLocationMonitor.stopMonitoring();
            mExerciseInfoArray = new ExerciseInfoArray();
            if (SALbsServerModel.DEBUG)
                Log.d(TAG, "consoleDEBUG : startExercise : Batching Exercise Info is removed");
        }
            
        Log.d(TAG,"StartExercise, reqInterval : " + reqInterval);
                

        // An existing monitor is reused, so later starts keep the same callback instance.
        if (mLocationMonitor == null) {
            mLocationMonitor = new LocationMonitor(mContext, mExerciseCallback);
        }
        
        // Types 1 and 2 are accepted unconditionally; types 3 to 5 also need the GPS provider to
        // be enabled.
        switch(eType)
        {
            case 1:
                exerciseType = 1; 
                break;
            case 2:
                exerciseType = 2; 
                break;
            case 3:
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    exerciseType = 3; 
                    break;
                } else {
                    // arg2 2 reports that GPS is unavailable, while arg2 1 in the default branches
                    // reports an invalid parameter.
                    Message message = new Message();
                    message.what = 8;
                    message.arg1 = 2;
                    message.arg2 = 2; 
                    mProviderHandler.sendMessage(message);
                    
                    mExerciseInfoArray = new ExerciseInfoArray();
                    return -1;                    
                }
            case 4:
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    exerciseType = 4; 
                    break;
                } else {
                    Message message = new Message();
                    message.what = 8;
                    message.arg1 = 2;
                    message.arg2 = 2;
                    mProviderHandler.sendMessage(message);
                    
                    mExerciseInfoArray = new ExerciseInfoArray();
                    return -1;
                }
            case 5:
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    exerciseType = 5; 
                    break;
                } else {
                    Message message = new Message();
                    message.what = 8;
                    message.arg1 = 2;
                    message.arg2 = 2;
                    mProviderHandler.sendMessage(message);
                    
                    mExerciseInfoArray = new ExerciseInfoArray();
                    return -1;
                }
            default:
                if (SALbsServerModel.DEBUG)
                    Log.d(TAG, "consoleDEBUG : startExercise : ExerciseType is incorrect : " + eType);

                Message message = new Message();
                message.what = 8;
                message.arg1 = 2;
                message.arg2 = 1;
                mProviderHandler.sendMessage(message);
                
                mExerciseInfoArray = new ExerciseInfoArray();
                return -1;
        }
        
        // Maps level 0, 1 and 2 to service types 11, 12 and 13; for example, level 1 starts with
        // 12.
        switch(level)
        {
            case 0 :
                pserviceType = 11;
                break;
            case 1 :
                pserviceType = 12;
                break;
            case 2 :
                pserviceType = 13;
                break;
            default :
                if (SALbsServerModel.DEBUG)
                    Log.d(TAG, "consoleDEBUG : startExercise : pServiceType is incorrect : " + level);
                    
                Message message = new Message();
                message.what = 8;
                message.arg1 = 2;
                message.arg2 = 1;
                mProviderHandler.sendMessage(message);
                
                mExerciseInfoArray = new ExerciseInfoArray();
                return -1;
        }
        
        // If startMonitoring throws, the interval and status keep their old values and -1 is
        // returned.
        try {
            // Only enableAutoPause equal to 1 turns auto pause on; any other value turns it off.
            mLocationMonitor.startMonitoring(exerciseType, true, height, weight, pserviceType, refAltitude, distance, calorie, speed, time, enableAutoPause == 1 ? true : false, gender, age);
            mInterval = reqInterval;
            mStatus = 1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return 0;
        
    }

    /**
     * The remaining batch is flushed before the monitor stops, so the handler receives the last
     * data. If either call throws, mStatus stays unchanged.
     */
    public void stopExerciseInfo() {
        Log.d(TAG,"StopExercise");
        
        if (mStatus != 2) {
            try {
                flushExerciseInfo();
                mLocationMonitor.stopMonitoring();
                mStatus = 2;
            } catch (Exception e){
                e.printStackTrace();
            }    
        } else {
            Log.d(TAG,"Already Stopped.");
        }
    }
    
    /**
     * Only the running states 1, 3 and 5 enter the pending stop. They post a what 7, arg1 2
     * message that arrives 30 seconds later. A paused session (4) is stopped at once, and status 6
     * falls through unchanged.
     */
    public void pendingstopExerciseInfo() {
        Log.d(TAG,"PendingStopExercise");
        
        if (mStatus == 1||mStatus == 3||mStatus == 5) {
            Message message = new Message();
            message.what = 7;
            message.arg1 = 2;
            mProviderHandler.sendMessageDelayed(message, 30000L);
            mStatus = 6;
            
            if (SALbsServerModel.DEBUG)
                Log.d(TAG, "consoleDEBUG : ExerciseTimeoutMessage - Created");

        } else if (mStatus == 4) {
            stopExerciseInfo();
        } else if (mStatus == 2) {
            if (SALbsServerModel.DEBUG)
                Log.d(TAG,"consoleDEBUG : Keep Current Status : Stopped");
        }

    }
    
    /**
     * Status becomes 4 only if pauseMonitoring does not throw. The flush then sends the data
     * gathered up to the pause.
     */
    public void pauseExerciseInfo() {
        Log.d(TAG,"PauseExercise");
        
        try {
            mLocationMonitor.pauseMonitoring();
            mStatus = 4;
            flushExerciseInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Status becomes 5 only if resumeMonitoring returns normally.
     */
    public void resumeExerciseInfo() {
        Log.d(TAG,"ResumeExercise");
       
        try {
            mLocationMonitor.resumeMonitoring();
            mStatus = 5;            
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Unlike startExerciseInfo, gender and age come before enableAutoPause here. During a pending
     * stop it only sets status 3 and returns 0, continuing the current session without a monitor
     * call. Otherwise it needs a lastMonitorResult, and without one it reports the GPS-unavailable
     * error and returns -1.
     */
    public int restartExerciseInfo(int eType, float height, float weight, int level, float refAltitude, int reqInterval, float distance, float calorie, float speed, int time, int gender, int age, int enableAutoPause) {

        int exerciseType, pserviceType;
        Log.d(TAG, "RestartExercise, reqInterval : " + reqInterval);
        
        if (mStatus == 6) {
            mStatus = 3;
        } else if (lastMonitorResult != null) {
            switch(eType)
            {
                case 1:
                    exerciseType = 1; 
                    break;
                case 2:
                    exerciseType = 2; 
                    break;
                case 3:
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        exerciseType = 3; 
                        break;
                    } else {
                        Message message = new Message();
                        message.what = 8;
                        message.arg1 = 2;
                        message.arg2 = 2; 
                        mProviderHandler.sendMessage(message);
                        
                        mExerciseInfoArray = new ExerciseInfoArray();
                        return -1;                    
                    }
                case 4:
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        exerciseType = 4; 
                        break;
                    } else {
                        Message message = new Message();
                        message.what = 8;
                        message.arg1 = 2;
                        message.arg2 = 2; 
                        mProviderHandler.sendMessage(message);
                        
                        mExerciseInfoArray = new ExerciseInfoArray();
                        return -1;
                    }
                case 5:
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        exerciseType = 5; 
                        break;
                    } else {
                        Message message = new Message();
                        message.what = 8;
                        message.arg1 = 2;
                        message.arg2 = 2; 
                        mProviderHandler.sendMessage(message);
                        
                        mExerciseInfoArray = new ExerciseInfoArray();
                        return -1;
                    }
                default:
                    if (SALbsServerModel.DEBUG)
                        Log.d(TAG, "consoleDEBUG : startExercise : ExerciseType is incorrect : " + eType);

                    Message message = new Message();
                    message.what = 8;
                    message.arg1 = 2;
                    message.arg2 = 1;
                    mProviderHandler.sendMessage(message);
                    
                    mExerciseInfoArray = new ExerciseInfoArray();
                    return -1;
            }
            
            // Same level mapping as startExerciseInfo: 0, 1 and 2 become 11, 12 and 13.
            switch(level)
            {
                case 0 :
                    pserviceType = 11;
                    break;
                case 1 :
                    pserviceType = 12;
                    break;
                case 2 :
                    pserviceType = 13;
                    break;
                default :
                    if (SALbsServerModel.DEBUG)
                        Log.d(TAG, "consoleDEBUG : startExercise : pServiceType is incorrect : " + level);
                        
                    Message message = new Message();
                    message.what = 8;
                    message.arg1 = 2;
                    message.arg2 = 1;
                    mProviderHandler.sendMessage(message);
                    
                    mExerciseInfoArray = new ExerciseInfoArray();
                    return -1;
            }
            
            try {
                // Passing lastMonitorResult lets the monitor continue from the last sent or
                // flushed result. An exception here is only logged, and the method still returns 0
                // with the interval and status unchanged.
                mLocationMonitor.restartMonitoring(exerciseType, true, height, weight, pserviceType, refAltitude, distance, calorie, speed,time, enableAutoPause == 1 ? true : false, gender, age, lastMonitorResult);
                mInterval = reqInterval;
                mStatus = 3;
            } catch (Exception e){
                e.printStackTrace();
            }
            
        } else {
            try {
                Message message = new Message();
                message.what = 8;
                message.arg1 = 2;
                message.arg2 = 2;
                mProviderHandler.sendMessage(message);  
                
                mExerciseInfoArray = new ExerciseInfoArray();
            } catch (Exception e){
                e.printStackTrace();
            }
            return -1;
        }
        return 0;
    }

    /**
     * Flushing first sends the results gathered under the old interval before the new threshold
     * applies to later results.
     */
    public void changeintervalExerciseInfo(int reqInterval) {
        Log.d(TAG, "ChangeIntervalExercise : " + reqInterval);

        flushExerciseInfo();
        mInterval = reqInterval;
    }
    
    /**
     * Flushing first keeps data recorded under the previous coaching targets out of the batch
     * built under the new ones.
     */
    public void changeCoachingSet (float distance, float calorie, float speed, int time) {
        Log.d(TAG, "ChangeCoachingSet : " + distance + ", " + calorie + ", " + speed + ", " + time);

        flushExerciseInfo();
        mLocationMonitor.setCoachingParameter(distance, calorie, speed, time);
    }    
    
    /**
     * Flushes before the change, then maps 1 to enabled and any other value to disabled.
     */
    public void setAutoPauseEnabled (int enable) {
        Log.d(TAG, "ChangeAutoPauseExercise : " + enable);

        flushExerciseInfo();
        mLocationMonitor.setAutoPauseEnabled(enable == 1 ? true : false);
    }
    
    /**
     * Flushes the pending batch before handing the new auto-pause speed and window values to the
     * monitor.
     */
    public void setAutoPauseParameter (float speed, int pauseWindow, int resumeWindow) {
        Log.d(TAG, "ChangeAutoPauseParameter : " + speed + "," + pauseWindow + ","+ resumeWindow);

        flushExerciseInfo();
        mLocationMonitor.setAutoPauseParameter(speed, pauseWindow, resumeWindow);
    }
    
    /**
     * Promotes tmplastMonitorResult to lastMonitorResult even when nothing is sent. A message goes
     * out only when the batch holds at least one entry, and the batch is replaced afterwards.
     */
    public void flushExerciseInfo() {
        Log.d(TAG, "flushExerciseInfo");
        Log.d(TAG, "ExerciseCount : " + mExerciseInfoArray.getArrLength());
        lastMonitorResult = tmplastMonitorResult;
                
        if (mExerciseInfoArray.getArrLength() > 0) {
            Message message = new Message();
            message.what = 8;
            message.arg1 = 1;
            message.arg2 = 0;
            message.obj = mExerciseInfoArray;
            Log.d(TAG, "Flushed ExerciseInfo");
            mProviderHandler.sendMessage(message);
            mExerciseInfoArray = new ExerciseInfoArray();
        }
    }
    
    /**
     * Forwards straight to the monitor without flushing; scale-factor results come back through
     * onSFDataChanged.
     */
    public void setScaleFactorUpdateEnabled(boolean enable) {
        Log.d(TAG, "setScaleFactorUpdateEnabled : "+ enable);
        mLocationMonitor.setSacleFactorUpdateEnabled(enable);
    }
    
    /**
     * Forwards straight to the monitor.
     */
    public void flushScaleFactorInfoStatus() {
        Log.d(TAG, "flushScaleFactorInfoStatus");
        mLocationMonitor.flushScaleFactorInfoStatus();
    }
    
    /**
     * Returns one of the status codes listed beside mStatus.
     */
    public int getExerciseStatus () {
        return mStatus;
    }
    
    /**
     * Skips the stop when the session is already stopped.
     */
    public void exerciseInfoDestroy() {
        Log.d(TAG, "ExerciseInfoDestroy");

        if (mStatus != 2) {
            stopExerciseInfo();
        }
    }
    
    /**
     * Forwards straight to the monitor.
     */
    public void flushGpsStatus () {
        mLocationMonitor.flushGpsStatus();
    }

    /**
     * Monitor callback that shares mStatus, mInterval, the batch and both result fields with the
     * outer service, and decides when a batch is sent.
     */
    public class ExerciseCallback implements LocationMonitorCallback {
        @Override
        public void onDataChanged(LocationMonitorResult result) {
            // A null result is ignored: it is neither batched nor counted toward mInterval.
            if (result == null) {
                if (SALbsServerModel.DEBUG)
                    Log.d(TAG, "consoleDEBUG : onDataChanged result is Null");
                return;
            }
            
            
            // A failure while adding is only logged, and the send check below still runs on the
            // unchanged batch.
            try {
                if (SALbsServerModel.DEBUG)
                    Log.d(TAG, "consoleDEBUG : Added ExerciseInfo to Array");
                    
                mExerciseInfoArray.addExerciseInfo(result.timeStamp, result.latitude, result.longitude, result.totalDistance, result.inclineDistance, result.declineDistance, result.flatDistance, result.inclineTime, result.declineTime, result.flatTime, result.altitude, result.maxAltitude, result.minAltitude, result.speed, result.maxSpeed, result.averageSpeed, result.pace, result.maxPace, result.averagePace, result.consumedCalorie, result.stepCount, result.basePressure, result.gpsStatus, result.accuracy, result.durationTime, result.movingTime, result.isAutoPaused ? 1 : 0,result.stepCadence, result.maxStepCadence, result.averageStepCadence);
            
            } catch (Exception e){
                e.printStackTrace();
            }
            
            // While a stop is pending, data is only batched
            if (mStatus == 6) {
                return;
            }

            // Not updated during a pending stop, so a later flush promotes only results from
            // before the stop was requested.
            tmplastMonitorResult =  result;
            
            // With mInterval 5, the fifth batched result sends all five. A result flagged
            // triggered sends the batch early, for example with only 2 entries.
            if (mExerciseInfoArray.getArrLength() >= mInterval) {
                lastMonitorResult = result;
                Message message = new Message();
                message.what = 8;
                message.arg1 = 1;
                message.arg2 = 0;
                message.obj = mExerciseInfoArray;
                Log.d(TAG, "ExerciseCount : " + mExerciseInfoArray.getArrLength());
                mProviderHandler.sendMessage(message);
                mExerciseInfoArray = new ExerciseInfoArray();
            }else if (result.triggered) {
                lastMonitorResult = result;
                Message message = new Message();
                message.what = 8;
                message.arg1 = 1;
                message.arg2 = 0;
                message.obj = mExerciseInfoArray;
                Log.d(TAG, "ExerciseCount : " + mExerciseInfoArray.getArrLength());
                Log.d(TAG, "Coaching Triggered");
                mProviderHandler.sendMessage(message);
                mExerciseInfoArray = new ExerciseInfoArray();
            }
        }

        @Override
        public void onMonitoringStarted() {
        }

        @Override
        public void onMonitoringUnavailable() {
            // The pending-stop timeout is cancelled before the stop, so the delayed what 7 message
            // does not arrive after the session has already ended.
            if (mStatus == 6) {
                mProviderHandler.removeMessages(7);
                if (SALbsServerModel.DEBUG)
                    Log.d(TAG, "consoleDEBUG : ExerciseTimeoutMessage - Removed");
            }
            
            // Stopping flushes the remaining batch, and the GPS-unavailable error (arg2 2) is sent
            // after it.
            stopExerciseInfo();
            
            Message message = new Message();
            message.what = 8;
            message.arg1 = 2;
            message.arg2 = 2; 
            mProviderHandler.sendMessage(message);
        }

        @Override
        public void onMonitoringResumed() {
        }

        @Override
        public void onGpsStatusChanged(int gpsStatus) {
            // arg1 3 marks a GPS status report.
            Message message = new Message();
            message.what = 8;
            message.arg1 = 3;
            
            // Maps gpsStatus 0 to 4 onto arg2 3 to 7; for example, 2 becomes 5. Any other value is
            // logged and nothing is sent.
            switch (gpsStatus) {
                case 0:
                    message.arg2 = 3;
                    break;
                case 1:
                    message.arg2 = 4;
                    break;
                case 2:
                    message.arg2 = 5;
                    break;
                case 3:
                    message.arg2 = 6;
                    break;
                case 4:
                    message.arg2 = 7;
                    break;
                default:
                    Log.d(TAG, "onGpsStatusChanged : unexpected gpsStatus value");
                    return;
            }
            
            Log.d(TAG, "onGpsStatusChanged src: "+gpsStatus+", msg: "+message.arg2);
            
            // GPS reports are suppressed while a stop is pending.
            if (mStatus != 6) {
                mProviderHandler.sendMessage(message);
            }
        }

        @Override
        public void onSFDataChanged(float[] sfArray) {
            
            // The array is cloned so the message keeps these values even if the monitor later
            // changes its own array; like GPS reports, it is dropped during a pending stop.
            Message message = new Message();
            message.what = 16;
            message.arg1 = 1;
            message.arg2 = 0;
            message.obj = sfArray.clone();
            Log.d(TAG, "onSFDataChanged");
            
            if (mStatus != 6) {
                mProviderHandler.sendMessage(message);
            }
            
            return;
        }
    }
}
