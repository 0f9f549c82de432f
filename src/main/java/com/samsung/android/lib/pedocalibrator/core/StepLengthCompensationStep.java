/*
 * Blends a newly estimated scale factor into the stored scale-factor table and passes the result
 * on. Before run, the setters supply the step status, the RL flag, the factor with its bin index,
 * and the SF bean. run then copies the table, smooths the chosen bin and its neighbours with
 * low-pass weights, reports progress, sends a copy of the bean to the handler and switches the
 * mediator back to ContextAwareStep. The state is a lazily created singleton, so its values
 * persist between runs until initialize resets them.
 */
package com.samsung.android.lib.pedocalibrator.core;

/**
 * <strong> StepLengthCompensation State</strong>
 * Compensate reference step-length according to step-frequency from calculated stability. 
 * @see PedoCalibrationErrors  
 */

class StepLengthCompensationStep extends PedocalibratorState {
	/**
	 * Double-checked lazy singleton; volatile makes the fully built instance visible to threads
	 * that read it outside the lock.
	 */
	private static volatile StepLengthCompensationStep instance;
	
	private static final String STATE_NAME = "StepLengthCompensationStep";

	private PedoCalSFBean mSFBean;
	private int mEliteGene;
	private float mScaleFactor;
	private int mStepStatus;
	private int mIsRunRL;
	private float mSfLpfFactor1st;
	private float mSfLpfFactor2nd;	

