/*
 * Resolves the selected dial from a list by comparing each dial's group with the selected group
 * name.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

import com.samsung.android.hostmanager.utils.Log;

import java.util.ArrayList;

public class Dials {
	
	private static final String TAG = Dials.class.getSimpleName();

	private String mSelectedGroup;
	private final ArrayList<Dial> mDialList;		// list of dials
	
	/**
	 * Constructor of Dials
	 */
	public Dials() {
		super();
		
		mSelectedGroup	= "";
		mDialList		= new ArrayList<Dial>();
	}
	
	/**
	 * 
	 * @return Selected group
	 */
	public String getSelectedGroup() {
		Log.i(TAG, "getSelectedGroup() : " + mSelectedGroup);
		return mSelectedGroup;
	}
	
	/**
	 * 
	 * @param selectedGroup : Selected group
	 */
	public void setSelectedGroup(String selectedGroup) {
		Log.i(TAG, "setSelectedGroup() : " + selectedGroup);
		mSelectedGroup = selectedGroup;
	}
	
	/**
	 * 
	 * @return selected dial
	 */
	public Dial getSelectedDial() {
		// Returns the first match or null. A new Dial's group and the initial selection are both
		// empty, so a dial added without setGroup matches the initial selection.
		for (Dial dial : mDialList) {
			if (dial.getGroup().equals(mSelectedGroup)) {
				return dial;
			}
		}
		Log.e(TAG, "No matched dial!!!");
		return null;
	}
	
	/**
	 * 
	 * @return all dials
	 */
	public ArrayList<Dial> getDialList() {
		// Returns the live list, which is how dials get added, since the class has no add method.
		return mDialList;
	}
}
