package com.samsung.android.hostmanager.service;

import android.app.Service;
import android.text.TextUtils;
import com.samsung.android.hostmanager.aidl.BatteryCardBatteryInformation;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.WearableBatteryUsageInfo;
import com.samsung.android.hostmanager.aidl.WearableRamCleanedInfo;
import com.samsung.android.hostmanager.aidl.WearableRamUsageInfo;
import com.samsung.android.hostmanager.aidl.WearableSmartManagerInfo;
import com.samsung.android.hostmanager.aidl.WearableStatusInfo;
import com.samsung.android.hostmanager.connection.IWConnectionManager;
import com.samsung.android.hostmanager.connectionmanager.iface.ScmWearableDevice;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.manager.IStatusManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;
import com.samsung.android.hostmanager.service.samsungaccount.SamsungAccountController;
import com.samsung.android.hostmanager.utils.CommonUtils;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * HostManager service. Among other things it handles wearable status,
 * battery, RAM and smart manager requests and their callbacks, plus reactivation
 * lock handling and diagnostic dumping.
 */
public class HostManager extends Service {

    private static final String TAG = HostManager.class.getSimpleName();
    /**
     * The no-argument request methods dereference this without a null check, so it must be
     * assigned before any of them is called.
     */
    private IWConnectionManager mWearableConnectionManager;
    /**
     * Every response callback and getSOSSolutionInstallstate forward to this without a null check,
     * so it must be assigned before they run.
     */
    private IUHostManager       mIUHostManager;

    /**
     * Handles reactivation lock by requesting a Samsung account auth code.
     * If deviceID is empty, the ID of the connected Gear is used.
     *
     * @param requestCode request code mapped to a Samsung account request mode
     * @param deviceID device ID
     */
    public void procHandleReactivationLock(int requestCode, String deviceID) {
        // TextUtils.isEmpty treats both null and "" as missing, so either falls back to the ID of
        // the connected device of type "Gear".
        if (TextUtils.isEmpty(deviceID)) {
            deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType(
                    "Gear");
        }
        Log.d(TAG, "RL::CM::SCS::procHandleReactivationLock() deviceID = " + deviceID
                + ", requestCode = " + requestCode);
        // On a non-Samsung device nothing is requested and only a log line is written. The log
        // directs callers to procHandleGearAuthCode() instead.
        if (CommonUtils.isSamsungDevice()) {
            // Only the mapped request mode is passed on, not requestCode itself.
            SARequestAppInfo.REQUEST_MODE reqMode = SARequestAppInfo.requestModeFromCode(requestCode);
            SamsungAccountController.getInstance().requestAuthCode(reqMode, deviceID, null);
        } else {
            Log.d(TAG,
                    "RL::CM::SCS::procHandleReactivationLock() non samsung device should call procHandleGearAuthCode() method");
        }
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        // Any exception while gathering Gear data is printed and swallowed. This way super.dump
        // below always runs and the dump completes.
        try {
            String deviceId = WearableDeviceFactory.getInstance()
                    .getConnectedDeviceIdByType("Gear");
            writer.println("===============================");
            writer.println("[Gear Information]");
            IStatusManager mgr = ManagerUtils.getStatusManager(deviceId);
            // With no status manager, neither the model lines nor "Gear is not connected." are
            // printed. The notification dump below is still attempted.
            if (mgr != null) {
                DeviceInfo info = mgr.getWearableStatus();
                if (info != null) {
                    writer.println("Model Name : " + info.getModelNumber());
                    writer.println("SW version : " + info.getSwVersion());
                    writer.println("CSC : " + info.getSalesCode());
                } else {
                    writer.println("Gear is not connected.");
                }
            }
            // This runs whether or not mgr was found. If it throws, the catch block takes over and
            // only super.dump output follows.
            ManagerUtils.getNotificationManager(deviceId).dumpNotificationData(writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.dump(fd, writer, args);
    }

    /**
     * Request information of safety partner application.
     */
    public boolean getSOSInfo(String deviceID, String appName) {
        // Returns true only when the install request was handed to JSONSender. It returns false,
        // sending nothing, when ICHostManager has no instance or deviceID is connected as type 2.
        // The || short-circuits, so getConnectedType is reached only when getInstance() is
        // non-null.
        boolean isSend = true;
        com.samsung.android.hostmanager.utils.Log.d(TAG, "Call getSOSInfo::hostManager");
        // connected type 2 is SCS
        if (ICHostManager.getInstance() == null
                || ICHostManager.getInstance()
                        .getConnectedType(deviceID) == 2) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "SCS connected. Don't send getWearableInfo to Gear.");
            isSend = false;
        } else {
            JSONObject sosPartnerAppInstallReq = JSONUtil.toJSON(
                    JSONUtil.HMMessage.MGR_SETTINGS_SAFETY_PARTNER_APP_INSTALL_REQ,
                    deviceID, appName);
            // Nothing from this call is inspected, so isSend stays true once this branch is taken.
            JSONSender.getInstance().sendNotSecureMessage(
                    sosPartnerAppInstallReq.toString());
        }

        return isSend;
    }

