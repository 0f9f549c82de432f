/*
 * Forwards outgoing sync data to the mobile connection layer through one shared
 * MobileConnectionManager, fetched once when the single instance is built. The overloads differ
 * only in how they prepare the payload: a string is sent as its bytes, a JWearableData object is
 * first serialized to JSON with Gson, and an intent is passed on unchanged.
 */
package com.samsung.accessory.goproviders.shealthproviders.sync;

import android.content.Intent;

import com.google.gson.Gson;
import com.samsung.accessory.goproviders.shealthproviders.mobileconnection.MobileConnectionManager;
import com.samsung.accessory.goproviders.shealthproviders.util.PerformanceLogUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.ShealthProvidersSettingVariables;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata.JWearableData;

public class DataCommunicationUtil {

    private static final String TAG = "SHealth_Provider - DataCommunicationUtil";
    private static DataCommunicationUtil sInstance = null;
    private MobileConnectionManager mMobileConnectionManager;

    private DataCommunicationUtil() {

        if (mMobileConnectionManager == null) {
            mMobileConnectionManager = MobileConnectionManager.getInstance();
        }
    }

    public static DataCommunicationUtil getInstance() {
        if (sInstance == null) {
            sInstance = new DataCommunicationUtil();
        }

        return sInstance;
    }

    public void sendParsedData(final String gearData) {
        WLOG.i(TAG, "sendParsedData(String) : GearData = " + gearData);

        // getBytes() with no argument encodes with the platform default charset, and a null
        // gearData throws NullPointerException before anything is sent.
        byte[] dataToSend = gearData.getBytes();
        mMobileConnectionManager.sendDataToShealth(dataToSend);
    }

    public void sendParsedData(final JWearableData jWearableData) {
        WLOG.i(TAG, "sendParsedData(JWearableData)");

        byte[] dataToSend = new Gson().toJson(jWearableData).getBytes();

        // With the performance test flag on, the serialized byte length is logged before the data
        // is sent.
        if (ShealthProvidersSettingVariables.Performtest) {
            PerformanceLogUtil.ManageFlowTimeDuration(2, dataToSend.length, false);
        }

        mMobileConnectionManager.sendDataToShealth(dataToSend);
    }

    public void sendParsedData(final Intent intent) {
        WLOG.i(TAG, "sendParsedData(Intent)");

        mMobileConnectionManager.sendDataToShealth(intent);
    }
}
