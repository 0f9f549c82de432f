/*
 * Turns workout timestamps, durations, distances, calories and heart rates into display strings.
 * For dates, the public getDateTime overloads turn a millisecond offset into a TimeZone and a
 * Calendar. The private getDateTime then adds skeleton letters to a Type constant, asks Android
 * for the locale's best pattern, formats the Calendar, and lets formatDateTimeByLocale rewrite the
 * result for the UK locale. For numbers, getDataValueStringByType picks a field from a summary
 * item and hands it to getDataValueString, which converts it and can append the unit from
 * getUnitString. The Type constants hold a mutable custom skeleton shared by every caller, and
 * mUnitMile is static and overwritten on each numeric call, so each setCustomFormat must come
 * right before the matching getLocalizeFormat.
 */
package com.samsung.accessory.goproviders.shealthproviders.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.shealthproviders.plugintracker.WearableSummaryActivity;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UnknownFormatConversionException;

public class WearableViewerUtil {
    private static final String TAG = "SHealth_Provider - " + WearableViewerUtil.class.getSimpleName();

    /**
     * Meters in one international mile.
     */
    public static final float MILE_IN_METER = 1609.344f;
    /**
     * Feet per meter.
     */
    public static final float METER_TO_FT = 3.28084f;
    /**
     * Written by getDataValueString and getUnitString on every call and only read later in that
     * same call, so it keeps no setting between calls.
     */
    private static boolean mUnitMile = false;
    /**
     * Seconds per hour and per minute, used to split durations in getDurationString.
     */
    private static final int HOUR = 3600;
    private static final int MINUTE = 60;

    /**
     * Finds a zone whose total offset at this instant, DST included, equals offset in
     * milliseconds. The candidates are first the IDs whose raw offset matches; if there are none,
     * every ID is tried. The first match wins, and if nothing matches the device default zone is
     * returned.
     */
    private static TimeZone getTimeZone(long timeMillis, int offset) {
        String[] tzs = TimeZone.getAvailableIDs(offset);

        if (tzs.length == 0) {
            tzs = TimeZone.getAvailableIDs();
        }

        TimeZone timezone = TimeZone.getDefault();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);

