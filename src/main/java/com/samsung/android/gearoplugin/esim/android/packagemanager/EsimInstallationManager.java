/*
 * Installs a list of InstallPack packages and reports progress to a handler supplied by the
 * caller. installPackages takes the silent InstallationAsyncTask path when InstallationUtils
 * reports install permission, and otherwise uses InstallThroughIntent. Both paths post to
 * LocalHandler, which runs on a worker HandlerThread and re-posts translated messages to the
 * caller's handler. stopInstallation tears this down and closes the thread.
 */
package com.samsung.android.gearoplugin.esim.android.packagemanager;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.gearoplugin.util.HostManagerUtils;

import java.util.ArrayList;

public class EsimInstallationManager {
    private static final String TAG = "tEsim:" + EsimInstallationManager.class.getSimpleName();

    private Activity mContext;
    private Handler mHandler;
    private InstallationAsyncTask installationAsyncTask;
    private Handler mlocalInstallHandler;
    private ArrayList<InstallPack> pendingInstallList;
    private HandlerThread installationThread;
    private int onGoingInstallationType;
    /**
     * Set by LocalHandler from the "packageName" entry of each 201 message.
     */
    String lastProcessedpackageName;

    public EsimInstallationManager(Activity context, Handler installhandler) {
        mContext = context;
        mHandler = installhandler;
        // The thread is started before getLooper is called, because getLooper returns null for a
        // thread that is not alive.
        installationThread = new HandlerThread("INSTALLATION_THREAD", 5);
        installationThread.start();
        mlocalInstallHandler = new LocalHandler(installationThread.getLooper());
    }

