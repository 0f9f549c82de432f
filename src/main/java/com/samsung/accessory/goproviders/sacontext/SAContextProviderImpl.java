/*
 * Accepts accessory-protocol peer connections, gives each one a small integer id, and routes the
 * JSON text each connection receives through one Handler. Incoming text is tagged with its message
 * id. It is then dispatched to a context manager or a motion listener, each created on first use,
 * and the resulting code is serialized and sent back to the same connection. Asynchronous results
 * from those helpers come back through a callback that posts to the same Handler, so processing
 * and sending run on that handler's thread. A cover receiver registered in the constructor keeps a
 * static flag, and teardown stops listeners, drops pending messages and closes every stored
 * connection.
 */
package com.samsung.accessory.goproviders.sacontext;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.samsung.accessory.goproviders.sacontext.SAContextModel.MessageStruct;
import com.samsung.accessory.goproviders.sacontext.SAContextModel.ProfileMessage;
import com.samsung.accessory.goproviders.sacontext.SAContextModel.ResponseCallbackListner;
import com.samsung.accessory.goproviders.sacontext.SAContextModel.ResponseMessage;
import com.samsung.accessory.goproviders.sacontext.SAContextModelImpl.MsgInfo;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * @class	SAContextProviderImpl
 * @brief	SAContextProviderImpl Service class which extends the SAP SAAgentV2 class
 */
public class SAContextProviderImpl extends SAAgentV2 {

	private static String TAG = "SAContextProviderImpl";
	/**
	 * Passed to the base agent so that each accepted connection is created as a
	 * SAContextProviderConnection.
	 */
	private static final Class<SAContextProviderConnection>SASOCKET_CLASS = SAContextProviderConnection.class;

	private Context mContext= null;
	private static final int CONTEXT_CHANNEL_ID = 100;
	/**
	 * Holds the connection most recently used by sendToConsumer; it is static, so it is shared by
	 * all instances.
	 */
	private static SAContextProviderConnection mConnectionHandler;
	private static CoverBroadcastReceiver mCoverBroadcastReceiver;
	/**
	 * Static and shared with CoverBroadcastReceiver; it reads as true until a sticky intent or a
	 * broadcast says otherwise.
	 */
	private static boolean mIsCoverOpen = true;
	/**
	 * Keyed by connection id and created lazily on the first accepted connection, so it is null
	 * until then.
	 */
	HashMap<Integer, SAContextProviderConnection> mConnectionsMap;

	/**
	 * Both helpers are created lazily in processMessage, on the first request of their kind.
	 */
	SAContextManager mContextManager;
	SAContextMotionListener mMotionListener;
	SAContextModel.ResponseCallbackListner mResponseCB;

    private SettingsSetup mSettingSetup;
    private  SAContectICHostManagerService mICHostManagerService;

	/**
	 * Message codes for mMessageHandler: an incoming request, an asynchronous result to forward,
	 * and a composed response to send.
	 */
	protected static final int MESSAGE_RECEIVED = 0;
	protected static final int SEND_NOTIFICATION_MESSAGE = 1;
	protected static final int SEND_RESPONSE = 2;

	public static boolean isCoverOpen(){
		return mIsCoverOpen;
	}

	/**
	 * @brief	Constructor of this class
	 */
	public SAContextProviderImpl(Context context) {
		super(TAG, context, SASOCKET_CLASS);
		mContext = context;
		Log.i(TAG,"onCreate of SAContextProviderImpl");
		mResponseCB = new ResponseCallback();
		mCoverBroadcastReceiver = new CoverBroadcastReceiver();
		final String COVER_OPEN = "com.samsung.cover.OPEN";
		IntentFilter coverOpenedIntentFilter = new IntentFilter(COVER_OPEN);
		// registerReceiver returns the current sticky intent if there is one, which seeds the flag
		// at once; with no sticky intent the flag keeps its default of true.
		Intent intent = mContext.registerReceiver(mCoverBroadcastReceiver, coverOpenedIntentFilter);
		if(intent != null){
			mIsCoverOpen = intent.getBooleanExtra("coverOpen", false);
		}
        mICHostManagerService = new SAContectICHostManagerService();
	}

