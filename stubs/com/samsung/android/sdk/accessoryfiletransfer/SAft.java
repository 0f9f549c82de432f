// Stand-in for the watch and its accessory framework: the file-transfer package entry point. The
// in-memory framework always has it, so initialize succeeds.
package com.samsung.android.sdk.accessoryfiletransfer;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class SAft {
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
