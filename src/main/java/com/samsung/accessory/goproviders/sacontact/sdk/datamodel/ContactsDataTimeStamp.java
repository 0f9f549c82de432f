/*
 * Value holder pairing a contact id string with a long update timestamp. contactId starts as an
 * empty string, not null. clone returns a new instance with both fields copied.
 */
package com.samsung.accessory.goproviders.sacontact.sdk.datamodel;

public class ContactsDataTimeStamp {

    private String contactId = "";
    private long updatedTimeStamp;

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public long getUpdatedTimeStamp() {
        return updatedTimeStamp;
    }

    public void setUpdatedTimeStamp(long updatedTimeStamp) {
        this.updatedTimeStamp = updatedTimeStamp;
    }

    @Override
    public ContactsDataTimeStamp clone() {
        ContactsDataTimeStamp dataValues = new ContactsDataTimeStamp();

        dataValues.contactId = contactId;
        dataValues.updatedTimeStamp = updatedTimeStamp;

        return dataValues;
    }

}
