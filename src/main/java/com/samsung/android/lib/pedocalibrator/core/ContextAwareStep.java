/*
 * Screens each one-second pair of GPS and pedometer samples before step-length estimation, and
 * accumulates the route data that estimation needs. run() keeps a rolling four-second history of
 * GPS and pedometer distances, then classify() applies a fixed chain of checks that stops at the
 * first failure code. Each sample that reaches the heading check adds to the Q_FACTOR totals and
 * to the start, mid and end positions. Once 30 such samples pass, the step status, averaged
 * walking frequency and Q_FACTOR go to the mediator, which switches to StepLengthEstimationStep
 * and runs it, and this state then re-initializes. initialize() must run before run() or
 * updateValueToApp(), because both read the arrays, mDtAttr and mQfactor it creates.
 */
package com.samsung.android.lib.pedocalibrator.core;

class ContextAwareStep extends PedocalibratorState {
    /**
     * Declared volatile so that the double-checked locking in getInstance() publishes a fully
     * built object to other threads.
     */
    private static volatile ContextAwareStep instance;
    private static final String STATE_NAME = "ContextAwareStep";
    /**
     * The four bean fields are replaced by the arguments on every run() call; the beans created
     * here only matter before the first call.
     */
    private GpsContextBean mLocInfo = new GpsContextBean();
    private GpsContextBean mPreLocInfo = new GpsContextBean();
    private PedometerContextBean mPedoInfo = new PedometerContextBean();
    private PedometerContextBean mPrePedoInfo = new PedometerContextBean();
    /**
     * Pre-minus-current ECEF displacement from the latest calculateGpsDistance(); when latitude
     * and longitude are both unchanged it keeps the previous second's vector.
     */
    private double[] mCurVectorFor1Hz;
    private DT_Attributes mDtAttr;
    /**
     * Index 0 holds the newest second and index 3 the oldest, shifted by run() before each new
     * value is written.
     */
    private double[] mGpsDistanceFor1Sec;
    /**
     * Counts samples that reached calculateFactorForQLearing() since initialize(); it drives the
     * start, mid and end captures, the bearing windows and the 30-sample minimum.
     */
    private int mHeadingChkCnt;
    private double mHeadingDiffSum;
    private double mBearingDiffSum;
    /**
     * initialize() does not clear this average; only resetAvgWakingFreq() does, so it carries over
     * across calibration rounds.
     */
    private double mAvgWakingFreq;
    private double[] mOldVectorFor1Hz;
    private Q_FACTOR mQfactor;
    private double[] mPedoDistanceFor1Sec;
    private double mMaxBearingDiff;

    /**
     * Holds the latest values computed by the check methods so that updateValueToApp() can report
     * them, including on failure.
     */
    private class DT_Attributes {
        int numOfSat;
        float gpsAccuracy;
        double wf;
        int pedoStatus;
        int pedoInitialStatus;
        double wfDiff;
        double pedoDistFor1Sec;
        double gpsDistFor1Sec;
        double distDiffFor4Sec;
        double distDiffFor2Sec;
        double gpsHeadingDiffSum;

        DT_Attributes() {
            this.numOfSat = 0;
            this.gpsAccuracy = 0.0f;
            this.wf = 0.0;
            this.pedoStatus = 3;
            // Stays at this default until checkPedoInitialStatus() latches the step status of the
            // first sample in a round.
            this.pedoInitialStatus = 3;
            this.wfDiff = 0.0;
            this.pedoDistFor1Sec = 0.0;
            this.gpsDistFor1Sec = 0.0;
            this.distDiffFor4Sec = 0.0;
            this.distDiffFor2Sec = 0.0;
            this.gpsHeadingDiffSum = 0.0;
        }
    }

    /**
     * Double-checked locking: the unsynchronized read avoids locking once the instance exists, and
     * the second check inside the lock stops two threads from both creating one.
     */
    protected static ContextAwareStep getInstance() {
        if (instance == null) {
            synchronized (ContextAwareStep.class) {
                if (instance == null) {
                    instance = new ContextAwareStep();
                }
            }
        }
        return instance;
    }

