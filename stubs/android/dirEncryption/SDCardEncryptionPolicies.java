// Stand-in for a hidden vendor platform API (SD card encryption policies): mEnc is the encryption
// state (2 = policies supported).
package android.dirEncryption;

public class SDCardEncryptionPolicies {
    public int mEnc;

    public SDCardEncryptionPolicies(int enc) {
        mEnc = enc;
    }
}
