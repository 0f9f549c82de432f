// Stand-in for the watch and its accessory framework: the watch's answer to authenticatePeerAgent.
package com.samsung.android.sdk.accessory;

public class SAAuthenticationToken {
    private final byte[] mKey;

    SAAuthenticationToken(byte[] key) {
        mKey = key;
    }

    public byte[] getKey() {
        return mKey;
    }
}
