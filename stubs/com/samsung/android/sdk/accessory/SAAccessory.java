// Stand-in for the watch and its accessory framework: the connected watch as the phone sees it.
package com.samsung.android.sdk.accessory;

/**
 * Holds fixed watch details set once at construction; getAccessoryId and getAddress both return
 * the same stored address.
 */
public class SAAccessory {
    public static final int TRANSPORT_WIFI = 1;
    public static final int TRANSPORT_BT = 2;

    private final String mAddress;
    private final String mName;
    private final String mProductId;
    private final String mVendorId;
    private final int mTransportType;

    SAAccessory(String address, String name, String productId, String vendorId, int transportType) {
        mAddress = address;
        mName = name;
        mProductId = productId;
        mVendorId = vendorId;
        mTransportType = transportType;
    }

    public String getAccessoryId() {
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
