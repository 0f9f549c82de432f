package com.samsung.android.hostmanager.jsoncontroller;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.br.WatchAppsInfo;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.connection.HMSAPSASocket;
import com.samsung.android.hostmanager.homestyler.FontsInfo;
import com.samsung.android.hostmanager.homestyler.TTSAppsInfo;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.message.modules.PMMessage;
import com.samsung.android.hostmanager.model.IRepository;
import com.samsung.android.hostmanager.pm.autoupdate.AutoUpdateNotificationUtil;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.pm.model.CompanionApplication;
import com.samsung.android.hostmanager.pm.model.IWearableApplication;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.utils.CommonUtils;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

public class PMJSONReceiver extends JSONReceiver2 {
    private static final String TAG = PMJSONReceiver.class
            .getSimpleName();
    public static boolean install_3rd_party = false;

    private static JSONReceiver2 instance = null;

    private static ArrayList<String> appNameForWebstore;
    private static ArrayList<CompanionApplication> companionAppList;

    private final IRepository mIRepository;

    private JSONArray privilegeReturnArray = null;
    private UITTSInstallResultReceiver mUITTSInstallResultReceiver;
    private TTSInstallResultReceiver mTTSInstallResultReceiver;	 
	
    private UIFontInstallResultReceiver mUIFontInstallResultReceiver;
    private FontInstallResultReceiver mFontInstallResultReceiver;

    private UIClockInstallResultReceiver mUIClockInstallResultReceiver;
    private ClockInstallResultReceiver mClockInstallResultReceiver;

    private UIWappsInstallResultReceiver mUIWappsInstallResultReceiver;
    private WappsInstallResultReceiver mWappsInstallResultReceiver;

    private SendPingMassgeHandler mPingHandler = null;
    private PingCoundThread mPingCountThread = null;

    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mNotificationBuilder;

    private String mInstallFilePath;

    private int mFromForAppInstall;
    private boolean isFileTransferViaWiFi = false;
    private boolean isFileTransferForPM = false;
    private String mInstallationRequestId;
    private String mDeviceId;

    private static final String ERROR_SPACE_NOT_AVAILABLE = "ERROR_SPACE_NOT_AVAILABLE";

    public static final int UNKNOWN_APP = 0;
    public static final int CLOCK_APP = 1;
    public static final int WATCH_APP = 2;
    public static final int FONT_APP = 3;
    public static final int TTS_APP = 4;
    public static final int IME_APP = 5;
    private static final int MESSAGE_SEND_PING = 0;
    private static final int MESSAGE_STOP_PING = 1;
    private static final int PING_INTERVAL = 1500;
    private static final int PING_MAX_TIME = 10;
	
	private static boolean mSkipDeepLink = false;

    public static final int FILE_SIZE_LIMIT = 10485760; // 10 Mb
    public static final int BT_MAX_SIZE = 20971520; // 20 Mb

    public static final int MESSAGE_BACKUP_TRANSFER_COMPLETE = 8;
    public static final int MESSAGE_UNINSTALL_PROVIDER_APP = 9;
    public static final int MESSAGE_APP_DATA_RESTORE_COMPLETED = 10;
    public static final int MESSAGE_UNINSTALL_WGT_ONLY_RESULT = 11;
    
    private Handler mHMHandlerBR;
    private Handler mInstallHandler;
    private Handler mRestoreAppDataHandler;

    private IWearableApplication mApp;
    private String CID;

    private boolean loginRequired;
    private boolean sInstallFileTransferFlag = false;
    private int mFile_Res = -1;
    private final int BACKUP_TRANSFER = 1;
    private int CLOUD_BACKUP = -1;
    private Handler mICHMHandler;
    private SetupManager.DeviceSetup mDeviceSetup = null;

    private static final String PREF_LAST_PROMOTED_APP_SYNC_TIME = "last_promoted_apps_sync_time";
    private static final String APPS_FOR_YOU_INITIAL_DONE = "apps_for_you_initial_done";
    private static final String COMPANION_APP_INiTIAL_SYNC = "companion_app_initial_sync";
    private static final String PLAY_STORE_PACKAGENAME = "com.android.vending";
    private static final String RETAIL_MODE_APP = "kr.co.rightbrain.RetailModeB2Provider";

