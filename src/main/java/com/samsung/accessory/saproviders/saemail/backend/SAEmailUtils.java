/*
 * Static helpers for the email provider: a screen-and-lock check, a way to run a Runnable on an
 * AsyncTask thread, regex scans of message bodies for image tags and cid references, EXIF rotation
 * to degrees, and signature and per-account sync lookups. The 31-day methods work as a set:
 * getBefore31daysTimestamp yields a lower bound, and the two timestamp methods compare a latest
 * timestamp against that bound. The class holds no mutable state of its own. The nested
 * EmailAnalytics class wraps the analytics SDK calls.
 */
package com.samsung.accessory.saproviders.saemail.backend;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.samsung.accessory.saproviders.R;
import com.samsung.accessory.saproviders.saemail.SAEmailConfig;
import com.samsung.accessory.saproviders.saemail.SAEmailConst;
import com.samsung.accessory.saproviders.saemail.setting.SAEmailAccountInfoXml;
import com.samsung.context.sdk.samsunganalytics.LogBuilders;
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SAEmailUtils {
    private static String TAG = SAEmailUtils.class.getSimpleName();

    /**
     * The device counts as active only when the screen is on and the keyguard is not locked, so a
     * lit but locked screen returns false. Both services are queried once for the log and again
     * for the test.
     */
    public static boolean isScreenOn(Context ctx) {
        boolean isScreenOn = false;

        PowerManager pManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        KeyguardManager keyguardManager = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);

        SAEmailNotiLogs
                .LogD(TAG, "isDeviceActive()-isKeyguardLocked:" + keyguardManager.isKeyguardLocked()
                        + "_isScreenOn:" + pManager.isScreenOn());

        if (pManager.isScreenOn() && !keyguardManager.isKeyguardLocked()) {
            SAEmailNotiLogs.LogD(TAG, "DEVICE IS AWAKE AND UNLOCKED AND UNCOVER :: ACTIVE");
            isScreenOn = true;
        } else {
            SAEmailNotiLogs.LogD(TAG, "INACTIVE");
        }
        return isScreenOn;
    }

    /**
     * The task is returned so a caller can cancel it or wait on it. execute() without an executor
     * uses AsyncTask's default executor, which on current Android runs tasks one at a time, so a
     * long Runnable delays the ones queued after it.
     */
    public static AsyncTask<Void, Void, Void> runAsync(final Runnable r) {
        return new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Thread.currentThread().setName("AST:SAEmail:AsyncTask");
                r.run();
                return null;
            }
        }.execute();
    }

    /**
     * The pattern is case-sensitive, so only uppercase "<IMG" and "SRC=" followed by a quote
     * match. "<IMG SRC=\"a.png\">" returns true, while "<img src='a.png'>" returns false. The lazy
     * ".*?" ends each match at the first '>'. The method returns on the first qualifying tag, and
     * a null body gives false.
     */
    public static boolean parseHtmlATag(String htmlBody) {

        boolean hasDataImage = false;
        SAEmailNotiLogs.LogD(TAG, "parseHtmlATag enter");
        if (htmlBody != null) {
            String REG_EXPRE_FOR_IMG = "<IMG+.*?>";
            Pattern p = Pattern.compile(REG_EXPRE_FOR_IMG);
            Matcher m = p.matcher(htmlBody);

            while (m.find()) {
                SAEmailNotiLogs.LogD(TAG, "while enter");

                String imgTag = m.group();

                if (imgTag != null) {
                    SAEmailNotiLogs.LogD(TAG, "if enter");

                    if (imgTag.contains("SRC=\"") || imgTag.contains("SRC='")) {

                        hasDataImage = true;
                        SAEmailNotiLogs.LogD(TAG, "returning true");
                        return hasDataImage;
                    }
                }
            }

        }
        return hasDataImage;
    }

    /**
     * Body must not be null, since the matcher is built from it without a check. No matches give
     * an empty list.
     */
    public static List<String> parseImageDatafromCid(String Body) {
        List<String> result = new ArrayList<String>();
        SAEmailNotiLogs.LogD(TAG, "parseCidTag enter");

        String REG_EXPRE_FOR_IMG = "<tag:cid:+.*?>";
        Pattern p = Pattern.compile(REG_EXPRE_FOR_IMG);
        Matcher m = p.matcher(Body);

        while (m.find()) {
            SAEmailNotiLogs.LogD(TAG, "while enter");
            String imgTag = m.group();
            // Strips the 9-character "<tag:cid:" prefix and the closing '>'. For example,
            // "<tag:cid:img01>" yields "img01". Because of the "+" the pattern also accepts
            // repeated colons, so "<tag:cid::x>" yields ":x".
            String tmp = imgTag.substring(9, imgTag.length() - 1);
            result.add(tmp);
        }
        return result;
    }

    /**
     * A missing property gives false. Any value containing "tablet" gives true, even when it also
     * lists other characteristics.
     */
    public static boolean isTablet() {
        boolean ret = false;
        String deviceType = SAEmailConfig.getSystemProperties("ro.build.characteristics");
        if (deviceType != null && deviceType.contains("tablet")) {
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Accepts null and skips cursors that are already closed, so it can run in finally blocks
     * regardless of how far the query got.
     */
    public static void closeCursor(final Cursor cursor) {
        if ((cursor != null) && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Only the three pure rotation constants map to angles. Flipped, transposed, normal and
     * undefined orientations all give 0.
     */
    public static float exifOrientationToDegrees(int exifOrientation) {

        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90f;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180f;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270f;
        }
        return 0f;
    }

    /**
     * Subtracts 31 calendar days from now in the default time zone, and Calendar rolls across
     * month ends. For example, March 31 in a non-leap year becomes February 28 at the same clock
     * time.
     */
    public static long getBefore31daysTimestamp() {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault(), Locale.US);
        cal.add(Calendar.DAY_OF_MONTH, -31);
        return cal.getTimeInMillis();
    }

    /**
     * Returns the later of the two values. With latest=1000 and bound=5000 it returns 5000. With
     * latest=8000 it returns 8000 unchanged.
     */
    public static long getModifiedTimestampForReceivedInd(long latestTimestamp,
            long before31daysTimestamp) {
        printTimestamp(latestTimestamp, "latestTimestamp");
        printTimestamp(before31daysTimestamp, "before31daysTimestamp");

        if (before31daysTimestamp > latestTimestamp) {
            SAEmailNotiLogs.LogD(TAG, "change timestamp as before31daysTimestamp");
            latestTimestamp = before31daysTimestamp;
        }

        return latestTimestamp;
    }

    /**
     * Returns -1 when there is no latest timestamp (0) or when it is older than the bound.
     * Otherwise it returns the bound itself, not the latest. With bound=5000, latest=8000 gives
     * 5000, and latest=3000 or 0 gives -1.
     */
    public static long getDestinationTimestampForExistStateInd(long latestTimestamp,
            long before31daysTimestamp) {
        return (latestTimestamp == 0 || before31daysTimestamp > latestTimestamp) ? -1
                : before31daysTimestamp;
    }

    /**
     * The Japanese-carrier constant selects which string resource is returned.
     */
    public static String getDefaultSignature(Context context) {
        return SAEmailConst.IS_CARRIER_JPN ?
                context.getResources().getString(R.string.default_sign_jpn) :
                context.getResources().getString(R.string.default_sign);
    }

    private static void printTimestamp(long timestamp, String name) {
        SAEmailNotiLogs.LogD(TAG, name + " : " + timestamp);
    }

    /**
     * To check XML's account checkbox is checked for validity, when checked Alert will send, else
     * Alert will not send.
     */
    public static boolean isAccountSyncOff(int accountId, Context ctx) {
        // Inverts the XML check, so true means the account's checkbox is unchecked and alert data
        // should not be sent for it.
        boolean ret = false;
        boolean isAllowedForDataSync = SAEmailAccountInfoXml.isXmlAccountChecked(
                accountId, ctx);
        if (!isAllowedForDataSync) {
            SAEmailNotiLogs.LogD(TAG, "check is false, not allow to sendAlertData for this account");
            ret = true;
        }
        return ret;
    }

    /**
     * The IDs are the screen, event and preference codes passed to the analytics SDK. The SWITCH
     * values are short strings naming an off-to-on or on-to-off transition.
     */
    public static class EmailAnalytics {
        public static String PREFERENCE_STATUS_LOG = "preference_for_status_logging";
        public static final String EVENT_ID_UP_BUTTON = "1000";
        public static final String EVENT_ID_SET_UP_EMAIL = "2068";
        public static final String EVENT_ID_EMAIL_SWITCH = "2069";
        public static final String EVENT_ID_ADD_ACCOUNT = "2070";
        public static final String EVENT_ID_EDIT_SIGNATURE = "2071";
        public static final String EVENT_ID_CANCEL = "2072";
        public static final String EVENT_ID_DONE = "2073";
        public static final String PREFERENCE_ID_ENABLED_ACCOUNTS = "2074";
        public static final String PREFERENCE_ID_DISABLED_ACCOUNTS = "2075";

        public static final String SWITCH_TRANSITIVE_TO_ON = "b";
        public static final String SWITCH_TRANSITIVE_TO_OFF = "a";

        public static final String SCREEN_ID_ACCOUNTS = "204";
        public static final String SCREEN_ID_SIGNATURE = "205";

        /**
         * A null screen ID only logs and sends nothing to the analytics SDK.
         */
        public static void insertSALog(String screenID, String event) {
            SAEmailNotiLogs.LogD(TAG, "screenID = " + screenID + " / event = " + event);
            if (screenID != null) {
                SamsungAnalytics.getInstance().sendLog(
                        new LogBuilders.EventBuilder()
                                .setScreenView(screenID)
                                .setEventName(event)
                                .build());
            }
        }

        /**
         * The detail travels as a custom dimension under the key "det" alongside the screen and
         * event.
         */
        public static void insertSALog(String screenID, String event, String detail) {
            SAEmailNotiLogs.LogD(TAG, "screenID = " + screenID + " / event = " + event + " / detail = " + detail);
            if (screenID != null) {
                Map<String, String> customDimen = new HashMap<>();
                customDimen.put("det", detail);
                SamsungAnalytics.getInstance().sendLog(
                        new LogBuilders.EventBuilder()
                                .setScreenView(screenID)
                                .setEventName(event)
                                .setDimension(customDimen)
                                .build());
            }
        }

        /**
         * Registers the preference file name and key with the SDK so that preference can be
         * reported as a setting. There is no null guard.
         */
        public static void registerPrefValueSALog(String prefNama, String key) {
            LogBuilders.SettingPrefBuilder sPrefBuilder = new LogBuilders.SettingPrefBuilder();
            sPrefBuilder.addKey(prefNama, key);
            SamsungAnalytics.getInstance().registerSettingPref(sPrefBuilder.build());
        }

        public static void updatePreferenceSALog(SharedPreferences preference, String key, int value) {
            // apply() updates the in-memory preferences at once and writes them to disk in the
            // background, so it does not block the caller.
            preference.edit().putInt(key, value).apply();
        }
    }
}