        // Zones that share an offset at this instant show the same wall clock, so taking the first
        // match does not change the formatted time for this instant.
        for (int i = 0; i < tzs.length; i++) {
            TimeZone tmpTimeZone = TimeZone.getTimeZone(tzs[i]);

            if (tmpTimeZone.getOffset(timeMillis) == offset) {
                timezone = tmpTimeZone;
                break;
            }
        }
        return timezone;
    }

    /**
     * Builds a Calendar whose fields read in the zone matching the given offset, so formatters
     * that use it show that zone's wall clock rather than the device's.
     */
    private static Calendar getCalendar(long timeMillis, int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(getTimeZone(timeMillis, offset));
        calendar.setTimeInMillis(timeMillis);
        return calendar;
    }

    public static String getDateTime(Context context, long timeMillis, Type type) {
        return getDateTime(context, timeMillis, type, false);
    }

    /**
     * Takes the device zone's offset at that very instant, DST included, so the formatted output
     * is the device's local time.
     */
    public static String getDateTime(Context context, long timeMillis, Type type, boolean isFullYear) {
        TimeZone timezone = TimeZone.getDefault();
        int offset = timezone.getOffset(timeMillis);
        return getDateTime(context, timeMillis, offset, type, isFullYear);
    }

    /**
     * offset is in milliseconds, the same unit TimeZone.getOffset returns and getTimeZone compares
     * against.
     */
    public static String getDateTime(Context context, long timeMillis, int offset, Type type) {
        return getDateTime(context, timeMillis, offset, type, false);
    }

    public static String getDateTime(Context context, long timeMillis, int offset, Type type, boolean isFullYear) {
        Calendar calendar = getCalendar(timeMillis, offset);
        return getDateTime(context, calendar, type, isFullYear);
    }

    /**
     * Parses only the leading "H:mm" and ignores trailing text, so "14:05:30:123" reads as 14:05.
     * It then prints the time with a locale-specific am/pm layout, for example "2:05 PM" outside
     * Korea and Japan. If parsing fails, the input comes back unchanged.
     */
    public static String get12Hrformat(Context context, String format24hr) { // convert system 24 hr format to 12 hr

        String date12Hrformat = format24hr;

        try {

            SimpleDateFormat input = new SimpleDateFormat("H:mm");
            Date dateObj = input.parse(format24hr);
            Locale locale = context.getResources().getConfiguration().locale;
            // The branch follows the context's configured locale, while the am/pm marker text
            // comes from Locale.getDefault().
            if (locale.equals (Locale.KOREA)) {
                SimpleDateFormat output = new SimpleDateFormat("a h:mm", Locale.getDefault() );
                date12Hrformat = output.format(dateObj);

            }else if (locale.equals (Locale.JAPAN)) {
                SimpleDateFormat output = new SimpleDateFormat("ah:mm", Locale.getDefault() );
                date12Hrformat = output.format(dateObj);

            }else {
                SimpleDateFormat output = new SimpleDateFormat("h:mm a", Locale.getDefault() );
                date12Hrformat = output.format(dateObj);

            }

        } catch (final ParseException e) {
            e.printStackTrace();
        }
        return date12Hrformat;
    }

    /**
     * Parsing and reformatting with the same "HH:mm" pattern pads the hour and drops any trailing
     * fields, so "9:07:05:123" becomes "09:07". If parsing fails, the input comes back unchanged.
     */
    public static String get24Hrformat(String format12hr) {// convert system 12 hr format to 24 hr

        String date24Hrformat = format12hr;
        try {

            SimpleDateFormat input = new SimpleDateFormat("HH:mm");
            Date dateObj = input.parse(format12hr);
            date24Hrformat = input.format(dateObj);

        } catch (final ParseException e) {
            e.printStackTrace();
        }
        return date24Hrformat;
    }

    public static String getUpdateTimeFormat(Context mContext, long time) {
        String changedSettingFormat;

        Date dateFormat = new Date(time);
        // The localized month/day pattern is used only to learn whether this locale puts the day
        // or the month first; its separators and widths are thrown away.
        String changedFormat = DateFormat.getBestDateTimePattern(Locale.getDefault(), "MM/dd");
        SimpleDateFormat defaultFormat = new SimpleDateFormat(changedFormat);

        String test = defaultFormat.toPattern();

        // Day-first locales get "dd/MM"; all others, including ones starting with neither, get
        // "MM/dd", so the separator is always "/".
        if (test.startsWith("dd")) {

            changedSettingFormat = "dd/MM";
        }
        else if (test.startsWith("MM")) {

            changedSettingFormat = "MM/dd";
        }
        else {
            changedSettingFormat = "MM/dd";
        }

        SimpleDateFormat formatter = new SimpleDateFormat(changedSettingFormat);
        String date = formatter.format(dateFormat);

        // Seconds and milliseconds are produced here but removed by get12Hrformat and
        // get24Hrformat, which read only hours and minutes.
        SimpleDateFormat formatter1 = new SimpleDateFormat("HH:mm:ss:SSS");

        // Follows the user's 12/24-hour setting, giving results such as "23/02 2:05 PM" or "23/02
        // 14:05".
        if (!DateFormat.is24HourFormat(mContext)) {
            //12 hr formate
            date = date + " " + WearableViewerUtil.get12Hrformat(mContext, formatter1.format(dateFormat));
        }
        else {
            // 24 hr formate
            date = date + " " + WearableViewerUtil.get24Hrformat(formatter1.format(dateFormat));
        }
        return date;
    }

    /**
     * Builds a skeleton suffix: "yyyy" when isFullYear is set, then "H" for the listed types when
     * the device uses 24-hour time. For example, TILE_TIME in 24-hour mode becomes "hmm" + "H".
     * Types not listed can still get "yyyy" but never get "H".
     */
    private static String getDateTime(Context context, Calendar calendar, Type type, boolean isFullYear) {
        String customFormat = "";
        if (isFullYear) {
            customFormat = "yyyy";
        }
        switch (type) {
            case TREND_LIST_DAILY:
            case TILE_TIME:
            case TRACK:
            case TRACK_TTS:
            case RECORD:
            case RECORD_TTS:
            case TREND_LIST:
            case TREND_LIST_TTS:
            case HOUR_CHART_AXIS:
                if (DateFormat.is24HourFormat(context.getApplicationContext())) {
                    customFormat += "H"; // HOUR_OF_DAY
                }
                break;
            default:
                break;
        }

        // Because the suffix is added to the base skeleton, each call replaces the last
        // customization instead of adding to it. The value lives on a shared enum constant, so it
        // has to be set just before getLocalizeFormat reads it.
        type.setCustomFormat(customFormat);

        String format = getLocalizeFormat(type);
        String dateTime = getFormattedString(calendar, format, Locale.getDefault());
        // The Calendar formatted here carries the zone chosen from the offset, so both the best
        // pattern and any UK rewrite show that zone's wall clock.
        return formatDateTimeByLocale(context, calendar, type, dateTime, isFullYear);
    }

    /**
     * Changes the output only when the default locale equals Locale.UK exactly; otherwise orgStr
     * is returned as is. Most UK cases ignore orgStr and build a fixed day-first pattern, then
     * append the localized time.
     */
    private static String formatDateTimeByLocale(Context context, Calendar calendar, Type type, String orgStr, boolean isFullYear) {
        String returnStr = orgStr;
        Locale currentLocale = Locale.getDefault();

        if (currentLocale.equals(Locale.UK)) {

            String adjustStr = orgStr;
            switch (type) {

                    // For example, without a full year this gives "Tue, 23 Feb, " followed by the
                    // time from getTimeFormat.
                    case TRACK:
                    case RECORD:
                        adjustStr = "EEE, d MMM";
                        if (isFullYear) {
                            adjustStr += " yyyy";
                        }
                        adjustStr += ", ";
                        adjustStr = getFormattedString(calendar, adjustStr, currentLocale);
                        adjustStr += getTimeFormat(context, calendar);
                        break;
                    case TRACK_TTS:
                    case RECORD_TTS:
                        adjustStr = "EEEE, d MMMM";
                        if (isFullYear) {
                            adjustStr += " yyyy";
                        }
                        adjustStr += ", ";
                        adjustStr = getFormattedString(calendar, adjustStr, currentLocale);
                        adjustStr += getTimeFormat(context, calendar);
                        break;
                    case TREND_LIST:
                        adjustStr = "d MMM";
                        if (isFullYear) {
                            adjustStr += " yyyy";
                        }
                        adjustStr += ", ";
                        adjustStr = getFormattedString(calendar, adjustStr, currentLocale);
                        adjustStr += getTimeFormat(context, calendar);
                        break;
                    case TREND_LIST_TTS:
                        adjustStr = "d MMMM";
                        if (isFullYear) {
                            adjustStr += " yyyy";
                        }
                        adjustStr += ", ";
                        adjustStr = getFormattedString(calendar, adjustStr, currentLocale);
                        adjustStr += getTimeFormat(context, calendar);
                        break;
                    // No time is appended here, and the trailing space in the pattern stays in the
                    // output, as in "Tuesday, 23 February ".
                    case TREND_INFORMATION_DAY_TTS:
                        adjustStr = "EEEE, d MMMM ";
                        if (isFullYear) {
                            adjustStr+="yyyy ";
                        }
                        adjustStr = getFormattedString(calendar, adjustStr, currentLocale);
                        break;
                    // With a full year the pattern becomes "d MMM, yyyy ", which keeps a trailing
                    // space; without one it is just "23 Feb".
                    case PROFILE:
                        adjustStr = "d MMM";
                        if (isFullYear) {
                            adjustStr+=", yyyy ";
                        }
                        adjustStr = getFormattedString(calendar, adjustStr, currentLocale);
                        break;
                    case TREND_INFORMATION_DAY:
                    case TILE_DATE:
                        // Puts a comma after the first three characters, taken as the short
                        // weekday, so "Tue 23 Feb" becomes "Tue, 23 Feb". Full-year strings and
                        // strings that already contain a comma are left alone.
                        if (!isFullYear && !adjustStr.contains(",")) { // should contain ','
                            adjustStr = adjustStr.substring(0, 3) + "," + adjustStr.substring(3);
                        }
                        break;
                    default:
                        break;
                }

                returnStr = adjustStr;
                WLOG.i(TAG, "UK date time format adjusted from " + orgStr + " to " + returnStr);
            }
        return returnStr;
    }

    /**
     * Formats only the time of day in the Calendar's zone, using the shared TIME constant with "H"
     * added in 24-hour mode.
     */
    private static String getTimeFormat(Context context, Calendar calendar) {
        String customFormat = "";
        Type type = Type.TIME;
        if (DateFormat.is24HourFormat(context)) {
            customFormat += "H"; // HOUR_OF_DAY
        }

        type.setCustomFormat(customFormat);
        String timeFormat = getLocalizeFormat(type);
        SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat, Locale.getDefault());
        dateFormat.setCalendar(calendar);
        return dateFormat.format(calendar.getTimeInMillis());
    }

    /**
     * Returns the pattern for whatever custom skeleton was last set on this constant; before any
     * setCustomFormat call that is the base skeleton.
     */
    public static String getLocalizeFormat(Type type) {
        return DateFormat.getBestDateTimePattern(Locale.getDefault(), type.getCustomFormat());
    }

    /**
     * setCalendar makes the formatter use the Calendar's zone rather than the device default. The
     * long passed to format is accepted as a Number.
     */
    private static String getFormattedString(Calendar calendar, String format, Locale localeType) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, localeType);
        dateFormat.setCalendar(calendar);
        return dateFormat.format(calendar.getTimeInMillis());
    }

    public static long convertToLocalTime(long currentTime, int tzOffset) {
        long localTime = currentTime;

        Locale locale = Locale.getDefault();
        // -1 means no offset is known; the timestamp is returned unchanged
        if (tzOffset != -1) {
            // Moves the instant by tzOffset and reads it in UTC, which gives the wall clock of the
            // zone the offset describes.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.setTimeInMillis(tzOffset + currentTime);

            // Rebuilds that same wall clock in the device zone. For example, currentTime 0 with
            // tzOffset 32400000 gives 09:00; on a UTC device the result is 32400000, and on a
            // device at +9h it is 0.
            Calendar newCal = Calendar.getInstance(TimeZone.getDefault(),
                    locale);
            // Every field down to MILLISECOND is overwritten, so nothing from the current time
            // that getInstance filled in is left behind.
            newCal.set(Calendar.YEAR, cal.get(Calendar.YEAR));
            newCal.set(Calendar.MONTH, cal.get(Calendar.MONTH));
            newCal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
            newCal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
            newCal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
            newCal.set(Calendar.SECOND, cal.get(Calendar.SECOND));
            newCal.set(Calendar.MILLISECOND, cal.get(Calendar.MILLISECOND));
            localTime = newCal.getTimeInMillis();
        }

        return localTime;
    }

    /**
     * Splits seconds into zero-padded hours, minutes and seconds. For example, 3725 gives 1 h,
     * then 125 s gives 2 min and 5 s, so "01:02:05". Hours are not capped, so 360000 gives
     * "100:00:00", and negative input gives "00:00:00".
     */
    private static String getDurationString(long sec) {

        String durationString = "00:00:00";
        long hours;
        long minutes;
        long seconds;

        if (sec < 0L) {
            return durationString;
        }

        hours = sec / HOUR;
        sec = sec % HOUR;
        minutes = sec / MINUTE;
        sec = sec % MINUTE;
        seconds = sec;

        durationString = String.format("%02d", hours) + ":"
                + String.format("%02d", minutes) + ":"
                + String.format("%02d", seconds);

        return durationString;
    }

    /**
     * Type codes: 4 is calories, 2 is distance in meters and 5 is heart rate. Any other code
     * leaves the value string empty. With isUnit set, a space and the unit from getUnitString are
     * appended.
     */
    public static String getDataValueString(Context context, final int type, float nData, final boolean isUnit, final boolean isMile) {
        String retString = "";
        double distance = 0d;
        DecimalFormat df = new DecimalFormat("0.0#");
        DecimalFormat df1 =new DecimalFormat("0.0");
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
        mUnitMile = isMile;

        switch (type) {
        case 4: // calorie
            float fValue = nData;
            // Truncates rather than rounds, so 123.9 kcal shows as "123".
            retString = String.format("%d", (int) fValue);
            break;
        case 2: // distance
            if (mUnitMile == true) {
                distance = WearableViewerUtil.convertTo(nData, "mi");
            } else {
                distance = WearableViewerUtil.convertTo(nData, "km");
            }

            // Truncates to two decimals before formatting, never rounding up. For example, 5000 m
            // is 3.1068 mi, which becomes 3.10 and prints as "3.1" because "0.0#" drops a trailing
            // zero; 1234 m shows as "1.23" km.
            distance = Math.floor(distance * 100) / 100;

            retString = df.format((float) distance);
            break;

        case 5: // heart rate
            fValue = (float) (Math.floor(nData * 100) / 100);
            // Casting to long truncates toward zero, so values between -1 and 0 still print "0";
            // only -1 or lower prints "--".
            if (((long) (fValue) >= 0L)) { // checking for positive value
                retString = String.format("%d", (int) fValue);
            } else {
                retString = "--";
            }
            break;
        default:
                break;
        }

        if (isUnit) {
            retString = retString + " " + getUnitString(context, type, isMile);
        }

        return retString;

    }

    /**
     * size is in meters. Matching on the unit ignores case, and an unknown unit throws
     * UnknownFormatConversionException instead of returning a value.
     */
    private static double convertTo(double size, String destUnit) {

        if (destUnit.equalsIgnoreCase("cm"))
            size = size * 100;
        else if (destUnit.equalsIgnoreCase("ft"))
            size = size * 3.280839895013;
        else if (destUnit.equalsIgnoreCase("in"))
            size = size * 39.37007874016;
        else if (destUnit.equalsIgnoreCase("m"))
            size = size;
        else if (destUnit.equalsIgnoreCase("mm"))
            size = size * 1000;
        else if (destUnit.equalsIgnoreCase("mi"))
            size = size * 0.000621371192;
        else if (destUnit.equalsIgnoreCase("km"))
            size = size / 1000;
        else if (destUnit.equalsIgnoreCase("yd"))
            size = size * 1.09361329338;
        else
            throw new UnknownFormatConversionException("No conversion is defined");
        return size;
    }
    /**
     * Picks the record field for the type code. A null record is formatted as zero, and
     * unsupported codes return "" after logging.
     */
    public static String getDataValueStringByType(Context context, final int type, WearableSummaryActivity.WorkoutSummaryViewItem record, final boolean isUnit, final boolean isMile) {
        String retString = "";

        switch (type) {
        case 1: // duration

            // Divides the millisecond difference by 1000 and truncates, so 3725400 ms becomes 3725
            // s, shown as "01:02:05". Duration ignores isUnit.
            retString = record == null ? getDurationString(0)
                    : getDurationString((long) (Math.round(record.getEndTime() - record.getStartTime()) / 1000f));

            break;
        case 3: // speed
            retString = record == null ? getDataValueString(context, type, 0, isUnit, isMile)
                    : getDataValueString(context, type, record.getDistance(), isUnit, isMile);
            break;
        case 4: // calorie
            retString = record == null ? getDataValueString(context, type, 0, isUnit, isMile)
                    : getDataValueString(context, type, record.getCalorie(), isUnit, isMile);
            break;
        case 2: // distance
            if (record == null) {
                retString = getDataValueString(context, type, 0, isUnit, isMile);
            }else {
                WLOG.d(TAG, "exercise distance : " + record.getDistance());
                retString = getDataValueString(context, type, record.getDistance(), isUnit, isMile);
            }
            break;
        default:
            WLOG.e(TAG, "Not supported data type");
            break;
        }
        return retString;
    }

    /**
     * Maps type codes to unit strings: 4 and 10 give kcal; 2, 9 and 16 give km or mi; 5 gives bpm;
     * 3 gives km/h or mi/h. Any other code returns "".
     */
    public static String getUnitString(Context context, final int type, final boolean isMile) {
        String retString = "";
        mUnitMile = isMile;

        switch (type) {
        case 4:
        case 10:
            retString = context.getResources().getString(R.string.common_kcal);
            break;
        case 2:
        case 9:
        case 16:
            if (mUnitMile == true) {
                retString = context.getResources().getString(R.string.common_mi);
            } else {
                retString = context.getResources().getString(R.string.home_util_km);
            }
            break;
        case 5:
            retString = context.getResources().getString(R.string.common_bpm);
            break;
        case 3:
            if (mUnitMile == true) {
                retString = context.getResources().getString(R.string.common_mi_h);
            } else {
                retString = context.getResources().getString(R.string.common_km_h);
            }
        break;

        default:
            break;
        }
        return retString;
    }

    /**
     * Each constant holds a base skeleton for getBestDateTimePattern and a custom skeleton used at
     * format time. Enum constants are singletons, so that custom value is shared by every caller.
     */
    public enum Type {
        PROFILE("MMMd"), // Feb 23
        TRACK("MMMdEEEhmm"), // Feb 23 Tue, 9:30 AM
        TRACK_TTS("MMMMdEEEEhmm"), // February 23 Tuesday, 9:30 AM
        RECORD("MMMdEEEhmm"), // Feb 23 Tue, 9:30 AM
        RECORD_TTS("MMMMdEEEEhmm"), // February 23 Tuesday, 9:30 AM
        TREND_INFORMATION_DAY("MMMMdEEE"), // February 23 Tue
        TREND_INFORMATION_DAY_TTS("MMMMdEEEE"), // February 23 Tuesday
        TREND_INFORMATION_MONTH("MMMM"),
        TREND_LIST_DAILY("hmm"), // 4:23pm
        TREND_LIST("MMMdhmm"), // Mar 5, 4:23 pm
        TREND_LIST_TTS("MMMMdhmm"), // March 5, 4:23 pm
        TREND_CHART_X_AXIS_MONTH("MMM"), // Jan, Feb - MMM
        TILE_TIME("hmm"), // 7:08 pm
        TILE_DATE("MMMdEEE"), // Mar 5 Wed
        TILE_DATE_TTS("MMMMdEEEE"), // March 5 Wednesday
        HOUR_CHART_AXIS("h"), // h
        TIME("hmm"),
        REPORT("EEE"), // Sunday, Monday, Tuesday, ..
        WEARABLE_EXERCISE_TIME("hmma"),
        WEARABLE_UPDATE_TIME("MMddhmma");

        private String mFormat;

        private String mCustomFormat;

        public String getCustomFormat() {
            return mCustomFormat;
        }

        /**
         * Always builds on the base skeleton, so passing "" restores the default.
         */
        public void setCustomFormat(String customFormat) {
            mCustomFormat = mFormat + customFormat;
        }

        /**
         * Both skeletons start out the same, so getCustomFormat gives the base skeleton until a
         * suffix is set.
         */
        Type(String format) {
            mFormat = mCustomFormat = format;
        }
    }

    /**
     * On API 21 and above this goes through ContextCompat; earlier versions use the themeless
     * Resources.getDrawable(int).
     */
    public static final Drawable getDrawable(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ContextCompat.getDrawable(context, id);
        }
        else {
            return context.getResources().getDrawable(id);
        }
    }

}
