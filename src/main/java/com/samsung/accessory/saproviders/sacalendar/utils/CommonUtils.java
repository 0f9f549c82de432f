/*
 * Gathers static helpers for the calendar provider: device and lunar-calendar checks cached in
 * static Boolean fields, conversions between epoch milliseconds and compact UTC date-time strings,
 * text trimming and comparison, and intent builders. getAlertIntent looks up an event's start and
 * end through the calendar provider before adding them as extras. showEvent first wakes the screen
 * or dismisses the keyguard, then launches the event view in a fresh task.
 */
package com.samsung.accessory.saproviders.sacalendar.utils;

import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.CalendarContract;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.text.format.Time;

import com.samsung.android.app.watchmanager.plugin.libfactory.SECCalendarFeature.SECCalendarFeatureFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.windowmanager.WindowManagerFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Supports some common functions, such as converting date-time strings, building alert intents
 * and showing events.
 */
public class CommonUtils {
  private static final String TAG = "CommonUtils";
  private static final String DATE_TIME_FORMAT = "yyyyMMdd,HHmmss";

  /**
   * Null means not yet computed; each flag is filled on its first call and then reused for the
   * life of the process.
   */
  private static Boolean sSupportSamsungFeature;
  private static Boolean sIsLunarCalendarSupported;

  private static final String MODEL_SAMSUNG = "samsung";
  private static final String MODEL_GOOGLE = "google";

  private CommonUtils() {
    throw new UnsupportedOperationException();
  }

  /**
   * Check if the device supports samsung feature.
   * @return {@code true} if the device supports samsung feature
   */
  public static boolean supportSamsungFeature() {
    if (sSupportSamsungFeature == null) {
      sSupportSamsungFeature = isSamsungDevice();
    }
    return sSupportSamsungFeature;
  }

  /**
   * Check the device is made by samsung on checking BRAND and MANUFACTURER.
   * @return {@code true} if the device is samsung
   */
  private static boolean isSamsungDevice() {
    final String brand = Build.BRAND.toLowerCase(Locale.ENGLISH);
    final String manufacture = Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
    // A samsung brand always counts; otherwise the manufacturer counts only when the brand is not
    // google, so a google-branded device made by samsung returns false.
    return MODEL_SAMSUNG.equals(brand) ||
        (!MODEL_GOOGLE.equals(brand) && MODEL_SAMSUNG.equals(manufacture));
  }


  public static boolean isLunarCalendarSupported() {
    if (sIsLunarCalendarSupported == null) {
      // The feature library is asked only on samsung devices.
      if (CommonUtils.supportSamsungFeature()) {
        try {
          sIsLunarCalendarSupported =
              SECCalendarFeatureFactory.get().isLunarCalendarSupported();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
          Log.e(TAG, e.getMessage());
          sIsLunarCalendarSupported = false;
        }
      } else {
        sIsLunarCalendarSupported = false;
      }
    }
    return sIsLunarCalendarSupported;
  }

  /**
   * Check the account is local on checking "My calendar" and "LOCAL".
   * @return {@code true} if the account is local
   */
  public static boolean isLocalAccount(final String accountName) {
    // Case is ignored, and a null name matches neither string.
    if ("My calendar".equalsIgnoreCase(accountName) ||
        "LOCAL".equalsIgnoreCase(accountName)) {
      return true;
    }
    return false;
  }

  /**
   * Convert general date-time String to ISO8601 DateTime format.
   * @param time {@link String} milliseconds of UTC time string.
   * @return date-time String
   */
  static String getDateTimeString(final String time) {
    String ret = null;

    try {
      // A non-numeric string is logged and null is returned.
      ret = getDateTimeString(Long.parseLong(time));
    } catch (NumberFormatException e) {
      Log.e(TAG, e.getMessage());
    }

    return ret;
  }

