/*
 * Sets up process-wide state when the app starts. It creates notification channels and a
 * per-process WebView data directory, then kills its own process if the package is disabled.
 * Otherwise it initializes common features, the crash handler, activity lifecycle callbacks and
 * analytics, and then branches on the process name: the ":plugin" process gets a light init, the
 * main process a full one. The static Context, the background handler thread and the cached
 * launcher package name are shared by the static helpers. setInstance must run before
 * getAppContext or getTuhmPackageName can return anything useful.
 */
package com.samsung.android.gearoplugin;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import com.samsung.accessory.goproviders.GoProviderApplication;
import com.samsung.accessory.saproviders.SAProvidersApp;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.fotaprovider.FotaProviderApplication;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.channel.ChannelHelper;
import com.samsung.android.hostmanager.service.ServiceHelper;
import com.samsung.android.hostmanager.sharedlib.log.LongLifeLogger;
import com.samsung.android.sdk.smp.SmpActivityLifecycleCallbacks;
import com.samsung.context.sdk.samsunganalytics.Configuration;
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics;
import com.sec.android.diagmonagent.log.provider.DiagMonSDK;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HostManagerApplication extends Application {
    private static final String TAG = "HostManagerApplication";
    private static final String TUHM_PACKAGE_NAME_PREFIX = "com.samsung.android.app.watchmanager";
    private static Context instance;
    public static final int PERMISSION_CHECK_TIMER_CYCLE = 1000;
    public static final int PERMISSION_CHECK_TIMER_MAX = 50000;
    /**
     * Assigned on the background thread once its looper is ready and read from other threads,
     * hence volatile. Until then it is null, and the post helpers return false.
     */
    private static volatile Handler mSecHandler = null;
    private static String mTuhmPackageName = null;

    static {
        // Runs when the class is first loaded, so the thread exists before onCreate. The handler,
        // though, appears only after onLooperPrepared, which may be slightly later.
        HandlerThread mSecThread = new HandlerThread(TAG) {
            @Override
            protected void onLooperPrepared() {
                HostManagerApplication.mSecHandler = new Handler(getLooper());
            }
        };
        mSecThread.start();
    }

    /**
     * Returns false both while the handler is not yet created and when Handler.post itself refuses
     * the runnable.
     */
    public static boolean runOnSecThread(Runnable r) {
        return mSecHandler != null ? mSecHandler.post(r) : false;
    }

    /**
     * Same as the single-argument version, but the runnable runs after delayMillis on the
     * background thread.
     */
    public static boolean runOnSecThread(Runnable r, long delayMillis) {
        return mSecHandler != null ? mSecHandler.postDelayed(r, delayMillis) : false;
    }

    /**
     * Drops any still-pending posts of this exact runnable, and does nothing if the handler was
     * never created.
     */
    public static void removeFromSecHandler(Runnable r) {
        if (mSecHandler != null) {
            mSecHandler.removeCallbacks(r);
        }
    }

    /**
     * Only onCreate calls this, and only in the main or ":plugin" process; any other process keeps
     * instance null.
     */
    public static void setInstance(Context context){
        instance = context;
    }

    /**
     * Shared init for both handled processes: on O and later it starts the service through the
     * notification-permission path, then the two managers. It then deletes a fixed list of channel
     * ids, none of which equals an id registered in createNotificationChannel.
     */
    public static void init(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ServiceHelper.startServiceAfterNotiPermission(context);
        }
        ICHostManager.getInstance().init(context);
        NSHostManager.getInstance().init(context);
        ChannelHelper.deleteNotificationChannel(context, "com.samsung.android.hostmanager.channelid.a.GENERAL_NOTIFICATION_CHANNEL_ID");
        ChannelHelper.deleteNotificationChannel(context, "com.samsung.android.hostmanager.channelid.b.SOFTWARE_UPDATES_CHANNEL_ID");
        ChannelHelper.deleteNotificationChannel(context, "com.samsung.android.hostmanager.channelid.e.DEVICE_CONNECTED_CHANNEL_ID");
        ChannelHelper.deleteNotificationChannel(context, "com.samsung.android.hostmanager.channelid.c.CONTENT_TRANSFERRED_CHANNEL_ID");
        ChannelHelper.deleteNotificationChannel(context, "com.samsung.android.hostmanager.channelid.d.BNR_CHANNEL_ID");
        ChannelHelper.deleteNotificationChannel(context, "com.samsung.android.hostmanager.channelid.f.NOTIFCATION_DELAYS_CHANNEL_ID");
        ChannelHelper.deleteNotificationChannel(context, "SAService");
        ChannelHelper.deleteNotificationChannel(context, "com.samsung.android.hostmanager.channelid.g.RUNTIME_PERMISSION_CHANNEL_ID");
        ChannelHelper.deleteNotificationChannel(context, "f.NOTIFCATION_DELAYS_CHANNEL_ID");
        ChannelHelper.deleteNotificationChannel(context, "g.IMPORTANT_NOTICES");
        ChannelHelper.deleteNotificationChannel(context, "q.SYNC_DO_NOT_DISTURB");
    }

    @Override
    protected void attachBaseContext(Context base) {
        Log.i(TAG, "attachBaseContext starts");
        super.attachBaseContext(base);
        // Installing MultiDex here, after super.attachBaseContext, loads secondary dex files
        // before onCreate touches classes that may live in them.
        MultiDex.install(this);
        Log.i(TAG, "attachBaseContext ends");
    }
    public void initSmp() {
        Log.i(TAG, "initSmp");
        // Registering with the Application makes these callbacks receive lifecycle events of every
        // activity in this process.
        SmpActivityLifecycleCallbacks callback = new SmpActivityLifecycleCallbacks();
        registerActivityLifecycleCallbacks(callback);
    }

    /**
     * Configures the analytics library with the tracking id from BuildConfig, a fixed version
     * string and an automatic device id. It then gives the diagnostics SDK its default
     * configuration and turns on its uncaught-exception logging.
     */
    private void initSALogging() {
        Log.i(TAG, "initSALogging() starts...");

        Configuration configuration = new Configuration()
                .setTrackingId(BuildConfig.SA_TRACKING_ID)
                .setVersion("2.8.1")
                .enableAutoDeviceId();

        SamsungAnalytics.setConfiguration(this, configuration);

        DiagMonSDK.setDefaultConfiguration(this, BuildConfig.SA_DIAGMON_PLUGIN_ID);
        DiagMonSDK.enableUncaughtExceptionLogging(this);
    }

    @Override
    public void onCreate() {
        Log.i(TAG,"GearOPlugin::G1G2swtich::IU:: HMApplication is onCreate()");
        super.onCreate();
        // These two steps run before the enabled check, so they happen in every process, even one
        // about to be killed.
        createNotificationChannel(this);
        setWebViewDataDirectorySuffix();
        if (!HostManagerUtils.isApplicationEnabled(this, this.getPackageName())) {
            Log.i(TAG,"GearOPlugin::G1G2swtich::IU:: package is disabled state.");
            // A disabled package stops here: no feature, logging or process-specific init has run.
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            Log.i(TAG,"GearOPlugin::G1G2swtich::IU:: package is Enabled state.");
            FeatureUtil.init(this);
            HMApplication.initBugReport(this);
            initExceptionHandler();
            initSmp();
            initSALogging();

            int pid = android.os.Process.myPid();
            String processName = getAppName(this, pid);
            Log.i(TAG,"processName = " + processName);
            // For a package "p", the UI process is "p:plugin" and the main one is "p". Any other
            // name, or a null from getAppName, makes both flags false, and only the common init
            // above runs.
            boolean isHMUI = (this.getPackageName() + ":plugin").equals(processName);
            boolean isHM = getPackageName().equals(processName);

            Log.i(TAG,"isHMUI = " + isHMUI);
            Log.i(TAG,"isHM = " + isHM);

            if (isHMUI) {
                Log.i(TAG,"G1G2swtich::IU:: HMApplication is onCreate() plugin process   QUITE");
                setInstance(this);
                init(this);
            } else if(isHM){
                Log.i(TAG,"G1G2swtich::IU:: HMApplication is onCreate() process   QUITE");
                // The main process does all of the plugin process's work plus logger setup, the
                // unlock wait and the provider inits, in this order.
                LongLifeLogger.initLongLifeLog("GearP", BuildConfig.GEAR_PACKAGE_NAME);
                setInstance(this);

                // getAppContext already returns this because setInstance ran on the line before.
                // On non-FBE devices from N on, init waits here for the user unlock.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !FileEncryptionUtils.isFBEDevice(getAppContext())){
                    permissionCheckTimer(getAppContext());
                }
                init(this);
                HMApplication.init(this);
                GoProviderApplication.init(this);
                SAProvidersApp.init(this);
                FotaProviderApplication.init(this);
            }
        }
    }

    /**
     * Spins on the calling thread without sleeping, checking the unlock state once per second
     * until it unlocks or 50 000 ms pass. Starting at time T, checks happen near T, T+1000 and so
     * on up to T+50000, so at most 51. Nothing is returned; the caller continues either way.
     */
    private void permissionCheckTimer(Context context){
        int count = 0;
        final long PERMISSION_CHECK_THRESHOLD = System.currentTimeMillis() + PERMISSION_CHECK_TIMER_MAX;
        long wakingTime = System.currentTimeMillis();
        Log.i(TAG, "permissionCheckTimer - START");
        while (wakingTime <= PERMISSION_CHECK_THRESHOLD) {
            if(wakingTime > System.currentTimeMillis()) {
                // Busy-waits until the clock reaches the next scheduled check.
                continue;
            }
            if(FileEncryptionUtils.isUserUnlocked(context)) {
                Log.i(TAG, "permissionCheckTimer - UNLOCK");
                break;
            }
            wakingTime += PERMISSION_CHECK_TIMER_CYCLE;
            count++;
            Log.i(TAG, "permissionCheckTimer - count : " + count);
        }
        Log.i(TAG, "permissionCheckTimer - STOP");
    }

    /**
     * Returns null until onCreate's process branch sets it.
     */
    public static Context getAppContext(){
        return instance;
    }

    /**
     * The first match is cached, so later calls skip the package query. It scans launcher
     * activities in query order and takes the first package whose name contains the prefix. A
     * NullPointerException while reading an entry skips to the next entry.
     */
    public static String getTuhmPackageName() {
        if ((mTuhmPackageName != null) && !mTuhmPackageName.isEmpty()) {
            return mTuhmPackageName;
        } else if (instance != null) {
            PackageManager pkgManager = instance.getPackageManager();
            if (pkgManager != null) {
                Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                List<ResolveInfo> installedApps = pkgManager.queryIntentActivities(launchIntent, 0);
                if (installedApps != null) {
                    for (ResolveInfo lainfo : installedApps) {
                        try {
                            String packageName = lainfo.activityInfo.applicationInfo.packageName;
                            if (packageName.contains(TUHM_PACKAGE_NAME_PREFIX)) {
                                Log.i(TAG, "getTuhmPackageName() set tUHM package name : " + packageName);
                                mTuhmPackageName = packageName;
                                return mTuhmPackageName;
                            }
                        }
                        catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // this is unexpected case
        // it should return default tuhm package name
        Log.i(TAG, "getTuhmPackageName() unexpected case ... it will return default package name");
        // The fallback is the prefix itself and is not cached, so the next call searches again.
        return TUHM_PACKAGE_NAME_PREFIX;
    }

    /**
     * Only on O and later: it builds eight channels with localized names from string resources and
     * the importances shown, then registers them in one batch.
     */
    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ArrayList<NotificationChannel> channelList = new ArrayList<>();

            channelList.add(ChannelHelper.createChannel(context.getString(R.string.notification_channel_general_notifications),
                    "a.GENERAL_NOTIFICATION_CHANNEL_ID", NotificationManager.IMPORTANCE_DEFAULT));

            channelList.add(ChannelHelper.createChannel(context.getString(R.string.notification_channel_software_updates),
                    "b.SOFTWARE_UPDATES_CHANNEL_ID", NotificationManager.IMPORTANCE_LOW));

            channelList.add(ChannelHelper.createChannel(context.getString(R.string.notification_channel_content_transferred),
                    "c.CONTENT_TRANSFERRED_CHANNEL_ID", NotificationManager.IMPORTANCE_MIN));

            channelList.add(ChannelHelper.createChannel(context.getString(R.string.notification_channel_backup_and_restore),
                    "d.BNR_CHANNEL_ID", NotificationManager.IMPORTANCE_LOW));

            channelList.add(ChannelHelper.createChannel(context.getString(R.string.notification_channel_device_disconnected),
                    "e.DEVICE_DISCONNECTED_CHANNEL_ID", NotificationManager.IMPORTANCE_DEFAULT));

            channelList.add(ChannelHelper.createChannel(context.getString(R.string.marketing_information_text),
                    "ppmt_marketing_cid", NotificationManager.IMPORTANCE_LOW));

            channelList.add(ChannelHelper.createChannel(context.getString(R.string.sync_do_not_disturb_title),
                    "h.SYNC_DO_NOT_DISTURB", NotificationManager.IMPORTANCE_LOW));

            channelList.add(ChannelHelper.createChannel(context.getString(R.string.notification_channel_other_notifications),
                    "r.OTHER_NOTIFICATIONS", NotificationManager.IMPORTANCE_LOW));

            ChannelHelper.createChannels(context, channelList);
        }
    }

    public void onTerminate(){
        // The providers are terminated before the base class.
        SAProvidersApp.terminate(this);
        FotaProviderApplication.terminate(this);
        super.onTerminate();
    }

    /**
     * Linear search of the running processes for pID. It returns null when the list is null or
     * nothing matches, and it ignores an exception from any single entry.
     */
    private String getAppName(Context context, int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l == null ? null : l.iterator();
        while (i != null && i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pID) {
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }

    private void initExceptionHandler() {
        Log.i(TAG, "Init AppRate ExceptionHandler");
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The instanceof check stops a second call in the same process from wrapping an
        // ExceptionHandler inside another. The previous default handler and this app are passed to
        // the new handler's constructor.
        if (!(defaultHandler instanceof ExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(defaultHandler, this));
        }
    }

    /**
     * From P on, each process using WebView needs its own data directory, and the suffix must be
     * set before WebView is first used, which is why onCreate calls this early. The main process,
     * matched case-insensitively, keeps the default; "p:plugin" gets the suffix "p:plugin". Any
     * exception is logged, not rethrown.
     */
    private void setWebViewDataDirectorySuffix() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                int pid = android.os.Process.myPid();
                String processName = getAppName(this, pid);
                String packageName = getPackageName();
                if (!packageName.equalsIgnoreCase(processName)) {
                    Log.i(TAG, "setWebViewDataDirectorySuffix-set " + processName);
                    WebView.setDataDirectorySuffix(processName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "setWebViewDataDirectorySuffix-" + e.getMessage());
        }
    }
}
