/*
 * Carries one promoted app's product ID, name, host-side and watch-side app IDs, icon URL and
 * rating across a Binder call as six strings, written and read back in one fixed order. Instances
 * are built field by field through the public constructor and setters, or rebuilt from a Parcel by
 * CREATOR through the private Parcel constructor. isFetchGearAppsForYouImagesFromCache reads no
 * instance state and only checks the file system for a cached image path.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.File;

public class AppInfoPromotion implements Parcelable {
	private static final String TAG = "AppInfoPromotion";
	private String mProductID;
	private String mProductName;
	private String mhAppId;
	private String mwAppId;
	private String mProductIconImgURL;
	private String mProductRate;
	
	public AppInfoPromotion() {
		
	}
	
	public AppInfoPromotion(String productID, String productName, String happId, String wappId, String productIconURL, String productRate) {
		Log.d(TAG, "AppInfoPromotion()");
		printAppInfoPromotion();
		this.mProductID = productID;
		this.mProductName = productName;
		this.mhAppId = happId;
		this.mwAppId = wappId;
		this.mProductIconImgURL = productIconURL;
		this.mProductRate = productRate;
	}

	/**
	 * Returns true only when the directory part of filePath exists and lists an entry whose
	 * absolute path equals filePath ignoring case; for /cache/img/a.png the directory /cache/img
	 * is listed, and the result is true if it holds A.PNG or a.png. filePath must contain
	 * File.separator, since lastIndexOf otherwise returns -1 and substring(0, -1) throws.
	 */
	public boolean isFetchGearAppsForYouImagesFromCache(String filePath) {
		boolean retValue = false;

		File dirFilePath = new File(filePath.substring(0, filePath.lastIndexOf(File.separator)));

		if (!dirFilePath.exists()) {
			Log.d(TAG, " isFetchGearAppsForYouImagesFromCache() cache not found!");
		} else {
			Log.d(TAG, " isFetchGearAppsForYouImagesFromCache() cache found, cache file: " + filePath);
			// listFiles returns null when the path is not a readable directory; the loop is then
			// skipped and false is returned.
			File[] listFiles = dirFilePath.listFiles();

			if (listFiles != null) {
				for (int i = 0; i < listFiles.length; i++) {
					if (filePath.equalsIgnoreCase(listFiles[i].getAbsolutePath())) {
						retValue = true;
						Log.d(TAG, "isFetchGearAppsForYouImagesFromCache() file: "
								+ listFiles[i].getName());
						break;
					}
				}
			}
		}
		return retValue;
	}

	/**
	 * Reads the six strings in exactly the order writeToParcel writes them; changing only one of
	 * the two orders shifts every later field.
	 */
	private AppInfoPromotion(Parcel in) {
		mProductID = in.readString();
		mProductName = in.readString();
		mhAppId = in.readString();
		mwAppId = in.readString();
		mProductIconImgURL = in.readString();
		mProductRate = in.readString();
	}
	
	public static final Creator<AppInfoPromotion> CREATOR = new Creator<AppInfoPromotion>() {
		
		@Override
		public AppInfoPromotion createFromParcel(Parcel source) {
			return new AppInfoPromotion(source);
		}

		@Override
		public AppInfoPromotion[] newArray(int size) {
			return new AppInfoPromotion[size];
		}
	};

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mProductID);
		out.writeString(mProductName);
		out.writeString(mhAppId);
		out.writeString(mwAppId);
		out.writeString(mProductIconImgURL);
		out.writeString(mProductRate);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public void printAppInfoPromotion() {
		Log.d(TAG, "ProductID: " + mProductID);
		Log.d(TAG, "Product Name: " + mProductName);
		Log.d(TAG, "App ID: " + mhAppId);
		Log.d(TAG, "App ID: " + mwAppId);
		Log.d(TAG, "Product Icon URL: " + mProductIconImgURL);
		Log.d(TAG, "Product Rating: " + mProductRate);
	}
	
	public String getProductID() {
		return mProductID;
	}

	public void setProductID(String productID) {
		this.mProductID = productID;
	}

	public String getProductName() {
		return mProductName;
	}

	public void setProductName(String productName) {
		this.mProductName = productName;
	}

	public String getHostAppID() {
		return mhAppId;
	}
	
	public String getWatchAppID() {
		return mwAppId;
	}
	
	public void setHostAppID(String appId) {
		this.mhAppId = appId;
	}
	
	public void setWatchAppID(String appId) {
		this.mwAppId = appId;
	}

	public String getProductIconURL() {
		return mProductIconImgURL;
	}

	public void setProductIconURL(String productIconURL) {
		this.mProductIconImgURL = productIconURL;
	}

	public String getProductRate() {
		return mProductRate;
	}

	public void setProductRate(String productRate) {
		this.mProductRate = productRate;
	}

}