	protected static StepLengthCompensationStep getInstance() {
		if (instance == null) {
			synchronized(StepLengthCompensationStep.class){
				if (instance == null) {
					instance = new StepLengthCompensationStep();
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
		mStepStatus = PedoCalibrationConstants.PEDOCAL_STEP_STATUS_ETC;
		mScaleFactor = 0;
		mEliteGene = 0;
		mSFBean = new PedoCalSFBean();
		mIsRunRL = PedoCalibrationConstants.PEDOCAL_RL_NOT_OPERATION;
		mSfLpfFactor1st = 0.0f;
		mSfLpfFactor2nd = 0.0f;
	}

	@Override
	public final void run(final GpsContextBean location, 
			final GpsContextBean preLocation, final PedometerContextBean pedo, 
			final PedometerContextBean prePedo) {
		
		// With no handler nothing can receive the result, so run reports status 1 and stops; this
		// class's updateValueToApp skips the handler call when it is null.
		if (mHandler==null) {
			PdcLogger.error(PedoCalibrationErrors.ERROR_HANDLER_NULL_EXCEPTION.getMessage());
			updateValueToApp(4, 1);
			return;
		}
		
		// A null bean, for example after setSFBean(null), stops the run with status 2; initialize
		// always creates a new bean.
		if (mSFBean==null) {
			PdcLogger.error(PedoCalibrationErrors.ERROR_CONTEXT_NULL_EXCEPTION.getMessage());
			updateValueToApp(4, 2);
			return;
		}
		
		generateChildGenome();
		
		updateValueToApp(4, 3);
		
		/* SLCS --> CAS */
		PedoCalSFBean sfMsg = new PedoCalSFBean();
		// The handler gets a separate bean holding a cloned array, so later smoothing of mSFBean
		// does not change the table that was already sent.
		sfMsg.setSF(mSFBean.getSF().clone());
		sfMsg.setUpdatedSF(mSFBean.isUpdatedSF());
		sfMsg.setGeneIdx(mSFBean.getGeneIdx());
		sfMsg.setGeneVal(mSFBean.getGeneVal());
		mHandler.updateSF(sfMsg);
		
		// Every run that passes both null checks returns control to ContextAwareStep, even when
		// the table was left unchanged.
		mMediator.changeState(ContextAwareStep.getInstance());
	}
	
	protected final void setStepStatus(final int status) {
		mStepStatus = status;
	}
	
	protected final void setScaleFactor(final float sf, final int eliteGene) {
		mScaleFactor = sf;
		mEliteGene = eliteGene;
	}		

	protected final void setIsRunRL(final int status) {
		mIsRunRL = status;
	}	
	
	/**
	 * Chooses the RL or plain smoothing weights, then applies old*(1-a)+new*a to the elite bin
	 * with the first weight and to its neighbours with the second; e.g. old 1.0, new 1.2, a 0.25
	 * gives 0.75+0.3 = 1.05.
	 */
	private void generateChildGenome() {
		if(mIsRunRL == PedoCalibrationConstants.PEDOCAL_RL_OPERATION) {
			mSfLpfFactor1st = PedoCalibrationConstants.PEDOCAL_SF_1ST_LPF_FACTOR_RL;
			mSfLpfFactor2nd = PedoCalibrationConstants.PEDOCAL_SF_2ND_LPF_FACTOR_RL;  			
		} else {
			mSfLpfFactor1st = PedoCalibrationConstants.PEDOCAL_SF_1ST_LPF_FACTOR;
			mSfLpfFactor2nd = PedoCalibrationConstants.PEDOCAL_SF_2ND_LPF_FACTOR;  			
		}
		
		/* (1) Genome Update */
		PdcLogger.info("State = " + Integer.toString(1) + ", SF = " 
				+ Float.toString(mScaleFactor) 
				+ ", SF_bin = " 
				+ Integer.toString(mEliteGene)) ;

		final float[] sf = mSFBean.getSF().clone();
		
		// Walk bins are 0 to 6, so a neighbour is smoothed only when it stays inside that range.
		if(mStepStatus == PedoCalibrationConstants.PEDOCAL_STEP_STATUS_WALK) {
			sf[mEliteGene] = sf[mEliteGene] * (1 - mSfLpfFactor1st)
					+ mScaleFactor * mSfLpfFactor1st;

			if(mEliteGene-1 >= 0) {
				sf[mEliteGene-1] = sf[mEliteGene-1] * (1 - mSfLpfFactor2nd)
						+ mScaleFactor * mSfLpfFactor2nd;								
			}

			if(mEliteGene+1 < 7) {
				sf[mEliteGene+1] = sf[mEliteGene+1] * (1 - mSfLpfFactor2nd)
						+ mScaleFactor * mSfLpfFactor2nd;								
			}
		}
		else if(mStepStatus == PedoCalibrationConstants.PEDOCAL_STEP_STATUS_RUN){
			// Run bins are 7 to 18; the lower neighbour must be at least 7, so smoothing bin 7
			// never reaches the walk bins.
			sf[mEliteGene] = sf[mEliteGene] *( 1 - mSfLpfFactor1st)
					+ mScaleFactor * mSfLpfFactor1st;

			if(mEliteGene-1 >= 7) {
				sf[mEliteGene-1] = sf[mEliteGene-1] * (1 - mSfLpfFactor2nd)
						+ mScaleFactor * mSfLpfFactor2nd;								
			}

			if(mEliteGene+1 < 19) {
				sf[mEliteGene+1] = sf[mEliteGene+1] * (1 - mSfLpfFactor2nd)
						+ mScaleFactor * mSfLpfFactor2nd;								
			}
		}
		else {
			// Any other step status leaves the table unchanged and marks the bean with update flag
			// 2 instead of 1.
			mSFBean.setUpdatedSF(2);
			return;
		}

		mSFBean.setSF(sf);
		
		mSFBean.setUpdatedSF(1);	
		mSFBean.setGeneIdx(mEliteGene);
		mSFBean.setGeneVal(mScaleFactor);
	}
	
	protected final void setSFBean(final PedoCalSFBean bean) {
		mSFBean = bean;
	}
		
	/**
	 * Extends the base report with the current bin, scale factor and both smoothing weights, and
	 * unlike the base version it skips the handler when that is null.
	 */
	@Override protected final void updateValueToApp(final int step, final int status) {
		PdcLogger.info(Integer.toString(step) + ", " + Integer.toString(status));
		
		PedoCalDebugInfo diMsg = new PedoCalDebugInfo();

		diMsg.setStep(step); 
		diMsg.setStatus(status);
		
		diMsg.sf_bin = mEliteGene;
		diMsg.sf = mScaleFactor;
		diMsg.sfLpfFactor1st = mSfLpfFactor1st;
		diMsg.sfLpfFactor2nd = mSfLpfFactor2nd;
		if (mHandler != null) {
			mHandler.updateDebugMsg(diMsg);
		}

	}
}
