package com.samsung.android.hostmanager.service;

import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import com.samsung.android.hostmanager.aidl.ClocksOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.FontsSetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.aidl.MyWidgetsSetup;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.hostmanager.aidl.WidgetOrderList;
import com.samsung.android.hostmanager.br.BackupRestoreUtils;
import com.samsung.android.hostmanager.connection.IWConnectionManager;
import com.samsung.android.hostmanager.exception.InvalidBTAddressException;
import com.samsung.android.hostmanager.jsoncontroller.ClockSettingsJSONReceiver;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.message.MsgUtil;
import com.samsung.android.hostmanager.message.modules.Watchfaces;
import com.samsung.android.hostmanager.pm.GearPackageManager;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Service that passes package, connection and setup requests on to the per-device managers, keyed
 * by device ID.
 */
public class HostManager extends Service {
    private static final String TAG = HostManager.class.getSimpleName();
    private static final String PM_TAG = GearPackageManager.class.getSimpleName();
    private IWConnectionManager mWearableConnectionManager;

    private final ICHostManager mICHostManager = ICHostManager.getInstance();

    private Context mContext;

    /**
     * True when the backup subfolder for this device's backup-and-restore type exists. Its
     * contents are not checked.
     */
    public boolean isBackupAvailable(final String deviceID){
        final String backupDirPath = BackupRestoreUtils.getInternalPathForDeviceTypeBackupSubFolder(
                            mContext, getBnRManager(deviceID));
        File file = new File(backupDirPath);
        return file.exists();
    }


    public boolean startInstallApp(String deviceID, String packageName, int from) {
        com.samsung.android.hostmanager.utils.Log.d(PM_TAG,
                TAG + ": startInstallApp()" + deviceID + " ,apppath:" + packageName);

        boolean ret = true;
        IPackageManager mPackageManager = getPackageManager(deviceID);

        // The result is false when the device has no package manager. Otherwise it is whatever the
        // install call reports.
        if (null != mPackageManager) {
            ret = mPackageManager.installApp(deviceID, packageName, null, from);
        } else {
            ret = false;
        }

        return ret;
    }

    public boolean startUninstallWatchFace(String deviceId, String packageName, String watchFaceType) {
        com.samsung.android.hostmanager.utils.Log.d(PM_TAG,
                TAG + ": startUninstallWatchFace()" + deviceId + " ,packageName:" + packageName
                + " ,clockType:" + watchFaceType);

        boolean ret;

        ret = ClockSettingsJSONReceiver.getInstance().uninstallWatchFace(deviceId, packageName, watchFaceType);

        return ret;
    }

    public boolean startUninstallApp(String deviceID, String packageName, int from) {
        com.samsung.android.hostmanager.utils.Log.d(PM_TAG,
                TAG + ": startUninstallApp()" + deviceID + " ,packageName:" + packageName);

        IPackageManager mPackageManager = getPackageManager(deviceID);
        // Uninstalls from this entry point are never flagged as coming from the app store.
        boolean fromAppStore = false;
        boolean ret = true;

        if (null != mPackageManager) {
            ret = mPackageManager.uninstallApp(deviceID, packageName, from, fromAppStore);
        } else {
            ret = false;
        }
        return ret;
    }

    public boolean startUpdateApp(int appID, int appVersion) {
        com.samsung.android.hostmanager.utils.Log.d(PM_TAG,
                TAG + ": startUpdateApp()" + appID + " ,appVersion:" + appVersion);

        boolean ret = false;

        return ret;
    }

    public void startInstallTizenApp(String packagePath, int from) {
        com.samsung.android.hostmanager.utils.Log.d(PM_TAG,
                TAG + ": startInstallTizenApp()" + packagePath + " ,from:" + from);
        IPackageManager mPackageManager;
        WearableDeviceFactory mWearableDeviceFactory = WearableDeviceFactory.getInstance();
        // The target is whichever connected device is registered under type "Gear", not an ID from
        // the caller. When no package manager is found for it, the install is dropped without any
        // result.
        String DeviceId  = mWearableDeviceFactory.getConnectedDeviceIdByType("Gear");
        mPackageManager = getPackageManager(DeviceId);
        if (null != mPackageManager) {
            mPackageManager.installWGT(packagePath, from);
        }
    }

