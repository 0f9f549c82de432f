/*
 * A mutable rectangle with a fixed id, fit mode and background color. Only setBounds changes it,
 * and each change is reported to the region's observers with dataChanged true.
 */
package com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel;

/** A named rectangle of the slide layout that text or a picture is placed in. */
public class SARegionModel extends SAMmsModel {
    private final String mRegionId;
    private final String mFit;
    private int mLeft;
    private int mTop;
    private int mWidth;
    private int mHeight;
    private final String mBackgroundColor;

    /**
     * Construction does not notify, since no observer can be registered yet.
     */
    public SARegionModel(String regionId, String fit, int left, int top, int width, int height, String bgColor) {
        mRegionId = regionId;
        mFit = fit;
        mLeft = left;
        mTop = top;
        mWidth = width;
        mHeight = height;
        mBackgroundColor = bgColor;
    }

    public String getRegionId() {
        return mRegionId;
    }

    public String getFit() {
        return mFit;
    }

    public int getLeft() {
        return mLeft;
    }

    public int getTop() {
        return mTop;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getBackgroundColor() {
        return mBackgroundColor;
    }

    /** Moves and sizes the region; observers hear of it. */
    public void setBounds(int left, int top, int width, int height) {
        mLeft = left;
        mTop = top;
        mWidth = width;
        mHeight = height;
        // Called once per setBounds. The layout's changeTo calls setBounds on both regions, so an
        // observer shared with the layout hears each region move.
        notifyModelChanged(true);
    }
}
