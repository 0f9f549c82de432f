/*
 * Checks a remote server for updates to wearable apps in the background and reports which apps
 * have one. doInBackground takes two app collections, and doConnection posts them as an encoded
 * query through PostClient. parseResponce then walks the XML reply and hands each appInfo entry to
 * addToResult, which collects qualifying apps into mAppsCollection. Back on the main thread,
 * onPostExecute gives the parse result and that collection to the listener once. The listener must
 * be set before the task finishes; otherwise the result is only logged.
 */
package com.samsung.android.hostmanager.pm.autoupdate;

import android.net.Uri;
import android.os.AsyncTask;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.pm.model.IWearableApplication;
import com.samsung.android.hostmanager.pm.model.IWearableAppsCollection;
import com.samsung.android.hostmanager.pm.model.WGTApplication;
import com.samsung.android.hostmanager.pm.model.WearableAppsCollection;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UpdateCheckTask extends AsyncTask<IWearableAppsCollection, Void, Boolean> {


    private static final String TAG = "PM:" + UpdateCheckTask.class.getSimpleName();
    /**
     * Created lazily by addToResult, so it stays null when no entry in the reply qualifies; this
     * same collection is what the listener receives.
     */
    private IWearableAppsCollection mAppsCollection;
    /**
     * Cleared after the first notification, so the listener is called at most once per task.
     */
    private CheckUpdateListener mListener;

    public interface CheckUpdateListener {
        void onUpdateChecked(boolean result, IWearableAppsCollection appsCollection);
    }

    public void setListener(CheckUpdateListener listener) {
        mListener = listener;
    }

    /**
     * Runs off the main thread and needs at least two parameters: params[0] is the pre-load
     * collection and params[1] the post-load collection, and fewer throws
     * ArrayIndexOutOfBoundsException. The thread is renamed while the check runs and given a fixed
     * name afterwards.
     */
    @Override
    protected Boolean doInBackground(IWearableAppsCollection... params) {
        Log.d(TAG, "doInBackground starts");
        Thread.currentThread().setName("AST:UpdateCheckTask");
        final IWearableAppsCollection preLoadWearableApplications = params[0];
        Log.d(TAG, "preLoadWearableApplications, size [" + preLoadWearableApplications.size() + "]");
        IWearableAppsCollection postLoadWearableApplications = params[1];
        Log.d(TAG, "postLoadWearableApplications, size [" + postLoadWearableApplications.size() + "]");
        boolean res = doConnection(preLoadWearableApplications, postLoadWearableApplications);
        Log.d(TAG, "doInBackground ends, res [" + res + "]");
        Thread.currentThread().setName("AST:PM");
        return res;
    }

    /**
     * Runs on the main thread with the value doInBackground returned; mAppsCollection may still be
     * null even when that value is true, if no entry qualified.
     */
    @Override
    protected void onPostExecute(Boolean aBoolean) {
        Log.d(TAG, "onPostExecute [" + aBoolean + "]");
        super.onPostExecute(aBoolean);
        if (mListener != null) {
            mListener.onUpdateChecked(aBoolean, mAppsCollection);
            mListener = null;
        } else {
            Log.d(TAG, "listener is null, can not notify parent");
        }
    }

    /**
     * Returns true only when a response stream was received and parsed to END_DOCUMENT without an
     * XML, IO or number error; deviceId is resolved once and captured by the content callback.
     */
    private boolean doConnection(final IWearableAppsCollection preLoadapplications, final IWearableAppsCollection postLoadapplications) {
        Log.d(TAG, "doConnection starts");
        final String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        PostClient client = new PostClient("http://updates.example/stub/gearAppUpdateCheck.as", new PostClient.IContent() {
            // Builds the request body from the device id, both collections and the mcc and mnc
            // values it is given, returning only the encoded query part of the built URI.
            @Override
            public String getContent(String mcc, String mnc) {
                POSTContentBuilder contentBuilder = new POSTContentBuilder(HMApplication.getAppContext());
                Uri.Builder builder = contentBuilder.getContentApplicationUpdateCheckPOST(deviceId, preLoadapplications,
                        postLoadapplications, mcc, mnc);
                return builder.build().getEncodedQuery();
            }

            // The response is kept in a fixed file inside the files directory of the encryption
            // context.
            @Override
            public String getResponseFilename() {
                return FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir() + File.separator + "AutoUpdateTempResponse.xml";
            }
        });
        // connect may yield null, in which case parseResponce returns false; close runs in the
        // finally block even if parsing throws an unchecked exception.
        InputStream inputStream = client.connect();
        boolean res;
        try {
            res = parseResponce(inputStream);
        } finally {
            client.close();
        }
        Log.d(TAG, "doConnection ends [" + res + "]");
        return res;
    }

    /**
     * Walks the pull events once. Text from the appId, resultCode, versionName and versionCode
     * children is held in locals until the appInfo end tag, when addToResult receives it and the
     * locals are reset so values never carry into the next entry.
     */
    private boolean parseResponce(InputStream in) {
        boolean res = false;
        if (in == null) {
            return res;
        }
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(in, null);
            int parserEvent = parser.getEventType();

            String packageId = "";
            String result = "";
            String version = "";
            String versionCode = "";

            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                if (parserEvent == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("appId".equalsIgnoreCase(tag)) {
                        // next moves onto the element's text; an empty element yields END_TAG
                        // instead and the value stays as it was.
                        if (parser.next() == XmlPullParser.TEXT) {
                            packageId = parser.getText();
                        }
                    }
                    if ("resultCode".equalsIgnoreCase(tag)) {
                        if (parser.next() == XmlPullParser.TEXT) {
                            result = parser.getText();
                        }
                    }
                    if ("versionName".equalsIgnoreCase(tag)) {
                        if (parser.next() == XmlPullParser.TEXT) {
                            version = parser.getText();
                        }
                    }
                    if ("versionCode".equalsIgnoreCase(tag)) {
                        if (parser.next() == XmlPullParser.TEXT) {
                            versionCode = parser.getText();
                        }
                    }
                    if ("resultMsg".equalsIgnoreCase(tag)) {
                        if (parser.next() == XmlPullParser.TEXT) {
                        }
                    }
                }
                if (parserEvent == XmlPullParser.END_TAG) {
                    String tag = parser.getName();
                    if ("appInfo".equalsIgnoreCase(tag)) {
                        // resultCode must be numeric after trimming, so text " 2 " becomes 2,
                        // while a missing or empty code throws NumberFormatException and ends the
                        // whole parse with false, though entries added before it stay in
                        // mAppsCollection.
                        addToResult(packageId, Integer.parseInt(result.trim()), version.trim(), versionCode);
                        packageId = "";
                        result = "";
                        version = "";
                        versionCode = "";
                    }
                }
                parserEvent = parser.next();
            }
            // Reached only when the loop hits END_DOCUMENT without an exception.
            res = true;
        } catch (XmlPullParserException e) {
            Log.d(TAG, "xml parsing error.");
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(TAG, "IOException xml parsing error.");
            e.printStackTrace();
        } catch (NumberFormatException e) {
            Log.d(TAG, "NumberFormatException xml parsing error.");
            e.printStackTrace();
        }
        Log.d(TAG, "parseResponce res [" + res + "]");
        return res;
    }

    /**
     * Only entries whose code is 2 are kept; every other code is logged and dropped.
     */
    private void addToResult(String packageName, int resultCode, String version, String versionCode) {
        if (resultCode == 2) {
            Log.d(TAG, "addToResult package [" + packageName + "], resultCode [" + resultCode + "], version [" + version + "], versionCode [" + versionCode + "]");
            if (mAppsCollection == null) {
                mAppsCollection = new WearableAppsCollection();
            }

            // May be null when no package manager is available for the connected device, in which
            // case the app is added with a null name.
            String appName = getAppNameFromPcakgeName(packageName);
            Log.d(TAG, "addToResult appName:" + appName);

            IWearableApplication app = new WGTApplication(appName, packageName, version, versionCode);
            mAppsCollection.add(app);
        } else {
            Log.d(TAG, "ignoring package [" + packageName + "]");
        }
    }

    /**
     * Resolves the connected device id for the type string, gets its package manager through
     * CommonUtils and asks it for the name, returning null when there is no manager.
     */
    private String getAppNameFromPcakgeName(String packageName){
        Log.d(TAG,"getAppNameFromPcakgeName packageName :" + packageName);
        String appName = null;

        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        IPackageManager pm = CommonUtils.getPackageManager(deviceId);
        if(pm != null) {
            appName = pm.getAppNameFromPcakgeName(packageName);
            Log.d(TAG, "getAppNameFromPcakgeName appName:" + appName);
        } else {
            Log.e(TAG, "sendDisconnectedResponseToAppStore, pm instance is null");
        }

        return appName;
    }
}
