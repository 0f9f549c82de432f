/*
 * Drives the banner card: it decides whether banners need a fresh sync, fetches banner metadata
 * and image URLs from a remote XML service, stores the metadata in shared preferences, and
 * downloads the images to local files for the view. start() checks backend availability, network
 * and the 24-hour sync window, then requestBanner() runs two HTTPS POSTs in order: the first
 * returns a country URL that becomes the endpoint of the second. The second response fills
 * mBannerImgUri and the numbered staging preferences, then DownloadImageFromUri saves images one
 * by one and reports each to the view. Error paths clear the stored preferences and reset the sync
 * time, so the next start() treats the card as never synced.
 */
package com.samsung.android.gearoplugin.activity.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.SecurityUtils;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Presenter half of BannerInterface; it keeps no state beyond the context, the view, the resolved
 * country URL and the parsed image URLs, and everything else lives in shared preferences through
 * HostManagerUtils.
 */
public class BannerPresenter implements BannerInterface.Presenter {
    private static final String TAG = BannerPresenter.class.getSimpleName();
    /**
     * Staging preference files are named by appending a banner index to this prefix
     * (banner_card_pref_0, banner_card_pref_1, ...), while the bare prefix itself is the file that
     * holds the total count under BANNER_CARD_PREF_KEY_TOTAL.
     */
    public static final String BANNER_CARD_PREF_NAME = "banner_card_pref_";
    public static final String BANNER_CARD_PREF_KEY_TOTAL = "banner_total";
    public static final String BANNER_CARD_PREF_KEY_TYPE = "banner_type";
    /**
     * Default banner type returned by copyBannerViewPref when a staging slot has no stored type.
     */
    private static final String BANNER_CARD_TYPE_LIST = "1";
    public static final String BANNER_CARD_PREF_KEY_PRODUCT_ID = "banner_product_id";
    public static final String BANNER_CARD_PREF_KEY_GUID = "banner_guid";
    public static final String BANNER_CARD_PREF_KEY_LINK_URL = "banner_link_url";
    public static final String BANNER_CARD_PREF_KEY_IMAGE_DESCRIPTION = "banner_image_description";

    /**
     * Prefix of the preference files the view reads from; copyBannerViewPref fills them by index
     * from the staging files.
     */
    public static final String BANNER_CARD_PREF_NAME_REAL = "banner_card_pref_real";

    /**
     * Separate preference file holding the last successful sync time in milliseconds, with 0
     * meaning never synced.
     */
    private static final String BANNER_CARD_PREF_NAME_SYNC_TIME = "sync_time_pref";
    private static final String BANNER_CARD_PREF_KEY_SYNC_TIME = "sync_time";

    private static final int REQUEST_COUNTRY = 0; // used for the request to get conutry url
    private static final int REQUEST_BANNER = 1; // used for the banner request
    private static final String REQEST_COUNTRYCODE_URL = "https://hub-odc.samsungapps.com/ods.as";

    /**
     * Connect timeout of 5,000 ms and read timeout of 15,000 ms, applied to both the country
     * request and the banner request.
     */
    private static final int REQEST_SERVER_CONNECT_TIMEOUT = 5 * 1000;
    private static final int REQEST_SERVER_READ_TIMEOUT = 15 * 1000;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, the minimum age of the last sync before isSyncBanner
     * asks for a new one.
     */
    private static final long TWENTY_FOUR_HOURS = 24 * 60 * 60 * 1000;

    /**
     * Model-name prefix that createRequestXml strips from Build.MODEL before sending it.
     */
    private static final String NEED_TO_SUBSTRING = "SAMSUNG-";

    private Context mContext;
    /**
     * Written only by requestConuntry and read by requestBannerUrl as its endpoint, so the country
     * request has to finish first.
     */
    private String mCountryUrl = null;
    private BannerInterface.View mView;
    private int MAX_BANNER_COUNT = 5; // Number of banner slots; a sync is complete once this many images are saved.

    private String[] mBannerImgUri = new String[30]; // Image URLs of the banners parsed from the server response
    private static final String NO_IMAGE = "no_img";
    private static final String BANNER_IMG_NAME_PRIFIX = "banner_";
    private static final String BANNER_FOLDER_NAME = "Banner";

    /**
     * Field names the server sends as the first attribute of each value element; the parsers
     * dispatch on these strings.
     */
    private static final String PARSE_NAME_IMG_URI = "bannerImgUrl";
    private static final String PARSE_NAME_PRODUCT_NAME = "productName";
    private static final String PARSE_NAME_BANNER_TYPE = "bannerType";
    private static final String PARSE_NAME_PRODUCT_ID = "bannerProductID";
    private static final String PARSE_NAME_GUID = "GUID";
    private static final String PARSE_NAME_BANNER_TITLE = "bannerTitle";
    private static final String PARSE_NAME_BANNER_DESCRIPTION = "bannerDescription";
    private static final String PARSE_NAME_LINK_URL = "bannerLinkURL";
    private static final String PARSE_NAME_PROMOTION_TYPE = "promotionType";

    private static final String PARSE_NAME_COUNTRY_URL = "countryURL";


