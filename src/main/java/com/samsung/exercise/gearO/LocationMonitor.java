/*
 * Runs one exercise tracking session: it checks start requests, holds a partial wake lock, drives
 * a RawDataRunner and an ExerciseDataGenerator, and relays their events to the client's
 * LocationMonitorCallback. Raw samples go from mRdrCallback into edg.injectRawData, and generator
 * output goes from mEdgCallback through mHandler to mCallback, so client callbacks run on the
 * handler's thread rather than the producers'. State is the isMonitoring/isPaused pair: start sets
 * monitoring, pause stops both sources but keeps monitoring true, resume restarts them, and stop
 * clears both. The parameter setters and flush calls only act while monitoring and not paused.
 */
package com.samsung.exercise.gearO;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

public class LocationMonitor {

    //activity type
    public static final int ACTIVITY_TYPE_STOP    = 0;
    public static final int ACTIVITY_TYPE_WALK_UP = 6;
    public static final int ACTIVITY_TYPE_WALK_DN = 7;
    public static final int ACTIVITY_TYPE_RUN_UP  = 8;
    public static final int ACTIVITY_TYPE_RUN     = 4;
    public static final int ACTIVITY_TYPE_WALK    = 3;
    public static final int ACTIVITY_TYPE_RUN_DN  = 9;

    //iType
    public static final int TYPE_WALK = 1;
    /**
     * Together with TYPE_WALK these are the only values _startMonitoring accepts; cycle, hiking
     * and others also need GPS to be on at start and resume.
     */
    public static final int TYPE_RUN = 2;
    public static final int TYPE_CYCLE = 3;
    public static final int TYPE_HIKING = 4;
    public static final int TYPE_OTHERS = 5;

    //gender type
    public static final int  GENDER_TYPE_MALE   = 1;
    public static final int  GENDER_TYPE_FEMALE = 2;

    // pserviceType
    public static final int PSERVICE_NONE       = 11;
    /**
     * Together with PSERVICE_NONE these are the only pserviceType values _startMonitoring accepts;
     * any other value throws IllegalArgumentException.
     */
    public static final int PSERVICE_WEATHERNEWS= 12;
    public static final int PSERVICE_ACCUWEATHER= 13;

    // size of the scale factor info array
    private static final int SF_ARRAY_SIZE = 20;

    //GPS status
    public static final int GPS_STATUS_UNAVAILABLE=0;
    /**
     * These values are not interpreted here; a status from RawDataRunner is passed on unchanged as
     * arg1 of MSG_GPS_SIGNAL.
     */
    public static final int GPS_STATUS_WEAK=1;
    public static final int GPS_STATUS_OK=2;
    public static final int GPS_STATUS_STRONG=3;
    public static final int GPS_STATUS_OFF=4;
    public static final int GPS_STATUS_UNKNOWN=99;

    //message
    private static final int MSG_START          = 1;
    /**
     * Codes posted by the producer callbacks to mHandler, so that every client callback is made
     * from the handler's thread.
     */
    private static final int MSG_UNAVAILABLE    = 2;
    private static final int MSG_RESUME         = 3;
    private static final int MSG_CALLBACK_GENERATE = 4;
    private static final int MSG_GPS_SIGNAL     = 5;
    private static final int MSG_SFDATA_GENERATE = 6;

    //other fields
    private Context                     mContext;
    private LocationMonitorCallback     mCallback;
    private LocationMonitorLog          lml;
    private PowerManager.WakeLock       wl;
    private RawDataRunner               rdr;
    private ExerciseDataGenerator       edg;
    /**
     * These user and session settings are cached by _startMonitoring so that resumeMonitoring can
     * restart both sources with the same profile.
     */
    private boolean                     isWearableConnected = false;
    private boolean                     isMonitoring = false;
    private boolean                     isPaused = false;
    private int                         mType = TYPE_WALK;
    private float                       mUserHeight = (float)0.0;
    private float                       mUserWeight = (float)0.0;
    private boolean                     isAutoPauseEnabled = false;
    private int                         mUserGender = GENDER_TYPE_MALE;
    private int                         mUserAge = 0;
    private float[]                     mScaleFactorInfoArray = new float[SF_ARRAY_SIZE];

