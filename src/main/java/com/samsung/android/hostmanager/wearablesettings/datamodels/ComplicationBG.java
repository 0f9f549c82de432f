/*
 * Holds a complication background as an id and an image file name, both replaceable, with each
 * getter writing its value to the info log.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

import com.samsung.android.hostmanager.utils.Log;

public class ComplicationBG {

    private static final String TAG = ComplicationBG.class.getSimpleName();

	private String	mId				= "";	// Complication id
    private String  mImageFileName  = "";

    /**
     * Stores the arguments as given, so a null passed here is returned unchanged by the getters.
     */
    public ComplicationBG(String setId, String imageFileName) {
        mId	            = setId;
        mImageFileName	= imageFileName;
    }

	/**
	 *
	 * @return Complication id
	 */
	public String getId() {
        Log.i(TAG, "ComplicationBG - getId() : " + mId);
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	/**
	 *
	 * @return Image file name
	 */
	public String getImageFileName() {
        Log.i(TAG, "ComplicationBG - getImageFileName() : " + mImageFileName);
		return mImageFileName;
	}

	/**
	 *
	 * @param imageFileName : Image file name
	 */
	public void setImageFileName(String imageFileName) {
		mImageFileName = imageFileName;
	}
}
