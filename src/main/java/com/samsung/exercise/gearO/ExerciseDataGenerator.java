/*
 * Turns a stream of raw samples (GPS fix, pedometer speed, distance and steps, barometric
 * pressure) into running exercise figures: total distance split into incline, decline and flat
 * parts, elapsed and moving time, speed, pace, altitude range, step cadence and calories. start()
 * creates a HandlerThread, and its WorkerHandler runs handleRawData for each sample posted by
 * injectRawData. Each sample goes through a GPS or pedometer path chosen by the monitoring mode.
 * calculateExtraData then derives the secondary figures, and sendExerciseDataCallback hands a
 * snapshot to the Callback. A one-off PressureTask supplies the base pressure for absolute
 * altitude, with a timeout message as fallback, and accumulated totals can be seeded from an
 * earlier LocationMonitorResult so a session continues.
 */
package com.samsung.exercise.gearO;

import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;

public class ExerciseDataGenerator {
    /**
     * Per-type speed caps in m/s. getFilteredDistance uses them as metres per second of elapsed
     * time, handleInvalidGPS uses them as a per-sample cap on pedometer metres, and
     * calculateExtraData uses them to clip the reported speed.
     */
    private static final float SPEED_THRESHOLD_WALK = 2.5f; // m/s ~= 9km/h
    private static final float SPEED_THRESHOLD_RUN = 7.5f; // m/s ~= 27km/h
    private static final float SPEED_THRESHOLD_CYCLE = 25.0f; // m/s
    private static final float SPEED_THRESHOLD_HIKING = 2.5f; // m/s ~= 9km/h

    /**
     * Calorie factors per metre, multiplied by distance and then by user weight in
     * calculateExtraData; the weight factors below scale only the incline or decline share of the
     * distance.
     */
    private static final float MET_WALK = 0.000689f;
    private static final float MET_HIKING = 0.000911f;
    private static final float MET_CYCLE = 0.000341f;
    private static final float MET_INCLINE_WEIGHT_CYCLE = 2.0f;
    private static final float MET_DECLINE_WEIGHT_CYCLE = 0.5f;
    private static final float MET_INCLINE_WEIGHT_HIKING = 0.0039524f;
    private static final float MET_DECLINE_WEIGHT_HIKING = 0.0004593f;

    /**
     * Message codes dispatched by WorkerHandler: one carries a RawDataSet, the other ends a
     * pending pressure lookup.
     */
    private static final int MSG_RAW_DATA = 1;
    private static final int MSG_PSERVICE_TIMEOUT = 2;

    /**
     * States of the base-pressure lookup. NONE and TRYING mean no result yet, SUCCESS means
     * mBasePressure holds a looked-up value, and codes 4 to 10 are failures that make
     * calculateExtraData fall back to standard sea-level pressure.
     */
    private static final int PRESSURE_NONE = 1;
    private static final int PRESSURE_TRYING = 2;
    private static final int PRESSURE_SUCCESS = 3;
    private static final int PRESSURE_E_PSERVICE = 4;
    private static final int PRESSURE_E_URL = 5;
    private static final int PRESSURE_E_TIMEOUT = 6;
    private static final int PRESSURE_E_CON = 7;
    private static final int PRESSURE_E_PARSE = 8;
    private static final int PRESSURE_E_VALUE = 9;
    private static final int PRESSURE_E_UNKNOWN = 10;

    private static final int PRESSURE_3D_THRESHOLD = 2;
    /**
     * Metres a section must reach before it is split into incline, decline or flat: this value is
     * used on the GPS path and the next one on the pedometer path.
     */
    private static final int DISTANCE_3D_THRESHOLD = 15;
    private static final int DISTANCE_3D_PEDO_THRESHOLD = 10;
    /**
     * Rise over run that separates incline (0.04 and above) and decline (-0.04 and below) from
     * flat ground.
     */
    private static final float INCLINATION_THRESHOLD = 0.04f;
    /**
     * Smoothed speeds at or below this count as stopped when computing pace.
     */
    private static final float SPEED4DIST_THRESHOLD_MIN_WALK = 0.25f; //m/s

    private static final int SPEED_SMOOTHING_WINDOW = 3;
    private static final int MAX_SPEED_SMOOTHING_WINDOW = 15;
    /**
     * Pace in minutes per kilometre reported when stopped; it equals the pace at the minimum
     * walking speed, 1000 / (0.25 * 60) = 66.67.
     */
    private static final float PACE_THRESHOLD_STOP = 66.67f;
    private static final int PACE_SMOOTHING_WINDOW = 10;

    /**
     * Clamp range for barometric altitude in metres. The -1001 sentinel lies below the clamp, so a
     * clamped altitude can never be mistaken for "no altitude".
     */
    private static final int ALTITUDE_MAX_THRESHOLD = 10000;
    private static final int ALTITUDE_MIN_THRESHOLD = -1000;
    private static final int PREVIOUS_ALTITUDE_THRESHOLD = -1001;

    /**
     * Milliseconds to wait for PressureTask before marking the lookup as timed out.
     */
    private static final int PSERVICE_TIMEOUT = 2000;

    private Callback mCallback = null;
    private LocationMonitorLog lml = null;
    private HandlerThread mThread = null;
    private WorkerHandler mHandler = null;
    private PressureTask pt = null;

    /**
     * Barometer and pedometer support are fixed by the constructor; the other flags are reset by
     * start and change while samples are handled.
     */
    private boolean isBarometerSupported = false;
    private boolean isPedometerSupported = false;
    private boolean isWearableConnected = false;
    private boolean isBasePressureDisable = false;
    private boolean isCoachingEnable = false;
    private boolean isRunning = false;
    /**
     * Pending-callback flags. A false value means onMonitoringStarted or onMonitoringResumed is
     * still owed. Duration and moving time only advance once the relevant flags are true.
     */
    private boolean isStartMonitoringCalled = false;
    private boolean isResumeMonitoringCalled = false;
    /**
     * True while GPS is considered absent (shade or off). It starts true, so the first valid fix
     * is treated as a return of GPS.
     */
    private boolean isGpsDisabled = true;
    /**
     * Set when GPS comes back in GPS_ONLY or PEDO_BACKUP mode, so the next distance calculation
     * covers the gap even if the user was not moving.
     */
    private boolean compensateShade = false;

    private int mType = LocationMonitor.TYPE_WALK;
    private int mPServiceType = LocationMonitor.PSERVICE_NONE;
    private int mPressureStatus = PRESSURE_NONE;
    private int mAverageCount = 0;
    private int mPrevStepCount = 0;
    /**
     * Start time of the current barometric section, in ms; zero means no section has been opened
     * yet.
     */
    private long mSectionInitialTime = 0;
    private long mInclineTime = 0;
    private long mDeclineTime = 0;
    private long mFlatTime = 0;
    /**
     * Raw step count at the start of this run; mPrevStepCount carries steps from before a pause.
     */
    private long mInitialStepCount = 0;
    private long mPedoLastTime = 0;
    private long mPreDurationTime = 0;
    private long mPreMovingTime = 0;
    private long mInitialTime = 0;
    private long mLastRdrTime = 0;
    private float mCoachingDist = 0;
    private float mCoachingCal = 0;
    private float mCoachingSpeed = 0;
    private float mCoachingInputSpeed = 0;
    private int mCoachingTime = 0;
    /**
     * Base pressure for absolute altitude, from the wearable, PressureTask or a restored result.
     */
    private float mBasePressure = 0;
    private float mCurrentPressure = 0;
    /**
     * Standard-atmosphere altitude at section start, subtracted to get altitude relative to the
     * section.
     */
    private float mSectionInitialBaroAlti = 0;
    /**
     * Horizontal metres collected in the open section and not yet classified as incline, decline
     * or flat.
     */
    private float mSectionDistance = 0;
    private float mTotalDistance = 0;
    private float mInclineDistance = 0;
    private float mDeclineDistance = 0;
    private float mFlatDistance = 0;
    /**
     * Both altitude extremes start at the sentinel; calculateExtraData treats both being the
     * sentinel as "no extreme seen yet".
     */
    private float mMaxAltitude = PREVIOUS_ALTITUDE_THRESHOLD;
    private float mMinAltitude = PREVIOUS_ALTITUDE_THRESHOLD;
    private float mMaxSpeed = 0;
    private float mAverageSpeed = 0;
    private float mAverageIncline = 0;
    private float mAverageDecline = 0;
    private float mPedoLastDistance = 0;
    private boolean mCoachingTriggered = false;
    private Object[] mPaceInfoArray;

