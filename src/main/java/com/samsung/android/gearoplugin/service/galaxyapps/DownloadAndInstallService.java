/*
 * Runs download-and-install requests one at a time on the IntentService worker thread.
 * onStartCommand records each request URL in a static pending list and drops duplicates.
 * onHandleIntent then builds a DownloadItem and calls download, which fetches the file into a
 * folder under the app's external files directory, renames it, and for APKs checks the signature
 * and installs it. Progress and results go out as notifications and as local
 * ACTION_INSTALLING_STATUS broadcasts. The pending list, guarded by one lock, is checked both by a
 * timer started in onCreate and by download's finally block; either one stops the service once the
 * list is empty.
 */
package com.samsung.android.gearoplugin.service.galaxyapps;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.samsung.android.gearoplugin.service.Log;
import com.samsung.android.gearoplugin.service.Util.ApkUtils;
import com.samsung.android.gearoplugin.service.Util.FileDownloader;
import com.samsung.android.gearoplugin.service.Util.NotificationMgr;
import com.samsung.android.gearoplugin.service.Util.SpayCaProviderHelper;
import com.samsung.android.gearoplugin.service.Util.SpayPackageInstaller;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class DownloadAndInstallService extends IntentService {

    private static final String TAG = "DownloadAndInstallService";

    /**
     * Only intents with this action are handled by onHandleIntent; any other action is logged and
     * ignored.
     */
    public static final String ACTION_DOWNLOAD_INSTALL = "DownloadAndInstallService.download.install";
    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process get it.
     */
    public static final String ACTION_INSTALLING_STATUS = "ACTION_INSTALLING_STATUS";

    /**
     * Subfolder of getExternalFilesDir(null) that holds both the temporary and the renamed
     * download.
     */
    public static final String DOWNLOAD_FOLDER = "SamsungPayWearable";

    /**
     * Passed twice to FileDownloader.download as its two timeout arguments.
     */
    private static final int CONNECT_TIMEOUT = 5000; // 5 seconds

    /**
     * Keys of the status broadcast: EXTRA_STATUS_ID carries one of the STATUS_* codes and
     * EXTRA_STATUS_MSG its text.
     */
    public static final String EXTRA_STATUS_ID = "status_id";
    public static final String EXTRA_STATUS_MSG = "status_msg";
    public static final String EXTRA_TITLE = "mTitle";
    public static final String EXTRA_FILE = "file";
    public static final String EXTRA_FILE_SIZE = "file_size";
    public static final String EXTRA_URL = "url";
    /**
     * Must name an AppType constant, because DownloadItem passes it to AppType.valueOf.
     */
    public static final String EXTRA_APP_TYPE = "AppType";
    public static final String EXTRA_SIGNATURE = "signature";
    public static final String EXTRA_NEW_INSTALL = "new_install";

    /**
     * sendBroadcastStatus maps 1 to "Downloading", 3 to "Failed" and any other value to "Success".
     */
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_SUCCESS = 2;
    public static final int STATUS_FAIL = 3;

    /**
     * Static, so the count carries over between service instances; it is incremented after each
     * pass to showAppDownloadingNotification.
     */
    private static int sDownloadIconIndex = 0;

    /**
     * Fires every 5 seconds from onCreate and is cancelled in onDestroy.
     */
    private Timer mTimer;
    private DownloadItem mCurrentDownloadItem;
    /**
     * Volatile because onStartCommand writes it on the main thread, while the timer thread and the
     * worker thread read it.
     */
    private volatile int mLastStartId;
    /**
     * Static URLs of requests accepted but not yet finished; entries are added in onStartCommand
     * and removed only in download's finally block.
     */
    private static List<String> mDownloadList = new ArrayList<>();
    private static Object mQueueSyncObj = new Object();

    /**
     * Reset at the start of each download, set by the installer listener, and polled by the wait
     * loop in download.
     */
    private boolean mIsInstallCompleted = false;
    private boolean mIsInstallSuccessful = false;

    public DownloadAndInstallService() {
        super("DownloadAndInstallService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            Log.d(TAG, "onHandleIntent is called - action: " + intent.getAction());
            final String action = intent.getAction();
            if (action.equals(ACTION_DOWNLOAD_INSTALL)) {
                String title = intent.getStringExtra(EXTRA_TITLE);
                String file = intent.getStringExtra(EXTRA_FILE);
                String url = intent.getStringExtra(EXTRA_URL);
                long fileSize = intent.getLongExtra(EXTRA_FILE_SIZE, 0);
                String signature = intent.getStringExtra(EXTRA_SIGNATURE);
                boolean isNewInstall = intent.getBooleanExtra(EXTRA_NEW_INSTALL, false);
                String appType = intent.getStringExtra(EXTRA_APP_TYPE);

                NotificationMgr mg = new NotificationMgr(this);
                // Starts with 0 of 0 progress; id 512 is the same id that the progress listener
                // later replaces through notify.
                Notification notification = mg.showAppDownloadingNotification(title, sDownloadIconIndex++, 0, 0);
                startForeground(512, notification);

                mCurrentDownloadItem = new DownloadItem(title, file, url, fileSize, signature, isNewInstall, appType);
                download(mCurrentDownloadItem);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate is called");
        DownloadAndInstallStatusProvider.setUpdating(true);

        // Upon creation, kick off a task to periodically update data.
        mTimer = new Timer(TAG);
        // First run comes after 5 seconds, then every 5 seconds, on the timer's own thread rather
        // than the worker thread.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Log.i(TAG, "Updating status...");
                DownloadAndInstallStatusProvider.setUpdating(true);

                // The start id is read before the emptiness check. A request that arrives after
                // the check has a higher id, so stopSelf(lastStartId) will not stop the service
                // under it.
                int lastStartId = mLastStartId;
                if (isCompleted()) {
                    // stop Service
                    saveDestroyedState(lastStartId);
                }
            }
        }, 5000, 5000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent.getStringExtra(EXTRA_URL);
        synchronized (mQueueSyncObj) {
            // Recorded before the duplicate check, so even a rejected request raises the id that a
            // later stopSelf compares against.
            mLastStartId = startId;
            // A duplicate URL returns without calling super. IntentService therefore never queues
            // it, and onHandleIntent is not called for it. For example, a second request for a URL
            // that is still downloading is dropped.
            if (isDownloading(url)) {
                Log.e(TAG, url + " is in download pending list");
                return START_NOT_STICKY;
            } else {
                Log.i(TAG, "Add " + url + " to download pending list");
                mDownloadList.add(url);
            }
        }

        // Super queues the intent for onHandleIntent on the worker thread.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy is called");
        // Cancel periodic status updates.
        mTimer.cancel();
        super.onDestroy();
    }

    /**
     * This drops the foreground notification, clears the updating flag and stops the service
     * unless a start request newer than lastStartId (read before the list was found empty) has arrived.
     */
    private void saveDestroyedState(int lastStartId) {

        // Passing true also removes the foreground notification.
        stopForeground(true);
        DownloadAndInstallStatusProvider.setUpdating(false);
        stopSelf(lastStartId);
    }

    //Area - queue management
    private static boolean isDownloading(String url) {
        synchronized (mQueueSyncObj) {
            // Matching uses String.equals, so two requests count as the same only when their URL
            // strings are identical.
            for (String queuedUrl : mDownloadList) {
                if (queuedUrl.equals(url)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void removeUrl(String url) {
        synchronized (mQueueSyncObj) {
            // List.remove(Object) drops the first match; onStartCommand keeps URLs unique, so that
            // is the only entry.
            mDownloadList.remove(url);
        }
    }

    private static boolean isCompleted() {
        synchronized (mQueueSyncObj) {
            // An empty list means no request is waiting or running.
            return mDownloadList.size() == 0;
        }
    }


    private void download(final DownloadItem downloadItem) {

        // Starts true, so a failure before the install step reaches the finally branch that
        // reports STATUS_FAIL. ApkUtils.install can set it false, which skips the wait and reports
        // STATUS_SUCCESS.
        boolean isBackgroundInstall = true;

        NotificationMgr notificationManager = new NotificationMgr(getApplicationContext());

        try {

            // These instance fields are shared by every item this service handles in turn, so they
            // are cleared before each one.
            mIsInstallCompleted = false;
            mIsInstallSuccessful = false;

            // The temporary name is the file name, an underscore, and the hex SHA-1 of that name,
            // e.g. "app.apk_" plus 40 hex digits. This keeps a partial download apart from the
            // final name.
            String tempFileName = makeSHA1Hash(downloadItem.file);
            tempFileName = downloadItem.file + "_" + tempFileName;

            Log.d(TAG, "download - file: " + tempFileName);

            sendBroadcastStatus(STATUS_DOWNLOADING, downloadItem.appType.toString());

            File downloadingFolder = new File(getExternalFilesDir(null), DOWNLOAD_FOLDER);
            // mkdirs is called when the folder is absent or its path is a plain file.
            if (!downloadingFolder.exists() || downloadingFolder.isFile()) {
                downloadingFolder.mkdirs();
            }

            // set temporary download file name
            File downloadingFile = new File(downloadingFolder, tempFileName);

            FileDownloader fileDownloader = new FileDownloader(this);

            // Seeds the throttle clock, so the first progress update waits at least 500 ms.
            downloadItem.progressUpdateTime = System.currentTimeMillis();
            // Blocking call on the worker thread; everything after it runs only once it returns.
            fileDownloader.download(downloadItem.uri
                    , downloadingFile
                    , CONNECT_TIMEOUT
                    , CONNECT_TIMEOUT
                    , new FileDownloader.OnProgressUpdatedListener() {
                        @Override
                        public void onProgressDownloadListener(long fileContentLength, long fileCurrentDownloadLength) {
                            NotificationMgr mg = new NotificationMgr(getApplicationContext());

                            // ignore error case
                            if (fileCurrentDownloadLength < 0 || fileCurrentDownloadLength > fileContentLength) {
                                return;
                            }

                            // progress is updated every 0.5 secs
                            int percent = (int) ((100l * fileCurrentDownloadLength) / fileContentLength);

                            // Redraws only when the percent has changed and at least 500 ms have
                            // passed since the last redraw.
                            if (percent != downloadItem.downloadPercent &&
                                    System.currentTimeMillis() - downloadItem.progressUpdateTime >= 500) {
                                Log.i(TAG, "onProgressDownloadListener - percent: " + percent);
                                downloadItem.downloadPercent = percent;
                                downloadItem.progressUpdateTime = System.currentTimeMillis();
                                // Sizes are in thousands of bytes, and the long division happens
                                // before Math.round; for example, 1,999 bytes becomes 1.
                                Notification notification
                                        = mg.showAppDownloadingNotification(downloadItem.title
                                        , sDownloadIconIndex++
                                        , Math.round(fileCurrentDownloadLength / 1000)
                                        , Math.round(fileContentLength / 1000));

                                // update notification
                                notificationManager.notify(512, notification);
                            }
                        }

                    }, false);

            Log.d(TAG, "download - success");
            notificationManager.cancelAppDownloadingNotification();

            // Any existing file under the final name is deleted first, so the rename can take that
            // name.
            File apkFile = new File(downloadingFolder, downloadItem.file);
            if (apkFile.exists()) {
                apkFile.delete();
            }
            downloadingFile.renameTo(apkFile);

            Log.i(TAG, "download - file: " + apkFile.toString() + " existed: " + apkFile.exists());

            // TPK items are only downloaded and renamed; they are neither validated nor installed.
            if (downloadItem.isApk) {

                // validate apk download file
                boolean validate = ApkUtils.validateSignature(getApplicationContext(), apkFile.toString(), downloadItem.signature, downloadItem.appType);
                if (validate) {
                    Log.d(TAG, "download - installing apk...");
                    isBackgroundInstall =
                            ApkUtils.install(getApplicationContext(), apkFile, downloadItem.appType, new SpayPackageInstaller.Listener() {
                                @Override
                                public void onResult(boolean bSuccess, int errorCode) {
                                    if (!bSuccess) {
                                        Log.e(TAG, "Installing failed - errorCode: " + errorCode);
                                    } else {
                                        Log.d(TAG, "Installing successful");
                                        mIsInstallSuccessful = true;
                                    }
                                    mIsInstallCompleted = true;

                                    // A successful CA install shows the CA notification; every
                                    // other outcome, including a failed CA install, shows the
                                    // install-complete notification with the success flag.
                                    if (downloadItem.appType == AppType.CA && mIsInstallSuccessful) {

                                        if (downloadItem.appType == AppType.CA) {
                                            SpayCaProviderHelper.showInstallCANotification(getApplicationContext());
                                        }

                                    } else {
                                        notificationManager.showInstallCompleteNotification(downloadItem.title, downloadItem.isNewInstall, mIsInstallSuccessful, null);
                                    }
                                }
                            });

                    if (isBackgroundInstall) {

                        Notification notification = notificationManager.showInstallingNotification(downloadItem.title, downloadItem.isNewInstall);
                        // Id 1280 is distinct from the download notification's 512.
                        startForeground(1280, notification);

                        // Polls once per second and breaks when the counter reaches 90, about 90
                        // seconds in all. After a timeout, finally reports whatever
                        // mIsInstallSuccessful holds at that moment.
                        int waitCnt = 0;
                        while (!mIsInstallCompleted) {
                            // wait for 1.5 mins (90sec)
                            if (waitCnt++ >= 90) {
                                break;
                            }
                            Thread.sleep(1000);
                        }
                    }
                } else {
                    Log.e(TAG, "APK file is invalid");
                    notificationManager.showAppDownloadFailedNotification(downloadItem.title);
                }

            }

        } catch (Exception e) {
            // Any exception, including an interrupted sleep, ends up here and shows the
            // download-failed notification.
            e.printStackTrace();

            notificationManager.showAppDownloadFailedNotification(downloadItem.title);

        } finally {

            // Removal happens in finally, so the list empties even after a failure, and a later
            // request for the same URL is accepted.
            removeUrl(downloadItem.uri);

            if (isBackgroundInstall) {
                sendBroadcastStatus(mIsInstallSuccessful ? STATUS_SUCCESS : STATUS_FAIL, downloadItem.appType.toString());
            } else {
                sendBroadcastStatus(STATUS_SUCCESS, downloadItem.appType.toString());
            }

            // Same read-then-check order as the timer task, for the same start-id reason.
            int lastStartId = mLastStartId;
            if (isCompleted()) {
                saveDestroyedState(lastStartId);
            }

            Log.d(TAG, "download - end");
        }
    }

    private void sendBroadcastStatus(int step, String appType) {
        Intent intent = new Intent(ACTION_INSTALLING_STATUS);
        intent.putExtra(EXTRA_STATUS_ID, step);
        intent.putExtra(EXTRA_APP_TYPE, appType);

        String status = "Success";
        if (step == STATUS_DOWNLOADING) {
            status = "Downloading";
        } else if (step == STATUS_FAIL) {
            status = "Failed";
        }

        intent.putExtra(EXTRA_STATUS_MSG, status);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private String makeSHA1Hash(String input) {
        String SHA1 = "";

        try {
            MessageDigest mDigest = MessageDigest.getInstance("SHA1");
            mDigest.reset();
            // ISO-8859-1 encoding replaces characters above U+00FF with '?', so names that differ
            // only in such characters produce the same digest.
            byte[] data = input.getBytes("iso-8859-1");
            mDigest.update(data);
            byte[] digest = mDigest.digest();
            for (int i = 0; i < digest.length; i++) {
                // Adding 0x100 and then dropping the first character yields two hex digits per
                // byte with a leading zero. For example, 0x0a becomes "10a", then "0a"; a 20-byte
                // digest gives 40 characters.
                SHA1 = SHA1 + Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Falls back to the numeric hash below when no digest string was built.
        if (SHA1 == "") {
            SHA1 = String.valueOf(hash(input));
        }
        return SHA1;
    }

    private static long hash(String string) {
        // Polynomial hash: each character is added to 31 times the running value, starting from
        // this constant, and long overflow wraps silently.
        long h = 1125899906842597L; // prime
        int len = string.length();

        for (int i = 0; i < len; i++) {
            h = 31 * h + string.charAt(i);
        }
        return h;
    }

    /**
     * Holds one request's data plus the progress state that the download listener updates.
     */
    static class DownloadItem {

        public String title;
        public String file;
        public String uri;
        public long fileSize;
        public String signature;
        public boolean isNewInstall;
        public AppType appType;

        /**
         * Last percent shown and the time it was shown; both are read and written by the progress
         * listener.
         */
        public int downloadPercent = 0;
        public long progressUpdateTime = 0L;

        /**
         * True for every AppType except TPK.
         */
        public boolean isApk = true;

        public DownloadItem(String title, String file, String uri, long fileSize, String signature, boolean isNewInstall, String appType) {
            this.title = title;
            this.file = file;
            this.uri = uri;
            this.fileSize = fileSize;
            this.signature = signature;
            this.isNewInstall = isNewInstall;
            // Enum.valueOf throws IllegalArgumentException for a name that matches no constant.
            // This happens in onHandleIntent, before download is called.
            this.appType = AppType.valueOf(appType);

            if (this.appType == AppType.TPK) {
                this.isApk = false;
            }
        }
    }
}
