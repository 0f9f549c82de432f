/*
 * Static helpers used by a message-sync provider around the phone's SMS and messaging content
 * providers. One group formats message timestamps: formatTimeStampString picks year, date or time
 * flags from how old the message is, and formatDateTime2 builds a locale-ordered string from those
 * flags. That formatting reuses the last result through the single-entry CachedDate and a cached
 * date-field order from getDateFormatOrder. Another group finds the newest sent SMS with a given
 * address and body through getTelephonyCursor, then writes a log entry through insertLogs or
 * reports unsynced statuses through SASapServiceManager. The remaining methods resolve thread ids,
 * session ids, recipient addresses and sticker ids by querying content URIs, and broadcast a
 * notification-clear intent whose tag depends on which threads are unread. Static state (sNow,
 * sDateOrder, sOldDateOrderValue and the CachedDate fields) is shared by every call in the
 * process, and sNow is locked while it is set and read.
 */
package com.samsung.accessory.saproviders.samessage.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.util.Patterns;

import com.samsung.accessory.saproviders.R;
import com.samsung.accessory.saproviders.SAProvidersApp;
import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageTransactionDataModel;
import com.samsung.accessory.saproviders.samessage.db.SAMsgDbHelper;
import com.samsung.accessory.saproviders.samessage.providers.SASmsProvider;
import com.samsung.accessory.saproviders.samessage.sync.SASapServiceManager;
import com.samsung.android.app.watchmanager.plugin.libfactory.sim.MultiSimManagerFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SAMiniMsgUtils {
    private static final String TAG = "GM/MiniMsgUtils";
    /**
     * Permission passed to BroadcastHelper.sendBroadcast together with the clear-notification
     * intent in cancelNotification.
     */
    private static final String TRANSPORTING_NOTIFICATION_ITEM = "com.samsung.accessory.permission.TRANSPORTING_NOTIFICATION_ITEM";
    private static final String ACTION_CLEAR_NOTIFICATION_FROM_GEAR = "com.samsung.accessory.goproviders.sanotificationservice.ACTION_CLEAR_NOTIFICATION_FROM_GEAR";
    /**
     * Extra keys put on the clear-notification intent; the tag extra is added only in the
     * NOTIFICATION_ID case.
     */
    private static final String EXTRA_NOTIFICATION_ID = "notificationId";
    private static final String EXTRA_PACKAGE_NAME = "packageName";
    private static final String EXTRA_NOTIFICATION_TAG = "tag";
    /**
     * Only this id makes cancelNotification compute and attach a notification tag.
     */
    public static final int NOTIFICATION_ID = 123;

    /**
     * Query parameter and result column used by getSessionIdByThreadId against
     * URI_FREEMSG_THREAD_INFO_BY_THREAD_ID; SESSION_ID is also the parameter name sent by
     * getOrCreateThreadId.
     */
    public static final String NORMAL_THREAD_ID = "normal_thread_id";
    public static final String SESSION_ID = "session_id";
    public static final Uri URI_FREEMSG_THREAD_INFO_BY_THREAD_ID = Uri
            .parse("content://mms-sms/im-info-by-thread/");

    /**
     * Suffixes appended by getYearUnit and getDayUnit after the year number and the day number.
     * The Japanese and Chinese pairs hold the same characters, and German has only a day suffix, a
     * period.
     */
    private static final String YEAR_UNIT_KOREA = "\ub144";
    private static final String DAY_UNIT_KOREA = "\uc77c";
    private static final String YEAR_UNIT_JAPAN = "\u5e74";
    private static final String DAY_UNIT_JAPAN = "\u65e5";
    private static final String YEAR_UNIT_CHINA = "\u5e74";
    private static final String DAY_UNIT_CHINA = "\u65e5";
    private static final String DAY_UNIT_GERMAN = ".";
    /**
     * Date-field order from DateFormat.getDateFormatOrder, kept until the DATE_FORMAT setting
     * string differs from sOldDateOrderValue.
     */
    private static char[] sDateOrder;
    /**
     * Single Calendar reused by every format call. formatDateTime2 sets its time and reads its
     * fields inside one synchronized block, so concurrent calls cannot overwrite each other's time
     * between those steps.
     */
    private static Calendar sNow = Calendar.getInstance();
    /**
     * Settings string that sDateOrder was last computed from; getDateFormatOrder compares the
     * current setting against it on each call.
     */
    private static String sOldDateOrderValue = "null";

    /**
     * Log provider URIs: insertLogs deletes earlier history rows for the message through the first
     * and inserts the new entry through the second.
     */
    private static final Uri LOG_HISTORY_URI = Uri.parse("content://logs/historys");
    private static final Uri LOG_SMS_URI = Uri.parse("content://logs/sms");
    /**
     * Tried first by updateHistoryForSms. The column order id, date, sim_slot matches its reads of
     * getLong(0), getLong(1) and getInt(2).
     */
    private static final String[] SMS_MULTISIM_PROJECTION =
            new String[] {Telephony.Sms._ID, Telephony.Sms.DATE, "sim_slot"};
    /**
     * Fallback projection without sim_slot; getUnsyncResponseAndSend also uses it because it reads
     * only the id and date.
     */
    public static final String[] SMS_PROJECTION =
            new String[] { Telephony.Sms._ID, Telephony.Sms.DATE };
    /**
     * Returned by getOrCreateThreadId when the only recipient is this number written as decimal
     * text; no provider query is made in that case.
     */
    private static final long TEMP_THREAD_ID = 9223372036854775806L;
    /**
     * Thread lookup URI. getOrCreateThreadId adds session, subject, type and create flags to it,
     * plus one recipient parameter per address.
     */
    public static final Uri URI_THREAD_BY_SESSION_ID = Uri.parse("content://mms-sms/thread-by-sessionId");
    /**
     * Matches a display name, quoted or not, followed by a part in angle brackets, with optional
     * spaces around both. Group 2 is the text inside the brackets.
     */
    public static final Pattern NAME_ADDR_EMAIL_PATTERN = Pattern.compile("\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*");

    /**
     * Chooses which parts to show by comparing when with the current time. A different year shows
     * the year and date, the same year but another day of the year shows the date, and the same
     * day shows only the time. For example, a message from earlier today gets FORMAT_SHOW_TIME
     * only; with fullFormat it also gets FORMAT_SHOW_DATE, so both parts are shown.
     */
    public static String formatTimeStampString(Context context, long when, boolean fullFormat) {
        Time then = new Time();
        then.set(when);
        Time now = new Time();
        now.setToNow();

        // These two flags are in every result but act only on formatting. formatDateTime2 reads
        // just the three SHOW bits from formatFlags and passes its own flags whenever it formats
        // the time.
        int formatFlags = android.text.format.DateUtils.FORMAT_NO_NOON_MIDNIGHT | android.text.format.DateUtils.FORMAT_CAP_AMPM;

        if (then.year != now.year) {
            formatFlags |= android.text.format.DateUtils.FORMAT_SHOW_YEAR | android.text.format.DateUtils.FORMAT_SHOW_DATE;
        } else if (then.yearDay != now.yearDay) {
            formatFlags |= android.text.format.DateUtils.FORMAT_SHOW_DATE;
        } else {
            formatFlags |= android.text.format.DateUtils.FORMAT_SHOW_TIME;
        }

        if (fullFormat) {
            formatFlags |= android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_TIME;
        }

        return formatDateTime2(context, when, formatFlags);
    }

    /**
     * Builds the string piece by piece rather than with one DateUtils call: an optional time
     * first, then year, month and day in the device's date order, with locale-specific units and
     * placement. Each result is stored in CachedDate, keyed by when, flags, order, the 24-hour
     * setting and the language, so repeated calls for the same timestamp skip the work.
     */
    private static String formatDateTime2(Context context, long when, int formatFlags) {
        char[] order = getDateFormatOrder(context);
        // With no order from the settings, the fallback is day, month, year.
        if (order == null) {
            String defaultDateFormat = "dMy";
            order = defaultDateFormat.toCharArray();
        }

        String currentLanguage = Locale.getDefault().getLanguage();
        // Korean always uses year-month-day, whatever the device date-order setting says.
        if (Locale.KOREAN.getLanguage().equals(currentLanguage)) {
            order = "yMd".toCharArray();
        }

        // The cache check comes after the order is settled because the order is part of the cache
        // key.
        if (CachedDate.equals(when, formatFlags, order)) {
            return CachedDate.getDateTime();
        }

        StringBuffer result = new StringBuffer();

        boolean showTime = (formatFlags & android.text.format.DateUtils.FORMAT_SHOW_TIME) == android.text.format.DateUtils.FORMAT_SHOW_TIME;
        boolean showYear = (formatFlags & android.text.format.DateUtils.FORMAT_SHOW_YEAR) == android.text.format.DateUtils.FORMAT_SHOW_YEAR;
        boolean showDate = (formatFlags & android.text.format.DateUtils.FORMAT_SHOW_DATE) == android.text.format.DateUtils.FORMAT_SHOW_DATE;

        // Time comes first for most languages. Korean and Japanese discard it below and append it
        // after the date instead.
        if (showTime) {
            result.append(DateUtils.formatDateTime(context, when, android.text.format.DateUtils.FORMAT_NO_NOON_MIDNIGHT
                     | android.text.format.DateUtils.FORMAT_CAP_AMPM | android.text.format.DateUtils.FORMAT_SHOW_TIME));
        }
        // Time-only results end here, before the locale-specific reordering, so Korean and
        // Japanese also get a bare time string.
        if (!showYear && !showDate) {
            String dateString = result.toString();
            CachedDate.update(when, formatFlags, order, dateString);
            return dateString;
        }

        if (showTime) {
            // Separator between the time and the date that follows it: a marker character, the
            // localized comma resource and a space.
            result.append('\u200E')
                    .append(context.getResources().getString(R.string.comma_for_date_format))
                    .append(" ");
        }

        // Korean and Japanese put the time after the date
        if (Locale.KOREAN.getLanguage().equals(currentLanguage)
                || Locale.JAPANESE.getLanguage().equals(currentLanguage)) {
            // Clearing the buffer drops both the time and the separator appended above; the time
            // is added back after the date further down.
            result.setLength(0);
        }

        // Each piece stays empty unless its flag is set, and the loop below appends only the
        // pieces whose flag is set.
        String delimeter = "";
        String strY = "";
        String strM = "";
        String strD = "";

        // Setting the shared calendar's time and reading its fields must happen under one lock, or
        // another call could change the time in between.
        synchronized (sNow) {
            sNow.setTimeInMillis(when);
            // In right-to-left languages the year and day come from a yyyy-MM-dd string formatted
            // in the default locale and split on '-', with no unit suffixes. Index 0 is the year
            // and index 2 is the day.
            if (isLocaleRTL()) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String date = sdf.format(when);
                String[] str = date.split("-");
                if (showYear) {
                    strY = str[0];
                }
                if (showDate) {
                    strD = str[2];
                }
            }
            // Other languages use the Calendar year plus a unit, which is empty except for Korean,
            // Japanese and Chinese.
            if (showYear && !isLocaleRTL()) {
                strY = sNow.get(Calendar.YEAR) + "" + getYearUnit();
            }
            if (showDate) {
                // The month name comes from DateUtils in every language, right-to-left ones
                // included.
                strM = DateUtils.getMonthString(sNow.get(Calendar.MONTH), 65536);
                if (!isLocaleRTL()) {
                    // The day is the text before the first slash of a 'd/MM/yyyy E' string, so it
                    // has no leading zero. For day 7 the string begins '7/', which gives '7' plus
                    // the day unit, for example '7.' in German.
                    SimpleDateFormat sdf = new SimpleDateFormat("d/MM/yyyy E");
                    String date = sdf.format(when);

                    // The Calendar day of month is used only when that formatted string is empty.
                    if(!date.isEmpty()) {
                        int idx = date.indexOf('/');
                        date = date.substring(0, idx);
                        strD = date + getDayUnit();

                    } else {
                        strD = sNow.get(Calendar.DAY_OF_MONTH) + getDayUnit();
                    }
                }
            }
        }
        // Appends the enabled pieces in the order array's sequence. The delimiter is empty before
        // the first appended piece and a single space after it, so order 'dMy' with year and date
        // shown gives day, month and year separated by single spaces. Characters other than y, M
        // and d are ignored.
        for (int i = 0; i < order.length; i++) {
            switch (order[i]) {
                case 'y':
                    if (showYear) {
                        result.append(delimeter);
                        result.append(strY);
                        delimeter = " ";
                    }
                    break;

                case 'M':
                    if (showDate) {
                        result.append(delimeter);
                        result.append(strM);
                        delimeter = " ";
                    }
                    break;

                case 'd':
                    if (showDate) {
                        result.append(delimeter);
                        result.append(strD);
                        delimeter = " ";
                    }
                    break;
            }
        }

        // For Korean the time follows the date after a comma and a space; for Japanese it follows
        // after a single space.
        if (Locale.KOREAN.getLanguage().equals(currentLanguage)) {
            if (showTime) {
                result.append(", ").append(DateUtils.formatDateTime(context, when, android.text.format.DateUtils.FORMAT_NO_NOON_MIDNIGHT
                      | android.text.format.DateUtils.FORMAT_CAP_AMPM | android.text.format.DateUtils.FORMAT_SHOW_TIME));
            }
        } else if (Locale.JAPANESE.getLanguage().equals(currentLanguage)) {
            if (showTime) {
                result.append(" ").append(DateUtils.formatDateTime(context, when, android.text.format.DateUtils.FORMAT_NO_NOON_MIDNIGHT
                        | android.text.format.DateUtils.FORMAT_CAP_AMPM | android.text.format.DateUtils.FORMAT_SHOW_TIME));
            }
        }

        String dateTime = result.toString();

        // Every freshly built result replaces the single cached entry.
        CachedDate.update(when, formatFlags, order, dateTime);

        return dateTime;
    }

    /**
     * Single-entry cache of the last string built by formatDateTime2, together with the inputs it
     * was built from. A hit needs the same time, flags and order characters, plus the same 24-hour
     * setting and language as when the entry was stored. Changing either device setting therefore
     * forces a rebuild even for the same timestamp.
     */
    private static class CachedDate {
        private static long sWhen = -1;
        private static int sFormatFlags = -1;
        private static boolean s24HR;
        private static String mLocale;
        private static char sOrder[] = new char[3];
        private static String sDateTime;

        public static boolean equals(long when, int formatFlags, char order[]) {
            if (when != sWhen) {
                return false;
            }

            if (order == null) {
                return sOrder == null;
            }

            if (formatFlags != sFormatFlags) {
                return false;
            }

            // Compares the characters over the length of the given order.
            for (int i = 0; i < order.length; i++) {
                if (order[i] != sOrder[i]) {
                    return false;
                }
            }

            // A change in the 12/24-hour setting invalidates the cached time text.
            if (s24HR != DateFormat.is24HourFormat(SAProvidersApp.getContext())) {
                return false;
            }

            if (!mLocale.equals(Locale.getDefault().getLanguage())) {
                return false;
            }

            return true;
        }

        /**
         * Records the inputs of the latest result, plus the current 24-hour setting and language
         * that equals later compares against.
         */
        public static void update(long when, int formatFlags, char order[], String dateTime) {
            sWhen = when;
            sFormatFlags = formatFlags;
            sOrder = order;
            sDateTime = dateTime;
            s24HR = DateFormat.is24HourFormat(SAProvidersApp.getContext());
            mLocale = Locale.getDefault().getLanguage();
        }

        public static String getDateTime() {
            return sDateTime;
        }
    }

    /**
     * Right-to-left check on the default locale's language code. Both the current and the former
     * codes for Hebrew and Yiddish are listed, so either form returned by Locale.getLanguage
     * matches.
     */
    public static boolean isLocaleRTL() {
       final String ISO639_ARABIC = "ar";
       final String ISO639_PERSIAN = "fa";
       final String ISO639_HEBREW = "he";
       final String ISO639_HEBREW_FORMER = "iw";
       final String ISO639_YIDDISH_FORMER = "ji";
       final String ISO639_URDU = "ur";
       final String ISO639_YIDDISH = "yi";
       Locale dflocale = Locale.getDefault();
       final String iso639 = dflocale.getLanguage();
       return ISO639_ARABIC.equals(iso639) || ISO639_PERSIAN.equals(iso639) ||
              ISO639_HEBREW.equals(iso639) || ISO639_URDU.equals(iso639) ||
              ISO639_YIDDISH.equals(iso639) || ISO639_HEBREW_FORMER.equals(iso639) ||
              ISO639_YIDDISH_FORMER.equals(iso639);
    }

    /**
     * Same check as the no-argument form, applied to a locale supplied by the caller.
     */
    public static boolean isLocaleRTL(Locale dflocale) {
        final String ISO639_ARABIC = "ar";
        final String ISO639_PERSIAN = "fa";
        final String ISO639_HEBREW = "he";
        final String ISO639_HEBREW_FORMER = "iw";
        final String ISO639_YIDDISH_FORMER = "ji";
        final String ISO639_URDU = "ur";
        final String ISO639_YIDDISH = "yi";
        final String iso639 = dflocale.getLanguage();
        return ISO639_ARABIC.equals(iso639) || ISO639_PERSIAN.equals(iso639) ||
               ISO639_HEBREW.equals(iso639) || ISO639_URDU.equals(iso639) ||
               ISO639_YIDDISH.equals(iso639) || ISO639_HEBREW_FORMER.equals(iso639) ||
               ISO639_YIDDISH_FORMER.equals(iso639);
    }

    /**
     * Reuses sDateOrder while the DATE_FORMAT system setting string stays the same, and recomputes
     * it through DateFormat.getDateFormatOrder when the string changes. When the setting is
     * absent, the order is recomputed on every call and sOldDateOrderValue is left unchanged.
     */
    private static char[] getDateFormatOrder(Context context) {
        String newDateOrderValue =
                Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
        if (newDateOrderValue == null) {
            sDateOrder = DateFormat.getDateFormatOrder(context);
            return sDateOrder;
        }
        if (!sOldDateOrderValue.equals(newDateOrderValue)) {
            sOldDateOrderValue = newDateOrderValue;
            sDateOrder = DateFormat.getDateFormatOrder(context);
            return sDateOrder;
        }
        return sDateOrder;
    }

    /**
     * Returns the year suffix for Korean, Japanese or Chinese and an empty string for every other
     * language. The four Chinese locale constants share one language code, so all of them lead to
     * the same branch.
     */
    private static String getYearUnit() {
        String currentLanguage = Locale.getDefault().getLanguage();
        String yearUnit = "";

        if (Locale.KOREAN.getLanguage().equals(currentLanguage)) {
            yearUnit = YEAR_UNIT_KOREA;
        } else if (Locale.JAPANESE.getLanguage().equals(currentLanguage)) {
            yearUnit = YEAR_UNIT_JAPAN;
        } else if (Locale.CHINA.getLanguage().equals(currentLanguage)
                || Locale.CHINESE.getLanguage().equals(currentLanguage)
                || Locale.TAIWAN.getLanguage().equals(currentLanguage)
                || Locale.SIMPLIFIED_CHINESE.getLanguage().equals(currentLanguage)) {
            yearUnit = YEAR_UNIT_CHINA;
        }
        return yearUnit;
    }

    /**
     * Works like getYearUnit, with one more case: German gets a trailing period after the day
     * number.
     */
    private static String getDayUnit() {
        String currentLanguage = Locale.getDefault().getLanguage();
        String DayUnit = "";

        if (Locale.KOREAN.getLanguage().equals(currentLanguage)) {
            DayUnit = DAY_UNIT_KOREA;
        } else if (Locale.JAPANESE.getLanguage().equals(currentLanguage)) {
            DayUnit = DAY_UNIT_JAPAN;
        } else if (Locale.CHINA.getLanguage().equals(currentLanguage)
                || Locale.CHINESE.getLanguage().equals(currentLanguage)
                || Locale.TAIWAN.getLanguage().equals(currentLanguage)
                || Locale.SIMPLIFIED_CHINESE.getLanguage().equals(currentLanguage)) {
            DayUnit = DAY_UNIT_CHINA;
        } else if (Locale.GERMAN.getLanguage().equals(currentLanguage)
                || Locale.GERMANY.getLanguage().equals(currentLanguage)) {
            DayUnit = DAY_UNIT_GERMAN;
        }
        return DayUnit;
    }

    /**
     * Finds the newest sent SMS matching the address and body and writes a matching entry to the
     * log provider through insertLogs. It returns true only when such a message was found and
     * insertLogs was reached. On Android M and later it returns false at once if the call-log
     * permission is missing. The query asks for the sim_slot column first and, if the provider
     * rejects that column, retries with the plain id and date projection.
     */
    public static boolean updateHistoryForSms(final Context context, final String address, final String body) {
        Cursor cursor = null;
        if (SAOsUtil.isAtLeastM() && !SAMessagePermissionCheck.hasCallLogPermissionCheck()) {
            Log.d(TAG, "updateHistoryForSms CallLog Permission denial");
            return false;
        }
        final ContentResolver resolver = context.getContentResolver();
        try {
            cursor = getTelephonyCursor(context, resolver, SMS_MULTISIM_PROJECTION, address, body);
        } catch (SQLiteException ce) {
            // Retry without the sim_slot column when the provider lacks it
            String validation = ce.toString();
            if (validation != null && validation.contains("no such column: sim_slot")) {
                try {
                    cursor = getTelephonyCursor(context, resolver, SMS_PROJECTION, address, body);
                } catch (Exception e) {
                    // Any failure of the retry leaves cursor null, so the method returns false
                    // below.
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        // Null here covers a denied query, a failed retry and any other exception from the lookup.
        if (cursor == null) {
            return false;
        }
        try {
            if (cursor.moveToFirst()) {
                long msgId = cursor.getLong(0);
                long date = cursor.getLong(1);
                // Single-SIM devices keep this first-slot value and never read column 2.
                int sim_id = MultiSimManagerFactory.get().SIMSLOT1();
                int indexSimProfile = 0;
                boolean isMultiSim = false;
                if (SAAccessoryConfig.isMultiSimDevice()) {
                    isMultiSim = true;
                    sim_id = cursor.getInt(2);
                    // A slot that reports no inserted SIM is replaced by slot value 1.
                    if (!SAAccessoryConfig.getSimSlotInserted(sim_id)) {
                        Log.d(TAG, "updateHistoryForSms sim : " + sim_id + " is not inserted");
                        sim_id = 1;
                    }
                    Log.d(TAG, "updateHistoryForSms sim : " + sim_id);
                    // On devices that are not configured as above Lollipop, the slot is mapped to
                    // the SIM profile index of the matching first or second slot.
                    if (!SAAccessoryConfig.isOverLollipopDevice()) {
                        if (sim_id == MultiSimManagerFactory.get().SIMSLOT1()) {
                            indexSimProfile = MultiSimManagerFactory.get()
                                    .getIndexSimProfile(MultiSimManagerFactory.get().SIMSLOT1());
                        } else {
                            indexSimProfile = MultiSimManagerFactory.get()
                                    .getIndexSimProfile(MultiSimManagerFactory.get().SIMSLOT2());
                        }
                    }
                    // A profile index of -1 keeps the slot id; any other index replaces it as the
                    // value that is logged.
                    if (indexSimProfile != -1) {
                        sim_id = indexSimProfile;
                        Log.d(TAG, "updateHistoryForSms indexSimProfile : " + indexSimProfile);
                    }
                }
                // The date comes from the stored SMS row, not the current time, so the log entry
                // carries the send time.
                insertLogs(msgId, date, isMultiSim, sim_id, resolver, address, body);
                return true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Returns a cursor over at most one sent SMS, the newest by date, whose address and body equal
     * the arguments. If the exact address finds nothing, it retries with a LIKE match on the last
     * seven digits of the number after separators are stripped, so differently formatted copies of
     * the same number still match. A SecurityException gives null. The caller owns the returned
     * cursor and must close it.
     */
    public static Cursor getTelephonyCursor(Context context, ContentResolver resolver,
            String[] projection, String address, String body) {
          Cursor cursor = null;
        try {
            cursor = resolver.query(Telephony.Sms.CONTENT_URI, projection,
                          Telephony.Sms.TYPE + " = " + Telephony.Sms.MESSAGE_TYPE_SENT + " AND "
                           + Telephony.Sms.ADDRESS + " = ? AND " + Telephony.Sms.BODY + " = ?",
                          new String[] { address, body}, Telephony.Sms.DATE + " desc LIMIT 1");
            // moveToFirst leaves the cursor on its first row; the callers shown call moveToFirst
            // again before reading, so that position does no harm.
            if(cursor == null || !cursor.moveToFirst() || cursor.getCount() == 0 ) {
                if(cursor != null) {
                    cursor.close();
                }
                String address_tmp;
                if(!TextUtils.isEmpty(address))
                {
                    //account for the differences between different countries strip dashes, brackets etc
                    address_tmp=PhoneNumberUtils.stripSeparators(address);
                    // Only numbers longer than seven digits become a suffix pattern: for example,
                    // the stripped number 0123456789 becomes '%3456789'. Shorter numbers and an
                    // empty address are passed to LIKE as they are.
                    if (address_tmp.length() > 7) {
                        //get the last 7 digits and search for it in the database
                        address_tmp="%"+address_tmp.substring(address_tmp.length()-7,address_tmp.length());
                    }
                }
                else
                {address_tmp=address;}
                cursor = resolver.query(Telephony.Sms.CONTENT_URI, projection,
                        Telephony.Sms.TYPE + " = " + Telephony.Sms.MESSAGE_TYPE_SENT + " AND "
                        + Telephony.Sms.ADDRESS + " like ? AND " + Telephony.Sms.BODY + " = ?",
                        new String[] { address_tmp, body }, Telephony.Sms.DATE + " desc LIMIT 1");
            }
        } catch (SecurityException se) {
            Log.d(TAG, "getTelephonyCursor SecurityException");
            cursor = null;
        }
        return cursor;
    }

   /**
    * Exact match against three fixed emergency strings; null or empty input gives false.
    */
   public static boolean isEmergencyPhoneNumber(String num) {
       return ((num != null) && (num.length() != 0) &&
               (num.equalsIgnoreCase("911") ||
                   num.equalsIgnoreCase("*911") ||
                       num.equalsIgnoreCase("#911")));
   }

   /**
    * Sales-code checks used by insertLogs to decide when a message to an emergency number is left
    * out of the log.
    */
   private static boolean isVzwDevice() {
       return "VZW".equals(getSalesCodeProperty());
   }

   /**
    * The system property is read again for each comparison, up to four times per call.
    */
   private static boolean isSprDevice() {
       return ("SPR".equals(getSalesCodeProperty()) || "VMU".equals(getSalesCodeProperty())
               || "BST".equals(getSalesCodeProperty()) || "XAS".equals(getSalesCodeProperty()));
   }

   /**
    * Writes one outgoing-message entry to the log provider. It first deletes any history rows of
    * log type 300 with the same message id, so a repeated call replaces the entry rather than
    * duplicating it. The whole step is skipped only when the device sales code matches one of the
    * checked groups and the number is an emergency number; every other combination is logged.
    */
   private static void insertLogs(long msgId, long date, boolean isMultiSim, int sim_id,
                                  ContentResolver resolver, String phNumber, String body) {
       if ((!(isVzwDevice()) && !(isSprDevice())) || !(isEmergencyPhoneNumber(phNumber))) {
           ContentValues values = new ContentValues();
           String selection = "logtype=? AND messageid=?";
           String selectionArg[] = {"300", Long.toString(msgId)};
           try {
               // A failed delete is only logged, and the insert still goes ahead.
               resolver.delete(LOG_HISTORY_URI, selection, selectionArg);
           } catch (Exception e) {
               Log.e(TAG, "insertLog, delete LOG_HISTORY_URI fail e : " + e.getMessage());
           }

           // Stored content is cut to its first 50 characters, so an 80-character body keeps
           // characters 0 to 49. Null and shorter bodies are stored unchanged.
           if ((body != null) && (body.length() > 50)) {
               body = body.substring(0, 50);
           }

           try {
               values.put(CallLog.Calls.DATE, date);
               values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
               values.put(CallLog.Calls.NUMBER, phNumber);
               values.put("messageid", msgId);
               values.put("m_content", body);
               values.put("new", 0);

               // sim_id is written only on multi-SIM devices.
               if (isMultiSim){
                  values.put("sim_id", sim_id);
               }
               resolver.insert(LOG_SMS_URI, values);

               if (phNumber != null) {
                   Log.v(TAG, "updateHistoryForSms(), len=" + phNumber.length());
               }
           } catch (IllegalStateException e) {
               Log.e(TAG, "updateHistoryForSms() Catch a IllegalStateException: ", e);
           } catch (SQLiteException e) {
               Log.e(TAG, "updateHistoryForSms() Catch a SQLiteException: ", e);
               values.remove("sim_id");
               resolver.insert(LOG_SMS_URI, values);
           } catch (Exception e) {
               Log.e(TAG, "insertLogs insert LOG_SMS_URI e : " + e.getMessage());
           }
       } else {
           Log.d(TAG, "This message for emergency phone number. Do not update call log!");
      }
   }

   /**
    * Returns false when no TelephonyManager is available, and otherwise the answer from its
    * isSmsCapable.
    */
   public static boolean isSmsCapable(Context context) {
       boolean isCapable = false;
       TelephonyManager telephonyManager = (TelephonyManager)
               context.getSystemService(Context.TELEPHONY_SERVICE);
       if (telephonyManager != null) {
           isCapable = telephonyManager.isSmsCapable();
           Log.d(TAG, "isSmsCapable is " +  isCapable);
       } else {
           Log.d(TAG, "telephonyManager is null");
       }
       return isCapable;
    }

   /**
    * Sets the sync flag on every row of the local SMS provider whose accMsgId equals id.
    * getUnsyncResponseAndSend later picks up the rows still left with sync=0.
    */
   public static void updateSyncState(Context context, long id, boolean sync) {
      Log.v(TAG, "updateSyncState");
      SASmsProvider transProvider = new SASmsProvider(context);
      ContentValues values = new ContentValues();

      values.put("sync", sync);
      transProvider.update(values, "accMsgId=" + id, null);
   }

   /**
    * Builds the tag of the message notification to clear: packageName plus ':msg:', followed by a
    * thread id only when exactly one non-CMAS thread has unread messages. For example, unread
    * threads 4 and 9, with 9 also in the CMAS list, leave only 4 and give 'pkg:msg:4'. With zero
    * or two remaining threads the tag ends at ':msg:'. A query error keeps whatever ids were
    * collected before it.
    */
   private static String buildNotificationTag(Context context, String packageName) {
      long  tempThreadId = -1;
      ArrayList<Long> unreadThreadId = new ArrayList<Long>();
      Cursor unreadAllCursor = SAMsgDbHelper.getHasUnreadMsgThreadId(context);
      Cursor unreadCmasCursor = SAMsgDbHelper.getUnReadCMASThreadId(context);

      try {
          if ((unreadAllCursor != null) && (unreadAllCursor.getCount() > 0)) {
              Log.d(TAG, "buildNotificationTag unreadCmasCursor cnt = " + unreadAllCursor.getCount());
              while (unreadAllCursor.moveToNext()) {
                unreadThreadId.add(unreadAllCursor.getLong(0));
              }
          }

          // CMAS threads are excluded from the unread thread list
          if ((unreadCmasCursor != null) && (unreadCmasCursor.getCount() > 0)) {
              Log.d(TAG, "buildNotificationTag unreadCmasCursor cnt = " + unreadCmasCursor.getCount());
              while (unreadCmasCursor.moveToNext()) {
                  long cmasThreadId = unreadCmasCursor.getLong(0);
                  // Removing by index takes out exactly the first matching entry for each CMAS id.
                  if (unreadThreadId.contains(cmasThreadId)) {
                      int idx = unreadThreadId.indexOf(cmasThreadId);
                      unreadThreadId.remove(idx);
                  }
              }
          }

          Log.d(TAG, "buildNotificationTag unreadThreadId cnt = " + unreadThreadId.size() );
      } catch (Exception e) {
          Log.e(TAG, "buildNotificationTag exception : " + e.getMessage());
      } finally {
          if (unreadAllCursor != null) {
              unreadAllCursor.close();
          }

          if (unreadCmasCursor != null) {
              unreadCmasCursor.close();
          }
      }

      tempThreadId = (unreadThreadId.size() == 1) ? unreadThreadId.get(0) : -1;
      // A remaining id of 0 or less is treated as if there were no single thread.
      String notificationTag = (tempThreadId > 0) ?
            packageName + ":msg:" + Long.toString(tempThreadId) : (packageName + ":msg:");

      return notificationTag;
   }

   /**
    * Broadcasts a request to clear the given package's notification, sent with the transport
    * permission. The tag needs the unread-thread queries, so it is computed only for
    * NOTIFICATION_ID on SDK levels above M.
    */
   public static void cancelNotification(Context context, String packageName, int notificationId) {
       Intent intent = new Intent(ACTION_CLEAR_NOTIFICATION_FROM_GEAR);
       intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
       intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);

      if (notificationId == NOTIFICATION_ID && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
         String notificationTag = buildNotificationTag(context, packageName);
         intent.putExtra(EXTRA_NOTIFICATION_TAG, notificationTag);
      }
      BroadcastHelper.sendBroadcast(context, intent,TRANSPORTING_NOTIFICATION_ITEM);
   }

   /**
    * Reads the ro.csc.sales_code system property through the system-property factory. The checks
    * above compare from the literal side, so a null value gives false instead of throwing.
    */
   public static String getSalesCodeProperty() {
       return SystemPropertyFactory.getAndroidSystemProperty()
               .get("ro.csc.sales_code");
   }

    /**
     * Walks every local provider row still marked sync=0 and, for statuses 2, 5, 7, 8 and 9, sends
     * a status response. Each response holds the account id, status and body, plus the id and date
     * of the matching sent SMS. When no sent SMS matches, the response carries item id -1 and date
     * 0. The sync flag is not changed here; updateSyncState does that.
     */
    public static void getUnsyncResponseAndSend(Context context) {
        Log.v(TAG, "getUnsyncResponseAndSend()");
        Cursor cursor = null;
        SASmsProvider transProvider = new SASmsProvider(context);

        try {
            cursor = transProvider.query(SASmsProvider.PROJECTION,
                    "sync=0", null, null);

            if ((cursor != null) && cursor.moveToFirst()) {
                String address;
                String body;
                int accId;
                int status;
                long dateTime;
                long itemId;
                do {
                    // Columns 1 to 4 are read as address, body, account id and status, so these
                    // reads depend on the column order of SASmsProvider.PROJECTION.
                    address = cursor.getString(1);
                    body = cursor.getString(2);
                    accId = cursor.getInt(3);
                    status = cursor.getInt(4);
                    // Reset for each row so a failed lookup does not reuse the previous row's id
                    // and date.
                    dateTime = 0;
                    itemId = -1;
                    Cursor c = null;
                    try {
                        c = SAMiniMsgUtils.getTelephonyCursor(context, context.getContentResolver(), SMS_PROJECTION, address, body);
                        if (c != null && c.moveToFirst()) {
                            itemId = c.getLong(0);
                            dateTime = c.getLong(1);
                        }
                    } catch (SQLiteException ce) {
                        if (c != null) {
                            c.close();
                            c = null;
                        }
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                    // Other statuses are skipped and only logged.
                    switch (status) {
                        case 2:
                        case 5:
                        case 7:
                        case 8:
                        case 9:
                            String msgType = "sms";
                            SASapServiceManager.getInstance()
                                .sendData(new SAMessageTransactionDataModel.RespondMessageStatusModel(accId, status, body, itemId, msgType, dateTime));
                            break;

                        default:
                            Log.d(TAG, "getUnsyncResponseAndSend do not send message status");
                            break;
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Queries the thread-info URI with the thread id as normal_thread_id and returns the
     * session_id of the first row. It returns null when there is no cursor or no row.
     */
    public static String getSessionIdByThreadId(Context context, Long threadId) {
        String sessionId = null;
        Uri uri = URI_FREEMSG_THREAD_INFO_BY_THREAD_ID;
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter(NORMAL_THREAD_ID, threadId.toString());
        uri = builder.build();

        Cursor cursor = context.getContentResolver().query(
                uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    sessionId = cursor.getString(cursor.getColumnIndex(SESSION_ID));
                } finally {
                    cursor.close();
                }
            } else {
                cursor.close();
            }
        }
        return sessionId;
    }

    /**
     * Checks the bare address part against Android's email pattern, so a 'Name <addr>' form is
     * judged by the bracketed text alone. Null or empty input gives false.
     */
    public static boolean isEmailAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }

        String s = extractAddrSpec(address);
        Matcher match = Patterns.EMAIL_ADDRESS.matcher(s);
        return match.matches();
    }

    /**
     * Returns the bracketed part when the whole string matches NAME_ADDR_EMAIL_PATTERN, and
     * otherwise returns the input unchanged.
     */
    public static String extractAddrSpec(String address) {
        Matcher match = NAME_ADDR_EMAIL_PATTERN.matcher(address);
        if (match.matches()) {
          return match.group(2);
        }
        return address;
    }

    /*
     * Looks up the thread for the given recipients, creating it if requested.
     */
    public static long getOrCreateThreadId(Context context, String recipientString, String sessionId, String subject, boolean createThread, boolean forceCreateThread, String type) {
        // Splits on ';' into an insertion-ordered set, which drops empty parts and repeated
        // recipients: 'a;;b;a' becomes a, b.
        String[] rec = TextUtils.split(recipientString, ";");
        LinkedHashSet<String> recipientSet = new LinkedHashSet<String>();
        for (String r : rec) {
            if (!TextUtils.isEmpty(r)) {
                recipientSet.add(r);
            }
        }
        // The sentinel recipient returns before any query is built.
        if (isTempRecipient(recipientSet)) {
            return TEMP_THREAD_ID;
        }

        Log.d(TAG, "getOrCreateThreadId sessionId " + sessionId);
        Uri.Builder uriBuilder = URI_THREAD_BY_SESSION_ID.buildUpon();
        if (sessionId != null) {
            uriBuilder.appendQueryParameter(SESSION_ID, sessionId);
        }
        if (!TextUtils.isEmpty(subject)) {
            uriBuilder.appendQueryParameter("subject", subject);
        }
        if (type != null) {
            uriBuilder.appendQueryParameter("type", type);

        }
        // createthread is always sent, as true or false, while session id, subject and type are
        // added only when present.
        uriBuilder.appendQueryParameter("createthread", String.valueOf(createThread));
        if (forceCreateThread) {
            uriBuilder.appendQueryParameter("force_createthread", "true");
        } else {
            uriBuilder.appendQueryParameter("force_createthread", "false");
        }

        if (recipientSet != null) {
            for (String recipient : recipientSet) {
                String processedRecipient = recipient;
                // Email recipients are sent as their bare address part; all other recipients are
                // sent unchanged.
                if (isEmailAddress(processedRecipient)) {
                    processedRecipient = extractAddrSpec(recipient);
                }
                uriBuilder.appendQueryParameter("recipient", processedRecipient);
            }
        }
        Uri uri = uriBuilder.build();
        // Only the first column of the first row is read as the thread id.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{Telephony.Threads._ID}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                } else {
                 Log.e(TAG, "getOrCreateThreadId returned no rows!");
                }
            } finally {
                cursor.close();
            }
        }

        // With no row and createThread set, the failure becomes an exception; otherwise -1 tells
        // the caller that no thread id was found.
        if (createThread) {
            throw new IllegalArgumentException("Unable to find or allocate a thread ID.");
        }
        return -1L;
    }

    /**
     * True only for exactly one recipient equal to TEMP_THREAD_ID's decimal text; the loop returns
     * on its first and only element.
     */
    private static boolean isTempRecipient(Set<String> recipients) {
        if (recipients == null || recipients.size() != 1) {
            return false;
        }
        for (String recipient : recipients) {
            return (recipient.equals(Long.toString(TEMP_THREAD_ID)));
        }
        return false;
    }

    public static String getStickerId(Context context, long msgId) {
      Cursor cursor = null;
      String stickerId = "";
      String[] mProjection = {"_id", "sticker_id"};
      Uri mBaseUri = Uri.parse("content://im/chat/");
      Uri mUri = ContentUris.withAppendedId(mBaseUri, msgId);
      try {
          cursor = context.getContentResolver().query(mUri, mProjection, null, null, null);
         if (cursor != null) {
            if (cursor.moveToFirst()) {
                stickerId = cursor.getString(cursor.getColumnIndex("sticker_id"));
            }
         }
      } catch (SQLiteException se) {
            Log.d(TAG, "SQLiteException " + se.toString());
      } finally {
            if (cursor != null) {
                cursor.close();
            }
      }
      return stickerId;
  }

    /**
     * Returns the string '107' when the chat message's content_type equals it, and an empty string
     * otherwise; the matched content type itself is what is returned.
     */
    public static String getRcsStickerId(Context context, long msgId) {
        Cursor cursor = null;
        String contentType = "";
        String stickerId = "";
        String[] mProjection = {"_id", "content_type"};
        Uri mBaseUri = Uri.parse("content://im/chat/");
        Uri mUri = ContentUris.withAppendedId(mBaseUri, msgId);
        try {
            cursor = context.getContentResolver().query(mUri, mProjection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    contentType = cursor.getString(cursor.getColumnIndex("content_type"));
                }
            }
        } catch (SQLiteException se) {
            Log.d(TAG, "SQLiteException " + se.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (contentType != null && contentType.equals("107")) {
            stickerId = contentType;
        }
        return stickerId;
    }

    /**
     * Resolves a thread's recipients to a ';'-joined address string, or null when the thread is
     * missing, matches more than one row or resolves to nothing. The query uses the simple threads
     * view, adds integrated=true when free messaging is enabled, and accepts only exactly one row.
     */
    public static String getAddressByThreadId(Context context, long threadId) {
        Cursor cursor = null;
        String[] projection = {"recipient_ids" ,"display_recipient_ids"};
        Uri.Builder builder = Telephony.Threads.CONTENT_URI.buildUpon();
        builder.appendQueryParameter("simple", "true");
        if (SAAccessoryConfig.getEnableFreeMessage(context)) {
            builder.appendQueryParameter("integrated","true");
        }
        cursor = context.getContentResolver().query(builder.build(), projection, "_id=" + threadId, null, null);
        String recipients = null;

        if (cursor != null) {
            try {
                if ((cursor.getCount() == 1) && cursor.moveToFirst()) {
                    // display_recipient_ids is preferred; recipient_ids is the fallback when it is
                    // empty.
                    String recipientIds = cursor.getString(1);
                    if (TextUtils.isEmpty(recipientIds)) {
                        recipientIds = cursor.getString(0);
                    }
                    recipients = getRecipientsByIds(context, recipientIds, true);

                    if (!TextUtils.isEmpty(recipients)) {
                        return recipients;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG,"queryCount() : Exception caught");
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Returns an empty string, never null, for empty ids or when none of the ids resolve.
     */
    public static String getRecipientsByIds(Context context, String recipientIds, boolean allowQuery) {
        String value = "";

        if (!TextUtils.isEmpty(recipientIds)) {
            // recipientIds contains a space delimited list of ids. Convert it to a list
            // of recipients;
            StringBuilder addressBuf = extractIdsToAddresses(context, recipientIds, allowQuery);
            if (addressBuf == null) {
                value = "";
            } else {
                value = addressBuf.toString();
            }
        }
        return value;
    }

    /**
     * Looks up each space-separated canonical-address id and joins the addresses found with ';'.
     * An id with no row is skipped without leaving an empty slot, so ids '3 7' where only 7
     * resolves give just that one address. With allowQuery false nothing is looked up, so the
     * result is null, as it is whenever no address was found.
     */
    private static StringBuilder extractIdsToAddresses(Context context, String recipients, boolean allowQuery) {
        StringBuilder addressBuf = new StringBuilder();
        String[] recipientIds = recipients.split(" ");
        boolean firstItem = true;
        for (String recipientId : recipientIds) {
            String value = null;
            // value is null at the start of every pass, so the query runs for every id whenever
            // allowQuery is set.
            if (value == null) {
                if (allowQuery) {
                    Uri uri = Uri.parse(new StringBuffer()
                            .append("content://mms-sms/canonical-address/")
                            .append(recipientId).toString());
                    Cursor c = context.getContentResolver().query(uri, null, null, null, null);
                    if (c != null) {
                        try {
                            if (c.moveToFirst()) {
                                value = c.getString(0);
                            }
                        } finally {
                            c.close();
                        }
                    }
                }
            }
            if (value != null) {
                // firstItem keeps the separator off the front of the joined string.
                if (firstItem) {
                    firstItem = false;
                } else {
                    addressBuf.append(';');
                }
                addressBuf.append(value);
            }
        }
        if (addressBuf.length() == 0) {
            addressBuf = null;
        }
        return addressBuf;
    }
}
