/*
 * Holds one hour range, with the start and end hours kept as strings, together with an id, a
 * selected-entry string and an ordered list of TimeZoneInfo entries. Callers append entries after
 * construction and look them up by id, getting the first match or null after an error log.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings.datamodels;

import com.samsung.android.gearoplugin.util.Log;

import java.util.ArrayList;

public class TimeZone {
	
	public static final String TAG = TimeZone.class.getSimpleName();
	
	private ArrayList<TimeZoneInfo> mTimeZoneInfoList = null;
	private String mId = null;
	private String mStartHour = null;
	private String mEndHour = null;
	private String mSelectedTimeZoneInfo = null;
	
	
	
	public TimeZone(String id, String startHour, String endHour, String selectedTimeZoneInfo) {
		mId = id;
		mStartHour = startHour;
		mEndHour = endHour;
		mSelectedTimeZoneInfo = selectedTimeZoneInfo;
		
		// The field still holds its null initializer here, so this branch always creates a new
		// empty list and the clear branch is not reached from the constructor.
		if (mTimeZoneInfoList == null) {
			mTimeZoneInfoList = new ArrayList<TimeZoneInfo>();
		} else {
			mTimeZoneInfoList.clear();
		}
	}
	
	
	public String getId() {
		return mId;
	}
	
	
	public String getStartHour() {
		return mStartHour;
	}
	
	
	public String getEndHour() {
		return mEndHour;
	}
	
	
	public String getSelectedTimeZoneInfo() {
		return mSelectedTimeZoneInfo;
	}
	
	
	public void addTimeZoneInfoList(TimeZoneInfo timeZoneInfo) {
		mTimeZoneInfoList.add(timeZoneInfo);
	}
	
	
	/**
	 * Returns 0 if the list is null; after construction it is the number of entries added so far.
	 */
	public int getTimeZoneInfoSize() {
		int count = 0;
		
		if (mTimeZoneInfoList != null) {
			count = mTimeZoneInfoList.size();
		}
		
		return count;
	}
	
	
	public ArrayList<TimeZoneInfo> getTimeZoneInfoList() {
		return mTimeZoneInfoList;
	}
	
	
	/**
	 * Linear scan that returns the first entry with an equal id, so duplicate ids shadow later
	 * entries; every stored entry needs a non-null id, or equals is called on null.
	 */
	public TimeZoneInfo getTimeZoneInfo(String id) {
		for (TimeZoneInfo timeZoneInfo : mTimeZoneInfoList) {
			if (timeZoneInfo.getId().equals(id)) {
				return timeZoneInfo;
			}
		}
		
		Log.e(TAG, "getTimeZoneInfo() - id : " + id);
		return null;
	}
	
}
