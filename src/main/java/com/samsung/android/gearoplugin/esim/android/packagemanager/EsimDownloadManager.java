/*
 * Downloads app packages and saves them as .apk files, working on one background HandlerThread and
 * reporting progress and outcome to a listener Handler. A caller sets the listener and can set the
 * slot's MCC/MNC, then calls startDownload. That call posts a DownloadRunnable to the download
 * thread, which drops packages that need no download and checks connectivity.
 * startDownloadInternal then fetches XML metadata from a check server, filters it by result code
 * and version, checks free storage and streams each file to disk. Every status passes through
 * sendMessage, and downloadMonitor keeps the listener, isRunning and cancel consistent with
 * stopDownload.
 */
package com.samsung.android.gearoplugin.esim.android.packagemanager;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.esim.android.EsimLog;
import com.samsung.android.gearoplugin.util.HostManagerUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class EsimDownloadManager {
    private static final String TAG = "tEsim:" + EsimDownloadManager.class.getSimpleName();
    /**
     * Number of attempts getDownloadMetaData makes against the check server before it gives up and
     * returns null.
     */
    private static final int RETRY_MAX_LIMIT = 3;
    /**
     * Prefix removed once from Build.MODEL to form the deviceId query value.
     */
    private static final String NEED_TO_SUBSTRING = "SAMSUNG-";
    private static final String DOWNLOAD_SERVER_URL = "https://vas.samsungapps.com/stub/stubDownload.as";
    /**
     * Fallback directory used by getDownloadPath when isSamsungDevice() is false; the path is
     * computed once, at class load.
     */
    private static final String PATH_FOR_EXTERNAL_STORAGE =
        Environment.getExternalStorageDirectory().getPath() + File.separator + "Gear";
    /**
     * Lock shared by sendMessage, setListenerHandler, startDownload and stopDownload, so the
     * listener swap, the isRunning check and the cancel flag change together between the caller's
     * thread and the download thread.
     */
    private final Object downloadMonitor = new Object();
    /**
     * Set by stopDownload and read without the lock by the copy loop in startDownloadFile;
     * volatile so the download thread sees the change. startDownload resets it before posting a
     * new run.
     */
    private volatile boolean cancel = false;
    /**
     * Held weakly so this process-wide singleton does not keep the listener Handler reachable;
     * once the reference is cleared, messages are simply dropped.
     */
    private WeakReference<Handler> mListenerHandlerWeaKRef;
    /**
     * Set by DownloadRunnable when it starts and cleared by sendMessage for the codes listed there
     * or by stopDownload; while it is true, startDownload ignores new requests.
     */
    private volatile boolean isRunning;
    /**
     * Bound to mDownloadThread's looper; it runs DownloadRunnable and also supplies the Message
     * objects that sendMessage copies to the listener.
     */
    private final Handler mDownloadThreadHandler;
    private HandlerThread mDownloadThread;

    /**
     * Application-wide context fetched once and used for package, storage and network checks and
     * for the download directory.
     */
    private final Context mContext;
    /**
     * Set by setMccMnc and sent as the mcc/mnc query values unless getPD() returns "1"; if never
     * set, string concatenation appends the text "null".
     */
    private String selectedSlotMcc;
    private String selectedSlotMnc;
    /**
     * Private so the only instance comes from LazyHolder; the thread is started before getLooper()
     * is called, because a HandlerThread that was never started yields no looper.
     */
    private EsimDownloadManager() {
        mContext = HostManagerApplication.getAppContext();
        mDownloadThread = new HandlerThread("DOWNLOAD_THREAD", 5);
        mDownloadThread.start();
        mDownloadThreadHandler = new Handler(mDownloadThread.getLooper());
    }

    /**
     * The holder's static initializer runs once, on first access, under the JVM's
     * class-initialization lock, so all callers get the same instance.
     */
    public static EsimDownloadManager getInstance() {
        Log.d(TAG, "getInstance()");
        return LazyHolder.INSTANCE;
    }

    /**
     * Returns a private directory from getDir when isSamsungDevice() is true, with its mode
     * changed to 0775, and otherwise a folder under external storage that is created if missing.
     * Returns null only for a null context. A failed permission change is only printed and a
     * failed mkdirs only logged; either way the path is still returned, and startDownloadFile
     * retries mkdirs itself.
     */
    public static String getDownloadPath(Context context) {
        Log.d(TAG, " getDownloadPath() ");
        String path = null;
        if (context != null) {
            if (HostManagerUtils.isSamsungDevice()) {
                File mydir = context.getDir("PluginDownload", Context.MODE_PRIVATE);
                path = mydir.getAbsolutePath();
                try {
                    InstallationUtils.changeFilePermission(path, 0775);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "Internal memory not supported");
                File mydir = new File(PATH_FOR_EXTERNAL_STORAGE);
                path = mydir.getAbsolutePath();
                boolean fileExist = mydir.exists();
                if (!fileExist) {
                    boolean isMakeFolder = mydir.mkdirs();
                    path = mydir.getAbsolutePath();
                    Log.d(TAG, path + " External folder created: " + isMakeFolder);
                }
            }
        } else {
            Log.d(TAG, "context is null, can't get path for storing providers.");
        }
        return path;
    }

    /**
     * Wraps a bare status code in a Message and routes it through sendMessage, so the isRunning
     * bookkeeping applies to it too.
     */
    private void sendEmptyMessage(int what) {
        Message msg = mDownloadThreadHandler.obtainMessage(what);
        sendMessage(msg);
    }

    /**
     * Under downloadMonitor, clears isRunning for the listed codes before checking the listener,
     * so a later startDownload is accepted even if no listener exists or the run was cancelled.
     * The fields are then copied into a Message obtained from the listener's own Handler, because
     * the incoming Message came from the download handler and targets it. Nothing is sent when no
     * listener was set, its Handler was collected, or cancel is true.
     */
    private void sendMessage(Message msg) {
        synchronized (downloadMonitor) {
            switch (msg.what) {
                case 708:
                case 709:
                case 711:
                case 713:
                case 714:
                case 715:
                case 716:
                    isRunning = false;
                    break;
            }
            if (mListenerHandlerWeaKRef == null) {
                return;
            }
            Handler mListenerHandler = mListenerHandlerWeaKRef.get();
            if (mListenerHandler != null && !cancel) {
                final Message message = mListenerHandler.obtainMessage();
                message.what = msg.what;
                message.obj = msg.obj;
                message.arg1 = msg.arg1;
                message.arg2 = msg.arg2;
                message.setData(msg.getData());
                mListenerHandler.sendMessage(message);
            }
        }
    }

    /**
     * Only the latest handler receives messages, and it is held weakly, so the caller must keep
     * its own strong reference to it.
     */
    public void setListenerHandler(Handler handler) {
        synchronized (downloadMonitor) {
            mListenerHandlerWeaKRef = new WeakReference<Handler>(handler);
        }
    }

    /**
     * Not synchronized; the values are read on the download thread when the check URL is built, so
     * set them before calling startDownload.
     */
    public void setMccMnc(String mcc, String mnc){
        selectedSlotMcc = mcc;
        selectedSlotMnc = mnc;
    }

    /**
     * Convenience entry for one package, wrapped as an EsimPackageInfo with false as its second
     * argument; a null name is ignored and no message is sent.
     */
    public void startDownload(String packageName) {
        EsimLog.d(TAG, "startDownload package :" + packageName);
        if (packageName != null) {
            final ArrayList<EsimPackageInfo> infoList = new ArrayList<EsimPackageInfo>(1);
            infoList.add(new EsimPackageInfo(packageName, false));
            startDownload(infoList);
        }
    }

    /**
     * Posts one DownloadRunnable unless a run is marked as running, in which case the request is
     * dropped silently; a null list is ignored too. cancel is reset under the lock, so an earlier
     * stopDownload does not suppress the new run's messages.
     */
    public void startDownload(ArrayList<EsimPackageInfo> packageInfoList) {
        if (packageInfoList != null) {
            synchronized (downloadMonitor) {
                EsimLog.d(TAG, "startDownload packageInfoList :" + packageInfoList);
                if (!isRunning) {
                    cancel = false;
                    mDownloadThreadHandler.post(new DownloadRunnable(packageInfoList));
                }
            }
        }
    }

    /**
     * Sets cancel so the copy loop breaks at its next read and sendMessage drops further messages.
     * Clears isRunning so a new startDownload is accepted, then clears queued work on the download
     * handler.
     */
    public void stopDownload() {
        synchronized (downloadMonitor) {
            cancel = true;
            isRunning = false;
            nullAndVoidHandler(mDownloadThreadHandler);
        }
    }

    /**
     * removeCallbacksAndMessages(null) removes every pending callback and message whatever its
     * token; it does not remove a runnable that is already executing, which only checks the cancel
     * flag.
     */
    private void nullAndVoidHandler(Handler handler) {
        EsimLog.d(TAG, "nullAndVoidHandler(" + handler + ")");
        if (handler != null) {
            releaseThread(mDownloadThread);
            handler.removeCallbacksAndMessages(null);
        } else {
            EsimLog.d(TAG, "Requested operation can't be carried out on null handler.");
        }
    }

    /**
     * Interrupts the thread without calling quit(), so its looper is not asked to stop.
     */
    private void releaseThread(HandlerThread thread) {
        EsimLog.d(TAG, "releaseThread(" + thread + ")");
        if (thread != null) {
            thread.interrupt();
        } else {
            EsimLog.d(TAG, "Requested operation can't be carried out on null thread.");
        }
    }

    private void startDownloadInternal(ArrayList<EsimPackageInfo> packageList) {
        EsimLog.d(TAG, " startDownloadInternal() packageList:" + packageList);
        ArrayList<DownloadCheckResponse> downloadMetaDataList = null;
        long totalContentSize = 0;
        int size = packageList.size();
        StringBuilder buffer = new StringBuilder();
        // With duplicate names the later EsimPackageInfo wins in the map, though both names still
        // appear in the joined query.
        HashMap<String, EsimPackageInfo> packageMap = new HashMap<String, EsimPackageInfo>(size);
        for (int i = 0; i < size; i++) {
            EsimPackageInfo info = packageList.get(i);
            buffer.append(info.packageName);
            if (i != size - 1) {
                buffer.append("@");
            }
            packageMap.put(info.packageName, info);
        }
        String downloadPackageList = buffer.toString();
        String downloadCheckServerURL = getDownloadCheckServerURL(downloadPackageList);
        // A null URL (no data network outside the getPD() "1" case) or null metadata skips the
        // loop. downloadMetaDataList then stays null and totalContentSize stays 0, and the checks
        // below decide the outcome.
        if (downloadCheckServerURL != null) {
            final ArrayList<DownloadCheckResponse> tempMetaDataList = getDownloadMetaData(downloadCheckServerURL);
            if (tempMetaDataList != null) {
                int listSize = tempMetaDataList.size();
                for (int i = 0; i < listSize; i++) {
                    DownloadCheckResponse downloadMetaData = tempMetaDataList.get(i);
                    EsimPackageInfo packageInfo = null;
                    if (downloadMetaData != null) {
                        // Entries whose appId was not requested get a null packageInfo and are
                        // ignored.
                        packageInfo = packageMap.get(downloadMetaData.appId);
                    }
                    EsimLog.d(TAG, " EsimPackageInfo:{ " + packageInfo + " } downloadMetaData:{" + downloadMetaData + " }");
                    if (downloadMetaData != null && packageInfo != null) {
                        if (downloadMetaData.resultCode.equals("1")) {
                            // For an installed package flagged checkForUpdate, the installed and
                            // server versionCodes are compared. Installed 12 against server 10
                            // skips the package; installed 10 against server 12 keeps it for
                            // download. In every other case the entry is kept.
                            if (packageInfo.checkForUpdate && HostManagerUtils.isExistPackage(mContext, packageInfo.packageName)) {
                                if (InstallationUtils.getVersionCode(packageInfo.packageName) >= downloadMetaData.versionCode) {
                                    EsimLog.d(TAG, "Installed version of " + packageInfo.packageName + " is higher. lets skip its download");
                                    continue;
                                } else {
                                    EsimLog.d(TAG, "Higher version of " + packageInfo.packageName + " available. Lets update");
                                }
                            }
                            totalContentSize += downloadMetaData.contentSize;
                            if (downloadMetaDataList == null) {
                                // Created lazily, so a null list later means no entry qualified.
                                downloadMetaDataList = new ArrayList<DownloadCheckResponse>(size);
                            }
                            downloadMetaDataList.add(downloadMetaData);
                        } else if (downloadMetaData.resultCode.equals("0")) {
                            if (packageInfo.isOptional == false) {
                                EsimLog.d(TAG, "STATUS_ESSENTIAL_DOWNLOAD_URL_NOT_AVAILABLE");
                                sendEmptyMessage(713);
                                return;
                            }
                        }
                    }
                }
            }
        }

        EsimLog.d(TAG, "downloadMetaDataList :" + downloadMetaDataList);
        if (downloadMetaDataList != null) {
            EsimLog.d(TAG, "downloadMetaDataList size:" + downloadMetaDataList.size());
        }
        // Storage is checked first, even when nothing qualified and the total is 0. arg1 carries
        // the total size in whole MiB, truncated: 5,242,880 bytes gives 5, and anything under 1
        // MiB gives 0.
        if (HostManagerUtils.hasEnoughStorage(mContext, totalContentSize) == false) {
            final int sizeInMB = (int) (totalContentSize / (1024 * 1024));
            EsimLog.d(TAG, "startDownloadInternal() sizeInMB:" + sizeInMB);
            final Message msg = mDownloadThreadHandler.obtainMessage(716, sizeInMB, 0);
            sendMessage(msg);
            return;
        } else if (downloadMetaDataList != null && downloadMetaDataList.size() > 0) {
            EsimLog.d(TAG, "STATUS_ESSENTIAL_DOWNLOAD_START");
            sendEmptyMessage(707);
            // Returns null unless progress ended at exactly 100 percent. A list shorter than the
            // metadata, such as when a package failed inside the loop, also falls through to 708.
            ArrayList<InstallPack> installPackList = startDownloadFile(downloadMetaDataList);
            if (installPackList != null) {
                int installPackListSize = installPackList.size();
                // Equal sizes let the two lists be paired by index, and each server signature is
                // copied onto the InstallPack at the same position.
                if (installPackListSize == downloadMetaDataList.size()) {
                    for (int i = 0; i < installPackListSize; i++) {
                        InstallPack installPack = installPackList.get(i);
                        DownloadCheckResponse downloadMetaData = downloadMetaDataList.get(i);
                        if (downloadMetaData.signature != null) {
                            installPack.signature = downloadMetaData.signature;
                        }
                    }
                    // The InstallPack list reaches the listener in obj; sendMessage assigns the
                    // same reference to the copied Message.
                    Message message = mDownloadThreadHandler.obtainMessage();
                    message.obj = installPackList;
                    EsimLog.d(TAG, "STATUS_ESSENTIAL_DOWNLOAD_SUCCESS");
                    message.what = 709;
                    sendMessage(message);
                    return;
                }
            }
        } else if (downloadMetaDataList == null || downloadMetaDataList.size() == 0) {
            boolean nonOptionalPackageExist = false;
            for (EsimPackageInfo info : packageList) {
                if (!info.isOptional) {
                    nonOptionalPackageExist = true;
                    break;
                }
            }
            if (!nonOptionalPackageExist) {
                sendEmptyMessage(714);
                return;
            }
        }
        // Reached after a failed or incomplete download, or when nothing qualified while a
        // non-optional package was requested.
        EsimLog.e(TAG, " startDownloadInternal() Download failed !!!");
        sendEmptyMessage(708);
    }

    /**
     * Streams each entry's downloadURL into downloadPath/appId.apk, deleting any earlier file of
     * that name first. Progress is a percentage of the summed contentSize across all packages, not
     * per file. A directory that cannot be created, an old file that cannot be deleted, or a null
     * connection returns null at once and abandons the later packages.
     */
    private ArrayList<InstallPack> startDownloadFile(ArrayList<DownloadCheckResponse> downloadMetaDataList) {
        EsimLog.d(TAG, "startDownloadFile()  downloadMetaDataList :" + downloadMetaDataList);
        String downloadPath = getDownloadPath(mContext);
        File pathDirectory = new File(downloadPath);
        if (!pathDirectory.exists()) {
            boolean downloadDirectoryCreated = pathDirectory.mkdirs();
            if (!downloadDirectoryCreated) {
                EsimLog.e(TAG, "Unable to create download directory");
                return null;
            }
        }
        int packageCount = downloadMetaDataList.size();
        long downloadedSize = 0;
        // Progress is measured against this sum of metadata sizes; the server's Content-Length is
        // only logged.
        int totalDownloadSize = 0;
        for (DownloadCheckResponse dResponse : downloadMetaDataList) {
            totalDownloadSize += dResponse.contentSize;
        }
        int percentage = 0;
        // Starting at -1 ensures the first chunk sends a progress message, even at 0 percent.
        int previousPercentage = -1;
        ArrayList<InstallPack> installPackList = new ArrayList<InstallPack>(packageCount);
        for (int i = 0; i < packageCount; i++) {
            HttpURLConnection connection;
            InputStream inputStream = null;
            OutputStream outputStream = null;
            String fileName = getFileName(downloadMetaDataList.get(i).appId);
            File downloadfile = new File(downloadPath + File.separator + fileName);
            if (downloadfile.exists()) {
                boolean isDeleted = downloadfile.delete();
                if (!isDeleted) {
                    EsimLog.e(TAG, "Unable to delete previously downloaded file");
                    return null;
                }
            }
            try {
                connection = getHttpURLConnection(downloadMetaDataList.get(i).downloadURL);
                EsimLog.d(TAG, "startDownloadFile() package: " + downloadMetaDataList.get(i).appId + " Connection :" + connection);
                if (connection == null) {
                    return null;
                }
                int lenghtOfFile = connection.getContentLength();
                EsimLog.d(TAG, " :startDownloadFile() getContentLength(): " + lenghtOfFile + " contentSize:" + downloadMetaDataList.get(i).contentSize);
                inputStream = new BufferedInputStream(connection.getInputStream(), 8192);
                if (inputStream == null) {
                    return null;
                }
                outputStream = new FileOutputStream(downloadfile);
                byte[] data = new byte[1024];
                int count;
                // Each read takes up to 1024 bytes; cancel is checked after the read, so the chunk
                // just read is not written.
                while ((count = inputStream.read(data)) != -1) {
                    if (cancel) {
                        break;
                    }
                    downloadedSize += count;
                    // Cumulative across files: with totalDownloadSize 2,000,000 and downloadedSize
                    // 1,000,000 this is 50. A message is sent only when the integer value changes,
                    // so repeated percentages do not produce repeated messages.
                    percentage = (int) ((downloadedSize * 100) / totalDownloadSize);
                    if (percentage != previousPercentage) {
                        final Message message = mDownloadThreadHandler.obtainMessage(710);
                        final Bundle bundle = new Bundle();
                        // The percentage goes under key "5", the total under "1" and the
                        // downloaded byte count under "2".
                        bundle.putInt("5", percentage);
                        bundle.putLong("1", totalDownloadSize);
                        bundle.putLong("2", downloadedSize);
                        message.setData(bundle);
                        sendMessage(message);
                        previousPercentage = percentage;
                    }
                    outputStream.write(data, 0, count);
                }
                outputStream.flush();
                installPackList.add(new InstallPack(fileName, downloadMetaDataList.get(i).appId, downloadfile.getAbsolutePath(), false));
            } catch (Exception e) {
                // a failed package is skipped and the remaining ones are still downloaded
                e.printStackTrace();
            } finally {
                // Both streams are closed for each package in finally, including after an
                // exception, before the loop moves to the next package.
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Success requires the last computed percentage to be exactly 100. A shortfall, an early
        // cancel, or a byte count of 101 percent or more of the metadata total all return null.
        if (percentage == 100) {
            StringBuffer installedPackageInfo = new StringBuffer();
            EsimLog.d(TAG, "Download completed !!!");
            for (int i = 0; i < downloadMetaDataList.size(); i++) {
                installedPackageInfo.append("[").append(i + 1).append("]")
                    .append("packageName : ").append(downloadMetaDataList.get(i).appId)
                    .append(", versionCode : ").append(downloadMetaDataList.get(i).versionCode)
                    .append("\n");
            }
            return installPackList;
        }
        EsimLog.d(TAG, "Download not completed !!!");
        return null;
    }

    /**
     * Null in gives null out; otherwise ".apk" is appended, so "a.b" becomes "a.b.apk".
     */
    private String getFileName(String packageName) {
        String fileName = null;
        if (packageName != null) {
            fileName = packageName + ".apk";
        }
        return fileName;
    }

    /**
     * Each attempt opens a fresh connection, which is disconnected in finally. A non-200 response,
     * an IOException, or a body that parses to no entries moves on to the next attempt, with no
     * delay between attempts. Returns the first non-null parse result, or null after
     * RETRY_MAX_LIMIT failures.
     */
    private ArrayList<DownloadCheckResponse> getDownloadMetaData(String downloadCheckServerURL) {
        ArrayList<DownloadCheckResponse> downloadCheckResponse = null;
        for (int i = 0; i < RETRY_MAX_LIMIT; i++) {
            HttpURLConnection conn = getHttpURLConnection(downloadCheckServerURL);
            EsimLog.d(TAG, "getDownloadMetaData() HttpURLConnection :" + conn + " retryCount :" + i);
            try {
                if (conn != null && conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = conn.getInputStream();
                    EsimLog.d(TAG, " getDownloadMetaData() inputStream :" + inputStream);
                    // continue still runs the finally block, so this connection is disconnected
                    // before the next attempt.
                    if (inputStream == null) {
                        continue;
                    }
                    downloadCheckResponse = parserDownloadResponse(inputStream);
                    EsimLog.d(TAG, " getDownloadMetaData() DownloadCheckResponse :" + downloadCheckResponse);
                    if (downloadCheckResponse != null) {
                        return downloadCheckResponse;
                    }
                } else if (conn != null) {
                    EsimLog.d(TAG, " getDownloadMetaData() conn.getResponseCode():" + conn.getResponseCode());
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return null;
    }

    /**
     * Walks the whole XML body and builds one entry per matching tag. A parse error is printed and
     * keeps the entries read so far. The stream is closed in finally, and an empty result becomes
     * null so callers test a single value.
     */
    private ArrayList<DownloadCheckResponse> parserDownloadResponse(InputStream inputStream) {
        ArrayList<DownloadCheckResponse> downloadCheckResponseList = new ArrayList<DownloadCheckResponse>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(inputStream, null);
            int parserEvent = parser.getEventType();
            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                if (parserEvent == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    DownloadCheckResponse downloadCheckResponse = null;
                    if ("appId".equalsIgnoreCase(tag)) {
                        // The parser sits on the appId start tag, so parseAppInfo reads its text
                        // as the first field and stops at the closing result tag.
                        downloadCheckResponse = parseAppInfo(parser, "result");
                    } else if ("appInfo".equalsIgnoreCase(tag)) {
                        parser.next();
                        // The appInfo case steps past its start tag first and reads until the
                        // matching appInfo end tag.
                        downloadCheckResponse = parseAppInfo(parser, "appInfo");
                    }
                    if (downloadCheckResponse != null) {
                        downloadCheckResponseList.add(downloadCheckResponse);
                    }
                }
                // parseAppInfo leaves the parser on the end tag where it stopped, so this call
                // moves past that entry.
                parserEvent = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (downloadCheckResponseList.size() <= 0) {
            downloadCheckResponseList = null;
        }
        return downloadCheckResponseList;
    }

    /**
     * Reads from the current position until an end tag equal to endTag, ignoring case, although
     * child tag names are matched case-sensitively. Each known child's text is taken when the next
     * event is TEXT; unknown tags pass through, and a repeated tag overwrites the earlier value.
     * Missing fields keep "" or 0.
     */
    private DownloadCheckResponse parseAppInfo(XmlPullParser parser, String endTag)
            throws IOException, XmlPullParserException {
        int parserEvent;
        String appId = "";
        String resultCode = "";
        String downloadURL = "";
        String signature = "";
        long contentSize = 0;
        int versionCode = 0;
        boolean isEndTag = false;
        parserEvent = parser.getEventType();
        while (!isEndTag) {
            if (parserEvent == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if (tag.equals("appId")) {
                    // next() moves onto the text; the outer loop's next() then reaches this
                    // child's end tag, which does not match endTag.
                    if (parser.next() == XmlPullParser.TEXT) {
                        appId = parser.getText();
                        EsimLog.d(TAG, "downloadCheck(), appId = " + appId);
                    }
                }
                if (tag.equals("resultCode")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        resultCode = parser.getText();
                        EsimLog.d(TAG, "downloadCheck(), resultCode = " + resultCode);
                    }
                }
                if (tag.equals("downloadURI")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        downloadURL = parser.getText();
                        EsimLog.d(TAG, "downloadCheck(), DownloadURI = " + downloadURL);
                    }
                }
                if (tag.equals("signature")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        signature = parser.getText();
                        EsimLog.d(TAG, "Signature exist? : " + (signature != null && !signature.isEmpty()));
                    }
                }
                if (tag.equals("contentSize")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        contentSize = Long.parseLong(parser.getText());
                        EsimLog.d(TAG, "contentSize : " + contentSize);
                    }
                }
                if (tag.equals("versionCode")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        versionCode = Integer.parseInt(parser.getText());
                        EsimLog.d(TAG, "versionCode : " + versionCode);
                    }
                }
            }
            else if (parserEvent == XmlPullParser.END_TAG) {
                String tag = parser.getName();
                if (endTag.equalsIgnoreCase(tag)) {
                    isEndTag = true;
                    break;
                }
            }
            parserEvent = parser.next();
        }
        EsimLog.d(TAG, "DownloadCheckResponse appId =" + appId + " resultCode=" + resultCode + " downloadURL=" + downloadURL);
        // trim() makes whitespace-only values count as missing, so such an entry returns null and
        // is left out of the list.
        if (!appId.trim().isEmpty() && !resultCode.trim().isEmpty()) {
            return new DownloadCheckResponse(appId, resultCode, downloadURL, signature, contentSize, versionCode);
        }
        return null;
    }

    /**
     * Opens and connects a GET with a 15 s connect timeout and a 60 s read timeout, asking the
     * server to close the connection afterwards. On an IOException the result is null if URL
     * parsing or opening failed, or the unconnected object if connect() failed, so callers' later
     * reads can still throw.
     */
    private HttpURLConnection getHttpURLConnection(String serverURL) {
        HttpURLConnection conn = null;
        try {
            final URL url = new URL(serverURL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(60000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setRequestProperty("Connection", "close");
            conn.connect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return conn;
    }

    /**
     * The appId value is the '@'-joined list, and deviceId is Build.MODEL with its first
     * NEED_TO_SUBSTRING removed, so NEED_TO_SUBSTRING + "X1" becomes "X1". Values are concatenated
     * as they are, without URL encoding. Returns null only when getPD() is not "1" and no data
     * network is available.
     */
    String getDownloadCheckServerURL(String packageName) {
        String deviceId = Build.MODEL;
        if (Build.MODEL.contains(NEED_TO_SUBSTRING)) {
            deviceId = Build.MODEL.replaceFirst(NEED_TO_SUBSTRING, "");
        }
        String pd = HostManagerUtils.getPD();
        String mcc, mnc;
        // getPD() "1" sends the fixed mcc "000" and mnc "00" and skips the network check; any
        // other value uses the slot values from setMccMnc.
        if (pd.equals("1")) {
            mcc = "000";
            mnc = "00";
        } else {
            if (!HostManagerUtils.isDataNetworkAvailable(mContext)) {
                EsimLog.d(TAG, "Internet connection failed.");
                return null;
            }
            mcc = selectedSlotMcc;
            mnc = selectedSlotMnc;
        }
        EsimLog.d(TAG, "mcc = getDownloadCheckServerURL.getMCC()-->" + mcc);
        EsimLog.d(TAG, "mnc = getDownloadCheckServerURL.getMNC()-->" + mnc);
        String downloadServerUrl = DOWNLOAD_SERVER_URL;
        downloadServerUrl += "?appId=" + packageName;
        downloadServerUrl += "&encImei=" + HostManagerUtils.getIMEI(mContext);
        // Non-Samsung devices always report the model "SM-W2018"
        downloadServerUrl += "&deviceId="+(HostManagerUtils.isSamsungDevice()? deviceId : "SM-W2018");
        downloadServerUrl += "&mcc=" + mcc;
        downloadServerUrl += "&mnc=" + mnc;
        downloadServerUrl += "&csc=" + HostManagerUtils.getCSC(mContext);
        downloadServerUrl += "&sdkVer=" + String.valueOf(Build.VERSION.SDK_INT);
        downloadServerUrl += "&pd=" + pd;
        return downloadServerUrl;
    }

    /**
     * Holds the fields of one server entry, all set once in the constructor. Equality and hashCode
     * use appId alone, so two entries for the same app with different URLs or versions compare
     * equal. toString reports only whether a signature exists, not its value.
     */
    static class DownloadCheckResponse {
        final String appId;
        final String resultCode;
        final String downloadURL;
        final String signature;
        final long contentSize;
        final int versionCode;

        public DownloadCheckResponse (String appId, String resultCode, String downloadURL,
                String signature, long contentSize, int versionCode) {
            this.appId = appId;
            this.resultCode = resultCode;
            this.downloadURL = downloadURL;
            this.signature = signature;
            this.contentSize = contentSize;
            this.versionCode = versionCode;
        }
        @Override
        public String toString() {
            return "appId :" + appId + " resultCode:" + resultCode + " downloadURL:" + downloadURL
                    + " signature exist:" + (signature != null && !signature.isEmpty())
                    + " contentSize:" + contentSize;
        }
        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (o == this) {
                result = true;
            } else if (!(o instanceof DownloadCheckResponse)) {
                result =  false;
            } else {
                DownloadCheckResponse c = (DownloadCheckResponse) o;
                return (c.appId.equalsIgnoreCase(appId));
            }
            return result;
        }
        @Override
        public int hashCode() {
            return appId.hashCode();
        }
    }

    private static class LazyHolder {
        private static final EsimDownloadManager INSTANCE =
                new EsimDownloadManager();
    }

    /**
     * Runs on the download thread and sets isRunning before anything else. Every installed package
     * is re-enabled through enableApplication, and a package is kept only if it is not installed
     * or has checkForUpdate set. An empty result reports 714 without touching the network.
     */
    private class DownloadRunnable implements Runnable {
        ArrayList<EsimPackageInfo> packageInfoList;

        public DownloadRunnable(ArrayList<EsimPackageInfo> packageInfoList) {
            this.packageInfoList = packageInfoList;
        }

        @Override
        public void run() {
            EsimLog.d(TAG, "DownloadRunnable()");
            isRunning = true;
            final ArrayList<EsimPackageInfo> filteredEsimPackageInfo =
                new ArrayList<EsimPackageInfo>(packageInfoList.size());
            boolean isPackageInstalled;
            for (EsimPackageInfo info : packageInfoList) {
                isPackageInstalled = HostManagerUtils.isExistPackage(mContext, info.packageName);
                if(isPackageInstalled) {
                    HostManagerUtils.enableApplication(mContext, info.packageName);
                }
                if(info.checkForUpdate || !isPackageInstalled) {
                    filteredEsimPackageInfo.add(info);
                }
            }

            if (filteredEsimPackageInfo.size() == 0) {
                EsimLog.d(TAG, "packages already installed. No need to download");
                sendEmptyMessage(714);
            } else {
                // Replaces the field so the no-network branch and startDownloadInternal both see
                // only the filtered packages.
                packageInfoList = filteredEsimPackageInfo;
                EsimLog.d(TAG, "Package name for Downloading:" + filteredEsimPackageInfo);

                if (!HostManagerUtils.isDataNetworkAvailable(mContext)) {
                    // With no data network, 711 is sent with arg1 0 if any remaining package is
                    // non-optional and arg1 1 if all are optional; arg2 stays 0.
                    final Message msg = mDownloadThreadHandler.obtainMessage(
                            711, 0, 0);
                    boolean nonOptionalPackageExist = false;
                    for (EsimPackageInfo info : packageInfoList) {
                        if (!info.isOptional) {
                            nonOptionalPackageExist = true;
                            break;
                        }
                    }
                    if (nonOptionalPackageExist) {
                        msg.arg1 = 0;
                    } else {
                        msg.arg1 = 1;
                    }
                    sendMessage(msg);
                } else {
                    EsimLog.d(TAG, "network is available. Starting download!");
                    startDownloadInternal(packageInfoList);
                }
            }
        }
    }
}
