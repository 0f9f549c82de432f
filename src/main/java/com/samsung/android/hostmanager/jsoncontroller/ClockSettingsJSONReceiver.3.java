package com.samsung.android.hostmanager.jsoncontroller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Base64;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.message.Msg;
import com.samsung.android.hostmanager.message.MsgUtil;
import com.samsung.android.hostmanager.message.modules.Watchfaces;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.FileUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.hostmanager.wallpaper.WallpaperManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Receives clock and watchface JSON messages from the device and forwards each to HMSetupHandler
 * under its own message code (1001, 1005 to 1010); also builds the install and modify requests
 * sent back over JSONSender.
 */
public class ClockSettingsJSONReceiver extends JSONReceiver2 {

    private static final String TAG = ClockSettingsJSONReceiver.class.getSimpleName();

    /**
     * Static, so it is shared by every instance. It is set true when a widget request arrives and
     * cleared by a one-second timer.
     */
    private static boolean mbWaitingClockSetIdleRes = false;

    private void handleClockOrderList(JSONObject json, String deviceID) {
        if (json == null) {
            Log.e(TAG, "data is null!!!");
            return;
        }
        Log.d(TAG,"handleClockOrderList() - data.length : " + json.length());

        String clockOrderList = (String) JSONUtil.fromJSON(json, "data");

        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        if (setupMgr != null) {
            // The file must be written before setSetupDataFromFile reads it back by the same name.
            setupMgr.writeFileToDeviceDataFolder("clocklist_order.xml", clockOrderList);
            setupMgr.getDeviceSetup().setSetupDataFromFile("clocklist_order.xml");
        }

        // Message 1007 is sent even when no setup manager exists for deviceID and nothing was
        // written.
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceID);
        Message msg_clock = HMSetupHandler.getInstance().obtainMessage(1007);
        msg_clock.setData(bundle);
        HMSetupHandler.getInstance().sendMessage(msg_clock);
    }

    private void handleClockOrderTypeInfoData(JSONObject json, String deviceID) {
        if (json == null) {
            Log.e(TAG, "data is null!!!");
            return;
        }
        Log.d(TAG,"handleClockOrderTypeInfoData() - data.length : " + json.length());

        // The Msg only feeds the log line; the handler is sent msgID 1008.
        Msg msg = Watchfaces.MGR_CLOCKS_ORDER_TYPE_REQ;
        int msgID = 1008;
        Log.i(TAG,"handleClockOrderTypeInfoData() - messageId: " + msgID + ", msg:" + msg.getMsgId());

        // If fromJSON yields null, this unboxing cast throws NullPointerException.
        // handleClockOrderSyncInitRes reads a Boolean and handles null instead.
        boolean isRecentReorder = (boolean) JSONUtil.fromJSON(json, "isWatchSortByRecentsEnabled");
        Log.i(TAG,"handleClockOrderTypeInfoData() - isRecentReorder: " + isRecentReorder);

        // Same pref file and key as handleClockOrderSyncInitRes, stored per deviceID.
        PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "SM-R600_watchface_order_type_pref", "isWatchSortByRecentsEnabled", isRecentReorder);

        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceID);
        bundle.putBoolean("isWatchSortByRecentsEnabled", isRecentReorder);
        Message msg_clock = HMSetupHandler.getInstance().obtainMessage(msgID);
        msg_clock.setData(bundle);
        HMSetupHandler.getInstance().sendMessage(msg_clock);
    }

    public void handleClockOrderSyncInitRes(JSONObject json, String deviceID) {
        if (json == null) {
            Log.e(TAG, "data is null!!!");
            return;
        }
        Log.d(TAG,"handleClockOrderSyncInitRes() - data.length : " + json.length());

        // The HMMessage only feeds the log line; the handler is sent msgID 1009.
        JSONUtil.HMMessage msg = JSONUtil.HMMessage.MGR_SYNC_INIT_SETTING_RES;
        int msgID = 1009;

        Boolean isWatchSortByRecentsEnabled = (Boolean) JSONUtil.fromJSON(json, "isWatchSortByRecentsEnabled");
        Log.d(TAG,"handleClockOrderSyncInitRes() - isWatchSortByRecentsEnabled: " + isWatchSortByRecentsEnabled);

        if (isWatchSortByRecentsEnabled != null) {
            Log.i(TAG,"handleClockOrderSyncInitRes() - messageId: " + msgID + ", msg:" + msg.getMsgId());

            PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "SM-R600_watchface_order_type_pref", "isWatchSortByRecentsEnabled", isWatchSortByRecentsEnabled.booleanValue());

            Bundle bundle = new Bundle();
            bundle.putString("deviceId", deviceID);
            bundle.putBoolean("isWatchSortByRecentsEnabled", isWatchSortByRecentsEnabled);
            Message msg_clock = HMSetupHandler.getInstance().obtainMessage(msgID);
            msg_clock.setData(bundle);
            HMSetupHandler.getInstance().sendMessage(msg_clock);
        } else {
            PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "SM-R600_watchface_order_type_pref", "isWatchSortByRecentsEnabled", false);
        }
    }

    private void handleClockDateString(JSONObject json) {
        String formattedstring = (String) JSONUtil.fromJSON(json, "formattedstring");
        Log.i(TAG,"handleClockDateString() - formattedstring : " + formattedstring);
        // Passing null to putString removes the key, so a missing formattedstring clears the
        // stored date while the handler is not notified.
        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                .getSharedPreferences("com.samsung.android.gearoplugin.digitaldatestring", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("digital_date_str", formattedstring);
        edit.apply();

        if (formattedstring != null) {
            Bundle bundle = new Bundle();
            bundle.putString("formattedstring", formattedstring);
            Message msg_clock = HMSetupHandler.getInstance().obtainMessage(1001);
            msg_clock.setData(bundle);
            HMSetupHandler.getInstance().sendMessage(msg_clock);
        }
    }

    /**
     * Shares the preference file with handleClockDateString under its own key, and notifies with
     * 1010 instead of 1001.
     */
    private void handleTimeString(JSONObject json) {
        String formattedstring = (String) JSONUtil.fromJSON(json, "formattedstring");
        Log.i(TAG,"handleTimeString() - formattedstring : " + formattedstring);
        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                .getSharedPreferences("com.samsung.android.gearoplugin.digitaldatestring", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("digital_time_str", formattedstring);
        edit.apply();

        if (formattedstring != null) {
            Bundle bundle = new Bundle();
            bundle.putString("formattedstring", formattedstring);
            Message msg_clock = HMSetupHandler.getInstance().obtainMessage(1010);
            msg_clock.setData(bundle);
            HMSetupHandler.getInstance().sendMessage(msg_clock);
        }
    }

    private void handleClockSetWidgetRequest(JSONObject json, String deviceID) {

        String idleClockPackageName = (String) JSONUtil.fromJSON(json, "pkgName");
        Log.i(TAG,"handleClockSetWidgetRequest() - idleClockPackageName : " + idleClockPackageName);

        // The idle clock change is applied before the 1005 message is queued.
        ManagerUtils.getSetupMgr(deviceID).changeIdleClock(idleClockPackageName, false);


        Message msg_clock = HMSetupHandler.getInstance().obtainMessage(1005);
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceID);

        msg_clock.setData(bundle);
        // Delayed, so HMSetupHandler sees 1005 no earlier than 200 ms after changeIdleClock
        // returns.
        HMSetupHandler.getInstance().sendMessageDelayed(msg_clock, 200);

        // Raised after the 1005 message is queued 200 ms out, so the flag stays up well past the
        // delivery of that message.
        mbWaitingClockSetIdleRes = true;

        // Clear the waiting flag after one second
        new CountDownTimer(1000, 1000) {
            public void onTick(long millisUnitFinished) {
            }

            public void onFinish() {
                mbWaitingClockSetIdleRes = false;
            }
        }.start();

    }

    /**
     * Applies the package name the watch reports and forwards it in message 1006 without delay.
     */
    private void handleClockSetIdleRes(JSONObject json, String deviceID) {

        String resIdleClockPackageName = (String) JSONUtil.fromJSON(json, "pkgName");
        Log.i(TAG,"handleClockSetIdleRes() - resIdleClockPackageName : " + resIdleClockPackageName + " / payload : " + json.toString());

        ManagerUtils.getSetupMgr(deviceID).changeIdleClock(resIdleClockPackageName, false);

        Message msg_clock = HMSetupHandler.getInstance().obtainMessage(1006);
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceID);
        bundle.putString("pkgName", resIdleClockPackageName);

        msg_clock.setData(bundle);
        HMSetupHandler.getInstance().sendMessage(msg_clock);
    }

    /**
     * Removes only the first entry matching the package, rewrites the list with the first shown
     * clock as idle, then deletes that clock's stored files.
     */
    private void removeClocksSetupFromList(String clockProviderPackage, String deviceID) {
        String myPhotoClockPkgName = "com.samsung.watch-face-editor-digital-my-photo";
        Log.i(TAG, "removeClocksSetupFromList() : " + clockProviderPackage);

        ArrayList<ClocksSetup> clocksSetupList = null;
        try {
            clocksSetupList = IUHostManager.getInstance().getClocksSetup(deviceID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (clocksSetupList != null) {
            for (ClocksSetup clocksSetup : clocksSetupList) {
                if (clocksSetup.getPackageName().equals(clockProviderPackage)) {
                    // My Photo Clock Only - Wallpaper History을 초기화함
                    if (clockProviderPackage.equals(myPhotoClockPkgName)) {
                        Log.d(TAG,"removeClocksSetupFromList() - My Photo Clock");
                        WallpaperManager.getInstance().deleteAllHistoryBG(deviceID, "photo", WallpaperManager.getInstance().getHistoryBGPath(deviceID, "photo"), false);
                    }
                    // Removing inside the for-each is only workable because the break follows at
                    // once; iterating on after remove() would throw
                    // ConcurrentModificationException.
                    clocksSetupList.remove(clocksSetup);
                    Log.d(TAG, "[" + clockProviderPackage + "] watchface removed");
                    break;
                }
            }
        }

        // Searched after the removal, so the removed clock can never become the idle clock; the
        // first entry with a shown state wins.
        ClocksSetup idleClock = null;
        if (clocksSetupList != null) {
            for (ClocksSetup clocksSetup : clocksSetupList) {
                if (clocksSetup.getShownState()) {
                    Log.d(TAG, "idleClock is " + clocksSetup.getPackageName());
                    idleClock = clocksSetup;
                    break;
                }
            }
        }

        // With no shown clock the list is not written back, yet the files below are still deleted.
        if (idleClock != null) {
            try {
                IUHostManager.getInstance().setClocksSetup(deviceID, clocksSetupList, idleClock.getPackageName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "could not re-write clock.xml");
        }

        // Example: for package p this deletes <filesDir>/<deviceType>/p.png, p_settings.xml and
        // p_result.xml. It runs even when the list could not be loaded.
        String filesRootPath = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir() + File.separator + StatusUtils.getDeviceType(deviceID) + File.separator + clockProviderPackage;
        deleteFile(filesRootPath + ".png");
        deleteFile(filesRootPath + "_settings.xml");
        deleteFile(filesRootPath + "_result.xml");

    }

    public void sendSettingResultXML_Install(String clockType, String packageName, String label, String fileName, String deviceID) {
        Log.i(TAG,"sendSettingResultXML_Install() - clockType : " + clockType + " / packageName : " + packageName + " / label : " + label + " / fileName : " + fileName + " / deviceID : " + deviceID);
        // A null clockType throws NullPointerException here. The pre-unique path reads no file and
        // only asks the watch to add the clock and then set it idle.
        if (clockType.equals("pre-unique")) {
            JSONObject jobj = MsgUtil.toJSON( Watchfaces.MGR_UNIQUE_CLOCK_ADD_REQ,  deviceID, packageName);
            JSONSender.getInstance().sendNotSecureMessage(jobj.toString());
            reqSetIdleClock(packageName, deviceID);
        } else {
            FileInputStream ysSettings = null;
            StringBuilder stringBuilder = null;
            InputStream is = null;
            try {
                File file = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), fileName, deviceID));
                if (file.exists()) {
                    ysSettings = new FileInputStream(file);
                    is = new BufferedInputStream(ysSettings);
                    // Read the BufferedInputStream
                    int isSize = is.available();
                    // Cap of 10,000,000 bytes on the size reported by available(). The buffer
                    // below is allocated at exactly that size.
                    if (isSize > 10000000) {
                        Log.e(TAG,"sendSettingResultXML_Install() InputStream too large !!!!!! Failed to send sendSettingResultXML_Install... isSize = " + isSize);
                        is.close();
                        ysSettings.close();
                        return;
                    }
                    byte[] buffer = new byte[isSize];
                    stringBuilder = new StringBuilder();
                    // The buffer is sized to the whole file, so normally one read fills it and the
                    // next returns -1. A zero-byte file ends the loop at once with an empty,
                    // non-null builder, so an empty XML is still sent.
                    while (is.read(buffer) > 0) {
                        stringBuilder.append(new String(buffer, "UTF-8"));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null)
                        is.close();
                    if (ysSettings != null)
                        ysSettings.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Null only when the file is missing or an IOException came before the builder was
            // created; then nothing is sent.
            if (stringBuilder != null) {
                String encodeImage = encodeImage(packageName, deviceID);
                JSONObject jobj = MsgUtil.toJSON(Watchfaces.MGR_WATCHFACE_INSTALL_REQ, deviceID, packageName, stringBuilder.toString(), label, encodeImage);
                JSONSender.getInstance().sendNotSecureMessage(jobj.toString());
            }
        }
    }

    /**
     * The settings file is read now, but the request goes out 1000 ms later on the main looper.
     * The PNG is read only when the runnable runs.
     */
    public void sendSettingResultXML_Modify(final String clockType, final String packageName, final String label, String fileName, final String deviceID) {
        Log.i(TAG,"sendSettingResultXML_Modify() - clockType : " + clockType + " / packageName : " + packageName + " / label : " + label + " / fileName : " + fileName + " / deviceID : " + deviceID);
        FileInputStream ysSettings = null;
        StringBuilder stringBuilder = null;
        InputStream is = null;
        try {
            File file = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), fileName, deviceID));
            if (file.exists()) {
                ysSettings = new FileInputStream(file);
                is = new BufferedInputStream(ysSettings);
                // Read the BufferedInputStream
                int isSize = is.available();
                if (isSize > 10000000) {
                    Log.e(TAG,"sendSettingResultXML_Modify() InputStream too large !!!!!! Failed to send sendSettingResultXML_Modify... isSize = " + isSize);
                    is.close();
                    ysSettings.close();
                    return;
                }
                byte[] buffer = new byte[isSize];
                stringBuilder = new StringBuilder();
                while (is.read(buffer) > 0) {
                    stringBuilder.append(new String(buffer, "UTF-8"));
                }
            } else {
                Log.e(TAG, "file is null!!!");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
                if (ysSettings != null)
                    ysSettings.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Effectively final copy, needed so the anonymous Runnable can capture it.
        final StringBuilder finalSb = stringBuilder;

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String encodeImage = encodeImage(packageName, deviceID);
                // encodeImage has already run even when nothing is sent. The clockType check
                // happens here on the main thread, not at the call.
                if(finalSb != null) {
                    if (clockType.equals("pre-unique")) {
                        JSONObject jobj = MsgUtil.toJSON(Watchfaces.MGR_UNIQUE_CLOCK_SETTING_REQ, deviceID, packageName, label, finalSb.toString(), encodeImage);
                        JSONSender.getInstance().sendNotSecureMessage(jobj.toString());
                    } else {
                        JSONObject jobj = MsgUtil.toJSON(Watchfaces.MGR_WATCHFACE_MODIFY_REQ, deviceID, packageName, finalSb.toString(), label, encodeImage);
                        JSONSender.getInstance().sendNotSecureMessage(jobj.toString());
                    }
                }
            }
        }, 1000);
    }

    /**
     * Returns null when the PNG is missing or unreadable. Base64.DEFAULT wraps lines at 76
     * characters and ends with a newline: 3 bytes give 4 characters, and 57 bytes give one full
     * 76-character line.
     */
    private String encodeImage(String packageName, String deviceID) {
        Log.i(TAG,"encodeImage()");
        String encodedDataImage = null;
        File image = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), packageName+".png", deviceID));
        try {
            byte[] ba = FileUtils.getBytesFromFile(image);
            if (ba != null) {
                encodedDataImage = Base64.encodeToString(ba, Base64.DEFAULT); // encoded image
            }else{
                Log.e(TAG,"byte array is null!!!, image path is " + image);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return encodedDataImage;
    }

}
