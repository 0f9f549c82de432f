/*
 * Lazily created singleton that picks an IDataParser for wearable responses and requests, and for
 * reply Intents by action, and that maps exercise ids for some wearable types. Each getDataParser
 * overload stores its pick in the shared mDataParser field and returns that field. A call that
 * matches no case therefore hands back whatever an earlier call created, or null if none has.
 */
package com.samsung.accessory.goproviders.shealthproviders.dataparser;

import android.content.Intent;

import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableRequestData;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableResponseDataHeader;
import com.samsung.accessory.goproviders.shealthproviders.sync.SyncManager;
import com.samsung.accessory.goproviders.shealthproviders.util.GearIDConversionHelper;
import com.samsung.accessory.goproviders.shealthproviders.util.GearTypeFinder;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;

public class DataParserFactory {
	private static final String TAG = "SHealth_Provider - " + DataParserFactory.class.getSimpleName();

	/**
	 * Shared by all three getDataParser overloads; only the matching cases overwrite it.
	 */
	private IDataParser mDataParser;

	private static DataParserFactory sInstance;

	private DataParserFactory() {
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized DataParserFactory getInstance() {
		if (sInstance == null)
			sInstance = new DataParserFactory();

		return sInstance;
	}

	public IDataParser getDataParser(WearableResponseDataHeader response, SyncManager syncManager) {
		WLOG.i(TAG, "getDataParser() : Response");

		// A null response message makes this String switch throw NullPointerException, so callers
		// must pass a real message, as DataParserAdapter checks first.
		switch (response.getResponseMessage()) {
		case "Gear2_SHealth_Sync":

			WLOG.e(TAG, "getDataParser() : response.getResponseMessage() is invalid " + response.getResponseMessage());
			break;

		case "Gear_SHealth_Sync":

			int wearableType1 = GearTypeFinder.getInstance().getWearableType();
			// Type 1002 and any unlisted type get GearSDataParser; 1003, 1005 and 1006 get
			// GearS2DataParser. Each call builds a fresh parser bound to syncManager.
			switch (wearableType1) {
			case 1002:
				mDataParser = new GearSDataParser(syncManager);
				break;
			case 1003:
			case 1005:
			case 1006:
				mDataParser = new GearS2DataParser(syncManager);
				break;
			default:
				mDataParser = new GearSDataParser(syncManager);
				break;
			}

			break;

		case "DATA_TYPE_GEAR2_TO_HOST_DASHBOARD_SYNC_DATA":

			WLOG.e(TAG, "getDataParser() : response.getResponseMessage() is invalid " + response.getResponseMessage());
			break;

		default:
			WLOG.w(TAG, "getDataParser() : No match Response Message");
			break;
		}

		return mDataParser;
	}

	public IDataParser getDataParser(WearableRequestData request, SyncManager syncManager) {
		WLOG.i(TAG, "getDataParser() : Request");

		// Gear2_Sync_Cmd falls through to the same logging branch as
		// shealth-replacesynceddata-cmd, which leaves mDataParser unchanged.
		switch (request.getRequestMessage()) {
		case "Gear2_Sync_Cmd":

		case "shealth-replacesynceddata-cmd":

			WLOG.e(TAG, "getDataParser() : request.getRequestMessage() is invalid " + request.getRequestMessage());
			break;

		case "Gear_Sync_Cmd":
			int wearableType1 = GearTypeFinder.getInstance().getWearableType();
			switch (wearableType1) {
			case 1002:
				mDataParser = new GearSDataParser(syncManager);
				break;
			case 1003:
			case 1005:
			case 1006:
				mDataParser = new GearS2DataParser(syncManager);
				break;
			default:
				mDataParser = new GearSDataParser(syncManager);
				break;
			}
			break;

		default:
			WLOG.w(TAG, "getDataParser() : No match Request Message");
			break;
		}

		return mDataParser;
	}

	public IDataParser getDataParser(Intent intent, SyncManager syncManager) {
		// A null Intent returns the previously stored parser rather than a new one.
		if (intent == null) {
			WLOG.e(TAG, "getDataParser() : Intent is Null");
			return mDataParser;
		}

		// The parser is chosen by action alone, without the wearable type: the plain response
		// action yields GearSDataParser and the socket action yields GearS2DataParser. getAction()
		// must not be null for this switch.
		switch (intent.getAction()) {
		case "com.samsung.android.shealth.ACTION_SHEALTH_RESPONSE_INTERNAL":

			mDataParser = new GearSDataParser(syncManager);
			break;

		case "com.samsung.android.shealth.ACTION_SHEALTH_RESPONSE_INTERNAL_SOCKET":

			mDataParser = new GearS2DataParser(syncManager);
			break;

		case "com.samsung.android.shealth.ACTION_GEAR2_COACHING_RESPONSE_INTERNAL":

		case "com.samsung.android.litehealth.GEAR2.DASHBOARD_ACTION_USER_RESPONSE_INTERNAL":

			WLOG.e(TAG, "getDataParser() : intent.getAction() is invalid : " + intent.getAction());
			break;

		default:
			WLOG.w(TAG, "getDataParser() : No match Action");
			break;
		}

		return mDataParser;
	}

	/**
	 * Only wearable types 1001 and 1004 translate the id through GearIDConversionHelper. For every
	 * other type the input id is returned unchanged, so 5 stays 5.
	 */
	public int getValidGearExerciseType(int health2ExerciseId) {
		int validExerciseType = health2ExerciseId;
		int wearabletype = GearTypeFinder.getInstance().getWearableType();
		if ((wearabletype == 1001) || (wearabletype == 1004)) {
			validExerciseType = GearIDConversionHelper.getInstance().getHealthServiceExerciseId(health2ExerciseId);
		}
		return validExerciseType;
	}
}
