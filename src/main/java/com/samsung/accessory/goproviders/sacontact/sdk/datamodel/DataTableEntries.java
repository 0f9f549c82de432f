/*
 * Mutable record for one row of contact values. It holds contact, raw contact, display-name and
 * image raw contact ids, starred and primary flags, the string fields mData1 to mData9, the byte
 * array mData15, a photo id and a MIME type. The getters and setters only read and write their
 * fields. clone builds a separate instance with every field copied.
 */
package com.samsung.accessory.goproviders.sacontact.sdk.datamodel;

public class DataTableEntries {

    private String mContactId;

    private String mDisplayRawContactId;

    private String mImageRawContactId;

    private String mRawContactId;

    /**
     * The three int flags and mPhotoId default to 0 when never set, while the String fields
     * default to null.
     */
    private int mStarred;

    private int mIsPrimary;

    private int mIsSuperPrimary;

    private String mData1;

    private String mData2;

    private String mData3;

    private String mData4;

    private String mData5;

    private String mData6;

    private String mData7;

    private String mData8;

    private String mData9;

    /**
     * The only array field; clone copies this reference, not the bytes.
     */
    private byte[] mData15;

    private int mPhotoId;

    private String mMIMEtype;

    public String getmMIMEtype() {
        return mMIMEtype;
    }

    public void setmMIMEtype(String mMIMEtype) {
        this.mMIMEtype = mMIMEtype;
    }

    public String getmContactId() {
        return mContactId;
    }

    public void setmContactId(String mContactId) {
        this.mContactId = mContactId;
    }

    public String getmRawContactId() {
        return mRawContactId;
    }

    public void setmRawContactId(String mRawContactId) {
        this.mRawContactId = mRawContactId;
    }

    public int getmStarred() {
        return mStarred;
    }

    public void setmStarred(int mStarred) {
        this.mStarred = mStarred;
    }

    public int getmIsPrimary() {
        return mIsPrimary;
    }

    public void setmIsPrimary(int mIsPrimary) {
        this.mIsPrimary = mIsPrimary;
    }

    public int getmIsSuperPrimary() {
        return mIsSuperPrimary;
    }

    public void setmIsSuperPrimary(int mIsSuperPrimary) {
        this.mIsSuperPrimary = mIsSuperPrimary;
    }

    public String getMdata1() {
        return mData1;
    }

    public void setMdata1(String mData1) {
        this.mData1 = mData1;
    }

    public String getMdata2() {
        return mData2;
    }

    public void setMdata2(String mData2) {
        this.mData2 = mData2;
    }

    public String getMdata3() {
        return mData3;
    }

    public void setMdata3(String mData3) {
        this.mData3 = mData3;
    }

    public String getMdata4() {
        return mData4;
    }

    public void setMdata4(String mData4) {
        this.mData4 = mData4;
    }

    public String getMdata5() {
        return mData5;
    }

    public void setMdata5(String mData5) {
        this.mData5 = mData5;
    }

    public String getMdata6() {
        return mData6;
    }

    public void setMdata6(String mData6) {
        this.mData6 = mData6;
    }

    public String getMdata7() {
        return mData7;
    }

    public void setMdata7(String mData7) {
        this.mData7 = mData7;
    }

    public String getMdata8() {
        return mData8;
    }

    public void setMdata8(String mData8) {
        this.mData8 = mData8;
    }

    public String getMdata9() {
        return mData9;
    }

    public void setMdata9(String mData9) {
        this.mData9 = mData9;
    }

    public int getmPhotoId() {
        return mPhotoId;
    }

    public byte[] getMdata15() {
        return mData15;
    }

    public void setMdata15(byte[] mData15) {
        this.mData15 = mData15;
    }

    public void setmPhotoId(int mPhotoId) {
        this.mPhotoId = mPhotoId;
    }

    public String getDisplayRawContactId() {
        return mDisplayRawContactId;
    }

    /**
     * The parameter name differs from the field it sets, mDisplayRawContactId.
     */
    public void setDisplayRawContactId(String display_name_raw_contact_id) {
        this.mDisplayRawContactId = display_name_raw_contact_id;
    }

    public String getImageRawContactId() {
        return mImageRawContactId;
    }

    /**
     * Sets mImageRawContactId; it is copied by clone like every other field.
     */
    public void setImageRawContactId(String image_raw_contact_id) {
        this.mImageRawContactId = image_raw_contact_id;
    }

    /**
     * Copies all nineteen fields by assignment. The Strings are immutable, so sharing them is
     * harmless, but mData15 is shared, so changing its bytes through one copy shows in the other.
     * Any new field must also be added here, or clones will drop it.
     */
    @Override
    public DataTableEntries clone() {
        DataTableEntries dataValues = new DataTableEntries();

        dataValues.mContactId = mContactId;
        dataValues.mData1 = mData1;
        dataValues.mData2 = mData2;
        dataValues.mData3 = mData3;
        dataValues.mData4 = mData4;
        dataValues.mData5 = mData5;
        dataValues.mData6 = mData6;
        dataValues.mData7 = mData7;
        dataValues.mData8 = mData8;
        dataValues.mData9 = mData9;
        dataValues.mData15 = mData15;
        dataValues.mIsPrimary = mIsPrimary;
        dataValues.mIsSuperPrimary = mIsSuperPrimary;
        dataValues.mMIMEtype = mMIMEtype;
        dataValues.mPhotoId = mPhotoId;
        dataValues.mRawContactId = mRawContactId;
        dataValues.mStarred = mStarred;
        dataValues.mDisplayRawContactId = mDisplayRawContactId;
        dataValues.mImageRawContactId = mImageRawContactId;

        return dataValues;
    }

}
