/*
 * Describes one wearable device (id, name, type, supporting package name, register, connection and
 * suspended status) and carries it across Android IPC as a Parcelable. The public constructor sets
 * the identity fields and leaves the three status ints at their defaults until the setters change
 * them. The Parcel constructor and CREATOR rebuild an instance by reading fields in exactly the
 * order writeToParcel writes them. Identity for equals and hashCode rests on the id alone.
 */
package com.samsung.accessory.goproviders.shealthproviders.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;

public class DeviceInfo implements Parcelable
{
    /**
     * Rebuilds each instance through the Parcel constructor, so the read order in readFromParcel
     * decides whether fields land correctly.
     */
    public final static Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>()
    {
        @Override
        public DeviceInfo createFromParcel(final Parcel in)
        {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size)
        {
            return new DeviceInfo[size];
        }
    };

    private static final String TAG = "SHealth_Provider - WearableDevice";

    private String mId;
    protected String mName;
    private int mDeviceType;
    private String mSupportPackageName;
    /**
     * Register status starts at 12, connection status at 1 and suspended mode at 0 until a setter
     * or readFromParcel replaces them.
     */
    private int mRegisterStatus = 12;
    private int mConnectionStatus = 1;
    private int mSuspendedMode = 0;

    /**
     * A null id or name is logged and rejected with IllegalArgumentException, while a null pkgName
     * is accepted. Because equality is keyed on the id, every instance built here has one.
     */
    public DeviceInfo(String name, String id, int deviceType, String pkgName)
    {
        if ((id == null) || (name == null))
        {
            String resultString = "Invalid param. id : " + id + ", name : " + name;
            WLOG.e(TAG, resultString);
            throw new IllegalArgumentException(resultString);
        }

        mId = id;
        mName = name;
        mDeviceType = deviceType;
        mSupportPackageName = pkgName;
    }

    public void setRegisterStatus(int registerStatus)
    {
        mRegisterStatus = registerStatus;
    }

    public void setConnectionStatus(int connectionStatus)
    {
        mConnectionStatus = connectionStatus;
    }

    public void setSuspendedMode(int suspendedMode)
    {
        mSuspendedMode = suspendedMode;
    }

    /**
     * @return the mDeviceType
     */
    public int getDeviceType()
    {
        return mDeviceType;
    }

    /**
     * @return the mId
     */
    public String getId()
    {
        return mId;
    }

    /**
     * @return the mName
     */
    public String getName()
    {
        return mName;
    }

    public String getSupportPackageName()
    {
        return mSupportPackageName;
    }

    public int getRegisterStatus()
    {
        return mRegisterStatus;
    }

    public int getConnectionStatus()
    {
        return mConnectionStatus;
    }

    public int getSuspendedMode()
    {
        return mSuspendedMode;
    }

    public DeviceInfo(Parcel in)
    {
        readFromParcel(in);
    }

    /**
     * The values come in as string, string, int, string, int, int, int. A subclass overriding this
     * must keep that sequence in step with writeToParcel.
     */
    protected void readFromParcel(Parcel in)
    {
        mId = in.readString();
        mName = in.readString();
        mDeviceType = in.readInt();
        mSupportPackageName = in.readString();
        mRegisterStatus = in.readInt();
        mConnectionStatus = in.readInt();
        mSuspendedMode = in.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * A field added here must also be read in readFromParcel at the same position, or every value
     * after it is read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeInt(mDeviceType);
        dest.writeString(mSupportPackageName);
        dest.writeInt(mRegisterStatus);
        dest.writeInt(mConnectionStatus);
        dest.writeInt(mSuspendedMode);
    }

    @Override
    public String toString()
    {
        // Only name, id, type and package appear. The status fields are omitted.
        StringBuilder out = new StringBuilder();
        out.append("Name : ");
        out.append(mName);
        out.append(", id : ");
        out.append(mId);
        out.append(", mDeviceType : ");
        out.append(mDeviceType);
        out.append(", mSupportPackageName : ");
        out.append(mSupportPackageName);

        return out.toString();
    }

    @Override
    public boolean equals(Object o)
    {
        // Only ids are compared, so two devices with id "A" but different names or statuses are
        // equal.
        boolean result = false;
        if (o != null && o instanceof DeviceInfo)
        {
            if (o == this)
            {
                result = true;
            } else
            {
                DeviceInfo wearableDevice = (DeviceInfo) o;
                if (mId.equals(wearableDevice.getId()))
                {
                    result = true;
                }
            }
        }

        return result;
    }

    @Override
    public int hashCode()
    {
        // This hashes the same field equals compares, so equal devices give equal hashes. A null
        // id gives 0.
        return (mId != null) ? mId.hashCode() : 0;
    }
}
