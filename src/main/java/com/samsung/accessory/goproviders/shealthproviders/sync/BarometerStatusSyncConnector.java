/*
 * Answers the wearable's request for barometer status. When the matching request message arrives,
 * the code checks whether the phone has a pressure sensor, starts the SAP service, and sends a
 * response with code 0 and a TRUE or FALSE message as an internal intent through FunctionUtil. The
 * SensorManager is looked up once in the constructor. If the app context is null at that time, it
 * stays null and the sensor check is skipped.
 */
package com.samsung.accessory.goproviders.shealthproviders.sync;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableRequestData;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableResponseData;
import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.accessory.goproviders.shealthproviders.view.ShealthProvidersApplication;
import com.samsung.accessory.goproviders.shealthproviders.wearableconnection.HealthSAgent;
import com.samsung.accessory.goproviders.shealthproviders.wearableconnection.HealthSAgentManager;

public class BarometerStatusSyncConnector {
    private static final String TAG = "SHealth_Provider - " + BarometerStatusSyncConnector.class.getSimpleName();
    /**
     * Kept between calls and false until a check finds a sensor.
     */
    private boolean isBarometerSupported;
    SensorManager mSensorManager;

    public BarometerStatusSyncConnector() {
        final Context context = ShealthProvidersApplication.getAppContext();
        if (context != null) {
            mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
    }

    private void startSAPService() {
        WLOG.i(TAG, "startSAPService()");
        Intent intent = new Intent(ShealthProvidersApplication.getAppContext(), HealthSAgent.class);
        HealthSAgentManager.getInstance().startSAPServiceV2(System.currentTimeMillis(), intent);
    }


    private void checkBarometerStatus() {
        WLOG.i(TAG, "checkBarometerStatus()");
        if (mSensorManager != null) {
            // Supported means the default sensor of TYPE_PRESSURE exists; the sensor itself is
            // never read.
            isBarometerSupported = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE) != null;
            WLOG.d(TAG, "checkBarometerStatus() : isBarometerSupported = " + isBarometerSupported);
        } else {
            WLOG.e(TAG, "checkBarometerStatus() : SensorManager is Null");
        }
        // The service is started before the response is built and sent.
        startSAPService();
        WearableResponseData response = new WearableResponseData();
        // The code is 0 either way; only the message tells the wearable whether a barometer is
        // present.
        response.setReponseCode(0L);
        if (isBarometerSupported) {
            response.setResponseMessage("DATA_TYPE_HOST_TO_GEAR2_BAROMETER_STATUS_TRUE");
        } else {
            response.setResponseMessage("DATA_TYPE_HOST_TO_GEAR2_BAROMETER_STATUS_FALSE");
        }

        WLOG.d(TAG, "checkBarometerStatus() : WearableResponseData = " + response);
        Intent responseIntent = new Intent("DATA_TYPE_HOST_TO_GEAR2_BAROMETER_STATUS_INTERNAL");
        responseIntent.putExtra("DATA_TYPE_HOST_TO_GEAR2_BAROMETER_EXTRA_DATA", response);
        FunctionUtil.sendDataToInternal(responseIntent);
    }

    public void parseIncomingMessage(WearableRequestData request) {
        WLOG.i(TAG, "parseIncomingMessage() : RequestMessage = " + request.getRequestMessage());
        // Any other request message is ignored and gets no response.
        if (request.getRequestMessage().equals("DATA_TYPE_GEAR2_TO_HOST_BAROMETER_STATUS_REQUEST")) {
            checkBarometerStatus();
        }
    }

}
