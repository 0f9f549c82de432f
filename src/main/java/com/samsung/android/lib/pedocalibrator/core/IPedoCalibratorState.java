package com.samsung.android.lib.pedocalibrator.core;

/**
 * One state of the calibrator (context aware, step-length estimation, compensation).
 */
interface IPedoCalibratorState {
	String getState();

	void initialize();

	void run(GpsContextBean location, GpsContextBean preLocation,
			PedometerContextBean pedo, PedometerContextBean prePedo);
}
