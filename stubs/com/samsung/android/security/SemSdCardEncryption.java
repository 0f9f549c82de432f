// Stand-in for a hidden vendor platform API: SD card encryption; this phone has none (state 0).
package com.samsung.android.security;

import android.content.Context;

public class SemSdCardEncryption {
    public SemSdCardEncryption(Context context) {
    }

    public SemSdCardEncryptionPolicy getSdCardEncryptionPreferences() {
        return new SemSdCardEncryptionPolicy(0);
    }
}
