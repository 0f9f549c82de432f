/*
 * Maps entry ids to image file names under one group id, and a LinkedHashMap keeps them in
 * insertion order. The accessor methods are synchronized on the instance, while both fields are
 * also public and can be written directly.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Image File Information Class.
 */
public class ImageFiles {
    public static final String NONE = "none";

    public String mImageFilesID;
    public LinkedHashMap<String, String> mImageFileName;

    public ImageFiles(String imageFilesID) {
        mImageFileName = new LinkedHashMap<String, String>();
        mImageFilesID = imageFilesID;
    }

    public ImageFiles(String imageFilesID, String id, String imageFileName) {
        mImageFileName = new LinkedHashMap<String, String>();
        mImageFilesID = imageFilesID;
        mImageFileName.put(id, imageFileName);
    }

    /**
     * Putting an existing id replaces its file name but keeps its original position in the order.
     */
    public synchronized void addImageFileName(String id, String imageFileName) {
        mImageFileName.put(id, imageFileName);
    }

    public synchronized String getImageFileName(String id) {
        return mImageFileName.get(id);
    }

    /**
     * Builds a new list of the values in insertion order; an empty map gives an empty list.
     */
    public synchronized ArrayList<String> getAllImageFileName() {
        ArrayList<String> imageFileNames = new ArrayList<String>();
        Set<String> keySet = mImageFileName.keySet();
        for (String key : keySet) {
            imageFileNames.add(mImageFileName.get(key));
        }
        return imageFileNames;
    }
}
