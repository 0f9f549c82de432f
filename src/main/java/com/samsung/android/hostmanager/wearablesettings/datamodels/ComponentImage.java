/*
 * Keeps two separate stores: component types mapped to image ids, and image ids mapped to file
 * names. A file name is found by passing the id from getComponentImageId to getImageFile.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

import com.samsung.android.hostmanager.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class ComponentImage {

	public static final String TAG				= ComponentImage.class.getSimpleName();
	
	public static class ComponentImageInfo {
		public String	mType;
		public String	mImageId;
		
		public ComponentImageInfo(String type, String imageId) {
			mType		= type;
			mImageId	= imageId;
		}
	}
	
	private ArrayList<ComponentImageInfo>		mComponentImageInfo;		// Component image info
	private HashMap<String, String>				mImageFiles;
	
	public ComponentImage() {
		super();
		mComponentImageInfo	= new ArrayList<ComponentImageInfo>();
		mImageFiles			= new HashMap<String, String>();
	}
	
	/**
	 * Appends even when the type is already listed; the lookup returns the first match, so a later
	 * entry for that type is never returned.
	 */
	public void addComponentImageInfo(String type, String imageId) {
		mComponentImageInfo.add(new ComponentImageInfo(type, imageId));
	}
	
	public String getComponentImageId(String type) {
		for (ComponentImageInfo componentImageInfo : mComponentImageInfo) {
			if (componentImageInfo.mType.equals(type)) {
				return componentImageInfo.mImageId;
			}
		}
		Log.e(TAG, "getComponentImageId() - It is not found the matched component image ID.");
		return null;
	}
	
	/**
	 * A repeated image id replaces its file name; getImageFile returns null for an id never added.
	 */
	public void addImageFile(String imageId, String fileName) {
		mImageFiles.put(imageId, fileName);	
	}
	
	public String getImageFile(String imageId) {
		if (mImageFiles != null) {
			return mImageFiles.get(imageId);	
		}
		Log.e(TAG, "getImageFile() - It is not found the matched image.");
		return null;
	}

}
