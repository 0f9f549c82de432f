/*
 * Holds one dial's group name, which starts empty, and a color object created once in the
 * constructor.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

import com.samsung.android.hostmanager.utils.Log;

public class Dial {
	
	private static final String TAG = Dial.class.getSimpleName();
	
	private String mGroup;
	private Color mColor;
	
	public Dial() {	
		super();
		
		mGroup	= "";
		mColor	= new Color("88", "88", "88", "255");
	}
	
	/**
	 * 
	 * @return Group
	 */
	public String getGroup() {
		Log.i(TAG, "getGroup() : " + mGroup);
		return mGroup;
	}
	
	/**
	 * 
	 * @param group : Group
	 */
	public void setGroup(String group) {
		Log.i(TAG, "setGroup() : " + group);
		mGroup = group;
	}

	/**
	 * 
	 * @return Color
	 */
	public Color getColor() {
		// Returns the held instance, not a copy; with no setter, it is the only color object a
		// dial has.
		return mColor;
	}
}
