/*
 * Carries a single package name over Binder; writeToParcel writes it as one string, and
 * readFromParcel, reached through CREATOR and the Parcel constructor, reads it back.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class ClocksOrderSetup implements Parcelable {
	private String packageName;

	
	public ClocksOrderSetup(String packageName) {
		super();
		this.packageName = packageName;
	}
	
	/**
	 * Leaves packageName null until readFromParcel is called on the instance.
	 */
	public ClocksOrderSetup() {
	}
	
	public ClocksOrderSetup(Parcel in) {
		readFromParcel(in);
	}
	
	public String getPackageName() {
		return packageName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(packageName);
	}

	public void readFromParcel(Parcel in) {
		packageName = in.readString();
	}

	public static final Creator<ClocksOrderSetup> CREATOR = new Creator<ClocksOrderSetup>() {

		@Override
		public ClocksOrderSetup createFromParcel(Parcel in) {
			return new ClocksOrderSetup(in);
		}

		@Override
		public ClocksOrderSetup[] newArray(int size) {
			return new ClocksOrderSetup[size];
		}
	};
}
