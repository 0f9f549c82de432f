/*
 * Installs one APK file through the platform PackageInstaller, with installApk running three steps
 * in order: create a session and register a callback for it, stream the file into the session,
 * then commit it. Results reach listeners through notifyResult, which posts to a main-looper
 * handler, calls each listener registered at that moment and then clears the list, so listeners
 * must be added again before a later install. The session callback also runs on the main looper;
 * it reports the final outcome only for its own session and unregisters itself. Failures while
 * creating, writing or opening the session report through the same path with a RESULT_ code.
 */
package com.samsung.android.gearoplugin.service.Util;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.samsung.android.gearoplugin.service.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This is a helper class to manage package installation sessions
 * and commit them the system to get installed.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SpayPackageInstaller {
    /**
     * Invoked on the main thread with the success flag and one of the RESULT_ codes below.
     */
    public interface Listener {
        void onResult(boolean bSuccess, int resultCode);
    }

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FILE_NOT_FOUND = 1;
    public static final int RESULT_INSTALL_FAILED = 2;
    public static final int RESULT_UNKNOWN_ERROR = 3;

    private static final String TAG = SpayPackageInstaller.class.getSimpleName();

    private PackageInstaller packageInstaller;
    Context context;
    File apkFile;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Wrapped so that single add and remove calls are synchronized; the list is emptied after
     * every notification.
     */
    private List<Listener> listeners = Collections.synchronizedList(new ArrayList<Listener>());
    /**
     * @param context Context object
     * @param apkFile an APK file to be installed
     */
    public SpayPackageInstaller(@NonNull Context context, @NonNull File apkFile) {
        // Only the context is checked here; the file is first used in writeSession.
        if (context == null) {
            throw new IllegalArgumentException("Context is null!");
        }

        this.context = context;
        this.apkFile = apkFile;
        packageInstaller = context.getPackageManager().getPackageInstaller();
    }

    public void installApk() {
        Log.d(TAG, "called");
        int sessionId = createSession();
        // -1 means creating the session threw, so none of the later steps run.
        if (sessionId == -1) {
            notifyResult(false, RESULT_UNKNOWN_ERROR);
            return;
        }
        writeSession(sessionId);
        commitSession(sessionId);
    }

    /**
     * create Session to open commit session
     * @return session id
     */
    private int createSession() {
        Log.d(TAG, "called");

        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        // MODE_FULL_INSTALL installs the whole package rather than adding to an existing one, and
        // the location is limited to internal storage.
        params.setInstallLocation(PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY);
        int sessionId = -1;
        try {
            sessionId = packageInstaller.createSession(params);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e){
            e.printStackTrace();
        } finally {
            // The return inside finally means that when creation fails, sessionId stays -1 and no
            // callback is registered.
            if (sessionId == -1)
                return sessionId;
        }

        final int createdSessionId = sessionId;
        // The installer delivers events for every session to each callback, so the id of this
        // session is captured for filtering.
        PackageInstaller.SessionCallback sessionCallback = new PackageInstaller.SessionCallback() {
            @Override
            public void onCreated(int sessionId) {
                Log.i(TAG, sessionId + " onCreated");
            }

            @Override
            public void onBadgingChanged(int sessionId) {
                Log.i(TAG, sessionId + " onBadgingChanged");
            }

            @Override
            public void onActiveChanged(int sessionId, boolean active) {
                Log.i(TAG, sessionId + " onActiveChanged : " + active);
            }

            @Override
            public void onProgressChanged(int sessionId, float progress) {
                Log.i(TAG, sessionId + " onProgressChanged : " + progress);
            }

            @Override
            public void onFinished(int sessionId, boolean success) {
                Log.i(TAG, sessionId + " onFinished : " + success);
                // Ignores other sessions, so only this install's finish reaches notifyResult.
                if (sessionId != createdSessionId) {
                    return;
                }
                // Unregistering before notifying keeps this callback from reporting more than
                // once.
                packageInstaller.unregisterSessionCallback(this);
                notifyResult(success, success ? RESULT_SUCCESS : RESULT_INSTALL_FAILED);
            }
        };
        // Passing the main-looper handler makes callback methods run on the main thread.
        packageInstaller.registerSessionCallback(sessionCallback, handler);

        return sessionId;
    }

    /**
     * @param sessionId session id to open session
     */
    private int writeSession(int sessionId) {
        Log.d(TAG, "called - sessionId: " + sessionId);

        // -1 is passed to openWrite as an unknown length when the path is not a regular file.
        long sizeBytes = -1;
        if (apkFile.isFile()) {
            sizeBytes = apkFile.length();
        }

        boolean success = false;
        PackageInstaller.Session session = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            session = packageInstaller.openSession(sessionId);
            is = new FileInputStream(this.apkFile);

            // Writes the whole APK as one entry named "Name", starting at offset 0.
            os = session.openWrite("Name", 0, sizeBytes);

            // Copies in 64 KiB chunks and writes only the c bytes actually read; for example, a
            // 150000-byte file is written as 65536, 65536 and 18928 bytes.
            byte[] buffer = new byte[65536];
            int c;
            while ((c = is.read(buffer)) != -1) {
                os.write(buffer, 0, c);
            }

            // fsync flushes the written bytes before the streams close; success is set only after
            // it returns.
            session.fsync(os);
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        } finally {
            // Closes in reverse order of opening, ignoring any error while closing.
            try {
                if (os != null) os.close();
                if (is != null) is.close();
                if (session != null) session.close();
            } catch (IOException e) {}
              catch (Exception e){}
              catch (Error e){}

            // Any failure to open, read, write or fsync is reported as RESULT_FILE_NOT_FOUND, not
            // only a missing file.
            if (!success) {
                notifyResult(false, RESULT_FILE_NOT_FOUND);
            }
        }
        return 0;
    }

    /**
     * @param sessionId session id to get session
     */
    private void commitSession(int sessionId) {
        Log.d(TAG, "called - sessionId: " + sessionId);

        boolean success = false;
        PackageInstaller.Session session = null;
        try {
            try {
                // Opens the session again by id, because writeSession closed its own handle.
                session = packageInstaller.openSession(sessionId);
                success = true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            } catch (Error e){
                e.printStackTrace();
            }
            if (!success) {
                notifyResult(false, RESULT_UNKNOWN_ERROR);
            }

            Intent intent = new Intent();
            // commit requires an IntentSender; here it wraps an empty activity intent, and the
            // outcome is read through the session callback's onFinished instead.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            if (session != null ) session.commit(pendingIntent.getIntentSender());
        } finally {
            // The local handle is closed whether or not commit threw.
            if (session != null ) session.close();
        }
    }

    public void addListener(Listener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        this.listeners.remove(listener);
    }

    /**
     * The parameters are final so that the posted Runnable can capture them.
     */
    private void notifyResult(final boolean bSuccess, final int resultCode) {
        Log.d(TAG, "success: " + bSuccess + " resultCode: " + resultCode);

        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onResult(bSuccess, resultCode);
                }
                // Clearing after the loop means each listener hears one result and is then
                // dropped.
                listeners.clear();
            }
        });
    }
}
