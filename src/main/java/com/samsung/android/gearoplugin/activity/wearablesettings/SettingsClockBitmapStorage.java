/*
 * Holds bitmaps for the clock settings screens in five static collections: four lists read by
 * index (sampler, complication, dial, hands) and one map of icons keyed by path. Because the
 * fields are static, every instance shares them, and each constructor call replaces all five with
 * empty collections. Callers add bitmaps in the order they will later read them by index. An
 * instance must be constructed before any add, since the add methods do not create the
 * collections.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings;

import android.graphics.Bitmap;

import com.samsung.android.gearoplugin.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingsClockBitmapStorage {
    public static final String TAG = SettingsClockBitmapStorage.class.getSimpleName();
    private static ArrayList<Bitmap> mCompliBitmapList = null;
    private static ArrayList<Bitmap> mDialBitmapList = null;
    private static HashMap<String, Bitmap> mIconImageList = null;
    private static ArrayList<Bitmap> mHandsBitmapList = null;
    private static ArrayList<Bitmap> mSamplerBitmapList = null;

    /**
     * Creating a second instance discards everything stored through the first.
     */
    public SettingsClockBitmapStorage() {
        Log.i(TAG, "SettingsClockBitmapStorage() constructor");
        mSamplerBitmapList = new ArrayList<>();
        mCompliBitmapList = new ArrayList<>();
        mDialBitmapList = new ArrayList<>();
        mHandsBitmapList = new ArrayList<>();
        mIconImageList = new HashMap<>();
    }

    public Bitmap getSamplerBitmap(int index) {
        // A null or empty list gives null; otherwise the index must lie between 0 and size - 1, or
        // ArrayList.get throws.
        if (mSamplerBitmapList == null || mSamplerBitmapList.isEmpty()) {
            return null;
        }

        Log.i(TAG, "getSamplerBitmap() - index : " + index + " / size : " + mSamplerBitmapList.size());
        return mSamplerBitmapList.get(index);
    }

    public void addSamplerBitmap(Bitmap bitmap) {
        Log.i(TAG, "addSamplerBitmap()");
        mSamplerBitmapList.add(bitmap);
    }

    public Bitmap getCompliBitmap(int index) {
        if (mCompliBitmapList == null || mCompliBitmapList.isEmpty()) {
            return null;
        }

        Log.i(TAG, "getCompliBitmap() - index : " + index + " / size : " + mCompliBitmapList.size());
        // Unlike the other list getters, an out-of-range index here returns null instead of
        // throwing; for example, index 3 with two bitmaps stored gives null.
        if (index >= 0 && index < mCompliBitmapList.size()) {
            return mCompliBitmapList.get(index);
        }
        return null;
    }

    public void addComplicationBitmap(Bitmap bitmap) {
        Log.i(TAG, "addComplicationBitmap()");
        mCompliBitmapList.add(bitmap);
    }

    public Bitmap getDialBitmap(int index) {
        if (mDialBitmapList == null || mDialBitmapList.isEmpty()) {
            return null;
        }

        Log.i(TAG, "getDialBitmap() - index : " + index + " / size : " + mDialBitmapList.size());
        return mDialBitmapList.get(index);
    }

    public void addDialBitmap(Bitmap bitmap) {
        Log.i(TAG, "addDialBitmap()");
        mDialBitmapList.add(bitmap);
    }

    public Bitmap getHandsBitmap(int index) {
        if (mHandsBitmapList == null || mHandsBitmapList.isEmpty()) {
            return null;
        }

        Log.i(TAG, "getHandsBitmap() - index : " + index + " / size : " + mHandsBitmapList.size());
        return mHandsBitmapList.get(index);
    }

    public void addHandsBitmap(Bitmap handsBitmap) {
        Log.i(TAG, "addHandsBitmap()");
        mHandsBitmapList.add(handsBitmap);
    }

    public void addIconBitmap(String path, Bitmap bitmap) {
        // The first non-null bitmap stored for a path is kept; a later add for the same path
        // replaces only a stored null.
        if (!mIconImageList.containsKey(path) || mIconImageList.get(path) == null) {
            Log.i(TAG, "addIconBitmap() - path : " + path);
            mIconImageList.put(path, bitmap);
            return;
        }
        Log.i(TAG, "addIconBitmap() - already exists path : " + path);
    }

    public Bitmap getIconBitmap(String path) {
        Log.i(TAG, "getIconBitmap() - path : " + path + " / exist : " + mIconImageList.containsKey(path));
        // Returns null both for an unknown path and for a path stored with a null bitmap.
        if (mIconImageList.containsKey(path)) {
            return mIconImageList.get(path);
        }
        return null;
    }
}
