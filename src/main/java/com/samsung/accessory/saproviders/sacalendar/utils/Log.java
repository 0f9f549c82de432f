package com.samsung.accessory.saproviders.sacalendar.utils;

/**
 * Log wrapper that prefixes every tag with the application tag.
 */
public class Log {
  /**
   * Prepended to every tag, so "CommonUtils" logs as "SAPCalendar:CommonUtils".
   */
  private static final String TAG = "SAPCalendar:";

  /**
   * Private, so the class is used only through its static methods.
   */
  private Log() {
    // No use.
  }

  /**
   * Writes out the VERBOSE message to the log.
   * @param tag the name of the execution position
   * @param msg the message string
   */
  public static int v(String tag, String msg) {
    // Passes on the android.util.Log result, the number of bytes written.
    return android.util.Log.v(TAG + tag, msg);
  }
  /**
   * Writes out the DEBUG message to the log.
   * @param tag the name of the execution position
   * @param msg the message string
   */
  public static int d(String tag, String msg) {
    return android.util.Log.d(TAG + tag, msg);
  }

  /**
   * Writes out the INFO message to the log.
   * @param tag the name of the execution position
   * @param msg the message string
   */
  public static int i(String tag, String msg) {
    return android.util.Log.i(TAG + tag, msg);
  }

  /**
   * Writes out the ERROR message to the log.
   * @param tag the name of the execution position
   * @param msg the message string
   */
  public static int e(String tag, String msg) {
    return android.util.Log.e(TAG + tag, msg);
  }
}
