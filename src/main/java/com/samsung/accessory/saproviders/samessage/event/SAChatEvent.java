/*
 * Builds chat message notification items from the message provider. isSupport checks the device
 * and, as a side effect, rewrites mSentSelection: with watch CMC active the selection also
 * excludes relayed messages, otherwise it is rewritten only when an app_id column can be queried.
 * getNewMsgItem maps the incoming id to a database id and queries with a selection picked by event
 * type. It hands the first row to fillMsgItem, which resolves recipient addresses into contact
 * names, and getNewMsgItemByMDC reuses it and stamps the correlation data.
 */
package com.samsung.accessory.saproviders.samessage.event;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.db.SAMsgDbHelper;
import com.samsung.accessory.saproviders.samessage.utils.SAContact;
import com.samsung.accessory.saproviders.samessage.utils.SASyncUtils;

import java.util.ArrayList;
import java.util.List;

public class SAChatEvent extends SAEvent {
    private static final String TAG = "GM/ChatEvent";
    /**
     * Positions in the mWholeProjection cursor that fillMsgItem reads; reordering the projection
     * requires updating these.
     */
    public static final int THREADID_IDX = 0;
    public static final int DATE_IDX = 1;
    public static final int ADDRESS_IDX = 2;
    public static final int BODY_IDX = 3;
    public static final int DISPLAYNOTI_STATUS_IDX = 4;
    public static final int IMDN_MESSAGE_IDX = 5;

    public SAChatEvent(Context ctx, int type) {
        super(ctx, type);
    }

    @Override
    public boolean isSupport() {
        boolean isSupport = SAAccessoryConfig.isSecDevice();

        if (isSupport) {
            if (SASyncUtils.isWatchCmcActive()) {
                // Both selections take two arguments, a minimum _id and a minimum date, and
                // exclude app id 130115, chatbot messages, rows without a thread and hidden rows.
                mSentSelection = "(type = 2 AND app_id != 130115"
                        + " AND " + SAEventType.CHATBOT_MESSAGE_CONSTRAINT + " AND "
                        + "(cmc_prop IS NULL OR cmc_prop != 'relayMessage') AND "
                        + "thread_id NOT NULL AND "
                        + "hidden = 0" + " AND _id >? AND date>?)";
            } else if (isAppidExist()) {
                mSentSelection = "(type = 2 AND app_id != 130115"
                        + " AND " + SAEventType.CHATBOT_MESSAGE_CONSTRAINT + " AND "
                        + "thread_id NOT NULL AND "
                        + "hidden = 0" + " AND _id >? AND date>?)";
            }
        }
        // When the device check fails or neither branch applies, mSentSelection keeps whatever
        // value it already had.
        return isSupport;
    }

    @Override
    public SANewMsgItem getNewMsgItemByMDC(SAMsgItem item, int eventType,
            String corrTag, String objectId) {
        // A null result, meaning the row is missing, is returned unchanged with no tag or object
        // id set.
        SANewMsgItem msgItem = getNewMsgItem(item, eventType);
        if (msgItem != null) {
            msgItem.mCorrelationTag = corrTag;
            msgItem.mObjectId = objectId;
        }
        return msgItem;
    }

    @Override
    public SANewMsgItem getNewMsgItem(SAMsgItem item, int eventType) {

        SANewMsgItem msgItem = new SANewMsgItem(item);
        Cursor cursor = null;
        try {
            boolean isUnderPonte = true;
            // Ids above this base are offset from the actual database id
            if (isUnderPonte && item.mMsgId > 1073741823L) {
                // For example an id of 1073741830 is queried as database id 7; ids at or below
                // 1073741823 are used as they are.
                long dbItemMsgId = item.mMsgId - 1073741823L;
                // Type 2 uses the read selection, 1 the plain selection, and anything else no
                // filter.
                if (eventType == 2) {
                    cursor = SAMsgDbHelper.getCursorById(mContext, mUri, mWholeProjection, mReadSelection, dbItemMsgId);
                } else if (eventType == 1) {
                    cursor = SAMsgDbHelper.getCursorById(mContext, mUri, mWholeProjection, mSelection, dbItemMsgId);
                } else {
                    cursor = SAMsgDbHelper.getCursorById(mContext, mUri, mWholeProjection, null, dbItemMsgId);
                }
            } else {
                if (eventType == 2) {
                    cursor = SAMsgDbHelper.getCursorById(mContext, mUri, mWholeProjection, mReadSelection, item.mMsgId);
                } else if (eventType == 1) {
                    cursor = SAMsgDbHelper.getCursorById(mContext, mUri, mWholeProjection, mSelection, item.mMsgId);
                } else {
                    cursor = SAMsgDbHelper.getCursorById(mContext, mUri, mWholeProjection, null, item.mMsgId);
                }
            }

            if ((cursor != null) && cursor.moveToFirst()) {
                fillMsgItem(msgItem, cursor);
            } else {
                Log.d(TAG, "Chat deleted event");
                msgItem = null;
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed; msgItem is then returned as far as it was
            // filled, or null if the row had already been found missing.
            Log.d(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return msgItem;
    }

    private void fillMsgItem(SANewMsgItem msgItem, Cursor cursor) {
        msgItem.mDateTime = cursor.getLong(DATE_IDX);
        msgItem.mThreadId = cursor.getLong(THREADID_IDX);
        msgItem.mText = cursor.getString(BODY_IDX);
        msgItem.mAddress = cursor.getString(ADDRESS_IDX);
        if (!TextUtils.isEmpty(msgItem.mAddress)) {
            List<String> names = new ArrayList<String>();
            // Addresses are split on semicolons, commas and spaces, so "a;b c" is looked up as a,
            // b and c; empty lookups are dropped before the names are joined with commas and
            // passed through one more lookup.
            for (String address : msgItem.mAddress.split(";|,| ")){
                String contactName = SAContact.getContactName(mContext, address);
                if (!TextUtils.isEmpty(contactName)) {
                    names.add(SAContact.getContactName(mContext, address));
                }
            }
            msgItem.mContactName = SAContact.getContactName(mContext, TextUtils.join(",",names));
        } else {
            // No address gives an empty contact name rather than null.
            msgItem.mContactName = "";
        }
        msgItem.mDNStatus = cursor.getInt(DISPLAYNOTI_STATUS_IDX);
        msgItem.mImdnId = cursor.getString(IMDN_MESSAGE_IDX);
    }

    private boolean isAppidExist() {
        Cursor c = null;
        // Starts true: only a SQLite or security failure on the query marks the column absent, so
        // a null cursor still counts as present.
        boolean isExists = true;
        try {
            // Queries with only app_id projected just to see whether the provider accepts that
            // column; the cursor is closed without being read.
            c = mContext.getContentResolver().query(mUri,
                    new String[] { "app_id" }, null,
                    null, null);
        } catch (SQLiteException e) {
            isExists = false;
        } catch (SecurityException e) {
            isExists = false;
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return isExists;
    }
}
