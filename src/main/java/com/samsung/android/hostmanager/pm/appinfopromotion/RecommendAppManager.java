/*
 * Fetches a list of promoted watch apps from a store server and reports the outcome to
 * IUHostManager through onGearAppsForYouInfo. Server requests are limited to one per 24 hours by a
 * sync timestamp kept in an encrypted per-model preference file. A request starts in
 * getRecommendation, goes through the time check in startAppsForYouWork (or skips it when forced),
 * and is built by buildGearAppsForYouURL and queued on Volley by fetchAppsForYouListFromVolley. A
 * successful response may start ProcessAppsForYouResponse, which stores the XML, drops apps
 * already on the wearable and schedules the next refresh on a main-thread Handler. The static flag
 * isRequestingServer is shared by all instances and keeps a second request from starting while one
 * is in flight. After a network error, a connectivity receiver is registered so the fetch is
 * retried once a connection returns.
 */
package com.samsung.android.hostmanager.pm.appinfopromotion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.AppInfoPromotion;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.Log;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.hostmanager.utils.SecurityUtils;
import com.samsung.android.hostmanager.pm.autoupdate.StoreServer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

/**
 * Each instance holds one context and device id, but isForce and isRequestingServer are static, so
 * instances share the in-flight and forced state.
 */
public final class RecommendAppManager implements IRecommendationManager {

    private static final String TAG = ("PM:" + RecommendAppManager.class.getSimpleName());
    private Context mContext;
    private String deviceID;

    /**
     * Upper bound on how many phone package names go into one appIdList query.
     */
    private static final int SERVER_MAX_COUNT_REQUEST = 15;
    /**
     * Sent as imgWidth and imgHeight in every request URL.
     */
    private static final int IMAGE_WIDTH = 512;
    private static final int IMAGE_HEIGHT = 512;
    private static final String PROMOTED_APP_URL = "https://vas.samsungapps.com/product/getRecommendAppList.as";
    private static final String PROMOTED_WATCH_URL = "https://vas.samsungapps.com/product/getContentCategoryProductList.as";
    /**
     * The what code of the delayed Handler message that clears cached paging state and fetches
     * again.
     */
    private static final int APPSFORYOU_INVALIDATE_CACHE = 1;
    /**
     * Not final; 86400000 ms is 24 × 60 × 60 × 1000. It serves both as the sync throttle window
     * and as the delay of the refresh message.
     */
    private static long TWENTY_FOUR_HOURS = 86400000;  //24hours

    private static final String FEATURED_APP_FILE_NAME = "AppInfoPromotion.xml";
    private static final String FEATURED_CARD_FOLDER_NAME = "featured_card";
    private static final String APPS_FOLDER_NAME = "apps";
    private static final String NEED_TO_SUBSTRING = "SAMSUNG-";
    private static final String PREF_KEY_SYNC_TIME = "sync_time";
    private static final String PREF_ALREADY_SENDAPPS = "already_send_apps";
    private static final String PREF_LAST_PROMOTED_APP_SYNC_TIME = "last_promoted_apps_sync_time";
    /**
     * Name of the encrypted preference file holding the set of package names already sent, which
     * lets successive URLs move through the launcher app list.
     */
    private static final String PREF_LAST_PROMOTED_DEVICE_APP_SYNC = "last_device_apps_synced";
    /**
     * Sent as contentCategoryID only when the URL is built for a flag other than isFeaturedApps.
     */
    private static final String contentCategoryID = "0000004252";
    private int retryVolleyCounter = 0;

    /**
     * Set by a forced getRecommendation. The URL builder reads it to pick a larger endNum, and it
     * is passed to ParseXML.CompareData. It is cleared only on the CompareData-false branch of a
     * response.
     */
    private static boolean isForce = false;
    /**
     * Guard checked and set by fetchAppsForYouListFromVolley. The response, error and AsyncTask
     * completion paths set it back to false so the next fetch can run.
     */
    private static boolean isRequestingServer = false;
    private static final String ACTION_CONNECTIVITY_MANAGER = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Created on the first network error while offline, then registered and unregistered again
     * across errors and responses.
     */
    private ConnectivityActionReceiver mConnectivityActionReceiver;


    /**
     * deviceID is later the payload of refresh messages and the key for the wearable package
     * manager in processResponse.
     */
    public RecommendAppManager(Context context, String deviceID) {
        this.mContext = context;
        this.deviceID = deviceID;
    }

    /**
     * Queries MAIN/LAUNCHER activities, so a package with several launcher activities appears once
     * per activity in the returned list.
     */
    private List<ResolveInfo> getListOfApplicableApps(Context context) {
        Intent appListIntent = new Intent(Intent.ACTION_MAIN, null);
        appListIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pkgMgr = context.getPackageManager();
        return pkgMgr.queryIntentActivities(appListIntent, 0);
    }

    /**
     * Returns true in every case; the real result arrives asynchronously through
     * onGearAppsForYouInfo. A forced call checks connectivity first and reports false immediately
     * when offline. Otherwise it bypasses the 24-hour check and fetches with isForce set. A
     * non-forced call defers to startAppsForYouWork.
     */
    public boolean getRecommendation(boolean isForces){
        Log.d(TAG, "getRecommendation, force ["+isForces+"]");
        if(isForces){
            if(CommonUtils.getConnectivityStatus(mContext)){
                Log.d(TAG, "Network is available");
                isForce = true;
                fetchAppsForYouListFromVolley();
            }
            else
            {
                Log.d(TAG, "Network is not available");
                IUHostManager.getInstance().onGearAppsForYouInfo(false);
            }
        }else{
            startAppsForYouWork();
        }
        return true;
    }

