/*
 * Models a video item of a slide, filling its source name and MIME type from a content or file URI
 * when built from a URI alone. Content URIs are queried through the content resolver, with the
 * file extension as the fallback for the type, while file URIs use the extension only; both paths
 * end with initMediaDuration. SMIL playback events become media actions reported as non-data
 * changes, and two videos are equal when their URIs match.
 */
package com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.events.Event;

public class SAVideoModel extends SARegionMediaModel {
    private static final boolean LOCAL_LOGV = false;
    private static final String TAG = "GM/Mms media";

    /**
     * Starts with no type or source and derives both from the URI; schemes other than content and
     * file leave them unset and only set the duration.
     */
    public SAVideoModel(Context context, Uri uri, SARegionModel region) throws Exception {
        this(context, null, null, uri, region);
        initModelFromUri(uri);
    }

    public SAVideoModel(Context context, String contentType, String src, Uri uri, SARegionModel region) throws Exception {
        super(context, "video", contentType, src, uri, region);
    }

    private void initModelFromUri(Uri uri) throws Exception {
        String scheme = uri.getScheme();
        if (scheme.equals("content")) {
            initFromContentUri(uri);
        } else if (scheme.equals("file")) {
            initFromFile(uri);
        }
        initMediaDuration();
    }

    /**
     * The source becomes the last path segment, e.g. ".../clip.MP4" gives "clip.MP4"; the
     * extension comes from MimeTypeMap or else the text after the last dot, is lowercased, and
     * maps to a type that stays null when unknown.
     */
    private void initFromFile(Uri uri) {
        String path = uri.getPath();
        mSrc = path.substring(path.lastIndexOf('/') + 1);
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String extension = MimeTypeMap.getFileExtensionFromUrl(mSrc);
        if (TextUtils.isEmpty(extension)) {
            int lastDot = mSrc.lastIndexOf(46);
            if (lastDot >= 0) {
                extension = mSrc.substring(lastDot + 1);
            }
        }
        if (!TextUtils.isEmpty(extension)) {
            extension = extension.toLowerCase();
        }
        mContentType = mimeTypeMap.getMimeTypeFromExtension(extension);
    }

    /**
     * A null cursor or a cursor with no row throws; the cursor is closed in the finally block
     * whatever happens.
     */
    private void initFromContentUri(Uri uri) throws Exception {
        ContentResolver cr = mContext.getContentResolver();
        Cursor c = cr.query(uri, null, null, null, null);
        if (c == null) {
            throw new Exception("Bad URI: " + uri);
        }
        try {
            if (c.moveToFirst()) {
                String path;
                try {
                    path = c.getString(c.getColumnIndexOrThrow("_data"));
                } catch (IllegalArgumentException e) {
                    // Without a _data column the whole URI string stands in as the path, so the
                    // source is its last segment.
                    path = uri.toString();
                }
                mSrc = path.substring(path.lastIndexOf('/') + 1);
                try {
                    mContentType = c.getString(c.getColumnIndexOrThrow("mime_type"));
                } catch (IllegalArgumentException e2) {
                    // Without a mime_type column the type is derived from the source's extension,
                    // the same way as initFromFile.
                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    String extension = MimeTypeMap.getFileExtensionFromUrl(mSrc);
                    if (TextUtils.isEmpty(extension)) {
                        int lastDot = mSrc.lastIndexOf(46);
                        if (lastDot >= 0) {
                            extension = mSrc.substring(lastDot + 1);
                        }
                    }
                    if (!TextUtils.isEmpty(extension)) {
                        extension = extension.toLowerCase();
                    }
                    mContentType = mimeTypeMap.getMimeTypeFromExtension(extension);
                }
                // An empty or unresolved type ends construction with an exception.
                if (TextUtils.isEmpty(mContentType)) {
                    throw new Exception("Type of media is unknown.");
                }
                // 3GPP files reported as MP4 are typed as 3GPP
                if (mContentType.equals("video/mp4")) {
                    if (!TextUtils.isEmpty(mSrc)) {
                        // For example "movie.3GP" reported as video/mp4 becomes video/3gpp, since
                        // the extension match ignores case.
                        int index = mSrc.lastIndexOf(".");
                        if (index != -1) {
                            try {
                                String ext = mSrc.substring(index + 1);
                                if (!TextUtils.isEmpty(ext) && (ext.equalsIgnoreCase("3gp") || ext.equalsIgnoreCase("3gpp") || ext.equalsIgnoreCase("3g2"))) {
                                    mContentType = "video/3gpp";
                                }
                            } catch (IndexOutOfBoundsException e3) {
                                throw new Exception("Type of media is unknown.");
                            }
                        }
                    }
                }
            } else {
                throw new Exception("Nothing found: " + uri);
            }
        } finally {
            c.close();
        }
        initMediaDuration();
    }

    /**
     * Unrecognized event types append NO_ACTIVE_ACTION; the change is sent with false, so the
     * slideshow keeps its cached PDU body.
     */
    public void handleEvent(Event evt) {
        MediaAction action = MediaAction.NO_ACTIVE_ACTION;
        String type = evt.getType();
        if (type.equals("SmilMediaStart")) {
            action = MediaAction.START;
        } else if (type.equals("SmilMediaEnd")) {
            action = MediaAction.STOP;
        } else if (type.equals("SmilMediaPause")) {
            action = MediaAction.PAUSE;
        } else if (type.equals("SmilMediaSeek")) {
            action = MediaAction.SEEK;
        }
        appendAction(action);
        notifyModelChanged(false);
    }

    protected boolean isPlayable() {
        return true;
    }

    /**
     * Equality needs this video to have a URI equal to the other's; a video without a URI equals
     * no other video, itself included.
     */
    public boolean equals(Object obj) {
        if (obj instanceof SAVideoModel) {
            SAVideoModel video = (SAVideoModel) obj;
            if (video == null || getUri() == null) {
                return false;
            }
            return getUri().equals(video.getUri());
        }
        return false;
    }
}
