/*
 * Receives data SMS addressed to a fixed local port and forwards the text of the first message to
 * the auth handler as message 51. If reading it throws NullPointerException, message 53 is posted
 * instead. The intent filter is built once in the constructor and handed out through
 * getIntentFilter so another class can register it. The text-SMS action is listed in the filter
 * but ignored on receipt.
 */
package com.samsung.android.esimmanager.subscription.auth.smsotp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.samsung.android.esimmanager.subscription.util.SubsLog;

import java.nio.charset.Charset;

public class SmsReceiver extends BroadcastReceiver {
    private static final String DATA_SMS_ACTION = "android.intent.action.DATA_SMS_RECEIVED";
    private static final String TEXT_SMS_ACTION = "android.provider.Telephony.SMS_RECEIVED";
    private static final String SMS_DEST_PORT = "37273";

    private IntentFilter mIntentFilter = null;
    private Handler mAuthHandler;

    public SmsReceiver(Handler authHandler) {
        SubsLog.d("SmsReceiver");

        mAuthHandler = authHandler;

        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(SmsReceiver.DATA_SMS_ACTION);
        mIntentFilter.addAction(SmsReceiver.TEXT_SMS_ACTION);
        mIntentFilter.addDataScheme("sms");
        // Matching requires an sms: data URI with host localhost and the port above, so only data
        // SMS sent to that port pass this filter.
        mIntentFilter.addDataAuthority("localhost", SMS_DEST_PORT); // data sms receiver
    }

    public IntentFilter getIntentFilter() {
        return mIntentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(DATA_SMS_ACTION.equals(intent.getAction())) {
            try {
                readMessageFromSMSIntent(intent);
            } catch(NullPointerException e) {
                SubsLog.d("SmsReceiver - OnReceive Fail : " + e.getMessage());
                mAuthHandler.sendEmptyMessage(53);
            }
        } else if (TEXT_SMS_ACTION.equals(intent.getAction())) {
        }
    }

    private void readMessageFromSMSIntent(Intent intent) {

        // The helper that parses the PDUs needs API 19, so on older releases nothing is posted.
        if(Build.VERSION.SDK_INT >= 19) {
            SmsMessage[] smss = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            if(smss != null && smss[0] != null) {
                SmsMessage sms = smss[0];
                String message = sms.getDisplayMessageBody();
                if(message == null) {
                    // When there is no displayable body, the raw user data is decoded as UTF-16;
                    // null user data throws NullPointerException, which onReceive turns into
                    // message 53.
                    message = new String(sms.getUserData(), Charset.forName("UTF-16"));
                }
                mAuthHandler.obtainMessage(51, message).sendToTarget();
            }
        }
    }
}