    /**
     * Starts a new calibration round by recreating the histories, Q_FACTOR and counters; run()
     * calls it after a successful hand-off.
     */
    public final void initialize() {
        this.mDtAttr = new DT_Attributes();
        this.mQfactor = new Q_FACTOR();
        this.mGpsDistanceFor1Sec = new double[4];
        this.mPedoDistanceFor1Sec = new double[4];
        this.mCurVectorFor1Hz = new double[3];
        this.mOldVectorFor1Hz = new double[3];
        this.mHeadingChkCnt = 0;
        this.mHeadingDiffSum = 0.0;
        this.mBearingDiffSum = 0.0;
        this.mMaxBearingDiff = 0.0;
    }

    protected final void resetAvgWakingFreq() {
        this.mAvgWakingFreq = 0.0;
    }

    /**
     * Processes one sample. Input validation, the pedometer-update gate and classify() each report
     * a status through updateValueToApp() with step 1.
     */
    public final void run(GpsContextBean locationInfo, GpsContextBean preLocationInfo, PedometerContextBean pedoInfo, PedometerContextBean prePedoInfo) {
        int result;
        this.mLocInfo = locationInfo;
        this.mPreLocInfo = preLocationInfo;
        this.mPedoInfo = pedoInfo;
        this.mPrePedoInfo = prePedoInfo;
        // Any null input is reported with its own error code and nothing else changes, so the
        // histories do not advance for that call.
        if (this.mLocInfo == null) {
            PdcLogger.error("mLocInfo is null");
            updateValueToApp(1, PedoCalibrationErrors.ERROR_LOCATION_INFO_NULL_EXCEPTION.getCode());
        } else if (this.mPreLocInfo == null) {
            PdcLogger.error("mPreLocInfo is null");
            updateValueToApp(1, PedoCalibrationErrors.ERROR_PRE_LOCATION_INFO_NULL_EXCEPTION.getCode());
        } else if (this.mPedoInfo == null) {
            PdcLogger.error("mPedoInfo is null");
            updateValueToApp(1, PedoCalibrationErrors.ERROR_PEDOMETER_INFO_NULL_EXCEPTION.getCode());
        } else if (this.mPrePedoInfo == null) {
            PdcLogger.error("mPrePedoInfo is null");
            updateValueToApp(1, PedoCalibrationErrors.ERROR_PRE_PEDOMETER_INFO_NULL_EXCEPTION.getCode());
        } else {
            // Running average with weight 0.5 on the newest sample: from 0.0, readings of 2.0 and
            // then 2.0 give 1.0 and then 1.5.
            if (this.mPedoInfo.isUpdated() == 1) {
                this.mAvgWakingFreq = (this.mAvgWakingFreq + this.mPedoInfo.getWalkingFreq()) * 0.5d;
            }
            // Shifts oldest-ward first (3←2, 2←1, 1←0) so no value is overwritten before it is
            // copied.
            for (int i = 3; i > 0; i--) {
                this.mGpsDistanceFor1Sec[i] = this.mGpsDistanceFor1Sec[i - 1];
                this.mPedoDistanceFor1Sec[i] = this.mPedoDistanceFor1Sec[i - 1];
            }
            this.mGpsDistanceFor1Sec[0] = calculateGpsDistance();
            // The pedometer reports cumulative distance, so the distance walked in this second is
            // the current total minus the previous total.
            this.mPedoDistanceFor1Sec[0] = this.mPedoInfo.getDistance() - getPrePedoDist();
            // Without a fresh pedometer reading the sample is not classified, but the GPS distance
            // still goes into the accumulated total. This happens only once a previous fix with a
            // timestamp exists and the prior second's pedometer distance was positive.
            if (this.mPedoInfo.isUpdated() != 1) {
                if (this.mPreLocInfo.getTimeStamp() > 0 && this.mPedoDistanceFor1Sec[1] > 0.0d) {
                    this.mQfactor.gpsAccumulDistanceForA += this.mGpsDistanceFor1Sec[0];
                }
                updateValueToApp(1, PedoCalibrationErrors.ERROR_PEDOMETER_NOT_UPDATED.getCode());
                return;
            }
            result = classify();
            // Too few accepted samples so far: only the status is reported, and the round
            // continues with its accumulated totals.
            if (result == PedoCalibrationErrors.ERROR_UNSATISFY_MEAS_TIME.getCode()) {
                updateValueToApp(1, result);
            } else if (result != PedoCalibrationErrors.SUCCESS.getCode()) {
                // Any other failure marks vectorC1 as -1 in the shared Q_FACTOR, and then hands
                // the mediator this same singleton as the current state.
                this.mQfactor.vectorC1 = -1.0d;
                updateValueToApp(1, result);
                PdcLogger.error(PedoCalibrationErrors.getMessage(result));
                this.mMediator.changeState(getInstance());
            } else {
                // The hand-off values are set before runNextState(). initialize() comes last, so
                // the next state receives this round's Q_FACTOR object, and this state starts a
                // fresh one afterwards.
                updateValueToApp(1, result);
                this.mMediator.changeState(StepLengthEstimationStep.getInstance());
                this.mMediator.setStepStatus(this.mDtAttr.pedoInitialStatus);
                this.mMediator.setWalkingFreq(this.mAvgWakingFreq);
                this.mMediator.setQLearningFactor(this.mQfactor);
                this.mMediator.runNextState();
                initialize();
            }
        }
    }