    /**
     * Checks the phone's PackageManager first. If the package is not found there, it looks in
     * three encrypted preference files named after the connected Gear model, which list widget,
     * app and clock entries. It returns true if any of the four sources knows the package.
     */
    public boolean isInstalledApplication(String packageName) {
        boolean result = false;
        String gearModelName = null;
        PackageManager pm = mContext.getPackageManager();
        WearableDeviceFactory mWearableDeviceFactory = WearableDeviceFactory.getInstance();
        // The Gear model name read here forms the prefix of the three preference file names used
        // below.
        String deviceId = mWearableDeviceFactory.getConnectedDeviceIdByType("Gear");
        gearModelName = PrefUtils.getPreferenceWithFilename(mContext, deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        ApplicationInfo info;
        if(pm != null) {
            try {
                info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                // Comparing the returned packageName guards against a non-null info that belongs
                // to a different package.
                if(info != null && info.packageName.equals(packageName)) {
                    Log.d(TAG, "Package Name Found : " + packageName);
                    result = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.i(TAG, "Package Name Not Found : " + packageName);
            } catch (Exception e) {
                Log.e(TAG, "Package Name Not Found : " + packageName + " / Exception = " + e);
            }
        }

        if(!result) {
            Log.d(TAG,"isInstalledApplication checking BNR_INSTALLED_WGT_ONLY_APP");
            SharedPreferences  wgtOnlyPref = null;
            SharedPreferences  appOnlyPref = null;
            SharedPreferences  clockOnlyPref = null;
            wgtOnlyPref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(gearModelName + "_" + "bnr_installed_wgt_only_app", Context.MODE_PRIVATE);
            appOnlyPref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(gearModelName + "_" + "bnr_installed_wapp_app", Context.MODE_PRIVATE);
            clockOnlyPref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(gearModelName + "_" + "bnr_installed_clock_app", Context.MODE_PRIVATE);
            // The widget file stores entries under packageName + "_appId", while the app and clock
            // files use the bare package name. "empty" is the default used to mean no entry.
            String wgtId = wgtOnlyPref.getString(packageName+"_appId","empty");
            String appId = appOnlyPref.getString(packageName,"empty");
            String clockId = clockOnlyPref.getString(packageName,"empty");
            Log.d(TAG,"isInstalledApplication() appId =  " + appId);
            Log.d(TAG,"isInstalledApplication() wgtId =  " + wgtId);
            Log.d(TAG,"isInstalledApplication() wgtId =  " + clockId);
            // One non-"empty" value in any of the three files is enough to count the package as
            // installed.
            if (!appId.equals("empty") || !wgtId.equals("empty") || !clockId.equals("empty")){
                result = true;
            }
            Log.d(TAG,"isInstalledApplication() result = " + result);
        }

        return result;
    }

    /**
     * True while a 24-hour refresh message is still queued, whether it came from onPostExecute or
     * from an unchanged response.
     */
    public boolean isMessageExists() {
        return (appsForYouHandler != null && appsForYouHandler.hasMessages(APPSFORYOU_INVALIDATE_CACHE));
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
     * caught here. The field is not nulled, so the same receiver object is reused if it is
     * registered again.
     */
    public void clear(){
        Log.d(TAG,"clear()");
        if (mConnectivityActionReceiver != null) {
            try{
                HMApplication.getAppContext().unregisterReceiver(mConnectivityActionReceiver);
                Log.d(TAG,"Set Receiver Clear Success");
            }catch(IllegalArgumentException e){
                Log.d(TAG,"Clear goes illegalArgument Exception : " + e);
            }catch(Exception e){
                Log.d(TAG,"Clear catchs Exception : " + e);
            }
        }
    }

    /**
     * Runs on the main looper. When the delayed refresh fires, it resets afy_start_index to 1,
     * clears the Apps-for-you preferences and starts a new fetch. A message whose obj is null is
     * logged and ignored.
     */
    Handler appsForYouHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "inside handleMessage msg:: " + msg.what);
            switch (msg.what) {
                case APPSFORYOU_INVALIDATE_CACHE:
                    try {
                        String deviceID = (String) msg.obj;
                        if (deviceID != null) {

                            Log.d(TAG, "Handler got called reset the Start Index shared Pref to one");
                            // Paging restarts from the first item, because the cached list is
                            // treated as stale after 24 hours.
                            PrefUtils.updateLastAppForYouPreference(HMApplication.getAppContext(), "afy_start_index",  Integer.toString(1));
                            PrefUtils.clearAppsForYouSHaredPreference();
                            Log.d(TAG, "fetch HANDLER CALLED AFTER 24 hours");
                            fetchAppsForYouListFromVolley();
                        } else {
                            Log.d(TAG, " Device id is null");
                        }
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Builds the query string from the phone's launcher packages, device model, Gear model, MCC,
     * MNC, CSC, SDK level, Gear OS version, image size and an index range, then passes the result
     * through StoreServer.resolve.
     */
    private String buildGearAppsForYouURL(Context context, String flag) {
        StringBuilder sToSendServer = new StringBuilder();

        SharedPreferences prefLastSyncApp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(PREF_LAST_PROMOTED_DEVICE_APP_SYNC, Context.MODE_PRIVATE);
        List<ResolveInfo> pkgAppsListforAppInfo = getListOfApplicableApps(HMApplication.getAppContext());
        // The copy is mutable, so the stored set can be edited and written back in one step.
        Set<String> alreadySend = new HashSet<>(prefLastSyncApp.getStringSet(PREF_ALREADY_SENDAPPS, new HashSet<String>()));
        int count = 0;
        Iterator<ResolveInfo> iterator = pkgAppsListforAppInfo.iterator();
        boolean hasNext = iterator.hasNext();
        // Walks launcher packages and skips any already sent, joining up to 15 names with '@'.
        // Example with 25 distinct packages and an empty set: the first call sends packages 1–15.
        // The second call sends 16–25, after which the set holds all 25, so it is cleared and the
        // next call starts again at package 1. An empty app list skips the loop and leaves
        // appIdList empty.
        while(hasNext)
        {
            ResolveInfo rInfo = iterator.next();
            String appInfo = rInfo.activityInfo.packageName;
            if(!alreadySend.contains(appInfo)) {
                alreadySend.add(appInfo);
                if (sToSendServer.length() != 0) {
                    sToSendServer.append('@');
                }
                sToSendServer.append(rInfo.activityInfo.packageName);
                // The loop stops as soon as the 15th new name is appended, and the set keeps
                // everything sent so far for the next call.
                if(++count == SERVER_MAX_COUNT_REQUEST)
                    break;
            }

            hasNext = iterator.hasNext();
            if(!hasNext){
                // By this point the set holds every listed package, so a restart happens only when
                // the list has more entries than the set, meaning repeated package names. count is
                // not reset, so a wrapped pass carries on toward 15.
                boolean restart = pkgAppsListforAppInfo.size() > alreadySend.size();
                alreadySend.clear();
                if(restart){
                    iterator = pkgAppsListforAppInfo.iterator();
                    hasNext = iterator.hasNext();
                }else{
                    break;
                }

            }

        }
        // Saving the set after the loop is what moves the window forward between calls. A cleared
        // set starts the next call from the beginning.
        prefLastSyncApp.edit().putStringSet(PREF_ALREADY_SENDAPPS, alreadySend).apply();
        Log.d(TAG, "buildGearAppsForYouURL(): sToSendServer = " + sToSendServer);


        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        Display disp =  wm.getDefaultDisplay();

        // getRealMetrics includes system decoration areas, so the "height x width" string gives
        // the full panel size. It is used as the device id only for non-Samsung manufacturers.
        disp.getRealMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        Log.d(TAG,"getSize2 = " + height + "x" + width);
        //Get the width and height of the device
        Log.d(TAG, "getDeviceModelFromDevice width and height of the device are:: " + width + "x" + height);
        String deviceModel = height + "x" + width;
        String sDeviceName = Build.MANUFACTURER;
        String sModel = Build.MODEL;
        String device = sModel;
        // Strips the prefix only when something follows it, so "SAMSUNG-ABC" becomes "ABC", while
        // a model exactly equal to "SAMSUNG-" is kept as it is.
        if (device.startsWith(NEED_TO_SUBSTRING)) {
            int endOfSamsung = NEED_TO_SUBSTRING.length();
            if (Integer.compare(endOfSamsung, device.length()) < 0) {
                device = device.substring(NEED_TO_SUBSTRING.length(), device.length());
            }
        }

        Log.d(TAG, "buildGearAppsForYouURL(): device = " + device);

        // Get Product Name
        String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String gearDevice = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        Log.d(TAG, "buildGearAppsForYouURL(): gearDevice = " + gearDevice);

        // Get MCC ~~~
        String mcc = CommonUtils.getMCC(HMApplication.getAppContext());

        // Get MNC ~~~
        String mnc = CommonUtils.getMNC(HMApplication.getAppContext());
        // An MCC of "00" is sent as an empty value. An empty MNC is sent as "0".
        if (mcc.equals("00")) {
            mcc = "";
        }
        if (TextUtils.isEmpty(mcc)) {
            mcc = "";
        }
        if (TextUtils.isEmpty(mnc)) {
            mnc = "0";
        }

        //   Get CSC ~~~
        String csc = CommonUtils.getCSC(HMApplication.getAppContext());
        // With no CSC value, Samsung devices send "WIFI" and others send "ETC".
        if (csc.isEmpty() || csc.equals("")) {
            // If phone doesn't have CSC value, you can handle in here.
            if(CommonUtils.isSamsungDevice()){
                csc = "WIFI";
            } else {
                csc = "ETC";
            }
        }
        Log.d(TAG, "buildGearAppsForYouURL(): mcc = " + mcc);
        Log.d(TAG, "buildGearAppsForYouURL(): mnc = " + mnc);
        Log.d(TAG, "buildGearAppsForYouURL(): csc = " + csc);

        int apiLevel = Build.VERSION.SDK_INT;
        Log.d(TAG, "buildGearAppsForYouURL(): apiLevel = " + apiLevel);

        String gOSVersion = CommonUtils.getGearOSVersion(deviceID);
        Log.d(TAG, "buildGearAppsForYouURL(): gOSVersion = " + gOSVersion);

        StringBuilder server_url = new StringBuilder();
        // Build URL
        if (flag.equals("isFeaturedApps")) {
            server_url.append(PROMOTED_APP_URL);
            server_url.append("?appIdList=");
            server_url.append(sToSendServer);
        } else {
            server_url.append(PROMOTED_WATCH_URL);
            server_url.append("?contentCategoryID=");
            server_url.append(contentCategoryID);
        }
        server_url.append("&deviceId=");
        // deviceId is "<model>_<gear model>" on Samsung devices and "<height>x<width>_<gear
        // model>" on others.
        if (sDeviceName.equalsIgnoreCase("samsung")) {
            server_url.append(device);
        } else {
            server_url.append(deviceModel);
        }
        server_url.append("_");
        server_url.append(gearDevice);
        server_url.append("&mcc=");
        server_url.append(mcc);

        server_url.append("&mnc=");
        server_url.append(mnc);

        server_url.append("&csc=");
        server_url.append(csc == null ? "ETC" : csc);

        server_url.append("&sdkVer=");
        server_url.append(apiLevel);

        server_url.append("&gOSVersion=");
        server_url.append(gOSVersion);

        server_url.append("&imgWidth=");
        server_url.append(IMAGE_WIDTH);
        server_url.append("&imgHeight=");
        server_url.append(IMAGE_HEIGHT);
        // startNum is always 1. The index variable is then reused to compute endNum below.
        int index = 1;
        server_url.append("&startNum=");

        server_url.append(index);
        Log.d(TAG, "buildGearAppsForYouURL(): isForce false  index: " +index);
        String endIndex = "";

        // Forced requests ask for more than was last stored. With no stored afy_end_index, endNum
        // is 10; with "10" stored, it is 10 + 15 = 25. Unforced requests reuse the stored value as
        // endNum, or 0 when none is stored.
        if (isForce) {
            endIndex = PrefUtils.getLastAppForYouPreference(context, "afy_end_index");
            if(endIndex == null || endIndex.equals(""))
            {
                index = 0;
                index = index + 10;
            }
            else
            {
                index = Integer.parseInt(endIndex);
                index = index + 15;
            }
            Log.d(TAG, "buildGearAppsForYouURL(): isForce true  " + index);
        } else {
            endIndex = PrefUtils.getLastAppForYouPreference(context, "afy_end_index");
            if(!endIndex.equals(""))
            {
                index = Integer.parseInt(endIndex);
            }
            else
            {
                index = 0;
                Log.d(TAG, "buildGearAppsForYouURL(): isForce false  index is empty");
            }
            Log.d(TAG, "buildGearAppsForYouURL(): isForce false  " + index);
        }

        // The watch category query always asks for 100 items ordered by best selling, whatever was
        // stored.
        if (flag.equals("isFeaturedWatch")) {
            index = 100;
        }
        server_url.append("&endNum=");
        server_url.append(index);

        if(flag.equals("isFeaturedWatch"))
        {
            server_url.append("&alignOrder=");
            server_url.append("bestselling");
        }

        Log.d(TAG, "buildGearAppsForYouURL()::apps4u : server_url = " + server_url.toString());

        Log.d(TAG, "GearAppsForYouResponse()::A4U :: server_url = " + server_url.toString());

        return StoreServer.resolve(context, server_url.toString());
    }

    /**
     * Acts only when the network that changed reports connected. It fetches only if the stored
     * sync time is more than 24 hours old, and a missing timestamp reads as 0, which always
     * qualifies. The pending refresh message is removed first, so the Handler does not start a
     * second fetch later.
     */
    private void connectionStatusChanged(boolean status) {

        if (status) {
            Log.d(TAG, "networkInfo.isConnected()");
            long currentTime = System.currentTimeMillis();
            long lastSyncTime = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(CommonUtils.getGearModelName()
                            + "_" + PREF_LAST_PROMOTED_APP_SYNC_TIME, Context.MODE_PRIVATE).
                                        getLong(PREF_KEY_SYNC_TIME, 0);

            if ((currentTime - lastSyncTime) > TWENTY_FOUR_HOURS) {
                if(appsForYouHandler != null){
                    appsForYouHandler.removeMessages(APPSFORYOU_INVALIDATE_CACHE);
                }
                fetchAppsForYouListFromVolley();

            } else {
                Log.d(TAG, "current time is less then 24 Hours in on Receive of broadcast and receiver");
            }
        }
    }
    /**
     * Three cases are based on the stored sync time. A value of 0 means no sync is recorded: the
     * hash entry is seeded and a fetch starts. More than 24 hours old: the in-flight flag is reset
     * and a fetch starts. Otherwise nothing is fetched.
     */
    private void startAppsForYouWork() {
        Log.d(TAG, "inside startAppsForYouWork()");

        long currentTime = System.currentTimeMillis();
        long lastSyncTime = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(CommonUtils.getGearModelName()
                + "_" + PREF_LAST_PROMOTED_APP_SYNC_TIME, Context.MODE_PRIVATE).
                                                          getLong(PREF_KEY_SYNC_TIME, 0);

        Log.i(TAG, "fetchGearAppsForYou() currentTime = " + currentTime + ", lastSyncTime = " + lastSyncTime );
        // The timestamp file is also cleared by deleteGearAppsForYouPreference during
        // processResponse, so it reads 0 until onPostExecute writes a new time. A call in that gap
        // is still blocked by isRequestingServer.
        if (lastSyncTime == 0) {
            Log.i(TAG, "fetchGearAppsForYou() First Sync! creating handler");
            // Writes the value "startappsforyou" under hash_value in the per-model
            // _Previous_hashValue file before the first fetch.
            SharedPreferences.Editor hashpreference = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(CommonUtils.getGearModelName()
                            + "_Previous_hashValue", Context.MODE_PRIVATE).edit();
            hashpreference.putString("hash_value", "startappsforyou");
            hashpreference.apply();
            Log.d(TAG, "GearAppsForYouResponse()::A4U : lastsync = 0L // First Connection");
            Log.d(TAG, "fetchGearAppsForYou(): set initial hashvalue");
            fetchAppsForYouListFromVolley();
        } else if ((currentTime - lastSyncTime) > TWENTY_FOUR_HOURS) {
            Log.d(TAG, "lst sync time is before 24 hours so time to fetch data from server");
            // Clearing the flag here lets a stale request flag from an earlier run stop blocking
            // the fetch once the 24-hour window has passed.
            isRequestingServer = false;
            Log.d(TAG, "GearAppsForYouResponse()::A4U : Current -lastsync.");
            fetchAppsForYouListFromVolley();
        } else {
            Log.d(TAG, "GearAppsForYouResponse()::A4U : other Cases without Time.");
            Log.d(TAG, "already fetched the data from the server within 24 hours");
        }
    }

    private void fetchAppsForYouListFromVolley() {

        Log.d(TAG, "inside fetchAppsForYouListFromVolley()");

        Log.d(TAG, "fetchAppsForYouListFromVolley(): isRequestingServer  = " + isRequestingServer);
        // The flag is set before the URL is built and the request queued, so calls that arrive
        // meanwhile return without doing anything.
        if (!isRequestingServer) {
            isRequestingServer = true;
            String server_url = buildGearAppsForYouURL(mContext, "isFeaturedApps");
            com.samsung.android.hostmanager.pm.log.Log.d("Gear_A4U","sever_url : "+server_url);
            Log.d(TAG, "GearAppsForYouResponse()::A4U :: build string is complete");
            RequestQueue queue = VolleyController.getInstance().getRequestQueue();
            // A plain GET on Volley's shared queue. Success goes to GearAppsForYouResponse and
            // failure goes to GearAppsForYouErrorResponse, both of which lower the in-flight flag.
            StringRequest request = new StringRequest(server_url, new GearAppsForYouResponse(),
                        new GearAppsForYouErrorResponse());
            queue.add(request);
        }
    }


    /**
     * Handles a successful server reply. It advances the stored end index, lets
     * ParseXML.CompareData inspect the response, and then either processes the list, reports
     * failure, or schedules a refresh in 24 hours.
     */
    private class GearAppsForYouResponse implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {
            Log.d(TAG, "GearAppsForYouResponse()::A4U : response success");

            // afy_end_index grows by 10 on every successful response, before the comparison. A
            // stored "15" becomes "25", and an empty value counts as 0 and becomes "10".
            String index = PrefUtils.getLastAppForYouPreference(HMApplication.getAppContext(), "afy_end_index");
            int savedIndex = TextUtils.isEmpty(index) ? 0 : Integer.parseInt(index);
            int endIndex = savedIndex + 10;
            PrefUtils.updateLastAppForYouPreference(HMApplication.getAppContext(), "afy_end_index", Integer.toString(endIndex));

            // When CompareData returns false, isForce is dropped and the total count stored under
            // afy_total_count decides whether to process the list. Empty or "0" reports failure
            // and releases the guard.
            if (!ParseXML.CompareData(HMApplication.getAppContext(), response, isForce)) {
                Log.d(TAG, "GearAppsForYouResponse()::A4U :: ParseXML.comparedate is false");
                isForce = false;

                String tcindex = PrefUtils.getLastAppForYouPreference(HMApplication.getAppContext(), "afy_total_count");
                if (tcindex.equals("")) {
                    tcindex = "0";
                }
                Log.d(TAG, "GearAppsForYouResponse()::A4U : AFY_TOTAL_COUNT " + tcindex);

                if (tcindex != null && !tcindex.equals("0")) {
                    int totalcount = Integer.parseInt(tcindex);
                    Log.d(TAG, "GearAppsForYouResponse()::A4U : totalcount " + totalcount);
                    if (totalcount != 0) {
                        // The guard stays raised here and is lowered in the task's onPostExecute,
                        // after parsing, saving and filtering are done off the main thread.
                        new ProcessAppsForYouResponse().execute(response);
                    } else {
                        IUHostManager.getInstance().onGearAppsForYouInfo(false);
                        isRequestingServer = false;
                    }
                } else {
                    IUHostManager.getInstance().onGearAppsForYouInfo(false);
                    isRequestingServer = false;
                }
                Log.d(TAG, "GearAppsForYouResponse()");
                // Unregisters any connectivity receiver left from an earlier offline error, since
                // a response has now arrived.
                clear();

            } else {
                Log.d(TAG, "GearAppsForYouResponse(): CompareData true");
                Log.d(TAG, "GearAppsForYouResponse()::A4U :: ParseXML.comparedate is true");
                // On the CompareData-true branch no new list is processed: failure is reported and
                // a refresh message is queued to run in 24 hours.
                isRequestingServer = false;
                IUHostManager.getInstance().onGearAppsForYouInfo(false);

                Message msg = appsForYouHandler.obtainMessage(APPSFORYOU_INVALIDATE_CACHE, deviceID);
                appsForYouHandler.sendMessageDelayed(msg, TWENTY_FOUR_HOURS);
            }
        }
    }

    /**
     * Calling clear() first unregisters any receiver from an earlier error, so the registration
     * below never leaves it registered twice. Failure is reported to IUHostManager in every case.
     */
    private class GearAppsForYouErrorResponse implements Response.ErrorListener {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "GearAppsForYouResponse()::A4U : Response error " + error);
                    clear();
                    IUHostManager.getInstance().onGearAppsForYouInfo(false);
                    if (mContext == null) {
                        Log.d(TAG, "Context was null input HMcontext");
                        mContext = HMApplication.getAppContext();
                    }

                    // Only when there is no connectivity is the CONNECTIVITY_CHANGE receiver
                    // registered, so the fetch resumes when a network returns. Other errors just
                    // release the guard and wait for the next trigger.
                    if (!CommonUtils.getConnectivityStatus(mContext)) {
                        Log.d(TAG, "GearAppsForYouResponse()::A4U : Connection faild//wifi,data");
                        Log.d(TAG, "wifi and data connection are off so registering the receiver");
                        if (mConnectivityActionReceiver == null) {
                            mConnectivityActionReceiver = new ConnectivityActionReceiver();
                        }
                        HMApplication.getAppContext().registerReceiver(mConnectivityActionReceiver, new IntentFilter(ACTION_CONNECTIVITY_MANAGER));
                        isRequestingServer = false;
                    } else {
                        Log.d(TAG, "GearAppsForYouResponse()::A4U : another case with out network issue");
                        Log.d(TAG, "If another case except network issue");
                        isRequestingServer = false;
                    }
        }
    }

    /**
     * Replaces featured_card/<gear model>/apps/AppInfoPromotion.xml under the encrypted files
     * directory with the raw response, creating the folders when needed. A null response leaves an
     * empty file, because the old one is deleted and a new one is still opened.
     */
    private void saveGearAppsForYouXML(String response) {

        String mainFilePath = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getAbsolutePath() + File.separator + FEATURED_CARD_FOLDER_NAME +
                File.separator + CommonUtils.getGearModelName() + File.separator + APPS_FOLDER_NAME;

        OutputStream fos = null;
        try {
            boolean isMkdir = false;
            File dir = new File(mainFilePath);
            if (!dir.exists()) {
                isMkdir = dir.mkdirs();
            }

            Log.d(TAG, "saveGearAppsForYouXML() dir = " + dir + " isMkdir = " + isMkdir);
            String dirPath = dir.getAbsolutePath();
            // Deleting first means a write that fails part way leaves a truncated file, never a
            // mix of old and new content.
            File file = new File(dirPath + File.separator + FEATURED_APP_FILE_NAME);
            if (file.exists()) {
                boolean deleted = file.delete();
                Log.d(TAG, " saveGearAppsForYouXML() deleted = " + deleted);
            }

            fos = new BufferedOutputStream(new FileOutputStream(file));
            Log.d(TAG, "saveGearAppsForYouXML() fos = " + fos);
            if (fos != null) {
                if (response != null) {
                    try {
                        fos.write(response.getBytes(Charset.forName("UTF-8")));
                        fos.flush();
                    } catch (Throwable e) {
                        fos.close();
                        throw e;
                    }
                }

                if (fos != null) {
                    fos.close();
                }

            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered only while a fetch is waiting for connectivity. It checks the NetworkInfo for the
     * networkType extra and calls connectionStatusChanged only while CommonUtils also reports
     * connectivity.
     */
    class ConnectivityActionReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {

            Log.d(TAG, "inside ConnectivityActionReceiver onReceive()");
            if (intent.getAction().equals(ACTION_CONNECTIVITY_MANAGER)) {
                Log.d(TAG, "inside if Action :: " + intent.getAction());
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                int network_type = intent.getExtras().getInt("networkType");
                NetworkInfo networkInfo = manager.getNetworkInfo(network_type);
                if (mContext == null) {
                    Log.d(TAG, "Context was null input HMcontext");
                    mContext = HMApplication.getAppContext();
                }

                if (CommonUtils.getConnectivityStatus(mContext)) {
                    Log.d(TAG, "Connection is available so connectionStatusChanged() will go on");
                    // Passes false when the network in the broadcast is missing or not connected,
                    // and connectionStatusChanged then does nothing.
                    connectionStatusChanged((networkInfo != null && networkInfo.isConnected()));
                }
            }
        }
    }

    /**
     * Parses and filters the response on a background thread, then on the main thread schedules
     * the next refresh, records the sync time, reports success and releases the guard.
     */
    private class ProcessAppsForYouResponse extends AsyncTask<String, Void, ArrayList<AppInfoPromotion>> {

        @Override
        protected ArrayList<AppInfoPromotion> doInBackground(String... response) {
            // The thread is renamed while it works and renamed back afterward, so pooled AsyncTask
            // threads do not keep the task's name.
            Thread.currentThread().setName("AST:PM:ProcessAppsForYouResponse");
            ArrayList<AppInfoPromotion> res = processResponse(response[0]);
            Thread.currentThread().setName("AST:PM:"+"unused");
            return res;
        }

        @Override
        protected void onPostExecute(ArrayList<AppInfoPromotion> result) {

            Log.d(TAG, "GearAppsForYouResponse(): onPostExecute");

            // Removing any earlier refresh message before posting a new one keeps only one refresh
            // pending. The sync time written next is what the 24-hour checks read.
            if (appsForYouHandler != null) {
                appsForYouHandler.removeMessages(APPSFORYOU_INVALIDATE_CACHE);
                Message msg = appsForYouHandler.obtainMessage(APPSFORYOU_INVALIDATE_CACHE, deviceID);
                appsForYouHandler.sendMessageDelayed(msg, TWENTY_FOUR_HOURS);
                updateGearAppsForYouPreference(PREF_KEY_SYNC_TIME);
            }
            // Success is reported even when processResponse returned an empty list. The list is
            // not forwarded from here.
            IUHostManager.getInstance().onGearAppsForYouInfo(true);
            isRequestingServer = false;
        }

        /**
         * Parses the XML into promotions. For a non-empty result it clears the sync-time file,
         * saves the XML, and keeps only the promotions whose watch app id is not among the
         * packages installed on the wearable. If the wearable list cannot be obtained or is empty,
         * every parsed promotion is kept. An unparsable or empty response yields an empty list.
         */
        private ArrayList<AppInfoPromotion> processResponse(String response) {
            ArrayList<AppInfoPromotion> result = new ArrayList<>();
            if (HMApplication.getAppContext() != null) {
                ArrayList<AppInfoPromotion> appInfoPromotion = ParseXML.parseAppInfoList(HMApplication.getAppContext(), response);
                if (appInfoPromotion != null && !appInfoPromotion.isEmpty()) {
                    Log.d(TAG, "GearAppsForYouResponse(): processResponse");

                    // The sync-time file is wiped here and rewritten by onPostExecute, so its
                    // timestamp is missing for the duration of this task.
                    deleteGearAppsForYouPreference();
                    saveGearAppsForYouXML(response);

                    List<String> ls = null;
                    IPackageManager mIpackaManager = CommonUtils.getPackageManager(deviceID);
                    //Get the packages from wearable
                    if (mIpackaManager != null) {
                        ls = mIpackaManager.getAllInstalledGearPackages();
                    } else {
                        Log.d(TAG, "mIpackaManager is null ::");
                    }
                    Log.d(TAG, "GearAppsForYouResponse(): processResponse 5");
                    // List of packages which are filtered are saved in the result
                    if(ls != null && !ls.isEmpty()) {
                        Iterator<AppInfoPromotion> iterator = appInfoPromotion.iterator();
                    while (iterator.hasNext()) {
                        AppInfoPromotion aip = iterator.next();
                        Log.d(TAG, "GearAppsForYouResponse(): processResponse package = " + aip.getWatchAppID());
                        // Example: parsed ids {a, b, c} with the wearable reporting {b} gives a
                        // result of {a, c}.
                        if(!ls.contains(aip.getWatchAppID()))
                            result.add(aip);
                        }
                    }
                    else {
                        Log.d(TAG, "ls is empty or null so put all the packages to the result");
                        result = appInfoPromotion;
                    }
                } else {
                    Log.d(TAG, "GearAppsForYouResponse(): processResponse, Bad Response.");
                }
            } else {
                Log.d(TAG, "GearAppsForYouResponse(): processResponse, context null.");
            }

            Log.d(TAG, "processResponse value of result :; " + result);
            return result;
        }
    }

    /**
     * Stores the current time in ms under prefKey in the per-model last-sync file.
     * startAppsForYouWork and connectionStatusChanged read it back under sync_time.
     */
    private void updateGearAppsForYouPreference(String prefKey) {
        Long currentTime = System.currentTimeMillis();
        Log.i(TAG, "updateGearAppsForYouPreference(): " + prefKey + " = " + currentTime);
        SharedPreferences.Editor prefLastSyncTimeEditor = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(CommonUtils.getGearModelName()
                + "_" + PREF_LAST_PROMOTED_APP_SYNC_TIME, Context.MODE_PRIVATE).edit();

        prefLastSyncTimeEditor.putLong(prefKey, currentTime);
        prefLastSyncTimeEditor.apply();
    }

    /**
     * Clears every key in the per-model last-sync file, not only sync_time.
     */
    private void deleteGearAppsForYouPreference() {
        SharedPreferences.Editor prefLastSyncTimeEditor = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(CommonUtils.getGearModelName()
                + "_" + PREF_LAST_PROMOTED_APP_SYNC_TIME, Context.MODE_PRIVATE).edit();

        prefLastSyncTimeEditor.clear().apply();
    }

    /**
     * Downloads the promotion icons named in a response into the per-model apps folder, then
     * reports success and releases the in-flight guard. The downloaded list is not used by
     * onPostExecute.
     */
    class DownloadImagesTask extends AsyncTask<String, Void, ArrayList<AppInfoPromotion>> {

        @Override
        protected ArrayList<AppInfoPromotion> doInBackground(String... response) {
            Thread.currentThread().setName("AST:DownloadImagesTask");

            ArrayList<AppInfoPromotion> res = download_Image(response[0]);

            Thread.currentThread().setName("AST:PM:"+"unused");
            return res;
        }

        @Override
        protected void onPostExecute(ArrayList<AppInfoPromotion> aip) {
            Log.d(TAG, "DownloadImagesTask(): onPostExecute");
            IUHostManager.getInstance().onGearAppsForYouInfo(true);
            isRequestingServer = false;
        }

        /**
         * For each parsed product, it stores the icon under apps/<productId> unless that file
         * already exists, fetching it over HTTPS with a socket factory from
         * SecurityUtils.createSystemCertificates. Any exception outside the per-icon try,
         * including one from the path check, aborts the loop and returns null.
         */
        private ArrayList<AppInfoPromotion> download_Image(String response) {
            try {
                ArrayList<AppInfoPromotion> ai = null;
                Bitmap bmp = null;
                ai = ParseXML.parseAppInfoList(HMApplication.getAppContext(), response);
                if (null == ai || ai.isEmpty()) {
                    return null;
                }

                Iterator<AppInfoPromotion> iterator = ai.iterator();
            while (iterator.hasNext()) {
                    AppInfoPromotion aip = iterator.next();

                    String productId = aip.getProductID();


                    File imageFileincache = new File(FileEncryptionUtils.getEncryptionContext(mContext).getFilesDir().getAbsolutePath() + File.separator +
                            FEATURED_CARD_FOLDER_NAME + File.separator + CommonUtils.getGearModelName() + File.separator + APPS_FOLDER_NAME
                            + File.separator + productId);
                    Log.i(TAG, "GearAppsForYouResponse() - File is " + imageFileincache);
                    File appsFolder = new File(FileEncryptionUtils.getEncryptionContext(mContext).getFilesDir().getAbsolutePath() + File.separator +
                            FEATURED_CARD_FOLDER_NAME + File.separator + CommonUtils.getGearModelName() + File.separator + APPS_FOLDER_NAME);
                    // Skips any product whose id resolves outside the apps folder, for example
                    // "../x", so a download can never write elsewhere.
                    if (!isInsideFolder(appsFolder, imageFileincache)) {
                        Log.d(TAG, "DownloadImagesTask: invalid productId = " + productId);
                        continue;
                    }
                    if (!imageFileincache.exists()) {
                        Log.d(TAG, "GearAppsForYouResponse() - saveimage  = " + aip.getProductID());

                        String productIconURL = aip.getProductIconURL();
                        Log.d(TAG, "GearAppsForYouResponse() - productIconURL : " + productIconURL);

                        // The icon URL is passed through urlReplaceToHTTPS before being opened,
                        // because the connection is cast to HttpsURLConnection.
                        String checkUrl = SecurityUtils.urlReplaceToHTTPS(productIconURL);

                        URL ulrn = new URL(checkUrl);
                        /** Making HTTPS connection objects **/
                        HttpsURLConnection con = (HttpsURLConnection) ulrn.openConnection();

                        con.setSSLSocketFactory(SecurityUtils.createSystemCertificates().getSocketFactory());

                        try {
                            /** Reading InputStream **/
                            InputStream is = con.getInputStream();
                            // A stream that does not decode to an image gives null, and no file is
                            // written. The next run then tries this product again, because its
                            // file is still missing.
                            bmp = BitmapFactory.decodeStream(is);
                            if (null != bmp) {
                                Log.d(TAG, "GearAppsForYouResponse() - onResponse productId() = " + productId);
                                String imageFilename = FileEncryptionUtils.getEncryptionContext(mContext).getFilesDir().getAbsolutePath() + File.separator +
                                        FEATURED_CARD_FOLDER_NAME + File.separator + CommonUtils.getGearModelName() + File.separator +
                                        APPS_FOLDER_NAME + File.separator +
                                        productId;
                                saveGearAppsForYouImageFile(bmp, imageFilename);
                                Log.d(TAG, "DownloadImagesTask: onResponse processed");
                            } else {
                                Log.d(TAG, "DownloadImagesTask: Bitmap is null");
                            }
                        } catch (IOException e) {
                            Log.d(TAG, "DownloadImagesTask: IOexception Appears : " + e);
                            com.samsung.android.hostmanager.pm.log.Log.d("DownloadImageTask","Exception Occurs in : "+aip.getProductName()+" // URL : "+ulrn+"  // exception : "+e);
                        } catch (Exception e) {
                            Log.d(TAG, "DownloadImagesTask: Exception Appears : " + e);
                        } finally {
                            // The connection is closed on every outcome of this icon, so one
                            // failing icon does not stop the rest.
                            con.disconnect();
                            Log.d(TAG, "DownloadImagesTask: Successfully downloaded and Close Connection ");

                        }
                    } else {
                        Log.i(TAG, "DownloadImagesTask()::A4U : is exist :false");
                    }
                }

                // bmp holds the result of the most recent decode attempt. The list is returned
                // only if that attempt produced a bitmap, and null is returned when every icon was
                // already cached.
                if (null != bmp)
                    return ai;
            } catch (Exception e) {
                Log.d(TAG, "DownloadImagesTask: Something is Wrong " + e);
            }
            return null;
        }
    }

    /**
     * Appending the separator stops a sibling such as "apps2" from passing as being inside "apps".
     * Canonical paths resolve "..", so "apps/../x" fails the check. Throws IOException if a path
     * cannot be resolved.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(folderPath);
    }

    // After image is downloaded save the image as bitmap
    private boolean saveGearAppsForYouImageFile(Bitmap bitmap, String fileName) {
        // Creates the parent directory from the text before the last separator, writes the bitmap
        // as PNG (quality is ignored for this lossless format), and returns true only after flush
        // and close both succeed.
        FileOutputStream out = null;
        boolean isResult = false;

        Log.d(TAG, "saveGearAppsForYouImageFile() - fileName : " + fileName);
        try {
            File file = new File(fileName.substring(0, fileName.lastIndexOf(File.separator)));
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    Log.d(TAG, "saveGearAppsForYouImageFile() - BitmapFile Directory is not created.");
                }
            }
            out = new FileOutputStream(fileName);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

            out.flush();
            out.close();
            isResult = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing again in finally covers the case where compress or flush threw. A second
            // close of an already closed FileOutputStream has no effect.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "saveGearAppsForYouImageFile() - completed.");
        return isResult;
    }

}
