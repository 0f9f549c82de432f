/*
 * Carries one watch's identity, connection state and storage figures across a Binder boundary as
 * an Android Parcelable. The sender fills it through the full constructor, and writeToParcel
 * flattens the fields in a fixed sequence. The receiving side rebuilds it through CREATOR and the
 * Parcel constructor, which must read that same sequence. Readers then use the getters, and
 * nothing in the class changes a field after construction.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Storage and connection status of one watch for the storage screens (sizes as the watch
 * reports them, in bytes as text).
 */
public class WearableStatusInfo implements Parcelable {
    private String deviceId;
    private String packageName;
    private String modelNumber;
    private String platformVersion;
    private String platform;
    private String deviceType;
    /**
     * connectStatus and transportType are the only int fields. They go through writeInt and
     * readInt, so on both sides their slot must stay between deviceType and batteryLevel.
     */
    private int connectStatus;
    private int transportType;
    /**
     * The battery level and every size field stay text exactly as received, and any of them may be
     * null, so a caller that needs arithmetic must parse them itself.
     */
    private String batteryLevel;
    private String memoryRemain;
    private String memoryTotal;
    private String externalMemoryRemain;
    private String externalMemoryTotal;
    private String appSize;
    private String imageSize;
    private String videoSize;
    private String audioSize;
    private String systemSize;
    private String otherSize;
    private String memoryUsed;
    private String cacheSize;

    /**
     * Leaves every String null and both ints 0. Parcel writeString and readString carry null, so
     * such an instance still survives a round trip.
     */
    public WearableStatusInfo() {
    }

    /**
     * The 21 arguments map one to one, in declaration order, onto the fields. Most are String, so
     * swapping two neighbours still compiles, and callers must match positions exactly.
     */
    public WearableStatusInfo(String deviceId, String packageName, String modelNumber, String platformVersion, String platform, String deviceType, int connectStatus, int transportType, String batteryLevel, String memoryRemain, String memoryTotal, String externalMemoryRemain, String externalMemoryTotal, String appSize, String imageSize, String videoSize, String audioSize, String systemSize, String otherSize, String memoryUsed, String cacheSize) {
        this.deviceId = deviceId;
        this.packageName = packageName;
        this.modelNumber = modelNumber;
        this.platformVersion = platformVersion;
        this.platform = platform;
        this.deviceType = deviceType;
        this.connectStatus = connectStatus;
        this.transportType = transportType;
        this.batteryLevel = batteryLevel;
        this.memoryRemain = memoryRemain;
        this.memoryTotal = memoryTotal;
        this.externalMemoryRemain = externalMemoryRemain;
        this.externalMemoryTotal = externalMemoryTotal;
        this.appSize = appSize;
        this.imageSize = imageSize;
        this.videoSize = videoSize;
        this.audioSize = audioSize;
        this.systemSize = systemSize;
        this.otherSize = otherSize;
        this.memoryUsed = memoryUsed;
        this.cacheSize = cacheSize;
    }

    /**
     * Reads the values in exactly the order writeToParcel writes them. A Parcel holds no field
     * names, so adding, removing or reordering a field means changing both methods together;
     * otherwise every later value lands in the wrong field.
     */
    protected WearableStatusInfo(Parcel in) {
        deviceId = in.readString();
        packageName = in.readString();
        modelNumber = in.readString();
        platformVersion = in.readString();
        platform = in.readString();
        deviceType = in.readString();
        connectStatus = in.readInt();
        transportType = in.readInt();
        batteryLevel = in.readString();
        memoryRemain = in.readString();
        memoryTotal = in.readString();
        externalMemoryRemain = in.readString();
        externalMemoryTotal = in.readString();
        appSize = in.readString();
        imageSize = in.readString();
        videoSize = in.readString();
        audioSize = in.readString();
        systemSize = in.readString();
        otherSize = in.readString();
        memoryUsed = in.readString();
        cacheSize = in.readString();
    }

    /**
     * Android finds this public static field by the name CREATOR when it unmarshals the class.
     * newArray only allocates the typed array.
     */
    public static final Creator<WearableStatusInfo> CREATOR = new Creator<WearableStatusInfo>() {
        @Override
        public WearableStatusInfo createFromParcel(Parcel in) {
            return new WearableStatusInfo(in);
        }

        @Override
        public WearableStatusInfo[] newArray(int size) {
            return new WearableStatusInfo[size];
        }
    };

    public String getDeviceId() {
        return deviceId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getPlatformVersion() {
        return platformVersion;
    }

    public String getPlatform() {
        return platform;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public int getConnectStatus() {
        return connectStatus;
    }

    public int getTransportType() {
        return transportType;
    }

    public String getBatteryLevel() {
        return batteryLevel;
    }

    public String getMemoryRemain() {
        return memoryRemain;
    }

    public String getMemoryTotal() {
        return memoryTotal;
    }

    public String getExternalMemoryRemain() {
        return externalMemoryRemain;
    }

    public String getExternalMemoryTotal() {
        return externalMemoryTotal;
    }

    public String getAppSize() {
        return appSize;
    }

    public String getImageSize() {
        return imageSize;
    }

    public String getVideoSize() {
        return videoSize;
    }

    public String getAudioSize() {
        return audioSize;
    }

    public String getSystemSize() {
        return systemSize;
    }

    public String getOtherSize() {
        return otherSize;
    }

    public String getMemoryUsed() {
        return memoryUsed;
    }

    public String getCacheSize() {
        return cacheSize;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(packageName);
        dest.writeString(modelNumber);
        dest.writeString(platformVersion);
        dest.writeString(platform);
        dest.writeString(deviceType);
        dest.writeInt(connectStatus);
        dest.writeInt(transportType);
        dest.writeString(batteryLevel);
        dest.writeString(memoryRemain);
        dest.writeString(memoryTotal);
        dest.writeString(externalMemoryRemain);
        dest.writeString(externalMemoryTotal);
        dest.writeString(appSize);
        dest.writeString(imageSize);
        dest.writeString(videoSize);
        dest.writeString(audioSize);
        dest.writeString(systemSize);
        dest.writeString(otherSize);
        dest.writeString(memoryUsed);
        dest.writeString(cacheSize);
    }
}
