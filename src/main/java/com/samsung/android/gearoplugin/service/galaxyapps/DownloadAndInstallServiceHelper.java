/*
 * Connects app-store update info to a download-and-install service. isUpdating asks another app's
 * content provider for an update-status row. startDownload packs app details into an explicit
 * service intent and starts it through ServiceHelper. The AppInfo overload acts only when ApkUtils
 * reports that self-install is needed, then forwards to the full overload, which builds the intent
 * with createDownloadIntent.
 */
package com.samsung.android.gearoplugin.service.galaxyapps;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.android.gearoplugin.service.Log;
import com.samsung.android.gearoplugin.service.Util.ApkUtils;
import com.samsung.android.hostmanager.service.ServiceHelper;

public class DownloadAndInstallServiceHelper {
    static final String TAG = "DownloadAndInstallServiceHelper";

    /**
     * Reads the first column of the status rows; only the value 1 counts as updating, so a null
     * cursor, an empty result or any exception yields false.
     */
    public static boolean isUpdating(Context context) {
        Cursor cursor = null;
        int updating_status = 0;
        boolean isUpdating = false;

        try {
            Uri uri = Uri.parse("content://com.samsung.android.samsungpay.GearP.download/" + "UPDATING_STATUS");
            cursor = context.getContentResolver().query(uri, null, null, null, null);

            if (cursor == null) {
                Log.e(TAG, "isUpdating - cursor = null");
            } else {
                // Each row overwrites the status, so with several rows the last one wins.
                while (cursor.moveToNext()) {
                    updating_status = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "isUpdating - " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Decided in finally so the result is logged even after an exception; updating_status
            // stays 0 unless a row was read.
            if (updating_status == 1) {
                isUpdating = true;
            } else {
                isUpdating = false;
            }
            Log.d(TAG, "isUpdating = " + isUpdating);

        }

        return isUpdating;
    }

    public static void startDownload(Context context, AppStoreVersionManager.AppInfo appInfo) {
        // A versionCode of 0 marks the download as a new install; it is passed as clearTask and
        // sent as the new_install extra.
        if (ApkUtils.needSelfInstall(context)) {
            // download & install latest version
            startDownload(context, appInfo.getAppName(), appInfo.getFileName(), appInfo.downloadUri, appInfo.getFileSize(), appInfo.getSignature(), appInfo.versionCode == 0, appInfo.appType);
        }
    }

    public static void startDownload(Context context, String title, String filename, String url, long filesize, String signature, boolean clearTask, AppType appType) {
        Log.i(TAG, "startDownload(" + title + ", " + filename + ", isNewInstall: " + clearTask + ")");
        ServiceHelper.startService(context, createDownloadIntent(context, title, filename, url, filesize, signature, clearTask, appType));
    }

    public static Intent createDownloadIntent(Context context, String title, String filename, String url, long filesize, String signature, boolean clearTask, AppType appType) {
        Log.i(TAG, "createDownloadIntent(" + title + ", " + filename + ", isNewInstall: " + clearTask + ")");
        // Explicit intent for DownloadAndInstallService; appType is sent as its toString text, so
        // a null appType throws here.
        Intent intent = new Intent(context, DownloadAndInstallService.class);
        intent.setAction("DownloadAndInstallService.download.install");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("mTitle", title);
        intent.putExtra("file", filename);
        intent.putExtra("file_size", filesize);
        intent.putExtra("url", url);
        intent.putExtra("signature", signature);
        intent.putExtra("new_install", clearTask);
        intent.putExtra("AppType", appType.toString());
        return intent;
    }
}
