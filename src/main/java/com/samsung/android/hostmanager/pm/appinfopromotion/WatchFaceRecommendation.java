/*
 * Fetches a list of promoted watch faces from a store server with Volley, removes the ones already
 * installed on the connected wearable, and reports success or failure through
 * IUHostManager.onGearWatchFaceInfo. getRecommendation either forces a fetch when the network is
 * up, or goes through startAppsWatchFaceWork, which fetches only when no sync time is stored or
 * the stored one is more than 24 hours old. A successful response wipes the cached watch_face
 * folder and is parsed on an AsyncTask, which saves it as XML. The task then stamps the sync time
 * in a per-model encrypted preference file and schedules a main-looper message that refetches
 * after 24 hours. After a request error with no connectivity, a broadcast receiver is registered
 * that refetches once the network returns and the stored sync time is stale. Image helpers save
 * product icons as PNG files in the same folder, named by product ID.
 */
package com.samsung.android.hostmanager.pm.appinfopromotion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.WatchFacePromotion;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.Log;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.hostmanager.pm.autoupdate.StoreServer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class WatchFaceRecommendation implements IRecommendationManager {

    private static final String TAG = "PM:"+WatchFaceRecommendation.class.getSimpleName();
    /**
     * Sent unchanged as the contentCategoryID query parameter in buildGearAppsForYouURL.
     */
    private static final String contentCategoryID = "0000004252";
    /**
     * This and the next name are joined as <files dir>/featured_card/<model name>/watch_face, the
     * one folder that receives the saved XML and the icon images and that
     * deleteGearWatchFaceImages empties.
     */
    private static final String FEATURED_CARD_FOLDER_NAME = "featured_card";
    private static final String WATCH_FACE_FOLDER_NAME = "watch_face";
    private static final String FEATURED_WATCH_FILE_NAME = "WatchFacePromotion.xml";
    /**
     * Sent as the imgWidth and imgHeight query parameters, not used when decoding or saving the
     * bitmaps.
     */
    private static final int IMAGE_WIDTH = 512;
    private static final int IMAGE_HEIGHT = 512;
    /**
     * The only message code the handler acts on; isMessageExists reports whether one is still
     * queued.
     */
    private static final int WATCHFACE_INVALIDATE_CACHE = 1;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int before being widened to long; it
     * is both the staleness threshold and the delay of the refetch message.
     */
    private static long TWENTY_FOUR_HOURS = 24 * 60 * 60 * 1000;
    private static final String ACTION_CONNECTIVITY_MANAGER =
            "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Set by the constructor, overwritten in processResponse with the connected device ID, and
     * sent as msg.obj of the refetch message, where only its non-null state is checked.
     */
    private String deviceID ;
    private static final String PROMOTED_WATCH_URL = "https://vas.samsungapps.com/product/getContentCategoryProductList.as";

    /**
     * Created lazily the first time a request fails while offline; the field keeps its value after
     * clear() unregisters it.
     */
    private ConnectivityActionReceiver mConnectivityActionReceiver;
    private ImageLoader imageLoader;
    /**
     * Replaced with the application context in the error paths when null; used for the
     * WindowManager lookup in buildGearAppsForYouURL and for the icon folder path.
     */
    private Context mContext;
    /**
     * The preference file name is <model name>_ plus this suffix, so each wearable model keeps its
     * own sync time under PREF_KEY_SYNC_TIME.
     */
    private static final String PREF_LAST_WATCHFACE_PROMOTED_APP_SYNC_TIME = "pref_last_watchface_promoted_app_sync_time";
    private static final String PREF_KEY_SYNC_TIME = "sync_time";
    /**
     * Prefix stripped from Build.MODEL before the model goes into the deviceId query parameter.
     */
    private static final String NEED_TO_SUBSTRING = "SAMSUNG-";
    private int retryVolleyCounter = 0;

    /**
     * Only stores its arguments and takes the shared image loader; no request is made until
     * getRecommendation is called.
     */
    public WatchFaceRecommendation(Context context, String deviceID) {
        this.mContext = context;
        this.deviceID = deviceID;
        imageLoader = WFVolleyController.getInstance().getImageLoader();
    }


    /**
     * Runs on the main looper; a WATCHFACE_INVALIDATE_CACHE message is posted by onPostExecute 24
     * hours after a successful fetch and starts the next fetch. The cast of msg.obj is guarded
     * because a non-String object would throw ClassCastException.
     */
    Handler watchFaceHandler= new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG,"inside handleMessage msg:: "+msg.what);
            switch(msg.what) {
                case WATCHFACE_INVALIDATE_CACHE:
                    try {
                    String deviceId = (String)msg.obj;
                    // deviceID may be null when no device was connected during processResponse,
                    // and then no refetch happens and nothing is rescheduled.
                    if(deviceId != null){
                        Log.d(TAG,"Handler got called reset the Start Index shared Pref to one");
                        // Clears a preference held by PrefUtils before the new request goes out.
                        PrefUtils.clearAppsForYouSHaredPreference();
                        Log.d(TAG,"fetch HANDLER CALLED AFTER 24 hours");
                        fetchWatchFaceListFromVolley();
                    }else{
                        Log.d(TAG," Device id is null");
                    }
                    } catch (ClassCastException e) {
                     e.printStackTrace();
                    }
            }
        }
    };

    /**
     * The forced path checks connectivity first and reports failure at once when offline; the
     * other path is time-gated and checks nothing. The return value is always true, because the
     * real outcome arrives later through onGearWatchFaceInfo.
     */
    @Override
    public boolean getRecommendation(boolean force) {
        Log.d(TAG, "getRecommendation, force [" + force + "]");
        if (force) {
            if (CommonUtils.getConnectivityStatus(mContext)) {
                Log.d(TAG, "Network is available");
                fetchWatchFaceListFromVolley();
            } else {
                Log.d(TAG, "Network is not available");
                IUHostManager.getInstance().onGearWatchFaceInfo(false);
            }
        } else {
            startAppsWatchFaceWork();
        }

        return true;
    }

    /**
     * Looks up the package on this phone's PackageManager, not on the wearable. It returns true
     * only when getApplicationInfo succeeds and the returned package name matches. A missing
     * package, any other exception or a null PackageManager gives false.
     */
    @Override
    public boolean isInstalledApplication(String packageName) {

        boolean installed = false;
        PackageManager pm = HMApplication.getAppContext().getPackageManager();
        if(pm != null) {
            try {
                ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                if (ai != null && ai.packageName.equals(packageName)) {
                    installed = true;
                }
            } catch (PackageManager.NameNotFoundException ne) {
                // Hostmanager must catch NameNotFoundException to avoid unexpected behavior ( ex, apps can not be launched )
                installed = false;
                Log.i(TAG, "Package Name Not Found : " + packageName);
            } catch (Exception e) {
                installed = false;
                Log.e(TAG, "Package Name Not Found : " + packageName + " / Exception = " + e);
            }
        }

        return installed;
    }

    /**
     * Called from the success listener, the error listener and the receiver itself. Because the
     * field is not cleared, a later call passes a receiver that is no longer registered, and
     * unregisterReceiver then throws IllegalArgumentException, which is caught here.
     */
    @Override
    public void clear() {
        Log.d(TAG,"clear()");
        if(mConnectivityActionReceiver != null) {
            try {
                HMApplication.getAppContext().unregisterReceiver(mConnectivityActionReceiver);
                Log.d(TAG,"Set Receiver Clear Success");
            } catch(IllegalArgumentException e){
                Log.d(TAG,"Clear goes illegalArgument Exception : "+e);
            } catch(Exception e){
                Log.d(TAG,"Clear catchs Exception : "+e);
            }
        }
    }

    /**
     * True while a 24-hour refetch message is pending, meaning a successful fetch has already
     * scheduled the next one.
     */
    @Override
    public boolean isMessageExists() {
        if (watchFaceHandler != null && watchFaceHandler.hasMessages(WATCHFACE_INVALIDATE_CACHE)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * getLong returns 0 when the key is missing, which marks a first sync. Example: last sync at T
     * and now T+25h gives 90,000,000 > 86,400,000, so it fetches; at T+23h, 82,800,000 is not
     * greater, so it skips. Offline cases are left to the error listener.
     */
    private void startAppsWatchFaceWork(){
        Log.d(TAG,"inside startAppsWatchFaceWork()");

        long currentTimeMillis = System.currentTimeMillis();
        long lastSyncTimeMillis;
        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                .getSharedPreferences(CommonUtils.getGearModelName()+"_"+PREF_LAST_WATCHFACE_PROMOTED_APP_SYNC_TIME, Context.MODE_PRIVATE);
        lastSyncTimeMillis = pref.getLong(PREF_KEY_SYNC_TIME, 0);
        Log.i(TAG,"fetchWatchFace() currentTime = "+currentTimeMillis+", lastSyncTime = "+lastSyncTimeMillis);
        if (lastSyncTimeMillis == 0) {
            Log.i(TAG,"fetchWatchFace() First Sync! creating handler");
            fetchWatchFaceListFromVolley();
        } else if(currentTimeMillis - lastSyncTimeMillis > TWENTY_FOUR_HOURS) {
            Log.d(TAG,"lst sync time is before 24 hours so time to fetch data from server");
            fetchWatchFaceListFromVolley();

        } else {
            Log.d(TAG,"already fetched the data from the server within 24 hours");
        }
    }

    /**
     * A StringRequest built without a method is a GET; Volley delivers the response or the error
     * to the listeners on the main thread.
     */
    private void fetchWatchFaceListFromVolley(){
        Log.d(TAG, "inside fetchWatchFaceListFromVolley()");
        String server_url = buildGearAppsForYouURL();
        com.samsung.android.hostmanager.pm.log.Log.d("Gear_W4U", "server_url : "+server_url);
        RequestQueue queue = WFVolleyController.getInstance().getRequestQueue();
        StringRequest request = new StringRequest(server_url, new GearWatchFaceResponse() , new GearWatchFaceErrorResponse());
        queue.add(request);
    }

    /**
     * Reports failure at once, then decides whether to wait for the network. When the device is
     * still online, nothing further is scheduled, so the next attempt comes only from a later
     * getRecommendation call.
     */
    private class GearWatchFaceErrorResponse implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d(TAG, "onErrorResponse: Context was null input HMcontext");
            IUHostManager.getInstance().onGearWatchFaceInfo(false);
            // Unregistering first means the registration below never adds a second registration of
            // the same receiver.
            clear(); // unregister the connectivity receiver
            if (mContext == null) {
                Log.d(TAG, "onErrorResponse: Context was null input HMcontext");
                mContext = HMApplication.getAppContext();
            }
            if (!CommonUtils.getConnectivityStatus(mContext)) {
                Log.d(TAG, "onErrorResponse :wifi and data connection are off so registering the receiver");
                retryVolleyCounter = 0;
                if (mConnectivityActionReceiver == null) {
                    mConnectivityActionReceiver = new ConnectivityActionReceiver();
                }
                // Registered on the application context, the same context clear() unregisters
                // from; the two must match for unregisterReceiver to find it.
                HMApplication.getAppContext().registerReceiver(mConnectivityActionReceiver, new IntentFilter(ACTION_CONNECTIVITY_MANAGER));

            } else {
                Log.d(TAG, "onErrorResponse: If another case except network issue");

            }
        }
    }
    /**
     * Listens for connectivity changes after a failed fetch. It looks up the NetworkInfo for the
     * network type named in the broadcast and, once CommonUtils reports connectivity, unregisters
     * itself and passes on whether that network is connected.
     */
    class ConnectivityActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "inside ConnectivityActionReceiver onReceive()");
            if (intent.getAction().equals(ACTION_CONNECTIVITY_MANAGER)) {
                Log.d(TAG, "inside if Action :: " +
                        intent.getAction());
                Log.d(TAG, "inside if Reason :: " +
                        intent.getStringExtra(ConnectivityManager.EXTRA_REASON));
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // EXTRA_NETWORK_TYPE names the network whose state changed; its NetworkInfo
                // decides the flag passed on below.
                int networkType = intent.getExtras().getInt(ConnectivityManager.EXTRA_NETWORK_TYPE);
                NetworkInfo networkInfo =
                        connectivityManager.getNetworkInfo(networkType);
                if (mContext == null) {
                    Log.d(TAG, "onErrorResponse: Context was null input HMcontext");
                    mContext = HMApplication.getAppContext();
                }
                // We check the connection status again over data wifi connection
                if (CommonUtils.getConnectivityStatus(mContext)) {
                    Log.d(TAG, "Connection is available so connectionStatusChanged() will go on");
                    // Unregistering before the refetch stops later connectivity broadcasts from
                    // starting more requests.
                    clear();
                    connectionStatusChanged(networkInfo != null && networkInfo.isConnected());
                }
            }
        }
    }

    /**
     * Fetches only when the broadcast network is connected and the stored sync time is over 24
     * hours old; a missing time reads as 0 and always counts as stale. Any pending refetch message
     * is removed first, so this fetch and the scheduled one don't both run.
     */
    private void connectionStatusChanged(boolean networkConnected) {
        if (networkConnected) {
            Log.d(TAG, "Error Respose : networkInfo.isConnected()");
            long currentTimeMillis = System.currentTimeMillis();
            long lastSyncTimeMillis;
            SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                    .getSharedPreferences(CommonUtils.getGearModelName() +"_"+ PREF_LAST_WATCHFACE_PROMOTED_APP_SYNC_TIME, Context.MODE_PRIVATE);
            lastSyncTimeMillis = pref.getLong(PREF_KEY_SYNC_TIME, 0);
            if (currentTimeMillis - lastSyncTimeMillis > TWENTY_FOUR_HOURS) {
                if (watchFaceHandler != null) {
                    watchFaceHandler.removeMessages(WATCHFACE_INVALIDATE_CACHE);
                }
                fetchWatchFaceListFromVolley();
            } else {
                Log.d(TAG, "current time is less then 24 Hours in on Receive of broadcast and receiver");
            }
        }
    }

    /**
     * Runs on the main thread. The old folder is deleted synchronously before the background task
     * starts, so the XML the task writes into the recreated folder is not removed by it.
     */
    private class GearWatchFaceResponse implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            deleteGearWatchFaceImages();
            // process response in background task
            new ProcessAppsForYouResponse().execute(response);
            // Unregisters a receiver left from an earlier failure, because a fetch has now
            // succeeded.
            clear();
            Log.d(TAG, "GearWatchFaceResponse()");
        }
    }

    /**
     * Deletes only the top-level entries, then the folder. File.delete on a directory succeeds
     * only when it is empty, so a subfolder or an undeletable file leaves the folder in place, and
     * that is only logged.
     */
    private void deleteGearWatchFaceImages() {
        Log.i(TAG, "deleteGearWatchFaceImages()");
        /**
         * delete folder items under app internal storage
         * -- featured_card
         *     -- <gear model>
         *         -- watch_face
         */
        String mainFilePath = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getAbsolutePath() + File.separator + FEATURED_CARD_FOLDER_NAME
                + File.separator + CommonUtils.getGearModelName() + File.separator + WATCH_FACE_FOLDER_NAME;


        File dir = new File(mainFilePath);
        /** if old directory and files are exist */
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files!=null) {
                for (int i = 0; i < files.length; i++) {
                    Log.i(TAG, "deleteGearWatchFaceImages() file = "+files[i].getName()+", delete : "+files[i].delete());
                }
            }

            if (!dir.delete()) {
                Log.i(TAG, "deleteGearWatchFaceImages() directory not deleted.");
            } else {
                Log.i(TAG, "deleteGearWatchFaceImages() directory deleted.");
            }
        }
    }


    /** internal class to parse server response and check the result is vaild or not
     */
    private class ProcessAppsForYouResponse extends AsyncTask<String, Void, ArrayList<WatchFacePromotion>> {
        @Override
        protected ArrayList<WatchFacePromotion> doInBackground(String... params) {
            Thread.currentThread().setName("AST:ProcessAppsForYouResponse");
            ArrayList<WatchFacePromotion> res = processResponse(params[0]);
            Thread.currentThread().setName("AST:PM");
            return res;
        }
        @Override
        protected void onPostExecute(ArrayList<WatchFacePromotion> result) {
            Log.d(TAG, "GearWatchFaceResponse(): onPostExecute");
            if (result == null) {
                IUHostManager.getInstance().onGearWatchFaceInfo(false);
                return;
            }
            if (watchFaceHandler != null) {
                watchFaceHandler.removeMessages(WATCHFACE_INVALIDATE_CACHE);
                Message msg = watchFaceHandler.obtainMessage(WATCHFACE_INVALIDATE_CACHE, deviceID);
                watchFaceHandler.sendMessageDelayed(msg, TWENTY_FOUR_HOURS);
                IUHostManager.getInstance().onGearWatchFaceInfo(true);
                updateGearWatchFacePreference(PREF_KEY_SYNC_TIME);
            }
        }

        /**
         * Has three outcomes: a null application context gives an empty non-null list; a null or
         * empty parse gives null; otherwise it clears the sync-time preferences, saves the raw
         * XML, then filters. Example: parsed products A, B, C with B's host app ID installed gives
         * A, C. A null or empty installed list returns the parsed list itself.
         */
        private ArrayList<WatchFacePromotion> processResponse(String response) {
            /**
             * check response is vaild or not
             */
            ArrayList<WatchFacePromotion> appInfoPromotion;
            ArrayList<WatchFacePromotion> result = new ArrayList<WatchFacePromotion>();

            if (HMApplication.getAppContext() != null ) {

                appInfoPromotion = ParseXML_WatchFace.parseAppInfoList(HMApplication.getAppContext(), response);

                if (appInfoPromotion != null && !appInfoPromotion.isEmpty()) {
                    Log.d(TAG, "GearWatchFaceResponse(): processResponse");
                    deleteGearWatchFacePreference();
                    saveGearWatchFaceXML(response);
                    // Leave out the promoted watch faces that are already installed on the gear.
                    deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                    IPackageManager mIpackaManager = CommonUtils.getPackageManager(deviceID);
                    List<String> ls = null;
                    if (mIpackaManager != null) {
                        ls = mIpackaManager.getAllInstalledGearPackages();
                    }else{
                        Log.d(TAG,"mIpackaManager is null ::");
                    }
                    Log.d(TAG,"GearWatchFaceResponse(): processResponse 5");
                    if (ls!=null && !ls.isEmpty()) {
                        for (WatchFacePromotion aip : appInfoPromotion) {
                            Log.d(TAG,"GearWatchFaceResponse(): processResponse package = "+aip.getHostAppID());
                            // Matching is by exact host app ID against the installed package
                            // names.
                            if(!ls.contains(aip.getHostAppID())) {
                                result.add(aip);
                            }
                        }
                    } else {
                        Log.d(TAG,"ls is empty or null so put all the packages to the result");
                        result = appInfoPromotion;
                    }

                } else {
                    Log.d(TAG, "GearWatchFaceResponse(): processResponse, Bad Response.");
                    result = null;
                }
            }else{
                Log.d(TAG, "GearWatchFaceResponse(): processResponse, context null.");
            }
            Log.d(TAG,"processResponse value of result :; "+result);
            return result;
        }
    }


    /**
     * mkdirs is needed because deleteGearWatchFaceImages has usually just removed the folder. Any
     * existing file is deleted, then the response is written as UTF-8. A null response leaves an
     * empty file, because the stream is opened before the null check. Errors are printed and not
     * passed on, and the stream is closed in finally.
     */
    private void saveGearWatchFaceXML(String response) {
        String mainFilePath = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getAbsolutePath()
                + File.separator + FEATURED_CARD_FOLDER_NAME + File.separator + CommonUtils.getGearModelName() + File.separator + WATCH_FACE_FOLDER_NAME;

        OutputStream fos = null;
        try {
            boolean isMkdir = false;
            File dir = new File(mainFilePath);
            if (!dir.exists()) {
                isMkdir = dir.mkdirs();
            }
            Log.d(TAG, "saveGearWatchFaceXML() dir = " + dir + " isMkdir = " + isMkdir);
            String dirPath = dir.getAbsolutePath();
            File file = new File(dirPath + File.separator + FEATURED_WATCH_FILE_NAME);
            if (file.exists()) {
                /** if WatchFacePromotion.xml is already exist then delete */
                boolean deleted = file.delete();
                Log.d(TAG, " saveGearWatchFaceXML() deleted = " + deleted);
            }

            fos = new BufferedOutputStream(new FileOutputStream(file));
            Log.d(TAG, "saveGearWatchFaceXML() fos = " + fos);
            if (fos != null) {
                /** write WatchFacePromotion.xml */
                if (response != null) {
                    fos.write(response.getBytes(Charset.forName("UTF-8")));
                    fos.flush();
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    /** close file */
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Clears every key in the per-model sync-time file. apply() updates the in-memory copy at once
     * and writes to disk asynchronously.
     */
    private void deleteGearWatchFacePreference() {
        SharedPreferences prefLastSyncTime = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                .getSharedPreferences(CommonUtils.getGearModelName() + "_"
                + PREF_LAST_WATCHFACE_PROMOTED_APP_SYNC_TIME, Context.MODE_PRIVATE);
        /**
         * delete last sync time
         */
        prefLastSyncTime.edit().clear().apply();
    }


    /**
     * Stores the current time under prefKey in the same per-model file that startAppsWatchFaceWork
     * and connectionStatusChanged read.
     */
    private void updateGearWatchFacePreference(String prefKey) {
        Long currentTime = System.currentTimeMillis();
        Log.i(TAG, "updateGearWatchFacePreference(): "+prefKey+" = "+currentTime);

        SharedPreferences prefLastSyncTime = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                .getSharedPreferences(CommonUtils.getGearModelName() + "_" + PREF_LAST_WATCHFACE_PROMOTED_APP_SYNC_TIME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefLastSyncTimeEditor = prefLastSyncTime.edit();
        prefLastSyncTimeEditor.putLong(prefKey, currentTime);
        prefLastSyncTimeEditor.apply();
    }

    /**
     * Builds the query string for the store request. deviceId is the phone model, or height x
     * width when Build.MANUFACTURER differs (ignoring case) from the name the code compares,
     * followed by "_" and the wearable model stored in preferences. The carrier fields use
     * defaults when empty. The result goes through StoreServer.resolve, and what that returns is
     * the URL that gets requested.
     */
    private String buildGearAppsForYouURL() {
        StringBuilder sToSendServer;
        sToSendServer = new StringBuilder();
        Log.d(TAG, "buildGearAppsForYouURL(): sToSendServer = " + sToSendServer);
        Display disp;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        disp = wm.getDefaultDisplay();
        // getRealMetrics gives the full display size, including areas used by system bars.
        disp.getRealMetrics(displayMetrics);


        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        Log.d(TAG, "getSize2 = " + height + "x" + width);
        Log.d(TAG, "getDeviceModelFromDevice width and height of the device are:: " + width + "x" + height);
        // Height comes first, so a 1080-wide, 2400-tall display gives "2400x1080".
        String deviceModel = String.valueOf(height) + "x" + String.valueOf(width);
        String sDeviceName = Build.MANUFACTURER;
        String device = Build.MODEL;
        // Strips the prefix only when something follows it: prefix + "ABC" becomes "ABC", while a
        // model equal to the prefix alone stays unchanged.
        if (device.startsWith(NEED_TO_SUBSTRING) && NEED_TO_SUBSTRING.length() < device.length()) {
            device = device.substring(NEED_TO_SUBSTRING.length(), device.length());
        }

        Log.d(TAG, "buildGearAppsForYouURL(): device = " + device);

        String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String gearDevice = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        Log.d(TAG, "buildGearAppsForYouURL(): gearDevice = " + gearDevice);
        String mcc = CommonUtils.getMCC(HMApplication.getAppContext());
        String mnc = CommonUtils.getMNC(HMApplication.getAppContext());

        // An MCC of "00" is sent as an empty value, the same as a missing one.
        if (mcc.equals("00")) {
            mcc = "";
        }

        if (TextUtils.isEmpty(mcc)) {
            mcc = "";
        }


        // An empty MNC is sent as "0", while an empty MCC is sent empty.
        if (TextUtils.isEmpty(mnc)) {
            mnc = "0";
        }

        String csc = CommonUtils.getCSC(HMApplication.getAppContext());


        // An empty CSC becomes "WIFI" or "ETC", depending on the CommonUtils device check.
        if (csc.isEmpty() || csc.equals("")) {
            if (CommonUtils.isSamsungDevice()) {
                csc = "WIFI";
            } else
                csc = "ETC";
        }


        Log.d(TAG, "buildGearAppsForYouURL(): mcc = " + mcc);
        Log.d(TAG, "buildGearAppsForYouURL(): mnc = " + mnc);
        Log.d(TAG, "buildGearAppsForYouURL(): csc = " + csc);
        int apiLevel = Build.VERSION.SDK_INT;
        Log.d(TAG, "buildGearAppsForYouURL(): apiLevel = " + apiLevel);
        String gOSVersion = CommonUtils.getGearOSVersion(deviceID);
        Log.d(TAG, "buildGearAppsForYouURL(): gOSVersion = " + gOSVersion);
        // Requests entries 1 through 30 in "bestselling" order; no other page is ever requested.
        int index = 1;
        String orderBy = "bestselling";
        StringBuilder server_url = new StringBuilder();
        server_url.append(PROMOTED_WATCH_URL);
        server_url.append("?" + "contentCategoryID");
        server_url.append("=");
        server_url.append(contentCategoryID);
        server_url.append("&deviceId");
        server_url.append("=");
        server_url.append(sDeviceName.equalsIgnoreCase("samsung") ? device : deviceModel);
        server_url.append("_");
        server_url.append(gearDevice);
        server_url.append("&sdkVer");
        server_url.append("=");
        server_url.append(apiLevel);
        server_url.append("&mcc");
        server_url.append("=");
        server_url.append(mcc);

        server_url.append("&mnc");
        server_url.append("=");
        server_url.append(mnc);
        server_url.append("&csc");
        server_url.append("=");
        server_url.append(csc != null ? csc : "ETC");
        server_url.append("&imgWidth");
        server_url.append("=");
        server_url.append(IMAGE_WIDTH);
        server_url.append("&imgHeight");
        server_url.append("=");
        server_url.append(IMAGE_HEIGHT);
        server_url.append("&startNum");
        server_url.append("=");
        server_url.append(index);
        int endIndex = 30;
        server_url.append("&endNum");
        server_url.append("=");
        server_url.append(endIndex);
        server_url.append("&alignOrder");
        server_url.append("=");
        server_url.append(orderBy);
        Log.d(TAG, "buildGearAppsForYouURL():watchface server_url = " + server_url.toString());
        return StoreServer.resolve(HMApplication.getAppContext(), server_url.toString());
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before comparing. Adding the separator
     * stops a sibling with the same prefix from matching: base "/d/watch_face/" does not prefix
     * "/d/watch_face2/x". An IOException counts as outside.
     */
    private static boolean isInsideFolder(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Creates the parent folder from the text before the last separator, so fileName must contain
     * a separator; a failed mkdirs is only logged, and opening the stream then fails. PNG is
     * lossless, so the quality value 100 has no effect. It returns true once compress, flush and
     * close finish without an exception.
     */
    private boolean saveGearWatchFaceImageFile(Bitmap bitmap, String fileName){

        Log.d(TAG, "saveGearWatchFaceImageFile() - fileName : " + fileName);
        FileOutputStream out = null;
        boolean isResult = false;
        try {
            File file = new File(fileName.substring(0, fileName.lastIndexOf(File.separator)));
            if (!file.exists()) {
                boolean suc = file.mkdirs();
                if (!suc) {
                    Log.d(TAG, "saveGearWatchFaceImageFile() - BitmapFile Directory is not created.");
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
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d(TAG, "saveGearWatchFaceImageFile() - completed.");
        return isResult;
    }


    /**
     * Bound to one product ID, which becomes the image file name. Volley's ImageLoader can call
     * onResponse first with isImmediate true and a null bitmap when the image is not cached, then
     * again with the bitmap, so the null branch is expected.
     */
    private class GearAppsWatchFaceImageResponse implements ImageLoader.ImageListener {
        private String mProductId;

        public GearAppsWatchFaceImageResponse(String productID) {
            mProductId = productID;
        }
        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            Log.d(TAG, "GearAppsWatchFaceImageResponse getRequestUrl:" + response.getRequestUrl());

            Bitmap receivedBitmap = null;
            if (response.getBitmap() != null) {
                receivedBitmap = response.getBitmap();
                Log.d(TAG, "GearAppsWatchFaceImageResponse: onResponse productId() = " + mProductId);
                // <app_internal_dir>/featured_card/<gear model>/watch_face/productId
                String watchFaceDir = FileEncryptionUtils.getEncryptionContext(mContext).getFilesDir().getAbsolutePath() + File.separator
                        + FEATURED_CARD_FOLDER_NAME+ File.separator + CommonUtils.getGearModelName()
                        + File.separator + WATCH_FACE_FOLDER_NAME;
                String imageFilename = watchFaceDir + File.separator+ mProductId;
                // Rejects a null ID and any ID that resolves outside the watch_face folder, for
                // example one containing "../", before anything is written.
                if (mProductId == null || !isInsideFolder(new File(watchFaceDir), new File(imageFilename))) {
                    Log.d(TAG, "GearAppsWatchFaceImageResponse: invalid productId = " + mProductId);
                    return;
                }
                saveGearWatchFaceImageFile(receivedBitmap, imageFilename);
                Log.d(TAG, "GearAppsWatchFaceImageResponse: onResponse processed");
            } else {
                Log.d(TAG, "GearAppsWatchFaceImageResponse: Bitmap is null");
            }

        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A failed image download is only logged; other products are unaffected, and no retry
            // is made.
            Log.d(TAG, "GearAppsWatchFaceImageResponse while retrieving Image = " + error.getMessage());
        }
    }

    /**
     * Parses the response again and starts one image request per product, using each product's
     * icon URL. Each result is saved by its own listener under that product's ID, so requests
     * finish independently and in any order.
     */
    private void QueryImageURL(String response) {
        ArrayList<WatchFacePromotion> appInfoPromotion;
        appInfoPromotion = ParseXML_WatchFace.parseAppInfoList(HMApplication.getAppContext(), response);
        if (appInfoPromotion != null && !appInfoPromotion.isEmpty()){
            for (WatchFacePromotion aip : appInfoPromotion) {
                String productId = aip.getProductID();
                Log.d(TAG, "GearWatchFaceResponse(): saveimage  = " + aip.getProductID());
                if (imageLoader == null) {
                    imageLoader = WFVolleyController.getInstance().getImageLoader();
                }
                if (imageLoader != null) {
                    imageLoader.get(aip.getProductIconURL(),
                            new GearAppsWatchFaceImageResponse(productId));
                } else {
                    Log.d(TAG, "GearWatchFaceResponse image loader is null");
                }
            }
        }
    }
}
