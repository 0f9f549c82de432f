package com.samsung.accessory.goproviders.sacontact.backend;

/** A contact id with the time its row was last updated. */
public class SAContactB2ContactIdTimeStampModel {
    private final long mTimeStamp;
    private final String mContactId;

    public SAContactB2ContactIdTimeStampModel(long timeStamp, String contactId) {
        mTimeStamp = timeStamp;
        mContactId = contactId;
    }

    public long getLastUpdatedTimeStamp() {
        return mTimeStamp;
    }

    public String getContactId() {
        return mContactId;
    }
}
