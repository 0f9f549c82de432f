/*
 * Static helpers that read and update message rows in the platform telephony provider (SMS, MMS,
 * WAP push) and in the IM chat and file-transfer tables. They also maintain the accessory's own
 * message store through SASmsProvider. Message ids above 2^30-1 are treated as shifted ids:
 * convertMsgIdIfNeeded subtracts that boundary, and isMessageChat and isMessageFt query the IM
 * tables only when the shift changes the id. initializeMessageDb clears status=5 and status=2 rows
 * flagged sync=1 from the accessory store, but spares ids that still have a respond_message_status
 * entry in the pending retry queue. The static mSmsProvider is set only while initializeMessageDb
 * runs.
 */
package com.samsung.accessory.saproviders.samessage.utils;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageTransactionDataModel;
import com.samsung.accessory.saproviders.samessage.event.SAEventType;
import com.samsung.accessory.saproviders.samessage.messaging.mms.pdu.DeliveryInd;
import com.samsung.accessory.saproviders.samessage.messaging.mms.pdu.ReadOrigInd;
import com.samsung.accessory.saproviders.samessage.providers.SASmsProvider;
import com.samsung.accessory.saproviders.samessage.sync.SASapServiceManager;

import java.util.ArrayList;

public class SATelephonyDbUtils {
    private static final String TAG = "GM/TelephonyDBUtils";

    /**
     * Single-column projection shared by every query in getThreadId, which reads the column back
     * by the THREAD_ID name.
     */
    private static final String[] THREAD_ID_PROJECTION = { "thread_id" };
    private static final String THREAD_ID = "thread_id";
    /**
     * Sentinel from getThreadId when no cursor or no row is found; it differs from the -1 that
     * findMmsThreadId and addMessageToUri use for "no thread".
     */
    public static final long THREAD_NONE = -2;
    /**
     * Added to every mark-as-read update so that only rows still unread are rewritten; the column
     * name "read" is shared by the SMS, MMS and IM tables updated here.
     */
    private static final String UNREAD_SELECTION = "(" + Telephony.Sms.READ + "=0" + ")";
    /**
     * Queried in isMuteThread by normal_thread_id, so that an IM thread linked to a regular thread
     * can mute it too.
     */
    private static final Uri IMThreadsUri = Uri.parse("content://mms-sms/im-threads");

    /**
     * Minimum TP_DBVer telephony provider database version that isChatBotExist requires for each
     * OS release; the three constants are picked by SDK level.
     */
    private static final int SUPPORT_IS_BOT_DATABASE_VERSION_O_OS = 210;
    private static final int SUPPORT_IS_BOT_DATABASE_VERSION_O_MR1 = 254;
    private static final int SUPPORT_IS_BOT_DATABASE_VERSION_P_OS = 305;

    /**
     * Holds a provider only between its creation and reset inside initializeMessageDb; the
     * updateSmsStatus overloads use their own local instance instead.
     */
    private static SASmsProvider mSmsProvider = null;

    // Provider authority per message type, indexed like SAEventType.URI
    private static final String[] TP_AUTHORITY = {
            "mms",
            "sms",
            "mms-sms",
            "sms",
            "sms",
            null,
            null,
            "im",
            "im",
    };

    /**
     * Sets read=1 on the SMS inbox row whose _id matches, and only if it is still unread; the id
     * is concatenated into the selection as given, without convertMsgIdIfNeeded.
     */
    public static void markSmsAsRead(final Context context, final long mmsID) {
        Log.d(TAG, "markSmsAsRead()");
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues(1);
        values.put(Telephony.Sms.READ, 1);

        contentResolver.update(
                Telephony.Sms.Inbox.CONTENT_URI,
                values,
                UNREAD_SELECTION + " AND _id =" + mmsID,
                null);
    }

