package com.samsung.android.hostmanager.jsoncontroller;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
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
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.br.RestoreInstallManager;
import com.samsung.android.hostmanager.br.RestoreManager;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.message.Msg;
import com.samsung.android.hostmanager.message.MsgUtil;
import com.samsung.android.hostmanager.pm.autoupdate.AutoUpdateControllerFactory;
import com.samsung.android.hostmanager.pushService.PushService;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.setting.SettingManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import java.io.File;
import org.json.JSONObject;
import com.samsung.android.hostmanager.aidl.ConnectListener;
import com.samsung.android.hostmanager.pm.FileManager;
import com.samsung.android.hostmanager.service.SAPHolder;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import android.util.Base64;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.pm.applicationtip.ApplicationTipSettings;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import android.os.Environment;
import com.samsung.android.hostmanager.aidl.ClocksOrderSetup;
import com.samsung.android.hostmanager.utils.ClockUtils;
import java.util.Iterator;
import javax.xml.transform.TransformerException;
import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.net.Uri;
import com.samsung.android.hostmanager.aidl.MyWidgetsSetup;
import com.samsung.android.hostmanager.utils.WidgetUtils;
import org.json.JSONException;
import com.samsung.android.hostmanager.wallpaper.WallpaperManager;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import android.content.SharedPreferences.Editor;
import android.content.IntentFilter;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.text.TextUtils;
import android.app.ActivityManager;
import android.content.ComponentName;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.utils.SendPostRequestForPermission;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import com.samsung.android.hostmanager.provider.Settings;
import java.util.Map;
import android.app.Notification;
import java.io.FileNotFoundException;
import java.io.OutputStream;

public class PMJSONReceiver extends JSONReceiver2 {

	/** Tag for logging */
	private static final String TAG = PMJSONReceiver.class.getSimpleName();
    public static boolean install_3rd_party = false;

    private static JSONReceiver2 instance = null;
    /**
     * This is static, so names added here are shared by all instances. It is created on the first
     * add and emptied only by clearWebStoreInstalledAppNames.
     */
    private static ArrayList<String> appNameForWebstore = null;
    /**
     * Static, so every receiver shares one list. It stays null until getCompanionInitList() runs.
     */
    private static ArrayList<CompanionApplication> companionAppList = null;

    private final IRepository mIRepository;

    private JSONArray privilegeReturnArray = null;

    private UITTSInstallResultReceiver mUITTSInstallResultReceiver;

    private TTSInstallResultReceiver mTTSInstallResultReceiver;
	 
	
    private UIFontInstallResultReceiver mUIFontInstallResultReceiver;

    private FontInstallResultReceiver mFontInstallResultReceiver = null;

    private UIClockInstallResultReceiver mUIClockInstallResultReceiver;

    private ClockInstallResultReceiver mClockInstallResultReceiver;

    private UIWappsInstallResultReceiver mUIWappsInstallResultReceiver;

    private WappsInstallResultReceiver mWappsInstallResultReceiver;

    private SendPingMassgeHandler mPingHandler = null;
    private PingCoundThread mPingCountThread = null;

    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mNotificationBuilder;

    private String mInstallFilePath;

    /**
     * Origin of the current install request, reused when sendFileToRemotePeer reports a missing
     * file.
     */
    private int mFromForAppInstall;

    private boolean isFileTransferViaWiFi = false;

    private boolean isFileTransferForPM = false;

    private String mInstallationRequestId;
    private String mDeviceId = null;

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

    static private boolean mSkipDeepLink = false;

    public static final int FILE_SIZE_LIMIT = 10485760;
 // 10 Mb
    public static final int BT_MAX_SIZE = 20971520;
 // 20 Mb

    public static final int MESSAGE_BACKUP_TRANSFER_COMPLETE = 8;
    public static final int MESSAGE_UNINSTALL_PROVIDER_APP = 9;
    public static final int MESSAGE_APP_DATA_RESTORE_COMPLETED = 10;
    public static final int MESSAGE_UNINSTALL_WGT_ONLY_RESULT = 11;
    
    private Handler mHMHandlerBR;
    
    /**
     * Target for app store result messages. When it is null, every notice below is only logged and
     * nothing is sent.
     */
    private Handler mInstallHandler = null;

    private Handler mRestoreAppDataHandler;

    private IWearableApplication mApp;

    private String CID;
    private boolean loginRequired = false;

    /**
     * Selects which disconnect notice is sent for a pending install. It starts false.
     */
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

    class PingCoundThread extends Thread implements Runnable {

        /**
         * At most 10 pings, one every 1500 ms, so about 15 s in all.
         */
        private static final int PING_COUNT = 10;
        private static final long PING_TIME = 1500;
        private boolean running = false;

        public PingCoundThread() {
            super("THR:PM:PingCoundThread");

            // The handler is created on the thread that constructs this thread, not inside run().
            // It is reused across ping threads.
            if (mPingHandler == null) {
                mPingHandler = new SendPingMassgeHandler();
            }

            running = true;
        }

        public void stopPing() {
            running = false;
        }

        public void run() {
            super.run();
            int count = 0;
            // The loop ends when stopPing() clears running or after PING_COUNT pings. An interrupt
            // only cuts the current sleep short, and a ping is still sent after it.
            while (running && count < PING_COUNT) {
                try {
                    Thread.sleep(PING_TIME);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                // Pings are posted to the handler, so the send happens on the handler's thread,
                // not this one.
                Message msg = mPingHandler.obtainMessage();
                msg.what = MESSAGE_SEND_PING;
                mPingHandler.sendMessage(msg);
                count++;

                Log.d(TAG, "Ping count " + count);
            }
        }
    }

    public interface TTSInstallResultReceiver {
        public void onTTSInstallResultReceived(boolean success, TTSAppsInfo installedInfo);
    }

    public interface UITTSInstallResultReceiver {
        public void onTTSInstallResultReceived(boolean success, TTSAppsInfo installedInfo);
    }

    public interface FontInstallResultReceiver {
        public void onFontInstallResultReceived(boolean success, FontsInfo installedInfo);
    }

    public interface UIFontInstallResultReceiver {
        public void onFontInstallResultReceived(boolean success, FontsInfo installedInfo);
    }

    public interface ClockInstallResultReceiver {
        public void onClockInstallResultReceived(boolean success, ClocksSetup installedInfo);
    }

    public interface UIClockInstallResultReceiver {
        public void onClockInstallResultReceived(boolean success, ClocksSetup installedInfo);
    }

    public interface WappsInstallResultReceiver {
        public void onWappsInstallResultReceived(boolean success, WatchAppsInfo installedInfo);

        public void onWappsInstallFailed(String packageName, String reason);
    }

    public interface UIWappsInstallResultReceiver {
        public void onWappsInstallResultReceived(boolean success, WatchAppsInfo installedInfo);

        public void onWappsInstallFailed(String packageName, String reason);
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

