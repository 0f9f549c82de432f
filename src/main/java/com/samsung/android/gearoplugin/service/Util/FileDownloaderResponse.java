package com.samsung.android.gearoplugin.service.Util;

/**
 * What a FileDownloader download reports: the server's status code and the full length of the
 * file (-1 when the server does not say).
 */
public class FileDownloaderResponse {
    private int mHttpStatusCode;
    private long mContentLength = -1;

    public int getHttpStatusCode() {
        return mHttpStatusCode;
    }

    public void setHttpStatusCode(int httpStatusCode) {
        mHttpStatusCode = httpStatusCode;
    }

    public long getContentLength() {
        return mContentLength;
    }

    public void setContentLength(long contentLength) {
        mContentLength = contentLength;
    }
}
