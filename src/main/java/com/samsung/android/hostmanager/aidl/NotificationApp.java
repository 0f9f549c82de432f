/*
 * Describes one app's notification entry for a user and passes it across Binder as a Parcelable.
 * The entry holds the package, label, app id, byte limit, mark flag, grey-out state, icon file
 * name, default flag and a last-update stamp. The other constructors chain to the four-argument
 * one, which sets app id -1, user 0 and grey-out false. setMarkFromWhere is the only path that
 * stamps mLastUpdateTime: it calls the private setLastUpdateTime, which puts a source prefix in
 * front of the output of getCurrentTime. mMarkBeforeGreyOut lives only in memory; it is never
 * written to the Parcel, and readFromParcel resets it to null.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class NotificationApp implements Parcelable {
	private static final String TAG = "NotificationApp";
    /**
     * Equal to Integer.MAX_VALUE.
     */
    public static final int GEAR_APP_MAX_BYTE = 2147483647;
	public static final int DEFAULT_MAX_BYTE = 25;
    /**
     * Fallback text for getCurrentTime, in the same shape as the timestamp it replaces.
     */
    private static final String DEFAULT_TIME = "00-00 00:00:00.00";
    
	private String mPackageName;
	private String mLabel;
	private int mAppId;
	private String mLastUpdateTime;
	private int mMaxByte;
	private boolean mMark;
	private int mUserId;
	private boolean mIsGreyOut;
	/**
	 * Three states: null means no mark has been saved. The constructors and readFromParcel reset
	 * it to null, because the Parcel does not carry it.
	 */
	private Boolean mMarkBeforeGreyOut = null;
	private String mGearIconImageFileName = null;
	private boolean mIsDefault;

	public NotificationApp() {
		mMarkBeforeGreyOut = null;
	}

	protected NotificationApp(Parcel in) {
		readFromParcel(in);
	}

	public NotificationApp(String packageName, String label, int maxByte, boolean mark) {
		this.mPackageName = packageName;
		this.mLabel = label;
		// Stays -1 until setAppId assigns a real id.
		this.mAppId = -1;
		this.mMaxByte = maxByte;
		this.mMark = mark;
		this.mUserId = 0;
		this.mIsGreyOut = false;
		mMarkBeforeGreyOut = null;
	}

    public NotificationApp(int userId, String packageName, String label, int maxByte, boolean mark) {
        this(packageName, label, maxByte, mark);
        mUserId = userId;
    }
    
    public NotificationApp(int userId, String packageName, String label, String lastUpdateTime, int maxByte, boolean mark) {
        this(packageName, label, maxByte, mark);
        mUserId = userId;
        mLastUpdateTime = lastUpdateTime;
    }
    
    public NotificationApp(String packageName, String label, int maxByte, boolean mark, String imageFileName) {
        this(packageName, label, maxByte, mark);
        this.mGearIconImageFileName = imageFileName;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here is the wire format, and readFromParcel must read the same ten values in
	 * the same order. Each boolean is written as one byte: 1 for true, 0 for false.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mUserId);
		out.writeString(mPackageName);
		out.writeString(mLabel);
		out.writeInt(mAppId);
		out.writeInt(mMaxByte);
		out.writeByte((byte) (mMark ? 1 : 0));
		out.writeByte((byte) (mIsGreyOut ? 1 : 0));
		out.writeString(mGearIconImageFileName);
		out.writeString(mLastUpdateTime);
		out.writeByte((byte) (mIsDefault ? 1 : 0));
	}

	public void readFromParcel(Parcel in) {
		mUserId = in.readInt();
		mPackageName = in.readString();
		mLabel = in.readString();
		mAppId = in.readInt();
		mMaxByte = in.readInt();
		// Only a byte equal to 1 reads as true.
		mMark = in.readByte() == 1;
		mIsGreyOut = in.readByte() == 1;
		mGearIconImageFileName = in.readString();
		mLastUpdateTime = in.readString();
		mIsDefault = in.readByte() == 1;
		// The Parcel does not carry this value, so an object rebuilt from a Parcel starts with no
		// saved mark.
		mMarkBeforeGreyOut = null;
	}

	public static final Parcelable.Creator<NotificationApp> CREATOR = new Parcelable.Creator<NotificationApp>() {
		@Override
		public NotificationApp createFromParcel(Parcel source) {
			return new NotificationApp(source);
		}

		@Override
		public NotificationApp[] newArray(int size) {
			return new NotificationApp[size];
		}
	};
	
	/**
	 * Formats the current wall-clock time as month-day hour:minute:second, with no year or
	 * milliseconds, and logs the result under TAG.
	 */
	public String getCurrentTime() {
        String currentTime = null;
        long curTime = System.currentTimeMillis();
        Date date = new Date(curTime);
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
        currentTime = (sdf != null) ? sdf.format(date) : DEFAULT_TIME;
        Log.d(TAG, "getCurrentTime() - " + currentTime);
        return currentTime;
    }

	public String getPackageName() {
		return mPackageName;
	}

	public void setPackageName(String packageName) {
		mPackageName = packageName;
	}

	public String getLabel() {
		return mLabel;
	}

	public void setLabel(String label) {
		mLabel = label;
	}

	public int getAppId() {
		return mAppId;
	}

	public void setAppId(int appId) {
	    mAppId = appId;
	}

	public String getLastUpdateTime() {
		return mLastUpdateTime;
	}
	
	// Prefixes the timestamp with a tag for the source of the update
	private void setLastUpdateTime(int fromWhere) {
		String modifier = null;
		
		// Codes 1 to 4 select U_, A_, C_ or R_. For example, fromWhere 2 stores "A_" followed by
		// the getCurrentTime string.
		switch (fromWhere) {
            case 1:
                modifier = "U_";
                break;
            case 2:
                modifier = "A_";
                break;
            case 3:
                modifier = "C_";
                break;
            case 4:
                modifier = "R_";
                break;
		}
		
		mLastUpdateTime = modifier + getCurrentTime();
	}

	public int getMaxByte() {
		return mMaxByte;
	}

	public void setMaxByte(int maxByte) {
		mMaxByte = maxByte;
	}

	public boolean getMark() {
		return mMark;
	}

	public void setMark(boolean mark) {
		mMark = mark;
	}
	
	public void setMarkFromWhere(boolean mark, int fromWhere) {
	    // The stamp is skipped only when the mark is unchanged and the source code is 1. With the
	    // mark already true, setMarkFromWhere(true, 1) leaves the time alone, while
	    // setMarkFromWhere(true, 2) or setMarkFromWhere(false, 1) restamps it. The mark itself is
	    // assigned in every case.
	    if (false == (mMark == mark && fromWhere == 1)) {
	        setLastUpdateTime(fromWhere);
	    }
        mMark = mark;
    }

	public int getUserId() {
		return mUserId;
	}

	public void setUserId(int userId) {
		mUserId = userId;
	}

	public boolean getGreyOut() {
		return mIsGreyOut;
	}

	public void setGreyOut(boolean isGreyOut) {
		mIsGreyOut = isGreyOut;
	}
	
	public void setGearIconImageFileName(String path) {
        mGearIconImageFileName = path;
    }

    public String getGearIconImageFileName() {
        return mGearIconImageFileName;
    }
    
    public void setDefault(boolean isDefault) {
        mIsDefault = isDefault;
    }
    
    public boolean getIsDefault() {
        return mIsDefault;
    }

	@Override
	public String toString() {
		// %5s pads the mark to five characters, and %3d and %6d right-align the user and app ids
		// so log rows line up. The in-memory mMarkBeforeGreyOut is shown as oMark.
		return String.format("[%5s]%3d | %6d, %s / %s | %s | greyOut: %s | oMark: %s", mMark, mUserId, mAppId, mLabel, mPackageName, mLastUpdateTime, mIsGreyOut, mMarkBeforeGreyOut);
	}
	
	public void setMarkBeforeGreyOut(Boolean markBeforeGreyOut) {
        this.mMarkBeforeGreyOut = markBeforeGreyOut;
    }
	
	public Boolean getMarkBeforeGreyOut() {
        return this.mMarkBeforeGreyOut;
    }
}
