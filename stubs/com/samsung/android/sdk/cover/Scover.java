// Stand-in for the vendor's cover SDK: this phone has no cover, so initialize reports the device as
// not supported.
package com.samsung.android.sdk.cover;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Scover {
    public void initialize(Context context) throws SsdkUnsupportedException {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        throw new SsdkUnsupportedException("no cover on this device", SsdkUnsupportedException.DEVICE_NOT_SUPPORTED);
    }
}
