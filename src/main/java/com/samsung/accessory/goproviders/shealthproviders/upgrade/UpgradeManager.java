/*
 * Decides whether to prompt the user to install or update the health app, and shows a notification
 * that opens an app store for it. checkInstalledPackage walks mStoreList in order and starts a
 * background CheckTask for the first store that is installed. For the Galaxy Apps index the task
 * queries an update-check URL and parses the XML reply in checkUpdate; for the other stores it
 * sets the Install state directly. Results go to the registered OnAppUpdateListener. doAction
 * reads the notification history from shared preferences, isAvailableNoti throttles repeats, and
 * showNotification builds a notification whose tap intent comes from getIntent, then records the
 * count and first time.
 */
package com.samsung.accessory.goproviders.shealthproviders.upgrade;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SemSystemProperties;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.shealthproviders.mobileconnection.IntentDataConnection;
import com.samsung.accessory.goproviders.shealthproviders.upgrade.AppStateManager.StateManager;
import com.samsung.accessory.goproviders.shealthproviders.upgrade.AppStateManager.StateType;
import com.samsung.accessory.goproviders.shealthproviders.util.BrandNameUtils;
import com.samsung.accessory.goproviders.shealthproviders.util.GearTypeFinder;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Serves as a StateManager by holding mStateUpgrade and mStateInstall, but CheckTask, doAction and
 * showNotification read and write the flags through AppStateManager.getInstance() rather than
 * through these fields directly.
 */
public class UpgradeManager implements StateManager {
    /**
     * Static and shared by all instances; replaced each time checkUpdate reaches the end of a
     * result element.
     */
    private static IUpgradeManager manager = null;

    private static final String TAG = "SHealth_Provider - " + UpgradeManager.class.getSimpleName();

    /**
     * doInBackground returns this whatever the outcome, and onPostExecute does not look at it.
     */
    private static final int RESULT_SUCCESS = 1;
    /**
     * Every notification is posted under this one id, so a new one replaces the previous one
     * instead of stacking.
     */
    private static final int UNIQUE_NUMBER_FOR_NOTI = 9658;

    public static String SHEALTH_VERSION = "";
    /**
     * Compared against the string returned by getResultUpdateCheck; within this class only
     * RSP_UPDATABLE is tested.
     */
    public static final String RSP_NO_ID = "0";
    public static final String RSP_NOT_UPDATABLE = "1";
    public static final String RSP_UPDATABLE = "2";
    public static final String RSP_INVALID = "4";
    /**
     * Values for the source argument of showNotification; only SOURCE_FEATURE_BACKWARD makes it
     * write the throttling counters.
     */
    public static final int SOURCE_FEATURE_BACKWARD = 500;
    public static final int SOURCE_FEATURE_VOLT = 501;
    /**
     * isAvailableNoti allows a repeat only while the stored count is below this, so at most four
     * notifications are counted.
     */
    public static final int NOTI_MAX_COUNT = 4;
    public static String COUNT_NOTI_OCCURRED = "health_noti_count";
    private static String FIRST_NOTI_OCCURRED = "health_noti_time";
    /**
     * Loaded by doAction and used by showNotification to store count plus one, so a
     * SOURCE_FEATURE_BACKWARD notification relies on doAction having run first.
     */
    private int mNotiCount;
    private static SharedPreferences mSharedPrefs;
    /**
     * Thresholds in milliseconds measured from the first notification. For example, seven days is
     * 1000 x 60 x 60 x 24 x 7 = 604,800,000 ms. The 1000L literal keeps the math in long, because
     * thirty days, 2,592,000,000 ms, would overflow int.
     */
    private static final long DURATION_FOR_NOTI_0 = 1000L * 60 * 60 * 24 * 7;
    private static final long DURATION_FOR_NOTI_1 = 1000L * 60 * 60 * 24 * 14;
    private static final long DURATION_FOR_NOTI_2 = 1000L * 60 * 60 * 24 * 28;
    private static final long DURATION_FOR_NOTI_3 = 1000L * 60 * 60 * 24 * 30;
    /**
     * Static and filled once by the first constructor; entry i is the wait required before
     * notification number i + 2, that is, for stored count i + 1.
     */
    private static ArrayList<Long> mDurationList = new ArrayList<Long>();
    /**
     * Position equals the STORE index, so list order is the priority order: the first installed
     * store wins in checkInstalledPackage and getInstalledStore.
     */
    public static ArrayList<String> mStoreList = new ArrayList<String>();

