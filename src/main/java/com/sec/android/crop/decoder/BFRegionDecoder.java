/*
 * Wraps an Android BitmapRegionDecoder opened from a file path and forwards region decoding, size
 * queries and recycling to it. newInstance is the intended way to build one: it returns null when
 * the file cannot be opened, so a wrapper it returns holds a decoder. After recycle, getWidth and
 * getHeight report 0 instead of querying the released decoder.
 */
package com.sec.android.crop.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import java.io.IOException;

class BFRegionDecoder {
    private BitmapRegionDecoder mBitmapRegionDecoder;

    Bitmap decodeRegion(Rect rect, BitmapFactory.Options options) {
        return this.mBitmapRegionDecoder.decodeRegion(rect, options);
    }

    public int getHeight() {
        if (this.mBitmapRegionDecoder.isRecycled()) {
            return 0;
        }
        return this.mBitmapRegionDecoder.getHeight();
    }

    public int getWidth() {
        if (this.mBitmapRegionDecoder.isRecycled()) {
            return 0;
        }
        return this.mBitmapRegionDecoder.getWidth();
    }

    public final boolean isRecycled() {
        return this.mBitmapRegionDecoder.isRecycled();
    }

    /**
     * An IOException is only printed here; the null check below turns that failure, or a null
     * decoder, into a null result.
     */
    static BFRegionDecoder newInstance(String filePath, boolean isShareable) {
        BFRegionDecoder rdInstance = new BFRegionDecoder();
        try {
            rdInstance.mBitmapRegionDecoder = BitmapRegionDecoder.newInstance(filePath, isShareable);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (rdInstance.mBitmapRegionDecoder == null) {
            return null;
        }
        return rdInstance;
    }

    void recycle() {
        this.mBitmapRegionDecoder.recycle();
    }
}
