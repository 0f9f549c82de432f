/*
 * Measures a transfer flow step by step, logging the time since the previous step and the chunk
 * size, then prints a summary and resets. Callers invoke ManageFlowTimeDuration once per step with
 * a type code: 1 for received from the Gear side, 2 for sent to Shealth, 3 for received from
 * Shealth and 4 for sent to the Gear side. They finish with finish=true, which triggers
 * showSummary. Each gap is measured from ShealthProvidersSettingVariables.previousTime and is
 * charged to the stage named by the current call. All counters are public static fields shared by
 * every caller.
 */
package com.samsung.accessory.goproviders.shealthproviders.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PerformanceLogUtil {
    private static final String TAG = "SHealth_Provider - "
            + PerformanceLogUtil.class.getSimpleName();
    /**
     * Running sums of gaps in milliseconds; totalDuration receives every gap, and each other field
     * receives only the gaps of its stage.
     */
    public static long totalDuration = 0;
    public static long sHealthDuration = 0;
    public static long GearDuration = 0;
    public static long goProviderDuration = 0;
    /**
     * Counts consecutive calls of the same stage; a call of another stage resets the other indices
     * to 0. Types 2 and 4 share GoProviderChunkIndex, and neither of them resets it.
     */
    public static long GearChunkIndex = 0;
    public static long GoProviderChunkIndex = 0;
    public static long ShealthChunkIndex = 0;

    /**
     * Sums of data_length per direction; the three totals below are filled only by showSummary.
     */
    public static int receivedChunkSizeFromGear = 0;
    public static int sendChunkSizeToGear = 0;
    public static int receivedChunkSizeFromShealth = 0;
    public static int sendChunkSizeToShealth = 0;
    public static int totalSentChunkSize = 0;
    public static int totalReceivedChunkSize = 0;
    public static int totalChunkSize = 0;
    /**
     * Calls since the last summary; when it is 0, the description start banner is printed first.
     */
    public static long Log_count = 0;

    final private static String GOPROVIDER_TIME = "         GoProvider processing time :";
    final private static String TOTAL_SENT_CHUNK_SIZE = "    Totla sent chunk size       : ";
    final private static String TOTAL_CHUNK_SIZE = "    Total Chunk size is         : ";
    final private static String TOTAL_DURATIN = "         Total duration       : ";
    final private static String SHEALTH_DURATIN = "         SHealth duration     : ";
    final private static String WEARABLE_DURATIN = "         Wearable duration    : ";
    final private static String TOTAL_RECEIVE_CHUNK_SIZE = "    Total received chunk size   : ";

    /**
     * A type outside 1 to 4 still adds its gap to totalDuration and moves previousTime, but it
     * updates no stage counter and logs no line.
     */
    public static void ManageFlowTimeDuration(int type, int data_length, boolean finish) {

        if (Log_count == 0) {
            WLOG.d(TAG,
                    " -----------------[Description start]---------------------------------------------------------------------");
        }
        Log_count++;
        // The finishing call records no gap of its own.
        if (finish == true) {
            showSummary();
        } else {
            long currentTime = System.currentTimeMillis();
            long previousTime = ShealthProvidersSettingVariables.previousTime;
            // The first call after a reset has previousTime 0, so its gap is 0; with previous 1000
            // and current 1250, the gap is 250 and is logged as 00:00.250.
            long gap = previousTime == 0L ? 0L : currentTime - previousTime;
            ShealthProvidersSettingVariables.previousTime = currentTime;
            String pattern = "mm:ss.SSS";
            SimpleDateFormat formatter = new SimpleDateFormat(pattern);
            // Formatting the gap as a GMT time makes the pattern show elapsed time, but minutes
            // wrap at 60, so 61 minutes (3,660,000 ms) shows as 01:00.000.
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            String date = formatter.format(gap);

            totalDuration = totalDuration + gap;
            switch (type) {

                case 1:
                    ShealthChunkIndex = 0;
                    GoProviderChunkIndex = 0;

                    GearChunkIndex++;
                    receivedChunkSizeFromGear = receivedChunkSizeFromGear + data_length;
                    GearDuration = GearDuration + gap;
                    WLOG.d(TAG, "  Gear Processing Time         " + date
                            + "   Chunk  chunk Size Received from Gear    :" + data_length
                            + "   Chunk Index no. " + GearChunkIndex);
                    break;

                case 2:
                    GearChunkIndex = 0;
                    ShealthChunkIndex = 0;
                    GoProviderChunkIndex++;
                    sendChunkSizeToShealth = sendChunkSizeToShealth + data_length;
                    goProviderDuration = goProviderDuration + gap;
                    WLOG.d(TAG, "  GoProvider Processing Time   " + date
                            + "   Chunk Size sent to Shealth              :" + data_length
                            + "   Chunk Index no. " + GoProviderChunkIndex);
                    break;

                case 3:
                    GoProviderChunkIndex = 0;
                    GearChunkIndex = 0;
                    ShealthChunkIndex++;
                    receivedChunkSizeFromShealth = receivedChunkSizeFromShealth + data_length;

                    sHealthDuration = sHealthDuration + gap;
                    WLOG.d(TAG, "  Shealth Processing Time      " + date
                            + "   Chunk Size Received from Shealth        :" + data_length
                            + "   Chunk Index no. " + ShealthChunkIndex);
                    break;

                case 4:
                    ShealthChunkIndex = 0;
                    GearChunkIndex = 0;
                    GoProviderChunkIndex++;
                    sendChunkSizeToGear = sendChunkSizeToGear + data_length;
                    goProviderDuration = goProviderDuration + gap;
                    WLOG.d(TAG, "  GoProvider Processing Time   " + date
                            + "   Chunk Size Sent to Gear                 :" + data_length
                            + "   Chunk Index no. " + GoProviderChunkIndex);
                    break;
            }

        }
    }

    public static void showSummary() {

        // For example, 100 sent to the Gear side, 200 sent to Shealth, and 50 and 30 received give
        // sent 300, received 80 and total 380.
        totalSentChunkSize = sendChunkSizeToGear + sendChunkSizeToShealth;
        totalReceivedChunkSize = receivedChunkSizeFromGear + receivedChunkSizeFromShealth;
        totalChunkSize = totalSentChunkSize + totalReceivedChunkSize;
        WLOG.d(TAG,
                "------------------[Description end]-----------------------------------------------------------------------");

        WLOG.d(TAG,
                " -----------------[Summary Start]-------------------------------------------------------------------------");
        WLOG.d(TAG, TOTAL_DURATIN
                + getTimeToString(null, TimeZone.getTimeZone("GMT"), totalDuration));
        WLOG.d(TAG, SHEALTH_DURATIN
                + getTimeToString(null, TimeZone.getTimeZone("GMT"), sHealthDuration));
        WLOG.d(TAG,
                WEARABLE_DURATIN
                        + getTimeToString(null, TimeZone.getTimeZone("GMT"), GearDuration));
        WLOG.d(TAG,
                GOPROVIDER_TIME
                        + getTimeToString(null, TimeZone.getTimeZone("GMT"), goProviderDuration));
        WLOG.d(TAG, TOTAL_CHUNK_SIZE + totalChunkSize);
        WLOG.d(TAG, TOTAL_SENT_CHUNK_SIZE + totalSentChunkSize);
        WLOG.d(TAG, TOTAL_RECEIVE_CHUNK_SIZE + totalReceivedChunkSize);
        WLOG.d(TAG,
                " -----------------[Summary End]---------------------------------------------------------------------------");

        // Clearing previousTime makes the next flow start with a gap of 0, and clearing Log_count
        // makes it print the start banner again.
        ShealthProvidersSettingVariables.previousTime = 0L;
        Log_count = 0;
        totalDuration = 0;
        sHealthDuration = 0;
        GearDuration = 0;
        goProviderDuration = 0;
        totalChunkSize = 0;
        totalSentChunkSize = 0;
        totalReceivedChunkSize = 0;

        GearChunkIndex = 0;
        GoProviderChunkIndex = 0;
        ShealthChunkIndex = 0;

        receivedChunkSizeFromGear = 0;
        sendChunkSizeToGear = 0;
        receivedChunkSizeFromShealth = 0;
        sendChunkSizeToShealth = 0;
    }

    /**
     * A null format or time zone falls back to mm:ss.SSS or the default zone; a formatting error
     * is logged and an empty string is returned.
     */
    private static String getTimeToString(String tTimeFormat, TimeZone tTimeZone, long tDate) {
        if (tTimeFormat == null) {
            tTimeFormat = "mm:ss.SSS";
        }

        if (tTimeZone == null) {
            tTimeZone = TimeZone.getDefault();
        }

        String tStringDate = "";
        try {
            DateFormat tFormatter = new SimpleDateFormat(tTimeFormat, Locale.getDefault());
            tFormatter.setTimeZone(tTimeZone);
            tStringDate = tFormatter.format(new Date(tDate));
        } catch (Exception e) {
            WLOG.e(TAG, "" + e);
        }
        return tStringDate;
    }

}
