// Stand-in for the watch and its accessory framework: a watch as the accessory manager reports it.
package com.samsung.android.sdk.accessorymanager;

public class SamDevice {
    private final String mAddress;
    private final String mName;
    private final String mProductId;
    private final String mVendorId;
    private final int mTransportType;

    SamDevice(String address, String name, String productId, String vendorId, int transportType) {
        mAddress = address;
        mName = name;
        mProductId = productId;
        mVendorId = vendorId;
        mTransportType = transportType;
    }

    public String getId() {
        return mAddress;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getName() {
        return mName;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getVendorId() {
        return mVendorId;
    }

    public int getTransportType() {
        return mTransportType;
    }
}
