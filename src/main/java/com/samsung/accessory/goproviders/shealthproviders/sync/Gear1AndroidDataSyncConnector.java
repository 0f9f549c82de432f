/*
 * Handles a message decoded from a first-generation Gear and turns it into intents for S Health,
 * sent through DataCommunicationUtil. parseIncomingMessage checks the response message first and
 * looks at the request message only when neither response name matches. A message carrying both a
 * known response and "pedometer-sync-cmd" is therefore handled as the response. Sync results may
 * be sorted before being serialized to JSON, and both response paths reset the pedometer alarm
 * when a context was given.
 */
package com.samsung.accessory.goproviders.shealthproviders.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.gson.Gson;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.gear1data.Gear1Message;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.gear1data.Gear1MessageResult;
import com.samsung.accessory.goproviders.shealthproviders.util.CommunicationComparator;
import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.PedometerUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

public class Gear1AndroidDataSyncConnector {

    private final static String TAG = "SHealth_Provider - Gear1AndroidDataSyncConnector";
    private Context mContext;

    public Gear1AndroidDataSyncConnector(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The param extra is added only when param is non-null, so the pedometer sync intents carry
     * just an action.
     */
    private void sendSHealthData(final String action, final String param) {
        WLOG.i(TAG, "sendSHealthData() : Action = " + action);
        WLOG.i(TAG, "sendSHealthData() : Param = " + param);

        Intent intent = new Intent(action);

        if (param != null) {
            intent.putExtra("param", param);
        }

        DataCommunicationUtil.getInstance().sendParsedData(intent);
    }


    /**
     * Formats a millisecond epoch time in the default time zone and locale for logging; for
     * example, 0 in a UTC zone gives "1970 01 01 00:00:00".
     */
    private String convertTimeString(long receivedTime) {
        Date date = new Date(receivedTime);
        Format format = new SimpleDateFormat("yyyy MM dd HH:mm:ss");
        return format.format(date).toString();
    }

    public void parseIncomingMessage(Gear1Message gearData, Object object) {

        String responseMessage = gearData.getResponseMessage();
        String requestMessage = gearData.getRequestMessage();


        WLOG.i(TAG, "[WEARABLE_FLOW] parseIncomingMessage() : ResponseMessage = " + responseMessage);
        WLOG.i(TAG, "[WEARABLE_FLOW] parseIncomingMessage() : RequestMessage = " + requestMessage);

        if ("shealth-get-req".equals(responseMessage)) {

            // Results are reordered only for S Health 3.0 or later
            if (FunctionUtil.isShealthSyncStatusForGear1() == 3) {

                WLOG.d(TAG, "parseIncomingMessage() : SHealth version is 3.0 or greater. Will reorder the Gear1 results");

                if (gearData.getResults() != null && gearData.getResults().size() > 0) {


                    int resultsSize = gearData.getResults().size();
                    gearData.setResponseCode(gearData.getResponseCode());


                    // Sorts the results list in place, so the JSON sent below carries the new
                    // order. The size read beforehand stays valid because sorting neither adds nor
                    // removes entries.
                    Collections.sort(gearData.getResults(), new CommunicationComparator());


                    for (int i = 0; i < resultsSize; i++) {

                        Gear1MessageResult resultObj = gearData.getResults().get(i);
                        WLOG.d(TAG, "parseIncomingMessage() : Value = " + resultObj);
                        WLOG.d(TAG, "parseIncomingMessage() : Time = " + convertTimeString(resultObj.getTimeCreated()));
                    }

                }
            } else {
                WLOG.d(TAG, "parseIncomingMessage() : SHealth version is less than 3.0. Will NOT reorder the Gear1 results");
            }

            // The whole message, including the possibly sorted results, is serialized into the
            // param extra of the sync response intent.
            sendSHealthData("com.sec.android.app.shealth.RSP_SYNC", new Gson().toJson(gearData));

            // Send internal message
            FunctionUtil.sendDataToInternal("com.sec.android.app.shealth.RSP_SYNC_internal");

            // A null context only skips the alarm reset, because the sync data has already been
            // sent by this point.
            if (mContext != null) {
                PedometerUtil.getInstance().resetAlarmOnSync(mContext);
            }

        } else if ("shealth-replacesynceddata-cmd".equals(responseMessage)) {

            // send to S Health
            sendSHealthData("com.sec.android.app.shealth.ACK_REPLACE_SYNCED_DATA", object.toString());

            if (mContext != null) {
                PedometerUtil.getInstance().resetAlarmOnSync(mContext);
            }
        } else if ("pedometer-sync-cmd".equals(gearData.getRequestMessage())) {

            // SDK_INT above 23 means API level 24 or later, which uses the Samsung-prefixed
            // action, while older levels get the android-prefixed one.
            if (Build.VERSION.SDK_INT > 23) {
                sendSHealthData("com.samsung.android.intent.action.PEDOMETER_SETTING_SYNC", null); // request command from Gear
            } else {
                sendSHealthData("android.intent.action.PEDOMETER_SETTING_SYNC", null); // request command from Gear
            }

        }
    }
}
