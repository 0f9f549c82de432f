/*
 * Handles WAP push broadcasts that carry MMS PDUs by parsing the data extra with PduParser and
 * branching on the PDU message type. Delivery and read-origin indications, plus notification
 * indications from Android M on when auto-retrieve is off, are turned into an SADdmEvent by
 * checkMmsDdm. That happens only when isSecDevice is true and the gear wear state is on. Every
 * other parsed type starts SATelephonyChangedService with ACTION_DATA_CHANGED to resync, while
 * other MIME types and unparseable data are dropped with at most a log line.
 */
package com.samsung.accessory.saproviders.samessage.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.util.Log;

import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.SASyncStateManager;
import com.samsung.accessory.saproviders.samessage.SATelephonyChangedService;
import com.samsung.accessory.saproviders.samessage.event.SADdmEvent;
import com.samsung.accessory.saproviders.samessage.messaging.mms.pdu.DeliveryInd;
import com.samsung.accessory.saproviders.samessage.messaging.mms.pdu.EncodedStringValue;
import com.samsung.accessory.saproviders.samessage.messaging.mms.pdu.GenericPdu;
import com.samsung.accessory.saproviders.samessage.messaging.mms.pdu.NotificationInd;
import com.samsung.accessory.saproviders.samessage.messaging.mms.pdu.PduParser;
import com.samsung.accessory.saproviders.samessage.messaging.mms.pdu.ReadOrigInd;
import com.samsung.accessory.saproviders.samessage.sync.SATelephonyChangedServiceHandler;
import com.samsung.accessory.saproviders.samessage.utils.SAMessagePreference;
import com.samsung.accessory.saproviders.samessage.utils.SATelephonyDbUtils;

public class SAWapMessagesReceiver extends BroadcastReceiver {

    private static final String TAG = "GM/WapMessagesReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.v(TAG, "onReceive() " + intent.getAction().toString());
        String action = intent.getAction();

        if (Telephony.Sms.Intents.WAP_PUSH_RECEIVED_ACTION.equals(action)) {
            String type = intent.getType();

            // Only MMS push content is handled; other WAP push MIME types fall through with no
            // action.
            if ("application/vnd.wap.mms-message".equals(type)) {
                byte[] data = intent.getByteArrayExtra("data");

                PduParser parser = new PduParser(data);
                if (parser == null) {
                    Log.e(TAG, "PduParser is null");
                } else {
                    GenericPdu pdu = parser.parse();
                    if (pdu == null) {
                        Log.e(TAG, "Invalid PUSH data");
                    } else {
                        int pduType = pdu.getMessageType();
                        // Before Android M, notification indications take the resync branch below
                        // instead of the event branch.
                        boolean supportWapPushNotification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

                        boolean autoRetrieve = SAMessagePreference.getAutoRetreive(context);
                        // 134: delivery ind, 136: read orig ind, 130: notification ind
                        if (pduType == 134
                                || pduType == 136
                                || (pduType == 130 && supportWapPushNotification)) {
                            // With auto-retrieve on, a notification indication produces neither an
                            // event nor a resync here.
                            if (pduType == 130 && autoRetrieve) {
                                return;
                            }

                            if (!SAAccessoryConfig.isSecDevice()) {
                                // Just return. It is not a sec device.
                                Log.d (TAG, "onReceive() mms ddm or noti.. but just return. it is not a sec device");
                                return;
                            }

                            // When the wear state is off, matching indications are only logged; no
                            // resync is started for them either.
                            if (SASyncStateManager.getGearWearState(context)) {
                                checkMmsDdm(context, pdu, pduType);
                            } else {
                                Log.d(TAG, "onReceive() gearWear is false");
                            }
                        } else {
                            // Sync again for message change
                            Intent startIntent = new Intent();
                            // Any other PDU type, and notification indications before Android M,
                            // trigger an immediate resync without SAOtherIntentReceiver's
                            // debounce.
                            startIntent.setAction(SAOtherIntentReceiver.ACTION_DATA_CHANGED);
                            startIntent.setClass(context, SATelephonyChangedService.class);
                            SATelephonyChangedServiceHandler.beginStartingService(context, startIntent);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Pulls the per-type fields from the PDU and sends them through one SADdmEvent. Fields a type
     * does not use keep their defaults of 0, null or false, and a type outside the three branches
     * would be sent with type -1.
     */
    private void checkMmsDdm(Context context, GenericPdu pdu, int pduType) {

        // The thread id is looked up from the PDU and its type before any per-type fields are
        // read.
        long id = SATelephonyDbUtils.findMmsThreadId(context, pdu, pduType);
        boolean isLms = false;
        String num = null;
        int msgstatus = 0;
        int type = -1;
        long expiryTime = 0;
        long msgSize = 0;
        String subject = null;
        long time = 0;
        String contentLocation = null;

        if (pduType == 134) {
            EncodedStringValue[] values = ((DeliveryInd) pdu).getTo();
            if (values != null && values.length > 0) {
                // All recipient addresses are joined into one string; with none present, num stays
                // null.
                num = EncodedStringValue.concat(values);
            }
            msgstatus = ((DeliveryInd) pdu).getStatus();
            // PDU dates are in seconds, so multiplying by 1000 gives milliseconds; for example, 90
            // s becomes 90,000 ms.
            time = ((DeliveryInd) pdu).getDate() * 1000L;
            type = 1;
        } else if (pduType == 136) {
            EncodedStringValue number = pdu.getFrom();
            num = number.getString();
            msgstatus = ((ReadOrigInd) pdu).getReadStatus();
            time = ((ReadOrigInd) pdu).getDate() * 1000L;
            type = 2;
        } else if (pduType == 130) {
            isLms = true;
            EncodedStringValue number = pdu.getFrom();
            num = number.getString();
            expiryTime = ((NotificationInd) pdu).getExpiry();
            msgSize = ((NotificationInd) pdu).getMessageSize();
            EncodedStringValue v = pdu.getSubject();
            // A missing subject is sent as an empty string rather than null.
            if (v == null) {
                subject = "";
            } else {
                subject = v.getString();
            }
            byte[] contentLocationBytes = (((NotificationInd) pdu).getContentLocation());
            if (contentLocationBytes != null) {
                // The content location bytes are decoded with the platform default charset; when
                // they are absent the value stays null.
                contentLocation = new String(contentLocationBytes);
            }
            // Notification indications use the local receive time, since no PDU date is read for
            // them.
            time = System.currentTimeMillis();
            // The type sent is 1, 2 or 3 for the three branches, in the order delivery,
            // read-origin and notification.
            type = 3;
        }

        SADdmEvent event = new SADdmEvent(context, 5, isLms);
        event.sendDdmMsg(context, id, msgstatus, expiryTime, msgSize, subject,
                num, time, contentLocation, type, false, 0);
    }
}
