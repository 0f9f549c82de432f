package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A watch face the store promotes: product id and name, the phone (host) app it belongs to, its
 * icon address and its rating (0 to 10, as text).
 */
public class WatchFacePromotion implements Parcelable {
    private String productID;
    private String productName;
    private String hostAppID;
    private String productIconURL;
    private String productRate;

    public WatchFacePromotion() {
    }

    public WatchFacePromotion(String productID, String productName, String hostAppID, String productIconURL, String productRate) {
        this.productID = productID;
        this.productName = productName;
        this.hostAppID = hostAppID;
        this.productIconURL = productIconURL;
        this.productRate = productRate;
    }

    protected WatchFacePromotion(Parcel in) {
        productID = in.readString();
        productName = in.readString();
        hostAppID = in.readString();
        productIconURL = in.readString();
        productRate = in.readString();
    }

    public static final Creator<WatchFacePromotion> CREATOR = new Creator<WatchFacePromotion>() {
        @Override
        public WatchFacePromotion createFromParcel(Parcel in) {
            return new WatchFacePromotion(in);
        }

        @Override
        public WatchFacePromotion[] newArray(int size) {
            return new WatchFacePromotion[size];
        }
    };

    /**
     * Whether the watch face's image is already cached at filePath (an absolute path in an
     * existing folder), as AppInfoPromotion does for apps.
     */
    public boolean isFetchGearWatchFaceImagesFromCache(String filePath) {
        java.io.File file = new java.io.File(filePath);
        return file.getParentFile() != null && file.getParentFile().exists() && file.exists();
    }

    public String getProductID() {
        return productID;
    }

    public String getProductName() {
        return productName;
    }

    public String getHostAppID() {
        return hostAppID;
    }

    public String getProductIconURL() {
        return productIconURL;
    }

    public String getProductRate() {
        return productRate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productID);
        dest.writeString(productName);
        dest.writeString(hostAppID);
        dest.writeString(productIconURL);
        dest.writeString(productRate);
    }
}
