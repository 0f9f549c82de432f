/*
 * Holds one registered app's package name, app name, version, device id and optional image as
 * public, mutable fields. The three constructors fill either all of these, all but the image, or
 * only the package name. toString builds a multi-line log text from the four string fields.
 */
package com.samsung.android.uhm.framework.appregistry.data;

import android.graphics.drawable.Drawable;

public class AppRegistryData {
    /**
     * No constructor sets _id, so it stays null until a caller assigns it.
     */
    public String _id;

    public String packagename;
    public String appName;
    public String version;
    public String deviceId;
    public Drawable image;

    public AppRegistryData(String _packageName, String _appName, String _version, String _deviceId) {
        this.packagename = _packageName;
        this.appName = _appName;
        this.version = _version;
        this.deviceId = _deviceId;
        this.image = null;
    }

    public AppRegistryData(String _packageName, String _appName, String _version, String _deviceId, Drawable _image) {

        this.packagename = _packageName;
        this.appName = _appName;
        this.version = _version;
        this.deviceId = _deviceId;
        this.image = _image;

    }

    /**
     * Only the package name is set; the other fields are null, and toString prints each of them as
     * the text null.
     */
    public AppRegistryData(String _packageName) {

        this.packagename = _packageName;
        this.appName = null;
        this.version = null;
        this.deviceId = null;
        this.image = null;
    }

    @Override
    public String toString() {
        // Each field goes on its own line with a DB:: prefix; _id and image are left out of the
        // text.
        String DB_LOG = "\nDB::";
        String finalLog = "";
        finalLog += DB_LOG + "[-- AppRegistryData --]";
        finalLog += DB_LOG + "packagename : " + this.packagename;
        finalLog += DB_LOG + "appName : " + this.appName;
        finalLog += DB_LOG + "version : " + this.version;
        finalLog += DB_LOG + "deviceId : " + this.deviceId;
        finalLog += "\n-------------------------";
        return finalLog;
    }
}
