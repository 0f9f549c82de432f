/*
 * Static helpers for a weather app. They convert between dp and pixels, convert temperature scales
 * and build GMT offset strings, and order a value and its unit for the locale. They also decide
 * day or night from sunrise and sunset times, and check whether a content provider answers a uri
 * or whether the app process is in the foreground. No mutable state is shared, and the day/night
 * check is the only user of the one-day constant. getTimezoneString formats through the private
 * createGmtOffsetString, which pads each field with appendNumber.
 */
package com.samsung.android.weather.common.base.utils;

import android.app.ActivityManager;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.samsung.android.weather.common.base.features.WeatherCscFeature;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class Util {

    /**
     * Milliseconds in one day (86,400,000), used to reduce epoch times to a time of day in UTC.
     */
    private static final long ONE_DAY = 3600 * 24 * 1000;

    private Util() {}

    public static int convertPixelFromDP(Context context, float inDpi) {
        // Callers must treat -99999 as "no result" for a null context; otherwise adding 0.5
        // rounds, so 10dp at density 2.625 gives 26.25 + 0.5, cast to 26.
        int pixel = -99999;
        if (context == null) {
            SLog.e("", " context is null!!");
        } else {
            pixel = (int)(inDpi * context.getResources().getDisplayMetrics().density + 0.5f);
        }
        return pixel;
    }

    public static int convertDpFromPixel(Context context, float dpi) {
        int density = 0;
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Divides by densityDpi/160 and truncates: 100px at 420dpi is 100 / 2.625 = 38.09,
            // giving 38; any exception, such as a null context, leaves 0.
            density = (int)(dpi / (metrics.densityDpi / 160f));
        } catch (Exception ignored) {
        }
        return density;
    }

    public static boolean checkAcquireContentProviderClient(ContentResolver contentResolver, Uri uri) {
        boolean isAcquisition = false;
        // The client is released at once, so true only means a provider answered this uri; no
        // client stays open.
        ContentProviderClient client = contentResolver.acquireContentProviderClient(uri);
        if (client != null) {
            client.release();
            isAcquisition = true;
        }
        return isAcquisition;
    }

    public static String getPartnerCode() {
        String partnerCode = "";

        // ACC is checked first, so it wins if both checks hold; neither gives an empty string.
        if (DeviceUtil.isACC()) {
            partnerCode = "sam2018";
        } else if (DeviceUtil.isCMA()) {
            partnerCode = "1000001000";
        }

        return partnerCode;
    }

    public static boolean isAppOnForeground(Context context) {
        boolean isForeground = false;
        try {
            // The check runs on an AsyncTask, but get() blocks the calling thread until it
            // finishes; an interrupted or failed task is logged and yields false.
            class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {
                @Override
                protected Boolean doInBackground(Context... params) {
                    boolean isForegroundInto = false;
                    if (params != null && params[0] != null) {
                        final Context context = params[0].getApplicationContext();
                        isForegroundInto = onForeground(context);
                    }
                    return isForegroundInto;
                }

                private boolean onForeground(Context context) {
                    boolean isForegroundOn = false;
                    if (context != null) {
                        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

                        if (appProcesses != null) {
                            final String packageName = context.getPackageName();
                            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                                // Only a process whose name equals the package name exactly
                                // counts, and it must be at foreground importance.
                                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                                    isForegroundOn = true;
                                    break;
                                }
                            }
                        }
                    }
                    return isForegroundOn;
                }
            }

            isForeground = new ForegroundCheckTask().execute(context).get();
        } catch (InterruptedException e) {
            SLog.e("", "" + e.getLocalizedMessage());
        } catch (ExecutionException e) {
            SLog.e("", "" + e.getLocalizedMessage());
        }

        SLog.d("", "isAppOnForeground : " + isForeground);
        return isForeground;
    }

    public static int convertTempScaleRound(int tempScale, int configScale, float temp) {
        // Math.round rounds half up; an invalid 999 passes through as 999.
        return Math.round(convertTempScale(tempScale, configScale, temp));
    }

    // Scale 1 is Celsius, scale 0 is Fahrenheit; 999 marks an invalid temperature
    public static float convertTempScale(int tempScale, int configScale, float temp) {
        // 999 is the invalid marker on both sides: an input of 999 returns 999 unchanged. If the
        // scales differ and configScale is neither 0 nor 1, the result is 0.
        float newTemperature = 999;
        if (temp != newTemperature) {
            float converted = 0;
            if (tempScale == configScale) {
                converted = temp;
            } else if (configScale == 1) {
                // Fahrenheit to Celsius, e.g. 212 becomes (212 - 32) / 1.8 = 100.
                converted = (float)((temp - 32.0f) / 1.8);
            } else if (configScale == 0) {
                // Celsius to Fahrenheit, e.g. 25 becomes 25 * 1.8 + 32 = 77.
                converted = (float)((temp * 1.8) + 32.0);
            }
            newTemperature = converted;
        }

        return newTemperature;
    }

    /**
     * Puts the unit first for RTL Hebrew, Persian or Urdu, and for "%" in Turkish ("% 45");
     * otherwise "45 %". A null context returns null, and unit must be non-null for the equals
     * call.
     */
    public static String getIndexText(Context context, String temp, String unit) {
        String result = null;

        if (context == null) {
            return result;
        }

        if (TextUtils.getLayoutDirectionFromLocale(DeviceUtil.getLocale(context)) == View.LAYOUT_DIRECTION_RTL && (DeviceUtil.checkLanguage(context, "iw", "fa", "ur"))) {
            result = unit + " " + temp;
        } else if (unit.equals("%") && DeviceUtil.checkLanguage(context, "tr")) {
            result = unit + " " + temp;
        } else {
            result = temp + " " + unit;
        }

        return result;
    }

    /**
     * Returns LTR for the same three RTL languages that getIndexText reorders, else INHERIT.
     */
    public static int getTempTextLayoutDirection(Context context) {
        int resultLayoutDirectionForTemp = View.LAYOUT_DIRECTION_INHERIT;

        if (TextUtils.getLayoutDirectionFromLocale(DeviceUtil.getLocale(context)) == View.LAYOUT_DIRECTION_RTL && (DeviceUtil.checkLanguage(context, "iw", "fa", "ur"))) {
            resultLayoutDirectionForTemp = View.LAYOUT_DIRECTION_LTR;
        }

        return resultLayoutDirectionForTemp;
    }

    // Returns 1 for day and 2 for night
    public static int checkDayOrNight(long hourlyUnixTime, long sunrise, long sunset) {
        int timeStamp;

        // The remainder is milliseconds since UTC midnight, so only the time of day is compared.
        long curUnderHour = hourlyUnixTime % ONE_DAY;
        long sunriseUnderHour = sunrise % ONE_DAY;
        long sunsetUnderHour = sunset % ONE_DAY;

        // With sunrise before sunset in UTC, day is [sunrise, sunset). Otherwise daylight spans
        // UTC midnight and night is [sunset, sunrise): with sunrise at 22:00 and sunset at 10:00,
        // a time of 05:00 is outside [10:00, 22:00) and gives 1. Equal sunrise and sunset make the
        // night range empty, so the result is always 1.
        if (sunriseUnderHour < sunsetUnderHour) {
            if (sunriseUnderHour <= curUnderHour && curUnderHour < sunsetUnderHour) {
                timeStamp = 1;
            } else {
                timeStamp = 2;
            }
        } else {
            if (sunsetUnderHour <= curUnderHour && curUnderHour < sunriseUnderHour) {
                timeStamp = 2;
            } else {
                timeStamp = 1;
            }
        }

        return timeStamp;
    }


    /**
     * True for a Korean region whose language isn't Korean, or a Japanese region whose language is
     * neither Japanese nor Korean.
     */
    public static boolean checkEngLocationName(Context context) {
        boolean isEnglish = false;

        WeatherCscFeature.getConfigCpType();
        if (DeviceUtil.isKOR()) {
            if (!DeviceUtil.checkLanguage(context, "ko")) {
                isEnglish = true;
            }
        }
        if (!isEnglish && DeviceUtil.isJPN()) {
            if (!DeviceUtil.checkLanguage(context, "ja", "ko")) {
                isEnglish = true;
            }
        }

        return isEnglish;
    }

    public static String mergeTextWithColon(String name, String code) {
        String finalText = name;
        // The code and colon are added only when code is non-empty; a null name concatenates as
        // "null".
        if(!TextUtils.isEmpty(code)) {
            finalText += ":" + code;
        }

        return finalText;
    }

    /**
     * The offset is in milliseconds: -12,600,000 gives -210 minutes and then "GMT-03:30".
     */
    public static String getTimezoneString(int offset) {
        final boolean useGmtFormat = true;
        final boolean useSeparator = true;

        return createGmtOffsetString(useGmtFormat, useSeparator, offset);
    }

    private static String createGmtOffsetString(boolean includeGmt, boolean includeMinuteSeparator, int offsetMillis) {
        // Integer division drops any seconds, truncating toward zero before the sign is split off.
        int offsetMinutes = offsetMillis / 60000;
        char sign = '+';
        if (offsetMinutes < 0) {
            sign = '-';
            offsetMinutes = -offsetMinutes;
        }
        // A capacity of 9 fits the longest usual form, "GMT+hh:mm".
        StringBuilder builder = new StringBuilder(9);
        if (includeGmt) {
            builder.append("GMT");
        }
        builder.append(sign);
        appendNumber(builder, 2, offsetMinutes / 60);
        if (includeMinuteSeparator) {
            builder.append(':');
        }
        appendNumber(builder, 2, offsetMinutes % 60);
        String gmtOffsetString = builder.toString();
        SLog.d("", "createGmtOffsetString : " + gmtOffsetString);

        return gmtOffsetString;
    }

    private static void appendNumber(StringBuilder builder, int count, int value) {
        String string = Integer.toString(value);
        // Left-pads with zeros up to count digits; longer values are not cut, so 123 stays "123".
        for (int i = 0; i < count - string.length(); i++) {
            builder.append('0');
        }
        builder.append(string);
    }
}
