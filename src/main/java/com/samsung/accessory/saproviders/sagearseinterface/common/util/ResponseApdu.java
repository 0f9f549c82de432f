package com.samsung.accessory.saproviders.sagearseinterface.common.util;

/**
 * A response APDU (ISO 7816-4): the data, then the two status bytes SW1 SW2, e.g. 90 00 for success.
 */
public class ResponseApdu {
    private final int mSw1;
    private final int mSw2;

    /** Throws IllegalArgumentException when the response is shorter than its two status bytes. */
    public ResponseApdu(byte[] respApdu) {
        if (respApdu == null || respApdu.length < 2) {
            throw new IllegalArgumentException("response APDU must hold SW1 SW2");
        }
        mSw1 = respApdu[respApdu.length - 2] & 0xFF;
        mSw2 = respApdu[respApdu.length - 1] & 0xFF;
    }

    public int getSw1Value() {
        return mSw1;
    }

    /** SW1 SW2 as one number, e.g. 0x9000 (36864). */
    public int getSwValue() {
        return (mSw1 << 8) | mSw2;
    }

    public byte[] getSw() {
        return new byte[] {(byte) mSw1, (byte) mSw2};
    }
}
