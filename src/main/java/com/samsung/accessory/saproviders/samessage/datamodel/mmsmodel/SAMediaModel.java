/*
 * Describes one media item and fills in its details from its URI. The constructor stores what it
 * is given and counts the bytes behind the URI. Subclasses then call initFromUri to find the
 * source name and content type, and audio calls initMediaDuration for the playing time. The is...
 * checks go by the tag alone, not by the content type.
 */
package com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * One media item of a slide (text, img, video, audio) or a raw attachment (ref): the SMIL tag,
 * its source name, content type, the URI of its data and its size in bytes.
 */
public abstract class SAMediaModel extends SAMmsModel {
    private static final String TAG = "GM/Mms media";
    protected final Context mContext;
    protected final String mTag;
    protected String mSrc;
    protected String mContentType;
    private Uri mUri;
    protected int mSize;
    /**
     * Milliseconds, as reported by MediaMetadataRetriever; 0 until initMediaDuration finds a
     * value.
     */
    protected int mDuration;
    private final ArrayList<MediaAction> mMediaActions = new ArrayList<MediaAction>();

    public SAMediaModel(Context context, String tag, String contentType, String src, Uri uri) {
        mContext = context;
        mTag = tag;
        mContentType = contentType;
        mSrc = src;
        mUri = uri;
        // Runs before any subclass constructor body, so the size is counted from the URI passed
        // here; a later setUri does not recount it.
        initMediaSize();
    }

    /** vCard, vCalendar, vNote and vTask travel as attachments, never as slide text. */
    public static boolean isVItem(String contentType) {
        return "text/x-vcard".equalsIgnoreCase(contentType) || "text/x-vcalendar".equalsIgnoreCase(contentType)
                || "text/x-vnote".equalsIgnoreCase(contentType) || "text/x-vtodo".equalsIgnoreCase(contentType);
    }

    public String getTag() {
        return mTag;
    }

    public String getSrc() {
        return mSrc;
    }

    public void setSrc(String src) {
        mSrc = src;
    }

    public String getContentType() {
        return mContentType;
    }

    public Uri getUri() {
        return mUri;
    }

    public void setUri(Uri uri) {
        mUri = uri;
    }

    public int getMediaSize() {
        return mSize;
    }

    public int getDuration() {
        return mDuration;
    }

    public boolean isText() {
        return "text".equals(mTag);
    }

    public boolean isImage() {
        return "img".equals(mTag);
    }

    public boolean isVideo() {
        return "video".equals(mTag);
    }

    public boolean isAudio() {
        return "audio".equals(mTag);
    }

    protected void appendAction(MediaAction action) {
        mMediaActions.add(action);
    }

    /** Counts the bytes behind the URI; no URI or an unreadable one gives 0. */
    private void initMediaSize() {
        if (mUri == null) {
            return;
        }
        InputStream input = null;
        int size = 0;
        try {
            input = mContext.getContentResolver().openInputStream(mUri);
            if (input != null) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    // Reads the whole stream in 8 KB chunks and sums what was read. An exception
                    // partway through still stores the bytes counted so far, because mSize is set
                    // after the catch.
                    size += read;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "initMediaSize: " + e.getMessage());
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.w(TAG, e.toString());
                }
            }
        }
        mSize = size;
    }

    /** Reads the playing time of audio and video; unknown stays 0. */
    protected void initMediaDuration() {
        if (mUri == null) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mContext, mUri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                // The metadata is a string of milliseconds; a non-numeric value throws and is only
                // logged, so the duration stays 0.
                mDuration = Integer.parseInt(duration);
            }
        } catch (Exception e) {
            Log.w(TAG, "initMediaDuration: " + e.getMessage());
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Log.w(TAG, e.toString());
            }
        }
    }

    /**
     * Fills source name and content type from the URI: MMS parts from their part row (file name,
     * name or location; "ct"), other content from "_data"/"mime_type", files from their name.
     */
    protected void initFromUri(Uri uri) throws Exception {
        // A file URI takes its last path segment as the name and leaves the content type to the
        // extension lookup below.
        if ("file".equals(uri.getScheme())) {
            String path = uri.getPath();
            mSrc = path.substring(path.lastIndexOf('/') + 1);
        } else {
            Cursor c = mContext.getContentResolver().query(uri, null, null, null, null);
            // A missing cursor and an empty cursor both throw, so no model is built for a URI that
            // resolves to no row.
            if (c == null) {
                throw new Exception("Bad URI: " + uri);
            }
            try {
                if (!c.moveToFirst()) {
                    throw new Exception("Nothing found: " + uri);
                }
                if (uri.getAuthority() != null && uri.getAuthority().startsWith("mms")) {
                    mSrc = firstNonEmpty(c, "fn", "name", "cl", "_data");
                    mContentType = firstNonEmpty(c, "ct");
                } else {
                    mSrc = firstNonEmpty(c, "_display_name", "_data");
                    mContentType = firstNonEmpty(c, "mime_type");
                }
            } finally {
                c.close();
            }
            if (mSrc == null) {
                mSrc = uri.getLastPathSegment();
            }
            // Keeps only the part after the last slash, so a "_data" path ending in
            // "/DCIM/pic.jpg" gives "pic.jpg"; with no slash, lastIndexOf is -1 and the whole name
            // stays.
            mSrc = mSrc.substring(mSrc.lastIndexOf('/') + 1);
        }
        if (TextUtils.isEmpty(mContentType)) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(mSrc);
            // If the URL-based lookup finds no extension, the text after the last dot is used
            // instead, for example "JPG" from "photo.JPG", and it is lower-cased before the MIME
            // lookup.
            if (TextUtils.isEmpty(extension) && mSrc.lastIndexOf('.') >= 0) {
                extension = mSrc.substring(mSrc.lastIndexOf('.') + 1);
            }
            mContentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        // A type still empty at this point, from neither the row nor the extension, means the item
        // cannot be described, and construction fails.
        if (TextUtils.isEmpty(mContentType)) {
            throw new Exception("Type of media is unknown.");
        }
    }

    private static String firstNonEmpty(Cursor c, String... columns) {
        for (String column : columns) {
            int index = c.getColumnIndex(column);
            // A missing column (index -1) or a null or empty value moves on to the next name; the
            // method returns null when every column fails.
            if (index >= 0 && !TextUtils.isEmpty(c.getString(index))) {
                return c.getString(index);
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return mTag + " " + mContentType + " " + mSrc;
    }
}
