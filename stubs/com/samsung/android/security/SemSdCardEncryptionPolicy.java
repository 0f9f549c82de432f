// Stand-in for a hidden vendor platform API: the SD card encryption policy (state 2 = supported).
package com.samsung.android.security;

public class SemSdCardEncryptionPolicy {
    private final int mEncryptionState;

    public SemSdCardEncryptionPolicy(int encryptionState) {
        mEncryptionState = encryptionState;
    }

    public int getEncryptionState() {
        return mEncryptionState;
    }
}
