package com.samsung.android.lib.pedocalibrator.core;

/**
 * Q-learning inputs and results of one calibration segment: the start, middle and end fixes of the
 * segment, the GPS and pedometer distances over it and the learned values.
 */
class Q_FACTOR {
	double startLatitude;
	double startLongitude;
	double startAltidude;
	double midLatitude;
	double midLongitude;
	double midAltidude;
	double endLatitude;
	double endLongitude;
	double endAltidude;
	double gpsAccumulDistanceForA;
	double gpsAccumulDistanceForMid;
	double pedoAccumulDistance;
	double maxBearing;
	double vectorC1;
	double vectorC2;
	double reward;
	double Q1;
	double Qt1;
}
