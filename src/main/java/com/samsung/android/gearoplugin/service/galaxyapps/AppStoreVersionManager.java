/*
 * Keeps one shared record per known app and reports whether an update exists by comparing two
 * versions: the installed one, read from the package manager, and the store one, fetched over HTTP
 * as XML. getInstance returns a single instance; its constructor fills a map keyed by AppType. The
 * per-app getLatestVersion answers from the record if it was fetched within
 * VERSION_INFO_CACHE_TIME. Otherwise it sends a GET through VolleyHelper, parses the reply into
 * the record and re-reads the installed version before calling back. The array form runs these
 * queries on a background task and gathers the apps that have updates, and callers share the same
 * mutable records.
 */
package com.samsung.android.gearoplugin.service.galaxyapps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.service.Log;
import com.samsung.android.gearoplugin.service.Util.AsyncExecutor;
import com.samsung.android.gearoplugin.service.Util.GearPayStringProvider;
import com.samsung.android.gearoplugin.service.Util.NetworkParamBuilder;
import com.samsung.android.gearoplugin.service.Util.VolleyHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AppStoreVersionManager {

    static final String TAG = "AppStoreVersionManager";

    /**
     * Cache lifetime in milliseconds, here 30,000. It is public and non-final, so other code can
     * change it. getLatestVersion compares with <=, so a record fetched exactly 30,000 ms ago
     * still counts as fresh.
     */
    public static long VERSION_INFO_CACHE_TIME = 30 * 1000;
    public static final String APP_ID_GGP = "com.samsung.android.geargplugin";
    public static final String APP_ID_GOP = "com.samsung.android.gearoplugin";
    public static final String APP_ID_TPK = "com.samsung.samsung-pay-app";
    public static final String APP_ID_CA = "com.samsung.android.samsungpay.gear";
    public static final String APP_ID_SAP = "com.samsung.accessory";
    public static final String APP_ID_SAPFT = "com.samsung.accessory.safiletransfer";
    public static final String APP_ID_HM = "com.samsung.android.app.watchmanager";
    public static final String APP_ID_GM = APP_ID_HM;
    public static final String APP_ID_PUSH = "com.sec.spp.push";
    public static final String APP_ID_MP_FULL = "com.samsung.android.spay";
    public static final String APP_ID_MP_MINI = "com.samsung.android.spaylite";

    /**
     * Per-app callback. The single-app getLatestVersion passes false on parse or network failure.
     */
    public interface ResultListener {
        void onDone(Boolean hasUpdate, AppInfo appInfo);
    }

    /**
     * Aggregate callback. The array holds only the apps whose query reported an update.
     */
    public interface ResultsListener {
        void onDone(Boolean hasUpdate, AppInfo[] appInfo);
    }

    /**
     * Mutable record for one app. versionCode and versionName come from the package manager, while
     * the store fields come from the XML reply. lastUpdateTime starts at 0, so the first query
     * always goes to the network.
     */
    public static class AppInfo {
        String appId = "";
        String appName = "";
        AppType appType;
        String fileName = "";
        String downloadUri;
        String signature;
        String releaseNote;
        /**
         * Gson skips transient fields, so toJsonString leaves this builder out and fromJsonString
         * does not restore it.
         */
        transient NetworkParamBuilder networkParamBuilder;
        long lastUpdateTime = 0;
        long fileSize;
        int versionCode = 0;
        int storeVersionCode = 0;
        String versionName;
        String storeVersionName;
        boolean isAvailableInPlayStore = false;

        public String getAppName() {
            return appName;
        }

        public String getFileName() {
            return fileName;
        }

        public String getDownloadUri() {
            return downloadUri;
        }

        public String getSignature() {
            return signature;
        }

        public long getFileSize() {
            return fileSize;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public int getStoreVersionCode() {
            return storeVersionCode;
        }

        public String getStoreVersionName() {
            return storeVersionName;
        }

        public String getReleaseNote() {
            return releaseNote;
        }

        public String getPackageName() {
            return appId;
        }

        /**
         * Any type other than TPK counts as an APK, including a null appType.
         */
        public boolean isApk() {
            return appType != AppType.TPK;
        }

        public AppType getAppType() {
            return appType;
        }

        /**
         * Uses a strict comparison. An app that is not installed has versionCode 0, so a store
         * version of 5 reports an update.
         */
        public boolean hasUpdate() {
            return (storeVersionCode > versionCode);
        }

        public boolean isAvailableInPlayStore() { return isAvailableInPlayStore; }
        public String toJsonString(){
            Gson gson = new GsonBuilder().create();
            return gson.toJson(this, AppInfo.class);
        }

        public static AppInfo fromJsonString(String jsonString){
            Gson gson = new GsonBuilder().create();
            return gson.fromJson(jsonString, AppInfo.class);
        }

        /**
         * Only CA gets an intent; every other type returns null. Intent(appId) sets appId as the
         * action, which setAction then replaces. NEW_TASK lets the intent start from a
         * non-activity context.
         */
        public Intent getLaunchIntent() {
            Intent intent = null;
            if (appType == AppType.CA) {
                Uri uri = Uri.parse("gearsamsungpay://launch?action=start_from_gearmanager");
                intent = new Intent(appId)
                        .setAction(Intent.ACTION_VIEW)
                        .setData(uri)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            return intent;
        }

        /**
         * Both version codes start at 0. The NetworkParamBuilder built here later turns the record
         * into the request URL.
         */
        public AppInfo(Context context, String appId, String appName, AppType appType,
                       String fileName, boolean isAvailableInPlayStore) {
            this.appId = appId;
            this.appName = appName;
            this.appType = appType;
            this.fileName = fileName;
            this.isAvailableInPlayStore = isAvailableInPlayStore;
            networkParamBuilder = new NetworkParamBuilder(context);
        }
    }

    private VolleyHelper mVolleyHelper;

    /**
     * Holds the five records created in the constructor. TPK has no entry, so
     * getAppInfo(AppType.TPK) returns null.
     */
    private Map<AppType, AppInfo> mAppInfoMap = new HashMap<AppType, AppInfo>();
    private Context mContext;

    /**
     * The holder class is initialized on the first getInstance call, so the instance is built
     * lazily and only once.
     */
    private static class SingletonHolder {
        public static final AppStoreVersionManager HOLDER_INSTANCE = new AppStoreVersionManager();
    }

    public static AppStoreVersionManager getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }

    /**
     * Needs HostManagerApplication.getAppContext() to be ready by the first getInstance call. The
     * GM record takes its package name from getTuhmPackageName, not from APP_ID_HM.
     */
    AppStoreVersionManager() {
        mContext = HostManagerApplication.getAppContext();

        mAppInfoMap.put(AppType.CA, new AppInfo(mContext, APP_ID_CA, "", AppType.CA, "SSP_Companion.apk", false));
        mAppInfoMap.put(AppType.GM, new AppInfo(mContext, HostManagerApplication.getTuhmPackageName(), "", AppType.GM, "SSP_GearManager.apk", true));
        mAppInfoMap.put(AppType.PUSH, new AppInfo(mContext, APP_ID_PUSH, "", AppType.PUSH, "SSP_Push.apk", true));
        mAppInfoMap.put(AppType.MP_FULL, new AppInfo(mContext, APP_ID_MP_FULL, "", AppType.MP_FULL, "SSP_MPFull.apk", true));
        mAppInfoMap.put(AppType.MP_MINI, new AppInfo(mContext, APP_ID_MP_MINI, "", AppType.MP_MINI, "SSP_MPMini.apk", true));
    }

    public AppInfo getAppInfo(AppType appType) {
        return mAppInfoMap.get(appType);
    }

    // All apps except tpk now.
    public void getLatestVersion(final AppType[] appTypes, final ResultsListener listener) {
        // An empty array returns without ever calling the listener.
        if (appTypes.length == 0) return;

        AsyncExecutor.run(new AsyncExecutor.Task<AppInfo[]>() {
            @Override
            public AppInfo[] run() {
                // Synchronized because callbacks can run on a thread other than this task's.
                final List<AppInfo> hasUpdatedAppList = Collections.synchronizedList(new ArrayList<AppInfo>());

                // Starts with no permits, and each callback releases one. tryAcquire below waits
                // until every type has answered or one minute passes. For example, with three
                // types and only two answering, it waits the full minute and returns what was
                // gathered. A type with no record never calls back, so that wait also runs out.
                final Semaphore semaphore = new Semaphore(0);

                ResultListener appInfoDoneListener = new ResultListener() {
                    @Override
                    public void onDone(Boolean hasUpdate, AppInfo appInfo) {
                        if (hasUpdate) {
                            hasUpdatedAppList.add(appInfo);
                        }
                        semaphore.release();
                    }
                };

                // start to get every app's version info
                for (AppType appType : appTypes) {
                    // A record still inside the cache window calls back at once on this thread.
                    getLatestVersion(appType, appInfoDoneListener);
                }

                try {
                    semaphore.tryAcquire(appTypes.length, 1, TimeUnit.MINUTES);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


                // Snapshot of the apps reported as having an update.
                return hasUpdatedAppList.toArray(new AppInfo[hasUpdatedAppList.size()]);
            }
        }).then(new AsyncExecutor.Result<AppInfo[]>(){
             @Override
             public void onDone(AppInfo[] result) {
                 // hasUpdate is true when at least one app has an update.
                 listener.onDone(result.length>0, result);
             }
        });
    }

    // This API is only available to non-TPK apps
    public void getLatestVersion(AppType appType, final ResultListener listener) {
        // A type without a record, such as TPK, is logged and the listener is never called.
        final AppInfo appInfo = mAppInfoMap.get(appType);

        if (appInfo == null) {
            Log.e(TAG, "appInfo == null. Why???");
            return;
        }

        // Example: a record fetched 10,000 ms ago skips the network. Only the installed version is
        // re-read, and the answer uses the stored store version. A failed parse also sets
        // lastUpdateTime, so it too is served from cache for the window.
        if (System.currentTimeMillis() - appInfo.lastUpdateTime <= VERSION_INFO_CACHE_TIME) {
            Log.i(TAG, "Store version of " + appInfo.getAppName()
                    + " is updated recently. Do not need to refresh");
            refreshApkVersion(appInfo);
            listener.onDone(appInfo.hasUpdate(), appInfo);
            return;
        }

        String stubUrl = appInfo.networkParamBuilder.buildUrl(appInfo);
        Log.i(TAG, "stub url = " + stubUrl);
        // Created on the first network request and reused afterwards.
        if (mVolleyHelper == null) {
            mVolleyHelper = new VolleyHelper();
        }

        mVolleyHelper.addGetRequest(stubUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Parsing writes straight into the shared record, so fields set before a failure
                // stay set.
                boolean successfulParsing = parseResponse(response, appInfo);
                appInfo.lastUpdateTime = System.currentTimeMillis();
                if (!successfulParsing) {
                    listener.onDone(false, appInfo);
                } else {
                    refreshAppVersion(appInfo);
                    // Same test as hasUpdate(), applied after the installed version has been
                    // re-read.
                    if (appInfo.versionCode < appInfo.storeVersionCode) {
                        listener.onDone(true, appInfo);
                    } else {
                        listener.onDone(false, appInfo);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.getMessage() != null) {
                    Log.e(TAG, error.getMessage());
                }
                // An error leaves lastUpdateTime unchanged, so the next call tries the network
                // again.
                listener.onDone(false, appInfo);
            }
        });

    }

    /**
     * Reads the store's XML reply into the given app info.
     */
    private  boolean parseResponse(String response, AppInfo appInfo) {
        // Remembers the latest start tag and assigns the next text event to the matching field,
        // comparing names case-insensitively. For example, <versionCode>42</versionCode> sets
        // storeVersionCode to 42. Elements missing from the reply leave earlier values in place.
        // Any XML, IO or number error returns false.
        try {

            InputStream in_s = new ByteArrayInputStream(response.getBytes("UTF-8"));

            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserCreator.newPullParser();
            parser.setInput(in_s, "UTF-8");



            int parserEvent = parser.getEventType();

            // Starts as null. equalsIgnoreCase(null) is false, so text before the first tag is
            // ignored.
            String tag = null;
            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                switch (parserEvent) {
                case XmlPullParser.START_TAG:
                    tag = parser.getName();
                    break;
                case XmlPullParser.TEXT:
                    if ("downloadURI".equalsIgnoreCase(tag)) {
                        appInfo.downloadUri = parser.getText();
                    } else if ("signature".equalsIgnoreCase(tag)) {
                        appInfo.signature = parser.getText();
                    } else if ("contentSize".equalsIgnoreCase(tag)) {
                        // A non-numeric value throws NumberFormatException, which the catch
                        // below reports as a failed parse. The size is read as an int even though fileSize is a
                        // long.
                        appInfo.fileSize = Integer.parseInt(parser.getText());
                    } else if ("versionCode".equalsIgnoreCase(tag)) {
                        appInfo.storeVersionCode = Integer.parseInt(parser.getText());
                        Log.i(TAG, "version Code is " + appInfo.storeVersionCode);
                    } else if("versionName".equalsIgnoreCase(tag)){
                        appInfo.storeVersionName = parser.getText();
                        Log.i(TAG, "version Code is " + appInfo.storeVersionName);
                    } else if("productName".equalsIgnoreCase(tag)){
                        // The CA name comes from GearPayStringProvider in refreshApkVersion, so
                        // the store name is skipped here.
                        if(appInfo.getAppType() != AppType.CA){
                            appInfo.appName = parser.getText();
                            Log.i(TAG, "productName is " +appInfo.appName);
                        }
                    }else if("resultCode".equalsIgnoreCase(tag)){
                        Log.i(TAG, "result code is ..  " + parser.getText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Clearing the tag keeps whitespace text between elements from overwriting the
                    // field just read.
                    tag = "";
                    break;
                }
                parserEvent = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * TPK always reads as not installed. For other types the installed version is re-read, and any
     * code above 0 means installed.
     */
    public boolean isInstalled(AppType appType) {
        if (appType == AppType.TPK) {
            Log.e(TAG, "Not supported checking GearPay app");
            return false;
        }

        AppInfo appInfo = getAppInfo(appType);
        refreshAppVersion(appInfo);

        return (appInfo.getVersionCode() > 0);
    }

    /**
     * Returns the shared record after refreshing it, or null for TPK.
     */
    public AppInfo refreshAppVersion(AppType appType) {
        if (appType == AppType.TPK) {
            Log.e(TAG, "Not supported checking GearPay app");
            return null;
        }

        AppInfo appInfo = getAppInfo(appType);
        refreshAppVersion(appInfo);
        return appInfo;
    }

    /**
     * For TPK this does nothing, so its version fields keep their previous values.
     */
    public void refreshAppVersion(AppInfo appInfo) {
        if(appInfo.appType != AppType.TPK){
            refreshApkVersion(appInfo);
        }
    }

    private void refreshApkVersion(AppInfo appInfo) {
        try {
            // Resetting first means a missing package, whose getPackageInfo throws, leaves
            // versionCode 0, which isInstalled and hasUpdate read as not installed. The exception
            // is caught below and logged.
            appInfo.versionCode = 0;
            appInfo.versionName = "";
            if(appInfo.getAppType()== AppType.CA){
                appInfo.appName = GearPayStringProvider.getAppNameString(mContext);
            }
            PackageManager pkgManager = mContext.getPackageManager();
            PackageInfo pkgInfo = null;
            if (pkgManager != null) {
                pkgInfo = pkgManager.getPackageInfo(appInfo.appId, 0);

            }
            if (pkgInfo != null) {
                appInfo.versionCode = pkgInfo.versionCode;
                appInfo.versionName = pkgInfo.versionName;
                // For apps other than CA, the installed app's label replaces any productName taken
                // from the store reply.
                if(appInfo.getAppType() != AppType.CA){
                    appInfo.appName = pkgManager.getApplicationLabel(pkgInfo.applicationInfo).toString();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

}
