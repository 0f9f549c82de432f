/*
 * Turns a WAP push row into a SANewMsgItem, on Sec devices only. getNewMsgItem looks the row up by
 * message id with a selection chosen from the event type. It copies the date, thread and optional
 * SIM fields, then merges body and link into one text and sets a fixed sender. getNewMsgItemByMDC
 * never builds an item.
 */
package com.samsung.accessory.saproviders.samessage.event;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.accessory.saproviders.R;
import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.db.SAMsgDbHelper;

public class SAWapEvent extends SAEvent {
    private static final String TAG = "GM/WapEvent";

    /**
     * Positions in mWholeProjection; they must match its column order.
     */
    public static final int THREADID_IDX = 0;
    public static final int DATE_IDX = 1;
    public static final int BODY_IDX = 2;
    public static final int HREF_IDX = 3;

    public SAWapEvent(Context context, int fid) {
        super(context, fid);
    }

    @Override
    public boolean isSupport() {
        return SAAccessoryConfig.isSecDevice();
    }

    @Override
    public SANewMsgItem getNewMsgItemByMDC(SAMsgItem msgItem, int event_type,
                                           String correlation_tag, String object_id) {
        return null;
    }

    @Override
    public SANewMsgItem getNewMsgItem(SAMsgItem msgItem, int event_type) {
        SANewMsgItem newMsgItem = new SANewMsgItem(msgItem);

        Cursor c = null;
        try {
            String[] cols = mWholeProjection;
            if (event_type == 2) {
                c = SAMsgDbHelper.getCursorById(mContext, mUri, cols, mReadSelection, msgItem.mMsgId);
            } else if (event_type == 1) {
                c = SAMsgDbHelper.getCursorById(mContext, mUri, cols, mSelection, msgItem.mMsgId);
            } else {
                c = SAMsgDbHelper.getCursorById(mContext, mUri, cols, null, msgItem.mMsgId);
            }

            // A missing row is treated as a deleted message and yields null. Query exceptions are
            // not caught; they reach the caller after the cursor is closed.
            if (c == null || !c.moveToFirst()) {
                Log.d(TAG, "Wap deleted event");
                return null;
            }
            newMsgItem.mDateTime = c.getLong(DATE_IDX);
            newMsgItem.mThreadId = c.getLong(THREADID_IDX);

            String text = c.getString(BODY_IDX);
            String href = c.getString(HREF_IDX);
            try {
                if (SAAccessoryConfig.getExistSimSlotColumn(mType)
                        && SAAccessoryConfig.getExistSimImsiColumn(mType)) {
                    newMsgItem.mSimSlot = c.getInt(c.getColumnIndexOrThrow("sim_slot"));
                    newMsgItem.mSimImsi = c.getString(c.getColumnIndexOrThrow("sim_imsi"));
                }
            } catch (Exception e) {
                Log.d(TAG, "get sim_slot, sim_imsi e :" + e.getMessage());
            }

            // Example: body "Hi" and link "h" give "Hi\nh". An empty body uses the link alone,
            // even when the link is also empty or null.
            if (TextUtils.isEmpty(text)) {
                newMsgItem.mText = href;
            } else if (TextUtils.isEmpty(href)) {
                newMsgItem.mText = text;
            } else {
                newMsgItem.mText = text + "\n" + href;
            }
            // The sender is always the localized push-message label, never a value from the row.
            newMsgItem.mAddress = mContext.getString(R.string.push_message_sender);
            return newMsgItem;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