    /**
     * Turns the keyguard off once when the screen comes on, then unregisters itself, so it acts on
     * a single ACTION_SCREEN_ON only.
     */
    private static final BroadcastReceiver wUpReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

                Log.d(TAG, "ACTION_SCREEN_ON");

                CommonUtils.dismissKeyGuard();

                // unregisterReceiver throws IllegalArgumentException if the receiver is no longer
                // registered; catching it keeps a second delivery harmless.
                try {
                    HMApplication.getAppContext().unregisterReceiver(wUpReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    };

	/**
	 * Sends up to 10 pings, 1.5 s apart (about 15 s in all), through mPingHandler after an install
	 * file has reached the watch.
	 */
	class PingCoundThread extends Thread implements Runnable {

        private boolean running = false;
        public PingCoundThread() {
            super("THR:PM:PingCoundThread");

            // The handler is shared by every ping thread and is created only by the first one.
            if (mPingHandler == null)
                mPingHandler = new SendPingMassgeHandler();

            running = true;
        }

        public void stopPing() {
            running = false;
        }

        @Override
        public void run() {
            super.run();

            int count = 0;
            // The loop stops at the first check after stopPing, so a stopped thread may still send
            // one more ping after its current wait.
            while (running && count < 10) {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Message msg = mPingHandler.obtainMessage();
                msg.what = MESSAGE_SEND_PING;
                mPingHandler.sendMessage(msg);
                ++count;
                Log.d(TAG, "Ping count " + count);
            }
        }

    }

    /**
     * Each install type has a UI receiver and a non-UI receiver with the same callback, kept in
     * separate fields.
     */
    public interface TTSInstallResultReceiver{
        void onTTSInstallResultReceived(boolean needFileTransfer, TTSAppsInfo as);
    }

    public interface UITTSInstallResultReceiver{
        void onTTSInstallResultReceived(boolean needFileTransfer, TTSAppsInfo as);
    }

    public interface FontInstallResultReceiver{
        void onFontInstallResultReceived(boolean needFileTransfer, FontsInfo as);
    }

    public interface UIFontInstallResultReceiver{
        void onFontInstallResultReceived(boolean needFileTransfer, FontsInfo as);
    }

    public interface ClockInstallResultReceiver{
        void onClockInstallResultReceived(boolean needFileTransfer, ClocksSetup as);
    }

    public interface UIClockInstallResultReceiver{
        void onClockInstallResultReceived(boolean needFileTransfer, ClocksSetup as);
    }

    public interface WappsInstallResultReceiver{
        void onWappsInstallResultReceived(boolean needFileTransfer, WatchAppsInfo as);

        void onWappsInstallFailed(String errorCode, String deviceId);
    }

    public interface UIWappsInstallResultReceiver{
        void onWappsInstallResultReceived(boolean needFileTransfer, WatchAppsInfo as);

        void onWappsInstallFailed(String errorCode, String deviceId);
    }

    private PMJSONReceiver() {
        mIRepository = new IRepository();
    }

    /**
     * Lazily creates the single instance on first call; only this method assigns it, so the cast
     * always holds.
     */
    public static PMJSONReceiver getInstance() {
        if (instance == null)
            instance = new PMJSONReceiver();
        return (PMJSONReceiver) instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public ConcurrentHashMap<String, JSONController.WorkType> initMessageMap() {

        // Every message id below is registered with the same work type, CURRENT_THREAD.
        JSONController.WorkType onWorkType = JSONController.WorkType.CURRENT_THREAD;

        mMessageMap.put(JSONUtil.HMMessage.MGR_SYNC_INIT_SETTING_RES.getMsgId(), onWorkType);
        mMessageMap.put(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES.getMsgId(), onWorkType);
        mMessageMap.put(JSONUtil.HMMessage.MSG_INITIAL_DONE.getMsgId(), onWorkType);
        mMessageMap.put(PMMessage.PRIVILEGE_INFO_LIST_RES.getMsgId(),
                onWorkType);
        mMessageMap.put(PMMessage.MGR_GEAR_PACKAGE_UPDATE_RES.getMsgId(),
                onWorkType);
        mMessageMap.put(PMMessage.MGR_SAP_LOG_RES.getMsgId(),
                onWorkType);
        mMessageMap.put(PMMessage.MGR_MASTER_APP_DEEPLINK_REQ.getMsgId(),
                onWorkType);
        mMessageMap.put(PMMessage.MGR_WAPPS_UNINSTALL_REQ.getMsgId(),
                onWorkType);
        mMessageMap.put(PMMessage.MGR_INSTALL_HOST_APP_REQ.getMsgId(),
                onWorkType);
        mMessageMap.put(PMMessage.MGR_WAPPS_UNINSTALL_RES.getMsgId(),
                onWorkType);
        mMessageMap.put(PMMessage.MGR_WAPPS_INSTALL_DATA_REQ.getMsgId(),
                onWorkType);
        mMessageMap.put(PMMessage.MGR_VALIDATE_HOST_PACKAGE_REQ.getMsgId(),
                onWorkType);
        mMessageMap.put(PMMessage.MGR_WAPPS_INSTALL_RES.getMsgId(),
                onWorkType);
        mMessageMap.put(PMMessage.MGR_COMPANION_APK_DOWNLOAD_REQ.getMsgId(),
                onWorkType);
        mMessageMap.put(PMMessage.MGR_GEARSTORE_PRIVILEGE_STRING_REQ.getMsgId(),
                onWorkType);

        return mMessageMap;
    }

    private HMSAPSASocket.FileTransfer fileTransferListener = new HMSAPSASocket.FileTransfer() {
        @Override
        public void onTransferComplete(String appId, int transactionId, String filePath, int reqID) {
            Log.d(TAG, "onTransferComplete() path = " +filePath);
            // mFile_Res equals BACKUP_TRANSFER only while a backup file is expected; any other
            // transfer counts as an app install.
            if(mFile_Res != BACKUP_TRANSFER) {
                // Only .wgt, .zip, .apk and .tpk paths are treated as install files; other
                // completed transfers only reach the notification reset below.
                if (filePath != null && (filePath.endsWith(".wgt") || filePath.endsWith(".zip") || filePath.endsWith(".apk") || filePath.endsWith(".tpk"))) {
                    // File transfer for consumer application installation is complete
                    Log.d(TAG, "onTransferComplete(), Consumer app installation file was sent to B side.");
                    sInstallFileTransferFlag = true;
                    // Releases the Wi-Fi Direct link held for this transfer; clearing the flag
                    // keeps the release to one per transfer.
                    if (isFileTransferViaWiFi) {
                        Log.d(TAG, "File transfer via WiFi direct is complete. Decrease ref-count");
                        try {
                            IUHostManager.getInstance().disconnectWifiDirect(mDeviceId);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        isFileTransferViaWiFi = false;
                    }
                    // Cleared so a later failure callback does not report an install failure for a
                    // transfer that already finished.
                    if (isFileTransferForPM) {
                        isFileTransferForPM = false;
                    }
                    if (mInstallHandler != null){
                        // Tells the install handler which transaction finished, with the
                        // transaction id as the message object.
                        mInstallHandler.obtainMessage(1985,
                                Integer.valueOf(transactionId)).sendToTarget();
                    } else {
                        Log.d(TAG, "mInstallHandler is null; can not notify AppStore regarding file transfer completion.");
                    }
                    // Start sending pings to the gear
                    Log.d(TAG, "Send ping for Gear Native app");
                    // A running ping thread is stopped before a new one starts, so two threads
                    // ping together for at most one more round.
                    if(mPingCountThread != null) {
                        mPingCountThread.stopPing();
                    }
                    mPingCountThread = new PingCoundThread();
                    mPingCountThread.start();

                }
            } else if (CLOUD_BACKUP == 1 && mFile_Res == BACKUP_TRANSFER) {
                Message message = Message.obtain(mICHMHandler,
                        MESSAGE_BACKUP_TRANSFER_COMPLETE);
                Bundle b = new Bundle();
                b.putString("filepath", filePath);
                // Both flags go back to -1 so the next transfer is not taken for a backup.
                CLOUD_BACKUP = -1;
                message.setData(b);
                message.sendToTarget();
                Intent intent = new Intent(
                        "intent_backup_file_received");
                intent.putExtra("path", filePath);
                String apkPath = "";
                intent.putExtra("apkPath", apkPath);
                BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
                mFile_Res = -1;
            }
            // Drops the progress notification state and the app once any transfer completes.
            if (mNotifyManager != null) {
                mNotificationBuilder = null;
                mNotifyManager = null;
                mApp = null;
            }
        }

        @Override
        public void onFileRequested(int transactionID, String filename) {
            // Unused
        }

        @Override
        public void onFileTransferFailed(int transactionID, String error) {
            Log.d(TAG, "File Transfer Failed - Reason: " + error);
            // A pending backup is answered with the path "-1" in place of a file path, so the
            // backup handler still gets its completion message.
            if (mFile_Res != -1) {
                Bundle backUpPath = new Bundle();
                backUpPath.putString("filepath", "-1");
                Message messageBR = Message.obtain(mHMHandlerBR,
                        PMJSONReceiver.MESSAGE_BACKUP_TRANSFER_COMPLETE);
                messageBR.setData(backUpPath);
                messageBR.sendToTarget();
            }
            mFile_Res = -1;

            if (mRestoreAppDataHandler != null) {
                mRestoreAppDataHandler.sendEmptyMessage(MESSAGE_APP_DATA_RESTORE_COMPLETED);
            }

            // Lack of space on the watch maps to -1007 and any other error to -1005, the same
            // codes sent as GMState below.
            if (isFileTransferForPM) {
                isFileTransferForPM = false;
                switch (error) {
                    case ERROR_SPACE_NOT_AVAILABLE:
                        handleWappsInstallFailure(mInstallationRequestId, null, mDeviceId, -1007, mFromForAppInstall, 0);
                        break;
                    default:
                        handleWappsInstallFailure(mInstallationRequestId, null, mDeviceId, -1005, mFromForAppInstall, 0);
                        break;
                }
            }

            // On non-Samsung devices the progress notification is removed and the failure state is
            // broadcast to the web view plugin.
            if (!CommonUtils.isSamsungDevice()) {
                Intent intent = new Intent(
                        "com.samsung.android.gearOPlugin.WebViewUIControl.getGMState");
                if (mNotificationBuilder != null) {
                    // 5568 is the id that onProgressChanged posts the progress notification under.
                    mNotifyManager.cancel(5568);
                    mNotificationBuilder = null;
                    mNotifyManager = null;
                    mApp = null;
                }

                switch (error) {
                    case ERROR_SPACE_NOT_AVAILABLE:
                        intent.putExtra("GMState", String.valueOf(-1007)); // No space on target device
                        break;
                    default:
                        intent.putExtra("GMState", String.valueOf(-1005)); // Installation failed
                        break;
                }

                BroadcastHelper.sendBroadcast(HMApplication.getAppContext(),intent);
            }
        }

        @Override
        public void onProgressChanged(int transactionID, int progress) {
            // Progress is shown on non-Samsung devices, or for an app whose getFromWhere() is 6.
            if (!CommonUtils.isSamsungDevice() || (mApp != null && mApp.getFromWhere() == 6)) {
                if (mNotificationBuilder != null && mNotifyManager != null) {
                    mNotificationBuilder.setProgress(100, progress, false);
                    mNotificationBuilder.setContentText(HMApplication
                            .getAppContext().getString(
                                    R.string.file_trans_notification_text)
                            + " " + progress + "%");
                    // Keeps the repeated progress updates from sounding or vibrating each time.
                    mNotificationBuilder.setOnlyAlertOnce(true);
                    // From Android O on, a notification without a channel is not shown.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mNotificationBuilder.setChannelId("c.CONTENT_TRANSFERRED_CHANNEL_ID");
                    }
                    boolean onoff = ICHostManager.getInstance()
                            .getNotificationChannelSetting("key_content_transferred");
                    // The notification is posted only when the user has the content-transferred
                    // channel setting on.
                    if(onoff) {
                        mNotifyManager.notify(5568, mNotificationBuilder.build());
                    }
                }

                // At 100% the progress notification gives way to the install or update
                // notification for the app.
                if (progress == 100 && mApp != null) {
                    mNotifyManager.cancel(5568);
                    AutoUpdateNotificationUtil.showInstallOrUpdateNotication(mApp);
                }
            }
        }
    };

    long nExeTime = 0;

}
