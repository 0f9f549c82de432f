package com.samsung.android.hostmanager.pm.model;

import android.net.Uri;

/**
 * A watch application known to the store side: names and versions, where its package was
 * downloaded from and to, and which flow (fromWhere) asked for it.
 */
public interface IWearableApplication {
    String getName();

    String getPackageName();

    String getVersionName();

    String getVersionCode();

    void setDownloadURL(String url);

    String getDownloadURL();

    void setSize(long size);

    long getSize();

    void setDownloadedPath(String file);

    void setDownloadedPath(Uri uri);

    String getDownloadedPath();

    Uri getDownloadedUri();

    void setFromWhere(int fromWhere);

    void setWgtInApk(boolean wgtInApk);

    void setPackageName(String packageName);

    boolean getWgtInAPk();

    int getFromWhere();

    void setAppName(String appName);

    String getImagePath();

    void setImagePath(String imagePath);

    void setappID(String appID);

    String getappID();
}