    /**
     * Request information of wearable device.
     */
    public boolean getWearableInfo(String deviceID) {

        // Same gate as getSOSInfo: false means ICHostManager had no instance or the device is
        // connected as type 2, and no request was sent. True only means the request was handed to
        // JSONSender.
        boolean isSend = true;

        if (ICHostManager.getInstance() == null
                || ICHostManager.getInstance()
                        .getConnectedType(deviceID) == 2) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "SCS connected. Don't send getWearableInfo to Gear.");
            isSend = false;
        } else {
            JSONObject wearableDeviceStatusReq = JSONUtil.toJSON(
                    JSONUtil.HMMessage.MGR_WEARABLE_DEVICE_STATUS_REQ, deviceID);
            JSONSender.getInstance().sendNotSecureMessage(
                    wearableDeviceStatusReq.toString());
        }
        return isSend;
    }

    /**
     * Request information of wearable device.
     */
    public boolean getWearableInfo() {
        ArrayList<ScmWearableDevice> connectionManagerDeviceListBT = null;
        ArrayList<ScmWearableDevice> connectionManagerDeviceListSCS = null;
        int connectionManagerDeviceListBTSize = 0;
        int connectionManagerDeviceListSCSSize =0;
        // Both lists are fetched before either is examined. The branch marked BT uses the list
        // returned for 6 and takes precedence whenever it holds at least one device. The list
        // returned for 0 is used only when the first is null or empty. If neither has a device,
        // the method returns false and nothing is sent.
        connectionManagerDeviceListBT = mWearableConnectionManager.getConnectedDeviceList(6);
        connectionManagerDeviceListSCS = mWearableConnectionManager.getConnectedDeviceList(0);
        if( connectionManagerDeviceListBT != null && connectionManagerDeviceListBT.size() > 0) { // BT connection
            connectionManagerDeviceListBTSize = connectionManagerDeviceListBT.size();
            // Each device in the list gets its own request, addressed by its BT address.
            // ICHostManager is checked again before every send. If it is gone partway through,
            // false is returned even though earlier devices in the list were already sent the
            // request, and those sends are not undone.
            for(int i=0; connectionManagerDeviceListBTSize > i; i++) {
                com.samsung.android.hostmanager.utils.Log.d(TAG,"getconnectedDeviceList()::connectionManagerDeviceListBT.get(i).getBTAddress() = " +connectionManagerDeviceListBT.get(i).getBTAddress());
                if (ICHostManager.getInstance() == null) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "SCS connected. Don't send getWearableInfo to Gear.");
                    return false;
                }
                JSONObject wearableDeviceStatusReq = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_DEVICE_STATUS_REQ,
                        connectionManagerDeviceListBT.get(i).getBTAddress());
                JSONSender.getInstance().sendNotSecureMessage(wearableDeviceStatusReq.toString());
            }

        } else if(connectionManagerDeviceListSCS != null && connectionManagerDeviceListSCS.size() > 0){ // SCS connection

            connectionManagerDeviceListSCSSize = connectionManagerDeviceListSCS.size();
            // Every device in this list is sent the request as well. getConnectedType is not
            // consulted here, unlike in the overload that takes a deviceID, which refuses type 2.
            for(int i=0; connectionManagerDeviceListSCSSize > i; i++) {
                com.samsung.android.hostmanager.utils.Log.d(TAG,"getconnectedDeviceList()::connectionManagerDeviceListSCS.get(i).getBTAddress() = " +connectionManagerDeviceListSCS.get(i).getBTAddress());
                if (ICHostManager.getInstance() == null) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "SCS connected. Don't send getWearableInfo to Gear.");
                    return false;
                }
                JSONObject wearableDeviceStatusReq = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_DEVICE_STATUS_REQ,
                        connectionManagerDeviceListSCS.get(i).getBTAddress());
                JSONSender.getInstance().sendNotSecureMessage(wearableDeviceStatusReq.toString());
            }

        } else {// no devices are connected
            return false;
        }

        return true;
    }

    /**
     * Request information of wearable battery usage.
     */
    public boolean getWearableBatteryUsageInfo(String deviceID) {

        boolean isSend = true;

        // Same gate as getWearableInfo(String): false means nothing was sent, because
        // ICHostManager is absent or the device is connected as type 2.
        if (ICHostManager.getInstance() == null
                || ICHostManager.getInstance()
                        .getConnectedType(deviceID) == 2) {
            com.samsung.android.hostmanager.utils.Log.d(TAG,
                    "SCS connected. Don't send getWearableBatteryUsageInfo to Gear.");
            isSend = false;
        } else {
            JSONObject wearableBatteryUsageReq = JSONUtil.toJSON(
                    JSONUtil.HMMessage.MGR_WEARABLE_BATTERY_USAGE_REQ, deviceID);
            JSONSender.getInstance().sendNotSecureMessage(
                    wearableBatteryUsageReq.toString());
        }
        return isSend;
    }

    /**
     * Request information of wearable battery usage.
     */
    public boolean getWearableBatteryUsageInfo() {
        ArrayList<ScmWearableDevice> connectionManagerDeviceListBT = null;
        ArrayList<ScmWearableDevice> connectionManagerDeviceListSCS = null;
        int connectionManagerDeviceListBTSize = 0;
        int connectionManagerDeviceListSCSSize =0;
        // Same selection as getWearableInfo(): the list for 6 wins when non-empty, the list for 0
        // is the fallback, and false with nothing sent means both were null or empty.
        connectionManagerDeviceListBT = mWearableConnectionManager.getConnectedDeviceList(6);
        connectionManagerDeviceListSCS = mWearableConnectionManager.getConnectedDeviceList(0);
        if( connectionManagerDeviceListBT != null && connectionManagerDeviceListBT.size() > 0) { // BT connection
            connectionManagerDeviceListBTSize = connectionManagerDeviceListBT.size();
            // A false return here can follow battery usage requests that already went to earlier
            // devices in this list.
            for(int i=0; connectionManagerDeviceListBTSize > i; i++) {
                com.samsung.android.hostmanager.utils.Log.d(TAG,"getconnectedDeviceList()::connectionManagerDeviceListBT.get(i).getBTAddress() = " +connectionManagerDeviceListBT.get(i).getBTAddress());
                if (ICHostManager.getInstance() == null) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "SCS connected. Don't send getWearableBatteryUsageInfo to Gear.");
                    return false;
                }
                JSONObject wearableBatteryUsageReq = JSONUtil.toJSON(
                        JSONUtil.HMMessage.MGR_WEARABLE_BATTERY_USAGE_REQ, connectionManagerDeviceListBT.get(i).getBTAddress());
                JSONSender.getInstance().sendNotSecureMessage(wearableBatteryUsageReq.toString());
            }

        } else if(connectionManagerDeviceListSCS != null && connectionManagerDeviceListSCS.size() > 0){ // SCS connection

            connectionManagerDeviceListSCSSize = connectionManagerDeviceListSCS.size();
            for(int i=0; connectionManagerDeviceListSCSSize > i; i++) {
                com.samsung.android.hostmanager.utils.Log.d(TAG,"getconnectedDeviceList()::connectionManagerDeviceListSCS.get(i).getBTAddress() = " +connectionManagerDeviceListSCS.get(i).getBTAddress());
                if (ICHostManager.getInstance() == null) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "SCS connected. Don't send getWearableBatteryUsageInfo to Gear.");
                    return false;
                }
                JSONObject wearableBatteryUsageReq = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_BATTERY_USAGE_REQ,
                        connectionManagerDeviceListSCS.get(i).getBTAddress());
                JSONSender.getInstance().sendNotSecureMessage(wearableBatteryUsageReq.toString());
            }

        } else {// no devices are connected
            return false;
        }
        return true;
    }

    public void getSOSSolutionInstallstate(String appName, String appID,
            int install, int available) {
        // The four values are forwarded unchanged and in the same order.
        mIUHostManager.getSOSSolutionInstallstate(appName, appID, install,
                available);
    }

    /**
     * Response the battery card information of Gear.
     */
    public void onBatteryCardBatteryUsageInfo(
            BatteryCardBatteryInformation wearableBatteryStatusInfo) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "onBatteryCardBatteryUsageInfo");
        // Battery card results are forwarded as received; this method does not filter by device.
        mIUHostManager.onBatteryCardBatteryUsageInfo(wearableBatteryStatusInfo);
    }

    /**
     * Response the status information of Gear.
     */
    public void onWearableStatusInfo(WearableStatusInfo wearableStatusInfo) {
        // Unlike the other callbacks, this one forwards without logging.
        mIUHostManager.onWearableStatusInfo(wearableStatusInfo);
    }

    /**
     * Response the information of wearable battery usage information of Gear.
     */
    public void onWearableBatteryUsageInfo(
            WearableBatteryUsageInfo wearableBatteryStatusInfo) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "onWearableBatteryUsageInfo");
        mIUHostManager.onWearableBatteryUsageInfo(wearableBatteryStatusInfo);
    }

    /**
     * Request battery information for the battery card from every connected device.
     */
    public boolean getBatteryInfoForCard(String deviceID) {
        ArrayList<ScmWearableDevice> connectionManagerDeviceListBT = null;
        ArrayList<ScmWearableDevice> connectionManagerDeviceListSCS = null;
        int connectionManagerDeviceListBTSize = 0;
        int connectionManagerDeviceListSCSSize =0;
        // Same selection as getWearableInfo(): the list for 6 wins when non-empty, the list for 0
        // is the fallback, and false with nothing sent means both were null or empty. Requests are
        // addressed by each listed device's BT address.
        connectionManagerDeviceListBT = mWearableConnectionManager.getConnectedDeviceList(6);
        connectionManagerDeviceListSCS = mWearableConnectionManager.getConnectedDeviceList(0);
        if( connectionManagerDeviceListBT != null && connectionManagerDeviceListBT.size() > 0) { // BT connection
            connectionManagerDeviceListBTSize = connectionManagerDeviceListBT.size();
            // If ICHostManager disappears midway, false is returned although earlier devices may
            // already have been sent the card battery request.
            for(int i=0; connectionManagerDeviceListBTSize > i; i++) {
                com.samsung.android.hostmanager.utils.Log.d(TAG,"getconnectedDeviceList()::connectionManagerDeviceListBT.get(i).getBTAddress() = " +connectionManagerDeviceListBT.get(i).getBTAddress());
                if (ICHostManager.getInstance() == null) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "SCS connected. Don't send getBatteryInfoForCard to Gear.");
                    return false;
                }
                JSONObject wearableDeviceStatusReq = JSONUtil.toJSON(
                        JSONUtil.HMMessage.MGR_WEARABLE_CARD_BATTERY_REQ, connectionManagerDeviceListBT.get(i).getBTAddress());
                JSONSender.getInstance().sendNotSecureMessage(wearableDeviceStatusReq.toString());
            }

        } else if(connectionManagerDeviceListSCS != null && connectionManagerDeviceListSCS.size() > 0){ // SCS connection

            connectionManagerDeviceListSCSSize = connectionManagerDeviceListSCS.size();
            for(int i=0; connectionManagerDeviceListSCSSize > i; i++) {
                com.samsung.android.hostmanager.utils.Log.d(TAG,"getconnectedDeviceList()::connectionManagerDeviceListSCS.get(i).getBTAddress() = " +connectionManagerDeviceListSCS.get(i).getBTAddress());
                if (ICHostManager.getInstance() == null) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "SCS connected. Don't send getBatteryInfoForCard to Gear.");
                    return false;
                }
                JSONObject wearableDeviceStatusReq = JSONUtil.toJSON(
                        JSONUtil.HMMessage.MGR_WEARABLE_CARD_BATTERY_REQ, connectionManagerDeviceListSCS.get(i).getBTAddress());
                JSONSender.getInstance().sendNotSecureMessage(wearableDeviceStatusReq.toString());
            }

        } else {// no devices are connected
            return false;
        }
        return true;
    }

    /**
     * Request information of wearable ram status.
     */
    public boolean getWearableRamUsageInfo() {
        ArrayList<ScmWearableDevice> connectionManagerDeviceListBT = null;
        ArrayList<ScmWearableDevice> connectionManagerDeviceListSCS = null;
        int connectionManagerDeviceListBTSize = 0;
        int connectionManagerDeviceListSCSSize =0;
        // Same selection as getWearableInfo(): the list for 6 takes precedence and the list for 0
        // is used only when that one is null or empty.
        connectionManagerDeviceListBT = mWearableConnectionManager.getConnectedDeviceList(6);
        connectionManagerDeviceListSCS = mWearableConnectionManager.getConnectedDeviceList(0);
        if( connectionManagerDeviceListBT != null && connectionManagerDeviceListBT.size() > 0) { // BT connection
            connectionManagerDeviceListBTSize = connectionManagerDeviceListBT.size();
            // A false return can follow RAM usage requests already sent to earlier devices in this
            // list.
            for(int i=0; connectionManagerDeviceListBTSize > i; i++) {
                com.samsung.android.hostmanager.utils.Log.d(TAG,"getconnectedDeviceList()::connectionManagerDeviceListBT.get(i).getBTAddress() = " +connectionManagerDeviceListBT.get(i).getBTAddress());
                if (ICHostManager.getInstance() == null) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "SCS connected. Don't send getWearableRamUsageInfo to Gear.");
                    return false;
                }
                JSONObject wearableDeviceRequestReq = JSONUtil.toJSON(
                        JSONUtil.HMMessage.MGR_WEARABLE_RAM_USAGE_REQ, connectionManagerDeviceListBT.get(i).getBTAddress());
                JSONSender.getInstance().sendNotSecureMessage(wearableDeviceRequestReq.toString());
            }

        } else if(connectionManagerDeviceListSCS != null && connectionManagerDeviceListSCS.size() > 0){ // SCS connection

            connectionManagerDeviceListSCSSize = connectionManagerDeviceListSCS.size();
            for(int i=0; connectionManagerDeviceListSCSSize > i; i++) {
                com.samsung.android.hostmanager.utils.Log.d(TAG,"getconnectedDeviceList()::connectionManagerDeviceListSCS.get(i).getBTAddress() = " +connectionManagerDeviceListSCS.get(i).getBTAddress());
                if (ICHostManager.getInstance() == null) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "SCS connected. Don't send getWearableRamUsageInfo to Gear.");
                    return false;
                }
                JSONObject wearableDeviceRequestReq = JSONUtil.toJSON(
                        JSONUtil.HMMessage.MGR_WEARABLE_RAM_USAGE_REQ, connectionManagerDeviceListSCS.get(i).getBTAddress());
                JSONSender.getInstance().sendNotSecureMessage(wearableDeviceRequestReq.toString());
            }

        } else {// no devices are connected
            return false;
        }
        return true;
    }

    /**
     * Response the ram usage information
     */
    public void onWearableRamUsageInfo(
            WearableRamUsageInfo wearableRamStatusInfo) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "onWearableRamUsageInfo");
        mIUHostManager.onWearableRamUsageInfo(wearableRamStatusInfo);
    }

    /**
     * Response the ram clean information
     */
    public void onWearableRamCleanedInfo(
            WearableRamCleanedInfo wearableRamCleanedInfo) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "onWearableRamCleanedInfo");
        mIUHostManager.onWearableRamCleanedInfo(wearableRamCleanedInfo);
    }

    /**
     * Request information of wearable ram status.
     */
    public boolean getWearableRamUsageInfo(String deviceID) {
        boolean isSend = true;

        // Same gate as getWearableInfo(String). The reply arrives separately through
        // onWearableRamUsageInfo, not through this return value.
        if (ICHostManager.getInstance() == null
                || ICHostManager.getInstance()
                        .getConnectedType(deviceID) == 2) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "SCS connected. Don't send getWearableRamUsageInfo to Gear.");
            isSend = false;
        } else {
            JSONObject wearableDeviceRequestReq = JSONUtil.toJSON(
                    JSONUtil.HMMessage.MGR_WEARABLE_RAM_USAGE_REQ, deviceID);
            JSONSender.getInstance().sendNotSecureMessage(
                    wearableDeviceRequestReq.toString());
        }
        return isSend;
    }

    /**
     * Request information of wearable smart manager information.
     */
    public boolean getWearableSmartManagerInfo(String deviceID) {
        boolean isSend = true;

        // Same gate as getWearableInfo(String). The reply arrives separately through
        // onWearableSmartManagerInfo.
        if (ICHostManager.getInstance() == null
                || ICHostManager.getInstance()
                        .getConnectedType(deviceID) == 2) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "SCS connected. Don't send getWearableRamUsageInfo to Gear.");
            isSend = false;
        } else {
            JSONObject wearableManagerRequestReq = JSONUtil.toJSON(
                    JSONUtil.HMMessage.MGR_WEARABLE_SMART_MANAGER_REQ, deviceID);
            JSONSender.getInstance().sendNotSecureMessage(
                    wearableManagerRequestReq.toString());
        }
        return isSend;
    }

    /**
     * Request information of wearable smart manager information.
     */
    public boolean getWearableSmartManagerInfo() {

        ArrayList<ScmWearableDevice> connectionManagerDeviceListBT = null;
        ArrayList<ScmWearableDevice> connectionManagerDeviceListSCS = null;
        int connectionManagerDeviceListBTSize = 0;
        int connectionManagerDeviceListSCSSize =0;
        // Same selection as getWearableInfo(): the list for 6 takes precedence, the list for 0 is
        // the fallback, and false with no send means both were null or empty.
        connectionManagerDeviceListBT = mWearableConnectionManager.getConnectedDeviceList(6);
        connectionManagerDeviceListSCS = mWearableConnectionManager.getConnectedDeviceList(0);
        if( connectionManagerDeviceListBT != null && connectionManagerDeviceListBT.size() > 0) { // BT connection
            connectionManagerDeviceListBTSize = connectionManagerDeviceListBT.size();
            // A false return can follow smart manager requests already sent to earlier devices in
            // this list.
            for(int i=0; connectionManagerDeviceListBTSize > i; i++) {
                com.samsung.android.hostmanager.utils.Log.d(TAG,"getconnectedDeviceList()::connectionManagerDeviceListBT.get(i).getBTAddress() = " +connectionManagerDeviceListBT.get(i).getBTAddress());
                if (ICHostManager.getInstance() == null) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "SCS connected. Don't send getWearableSmartManagerInfo to Gear.");
                    return false;
                }
                JSONObject wearableManagerRequestReq = JSONUtil.toJSON(
                        JSONUtil.HMMessage.MGR_WEARABLE_SMART_MANAGER_REQ, connectionManagerDeviceListBT.get(i).getBTAddress());
                JSONSender.getInstance().sendNotSecureMessage(wearableManagerRequestReq.toString());
            }

        } else if(connectionManagerDeviceListSCS != null && connectionManagerDeviceListSCS.size() > 0){ // SCS connection

            connectionManagerDeviceListSCSSize = connectionManagerDeviceListSCS.size();
            for(int i=0; connectionManagerDeviceListSCSSize > i; i++) {
                com.samsung.android.hostmanager.utils.Log.d(TAG,"getconnectedDeviceList()::connectionManagerDeviceListSCS.get(i).getBTAddress() = " +connectionManagerDeviceListSCS.get(i).getBTAddress());
                if (ICHostManager.getInstance() == null) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "SCS connected. Don't send getWearableSmartManagerInfo to Gear.");
                    return false;
                }
                JSONObject wearableManagerRequestReq = JSONUtil.toJSON(
                        JSONUtil.HMMessage.MGR_WEARABLE_SMART_MANAGER_REQ, connectionManagerDeviceListSCS.get(i).getBTAddress());
                JSONSender.getInstance().sendNotSecureMessage(wearableManagerRequestReq.toString());
            }

        } else {// no devices are connected
            return false;
        }
        return true;
    }

    /**
     * Response the smart manager information
     */
    public void onWearableSmartManagerInfo(
            WearableSmartManagerInfo wearableSmartManagerInfo) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "onWearableSmartManagerInfo");
        mIUHostManager.onWearableSmartManagerInfo(wearableSmartManagerInfo);
    }

    /**
     * Request the wearable device to clean its storage now.
     */
    public boolean sendWearableStorageCleanNow(String deviceID) {
        // Same gate as getWearableInfo(String). A true result says only that the request was
        // handed to JSONSender, not that the device cleaned its storage.
        boolean isSend = true;

        if (ICHostManager.getInstance() == null
                || ICHostManager.getInstance()
                        .getConnectedType(deviceID) == 2) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "SCS connected. Don't send sendWearableStorageCleanNow to Gear.");
            isSend = false;
        } else {
            JSONObject wearableManagerRequestReq = JSONUtil.toJSON(
                    JSONUtil.HMMessage.MGR_WEARABLE_STORAGE_CAEAN_NOW_REQ, deviceID);
            JSONSender.getInstance().sendNotSecureMessage(
                    wearableManagerRequestReq.toString());
        }
        return isSend;
    }
}
