package com.samsung.exercise.gearO;

/**
 * Callback of {@link LocationMonitor}, called on the main thread.
 */
public interface LocationMonitorCallback {
    void onMonitoringStarted();

    void onMonitoringUnavailable();

    void onMonitoringResumed();

    void onDataChanged(LocationMonitorResult result);

    void onGpsStatusChanged(int gpsStatus);

    /** The pedometer calibration's scale factor table changed; ignored unless overridden. */
    default void onSFDataChanged(float[] scaleFactors) {
    }
}
