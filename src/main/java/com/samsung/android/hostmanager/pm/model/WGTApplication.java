/*
 * Holds the details of one wearable app and its download state. The name, package and version are
 * set at construction; later, only the name and package can be changed. The download location is
 * kept in two separate fields, a String path and a Uri, so setting one leaves the other unchanged.
 * Size starts at 0, and the other fields start as null, false or 0 until their setters run.
 */
package com.samsung.android.hostmanager.pm.model;

import android.net.Uri;

public class WGTApplication implements IWearableApplication {
    
    private String applicationName;
    private String packageName;
    private String versionName;
    private String versionCode;
    private String downloadURL;
    private String downloadedPath;
    /**
     * Written only by the Uri overload of setDownloadedPath and read only by getDownloadedUri.
     */
    private Uri mUri;
    private String imagePath;
    private String mappID;
    private long size = 0;
    private int fromWhere;
    private boolean isWgtInApk;

    /**
     * versionName and versionCode are assigned only here, because there are no setters for them.
     */
    public WGTApplication(String appName, String pak, String verName,
            String verCode) {
        this.applicationName = appName;
        this.packageName = pak;
        this.versionName = verName;
        this.versionCode = verCode;
    }

    @Override
    public String getName() {
        return applicationName;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public String getVersionName() {
        return versionName;
    }

    @Override
    public String getVersionCode() {
        return versionCode;
    }

    @Override
    public void setDownloadURL(String url) {
        this.downloadURL  = url;
    }

    @Override
    public String getDownloadURL() {
         return this.downloadURL;
    }

    @Override
    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public long getSize() {
        return this.size;
    }
    
    @Override
    public void setDownloadedPath(String file) {
        this.downloadedPath = file;
    }
    
    /**
     * This overload writes mUri rather than downloadedPath, so getDownloadedPath keeps returning
     * the earlier String path, or null if none was set.
     */
    @Override
    public void setDownloadedPath(Uri uri) {
        this.mUri = uri;
    }

    @Override
    public String getDownloadedPath() {
        return downloadedPath;
    }
    
    @Override
    public Uri getDownloadedUri() {
        return mUri;
    }

    /**
     * Only the four identity fields appear here; download, size, image and app id values are left
     * out of the text.
     */
    @Override
    public String toString() {
        return "\n[-- WGTApplication --]"
                + "\napplicationName [" + this.applicationName + "]"
                + ", packageName [" + this.packageName + "]"
                + ", versionName [" + this.versionName + "]"
                + ", versionCode [" + this.versionCode + "]"
                + "\n-------------------------";
    }

    @Override
    public void setFromWhere(int FromWhere) {
        this.fromWhere = FromWhere;

    }


    @Override
    public void setWgtInApk(boolean WgtInApk) {
        this.isWgtInApk = WgtInApk;
    }


    /**
     * WearableAppsCollection compares getPackageName on every lookup, so renaming an app already
     * in a collection changes which name get(String) and remove(String) will match.
     */
    @Override
    public void setPackageName(String PackageName) {
         this.packageName = PackageName;
    }
    
    @Override
    public boolean getWgtInAPk() {
        return isWgtInApk;
    }

    @Override
    public int getFromWhere() {
        return this.fromWhere;
    }

    @Override
    public void setAppName(String appName) {
       this.applicationName = appName;
    }

    @Override
    public String getImagePath() {     
        return imagePath;
    }

    @Override
    public void setImagePath(String ImagePath) {     
        this.imagePath = ImagePath;
    }

    @Override
    public void setappID(String appID) {
       this.mappID = appID;        
    }

    @Override
    public String getappID() {
        return mappID;
    }

}
