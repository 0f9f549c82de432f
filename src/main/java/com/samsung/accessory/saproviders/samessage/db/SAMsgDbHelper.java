/*
 * Static query helpers over the platform messaging content providers. Each method asks the
 * ContentResolver for rows of a URI, usually newest first by date and then _id, and either returns
 * the Cursor or reads it and builds a result. Methods that return a Cursor leave closing it to the
 * caller, while methods that open and read their own cursor close it in a finally block. Message
 * kinds are integer indexes into the SAEventType arrays (TOKEN, URI, MESSAGE_DATA_PROJECTION,
 * RESET_SELECTION), so one index must pick a URI, projection and token that match. addTypeToId
 * expects the caller's projection to put its columns in the order given by the *_COLUMN constants.
 * Many methods check for a null context or catch query exceptions and return null, false or an
 * empty value instead.
 */
package com.samsung.accessory.saproviders.samessage.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.accessory.saproviders.R;
import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.data.SAMessageData;
import com.samsung.accessory.saproviders.samessage.event.SAEventType;
import com.samsung.accessory.saproviders.samessage.event.SAMsgItem;
import com.samsung.accessory.saproviders.samessage.messaging.mms.pdu.EncodedStringValue;
import com.samsung.accessory.saproviders.samessage.messaging.mms.pdu.PduPersister;
import com.samsung.accessory.saproviders.samessage.sync.SASapServiceManager;

import java.util.ArrayList;

public class SAMsgDbHelper {
    public static final String TAG = "GM/MsgDbHelper";
    /**
     * Columns read from an MMS message's addr sub-table. getMmsAddress reads index 0 as the stored
     * address text and index 1 as its charset, so the order must stay as it is.
     */
    private static final String[] ADDRESS_PROJECTION = {
        "address", "charset"
    };
    /**
     * Positions that addTypeToId reads by index, so the projection behind its cursor must list the
     * columns in this order. For the TOKEN[7] kind, the value at index 3 is read as a date.
     */
    public static final int ID_COLUMN = 0;
    public static final int READ_COLUMN = 1;
    public static final int BOX_TYPE_COLUMN = 2;
    public static final int MSG_TYPE_COLUMN = 3;
    public static final int PROTOCOL_COLUMN = 4;
    public static final int DATE_TIME_COLUMN = 5;

    /**
     * INBOX picks the log label in addTypeToId. SENT_MSG is the type that getMmsAddress compares
     * against when it chooses which address type to query.
     */
    public static final int INBOX = 1;
    public static final int SENTBOX = 2;
    public static final int SENT_MSG = 3;

    /**
     * Returns at most 300 rows, newest date first with _id breaking ties, because the LIMIT is
     * appended to the sort order text. The selection is used without arguments. A
     * SecurityException or any other exception leaves the result null, and the caller must close
     * the cursor.
     */
    public static Cursor getUnreadCursors(Context context, Uri uri, String[] projection, String selection) {
        Cursor cursor = null;
        if (context == null) {
            return cursor;
        }

        try {
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(uri, projection,
                    selection, null,
                    "date DESC,_id DESC LIMIT 300");
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "getUnreadCursors e : " + e.getMessage());
        }

