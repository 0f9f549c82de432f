/*
 * Keeps a map from raw contact id to last known timestamp, saved in shared preferences, and
 * compares it with the phone's contacts or with a cache database to sort raw contacts into pending
 * insert, update and delete id lists. Change notices and the first load are posted as messages to
 * a private HandlerThread, whose handler runs handleFirstTimeModelPrepare, fetchData or
 * fetchDataFromSAContactsDB. handleDBJsonSend gives each non-empty list to a
 * SAContactB2ChangeTypeDataGenerator with this object as its listener, and
 * onChangeTypeLoadComplete merges the parts it receives and passes them to the
 * SAContactB2DBModelChangeListener. When the listener reports a finished transfer,
 * isDataModelFileTransferComplete drops the sent ids and queues inserted and updated ones for
 * photos, which startPhotoModelPrepare then builds. setSharedPreference must be called for the map
 * and timestamps to outlive the object.
 */
package com.samsung.accessory.goproviders.sacontact.backend;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2BuddyListModel;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2ChangeTypeBuilderModel;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2ChangeTypeModelListener;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2DBModelChangeListener;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2DataRowModel;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2MetaDataBuilderModel;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2ProfileTypeBuilderModel;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2RawContactEntity;
import com.samsung.accessory.goproviders.sacontact.db.SAContactDBManager;
import com.samsung.accessory.goproviders.sacontact.sdk.ContactSyncManager;
import com.samsung.accessory.goproviders.sacontact.sdk.datamodel.ContactsDataTimeStamp;
import com.samsung.accessory.goproviders.sacontact.sdk.datamodel.DataTableEntries;
import com.samsung.accessory.goproviders.sacontact.sdk.datamodel.ProfileData;
import com.samsung.accessory.goproviders.sacontact.sdk.datamodel.RawContactsData;
import com.samsung.accessory.goproviders.sacontact.sync.SAContactDBSyncManager;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB1SecLog;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2Constants;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2Utils;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SAContactB2ModelProvider implements
		SAContactB2ChangeTypeModelListener {
	/**
	 * Worker thread whose looper runs mHandler; it is created again by initHandlerThread whenever
	 * a caller finds it null or dead, for example after stopHandler.
	 */
	HandlerThread lHandlerThread;
	/**
	 * Gate for contactsDataOnChange and contactsSADataOnChange; while false their notices are
	 * dropped, not queued, so nothing runs until setValidConnection(true) is called.
	 */
	private boolean mIsValidConnection = false;
	
	/**
	 * Handed to every new SAContactB2PhotoGenerator and pushed into the current one by
	 * setSendChangedPhotoOnly.
	 */
	private boolean sendChangedPhotoOnly = false;
	
	public boolean isValidConnection() {
		return mIsValidConnection;
	}

	public void setValidConnection(boolean mValidConnection) {
		this.mIsValidConnection = mValidConnection;
	}
	/** The Constant NUMBER_OF_CONTACTS_TO_SEND_IN_ONE_FILE. */
	public static final int NUMBER_OF_CONTACTS_TO_SEND_IN_ONE_FILE = 1001;

	/** The Constant NUMBER_OF_CONTACTS_IN_FIRST_FILE. */
	private static final int NUMBER_OF_CONTACTS_IN_FIRST_FILE = 50;

	/** The m context. */
	private Context mContext;

	/** The Constant TAG. */
	private static final String TAG = "SAModelProvider";

	/** The m insert contact ids. */
	private ArrayList<String> mInsertContactIds;

	/** The m remove contact ids. */
	private ArrayList<String> mRemoveContactIds;

	/** The m update contact ids. */
	private ArrayList<String> mUpdateContactIds;

	/** The m last update time. */
	private long mLastUpdateTime;
	
	/** The m profile last update time. */
	private long mProfileLastUpdateTime;

	/** The creation time column name. */
	public static final String CREATION_TIME = "creation_time";

	/** The m raw contact id to creation time hash. */
	private HashMap<String, Long> mRawContactIdToCreationTimeHash;

	/** The m contact id to creation time hash map. */
	private HashMap<String, Long> mContactIdToCreationTimeHashMap;

	/** The m raw contact id display names. */
	private HashMap<String, String> mRawContactIdDisplayNames;

	/** The m db model change listener. */
	private SAContactB2DBModelChangeListener mDBModelChangeListener;

	/** The m json object to send. */
	private JSONObject mJSONObjectToSend;

	/** The m number of change type to handle. */
	private int mNumberOfChangeTypeToHandle;

	/** The m number of change type handle. */
	private int mNumberOfChangeTypeHandle;

	/** The m number of multiple files for a type. */
	private int mNumberOfMultipleFilesForAType;

	/** The m number of multiple files for type handled. */
	private int mNumberOfMultipleFilesForATypeHandled;

	/** The m is multiple file transfer in progress. */
	private boolean mIsMultipleFileTransferInProgress = false;

	/** The m insert list index handled. */
	private int mInsertListIndexHandled;

	/** The m update list index handled. */
	private int mUpdateListIndexHandled;

	/** The m remove list index handled. */
	private int mRemoveListIndexHandled;

	/** The contact ids whose photos are to be checked. */
	private ArrayList<String> mContactIdsToCheckForPhotos;

	/** The handler thread for db model. */
	private static final String HANDLER_THREAD_FOR_DB_MODEL = "handler_thread_for_Contact_Send_db_model";

	/** The handler. */
	private Handler mHandler;

	/** The message change. */
	private final int MSG_CHANGE = 0;

	/** The message resume sync. */
	private final int MSG_RESUME_SYNC = 1;

	/** The message first time prepare. */
	private final int MSG_FIRST_TIME_PREPARE = 2;

	/** The message SA change. */
	private final int MSG_SA_CHNAGE = 3;

	/** The m photo json object to send. */
	private JSONObject mPhotoJSONObjectToSend;

	/** The Table model builder. */
	SAContactB2PhotoGenerator tableModelBuilder;

	/** The contact sync manager. */
	ContactSyncManager contactSyncManager;

	/** The Contact db manager. */
	SAContactDBManager contactDBManager;

	/** The contact id and time stamp list of the last fetch. */
	private ArrayList<SAContactB2ContactIdTimeStampModel> ContactIdTimeStampModelList = new ArrayList<SAContactB2ContactIdTimeStampModel>();
	
	/**
	 * Together with isAndroidSdkBelow18, true selects the direct RawContacts query on
	 * creation_time; otherwise contact timestamps come from ContactSyncManager and raw contacts
	 * are looked up by contact id.
	 */
	private boolean isHostSamsung=true;
	
	/**
	 * Set from the constructor; only when both this and isHostSamsung are true is the
	 * creation_time path taken in every fetch method.
	 */
	boolean isAndroidSdkBelow18=true;
	/**
	 * The Class MapWrapper. Wrapper class to hashMap.
	 */
	class MapWrapper {

		/** The my map. */
		private HashMap<String, Long> myMap;

		/**
		 * Gets the my map.
		 * 
		 * @return the my map
		 */
		public HashMap<String, Long> getMyMap() {
			// Gson serializes the wrapper, so the map is stored as the JSON field myMap and read
			// back through the same class in initParams; the same map object is returned.
			return myMap;
		}

		/**
		 * Sets the my map.
		 * 
		 * @param myMap
		 *            the my map
		 */
		public void setMyMap(HashMap<String, Long> myMap) {
			// Keeps the reference it is given, so setSharedPreference serializes the live map at
			// the time of the call.
			this.myMap = myMap;
		}
	}

	/**
	 * The Class DBChangeHandler.
	 */
	private class DBChangeHandler extends Handler {

		/**
		 * Instantiates a new dB change handler.
		 * 
		 * @param looper
		 *            the looper
		 */
		public DBChangeHandler(Looper looper) {
			// Binding to the worker looper makes every handled message, and so every fetch and
			// send it triggers, run on that thread and one at a time in posting order.
			super(looper);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			SAContactB1SecLog.i(TAG, "DBChangeHandler handleMessage()");
			// The first load rebuilds all lists and reloads the saved map and timestamps before
			// comparing, so a first load started after reset or a change still begins from the
			// persisted state.
			if (MSG_FIRST_TIME_PREPARE == msg.what) {
				
				initParams();
				
				handleFirstTimeModelPrepare(true);

			} else if (msg.what == MSG_CHANGE) {
				// A plain change notice: not a first load, so no early batch of 50 inserts, and no
				// resume flag for the sync manager.
				fetchData(false,false);

			} else if (MSG_RESUME_SYNC == msg.what) {
				// Same as a change but resumeSync is true, which getAllContacts passes on to the
				// sync manager's fetch.
				fetchData(false,true);
			} else if (MSG_SA_CHNAGE == msg.what) {
				// Cache database changes go through the cache path, which compares cache rows
				// instead of querying the contacts provider.
				fetchDataFromSAContactsDB(false);
			}

		}
	}

	/**
	 * Instantiates a new SA contact model provider.
	 * 
	 * @param context
	 *            the context
	 * @param dbModelChangeListener
	 *            the SAContactDBModelChangeListener
	 */
	public SAContactB2ModelProvider(Context context, boolean isHostSamsung ,boolean isAndroidSdkBelow18,
			boolean sendChangedPhotoOnly,
			SAContactB2DBModelChangeListener dbModelChangeListener) {
		SAContactB1SecLog.v(TAG, "---SAModelProvider constructor--- "+"isHostSamsung->"+isHostSamsung);
		this.mContext = context;
		this.isHostSamsung=isHostSamsung;
		this.isAndroidSdkBelow18=isAndroidSdkBelow18;
		// The worker thread is started before the sync manager and state exist, so mHandler is
		// never null once construction ends.
		initHandler();
		/**
		 * Create the contact sync manager. It fetches all the required data
		 */
		contactSyncManager = new ContactSyncManager(mContext,this.isHostSamsung,this.isAndroidSdkBelow18);
		/**
		 * The cache DB manager.
		 */
		contactDBManager = SAContactDBManager.getInstance();

		// Initializing
		mDBModelChangeListener = dbModelChangeListener;

		// Needs mContext already set, because it reads the saved map and timestamps from shared
		// preferences.
		initParams();
		
		SAContactB1SecLog.d(TAG, "---SAContactB2ModelProvider constructor setSendChangedPhotoOnly---" + sendChangedPhotoOnly);
		// No photo generator exists yet at this point, so only the field is set.
		setSendChangedPhotoOnly(sendChangedPhotoOnly);
		
		

	}

	/**
	 * Posts a change or resume sync message to the db change handler thread,
	 * restarting the thread if needed.
	 */
	public void contactsDataOnChange(boolean isresume) {
		SAContactB1SecLog.i(TAG, "inside contactsDataOnChange");
		// Notices that arrive without a valid connection are lost; the next accepted notice still
		// compares against the full map, so changes are picked up then.
		if(isValidConnection()){
			SAContactB1SecLog.v(TAG, "Valid Connection, onChange()");
			// After stopHandler both the thread and mHandler are null; without recreating them
			// here the sendMessage below would fail with a null handler.
			if (lHandlerThread == null || !lHandlerThread.isAlive()) {
				if(mHandler!=null){
					SAContactB1SecLog.e(TAG, "mHandler looper: "+mHandler.getLooper());
				}
				SAContactB1SecLog.e(TAG, "lHandlerThread is null or not alive, initializing it again: "+lHandlerThread);
				/**
				 * Start the handler thread explicitly
				 */
				initHandlerThread();
			}
			// Chooses the resume message, which makes the fetch pass resumeSync=true to
			// ContactSyncManager.getAllContactsData.
			if(isresume){
				Message msg = mHandler.obtainMessage(MSG_RESUME_SYNC);
				mHandler.sendMessage(msg);
			}
			else{
				Message msg = mHandler.obtainMessage(MSG_CHANGE);
				mHandler.sendMessage(msg);
			}	
		}else{	
			SAContactB1SecLog.e(TAG, "No Connection , onChange() will not be performed");				
		}
	}
	
	public void contactsSADataOnChange() {
		SAContactB1SecLog.i(TAG, "inside contactsSADataOnChange");
		// Same gate and thread restart as contactsDataOnChange, but the message leads to
		// fetchDataFromSAContactsDB on the worker thread.
		if(isValidConnection()){
			SAContactB1SecLog.v(TAG, "Valid Connection, onChange()");
			if (lHandlerThread == null || !lHandlerThread.isAlive()) {
				if(mHandler!=null){
					SAContactB1SecLog.e(TAG, "mHandler looper: "+mHandler.getLooper());
				}
				SAContactB1SecLog.e(TAG, "lHandlerThread is null or not alive, initializing it again: "+lHandlerThread);
				/**
				 * Start the handler thread explicitly
				 */
				initHandlerThread();
			}
			Message msg = mHandler.obtainMessage(MSG_SA_CHNAGE);
			mHandler.sendMessage(msg);

		}else{	
			SAContactB1SecLog.e(TAG, "No Connection , onChange() will not be performed");				
		}
	}
	
	@SuppressWarnings("unchecked")
	public  JSONObject BuddyDataOnChange(Object obj){
		SAContactB1SecLog.i(TAG, "BuddyDataOnChange");
		// Runs on the caller's thread, not the worker; obj must be a SAContactB2BuddyListModel or
		// the cast throws ClassCastException.
		SAContactB2BuddyListModel buddylist = (SAContactB2BuddyListModel) obj;
		// Raw contacts for the buddy list's contact ids supply display names; a name already
		// stored for a raw contact id is kept and not overwritten.
		ArrayList<RawContactsData> rawContactList = getRawContactArrayListUsingContactId(buddylist.getContactsIdList());
		for(int i=0;i<rawContactList.size();i++){
			String mrawContactId = rawContactList.get(i).getRawContactId(); 
			String mDisplayName = rawContactList.get(i).getDisplayName();
			if(!mRawContactIdDisplayNames.containsKey(mrawContactId)){
				mRawContactIdDisplayNames.put(mrawContactId, mDisplayName);
			}
		}
		// The JSON is built right away with change type NONE, outside the insert/update/delete
		// counters used by handleDBJsonSend.
		SAContactB2ChangeTypeDataGenerator rawContactListModelBuilder = new SAContactB2ChangeTypeDataGenerator(buddylist.getRawContactIdArrayList(), "NONE");
		rawContactListModelBuilder.setRawContactIdDisplayNames(mRawContactIdDisplayNames);
		return rawContactListModelBuilder.getJsonInRawContactList(contactSyncManager);
	}

	/**
	 * Init contact model provider.
	 * 
	 * @param isFirstTimeLoad
	 *            the is first time load
	 */
	public void initContactModelProvider(boolean isFirstTimeLoad) {
		SAContactB1SecLog.d(TAG, "initContactModelProvider() isFirstTimeLoad:"+isFirstTimeLoad);
		// Only a first-time load does anything; with false the method returns without posting.
		if (isFirstTimeLoad) {
			if (lHandlerThread == null || !lHandlerThread.isAlive()) {
				if(mHandler!=null){
					SAContactB1SecLog.e(TAG, "mHandler looper: "+mHandler.getLooper());
				}
				SAContactB1SecLog.e(TAG, "lHandlerThread is null or not alive, initializing it again: "+lHandlerThread);
				/**
				 * Start the handler thread explicitly
				 */
				initHandlerThread();
			}
			// Posted rather than run directly so the first load runs on the worker thread like
			// every other fetch.
			Message msg = mHandler.obtainMessage(MSG_FIRST_TIME_PREPARE);
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * Save the map array list to shared preference.
	 */
	public void setSharedPreference() {
		// Nothing is saved unless both the context and the map exist; any failure is only logged,
		// so the saved state may stay at its previous values.
		if (null != mContext && null != mRawContactIdToCreationTimeHash) {
			try {
				SAContactB1SecLog.i(TAG, "setSharedPreference. model save");
				SharedPreferences lSharedPreferences = mContext
						.getSharedPreferences("skipped_contacts_preference",
								mContext.MODE_PRIVATE);
				// The map is wrapped so Gson writes it under myMap, the form initParams reads
				// back; the key names here must match those read in initParams.
				Gson gson = new Gson();
				SAContactB2ModelProvider.MapWrapper wrapperObject = new SAContactB2ModelProvider.MapWrapper();
				wrapperObject.setMyMap(mRawContactIdToCreationTimeHash);
				String mapString = gson.toJson(wrapperObject);
				SharedPreferences.Editor sharedEditor = lSharedPreferences
						.edit();
				sharedEditor.putString("raw_contact_list_sp", mapString);
				sharedEditor.putLong("lastUpdatedTime", mLastUpdateTime);
				sharedEditor.putLong("lastUpdatedTime_profile", mProfileLastUpdateTime);
				sharedEditor.putInt(
						"send-logfile-count",
						SAContactB1SecLog.sendLogCount);
				// commit writes synchronously on the calling thread; its boolean result is not
				// checked.
				sharedEditor.commit();
			} catch (Exception e) {
				SAContactB1SecLog.e(
						TAG,
						"Exception at saving shared preference: " + e.getMessage());
			}
		}
	}

	/**
	 * Inits the param. Initializing all the params
	 */
	@SuppressWarnings("unchecked")
	private void initParams() {
		// Every pending list and name map starts empty, and each handled index is -1, meaning no
		// entry of that list has been sent.
		SAContactB1SecLog.i(TAG, "initParams()");
		mInsertContactIds = new ArrayList<String>(0);

		mRemoveContactIds = new ArrayList<String>(0);

		mUpdateContactIds = new ArrayList<String>(0);

		mRawContactIdToCreationTimeHash = new HashMap<String, Long>(0);
		mContactIdToCreationTimeHashMap = new HashMap<String, Long>(0);

		mRawContactIdDisplayNames = new HashMap<String, String>(0);

		mInsertListIndexHandled = -1;

		mRemoveListIndexHandled = -1;

		mUpdateListIndexHandled = -1;

		mContactIdsToCheckForPhotos = new ArrayList<String>(0);

		SharedPreferences lSharedPreferences = mContext
				.getSharedPreferences("skipped_contacts_preference",
						mContext.MODE_PRIVATE);
		// Without a saved value the contact time starts at 0, and the profile time at -1, so in
		// fetchData a profile time of 0 still counts as newer (0 > -1) and the profile is sent
		// once.
		mLastUpdateTime = lSharedPreferences.getLong("lastUpdatedTime", 0);
		mProfileLastUpdateTime = lSharedPreferences.getLong("lastUpdatedTime_profile", -1);
		SAContactB1SecLog.v(TAG, "mLastUpdateTime: "+mLastUpdateTime);

		// When nothing was saved, or the JSON does not parse and JsonSyntaxException is caught,
		// the empty map created above is kept.
		String mapString = lSharedPreferences
				.getString("raw_contact_list_sp", "");
		Gson gson = new Gson();
		try {
			SAContactB2ModelProvider.MapWrapper mapWrapperObject = gson
					.fromJson(mapString,
							SAContactB2ModelProvider.MapWrapper.class);
			if ((mapWrapperObject != null)
					&& (mapWrapperObject.getMyMap() != null)) {
				mRawContactIdToCreationTimeHash = mapWrapperObject.getMyMap();

			}

		} catch (JsonSyntaxException e) {
			e.printStackTrace();

		}

		// Guards the later size checks and lookups, which assume the map is never null.
		if (mRawContactIdToCreationTimeHash == null) {
			mRawContactIdToCreationTimeHash = new HashMap<String, Long>();
		}
		SAContactB1SecLog.i(TAG, "init read");

		// Multi-file counters restart at zero so onChangeTypeLoadComplete does not count chunks
		// from an earlier run.
		mNumberOfMultipleFilesForAType = 0;

		mNumberOfMultipleFilesForATypeHandled = 0;
	}

	/**
	 * Reset the params
	 */
	public void reset() {
		// Clears lists, names and the id map but leaves both timestamps, the multi-file counters
		// and shared preferences untouched; with an empty map the next comparison treats every raw
		// contact as an insert and finds nothing to delete.
		SAContactB1SecLog.i(TAG, "reset()");
		mInsertContactIds = new ArrayList<String>(0);

		mRemoveContactIds = new ArrayList<String>(0);

		mUpdateContactIds = new ArrayList<String>(0);

		mRawContactIdToCreationTimeHash = new HashMap<String, Long>(0);
		mContactIdToCreationTimeHashMap = new HashMap<String, Long>(0);

		mRawContactIdDisplayNames = new HashMap<String, String>(0);

		mInsertListIndexHandled = -1;

		mRemoveListIndexHandled = -1;

		mUpdateListIndexHandled = -1;

		mContactIdsToCheckForPhotos = new ArrayList<String>(0);
	}

	/**
	 * Handle first time model prepare.
	 */
	private void handleFirstTimeModelPrepare(boolean isFirstTime) {
		SAContactB1SecLog.i(TAG, "handleFirstTimeModelPrepare()...");
		if (contactSyncManager != null) {
			// On a first load the profile is sent without comparing times, and the current profile
			// time is recorded so fetchData only resends it after a later change.
			long profileUpdateTime = contactSyncManager.getProfileUpdateTime();
			SAContactB1SecLog.i(TAG, "-----inside fetch data----- profileUpdateTime ="+profileUpdateTime);
			SAContactB1SecLog.i(TAG, "-----inside fetch data-----"+" need to profile update ");
			mProfileLastUpdateTime = profileUpdateTime;
			ArrayList<DataTableEntries> profileData = contactSyncManager.getData(null, null);//sending all profile data
			ProfileData strDisplayData = contactSyncManager.getProfileRepresentData();
			if (strDisplayData != null && profileData != null) {
				JSONObject jsonSendData = sendProfileData(profileData, strDisplayData);
				// Sent with an insert count of 0, since it carries profile data only.
				mDBModelChangeListener.onDataModelLoadComplete(jsonSendData, 0);
			}
		}
		ArrayList<SAContactB2RawContactEntity> cursor=null;
		//check if we support cache db or not if yes, fetch data from DB cache else from contact db
		if(SAContactB2Utils.isSupportCacheDB()){
			// The cache must be brought up to the contacts provider first; a creation time of 0
			// then reads every cache row.
			syncSAContactsDB();
			cursor = SAContactDBManager.getInstance().getRawContactsFromSAContactDB(0);
			// A null result ends the load here, so the listener gets no contact model for this
			// first load.
			if(cursor == null){
				return;
			}
			// With no contacts the listener still gets an insert object with count 0 and an empty
			// array, and the mark becomes the current time so later cache reads skip older rows.
			if (cursor.size() == 0) {
				mLastUpdateTime = System.currentTimeMillis();
				JSONObject jsonObjectForAChangeType=new JSONObject();
				JSONArray contactListJSONArray=new JSONArray();
				mJSONObjectToSend=new JSONObject();
				SAContactB1SecLog.i(TAG, "handleFirstTimeModelPrepare() Contact count = 0");				
				try {
					jsonObjectForAChangeType=new SAContactB2ChangeTypeBuilderModel(0, contactListJSONArray).toJSON();
					mJSONObjectToSend.put("insert", jsonObjectForAChangeType);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}								
				mDBModelChangeListener.onDataModelLoadComplete(mJSONObjectToSend, 0);
			} else {
				// The first row's creation time becomes the new mark for later cache reads; the
				// sort with isFirstTime true sends a first batch when 50 inserts are collected.
				mLastUpdateTime = cursor.get(0).getCreationTime();
				handleInsertAndUpdateTypeForDB(cursor,isFirstTime);
				// Recreates the worker thread if it was stopped while sorting, so later notices
				// can still be posted.
				if(lHandlerThread == null || !lHandlerThread.isAlive()) {
					if(mHandler!=null){
						SAContactB1SecLog.e(TAG, "mHandler looper: "+mHandler.getLooper());
					}
					SAContactB1SecLog.e(TAG, "lHandlerThread is null or not alive, initializing it again: "+lHandlerThread);
					/**
					 * Start the handler thread explicitly
					 */
					initHandlerThread();
				}
				// Sends what the early batch did not cover; lists stay pending until
				// isDataModelFileTransferComplete clears them.
				handleDBJsonSend();
			}
			SAContactB1SecLog.i(TAG,
					"handleFirstTimeModelPrepare() mLastUpdateTime="
							+ mLastUpdateTime);
			
		}else{
			String ids = null;		
			// With both flags set, all raw contacts with a phone or email row are read directly;
			// the -1 is ignored because updated is false.
			if(isHostSamsung && isAndroidSdkBelow18 && contactSyncManager!=null){
				cursor = getRawContactsList(false,-1);
			}else{
				// Otherwise every contact id from the sync manager is joined into an IN list, and
				// the same call refreshes ContactIdTimeStampModelList, which
				// handleInsertAndUpdateType reads next.
				ids = buildIdsString(getAllContacts(false,false));
				cursor = getRawContactsList(ids);
			}
		
		if(cursor!=null){
			// Same empty-contacts reply as the cache path, but mLastUpdateTime is not changed
			// here.
			if (cursor.size() == 0) {
				JSONObject jsonObjectForAChangeType=new JSONObject();
				JSONArray contactListJSONArray=new JSONArray();
				mJSONObjectToSend=new JSONObject();
				SAContactB1SecLog.i(TAG, "handleFirstTimeModelPrepare() Contact count = 0");				
				try {
					jsonObjectForAChangeType=new SAContactB2ChangeTypeBuilderModel(0, contactListJSONArray).toJSON();
					mJSONObjectToSend.put("insert", jsonObjectForAChangeType);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}								
				mDBModelChangeListener.onDataModelLoadComplete(mJSONObjectToSend, 0);
			}else{
				// The flags pick the sort that matches how the rows were fetched: creation_time
				// per raw contact, or contact timestamps from the sync manager.
				if(isHostSamsung && isAndroidSdkBelow18){
					handleInsertAndUpdateTypeSamsungDevices(cursor,isFirstTime,true);
				}else{
					handleInsertAndUpdateType(cursor,isFirstTime,true);
				}
				if(lHandlerThread == null || !lHandlerThread.isAlive()) {
					if(mHandler!=null){
						SAContactB1SecLog.e(TAG, "mHandler looper: "+mHandler.getLooper());
					}
					SAContactB1SecLog.e(TAG, "lHandlerThread is null or not alive, initializing it again: "+lHandlerThread);
					/**
					 * Start the handler thread explicitly
					 */
					initHandlerThread();
				}
				handleDBJsonSend();
			}
		 }
		}		
		// The row list is only local, so clearing it frees the entries once sorting and sending
		// are done.
		if (null != cursor) {			
			cursor.clear();
		}
	}

	/**
	 * Gets the all contacts.
	 * 
	 * @return the all contacts
	 */
	private ArrayList<SAContactB2ContactIdTimeStampModel> getAllContacts(boolean getUpdated,boolean resumeSync) {
		ArrayList<ContactsDataTimeStamp> fetchData = null;
		// A new list replaces the old one on each call, so only the latest fetch is seen by
		// handleInsertAndUpdateType, which reads its first entry.
		ContactIdTimeStampModelList= new ArrayList<SAContactB2ContactIdTimeStampModel>();
		// Fetch all contacts data.
		try {
			if(getUpdated){
				fetchData = contactSyncManager.getAllContactsData(getUpdated, mLastUpdateTime,resumeSync);
				// When an update fetch returns nothing but the sync manager reports a time other
				// than -1, that time becomes the mark, so the next update fetch starts from it
				// instead of the old value.
				if(fetchData!=null && fetchData.size()==0 && contactSyncManager.getmLastUpdateTime()!=-1){
					SAContactB1SecLog.i(TAG, "Updating the last update time, mLastUpdateTime:"+mLastUpdateTime+", new time: "+contactSyncManager.getmLastUpdateTime());
					mLastUpdateTime=contactSyncManager.getmLastUpdateTime();
				}
			}else{
				// getUpdated is false here, so the sync manager is asked for all contacts rather
				// than those after mLastUpdateTime.
				fetchData = contactSyncManager.getAllContactsData(getUpdated, mLastUpdateTime,resumeSync);
			}
			if (mContactIdToCreationTimeHashMap != null) {
				SAContactB1SecLog.i(TAG,
						"---inside getAllContacts Clearing mContactIdToCreationTimeHashMap---");
				// The contact timestamp map is rebuilt from this fetch only; entries for contacts
				// no longer returned disappear.
				mContactIdToCreationTimeHashMap.clear();
			} else {
				mContactIdToCreationTimeHashMap = new HashMap<String, Long>();
				SAContactB1SecLog
						.i(TAG,
								"---inside getAllContacts new initialization mContactIdToCreationTimeHashMap---");
			}
			if (null != fetchData && fetchData.size() > 0) {
				for (int i = 0; i < fetchData.size(); i++) {
					ContactsDataTimeStamp contactIdTimeStampModelData = fetchData.get(i);
					String contactId = contactIdTimeStampModelData.getContactId();
					long contactCreatedTime = contactIdTimeStampModelData
							.getUpdatedTimeStamp();
					// Each contact id is stored both in list order and in the map, so later code
					// can take the first timestamp or look one up by contact id.
					ContactIdTimeStampModelList.add(new SAContactB2ContactIdTimeStampModel(
							contactCreatedTime,contactId));
					mContactIdToCreationTimeHashMap.put(contactId,
							contactCreatedTime);
				}
			} else {
				SAContactB1SecLog.i(TAG,
						"allContactsList is null or empty:");
			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (ConcurrentModificationException ce) {
			SAContactB1SecLog
					.e(TAG,
							"---Concurrent exception inside getAllContacts : "
									+ ce.getMessage());
		} catch (Exception e) {
			SAContactB1SecLog.e(TAG,
					"---Exception inside getAllContacts : " + e.getMessage());
		} finally {
			// The sync manager's list is emptied after its values were copied into new models, so
			// the returned list does not depend on it.
			if (null != fetchData) {
				fetchData.clear();
			}
		}
		return ContactIdTimeStampModelList;
	}
	
	
	private ArrayList<SAContactB2RawContactEntity> getRawContactsList(boolean updated,long lastUpdateTime){
		// Reads non-deleted raw contacts whose contact has at least one phone or email row, using
		// the creation_time column that is not part of the public contract.
		ArrayList<SAContactB2RawContactEntity> rawContactsList= new ArrayList<SAContactB2RawContactEntity>();
     	final String[] projection = new String[] {
     			ContactsContract.RawContacts._ID,
     			ContactsContract.RawContacts.CONTACT_ID,
     			ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY,
     			CREATION_TIME
         };
		String selection = "deleted = 0"
		                + " AND " + ContactsContract.Data.CONTACT_ID + " IN " + "(SELECT " + ContactsContract.Data.CONTACT_ID + " FROM " + "view_data" + " WHERE " +
		                     ContactsContract.Data.MIMETYPE + " IN ('vnd.android.cursor.item/phone_v2', 'vnd.android.cursor.item/email_v2'))";
		
		 String[] selectionArgs = null;
         // Sorting newest first puts the latest creation_time at index 0, which
         // handleInsertAndUpdateTypeSamsungDevices takes as the new mark and the fill-missing code
         // walks in reverse.
         final String sortOrder = CREATION_TIME +" DESC";
         if(updated){
			 // The time is bound as a selection argument, so only raw contacts created strictly
			 // after it are returned.
			 selection=selection +" AND "+ CREATION_TIME +" > ?";
			 final String[] selectionArgs_ = { String.valueOf(lastUpdateTime) };
			 selectionArgs=selectionArgs_;
         }
         
         // Any query or column error is printed and the rows read so far are returned; the cursor
         // is always closed in finally.
         Cursor cursor=null;
         try {
			cursor = mContext.getContentResolver().query(
			        ContactsContract.RawContacts.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
			if(cursor!=null){
				SAContactB1SecLog.d(TAG, "raw_contacts count -->"+cursor.getCount());
		         while (cursor.moveToNext()) {
		        	// Retrieve the raw data for the current row
		 			String mrawContactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.RawContacts._ID));
		 			String mContactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.RawContacts.CONTACT_ID));
		 			String mDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY));
		 			long mCreationTime = cursor.getLong(cursor.getColumnIndexOrThrow(CREATION_TIME));
		 			rawContactsList.add(new SAContactB2RawContactEntity (mrawContactId,mContactId,mDisplayName,mCreationTime));
		         }
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor !=null){
				cursor.close();
			}
		}
		return rawContactsList;
	}

	/**
	 * contactIds must be a parenthesised comma list such as "(3,7,9)" from buildIdsString; it is
	 * joined into the selection text, not bound as arguments.
	 */
	private ArrayList<SAContactB2RawContactEntity> getRawContactsList(String contactIds){
		ArrayList<SAContactB2RawContactEntity> rawContactsList= new ArrayList<SAContactB2RawContactEntity>();
     	final String[] projection = new String[] {
         		ContactsContract.Data._ID,
         		ContactsContract.Data.DISPLAY_NAME_PRIMARY,
         		ContactsContract.RawContacts.CONTACT_ID,
         };
         
         // Only non-deleted raw contacts are kept, with no phone or email filter, since the
         // contact ids already come from the sync manager.
         final String selection =
         		ContactsContract.RawContacts.DELETED + "=0 AND " +
         		ContactsContract.RawContacts.CONTACT_ID + " IN " + contactIds;

         Cursor cursor=null;
         try {
			cursor = mContext.getContentResolver().query(
			        ContactsContract.RawContacts.CONTENT_URI, projection, selection, null, null);
			if(cursor!=null){
				SAContactB1SecLog.d(TAG, "raw_contacts count -->"+cursor.getCount());
		         while (cursor.moveToNext()) {
		        	// Retrieve the raw data for the current row
		 			String mrawContactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data._ID));
		 			String mContactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.RawContacts.CONTACT_ID));
		 			String mDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME_PRIMARY));
		 			// No creation time is read on this path; handleInsertAndUpdateType takes
		 			// timestamps from mContactIdToCreationTimeHashMap instead.
		 			rawContactsList.add(new SAContactB2RawContactEntity (mrawContactId,mContactId,mDisplayName));
		         }
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor !=null){
				cursor.close();
			}
		}
		
		return rawContactsList;
	}
	
	
	/**
	 * Turns the current rows into a set of raw contact ids so the delete checks do one hash lookup
	 * per known id instead of scanning the list.
	 */
	private HashSet<String> getAllContactLookupHashSet(ArrayList<SAContactB2RawContactEntity> allRawContactCursor) {
		String id = null;
		HashSet<String> allContactHashSet = new HashSet<String>(0);
		for(int i=0; i< allRawContactCursor.size();i++){
			SAContactB2RawContactEntity rawcontactdata=allRawContactCursor.get(i);
			id=rawcontactdata.getRawContactId();
			allContactHashSet.add(id);
		}
		return allContactHashSet;
	}
	
	
	/**
	 * Builds one JSON row per profile data entry and wraps them with the profile display data;
	 * returns null when dataList is null or the wrapper cannot be built.
	 */
	private JSONObject  sendProfileData(ArrayList<DataTableEntries> dataList,ProfileData strDisplayData )  { 
		JSONArray jsonArry = new JSONArray();
		
		if (dataList!=null){
		    for(int i=0; i<dataList.size(); i++) {
		    	DataTableEntries dataValues = dataList.get(i);
				String mMimetype=dataValues.getmMIMEtype();
				String mRawContactId=dataValues.getmRawContactId();
				int  mIsPrimary=dataValues.getmIsPrimary();
				int mIsSuperPrimary=dataValues.getmIsSuperPrimary();
				String mdata1=dataValues.getMdata1();
				String mdata2=dataValues.getMdata2();
				String mdata3=dataValues.getMdata3();
				String mdata4=dataValues.getMdata4();
				String mdata5=dataValues.getMdata5();
				String mdata6=dataValues.getMdata6();
				String mdata7=dataValues.getMdata7();
				String mdata8=dataValues.getMdata8();
				String mdata9=dataValues.getMdata9();
				byte[] mdata15= dataValues.getMdata15();
				// A row that fails JSON building or number parsing is skipped, and the remaining
				// rows are still sent.
				try {
					SAContactB1SecLog.e(TAG, "sendProfileData : "+mMimetype + " " + mRawContactId +" " + mIsPrimary +" " + mIsSuperPrimary + " " +mdata1 + " " +
							mdata2 + " " +mdata3+ " "+mdata4+ " "+mdata5+ " "+mdata6 + " " + mdata7 + " " + mdata8+ " "+ mdata9 + " ");
					SAContactB2DataRowModel dataRowObject = new SAContactB2DataRowModel(mMimetype, mRawContactId, mIsPrimary, mIsSuperPrimary, mdata1,
							mdata2, mdata3, mdata4, mdata5, mdata6, mdata7, mdata8, mdata9, mdata15);
					jsonArry.put(dataRowObject.toJSON());
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}	
		    }
			try {
				return new SAContactB2ProfileTypeBuilderModel(strDisplayData,
						jsonArry).toJSON();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Fetch data for onChange event.
	 */
	public void fetchData(boolean isFirstTime,boolean resumeSync) {
		// The profile is checked on every call, on both the cache and provider paths, before any
		// contact work.
		long profileUpdateTime = contactSyncManager.getProfileUpdateTime();
		SAContactB1SecLog.d(TAG, "-----inside fetch data----- profileUpdateTime ="+profileUpdateTime);
		// A newer time resends the whole profile as contacts-myprofilechanged-ind over the secure
		// channel, e.g. saved 500 and current 800 sends and stores 800.
		if (profileUpdateTime > mProfileLastUpdateTime) {
			SAContactB1SecLog.i(TAG, "-----inside fetch data-----"+" need to profile update ");
			mProfileLastUpdateTime = profileUpdateTime;
			ArrayList<DataTableEntries> profileData = contactSyncManager.getData(null, null);
			ProfileData strDisplayData = contactSyncManager.getProfileRepresentData();
			if (strDisplayData != null && profileData != null) {
				JSONObject jsonSendData = sendProfileData(profileData, strDisplayData);
                if(jsonSendData!=null){
                	try {
						jsonSendData.put("msgId", "contacts-myprofilechanged-ind");
					} catch (JSONException e) {
						SAContactB1SecLog.e(TAG, e.toString());
					}
                	mDBModelChangeListener.onSecureSendMessage(jsonSendData.toString());
                }
			}
		} else if (profileUpdateTime == 0 && mProfileLastUpdateTime != 0) {
			SAContactB1SecLog.i(TAG, "profile is deleted");
			mProfileLastUpdateTime = 0;
			mDBModelChangeListener.onSendMessage("contacts-myprofiledeleted-ind");
		}

		// With the cache database in use this method only handles the profile; contact changes
		// arrive through fetchDataFromSAContactsDB.
		if(SAContactB2Utils.isSupportCacheDB()){		
		}else{
			SAContactB1SecLog.e(TAG, "-----inside fetch data-----isHostSamsung---"+isHostSamsung+",isAndroidSdkBelow18: "+isAndroidSdkBelow18);
			SAContactB1SecLog.d(TAG, "fetchData() mLastUpdateTime=" + mLastUpdateTime+", resumeSync: "+resumeSync);
			String ids = null;
			ArrayList<SAContactB2RawContactEntity> cursor=null;
			// Changed rows are those with creation_time after the mark, or raw contacts of
			// contacts the sync manager reports as changed since it.
			if(isHostSamsung && isAndroidSdkBelow18){
				cursor = getRawContactsList(true,mLastUpdateTime);
			}else{				
				ids = buildIdsString(getAllContacts(true,resumeSync));
				cursor = getRawContactsList(ids);
			}
		
		if(cursor!=null){
			SAContactB1SecLog.d(TAG, "fetchData() cursor count=" + cursor.size());
			if (cursor.size() != 0) {
				if(isHostSamsung && isAndroidSdkBelow18){
					handleInsertAndUpdateTypeSamsungDevices(
							cursor, isFirstTime , true);
				}else{
					handleInsertAndUpdateType(
							cursor, isFirstTime , true);	
				}
			}
			// Runs even when no rows changed, because deleted raw contacts never appear among
			// changed rows and are only found by comparing all current ids with the map.
			handleDeleteType();
			boolean needSend = false;
			boolean isFillMissedContacts= false;
			/** Fill missing contacts if any */
			ArrayList<SAContactB2RawContactEntity> allContactsList=getAllContacts();
			if (null != allContactsList) {
				SAContactB1SecLog.d(TAG,
						"--check for missing contacts--all contacts count -->"
								+ allContactsList.size() + "<-mRawContactIdToCreationTimeHash.size()->"+mRawContactIdToCreationTimeHash.size());
				// Fewer map entries than current raw contacts means some were never seen, e.g. 98
				// against 100 queues the unknown ones as inserts.
				if (mRawContactIdToCreationTimeHash.size() < allContactsList.size()) {
					SAContactB1SecLog.d(TAG,
							"--found missing contacts--");
					if(isHostSamsung && isAndroidSdkBelow18){
						isFillMissedContacts = fillMissedContactsSdkBelow18(allContactsList);
					}else{
						isFillMissedContacts = fillMissedContactsSdkAbove18(allContactsList);
					}
				}else {
					// Timestamp drift is checked only when no other change is pending, so it does
					// not mix with a normal change batch.
					if(mUpdateContactIds.size()==0 && mInsertContactIds.size()==0 && mRemoveContactIds.size()==0){//Only if there are not updates, inserts or deletes, do past time contacts
						SAContactB1SecLog.d(TAG,
								"--check updated past date contacts--");
						if(isHostSamsung && isAndroidSdkBelow18){
							isFillMissedContacts = getPastDateUpdatedDataBelow18(allContactsList);
						}else{
							isFillMissedContacts = getPastDateUpdatedDataAbove18(allContactsList);
						}	
					}
				}
			}
			// With no changed rows and no deletions, a send happens only if missing or drifted
			// contacts were found; otherwise pending lists are left for later.
			if (cursor.size() == 0 && mRemoveContactIds.size()==0) {
				// Send only if missed or past date updated contacts were found.
				if(isFillMissedContacts) {
					SAContactB1SecLog.d(TAG,"handleDBJsonSend for missing data");
					handleDBJsonSend();
				} else {
					SAContactB1SecLog.d(TAG,"Number of DB changes UpdateIdSize="+mUpdateContactIds.size()+" insertIdSize="+mInsertContactIds.size()+" removeIdSize="+mRemoveContactIds.size());
				}
			} else {
				handleDBJsonSend();
			}
			if(allContactsList!=null){
				allContactsList.clear();
			}
			
			cursor.clear();
		 }
		}
	}
	
	/**
	 * Brings the cache up to the phone's contacts before it is read: the sync task that fills it
	 * may not have run yet (it waits 2 s first). A run in progress is waited for.
	 */
	private void syncSAContactsDB() {
		// The last cache sync time comes from shared preferences under
		// LAST_UPDATED_TIME_IN_CONTACTDB, with 0 when it was never saved.
		SAContactDBSyncManager.startSync(mContext, mContext.getSharedPreferences(SAContactB2Constants.SKIPPED_CONTACTS_PREFERENCE,
				Context.MODE_PRIVATE).getLong(SAContactB2Constants.LAST_UPDATED_TIME_IN_CONTACTDB, 0));
	}

	/**
	 * Fetch data from SA contacts table
	 * @param isFirstTime
	 */
	public void fetchDataFromSAContactsDB(boolean isFirstTime) {
		// Reads only cache rows newer than mLastUpdateTime, then compares all cache rows for
		// deletions; a null result does nothing.
		ArrayList<SAContactB2RawContactEntity> cursor=null;
		syncSAContactsDB();
		cursor = SAContactDBManager.getInstance().getRawContactsFromSAContactDB(mLastUpdateTime);
		if(cursor!=null){
			if(cursor.size()==0){
				// No new rows still moves the mark to now and still checks deletions, which never
				// show up as new rows.
				mLastUpdateTime = System.currentTimeMillis();
				handleDeleteTypeForDB();
			} else {
				mLastUpdateTime = cursor.get(0).getCreationTime();
				handleInsertAndUpdateTypeForDB(cursor,isFirstTime);
				handleDeleteTypeForDB();
			}
			SAContactB1SecLog.i(TAG, "fetchDataFromSAContactsDB() mLastUpdateTime = "+mLastUpdateTime);
			// Sends only when there are new rows or deletions; an update-only comparison with
			// nothing found sends nothing.
			if(cursor.size() !=0 || mRemoveContactIds.size()!=0){
				handleDBJsonSend();
			}
		}
	}
	
	/**
	 * Joins contact ids into an SQL IN list, e.g. ids 3, 7, 9 give "(3,7,9)" and an empty list
	 * gives "()".
	 */
	private String buildIdsString(ArrayList<SAContactB2ContactIdTimeStampModel> ContactIdTimeStampModelList) {
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		for (int i=0; i<ContactIdTimeStampModelList.size(); i++) {
			if (i == ContactIdTimeStampModelList.size()-1)
				sb.append(ContactIdTimeStampModelList.get(i).getContactId());
			else
				sb.append(ContactIdTimeStampModelList.get(i).getContactId()+",");
		}
		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * Handle DB JSON send.
	 */
	private void handleDBJsonSend() {
		SAContactB1SecLog.i(TAG, "handleDBJsonSend()");
		// Both counters restart so onChangeTypeLoadComplete starts a new combined object for this
		// send.
		mNumberOfChangeTypeToHandle = 0;
		mNumberOfChangeTypeHandle = 0;
		int updateSize = mUpdateContactIds.size();
		int insertIdSize = mInsertContactIds.size();
		int removeIdSize = mRemoveContactIds.size();
		SAContactB1SecLog.d(TAG, "handleDBJsonSend() UpdateIdSize="+updateSize+" insertIdSize="+insertIdSize+" removeIdSize="+removeIdSize);
		SAContactB1SecLog.d(TAG, "handleDBJsonSend() mInsertOrUpdateListIndexHandled="+mUpdateListIndexHandled+" mInsertListIndexHandled="+mInsertListIndexHandled+" mRemoveListIndexHandled="+mRemoveListIndexHandled);
		// Counts the non-empty lists, 0 to 3, so onChangeTypeLoadComplete knows how many parts to
		// wait for before forwarding.
		mNumberOfChangeTypeToHandle = (updateSize > 0) ? (mNumberOfChangeTypeToHandle + 1)
				: mNumberOfChangeTypeToHandle;
		mNumberOfChangeTypeToHandle = (insertIdSize > 0) ? (mNumberOfChangeTypeToHandle + 1)
				: mNumberOfChangeTypeToHandle;
		mNumberOfChangeTypeToHandle = (removeIdSize > 0) ? (mNumberOfChangeTypeToHandle + 1)
				: mNumberOfChangeTypeToHandle;
		SAContactB1SecLog.d(TAG, "handleDBJsonSend(), mNumberOfChangeTypeToHandle: "+mNumberOfChangeTypeToHandle);
		// Each handled index is set to the list's last position, e.g. 5 inserts give 4, so exactly
		// that many entries are dropped after the transfer and 5 is reported as the insert count.
		if (insertIdSize > 0) {
			mInsertListIndexHandled = mInsertContactIds.size() - 1;
			prepareModelForType(mInsertContactIds,
					"insert");
		}
		if (updateSize > 0) {
			mUpdateListIndexHandled = mUpdateContactIds.size() - 1;
			prepareModelForType(mUpdateContactIds,
					"update");
		}
		if (removeIdSize > 0) {
			mRemoveListIndexHandled = mRemoveContactIds.size() - 1;
			prepareModelForType(mRemoveContactIds,
					"delete");
		}
	}

	/**
	 * Prepare change type model.
	 */
	private void prepareModelForType(ArrayList<String> rawContactIds,
			String changeType) {
		SAContactB1SecLog
				.i(TAG, "-SAModel change tpe called for -->" + changeType);
		int size = rawContactIds.size();
		// Files for one type are size / 1001 rounded down, e.g. 2500 ids give 2 and 1001 ids give
		// 1.
		mNumberOfMultipleFilesForAType = (size / NUMBER_OF_CONTACTS_TO_SEND_IN_ONE_FILE);
		// Only lists longer than 1001 are split; exactly 1001 ids still go as one file through the
		// single-file branch.
		if (size > NUMBER_OF_CONTACTS_TO_SEND_IN_ONE_FILE) {
			mIsMultipleFileTransferInProgress = true;
			mNumberOfMultipleFilesForATypeHandled = 0;
			int numberOFContactCounter = 0;
			ArrayList<String> rawIds = new ArrayList<String>(0);
			try {
				for (int i = 0; i < size; i++) {
					String rawContactId = rawContactIds.get(i);
					rawIds.add(rawContactId);
					// A chunk is handed off when the counter reaches 1000, that is after 1001 ids,
					// e.g. at positions 1000 and 2001 of a 2500-id list, leaving 498 for the
					// remainder.
					if (numberOFContactCounter == (NUMBER_OF_CONTACTS_TO_SEND_IN_ONE_FILE - 1)) {
						SAContactB2ChangeTypeDataGenerator rawContactListModelBuilder = new SAContactB2ChangeTypeDataGenerator(
								rawIds, changeType);
						rawContactListModelBuilder
								.setRawContactIdDisplayNames(mRawContactIdDisplayNames);
						rawContactListModelBuilder
								.setContactRowMedelBuilderListener(this);
						if (SAContactB2Utils.isSupportCacheDB()) {
							rawContactListModelBuilder
									.prepareContactListModel(contactDBManager);
						} else {
							rawContactListModelBuilder
									.prepareContactListModel(contactSyncManager);
						}
						rawIds.clear();
						numberOFContactCounter = 0;
					} else {
						numberOFContactCounter++;
					}
				}
			} catch (IndexOutOfBoundsException exp) {
				SAContactB1SecLog.e(TAG, "IndexOutOfBoundsException");
				return;
			}
			// Drops the handled entries of this type from the pending list, collecting inserted
			// and updated ids for photos, before the last chunk is built.
			removeChangeTypeEntries(changeType);
			// The final chunk holds whatever is left after the full chunks, if anything.
			if (rawIds.size() > 0) {
				SAContactB2ChangeTypeDataGenerator rawContactListModelBuilder = new SAContactB2ChangeTypeDataGenerator(
						rawIds, changeType);
				rawContactListModelBuilder
						.setRawContactIdDisplayNames(mRawContactIdDisplayNames);
				rawContactListModelBuilder
						.setContactRowMedelBuilderListener(this);
				if (SAContactB2Utils.isSupportCacheDB()) {
					rawContactListModelBuilder
							.prepareContactListModel(contactDBManager);
				} else {
					rawContactListModelBuilder
							.prepareContactListModel(contactSyncManager);
				}
			}
			SAContactB1SecLog.v(TAG, "mNumberOfChangeTypeHandle: "
					+ mNumberOfChangeTypeHandle + ", changeType: "
					+ changeType + ", mIsMultipleFileTransferInProgress: "
					+ mIsMultipleFileTransferInProgress);
			// If the flag is still set after the chunks were handed off, this type is counted as
			// handled for the multi-part bookkeeping.
			if (mIsMultipleFileTransferInProgress) {
				mNumberOfChangeTypeHandle++;
			}
		} else {
			// SINGLE FILE TRANSFER
			try {
				// A list of 1001 or fewer ids goes whole to one generator, which reads from the
				// cache database or the sync manager depending on isSupportCacheDB.
				SAContactB2ChangeTypeDataGenerator rawContactListModelBuilder = new SAContactB2ChangeTypeDataGenerator(
						rawContactIds, changeType);
				rawContactListModelBuilder
						.setRawContactIdDisplayNames(mRawContactIdDisplayNames);
				rawContactListModelBuilder
						.setContactRowMedelBuilderListener(this);
				if (SAContactB2Utils.isSupportCacheDB()) {
					rawContactListModelBuilder
							.prepareContactListModel(contactDBManager);
				} else {
					rawContactListModelBuilder
							.prepareContactListModel(contactSyncManager);
				}
			} catch (IndexOutOfBoundsException exp) {
				SAContactB1SecLog.e(TAG, "IndexOutOfBoundsException");

			}

		}
	}

	/**
	 * Prepare photo model for the given contacts.
	 */
	private void preparePhotoModelForType(ArrayList<String> contactsIds) {
		// A new generator is made for each call and kept in tableModelBuilder so
		// setSendChangedPhotoOnly can reach it; a null list does nothing.
		SAContactB1SecLog.i(TAG, "preparePhotoModelForType()");
		if (contactsIds != null) {
			SAContactB1SecLog.d(TAG, "preparePhotoModelForType(): " + contactsIds.toString());
			tableModelBuilder = new SAContactB2PhotoGenerator(mContext, contactsIds, sendChangedPhotoOnly);
			tableModelBuilder.setContactRowMedelBuilderListener(this);
			// The cache variant reads photos from the cache database, the other from the contacts
			// provider.
			if (SAContactB2Utils.isSupportCacheDB()) {
				tableModelBuilder.preparePhotoListModelForSAContactDB();
			} else {
				tableModelBuilder.preparePhotoListModel();
			}

		}
	}

	/**
	 * Handle delete type.
	 */
	private void handleDeleteType() {
		// Reads every current raw contact, with no time filter on either path, to compare with all
		// ids in the map.
		ArrayList<SAContactB2RawContactEntity> cursor=null;
		String ids = null;
		// To retrieve all raw contacts
		if(isHostSamsung && isAndroidSdkBelow18){
			cursor = getRawContactsList(false,mLastUpdateTime);
		}else{
			ids = buildIdsString(getAllContacts(false,false));
			cursor = getRawContactsList(ids);
		}
		if(cursor!=null){
		 if (cursor.size() > 0) {
			HashSet<String> allContactHashSet = getAllContactLookupHashSet(cursor);
			// To retrieve all raw contact ids present in mRawContactIdToCreationTimeHash
			Set<String> allHashMapUris = mRawContactIdToCreationTimeHash.keySet();
			Iterator<String> it = allHashMapUris.iterator();
			// Removing through the key set iterator also removes the mapping, so a deleted id
			// leaves the map and is not reported twice.
			while (it.hasNext()) {
				String rawContactId = it.next();
				if (isDeleteContentUriNeeded(allContactHashSet, rawContactId)) {
					// An id already pending deletion is not added again, and it is taken out of
					// the insert and update lists so it is sent only as a delete.
					if (!mRemoveContactIds.contains(rawContactId)) {
						if (mInsertContactIds.contains(rawContactId)) {
							mInsertContactIds.remove(rawContactId);
						}
						if (mUpdateContactIds.contains(rawContactId)) {
							mUpdateContactIds.remove(rawContactId);
						}
						mRemoveContactIds.add(rawContactId);
						SAContactB1SecLog.i(TAG, "Delete RawContactID: " + rawContactId);
						mRawContactIdDisplayNames.remove(rawContactId);
					}
					it.remove();
				}
			}
		} else {
			// If raw contacts not found,then delete all contacts
			Set<String> allHashMapUris = mRawContactIdToCreationTimeHash.keySet();
			Iterator<String> it = allHashMapUris.iterator();
			while (it.hasNext()) {
				String rawContactId = it.next();
				if (!mRemoveContactIds.contains(rawContactId)) {
					if (mInsertContactIds.contains(rawContactId)) {
						mInsertContactIds.remove(rawContactId);
					}
					if (mUpdateContactIds.contains(rawContactId)) {
						mUpdateContactIds.remove(rawContactId);
					}
					mRemoveContactIds.add(rawContactId);
					mRawContactIdDisplayNames.remove(rawContactId);
				}
				it.remove();
			}
		}
		
		cursor.clear();
	} 
		
	}

	/**
	 * Checks if is delete content uri needed.
	 * 
	 * @param lookupHashSet
	 *            the lookup hash set
	 * @param contactUriString
	 *            the contact uri string
	 * @return true, if is delete content uri needed
	 */
	private boolean isDeleteContentUriNeeded(HashSet<String> lookupHashSet,
			String contactUriString) {
		// True when the raw contact id is not among the current ids, meaning it was deleted.
		return (!(lookupHashSet.contains(contactUriString)));
	}
	
	/**
	 * Sorts the changed raw contacts into insert and update lists.
	 * 
	 * @param rawContactList
	 *            the changed raw contacts
	 */
	@SuppressWarnings("unchecked")
	private void handleInsertAndUpdateType(ArrayList<SAContactB2RawContactEntity> rawContactList, boolean isFirstTime,boolean isUpdateLastUpdateTime) {
		// Sorts rows from the sync-manager path; the mark comes from the first timestamp in
		// ContactIdTimeStampModelList, so getAllContacts must have run just before.
		long contactCreatedTime=0;
		SAContactB2RawContactEntity rawcontactData;
		
		if(isUpdateLastUpdateTime && ContactIdTimeStampModelList.size()>0 ){
			contactCreatedTime=ContactIdTimeStampModelList.get(0).getLastUpdatedTimeStamp();
			 mLastUpdateTime = contactCreatedTime;
			}
		
		SAContactB1SecLog.d(TAG,
				"handleInsertAndUpdateType() Now mLastUpdateTime="
						+ mLastUpdateTime + "<-isHostSamsung->"+isHostSamsung);		
		
		for(int i=0; i<rawContactList.size(); i++) {
			rawcontactData=rawContactList.get(i);
				
			String rawContactId =rawcontactData.getRawContactId();
		 	String contactId = rawcontactData.getContactId();
			boolean isContainRawContactId = mRawContactIdToCreationTimeHash.containsKey(rawContactId);
				 
			String displayName = rawcontactData.getDisplayName();
			mRawContactIdDisplayNames.put(rawContactId, displayName);
			
			// A row is an update only if its raw id is known and its contact has a timestamp from
			// the latest fetch; otherwise it is treated as an insert.
			if (isContainRawContactId && mContactIdToCreationTimeHashMap.containsKey(contactId)) {
				contactCreatedTime = mContactIdToCreationTimeHashMap.get(contactId);
				SAContactB1SecLog.d(TAG,"handleInsertAndUpdateType() Case UPDATE rawContactId=" + rawContactId);
					if (!mUpdateContactIds.contains(rawContactId)) {
						mUpdateContactIds.add(rawContactId);
						// An id already pending insert is dropped from it only when the new
						// contact time is newer than the stored one, read before it is replaced
						// below.
						if (mInsertContactIds.contains(rawContactId) && contactCreatedTime > mRawContactIdToCreationTimeHash.get(rawContactId)) {
							mInsertContactIds.remove(rawContactId);
						}
					}
					mRawContactIdToCreationTimeHash.put(rawContactId, contactCreatedTime);
			} else {
				SAContactB1SecLog.d(TAG,"handleInsertAndUpdateType() Case insert rawContactId=" + rawContactId);
				if (!mInsertContactIds.contains(rawContactId)) {
					mInsertContactIds.add(rawContactId);
				}
				// A new raw id stores its contact's timestamp, or the current mark when the
				// contact is not in the timestamp map.
				if(mContactIdToCreationTimeHashMap.containsKey(contactId)){
					mRawContactIdToCreationTimeHash.put(rawContactId, mContactIdToCreationTimeHashMap.get(contactId));
				}else{
					mRawContactIdToCreationTimeHash.put(rawContactId, mLastUpdateTime);
				}
				
			}
			// On a first load a batch is sent as soon as 50 inserts are collected, once per call,
			// so the peer gets contacts before the whole list is sorted.
			if (isFirstTime && mInsertContactIds.size() == NUMBER_OF_CONTACTS_IN_FIRST_FILE) {
				isFirstTime = false;
				handleDBJsonSend();
			}	
		 }
	}
	
	/**
	 * Sorts the changed raw contacts into insert and update lists using the
	 * raw contact creation time.
	 * 
	 * @param rawContactList
	 *            the changed raw contacts
	 */
	@SuppressWarnings("unchecked")
	private void handleInsertAndUpdateTypeSamsungDevices(ArrayList<SAContactB2RawContactEntity> rawContactList,boolean isFirstTime,boolean isUpdateLastUpdateTime) {
		if(rawContactList!=null){
		// The list must not be empty, since index 0 is read at once; callers only call this with
		// rows, which are sorted newest first.
		SAContactB2RawContactEntity rawContactValue=rawContactList.get(0);
		SAContactB2RawContactEntity rawcontactData;
		long contactCreatedTime=0;
		if(isUpdateLastUpdateTime ){
			contactCreatedTime = rawContactValue.getCreationTime();
			mLastUpdateTime = contactCreatedTime;
			}
			SAContactB1SecLog.d(TAG,
					"handleInsertAndUpdateType() Now mLastUpdateTime="
							+ mLastUpdateTime + "<--isHostSamsung-->"+isHostSamsung);
			
		
		for(int i=0; i<rawContactList.size(); i++) {
			rawcontactData=rawContactList.get(i);
			
			String rawContactId =rawcontactData.getRawContactId();
			contactCreatedTime = rawcontactData.getCreationTime();
			
			boolean isContainRawContactId = mRawContactIdToCreationTimeHash.containsKey(rawContactId);
				 
			String displayName = rawcontactData.getDisplayName();
			mRawContactIdDisplayNames.put(rawContactId, displayName);
			
			// Update or insert is decided by map membership alone; the row's own creation time is
			// stored in both cases.
			if (isContainRawContactId) {	
				SAContactB1SecLog.d(TAG,"handleInsertAndUpdateType() Case UPDATE rawContactId=" + rawContactId);
					if (!mUpdateContactIds.contains(rawContactId)) {
						mUpdateContactIds.add(rawContactId);
						// A pending insert is dropped only when this row's creation time is newer
						// than the stored one, read before it is replaced below.
						if (mInsertContactIds.contains(rawContactId) && contactCreatedTime > mRawContactIdToCreationTimeHash.get(rawContactId)) {
							mInsertContactIds.remove(rawContactId);
						}
					}
			} else {
				SAContactB1SecLog.d(TAG,"handleInsertAndUpdateType() Case insert rawContactId=" + rawContactId);
				if (!mInsertContactIds.contains(rawContactId)) {
					mInsertContactIds.add(rawContactId);
				}
				
			}
			mRawContactIdToCreationTimeHash.put(rawContactId, contactCreatedTime);
			// Same early batch of 50 inserts on a first load as in handleInsertAndUpdateType.
			if (isFirstTime && mInsertContactIds.size() == NUMBER_OF_CONTACTS_IN_FIRST_FILE) {
				isFirstTime = false;
				handleDBJsonSend();
			}			
		 }
		}else{
			SAContactB1SecLog.d(TAG,"handleInsertAndUpdateTypeSamsungDevices cursor is null");
		}
	}
	
	
	private void handleDeleteTypeForDB() {
		ArrayList<SAContactB2RawContactEntity> cursor=null;
		// Reads every cache row, since a creation time of 0 sets no lower bound, and applies the
		// same deletion rules as handleDeleteType to the cache contents.
		cursor = SAContactDBManager.getInstance().getRawContactsFromSAContactDB(0);
		if(cursor!=null){
		 if (cursor.size() > 0) {
			HashSet<String> allContactHashSet = getAllContactLookupHashSet(cursor);
			// To retrieve all raw contact ids present in mRawContactIdToCreationTimeHash
			Set<String> allHashMapUris = mRawContactIdToCreationTimeHash.keySet();
			Iterator<String> it = allHashMapUris.iterator();
			while (it.hasNext()) {				
				String rawContactId = it.next();	
				if (isDeleteContentUriNeeded(allContactHashSet, rawContactId)) {
					if (!mRemoveContactIds.contains(rawContactId)) {
						if (mInsertContactIds.contains(rawContactId)) {
							mInsertContactIds.remove(rawContactId);
						}
						if (mUpdateContactIds.contains(rawContactId)) {
							mUpdateContactIds.remove(rawContactId);
						}
						mRemoveContactIds.add(rawContactId);
						SAContactB1SecLog.i(TAG, "Delete RawContactID: " + rawContactId);
						mRawContactIdDisplayNames.remove(rawContactId);
					}
					it.remove();
				}
			}
		} else {
			// If raw contacts not found,then delete all contacts
			Set<String> allHashMapUris = mRawContactIdToCreationTimeHash.keySet();
			Iterator<String> it = allHashMapUris.iterator();
			while (it.hasNext()) {
				String rawContactId = it.next();
				if (!mRemoveContactIds.contains(rawContactId)) {
					if (mInsertContactIds.contains(rawContactId)) {
						mInsertContactIds.remove(rawContactId);
					}
					if (mUpdateContactIds.contains(rawContactId)) {
						mUpdateContactIds.remove(rawContactId);
					}
					mRemoveContactIds.add(rawContactId);
					mRawContactIdDisplayNames.remove(rawContactId);
				}
				it.remove();
			}
		}
		
		cursor.clear();
	} 
		
	}	
	
	@SuppressWarnings("unchecked")
	private void handleInsertAndUpdateTypeForDB(ArrayList<SAContactB2RawContactEntity> rawContactList, boolean isFirstTime) {
		SAContactB2RawContactEntity rawcontactData;
		SAContactB1SecLog.d(TAG,"handleInsertAndUpdateTypeForDB() Now mLastUpdateTime = "+ mLastUpdateTime);	
		long contactCreatedTime =0;
		for(int i=0; i<rawContactList.size(); i++) {
			rawcontactData=rawContactList.get(i);
				
			String rawContactId = rawcontactData.getRawContactId();
			contactCreatedTime = rawcontactData.getCreationTime();
			boolean isContainRawContactId = mRawContactIdToCreationTimeHash.containsKey(rawContactId);
				 
			String displayName = rawcontactData.getDisplayName();
			mRawContactIdDisplayNames.put(rawContactId, displayName);
			
			// Unlike the provider sorts, a known id is always taken out of the pending inserts
			// once it is marked as an update, with no time check.
			if (isContainRawContactId) {
				SAContactB1SecLog.d(TAG,"handleInsertAndUpdateTypeForDB() Case UPDATE rawContactId=" + rawContactId);
					if (!mUpdateContactIds.contains(rawContactId)) {
						mUpdateContactIds.add(rawContactId);
						if (mInsertContactIds.contains(rawContactId)) {
							mInsertContactIds.remove(rawContactId);
						}
					}
					mRawContactIdToCreationTimeHash.put(rawContactId, contactCreatedTime);
			} else {
				SAContactB1SecLog.d(TAG,"handleInsertAndUpdateTypeForDB() Case insert rawContactId=" + rawContactId);
				if (!mInsertContactIds.contains(rawContactId)) {
					mInsertContactIds.add(rawContactId);					
				}
				mRawContactIdToCreationTimeHash.put(rawContactId, contactCreatedTime);
			}
			// Same early batch of 50 inserts on a first load as the other sorts.
			if (isFirstTime && mInsertContactIds.size() == NUMBER_OF_CONTACTS_IN_FIRST_FILE) {
				isFirstTime = false;
				handleDBJsonSend();
			}			
		 }
	}
		
	@Override
	public void onChangeTypeLoadComplete(JSONObject jsonObjectForAChangeType,
			String modelChangeType) {
		// Photo results skip the change type counters: each is wrapped as an update and forwarded
		// at once, then the field is cleared.
		if (modelChangeType.equals("photo")) {
			SAContactB1SecLog.i(TAG, "onChangeTypeLoadComplete() Case:Photo");
			mPhotoJSONObjectToSend = new JSONObject();
			try {
				mPhotoJSONObjectToSend.put("update",
						jsonObjectForAChangeType);
			} catch (JSONException jsonExp) {
				jsonExp.printStackTrace();
			}
			if (mDBModelChangeListener != null) {
				mDBModelChangeListener
						.onContactPhotoLoadComplete(mPhotoJSONObjectToSend);
			}
			mPhotoJSONObjectToSend = null;
		} else {
			SAContactB1SecLog.d(TAG, "mNumberOfChangeTypeHandle: "
					+ mNumberOfChangeTypeHandle
					+ ", mNumberOfChangeTypeToHandle: "
					+ mNumberOfChangeTypeToHandle);
			// The first part of a send starts a fresh combined object; later parts are added to
			// it.
			if (mNumberOfChangeTypeHandle == 0) {
				mJSONObjectToSend = new JSONObject();
			}
			if (!mIsMultipleFileTransferInProgress) {
				SAContactB1SecLog.d(TAG,
						"onChangeTypeLoadComplete() Case:SINGLE FILE TRANSFER");
				try {
					mJSONObjectToSend.put(modelChangeType,
							jsonObjectForAChangeType);
					SAContactB1SecLog.d(TAG, "mJSONObjectToSend: "
							+ mJSONObjectToSend.length());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mNumberOfChangeTypeHandle++;
				// Parts are forwarded together once all counted types arrived, e.g. inserts plus
				// deletes need two calls, and the insert count is the handled index plus one.
				if (mNumberOfChangeTypeHandle == mNumberOfChangeTypeToHandle) {
					if (mDBModelChangeListener != null) {
						mDBModelChangeListener.onDataModelLoadComplete(
								mJSONObjectToSend, mInsertListIndexHandled + 1);
					}
				}
			} else {
				SAContactB1SecLog
						.d(TAG,
								"onChangeTypeLoadComplete() Case:MULTIPLE FILE TRANSFER");
				// Each chunk of a split list is forwarded on its own with meta data and the 1001
				// chunk size instead of waiting to be combined.
				mNumberOfMultipleFilesForATypeHandled++;
				JSONObject jsonObjectToSend = new JSONObject();
				JSONObject metaData;
				try {
					metaData = (new SAContactB2MetaDataBuilderModel(
							mInsertListIndexHandled, 1, 0)).toJSON();
					jsonObjectToSend.put(modelChangeType,
							jsonObjectForAChangeType);
					jsonObjectToSend.put("meta_data",
							metaData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (mDBModelChangeListener != null) {
					mDBModelChangeListener
							.onMultipleFileChangeTypeLoadComplete(
									jsonObjectToSend,
									NUMBER_OF_CONTACTS_TO_SEND_IN_ONE_FILE);
				}
				// When the handled chunk count reaches the computed file count the flag is
				// cleared, so later results use the single-file path again.
				if (mNumberOfMultipleFilesForAType == mNumberOfMultipleFilesForATypeHandled) {
					mNumberOfMultipleFilesForATypeHandled = 0;
					mIsMultipleFileTransferInProgress = false;
				}
			}
		}
	}

	/**
	 * Removes the change type entries.
	 * 
	 * @param changeType
	 *            the change type
	 */
	private void removeChangeTypeEntries(String changeType) {
		// Removes handled index plus one entries from the head of the named list, e.g. index 4
		// removes up to 5, and stops early if the list runs out.
		if (mContactIdsToCheckForPhotos == null) {
			mContactIdsToCheckForPhotos = new ArrayList<String>(0);
		}
		// Inserted and updated ids are kept, without duplicates, for the later photo pass; deleted
		// ids need no photos.
		if ("insert".equals(changeType)) {
			for (int i = 0; i <= mInsertListIndexHandled; i++) {
				if (mInsertContactIds.size() > 0) {
					if (!mContactIdsToCheckForPhotos.contains(mInsertContactIds
							.get(0))) {
						mContactIdsToCheckForPhotos.add(mInsertContactIds
								.get(0));
					}
					mInsertContactIds.remove(0);
				}
			}
		} else if ("update".equals(changeType)) {
			for (int i = 0; i <= mUpdateListIndexHandled; i++) {
				if (mUpdateContactIds.size() > 0) {
					if (!mContactIdsToCheckForPhotos.contains(mUpdateContactIds
							.get(0))) {
						mContactIdsToCheckForPhotos.add(mUpdateContactIds
								.get(0));
					}
					mUpdateContactIds.remove(0);
				}
			}
		} else if ("delete".equals(changeType)) {
			for (int i = 0; i <= mRemoveListIndexHandled; i++) {
				if (mRemoveContactIds.size() > 0) {
					mRemoveContactIds.remove(0);
				}
			}
		}
	}

	/**
	 * Clear change type and init photo list.
	 */
	private void clearChangeTypeAndInitPhotoList() {
		
		// Runs after a finished transfer: drops the sent entries from the head of each non-empty
		// list, collects non-null inserted and updated ids for photos, and resets each handled
		// index to -1.
		SAContactB1SecLog.d(TAG, "clearChangeTypeAndInitPhotoList() FRESH data sets");
		if (mContactIdsToCheckForPhotos == null) {
			mContactIdsToCheckForPhotos = new ArrayList<String>(0);
		}
		if (mInsertContactIds != null && mInsertContactIds.size() > 0) {
			for (int i = 0; i <= mInsertListIndexHandled; i++) {
				if (mInsertContactIds.size() > 0) {
					if(mInsertContactIds.get(0)!=null){
					if (!mContactIdsToCheckForPhotos
							.contains(mInsertContactIds.get(0))) {
						mContactIdsToCheckForPhotos.add(mInsertContactIds
								.get(0));
					}}
					mInsertContactIds.remove(0);
				}
			}
			mInsertListIndexHandled = -1;
		}
		if (mUpdateContactIds != null && mUpdateContactIds.size() > 0) {
			for (int i = 0; i <= mUpdateListIndexHandled; i++) {
				if (mUpdateContactIds.size() > 0) {
					if(mUpdateContactIds.get(0)!=null){
					if (!mContactIdsToCheckForPhotos
							.contains(mUpdateContactIds.get(0))) {
						mContactIdsToCheckForPhotos.add(mUpdateContactIds
								.get(0));
					}}
					mUpdateContactIds.remove(0);
				}
			}
			mUpdateListIndexHandled = -1;
		}
		if (mRemoveContactIds != null && mRemoveContactIds.size() > 0) {
			for (int i = 0; i <= mRemoveListIndexHandled; i++) {
				if (mRemoveContactIds.size() > 0) {
					mRemoveContactIds.remove(0);
				}
			}
			mRemoveListIndexHandled = -1;
		}

	}

	/**
	 * Start photo model prepare.
	 */
	public void startPhotoModelPrepare() {
		SAContactB1SecLog.d(TAG, "startPhotoModelPrepare()");
		// Photos are built only when ids were collected; the field itself is passed to the
		// generator.
		if (mContactIdsToCheckForPhotos.size() > 0) {
			preparePhotoModelForType(mContactIdsToCheckForPhotos);
		} else {
			mPhotoJSONObjectToSend = null;
		}
	}

	/**
	 * Is data model file transfer complete.
	 * 
	 * @param fileTransferState
	 *            the model file transfer state
	 */
	public void isDataModelFileTransferComplete(boolean fileTransferState) {
		SAContactB1SecLog.d(TAG, "isDataModelFileTransferComplete()");
		// On a failed transfer nothing is cleared, so the same ids stay pending and go out again
		// with the next handleDBJsonSend.
		if (fileTransferState) {
			clearChangeTypeAndInitPhotoList();
		}
	}

	/**
	 * Inits the handler.
	 */
	private void initHandler() {
		// Only the first call creates the thread; later restarts go through initHandlerThread
		// directly.
		if (null == mHandler) {
			SAContactB1SecLog.d(TAG, "--inside initHandler--");
			initHandlerThread();
		}
	}

	/**
	 * Inits the handler thread.
	 */
	private void initHandlerThread() {
		SAContactB1SecLog.d(TAG, "--inside initHandlerThread--");
		if(mHandler!=null){
			SAContactB1SecLog.e(TAG, "mHandler looper: "+mHandler.getLooper());
		}
		// Each call starts a new thread and handler, and the old handler object is replaced.
		lHandlerThread = new HandlerThread(HANDLER_THREAD_FOR_DB_MODEL);
		// The thread must be started before getLooper, which gives a looper only for a started
		// thread.
		lHandlerThread.start();
		mHandler = new DBChangeHandler(lHandlerThread.getLooper());

	}

	/**
	 * Gets the all contacts.
	 * 
	 * @return the all contacts
	 */
	private ArrayList<SAContactB2RawContactEntity> getAllContacts() {
		// Returns all current raw contacts; the creation_time path ignores mLastUpdateTime because
		// updated is false, and the other path also refreshes the contact timestamp map used by
		// getPastDateUpdatedDataAbove18.
		String ids = null;
		ArrayList<SAContactB2RawContactEntity> cursor=null;
		// To retrieve all raw contacts
		if(isHostSamsung && isAndroidSdkBelow18){
			cursor = getRawContactsList(false,mLastUpdateTime);
		}else{
			ids = buildIdsString(getAllContacts(false,false));
			cursor = getRawContactsList(ids);
		}
		return cursor;
	}

	/**
	 * Fill missing contacts.
	 * 
	 * @param cursor
	 *            all raw contacts
	 * @return true, if missing contacts were found
	 */
	private boolean fillMissedContactsSdkBelow18(ArrayList<SAContactB2RawContactEntity> cursor) {
		SAContactB2RawContactEntity contactData;
		boolean hasMissingData = false;
		SAContactB1SecLog.d(TAG, "--fillMissedContactsSdkBelow18--");
		if (cursor.size() > 0) {
			// Walks from the end of the newest-first list, so older contacts are queued first; an
			// unknown id becomes an insert with its creation time.
			for (int i = cursor.size() - 1; i >= 0; i--) {
				contactData =cursor.get(i);
				String rawContactId = contactData.getRawContactId();
				long lastUpdatedTime = contactData.getCreationTime();
					if (!mRawContactIdToCreationTimeHash
							.containsKey(rawContactId)) {
						hasMissingData = true;
						mInsertContactIds.add(rawContactId);
						SAContactB1SecLog.d(TAG, "fillMissedData Case:INSERT: "
								+ rawContactId);
						mRawContactIdToCreationTimeHash.put(rawContactId,
								lastUpdatedTime);
						SAContactB1SecLog.d(TAG,"--this is missed id--" + rawContactId);
						// Stops once the map holds as many ids as the list, e.g. 98 against 100
						// stops after the second missing id.
						if (mRawContactIdToCreationTimeHash.size() == cursor.size()) {				
							SAContactB1SecLog.d(TAG,"--size of map and cursos is same calling break--");
							break;
						}
					}
				

			}
		} else {
			SAContactB1SecLog.d(TAG,"--fillMissedContactsSdkBelow18-- cursor size is 0");
		}
		SAContactB1SecLog.d(TAG,
				"fillMissedData mLastUpdateTime " + mLastUpdateTime);
		return hasMissingData;
	}
	/**
	 * Fill missing contacts.
	 * 
	 * @param allcursor
	 *            all raw contacts
	 * @return true, if missing contacts were found
	 */
	private boolean fillMissedContactsSdkAbove18(
			ArrayList<SAContactB2RawContactEntity> allcursor) {
		SAContactB2RawContactEntity rawcontactdata;
		boolean hasMissingData = false;
		SAContactB1SecLog.d(TAG, "--fillMissedContactsSdkAbove18--");
		if (allcursor.size() > 0) {
			for (int i = allcursor.size() - 1; i >= 0; i--) {
				rawcontactdata = allcursor.get(i);
				String rawContactId = rawcontactdata.getRawContactId();
				String contactId = rawcontactdata.getContactId();
					if (!mRawContactIdToCreationTimeHash
							.containsKey(rawContactId)) {
						hasMissingData = true;
						mInsertContactIds.add(rawContactId);
						SAContactB1SecLog.d(TAG, "fillMissedData Case:INSERT: "
								+ rawContactId);
						// The map gains an entry only when the contact has a timestamp from the
						// latest full fetch; otherwise the id is queued but not recorded.
						if(mContactIdToCreationTimeHashMap.containsKey(contactId)){
							mRawContactIdToCreationTimeHash.put(rawContactId,
									mContactIdToCreationTimeHashMap.get(contactId));
						}				
						SAContactB1SecLog.d(TAG,"--this is missed id--" + rawContactId);
						if (mRawContactIdToCreationTimeHash.size() == allcursor.size()) {				
							SAContactB1SecLog.d(TAG,"--size of map and cursos is same calling break--");
							break;
						}
					}
				

			}
		} else {
			SAContactB1SecLog.d(TAG,"--fillMissedContactsSdkAbove18--cursor size is 0");
		}
		SAContactB1SecLog.d(TAG,
				"fillMissedData mLastUpdateTime " + mLastUpdateTime);
		return hasMissingData;
	}

	
		private boolean getPastDateUpdatedDataAbove18(ArrayList<SAContactB2RawContactEntity> allcursor) {
			SAContactB1SecLog.d(TAG, "-getPastDateUpdatedDataAbove18-");
		SAContactB2RawContactEntity rawcontactdata;
		boolean hasUpdatedData = false;
		
		// Contacts the sync manager reports as skipped are left out of the drift check; a null
		// list is treated as empty.
		ArrayList<String> skippedContacts = contactSyncManager.getmSkippedContacts();
		if(skippedContacts == null){
			skippedContacts = new ArrayList<String>();
		}
		if (allcursor.size() > 0) {
			for (int i = allcursor.size() - 1; i >= 0; i--) {
				rawcontactdata = allcursor.get(i);
				String rawContactId = rawcontactdata.getRawContactId();
				String contactId = rawcontactdata.getContactId();
				if(mRawContactIdToCreationTimeHash.containsKey(rawContactId) && mContactIdToCreationTimeHashMap.containsKey(contactId)){
					// A known raw id whose contact timestamp differs from the stored one is queued
					// as an update and the stored value is replaced, so the same drift is not
					// reported again.
					if(mContactIdToCreationTimeHashMap.get(contactId).longValue() != mRawContactIdToCreationTimeHash.get(rawContactId).longValue()){
						if(!skippedContacts.contains(contactId)){
							SAContactB1SecLog.d(TAG,"past time "+"handleInsertAndUpdateType() Case UPDATE rawContactId=" + rawContactId);
							mUpdateContactIds.add(rawContactId);
							mRawContactIdToCreationTimeHash.put(rawContactId, mContactIdToCreationTimeHashMap.get(contactId));
							hasUpdatedData = true;
						}
					}
				} else {
					SAContactB1SecLog.e(TAG, "second else"+"rawContactId-->"+rawContactId+"<-contactId->"+contactId );
				}
			}
		} else {
			SAContactB1SecLog.d(TAG,"-getPastDateUpdatedDataAbove18- cursor size is 0");
		}
		return hasUpdatedData;
	}
	
	private boolean getPastDateUpdatedDataBelow18(ArrayList<SAContactB2RawContactEntity> allcursor) {		
		SAContactB1SecLog.d(TAG, "-getPastDateUpdatedDataBelow18-");
		SAContactB2RawContactEntity rawcontactdata;
		boolean hasUpdatedData = false;
		
		if (allcursor.size() > 0) {
			for (int i = allcursor.size() - 1; i >= 0; i--) {
				rawcontactdata =allcursor.get(i);
					String rawContactId =rawcontactdata.getRawContactId();
					long lastUpdatedTime = rawcontactdata.getCreationTime();
					// Compares each known raw contact's creation_time with the stored one and
					// queues an update on any difference, storing the new value.
					if (mRawContactIdToCreationTimeHash.containsKey(rawContactId)){
						if (lastUpdatedTime != (mRawContactIdToCreationTimeHash.get(rawContactId))) {
							SAContactB1SecLog.d(TAG,"past time "+"handleInsertAndUpdateType() Case UPDATE rawContactId="+ rawContactId);
							mUpdateContactIds.add(rawContactId);
							mRawContactIdToCreationTimeHash.put(rawContactId,lastUpdatedTime);
							hasUpdatedData = true;
						}
					}
			}
		} else {
			SAContactB1SecLog.d(TAG, "-getPastDateUpdatedDataBelow18-"+"cursor size is 0");
		}	
		return hasUpdatedData;
	}
	
	

	/**
	 * The field applies to generators made later; an existing generator is updated directly.
	 */
	public void setSendChangedPhotoOnly(boolean sendPhotoOnly) {		
		this.sendChangedPhotoOnly = sendPhotoOnly;
		if (tableModelBuilder != null) {
			SAContactB1SecLog.d(TAG, "tableModelBuilder not null!->"+sendPhotoOnly);
			tableModelBuilder.setSendChangedPhotoOnly(sendPhotoOnly);			  
		}else{
			SAContactB1SecLog.d(TAG, "tableModelBuilder is null!");
		}
	}
	
	/**
	 * Delegates to the sync manager; BuddyDataOnChange uses the result for display names.
	 */
	public ArrayList<RawContactsData> getRawContactArrayListUsingContactId(StringBuilder contactIdList) {
		return contactSyncManager.getUpdatedRawContactsDataUsingContactIds(contactIdList);
	}
	
	public StringBuilder getValidRawContactIds(StringBuilder invalidRawContactIdList){
		return contactSyncManager.getValidRawContactIds(invalidRawContactIdList);
	}
	
	/**
	 * Quitting the looper ends the worker thread and pending messages are dropped; nulling both
	 * fields makes the next notice or first load create a new thread.
	 */
	public void stopHandler(){
		if(lHandlerThread != null){
			lHandlerThread.getLooper().quit();
			lHandlerThread=null;
		}
		if(null != mHandler){
			mHandler.removeCallbacksAndMessages(null);
			mHandler=null;
		}
	}
}
