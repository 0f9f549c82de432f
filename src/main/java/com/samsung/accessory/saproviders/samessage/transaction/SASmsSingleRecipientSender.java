/*
 * Sends one already-stored SMS row to a single destination directly through SmsManager, overriding
 * the parent's queueing send. It passes null destinations to the parent, so only the parent's
 * text, thread id and service center are used. sendMessage picks an SmsManager by SIM slot and
 * platform level and splits the text into parts. It then marks the stored row, builds one sent
 * PendingIntent per part aimed at SASmsReceiver, and calls sendMultipartTextMessage.
 */
package com.samsung.accessory.saproviders.samessage.transaction;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.util.Log;

import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.providers.SASmsProvider;
import com.samsung.accessory.saproviders.samessage.utils.SATelephonyUtils;

import java.util.ArrayList;

public class SASmsSingleRecipientSender extends SASmsMessageSender {
    private static final String TAG = "GM/SmsSingleRecipientSender";
    
    private String mDest;
    private final boolean mRequestDeliveryReport;
    private Uri mUri;
    /**
     * A separate field from the parent's private mSimId; the first constructor leaves it 0, so on
     * a multi-SIM device that constructor selects slot 0.
     */
    private int mSimId;
      
    public SASmsSingleRecipientSender(Context context, String dest, String msgText, long threadId,
                                      boolean requestDeliveryReport, Uri uri) {
        super(context, null, msgText, threadId);
        mRequestDeliveryReport = requestDeliveryReport;
        
        mDest = dest;
        mUri = uri;
    }
    
    public SASmsSingleRecipientSender(Context context, String dest, String msgText, long threadId,
    		boolean requestDeliveryReport, Uri uri, int simId) {
    	super(context, null, msgText, threadId);
    	mRequestDeliveryReport = requestDeliveryReport;
    	
    	mDest = dest;
    	mUri = uri;
    	mSimId = simId;
    }    
    
    @Override
    public boolean sendMessage(long token) throws Exception {
    	Log.i(TAG, "sendMessage token: " + token);
        // The parent's destination count is zero here by design, so only the body is checked.
        if (mMessageText == null) {
            // Don't try to send an empty message.
            throw new Exception("Null message body or have multiple destinations.");
        }
        
        SmsManager smsManager;
        // Multi-SIM with slot 0 or 1 uses a subscription-based manager on API 22 and above, a
        // slot-based one on older post-Lollipop builds, or the multi-SIM helper otherwise, falling
        // back to the default manager when any of these returns null. Any other slot or a
        // single-SIM device uses the default manager.
        if(SAAccessoryConfig.isMultiSimDevice()) {
        	//multi-SIM
        	if(mSimId == 0 || mSimId == 1) {
        		if(SAAccessoryConfig.isOverLollipopDevice()) {
        			if (Build.VERSION.SDK_INT >= 22) {
        				int simSubId = SATelephonyUtils.getSubscriptionId(mContext, mSimId);
        				smsManager = SAAccessoryConfig.getSmsManagerForSubscriptionId(simSubId);
        			} else {
        				smsManager = SAAccessoryConfig.getSmsManagerGetDefault(mSimId);
        			}
        		} else {
        			smsManager = SAAccessoryConfig.getMultiSimSmsGetDefault(mSimId);
        		}
        		
        		if(smsManager == null) {
        			smsManager = SmsManager.getDefault();
        		}
        		
        	} else {
        		//Default settings
        		smsManager = SmsManager.getDefault();
        	}
        } else {
        	//single-SIM
        	smsManager = SmsManager.getDefault();
        }
        
        ArrayList<String> messages = smsManager.divideMessage(mMessageText);
        // Separators are removed before sending; for example "12-34 56" becomes "123456".
        mDest = PhoneNumberUtils.stripSeparators(mDest);
        // The part count sets the number of sent intents, so each part gets one.
        int messageCount = messages.size();
       
        if (0 == messageCount) {
            // Don't try to send an empty message.
            throw new Exception("SmsMessageSender.sendMessage: divideMessage returned " +
                    "empty messages. Original message is \"" + mMessageText + "\"");
        }

        SASmsProvider smsProvider = new SASmsProvider(mContext);
        ContentValues values = new ContentValues(1);
        values.put("status", 4);

        // The row id is the first path segment of mUri, so a URI whose path is /17 updates _id=17;
        // a non-numeric segment makes parseInt throw.
        int statusUpdated = smsProvider.update(values, "_id="
        	            + Integer.parseInt(mUri.getPathSegments().get(0)), null);

        // Throws before anything is sent when no row matched.
        if (statusUpdated == 0) {
            throw new Exception("SmsMessageSender.sendMessage: couldn't move message " +
                    "to outbox: " + mUri);
        }

        Log.d(TAG, "sendMessage mRequestDeliveryReport: "+mRequestDeliveryReport);
        
        // Every delivery slot is null, so no delivery reports are requested;
        // mRequestDeliveryReport is only logged.
        ArrayList<PendingIntent> deliveryIntents =  new ArrayList<PendingIntent>(messageCount);
        ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>(messageCount);
        
        for (int i = 0; i < messageCount; i++) {
            deliveryIntents.add(null);
            
            // Each sent intent carries mUri as its data so the receiver can tell which row the
            // part belongs to.
            Intent sendIntent = new Intent("com.android.mms.transaction.MESSAGE_SENT",
            										 mUri,
            										 mContext,
            										 SASmsReceiver.class);
            sendIntent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
            
            // Only the last part asks for the next queued message to be sent
            int requestCode = 0;
            // With three parts, parts 0 and 1 use request code 0 and part 2 uses 1 with
            // SendNextMsg. A PendingIntent with the same request code and an equal intent is
            // shared regardless of extras, so the distinct code keeps the last part's extra
            // separate.
            if (i == messageCount - 1) {
            	requestCode = 1;
                sendIntent.putExtra("SendNextMsg", true);
            }
            
			Log.i(TAG, "sendMessage sendIntent: " + sendIntent);
            sentIntents.add(PendingIntent.getBroadcast(mContext, requestCode,
                    sendIntent, 0));
        }
        	
        try {
        	// Any failure is wrapped and rethrown after the row's status has already been changed.
        	smsManager.sendMultipartTextMessage(mDest, mServiceCenter, messages, sentIntents,
      		      deliveryIntents);
        } catch (Exception ex) {
            Log.e(TAG, "SmsMessageSender.sendMessage: caught", ex);
            throw new Exception("SmsMessageSender.sendMessage: caught " + ex +
                    " from MSimSmsManager.sendTextMessage()");
        }

        log("sendMessage: threadId=" + mThreadId + ", uri=" + mUri + ", msgs.count=" + messageCount);

        // Returns false when the send call completes without throwing.
        return false;
    }
    
    private void log(String msg) {
        Log.i(TAG, "[SmsSingleRecipientSender] " + msg);
    }
}
