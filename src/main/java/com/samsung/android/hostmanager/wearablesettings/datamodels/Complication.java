package com.samsung.android.hostmanager.wearablesettings.datamodels;

import com.samsung.android.hostmanager.utils.Log;

/**
 * Pairs a complication location with its id and a shortcut app class name; every getter and the
 * two setters log the value.
 */
public class Complication {

    private static final String TAG = Complication.class.getSimpleName();

	private String mLocation	= "";	// Location of complication
	private String mID			= "";	// Complication id
    /**
     * Default kept until setShortcutAppClassName is called; the constructor does not set it.
     */
    private String mShortcutAppClassName = "com.samsung.shealth";

    /**
	 *
	 * @param location : Location of complication
	 * @param id : Complication ID
	 */
	public Complication(String location, String id) {
		// These replace the "" initializers, so null arguments stay null.
		mLocation	= location;
		mID			= id;
	}

	/**
	 *
	 * @return Location of complication
	 */
	public String getLocation() {
        Log.i(TAG, "Complication - getLocation() : " + mLocation);
		return mLocation;
	}

	/**
	 *
	 * @return Complication ID
	 */
	public String getID() {
        Log.i(TAG, "Complication - getID() : " + mID);
		return mID;
	}

    /**
     *
     * @param id : Complication ID
     */
    public void setID(String id) {
        Log.i(TAG, "Complication - setID() : " + id);
        mID = id;
    }

    /**
     *
     * @return Shortcut's App class name
     */
    public String getShortcutAppClassName() {
        Log.i(TAG, "getShortcutAppClassName() : " + mShortcutAppClassName);
        return mShortcutAppClassName;
    }

    /**
     *
     * @param shortcutAppClassName : Shortcut's App class name
     */
    public void setShortcutAppClassName(String shortcutAppClassName) {
        Log.i(TAG, "setShortcutAppClassName() : " + shortcutAppClassName);
        mShortcutAppClassName = shortcutAppClassName;
    }

}