    public final String getState() {
        return STATE_NAME;
    }

    /**
     * Compares walking frequency with the previous sample; walk and run statuses have separate
     * limits, and any other status passes this check and is rejected later by checkPedoStatus().
     */
    private int checkWfDiff() {
        this.mDtAttr.wfDiff = Math.abs(this.mPedoInfo.getWalkingFreq() - this.mPrePedoInfo.getWalkingFreq());
        // A previous frequency of zero or below, as on the first sample, forces the difference to
        // 0 so that no jump is reported.
        if (this.mPrePedoInfo.getWalkingFreq() <= 0.0d) {
            this.mDtAttr.wfDiff = 0.0d;
        }
        if (this.mPedoInfo.getStepStatus() == PedoCalibrationConstants.PEDOCAL_STEP_STATUS_WALK) {
            if (this.mDtAttr.wfDiff > PedoCalibrationConstants.PEDOCAL_VALID_WF_DIFF_FOR_WALK) {
                return PedoCalibrationErrors.ERROR_INVALID_WF_DIFF.getCode();
            }
        } else if (this.mPedoInfo.getStepStatus() == PedoCalibrationConstants.PEDOCAL_STEP_STATUS_RUN && this.mDtAttr.wfDiff > PedoCalibrationConstants.PEDOCAL_VALID_WF_DIFF_FOR_RUN) {
            return PedoCalibrationErrors.ERROR_INVALID_WF_DIFF.getCode();
        }
        return PedoCalibrationErrors.SUCCESS.getCode();
    }

    /**
     * Compares the last two seconds of GPS and pedometer distance: GPS 1.4 + 1.3 and pedometer 1.2
     * + 1.2 give |2.7 − 2.4| = 0.3.
     */
    private int checkDistDiffFor2Sec() {
        this.mDtAttr.distDiffFor2Sec = Math.abs((this.mGpsDistanceFor1Sec[0] + this.mGpsDistanceFor1Sec[1]) - (this.mPedoDistanceFor1Sec[0] + this.mPedoDistanceFor1Sec[1]));
        if (this.mDtAttr.distDiffFor2Sec > PedoCalibrationConstants.PEDOCAL_VALID_ACCUMUL_DISTANCE_DIFF_FOR_2SEC) {
            return PedoCalibrationErrors.ERROR_ACCUMUL_DISTANCE_DIFF_FOR_2SEC_FAULT.getCode();
        }
        return PedoCalibrationErrors.SUCCESS.getCode();
    }

    /**
     * Same comparison over all four seconds of history; slots not yet filled since initialize()
     * still hold 0.
     */
    private int checkDistDiffFor4Sec() {
        this.mDtAttr.distDiffFor4Sec = Math.abs((((this.mGpsDistanceFor1Sec[0] + this.mGpsDistanceFor1Sec[1]) + this.mGpsDistanceFor1Sec[2]) + this.mGpsDistanceFor1Sec[3]) - ((((this.mPedoDistanceFor1Sec[0] + this.mPedoDistanceFor1Sec[1]) + this.mPedoDistanceFor1Sec[2]) + this.mPedoDistanceFor1Sec[3])));
        if (this.mDtAttr.distDiffFor4Sec > PedoCalibrationConstants.PEDOCAL_VALID_ACCUMUL_DISTANCE_DIFF_FOR_4SEC) {
            return PedoCalibrationErrors.ERROR_DISTANCE_DIFF_FOR_4SEC_FAULT.getCode();
        }
        return PedoCalibrationErrors.SUCCESS.getCode();
    }

