/*
 * installPackage turns one package file into an installer session. It registers a receiver for a
 * private result broadcast, copies the file into the session, and commits the session with a
 * PendingIntent aimed at that broadcast. It then waits on a latch that the receiver releases. The
 * receiver writes the mapped result into a one-element array, so a timeout, an I/O error or an
 * interruption returns INSTALL_FAILED. getStorageErrorCode checks free space on the data partition
 * on its own, apart from any session.
 */
package com.samsung.android.gearoplugin.esim.android.packagemanager;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Silent installation through the platform's package installer sessions. installPackage blocks
 * until the installer reports the result or two minutes pass.
 */
public class PackageInstaller2 implements IInstaller {
    private static final String TAG = "tEsim:" + PackageInstaller2.class.getSimpleName();
    private static final String ACTION_INSTALL_RESULT = "com.samsung.android.gearoplugin.esim.INSTALL_RESULT";
    /** Below this much free internal storage installations are refused. */
    private static final long MIN_FREE_BYTES = 50L * 1024 * 1024;
    public static final int INSTALL_SUCCEEDED = 1;
    public static final int INSTALL_FAILED = -1;
    public static final int INSTALL_FAILED_INSUFFICIENT_STORAGE = -4;

    private final Context mContext;

    public PackageInstaller2(Context context) {
        mContext = context;
    }

    @Override
    public int installPackage(String path, String packageName) {
        PackageInstaller installer = mContext.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setAppPackageName(packageName);
        // A one-element array so the anonymous receiver can write the result; it starts as
        // INSTALL_FAILED and keeps that value when no broadcast arrives.
        final int[] status = {INSTALL_FAILED};
        final CountDownLatch latch = new CountDownLatch(1);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int result = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
                Log.d(TAG, "install result for " + packageName + " : " + result);
                // STATUS_SUCCESS maps to 1, STATUS_FAILURE_STORAGE maps to -4, and every other
                // status maps to -1.
                status[0] = result == PackageInstaller.STATUS_SUCCESS ? INSTALL_SUCCEEDED
                        : (result == PackageInstaller.STATUS_FAILURE_STORAGE ? INSTALL_FAILED_INSUFFICIENT_STORAGE : INSTALL_FAILED);
                latch.countDown();
            }
        };
        // Registered before the session is committed so the result broadcast cannot arrive
        // unheard; the finally block unregisters it on every path.
        mContext.registerReceiver(receiver, new IntentFilter(ACTION_INSTALL_RESULT), Context.RECEIVER_NOT_EXPORTED);
        try {
            int sessionId = installer.createSession(params);
            PackageInstaller.Session session = installer.openSession(sessionId);
            File file = new File(path);
            try (InputStream in = new FileInputStream(file);
                 OutputStream out = session.openWrite(packageName, 0, file.length())) {
                // The file is copied in 64 KiB chunks, and fsync makes the written bytes durable
                // before commit.
                byte[] buffer = new byte[65536];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                session.fsync(out);
            } catch (IOException e) {
                // A failed copy abandons the session and rethrows, so the outer catch logs it and
                // -1 is returned.
                session.abandon();
                throw e;
            }
            // setPackage limits the result broadcast to this app.
            Intent resultIntent = new Intent(ACTION_INSTALL_RESULT).setPackage(mContext.getPackageName());
            // Using the session id as the request code keeps each session's PendingIntent
            // separate, and FLAG_MUTABLE lets the installer add EXTRA_STATUS to the intent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, sessionId, resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            session.commit(pendingIntent.getIntentSender());
            session.close();
            // Waits at most two minutes; on timeout the status stays INSTALL_FAILED.
            if (!latch.await(2, TimeUnit.MINUTES)) {
                Log.e(TAG, "install of " + packageName + " timed out");
            }
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "install of " + packageName + " failed : " + e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller; the result is still INSTALL_FAILED
            // unless the receiver had already run.
            Thread.currentThread().interrupt();
        } finally {
            mContext.unregisterReceiver(receiver);
        }
        return status[0];
    }

    @Override
    public int getStorageErrorCode() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // For example, 30 MiB free returns -4, while 50 MiB or more returns 0.
        return statFs.getAvailableBytes() < MIN_FREE_BYTES ? INSTALL_FAILED_INSUFFICIENT_STORAGE : 0;
    }
}
