// Stand-in for the watch and its accessory framework: the SDK entry point. The in-memory framework
// is always present, so initialize succeeds (for a null context it fails as the SDK does).
package com.samsung.android.sdk.accessory;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class SA {
    private boolean mInitialized;

    public void initialize(Context context) throws SsdkUnsupportedException {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        mInitialized = true;
    }

    public boolean isFeatureEnabled(int type) {
        return mInitialized;
    }
}
