/*
 * Groups reads and writes of the message event rows behind SAMsgAccessoryProvider into static
 * ContentResolver calls, keyed by a row's type and msg_id. Query methods return raw cursors over
 * ALL_PROJECTION. cursorToMsgItem and cursorToMsgItemList turn those cursors into SAMsgItem
 * objects using the fixed column indexes declared here, so the projection and those indexes must
 * change together. Writes either run a list of ContentProviderOperation through applyBatch or
 * issue a single update or delete with a msg_id IN (...) selection. Most methods log failures and
 * report them as null, -1 or a short count instead of throwing, and deleteOldEvent caps each type
 * at MAX_ITEM_CNT rows.
 */
package com.samsung.accessory.saproviders.samessage.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.data.SAMessageData;
import com.samsung.accessory.saproviders.samessage.event.SAEventType;
import com.samsung.accessory.saproviders.samessage.event.SAMsgItem;
import com.samsung.accessory.saproviders.samessage.event.SANewMsgItem;
import com.samsung.accessory.saproviders.samessage.providers.SAMsgAccessoryProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SAAccessoryDbHelper {
    public static final String TAG = "GM/AccessoryDbHelper";

    /**
     * Filters for the EventType argument of getEventCursors and getUnreadEventCursors. ALL_EVENT
     * ignores the sync column and UNSYNC_EVENT selects sync=0. Any other value, SYNC_EVENT
     * included, selects sync=1.
     */
    public static final int ALL_EVENT    = 0;
    public static final int SYNC_EVENT   = 1;
    public static final int UNSYNC_EVENT = 2;
    /**
     * Selection fragments joined with " AND ". MSG_ID_CONSTRAINT and MSG_TYPE_CONSTRAINT end in
     * '=' and need a number appended, e.g. MSG_TYPE_CONSTRAINT + 1 gives "type=1". The others are
     * complete clauses.
     */
    private static final String MSG_ID_CONSTRAINT        = "msg_id=";
    private static final String MSG_UNREAD_CONSTRAINT    = "read=0";
    private static final String MSG_READ_CONSTRAINT      = "read=1";
    private static final String MSG_TYPE_CONSTRAINT      = "type=";
    private static final String MSG_SYNC_CONSTRAINT      = "sync=1";
    private static final String MSG_UNSYNC_CONSTRAINT   = "sync=0";
    // max number of message items kept and returned per type
    private static final int MAX_ITEM_CNT                = 300;

    /**
     * These are positions inside ALL_PROJECTION, not table column numbers: msg_id is 0 and
     * box_type is 6. Position 2 (address) has no constant because neither cursor converter reads
     * it. Reordering ALL_PROJECTION shifts every one of these.
     */
    public static final int MSG_ID_COLUMN                = 0;
    public static final int TYPE_COLUMN                  = 1;
    public static final int MMS_TYPE_COLUMN              = 3;
    public static final int READ_COLUMN                  = 4;
    public static final int DATE_TIME_COLUMN             = 5;
    public static final int BOX_TYPE_COLUMN              = 6;

    /**
     * Column list shared by the cursor-returning queries. Any cursor handed to cursorToMsgItem or
     * cursorToMsgItemList must come from a query with exactly this projection, or the index
     * constants read the wrong columns.
     */
    private static final String[] ALL_PROJECTION     = {
        "msg_id",
        "type",
        "address",
        "mms_type",
        "read",
        "date_time",
        "box_type"
    };

// get one message item by msg_id and convert to locally ID
    public static SAMsgItem getMsgItem(Context context, int msgType, int id) {
        // The int id widens to long for getCursorById. cursorToMsgItem closes the cursor and
        // yields null when the cursor is null or no row matches.
        Cursor cursor = getCursorById(context, msgType, id);
        return cursorToMsgItem(cursor);
    }

    /**
     * The limit rides on the sort-order string, so the provider receives e.g. "date_time DESC,
     * msg_id DESC LIMIT 300" and returns at most the 300 newest rows, with ties on date_time
     * broken by the higher msg_id. A null context or an SQLException leaves the result null, so
     * callers must check it. The caller owns a returned cursor and must close it.
     */
    public static Cursor getEventCursors(Context context, int type, int EventType) {
        Cursor cursor = null;
        if (context != null) {
            try {
                if (EventType == ALL_EVENT) {
                    cursor = context.getContentResolver().query(
                            SAMsgAccessoryProvider.CONTENT_URI,
                            ALL_PROJECTION,
                            MSG_TYPE_CONSTRAINT + type,
                            null,
                            "date_time DESC, msg_id DESC LIMIT " + MAX_ITEM_CNT);
                }
                else if (EventType == UNSYNC_EVENT) {
                    cursor = context.getContentResolver().query(
                            SAMsgAccessoryProvider.CONTENT_URI,
                            ALL_PROJECTION,
                            MSG_TYPE_CONSTRAINT + type + " AND " + MSG_UNSYNC_CONSTRAINT,
                            null,
                            "date_time DESC, msg_id DESC LIMIT " + MAX_ITEM_CNT);
                }
                else {
                    cursor = context.getContentResolver().query(
                            SAMsgAccessoryProvider.CONTENT_URI,
                            ALL_PROJECTION,
                            MSG_TYPE_CONSTRAINT + type + " AND " + MSG_SYNC_CONSTRAINT,
                            null,
                            "date_time DESC, msg_id DESC LIMIT " + MAX_ITEM_CNT);
                }
            } catch (SQLException e) {
            }
        }
        return cursor;
    }

    /**
     * Same filtering and cap as getEventCursors, with read=0 added to every branch. Here any
     * Exception is caught and logged, not only SQLException, and the result is still null.
     */
    public static Cursor getUnreadEventCursors(Context context, int type, int EventType) {
        Cursor cursor = null;
        if (context != null) {
            try {
                // Built once so each branch only appends its sync clause, e.g. type 2 with
                // UNSYNC_EVENT gives "type=2 AND read=0 AND sync=0".
                String selection = MSG_TYPE_CONSTRAINT + type + " AND " + MSG_UNREAD_CONSTRAINT;
                if (EventType == ALL_EVENT) {
                    cursor = context.getContentResolver().query(
                            SAMsgAccessoryProvider.CONTENT_URI,
                            ALL_PROJECTION,
                            selection,
                            null,
                            "date_time DESC,msg_id DESC LIMIT " + MAX_ITEM_CNT);
                }
                else if (EventType == UNSYNC_EVENT) {
                    cursor = context.getContentResolver().query(
                            SAMsgAccessoryProvider.CONTENT_URI,
                            ALL_PROJECTION,
                            selection + " AND " + MSG_UNSYNC_CONSTRAINT,
                            null,
                            "date_time DESC,msg_id DESC LIMIT " + MAX_ITEM_CNT);
                }
                else {
                    cursor = context.getContentResolver().query(
                            SAMsgAccessoryProvider.CONTENT_URI,
                            ALL_PROJECTION,
                            selection + " AND " + MSG_SYNC_CONSTRAINT,
                            null,
                            "date_time DESC,msg_id DESC LIMIT " + MAX_ITEM_CNT);
                }
            } catch (Exception e) {
                Log.d(TAG, "getUnreadEventCursors e : " + e.getMessage());
            }
        }
        return cursor;
    }

    /**
     * Spans every type, since no type clause is added. Ties on date_time are broken by the _id
     * column instead of msg_id. _id is used only for ordering and is not among the returned
     * columns.
     */
    public static Cursor getReadEventCursors(Context context) {
        Cursor cursor = null;
        if (context != null) {
            try {
                cursor = context.getContentResolver().query(
                        SAMsgAccessoryProvider.CONTENT_URI,
                        ALL_PROJECTION,
                        MSG_READ_CONSTRAINT,
                        null,
                        "date_time DESC,_id DESC LIMIT " + MAX_ITEM_CNT);
            } catch (SQLException e) {
            }
        }
        return cursor;
    }

    /**
     * Returns read rows of one type that are not yet synced, e.g. type 1 gives "type=1 AND read=1
     * AND sync=0". The result is null on a missing context or an SQLException.
     */
    public static Cursor getUnsyncedReadEventCursors(Context context, int type) {
        Cursor cursor = null;
        if (context != null) {
            try {
                cursor = context.getContentResolver().query(
                        SAMsgAccessoryProvider.CONTENT_URI,
                        ALL_PROJECTION,
                        MSG_TYPE_CONSTRAINT + type + " AND " + MSG_READ_CONSTRAINT + " AND " + MSG_UNSYNC_CONSTRAINT,
                        null,
                        "date_time DESC,_id DESC LIMIT " + MAX_ITEM_CNT);
            } catch (SQLException e) {
            }
        }
        return cursor;
    }

    /**
     * Mirror of getUnsyncedReadEventCursors with sync=1 in place of sync=0, under the same 300-row
     * cap and ordering.
     */
    public static Cursor getSyncedReadEventCursors(Context context, int type) {
        Cursor cursor = null;
        if (context != null) {
            try {
                cursor = context.getContentResolver().query(
                        SAMsgAccessoryProvider.CONTENT_URI,
                        ALL_PROJECTION,
                        MSG_TYPE_CONSTRAINT + type + " AND " + MSG_READ_CONSTRAINT + " AND " + MSG_SYNC_CONSTRAINT,
                        null,
                        "date_time DESC,_id DESC LIMIT " + MAX_ITEM_CNT);
            } catch (SQLException e) {
            }
        }
        return cursor;
    }

    /**
     * Converts only the first row. It closes any non-null cursor it receives, even on the early
     * return for an empty cursor, so callers cannot reuse the cursor afterwards. Returns null for
     * a null or empty cursor.
     */
    public static SAMsgItem cursorToMsgItem(Cursor cursor) {
        Cursor cur = cursor;
        SAMsgItem item = null;
        if (cur == null) {
            return item;
        }
        try {
            if (!cur.moveToFirst()) {
                return item;
            }
            item = new SAMsgItem();
            item.mMsgId = cur.getLong(MSG_ID_COLUMN);
            item.mType = cur.getInt(TYPE_COLUMN);
            // TOKEN is indexed by the stored type, so a type outside TOKEN's bounds throws
            // ArrayIndexOutOfBoundsException. Only SQLException is caught here, so that error
            // reaches the caller after the finally block has closed the cursor.
            item.mTokenId = SAEventType.TOKEN[item.mType] + item.mMsgId;

            // mms_type is read only for types 0 and 8 and forced to 0 for every other type, so
            // whatever sits in that column never reaches items of other types.
            if (item.mType == 0 || item.mType == 8) {
                item.mMmsType = cur.getInt(MMS_TYPE_COLUMN);
            }
            else {
                item.mMmsType = 0;
            }

            item.mRead = cur.getInt(READ_COLUMN);

            // date_time is copied only for type 1. For other types mDateTime keeps SAMsgItem's
            // starting value. box_type is not read here, unlike in cursorToMsgItemList.
            if (item.mType == 1) {
                item.mDateTime = cur.getLong(DATE_TIME_COLUMN);
            }
            Log.v(TAG, "addTypeToId unread " + item.mTokenId);
        }catch (SQLException e) {
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }
        return item;
    }

// convert all rows of the cursor to SAMsgItem list, convert to locally ID
    public static ArrayList<SAMsgItem> cursorToMsgItemList(Cursor cursor) {
        // Returns null for a null cursor and an empty list for a cursor with no rows. If an
        // SQLException stops the loop, the items already built are still returned. Unlike
        // cursorToMsgItem, this method leaves the cursor open, so closing it stays with the
        // caller.
        Cursor cur = cursor;
        SAMsgItem item = null;
        ArrayList<SAMsgItem> list = null;
        if (cur == null) {
            return list;
        }

        list = new ArrayList<SAMsgItem>();
        // Collects each token id followed by ", " for a single debug line, logged after the loop
        // and ending with the list size.
        StringBuffer sb = new StringBuffer();
        sb.append("unread ");
        sb.append(" id = [");

        try {
            if (!cur.moveToFirst()) {
                return list;
            }
            do {
                // Applies the same per-row rules as cursorToMsgItem (mms_type only for types 0 and
                // 8, date_time only for type 1) and also reads box_type.
                item = new SAMsgItem();
                item.mMsgId = cur.getLong(MSG_ID_COLUMN);
                item.mType = cur.getInt(TYPE_COLUMN);
                item.mTokenId = SAEventType.TOKEN[item.mType] + item.mMsgId;
                if (item.mType == 0 || item.mType == 8) {
                    item.mMmsType = cur.getInt(MMS_TYPE_COLUMN);
                }
                else {
                    item.mMmsType = 0;
                }
                item.mRead = cur.getInt(READ_COLUMN);
                item.mBoxType = cur.getInt(BOX_TYPE_COLUMN);
                if (item.mType == 1) {
                    item.mDateTime = cur.getLong(DATE_TIME_COLUMN);
                }
                list.add(item);
                sb.append(item.mTokenId + ", ");
            } while (cur.moveToNext());
        }catch (SQLException e) {
        }
        sb.append("] size = "+list.size());

        if(sb != null && sb.toString() != null) {
            Log.d(TAG, sb.toString());
        }
        return list;
    }

    /**
     * Has no sort order and no limit, and a row must match both type and msg_id. The caller owns
     * the returned cursor; getMsgItem passes it to cursorToMsgItem, which closes it.
     */
    public static Cursor getCursorById(Context context, int msgType, long msgId) {
        Cursor cursor = null;
        if (context != null) {
            try {
                cursor = context.getContentResolver().query(
                    SAMsgAccessoryProvider.CONTENT_URI,
                    ALL_PROJECTION,
                    MSG_TYPE_CONSTRAINT + msgType +" AND " + MSG_ID_CONSTRAINT + msgId,
                    null,
                    null);
            } catch (SQLException e) {
            }
        }
        return cursor;
    }

    /**
     * Inserts every item in one applyBatch call and returns the number of results. It returns 0
     * when the list is null or empty or when the batch throws. Every row gets eventType as its
     * type, whatever the item's own mType, and all rows share one sync flag.
     */
    public static int insertMsgItems(Context context, int eventType, ArrayList<SANewMsgItem>itemList, boolean sync) {

        int resultCnt = 0;
        if (itemList != null && itemList.size() > 0) {
            ContentProviderResult[] results = null;
            ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
            SANewMsgItem item = null;
            for (Iterator<SANewMsgItem> iterator = itemList.iterator(); iterator.hasNext();) {
                item = iterator.next();
                // The stored read flag is 0 unless SAAccessoryConfig.getEnableLastestReceivedMsg()
                // returns true, in which case the item's own mRead is kept.
                int msg_read = 0;
                if (SAAccessoryConfig.getEnableLastestReceivedMsg())
                    msg_read = item.mRead;
                ContentProviderOperation operation = ContentProviderOperation
                    .newInsert(SAMsgAccessoryProvider.CONTENT_URI)
                    .withValue("type", eventType)
                    .withValue("address", item.mAddress)
                    .withValue("msg_id", item.mMsgId)
                    .withValue("date_time", item.mDateTime)
                    .withValue("sync", sync)
                    .withValue("mms_type", item.mMmsType)
                    .withValue("read", msg_read)
                    .withValue("box_type", item.mBoxType)
                    .withValue("m_id", item.mMessageId)
                    .withValue("imdn_id", item.mImdnId)
                    .build();

                list.add(operation);
            } //end for

            try {
                // applyBatch hands the whole list to the provider registered under this authority
                // string, so the string has to name the provider that serves CONTENT_URI.
                results = context.getContentResolver().applyBatch("msg-accessory.GearP", list);
            } catch (RemoteException e) {
                Log.d(TAG, "insertMsgItems  RemoteException : " + e.getMessage());
            } catch (OperationApplicationException e) {
                Log.d(TAG, "insertMsgItems  OperationApplicationException : " + e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, "insertMsgItems Exception : " + e.getMessage());
            }

            // A null result means the batch threw. A length that differs from list.size() is
            // logged as a failure but is still returned as the count.
            if (results == null) {
                Log.d(TAG, "insertMsgItems fail, listResult is null");
            }
            else if (results.length == list.size()) {
                Log.d(TAG, "insertMsgItems success, result cnt " + results.length);
                resultCnt = results.length;
            }
            else {
                Log.d(TAG, "insertMsgItems fail, result cnt " + results.length + " list cnt " + list.size());
                resultCnt = results.length;
            }
        } // end if
        return resultCnt;
    }
    /**
     * Items with mType 1 and a nonzero mProtocol are checked against rows that already exist.
     * Those found are updated; all other items are inserted. The lookup matches msg_id only among
     * rows of type 1, the same type the update selects. If the lookup fails, no ids are marked for
     * update, so every item is inserted.
     */
    public static void insertEvents(Context context, int msgType, ArrayList<SANewMsgItem> itemList, boolean sync) {
        // Trace with three items: (mType 1, nonzero mProtocol, msg_id 10), (mType 1, nonzero
        // mProtocol, msg_id 11) and (mType 0, msg_id 12). Ids 10 and 11 are looked up. If only 10
        // exists as type 1, msgIdList4update becomes [10]. Item 10 then goes to updateMsgItems,
        // and items 11 and 12 go to insertMsgItems under msgType.
        if (itemList != null && itemList.size() > 0) {
            List<Long> msgIdList4call = new ArrayList<Long>();
            List<Long> msgIdList4Insert = new ArrayList<Long>();
            List<Long> msgIdList4update = new ArrayList<Long>();

            for (SANewMsgItem itemData : itemList) {
                if (itemData.mType == 1 && itemData.mProtocol != 0) {
                    msgIdList4call.add(itemData.mMsgId);
                } else {
                    msgIdList4Insert.add(itemData.mMsgId);
                }
            }
            // The lookup runs only when at least one item qualifies, so the query never gets an
            // empty IN list.
            if (msgIdList4call.size() > 0) {
                Cursor c = null;
                // Builds an IN list over the candidate ids, e.g. [10, 11] gives "msg_id IN (10,11)
                // AND type=1".
                String selection = "msg_id IN (" + TextUtils.join(",", msgIdList4call) + ")"
                        + " AND " + MSG_TYPE_CONSTRAINT + 1;

                try {
                    c = context.getContentResolver().query(SAMsgAccessoryProvider.CONTENT_URI, new String[] { "msg_id" },
                            selection, null, null);

                    if (c!= null && c.moveToFirst()) {
                        do {
                            msgIdList4update.add(c.getLong(c.getColumnIndex("msg_id")));
                        } while (c.moveToNext());
                    }
                } catch (Exception e) {
                    Log.d(TAG, "insertEvents e : " + e.getMessage());
                } finally {
                    if(c != null){
                        c.close();
                        c = null;
                    }
                }

                for (long itemData : msgIdList4call) {
                    if (!msgIdList4update.contains(itemData)) {
                        msgIdList4Insert.add(itemData);
                    }
                }
            }

            ArrayList<SANewMsgItem> updateMsgItem = new ArrayList<SANewMsgItem>();
            ArrayList<SANewMsgItem> insertMsgItem = new ArrayList<SANewMsgItem>();

            // The split matches on msg_id alone, so any item whose msg_id was found by the lookup
            // goes to the update batch, whatever mType it carries.
            for (SANewMsgItem itemData : itemList) {
                if (msgIdList4update.contains(itemData.mMsgId)) {
                    updateMsgItem.add(itemData);
                } else {
                    insertMsgItem.add(itemData);
                }
            }

            // Updates run before inserts. updateMsgItems selects rows by each item's own mType,
            // while insertMsgItems stamps every inserted row with msgType.
            int updatedCnt = updateMsgItems(context, updateMsgItem, sync);
            Log.d(TAG, "insertEvents updateMsgItem : " + updateMsgItem.size() + " updatedCnt : " + updatedCnt);

            int insertCnt = insertMsgItems(context, msgType, insertMsgItem, sync);
            Log.d(TAG, "insertEvents insertMsgItems : " + insertMsgItem.size() + " insertCnt : " + insertCnt);
        }
    }

    /**
     * Inserts one row already marked as synced and read. For eventType 0 it also sets mms_type
     * (132 when msgBoxtype is 1, else 128) and m_id. For eventType 7 or 8 it stores imdn_id. Other
     * types get neither.
     */
    public static void insertMsgRequestByGear(Context context, int eventType, long itemId, int msgBoxtype, String address, long date, String m_id, String imdn_id) {
        ContentValues values = new ContentValues();
        values.put("type", eventType);
        values.put("msg_id", itemId);
        values.put("address", address);
        values.put("date_time", date);
        values.put("sync", true);
        values.put("read", 1);
        values.put("box_type", msgBoxtype);

        if (eventType == 0) {
            if(msgBoxtype == 1){
                values.put("mms_type", 132);
            }else{
                values.put("mms_type", 128);
            }
            values.put("m_id", m_id);
        }

        if (eventType == 7 || eventType == 8) {
            values.put("imdn_id", imdn_id);
        }

        try {
            Log.d(TAG, "insertMsgRequestByGear eventType : " + eventType + ", itemId : " + itemId);
            // A null Uri from insert and any exception are both only logged. The method returns
            // nothing, so callers cannot learn whether the row was written.
            Uri result = context.getContentResolver().insert(SAMsgAccessoryProvider.CONTENT_URI, values);
            if (result == null) {
                Log.d(TAG, "insertMsgRequestByGear fail, " + eventType + ", msg id =" + itemId);
            }
        } catch (Exception e) {
            Log.d(TAG, "insertMsgRequestByGear e : " + e.getMessage());
        }
    }

    /**
     * Builds one update per item that touches only date_time and sync; read, address and the other
     * columns stay as stored. Returns the batch result count, or 0 on empty input or a thrown
     * batch.
     */
    public static int updateMsgItems(Context context, ArrayList<SANewMsgItem>itemList, boolean sync) {

        int resultCnt = 0;
        if (itemList != null && itemList.size() > 0) {
            ContentProviderResult[] results = null;
            ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
            SANewMsgItem item = null;

            for (Iterator<SANewMsgItem> iterator = itemList.iterator(); iterator.hasNext();) {
                item = iterator.next();
                // Each operation targets CONTENT_URI with the msg_id appended as a path segment
                // and also selects on the item's type and msg_id. For example, mType 1 and msg_id
                // 10 give a URI ending in "/10" with the selection "type=1 AND msg_id=10".
                Uri uri = Uri.withAppendedPath(SAMsgAccessoryProvider.CONTENT_URI, Long.toString(item.mMsgId));
                String selection = MSG_TYPE_CONSTRAINT + item.mType + " AND " + MSG_ID_CONSTRAINT + item.mMsgId;
                ContentProviderOperation operation = ContentProviderOperation
                    .newUpdate(uri)
                    .withSelection(selection, null)
                    .withValue("date_time", item.mDateTime)
                    .withValue("sync", sync)
                    .build();

                list.add(operation);
            } //end for

            try {
                results = context.getContentResolver().applyBatch("msg-accessory.GearP", list);
            } catch (RemoteException e) {
                Log.d(TAG, "updateMsgItems  RemoteException : " + e.getMessage());
            } catch (OperationApplicationException e) {
                Log.d(TAG, "updateMsgItems  OperationApplicationException : " + e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, "updateMsgItems Exception : " + e.getMessage());
            }

            if (results == null) {
                Log.d(TAG, "updateMsgItems fail, listResult is null");
            }
            else if (results.length == list.size()) {
                Log.d(TAG, "updateMsgItems success, result cnt " + results.length);
                resultCnt = results.length;
            }
            else {
                Log.d(TAG, "updateMsgItems fail, result cnt " + results.length + " list cnt " + list.size());
                resultCnt = results.length;
            }
        } // end if
        return resultCnt;
    }

    /**
     * Sets sync on every row whose msg_id is in msgIds. There is no type clause, so rows of
     * different types that share a msg_id all change. The outcome is only logged and nothing is
     * returned.
     */
    public static void updateEvents(Context context, long[] msgIds, boolean sync) {
        if (msgIds != null && msgIds.length > 0) {
            ContentProviderResult[] results = null;
            ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
            int i;
            ContentValues values = new ContentValues();
            values.put("sync", sync);
            for (i = 0; i < msgIds.length; i++) {
                Uri uri = Uri.withAppendedPath(SAMsgAccessoryProvider.CONTENT_URI, Long.toString(msgIds[i]));
                ContentProviderOperation operation = ContentProviderOperation
                    .newUpdate(uri)
                    .withSelection(MSG_ID_CONSTRAINT + msgIds[i], null)
                    .withValue("sync", sync)
                    .build();
                list.add(operation);
            }
            try {
                results = context.getContentResolver().applyBatch("msg-accessory.GearP", list);
            } catch (RemoteException e) {
                Log.d(TAG, "updateEvents sync RemoteException : " + e.getMessage());
            } catch (OperationApplicationException e) {
                Log.d(TAG, "updateEvents sync OperationApplicationException : " + e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, "updateEvents sync Exception : " + e.getMessage());
            }
            if (results == null) {
                Log.d(TAG, "updateEvents sync fail, listResult is null");
            }
            else if (results.length == list.size()){
                Log.d(TAG, "updateEvents sync success, result cnt " + results.length);
            }
            else {
                Log.d(TAG, "updateEvents sync fail, result cnt " + results.length + " list cnt " + list.size());
            }
        }
    }

    /**
     * Sets sync and read together on rows matching both eventType and msgId, and returns false
     * when no row changed. There is no try block, so an exception from update reaches the caller,
     * and a null context throws at the update call.
     */
    public static boolean updateEvent(Context context, int eventType, long msgId, boolean sync, boolean read) {
        ContentValues values = new ContentValues();
        values.put("sync", sync);
        values.put("read", read);
        int affectedCount = 0;
        boolean isSuccess = true;
        Uri uri = Uri.withAppendedPath(SAMsgAccessoryProvider.CONTENT_URI, Long.toString(msgId));
        affectedCount = context.getContentResolver().update(
            uri,
            values,
            MSG_TYPE_CONSTRAINT + eventType +" AND "+ MSG_ID_CONSTRAINT + msgId,
            null);

        if (affectedCount <= 0) {
            isSuccess = false;
            // TOKEN is indexed only on this failure path, so an out-of-range eventType throws here
            // only after an update that changed nothing.
            Log.d(TAG, "update fail, " + SAEventType.TOKEN[eventType] + ", msg id =" + msgId);
        }
        return isSuccess;
    }

    /**
     * Runs one update for the whole id list, e.g. ids [3,5] with msgType 1 give "msg_id IN (3,5)
     * AND type=1". msgIdList must be non-null because its size is read before the try. Returns the
     * affected count, or 0 if update threw. A count below the list size is logged, which also
     * happens when some ids are simply absent from the table.
     */
    public static int updateEventsByMsgIdList(Context context, int msgType, List<Long> msgIdList, boolean sync) {
        int cnt = 0;
        ContentValues values = new ContentValues();
        Log.d(TAG, "updateEvents " + SAEventType.TOKEN[msgType] + ", msgIdList size =" + msgIdList.size());
        values.put("sync", sync);
        StringBuilder selection = new StringBuilder();
        selection.append("msg_id IN (" + TextUtils.join(",", msgIdList) + ")")
                 .append(" AND ")
                 .append(MSG_TYPE_CONSTRAINT + msgType);

        // The literal segment "id" is appended rather than a msg_id; the rows are named by the
        // selection.
        Uri uri = Uri.withAppendedPath(SAMsgAccessoryProvider.CONTENT_URI,"id");

        try {
            cnt = context.getContentResolver().update(uri, values, selection.toString(), null);
        } catch (Exception e) {
            Log.d(TAG, "updateEventsByMsgIdList sync e " + e.getMessage());
        }

        if (cnt < msgIdList.size()) {
            Log.d(TAG, "updateEventsByMsgIdList sync fail, " + SAEventType.TOKEN[msgType] + ", affectCount =" + cnt);
        }

        return cnt;
    }

    /**
     * Gathers each item's msg_id and delegates to the sync-only updateEventsByMsgIdList,
     * discarding its count. Null or empty lists do nothing.
     */
    public static void updateEvents(Context context, int msgType, ArrayList<SANewMsgItem> itemList, boolean sync) {
        if (itemList != null && itemList.size() > 0) {
            List<Long> msgIdList = new ArrayList<Long>();
            for (int i = 0; i < itemList.size(); i++) {
                msgIdList.add(itemList.get(i).mMsgId);
            }
            updateEventsByMsgIdList(context, msgType, msgIdList, sync);
        }
    }

    /**
     * Same selection and logging as the public sync-only overload, but writes read together with
     * sync in a single update.
     */
    private static int updateEventsByMsgIdList(Context context, int msgType, List<Long> msgIdList, boolean sync, boolean read) {
        int cnt = 0;
        ContentValues values = new ContentValues();
        Log.d(TAG, "updateEvents " + SAEventType.TOKEN[msgType] + ", msgIdList size =" + msgIdList.size());
        values.put("sync", sync);
        values.put("read", read);

// construct the selection clause
        StringBuilder selection = new StringBuilder();
        selection.append("msg_id IN (" + TextUtils.join(",", msgIdList) + ")")
                 .append(" AND ")
                 .append(MSG_TYPE_CONSTRAINT + msgType);
        Uri uri = Uri.withAppendedPath(SAMsgAccessoryProvider.CONTENT_URI, "id");
        try {
            cnt = context.getContentResolver().update(uri, values, selection.toString(), null);
        } catch (Exception e) {
            Log.d(TAG, "updateEventsByMsgIdList sync,read e " + e.getMessage());
        }

        if (cnt < msgIdList.size()) {
            Log.d(TAG, "updateEventsByMsgIdList sync,read fail, " + SAEventType.TOKEN[msgType] + ", affectCount =" + cnt);
        }
        return cnt;
    }

    /**
     * Wrapper for SAMsgItem lists that sets sync and read through the private overload and logs
     * the affected count. Null or empty lists skip the update.
     */
    public static void updateEvents(Context context, int msgType, ArrayList<SAMsgItem> itemList, boolean sync,
            boolean read) {
        if (itemList != null && itemList.size() > 0) {
            List<Long> msgIdList = new ArrayList<Long>();
            for (int i = 0; i < itemList.size(); i++) {
                msgIdList.add(itemList.get(i).mMsgId);
            }
            int cnt = updateEventsByMsgIdList(context, msgType, msgIdList, sync, read);
            Log.d(TAG, "updateEvents sync,read " + SAEventType.TOKEN[msgType] + ", cnt =" + cnt);
        }
    }

    /**
     * Read-only variant: writes just the read column as an int and leaves sync as stored. It uses
     * the same selection shape, the same 0-on-exception result and the same shortfall logging as
     * the other overloads.
     */
    public static int updateEventsByMsgIdList(Context context, int msgType, List<Long> msgIdList,
            int read) {
        int cnt = 0;
        ContentValues values = new ContentValues();
        Log.d(TAG, "updateEvents " + SAEventType.TOKEN[msgType] + ", msgIdList size =" + msgIdList.size());
        values.put("read", read);

// construct the selection clause
        StringBuilder selection = new StringBuilder();
        selection.append("msg_id IN (" + TextUtils.join(",", msgIdList) + ")")
                .append(" AND ")
                .append(MSG_TYPE_CONSTRAINT + msgType);

        Uri uri = Uri.withAppendedPath(SAMsgAccessoryProvider.CONTENT_URI, "id");
        try {
            cnt = context.getContentResolver().update(uri, values, selection.toString(), null);
        } catch (Exception e) {
            Log.d(TAG, "updateEventsByMsgIdList read e " + e.getMessage());
        }

        if (cnt < msgIdList.size()) {
            Log.d(TAG, "updateEventsByMsgIdList read fail, " + SAEventType.TOKEN[msgType]
                    + ", affectCount =" + cnt);
        }
        return cnt;
    }

    /**
     * Collects msg_ids from the SAMsgItem entries and applies the int read value to them. Null or
     * empty lists skip the update entirely.
     */
    public static void updateEvents(Context context, int msgType, ArrayList<SAMsgItem> itemList,
            int read) {
        if (itemList != null && itemList.size() > 0) {
            List<Long> msgIdList = new ArrayList<Long>();
            for (int i = 0; i < itemList.size(); i++) {
                msgIdList.add(itemList.get(i).mMsgId);
            }
            int cnt = updateEventsByMsgIdList(context, msgType, msgIdList, read);
            Log.d(TAG, "updateEvents read " + SAEventType.TOKEN[msgType] + ", cnt =" + cnt);
        }
    }

    /**
     * Deletes through DELETE_ITEM_URI with a msg_id IN list limited to msgType. Returns -1 when
     * delete threw, else the deleted count. Any result below the list size, -1 included, is
     * logged.
     */
    public static int deleteEventByMsgIdList(Context context, int msgType, List<Long> msgIdList) {
        int result = -1;
        StringBuilder selection = new StringBuilder();
        selection.append("msg_id IN (" + TextUtils.join(",", msgIdList) + ")")
                .append(" AND ")
                .append(MSG_TYPE_CONSTRAINT + msgType);
        try {
            result = context.getContentResolver()
                    .delete(SAMsgAccessoryProvider.DELETE_ITEM_URI, selection.toString(), null);
        } catch (Exception e) {
            Log.d(TAG, "deleteEventByMsgIdList e : " + e.getMessage());
        }
        if (result < msgIdList.size()) {
            Log.d(TAG, "deleteEventByMsgIdList fail, " + SAEventType.TOKEN[msgType] + ", result ="
                    + result);
        }
        return result;
    }

    /**
     * Logs the id list and its size, then removes all of them in one deleteEventByMsgIdList call.
     * Null or empty lists do nothing.
     */
    public static void deleteEvents(Context context, int msgType, ArrayList<SAMsgItem> itemList) {
        if (itemList != null && itemList.size() > 0) {
            List<Long> msgIdList = new ArrayList<Long>();
            for (int i = 0; i < itemList.size(); i++) {
                msgIdList.add(itemList.get(i).mMsgId);
            }
            String log = "deleteEvent "
                    + SAEventType.TOKEN[msgType]
                    + " id = [";
            log += TextUtils.join(",", msgIdList);
            log += "] size = " + (itemList.size());
            Log.d(TAG, log);
            int cnt = deleteEventByMsgIdList(context, msgType, msgIdList);
            Log.d(TAG, "deleteEvents " + SAEventType.TOKEN[msgType] + ", cnt =" + cnt);
        }
    }

    /**
     * Clears through DELETE_ALL_URI with no selection. No exception is caught here, and the
     * removed count is only logged.
     */
    public static void deleteAllEvents(Context context) {
        int cnt = context.getContentResolver().delete(SAMsgAccessoryProvider.DELETE_ALL_URI, null,
                null);
        Log.d(TAG, "deleteAllEvents cnt = " + cnt);
    }

    /**
     * Sorts msg_id ascending with LIMIT 1 to read the smallest id of the type. Returns -1 when the
     * type has no rows, the cursor is null or the query throws.
     */
    public static long getMinMessageId(Context context, int type){
        Cursor cursor = null;
        long minMsgId = -1;

        try{
            String[] projection = {"msg_id"};
            cursor = context.getContentResolver().query(SAMsgAccessoryProvider.CONTENT_URI,
                                                          projection,
                                                          "type=" + type,
                                                          null,
                                                          "msg_id ASC LIMIT 1");
            if(cursor !=null && cursor.moveToNext()){
                minMsgId = cursor.getLong(0);
            }
        }catch(Exception e){
            Log.e(TAG, "getMinMessageId e : " + e.getMessage());
        }finally{
            if(cursor != null){
                cursor.close();
                cursor = null;
            }
        }
        return minMsgId;
    }

    /**
     * Mirror of getMinMessageId with descending order, so it yields the largest msg_id of the
     * type, or -1 in the same cases.
     */
    public static long getMaxMessageId(Context context, int type) {
        Cursor cursor = null;
        long maxMsgId = -1;

        try {
            String[] projection = {"msg_id"};
            cursor = context.getContentResolver().query(SAMsgAccessoryProvider.CONTENT_URI,
                                                          projection,
                                                          "type=" + type,
                                                          null,
                                                          "msg_id DESC LIMIT 1");
            if(cursor != null && cursor.moveToNext()) {
                maxMsgId = cursor.getLong(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getMaxMessageId e : " + e.getMessage());
        } finally {
            if(cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return maxMsgId;
    }

    /**
     * Returns null when no row matches or the query throws. The SAMessageData constructor used
     * depends on msgType. Type 0 passes m_id with date_time divided by 1000. Types 7 and 8 pass
     * imdn_id with date_time unchanged. Every other type passes address.
     */
    public static SAMessageData getMessageDataByItemId(Context context, int msgType, long msgId) {
        Cursor cursor = null;
        SAMessageData messageData = null;
        String[] ACC_PROJECTION = { "msg_id", "address", "date_time", "box_type",
                                    "m_id", "imdn_id" };
        String selection = "type = " + msgType + " AND msg_id = " + msgId;
        try {
            cursor = context.getContentResolver().query(SAMsgAccessoryProvider.CONTENT_URI,
                                                        ACC_PROJECTION,
                                                        selection,
                                                        null,
                                                        null);
            if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                int msgItemId = cursor.getInt(cursor.getColumnIndex("msg_id"));
                long dateTime = cursor.getLong(cursor.getColumnIndex("date_time"));
                int boxType = cursor.getInt(cursor.getColumnIndex("box_type"));

                if (msgType == 0) {
                    String mID = cursor.getString(cursor.getColumnIndex("m_id"));
                    // This is integer division, so the remainder is dropped, e.g. 1999 becomes 1.
                    dateTime = dateTime / 1000L; // convert the dateTime to sec from mill-sec
                    messageData = new SAMessageData(msgItemId, dateTime, boxType, mID);
                }
                else if(msgType == 7 || msgType == 8) {
                    String imdnId = cursor.getString(cursor.getColumnIndex("imdn_id"));
                    messageData = new SAMessageData(msgItemId, dateTime, boxType, imdnId);
                }
                else {
                    String address = cursor.getString(cursor.getColumnIndex("address"));
                    messageData = new SAMessageData(msgItemId, address, dateTime, boxType);
                }
            }
        }
        catch (Exception e) {
            Log.d(TAG, "getMessageDataByItemId type : " + msgType + " e : " + e.getMessage());
        }
        finally {
            if(cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return messageData;
    }

    /**
     * Returns msg_ids of one type, newest first, up to MAX_ITEM_CNT. It returns null, not an empty
     * list, when there are no rows or the query throws.
     */
    public static ArrayList<Long> getAllEvent(Context context, int type) {
        Cursor cursor = null;
        ArrayList<Long> idList = null;

        try {
            String[] projection = {"DISTINCT msg_id"};
            cursor = context.getContentResolver().query(
                    SAMsgAccessoryProvider.CONTENT_URI,
                    projection,
                    MSG_TYPE_CONSTRAINT + type,
                    null,
                    "date_time DESC, msg_id DESC LIMIT " + MAX_ITEM_CNT);

            if (cursor != null && cursor.getCount() > 0) {
                idList = new ArrayList<Long>();

                // Starting from the position before the first row, moveToNext visits every row, so
                // no moveToFirst is needed.
                while(cursor.moveToNext()) {
                    idList.add(cursor.getLong(0));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getMaxMessageId e : " + e.getMessage());
        } finally {
            if(cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return idList;
    }

    /**
     * Deletes the given msg_ids of one type through CONTENT_URI, unlike deleteEventByMsgIdList,
     * which uses DELETE_ITEM_URI. Counts and failures are only logged.
     */
    public static void deleteEventByMsgId(Context context, int type, ArrayList<Long> idList) {

        try {
            String selection = MSG_TYPE_CONSTRAINT + type + " AND msg_id IN (" + TextUtils.join(",", idList) + ")";
            int cnt = context.getContentResolver().delete(SAMsgAccessoryProvider.CONTENT_URI, selection, null);
            Log.d(TAG, "deleteEventByMsgId type : " + type + " cnt : " + cnt);
        } catch (Exception e) {
            Log.d(TAG, "fail deleteEventByMsgId : " + e.getMessage());
        }
    }

    /**
     * Keeps only the MAX_ITEM_CNT newest rows of a type, ordered like the capped queries. The rest
     * are deleted by _id in a second step that runs after the cursor is closed.
     */
    public static void deleteOldEvent(Context context, int type) {

        Cursor cursor = null;
        ArrayList<Long> toBeDeletedId = null;

        try {
// get the id list if more data in db
            String[] projection = {"_id"};
            cursor = context.getContentResolver().query(
                SAMsgAccessoryProvider.CONTENT_URI,
                projection,
                MSG_TYPE_CONSTRAINT + type,
                null,
                "date_time DESC, msg_id DESC");

            if (cursor != null && cursor.getCount() > 0) {
                int totalCnt = cursor.getCount();
                // Example: 305 rows give numToDelete 5. With 300 or fewer rows the method returns
                // early without deleting, and the finally block still closes the cursor.
                int numToDelete = totalCnt - MAX_ITEM_CNT;

                if (numToDelete > 0) {
// store _ids of the rows beyond the limit into a temporary array
                    cursor.move(MAX_ITEM_CNT);
                    toBeDeletedId = new ArrayList<Long>();

                    while (cursor.moveToNext()) {
                        toBeDeletedId.add(cursor.getLong(0));
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        } catch (Exception e) {
            Log.d(TAG, "fail to get toBeDeleted id e : " + e.getMessage());
        } finally {
            if(cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        // A failed query leaves toBeDeletedId null or partly filled. Any ids gathered are still
        // deleted, selected by both type and _id.
        if (toBeDeletedId != null && toBeDeletedId.size() != 0) {
            try {
                String selection = MSG_TYPE_CONSTRAINT + type + " AND _id IN ("+ TextUtils.join(",", toBeDeletedId) +")";
                int cnt = context.getContentResolver().delete(SAMsgAccessoryProvider.CONTENT_URI,selection, null);
                Log.d(TAG, "deleteOldEvent type : " + type + " cnt : " + cnt);
            } catch (Exception e) {
                Log.d(TAG, "fail deleteOldEvent : " + e.getMessage());
            }
        }
    }
}
