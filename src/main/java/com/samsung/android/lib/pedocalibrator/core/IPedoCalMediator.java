package com.samsung.android.lib.pedocalibrator.core;

/**
 * Holds the current calibrator state and passes values on to it.
 */
interface IPedoCalMediator {
	void changeState(IPedoCalibratorState state);

	void runNextState();

	IPedoCalibratorState getState();

	void setStepStatus(int stepStatus);

	void setWalkingFreq(double wf);

	void setQLearningFactor(Q_FACTOR Q);

	void setScaleFactor(float sf, int sf_bin);

	void setSFBean(PedoCalSFBean bean);

	void setIsRunRL(int value);
}
