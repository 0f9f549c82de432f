/*
 * Turns a stretch of GPS and pedometer data into a new scale factor for one step-frequency bin.
 * run maps the walking frequency to a bin, 0 to 6 for walking and 7 to 18 for running. It then
 * derives a corrected factor from the GPS positions and accumulated distances held in the Q_FACTOR
 * record and clamps it. When a stage fails, it reports a status code and returns to
 * ContextAwareStep. On success it switches to StepLengthCompensationStep, passes status, RL flag,
 * factor, bin and SF bean through the mediator, and runs that state within the same call.
 */
package com.samsung.android.lib.pedocalibrator.core;

/**
 * <strong> StepLengthEstimation State</strong>
 * Estimating referenced step-length according to step-frequency 
 * @see PedoCalibrationErrors  
 */


class StepLengthEstimationStep extends PedocalibratorState {
	/**
	 * Double-checked lazy singleton; volatile publishes the fully built instance to threads
	 * reading it outside the lock.
	 */
	private static volatile StepLengthEstimationStep instance;
	private static final String STATE_NAME = "StepLengthEstimationStep";
	
	private PedoCalSFBean mSFBean;
	private int mStepStatus;
	private double mWalkingFreq;
	/**
	 * Holds the GPS start, mid and end positions, the accumulated GPS and pedometer distances and
	 * the latest learning results; updateValueToApp copies several of these into each debug
	 * record.
	 */
	private Q_FACTOR mQfactor;
	/**
	 * Set by runQLearning to record which estimate path it took, then passed on through the
	 * mediator so the compensation state can choose its smoothing weights.
	 */
	private int mIsRunRL;
	
	/**
	 * @return Return Calibration state instance. 
	 */	
	protected static StepLengthEstimationStep getInstance() {
		if (instance == null) {
			synchronized (StepLengthEstimationStep.class){
				if (instance == null) {
					instance = new StepLengthEstimationStep();
				}
			}
		}
		return instance;
	}
	
	@Override
	public final String getState(){
		return STATE_NAME;
	}
	
	@Override
	public final void initialize() {
		// Resets status to ETC, so run exits at once until setStepStatus gives walk or run; the SF
		// bean is not replaced here.
		mStepStatus = PedoCalibrationConstants.PEDOCAL_STEP_STATUS_ETC;
		mWalkingFreq = 0;
		mQfactor = new Q_FACTOR();
		mIsRunRL = PedoCalibrationConstants.PEDOCAL_RL_NOT_OPERATION;
	}
	
	protected final void setSFBean(final PedoCalSFBean bean) {
		mSFBean = bean;
	}

	/* Q-Learning --> SLCS */
	@Override
	public final void run(final GpsContextBean location
			, final GpsContextBean preLocation, final PedometerContextBean pedo
			, final PedometerContextBean prePedo) {
		
		// ETC means no usable walk or run segment: switch back to ContextAwareStep and report
		// status 1.
		if (mStepStatus == PedoCalibrationConstants.PEDOCAL_STEP_STATUS_ETC) {
			mMediator.changeState(ContextAwareStep.getInstance());
			updateValueToApp(3, 1);
			return;
		}
		
		/* (2) Run Selection operation */
		final int eliteGene = runSelectionOperation();

		// A negative bin comes only from a step status other than walk or run, reported as status
		// 2.
		if(eliteGene < 0){
			mMediator.changeState(ContextAwareStep.getInstance());
			updateValueToApp(3, 2);
			return;
		} 

		/* (3) Run Q-Learning */
		final float sf = runQLearning(eliteGene);
		
		/* Scale Factor Validation */
		if (sf <=0) {
			// A non-positive factor is rejected with status 3, and the table is not touched.
			mMediator.changeState(ContextAwareStep.getInstance());
			updateValueToApp(3, 3);
			return;
		}
		
		PdcLogger.info("State = " + Integer.toString(1) + ", SF = " + Float.toString(sf) + ", EliteGene = " + Integer.toString(eliteGene));

		updateValueToApp(3, 5);

		/* (4) Run Scale Factor compensation */
		mMediator.changeState(StepLengthCompensationStep.getInstance());
		
		// The state is switched first, then the values are handed over through the mediator, and
		// runNextState executes the compensation step before this run returns.
		mMediator.setStepStatus(mStepStatus);
		mMediator.setIsRunRL(mIsRunRL);
		mMediator.setScaleFactor(sf,eliteGene);
		mMediator.setSFBean(mSFBean);
		PedoCalibrator.updateSFBeanToSLCS();
		mMediator.runNextState();

	}
	
