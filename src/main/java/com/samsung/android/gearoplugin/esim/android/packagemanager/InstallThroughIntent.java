/*
 * Hands each package file to the platform installer screen in list order and reports progress to
 * an optional handler. start walks mInstallPacks once: for each pack it builds a content URI,
 * starts the install activity and then posts message 201, and after the loop it posts 202.
 * setHandler must be called before start for any message to be sent.
 */
package com.samsung.android.gearoplugin.esim.android.packagemanager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * Installation when the app may not install silently: the platform's installer screen is opened
 * for each package, so the user confirms each one. Each package handed over is reported as
 * message 201, the end as message 202.
 */
public class InstallThroughIntent {
    private static final String TAG = "tEsim:" + InstallThroughIntent.class.getSimpleName();

    private final Activity mContext;
    private final ArrayList<InstallPack> mInstallPacks;
    private final boolean mReinstall;
    private Handler mHandler;

    public InstallThroughIntent(Activity context, ArrayList<InstallPack> installPacks, boolean reinstall) {
        mContext = context;
        mInstallPacks = installPacks;
        mReinstall = reinstall;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void start() {
        for (int i = 0; i < mInstallPacks.size(); i++) {
            InstallPack pack = mInstallPacks.get(i);
            // The file is shared as a content URI through the app's provider; getUriForFile throws
            // IllegalArgumentException for a path outside the provider's configured paths, and
            // that exception leaves start.
            Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".esim.fileprovider", new File(pack.path));
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
            // Either the whole-run flag or the pack's own flag asks the installer for a result.
            if (mReinstall || pack.reinstall) {
                intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            }
            Log.d(TAG, "install through intent : " + pack.packName);
            mContext.startActivity(intent);
            // Sent as soon as startActivity returns, before the user has confirmed the install.
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage(201);
                Bundle data = new Bundle();
                data.putString("packageName", pack.packName);
                data.putInt("package_index", i);
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        }
        if (mHandler != null) {
            mHandler.sendEmptyMessage(202);
        }
    }
}