    /**
     * 200 is outside the valid latitude and longitude range and marks "no coordinate"; these
     * values are only passed to the result log.
     */
    private double mRoutex = 200; //latitude
    private double mRoutey = 200; //longitude
    private float mPedometerRawSpeed = 0.0f;

    /**
     * Counts valid fixes; distance is measured against the anchor location only on every fourth
     * one.
     */
    private IndexChecker mGpsIndex = new IndexChecker(4);
    /**
     * Three consecutive zero-speed samples are needed before isMoving reports standing still.
     */
    private IndexChecker mNoMoveCount = new IndexChecker(3);
    /**
     * Three consecutive samples without a valid coordinate mark GPS as lost.
     */
    private IndexChecker mNoGpsCount = new IndexChecker(3);
    /**
     * Counts pedometer samples during GPS loss; a 3D split is attempted only on every fourth one.
     */
    private IndexChecker mPedoIndex = new IndexChecker(4);

    private MonitoringMode mMode = MonitoringMode.NONE;
    /**
     * Relative time (s) and relative barometric altitude (m) samples of the open section; the two
     * lists stay the same length and feed the least-squares slope.
     */
    private ArrayList<Float> mRelativeTimeHistory = new ArrayList<Float>();
    private ArrayList<Float> mRelativeAltitudeHistory = new ArrayList<Float>();
    /**
     * Sliding windows for speed smoothing, pace median and sustained maximum speed.
     */
    private ArrayList<Float> mSpeedHistory = new ArrayList<Float>();
    private ArrayList<Float> mPaceHistory = new ArrayList<Float>();
    private ArrayList<Float> mMaxSpeedHistory = new ArrayList<Float>();

    /**
     * mCurrentLoc is the latest valid fix and mLastLocToCalc is the anchor that distance is
     * measured from; both are null until a valid fix arrives.
     */
    private Location mCurrentLoc = null;
    private Location mLastLocToCalc = null;
    /**
     * mLastResult is the working result updated by every sample; mLastCallbackResult is the last
     * snapshot sent while not auto-paused, reused so figures freeze during an auto-pause.
     */
    private LocationMonitorResult mLastResult = new LocationMonitorResult();
    private LocationMonitorResult mLastCallbackResult = new LocationMonitorResult();
    /**
     * Holds at most the last two raw pressure readings for the jump check in handleRawData.
     */
    private ArrayList<Float> mPressureHistory = new ArrayList<Float>();

    private boolean isAutoPauseEnabled = false;
    private float mThresholdSpeed = 0f;
    /**
     * Consecutive slow or fast samples needed to enter or leave auto-pause; the counters below are
     * clamped to these values.
     */
    private int mWindowSizePause = 3; // AutoPause
    private int mWindowSizeResume = 3; // AutoPause
    private int mAutoPauseNoMoveCnt = 0;
    private int mAutoPauseMoveCnt = 0;
    private boolean isAutoPaused = false;
    private boolean isPrevAutoPaused = false;
    /**
     * isFirstAutoPauseReportNeeded lets the first confirmed pause or resume state force one
     * triggered report; isTriggerByAutoPauseNeeded carries that request until the result is built.
     */
    private boolean isFirstAutoPauseReportNeeded = false;
    private boolean isTriggerByAutoPauseNeeded = false;

    // Health Monitoring
    private float mUserWeight = 0;
    private float mUserHeight = 0;
    private int mUserAge = 0;
    private int mGender = LocationMonitor.GENDER_TYPE_MALE;

    private float mCalorie = 0;
    private int mActivityType = LocationMonitor.ACTIVITY_TYPE_STOP;
    /**
     * Cumulative distance-based energy from the previous sample, subtracted so cycling and hiking
     * add only the increase.
     */
    private float mLastDistCal = 0;
    /**
     * Slope of the last classified section: atan of the rise-over-run ratio times 100.
     */
    private float mSlope = 0;
    private long mPreviousTime = 0;
    private float mMaxStepCadence = 0;
    private float mAverageStepCadence = 0;

    /**
     * Receives the PressureTask result as {errorCode, basePressure}. It is ignored unless a lookup
     * is still pending, so a result arriving after the timeout message has set E_TIMEOUT changes
     * nothing. Error codes 0 to 6 map to SUCCESS through E_VALUE, and any other code maps to
     * E_UNKNOWN. The base pressure is stored whatever the code, but it is only used for altitude
     * when the status is SUCCESS.
     */
    private PressureTask.Callback mPressureCallback = new PressureTask.Callback() {
        @Override
        public void onResult(Float[] basePressure) {
            if (mPressureStatus == PRESSURE_TRYING) {
                float errorCode = basePressure[0];
                mBasePressure = basePressure[1];

                if (errorCode == 0.0f) {
                    mPressureStatus = PRESSURE_SUCCESS;
                } else if (errorCode == 1.0f) {
                    mPressureStatus = PRESSURE_E_PSERVICE;
                } else if (errorCode == 2.0f) {
                    mPressureStatus = PRESSURE_E_URL;
                } else if (errorCode == 3.0f) {
                    mPressureStatus = PRESSURE_E_TIMEOUT;
                } else if (errorCode == 4.0f) {
                    mPressureStatus = PRESSURE_E_CON;
                } else if (errorCode == 5.0f) {
                    mPressureStatus = PRESSURE_E_PARSE;
                } else if (errorCode == 6.0f) {
                    mPressureStatus = PRESSURE_E_VALUE;
                } else {
                    mPressureStatus = PRESSURE_E_UNKNOWN;
                }
            }
        }
    };

    /**
     * Receiver of the start and resume notices and of each result snapshot; all three methods are
     * called from the worker thread.
     */
    protected interface Callback {
        void onMonitoringStarted();

        void onMonitoringResumed();

        void onDataChanged(LocationMonitorResult mLastdata);
    }

    /**
     * Sensor support is fixed here and decides whether barometric sections and pedometer modes are
     * used for the object's whole life.
     */
    public ExerciseDataGenerator(Callback callback, boolean barometerSupported,
            boolean pedometerSupported) {
        mCallback = callback;
        lml = LocationMonitorLog.getInstance();
        isBarometerSupported = barometerSupported;
        isPedometerSupported = pedometerSupported;
    }

    /**
     * Must run before injectRawData, because mHandler only exists after this. Each call creates a
     * new worker thread, and stop quits it. With isResume true, counters such as totals, user data
     * and coaching targets keep their values from before the pause; otherwise they are set from
     * the arguments and lastResult.
     */
    public void start(int type, boolean wearableConnected, int pserviceType, float basePressure,
            float userWeight, float userHeight, float dist, float calories, float speed,
            int durationTime, boolean isResume, boolean autoPauseEnabled, int userGender,
            int userAge, LocationMonitorResult lastResult) {
        mThread = new HandlerThread("LocationMonitor-EDG");
        mThread.start();

        mHandler = new WorkerHandler(mThread.getLooper());

        initializeParameters(type, wearableConnected, pserviceType, basePressure, userWeight,
                userHeight, dist, calories, speed, durationTime, isResume, autoPauseEnabled,
                userGender, userAge, lastResult);

        isRunning = true;
    }

    /**
     * Turning auto-pause off clears its state and counters, so turning it on again starts from an
     * unpaused state with empty windows.
     */
    public void setAutoPauseEnabled(boolean autoPauseEnabled) {

        isAutoPauseEnabled = autoPauseEnabled;

        lml.generalLog("setAutoPauseChanged : " + isAutoPauseEnabled);

        if (!isAutoPauseEnabled) {
            isPrevAutoPaused = false;
            isAutoPaused = false;
            mAutoPauseNoMoveCnt = 0;
            mAutoPauseMoveCnt = 0;
        }

    }

    /**
     * The threshold is compared with both GPS and pedometer speed; the window sizes are the
     * numbers of consecutive samples that must exceed them before the state changes.
     */
    public void setAutoPauseParameter(float thresholdSpeed, int windowSizePasue,
            int windowSizeResume) {

        mThresholdSpeed = thresholdSpeed;

        mWindowSizePause = windowSizePasue; // AutoPause

        mWindowSizeResume = windowSizeResume; // AutoPause

        lml.generalLog("setAutoPauseParameter : " + mThresholdSpeed + " ," + mWindowSizePause
                + ",," + mWindowSizeResume);
    }

