package com.samsung.accessory.goproviders.sacallhandler;

/** One call as the watch sees it: state, type, position, conference flag, number and name. */
public class SACallHandlerCallData {
    public String mCallState;
    public String mCallType;
    public String mCallPosition;
    public boolean mIsConference;
    public String mNumber;
    public String mName;
}
