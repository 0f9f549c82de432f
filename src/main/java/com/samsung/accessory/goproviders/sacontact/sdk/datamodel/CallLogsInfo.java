/*
 * Pairs a call log id and cached name, both text, with a date held as a long rather than as a
 * String; clone copies all three fields.
 */
package com.samsung.accessory.goproviders.sacontact.sdk.datamodel;

/** A call log id with its cached name and date. */
public class CallLogsInfo implements Cloneable {
    private String mId;
    private String mCachedName;
    private long mDate;

    public String getId() {
        return mId;
    }

    public void setId(String value) {
        this.mId = value;
    }

    public String getCachedName() {
        return mCachedName;
    }

    public void setCachedName(String value) {
        this.mCachedName = value;
    }

    public long getDate() {
        return mDate;
    }

    public void setDate(long value) {
        this.mDate = value;
    }

    @Override
    public CallLogsInfo clone() {
        try {
            // A shallow copy is enough: the two Strings are immutable and the long is copied by
            // value.
            return (CallLogsInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
