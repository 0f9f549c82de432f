// Stand-in for a hidden vendor platform API (directory encryption manager): this phone has no SD
// card encryption, its policy state is 0.
package android.dirEncryption;

import android.content.Context;

public class DirEncryptionManager {
    public DirEncryptionManager(Context context) {
    }

    public SDCardEncryptionPolicies getSDCardEncryptionPrefs() {
        return new SDCardEncryptionPolicies(0);
    }
}
