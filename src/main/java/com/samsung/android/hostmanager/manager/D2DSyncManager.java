/*
 * Decides whether a Bluetooth device can take part in device-to-device settings sync, and sends
 * the stored Bluetooth records that qualify to the wearable. A device qualifies when its service
 * UUID list contains one fixed UUID or, failing that, when the device id in its manufacturer data
 * starts with the two bytes 0x01, 0x01. checkD2DSyncSupportable feeds that test,
 * checkD2DSyncInternal, from a live BluetoothDevice, and sendDataToWearable feeds it from provider
 * rows holding a UUID list and hex-encoded manufacturer data. supportBTInfoSync separately reads a
 * flag from the system Bluetooth package's meta-data. The class is a process-wide singleton with
 * no per-instance state.
 */
package com.samsung.android.hostmanager.manager;

import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.connectionmanager.iface.ScmWearableDevice;
import com.samsung.android.hostmanager.connectionmanager.util.ManufacturerData;
import com.samsung.android.hostmanager.connectionmanager.util.SamsungFormatConverter;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.provider.BTSettingsProvider;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class D2DSyncManager
{
    public static final String TAG = D2DSyncManager.class.getSimpleName();

    /**
     * Lazily created by getInstance and held for the life of the process.
     */
    private static volatile D2DSyncManager instance = null;

    private final static String BT_PACKAGE_NAME = "com.android.bluetooth";
    /**
     * Boolean meta-data key looked up in the Bluetooth package's manifest by supportBTInfoSync.
     */
    private final static String BT_INFO_SYNC_FEATURE_KEY = "is_sync_enabled";
    /**
     * Matched as a substring of a comma-joined UUID list, so case matters: UUID.toString yields
     * lowercase hex, which this constant also uses.
     */
    private final static String BT_D2D_SYNC_UUID = "e7ab2241-ca64-4a69-ac02-05f5c6fe2d62";

    private D2DSyncManager()
    {

    }

    /**
     * The whole method is synchronized, so two first callers cannot each create an instance.
     */
    public static synchronized D2DSyncManager getInstance()
    {
        if(instance == null) {
            instance = new D2DSyncManager();
        }
        return instance;
    }

    /**
     * To check support the D2D Bluetooth Information Sync or not
     */
    public boolean supportBTInfoSync(Context context)
    {
        Log.d(TAG, "isSupportBTInfoSync() starts...");

        boolean result = false;

        // Non-Samsung devices return false without querying the package manager.
        if(CommonUtils.isSamsungDevice()) {
            try {
                ApplicationInfo applicationInfo =context.getPackageManager().getApplicationInfo(BT_PACKAGE_NAME, PackageManager.GET_META_DATA);
                Bundle bundle = applicationInfo.metaData;
                // Bundle.getBoolean returns false for a missing key, and a package with no
                // meta-data leaves result false.
                if (bundle != null) result = bundle.getBoolean(BT_INFO_SYNC_FEATURE_KEY);
                Log.d(TAG, "isSupportBTInfoSync() result : " + result);
            } catch (PackageManager.NameNotFoundException | NullPointerException e) {
                e.printStackTrace();
                Log.d(TAG, "isSupportBTInfoSync() can't check meta value");
            }
        } else {
            Log.d(TAG, "isSupportBTInfoSync() non samsung device");
        }

        return result;
    }

    /**
     * To check the supportable D2D Sync via ScmWearableDevice
     */
    public boolean checkD2DSyncSupportable(ScmWearableDevice connectedWearable)
    {
        Log.d(TAG, "checkD2DSyncSupportable() starts...BT bond state is changed");

        boolean result = false;
        ManufacturerData mfData = null;
        // Starts empty rather than null, so a device with no UUIDs still reaches the
        // manufacturer-data check.
        String strUuids = "";

        if(connectedWearable != null) {
            BluetoothDevice btDevice = connectedWearable.getBTDevice();
            Log.d(TAG, "checkD2DSyncSupportable() btDevice : " + btDevice);
            if(btDevice != null) {
                ParcelUuid[] uuids = btDevice.getUuids();

                if(uuids != null) {
                    // Builds text such as "uuidA,uuidB," with a trailing comma; only substring
                    // containment is tested later, so the commas just keep entries apart.
                    StringBuffer sb = new StringBuffer();
                    for(ParcelUuid puuid : uuids) {
                        UUID uuid = puuid.getUuid();
                        sb.append(uuid.toString()+",");
                    }
                    strUuids = sb.toString();
                }
                // Here the manufacturer data comes from the device itself, while
                // sendDataToWearable decodes it from stored hex text.
                mfData = SamsungFormatConverter.getManufacturerData(btDevice);
            }
        } else {
            Log.d(TAG, "checkD2DSyncSupportable() ScmWearableDevice is null");
        }
        // Also runs with a null wearable: (null, "") fails both checks and returns false.
        result = checkD2DSyncInternal(mfData, strUuids);

        return result;
    }

    /**
     * To check the supportable D2D Sync via internal data format (after receiving JSON data)
     */

    public boolean checkD2DSyncInternal(ManufacturerData mfData, String uuids)
    {
        // The UUID test wins. Manufacturer data is consulted only when that test fails, and a null
        // uuids or null mfData simply skips its step.
        Log.d(TAG, "checkD2DSyncInternal() starts...");
        boolean result = false;

        //1. Check Uuids
        if(uuids != null) {
            result = uuids.contains(BT_D2D_SYNC_UUID);
        }

        // The full UUID list is logged only on debuggable builds; otherwise only whether any UUIDs
        // are present.
        if(CommonUtils.DEBUGGABLE())
        {
            Log.d(TAG, "checkD2DSyncInternal() after uuids check, supportable : " + result + " uuids : " + uuids);
        } else {
            Log.d(TAG, "checkD2DSyncInternal() after uuids check, supportable : " + result + " uuids exists : " + !TextUtils.isEmpty(uuids));
        }

        //2. If UUIDs check fails, check Manufacturer data next.
        if(!result) {
            if(mfData != null) {
                byte[] mfByte = mfData.getManufacturerRawData();
                if(mfByte != null) {
                    if(CommonUtils.DEBUGGABLE()) SamsungFormatConverter.printRawdataByte(mfByte);

                    int type = mfData.getManufacturerType();
                    // Indexes 0 and 1 are read below, so this step assumes getDeviceId returns at
                    // least two bytes once raw data exists.
                    byte[] deviceId = mfData.getDeviceId();

                    Log.d(TAG, "checkD2DSyncInternal() type : " + type + " deviceId[0] : " + deviceId[0] + " deviceId[1] : " + deviceId[1]);

                    // Example: a device id starting 0x01, 0x01 makes result true even when no sync
                    // UUID was listed.
                    if(deviceId[0] == 0x01 && deviceId[1] == 0x01) {
                        Log.d(TAG, "checkD2DSyncInternal() matched deviceId is found!!");
                        result = true;
                    }
                } else {
                    Log.d(TAG, "checkD2DSyncInternal() mfByte is null, can't check manufacturer data");
                }
            }
        }
        Log.d(TAG, "checkD2DSyncInternal() result : " + result);

        return result;
    }

    /**
     * To send the BT Information data to Wearable
     */
    public void sendDataToWearable()
    {
        // Every stored record is read here, and the filtering happens per row below.
        ArrayList<ContentValues> data = BTSettingsProvider.queryAllData(HMApplication.getAppContext());
        if(CommonUtils.DEBUGGABLE())
        {
            BTSettingsProvider.printQueryData(data);
        }
        Log.d(TAG, "sendDataToWearable() starts ... count : " + data.size());

        JSONArray arr = new JSONArray();
        int count = 0;
        for(ContentValues item : data) {
            // Null rows are skipped rather than ending the whole batch.
            if(item == null) continue;


            ManufacturerData mfData = null;
            String mfString = (String)item.get("manufacturerdata");
            // Null or one-character text gives null here, which leaves mfData null, so only the
            // UUID list decides.
            byte[] mfByte = hexStringToByteArray(mfString);
            if(mfByte != null) {
                mfData = SamsungFormatConverter.getManufacturerData(mfByte);
            }
            String uuids = (String)item.get("uuids");
            boolean result = checkD2DSyncInternal(mfData, uuids);

            if(result)
            {
                Log.d(TAG, "sendDataToWearable() ** add this item : " + item.get("address"));
                JSONObject obj = new JSONObject();
                // Copies every column of a qualifying row under its own column name, so the
                // wearable receives the row as stored, hex manufacturer data included.
                for(String key : item.keySet()) {
                    try {
                        obj.put(key, item.get(key));
                    } catch (JSONException e) {
                        // A column that JSONObject rejects is dropped, and the rest of the row is
                        // still sent.
                        e.printStackTrace();
                    }
                }
                arr.put(obj);
            }
        }
        count = arr.length();
        // Sent even when nothing qualifies, as a message with count 0 and an empty array.
        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_D2D_SYNC_REQ, count, arr);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());

        Log.d(TAG, "sendDataToWearable() ends... total data count to send : " + count);
    }

    /**
     * To convert the String to byte[], for manufacturer data
     */
    public static byte[] hexStringToByteArray(String s) {
        // Returns null for null or shorter-than-two input. Otherwise each pair of hex digits
        // becomes one byte, with the first digit shifted left four bits: "0aff" gives {0x0A,
        // (byte)0xFF}, that is {10, -1}.
        byte[] data = null;
        if(s != null) {
            if(s.length() >= 2) {
                int len = s.length();
                // Sized len/2, so the input is expected to hold an even number of hex digits.
                data = new byte[len / 2];

                for (int i = 0; i < len; i += 2) {
                    data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
                            .digit(s.charAt(i + 1), 16));
                }
            }
        }
        return data;
    }
}
