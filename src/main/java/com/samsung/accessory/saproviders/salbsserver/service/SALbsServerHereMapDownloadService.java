/*
 * Downloads a static map image for a given center, size and zoom from an HTTP map API, saves it as
 * map.jpg in the files directory, and can delete that file again. downloadHereMapImage checks
 * connectivity and credentials, builds the query with getUrlForQuery and getLocaleStr, then calls
 * doDownload repeatedly until bytes arrive or stopDownloadHereMap sets the shared volatile flag.
 * clearHereMapImage removes the same path the download writes. Results are reported as integer
 * codes, not exceptions.
 */
package com.samsung.accessory.saproviders.salbsserver.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.samsung.accessory.saproviders.salbsserver.SALbsServerModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class SALbsServerHereMapDownloadService {
    private static final String TAG = "SALbsServerHereMapDownloadService";

    private static final String HERE_MAP_API_URL = "https://image.maps.api.here.com/mia/1.6/mapview";

    /**
     * Supplies the files directory for both writing and deleting map.jpg; the context passed to
     * downloadHereMapImage is used only for the connectivity check.
     */
    private Context mContext;
    /**
     * May be set from another thread by stopDownloadHereMap while the retry loop reads it;
     * volatile makes the loop see the change without locking.
     */
    private volatile boolean isStopCalled = false;

    public SALbsServerHereMapDownloadService(Context context) {
        mContext = context;
    }

    public int downloadHereMapImage(Context context, String appId, String appCode, int w, int h, double centerLatitude,
            double centerLongitude, float zoomLevel) {
        // Discards any stop requested before this call, so only a stop arriving during this
        // download ends the retry loop.
        isStopCalled = false;
        byte[] content = null;
		
        ConnectivityManager mConnectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivity == null || mConnectivity.getActiveNetworkInfo() == null) {
            // Return codes: 2 means no connected network, 4 means missing credentials, 0 means the
            // image was saved, and -1 means no image was saved (stopped before any image arrived,
            // or the file could not be written).
            return 2;
        } else if ( mConnectivity.getActiveNetworkInfo().getState() != NetworkInfo.State.CONNECTED) {
            return 2;
        }
        
        // Only null is rejected here; any other string, including an empty one, goes into the URL.
        if (appId == null || appCode == null) {
            return 4;
        }
        String query = getUrlForQuery(appId, appCode, w, h, centerLatitude, centerLongitude, zoomLevel);
        
        // Retry until an image arrives or a stop is requested
        while ((content == null) && !isStopCalled) {
            // The flag is checked only between attempts, so a stop does not cut short an attempt
            // in progress. A zero-length response body counts as success, because doDownload then
            // returns an empty array rather than null.
            content = SALbsServerHereMapDownloadService.doDownload(query);
        }
        if (content != null) {
            FileOutputStream outputStream = null;
            try {
                // Overwrites any earlier map.jpg at the same path that clearHereMapImage deletes.
                File file = new File(mContext.getFilesDir().getAbsolutePath()+ "/map.jpg");
                outputStream = new FileOutputStream(file);
                outputStream.write(content);

                Log.d(TAG, "Saved HERE map Image File");
                return 0;
            } catch (IOException e) {
                Log.w(TAG, "Could not save HERE map image file");
                return -1;
            } finally {
                // This close runs after either return above; a failure here is only printed and
                // does not change the returned code.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }else {
            Log.d(TAG, "Could not save HERE map image file because the HERE map image is empty ");
            return -1;
        }
    }
    
    public void stopDownloadHereMap() {
        Log.d(TAG, "stopDownloadHereMap called");
        isStopCalled = true;
    }

    /**
     * Example: app id a, app code b, w 320, h 240, center 37.5, 127.0 and zoom 14 under an English
     * locale give ...mapview?app_id=a&app_code=b&w=320&h=240&ctr=37.5,127.0&z=14.0&ml=eng, the
     * float zoom printing with a decimal.
     */
    private String getUrlForQuery(String appId, String appCode, int w, int h, double centerLatitude,
            double centerLongitude, float zoomLevel) {
        StringBuffer url = new StringBuffer();
        url.append(HERE_MAP_API_URL);
        url.append("?");
        url.append("app_id=").append(appId);
        url.append("&").append("app_code=").append(appCode);
        url.append("&").append("w=").append(w);
        url.append("&").append("h=").append(h);
        url.append("&").append("ctr=").append(centerLatitude).append(",").append(centerLongitude);
        url.append("&").append("z=").append(zoomLevel);
        url.append("&").append("ml=").append(getLocaleStr());

        return url.toString();
    }

    /**
     * Maps the default two-letter language to a three-letter code for the ml parameter. Java
     * reports Hebrew as "iw" and Indonesian as "in", so those are the keys checked; any unlisted
     * language, such as "ja", falls back to "eng".
     */
    private String getLocaleStr() {
        String localeStr = Locale.getDefault().getLanguage();
        String nokiaCode;
        
        if (localeStr.equals("ar")) {
            nokiaCode = "ara";
        } else if (localeStr.equals("zh")) {
            nokiaCode = "chi";
        } else if (localeStr.equals("nl")) {
            nokiaCode = "dut";
        } else if (localeStr.equals("en")) {
            nokiaCode = "eng";
        } else if (localeStr.equals("fr")) {
            nokiaCode = "fre";
        } else if (localeStr.equals("de")) {
            nokiaCode = "ger";
        } else if (localeStr.equals("el")) {
            nokiaCode = "gre";
        } else if (localeStr.equals("iw")) {
            nokiaCode = "heb";
        } else if (localeStr.equals("hi")) {
            nokiaCode = "hin";
        } else if (localeStr.equals("in")) {
            nokiaCode = "ind";
        } else if (localeStr.equals("it")) {
            nokiaCode = "ita";
        } else if (localeStr.equals("pl")) {
            nokiaCode = "pol";
        } else if (localeStr.equals("pt")) {
            nokiaCode = "por";
        } else if (localeStr.equals("ru")) {
            nokiaCode = "rus";
        } else if (localeStr.equals("es")) {
            nokiaCode = "spa";
        } else if (localeStr.equals("th")) {
            nokiaCode = "tha";
        } else if (localeStr.equals("tr")) {
            nokiaCode = "tur";
        } else if (localeStr.equals("uk")) {
            nokiaCode = "ukr";
        } else if (localeStr.equals("ur")) {
            nokiaCode = "urd";
        } else if (localeStr.equals("vi")) {
            nokiaCode = "vie";
        } else {
            nokiaCode = "eng";
        }
        return nokiaCode;
    }
    
    public int clearHereMapImage() {
        if (SALbsServerModel.DEBUG) {
            Log.d(TAG, "clear HERE map image");
        }
		
        File file = new File(mContext.getFilesDir().getAbsolutePath() + "/map.jpg");
        boolean deleted = false;
        // isFile is false both when the path is absent and when it is a directory, and either way
        // deleted stays false, so -1 does not tell "nothing to delete" apart from "delete failed".
        if (file.isFile()) {
        	if (SALbsServerModel.DEBUG) {
        		Log.d(TAG, "file exists");
        	}
        	deleted = file.delete();
        } else if (SALbsServerModel.DEBUG) {
       		Log.d(TAG, "file doesn't exist");
       	}
        
        if (!deleted) {
            if (SALbsServerModel.DEBUG) {
                Log.d(TAG, "Could not delete HERE map image");
            }
            return -1;
        } else if (SALbsServerModel.DEBUG) {
            Log.d(TAG, "Deleted HERE map image");
        }
        
        return 0;
    }

    /**
     * Makes one GET attempt and returns the body bytes, or null on any non-200 status or
     * IOException; it never throws to the caller and leaves retrying to downloadHereMapImage.
     */
    protected static byte[] doDownload(String query) {
        byte[] content = null;
        if (SALbsServerModel.DEBUG) {
            Log.d(TAG, "Downloading Here map image from "+ HERE_MAP_API_URL);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection)new URL(query).openConnection();
            conn.connect();

            int res = conn.getResponseCode();
            if (res != HttpURLConnection.HTTP_OK) {
                if (SALbsServerModel.DEBUG) {
                    Log.d(TAG, "HTTP error downloading HERE map: "+ res);
                }
                return null;
            }

            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The body is copied in 8 KB chunks until read returns -1; a 20,000-byte body
                // takes reads of 8192, 8192 and 3616 bytes.
                byte[] buf = new byte[8 * 1024];
                while (true) {
                    int cnt = in.read(buf);
                    if (cnt == -1) {
                        if (SALbsServerModel.DEBUG) {
                            // This is the Content-Length header value, which is -1 when the server
                            // sends none, not the number of bytes actually read.
                            Log.d(TAG, "ByteArrayOutputStream Size : "+ conn.getContentLength());
                        }
                        break;
                    }
                    baos.write(buf, 0, cnt);
                }
                content = baos.toByteArray();
            } finally {
                // Closes the stream even if a read fails; the outer catch then turns that failure
                // into a null result.
                in.close();
            }
        } catch (IOException e) {
            if (SALbsServerModel.DEBUG) {
                Log.d(TAG, "Error downloading Here Map: ", e);
            }
            content = null;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early null return for a non-200 status.
                conn.disconnect();
                if (SALbsServerModel.DEBUG) {
                    Log.d(TAG, "Connection is disconnected");
                }
            }
        }

        return content;
    }
}