    // Store/market index
    public static class STORE {
        /**
         * These indexes must stay in step with the positions in mStoreList and with the cases in
         * CheckTask and getIntent.
         */
        public static final int IDX_GALAXY_APPS = 0;
        public static final int IDX_GOOGLE_PLAY = IDX_GALAXY_APPS + 1;
        public static final int IDX_CN_360_STORE = IDX_GOOGLE_PLAY + 1;
        public static final int IDX_CN_BAIDU = IDX_CN_360_STORE + 1;
        public static final int IDX_CN_QQ = IDX_CN_BAIDU + 1;
        /**
         * Returned by getInstalledStore when none of the listed stores is installed;
         * showNotification shows a toast for it.
         */
        public static final int IDX_NO_AVAILABLE_STORE = -1;

        /**
         * Activity class name used with PKG_GALAXY_APPS to build the explicit component in
         * getIntent.
         */
        public static final String PKG_GALAXY_APPS_MAIN = "com.sec.android.app.samsungapps.Main";
        public static final String PKG_GALAXY_APPS = "com.sec.android.app.samsungapps";
        public static final String PKG_GOOGLE_PLAY = "com.android.vending";
        public static final String PKG_CN_360_STORE = "com.qihoo.appstore";
        public static final String PKG_CN_BAIDU = "com.baidu.appsearch";
        public static final String PKG_CN_QQ = "com.tencent.android.qqdownloader";
    }

    /**
     * onResult is invoked from CheckTask.doInBackground, so it runs on a worker thread, not the
     * main thread.
     */
    public interface OnAppUpdateListener {
        void onResult(boolean appUpdateResult, int requestTag);
    }

    private OnAppUpdateListener mUiListener = null;

    /**
     * Keeps the context for package, telephony and preference lookups. It fills the static lists
     * only when they are empty, so later instances reuse the same contents.
     */
    public UpgradeManager(Context appContext) {
        WLOG.d(TAG, "UpgradeManager(Context appContext)");
        mAppContext = appContext;

        if (mDurationList != null) {
            if (mDurationList.size() == 0) {
                mDurationList.add(0, DURATION_FOR_NOTI_0);
                mDurationList.add(1, DURATION_FOR_NOTI_1);
                mDurationList.add(2, DURATION_FOR_NOTI_2);
                mDurationList.add(3, DURATION_FOR_NOTI_3);
            }
        }

        if (mStoreList != null) {
            if (mStoreList.size() == 0) {
                mStoreList.add(0, STORE.PKG_GALAXY_APPS);
                mStoreList.add(1, STORE.PKG_GOOGLE_PLAY);
                mStoreList.add(2, STORE.PKG_CN_360_STORE);
                mStoreList.add(3, STORE.PKG_CN_BAIDU);
                mStoreList.add(4, STORE.PKG_CN_QQ);
            }
        }
    }

    /**
     * Only one listener is kept; registering replaces any earlier one.
     */
    public void registerAppUpdateListener(OnAppUpdateListener listener) {
        WLOG.d(TAG, "registerAppUpdateListener(OnAppUpdateListener l)");
        if (mUiListener != null) {
            mUiListener = null;
        }
        mUiListener = listener;
    }

    public void unregisterAppUpdateListener() {
        WLOG.d(TAG, "unregisterAppUpdateListener()");
        mUiListener = null;
    }

    /**
     * Sent as the versionCode query parameter and passed to the injector to choose how result
     * codes are read.
     */
    private String checkVersion = "4500000";

    private CheckTask mCheckTask = null;
    private Context mAppContext = null;
    private String mAppId = "";
    private String mResultCode = "";
    private String version = "";
    private String versionCode = "";
    /**
     * Guards the lazy choice of the SharedPreferences object stored in mSharedPrefs.
     */
    private final Object mSharedPrefsLockObject = new Object();

    /**
     * A non-empty queue means a check is in progress. CheckTask offers its index; the queue is
     * emptied in the finally block of checkUpdate or, for the non-Galaxy cases, inside the task.
     */
    private Queue<Integer> mRequestQueue = new LinkedBlockingQueue<Integer>();