	protected final void setStepStatus(final int status) {
		mStepStatus = status;
	}
	
	@Override
	protected void updateValueToApp(final int step, final int status) {
		PdcLogger.info(Integer.toString(step) + ", " + Integer.toString(status));
		
		PedoCalDebugInfo diMsg = new PedoCalDebugInfo();

		diMsg.setStep(step); 
		diMsg.setStatus(status);
		
		diMsg.vectorC1 = mQfactor.vectorC1;
		diMsg.vectorC2 = mQfactor.vectorC2;
		diMsg.Q1 = mQfactor.Q1;
		diMsg.gpsAccumulDist = mQfactor.gpsAccumulDistanceForA;
		diMsg.pedoAccumulDist = mQfactor.pedoAccumulDistance;

		mHandler.updateDebugMsg(diMsg);
	}
	
	protected final void setQLearningFactor(final Q_FACTOR qFactor) {
		mQfactor = qFactor;
	}
	
	protected final void setWalkingFreq(final double wf) {
		mWalkingFreq = wf;
	}
	
	/**
	 * Uses one of two paths. When the largest heading change is below the limit, it compares the
	 * straight GPS span vectorC1 with the GPS path length and scores three extrapolated
	 * continuations of the track. Otherwise the GPS path length stands in for the span. Either way
	 * the new factor is preSf + rate*(target - preSf), clamped to the gene limits.
	 */
	private float runQLearning(final int eliteGene) {
		float retSf;
		
		if (eliteGene < 0) {
			retSf = -1.0f;
		} else {
			final float preSfGene = mSFBean.getSF()[eliteGene];
			double sfGene = 0;			
			if(mQfactor.maxBearing < PedoCalibrationConstants.PEDOCAL_MAX_BEARING_DIFF) {
				mQfactor.vectorC1 = calculateVectorForQ(
						  mQfactor.startLatitude 
						, mQfactor.startLongitude 
						, mQfactor.startAltidude 
						, mQfactor.endLatitude 
						, mQfactor.endLongitude 
						, mQfactor.endAltidude);

				// reward measures how straight the GPS track is, e.g. a 95 m span over 100 m of
				// path gives 0.95; optQ is the span per pedometer metre, the target the candidates
				// are compared with.
				mQfactor.reward = mQfactor.vectorC1 / mQfactor.gpsAccumulDistanceForA;
				final double optQ = mQfactor.vectorC1 / mQfactor.pedoAccumulDistance;
				
				double tmpLat, tmpLong, tmpAlt, vC2, A2;
				final double[] Q1 = new double[3];
				final double[] Q = new double[3];
				final double[] Qt1 = new double[3];
				int i;
				double p = 0;
				double d = 0;
				
				// Candidate 0 extends the end by the start-to-mid offset, and its path length is A
				// plus the mid distance.
				tmpLat = mQfactor.endLatitude + (mQfactor.midLatitude - mQfactor.startLatitude);
				tmpLong = mQfactor.endLongitude + (mQfactor.midLongitude - mQfactor.startLongitude);
				tmpAlt = mQfactor.endAltidude + (mQfactor.midAltidude - mQfactor.startAltidude);
				
				vC2 = calculateVectorForQ(
						 mQfactor.startLatitude
						,mQfactor.startLongitude
						,mQfactor.startAltidude
						,tmpLat 
						,tmpLong 
						,tmpAlt);
				
				A2 = mQfactor.gpsAccumulDistanceForA + mQfactor.gpsAccumulDistanceForMid;
				Q1[0] = vC2/A2;
				
				// Candidate 1 extends the end by the mid-to-end offset, and its path length is A
				// plus A minus the mid distance.
				tmpLat = mQfactor.endLatitude+(mQfactor.endLatitude-mQfactor.midLatitude);
				tmpLong = mQfactor.endLongitude+(mQfactor.endLongitude-mQfactor.midLongitude);
				tmpAlt = mQfactor.endAltidude+(mQfactor.endAltidude-mQfactor.midAltidude);
				
				vC2 = calculateVectorForQ(
						 mQfactor.startLatitude 
						,mQfactor.startLongitude
						,mQfactor.startAltidude
						,tmpLat
						,tmpLong
						,tmpAlt);
				
				A2 = mQfactor.gpsAccumulDistanceForA + (mQfactor.gpsAccumulDistanceForA - mQfactor.gpsAccumulDistanceForMid);
				Q1[1] = vC2 / A2;
				
				// Candidate 2 repeats the whole start-to-end offset, so its path length is 2A.
				tmpLat = mQfactor.endLatitude + (mQfactor.endLatitude - mQfactor.startLatitude);
				tmpLong = mQfactor.endLongitude + (mQfactor.endLongitude - mQfactor.startLongitude);
				tmpAlt = mQfactor.endAltidude + (mQfactor.endAltidude - mQfactor.startAltidude);
	
				vC2 = calculateVectorForQ(
						 mQfactor.startLatitude
						,mQfactor.startLongitude
						, mQfactor.startAltidude
						,tmpLat
						,tmpLong
						,tmpAlt);
				
				A2 = mQfactor.gpsAccumulDistanceForA+mQfactor.gpsAccumulDistanceForA;

				Q1[2] = vC2/A2;
	
				// Each candidate blends reward with its own straightness through GAMMA and turns
				// that into a factor update. The one whose update lies closest to optQ is kept in
				// Q1 and Qt1. Only a strictly smaller gap replaces the current best, so ties keep
				// the earlier candidate.
				for(i = 0; i < 3; i++) {
					
					Q[i] = mQfactor.reward  * (1 - PedoCalibrationConstants.PEDOCAL_GAMMA) 
							+ Q1[i] * PedoCalibrationConstants.PEDOCAL_GAMMA;
					
					// Worked example: preSf 1.0, rate 0.5, A 100, pedometer 90, Q 0.95 gives a
					// target of 95/90 = 1.0556, so Qt1 = 1.0 + 0.5*0.0556 = 1.0278.
					Qt1[i] = preSfGene + PedoCalibrationConstants.PEDOCAL_Q_LEARNING_RATE 
							* ( (mQfactor.gpsAccumulDistanceForA * Q[i] / mQfactor.pedoAccumulDistance) - preSfGene);
					
					d = Math.abs(optQ-Qt1[i]);
					
					if(i==0) {
						p = d;
						mQfactor.Q1 = Q1[i];
						mQfactor.Qt1 = Qt1[i];
					}
					else {
						if(p>d) { 
							p=d;
							mQfactor.Q1 = Q1[i];
							mQfactor.Qt1 = Qt1[i];
						} 
					}

				}
				
				mIsRunRL = PedoCalibrationConstants.PEDOCAL_RL_OPERATION;
			} else {
				// Too much turning: the GPS path length replaces the span, and the target is the
				// plain ratio of GPS to pedometer distance; e.g. 100 m of GPS over 80 m of
				// pedometer pulls the factor towards 1.25.
				mQfactor.vectorC1 = mQfactor.gpsAccumulDistanceForA;
				
				mQfactor.Qt1 = preSfGene + PedoCalibrationConstants.PEDOCAL_Q_LEARNING_RATE 
						* (mQfactor.gpsAccumulDistanceForA / mQfactor.pedoAccumulDistance - preSfGene);
				
				mIsRunRL = PedoCalibrationConstants.PEDOCAL_RL_NOT_OPERATION;
			}
			
			sfGene = mQfactor.Qt1;
			
			// Clamps the learned factor to the gene limits, so one segment cannot push a bin
			// outside that range.
			if(sfGene > PedoCalibrationConstants.PEDOCAL_DELTA_GENE_MAX)
				sfGene = PedoCalibrationConstants.PEDOCAL_DELTA_GENE_MAX;
			else if(sfGene < PedoCalibrationConstants.PEDOCAL_DELTA_GENE_MIN)
				sfGene = PedoCalibrationConstants.PEDOCAL_DELTA_GENE_MIN;
			
			retSf = (float)sfGene;
		}
		
		return retSf;
	}
	
