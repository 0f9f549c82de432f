/*
 * Bound service exposing retail-mode operations through IRetailModeApi: installing a retail
 * package, reading an app's version, listing registered devices and describing the connected
 * device. Each device-specific call resolves the currently connected device of type "Gear" through
 * WearableDeviceFactory, then uses that device's package manager or status. When no package
 * manager is found, a toast asks the user to reconnect. Device details come back as a JSON string
 * only over a Bluetooth connection, and as plain text messages otherwise.
 */
package com.samsung.android.hostmanager.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.gearplugin.retailmode.IRetailModeApi;

import org.json.JSONException;
import org.json.JSONObject;

public class PMRetailModeService extends Service {

    private static final String TAG = PMRetailModeService.class.getSimpleName();

    public PMRetailModeService() {
        // no code needed
    }

    /**
     * Binder returned to every client in onBind; its methods may run off the main thread, so user
     * feedback goes through showToast.
     */
    private final IRetailModeApi.Stub mBinder = new IRetailModeApi.Stub() {

        @Override
        public void InstallRetailMode(String gearFileName, String gearName) throws RemoteException {
            // With no package manager, the install request is dropped, and the user sees only the
            // toast from getPMInstance.
            IPackageManager iPMmgr = getPMInstance();
            if (iPMmgr != null) {
                iPMmgr.installRetailMode(gearFileName, gearName);
            }
        }

        @Override
        public String getRetailModeVersion(String packageName) throws RemoteException {
            String devType = "Gear";
            // The manager is fetched first, which may show the reconnect toast, and the device ID
            // is then looked up again for the version check; null is returned when no manager
            // exists.
            IPackageManager iPMmgr = getPMInstance(); 
            String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType(devType);
            String versionName = null;
            if (iPMmgr != null) {
                versionName = iPMmgr.checkWappVersionExistInSetup(deviceId, packageName);
            }
            return versionName;
        }

        @Override
        public String getRegisteredDeviceList() throws RemoteException {
            return CommonUtils.getAllRegisteredDeviceList(HMApplication.getAppContext());
        }

        @Override
        public String getConnectedDeviceInfo() throws RemoteException {
            return getDeviceInfo();
        }
    }; 
    
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Looks up the connected Gear-type device and its package manager; a null result means there
     * is no usable connection and triggers the reconnect toast.
     */
    private IPackageManager getPMInstance() {
        String devType = "Gear";
        IPackageManager iPMmgr = null;
        
        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType(devType);
        iPMmgr = CommonUtils.getPackageManager(deviceId);
        if (iPMmgr == null) {
            Log.d(TAG, "Device is null in getPMInstance()");
            showToast("Disconnect Case or Connection Status is bad. Please re-connect to gear.");
        }
        return iPMmgr;
    }

    private void showToast(final String string) {
        // A toast needs a Looper thread, so the message is posted to the main looper instead of
        // being shown on the calling thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(HMApplication.getAppContext(), string, Toast.LENGTH_LONG).show();

            }
        });
    }

    private String getDeviceInfo() {
        String deviceType = "Gear";
        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType(deviceType);
        DeviceInfo deviceInfo = null;
        
        if (deviceId != null) {
            deviceInfo = StatusUtils.getDeviceInfo(deviceId);
        }
        JSONObject obj = new JSONObject();
        boolean isBTConnection = true;
        // The connect type is checked even when deviceId is null. Only type 2 leads to JSON; any
        // other type returns "Not BT Connection".
        String returnJSONformat = null;
        // connect type 2 is a Bluetooth connection
        isBTConnection = (2 == SAPHolder.getCMConnectType(deviceId)) ? true : false;
        
        if (isBTConnection) {
            if (deviceInfo != null) {
                try {
                    obj.put("deviceId", deviceInfo.getDeviceID());
                    obj.put("deviceName", deviceInfo.getDeviceName());
                    obj.put("devicePlatform", deviceInfo.getDevicePlatform());
                    obj.put("devicePlatformVersion", deviceInfo.getDevicePlatformVersion());
                    obj.put("modelNumber", deviceInfo.getModelNumber());
                    obj.put("swVersion", deviceInfo.getSwVersion());
                    obj.put("salesCode", deviceInfo.getSalesCode());
                    obj.put("countryCode", deviceInfo.getCountryCode());
                    obj.put("serialNumber", deviceInfo.getSerialNumber());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A JSONException only prints its trace, so the keys already put are still
                // serialized into the returned string.
                returnJSONformat = obj.toString();
            } else {
                // This plain text marker, not JSON, covers both a null deviceId and a failed
                // device info lookup.
                returnJSONformat = "DeviceInfo is null.";
            }
        } else {
            returnJSONformat = "Not BT Connection";
        }
        return returnJSONformat;
    }

}
