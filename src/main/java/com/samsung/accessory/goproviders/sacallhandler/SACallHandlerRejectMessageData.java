package com.samsung.accessory.goproviders.sacallhandler;

/** A reject message the watch asks the phone to send by SMS to the rejected caller. */
public class SACallHandlerRejectMessageData {
    public String mPhoneNumber;
    public String mRejectMessage;
}
