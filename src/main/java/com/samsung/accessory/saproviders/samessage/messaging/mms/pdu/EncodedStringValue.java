package com.samsung.accessory.saproviders.samessage.messaging.mms.pdu;

import java.nio.charset.Charset;

/**
 * An Encoded-string-value of the MMS encapsulation (OMA-MMS-ENC 7.2.9): text bytes with the
 * MIBenum number of their character set. Addresses and subjects are carried this way.
 */
public class EncodedStringValue {
    private final int mCharacterSet;
    private final byte[] mData;

    public EncodedStringValue(int charset, byte[] data) {
        mCharacterSet = charset;
        mData = data == null ? new byte[0] : data.clone();
    }

    /**
     * The text held in the given character set; where that set cannot encode it (or is not known),
     * the text is held in UTF-8 instead, so getString gives it back unchanged.
     */
    public EncodedStringValue(int charset, String data) {
        Charset cs = CharacterSets.charsetOf(charset);
        boolean fits = charset != CharacterSets.ANY_CHARSET && cs.newEncoder().canEncode(data);
        mCharacterSet = fits && !cs.equals(Charset.forName("UTF-8")) ? charset : CharacterSets.UTF_8;
        mData = data.getBytes(fits ? cs : Charset.forName("UTF-8"));
    }

    /** The text in UTF-8. */
    public EncodedStringValue(String data) {
        this(CharacterSets.UTF_8, data);
    }

    /** The text decoded with its character set ("any" and unknown sets as UTF-8). */
    public String getString() {
        return new String(mData, CharacterSets.charsetOf(mCharacterSet));
    }

    int getCharacterSet() {
        return mCharacterSet;
    }

    byte[] getTextString() {
        return mData.clone();
    }

    /** The texts of several values (such as the To addresses) joined with ";". */
    public static String concat(EncodedStringValue[] values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(';');
            }
            sb.append(values[i].getString());
        }
        return sb.toString();
    }
}