	/**
	 * Clamps the frequency to the gene limits, then maps it to a bin: (f*10-15)/2 for walking and
	 * (f*10-21)/2+7 for running. E.g. walking at 2.0 gives tmp 5 and bin 2; running at 3.0 gives
	 * tmp 9 and bin 4+7 = 11.
	 */
	private int runSelectionOperation() {
		int eliteGene = -1;
		float tmp = 0;
		
		if(mStepStatus == PedoCalibrationConstants.PEDOCAL_STEP_STATUS_WALK) {
			
			if(mWalkingFreq < PedoCalibrationConstants.PEDOCAL_WALK_GENE_MIN) {
				mWalkingFreq = PedoCalibrationConstants.PEDOCAL_WALK_GENE_MIN;
			} else if(mWalkingFreq > PedoCalibrationConstants.PEDOCAL_WALK_GENE_MAX) {
				mWalkingFreq = PedoCalibrationConstants.PEDOCAL_WALK_GENE_MAX;
			}
			
			tmp = ((float)mWalkingFreq * 10) - 15;
			
			if(tmp > 0) {
				eliteGene = (int)(tmp * 0.5f);
			}
			else {
				// For tmp at or below zero, the extra -0.5 shifts the truncating cast: tmp -1
				// gives (int)(-0.75) = 0, tmp -2 gives (int)(-1.25) = -1, and the clamp below
				// lifts that back to 0.
				eliteGene = (int)((tmp - 0.5f) * 0.5f);
			}
			
			// Whatever the frequency limits are, this keeps the walk bin within 0 to 6.
			if(eliteGene < 0) {
				eliteGene = 0;
			}
			else if(eliteGene >= 7) {
				eliteGene = 7 -1;
			}
		}
		else if(mStepStatus == PedoCalibrationConstants.PEDOCAL_STEP_STATUS_RUN) {
			
			if(mWalkingFreq < PedoCalibrationConstants.PEDOCAL_RUN_GENE_MIN) {
				mWalkingFreq = PedoCalibrationConstants.PEDOCAL_RUN_GENE_MIN;
			}
			else if(mWalkingFreq > PedoCalibrationConstants.PEDOCAL_RUN_GENE_MAX) {
				mWalkingFreq = PedoCalibrationConstants.PEDOCAL_RUN_GENE_MAX;
			}
			
			tmp = ((float)mWalkingFreq * 10) - 21;

			if(tmp > 0) {
				eliteGene = (int)(tmp * 0.5f) + 7;
			}
			else {
				eliteGene = (int)((tmp - 0.5f) * 0.5f) + 7;
			}
			
			// Keeps the run bin within 7 to 18, so it never lands in the walk bins.
			if(eliteGene < 7) {
				eliteGene = 7;
			}
			else if(eliteGene>= 19) {
				eliteGene = 19 - 1;
			}

		}
		
		// Stays -1 when the status is neither walk nor run.
		return eliteGene;
	}
	
