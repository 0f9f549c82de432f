/*
 * Passes a package name and class name pair over Binder; writeToParcel and readFromParcel keep the
 * two strings in the same order, and CREATOR rebuilds instances through the Parcel constructor.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class AppsOrderSetup implements Parcelable {
	private String packageName;
	private String className;
	
	public AppsOrderSetup(String packageName, String className) {
		super();
		this.packageName = packageName;
		this.className = className;
	}
	
	public AppsOrderSetup() {
	}
	
	public AppsOrderSetup(Parcel in) {
		readFromParcel(in);
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public String getClassName() {
		return className;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(packageName);
		dest.writeString(className);
	}

	/**
	 * Must read packageName before className to mirror writeToParcel; it can also refill an
	 * existing instance.
	 */
	public void readFromParcel(Parcel in) {
		packageName = in.readString();
		className = in.readString();
	}

	public static final Creator<AppsOrderSetup> CREATOR = new Creator<AppsOrderSetup>() {

		@Override
		public AppsOrderSetup createFromParcel(Parcel in) {
			return new AppsOrderSetup(in);
		}

		@Override
		public AppsOrderSetup[] newArray(int size) {
			return new AppsOrderSetup[size];
		}
	};
	
	/**
	 * Only the package name is included; className is left out.
	 */
	public String toString() {
		return "AppName : " + packageName;
	}
}