    /**
     * Returns at once while a check is running. If no listed store is installed, no task starts
     * and the listener is never called.
     */
    public void checkInstalledPackage() {
        WLOG.d(TAG, "checkInstalledPackage()");
        if (mRequestQueue != null && mRequestQueue.size() > 0) {
            WLOG.d(TAG, "Server check is already in progress");
            return;
        }

        if (mPackageManager == null) {
            mPackageManager = mAppContext.getPackageManager();
        }

        // If, for example, both Galaxy Apps (0) and Google Play (1) are installed, type 0 is
        // chosen and the server check runs.
        for (int type = 0; type < mStoreList.size(); type++) {
            try {
                // Throws NameNotFoundException for a store that is not installed; the catch logs
                // it and the loop moves on to the next index.
                mPackageInfo = mPackageManager.getPackageInfo(mStoreList.get(type), 0);

                if (mPackageInfo != null) {

                    // Kept in a field so that doInBackground can cancel its own task through it.
                    mCheckTask = new CheckTask();
                    mCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, type);
                    return;
                }
            } catch (NameNotFoundException e) {
                WLOG.e(TAG, e.toString());
            }
        }
    }

    PackageManager mPackageManager = null;
    PackageInfo mPackageInfo = null;

    private class CheckTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            // Names the worker thread for logging while it runs; it is renamed again before
            // returning.
            Thread.currentThread().setName("AST:Upgrade-CheckTask");
            try {
                int type = params[0];

                // Marks the check as in progress for checkInstalledPackage.
                if (mRequestQueue != null) {
                    mRequestQueue.offer(type);
                    WLOG.d(TAG, "mRequestQueue.offer(type) mRequestQueue.size() : " + mRequestQueue.size());
                }

                switch (type) {
                    case STORE.IDX_GALAXY_APPS:
                        WLOG.d(TAG, "case STORE.IDX_GALAXY_APPS");

                        // Normalizes the model sent as deviceId: "SAMSUNG-SM-X" becomes "SM-X",
                        // and a model starting with "OMAP_SS" is replaced by the contents of
                        // /system/version.
                        String model = android.os.Build.MODEL;

                        if (model.startsWith("OMAP_SS")) {
                            model = readModelCMCC();
                        } else if (model.startsWith("SAMSUNG-")) {
                            model = model.substring("SAMSUNG-".length());
                        }

                        // The query carries the model, SIM country and network codes, sales code
                        // and SDK level; getCscVersion and readModelCMCC may throw IOException,
                        // which ends the task in the catch below.
                        String str = "http://vas.samsungapps.com/stub/stubUpdateCheck.as?";
                        str += "appId=com.sec.android.app.shealth";
                        str += "&versionCode=" + checkVersion;
                        str += "&deviceId=" + model;
                        str += "&mcc=" + getMCC();
                        str += "&mnc=" + getMNC();
                        str += "&csc=" + getCscVersion();
                        str += "&sdkVer=" + String.valueOf(Build.VERSION.SDK_INT);
                        str += "&pd=0";

                        WLOG.d(TAG, "request message : " + str.toString());
                        URL url = new URL(str);
                        // Blocks on the network here, on the worker thread.
                        String result = checkUpdate(url);

                        // Only "2" means an update is available; anything else, including "" when
                        // parsing failed, takes the fail branch.
                        if (RSP_UPDATABLE.equals(result)) {
                            // change flag
                            WLOG.d(TAG, "result success");
                            AppStateManager.
                                    getInstance().
                                    setState(StateType.Install, true);

                            // The task cancels itself. AsyncTask then calls onCancelled instead of
                            // onPostExecute, so mCheckTask keeps pointing to this task until
                            // checkInstalledPackage replaces it.
                            if (mCheckTask != null) {
                                if (!mCheckTask.isCancelled()) {
                                    mCheckTask.cancel(true);
                                }
                            }
                            // The listener receives the Install state read back from
                            // AppStateManager, with the store index as the tag.
                            if (mUiListener != null) {
                                mUiListener.onResult(AppStateManager.
                                        getInstance().
                                        getState(StateType.Install), STORE.IDX_GALAXY_APPS);
                            }
                        } else {
                            WLOG.d(TAG, "result fail");

                            if (mCheckTask != null) {
                                if (!mCheckTask.isCancelled()) {
                                    mCheckTask.cancel(true);
                                }
                            }
                        }
                        break;
                    // Google Play and the other stores get no server check: having the store
                    // installed is enough to set the Install state.
                    case STORE.IDX_GOOGLE_PLAY:
                        WLOG.d(TAG, "case STORE.IDX_GOOGLE_PLAY");
                        // change flag
                        AppStateManager.
                                getInstance().
                                setState(StateType.Install, true);

                        if (mCheckTask != null) {
                            if (!mCheckTask.isCancelled()) {
                                mCheckTask.cancel(true);
                            }
                        }
                        if (mUiListener != null) {
                            mUiListener.onResult(AppStateManager.
                                    getInstance().
                                    getState(StateType.Install), STORE.IDX_GOOGLE_PLAY);
                        }

                        // No checkUpdate call runs on this path, so the queue is emptied here to
                        // let the next check start.
                        if (mRequestQueue != null) {
                            if (mRequestQueue.size() > 0) {
                                mRequestQueue.clear();
                            }
                        }
                        break;

                    case STORE.IDX_CN_360_STORE:
                        WLOG.d(TAG, "case STORE.IDX_CN_360_STORE");
                        AppStateManager.getInstance().setState(StateType.Install, true);

                        if (mCheckTask != null) {
                            if (!mCheckTask.isCancelled()) {
                                mCheckTask.cancel(true);
                            }
                        }
                        if (mUiListener != null) {
                            mUiListener.onResult(AppStateManager.
                                    getInstance().
                                    getState(StateType.Install), STORE.IDX_CN_360_STORE);
                        }
                        if (mRequestQueue != null) {
                            if (mRequestQueue.size() > 0) {
                                mRequestQueue.clear();
                            }
                        }
                        break;

                    case STORE.IDX_CN_BAIDU:
                        WLOG.d(TAG, "case STORE.IDX_CN_BAIDU");
                        AppStateManager.getInstance().setState(StateType.Install, true);

                        if (mCheckTask != null) {
                            if (!mCheckTask.isCancelled()) {
                                mCheckTask.cancel(true);
                            }
                        }
                        if (mUiListener != null) {
                            mUiListener.onResult(AppStateManager.
                                    getInstance().
                                    getState(StateType.Install), STORE.IDX_CN_BAIDU);
                        }

                        if (mRequestQueue != null) {
                            if (mRequestQueue.size() > 0) {
                                mRequestQueue.clear();
                            }
                        }
                        break;

                    case STORE.IDX_CN_QQ:
                        WLOG.d(TAG, "case STORE.IDX_CN_QQ");
                        AppStateManager.getInstance().setState(StateType.Install, true);

                        if (mCheckTask != null) {
                            if (!mCheckTask.isCancelled()) {
                                mCheckTask.cancel(true);
                            }
                        }
                        if (mUiListener != null) {
                            mUiListener.onResult(AppStateManager.
                                    getInstance().
                                    getState(StateType.Install), STORE.IDX_CN_QQ);
                        }

                        if (mRequestQueue != null) {
                            if (mRequestQueue.size() > 0) {
                                mRequestQueue.clear();
                            }
                        }
                        break;
                }
            } catch (IOException e) {
                WLOG.e(TAG, e.toString());
            }
            Thread.currentThread().setName("AST:HLS");
            return RESULT_SUCCESS;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (mCheckTask != null) {
                mCheckTask = null;
            }
        }
    }

    /**
     * Pulls the reply with an XmlPullParser, storing the text of appId, resultCode, versionName
     * and versionCode in fields. It returns "" unless a closing result tag is reached and
     * UpgradeManagerInjector supplies an IUpgradeManager to map the result code.
     */
    private String checkUpdate(URL url) {
        WLOG.d(TAG, "checkUpdate() url : " + url);
        String rtn = "";
        InputStream is = null;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            is = url.openStream();

            parser.setInput(is, null);

            int parserEvent = parser.getEventType();
            String tag;

            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                switch (parserEvent) {
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();

                        // To take a tag's text, the parser is moved forward one event; the break
                        // then leaves the switch with parserEvent at TEXT, and the loop's next()
                        // moves past it.
                        if (tag.equals("appId")) {
                            parserEvent = parser.next();

                            if (parserEvent == XmlPullParser.TEXT) {
                                mAppId = parser.getText();
                            }
                            break;
                        }

                        if (tag.equals("resultCode")) {
                            parserEvent = parser.next();

                            if (parserEvent == XmlPullParser.TEXT) {
                                mResultCode = parser.getText();
                                WLOG.d(TAG, "resultCode : " + mResultCode);
                            }
                            break;
                        }

                        if (tag.equals("versionName")) {
                            parserEvent = parser.next();

                            if (parserEvent == XmlPullParser.TEXT) {
                                version = parser.getText();
                                WLOG.d(TAG, "versionName : " + version);
                            }
                            break;
                        }

                        if (tag.equals("versionCode")) {
                            parserEvent = parser.next();

                            if (parserEvent == XmlPullParser.TEXT) {
                                versionCode = parser.getText();

                                // Pads the code to ten digits, for example "5000123" becomes
                                // "0005000123". Non-numeric text throws NumberFormatException,
                                // which the outer catch turns into an early return.
                                int code = Integer.parseInt(versionCode);
                                versionCode = String.format("%010d", code);
                                WLOG.d(TAG, "(changed)versionCode : " + versionCode);
                            }
                            break;
                        }
                        break;
                }

                // Checked after the switch on whatever event parserEvent holds at that point, so
                // closing tags of the captured elements pass through here too.
                if (parserEvent == XmlPullParser.END_TAG) {
                    tag = parser.getName();
                    if (tag.equals("result")) {
                        WLOG.d(TAG, "checkUpdate() appId : " + mAppId + ", resultCode : " + mResultCode);

                        if (UpgradeManagerInjector.getInstance() != null) {
                            // The result code is mapped only when the result element closes, by
                            // which time the earlier child tags have filled the fields.
                            manager = UpgradeManagerInjector.getInstance().getUpdateCheck(checkVersion);
                            rtn = manager.getResultUpdateCheck(mResultCode);
                        }
                    }
                }

                parserEvent = parser.next();
            }
        } catch (Exception e) {
            WLOG.i(TAG, "checkUpdate exception occures: " + e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                WLOG.e(TAG, e.toString());
            }

            // Emptied whether or not the request succeeded, so a failed check does not block later
            // calls to checkInstalledPackage.
            if (mRequestQueue != null) {
                if (mRequestQueue.size() > 0) {
                    WLOG.d(TAG, "before clear mRequestQueue.size() : " + mRequestQueue.size());
                    mRequestQueue.clear();
                }
            }
        }

        return rtn;
    }

    /**
     * Returns the first three characters of the SIM operator string. For example, "45005" gives
     * "450". Both branches of the switch do the same thing, and the result is "" when there is no
     * SIM operator.
     */
    private String getMCC() {
        TelephonyManager telMgr = (TelephonyManager) mAppContext.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = "";
        String mcc = "";

        if (telMgr != null) {
            networkOperator = telMgr.getSimOperator();
            switch (telMgr.getPhoneType()) {
                case TelephonyManager.PHONE_TYPE_NONE:
                    if (networkOperator != null && networkOperator.length() != 0) {
                        mcc = networkOperator.substring(0, 3);
                    } else {
                        mcc = "";
                    }
                    break;

                default:
                    networkOperator = telMgr.getSimOperator();

                    if (networkOperator != null && networkOperator.length() != 0) {
                        mcc = networkOperator.substring(0, 3);
                    } else {
                        mcc = "";
                    }
                    break;
            }
        }

        return mcc;
    }

    /**
     * Returns the rest of the SIM operator string after the first three characters. For example,
     * "45005" gives "05", and the result is "" when there is none.
     */
    private String getMNC() {
        String networkOperator = "";
        String mnc = "";
        TelephonyManager telMgr = (TelephonyManager) mAppContext.getSystemService(Context.TELEPHONY_SERVICE);

        if (telMgr != null) {
            networkOperator = telMgr.getSimOperator();

            if (networkOperator != null && networkOperator.length() != 0) {
                mnc = networkOperator.substring(3);
            }
        }

        return mnc;
    }

    /**
     * Case-insensitive match, so "Samsung" and "samsung" both count.
     */
    private boolean isSamsungDevice() {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer != null) {
            return manufacturer.toLowerCase().contains("samsung");
        }
        return false;
    }

    /**
     * On API 24 and later on Samsung devices, returns the system sales code, or "NONE" when it is
     * empty. Otherwise it returns the first three bytes of /system/csc/sales_code.dat, "WIFI" when
     * that file is absent, or "FAIL" when nothing is read.
     */
    private String getCscVersion() throws IOException {
        String csc = "FAIL";
        if (Build.VERSION.SDK_INT >= 24 && isSamsungDevice()) {
            csc = android.os.SemSystemProperties.getSalesCode();
            if (csc == null || csc.isEmpty()) {
                csc = "NONE";
            }
            return csc;
        }

        File file = new File("/system/csc/sales_code.dat");
        if (!file.exists()) {
            csc = "WIFI";
        } else {
            // Opened outside the try, so an open failure propagates as IOException to the caller.
            InputStream in = new FileInputStream(file);

            try {
                byte[] buffer = new byte[20];

                if (in.read(buffer) > 0) {
                    csc = new String(buffer, 0, 3);
                }
            } catch (Exception e) {
                WLOG.e(TAG, "getCsc ex");
            } finally {
                in.close();
            }
        }

        return csc;
    }

    private boolean mStateUpgrade, mStateInstall;

    @Override
    public boolean getState(StateType type) {
        boolean flag = false;

        switch (type) {
            case Upgrade:
                WLOG.d(TAG, "Upgrade Scenario getState()" + " state = " + mStateUpgrade);
                flag = mStateUpgrade;
                break;
            case Install:
                WLOG.d(TAG, "Install Scenario getState()" + " state = " + mStateInstall);
                flag = mStateInstall;
                break;
        }

        return flag;
    }

    @Override
    public void setState(StateType type, boolean state) {
        switch (type) {
            case Upgrade:
                WLOG.d(TAG, "Upgrade Scenario : " + state);
                mStateUpgrade = state;
                break;
            case Install:
                WLOG.d(TAG, "Install Scenario : " + state);
                mStateInstall = state;
                break;
        }
    }

    @Override
    public void doAction(Context context, int tag) {
        // Prefers the SharedPreferences object held by IntentDataConnection; the default
        // preferences are used only when that one is null.
        synchronized (mSharedPrefsLockObject) {
            if (IntentDataConnection.mSharedPreferences == null) {
                WLOG.d(TAG, "IntentDataConnection.mSharedPreferences is null");
                mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            } else {
                mSharedPrefs = IntentDataConnection.mSharedPreferences;
            }
        }

        long firstTime = mSharedPrefs.getLong(FIRST_NOTI_OCCURRED, 0);
        WLOG.d(TAG, "First noti time : " + firstTime);
        mNotiCount = mSharedPrefs.getInt(COUNT_NOTI_OCCURRED, 0);

        // When the throttle refuses, both flags are cleared so that a later notification starts
        // from a clean state.
        if (isAvailableNoti(firstTime, mNotiCount)) {
            showNotification(context, tag, SOURCE_FEATURE_BACKWARD);
        } else {
            WLOG.d(TAG, "notification cannot be showed!");
            AppStateManager.getInstance().setState(StateType.Upgrade, false);
            AppStateManager.getInstance().setState(StateType.Install, false);
        }
    }

    /**
     * A first notification, meaning a stored time or count of 0, is always allowed. Otherwise the
     * time since the first one must lie between 0 and 30 days; a negative gap, such as after the
     * clock moves back, refuses it.
     */
    private boolean isAvailableNoti(long firstTime, int count) {
        if (firstTime == 0 || count == 0) {
            WLOG.d(TAG, "isAvailableNoti(), firstTime");
            return true;
        } else {
            synchronized (mSharedPrefsLockObject) {
                if (mSharedPrefs == null) {
                    mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);
                }
            }
        }

        // Uses wall-clock time, the same clock that showNotification stores.
        long currentTime = System.currentTimeMillis();
        long duration = currentTime - firstTime;
        if (duration < 0 || duration > DURATION_FOR_NOTI_3) {
            return false;
        }

        // Thresholds are tried in list order (7, 14, 28, 30 days) and the entry for the current
        // count decides the result. For example, 10 days after the first notification with
        // count 1, the 7-day entry matches at i = 0 and a notification is allowed; at 3 days no
        // entry matches and the result is false.
        for (int i = 0; i < mDurationList.size(); i++) {
            if (duration >= mDurationList.get(i) && count == i + 1) {
                // Count 2 at 20 days matches the 14-day entry at i = 1 and is allowed; count 3
                // needs 28 days. Count 4 matches the 30-day entry only at exactly 30 days, and
                // then fails here because 4 is not below NOTI_MAX_COUNT.
                if ((count < NOTI_MAX_COUNT)
                        && (count == i + 1)) {

                    WLOG.d(TAG, "isAvailableNoti(), count : " + count);
                    return true;
                } else {
                    return false;
                }
            }
        }

        // Reached when the count's threshold has not passed yet, for example count 2 after 10
        // days.
        return false;
    }

    /**
     * Reads up to 128 bytes of /system/version as the model name and keeps them as read. It
     * returns "" when the path is not a regular file, cannot be opened, or is empty.
     */
    private static String readModelCMCC() throws IOException {
        String name = "";
        String modelFile = "/system/version";
        File file = new File(modelFile);

        if (file.isFile()) {
            InputStream in;
            try {
                in = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                WLOG.i(TAG, "readModelCMCC exception occures: " + e);
                return name;
            }

            try {
                byte[] buffer = new byte[128];
                int len = in.read(buffer);

                if (len > 0) {
                    name = new String(buffer, 0, len);
                }
            } catch (Exception e) {
                WLOG.i(TAG, "readModelCMCC exception occures: " + e);
            } finally {
                in.close();
            }

        }

        return name;
    }

    /**
     * Synchronized, so concurrent callers post and update the counters one at a time. It returns
     * early without touching the flags when the context or the app name is null.
     */
    public synchronized void showNotification(Context context, int tag, int source) {
        WLOG.d(TAG, "showNotification() source : " + source);
        if (context == null) {
            WLOG.e(TAG, "context is null");
            return;
        }

        // Processing continues after the toast. getIntent(-1) matches no case, so the
        // notification's intent has no package, component or data set.
        if (tag == -1) {
            Toast.makeText(context, "There is no available store", Toast.LENGTH_SHORT).show();
            WLOG.d(TAG, "No installed store");
        }

        NotificationCompat.Builder compatBuilder = new NotificationCompat.Builder(context);
        int resIdText = 0;
        compatBuilder.setSmallIcon(R.drawable.quickpanel_sub_ic_app);
        compatBuilder.setWhen(System.currentTimeMillis());
        // From Android O, a notification must name a channel, or it is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            compatBuilder.setChannelId("a.GENERAL_NOTIFICATION_CHANNEL_ID");
        }

        String appName = BrandNameUtils.getAppName();
        if (null == appName) {
            WLOG.e(TAG, "App name is null");
            return;
        } else {
            compatBuilder.setContentTitle(appName);
        }

        // The Upgrade flag chooses the update wording and otherwise the install wording. The
        // string variant depends on whether the brand app name equals the actionbar_title_shealth
        // resource, and GearTypeFinder.fixedName fills the format placeholder.
        if (AppStateManager.getInstance() != null
                && AppStateManager.
                getInstance().
                getState(StateType.Upgrade)) {
            if (appName.equals(context.getResources().getString(R.string.actionbar_title_shealth))) {
                resIdText = R.string.update_Shealth;
            } else {
                resIdText = R.string.update_samsung_health;
            }
            compatBuilder.setContentText(String.format(context.getString(resIdText), GearTypeFinder.fixedName));
            compatBuilder.
                    setStyle(new NotificationCompat.BigTextStyle().bigText(
                            String.format(context.getString(resIdText), GearTypeFinder.fixedName)));

        } else {
            if (appName.equals(context.getResources().getString(R.string.actionbar_title_shealth))) {
                resIdText = R.string.install_Shealth;
            } else {
                resIdText = R.string.install_samsung_health;
            }
            compatBuilder.setContentText(String.format(context.getString(resIdText), GearTypeFinder.fixedName));
            compatBuilder.
                    setStyle(new NotificationCompat.BigTextStyle().bigText(
                            String.format(context.getString(resIdText), GearTypeFinder.fixedName)));
        }

        compatBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        Intent launcherintent = getIntent(tag);
        launcherintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for each notification
        // and replaces its extras with the newest intent's.
        PendingIntent contentIntent =
                PendingIntent.getActivity(context, 0, launcherintent, PendingIntent.FLAG_UPDATE_CURRENT);

        compatBuilder.setContentIntent(contentIntent);
        compatBuilder.setAutoCancel(true);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(UNIQUE_NUMBER_FOR_NOTI, compatBuilder.build());
        WLOG.d(TAG, "Showing notification!");
        // Both flags are reset once posted, so the next notification uses the install text unless
        // Upgrade is set again.
        AppStateManager.getInstance().setState(StateType.Upgrade, false);
        AppStateManager.getInstance().setState(StateType.Install, false);

        // Only SOURCE_FEATURE_BACKWARD notifications count toward the limits checked by
        // isAvailableNoti.
        if (source == SOURCE_FEATURE_BACKWARD) {
            synchronized (mSharedPrefsLockObject) {
                if (mSharedPrefs == null) {
                    WLOG.d(TAG, "mSharedPreferences is null");
                    mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                }
            }

            // Save data into shared preference
            if (mNotiCount == 0) {
                // The first time is written only when the loaded count was 0, so the 7, 14, 28 and
                // 30-day gaps always count from the first notification.
                mSharedPrefs.edit().putLong(FIRST_NOTI_OCCURRED, System.currentTimeMillis()).apply();
            }
            mSharedPrefs.edit().putInt(COUNT_NOTI_OCCURRED, mNotiCount + 1).apply();
        }
    }

    /**
     * Galaxy Apps gets an explicit component with direct-call extras naming the health app. Every
     * other known store gets a market details URI limited to that store's package. An unknown
     * index, such as -1, leaves the intent with no target.
     */
    public Intent getIntent(int storeType) {
        WLOG.d(TAG, "getIntent() storeType : " + storeType);
        Intent launcherintent = new Intent();
        switch (storeType) {
            case STORE.IDX_GALAXY_APPS:
                // launch samsungapps.Main in directcall mode
                launcherintent.setComponent(new ComponentName(STORE.PKG_GALAXY_APPS, STORE.PKG_GALAXY_APPS_MAIN));
                launcherintent.setPackage(STORE.PKG_GALAXY_APPS);
                launcherintent.putExtra("directcall", true);
                launcherintent.putExtra("CallerType", 1);
                launcherintent.putExtra("GUID", "com.sec.android.app.shealth");
                break;

            case STORE.IDX_GOOGLE_PLAY:
                // set package name to google play store.
                launcherintent.setData(Uri.parse("market://details?id=com.sec.android.app.shealth"));
                launcherintent.setPackage(STORE.PKG_GOOGLE_PLAY);
                break;

            case STORE.IDX_CN_360_STORE:
                // set package name to 360 app store.
                launcherintent.setData(Uri.parse("market://details?id=com.sec.android.app.shealth"));
                launcherintent.setPackage(STORE.PKG_CN_360_STORE);
                break;

            case STORE.IDX_CN_BAIDU:
                // set package name to Baidu app store.
                launcherintent.setData(Uri.parse("market://details?id=com.sec.android.app.shealth"));
                launcherintent.setPackage(STORE.PKG_CN_BAIDU);
                break;

            case STORE.IDX_CN_QQ:
                // set package name to Tencent app store.
                launcherintent.setData(Uri.parse("market://details?id=com.sec.android.app.shealth"));
                launcherintent.setPackage(STORE.PKG_CN_QQ);
                break;
        }

        // Needed because the intent is started through a PendingIntent rather than from an
        // activity.
        launcherintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        WLOG.d(TAG, "getIntent() intent : " + launcherintent.toString());
        return launcherintent;
    }

    /**
     * Uses the same priority order as checkInstalledPackage but returns immediately, with no
     * network request: the index of the first installed store, or IDX_NO_AVAILABLE_STORE.
     */
    public int getInstalledStore() {
        WLOG.d(TAG, "getInstalledStore()");
        if (mPackageManager == null) {
            mPackageManager = mAppContext.getPackageManager();
        }

        for (int type = 0; type < mStoreList.size(); type++) {
            try {
                PackageInfo info = mPackageManager.getPackageInfo(mStoreList.get(type), 0);

                if (info != null) {
                    return type;
                }
            } catch (NameNotFoundException e) {
                WLOG.e(TAG, e.toString());
            }
        }
        return STORE.IDX_NO_AVAILABLE_STORE;
    }
}
