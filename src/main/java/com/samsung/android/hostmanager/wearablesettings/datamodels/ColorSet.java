/*
 * A Color that also carries an id and an integer opacity; the r, g, b, a strings go unchanged to
 * Color's constructor.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

public class ColorSet extends Color {
    private String mColorId;
    private int mOpacity;

    public ColorSet(String id, int opacity, String r, String g, String b, String a) {
        super(r, g, b, a);
        mColorId = id;
        mOpacity = opacity;
    }

    public String getColorId() {
        return mColorId;
    }

    public int getOpacity() {
        return mOpacity;
    }
}
