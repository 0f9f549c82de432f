/*
 * Maps file extensions to MIME types and back by asking the platform MimeTypeMap first and falling
 * back to the EXTRA table only when the platform returns null. The instance keeps no state of its
 * own, so the lazily made singleton is only an access point. getExtensionListFromMimeType builds
 * on getExtensionFromMimeType and then adds every matching table extension.
 */
package com.samsung.accessory.saproviders.samessage.utils;

import android.webkit.MimeTypeMap;

import java.util.ArrayList;

/**
 * The platform's MIME type map with the few types messages carry that it may not know, and a
 * reverse look-up that gives every extension of a type.
 */
public class SAMessageMimeTypeMap {
    /**
     * Pairs of extension then type. A type may appear under several extensions (jpg and jpeg are
     * both image/jpeg), and that is what the list look-up collects.
     */
    private static final String[][] EXTRA = {
            { "vcf", "text/x-vcard" }, { "vcs", "text/x-vcalendar" }, { "vnt", "text/x-vnote" },
            { "vts", "text/x-vtodo" }, { "jpg", "image/jpeg" }, { "jpeg", "image/jpeg" },
            { "png", "image/png" }, { "gif", "image/gif" }, { "bmp", "image/x-ms-bmp" },
            { "wbmp", "image/vnd.wap.wbmp" }, { "3gp", "video/3gpp" }, { "3gpp", "video/3gpp" },
            { "3g2", "video/3gpp2" }, { "mp4", "video/mp4" }, { "amr", "audio/amr" },
            { "mp3", "audio/mpeg" }, { "m4a", "audio/mp4" }, { "ogg", "audio/ogg" },
            { "txt", "text/plain" } };
    private static SAMessageMimeTypeMap sSingleton;

    private SAMessageMimeTypeMap() {
    }

    /**
     * Synchronized so that two threads calling at the same moment cannot each create an instance.
     */
    public static synchronized SAMessageMimeTypeMap getSingleton() {
        if (sSingleton == null) {
            sSingleton = new SAMessageMimeTypeMap();
        }
        return sSingleton;
    }

    public static String getFileExtensionFromUrl(String url) {
        return MimeTypeMap.getFileExtensionFromUrl(url);
    }

    public String getMimeTypeFromExtension(String extension) {
        if (extension == null || extension.length() == 0) {
            return null;
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (type != null) {
            return type;
        }
        // The extension match here is case-sensitive (equals), unlike the type match in the
        // reverse look-ups, so "JPG" finds nothing in the table.
        for (String[] pair : EXTRA) {
            if (pair[0].equals(extension)) {
                return pair[1];
            }
        }
        return null;
    }

    public String getExtensionFromMimeType(String mimeType) {
        if (mimeType == null || mimeType.length() == 0) {
            return null;
        }
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        if (ext != null) {
            return ext;
        }
        for (String[] pair : EXTRA) {
            if (pair[1].equalsIgnoreCase(mimeType)) {
                return pair[0];
            }
        }
        return null;
    }

    /**
     * Example: for "image/jpeg", if the platform answers "jpg", that comes first; the table then
     * adds "jpeg", and contains() skips the repeated "jpg". A null or empty type gives an empty
     * list, because equalsIgnoreCase(null) is false.
     */
    public ArrayList<String> getExtensionListFromMimeType(String mimeType) {
        ArrayList<String> list = new ArrayList<String>();
        String ext = getExtensionFromMimeType(mimeType);
        if (ext != null) {
            list.add(ext);
        }
        for (String[] pair : EXTRA) {
            if (pair[1].equalsIgnoreCase(mimeType) && !list.contains(pair[0])) {
                list.add(pair[0]);
            }
        }
        return list;
    }
}
