package com.samsung.accessory.goproviders.sacallhandler;

/** The number the watch asks a contact name for. */
public class SACallHandlerContactName {
    public String mPhoneNumber;
    public String mContactName;
}