    private RawDataRunner.Callback mRdrCallback= new RawDataRunner.Callback() {
        @Override
        public void onGpsSettingOff() {
            // Losing the GPS setting ends the session only for the types that need GPS to start;
            // walk and run sessions continue.
            if(isMonitoring && (mType == TYPE_CYCLE || mType == TYPE_HIKING || mType == TYPE_OTHERS)) {
                lml.generalLog("onMonitoringUnavailable");
                mHandler.sendMessage(mHandler.obtainMessage(MSG_UNAVAILABLE));
            }
        }
        @Override
        public void onDataChanged(RawDataSet data) {
            // Samples that arrive while paused or stopped are dropped, not queued.
            if(isMonitoring && !isPaused) {
                edg.injectRawData(data);
            }
        }
        @Override
        public void onSimulationOff() {
            lml.generalLog("onSimulation finished");
            // Unlike onGpsSettingOff, this ends the session whatever the type or state; if already
            // stopped, the stopMonitoring call in the handler only logs.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_UNAVAILABLE));
        }

        @Override
        public void onGpsStatusChanged(int status) {
            lml.generalLog("inGpsStatusChanged : " + status);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GPS_SIGNAL, status, 0));
        }
        @Override
        public void onSFChanged(float[] ScaleFactorInfoArray) {
            lml.generalLog("onScaleFactor Info Changed");
            // The array is cloned so that later changes to the caller's array cannot alter it. The
            // handler reads this field rather than msg.obj, so two updates queued before handling
            // both deliver the newer array.
            mScaleFactorInfoArray = ScaleFactorInfoArray.clone();
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SFDATA_GENERATE, mScaleFactorInfoArray));
        }
    };

    private ExerciseDataGenerator.Callback mEdgCallback = new ExerciseDataGenerator.Callback() {
        @Override
        public void onMonitoringStarted() {
            // State is only checked here on the producer side; the handler does not check again,
            // so a message queued just before a pause or stop is still delivered.
            if(isMonitoring && !isPaused) {
                lml.generalLog("onMonitoringStarted : send");
                mHandler.sendMessage(mHandler.obtainMessage(MSG_START));
            } else {
                lml.generalLog("onMonitoringStarted : not monitoing or paused");
            }
        }
        @Override
        public void onMonitoringResumed() {
            if(isMonitoring && !isPaused) {
                lml.generalLog("onMonitoringResumed : send");
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RESUME));
            } else {
                lml.generalLog("onMonitoringResumed : not monitoing or paused");
            }
        }
        @Override
        public void onDataChanged(LocationMonitorResult result) {
            if(isMonitoring && !isPaused) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_CALLBACK_GENERATE, result));
            } else {
                lml.generalLog("onDataChanged : not monitoing or paused");
            }
        }
    };

    /**
     * A Handler built without a Looper binds to the Looper of the thread that constructs this
     * LocationMonitor; that thread must have one.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.what == MSG_START) {
                mCallback.onMonitoringStarted();
            } else if(msg.what == MSG_UNAVAILABLE) {
                // The session is stopped first, so when the client hears onMonitoringUnavailable,
                // isMonitoring() already returns false.
                stopMonitoring();
                mCallback.onMonitoringUnavailable();
            } else if(msg.what == MSG_RESUME) {
                mCallback.onMonitoringResumed();
            } else if(msg.what == MSG_CALLBACK_GENERATE) {
                mCallback.onDataChanged((LocationMonitorResult) msg.obj);
            } else if(msg.what == MSG_GPS_SIGNAL) {
                mCallback.onGpsStatusChanged(msg.arg1);
            } else if(msg.what == MSG_SFDATA_GENERATE) {
                mCallback.onSFDataChanged(mScaleFactorInfoArray);
            }
        }
    };

    public LocationMonitor(Context context, LocationMonitorCallback callback) {
        mContext = context;
        mCallback = callback;
        lml = LocationMonitorLog.getInstance();
        rdr = new RawDataRunner(context, mRdrCallback);
        // Barometer and pedometer support are queried once here and fixed for the life of the
        // generator.
        edg = new ExerciseDataGenerator(mEdgCallback, rdr.isBarometerSupported(), rdr.isPedometerSupported());
        // The partial wake lock is acquired on start and resume and released on pause and stop.
        // Each call is guarded by isHeld, so repeated starts do not stack acquisitions.
        wl  = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LocationMonitor");
    }

    /**
     * 운동 시작 메소드.
     * @param type 운동 종류
     * @param wearableConnected 웨어러블 디바이스 연결 여부
     * @param userHeight 사용자 신장
     * @param userWeight 사용자 몸무게
     * @param pserviceType 기압 정보 업체 번호
     * @param basePressure 기준기압값
     * @throws IllegalArgumentException
     * @throws UnsupportedOperationException
     * @throws SecurityException
     */
    public void startMonitoring(int type, boolean wearableConnected, float userHeight, float userWeight, int pserviceType, float basePressure, float dist, float calories, float speed, int durationTime, boolean autoPauseEnabled, int userGender, int userAge)
            throws IllegalArgumentException, UnsupportedOperationException, SecurityException {
        // A null lastResult tells _startMonitoring to begin a fresh session.
        _startMonitoring(type, wearableConnected, userHeight, userWeight, pserviceType, basePressure, dist, calories, speed, durationTime, autoPauseEnabled, userGender, userAge, null);
    }

    /**
     * 이전 결과로부터 운동을 재시작하는 메소드.
     * @param lastResult 이전 결과 (null 불가)
     * @throws IllegalArgumentException
     * @throws UnsupportedOperationException
     * @throws SecurityException
     */
    public void restartMonitoring(int type, boolean wearableConnected, float userHeight, float userWeight, int pserviceType, float basePressure, float dist, float calories, float speed, int durationTime, boolean autoPauseEnabled, int userGender, int userAge, LocationMonitorResult lastResult)
            throws IllegalArgumentException, UnsupportedOperationException, SecurityException {
        if(lastResult == null) {
            throw new IllegalArgumentException("restartMonitoring : lastResult is null!");
        }
        // The generator gets a new LocationMonitorResult built from lastResult, not the caller's
        // own instance.
        _startMonitoring(type, wearableConnected, userHeight, userWeight, pserviceType, basePressure, dist, calories, speed, durationTime, autoPauseEnabled, userGender, userAge, new LocationMonitorResult(lastResult));
    }

    public void setAutoPauseEnabled(boolean autoPauseEnabled) {
        // Calls made while stopped or paused are ignored, and the cached flag is not updated, so a
        // later resume uses the previous value.
        if(isMonitoring && !isPaused) {
            isAutoPauseEnabled = autoPauseEnabled;
            this.edg.setAutoPauseEnabled(autoPauseEnabled);
        }
    }

    public void setAutoPauseParameter(float thresholdSpeed, int windowSizePasue, int windowSizeResume) {
        if(isMonitoring && !isPaused) {
            this.edg.setAutoPauseParameter(thresholdSpeed, windowSizePasue, windowSizeResume);
        }
    }

    public void setCoachingParameter(float dist, float calories, float speed, int durationTime) {
        if(isMonitoring && !isPaused) {
            this.edg.setCoachingParameter(dist, calories, speed, durationTime);
        }
    }

    public void setSacleFactorUpdateEnabled(boolean updateEnabled) {
        if(isMonitoring && !isPaused) {
            rdr.setScaleFactorUpdateEnabled(updateEnabled);
        }
    }

    private void _startMonitoring(int type, boolean wearableConnected, float userHeight, float userWeight, int pserviceType, float basePressure, float dist, float calories, float speed, int durationTime, boolean autoPauseEnabled, int userGender, int userAge, LocationMonitorResult lastResult)
            throws IllegalArgumentException, UnsupportedOperationException, SecurityException {
        // The shared logger is re-initialized on every start request, even one rejected below,
        // which also picks a new log file name.
        lml.initialize(this.hashCode());
        lml.generalLog("start request from " + mCallback.hashCode());
        // The permission check comes first, so a caller without fine location access gets
        // SecurityException before any argument is validated.
        checkLocationPermission("_startMonitoring");
        if (type != TYPE_WALK && type != TYPE_RUN && type != TYPE_CYCLE && type != TYPE_HIKING && type != TYPE_OTHERS) {
            throw new IllegalArgumentException("type parameter is incorrect!");
        } else if(pserviceType != LocationMonitor.PSERVICE_WEATHERNEWS && pserviceType != LocationMonitor.PSERVICE_ACCUWEATHER && pserviceType != LocationMonitor.PSERVICE_NONE) {
            throw new IllegalArgumentException("pserviceType is incorrect!");
        } else if (!rdr.isGpsOn() && (type == TYPE_CYCLE || type == TYPE_HIKING || type == TYPE_OTHERS)) {
            throw new UnsupportedOperationException("GPS is off");
        } else if(isPaused) {
            lml.generalLog("already started & paused" );
        } else if(isMonitoring) {
            lml.generalLog("already started");
        } else {
            mType = type;
            isWearableConnected = wearableConnected;
            mUserHeight = userHeight;
            mUserWeight = userWeight;
            isAutoPauseEnabled = autoPauseEnabled;
            mUserGender = userGender;
            mUserAge = userAge;
            // Order is wake lock, then generator, then raw data runner, so the generator is
            // started before any sample can be injected into it.
            if(!wl.isHeld()) wl.acquire();
            // false goes in the position where resumeMonitoring passes true.
            edg.start(type, wearableConnected, pserviceType, basePressure, userWeight, userHeight, dist, calories, speed, durationTime, false, autoPauseEnabled, userGender, userAge, lastResult);
            rdr.start(mType, isWearableConnected, mUserHeight, mUserWeight);
            isMonitoring = true;
            isPaused = false;
            lml.generalLog("LocationMonitor started : type=" + mType + "/WC=" + isWearableConnected + "/PT=" + pserviceType + "/AutoPause=" + isAutoPauseEnabled);
        }
    }

    public void stopMonitoring() {
        lml.generalLog("stop request from " + mCallback.hashCode());
        if(!isMonitoring) {
            lml.generalLog("already stopped");
        } else {
            // The flags are cleared before the sources stop, so callbacks that arrive during
            // shutdown are filtered out by the checks in both listeners.
            isMonitoring = false;
            isPaused = false;
            rdr.stop();
            edg.stop(false);
            if(wl.isHeld()) wl.release();
            lml.generalLog("LocationMonitor stopped");
        }
    }

    public void resumeMonitoring() throws UnsupportedOperationException, SecurityException {
        lml.generalLog("resume request from " + mCallback.hashCode());
        checkLocationPermission("resumeMonitoring");
        // On resume cycle, hiking and others require GPS.
        if (!rdr.isGpsOn() && (mType == TYPE_CYCLE || mType == TYPE_HIKING || mType == TYPE_OTHERS)) {
            // The GPS check comes before the paused check, so this can throw even when nothing is
            // paused.
            throw new UnsupportedOperationException("GPS is off");
        } else if(!isPaused) {
            lml.generalLog("Wrong resume request : not paused" );
        } else {
            if(!wl.isHeld()) wl.acquire();
            // Resume passes zeros for pservice, pressure, weight, height and coaching values, null
            // for lastResult and true for the flag, while reusing the cached auto-pause flag,
            // gender and age.
            edg.start(mType, isWearableConnected, 0, 0, 0, 0, 0, 0, 0, 0, true, isAutoPauseEnabled, mUserGender, mUserAge, null);
            rdr.start(mType, isWearableConnected, mUserHeight, mUserWeight);
            isPaused = false;
            lml.generalLog("LocationMonitor resumed : type=" + mType + "/WC=" + isWearableConnected);
        }
    }

    public void pauseMonitoring() {
        lml.generalLog("pause request from " + mCallback.hashCode());
        if(!isMonitoring) {
            lml.generalLog("Wrong pause request : already stopped");
        } else if(isPaused) {
            lml.generalLog("Wrong pause request : already paused");
        } else {
            // isMonitoring stays true, so resumeMonitoring is still allowed and stopMonitoring
            // still tears the session down.
            isPaused = true;
            rdr.stop();
            edg.stop(true);
            if(wl.isHeld()) wl.release();
            lml.generalLog("LocationMonitor paused");
        }
    }

    public boolean isMonitoring() {
        return isMonitoring;
    }

    public boolean isPaused() {
        return isPaused;
    }

    /**
     * Flush requests are forwarded only while actively monitoring; otherwise they do nothing.
     */
    public void flushGpsStatus() {
        if(isMonitoring && !isPaused) {
            rdr.flushGpsStatus();
        }
    }

    public void flushScaleFactorInfoStatus() {
        if(isMonitoring && !isPaused) {
            rdr.flushScaleFactorInfoStatus();
        }
    }

    private void checkLocationPermission(String funcName) throws SecurityException {
        // Binder.getCallingPid/Uid give the remote caller during a binder transaction and this
        // process's own ids otherwise.
        if (mContext.checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION,
                Binder.getCallingPid(), Binder.getCallingUid()) == PackageManager.PERMISSION_DENIED) {
            throw new SecurityException("ExerciseMonitor." + funcName + " : ACCESS_FINE_LOCATION required");
        }
    }
}