    private int checkGpsDistFor1Sec() {
        this.mDtAttr.gpsDistFor1Sec = this.mGpsDistanceFor1Sec[0];
        if (this.mDtAttr.gpsDistFor1Sec > PedoCalibrationConstants.PEDOCAL_MAX_GPS_DISTANCE_FOR_1SEC) {
            return PedoCalibrationErrors.ERROR_EXCEED_MAX_GPS_DISTANCE_FOR_1SEC.getCode();
        }
        return PedoCalibrationErrors.SUCCESS.getCode();
    }

    /**
     * While no sample has reached the heading check in this round, the current step status is
     * latched as the initial one; every later sample must keep that status.
     */
    private int checkPedoInitialStatus() {
        if (this.mHeadingChkCnt <= 0) {
            this.mDtAttr.pedoInitialStatus = this.mPedoInfo.getStepStatus();
        }
        if (this.mDtAttr.pedoInitialStatus != this.mPedoInfo.getStepStatus()) {
            return PedoCalibrationErrors.ERROR_INITIAL_STEP_STATUS_FAULT.getCode();
        }
        return PedoCalibrationErrors.SUCCESS.getCode();
    }

    private int checkGpsAccuracy() {
        this.mDtAttr.gpsAccuracy = this.mLocInfo.getAccuracy();
        // A larger accuracy value fails, so the threshold is an upper bound and equality also
        // fails.
        if (this.mDtAttr.gpsAccuracy >= PedoCalibrationConstants.PEDOCAL_GPS_MIN_VALID_ACCURACY) {
            return PedoCalibrationErrors.ERROR_GPS_ACCURACY_FAULT.getCode();
        }
        return PedoCalibrationErrors.SUCCESS.getCode();
    }

    private int checkWf() {
        this.mDtAttr.wf = this.mPedoInfo.getWalkingFreq();
        // Both bounds are inclusive: a frequency equal to the minimum or maximum passes.
        if (this.mDtAttr.wf < PedoCalibrationConstants.PEDOCAL_MIN_WALKING_FREQ || this.mDtAttr.wf > PedoCalibrationConstants.PEDOCAL_MAX_WALKING_FREQ) {
            return PedoCalibrationErrors.ERROR_WALKING_FREQ_FAULT.getCode();
        }
        return PedoCalibrationErrors.SUCCESS.getCode();
    }

    private int checkPedoDistFor1Sec() {
        this.mDtAttr.pedoDistFor1Sec = this.mPedoDistanceFor1Sec[0];
        // Zero or negative pedometer progress in this second fails, including a cumulative total
        // that did not increase.
        if (this.mDtAttr.pedoDistFor1Sec <= 0.0d) {
            return PedoCalibrationErrors.ERROR_PRE_DISTANCE_DIFF_FOR_1SEC_FAULT.getCode();
        }
        return PedoCalibrationErrors.SUCCESS.getCode();
    }

    private int checkPedoStatus() {
        this.mDtAttr.pedoStatus = this.mPedoInfo.getStepStatus();
        if (this.mDtAttr.pedoStatus == PedoCalibrationConstants.PEDOCAL_STEP_STATUS_WALK || this.mDtAttr.pedoStatus == PedoCalibrationConstants.PEDOCAL_STEP_STATUS_RUN) {
            return PedoCalibrationErrors.SUCCESS.getCode();
        }
        return PedoCalibrationErrors.ERROR_STEP_STATUS_FAULT.getCode();
    }

    /**
     * Adds how much the one-second GPS displacement vector changed since the last accepted sample,
     * then updates the Q-learning factors. The heading noise test runs only after 30 samples, when
     * that update succeeds.
     */
    private int checkHeadingDiffSum() {
        int err;
        // Euclidean length of (current − previous) vector; on the first sample the previous vector
        // is all zeros, so this adds the displacement length itself.
        this.mHeadingDiffSum += Math.sqrt(((this.mCurVectorFor1Hz[0] - this.mOldVectorFor1Hz[0]) * (this.mCurVectorFor1Hz[0] - this.mOldVectorFor1Hz[0])) + ((this.mCurVectorFor1Hz[1] - this.mOldVectorFor1Hz[1]) * (this.mCurVectorFor1Hz[1] - this.mOldVectorFor1Hz[1])) + ((this.mCurVectorFor1Hz[2] - this.mOldVectorFor1Hz[2]) * (this.mCurVectorFor1Hz[2] - this.mOldVectorFor1Hz[2])));
        // A copy is needed because calculateGpsDistance() writes mCurVectorFor1Hz in place;
        // sharing the array would make every later difference zero.
        this.mOldVectorFor1Hz = this.mCurVectorFor1Hz.clone();
        err = calculateFactorForQLearing();
        if (err == PedoCalibrationErrors.SUCCESS.getCode()) {
            // The heading change total may not exceed a fixed rate times the accumulated GPS
            // distance.
            if (this.mHeadingDiffSum > this.mQfactor.gpsAccumulDistanceForA * PedoCalibrationConstants.PEDOCA_MAX_HEADING_DIFF_RATE) {
                return PedoCalibrationErrors.ERROR_HAVING_GPS_NOISE.getCode();
            }
            return PedoCalibrationErrors.SUCCESS.getCode();
        }
        return err;
    }

