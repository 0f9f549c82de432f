/*
 * Immutable record of one raw contact, built once through either constructor and read back through
 * its getters.
 */
package com.samsung.accessory.goproviders.sacontact.datamodel;

/** A raw contact of the phone or of the local copy: ids, display name and creation time. */
public class SAContactB2RawContactEntity {
    /**
     * Both ids are held as strings and are never parsed or checked here.
     */
    private final String mRawContactId;
    private final String mContactId;
    private final String mDisplayName;
    private final long mCreationTime;

    public SAContactB2RawContactEntity(String rawContactId, String contactId, String displayName) {
        // Entities built with this constructor report a creation time of 0.
        this(rawContactId, contactId, displayName, 0);
    }

    public SAContactB2RawContactEntity(String rawContactId, String contactId, String displayName, long creationTime) {
        mRawContactId = rawContactId;
        mContactId = contactId;
        mDisplayName = displayName;
        mCreationTime = creationTime;
    }

    public String getRawContactId() {
        return mRawContactId;
    }

    public String getContactId() {
        return mContactId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public long getCreationTime() {
        return mCreationTime;
    }
}
