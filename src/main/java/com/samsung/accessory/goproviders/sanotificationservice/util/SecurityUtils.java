/*
 * Rewrites plain HTTP addresses to HTTPS and builds a TLS context that checks server certificates
 * against the platform's default trust store.
 */
package com.samsung.accessory.goproviders.sanotificationservice.util;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/** Downloads of notification images go over HTTPS, checked against the system's certificates. */
public class SecurityUtils {

    /** "http://" becomes "https://"; other addresses are returned unchanged. */
    public static String urlReplaceToHTTPS(String url) {
        if (url != null && url.regionMatches(true, 0, "http://", 0, 7)) {
            return "https://" + url.substring(7);
        }
        return url;
    }

    public static SSLContext createSystemCertificates() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system default trust anchors.
            factory.init((KeyStore) null);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, factory.getTrustManagers(), null);
            return context;
        } catch (Exception e) {
            throw new IllegalStateException("no TLS context", e);
        }
    }
}
