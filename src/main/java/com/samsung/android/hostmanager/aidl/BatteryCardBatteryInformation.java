/*
 * Holds a battery level string plus charging-mode and remaining-time ints, each with a getter and
 * setter. It travels over Binder as string, int, int in that order, and CREATOR restores it
 * through the Parcel constructor, which delegates to readFromParcel.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class BatteryCardBatteryInformation implements Parcelable{

	/**
	 * Kept as text; no numeric range is checked anywhere in this class.
	 */
	private String batteryLevel;
	private int chargingMode;
	private int remainTime;

	public BatteryCardBatteryInformation(String batteryLevel, int chargingMode,
			int remainTime) {
		super();
		this.batteryLevel = batteryLevel;
		this.chargingMode = chargingMode;
		this.remainTime = remainTime;
	}
	
	public BatteryCardBatteryInformation() {
	}
	
	public BatteryCardBatteryInformation(Parcel in) {
		readFromParcel(in);
	}
	
	public String getBatteryLevel() {
		return batteryLevel;
	}

	public void setBatteryLevel(String batteryLevel) {
		this.batteryLevel = batteryLevel;
	}

	public int getChargingMode() {
		return chargingMode;
	}

	public void setChargingMode(int chargingMode) {
		this.chargingMode = chargingMode;
	}
	
	public int getRemainTime() {
		return remainTime;
	}

	public void setRemainTime(int remainTime) {
		this.remainTime = remainTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(batteryLevel);
		dest.writeInt(chargingMode);
		dest.writeInt(remainTime);
	}

	/**
	 * Field order and types must match writeToParcel exactly, a string then two ints; reading an
	 * int where a string was written misaligns the rest of the parcel.
	 */
	public void readFromParcel(Parcel in) {
		batteryLevel = in.readString();
		chargingMode = in.readInt();
		remainTime = in.readInt();
	}

	public static final Creator<BatteryCardBatteryInformation> CREATOR = new Creator<BatteryCardBatteryInformation>() {

		@Override
		public BatteryCardBatteryInformation createFromParcel(Parcel in) {
			return new BatteryCardBatteryInformation(in);
		}

		@Override
		public BatteryCardBatteryInformation[] newArray(int size) {
			return new BatteryCardBatteryInformation[size];
		}
	};
}
