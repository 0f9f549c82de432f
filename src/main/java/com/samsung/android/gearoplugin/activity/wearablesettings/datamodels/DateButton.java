/*
 * Holds a date button's id, color and image file name, all set by the constructor and replaceable
 * through setters. The id and file-name getters log what they return.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings.datamodels;

import com.samsung.android.gearoplugin.util.Log;

public class DateButton {
    private static final String TAG = DateButton.class.getSimpleName();

    private String mId = "";
    /**
     * The constructor always overwrites this grey, so a null color passed in stays null.
     */
    private Color mColor = new Color("88", "88", "88", "255");
    private String mImageFileName = "";

    public DateButton(String id, Color color, String imageFileName) {
        this.mId = id;
        this.mColor = color;
        this.mImageFileName = imageFileName;
    }

    public String getId() {
        Log.i(TAG, "getDateButtonId() : " + mId);
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public Color getColor() {
        return this.mColor;
    }

    public void setColor(Color color) {
        this.mColor = color;
    }

    public String getImageFileName() {
        Log.i(TAG, "getImageFileName() : " + mImageFileName);
        return this.mImageFileName;
    }

    public void setImageFileName(String imageFileName) {
        this.mImageFileName = imageFileName;
    }

}
