package com.samsung.android.hostmanager.jsoncontroller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.aidl.ConnectListener;
import com.samsung.android.hostmanager.br.WatchAppsInfo;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.homestyler.FontsInfo;
import com.samsung.android.hostmanager.homestyler.TTSAppsInfo;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.message.MsgUtil;
import com.samsung.android.hostmanager.message.modules.PMMessage;
import com.samsung.android.hostmanager.pm.FileManager;
import com.samsung.android.hostmanager.pm.autoupdate.AutoUpdateControllerFactory;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.service.SAPHolder;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import java.io.File;
import org.json.JSONObject;

/**
 * Handles package manager messages for a connected watch. It sends install and execute requests,
 * chooses Bluetooth or Wi-Fi Direct for the package file, and passes install results to registered
 * receivers. The last request's device, path, id and origin are kept in fields, so only one
 * install is tracked at a time.
 */
public class PMJSONReceiver extends JSONReceiver2 {
    private static final String TAG = PMJSONReceiver.class.getSimpleName();

    public interface ClockInstallResultReceiver {
        void onClockInstallResultReceived(boolean result, ClocksSetup clockInfo);
    }

    public interface WappsInstallResultReceiver {
        void onWappsInstallResultReceived(boolean result, WatchAppsInfo wAppInfo);

        void onWappsInstallFailed(String requestId, String errorMessage);
    }

    public interface FontInstallResultReceiver {
        void onFontInstallResultReceived(boolean result, FontsInfo fontInfo);
    }

    public interface TTSInstallResultReceiver {
        void onTTSInstallResultReceived(boolean result, TTSAppsInfo ttsInfo);
    }

    public interface UIClockInstallResultReceiver {
        void onClockInstallResultReceived(boolean result, ClocksSetup clockInfo);
    }

    public interface UIWappsInstallResultReceiver {
        void onWappsInstallResultReceived(boolean result, WatchAppsInfo wAppInfo);

        void onWappsInstallFailed(String requestId, String errorMessage);
    }

    public interface UIFontInstallResultReceiver {
        void onFontInstallResultReceived(boolean result, FontsInfo fontInfo);
    }

    public interface UITTSInstallResultReceiver {
        void onTTSInstallResultReceived(boolean result, TTSAppsInfo ttsInfo);
    }

    private TTSInstallResultReceiver mTTSInstallResultReceiver;

    private FontInstallResultReceiver mFontInstallResultReceiver;

    private WappsInstallResultReceiver mWappsInstallResultReceiver;

    private ClockInstallResultReceiver mClockInstallResultReceiver;

    private UIClockInstallResultReceiver mUIClockInstallResultReceiver;

    private UIWappsInstallResultReceiver mUIWappsInstallResultReceiver;

    private UIFontInstallResultReceiver mUIFontInstallResultReceiver;

    private UITTSInstallResultReceiver mUITTSInstallResultReceiver;

    private Handler mHMHandlerBR;

    private Handler mICHMHandler;

    private Handler mInstallHandler;

    private String mInstallFilePath;

    private String mDeviceId;

    private String mInstallationRequestId;

    private boolean isFileTransferViaWiFi = false;

    private boolean isFileTransferForPM = false;

    private Handler mRestoreAppDataHandler;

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

    /**
     * Origin of the current install request, reused when sendFileToRemotePeer reports a missing
     * file.
     */
    private int mFromForAppInstall;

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
                    filePathCopy, 10485760L);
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
                                    boolean isExceedingBTLimit = FileManager.isFileSizeExceedingLimit(filePathCopy, 20971520L);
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

                    boolean isExceedingBTLimit = FileManager.isFileSizeExceedingLimit(filePath, 20971520L);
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
}
