package com.samsung.accessory.goproviders.sacontact.datastructures;

/**
 * One contact fetch: why it was sent, the ids it holds and its time range; and, for the last
 * complete fetch the watch acknowledged, how many contacts it held and its time stamp.
 */
public class SAContactB2FetchInfoDS {
    public int mReason;
    public String mIndex = "";
    public long mTimeStamp_from;
    public long mTimeStamp_to;
    public int mAmount;
    public long mTimeStampAck;

    public SAContactB2FetchInfoDS() {
    }

    public SAContactB2FetchInfoDS(int reason, long timeStampFrom, long timeStampTo) {
        mReason = reason;
        mTimeStamp_from = timeStampFrom;
        mTimeStamp_to = timeStampTo;
    }

    public void setIndex(String index) {
        mIndex = index;
    }

    public void setFetchedInfo(int amount, long timeStampAck) {
        mAmount = amount;
        mTimeStampAck = timeStampAck;
    }
}
