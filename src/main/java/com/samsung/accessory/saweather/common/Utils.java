package com.samsung.accessory.saweather.common;

import android.content.Context;
import android.os.Build;

import com.samsung.android.weather.common.Constants;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.utils.SLog;
import com.samsung.android.weather.common.weatherdb.retriever.DBRetriever;

import java.util.Calendar;
import java.util.Random;

/**
 * Helpers of the weather provider screens.
 */
public class Utils {

    private static final long ONE_HOUR = 60 * 60 * 1000L;
    private static final long MAX_RANDOM_DELAY = 10 * 60 * 1000L;

    private Utils() {
    }

    /** True from Android 8.0 (O) on. */
    public static boolean isOOS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * The next time the auto refresh check runs.
     * @param nextHour true: the start of the next full hour, false: one hour from now
     * @param randomDelay adds up to ten minutes, so devices do not all ask the server at once
     */
    public static long getNextTime(Context context, boolean nextHour, boolean randomDelay) {
        long now = System.currentTimeMillis();
        long next;
        if (nextHour) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(now + ONE_HOUR);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            next = cal.getTimeInMillis();
        } else {
            next = now + ONE_HOUR;
        }
        if (randomDelay) {
            next += (long) (new Random().nextDouble() * MAX_RANDOM_DELAY);
        }
        return next;
    }

    /**
     * Stores the city (replacing the row of its key). Returns Constants.DB_PROCESS_SUCCESS, or
     * Constants.DB_ERROR_MEMORY_FULL (-90) / DB_ERROR_UNKNOWN when it could not be written.
     */
    public static int insertInfo(Context context, DBRetriever cp, WeatherInfo info) {
        if (cp == null || info == null) {
            return Constants.DB_ERROR_UNKNOWN;
        }
        long result = cp.insertCity(info);
        SLog.d("", "insertInfo] " + info.getKey() + " : " + result);
        if (result == Constants.DB_ERROR_MEMORY_FULL || result == Constants.DB_ERROR_UNKNOWN) {
            return (int) result;
        }
        return Constants.DB_PROCESS_SUCCESS;
    }
}
