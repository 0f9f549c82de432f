/*
 * Pairs a background id with an image file name. Both come from the constructor and can be
 * replaced by setters, and the two getters log the value they return.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings.datamodels;

import com.samsung.android.gearoplugin.util.Log;

public class ComplicationBG {
    private static final String TAG = ComplicationBG.class.getSimpleName();

    private String mId = "";
    private String mImageFileName = "";

    /**
     * The argument named setId becomes the id that ComplicationBGs compares.
     */
    public ComplicationBG(String setId, String imageFileName) {
        this.mId = setId;
        this.mImageFileName = imageFileName;
    }

    public String getId() {
        Log.i(TAG, "ComplicationBG - getId() : " + mId);
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getImageFileName() {
        Log.i(TAG, "ComplicationBG - getImageFileName() : " + mImageFileName);
        return mImageFileName;
    }

    public void setImageFileName(String imageFileName) {
        this.mImageFileName = imageFileName;
    }
}
