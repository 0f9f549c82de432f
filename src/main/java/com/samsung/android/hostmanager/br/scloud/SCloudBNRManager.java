/*
 * Runs one cloud operation at a time, guarded by mCurrentState. Each public operation hands its
 * work to startOperation, which claims the state, waits for a token and then runs the work on a
 * new worker thread. The work uses the HTTP and zip helpers below and ends through finish, which
 * clears the state and reports to every listener of the connected watch.
 * stopSCloudBNRManagerOperations reports the end at once and sets mStopped; after that, finish
 * stays silent and the worker checks mStopped between long steps, so a stopped run does not go on
 * to report or restore.
 */
package com.samsung.android.hostmanager.br.scloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.samsung.android.hostmanager.aidl.CloudBackupInfo;
import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.hostmanager.aidl.IHostManagerListener;
import com.samsung.android.hostmanager.br.BackupRestoreUtils;
import com.samsung.android.hostmanager.br.scloud.util.AuthParams;
import com.samsung.android.hostmanager.br.scloud.util.SCloudServer;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Cloud backup run by the phone: the local backup folder of the connected watch is sent to the
 * cloud server as one zip, listed back from it and fetched again for a restore. The server address
 * comes from SCloudServer; every request carries the account token (AuthParams). Results reach the
 * screens through IHostManagerListener.onCloudBNRInfo / onCloudBNRFinished.
 *
 * Server: GET {base}/backups?{auth} lists {"backups":[{id,hash,path,size,time,model,gem}]},
 * POST {base}/backups?{auth}&model=&gem= stores the zip body and answers {"id"},
 * GET {base}/backups/{id}?{auth} returns the zip.
 */
public class SCloudBNRManager {
    private static final String TAG = SCloudBNRManager.class.getSimpleName();

    /**
     * Values of mCurrentState, also passed to listeners as the operation that finished.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_GETTING_INFO = 1;
    public static final int STATE_BACKUP = 2;
    public static final int STATE_RESTORE = 3;

    /**
     * Error codes passed to onCloudBNRFinished; in finish, only ERROR_NONE marks the result as not
     * an error.
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_AUTH = 1;
    public static final int ERROR_NETWORK = 2;
    public static final int ERROR_NO_BACKUP = 3;
    public static final int ERROR_STOPPED = 4;

    /**
     * Connect and read timeout for every request, in milliseconds.
     */
    private static final int TIMEOUT = 15000;

    private static SCloudBNRManager sInstance;

    /**
     * Volatile because the main thread, the worker threads and callers of getCurrentState read and
     * write it without a lock.
     */
    private volatile int mCurrentState = STATE_NONE;
    /**
     * Set by a stop and cleared when the next operation starts; while it is set, finish reports
     * nothing, since the stop has already reported.
     */
    private volatile boolean mStopped = false;
    /**
     * Model of the backup chosen by the last restore; it is written on the worker thread and read
     * in checkCrossDeviceRestoration, both under this object's lock, and nothing here resets it.
     */
    private String mRestoreSourceModel = null;

