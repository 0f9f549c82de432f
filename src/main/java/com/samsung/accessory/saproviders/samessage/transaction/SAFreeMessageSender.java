/*
 * Sends one chat message through a bound background-sender service and reports the outcome to the
 * accessory. A caller runs init to store the message fields and start a background handler thread,
 * then calls sendMessage. If no binder is held, sendMessage only starts a bind, and
 * onServiceConnected re-enters it once the binder arrives. The send path stores the message as an
 * IM row and passes that row's id to the service. The remote callback posts the result to the
 * handler, which deletes the row, looks up the conversation-view id and sends a status model
 * through SASapServiceManager. Everything works from the one message held in the singleton's
 * fields, so a later init replaces what the next callback reports.
 */
package com.samsung.accessory.saproviders.samessage.transaction;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.util.Log;

import com.android.mms.freemessage.IFreeMessageBackgroundSender;
import com.android.mms.freemessage.IFreeRemoteCallback;
import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageTransactionDataModel;
import com.samsung.accessory.saproviders.samessage.providers.SASmsProvider;
import com.samsung.accessory.saproviders.samessage.sync.SASapServiceManager;

import java.util.List;

public class SAFreeMessageSender {
    private static final String TAG = "GM/SAFreeMessageSender";

    /**
     * Queried first; bindSenderService switches to the other action only when this one resolves to
     * no service.
     */
    private static final String ACTION_FREE_MESSAGE_BACKGROUND_SENDER_ZERO =
            "com.android.mms.freemessage.IFreeMessageBackgroundSender";

    private static final String ACTION_FREE_MESSAGE_BACKGROUND_SENDER =
            "com.samsung.mms.freemessage.IFreeMessageBackgroundSender";
    
	/**
	 * Handler message code; the callback puts the result in arg1 and the message id in arg2.
	 */
	private static final int RECEIVE_MESSAGE = 100;
	/**
	 * Tags every send to the service and is the only app id whose callbacks are forwarded; it is
	 * also matched against app_id when the conversation row is looked up.
	 */
	public static final int REQUEST_APP_ID = 130115;
    private static final int RESULT_SENDING_SUCCESS = 1;
    private static final String APPLICATION_MSG_TYPE_CHAT = "chat";
    /**
     * The handler appends the current thread id to this base URI before querying it.
     */
    public final static Uri URI_INTEGRATED_CONVERSATIONS_IM_N_FT_ONLY = Uri.parse("content://mms-sms/integrated-conversations_imft");

    private IFreeMessageBackgroundSender mServiceBinder = null;
    private boolean mIsServiceConnected = false;
    /**
     * Set at the start of every sendMessage and cleared only after the service accepted the send
     * without a RemoteException, so a connection that completes later knows to resume the send.
     */
    private boolean mSendPending = false;
    private SASmsProvider mSmsProvider;
    
     private static SAFreeMessageSender sInstance;
     private FreeSenderHandler mFreeSenderHandler;
     private HandlerThread mThreadHandler;
     private Looper mServiceLooper;
     
     private String mDest;
     private String mBody;
     private long mSendId;
     private int mAccMsgId;
     private long mThreadId;
     private String mSessionId;
     private Context mContext;

    /**
     * Runs on a binder thread and does no work itself; it hands the result to the handler thread.
     * init must have run first, because that is where mFreeSenderHandler is created.
     */
    private IFreeRemoteCallback mFreeRemoteCallback = new IFreeRemoteCallback.Stub() {
        @Override
        public void onResponse(int appId, int msgId, int result) {
            Log.d(TAG, "onResponse(), appId = " + appId + ", msgId = " + msgId + ", value = "+result);
        	switch (appId) {
			case REQUEST_APP_ID:
				mFreeSenderHandler.sendMessage(mFreeSenderHandler.obtainMessage(RECEIVE_MESSAGE, result, msgId));
				break;
			default:
				break;
			}
        }
    };

    /**
     * Lazily creates the shared instance; synchronized so concurrent first calls still create only
     * one.
     */
    public static synchronized SAFreeMessageSender getInstance() {
        if (sInstance == null) {
            sInstance = new SAFreeMessageSender();
        }
        return sInstance;
    }
    
    /**
     * Unlike getInstance, never creates an instance and returns null before the first getInstance
     * call.
     */
    public static synchronized SAFreeMessageSender getInstanceIfExist() {
        return sInstance;
    }


