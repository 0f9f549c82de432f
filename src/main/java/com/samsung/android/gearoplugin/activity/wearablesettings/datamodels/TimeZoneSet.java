/*
 * Groups TimeZone hour ranges with an interval value and picks the range that holds the device's
 * current hour. getCurTimeZoneId reads the local clock, parses each range's start and end strings
 * as integers and returns the id of the first range that matches. The other lookups scan the same
 * list by id and return null, after an error log, when nothing matches.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings.datamodels;

import com.samsung.android.gearoplugin.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TimeZoneSet {
	
	public static final String TAG = TimeZoneSet.class.getSimpleName();
	
	private ArrayList<TimeZone> mTimeZoneList = null;
	private int mInterval = 0;
	
	
	public TimeZoneSet() {
		if (mTimeZoneList == null) {
			mTimeZoneList = new ArrayList<TimeZone>();
		} else {
			mTimeZoneList.clear();
		}
	}
	
	
	public int getInterval() {
		return mInterval;
	}
	
	
	public void setInterval(int interval) {
		mInterval = interval;
	}
	
	
	public void addTimeZone(TimeZone timeZone) {
		mTimeZoneList.add(timeZone);
	}
	
	
	public ArrayList<TimeZone> getTimeZoneList() {
		return mTimeZoneList;
	}
	
	
	public int getTimeZoneListSize() {
		int count = 0;
		
		if (mTimeZoneList != null) {
			count = mTimeZoneList.size();
		}
		
		return count;
	}
	
	
	public TimeZone getTimeZone(String id) {
		for (TimeZone timeZone : mTimeZoneList) {
			if (timeZone.getId().equals(id)) {
				return timeZone;
			}
		}
		
		Log.e(TAG, "getTimeZone() - id : " + id);
		return null;
	}
	
	
	/**
	 * Formats the current time with the "HH" pattern in the default time zone, so the result is 0
	 * to 23.
	 */
	private int getCurHour() {
		long time = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("HH", Locale.getDefault());
		String strCurHour = sdf.format(new Date(time));
		int curHour = Integer.parseInt(strCurHour);
		return curHour;
	}
	
	
	/**
	 * The start is inclusive and the end exclusive: for a range of "6" to "18", hour 6 matches and
	 * hour 18 does not. A range only matches when its start is below its end, and a non-numeric
	 * hour string makes parseInt throw NumberFormatException.
	 */
	public String getCurTimeZoneId() {
		int curHour = getCurHour();
		
		for (TimeZone timeZone : mTimeZoneList) {
			int startHour = Integer.parseInt(timeZone.getStartHour());
			int endHour = Integer.parseInt(timeZone.getEndHour());
			
			if (startHour <= curHour && curHour < endHour) {
				return timeZone.getId();
			}
		}
		
		Log.e(TAG, "getCurTimeZoneId() - curHour : " + curHour);
		return null;
	}
	
	
	/**
	 * Gives the selected-entry string of the first TimeZone with an equal id, or null with a log
	 * when no id matches.
	 */
	public String getSelectedTimeZoneInfo(String id) {
		for (TimeZone timeZone : mTimeZoneList) {
			if (timeZone.getId().equals(id)) {
				return timeZone.getSelectedTimeZoneInfo();
			}
		}
		
		Log.e(TAG, "getSelectedTimeZoneInfo() - id : " + id);
		return null;
	}
	
}
