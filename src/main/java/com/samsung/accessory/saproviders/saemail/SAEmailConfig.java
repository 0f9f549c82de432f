/*
 * Central static configuration for reading mail from the email app's content providers: provider
 * URIs, column projections, SQL selection strings and a cached record of which email app build is
 * installed. updateEmailType probes installed packages and stores the result in the shared static
 * sEmailAppType. The getXxxUri methods read that cached value through isNewEmail to choose between
 * the legacy EMAIL URIs and the NEW_EMAIL URIs. Callers should probe first, because the getters
 * never probe and the starting INIT value already selects NEW_EMAIL. Transport type and wear state
 * are further shared statics that callers set and read.
 */
package com.samsung.accessory.saproviders.saemail;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import com.samsung.accessory.saproviders.saemail.backend.SAEmailNotiLogs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class SAEmailConfig {
    public static final String TAG = "SAEmailConfig";

    /**
     * Mailbox type value that INBOX_SELECTION matches in the Mailbox table's type column.
     */
    public static final int TYPE_INBOX = 0;

    public static final String EMAIL_PERMISSION =
            "com.android.email.permission.ACCESS_PROVIDER";
    public static Uri EMAIL_CONTENT_URI =
            Uri.parse("content://com.android.email.provider");

    public static final String NEW_EMAIL_PERMISSION =
            "com.samsung.android.email.permission.ACCESS_PROVIDER";
    public static Uri NEW_EMAIL_CONTENT_URI =
            Uri.parse("content://com.samsung.android.email.provider");
    public static Uri NEW_EMAIL_NOTIFICATION_CONTENT_URI =
            Uri.parse("content://com.samsung.android.email.notification.provider");
    public static Uri NEW_EMAIL_NOTIFIER_CONTENT_URI =
            Uri.parse("content://com.samsung.android.email.notifier/");

    /**
     * Starts as INIT, which tells updateEmailType that no probe has yet succeeded; every other
     * method reads this cached value without probing.
     */
    private static int sEmailAppType = SAEmailConfig.EMAIL_APP.INIT.TYPE();
    private static int sTranportType = SAEmailConfig.TRANSPORT.BT.TYPE();
    /**
     * Written only by setWearOn; this class never reads it.
     */
    public static boolean isWearOn = false;
    public static final String FLAG_LOADED = "flagLoaded";
    private static final String SAMSUNG = "SAMSUNG";
    private static final String MANUFACTURER = Build.MANUFACTURER;
    private static final String model = Build.MODEL;
    /**
     * Relies on MANUFACTURER and model being declared above it, since static fields are
     * initialized in source order and Build values are not compile-time constants; moving this
     * line higher would make isSamsungDevice() read null.
     */
    public static boolean isSamsungDevice = SAEmailConfig.isSamsungDevice();

    /**
     * Message columns fetched per mail; accountKey is the last entry, so index-based cursor reads
     * depend on this order.
     */
    public static final String[] MSG_PROJECTION = {
            "_id", "subject", "toList", "fromList", "snippet",
            "timeStamp", "ccList", "messageType", "flagRead",
            "flagStatus", "flagFavorite", "IRMLicenseFlag", "accountKey"};


    /**
     * Column and table names used only to assemble INBOX_SELECTION; NAME() returns the string
     * passed to each constant.
     */
    private enum MAILBOX_COL {
        KEY("mailboxKey"),
        ID("_id"),
        TABLE_NAME("Mailbox"),
        TYPE("type");

        private String mColName;
        MAILBOX_COL(final String colName) {
            mColName = colName;
        }
        public String NAME() { return mColName; }
    }

    /**
     * Evaluates to "flagLoaded IN (2,4,1)", i.e. PARTIAL, LOADING and COMPLETE, so UNLOADED (0)
     * and DELETED (3) messages are excluded.
     */
    private static final String FLAG_LOADED_SELECTION = FLAG_LOADED + " IN (" +
            SAEmailConfig.MESSAGE_FLAG_LOADED.PARTIAL.TYPE() + "," +
            SAEmailConfig.MESSAGE_FLAG_LOADED.LOADING.TYPE() + "," +
            SAEmailConfig.MESSAGE_FLAG_LOADED.COMPLETE.TYPE() + ")";
    /**
     * Evaluates to "mailboxKey IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN
     * (2,4,1)", limiting results to messages in inbox-type mailboxes that have loaded content.
     */
    private static final String INBOX_SELECTION =
            MAILBOX_COL.KEY.NAME() + " IN " +
                    "(SELECT " + MAILBOX_COL.ID.NAME() +
                    " FROM " + MAILBOX_COL.TABLE_NAME.NAME() +
                    " WHERE " + MAILBOX_COL.TYPE.NAME() +
                    " = " + SAEmailConfig.TYPE_INBOX + ") " +
                    "AND " + FLAG_LOADED_SELECTION;
    /**
     * Takes two selection arguments in order: the account key, then an exclusive lower timestamp
     * bound, so a message exactly at that timestamp is not returned.
     */
    public static final String PER_ACCOUNT_INBOX_EMAIL_SELECTION =
            "accountKey=? AND timestamp>? AND " + INBOX_SELECTION;
    public static final String[] MSG_STATE_PROJECTION = {
            "_id", "flagRead", "flagStatus", "flagFavorite", "IRMLicenseFlag"
    };

    private static final String ACCOUNT_KEY_SELECTION =
            "accountKey=?";
    private static final String TIMESTMAP_UPPER_SELECTION =
            "timestamp>?";
    /**
     * Both bounds are inclusive; the first argument is the upper bound and the second the lower
     * bound.
     */
    private static final String TIMESTMAP_RANGE_SELECTION =
            "timestamp<=? AND timestamp>=?";
    /**
     * Takes three arguments in order: account key, upper timestamp, lower timestamp; for example
     * {"5", "2000", "1000"} matches inbox messages of account 5 stamped 1000 through 2000.
     */
    public static final String PER_ACCOUNT_INBOX_EMAIL_STATE_SELECTION =
            ACCOUNT_KEY_SELECTION + " AND " + TIMESTMAP_RANGE_SELECTION + " AND " + INBOX_SELECTION;

    /**
     * Built by string concatenation, giving the notification provider URI followed by
     * "/newMessage".
     */
    public static Uri NEW_EMAIL_NOTIFICATION_NEW_MESSAGE_CONTENT_URI =
            Uri.parse(NEW_EMAIL_NOTIFICATION_CONTENT_URI + "/newMessage");
    public static final String[] NOTI_PROJECTION = {
            "accountId", "messageId", "type"
    };

    public static final String[] MSG_MAILBOX_KEY_PROJECTION = {
            "_id", "mailboxkey"
    };


    public static final String[] MAILBOX_TYPE_PROJECTION = {
            "_id", "type"
    };

    /**
     * Attachment-related projections; each includes messageKey so rows can be tied back to their
     * message.
     */
    public static final String[] ATTACHMENT_CHECK_PROJ = {"_id", "contentUri", "messageKey"};
    public static final String[] INLINE_DOWNLOAD_RES_PROJ = {"_id", "contentId", "messageKey"};
    public static final String[] ATTACHMENT_DOWNLOAD_PROJ = {"_id", "fileName", "contentUri", "messageKey", "mimeType", "size"};
    public static final String[] INLINE_DOWNLOAD_REQ_PROJ = {"_id", "fileName", "contentUri", "messageKey"};

    private static Uri createEmailContentUri(String path) {
        return Uri.parse(EMAIL_CONTENT_URI + path);
    }

    private static Uri createNewEmailContentUri(String path) {
        return Uri.parse(NEW_EMAIL_CONTENT_URI + path);
    }

    private static Uri createNewEmailNotifierContentUri(String path) {
        return Uri.parse(NEW_EMAIL_NOTIFIER_CONTENT_URI + path);
    }

    /**
     * The two models matched in isSamsungGEDModel report false here even when the manufacturer
     * string is Samsung; the manufacturer comparison ignores case.
     */
    private static boolean isSamsungDevice() {
        return isSamsungGEDModel() ? false : MANUFACTURER.equalsIgnoreCase(SAMSUNG);
    }

    private static boolean isSamsungGEDModel(){
        if (model != null && (model.contains("SM-G900FG") || model.contains("GT-I9505G")))
            return true;
        else
            return false;
    }

    /**
     * Reads a system property by reflection on android.os.SystemProperties.get(String). If the
     * class or method cannot be found, the empty string is returned right away; if the invocation
     * fails, the exception is logged and the empty string is still returned.
     */
    public static String getSystemProperties(final String propName) {
        Class<?> systemPropertiesClass = null;
        Method getMethod = null;
        String result = "";

        try {
            systemPropertiesClass = Class.forName("android.os.SystemProperties");
        } catch (ClassNotFoundException e) {
            SAEmailNotiLogs
                    .LogD(SAEmailConfig.TAG,
                            "getSystemProperties()-Class.forName : ClassNotFoundException");

            return result;
        }
        try {

            getMethod = systemPropertiesClass.getMethod("get", String.class);

        } catch (NoSuchMethodException e) {
            SAEmailNotiLogs
                    .LogD(SAEmailConfig.TAG,
                            "getSystemProperties()-Class.getMethod : NoSuchMethodException");
            return result;
        }

        try {
            // The receiver is null because get is a static method.
            result = (String) getMethod.invoke(null, propName);
        } catch (IllegalAccessException e) {
            SAEmailNotiLogs.LogD(SAEmailConfig.TAG,
                    "getSystemProperties()-Method.invoke : IllegalAccessException");
        } catch (IllegalArgumentException e) {
            SAEmailNotiLogs.LogD(SAEmailConfig.TAG,
                    "getSystemProperties()-Method.invoke : IllegalArgumentException");
        } catch (InvocationTargetException e) {
            SAEmailNotiLogs.LogD(SAEmailConfig.TAG,
                    "getSystemProperties()-Method.invoke : InvocationTargetException");
        }

        SAEmailNotiLogs
                .LogD(SAEmailConfig.TAG, "getSystemProperties() : Complete = " + result.toString());

        return result;
    }

    /**
     * Any int is stored without checking; callers are expected to pass a TRANSPORT TYPE() value.
     */
    public static void setTransportType(int type) {

        sTranportType = type;

        return;
    }

    public static int getTransportType() {

        return sTranportType;
    }

    /**
     * Only 0 and 1 set the flag to true; any other value, e.g. 2 or -1, sets it to false.
     */
    public static void setWearOn(int wearState) {

        if (wearState == 0 || wearState == 1) {

            SAEmailConfig.isWearOn = true;
        }
        else {

            SAEmailConfig.isWearOn = false;
        }

        return;
    }


    public static void setEmailAppType(int TYPE) {

        sEmailAppType = TYPE;

        return;
    }

    public static int getEmailAppType() {

        return sEmailAppType;
    }

    /**
     * Uses the cached type without probing, so INIT, FIVE_APK and ONE_APK all count as new and
     * only LEGACY returns false.
     */
    public static boolean isNewEmail() {

        if (getEmailAppType() != EMAIL_APP.LEGACY.TYPE()) {

            return true;
        }

        return false;
    }

    /**
     * Probes non-urgently first, which does nothing once a type is cached. If no email package is
     * found on SDK 24 or later, the type stays INIT and this still returns true.
     */
    public static boolean isNewEmail(final Context context ) {
        updateEmailType(context, false);

        if (getEmailAppType() != EMAIL_APP.LEGACY.TYPE()) {

            return true;
        }

        return false;
    }

    /**
     * Returns true only if at least one activity that handles this action belongs to the
     * com.samsung.android.email.provider package; with no matching activities the loop never runs
     * and the result is false.
     */
    public static boolean isAfterOOSEmail(final Context context) {
        boolean isAfterOOS = false;
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent("com.samsung.android.email.ui.CREATE_ACCOUNT_AFTER_O_OS_FROM_GEAR", null);
        List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo app : activityList) {
            if ("com.samsung.android.email.provider".equals(app.activityInfo.packageName)) {
                isAfterOOS = true;
                break;
            }
        }
        return isAfterOOS;
    }

    /**
     * With isUrgent the cache is reset so the probe always runs; otherwise it returns early once
     * any non-INIT type is cached. The sync package is checked before the provider package, so a
     * device with both is classed FIVE_APK. Example: only the provider package on SDK 28 gives
     * ONE_APK. With neither package on SDK 24 or later, the type stays INIT and the next
     * non-urgent call probes again.
     */
    public static void updateEmailType(final Context context, boolean isUrgent) {
        if (isUrgent) {
            sEmailAppType = EMAIL_APP.INIT.TYPE();
        } else {
            if (getEmailAppType() != EMAIL_APP.INIT.TYPE()) {
                return;
            }
        }
        try {
            context.getPackageManager().getPackageInfo("com.samsung.android.email.sync",
                    PackageManager.GET_META_DATA);
            SAEmailNotiLogs.LogD(SAEmailConfig.TAG, "Email is 5APK type.");
            setEmailAppType(EMAIL_APP.FIVE_APK.TYPE());

        } catch (final PackageManager.NameNotFoundException e) {
            try {
                context.getPackageManager().getPackageInfo("com.samsung.android.email.provider",
                        PackageManager.GET_META_DATA);
                SAEmailNotiLogs.LogD(SAEmailConfig.TAG, "Email is one apk type.");
                setEmailAppType(EMAIL_APP.ONE_APK.TYPE());
            } catch (final PackageManager.NameNotFoundException nameNotFoundException) {
                if (android.os.Build.VERSION.SDK_INT < 24) {
                    SAEmailNotiLogs.LogD(SAEmailConfig.TAG, "Email is legacy type.");
                    setEmailAppType(EMAIL_APP.LEGACY.TYPE());
                } else {
                    SAEmailNotiLogs.LogD(SAEmailConfig.TAG, "Email is not installed.");
                }
            }
        }
    }

    /**
     * Reads the cached type only, so it returns false until updateEmailType has detected the
     * provider package.
     */
    public static boolean isOneApkEmail() {
        if (getEmailAppType() == EMAIL_APP.ONE_APK.TYPE()) {
            return true;
        }
        return false;
    }

    /**
     * Each URI getter picks the NEW_EMAIL or EMAIL constant from the cached app type, so an
     * earlier call to updateEmailType or isNewEmail(context) decides which provider is queried.
     */
    public static Uri getAccountUri() {
        if (isNewEmail()) {
            return NEW_EMAIL.ACCOUNT.CONTENT_URI();
        } else {
            return EMAIL.ACCOUNT.CONTENT_URI();
        }
    }

    public static Uri getMessageUri() {
        if (isNewEmail()) {
            return NEW_EMAIL.MESSAGE.CONTENT_URI();
        } else {
            return EMAIL.MESSAGE.CONTENT_URI();
        }
    }

    public static Uri getBodyUri() {
        if (isNewEmail()) {
            return NEW_EMAIL.BODY.CONTENT_URI();
        } else {
            return EMAIL.BODY.CONTENT_URI();
        }
    }

    public static Uri getAttachmentUri() {
        if (isNewEmail()) {
            return NEW_EMAIL.ATTACHMENT.CONTENT_URI();
        } else {
            return EMAIL.ATTACHMENT.CONTENT_URI();
        }
    }

    public static Uri getHostauthUri() {
        if (isNewEmail()) {
            return NEW_EMAIL.HOSTAUTH.CONTENT_URI();
        } else {
            return EMAIL.HOSTAUTH.CONTENT_URI();
        }
    }

    public static Uri getPolicyUri() {
        if (isNewEmail()) {
            return NEW_EMAIL.POLICY.CONTENT_URI();
        } else {
            return EMAIL.POLICY.CONTENT_URI();
        }
    }

    public static Uri getVipListUri() {
        if (isNewEmail()) {
            return NEW_EMAIL.VIP.CONTENT_URI();
        } else {
            return EMAIL.VIP.CONTENT_URI();
        }
    }

    public static Uri getMailboxUri() {
        if (isNewEmail()) {
            return NEW_EMAIL.MAILBOX.CONTENT_URI();
        } else {
            return EMAIL.MAILBOX.CONTENT_URI();
        }
    }

    /**
     * Only the exact string "insert" selects the insert URI; any other value, including null,
     * returns the delete URI. The app type is not checked, so a NEW_EMAIL notifier URI is always
     * returned.
     */
    public static Uri getNotifierAccountUri(String eventType) {
        if ("insert".equals(eventType)) {
            return NEW_EMAIL.ACCOUNT_INSERT.CONTENT_URI();
        } else {
            return NEW_EMAIL.ACCOUNT_DELETE.CONTENT_URI();
        }
    }

    /**
     * Integer codes stored through setTransportType; BT is the starting value of sTranportType.
     */
    public enum TRANSPORT {
        BT(0),
        SCS(1),
        WIFI(2);

        private int mType;
        TRANSPORT(final int type) {

            mType = type;
        }
        public int TYPE() { return mType; }
    }

    /**
     * TYPE() codes cached in sEmailAppType; INIT means no email package has been detected yet.
     */
    public enum EMAIL_APP {
        INIT(0),
        LEGACY(1),
        FIVE_APK(2),
        ONE_APK(3);

        private int mType;
        EMAIL_APP(final int type) {

            mType = type;
        }
        public int TYPE() { return mType; }
    }

    /**
     * Legacy provider URIs, built once when the enum initializes by reading EMAIL_CONTENT_URI;
     * reassigning that public field afterwards does not change these constants.
     */
    public enum EMAIL {
        ACCOUNT(SAEmailConfig.createEmailContentUri("/account")),
        HOSTAUTH(SAEmailConfig.createEmailContentUri("/hostauth")),
        POLICY(SAEmailConfig.createEmailContentUri("/policies")),
        MESSAGE(SAEmailConfig.createEmailContentUri("/message")),
        ATTACHMENT(SAEmailConfig.createEmailContentUri("/attachment")),
        BODY(SAEmailConfig.createEmailContentUri("/body")),
        VIP(SAEmailConfig.createEmailContentUri("/viplist")),
        MAILBOX(SAEmailConfig.createEmailContentUri("/mailbox"));

        private Uri mContentUri;
        EMAIL(final Uri contentUri) {
            mContentUri = contentUri;
        }
        public Uri CONTENT_URI() { return mContentUri; }
    }

    /**
     * Newer provider URIs; ACCOUNT_INSERT and ACCOUNT_DELETE use the notifier authority and are
     * reached through getNotifierAccountUri, while the rest are reached through the getXxxUri
     * methods.
     */
    public enum NEW_EMAIL {
        ACCOUNT(SAEmailConfig.createNewEmailContentUri("/account")),
        HOSTAUTH(SAEmailConfig.createNewEmailContentUri("/hostauth")),
        POLICY(SAEmailConfig.createNewEmailContentUri("/policies")),
        MESSAGE(SAEmailConfig.createNewEmailContentUri("/message")),
        ATTACHMENT(SAEmailConfig.createNewEmailContentUri("/attachment")),
        BODY(SAEmailConfig.createNewEmailContentUri("/body")),
        VIP(SAEmailConfig.createNewEmailContentUri("/viplist")),
        MAILBOX(SAEmailConfig.createNewEmailContentUri("/mailbox")),
        ACCOUNT_INSERT(SAEmailConfig.createNewEmailNotifierContentUri("/account/insert")),
        ACCOUNT_DELETE(SAEmailConfig.createNewEmailNotifierContentUri("/account/delete"));

        private Uri mContentUri;
        NEW_EMAIL(final Uri contentUri) {
            mContentUri = contentUri;
        }
        public Uri CONTENT_URI() { return mContentUri; }
    }

    /**
     * Codes for the flagLoaded column; FLAG_LOADED_SELECTION accepts COMPLETE, PARTIAL and
     * LOADING.
     */
    public enum MESSAGE_FLAG_LOADED {
        UNLOADED(0),
        COMPLETE(1),
        PARTIAL(2),
        DELETED(3),
        LOADING(4);

        private int mType;
        MESSAGE_FLAG_LOADED(final int type) {
            mType = type;
        }
        public int TYPE() { return mType; }
    }
}
