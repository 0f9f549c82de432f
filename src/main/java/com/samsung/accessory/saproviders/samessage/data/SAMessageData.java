package com.samsung.accessory.saproviders.samessage.data;

/**
 * The fields of one stored message that tell whether the message store and the accessory db still
 * describe the same message: MMS and chat rows carry a message id, SMS rows an address.
 */
public class SAMessageData {
    private final long mItemId;
    private final String mMessageId;
    private final String mAddress;
    private final long mDate;
    private final int mBoxType;

    public SAMessageData(long itemId, long date, int boxType, String messageId) {
        mItemId = itemId;
        mDate = date;
        mBoxType = boxType;
        mMessageId = messageId;
        mAddress = null;
    }

    public SAMessageData(long itemId, String address, long date, int boxType) {
        mItemId = itemId;
        mAddress = address;
        mDate = date;
        mBoxType = boxType;
        mMessageId = null;
    }

    public long getItemId() {
        return mItemId;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public String getAddress() {
        return mAddress;
    }

    public long getDate() {
        return mDate;
    }

    public int getBoxType() {
        return mBoxType;
    }
}
