/*
 * Holds one emergency contact with an int id and a text name, number and default marker, each set
 * and read back unchanged; clone yields a separate copy.
 */
package com.samsung.accessory.goproviders.sacontact.sdk.datamodel;

/** An emergency contact: id, name, number and whether it is a default one. */
public class EmergencyContacts implements Cloneable {
    private int mId;
    private String mName;
    private String mNumber;
    /**
     * Kept as a String, not a boolean, so it holds whatever text the caller stores, and it is null
     * until set.
     */
    private String mDefaultEmergency;

    public int getId() {
        return mId;
    }

    public void setId(int value) {
        this.mId = value;
    }

    public String getName() {
        return mName;
    }

    public void setName(String value) {
        this.mName = value;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String value) {
        this.mNumber = value;
    }

    public String getDefaultEmergency() {
        return mDefaultEmergency;
    }

    public void setDefaultEmergency(String value) {
        this.mDefaultEmergency = value;
    }

    @Override
    public EmergencyContacts clone() {
        try {
            // Cannot fail while the class is Cloneable; the int id is copied by value and the
            // Strings are immutable.
            return (EmergencyContacts) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
