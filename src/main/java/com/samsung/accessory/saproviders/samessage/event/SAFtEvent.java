/*
 * Builds new-message items for file-transfer rows. getNewMsgItem looks up one row by id with a
 * selection chosen by event type, then fillMsgItem copies its columns into an SANewMsgItem with a
 * fixed body text. mContext, mUri, mWholeProjection and the selection strings are inherited from
 * SAEvent, which is built with the constructor's token. isSupport can replace mSentSelection, so
 * that change applies only after isSupport has run.
 */
package com.samsung.accessory.saproviders.samessage.event;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.accessory.saproviders.R;
import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.db.SAMsgDbHelper;
import com.samsung.accessory.saproviders.samessage.utils.SAContact;
import com.samsung.accessory.saproviders.samessage.utils.SASyncUtils;

import java.util.ArrayList;
import java.util.List;

public class SAFtEvent extends SAEvent {
	
	private static final String TAG = "GM/FtEvent";
	/**
	 * These indexes line up with SAEventType.WHOLE_PROJECTION[FT]: thread_id 0, date 1, address 2,
	 * status 3, imdn_message_id 5.
	 */
	public static final int THREADID_IDX = 0;
	public static final int DATE_IDX = 1;
	public static final int ADDRESS_IDX = 2;
	public static final int MSG_TYPE_IDX = 3;
	public static final int IMDN_MESSAGE_IDX = 5;

	public static final int FT_TRANSFER_CREATED = 0;
	public static final int FT_TRANSFER_COMPLETED = 3;
	public static final int FT_TRANSFER_BLOCKED = 8;

	public SAFtEvent(Context context, int token) {
		super(context, token);
	}
	@Override
	public boolean isSupport() {
		boolean flag = SAAccessoryConfig.isSecDevice();
		// When watch CMC is active, the sent query also drops rows whose cmc_prop is
		// 'relayMessage', keeping the same two bind arguments (_id, then date). This is a side
		// effect; the returned flag depends only on the device check.
		if(SASyncUtils.isWatchCmcActive())
			mSentSelection=
				"(type = 2 AND "+ SAEventType.CHATBOT_MESSAGE_CONSTRAINT + " AND (cmc_prop IS NULL  OR cmc_prop != 'relayMessage') AND thread_id NOT NULL AND hidden = 0" +
						" AND _id >? AND date>?)";
		return flag;
	}

	@Override
	public SANewMsgItem getNewMsgItemByMDC(SAMsgItem msg_item, int eventType,
			String correlation_tag, String object_id) {

		// FT items are never built through this path; callers always get null.
		return null;
	}
	
	@Override
	public SANewMsgItem getNewMsgItem(SAMsgItem msg_item, int eventType) {	

		SANewMsgItem item = new SANewMsgItem(msg_item);
		Cursor c = null;
		try {
			boolean isUnderPonte = true;
			// Ids above 0x3fffffff have that offset removed before the lookup; for example,
			// 0x40000005 becomes 6. isUnderPonte is always true, so only the id decides the
			// branch.
			if(isUnderPonte  && (msg_item.mMsgId > 0x3fffffffL)){
				long msgId = msg_item.mMsgId - 0x3fffffffL;
				// event type 2: read messages, 1: requested messages
				if(eventType == 2){
					c  =  SAMsgDbHelper.getCursorById(mContext, mUri, mWholeProjection, mReadSelection, msgId);
				} else if(eventType == 1){
					c  = SAMsgDbHelper.getCursorById(mContext, mUri, mWholeProjection, mSelection, msgId);
				} else {
					c  = SAMsgDbHelper.getCursorById(mContext, mUri, mWholeProjection, null, msgId);
				}
			} else
			if(eventType == 2){
				c  =  SAMsgDbHelper.getCursorById(mContext, mUri, mWholeProjection, mReadSelection, msg_item.mMsgId);
			} else if(eventType == 1){
				c  = SAMsgDbHelper.getCursorById(mContext, mUri, mWholeProjection, mSelection, msg_item.mMsgId);
			} else {
				c  = SAMsgDbHelper.getCursorById(mContext, mUri, mWholeProjection, null, msg_item.mMsgId);
			}
			if(c != null && c.moveToFirst()){
				fillMsgItem(item, c);
			} else{
				Log.d(TAG,"Ft deleted event");
				// A missing or filtered-out row yields null. If an exception is thrown instead,
				// the item built so far is returned rather than null.
				item = null;
			}
		} catch (Exception ex) {
			Log.d(TAG,ex.toString());
		}finally{
			// Closes the cursor on every path, including after an exception.
			if(c != null)
				c.close();
		}
		return item;
	}

	private void fillMsgItem(SANewMsgItem item, Cursor c) {
		
		item.mDateTime = c.getLong(DATE_IDX);
		item.mThreadId = c.getLong(THREADID_IDX);
		// Column 3 of the FT projection is status, so the transfer status lands in mMmsType.
		item.mMmsType = c.getInt(MSG_TYPE_IDX);
		item.mAddress = c.getString(ADDRESS_IDX);	
		if (!TextUtils.isEmpty(item.mAddress)) {
			// Splits on semicolon, comma or space; for example, "a;b c" gives three parts. Parts
			// without a contact name are dropped, and the found names are joined with commas and
			// passed to getContactName once more.
			String contactnames[] = item.mAddress.split(";|,| ");
			List<String> contacts = new ArrayList<String>();
			for(String contact :contactnames) {
				String contName = SAContact.getContactName(mContext, contact);
				if (!TextUtils.isEmpty(contName)) {
					contacts.add(SAContact.getContactName(mContext, contact));
				}
			}
			item.mContactName = SAContact.getContactName(mContext, TextUtils.join(",", contacts));
		} else {
			item.mContactName = "";	
		}
		// The body is a fixed resource string, not taken from the row or the file.
		item.mText = mContext.getString(R.string.file_transfer_message_body);
		item.mImdnId = c.getString(IMDN_MESSAGE_IDX);
	}
	
}
