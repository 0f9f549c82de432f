/*
 * Holds one content item as plain mutable fields behind IPpmtContents, so it can be serialized
 * into fragment arguments and read back. The constructor fills eleven fields; action and language
 * stay null until their setters run, and id can only be set there. Getters and setters read or
 * store fields directly, arrays included, so callers share the same array objects. toString builds
 * a multi-line dump for logging.
 */
package com.samsung.android.gearoplugin.pm.peppermint;

public class PpmtContents implements IPpmtContents {
    private String mAction;
    private String mBannerImage;
    private String mContentText;
    private String mContentTitle;
    private String mId;
    private String mImage;
    private String[] mImageFilePathList;
    private String mLanguage;
    private String mNotiType;
    private String mPackageName;
    private String mTickerText;
    /**
     * mUrl and mUrlType are parallel: entry i of mUrlType describes entry i of mUrl, and readers
     * index both with the same i.
     */
    private String[] mUrl;
    private String[] mUrlType;
    
    /**
     * Arguments are not checked; a null URL array is accepted here but makes toString and the
     * fragment's click handler throw when they read its length.
     */
    public PpmtContents(String contentTitle, String contentText, String tickerText, String packageName, String notiType, String[] urlType, String[] url, String image, String bannerImage, String[] imageFilePathList, String id) {
        this.mContentTitle = contentTitle;
        this.mContentText = contentText;
        this.mTickerText = tickerText;
        this.mPackageName = packageName;
        this.mUrlType = urlType;
        this.mUrl = url;
        this.mImage = image;
        this.mBannerImage = bannerImage;
        this.mImageFilePathList = imageFilePathList;
        this.mNotiType = notiType;
        this.mId = id;
    }
    
    @Override
    public String getLanguage() {
        return this.mLanguage;
    }
    
    /**
     * Language is not a constructor argument, so it is null until this setter runs.
     */
    @Override
    public void setLanguage(String language) {
        this.mLanguage = language;
    }
    
    @Override
    public String getContentTitle() {
        return this.mContentTitle;
    }
    
    @Override
    public void setContentTitle(String text) {
        this.mContentTitle = text;
    }
    
    @Override
    public String getContentText() {
        return this.mContentText;
    }
    
    @Override
    public void setContentText(String text) {
        this.mContentText = text;
    }
    
    @Override
    public String getTickerText() {
        return this.mTickerText;
    }
    
    @Override
    public void setTickerText(String text) {
        this.mTickerText = text;
    }
    
    @Override
    public String getAction() {
        return this.mAction;
    }
    
    /**
     * Action is also left out of the constructor and stays null until set here.
     */
    @Override
    public void setAction(String content) {
        this.mAction = content;
    }
    
    @Override
    public String getNotiType() {
        return this.mNotiType;
    }
    
    @Override
    public void setNotiType(String type) {
        this.mNotiType = type;
    }
    
    @Override
    public String getPackageName() {
        return this.mPackageName;
    }
    
    @Override
    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }
    
    @Override
    public String[] getUrlType() {
        return this.mUrlType;
    }
    
    @Override
    public void setUrlType(String[] urlType) {
        this.mUrlType = urlType;
    }
    
    @Override
    public String[] getUrl() {
        return this.mUrl;
    }
    
    @Override
    public void setUrl(String[] url) {
        this.mUrl = url;
    }
    
    @Override
    public String getImage() {
        return this.mImage;
    }
    
    @Override
    public void setImage(String path) {
        this.mImage = path;
    }
    
    @Override
    public String getBannerImage() {
        return this.mBannerImage;
    }
    
    @Override
    public void setBannerImage(String path) {
        this.mBannerImage = path;
    }
    
    @Override
    public String[] getImageFilePathList() {
        return this.mImageFilePathList;
    }
    
    @Override
    public void setImageFilePathList(String[] path) {
        this.mImageFilePathList = path;
    }
    
    /**
     * There is no setter, so this returns the value given to the constructor.
     */
    @Override
    public String getId() {
        return this.mId;
    }
    
    /**
     * Writes a bracketed block of labelled lines; action, language, id and the image file path
     * list are left out.
     */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder().append("[------------------PpmtContents---------------").append("\n").append("ContentTitle : ").append(this.mContentTitle).append("\n").append("ContentText : ").append(this.mContentText).append("\n").append("TickerText : ").append(this.mTickerText).append("\n").append("NotiType : ").append(this.mNotiType).append("\n").append("PackageName : ").append(this.mPackageName).append("\n");
        // The loop runs mUrl.length times and reads mUrlType at each index, so mUrlType must be at
        // least as long as mUrl; with two URLs it writes UrlTpye[1], Url[1], UrlTpye[2], Url[2],
        // numbered from one.
        for (int i = 0; i < this.mUrl.length; i++) {
            s.append("UrlTpye[" + (i + 1) + "] :" + this.mUrlType[i]).append("\n").append("Url[" + (i + 1) + "] :" + this.mUrl[i]).append("\n");
        }
        // Image and banner paths come after the URL pairs, followed by the closing rule line.
        s.append("Image : ").append(this.mImage).append("\n").append("BannerImage : ").append(this.mBannerImage).append("\n").append("---------------------------------------------]").append("\n");
        return s.toString();
    }
}