    @Override
    public void onDataAvailable(final String deviceId, final String msgId, String msgFrom, final JSONObject data) {

    	if (msgId.equals(JSONUtil.HMMessage.MSG_INITIAL_DONE.getMsgId())) {
    		Log.d(TAG, "onDataAvailable() MSG_INITIAL_DONE");
            // Skip reserved installation while a restore is running
            RestoreManager restoreManager = null;
            try {
                IBackupRestoreManager backupRestoreManager = ManagerUtils.getBackupRestoreManager(deviceId);
                if(backupRestoreManager != null) {
                    restoreManager = backupRestoreManager.getRestoreManager();
                }else {
                    Log.d(TAG, "onDataAvailable() MSG_INITIAL_DONE backupRestoreManager is null");
                }
                if (restoreManager != null && restoreManager.isRunning()) {
                    Log.d(TAG, "onDataAvailable() Backup and restore is running");
                }else {
                    handleReservedAppInstallation(deviceId);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (DeviceNotSupportedException e) {
                e.printStackTrace();
            }

            handleReservedAppUninstallation(deviceId);
            handleCompanionAppConnectionReset(deviceId, true);

    	}

        if (msgId.equals(PMMessage.MGR_GEARSTORE_PRIVILEGE_STRING_REQ.getMsgId()))
        {
            Log.d(TAG, "onDataAvailable() MGR_GEARSTORE_PRIVILEGE_STRING_REQ");
            JSONObject json;
            if (handleGearStorePrivilegeReq(data) == true)
            {
                Log.d(TAG, "onDataAvailable() MGR_GEARSTORE_PRIVILEGE_STRING_REQ :: success");
                json = MsgUtil.toJSON(PMMessage.MGR_GEARSTORE_PRIVILEGE_STRING_RES, deviceId, "1", privilegeReturnArray);
                JSONSender.getInstance().sendNotSecureMessage(json.toString());
            }
            else
            {
                Log.d(TAG, "onDataAvailable() MGR_GEARSTORE_PRIVILEGE_STRING_REQ :: failed");
                json = MsgUtil.toJSON(PMMessage.MGR_GEARSTORE_PRIVILEGE_STRING_RES, deviceId, "2", privilegeReturnArray);
                JSONSender.getInstance().sendNotSecureMessage(json.toString());
            }
            privilegeReturnArray = null;
        }
        if(msgId.equals(PMMessage.MGR_COMPANION_APK_DOWNLOAD_REQ.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_COMPANION_APK_DOWNLOAD_REQ");
            IPackageManager pm = this.getPMInstance(deviceId);
            Msg message = PMMessage.MGR_COMPANION_APK_DOWNLOAD_REQ;
            String apk_download_url = (String)MsgUtil.fromJSON(message, data, "download_url");
            String download_package_name = (String)MsgUtil.fromJSON(message, data, "host_package_name");
            String download_app_name = (String)MsgUtil.fromJSON(message, data, "host_app_name");
            String deviceID = (String)MsgUtil.fromJSON(message, data, "deviceid");
            Boolean forced= (Boolean)MsgUtil.fromJSON(message, data, "forcedState");
            if (pm != null) {
                if(forced == true) {
                    Log.d(TAG, "PM:: Download Compaanion app Req: URL for APK is "+apk_download_url+"// is forced : "+forced);
                    pm.downloadGStoreCompanionAPK(deviceID,apk_download_url,download_app_name,download_package_name);
                }
                else
                    if (CommonUtils.isInstalledApplication(HMApplication.getAppContext(), download_package_name)) {
                        Log.d(TAG, "PM:: Download Compaanion app Req: is already installed  "+download_app_name);
                    } else {
                        Log.d(TAG, "PM:: Download Compaanion app Req: URL for APK is "+apk_download_url+"// is forced : "+forced);
                        pm.downloadGStoreCompanionAPK(deviceID,apk_download_url,download_app_name,download_package_name);
                    }
            }
        }

        if (msgId.equals(PMMessage.MGR_WAPPS_INSTALL_RES.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_WAPPS_INSTALL_RES");
            Log.d(TAG,"GearAppsForYouResponse()::A4U : onDataavvailable");
            // Installation finished: tell the ping handler to stop its thread
            if (mPingCountThread != null && mPingHandler != null)
            {
                Log.d(TAG, "Installation is done. Stop thread");
                Message msg = mPingHandler.obtainMessage();
                msg.what = MESSAGE_STOP_PING;
                mPingHandler.sendMessage(msg);
            }
            try {
                handleWappsInstallResultResponse(data, deviceId);
                /* To handle TPK install */
                SharedPreferences sp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("TPK_INSTALL_ACTION", Context.MODE_PRIVATE);
                String singleId = sp.getString("SINGLE_ID","");

                if(!singleId.equals("")){
                    handleWappsInstallResultResponseTPKInstall(data, deviceId, singleId);
                }
            } catch (Exception e) {
                Log.d(TAG, "consumer app installation response couldn't be handled.");
                e.printStackTrace();
            }
        }

        if (JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES.getMsgId().equals(msgId)) {
            Log.d(TAG, "onDataAvailable() MGR_WEARABLE_READY_FOR_RESTORE_RES");
            String modelNumber = CommonUtils.getGearModelName();
            boolean initialDoneCheck = PrefUtils.getPreferenceBoolean(HMApplication.getAppContext(),
                    modelNumber + "_apps_for_you_initial_done");
            Log.d(TAG,"initial done ckeck value :: "+ initialDoneCheck);
            SharedPreferences sharedPreferences = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(
                    modelNumber + "_Previous_hashValue",
                    Context.MODE_PRIVATE);

            String hash = sharedPreferences.getString(
                    "hash_value",
                    "");
            IPackageManager pm = this.getPMInstance(deviceId);
            Log.d(TAG,"GearAppsForYouResponse()::A4U :: IsInitial : "+initialDoneCheck + " / hash : "+ hash);
            if ((initialDoneCheck == false) || (initialDoneCheck && hash.equals(""))) {
                Log.d(TAG,"GearAppsForYouResponse()::A4U : get into  IsInitial : "+initialDoneCheck + " / hash : "+ hash);
                if (pm != null) {
                	PrefUtils.updateLastAppForYouPreference(HMApplication.getAppContext(),"afy_start_index",
                		Integer.toString(1));

                	PrefUtils.updateLastAppForYouPreference(HMApplication.getAppContext(),"afy_end_index",
                		Integer.toString(16));
                	pm.startAppsForYou(false);
                	pm.startWatchFacesForYou(false);
                	PrefUtils.updatePreferenceBoolean(HMApplication.getAppContext(), mDeviceId,
                		modelNumber + "_apps_for_you_initial_done", true);
                	pm.clearCompanionApkFile(HMApplication.getAppContext());
                }
            } else {

                Log.d(TAG, "GearAppsForYouResponse()::A4U : Check Cache context : "+ HMApplication.getAppContext() + " / deviceid : "+ deviceId);

                if (pm != null) {
                	boolean checkMessage = pm.getRecAppManager().isMessageExists();

                	if (checkMessage == false) {
                		Log.d(TAG,"GearAppsForYouResponse()::A4U : isMessageExist  : "+checkMessage);

                		PrefUtils.updateLastAppForYouPreference(HMApplication.getAppContext(),"afy_start_index",
                				Integer.toString(1));

                		PrefUtils.updateLastAppForYouPreference(HMApplication.getAppContext(),"afy_end_index",
                				Integer.toString(16));
                		pm.startAppsForYou(false);
                		pm.startWatchFacesForYou(false);
                		PrefUtils.updatePreferenceBoolean(HMApplication.getAppContext(), mDeviceId,
                				modelNumber + "_apps_for_you_initial_done", true);

                	} else {
                		Log.d(TAG,"GearAppsForYouResponse()::A4U : isMessageExist  : "+checkMessage);
                		Log.d(TAG,"GearAppsForYouResponse()::A4U : no need to fetch the apps from server Handler will take care");
                	}
                }
            }

            deleteBackupFile(FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getAbsolutePath() + File.separator + "PM_backup");
            checkGearManagerUpdated(deviceId);
            checkGearUpdated(deviceId);
            saveGearOSVersion(deviceId);
            AutoUpdateControllerFactory.getInstance().checkUpdateApps();

            sendConnectionInfoToAppstore(HMApplication.getAppContext(), deviceId, "connected" );
            sendConnectionInfoToExternal(HMApplication.getAppContext(), deviceId, "connected" );

            if (!CommonUtils.isSamsungDevice()) {
                Intent webViewIntent = new Intent("com.samsung.android.gearOPlugin.WebViewUIControl.getGMState");
                webViewIntent.putExtra("GMState", "0");//GM Opened State is always "0" at this initial point.
                BroadcastHelper.sendBroadcast(HMApplication.getAppContext(),webViewIntent);
            }

            if (!isGMForegroundApp(HMApplication.getAppContext())) {
                SettingManager.getInstance().sendSettingDataToGear("all", "fullsync_background", null, null, null, null);
            }

        }

        if (msgId.equals(PMMessage.MGR_VALIDATE_HOST_PACKAGE_REQ.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_VALIDATE_HOST_PACKAGE_REQ ");
            Msg message = PMMessage.MGR_VALIDATE_HOST_PACKAGE_REQ;
            final String hPackageName = (String)MsgUtil.fromJSON(message,data,"packagename");
            boolean isInstalledApp = CommonUtils.isInstalledApplication(HMApplication.getAppContext(), hPackageName);
            int versionCode = -1;

            if (isInstalledApp) {
                PackageInfo mInfo = null;
                try {
                    mInfo = HMApplication.getAppContext().getPackageManager()
                            .getPackageInfo(hPackageName, 0);
                    versionCode = mInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    isInstalledApp = false;
                    Log.d(TAG, "MGR_VALIDATE_HOST_PACKAGE_REQ : " + e);
                } catch (Exception e) {
                    isInstalledApp = false;
                    Log.d(TAG, "MGR_VALIDATE_HOST_PACKAGE_REQ : " + e);
                }
            }

            Log.d(TAG,"MGR_VALIDATE_HOST_PACKAGE_REQ : result for package "+hPackageName+" : "+versionCode);

            JSONObject json = MsgUtil.toJSON(PMMessage.MGR_VALIDATE_HOST_PACKAGE_RES, deviceId, isInstalledApp, versionCode, hPackageName);
            JSONSender.getInstance().sendNotSecureMessage(json.toString());
        }

        if (msgId.equals(PMMessage.MGR_WAPPS_INSTALL_DATA_REQ.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_WAPPS_INSTALL_DATA_REQ");
            try {
                sendFileForAppInstall(data, deviceId);
            } catch (Exception e) {
                Log.d(TAG, "app installation data request couldn't be handled.");
                e.printStackTrace();
            }
        }


        if (msgId.equals(PMMessage.MGR_WAPPS_UNINSTALL_RES.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_WAPPS_UNINSTALL_RES");
            try {
                HandleWappsUninstallResultResponse(data, deviceId);
            } catch (Exception e) {
                Log.d(TAG, "consumer app uninstall response couldn't be handled.");
                e.printStackTrace();
            }
        }

        if (msgId.equals(PMMessage.MGR_INSTALL_HOST_APP_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_INSTALL_HOST_APP_REQ");

            if (!CommonUtils.isSamsungDevice()) {
                saveGearOSVersion(deviceId);
            }

            handleInstallHostAppRequest(data, deviceId);
        }

        if (msgId.equals(PMMessage.MGR_WAPPS_UNINSTALL_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_WAPPS_UNINSTALL_REQ");
            handleUninstallHostAppRequest(data, deviceId);
            try {
                HandleWappsUninstallResultResponse(data, deviceId);
            } catch (Exception e) {
                Log.d(TAG, "consumer app uninstall response couldn't be handled.");
                e.printStackTrace();
            }

            JSONObject jsonRequestAppOrder = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_APPS_ORDER_REQ, deviceId);
            JSONSender.getInstance().sendNotSecureMessage(jsonRequestAppOrder.toString());
        }


        if (msgId.equals(PMMessage.MGR_MASTER_APP_DEEPLINK_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_MASTER_APP_DEEPLINK_REQ");
            if(RestoreInstallManager.mRestoreInstallProgress == false) {
                Log.d(TAG, "Restore in process"+RestoreInstallManager.mRestoreInstallProgress);
                handleDeepLinkAppRequest(data, deviceId);
            }
        }

        if (msgId.equals(PMMessage.MGR_SAP_LOG_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_SAP_LOG_RES");
            Msg message = PMMessage.MGR_SAP_LOG_RES;
            String logdata = (String)MsgUtil.fromJSON(message, data, "logdata");
            Log.d(TAG, "handleWappsInstallResultResponse(), logdata exist :" + logdata);
            if(logdata == null || (logdata != null && logdata.equals("null")))
                Log.d(TAG, "onDataAvailable() MGR_SAP_LOG_RES : logdata is null. ");
            else
                createLogFileFromJson(logdata);
        }
        if (msgId.equals(PMMessage.MGR_GEAR_PACKAGE_UPDATE_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_GEAR_PACKAGE_UPDATE_RES");
            if (this.getPMInstance(deviceId) != null) {
                if(StatusUtils.isSupportFeatureWearable(deviceId, "support.companionapplist.syncall")){
                    Log.d(TAG,"initial companion app sync is done and clearing the commpanion app intial app list");
                    PrefUtils.updatePreferenceBoolean(HMApplication.getAppContext(), mDeviceId,
                        "companion_app_initial_sync", true);
                    companionAppList = null;
                }else {
                    boolean initialCompnionAppSync = PrefUtils.getPreferenceBoolean(HMApplication.getAppContext(), "companion_app_initial_sync");

                    Log.d(TAG, "initial companion app sync ckeck value :: " + initialCompnionAppSync);
                    if (initialCompnionAppSync == false) {
                        if (companionAppList != null) {
                            synchronized (companionAppList) {
                                if (companionAppList.size() != 0) {
                                    companionAppList.remove(0);
                                    doVersionSyncForInitComapnionAppLst(deviceId);
                                }
                                if (companionAppList.size() == 0) {
                                    Log.d(TAG, "initial companion app sync is done and clearing the commpanion app intial app list");
                                    PrefUtils.updatePreferenceBoolean(HMApplication.getAppContext(), mDeviceId,
                                            "companion_app_initial_sync", true);
                                    companionAppList = null;
                                }
                            }
                        } else {
                            Log.d(TAG, "companionAppList is null.");
                            PrefUtils.updatePreferenceBoolean(HMApplication.getAppContext(), mDeviceId,
                                    "companion_app_initial_sync", true);
                        }
                    } else {
                        handleCompanionAppInfoResult(data, deviceId);
                    }
                }
            }
        }
        
        if (msgId.equals(PMMessage.PRIVILEGE_INFO_LIST_RES.getMsgId())) {
        	Log.i(TAG, "onDataAvailable() PRIVILEGE_INFO_LIST_RES");
        	handlePermissionForWebstore(data, deviceId);
        }
        if (msgId.equals(JSONUtil.HMMessage.MGR_SYNC_INIT_SETTING_RES.getMsgId())) {

            final String f_deviceId = deviceId;
            final JSONObject f_data = data;
            Thread InitPMThread = new Thread(new Runnable(){
                @Override
                public void run() {
                    initPM(f_deviceId, f_data);
                }
            });
            InitPMThread.start();

        }
    }

    private synchronized void initPM(String deviceId, JSONObject data) {
        Log.d(TAG, "initPM thread id :" + Thread.currentThread().getId());
        restorePMPrefsDuringSetup(deviceId);
        getCompanionInitList();
        doVersionSyncForInitComapnionAppLst(deviceId);
        IUHostManager.getInstance().onAppSyncInfo(true);
        PushJSONReceiver.getInstance().setDeviceIdToPushCallback(deviceId);
        PushService.RegisterAtThePushServiceIfRequired(false);

        ClockSettingsJSONReceiver.getInstance().handleClockOrderSyncInitRes(data, deviceId);
    }

    /**
     *  If Gear Manager was updated, refresh the BnR list and the installed widget entries.
     */
    private void checkGearManagerUpdated(String deviceId){
        IPackageManager pm = this.getPMInstance(deviceId);
        if (pm != null && isGearManagerUpdated()) {
            Log.d(TAG, "call updateBnrList!!");
            // Keep the login condition when an access token is already stored
            String accessTokenValue = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(),
                    this.mDeviceId, "scs_pref_HM", "access_token");
            if (accessTokenValue != null) {
                PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(),
                        this.mDeviceId, "scs_pref_HM", "login_condition", true);
            }
            updateBnrList();
            pm.addEntriesInInstalledWgtOnly(false);
        }
    }

    private void checkGearUpdated(String deviceId){
        if (isWearableUpgradedByFOTA(deviceId)) {
            Log.d(TAG, "setup:: Restore PM Preferences, FOTA Upgrade case");
            FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(
                    "updateAppList_tempfile",
                    Context.MODE_PRIVATE).edit().clear().apply();

            // Clear the update application count
            SharedPreferences updateListSizePref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(
                    "bnr_hm_shared_preference", Context.MODE_PRIVATE);
            SharedPreferences.Editor sizeEdit = updateListSizePref.edit();
            sizeEdit.putString("app_update_tip_app_count_show", "0");
            sizeEdit.apply();

            Message msg = HMSetupHandler.getInstance().obtainMessage(9001);
            Bundle bundle = new Bundle();
            bundle.putString("isInstalled", "true");
            msg.setData(bundle);
            msg.sendToTarget();

            msg = HMSetupHandler.getInstance().obtainMessage(9002);
            bundle.putString("isInstalled", "true");
            msg.setData(bundle);
            msg.sendToTarget();


            IPackageManager pm = this.getPMInstance(deviceId);
            if (pm != null) {
                pm.addEntriesInInstalledWgtOnly(false);
            } else {
                Log.d(TAG, "PackageManager instance is null.");
            }
        }
    }

    private void setmSkipDeepLink(String bPackageName) {
        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String modelName = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId,
                "bnr_wearableinfoforsamsungapps", "MODELNAME");
        SharedPreferences prefs = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences( modelName+"_bnr_installed_wgt_only_app",
                Context.MODE_PRIVATE);
        mSkipDeepLink = prefs.getBoolean(bPackageName+"_skipDeepLink", false);
        SharedPreferences.Editor ed = prefs.edit();
        ed.remove(bPackageName+"_skipDeepLink");
        ed.apply();
    }

    @Override
    public void onWearableConnected(String deviceId) {}

    @Override
    public void onDestroy() {
    }

    public void setRestoreAppDataHandler(Handler restoreHandler) {
        this.mRestoreAppDataHandler = restoreHandler;
    }

    @Override
    public void onWearableDisconnected(String deviceId, int connectType) {
        // Disconnect handling runs first. Companion reset is skipped for a null id, but auto
        // update is always stopped.
        processDisconnected(deviceId);
        if (deviceId != null) {
            handleCompanionAppConnectionReset(deviceId, false);
        }
        AutoUpdateControllerFactory.getInstance().stopAutoUpdate();
        // Save gear manager version info in Shared Preference.
        try {
            PackageInfo GM = HMApplication.getAppContext().getPackageManager()
                    .getPackageInfo(HMApplication.getAppContext().getPackageName(), 0);
            String version = GM.versionName;
            SharedPreferences prefsGMVersionInfo = FileEncryptionUtils
                    .getEncryptionContext(HMApplication.getAppContext())
                    .getSharedPreferences(
                            "bnr_gearManager_versionInfo", 0);
            SharedPreferences.Editor ed = prefsGMVersionInfo
                    .edit();
            ed.putString("version", version);
            ed.apply();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void setListenerBR(Handler hmHandler) {
        Log.i(TAG, "setListener");
        this.mHMHandlerBR = hmHandler;
    }

    public void setListenerICHM(Handler hmHandler) {
        Log.i(TAG, "setListener");
        this.mICHMHandler = hmHandler;
    }

    public void setCheckInstallStatusHandler(Handler hmHandler) {
        this.mInstallHandler = hmHandler;
    }

    public Handler getHandler() {
        return this.mInstallHandler;
    }

    /**
     * Each receiver type has a single slot, and a new registration replaces the previous one.
     * Passing null clears the slot and returns false.
     */
    public boolean registerClockInstallResultReceiver(ClockInstallResultReceiver receiver) {
        this.mClockInstallResultReceiver = receiver;
        return receiver != null;
    }

    public boolean registerWappsInstallResultReceiver(WappsInstallResultReceiver receiver) {
        this.mWappsInstallResultReceiver = receiver;
        return receiver != null;
    }

    public boolean registerFontInstallResultReceiver(FontInstallResultReceiver receiver) {
        this.mFontInstallResultReceiver = receiver;
        return receiver != null;
    }

    public boolean registerTTSInstallResultReceiver(TTSInstallResultReceiver receiver) {
        this.mTTSInstallResultReceiver = receiver;
        return receiver != null;
    }

    public boolean UIregisterClockInstallResultReceiver(UIClockInstallResultReceiver receiver) {
        this.mUIClockInstallResultReceiver = receiver;
        return receiver != null;
    }

    public boolean UIregisterWappsInstallResultReceiver(UIWappsInstallResultReceiver receiver) {
        this.mUIWappsInstallResultReceiver = receiver;
        return receiver != null;
    }

    public boolean UIregisterFontInstallResultReceiver(UIFontInstallResultReceiver receiver) {
        this.mUIFontInstallResultReceiver = receiver;
        return receiver != null;
    }

    public boolean UIregisterTTSInstallResultReceiver(UITTSInstallResultReceiver receiver) {
        this.mUITTSInstallResultReceiver = receiver;
        return receiver != null;
    }

    public String getLastDeviceId() {
        return mDeviceId;
    }

    public void sendLastFileToRemotePeer() {
        // The file always goes over Wi-Fi, using the path and device id saved by the last install
        // request or Wi-Fi Direct success.
        sendFileToRemotePeer(mInstallFilePath, mDeviceId, true);
    }

    void sendFileToRemotePeer(String path, String deviceId, boolean viaWifi) {

        int transactionId = 0;

        Log.d(TAG, "sendFileToRemotePeer(" + path + "," + deviceId + ")");

        // A null path or the "empty" marker returns without sending anything and without reporting
        // a failure. Only a path whose file is missing reports -1000.
        if (path != null && !"empty".equals(path)) {
            File f = new File(path);

            if (f.exists()) {
                JSONObject json = MsgUtil.toJSON(PMMessage.MGR_WEARABLE_INSTALL_APP_REQ,
                        deviceId, "", "null", transactionId, path, mInstallationRequestId);
                if (viaWifi) {
                    JSONSender.getInstance().sendFileViaWiFi(json.toString(), path, deviceId);
                } else {
                    JSONSender.getInstance().sendFileViaBT(json.toString(), path, deviceId);
                }
            } else {
                Log.d(TAG, "sendFileToRemotePeer(), file is not existed");
                // The failure is reported with the stored request id and origin, not with anything
                // passed to this method.
                handleWappsInstallFailure(mInstallationRequestId, null, deviceId, -1000, mFromForAppInstall, 0);
            }
        }
    }

    public void requestInstallApkToWearable(String requestId, String deviceId, String path, String consumerAppPackageName, int from) {
        Log.d(TAG, TAG + ": requestInstallApkToWearable() deviceId = " + deviceId);

        // The target, path, request id and origin are saved first, because later file sending and
        // failure reports read these fields.
        mDeviceId = deviceId;
        mInstallFilePath = path;
        mInstallationRequestId = requestId;
        mFromForAppInstall = from;
        // With an SCS connection nothing is sent; only the request state above is stored. The
        // install request goes out only over SAP.
        if (ICHostManager.getInstance().isSCSConnection(deviceId)) {
            Log.d(TAG, "SCS::requestBackupAgentInfo::SAP:: now, SCS connected. transPortType = TRANSPORT_SCS");
        } else {
            Log.d(TAG, "SAP connection available, sending app install request...");
            JSONObject json = MsgUtil.toJSON(PMMessage.MGR_WEARABLE_INSTALL_APP_REQ,
                    deviceId == null ? "" : deviceId, "null", "null", from, path, requestId);
            JSONSender.getInstance().sendNotSecureMessage(json.toString());
        }
    }

    /**
     * Notifies the wearable plugin to fetch watch faces. Broadcast errors are only logged, so the
     * caller never sees a failure.
     */
    public void handleWatchFaceFetch() {
        Log.d(TAG, "GearWatchFaceResponse()::A4U : getin to handleWatchFaceFetch");
        Bundle bun = new Bundle();
        bun.putString("success", "success");

        // code to send to Gear wearable plugin
        Intent launchAfuIntent = new Intent("com.samsung.android.gearoplugin.ACTION_FETCH_WATCH");
        launchAfuIntent.putExtras(bun);
        Log.d(TAG, "GearWatchFaceResponse()::A4U : data inserted" + bun);

        try {
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), launchAfuIntent);
            Log.d(TAG, "GearWatchFaceResponse()::A4U : broadcasting success");
        } catch (Exception e) {
            Log.d(TAG, "GearWatchFaceResponse()::A4U : broadcasting failed " + e);
        }
    }

    /**
     * The result is always reported as successful, with placeholder info that carries only the
     * package name. Type 1 goes to the clock receiver, 2 to watch apps, 3 to fonts and 4 to TTS.
     * With no receiver registered the update is dropped; type 5 is ignored silently and unknown
     * types are only logged.
     */
    public void UIUpdatecheck(int packageType, String bPackageName) {
        Log.d(TAG, "UIUpdatecheck : PackageType : " + packageType + "packageName: " + bPackageName);
        switch (packageType) {
            case 1:
                if (this.mUIClockInstallResultReceiver != null) {
                    Log.d(TAG, "UIUpdatecheck : PackageType : CLOCK_APP , packageName: " + bPackageName);
                    ClocksSetup installedClockInfo = new ClocksSetup("unused", bPackageName, "unused",
                            "unused", "unused", false, "unused", false, "unused", "unused", false, false);

                    Log.d(TAG, "UIUpdatecheck :mUIClockInstallResultReceiver is not null");
                    this.mUIClockInstallResultReceiver.onClockInstallResultReceived(true, installedClockInfo);
                }
                break;
            case 2:
                if (this.mUIWappsInstallResultReceiver != null) {
                    Log.d(TAG, "UIUpdatecheck : PackageType  WATCH_APP , packageName: " + bPackageName);

                    WatchAppsInfo installedWappInfo = new WatchAppsInfo("unused", bPackageName,
                            "unused", "unused", "unused", false,
                            false, false, "unused", "unused", false);
                    this.mUIWappsInstallResultReceiver.onWappsInstallResultReceived(true, installedWappInfo);
                }
                break;
            case 3:
                if (this.mUIFontInstallResultReceiver != null) {
                    FontsInfo installedWappInfo = new FontsInfo("unused", bPackageName, "unused",
                            "unused", "unused", false, "unused", false, "unused");
                    this.mUIFontInstallResultReceiver.onFontInstallResultReceived(true, installedWappInfo);
                }
                break;
            case 4:
                if (this.mUITTSInstallResultReceiver != null) {
                    TTSAppsInfo installedWappInfo = new TTSAppsInfo("unused", bPackageName, "unused",
                            "unused", "unused", "unused", false, false, "unused");
                    this.mUITTSInstallResultReceiver.onTTSInstallResultReceived(true, installedWappInfo);
                }
                break;

            case 5:
                break;
            default:

                Log.d(TAG, "Unknown application group (PackageName-->" + bPackageName + ")");
                break;
        }
    }

    /**
     * Notifies the wearable plugin to fetch apps-for-you content. Broadcast errors are only
     * logged.
     */
    public void handleAppsforyouFetch() {
        Log.d(TAG, "GearAppsForYouResponse()::A4U : get in to  handleAppsforyouFetch");
        Bundle bun = new Bundle();
        bun.putString("success", "success");

        // code to send to Gear wearable plugin
        Intent launchAfuIntent = new Intent("com.samsung.android.gearoplugin.ACTION_FETCH_AFY");
        launchAfuIntent.putExtras(bun);
        Log.d(TAG, "GearAppsForYouResponse()::A4U : data inserted" + bun);

        try {
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), launchAfuIntent);
            Log.d(TAG, "GearAppsForYouResponse()::A4U : broadcasting success");
        } catch (Exception e) {
            Log.d(TAG, "GearAppsForYouResponse()::A4U : broadcasting failed " + e);
        }
    }

    public void requestExecuteApkToWearable(String PackageName, String deviceId, String className) {
        Log.d(TAG, TAG + ": requestExecuteApkToWearable() deviceId = " + deviceId);
        JSONObject json = MsgUtil.toJSON(PMMessage.MGR_WEARABLE_EXEC_APP_REQ,
                deviceId == null ? "" : deviceId, PackageName, className);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    public void sendFileForAppInstall(JSONObject data, String deviceId) {
        Log.d(TAG, "sendFileForAppInstall()");
        // The request id arrives in the message's "result" field.
        String requestId = (String) JSONUtil.fromJSON(data, "result");

        // The request is keyed by its id in the "dummy_apk_installed" preferences. The id holds
        // the package name, and the id plus "_filepath", "_backup_filepath" or "_from" holds the
        // paths and the origin. A missing entry reads as "empty", and a missing origin reads as 2.
        SharedPreferences prefsInstalled = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                .getSharedPreferences("dummy_apk_installed", 0);
        String hPackageName = prefsInstalled.getString(requestId, "empty");
        Log.d(TAG, "sendFileForAppInstall:  hPackageName:" + hPackageName);
        String filePath = null;
        // When the stored package name starts with the prefix checked here, the backup file path
        // is used instead of the normal one.
        boolean isWGTOnlyInstalled = hPackageName.startsWith("http://yourdomain/");
        Log.d(TAG, "sendFileForAppInstall:  isWGTOnlyInstalled:" + isWGTOnlyInstalled);
        if (!isWGTOnlyInstalled) {
            filePath = prefsInstalled.getString(requestId + "_filepath", "empty");
        } else {
            filePath = prefsInstalled.getString(requestId + "_backup_filepath", "empty");
        }

        final int from = prefsInstalled.getInt(requestId + "_from", 2);

        // The request id and origin are stored before the path check, so both the failure branches
        // and sendFileToRemotePeer's missing-file report use this request's values.
        mInstallationRequestId = requestId;
        mFromForAppInstall = from;
        if (!filePath.equals("empty")) {
            mInstallFilePath = filePath;
            mDeviceId = deviceId;
            final String filePathCopy = filePath;

            // Wi-Fi Direct is tried only when the file is over 10 MiB (10485760 = 10 * 1024 *
            // 1024) and the watch reports the "wifidirect" feature. For example, a 15 MiB file on
            // a supporting watch tries Wi-Fi Direct, while a 15 MiB file on any other watch goes
            // straight to Bluetooth.
            boolean isFileSizeLimitExceeded = FileManager.isFileSizeExceedingLimit(
                    filePathCopy, FILE_SIZE_LIMIT);
            boolean isWFDP2PSupported = StatusUtils.isSupportFeatureWearable(deviceId, "wifidirect");
            Log.d(TAG, "isFileSizeLimitExceeded-->" + isFileSizeLimitExceeded + ", isWFDP2PSupported-->" + isWFDP2PSupported);

            if (isFileSizeLimitExceeded && isWFDP2PSupported) {
                try {

                    IUHostManager.getInstance().connectWifiDirect(deviceId, new ConnectListener.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            android.util.Log.d(TAG, "sendFileForAppInstall(), Wifi P2p Connection Success");
                            isFileTransferViaWiFi = true;
                            mInstallFilePath = filePathCopy;
                            isFileTransferForPM = true;
                            ICHostManager.getInstance().manageConnectionInfo(deviceId, -1);
                        }

                        @Override
                        public void onFailure(int cause) throws RemoteException {
                            android.util.Log.d(TAG,
                                    "sendFileForAppInstall(), Wifi P2p Connection error-->" + cause);
                            switch (cause) {
                                case 8:
                                    android.util.Log.d(TAG,
                                            "Wifi P2p Connection fail. Wifi P2p is not avaialable");
                                    // When Wi-Fi Direct is not available, 20 MiB (20971520 = 20 *
                                    // 1024 * 1024) is the Bluetooth ceiling. Larger files go to
                                    // the forced Wi-Fi Direct dialog instead of failing.
                                    boolean isExceedingBTLimit = FileManager.isFileSizeExceedingLimit(filePathCopy, BT_MAX_SIZE);
                                    if (isExceedingBTLimit) {
                                        showForceWifiDirectInstallDialog(requestId, filePathCopy, deviceId, from);
                                    } else if (CommonUtils.isUltraPowerSavingMode()) {
                                        isFileTransferForPM = false;
                                        handleWappsInstallFailure(requestId, null, deviceId, -401, from, 0);
                                        Log.d(TAG, "sendFileForAppInstall(), file path is empty for requestId: " + requestId + "ErrorCode : -401");
                                    } else if (16 == SAPHolder.getCMConnectType(deviceId)) {
                                        isFileTransferForPM = false;
                                        handleWappsInstallFailure(requestId, null, deviceId, -402, from, 0);
                                        Log.d(TAG, "sendFileForAppInstall(), file path is empty for requestId: " + requestId + "ErrorCode : -402");
                                    } else {
                                        isFileTransferForPM = true;
                                        sendFileToRemotePeer(filePathCopy, deviceId, false);
                                    }
                                    break;

                                // Any other failure cause falls back to Bluetooth without the 20
                                // MiB check, so even a large file goes over Bluetooth.
                                default:
                                    Log.d(TAG, "sendFileForAppInstall(), ERROR_WIFIP2P_CONNECT_TIMEOUT or ERROR_WIFIP2P_CONNECT_ERROR. send via BT.");
                                    isFileTransferForPM = true;
                                    sendFileToRemotePeer(filePathCopy, deviceId, false);
                                    break;
                            }
                        }
                    });
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                isFileTransferForPM = true;
                sendFileToRemotePeer(filePath, deviceId, false);
            }
        } else {
            handleWappsInstallFailure(requestId, null, deviceId, -1000, from, 0);
            Log.d(TAG, "sendFileForAppInstall(), file path is empty for requestId: " + requestId);
        }
    }

    public void retryAppInstallViaWifiDirect(String requestId, String deviceId, String filePath, int from) {
        try {
            final String filePathCopy = filePath;
            IUHostManager.getInstance().connectWifiDirect(deviceId, new ConnectListener.Stub() {
                @Override
                public void onSuccess() throws RemoteException {
                    android.util.Log.d(TAG, "Wifi P2p Connection Success");
                    isFileTransferViaWiFi = true;
                    mInstallFilePath = filePathCopy;
                    isFileTransferForPM = true;
                    ICHostManager.getInstance().manageConnectionInfo(deviceId, -1);
                }

                @Override
                public void onFailure(int cause) throws RemoteException {
                    android.util.Log.d(TAG, "Wifi P2p Connection error-->" + cause);
                    switch (cause) {
                        case 6:
                            android.util.Log.d(TAG, "Wifi P2p Connection fail. Wifi P2p connection error again.");
                            break;
                        case 7:
                            android.util.Log.d(TAG, "Wifi P2p Connection fail. Wifi P2p connection timeout again");
                            break;
                        case 8:
                            android.util.Log.d(TAG, "Wifi P2p Connection fail. Wifi P2p connection busy again.");
                            break;
                        default:
                            android.util.Log.d(TAG, "Wifi P2p Connection fail. Wifi P2p connection failed.");
                            break;
                    }

                    boolean isExceedingBTLimit = FileManager.isFileSizeExceedingLimit(filePath, BT_MAX_SIZE);
                    if (isExceedingBTLimit) {
                        CommonUtils.showToast("Wifi Direct connection not available.");
                        handleWappsInstallFailure(requestId, null, deviceId, -1002, from, 0);
                    } else {
                        isFileTransferForPM = true;
                        sendFileToRemotePeer(filePath, deviceId, false);
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void installAppViaForceWifiDirect(String deviceId, String appPath, String consumerAppPackageName, int from) {
        Log.d(TAG, "installAppViaForceWifiDirect()");
        try {
            final String filePathCopy = appPath;
            IUHostManager.getInstance().forceConnectWifiDirect(deviceId, new ConnectListener.Stub() {
                @Override
                public void onSuccess() throws RemoteException {
                    android.util.Log.d(TAG, "Wifi P2p Connection Success");
                    isFileTransferViaWiFi = true;
                    isFileTransferForPM = true;
                    mInstallFilePath = filePathCopy;
                    // Unlike the other Wi-Fi Direct paths, this one also records the device id for
                    // sendLastFileToRemotePeer.
                    mDeviceId = deviceId;
                    ICHostManager.getInstance().manageConnectionInfo(deviceId, -1);
                }

                @Override
                public void onFailure(int cause) throws RemoteException {
                    if (cause == 8) {
                        android.util.Log.d(TAG, "Wifi P2p Connection fail. Wifi P2p is not avaialable");
                    } else if (cause == 7) {
                        android.util.Log.d(TAG, "Wifi P2p Connection timeout.");
                    } else if (cause == 6) {
                        android.util.Log.d(TAG, "Wifi P2p Connection error");
                    }

                    CommonUtils.showToast("Wifi Direct connection not available.");
                    // The request id comes from the last stored request, because this method takes
                    // no request id.
                    handleWappsInstallFailure(mInstallationRequestId, null, deviceId, -1002, from, 0);
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    /**
     * Broadcasts a request to show the forced Wi-Fi Direct install dialog, including the mapped
     * host package. Nothing is sent if the application context is null.
     */
    private void showForceWifiDirectInstallDialog(String consumerPackageName, String installFilePath, String deviceId, int from) {
        Log.d(TAG, "showForceWifiConnectDialog(): "  + "consumerPackageName: " + consumerPackageName
                + ", installFilePath:" + installFilePath + ", deviceId: " + deviceId + ", from: " + from);
        Context context = HMApplication.getAppContext();
        if (context != null ) {
            // "empty" is the sentinel for a consumer with no host mapping, and it is sent on as
            // is.
            String hPackageName = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences(
                    "dummy_apk_installed",
                    Context.MODE_PRIVATE).getString(consumerPackageName, "empty");

            Intent forceWifiDirectIntent = new Intent("com.samsung.android.gearoplugin.SHOW_FORCE_WIFI_DIRECT_INSTALL_DIALOG");
            Bundle bundle = new Bundle();
            bundle.putString("consumer_package_name", consumerPackageName);
            bundle.putString("hPackageName", hPackageName);
            bundle.putString("force_wifi_install_deviceId", deviceId);
            bundle.putInt("from", from);
            forceWifiDirectIntent.putExtras(bundle);
            BroadcastHelper.sendBroadcast(context, forceWifiDirectIntent);
        } else {
            Log.d(TAG, "HMApplication context is null, can't send braodcast intent for force wifi direct isntall");
        }
    }


    /**
     * Sends the privilege info list request with the current default locale.
     */
    public void requestsendPermissionForJSONRequest(String deviceID, String permissionString, String cID, boolean callLoginRequired) {
        Log.d(TAG, "requestsendPermissionForJSONRequest:: "+permissionString+" CID:: "+cID);
        // These fields are overwritten on every request, so only the latest CID and login flag are
        // kept.
        CID = cID;
        loginRequired = callLoginRequired;
        // Splits on the literal two-character separator "||", so "a||b" yields ["a", "b"];
        // trailing empty pieces are dropped by split, and a null permissionString throws here.
        String []stringPermissionArray = permissionString.split("\\|\\|");
        String locale = Locale.getDefault().toString();
        Log.d(TAG, "Locale value is:: "+locale);
        JSONObject json = MsgUtil.toJSON(PMMessage.PRIVILEGE_INFO_LIST_REQ, deviceID, locale, JSONUtil.getJSONArray(stringPermissionArray));
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    /**
     * Resolves the host-side and wearable-side package names, records where the uninstall came
     * from, then either asks the wearable to uninstall or, with no connection, notifies the user
     * and may remove the host app.
     */
    public void requestUninstallAppToWearable(String deviceId, String packageName, int from) {
        Log.d(TAG, ": requestUninstallAppToWearable(" + deviceId + ", " + packageName + ", " + from + ")");

        String modelName = PrefUtils.getPreferenceWithFilename(
                HMApplication.getAppContext(), deviceId,
                "bnr_wearableinfoforsamsungapps", "MODELNAME");

        SharedPreferences prefsInstalledClock = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(
                modelName + "_"  + "bnr_installed_clock_app",
                Context.MODE_PRIVATE);
        SharedPreferences prefsInstalledWapp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(
                modelName + "_"  + "bnr_installed_wapp_app",
                Context.MODE_PRIVATE);
        SharedPreferences prefsInstalledFont = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(
                modelName + "_"  + "bnr_installed_font_app",
                Context.MODE_PRIVATE);
        SharedPreferences prefsInstalledTTSapp= FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(
                modelName + "_"  + "bnr_installed_tts_app",
                Context.MODE_PRIVATE);
        SharedPreferences prefsInstalledIMEapp= FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(
                modelName + "_"  + "bnr_installed_ime_app",
                Context.MODE_PRIVATE);


        String clockPackageName = prefsInstalledClock.getString(packageName, "empty");
        String wappPackageName = prefsInstalledWapp.getString(packageName, "empty");
        String fontPackageName = prefsInstalledFont.getString(packageName, "empty");
        String ttsPackageName = prefsInstalledTTSapp.getString(packageName, "empty");
        String imePackageName = prefsInstalledIMEapp.getString(packageName, "empty");

        String bPackageName = packageName;
        String hPackageName=packageName;
        // When from is 1, packageName is the host-side name and the lookups give the wearable-side
        // name; otherwise packageName is the wearable-side name and the lookups give the host-side
        // one. The first category with a mapping wins, in the order clock, wapp, font, tts, ime.
        // With no mapping, both names stay packageName.
        if( from == 1) {
            hPackageName = packageName;

            if (!clockPackageName.equals("empty")) {
                bPackageName = clockPackageName;
            } else if (!wappPackageName.equals("empty")) {
                bPackageName = wappPackageName;
            } else if (!fontPackageName.equals("empty")) {
                bPackageName = fontPackageName;
            } else if (!ttsPackageName.equals("empty")) {
                bPackageName = ttsPackageName;
            } else if (!imePackageName.equals("empty")) {
                bPackageName = imePackageName;
            }
            Log.d(TAG, ": Uninstallation from ApplicationManager,  BpackageName: " + bPackageName);

        } else {
            bPackageName = packageName;

            if (!clockPackageName.equals("empty")) {
                hPackageName = clockPackageName;
            } else if (!wappPackageName.equals("empty")) {
                hPackageName = wappPackageName;
            } else if (!fontPackageName.equals("empty")) {
                hPackageName = fontPackageName;
            }else if (!ttsPackageName.equals("empty")) {
                hPackageName = ttsPackageName;
            }else if (!imePackageName.equals("empty")) {
                hPackageName = imePackageName;
            }
            Log.d(TAG, ": Uninstallation from Plugin UI,  HpackageName: " + hPackageName);

        }

        final String uninstall_from_preference_key = "uninstall_from_where";
        final SharedPreferences prefsUninstallFrom = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(
                uninstall_from_preference_key, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefsUninstallFrom.edit();
        // The origin is keyed by the wearable-side name, so a later result for that package can be
        // matched to where the uninstall started.
        ed.putInt(bPackageName, from);
        ed.apply();

        // Uninstalls with from 0 are not added to the pending-finish set.
        if( from != 0 ) {
            final String uninstall_finish_checker_key = "bside_uninstall_finish_checker";
            SharedPreferences prefsUninstallChecker = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(
                            uninstall_finish_checker_key, Context.MODE_PRIVATE);
            SharedPreferences.Editor edUninstallChecker = prefsUninstallChecker.edit();
            // The set returned by getStringSet must not be modified, so its entries are copied
            // into a fresh set before adding, and the new set is what gets stored.
            Set<String> set_origin = prefsUninstallChecker.getStringSet("packageName",new HashSet<String>());
            Set<String> set_update = new HashSet<String>();
            for (String name: set_origin) {
                Log.d(TAG, "requestUninstallAppToWearable(), name: " + name + " in [set_origin] updating to [set_update]");
                set_update.add(name);
            }
            Log.d(TAG, "requestUninstallAppToWearable(), bside_uninstall_finish_checker-->pending_count = "
                    +set_update.size());

            // The set holds unique names, so repeating a pending uninstall does not raise the
            // count.
            set_update.add(bPackageName);
            edUninstallChecker.putStringSet("packageName", set_update);
            edUninstallChecker.apply();
        }

        // A null, blank, or all-zero address is treated as no connected device, so the request is
        // not sent and the failure path below runs instead.
        if (deviceId != null && !deviceId.trim().isEmpty() && !deviceId.contains("00:00:00:00:00:00")) {
            //device is there and is connected
            Log.d(TAG, "requestUninstallAppToWearable(), Sending request for uninstallation to B side...");
            JSONSender.getInstance().sendNotSecureMessage(MsgUtil.toJSON(PMMessage.MGR_WAPPS_UNINSTALL_REQ, deviceId, bPackageName, "null").toString());
        } else {
            //device is not there or is not connected
            Log.d(TAG, "Uninstallation of bPackage: " + bPackageName + " can't be done as device is not connected, it will be uninstalled on next connection.");
            String noti = HMApplication.getAppContext().getString(R.string.uninstall_fail_dueto_connection_lost);
            Bundle bun = new Bundle();
            bun.putString("notiMessage", noti);

            Intent popupIntent = new Intent("com.samsung.android.gearoplugin.ACTION_UNINSTALL_FAIL_NO_CONNECTION");
            popupIntent.putExtras(bun);
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(),popupIntent);

            SharedPreferences wgtOnlyPref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(
                    modelName + "_" + "bnr_installed_wgt_only_app",
                    Context.MODE_PRIVATE);
            String appId = wgtOnlyPref.getString(bPackageName+ "_appId", "empty");
            boolean isWGTInApkApp = false;
            // A missing appId entry counts as a WGT-in-APK app.
            isWGTInApkApp = appId.equals("empty") ? true:false;
            int appInstallType = wgtOnlyPref.getInt(bPackageName + "_preload", -1);
            boolean isNeedToUninstallProvider = false;
            // Only the preload values 3, 5, 6 and 7 qualify; a missing entry reads as -1 and never
            // matches.
            isNeedToUninstallProvider = appInstallType == 6
                    || appInstallType == 3
                    || appInstallType == 5
                    || appInstallType == 7 ? true:false;

            Log.d(TAG, "requestUninstallAppToWearable(), isNeedToUninstallProvider = " + isNeedToUninstallProvider);

            // The host app is removed only when the device is unreachable and the uninstall came
            // from neither 0 nor 1.
            if ((isWGTInApkApp || isNeedToUninstallProvider)
                    && (from != 1)
                    && from != 0){
                //Need to uninstall host app as well.
                if( !hPackageName.equals("empty") ) {
                    Log.d(TAG, "Uninstalling " + hPackageName + " on host device first (by launching uninstall intent).");
                    // Removal goes ahead only if the host package is a consumer of this wearable
                    // package.
                    if(CommonUtils.isConsumerOfCompanion(HMApplication.getAppContext(), bPackageName, hPackageName)) {
                            removeProviderApp(hPackageName);
                    } else{
                        Log.d(TAG, "handleWappsUninstallSuccess : is not consumer of this companion");
                    }
                } else {
                    Log.d(TAG, "requestUninstallAppToWearable(), invalid hPackageName during uninstallation.");
                }
            }
        }
    }

    /**
     * Handles the install result. On success it tells the wearable to launch the installed class.
     */
    private void  handleWappsInstallResultResponseTPKInstall(JSONObject data, String deviceID, String singleId) throws Exception {
        Log.d(TAG, "handleWappsInstallResultResponseTPKInstall()");
        Msg msg = PMMessage.MGR_WAPPS_INSTALL_RES;
        String result = "";

        // Only a returncode of 1 counts as success. A missing returncode makes the Integer
        // unboxing throw, and the exception reaches the caller.
        int returnCode = (Integer) JSONUtil.fromJSON(data, "returncode");
        if (returnCode == 1) {
            // Installation is successful.
            String className = (String) JSONUtil.fromJSON(data, "classname");
            Log.d(TAG, "handleWappsInstallResultResponse(), installedClassName = " + className);

            JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_APPCONTROL_IND, className, singleId );
            JSONSender.getInstance().sendNotSecureMessage(json.toString());
            result = "success";
            Log.d(TAG, "sendResultToIssueTracker, result = " + result);
        }else {
            // Installation failed
            result = "fail";
            Log.d(TAG, "handleWappsInstallResultResponse(), Installation failed.");
        }
        // The result is reported on both outcomes.
        sendResultToIssueTracker(result);
    }

    /**
     * Broadcasts the install result and then clears the stored TPK install state.
     */
    private void sendResultToIssueTracker(String result){
        Intent intent = new Intent("com.samsung.android.samsunggear.result.tpkinstall");
        intent.putExtra("result", result);
        BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
        SharedPreferences sp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("TPK_INSTALL_ACTION", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Clears every entry in the TPK_INSTALL_ACTION file, not only those of this install.
        editor.clear();
        editor.apply();
        Log.d(TAG, "onDataAvailable() sendResultToIssueTracker  sendBroadCast to IssueTracker " );
    }
  // true - during transferring file

    /**
     * Processes one install result. Success updates the image, setting and list files and the
     * installed-app prefs, then notifies listeners. Failure retries once or hands off to the
     * failure handler.
     */
    private void handleWappsInstallResultResponse(JSONObject data, String deviceID) throws Exception {
        Log.d(TAG, "handleWappsInstallResultResponse()");
        CommonUtils.showToast("wapps installed");
        // The flag is cleared first, on success and failure alike, before any field read that
        // could throw.
        sInstallFileTransferFlag = false;
        Log.d(TAG, "handleWappsInstallResultResponse(), reset-->sInstallFileTransferFlag = " + sInstallFileTransferFlag);
        // pm and modelName come from the currently connected Gear device, not from the deviceID
        // argument. Both ids are used below.
        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String modelName = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        IPackageManager pm = getPMInstance(deviceId);
        if (pm != null) {
            pm.setInstalling(false); // status-bar FALSE
            pm.setRetailModeNotification(true);
            pm.setClocksSetupListToNull(deviceID);
            pm.setWappsSetUpListToNull(deviceID);
        }
        Msg msg = PMMessage.MGR_WAPPS_INSTALL_RES;

        // returncode must be present, because unboxing a null Integer throws out of this method.
        // isclock and from_where are read the same way once a request id is present. isremovable
        // and errorcode are optional and fall back to true and 0.
        int returnCode = (Integer) JSONUtil.fromJSON(data, "returncode");
        String bPackageName = (String) JSONUtil.fromJSON(data, "packagename");
        String requestId = (String) JSONUtil.fromJSON(data, "reqId");
        boolean isRemovable = true;
        try {
            isRemovable = (boolean) JSONUtil.fromJSON(data, "isremovable");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "handleWappsInstallResultResponse() isRemovable : " + isRemovable);

        int errorCode = 0;
        try {
            errorCode = (Integer) JSONUtil.fromJSON(data, "errorcode");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "handleWappsInstallResultResponse() errorCode : " + errorCode );

        // An empty or missing reqId skips all install bookkeeping. The app order request at the
        // end is still sent.
        if (requestId == null || requestId.isEmpty()) {
            Log.d(TAG, "handleWappsInstallResultResponse() Skipping the one isntall response for Auto Update 2 install reaponses case");
        } else {
            checkAppsForYouSharedPref(bPackageName);

            int packageType = 0;
            boolean isClock = (boolean) JSONUtil.fromJSON(data, "isclock");
            if (isClock) {
                packageType = 1;
            }
            String appCategory = null;
            if (data.has("appcategory")) {
                appCategory = (String) JSONUtil.fromJSON(data, "appcategory");
                // appcategory, when present, overrides isclock. For example, isclock true with
                // appcategory "FONT" gives 3. Without appcategory, isclock alone picks 1 (clock)
                // or 2 (watch app). packageType stays 0 only when appcategory holds an unlisted
                // value and isclock is false. Such an install falls into every default branch
                // below, so it gets no list entry and no installed-app pref.
                if ("IME".equals(appCategory)) packageType = 5;
                else if ("FONT".equals(appCategory)) packageType = 3;
                else if ("TTS".equals(appCategory)) packageType = 4;
                else if ("WATCH_APP".equals(appCategory)) packageType = 2;
                else if ("WATCH_CLOCK".equals(appCategory)) packageType = 1;
            } else {
                if (!isClock) packageType = 2;
            }
            int where = (int) JSONUtil.fromJSON(data, "from_where");
            Log.d(TAG, "handleWappsInstallResultResponse(), returnCode = " + returnCode + ", packageName = " + bPackageName + ", requestId = " + requestId + ", packageType = " + packageType + ", where = " + where);

            String familyName = null;
            if (data.has("familyname")) {
                familyName = data.getString("familyname");
            }
            String voiceType = null;
            if (data.has("voicetype")) {
                voiceType = data.getString("voicetype");
            }

            if (returnCode == 1) {  // 1 - In case of install success
                boolean isMultiFavorite = (boolean) JSONUtil.fromJSON(data, "ismultifavorite");
                Log.d(TAG, "handleWappsInstallResultResponse(), isMultiFavorite = " + isMultiFavorite);
                String installedAppName = (String) JSONUtil.fromJSON(data, "appname");
                Log.d(TAG, "handleWappsInstallResultResponse(), installedAppName = " + installedAppName);

                String installedClassName = (String) JSONUtil.fromJSON(data, "classname");
                Log.d(TAG, "handleWappsInstallResultResponse(), installedClassName = " + installedClassName);
                String installedSettingFileName = (String) JSONUtil.fromJSON(data, "settingfilename");
                Log.d(TAG, "handleWappsInstallResultResponse(), installedSettingFileName = " + installedSettingFileName);
                String installedAppType = (String) JSONUtil.fromJSON(data, "apptype");
                Log.d(TAG, "handleWappsInstallResultResponse(), installedAppType = " + installedAppType);
                String installedAppVersion = (String) JSONUtil.fromJSON(data, "version");
                Log.d(TAG, "handleWappsInstallResultResponse(), installedAppVersion = " + installedAppVersion);
                String installedAppCategory = appCategory;
                Log.d(TAG, "handleWappsInstallResultResponse(), installedAppCategory = " + installedAppCategory);
                String installedAppFamily = familyName;
                Log.d(TAG, "handleWappsInstallResultResponse(), installedAppFamily = " + installedAppFamily);
                String installedVoiceType = voiceType;
                Log.d(TAG, "handleWappsInstallResultResponse(), installedVoiceType = " + installedVoiceType);

                String pushPrivilege = (String) JSONUtil.fromJSON(data, "pushprivilege");
                Log.d(TAG, "handleWappsInstallResultResponse(), pushPrivilege = " + pushPrivilege);

                String notiPrivilege = (String)  JSONUtil.fromJSON(data, "notiprivilege");
                Log.d(TAG, "handleWappsInstallResultResponse(), notiPrivilege = " + notiPrivilege);

                String noDisplay = "false";
                Log.d(TAG, "handleWappsInstallResultResponse(), noDisplay = " + noDisplay);
                String isHidden = "false";
                Log.d(TAG, "handleWappsInstallResultResponse(), isHidden = " + isHidden);
                boolean bPushPrivilege = false;
                boolean isAODSupported = false;

                try {
                    isAODSupported = (boolean) JSONUtil.fromJSON(data, "supportAOD");
                    Log.d(TAG, "handleWappsInstallResultResponse(), isAODSupported = " + isAODSupported);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                bPushPrivilege = "true".equalsIgnoreCase(pushPrivilege);
                try {
                    noDisplay = (String) JSONUtil.fromJSON(data, "nodisplay");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if ("true".equalsIgnoreCase(pushPrivilege) && (packageType == 2)) {
                    Log.d("[PUSH]" + TAG, "try to register pushservice (SPP, GCM) after gear push app installed");
                    PushJSONReceiver.getInstance().setDeviceIdToPushCallback(deviceID);
                    PushService.RegisterAtThePushServiceIfRequired(true, true);
                }

                SharedPreferences pref_getFrom_dum = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("dummy_apk_installed", 0);
                SharedPreferences.Editor ed_putTo_dum = pref_getFrom_dum.edit();
                // getStringSet's returned set must not be modified, so its entries are copied into
                // a new set before requestId is removed. The set is rewritten only when requestId
                // was in it.
                Set<String> set_origin = pref_getFrom_dum.getStringSet("requestId", new HashSet<String>()); // Set of requestId used for dummy
                Set<String> set_update = new HashSet<String>();
                for (String name : set_origin) {
                    Log.d(TAG, "handleWappsInstallResultResponse()-->name: " + name + " in [set_origin] updating to [set_update]");
                    set_update.add(name);
                }
                Log.d(TAG, "handleWappsInstallResultResponse()-->Installation success and dummy count = " + set_update.size());
                if (set_update.contains(requestId)) {
                    set_update.remove(requestId);
                    ed_putTo_dum.putStringSet("requestId", set_update);
                }

                // These reads run before apply() below, so they still see the stored values even
                // though removals for the same keys are already queued on the editor. Every
                // missing key reads as the literal "empty", and later checks compare against that
                // string, not null.
                String hPackageName = pref_getFrom_dum.getString(requestId, "empty"); // hPackageName
                String masterAppName = pref_getFrom_dum.getString(requestId + "_master_app_name", "empty");
                String masterAppPackageName = pref_getFrom_dum.getString(requestId + "_master_app_packagename", "empty");
                String masterAppDeeplink = pref_getFrom_dum.getString(requestId + "_master_app_deeplink", "empty");
                String filePath = pref_getFrom_dum.getString(requestId + "_filepath", "empty");   // Get file path for deleting it in case of install success.
                String signaturePath = pref_getFrom_dum.getString(requestId + "_signature_filepath", "empty");
                String backupFilePath = pref_getFrom_dum.getString(requestId + "_backup_filepath", "empty");
                // The entry keyed by the host package name is removed as well as the request's own
                // keys.
                ed_putTo_dum.remove(requestId); // Remove the saved entry from preference.
                ed_putTo_dum.remove(hPackageName); // Remove the saved entry from preference.
                ed_putTo_dum.remove(requestId + "_from"); // Clean up the source command
                ed_putTo_dum.remove(requestId + "_isNew"); // Clean up the new install flag
                ed_putTo_dum.remove(requestId + "_master_app_name");
                ed_putTo_dum.remove(requestId + "_master_app_packagename");
                ed_putTo_dum.remove(requestId + "_master_app_deeplink");
                ed_putTo_dum.remove(requestId + "_filepath");
                // Signature and backup keys are removed only when they were recorded.
                if (!signaturePath.equals("empty")) {
                    ed_putTo_dum.remove(requestId + "_signature_filepath");
                }

                if (!backupFilePath.equals("empty")) {
                    ed_putTo_dum.remove(requestId + "_backup_filepath");
                }
                ed_putTo_dum.apply();

                // This fixed request id gets a host package name built from the current time with
                // the same prefix that isWGTOnlyInstalled tests for. Such an install always takes
                // the WGT-only path, and a second result gets a fresh name.
                if (requestId.equals("requestId_0000000")) {
                    long timeInMillis = System.currentTimeMillis();
                    String time = String.valueOf(timeInMillis);
                    hPackageName = "http://yourdomain/" + "FromGear_" + time;
                    Log.d(TAG, "handleWappsInstallResultResponse() time : " + time);
                }
                Log.d(TAG, "handleWappsInstallResultResponse() hPackageName : " + hPackageName);
                Log.d(TAG, "handleWappsInstallResultResponse() masterAppName : " + masterAppName);
                Log.d(TAG, "handleWappsInstallResultResponse() masterAppPackageName : " + masterAppPackageName);
                Log.d(TAG, "handleWappsInstallResultResponse() masterAppDeeplink : " + masterAppDeeplink);

                // [s] Remove bPackageName from updateAppList_tempfile Pref if present
                SharedPreferences updateListPref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("updateAppList_tempfile", 0);
                SharedPreferences.Editor edit = updateListPref.edit();

                SharedPreferences updateListSizePref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bnr_hm_shared_preference", 0);
                SharedPreferences.Editor sizeEdit = updateListSizePref.edit();

                // The update tip counter is stored as a string and is lowered only while above 0,
                // so it never goes negative. It changes only when this package was in the pending
                // update list.
                if (updateListPref.contains(bPackageName)) {
                    edit.remove(bPackageName); // Remove the saved entry from preference.
                    edit.apply();
                    String value = updateListSizePref.getString("app_update_tip_app_count_show", String.valueOf(0));
                    if (null != value) {
                        int tmpvalue = Integer.parseInt(value);
                        if (tmpvalue > 0) {
                            tmpvalue--;
                            sizeEdit.putString("app_update_tip_app_count_show", String.valueOf(tmpvalue));
                            sizeEdit.apply();
                        }
                    }

                    Message msg1 = HMSetupHandler.getInstance().obtainMessage(9001);
                    Bundle bundle = new Bundle();
                    bundle.putString("isInstalled", "true");
                    msg1.setData(bundle);
                    msg1.sendToTarget();

                    Message msg11 = HMSetupHandler.getInstance().obtainMessage(9002);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("isInstalled", "true");
                    msg11.setData(bundle);
                    msg11.sendToTarget();
                }

                if (where == 1) {
                    CommonUtils.increaseAppRatingCount(deviceId, 1, true);
                }

                // WGT-only is decided only by the prefix of hPackageName. A recorded host package
                // name without that prefix, or the "empty" default, counts as not WGT-only.
                boolean isWGTOnlyInstalled = hPackageName.startsWith("http://yourdomain/");
                boolean isProviderAppInstalled = CommonUtils.isInstalledApplication(HMApplication.getAppContext(), hPackageName);

                if (isWGTOnlyInstalled) {
                    Log.d(TAG, "handleWappsInstallResultResponse() isWGTinsatlled");

                    if (pm != null) {
                        Log.d(TAG, "saveWGTOnlyInstallPreferences:: getin to isWGTonlyInstalled ");
                        pm.saveWGTOnlyInstallPreferences(bPackageName, hPackageName, pm.changeWGTVersionFormat(installedAppVersion), installedAppVersion, installedAppName, packageType);

                        String type = pm.getDeviceType(deviceID);
                        pm.updateWgtFilePath(bPackageName, type, backupFilePath);
                    }

                    // Message 1987 is sent only for from_where 1. The handler gets the watch
                    // package name under the key "hPackageName".
                    if (mInstallHandler != null && where == 1) {
                        Log.d(TAG, "handleWappsInstallResultResponse() mInstallHandler, SamsungApps");
                        Message msg1 = mInstallHandler.obtainMessage(1987);
                        Bundle bundle = new Bundle();
                        bundle.putString("hPackageName", bPackageName);
                        bundle.putString("filePath", filePath);
                        msg1.setData(bundle);
                        msg1.sendToTarget();
                    } else {
                        Log.d(TAG, "MESSAGE_SET_PACKAGE_NAME_WGT_ONLY-->mInstallHandler is null.");
                    }
                } else {
                    Log.d(TAG, "Other than wgtOnly case: hPackageName = " + hPackageName + ", bPackageName = " + bPackageName);
                }
                String apkBackUpFilePath = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getAbsolutePath() + File.separator + "PM_backup";
                // The backup folder is cleared on every successful install, not just WGT-only
                // ones.
                deleteBackupFile(apkBackUpFilePath);

                SharedPreferences pref_get_update_fail_count = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("update_fail_count", 0);
                SharedPreferences.Editor ed_put_update_fail_count = pref_get_update_fail_count.edit();
                if(pref_get_update_fail_count.contains(bPackageName)){
                    ed_put_update_fail_count.remove(bPackageName);
                    ed_put_update_fail_count.apply();
                }
                // The transferred file is deleted only when its path was recorded and the host
                // package is installed on this phone. Otherwise it is left in place.
                if (!filePath.equals("empty")) {
                    if (isProviderAppInstalled) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            boolean isDeleted = file.delete();
                            if (isDeleted) {
                                Log.i(TAG, "file is deleted at: " + file.getAbsolutePath());
                            } else {
                                Log.e(TAG, "failed to delete file at: " + file.getAbsolutePath());
                            }
                        } else {
                            Log.e(TAG, "file does not exist at: " + file.getAbsolutePath());
                        }
                    }
                }

                Log.d(TAG, "masterAppName = " + masterAppName + ", installedAppName = " + installedAppName);
                // [s] slave app install
                if (!masterAppName.equals("empty")) {
                    PackageManager pManager = HMApplication.getAppContext().getPackageManager();
                    // The install dialog is offered only when the master package is missing from
                    // this phone.
                    try { // if master is installed, then nothing to do
                        pManager.getPackageInfo(masterAppPackageName, 0);
                        Log.d(TAG, "Master app is already installed on host side.");
                    } catch (PackageManager.NameNotFoundException e3) { // master apk is absent
                        Log.d(TAG, "SlaveApp (Provider) and MiniApp (Consumer) installed, but master app is absent on host side.");
                        if (masterAppDeeplink != null && !masterAppDeeplink.equals("empty")) { // master app deeplink is known
                            Log.d(TAG, "MasterApp deeplink: " + masterAppDeeplink);
                            // The default of 2 makes a missing store client count as disabled. 2
                            // and 3 are the platform's disabled and disabled-by-user
                            // enabled-setting values.
                            int isDisabled = 2; // 2-disabled 3-disabled by user
                            try {
                                pManager.getPackageInfo("com.sec.android.app.samsungapps", 0);
                                isDisabled = pManager.getApplicationEnabledSetting("com.sec.android.app.samsungapps");
                            } catch (PackageManager.NameNotFoundException e) {
                                Log.d(TAG, "SamsungAppStore client is absent on host device.");
                            }
                            Log.d(TAG, "SamsungApps, isDisabled-->" + isDisabled);
                            if (!masterAppDeeplink.contains("samsungapps") || isDisabled == 2 || isDisabled == 3) {
                                // without a usable Samsung Apps link, a google deeplink is rebuilt from the package name
                                if (masterAppDeeplink.contains("google")) {
                                    String googleDeeplink = "market://details?id=" + masterAppPackageName;
                                    Log.d(TAG, "master app's new googleDeeplink = " + googleDeeplink);
                                    showMasterAppInstallDialog(masterAppName, installedAppName, googleDeeplink);
                                } else
                                showMasterAppInstallDialog(masterAppName, installedAppName, masterAppDeeplink);
                            } else {
                                String samsungDeeplink = "samsungapps://ProductDetail/" + masterAppPackageName;
                                Log.d(TAG, "master app's new samsungDeeplink = " + samsungDeeplink);
                                showMasterAppInstallDialog(masterAppName, installedAppName, samsungDeeplink);
                            }
                        } else { // master app deeplink is absent
                            Log.d(TAG, "master app depp link empty");
                            showMasterAppInstallDialog(masterAppName, installedAppName, "empty");
                        }
                    }
                }
                // [e] slave app install

                // [ _setting.xml file Update-s]
                if (!(installedSettingFileName == null || installedSettingFileName.equals("null"))) {
                    String installedSettingFileNameFinal = getInternalPathForDeviceType(HMApplication.getAppContext(), deviceID) + installedSettingFileName;
                    String installedSettingFileData = (String) JSONUtil.fromJSON(data, "settingfiledata"); // Setting-file content which needed to be written in _setting.xml file
                    Log.d(TAG, "Setting-file content: " + installedSettingFileData);

                    // Only a bare file name is written, so a name carrying a directory part, "."
                    // or ".." is rejected. For example, "../a.xml" fails because its getName() is
                    // "a.xml".
                    if (installedSettingFileNameFinal != null && !isPlainFileName(installedSettingFileName)) {
                        Log.e(TAG, "Setting-file name is not a plain file name: " + installedSettingFileName);
                    } else if (installedSettingFileNameFinal != null) {
                        File settingFile = new File(installedSettingFileNameFinal);
                        FileOutputStream fileOutputStream = null;
                        try {
                            fileOutputStream = new FileOutputStream(settingFile);
                            // getBytes() uses the platform default charset, which is UTF-8 on
                            // Android.
                            fileOutputStream.write(installedSettingFileData.getBytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (fileOutputStream != null) {
                                try {
                                    fileOutputStream.flush();
                                    fileOutputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                // [ _setting.xml file Update-e]

                // [_png file Update-s] One image file normally; a multi-favorite install writes one file per image name.
                if (isMultiFavorite) {
                    // Names and image data are paired by index, and the count comes from the name
                    // array alone. With no name array, nothing is written.
                    String[] imageNameList = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(data, "imagenamearray"));
                    String[] imageDataList = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(data, "imagedataarray"));
                    int multiWidgetCount = 0;
                    if (imageNameList != null) multiWidgetCount = imageNameList.length;

                    for (int i = 0; i < multiWidgetCount; i++) {
                        FileOutputStream fileOutputStream = null;
                        if (imageDataList != null) {
                            byte[] bytes = Base64.decode(imageDataList[i], Base64.DEFAULT);
                            try {
                                fileOutputStream = HMApplication.getAppContext().openFileOutput(imageNameList[i], Context.MODE_PRIVATE);
                                fileOutputStream.write(bytes);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (fileOutputStream != null) {
                                    try {
                                        fileOutputStream.flush();
                                        fileOutputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                } else {
                    String imageData = (String) JSONUtil.fromJSON(data, "imagedata");
                    // The image is stored as className + ".png". The list entry's ImageFileName
                    // below uses the same name.
                    if (isPlainFileName(installedClassName + ".png")) {
                        String installedImageFileName = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), installedClassName + ".png", deviceID);
                        File imageFile = new File(installedImageFileName);
                        FileOutputStream fileOutputStream = null;
                        byte[] bytes = Base64.decode(imageData, Base64.DEFAULT);
                        try {
                            fileOutputStream = new FileOutputStream(imageFile);
                            fileOutputStream.write(bytes);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (fileOutputStream != null) {
                                try {
                                    fileOutputStream.flush();
                                    fileOutputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        Log.e(TAG, "Image file name is not a plain file name: " + installedClassName);
                    }

                    // The notification-app broadcast is sent only for a single-image install whose
                    // notiprivilege is exactly "true".
                    if ("true".equals(notiPrivilege)) {
                        Intent intent = new Intent("android.intent.action.GEAR_APP_ADDED");
                        intent.putExtra("gearapp", true);
                        NotificationApp app = new NotificationApp(bPackageName, installedAppName, Integer.MAX_VALUE, true, installedClassName + ".png");
                        intent.putExtra("notiapp", app);
                        BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
                    }
                }
                // [_png file Update-e]

                String path = null;
                boolean isInsertionNeeded = false;                // To decide whether insertion into the _xx_list.xml file is needed.
                String isPreListedTTSapp = "false";               // To record whether the app was already in the list file.
                boolean isUpdating = false;                       // Check for whether updating the app
                // [XML file Update-s]
                switch (packageType) {
                    case 2:
                        Log.d(TAG, "handleWappsInstallResultResponse()-->Wapp was installed.");
                        path = "wapplist.xml";
                        break;
                    case 1:
                        Log.d(TAG, "handleWappsInstallResultResponse()-->Clock was installed.");
                        handleWatchfaceInstallResultRes(deviceId, installedAppName, bPackageName, installedClassName, installedSettingFileName, installedAppVersion, appCategory, bPushPrivilege, isAODSupported);
                        break;
                    case 3:
                        Log.d(TAG, "handleWappsInstallResultResponse()-->Font was installed.");
                        path = "fontlist.xml";
                        break;
                    case 4:
                        Log.d(TAG, "handleWappsInstallResultResponse()-->TTS was installed.");
                        path = "ttslist.xml";
                        break;
                    case 5:
                        Log.d(TAG, "handleWappsInstallResultResponse()-->IME was installed.");
                        path = "imelist.xml";
                        break;
                    default:
                        Log.d(TAG, "handleWappsInstallResultResponse()-->Application with unknown group was installed.");
                        break;
                }


                if (packageType != 1) { // No need to write app info to xml file in case of watchface

                    InputStream inputStream = null;
                    // Any exception in this block is logged and swallowed, so a list file that
                    // fails to update never stops the pref updates, setup refresh and
                    // notifications that follow.
                    try {
                        File file = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), path, deviceID));
                        FileOutputStream fileOutputStream = null;
                        // A missing list file is created with only its empty root element.
                        // isInsertionNeeded becomes true only if a root was written or the file
                        // already existed, so an unknown type never gets parsed.
                        if (!file.exists()) {
                            try {
                                fileOutputStream = HMApplication.getAppContext().openFileOutput(path, Context.MODE_APPEND);
                                String data1 = null;
                                switch (packageType) {
                                    case 2:
                                        data1 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Wapp></Wapp>";
                                        break;
                                    case 3:
                                        data1 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Font></Font>";
                                        break;
                                    case 4:
                                        data1 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Tts></Tts>";
                                        break;
                                    case 5:
                                        data1 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Ime></Ime>";
                                        break;
                                    default:
                                        Log.d(TAG, "handleWappsInstallResultResponse()-->Application with unknown group can not be updated to xml file.");
                                        break;
                                }
                                if (data1 != null) {
                                    isInsertionNeeded = true;
                                    fileOutputStream.write(data1.getBytes());
                                }
                            } catch (IOException e) {
                                Log.d(TAG, "handleWappsInstallResultResponse() Exception : " + e.toString());
                                e.printStackTrace();
                            } finally {
                                if (fileOutputStream != null) {
                                    try {
                                        fileOutputStream.flush();
                                        fileOutputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            isInsertionNeeded = true;
                        }

                        if (isInsertionNeeded) {
                            inputStream = new BufferedInputStream(new FileInputStream(file));
                            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();

                            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

                            Document doc = docBuilder.parse(inputStream);

                            // NodeList of <item>-nodes from _xx_list.xml
                            NodeList nodelist = doc.getElementsByTagName("item");
                            int nodelistsize = nodelist.getLength();
                            Log.d(TAG, "handleWappsInstallResultResponse()-->NodeList size = " + nodelistsize);
                            boolean isNewAppEntry = true; // Flag for deciding whether new app entry needs to be made

                            for (int i = 0; i < nodelistsize; i++) {
                                Element appinfo = (Element) nodelist.item(i);
                                if (appinfo != null) {
                                    // Every <item> must hold a PackageName child. One item without
                                    // it throws, and the whole list update is abandoned by the
                                    // catches below.
                                    String packageName = appinfo.getElementsByTagName("PackageName").item(0).getTextContent(); // Retrieve every Package name tag from the node of _xx_list.xml
                                    if (bPackageName.equals(packageName)) { // Matching Package name from JSON response and _xx_list.xml
                                        isNewAppEntry = false; // If application is already present then no need to create new entry
                                        isUpdating = true; // Updating case
                                        isPreListedTTSapp = "true"; // App is present in list
                                        // Only TTS entries carry IsInstalled. An existing TTS
                                        // entry gets it set or added.
                                        if (packageType == 4) { // Updating IsInstalled node-text (require only for TTS)
                                            Element isInstalledNode = (Element) appinfo.getElementsByTagName("IsInstalled").item(0);
                                            if (isInstalledNode != null) { // Updating IsInstalled value
                                                isInstalledNode.setTextContent("true");
                                                Log.d(TAG, "handleWappsInstallResultResponse()-->IsInstalled tag was updated for app: " + bPackageName);
                                            } else {
                                                Element tagTTSInstalled = doc.createElement("IsInstalled");
                                                tagTTSInstalled.setTextContent("true");
                                                appinfo.appendChild(tagTTSInstalled);
                                                Log.d(TAG, "handleWappsInstallResultResponse()-->IsInstalled tag was added for app: " + bPackageName);
                                            }
                                        }

                                        Element VersionNode = null;
                                        if (appinfo.getElementsByTagName("Version") != null) {
                                            VersionNode = (Element) appinfo.getElementsByTagName("Version").item(0);
                                            Log.d(TAG, "VersionNode is existed.");
                                        } else {
                                            Log.d(TAG, "VersionNode is not existed.");
                                        }

                                        if (null == VersionNode) {
                                            VersionNode = doc.createElement("Version");
                                            VersionNode.setTextContent(installedAppVersion);
                                            appinfo.appendChild(VersionNode);
                                            Log.d(TAG, "create Version Node and set Text Conetent :" + installedAppVersion);
                                        } else {
                                            // The versions are compared as integers after
                                            // changeWGTVersionFormat, so the stored Version only
                                            // ever moves up. Text that does not parse throws here.
                                            // The catch below then skips the rewrite and leaves
                                            // the list file as it was.
                                            int tempuninstaingVersion = Integer.parseInt(pm.changeWGTVersionFormat(installedAppVersion));
                                            int presettedString = Integer.parseInt(pm.changeWGTVersionFormat(VersionNode.getTextContent()));
                                            if (tempuninstaingVersion > presettedString) {
                                                Log.d(TAG, "change the version :" + installedAppVersion + ":: prevoius version :" + VersionNode.getTextContent());
                                                VersionNode.setTextContent(installedAppVersion);
                                            }
                                        }
                                    }
                                }
                            }

                            // A new <item> is added only when no entry already has this package
                            // name, so a reinstall keeps a single entry.
                            if (isNewAppEntry) {
                                // i.e. a new application is being added to _xx_list.xml
                                Log.d(TAG, "isNewAppEntry value:" + isNewAppEntry);
                                Element root = null;
                                switch (packageType) {
                                    case 2:
                                        root = (Element) doc.getElementsByTagName("Wapp").item(0);
                                        break;

                                    case 3:
                                        root = (Element) doc.getElementsByTagName("Font").item(0);
                                        break;

                                    case 4:
                                        root = (Element) doc.getElementsByTagName("Tts").item(0);
                                        break;
                                    case 5:
                                        root = (Element) doc.getElementsByTagName("Ime").item(0);
                                        break;

                                    default:
                                        Log.d(TAG, "handleWappsInstallResultResponse()-->Application with unknown group can not be updated to xml file.");
                                        break;
                                }

                                if (root != null) {
                                    Element newapp = doc.createElement("item");
                                    root.appendChild(newapp);

                                    // Create new entry
                                    Element tagAppName = doc.createElement("AppName");
                                    tagAppName.setTextContent(installedAppName);
                                    newapp.appendChild(tagAppName);

                                    Element tagPackageName = doc.createElement("PackageName");
                                    tagPackageName.setTextContent(bPackageName);
                                    newapp.appendChild(tagPackageName);

                                    Element tagClassName = doc.createElement("ClassName");
                                    tagClassName.setTextContent(installedClassName);
                                    newapp.appendChild(tagClassName);

                                    Element tagAppVersion = doc.createElement("Version");
                                    tagAppVersion.setTextContent(installedAppVersion);
                                    newapp.appendChild(tagAppVersion);

                                    Element tagImageFileName = doc.createElement("ImageFileName");
                                    tagImageFileName.setTextContent(installedClassName + ".png");
                                    newapp.appendChild(tagImageFileName);

                                    Element tagSettingFileName = doc.createElement("SettingFileName");
                                    tagSettingFileName.setTextContent(installedSettingFileName);
                                    newapp.appendChild(tagSettingFileName);

                                    Element tagPushPrivilege = doc.createElement("PushPrivilege");
                                    tagPushPrivilege.setTextContent(pushPrivilege);
                                    newapp.appendChild(tagPushPrivilege);

                                    Log.d(TAG, "[wapps] set notipri for " + installedClassName + " -> " + notiPrivilege);
                                    Element tagNotiPrivilege = doc.createElement("NotiPrivilege");
                                    tagNotiPrivilege.setTextContent(notiPrivilege);
                                    newapp.appendChild(tagNotiPrivilege);

                                    // Fonts start hidden with IsShown false. Watch apps record
                                    // apptype as IsAppWidget.
                                    if (packageType == 3) {
                                        Element tagIsShown = doc.createElement("IsShown");
                                        tagIsShown.setTextContent("false");
                                        newapp.appendChild(tagIsShown);
                                    } else if (packageType == 2) {
                                        Element tagIsAppWidget = doc.createElement("IsAppWidget");
                                        tagIsAppWidget.setTextContent(installedAppType);
                                        newapp.appendChild(tagIsAppWidget);
                                    }

                                    if (packageType == 2) {
                                        Element tagPreCheckSettingsCondition = doc.createElement("PreCheckSettingsCondition");
                                        tagPreCheckSettingsCondition.setTextContent("false");
                                        newapp.appendChild(tagPreCheckSettingsCondition);
                                    }

                                    Element tagPreload = doc.createElement("PreLoad");
                                    tagPreload.setTextContent("false");
                                    newapp.appendChild(tagPreload);

                                    if (packageType == 2) {
                                        Element tagIsRemovable = doc.createElement("IsRemovable");
                                        tagIsRemovable.setTextContent(String.valueOf(isRemovable));
                                        newapp.appendChild(tagIsRemovable);

                                        Element tagNoDisplay = doc.createElement("NoDisplay");
                                        tagNoDisplay.setTextContent(noDisplay);
                                        newapp.appendChild(tagNoDisplay);

                                        Element tagIsHidden = doc.createElement("IsHidden");
                                        tagIsHidden.setTextContent(isHidden);
                                        newapp.appendChild(tagIsHidden);

                                    }

                                    switch (packageType) {
                                        case 2:
                                            // A missing category is stored as "unused", but TTS
                                            // uses "none" and a missing TTS voice type defaults to
                                            // "male".
                                            if (installedAppCategory == null) installedAppCategory = "unused";
                                            Element tagWatchAppCategory = doc.createElement("AppCategory");
                                            tagWatchAppCategory.setTextContent(installedAppCategory);
                                            newapp.appendChild(tagWatchAppCategory);
                                            break;

                                        case 3:
                                            if (installedAppCategory == null) installedAppCategory = "unused";
                                            Element tagFontCategory = doc.createElement("AppCategory");
                                            tagFontCategory.setTextContent(installedAppCategory);
                                            newapp.appendChild(tagFontCategory);
                                            if (installedAppFamily == null) installedAppFamily = "unused";
                                            Element tagFamilyName = doc.createElement("FamilyName");
                                            tagFamilyName.setTextContent(installedAppFamily);
                                            newapp.appendChild(tagFamilyName);
                                            break;

                                        case 4:
                                            if (installedAppCategory == null) installedAppCategory = "none";
                                            Element tagTTSCategory = doc.createElement("AppCategory");
                                            tagTTSCategory.setTextContent(installedAppCategory);
                                            newapp.appendChild(tagTTSCategory);

                                            Element tagTTSInstalled = doc.createElement("IsInstalled");
                                            tagTTSInstalled.setTextContent("true");
                                            newapp.appendChild(tagTTSInstalled);

                                            if (installedVoiceType == null) installedVoiceType = "male";
                                            Element tagTTSVoiceType = doc.createElement("VoiceType");
                                            tagTTSVoiceType.setTextContent(installedVoiceType);
                                            newapp.appendChild(tagTTSVoiceType);
                                            break;

                                        case 5:
                                            if (installedAppCategory == null) installedAppCategory = "unused";
                                            Element tagTTSAppCategory = doc.createElement("AppCategory");
                                            tagTTSAppCategory.setTextContent(installedAppCategory);
                                            newapp.appendChild(tagTTSAppCategory);

                                            break;
                                        default:
                                            Log.d(TAG, "handleWappsInstallResultResponse()-->Application-Category with unknown category can not be updated to xml file.");
                                            break;
                                    }

                                } else {
                                    Log.d(TAG, "Unable to acquire root while inserting newly installed app-->" + bPackageName);
                                }

                                if (packageType == 2) { // Make a new MyAppsSetup object
                                    String requestId1 = installedSettingFileName;     // making use of a variable available here
                                    new MyAppsSetup(installedAppName, bPackageName, installedClassName, installedClassName + ".png", requestId1, Boolean.parseBoolean(installedAppType), false, false, installedAppVersion, installedAppCategory, isRemovable, Boolean.parseBoolean(pushPrivilege), Boolean.parseBoolean(notiPrivilege), Boolean.parseBoolean(noDisplay), Boolean.parseBoolean(isHidden));
                                }
                            }

                            // Update _xx_list.xml file content-data with newly created doc
                            Transformer tansformer = TransformerFactory.newInstance().newTransformer();
                            DOMSource source = new DOMSource(doc);
                            StreamResult result = new StreamResult(file);
                            tansformer.transform(source, result);
                            BufferedInputStream bufferedInputStream = (BufferedInputStream) inputStream;
                        }
                    } catch (ParserConfigurationException e) {
                        Log.e(TAG, "ParserConfigurationException e = " + e);
                    } catch (DOMException e) {
                        Log.e(TAG, "DOMException e = " + e);
                    } catch (Exception e) {
                        Log.e(TAG, "Exception e = " + e);
                    } finally {
                        if (null != inputStream) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // [XML file Update-e]

                // [ Package-name => hPackageName File Update-s]
                SharedPreferences pref_put_to_installed_app = null;
                switch (packageType) {
                    case 1:
                        pref_put_to_installed_app = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_clock_app", 0);
                        break;
                    case 2:
                        pref_put_to_installed_app = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_wapp_app", 0);
                        break;
                    case 3:
                        pref_put_to_installed_app = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_font_app", 0);
                        break;
                    case 4:
                        pref_put_to_installed_app = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_tts_app", 0);
                        break;
                   case 5:
                        pref_put_to_installed_app = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_ime_app", 0);
                        break;
                    default:
                        Log.d(TAG, "handleWappsInstallResultResponse()-->No need to save unknown group-app.");
                        break;
                }
                if (pref_put_to_installed_app != null) {
                    String previousHPackageName;
                    boolean isPreviouslyProviderInstalled = false;
                    previousHPackageName = pref_put_to_installed_app.getString(bPackageName, "empty");
                    if (!"empty".equals(previousHPackageName)) {
                        isPreviouslyProviderInstalled = CommonUtils.isInstalledApplication(HMApplication.getAppContext(), previousHPackageName);
                    } else {
                        Log.d(TAG, "handleWappsInstallResultResponse(), New entry in installed_xxxx_app pref.");
                    }
                    boolean isCurrentlyProviderInstalled = CommonUtils.isInstalledApplication(HMApplication.getAppContext(), hPackageName);
                    SharedPreferences.Editor ed_put_to_installed_app = pref_put_to_installed_app.edit();
                    // When the host package from an earlier install is still on the phone but the
                    // current one is not, only the old host name is re-pointed at this package.
                    // The reverse entry keeps the old host name.
                    if (isPreviouslyProviderInstalled && !isCurrentlyProviderInstalled) {
                        Log.d(TAG, "handleWappsInstallResultResponse(), Update existing entry in installed_xxxx_app pref");
                        ed_put_to_installed_app.putString(previousHPackageName, bPackageName);
                        Log.d(TAG, "handleWappsInstallResultResponse(), wgtInApk to wgtOnly transition case");
                        if (isWGTOnlyInstalled) {
                            SharedPreferences AutoInstallRetryCountPref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_wgt_only_app", 0);
                            SharedPreferences.Editor ed = AutoInstallRetryCountPref.edit();
                            // This value is written only on the transition into a WGT-only
                            // install.
                            ed.putInt(bPackageName + "_preload", 7);
                            ed.apply();
                        }
                    } else {
                        ed_put_to_installed_app.putString(hPackageName, bPackageName); // Make an entry for hPackageName
                        ed_put_to_installed_app.putString(bPackageName, hPackageName); // Make an entry for bPackageName with hPackageName as value
                    }
                    if (!masterAppPackageName.equals("empty")) {                   // Put these to the preference like the above way we got them
                        ed_put_to_installed_app.putString(bPackageName + "_master_app_name",masterAppName);
                        ed_put_to_installed_app.putString(bPackageName + "_slave_app_name",installedAppName);
                        ed_put_to_installed_app.putString(bPackageName + "_master_app_packagename",masterAppPackageName);
                        ed_put_to_installed_app.putString(bPackageName + "_master_app_deeplink",masterAppDeeplink);
                        ed_put_to_installed_app.putString(masterAppPackageName + "_consumer_packagename",bPackageName);
                    }
                    if (packageType == 4) { // Update TTS pre-listed flag ("false" or "true")
                        // The flag records whether the TTS app was already in the list file before
                        // this install.
                        ed_put_to_installed_app.putString(bPackageName + "_pre_list_flag", isPreListedTTSapp);
                    }
                    ed_put_to_installed_app.apply();
                    Log.d(TAG, "handleWappsInstallResultResponse()-->edited pref for packageType = " + packageType);
                } else {
                    Log.d(TAG, "handleWappsInstallResultResponse()-->can't edit pref for AppName = " + installedAppName);
                }
                // [ Package-name => hPackageName File Update-e]

                if (packageType == 1) {
                    manageSetup(6, deviceID);
                } else {
                    manageSetup(packageType, deviceId);
                }

                // During a restore, the receivers get placeholder info objects in which only the
                // package name is real. IME installs have no receiver.
                if (where == 4 || RestoreInstallManager.mRestoreInstallProgress) { // to check if install request is for restore total install
                    Log.d(TAG, "Package (" + bPackageName + ") was successfully restored.");
                    switch (packageType) {
                        case 1:
                            if (mClockInstallResultReceiver != null) {
                                ClocksSetup restoredClockInfo = new ClocksSetup("unused", bPackageName, "unused", "unused", "unused", false, "unused", false, "unused", "unused", false, false);
                                mClockInstallResultReceiver.onClockInstallResultReceived(true, restoredClockInfo);
                            }
                            break;

                        case 2:
                            if (mWappsInstallResultReceiver != null) {
                                WatchAppsInfo restoredWappInfo = new WatchAppsInfo("unused", bPackageName, "unused", "unused", "unused", false, false, false, "unused", "unused", false);
                                mWappsInstallResultReceiver.onWappsInstallResultReceived(true, restoredWappInfo);
                            }
                            break;

                        case 3:
                            if (mFontInstallResultReceiver != null) {
                                FontsInfo restoredWappInfo = new FontsInfo("unused", bPackageName, "unused", "unused", "unused", false, "unused", false, "unused");
                                mFontInstallResultReceiver.onFontInstallResultReceived(true, restoredWappInfo);
                            }
                            break;

                        case 4:
                            if (mTTSInstallResultReceiver != null) {
                                TTSAppsInfo restoredWappInfo = new TTSAppsInfo("unused", bPackageName, "unused", "unused", "unused", "unused", false, false, "unused");
                                mTTSInstallResultReceiver.onTTSInstallResultReceived(true, restoredWappInfo);
                            }
                            break;
                       case 5:
                            break;

                        default:
                            Log.d(TAG, "Unknown application group (PackageName-->" + bPackageName + ")");
                            break;
                    }
                }

                long delayTime = 0;
                if (pm != null && pm.getAppNameFromPcakgeName(bPackageName) == null) {
                    // A package missing from the list file delays the install result message. The
                    // delay is 1500 ms.
                    delayTime = 1500; // Package name is missing from the list file
                    Log.d(TAG, "handleWappsInstallResultResponse(), Package is not existed in .xml file. delayTime: "+delayTime);
                } else {
                    Log.d(TAG, "handleWappsInstallResultResponse(), Package is existed in .xml file. delayTime: "+delayTime);
                }

                // The result message goes to the install handler only for from_where 1. Installs
                // from elsewhere send nothing here.
                if (where == 1 && mInstallHandler != null) {
                    Log.d(TAG, "handleWappsInstallResultResponse(), Installation from samsung apps");
                    sendInstallResultMessage(isProviderAppInstalled, bPackageName, hPackageName, deviceId, returnCode, packageType, delayTime);
                } else if (mInstallHandler == null) {
                    Log.d(TAG, "handleWappsInstallResultResponse(), mInstallHandler is null.");
                }

                Log.d(TAG, "handleWappsInstallResultResponse is Updating:" + isUpdating);
                if (isUpdating) {
                    // Cancel Notification and Save Updates Available
                    AutoUpdateNotificationUtil.cancelUpdateBadgeNotification();
                    updateUpdateBadgePref();
                }
                handleAppsforyouFetch();
                handleWatchFaceFetch();
                UIUpdatecheck(packageType, bPackageName);
                ApplicationTipSettings.setShow(HMApplication.getAppContext(), false);

                // A WGT-only install has no real host package, so the watch package name is
                // reported in its place.
                if (pm != null) {
                    if (isWGTOnlyInstalled) {
                        hPackageName = bPackageName;
                    }
                    pm.autoUpdateInstallResponse(hPackageName, 1, 1);
                } else {
                    Log.e(TAG, "handleWappsInstallResultResponse, pm instance is null");
                }

                // from_where 6 sets the shared static skip flag directly. Every other source
                // derives it from the package name.
                if (where == 6) {
                    mSkipDeepLink = true;
                } else {
                    setmSkipDeepLink(bPackageName);
                }

                if ( where == 1 ) {
                    Log.d(TAG, "Refresh apps");
                    if (bPackageName != null) {
                        IUHostManager.getInstance().onGearAppsInstall(bPackageName);
                    }
                }

                Log.d(TAG, "handleWappsInstallResultResponse(), Installation success case over.");

            } else {
                Log.d(TAG, "handleWappsInstallResultResponse(), Installation failed.");
                SharedPreferences pref_getFrom_dum = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("dummy_apk_installed", 0);
                SharedPreferences.Editor ed_putTo_dum = pref_getFrom_dum.edit();
                // Any returnCode other than 1 is handled as a failure here.
                boolean isNew = pref_getFrom_dum.getBoolean(requestId + "_isNew", true); // Get the flag used

                SharedPreferences pref_get_update_fail_count = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("update_fail_count", 0);
                SharedPreferences.Editor ed_put_update_fail_count = pref_get_update_fail_count.edit();
                int retryCount = pref_get_update_fail_count.getInt(bPackageName, 0); // Zero when no retry has been counted yet

                // Only returnCode 2 carries log data. When it is absent, that is only logged.
                if (returnCode == 2) {
                    try {
                        String logdata = (String) JSONUtil.fromJSON(data, "logdata"); // Get the String based log data from file
                        Log.d(TAG, "handleWappsInstallResultResponse(), logdata exist :" + logdata);
                        createLogFileFromJson(logdata); // Make log file for failed case
                    } catch (NullPointerException e4) {
                        Log.d(TAG, "handleWappsInstallResultResponse(), Logdata = null + return is" + returnCode + " : " + errorCode);
                    }
                }
                // Only a request recorded as not new gets a retry, and only once per package. For
                // example, the first failure moves the count from 0 to 1 and resends. The next
                // failure finds 1 and goes to handleWappsInstallFailure. A request with no _isNew
                // record reads as new and never retries. A success clears the count.
                if (!isNew && (retryCount < 1)) { // One retry allowed for a request that is not a new install
                    retryCount++; // Increment already checked value
                    ed_put_update_fail_count.putInt(bPackageName, retryCount);

                    String filePath = pref_getFrom_dum.getString(requestId + "_filepath", "empty");
                    ed_putTo_dum.remove(requestId + "_from"); // Remove older value 'from'
                    // The resend is tagged with source value 2 in place of the original _from
                    // value.
                    ed_putTo_dum.putInt(requestId + "_from", 2); // Change source command value


                    // During a restore the failure is reported to the restore receiver instead of
                    // resending.
                    if(where!=4 && !RestoreInstallManager.mRestoreInstallProgress)  {
                        requestInstallApkToWearable(requestId, deviceID, filePath, bPackageName, 2);
                    } else if(mWappsInstallResultReceiver != null)
                        mWappsInstallResultReceiver.onWappsInstallFailed(bPackageName,deviceID);

                } else {
                    handleWappsInstallFailure(requestId, bPackageName, deviceID, returnCode, where, errorCode);
                }
                ed_putTo_dum.apply();
                ed_put_update_fail_count.apply();
                Log.d(TAG, "handleWappsInstallResultResponse(), Installation fail case over.");
            }
        }
        // Request the app order from the watch
        JSONObject jsonRequestAppOrder = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_APPS_ORDER_REQ, deviceId);
        JSONSender.getInstance().sendNotSecureMessage(jsonRequestAppOrder.toString());
        Log.d(TAG, "JSONSender.getInstance().sendNotSecureMessage(json.toString()) = " + jsonRequestAppOrder);
    }

    /**
     * True only for a non-empty name with no directory part that is not "." or "..".
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && new File(name).getName().equals(name);
    }

    /**
     * Records an installed watchface in the clock list and the clock order list, then saves both;
     * a repeat install only refreshes the stored version.
     */
    private void handleWatchfaceInstallResultRes(String deviceId, String appName, String packageName, String className, String fileName, String version, String type, boolean isProviderSupport, boolean isAODSupport) {
        Log.i(TAG, "handleWatchfaceInstallResultRes() - deviceId : " + deviceId + " / appName : " + appName + " / packageName : " + packageName + " / className : " + className + " / settingFileName : " + fileName + " / version : " + version + " / appCategory : " + type + " / pushPrivilege : " + isProviderSupport + "/ isAODSupported" + isAODSupport);
        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceId);
        if (setupMgr != null) {
            ArrayList<ClocksSetup> clockSetupList = setupMgr.getClockSetupList();
            CommonUtils.getPackageManager(deviceId);
            ArrayList<ClocksOrderSetup> clocksOrderSetupList = setupMgr.getClockOrderSetupList();
            ClocksSetup clocksSetup = new ClocksSetup(appName, packageName, className, className + ".png", fileName, false, version, false, type, "3rd", isProviderSupport, isAODSupport);
            boolean isEqulPkgName = false;
            if (clockSetupList != null) {
                Iterator<ClocksSetup> it = clockSetupList.iterator();
                while (it.hasNext()) {
                    ClocksSetup c = it.next();
                    // A clock entry matches on package and class together, so one package can hold
                    // several watchface classes; the order list below matches on package alone.
                    if (c.getPackageName().equals(clocksSetup.getPackageName()) && c.getClassName().equals(clocksSetup.getClassName())) {
                        isEqulPkgName = true;
                        c.setVersion(version);
                        Log.d(TAG, "handleWatchfaceInstallResultRes() - 3rd party watchface package does already exist. update app version.");
                        break;
                    }
                }
            }
            // Without a loaded clock list, the entry is not added and the list file is not rewritten.
            if (!isEqulPkgName && clockSetupList != null) {
                clockSetupList.add(clocksSetup);
            }
            // Write failures are only logged, so the image copy and order-list update still run.
            try {
                if (clockSetupList != null) {
                    ClockUtils.writeClocksListXML(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "clocklist.xml", deviceId), clockSetupList);
                }
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (TransformerException e2) {
                e2.printStackTrace();
            }
            // The preview image is named after the class name, e.g. class "Foo" copies "Foo.png"
            // from the device folder into the clock cache.
            ClockUtils.copyToTargetPath(ClockUtils.getGMDeviceFolderFullPath(HMApplication.getAppContext(), deviceId) + className + ".png", ClockUtils.getClockRscCacheFolderFullPath(HMApplication.getAppContext(), deviceId) + className + ".png");
            boolean isInOrderList = false;
            // The clock order list is only kept for devices where isWC1 is false.
            if (!ClockUtils.isWC1(deviceId)) {
                if (!(clocksOrderSetupList == null || clocksOrderSetupList.isEmpty())) {
                    Iterator<ClocksOrderSetup> orderIterator = clocksOrderSetupList.iterator();
                    while (true) {
                        if (!orderIterator.hasNext()) {
                            break;
                        }
                        ClocksOrderSetup clocksOrderSetup = orderIterator.next();
                        if (clocksOrderSetup.getPackageName().equals(clocksSetup.getPackageName())) {
                            isInOrderList = true;
                            Log.d(TAG, "handleWatchfaceInstallResultRes() - 3rd party watchface package does already exist in ClockOrderList.");
                            break;
                        }
                    }
                }
                if (!isInOrderList) {
                    // A package is added to the order list once, however many of its classes are
                    // installed.
                    setupMgr.addClocksOrderSetup(packageName);
                    try {
                        setupMgr.saveClocksOrderXML();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Log.e(TAG, "setupManager is null!!!");
        }
    }

    /**
     * Removes an uninstalled watchface's cached image, its clock-list entry and its order-list
     * entry for the given device.
     */
    private void handleWatchfaceUninstallSuccess(String packageName, String deviceId) {
        Log.i(TAG, "handleWatchfaceUninstallSuccess() - packageName : " + packageName);
        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceId);
        if (setupMgr != null) {
            String clockXMLPath = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "clocklist.xml", deviceId);
            String cacheImagePPath = ClockUtils.getClockRscCacheFolderFullPath(HMApplication.getAppContext(), deviceId) + packageName + ".png";
            File file = new File(cacheImagePPath);
            // A failed image delete is only logged; the list cleanup still runs.
            if (!file.delete()) {
                Log.e(TAG, "Cache deleted fail : " + cacheImagePPath);
            }
            try {
                ArrayList<ClocksSetup> clocksSetupList = ClockUtils.readClockListXML(clockXMLPath);
                if (clocksSetupList == null) {
                    Log.e(TAG, "clocksSetupList is null!!!");
                    return;
                }
                Iterator<ClocksSetup> iterator = clocksSetupList.iterator();
                while (true) {
                    if (iterator.hasNext()) {
                        ClocksSetup clocksSetup = iterator.next();
                        // Only the first entry with this package is removed; breaking straight
                        // after remove() keeps the iterator from being advanced over a modified
                        // list.
                        if (clocksSetup.getPackageName().equals(packageName)) {
                            android.util.Log.d(TAG, "setNextWatchface() - Remove watchface [" + clocksSetup.getPackageName() + "] from clocksSetupList.");
                            clocksSetupList.remove(clocksSetup);
                            ClockUtils.writeClocksListXML(clockXMLPath, clocksSetupList);
                            setupMgr.removeClocksOrderSetup(packageName);
                            setupMgr.saveClocksOrderXML();
                            break;
                        }
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "setupManager is null!!!");
        }
    }

    /**
     * Decodes a Base64 log archive and writes it under external storage; the timestamp in the name
     * gives each dump its own file.
     */
    private void createLogFileFromJson(String logData) {
        try {
            String logFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "log" + File.separator + "GearLog" + File.separator + "ErrorLog_" + Long.toString(System.currentTimeMillis()) + ".tar.gz";
            File LogFile = new File(logFilePath);
            FileOutputStream fos = null;
            byte[] data = Base64.decode(logData, 0);
            try {
                fos = new FileOutputStream(LogFile);
                fos.write(data);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Flush and close run even when write() failed, as long as the stream was opened.
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged
            throw rethrow$(thrown);
        }
    }

    /**
     * Lowers the stored update counter by one; "0" is left at 0, e.g. "3" becomes "2".
     */
    private void updateUpdateBadgePref() {
        Log.d(TAG, "updateUpdateBadgePref: Updating update badge pref in case any update happend");
        Context context = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext());
        SharedPreferences updateCountPref = context.getSharedPreferences("apps_auto_update", 0);
        String update_count = updateCountPref.getString("update_count", "0");
        Log.d(TAG, "updateUpdateBadgePref()-->Count = " + update_count);
        int updated_count = 0;
        if (!update_count.equals("0")) {
            // A stored value that is not a number makes valueOf throw NumberFormatException.
            updated_count = Integer.valueOf(update_count).intValue() - 1;
        }
        SharedPreferences.Editor update_count_editor = updateCountPref.edit();
        update_count_editor.putString("update_count", String.valueOf(updated_count));
        update_count_editor.apply();
    }

    /**
     * Posts the two result messages after afterMillis; new Handler() binds to the calling thread,
     * which must have a Looper.
     */
    private void sendInstallResultMessage(final boolean isProviderAppInstalled, final String bPackageName, final String hPackageName, final String deviceId, final int result, final int action, long afterMillis) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                IPackageManager packageMgr = PMJSONReceiver.this.getPMInstance(deviceId);
                if (packageMgr != null) {
                    // The provider package name is reported when that app is installed, otherwise
                    // the watch-side package name.
                    if (!isProviderAppInstalled) {
                        packageMgr.sendResultToSamsungApps(PMJSONReceiver.this.mInstallHandler, bPackageName, null, null, result, 1982);
                        packageMgr.sendResultToSamsungApps(PMJSONReceiver.this.mInstallHandler, bPackageName, null, null, result, 1981);
                        return;
                    }
                    packageMgr.sendResultToSamsungApps(PMJSONReceiver.this.mInstallHandler, hPackageName, null, null, result, 1982);
                    packageMgr.sendResultToSamsungApps(PMJSONReceiver.this.mInstallHandler, hPackageName, null, null, result, 1981);
                }
            }
        }, afterMillis);
    }

    /**
     * Clears all stored state for a failed install request, undoes partial wgt-only or
     * provider-app setup, reports the failure to the requester, and resets the auto-update and
     * installing flags.
     */
    private void handleWappsInstallFailure(String requestId, String bPackageName, String deviceId, int result, int from, int returnReason) {
        Log.d(TAG, "handleWappsInstallFailure(" + requestId + ", " + bPackageName + ", " + deviceId + ", " + result + ", " + from + "," + returnReason + ")");
        String deviceName = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        Context context = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext());
        SharedPreferences requestPrefs = context.getSharedPreferences("dummy_apk_installed", 0);
        SharedPreferences.Editor editor = requestPrefs.edit();
        // A request with no stored _isNew flag is treated as a first install.
        boolean isNew = requestPrefs.getBoolean(requestId + "_isNew", true);
        SharedPreferences update_fail_prefs = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("update_fail_count", 0);
        SharedPreferences.Editor update_fail_prefs_edit = update_fail_prefs.edit();
        IPackageManager packageMgr = getPMInstance(deviceId);
        // The set returned by getStringSet must not be modified in place, so it is copied before
        // requestId is removed.
        Set<String> existSet = requestPrefs.getStringSet("requestId", new HashSet<>());
        Set<String> updatedSet = new HashSet<>();
        for (String name : existSet) {
            Log.d(TAG, "handleWappsInstallFailure()-->name: " + name + " in [set_origin] updating to [set_update]");
            updatedSet.add(name);
        }
        Log.d(TAG, "handleWappsInstallFailure()-->Installation failed and dummy count = " + updatedSet.size());
        if (updatedSet.contains(requestId)) {
            updatedSet.remove(requestId);
            editor.putStringSet("requestId", updatedSet);
        }
        // "empty" is the marker for a missing value in every lookup below.
        String hPackageName = requestPrefs.getString(requestId, "empty");
        String apkPath = requestPrefs.getString(requestId + "_filepath", "empty");
        String signaturePath = requestPrefs.getString(requestId + "_signature_filepath", "empty");
        String backupPath = requestPrefs.getString(requestId + "_backup_filepath", "empty");
        deleteBackupFile(FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getAbsolutePath() + File.separator + "PM_backup");
        editor.remove(requestId);
        editor.remove(hPackageName);
        editor.remove(requestId + "_from");
        editor.remove(requestId + "_isNew");
        editor.remove(requestId + "_master_app_name");
        editor.remove(requestId + "_master_app_packagename");
        editor.remove(requestId + "_master_app_deeplink");
        editor.remove(requestId + "_filepath");
        if (!signaturePath.equals("empty")) {
            editor.remove(requestId + "_signature_filepath");
        }
        if (!backupPath.equals("empty")) {
            editor.remove(requestId + "_backup_filepath");
        }
        editor.apply();
        SharedPreferences wgtOnlyPrefs = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(deviceName + "_bnr_installed_wgt_only_app", 0);
        String appId = wgtOnlyPrefs.getString(bPackageName + "_appId", "empty");
        boolean isWGTOnlyInstalled = false;
        // A wgt-only install is assumed when an appId is stored for the package or when the
        // provider name starts with the prefix tested here.
        if (!appId.equals("empty") || hPackageName.startsWith("http://yourdomain/")) {
            isWGTOnlyInstalled = true;
        }
        boolean isProviderAppInstalled = CommonUtils.isInstalledApplication(HMApplication.getAppContext(), hPackageName);
        if (isWGTOnlyInstalled) {
            Log.d(TAG, "wgtOnly case, install failed: hPackageName = " + hPackageName + ", bPackageName = " + bPackageName);
            boolean isNewWGTApp = true;
            SharedPreferences.Editor wgtOnlyEditor = wgtOnlyPrefs.edit();
            // A ClassCastException here means the key was stored with another type; the value then
            // stays true.
            try {
                isNewWGTApp = wgtOnlyPrefs.getBoolean(bPackageName + "_isNew", true);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
            // New apps and restores are cleaned up; wgt data and keys are dropped only when the
            // app was new and no provider app is installed.
            if (isNewWGTApp || from == 4 || RestoreInstallManager.mRestoreAfterReset) {
                if (!isProviderAppInstalled && isNewWGTApp) {
                    removeWgtData(deviceId, bPackageName, true);
                    wgtOnlyEditor.remove(bPackageName + "_appId");
                    wgtOnlyEditor.remove(bPackageName + "_isNew");
                    wgtOnlyEditor.remove(bPackageName + "_appVersion");
                    wgtOnlyEditor.remove(bPackageName + "_appVersionName");
                    wgtOnlyEditor.remove(bPackageName + "_installedAppName");
                    wgtOnlyEditor.remove(bPackageName + "_preload");
                    wgtOnlyEditor.remove(bPackageName + "_skipDeepLink");
                    wgtOnlyEditor.remove(bPackageName + "_packageType");
                }
            } else {
                // On a failed update the pending update versions are dropped and the earlier
                // preload state is put back, -1 when none was saved.
                String updateVersion = wgtOnlyPrefs.getString(bPackageName + "_appUpdateVersion", "empty");
                if (!updateVersion.equals("empty")) {
                    wgtOnlyEditor.remove(bPackageName + "_appUpdateVersion");
                }
                String updateVersionName = wgtOnlyPrefs.getString(bPackageName + "_appUpdateVersionName", "empty");
                if (!updateVersionName.equals("empty")) {
                    wgtOnlyEditor.remove(bPackageName + "_appUpdateVersionName");
                }
                int preload_state = wgtOnlyPrefs.getInt(bPackageName + "_previous_preload", -1);
                wgtOnlyEditor.putInt(bPackageName + "_preload", preload_state);
                wgtOnlyEditor.remove(bPackageName + "_previous_preload");
            }
            wgtOnlyEditor.apply();
            // For return reason 9006 a data recovery request is made, then this thread sleeps 3
            // seconds before the result is sent.
            if (returnReason != 0 && returnReason == 9006) {
                Log.d(TAG, "handleWappsInstallFailure, 9006 case. we try to request wppalist.xml.");
                dataRecoveryAtError(deviceId, bPackageName);
                try {
                    Log.d(TAG, "handleWappsInstallFailure, thread sleep for sync.");
                    Thread.sleep(3000);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }
            // The wgt-only result message is sent only for requests with from == 1.
            if (packageMgr == null || this.mInstallHandler == null || from != 1) {
                Log.d(TAG, "MESSAGE_SET_PACKAGE_NAME_WGT_ONLY-->mInstallHandler is null.");
            } else {
                packageMgr.sendResultToSamsungApps(this.mInstallHandler, bPackageName, null, apkPath, 0, 1987);
            }
            Log.d(TAG, "wgtOnly case: consumerPackageName = " + bPackageName + ", appId = " + appId);
        }
        if (isProviderAppInstalled) {
            Log.d(TAG, "Other than wgtOnly case, install failed: hPackageName = " + hPackageName + ", bPackageName = " + bPackageName);
            if (!apkPath.equals("empty")) {
                File file = new File(apkPath);
                if (file.exists()) {
                    if (file.delete()) {
                        Log.i(TAG, "file is deleted at: " + file.getAbsolutePath());
                    } else {
                        Log.e(TAG, "failed to delete file at: " + file.getAbsolutePath());
                    }
                } else {
                    Log.e(TAG, "file does not exist at: " + file.getAbsolutePath());
                }
            }
            // For a first install the provider app is removed as well; its wgt data is removed
            // only when a signature path was stored.
            if (isNew) {
                if (!signaturePath.equals("empty")) {
                    removeWgtData(deviceId, hPackageName, false);
                }
                removeProviderApp(hPackageName);
            }
        }
        if (from == 1 && this.mInstallHandler != null) {
            Log.d(TAG, "Install fail : INSTALL_FROM_SAMSUNGAPPS" + result + " // " + returnReason);
            int error_reason = result;
            // A non-zero return reason takes the place of result codes 0 and 2, e.g. result 2 with
            // reason 4000 reports 4000.
            if (returnReason != 0 && (result == 0 || result == 2)) {
                error_reason = returnReason;
            }
            // These result codes, or a return reason from 7000 to 9999 inclusive, also request the
            // watch log and map the code through returnErrorForSamsungMem, preferring the return
            // reason when it is non-zero.
            if (result == -1000 || result == -1002 || result == -1006 || result == -1005 || (returnReason != 0 && 7000 <= returnReason && returnReason <= 9999)) {
                Log.d(TAG, "Install fail : success " + result + " // " + returnReason);
                JSONObject json = MsgUtil.toJSON(PMMessage.MGR_SAP_LOG_REQ);
                JSONSender.getInstance().sendNotSecureMessage(json.toString());
                if (returnReason != 0) {
                    error_reason = returnErrorForSamsungMem(returnReason);
                } else {
                    error_reason = returnErrorForSamsungMem(result);
                }
            }
            Log.d(TAG, "Install fail : result " + result + " // " + returnReason + " // " + error_reason);
            // The 1982 message is always sent before 1981, for the same package choice as in
            // sendInstallResultMessage.
            if (packageMgr != null) {
                if (!isProviderAppInstalled) {
                    packageMgr.sendResultToSamsungApps(this.mInstallHandler, bPackageName, null, null, error_reason, 1982);
                    packageMgr.sendResultToSamsungApps(this.mInstallHandler, bPackageName, null, null, error_reason, 1981);
                } else {
                    packageMgr.sendResultToSamsungApps(this.mInstallHandler, hPackageName, null, null, error_reason, 1982);
                    packageMgr.sendResultToSamsungApps(this.mInstallHandler, hPackageName, null, null, error_reason, 1981);
                }
            }
        } else if (from == 4 || RestoreInstallManager.mRestoreInstallProgress) {
            Log.d(TAG, "INSTALL_FROM_RESTORE Package (" + bPackageName + ") failed to restore itself.");
            if (this.mWappsInstallResultReceiver != null) {
                this.mWappsInstallResultReceiver.onWappsInstallFailed(bPackageName, deviceId);
            }
        } else {
            // Failures from from == 6 are only logged; other sources get a broadcast whose message
            // depends on whether this was a first install or an update.
            if (from == 6) {
                Log.d(TAG, "Install From Auto Update falied");
            } else {
                String msg = null;
                if (isNew) {
                    msg = HMApplication.getAppContext().getResources().getString(R.string.watch_app_install_fail);
                } else {
                    msg = HMApplication.getAppContext().getResources().getString(R.string.watch_app_upate_fail);
                    update_fail_prefs_edit.remove(bPackageName);
                }
                Log.d(TAG, "Installation fail message notification: " + msg);
                Bundle extra_bundle = new Bundle();
                extra_bundle.putString("notiMessage", msg);
                Intent intent = new Intent("com.samsung.android.gearoplugin.ACTION_INSTALL_FAIL_B_SIDE");
                intent.putExtras(extra_bundle);
                BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
            }
        }
        // Update retry entries exist only for updates, so first installs leave update_fail_count
        // untouched.
        if (isNew) {
            Log.d(TAG, "No need to remove update retry entry for first installation of app.");
        } else {
            update_fail_prefs_edit.remove(bPackageName);
        }
        update_fail_prefs_edit.apply();
        // Without a package manager the auto-update response and the installing and notification
        // flags are skipped.
        if (packageMgr == null) {
            return;
        }
        // Result codes -1002, -402 and -401 report status 0, every other code reports 1; wgt-only
        // installs report the watch-side package name.
        if (result == -1002 || result == -402 || result == -401) {
            String pkgName = hPackageName;
            if (isWGTOnlyInstalled) {
                pkgName = bPackageName;
            }
            packageMgr.autoUpdateInstallResponse(pkgName, 0, 2);
        } else {
            String pkgName = hPackageName;
            if (isWGTOnlyInstalled) {
                pkgName = bPackageName;
            }
            packageMgr.autoUpdateInstallResponse(pkgName, 1, 2);
        }
        packageMgr.setInstalling(false);
        packageMgr.setRetailModeNotification(true);
    }

	/**
	 * Requests the app list again from the device with an unsecured message, then clears any
	 * pending update entry for the package.
	 */
	private void dataRecoveryAtError(String deviceId, String packageName) {
        Log.d(TAG, "dataRecoveryAtError, send MGR_WAPPSLIST_REQ");
		JSONObject jsonRequestAppList = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WAPPSLIST_REQ,
				deviceId);
        JSONSender.getInstance().sendNotSecureMessage(jsonRequestAppList.toString());

        PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        SharedPreferences prefs = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("updateAppList_tempfile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editer = prefs.edit();
        SharedPreferences   preferencescount = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bnr_hm_shared_preference",Context.MODE_PRIVATE);
        SharedPreferences.Editor editorcount = preferencescount.edit();
        // Everything below runs only if the package was still pending in the update list.
        if(prefs.contains(packageName)) {
            editer.remove(packageName);
            editer.apply();
            //here we have to decrement the value in tipcard count.
            String value = preferencescount.getString("app_update_tip_app_count_show",null);
            if(value!=null){
                int  tmpvalue = Integer.parseInt(value);
                // The tip card count is only decremented while above zero, so it never goes
                // negative. A non-numeric stored value throws NumberFormatException.
                if(tmpvalue >0){
                    tmpvalue = tmpvalue - 1;
                    editorcount.putString("app_update_tip_app_count_show",String.valueOf(tmpvalue));
                    editorcount.apply();
                }
            }
            Message msg = HMSetupHandler.getInstance().obtainMessage(9001);
            Bundle bundle = new Bundle();
            bundle.putString("isInstalled", "false");
            msg.setData(bundle);
            msg.sendToTarget();

            Message msg1 = HMSetupHandler.getInstance().obtainMessage(9002);
            Bundle bundle1 = new Bundle();
            bundle1.putString("isInstalled", "false");
            msg1.setData(bundle);
            msg1.sendToTarget();
        }
    }

	/**
	 * When the store version and members checks both pass, the code is moved into a range at or
	 * below -10000, e.g. -5 becomes -10005, 0 becomes -10000 and 5 becomes -10010. Otherwise it is
	 * returned unchanged.
	 */
	private int returnErrorForSamsungMem(int code) {
		if(CommonUtils.isAvailableSamsungAppsVersion(HMApplication.getAppContext(), 420301110) &&
                CommonUtils.isSamsungMembersInstalled(HMApplication.getAppContext())) {
			if(code < 0) {
				// keep negative number
				code = code - 10000;
			} else {
				// make negative number
				code = (code + 10000) * -1;
			}
		}
		Log.d(TAG, "returnErrorForSamsungMem return code(" + code + ")");
		return code;
	}

	public void removeProviderApp(String hPackageName) {
		Log.d(TAG, "removeProviderApp(" + hPackageName +")");

		String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		boolean isFromAppStore = false;
		// The from-store flag is read and then cleared, so it applies only to the next removal.
		// With no package manager the flag counts as false and the uninstall may go ahead.
		IPackageManager pm = getPMInstance(deviceId);
		if(pm != null) {
			isFromAppStore = pm.IsFromAppStore();
			pm.setFromAppStore(false);
		}

		Log.d(TAG, "removeProviderApp(" + hPackageName + ") - isFromAppStore :"
                + isFromAppStore);
		
		// The phone-side provider is uninstalled only when the removal did not come from the
		// store, the package is installed, and it is not the retail package.
		if(!isFromAppStore){
			if(CommonUtils.isInstalledApplication(HMApplication.getAppContext(), hPackageName)){
                if (!CommonUtils.getRetailPackageName().equals(hPackageName)) {
                    Uri packageURI = Uri.parse("package:" + hPackageName);

                    Log.d(TAG, "send Intent.ACTION_DELETE to uninstall provider apk from phone, pakageURI = " + packageURI.getPath());

                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                    uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // With no activity to handle ACTION_DELETE, the uninstall is skipped and only
                    // the stack trace is printed.
                    try {
                        HMApplication.getAppContext().startActivity(uninstallIntent);
                    } catch (android.content.ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d(TAG, "removeProviderApp(), try to uninstall retailMode. skip the uninstallation.");
                }
			}else{
				Log.d(TAG, "removeProviderApp(" + hPackageName + ") is not installed.");
			}
		}

	}
	

	private void showMasterAppInstallDialog(String masterAppName, String installedAppName, String deeplink){
		Log.d(TAG, "showMasterAppInstallDialog(" + masterAppName + ", "+ installedAppName+", "+deeplink+")" );
		// If any value is null, nothing is broadcast.
		if(masterAppName==null || installedAppName==null || deeplink==null){
			Log.d(TAG, "showMasterAppInstallDialog()-->Inavlid info." );
			return;
		}
		Intent intent = new Intent("com.samsung.android.gearoplugin.ACTION_MASTER_APP_INSTALL_NOTI");
		intent.putExtra("masterAppName", masterAppName);
		intent.putExtra("installedAppName", installedAppName);
		intent.putExtra("deeplink", deeplink);
		BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
	}
	
	public HMSAPSASocket.FileTransfer getFileTransferListener() {
		return fileTransferListener;
	}
		
	/**
	 * Posts an ongoing download notification at 0 of 100 that alerts only once. The app must be
	 * non-null.
	 */
	public void setNotificationBuilder(IWearableApplication app) {

		mNotificationBuilder = new NotificationCompat.Builder(HMApplication.getAppContext());
        // Titles are cut to 23 characters, or 16 on API 24 and above.
        int maxTitleLen =23;
        if(Build.VERSION.SDK_INT >= 24){
            maxTitleLen = 16;
        }
        mApp = app;
        File ff = null;
        if(app.getImagePath() != null) {
           ff = new File(app.getImagePath()); 
        }
        // The app's image is used as the large icon only if its file exists.
        if(ff != null && ff.exists()) {
            Bitmap icon = CommonUtils.decodeFile(ff);
            mNotificationBuilder.setLargeIcon(icon);
            mNotificationBuilder.setContentTitle(CommonUtils.getAppNameToShow(
                            app.getName(),maxTitleLen)).setSmallIcon(R.drawable.download_anim)
                    .setContentText(HMApplication.getAppContext().getString(R.string.file_trans_notification_text) + " 0%")
                    .setTicker(HMApplication.getAppContext().getString(R.string.file_trans_notification_text))
                    .setOngoing(true)
                    .setProgress(100, 0, false)
                    .setOnlyAlertOnce(true);
        } else {
                mNotificationBuilder.setContentTitle(CommonUtils.getAppNameToShow(
                                app.getName(),maxTitleLen)).setSmallIcon(R.drawable.download_anim)
                        .setContentText(HMApplication.getAppContext().getString(R.string.file_trans_notification_text) + " 0%")
                        .setTicker(HMApplication.getAppContext().getString(R.string.file_trans_notification_text))
                        .setOngoing(true)
                        .setProgress(100, 0, false)
                        .setOnlyAlertOnce(true);
            // Without an app image, pre-Lollipop devices get the download frame as the large icon,
            // and only if it is larger than the notification icon size.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                    AutoUpdateNotificationUtil.isImageLargerThanNotiIconSize(R.drawable.stat_sys_download_anim0))
            {
                Bitmap icon = CommonUtils.decodeFile(R.drawable.stat_sys_download_anim0);
                mNotificationBuilder.setLargeIcon(icon);
            }

        }
        // Android O and above require a channel. Older versions ignore it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
        mNotificationBuilder.setChannelId("c.CONTENT_TRANSFERRED_CHANNEL_ID");
        }
		// The manager is fetched once and reused.
		if(mNotifyManager==null){
			mNotifyManager = (NotificationManager)HMApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		}
		notify("key_content_transferred", 5568, mNotificationBuilder.build());
	}



	/** Handles MGR_WAPPS_UNINSTALL_RES.
	 *  params["result"] : "failure" if uninstallation failed.*/
	private void HandleWappsUninstallResultResponse(JSONObject data, String deviceId) throws Exception{
		Log.i(TAG,"HandleWappsUninstallResultResponse()");
		Msg msg = PMMessage.MGR_WAPPS_UNINSTALL_RES;
		try{
			int returnCode = (Integer)JSONUtil.fromJSON(data, "reason");
			String packageName = (String)JSONUtil.fromJSON(data, "result");
                        String companion_packageName = (String)JSONUtil.fromJSON(data, "companion_packageName");
                        int errorCode=0;
                        
                          // errorcode is optional. If reading it fails, it stays 0 and only the
                          // reason decides the outcome.
                          try{

                              errorCode =(Integer)JSONUtil.fromJSON(data, "errorcode");
                          }catch (Exception e) {
                            e.printStackTrace();
                         }

                        // Always false on this path, because this response comes back from the
                        // watch.
                        boolean UnInstall_Intiated_from_Gear=false;
                        

			Log.d(TAG,"HandleWappsUninstallResultResponse(), package name = "+packageName+", returnCode = "+returnCode+",errorCode = "+errorCode);


			// "result" carries the package name. A value of "failure", or no value, means there is
			// nothing to handle.
			if("failure".equals(packageName) || packageName == null) {
				Log.d(TAG, "HandleWappsUninstallResultResponse(), Response needn't to be handled or, uninstalled due to sync after gear switch.");
			} else if(returnCode ==1 ||returnCode ==3) {
				/** success case */
				handleWappsUninstallSuccess(packageName, deviceId, UnInstall_Intiated_from_Gear,companion_packageName);
			} else if(errorCode==3)
                        {
                            handleWappsUninstallSuccess(packageName, deviceId, UnInstall_Intiated_from_Gear,companion_packageName);
                        }
                         else {
				handleWappsUninstallFailure(packageName, deviceId);
			}

		}catch(JSONException e){
			Log.d(TAG,"HandleWappsUninstallResultResponse(), invalid JSON response message.");
			e.printStackTrace();
		}
	}

	private void removeWidget(String deviceID, String packageName){
		Log.d(TAG,"going to remove Widget packageName: "+packageName);
		SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
		ArrayList<MyWidgetsSetup> widgetList = setupmgr.getMyWidgetsSetupList();
        int counter = 0;
		if(widgetList!=null){
			// Removal walks a clone so the original list can be edited without a
			// ConcurrentModificationException. The counter is the item's index in the original
			// list and advances only for kept items, because each removal shifts later items down.
			// For example, removing A from [A, B, A] removes index 0, keeps B at index 0 (counter
			// becomes 1), then removes index 1.
			ArrayList<MyWidgetsSetup> tempList = (ArrayList)widgetList.clone();
			if(tempList != null){
				for(MyWidgetsSetup item : tempList)
				{
					if(item.getmPackageName() != null && item.getmPackageName().equals(packageName))
					{
						widgetList.remove(counter);
					}
					else
					{
						counter++;
					}
				}
			} else{
                Log.d(TAG,"cloning did not happen properly.");
            }
			// finally update the widget list in xml file.
			String filePath = setupmgr.getDataFullPath()+ "widgetlist.xml";
			// The list is rewritten even when no entry matched. Write errors are only printed.
			try {
				WidgetUtils.writeWidgetsListToXML(filePath, widgetList);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (TransformerException e) {
				e.printStackTrace();
			}
		}
	}
    public void handleWappsUninstallSuccess(String bPackageName, String deviceId, boolean UnInstall_Intiated_from_Gear,String companion_packageName)
    {
        try
        {
            handleWappsUninstallSuccess(bPackageName, deviceId, UnInstall_Intiated_from_Gear);
			// also uninstall the companion provider app from the phone
            if (companion_packageName!=null&&!companion_packageName.equals("null"))
		    {
		        // The companion is removed only if the uninstalled watch app is its consumer.
		        if (CommonUtils.isConsumerOfCompanion(HMApplication.getAppContext(), bPackageName, companion_packageName))
		        {
		            removeProviderApp(companion_packageName);
		        }
		        else
		        {
		            Log.d(TAG, "handleWappsUninstallSuccess : is not consumer of this companion");
		        }
		    }
            else
            {
             Log.d(TAG, "handleWappsUninstallSuccess : Companion_packageName is null");
            }    
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Cleans up after a package has been removed from the wearable. The stored origin (fromwhere)
     * selects the branch, and 9 defers to getAppType. A package with no stored origin reads as 0
     * and takes the reserved-uninstall path. Backup list data for the package is dropped on every
     * path, as the last step.
     */
    public void handleWappsUninstallSuccess(String packageName, String deviceId, boolean UnInstall_Intiated_from_Gear) throws Exception{
        Log.d(TAG, "handleWappsUninstallSuccess() - packageName : " + packageName);

        int fromwhere = 0;
        Context encContext = FileEncryptionUtils.getEncryptionContext( HMApplication.getAppContext() );
        SharedPreferences prefsUninstallFrom = encContext.getSharedPreferences("uninstall_from_where",Context.MODE_PRIVATE);
        String modelName = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        // A missing key yields 0, which is handled like -1 rather than as an error.
        fromwhere = prefsUninstallFrom.getInt(packageName, 0);

        Log.d(TAG, "handleWappsUninstallSuccess() - fromwhere : " + fromwhere);

        boolean isWGTOnlyInstalled = false;

        SharedPreferences prefsUninstallChecker = encContext.getSharedPreferences("bside_uninstall_finish_checker", Context.MODE_PRIVATE);
        SharedPreferences.Editor edUninstallChecker = prefsUninstallChecker.edit();
        // Android forbids modifying the set returned by getStringSet, so the entries are copied
        // into a fresh set before one is removed.
        Set<String> set_origin = prefsUninstallChecker.getStringSet("packageName", new HashSet<String>());
        Set<String> set_update =new HashSet<String>();
        for(String in : set_origin) {
            Log.d(TAG,"name: "+in+" in [set_origin] update to [set_update]");
            set_update.add(in);
        }

        int count = set_update.size();
        Log.d(TAG, "bside_uninstall_finish_checker count = " + count);
        // The set is written back only when the package was actually listed, so an absent package
        // leaves the file untouched.
        if (set_update.contains(packageName)) {
            set_update.remove(packageName);
            edUninstallChecker.putStringSet("packageName", set_update);
            edUninstallChecker.apply();
        }

        SharedPreferences wgtOnlyPref = encContext.getSharedPreferences(modelName + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);
        // "empty" is the sentinel for no entry. Any other stored id marks the package as installed
        // as a widget only.
        String appId = wgtOnlyPref.getString(packageName+"_appId","empty");
        if(!appId.equals("empty") ){
            isWGTOnlyInstalled = true;
        }
        // Defaults to -1 when no record exists. That value is outside the set checked below, so
        // the flag stays false.
        int appInstallType = wgtOnlyPref.getInt(packageName+"_preload",-1);
        int appType = getAppType(packageName, modelName);

        boolean isNeedToUninstallProvider = false;
        // This flag is used as is only on the 0/-1 path. Branches 2 to 6 replace it with whether
        // the host package is installed on this phone, and branch 8 passes false.
        if(  ( appInstallType == 6 ) ||
             ( appInstallType == 3 ) ||
             ( appInstallType == 5 ) ||
             ( appInstallType == 7 )  ){
            isNeedToUninstallProvider = true;
        }

        Log.d(TAG, "handleWappsUninstallSuccess(), isNeedToUninstallProvider = " + isNeedToUninstallProvider);

        SharedPreferences updateListPref = encContext.getSharedPreferences("updateAppList_tempfile",Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = updateListPref.edit();

        SharedPreferences updateListSizePref = encContext.getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor sizeEdit = updateListSizePref.edit();

        if(updateListPref.contains(packageName)){
            edit.remove(packageName);
            edit.apply();

            // The counter is stored as a string. It is decremented only while above zero, so "3"
            // becomes "2" and "0" stays "0". A non-numeric value makes parseInt throw out of the
            // method.
            String value = updateListSizePref.getString("app_update_tip_app_count_show",null);
            if( value != null ){
                int tmpvalue = Integer.parseInt(value);
                if(tmpvalue > 0){
                    tmpvalue--;
                    sizeEdit.putString("app_update_tip_app_count_show", String.valueOf(tmpvalue));
                    sizeEdit.apply();
                }
            }

            // Sent only when the package had a pending update entry. Both messages carry
            // isInstalled=false.
            Message msg = HMSetupHandler.getInstance().obtainMessage(9001);
            Bundle bundle = new Bundle();
            bundle.putString("isInstalled", "false");
            msg.setData(bundle);
            msg.sendToTarget();

            Message msg2 = HMSetupHandler.getInstance().obtainMessage(9002);
            Bundle bundle2 = new Bundle();
            bundle2.putString("isInstalled", "false");
            msg2.setData(bundle);
            msg2.sendToTarget();
        }

        // On non-Samsung phones the plugin's web UI is told directly which app id was deleted.
        if(!CommonUtils.isSamsungDevice()) {
            Intent intent = new Intent("com.samsung.android.gearOPlugin.WebViewUIControl.setDeleted");
            intent.putExtra("appID", packageName);
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
        }

        // For 9, the category comes from which per-model installed list holds the package: 1
        // clock, 2 wapp, 3 font, 4 TTS, 5 IME. If no list holds it, appType is 0 and no branch
        // runs, yet the result is still sent at the end.
        if( fromwhere == 2 ||
                ( fromwhere == 9 && appType == 1 ) ) {
            Log.d(TAG, "Uninstall success, fromWhere = UNINSTALL_FROM_CLOCKS");
            SharedPreferences prefsInstalledClock = encContext.getSharedPreferences(modelName + "_bnr_installed_clock_app",Context.MODE_PRIVATE);
            String hPackageName = prefsInstalledClock.getString(packageName, "empty");

            // Re-derived here, so the host-side package is treated as needing removal only if it
            // is actually installed on the phone.
            isNeedToUninstallProvider = CommonUtils.isInstalledApplication(HMApplication.getAppContext(), hPackageName);
            Log.d(TAG, "handleWappsUninstallSuccess Clocks isNeedToUninstallProvider : " + isNeedToUninstallProvider);

            // update WatchFace list
            handleWatchfaceUninstallSuccess(packageName, deviceId);

            // Normalises 9 to the concrete origin, so the calls below and the final check see 2,
            // not 9.
            fromwhere = 2;

            uninstallProviderAndUpdateUI( packageName, isWGTOnlyInstalled, isNeedToUninstallProvider, hPackageName,
                    deviceId, UnInstall_Intiated_from_Gear, fromwhere);

            // The app list is updated unless the package was widget-only with no installed host
            // package.
            if( !isWGTOnlyInstalled || isNeedToUninstallProvider ) {
                updateAppListOnUninstalled( 2, packageName, 6, deviceId);
            }

            WallpaperManager.getInstance().removeHomeBackgroundXML(mDeviceId, packageName);
            Message msg = HMSetupHandler.getInstance().obtainMessage(1501);
            Bundle bundle = new Bundle();
            bundle.putString("deviceId", deviceId);
            bundle.putString("PackageName", packageName);
            msg.setData(bundle);
            msg.sendToTarget();

        }else if( fromwhere == 3 ||
                ( fromwhere == 9 && appType == 2 ) ){
            Log.d(TAG, "Uninstall success, fromWhere = UNINSTALL_FROM_WAPPS");
            SharedPreferences prefsInstalledWapp = encContext.getSharedPreferences(modelName + "_bnr_installed_wapp_app",Context.MODE_PRIVATE);
            String hPackageName = prefsInstalledWapp.getString(packageName, "empty");

            isNeedToUninstallProvider = CommonUtils.isInstalledApplication(HMApplication.getAppContext(), hPackageName);
            Log.d(TAG, "handleWappsUninstallSuccess Wapps isNeedToUninstallProvider" + isNeedToUninstallProvider);

            // Same normalisation of 9 as in the clock branch.
            fromwhere = 3;
            uninstallProviderAndUpdateUI( packageName, isWGTOnlyInstalled, isNeedToUninstallProvider, hPackageName,
                    deviceId, UnInstall_Intiated_from_Gear, fromwhere);

            if( !isWGTOnlyInstalled || isNeedToUninstallProvider ) {
                updateAppListOnUninstalled(3, packageName, 2, deviceId);
            }

            Intent intent = new Intent("android.intent.action.GEAR_APP_REMOVED");
            intent.putExtra("gearapp", true);
            intent.putExtra("package", packageName);
            Log.d(TAG, "[wapps] gearapp " + packageName + " removed.....");
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);

        }else if( fromwhere == 4 ||
                ( fromwhere == 9 && appType == 3 ) ){
            Log.d(TAG, "Uninstall success, fromWhere = UNINSTALL_FROM_FONTS");
            SharedPreferences prefsInstalledFont = encContext.getSharedPreferences(modelName + "_bnr_installed_font_app",Context.MODE_PRIVATE);
            String hPackageName = prefsInstalledFont.getString(packageName, "empty");

            isNeedToUninstallProvider = CommonUtils.isInstalledApplication(HMApplication.getAppContext(), hPackageName);
            Log.d(TAG, "handleWappsUninstallSuccess Wapps isNeedToUninstallProvider" + isNeedToUninstallProvider);

            // Same normalisation of 9 as in the clock branch.
            fromwhere = 4;
            uninstallProviderAndUpdateUI( packageName, isWGTOnlyInstalled, isNeedToUninstallProvider, hPackageName,
                    deviceId, UnInstall_Intiated_from_Gear, fromwhere);

        }else if( fromwhere == 5 ||
                ( fromwhere == 9 && appType == 4 ) ){
            Log.d(TAG, "Uninstall success, fromWhere = UNINSTALL_FROM_TTS");
            SharedPreferences prefsInstalledTTS = encContext.getSharedPreferences(modelName + "_bnr_installed_tts_app",Context.MODE_PRIVATE);
            String hPackageName = prefsInstalledTTS.getString(packageName, "empty");

            isNeedToUninstallProvider = CommonUtils.isInstalledApplication(HMApplication.getAppContext(), hPackageName);
            Log.d(TAG, "handleWappsUninstallSuccess TTS isNeedToUninstallProvider" + isNeedToUninstallProvider);

            // Same normalisation of 9 as in the clock branch.
            fromwhere = 5;
            uninstallProviderAndUpdateUI( packageName, isWGTOnlyInstalled, isNeedToUninstallProvider, hPackageName,
                    deviceId, UnInstall_Intiated_from_Gear, fromwhere);

        }else if( fromwhere == 6 ||
                ( fromwhere == 9 && appType == 5 ) ){
            Log.d(TAG, "Uninstall success, fromWhere = UNINSTALL_FROM_IME");
            SharedPreferences prefsInstalledIME = encContext.getSharedPreferences(modelName + "_bnr_installed_ime_app",Context.MODE_PRIVATE);
            String hPackageName = prefsInstalledIME.getString(packageName, "empty");

            isNeedToUninstallProvider = CommonUtils.isInstalledApplication(HMApplication.getAppContext(), hPackageName);
            Log.d(TAG, "handleWappsUninstallSuccess IME isNeedToUninstallProvider" + isNeedToUninstallProvider);

            // Same normalisation of 9 as in the clock branch.
            fromwhere = 6;
            uninstallProviderAndUpdateUI( packageName, isWGTOnlyInstalled, isNeedToUninstallProvider, hPackageName,
                    deviceId, UnInstall_Intiated_from_Gear, fromwhere);

        }else if( fromwhere == 8 ){
            // Preloaded apps have no host mapping here. They are passed as widget-only, with no
            // provider and host name "empty".
            Log.d(TAG, "Uninstall success, fromWhere = UNINSTALL_FROM_PRELOAD");
            uninstallProviderAndUpdateUI( packageName, true, false, "empty",
                    deviceId, UnInstall_Intiated_from_Gear, fromwhere);
            updateAppListOnUninstalled(3, packageName, 2, deviceId);

        }else if( fromwhere == 1 ){
            Log.d(TAG, "Uninstall success, fromWhere = UNINSTALL_FROM_APPLICATION_MANAGER");
            // The stored origin is cleared, so a later uninstall of the same package starts from
            // 0.
            prefsUninstallFrom.edit().remove(packageName).apply();

            SharedPreferences prefsInstalledClock = encContext.getSharedPreferences(modelName + "_bnr_installed_clock_app",Context.MODE_PRIVATE);
            SharedPreferences prefsInstalledWapp = encContext.getSharedPreferences(modelName + "_bnr_installed_wapp_app",Context.MODE_PRIVATE);
            SharedPreferences prefsInstalledFont = encContext.getSharedPreferences(modelName + "_bnr_installed_font_app",Context.MODE_PRIVATE);
            SharedPreferences prefsInstalledTTSapp = encContext.getSharedPreferences(modelName + "_bnr_installed_tts_app",Context.MODE_PRIVATE);
            SharedPreferences prefsInstalledIMEapp = encContext.getSharedPreferences(modelName + "_bnr_installed_ime_app",Context.MODE_PRIVATE);

            String clockHpackageName = prefsInstalledClock.getString(packageName, "empty");
            String wappHPackageName = prefsInstalledWapp.getString(packageName, "empty");
            String fontHPackageName = prefsInstalledFont.getString(packageName,"empty");
            String ttsHPackageName = prefsInstalledTTSapp.getString(packageName, "empty");
            String imeHPackageName = prefsInstalledIMEapp.getString(packageName, "empty");

            // Lists are checked in the same order as getAppType, and only the first mapping found
            // is removed. The widget-only record is handled separately with the true flag.
            if( !clockHpackageName.equals("empty") ){
                removeWgtData( deviceId, clockHpackageName, false );
            }else if( !wappHPackageName.equals("empty") ){
                removeWgtData( deviceId, wappHPackageName, false );
            }else if( !fontHPackageName.equals("empty") ){
                removeWgtData( deviceId, fontHPackageName, false );
            }else if( !ttsHPackageName.equals("empty") ){
                removeWgtData( deviceId, ttsHPackageName, false );
            }else if( !imeHPackageName.equals("empty") ){
                removeWgtData( deviceId, imeHPackageName, false );
            }
            if(isWGTOnlyInstalled){
                removeWgtData(deviceId, packageName, true);
            }
            updateAppListOnUninstalled(fromwhere, packageName, appType, deviceId);

        }else if (fromwhere == 0 || fromwhere == -1){
            Log.d(TAG, "reserved uninstallation done, package name = " + packageName);
            // The stored origin is cleared, so a later uninstall of the same package starts from
            // 0.
            prefsUninstallFrom.edit().remove(packageName).apply();

            String hPackageName = "empty";

            SharedPreferences prefsInstalledClock = encContext.getSharedPreferences(modelName + "_bnr_installed_clock_app",Context.MODE_PRIVATE);
            SharedPreferences prefsInstalledWapp = encContext.getSharedPreferences(modelName + "_bnr_installed_wapp_app",Context.MODE_PRIVATE);
            SharedPreferences prefsInstalledFont = encContext.getSharedPreferences(modelName + "_bnr_installed_font_app",Context.MODE_PRIVATE);
            SharedPreferences prefsInstalledTTSapp = encContext.getSharedPreferences(modelName + "_bnr_installed_tts_app",Context.MODE_PRIVATE);
            SharedPreferences prefsInstalledIMEapp = encContext.getSharedPreferences(modelName + "_bnr_installed_ime_app",Context.MODE_PRIVATE);

            String clockHpackageName = prefsInstalledClock.getString(packageName, "empty");
            String wappHPackageName = prefsInstalledWapp.getString(packageName, "empty");
            String fontHPackageName = prefsInstalledFont.getString(packageName,"empty");
            String ttsHPackageName = prefsInstalledTTSapp.getString(packageName, "empty");
            String imeHPackageName = prefsInstalledIMEapp.getString(packageName, "empty");

            // Same first-match order as getAppType. If no list holds the package, hPackageName
            // keeps "empty".
            if( !clockHpackageName.equals("empty") ){
                hPackageName = clockHpackageName;
            }else if( !wappHPackageName.equals("empty") ){
                hPackageName = wappHPackageName;
            }else if( !fontHPackageName.equals("empty")){
                hPackageName = fontHPackageName;
            }else if( !ttsHPackageName.equals("empty")){
                hPackageName = ttsHPackageName;
            }else if( !imeHPackageName.equals("empty")){
                hPackageName = imeHPackageName;
            }

            if(isWGTOnlyInstalled){
                removeWgtData(deviceId, packageName, true);
            }
            // This path does not re-check the phone, so host data removal follows the flag
            // computed from the install type at the top.
            if(!isWGTOnlyInstalled || isNeedToUninstallProvider ){
                removeWgtData( deviceId, hPackageName, false );
            }

            updateAppListOnUninstalled(fromwhere, packageName, appType, deviceId);

            wgtOnlyPref = encContext.getSharedPreferences(modelName + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);
            // The defaults mark optional keys, which are removed below only when present.
            int previous_Preload = wgtOnlyPref.getInt(packageName + "_previous_preload", -1);
            String appUpdateVersionName = wgtOnlyPref.getString(packageName + "_appUpdateVersionName", null);
            String appUpdateVersion = wgtOnlyPref.getString(packageName + "_appUpdateVersion", null);

            // All per-package widget-only keys are dropped, so the _appId lookup at the top sees
            // "empty" again on the next call.
            SharedPreferences.Editor wgtOnlyEditor = wgtOnlyPref.edit();
            wgtOnlyEditor.remove(packageName + "_appId");
            wgtOnlyEditor.remove(packageName + "_appVersion");
            wgtOnlyEditor.remove(packageName + "_appVersionName");
            wgtOnlyEditor.remove(packageName + "_installedAppName");
            wgtOnlyEditor.remove(packageName + "_isNew");
            wgtOnlyEditor.remove(packageName + "_preload");

            if(previous_Preload != -1){
                wgtOnlyEditor.remove(packageName + "_previous_preload");
            }

            if(appUpdateVersionName != null){
                wgtOnlyEditor.remove(packageName + "_appUpdateVersionName");
            }

            if(appUpdateVersion != null){
                wgtOnlyEditor.remove(packageName + "_appUpdateVersion");
            }

            wgtOnlyEditor.remove(packageName + "_packageType");
            wgtOnlyEditor.apply();

            Log.d(TAG,"UnInstall_Intiated_from_Gear :"+UnInstall_Intiated_from_Gear);
            // Progress goes to the install handler only for uninstalls not started from the Gear.
            // State 0 is sent before result 0. Both name the host package when a provider was
            // needed, otherwise the watch package.
            if(mInstallHandler != null && !UnInstall_Intiated_from_Gear ) {
                Message msgForSuccess = mInstallHandler.obtainMessage(2503);
                Bundle dataForSuccess = new Bundle();
                if(!isNeedToUninstallProvider) {
                    dataForSuccess.putString("hPackageName", packageName);
                }else{
                    dataForSuccess.putString("hPackageName", hPackageName);
                }
                dataForSuccess.putInt("state", 0);
                msgForSuccess.setData(dataForSuccess);
                Log.d(TAG,"MESSAGE_BAPP_UNINSTALLING_STATE :0");
                mInstallHandler.sendMessage(msgForSuccess);

                msgForSuccess = mInstallHandler.obtainMessage(2504);
                dataForSuccess = new Bundle();
                if(!isNeedToUninstallProvider) {
                    dataForSuccess.putString("hPackageName", packageName);
                }else{
                    dataForSuccess.putString("hPackageName", hPackageName);
                }
                dataForSuccess.putInt("returnCode", 0);
                msgForSuccess.setData(dataForSuccess);
                Log.d(TAG,"MESSAGE_BAPP_UNINSTALL_RESULT :0");
                mInstallHandler.sendMessage(msgForSuccess);
            }
        }

        // Reserved uninstalls (0 and -1) are not reported here. Their only report is through the
        // install handler above.
        if(fromwhere != 0 &&
                fromwhere != -1)
            sendUninstallResult(packageName, UnInstall_Intiated_from_Gear);

        mIRepository.removeBackupAppListData(packageName,deviceId);

    }

    /**
     * Returns the category of the first per-model installed list that maps the package: clock 1,
     * wapp 2, font 3, TTS 4, IME 5, or 0 when none does. This order decides the result when a
     * package appears in several lists.
     */
    private int getAppType(String packageName, String modelName) {
        int appType = 0;
        Context encContext = FileEncryptionUtils.getEncryptionContext( HMApplication.getAppContext() );

        SharedPreferences prefsInstalledClock = encContext.getSharedPreferences(modelName + "_bnr_installed_clock_app",Context.MODE_PRIVATE);
        SharedPreferences prefsInstalledWapp = encContext.getSharedPreferences(modelName + "_bnr_installed_wapp_app",Context.MODE_PRIVATE);
        SharedPreferences prefsInstalledFont = encContext.getSharedPreferences(modelName + "_bnr_installed_font_app",Context.MODE_PRIVATE);
        SharedPreferences prefsInstalledTTSapp = encContext.getSharedPreferences(modelName + "_bnr_installed_tts_app",Context.MODE_PRIVATE);
        SharedPreferences prefsInstalledIMEapp = encContext.getSharedPreferences(modelName + "_bnr_installed_ime_app",Context.MODE_PRIVATE);

        String clockHpackageName = prefsInstalledClock.getString(packageName, "empty");
        String wappHPackageName = prefsInstalledWapp.getString(packageName, "empty");
        String fontHPackageName = prefsInstalledFont.getString(packageName,"empty");
        String ttsHPackageName = prefsInstalledTTSapp.getString(packageName, "empty");
        String imeHPackageName = prefsInstalledIMEapp.getString(packageName, "empty");

        if( !clockHpackageName.equals("empty") ){
            appType = 1;
        }else if( !wappHPackageName.equals("empty") ){
            appType = 2;
        }else if( !fontHPackageName.equals("empty")){
            appType = 3;
        }else if( !ttsHPackageName.equals("empty")){
            appType = 4;
        }else if( !imeHPackageName.equals("empty")){
            appType = 5;
        }
        Log.d(TAG, "getAppType() :" + appType);
        return appType;
    }

    /**
     * Clears host-side records after an uninstall and refreshes the app list. Either block below,
     * or both, may run: the WGT-only block when isWGTOnlyInstalled is true, and the provider block
     * when it is false or isNeedToUninstallProvider is true. hPackageName must not be null,
     * because equals() is called on it.
     */
    private void uninstallProviderAndUpdateUI(String packageName, boolean isWGTOnlyInstalled, boolean isNeedToUninstallProvider, String hPackageName, String deviceId, boolean UnInstall_Intiated_from_Gear, int fromWhere) {
        Log.i(TAG, "uninstallProviderAndUpdateUI(packageName : " + packageName + ", isWGTOnlyInstalled : " + isWGTOnlyInstalled + ", isNeedToUninstallProvider :" + isNeedToUninstallProvider + ", hPackageName :" + hPackageName + ", deviceId : " + deviceId + ", UnInstall_Intiated_from_Gear : " + UnInstall_Intiated_from_Gear + ")");

        int previous_Preload;
        String appUpdateVersionName;
        String appUpdateVersion;

        // The model name prefixes every per-model preference file below. If it is null, string
        // concatenation makes the prefix "null".
        String modelName = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        IPackageManager pm = getPMInstance(deviceId);
        if(isWGTOnlyInstalled) {

            removeWgtData(deviceId, packageName, true);

            // The first argument is fromWhere unchanged, and the third is remapped: 3->2, 2->6,
            // 4->3, 5->4, 6->5. Any other fromWhere, including 0 and 1, skips the list update
            // here.
            if(fromWhere == 3){
                updateAppListOnUninstalled(3,packageName,2,deviceId);
            }else if(fromWhere == 2){
                updateAppListOnUninstalled(2,packageName,6,deviceId);
            }else if(fromWhere == 4){
                updateAppListOnUninstalled(4,packageName,3,deviceId);
            }else if(fromWhere == 5){
                updateAppListOnUninstalled(5,packageName,4,deviceId);
            }else if(fromWhere == 6){
                updateAppListOnUninstalled(6,packageName,5,deviceId);
            }

            // The optional keys are read before the editor is opened, so they can be removed only
            // when they hold a value.
            SharedPreferences wgtOnly_prefs = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_wgt_only_app", 0);

            previous_Preload = wgtOnly_prefs.getInt(packageName + "_previous_preload", -1);
            appUpdateVersionName = wgtOnly_prefs.getString(packageName + "_appUpdateVersionName", null);
            appUpdateVersion = wgtOnly_prefs.getString(packageName + "_appUpdateVersion", null);

            SharedPreferences.Editor wgtOnly_Editor = wgtOnly_prefs.edit();

            wgtOnly_Editor.remove(packageName + "_appId");
            wgtOnly_Editor.remove(packageName + "_appVersion");
            wgtOnly_Editor.remove(packageName + "_appVersionName");
            wgtOnly_Editor.remove(packageName + "_isNew");
            wgtOnly_Editor.remove(packageName + "_preload");
            wgtOnly_Editor.remove(packageName + "_installedAppName");
            // -1 and null are the "absent" defaults used in the reads above.
            if (previous_Preload != -1)
                wgtOnly_Editor.remove(packageName + "_previous_preload");
            if (appUpdateVersionName != null)
                wgtOnly_Editor.remove(packageName + "_appUpdateVersionName");
            if (appUpdateVersion != null)
                wgtOnly_Editor.remove(packageName + "_appUpdateVersion");
            wgtOnly_Editor.remove(packageName + "_packageType");

            // apply() writes asynchronously, so a read right after this still sees the edited
            // in-memory values.
            wgtOnly_Editor.apply();
            Log.d(TAG, "WGTOnlyPrefs are cleared for the packageName:" + packageName);
        }

        if((!isWGTOnlyInstalled) || isNeedToUninstallProvider) {

            removeWgtData(deviceId, hPackageName, false);

            // "empty" is the sentinel for "no provider package recorded". For fromWhere 2 and 3 it
            // triggers the preload check instead.
            if(!hPackageName.equals("empty")) {
                removeProviderApp(hPackageName);
            }else if(fromWhere == 2){
                Log.d(TAG, "uninstallProviderAndUpdateUI(), invalid hPackageName during " +
                        "uninstallation and checking Unistall Package is clock preload app.");
                if (pm != null) {
                    // The setup list is loaded before the check and cleared right after. Keep this
                    // order, or the check runs against an unloaded list or leaves the list in
                    // memory.
                    pm.getClocksSetupList(deviceId);
                    boolean packageNameExistsInClockSetup = pm.checkClockPackageExistInSetup(deviceId, packageName);
                    pm.setClocksSetupListToNull(deviceId);
                    // A success result goes out only when the package is in the setup list.
                    // Otherwise nothing is reported from this path.
                    if(packageNameExistsInClockSetup){
                        Log.d(TAG, "Clock app is exist in clocksetup list and it is preload app so" +
                                " no need to clear any pref and sending uninstall success response");
                        pm.onWearableAppUninstallResultReceived(deviceId,packageName, 2,1);
                    }
                }
            }else if(fromWhere == 3){
                Log.d(TAG, "uninstallProviderAndUpdateUI(), invalid hPackageName during " +
                        "uninstallation and checking Unistall Package is Wapp preload app.");
                if (pm != null) {
                    pm.getWappsSetUpList(deviceId);
                    boolean packageNameExistsInWappSetup = pm.checkWappPackageExistInSetup(deviceId, packageName);
                    pm.setWappsSetUpListToNull(deviceId);
                    if(packageNameExistsInWappSetup){
                        Log.d(TAG, "Wapp is exist in clocksetup list and it is preload app so" +
                                " no need to clear any pref and sending uninstall success response");
                        pm.onWearableAppUninstallResultReceived(deviceId,packageName, 3,1);
                    }
                }
            }
        }

    }

    /**
     * Reports a successful uninstall (message 11, resultcode 1) to the handler. If the handler is
     * null, only a log line is written and no result goes out.
     */
    private void sendUninstallResult(String packageName, boolean UnInstall_Intiated_from_Gear){
        Log.d(TAG, "sendUninstallResult(),wgtOnly uninstall success, provider doesn't exist; so no need to uninstall.");
        if (mICHMHandler != null) {
            Message unnstallMsg = Message.obtain(mICHMHandler, MESSAGE_UNINSTALL_WGT_ONLY_RESULT);
            Bundle b = new Bundle();
            b.putString("packagename", packageName);
            b.putInt("resultcode", 1);
            // UIUpdateRequired is set only for uninstalls started from the wearable. Otherwise the
            // key is absent from the bundle.
            if(UnInstall_Intiated_from_Gear)
                b.putBoolean("UIUpdateRequired", true);
            unnstallMsg.setData(b);
            unnstallMsg.sendToTarget();
        } else {
            Log.d(TAG, "mICHMHandler is null; can't send uninstall message to ICHostManager.");
        }
    }

    /**
     * Handles a failed uninstall. It first drops the package from the finish-checker set, then
     * branches on the stored "from where" value. Values outside 0..6 do nothing beyond the
     * finish-checker update.
     */
    private void handleWappsUninstallFailure(String packageName, String deviceId) throws Exception {
        SharedPreferences prefs_uninstallFromWhere
                = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(
                "uninstall_from_where", 0);
        // An absent entry reads as 0, which takes the finish-checker branch at the end.
        int fromwhere = prefs_uninstallFromWhere.getInt(packageName,0);

        String modelName = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        Log.d(TAG, "handleWappsUninstallFailure() consumer uninstall failed, fromwhere = " + fromwhere);

        IPackageManager pm = getPMInstance(deviceId);

        int previous_Preload;
        String appUpdateVersionName, appUpdateVersion;
        String hPackageName;
        int appType = 0;
        String clockHpackageName;
        String wappHPackageName;
        String fontHPackageName;
        String ttsHPackageName;
        String imeHPackageName;
        int appInstallType;
        
        SharedPreferences prefs =
                FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bside_uninstall_finish_checker", 0);
        SharedPreferences.Editor ed = prefs.edit();

        Set<String> set_update = new HashSet<>();
        // The set returned by getStringSet must not be modified, so removals go to the copy in
        // set_update. That copy is what gets written back.
        Set<String> set_origin = prefs.getStringSet("packageName", new HashSet<>());

        for (String name: set_origin) {
            Log.d(TAG, "name: "+ name + " in [set_origin] update to [set_update]");
            set_update.add(name);
        }

        // The count is only logged.
        int count = set_update.size();
        Log.d(TAG,"handleWappsUninstallFailure(), bside_uninstall_finish_checker count = "+count);

        // The set is written back only when it holds packageName. For a package not in the set,
        // nothing is written.
        for (String pkgName: set_origin) {
            if(pkgName.equals(packageName)) {
                set_update.remove(pkgName);
                ed.putStringSet("packageName", set_update);
                ed.apply();
                break;
            }
        }

        SharedPreferences wgtOnly_prefs = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_wgt_only_app", 0);

        String appId = wgtOnly_prefs.getString(packageName + "_appId", "empty");
        boolean isWGTOnlyInstalled;

        // A recorded _appId is what marks the package as WGT-only installed.
        if(!appId.equals("empty")){
            isWGTOnlyInstalled = true;
        }else{
            isWGTOnlyInstalled = false;
        }

        // Provider records are checked in a fixed priority: clock, wapp, font, tts, ime. Only the
        // first non-empty one is cleared, with type 1..5 in that order. No failure result is sent
        // from this branch.
        if(fromwhere == 1) {
            Log.d(TAG, "Other than wgtOnly app, uninstall failed.");
            Log.d(TAG, "uninstall from application manager failed due to consumer app uninstallation failure.");

            // Every branch removes the "from where" entry. A later failure for the same package
            // then reads 0.
            ed = prefs_uninstallFromWhere.edit();
            ed.remove(packageName);
            ed.apply();

            SharedPreferences prefs_installed_clock_app = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_clock_app", 0);
            SharedPreferences prefs_installed_wapp_app = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_wapp_app", 0);
            SharedPreferences prefs_installed_font_app = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_font_app", 0);
            SharedPreferences prefs_installed_tts_app = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_tts_app", 0);
            SharedPreferences prefs_installed_ime_app = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_ime_app", 0);
            clockHpackageName = prefs_installed_clock_app.getString(packageName, "empty");
            wappHPackageName = prefs_installed_wapp_app.getString(packageName, "empty");
            fontHPackageName = prefs_installed_font_app.getString(packageName, "empty");
            ttsHPackageName = prefs_installed_tts_app.getString(packageName, "empty");
            imeHPackageName = prefs_installed_ime_app.getString(packageName, "empty");

            if (isWGTOnlyInstalled) {
                removeWgtData(deviceId, packageName, true);
            }

            if (!clockHpackageName.equals("empty")) {
                removeWgtData(deviceId, clockHpackageName, false);
                updateAppListOnUninstalled(1, packageName, 1, deviceId);
            } else if (!wappHPackageName.equals("empty")){
                removeWgtData(deviceId, wappHPackageName, false);
                updateAppListOnUninstalled(1, packageName, 2, deviceId);
            } else if (!fontHPackageName.equals("empty")){
                removeWgtData(deviceId, fontHPackageName, false);
                updateAppListOnUninstalled(1, packageName, 3, deviceId);
            } else if (!ttsHPackageName.equals("empty")){
                removeWgtData(deviceId, ttsHPackageName, false);
                updateAppListOnUninstalled(1, packageName, 4, deviceId);
            } else if (!imeHPackageName.equals("empty")){
                removeWgtData(deviceId, imeHPackageName, false);
                updateAppListOnUninstalled(1, packageName, 5, deviceId);
            }
        }else if(fromwhere == 2){

            ed = prefs_uninstallFromWhere.edit();
            ed.remove(packageName);
            ed.apply();

            // WGT-only failures go to the handler with resultcode 2, where sendUninstallResult
            // sends 1. Otherwise the package manager gets fromwhere as the type and 2 as the last
            // argument. The success path in uninstallProviderAndUpdateUI passes 1.
            if(isWGTOnlyInstalled){

                if (mICHMHandler != null) {
                    Message unnstallMsg = Message.obtain(mICHMHandler, MESSAGE_UNINSTALL_WGT_ONLY_RESULT);
                    Bundle b = new Bundle();
                    b.putString("packagename", packageName);
                    b.putBoolean("UIUpdateRequired", true);
                    b.putInt("resultcode", 2);
                    unnstallMsg.setData(b);
                    unnstallMsg.sendToTarget();
                } else {
                    Log.d(TAG, "mICHMHandler is null; can't send uninstall message to ICHostManager.");
                }

            }else {

            if(pm != null) {
                Log.d(TAG, "uninstallation of clock app failed.");
                pm.onWearableAppUninstallResultReceived(deviceId, packageName, 2, 2);
            }
            }

        }else if(fromwhere == 3){

            ed = prefs_uninstallFromWhere.edit();
            ed.remove(packageName);
            ed.apply();

            if(isWGTOnlyInstalled){

                if (mICHMHandler != null) {
                    Message unnstallMsg = Message.obtain(mICHMHandler, MESSAGE_UNINSTALL_WGT_ONLY_RESULT);
                    Bundle b = new Bundle();
                    b.putString("packagename", packageName);
                    b.putBoolean("UIUpdateRequired", true);
                    b.putInt("resultcode", 2);
                    unnstallMsg.setData(b);
                    unnstallMsg.sendToTarget();
                } else {
                    Log.d(TAG, "mICHMHandler is null; can't send uninstall message to ICHostManager");
                }

            }else {

            if(pm != null) {
                Log.d(TAG, "uninstallation of wapp failed.");
                pm.onWearableAppUninstallResultReceived(deviceId, packageName, 3, 2);
            }
            }

        }else if(fromwhere == 4){

            ed = prefs_uninstallFromWhere.edit();
            ed.remove(packageName);
            ed.apply();

            if(isWGTOnlyInstalled){

                if (mICHMHandler != null) {
                    Message unnstallMsg = Message.obtain(mICHMHandler, MESSAGE_UNINSTALL_WGT_ONLY_RESULT);
                    Bundle b = new Bundle();
                    b.putString("packagename", packageName);
                    b.putBoolean("UIUpdateRequired", true);
                    b.putInt("resultcode", 2);
                    unnstallMsg.setData(b);
                    unnstallMsg.sendToTarget();
                } else {
                    Log.d(TAG, "mICHMHandler is null, can't send uninstall message to ICHostManager");
                }

            }else {

            if(pm != null) {
                Log.d(TAG, "uninstallation of font app failed.");
                pm.onWearableAppUninstallResultReceived(deviceId, packageName, 4, 2);
            }
            }

        }else if(fromwhere == 5){

            ed = prefs_uninstallFromWhere.edit();
            ed.remove(packageName);
            ed.apply();

            if(isWGTOnlyInstalled){

                if (mICHMHandler != null) {
                    Message unnstallMsg = Message.obtain(mICHMHandler, MESSAGE_UNINSTALL_WGT_ONLY_RESULT);
                    Bundle b = new Bundle();
                    b.putString("packagename", packageName);
                    b.putBoolean("UIUpdateRequired", true);
                    b.putInt("resultcode", 2);
                    unnstallMsg.setData(b);
                    unnstallMsg.sendToTarget();
                } else {
                    Log.d(TAG, "mICHMHandler is null; can't send uninstall message to ICHostManager.");
                }

            }else {

            if(pm != null) {
                Log.d(TAG, "uninstallation of tts app failed.");
                pm.onWearableAppUninstallResultReceived(deviceId, packageName, 5, 2);
            }
            }

        }else if(fromwhere == 6){

            ed = prefs_uninstallFromWhere.edit();
            ed.remove(packageName);
            ed.apply();

            if(isWGTOnlyInstalled){

                if (mICHMHandler != null) {
                    Message unnstallMsg = Message.obtain(mICHMHandler, MESSAGE_UNINSTALL_WGT_ONLY_RESULT);
                    Bundle b = new Bundle();
                    b.putString("packagename", packageName);
                    b.putBoolean("UIUpdateRequired", true);
                    b.putInt("resultcode", 2);
                    unnstallMsg.setData(b);
                    unnstallMsg.sendToTarget();
                } else {
                    Log.d(TAG, "mICHMHandler is null; can't send uninstall message to ICHostManager.");
                }

            }else {

            if(pm != null) {
                Log.d(TAG, "uninstallation of ime app failed.");
                pm.onWearableAppUninstallResultReceived(deviceId, packageName, 6, 2);
            }
            }

        }else if(fromwhere == 0) {
            // Finish-checker path. It finds the provider package, updates the list, and reports or
            // clears data, then wipes the WGT-only records.
            Log.d(TAG, "uninstall from finish checker failed due to consumer uninstall failed");

            ed = prefs_uninstallFromWhere.edit();
            ed.remove(packageName);
            ed.apply();

            // This stays "empty", with appType 0, when no provider record exists. Both values are
            // then passed on as they are.
            hPackageName = "empty";

            SharedPreferences prefs_installed_clock_app = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_clock_app", 0);
            SharedPreferences prefs_installed_wapp_app = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_wapp_app", 0);
            SharedPreferences prefs_installed_font_app = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_font_app", 0);
            SharedPreferences prefs_installed_tts_app = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_tts_app", 0);
            SharedPreferences prefs_installed_ime_app = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_ime_app", 0);
            clockHpackageName = prefs_installed_clock_app.getString(packageName, "empty");
            wappHPackageName = prefs_installed_wapp_app.getString(packageName, "empty");
            fontHPackageName = prefs_installed_font_app.getString(packageName, "empty");
            ttsHPackageName = prefs_installed_tts_app.getString(packageName, "empty");
            imeHPackageName = prefs_installed_ime_app.getString(packageName, "empty");

            // Same clock, wapp, font, tts, ime priority as the fromwhere == 1 branch, with appType
            // 1..5.
            if (!clockHpackageName.equals("empty")) {
                hPackageName = clockHpackageName;
                appType = 1;
            } else if (!wappHPackageName.equals("empty")) {
                hPackageName = wappHPackageName;
                appType = 2;
            } else if(!fontHPackageName.equals("empty")){
                hPackageName = fontHPackageName;
                appType = 3;
            } else if(!ttsHPackageName.equals("empty")){
                hPackageName = ttsHPackageName;
                appType = 4;
            } else if(!imeHPackageName.equals("empty")){
                hPackageName = imeHPackageName;
                appType = 5;
            }

            // _preload must be read here, before it is removed further down in this branch.
            // Reading it afterwards would always give -1.
            appInstallType = wgtOnly_prefs.getInt(packageName + "_preload", -1);

            boolean isProviderWasInstalled;

            // Only install types 3, 5, 6 and 7 count as having had a provider. The -1 default
            // counts as no provider.
            if(appInstallType == 6 || appInstallType == 3 || appInstallType == 5 || appInstallType == 7) {
                isProviderWasInstalled = true;
            }else {
                isProviderWasInstalled = false;
            }

            Log.d(TAG,"handleWappsUninstallFailure(), isProviderWasInstalled = "+isProviderWasInstalled);

            // The list is updated before any result is sent or data cleared, whatever appType was
            // found.
            updateAppListOnUninstalled(0,packageName,appType,deviceId);

            // A WGT-only package with no provider gets a failure result (resultcode 2) and no
            // provider cleanup. Every other case clears the data for hPackageName, even when it is
            // "empty".
            if(isWGTOnlyInstalled == true && isProviderWasInstalled == false) {
                Log.d(TAG, "wgtOnly app uninstallation fail as no consumer exists; so no need to uninstall.");
                if (mICHMHandler != null) {
                    Message unnstallMsg = Message.obtain(mICHMHandler, MESSAGE_UNINSTALL_WGT_ONLY_RESULT);
                    Bundle b = new Bundle();
                    b.putString("packagename", packageName);
                    b.putBoolean("UIUpdateRequired", true);
                    b.putInt("resultcode", 2);
                    unnstallMsg.setData(b);
                    unnstallMsg.sendToTarget();
                } else {
                    Log.d(TAG, "mICHMHandler is null; can't send uninstall message to ICHostManager.");
                }
            }else{
                removeWgtData(deviceId, hPackageName, false);
            }

            // Runs after the branch above, so WGT-only records are cleared in both cases.
            if(isWGTOnlyInstalled == true){

                removeWgtData(deviceId, packageName, true);

                previous_Preload = wgtOnly_prefs.getInt(packageName + "_previous_preload", -1);
                appUpdateVersionName = wgtOnly_prefs.getString(packageName + "_appUpdateVersionName", null);
                appUpdateVersion = wgtOnly_prefs.getString(packageName + "_appUpdateVersion", null);

                SharedPreferences.Editor wgtOnly_Editor = wgtOnly_prefs.edit();

                wgtOnly_Editor.remove(packageName + "_appId");
                wgtOnly_Editor.remove(packageName + "_appVersion");
                wgtOnly_Editor.remove(packageName + "_appVersionName");
                wgtOnly_Editor.remove(packageName + "_isNew");
                wgtOnly_Editor.remove(packageName + "_preload");
                wgtOnly_Editor.remove(packageName + "_installedAppName");
                if(previous_Preload != -1)
                    wgtOnly_Editor.remove(packageName + "_previous_preload");
                if(appUpdateVersionName != null)
                    wgtOnly_Editor.remove(packageName + "_appUpdateVersionName");
                if(appUpdateVersion != null)
                    wgtOnly_Editor.remove(packageName + "_appUpdateVersion");

                wgtOnly_Editor.apply();
            }
        }
    }


	
	/**
	 *  Update the installed-app shared prefs and the app list file after an uninstall.
	 *
	 * @param uninstallRequestType  kind of uninstall request; shared prefs are only updated for 0, 1 and 7
	 * @param bPackageName   target app's packageName
	 * @param packageType   group of the app (1/6 clock, 2 wapp, 3 font, 4 tts, 5 ime)
	 * @param deviceId   id of the wearable device
	 */
	public void updateAppListOnUninstalled(int uninstallRequestType, String bPackageName, int packageType, String deviceId) {
		Log.i(TAG,"updateAppListOnUninstalled() - uninstallRequestType : "+uninstallRequestType+" / bPackageName : "+bPackageName+" / packageType : "+packageType );

	
			// The model name prefixes each installed-app pref file, e.g. model "M" with type 4
			// opens "M_bnr_installed_tts_app".
			String mTargetModel = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
			
			// Shared prefs are touched only for request types 0, 1 and 7, but the applist.xml step
			// below runs for every request type.
			if( uninstallRequestType == 1|| uninstallRequestType ==0|| uninstallRequestType ==7 ){
				SharedPreferences	prefs_installed_app = null;

				// Types 1 and 6 share the clock pref file. Any other type leaves
				// prefs_installed_app null, so no pref is changed.
				switch (packageType){
					//update shared-pref : bnr_installed_ime_app
					case 5:
						prefs_installed_app  = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(mTargetModel+"_"+"bnr_installed_ime_app", 0);
						break;
					//update shared-pref : bnr_installed_tts_app
					case 4:
						prefs_installed_app  = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(mTargetModel+"_"+"bnr_installed_tts_app", 0);
						break;
					//update shared-pref : bnr_installed_font_app
					case 3:
						prefs_installed_app  = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(mTargetModel+"_"+"bnr_installed_font_app", 0);
						break;
					//update shared-pref : bnr_installed_wapp_app
					case 2:
						prefs_installed_app  = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(mTargetModel+"_"+"bnr_installed_wapp_app", 0);
						break;
					//update shared-pref : bnr_installed_clock_app
					case 1:
					case 6:
						prefs_installed_app  = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(mTargetModel+"_"+"bnr_installed_clock_app", 0);
						break;
					default:
						Log.d(TAG , "HandleWappsInstallResultResponse()-->No need to update shared pref for an unknown group-app.");
						break;
				} 
				
				if(prefs_installed_app != null){
					// The value stored under the package name is itself a key, and both entries
					// are removed. The "empty" default marks a package that has no entry, and such
					// a package is skipped.
					String hPackageName = prefs_installed_app.getString(bPackageName, "empty");
					if(hPackageName.equals("empty")){
						Log.d(TAG , "updateAppListOnUninstalled(), shared pref for "+hPackageName+" can not be updated.");
					}else{
						SharedPreferences.Editor ed_installed_app = prefs_installed_app.edit();
						ed_installed_app.remove(hPackageName);
						ed_installed_app.remove(bPackageName);

						// multi master slave
						String masterAppPackageName = prefs_installed_app.getString(bPackageName+"_master_app_packagename", "empty");
						if(!masterAppPackageName.equals("empty")){
							//update shared pref
							ed_installed_app.remove(bPackageName+"_master_app_name") ;
							ed_installed_app.remove(bPackageName+"_slave_app_name") ;
							ed_installed_app.remove(bPackageName+"_master_app_packagename") ;
							ed_installed_app.remove(bPackageName+"_master_app_deeplink") ;
							ed_installed_app.remove(masterAppPackageName+"_consumer_packagename") ;
						} 
                        //update shared-pref
						ed_installed_app.apply();
						Log.d(TAG , "updateAppListOnUninstalled(), updated shared pref for "+hPackageName);
					}
				}
			}
			
			//update applist.xml (clock apps have no list file here)
			if (packageType != 1
					&& packageType != 6) {
				String applistFileName =null;
				switch (packageType){
				case 5:
					applistFileName = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "imelist.xml",deviceId);
					break;
				case 4:
					applistFileName = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "ttslist.xml",deviceId);
					break;
				case 3:
					applistFileName = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "fontlist.xml",deviceId);
					break;
				case 2:
					applistFileName = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "wapplist.xml",deviceId);
					break;
				default:
					Log.d(TAG , "HandleWappsInstallResultResponse()-->No need to update applist.xml for an unknown group-app.");
					break;
					} 
				
				if(applistFileName !=null){
					InputStream is = null;
					try {
						File xmlFile = new File(applistFileName);
						is = new BufferedInputStream(new FileInputStream(xmlFile));
					
						DocumentBuilderFactory dbFactory;
						DocumentBuilder dBuilder;
						Document doc;
					
						dbFactory = DocumentBuilderFactory.newInstance();
						dBuilder = dbFactory.newDocumentBuilder();
						doc = dBuilder.parse(is);
						// The count is cached below. This is valid because no node is removed
						// until the searches over this list are done.
						NodeList nodelist = doc.getElementsByTagName("item");
						Log.d(TAG , "updateAppListOnUninstalled() - path : "+applistFileName+" / nodelist_count : "+nodelist.getLength());
						
						Element uninstalledElement = null;
						
						int nodelist_count = nodelist.getLength();
						// Only the first item whose PackageName matches is handled. Later
						// duplicates stay in the file.
						for (int i = 0; i < nodelist_count; i++) {
							Element appinfo = (Element) nodelist.item(i);
							Node pkgName = appinfo.getElementsByTagName("PackageName").item(0);
							String packageName = (pkgName == null) ? null : pkgName.getTextContent();

			        		// Items without a PackageName give null here and never match.
			        		if ( bPackageName.equals(packageName) ) {
			        			uninstalledElement = appinfo;
			        			break;
			        		}
						}
						// The node is removed by default. Only a pre-listed TTS app keeps its
						// node.
						boolean needToRemoveUninstalledAppNode = true;
						if (uninstalledElement != null) {

									switch (packageType){
									case 5:
										Node shownStatusNode = uninstalledElement.getElementsByTagName("IsShown").item(0);
										// When the removed IME was the shown one, the default IME
										// from bnr_deviceinfo is marked shown instead. Nothing is
										// marked when that default is unset or not listed.
										boolean isUninstalledAppShown = (shownStatusNode == null) ? false : ( "true".equals(shownStatusNode.getTextContent()) ? true : false);
										if (isUninstalledAppShown) {
											SharedPreferences deviceinfoPref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bnr_deviceinfo", 0);
											String defaultIMEClassName = deviceinfoPref.getString("DEFAULT_IME_CLASSNAME", null);
											Log.d(TAG, "updateAppListOnUninstalled(), idle ime was removed and default ime class: "+defaultIMEClassName);
											if (defaultIMEClassName != null) {
												// This search runs before the removal, so the
												// uninstalled item itself can match and then be
												// dropped.
												for (int i = 0; i < nodelist_count; i++) {
													Element appinfo = (Element) nodelist.item(i); 
													Node classNameNode = appinfo.getElementsByTagName("ClassName").item(0);
													String className = (classNameNode == null) ? null : classNameNode.getTextContent();
													if ( defaultIMEClassName.equals(className) )  {
														Node shownStatus = appinfo.getElementsByTagName("IsShown").item(0);
														// An IsShown tag is created when the matching item
														// has none.
														if (shownStatus == null) {
															shownStatus = doc.createElement("IsShown");
															appinfo.appendChild(shownStatus);
															Log.d(TAG, "updateAppListOnUninstalled()-->IsShown tag was added for app: "+ bPackageName);
														}
														shownStatus.setTextContent("true");
														Log.d(TAG, "updateAppListOnUninstalled(), default ime-->set shown status to true");
														break;
													}
												}
											}
										}
										break;
									case 4:
										SharedPreferences prefs_ttsapps = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(mTargetModel+"_"+"bnr_installed_tts_app", 0);
										// A missing flag counts as "true", so the node is kept and
										// marked not installed. The flag is removed either way.
										String flag = prefs_ttsapps.getString(bPackageName+"_pre_list_flag", "true");
										// pre-listed apps stay in the list and are only marked as not installed
										needToRemoveUninstalledAppNode = "false".equals(flag);
										SharedPreferences.Editor ed_ttsapps = prefs_ttsapps.edit();
										ed_ttsapps.remove(bPackageName+"_pre_list_flag");
										ed_ttsapps.apply();
										if (!needToRemoveUninstalledAppNode) {
											Node installedNode = uninstalledElement.getElementsByTagName("IsInstalled").item(0);
											// An IsInstalled tag is created when the item has
											// none.
											if (installedNode == null) {
												installedNode = doc.createElement("IsInstalled");
												uninstalledElement.appendChild(installedNode);
												Log.d(TAG, "updateAppListOnUninstalled()-->IsInstalled tag was added for app: "+ bPackageName);
											}
											installedNode.setTextContent("false");
											Log.d(TAG, "updateAppListOnUninstalled()-->IsInstalled tag was set to false for app: "+ bPackageName);
										}
										break;
									case 3:
										// Same fallback as the IME case, but items are matched by
										// FamilyName against DEFAULT_FONT_FAMILYNAME.
										Node shownStatusNode1 = uninstalledElement.getElementsByTagName("IsShown").item(0);
										boolean isUninstalledAppShown1 = (shownStatusNode1 == null) ? false : ( "true".equals(shownStatusNode1.getTextContent()) ? true : false);
										if (isUninstalledAppShown1) {
											SharedPreferences deviceinfoPref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bnr_deviceinfo", 0);
											String defaultFontFamilyName = deviceinfoPref.getString("DEFAULT_FONT_FAMILYNAME", null);
											Log.d(TAG, "updateAppListOnUninstalled(), idle font was removed and default font family: "+defaultFontFamilyName);
											if (defaultFontFamilyName != null) {
												for (int i = 0; i < nodelist_count; i++) {
													Element appinfo = (Element) nodelist.item(i); 
													Node familyNameNode = appinfo.getElementsByTagName("FamilyName").item(0);
													String familyName = (familyNameNode == null) ? null : familyNameNode.getTextContent();
													if ( defaultFontFamilyName.equals(familyName) )  {
														Node shownStatus = appinfo.getElementsByTagName("IsShown").item(0);
														if (shownStatus == null) {
															shownStatus = doc.createElement("IsShown");
															appinfo.appendChild(shownStatus);
															Log.d(TAG, "updateAppListOnUninstalled()-->IsShown tag was added for app: "+ bPackageName);
														}
														shownStatus.setTextContent("true");
														Log.d(TAG, "updateAppListOnUninstalled(), default clock-->set shown status to true");
														break;
													}
												}
											}
										}
										break;
									case 2:
										break;
									default:
										Log.d(TAG , "updateAppListOnUninstalled()-->No need to update nodes in applist.xml for an unknown group-app.");
										break;
									}
								
								if (needToRemoveUninstalledAppNode){
									uninstalledElement.getParentNode().removeChild(uninstalledElement);
								}
							
						}
						
						// The document is written back even when no item matched. It overwrites
						// the file while the input stream is still open until the finally block.
						TransformerFactory transfactory = TransformerFactory.newInstance();
		                Transformer transformer = transfactory.newTransformer();
		                DOMSource doms = new DOMSource(doc);
		                StreamResult stream = new StreamResult(xmlFile);
		                transformer.transform(doms, stream);
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (TransformerException te) {
						te.printStackTrace();
					} catch (DOMException de) {
						de.printStackTrace();
					} catch (SAXException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					} finally {
						if(is != null) {
							try {
								is.close();
							} catch (IOException e) { 
								e.printStackTrace();
							}
						}
					}
				}
			}
			manageSetup(packageType , deviceId);
	}
	

	/**
	 * Get the path for internal root for particular device type
	 */
	public static String getInternalPathForDeviceType(Context mContext, String deviceID) 
	{
		// The result always ends with a separator, e.g. files dir "/d/files" and device type "T"
		// give "/d/files/T/".
		String internalPathForDeviceType = getInternalFilePath(mContext) + File.separator + StatusUtils.getDeviceType(deviceID) + File.separator;

		Log.i(TAG, "getInternalPathForDeviceType " + internalPathForDeviceType ); 
		return internalPathForDeviceType;
	}
  
	
	/**
	 * Get the path for internal root for the data folder.
	 */
	public static String getInternalFilePath(Context mContext)
	{
        // The path comes from the encryption context, not the plain app context.
        return FileEncryptionUtils.getEncryptionContext(mContext).getFilesDir().getPath();
	}

    /**
     * Replays each stored install request to the wearable. A request that can't produce a consumer
     * file is dropped from the stored set along with all its keys. Every edit goes through one
     * editor and is applied once at the end.
     */
    private void handleReservedAppInstallation(String deviceID) throws RemoteException {
        Log.d(TAG, "handleReservedAppInstallation()");

        SharedPreferences prefsInstallChecker;

        prefsInstallChecker = HMApplication.getAppContext().getSharedPreferences(
                 "dummy_apk_installed",
                Context.MODE_PRIVATE);

        // Android does not allow the set returned by getStringSet to be modified. The loop below
        // removes entries from the copy while iterating the original, which also avoids a
        // ConcurrentModificationException.
        Set<String> set_origin = prefsInstallChecker.getStringSet("requestId", new HashSet<String>());
        Set<String> set_update = new HashSet<String>();

        for(String name : set_origin) {
            Log.d(TAG, "name: " + name +" in [set_origin] update to [set_update]");

            set_update.add(name);
        }

        IPackageManager pm = getPMInstance(deviceID);

        int countInstalled = set_update.size();
        Log.d(TAG, "handleReservedAppInstallation(), dummy count = " + countInstalled);

        // With no stored requests, the preferences are left untouched.
        if( countInstalled > 0) {

            Editor ed = prefsInstallChecker.edit();

            String prevFilePath;
            String consumerPath;
            String signatureFilePath;
            String realConsumerPath;
            String realSignatureFilePath;

            for (String requestId : set_origin) {

                // A path still stored here belongs to an earlier attempt. That file is deleted
                // before a new consumer file is made for the same request.
                prevFilePath = prefsInstallChecker.getString(requestId + "_filepath", "empty");
                if (!prevFilePath.equals("empty")) {
                    Log.d(TAG, "Consumer file was not deleted as processDisconnected() was called before saving app data.");
                    File f = new File(prevFilePath);
                    if(f.exists() && !f.delete()) {
                        Log.d(TAG, "handleReservedAppInstallation(), Unable to delete previously used consumer file.");
                    }
                }

                // hpackageName + backupFilePath + signatureFilePath
                String hPackageName = prefsInstallChecker.getString(requestId, "empty");
                String backupFilePath = prefsInstallChecker.getString(requestId + "_backup_filepath","empty");
                signatureFilePath = null;
                realSignatureFilePath = null;
                consumerPath = null;
                realConsumerPath = null;

                // With a null pm, consumerPath stays null, so the request falls into the cleanup
                // branch below.
                if (pm != null) {
                    String deviceType = pm.getDeviceType(deviceID);

                    consumerPath = pm.saveConsumerApp(deviceID, hPackageName, null);

                    signatureFilePath = pm.getSignatureFilePath(hPackageName, deviceType);
                    realSignatureFilePath = pm.getTemporaryPath(deviceType, signatureFilePath, "signature.zip");
                }

                else {
                    Log.d(TAG, "handleReservedAppInstallation(), PackageManager instance is null.");
                }

                Log.d(TAG, "Signature file path for " + hPackageName + ": " + realSignatureFilePath);

                // A signature path means the consumer file is repacked together with the
                // signature. Without one, the saved consumer file is sent as is.
                if ((pm != null) && (consumerPath != null)) {
                    if (realSignatureFilePath != null) {
                        realConsumerPath = pm.saveCompressedConsumerApp(consumerPath, realSignatureFilePath, 3);
                    }
                    else {
                        Log.d(TAG, "Other than wgtInApk Installation case: " + hPackageName);
                        realConsumerPath = consumerPath;
                    }
                    Log.d(TAG, "Consumer file path for " + hPackageName + ": " + realConsumerPath);

                    if (realConsumerPath != null) {

                        // The new "_from" value and file path are staged so that a later
                        // disconnect can find and delete this file.
                        ed.remove(requestId + "_from");
                        ed.putInt(requestId + "_from", 2);
                        ed.remove(requestId + "_filepath");
                        ed.putString(requestId + "_filepath", realConsumerPath);

                        requestInstallApkToWearable(requestId, deviceID, realConsumerPath, null, 2);

                    }
                    else {
                        Log.d(TAG, "handleReservedAppInstallation(), Consumer path is null for requestId: " + requestId);
                    }
                }
                else {
                    Log.d(TAG, "dummy apk uninstalled before install watch-side installation, do nothing.");

                    set_update.remove(requestId);

                    ed.remove(hPackageName);
                    ed.remove(requestId);
                    ed.remove(requestId + "_from");
                    ed.remove(requestId + "_filepath");
                    ed.remove(requestId + "_isNew");
                    ed.remove(requestId + "_master_app_name");
                    ed.remove(requestId + "_master_app_packagename");
                    ed.remove(requestId + "_master_app_deeplink");
                    ed.remove(requestId + "_backup_filepath");

                    // signatureFilePath is null whenever pm was null, so this key is then left in
                    // place.
                    if (signatureFilePath != null && !signatureFilePath.equals("empty")) {
                        ed.remove(requestId + "_signature_filepath");
                    }
                    if (!backupFilePath.equals("empty")) {
                        Log.d(TAG, "handleReservedAppInstallation() backupFilePath :" + backupFilePath);
                        ed.remove(requestId + "_backup_filepath");
                    }

                    // Passing false removes the signature data rather than the wgt data.
                    removeWgtData(deviceID, hPackageName, false);

                    if (realSignatureFilePath != null) {
                        File f = new File(realSignatureFilePath);
                        if(f.exists() && !f.delete()) {
                            Log.d(TAG, "handleReservedAppInstallation(), Unable to delete temporary signature file.");
                        }
                    }
                    else {
                        Log.d(TAG, "handleReservedAppInstallation(), No need to delete temporary signature file.");
                    }
                }
            }

            // Replaces the stored set with the copy, minus any requests dropped above.
            ed.putStringSet("requestId", set_update);
            ed.apply();

        }

    }

    /**
     * Removes the stored wgt data when isWgtOnly is true, otherwise the signature data. A null pm
     * counts as a failure and is only logged.
     */
    public void removeWgtData(String deviceId, String packageName, boolean isWgtOnly) {
        Log.d(TAG, "removeWgtData(" + packageName + ", " + isWgtOnly + ")");
        IPackageManager pm = getPMInstance(deviceId);

        boolean result = false;

        if (pm != null) {
            if (isWgtOnly) {
                result = pm.removeWgtFromTizenData(packageName);
            } else {
                result = pm.removeSignFromTizenData(packageName);
            }
        } else {
            Log.d(TAG, "PackageManager instance is null.");
        }

        if (result) {
            Log.d(TAG, "Tizen file deleted for " + packageName);
        } else {
            Log.d(TAG, "Fialed to delete tizen file for " + packageName);
        }
    }

    /**
     * Sends an uninstall request again for every package still listed as unfinished. The target is
     * the connected device of type "Gear", not the deviceid argument.
     */
    private void handleReservedAppUninstallation(String deviceid) {
        Log.d(TAG, "handleReservedAppUninstallation()");

        SharedPreferences prefsUninstallChecker;

        prefsUninstallChecker = HMApplication.getAppContext().getSharedPreferences(
                "bside_uninstall_finish_checker",
                Context.MODE_PRIVATE);

        Set<String> uninstallset = prefsUninstallChecker.getStringSet("packageName", new HashSet<String>());
        int count = uninstallset.size();
        Log.d(TAG, "check reserved uninstallation count = " + count);

        if(count > 0){
            String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            for (String packageName : uninstallset) {
                Log.d(TAG,"sap connected again, try to uninstall " + packageName + " from B-device.");
                requestUninstallAppToWearable(deviceID,packageName,0);
            }
        }

    }

    /**
     * Settles every pending install and uninstall when the link to deviceId drops, then reports
     * the disconnect. The reporting calls at the end run even when nothing was pending.
     */
    public void processDisconnected(String deviceId) {
        Log.d(TAG, "processDisconnected(" + deviceId + ")");

        SharedPreferences prefs = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(
                "dummy_apk_installed",
                Context.MODE_PRIVATE);

        // These preferences come from the encryption context, while handleReservedAppInstallation
        // reads "dummy_apk_installed" through the plain app context.
        Set<String> set = prefs.getStringSet("requestId", new HashSet<String>());
        String requestId;
        String hPackageName;
        String filePath;
        String signaturePath;
        String backupFilePath;

        String modelName = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        IPackageManager pm = getPMInstance(deviceId);

        boolean isWGTOnlyInstalled = false;
        boolean isProviderAppInstalled = false;
        boolean isNew;

        int installedDummyCount = set.size();
        Log.d(TAG, "processDisconnected(), Install dummy count = " + installedDummyCount);

        if( installedDummyCount > 0) {
            // Copy of the stored set, because the set from getStringSet must not be modified.
            Set<String> set_update = new HashSet<String>();

            for(String name : set) {
                Log.d(TAG, "processDisconnected()-->name: " + name +" in [set_origin] updating to [set_update]");
                set_update.add(name);
            }


            Editor edInstalled = prefs.edit();

            for (Iterator<String> iter = set.iterator(); iter.hasNext();) {

                requestId = iter.next();
                // A request with no stored origin is treated as origin 2, the value
                // handleReservedAppInstallation writes.
                int from = prefs.getInt(requestId + "_from", 2);

                hPackageName = prefs.getString(requestId, "empty");

                //consumer path
                filePath = prefs.getString(requestId + "_filepath","empty");
                signaturePath = prefs.getString(requestId + "_signature_filepath", "empty");
                backupFilePath = prefs.getString(requestId + "_backup_filepath","empty");

                // Wgt-only requests are recognised only by this URL prefix on the stored package
                // name. The provider-app branch below applies only when that package is installed
                // on the phone.
                isWGTOnlyInstalled = hPackageName.startsWith("http://yourdomain/");

                isProviderAppInstalled = CommonUtils.isInstalledApplication(HMApplication.getAppContext(), hPackageName);

                Log.d(TAG, "processDisconnected()-->sInstallFileTransferFlag = "+ sInstallFileTransferFlag);

                Log.d(TAG, "processDisconnected()-->isWGTOnlyInstalled = "+ isWGTOnlyInstalled + "isProviderAppInstalled="+ isProviderAppInstalled);

                if (isWGTOnlyInstalled && ((isProviderAppInstalled ==false))) {
                    Log.d(TAG, "wgt-only case while SAP/BT disconnected and installation request: from = " + from);

                    // The flag picks the notice: three results when the consumer file was already
                    // sent, or one failure message when it was not. Both need mInstallHandler.
                    if (sInstallFileTransferFlag) {
                        Log.d(TAG, "wgt-only case while SAP/BT disconnected after consumer was sent to B side");

                        if (mInstallHandler != null) {
                            Log.d(TAG, "wgt-only - Informing app store  where consumer file was sent.");

                            if (pm != null){
                                pm.sendResultToSamsungApps(mInstallHandler, requestId, null, filePath, 0, 1987);
                                pm.sendResultToSamsungApps(mInstallHandler, requestId, null, null, 1, 1982);
                                pm.sendResultToSamsungApps(mInstallHandler, requestId, null, null, 1, 1981);
                            }
                        }
                        else {
                            Log.d(TAG, "Unable to inform SamsungApps client regarding connection lost and file has been sent.");
                        }

                    }
                    else {
                        Log.d(TAG, "wgt-only case while SAP/BT disconnected before consumer was sent to B side");

                        if (mInstallHandler != null) {
                            Log.d(TAG, "wgt-only - Informing app store where consumer file was not sent yet.");

                            mInstallHandler.obtainMessage(1983, -1002, -1).sendToTarget();
                        }
                        else {
                            Log.d(TAG, "Unable to inform SamsungApps client regarding file could not be sent due to connection lost.");
                        }
                    }

                    // A wgt-only request is dropped completely and applied right away, together
                    // with its "_skipDeepLink" entry in the per-model wgt-only preferences.
                    edInstalled.remove(requestId);
                    edInstalled.remove(hPackageName);
                    edInstalled.remove(requestId + "_from");
                    edInstalled.remove(requestId + "_isNew");
                    edInstalled.remove(requestId + "_master_app_name");
                    edInstalled.remove(requestId + "_master_app_packagename");
                    edInstalled.remove(requestId + "_master_app_deeplink");

                    edInstalled.remove(requestId + "_filepath");
                    if (!signaturePath.equals("empty")) {
                        edInstalled.remove(requestId + "_signature_filepath");
                    }
                    if (!backupFilePath.equals("empty")) {
                        edInstalled.remove(requestId + "_backup_filepath");
                    }

                    edInstalled.apply();

                    SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_wgt_only_app",
                            Context.MODE_PRIVATE);

                    Editor ed = pref.edit();

                    ed.remove(requestId + "_skipDeepLink");

                    ed.apply();
                }
                else if (isProviderAppInstalled) {

                    Log.d(TAG, "wgt-in-apk case while SAP/BT disconnected and installation request: from = " + from);
                    boolean isNeedToNotifyUser = true;

                    // For origin 1, telling the app store stands in for the user notification. The
                    // broadcast below is sent only when there was no handler for that notice and
                    // the transfer flag is false.
                    if (from == 1) {
                        if (mInstallHandler != null) {
                            Log.d(TAG, "wgt-in-apk - Informing app store where SAP/BT disconnected after consumer file was sent.");

                            mInstallHandler.obtainMessage(1983, -1002, -1).sendToTarget();
                            isNeedToNotifyUser = false;
                        }
                        else {
                            Log.d(TAG, "Unable to inform SamsungApps client regarding file could not be sent due to connection lost.");
                        }
                    }

                    Log.d(TAG, "processDisconnected()-->isNeedToNotifyUser = "+ isNeedToNotifyUser);
                    if (!sInstallFileTransferFlag && isNeedToNotifyUser) {

                        // If "_isNew" was never stored, the install-failed text is used instead of
                        // the update-failed text.
                        isNew = prefs.getBoolean(requestId + "_isNew", true);

                        String noti = HMApplication.getAppContext().getString((isNew) ? R.string.install_fail_dueto_connection_lost : R.string.update_fail_dueto_connection_lost);

                        Log.d(TAG, "Show disconnect notification: " + noti);

                        Bundle bun = new Bundle();
                        bun.putString("notiMessage", noti);

                        Intent popupIntent = new Intent("com.samsung.android.gear2plugin.ACTION_INSTALL_FAIL_CONNECTION_LOST");
                        popupIntent.putExtras(bun);
                        BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), popupIntent);
                    }

                    //fail case, delete this file.
                    filePath = prefs.getString(requestId + "_filepath", "empty");
                    Log.d(TAG, "Installation failed due to sap disconnected, filePath = " + filePath);
                    File file = new File(filePath);

                    if (file.exists()) {
                        if (file.delete()) {
                            Log.d(TAG, filePath + " deleted.");
                        } else {
                            Log.d(TAG, filePath + " could not be deleted.");
                        }
                    }
                }
                else {
                    Log.d(TAG, "processDisconnected(), Invalid app type installation.");
                }
                // The path key is staged for removal for every request, including ones that
                // matched no branch.
                edInstalled.remove(requestId + "_filepath");

            }
            edInstalled.putStringSet("packageName", set_update);

            edInstalled.apply();

        }

        // Called whenever pm exists, even if nothing was pending.
        if (pm != null) {
            pm.autoUpdateInstallResponse("", 0, 2);
        }

        /* check bside_uninstall_finish_checker */
        SharedPreferences prefsUninstallChecker;

        prefsUninstallChecker = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bside_uninstall_finish_checker",
                Context.MODE_PRIVATE);

        Set<String> uninstallset = prefsUninstallChecker.getStringSet("packageName", new HashSet<String>());
        int notUninstalledCount = uninstallset.size();

        Log.d(TAG, "processDisconnected(), bside_uninstall_finish_checker count = " + notUninstalledCount);

        // Pending uninstalls trigger a single app store message, then each listed package is
        // looked at for a phone-side provider app.
        if(notUninstalledCount > 0) {

            if (mInstallHandler != null) {
                mInstallHandler.obtainMessage(2502, -1002, -1).sendToTarget();
            } else {
                Log.d(TAG, "Unable to inform SamsungApps client regarding Uninstall request not be sent due to connection lost.");
            }

            /* add sleep for 500 ms */
            try {
                // Blocks the calling thread for 500 ms before any uninstall screen is launched. An
                // interrupt only ends the wait early.
                Thread.sleep(500L);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            SharedPreferences prefsUninstallFrom = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("uninstall_from_where",
                    Context.MODE_PRIVATE);

            for (String bPackageName : uninstallset) {

                // The origin value picks the per-model preference file that maps the wearable
                // package to its phone package. For example, 4 reads
                // "<model>_bnr_installed_font_app". A missing entry reads as 0, which leaves
                // hPackageName as "empty", so nothing is uninstalled.
                int fromwhere = prefsUninstallFrom.getInt(bPackageName, 0);

                hPackageName = "empty";
                switch (fromwhere)
                {
                case 2: // clocks
                    SharedPreferences prefsInstalledClock = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_clock_app",
                            Context.MODE_PRIVATE);

                    hPackageName = prefsInstalledClock.getString(bPackageName, "empty");
                    Log.d(TAG, "processDisconnected(), check pref installed_clock_app "+ hPackageName);
                     break;
                case 3:
                    SharedPreferences prefsInstalledWapp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_wapp_app",
                            Context.MODE_PRIVATE);

                    hPackageName = prefsInstalledWapp.getString(bPackageName, "empty");
                    Log.d(TAG, "processDisconnected(), check pref installed_wapp_app "+ hPackageName);
                     break;
                case 4:
                    SharedPreferences prefsInstalledFont = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_font_app",
                            Context.MODE_PRIVATE);

                    hPackageName = prefsInstalledFont.getString(bPackageName, "empty");
                    Log.d(TAG, "processDisconnected(), check pref installed_font_app "+ hPackageName);
                     break;
                case 5:
                    SharedPreferences prefsInstalledTTSapp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_tts_app",
                            Context.MODE_PRIVATE);

                    hPackageName = prefsInstalledTTSapp.getString(bPackageName, "empty");
                    Log.d(TAG, "processDisconnected(), check pref installed_tts_app "+ hPackageName);
                     break;
                case 6:
                    SharedPreferences prefsInstalledIMEapp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_ime_app",
                            Context.MODE_PRIVATE);

                    hPackageName = prefsInstalledIMEapp.getString(bPackageName, "empty");
                    Log.d(TAG, "processDisconnected(), check pref installed_ime_app "+ hPackageName);
                     break;
                default:
                    Log.d(TAG, "No need to find provider packageName for app " + bPackageName);
                     break;
                }

                SharedPreferences wgtOnlyPref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_wgt_only_app",
                        Context.MODE_PRIVATE);

                String dummyPackageName = wgtOnlyPref.getString(bPackageName + "_appId", "empty");
                if(!dummyPackageName.equals("empty")) {
                    isWGTOnlyInstalled = true;
                }
                else {
                    isWGTOnlyInstalled = false;
                }

                // A missing "_preload" reads as -1, which never asks for the provider to be
                // removed.
                int appInstallType = wgtOnlyPref.getInt(bPackageName + "_preload", -1);

                boolean isNeedToUninstallProvider = false;

                if(appInstallType == 6 || appInstallType == 3 || appInstallType == 5 ||
                        appInstallType == 7) {
                    isNeedToUninstallProvider = true;
                }

                Log.d(TAG, "processDisconnected(), isNeedToUninstallProvider = "+ isNeedToUninstallProvider);

                // Wgt-only packages keep their phone app unless their preload type is 3, 5, 6 or
                // 7.
                if(isWGTOnlyInstalled && !isNeedToUninstallProvider) {
                    continue;
                }


                if (!hPackageName.equals("empty")) {
                    Log.d(TAG, "processDisconnected(), uninstalling provider app: "+hPackageName + " (by launching uninstall intent)");

                    Uri packageURI = Uri.parse("package:"+hPackageName);
                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                    // Needed because the activity is started from the application context rather
                    // than from an activity.
                    uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // If no activity can handle the intent, the error is caught so the remaining
                    // packages are still processed.
                    try {
                        HMApplication.getAppContext().startActivity(uninstallIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Log.d(TAG, "processDisconnected(), invalid hPackageName during uninstallation.");
                }
            }
        }

        sendConnectionInfoToAppstore(HMApplication.getAppContext(), deviceId, "disconnected");
        sendConnectionInfoToExternal(HMApplication.getAppContext(), deviceId, "disconnected");
    }

    /**
     * Starts a wearable status sync, then refreshes the setup data for one package type. The types
     * are not passed through unchanged: 3, 4 and 5 become 8, 9 and 10, while 1, 2 and 6 keep their
     * value. Any other type only logs.
     */
    private void manageSetup(int packageType, String deviceId) {
        Log.d(TAG,"manageSetup("+packageType+", " + deviceId + ")");

        SetupManager setupManager = ManagerUtils.getSetupMgr(deviceId);
        String deviceType = StatusUtils.getDeviceType(deviceId);

        // Sent before the null checks, so the sync is requested even when no refresh follows.
        ConnectionExchangeJSONReceiver.getInstance().requestGetWearableStatus("sync", deviceId);

        if (setupManager != null && deviceType != null) {
            switch (packageType) {
            case 1:
                Log.d(TAG,"Refreshing Clocks...");
                setupManager.manageSetupInfo(1);
                break;
            case 2:
                Log.d(TAG, "Refreshing MyApps...");
                setupManager.manageSetupInfo(2);
                break;
            case 3:
                Log.d(TAG, "Refreshing Fonts...");
                setupManager.manageSetupInfo(8);
                break;
            case 4:
                Log.d(TAG, "Refreshing TTS...");
                setupManager.manageSetupInfo(9);
                break;
            case 5:
                Log.d(TAG, "Refreshing IME...");
                setupManager.manageSetupInfo(10);
                break;
            case 6:
                Log.d(TAG,"Refreshing Clocks without idle clock sync...");
                setupManager.manageSetupInfo(6);
                break;
            default:
                Log.d(TAG, "No need to sync data and refresh apps...");
                break;
            }
        }
        else {
            Log.e(TAG, "SetupManager instance is null or, deviceType is invalid.");
        }
    }

    private void handleInstallHostAppRequest(JSONObject data, String deviceID) {
        String[] tempStringspmDeeplinkURL;
        Log.d(TAG, "handleInstallHostAppRequest()");

        Msg msg = PMMessage.MGR_INSTALL_HOST_APP_REQ;
        String mPkagName = (String) JSONUtil.fromJSON(data, "pkg_name");
        String mDeeplinkURL = (String) JSONUtil.fromJSON(data, "deeplink_url");
        String mApptype = (String) JSONUtil.fromJSON(data, "download_type");

        String appID = null;

        if (mDeeplinkURL.startsWith("samsungapps://")){
            tempStringspmDeeplinkURL = mDeeplinkURL.split("/");
            appID = tempStringspmDeeplinkURL[tempStringspmDeeplinkURL.length - 1];
            Log.d(TAG, "deeplinkappidparse:" + appID);

            if (CommonUtils.isSamsungDevice()) {
                if (CommonUtils.isDisabledSamsungApps(HMApplication.getAppContext()) == 0) {
                    Intent disablesamsungAppsIntent = new Intent("com.samsung.android.gearOplugin.samsungApps_disabled");
                    BroadcastHelper.sendBroadcast(HMApplication.getAppContext() , disablesamsungAppsIntent);
                    return;
                }
                mDeeplinkURL += "?source=gmfromgear";
            }
        } else if (mDeeplinkURL.startsWith("GearApps://")) {
            Log.d(TAG, "handleInstallHostAppRequest(), GearApps case.");
            openGalaxyAppStoreFromGearStore(mDeeplinkURL, deviceID);
            return;
        }

        Log.d(TAG, "handleInstallHostAppRequest() Response from WMS : mPkagName = " + mPkagName
                + ", mDeeplinkURL = " + mDeeplinkURL + ", mApptype = " + mApptype);

        // block the double execution
        if(System.currentTimeMillis() - nExeTime < 700){
            Log.d(TAG, "handleInstallHostAppRequest blocked doulbe execution:");
            Log.d(TAG, "System.currentTimeMillis() - nExeTime = " +
                    (System.currentTimeMillis() - nExeTime) );
            nExeTime = System.currentTimeMillis();
            JSONObject json = MsgUtil.toJSON(PMMessage.MGR_INSTALL_HOST_APP_RES,
                    deviceID,
                    "true");
            JSONSender.getInstance().sendNotSecureMessage(json.toString());
            return;
        }

        nExeTime = System.currentTimeMillis();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("isGear", true);

        if ("phone".equalsIgnoreCase(mApptype)) { // Phone type
            intent.setData(Uri.parse(mDeeplinkURL));

            if (CommonUtils.isAvailableSamsungAppsVersion(HMApplication.getAppContext(), 4000_00000)) {
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);            }

            try {
                registerWakeUpReceiver();
                CommonUtils.wakeUpScreen(HMApplication.getAppContext());
                HMApplication.getAppContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Log.d(TAG, "menu_samsungapps ActivityNotFoundException");
                Intent nomarketAppExistIntent = new Intent(
                        "com.samsung.android.gearOplugin.nomarketapp_exists");
                BroadcastHelper.sendBroadcast(HMApplication.getAppContext() , nomarketAppExistIntent);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "menu_samsungapps Exception");
            }
        } else {
            if (!CommonUtils.isSamsungDevice()) {
                Log.d(TAG, "Non-Samusng device launching the webstore");

                Intent launchWebStore = new Intent("com.samsung.android.gearOplugin.Launch_WEBSTORE");
                launchWebStore.putExtra("deviceId", deviceID);

                if (appID != null) {
                    launchWebStore.putExtra("appID", appID);
                    Log.d(TAG, "deeplinkappidparse_intentcheck:" + appID);
                }

                if(mDeeplinkURL.contains("categorylist")){
                    tempStringspmDeeplinkURL = mDeeplinkURL.split("/");
                    String categoryID = tempStringspmDeeplinkURL[tempStringspmDeeplinkURL.length - 1];
                    launchWebStore.putExtra("categoryID", categoryID);
                    Log.d(TAG, "deeplinkappidparse_intentcheck:" + categoryID);
                }

                registerWakeUpReceiver();
                CommonUtils.wakeUpScreen(HMApplication.getAppContext());
                BroadcastHelper.sendBroadcast(HMApplication.getAppContext() , launchWebStore);
            } else {
                String gearPlatformVersion = StatusUtils.getGearOSVersion(deviceID);        // gear platform ver
                Log.d(TAG, "Device Platform Version: " + gearPlatformVersion);

                String fakeModel = StatusUtils.getGearFakeModel(deviceID);                // gear model FakeModel
                Log.d(TAG, "Fake model name: " + fakeModel);

                if ("".equals(fakeModel) || "".equals(gearPlatformVersion)) {
                    Log.d(TAG, "do not send the modelName to server.Don't start Samsung Apps Store.");
                    Log.d(TAG, "Essential Information is missing. Don't start Samsung Apps Store.");
                } else {
                    intent.setData(Uri.parse(mDeeplinkURL));
                    intent.putExtra("fakeModel", fakeModel);
                    intent.putExtra("GOSVERSION", gearPlatformVersion);
                    intent.putExtra("type", "watchface");

                    if (CommonUtils.isAvailableSamsungAppsVersion(HMApplication.getAppContext(),
                            4000_00000)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    }

                    try {
                        registerWakeUpReceiver();
                        CommonUtils.wakeUpScreen(HMApplication.getAppContext());
                        HMApplication.getAppContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Log.d(TAG, "menu_samsungapps ActivityNotFoundException");
                        Intent nomarketAppExistIntent = new Intent(
                                "com.samsung.android.gearOplugin.nomarketapp_exists");
                        BroadcastHelper.sendBroadcast(HMApplication.getAppContext() , nomarketAppExistIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "menu_samsungapps Exception");
                    }
                }
            }
        }

        JSONObject json = MsgUtil.toJSON(PMMessage.MGR_INSTALL_HOST_APP_RES,
                deviceID,
                "true");
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    private void openGalaxyAppStoreFromGearStore(String deepLink, String deviceID) {
        Log.d(TAG, "openGalaxyAppStoreFromGearStore()");

        String type = null;
        if (deepLink != null) {
            String[] tempStringspmDeeplinkURL = deepLink.split("/");
            type = tempStringspmDeeplinkURL[tempStringspmDeeplinkURL.length - 1];
            Log.d(TAG, "openGalaxyAppStoreFromGearStore() type : " + type);
        }

        if (CommonUtils.isSamsungDevice()) {
            if (CommonUtils.isDisabledSamsungApps(HMApplication.getAppContext()) == 0) {
                Intent disablesamsungAppsIntent = new Intent(
                        "com.samsung.android.gearOplugin.samsungApps_disabled");
                BroadcastHelper.sendBroadcast(HMApplication.getAppContext() , disablesamsungAppsIntent);
            } else if (type != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                String gearPlatformVersion = StatusUtils.getGearOSVersion(deviceID);        // gear platform ver
                Log.d(TAG, "Device Platform Version: " + gearPlatformVersion);

                String fakeModel = StatusUtils.getGearFakeModel(deviceID);                // gear model FakeModel
                intent.putExtra("fakeModel", fakeModel);
                intent.putExtra("GOSVERSION", gearPlatformVersion);
                Log.d(TAG, "openGalaxyAppStoreFromGearStore() Fake model name: " + fakeModel);

                if ("Watch".equalsIgnoreCase(type)) {
                    Log.d(TAG, "openGalaxyAppStoreFromGearStore() Watch ");
                    intent.putExtra("type", "watchface");
                    if(CommonUtils.isAvailableSamsungAppsVersion(HMApplication.getAppContext() , 4200_00000)){
                        intent.setData(Uri.parse("samsungapps://GearMain/6?source=gmfromgear"));
                        Log.d(TAG, "openGalaxyAppStoreFromGearStore() deeplink : samsungapps://GearMain/6?source=gmfromgear");
                    } else{
                        intent.setData(Uri.parse("samsungapps://categorylist/0000004252/?source=gmfromgear"));
                        Log.d(TAG, "openGalaxyAppStoreFromGearStore() deeplink : samsungapps://categorylist/0000004252/?source=gmfromgear");
                    }
                } else {
                    intent.setData(Uri.parse("samsungapps://GearMain/0?source=gmfromgear"));
                    Log.d(TAG, "openGalaxyAppStoreFromGearStore() deeplink : samsungapps://GearMain/0?source=gmfromgear");
                }

                if (CommonUtils.isAvailableSamsungAppsVersion(HMApplication.getAppContext(),
                        4000_00000)) {
                    intent.addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }
                try {
                    registerWakeUpReceiver();
                    CommonUtils.wakeUpScreen(HMApplication.getAppContext());
                    HMApplication.getAppContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Log.d(TAG, "openGalaxyAppStoreFromGearStore() ActivityNotFoundException");
                    Intent nomarketAppExistIntent = new Intent(
                            "com.samsung.android.gearOplugin.nomarketapp_exists");
                    BroadcastHelper.sendBroadcast(HMApplication.getAppContext() , nomarketAppExistIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "openGalaxyAppStoreFromGearStore() Exception");
                }
            } else {
                Log.d(TAG, "openGalaxyAppStoreFromGearStore() type is null.");
            }

        } else {
            Log.d(TAG, "openGalaxyAppStoreFromGearStore() nonsamsung case.");
            Intent launchWebStore = new Intent("com.samsung.android.gearOplugin.Launch_WEBSTORE");

            launchWebStore.putExtra("deviceId", deviceID);

            if ("Watch".equalsIgnoreCase(type)) {
                launchWebStore.putExtra("categoryID", "0000004252");
            }
            registerWakeUpReceiver();
            CommonUtils.wakeUpScreen(HMApplication.getAppContext());
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext() , launchWebStore);
        }
    }

    private void registerWakeUpReceiver() {
        Log.d(TAG, "registerWakeUpReceiver");
        PowerManager powerManager = (PowerManager) HMApplication.getAppContext().getSystemService(Context.POWER_SERVICE);
        if (powerManager != null && powerManager.isScreenOn()) {
            Log.d(TAG, "registerWakeUpReceiver: screen is already on");
            return;
        }
        IntentFilter wakeUpFilter = new IntentFilter();
        wakeUpFilter.addAction(Intent.ACTION_SCREEN_ON);
        HMApplication.getAppContext().registerReceiver(wUpReceiver, wakeUpFilter);
    }

    public void handleUninstallHostAppRequest(JSONObject data, String deviceId) {
        Msg message = PMMessage.MGR_WAPPS_UNINSTALL_REQ;
        Log.i(TAG, "handleUninstallHostAppRequest message " + message);
        String bPackageName = (String) JSONUtil.fromJSON(data, "packageName");
        String companion_packageName = (String) JSONUtil.fromJSON(data, "companion_packageName");
        String modelName =  PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId,
                "bnr_wearableinfoforsamsungapps", "MODELNAME");

        removeWidget(deviceId, bPackageName);
        Log.d(TAG, "handleUninstallHostAppRequest bPackageName :" + bPackageName);

        boolean UnInstall_Intiated_from_Gear = true;
        SharedPreferences prefsInstalledClock = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                .getSharedPreferences(modelName + "_" + "bnr_installed_clock_app", 0);

        SharedPreferences prefsInstalledWapp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                .getSharedPreferences(modelName + "_" + "bnr_installed_wapp_app", 0);

        SharedPreferences prefsInstalledFont = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                .getSharedPreferences(modelName + "_" + "bnr_installed_font_app", 0);

        SharedPreferences prefsInstalledTTSapp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                .getSharedPreferences(modelName + "_" + "bnr_installed_tts_app", 0);

        SharedPreferences prefsInstalledIMEapp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                .getSharedPreferences(modelName + "_" + "bnr_installed_ime_app", 0);

        String clockHpackageName = prefsInstalledClock.getString(bPackageName, "empty");
        String wappHPackageName = prefsInstalledWapp.getString(bPackageName, "empty");
        String fontHPackageName = prefsInstalledFont.getString(bPackageName, "empty");
        String ttsHPackageName = prefsInstalledTTSapp.getString(bPackageName, "empty");
        String imeHPackageName = prefsInstalledIMEapp.getString(bPackageName, "empty");
        Log.d(TAG, "handleUninstallHostAppRequest clockHpackageName= " + clockHpackageName);
        Log.d(TAG, "handleUninstallHostAppRequest wappHPackageName= " + wappHPackageName);
        Log.d(TAG, "handleUninstallHostAppRequest fontHPackageName= " + fontHPackageName);
        Log.d(TAG, "handleUninstallHostAppRequest ttsHPackageName= " + ttsHPackageName);
        Log.d(TAG, "handleUninstallHostAppRequest imeHPackageName= " + imeHPackageName);

        if (clockHpackageName != "empty") {
            SharedPreferences prefsUninstallFrom = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                    .getSharedPreferences("uninstall_from_where", 0);
            SharedPreferences.Editor ed = prefsUninstallFrom.edit();
            ed.putInt(bPackageName, 2);
            ed.apply();
        } else if (wappHPackageName != "empty") {
            SharedPreferences prefsUninstallFrom = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                    .getSharedPreferences("uninstall_from_where", 0);
            SharedPreferences.Editor ed = prefsUninstallFrom.edit();
            ed.putInt(bPackageName, 3);
            ed.apply();
        } else if (fontHPackageName != "empty") {
            SharedPreferences prefsUninstallFrom = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                    .getSharedPreferences("uninstall_from_where", 0);
            SharedPreferences.Editor ed = prefsUninstallFrom.edit();
            ed.putInt(bPackageName, 4);
            ed.apply();
        } else if (ttsHPackageName != "empty") {
            SharedPreferences prefsUninstallFrom = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                    .getSharedPreferences("uninstall_from_where", 0);
            SharedPreferences.Editor ed = prefsUninstallFrom.edit();
            ed.putInt(bPackageName, 5);
            ed.apply();
        } else if (imeHPackageName != "empty") {
            SharedPreferences prefsUninstallFrom = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                    .getSharedPreferences("uninstall_from_where", 0);
            SharedPreferences.Editor ed = prefsUninstallFrom.edit();
            ed.putInt(bPackageName, 6);
            ed.apply();
        } else {
            Log.d(TAG, "handleUninstallHostAppRequest, not have the fromwhere. search from setupManager.");
            boolean isPackageexisted = false;
            SetupManager setupManager = ManagerUtils.getSetupMgr(deviceId);
            ArrayList<MyAppsSetup> myAppsSetupList = setupManager.getMyAppsSetupList();
            if (myAppsSetupList != null && myAppsSetupList.size() != 0) {
                for (int i = 0; i < myAppsSetupList.size(); i++) {
                    Log.d(TAG, myAppsSetupList.get(i).getPackageName() + " "
                            + bPackageName + " ");
                    if (myAppsSetupList.get(i).getPackageName().equals(bPackageName)) {
                        SharedPreferences prefsUninstallFrom = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                                .getSharedPreferences("uninstall_from_where", 0);
                        SharedPreferences.Editor ed = prefsUninstallFrom.edit();
                        ed.putInt(bPackageName, 3);
                        ed.apply();
                        Log.d(TAG, "handleUninstallHostAppRequest," + bPackageName + " in wappList.");
                        isPackageexisted = true;
                        break;
                    }
                }
            }

            if (!isPackageexisted) {
                ArrayList<ClocksSetup> clocksSetupArrayList = setupManager.getClockSetupList();
                if (clocksSetupArrayList != null && clocksSetupArrayList.size() != 0) {
                    for (int i = 0; i < clocksSetupArrayList.size(); i++) {
                        if (clocksSetupArrayList.get(i).getPackageName().equals(bPackageName)) {
                            SharedPreferences prefsUninstallFrom = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                                    .getSharedPreferences("uninstall_from_where", 0);
                            SharedPreferences.Editor ed = prefsUninstallFrom.edit();
                            ed.putInt(bPackageName, 2);
                            ed.apply();
                            Log.d(TAG, "handleUninstallHostAppRequest," + bPackageName + " in clockList.");
                            break;
                        }
                    }
                }
            }
        }

        if (bPackageName != null) {
            try {
                handleWappsUninstallSuccess(bPackageName, deviceId, UnInstall_Intiated_from_Gear, companion_packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels a pending companion install for hPackageName. The "dummy_apk_installed" prefs map
     * each hPackageName to a bPackageName and keep the pending bPackageNames in the "packageName"
     * set. Nothing changes unless that set is non-empty and holds the mapped name.
     */
    public void cancelFileonSending(int transferID, String hPackageName) {
        Log.d(TAG, "cancelFileonSending(" + transferID + "," + hPackageName + ")");
        String connectedDeviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        Context c = HMApplication.getAppContext();
        String modelName = PrefUtils.getPreferenceWithFilename(c, connectedDeviceID, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        Set<String> set_update;
        SharedPreferences prefs_installed = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("dummy_apk_installed", 0);
        Set<String> set_origin = prefs_installed.getStringSet("packageName", new HashSet<String>());
        // The set returned by getStringSet must not be modified in place, so edits go to this
        // copy, which is written back at the end.
        set_update = new HashSet<String>();
        for (String name : set_origin) {
            Log.d(TAG, "name: " + name + " in [set_origin] update to [set_update]");
            set_update.add(name);
        }
        int count = set_update.size();
        Log.d(TAG, "cancelFileonSending(), dummy count = " + count);

        if (count>0) {
            // "empty" is the miss value. It is never in the set, so an unknown hPackageName lands
            // in the invalid-request branch.
            String bPackageName = prefs_installed.getString(hPackageName, "empty");
            if (set_origin.contains(bPackageName)) {
                boolean isWGTOnlyInstalled;
                SharedPreferences.Editor ed_installed = prefs_installed.edit();
                // WGT-only records are kept per model, e.g. model name M reads the file
                // "M_bnr_installed_wgt_only_app".
                SharedPreferences prefs_wgtOnlyInfo = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_" + "bnr_installed_wgt_only_app", 0);

                //To Cancel WGT installation
                String appId = prefs_wgtOnlyInfo.getString(bPackageName + "_appId", "empty");
                // Any stored appId, i.e. anything other than the "empty" default, marks a WGT-only
                // install.
                if (!appId.equals("empty")) {
                    isWGTOnlyInstalled = true;
                } else {
                    isWGTOnlyInstalled = false;
                }
                if (isWGTOnlyInstalled) {
                    Log.d(TAG, "cancelFileonSending(), wgtInApk installation case");
                    SharedPreferences.Editor ed_wgtOnlyInfo = prefs_wgtOnlyInfo.edit();
                    boolean isNewWgtOnly = prefs_wgtOnlyInfo.getBoolean(bPackageName + "_isNew", false);
                    // A first install is dropped entirely. An update keeps the installed record,
                    // drops only the pending update version, and restores the preload type saved
                    // before the update (-1 if none was saved).
                    if (isNewWgtOnly) {
                        ed_wgtOnlyInfo.remove(bPackageName + "_appId");
                        ed_wgtOnlyInfo.remove(bPackageName + "_appVersion");
                        ed_wgtOnlyInfo.remove(bPackageName + "_appVersionName");
                        ed_wgtOnlyInfo.remove(bPackageName + "_isNew");
                        ed_wgtOnlyInfo.remove(bPackageName + "_installedAppName");
                        ed_wgtOnlyInfo.remove(bPackageName + "_preload");
                    } else {
                        ed_wgtOnlyInfo.remove(bPackageName + "_appUpdateVersion");
                        ed_wgtOnlyInfo.remove(bPackageName + "_appUpdateVersionName");
                        int previousType = prefs_wgtOnlyInfo.getInt(bPackageName + "_previous_preload", -1);
                        ed_wgtOnlyInfo.putInt(bPackageName + "_preload", previousType);
                        ed_wgtOnlyInfo.remove(bPackageName + "_previous_preload");
                    }
                    ed_wgtOnlyInfo.apply();
                } else {
                    Log.d(TAG, "cancelFileonSending(), Other than wgtOnly installation case");
                }
                // The mapping key, the pending name and all of its per-package keys go in one
                // apply, so the set and the keys change together.
                set_update.remove(bPackageName);
                ed_installed.putStringSet("packageName", set_update);
                ed_installed.remove(hPackageName);
                ed_installed.remove(bPackageName);
                ed_installed.remove(bPackageName+"_from");
                ed_installed.remove(bPackageName+"_filepath");
                ed_installed.remove(bPackageName+"_isNew");
                ed_installed.remove(bPackageName+"_master_app_name");
                ed_installed.remove(bPackageName+"_master_app_packagename");
                ed_installed.remove(bPackageName+"_master_app_deeplink");
                ed_installed.apply();
            } else {
                Log.d(TAG, "cancelFileonSending(), Invalid request to cancel install.");
            }
        }
    }

    /**
     * Answers a wearable's store deeplink request with exactly one MGR_MASTER_APP_DEEPLINK_RES,
     * "true" or "false". mSkipDeepLink is cleared at the end, so a skip covers a single request
     * only.
     */
    private void handleDeepLinkAppRequest(JSONObject json_in, String deviceID) {
        Log.d(TAG, "handleDeepLinkAppRequest()");
        boolean skipDeepLink = false;
        Msg msg = PMMessage.MGR_MASTER_APP_DEEPLINK_REQ;
        boolean mVersionSync = ((Boolean) JSONUtil.fromJSON(json_in, "version_sync"));
        int sendResult = 0;
        String mPackageName = ((String) JSONUtil.fromJSON(json_in, "packageName"));
        String tizenAppName =  ((String) JSONUtil.fromJSON(json_in, "tizenapp_name"));
        Log.d(TAG, "handleDeepLinkAppRequest tizenAppName:" + tizenAppName);
        Log.d(TAG, "handleDeepLinkAppRequest skipDeepLink:" + skipDeepLink);

        if(mSkipDeepLink) {
            Log.d(TAG, "Auto Update case... Skipping the deeplink execution");
            sendResult = 1;
        }
        else if(!mVersionSync && CommonUtils.isInstalledApplication(HMApplication.getAppContext(), mPackageName)) {
            if(!mVersionSync) {
                if (mPackageName != null) {
                    IPackageManager pm = getPMInstance(deviceID);
                    if(pm != null) {
                        Log.d(TAG, "handleDeepLinkAppRequest: calling doVersionSync");
                        pm.doVersionSync(CommonUtils.getCompanionAppInfo(HMApplication.getAppContext(), mPackageName, "installed"));
                    }
                    else {
                        Log.d(TAG, "handleDeepLinkAppRequest: GearPM is null");
                    }
                }
                sendResult = 1;
            }
        }
        else {
            String finalURL = null;
            boolean is3rdURLDeeplink = false;
            String mThirdPartySpecificPackageName = null;
            try {
                // The third-party store package is optional. When the key is missing the value
                // stays null and is still put in the intent.
                mThirdPartySpecificPackageName = (String) JSONUtil.fromJSON(json_in, "3rd_store_packagename");
            } catch (Exception e) {
                Log.d(TAG, "handleDeepLinkAppRequest : 3rd_store_packagename is not present");
            }
            Log.d(TAG, "handleDeepLinkAppRequest: mThirdPartySpecificPackageName = " + mThirdPartySpecificPackageName);

            JSONArray urlsArray = null;
            try {
                urlsArray = (JSONArray) JSONUtil.fromJSON(json_in, "urls");
            } catch (Exception e) {
                Log.d(TAG, "handleDeepLinkAppRequest : urlsArray is not present");
            }
            // The one-element array lets the URL helpers report back whether the chosen link came
            // from the third-party field.
            boolean[] is3rdURLDeeplinkLocal = new boolean[1];
            is3rdURLDeeplinkLocal[0] = is3rdURLDeeplink;
            // A "urls" array takes precedence over the flat deeplink fields.
            if (urlsArray != null) {
                finalURL = getUrlByDeeplinkOrder(urlsArray, is3rdURLDeeplinkLocal);
            } else {
               finalURL = getUrlByConventionalMethod(json_in, is3rdURLDeeplinkLocal);
            }
            is3rdURLDeeplink = is3rdURLDeeplinkLocal[0];
            if(finalURL != null) {
                Log.d(TAG, "finalURL:" + finalURL);
                try {
                    Intent intent = new Intent("com.samsung.android.gearoplugin.ACTION_COMPANION_APP_INSTALL_NOTI");
                    intent.putExtra("finalURL",finalURL);
                    intent.putExtra("mThirdPartySpecificPackageName",mThirdPartySpecificPackageName);
                    intent.putExtra("installedAppName",tizenAppName);
                    intent.putExtra("is3rdURLDeeplink",is3rdURLDeeplink);
                    registerWakeUpReceiver();
                    CommonUtils.wakeUpScreen(HMApplication.getAppContext());
                    BroadcastHelper.sendBroadcast(HMApplication.getAppContext(),intent);
                    // Success means only that the broadcast was sent, not that a store opened. An
                    // exception here leaves sendResult at 0, so "false" is sent.
                    sendResult = 1;
                    Log.d(TAG, "Attempted to open available deeplink store");
                } catch (Exception e) {
                   Log.d(TAG, "Could not launch the respective store" + e);
                }
            } else {
               Log.d(TAG, "finalURL is null+");
            }
        }
        if (sendResult == 1) {
            JSONSender.getInstance().sendNotSecureMessage(MsgUtil.toJSON(PMMessage.MGR_MASTER_APP_DEEPLINK_RES, deviceID, "true").toString());
        } else {
            JSONSender.getInstance().sendNotSecureMessage(MsgUtil.toJSON(PMMessage.MGR_MASTER_APP_DEEPLINK_RES, deviceID, "false").toString());
        }
        mSkipDeepLink = false;
    }


    /**
     * Picks one store URL from a list of deeplink objects. Samsung Apps (only on a Samsung device
     * with that store installed) is preferred, then Play Store (only if installed), then the
     * third-party URL. A store URL whose store is absent is reset to null, so a later entry can
     * still supply one.
     */
    String getUrlByDeeplinkOrder(JSONArray urlsArray, boolean[] is3rdURLDeeplink) {
        JSONObject deepLink = null;
        String samsungAppsUrl = null;
        String playStoreUrl = null;
        String url_3rd = null;

        for (int i = 0; i < urlsArray.length(); i++) {
            try {
                deepLink = urlsArray.getJSONObject(i);
                Log.d(TAG, "i :"+i+", deepLink :" +deepLink.toString());
            } catch (JSONException e) {
                Log.d(TAG, "handleDeepLinkAppRequest : deeplinkObj not found");
            }

            if (deepLink != null) {
                if (samsungAppsUrl == null) {
                    try {
                        samsungAppsUrl = deepLink.getString("master_app_samsungapps_deeplink");
                    } catch (JSONException e) {
                        samsungAppsUrl = null;
                    }
                    if (samsungAppsUrl != null && !TextUtils.isEmpty(samsungAppsUrl) && CommonUtils.isSamsungDevice()) {
                        if (CommonUtils.isInstalledApplication(HMApplication.getAppContext(), "com.sec.android.app.samsungapps"))
                            continue;
                        else {
                            samsungAppsUrl = null;
                        }
                    } else {
                        samsungAppsUrl = null;
                    }
                }
                if (playStoreUrl == null) {
                    try {
                        playStoreUrl = deepLink.getString("master_app_playstore_deeplink");
                    } catch (JSONException e) {
                        playStoreUrl = null;
                    }
                    if (playStoreUrl != null && !TextUtils.isEmpty(playStoreUrl)) {
                        if (CommonUtils.isInstalledApplication(HMApplication.getAppContext(), "com.android.vending"))
                            continue;
                        else {
                            playStoreUrl = null;
                        }
                    } else {
                        playStoreUrl = null;
                    }
                }
                if (url_3rd == null) {
                    try {
                        url_3rd = deepLink.getString("master_app_3rd_url_deeplink");
                        is3rdURLDeeplink[0] = true;
                    } catch (JSONException e) {
                        url_3rd = null;
                    }
                }
            }
        }
        Log.d(TAG, "samsungAppsUrl :" + samsungAppsUrl);
        Log.d(TAG, "playStoreUrl :" + playStoreUrl);
        Log.d(TAG, "url_3rd :" + url_3rd);
        // Fallback order, e.g. Samsung null, Play "p", third-party "t" gives "p". Samsung and Play
        // both null gives "t". All null returns null, and the caller then replies "false".
        if (samsungAppsUrl == null) {
            if (playStoreUrl != null) {
                samsungAppsUrl = playStoreUrl;
            } else {
                samsungAppsUrl = url_3rd;
            }
        }
       return samsungAppsUrl;
    }

    /**
     * Same priority as the ordered list, read from the flat fields. An empty string means that
     * store has no link. If all three are empty, null is returned and the flag stays untouched.
     */
    private String getUrlByConventionalMethod(JSONObject json_in, boolean[] is3rdURLDeeplink) {
        String finalURL = null;
        Msg msg = PMMessage.MGR_MASTER_APP_DEEPLINK_REQ;
        String mSamsunAppDeepLink = ((String) JSONUtil.fromJSON(json_in, "samsungapps_deeplink"));
        String mPlaystoreDeepLink = ((String) JSONUtil.fromJSON(json_in, "playstore_deeplink"));
        String mThirdPartyDeepLink = ((String) JSONUtil.fromJSON(json_in, "3rd_url_deeplink"));

        Log.d(TAG, "handleDeepLinkAppRequest() Response from WMS : mSamsunAppDeepLink = " + mSamsunAppDeepLink +
                ", mPlaystoreDeepLink = " + mPlaystoreDeepLink + ", mThirdPartyDeepLink = " + mThirdPartyDeepLink);
        if ((CommonUtils.isSamsungDevice() && !mSamsunAppDeepLink.isEmpty() &&
                CommonUtils.isInstalledApplication(HMApplication.getAppContext(), "com.sec.android.app.samsungapps"))) {
            finalURL = mSamsunAppDeepLink;
        } else if (!mPlaystoreDeepLink.isEmpty() &&
                CommonUtils.isInstalledApplication(HMApplication.getAppContext(), "com.android.vending")) {
            finalURL = mPlaystoreDeepLink;
        } else if (!mThirdPartyDeepLink.isEmpty()) {
            finalURL = mThirdPartyDeepLink;
            is3rdURLDeeplink[0] = true;
        }
        return finalURL;
    }

    /**
     * Sends one companion app's info to the wearable. Nothing is sent when app is null or no
     * package manager exists for the device.
     */
    public void sendCompanionAppInfoToWearable(String deviceId, CompanionApplication app) {
        Log.d(TAG, "sendCompanionAppInfoToWearable");
        if(app != null) {
            String minVersion = app.getMinVersion();
            // A missing or "none" minimum version is sent as "0.0.1", so the wearable always
            // receives a version string.
            if(minVersion == null || "none".equals(minVersion)) {
                minVersion="0.0.1";
            }
            IPackageManager pm = getPMInstance(deviceId);
            if(pm != null) {
                JSONObject sndMsg = null;
                // Wearables that support the sync-all feature get the REQ_ALL form tagged
                // "update". Others get the older single-app request, which has no tag.
                if(StatusUtils.isSupportFeatureWearable(deviceId, "support.companionapplist.syncall")) {
                    sndMsg = MsgUtil.toJSON(PMMessage.MGR_GEAR_PACKAGE_UPDATE_REQ_ALL, deviceId,
                            "update",
                            app.getAppName(),
                            app.getHPackageName(),
                            app.getAppVersion(),
                            minVersion,
                            app.getStatus(),
                            app.getIsPreloaded());
                }
                else {
                    sndMsg = MsgUtil.toJSON(PMMessage.MGR_GEAR_PACKAGE_UPDATE_REQ,deviceId,
                            app.getAppName(),
                            app.getHPackageName(),
                            app.getAppVersion(),
                            minVersion,
                            app.getStatus(),
                            app.getIsPreloaded());
                }

                JSONSender.getInstance().sendNotSecureMessage(sndMsg.toString());
            }
        }
    }

    /**
     * Sends the whole companion list as parallel arrays, where index i in every array is the same
     * app. An empty list sends empty arrays; a null list sends nothing.
     */
    public void sendCompanionAppInfoToWearable(String deviceId, ArrayList<CompanionApplication> apps) {
        Log.d(TAG, "sendCompanionAppInfoToWearable");
        if(apps != null) {
            String[] appName = new String[apps.size()];
            String[] hpackageName = new String[apps.size()];
            String[] versionName = new String[apps.size()];
            String[] minVersion = new String[apps.size()];
            String[] appStatus = new String[apps.size()];
            String[] appPreload = new String[apps.size()];

            for(int i = 0 ; i < apps.size() ; i++) {
                appName[i] = apps.get(i).getAppName();
                hpackageName[i] = apps.get(i).getHPackageName();
                versionName[i] = apps.get(i).getAppVersion();
                minVersion[i] = apps.get(i).getMinVersion();
                if(minVersion[i] == null || "none".equals(minVersion[i])) {
                    minVersion[i]="0.0.1";
                }
                appStatus[i] = apps.get(i).getStatus();
                // Preload is sent as text, so every array has the same element type.
                appPreload[i] = String.valueOf(apps.get(i).getIsPreloaded());
            }
            JSONObject sndMsg = MsgUtil.toJSON(PMMessage.MGR_GEAR_PACKAGE_UPDATE_REQ_ALL,deviceId,
                    "sync",
                    JSONUtil.getJSONArray(appName),
                    JSONUtil.getJSONArray(hpackageName),
                    JSONUtil.getJSONArray(versionName),
                    JSONUtil.getJSONArray(minVersion),
                    JSONUtil.getJSONArray(appStatus),
                    JSONUtil.getJSONArray(appPreload));
            JSONSender.getInstance().sendNotSecureMessage(sndMsg.toString());
        }
    }

    /**
     * Translates the wearable's privilege list into one "id||group||label" string per entry, in
     * input order. The result is left in privilegeReturnArray, which is cleared first so a failed
     * run leaves it null. Returns true only on success.
     */
    private boolean handleGearStorePrivilegeReq(JSONObject json_in){
       Log.d(TAG,"handleGearStorePrivilegeReq() : Start Translate Preivilege");
       Msg msg = PMMessage.MGR_GEARSTORE_PRIVILEGE_STRING_REQ;
       privilegeReturnArray = null;
       JSONArray privilegeArray  = ((JSONArray) JSONUtil.fromJSON(json_in, "param_privilege_list"));
       String[] resultArray = new String[privilegeArray.length()];
       try {
           for(int i = 0; i < privilegeArray.length(); i++) {
               String permitionStr = privilegeArray.getString(i);
               Log.d(TAG,"handleGearStorePrivilegeReq : STr : " + permitionStr);
               resultArray[i] =getPermissionInfo(getPermissionName(permitionStr));
           }
           privilegeReturnArray = JSONUtil.getJSONArray(resultArray);
           return true;
       } catch (JSONException e) {
           Log.d(TAG,"handleGearStorePrivilegeReq : Error Occured when translate");
           Log.d(TAG,"handleGearStorePrivilegeReq : "+ e);
       }
       return false;
    }
    /**
     * A bare name gets the Android prefix, e.g. "CAMERA" becomes "android.permission.CAMERA". Any
     * name containing a dot is used as is.
     */
    private String getPermissionName(String obj) {
        Log.d(TAG,"handleGearStorePrivilegeReq : Permission name :  "+obj);
        StringBuilder str = new StringBuilder();
        str.delete(0,str.length());
        if(obj.contains("android.permission") || obj.contains(".")) {
            str.append(obj);
        } else {
            str.append("android.permission.");
            str.append(obj);
        }
        Log.d(TAG,"handleGearStorePrivilegeReq : Permission name :  "+str.toString());
        return str.toString();
    }

    /**
     * Returns "id||groupTitle||label" when the permission and its group both resolve, e.g.
     * "android.permission.CAMERA||<group title>||<label>". Otherwise it returns the bare id, so
     * callers always get a non-empty entry starting with the id.
     */
    public String getPermissionInfo(String permissionID) {
        StringBuilder permissionReturn = new StringBuilder();
        Context cContext = HMApplication.getAppContext();

        Log.d(TAG,"handleGearStorePrivilegeReq :" + permissionID);
        try {
            PermissionInfo permisionInfo = cContext.getPackageManager().getPermissionInfo(permissionID, 0);
            permissionReturn.append(permissionID);
            if(permisionInfo != null) {
                String label = permisionInfo.loadLabel(cContext.getPackageManager()).toString();
                String groupID = permisionInfo.group;
                PermissionGroupInfo permissionGroupInfo = cContext.getPackageManager().getPermissionGroupInfo(groupID, 0);
                String groupTitle = permissionGroupInfo.loadLabel(cContext.getPackageManager()).toString();
                // The separators are added only when both labels exist, so the result has either
                // one field or three.
                if(label != null && groupTitle != null) {
                    permissionReturn.append("||").append(groupTitle).append("||").append(label);
                }
                Log.d(TAG,"handleGearStorePrivilegeReq : Premission Return : " + permissionReturn.toString());
                return permissionReturn.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG,"handleGearStorePrivilegeReq :" + permissionID + " : NameNotfound :  " + e);
            return permissionID;
        } catch (java.lang.Exception e) {
            Log.d(TAG,"handleGearStorePrivilegeReq :" + permissionID + ": exception :  " + e);
            e.printStackTrace();
            return permissionID;
        } catch (java.lang.Error e) {
            Log.d(TAG,"handleGearStorePrivilegeReq :" + permissionID + ": error :  " + e);
            e.printStackTrace();
            return permissionID;
        }
        Log.d(TAG,"handleGearStorePrivilegeReq :  Premission Return : :  " + permissionReturn.toString());
        return permissionReturn.toString();
    }

    private void handlePermissionForWebstore(JSONObject data, String deviceID) {
        Log.d(TAG,
                "handlePermissionForWebstore: deviceID = " + deviceID);
        int reason = 0;
        try {
            // If "reason" cannot be read as an Integer, the exception is caught and reason stays
            // 0, which is then sent as "0".
            reason = (Integer) JSONUtil.fromJSON(data, "reason");
            Log.d(TAG, "handlePermissionForWebstore:: Reason:: "
                    + reason);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONArray privilegeList = (JSONArray) JSONUtil.fromJSON(data,
                "privilege_list");
        List<WebStorePrivilegeClass> mWebStorePrivilegeList = new ArrayList<WebStorePrivilegeClass>();
        if(privilegeList != null) {

        // A record that fails to parse is skipped, so the remaining records are still collected.
        for (int i = 0; i < privilegeList.length(); i++) {
            try {
                JSONObject jsonRecord = privilegeList.getJSONObject(i);
                WebStorePrivilegeClass record = new WebStorePrivilegeClass(
                        jsonRecord);

                mWebStorePrivilegeList.add(record);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
        int listSize = mWebStorePrivilegeList.size();
        Log.d(TAG,
                "handlePermissionForWebstore privilegeList:: " + listSize);
        StringBuilder sbPermissionGroupLabel = new StringBuilder();
        StringBuilder sbPermissionLabel = new StringBuilder();
        // Every entry but the last is followed by "||", and the last one is appended after the
        // loop. Three entries A, B, C give "A||B||C", with no trailing separator. Both strings are
        // built in the same order, so the n-th display stays paired with the n-th description.
        for (int i = 0; i < listSize-1; i++) {

            sbPermissionGroupLabel.append(mWebStorePrivilegeList.get(i).getDisplay()).append("||");
            sbPermissionLabel.append(mWebStorePrivilegeList.get(i).getDescription()).append("||");
        }
        if (listSize > 0) {
            sbPermissionGroupLabel.append(mWebStorePrivilegeList.get(listSize - 1).getDisplay());
            sbPermissionLabel.append(mWebStorePrivilegeList.get(listSize - 1).getDescription());
        }

        Log.d(TAG, "Final string for GroupLabel is:: "
                + sbPermissionGroupLabel.toString());
        Log.d(TAG, "Final string for Label is:: "
                + sbPermissionLabel.toString());
        SendPostRequestForPermission mSendPostReqForPermissionUtil = new SendPostRequestForPermission();
        mSendPostReqForPermissionUtil.setGearAppsUrl(CID);
        mSendPostReqForPermissionUtil.setConnect(String.valueOf(reason),
                deviceID);
        mSendPostReqForPermissionUtil.setPermissionGroupLebel(sbPermissionGroupLabel.toString());
        mSendPostReqForPermissionUtil.setPermissionLabel(sbPermissionLabel.toString());
        mSendPostReqForPermissionUtil.setLoginRequired(loginRequired);
        String aclValue = null;
        String accessTokenValue = null;
        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("scs_pref_HM",Context.MODE_PRIVATE);
        // The server URL and the access token are read only when login_condition is set. Otherwise
        // both stay null and are passed on as null.
        if(pref.getBoolean("login_condition",false)) {
            aclValue = PrefUtils.getPreferenceWithFilename(
                    HMApplication.getAppContext(), deviceID, "scs_pref_HM", "api_server_url");
            accessTokenValue = PrefUtils.getPreferenceWithFilename(
                    HMApplication.getAppContext(), deviceID, "scs_pref_HM", "access_token");
        }
        // The token itself is not logged, only whether it is present.
        Log.d(TAG,"preference value from accessTokenValue :: "+ (accessTokenValue != null ? "<present>" : "null"));
        Log.d(TAG,"preference value from acl :: "+ aclValue);
        mSendPostReqForPermissionUtil.setAcl(aclValue);
        mSendPostReqForPermissionUtil.setAccessToken(accessTokenValue);
        mSendPostReqForPermissionUtil.sendSetPermissionToServer(
                HMApplication.getAppContext(), deviceID);
    }

    private void handleCompanionAppInfoResult(JSONObject data, String deviceID) {
        Log.d(TAG, "handleCompanionAppInfoResult: deviceID = " + deviceID);
        String result = (String) JSONUtil.fromJSON(data, "result");
        Log.d(TAG, "handleCompanionAppInfoResult: result = " + result);
        IPackageManager pm = getPMInstance(deviceID);
        // Without a package manager for this device, the result is only logged and dropped.
        if (pm != null) {
            Log.d(TAG, "handleCompanionAppInfoResult: sending to GearPM");
            pm.handleCompanionAppInfoResult(result);
        } else {
            Log.d(TAG, "handleCompanionAppInfoResult: GearPM is null");
        }
    }

    private void handleCompanionAppConnectionReset(String deviceId, boolean isConnected) {
        Log.d(TAG, "handleCompanionAppConnectionReset: deviceId = " + deviceId
                + ", isConnected = " + isConnected);
        IPackageManager pm = getPMInstance(deviceId);
        // As above, the reset is dropped with a log when no package manager exists for this
        // device.
        if (pm != null) {
            Log.d(TAG, "handleCompanionAppConnectionReset: sending to GearPM");
            pm.handleCompanionAppConnectionReset(isConnected);
        } else {
            Log.d(TAG, "handleCompanionAppConnectionReset: GearPM is null");
        }
    }

    private void checkAppsForYouSharedPref(String bPackageName){
        Log.d(TAG, "bPackageName:: "+bPackageName);
        String appName = PrefUtils.getLastAppForYouPreference(HMApplication.getAppContext(), "afy_wapp_id");
        Log.d(TAG, "App Package name in the preference is :: "+appName);
        // Clears the apps-for-you preferences only when bPackageName equals the stored
        // "afy_wapp_id" value.
        if(bPackageName.equals(appName)){
            Log.d(TAG, "remove the entries from shared preference");
            PrefUtils.clearAppsForYouSHaredPreference();
        }
    }

    private static String convertHttpStreamToString(InputStream is) {
        // "\\A" matches only at the start of input, so the whole stream is read as one token; an
        // empty stream returns "".
        Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }


    public void setAppnameForWebstore(String appName) {
        Log.d(TAG, "setAppnameForWebstore() appName=" + appName);
        if (appNameForWebstore == null) {
            appNameForWebstore = new ArrayList<String>();
        }
        int size = appNameForWebstore.size();
        // Inserting at index size is the same as appending, so names keep call order and
        // duplicates are kept.
        appNameForWebstore.add(size,appName);
    }

    private boolean isGMForegroundApp(Context context)
    {
        if(context != null)
        {
            ActivityManager activityapp = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            // Only the top task is requested, and only its package is compared with this app's own
            // package.
            List<ActivityManager.RunningTaskInfo> task = activityapp.getRunningTasks(1);
            ComponentName topActivity = task.get(0).topActivity;
            String strPackage = topActivity.getPackageName();
            String appPackageName= context.getPackageName();
            if(strPackage  != null) {
                if(appPackageName.equals(strPackage)) {
                    Log.d(TAG, "isGMForegroundApp strPackage - " + strPackage);
                    return true;
                } else {
                    Log.d(TAG, "isGMForegroundApp strPackage - " + strPackage + ", PackageName : "+context.getPackageName());
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * The list is emptied in place rather than set to null, so later adds reuse the same instance.
     */
    public void clearWebStoreInstalledAppNames() {
        Log.d(TAG, "clearWebStoreInstalledAppNames");
        if (appNameForWebstore != null) {
            appNameForWebstore.clear();
        }
    }
    public void saveGearOSVersion(String deviceId) {
        Log.d(TAG, "saveGearOSVersion");
        SharedPreferences preferences = FileEncryptionUtils.getEncryptionContext(
                HMApplication.getAppContext()).getSharedPreferences("bnr_wearableinfoforsamsungapps", Context.MODE_PRIVATE);
        String gearOSVersion = preferences.getString("gearOSVersion", null);
        Log.d(TAG, "saveGearOSVersion gearOSVersion:" + gearOSVersion);
        // The version is written once and never overwritten. The preference file is not keyed by
        // deviceId, so once a value is stored, later calls for any device keep it. When no
        // DeviceInfo is returned nothing is stored, and the next call tries again.
        if (gearOSVersion == null) {
            IPackageManager pm = getPMInstance(deviceId);
            if(pm != null) {
                DeviceInfo deviceInfo = pm.getWearableStatus(deviceId);
                if (deviceInfo != null) {
                    gearOSVersion = deviceInfo.getDevicePlatformVersion();
                    Log.d(TAG, "saveGearOSVersion gearOSVersion:" + gearOSVersion);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("gearOSVersion", gearOSVersion);
                    editor.apply();
                }
            } else {
                Log.d(TAG, "Can't install Retail Mode App since PM is null.");
            }
        }

    }

    private void restorePMPrefsDuringSetup(String deviceId) {
        String deviceModelType = StatusUtils.getDeviceType(deviceId);
        String recentConnectedBtMacByDeviceType = null;
        Log.d(TAG, "setup:: deviceModelType = " + deviceModelType + ", deviceid = " + deviceId);
        String modelName = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(),
                deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        // Retrieve last connected device data
        if (TextUtils.isEmpty(deviceModelType)) {
            Log.d(TAG, "setup:: Restore PM Preferences, deviceModelType is invalid.");
        } else {
            // A missing entry yields "", not null. So recentConnectedBtMacByDeviceType stays null
            // only when deviceModelType is empty, which is the case the "unknown status" branch
            // below reports.
            recentConnectedBtMacByDeviceType = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                    .getSharedPreferences("connectedDevicesByType", Context.MODE_PRIVATE).getString(deviceModelType, "");
        }
        Log.d(TAG, "setup:: Restore PM Preferences, recentConnectedBtMacByDeviceType = "
                + recentConnectedBtMacByDeviceType);

        // Backup prefs are restored only for a device that is not yet initialized and is also the
        // most recently connected device of its type.
        if (!ICHostManager.getInstance().isGearInitialed(deviceId) && recentConnectedBtMacByDeviceType != null
                && recentConnectedBtMacByDeviceType.equals(deviceId)) {
            restoreSharedPrefForPM(deviceModelType);
            try {
                // The pause is taken only after a restore. An interrupt is printed and setup
                // continues.
                Thread.sleep(500); //500 miliseconds
            } catch(InterruptedException ex) {
                ex.printStackTrace();
            }
        } else if (recentConnectedBtMacByDeviceType == null) {
            Log.d(TAG, "Switching to already used device with unknown status.");
        }
        // This is checked again after the possible restore. With no backup available, including
        // when the manager cannot be obtained, the per-model installed-app data and
        // pending-install tracking are cleared. The files under hmBackup are not touched here.
        if (ICHostManager.getInstance().isGearInitialed(deviceId)) {
            IBackupRestoreManager bnrManager = null;
            try {
                bnrManager = ManagerUtils.getBackupRestoreManager(deviceId);
            } catch (DeviceNotSupportedException e) {
                e.printStackTrace();
            }
            boolean isBackupAvailable = bnrManager != null && bnrManager.isBackupAvailable();
            if (!isBackupAvailable) {
                Log.d(TAG, "Switching to new device; clear previous unused data realted to PackageManager.");
                // clear unused previous data except backup
                FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                        .getSharedPreferences(modelName + "_bnr_installed_wgt_only_app",
                                Context.MODE_PRIVATE).edit().clear().apply();
                FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                        .getSharedPreferences(modelName + "_bnr_installed_wgt_sign_data",
                                Context.MODE_PRIVATE).edit().clear().apply();
                FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                        .getSharedPreferences(modelName + "_bnr_installed_clock_app",
                                Context.MODE_PRIVATE).edit().clear().apply();
                FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                        .getSharedPreferences(modelName + "_bnr_installed_wapp_app",
                                Context.MODE_PRIVATE).edit().clear().apply();
                FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                        .getSharedPreferences(modelName + "_bnr_installed_font_app",
                                Context.MODE_PRIVATE).edit().clear().apply();
                FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                        .getSharedPreferences(modelName + "_bnr_installed_tts_app",
                                Context.MODE_PRIVATE).edit().clear().apply();
                FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                        .getSharedPreferences(modelName + "_bnr_installed_ime_app",
                                Context.MODE_PRIVATE).edit().clear().apply();
                FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                        .getSharedPreferences("preapkinstall", Context.MODE_PRIVATE).edit().clear().apply();
                FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                        .getSharedPreferences("prepared_install_from_samsungapps", Context.MODE_PRIVATE).edit().clear().apply();
                FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                        .getSharedPreferences("update_fail_count", Context.MODE_PRIVATE).edit().clear().apply();
                FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                        .getSharedPreferences("dummy_apk_installed", Context.MODE_PRIVATE).edit().clear().apply();
                FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                        .getSharedPreferences("uninstall_from_where", Context.MODE_PRIVATE).edit().clear().apply();
                FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                        .getSharedPreferences("bside_uninstall_finish_checker", Context.MODE_PRIVATE).edit().clear().apply();
                FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                        .getSharedPreferences(modelName + "_bnr_gearstore_wgtinapk_signature_path", Context.MODE_PRIVATE).edit().clear().apply();
            }
        }
        // This runs on every path, whether or not a restore or a clear happened above.
        IPackageManager pm = getPMInstance(deviceId);
        if (pm != null) {
            pm.addEntriesInInstalledWgtOnly(false);
        } else {
            Log.d(TAG, "PackageManager instance is null.");
        }
    }

    private void restoreSharedPrefForPM(String deviceType) {
        Log.d(TAG, "restoreSharedPrefForPM(" + deviceType + ")");
        // The model name is read for the currently connected "Gear" device, not for an id passed
        // in. deviceType only picks the backup folder.
        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String modelName = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(),
                deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        // For deviceType "T" this resolves to <filesDir>/hmBackup/T/shared_prefs/ with a trailing
        // separator.
        String internalPathForDeviceBackup = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getPath() +
                File.separator + "hmBackup" + File.separator + deviceType + File.separator + "shared_prefs" + File.separator;
        Log.d(TAG, "restoreSharedPrefForPM(), Internal Path for device[" + deviceType + "] is " + internalPathForDeviceBackup);
        File targetFolder = new File(internalPathForDeviceBackup);
        // Retrive shared_prefs folder of specific device type.
        File[] listPrefs = targetFolder.listFiles();
        HashMap<String,String> map = new HashMap<String, String>();
        HashMap<String,Integer> mapInt = new HashMap<String, Integer>();
        HashMap<String,Boolean> mapBool = new HashMap<String, Boolean>();

        if (listPrefs != null) {
            for (File listPref : listPrefs) {
                // Don't restore unnecessary shared pref.
                String filename = listPref.getName();
                // Only the seven per-model installed-app files are restored; for model name "M" a
                // match is "M_bnr_installed_clock_app.xml". If MODELNAME is not stored, string
                // concatenation makes the prefix "null".
                if ((modelName + "_bnr_installed_wgt_only_app.xml").equals(filename)
                        || (modelName + "_bnr_installed_wgt_sign_data.xml").equals(filename)
                        || (modelName + "_bnr_installed_clock_app.xml").equals(filename)
                        || (modelName + "_bnr_installed_wapp_app.xml").equals(filename)
                        || (modelName + "_bnr_installed_font_app.xml").equals(filename)
                        || (modelName + "_bnr_installed_tts_app.xml").equals(filename)
                        || (modelName + "_bnr_installed_ime_app.xml").equals(filename)) {
                    Log.d(TAG, "restoreSharedPrefForPM(), restoring shared pref: " + filename);
                    // Pass Map objects to parse node list
                    map.clear();
                    mapInt.clear();
                    mapBool.clear();
                    parseSharedPrefXML(listPref, map, mapInt, mapBool);
                    // Store shared preference
                    saveSharedPreference(listPref.getName().replace(".xml", ""), map, mapInt, mapBool);
                } else {
                    Log.d(TAG, "restoreSharedPrefForPM(), " + filename + " is not necessary for PM shared prefs restoration.");
                }
            }
        } else {
            Log.d(TAG, "restoreSharedPrefForPM(), shared prefs backup folder is empty for device["
                    + deviceType + "]");
        }

        // When a different model was connected before, pending-install and uninstall tracking is
        // dropped. The per-model files restored above are kept either way.
        boolean isConsecutiveGearConnection = isPreviousGearConsecutiveConnection(deviceType);
        if (isConsecutiveGearConnection) {
            Log.d(TAG, "Same device model was connected previously; carry pending list and additional data.");
        } else {
            Log.d(TAG, "Different device model was connected previously; clear pending list and additional data.");
            FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                    .getSharedPreferences("preapkinstall", Context.MODE_PRIVATE).edit().clear().apply();
            FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                    .getSharedPreferences("prepared_install_from_samsungapps", Context.MODE_PRIVATE).edit().clear().apply();
            FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                    .getSharedPreferences("update_fail_count", Context.MODE_PRIVATE).edit().clear().apply();
            FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                    .getSharedPreferences("dummy_apk_installed", Context.MODE_PRIVATE).edit().clear().apply();
            FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                    .getSharedPreferences("uninstall_from_where", Context.MODE_PRIVATE).edit().clear().apply();
            FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                    .getSharedPreferences("bside_uninstall_finish_checker", Context.MODE_PRIVATE).edit().clear().apply();
            FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                    .getSharedPreferences(modelName + "_bnr_gearstore_wgtinapk_signature_path", Context.MODE_PRIVATE).edit().clear().apply();
        }
    }

    /**
     * Returns true on the first call and whenever the version name differs from the stored one,
     * and stores the current name as it does so. A second call with no change returns false. If
     * the package lookup fails, "" is compared and stored.
     */
    private boolean isGearManagerUpdated() {
        boolean result = false;
        SharedPreferences prefsGMVersionInfo = FileEncryptionUtils.getEncryptionContext(
                HMApplication.getAppContext())
                .getSharedPreferences("bnr_gearManager_versionInfo", Context.MODE_PRIVATE);
        String previousVersion = prefsGMVersionInfo.getString("version", "empty");
        String CurrentlyVersion = "";
        PackageInfo GM;
        try {
            GM = HMApplication.getAppContext().getPackageManager().getPackageInfo(
                    HMApplication.getAppContext().getPackageName(), 0);
            CurrentlyVersion = GM.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // "empty" is the default for a missing key, so a first run always counts as an update.
        if (previousVersion.equals("empty") || !previousVersion.equals(CurrentlyVersion)) {
            SharedPreferences.Editor ed = prefsGMVersionInfo.edit();
            ed.putString("version", CurrentlyVersion);
            ed.apply();
            result = true;
            Log.d(TAG, "isGearManagerUpdated() true");
        } else {
            Log.d(TAG, "isGearManagerUpdated() false");
        }

        return result;
    }


    /* FOTA specific functions */
    private boolean isWearableUpgradedByFOTA(String currentConnectedDeviceId) {
        // Returns true only when a stored MAC exists for this device type, the backed-up
        // bnr_deviceinfo.xml yields a non-empty SOFTWARE_VERSION, and that version differs,
        // ignoring case, from the current one. Every other path returns false.
        Log.d(TAG, "isWearableUpgradedByFOTA(" + currentConnectedDeviceId + ")");
        boolean fotaUpgrade = false;
        String deviceModelType = StatusUtils.getDeviceType(currentConnectedDeviceId);
        String recentConnectedBtMacByDeviceType = "";

        if(!TextUtils.isEmpty(deviceModelType)) {
            final SharedPreferences sp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(
                    "connectedDevicesByType", Context.MODE_PRIVATE);
            // An empty string here means no MAC was ever stored for this device type, and the
            // check below relies on that default.
            recentConnectedBtMacByDeviceType = sp.getString(deviceModelType, "");
        }

        Log.d(TAG, "isWearableUpgradedByFOTA(), deviceModelType = " + deviceModelType + ", deviceId = "
                + currentConnectedDeviceId + ", recentConnectedBtMacByDeviceType = " + recentConnectedBtMacByDeviceType);

        if("".equals(recentConnectedBtMacByDeviceType)) {
            /* This is the case of first entry of any gear to the device, as no data is available yet
               in Host Manager. */
            Log.d(TAG, "First connection of gear or, internal data of HostManager got cleared.");
        } else {
            String internalPathForDeviceBackup = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getPath()
                    + File.separator + "hmBackup" + File.separator + deviceModelType
                    + File.separator + "shared_prefs"+ File.separator;
            Log.d(TAG, "isWearableUpgradedByFOTA(), Internal Path for deviceType[" + deviceModelType + "] is " + internalPathForDeviceBackup);

            // listFiles() returns null when the folder is missing or is not a directory, and that
            // is handled separately from an empty folder.
            final File shared_pref_file_list[] = new File(internalPathForDeviceBackup).listFiles();
            String previousGearVersion = null;
            String currentGearVersion = null;
            if(shared_pref_file_list != null) {
                int len = shared_pref_file_list.length;

                // Only the first file named bnr_deviceinfo.xml is read. If none is present,
                // previousGearVersion stays null and the result is false.
                for (int i = 0; i < len; i++) {
                    String filename = shared_pref_file_list[i].getName();
                    if("bnr_deviceinfo.xml".equals(filename)) {
                        Log.d(TAG, "isWearableUpgradedByFOTA(), fetching previous Software Version: " + filename);
                        /* Get previous build version */
                        previousGearVersion = getPreviousGearSoftwareVersion(shared_pref_file_list[i]);
                        break;
                    }
                }

                // If the setting is missing, currentGearVersion stays null.
                try {
                    currentGearVersion = Settings.System.getString(HMApplication.getAppContext(), "wmanager_connected_gear_version");
                } catch (android.provider.Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }

                Log.d(TAG, "isWearableUpgradedByFOTA(), previousGearVersion: " + previousGearVersion
                        + ", currentGearVersion: " + currentGearVersion);

                // equalsIgnoreCase(null) is false, so a missing current version with a known
                // previous version counts as an upgrade. For example, "A1" against "a1" is not an
                // upgrade, but "A1" against "A2" is.
                if (!TextUtils.isEmpty(previousGearVersion) && !previousGearVersion.equalsIgnoreCase(currentGearVersion)) {
                    fotaUpgrade = true;
                } else {
                    fotaUpgrade = false;
                }
            } else {
                Log.d(TAG, "isWearableUpgradedByFOTA(), shared prefs backup folder is empty for device[" + deviceModelType + "]");
            }
        }

        return fotaUpgrade;
    }

    /**
     * Returns the text of the first <string> entry under the first <map> element whose name is
     * SOFTWARE_VERSION, ignoring case. Returns null when the file is absent, the entry is not
     * found, or parsing fails.
     */
    private String getPreviousGearSoftwareVersion(File xml_file) {
        Log.d(TAG, "getPreviousGearSoftwareVersion(" + xml_file + ")");
        String softwareVersion = null;

        if (xml_file != null && xml_file.exists()) {
            InputStream is = null;
            try {
                is = new BufferedInputStream(new FileInputStream(xml_file));
                DocumentBuilderFactory docfactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder = docfactory.newDocumentBuilder();
                Document doc = docBuilder.parse(is);

                NodeList nodelist = doc.getElementsByTagName("map");
                // Only the first <map> element is searched.
                Element mapElem_string = (Element) nodelist.item(0);

                NodeList nodelist_string = mapElem_string.getElementsByTagName("string");
                int string_entries_count = nodelist_string.getLength();

                Log.d(TAG, "getPreviousGearSoftwareVersion(), String entries count = " + string_entries_count);
                // getElementsByTagName matches descendants at any depth, in document order.
                for (int i = 0; i < string_entries_count; i++) {
                    Element appInfo = (Element) nodelist_string.item(i);
                    if ("SOFTWARE_VERSION".equalsIgnoreCase(appInfo.getAttribute("name"))) {
                        softwareVersion = appInfo.getTextContent();
                        Log.d(TAG, "getPreviousGearSoftwareVersion(), softwareVersion: " + softwareVersion);

                        break;
                    }
                }
            } catch (ParserConfigurationException | DOMException | SAXException | IllegalArgumentException | IOException e) {
                Log.e(TAG, "getPreviousGearSoftwareVersion(), " + e.getMessage());
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.e(TAG, "getPreviousGearSoftwareVersion(), " + e.getMessage());
                    }
                }
            }
        } else {
            Log.d(TAG, "getPreviousGearSoftwareVersion(), " + ((xml_file == null)?"file is null" : xml_file.getAbsolutePath() + " is invalid input source."));
        }

        return softwareVersion;
    }

    /**
     * Fills the caller's maps from a shared-preferences XML file. Entries are added to the maps
     * and never removed. A later entry with the same name replaces an earlier one. If parsing
     * fails partway, the maps keep whatever was added before the failure.
     */
    private void parseSharedPrefXML(File xml_file, Map<String, String> str_data, Map<String, Integer> int_data, Map<String, Boolean> boolean_data) {
        Log.d(TAG,"parseSharedPrefXML(" + xml_file + ")");

        if (xml_file != null && xml_file.exists()) {
            InputStream is = null;
            try {
                is = new BufferedInputStream(new FileInputStream(xml_file));
                DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
                Document doc = docBuilder.parse(is);

                NodeList nodelist = doc.getElementsByTagName("map");
                Element mapElem_string = (Element) nodelist.item(0);

                NodeList nodelist_string = mapElem_string.getElementsByTagName("string");
                NodeList nodelist_int = mapElem_string.getElementsByTagName("int");
                NodeList nodelist_boolean = mapElem_string.getElementsByTagName("boolean");

                int string_entries_count = nodelist_string.getLength();
                int int_entries_count = nodelist_int.getLength();
                int boolean_entries_count = nodelist_boolean.getLength();

                Log.d(TAG, "parseSharedPrefXML(), String entries count = " + string_entries_count);
                for (int i = 0; i < string_entries_count; i++) {
                    Element appInfo = (Element) nodelist_string.item(i);
                    String appname = appInfo.getAttribute("name");
                    String stringName = appInfo.getTextContent();
                    Log.d(TAG, "parseSharedPrefXML(), appname: " + appname + ", StringName: " + stringName);
                    /* Backup bookkeeping entries are not copied into the shared preference maps. */
                    if(!appname.equals("last_backup_time") && !appname.equals("backup_was_done")) {
                        str_data.put(appname, stringName);
                    }
                }

                Log.d(TAG, "parseSharedPrefXML(), Integer entries count = " + int_entries_count);
                for (int i = 0; i < int_entries_count; i++) {
                    Element appInfo = (Element) nodelist_int.item(i);
                    String appname = appInfo.getAttribute("name");
                    try {
                        // The integer is read from the value attribute, not from the text content.
                        // A bad number skips only this entry and the loop continues.
                        int value = Integer.parseInt(appInfo.getAttribute("value"));
                        Log.d(TAG, "parseSharedPrefXML(), appname: " + appname + ", value: " + value);
                        if(!appname.equals("last_backup_time") && !appname.equals("backup_was_done")) {
                            int_data.put(appname, value);
                        }
                    } catch (NumberFormatException nfe){
                                nfe.printStackTrace();
                    }
                }

                Log.d(TAG, "parseSharedPrefXML(), Boolean entries count = " + boolean_entries_count);
                for (int i = 0; i < boolean_entries_count; i++) {
                    Element appInfo = (Element) nodelist_boolean.item(i);
                    String appname = appInfo.getAttribute("name");
                    // parseBoolean yields false for anything other than "true" in any case,
                    // including a missing attribute.
                    boolean value = Boolean.parseBoolean(appInfo.getAttribute("value"));
                    Log.d(TAG, "parseSharedPrefXML(), appname: " + appname + ", value: "+value);
                    // The same backup bookkeeping names are excluded from every type.
                    if(!appname.equals("last_backup_time") && !appname.equals("backup_was_done")) {
                        boolean_data.put(appname, value);
                    }
                }
            } catch (ParserConfigurationException | DOMException | SAXException | IllegalArgumentException | IOException e) {
                Log.e(TAG, "parseSharedPrefXML(), " + e.getMessage());
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.e(TAG, "parseSharedPrefXML(), " + e.getMessage());
                    }
                }
            }
        } else {
            Log.d(TAG, "parseSharedPrefXML(), " + ((xml_file == null)?"file is null" : xml_file.getAbsolutePath() + " is invalid input source."));
        }
    }

    /**
     * Adds the given entries to the named preferences without clearing existing keys. The maps are
     * written in order: strings, then ints, then booleans. If a key appears in more than one map,
     * the value put last is the one kept.
     */
    private void saveSharedPreference(String prefName, Map<String, String> str_data, Map<String, Integer> int_data, Map<String, Boolean> boolean_data) {
        Log.d(TAG, "saveSharedPreference(" + prefName + ")");
        final SharedPreferences sp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(
                prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();

        for (Map.Entry<String, String> entry : str_data.entrySet()) {
            spe.putString(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, Integer> entry : int_data.entrySet()) {
            spe.putInt(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, Boolean> entry : boolean_data.entrySet()) {
            spe.putBoolean(entry.getKey(), entry.getValue());
        }
        // apply() commits to memory at once and writes to disk asynchronously, so a read right
        // after this sees the new values.
        spe.apply();
    }

    /**
     * Returns true when the hmBackup subdirectory with the newest lastModified time has the same
     * name as deviceType, ignoring case. For example, with S at 1000 ms and T at 2000 ms, only "t"
     * or "T" matches.
     */
    private boolean isPreviousGearConsecutiveConnection(final String deviceType) {
        Log.d(TAG, "isPreviousGearConsecutiveConnection(" + deviceType + ")");
        String modelName = "";
        String tempModelName;
        long tempLastModifiedTime;
        long milli_secs_max = 0;
        String internalPathForDeviceBackup = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getPath()
                + File.separator + "hmBackup";

        final File model_names[] = new File(internalPathForDeviceBackup).listFiles();
        if(model_names != null) {
            int len = model_names.length;

            // A strict greater-than keeps the first of several equal times. listFiles() order is
            // unspecified, so ties are decided arbitrarily. A time of 0 is never picked.
            for(int i = 0; i < len; i++) {
                if(model_names[i].isDirectory()) {
                    tempModelName = model_names[i].getName();
                    tempLastModifiedTime = model_names[i].lastModified();

                    Log.d(TAG, "isPreviousGearConsecutiveConnection(), For model name = " + tempModelName + ", Modified time (in milli seconds) = "+ tempLastModifiedTime);

                    if(tempLastModifiedTime > milli_secs_max) {
                        milli_secs_max = tempLastModifiedTime;
                        modelName = tempModelName;
                    }
                }
            }
        } else {
            Log.d(TAG, "isPreviousGearConsecutiveConnection(), no backup directory found.");
        }

        // When no directory was picked, modelName stays empty, so a non-empty deviceType never
        // matches.
        return modelName.equalsIgnoreCase(deviceType);
    }

    ;

    public void getCompanionInitList() {
        companionAppList = CommonUtils.getCompanionAppInitList(HMApplication.getAppContext(), "installed");
        // Loading the list also sets the device's "companion_app_initial_sync" preference to
        // false.
        PrefUtils.updatePreferenceBoolean(HMApplication.getAppContext(), mDeviceId, "companion_app_initial_sync", false);

    }

    public void doVersionSyncForInitComapnionAppLst(final String deviceId) {
        Log.d(TAG, "doVersionSyncForInitComapnionAppLst");
        IPackageManager pm = getPMInstance(deviceId);
        if (pm != null) {

            // With the syncall feature the whole list goes in one call, even when it is null or
            // empty. Otherwise only the first entry is synced, and only if one exists.
            if (StatusUtils.isSupportFeatureWearable(deviceId, "support.companionapplist.syncall")) {
                pm.doVersionSync(companionAppList);

            } else {
                if (companionAppList != null) {
                    // The lock is held only while the size is checked and the first entry is read
                    // and handed to doVersionSync.
                    synchronized (companionAppList) {
                        if (companionAppList.size() != 0) {
                            Log.d(TAG, "doVersionSyncForInitComapnionAppLst: calling doVersionSync");
                            pm.doVersionSync(companionAppList.get(0));

                        }
                    }
                }
            }
        }
    }

    private void updateBnrList() {
        String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String modelname = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        // This is the parent of the encryption context's files directory. The shared_prefs folder
        // sits in that same directory.
        String packageName = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getParent();
        String[] listinfo = new String[]{"bnr_gearstore_wgtinapk_signature_path", "bnr_installed_clock_app", "bnr_installed_font_app",
                "bnr_installed_ime_app", "bnr_installed_tts_app", "bnr_installed_wapp_app", "bnr_installed_wgt_only_app", "bnr_installed_wgt_sign_data"};

        for (int i = 0; i < listinfo.length; i++) {
            String temppath = packageName + File.separator + "shared_prefs" + File.separator + listinfo[i] + ".xml";
            // The target name puts the model name in front, so "bnr_installed_clock_app.xml"
            // becomes "<MODELNAME>_bnr_installed_clock_app.xml".
            String changedfilepath = packageName + File.separator + "shared_prefs" + File.separator + modelname + "_" + listinfo[i] + ".xml";
            Log.d(TAG, "updateBnrList()::" + temppath);
            File file = new File(temppath);
            // A file is copied to its model-prefixed name and then the unprefixed original is
            // deleted. Files that do not exist are skipped.
            if (file.exists()) {
                copyFile(temppath, changedfilepath);
                file.delete();

            }
        }

    }

    private void copyFile(String temppath, String changedfilepath) {

        InputStream input = null;
        OutputStream output = null;
        try {
            File sourcefile = new File(temppath);
            File changedfile = new File(changedfilepath);

            input = new FileInputStream(sourcefile);
            output = new FileOutputStream(changedfile);
            byte[] buf = new byte[1024];
            int len;
            // read() returns -1 at end of stream, and the loop stops on any value that is not
            // positive.
            while ((len = input.read(buf)) > 0) {
                output.write(buf, 0, len);
            }


        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed here whether the copy finished or threw.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendConnectionInfoToAppstore(Context context, String deviceId, String connection) {
        Log.d(TAG, "sendConnectionInfoToAppstore: deviceId:" + deviceId + ",connectionInfo:" + connection);

        if (context != null) {
            // The app store is told only when this version check passes for 400000000. Otherwise
            // the call just logs.
            if (CommonUtils.isAvailableSamsungAppsVersion(context, 400000000)) {
                try {
                    Intent intentBroadCast = new Intent("com.samsung.android.pm.action.WEARABLE_DEVICE_CHANGED");
                    intentBroadCast.setPackage("com.sec.android.app.samsungapps");
                    // The implicit broadcast becomes one explicit intent per receiver. The extras
                    // are added to each copy, not to intentBroadCast.
                    ArrayList<Intent> list = CommonUtils.convertImplicitToExplicitForBroadCast(HMApplication.getAppContext(), intentBroadCast);
                    for (Intent in : list) {
                        in.putExtra("fake_model", StatusUtils.getGearFakeModel(deviceId));
                        in.putExtra("connect_status", connection);
                        in.putExtra("device_name", deviceId);
                        // getConnectedType can throw RemoteException. That ends the loop, so later
                        // receivers get nothing.
                        in.putExtra("device_connect_type", IUHostManager.getInstance().getConnectedType(deviceId));
                        // Handler for samsung appstore
                        BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), in);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "sendConnectionInfoToAppstore: device is not samsung device or samsung appstore is old");
            }
        } else {
            Log.d(TAG, "sendConnectionInfoToAppstore Context is null");
        }
    }

    private void sendConnectionInfoToExternal(Context context, String deviceId, String connection) {

        if (context != null) {

            try {
                Intent intentBroadCast = new Intent("com.samsung.android.action.WEARABLE_CONNECTION_STATUS_CHANGED");
                ArrayList<Intent> list = CommonUtils.convertImplicitToExplicitForBroadCast(HMApplication.getAppContext(), intentBroadCast);
                for (Intent in : list) {
                    in.putExtra("fake_model", StatusUtils.getGearFakeModel(deviceId));
                    in.putExtra("connect_status", connection);
                    in.putExtra("device_name", deviceId);
                    in.putExtra("device_connect_type", IUHostManager.getInstance().getConnectedType(deviceId));
                    // Only receivers that hold this permission get the status broadcast.
                    BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), in, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        } else {
            Log.d(TAG, "sendConnectionInfoToAppstore Context is null");
        }
    }

    /**
     * Returns null when no package manager exists for the device, so callers must check the
     * result.
     */
    private IPackageManager getPMInstance(String deviceId) {
        IPackageManager pm = CommonUtils.getPackageManager(deviceId);
        if (pm == null) {
            Log.e(TAG, "getPMInstance, pm instance is null");
            return null;
        }
        return pm;
    }

    private void deleteBackupFile(String path) {
        String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String modelname = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        try {
            File dir = new File(path);
            // listFiles() returns null for a path that is missing or not a directory. The loop is
            // then skipped and the dir.exists() check below does the rest.
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file != null) {
                        if (file.isDirectory()) {
                            // Subdirectories are emptied recursively first, because File.delete()
                            // removes a directory only when it is empty.
                            deleteBackupFile(file.getAbsolutePath());
                        } else {
                            file.delete();
                        }
                    }
                }
            }

            if (dir.exists()) {
                dir.delete();
            }

            Context ctx = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext());
            // The sign-data preferences cleared here are the model-prefixed copy made by
            // updateBnrList().
            SharedPreferences pref = ctx.getSharedPreferences(modelname + "_" + "bnr_installed_wgt_sign_data", Context.MODE_PRIVATE);
            pref.edit().clear().apply();

            File tempFile = new File(FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getAbsolutePath() + File.separator + "temp`_file_to_install.wgt");
            if (tempFile.exists()) {
                tempFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * what 0 sends one awake ping. what 1 stops and drops the count thread. The no-argument
     * Handler binds to the Looper of the thread that creates it.
     */
    class SendPingMassgeHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            switch (message.what) {
                case MESSAGE_SEND_PING:
                    Log.d(TAG, "SEND PING");

                    // The device id is resolved once, on the first ping, and then reused.
                    if (null == mDeviceId) {
                        mDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                    }

                    JSONSender.getInstance().sendNotSecureMessage(MsgUtil.toJSON(PMMessage.MGR_GEAR_AWAKE_PING_IND, mDeviceId).toString());

                    break;

                case MESSAGE_STOP_PING:

                    // A what 1 message must only arrive while mPingCountThread is set.
                    mPingCountThread.stopPing();
                    mPingCountThread.interrupt();
                    mPingCountThread = null;
                    Log.d(TAG, "Ping count thread stop");

                    break;
                default:
                    break;
            }
        }
    }

    private void notify(String channelID, int id, Notification notification) {
        // The notification is posted only when the channel setting is on and an application
        // context exists. Otherwise it is dropped.
        boolean isNotify = ICHostManager.getInstance().getNotificationChannelSetting(channelID);
        if (isNotify) {
            Context context = HMApplication.getAppContext();
            if (context != null) {
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(id, notification);
            }
        }

    }

    /**
     * Rethrows a caught throwable unchanged, checked or not (the form lombok's SneakyThrows gives),
     * so the "throw rethrow$(t)" statements keep the original exception.
     */
    private static RuntimeException rethrow$(Throwable t) {
        throw lombok.Lombok.sneakyThrow(t);
    }
}
