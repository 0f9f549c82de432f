/*
 * Runs platform install and uninstall sessions and turns their asynchronous status broadcasts into
 * listener calls. installPackage copies the APK into a new session and commits it, and
 * uninstallPackage asks the installer to remove the package. Both give the installer a
 * PendingIntent from statusIntent, whose receiver waits for the final status. Set the listener
 * before either call, because the receiver reads mListener only when the result arrives.
 */
package com.samsung.android.app.watchmanager.plugin.sdllibrary.pm;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.samsung.android.app.watchmanager.plugin.libinterface.pm.OnstatusReturned;
import com.samsung.android.app.watchmanager.plugin.libinterface.pm.PackageInstallerInterface;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs and removes packages through the platform's PackageInstaller sessions; the session's
 * status broadcast gives the result to the listener (0 success, else the session status).
 */
public class PackageInstaller implements PackageInstallerInterface {
    private static final String TAG = "PackageInstaller";
    private static final String ACTION_STATUS = "com.samsung.android.app.watchmanager.plugin.PACKAGE_INSTALLER_STATUS";
    protected final Context mContext;
    /**
     * Read when a status arrives, not when the operation starts; when it is null, results are
     * dropped.
     */
    protected OnstatusReturned mListener;

    public PackageInstaller(Context context) {
        mContext = context;
    }

    @Override
    public void SetOnStatusReturned(OnstatusReturned listener) {
        mListener = listener;
    }

    private PendingIntent statusIntent(final String packageName, final boolean install) {
        // Putting the operation and the package into the action keeps concurrent operations from
        // reaching each other's receivers.
        final String action = ACTION_STATUS + "." + (install ? "INSTALL" : "UNINSTALL") + "." + packageName;
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int status = intent.getIntExtra(android.content.pm.PackageInstaller.EXTRA_STATUS,
                        android.content.pm.PackageInstaller.STATUS_FAILURE);
                // The platform wants the user to confirm, so this starts its confirmation screen
                // from a non-activity context and keeps listening, because the final status comes
                // in a later broadcast.
                if (status == android.content.pm.PackageInstaller.STATUS_PENDING_USER_ACTION) {
                    Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                    if (confirm != null) {
                        confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(confirm);
                    }
                    return;
                }
                // Unregisters only on a final status, so each receiver serves one operation.
                context.unregisterReceiver(this);
                if (mListener != null) {
                    if (install) {
                        mListener.packageInstalled(packageName, status);
                    } else {
                        mListener.packageUninstalled(packageName, status);
                    }
                }
            }
        }, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        // setPackage keeps the broadcast inside this app, matching the unexported receiver.
        Intent intent = new Intent(action).setPackage(mContext.getPackageName());
        // FLAG_MUTABLE lets the installer add the status extras to the intent.
        return PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    @Override
    public void installPackage(java.io.File filePath, String packageName, String installerPackageName) {
        android.content.pm.PackageInstaller installer = mContext.getPackageManager().getPackageInstaller();
        android.content.pm.PackageInstaller.SessionParams params = new android.content.pm.PackageInstaller.SessionParams(
                android.content.pm.PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setAppPackageName(packageName);
        android.content.pm.PackageInstaller.Session session = null;
        try {
            int sessionId = installer.createSession(params);
            session = installer.openSession(sessionId);
            // A length of -1 means the size is not known in advance; the 64 KiB loop copies until
            // read returns -1.
            try (InputStream in = new FileInputStream(filePath); OutputStream out = session.openWrite("base.apk", 0, -1)) {
                byte[] buf = new byte[65536];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                // fsync before commit, so the written bytes are on disk when the installer reads
                // them.
                session.fsync(out);
            }
            session.commit(statusIntent(packageName, true).getIntentSender());
            session.close();
        } catch (IOException e) {
            // A write failure drops the session and reports STATUS_FAILURE directly, since no
            // broadcast will come.
            Log.e(TAG, "installPackage() " + e);
            if (session != null) {
                session.abandon();
                session.close();
            }
            if (mListener != null) {
                mListener.packageInstalled(packageName, android.content.pm.PackageInstaller.STATUS_FAILURE);
            }
        }
    }

    @Override
    public void uninstallPackage(String packageName) {
        mContext.getPackageManager().getPackageInstaller().uninstall(packageName, statusIntent(packageName, false).getIntentSender());
    }
}
