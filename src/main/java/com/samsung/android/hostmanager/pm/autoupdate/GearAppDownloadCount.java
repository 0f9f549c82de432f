/*
 * Gathers the connected device's applications on a new worker thread, sorts them into two
 * collections with a filter, posts both to a download-count endpoint and reads the total count
 * from the XML reply. start stores the listener and launches the thread, which filters, connects
 * and parses in that order. parseResponce reports through IResponse: onSuccess with the count and
 * the mRealData flag when a result element carries code "0" and a numeric total, onError
 * otherwise. Every callback runs on the worker thread, not on the caller's thread.
 */
package com.samsung.android.hostmanager.pm.autoupdate;

import android.net.Uri;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.GearAppFilter;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.pm.model.IWearableAppsCollection;
import com.samsung.android.hostmanager.pm.model.WearableAppsCollection;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GearAppDownloadCount {

    private static final String TAG = "PM:" + GearAppDownloadCount.class.getSimpleName();

    /**
     * Set in start before the worker thread begins and read only on that thread while parsing.
     */
    private IResponse mResponse;

    /**
     * Written on the worker thread before the request is sent and passed unchanged to onSuccess.
     */
    private boolean mRealData;

    public void start(IResponse listener) {

        Log.d(TAG, "start");
        this.mResponse = listener;
        // The network call and parsing run here, so IResponse callbacks arrive on this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                WearableAppsCollection preLoadApplications = new WearableAppsCollection();
                WearableAppsCollection postLoadApplications = new WearableAppsCollection();

                final String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                IPackageManager pm = CommonUtils.getPackageManager(deviceId);
                Log.d(TAG,"start, pm ["+pm+"]");

                // The filter fills both empty collections from the package manager of the
                // connected device.
                new GearAppFilter(pm).filter(preLoadApplications, postLoadApplications);
                // True when the first collection has at least one entry; for example, an empty
                // first collection gives onSuccess(count, false).
                mRealData = preLoadApplications.size() > 0;

                // The boolean result is discarded; the outcome reaches the caller only through the
                // listener.
                doConnection(preLoadApplications, postLoadApplications);
            }
        }, "THR:GearAppDownloadCount").start();
    }

    private boolean doConnection(final IWearableAppsCollection preLoadapplications, final IWearableAppsCollection postLoadapplications) {
        Log.d(TAG, "doConnection starts");

        final String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");

        // The request body encodes both collections together with the device id and the mcc/mnc
        // values PostClient passes in.
        PostClient client = new PostClient("https://vas.samsungapps.com/stub/gearAppDownloadCount.as", new PostClient.IContent() {
            @Override
            public String getContent(String mcc, String mnc) {
                POSTContentBuilder contentBuilder = new POSTContentBuilder(HMApplication.getAppContext());
                Uri.Builder builder = contentBuilder.getContentApplicationDownloadCountPOST(deviceId, preLoadapplications, postLoadapplications, mcc, mnc);
                return builder.build().getEncodedQuery();
            }

            @Override
            public String getResponseFilename() {
                return FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir() + File.separator +  "GearAppDownloadCountResponse.xml";
            }
        });
        InputStream inputStream = client.connect();
        boolean res = parseResponce(inputStream);
        // Closed after parsing, because the parser reads from the stream that the client owns.
        client.close();

        Log.d(TAG, "doConnection ends [" + res +"]");
        return res;
    }

    private boolean parseResponce(InputStream in) {

        boolean res = false;

        // A missing stream is reported as an error right away, before any parsing.
        if (in == null) {
            if (mResponse != null) {
                mResponse.onError();
            }
            return res;
        }

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(in, null);
            // These values are not reset between result elements, so a later result without its
            // own resultCode reuses the previous one.
            String resultMsg = "";
            String resultCode = "";
            String totalCount = "";

            int parserEvent = parser.getEventType();
            int next;

            while (parserEvent != XmlPullParser.END_DOCUMENT) {

                if (parserEvent == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();

                    if ("resultMsg".equalsIgnoreCase(tagName)) {
                        next = parser.next();
                        // The value is taken only when the event after the start tag is TEXT; an
                        // empty element leaves it at "".
                        if (next == XmlPullParser.TEXT) {
                            resultMsg = parser.getText();
                        }
                    }

                    if ("resultCode".equalsIgnoreCase(tagName)) {
                        next = parser.next();
                        if (next == XmlPullParser.TEXT) {
                            resultCode = parser.getText();
                        }
                    }

                    if ("totalCount".equalsIgnoreCase(tagName)) {
                        next = parser.next();
                        if (next == XmlPullParser.TEXT) {
                            totalCount = parser.getText();
                        }
                    }

                } else if (parserEvent == XmlPullParser.END_TAG) {
                    String tagName = parser.getName();

                    // The decision is made when a result element closes, so a reply with several
                    // result elements triggers one callback per element.
                    if ("result".equalsIgnoreCase(tagName)) {
                        Log.d(TAG, "resultMsg [" + resultMsg + "], resultCode [" + resultCode
                                + "], totalCount [" + totalCount +"]");
                        // Compared without trimming, so a code with surrounding whitespace is
                        // treated as an error; for example "0" with totalCount " 42 " gives
                        // onSuccess(42, mRealData), while "1" gives onError.
                        if (resultCode.equalsIgnoreCase("0")) {
                            res = true;
                            if (mResponse != null) {
                                // A missing or non-numeric totalCount is reported through onError.
                                Integer count = null;
                                try {
                                    count = Integer.valueOf(totalCount.trim());
                                } catch (NumberFormatException e) {
                                    Log.d(TAG, "invalid totalCount [" + totalCount + "]");
                                }
                                if (count != null) {
                                    mResponse.onSuccess(count, mRealData);
                                } else {
                                    mResponse.onError();
                                }
                            }
                        }
                        else {
                            if (mResponse != null) {
                                mResponse.onError();
                            }
                        }
                    }
                }

                parserEvent = parser.next();
            }


        } catch (XmlPullParserException e) {
            Log.d(TAG, "xml parsing error.");
            e.printStackTrace();
            // Skipped once a result with code "0" was seen, so a later parse error does not add an
            // onError after that success.
            if (!res && mResponse != null) {
                mResponse.onError();
            }

        } catch (IOException e) {
            Log.d(TAG, "IOException xml parsing error.");
            e.printStackTrace();
            if (!res && mResponse != null) {
                mResponse.onError();
            }
        }

        // Returns true only if a result element with code "0" was seen. A null stream, or an XML or
        // I/O error before any such element, calls onError and returns false.
        Log.d(TAG, "parseResponce res [" + res +"]");
        return res;
    }

    /**
     * Both methods are called on the worker thread started by start.
     */
    public interface IResponse {
        void onSuccess(int totalCount,boolean realData);
        void onError();
    }

}
