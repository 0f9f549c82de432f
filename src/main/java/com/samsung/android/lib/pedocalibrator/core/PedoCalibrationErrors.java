/*
 * Lists the calibration result codes, each with a fixed text. A code is the constant's ordinal, so
 * SUCCESS is 0 and the 29 constants give codes 0 to 28; getMessage(int) maps a code back to its
 * text.
 */
package com.samsung.android.lib.pedocalibrator.core;

enum PedoCalibrationErrors {
    SUCCESS("Success"), 
    ERROR_UNKNOWN("ERROR : Unknown"), 
    ERROR_CONTEXT_NULL_EXCEPTION("ERROR : Context is null"), 
    ERROR_MSG_NULL_EXCEPTION("ERROR : message is null"), 
    ERROR_WALKING_FREQ_FAULT("ERROR : walking freqency is fault"), 
    ERROR_GPS_CONDITION_NOT_ENOUGH("ERROR : gps condition is not enough"), 
    ERROR_GPS_ACCURACY_FAULT("ERROR : gps accuracy is fault"), 
    ERROR_GPS_USED_SAT_FAULT("ERROR : gps used sat is fault"), 
    ERROR_UNSATISFY_DURATION_TIME("ERROR : unsatisfied with duration time"), 
    ERROR_GPS_NOT_UPDATED("ERROR : gps is not updated"),
    ERROR_PEDOMETER_NOT_UPDATED("ERROR : pedometer is not updated"), 
    ERROR_INVALID_WF_DIFF("ERROR : difference of walking freq. is invalid"), 
    ERROR_INITIAL_STEP_STATUS_FAULT("ERROR : initial step status is fault"), 
    ERROR_STEP_STATUS_FAULT("ERROR : step status is fault"), 
    ERROR_EXCEED_MAX_GPS_DISTANCE_FOR_1SEC("ERROR : exceed the max gps distance for 1 sec"), 
    ERROR_DISTANCE_DIFF_FOR_4SEC_FAULT("ERROR : difference of distance for 4 sec is fault"), 
    ERROR_PRE_DISTANCE_DIFF_FOR_1SEC_FAULT("ERROR : previous difference of distance for 1 sec is fault"), 
    ERROR_ACCUMUL_DISTANCE_DIFF_FOR_2SEC_FAULT("ERROR : difference of distance for 1 sec is fault"), 
    ERROR_UNSATISFY_MEAS_TIME("ERROR : unsatisfied with measurement time"), 
    ERROR_HAVING_GPS_NOISE("ERROR : have some gps noise"), 
    ERROR_SF_LOOKUP_TABLE_NULL_EXCEPTION("ERROR : look-up table for SF is null"),
    ERROR_HANDLER_NULL_EXCEPTION("ERROR : handler is null"),
    ERROR_NOT_PREPARED_ATTRIBUTES("ERROR : not prepared attributes"), 
    ERROR_INVALID_BEARING_DIFF("ERROR : difference of gps bearing is invalid"), 
    ERROR_PRE_LOCATION_INFO_NULL_EXCEPTION("ERROR : pre-location info is null"),
    ERROR_PRE_PEDOMETER_INFO_NULL_EXCEPTION("ERROR : pre-pedometer info is null"),
    ERROR_LOCATION_INFO_NULL_EXCEPTION("ERROR : pre-location info is null"),
    ERROR_PEDOMETER_INFO_NULL_EXCEPTION("ERROR : pre-pedometer info is null"), 
    ERROR_FILE_NULL_EXCEPTION("ERROR : file is null");
    /**
     * Set once by the constructor and only read afterwards.
     */
    private String message;

    private PedoCalibrationErrors(String value) {
        this.message = value;
    }

    /**
     * Tied to declaration order: inserting, removing or reordering a constant shifts every later
     * code.
     */
    protected final int getCode() {
        return ordinal();
    }

    protected final String getMessage() {
        return this.message;
    }

    /**
     * Scans all constants for a matching ordinal. For example 5 returns "ERROR : gps condition is
     * not enough"; a code outside 0 to 28, such as 29 or -1, matches nothing, so the error is
     * logged and "" is returned.
     */
    protected static final String getMessage(int value) {
        String msg = "";
        for (PedoCalibrationErrors i : values()) {
            if (i.ordinal() == value) {
                msg = i.message;
                break;
            }
        }
        // Empty text is the no-match signal; every constant's text is non-empty, so only an
        // unknown code reaches the log.
        if (msg.isEmpty()) {
            PdcLogger.error("Message code is fault");
        }
        return msg;
    }
}