	@Override
	public void  releaseAgent() {
		Log.i(TAG, "releaseAgent." );
		// Local cleanup runs before the base class releases the agent.
		onDestroy();
		super.releaseAgent();
	}
	/**
	 * @brief	Stops the listeners and closes all open connections
	 */
	public void onDestroy() {
   		stop();
   		closeConnection();
   		Log.i(TAG, "Service Stopped." );
	}

	public boolean closeConnection() {
		if (mConnectionsMap != null) {
			// Keys are copied into a list first, so removing entries inside the loop does not
			// raise ConcurrentModificationException on the map.
			List<Integer> listConnections = new ArrayList<Integer>(
					mConnectionsMap.keySet());
			if (listConnections != null) {
				for (Integer s : listConnections) {
					Log.i(TAG, "KEYS found are" + s);
					mConnectionsMap.get(s).close();
					mConnectionsMap.remove(s);
				}
			}
		} else {
			Log.e(TAG, "mConnectionsMap is null");
		}
        // Returns true whether or not any connections existed.
        return true;
	 }

	@Override
	protected void onFindPeerAgentsResponse(SAPeerAgent[] arg0, int arg1) {
	}

	/**
	 * This function is to eliminated broken socket pairs.
	 * It is called by service connection lost event collback
	 *
	 * @param       peerId peer id of the SAP connection
	 */
	private void clearByPeerId(String peerId) {
		// The motion listener exists only if a motion request has arrived.
		if (mMotionListener != null) {
			mMotionListener.clear(peerId);
		}
	}