    /**
     * Registers this presenter with the view right away, so the view can call back into it before
     * start() runs.
     */
    public BannerPresenter(@NonNull BannerInterface.View view, @NonNull Context context) {
        this.mContext = context;
        this.mView = view;
        this.mView.setPresenter(this);
    }

    @Override
    public void start() {
        // Checks run in a fixed order: backend service, then network, then sync age; only when all
        // pass does a server request happen.
        Log.d(TAG, "onStart()");
        // With no backend object or an unavailable backend, nothing is sent to the view, so
        // start() has to be called again once the backend connects.
        if (BaseHostManagerInterface.getObject() == null || !BaseHostManagerInterface.getObject().IsAvailable()) {
            Log.d(TAG, "start: backend service not yet connected so wait for backend connection.");
        } else if (isConnectNetwork()) {
            // A recent sync means the images saved earlier are reused through
            // setAdapterWithoutSync instead of contacting the server.
            if (isSyncBanner()) {
                Log.d(TAG, "onStart(): Banner Images sync required. Syncing...");
                requestBanner();
            } else {
                Log.d(TAG, "onStart(): Banner Images sync not required. Setting view without sync...");
                mView.setAdapterWithoutSync();
            }
        } else {
            Log.e(TAG, "Please check the Network status");
            mView.setViewNetworkErrorCase();
        }
    }

