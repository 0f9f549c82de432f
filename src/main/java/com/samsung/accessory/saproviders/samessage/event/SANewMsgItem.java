/*
 * Carries one message's display data. It extends SAMsgItem with text, address, contact, thread,
 * SIM, group, attachment and id fields that event classes fill after construction.
 */
package com.samsung.accessory.saproviders.samessage.event;

import android.net.Uri;

import java.util.ArrayList;

public class SANewMsgItem extends SAMsgItem{
	public String mText;
	public String mAddress;
	public ArrayList<String> mAddresses = null;
	public long mThreadId;
	public String mContactName;
	public String mImageName = null;
	public Uri mImageUri = null;
	public String mSimImsi;
	/**
	 * -1 marks an unset slot; mGroupId uses the same -1 default.
	 */
	public int mSimSlot = -1;
	public int mDNStatus = 0;
	public long mGroupId = -1;
	public boolean mHidden = false;
	public String mMessageId = null;
	public String mImdnId = null;
	public String mTransactionId = null;
	public String mCorrelationTag;
	public int mAttachedCount;
	public String mSubject;
	public String mContentLocation = null;
	public ArrayList<SAEvent.SlideDeatils> mSlideDetails;
	public ArrayList<SAEvent.FilePathDetails> mFilePathDetails;
	public int mServiceCategory;
	public String mObjectId;
	public String mCallbackNumber;
	public long mExpires;
	public SANewMsgItem(){
	}
	/**
	 * Copies only the eight SAMsgItem fields; every field added here keeps its default until an
	 * event class fills it.
	 */
	public SANewMsgItem(SAMsgItem msgObj){
		this.mType = msgObj.mType;
		this.mTokenId = msgObj.mTokenId;
		this.mMsgId = msgObj.mMsgId;
		this.mMmsType = msgObj.mMmsType;
		this.mRead = msgObj.mRead;
		this.mProtocol = msgObj.mProtocol;
		this.mDateTime = msgObj.mDateTime;
		this.mBoxType = msgObj.mBoxType;
	}
		
}
