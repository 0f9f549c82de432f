/*
 * Formats an epoch-millisecond time as "yyyy-MM-dd HH:mm:ss" text in the default time zone, using
 * US digits.
 */
package com.sec.android.fotaprovider.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GeneralUtil {
    public static String convertMillisToDateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
