/*
 * Keeps the latest and previous GPS fix and pedometer sample and drives the calibration steps from
 * them. updatePedometer derives walk, run and other step counters, walking frequency and step
 * status for each new sample and flags it updated. updateLocation then computes the bearing
 * between fixes, runs the mediator's current step on both pairs and rolls the current samples into
 * the previous ones. The scale factor bean is static and shared by every instance, and is pushed
 * to StepLengthEstimationStep whenever it changes or the calibrator is initialized.
 */
package com.samsung.android.lib.pedocalibrator.core;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class PedoCalibrator {
	private final Lock mMutex = new ReentrantLock(true);
	private final IPedoCalMediator mMediator;
	private GpsContextBean mLocInfo;
	private PedometerContextBean mPedoInfo;
	private GpsContextBean mPreLocInfo;
	private PedometerContextBean mPrePedoInfo;
	/**
	 * Static, so every instance sees the last bean given to updateSFBean; it is null until that is
	 * first called.
	 */
	private static PedoCalSFBean mSFBean;
	
	protected static void updateSFBeanToSLCS() {
		StepLengthEstimationStep.getInstance().setSFBean(mSFBean);
	}
	
	protected final IPedoCalMediator getMediator() {
		return this.mMediator;
	}
	
	protected PedoCalibrator() {
		mMediator = new PedoCalMediator(ContextAwareStep.getInstance());
		
		ContextAwareStep.getInstance().setMediator(mMediator);
		StepLengthEstimationStep.getInstance().setMediator(mMediator);
		StepLengthCompensationStep.getInstance().setMediator(mMediator);
		
		// initialize runs last because it calls changeState on the mediator created above.
		initialize();
	}
	
	protected final int updateLocation(GpsContextBean msg) {
		PedoCalibrationErrors e = PedoCalibrationErrors.SUCCESS;
		
		if (msg == null) {
			PdcLogger.error(PedoCalibrationErrors.ERROR_MSG_NULL_EXCEPTION.getMessage());
			return PedoCalibrationErrors.ERROR_MSG_NULL_EXCEPTION.getCode();
		}
		
		mLocInfo = msg.clone();
		
		// A fix that is not newer than the previous one is rejected, but the pedometer baseline
		// still advances so later step differences start from the latest sample.
		if (mPreLocInfo.getTimeStamp() >= mLocInfo.getTimeStamp()) {
			mPrePedoInfo = mPedoInfo.clone();
			PdcLogger.error(PedoCalibrationErrors.ERROR_GPS_NOT_UPDATED.getMessage());
			return PedoCalibrationErrors.ERROR_GPS_NOT_UPDATED.getCode();
		}
		
		// The bearing from the previous fix to this one is stored on the fix before the step runs.
		mLocInfo.setBearing(calculateGpsBearing(mPreLocInfo.getLatitude(), mPreLocInfo.getLongitude(), mLocInfo.getLatitude(), mLocInfo.getLongitude()));
		
		mMediator.getState().run(mLocInfo, mPreLocInfo, mPedoInfo, mPrePedoInfo);
		
		// Clearing the flag marks the pedometer sample as consumed by this fix; the same lock
		// guards setting it in updatePedometer.
		mMutex.lock();
		mPedoInfo.setUpdated(0);
		mMutex.unlock();
		
		// Previous samples change only here and in the stale-fix branch above, so updatePedometer
		// measures its differences against the pedometer sample held at the last GPS fix.
		mPrePedoInfo = mPedoInfo.clone();
		mPreLocInfo = mLocInfo.clone();
		
		PdcLogger.info(Long.toString(mLocInfo.getTimeStamp()) + ", "
		+ Double.toString(mLocInfo.getLatitude()) + ", "
		+ Double.toString(mLocInfo.getLongitude()) + ", "
		+ Double.toString(mLocInfo.getAltitude()) + ", "
		+ Float.toString(mLocInfo.getAccuracy()) + ", "
		+ Float.toString(mLocInfo.getSpeed()) + ", "
		+ Float.toString(mLocInfo.getBearing()) + ", "
		+ Integer.toString(mLocInfo.getUsedSat()) + ", "
		+ Long.toString(mPedoInfo.getTotalStepCnt()) + ", "
		+ Double.toString(mPedoInfo.getDistance()) + ", "
		+ Double.toString(mPedoInfo.getStepLength()) + ", "
		+ Double.toString(mPedoInfo.getSpeed()) + ", "
		+ Integer.toString(mPedoInfo.getStepStatus()) + ", "
		+ Double.toString(mPedoInfo.getWalkingFreq()));
		
		return e.getCode();
	}

	protected final int updatePedometer(PedometerContextBean msg) {
		PedoCalibrationErrors e = PedoCalibrationErrors.SUCCESS;
		
		if (msg == null) {
			PdcLogger.error(PedoCalibrationErrors.ERROR_MSG_NULL_EXCEPTION.getMessage());
			return PedoCalibrationErrors.ERROR_MSG_NULL_EXCEPTION.getCode();
		}
		
		mPedoInfo = msg.clone();
		
		// Repeated calls between fixes each recompute from the same baseline; e.g. baseline 100
		// steps and a sample of 130 in status 3 gives the baseline walk count plus 30.
		long stepDiff = mPedoInfo.getTotalStepCnt() - mPrePedoInfo.getTotalStepCnt();
		
		if (mPedoInfo.getStepStatus() == 3) {
			mPedoInfo.setWalkStepCnt(mPrePedoInfo.getWalkStepCnt() + stepDiff);
			mPedoInfo.setRunStepCnt(mPrePedoInfo.getRunStepCnt());
			mPedoInfo.setUpDnStepCnt(mPrePedoInfo.getUpDnStepCnt());
		} else if (mPedoInfo.getStepStatus() == 4) {
			mPedoInfo.setWalkStepCnt(mPrePedoInfo.getWalkStepCnt());
			mPedoInfo.setRunStepCnt(mPrePedoInfo.getRunStepCnt() + stepDiff);
			mPedoInfo.setUpDnStepCnt(mPrePedoInfo.getUpDnStepCnt());
		} else {
			mPedoInfo.setWalkStepCnt(mPrePedoInfo.getWalkStepCnt());
			mPedoInfo.setRunStepCnt(mPrePedoInfo.getRunStepCnt());
			mPedoInfo.setUpDnStepCnt(mPrePedoInfo.getUpDnStepCnt() + stepDiff);
		}
		
		// The counters are already set when a sample whose total did not grow is rejected; it
		// returns before walking frequency and status are derived and before the sample is flagged
		// updated.
		if (mPrePedoInfo.getTotalStepCnt() >= mPedoInfo.getTotalStepCnt()) {
			e = PedoCalibrationErrors.ERROR_PEDOMETER_NOT_UPDATED;
			return e.getCode();
		}
		
		calculateWalkingFreq();
		
		calculateStepStatus();
		
		mMutex.lock();
		mPedoInfo.setUpdated(1);
		mMutex.unlock();
		
		// Only the walking frequency is written back to the caller's object.
		msg.setWalkingFreq(mPedoInfo.getWalkingFreq());
		
		return e.getCode();
	}

	private float calculateGpsBearing(double preLat, double preLong, double curLat, double curLong) {
		double[] arrOrgllh = new double[2];
		double[] arrCurllh = new double[2];

		// degrees to radians; index 0 is latitude, index 1 is longitude
		arrOrgllh[0] = PedoCalibrationConstants.PEDOCAL_DEGREE_TO_RADIAN * preLat;
		arrOrgllh[1] = PedoCalibrationConstants.PEDOCAL_DEGREE_TO_RADIAN * preLong;
		arrCurllh[0] = PedoCalibrationConstants.PEDOCAL_DEGREE_TO_RADIAN * curLat;
		arrCurllh[1] = PedoCalibrationConstants.PEDOCAL_DEGREE_TO_RADIAN * curLong;

		// Angular distance between the fixes by the spherical law of cosines.
		double radianDist = Math.acos(Math.sin(arrOrgllh[0]) * Math.sin(arrCurllh[0]) + Math.cos(arrOrgllh[0]) * Math.cos(arrCurllh[0])
				* Math.cos(arrOrgllh[1] - arrCurllh[1]));

		double val = Math.cos(arrOrgllh[0]) * Math.sin(radianDist);

		// Zero when the fixes coincide, so the previous bearing is kept instead of dividing by
		// zero.
		if (val <= 0.0) {
			return mPreLocInfo.getBearing();
		}

		double bearing = Math.acos((Math.sin(arrCurllh[0]) - Math.sin(arrOrgllh[0]) * Math.cos(radianDist)) / val) * PedoCalibrationConstants.PEDOCAL_RADIAN_TO_DEGREE;

		// Rounding can push the acos argument just outside -1 to 1, giving NaN; the previous
		// bearing is then kept.
		if (Double.isNaN(bearing) || Double.isInfinite(bearing)) {
			return mPreLocInfo.getBearing();
		}

		// acos yields 0 to 180 degrees, so westward movement is mirrored, e.g. 90 due west becomes
		// 270.
		if (Math.sin(arrCurllh[1] - arrOrgllh[1]) < 0.0) {
			bearing = 360.0 - bearing;
		}

		return (float) bearing;
	}
	
	protected final void initialize() {
		mLocInfo = new GpsContextBean();
		mPreLocInfo = new GpsContextBean();
		mPedoInfo = new PedometerContextBean();
		mPrePedoInfo = new PedometerContextBean();
		
		mMediator.changeState(ContextAwareStep.getInstance());
		ContextAwareStep.getInstance().initialize();
		ContextAwareStep.getInstance().resetAvgWakingFreq();
		StepLengthEstimationStep.getInstance().initialize();
		// Passes the shared bean, which stays null until updateSFBean is first called.
		StepLengthEstimationStep.getInstance().setSFBean(mSFBean);
		StepLengthCompensationStep.getInstance().initialize();
	}

	protected final void updateSFBean(PedoCalSFBean sfBean) {
		mSFBean = sfBean;
		updateSFBeanToSLCS();
	}
	
	private void calculateWalkingFreq() {
		double curWf = 0;
		
		// A walking frequency supplied with the sample wins; otherwise it is derived from speed
		// and average step length.
		if (mPedoInfo.getWalkingFreq() > 0) {
			curWf = mPedoInfo.getWalkingFreq();
		} else {
			double distDiff = mPedoInfo.getDistance() - mPrePedoInfo.getDistance();
			long stepCntDiff = mPedoInfo.getTotalStepCnt() - mPrePedoInfo.getTotalStepCnt();
			if (mPedoInfo.getSpeed() > 0 && distDiff > 0 && stepCntDiff > 0) {
				double avgStepLength = distDiff / stepCntDiff;
				// Dividing speed by 3.6 gives metres per second; e.g. 3.6 km/h with 7 m over 10
				// steps gives 1 / 0.7, about 1.43 steps per second.
				curWf = mPedoInfo.getSpeed() / (3.6 * avgStepLength);
			}
			
			if (mPrePedoInfo.getWalkingFreq() > 0) {
				// Smoothed with the previous value; if nothing could be derived, curWf is 0 and
				// this halves the previous frequency, e.g. 2.0 becomes 1.0.
				curWf = 0.5 * (mPrePedoInfo.getWalkingFreq() + curWf);
			}
		}
		
		mPedoInfo.setWalkingFreq(curWf);
	}

	private void calculateStepStatus() {
		// Status follows whichever counter grew, walk checked first; since the total is known to
		// have grown, status 3 maps to walk, 4 to run and anything else to the other status.
		if (mPrePedoInfo.getWalkStepCnt() < mPedoInfo.getWalkStepCnt()) {
			mPedoInfo.setStepStatus(PedoCalibrationConstants.PEDOCAL_STEP_STATUS_WALK);
		} else if (mPrePedoInfo.getRunStepCnt() < mPedoInfo.getRunStepCnt()) {
			mPedoInfo.setStepStatus(PedoCalibrationConstants.PEDOCAL_STEP_STATUS_RUN);
		} else {
			mPedoInfo.setStepStatus(PedoCalibrationConstants.PEDOCAL_STEP_STATUS_ETC);
		}
	}
}
