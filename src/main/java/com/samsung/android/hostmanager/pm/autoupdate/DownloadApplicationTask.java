/*
 * Downloads one wearable application package over HTTP on an AsyncTask worker into a fixed file
 * under the encryption context's files directory, then reports the outcome to an InstallationQueue
 * listener. Unless the request origin is 4, doInBackground builds and posts a progress
 * notification. startDownload then streams the response body and records the file path on the
 * application object. onProgressUpdate refreshes the notification each time the integer percentage
 * changes. onPostExecute, or onCancelled through it, removes the notification and calls the
 * listener once; notifications are posted only when ICHostManager reports the content-transferred
 * channel as allowed.
 */
package com.samsung.android.hostmanager.pm.autoupdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.pm.model.IWearableApplication;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

public class DownloadApplicationTask extends AsyncTask<IWearableApplication, Long, Boolean> {
    private static final String TAG = "PM:" + DownloadApplicationTask.class.getSimpleName();

    /**
     * Receives downloaded(result, app) a single time; it is cleared right after that call.
     */
    private InstallationQueue.IDownloadListener mListener;
    private Context mContext;
    /**
     * Assigned from the first execute argument in doInBackground and null until then, which
     * onCancelled checks.
     */
    private IWearableApplication mApp;

    private NotificationManager mNotifyManager;
    /**
     * Built only for non-restore requests. onProgressUpdate relies on it, because progress is
     * published only in that case.
     */
    private NotificationCompat.Builder mNotificationBuilder;
    private RemoteViews mRemoteViews;

    public static final String WEBSTORE_IMAGEFILE_NAME = "webstore_imagefile_name.png";
    /**
     * Notification id used when the origin is 6; all other non-restore origins use 5568.
     */
    private static final int DOWNLOADING_APP_AUTO_UPDATE_NOTI_ID = 5567;

    public DownloadApplicationTask(Context pContext) {
        mContext = pContext;
        mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void setListener(InstallationQueue.IDownloadListener listener) {
        this.mListener = listener;
    }

    /**
     * Only params[0] is used. The worker thread carries a download-specific name while this runs
     * and is set to "AST:PM" afterwards.
     */
    @Override
    protected Boolean doInBackground(IWearableApplication... params) {
        Log.d(TAG, "doInBackground starts");
        Thread.currentThread().setName("AST:DownloadApplicationTask");

        this.mApp = params[0];

        /*
         If the request comes from a content restore, do not show a notification for downloading.
         */
        if (!isReqfromRestore(mApp.getFromWhere())) {
            buildNotification();
            // The id chosen here must match the one reused in onProgressUpdate and cancelled in
            // onPostExecute.
            if (mApp.getFromWhere() == 6) {
                notify("key_content_transferred", DOWNLOADING_APP_AUTO_UPDATE_NOTI_ID, mNotificationBuilder.build());
            } else {
                notify("key_content_transferred", 5568, mNotificationBuilder.build());
            }
        }

        Boolean res = startDownload();
        Thread.currentThread().setName("AST:PM");
        return res;
    }

    /**
     * Ensures the PM_backup directory exists and returns the fixed path temp_file_to_install.wgt
     * inside it, so every download targets the same file. A failed mkdirs is only logged; the
     * later FileOutputStream then throws and startDownload returns false.
     */
    private String getFilePath() {
        /* make temporary directory */
        File backupDirectory;
        backupDirectory = new File(FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getAbsolutePath()
                + File.separator + "PM_backup");

        boolean result = backupDirectory.exists();
        if (!result) {
            result = backupDirectory.mkdirs();
            if (!result) {
                // Unable to create.
                android.util.Log.d(TAG, "Unable to create directory.");
            }
        }

        return FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getAbsolutePath() + File.separator + "PM_backup" + File.separator + "temp_file_to_install.wgt";
    }

    /**
     * Deletes any file left at the fixed path before a new download. The delete result is only
     * logged, and it is false when no file existed.
     */
    private String createTempDirectory() {
        String filePath = getFilePath();

        File fileToDelete = new File(filePath);
        boolean result = fileToDelete.delete();

        Log.d(TAG, "deleted =  " + result);
        return filePath;
    }


    /**
     * Returns false on a non-200 status or any exception, true otherwise. The finally block closes
     * both streams and disconnects on every path, including the early return where input and
     * output are still null.
     */
    private boolean startDownload() {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;

        String downloadedFilePath;
        try {
            URL downloadUrl = new URL(mApp.getDownloadURL());
            connection = (HttpURLConnection) downloadUrl.openConnection();
            connection.connect();
            // expect HTTP 200 OK; any other status fails the download
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage());
                return false;
            }

            // download the file
            input = new BufferedInputStream(connection.getInputStream(), 8192);
            //create file to download

            downloadedFilePath = createTempDirectory();

            Log.d(TAG, "going to download into [" + downloadedFilePath + "]");
            output = new FileOutputStream(downloadedFilePath);

            byte data[] = new byte[1024];
            int count;
            long total = 0;
            int previousPercentage = -1;
            // Reads up to 1 KB per pass from an 8 KB buffered stream until end of stream; every
            // chunk is written on both branches below.
            while ((count = input.read(data)) != -1) {
                // stop when the task is cancelled
                if (isCancelled()) {
                    break;
                }
                total += count;

                // size may be unknown (0), then no percentage can be computed
                int percentage = mApp.getSize() > 0 ? (int) ((total * 100) / mApp.getSize()) : 0;
                // The first chunk always publishes, because previousPercentage starts at -1. With
                // size 2,000,000, later chunks compute 0 again until 20,000 bytes have arrived and
                // are only written, so at most 101 distinct percentages are published.
                if (percentage == previousPercentage) {
                    output.write(data, 0, count);
                    continue;
                }

                // Progress is skipped for restore requests, which have no notification builder,
                // and when the size is unknown.
                if (!isReqfromRestore(mApp.getFromWhere()) && (mApp.getSize() > 0)) {
                    // publishing the progress....
                    publishProgress((long) percentage, total);
                }
                previousPercentage = percentage;
                output.write(data, 0, count);
            }
            Log.d(TAG, "downloading has finished with total size [" + total + "]");
            // Stores the file location on the application object, which the listener receives.
            mApp.setDownloadedPath(downloadedFilePath);
        } catch (SocketException e) {
            Log.d(TAG, "SocketException" + e);
            e.printStackTrace();
            return false;
        } catch (UnknownHostException e) {
            Log.d(TAG, "UnknownHostException" + e);
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            Log.d(TAG, "Exception" + e);
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return true;
    }

