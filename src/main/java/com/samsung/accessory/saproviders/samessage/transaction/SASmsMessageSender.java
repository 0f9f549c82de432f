/*
 * Queues an SMS for one or more destinations by writing one row per destination through
 * SASmsProvider and then broadcasting SEND_MESSAGE to SASmsReceiver. The constructor copies the
 * destination array and reads a service center from the thread's newest inbox message, and
 * subclasses read these protected fields. The two longer constructors chain to the basic one and
 * add the send and accessory ids, an optional SIM slot and the MDC correlation fields.
 */
package com.samsung.accessory.saproviders.samessage.transaction;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.provider.Telephony;
import android.util.Log;

import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.providers.SASmsProvider;

public class SASmsMessageSender implements SAMessageSender {
    private static final String TAG = "GM/SmsMessageSender";
    
    // Columns read from the inbox to find the outgoing service center
    private final String[] SERVICE_CENTER_PROJECTION = new String[] {
     "reply_path_present", // 0
     "service_center", // 1
    };

    /**
     * Indices follow the order of SERVICE_CENTER_PROJECTION.
     */
    private static final int COLUMN_REPLY_PATH_PRESENT = 0;
    private static final int COLUMN_SERVICE_CENTER = 1;

    protected final Context mContext;
    protected final long mThreadId;
    protected final int mNumberOfDests;

    protected final String mMessageText;
    protected final String mServiceCenter;
    
    protected long mSendId;
    private int mAccMsgId;
    /**
     * Stays -1 unless the constructor taking simId is used, and is passed to createSms as is.
     */
    private int mSimId = -1;
    
    private String mCorrelationTag;
    private String mObjectId;
    private String mCreator;
    
    private final String[] mDests;
    private SASmsProvider mSmsProvider;
   

    public SASmsMessageSender(Context context, String[] dests, String msgText, long threadId) {
        mContext = context;
        mMessageText = msgText;

        // A null array gives a destination count of zero, which queueMessage rejects; a non-null
        // array is copied, so later changes to the caller's array do not affect the send.
        if (dests != null) {
            mNumberOfDests = dests.length;
            mDests = new String[mNumberOfDests];
            System.arraycopy(dests, 0, mDests, 0, mNumberOfDests);
        } else {
            mNumberOfDests = 0;
            mDests = null;
        }

        mThreadId = threadId;
        mServiceCenter = getOutgoingServiceCenter(mThreadId);
    }
    
    public SASmsMessageSender(Context context, String[] dests, String msgText, long threadId, long sendId, int messageId, String correlationTag, String objectId, String creator) {
    	this(context, dests, msgText, threadId);        
        mSendId = sendId;
        mAccMsgId = messageId;
        mCorrelationTag = correlationTag;
        mObjectId = objectId;
        mCreator = creator;
    }

    public SASmsMessageSender(Context context, String[] dests, String msgText, long threadId, long sendId, int messageId, int simId, String correlationTag, String objectId, String creator) {
    	this(context, dests, msgText, threadId);        
        mSendId = sendId;
        mAccMsgId = messageId;
        mSimId = simId;
        mCorrelationTag = correlationTag;
        mObjectId = objectId;
        mCreator = creator;
    }

    @Override
    public boolean sendMessage(long token) throws Exception {
        // Returns false whenever queueMessage completes without throwing.
        return queueMessage(token);
    }
    
    private boolean queueMessage(long token) throws Exception {
        // Only a null body or zero destinations is rejected; an empty string body passes.
        if (mMessageText == null || mNumberOfDests == 0) {
            // Don't try to send an empty message, or destination.
            throw new Exception("Null message body or dest.");
        }
        mSmsProvider = new SASmsProvider(mContext);

        for (int i = 0; i < mNumberOfDests; i++) {
            try {
            	Log.i(TAG, "queueMessage mThreadId: " + mThreadId + " mSimId: " + mSimId);
            	// When MDC is enabled, the createSms overload that also stores the correlation
            	// tag, object id and creator is used.
            	if(SAAccessoryConfig.getEnableMDC()) {
            		Log.d(TAG, "queueMessage correlationTag : " + mCorrelationTag);
                	mSmsProvider.createSms(mDests[i], mMessageText, mSendId, mAccMsgId, mSimId, mCorrelationTag, mObjectId, mCreator);
                } else {
                	mSmsProvider.createSms(mDests[i], mMessageText, mSendId, mAccMsgId, mSimId);
                }
            } catch (SQLiteException e) {
            	// A failed insert for one destination is logged and the loop goes on, so the
            	// broadcast below still fires for the rows that were written.
            	Log.e(TAG, "queueMessage SQLiteException", e);
              }
        }
        
        // One broadcast covers all destinations written above and is addressed explicitly to
        // SASmsReceiver.
        mContext.sendBroadcast(new Intent("com.android.mms.transaction.SEND_MESSAGE",
                null, mContext, SASmsReceiver.class));
        return false;
    }

    /**
     * Reads the newest inbox message of the thread, ordered by date descending. It returns its
     * service_center only when reply_path_present is 1; a value of 0, no messages or a
     * SecurityException gives null.
     */
    private String getOutgoingServiceCenter(long threadId) {
        String serviceCenter = null;
        Cursor serviceCenterCursor = null;
        try {
            serviceCenterCursor = mContext.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
                    SERVICE_CENTER_PROJECTION, "thread_id = " + threadId, null,
                    "date DESC");
            if (serviceCenterCursor != null && serviceCenterCursor.moveToFirst()) {
                boolean pathPresent = (1 == serviceCenterCursor
                        .getInt(COLUMN_REPLY_PATH_PRESENT));

                if (pathPresent) {
                    serviceCenter = serviceCenterCursor.getString(COLUMN_SERVICE_CENTER);
                }
            }
        } catch(SecurityException e) {
        	Log.e(TAG, "getOutgoingServiceCenter SecurityException");
        } finally {
            if (serviceCenterCursor != null) {
                serviceCenterCursor.close();
            }
        }

        return serviceCenter;
    }

}
