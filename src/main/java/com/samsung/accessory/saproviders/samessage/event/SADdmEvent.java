/*
 * Turns message delivery reports into notification items for an attached accessory. isSupport
 * probes the content URI for a delivery_date column; on a qualifying device where that column is
 * missing, it swaps in a shorter projection and an index offset that getNewMsgItem later uses to
 * read columns. getReceivedMsg queries received rows past a last-seen id kept in shared
 * preferences, then moves that id forward. sendDdmMsg builds one item from explicit report fields
 * and passes it to sendAddedItem unless the accessory is detached. isSupport must run before
 * getNewMsgItem so that the projection and the offset agree.
 */
package com.samsung.accessory.saproviders.samessage.event;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.util.Log;

import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.SASyncStateManager;
import com.samsung.accessory.saproviders.samessage.SAWatchRelay;
import com.samsung.accessory.saproviders.samessage.db.SAMsgDbHelper;
import com.samsung.accessory.saproviders.samessage.utils.SAContact;

import java.util.ArrayList;

public class SADdmEvent extends SAEvent {

    /**
     * Column positions in mWholeProjection when delivery_date exists. Without it, STATUS_IDX and
     * ADDRESS_IDX are reduced by mOffset, and DELIVERY_DATE_IDX is not read.
     */
    public static final int THREADID_IDX = 0;
    public static final int DELIVERY_DATE_IDX = 1;
    public static final int STATUS_IDX = 2;
    public static final int ADDRESS_IDX = 3;

    private static final String ACCESSORY_PREFERENCES = "AccessoryPreferences";

    /**
     * Per-instance result of isSupport, matching this instance's own projection and offset.
     */
    private boolean mDeliveryExists = true;

    /**
     * Either 0, or 1 once isSupport has dropped delivery_date from the projection.
     */
    private int mOffset = 0;

    private static final String TAG = "GM/DdmEvent";

    public SADdmEvent(Context context, int type) {
        super(context, type);
    }

    public SADdmEvent(Context context, int type, boolean isNotiInd) {
        super(context, type);

        if (isNotiInd) {
            mPackage = "mms_noti";
        }
    }

    @Override
    public boolean isSupport() {
        boolean retValue = false;

        // Probed on every call, so mDeliveryExists is updated even on devices where this returns
        // false.
        mDeliveryExists = isDeliveryExists();
        if (SAAccessoryConfig.isSecDevice()) {
            if (!mDeliveryExists) {
                // Keeps thread_id at index 0 and shifts status and address down by one to fill the
                // gap left by delivery_date.
                mWholeProjection = new String[] {
                        "thread_id", "status",
                        "address",
                };
                mOffset = 1;
            }
            retValue = true;
        }

        return retValue;
    }

    @Override
    public ArrayList<SAMsgItem> getReceivedMsg(Context context, long localId, long syncCount) {
        ArrayList<SAMsgItem> recvList = null;
        Cursor cursor = null;

        if (null == mUri) {
            return recvList;
        }

        boolean exLindCursor = false;
        ArrayList<SAMsgItem> exList = null;
        // Read before the query so the same last-seen id bounds the cursor. The finally block may
        // raise the stored value afterwards.
        long orgLastId = getPrefSmsDeliveryReportLastId();
        try {
            StringBuilder selection = new StringBuilder(mRecvSelection);

            if ( SAAccessoryConfig.isSecDevice() ) {
                if ( ( "mms/".equalsIgnoreCase(mTypeToken) || "sms/".equalsIgnoreCase(mTypeToken) )
                        && Build.VERSION.SDK_INT >= 22) {
                    selection.append(" AND creator NOT IN (\"com.wssnps\",\"com.samsung.android.scloud\",\"com.sec.android.app.DataCreate\",\"com.sec.android.easyMover\")");
                }
            }

            String recvSelection = selection.toString();

            // Both branches make the same call. The delivery_date NOT NULL filter is added only
            // when the column exists, since naming a missing column would make the query fail.
            if (mDeliveryExists) {
                recvSelection += " AND " + "delivery_date" + " NOT NULL";
                cursor = SAMsgDbHelper.getRecvCursors(context, mUri, mType,
                        mIdProjection, recvSelection, orgLastId);
            }
            else {
                cursor = SAMsgDbHelper.getRecvCursors(context, mUri, mType,
                        mIdProjection, recvSelection, orgLastId);
            }
            recvList = SAMsgDbHelper.addTypeToId(cursor, mType, 1);

        } finally {
            if (null != cursor) {
                if (exLindCursor && null != exList) {
                    if (exList.size() > 0) {
                        SAMsgItem tmpMsgItem = exList.get(0);
                        setPrefSmsDeliveryReportLastId(tmpMsgItem.mMsgId);
                    }
                }
                // The first item's id becomes the new stored id. setPrefSmsDeliveryReportLastId
                // ignores it if it is lower than the current value. Nothing is stored when the
                // cursor is null.
                if (null != recvList) {
                    if (recvList.size() > 0) {
                        SAMsgItem tmpMsgItem = recvList.get(0);
                        setPrefSmsDeliveryReportLastId(tmpMsgItem.mMsgId);
                    }
                }

                cursor.close();
                cursor = null;
            }
        }
        return recvList;
    }

