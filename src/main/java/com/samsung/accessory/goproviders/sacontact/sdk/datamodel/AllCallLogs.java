/*
 * Holds one call log row entirely as text, with one getter and setter per column. Values go in and
 * come out unchanged: nothing is parsed, checked or derived, and each field stays null until its
 * setter is called. clone gives a separate row that callers can change without touching the
 * original.
 */
package com.samsung.accessory.goproviders.sacontact.sdk.datamodel;

/** One call log row as read for the watch. */
public class AllCallLogs implements Cloneable {
    /**
     * Every column is a String, including the date, duration and other numeric-looking ones. A
     * caller that needs a number must parse it and handle null or non-numeric text itself.
     */
    private String mId;
    private String mDate;
    private String mType;
    private String mNumber;
    private String mCachedName;
    private String mDuration;
    private String mPresentation;
    private String mNew;
    private String mLogtype;
    private String mContactId;
    private String mRawContactId;
    private String mLookupUri;
    private String mCnapName;
    private String mFName;
    private String mLName;
    private String mBName;
    private String mSimId;
    private String mSimNum;
    private String mLineStatus;
    private String mCorrelationTag;

    public String getId() {
        return mId;
    }

    public void setId(String value) {
        this.mId = value;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String value) {
        this.mDate = value;
    }

    public String getType() {
        return mType;
    }

    public void setType(String value) {
        this.mType = value;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String value) {
        this.mNumber = value;
    }

    public String getCachedName() {
        return mCachedName;
    }

    public void setCachedName(String value) {
        this.mCachedName = value;
    }

    public String getDuration() {
        return mDuration;
    }

    public void setDuration(String value) {
        this.mDuration = value;
    }

    public String getPresentation() {
        return mPresentation;
    }

    public void setPresentation(String value) {
        this.mPresentation = value;
    }

    public String getNew() {
        return mNew;
    }

    public void setNew(String value) {
        this.mNew = value;
    }

    public String getLogtype() {
        return mLogtype;
    }

    public void setLogtype(String value) {
        this.mLogtype = value;
    }

    public String getContactId() {
        return mContactId;
    }

    public void setContactId(String value) {
        this.mContactId = value;
    }

    public String getRawContactId() {
        return mRawContactId;
    }

    public void setRawContactId(String value) {
        this.mRawContactId = value;
    }

    public String getLookupUri() {
        return mLookupUri;
    }

    public void setLookupUri(String value) {
        this.mLookupUri = value;
    }

    public String getCnapName() {
        return mCnapName;
    }

    public void setCnapName(String value) {
        this.mCnapName = value;
    }

    /**
     * These accessors keep a lowercase letter after get and set (getfName, setlName, getbName), so
     * code that looks them up by name must use these exact spellings.
     */
    public String getfName() {
        return mFName;
    }

    public void setfName(String value) {
        this.mFName = value;
    }

    public String getlName() {
        return mLName;
    }

    public void setlName(String value) {
        this.mLName = value;
    }

    public String getbName() {
        return mBName;
    }

    public void setbName(String value) {
        this.mBName = value;
    }

    public String getSimId() {
        return mSimId;
    }

    public void setSimId(String value) {
        this.mSimId = value;
    }

    public String getSimNum() {
        return mSimNum;
    }

    public void setSimNum(String value) {
        this.mSimNum = value;
    }

    public String getLineStatus() {
        return mLineStatus;
    }

    public void setLineStatus(String value) {
        this.mLineStatus = value;
    }

    public String getCorrelationTag() {
        return mCorrelationTag;
    }

    public void setCorrelationTag(String value) {
        this.mCorrelationTag = value;
    }

    @Override
    public AllCallLogs clone() {
        try {
            // Object.clone copies each field reference into a new object. Since every field is an
            // immutable String, setting a field on the copy leaves the original as it was.
            return (AllCallLogs) super.clone();
        } catch (CloneNotSupportedException e) {
            // Not reachable while the class implements Cloneable. The exception is raised as an
            // AssertionError, so clone never returns null and callers need no checked-exception
            // handling.
            throw new AssertionError(e);
        }
    }
}
