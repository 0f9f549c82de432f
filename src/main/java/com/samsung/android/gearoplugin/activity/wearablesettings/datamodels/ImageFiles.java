/*
 * Groups file names under one id, keyed by a classifier such as a language code, in a
 * LinkedHashMap. Putting an existing classifier replaces its file name without moving it. As a
 * result, getAllImageFileName lists names in the order their classifiers were first added.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings.datamodels;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

public class ImageFiles {

    public static final String NONE = "none";
    public String mImageFilesID;
    public LinkedHashMap<String, String> mImageFileName;

    public ImageFiles(String imageFilesID) {
        mImageFileName = new LinkedHashMap<String, String>();
        mImageFilesID = imageFilesID;
    }

    public ImageFiles(String imageFilesID, String classifier, String imageFileName) {
        mImageFileName = new LinkedHashMap<String, String>();
        mImageFilesID = imageFilesID;
        mImageFileName.put(classifier, imageFileName);
    }

    public synchronized void addImageFileName(String classifier, String imageFileName) {
        mImageFileName.put(classifier, imageFileName);
    }

    /**
     * Returns null when the classifier has no entry.
     */
    public synchronized String getImageFileName(String classifier) {
        return mImageFileName.get(classifier);
    }

    public synchronized ArrayList<String> getAllImageFileName() {
        ArrayList<String> imageFileNameArray = new ArrayList<String>();
        Set<String> keySet = mImageFileName.keySet();
        for (String key : keySet)
            imageFileNameArray.add(mImageFileName.get(key));
        return imageFileNameArray;
    }

}
