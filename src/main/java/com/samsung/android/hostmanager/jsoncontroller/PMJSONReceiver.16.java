package com.samsung.android.hostmanager.jsoncontroller;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.br.WatchAppsInfo;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.homestyler.FontsInfo;
import com.samsung.android.hostmanager.homestyler.TTSAppsInfo;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.message.MsgUtil;
import com.samsung.android.hostmanager.message.modules.PMMessage;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.pm.model.CompanionApplication;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PMJSONReceiver extends JSONReceiver2 {
    private static final String TAG = PMJSONReceiver.class.getSimpleName();
    /**
     * Static, so every receiver shares one list. It stays null until getCompanionInitList() runs.
     */
    private static ArrayList<CompanionApplication> companionAppList = null;
    private SendPingMassgeHandler mPingHandler = null;
    private PingCoundThread mPingCountThread = null;
    private String mDeviceId = null;

    public interface ClockInstallResultReceiver {
        public void onClockInstallResultReceived(boolean success, ClocksSetup installedInfo);
    }

    ;

    public interface WappsInstallResultReceiver {
        public void onWappsInstallResultReceived(boolean success, WatchAppsInfo installedInfo);

        public void onWappsInstallFailed(String packageName, String reason);
    }

    ;

    public interface FontInstallResultReceiver {
        public void onFontInstallResultReceived(boolean success, FontsInfo installedInfo);
    }

    ;

    public interface UIClockInstallResultReceiver {
        public void onClockInstallResultReceived(boolean success, ClocksSetup installedInfo);
    }

    ;

    public interface UIWappsInstallResultReceiver {
        public void onWappsInstallResultReceived(boolean success, WatchAppsInfo installedInfo);

        public void onWappsInstallFailed(String packageName, String reason);
    }

    ;

    public interface UIFontInstallResultReceiver {
        public void onFontInstallResultReceived(boolean success, FontsInfo installedInfo);
    }

    ;

    public interface TTSInstallResultReceiver {
        public void onTTSInstallResultReceived(boolean success, TTSAppsInfo installedInfo);
    }

    ;

    public interface UITTSInstallResultReceiver {
        public void onTTSInstallResultReceived(boolean success, TTSAppsInfo installedInfo);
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
                case 0:
                    Log.d(TAG, "SEND PING");

                    // The device id is resolved once, on the first ping, and then reused.
                    if (null == mDeviceId) {
                        mDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                    }

                    JSONSender.getInstance().sendNotSecureMessage(MsgUtil.toJSON(PMMessage.MGR_GEAR_AWAKE_PING_IND, mDeviceId).toString());

                    break;

                case 1:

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
                msg.what = 0;
                mPingHandler.sendMessage(msg);
                count++;

                Log.d(TAG, "Ping count " + count);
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
}
