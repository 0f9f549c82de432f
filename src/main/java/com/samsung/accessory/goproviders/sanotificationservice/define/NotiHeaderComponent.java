/*
 * Holds the fields of one packet header as a plain mutable bean with no checks. Each field keeps
 * its Java default (0, false or null) until it is set. NotiComponent creates one of these in its
 * field initializer, so a component's header is never null unless it is replaced with null.
 */
package com.samsung.accessory.goproviders.sanotificationservice.define;

/** The header of a notification packet: type, sequence number, source, urgency, window, app, category, attribute count. */
public class NotiHeaderComponent {
    private int mAppID;
    private int mAttributeCount;
    private int mCategoryID;
    private int mNotificationSequenceNumber;
    private int mSource;
    private int mType;
    /**
     * A boolean here, whereas NotificationUnit's second constructor stores urgency as an int: 1
     * for urgent, 0 for not.
     */
    private boolean mUrgent;
    /**
     * Null until setWindowID is called; no format is checked.
     */
    private String mWindowID;

    public int getAppID() {
        return mAppID;
    }

    public void setAppID(int value) {
        mAppID = value;
    }

    public int getAttributeCount() {
        return mAttributeCount;
    }

    public void setAttributeCount(int value) {
        mAttributeCount = value;
    }

    public int getCategoryID() {
        return mCategoryID;
    }

    public void setCategoryID(int value) {
        mCategoryID = value;
    }

    public int getNotificationSequenceNumber() {
        return mNotificationSequenceNumber;
    }

    public void setNotificationSequenceNumber(int value) {
        mNotificationSequenceNumber = value;
    }

    public int getSource() {
        return mSource;
    }

    public void setSource(int value) {
        mSource = value;
    }

    public int getType() {
        return mType;
    }

    public void setType(int value) {
        mType = value;
    }

    public boolean isUrgent() {
        return mUrgent;
    }

    public void setUrgent(boolean value) {
        mUrgent = value;
    }

    public String getWindowID() {
        return mWindowID;
    }

    public void setWindowID(String value) {
        mWindowID = value;
    }
}