    public static class CoverBroadcastReceiver extends BroadcastReceiver {
        String TAG = "CoverBroadcastReceiver";
        private final String COVER_OPEN = "com.samsung.cover.OPEN";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG,  "onReceive - action : " + action);
            if(COVER_OPEN.equals(action)) {
                // Writes the outer class's static flag; if the extra is absent, the flag becomes
                // false.
                mIsCoverOpen = intent.getBooleanExtra("coverOpen", false);
            }
        }
    }

	/**
	 * This function is to stop context manager and motion manager
	 *
	 */
	private void stop() {
		if (mMotionListener != null) {
			mMotionListener.stop();
		}
        if(mCoverBroadcastReceiver != null) {
            mContext.unregisterReceiver(mCoverBroadcastReceiver);
        }
    	if (mMessageHandler != null) {
    		if (mMessageHandler.hasMessages(MESSAGE_RECEIVED)) {
    			mMessageHandler.removeMessages(MESSAGE_RECEIVED);
    		}

    		if (mMessageHandler.hasMessages(SEND_RESPONSE)) {
    			mMessageHandler.removeMessages(SEND_RESPONSE);
    		}
    		if (mMessageHandler.hasMessages(SEND_NOTIFICATION_MESSAGE)) {
    			mMessageHandler.removeMessages(SEND_NOTIFICATION_MESSAGE);
    		}
    		// Removing with a null token also drops any other pending messages and posted
    		// runnables, so no queued work runs after teardown.
    		mMessageHandler.removeCallbacksAndMessages(null);
    	}

        if(mICHostManagerService != null){
            mICHostManagerService.close();
        }
	}

	/**
	 * The service connection with the remote peer established.
	 *
	 * @param uThisConnection
	 *          object of implementation class of SASocket
	 * @param result
	 *          outcome of the connection request
	 */
	@Override
	protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket uThisConnection, int result) {
    	// A result of 0 means the connection succeeded; any other value is only logged and nothing
    	// is stored.
    	if (result == 0) {
    		if (uThisConnection != null) {
				Log.d(TAG, getClass().getSimpleName() + " - onServiceConnectionResponse result = "+ result);
    			// While user storage is locked, the socket is not put in the map, so responses can
    			// never be routed to it.
    			if (!FileEncryptionUtils.isUserUnlocked(mContext)) {
                    Log.d(TAG, "onServiceConnectionResponse - directboot : reject");
                } else {
                    SAContextProviderConnection myConnection = (SAContextProviderConnection)uThisConnection;
                    if (mConnectionsMap == null) {
                        mConnectionsMap = new HashMap<Integer, SAContextProviderConnection>();
                    }
                    // The id starts from the low 8 bits of the current time in milliseconds. If
                    // that id is already in the map, it is increased until it is free.
                    myConnection.mConnectionId = (int)(System.currentTimeMillis() & 255);
                    // For example, if the time in milliseconds ends in 1283, then 1283 & 255 = 3;
                    // if ids 3 and 4 are taken, the id becomes 5. Ids can exceed 255 when
                    // collisions run past it.
                    while (mConnectionsMap.containsKey(myConnection.mConnectionId)) {
                        myConnection.mConnectionId++;
                    }
                    Log.d(TAG, "onServiceConnection connectionID = " + myConnection.mConnectionId);
                    // The decimal form of this id later serves as the peer id for routing
                    // responses.
                    mConnectionsMap.put( myConnection.mConnectionId, myConnection);

                    if (mSettingSetup != null && !mSettingSetup.getSmart()) {
                        Log.d(TAG, "get Samrt relay : " + mSettingSetup.getSmart());
                    }
                }
    		} else {
    			Log.e(TAG, "SASocket object is null");
    		}
		} else {
			Log.e(TAG, "onServiceConnectionResponse result error =" + result);
		}

	}

	/**
	 * An inner class, so its callbacks can reach the agent's map, handler and context.
	 */
	public class SAContextProviderConnection extends SASocket {
		public static final String TAG = "SAContextProviderConnection";
		/**
		 * Stays 0 until onServiceConnectionResponse assigns it.
		 */
		private int mConnectionId;

		public SAContextProviderConnection() {
			super(SAContextProviderConnection.class.getName());
		}

		@SuppressLint("LongLogTag")
		@Override
		public void onError(int channelId, String errorString, int error) {
			Log.e(TAG, "Connection is not alive ERROR: "+ errorString  + "  " + error);
		}

		@SuppressLint("LongLogTag")
		@Override
		public void onReceive(int channelId, byte[] data) {
			Log.i(TAG, "onReceive ENTER channel = " + channelId);
			// The bytes are decoded with the platform default charset.
			String strToUpdateUI = new String(data);
			onDataAvailableonChannel(String.valueOf(mConnectionId), channelId, strToUpdateUI);
		}
		@SuppressLint("LongLogTag")
		@Override
		public void onServiceConnectionLost(int errorCode) {

            // During direct boot the connection was never stored, so there is nothing to remove.
            if (!FileEncryptionUtils.isUserUnlocked(mContext)) {
                Log.d(TAG, "onServiceConnectionLost - directboot : just return. do nothing");
            } else {
                Log.e(TAG, "onServiceConectionLost  for peer = " + mConnectionId + "error code ="+ errorCode );
                if(mConnectionsMap != null) {
                    // The int is autoboxed to an Integer, so the map entry is removed by key, not
                    // by index.
                    mConnectionsMap.remove(mConnectionId);
                    clearByPeerId(String.valueOf(mConnectionId));
                }
            }
		}

	}

	private final class ResponseCallback implements ResponseCallbackListner {

		@Override
		public synchronized  void onResponse(String peerId, String res) {
			MessageStruct ms = new MessageStruct(peerId, res, null, null);
			Message m = mMessageHandler.obtainMessage(SEND_NOTIFICATION_MESSAGE, ms);
			mMessageHandler.sendMessage(m);
		}

	}

