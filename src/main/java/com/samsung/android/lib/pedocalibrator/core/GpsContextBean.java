/*
 * Holds one GPS fix as eight primitive fields, each with a getter and setter. clone copies every
 * field into a new bean, so the copy and the original share nothing and can be changed separately.
 */
package com.samsung.android.lib.pedocalibrator.core;

/**
 * <strong>GPS Context Bean</strong>
 * POJO for one GPS fix handed to the calibrator (time in ms, degrees, metres, m/s, degrees).
 */
public class GpsContextBean implements Cloneable {
	/**
	 * Every field starts at zero, so a bean that was never set reads as time 0 at latitude and
	 * longitude 0 with no satellites.
	 */
	private long timeStamp = 0;
	private double latitude = 0.0;
	private double longitude = 0.0;
	private double altitude = 0.0;
	private float accuracy = 0.0f;
	private float speed = 0.0f;
	private float bearing = 0.0f;
	private int usedSat = 0;

	public final long getTimeStamp() {
		return timeStamp;
	}

	/**
	 * Setters take any value; nothing here checks range or sign.
	 */
	public final void setTimeStamp(final long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public final double getLatitude() {
		return latitude;
	}

	public final void setLatitude(final double latitude) {
		this.latitude = latitude;
	}

	public final double getLongitude() {
		return longitude;
	}

	public final void setLongitude(final double longitude) {
		this.longitude = longitude;
	}

	public final double getAltitude() {
		return altitude;
	}

	public final void setAltitude(final double altitude) {
		this.altitude = altitude;
	}

	public final float getAccuracy() {
		return accuracy;
	}

	public final void setAccuracy(final float accuracy) {
		this.accuracy = accuracy;
	}

	public final float getSpeed() {
		return speed;
	}

	public final void setSpeed(final float speed) {
		this.speed = speed;
	}

	public final float getBearing() {
		return bearing;
	}

	public final void setBearing(final float bearing) {
		this.bearing = bearing;
	}

	public final int getUsedSat() {
		return usedSat;
	}

	public final void setUsedSat(final int usedSat) {
		this.usedSat = usedSat;
	}

	@Override
	public GpsContextBean clone() {
		// Built with new and the setters instead of super.clone, so no CloneNotSupportedException
		// can arise. Every field must be copied here by hand, or the clone keeps zero for it.
		final GpsContextBean obj = new GpsContextBean();
		obj.setTimeStamp(this.timeStamp);
		obj.setLatitude(this.latitude);
		obj.setLongitude(this.longitude);
		obj.setAltitude(this.altitude);
		obj.setAccuracy(this.accuracy);
		obj.setSpeed(this.speed);
		obj.setBearing(this.bearing);
		obj.setUsedSat(this.usedSat);
		return obj;
	}
}
