package com.samsung.accessory.saproviders.samessage.messaging.mms.pdu;

import android.util.SparseArray;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Character sets in MMS are named by their IANA MIBenum number (WAP WSP, Well-known character set);
 * this maps the numbers to the MIME names Java knows them by.
 */
public class CharacterSets {
    /** "Any charset" (*): the text is taken as UTF-8. */
    public static final int ANY_CHARSET = 0x00;
    public static final int UTF_8 = 106;

    private static final SparseArray<String> MIME_NAMES = new SparseArray<String>();

    static {
        MIME_NAMES.put(3, "us-ascii");
        MIME_NAMES.put(4, "iso-8859-1");
        MIME_NAMES.put(5, "iso-8859-2");
        MIME_NAMES.put(6, "iso-8859-3");
        MIME_NAMES.put(7, "iso-8859-4");
        MIME_NAMES.put(8, "iso-8859-5");
        MIME_NAMES.put(9, "iso-8859-6");
        MIME_NAMES.put(10, "iso-8859-7");
        MIME_NAMES.put(11, "iso-8859-8");
        MIME_NAMES.put(12, "iso-8859-9");
        MIME_NAMES.put(17, "shift_jis");
        MIME_NAMES.put(18, "euc-jp");
        MIME_NAMES.put(36, "ks_c_5601-1987");
        MIME_NAMES.put(37, "iso-2022-kr");
        MIME_NAMES.put(38, "euc-kr");
        MIME_NAMES.put(39, "iso-2022-jp");
        MIME_NAMES.put(106, "utf-8");
        MIME_NAMES.put(109, "iso-8859-13");
        MIME_NAMES.put(111, "iso-8859-15");
        MIME_NAMES.put(113, "gbk");
        MIME_NAMES.put(114, "gb18030");
        MIME_NAMES.put(1000, "iso-10646-ucs-2");
        MIME_NAMES.put(1013, "utf-16be");
        MIME_NAMES.put(1014, "utf-16le");
        MIME_NAMES.put(1015, "utf-16");
        MIME_NAMES.put(2025, "gb2312");
        MIME_NAMES.put(2026, "big5");
        MIME_NAMES.put(2084, "koi8-r");
        MIME_NAMES.put(2252, "windows-1252");
    }

    private CharacterSets() {
    }

    /** The MIME name of the character set with that MIBenum number. */
    public static String getMimeName(int mibEnum) throws UnsupportedEncodingException {
        String name = MIME_NAMES.get(mibEnum);
        if (name == null) {
            throw new UnsupportedEncodingException("MIBenum " + mibEnum);
        }
        return name;
    }

    /** The Java charset of that MIBenum number; UTF-8 for "any" and for a number Java cannot use. */
    static Charset charsetOf(int mibEnum) {
        String name = MIME_NAMES.get(mibEnum);
        try {
            if (name != null && Charset.isSupported(name)) {
                return Charset.forName(name);
            }
        } catch (IllegalArgumentException e) {
            // an illegal name is treated like an unknown one
        }
        return Charset.forName("UTF-8");
    }
}