  /**
   * Convert general date-time String to ISO8601 DateTime format.
   * @param time {@code long} milliseconds of UTC time.
   * @return date-time {@link String}
   */
  public static String getDateTimeString(final long time) {
    final SimpleDateFormat dtf = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.ENGLISH);
    // UTC is forced so the output does not depend on the device time zone.
    dtf.setTimeZone(TimeZone.getTimeZone("UTC"));
    final Date date = new Date(time);
    // The comma in the pattern is the split point: 0 formats as 19700101,000000 and is rebuilt as
    // 19700101T000000Z.
    String[] temp = dtf.format(date).split(",");
    return temp[0] + "T" + temp[1] + "Z";
  }

  /**
   * Convert time string in UTC time format to milliseconds(long).
   * @param time {@link String} time string.
   * @return milliseconds of the UTC time {@code long}
   */
  public static long getTimeMillis(final String time) {
    final Time t = new Time();
    // Time.parse accepts the form built above, such as 19700101T000000Z, and the trailing Z makes
    // it UTC; malformed input throws TimeFormatException.
    t.parse(time);
    return t.toMillis(false);
  }

  /**
   * Restrict the size of string such as content of note(description)
   * @param text the original string
   * @param maxTextSlotCount the max size can receive
   * @return modified string
   */
  public static String setTextMaxLength(String text, int maxTextSlotCount) {
    // Empty texts, non-positive limits and texts shorter than the limit come back unchanged; a
    // text exactly at the limit changes only when its last kept char is a high surrogate.
    if (maxTextSlotCount > 0 && !TextUtils.isEmpty(text) &&
        text.length() >= maxTextSlotCount) {
      final int len = maxTextSlotCount;
      final char lastChar = text.charAt(len - 1);
      // Avoid cutting a surrogate pair in half.
      if (Character.isHighSurrogate(lastChar)) {
        // For a limit of 4, abcdef becomes abcd, but if index 3 holds a high surrogate the result
        // is abc, one char short.
        text = text.substring(0, len - 1);
      } else {
        text = text.substring(0, len);
      }
    }
    return text;
  }

  /**
   * Null and whitespace-only strings compare equal, since both become empty after trimming.
   */
  public static boolean isSameString(String source, String target) {
    if (source == null) {
      source = "";
    }
    source = source.trim();

    if (target == null) {
      target = "";
    }
    target = target.trim();

    return TextUtils.equals(source, target);
  }

  public static Intent getAlertIntent(Context context, long eventId, int notificationId, boolean isEventAlert, boolean bDismiss) {
    Intent intent = new Intent();
    // Before M the calendar DISMISS_SNOOZE action is used; from M the provider's own action is
    // used, and from O the intent is also limited to the calendar package.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      intent.setAction("com.android.calendar.DISMISS_SNOOZE");
    } else {
      intent.setAction("com.samsung.accessory.saproviders.sacalendar.DISMISS_SNOOZE");
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        intent.setPackage("com.samsung.android.calendar");
      }
    }
    intent.putExtra("eventid", eventId);
    intent.putExtra("isEventAlert", isEventAlert);
    intent.putExtra("notificationid", notificationId);
    intent.putExtra("bDismiss", bDismiss);

    // Start and end extras are added only for event alerts with a positive id, and are left out
    // when the lookup returns null.
    if (isEventAlert && eventId > 0) {
      Pair<Long, Long> times = getEventStartEndTime(context.getContentResolver(), eventId);
      if (times != null) {
        intent.putExtra("eventstart", times.first);
        intent.putExtra("eventend", times.second);
      }
    }

    return intent;
  }

  private static Pair<Long, Long> getEventStartEndTime(ContentResolver cr, long eventId) {
    Cursor managedCursor = null;
    Pair<Long, Long> times = null;
    try {
      // The numeric id is concatenated into the selection; columns 0 and 1 are DTSTART and DTEND
      // in that order, as read below.
      managedCursor = cr.query(CalendarContract.Events.CONTENT_URI, new String[] {CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND},
          CalendarContract.Events._ID + " = " + eventId, null, null);

      if (managedCursor != null && managedCursor.moveToFirst()) {
        long t1 = managedCursor.getLong(0);
        long t2 = managedCursor.getLong(1);
        times = Pair.create(t1, t2);
      }
    } catch (Exception ex) {
      // A query failure is logged and null returned, the same result as when no row matches.
      Log.e(TAG, ex.getMessage());
    } finally {
      if (managedCursor != null) {
        managedCursor.close();
      }
    }
    return times;
  }

  public static void showEvent(Context context, long eventId, long startTime, long endTime) {
    // Runs before the launch so the screen is woken, or keyguard dismissal requested, ahead of the
    // event view.
    turnOnScreenIfNeeded(context);

    Intent intent = new Intent(Intent.ACTION_VIEW);
    Uri evtUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
    intent.setData(evtUri);
    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime);
    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);

    // NEW_TASK is required when the context is not an activity; CLEAR_TASK starts the view in an
    // emptied task.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
        Intent.FLAG_ACTIVITY_CLEAR_TOP |
        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
        Intent.FLAG_ACTIVITY_CLEAR_TASK);
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Log.e(TAG, "Fail to startActivity, " + e + " intent : " + intent);
    }
  }

  private static void turnOnScreenIfNeeded(Context context) {
    Log.d(TAG, "turnOnScreenIfNeeded");
    if (context != null) {
      PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      if (pm != null) {
        boolean isScreenOn = pm.isScreenOn();
        // A lit screen only needs the keyguard dismissed; a dark one is woken instead, with no
        // keyguard call here.
        if (isScreenOn) {
          dismissKeyguard(context);
        } else {
          wakeUpScreen(context, pm);
        }
      }
    }
  }

  private static void wakeUpScreen(Context context, PowerManager pm) {
    Log.d(TAG, "wakeUpScreen");
    IntentFilter screenOnFilter = new IntentFilter();
    screenOnFilter.addAction(Intent.ACTION_SCREEN_ON);
    BroadcastReceiver screenOnReceiver = new ScreenOnBroadcastReceiver();
    // The receiver is registered before the wake lock so it is in place when the screen-on
    // broadcast fires.
    context.registerReceiver(screenOnReceiver, screenOnFilter);

    // ACQUIRE_CAUSES_WAKEUP makes acquiring turn the screen on; the lock is released straight
    // after, so it does not hold the screen on.
    PowerManager.WakeLock wakeLock =
        pm.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "CommonUtils");

    if (wakeLock != null) {
      if (!wakeLock.isHeld()) {
        wakeLock.acquire();
      }
      if (wakeLock.isHeld()) {
        wakeLock.release();
      }
    }
  }

  static void dismissKeyguard(Context context) {
    Log.d(TAG, "dismissKeyguard");
    if (context != null) {
      // A null context does nothing; otherwise the keyguard manager is handed to the window
      // manager plugin.
      KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
      WindowManagerFactory.get().dismissKeyguard(keyguardManager);
    }
  }

}
