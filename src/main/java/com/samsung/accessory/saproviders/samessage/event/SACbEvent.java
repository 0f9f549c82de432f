/*
 * Builds a cell broadcast notification item for a message id. getNewMsgItem looks up the row with
 * a selection chosen by event type and copies its date, thread and body. It adds the SIM columns
 * when the configuration reports them and labels the sender with a fixed header string. Support
 * depends only on the device check, and the MDC variant yields no item.
 */
package com.samsung.accessory.saproviders.samessage.event;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.samsung.accessory.saproviders.R;
import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.db.SAMsgDbHelper;

public class SACbEvent extends SAEvent {
    private static final String TAG = "GM/CbEvent";
    /**
     * Column positions in the cursor returned for mWholeProjection; they must stay in step with
     * that projection's order.
     */
    public static final int THREADID_IDX = 0;
    public static final int DATE_IDX = 1;
    public static final int BODY_IDX = 2;

    public SACbEvent(Context ctx, int type) {
        super(ctx, type);
    }

    @Override
    public boolean isSupport() {
        return SAAccessoryConfig.isSecDevice();
    }

    @Override
    public SANewMsgItem getNewMsgItemByMDC(SAMsgItem item, int eventType, String corrTag, String objectId) {
        // Always null, so MDC-driven events produce no cell broadcast item.
        return null;
    }

    @Override
    public SANewMsgItem getNewMsgItem(SAMsgItem item, int eventType) {

        SANewMsgItem msgItem = new SANewMsgItem(item);

        Cursor cursor = null;
        try {
            // Event type 2 filters with the read selection, 1 with the plain selection, and any
            // other value queries by id with no extra filter.
            if (eventType == 2) {
                cursor = SAMsgDbHelper.getCursorById(mContext, mUri,
                        mWholeProjection, mReadSelection, item.mMsgId);
            } else if (eventType == 1) {
                cursor = SAMsgDbHelper.getCursorById(mContext, mUri,
                        mWholeProjection, mSelection, item.mMsgId);
            } else {
                cursor = SAMsgDbHelper.getCursorById(mContext, mUri,
                        mWholeProjection, null, item.mMsgId);
            }
            if ((cursor != null) && cursor.moveToFirst()) {
                msgItem.mDateTime = cursor.getLong(DATE_IDX);
                msgItem.mThreadId = cursor.getLong(THREADID_IDX);
                msgItem.mText = cursor.getString(BODY_IDX);
                try {
                    // Both columns must be reported present; a missing column or read failure is
                    // only logged, leaving the SIM fields as the constructor set them.
                    if (SAAccessoryConfig.getExistSimSlotColumn(mType) &&
                            SAAccessoryConfig.getExistSimImsiColumn(mType)) {
                        msgItem.mSimSlot = cursor.getInt(cursor
                                .getColumnIndexOrThrow("sim_slot"));
                        msgItem.mSimImsi = cursor.getString(cursor
                                .getColumnIndexOrThrow("sim_imsi"));
                    }
                } catch (Exception e) {
                    Log.d(TAG, "get sim_slot, sim_imsi e :" + e.getMessage());
                }

                msgItem.mAddress = mContext.getString(R.string.cb_msg_header);

            } else {
                Log.d(TAG, "CB deleted event");
                // No matching row, whether deleted or filtered out by the selection, yields null;
                // the finally block still closes the cursor.
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return msgItem;
    }
}
