/*
 * Reads single preference values that another application exposes through a content provider,
 * falling back to a caller-supplied default when nothing can be read. The three public overloads
 * all go through one private query method, which picks the boolean or general URI by type, reads
 * the first column of the first row and converts it.
 */
package com.samsung.accessory.saproviders.sacalendar.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Supports reading calendar-application shared preferences from another application
 */
public class CalendarPrefsUtils {
  private static final String TAG = "CalendarPrefsUtils";

  private static final String AUTHORITY = "com.sec.android.calendar.preference";
  /**
   * Strings and integers share this path; booleans are served from the separate path below.
   */
  private static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/Preference");
  private static final Uri BOOLEAN_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/PreferenceBoolean");

  private CalendarPrefsUtils() {
    throw new UnsupportedOperationException();
  }

  public static String getPreference(Context context, String key, String defValue) {
    return (String) getPreference(context, key, PrefType.TYPE_STRING, defValue);
  }

  public static int getPreference(Context context, String key, int defValue) {
    return (int) getPreference(context, key, PrefType.TYPE_INTEGER, defValue);
  }

  public static boolean getPreference(Context context, String key, boolean defValue) {
    return (boolean) getPreference(context, key, PrefType.TYPE_BOOLEAN, defValue);
  }

  private @interface PrefType {
    int TYPE_BOOLEAN = 0;
    int TYPE_INTEGER = 1;
    int TYPE_STRING = 2;
  }

  private static Object getPreference(Context context, String key, @PrefType int type, Object defValue) {
    Object ret = defValue;
    Cursor c = null;
    final Uri uri = (type == PrefType.TYPE_BOOLEAN ? BOOLEAN_CONTENT_URI : CONTENT_URI);
    try {
      // The key is passed as the selection, not as a projection column or selection argument.
      c = context.getContentResolver().query(uri, null, key, null, null);
      // An empty or null cursor leaves ret at the default.
      if (c != null && c.getCount() > 0) {
        c.moveToFirst();

        switch (type) {
          case PrefType.TYPE_BOOLEAN:
            // Any non-zero stored int reads as true, so 2 also gives true.
            ret = (c.getInt(0) != 0);
            break;
          case PrefType.TYPE_INTEGER:
            ret = c.getInt(0);
            break;
          case PrefType.TYPE_STRING:
            ret = c.getString(0);
            break;
        }
      }
    } catch (IllegalArgumentException e) {
      // Failures are only logged; ret still holds the default, so callers get the default instead
      // of the exception.
      Log.d(TAG, "IllegalArgumentException, Device does not support " + key);
    } catch (Exception e) {
      Log.d(TAG, "Exception, not support " + key);
    } finally {
      if (c != null) {
        c.close();
      }
    }
    return ret;
  }
}
