/*
 * Resolves component images in two steps: a type string maps to an image id through a list, and
 * that image id maps to a file name through a map. Callers fill both with the add methods, then
 * call getComponentImageId followed by getImageFile.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings.datamodels;

import com.samsung.android.gearoplugin.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class ComponentImage {
    public static final String TAG = ComponentImage.class.getSimpleName();

    public static class ComponentImageInfo {
        public String mType;
        public String mImageId;

        public ComponentImageInfo(String type, String imageId) {
            this.mType = type;
            this.mImageId = imageId;
        }    
    }
    /**
     * A list, so repeated types are kept and the first one added wins on lookup.
     */
    private ArrayList<ComponentImageInfo> mComponentImageInfo = new ArrayList<ComponentImageInfo>();
    private HashMap<String, String> mImageFiles = new HashMap<String, String>();

    synchronized public void addComponentImageInfo(String type, String imageId) {
        mComponentImageInfo.add(new ComponentImageInfo(type, imageId));
    }

    synchronized public String getComponentImageId(String type) {
        for (ComponentImageInfo componentImageInfo : mComponentImageInfo) {
            if (componentImageInfo.mType.equals(type)) {
                return componentImageInfo.mImageId;
            }
        }
        Log.e(TAG, "getComponentImageId() - It is not found the matched component image ID.");
        return null;
    }

    synchronized public void addImageFile(String imageId, String fileName) {
         // A repeated image id replaces the earlier file name.
         mImageFiles.put(imageId, fileName);
    }

    /**
     * Returns null for an unknown image id, as HashMap.get does.
     */
    synchronized public String getImageFile(String imageId) {
        if (mImageFiles != null) {
            return mImageFiles.get(imageId);
        } else {
            Log.e(TAG, "getImageFile() - It is not found the matched image.");
            return null;
        }
    }
}
