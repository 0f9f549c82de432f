/*
 * Wraps SamsungAnalytics so callers can record a screen view or an event with one static call.
 * Every overload first writes its arguments to logcat at debug level. Then, only when screenID is
 * non-null, it builds a log with LogBuilders and sends it through the shared SamsungAnalytics
 * instance. The overloads differ only in which of event name, details and numeric value they
 * attach; details travel as a one-entry dimension map under the key "det".
 */
package com.samsung.accessory.goproviders.samusictransfer.utils.log;

import android.util.Log;

import com.samsung.context.sdk.samsunganalytics.LogBuilders;
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics;

import java.util.HashMap;
import java.util.Map;

public class SAMTransferLogUtil {
    private static final String TAG = "SAMTransferLogUtil";


    /**
     * Sends a screen view rather than an event; a null screenID is still written to logcat, but
     * nothing is sent.
     */
    public static void insertSALog(String screenID)
    {
        Log.d(TAG, "screenID = " + screenID);

        if (screenID != null) {
            SamsungAnalytics.getInstance().sendLog(new LogBuilders.ScreenViewBuilder()
                    .setScreenView(screenID)
                    .build());
        }
    }

    public static void insertSALog(String screenID, String eventName)
    {
        Log.d(TAG, "screenID = " + screenID + " / event = " + eventName);

        if (screenID != null) {
            SamsungAnalytics.getInstance().sendLog(new LogBuilders.EventBuilder()
                    .setScreenView(screenID)
                    .setEventName(eventName)
                    .build());
        }
    }

    public static void insertSALog(String screenID, String eventName, String details)
    {
        Log.d(TAG, "screenID = " + screenID + " / event = " + eventName + " / detail = " + details);

        if (screenID != null) {
            try {
                // A fresh map is built for each call, so one event's dimension never carries over
                // to another.
                Map<String, String> dimension = new HashMap<String, String>();
                dimension.put("det", details);

                SamsungAnalytics.getInstance().sendLog(new LogBuilders.EventBuilder()
                        .setScreenView(screenID)
                        .setEventName(eventName)
                        .setDimension(dimension)
                        .build());
            }
            catch (Exception e)
            {
                // Failures while building or sending are caught here, so they do not propagate to
                // the caller and the event is dropped.
                iLog.d(TAG, "error: " + e);
            }
        }
    }

    /**
     * Same as the two-argument event form with a numeric value added; there is no try/catch here,
     * so an exception from the builder or sender reaches the caller.
     */
    public static void insertSALog(String screenID, String eventName, long eventValue)
    {
        Log.d(TAG, "screenID = " + screenID + " / event = " + eventName + " / value = " + eventValue);

        if (screenID != null) {
            SamsungAnalytics.getInstance().sendLog(new LogBuilders.EventBuilder()
                    .setScreenView(screenID)
                    .setEventName(eventName)
                    .setEventValue(eventValue)
                    .build());
        }
    }

    /**
     * Puts both the detail dimension and the numeric value on one event; like the other detail
     * form, it catches exceptions instead of passing them on.
     */
    public static void insertSALog(String screenID, String eventName, String details, long eventValue)
    {
        Log.d(TAG, "screenID = " + screenID + " / event = " + eventName + " / detail = " + details + " / value = " + eventValue);

        if (screenID != null) {
            try {
                Map<String, String> dimension = new HashMap<String, String>();
                dimension.put("det", details);

                SamsungAnalytics.getInstance().sendLog(new LogBuilders.EventBuilder()
                        .setScreenView(screenID)
                        .setEventName(eventName)
                        .setDimension(dimension)
                        .setEventValue(eventValue)
                        .build());
            }
            catch (Exception e)
            {
                iLog.d(TAG, "error: " + e);
            }
        }
    }

}
