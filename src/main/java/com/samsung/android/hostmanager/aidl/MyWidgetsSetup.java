/*
 * Holds one widget entry (widget, app, package, class and image file names, plus a maximum and a
 * current count) and carries it across Android Binder calls as a Parcelable. An object comes from
 * the no-argument constructor, from the six-argument constructor, or from CREATOR, which rebuilds
 * it from a Parcel through readFromParcel. writeToParcel and readFromParcel must keep the same
 * field order, because a Parcel stores values by position only.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class MyWidgetsSetup implements Parcelable{
    /**
     * The TAG_ constants are plain string keys with no run-time link to the fields; the static
     * getTag methods below only return them.
     */
    public static final String TAG_WIDGET_NAME = "WidgetName";
    public static final String TAG_APP_NAME = "AppName";
    public static final String TAG_PACKAGE_NAME = "PackageName";
    public static final String TAG_CLASS_NAME = "ClassName";
    public static final String TAG_IMAGE_FILE_NAME = "ImageFileName";
    public static final String TAG_MAX_COUNT = "MaxCount";
	private String mWidgetName = null;
	private String mAppName = null;
	private String mPackageName = null;
	private String mClassName = null;
	private String mImageFileName = null;
	/**
	 * Stays 0 until set; the six-argument constructor copies the caller's value without any range
	 * check.
	 */
	private int mMaxCount = 0;
	/**
	 * No constructor argument sets this count. It stays 0 until setmCurrentCount or readFromParcel
	 * sets it, and it is still written to the Parcel.
	 */
	private int mCurrentCount = 0;    
	
	public MyWidgetsSetup() {
	}

	public static final Parcelable.Creator<MyWidgetsSetup> CREATOR = new Parcelable.Creator<MyWidgetsSetup>() {
		@Override
		public MyWidgetsSetup createFromParcel(Parcel in) {
			return new MyWidgetsSetup(in);
		}

		@Override
		public MyWidgetsSetup[] newArray(int size) {
			return new MyWidgetsSetup[size];
		}
	};

	/**
	 * Used by CREATOR. The Parcel must hold exactly the sequence that writeToParcel produces, or
	 * later fields pick up the wrong values.
	 */
	public MyWidgetsSetup(Parcel in) {
		readFromParcel(in);
	}
	
	public MyWidgetsSetup(String widgetName, String appName, String packageName, String className, String imageFileName, int maxCount) {
	    mWidgetName = widgetName;
	    mAppName = appName;
	    mPackageName = packageName;
	    mClassName = className;
	    mImageFileName = imageFileName;
	    mMaxCount = maxCount;
	}
	
	public static String getTagWidgetName() {
	    return TAG_WIDGET_NAME;
	}

	public static String getTagAppName() {
	    return TAG_APP_NAME;
	}

	public static String getTagPackageName() {
	    return TAG_PACKAGE_NAME;
	}

	public static String getTagClassName() {
	    return TAG_CLASS_NAME;
	}

	public static String getTagImageFileName() {
	    return TAG_IMAGE_FILE_NAME;
	}

	public static String getTagMaxCount() {
	    return TAG_MAX_COUNT;
	}

    public String getmWidgetName() {
        return mWidgetName;
    }

    public void setmWidgetName(String mWidgetName) {
        this.mWidgetName = mWidgetName;
    }

    public String getmAppName() {
        return mAppName;
    }

    public void setmAppName(String mAppName) {
        this.mAppName = mAppName;
    }

    public String getmPackageName() {
        return mPackageName;
    }

    public void setmPackageName(String mPackageName) {
        this.mPackageName = mPackageName;
    }

    public String getmClassName() {
        return mClassName;
    }

    public void setmClassName(String mClassName) {
        this.mClassName = mClassName;
    }

    public String getmImageFileName() {
        return mImageFileName;
    }

    public void setmImageFileName(String mImageFileName) {
        this.mImageFileName = mImageFileName;
    }

    public int getmMaxCount() {
        return mMaxCount;
    }

    public void setmMaxCount(int mMaxCount) {
        this.mMaxCount = mMaxCount;
    }

    public int getmCurrentCount() {
        return mCurrentCount;
    }

    public void setmCurrentCount(int mCurrentCount) {
        this.mCurrentCount = mCurrentCount;
    }

    @Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes five strings and then two ints. Parcel.writeString accepts a null field, and
	 * readString returns it as null.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mWidgetName);
        parcel.writeString(mAppName);
        parcel.writeString(mPackageName);
        parcel.writeString(mClassName);
        parcel.writeString(mImageFileName);
        parcel.writeInt(mMaxCount);
        parcel.writeInt(mCurrentCount);
	}

	/**
	 * Reads in the order writeToParcel wrote: five strings, then the max count, then the current
	 * count. A new field has to go in at the same position in both methods.
	 */
	public void readFromParcel(Parcel in) {
	    mWidgetName = in.readString();
	    mAppName = in.readString();
	    mPackageName = in.readString();
	    mClassName = in.readString();
	    mImageFileName = in.readString();
	    mMaxCount = in.readInt();
	    mCurrentCount = in.readInt();
	}
}
