/*
 * Keeps a companion device's copy of the phone's call log in step. It tracks which call-log ids
 * are new, renamed or gone since the last sync, and answers id and record requests over a provider
 * connection. Public entry points post a message to a private HandlerThread, and LogsHandler
 * dispatches it there to fetchData, fetchAllLogID, fetchAllLogIDForCount or fetchRecordsForLogID,
 * so those passes run one at a time. fetchData compares fresh query results against
 * mLogsIdToCachedNameHashMap (id to cached name) to fill the insert, update and remove id lists,
 * and handleDBJsonSend turns those lists into one JSON object keyed by change type for the
 * listener. The known ids and the newest log date survive restarts through SharedPreferences:
 * initParams reads them and setSharedPreference writes them.
 */
package com.samsung.accessory.goproviders.sacontact.backend;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.samsung.accessory.goproviders.sacontact.SAContactB2ContactProviderImpl;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2LogRowModel;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2LogsTableBuilderModel;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2MetaDataBuilderModel;
import com.samsung.accessory.goproviders.sacontact.sdk.LogsSyncManager;
import com.samsung.accessory.goproviders.sacontact.sdk.SAContactSecurityManager;
import com.samsung.accessory.goproviders.sacontact.sdk.datamodel.AllCallLogs;
import com.samsung.accessory.goproviders.sacontact.sdk.datamodel.CallLogsInfo;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB1SecLog;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2ContactFile;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2Utils;
import com.samsung.android.app.watchmanager.plugin.libfactory.sim.MultiSimManagerFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;
import com.samsung.android.hostmanager.HMApplication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SAContactB2LogsModelLoader {

	private static final String TAG = "SALogsModelLoader";

	/**
	 * Gate checked only by logsDataOnChange; while false, change notifications are dropped rather
	 * than queued for later.
	 */
	private boolean mIsValidConnection = false;

	/**
	 * Date of the newest call log seen, passed to LogsSyncManager.getAllLogs on every change pass;
	 * -1 means no baseline yet. It is persisted under "lastUpdatedTimeCallLogs" and raised by
	 * every row that prepareTableRowInfoModel or fetchRecordsForLogID parses.
	 */
	private long mLastUpdateTime = -1;

	/**
	 * Pending ids per change type, waiting to be sent. When an id is queued for removal it is
	 * taken out of the insert and update lists first, so a deleted log is reported only as a
	 * delete.
	 */
	private ArrayList<String> mInsertIds;
	private ArrayList<String> mUpdateIds;
	private ArrayList<String> mRemoveIds;

	/**
	 * Index of the last entry of each list that went into the current send, or -1 when that list
	 * was empty. handleDBJsonSend sets them and freshLogsChangeTypeIdsList uses them to drop
	 * exactly that many entries from the front of each list.
	 */
	private int mInsertListIndexHandled;
	private int mUpdateListIndexHandled;
	private int mRemoveListIndexHandled;

	/* Call log content changed */
	private final int MSG_CHANGE = 0;

	/* Fetch all log ids */
	private final int MSG_FETCH_ALL_LOG_IDS = 1;

	/* Fetch records for the given log ids */
	private final int MSG_FETCH_REC_FOR_LOG_IDS = 2;

	/* Fetch data for the first time */
	private final int MSG_FIRST_TIME_PREPARE = 3;

	/**
	 * MSG_FETCH_ALL_LOG_IDS_FOR_COUNT
	 */
	private final int MSG_FETCH_ALL_LOG_IDS_FOR_COUNT = 4;

	/**
	 * Static and set in initParams; while false, getSimId returns null for every row.
	 */
	private static boolean sMultiSimDevice = false;

	/**
	 * Accumulates the "insert", "update" and "delete" tables of one pass. It is set to null after
	 * each send and recreated lazily by prepareModelForType.
	 */
	private JSONObject mLogsJSONToSend;
	/**
	 * Baseline of the ids the peer already has, mapped to the cached name last seen. Ids restored
	 * from preferences start with an empty name, because only the key set is stored.
	 */
	private HashMap<String, String> mLogsIdToCachedNameHashMap;

	private LogsModelBuilderListener mLogsModelBuilderListener;
	private Context mContext;

	/**
	 * The worker thread and its handler. Each public entry point rebuilds both when the thread is
	 * null or dead, so requests still run after stopHandler.
	 */
	private HandlerThread lHandlerThread;

	private Handler mHandler;
	/**
	 * Static flag read by the constructor, the row builders and the multi-SIM checks. On a Samsung
	 * device each row gets the extended field set.
	 */
	private static boolean isSamsungDevice = false;

	private LogsSyncManager logsSyncManager;

	private static final String DSDS = "dsds";
	private static final String DSDA = "dsda";
	private static final String TSTS = "tsts";
	private static final String PROPERTY_MULTI_SIM_CONFIG = "persist.radio.multisim.config";

	private static final String MULTISIM_PHONE = "phone_msim";
	private static final String SECONDARY_PHONE = "phone2";

	/**
	 * Maximum number of log ids per data query
	 */
	private static final int LOGS_IN_SINGLE_DATA_QUERY = 200;

	/**
	 * Thread name used by initHandlerThread.
	 */
	private static final String LOG_HANDLER_THREAD_FOR_DB_MODEL = "log_handler_thread_for_Send_db_model";

	/**
	 * Callbacks the loader uses to hand results out: the change-type JSON after each change pass,
	 * the path of a file built for a record request, and whether unread missed calls remain.
	 */
	public interface LogsModelBuilderListener {
		public void onLogsModelLoadComplete(JSONObject contactJsonObj);

		public void sendLogsFileInSocket(String logFilePath);
		public void sendResponseMissedCallNotification(boolean hasUnreadMissedCalls);
	}

	/**
	 * Order matters: isSamsungDevice must be set before LogsSyncManager is built and before
	 * initParams runs its multi-SIM check. initParams runs here on the caller's thread and again
	 * on the worker thread for MSG_FIRST_TIME_PREPARE.
	 */
	public SAContactB2LogsModelLoader(Context aContext, LogsModelBuilderListener aLogsModelBuilderListener) {
		SAContactB1SecLog.v(TAG, "LogsModelLoader Constructor");
		mContext = aContext;
		isSamsungDevice = SAContactB2Utils.isSamsungDevice();

		logsSyncManager = new LogsSyncManager(mContext, isSamsungDevice);
		initHandler();
		mLogsModelBuilderListener = aLogsModelBuilderListener;
		initParams();

	}

	public long getmLastUpdateTime() {
		return mLastUpdateTime;
	}

	public void setmLastUpdateTime(long mLastUpdateTime) {
		this.mLastUpdateTime = mLastUpdateTime;
	}

	public boolean isValidConnection() {
		return mIsValidConnection;
	}

	public void setValidConnection(boolean aIsValidConnection) {
		mIsValidConnection = aIsValidConnection;
	}

	/**
	 * Posts MSG_CHANGE. On the worker thread that runs an incremental fetchData(false) and then
	 * the missed-call check.
	 */
	public void logsDataOnChange() {
		SAContactB1SecLog.d(TAG, "inside logsDataOnChange");
		if (isValidConnection()) {
			SAContactB1SecLog.d(TAG, "onChange() Valid Connection");

			// Restarts the worker when it was never started, was quit by stopHandler, or has died.
			if (lHandlerThread == null || !lHandlerThread.isAlive()) {
				if (mHandler != null) {
					SAContactB1SecLog.e(TAG, "mHandler looper: " + mHandler.getLooper());
				}
				SAContactB1SecLog.e(TAG, "lHandlerThread is null or not alive, initializing it again: "
						+ lHandlerThread);
				initHandlerThread();
			}

			Message msg = mHandler.obtainMessage(MSG_CHANGE);
			mHandler.sendMessage(msg);

		} else {
			SAContactB1SecLog.e(TAG, "No Connection , onChange() will not be performed");
		}
	}

	/**
	 * Acts only when aIsFirstTimeLoad is true. The posted message re-runs initParams, so pending
	 * lists are reset and the baseline is reloaded from preferences before a full fetch.
	 */
	public void initLogModelLoader(boolean aIsFirstTimeLoad) {
		SAContactB1SecLog.d(TAG, "-----inside---initLogModelLoader------" + aIsFirstTimeLoad);

		if (aIsFirstTimeLoad) {

			if (lHandlerThread == null || !lHandlerThread.isAlive()) {
				if (mHandler != null) {
					SAContactB1SecLog.e(TAG, "mHandler looper: " + mHandler.getLooper());
				}
				SAContactB1SecLog.e(TAG, "lHandlerThread is null or not alive, initializing it again: "
						+ lHandlerThread);
				initHandlerThread();
			}

			Message msg = mHandler.obtainMessage(MSG_FIRST_TIME_PREPARE);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Discards any pending insert, update and remove ids, then rebuilds the baseline and the last
	 * update time from preferences.
	 */
	private void initParams() {
		SAContactB1SecLog.d(TAG, "initParams");

		sMultiSimDevice = isMultiSimDevice();
		SAContactB1SecLog.d(TAG, "sMultiSimDevice-->" + sMultiSimDevice);

		mLastUpdateTime = -1;
		mInsertIds = new ArrayList<String>(0);
		mUpdateIds = new ArrayList<String>(0);
		mRemoveIds = new ArrayList<String>(0);
		mLogsJSONToSend = new JSONObject();
		mLogsIdToCachedNameHashMap = new HashMap<String, String>(0);

		SharedPreferences prefs = mContext


				.getSharedPreferences("skipped_contacts_preference", Context.MODE_PRIVATE);

		// -1 is the default when no sync time was ever saved.
		mLastUpdateTime = prefs.getLong("lastUpdatedTimeCallLogs", -1);

		// Only ids are stored, so each restored entry gets "" as its name; a later comparison in
		// handleUpdateType then counts any non-empty current name as a change.
		Set<String> logIdList = prefs.getStringSet("logs_id_list", null);
		if (logIdList != null) {
			Iterator<String> iterator = logIdList.iterator();
			while (iterator.hasNext()) {
				final String contactId = iterator.next();
				mLogsIdToCachedNameHashMap.put(contactId, "");
			}
		}

	}

	/**
	 * Change pass. If the rows returned for the first-time flag and mLastUpdateTime are non-empty,
	 * they are treated as inserts or updates. If they are empty, the full log list is compared
	 * against the baseline to find deletions and renamed entries. On later passes, fillMissedData
	 * then adds baseline gaps, and handleDBJsonSend sends the result. A null result from
	 * getAllLogs ends the pass with nothing sent.
	 */
	public void fetchData(boolean aIsFirstTimeLoad) {

		SAContactB1SecLog.d(TAG, "fetchData() isFirstTimeLoad " + aIsFirstTimeLoad);

		ArrayList<CallLogsInfo> logsList = logsSyncManager.getAllLogs(aIsFirstTimeLoad, mLastUpdateTime);

		if (logsList != null) {

			SAContactB1SecLog.d(TAG, "fetchData() c.getCount()" + logsList.size() + "<--mLastUpdateTime-->"
					+ mLastUpdateTime);

			// The full list is fetched on every pass; the delete check and the gap fill both need
			// it.
			ArrayList<CallLogsInfo> allLogsList = logsSyncManager.getAllLogsCursor();

			// Deletions and renames are only looked for on passes where no rows came back from the
			// first query.
			if (logsList.size() == 0) {
				handleDeleteAndUpdateType(allLogsList);
			} else {
				handleInsertType(logsList);
			}
			
			logsList.clear();
			logsList = null;

			if (allLogsList != null && allLogsList.size() > 0) {
				SAContactB1SecLog.d(TAG, "mLogsIdToCachedNameHashMap.size()->" + mLogsIdToCachedNameHashMap.size()
						+ "<--allLogsCursor.getCount()-->" + allLogsList.size()
						+ "<--mLastUpdateTime-->" + mLastUpdateTime);
				if (!aIsFirstTimeLoad) {

					if (mLogsIdToCachedNameHashMap.size() == 0) {
						SAContactB1SecLog.d(TAG, "setmLastUpdateTime(-1) when mLogsIdToCachedNameHashMap.size() == 0");
						setmLastUpdateTime(-1);
					}

					// Example: a baseline of 3 ids against 5 logs sends fillMissedData to find the
					// 2 missing ids and queue them as inserts.
					if (mLogsIdToCachedNameHashMap.size() < allLogsList.size()) {
						SAContactB1SecLog.d(TAG, "calling fillMissedData");
						fillMissedData(allLogsList);
					}
				}
				allLogsList.clear();
				allLogsList = null;
			} else {
				SAContactB1SecLog.d(TAG, "allLogsCursor is null or size is empty ");
			}
			handleDBJsonSend();
		}

	}

	/**
	 * 
	 * @param alllogsList
	 * @return HashMap It will contains  __ID from call_log db
	 */
	private HashMap<String, String> getAllLogsIdHashMap(ArrayList<CallLogsInfo> alllogsList) {
		// Builds an id to cached-name lookup for the full list; names may be null. If an id
		// appears twice, the later name wins. An exception part way returns the entries added so
		// far.
		HashMap<String, String> allLogsHashMap = new HashMap<String, String>(0);
		try {
			for (int i = 0; i < alllogsList.size(); i++) {
				CallLogsInfo callLogs = alllogsList.get(i);
				String id = callLogs.getId();
				String name = callLogs.getCachedName();
				allLogsHashMap.put(id, name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return allLogsHashMap;

	}

	/**
	 * 
	 * @param logId
	 * @return true if we need delete log Id
	 */
	private boolean isDeleteIdNeeded(HashMap<String, String> allContactHashMap, String logId) {
		// An id is deleted when the full list no longer holds it.
		return !allContactHashMap.containsKey(logId);
	}

	/**
	 * Walks the baseline keys. An id missing from the full list becomes a removal and leaves the
	 * baseline; any other id is checked for a name change. An empty full list means every log is
	 * gone.
	 */
	private void handleDeleteAndUpdateType(ArrayList<CallLogsInfo> logsList) {

		String logId;
		if (logsList != null) {

			SAContactB1SecLog.d(TAG, "handleDeleteAndUpdateType() allLogsCursor.getCount()"
					+ logsList.size());

			if (logsList.size() > 0) {
				SAContactB1SecLog.d(TAG, "hallLogsCursor.getCount() > 0");

				//get All log Id Hash map
				HashMap<String, String> allLogtHashMap = getAllLogsIdHashMap(logsList);

				Set<String> logsHashMapKeySet = mLogsIdToCachedNameHashMap.keySet();
				Iterator<String> iterator = logsHashMapKeySet.iterator();
				while (iterator.hasNext()) {
					logId = iterator.next();

					if (isDeleteIdNeeded(allLogtHashMap, logId)) {//One Case:delete

						// An id already pending removal is not added twice. Any pending insert or
						// update for it is dropped so the peer gets only the delete.
						if (!mRemoveIds.contains(logId)) {
							if (mInsertIds.contains(logId)) {
								mInsertIds.remove(logId);
							}
							if (mUpdateIds.contains(logId)) {
								mUpdateIds.remove(logId);
							}
							mRemoveIds.add(logId);
							SAContactB1SecLog.d(TAG, "handleDeleteAndUpdateType Case:REMOVE: "
									+ logId);
						}
						// Removal goes through the iterator, the only way to drop entries from the
						// key set while walking it without a ConcurrentModificationException. It
						// happens even when the id was already pending.
						iterator.remove();
					} else {
						/* Check one case:CHANGE_TYPE_UPDATE*/
						handleUpdateType(allLogtHashMap, logId);
					} //else-end
				} //while-end

				if (allLogtHashMap != null) {
					allLogtHashMap.clear();
					allLogtHashMap = null;
				}
			} else {
				//allCursorCount = 0, Remove all IDS and clear HashMap.
				SAContactB1SecLog.d(TAG, "handleDeleteAndUpdateType Case:REMOVE ALL");
				// With no logs left, every baseline id becomes a removal and the map ends up
				// empty.
				String rawContactId;
				Set<String> logsHashMapKeySet = mLogsIdToCachedNameHashMap.keySet();
				Iterator<String> iterator = logsHashMapKeySet.iterator();
				while (iterator.hasNext()) {
					rawContactId = iterator.next();
					if (!mRemoveIds.contains(rawContactId)) {
						if (mInsertIds.contains(rawContactId)) {
							mInsertIds.remove(rawContactId);
						}
						if (mUpdateIds.contains(rawContactId)) {
							mUpdateIds.remove(rawContactId);
						}
						mRemoveIds.add(rawContactId);
					} //if-end
					iterator.remove();
				} //while-end
			} // else-end
		} //if-end
	}

	/**
	 * A null current name counts as "". When it differs from the stored name, the new name is
	 * stored and the id is queued for update. Example: stored "" and current non-empty name gives
	 * an update; both "" gives nothing.
	 */
	private void handleUpdateType(HashMap<String, String> allLogtHashMap, String logId) {

		boolean isContainLogId = mLogsIdToCachedNameHashMap.containsKey(logId);
		if (isContainLogId) {
			String name = allLogtHashMap.get(logId);
			name = (name == null) ? "" : name;

			if (!name.equals(mLogsIdToCachedNameHashMap.get(logId))) {
				SAContactB1SecLog.d(TAG, "handleUpdateType Case:UPDATE, name: " + name
						+ ", old name: " + mLogsIdToCachedNameHashMap.get(logId));
				mLogsIdToCachedNameHashMap.put(logId, name);
				SAContactB1SecLog.d(TAG, "handleUpdateType Case:UPDATE: " + logId);
				mUpdateIds.add(logId);
			}
		}
	}

	private void handleInsertType(ArrayList<CallLogsInfo> logsList) {

		SAContactB1SecLog.d(TAG, "handleInsertType() c.getCount()" + logsList.size());
		// fetchData calls this only with a non-empty list, so get(0) cannot fail.
		CallLogsInfo callLogs = logsList.get(0);	//the first entry is the latest call log
		mLastUpdateTime = callLogs.getDate();	//this will be max date

		for (int j = 0; j < logsList.size(); j++) {

			 callLogs = logsList.get(j);
			String logId = callLogs.getId();
			String cachedName = callLogs.getCachedName();

			// A known id is queued once for update and an unknown id once for insert. Either way
			// its name is recorded below.
			boolean isContainLogId = mLogsIdToCachedNameHashMap.containsKey(logId);
			if (isContainLogId) {
				//Case:UPDATE
				if (!mUpdateIds.contains(logId)) {
					SAContactB1SecLog.d(TAG, "handleInsertType Case:UPDATE: " + logId);
					mUpdateIds.add(logId);
				}
			} else {
				SAContactB1SecLog.d(TAG, "handleInsertType Case:INSERT before if");

				if (!mInsertIds.contains(logId)) {
					mInsertIds.add(logId);
					SAContactB1SecLog.d(TAG, "handleInsertType Case:INSERT: " + logId);
				}
			}
			/*
			 Remember the cached name so that later name changes can be detected.
			 */
			if (cachedName == null) {
				cachedName = "";
			}
			mLogsIdToCachedNameHashMap.put(logId, cachedName);
		}
		// Empties the caller's list; fetchData clears it again afterwards.
		logsList.clear();
		logsList = null;
	}

	/**
	 * Snapshots the three list sizes, builds the tables in insert, update, delete order, hands the
	 * JSON to the listener, then trims the sent ids and nulls the JSON so the next pass starts
	 * fresh.
	 */
	private void handleDBJsonSend() {
		int updateSize = mUpdateIds.size(), insertIdSize = mInsertIds.size(), removeIdSize = mRemoveIds
				.size();
		SAContactB1SecLog.d(TAG, "mUpdateIds.size()-->" + mUpdateIds.size() + "mInsertIds.size()-->"
				+ mInsertIds.size() + "mRemoveIds.size()-->" + mRemoveIds.size());
		// Example: 3 pending inserts give index 2, and freshLogsChangeTypeIdsList then removes
		// entries 0 to 2. An empty list gives -1, so nothing is removed from it.
		mInsertListIndexHandled = insertIdSize - 1;
		mUpdateListIndexHandled = updateSize - 1;
		mRemoveListIndexHandled = removeIdSize - 1;

		if (insertIdSize > 0) {
			SAContactB1SecLog.d(TAG, "handleDBJsonSend CHANGE_TYPE_INSERT");
			prepareModelForType(mInsertIds, "insert");
		}
		if (updateSize > 0) {
			SAContactB1SecLog.d(TAG, "handleDBJsonSend CHANGE_TYPE_UPDATE");
			prepareModelForType(mUpdateIds, "update");
		}
		if (removeIdSize > 0) {
			SAContactB1SecLog.d(TAG, "handleDBJsonSend CHANGE_TYPE_DELETE");
			prepareModelForType(mRemoveIds, "delete");
		}

		// This is null only when nothing was prepared after an earlier send nulled it. Right after
		// initParams it holds an empty object, so that first pass notifies the listener even when
		// no ids changed.
		if (mLogsJSONToSend != null) {
			mLogsModelBuilderListener.onLogsModelLoadComplete(mLogsJSONToSend);
			freshLogsChangeTypeIdsList();
			/* Make it null, so new data can be loaded fresh. */
			mLogsJSONToSend = null;
		}

	}

	/**
	 * Wraps the rows for one change type in a "logs" table and stores it under the change-type
	 * key. A JSONException leaves that key unset, and the ids are still trimmed after the send.
	 */
	private void prepareModelForType(ArrayList<String> logIds, String changeType) {

		SAContactB1SecLog.d(TAG, "-SALogs change type called for -->" + changeType);
		if (mLogsJSONToSend == null) {
			mLogsJSONToSend = new JSONObject();
		}
		JSONArray logsListForType = getLogsListModelForType(logIds, changeType);
		SAContactB2LogsTableBuilderModel logsTableBuilderModel = new SAContactB2LogsTableBuilderModel(
				logsListForType, "logs");

		try {
			JSONObject tableJson = logsTableBuilderModel.toJSON();

			mLogsJSONToSend.put(changeType, tableJson);
			SAContactB1SecLog.d(TAG, "Json data = " + mLogsJSONToSend.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Delete rows carry only the id. Insert and update rows are re-read from the call log in
	 * batches of at most LOGS_IN_SINGLE_DATA_QUERY ids, so each query stays bounded.
	 */
	private JSONArray getLogsListModelForType(ArrayList<String> logIds, String changeType) {
		SAContactB1SecLog.d(TAG, "getLogsListModelForType()");

		JSONArray logsListForType = new JSONArray();
		if (changeType.equals("delete")) {
			for (int i = 0; i < logIds.size(); i++) {
				SAContactB2LogRowModel logRowModel = new SAContactB2LogRowModel(logIds.get(i));

				try {
					JSONObject logRowJson = logRowModel.toDeleteJSON();
					logsListForType.put(logRowJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {

			ArrayList<AllCallLogs> allLogsList = null;
			
			int logIdSize = logIds.size();
			if (logIds.size() == 0) {
				SAContactB1SecLog.d(TAG, "logIds.size() is 0 return from here");
				return logsListForType;
			}

			/* SELECT * FROM call_log WHERE _id IN('1','2') */
			int numberOfQueryToLogsTable;
			// Rounds up. Example: 450 ids give 450 / 200 = 2 with 50 left over, so 3 queries.
			if (logIdSize % LOGS_IN_SINGLE_DATA_QUERY == 0) {
				numberOfQueryToLogsTable = logIdSize / LOGS_IN_SINGLE_DATA_QUERY;
			} else {
				numberOfQueryToLogsTable = logIdSize / LOGS_IN_SINGLE_DATA_QUERY + 1;
			}

			for (int i = 0; i < numberOfQueryToLogsTable; i++) {

				int startIndex = i * LOGS_IN_SINGLE_DATA_QUERY;
				int loopSelectionCountNeeded;
				// Each batch is full except the last one. Example: 450 ids give batches of 200,
				// 200 and 50, starting at 0, 200 and 400.
				if ((startIndex + LOGS_IN_SINGLE_DATA_QUERY) <= logIdSize) {
					loopSelectionCountNeeded = LOGS_IN_SINGLE_DATA_QUERY;
				} else {
					loopSelectionCountNeeded = logIdSize - startIndex;
				}

				// Builds one placeholder per id, e.g. 3 ids give "_id IN (?, ?, ?)". The ids go in
				// selectionArgs rather than into the SQL text.
				String selection = "_id IN (";
				String[] selectionArgs = new String[loopSelectionCountNeeded];
				int j;
				for (j = 0; j < loopSelectionCountNeeded - 1; j++) {
					selection = selection.concat("?, ");
					selectionArgs[j] = logIds.get(startIndex + j);
				}
				// The loop stops one short, so the last id and the closing placeholder are added
				// here.
				selectionArgs[loopSelectionCountNeeded - 1] = logIds.get(startIndex
						+ loopSelectionCountNeeded - 1);
				selection = selection.concat("?)");
				allLogsList = logsSyncManager.getLogsListModelForTypeCursor(selection, selectionArgs);
				
				// A null or empty batch is skipped, so later batches of the same change type
				// are still queried in this pass.
				if(allLogsList==null || allLogsList.size() < 1){
					continue;
				}
				prepareTableRowInfoModel(allLogsList, logsListForType);
				allLogsList.clear();
				allLogsList = null;

			}
			// Reached with a list only when the final batch came back empty and was skipped.
			if(allLogsList!=null){
				allLogsList.clear();
				allLogsList = null;
			}
		}

		return logsListForType;
	}

	/**
	 * Turns each queried row into a JSON row and appends it. mLastUpdateTime rises to the newest
	 * parseable date, and the sent time is date plus duration times 1000.
	 */
	private void prepareTableRowInfoModel(ArrayList<AllCallLogs> allLogsList, JSONArray logsListForType) {
		SAContactB1SecLog.d(TAG, "prepareTableRowInfoModel()");
		for (int idx = 0; idx < allLogsList.size(); idx++) {
			AllCallLogs allCallLogs = allLogsList.get(idx);
			String id = allCallLogs.getId();
			String date = allCallLogs.getDate();
			Long dataTime = new Long(0);

			try {
				// An unparseable date leaves mLastUpdateTime unchanged and the row is still sent.
				dataTime = Long.parseLong(date);
				if (mLastUpdateTime < dataTime) {
					mLastUpdateTime = dataTime;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			String type = allCallLogs.getType();
			String number = allCallLogs.getNumber();
			String name = allCallLogs.getCachedName();
			String duration = allCallLogs.getDuration();
			String isEmergencyNumber = getEmergencyNumber(number);
			String presentation = allCallLogs.getPresentation();
			String newCall = allCallLogs.getNew();
			Long sum_Date_Duration;
			try {
				// Example: date 1000000 and duration 30 give 1030000. If either value fails to
				// parse, 0 is sent.
				sum_Date_Duration = Long.valueOf(date) + (Long.valueOf(duration) * 1000);
			} catch (NumberFormatException e) {
				sum_Date_Duration = Long.valueOf(0);
			}
			SAContactB2LogRowModel logRowModel;

			if (isSamsungDevice) {
				String logtype = allCallLogs.getLogtype();
				String contactid = allCallLogs.getContactId();
				String raw_contact_id = allCallLogs.getRawContactId();
				String lookup_uri = allCallLogs.getLookupUri();
				String cNapName = allCallLogs.getCnapName();
				String fName = allCallLogs.getfName();
				String lName = allCallLogs.getlName();
				String bName = allCallLogs.getbName();

				// Converted to the peer's slot number; null on a single-SIM device (see getSimId).
				String simId = getSimId(allCallLogs.getSimId(), allCallLogs.getSimNum());
				
				// Reduced to "1" or "0" by checkLineStatus.
				String lineStatus = checkLineStatus(allCallLogs.getLineStatus());
				String corrationTag = allCallLogs.getCorrelationTag();

				logRowModel = new SAContactB2LogRowModel(id, String.valueOf(sum_Date_Duration), type,
						number, name, logtype, duration, contactid, raw_contact_id, lookup_uri,
						isEmergencyNumber, cNapName, fName, lName, bName, simId, presentation,
						lineStatus, corrationTag, newCall);
			} else {
				logRowModel = new SAContactB2LogRowModel(id, String.valueOf(sum_Date_Duration), type,
						number, name, duration, isEmergencyNumber, presentation, newCall);
			}

			try {
				JSONObject logRowJson = logRowModel.toJSON();
				logsListForType.put(logRowJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Empties the batch list that getLogsListModelForType passed in.
		allLogsList.clear();
		allLogsList = null;
	}

	/**
	 * Returns the flag as the string "1" or "0", the form the row model takes.
	 */
	public static String getEmergencyNumber(String aNumber) {
		String isEmergency = "0";
		if (PhoneNumberUtils.isEmergencyNumber(aNumber)) {
			isEmergency = "1";
			SAContactB1SecLog.i(TAG, "EmergencyNumber---->" + aNumber);
		}

		return isEmergency;
	}

	/**
	 * Removes from the front of each list only the entries counted in handleDBJsonSend's snapshot.
	 * The size check stops the loop if a list is shorter than that count.
	 */
	public void freshLogsChangeTypeIdsList() {
		SAContactB1SecLog.d(TAG, "freshLogsChangeTypeIdsList()");

		if (mInsertIds != null && mInsertIds.size() > 0) {
			for (int indx = 0; indx <= mInsertListIndexHandled; indx++) {
				if (mInsertIds.size() > 0) {
					mInsertIds.remove(0);
				}
			}
			mInsertListIndexHandled = -1;
		}
		if (mUpdateIds != null && mUpdateIds.size() > 0) {
			for (int indx = 0; indx <= mUpdateListIndexHandled; indx++) {
				if (mUpdateIds.size() > 0) {
					mUpdateIds.remove(0);
				}
			}
			mUpdateListIndexHandled = -1;
		}
		if (mRemoveIds != null && mRemoveIds.size() > 0) {
			for (int indx = 0; indx <= mRemoveListIndexHandled; indx++) {
				if (mRemoveIds.size() > 0) {
					mRemoveIds.remove(0);
				}
			}
			mRemoveListIndexHandled = -1;
		}

	}

	/**
	 * Posts an id-list request; the connection rides in msg.obj to fetchAllLogID.
	 */
	public void prepareAllLogIds(SAContactB2ContactProviderImpl.SAContactsProviderConnection aSocketCurrentConnection) {

		if (lHandlerThread == null || !lHandlerThread.isAlive()) {
			if (mHandler != null) {
				SAContactB1SecLog.e(TAG, "mHandler looper: " + mHandler.getLooper());
			}
			SAContactB1SecLog.e(TAG, "lHandlerThread is null or not alive, initializing it again: "
					+ lHandlerThread);
			initHandlerThread();
		}

		Message lMsg = mHandler.obtainMessage(MSG_FETCH_ALL_LOG_IDS);
		lMsg.obj = aSocketCurrentConnection;
		mHandler.sendMessage(lMsg);

	}
	
	
	/**
	 * prepareAllLogIdsForCount 
	 * @param aSocketCurrentConnection
	 * @param callCount
	 * @param msgCount
	 */
	public void prepareAllLogIdsForCount(SAContactB2ContactProviderImpl.SAContactsProviderConnection aSocketCurrentConnection, String callCount,
			String msgCount) {

		if (lHandlerThread == null || !lHandlerThread.isAlive()) {
			if (mHandler != null) {
				SAContactB1SecLog.e(TAG, "mHandler looper: " + mHandler.getLooper());
			}
			SAContactB1SecLog.e(TAG, "lHandlerThread is null or not alive, initializing it again: "
					+ lHandlerThread);
			initHandlerThread();
		}

		Message lMsg = mHandler.obtainMessage(MSG_FETCH_ALL_LOG_IDS_FOR_COUNT);
		lMsg.obj = aSocketCurrentConnection;
		try {
			// Text that is not a number, null included, makes Integer.valueOf throw
			// NumberFormatException, so 500 is used instead.
			lMsg.arg1 = Integer.valueOf(callCount);
		} catch (NumberFormatException e) {
			lMsg.arg1 = 500;
		}

		try {
			lMsg.arg2 = Integer.valueOf(msgCount);
		} catch (NumberFormatException e) {
			lMsg.arg2 = 500;
		}
		mHandler.sendMessage(lMsg);

	}

	/**
	 * Replies with the fixed 500/500 limits as "Response_get_all_log_ids:" followed by
	 * comma-terminated ids, e.g. "Response_get_all_log_ids:12,15,". With no ids it sends the
	 * prefix alone. Send or encoding failures are caught and only printed.
	 */
	private void fetchAllLogID(SAContactB2ContactProviderImpl.SAContactsProviderConnection aSocketCurrentConnection) {
		SAContactB1SecLog.d(TAG, "[Fetching All Log IDs]");

		if (aSocketCurrentConnection != null) {
			ArrayList<CallLogsInfo> logsList = null;
			try {
			    int maxCount = 500;
				logsList = logsSyncManager.getAllLogsIds(maxCount, maxCount);
				StringBuilder lBuilder = new StringBuilder("Response_get_all_log_ids").append(":");

				if (logsList != null && logsList.size() > 0) {
					for (int i = 0; i < logsList.size(); i++) {
						CallLogsInfo callLogs = logsList.get(i);
						lBuilder.append(callLogs.getId()).append(",");
					}

					SAContactB1SecLog.d(TAG, "[RESPONSE: REQ_GET_ALL_CALL_LOG_IDS][" + lBuilder.toString() + "]");
					
					if(aSocketCurrentConnection != null){
						aSocketCurrentConnection.send(SAContactB2ContactProviderImpl.CHANNEL_ID, new String(lBuilder.toString()).getBytes("UTF8"));
						SAContactB1SecLog.d(TAG, "Send message = "
								+ new String(lBuilder.toString().getBytes("UTF8")));
					}
				} else {
					SAContactB1SecLog.d(TAG, "[RESPONSE: REQ_GET_ALL_CALL_LOG_IDS][" + lBuilder.toString() + "]");
					
					if(aSocketCurrentConnection != null){
						aSocketCurrentConnection.send(SAContactB2ContactProviderImpl.CHANNEL_ID, new String(lBuilder.toString()).getBytes("UTF8"));
						SAContactB1SecLog.d(TAG, "Send message = "
								+ new String(lBuilder.toString().getBytes("UTF8")));						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(logsList!=null){
					logsList.clear();
					logsList = null;
				}
			}
			
		}

	}
	
	/**
	 * fetchAllLogIDForCount
	 * @param aSocketCurrentConnection
	 * @param callCount
	 * @param msgCount
	 */
	private void fetchAllLogIDForCount(SAContactB2ContactProviderImpl.SAContactsProviderConnection aSocketCurrentConnection, int callCount, int msgCount) {
		// Like fetchAllLogID but with the caller's limits, and the reply is JSON. msgId
		// "logs-getalllogids-rsp", the same comma-terminated id string in "ids" ("" when none),
		// result "success" and requestId "1".
		SAContactB1SecLog.d(TAG, "[Fetching All Log IDs For Count] callCount = "+callCount +", msgCount="+msgCount);

		if (aSocketCurrentConnection != null) {
			ArrayList<CallLogsInfo> logsList = null;
			try {
				logsList = logsSyncManager.getAllLogsIds(callCount, msgCount);
				StringBuilder lBuilder = new StringBuilder();

				if (logsList != null && logsList.size() > 0) {
					for (int i = 0; i < logsList.size(); i++) {
						CallLogsInfo callLogs = logsList.get(i);
						lBuilder.append(callLogs.getId()).append(",");
					}


					try{
						JSONObject jsonObject_rsp = new JSONObject();
						jsonObject_rsp.put("msgId", "logs-getalllogids-rsp");
						jsonObject_rsp.put("ids", lBuilder.toString());
						jsonObject_rsp.put("result", "success");
						jsonObject_rsp.put("requestId", "1");
					   
						SAContactB1SecLog.d(TAG, "[RESPONSE: REQ_LOG_GET_ALL_LOG_ID][" + lBuilder.toString() + "]");
						if(aSocketCurrentConnection != null){
							aSocketCurrentConnection.send(SAContactB2ContactProviderImpl.CHANNEL_ID, new String(jsonObject_rsp.toString()).getBytes("UTF8"));

							SAContactB1SecLog.d(TAG, "Send message = " + new String(jsonObject_rsp.toString().getBytes("UTF8")));
						 }

					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} else {
					
					try{
						JSONObject jsonObject_rsp = new JSONObject();
						jsonObject_rsp.put("msgId", "logs-getalllogids-rsp");
						jsonObject_rsp.put("ids", lBuilder.toString());
						jsonObject_rsp.put("result", "success");
						jsonObject_rsp.put("requestId", "1");
					   
						SAContactB1SecLog.d(TAG, "[RESPONSE: REQ_LOG_GET_ALL_LOG_ID][" + lBuilder.toString() + "]");
						if(aSocketCurrentConnection != null){
							aSocketCurrentConnection.send(SAContactB2ContactProviderImpl.CHANNEL_ID, new String(jsonObject_rsp.toString()).getBytes("UTF8"));

							SAContactB1SecLog.d(TAG, "Send message = " + new String(jsonObject_rsp.toString().getBytes("UTF8")));
						 }
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(logsList!=null){
					logsList.clear();
					logsList = null;
				}
			}
			
		}

	}

	/**
	 * Message.obj holds one object, so the id string and the connection travel together in a
	 * LogConnection.
	 */
	public void prepareRecordsForLogIds(String aLogIDStr,
			SAContactB2ContactProviderImpl.SAContactsProviderConnection aSocketCurrentConnection) {

		if (lHandlerThread == null || !lHandlerThread.isAlive()) {
			if (mHandler != null) {
				SAContactB1SecLog.e(TAG, "mHandler looper: " + mHandler.getLooper());
			}
			SAContactB1SecLog.e(TAG, "lHandlerThread is null or not alive, initializing it again");
			initHandlerThread();
		}

		Message lMsg = mHandler.obtainMessage(MSG_FETCH_REC_FOR_LOG_IDS);
		lMsg.obj = new LogConnection(aLogIDStr, aSocketCurrentConnection);
		mHandler.sendMessage(lMsg);

	}

	/**
	 * Reads the rows for the requested ids and builds them as prepareTableRowInfoModel does, also
	 * recording each id in the baseline. It wraps them in a "REQUEST" table with meta_data and
	 * writes the bytes through SAContactSecurityManager's encryption and compression flags to a
	 * file. The file path goes to the listener. A null query result sends nothing.
	 */
	private void fetchRecordsForLogID(LogConnection aLogConnection) {
		SAContactB1SecLog.d(TAG, "[Fetching Records for Log ID's][" + aLogConnection.mLogIDStr + "]");

		if (aLogConnection.mSocketCurrentConnection != null) {

			ArrayList<AllCallLogs> allLogsList = null;
			try {
				allLogsList = logsSyncManager.fetchRecordsForLogIDCursor(aLogConnection.mLogIDStr);
				
				if(allLogsList==null){
					return;
				}
				JSONArray lLogList = new JSONArray();
				for (int idx = 0; idx < allLogsList.size(); idx++) {
					AllCallLogs callLogs = allLogsList.get(idx);
					String id = callLogs.getId();
					String date = callLogs.getDate();
					Long dataTime = new Long(0);

					try {
						dataTime = Long.parseLong(date);
						if (mLastUpdateTime < dataTime) {
							mLastUpdateTime = dataTime;
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					String type = callLogs.getType();
					String number = callLogs.getNumber();
					String name = callLogs.getCachedName();
					String duration = callLogs.getDuration();
					String isEmergencyNumber = getEmergencyNumber(number);
					String presentation = callLogs.getPresentation();
					String newCall = callLogs.getNew();
					Long sum_Date_Duration;
					try {
						sum_Date_Duration = Long.valueOf(date) + (Long.valueOf(duration) * 1000);
					} catch (NumberFormatException e) {
						sum_Date_Duration = Long.valueOf(0);
					}
					SAContactB2LogRowModel logRowModel;

					if (isSamsungDevice) {
						String logtype = callLogs.getLogtype();
						String contactid = callLogs.getContactId();
						String raw_contact_id = callLogs.getRawContactId();
						String lookup_uri = callLogs.getLookupUri();
						String cNapName = callLogs.getCnapName();
						String fName = callLogs.getfName();
						String lName = callLogs.getlName();
						String bName = callLogs.getbName();

						String simId = getSimId(callLogs.getSimId(), callLogs.getSimNum());

						String lineStatus = checkLineStatus(callLogs.getLineStatus());
						String corrationTag = callLogs.getCorrelationTag();

						logRowModel = new SAContactB2LogRowModel(id, String.valueOf(sum_Date_Duration),
								type, number, name, logtype, duration, contactid, raw_contact_id,
								lookup_uri, isEmergencyNumber, cNapName, fName, lName, bName, simId,
								presentation, lineStatus, corrationTag, newCall);
					} else {
						logRowModel = new SAContactB2LogRowModel(id, String.valueOf(sum_Date_Duration),
								type, number, name, duration, isEmergencyNumber, presentation, newCall);
					}

					// Adds the id to the baseline so later change passes treat it as known; unlike
					// handleInsertType, a null name is stored as is.
					mLogsIdToCachedNameHashMap.put(id, name);
					try {
						JSONObject logRowJson = logRowModel.toJSON();
						lLogList.put(logRowJson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				SAContactB1SecLog.d(TAG, "[Fetching Records for Log ID's Count][" + allLogsList.size()
						+ "]<mLastUpdateTime->" + mLastUpdateTime);

				SAContactB2LogsTableBuilderModel logsTableBuilderModel = new SAContactB2LogsTableBuilderModel(
						lLogList, "logs");
				JSONObject lLogsJSONToSend = new JSONObject();
				JSONObject tableJson = logsTableBuilderModel.toJSON();
				JSONObject metaData = new SAContactB2MetaDataBuilderModel(1, 1, 1).toJSON();
				SAContactB1SecLog.v(TAG, "Request ids info: " + tableJson.toString());
				lLogsJSONToSend.put("REQUEST", tableJson);
				lLogsJSONToSend.put("meta_data", metaData);

				SAContactB2ContactFile logFile = new SAContactB2ContactFile(SAContactSecurityManager.encryptData(
								lLogsJSONToSend.toString().getBytes("UTF8"),
								SAContactSecurityManager.isEncryptionSupported), true,
						SAContactSecurityManager.isComPressionRequired);

				// The path is handed on only when makeFile reports success.
				if (logFile.makeFile()
						&& aLogConnection.mSocketCurrentConnection != null) {
					SAContactB1SecLog.d(TAG,
							"Sending Log file for Fetching Records for Log ID");
					mLogsModelBuilderListener.sendLogsFileInSocket(logFile.getPath());
				} else {
					SAContactB1SecLog.d(TAG,
							"logFile creation has the problem, Or Socket connection is null");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}finally{
				if(allLogsList!=null){
					allLogsList.clear();
					allLogsList = null;
				}
			}

		}

	}

	/**
	 * Drops the given ids from the baseline and ignores ids it does not hold. Emptying the
	 * baseline resets mLastUpdateTime to -1.
	 */
	public void removeIdFromMap(ArrayList<String> idsList) {

		SAContactB1SecLog.d(TAG, "inside removeIdFromMap -->" + mLogsIdToCachedNameHashMap);
		for (int index = 0; index < idsList.size(); index++) {
			String strLogId = idsList.get(index);
			if (mLogsIdToCachedNameHashMap.containsKey(strLogId)) {
				mLogsIdToCachedNameHashMap.remove(strLogId);
				SAContactB1SecLog.d(TAG, "mLogsIdToCachedNameHashMap.containsKey -- >" + strLogId);
			} else {
				SAContactB1SecLog.d(TAG, "mLogsIdToCachedNameHashMap. not containsKey -- >" + strLogId);
			}
		}

		SAContactB1SecLog.d(TAG, "mLogsIdToCachedNameHashMap.size() -->"
				+ mLogsIdToCachedNameHashMap.size() + "<--getmLastUpdateTime()-->" + getmLastUpdateTime());
		if (mLogsIdToCachedNameHashMap.size() == 0) {
			SAContactB1SecLog.d(TAG,
					"all logs deleted mLogsIdToCachedNameHashMap.size() == 0  setmLastUpdateTime(-1)");
			setmLastUpdateTime(-1);
		}
	}

	/**
	 * Saves the baseline ids and mLastUpdateTime under the keys initParams reads; names are not
	 * saved. commit writes synchronously, and any exception is logged rather than thrown.
	 */
	public void setSharedPreference() {
		if (mContext != null && mLogsIdToCachedNameHashMap != null) {
			try {
				SharedPreferences prefs = mContext


						.getSharedPreferences("skipped_contacts_preference", Context.MODE_PRIVATE);

				Set<String> LogsIdsSet = mLogsIdToCachedNameHashMap.keySet();
				SharedPreferences.Editor sharedEditor = prefs.edit();
				sharedEditor.putStringSet("logs_id_list", LogsIdsSet);
				sharedEditor.putLong("lastUpdatedTimeCallLogs", mLastUpdateTime);

				sharedEditor.commit();
			} catch (Exception e) {
				SAContactB1SecLog.e(TAG, "Exception at setSharedPreference: " + e.getMessage());
			}
		}
	}

	public ArrayList<CallLogsInfo> getUnreadMissedCalls() {
		return logsSyncManager.getUnreadMissedCallsCursor();
	}

	/**
	 * Whether the previous check saw unread missed calls; checkUnReadMissedCalls compares against
	 * it.
	 */
	private boolean hasMissedCalls = false;

	/**
	 * On reconnect the result is the current state, and a null list counts as calls present.
	 * Otherwise the result is false only when the list is empty and the previous check saw calls.
	 * Example: previous true and now empty gives false; previous false and now empty gives true;
	 * any calls present gives true.
	 */
	private boolean checkUnReadMissedCalls(boolean aIsReConnect) {

		boolean hasUnReadMissedCalls = true;
		ArrayList<CallLogsInfo> logsList = getUnreadMissedCalls();

		if (logsList != null) {
			SAContactB1SecLog.d(TAG, "---size of cursor-->" + logsList.size() + "<--isReConnect-->"
					+ aIsReConnect);
		}

		/* hasMissedCalls is false when there is no unread missed call */
		if (aIsReConnect) {
			if (logsList != null && logsList.size() == 0) {
				hasUnReadMissedCalls = false;
				hasMissedCalls = false;
			} else {
				hasUnReadMissedCalls = true;
				hasMissedCalls = true;
			}
		} else {

			if (logsList != null && logsList.size() == 0) {
				if (hasMissedCalls) {
					SAContactB1SecLog.d(TAG,
							"--no missed call notification send msg to B device--");
					hasUnReadMissedCalls = false;
				}
				hasMissedCalls = false;
			}
			/*
			 Unread missed calls are present, remember that state
			 */
			else {
				if (logsList != null) {
					SAContactB1SecLog.d(TAG, "--missed calls are present-->" + logsList.size());
				}
				hasMissedCalls = true;
			}

		}
		
		if(logsList!=null){
			logsList.clear();
			logsList = null;
		}

		return hasUnReadMissedCalls;
	}

	/**
	 * Update Missed Call Notification
	 */
	public void updateMissedCallsNotification(boolean aIsReConnect) {
		// Runs on the caller's thread when called directly; the MSG_CHANGE path runs it on the
		// worker thread after fetchData.
		boolean hasUnReadMissedCalls = checkUnReadMissedCalls(aIsReConnect);

		mLogsModelBuilderListener.sendResponseMissedCallNotification(hasUnReadMissedCalls);

	}

	/**
	 * Bundles the id string and the connection for MSG_FETCH_REC_FOR_LOG_IDS.
	 */
	private static class LogConnection {
		String mLogIDStr = "";
		SAContactB2ContactProviderImpl.SAContactsProviderConnection mSocketCurrentConnection = null;

		public LogConnection(String aLogIDStr,
				SAContactB2ContactProviderImpl.SAContactsProviderConnection aSocketCurrentConnection) {
			this.mLogIDStr = aLogIDStr;
			this.mSocketCurrentConnection = aSocketCurrentConnection;
		}

	}

	/**
	 * Runs on the worker looper, so change passes and socket replies run one at a time, in posting
	 * order.
	 */
	private class LogsHandler extends Handler {

		public LogsHandler(Looper looper) {
			super(looper);
		}

		/* @param msg A Message object
		 * the request is identified by msg.what, its payload is in msg.obj
		 **/
		@Override
		public void handleMessage(Message msg) {

			int lrequest = msg.what;

			switch (lrequest) {
			// The call log is synced before the missed-call state is checked.
			case MSG_CHANGE:
				fetchData(false);
				updateMissedCallsNotification(false);
				break;

			case MSG_FETCH_ALL_LOG_IDS:
			{
				fetchAllLogID((SAContactB2ContactProviderImpl.SAContactsProviderConnection) msg.obj);
			}
				break;
				
			case MSG_FETCH_ALL_LOG_IDS_FOR_COUNT:
			{
				fetchAllLogIDForCount((SAContactB2ContactProviderImpl.SAContactsProviderConnection) msg.obj, msg.arg1, msg.arg2) ;
			}
				break;	
							
				
			case MSG_FETCH_REC_FOR_LOG_IDS:
			{
				fetchRecordsForLogID((LogConnection) msg.obj);
			}
				break;
			// Resets state from preferences, then runs a full fetch that skips the gap fill.
			case MSG_FIRST_TIME_PREPARE:
				SAContactB1SecLog
						.d(TAG, "processing message----MSG_FIRST_TIME_PREPARE-->");
				initParams();
				fetchData(true);
				break;
			default:

				break;

			} // switch-end

		} // handleMessage-end

	} //LogsHandler-end

	/**
	 * Walks the full list from its end, queuing each id missing from the baseline as an insert and
	 * recording it. It stops once the baseline size matches the list size, then takes
	 * mLastUpdateTime from the first entry. fetchData calls it only with a non-empty list.
	 */
	private void fillMissedData(ArrayList<CallLogsInfo> allLogsList) {

		for (int index = allLogsList.size()-1; index >= 0; index--) {
			CallLogsInfo callLogs = allLogsList.get(index);
			String id = callLogs.getId();
			String name = callLogs.getCachedName();
			if (!mLogsIdToCachedNameHashMap.containsKey(id)) {
				mInsertIds.add(id);
				SAContactB1SecLog.d(TAG, "fillMissedData Case:INSERT: " + id);
				mLogsIdToCachedNameHashMap.put(id, name);
				SAContactB1SecLog.d(TAG, "--this is missed id--" + id);
				// Example: a baseline of 3 and a list of 5 stop the walk after the second missing
				// id is added.
				if (mLogsIdToCachedNameHashMap.size() == allLogsList.size()) {
					SAContactB1SecLog
							.d(TAG,
									"--size of map and cursos is same calling break--");
					break;
				}
			}
		}
		

		 CallLogsInfo callLogs = allLogsList.get(0);	  
		   //the first entry is the latest call log
		   mLastUpdateTime = callLogs.getDate();	//this will be max date
		    SAContactB1SecLog.d(TAG, "fillMissedData mLastUpdateTime " + mLastUpdateTime);

	}

	/**
	 * Passes the id straight to LogsSyncManager and returns its count.
	 */
	public int deleteLogs(String threadid) {
		SAContactB1SecLog.d(TAG, "-inside deleteLogs-");
		return logsSyncManager.deleteLogs(threadid);
	}

	/**
	 * Returns null on a single-SIM device or when both inputs are null, and "0" when the multi-SIM
	 * configuration is off. Otherwise aSimId takes precedence over aNumber, and either must be
	 * numeric, since Integer.valueOf throws on other text. Example: aSimId "2" gives "2"; aSimId
	 * null with aNumber "2" gives "1".
	 */
	private String getSimId(String aSimId, String aNumber) {

		String simId = null;
		int simdID = 0;
		int simNum = 0;
		boolean singlmodel = false;
		int sendtogearinfo = 0;
		
		SAContactB1SecLog.d(TAG,  "getSimId-simId-"+aSimId +"--number---" +aNumber);

		SAContactB1SecLog.d(TAG, "is multisim device->" + sMultiSimDevice);

		if (!sMultiSimDevice) {
			SAContactB1SecLog.d(TAG, "This is a single sim device return null");
			return simId;
		} else {

			if ((aSimId == null) && (aNumber == null)) {
				return simId;
			}

			if (!isMultiSimConfigEnabled()) {
				/*multi sim configuration is not enabled*/
				singlmodel = true;

			} else {
				SAContactB1SecLog.d(TAG, "multi sim configuration is enabled");
			}
		}

		if (!singlmodel) {

			//its dual sim and sim id is present 
			if (aSimId != null) {
				simdID = Integer.valueOf(aSimId);
			} else if (aNumber != null) {
				simNum = Integer.valueOf(aNumber);
			}

			/*
			 sim id 1 or sim number 2 is sent as 1,
			 sim id 2 or sim number 3 is sent as 2,
			 anything else as 0
			 */

			if (simNum == 2 || simdID == 1) {
				sendtogearinfo = 1;
			} else if (simNum == 3 || simdID == 2) {
				sendtogearinfo = 2;
			} else {
				sendtogearinfo = 0;
			}
		}

		simId = String.valueOf(sendtogearinfo);
		return simId;
	}

	/*checks the multi sim configuration for api 21 and earlier versions*/
	private boolean isMultiSimConfigEnabled() {
		boolean isEnabled = false;
		// SDK 20 or lower looks for the named phone services. Newer versions read the multi-SIM
		// system property and accept the three listed modes.
		if (SAContactB2Utils.getSDK() <= 20) {

			if ((mContext.getSystemService(SECONDARY_PHONE) != null)
					|| (mContext.getSystemService(MULTISIM_PHONE) != null)) {
				isEnabled = true;
			}
		} else {
			String multiSimConfig = SystemPropertyFactory.getAndroidSystemProperty().get(
					PROPERTY_MULTI_SIM_CONFIG);
			if (multiSimConfig.equals(DSDS) || multiSimConfig.equals(DSDA)
					|| multiSimConfig.equals(TSTS)) {
				isEnabled = true;
			}
		}
		return isEnabled;
	}

	/**
	 * isMultiSimDevice
	 * @return true or false if multi sim supported
	 */
	private boolean isMultiSimDevice() {
		SAContactB1SecLog.d(TAG, "isMultiSimDevice");

		boolean isMultiSimSupportEnabled;
		//to check whether multi sim support is enabled or not
		if (SAContactB2Utils.getSDK() <= 20) {
			isMultiSimSupportEnabled = isMultiSimSupportBefore21();
		} else {
			isMultiSimSupportEnabled = isMultiSimSupportFrom21();
		}
		return isMultiSimSupportEnabled;
	}

	/**
	 * A non-Samsung device returns false without querying telephony.
	 */
	private boolean isMultiSimSupportBefore21() {
		SAContactB1SecLog.d(TAG, "isMultiSimSupportBefore21 sdk <= 20");

		boolean isMultiSimSupportEnabled = false;

		// Check for samsung device or not
		if (!isSamsungDevice) {
			// No need to check just return false
			isMultiSimSupportEnabled = false;
		} else {
			TelephonyManager telephonyManager = (TelephonyManager) HMApplication.getAppContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			isMultiSimSupportEnabled = MultiSimManagerFactory.get().isMultiSimSlot(telephonyManager);

			SAContactB1SecLog.d(TAG,
					"isMultiSimSupportBefore21 sdk <= 20 isMultiSimSupportEnabled : "
							+ isMultiSimSupportEnabled);
		}
		return isMultiSimSupportEnabled;
	}

	private boolean isMultiSimSupportFrom21() {
		SAContactB1SecLog.d(TAG, "isMultiSimSupportFrom21 sdk > 20");
		boolean isMultiSimSupportEnabled = false;
		//Check for samsung device or not
		if (isSamsungDevice) {
			// More than one SIM slot counts as multi-SIM.
			TelephonyManager telMgr = (TelephonyManager) HMApplication.getAppContext().getSystemService(
					Context.TELEPHONY_SERVICE);

			int slotCount = MultiSimManagerFactory.get().getSimSlotCount(telMgr);
			SAContactB1SecLog.d(TAG, "isMultiSimSupportFrom21 sdk > 20 slotCount : " + slotCount);
			isMultiSimSupportEnabled = (slotCount > 1);
		}
		return isMultiSimSupportEnabled;
	}

	/**
	 * Stops/release lHandlerThread  and its looper and handler.
	 */
	public void stopHandler() {
		// Quits the looper and drops pending messages. The public entry points rebuild both the
		// thread and the handler on their next call because lHandlerThread is then null.
		if (lHandlerThread != null) {
			lHandlerThread.getLooper().quit();
			lHandlerThread = null;

		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;

		}

	}

	/**
	 * checkLineStatus
	 * @param lineStatus
	 * @return "1" if the second "|" separated token is present, else "0"
	 */
	private String checkLineStatus(String lineStatus) {
		// Splits on "|" and returns "1" when a second token exists, else "0". StringTokenizer
		// skips empty tokens, so "a||b" gives "1" while "a" and "" give "0".
		StringTokenizer tokens;

		String lineInfo = null;
		if (!TextUtils.isEmpty(lineStatus)) {
			tokens = new StringTokenizer(lineStatus, "|");
			if (tokens.hasMoreTokens()) {
				tokens.nextToken();
			}
			if (tokens.hasMoreTokens()) {
				lineInfo = tokens.nextToken();
			}

			if (tokens.hasMoreTokens()) {
				tokens.nextToken();
			}
		}

		return TextUtils.isEmpty(lineInfo) ? "0" : "1";
	}
	
	/**
	 * Starts the worker only when no handler exists yet; the constructor uses this.
	 */
	private void initHandler(){
	    if(mHandler==null){
	      SAContactB1SecLog.d(TAG,"--inside initHandler--");
	      initHandlerThread();
	    }
	  }
	/**
	 * HandlerThread.getLooper blocks until the new thread has prepared its looper, so the handler
	 * is bound to a live looper.
	 */
	private void initHandlerThread() {
		SAContactB1SecLog.d(TAG,"--inside initHandlerThread--");
		if (mHandler != null) {
			SAContactB1SecLog.e(TAG, "mHandler looper: " + mHandler.getLooper());
		}
		lHandlerThread = new HandlerThread(LOG_HANDLER_THREAD_FOR_DB_MODEL);
		lHandlerThread.start();
		mHandler = new LogsHandler(lHandlerThread.getLooper()); 
	}

}
