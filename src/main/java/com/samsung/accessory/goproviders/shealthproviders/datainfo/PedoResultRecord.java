/*
 * Parcelable pedometer result with creation time, walk, run and total step counts, distance,
 * calories and speed. writeToParcel and readFromParcel share one fixed field order, and the Parcel
 * constructor is the only way to obtain an instance.
 */
package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import android.os.Parcel;
import android.os.Parcelable;

public class PedoResultRecord implements Parcelable{
	private long mtimeCreated;
	private int mWalkStepCount;
	private int mRunStepCount;
	private double mDistance;
	private double mCalory;
	private int mTotalStepCount;
	private double mSpeed;

	public String toString() {
		return "PedoResultRecord [mtimeCreated=" + this.mtimeCreated + ", mWalkSC=" + this.mWalkStepCount + ", mRunSC=" + this.mRunStepCount + ", mDis=" + this.mDistance + ", mCli=" + this.mCalory + ", mTotalSC=" + this.mTotalStepCount + ", mSp=" + this.mSpeed
				+ "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The written order is long, int, int, double, double, int, double, and readFromParcel
		// relies on this exact sequence.
		dest.writeLong(this.mtimeCreated);
		dest.writeInt(this.mWalkStepCount);
		dest.writeInt(this.mRunStepCount);
		dest.writeDouble(this.mDistance);
		dest.writeDouble(this.mCalory);
		dest.writeInt(this.mTotalStepCount);
		dest.writeDouble(this.mSpeed);
	}

	/**
	 * Required by Android to recreate records from a Parcel.
	 */
	public static final Parcelable.Creator<PedoResultRecord> CREATOR = new Parcelable.Creator<PedoResultRecord>() {
		@Override
		public PedoResultRecord createFromParcel(Parcel source) {
			return new PedoResultRecord(source);
		}

		@Override
		public PedoResultRecord[] newArray(int size) {
			return new PedoResultRecord[size];
		}
	};

	/**
	 * Mirrors writeToParcel step for step. Reading a field with the wrong type or position would
	 * misalign every value after it.
	 */
	private void readFromParcel(Parcel in) {
		this.mtimeCreated = in.readLong();
		this.mWalkStepCount = in.readInt();
		this.mRunStepCount = in.readInt();
		this.mDistance = in.readDouble();
		this.mCalory = in.readDouble();
		this.mTotalStepCount = in.readInt();
		this.mSpeed = in.readDouble();
	}

	public PedoResultRecord(Parcel in) {
		readFromParcel(in);
	}
}