    /**
     * Duration arrives in seconds and is stored in ms to match durationTime. Coaching is on if any
     * target is positive; a zero target never fires.
     */
    public void setCoachingParameter(float dist, float calories, float speed, int durationTime) {
        mCoachingDist = dist;
        mCoachingCal = calories;
        mCoachingSpeed = speed;
        mCoachingTime = durationTime * 1000;

        if (dist > 0 || calories > 0 || speed > 0 || durationTime > 0) {
            isCoachingEnable = true;
            lml.generalLog("CoachingEnable(set) : " + isCoachingEnable);
        } else {
            isCoachingEnable = false;
            lml.generalLog("CoachingEnable(set) not supported ");
        }

        lml.generalLog("setCoachingParameter : " + mCoachingDist + " ," + mCoachingCal + ","
                + mCoachingSpeed + "," + mCoachingTime);
    }

    /**
     * Resets per-segment state on both start and resume: sections, histories, anchors, shade
     * handling, auto-pause and pedometer baselines. Session totals are only reset by
     * initializeOnlyForStart.
     */
    private void initializeParameters(int type, boolean wearableConnected, int pserviceType,
            float basePressure, float userWeight, float userHeight, float dist, float calories,
            float speed, int durationTime, boolean isResume, boolean autoPauseEnabled,
            int userGender, int userAge, LocationMonitorResult lastResult) {
        // On a fresh start the start notice is owed and the resume notice counts as done; on
        // resume it is the other way round. ckeckStartResumeCallback clears whichever is pending.
        isStartMonitoringCalled = isResume ? true : false;
        isResumeMonitoringCalled = isResume ? false : true;

        isAutoPauseEnabled = autoPauseEnabled;
        isGpsDisabled = true;
        compensateShade = false;
        mSectionInitialTime = 0;
        mLastRdrTime = 0;
        mInitialStepCount = 0;
        mPedoLastTime = 0;
        mCurrentPressure = 0;
        mSectionInitialBaroAlti = 0;
        mSectionDistance = 0;

        mPedoLastDistance = 0;
        mGpsIndex.setZero();
        mNoMoveCount.setZero();
        mNoGpsCount.setZero();
        mRelativeTimeHistory.clear();
        mRelativeAltitudeHistory.clear();
        mSpeedHistory.clear();
        mPaceHistory.clear();
        mMaxSpeedHistory.clear();
        mPressureHistory.clear();

        mCurrentLoc = null;
        mLastLocToCalc = null;
        mCoachingInputSpeed = 0;

        mRoutex = 200;
        mRoutey = 200;

        mAutoPauseNoMoveCnt = 0;
        mAutoPauseMoveCnt = 0;
        isAutoPaused = false;
        isPrevAutoPaused = false;

        mActivityType = LocationMonitor.ACTIVITY_TYPE_STOP;
        mLastDistCal = 0;
        mSlope = 0;
        mPreviousTime = 0;
        mPedometerRawSpeed = 0.0f;

        mPedoIndex.setZero();
        mPaceInfoArray = null;

        // type 1: walk, 2: run, 3: cycle, other: hiking
        if (type == LocationMonitor.TYPE_WALK || type == LocationMonitor.TYPE_RUN) {
            // Walk and run use GPS plus pedometer only when a pedometer exists. Cycling is GPS
            // only, and every other type uses PEDO_BACKUP, which handles shade like GPS_ONLY.
            if (isPedometerSupported) {
                mMode = MonitoringMode.ALL;
            } else {
                mMode = MonitoringMode.GPS_ONLY;
            }
        } else if (type == LocationMonitor.TYPE_CYCLE) {
            mMode = MonitoringMode.GPS_ONLY;
        } else {
            mMode = MonitoringMode.PEDO_BACKUP;
        }

        // Resume skips this, so totals, coaching targets and the pressure status survive a pause.
        if (!isResume) {
            initializeOnlyForStart(type, wearableConnected, pserviceType, basePressure, userWeight,
                    userHeight, dist, calories, speed, durationTime, userGender, userAge,
                    lastResult);
        }
    }

    /**
     * Sets user data, coaching targets and wearable pressure, then either zeroes the totals or
     * restores them from lastResult. The restartData fields hold the average count, pressure
     * status, average incline and decline, base pressure, average cadence and calories written by
     * calculateExtraData.
     */
    private void initializeOnlyForStart(int type, boolean wearableConnected, int pserviceType,
            float basePressure, float userWeight, float userHeight, float dist, float calories,
            float speed, int durationTime, int userGender, int userAge,
            LocationMonitorResult lastResult) {
        isWearableConnected = wearableConnected;
        mType = type;
        mCoachingDist = dist;
        mCoachingCal = calories;
        mCoachingSpeed = speed;
        mCoachingTime = durationTime * 1000;
        mPServiceType = pserviceType;
        mPressureStatus = PRESSURE_NONE;
        mPrevStepCount = 0;
        mUserWeight = userWeight;
        mUserHeight = userHeight;
        mUserAge = userAge;
        mGender = userGender;
        mCoachingTriggered = false;
        isFirstAutoPauseReportNeeded = true;
        isTriggerByAutoPauseNeeded = false;
        mCalorie = 0;

        if (dist > 0 || calories > 0 || speed > 0 || durationTime > 0) {
            isCoachingEnable = true;
            mCoachingDist = dist;
            mCoachingCal = calories;
            mCoachingSpeed = speed;
            mCoachingTime = durationTime * 1000;
            lml.generalLog("CoachingEnable(init) : " + isCoachingEnable);
            lml.generalLog("CoachingParameter : " + dist + " ," + calories + "," + speed + ","
                    + durationTime);
        } else {
            isCoachingEnable = false;
            lml.generalLog("CoachingEnable(init) not supported ");
        }

        // A positive wearable base pressure is used directly. A value of -1 marks it as disabled,
        // which lets handleValidGPS run the PressureTask lookup. Anything else clears the base
        // pressure without changing isBasePressureDisable.
        if (wearableConnected == true && basePressure > 0) {
            mBasePressure = basePressure;
            lml.generalLog("wearable basePressure is acquired");
            isBasePressureDisable = false;
        } else if (wearableConnected == true && basePressure == -1) {
            isBasePressureDisable = true;
            lml.generalLog("wearable basePressure is disable");
        } else {
            mBasePressure = 0;
        }

        mLastResult = new LocationMonitorResult();
        mLastCallbackResult = new LocationMonitorResult();

        // restore accumulated values from a previous result, if any
        if (lastResult == null) {
            mTotalDistance = 0;
            mInclineDistance = 0;
            mDeclineDistance = 0;
            mFlatDistance = 0;
            mInclineTime = 0;
            mDeclineTime = 0;
            mFlatTime = 0;
            mInitialTime = 0;
            mPreDurationTime = 0;
            mPreMovingTime = 0;
            mMaxAltitude = PREVIOUS_ALTITUDE_THRESHOLD;
            mMinAltitude = PREVIOUS_ALTITUDE_THRESHOLD;
            mMaxSpeed = 0;
            mAverageSpeed = 0;
            mAverageCount = 0;
            mAverageIncline = 0;
            mAverageDecline = 0;
        } else {
            mTotalDistance = lastResult.totalDistance;
            mInclineDistance = lastResult.inclineDistance;
            mDeclineDistance = lastResult.declineDistance;
            mFlatDistance = lastResult.flatDistance;
            mInclineTime = lastResult.inclineTime;
            mDeclineTime = lastResult.declineTime;
            mFlatTime = lastResult.flatTime;
            mPreDurationTime = lastResult.durationTime;
            mPreMovingTime = lastResult.movingTime;
            mMaxAltitude = lastResult.maxAltitude;
            mMinAltitude = lastResult.minAltitude;
            mMaxSpeed = lastResult.maxSpeed;
            mAverageSpeed = lastResult.averageSpeed;
            mAverageCount = lastResult.restartData1;
            
            // Only a finished lookup state is restored; NONE or TRYING leaves the status at NONE
            // so the lookup is tried again. The base pressure is taken only from a successful
            // lookup.
            if ((lastResult.restartData2 != PRESSURE_NONE) && (lastResult.restartData2 != PRESSURE_TRYING)) {
                mPressureStatus = lastResult.restartData2;
                if (mPressureStatus == PRESSURE_SUCCESS) {
                    mBasePressure = lastResult.restartData5;
                }
            }
            mAverageIncline = lastResult.restartData3;
            mAverageDecline = lastResult.restartData4;
            mPrevStepCount = lastResult.stepCount;
            mAverageStepCadence = lastResult.restartData6;
            mCalorie = lastResult.restartData7;
            
        }
    }