    private int calculateFactorForQLearing() {
        this.mHeadingChkCnt++;
        // The first sample fixes the start position, the sample at PEDOCAL_MID_POINT fixes the mid
        // position and the GPS distance up to it, and every sample from PEDOCAL_END_POINT on
        // overwrites the end position.
        if (this.mHeadingChkCnt <= 1) {
            this.mQfactor.startLatitude = this.mLocInfo.getLatitude();
            this.mQfactor.startLongitude = this.mLocInfo.getLongitude();
            this.mQfactor.startAltidude = this.mLocInfo.getAltitude();
        } else if (this.mHeadingChkCnt == PedoCalibrationConstants.PEDOCAL_MID_POINT) {
            this.mQfactor.midLatitude = this.mLocInfo.getLatitude();
            this.mQfactor.midLongitude = this.mLocInfo.getLongitude();
            this.mQfactor.midAltidude = this.mLocInfo.getAltitude();
            this.mQfactor.gpsAccumulDistanceForMid = this.mQfactor.gpsAccumulDistanceForA;
        } else if (this.mHeadingChkCnt >= PedoCalibrationConstants.PEDOCAL_END_POINT) {
            this.mQfactor.endLatitude = this.mLocInfo.getLatitude();
            this.mQfactor.endLongitude = this.mLocInfo.getLongitude();
            this.mQfactor.endAltidude = this.mLocInfo.getAltitude();
        }
        this.mQfactor.gpsAccumulDistanceForA += this.mGpsDistanceFor1Sec[0];
        this.mQfactor.pedoAccumulDistance += this.mPedoDistanceFor1Sec[0];
        // A previous bearing of zero or below is not added to the window sum.
        double curBearingDiff = Math.abs(this.mPreLocInfo.getBearing() - this.mLocInfo.getBearing());
        if (this.mPreLocInfo.getBearing() > 0.0f) {
            this.mBearingDiffSum += curBearingDiff;
        }
        // Every PEDOCAL_EPOCH_FOR_BEARING samples, the window's bearing change sum is compared
        // with the largest so far and then cleared.
        if (this.mHeadingChkCnt % PedoCalibrationConstants.PEDOCAL_EPOCH_FOR_BEARING == 0) {
            if (this.mMaxBearingDiff < this.mBearingDiffSum) {
                this.mMaxBearingDiff = this.mBearingDiffSum;
            }
            this.mBearingDiffSum = 0.0d;
        }
        // The distances and positions above are already updated, so samples below 30 still count
        // toward the round.
        if (this.mHeadingChkCnt < 30) {
            return PedoCalibrationErrors.ERROR_UNSATISFY_MEAS_TIME.getCode();
        }
        // maxBearing is copied only once the minimum is met, so it reflects every complete window
        // up to this sample.
        this.mQfactor.maxBearing = this.mMaxBearingDiff;
        return PedoCalibrationErrors.SUCCESS.getCode();
    }