    /**
     * Overwrites all per-message fields. The worker thread is reused while it is alive and
     * recreated after quitThreadHanderLooper or a dead thread, while a new handler is built on
     * every call around the current looper.
     */
    public synchronized void init(Context context, String dest, String body, long sendId, int accMsgId
    		, long threadId, String sessionId) {    	
    	mContext = context;
    	mDest = dest;
    	mBody = body;
    	mSendId = sendId;
    	mAccMsgId = accMsgId;
    	mThreadId = threadId;
    	mSessionId = sessionId;
    	
    	if(mThreadHandler == null || !mThreadHandler.isAlive()) {
    		mThreadHandler = new HandlerThread("SAFreeMessageSender", Process.THREAD_PRIORITY_BACKGROUND);
    		mThreadHandler.start();
    	}
    	
    	mServiceLooper = mThreadHandler.getLooper();
    	mFreeSenderHandler = new FreeSenderHandler(context, mServiceLooper);
    }

    /**
     * Binding is asynchronous: this only starts the bind, and the binder arrives later in
     * mServiceConn.
     */
    private void bindSenderService() {
        Log.d(TAG, "bindSenderService()");

        List<ResolveInfo> resInfoList;
        String action = ACTION_FREE_MESSAGE_BACKGROUND_SENDER_ZERO;
        
        Intent intentKitKat = new Intent(ACTION_FREE_MESSAGE_BACKGROUND_SENDER_ZERO);
        Intent intentLollipop = new Intent(ACTION_FREE_MESSAGE_BACKGROUND_SENDER);        
        PackageManager packageManager = mContext.getPackageManager();

        List<ResolveInfo> resInfoKitKatList = packageManager.queryIntentServices(intentKitKat, 0);
        List<ResolveInfo> resInfoLollipopList = packageManager.queryIntentServices(intentLollipop, 0);
        
    	// Fall back to the second action when the first one resolves to no service
        if(resInfoKitKatList == null || resInfoKitKatList.size() == 0) {
        	resInfoList = resInfoLollipopList;
        	action = ACTION_FREE_MESSAGE_BACKGROUND_SENDER;
        } else {
        	resInfoList = resInfoKitKatList;
        }

        if (resInfoList != null && resInfoList.size() > 0) {
            Log.d(TAG, "action : "+action);
        	// Only the first resolved service is bound, even if several match.
        	ResolveInfo resInfo = resInfoList.get(0);
            String packageName = resInfo.serviceInfo.packageName;
            String className = resInfo.serviceInfo.name;

            Intent intent = new Intent(action);
            // An explicit component is set because Android rejects implicit intents for
            // bindService on newer releases.
            intent.setComponent(new ComponentName(packageName, className));
            mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
        } else {
            // Nothing is bound here, so mSendPending stays true and the message is not sent.
            Log.d(TAG, "bindSenderService get ResolveInfo fail");
        }
    }

