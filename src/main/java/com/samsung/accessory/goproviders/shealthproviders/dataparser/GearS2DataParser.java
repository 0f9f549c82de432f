/*
 * Relays coaching data between S Health and a Gear S2 watch, adding to the GearSDataParser
 * behaviour. Outgoing Intents carry the payload under "EXTRA_COACHING_RESPONSE", either as a byte
 * array or as a String, and it goes to the inherited mSyncManager. Outgoing JWearableData is
 * converted entirely by the parent class. For incoming traffic the parent's handling always runs
 * first. This class then forwards device-info gear data to DataCommunicationUtil and relays the
 * SYNC_DONE request to S Health.
 */
package com.samsung.accessory.goproviders.shealthproviders.dataparser;

import android.content.Intent;

import com.samsung.accessory.goproviders.shealthproviders.datainfo.SADeviceInfoBody;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableRequestData;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableResponseDataHeader;
import com.samsung.accessory.goproviders.shealthproviders.mobileconnection.IntentDataConnection;
import com.samsung.accessory.goproviders.shealthproviders.sync.DataCommunicationUtil;
import com.samsung.accessory.goproviders.shealthproviders.sync.SyncManager;
import com.samsung.accessory.goproviders.shealthproviders.util.ShealthProvidersSettingVariables;
import com.samsung.accessory.goproviders.shealthproviders.util.TimerManager;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata.JWearableData;

public class GearS2DataParser extends GearSDataParser {

    private static final String TAG = "SHealth_Provider - GearS2DataParser";

    public GearS2DataParser(SyncManager parent) {
        super(parent);
    }

    @Override
    public void parseOutgoingMessage(Intent intent) {
        try {
            // The COMPRESSED flag decides how the same extra key is read: as a byte array when
            // true, as a String otherwise. A missing flag defaults to false and takes the String
            // path.
            boolean isCompressed = intent.getBooleanExtra("COMPRESSED", false);
            WLOG.d(TAG, "[WEARABLE_FLOW] [10] send data to Gear via SAP, compressed : " + isCompressed);
            if (isCompressed) {
                // Only the byte array is forwarded, without further processing, through the byte[]
                // overload of sendHealthResponseData.
                byte[] rawData = intent.getByteArrayExtra("EXTRA_COACHING_RESPONSE");
                if (rawData != null) {
                    WLOG.d(TAG, "[WEARABLE_FLOW] rawData size : " + rawData.length);
                    mSyncManager.sendHealthResponseData(rawData);
                } else {
                    WLOG.d(TAG, " rawData is null");
                }
            } else {
                String healthResponse = intent.getStringExtra("EXTRA_COACHING_RESPONSE");
                WLOG.d(TAG, " healthResponse : " + healthResponse);
                if (healthResponse != null) {
                    mSyncManager.sendHealthResponseData(healthResponse);
                } else {
                    WLOG.d(TAG, " healthResponse is null");
                }
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, so that message is simply not sent and the
            // caller gets no error.
            WLOG.d(TAG, " parseOutgoingMessage exception");
            e.printStackTrace();
        }
    }

    @Override
    public void parseOutgoingMessage(JWearableData healthResponse) {
        WLOG.i(TAG, " parseOutgoingMessage in GearS2, It will call super");
        super.parseOutgoingMessage(healthResponse);
    }

    @Override
    public void parseIncomingMessage(WearableResponseDataHeader baseResponse) {
        // The parent runs for every response type before the S2-specific check, so both may act
        // on, or log about, the same message.
        super.parseIncomingMessage(baseResponse);
        if (baseResponse instanceof SADeviceInfoBody) {
            SADeviceInfoBody response = (SADeviceInfoBody) baseResponse;

            WLOG.i(TAG, " DataParser for GearS2 ");

            WLOG.d(TAG, " useSocket : " + ShealthProvidersSettingVariables.useSocket);

            WLOG.d(TAG, " sync flag : " + TimerManager.getInstance().isExecuting());

            // Only the gear data inside the device-info body is forwarded; the other fields are
            // used just for logging.
            DataCommunicationUtil.getInstance().sendParsedData(response.getGearData());

        } else {
            WLOG.e(TAG, "Not Proper instance");
        }

    }

    @Override
    public void parseIncomingMessage(WearableRequestData request) {
        WLOG.d(TAG, "------GearS2  parseIncomingMessage ----" + request.getRequestMessage());
        // The parent handles "Gear_Sync_Cmd" first; this override adds only the SYNC_DONE relay,
        // with the constant on the left so a null message string does not throw.
        super.parseIncomingMessage(request);
        if ("com.samsung.android.shealth.GEAR.SYNC_DONE".equals(request.getRequestMessage())) {
            IntentDataConnection.sendDataToSHealth("com.samsung.android.shealth.GEAR.SYNC_DONE", request.getDevice(),
                    request.getVersion(), request.getDeviceType());
        }
    }
}