    /**
     * Synchronized with handleRawData, so a sample being processed finishes first. On pause, the
     * GPS distance since the anchor is folded into the flat totals and the step count is kept, so
     * the next start continues from it. Quitting the looper drops any samples still queued.
     */
    public synchronized void stop(boolean isPause) {
        isRunning = false;
        if (isPause && (mMode != MonitoringMode.TRACK_ONLY)) {
            calculateMissedDistance();
            mPrevStepCount = mLastResult.stepCount;
        }

        mMode = MonitoringMode.NONE;

        mThread.quit();
        System.gc();
    }

    /**
     * Only posts the sample; all processing happens later on the worker thread, in arrival order.
     */
    public void injectRawData(RawDataSet data) {
        mHandler.sendMessage(mHandler.obtainMessage(MSG_RAW_DATA, data));
    }

    /**
     * Measures from the anchor to the last fix, capped by getFilteredDistance, and adds the open
     * section to it. mSectionDistance is already in the total, so only the new part is added
     * there, while all of it goes to flat. Example: section 8 m, walk, 30 m over 10 s (capped to
     * 25 m): total grows by 25 and flat by 33.
     */
    private void calculateMissedDistance() {
        if ((mCurrentLoc != null) && (mLastLocToCalc != null)) {
            float dist = mCurrentLoc.distanceTo(mLastLocToCalc);
            float missedDistance = mSectionDistance
                    + getFilteredDistance(dist, (mCurrentLoc.getTime() - mLastLocToCalc.getTime()) / 1000.0f);
            long missedTime = mCurrentLoc.getTime() - mSectionInitialTime;

            mTotalDistance += missedDistance - mSectionDistance;
            mFlatDistance += missedDistance;
            mFlatTime += missedTime;
        }
    }

    /**
     * Processes one sample: time and step bookkeeping, start or resume notices, the coaching
     * check, barometric history, then the GPS or pedometer distance path. It copies totals into
     * mLastResult, derives extra figures and reports if anything changed. An early return on zero
     * pressure skips everything after the barometer block.
     */
    private synchronized void handleRawData(RawDataSet data) {
        mLastResult.timeStamp = data.timeStamp;
        mLastResult.latitude = data.latitude;
        mLastResult.longitude = data.longitude;
        mLastResult.accuracy = data.accuracy;
        mLastResult.altitude = data.altitude;
        mLastResult.speed = data.speed;
        mLastResult.gpsStatus = data.gpsStatus;

        boolean movingFlag = isMoving(data.speed, data.pedoSpeed);
        getAutoPauseState(data.speed, data.pedoSpeed, mThresholdSpeed, mWindowSizePause,
                mWindowSizeResume);
        
        // Latches a trigger when the pause state flips, or when getAutoPauseState asked for the
        // first report, but only with auto-pause enabled. The flag is cleared again after it is
        // copied into the result below.
        isTriggerByAutoPauseNeeded = (isAutoPauseEnabled & (isTriggerByAutoPauseNeeded | (isPrevAutoPaused ^ isAutoPaused)));

        mPedometerRawSpeed = data.pedoSpeed;

        // handle stepCount for pause/resume
        if (mInitialStepCount == 0) {
            mInitialStepCount = data.stepCount;
        }

        if (mPedoLastTime == 0) {
            mPedoLastTime = data.timeStamp;
        }

        if (mPedoLastDistance == 0) {
            mPedoLastDistance = data.pedoDistance;
        }

        // calculate StepCount
        mLastResult.stepCount = mPrevStepCount + (int) (data.stepCount - mInitialStepCount);

        // calculate Time
        if (mInitialTime == 0) {
            mInitialTime = data.timeStamp;
        }

        // Duration is wall time since the session's first sample. mInitialTime is not reset on
        // resume, so paused time counts, and it only advances once the resume notice has gone out.
        if (isResumeMonitoringCalled) {
            mPreDurationTime = data.timeStamp - mInitialTime;
        }

        // Runs before ckeckStartResumeCallback, so on the first sample of a start or resume a flag
        // is still false. That stops the gap from mLastRdrTime, which was reset to 0, from being
        // added.
        if (movingFlag && isStartMonitoringCalled && isResumeMonitoringCalled) {
            mPreMovingTime += data.timeStamp - mLastRdrTime;
        }

        mLastResult.durationTime = mPreDurationTime;
        mLastResult.movingTime = mPreMovingTime;
        mLastRdrTime = data.timeStamp;

        // factors for exercise recipe
        mActivityType = data.activityType;
        if (mPreviousTime == 0) {
            mPreviousTime = data.timeStamp;
        }

        // Cadence is the pedometer frequency times the ms since the previous sample times 0.06;
        // for example 2 over 1000 ms gives 120. The first sample has a gap of 0 and gives 0.
        mLastResult.stepCadence = (float) (data.pedoFrequency
                * (data.timeStamp - mPreviousTime) * 0.06);
        mPreviousTime = data.timeStamp;

        // 200 marks an invalid coordinate
        boolean isValidGPS = (data.latitude != 200.0)
                && (data.longitude != 200.0);

        if (!isValidGPS) {
            mRoutex = 200;
            mRoutey = 200;
        } else {
            mRoutex = data.latitude;
            mRoutey = data.longitude;
        }

        // Must come after validity is known, because types other than walk and run wait for a
        // valid fix before notifying.
        ckeckStartResumeCallback(isValidGPS);

        // Uses totals and speed from the previous sample, because mLastResult is only updated
        // further down.
        mCoachingTriggered = false;
        if (isCoachingEnable) {
            // triggering condition for coaching
            // 1. distance
            // 2. calories
            // 3. speed
            // 4. durationTime

            if (isCoachingSupproted(mLastResult.totalDistance, mLastResult.consumedCalorie,
                    mCoachingInputSpeed, mLastResult.durationTime)) {
                mCoachingTriggered = true;
            }
        }

        if (isBarometerSupported) {
            float tmpPressureHistory;
            float diffOfPressure = 0;
            float currentPressure = mCurrentPressure;

            // Keeps the last two readings. After the loop, diffOfPressure is the jump from the
            // accepted pressure to the newest reading when there are two readings, otherwise it is
            // the single reading itself.
            mPressureHistory.add(data.pressure);

            if (mPressureHistory.size() > 2) {
                mPressureHistory.remove(0);
            }

            for (int j = 0; j < mPressureHistory.size(); j++) {
                tmpPressureHistory = mPressureHistory.get(j);
                if (j == 0) {
                    diffOfPressure = mPressureHistory.get(j);
                } else {
                    diffOfPressure = Math.abs(mPressureHistory.get(1) - (mCurrentPressure)); // current
                                                                                             // -
                                                                                             // previous
                }
            }

            // A zero reading abandons the whole sample: no distance, no extra data, no callback.
            if (data.pressure == 0) {
                lml.generalLog("pressure is 0");
                return;
            } else if ((data.pressure < 0 || diffOfPressure > 50) && currentPressure != 0) {
                lml.generalLog("pressure is negative number || diffOfPressure is larger than threshold");
                mCurrentPressure = currentPressure;
            } else {
                mCurrentPressure = data.pressure;

            }

            // Opens the first section lazily, so relative times below start from this sample.
            if (mSectionInitialTime == 0) {
                initializeSectionParameter(data.timeStamp);
            }

            // Relative time in seconds and altitude relative to the section start, both at
            // standard atmosphere; these are the points fitted by getInclinationTY.
            mRelativeTimeHistory.add((float) ((data.timeStamp - mSectionInitialTime) / 1000.0));
            mRelativeAltitudeHistory.add(SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE,
                            mCurrentPressure) - mSectionInitialBaroAlti);
        }

        boolean dataUpdated = false;

        // While auto-paused, no distance is added and no extra data is derived, but triggered
        // results can still be reported.
        if (!isAutoPauseEnabled || !isAutoPaused) {
            if (isValidGPS) {
                dataUpdated = true;
                handleValidGPS(data, movingFlag);
            } else {
                // Only the pedometer path in ALL mode reports an update; shade in other modes
                // sends nothing.
                dataUpdated = handleInvalidGPS(data, movingFlag);
            }

        }

