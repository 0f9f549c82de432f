package com.samsung.android.hostmanager.utils;

import javax.net.ssl.SSLContext;

/**
 * Helpers for the store and promotion downloads: addresses are upgraded to https, and the
 * connections trust the system certificate authorities.
 */
public class SecurityUtils {

    protected SecurityUtils() {
    }

    /** "http://host/x" becomes "https://host/x"; other addresses are returned as they are. */
    public static String urlReplaceToHTTPS(String url) {
        if (url != null && url.regionMatches(true, 0, "http://", 0, 7)) {
            return "https://" + url.substring(7);
        }
        return url;
    }

    public static SSLContext createSystemCertificates() {
        return CommonUtils.createSystemCertificates();
    }
}