	/**
	 * Converts both points' latitude and longitude from degrees to radians, leaving altitude as
	 * given. It maps them to Cartesian coordinates with ContextAwareStep's converter and returns
	 * the straight-line distance. Equal latitude and longitude return 0 even when the altitudes
	 * differ.
	 */
	private double calculateVectorForQ(
					final double preLat
					, final double preLong
					, final double preAlti
	 				, final double curLat
	 				, final double curLong
	 				, final double curAlti) {
		
		double distance = 0.0;
		final double[] mVector = new double[3];
		double[] arrOrgxyz;
		double[] arrCurxyz;
		final double[] arrOrgllh = new double[3];
		final double[] arrCurllh = new double[3];
		
		// degrees to radians
		arrOrgllh[0] = PedoCalibrationConstants.PEDOCAL_DEGREE_TO_RADIAN * preLat;
		arrOrgllh[1] = PedoCalibrationConstants.PEDOCAL_DEGREE_TO_RADIAN * preLong;
		arrOrgllh[2] = preAlti;

		arrCurllh[0] = PedoCalibrationConstants.PEDOCAL_DEGREE_TO_RADIAN * curLat;
		arrCurllh[1] = PedoCalibrationConstants.PEDOCAL_DEGREE_TO_RADIAN * curLong;
		arrCurllh[2] = curAlti;
		
		if(arrCurllh[0] ==  arrOrgllh[0] && arrCurllh[1] ==  arrOrgllh[1]) {			
            return distance;
       }
		
		arrOrgxyz = ContextAwareStep.getInstance().convertLLHToXYZ( arrOrgllh);
		arrCurxyz = ContextAwareStep.getInstance().convertLLHToXYZ( arrCurllh);
		
		mVector[0] = arrOrgxyz[0]-arrCurxyz[0];	
		mVector[1] = arrOrgxyz[1]-arrCurxyz[1];	
		mVector[2] = arrOrgxyz[2]-arrCurxyz[2];
		
		distance = Math.sqrt(mVector[0]*mVector[0] + mVector[1]*mVector[1] + mVector[2]*mVector[2]);
		
		return distance;
	}	
}