    @Override
    public SANewMsgItem getNewMsgItemByMDC(SAMsgItem item, int listType, String correlationTag,
            String sppMsgItem) {
        return null;
    }

    @Override
    public SANewMsgItem getNewMsgItem(SAMsgItem item, int listType) {
        SANewMsgItem newMsgItem = new SANewMsgItem(item);
        Cursor cursor = null;

        try {
            // listType picks the filter: 2 uses mReadSelection, 1 uses mSelection, and any other
            // value applies no selection beyond the id.
            if (listType == 2) {
                cursor = SAMsgDbHelper.getCursorById(mContext, mUri, mWholeProjection,
                        mReadSelection, item.mMsgId);
            } else if (listType == 1) {
                cursor = SAMsgDbHelper.getCursorById(mContext, mUri, mWholeProjection,
                        mSelection, item.mMsgId);
            } else {
                cursor = SAMsgDbHelper.getCursorById(mContext, mUri, mWholeProjection, null,
                        item.mMsgId);
            }
            // A null cursor is treated as a deleted row, and the caller gets null instead of a
            // partly filled item.
            if (null == cursor) {
                Log.d(TAG, "Ddm deleted event");
                return null;
            }
            if (cursor.moveToFirst()) {
                newMsgItem.mType = mType;
                if (mDeliveryExists) {
                    newMsgItem.mDateTime = cursor.getLong(DELIVERY_DATE_IDX);
                }
                else {
                    // With no delivery_date column, the time this item is built stands in for the
                    // delivery time.
                    newMsgItem.mDateTime = System.currentTimeMillis();
                }
                newMsgItem.mThreadId = cursor.getLong(THREADID_IDX);
                // With the short projection, the address is read at 3 - 1 = 2, which is "address"
                // in {"thread_id","status","address"}.
                newMsgItem.mAddress = cursor.getString(ADDRESS_IDX - mOffset);
                newMsgItem.mContactName = SAContact.getContactName(mContext, newMsgItem.mAddress);
                newMsgItem.mSubject = SAWatchRelay.makeDdmTitle(mContext, 0);
                newMsgItem.mText = SAWatchRelay.makeDdmDescription(mContext,
                        0, cursor.getInt(STATUS_IDX - mOffset),
                        newMsgItem.mContactName);

                try {
                    // The SIM columns are looked up by name rather than by fixed index. If the
                    // lookup fails, it is only logged, and the item keeps its default SIM fields.
                    if (SAAccessoryConfig.getExistSimSlotColumn(mType)
                            && SAAccessoryConfig.getExistSimImsiColumn(mType)) {
                        newMsgItem.mSimSlot = cursor
                                .getInt(cursor.getColumnIndexOrThrow("sim_slot"));
                        newMsgItem.mSimImsi = cursor
                                .getString(cursor.getColumnIndexOrThrow("sim_imsi"));
                    }
                } catch (Exception e) {
                    Log.d(TAG, "get sim_slot, sim_imsi e :" + e.getMessage());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return newMsgItem;
    }

    public void setPrefSmsDeliveryReportLastId(long lastIndex) {
        // Keeps the stored id from moving backwards. An equal id passes and is written again.
        if (lastIndex < getPrefSmsDeliveryReportLastId()) {
            Log.d(TAG, "getPrefSmsDeliveryReportLastId : new id is less than old");
            return;
        }
        Context pfContext = mContext.getApplicationContext();
        SharedPreferences prefs = pfContext.getSharedPreferences(ACCESSORY_PREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("recv_sms_ddm_id", lastIndex);
        // commit writes synchronously, so the next getPrefSmsDeliveryReportLastId call sees the
        // new value.
        edit.commit();
        Log.d(TAG, "setPrefSmsDeliveryReportLastId : id = " + lastIndex);
    }

    public long getPrefSmsDeliveryReportLastId() {
        Context pfContext = mContext.getApplicationContext();
        SharedPreferences prefs = pfContext.getSharedPreferences(ACCESSORY_PREFERENCES,
                Context.MODE_PRIVATE);
        // Returns 0 when nothing has been stored yet.
        return prefs.getLong("recv_sms_ddm_id", 0);
    }

    /**
     * Builds the item from the arguments alone, without a cursor. The report type chooses the
     * title, description and MMS type through SAWatchRelay.
     */
    public SANewMsgItem getNewMsgItem(Context context, long threadId, int status, long expiry,
            long deliveryItem, String subject, String address, long deliveryDate,
            String contentLocation, int reportType) {
        SANewMsgItem msgItem = new SANewMsgItem();
        msgItem.mType = mType;
        msgItem.mDateTime = deliveryDate;
        msgItem.mThreadId = threadId;
        msgItem.mAddress = address;
        msgItem.mContactName = SAContact.getContactName(context, msgItem.mAddress);
        msgItem.mSubject = SAWatchRelay.makeDdmTitle(context, reportType, subject);
        msgItem.mText = SAWatchRelay.makeDdmDescription(context, reportType, status, expiry,
                deliveryItem, msgItem.mContactName);
        msgItem.mMmsType = SAWatchRelay.getDdmMmsType(reportType);
        msgItem.mContentLocation = contentLocation;

        return msgItem;
    }

    public void sendDdmMsg(Context context, long threadId, int status, long expiry,
            long deliveryItem, String subject, String address, long deliveryDate,
            String contentLocation, int reportType, boolean bNeedFastCheck, int accRunning) {
        ArrayList<SANewMsgItem> newMsgItem = new ArrayList<SANewMsgItem>();
        SANewMsgItem msgItem = getNewMsgItem(context, threadId, status, expiry, deliveryItem,
                subject, address, deliveryDate, contentLocation, reportType);
        newMsgItem.add(msgItem);
        // The item is built before this check. When detached, a report of type 3 is still sent,
        // and every other type is dropped.
        if ((!SASyncStateManager.getAttachedState()) && !(reportType == 3)) {
            Log.d(TAG, "not attached ignore DDM event");
            return;
        }
        Log.d(TAG, "send DDM event");
        sendAddedItem(context, newMsgItem, bNeedFastCheck, accRunning, reportType, status);
    }

    /**
     * Queries only the delivery_date column to see if the provider has it. An SQLiteException or
     * SecurityException gives false. Any other outcome, including a null cursor, gives true.
     */
    private boolean isDeliveryExists() {
        boolean delivery = true;
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(mUri, new String[] {
                    "delivery_date"
            }, null, null, null);
        } catch (SQLiteException e) {
            delivery = false;
        } catch (SecurityException e) {
            e.printStackTrace();
            delivery = false;
        } finally {
            if (null != cursor) {
                cursor.close();
                cursor = null;
            }
        }
        return delivery;
    }
}
