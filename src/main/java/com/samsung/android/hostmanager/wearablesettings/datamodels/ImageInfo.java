package com.samsung.android.hostmanager.wearablesettings.datamodels;

/**
 * Position (and, where the XML gives it, size) of an image on the watch face preview.
 */
public class ImageInfo {
    public int mLeft;
    public int mTop;
    public int mWidth;
    public int mHeight;

    public ImageInfo(int left, int top) {
        mLeft = left;
        mTop = top;
    }

    public ImageInfo(int left, int top, int width, int height) {
        this(left, top);
        mWidth = width;
        mHeight = height;
    }
}
