/*
 * A process-wide singleton logger: each line goes to logcat with the version prefix and, in debug
 * mode, is also appended to a text file under external storage. initialize must run first, because
 * it sets debug mode and the file name; until then mDebugMode is false and writeFileLog does
 * nothing. resultLog turns one result and its session parameters into a single comma-separated
 * row.
 */
package com.samsung.exercise.gearO;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Calendar;

public class LocationMonitorLog {
    private final String TAG = "LocationMonitor";
    private final String VERSION = "[v2.07]";
    /**
     * Built once, when the singleton is created at class initialization.
     */
    private final String LOG_DIRECTORY = Environment.getExternalStorageDirectory().getPath() + File.separator + "LocationMonitor";

    /**
     * Created eagerly and shared by every LocationMonitor, so each initialize call replaces the
     * hash code and file name for all of them.
     */
    private static LocationMonitorLog mInstance = new LocationMonitorLog();
    private int mHashCode = 0;
    private String mDebugLogFile;

    private boolean mDebugMode = false;

    private final Object sLock = new Object();

    private LocationMonitorLog() {
    }

    public static LocationMonitorLog getInstance() {
        return mInstance;
    }

    public void initialize(int hashCode) {
        mHashCode = hashCode;

        // file logging is enabled only when log.conf exists in the log directory
        File fp = new File(LOG_DIRECTORY + File.separator + "log.conf");
        mDebugMode = fp.exists();

        // The file name uses only hour, minute and second, for example 09:05:03 gives
        // log(090503).txt, so starts with the same time of day append to the same file.
        Calendar c = Calendar.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append(LOG_DIRECTORY).append(File.separator)
                .append(String.format("log(%02d%02d%02d).txt", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)));
        mDebugLogFile = sb.toString();
    }

    public void generalLog(String log) {
        String logFinal = VERSION + log;
        Log.i(TAG, logFinal);
        writeFileLog(logFinal);
    }

    public void resultLog(LocationMonitorResult result, int emHashCode, int type, float userWeight, int psType, boolean isWearableConnected, boolean isBarometerSupported,
                          boolean isPedometerSupported, int pStatus, float pVal, float currentPressure, double rx, double ry, boolean isAutoPauseEnabled, float userheight,
                          float userAge, int userGender, float AvgIncUp, float AvgIncDn, float pedoSlope, float rawSpeed, String additional) {
        StringBuffer sb = new StringBuffer();

        // mHashCode belongs to whichever instance last called initialize; emHashCode is supplied
        // by the caller.
        sb.append(VERSION).append("[").append(mHashCode).append(",").append(emHashCode).append("]").append(",").append(result.timeStamp).append(",");

        // Only whether latitude differs from 200.0 is written, not the latitude itself.
        sb.append(result.latitude != 200.0).append(",").append(result.totalDistance).append(",");
        sb.append(result.inclineDistance).append(",").append(result.declineDistance).append(",").append(result.flatDistance).append(",");
        sb.append(result.inclineTime).append(",").append(result.declineTime).append(",").append(result.flatTime).append(",").append(result.durationTime).append(",").append(result.movingTime).append(",");

        sb.append(result.altitude).append(",").append(result.maxAltitude).append(",").append(result.minAltitude).append(",");
        sb.append(result.speed).append(",").append(result.maxSpeed).append(",").append(result.averageSpeed).append(",");
        sb.append(result.pace).append(",").append(result.maxPace).append(",").append(result.averagePace).append(",");
        sb.append(result.consumedCalorie).append(",").append(result.stepCount).append(",").append(result.gpsStatus).append(",").append(result.accuracy).append(",");
        sb.append("type").append(type).append(",").append(userWeight).append(",").append(userAge).append(",").append(userGender).append(",").append(userheight).
                append(",pType").append(psType).append(",").append(isWearableConnected).append(",").append(isBarometerSupported).append(",").append(isPedometerSupported).append(",");
        // additional is appended straight after pVal with no separator, and rx and ry are written
        // scaled and offset, not raw.
        sb.append(pStatus).append(",").append(pVal).append(additional).append(",").append(rx/40.0 + 1.235).append(",").append(ry/130.0 + 1.235).append(",").append(currentPressure).append(",").append(result.triggered).append(",");
        sb.append(isAutoPauseEnabled).append(",").append(result.isAutoPaused).append(",");
        sb.append(result.stepCadence).append(",").append(result.maxStepCadence).append(",").append(result.averageStepCadence).append(",").append(AvgIncUp).append(",").append(AvgIncDn).append(",").append(pedoSlope).append(",");
        sb.append(rawSpeed);

        String log = sb.toString();
        Log.i(TAG, log);
        writeFileLog(log);
    }

    private void writeFileLog(String log) {
        if(mDebugMode) {
            Calendar c = Calendar.getInstance();
            // Calendar months are zero-based, hence the +1; March 7 gives month 03 and day 07.
            String strTime = String.format("[%04d%02d%02d-%02d%02d%02d] ",
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH) + 1,
                    c.get(Calendar.DAY_OF_MONTH),
                    c.get(Calendar.HOUR_OF_DAY),
                    c.get(Calendar.MINUTE),
                    c.get(Calendar.SECOND));

            // The lock stops lines from different threads interleaving. The file is opened in
            // append mode and closed for each line, so every line is flushed when its stream
            // closes.
            synchronized(sLock) {
                PrintStream stream = null;
                File file = new File(mDebugLogFile);
                try {
                    stream = new PrintStream(new BufferedOutputStream(new FileOutputStream(file, true)), false, "utf-8");
                    stream.println(strTime + log);
                } catch (Exception e) {
                    // Write failures are reported to logcat and swallowed, so logging does not
                    // throw to its caller.
                    Log.w(TAG, e.toString());
                } finally {
                    if (stream != null) stream.close();
                }
            }
        }
    }
}
