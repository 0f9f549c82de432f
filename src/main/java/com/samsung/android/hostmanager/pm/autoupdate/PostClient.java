/*
 * Sends a POST request whose body comes from an IContent callback and returns the response body as
 * a stream. connect resolves the body from the MCC and MNC read by POSTContentBuilder, writes it,
 * and on a 301 or 302 posts once more to the Location header. The last opened connection and the
 * response stream stay in fields so the caller can read the stream and later call close, which
 * releases both. Two private helpers write a stream into, or delete, the file named by
 * getResponseFilename.
 */
package com.samsung.android.hostmanager.pm.autoupdate;

import android.text.TextUtils;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.pm.log.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class PostClient {
    private static final String TAG = "PM:" + PostClient.class.getSimpleName();
    /**
     * Applied in milliseconds to both the connect and the read timeout of each connection, so each
     * stage may wait up to 10 seconds.
     */
    private static final int CONN_TIMEOUT = 10000;
    private static final int BUFFER_SIZE = 1024;

    private String urlString;
    private IContent contentProvider;
    /**
     * Replaced by the second connection when connect follows a redirect, so close disconnects
     * whichever connection was opened last.
     */
    private HttpURLConnection conn = null;
    /**
     * Stays null unless the final response code is 200; connect returns it and close closes it.
     */
    private InputStream inputStream = null;

    /**
     * Supplies the request body for a given MCC and MNC, and the path of the file used by the
     * response-file helpers.
     */
    public interface IContent {
        public String getContent(String mcc, String mnc);
        public String getResponseFilename();
    }

    /**
     * The URL is resolved once here, so every connect call posts to the same resolved address.
     */
    public PostClient(String url, IContent contentToUpload) {
        this.urlString = StoreServer.resolve(HMApplication.getAppContext(), url);
        this.contentProvider = contentToUpload;
    }

    /**
     * Returns null on any caught encoding, timeout, I/O or index error, and also when the final
     * response code is not 200; the caller should still call close to release the connection.
     */
    public InputStream connect() {

        Log.d(TAG, "connect starts");

        BufferedWriter writer1 = null;
        BufferedWriter writer2 = null;

        OutputStream os1 = null;
        OutputStream os2 = null;

        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            Log.d(TAG, "Original URL: " + conn.getURL());
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(CONN_TIMEOUT);
            conn.setReadTimeout(CONN_TIMEOUT);
            // With automatic redirects off, a 301 or 302 reaches the check below, where the body
            // can be rebuilt and posted again.
            conn.setInstanceFollowRedirects(false);

            POSTContentBuilder contentBuilder = new POSTContentBuilder(HMApplication.getAppContext());
            String mcc = contentBuilder.getMCC();
            String mnc = contentBuilder.getMNC();
            String data = contentProvider.getContent(mcc,mnc);

            Log.d(TAG, "Opening output stream...");
            os1 = conn.getOutputStream();
            Log.d(TAG, "Uploading to URL: " + conn.getURL());
            writer1 = new BufferedWriter(new OutputStreamWriter(os1, "UTF-8"));
            Log.d(TAG, "Uploading data [" + data + "]");
            writer1.write(data);
            Log.d(TAG, "Uploaded_1");
            writer1.flush();
            Log.d(TAG, "flushed_1");

            // Reading the code completes the request, so the writer has to be flushed before this
            // call for the whole body to be sent.
            int responseCode = conn.getResponseCode();
            Log.d(TAG, "responseCode [" + responseCode + "]");

            // If redirected, send the request once again to the new location
            if ((responseCode == HttpURLConnection.HTTP_MOVED_TEMP) || (responseCode == HttpURLConnection.HTTP_MOVED_PERM)) {
                String redUrl = conn.getHeaderField("Location");
                Log.d(TAG, "Redirect to URL : " + redUrl);

                // Only when the device gave no MCC are the server's Vas-Fixed-Mcc and
                // Vas-Fixed-Mnc headers used to rebuild the body; otherwise the first body is
                // reused unchanged, even if the MNC was empty.
                String fmcc = mcc; String fmnc = mnc;
                if(TextUtils.isEmpty(fmcc)) {
                    fmcc = conn.getHeaderField("Vas-Fixed-Mcc");
                    Log.d(TAG, "Redirect newMCC : " + fmcc);
                    fmnc = conn.getHeaderField("Vas-Fixed-Mnc");
                    Log.d(TAG, "Redirect newMNC : " + fmnc);
                    data = contentProvider.getContent(fmcc,fmnc);
                } else {
                    Log.d(TAG, "do not need to re-create data for uploading");
                }

                // Only one redirect is followed: if the second response is again 301 or 302 it is
                // not 200, so connect returns null.
                conn.disconnect();
                URL redurl = new URL(redUrl);
                conn = (HttpURLConnection) redurl.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setConnectTimeout(CONN_TIMEOUT);
                conn.setReadTimeout(CONN_TIMEOUT);

                Log.d(TAG, "Opening output stream...");
                os2 = conn.getOutputStream();
                Log.d(TAG, "Uploading to URL: " + conn.getURL());
                writer2 = new BufferedWriter(new OutputStreamWriter(os2, "UTF-8"));
                Log.d(TAG, "Uploading data [" + data + "]");
                writer2.write(data);
                Log.d(TAG, "Uploaded_2");
                writer2.flush();
                Log.d(TAG, "flushed_2");

                responseCode = conn.getResponseCode();
            }

            Log.d(TAG, "responseCode2 [" + responseCode + "]" );
            if (responseCode == HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "update request is sent successfully");
                Log.d(TAG, "Redirected URL: "+ conn.getURL());

                // Kept in the field as well as returned so that close can release it.
                inputStream = new BufferedInputStream(conn.getInputStream());
            }

        } catch (UnsupportedEncodingException ue) {
            Log.e(TAG, "doConnection :: UnsupportedEncodingException");
            ue.printStackTrace();
            return null;
        } catch (SocketTimeoutException se) {
            Log.e(TAG, "More than " + CONN_TIMEOUT + " elapsed.");
            se.printStackTrace();
            return null;
        } catch (IOException e) {
            Log.e(TAG, "doConnection :: IOException");
            e.printStackTrace();
            return null;
        } catch (IndexOutOfBoundsException ie) {
            Log.e(TAG, "doConnection :: IndexOutOfBoundsException");
            ie.printStackTrace();
            return null;
        } finally {
            // Each writer is closed before its underlying stream, and every close is tried on its
            // own so one failure does not skip the rest; the connection and response stream are
            // left open for the caller.
            if (writer1 != null) {
                try {
                    writer1.close();
                    Log.d(TAG, "closed_1");
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            if (writer2 != null) {
                try {
                    writer2.close();
                    Log.d(TAG, "closed_2");
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            if (os1 != null) {
                try {
                    os1.close();
                    Log.d(TAG, "closed2_1");
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            if (os2 != null) {
                try {
                    os2.close();
                    Log.d(TAG, "closed2_2");
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        return inputStream;
    }

    /**
     * Works on the path from getResponseFilename; a missing file is only logged.
     */
    private void deleteResposeFile() {
        File file = getTempResponseFile();

        if (file.exists()) {
            file.delete();
            Log.d(TAG, "temp response filed was deleted");
        } else {
            Log.d(TAG, "there is no temp response file");
        }
    }

    private File getTempResponseFile() {
        return new File(contentProvider.getResponseFilename());
    }

    /**
     * Copies the stream into the response file in chunks of BUFFER_SIZE until read returns 0 or
     * -1; a 2500-byte body, for example, is written as 1024, 1024 and 452 bytes. An IOException
     * partway leaves a partial file, and the stream passed in is not closed here.
     */
    private void saveResponsetoFile(InputStream is) {
        Log.d(TAG, "saveResponsetoFile starts, inputStream [" + is + "]");

        if (null == is) {
            Log.e(TAG, "saveResponsetoFile failed because stream is null");
            return;
        }

        int readLen = 0;
        byte[] buf = new byte[BUFFER_SIZE];
        BufferedOutputStream bufferedStream = null;

        try {
            bufferedStream = new BufferedOutputStream(new FileOutputStream(getTempResponseFile()));
            while ((readLen = is.read(buf)) > 0) {
                Log.d(TAG, "read [" + readLen + "] bytes");
                bufferedStream.write(buf, 0, readLen);
            }
        } catch (IOException ie) {
            ie.printStackTrace();
        } finally {
            if (bufferedStream != null) {
                try {
                    bufferedStream.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
        }

        Log.d(TAG, "saveResponsetoFile ends");
    }

    /**
     * Skips whichever of the two fields is null, so it can be called after a connect that failed
     * or got a non-200 code.
     */
    public void close() {
        Log.d(TAG, "close starts");

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (conn != null) {
            conn.disconnect();
        }
    }
}
