/*
 * Serves the NSHostManagerInterface binder calls for notification settings and wearable status by
 * looking up a per-device notification manager through ManagerUtils and delegating to it. Most
 * methods catch DeviceNotSupportedException, and some catch any Exception, then return a default
 * such as false or null instead of failing across the binder. One lazily created instance is
 * shared by all callers. Calls that use the connected device or the device lists need
 * setHostManager to have run first; until then they return null. Number sync is read from
 * preferences, and wear-detection status comes from the setup manager.
 */
package com.samsung.android.hostmanager.service;

import android.content.Context;
import android.os.RemoteException;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.ConnectionManagerDeviceInfo;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.NSHostManagerInterface;
import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.aidl.NotificationInfo;
import com.samsung.android.hostmanager.aidl.NotificationSettings;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.manager.INotificationManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.utils.Log;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NSHostManager extends NSHostManagerInterface.Stub {

    private static final String TAG = NSHostManager.class.getSimpleName();
    /**
     * Holds the shared instance; it is created on the first getInstance call and never reset here.
     */
    private static NSHostManager mNSHostManager = null;
    /**
     * Application context captured when the instance is built; it is later passed to
     * getNotificationAppByAppId.
     */
    private Context mContext = HMApplication.getAppContext();

    /**
     * Source of the connected device ID and the device lists; several methods return null while it
     * is unset.
     */
    private HostManager mHostManager;
    
    private NSHostManager() {
        // no code needed
    }
    
    /**
     * Creates the instance on first use and returns that same object on every later call.
     */
    public static NSHostManager getInstance() {
        if (mNSHostManager == null) {
            mNSHostManager = new NSHostManager();
        }
        Log.d(TAG, "value mNSHostManager:  " + mNSHostManager);
        return mNSHostManager;
    }
    
    /**
     * Until this is set, getConnectedWearableDeviceID returns null and getAllWearableStatus
     * returns null. getNotificationInfo returns null too.
     */
    public void setHostManager(HostManager hostmanager) {
        mHostManager = hostmanager;
    }   
    
    @Override
    public boolean isListCreated(String deviceID) {
        // Returns true only when a manager exists for the device and reports its list as created;
        // a null manager or an unsupported device yields false.
        boolean ret = false;
        try {
            if (ManagerUtils.getNotificationManager(deviceID) != null
                    && ManagerUtils.getNotificationManager(deviceID).isListCreated()) {
                ret = true;
            }
        } catch (DeviceNotSupportedException e) {

            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public boolean isDonePrepareAppList(String deviceID) {
        // Uses the same false default as isListCreated: no manager, an unsupported device, or a
        // list not yet prepared all give false.
        boolean ret = false;
        try {
            if (ManagerUtils.getNotificationManager(deviceID) != null
                    && ManagerUtils.getNotificationManager(deviceID).isDonePrepareAppList()) {
                ret = true;
            }

        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    @Override
    public boolean isNotificationEnabled(String deviceID, int userId, String packageName, int notiType) {
        // getNotificationManager is called twice, once for the null check and once for the query,
        // and the device ID is passed again to the manager's own check.
        boolean ret = false;
        try {
            if (ManagerUtils.getNotificationManager(deviceID) != null
                    && ManagerUtils.getNotificationManager(deviceID).isNotificationEnabled(deviceID, userId, packageName, notiType)) {
                ret = true;
            }

        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public List<NotificationInfo> getNotificationInfo(int userId, String packageName, int notiType) {
        // The result is null, not an empty list, when there is no host manager, no manager for the
        // device, or the device is unsupported.
        List<NotificationInfo> ret = null;
        if (mHostManager == null) {
            return ret;
        }
        // The device comes from the host manager's connected device, which is why this method
        // takes no device ID parameter.
        String deviceId = mHostManager.getConnectedDeviceId();
        try {
            INotificationManager notiMgr = ManagerUtils.getNotificationManager(deviceId);
            if (notiMgr != null) {
                ret = notiMgr.getNotificationInfo(userId, packageName, notiType);
            }
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public boolean getShowWhileWearingGear(String deviceID) {
        boolean ret = false;
        try {
            INotificationManager notiMgr = ManagerUtils.getNotificationManager(deviceID);
            // A missing manager reports true, while an unsupported device leaves the default
            // false: a null manager returns true, but DeviceNotSupportedException returns false.
            if (notiMgr == null) {
                Log.d(TAG, "getShowWhileWearingGear() : NotiMgr null");
                ret = true;
            } else {
                ret = notiMgr.getShowWhileWearingGear(deviceID);
            }
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public boolean setNotificationAppMarked(String deviceID, int appId, boolean marked, boolean fromUi) {
        boolean ret = false;
        try {
            // Unlike isListCreated, the manager is used without a null check, and only
            // DeviceNotSupportedException is caught, so any other exception from this call reaches
            // the caller.
            ret = ManagerUtils.getNotificationManager(deviceID).setAppMarked(appId, marked, fromUi);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        return ret;
    }    
 
    @Override
    public boolean setNotificationGearAppMarked(String deviceID, String packageName, boolean marked) {
        boolean ret = false;
        try {
            ret = ManagerUtils.getNotificationManager(deviceID).setGearAppMarked(packageName, marked);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        return ret;
    }    

    @Override
    public void setNotificationMarkAll(String deviceID, boolean isMarkCheck) {
        try {
            // Nothing is returned, so an unsupported device shows up only as a printed stack
            // trace.
            ManagerUtils.getNotificationManager(deviceID).markAll(isMarkCheck);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setNotificationSettings(String deviceID, NotificationSettings setting) {
        try {
            // Catches every Exception, not just DeviceNotSupportedException, so any failure in the
            // lookup or the manager is logged and the caller gets no error.
            ManagerUtils.getNotificationManager(deviceID).setNotificationSettings(setting);
        } catch (Exception e) {
            Log.e(TAG, "Exception while setNotificationSettings");
            e.printStackTrace();
        }
    }

    @Override
    public NotificationSettings getNotificationSettings(String deviceID) {
        // Stays null when the lookup or the read throws, so callers must handle a null settings
        // object.
        NotificationSettings notificationSettings = null;
        try {
            notificationSettings = ManagerUtils.getNotificationManager(deviceID).getNotificationSettings();
        } catch (Exception e) {
            Log.e(TAG, "Exception while getNotificationSettings");
            e.printStackTrace();
        }
        return notificationSettings;
    }

    @Override
    public String getPackageName(String deviceID, int nAppID) {
        String packageName = null;
        try {
            INotificationManager notiMgr = ManagerUtils.getNotificationManager(deviceID);
            packageName = notiMgr.getPackageName(deviceID, nAppID);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        return packageName;
    }

    @Override
    public NotificationApp getNotificationAppByAppId(String deviceID, int appID) {
        NotificationApp app = null;
        try {
            INotificationManager notiApps = ManagerUtils.getNotificationManager(deviceID);
            // Passes the context captured when this instance was built.
            app = notiApps.getNotificationAppByAppId(appID, mContext);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        return app;
    }

    @Override
    public NotificationApp getNotificationApp(String deviceID, String packageName, int userId) {
        NotificationApp app = null;
        try {
            INotificationManager notiMgr = ManagerUtils.getNotificationManager(deviceID);
            app = notiMgr.getNotificationApp(packageName, userId);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        return app;
    }

    @Override
    public boolean getSilentPhoneAlert(String deviceID) {
        // False is returned in three cases: no manager, no settings object, or an unsupported
        // device. Only a present settings object supplies the real value.
        boolean ret = false;
        try {
            INotificationManager notiMgr = ManagerUtils.getNotificationManager(deviceID);
            // The settings are fetched before the checks so that the branches below can tell a
            // missing manager apart from missing settings.
            NotificationSettings ns = notiMgr != null ? notiMgr.getNotificationSettings() : null;
            if (notiMgr == null) {
                Log.d(TAG, "getSilentPhoneAlert() : iNotificationManager null");
            } else if (ns == null) {
                Log.d(TAG, "getSilentPhoneAlert() : notificationSettings null");
            } else {
                ret = ns.getSilentPhoneAlert();
            }
        } catch (DeviceNotSupportedException e) {
            Log.d(TAG, "getSilentPhoneAlert() : DeviceNotSupportedException");
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public List<String> getConnectedWearableDeviceID() throws RemoteException {
        Log.d(TAG, "getConnectedWearableDeviceID()::mHostManager = "+mHostManager);
        // Null means no host manager is set yet; an empty list means the host manager reported no
        // usable devices.
        List<String> deviceIdList = null;
        if (mHostManager != null) {
            deviceIdList = new ArrayList<String>();
            ArrayList<ConnectionManagerDeviceInfo> deviceInfoList = mHostManager.startGetConnectedWearableDevices();
            if (deviceInfoList != null) {
                // Each entry's device address serves as its device ID, and null entries or entries
                // without an address are skipped. For example, three infos where one has a null
                // address give a two-element list.
                for(ConnectionManagerDeviceInfo info : deviceInfoList) {
                    if (info!=null && info.getDeviceAddress() != null) {
                        deviceIdList.add(info.getDeviceAddress());
                        Log.d(TAG, "getConnectedWearableDeviceID():: added : "+info.getDeviceAddress());
                    }
                }
            }
        }
        return deviceIdList;
    }

    @Override
    public void setNotificationScreenOnOff(String deviceID, boolean bScreenOnOff) throws RemoteException {
        try {
            // Any exception is logged and swallowed, including the NullPointerException raised if
            // the manager lookup returns null; the body itself never throws the declared
            // RemoteException.
            ManagerUtils.getNotificationManager(deviceID).setNotificationScreenOnOff(deviceID, bScreenOnOff);
        } catch (Exception e) {
            Log.e(TAG, "Exception while setNotificationScreenOnOff");
            e.printStackTrace();
        }
    }

    @Override
    public void setDetailByGesture(String deviceID, boolean bDetailGesture) throws RemoteException {
        try {
            ManagerUtils.getNotificationManager(deviceID).setDetailByGesture(deviceID, bDetailGesture);
        } catch (Exception e) {
            Log.e(TAG, "Exception while setDetailByGesture");
            e.printStackTrace();
        }
    }    
    
    @Override
    public void setNotiIndication(String deviceID, boolean bNotiIndicate) throws RemoteException {
        try {
            ManagerUtils.getNotificationManager(deviceID).setNotiIndication(deviceID, bNotiIndicate);
        } catch (Exception e) {
            Log.e(TAG, "Exception while setNotiIndication");
            e.printStackTrace();
        }
    }    
    
    
    @Override
    public void setNotificationOnOff(String deviceID, boolean bOnOff) throws RemoteException {
        try {
            ManagerUtils.getNotificationManager(deviceID).setNotificationOnOff(deviceID, bOnOff);
        } catch (Exception e) {
            Log.e(TAG, "Exception while setNotificationOnOff");
            e.printStackTrace();
        }
    }
    
    @Override
    public void setShowWhileWearingGear(String deviceID, boolean showWhileWearingGear) throws RemoteException {
        try {
            ManagerUtils.getNotificationManager(deviceID).setShowWhileWearingGear(deviceID, showWhileWearingGear);
        } catch (Exception e) {
            Log.e(TAG, "Exception while setShowWhileWearingGear");
            e.printStackTrace();
        }
    }
         
    @Override
    public void setSmartRelay(String deviceID, boolean smartRelay) throws RemoteException {
        try {
            ManagerUtils.getNotificationManager(deviceID).setSmartRelay(deviceID, smartRelay);
        } catch (Exception e) {
            Log.e(TAG, "Exception while setSmartRelay");
            e.printStackTrace();
        }
    }    
        
    @Override
    public DeviceInfo getWearableStatus(String deviceId) {
        Log.d(TAG, "getWearableStatus deviceId : "+deviceId);
        DeviceInfo info = null;
        try {
            // Goes through the device factory rather than ManagerUtils; a
            // DeviceNotSupportedException leaves the result null.
            info = WearableDeviceFactory.getInstance().getDeviceManager(deviceId).getStatusManager().getWearableStatus();
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        return info;
    }

    @Override
    public boolean isNumbersyncOn(String deviceID) throws RemoteException {
        // Wraps the preference read so that any exception yields false, the same value an unset
        // preference gives.
        boolean isSyncON = false;
        try {
            isSyncON = getNumberSyncOnOff(deviceID);
        } catch (Exception e) {
            Log.e(TAG, "Exception while isNumbersyncOn");
            e.printStackTrace();
        }
        return isSyncON;
    }

    private boolean getNumberSyncOnOff(String deviceID) {
        // Reads the number_sync_state key from the PrefSettings file for this device ID; the value
        // is stored as a string.
        String strOnOff = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "PrefSettings", "number_sync_state");
        // Calling equalsIgnoreCase on the literal tolerates a null preference. For example, "TRUE"
        // or "true" gives true, while null, "false" or "1" gives false.
        boolean sync = "true".equalsIgnoreCase(strOnOff);
        Log.d(TAG, "getNumberSyncOnOff() - state: " + sync);
        return sync;
    }

    @Override
    public boolean isGearInitialed(String deviceID) {
        // Delegates to SAPHolder with the device ID unchanged.
        return SAPHolder.isGearInitialed(deviceID);
    }
    
    @Override
    public void prepareAppList(String deviceID, boolean isOOBE) {
        try {
            ManagerUtils.getNotificationManager(deviceID).prepareAppList(isOOBE);
        } catch (Exception e) {
            Log.e(TAG, "Exception while setNotificationSettings");
            e.printStackTrace();
        }
    }

    @Override
    public void updateAppList(String deviceID, int appId, boolean marked, int fromWhere) {
        try {
            // Only DeviceNotSupportedException is caught here, unlike prepareAppList and
            // updateAppListAll, which catch any Exception.
            ManagerUtils.getNotificationManager(deviceID).updateAppList(appId, marked, fromWhere);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateAppListAll(String deviceID) {
        try {
            ManagerUtils.getNotificationManager(deviceID).updateAppListAll();
        } catch (Exception e) {
            Log.e(TAG, "Exception while setNotificationSettings");
            e.printStackTrace();
        }
    }
    
    @Override
    public List<NotificationApp> getNotificationList(String deviceID, int flag, boolean isNeedSorting) {
        // Null is returned for an unsupported device; otherwise the manager's ArrayList is
        // returned directly as the List.
        ArrayList<NotificationApp> arrayList = null;

        try {
            arrayList = ManagerUtils.getNotificationManager(deviceID).getNotificationList(flag, isNeedSorting);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Returns null when no host manager is set; otherwise it returns whatever
     * startGetAllWearableStatus gives, which may also be null.
     */
    private ArrayList<DeviceInfo> getAllWearableStatus() {
        Log.i(TAG, "getAllWearableStatus()");
        ArrayList<DeviceInfo> deviceInfo = null;
        if (mHostManager != null) {
            deviceInfo = mHostManager.startGetAllWearableStatus();
        } else {
            Log.d(TAG, "getAllWearableStatus() : mHostManager is null");
        }
        return deviceInfo;
    }

    @Override
    public boolean getGearWearOnOffStatus(String deviceId) throws RemoteException {
        // Defaults to true, so missing settings or any caught exception report true.
        boolean ret = true;
        try {
            if (deviceId == null) { // fall back to the first device that has notification info
                ArrayList<DeviceInfo> deviceInfo = getAllWearableStatus();
                // If no device has notification info, deviceId stays null and is still passed to
                // getSetupMgr; a failure there is caught and the true default is returned.
                if (deviceInfo != null && deviceInfo.size() > 0) {
                    Iterator<DeviceInfo> iterRegDevice = deviceInfo.iterator();
                    DeviceInfo fetchedDeviceInfo = null;
                    while (iterRegDevice.hasNext()) {
                        fetchedDeviceInfo = iterRegDevice.next();
                        // The first device in list order with non-null notification info wins;
                        // entries before it that lack such info are skipped.
                        if (fetchedDeviceInfo != null && fetchedDeviceInfo.getNotification() != null) {
                            deviceId = fetchedDeviceInfo.getDeviceID();
                            break;
                        }
                    }
                } 
            }
            SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceId);
            SettingsSetup settingsSetup = setupmgr.getSettingsSetup();
            if (settingsSetup != null) {
                int wearOnOffState = settingsSetup.getGearWearOnOff();
                // States 0 and 1 both map to true, and every other value maps to false; for
                // example, 1 gives true and 2 gives false.
                ret = (wearOnOffState == 1 || wearOnOffState == 0) ? true : false;
            }
            Log.d(TAG, "getGearWearOnOffStatus() deviceId : " + deviceId + "  ret : " + ret);
        } catch (Exception e) {
            // The exception is logged without a stack trace, and ret keeps the value it already
            // had, normally the true default.
            Log.e(TAG, "Exception while getGearWearOnOffStatus");
        }
        return ret;
    }

}