/**
 * This function is to handle incoming response message from remote peer.
 * Here data sent from remote is expected so it will retrieve message strcuture from the incoming data
 *
 * @param       ConnectedPeerId peer id of the SAP connection
 * @param       channelId peer's data channel using to send the data
 * @param       data incoming data
 */
	public void onDataAvailableonChannel(String ConnectedPeerId, long channelId, String data) {
        if (mSettingSetup != null && !mSettingSetup.getSmart()) {
            Log.d(TAG, "get Samrt relay : " + mSettingSetup.getSmart());
        }

        // Malformed JSON yields "unknown", which falls through to the error branch of
        // processMessage.
        String pfMsg = getPfMsg(data);
		MessageStruct ms = new MessageStruct(ConnectedPeerId, data, pfMsg,null);

		// pass the message to messagehandler
		// message will be processed in the message hanlder
		Message m = mMessageHandler.obtainMessage(MESSAGE_RECEIVED, ms);
		mMessageHandler.sendMessage(m);
	}

	/**
	 * Parses the text into MsgInfo and returns its message id, which selects the processing
	 * branch.
	 */
	private String getPfMsg(String msg) {
		MsgInfo msgInfo = new MsgInfo();
		String msgID;
		try {
			msgInfo.fromJSON(msg);
			msgID = msgInfo.getMsgID();
		} catch (JSONException e) {
			e.printStackTrace();
			msgID = "unknown";
		}

		return msgID;
	}
	/**
	 * Created with no looper argument, so it binds to the looper of the thread that builds the
	 * agent; the three message kinds run one at a time there.
	 */
	private final Handler mMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_RECEIVED: {
				MessageStruct data = (MessageStruct) msg.obj;
				processMessage(data.mPeerId, data.mPfMsg, data.mMsg);
				break;
			}
			case SEND_NOTIFICATION_MESSAGE: {
				MessageStruct data = (MessageStruct) msg.obj;
				// Asynchronous helper results are forwarded unchanged.
				sendToConsumer(data.mPeerId, data.mMsg);
				break;
			}
			case SEND_RESPONSE: {
				MessageStruct data = (MessageStruct) msg.obj;
				composeResponse(data);
				break;
			}
			}
		}
	};

	/**
	 * Chooses a helper by message id. Each branch yields a MessageStruct that is queued as
	 * SEND_RESPONSE instead of being sent directly.
	 */
	private void processMessage(String peerId, String pfMsg, String message) {
		Log.d(TAG, "processMessage : peerId = " + peerId + " pfMsg = "+ pfMsg);

		MessageStruct resMsg;
		if ("context-launchapplication-req".equals(pfMsg)) {
			if (mContextManager == null) {
				mContextManager = new SAContextManager(mContext, mResponseCB, mICHostManagerService);
			}
			resMsg = mContextManager.start(peerId, pfMsg, message);

		} else if(ProfileMessage.isMotionReqType(pfMsg)) {
			if (mMotionListener == null) {
				mMotionListener = new SAContextMotionListener(mContext, mResponseCB);
			}
			resMsg = mMotionListener.process(peerId, pfMsg, message);

		} else if ("context-websearch-req".equals(pfMsg)) {
			if (mContextManager == null) {
				mContextManager = new SAContextManager(mContext, mResponseCB, mICHostManagerService);
			}
			resMsg = mContextManager.start(peerId, pfMsg, message);

			// Only the web-search reply has its peer and id rewritten here, for example
			// "context-websearch-req" becomes "context-websearch-rsp".
			resMsg.mPeerId = peerId;
			resMsg.mPfMsg = pfMsg.replace("-req", "-rsp");
			resMsg.mCode = resMsg.mCode;

		} else {
			Log.e(TAG,"handleMessage = " + pfMsg);
			// Any unrecognized id gets a reply with id "unknown" and code "error-illegal-message".
			resMsg = new MessageStruct();
			resMsg.mPeerId = peerId;
			resMsg.mPfMsg = "unknown";
			resMsg.mCode = "error-illegal-message";
		}

		// The response is queued behind any messages already pending on the handler.
		Message m = mMessageHandler.obtainMessage(SEND_RESPONSE, resMsg);
		mMessageHandler.sendMessage(m);

	}

	private void composeResponse(MessageStruct resMsg) {
		Log.d(TAG, "sendResponse");

		// Builds the reply from the id and code and serializes it to JSON; if serialization fails,
		// the trace is printed and nothing is sent.
		ResponseMessage res = new ResponseMessage(resMsg.mPfMsg);
		res.setCode(resMsg.mCode);
		try {
			String resMessage = res.toJSON().toString() ;
			sendToConsumer(resMsg.mPeerId, resMessage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void sendToConsumer(String peerId, String request) {
		// Peer ids created in this class are decimal connection ids, so they parse back to map
		// keys; if the connection was removed, the message is only logged and dropped.
		if (mConnectionsMap != null
				&& mConnectionsMap.containsKey(Integer.parseInt(peerId))) {
			mConnectionHandler = mConnectionsMap.get(Integer.parseInt(peerId));
			try {
				// Every outgoing message uses channel 100 and the default-charset bytes of the
				// text.
				mConnectionHandler.send(CONTEXT_CHANNEL_ID, request.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "sendToConsumer error");
		}
	}
}
