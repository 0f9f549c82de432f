/*
 * Relays health sync traffic in both directions over the wearable connection passed to the
 * constructor. Inbound bytes reach incomingMessage, are decompressed or decoded as UTF-8, and go
 * to parseIncomingMessage. That method classifies the JSON and tries each known message shape in
 * turn, handing matches to adapters or connectors. Outbound, parseSyncIntent turns an intent
 * action and its extras into a payload, and the sendHealthResponseData overloads write it to the
 * same connection. mDataAdapter is shared state: each parse branch overwrites it, and
 * parseShealthCoachResponse reuses whatever adapter was left there if it is a DataParserAdapter.
 */
package com.samsung.accessory.goproviders.shealthproviders.sync;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.ActionMessage;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SACapability;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SADeviceInfo;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SADeviceInfoBody;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableRequestData;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableResponseData;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.gear1data.Gear1Message;
import com.samsung.accessory.goproviders.shealthproviders.dataparser.DataParserAdapter;
import com.samsung.accessory.goproviders.shealthproviders.mobileconnection.MobileConnectionManager;
import com.samsung.accessory.goproviders.shealthproviders.util.DataCompressor;
import com.samsung.accessory.goproviders.shealthproviders.util.GearTypeFinder;
import com.samsung.accessory.goproviders.shealthproviders.util.PerformanceLogUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.ShealthProvidersSettingVariables;
import com.samsung.accessory.goproviders.shealthproviders.util.TypeTokenizer;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.accessory.goproviders.shealthproviders.view.ShealthProvidersApplication;
import com.samsung.accessory.goproviders.shealthproviders.wearableconnection.WearableSAPDataConnection;
import com.samsung.accessory.goproviders.shealthproviders.wearableconnection.WearableSAPDataListener;
import com.samsung.accessory.goproviders.shealthproviders.wearablemessage.WearableMessageHeader;
import com.samsung.accessory.goproviders.shealthproviders.wearablemessage.WearableMessageManager;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements WearableSAPDataListener, so the connection delivers raw wearable bytes here through
 * incomingMessage.
 */
public class SyncManager implements WearableSAPDataListener {

    private static final String TAG = "SHealth_Provider - SyncManager";
    /**
     * Holds the adapter most recently fetched from DataAdapterFactory. Every inbound branch may
     * replace it, so its value depends on the last message parsed and on which blocks matched it.
     */
    private IDataAdapter mDataAdapter;
    private WearableSAPDataConnection mWearableSAPDataConnection;
    /**
     * Created on the first barometer status request and reused for later ones.
     */
    BarometerStatusSyncConnector mBarometerStatusSyncConnector = null;
    /**
     * Created lazily on the first incoming message and kept for the life of this manager.
     */
    private DataCompressor mDataCompressor;

    /**
     * The connection is the only outbound channel; if it is null, every send logs an error and
     * drops the payload.
     */
    public SyncManager(WearableSAPDataConnection SAPDataConnection) {
        mWearableSAPDataConnection = SAPDataConnection;
    }