        return cursor;
    }

    /**
     * Runs the same query as the four-argument form but binds lastId as the only selection
     * argument, so a non-empty selection must hold exactly one ? placeholder. When the selection
     * is empty the argument is dropped, so a bare query is never paired with a stray argument.
     */
    public static Cursor getUnreadCursors(Context context, Uri uri, String[] projection, String selection, long lastId) {
        Cursor cursor = null;
        if (context == null) {
            return cursor;
        }

        String[] selectionArgs = new String[] {String.valueOf(lastId)};
        if (TextUtils.isEmpty(selection)) {
            selectionArgs = null;
        }

        try {
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(uri, projection,
                    selection, selectionArgs,
                    "date DESC,_id DESC LIMIT 300");
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "getUnreadCursors with _id e : " + e.getMessage());
        }

        return cursor;
    }

    /**
     * The caller supplies the whole sort order, including any LIMIT. Only IllegalStateException
     * and SecurityException are caught, so other exceptions reach the caller.
     */
    public static Cursor getUnreadCursors(Context context, Uri uri, String[] projection, String selection, String sortOrder) {
        Cursor cursor = null;
        if (context == null) {
            return cursor;
        }

        ContentResolver resolver = context.getContentResolver();
        try {
            cursor = resolver.query(uri, projection, selection,
                    null, sortOrder);
        } catch (IllegalStateException e) {
            Log.e(TAG, "getUnreadCursors() IllegalStateException = " + e);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * Chooses a row limit by kind, comparing token strings: TOKEN[0] and TOKEN[8] get 100 rows,
     * and TOKEN[1] and TOKEN[7] get 300. The selection must hold two placeholders, filled in order
     * with lastId and installTime. For example, lastId 42 and installTime 1000 bind as "42" and
     * "1000".
     */
    public static Cursor getSentCursors(Context context, Uri uri, int accessoryMsgType, String[] projection,
            String selection,  long lastId, long installTime) {
        Cursor cursor = null;
        String sortOrder = null;
        if (context == null) {
            return cursor;
        }

        if (SAEventType.TOKEN[0].equals(SAEventType.TOKEN[accessoryMsgType])
                || SAEventType.TOKEN[8].equals(SAEventType.TOKEN[accessoryMsgType])) {
            sortOrder = "date DESC,_id DESC LIMIT 100";
        } else if (SAEventType.TOKEN[1].equals(SAEventType.TOKEN[accessoryMsgType])
                || SAEventType.TOKEN[7].equals(SAEventType.TOKEN[accessoryMsgType])) {
            sortOrder = "date DESC,_id DESC LIMIT 300";
        }
        // limit holds the whole ORDER BY text including the LIMIT clause, and it is passed as the
        // sort order argument.
        String limit = sortOrder.toString();

        ContentResolver resolver = context.getContentResolver();
        try {
            cursor = resolver.query(uri, projection, selection,
                    new String[]{String.valueOf(lastId), String.valueOf(installTime)},
                    limit);
        } catch (IllegalStateException e) {
            Log.e(TAG, "getSentCursors() IllegalStateException = " + e);
        }
        return cursor;
    }

    /**
     * Uses the same kind-based limit as getSentCursors, but the caller passes its own selection
     * arguments, whose count must match the placeholders in the selection. Only
     * IllegalStateException is caught.
     */
    public static Cursor getSentMsgByMDC(Context context, Uri uri, int accessoryMsgType, String[] projection,
            String selection,  String[] selectionArgs) {
        Cursor cursor = null;
        String sortOrder = null;
        if (context == null) {
            return cursor;
        }

        if (SAEventType.TOKEN[0].equals(SAEventType.TOKEN[accessoryMsgType])
                || SAEventType.TOKEN[8].equals(SAEventType.TOKEN[accessoryMsgType])) {
            sortOrder = "date DESC,_id DESC LIMIT 100";
        } else if (SAEventType.TOKEN[1].equals(SAEventType.TOKEN[accessoryMsgType])
                || SAEventType.TOKEN[7].equals(SAEventType.TOKEN[accessoryMsgType])) {
            sortOrder = "date DESC,_id DESC LIMIT 300";
        }
        String limit = sortOrder.toString();

        ContentResolver resolver = context.getContentResolver();
        try {
            cursor = resolver.query(uri, projection, selection,
                    selectionArgs, limit);
        } catch (IllegalStateException e) {
            Log.e(TAG, "getSentMsgByMDC() IllegalStateException = " + e);
        }
        return cursor;
    }

    /**
     * Unlike the sent queries, every kind other than TOKEN[0] and TOKEN[8] falls through to the
     * 300-row limit, so sortOrder is always set. lastId is bound as the single selection argument.
     */
    public static Cursor getRecvCursors(Context context, Uri uri, int accessoryMsgType,
            String[] projection, String selection, long lastId) {
        Cursor cursor = null;
        String sortOrder;
        if (context == null) {
            return cursor;
        }

        if (SAEventType.TOKEN[0].equals(SAEventType.TOKEN[accessoryMsgType])
                || SAEventType.TOKEN[8].equals(SAEventType.TOKEN[accessoryMsgType])) {
            sortOrder = "date DESC,_id DESC LIMIT 100";
        } else {
            sortOrder = "date DESC,_id DESC LIMIT 300";
        }
        String limit = sortOrder.toString();

        ContentResolver resolver = context.getContentResolver();
        try {
            cursor = resolver.query(uri, projection,
                    selection, new String[] {String.valueOf(lastId)}, limit);
        } catch (IllegalStateException e) {
            Log.e(TAG, "getRecvCursors() IllegalStateException = " + e);
        }
        return cursor;
    }

    /**
     * Looks up one row by appending the id to the selection as literal SQL, and an empty selection
     * makes the id the whole filter. For example, selection "read = 0" with itemId 5 becomes "read
     * = 0 AND _id=5". A selection that uses OR needs its own parentheses, since AND binds tighter.
     * No exceptions are caught here.
     */
    public static Cursor getCursorById(Context context, Uri uri, String[] projection, String selection, long itemId) {
        Cursor cursor = null;
        if (context == null) {
            return cursor;
        }

        ContentResolver resolver = context.getContentResolver();
        if (TextUtils.isEmpty(selection)) {
            cursor = resolver.query(uri, projection, "_id=" + itemId, null, null);
        } else {
            cursor = resolver.query(uri, projection, selection + " AND _id=" + itemId, null, null);
        }
        return cursor;
    }

    /**
     * Follows the same pattern as getCursorById but filters on group_id. For example, groupId 3
     * with an empty selection gives "group_id=3".
     */
    public static Cursor getCursorByGroupId(Context context, Uri uri, String[] projection, String selection, long groupId) {
        Cursor cursor = null;
        if (context == null) {
            return cursor;
        }

        ContentResolver resolver = context.getContentResolver();
        if (TextUtils.isEmpty(selection)) {
            cursor = resolver.query(uri, projection, "group_id=" + groupId, null, null);
        } else {
            cursor = resolver.query(uri, projection, selection + " AND group_id=" + groupId, null, null);
        }
        return cursor;
    }

    /**
     * Turns each cursor row into an SAMsgItem whose mTokenId is the kind's TOKEN string with the
     * row id appended. Extra fields depend on the kind: TOKEN[0] reads index 3 into mMmsType,
     * TOKEN[1] reads protocol and date from indexes 4 and 5, TOKEN[7] reads index 3 as the date,
     * and TOKEN[8] reads index 3 into mMmsType. A null cursor gives null, and an empty one gives
     * an empty list without logging. The cursor is left open for the caller.
     */
    public static ArrayList<SAMsgItem> addTypeToId(Cursor cursor, int msgType, int folderType) {
        if (cursor == null) {
            return null;
        }

        ArrayList<SAMsgItem> dates = new ArrayList<SAMsgItem>();
        StringBuffer dumpString = new StringBuffer();

        try {
            // moveToFirst restarts from the first row whatever position the caller left the cursor
            // in.
            if (cursor.moveToFirst()) {
                if (folderType == INBOX) {
                    dumpString.append("Inbox ");
                    dumpString.append("unread ");
                } else {
                    dumpString.append("Sentbox ");
                }
                dumpString.append(SAEventType.TOKEN[msgType]);
                dumpString.append(" id = [");

                do {
                    SAMsgItem msgItem = new SAMsgItem();

                    long itemId = cursor.getLong(ID_COLUMN);
                    msgItem.mType = msgType;
                    msgItem.mMsgId = itemId;
                    msgItem.mTokenId = SAEventType.TOKEN[msgType] + itemId;
                    // mMmsType starts at 0 and is overwritten only for the kinds that read it.
                    msgItem.mMmsType = 0;
                    msgItem.mBoxType = cursor.getInt(BOX_TYPE_COLUMN);
                    msgItem.mRead = cursor.getInt(READ_COLUMN);
                    if (SAEventType.TOKEN[0].equals(SAEventType.TOKEN[msgType])) {
                        msgItem.mMmsType = cursor.getInt(MSG_TYPE_COLUMN);
                    }
                    if (SAEventType.TOKEN[1].equals(SAEventType.TOKEN[msgType])) {
                        msgItem.mProtocol = cursor.getInt(PROTOCOL_COLUMN);
                        msgItem.mDateTime = cursor.getLong(DATE_TIME_COLUMN);
                    }
                    if (SAEventType.TOKEN[7].equals(SAEventType.TOKEN[msgType])) {
                        msgItem.mDateTime = cursor.getLong(MSG_TYPE_COLUMN);
                        msgItem.mMsgId = itemId;
                        msgItem.mTokenId = SAEventType.TOKEN[msgType] + msgItem.mMsgId;
                    }
                    if (SAEventType.TOKEN[8].equals(SAEventType.TOKEN[msgType])) {
                        msgItem.mMmsType = cursor.getInt(MSG_TYPE_COLUMN);
                        msgItem.mMsgId = itemId;
                        msgItem.mTokenId = SAEventType.TOKEN[msgType] + msgItem.mMsgId;
                    }
                    dates.add(msgItem);
                    dumpString.append(msgItem.mMsgId + ", ");
                } while (cursor.moveToNext());
            } else {
                return dates;
            }
        } catch (SQLException e) {
            // keep the items read so far
        }
        // The log line reads like "Sentbox <token> id = [3, 7, ] size = 2". It is still written
        // when an SQLException cut the loop short.
        dumpString.append("] size = " + dates.size());
        if (dumpString != null && dumpString.toString() != null) {
            Log.d(TAG, dumpString.toString());
        }
        return dates;
    }

    /**
     * Reads the first address row of MMS message id through its addr sub-URI, querying address
     * type 151 for SENT_MSG and type 137 for any other type. The stored text is turned back into
     * bytes and decoded with the row's charset by EncodedStringValue. A null cursor or no rows
     * leads to a fallback: an empty string or the hidden_sender_address resource, depending on
     * SAAccessoryConfig. A null context is not checked.
     */
    public static String getMmsAddress(Context context, String id, int type){
        Uri.Builder builder = Telephony.Mms.CONTENT_URI.buildUpon();
        builder.appendPath(id).appendPath("addr");

        Cursor c = null;
        if (type == SENT_MSG) {
            c = context.getContentResolver().query(
                    builder.build(),
                    ADDRESS_PROJECTION,
                    "type=151",
                    null, null);
        } else {
            c = context.getContentResolver().query(
                    builder.build(),
                    ADDRESS_PROJECTION,
                    "type=137",
                    null, null);
        }

        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    String address = new String();
                    String addressStr = c.getString(0);
                    // The text is converted to bytes and paired with the charset from column 1, so
                    // that EncodedStringValue can decode it in that charset.
                    byte[] addressBytes = PduPersister.getBytes(addressStr);
                    int addressCharset = c.getInt(1);
                    address = new EncodedStringValue(addressCharset, addressBytes).getString();
                    return address;
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        String msisdn = new String();
        // Reached only when the query returned null or no rows.
        if (SAAccessoryConfig.getEnableUnknownAddressToNullInDB()) {
            msisdn = "";
        } else {
        msisdn = context.getString(R.string.hidden_sender_address);
        }
        Log.d(TAG, "getMmsAddress fail to query address type : " + type);
        return msisdn;
    }

    /**
     * Collects every type-151 address of the message in cursor order, decoding each one as the
     * single-address form does. If the query returns null or no rows, the list gets the one
     * fallback value instead, so the result always holds at least one element.
     */
    public static ArrayList<String> getMmsAddress(Context context, String id){
        Uri.Builder builder = Telephony.Mms.CONTENT_URI.buildUpon();
        ArrayList<String> addressList = new ArrayList<String>();

        builder.appendPath(id).appendPath("addr");
        Cursor c = null;
        c = context.getContentResolver().query(
                builder.build(),
                ADDRESS_PROJECTION,
                "type=151",
                null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    do {
                        String addressStr = c.getString(0);
                        byte[] addressBytes = PduPersister.getBytes(addressStr);
                        int addressCharset = c.getInt(1);
                        addressList.add(new EncodedStringValue(addressCharset, addressBytes).getString());
                    } while (c.moveToNext());

                    return addressList;
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        if (SAAccessoryConfig.getEnableUnknownAddressToNullInDB()) {
            addressList.add("");
        } else {
        addressList.add(context.getString(R.string.hidden_sender_address));
        }
        Log.d(TAG, "getMmsAddress fail to query  PduHeaders.TO");
        return addressList;
    }

    /**
     * Treats a message as deleted when the lookup by id finds no row or the query returns null. A
     * null context gives false, so a message is never reported deleted without a lookup. Query
     * exceptions are not caught here; the finally still closes any cursor.
     */
    public static boolean isDeletedMsg(Context context, Uri uri, String[] projection, long itemId) {
        Cursor cursor = null;
        if (context == null) {
            return false;
        }

        try {
            // An empty selection makes getCursorById filter on the id alone.
            cursor = getCursorById(context, uri, projection, "", itemId);
            if (cursor == null) {
                return true;
            }

            if (cursor.getCount() > 0) {
                Log.d(TAG, "isDeletedMsg Cursor is not zero msgId = " + itemId);
                return false;
            } else {
                Log.d(TAG, "isDeletedMsg Cursor is zero  msgId = " + itemId);
                return true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reports unread only when a row with read = 0 and the given id exists. A null context or a
     * null cursor gives false. Only getCount is used, so no column of the projection is read.
     */
    public static boolean isUnreadMsg(Context context, Uri uri, String[] projection, long itemId) {
        Cursor cursor = null;
        if (context == null) {
            return false;
        }

        try {
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(uri, projection,
                    "read = 0 AND _id=" + itemId, null, null);

            if (cursor == null) {
                return false;
            }

            if (cursor.getCount() > 0) {
                Log.d(TAG, "isUnreadMsg Cursor is not zero msgId = " + itemId);
                return true;
            } else {
                Log.d(TAG, "isUnreadMsg Cursor is zero  msgId = " + itemId);
                return false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Checks whether the provider's result for uri has a column named strColumn, comparing names
     * with a case-sensitive equals. Any exception, including one from a null context, is printed
     * and gives false.
     */
    public static boolean findExistColumnInTable(Context context, Uri uri, String strColumn) {
        Cursor cursor = null;

        try {
            ContentResolver resolver = context.getContentResolver();
            // matches no rows; only the column names are needed
            cursor = resolver.query(uri, null,
                    "rowid = 0", null, null);

            String[] columnNames = null;
            if (cursor != null) {
                columnNames = cursor.getColumnNames();
            }

            if (columnNames != null) {
                for (String columnName : columnNames) {
                    if (columnName != null && columnName.equals(strColumn)) {
                        Log.d(TAG, "findExistColumnInTable, this column exist : " + strColumn);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Queries the threads URI with the query parameters simple=true and integrated=true for
     * conversation ids whose read flag is 0. Any exception, including one from a null context,
     * gives null, and the caller closes the cursor.
     */
    public static Cursor getHasUnreadMsgThreadId(Context context  ) {
        Cursor cursor = null;
        final String SIMPLE = "simple";
        final String INTEGRATED = "integrated";
        final Uri CONTENT_URI = Telephony.Threads.CONTENT_URI;
        final Uri CONVERSATIONS_URI =
                CONTENT_URI.buildUpon()
                        .appendQueryParameter(SIMPLE, "true")
                        .appendQueryParameter(INTEGRATED, "true")
                        .build();
        String[] projection = new String[] { "_id" };

        try
        {
            cursor = context.getContentResolver().query(
                    CONVERSATIONS_URI,
                    projection,
                    "read = 0",
                    null,
                    null);
        }catch (Exception e){
            Log.e(TAG, "getHasUnreadMsgThreadId e : " + e.getMessage());
        }
        return cursor;
    }

    /**
     * Finds the thread_id of unread SMS rows whose address starts with either of two prefixes. The
     * LIKE patterns are bound as arguments, and their trailing % matches any suffix. Any exception
     * gives null.
     */
    public static Cursor getUnReadCMASThreadId(Context context) {
        Cursor cursor = null;
        final Uri CONTENT_URI = Telephony.Sms.CONTENT_URI;
        String[] projection = new String[] { "thread_id" };
        String selection = " read = 0 AND (address LIKE ? OR address LIKE ?)";
        String[] selectionArgs = {"#CMAS#%", "#Emergency Alert#%" };

        try{
            cursor = context.getContentResolver().query(
                        CONTENT_URI ,
                        projection,
                        selection,
                        selectionArgs,
                        null);
        }catch (Exception e){
            Log.e(TAG, "getUnReadCMASThreadId e : " + e.getMessage());
        }
        return cursor;
    }

    /**
     * Finds the highest _id that matches the selection by sorting _id in descending order with
     * LIMIT 1. Returns 0 when there is no row, the cursor is null, or a SecurityException occurs.
     */
    public static long getLastMessageId(Context context, Uri uri, String selection){
        Cursor cursor = null;
        long lastId = 0L;
        try {
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(
                uri,
                new String[] { "_id" },
                selection,
                null,
                "_id DESC LIMIT 1");
            if (cursor != null && cursor.moveToFirst()) {
                lastId = cursor.getInt(0);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d(TAG, "getLastId uri : " + uri.toString() + " lastId : " + lastId);

        return lastId;
    }
    /**
     * Checks which of the given ids still exist under the kind's URI through an _id IN filter
     * built from the joined list; for example, ids 4 and 9 give "_id IN (4,9)". Returns the ids
     * found, newest first. Returns null when the kind has no URI, no row matches, or the query
     * throws.
     */
    public static ArrayList<Long> getAllMsgByIds(Context context, int msgType, ArrayList<Long> msgIds) {
        Cursor cursor = null;
        ArrayList<Long> idList = null;

        Uri uri = SAEventType.URI[msgType];

        if (uri == null) {
            return idList;
        }

        String[] projection = new String[] {"_id"};
        String selection = "_id IN (" + TextUtils.join(",", msgIds) + ")";
        String sortOrder = "date DESC, _id DESC";

        try {
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(uri, projection, selection, null, sortOrder);

            if (cursor != null && cursor.getCount() > 0) {
                idList = new ArrayList<Long>();
                // The cursor starts before its first row, so moveToNext visits every row.
                while (cursor.moveToNext()) {
                    idList.add(cursor.getLong(0));
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "getAllMsg type : " + msgType + " e : " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return idList;
    }

    /**
     * Fetches one row by id and wraps it in SAMessageData, choosing columns by kind. Kind 0 reads
     * msg_box and m_id, kinds 7 and 8 read type and imdn_message_id, and every other kind reads
     * type and address. Returns null for a kind without a URI or projection, an id of 0 or less,
     * no matching row, or any exception.
     */
    public static SAMessageData getMessageDataById(Context context, int msgType, long itemId) {
        Cursor cursor = null;
        SAMessageData data = null;
        String id = null;
        String protocol = null;
        long date = 0;
        int boxType = 0;

        Uri uri = SAEventType.URI[msgType];
        if (uri == null || itemId <= 0) {
            return data;
        }

        String[] projection = SAEventType.MESSAGE_DATA_PROJECTION[msgType];
        String selection = "_id = " + itemId;

        if (projection == null) {
            return data;
        }

        if (msgType == 1) {
            // For example, itemId 8 gives "_id = 8 AND (protocol is null OR protocol = 0)".
            selection += " AND (protocol is null OR protocol = 0)";
        }

        String boxStr = (msgType == 0) ? "msg_box" : "type";

        try {
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(uri, projection, selection, null, null);
            // Only the first matching row is used.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                // Columns are looked up by name, so MESSAGE_DATA_PROJECTION[msgType] must contain
                // every column that the chosen branch reads.
                int itemIndex = cursor.getColumnIndex("_id");
                int msgId = cursor.getInt(itemIndex);

                int dateIndex = cursor.getColumnIndex("date");
                date = cursor.getLong(dateIndex);

                int boxIndex = cursor.getColumnIndex(boxStr);
                boxType = cursor.getInt(boxIndex);

                if (msgType == 0) {
                    int mIdIndex = cursor.getColumnIndex("m_id");
                    id = cursor.getString(mIdIndex);
                    data = new SAMessageData(msgId, date, boxType, id);
                } else if (msgType != 7 && msgType != 8) {
                    int protocolIndex = cursor.getColumnIndex("address");
                    protocol = cursor.getString(protocolIndex);
                    data = new SAMessageData(msgId, protocol, date, boxType);
                } else {
                    int mIdIndex = cursor.getColumnIndex("imdn_message_id");
                    id = cursor.getString(mIdIndex);
                    data = new SAMessageData(msgId, date, boxType, id);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "getMessageData type : " + boxStr + " e : " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return data;
    }

    /**
     * Lists up to 300 of the newest rows for the kind as MessageSet entries of id and date.
     * installedTime is bound as the single argument of the kind's RESET_SELECTION. Kind 5, or a
     * kind without a URI, gives null. An exception gives the list built so far, which may be
     * empty, rather than null.
     */
    public static ArrayList<SASapServiceManager.MessageSet> getAllLatestMsg(Context context, int msgType, long installedTime) {
        Cursor cursor = null;
        ArrayList<SASapServiceManager.MessageSet> idList = null;

        Uri uri = SAEventType.URI[msgType];
        if (uri == null || msgType == 5) {
            return idList;
        }

        idList = new ArrayList<SASapServiceManager.MessageSet>();
        String[] projection = new String[] {"_id", "date"};
        String selection = SAEventType.RESET_SELECTION[msgType];
        String sortOrder = "date DESC,_id DESC LIMIT 300";
        try {
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(uri, projection, selection,
                    new String[] {String.valueOf(installedTime)}, sortOrder);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    SASapServiceManager.MessageSet msg = new SASapServiceManager.MessageSet();
                    int itemIndex = cursor.getColumnIndex("_id");
                    msg.mMsgType = msgType;
                    msg.mItemId = cursor.getInt(itemIndex);
                    int dateIndex = cursor.getColumnIndex("date");
                    // Only kind 0 is scaled: a stored 5 becomes 5000, while other kinds keep the
                    // stored value.
                    if (msgType == 0) {
                        // stored in seconds, converted to milliseconds
                        msg.mDate = cursor.getLong(dateIndex) * 1000L;
                    } else {
                        msg.mDate = cursor.getLong(dateIndex);
                    }
                    idList.add(msg);
                }
                Log.d(TAG, "type : " + msgType + ", cnt : " + cursor.getCount());
            }
        } catch (Exception e) {
            Log.d(TAG, "getAllLatestMsg type : " + msgType + ", e : " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return idList;
    }
}
