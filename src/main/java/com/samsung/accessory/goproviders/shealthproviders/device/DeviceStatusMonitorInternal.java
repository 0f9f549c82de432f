/*
 * Keeps a cached list of wearable devices read from a content provider, filtered to the current
 * plugin package, and reports their register and connection status to SessionManager. The
 * constructor, run once from a static initializer, registers a ContentObserver on the provider
 * URI, loads the list, then sends the current register and connection status. Each later provider
 * change goes through onChangeReceived, which re-reads the rows, compares them by id with the
 * cache, sends events for the differences and then replaces the cache. Every read and write of the
 * list holds mDeviceListLockObject. The suspended mode is a bit mask: setSuspendedStatus changes
 * it from outside, and each refresh merges in bit 4 from the provider.
 */
package com.samsung.accessory.goproviders.shealthproviders.device;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.samsung.accessory.goproviders.shealthproviders.constants.Constants;
import com.samsung.accessory.goproviders.shealthproviders.healthconnectivity.SessionManager;
import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.accessory.goproviders.shealthproviders.view.ShealthProvidersApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Singleton whose only instance is built in the static initializer, so the provider query and the
 * first status sends happen when the class is first loaded.
 */
public class DeviceStatusMonitorInternal {
    private final static String TAG = "SHealth_Provider - " + DeviceStatusMonitorInternal.class.getSimpleName();

    private static DeviceStatusMonitorInternal mInstance;

    /**
     * Devices from the last provider read, each with a connection status (2 counts as connected
     * throughout) and a suspended bit mask; onChangeReceived replaces its contents as a whole.
     */
    private List<DeviceInfo> mDeviceInfoList;
    /**
     * Guards iteration and replacement of mDeviceInfoList across several calls, which a
     * synchronized wrapper alone would not cover; every method that touches the list takes it.
     */
    private final Object mDeviceListLockObject = new Object();

    /**
     * The same URI is queried for device rows and observed for changes.
     */
    private static final String CP_ADDRESS = "content://com.samsung.android.uhm.framework.appregistry.BaseContentProvider.provider/Device";

    /**
     * The handler is bound to the main looper, so onChange and therefore the provider query in
     * onChangeReceived run on the main thread.
     */
    private ContentObserver mWearableConnectedObserver = new ContentObserver(
            new Handler(Looper.getMainLooper())) {

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange);

            WLOG.d(TAG, "mWearableConnectedObserver_onChange() : " + uri);
            // A null uri skips the refresh, so the cache keeps its previous contents.
            if (uri == null) {
                WLOG.e(TAG, "uri is null");
                return;
            }