    // Forwards installation progress from the worker thread to the caller's handler
    private final class LocalHandler extends Handler {
        public LocalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "mlocalInstallHandler  : " + msg.what);
            switch (msg.what) {
                // Of the name and index carried in the Bundle, only the index reaches the caller,
                // as arg1 of message 310.
                case 201:
                    Bundle data = msg.getData();
                    lastProcessedpackageName = data.getString("packageName");
                    int packIndex = data.getInt("package_index");
                    Log.d(TAG, "INSTALLATION_TYPE_ESSENTIAL");
                    Message hostMsg = mHandler.obtainMessage();
                    hostMsg.what = 310;
                    hostMsg.arg1 = packIndex;
                    mHandler.sendMessage(hostMsg);
                    break;
                // onGoingInstallationType is only logged here; the caller receives an empty 316.
                case 202:
                    Log.d(TAG, "onGoingInstallationType = " + onGoingInstallationType);
                    mHandler.sendEmptyMessage(316);
                    break;
                case 317:
                    mHandler.sendMessage(mHandler.obtainMessage(317, msg.obj));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Both paths get mlocalInstallHandler, so call this before stopInstallation; after that the
     * field is null.
     */
    public void installPackages(ArrayList<InstallPack> allProviders) {
        InstallThroughIntent installThroughIntent;
        Log.d(TAG, " installPackages() :" + allProviders);
        if (InstallationUtils.hasInstallPermission(mContext)) {
            installationAsyncTask = new InstallationAsyncTask(mContext, allProviders);
            installationAsyncTask.setHandler(mlocalInstallHandler);
            installationAsyncTask.execute();
        } else {
            Log.e(TAG, "Doesnt have silent install permission ");
            installThroughIntent = new InstallThroughIntent(mContext, allProviders, false);
            installThroughIntent.setHandler(mlocalInstallHandler);
            installThroughIntent.start();
        }
    }

    public void stopInstallation() {
        Log.d(TAG, " stopInstallation()");
        // A queued 315 on the caller's handler is dropped, so no completion is reported after a
        // stop.
        if (mHandler != null && mHandler.hasMessages(315)) {
            Log.d(TAG, " remove MSG_FULL_INSTALLATION_COMPLETE message");
            mHandler.removeMessages(315);
        }
        if (installationAsyncTask != null) {
            installationAsyncTask.exit();
            installationAsyncTask.cancel(true);
        }
        // Queued progress is cleared before the thread closes, so nothing pending is forwarded
        // afterwards.
        if (mlocalInstallHandler != null) {
            mlocalInstallHandler.removeCallbacksAndMessages(null);
            mlocalInstallHandler = null;
        }
        HandlerThreadUtils.close(installationThread);
        installationThread = null;
    }

    /**
     * Returns a copy of the list without the archives that need no install; packages that are not
     * installed are always kept. The loop runs over the original list while removing from the
     * copy, so removals don't disturb it. For example, installed version 10 drops an archive of
     * version 10 but keeps one of version 11.
     */
    private ArrayList<InstallPack> filterApps(ArrayList<InstallPack> allProviders) {
        Log.d(TAG, " filterApps() before filter allProviders:" + allProviders);
        PackageInfo installedPackageInfo;
        ArrayList<InstallPack> allProvidersArrayList = new ArrayList<>();
        allProvidersArrayList.addAll(allProviders);
        for (InstallPack appinfo : allProviders) {
            if (HostManagerUtils.isExistPackage(mContext, appinfo.packName)) {
                HostManagerUtils.enableApplication(mContext, appinfo.packName);
                PackageManager pm = mContext.getPackageManager();
                PackageInfo extractedPInfo = null;
                if (pm != null) {
                    // An unreadable archive or a null PackageManager leaves this null, and the
                    // else branch then deletes and drops the archive.
                    extractedPInfo = pm.getPackageArchiveInfo(appinfo.path, 0);
                } else {
                    Log.e(TAG, "pm is null");
                }
                Log.d(TAG, " extractedPInfo :" + extractedPInfo);
                if (extractedPInfo != null) {
                    try {
                        installedPackageInfo = pm.getPackageInfo(appinfo.packName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        continue;
                    }
                    Log.d(TAG, appinfo.packName + " extractedPInfo.versionCode :" + extractedPInfo.versionCode + " installedPackageInfo.versionCode " + installedPackageInfo.versionCode);
                    Log.d(TAG, " package :" + appinfo.packName + " extractedPInfo.sharedUserId :" + extractedPInfo.sharedUserId + " installedPackageInfo.sharedUserId:" + installedPackageInfo.sharedUserId);
                    // When the archive has a sharedUserId and the installed package has none, the
                    // pack is marked for reinstall. With equal versions, continue skips the
                    // version check, so the pack stays and a toast is shown. With installed 10 and
                    // archive 9, the pack is still dropped below.
                    if (TextUtils.isEmpty(installedPackageInfo.sharedUserId) && !TextUtils.isEmpty(extractedPInfo.sharedUserId)) {
                        appinfo.reinstall = true;
                        if (extractedPInfo.versionCode == installedPackageInfo.versionCode) {
                            Log.d(TAG, appinfo.packName + " same versionCode but different sharedUserId ");
                            Toast.makeText(mContext, appinfo.packName + "\nsame versionCode but different sharedUserId", Toast.LENGTH_LONG).show();
                            continue;
                        }
                    }
                    if (extractedPInfo.versionCode <= installedPackageInfo.versionCode) {
                        deleteExtractedFile(appinfo);
                        allProvidersArrayList.remove(appinfo);
                    }
                } else {
                    deleteExtractedFile(appinfo);
                    allProvidersArrayList.remove(appinfo);
                }
            }
        }
        Log.d(TAG, " filterApps() After Filter :" + allProvidersArrayList);
        return allProvidersArrayList;
    }

    private void deleteExtractedFile(InstallPack installPack) {
        Log.d(TAG, " deleteExtractedFile() InstallPack:" + installPack);
        try {
            // 0775 is an octal literal; a failure here is logged and the cleanup below still runs.
            InstallationUtils.changeFilePermission(installPack.path, 0775);
        } catch (Exception e) {
            e.printStackTrace();
        }
        InstallationUtils.cleardumpStorage(mContext, installPack.path);
    }

}