    /**
     * Runs the checks in a fixed order and returns the first non-success code; checks after a
     * failure do not run and leave their DT_Attributes fields unchanged.
     */
    private int classify() {
        int err = checkWfDiff();
        if (err == PedoCalibrationErrors.SUCCESS.getCode()) {
            err = checkDistDiffFor2Sec();
            if (err == PedoCalibrationErrors.SUCCESS.getCode()) {
                err = checkDistDiffFor4Sec();
                if (err == PedoCalibrationErrors.SUCCESS.getCode()) {
                    err = checkGpsDistFor1Sec();
                    if (err == PedoCalibrationErrors.SUCCESS.getCode()) {
                        err = checkPedoInitialStatus();
                        if (err == PedoCalibrationErrors.SUCCESS.getCode()) {
                            err = checkGpsAccuracy();
                            if (err == PedoCalibrationErrors.SUCCESS.getCode()) {
                                err = checkWf();
                                if (err == PedoCalibrationErrors.SUCCESS.getCode()) {
                                    err = checkPedoDistFor1Sec();
                                    if (err == PedoCalibrationErrors.SUCCESS.getCode()) {
                                        err = checkHeadingDiffSum();
                                        // Returns the not-enough-samples code as well as any real
                                        // failure, so checkPedoStatus() runs only once 30 samples
                                        // have passed.
                                        if (err == PedoCalibrationErrors.ERROR_UNSATISFY_MEAS_TIME.getCode() || err != PedoCalibrationErrors.SUCCESS.getCode()) {
                                            return err;
                                        }
                                        err = checkPedoStatus();
                                        if (err != PedoCalibrationErrors.SUCCESS.getCode()) {
                                            return err;
                                        }
                                        return PedoCalibrationErrors.SUCCESS.getCode();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return err;
    }

    /**
     * Builds a debug snapshot from the latest check values and round totals and sends it to the
     * handler.
     */
    protected final void updateValueToApp(int step, int status) {
        PdcLogger.info(Integer.toString(step) + ", " + Integer.toString(status));
        PedoCalDebugInfo diMsg = new PedoCalDebugInfo();
        diMsg.setStep(step);
        diMsg.setStatus(status);
        diMsg.pedoInitialStatus = this.mDtAttr.pedoInitialStatus;
        diMsg.wf = this.mDtAttr.wf;
        diMsg.wfDiff = this.mDtAttr.wfDiff;
        diMsg.avgWf = this.mAvgWakingFreq;
        diMsg.gpsDistFor1Sec = this.mDtAttr.gpsDistFor1Sec;
        diMsg.pedoDistFor1Sec = this.mDtAttr.pedoDistFor1Sec;
        diMsg.distDiffFor4Sec = this.mDtAttr.distDiffFor4Sec;
        diMsg.distDiffFor2Sec = this.mDtAttr.distDiffFor2Sec;
        diMsg.headingChkCnt = this.mHeadingChkCnt;
        diMsg.gpsHeadingDiffSum = this.mHeadingDiffSum;
        diMsg.gpsAccumulDist = this.mQfactor.gpsAccumulDistanceForA;
        diMsg.pedoAccumulDist = this.mQfactor.pedoAccumulDistance;
        // mLocInfo may be null here because run() reports null input through this method.
        diMsg.bearing = this.mLocInfo != null ? this.mLocInfo.getBearing() : 0.0f;
        diMsg.maxBearing = this.mMaxBearingDiff;
        diMsg.vectorC1 = this.mQfactor.vectorC1;
        this.mHandler.updateDebugMsg(diMsg);
    }

    /**
     * Gives the straight-line ECEF distance between two latitude/longitude/altitude points given
     * in degrees and meters; it returns 0 when both latitude and longitude match, even if the
     * altitude differs.
     */
    private double calculateVectorForQ(double preLat, double preLong, double preAlti, double curLat, double curLong, double curAlti) {
        double[] arrOrgllh = new double[3];
        double[] arrCurllh = new double[3];
        double dist = 0.0d;
        arrOrgllh[0] = PedoCalibrationConstants.PEDOCAL_DEGREE_TO_RADIAN * preLat;
        arrOrgllh[1] = PedoCalibrationConstants.PEDOCAL_DEGREE_TO_RADIAN * preLong;
        arrOrgllh[2] = preAlti;
        arrCurllh[0] = PedoCalibrationConstants.PEDOCAL_DEGREE_TO_RADIAN * curLat;
        arrCurllh[1] = PedoCalibrationConstants.PEDOCAL_DEGREE_TO_RADIAN * curLong;
        arrCurllh[2] = curAlti;
        if (arrCurllh[0] != arrOrgllh[0] || arrCurllh[1] != arrOrgllh[1]) {
            double[] arrOrgxyz = convertLLHToXYZ(arrOrgllh);
            double[] arrCurxyz = convertLLHToXYZ(arrCurllh);
            double[] mVector = new double[]{arrOrgxyz[0] - arrCurxyz[0], arrOrgxyz[1] - arrCurxyz[1], arrOrgxyz[2] - arrCurxyz[2]};
            dist = Math.sqrt(((mVector[0] * mVector[0]) + (mVector[1] * mVector[1])) + (mVector[2] * mVector[2]));
        }
        return dist;
    }

    /**
     * Same ECEF distance as calculateVectorForQ() but between the previous and current fixes, and
     * it also stores the displacement vector used by checkHeadingDiffSum().
     */
    private double calculateGpsDistance() {
        double[] arrOrgllh = new double[3];
        double[] arrCurllh = new double[3];
        double dist = 0.0d;
        arrOrgllh[0] = this.mPreLocInfo.getLatitude() * PedoCalibrationConstants.PEDOCAL_DEGREE_TO_RADIAN;
        arrOrgllh[1] = this.mPreLocInfo.getLongitude() * PedoCalibrationConstants.PEDOCAL_DEGREE_TO_RADIAN;
        arrOrgllh[2] = this.mPreLocInfo.getAltitude();
        arrCurllh[0] = this.mLocInfo.getLatitude() * PedoCalibrationConstants.PEDOCAL_DEGREE_TO_RADIAN;
        arrCurllh[1] = this.mLocInfo.getLongitude() * PedoCalibrationConstants.PEDOCAL_DEGREE_TO_RADIAN;
        arrCurllh[2] = this.mLocInfo.getAltitude();
        // When latitude and longitude are identical, the result stays 0 and mCurVectorFor1Hz keeps
        // its previous value.
        if (arrCurllh[0] != arrOrgllh[0] || arrCurllh[1] != arrOrgllh[1]) {
            double[] arrOrgxyz = convertLLHToXYZ(arrOrgllh);
            double[] arrCurxyz = convertLLHToXYZ(arrCurllh);
            this.mCurVectorFor1Hz[0] = arrOrgxyz[0] - arrCurxyz[0];
            this.mCurVectorFor1Hz[1] = arrOrgxyz[1] - arrCurxyz[1];
            this.mCurVectorFor1Hz[2] = arrOrgxyz[2] - arrCurxyz[2];
            dist = Math.sqrt((((this.mCurVectorFor1Hz[0] * this.mCurVectorFor1Hz[0]) + (this.mCurVectorFor1Hz[1] * this.mCurVectorFor1Hz[1])) + (this.mCurVectorFor1Hz[2] * this.mCurVectorFor1Hz[2])));
        }
        return dist;
    }

    // Converts latitude/longitude in radians and height in meters to earth-centered XYZ coordinates.
    protected static double[] convertLLHToXYZ(double[] LLH) {
        // LLH[0] is latitude and LLH[1] is longitude; sp and cp are the sine and cosine of
        // latitude, while s2p and c2p are the sine and cosine of longitude.
        double sp = Math.sin(LLH[0]);
        double cp = Math.cos(LLH[0]);
        double s2p = Math.sin(LLH[1]);
        double c2p = Math.cos(LLH[1]);
        double f2 = 0.9933056199957391d;
        double e2 = Math.tan(LLH[0]) * Math.tan(LLH[0]);
        double nDen = Math.sqrt(1.0d + f2 * e2);
        double mDen = Math.sqrt(1.0d - PedoCalibrationConstants.PEDOCAL_E2 * sp * sp);
        // X and Y divide the radius by sqrt(1 + f2·tan²(lat)) and add the height's equatorial
        // part; Z uses sin(lat) over sqrt(1 − PEDOCAL_E2·sin²(lat)). At latitude 0, longitude 0
        // and height h, this gives X = PEDOCAL_EARTH_RADIUS + h, with Y and Z both 0.
        double[] xyz = new double[]{PedoCalibrationConstants.PEDOCAL_EARTH_RADIUS * c2p / nDen + LLH[2] * c2p * cp, PedoCalibrationConstants.PEDOCAL_EARTH_RADIUS * s2p / nDen + LLH[2] * s2p * cp, PedoCalibrationConstants.PEDOCAL_EARTH_RADIUS * f2 * sp / mDen + LLH[2] * sp};
        return xyz;
    }

    /**
     * Returns the previous cumulative pedometer distance, which run() subtracts from the current
     * total to get the per-second distance.
     */
    protected final double getPrePedoDist() {
        return this.mPrePedoInfo.getDistance();
    }
}