    @Override
    public void incomingMessage(byte[] data) {
        if (null == data) {
            WLOG.i(TAG, "incomingMessage() : data is null");
            return;
        }
        try {
            // Timing and size logging runs only when the performance test flag is on.
            if(ShealthProvidersSettingVariables.Performtest)PerformanceLogUtil.ManageFlowTimeDuration(1, data.length, false);
            Object incomingMsg;

            if(null == mDataCompressor) {
            	mDataCompressor = new DataCompressor();
            }
            // Only wearable type 1002 has compressed payloads decompressed and parsed here.
            // Compressed data from any other type is passed as raw bytes to
            // MobileConnectionManager and is not parsed by this class.
            if(mDataCompressor.checkCompress(data)){
       	    	int wearableType = GearTypeFinder.getInstance().getWearableType();
       	    	WLOG.d(TAG, "incomingMessage() : WearableType = " + wearableType);
       	    	if (wearableType == 1002) {
               		incomingMsg = mDataCompressor.getCompressedMessage(data);
               	} else {
               		WLOG.d(TAG, "[WEARABLE_FLOW] incomingMessage() : [7] Receive compressed data");
               		MobileConnectionManager.getInstance().sendDataToShealth(data);
               		return;
               	}
        	}
            else{
            	// Uncompressed payloads are treated as UTF-8 JSON text.
            	incomingMsg = new String(data,"UTF-8");
        	}

            // Covers a decompression that yields null.
            if (null == incomingMsg) {
                WLOG.e(TAG, "incomingMessage() : IncomingMessage is Null");
                return;
            }

            // The full message body is logged only in test mode.
            if(ShealthProvidersSettingVariables.isIsTest())
            	WLOG.d(TAG, "incomingMessage() : IncomingMessage = " + incomingMsg);

            parseIncomingMessage(incomingMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The message must be a String, because every parser below casts it. A non-String fails the
     * cast, and that block's own catch logs the error.
     */
    private void parseIncomingMessage(Object incomingMessage) {
        WLOG.i(TAG, "parseIncomingMessage()");

        JSONTokener tokener = null;
        Object json = null;
        boolean isJsonObject = true;
        Context cxt = ShealthProvidersApplication.getAppContext();

        // This pass only classifies the top-level JSON value. For a scalar value, failSyncData is
        // called, but isJsonObject keeps its default of true. On a JSONException it also stays
        // true, so the object parsers below still run, each catching its own failure.
        try {
			tokener = new JSONTokener((String) incomingMessage);
			json = tokener.nextValue();

			if (json instanceof JSONObject) {
				WLOG.d(TAG, "parseIncomingMessage() : JSONObject type = " + json.toString());
				isJsonObject = true;
			} else if (json instanceof JSONArray) {
				WLOG.d(TAG, "parseIncomingMessage() : JSONArray");
				isJsonObject = false;
			} else {
				WLOG.e(TAG, "parseIncomingMessage() : Not JSONObject/JSONArray");
				mWearableSAPDataConnection.failSyncData();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

        // The six blocks run one after another, each inside its own try. One JSON object can be
        // deserialized into every shape, and Gson leaves unmatched fields null. So each block
        // checks its own key field before dispatching, and a failure in one block does not stop
        // the next.
        if (isJsonObject) {
			try {
				/** WearableMessage */
				try {
					Type type = TypeTokenizer.WERABLEMESSAGE.getType();
					String message = null;
					Gson gson = new Gson();
					WearableMessageHeader header = gson.fromJson((String) incomingMessage, type);
					// The header is stored in the factory before any check, even when it is null,
					// so the adapter can read it from there.
					DataAdapterFactory.getInstance().setWearableMessageHeader(header);

					if (null != header) {
						message = header.getMessage();
					}
					if (type != null && message != null) {
						mDataAdapter = DataAdapterFactory.getInstance().getDataAdapter(TypeTokenizer.WERABLEMESSAGE);
					}

					// Dispatch needs a non-null message field. Without one, this block hands
					// nothing to any adapter.
					if (null != mDataAdapter && header != null && message != null) {
						WLOG.d(TAG, "parseIncomingMessage() : [WEARABLE_MESSAGE] Message = " + message);
						mDataAdapter.adaptMessage(header);
					}
				} catch (Exception e) {
					WLOG.e(TAG, "parseIncomingMessage() : [WEARABLE_MESSAGE] Exception = " + e.getMessage());
					e.printStackTrace();
				}

				/** Response */
				try {
					Type type = TypeTokenizer.RESPONSE.getType();
					Gson gson = new Gson();
					WearableResponseData responseData = gson.fromJson((String) incomingMessage, type);
					DataAdapterFactory.getInstance().setWearableResponseDataHeader(responseData);

					// Only the deserialized object is null-checked, not any field inside it, so
					// this block can dispatch for JSON objects that carry no response fields.
					if (type != null && responseData != null) {
						mDataAdapter = DataAdapterFactory.getInstance().getDataAdapter(TypeTokenizer.RESPONSE);
					}

					if (null != mDataAdapter && responseData != null) {
						WLOG.d(TAG, "parseIncomingMessage() : [RESPONSE] ResponseMessage = " + responseData.getResponseMessage());
						mDataAdapter.adaptMessage(responseData, this);
					}
				} catch (Exception e) {
					WLOG.e(TAG, "parseIncomingMessage() : [RESPONSE] Exception = " + e.getMessage());
					e.printStackTrace();
				}

				/** Request */
				try {
					Type type = TypeTokenizer.REQUEST.getType();
					String requestMsg = null;
					Gson gson = new Gson();
					WearableRequestData requestData = gson.fromJson((String) incomingMessage, type);
					DataAdapterFactory.getInstance().setWearableRequestData(requestData);

					if (requestData != null) {
						requestMsg = requestData.getRequestMessage();
					}

					// A barometer status request goes to the reused BarometerStatusSyncConnector.
					// Every other request, including one with a null requestMsg, goes to the
					// REQUEST adapter, which replaces mDataAdapter.
					if ("DATA_TYPE_GEAR2_TO_HOST_BAROMETER_STATUS_REQUEST".equals(requestMsg)) {
						WLOG.d(TAG, "parseIncomingMessage() : [REQUEST] RequestMessage = " + requestMsg);

						if (mBarometerStatusSyncConnector == null) {
							mBarometerStatusSyncConnector = new BarometerStatusSyncConnector();
						}

						mBarometerStatusSyncConnector.parseIncomingMessage(requestData);
					} else {
						mDataAdapter = DataAdapterFactory.getInstance().getDataAdapter(TypeTokenizer.REQUEST);

						if (null != mDataAdapter && requestData != null) {
							WLOG.d(TAG, "parseIncomingMessage() : [REQUEST] RequestMessage = " + requestMsg);
							mDataAdapter.adaptMessage(requestData, this);
						}
					}
				} catch (Exception e) {
					WLOG.e(TAG, "parseIncomingMessage() : [REQUEST] Exception = " + e.getMessage());
					e.printStackTrace();
				}

				/** Capability */
				try {
					Type type = TypeTokenizer.CAPABILITY.getType();
					String capaType = null;
					String msgType = null;
					Gson gson = new Gson();
					SACapability capability = gson.fromJson((String) incomingMessage, type);

					if (capability != null) {
						capaType = capability.getCapability_type();
					}
					if (capability != null) {
						msgType = capability.getMessage_type();
					}

					// Dispatches when either the capability type or the message type is non-empty.
					// A new connector is built per message and also receives the raw JSON text.
					if (!TextUtils.isEmpty(capaType) || !TextUtils.isEmpty(msgType)) {
						CapabilitySyncConnector capabilitySyncConnector = new CapabilitySyncConnector();
						capabilitySyncConnector.parseIncomingMessage(capability, (String) incomingMessage);
					}
				} catch (Exception e) {
					WLOG.e(TAG, "[CAPA_FLOW] parseIncomingMessage() : [CAPABILITY] Exception = " + e.getMessage());
					e.printStackTrace();
				}

				/** Action Message */
				try {
					Type type = TypeTokenizer.ACTIONMESSAGE.getType();
					String actionMsgType = null;
					Gson gson = new Gson();
					ActionMessage actionMessage = gson.fromJson((String) incomingMessage, type);

					if (actionMessage != null) {
						actionMsgType = actionMessage.getAction_message_type();
					}

					// A new ActionMessageConnector is built for each action message that carries a
					// type.
					if (actionMsgType != null) {
						WLOG.d(TAG, "parseIncomingMessage() : [ACTION_MESSAGE] ActionMessageType = " + actionMsgType);

						ActionMessageConnector actionMsgConnector = new ActionMessageConnector();
						actionMsgConnector.parseIncomingMessage(actionMessage);
					}
				} catch (Exception e) {
					WLOG.e(TAG, "parseIncomingMessage() : [ACTION_MESSAGE] Exception = " + e.getMessage());
					e.printStackTrace();
				}

				/** Gear1 Message */
				try {
					Type type = TypeTokenizer.GEAR1ANDROIDMESSAGE.getType();
					String requestMsg = null;
					String responseMsg = null;
					Gson gson = new Gson();
					Gear1Message data = gson.fromJson((String) incomingMessage, type);

					if (data != null) {
						requestMsg = data.getRequestMessage();
					}
					if (data != null) {
						responseMsg = data.getResponseMessage();
					}

					// Returns when the object has neither a Gear1 request nor a Gear1 response.
					// This is the last block, so nothing is skipped.
					if (null == requestMsg && null == responseMsg) {
						return;
					}
					WLOG.d(TAG, "parseIncomingMessage() : [GEAR1_ANDROID_MESSAGE] RequestMessage = " + requestMsg);
					WLOG.d(TAG, "parseIncomingMessage() : [GEAR1_ANDROID_MESSAGE] ResponseMessage = " + responseMsg);

					// The Gear1 connector needs the application context, and it receives both the
					// parsed object and the raw message.
					Gear1AndroidDataSyncConnector gear1DataSyncConnector = new Gear1AndroidDataSyncConnector(cxt);
					gear1DataSyncConnector.parseIncomingMessage(data, incomingMessage);
				} catch (Exception e) {
					WLOG.e(TAG, "parseIncomingMessage() : [GEAR1_ANDROID_MESSAGE] Exception = " + e.getMessage());
					e.printStackTrace();
				}
			} catch (Exception e) {
				WLOG.e(TAG, "parseIncomingMessage() : JSONObject Error. Exception = " + e.getMessage());
				e.printStackTrace();
			}
		} else {
			WLOG.d(TAG, "parseIncomingMessage() : JSONArray");

			// response data
			try {
				// A JSON array is read as a list of SADeviceInfo. The list is stored in the
				// factory and the adapter is fetched before the list is checked.
				Type type = TypeTokenizer.GEAR_A_MESSAGE.getType();
				ArrayList<SADeviceInfo> deviceDataList = null;
				String responseMsg = null;
				Gson gson = new Gson();
				deviceDataList = gson.fromJson((String) incomingMessage, type);

				DataAdapterFactory.getInstance().setSADeviceInfoList(deviceDataList);
				mDataAdapter = DataAdapterFactory.getInstance().getDataAdapter(TypeTokenizer.GEAR_A_MESSAGE);

				// Only the first device and its first info body are used. An empty list, or a
				// missing device_info list, throws here; the catch below logs it.
				if (deviceDataList != null && deviceDataList.get(0) != null) {
					WLOG.d(TAG, "parseIncomingMessage() : [GEAR_A_MESSAGE] DeviceInfo List");

					SADeviceInfo deviceinfo = deviceDataList.get(0);
					ArrayList<SADeviceInfoBody> deviceInforBodyList = deviceinfo.getDevice_info();
					SADeviceInfoBody deviceInfo = deviceInforBodyList.get(0);

					// The whole raw JSON text is attached to the body, so the adapter gets the
					// original payload along with the parsed fields.
					deviceInfo.setGearData((String) incomingMessage);
					responseMsg = deviceInfo.getResponseMessage();
					WLOG.d(TAG, "parseIncomingMessage() : [GEAR_A_MESSAGE] Response = " + responseMsg);

					if (null != mDataAdapter) {
						mDataAdapter.adaptMessage(deviceInfo, this);
					}
				}
			} catch (Exception e) {
				WLOG.e(TAG, "parseIncomingMessage() : [GEAR_A_MESSAGE] Exception = " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

    /**
     * Reuses the current adapter when it is a DataParserAdapter. Otherwise it asks the factory for
     * an adapter matching the intent, then passes the intent to that adapter with this manager.
     */
    public void parseShealthCoachResponse(Intent health_coach_response) {
        WLOG.i(TAG, "parseShealthCoachResponse()");

        if (null == mDataAdapter || !(mDataAdapter instanceof DataParserAdapter))
		{	
        	WLOG.w(TAG, "parseShealthCoachResponse() : mDataAdapter is invalid");
			mDataAdapter = DataAdapterFactory.getInstance().getDataAdapter(health_coach_response);
		}
        mDataAdapter.adaptMessage(health_coach_response, SyncManager.this);

    }

    /**
     * Maps an intent from the phone to an outbound payload. A null intent, an empty action, or
     * missing extras ends the method after logging, and unknown actions send nothing.
     */
    public void parseSyncIntent(Intent syncIntent) {

        String action = null;

        if (null == syncIntent) {
            WLOG.e(TAG, "parseSyncIntent() : Intent is Null");
            return;
        }
        action = syncIntent.getAction();

        if (TextUtils.isEmpty(action)) {
            WLOG.e(TAG, "parseSyncIntent() : Action is Invalid");
            return;
        } else {
            WLOG.d(TAG, "parseSyncIntent() : Action = " + action);
        }

        if (syncIntent.getExtras() == null) {
            WLOG.e(TAG, "parseSyncIntent() : Extra is Null");
            return;
        }

        if("com.samsung.android.shealth.REMOTE_REQUEST".equals(action)
        		|| "com.samsung.android.shealth.REMOTE_RESPONSE".equals(action)
        		||"REQUEST".equals(action)
        		||"RESPONSE".equals(action)
        		||"ERROR".equals(action)
        		||"com.samsung.android.shealth.REMOTE_ERROR".equals(action)
        		||"com.samsung.android.shealth.ERROR".equals(action)) {
        	/** WearableMessage */
        	WLOG.d(TAG, "parseSyncIntent() : [WEARABLE_MESSAGE]");
        	// The seven request, response and error actions all share this path.
        	// WearableMessageManager serializes the whole intent, and a null result is logged and
        	// not sent.
        	WearableMessageManager wearableManager = WearableMessageManager.getInstance();
        	String requestWearableMessage = wearableManager.serializeRequestWearableMessage(syncIntent);

        	if(null == requestWearableMessage) {
        		WLOG.e(TAG, "parseSyncIntent() : [WEARABLE_MESSAGE] RequestWearableMessage is Null");
        	} else {
        		sendHealthResponseData(requestWearableMessage);
        	}
        }  else if ("com.samsung.shealth.REQUEST_CAPABILITY".equals(action)
				|| "com.samsung.shealth.RESPONSE_CAPABILITY".equals(action)) {
			/** Capability */
        	String capaInfo = syncIntent.getExtras().getString("CAPABILITY_INFO");
        	// The CAPABILITY_INFO string is forwarded as is, without being parsed or checked for
        	// null.
        	WLOG.d(TAG, "[CAPA_FLOW] parseSyncIntent() : CapabilityInfo = " + capaInfo);

        	sendHealthResponseData(capaInfo);
            
		} else if ("com.samsung.android.app.shealth.RESPONSE_CAPABILITY".equals(action)
				|| "com.samsung.android.app.shealth.REQUEST_CAPABILITY".equals(action)) {
			/** Backward Compatibility API */
			WLOG.d(TAG, "[CAPA_FLOW] parseSyncIntent() : [CAPABILITY_BACKWARD]");
           	// This action pair is validated before sending. The info must be present, must parse
           	// as SACapability, and must have a message type, or nothing is sent.
           	String capaInfo = syncIntent.getExtras().getString("CAPABILITY_INFO");
            if (capaInfo == null) {
                WLOG.e(TAG, "[CAPA_FLOW] parseSyncIntent() : [CAPABILITY_BACKWARD] Capability Info is Null");
                return;
            }
            
            // From String to SACapability
            Type type = new TypeToken<SACapability>(){}.getType();
            SACapability capa = new Gson().fromJson(capaInfo, type);
            if (capa == null) {
            	WLOG.e(TAG, "[CAPA_FLOW] parseSyncIntent() : [CAPABILITY_BACKWARD] SACapability is Null");
            	return;
            } else if (capa.getMessage_type() == null){
            	WLOG.e(TAG, "[CAPA_FLOW] parseSyncIntent() : [CAPABILITY_BACKWARD] MessageType is Null");
            	return;
            }

            // The original string is sent, not a re-serialized copy of the parsed object.
            sendHealthResponseData(capaInfo);
        } else if ("com.samsung.health.REQ_ACTION_MESSAGE".equals(action)) {
			/** Action Intent from Tile */

        	ActionMessage.ActionMessageData data = (ActionMessage.ActionMessageData) syncIntent.getExtras().getSerializable("data");
        	// Wraps the serializable "data" extra, which may be null, in an ActionMessage. The
        	// action string is the type and "tileViewer" is the feature, and Gson turns it into
        	// JSON for the wearable.
        	ActionMessage actionMessage = new ActionMessage();
        	actionMessage.setAction_message_type(action);
        	actionMessage.setAction_message_feature("tileViewer");
        	actionMessage.setData(data);

        	Gson gson = new Gson();
        	String requestData = gson.toJson(actionMessage);
        	WLOG.d(TAG, "parseSyncIntent() : [REQ_ACTION_MESSAGE] requestData = " + requestData);

        	sendHealthResponseData(requestData);
        } else if ("com.samsung.health.RES_ACTION_MESSAGE".equals(action)) {
        	/** Action response */

        	String responseData = syncIntent.getExtras().getString("RES_ACTION_DATA");
        	// The RES_ACTION_DATA extra is forwarded unchanged.
        	WLOG.d(TAG, "parseSyncIntent() : [RES_ACTION_MESSAGE] responseData = " + responseData);

			sendHealthResponseData(responseData);

        }
        /** Barometer internal Connection */
        else if ("DATA_TYPE_HOST_TO_GEAR2_BAROMETER_STATUS_INTERNAL".equals(action)) {
        	WLOG.d(TAG, "parseSyncIntent() : [BAROMETER_STATUS_INTERNAL]");
        	// The serializable extra is sent as a WearableResponseData object through the object
        	// overload of sendHealthResponseData, not as a string.
        	WearableResponseData responseData = (WearableResponseData) syncIntent.getExtras().getSerializable("DATA_TYPE_HOST_TO_GEAR2_BAROMETER_EXTRA_DATA");
        	
        	if(responseData == null) {
        		WLOG.e(TAG, "parseSyncIntent() : [BAROMETER_STATUS_INTERNAL] WearableResponseData is Null");
        	} else {
        		sendHealthResponseData(responseData);
        	}
        }
        /** GPS Message internal Connection */
        else if ("com.samsung.android.shealth.DATA_TYPE_HOST_TO_GEAR_GPS_MSG_INTERNAL".equals(action)) {        	
        	// Same handling as the barometer branch, with the GPS extra key. The message and
        	// command are logged before sending.
        	WearableResponseData responseData = (WearableResponseData) syncIntent.getExtras().getSerializable("DATA_TYPE_HOST_TO_GEAR_GPS_EXTRA_DATA");
        	
        	if(responseData == null) {
        		WLOG.e(TAG, "parseSyncIntent() : [GPS_MSG_INTERNAL] WearableResponseData is Null");
        	} else {
        		WLOG.d(TAG, "parseSyncIntent() : [GPS_MSG_INTERNAL] ResponseMessage = " + responseData.getResponseMessage());
        		WLOG.d(TAG, "parseSyncIntent() : [GPS_MSG_INTERNAL] ResponseCmd = " + responseData.getResponseCmd());
        		sendHealthResponseData(responseData);
        	}
        }

    }

    /**
     * All three overloads share the same null-connection guard and differ only in the payload type
     * passed to sendMsg.
     */
    public void sendHealthResponseData(byte[] data) {
        if (null == mWearableSAPDataConnection) {
            WLOG.e(TAG, "sendHealthResponseData() : WearableSAPDataConnection is Null");
            return;
        }

        mWearableSAPDataConnection.sendMsg(data);
    }

    /**
     * Callers in this class pass JSON text here, so serialization happens before this point.
     */
    public void sendHealthResponseData(String data) {
        if (null == mWearableSAPDataConnection) {
            WLOG.e(TAG, "sendHealthResponseData() : WearableSAPDataConnection is Null");
            return;
        }

        mWearableSAPDataConnection.sendMsg(data);
    }

    /**
     * Used for the barometer and GPS payloads taken from intent extras. Any conversion of the
     * object happens inside the connection.
     */
    public void sendHealthResponseData(WearableResponseData data) {
        if (null == mWearableSAPDataConnection) {
            WLOG.e(TAG, "sendHealthResponseData() : WearableSAPDataConnection is Null");
            return;
        }

        mWearableSAPDataConnection.sendMsg(data);
    }

}
