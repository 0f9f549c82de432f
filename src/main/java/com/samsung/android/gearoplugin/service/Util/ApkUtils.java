/*
 * Installs, checks, uninstalls and launches the watch pay companion app on the phone.
 * validateSignature checks a downloaded archive against the registered package name, the installed
 * version and an expected signature string before install is called. install picks one of two
 * paths. Where isSamsungDevice is true from Lollipop on, it hands the file to
 * SpayPackageInstaller, which reports to the listener itself. Otherwise it calls the two-argument
 * install and, if that returns true, calls the listener on a matching package broadcast or after a
 * 120-second timeout, whichever handles the pending item first. The pending item, the receiver and
 * the timeout are statics guarded by mSyncObj, so one fallback install is tracked at a time.
 */
package com.samsung.android.gearoplugin.service.Util;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.samsung.android.app.watchmanager.plugin.libfactory.pm.PackageInstallerFactory;
import com.samsung.android.app.watchmanager.plugin.libinterface.pm.PackageInstallerInterface;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.service.GearPayPluginService;
import com.samsung.android.gearoplugin.service.GearPayUpdateUtils;
import com.samsung.android.gearoplugin.service.Log;
import com.samsung.android.gearoplugin.service.galaxyapps.AppStoreVersionManager;
import com.samsung.android.gearoplugin.service.galaxyapps.AppType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class ApkUtils {
    private static final String TAG = "ApkUtils";
    public static final String PLAY_STORE_PACKAGE = "com.android.vending";
    public static final String LAUNCH_CA_FROM_GM = "gearsamsungpay://launch?action=start_from_gearmanager";

    /**
     * Seconds; multiplied by 1000 where the fallback timeout is scheduled, giving 120000 ms.
     */
    public static final int INSTALL_TIMEOUT = 120; //120sec

    /**
     * Lock for sApkInstallItem and for registering and unregistering the receiver, shared by the
     * install path, the broadcast receiver and the timeout task.
     */
    private static Object mSyncObj = new Object();

    /**
     * Built lazily on the first fallback install and then reused; the "package" data scheme is
     * what lets package broadcasts, whose data has the form package:<name>, reach the receiver.
     */
    private static IntentFilter sPackageUpdateFilter = null;
    /**
     * Registered only while a fallback install is pending. On an ADDED or REPLACED broadcast for
     * the pending package it cancels the timeout, reports to the listener, clears the pending
     * item and unregisters itself.
     */
    private static BroadcastReceiver mPackageUpdateBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // ADDED and REPLACED fall through into the REMOVED case, which only breaks, so REMOVED
            // broadcasts are ignored.
            switch (action) {
                case Intent.ACTION_PACKAGE_ADDED:
                case Intent.ACTION_PACKAGE_REPLACED: {
                    String installMetaData = intent.getDataString();
                    Log.d(TAG, "Package has been added or replaced");
                    Log.d(TAG, "Intent data: " + intent.getDataString());

                    synchronized (mSyncObj) {
                        // The match is a substring test on the broadcast's data string; events for
                        // other packages are ignored and leave the receiver registered.
                        if (sApkInstallItem != null && installMetaData.contains(sApkInstallItem.packageName)) {
                            // The timeout was scheduled under the same TAG key; even if it still
                            // runs, it finds sApkInstallItem null after this block and does
                            // nothing.
                            ScheduleExecutor.cancelSchedule(TAG);

                            // The listener is weakly held and may already be collected; the item
                            // is cleared and the receiver unregistered either way.
                            SpayPackageInstaller.Listener listener = sApkInstallItem.listener.get();
                            if (listener == null) {
                                Log.e(TAG, "The listener of '" + sApkInstallItem.packageName + "' is expired");
                            } else {
                                if (installMetaData.contains(sApkInstallItem.packageName)) {
                                    Log.d(TAG, "Found listener of '" + sApkInstallItem.packageName + "'. Call it");
                                    // Success is reported as (true, 0); the timeout path reports
                                    // (false, 1).
                                    listener.onResult(true, 0);
                                }
                            }
                            sApkInstallItem = null;
                            // Unregistering here keeps the receiver live only between the install
                            // and the matching package event.
                            context.unregisterReceiver(this);
                        }
                    }
                }

                case Intent.ACTION_PACKAGE_REMOVED:
                    break;
            }
        }
    };

    /**
     * The single pending fallback install, or null when none is pending; each new fallback install
     * overwrites it.
     */
    private static ApkInstallItem sApkInstallItem;

    /**
     * Pairs the package name to wait for with a weak reference to the caller's listener, so a
     * pending install does not keep the listener reachable.
     */
    private static class ApkInstallItem {
        String packageName;
        WeakReference<SpayPackageInstaller.Listener> listener;
        public ApkInstallItem(String packageName, SpayPackageInstaller.Listener listener) {
            this.packageName = packageName;
            this.listener = new WeakReference<>(listener);
        }
    }

    /**
     * Returns true only when the archive at verifyPath is newer than the installed version, has
     * the registered package name, and its first signer's certificate signature, written as the
     * signed decimal value of each byte run together, equals strSignature. Any exception,
     * including a missing or unparsable archive or a null strSignature, ends in false.
     */
    public static boolean validateSignature(Context context, String verifyPath, String strSignature, AppType appType) {
        try {

            AppStoreVersionManager appStoreVersionManager = AppStoreVersionManager.getInstance();
            AppStoreVersionManager.AppInfo appInfo = appStoreVersionManager.getAppInfo(appType);
            if (appInfo == null) {
                return false;
            }
            appStoreVersionManager.refreshAppVersion(appInfo);

            PackageInfo pi = null;
            PackageManager pm = context.getPackageManager();
            if (null != pm) {
                pi = pm.getPackageArchiveInfo(verifyPath, PackageManager.GET_SIGNATURES);
            }

            if (null != pi) {
                // Example: an archive with versionCode 200 is rejected when the installed version
                // is 200 or 201; only 201 over an installed 200 passes.
                if (pi.versionCode <= appInfo.getVersionCode()) {
                    Log.w(TAG, "already installed");
                    return false;
                }

                if (!TextUtils.equals(pi.packageName, appInfo.getPackageName())) {
                    Log.e(TAG, "Installing '" + appType.toString() + "' apk package name is not matched");
                    return false;
                }
                CertificateFactory cf = CertificateFactory.getInstance("X.509");

                // Only the first signer is checked; an archive with no signatures makes this index
                // throw, which the catch turns into false.
                byte[] sign = pi.signatures[0].toByteArray();
                X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(sign));
                String sig = null;

                if (cert != null) {
                    StringBuilder sigBuff = new StringBuilder();
                    // Each byte is appended as a signed decimal with no separator, e.g. bytes
                    // 0x01, 0xFF, 0x10 give "1-116".
                    for (byte s : cert.getSignature()) {
                        sigBuff.append(s);
                    }
                    sig = sigBuff.toString();

                    if (strSignature.equals(sig)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true when an install was started, not when it finished; the outcome arrives later
     * through listener. False means the two-argument install returned false, and no listener call
     * follows.
     */
    public static boolean install(final Context context, File filePath, AppType appType, SpayPackageInstaller.Listener listener) {
        if (GearPayUpdateUtils.isSamsungDevice() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SpayPackageInstaller packageInstaller = new SpayPackageInstaller(context, filePath);
            packageInstaller.addListener(listener);
            packageInstaller.installApk();
            return true;
        } else {
            // The package name to wait for comes from the app registry, not from the archive.
            AppStoreVersionManager.AppInfo appInfo = AppStoreVersionManager.getInstance().getAppInfo(appType);
            // The two-argument install returns true only from its isSamsungDevice branch, so the
            // tracking below runs only on such phones below Lollipop.
            boolean install = ApkUtils.install(context, filePath);
            if (install) {
                synchronized (mSyncObj) {
                    // Replaces any earlier pending item, so only the latest fallback install gets
                    // a callback.
                    sApkInstallItem = new ApkInstallItem(appInfo.getPackageName(), listener);
                    if (sPackageUpdateFilter == null) {
                        sPackageUpdateFilter = new IntentFilter();
                        sPackageUpdateFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
                        sPackageUpdateFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                        sPackageUpdateFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                        sPackageUpdateFilter.addDataScheme("package");
                    }
                    // Registered once per successful fallback install; the receiver or the timeout
                    // unregisters it, whichever handles the pending item first.
                    context.registerReceiver(mPackageUpdateBroadcastReceiver, sPackageUpdateFilter);
                    // After 120000 ms, if no matching broadcast has cleared the item, the listener
                    // gets (false, 1) and the receiver is unregistered.
                    ScheduleExecutor.executeDelayed(TAG, INSTALL_TIMEOUT * 1000, new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mSyncObj) {
                                if (sApkInstallItem != null) {
                                    Log.d(TAG, "install of '" + sApkInstallItem.packageName + "'- Timeout");

                                    SpayPackageInstaller.Listener listener = sApkInstallItem.listener.get();
                                    if (listener != null) {
                                        listener.onResult(false, 1);
                                    } else {
                                        Log.v(TAG, "install - listener == null");
                                    }
                                    sApkInstallItem = null;
                                    context.unregisterReceiver(mPackageUpdateBroadcastReceiver);
                                }
                            }
                        }
                    });
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The plugin downloads and installs the pay app itself only where it can install silently
     * (the maker's phones, see install); elsewhere the app store does it.
     */
    public static boolean needSelfInstall(Context context) {
        return GearPayUpdateUtils.isSamsungDevice();
    }

    /**
     * Returns true only when the isSamsungDevice branch hands the file to the platform installer
     * without throwing. Otherwise it opens the system installer screen and returns false even when
     * that screen starts.
     */
    public static boolean install(Context context, File filePath) {
        Log.d(TAG, "install file");
        boolean installCompleted = false;
        if (GearPayUpdateUtils.isSamsungDevice()) {
            Log.d(TAG, "install - it is samsung device");
            PackageInstallerInterface packageController;
            try {
                packageController = PackageInstallerFactory.get(context);
                // The gear package name is passed for both string arguments of installPackage.
                packageController.installPackage(filePath, "com.samsung.android.samsungpay.gear", "com.samsung.android.samsungpay.gear");
                Log.d(TAG, "install - APK is registered to installed");
                installCompleted = true;
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException | SecurityException | NoSuchMethodException e) {
                Log.e(TAG, "install - " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "install - it is not samsung device");
                Uri path;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    String authority = context.getPackageName() + ".GearFT";
                    path = FileProvider.getUriForFile(context, authority, filePath);
                } else {
                    path = Uri.fromFile(filePath);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(path, "application/vnd.android.package-archive");
                // NEW_TASK lets a non-Activity context start the screen; READ_URI_PERMISSION lets
                // the installer read the content URI.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    context.startActivity(intent);
                    Log.d(TAG, "install - Package installer is called to install");
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        return installCompleted;
    }

    /**
     * Runs uninstallPackage on a thread named THR:GearPM, then blocks the calling thread for 2000
     * ms. The sleep does not join that thread, so the uninstall may still be running or may have
     * failed when this returns, and failures are only printed.
     */
    public static void uninstall(final Context context, final String packageName) {
        Log.d(TAG, "uninstall ");
        Thread thread = new Thread("THR:GearPM") {
            @Override
            public void run() {
                PackageInstallerInterface pm;
                try {
                    pm = PackageInstallerFactory.get(context);
                    pm.uninstallPackage(packageName);

                } catch (IllegalArgumentException | IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
        };

        thread.start();

        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Start Samsung Pay.
     * @param context
     * @return true if started successfully.
     */
    public static boolean startSamsungPay(Context context) {
        boolean startSPayApp = false;
        String devicePackageName = "com.samsung.android.samsungpay.gear";
        // An empty version string returns false at once; any other value is parsed with
        // Long.parseLong below, and a NumberFormatException from a non-numeric string is not
        // caught.
        String deviceVersion = Utilities.getpackageVersionCode(context, devicePackageName);

        if( "".equals(deviceVersion)){
            return false;
        } else {
            // When needServerVersionCheck returns true, the app is not started and false is
            // returned.
            if ((  GearPayPluginService.needServerVersionCheck(context,deviceVersion))){
                return false;
            }

            // Method of start Samsung Pay ,depending On version code comparison.
            if (Long.parseLong(deviceVersion) >= 103000000L) {
                // DeepLink (uri scheme) Start
                try {
                    // Example: version 103000000 or above takes this path, while 102999999 takes
                    // the component start below. The action passed to the constructor is replaced
                    // by ACTION_VIEW, so the gearsamsungpay URI alone resolves the target.
                    Intent i = new Intent(devicePackageName).setAction(Intent.ACTION_VIEW)
                            .setData(Uri.parse(ApkUtils.LAUNCH_CA_FROM_GM)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                    startSPayApp = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed deep link start is still reported as started
                    startSPayApp = true;
                }
            } else {
                // Package Name Start
                try {
                    // Older versions are started at their main activity by explicit component;
                    // only ActivityNotFoundException is caught, and it leaves the result false.
                    ComponentName compName = new ComponentName("com.samsung.android.samsungpay.gear", "com.samsung.android.samsungpay.gear.ui.SpayMainActivity");
                    Intent openIntent = new Intent(Intent.ACTION_MAIN);
                    openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    openIntent.setComponent(compName);
                    context.startActivity(openIntent);
                    startSPayApp = true;
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return startSPayApp;
    }
}