    public static boolean isMessageChat(final Context context, final long mmsID) {
        Log.d(TAG, "isMessageChat()");
        boolean bExist = false;

        if (mmsID != convertMsgIdIfNeeded(mmsID)) {
            ContentResolver contentResolver = context.getContentResolver();
            Uri IM_CHAT_URI = Uri.parse("content://im/chat/");
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(IM_CHAT_URI, null,
                        "_id" + " =" + convertMsgIdIfNeeded(mmsID), null, null);
                // Needs at least one row and a successful move to the first row; a null cursor
                // leaves the result false.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    bExist = true;
                }
            } finally {
                // The cursor is closed even when the count or move check throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return bExist;
    }

    public static boolean isMessageFt(final Context context, final long ft_id) {
        Log.d(TAG, "isMessageFt()");
        boolean bExist = false;

        if (ft_id != convertMsgIdIfNeeded(ft_id)) {
            ContentResolver contentResolver = context.getContentResolver();
            Uri IM_FT_URI = Uri.parse("content://im/ft/");
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(IM_FT_URI, null,
                        "_id" + " =" + convertMsgIdIfNeeded(ft_id), null, null);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    bExist = true;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return bExist;
    }

    /**
     * Ids above 2^30-1 are shifted down by the same amount, and all others, including zero and
     * negative ids, are returned unchanged. For example, 1073741824 gives 1, 1073741823 stays
     * 1073741823, and 2147483646 gives 1073741823.
     */
    public static long convertMsgIdIfNeeded(final long msgId) {
        final long UPPER_MESSAGE_HALF_BOUNDARY = 1073741823; // 2 ^ 30 - 1
        final long FT_AND_CHAT_MESSAGE_HALF_BOUNDARY = 1073741823; // 2^30 - 1

        if (msgId > UPPER_MESSAGE_HALF_BOUNDARY) {
            return msgId - FT_AND_CHAT_MESSAGE_HALF_BOUNDARY;
        } else {
            return msgId;
        }
    }

    /**
     * True exactly when msgId > 1073741823, since only then does convertMsgIdIfNeeded return a
     * different value.
     */
    public static boolean needToUpdateMsgId(final long msgId) {
        return (msgId != convertMsgIdIfNeeded(msgId));
    }

    /**
     * Marks an unread MMS inbox row as read by _id; the selection reuses UNREAD_SELECTION because
     * the MMS table also has a "read" column.
     */
    public static void markMmsAsRead(final Context context, final long mmsID) {
        Log.d(TAG, "markMmsAsRead()");
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues(1);
        values.put(Telephony.Mms.READ, 1);

        contentResolver.update(
                Telephony.Mms.Inbox.CONTENT_URI,
                values,
                UNREAD_SELECTION + " AND _id =" + mmsID,
                null);
    }

    /**
     * WAP push rows are reached through the mms-sms provider's wap-push-messages path rather than
     * a dedicated Telephony constant.
     */
    public static void markWpmAsRead(final Context context, final long accMsgId) {
        Log.d(TAG, "markMmsAsRead()");
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues(1);
        values.put(Telephony.Mms.READ, 1);

        Uri WAP_URI =
                Uri.withAppendedPath(Telephony.MmsSms.CONTENT_URI, "wap-push-messages");

        contentResolver.update(
                WAP_URI,
                values,
                UNREAD_SELECTION + " AND _id =" + accMsgId,
                null);
    }

    public static void markChatAsRead(final Context context, final long accMsgId) {
        Log.d(TAG, "markChatAsRead()");
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues(1);
        values.put(Telephony.Sms.READ, 1);

        Uri IM_CHAT_URI = Uri.parse("content://im/chat/");
        contentResolver.update(
                IM_CHAT_URI,
                values,
                UNREAD_SELECTION + " AND _id =" + accMsgId,
                null);
    }

    /**
     * File-transfer counterpart of markChatAsRead; the id is used unconverted here as well.
     */
    public static void markFtAsRead(final Context context, final long accMsgId) {
        Log.d(TAG, "markFtAsRead()");
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues(1);
        values.put(Telephony.Sms.READ, 1);

        Uri IM_FT_URI = Uri.parse("content://im/ft/");
        contentResolver.update(
                IM_FT_URI,
                values,
                UNREAD_SELECTION + " AND _id =" + accMsgId,
                null);
    }

    /**
     * Returns the thread of the sent MMS that a delivery (type 134, read as DeliveryInd) or read
     * report (type 136, read as ReadOrigInd) refers to. It matches on the Message-ID, and any
     * other type returns -1 without a query.
     */
    public static long findMmsThreadId(final Context context, Object sourcePdu, int type) {
        long threadId = -1;
        String msgId = null;
        if (type == 134) {
            // The byte array is decoded with the platform default charset before it is used in the
            // selection.
            msgId = new String(((DeliveryInd)sourcePdu).getMessageId());
        } else if (type == 136) {
            msgId = new String(((ReadOrigInd)sourcePdu).getMessageId());
        }

        if (msgId == null) {
            return threadId;
        }

        StringBuilder sb = new StringBuilder(40);
        sb.append(Telephony.BaseMmsColumns.MESSAGE_ID);
        sb.append('=');
        // sqlEscapeString wraps the id in quotes and escapes embedded quotes, so it can be placed
        // directly into the selection string.
        sb.append(DatabaseUtils.sqlEscapeString(msgId));
        sb.append(" AND ");
        sb.append(Telephony.BaseMmsColumns.MESSAGE_TYPE);
        sb.append('=');
        // Only search for "sendreq" type that matches the type of the PDU we are trying to load.
        sb.append(128);

        Cursor cursor = context.getContentResolver().query(Telephony.Mms.CONTENT_URI,
                new String[] { Telephony.BaseMmsColumns.THREAD_ID }, sb.toString(), null, null);

        if (cursor != null) {
            Log.d(TAG, "cursor count " + cursor.getCount());
            try {
                // Only a single match yields a thread id; no match or several matches fall through
                // to -1.
                if ((cursor.getCount() == 1) && cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        Log.d(TAG, "cursor is null");

        return threadId;
    }

    /**
     * Splits pending respond_message_status retries into MMS and non-MMS id lists, and uses them
     * as NOT IN exclusions so that messages still awaiting a status reply are kept. Retry entries
     * with any other action have no effect.
     */
    public static void initializeMessageDb(final Context context) {
        ArrayList<SAMessageTransactionDataModel.RespondMessageStatusModel> itemArray = new ArrayList<>();

        ArrayList<SASapServiceManager.RetryDetails> mListRetry =
                SASapServiceManager.getInstance().fillFromPendingQueueTable();

        ArrayList<Integer> mAccMsgIdList = new ArrayList<>();
        ArrayList<Integer> mAccMmsMsgIdList = new ArrayList<>();
        for (SASapServiceManager.RetryDetails item : mListRetry) {
            if ("respond_message_status".equals(item.getModelAction())) {
                SAMessageTransactionDataModel.RespondMessageStatusModel model =
                        new SAMessageTransactionDataModel.RespondMessageStatusModel(item.getJsonString());
                if ("mms".equals(model.getMsgType())) {
                    mAccMmsMsgIdList.add(model.getId());
                } else {
                    mAccMsgIdList.add(model.getId());
                }
            }
        }

        // For ids [4, 9] this gives "(4,9)" and the clause "accMsgId NOT IN (4,9)"; an empty list
        // leaves the string null so the clause is skipped.
        String accMsgIdListSelection = null;
        if (mAccMsgIdList.size() > 0) {
            accMsgIdListSelection = "(" + TextUtils.join(",", mAccMsgIdList) + ")";
        }
        String accMmsMsgIdListSelection = null;
        if (mAccMmsMsgIdList.size() > 0) {
            accMmsMsgIdListSelection = "(" + TextUtils.join(",", mAccMmsMsgIdList) + ")";
        }

        // A fresh provider is created for this pass and released at the end.
        mSmsProvider = new SASmsProvider(context);
        String failedMessageSelection = "status=5 AND sync=1";
        String sentMessageSelection = "status=2 AND sync=1";

        if (accMsgIdListSelection != null) {
            failedMessageSelection += " AND accMsgId NOT IN "
                    + accMsgIdListSelection;
            sentMessageSelection += " AND accMsgId NOT IN "
                    + accMsgIdListSelection;
        }

        // With MDC enabled, rows that have both correlationTag and objectId are deleted first,
        // then rows that have neither; rows where only one of the two is set survive both passes.
        if (SAAccessoryConfig.getEnableMDC()) {
            Log.d(TAG, "enableMDC, delete message which only has objectId from " +
                    "messageprovider");
            final String dirtyObjectsSelection =
                    " AND (correlationTag IS NOT NULL AND objectId IS NOT NULL)";

            mSmsProvider.delete("sms",
                    failedMessageSelection + dirtyObjectsSelection);
            mSmsProvider.delete("sms",
                    sentMessageSelection + dirtyObjectsSelection);

            // The SMS selections, with their SMS exclusion list, are saved before the variables
            // are rebuilt for MMS, so the later SMS deletes still exclude SMS ids only.
            final String smsFailedMessageSelection = failedMessageSelection;
            final String smsSentMessageSelection = sentMessageSelection;

            // The base selections are rebuilt so the SMS NOT IN clause is not carried into the MMS
            // deletes; only MMS pending ids are excluded from the mms table.
            failedMessageSelection = "status=5 AND sync=1";
            sentMessageSelection = "status=2 AND sync=1";
            if (accMmsMsgIdListSelection != null) {
                failedMessageSelection += " AND accMsgId NOT IN "
                        + accMmsMsgIdListSelection;
                sentMessageSelection += " AND accMsgId NOT IN "
                        + accMmsMsgIdListSelection;
            }
            mSmsProvider.delete("mms",
                    failedMessageSelection + dirtyObjectsSelection);
            mSmsProvider.delete("mms",
                    sentMessageSelection + dirtyObjectsSelection);

            final String notDirtySelection =
                    " AND (correlationTag IS NULL AND objectId IS NULL)";

            mSmsProvider.delete("sms",
                    smsFailedMessageSelection + notDirtySelection);
            mSmsProvider.delete("sms",
                    smsSentMessageSelection + notDirtySelection);
            mSmsProvider.delete("mms",
                    failedMessageSelection + notDirtySelection);
            mSmsProvider.delete("mms",
                    sentMessageSelection + notDirtySelection);
        } else {
            // Without MDC, only the sms table is cleaned, with no correlationTag or objectId
            // condition.
            mSmsProvider.delete("sms", failedMessageSelection);
            mSmsProvider.delete("sms", sentMessageSelection);
        }

        // Drops the static reference so the provider is not kept after initialization.
        mSmsProvider = null;
    }

    /**
     * Add a message to the given uri.
     */
    public static Uri addMessageToUri(ContentResolver resolver, Uri uri, String address,
                                      String body, String subject, Long date, boolean read,
                                      boolean deliveryReport, long threadId) {
        // Fills at most seven columns: date is omitted when null, status is set to pending only
        // when a delivery report is requested, and thread_id is omitted for -1.
        ContentValues values = new ContentValues(7);

        values.put(Telephony.Sms.ADDRESS, address);
        if (date != null) {
            values.put(Telephony.Sms.DATE, date);
        }
        values.put(Telephony.Sms.READ, read ? Integer.valueOf(1) : Integer.valueOf(0));
        values.put(Telephony.Sms.SUBJECT, subject);
        values.put(Telephony.Sms.BODY, body);
        if (deliveryReport) {
            values.put(Telephony.Sms.STATUS, Telephony.Sms.STATUS_PENDING);
        }
        if (threadId != -1L) {
            values.put(Telephony.Sms.THREAD_ID, threadId);
        }
        return resolver.insert(uri, values);
    }

    /**
     * Writes status and itemId to the accessory store row with _id=accMessageId and returns the
     * update count from SASmsProvider.
     */
    public static int updateSmsStatus(final Context context, final int accMessageId,
                                      final int status, final long itemId) {
        SASmsProvider mSmsProvider = new SASmsProvider(context);

        ContentValues contents = new ContentValues();
        contents.put("status", status);
        contents.put("itemId", itemId);

        int i = mSmsProvider.update(contents, "_id=" +
                accMessageId, null);

        return i;
    }

    /**
     * Same update as the overload above, also storing the SIM slot in the simId column.
     */
    public static int updateSmsStatus(final Context context, final int accMessageId,
                                      final int status, final int simSlotId, final long itemId) {
        SASmsProvider mSmsProvider = new SASmsProvider(context);

        ContentValues contents = new ContentValues();
        contents.put("status", status);
        contents.put("simId", simSlotId);
        contents.put("itemId", itemId);

        int i = mSmsProvider.update(contents, "_id=" +
                accMessageId, null);

        return i;
    }

    /**
     * Maps a type name case-insensitively to a content URI with the id appended. sms, cb and cmas
     * go to the SMS table, and chat and ft use SAEventType.URI entries 7 and 8. An unknown type
     * yields null; for example ("MMS", 5) gives the MMS content URI with /5.
     */
    public static Uri getMsgUri(long msgId, String msgType) {
        Uri uri = null;
        if ("sms".equalsIgnoreCase(msgType)
                || "cb".equalsIgnoreCase(msgType)) {
            uri = ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, msgId);

        } else if ("mms".equalsIgnoreCase(msgType)) {
            uri = ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, msgId);

        } else if ("wap".equalsIgnoreCase(msgType)) {
            Uri WAP_URI =
                    Uri.withAppendedPath(Telephony.MmsSms.CONTENT_URI, "wap-push-messages");
            uri = ContentUris.withAppendedId(WAP_URI, msgId);

        } else if ("cmas".equalsIgnoreCase(msgType)) {
            uri = ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, msgId);

        } else if ("chat".equalsIgnoreCase(msgType)) {
            uri = ContentUris.withAppendedId(SAEventType.URI[7],
                    msgId);

        } else if ("ft".equalsIgnoreCase(msgType)) {
            uri = ContentUris.withAppendedId(SAEventType.URI[8],
                    msgId);
        }

        return uri;
    }

    /**
     * Every recognised type runs the same thread_id query on the given uri. An unrecognised type
     * leaves the cursor null, so it returns THREAD_NONE just like an empty result.
     */
    public static long getThreadId(Context context, Uri uri, String msgType) {
        Log.d(TAG, "getThreadId uri = " + uri + " msgType = " + msgType);
        Cursor cursor = null;
        if ("sms".equalsIgnoreCase(msgType)
                || "cb".equalsIgnoreCase(msgType)) {
            cursor = context.getContentResolver().query(uri, THREAD_ID_PROJECTION,
                    null, null, null);

        } else if ("mms".equalsIgnoreCase(msgType)) {
            cursor = context.getContentResolver().query(uri, THREAD_ID_PROJECTION,
                    null, null, null);

        } else if ("wap".equalsIgnoreCase(msgType)) {
            cursor = context.getContentResolver().query(uri, THREAD_ID_PROJECTION,
                    null, null, null);

        } else if ("cmas".equalsIgnoreCase(msgType)) {
            cursor = context.getContentResolver().query(uri, THREAD_ID_PROJECTION,
                    null, null, null);

        } else if ("chat".equalsIgnoreCase(msgType)) {
            cursor = context.getContentResolver().query(uri, THREAD_ID_PROJECTION,
                    null, null, null);

        } else if ("ft".equalsIgnoreCase(msgType)) {
            cursor = context.getContentResolver().query(uri, THREAD_ID_PROJECTION,
                    null, null, null);
        }

        if (cursor == null) {
            return THREAD_NONE;
        }

        long threadId;
        try {
            if (cursor.moveToFirst()) {
                threadId = cursor.getLong(cursor.getColumnIndex(THREAD_ID));
            } else {
                threadId = THREAD_NONE;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d(TAG, "threadId = " + threadId);
        return threadId;
    }

    /**
     * Checks the mms-sms thread with this _id and any IM thread whose normal_thread_id matches,
     * and reports muted if either has is_mute > 0. A null context returns false. Query exceptions
     * are logged, and whatever values were read before the failure decide the result.
     */
    public static boolean isMuteThread(final Context context, long threadId) {
        if (context == null) {
            return false;
        }

        Cursor cursor = null;
        Cursor IMcursor = null;
        final String THREADS_PROJECTION[] = { "is_mute" };
        int is_mute = 0, IM_is_mute = 0;
        try {
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(Uri.withAppendedPath(Telephony.MmsSms.CONTENT_URI,
                    "threads"), THREADS_PROJECTION, "_id=" + threadId, null, null);

            IMcursor = resolver.query(IMThreadsUri, THREADS_PROJECTION, "normal_thread_id="
                    + threadId, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                is_mute = cursor.getInt(cursor.getColumnIndex("is_mute"));
            }

            if (IMcursor != null && IMcursor.moveToFirst()) {
                IM_is_mute = IMcursor.getInt(IMcursor.getColumnIndex("is_mute"));
            }

        } catch (SQLiteException e) {
            Log.e(TAG, "isMuteThread thread_id=" + threadId, e);

        } catch (Exception e) {
            Log.e(TAG, "isMuteThread exception e : " + e.getMessage());

        } finally {
            // The isClosed check lets the finally block run safely after any of the earlier exits.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (IMcursor != null && !IMcursor.isClosed()) {
                IMcursor.close();
            }
        }

        return is_mute > 0 || IM_is_mute > 0;
    }

    /**
     * Builds one delete per id by appending it to SAEventType.URI[msgType] and applies them as a
     * single batch on TP_AUTHORITY[msgType]. msgType must be a valid index into both arrays.
     */
    public static int deleteMessage(Context context, int msgType, long[] msgIds) {
        Uri uri = SAEventType.URI[msgType];
        final ArrayList<ContentProviderOperation> delList =
                new ArrayList<ContentProviderOperation>();
        Uri delUri;
        for (long id : msgIds) {
            delUri = Uri.withAppendedPath(uri, Long.toString(id));
            delList.add(ContentProviderOperation.newDelete(delUri).build());
        }

        ContentProviderResult[] listResult = null;
        try {
            listResult = context.getContentResolver().applyBatch(TP_AUTHORITY[msgType],
                    delList);
        } catch (RemoteException e) {
            Log.d(TAG, "deleteMessage  RemoteException : " + e.getMessage());
        } catch (OperationApplicationException e) {
            Log.d(TAG, "deleteMessage  OperationApplicationException : " + e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "deleteMessage Exception : " + e.getMessage());
        }
        // A successful batch yields one result per operation, so the count equals msgIds.length
        // even if some rows did not exist. Any caught exception returns 0, and an empty id array
        // gives 0.
        if (listResult == null) {
            Log.d(TAG, "deleteMessage fail, listResult is null");
            return 0;
        } else {
            Log.d(TAG, "deleteMessage result cnt " + listResult.length +
                    " list cnt " + msgIds.length);
            return listResult.length;
        }
    }

    /**
     * Reads the TP_DBVer integer from the telephony provider package's manifest metadata; returns
     * 0 when the package is missing, it has no metadata or the key is absent.
     */
    private static int queryTPDbVersion(Context context) {
        int version = 0;
        try {

            final PackageManager pm = context.getPackageManager();

            ApplicationInfo appInfo;
            appInfo = pm.getApplicationInfo("com.android.providers.telephony",
                    PackageManager.GET_META_DATA);

            if (appInfo != null) {
                Bundle bundle = appInfo.metaData;
                if (bundle != null) {
                    version = bundle.getInt("TP_DBVer", 0);
                }

                Log.d(TAG, "version = " + version);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "queryDbVersion : " + e.getMessage());
        }
        return version;
    }

    /**
     * Compares the provider DB version with the threshold for the running release: P and later
     * need 305, O_MR1 needs 254, O needs 210, and anything older returns false. For example, SDK
     * 27 with version 260 returns true, while SDK 28 with 260 returns false.
     */
    public static boolean isChatBotExist(Context context) {
        int mmsVersion = queryTPDbVersion(context);

        boolean isSupport = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            isSupport = (mmsVersion >= SUPPORT_IS_BOT_DATABASE_VERSION_P_OS);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            isSupport = (mmsVersion >= SUPPORT_IS_BOT_DATABASE_VERSION_O_MR1);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            isSupport = (mmsVersion >= SUPPORT_IS_BOT_DATABASE_VERSION_O_OS);
        }

        return isSupport;
    }
}
