package com.samsung.android.hostmanager.wearablesettings.datamodels;

import com.samsung.android.hostmanager.utils.Log;

/**
 * Id, color and image file name of a date button; the getters for id and file name log each read.
 */
public class DateButton {
	
	private static final String TAG = DateButton.class.getSimpleName();
	
	private String mId;				// Id of date button
	private Color mColor;			// RGBA Color information of date button
	private String mImageFileName;	// File name of image

	/**
	 * Constructor of DateButton
	 */
	public DateButton(String id, Color color, String imageFileName) {
		super();
		
		mId				= "";
		mColor			= new Color("88", "88", "88", "255");
		mImageFileName	= "";
		
		// The arguments overwrite the defaults above, so these values come only from the caller
		// and a null color stays null.
		mId				= id;
		mColor			= color;
		mImageFileName	= imageFileName;
	}
	
	/**
	 * 
	 * @return Id of date button
	 */
	public String getId() {
		Log.i(TAG, "getDateButtonId() : " + mId);
		return mId;
	}
	
	/**
	 * 
	 * @param id : Id of date button
	 */
	public void setId(String id) {
		mId = id;
	}
	
	/**
	 * 
	 * @return RGBA Color information of date button 
	 */
	public Color getColor() {
		return mColor;
	}
	
	public void setColor(Color color) {
		mColor = color;
	}

	/**
	 * 
	 * @return Image file name of date button
	 */
	public String getImageFileName() {
		Log.i(TAG, "getImageFileName() : " + mImageFileName);
		return mImageFileName;
	}
	
	public void setImageFileName(String imageFileName) {
		mImageFileName = imageFileName;
	}
}
