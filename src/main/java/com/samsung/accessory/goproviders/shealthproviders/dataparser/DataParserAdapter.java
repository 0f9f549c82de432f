/*
 * Routes wearable sync traffic to a device-specific parser. Each adaptMessage overload checks its
 * input, asks the DataParserFactory singleton for an IDataParser, and hands the message to
 * parseIncomingMessage for wearable responses and requests, or to parseOutgoingMessage for reply
 * Intents. The chosen parser replaces mDataParser on every call. For the Intent path, the wearable
 * type from GearTypeFinder decides which payload form is passed on.
 */
package com.samsung.accessory.goproviders.shealthproviders.dataparser;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableRequestData;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableResponseDataHeader;
import com.samsung.accessory.goproviders.shealthproviders.sync.IDataAdapter;
import com.samsung.accessory.goproviders.shealthproviders.sync.SyncManager;
import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.GearTypeFinder;
import com.samsung.accessory.goproviders.shealthproviders.util.ShealthProvidersSettingVariables;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.accessory.goproviders.shealthproviders.wearablemessage.WearableMessageHeader;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata.JWearableData;

public class DataParserAdapter implements IDataAdapter {
	private static final String TAG = "SHealth_Provider - DataParserAdapter";
	/**
	 * Holds the parser from the most recent adaptMessage call; it is reassigned each time, so it
	 * reflects only the last message.
	 */
	private IDataParser mDataParser;
	/**
	 * Must be true, together with ShealthProvidersSettingVariables.useSocket, before a
	 * Gear_SHealth_Sync response is written out.
	 */
	private boolean mSaveDataIntoSdCard = false;

	@Override
	public void adaptMessage(WearableResponseDataHeader response, SyncManager syncManager) {
		if (response == null) {
			WLOG.e(TAG, "adaptMessage() : WearableResponseDataHeader is Null");
			return;
		}

		String responseMessage = response.getResponseMessage();
		if (TextUtils.isEmpty(responseMessage)) {
			WLOG.e(TAG, "adaptMessage() : ResponseMessage is Invalid");
			return;
		}

		WLOG.d(TAG, "[WEARABLE_FLOW] adaptMessage() : [7] SyncManager received Response type data" + " from Gear");
		WLOG.d(TAG, "[WEARABLE_FLOW] adaptMessage() : [7] ResponseMessage = " + responseMessage);

		// The whole response is serialized with Gson and passed to FunctionUtil.SaveFile under the
		// name gear3_Data, which is started before parsing goes on.
		if ("Gear_SHealth_Sync".equals(responseMessage) && mSaveDataIntoSdCard == true && ShealthProvidersSettingVariables.useSocket == true) {
			Gson json = new Gson();
			String receivedWearableData = json.toJson(response);
			FunctionUtil.SaveFile f = new FunctionUtil.SaveFile("gear3_Data", receivedWearableData);
			f.start();
		}

		// When the factory yields null, the response is dropped without further logging.
		mDataParser = DataParserFactory.getInstance().getDataParser(response, syncManager);
		if (mDataParser != null)
			mDataParser.parseIncomingMessage(response);
	}

	@Override
	public void adaptMessage(WearableRequestData request, SyncManager syncManager) {
		if (request == null) {
			WLOG.e(TAG, "adaptMessage() : WearableRequestData is Null");
			return;
		}

		String requestMessage = request.getRequestMessage();
		if (TextUtils.isEmpty(requestMessage)) {
			WLOG.e(TAG, "adaptMessage() : RequestMessage is Invalid");
			return;
		}

		WLOG.d(TAG, "adaptMessage() : RequestMessage = " + requestMessage);

		mDataParser = DataParserFactory.getInstance().getDataParser(request, syncManager);
		if (mDataParser != null)
			mDataParser.parseIncomingMessage(request);

	}

	@Override
	public void adaptMessage(WearableMessageHeader messageHeader) {
		WLOG.i(TAG, "adaptMessage() : WearableMessageHeader");
	}

	@Override
	public void adaptMessage(Intent healthResponseIntent, SyncManager syncManager) {
		if (healthResponseIntent == null) {
			WLOG.e(TAG, "adaptMessage() : Intent is Null");
			return;
		}

		int wearabletype = GearTypeFinder.getInstance().getWearableType();
		mDataParser = DataParserFactory.getInstance().getDataParser(healthResponseIntent, syncManager);
		if (mDataParser == null) {
			WLOG.e(TAG, "adaptMessage() : DataParser is Null");
			return;
		}

		// The Intent itself is passed for every wearable type except 1002, and for type 1003 only
		// when the version code exceeds 3899999. For example, type 1003 with version 3900000
		// passes the Intent, while 1003 with 3899999, or any 1002, takes the JSON branch.
		if ((wearabletype != 1002)
				&& ((wearabletype != 1003) || (FunctionUtil.getSHealthVersionCode() > 3899999))) {
			WLOG.d(TAG, "adaptMessage() : GearS2dataParser that support Capability" + " or GearFit2");
			mDataParser.parseOutgoingMessage(healthResponseIntent);

		} else {
			WLOG.d(TAG, "adaptMessage() : GearSDataParser or GearS2DataParser that" + " not support Capability");

			Gson json = new Gson();
			// The EXTRA_COACHING_RESPONSE string is decoded with Gson into JWearableData. If the
			// extra is absent or decodes to null, nothing reaches the parser.
			JWearableData jresponse = json.fromJson(healthResponseIntent.getStringExtra("EXTRA_COACHING_RESPONSE"), JWearableData.class);
			if (jresponse != null) {
				mDataParser.parseOutgoingMessage(jresponse);
			}
		}
	}
}