        mLastResult.totalDistance = mTotalDistance;
        mLastResult.inclineDistance = mInclineDistance;
        mLastResult.declineDistance = mDeclineDistance;
        mLastResult.flatDistance = mFlatDistance;
        mLastResult.inclineTime = mInclineTime;
        mLastResult.declineTime = mDeclineTime;
        mLastResult.flatTime = mFlatTime;
        mLastResult.basePressure = mBasePressure;
        mLastResult.isAutoPaused = isAutoPauseEnabled & isAutoPaused;
        mLastResult.triggered = mCoachingTriggered | isTriggerByAutoPauseNeeded;
        isTriggerByAutoPauseNeeded = false;

        // Smoothing windows and calories advance only on updated samples, so a skipped sample does
        // not count as zero speed.
        if (dataUpdated) {
            calculateExtraData(data.altitude);
        }

        // Nothing is reported after stop, even if a sample was already queued.
        if (isRunning && (dataUpdated || mLastResult.triggered)) {
            sendExerciseDataCallback();
        }
    }

    /**
     * Checks distance, calories, speed and duration in that order, so at most one target fires per
     * sample. A fired target becomes the type's maximum value, so the strict comparison can never
     * pass again. Example: a 1000 m target fires at 1000.5 m and then stays silent.
     */
    private boolean isCoachingSupproted(float distance, float calories, float speed,
            float durationTime) {
        boolean result = false;

        if (mCoachingDist != 0 && mCoachingDist < distance) {
            result = true;
            mCoachingDist = Float.MAX_VALUE;
            lml.generalLog("Distance coaching supported");
        } else if (mCoachingCal != 0 && mCoachingCal < calories) {
            result = true;
            mCoachingCal = Float.MAX_VALUE;
            lml.generalLog("Calories coaching supported");
        } else if (mCoachingSpeed != 0 && mCoachingSpeed < speed) {
            result = true;
            mCoachingSpeed = Float.MAX_VALUE;
            lml.generalLog("Speed coaching supported");
        } else if (mCoachingTime != 0 && mCoachingTime < durationTime) {
            result = true;
            mCoachingTime = Integer.MAX_VALUE;
            lml.generalLog("DurationTime coaching supported");
        }

        return result;
    }

    /**
     * Any positive GPS or pedometer speed counts as moving at once. Zero speed only counts as
     * stopped from the third consecutive sample on (0, 0 still moving; the third 0 stopped),
     * because IndexChecker saturates.
     */
    private boolean isMoving(float gpsSpeed, float pedoSpeed) {
        boolean result = true;

        if (gpsSpeed > 0 || pedoSpeed > 0) {
            mNoMoveCount.setZero();
        } else {
            result = mNoMoveCount.increment() ? false : true;
        }

        return result;
    }

    /**
     * Hysteresis on speed: the pause state is entered after more than windowSizePause consecutive
     * samples at or below the threshold, and left after more than windowSizeResume above it. With
     * a window of 3 the fourth slow sample pauses. Counters are clamped at the window so the state
     * holds, and the first confirmed state in a session requests one triggered report.
     */
    private boolean getAutoPauseState(float gpsSpeed, float pedoSpeed, float SpeedThreshold,
        int windowSizePause, int windowSizeResume) {
        if (isAutoPauseEnabled) {
            isPrevAutoPaused = isAutoPaused;
        if (gpsSpeed > SpeedThreshold || pedoSpeed > SpeedThreshold) {
                mAutoPauseNoMoveCnt = 0;
                mAutoPauseMoveCnt++;
                if (mAutoPauseMoveCnt > windowSizeResume) {
                    if (isFirstAutoPauseReportNeeded) {
                        isTriggerByAutoPauseNeeded = true;
                        isFirstAutoPauseReportNeeded = false;
                    }
                    mAutoPauseMoveCnt = windowSizeResume;
                    isAutoPaused = false;
                }
            } else {
                mAutoPauseMoveCnt = 0;
                mAutoPauseNoMoveCnt++;
                if (mAutoPauseNoMoveCnt > windowSizePause) {
                    if (isFirstAutoPauseReportNeeded) {
                        isTriggerByAutoPauseNeeded = true;
                        isFirstAutoPauseReportNeeded = false;
                    }
                    mAutoPauseNoMoveCnt = windowSizePause;
                    isAutoPaused = true;
                }
            }
        } else {
            isPrevAutoPaused = false;
            isAutoPaused = false;
            mAutoPauseNoMoveCnt = 0;
            mAutoPauseMoveCnt = 0;
        }

        return isAutoPaused;
    }

    /**
     * Only while running. Walk and run notify on the first sample; other types wait for a valid
     * coordinate, so their duration and moving time do not start without GPS.
     */
    private void ckeckStartResumeCallback(boolean validGPS) {
        if (isRunning) {
            // types other than walk and run wait for a valid GPS fix
            if (mType != LocationMonitor.TYPE_WALK && mType != LocationMonitor.TYPE_RUN) {
                if (validGPS && !isStartMonitoringCalled) {
                    isStartMonitoringCalled = true;
                    mCallback.onMonitoringStarted();
                }

                if (validGPS && !isResumeMonitoringCalled) {
                    isResumeMonitoringCalled = true;
                    mCallback.onMonitoringResumed();
                }
            } else {
                if (!isStartMonitoringCalled) {
                    isStartMonitoringCalled = true;
                    mCallback.onMonitoringStarted();
                }

                if (!isResumeMonitoringCalled) {
                    isResumeMonitoringCalled = true;
                    mCallback.onMonitoringResumed();
                }
            }
        }
    }

    private void handleValidGPS(RawDataSet data, boolean movingFlag) {
        // Without a wearable base pressure, the first valid fix starts the lookup at that
        // coordinate and arms the timeout. This fix and any fix while the lookup is pending add no
        // distance, though the caller still treats them as updates.
        if (isBarometerSupported
                && (!isWearableConnected || isBasePressureDisable == true)) {
            if (mPressureStatus == PRESSURE_NONE) {
                mPressureStatus = PRESSURE_TRYING;

                pt = new PressureTask(mPressureCallback);
                pt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        mPServiceType, data.latitude, data.longitude);
                lml.generalLog("pressure task is requested");

                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PSERVICE_TIMEOUT),
                        PSERVICE_TIMEOUT);
                return;
            } else if (mPressureStatus == PRESSURE_TRYING) {
                lml.generalLog("pressure task is trying");
                return;
            }
        }

        // A fresh Location per fix, so the anchor copy below is never changed afterwards.
        mCurrentLoc = new Location(LocationManager.GPS_PROVIDER);
        mCurrentLoc.setTime(data.timeStamp);
        mCurrentLoc.setLatitude(data.latitude);
        mCurrentLoc.setLongitude(data.longitude);

        // First valid fix after GPS was absent (start, resume or leaving shade).
        if (isGpsDisabled) {
            isGpsDisabled = false;

            // On start or resume, or in ALL mode where the pedometer already counted the shade
            // distance, distance restarts from this fix with a new section.
            if (mLastLocToCalc == null || mMode == MonitoringMode.ALL) {
                // case: start or pause->resume
                mGpsIndex.setZero();
                mLastLocToCalc = new Location(mCurrentLoc);
                initializeSectionParameter(data.timeStamp);
            } else if (mMode == MonitoringMode.GPS_ONLY
                    || mMode == MonitoringMode.PEDO_BACKUP) {
                // case: exit-shade
                mGpsIndex.setZero();
                // GPS_ONLY and PEDO_BACKUP keep the pre-shade anchor, so the next calculation
                // spans the whole gap (capped by speed).
                compensateShade = true;
            }
        }

        mNoGpsCount.setZero();

        // Distance is measured only every fourth fix. When the user is not moving, the anchor
        // still moves forward without adding distance, so position drift while standing is
        // dropped.
        if (mGpsIndex.increment()) {
            mGpsIndex.setZero();

            if (compensateShade || movingFlag) {
                calculateGpsData();
                compensateShade = false;
            }

            mLastLocToCalc = new Location(mCurrentLoc);
            compensateShade = false;
        }

        lml.generalLog("update by G");
    }

    /**
     * Keeps counting invalid samples. While GPS is marked absent, only ALL mode adds pedometer
     * distance; while GPS is still marked present, the third invalid sample switches to the absent
     * state. Returns true only when the pedometer updated the result.
     */
    private boolean handleInvalidGPS(RawDataSet data, boolean movingFlag) {
        boolean result = false;
        boolean reachThreshold = mNoGpsCount.increment();

        if (isGpsDisabled) {
            // update speed, distance from pedo
            if (mMode == MonitoringMode.ALL) {

                float limitPedoDist = Float.MAX_VALUE;
                // Pedometer distance since the previous sample, capped per sample at the type's
                // speed value as metres; for example a 4 m jump while walking counts as 2.5 m.
                float pedoDistance = data.pedoDistance - mPedoLastDistance;
                if (mType == LocationMonitor.TYPE_WALK) {
                    limitPedoDist = SPEED_THRESHOLD_WALK;
                } else if (mType == LocationMonitor.TYPE_RUN) {
                    limitPedoDist = SPEED_THRESHOLD_RUN;
                } 
                if (pedoDistance > limitPedoDist) {
                    pedoDistance = limitPedoDist;
                }
                mSectionDistance += pedoDistance;

                float pedoDistance3D = 0;
                if (mPedoIndex.increment()) {
                    mPedoIndex.setZero();

                    // A section closes only when moving, with at least 10 m and at least two
                    // altitude points, so the slope fit has data to work on.
                    if (movingFlag && isBarometerSupported
                            && (mSectionDistance >= DISTANCE_3D_PEDO_THRESHOLD)
                            && mRelativeAltitudeHistory.size() >= 2) {
                        pedoDistance3D = calculate3D(data.timeStamp);
                        mSectionDistance = 0;
                    }
                }

                // Without a barometer all pedometer distance is flat at once. With one, the total
                // only grows in lumps when a section closes, by the section distance that
                // calculate3D returns.
                if (!isBarometerSupported) {
                    mTotalDistance += pedoDistance;
                    mFlatDistance += pedoDistance;
                    mFlatTime += data.timeStamp - mPedoLastTime;
                } else {
                    mTotalDistance += pedoDistance3D;
                }

                mLastResult.speed = data.pedoSpeed;
                result = true;
                lml.generalLog("update by P");
            } else {
                lml.generalLog("gps disabled, cannot update");
            }
        } else {
            // In ALL mode the GPS distance up to the last fix is folded in and a new section
            // opens, so the pedometer continues from there.
            if (reachThreshold) {
                isGpsDisabled = true;
                lml.generalLog("enter shade or gps off");
                // calculate missed distance ONLY for ALL
                if (mMode == MonitoringMode.ALL) {
                    calculateMissedDistance();
                    initializeSectionParameter(data.timeStamp);
                }
            } else {
                lml.generalLog("checking shade...");
            }
        }

        // Always updated, so the next pedometer delta covers exactly one sample.
        mPedoLastTime = data.timeStamp;
        mPedoLastDistance = data.pedoDistance;

        return result;
    }

    /**
     * Starts a section at relative time 0 and altitude 0, with its base altitude taken from the
     * current pressure, and clears the horizontal distance.
     */
    private void initializeSectionParameter(long currentTime) {
        mRelativeTimeHistory.clear();
        mRelativeTimeHistory.add(0f);
        mRelativeAltitudeHistory.clear();
        mRelativeAltitudeHistory.add(0f);

        mSectionDistance = 0;
        mSectionInitialTime = currentTime;
        mSectionInitialBaroAlti = SensorManager.getAltitude(
                SensorManager.PRESSURE_STANDARD_ATMOSPHERE, mCurrentPressure);
    }

    /**
     * A negative time gap is clamped to 0, which makes the speed cap, and therefore the distance,
     * zero. With a barometer the distance waits in the section until 15 m; without one it is flat.
     */
    private void calculateGpsData() {
        long currentTime = mCurrentLoc.getTime();
        long lastTime = mLastLocToCalc.getTime();
        float timeDiff = (currentTime - lastTime) / 1000.0f;
        if (timeDiff < 0) {
            timeDiff = 0;
        }

        float dist = getFilteredDistance(mCurrentLoc.distanceTo(mLastLocToCalc), timeDiff);
        mTotalDistance += dist;

        if (isBarometerSupported) {
            mSectionDistance += dist;
            if (mSectionDistance >= DISTANCE_3D_THRESHOLD) {
                calculate3D(currentTime);
            }
        } else {
            mFlatDistance += dist;
            mFlatTime += timeDiff * 1000;
        }
    }

    // caps the distance at the maximum plausible speed of the exercise type (timeDiff in seconds)
    private float getFilteredDistance(float rawDistance, float timeDiff) {
        float maxDist;

        if (mType == LocationMonitor.TYPE_WALK) {
            maxDist = SPEED_THRESHOLD_WALK * timeDiff;
        } else if (mType == LocationMonitor.TYPE_RUN) {
            maxDist = SPEED_THRESHOLD_RUN * timeDiff;
        } else if (mType == LocationMonitor.TYPE_CYCLE) {
            maxDist = SPEED_THRESHOLD_CYCLE * timeDiff;
        } else if (mType == LocationMonitor.TYPE_HIKING) {
            maxDist = SPEED_THRESHOLD_HIKING * timeDiff;
        } else {
            maxDist = Float.MAX_VALUE;
        }

        // Example: walking, 40 m in 10 s exceeds 2.5 * 10 = 25, so 25 m is returned; unknown types
        // are never capped.
        return (rawDistance > maxDist) ? maxDist : rawDistance;
    }

    /**
     * The fitted altitude rate (m/s) times the section's last relative time gives the altitude
     * change. Hiking uses the hypotenuse: 30 m across and 40 m up gives 50 m, and the total grows
     * by the extra 20. The rise-over-run ratio picks incline, decline or flat, and a new section
     * starts from currentTime.
     */
    private float calculate3D(long currentTime) {
        long timeDiff = currentTime - mSectionInitialTime;
        float inclinationTY = getInclinationTY(mRelativeTimeHistory, mRelativeAltitudeHistory);
        float sectionAltitude = inclinationTY
                * mRelativeTimeHistory.get(mRelativeTimeHistory.size() - 1);
        float distance3D = mSectionDistance;

        if (mType == LocationMonitor.TYPE_HIKING) {
            distance3D = (float) Math.sqrt(mSectionDistance * mSectionDistance
                    + sectionAltitude * sectionAltitude);
            mTotalDistance += (distance3D - mSectionDistance);
        }

        float inclinationXY = sectionAltitude / mSectionDistance;
        mSlope = (float) Math.atan(inclinationXY) * 100f;

        if (inclinationXY >= INCLINATION_THRESHOLD) {
            // Time-weighted mean. Example: an average of 0.05 over 60000 ms plus 0.10 over 20000
            // ms gives (3000 + 2000) / 80000 = 0.0625.
            mAverageIncline = (mAverageIncline * mInclineTime + timeDiff * inclinationXY)
                    / (mInclineTime + timeDiff);
            mInclineDistance += distance3D;
            mInclineTime += timeDiff;
        } else if (inclinationXY <= -INCLINATION_THRESHOLD) {
            mAverageDecline = (mAverageDecline * mDeclineTime + timeDiff * inclinationXY)
                    / (mDeclineTime + timeDiff);
            mDeclineDistance += distance3D;
            mDeclineTime += timeDiff;
        } else {
            mFlatDistance += distance3D;
            mFlatTime += timeDiff;
        }

        initializeSectionParameter(currentTime);
        return distance3D;
    }

    // least-squares slope of altitude over time
    private float getInclinationTY(ArrayList<Float> horizontal, ArrayList<Float> vertical) {
        int n = horizontal.size();

        float sum_t = 0;
        float sum_y = 0;
        float sum_ty = 0;
        float sum_t2 = 0;

        for (int i = 0; i < n; i++) {
            sum_t += horizontal.get(i);
            sum_y += vertical.get(i);
            sum_t2 += horizontal.get(i) * horizontal.get(i);
            sum_ty += horizontal.get(i) * vertical.get(i);
        }

        float denominator = n * sum_t2 - sum_t * sum_t;

        if (denominator == 0) {
            return 0;
        } else {
            return (n * sum_ty - sum_t * sum_y) / denominator;
        }
    }

    /**
     * Derives altitude and its range, smoothed and capped speed, maximum and average speed, pace,
     * cadence statistics and calories, then writes the restartData values that
     * initializeOnlyForStart reads back.
     */
    private void calculateExtraData(float gpsAltitude) {
        // Altitude
        float currentAltitude = PREVIOUS_ALTITUDE_THRESHOLD;

        if (isBarometerSupported) {
            // A wearable base pressure takes priority. Otherwise the lookup state decides: a
            // successful lookup uses its base pressure, a pending lookup gives the sentinel, and a
            // failed one falls back below.
            if (isWearableConnected && mBasePressure > 0) {
                mLastResult.basePressure = mBasePressure;
                currentAltitude = SensorManager.getAltitude(mBasePressure,
                        mCurrentPressure);
            } else {
                if (mPressureStatus == PRESSURE_SUCCESS) {
                    currentAltitude = SensorManager.getAltitude(mBasePressure,
                            mCurrentPressure);
                } else if (mPressureStatus == PRESSURE_NONE
                        || mPressureStatus == PRESSURE_TRYING) {
                    currentAltitude = PREVIOUS_ALTITUDE_THRESHOLD;
                } else {
                    // After a failed lookup, standard sea-level pressure (the same value as
                    // PRESSURE_STANDARD_ATMOSPHERE) is stored as the base, so it is also reported
                    // and saved for resume.
                    mBasePressure = 1013.25f;
                    currentAltitude = SensorManager.getAltitude(
                            SensorManager.PRESSURE_STANDARD_ATMOSPHERE, mCurrentPressure);
                }
            }

            // The sentinel passes unclamped, so "no altitude" is still recognisable.
            if (currentAltitude != PREVIOUS_ALTITUDE_THRESHOLD) {
                if (currentAltitude > ALTITUDE_MAX_THRESHOLD) {
                    currentAltitude = ALTITUDE_MAX_THRESHOLD;
                } else if (currentAltitude < ALTITUDE_MIN_THRESHOLD) {
                    currentAltitude = ALTITUDE_MIN_THRESHOLD;
                }
            }
            mLastResult.altitude = currentAltitude;
        } else {
            if (isGpsDisabled) {
                mLastResult.altitude = PREVIOUS_ALTITUDE_THRESHOLD;
            } else {
                mLastResult.altitude = gpsAltitude;
            }
        }

        // The range only grows while GPS is present; the first sample after both extremes were the
        // sentinel sets both to its altitude.
        if (!isGpsDisabled) {
            if (mMaxAltitude == PREVIOUS_ALTITUDE_THRESHOLD
                    && mMinAltitude == PREVIOUS_ALTITUDE_THRESHOLD) {
                mMaxAltitude = mLastResult.altitude;
                mMinAltitude = mMaxAltitude;
            } else {
                if (mMaxAltitude < mLastResult.altitude) {
                    mMaxAltitude = mLastResult.altitude;
                }

                if (mMinAltitude > mLastResult.altitude) {
                    mMinAltitude = mLastResult.altitude;
                }
            }
        }

        mLastResult.maxAltitude = mMaxAltitude;
        mLastResult.minAltitude = mMinAltitude;

        float limitSpeed = Float.MAX_VALUE;
        if (mType == LocationMonitor.TYPE_WALK) {
            limitSpeed = SPEED_THRESHOLD_WALK;
        } else if (mType == LocationMonitor.TYPE_RUN) {
            limitSpeed = SPEED_THRESHOLD_RUN;
        } else if (mType == LocationMonitor.TYPE_CYCLE) {
            limitSpeed = SPEED_THRESHOLD_CYCLE;
        } else if (mType == LocationMonitor.TYPE_HIKING) {
            limitSpeed = SPEED_THRESHOLD_HIKING;
        }

        // The speed is capped before smoothing, so one spike cannot lift the three-sample mean
        // above the type's limit.
        if (mLastResult.speed > limitSpeed) {
            mLastResult.speed = limitSpeed;
        }

        // speed
        mSpeedHistory.add(mLastResult.speed);

        if (mSpeedHistory.size() > SPEED_SMOOTHING_WINDOW) {
            mSpeedHistory.remove(0);
        }

        float smoothed_Speed = 0;
        for (int i = 0; i < mSpeedHistory.size(); i++) {
            smoothed_Speed += mSpeedHistory.get(i);
        }
        smoothed_Speed /= (float) (mSpeedHistory.size());
        mLastResult.speed = smoothed_Speed;
        mCoachingInputSpeed = mLastResult.speed;

        // maxSpeed
        mMaxSpeedHistory.add(mLastResult.speed);

        if (mMaxSpeedHistory.size() > MAX_SPEED_SMOOTHING_WINDOW) {
            mMaxSpeedHistory.remove(0);
        }

        float smoothed_maxSpeed = 0;
        if (mMaxSpeedHistory.size() >= MAX_SPEED_SMOOTHING_WINDOW) {
            for (int i = 0; i < mMaxSpeedHistory.size(); i++) {
                smoothed_maxSpeed += mMaxSpeedHistory.get(i);
            }
            smoothed_maxSpeed /= (float) (mMaxSpeedHistory.size());
        }

        if (mMaxSpeed < smoothed_maxSpeed) {
            mMaxSpeed = smoothed_maxSpeed;
        }

        // averageSpeed
        if (mLastResult.durationTime != 0) {
            mAverageSpeed = (mLastResult.totalDistance * 1000.0f) / mLastResult.durationTime;
        }
        mLastResult.averageSpeed = mAverageSpeed;

        // The maximum is raised to at least the average speed.
        if (mMaxSpeed < mAverageSpeed) {
            mMaxSpeed = mAverageSpeed;
        }
        mLastResult.maxSpeed = mMaxSpeed;

        // Counts extra-data updates for the cadence mean; it is saved and restored as
        // restartData1.
        mAverageCount++;

        // pace
        float instant_pace = PACE_THRESHOLD_STOP;

        // Pace is minutes per kilometre: 2.5 m/s gives 1000 / 150 = 6.67.
        if (mLastResult.speed > SPEED4DIST_THRESHOLD_MIN_WALK) {
            instant_pace = 1000.0f / (mLastResult.speed * 60.0f);
        }
        mPaceHistory.add(instant_pace);

        if (mPaceHistory.size() > PACE_SMOOTHING_WINDOW) {
            mPaceHistory.remove(0);
        }

        float smoothed_pace = 0;
        mPaceInfoArray = mPaceHistory.toArray();

        // The median of the last ten paces; until ten exist, stop pace is reported.
        if (mPaceInfoArray.length >= PACE_SMOOTHING_WINDOW) {
            smoothed_pace = getMedian(mPaceInfoArray);
        } else {
            smoothed_pace = PACE_THRESHOLD_STOP;
        }

        mLastResult.pace = smoothed_pace;

        // maxPace
        if (mMaxSpeed == 0) {
            mLastResult.maxPace = 0;
        } else {
            mLastResult.maxPace = 1000.0f / (mMaxSpeed * 60.0f);
        }

        // averagePace
        if (mLastResult.averageSpeed == 0) {
            mLastResult.averagePace = 0;
        } else {
            mLastResult.averagePace = 1000.0f / (mLastResult.averageSpeed * 60.0f);
        }

        float currentStepCadence = 0;
        if (!Float.isNaN(mLastResult.stepCadence)) {
            currentStepCadence = mLastResult.stepCadence;
        }

        if (mMaxStepCadence < currentStepCadence) {
            mMaxStepCadence = currentStepCadence;
        }
        mLastResult.maxStepCadence = mMaxStepCadence;

        // Running mean over updates: a count of 3, an old mean of 100 and a new value of 130 give
        // (200 + 130) / 3 = 110.
        if (mAverageCount == 1) {
            mAverageStepCadence = currentStepCadence;
        } else {
            mAverageStepCadence = (mAverageStepCadence * (mAverageCount - 1) + currentStepCadence)
                    / mAverageCount;
        }

        mLastResult.averageStepCadence = mAverageStepCadence;

        // Calorie algorithm for Health Monitor
        final int day2sec = 24 * 60 * 60;
        final int psec2pmin = 60;
        final float sec2min = 1.0f / 60.0f;
        float basic_Cal = 0f; // unit: kCal/s
        float g_MET = 0f; // GMET value
        float inclineCal = 0;
        float flatCal = 0;
        float declineCal = 0;

        // calculate basic Calorie (daily basal rate spread over seconds)
        if (mGender == LocationMonitor.GENDER_TYPE_MALE) {
            // Daily basal energy spread over seconds. Example: male, 70 kg, 175 cm, 30 years gives
            // about 1695.7 / 86400 = 0.0196 per second. It is added once per updated sample and
            // never drops below zero.
            basic_Cal = (float) (13.397 * mUserWeight + 4.799 * mUserHeight - 5.677 * mUserAge + 88.362)
                    / day2sec;
        } else {
            basic_Cal = (float) (9.247 * mUserWeight + 3.098 * mUserHeight - 4.330 * mUserAge + 447.593)
                    / day2sec;
        }

        if (basic_Cal < 0) {
            basic_Cal = 0;
        }

        // No basal energy is counted while auto-paused.
        if (isAutoPauseEnabled && isAutoPaused) {
            basic_Cal = 0;
        }

        float slope = mSlope; // unit: %
        if (slope < 0) {
            slope = 0;
        }

        float avgIncline = mAverageIncline;
        float avgDecline = mAverageDecline;
        // An average incline above 5 is ignored; the decline check runs only when the incline is
        // not ignored.
        if (avgIncline > 5.0f) {
            avgIncline = 0.0f;
        } else if (avgDecline < -5.0f) {
            avgDecline = 0.0f;
        }

        // Cycling and hiking compute cumulative distance energy per kilogram. Only the increase
        // over mLastDistCal is multiplied by weight and added; when the smoothed speed is zero,
        // basal energy is added instead.
        if (mType == LocationMonitor.TYPE_CYCLE) {
            // cycling: distance based
            if (isBarometerSupported) {
                inclineCal = MET_CYCLE * MET_INCLINE_WEIGHT_CYCLE * mLastResult.inclineDistance;
                flatCal = MET_CYCLE
                        * (mLastResult.totalDistance - mLastResult.inclineDistance - mLastResult.declineDistance);
                declineCal = MET_CYCLE * MET_DECLINE_WEIGHT_CYCLE * mLastResult.declineDistance;
            } else {
                flatCal = MET_CYCLE
                        * (mLastResult.totalDistance - mLastResult.inclineDistance - mLastResult.declineDistance);
            }
            if (smoothed_Speed == 0) {
                mCalorie += basic_Cal;
            } else {
                mCalorie += (inclineCal + flatCal + declineCal - mLastDistCal) * mUserWeight;
            }
        } else if (mType == LocationMonitor.TYPE_HIKING) {
            // hiking: distance based
            if (isBarometerSupported) {
                inclineCal = (MET_WALK + MET_INCLINE_WEIGHT_HIKING * avgIncline) * mLastResult.inclineDistance;
                flatCal = MET_WALK
                        * (mLastResult.totalDistance - mLastResult.inclineDistance - mLastResult.declineDistance);
                declineCal = (MET_WALK - MET_DECLINE_WEIGHT_HIKING * avgDecline) * mLastResult.declineDistance;
            } else {
                flatCal = MET_HIKING * mLastResult.totalDistance;
            }
            if (smoothed_Speed == 0) {
                mCalorie += basic_Cal;
            } else {
                mCalorie += (inclineCal + flatCal + declineCal - mLastDistCal) * mUserWeight;
            }
        } else {
            // walk and run: pedometer speed based
            if (mActivityType == LocationMonitor.ACTIVITY_TYPE_RUN || mActivityType == LocationMonitor.ACTIVITY_TYPE_RUN_UP || mActivityType == LocationMonitor.ACTIVITY_TYPE_RUN_DN) {
                g_MET = (float) (mPedometerRawSpeed * psec2pmin * 0.2
                        + 0.9 * mPedometerRawSpeed * psec2pmin * (0.01 * slope)) / 3.5f;
            } else if (mActivityType == LocationMonitor.ACTIVITY_TYPE_WALK || mActivityType == LocationMonitor.ACTIVITY_TYPE_WALK_UP || mActivityType == LocationMonitor.ACTIVITY_TYPE_WALK_DN) {
                g_MET = (float) (mPedometerRawSpeed * psec2pmin * 0.1
                        + 1.8 * mPedometerRawSpeed * psec2pmin * (0.01 * slope)) / 3.5f;
            } else if (mActivityType == LocationMonitor.ACTIVITY_TYPE_STOP) {
                g_MET = 0;
            }
            mCalorie += (g_MET * 0.0175 * mUserWeight * sec2min + basic_Cal);
        }

        mLastResult.consumedCalorie = mCalorie;
        // Stored as the cumulative distance energy for the next cycling or hiking update.
        mLastDistCal = inclineCal + flatCal + declineCal;

        // These fields let a later start(lastResult) restore state that is not otherwise part of
        // the result.
        mLastResult.restartData1 = mAverageCount;
        mLastResult.restartData2 = mPressureStatus;
        mLastResult.restartData3 = mAverageIncline;
        mLastResult.restartData4 = mAverageDecline;
        mLastResult.restartData5 = mBasePressure;
        mLastResult.restartData6 = mAverageStepCadence;
        mLastResult.restartData7 = mCalorie;
    }

    /**
     * Sorts the given array in place; the caller passes a fresh toArray copy, so the history order
     * is untouched. An even length averages the two middle values (the 5th and 6th of 10), an odd
     * length takes the middle one, and an empty array gives NaN.
     */
    private static float getMedian(Object[] InfoArray) {
        float median = 0;

        if (InfoArray.length == 0) {
            median = Float.NaN;
        } else {
            Arrays.sort(InfoArray);

            int center = InfoArray.length / 2;

            if (InfoArray.length % 2 == 1) {
                median = (Float) InfoArray[center];
            } else {
                median = (float) (((Float) InfoArray[center - 1] + (Float) InfoArray[center]) / 2.0);
            }
        }

        return median;
    }

    /**
     * While auto-paused, the last unpaused snapshot is resent with the current time and the pause
     * and trigger flags, so the figures freeze. Otherwise a new snapshot replaces it. In both
     * cases the callback receives its own object built with the copy constructor, with the
     * timestamp replaced by wall-clock time.
     */
    private void sendExerciseDataCallback() {
        LocationMonitorResult result;

        if (mLastResult.isAutoPaused) {
            result = new LocationMonitorResult(mLastCallbackResult);
            result.timeStamp = System.currentTimeMillis();
            result.isAutoPaused = mLastResult.isAutoPaused;
            result.triggered = mLastResult.triggered;
        } else {
            mLastCallbackResult = new LocationMonitorResult(mLastResult);
            mLastCallbackResult.timeStamp = System.currentTimeMillis();
            result = new LocationMonitorResult(mLastCallbackResult);
        }

        lml.resultLog(result, mCallback.hashCode(), mType, mUserWeight,
                mPServiceType, isWearableConnected, isBarometerSupported, isPedometerSupported,
                mPressureStatus, mBasePressure, mCurrentPressure,
                mRoutex, mRoutey, isAutoPauseEnabled, mUserHeight, mUserAge, mGender,
                mAverageIncline, mAverageDecline, mSlope,
                mPedometerRawSpeed, "," + mMode);
        mCallback.onDataChanged(result);
    }

    /**
     * Runs on the worker thread. The timeout only fails a lookup that is still pending, so it
     * cannot overwrite a result that has already arrived.
     */
    private class WorkerHandler extends Handler {
        WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RAW_DATA) {
                handleRawData((RawDataSet) msg.obj);
            } else if (msg.what == MSG_PSERVICE_TIMEOUT) {
                if (mPressureStatus == PRESSURE_TRYING) {
                    mPressureStatus = PRESSURE_E_TIMEOUT;
                }
            }
        }
    }

    /**
     * NONE is set by stop.
     */
    private enum MonitoringMode {
        NONE, GPS_ONLY, ALL, PEDO_BACKUP, TRACK_ONLY
    }

    /**
     * Counter that saturates at its threshold: increment returns true from the threshold-th call
     * on, until setZero. With a threshold of 3 the results are false, false, true, true, and so
     * on.
     */
    private class IndexChecker {
        private int mIndex = 0;
        private int mThreshold = 0;

        public IndexChecker(int threshold) {
            mThreshold = threshold;
        }

        public void setZero() {
            mIndex = 0;
        }

        public boolean increment() {
            mIndex++;
            if (mIndex >= mThreshold) {
                mIndex = mThreshold;
                return true;
            }

            return false;
        }
    }
}