    private void onConnected() {
        Log.d(TAG, "onConnected()");
        sendMessage();
    }

    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "onServiceConnected()");

            // The flag is set before the calls below, so even if they fail sendMessage will take
            // the send branch.
            mServiceBinder = IFreeMessageBackgroundSender.Stub.asInterface(service);
            mIsServiceConnected = true;

            try {
                if (mServiceBinder != null) {
                    // Listening and callback registration come before the pending send resumes, so
                    // the result callback is in place when the service answers.
                    mServiceBinder.startListening();
                    mServiceBinder.registerCallback(mFreeRemoteCallback);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // When a send is still pending, calls sendMessage again, which now takes the send
            // branch because the connected flag is set.
            if (mSendPending) {
                onConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "onServiceDisconnected()");

            try {
                // Both fields are reset afterwards, which makes the next sendMessage bind again
                // instead of sending.
                mServiceBinder.stopListening();
                mServiceBinder.unregisterCallback(mFreeRemoteCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            mServiceBinder = null;
            mIsServiceConnected = false;
        }
    };


    public void sendMessage() {
        Log.d(TAG, "sendMessage()");
        mSendPending = true;

        // Binds only when no binder is held and no connection was reported; otherwise it writes
        // the IM row and sends. onServiceConnected calls back here once the bind completes.
        if (mServiceBinder == null && !mIsServiceConnected) {
            bindSenderService();
        } else {
            // save the request as an IM message
        	mSmsProvider = new SASmsProvider(mContext);
        	// The row id in the returned URI is the msgId the service and the callback use; a URI
        	// ending in /42 gives msgId 42, and a non-numeric segment makes Integer.valueOf throw.
        	Uri uri = mSmsProvider.createIm(mDest, mBody, mSendId, mAccMsgId, mThreadId, mSessionId);
            int msgId = Integer.valueOf(uri.getLastPathSegment());

            Intent intent = new Intent();
            intent.putExtra("threadId", mThreadId);
            	
			intent.putExtra("message", mBody);
            try {
                if(mServiceBinder != null) {
                	// If the binder is null here, the IM row has already been written but nothing
                	// is sent and the send stays pending.
                	mServiceBinder.sendMessage(REQUEST_APP_ID, msgId, intent);
                	mSendPending = false;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Throwable t) {
        		// Any other failure propagates unchanged with mSendPending still true.
        		throw t;
        	}
        }
    }

    /**
     * Acts only while connected and after init; the flag and binder are cleared before unbinding,
     * and an exception from unbindService is only logged.
     */
    public void doUnbindService() {
        Log.d(TAG, "unbind called");
        if (mIsServiceConnected && mContext != null) {
            try {
                mIsServiceConnected = false;
                IFreeMessageBackgroundSender binder = mServiceBinder;
                mServiceBinder = null;
                if (binder != null) {
                    try {
                        binder.stopListening();
                        binder.unregisterCallback(mFreeRemoteCallback);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                Log.d(TAG, "do unbind");
                mContext.unbindService(mServiceConn);
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }
    
    /**
     * Quitting the looper drops queued results, and the next init starts a fresh thread because
     * the field is set to null.
     */
    public void quitThreadHanderLooper() {
    	if(mThreadHandler != null) {
    		mThreadHandler.getLooper().quit();
    		mThreadHandler = null;
    	}
    }

    /**
     * Runs on the worker thread's looper, so result handling never runs on the binder thread that
     * delivered the callback.
     */
    public class FreeSenderHandler extends Handler {
    	private Context mContext;
    	
    	private FreeSenderHandler(Context context, Looper looper) {
    		super(looper);
    		mContext = context;
    	}
    	
    	@Override
        public void handleMessage(Message msg) {
            int result = msg.arg1;
            int msgId = msg.arg2;
            switch (msg.what) {
			case RECEIVE_MESSAGE:
				Log.d(TAG, "result = " + result + ", msgId = " + msgId);
				
				// Removes the temporary IM row that sendMessage created for this msgId.
				mSmsProvider = new SASmsProvider(mContext);
				mSmsProvider.delete("im", "_id=" + msgId);
				 
				Cursor c = null;
				
	            String[] projection = new String[] {"_id"};
	            // Looks for the conversation-view row tagged with this app id and msgId in the
	            // current thread. If one is found its _id replaces msgId; if not, or on
	            // SQLiteException, the service's msgId is reported.
	            String selection = "app_id = " + REQUEST_APP_ID + " AND " + "msg_id = "+ msgId;
	            Uri uri = ContentUris.withAppendedId(URI_INTEGRATED_CONVERSATIONS_IM_N_FT_ONLY, mThreadId);
	              
	            try {
	                c = mContext.getContentResolver().query(uri,
	                                               projection,
	                                               selection, 
	                                               null,
	                                               null);
	                
	            	if (c != null && c.moveToFirst()) {
						msgId = c.getInt(0);
					 }
	            } catch (SQLiteException e) {
	                Log.d(TAG, "SQLiteException " + e.toString());
	            } finally {
	                if (c != null) {
	                    c.close();
	                }
	            }
				
				//send to SappMgr
				SAMessageTransactionDataModel.RespondMessageStatusModel rmsm = 
                		new SAMessageTransactionDataModel.RespondMessageStatusModel(mAccMsgId
                				, result
                				, mBody
                				, msgId
                				, APPLICATION_MSG_TYPE_CHAT
                				, mThreadId
                				, mSessionId
                				, SAAccessoryConfig.getEnableFreeMessage(mContext));
                
                // The model is filled from the fields of the most recent init, not from anything
                // carried in the callback other than result and msgId.
                SASapServiceManager.getInstance().sendData(rmsm);
				
				break;
			default:
	            // Any other message code gets the default Handler handling.
	            super.handleMessage(msg);
				break;
			}
        }
    }
}