    /**
     * Check the network is connected
     *
     * @return network connection
     */
    private boolean isConnectNetwork() {
        // Only Wi-Fi and mobile active networks count as connected; a null active network or any
        // other type, such as TYPE_ETHERNET, returns false.
        Log.d(TAG, "isConnectNetwork: ");
        boolean isConnected = true;
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork == null
                || (activeNetwork.getType() != ConnectivityManager.TYPE_WIFI
                && activeNetwork.getType() != ConnectivityManager.TYPE_MOBILE)) {
            Log.d(TAG, "isConnectNetwork: false");
            isConnected = false;
        }
        return isConnected;
    }

    /**
     * Both requests run synchronously on the caller's thread; only the image download is handed to
     * an AsyncTask.
     */
    private void requestBanner() {
        // requestConuntry also stores the URL in mCountryUrl, which requestBannerUrl then uses as
        // its endpoint.
        String countryUrl = requestConuntry();
        if (countryUrl != null) {
            boolean promoResult = requestBannerUrl();
            if (promoResult) {
                Log.d(TAG, "Starting banner download for sync.");
                startBannerDownload();
            } else {
                setViewNetworkErrorCase();
            }

        } else {
            // A missing country URL becomes a network error when the vendor check in
            // HostManagerUtils returns true; on other devices the card is disabled instead,
            // through the no-image path.
            if ( HostManagerUtils.isSamsungDevice()) {
                setViewNetworkErrorCase();
            } else {
                //If not Samsung device case, disabling cardview by no image error case.
                Log.e(TAG, "Do not support apps API in non-samsung device");
                setViewNoImageErrorCase();
            }
        }
    }

    /**
     * Clears all banner preferences and the sync time before disabling the card, so no stale
     * banner data stays behind.
     */
    private void setViewNoImageErrorCase() {
        Log.e(TAG, "There is no banner image");
        clearSharedPref();
        mView.setViewDisableCase();
    }

    private void startBannerDownload() {
        Log.d(TAG, "Start banner download");
        try {
            // The total was written by requestBannerUrl just before this call and tells the task
            // how many leading entries of mBannerImgUri to fetch.
            int totalBanners = HostManagerUtils.getPrefInt(mContext, BANNER_CARD_PREF_NAME, BANNER_CARD_PREF_KEY_TOTAL);
            // The whole 30-slot URL array is passed, and the task reads only indices 0 to
            // totalBanners - 1 of it.
            new BannerPresenter.DownloadImageFromUri(totalBanners).execute(mBannerImgUri);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            setViewNetworkErrorCase();
        }
    }

    /**
     * Copies one banner's type, product ID, GUID and link URL from staging slot realBannerCount
     * into view slot existBannerCount; for example (0, 3) reads banner_card_pref_3 and writes
     * banner_card_pref_real0.
     */
    @Override
    public void copyBannerViewPref(int existBannerCount, int realBannerCount) {
        // Missing type falls back to BANNER_CARD_TYPE_LIST, while the other three fields fall back
        // to null and are copied as null.
        String bannerType = HostManagerUtils.getPrefString(mContext, BANNER_CARD_PREF_NAME + realBannerCount, BANNER_CARD_PREF_KEY_TYPE,
                BANNER_CARD_TYPE_LIST);
        String bannerProductID = HostManagerUtils.getPrefString(mContext, BANNER_CARD_PREF_NAME + realBannerCount, BANNER_CARD_PREF_KEY_PRODUCT_ID, null);
        String bannerGuid = HostManagerUtils.getPrefString(mContext, BANNER_CARD_PREF_NAME + realBannerCount, BANNER_CARD_PREF_KEY_GUID, null);
        String bannerLinkUrl = HostManagerUtils.getPrefString(mContext, BANNER_CARD_PREF_NAME + realBannerCount, BANNER_CARD_PREF_KEY_LINK_URL, null);

        Log.d(TAG, realBannerCount + " copy to " + existBannerCount);

        HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME_REAL + existBannerCount,
                BANNER_CARD_PREF_KEY_TYPE, bannerType);
        HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME_REAL + existBannerCount,
                BANNER_CARD_PREF_KEY_PRODUCT_ID, bannerProductID);
        HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME_REAL + existBannerCount,
                BANNER_CARD_PREF_KEY_GUID, bannerGuid);
        HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME_REAL + existBannerCount,
                BANNER_CARD_PREF_KEY_LINK_URL, bannerLinkUrl);
    }

    /**
     * Shared failure path for both server requests and the download start: it wipes stored banner
     * data and the sync time before telling the view.
     */
    private void setViewNetworkErrorCase() {
        Log.e(TAG, "Server sync error!!");
        clearSharedPref();
        mView.setViewNetworkErrorCase();
    }

    /**
     * Returns true on first sync or when more than 24 hours have passed; for example a last sync
     * 25 hours ago gives 90,000,000 ms, which exceeds 86,400,000, so a sync starts.
     */
    private boolean isSyncBanner() {
        boolean isSync = true;
        long currentMilliTime = System.currentTimeMillis();
        long lastBannerSyncMilliTime = HostManagerUtils.getPrefLong(mContext, BANNER_CARD_PREF_NAME_SYNC_TIME, BANNER_CARD_PREF_KEY_SYNC_TIME);
        long resultTime = (currentMilliTime - lastBannerSyncMilliTime);

        // A stored value of 0 is the never-synced marker that clearSharedPref writes, so it is
        // tested before the age comparison.
        if (lastBannerSyncMilliTime == 0) {
            Log.d(TAG, "First sync");
        } else if (resultTime > TWENTY_FOUR_HOURS) {
            Log.d(TAG, "Time passed 24 hours. So, start sync");
        } else {
            Log.d(TAG, "Don't have to sync");
            isSync = false;
        }

        return isSync;
    }

    /**
     * Posts the banner request to the country URL, parses the XML reply and writes one staging
     * preference slot per accepted banner, then the total count; any exception returns false.
     */
    private boolean requestBannerUrl() {
        Log.d(TAG, "RequestServer");

        HttpsURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        try {
            // mCountryUrl is passed through SecurityUtils.urlReplaceToHTTPS before the cast to
            // HttpsURLConnection below.
            String checkUrl = SecurityUtils.urlReplaceToHTTPS(mCountryUrl);
            URL conurl = new URL(checkUrl);
            String body = createRequestXml(REQUEST_BANNER);
            conn = (HttpsURLConnection) conurl.openConnection();
            // Both requests use the SSL socket factory of the context returned by
            // SecurityUtils.createSystemCertificates().
            conn.setSSLSocketFactory(SecurityUtils.createSystemCertificates().getSocketFactory());
            conn.setRequestProperty("Content-Type", "application/xml");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setDefaultUseCaches(false);
            conn.setConnectTimeout(REQEST_SERVER_CONNECT_TIMEOUT);
            conn.setReadTimeout(REQEST_SERVER_READ_TIMEOUT);

            // The XML body is written and the output stream closed before connect() and
            // getResponseCode(), which complete the POST and read the status.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(body);
            writer.flush();
            writer.close();
            os.close();

            Log.d(TAG, "reqeust :\n" + conn.toString());
            conn.connect();

            // Only an HTTP_OK reply is parsed; any other status writes no preferences and falls
            // through to return true.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Store serverResponse
                is = conn.getInputStream();
                bos = new ByteArrayOutputStream();

                int nLength = 0;
                byte[] byteBuffer = new byte[1024];

                while ((nLength = is.read(byteBuffer, 0, byteBuffer.length)) != -1) {
                    bos.write(byteBuffer, 0, nLength);
                }

                byte[] byteData = bos.toByteArray();
                // The bytes are decoded with the platform default charset and re-encoded as UTF-8
                // so the pull parser gets a UTF-8 stream.
                String response = new String(byteData);
                Log.d(TAG, "response :\n" + response);

                InputStream readStream = new ByteArrayInputStream(response.getBytes("UTF-8"));
                XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
                xpp.setInput(readStream, "UTF-8");
                int xEventType = xpp.getEventType();

                // Parser state: name is the current field name, contents the latest text, index
                // the next banner slot, and indexCheck marks a banner whose image was accepted but
                // whose index value has not arrived yet.
                String t = "";
                String name = null;
                String contents = null;
                int index = 0;
                boolean indexCheck = false;

                // These hold the most recent value of each field and carry over from one banner
                // record to the next until the reply overwrites them.
                String promotionTypeCheck = null;
                String bannerTypeCheck = null;
                String bannerProductID = null;
                String bannerGuid = null;
                String bannerLinkUrl = null;

                // Each value element yields START_TAG (field name), TEXT (value) and END_TAG
                // (dispatch), so a field is acted on only at its end tag.
                while (xEventType != XmlPullParser.END_DOCUMENT) {
                    t = xpp.getName();

                    switch (xEventType) {
                        default: {
                            break;
                        }

                        case XmlPullParser.START_TAG: {

                            if (t.equals("value")){
                                // The field name is the first attribute of the value element,
                                // whatever that attribute is called.
                                name = xpp.getAttributeValue(0);
                            }
                            break;
                        }

                        // contents holds the latest text event, so at a value end tag it is that
                        // element's text.
                        case XmlPullParser.TEXT: {
                            contents = xpp.getText();
                            break;
                        }

                        case XmlPullParser.END_TAG: {
                            if (t.equals("value")) {
                                // promotionType has to appear before bannerImgUrl in a record,
                                // because the image branch compares the promotion type already
                                // stored.
                                if (name.equals(PARSE_NAME_PROMOTION_TYPE)) {
                                    promotionTypeCheck = contents;
                                } else if (name.equals(PARSE_NAME_BANNER_TYPE)) {
                                    bannerTypeCheck = contents;
                                } else if (name.equals(PARSE_NAME_PRODUCT_ID)) {
                                    bannerProductID = contents;
                                } else if (name.equals(PARSE_NAME_GUID)) {
                                    bannerGuid = contents;
                                } else if (name.equals(PARSE_NAME_LINK_URL)) {
                                    bannerLinkUrl = contents;
                                } else if (name.equals(PARSE_NAME_IMG_URI)) {
                                    if (!contents.contains(NO_IMAGE)) {
                                        // Only promotion type "B" images are kept; they take slot
                                        // index in mBannerImgUri, and the slot is counted only
                                        // when the record's index value arrives.
                                        if (promotionTypeCheck.equals("B")) {
                                            mBannerImgUri[index] = contents;
                                            /* mBannerImgUri[index] --> url of the banner image.
                                               indexCheck marks that this banner (promotion type B with an image)
                                               is stored once its index value arrives.
                                            */
                                            indexCheck = true;
                                            Log.d(TAG, "mBannerImgUri[" + index + "] - " + contents);
                                        }
                                    }
                                } else if (name.equals(PARSE_NAME_PRODUCT_NAME) || name.equals(PARSE_NAME_BANNER_TITLE) || name.equals(PARSE_NAME_BANNER_DESCRIPTION)) {
                                    // Values "0", "1" and empty values are not stored as description
                                    if (!contents.equals("0") && !contents.equals("1") && !contents.equals("")) {
                                        // Descriptions go to the current index slot, before any
                                        // index increment, so they belong to the banner still
                                        // being collected.
                                        String bannerDescription = contents;
                                        HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME + index,
                                                BANNER_CARD_PREF_KEY_IMAGE_DESCRIPTION, bannerDescription);
                                    }
                                } else if (name.equals("index")) {
                                    // The index value closes a banner record; fields seen before
                                    // it are written to slot index, and records without an
                                    // accepted image write nothing and leave index unchanged.
                                    if (indexCheck) {
                                        HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME + index,
                                                BANNER_CARD_PREF_KEY_TYPE, bannerTypeCheck);
                                        HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME + index,
                                                BANNER_CARD_PREF_KEY_PRODUCT_ID, bannerProductID);
                                        HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME + index,
                                                BANNER_CARD_PREF_KEY_GUID, bannerGuid);
                                        HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME + index,
                                                BANNER_CARD_PREF_KEY_LINK_URL, bannerLinkUrl);
                                        // For example three records with type "B" images, each
                                        // followed by an index value, fill slots 0, 1 and 2 and
                                        // leave index at 3.
                                        index++;
                                        indexCheck = false;
                                    }
                                }
                            }
                            break;
                        }

                    }
                    xEventType = xpp.next();
                }

                Log.d(TAG, "banner image last index is " + index);
                // The total written here is the count of accepted banners and is what
                // startBannerDownload and clearSharedPref read back.
                HostManagerUtils.putPrefInt(mContext, BANNER_CARD_PREF_NAME,
                        BANNER_CARD_PREF_KEY_TOTAL, index);
            }

        } catch (XmlPullParserException ex) {
            Log.e(TAG, "cnRequestServer: XmlPullParserException - " + ex);
            return false;
        } catch (UnknownHostException ex) {
            Log.e(TAG, "cnRequestServer: UnknownHostException - " + ex);
            return false;
        } catch (IOException ex) {
            Log.e(TAG, "cnRequestServer: IOException - " + ex);
            return false;
        } catch (Exception ex) {
            Log.e(TAG, "cnRequestServer: Exception" + ex);
            return false;
        } finally {
            // Disconnect and stream closing happen on every exit; a failure while closing returns
            // false from the finally block and replaces any earlier result.
            if (conn != null)
                conn.disconnect();
            try {
                if (is != null)
                    is.close();

                if (bos != null)
                    bos.close();

            } catch (Exception e) {
                Log.e(TAG, e.toString());
                return false;
            }
        }
        // Reached whenever no exception was thrown, whatever the response code was.
        return true;
    }

    /**
     * Posts the country lookup to the fixed endpoint and returns mCountryUrl, which is null unless
     * a countryURL value was parsed by this or an earlier call.
     */
    private String requestConuntry() {
        Log.d(TAG, "Request Country");
        HttpsURLConnection conn = null;
        OutputStream os = null;
        try {
            // Unlike the banner request, this URL is a constant and is not passed through
            // urlReplaceToHTTPS.
            URL conurl = new URL(REQEST_COUNTRYCODE_URL);
            String body = createRequestXml(REQUEST_COUNTRY);
            conn = (HttpsURLConnection) conurl.openConnection();
            conn.setSSLSocketFactory(SecurityUtils.createSystemCertificates().getSocketFactory());
            conn.setRequestProperty("Content-Type", "application/xml");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setDefaultUseCaches(false);
            conn.setConnectTimeout(REQEST_SERVER_CONNECT_TIMEOUT);
            conn.setReadTimeout(REQEST_SERVER_READ_TIMEOUT);
            os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(body);
            writer.flush();
            writer.close();
            Log.d(TAG, "reqeust :\n" + conn.toString());
            conn.connect();
            // Same read-then-parse approach as requestBannerUrl, but tag names are compared
            // ignoring case and only the countryURL field is kept.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Store serverResponse
                InputStream is = null;
                ByteArrayOutputStream bos = null;

                is = conn.getInputStream();
                bos = new ByteArrayOutputStream();

                int nLength = 0;
                byte[] byteBuffer = new byte[1024];

                while ((nLength = is.read(byteBuffer, 0, byteBuffer.length)) != -1) {
                    bos.write(byteBuffer, 0, nLength);
                }

                byte[] byteData = bos.toByteArray();
                String response = new String(byteData);
                Log.d(TAG, "response :\n" + response);

                InputStream readStream = new ByteArrayInputStream(response.getBytes("UTF-8"));
                XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
                xpp.setInput(readStream, "UTF-8");
                int xEventType = xpp.getEventType();

                String name = null;
                String contents = null;
                String t = "";
                while (xEventType != XmlPullParser.END_DOCUMENT) {
                    t = xpp.getName();
                    switch (xEventType) {
                        case XmlPullParser.START_TAG: {
                            if (t.equalsIgnoreCase("value")) {
                                name = xpp.getAttributeValue(0);
                            }
                            break;
                        }
                        case XmlPullParser.TEXT:
                            contents = xpp.getText();
                            break;
                        case XmlPullParser.END_TAG: {

                            if (t.equalsIgnoreCase("value")) {
                                // Each countryURL value overwrites the field, so the last one in
                                // the reply wins.
                                if (name.equals(PARSE_NAME_COUNTRY_URL))
                                    mCountryUrl = contents;
                            }
                        }
                    }
                    xEventType = xpp.next();
                }
            }
        } catch (XmlPullParserException ex) {
            Log.e(TAG, "cnRequestServer: XmlPullParserException - " + ex);
        } catch (UnknownHostException ex) {
            Log.e(TAG, "cnRequestServer: UnknownHostException - " + ex);
        } catch (IOException ex) {
            Log.e(TAG, "cnRequestServer: IOException - " + ex);
        } catch (Exception ex) {
            // Exceptions are logged and not rethrown; the caller sees the failure only as a null
            // return.
            Log.e(TAG, "cnRequestServer: Exception" + ex);
        } finally {
            if (conn != null) {
                Log.d(TAG, "server url is : " + mCountryUrl);
                conn.disconnect();
            }
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
            }
        }
        // Returns the field rather than a local, so callers and requestBannerUrl see the same
        // value.
        return mCountryUrl;
    }

    /**
     * Builds the request XML for REQUEST_BANNER or, for any other type, the country request; it
     * returns null when there is no active network, because the whole body is built inside that
     * check.
     */
    public String createRequestXml(int type) {
        String xmlStr = null;
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        int networkType = 0;
        if (activeNetwork != null) {
            // networkType is the ConnectivityManager type constant of the active network and is
            // sent as a number.
            networkType = activeNetwork.getType();

            final String CURRENT_DEV_NAME = HostManagerUtils.getCurrentDeviceID(mContext);
            String gearName = HostManagerUtils.getGearModelName(mContext, CURRENT_DEV_NAME);
            Log.d(TAG, "Gear model name = " + gearName);
            // A null model lookup is replaced by a fixed default model name so the deviceModel
            // attribute is never "null".
            if (null == gearName) {
                gearName = "SM-R765";
                Log.d(TAG, "Gear model name is null. Set basic name " + gearName);
            }

            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getRealMetrics(metrics);

            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            // getDimension returns pixels as a float and the cast truncates, for example 420.75
            // becomes 420.
            int bannerImageCardHeight = (int) mContext.getResources().getDimension(R.dimen.banner_card_layout_height);

            String deviceName;
            // When the vendor check passes the model comes from Build.MODEL; otherwise the model
            // is "height x width", for example "2280x1080".
            if (HostManagerUtils.isSamsungDevice()) {
                String devModelName = Build.MODEL;
                // The prefix is stripped only when the model is strictly longer than it, so a
                // model equal to the prefix is sent unchanged.
                if (true == devModelName.startsWith(NEED_TO_SUBSTRING) && NEED_TO_SUBSTRING.length() < devModelName.length()) {
                    devModelName = devModelName.substring(NEED_TO_SUBSTRING.length(), devModelName.length());
                }
                deviceName = devModelName;
            } else {
                //If it is non-Samsung device, use device resolution as model name.
                deviceName = height + "x" + width;
            }
            Log.d(TAG, "Device name = " + deviceName);

            StringBuilder body = new StringBuilder();
            body.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            body.append("<SamsungProtocol odcVersion=\"4.2.04-5\" version=\"5.4\"");
            body.append(" odcType=\"04\"");
            body.append(" version2=\"3\"");
            body.append(" networkType=\"" + networkType + "\"");
            body.append(" mnc=\"" + HostManagerUtils.getMNC(mContext) + "\"");
            body.append(" mcc=\"" + HostManagerUtils.getMCC(mContext) + "\"");
            // deviceModel joins the phone model and the watch model with an underscore, for
            // example a phone model "A" and watch model "B" give "A_B".
            body.append(" deviceModel=\"" + deviceName + "_" + gearName + "\"");
            body.append(" csc=\"" + HostManagerUtils.getCSC(mContext) + "\"");
            body.append(" openApiVersion=\""+Build.VERSION.SDK_INT+"\"");
            // Sends the display name of the default locale's language, such as "English", not a
            // language code.
            body.append(" lang=\"" + Locale.getDefault().getDisplayLanguage() + "\"");
            body.append(" filter=\"1");
            body.append("\"" + " gosversion=\"" + HostManagerUtils.getGearOSVersion(CURRENT_DEV_NAME) + "\">");
            body.append("<request ");


            // The request name, id and numParam differ by type: 15 params for the banner request
            // and 2 for the country request, matching the param elements appended below.
            if (REQUEST_BANNER == type) {
                body.append("name=\"curatedMainSummary2Notc\" id=\"2221\"");
                body.append(" numParam=\"15\"");
            } else {
                body.append("name=\"countrySearchEx\" id=\"2300\"");
                body.append(" numParam=\"2\"");
            }

            // getTransactionID is computed per body, so two requests in the same millisecond on
            // the same day can share an ID.
            body.append(" transactionId=\"" + getTransactionID() + "\">");
            if (REQUEST_BANNER == type) {
                body.append("<param name=\"startNum\">");
                body.append("1");
                body.append("</param>");

                body.append("<param name=\"endNum\">");
                // endNum of 30 matches the 30 slots of mBannerImgUri.
                body.append("30");
                body.append("</param>");

                body.append("<param name=\"deviceWidth\">");
                body.append(width);
                body.append("</param>");

                body.append("<param name=\"deviceHeight\">");
                body.append(height);
                body.append("</param>");

                // Every image width is the full screen width and every image height is the card
                // height from resources.
                body.append("<param name=\"bannerTypeImgWidth\">");
                body.append(width);
                body.append("</param>");

                body.append("<param name=\"bannerTypeImgHeight\">");
                body.append(bannerImageCardHeight);
                body.append("</param>");

                body.append("<param name=\"oneTypeWidth\">");
                body.append(width);
                body.append("</param>");

                body.append("<param name=\"oneTypeHeight\">");
                body.append(bannerImageCardHeight);
                body.append("</param>");

                body.append("<param name=\"promotionTypeWidth\">");
                body.append(width);
                body.append("</param>");

                body.append("<param name=\"promotionTypeHeight\">");
                body.append(bannerImageCardHeight);
                body.append("</param>");

                body.append("<param name=\"spotLightTypeWidth\">");
                body.append(width);
                body.append("</param>");

                body.append("<param name=\"spotLightTypeHeight\">");
                body.append(bannerImageCardHeight);
                body.append("</param>");

                body.append("<param name=\"gameHomeYn\">");
                body.append("N");
                body.append("</param>");

                body.append("<param name=\"tabType\">");
                body.append("GEAR");
                body.append("</param>");

                body.append("<param name=\"contentType\">");
                body.append("all");
                body.append("</param>");
            } else {
                // The country request sends the MCC as its latest country code.
                body.append("<param name=\"latestCountryCode\">");
                body.append(HostManagerUtils.getMCC(mContext));
                body.append("</param>");

                body.append("<param name=\"whoAmI\">");
                body.append("odc");
                body.append("</param>");
            }

            body.append("</request>");
            body.append("</SamsungProtocol>");

            xmlStr = body.toString();
            Log.d(TAG, "XML Result =\n" + xmlStr);
        }
        return xmlStr;
    }

    /**
     * The transaction ID is the current day of month (dd), followed by the first 7 characters
     * of the SHA-256 hash of IMEI + date/hour + salt, followed by the milliseconds (SSS).
     *
     * @return TransactionID
     */
    private String getTransactionID() {
        // Built from the local time as dd, then 7 hex characters, then SSS; for example the 5th of
        // the month, a hash starting "3fa9c01" and 42 ms give "053fa9c01042".
        String result = null;
        String dateCurrent = null;
        String imei;
        String imeiTime;
        String milliTime;
        String saltStr = "TRANSACTION_SALT_PLACEHOLDER";
        String retStr = null;

        // These SimpleDateFormat instances use the default locale and time zone, and all three
        // formats read the same Date so their fields agree.
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        Date currentTime = new Date();
        dateCurrent = sdf.format(currentTime);

        imei = HostManagerUtils.getIMEI(mContext);

        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHH");
        imeiTime = simpleDate.format(currentTime);

        // The hashed text is IMEI, then the time down to the hour, then the salt, so the hash
        // changes once per hour for a given device.
        String plain_text = imei + imeiTime + saltStr;
        //convert into SHA 256
        MessageDigest mdSHA256 = null;
        try {

            mdSHA256 = MessageDigest.getInstance("SHA-256");
            mdSHA256.update(plain_text.getBytes());
            byte byteData[] = mdSHA256.digest();
            StringBuffer sb = new StringBuffer();

            // Adding 0x100 forces three hex digits and substring(1) keeps the last two, so the
            // byte 0x0a becomes "10a" and then "0a", keeping leading zeros.
            for (int i = 0; i < byteData.length; i++)
                sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));

            retStr = sb.toString();
            Log.d(TAG, "getTransactionID - hashValue : " + retStr);
            // A SHA-256 hex string is 64 characters, so this branch always applies and keeps the
            // first 7.
            if (retStr != null && retStr.length() > 8) {
                retStr = retStr.substring(0, 7);
            }

        } catch (NoSuchAlgorithmException e) {
            // Without SHA-256 the method returns only the yyyyMMddHH string, without day prefix or
            // milliseconds.
            e.printStackTrace();
            return imeiTime;
        }

        SimpleDateFormat formatter = new SimpleDateFormat("SSS");
        milliTime = formatter.format(currentTime);

        result = dateCurrent + retStr + milliTime;
        Log.d(TAG, "getTransactionID - result : " + result);
        return result;
    }

    @Override
    public void clearSharedPref() {
        // this method is clear SharedPreference.
        Log.d(TAG, "clearSharedPref()");
        // Clears view slots and staging slots based on the last stored total, then resets the
        // total and sync time so isSyncBanner reports a first sync next time.
        int totalCount = HostManagerUtils.getPrefInt(mContext, BANNER_CARD_PREF_NAME, BANNER_CARD_PREF_KEY_TOTAL);

        // i runs from 0 through totalCount inclusive; with a total of 7, staging slots 0 to 7 are
        // cleared and view slots only 0 to 4.
        for (int i = 0; i <= totalCount; i++) {
            // View slots exist only up to MAX_BANNER_COUNT, so higher indices clear staging slots
            // only.
            if (i < MAX_BANNER_COUNT) {
                HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME_REAL + i,
                        BANNER_CARD_PREF_KEY_TYPE, null);
                HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME_REAL + i,
                        BANNER_CARD_PREF_KEY_PRODUCT_ID, null);
                HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME_REAL + i,
                        BANNER_CARD_PREF_KEY_GUID, null);
                HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME_REAL + i,
                        BANNER_CARD_PREF_KEY_LINK_URL, null);
                HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME_REAL + i,
                        BANNER_CARD_PREF_KEY_IMAGE_DESCRIPTION, null);
            }

            HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME + i,
                    BANNER_CARD_PREF_KEY_TYPE, null);
            HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME + i,
                    BANNER_CARD_PREF_KEY_PRODUCT_ID, null);
            HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME + i,
                    BANNER_CARD_PREF_KEY_GUID, null);
            HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME + i,
                    BANNER_CARD_PREF_KEY_LINK_URL, null);
            HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME + i,
                    BANNER_CARD_PREF_KEY_IMAGE_DESCRIPTION, null);
        }
        HostManagerUtils.putPrefInt(mContext, BANNER_CARD_PREF_NAME,
                BANNER_CARD_PREF_KEY_TOTAL, 0);
        // Writing 0 is the never-synced marker that isSyncBanner checks first.
        HostManagerUtils.putPrefLong(mContext, BANNER_CARD_PREF_NAME_SYNC_TIME,
                BANNER_CARD_PREF_KEY_SYNC_TIME, 0L);
    }

    /**
     * Writes the bitmap as JPEG at quality 90 into the Banner folder and returns false when the
     * file can't be made, opened, written or closed.
     */
    private boolean saveImageToDevice(Bitmap bm, String fileName) {

        // HostManagerUtils.getFileFromDevice returns null when the file can't be obtained, which
        // ends the save before any stream opens.
        File pictureFile = HostManagerUtils.getFileFromDevice(mContext, BANNER_FOLDER_NAME, fileName);

        if (pictureFile == null) {
            Log.d(TAG, "saveImageToDevice() error creating file");
            return false;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(pictureFile);
            bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);

        } catch (FileNotFoundException e) {
            Log.e(TAG, "File not found : " + e.getMessage());
            return false;
        } catch (NullPointerException e) {
            Log.e(TAG, "Null point : " + e.getMessage());
            return false;
        }

        finally {
            // A close failure also returns false, even though compress already ran.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }

        }
        return true;
    }

    /**
     * Called only after enough images were saved, so isSyncBanner then skips server requests for
     * the next 24 hours.
     */
    private void updateBannerSyncTime() {
        Log.d(TAG, "updateBannerSyncTime: updating...");
        long currentTimeMillis = System.currentTimeMillis();
        HostManagerUtils.putPrefLong(mContext, BANNER_CARD_PREF_NAME_SYNC_TIME,
                BANNER_CARD_PREF_KEY_SYNC_TIME, currentTimeMillis);
        Log.d(TAG, "updateBannerSyncTime: updated!");
    }

    /**
     * Downloads images off the main thread, saves and shows each one as it arrives, and at the end
     * sets the sync time only if enough were saved; AsyncTask runs onProgressUpdate and
     * onPostExecute on the UI thread, so mNoOfImagesSaved is touched only there.
     */
    private class DownloadImageFromUri extends AsyncTask<String[], Bitmap, Void> {
        /**
         * Number of leading URLs to fetch, taken from the stored banner total.
         */
        int mTotalImages;
        int mNoOfImagesSaved; // No of Images downloaded and saved from server successfully

        DownloadImageFromUri(int totalImages) {
            mTotalImages = totalImages;
            mNoOfImagesSaved = 0;
        }


        @Override
        protected Void doInBackground(String[]... params) {
            Log.d(TAG, "DownloadImage() doInBackground... : ");
            // Only the first array is used; startBannerDownload passes exactly one.
            downloadAndSaveBannerImages(params[0]);
            return null;
        }


        private void downloadAndSaveBannerImages(String[] sUrl) {
            Log.d(TAG, "downloadAndSaveBannerImages(): downloading bitmaps of banner images in downloadAndSaveBannerImages()...");
            // A failed download is logged and skipped, so later URLs are still fetched and
            // published.
            for (int i = 0; i < mTotalImages; i++) {
                try {
                    // A null bitmap from an undecodable stream is still published, and the save
                    // step then rejects it.
                    Bitmap bitmap = downloadBitmap(sUrl[i]);
                    publishProgress(bitmap);
                } catch (Exception e) {
                    Log.e(TAG, "downloadAndSaveBannerImages() exception");
                    e.printStackTrace();
                }
            }
        }

        private Bitmap downloadBitmap(String uri) throws IOException {
            Log.d(TAG, "downloadBitmap(): Downloading image with uri: " + uri);
            InputStream inputStream = new URL(uri).openStream();

            // BitmapFactory.decodeStream returns null when the data is not a decodable image.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bitmap;
        }

        @Override
        protected void onProgressUpdate(Bitmap... values) {
            Log.d(TAG, "DownloadImage() onProgressUpdate start.");
            Bitmap result = values[0];
            // The file index follows the count of saved images, not the URL position, so names
            // stay contiguous: if the 2nd download fails, the 3rd image becomes banner_2 at view
            // index 1.
            final int fileIndex = mNoOfImagesSaved;
            // File names start at 1 while view indices start at 0, so index 0 maps to banner_1.
            final String fileName = BANNER_IMG_NAME_PRIFIX + (fileIndex + 1);
            if (saveImageToDevice(result, fileName)) {
                Log.d(TAG, "DownloadImage() onProgressUpdate saveImageToDevice. Saved file name: " + fileName + ", fileIndex: " + fileIndex);
                mView.setImageFromDevice(fileIndex, fileName);

                // The count rises only after a successful save and hand-off to the view, so failed
                // saves leave no gap.
                mNoOfImagesSaved = fileIndex + 1;
                Log.d(TAG, "DownloadImage() onProgressUpdate mNoOfImagesSaved updated to: " + mNoOfImagesSaved);
            } else {
                Log.e(TAG, "DownloadImage() onProgressUpdate saveImageToDevice error!! File Name: " + fileName + ", fileIndex: " + fileIndex);
            }
        }

        /**
         * Runs after all downloads and progress updates have been handled, so mNoOfImagesSaved is
         * final here.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            Log.d(TAG, "DownloadImage() onPostExecute : ");
            setViewBasedOnSavedStatus();
        }

        private void setViewBasedOnSavedStatus() {
            Log.d(TAG, "DownloadImage()#setViewBasedOnSavedStatus");
            // At least MAX_BANNER_COUNT saved images count as a complete sync; for example 4 of 6
            // saved leaves the sync time unchanged.
            if (mNoOfImagesSaved >= MAX_BANNER_COUNT) {
                // Enough banner images downloaded/saved successfully.
                updateBannerSyncTime();
                Log.d(TAG, "DownloadImage()#setViewBasedOnSavedStatus: Downloaded images set correctly.");
            } else {
                Log.d(TAG, "DownloadImage()#setViewBasedOnSavedStatus: No of banner images downloaded from server are lesser than expected. Hence, not updating the sync time. Will try to sync again next time.");
                // The view is set from what is already on the device, and the next start() decides
                // again from the unchanged stored sync time.
                mView.setAdapterWithoutSync();
            }
        }
    }
}
