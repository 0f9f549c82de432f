/*
 * Sends a text to a number on a chosen subscription, split into as many SMS parts as its length
 * needs. Empty input and any send error are logged and dropped.
 */
package com.samsung.accessory.goproviders.sacallhandler.utils;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

/** Sends the reject message chosen on the watch to the caller, on the SIM of the last call. */
public class SACallSmsManager {
    private static final String TAG = "SACallSmsManager";

    public static void sendSms(Context context, String number, String message, int subscriptionId) {
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(message)) {
            Log.e(TAG, "sendSms : empty number or message");
            return;
        }
        try {
            // An invalid subscription id, such as INVALID_SUBSCRIPTION_ID, falls back to the
            // default SMS manager instead of failing.
            SmsManager smsManager = SubscriptionManager.isValidSubscriptionId(subscriptionId)
                    ? SmsManager.getSmsManagerForSubscriptionId(subscriptionId)
                    : SmsManager.getDefault();
            // For example, a 200-character GSM text does not fit one 160-character SMS, so
            // divideMessage returns two parts, which are sent together as one multipart message.
            ArrayList<String> parts = smsManager.divideMessage(message);
            smsManager.sendMultipartTextMessage(number, null, parts, null, null);
            Log.i(TAG, "sendSms : sent in " + parts.size() + " part(s)");
        } catch (Exception e) {
            Log.e(TAG, "sendSms : " + e);
        }
    }
}