    /**
     * Cancels the same notification id posted in doInBackground, then notifies the listener and
     * drops it so the result is reported only once.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        Log.d(TAG, "onPostExecute");
        if (!isReqfromRestore(mApp.getFromWhere())) {
            if (mApp.getFromWhere() == 6) {
                mNotifyManager.cancel(DOWNLOADING_APP_AUTO_UPDATE_NOTI_ID);
            } else {
                mNotifyManager.cancel(5568);
            }
        }

        if (mListener != null) {
            mListener.downloaded(result, mApp);
            mListener = null;
        }
    }

    /**
     * AsyncTask calls this instead of onPostExecute after cancel. It reports failure through
     * onPostExecute, and does nothing if doInBackground never assigned mApp.
     */
    @Override
    protected void onCancelled(Boolean result) {
        Log.d(TAG, "onCancelled");
        if (mApp != null) {
            onPostExecute(false);
        }
    }

    /**
     * values[0] is the percentage and values[1] the byte count from publishProgress. The bar
     * switches from indeterminate to a determinate 0–100 bar, and the text shows downloaded size
     * over total size.
     */
    @Override
    protected void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);
        int progress = values[0].intValue();
        Long downloadedSize = values[1];

        Log.d(TAG, "onPostExecute progress [" + progress + "], downloaded [" + downloadedSize + "]");

        mNotificationBuilder.setProgress(100, progress, false).setOnlyAlertOnce(true);

        mNotificationBuilder.setContentText(CommonUtils.getProgressString(
                CommonUtils.getStringSize(downloadedSize), CommonUtils.getStringSize(mApp.getSize())));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationBuilder.setChannelId("c.CONTENT_TRANSFERRED_CHANNEL_ID");
        }
        if (mApp.getFromWhere() == 6) {
            notify("key_content_transferred", DOWNLOADING_APP_AUTO_UPDATE_NOTI_ID, mNotificationBuilder.build());
        } else {
            notify("key_content_transferred", 5568, mNotificationBuilder.build());
        }
    }

    /**
     * Titles are cut to 16 characters, or 23 before Android N, through getAppNameToShow, and the
     * bar starts indeterminate until the first progress update. The app's image file, when it
     * exists, becomes the large icon. Otherwise, before Lollipop only, a download drawable is used
     * if it is larger than the notification icon size.
     */
    private void buildNotification() {
        mNotificationBuilder = new NotificationCompat.Builder(mContext);

        int maxTitleLen = 16;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            maxTitleLen = 23;
        }

        File ff = null;
        if (mApp.getImagePath() != null) {
            ff = new File(mApp.getImagePath());
        }

        if(ff != null && ff.exists()) {
            Bitmap icon = CommonUtils.decodeFile(new File(mApp.getImagePath()));
            mNotificationBuilder.setLargeIcon(icon);

            mNotificationBuilder.setContentTitle(CommonUtils.getAppNameToShow(mApp.getName(), maxTitleLen))
                    .setSmallIcon(R.drawable.download_anim)
                .setContentText(mContext.getString(R.string.downloading_app))
                    .setTicker(mContext.getString(R.string.downloading_app))
                    .setOngoing(true).setProgress(100, 0, true).setOnlyAlertOnce(true);
        } else {
            mNotificationBuilder.setContentTitle(CommonUtils.getAppNameToShow(mApp.getName(), maxTitleLen))
                    .setSmallIcon(R.drawable.download_anim)
                    .setContentText(mContext.getString(R.string.downloading_app))
                    .setTicker(mContext.getString(R.string.downloading_app))
                    .setOngoing(true).setProgress(100, 0, true).setOnlyAlertOnce(true);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (AutoUpdateNotificationUtil.isImageLargerThanNotiIconSize(R.drawable.stat_sys_download_anim0)) {
                    Bitmap icon = CommonUtils.decodeFile(R.drawable.stat_sys_download_anim0);
                    mNotificationBuilder.setLargeIcon(icon);
                }
            }
        }
        // On Android O and later, a notification without a channel is not shown.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationBuilder.setChannelId("c.CONTENT_TRANSFERRED_CHANNEL_ID");
        }
    }

    /**
     * Origin 4 counts as a restore request; no notification is built, posted, updated or cancelled
     * for it.
     */
    private boolean isReqfromRestore(int fromWhere) {
        boolean isFromRestore = false;
        if (fromWhere == 4) {
            isFromRestore = true;
        }
        return isFromRestore;
    }

    /**
     * Posts only when the channel setting for the key is enabled. Otherwise the notification is
     * dropped silently, though the later cancel calls still run.
     */
    private void notify(String key, int id, Notification n) {
        boolean allowTransferred = ICHostManager.getInstance().getNotificationChannelSetting(key);
        if(allowTransferred && mContext != null) {
            NotificationManager notificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(id, n);
        }
    }
}
