/*
 * Describes one entry by an id and an optional image file name, and owns an ordered list of
 * ColorSet values built from raw components. Colors are appended with addColorSet and later
 * fetched by color id, with null and an error log when nothing matches.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings.datamodels;

import com.samsung.android.gearoplugin.util.Log;

import java.util.ArrayList;

public class TimeZoneInfo {
	
	private static final String TAG = TimeZoneInfo.class.getSimpleName();
	
	private ArrayList<ColorSet> mColorSetList = null;
	private String mId = null;
	private String mImageFileName = null;
	
	
	
	public TimeZoneInfo(String id) {
		mId = id;
		// The image file name stays null until setImageFileName is called.
		mImageFileName = null;
		
		if (mColorSetList == null) {
			mColorSetList = new ArrayList<ColorSet>();
		} else {
			mColorSetList.clear();
		}
	}

	
	public String getId() {
		return mId;
	}

	
	public String getImageFileName() {
		return mImageFileName;
	}
	
	
	public void setImageFileName(String imageFileName) {
		mImageFileName = imageFileName;
	}
	
	
	/**
	 * Each call appends a new ColorSet, even for a color id already present; getColorSet then only
	 * ever finds the first one.
	 */
	public void addColorSet(String colorId, int opacity, String R, String G, String B, String A) {
		mColorSetList.add(new ColorSet(colorId, opacity, R, G, B, A));
	}
	
	
	public int getColorSetListSize() {
		int count = 0;
		
		if (mColorSetList != null) {
			count = mColorSetList.size();
		}
		
		return count;
	}
	
	
	public ArrayList<ColorSet> getColorSetList() {
		return mColorSetList;
	}
	
	
	/**
	 * Returns the first ColorSet with an equal color id; a stored ColorSet whose color id is null
	 * makes this loop call equals on null.
	 */
	public ColorSet getColorSet(String id) {
		for (ColorSet colorSet : mColorSetList) {
			if (colorSet.getColorId().equals(id)) {
				return colorSet;
			}
		}
		
		Log.e(TAG, "getColorSet() - id : " + id);
		return null;
	}
	
}
