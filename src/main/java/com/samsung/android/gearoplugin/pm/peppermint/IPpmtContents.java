/*
 * Defines a serializable contract for one content item: title, text, ticker, images, package,
 * type, and parallel URL and URL-type arrays. Being Serializable lets an instance travel in a
 * Bundle, as the fragment's newInstance does.
 */
package com.samsung.android.gearoplugin.pm.peppermint;

import java.io.Serializable;

public interface IPpmtContents extends Serializable {
    String getAction();
    String getBannerImage();
    String getContentText();
    String getContentTitle();
    /**
     * Id has a getter but no setter, so only the implementation decides its value.
     */
    String getId();
    String getImage();
    String[] getImageFilePathList();
    String getLanguage();
    String getNotiType();
    String getPackageName();
    String getTickerText();
    String[] getUrl();
    String[] getUrlType();
    void setAction(String action);
    void setBannerImage(String path);
    void setContentText(String text);
    void setContentTitle(String text);
    void setImage(String path);
    void setImageFilePathList(String[] paths);
    void setLanguage(String language);
    void setNotiType(String type);
    void setPackageName(String packageName);
    void setTickerText(String text);
    void setUrl(String[] url);
    void setUrlType(String[] urlType);
}