            onChangeReceived();
        }
    };

    public static DeviceStatusMonitorInternal getInstance() {
        return mInstance;
    }

    static {
        // Eager creation means getInstance never has to build the object lazily or check for null.
        mInstance = new DeviceStatusMonitorInternal();
    }

    private DeviceStatusMonitorInternal() {
        WLOG.d(TAG, "DeviceStatusMonitorInternal()");

        mDeviceInfoList = Collections.synchronizedList(new ArrayList<DeviceInfo>());

        // The observer is registered before the first read, so a change arriving after
        // registration still triggers a refresh and is not missed.
        addCpObserve(CP_ADDRESS);

        // The initial read replaces the wrapper created above with the plain list it returns, so
        // later thread safety rests on mDeviceListLockObject.
        synchronized (mDeviceListLockObject) {
            mDeviceInfoList = getDeviceListFromCp();
        }

        // Register status is sent first, then connection status; the second call only covers
        // devices with status 2.
        sendCurrentRegisterStatus();
        sendCurrentDeviceStatus();
    }

    /**
     * Forwards to sendRegisterStatus unless devInfo is null, and always returns false.
     */
    private boolean onReceiveRegisterChangeEvent(final DeviceInfo devInfo, final int status) {
        if (devInfo == null) {
            WLOG.e(TAG, "Invalid deviceInfo. ");
        } else {
            sendRegisterStatus(devInfo, status);
        }

        return false;
    }

    /**
     * Forwards to sendDeviceStatus unless devInfo is null, and always returns false.
     */
    private boolean onReceiveConnectionChangeEvent(final DeviceInfo devInfo, final int status) {
        if (devInfo == null) {
            WLOG.e(TAG, "Invalid deviceInfo. ");
        } else {
            sendDeviceStatus(devInfo, status);
        }

        return false;
    }

    /**
     * Returns the first cached device with connection status 2 and the given type, or null. Since
     * getDeviceType yields -1 for unknown models, passing -1 matches connected devices whose names
     * were not recognized.
     */
    public DeviceInfo getConnectedDevice(final int deviceType) {
        DeviceInfo returnDeviceInfo = null;

        synchronized (mDeviceListLockObject) {
            for (DeviceInfo deviceInfo : mDeviceInfoList) {
                if (deviceInfo.getConnectionStatus() == 2) {
                    if (deviceInfo.getDeviceType() == deviceType) {
                        returnDeviceInfo = deviceInfo;
                        break;
                    }
                }
            }

            return returnDeviceInfo;
        }
    }

    /**
     * Builds a new list of the cached devices with status 2, so callers cannot change the cache
     * through it.
     */
    public List<DeviceInfo> getConnectedDeviceList() {
        List<DeviceInfo> deviceInfoList = new ArrayList<DeviceInfo>();

        synchronized (mDeviceListLockObject) {
            for (DeviceInfo deviceInfo : mDeviceInfoList) {
                if (deviceInfo.getConnectionStatus() == 2) {
                    deviceInfoList.add(deviceInfo);
                }
            }
        }

        WLOG.d(TAG, "getConnectedDeviceList() deviceInfoList.size() : " + deviceInfoList.size());
        // With nothing connected, the provider is checked again; if it has any valid row for this
        // plugin, the cache is resynced. The list returned is still the one built before that
        // refresh, so updated devices show up only on a later call.
        if (deviceInfoList.size() == 0) {

            boolean listChangedByForLog = getDeviceListFromCpForLog();

            if (listChangedByForLog) {
                // Called outside the lock held above, since onChangeReceived takes
                // mDeviceListLockObject itself.
                onChangeReceived();
            }
        }

        return deviceInfoList;
    }

    /**
     * Sends the status passed in, not the one stored on devInfo, together with the device's
     * current suspended mask.
     */
    private void sendDeviceStatus(final DeviceInfo devInfo, final int status) {
        WLOG.d(TAG, "sendDeviceStatus() deviceInfo : " + devInfo.getId() + ", connectionStatus : " + status + ", getSuspendedMode : " + devInfo.getSuspendedMode());

        SessionManager.getInstance().sendConnectionStatus(devInfo.getId(), devInfo.getSupportPackageName(), status, devInfo.getSuspendedMode());
    }

    private void sendRegisterStatus(final DeviceInfo deviceInfo, final int registerStatus) {
        WLOG.d(TAG, "sendRegisterStatus()  registerStatus : " + registerStatus);
        SessionManager.getInstance().sendRegisterStatus(deviceInfo.getName(), deviceInfo.getId(), deviceInfo.getSupportPackageName(), registerStatus);
    }

    /**
     * Resends the connection status for each cached device with status 2; other devices are only
     * logged.
     */
    public void sendCurrentDeviceStatus() {
        synchronized (mDeviceListLockObject) {
            WLOG.d(TAG, "sendCurrentDeviceStatus ");

            for (DeviceInfo devInfo : mDeviceInfoList) {
                if (devInfo.getConnectionStatus() != 2) {
                    WLOG.d(TAG, "sendCurrentDeviceStatus() This device is not connected.  Name : " + devInfo.getName());
                    continue;
                }
                SessionManager.getInstance().sendConnectionStatus(devInfo.getId(), devInfo.getSupportPackageName(), devInfo.getConnectionStatus(), devInfo.getSuspendedMode());
            }
        }
    }

    /**
     * Sends register status 12 for every cached device, whatever its connection status.
     */
    public void sendCurrentRegisterStatus() {
        synchronized (mDeviceListLockObject) {
            WLOG.d(TAG, "sendCurrentRegisterStatus ");
            for (DeviceInfo devInfo : mDeviceInfoList) {
                SessionManager.getInstance().sendRegisterStatus(devInfo.getName(), devInfo.getId(), devInfo.getSupportPackageName(), 12);
            }
        }
    }

    /**
     * For each cached device whose id equals deviceId (all of them if ids repeat, since the loop
     * does not break), sets or clears the bits of checkSuspendedStatus. An event is sent only when
     * the mask changes: mask 0, check 4, isOn true gives 4 and an event, and a repeat gives 4
     * again and no event.
     */
    public void setSuspendedStatus(String deviceId, int checkSuspendedStatus, boolean isOn) {
        synchronized (mDeviceListLockObject) {
            WLOG.d(TAG, "setSuspendedStatus() deviceId : " + deviceId + ", checkSuspendedStatus : " + checkSuspendedStatus + ", isOn : " + isOn);

            // Returning here keeps equals from being called on a null id.
            if (deviceId == null) {
                WLOG.e(TAG, "setSuspendedStatus() device id is null");
                return;
            }

            for (int i = 0; i < mDeviceInfoList.size(); i++) {
                if (deviceId.equals(mDeviceInfoList.get(i).getId())) {
                    int curStatus = getCheckedSuspendedStatus(mDeviceInfoList.get(i).getSuspendedMode(), checkSuspendedStatus, isOn);

                    if (mDeviceInfoList.get(i).getSuspendedMode() != curStatus) {
                        mDeviceInfoList.get(i).setSuspendedMode(curStatus);
                        onReceiveConnectionChangeEvent(mDeviceInfoList.get(i), mDeviceInfoList.get(i).getConnectionStatus());
                    }
                }
            }
        }
    }

    /**
     * Sets or clears only the given bits and leaves the others alone. With prev 5 and check 4:
     * isOn true gives 5, isOn false gives 5 & ~4 = 1; with prev 0, check 4 and isOn true the
     * result is 4.
     */
    private int getCheckedSuspendedStatus(int prevSuspendStatus, int checkSuspendedStatus, boolean isOn) {
        WLOG.d(TAG, "getCheckedSuspendedStatus() prevSuspendStatus : " + prevSuspendStatus + ", checkSuspendedStatus : " + checkSuspendedStatus + ", isOn : " + isOn);

        int result;

        if (isOn) {
            result = prevSuspendStatus | checkSuspendedStatus;
        } else {
            result = prevSuspendStatus & ~checkSuspendedStatus;
        }

        return result;
    }

    /**
     * Reads every provider row and keeps those whose package_name equals the current plugin
     * package and whose device_name and parsed fixed name are both non-null. The stored name is
     * the model name taken from device_fixed_name, not device_name. Never returns null: a null
     * cursor gives an empty list, and an exception gives the rows collected so far.
     */
    private List<DeviceInfo> getDeviceListFromCp(){

        WLOG.d(TAG, "getDeviceListFromCp : " + CP_ADDRESS);
        Uri deviceContentUri = Uri.parse(CP_ADDRESS);

        List<DeviceInfo> wearableDeviceList = new ArrayList<DeviceInfo>();

        Cursor cursor = null;
        String wearablePkgName;
        String wearableName;
        String wearableFixedName;
        String wearableId;
        int lastLaunch;
        int deviceStatus;
        try {
            cursor = ShealthProvidersApplication.getAppContext().getContentResolver().query(deviceContentUri, null, null, null, null);
            if (cursor == null) {
                WLOG.w(TAG, "getDeviceListFromCp : cursor is null or 0");
                return wearableDeviceList;
            }

            while (cursor.moveToNext()) {
                wearablePkgName = cursor.getString(cursor.getColumnIndex("package_name"));
                wearableName = cursor.getString(cursor.getColumnIndex("device_name"));
                wearableId = cursor.getString(cursor.getColumnIndex("bt_id"));
                lastLaunch = cursor.getInt(cursor.getColumnIndex("last_launch"));
                deviceStatus = cursor.getInt(cursor.getColumnIndex("connected"));
                wearableFixedName = cursor.getString(cursor.getColumnIndex("device_fixed_name"));
                // Cuts any " (" suffix so the name can match the model names in getDeviceType.
                wearableFixedName = getModelNameFromBtName(wearableFixedName);

                // equals is called on the plugin name, so a null package_name does not match and
                // the row is skipped.
                if (!FunctionUtil.getCurrentPluginPackageName().equals(wearablePkgName)) {
                    WLOG.d(TAG, "getDeviceListFromCp() This device is not current manager support device. wearableFixedName : " +
                            wearableFixedName + ", wearablePkgName : " + wearablePkgName);
                    continue;
                }

                if (wearableName != null && wearableFixedName != null) {

                    WLOG.d(TAG, "getDeviceListFromCp() " + "wearablePkgName : " + wearablePkgName + ", wearableFixedName : " + wearableFixedName + ", deviceStatus : " + deviceStatus + ", wearableId : " + wearableId + ", lastLaunch : " + lastLaunch + ", wearableName : " + wearableName);

                    DeviceInfo deviceInfo;
                    // Provider status 4 means connected but suspended
                    switch (deviceStatus) {
                        // Connected value 1 is kept as connection status 1 with no suspended bits.
                        case 1:
                            deviceInfo = getDeviceInfo(wearableFixedName, wearableId, getDeviceType(wearableFixedName),
                                    wearablePkgName, 1, 0);
                            break;
                        case 2:
                            deviceInfo = getDeviceInfo(wearableFixedName, wearableId, getDeviceType(wearableFixedName),
                                    wearablePkgName, 2, 0);
                            break;
                        // Value 4 becomes connection status 2 with mask 4, so a suspended device
                        // still counts as connected in getConnectedDevice and
                        // sendCurrentDeviceStatus.
                        case 4:
                            deviceInfo = getDeviceInfo(wearableFixedName, wearableId, getDeviceType(wearableFixedName),
                                    wearablePkgName, 2, 4);
                            break;
                        default:
                            WLOG.d(TAG, "getDeviceListFromCp() This device status is invalid. wearableFixedName : " +
                                    wearableFixedName + ", deviceStatus : " + deviceStatus);
                            // This continue applies to the while loop, so rows with any other
                            // connected value are dropped.
                            continue;
                    }
                    WLOG.d(TAG, "getDeviceListFromCp() Add DeviceList. deviceType : " + deviceInfo.getDeviceType() +
                            ", Name(BT Device) : " + deviceInfo.getName() + ", Id  : " + deviceInfo.getId() + ", getSupportPackageName  : " + deviceInfo.getSupportPackageName()
                            + ", getConnectionStatus  : " + deviceInfo.getConnectionStatus() + ", getSuspendedMode  : " + deviceInfo.getSuspendedMode());

                    wearableDeviceList.add(deviceInfo);
                } else {
                    WLOG.w(TAG, "getDeviceListFromCp() wearableName is null " + wearableName + ", " + wearableFixedName);
                }
            }
        } catch (Exception e) {
            // The exception is caught here, so the rows already added are returned; the finally
            // block closes the cursor on every path.
            WLOG.logThrowable(TAG, e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return wearableDeviceList;
    }

    /**
     * Runs the same query and filters as getDeviceListFromCp but builds no list. It returns true
     * once any row would have been added, even if that row equals the cached one. If an exception
     * comes after a match, true is still returned, because the flag is read after the finally
     * block.
     */
    private boolean getDeviceListFromCpForLog() {

        WLOG.d(TAG, "getDeviceListFromCpForLog() . For debug : " + CP_ADDRESS);
        Uri deviceContentUri = Uri.parse(CP_ADDRESS);

        boolean listChanged = false;

        Cursor cursor = null;
        String wearablePkgName;
        String wearableName;
        String wearableFixedName;
        String wearableId;
        int lastLaunch;
        int deviceStatus;
        try {
            cursor = ShealthProvidersApplication.getAppContext().getContentResolver().query(deviceContentUri, null, null, null, null);
            if (cursor == null) {
                WLOG.w(TAG, "getDeviceListFromCpForLog : cursor is null or 0");
                return listChanged;
            }

            while (cursor.moveToNext()) {
                wearablePkgName = cursor.getString(cursor.getColumnIndex("package_name"));
                wearableName = cursor.getString(cursor.getColumnIndex("device_name"));
                wearableId = cursor.getString(cursor.getColumnIndex("bt_id"));
                lastLaunch = cursor.getInt(cursor.getColumnIndex("last_launch"));
                deviceStatus = cursor.getInt(cursor.getColumnIndex("connected"));
                wearableFixedName = cursor.getString(cursor.getColumnIndex("device_fixed_name"));
                wearableFixedName = getModelNameFromBtName(wearableFixedName);

                if (!FunctionUtil.getCurrentPluginPackageName().equals(wearablePkgName)) {
                    WLOG.d(TAG, "getDeviceListFromCpForLog() This device is not current manager support device. wearableFixedName : " +
                            wearableFixedName + ", wearablePkgName : " + wearablePkgName);
                    continue;
                }

                if (wearableName != null && wearableFixedName != null) {

                    WLOG.d(TAG, "getDeviceListFromCpForLog() " + "wearablePkgName : " + wearablePkgName + ", wearableFixedName : " + wearableFixedName + ", deviceStatus : " + deviceStatus + ", wearableId : " + wearableId + ", lastLaunch : " + lastLaunch + ", wearableName : " + wearableName);

                    DeviceInfo deviceInfo;
                    switch (deviceStatus) {
                        case 1:
                            deviceInfo = getDeviceInfo(wearableFixedName, wearableId, getDeviceType(wearableFixedName),
                                    wearablePkgName, 1, 0);
                            break;
                        case 2:
                            deviceInfo = getDeviceInfo(wearableFixedName, wearableId, getDeviceType(wearableFixedName),
                                    wearablePkgName, 2, 0);
                            break;
                        case 4:
                            deviceInfo = getDeviceInfo(wearableFixedName, wearableId, getDeviceType(wearableFixedName),
                                    wearablePkgName, 2, 4);
                            break;
                        default:
                            WLOG.d(TAG, "getDeviceListFromCpForLog() This device status is invalid. wearableFixedName : " +
                                    wearableFixedName + ", deviceStatus : " + deviceStatus);
                            continue;
                    }
                    WLOG.d(TAG, "getDeviceListFromCpForLog() Add DeviceList. deviceType : " + deviceInfo.getDeviceType() +
                            ", Name(BT Device) : " + deviceInfo.getName() + ", Id  : " + deviceInfo.getId() + ", getSupportPackageName  : " + deviceInfo.getSupportPackageName()
                            + ", getConnectionStatus  : " + deviceInfo.getConnectionStatus() + ", getSuspendedMode  : " + deviceInfo.getSuspendedMode());

                    // The loop does not stop here, so every remaining row is still logged.
                    listChanged = true;
                } else {
                    WLOG.w(TAG, "getDeviceListFromCpForLog() wearableName is null " + wearableName + ", " + wearableFixedName);
                }
            }
        } catch (Exception e) {
            // Only the message is logged here, while getDeviceListFromCp logs the whole throwable.
            WLOG.e(TAG, "getDeviceListFromCpForLog() exception. e : " + e.getMessage());
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return listChanged;
    }

    /**
     * Checks DeviceInformationBackward first, then DeviceInformation; the first exact model-name
     * match gives the type, and no match gives -1.
     */
    private int getDeviceType(String deviceModelName) {

        for (Constants.DeviceInformationBackward deviceInformationBackward : Constants.DeviceInformationBackward.values()) {
            if(deviceInformationBackward.getModelName().equals(deviceModelName)) {
                return deviceInformationBackward.getHealthDeviceType();
            }
        }

        for (Constants.DeviceInformation deviceInformation : Constants.DeviceInformation.values()) {
            if (deviceInformation.getModelName().equals(deviceModelName)) {
                return deviceInformation.getHealthDeviceType();
            }
        }
        return -1;
    }


    /**
     * Defaults to connection status 2 with no suspended bits.
     */
    private DeviceInfo getDeviceInfo(String name, String id, int deviceType, String supportPackageName) {
        return getDeviceInfo(name, id, deviceType, supportPackageName,
                2, 0);
    }

    /**
     * Defaults to connection status 2 with the given mask.
     */
    private DeviceInfo getDeviceInfo(String name, String id, int deviceType, String supportPackageName, int suspendedMode) {
        return getDeviceInfo(name, id, deviceType, supportPackageName,
                2, suspendedMode);
    }

    /**
     * Each DeviceInfo made by this class comes from here, with status and mask set after
     * construction.
     */
    private DeviceInfo getDeviceInfo(String name, String id, int deviceType, String supportPackageName, int connectionStatus, int suspendedMode) {

        DeviceInfo deviceInfo = new DeviceInfo(name, id, deviceType, supportPackageName);

        deviceInfo.setConnectionStatus(connectionStatus);
        deviceInfo.setSuspendedMode(suspendedMode);

        return deviceInfo;
    }

    /**
     * Returns the text before the first " (": "ABC (12)" gives "ABC", while "ABC(12)" has no space
     * before the bracket and is returned whole. A null name gives null, and the caller then drops
     * that row.
     */
    private String getModelNameFromBtName(String bluetoothName) {
        String modelName = null;
        if(bluetoothName == null) {
            WLOG.e(TAG, "bluetoothName is null");
        } else {
            int idx = bluetoothName.indexOf(" (");
            if(idx == -1) {
                modelName = bluetoothName;
            } else {
                modelName = bluetoothName.substring(0, idx);
            }
        }
        return modelName;
    }

    private boolean addCpObserve(final String deviceAddress) {
        WLOG.d(TAG, "addCPObserve : " + deviceAddress);
        try {
            if (deviceAddress != null) {
                // notifyForDescendants is true, so changes to URIs below /Device also reach the
                // observer.
                ShealthProvidersApplication.getAppContext().getContentResolver().registerContentObserver(Uri.parse(deviceAddress), true, mWearableConnectedObserver); // Just register. The device list is re-read in onChangeReceived().

                return true;
            } else {
                // Returns false for a null address or on an exception; the constructor ignores the
                // result.
                return false;
            }
        } catch (Exception e) {
            WLOG.e(TAG, "Exception happen. in addCPObserve : " + deviceAddress + " : " + e.getMessage());
            return false;
        }
    }

    /**
     * Re-reads the provider and picks a branch by comparing list sizes, matching devices by id.
     * Whichever branch runs, the cache is then replaced with the new rows, all under the lock so
     * readers never see a half-updated list.
     */
    private void onChangeReceived() {

        synchronized (mDeviceListLockObject) {
            List<DeviceInfo> currentDeviceList = getDeviceListFromCp();

            // Shrink case, for example cache {A, B} and new {A}: B is missing, so it gets
            // connection status 1 if it had 2, then register status 10.
            if(mDeviceInfoList.size() > currentDeviceList.size()) {
                for (DeviceInfo pervDeviceInfo : mDeviceInfoList) {
                    boolean checked = false;
                    for (DeviceInfo curDeviceInfo : currentDeviceList) {
                        if (pervDeviceInfo.getId().equals(curDeviceInfo.getId())) {
                            checked = true;
                        }
                    }
                    if (!checked) {
                        if (pervDeviceInfo.getConnectionStatus() == 2) {
                            onReceiveConnectionChangeEvent(pervDeviceInfo, 1);
                        }
                        onReceiveRegisterChangeEvent(pervDeviceInfo, 10);
                        // Only the first missing device is reported for each change notification.
                        break;
                    }
                }

            } else if (mDeviceInfoList.size() < currentDeviceList.size()) {
                // Grow case: the first new id gets register status 12, then its connection status
                // if that is 2; the break limits this to one device.
                for (DeviceInfo curDeviceInfo : currentDeviceList) {
                    boolean checked = false;
                    for (DeviceInfo pervDeviceInfo : mDeviceInfoList) {
                        if (pervDeviceInfo.getId().equals(curDeviceInfo.getId())) {
                            checked = true;
                        }
                    }
                    if (!checked) {
                        onReceiveRegisterChangeEvent(curDeviceInfo, 12);
                        if (curDeviceInfo.getConnectionStatus() == 2) {
                            onReceiveConnectionChangeEvent(curDeviceInfo, curDeviceInfo.getConnectionStatus());
                        }
                        break;
                    }
                }
            } else {
                // Same size: events are sent only for ids found in both lists. If one id is
                // swapped for another at equal size, neither matches, so nothing is sent.
                for (DeviceInfo pervDeviceInfo : mDeviceInfoList) {
                    for (DeviceInfo curDeviceInfo : currentDeviceList) {
                        if (pervDeviceInfo.getId().equals(curDeviceInfo.getId())) {
                            if (pervDeviceInfo.getConnectionStatus() != curDeviceInfo.getConnectionStatus()) {
                                // When the connection status changes, the new row keeps only the
                                // provider's mask, so bits set earlier through setSuspendedStatus
                                // are not carried over.
                                onReceiveConnectionChangeEvent(curDeviceInfo, curDeviceInfo.getConnectionStatus());
                            } else {
                                // Starts from the cached mask and sets bit 4 only if the new row's
                                // mask is exactly 4, otherwise clears it. Prev 5 with new 0 gives
                                // 1, which differs, so an event is sent; prev 1 with new 4 gives
                                // 5.
                                int result = getCheckedSuspendedStatus(pervDeviceInfo.getSuspendedMode(), 4, 4 == curDeviceInfo.getSuspendedMode());
                                // Storing the merged mask on the new object keeps bits set by
                                // setSuspendedStatus across this refresh, since these objects
                                // become the cache.
                                curDeviceInfo.setSuspendedMode(result);

                                if (result != pervDeviceInfo.getSuspendedMode()) {
                                    onReceiveConnectionChangeEvent(curDeviceInfo, curDeviceInfo.getConnectionStatus());
                                    // Moves on to the next new row once the change has been
                                    // reported.
                                    continue;
                                }

                                WLOG.d(TAG, "Current device is not changed. " + curDeviceInfo.getId());
                            }
                        }

                    }
                }
            }
            // The list object is kept and its contents swapped, so the old DeviceInfo objects,
            // including any masks not merged above, are dropped.
            mDeviceInfoList.clear();
            for (DeviceInfo deviceInfoTemp : currentDeviceList) {
                mDeviceInfoList.add(deviceInfoTemp);
            }
        }
    }

}
