/*
 * Runs on a background thread, posts a download check for one wearable application to a remote
 * endpoint, parses the XML reply and stores the returned download URL and size on that
 * application. doInBackground takes the application, and doConnection builds a PostClient whose
 * callback encodes the connected device id, the application and the mcc/mnc values as a form
 * query. The reply stream is parsed element by element; each appInfo element is handed to
 * addToResult when it closes. onPostExecute then runs on the main thread and passes the parse
 * outcome and the same application to the listener, at most once. The listener must be set before
 * the task finishes or the result is only logged.
 */
package com.samsung.android.hostmanager.pm.autoupdate;

import android.net.Uri;
import android.os.AsyncTask;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.pm.model.IWearableApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DownloadCheckURLTask extends AsyncTask<IWearableApplication, Void, Boolean> {
    private static final String TAG = "PM:" + DownloadCheckURLTask.class.getSimpleName();

    /**
     * Set in doInBackground, then read by the request callback, addToResult and onPostExecute, so
     * all three see the same application object.
     */
    private IWearableApplication application;

    /**
     * Cleared after the first notification, so a listener is called at most once per task.
     */
    private DownloadCheckListener mListener;

    public void setListener(DownloadCheckListener listener) {
        this.mListener = listener;
    }

    @Override
    protected Boolean doInBackground(IWearableApplication... objects) {
        Log.d(TAG, "doInBackground starts");

        // AsyncTask runs this on a reused pool thread, so the name is given only for this work and
        // reset before returning.
        Thread.currentThread().setName("AST:DownloadCheckTask");

        // Only the first argument is used; executing with no arguments throws
        // ArrayIndexOutOfBoundsException here.
        this.application = objects[0];
        Log.d(TAG, "" + application);

        boolean res = doConnection();
        Log.d(TAG, "doInBackground ends, res [" + res +"]");
        Thread.currentThread().setName("AST:PM");
        return res;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        Log.d(TAG, "onPostExecute [" + aBoolean + "]");
        super.onPostExecute(aBoolean);

        // notify parent
        if (mListener != null) {
            // The flag reports whether the reply was read and parsed without error, not whether a
            // download URL was found; check the application's URL for that.
            mListener.onDownloadChecked(aBoolean, this.application);
            mListener = null;
        } else {
            Log.d(TAG, "listener is null, can not notify parent");
        }
    }

    private boolean doConnection() {
        Log.d(TAG, "doConnection starts");

        // Captured as final so the anonymous content callback can use it when PostClient asks for
        // the request body.
        final String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");

        // PostClient supplies the mcc and mnc values to getContent; the callback returns the
        // encoded query string as the POST body, and getResponseFilename gives a path under the
        // files directory of the context from FileEncryptionUtils.getEncryptionContext.
        PostClient client = new PostClient("https://vas.samsungapps.com/stub/gearAppDownload.as", new PostClient.IContent() {
            @Override
            public String getContent(String mcc, String mnc) {
                POSTContentBuilder contentBuilder = new POSTContentBuilder(HMApplication.getAppContext());
                Uri.Builder builder = contentBuilder.getContentApplicationDownloadCheckPOST(deviceId, application, mcc, mnc);
                return builder.build().getEncodedQuery();
            }

            @Override
            public String getResponseFilename() {
                return FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir() + File.separator +  "AutoDownloadTempResponse.xml";
            }
        });
        // A null stream is passed on as is; parseResponce returns false for it.
        InputStream inputStream = client.connect();
        boolean res = parseResponce(inputStream);
        // Closed only after parsing, because the parser reads from the stream that the client
        // owns.
        client.close();

        Log.d(TAG, "doConnection ends [" + res +"]");
        return res;
    }

    private boolean parseResponce(InputStream in) {

        boolean res = false;

        if (in == null) {
            return res;
        }

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();

            // A null encoding lets the parser take the encoding from the XML declaration or its
            // default.
            parser.setInput(in, null);
            // Accumulators for the current appInfo element; they are reset to these defaults at
            // its end tag, so values do not carry over to the next entry.
            String packageName  = "";
            String appName      = "";
            String url          = "";
            String resultCode   = "";
            String versionName  = "";
            String versionCode  = "";
            long   size         = 0;

            int parserEvent = parser.getEventType();
            int next;

            while (parserEvent != XmlPullParser.END_DOCUMENT) {

                if (parserEvent == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();

                    if ("appId".equalsIgnoreCase(tagName)) {
                        // The value is taken only when the event after the start tag is TEXT; an
                        // empty element leaves the field at its default.
                        next = parser.next();
                        if (next == XmlPullParser.TEXT) {
                            packageName = parser.getText();
                        }
                    }

                    if ("productName".equalsIgnoreCase(tagName)) {
                        next = parser.next();
                        if (next == XmlPullParser.TEXT) {
                            appName = parser.getText();
                        }
                    }

                    if ("downloadURI".equalsIgnoreCase(tagName)) {
                        next = parser.next();
                        if (next == XmlPullParser.TEXT) {
                            url = parser.getText();
                        }
                    }

                    if ("resultCode".equalsIgnoreCase(tagName)) {
                        next = parser.next();
                        if (next == XmlPullParser.TEXT) {
                            resultCode = parser.getText();
                        }
                    }

                    if ("versionName".equalsIgnoreCase(tagName)) {
                        next = parser.next();
                        if (next == XmlPullParser.TEXT) {
                            versionName = parser.getText();
                        }
                    }

                    if ("versionCode".equalsIgnoreCase(tagName)) {
                        next = parser.next();
                        if (next == XmlPullParser.TEXT) {
                            versionCode = parser.getText();
                        }
                    }

                    if ("contentSize".equalsIgnoreCase(tagName)) {
                        next = parser.next();
                        if (next == XmlPullParser.TEXT) {
                            // The text is trimmed before parsing, so whitespace around the
                            // contentSize value is accepted.
                            size = Long.parseLong(parser.getText().trim());
                        }
                    }
                    // The resultMsg text is stepped over and never stored.
                    if ("resultMsg".equalsIgnoreCase(tagName)) {
                        next = parser.next();
                    }

                } else if (parserEvent == XmlPullParser.END_TAG) {
                    String tagName = parser.getName();

                    // Each closing appInfo hands its collected values on, so a reply with several
                    // entries calls addToResult once per entry.
                    if ("appInfo".equalsIgnoreCase(tagName)) {
                        // An appInfo without a numeric resultCode makes Integer.parseInt throw
                        // NumberFormatException, which is caught below and makes the parse fail.
                        // Only appName and versionName are trimmed; the other
                        // strings are passed as received.
                        addToResult(packageName, appName.trim(), Integer.parseInt(resultCode.trim()), versionName.trim(), versionCode, url, size);
                        packageName  = "";
                        appName      = "";
                        url          = "";
                        resultCode   = "";
                        versionName  = "";
                        versionCode  = "";
                        size         = 0;
                    }
                }

                parserEvent = parser.next();
            }

            // Reached whenever the document ends without an exception, even if no entry had result
            // code 1.
            res = true;

        } catch (XmlPullParserException e) {
            Log.d(TAG, "xml parsing error.");
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(TAG, "IOException xml parsing error.");
            e.printStackTrace();
        } catch (NumberFormatException e) {
            Log.d(TAG, "number format error in xml.");
            e.printStackTrace();
        }

        Log.d(TAG, "parseResponce res [" + res +"]");
        return res;
    }

    private void addToResult(String packageName, String appName, int resultCode, String versionName, String versionCode, String url, long size ) {

        // Only code 1 updates the application; if several entries carry code 1, the last one's URL
        // and size remain.
        if(resultCode == 1) {

            Log.d(TAG, "addToResult package [" + packageName
                    + "], appName [" + appName+ "], resultCode [" + resultCode
                    + "], version [" + versionName+ "], versionCode [" + versionCode
                    + "], size [" + size + "]");
            this.application.setDownloadURL(url);
            this.application.setSize(size);
        } else {
            /** Error handling: log the server's error code */
            StringBuilder serverresponse = new StringBuilder();

            serverresponse.append(Integer.toString(resultCode));
            // The code's text is appended to the number, for example 1102 is logged as "1102 :
            // Invalid Hash Error, Plz check Parameter in Url"; any unlisted code gets the unknown
            // suffix.
            switch(resultCode) {
                case 1000:
                    serverresponse.append(" : Process Error, Plz check Parameter in Url");
                    break;
                case 1001:
                    serverresponse.append(" : Request Parsing Error, Plz check Parameter in Url");
                    break;
                case 1102:
                    serverresponse.append(" : Invalid Hash Error, Plz check Parameter in Url");
                    break;
                case 2000:
                    serverresponse.append(" : Server Error, need to Request Server team with URL and Log");
                    break;
                default:
                    serverresponse.append(": Unknown errocode");
                    break;

            }
            Log.d(TAG, "Download Requestfailed : Resultcode :  [" + serverresponse +"]");
            Log.d(TAG, "URL for Failed Request is  : [" + url +"]");
            Log.d(TAG, "ignoring package [" + packageName + "]");

        }
    }

    /**
     * Called on the main thread from onPostExecute with the parse outcome and the application that
     * was checked.
     */
    interface DownloadCheckListener {
        void onDownloadChecked(boolean success, IWearableApplication application);
    }

}
