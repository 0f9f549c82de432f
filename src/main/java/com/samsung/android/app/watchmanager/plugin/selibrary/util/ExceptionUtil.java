package com.samsung.android.app.watchmanager.plugin.selibrary.util;

/**
 * Reports a vendor setting the vendor library does not offer.
 */
public class ExceptionUtil {
    public static void throwException(String name) {
        throw new UnsupportedOperationException(name + " is not supported");
    }
}
