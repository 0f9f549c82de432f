/*
 * Shared base for the calibrator's states: each holds a mediator, set with setMediator and used to
 * switch states, and an event handler, set with registerHandler, that receives debug records.
 * updateValueToApp logs the step and status pair, wraps it in a fresh PedoCalDebugInfo and hands
 * it to the handler, so the handler must be registered before any state reports through this base
 * version.
 */
package com.samsung.android.lib.pedocalibrator.core;

/**
 * <strong> Pedometer Calibrator State</strong>
 * 
 */

abstract class PedocalibratorState implements IPedoCalibratorState {
	protected IPedoCalMediator mMediator;
	protected IPedoCalibrationEvent mHandler;
	
	/**
	 * Debug record for the handler: only step and status have accessors, subclasses fill the other
	 * fields directly, and any field they leave unset keeps Java's zero default.
	 */
	protected class PedoCalDebugInfo{
		double vectorC1;
		double vectorC2;
		double Q1;
		double gpsAccumulDistWithRL;
		double gpsAccumulDist;
		double pedoAccumulDist;
		int headingChkCnt;
		int status;
		int step;
		float sf;
		int sf_bin;
		double wfDiff;
		double bearing; 
		double maxBearing;
		double gpsHeadingDiffSum;
		double gpsDistFor1Sec;
		double pedoDistFor1Sec;
		double distDiffFor2Sec;
		double distDiffFor4Sec;
		double gpsAccumulDistanceForA1;
		double gpsAccumulDistanceForA2;  	
		double wf;
		double avgWf;
		int pedoInitialStatus;
		float sfLpfFactor1st;
		float sfLpfFactor2nd;
		protected final int getStep() {
			return step;
		}

		protected final void setStep(int step) {
			this.step = step;
		}

		protected final int getStatus() {
			return status;
		}

		protected final void setStatus(int status) {
			this.status = status;
		}
	}
	
	protected void updateValueToApp(final int step, final int status) {
		PdcLogger.info(Integer.toString(step) + ", " + Integer.toString(status));

		PedoCalDebugInfo diMsg = new PedoCalDebugInfo();		
		diMsg.setStep(step); 
		diMsg.setStatus(status);
		mHandler.updateDebugMsg(diMsg);	
	}
	
	protected void registerHandler(IPedoCalibrationEvent handler) {
		mHandler = handler;
	}
	
	protected final void setMediator(IPedoCalMediator mediator) {
		mMediator = mediator;
	}
}