    public static synchronized SCloudBNRManager getInstance() {
        if (sInstance == null) {
            sInstance = new SCloudBNRManager();
        }
        return sInstance;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    /**
     * Writes the state without the checks of startOperation, so it can free or claim the slot
     * directly.
     */
    public void setCurrentState(int state) {
        Log.d(TAG, "setCurrentState " + state);
        mCurrentState = state;
    }

    /** True when the backup being restored was made on another watch model than the connected one. */
    public synchronized boolean checkCrossDeviceRestoration() {
        // No restore has chosen a backup yet.
        if (mRestoreSourceModel == null) {
            return false;
        }
        String deviceType = StatusUtils.getDeviceType(connectedDeviceId());
        // Example: a backup made on model A, restored while model B is connected, gives true; an
        // unknown connected type gives false.
        return deviceType != null && !mRestoreSourceModel.equals(deviceType);
    }

    /** Ends a running transfer; the screens get it as finished with an error. */
    public void stopSCloudBNRManagerOperations(int code, String reason) {
        Log.d(TAG, "stopSCloudBNRManagerOperations " + code + " " + reason);
        // Read once so the listeners are told which operation was cut, even if the field changes
        // meanwhile.
        int state = mCurrentState;
        // With nothing running, a stop neither sets mStopped nor notifies.
        if (state != STATE_NONE) {
            mStopped = true;
            mCurrentState = STATE_NONE;
            notifyFinished(state, true, ERROR_STOPPED);
        }
    }

    /**
     * Every device-bound call here targets the watch connected at the time of the call, not one
     * stored with the operation.
     */
    private static String connectedDeviceId() {
        return WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
    }

    private interface AuthorizedTask {
        void run(AuthParams auth) throws Exception;
    }

    /** Gets the token, then runs the task on its own thread; any failure ends the operation. */
    private void startOperation(final Context context, final int state, final AuthorizedTask task) {
        // A different running operation makes this call return silently, with no listener
        // callback; asking again for the same operation restarts it.
        if (mCurrentState != STATE_NONE && mCurrentState != state) {
            Log.d(TAG, "operation " + mCurrentState + " still running, " + state + " refused");
            return;
        }
        mCurrentState = state;
        // Cleared here so a stop of an earlier run does not silence this one.
        mStopped = false;
        // The callback arrives through TaskSAAuth's main-looper handler, so the blocking network
        // and file work is moved to a thread of its own below.
        TaskSAAuth.getInstance().requestToken(new TaskSAAuth.AuthCallback() {
            @Override
            public void onAuthResult(boolean success, final Bundle result) {
                // A missing token ends the operation with ERROR_AUTH before any thread starts.
                if (!success || result == null) {
                    Log.d(TAG, "no account token");
                    finish(state, ERROR_AUTH);
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.run(new AuthParams(result, context));
                        } catch (IllegalArgumentException e) {
                            Log.e(TAG, "auth params : " + e);
                            finish(state, ERROR_AUTH);
                        } catch (Exception e) {
                            Log.e(TAG, "cloud request failed : " + e);
                            finish(state, ERROR_NETWORK);
                        }
                    }
                }, "THR:SCloudBNR").start();
            }
        });
    }

    private void finish(int state, int error) {
        // Once a stop has reported, a late result of the same run is dropped and the state is left
        // as the stop set it.
        if (mStopped) {
            return;
        }
        mCurrentState = STATE_NONE;
        // Example: finish(STATE_RESTORE, ERROR_NO_BACKUP) tells listeners that operation 3 ended
        // with isError true and code 3.
        notifyFinished(state, error != ERROR_NONE, error);
    }

    /** Lists the backups of this account; the newest one of the connected watch is offered for restore. */
    public void getBackupData(final Context context) {
        startOperation(context, STATE_GETTING_INFO, new AuthorizedTask() {
            @Override
            public void run(AuthParams auth) throws Exception {
                ArrayList<CloudBackupInfo> list = listBackups(context, auth);
                String model = StatusUtils.getDeviceType(connectedDeviceId());
                // CloudBackupInfo picks the restore candidate from the whole list, using the
                // connected model and this app's version; the screens still get the full list.
                CloudBackupInfo toRestore = CloudBackupInfo.getFileForRestore(list, model, CommonUtils.getHMVersion());
                // Frees the slot before notifying, and a successful listing reports only through
                // onCloudBNRInfo, never onCloudBNRFinished.
                mCurrentState = STATE_NONE;
                notifyInfo(list, toRestore);
            }
        });
    }

    /**
     * Backs the connected watch up into the local backup folder (SYSTEM_BACKUP_SCLOUD_GM) and, once
     * SYSTEM_BACKUP_FOR_SCLOUD_COMPLETE reports it made, sends that folder to the cloud.
     */
    public void doBackup(final Context context) {
        startOperation(context, STATE_BACKUP, new AuthorizedTask() {
            @Override
            public void run(AuthParams auth) throws Exception {
                // An array cell lets the anonymous receiver hand the broadcast intent back to this
                // thread.
                final Intent[] backup = new Intent[1];
                final CountDownLatch made = new CountDownLatch(1);
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        backup[0] = intent;
                        made.countDown();
                    }
                };
                // Registered before the request is sent, so a completion broadcast that comes
                // quickly is not missed.
                LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                        new IntentFilter(Constant.ACTION_SYSTEM_BACKUP_FOR_SCLOUD_COMPLETE));
                IUHostManager.getInstance().onSystemBackupRequest(connectedDeviceId(), Constant.SYSTEM_BACKUP_SCLOUD_GM);
                // Blocks this worker thread until the completion broadcast arrives.
                made.await();
                LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
                File folder = new File(BackupRestoreUtils.getIntCardPathForLocalBR(context, bnrManager()));
                // A failed backup or a missing folder ends with ERROR_NO_BACKUP, and nothing is
                // uploaded.
                if (!backup[0].getBooleanExtra("IsSuccess", false) || !folder.isDirectory()) {
                    finish(STATE_BACKUP, ERROR_NO_BACKUP);
                    return;
                }
                byte[] zip = zipFolder(folder);
                // A stop while zipping skips the upload; the stop has already told the listeners.
                if (mStopped) {
                    return;
                }
                String model = StatusUtils.getDeviceType(connectedDeviceId());
                int apps = backup[0].getIntExtra("appsCount", 0);
                // The gem value joins version, model and app count with '%' before encoding, so
                // version 1.0, model W1 and 12 apps are sent as 1.0%25W1%2512; an empty token
                // query leaves the URL reading /backups?&model=.
                String url = SCloudServer.getBaseUrl(context) + "/backups?" + query(auth)
                        + "&model=" + enc(model) + "&gem=" + enc(CommonUtils.getHMVersion() + "%" + model + "%" + apps);
                // optString gives an empty id when the answer has none, and that empty id is still
                // logged and broadcast.
                String id = new JSONObject(request("POST", url, zip)).optString("id");
                Log.d(TAG, "backup stored as " + id);
                // A stop during the upload skips both the finished notification and the broadcast.
                if (mStopped) {
                    return;
                }
                // Listeners are told before the broadcast goes out.
                finish(STATE_BACKUP, ERROR_NONE);
                // The backup screen learns of the stored backup from this broadcast.
                Intent done = new Intent("com.samsung.android.hostmanager.SYSTEM_SCLOUD_GM_BACKUP_COMPLETE");
                done.putExtra("isSuccess", true).putExtra("file_id", id)
                        .putExtra("LAST_BACKUP_TIME", String.valueOf(System.currentTimeMillis())).putExtra("appsCount", apps);
                BroadcastHelper.sendBroadcast(context, done);
            }
        });
    }

    /**
     * Fetches a backup (backupId "id" or "id:..."; null picks the newest of the connected watch),
     * puts it in the local backup folder and starts the watch restore from there.
     */
    public void doRestore(final Context context, final String backupId, final boolean resetBnr) {
        startOperation(context, STATE_RESTORE, new AuthorizedTask() {
            @Override
            public void run(AuthParams auth) throws Exception {
                ArrayList<CloudBackupInfo> list = listBackups(context, auth);
                CloudBackupInfo chosen = null;
                // Without an id, the choice rule of getBackupData is used.
                if (backupId == null) {
                    chosen = CloudBackupInfo.getFileForRestore(list, StatusUtils.getDeviceType(connectedDeviceId()),
                            CommonUtils.getHMVersion());
                } else {
                    // Only the part before the first colon is compared, so "abc:2" matches id
                    // "abc"; the loop does not stop at a match, so with repeated ids the last one
                    // in the list wins.
                    String id = backupId.split(":")[0];
                    for (CloudBackupInfo info : list) {
                        if (id.equals(info.getId())) {
                            chosen = info;
                        }
                    }
                }
                // No candidate, or an unknown id, ends with ERROR_NO_BACKUP before anything is
                // downloaded.
                if (chosen == null) {
                    finish(STATE_RESTORE, ERROR_NO_BACKUP);
                    return;
                }
                synchronized (SCloudBNRManager.this) {
                    // Recorded before the download, so it stays set even when the download then
                    // fails.
                    mRestoreSourceModel = chosen.getGearModel();
                }
                // The id is URL-encoded as a single path segment.
                byte[] zip = requestBytes(SCloudServer.getBaseUrl(context) + "/backups/" + enc(chosen.getId()) + "?" + query(auth));
                if (mStopped) {
                    return;
                }
                IBackupRestoreManager bnr = bnrManager();
                File folder = new File(BackupRestoreUtils.getIntCardPathForLocalBR(context, bnr));
                // Clearing the folder first leaves only the downloaded files; without it,
                // downloaded entries overwrite same-named files and other files stay.
                if (resetBnr) {
                    BackupRestoreUtils.recursiveDelete(folder, false);
                }
                unzip(zip, folder);
                // The finished notification goes out before the watch restore is started.
                finish(STATE_RESTORE, ERROR_NONE);
                // Passes 6 when the folder was cleared first and 5 otherwise.
                bnr.onReadyRestore(resetBnr ? 6 : 5);
            }
        });
    }

    /**
     * When this throws, startOperation reports the failure as ERROR_NETWORK.
     */
    private static IBackupRestoreManager bnrManager() throws DeviceNotSupportedException {
        return ManagerUtils.getBackupRestoreManager(connectedDeviceId());
    }

    private ArrayList<CloudBackupInfo> listBackups(Context context, AuthParams auth) throws Exception {
        String answer = request("GET", SCloudServer.getBaseUrl(context) + "/backups?" + query(auth), null);
        // A reply without a backups array gives an empty list; an entry without an id throws and
        // fails the whole listing.
        JSONArray array = new JSONObject(answer).optJSONArray("backups");
        ArrayList<CloudBackupInfo> list = new ArrayList<CloudBackupInfo>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                list.add(new CloudBackupInfo(o.getString("id"), o.optString("hash"), o.optString("path"),
                        o.optLong("size"), o.optLong("time"), o.optString("model"), o.optString("gem")));
            }
        }
        return list;
    }

    /**
     * A listener whose remote call fails is logged and skipped, so the others are still told.
     */
    private void notifyInfo(List<CloudBackupInfo> list, CloudBackupInfo toRestore) {
        for (Map.Entry<String, IHostManagerListener> e : listeners().entrySet()) {
            try {
                e.getValue().onCloudBNRInfo(list, toRestore);
            } catch (RemoteException ex) {
                Log.e(TAG, "onCloudBNRInfo : " + ex);
            }
        }
    }

    private void notifyFinished(int operation, boolean isError, int errorCode) {
        for (Map.Entry<String, IHostManagerListener> e : listeners().entrySet()) {
            try {
                e.getValue().onCloudBNRFinished(operation, isError, errorCode);
            } catch (RemoteException ex) {
                Log.e(TAG, "onCloudBNRFinished : " + ex);
            }
        }
    }

    private static Map<String, IHostManagerListener> listeners() {
        Map<String, IHostManagerListener> map = IUHostManager.getInstance().getListenerByBTAddress(connectedDeviceId());
        // With no listeners registered, an empty map makes the notify loops do nothing.
        return map == null ? new ConcurrentHashMap<String, IHostManagerListener>() : map;
    }

    // HTTP and zip

    private static String enc(String value) throws IOException {
        // null becomes an empty string, so a missing model is sent as model= with no value.
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    /**
     * Joins the token parameters as key=value pairs separated by '&', each part encoded; a null
     * map gives an empty string.
     */
    private static String query(AuthParams auth) throws IOException {
        StringBuilder sb = new StringBuilder();
        Map<String, String> params = auth.params();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(enc(e.getKey())).append('=').append(enc(e.getValue()));
            }
        }
        return sb.toString();
    }

    private static HttpURLConnection open(String method, String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    private static byte[] readAll(HttpURLConnection conn) throws IOException {
        // Only 200 counts as success; any other status, including other 2xx codes, throws and so
        // ends the operation with ERROR_NETWORK.
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException("HTTP " + code);
        }
        // The finally disconnects on both the success path and the read-error path.
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }

    private static String request(String method, String url, byte[] body) throws IOException {
        HttpURLConnection conn = open(method, url);
        // A body makes this a zip upload; GET calls pass null and send no body.
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/zip");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
        }
        // The reply is decoded as UTF-8 text for JSON parsing, while requestBytes keeps raw bytes
        // for zip downloads.
        return new String(readAll(conn), "UTF-8");
    }

    private static byte[] requestBytes(String url) throws IOException {
        return readAll(open("GET", url));
    }

    /**
     * The whole archive is built in memory, so memory use grows with the size of the backup
     * folder.
     */
    private static byte[] zipFolder(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream writes the end of the zip, so the bytes are read only after the try
        // block.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, folder, "");
        }
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Names are relative to the top folder and joined with '/': folder/a/b.txt
                    // becomes a/b.txt, and the top folder itself adds no prefix.
                    addToZip(zip, child, name.isEmpty() ? child.getName() : name + "/" + child.getName());
                }
            }
            return;
        }
        // Only files become entries, so an empty subfolder is not carried into the zip.
        zip.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                zip.write(buffer, 0, read);
            }
        }
        zip.closeEntry();
    }

    private static void unzip(byte[] data, File folder) throws IOException {
        // The separator is appended so that a sibling folder such as backup2 does not pass the
        // prefix test for backup.
        String root = folder.getCanonicalPath() + File.separator;
        try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(data))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(folder, entry.getName());
                // An entry such as ../x resolves outside the folder and aborts the whole unzip;
                // files written before it stay.
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Entry outside the backup folder: " + entry.getName());
                }
                // Folder entries are created and have no content to copy.
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                BackupRestoreUtils.createFile(out);
                try (OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    // zip.read returns only the bytes of the current entry and stops at its end.
                    while ((read = zip.read(buffer)) > 0) {
                        os.write(buffer, 0, read);
                    }
                }
            }
        }
    }
}
