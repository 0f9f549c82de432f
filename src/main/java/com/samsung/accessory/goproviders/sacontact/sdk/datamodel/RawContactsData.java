/*
 * Holds one raw contact's ids and name as text and its creation time as a long. Values go in
 * through setters and come out unchanged, and clone copies the whole row.
 */
package com.samsung.accessory.goproviders.sacontact.sdk.datamodel;

/** A raw contact: id, contact id, display name and creation time. */
public class RawContactsData implements Cloneable {
    private String mRawContactId;
    private String mContactId;
    private String mDisplayName;
    /**
     * A long that stays 0 until set, so a 0 here cannot be told apart from a time that was never
     * filled in.
     */
    private long mCreation_time;

    public String getRawContactId() {
        return mRawContactId;
    }

    public void setRawContactId(String value) {
        this.mRawContactId = value;
    }

    public String getContactId() {
        return mContactId;
    }

    public void setContactId(String value) {
        this.mContactId = value;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String value) {
        this.mDisplayName = value;
    }

    public long getCreation_time() {
        return mCreation_time;
    }

    public void setCreation_time(long value) {
        this.mCreation_time = value;
    }

    @Override
    public RawContactsData clone() {
        try {
            // A shallow copy is enough: the Strings are immutable and the long is copied by value.
            // The catch below cannot run while the class implements Cloneable.
            return (RawContactsData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
