/*
 * Public facade over the package-private BFRegionDecoder that adds null guards around it.
 * newInstance yields null when the underlying decoder cannot be opened; otherwise the wrapper is
 * set once and no other member of this class replaces it. decodeRegion, getWidth and getHeight
 * throw IllegalStateException when no wrapper is attached, while recycle then does nothing.
 */
package com.sec.android.crop.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

public class RegionDecoder {
    private BFRegionDecoder mBFRegionDecoder;

    public Bitmap decodeRegion(Rect rect, BitmapFactory.Options options) {
        if (this.mBFRegionDecoder == null) {
            throw new IllegalStateException();
        }
        return this.mBFRegionDecoder.decodeRegion(rect, options);
    }

    public int getHeight() {
        if (this.mBFRegionDecoder == null) {
            throw new IllegalStateException();
        }
        return this.mBFRegionDecoder.getHeight();
    }

    public int getWidth() {
        if (this.mBFRegionDecoder == null) {
            throw new IllegalStateException();
        }
        return this.mBFRegionDecoder.getWidth();
    }

    /**
     * A RegionDecoder is created only after the wrapper exists, so a caller gets either a ready
     * decoder or null.
     */
    public static RegionDecoder newInstance(String filePath, boolean isShareable) {
        RegionDecoder rdInstance = null;
        BFRegionDecoder bfRdInstance = BFRegionDecoder.newInstance(filePath, isShareable);
        if (bfRdInstance != null) {
            rdInstance = new RegionDecoder();
            rdInstance.mBFRegionDecoder = bfRdInstance;
        }
        return rdInstance;
    }

    public void recycle() {
        if (this.mBFRegionDecoder != null) {
            this.mBFRegionDecoder.recycle();
        }
    }
}
