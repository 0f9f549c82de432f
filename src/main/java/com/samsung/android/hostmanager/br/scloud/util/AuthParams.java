/*
 * Builds the parameter map for a cloud sign-in request from a user id, an access token and a
 * device id that is hashed from the connected device's serial. Both constructors that take data
 * set the two flags to true and then derive the device id, so a missing or "Unknown" serial makes
 * construction throw IllegalArgumentException. isDeviceSerialValid lets a caller check the serial
 * before constructing. params() returns a map only when both flags are true, which the no-argument
 * constructor leaves false.
 */
package com.samsung.android.hostmanager.br.scloud.util;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.hostmanager.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class AuthParams {

    private static final String TAG = AuthParams.class.getSimpleName();

    public boolean isNoError = false;
    public boolean isInitialized = false;


    private String mUserId = null;
    private String mToken = null;
    private String mPhoneID = null;

    public AuthParams() {
        isInitialized = false;
    }

    public AuthParams(Bundle data, Context context) throws IllegalArgumentException {

        mUserId = data.getString("user_id");
        mToken = data.getString("access_token");
        isInitialized = true;
        isNoError = true;

        // The serial is read after the fields and flags are set, but an exception from
        // generateDeviceId leaves the constructor, so the caller never gets the object.
        String serial = getGearSerial(context);
        mPhoneID = generateDeviceId(serial);
    }

    public AuthParams(String token, String refrToken, String userId, Context context) throws IllegalArgumentException {

        mToken = token;
        mUserId = userId;
        isInitialized = true;
        isNoError = true;

        String serial = getGearSerial(context);
        mPhoneID = generateDeviceId(serial);
    }


    public static boolean isDeviceSerialValid(Context context) {
        boolean isValid = true;

        String serial = getGearSerial(context);
        // Uses the same three rejection tests as generateDeviceId, so true here means a serial
        // read at this moment would not make the constructors throw.
        if ((serial == null) || (serial.isEmpty()) || ("Unknown").equalsIgnoreCase(serial)) {
            isValid = false;
        }

        Log.d(TAG, "isDeviceSerialValid " + isValid + " serial: " + serial);

        return isValid;
    }



    public String phoneId() {
        return mPhoneID;
    }

    /**
     * Returns null rather than an empty map when the object is not initialized, so callers must
     * null-check before reading the keys uid, access_token, cid and device_id.
     */
    public Map<String, String> params() {
        Map<String, String> map = null;
        if (isInitialized && isNoError) {
            map = new HashMap<>();
            map.put("uid", mUserId);
            map.put("access_token", mToken);
            map.put("cid", "YOUR_CLIENT_ID");
            map.put("device_id", mPhoneID);
        }
        return map;
    }


    private static String getClientDeviceNumber(Context context) {

        String clientDeviceId = null;
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            clientDeviceId = telephonyManager.getDeviceId();
            Log.d(TAG, "clientDeviceId " + clientDeviceId);
        } catch (SecurityException e) {
            Log.e(TAG, "Exception", e);
        }
        return clientDeviceId;
    }


    /**
     * Returns null when the lookup throws SettingNotFoundException, which generateDeviceId then
     * rejects.
     */
    private static String getGearSerial(Context context) {
        String currentGearSerial = null;
        try {
            currentGearSerial = Settings.System.getString(context,
                    "wmanager_connected_gear_serial");
            Log.d(TAG, "currentGearSerial " + currentGearSerial);
        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return currentGearSerial;
    }

    private static String generateDeviceId(final String deviceSerial) throws IllegalArgumentException {

        Log.d(TAG, "deviceSerial " + deviceSerial);

        // Rejects null, empty and any case of "Unknown", such as "UNKNOWN".
        if ((deviceSerial == null) || (deviceSerial.isEmpty()) || ("Unknown").equalsIgnoreCase(deviceSerial)) {
            throw new IllegalArgumentException("Gear serial is wrong " + deviceSerial);
        }


        // The device id is derived from the gear serial with PBKDF2
        char[] chars = deviceSerial.toCharArray();
        // getBytes() uses the platform default charset to encode the salt.
        byte[] salt = "YOUR_SALT".getBytes();

        // The serial's characters and the salt bytes go to HashUtil.PBKDF2Encode, and its result
        // is the device id.
        String res = HashUtil.PBKDF2Encode(chars, salt);
        Log.d(TAG, "dev id " + res);

        return res;
    }
}
