package com.samsung.accessory.saproviders.samessage.event;

/**
 * One message as the sync tracks it: its type (an index into SAEventType.TOKEN), its row id and
 * the token id made of the two (e.g. "sms/" + 42), with the state compared between syncs.
 */
public class SAMsgItem {
	public int mType;
	public String mTokenId;
	public long mMsgId;
	public int mMmsType;
	public int mRead;
	public int mProtocol;
	public long mDateTime;
	public int mBoxType;

	public SAMsgItem() {
	}
}