    public void startInstallTizenApp(String actionId, String packagePath, int from) {
        com.samsung.android.hostmanager.utils.Log.d(PM_TAG,
                TAG + ": startInstallTizenApp()" + packagePath + " ,from:" + from + " actionId "
                + actionId);
        IPackageManager mPackageManager;
        WearableDeviceFactory mWearableDeviceFactory = WearableDeviceFactory.getInstance();
        // Same device lookup as the two-argument overload. The action ID is passed through to the
        // package manager unchanged.
        String DeviceId  = mWearableDeviceFactory.getConnectedDeviceIdByType("Gear");
        mPackageManager = getPackageManager(DeviceId);
        if (null != mPackageManager) {
            mPackageManager.installWGT(actionId, packagePath, from);
        }
    }




    /**
     * Logs only types 1 to 4. Other values, including 6, which startManageConnectionInfo accepts,
     * log nothing.
     */
    private void printConntype(int conntype) {
        switch (conntype) {
            case 1:
                com.samsung.android.hostmanager.utils.Log.d(TAG,
                        "CM::startManageConnectionInfo() conntype is CONNECT");
                break;

            case 2:
                com.samsung.android.hostmanager.utils.Log.d(TAG,
                        "CM::startManageConnectionInfo() conntype is DISCONNECT");
                break;

            case 3:
                com.samsung.android.hostmanager.utils.Log.d(TAG,
                        "CM::startManageConnectionInfo() conntype is CHANGECONNECTION");
                break;

            case 4:
                com.samsung.android.hostmanager.utils.Log.d(TAG,
                        "CM::startManageConnectionInfo() conntype is CONNECT_BY_DEVICE_PICKER");
                break;
        }
    }

