package com.samsung.accessory.saproviders.samessage.messaging.mms.pdu;

import android.net.Uri;

/**
 * One part of a multipart MMS body: its content type and charset, its naming headers
 * (Content-Location, Content-ID, the name and filename parameters) and its data, held either as
 * bytes or as the URI of a stored part.
 */
public class PduPart {
    private byte[] mContentType;
    private int mCharset;
    private byte[] mName;
    private byte[] mFilename;
    private byte[] mContentLocation;
    private byte[] mContentId;
    private byte[] mData;
    private Uri mDataUri;

    public byte[] getContentType() {
        return mContentType;
    }

    public void setContentType(byte[] contentType) {
        mContentType = contentType;
    }

    /** The MIBenum number of the text's character set; 0 when none is given. */
    public int getCharset() {
        return mCharset;
    }

    public void setCharset(int charset) {
        mCharset = charset;
    }

    public byte[] getName() {
        return mName;
    }

    void setName(byte[] name) {
        mName = name;
    }

    public byte[] getFilename() {
        return mFilename;
    }

    public void setFilename(byte[] filename) {
        mFilename = filename;
    }

    public byte[] getContentLocation() {
        return mContentLocation;
    }

    public void setContentLocation(byte[] contentLocation) {
        mContentLocation = contentLocation;
    }

    /** The Content-ID in its header form, inside angle brackets ("<smil>"). */
    public byte[] getContentId() {
        return mContentId;
    }

    /** A bare id ("smil") is put inside angle brackets, as the Content-ID header holds it (RFC 2392). */
    public void setContentId(byte[] contentId) {
        if (contentId == null || contentId.length == 0
                || (contentId[0] == '<' && contentId[contentId.length - 1] == '>')) {
            mContentId = contentId;
        } else {
            byte[] id = new byte[contentId.length + 2];
            id[0] = '<';
            System.arraycopy(contentId, 0, id, 1, contentId.length);
            id[id.length - 1] = '>';
            mContentId = id;
        }
    }

    public byte[] getData() {
        return mData;
    }

    public void setData(byte[] data) {
        mData = data;
    }

    public Uri getDataUri() {
        return mDataUri;
    }

    public void setDataUri(Uri dataUri) {
        mDataUri = dataUri;
    }
}
