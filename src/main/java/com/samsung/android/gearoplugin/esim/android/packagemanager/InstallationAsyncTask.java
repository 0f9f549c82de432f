/*
 * Installs the packs in order on a background thread through the installer that
 * PackageControllerFactory supplies, deleting each pack's file after its attempt. The loop stops
 * early when exit() or cancel() is called, or when no handler is set. An exit or a cancel also
 * suppresses the final 202. setHandler belongs before execute, since a null handler ends the loop
 * right after the first install.
 */
package com.samsung.android.gearoplugin.esim.android.packagemanager;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

/**
 * Installs the downloaded packages one after another without asking the user. Each installed
 * package is reported as message 201 (packageName, package_index), a failure as message 317 with
 * an InstallationError, and the end as message 202.
 */
public class InstallationAsyncTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "tEsim:" + InstallationAsyncTask.class.getSimpleName();

    private final Activity mContext;
    private final ArrayList<InstallPack> mInstallPacks;
    private Handler mHandler;
    /**
     * Volatile so a write from the caller's thread is seen by the background loop.
     */
    private volatile boolean mExit = false;

    public InstallationAsyncTask(Activity context, ArrayList<InstallPack> installPacks) {
        mContext = context;
        mInstallPacks = installPacks;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Runs the installations on the background executor.
     */
    public void execute() {
        // SERIAL_EXECUTOR starts this only after any other task queued on it in the process has
        // finished.
        executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Stops after the installation in progress.
     */
    public void exit() {
        mExit = true;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        IInstaller installer;
        try {
            installer = PackageControllerFactory.getInstaller(mContext);
        } catch (NoSuchMethodException | SecurityException e) {
            Log.e(TAG, "no installer : " + e);
            // With no installer every pack gets result -1 and is reported as a failure, but its
            // file is still deleted.
            installer = null;
        }
        for (int i = 0; i < mInstallPacks.size() && !mExit && !isCancelled(); i++) {
            InstallPack pack = mInstallPacks.get(i);
            int result = installer == null ? -1 : installer.installPackage(pack.path, pack.packName);
            // A null handler stops the loop before this pack's file is deleted.
            Handler handler = mHandler;
            if (handler == null) {
                break;
            }
            if (result == 1) {
                Message msg = handler.obtainMessage(201);
                Bundle data = new Bundle();
                data.putString("packageName", pack.packName);
                data.putInt("package_index", i);
                msg.setData(data);
                handler.sendMessage(msg);
            } else {
                // The error carries the package name, the installer's result code and the file
                // size cast to int.
                handler.sendMessage(handler.obtainMessage(317,
                        new InstallationError(pack.packName, result, (int) new java.io.File(pack.path).length())));
            }
            InstallationUtils.cleardumpStorage(mContext, pack.path);
        }
        if (mHandler != null && !mExit && !isCancelled()) {
            mHandler.sendEmptyMessage(202);
        }
        return null;
    }
}
