/*
 * Routes eSIM-related messages to the companion app or to HMeSIMManager, handling them on the main
 * thread. handleMessage first settles a device id, then picks one of three paths by msg.what. Some
 * codes become a bare request to IUHostManager carrying only the code. Others become a request
 * whose bundle is flattened into one string, and the rest call HMeSIMManager with the raw bundle.
 * Codes not listed are ignored.
 */
package com.samsung.android.hostmanager.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.samsung.android.hostmanager.eSimManager.HMeSIMManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.utils.Log;

public class HMeSIMHandler extends Handler {
    private static final String TAG = HMeSIMHandler.class.getSimpleName();

    private static HMeSIMHandler instance;

    /**
     * Binding to the main looper means every message is handled on the UI thread, whichever thread
     * sent it.
     */
    private HMeSIMHandler(){
        super(Looper.getMainLooper());
    }

    /**
     * Lazily creates the one shared handler, which callers then post messages to.
     */
    public static HMeSIMHandler getInstance() {
        if (instance == null) {
            instance = new HMeSIMHandler();
        }
        return instance;
    }

    public void handleMessage(Message msg){
        Log.i(TAG, "handleMessage() - msg : " + msg);
        Bundle bundle;
        // getData creates an empty Bundle when none was set, so a message without data yields a
        // null id here and takes the fallback below.
        String deviceID = msg.getData().getString("deviceId");
        String strData = "";

        if(TextUtils.isEmpty(deviceID)){
            // An empty or missing id is replaced by the currently connected device of type "Gear".
            deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        }

        switch (msg.what) {
          case 6100:
          case 6102:
          case 6136:
          case 6139:
                    // These codes carry no payload; only the device id and the code itself reach
                    // the app.
                    IUHostManager.getInstance().sendWearableRequestToApp(deviceID, msg.what);
                    break;

        case 6104:
        case 6134:
            Bundle bundle1 = msg.getData();
            // Flattens every entry, the deviceId key included, into "key:value/" pairs:
            // {deviceId=A, state=ok} gives "deviceId:A/state:ok/" in keySet order, and non-String
            // values become empty.
            for (String key : bundle1.keySet()) {
                strData = strData + key + ":" + bundle1.getString(key, "") + "/";
            }
            IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceID, msg.what, strData);
            break;

        case 6117:
            Log.d(TAG, "JSON_MSG_ESIM2_FINISH_NETWORK_SETUP_RES");
            bundle = msg.getData();
            for (String key : bundle.keySet()) {
                strData = strData + key + ":" + bundle.getString(key, "") + "/";
            }
            IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceID, msg.what, strData);
            break;

        case 6118:
            Log.d(TAG, "JSON_MSG_ESIM2_PROFILE_INFO_ALLOW_REQ");
            bundle = msg.getData();
            for (String key : bundle.keySet()) {
                strData = strData + key + ":" + bundle.getString(key, "") + "/";
            }
            IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceID, msg.what, strData);
            break;

        case 6121:
            Log.d(TAG, "JSON_MSG_ESIM2_PROFILE_STATUS_RES");
            bundle = msg.getData();
            for (String key : bundle.keySet()) {
                strData = strData + key + ":" + bundle.getString(key, "") + "/";
            }
            IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceID, msg.what, strData);
            break;

        case 6127:
          Log.d(TAG, "JSON_MSG_ESIM_ONENUMBER_INFO_REQ");
          bundle = msg.getData();
          // From here on the bundle is passed unchanged, together with the deviceId resolved
          // above, and HMeSIMManager reads its own keys.
          HMeSIMManager.getInstance().handleOneNumberInfoRequest(deviceID, bundle);
          break;

        case 6115:
          Log.d(TAG, "JSON_MSG_ESIM_ONENUMBER_INFO_SET_RES");
          bundle = msg.getData();
          HMeSIMManager.getInstance().handleOnenumberInfoSetRes(deviceID, bundle);
          break;

        case 6113:
          Log.d(TAG, "JSON_MSG_ESIM2_MODIFY_PROFILE_RES");
          bundle = msg.getData();
          HMeSIMManager.getInstance().handleModifyProfile(deviceID, bundle);
          break;

        case 6111:
          Log.d(TAG, "JSON_MSG_ESIM2_PROFILE_DOWNLOAD_RES");
          bundle = msg.getData();
          HMeSIMManager.getInstance().handleDownloadProfile(deviceID, bundle);
          break;

        case 6125:
            Log.d(TAG, "JSON_MSG_ESIM2_PROFILE_LIST_RES");
            bundle = msg.getData();
            HMeSIMManager.getInstance().handleProfileListRes(deviceID, bundle);
        break;

            case 6131:
                Log.d(TAG, "JSON_MSG_MGR_WATCH_BATTERY_RES");
                HMeSIMManager.getInstance().handleGearBatteryResponse(deviceID, msg.getData());
                break;

            case 6143:
                Log.d(TAG, "JSON_MSG_ESIM2_PROFILE_ACTIVATE_RES");
                HMeSIMManager.getInstance().handleProfileActivate(deviceID, msg.getData());
                break;

        default:
          break;
      }
      // Runs after every case, including unknown codes.
      super.handleMessage(msg);
    }
}
