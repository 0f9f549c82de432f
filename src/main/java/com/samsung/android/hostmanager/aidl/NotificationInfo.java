/*
 * Bundles one notification's delivery parameters for a device and moves them across Binder as a
 * Parcelable. The parameters are the device id and type, app id, byte limit, an int array of
 * components and two boolean flags. CREATOR calls the Parcel constructor, which calls
 * readFromParcel, so writeToParcel and readFromParcel must stay in step field by field. The
 * constructor, getter and setter all store or return the caller's own array instead of a copy.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationInfo implements Parcelable {
    /**
     * Fixed int codes 0 to 3; nothing in this class reads them.
     */
    public final static int TITLE     = 0x00;
    public final static int TIME      = 0x01;
    public final static int BODY      = 0x02;
    public final static int THUMBNAIL = 0x03;

    private String mDeviceID;
    private String mDeviceType;
    private int mAppId;
    private int mMaxByte;
    private int[] mComponent;
    private boolean mShowWhileUsingPhone;
    private boolean mIsGearOnHand;

    public NotificationInfo(String deviceID, String deviceType, int appId, int maxByte, int[] component, boolean showWhileUsingPhone, boolean isGearOnHand) {
        mDeviceID = deviceID;
        mDeviceType = deviceType;
        mAppId = appId;
        mMaxByte = maxByte;
        mComponent = component;
        mShowWhileUsingPhone = showWhileUsingPhone;
        mIsGearOnHand = isGearOnHand;
    }

    protected NotificationInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Leaves every field at its Java default, so mComponent is null until it is set or read from a
     * Parcel.
     */
    public NotificationInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mDeviceID);
        out.writeString(mDeviceType);
        out.writeInt(mAppId);
        out.writeInt(mMaxByte);
        // A null array is written as empty, so the receiver gets a zero-length array instead of
        // null.
        int[] component = mComponent != null ? mComponent : new int[0];
        // The explicit length lets readFromParcel allocate an array of the right size before
        // calling readIntArray. readIntArray fills an array supplied by the caller and fails if
        // that array's size differs from the stored one.
        out.writeInt(component.length);
        out.writeIntArray(component);
        out.writeByte((byte) (mShowWhileUsingPhone ? 1 : 0));
        out.writeByte((byte) (mIsGearOnHand ? 1 : 0));
    }

    public void readFromParcel(Parcel in) {
        mDeviceID = in.readString();
        mDeviceType = in.readString();
        mAppId = in.readInt();
        mMaxByte = in.readInt();
        // The allocation size comes from the length written at the matching step in writeToParcel.
        mComponent = new int[in.readInt()];
        in.readIntArray(mComponent);
        // Only a byte equal to 1 reads as true.
        mShowWhileUsingPhone = in.readByte() == 1;
        mIsGearOnHand = in.readByte() == 1;
    }

    public static final Parcelable.Creator<NotificationInfo> CREATOR = new Parcelable.Creator<NotificationInfo>() {
        @Override
        public NotificationInfo createFromParcel(Parcel source) {
            return new NotificationInfo(source);
        }

        @Override
        public NotificationInfo[] newArray(int size) {
            return new NotificationInfo[size];
        }
    };

    public String getDeviceId() {
        return mDeviceID;
    }

    public void setDeviceId(String deviceId) {
        mDeviceID = deviceId;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(String deviceType) {
        mDeviceType = deviceType;
    }

    public int getAppId() {
        return mAppId;
    }

    public void setAppId(int appId) {
        mAppId = appId;
    }

    public int getMaxByte() {
        return mMaxByte;
    }

    public void setMaxByte(int maxByte) {
        mMaxByte = maxByte;
    }

    public int[] getComponent() {
        return mComponent;
    }

    public void setComponent(int[] component) {
        mComponent = component;
    }

    public boolean getShowWhileUsingPhone() {
        return mShowWhileUsingPhone;
    }

    public void setShowWhileUsingPhone(boolean showWhileUsingPhone) {
        mShowWhileUsingPhone = showWhileUsingPhone;
    }

    public boolean getIsGearOnHand() {
        return mIsGearOnHand;
    }

    public void setIsGearOnHand(boolean isGearOnHand) {
        mIsGearOnHand = isGearOnHand;
    }
}
