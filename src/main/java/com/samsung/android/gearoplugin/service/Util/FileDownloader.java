/*
 * Downloads one URL over HTTP GET into a file, optionally continuing a partial file with a Range
 * request, and reports progress to a listener after each buffer written. download opens the
 * connection and decides whether to keep or delete the existing file. It records the expected
 * total length and the status code in a FileDownloaderResponse, then appends the body to the file
 * when the status is below 400. mIsRunning is reset only when download returns normally, so after
 * an exception the instance refuses further calls.
 */
package com.samsung.android.gearoplugin.service.Util;

import android.content.Context;

import com.samsung.android.gearoplugin.service.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
    private static final String TAG = FileDownloader.class.getSimpleName();
    /**
     * The listener is called once per read, so at most once per 8192 bytes copied.
     */
    private static final int BUFFER_SIZE = 8192;
    private boolean mIsRunning;
    private OnProgressUpdatedListener mFileDownloaderListener;
    private Context mContext;

    /**
     * Initiates the progress update listener
     */
    public interface OnProgressUpdatedListener {
        void onProgressDownloadListener(long contentLength, long downloadedLength);
    }

    public FileDownloader(Context context) {
        mContext = context;
    }

    /**
     * Downloads the file from source to target output file
     *
     * @param source         HTTP/HTTPS url (required) (not null)
     * @param dest        Destination file path (required)
     * @param connTimeout Connection timeout in milliseconds
     * @param readTimeout Read timeout in milliseconds
     * @param listener    Progress update listener for providing updated download count
     *                    Create new instance of FileDownloader for each download.
     * @param isResumeDownloadIfAvailable Continue an existing partial file when the server supports it
     * @return FileDownloaderResponse
     * @throws Exception : throws exception if encounters error during download
     */

    public FileDownloaderResponse download(final String source, final File dest, final int connTimeout,
            final int readTimeout, OnProgressUpdatedListener listener, boolean isResumeDownloadIfAvailable)
                                                                                                            throws Exception {
        // A second call while one is running, or after one ended in an exception, throws
        // IllegalStateException.
        if (mIsRunning) {
            throw new IllegalStateException("Please make new instance.");
        }
        mIsRunning = true;
        mFileDownloaderListener = listener;

        FileDownloaderResponse response = new FileDownloaderResponse();
        InputStream in = null;
        FileOutputStream fos = null;
        HttpURLConnection urlConnection = null;
        try {

            if (source == null) {
                throw new IllegalArgumentException("source is null");
            }
            if (dest == null) {
                throw new IllegalArgumentException("dest is null");
            }
            // source must be an http or https URL; for other schemes the cast to HttpURLConnection
            // fails.
            URL url = new URL(source);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(connTimeout);
            urlConnection.setRequestMethod("GET");
            urlConnection.setReadTimeout(readTimeout);

            if (isResumeDownloadIfAvailable) {
                // Asks for the bytes from the current file length onward; for a missing file
                // length() is 0, so the request is bytes=0-.
                urlConnection.setRequestProperty("Range", "bytes=" + dest.length() + "-");
                // validateResumeDownload reads the response code, which sends the request, so the
                // Range header has to be set before it. Without a 206 answer the partial file is
                // deleted and the full body is then written from the start.
                if (!validateResumeDownload(urlConnection)) {
                    dest.delete();
                } else {
                    Log.d(TAG, "resumeDownloadIfAvailable = true, setRequestProperty byte=" + dest.length());
                }
            } else {
                // Without resume the old file is removed so the append-mode stream starts empty.
                dest.delete();
            }

            // getContentLength covers this response only, so the bytes already on disk are added
            // to give the full size; e.g. 3000 bytes on disk plus a 7000-byte partial body report
            // 10000. An unknown length stays -1.
            if (urlConnection.getContentLength() != -1) {
                response.setContentLength(urlConnection.getContentLength() + dest.length());
            } else {
                response.setContentLength(-1);
            }

            response.setHttpStatusCode(urlConnection.getResponseCode());
            Log.d(TAG, String.valueOf(urlConnection.getResponseCode()));
            // A status of 400 or above writes nothing and still returns normally, leaving the
            // caller to read the status from the response.
            if (urlConnection.getResponseCode() < 400) {
                long downloadedLength = 0;
                try {
                    fos = openFileOutputStream(dest);
                    in = urlConnection.getInputStream();
                    // Progress counts start from the bytes already on disk, matching the total
                    // computed above.
                    downloadedLength += dest.length();
                    long fileContentLength = response.getContentLength();
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int readByteLength;
                    while ((readByteLength = in.read(buffer)) > 0) {
                        fos.write(buffer, 0, readByteLength);
                        downloadedLength += readByteLength;

                        if (mFileDownloaderListener != null) {
                            mFileDownloaderListener.onProgressDownloadListener(fileContentLength, downloadedLength);
                        }
                    }
                } catch (Exception ex) {
                    // Errors while copying are logged and passed on to the caller.
                    ex.printStackTrace();
                    throw ex;
                } finally {
                    if (fos != null) {
                        fos.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                }
            }
        } finally {
            // The connection is disconnected whether the copy succeeded, failed or was skipped.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        mIsRunning = false;
        return response;
    }

    /**
     * An IOException while reading the status also counts as not resumable.
     */
    private boolean validateResumeDownload(HttpURLConnection httpConn) {
        // Only a 206 (Partial Content) answer to the Range request allows continuing the existing file
        try {
            int responseCode = httpConn.getResponseCode();
            Log.d(TAG, "validateResumeDownload - responseCode : " + responseCode);
            if (responseCode != HttpURLConnection.HTTP_PARTIAL) {
                Log.d(TAG, "ValidateResumeDownload false ");
                return false;
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return false;
        }

        Log.d(TAG, "ValidateResumeDownload true");
        return true;
    }

    /**
     * Append mode is what lets a resumed body follow the kept part, and why download deletes the
     * file whenever it cannot resume.
     */
    private FileOutputStream openFileOutputStream(final File dest) throws Exception {
        return new FileOutputStream(dest, true);
    }
}
