package com.samsung.android.lib.pedocalibrator.core;

/**
 * What the calibrator states report to the manager: new scale factors and debug information.
 */
interface IPedoCalibrationEvent {
	void updateSF(PedoCalSFBean sfBean);

	void updateDebugMsg(PedocalibratorState.PedoCalDebugInfo info);
}
