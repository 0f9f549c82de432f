/*
 * Holds a display name and two id strings as plain settable fields. Unlike the other data classes
 * beside it, it has no clone method, so a copy must be made field by field.
 */
package com.samsung.accessory.goproviders.sacontact.sdk.datamodel;

/** The name and photo that represent the user's own profile. */
public class ProfileData {
    private String mDisplayName;
    private String mDisplayName_id;
    private String mDisplayPhoto_id;

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String value) {
        this.mDisplayName = value;
    }

    public String getDisplayName_id() {
        return mDisplayName_id;
    }

    public void setDisplayName_id(String value) {
        this.mDisplayName_id = value;
    }

    public String getDisplayPhoto_id() {
        return mDisplayPhoto_id;
    }

    public void setDisplayPhoto_id(String value) {
        this.mDisplayPhoto_id = value;
    }
}