    /**
     * Resets the recorded connection type to -1, the value also used for a failed connection
     * result.
     */
    public void initConnType() {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "initConnType()");
        SAPHolder.setHostManagerConnectionType(-1);
    }

    public int turnOffACMode(String deviceID, boolean turnOff) {
        // -1 is returned when no connection manager is set.
        int connResult = -1;
        if (mWearableConnectionManager != null) {
            connResult = mWearableConnectionManager.turnOffACMode(deviceID, turnOff);
        }
        Log.d(TAG, "CM::startManageConnectionInfo() connResult = " + connResult);
        return connResult;
    }


    /**
     * Handles connect, disconnect and switch requests for one device. The result is -1 when no
     * connection manager is set or the Bluetooth address is rejected. The connection type is
     * recorded only when the manager returns 0, so a failed attempt leaves the previous type in
     * place.
     */
    public int startManageConnectionInfo(String deviceID, int conntype) {
        int connResult = -1;
        printConntype(conntype);

        // Only types 1, 4 and 6 touch the "connected_wearable" setting, and only when it already
        // holds a value that does not contain "gear" in any case. A null value, or one such as
        // "Gear2", skips every write below.
        if (conntype == 1 || conntype == 4 || conntype == 6) {

            String connected_wearable = null;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    connected_wearable = com.samsung.android.hostmanager.provider.Settings.System.getString(
                            getApplicationContext(), "connected_wearable");
                } else {
                    connected_wearable = Settings.System.getString(getContentResolver(),
                            "connected_wearable");
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            if ((connected_wearable != null) && (!connected_wearable.toLowerCase().contains("gear"))) {
                com.samsung.android.hostmanager.utils.Log.d("CrossConnection", "StartManageConnectionInfo, Write Gear");
                // From M on, the writes go to the app's own settings provider. On Samsung devices
                // they are also mirrored into system settings. Older releases write only to system
                // settings.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The order of the writes matters. The key first takes "Gear2" and is then
                    // cleared in the next step, so "connected_wearable" and
                    // "connected_wearable_id" both end up empty, not "Gear2".
                    com.samsung.android.hostmanager.provider.Settings.System.putString(getApplicationContext(),
                            "connected_wearable", "Gear2");
                    com.samsung.android.hostmanager.provider.Settings.System.putString(getApplicationContext(),
                            "connected_wearable", "");
                    com.samsung.android.hostmanager.provider.Settings.System.putString(getApplicationContext(),
                            "connected_wearable_id", "");
                    if (CommonUtils.isSamsungDevice()) {
                        // A failure in the mirrored system writes is logged and swallowed, so the
                        // connection step below still runs.
                        try {
                            Settings.System.putString(getContentResolver(), "connected_wearable",
                                    "Gear2");
                            Settings.System.putString(getContentResolver(), "connected_wearable",
                                    "");
                            Settings.System.putString(getContentResolver(),
                                    "connected_wearable_id", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(TAG, "CM::write setting exeption = " + e.toString());
                        }

                    }
                } else {
                    Settings.System.putString(getContentResolver(), "connected_wearable",
                            "Gear2");
                    Settings.System.putString(getContentResolver(), "connected_wearable",
                            "");
                    Settings.System.putString(getContentResolver(), "connected_wearable_id",
                            "");
                }
            }
        }

        if (mWearableConnectionManager != null) {
            try {
                connResult = mWearableConnectionManager.manageConnectionInfo(deviceID, conntype);

                if (connResult == 0)
                    SAPHolder.setHostManagerConnectionType(conntype);
            } catch (InvalidBTAddressException e) {
                e.printStackTrace();
            }
        }

        Log.d(TAG, "CM::startManageConnectionInfo() connResult = " + connResult);
        return connResult;
    }

    public void setAutoSwitchOffOn(String deviceID, boolean enable) {
        if (mWearableConnectionManager != null) {
            mWearableConnectionManager.setAutoSwitchOffOn(deviceID, enable);
        }
    }



    public boolean startManageSetupInfo(int setupCategory, String deviceID) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "startManageSetupInfo() deviceID = " + deviceID);

        // Only a non-null, non-empty device ID reaches the setup manager. Otherwise nothing is
        // requested.
        if (deviceID != null && deviceID.length() >= 1) {
            SetupManager mSetupManager = ManagerUtils.getSetupMgr(deviceID);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "startManageSetupInfo() "
                    + "setupmgr = " + mSetupManager + ", deviceID = " + deviceID);
            mSetupManager.manageSetupInfo(setupCategory);

        }
        return false;
    }



    public ArrayList<DeviceInfo> startGetAllWearableStatus() {
        com.samsung.android.hostmanager.utils.Log.i(TAG, "ST::startGetAllWearableStatus()");

        ArrayList<DeviceInfo> arrayDeviceInfo = null;

        if (mICHostManager != null) {
            arrayDeviceInfo = mICHostManager.getAllWearableStatus();
        }
        else {
            com.samsung.android.hostmanager.utils.Log.e(TAG, "ST::startGetAllWearableStatus()::mICHostManager is null");
        }

        return arrayDeviceInfo;
    }



    public DeviceInfo startGetWearableStatus(String deviceId) {
        com.samsung.android.hostmanager.utils.Log.i(TAG, "ST::startGetWearableStatus()::deviceId=" + deviceId);

        DeviceInfo deviceInfo = null;

        if (mICHostManager != null) {
            deviceInfo = mICHostManager.getWearableStatus(deviceId);
        }
        else {
            com.samsung.android.hostmanager.utils.Log.e(TAG, "ST::startGetWearableStatus()::mICHostManager is null");
        }

        return deviceInfo;
    }



    public DeviceInfo startGetHostStatus() {
        com.samsung.android.hostmanager.utils.Log.i(TAG, "ST::startGetHostStatus()");

        DeviceInfo deviceInfo = null;

        if (mICHostManager != null) {
            deviceInfo = mICHostManager.getHostStatus();
        }
        else {
            com.samsung.android.hostmanager.utils.Log.e(TAG, "ST::startGetHostStatus()::mICHostManager is null");
        }

        return deviceInfo;
    }

    public SettingsSetup startGetSettingsSetup(String deviceID) {
        SetupManager mSetupManager = ManagerUtils.getSetupMgr(deviceID);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "startGetSettingsSetup() "
                + "setupmgr = " + mSetupManager + ", deviceID = " + deviceID);

        SetupManager.DeviceSetup setup = mSetupManager.getDeviceSetup();

        if (setup == null) {
            com.samsung.android.hostmanager.utils.Log.e(
                    TAG,
                    "startGetSettingsSetup() setupmgr.getDeviceSetup() is Null!. start Re-fill DeviceSetup data....");
            for (int i = 1; i < 14; i++) {
                if (i != 1)
                    mSetupManager.manageSetupInfo(i);
            }
            com.samsung.android.hostmanager.utils.Log.e(
                    TAG,
                    "startGetSettingsSetup() setupmgr.getDeviceSetup() is Null!. end Re-fill Done. setupmgr.getDeviceSetup() is "
                            + mSetupManager.getDeviceSetup());
        }
        return mSetupManager.getSettingsSetup();
    }



    public void cancelFileonSending(int transferID, String packageName) {
        mICHostManager.cancelFileonSending(transferID, packageName);
    }

    public ArrayList<ClocksSetup> startGetClockSetup(String deviceID) {
        com.samsung.android.hostmanager.utils.Log.i(TAG, "startGetClockSetup() - deviceID : " + deviceID);
        SetupManager mSetupManager = ManagerUtils.getSetupMgr(deviceID);
        // Category 6 is refreshed before the clock list is read. Unlike the widget and app
        // getters, this returns null when there is no setup manager.
        if (mSetupManager != null)
            mSetupManager.manageSetupInfo(6);
        else
            com.samsung.android.hostmanager.utils.Log.e(TAG, "setupMgr is null!!!");

        return (mSetupManager != null) ? mSetupManager.getClockSetupList() : null;
    }

    public ArrayList<ClocksOrderSetup> startGetClockOrderSetup(String deviceID) {
        com.samsung.android.hostmanager.utils.Log.i(TAG, "startGetClockOrderSetup() - deviceID : " + deviceID);
        SetupManager mSetupManager = ManagerUtils.getSetupMgr(deviceID);
        // Category 11 is refreshed before the clock order list is read. The result is null when
        // there is no setup manager.
        if (mSetupManager != null)
            mSetupManager.manageSetupInfo(11);
        else
            com.samsung.android.hostmanager.utils.Log.e(TAG, "setupMgr is null!!!");

        return (mSetupManager != null) ? mSetupManager.getClockOrderSetupList() : null;
    }

    public void startRecoveryClocksSetupList(String deviceID) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "startRecoveryClocksSetupList() - deviceID : " + deviceID);
        SetupManager mSetupManager = ManagerUtils.getSetupMgr(deviceID);
        if (mSetupManager != null) {
            // The file name is appended directly, so getDataFullPath must already end with a path
            // separator.
            String fileName = mSetupManager.getDataFullPath() + "clocklist.xml";
            File f = new File(fileName);
            // A missing or zero-length clock list is not loaded. An empty file is deleted first,
            // and then the list is requested from the device. Only a non-empty file is parsed
            // locally.
            if (!f.exists() || (f.exists() && f.length() == 0)) {
                if ( !f.exists() )
                    com.samsung.android.hostmanager.utils.Log.e(TAG, "clocklist.xml does not exist!!!");
                else if ( f.length() == 0 ) {
                    com.samsung.android.hostmanager.utils.Log.e(TAG, "clocklist.xml length is 0!!!");
                    f.delete();
                }
                com.samsung.android.hostmanager.utils.Log.e(TAG, "send mgr_clockslist_req!!!");

                JSONObject json = MsgUtil.toJSON(Watchfaces.MGR_CLOCKSLIST_REQ, deviceID);
                // The request goes out through the non-secure message path, and the reply is not
                // awaited here.
                JSONSender.getInstance().sendNotSecureMessage(json.toString());

            } else {
                mSetupManager.getDeviceSetup().setSetupDataFromFile("clocklist.xml");
            }
        }
    }

    public void startSetSettingsSetup(String deviceID, String tagName, String tagValue) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "deviceID : " + deviceID + " , tag : "
                + tagName + " , value : " + tagValue);
        SetupManager mSetupManager = ManagerUtils.getSetupMgr(deviceID);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "startSetSettingsSetup() "
                + "setupmgr = " + mSetupManager + ", deviceID = " + deviceID);

        boolean enabled = false;

        if (mSetupManager != null) {
            // The local copy is changed before the change request is sent to the device. The smart
            // value read afterwards is used only for the log line.
            mSetupManager.setChangedSettingsSetup(tagName, tagValue);
            requestChangeSettings(deviceID, tagName, tagValue);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "mSetupManager is not null");

            SettingsSetup settingSetup = mSetupManager.getSettingsSetup();
            if (settingSetup != null) {
                com.samsung.android.hostmanager.utils.Log.d(TAG, "settingSetup is not null");
                enabled = settingSetup.getSmart();
            }

        }
        com.samsung.android.hostmanager.utils.Log.d(TAG, "smart relay value = " + enabled);
    }


    public ArrayList<MyWidgetsSetup> getMyWidgetsSetup(String deviceID) {
        SetupManager mSetupManager = ManagerUtils.getSetupMgr(deviceID);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "getMyWidgetsSetup() "
                + "setupmgr = " + mSetupManager + ", deviceID = " + deviceID);

        if (mSetupManager == null) {
            // With no setup manager for the device, the caller gets an empty list, never null.
            return new ArrayList<MyWidgetsSetup>();
        }

        ArrayList<MyWidgetsSetup> myappslist = mSetupManager.getMyWidgetsSetupList();
        SetupManager.DeviceSetup setup = mSetupManager.getDeviceSetup();

        if (setup == null) {
            // Same refill as in startGetSettingsSetup: categories 2 to 13, never 1.
            com.samsung.android.hostmanager.utils.Log.e(
                    TAG,
                    "startGetMyWidgetsSetup() setupmgr.getDeviceSetup() is Null!. start Re-fill DeviceSetup data....");
            for (int i = 1; i < 14; i++) {
                if (i != 1)
                    mSetupManager.manageSetupInfo(i);
            }
            com.samsung.android.hostmanager.utils.Log.e(
                    TAG,
                    "startGetMyWidgetsSetup() setupmgr.getDeviceSetup() is Null!. end Re-fill Done. setupmgr.getDeviceSetup() is "
                            + mSetupManager.getDeviceSetup());
        }
        else if (myappslist == null ||
                (myappslist != null && myappslist.size() < 1)) {
            com.samsung.android.hostmanager.utils.Log.e(
                    TAG,
                    "startGetMyWidgetsSetup() setupmgr.getDeviceSetup() is Null!. start Re-fill. myappslist = "
                            + myappslist);

            mSetupManager.manageSetupInfo(12);
            // myappslist still holds the reference taken before the refresh, so this log can show
            // the old list. The return below fetches the list again for that reason.
            com.samsung.android.hostmanager.utils.Log.e(
                    TAG,
                    "startGetMyWidgetsSetup() setupmgr.getDeviceSetup() is Null!. end Re-fill Done. myappslist = "
                            + myappslist
                            + ((myappslist != null) ? "mywidgetslist size is " + myappslist.size()
                            : "myappslist is Null !!"));
        }

        // The list is read again here instead of returning myappslist, so a list set by the
        // refresh is the one returned.
        return mSetupManager.getMyWidgetsSetupList();
    }



    public ArrayList<WidgetOrderList> getMyWidgetOrder(String deviceID) {
        SetupManager mSetupManager = ManagerUtils.getSetupMgr(deviceID);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "getMyWidgetOrder() "
                + "setupmgr = " + mSetupManager + ", deviceID = " + deviceID);
        // Category 13 is refreshed through startManageSetupInfo before the order list is read.
        startManageSetupInfo(13, deviceID);

        return mSetupManager.getWidgetOrderList();
    }

    public ArrayList<MyAppsSetup> startGetMyAppsSetup(String deviceID) {
        SetupManager mSetupManager = ManagerUtils.getSetupMgr(deviceID);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "startGetMyAppsSetup() "
                + "setupmgr = " + mSetupManager + ", deviceID = " + deviceID);
        if (mSetupManager == null) {
            // With no setup manager for the device, the caller gets an empty list, never null.
            return new ArrayList<MyAppsSetup>();
        }
        ArrayList<MyAppsSetup> myappslist = mSetupManager.getMyAppsSetupList();
        SetupManager.DeviceSetup setup = mSetupManager.getDeviceSetup();

        if (setup == null) {
            // Same refill as in startGetSettingsSetup: categories 2 to 13, never 1.
            com.samsung.android.hostmanager.utils.Log.e(
                    TAG,
                    "startGetMyAppsSetup() setupmgr.getDeviceSetup() is Null!. start Re-fill DeviceSetup data....");
            for (int i = 1; i < 14; i++) {
                if (i != 1)
                    mSetupManager.manageSetupInfo(i);
            }
            com.samsung.android.hostmanager.utils.Log.e(
                    TAG,
                    "startGetMyAppsSetup() setupmgr.getDeviceSetup() is Null!. end Re-fill Done. setupmgr.getDeviceSetup() is "
                            + mSetupManager.getDeviceSetup());
        }
        else if (myappslist == null ||
                (myappslist != null && myappslist.size() < 1)) {
            com.samsung.android.hostmanager.utils.Log.e(
                    TAG,
                    "startGetMyAppsSetup() setupmgr.getDeviceSetup() is Null!. start Re-fill. myappslist = "
                            + myappslist);

            mSetupManager.manageSetupInfo(2);
            com.samsung.android.hostmanager.utils.Log.e(
                    TAG,
                    "startGetMyAppsSetup() setupmgr.getDeviceSetup() is Null!. end Re-fill Done. myappslist = "
                            + myappslist
                            + ((myappslist != null) ? "myappslist size is " + myappslist.size()
                            : "myappslist is Null !!"));
        }

        // Read again for the same reason as in getMyWidgetsSetup.
        return mSetupManager.getMyAppsSetupList();
    }




    public ArrayList<FontsSetup> startGetFontsSetup(String deviceID) {
        SetupManager mSetupManager = ManagerUtils.getSetupMgr(deviceID);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "startGetFontsSetup() "
                + "setupmgr = " + mSetupManager + ", deviceID = " + deviceID);
        SetupManager.DeviceSetup setup = mSetupManager.getDeviceSetup();

        if (setup == null) {
            com.samsung.android.hostmanager.utils.Log.e(
                    TAG,
                    "startGetFontsSetup() setupmgr.getDeviceSetup() is Null!. start Re-fill DeviceSetup data....");
            // Same refill as in startGetSettingsSetup: categories 2 to 13, never 1.
            for (int i = 1; i < 14; i++) {
                if (i != 1)
                    mSetupManager.manageSetupInfo(i);
            }
            com.samsung.android.hostmanager.utils.Log.e(
                    TAG,
                    "startGetFontsSetup() setupmgr.getDeviceSetup() is Null!. end Re-fill Done. setupmgr.getDeviceSetup() is "
                            + mSetupManager.getDeviceSetup());
        }
        return mSetupManager.getFontsSetupList();
    }



}
