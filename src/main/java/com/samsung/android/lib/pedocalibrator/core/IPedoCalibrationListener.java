package com.samsung.android.lib.pedocalibrator.core;

/**
 * Callback of {@link PedoCalibrationManager}: the scale factor table (walking bins 0..6, running
 * bins 7..18) whenever it changes, and debug information in debug mode.
 */
public interface IPedoCalibrationListener {
	void updatePedoCalibrationSF(float[] SF);

	void updatePedoCalibrationSF(int SF_Bin, float Current_SensedAccumulDist, float[] SF);

	void notifyDebugInfo(int time, int gpsStatus,
			double pedoForwardDist_gps, double pedoForwardDist_pedo,
			double pedoDistDiff_gps, double pedoDistDiff_pedo,
			int bearingCount, double dTT, double GPSForwardDistSUM,
			double PedoForwardDistSUM, int GPS_SF_Bin,
			float Initial_SensedAccumulDist, int PedoInitialStatus,
			double LSF, double LSF_AVG, double maxF, double PCA,
			double vectorC1, double Q1, float scale_1, float scale_2);
}
