/*
 * Builds a SANewMsgItem from the SMS provider row for a given message id. isSupport stores the
 * sent-message selection in the inherited mSentSelection field as a side effect. getNewMsgItem
 * picks its projection and selection from the device type and event type, fills the shared fields
 * through getGedColumn, and for group messages gathers the recipient addresses with a second
 * query. On an SQLiteException it retries once with the smaller projection. getNewMsgItemByMDC
 * reuses getNewMsgItem and adds two tags.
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

public class SASmsEvent extends SAEvent {

    private static final String TAG = "GM/SmsEvent";

    /**
     * Fixed column positions used by getGedColumn. They must match the order of whichever
     * projection was queried, so mWholeProjection has to begin with these columns and hold the
     * callback number at index 5.
     */
    public static final int THREADID_IDX = 0;
    public static final int DATE_IDX = 1;
    public static final int BODY_IDX = 2;
    public static final int ADDRESS_IDX = 3;
    public static final int PROTOCOL_IDX = 4;
    public static final int CALLBACK_IDX = 5;
    /**
     * Reduced projection for non-Sec devices and for the retry path; it has no callback column.
     */
    private String[] mGedProjection = {
            "thread_id", "date", "body", "address", "protocol"
    };

    public SASmsEvent(Context context, int fid) {
        super(context, fid);
    }

    @Override
    public boolean isSupport() {
        // The non-Sec selection binds one argument (the _id lower bound), while the Sec one binds
        // two (_id, then date). Callers must pass that count in that order.
        if (!SAAccessoryConfig.isSecDevice()) {
            // sent SMS with a thread, newer than the given id
            mSentSelection = "(" + "type = 2" + " AND thread_id" +
                    " NOT NULL AND " + "_id" + ">?" + ")";
        } else {
            String appIdSelection = "app_id!=-1";
            if (SASyncUtils.needBlockCMCRelayMessage()) {
                appIdSelection = "app_id!=-1 AND app_id!=9655";// app_id 9655 marks CMC relay messages
            }
            mSentSelection = "(" + "type = 2"
                    + " AND ( group_id is null or group_id <= 0)"
                    + " AND thread_id NOT NULL AND " + "_id" + ">? AND " + "date" + ">?"
                    + " AND " + appIdSelection + " AND hidden=0)";
        }
        // Every device reports support; mSentSelection is only valid after this call.
        return true;
    }

    @Override
    public SANewMsgItem getNewMsgItemByMDC(SAMsgItem msgItem, int event_type,
                                           String correlation_tag, String object_id) {
        SANewMsgItem newMsgItem = getNewMsgItem(msgItem, event_type);
        if (newMsgItem == null) {
            return null;
        }
        newMsgItem.mCorrelationTag = correlation_tag;
        newMsgItem.mObjectId = object_id;
        return newMsgItem;
    }

    @Override
    public SANewMsgItem getNewMsgItem(SAMsgItem msgItem, int event_type) {
        SANewMsgItem newMsgItem = new SANewMsgItem(msgItem);

        Cursor c = null;
        try {
            String[] cols;
            if (SAAccessoryConfig.isSecDevice()) {
                cols = mWholeProjection;

                // Event type 2 filters with the read selection, 1 with mSelection, and any other
                // type looks the row up by id alone.
                if (event_type == 2) {
                    c = SAMsgDbHelper.getCursorById(mContext, mUri, cols, mReadSelection, msgItem.mMsgId);
                } else if (event_type == 1) {
                    c = SAMsgDbHelper.getCursorById(mContext, mUri, cols, mSelection, msgItem.mMsgId);
                } else {
                    c = SAMsgDbHelper.getCursorById(
                            mContext, mUri, cols, null, msgItem.mMsgId);
                }

                // Here a missing row means a deleted message and yields null, whereas the non-Sec
                // path returns the item with only its copied fields.
                if (c == null || !c.moveToFirst()) {
                    Log.d(TAG, "Sms deleted event");
                    return null;
                }
                newMsgItem.mCallbackNumber = c.getString(CALLBACK_IDX);

                // The SIM columns are optional: a failure is only logged, and the item keeps its
                // constructor values.
                try {
                    if (SAAccessoryConfig.getExistSimSlotColumn(mType)
                            && SAAccessoryConfig.getExistSimImsiColumn(mType)) {
                        newMsgItem.mSimSlot = c.getInt(c.getColumnIndexOrThrow("sim_slot"));
                        newMsgItem.mSimImsi = c.getString(c.getColumnIndexOrThrow("sim_imsi"));
                    }
                } catch (Exception e) {
                    Log.d(TAG, "get sim_slot, sim_imsi e :" + e.getMessage());
                }
            } else {
                cols = mGedProjection;
                c = SAMsgDbHelper.getCursorById(mContext, mUri, cols, mSelection, msgItem.mMsgId);
                if (c == null || !c.moveToFirst()) {
                    return newMsgItem;
                }
            }
            getGedColumn(newMsgItem, c);

            // group messages: collect the addresses of the hidden per-recipient rows
            if (SAAccessoryConfig.isSecDevice() && event_type == 3) {
                newMsgItem.mGroupId = c.getInt(c.getColumnIndexOrThrow("group_id"));
                newMsgItem.mHidden = c.getInt(c.getColumnIndexOrThrow("hidden")) == 1;
                if (newMsgItem.mGroupId > 0) {
                    Cursor c2 = null;
                    try {
                        c2 = SAMsgDbHelper.getCursorByGroupId(
                                mContext, mUri, new String[]{"address"}, "hidden=1",
                                newMsgItem.mGroupId);
                        if (c2 == null || !c2.moveToFirst()) {
                            return newMsgItem;
                        }
                        newMsgItem.mAddresses = getAddress(newMsgItem.mAddress, c2);
                    } finally {
                        if (c2 != null) {
                            c2.close();
                        }
                    }
                }
            }

            return newMsgItem;
        } catch (SQLiteException se) {
            Log.v(TAG, se.toString());
            if (c != null) {
                c.close();
            }
            c = SAMsgDbHelper.getCursorById(
                    mContext, mUri, mGedProjection, mSelection, msgItem.mMsgId);
            if (c != null && c.moveToFirst()) {
                getGedColumn(newMsgItem, c);
                return newMsgItem;
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return newMsgItem;
    }

    /**
     * The cursor must already sit on a row. The contact name is looked up from the address just
     * read.
     */
    private void getGedColumn(SANewMsgItem msgItem, Cursor c) {
        msgItem.mDateTime = c.getLong(DATE_IDX);
        msgItem.mThreadId = c.getLong(THREADID_IDX);
        msgItem.mText = c.getString(BODY_IDX);
        msgItem.mAddress = c.getString(ADDRESS_IDX);
        msgItem.mProtocol = c.getInt(PROTOCOL_IDX);
        msgItem.mContactName = SAContact.getContactName(mContext, msgItem.mAddress);
    }

    /**
     * The cursor must already be on its first row, since the do-while reads before it advances.
     * Example: addr "A" with hidden rows "B" and "C" gives [A, B, C]; duplicates are kept.
     */
    private ArrayList<String> getAddress(String addr, Cursor c) {
        ArrayList<String> addresses = new ArrayList<String>();
        if (!TextUtils.isEmpty(addr)) {
            addresses.add(addr);
        }
        do {
            addresses.add(c.getString(0));
        } while (c.moveToNext());

        return addresses;
    }
}
