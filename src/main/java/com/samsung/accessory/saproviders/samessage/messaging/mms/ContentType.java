package com.samsung.accessory.saproviders.samessage.messaging.mms;

/**
 * MIME content types of MMS parts, as far as the message code asks about them.
 */
public class ContentType {
    /** OMA DRM 1.0 wraps protected content in these types (message, content, rights object). */
    private static final String DRM_PREFIX = "application/vnd.oma.drm.";

    private ContentType() {
    }

    /** True for the OMA DRM message, content and rights types, in any letter case. */
    public static boolean isDrmType(String contentType) {
        return contentType != null && contentType.toLowerCase().startsWith(DRM_PREFIX);
    }
}
