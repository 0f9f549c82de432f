/*
 * Decides whether contacts must be sent to the watch side by keeping one hash per raw contact,
 * folded from that contact's data rows, and comparing it with fresh hashes. startServiceIfNeeded
 * enters changeHandlerInternal, which starts a background build when no map exists, forces a sync
 * on a profile change or while building, and otherwise runs isDataChanged under a busy flag. The
 * committed map and time are stored as JSON and a long in SharedPreferences. Each diff leaves a
 * candidate map that is committed only when a later call brings a different gear timestamp.
 * getInstance(Context) must run before getInstanceWithNoContext.
 */
package com.samsung.accessory.goproviders.sacontact;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.util.Base64;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Singleton with a private constructor; the context passed to the first getInstance call lands in
 * the static mContext, which every query and preference access below uses.
 */
public class CheckNeedToSync {

	/** Name of the preference file holding the sync timestamps. */
	private static final String PREFERNCE_FILE = "skipped_contacts_preference";

	/** Preference key of the last successful sync time. */
	private static final String PREF_LAST_SUCCESS = "mLast_sync_time";

	/** Name of the preference file holding the hash map. */
	private static final String PREF_LAST_SUCCESS_HASH_MAP = "mHashMap";

	/** Preference key of the serialized hash map. */
	private static final String KEY_HASH_MAP_OF_CONTACT = "My_map";

	/** Preference key of the last updated time. */
	private static final String LAST_UPDATED_TIME = "lastUpdatedTime";

	static Context mContext = null;
	static Object lock = new Object();
	static CheckNeedToSync mInstance = null;

	/**
	 * Held true for the whole diff and delay in changeHandlerInternal; a call that sees it returns
	 * false and sets isPending instead of diffing.
	 */
	static boolean isBusy = false;

	/**
	 * Set by clearCurrentContext; the next diff reloads the stored state and forces a sync, then
	 * resets it.
	 */
	static boolean isCleared = false;

	/**
	 * Once set, by a caught exception or a failed background build, startServiceIfNeeded skips
	 * every check and returns true.
	 */
	public static boolean isDisabled = false;
	public static String disabledMessage = null;

	/**
	 * Milliseconds slept after each diff; starts at 1000, grows by a third while changes keep
	 * arriving, and is capped at 120000.
	 */
	private static long mDelayCalculate = 1000L;

	/**
	 * Column 0 (raw_contact_id) groups the rows and is left out of the hash; the other 11 columns,
	 * starred included, feed it.
	 */
	String[] mProjectionMapForBig = { "raw_contact_id", "is_primary",
			"is_super_primary", "data1", "data2", "data3", "data4", "data5",
			"data6", "data7", "data15", "starred" };
	String[] mProjectionMapForSmall = { "raw_contact_id", "is_primary",
			"is_super_primary", "data1", "data2", "data3", "data4", "starred" };
	/**
	 * Committed raw contact id to hash map; null until loaded or built, and null starts a
	 * background build.
	 */
	HashMap<String, Integer> mHashMap = null;
	/**
	 * Time paired with mHashMap; buildHashMap hashes only contacts updated after it, and null or 0
	 * means all contacts.
	 */
	Long mLast_sync_time = null;

	/**
	 * Result of the latest diff; it replaces mHashMap only when a later call brings a different
	 * gear timestamp.
	 */
	HashMap<String, Integer> mCandidateHashMap = null;
	Long mCandidateLast_sync_time = null;

	/**
	 * True while the background thread builds the map; every call during that time asks for a
	 * sync.
	 */
	boolean isInitiating = false;
	public boolean isPending = false;
	/**
	 * Wall-clock time of the last diff that found a change, used to decide whether the delay
	 * grows.
	 */
	private static long mLastCalculatedTimeStamp;

	private CheckNeedToSync(Context context) {
		mContext = context;
	}

	/**
	 * Returns the latest update timestamp of all contacts.
	 */
	private long GETMAXTIMESTAMP() {
		Cursor cursor = null;
		long curUpdatedTime = 0;
		try {
			// The limit parameter with descending order returns only the newest contact; the loop
			// reads that first row, so 0 comes back when there are no contacts or no cursor.
			Uri contactsUri = ContactsContract.Contacts.CONTENT_URI
					.buildUpon().appendQueryParameter("limit", "1").build();
			cursor = mContext.getContentResolver().query(
					contactsUri,
					new String[] { ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP },
					null,
					null,
					ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP
							+ " DESC ");
			while (cursor != null && cursor.moveToNext()) {
				int idx = cursor
						.getColumnIndex(ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP);
				curUpdatedTime = cursor.getLong(idx);
				break;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return curUpdatedTime;
	}

	/**
	 * Writes the given time under lastUpdatedTime in the skipped-contacts file; commit writes it
	 * synchronously.
	 */
	private void SETFORCEGEARTIMESTAMP(long timeStamp) {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFERNCE_FILE,
				Context.MODE_PRIVATE);

		DebugLog.i("prev timestamp : " + mCandidateLast_sync_time
				+ " set the last update time to " + timeStamp);
		SharedPreferences.Editor sharedEditor = prefs.edit();
		sharedEditor.putLong(LAST_UPDATED_TIME, timeStamp);
		sharedEditor.commit();
	}

	/**
	 * Load current context.
	 * 
	 * @return true, if a stored hash map was found
	 */
	private synchronized boolean loadCurrentContext() {

		// mLast_sync_time becomes 0 when nothing is stored; a stored empty map loads as null, so
		// it counts as no map and returns false.
		SharedPreferences prefs = mContext.getSharedPreferences(PREFERNCE_FILE,
				Context.MODE_PRIVATE);

		mHashMap = loadHashMap();
		mLast_sync_time = prefs.getLong(PREF_LAST_SUCCESS, 0);

		return mHashMap != null;

	}

	/**
	 * Clear current context.
	 */
	private void clearCurrentContext() {

		// Removes both stored entries but leaves the in-memory map; isCleared makes the next diff
		// reload the now empty state.
		SharedPreferences prefs = mContext.getSharedPreferences(PREFERNCE_FILE,
				Context.MODE_PRIVATE);

		prefs.edit().remove(PREF_LAST_SUCCESS).commit();
		prefs = mContext.getSharedPreferences(PREF_LAST_SUCCESS_HASH_MAP,
				Context.MODE_PRIVATE);
		prefs.edit().remove(KEY_HASH_MAP_OF_CONTACT).commit();
		isCleared = true;
	}

	/**
	 * Sets the current context.
	 * 
	 * @param mMap
	 *            the m map
	 * @param currentTimeStamp
	 *            the current time stamp
	 */

	private synchronized void setCurrentContext(HashMap<String, Integer> mMap,
			Long currentTimeStamp) {

		// mHashMap takes the same map object, not a copy, and both the map and its time are
		// committed synchronously.
		SharedPreferences prefs = mContext.getSharedPreferences(PREFERNCE_FILE,
				Context.MODE_PRIVATE);

		DebugLog.e("STORE mHashMap " + mMap.size() + " mHashMap keys,"
				+ Arrays.toString(mMap.keySet().toArray()));

		mHashMap = mMap;
		saveHashMap(mHashMap);
		mLast_sync_time = currentTimeStamp;
		prefs.edit().putLong(PREF_LAST_SUCCESS, mLast_sync_time).commit();

	}

	/**
	 * Returns true when a sync should start; an exception disables further checks and still yields
	 * true, keeping its text in disabledMessage.
	 */
	public boolean startServiceIfNeeded(long gearSyncTimeStamp,
			long gearSyncProfileTimeStamp) {
		boolean result = true;
		try {
			if (isDisabled) {
				DebugLog.e("Disabled because " + disabledMessage);
			} else {
				result = changeHandlerInternal(gearSyncTimeStamp,
						gearSyncProfileTimeStamp);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			isDisabled = true;
			disabledMessage = ex.toString();
		}
		return result;
	}

	/**
	 * Cases are checked in order: no map and not building, then profile changed, then building,
	 * then busy, then a real diff.
	 */
	private boolean changeHandlerInternal(long gearSyncTimeStamp,
			long gearSyncProfileTimeStamp) {

		boolean isSyncRequired;

		do {
			boolean needToInit = (mHashMap == null && !isInitiating);
			boolean nowInitializing = isInitiating;
			boolean isProfileChanged = checkProfileChanged(gearSyncProfileTimeStamp);
			// Snapshot taken before the diff, so a clear that arrives during the diff waits for
			// the next call.
			boolean isClearedRequested = isCleared;
			if (needToInit) {
				DebugLog.e("needToInit");
				initMapInBackground(gearSyncTimeStamp);
				isSyncRequired = true;
			}

			else if (isProfileChanged) {
				DebugLog.e("profileChanged!");
				isSyncRequired = true;
			}

			else if (nowInitializing)
				{
				// map is still being built; sync will send all contacts
				DebugLog.e("nowInitializing");
				isSyncRequired = true;
			} else // map was ready

			{
				DebugLog.e("isBusy : " + isBusy + " isInitiating : "
						+ isInitiating + " isPending : " + isPending);

				// A busy caller gives up at once and marks pending; the running diff then loops
				// again instead of returning false.
				if (isBusy) {
					isSyncRequired = false;
					isPending = true; // try again later
					return isSyncRequired;
				} else if (isInitiating) {
					// send all contacts
					isSyncRequired = true;
				} else // not busy, not initiating
				{
					// isDataChanged is synchronized on this too, and the monitor is re-entrant, so
					// calling it here does not block.
					synchronized (this) // lock to make isBusy thread safe
					{
						isBusy = true;
						isPending = false;
						// Read before the diff so a timestamp written when nothing changed matches
						// the contacts just compared.
						long tempTime = GETMAXTIMESTAMP();
						isSyncRequired = isDataChanged(gearSyncTimeStamp);
						if (isSyncRequired) {
							// The gap limit is mDelayCalculate clamped to 2000..10000. Example:
							// delay 1000 and a change found 1500 ms after the last one gives 1000
							// + 333 = 1333, then 1333 + 444 = 1777; a gap above the limit resets
							// it to 1000.
							long gap = System.currentTimeMillis()
									- mLastCalculatedTimeStamp;
							long boundary = Math.min(
									Math.max(mDelayCalculate, 2000), 10000);
							if (gap > boundary) // last calculation was long enough ago
							{
								mDelayCalculate = 1000;
							} else // changes come frequently, increase delay
							{
								long candidate = mDelayCalculate
										+ mDelayCalculate / 3;
								mDelayCalculate = Math.min(candidate, 120000);
							}
						}
						// The sleep runs whether or not a change was found, with the monitor held
						// and isBusy true, so calls arriving meanwhile only set isPending.
						SystemClock.sleep(mDelayCalculate);
						// Time is taken after the sleep, so the next gap is measured from the end
						// of the delay.
						if (isSyncRequired)
							mLastCalculatedTimeStamp = System
									.currentTimeMillis();
						isBusy = false;
						// A pending clear overrides the diff result: the stored state is reloaded
						// and a sync is requested.
						if (isClearedRequested) {
							isCleared = false;
							loadCurrentContext();
							isSyncRequired = true;
						} else {
							// With no change, the provider service not running and a candidate
							// present, the newest contact time is stored and also used by any
							// retry of the loop.
							if (!isSyncRequired) {
								boolean isSAContactb2G2running = isServiceRunning(SAContactB2ContactProviderImpl.class
										.getName());
								if (!isSAContactb2G2running
										&& mCandidateLast_sync_time != null) {
									SETFORCEGEARTIMESTAMP(tempTime);
									gearSyncTimeStamp = tempTime;
								}
							}
						}
					} // end of sync
				} // end of case "not initiating, not busy"
			} // end of main logic

			// A required sync returns at once; otherwise the loop repeats only if another call set
			// isPending during the sleep.
			if (isSyncRequired) {
				DebugLog.e("Start service for sending file!!");
				return isSyncRequired;
			}
		} while (isPending); // re-try immediately if not finished

		return isSyncRequired;
	}

	/**
	 * Any exception yields true, so a failed lookup counts as running and the forced timestamp is
	 * not written.
	 */
	private boolean isServiceRunning(String className) {
		boolean result = true;
		try {
			ActivityManager manager = (ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> services = manager
					.getRunningServices(Integer.MAX_VALUE);
			for (ActivityManager.RunningServiceInfo service : services) {
				if (className.equals(service.service.getClassName())) {
					DebugLog.i("Service is running");
					return true;
				}
			}
			DebugLog.i("Service is died");
			return false;

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Checks on this, then again under mInstance, so only one thread starts a build; the flag is
	 * set before the thread starts.
	 */
	private synchronized void initMapInBackground(final long gearSyncTimeStamp) {

		if (mHashMap == null && !isInitiating) {
			synchronized (mInstance) {
				if (mHashMap != null) {
					return;
				} else {
					isInitiating = true;
				}

				Thread th = new Thread(new Runnable() {

					@Override
					public void run() {

						DebugLog.time("init map");

						long currentTimeStamp;

						try {
							// A timestamp of -1 skips both load and build, leaving the map null so
							// the next call starts another build; a stored map is reused,
							// otherwise all contacts are hashed from time 0 and saved with the
							// gear timestamp.
							if (gearSyncTimeStamp != -1
									&& !loadCurrentContext()) {
								currentTimeStamp = gearSyncTimeStamp;
								HashMap<String, Integer> mMap = buildHashMap(0);
								setCurrentContext(mMap, currentTimeStamp);
							}
						} catch (Exception e)
						{
							// A failed build disables the checks; isInitiating is still cleared
							// below.
							isDisabled = true;
						}

						isInitiating = false;

						DebugLog.time("init map");

					}
				}, "THR:initMapInBackground");

				th.start();
			}
		}
	}

	private synchronized boolean isDataChanged(long gearSyncTimeStamp) {
		boolean isSyncRequired = false;

		DebugLog.time("Check Diff time");

		DebugLog.d("gear Sync time : "
				+ gearSyncTimeStamp
				% 1000000
				+ " prevSyncTime :"
				+ (mCandidateLast_sync_time == null ? "null"
						: (mCandidateLast_sync_time % 1000000))
				+ " currentSyncTime "
				+ (mLast_sync_time == null ? "null" : (mLast_sync_time % 1000000)));

		/* prev time means last time of 'watch side update' */
		if (mCandidateLast_sync_time != null
				&& mCandidateLast_sync_time != gearSyncTimeStamp) {
			// The Long is unboxed for the comparison; when the gear timestamp is unchanged, the
			// last candidate is dropped and the diff is redone against the old committed map.
			DebugLog.d("save prefernce FROM mHashMap.size() : "
					+ mHashMap.size() + " TO " + mCandidateHashMap.size());

			setCurrentContext(mCandidateHashMap, mCandidateLast_sync_time);
		}

		// Copy of the committed map; it takes the new hashes and removals below and becomes the
		// next candidate.
		HashMap<String, Integer> candidateMap = new HashMap<String, Integer>(
				mHashMap);

		// make next diff
		mCandidateLast_sync_time = gearSyncTimeStamp;
		mCandidateHashMap = candidateMap;

		DebugLog.time("hashMake");
		// Only contacts updated since the committed time are hashed, so unchanged contacts do not
		// appear in diffMap.
		HashMap<String, Integer> diffMap = buildHashMap(mLast_sync_time == null ? 0
				: mLast_sync_time);
		DebugLog.time("hashMake");

		DebugLog.time("diffMake");

		// The first id that is new or has a different hash is enough to require a sync, so the
		// loop breaks there.
		for (String key : diffMap.keySet()) {
			if (!mHashMap.containsKey(key)) {
				DebugLog.d("sync requried because mHashMap don't have new rid"
						+ key + " mHashMap Size " + mHashMap.size()
						+ " currentMap Size " + diffMap.size());
				isSyncRequired = true;
				break;
			}
			if (!mHashMap.get(key).equals(diffMap.get(key))) {
				isSyncRequired = true;
				DebugLog.d("sync requried because " + mHashMap.get(key) + " / "
						+ diffMap.get(key) + " is different with rid " + key);
				break;
			}
		}

		DebugLog.time("diffMake");

		DebugLog.time("checkDeleted");

		// Committed ids missing from the set of non-deleted raw contacts are marked -1 in diffMap
		// and force a sync.
		HashSet<String> listRIds = getRawContactIds();

		for (String key : mHashMap.keySet()) {
			if (!listRIds.contains(key)) {
				diffMap.put(key, -1);
				isSyncRequired = true;
			}
		}

		// -1 entries delete the id from the candidate; every other entry overwrites or adds its
		// hash.
		for (String key : diffMap.keySet()) {
			int values = diffMap.get(key);

			if (values == -1) {
				DebugLog.v("raw contact deleted! : " + key);
				candidateMap.remove(key);
			} else
				candidateMap.put(key, values);
		}

		DebugLog.time("checkDeleted");

		DebugLog.time("Check Diff time");
		DebugLog.e("isSyncRequired " + isSyncRequired + " total HashMap : "
				+ mHashMap.size());
		return isSyncRequired;
	}

	/**
	 * Reads the profile's last-updated time, 0 when there is no profile; any difference from the
	 * given time, in either direction, counts as a change.
	 */
	private boolean checkProfileChanged(long profileLastUpdatedTime) {
		long curUpdatedTime = 0;
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(
					ContactsContract.Profile.CONTENT_URI,
					new String[] { ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP },
					null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				int idx = cursor
						.getColumnIndex(ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP);
				curUpdatedTime = cursor.getLong(idx);
				break;
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return profileLastUpdatedTime != curUpdatedTime;
	}

	/**
	 * The map is stored as one JSON string; the old key is removed and committed before the new
	 * value is written.
	 */
	private void saveHashMap(HashMap<String, Integer> inputMap) {
		SharedPreferences pSharedPref = mContext.getSharedPreferences(
				PREF_LAST_SUCCESS_HASH_MAP, Context.MODE_PRIVATE);
		if (pSharedPref != null) {
			JSONObject jsonObject = new JSONObject(inputMap);
			String jsonString = jsonObject.toString();
			SharedPreferences.Editor editor = pSharedPref.edit();
			editor.remove(KEY_HASH_MAP_OF_CONTACT).commit();
			editor.putString(KEY_HASH_MAP_OF_CONTACT, jsonString);
			editor.commit();
		}
	}

	/**
	 * An absent entry defaults to an empty JSON object, which yields null, not an empty map; on an
	 * exception whatever was read so far is returned.
	 */
	private HashMap<String, Integer> loadHashMap() {
		HashMap<String, Integer> outputMap = null;
		SharedPreferences pSharedPref = mContext.getSharedPreferences(
				PREF_LAST_SUCCESS_HASH_MAP, Context.MODE_PRIVATE);
		try {
			if (pSharedPref != null) {
				String jsonString = pSharedPref.getString(
						KEY_HASH_MAP_OF_CONTACT, (new JSONObject()).toString());
				JSONObject jsonObject = new JSONObject(jsonString);
				Iterator<String> keysItr = jsonObject.keys();
				while (keysItr.hasNext()) {
					String key = keysItr.next();
					int value = (Integer) jsonObject.get(key);

					if (outputMap == null)
						outputMap = new HashMap<String, Integer>();

					outputMap.put(key, value);
				}
				DebugLog.e("Hash map load completed! mHashMap.size"
						+ (outputMap == null ? "0" : outputMap.size()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return outputMap;
	}

	/**
	 * Selects rows of six mimetypes for non-deleted raw contacts updated after the given time that
	 * have a name, phone or email; the seventh argument fills the timestamp placeholder, and
	 * sorting by raw_contact_id lets buildHashMap group rows in one pass.
	 */
	private Cursor getDataCursor(long lasttimestamp) {
		Cursor cursor = null;
		cursor = mContext
				.getContentResolver()
				.query(ContactsContract.Data.CONTENT_URI, mProjectionMapForBig,
						"mimetype in (?,?,?,?,?,?) AND "
						+ " raw_contact_id in ( select _id from view_raw_contacts where deleted is 0 ) AND "
						+ ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP
						+ " > ? AND "
						+ "raw_contact_id in (select distinct raw_contact_id from data"
						+ " join mimetypes on (mimetypes._id = data.mimetype_id)"
						+ " where mimetype in ('"
						+ StructuredName.CONTENT_ITEM_TYPE + "','"
						+ Phone.CONTENT_ITEM_TYPE + "','"
						+ Email.CONTENT_ITEM_TYPE + "'))",

						new String[] { Photo.CONTENT_ITEM_TYPE,
								StructuredName.CONTENT_ITEM_TYPE,
								Phone.CONTENT_ITEM_TYPE,
								Email.CONTENT_ITEM_TYPE,
								Organization.CONTENT_ITEM_TYPE,
								"vnd.sec.cursor.item/samsung_easysignup",
								String.valueOf(lasttimestamp)

						}, "raw_contact_id");

		return cursor;
	}

	/**
	 * Ids are read as strings so they match the map keys built from raw_contact_id.
	 */
	private HashSet<String> getRawContactIds() {
		Cursor cursor = null;
		HashSet<String> list;
		try {
			cursor = mContext.getContentResolver().query(
					ContactsContract.RawContacts.CONTENT_URI,
					new String[] { ContactsContract.RawContacts._ID },
					ContactsContract.RawContacts.DELETED + " is 0 ", null, null);
			list = new HashSet<String>();
			while (cursor != null && cursor.moveToNext()) {

				String rid = cursor.getString(0);

				list.add(rid);
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Folds each raw contact's rows into one int, storing a rid's hash when the next rid appears
	 * or the cursor ends.
	 */
	private HashMap<String, Integer> buildHashMap(long lastUpdatedTimestamp) {

		final int STARTKEYCODE = 1234;

		HashMap<String, Integer> mMap = new HashMap<String, Integer>();
		Cursor mSortedCursor;

		// Multiplier per column, 1235 for the first hashed column; it resets per rid but keeps
		// counting across rows of one rid, so its second row starts at 1246 and row order matters.
		int sequenceChecksum = STARTKEYCODE;

		int colLen;
		Integer currentHashCode = null;
		Integer prevHashCode = 0;
		int rawIdIndex = -1;

		String prevRid = null;

		// walk over the cursor sorted by raw contact id;
		// when the rid changes, store the hash of the previous rid

		DebugLog.time("make Data Cursor time");
		mSortedCursor = getDataCursor(lastUpdatedTimestamp);

		DebugLog.time("make Data Cursor time");

		DebugLog.time("CURSORS COUNT : " + mSortedCursor.getCount());

		mSortedCursor.moveToPosition(-1);
		colLen = mSortedCursor.getColumnNames().length;
		mSortedCursor.getColumnIndex("data_version");
		rawIdIndex = mSortedCursor.getColumnIndex("raw_contact_id");
		while (true) {

			// An empty cursor leaves the map empty, so no null key is stored.
			if (mSortedCursor.getCount() == 0) {
				break;
			}

			boolean isNewRId = false;
			boolean finished = false;

			String rid = null;
			try {
				// Past the last row, reading the id fails or finishing is already flagged; either
				// way the last rid's hash is stored.
				if (!mSortedCursor.moveToNext()) {
					finished = true;
				}

				rid = mSortedCursor.getString(rawIdIndex);
			} catch (Exception e) {
				finished = true;

			}
			if (finished) {
				mMap.put(prevRid, prevHashCode);
				break;
			}

			// Shift binds tighter than XOR, so the seed is 0x12345678 XOR (rid hash shifted left
			// 3).
			if (prevRid == null) {
				// the first rid starts from the same seed as the others
				currentHashCode = 0x12345678 ^ rid.hashCode() << 3;
			} else if (!rid.equals(prevRid)) {
				isNewRId = true;

				prevHashCode = currentHashCode;
				// The counter restarts at 1234 for each rid, so its hash does not depend on the
				// rows of the rid before it.
				sequenceChecksum = STARTKEYCODE;

				// A rid already in the map continues from its stored hash instead of a new seed.
				if (mMap.containsKey(rid)) {
					currentHashCode = mMap.get(rid);
				} else {
					// make rid - current hash code
					currentHashCode = 0x12345678 ^ rid.hashCode() << 3;

				}

			}
			// Null columns still advance the multiplier, so which column holds a value changes the
			// hash; blobs are hashed through their Base64 text.
			for (int i = 1; i < colLen; i++) {

				sequenceChecksum += 1;
				if (mSortedCursor.isNull(i)) // value is null - skip calculation
				{
					continue;
				} else if (mSortedCursor.getType(i) != Cursor.FIELD_TYPE_BLOB) {
					int fieldhash = mSortedCursor.getString(i).hashCode();
					currentHashCode = currentHashCode ^ (fieldhash
							* sequenceChecksum);

				} else {
					byte[] bytes = mSortedCursor.getBlob(i);

					String byteStr = Base64.encodeToString(bytes,
							Base64.DEFAULT);

					currentHashCode = currentHashCode
							^ (byteStr.hashCode() * sequenceChecksum);
				}

			}

			// The previous rid is complete only when a new one begins, so its final hash is stored
			// here.
			if (isNewRId) {
				if (prevRid != null) {
					// put hash map
					if (lastUpdatedTimestamp != 0) {
						DebugLog.d("Map Put : prevRid : " + prevRid
								+ " prevHash : " + prevHashCode);
					}
					mMap.put(prevRid, prevHashCode);
				}

			}

			prevRid = rid;
			prevHashCode = currentHashCode;
		}
		mSortedCursor.close();

		if (lastUpdatedTimestamp != 0) {
			DebugLog.d("Final > rid : "
					+ Arrays.toString(mMap.keySet().toArray()) + " value : "
					+ Arrays.toString(mMap.values().toArray()));
		}

		DebugLog.d("mMap.size() : " + mMap.size());

		return mMap;
	}

	/**
	 * Throws unless getInstance(Context) has already created the singleton.
	 */
	public static CheckNeedToSync getInstanceWithNoContext() {
		if (mInstance == null) {
			throw new RuntimeException(
					"context is not ready call getInstance(Context context) method first!");
		}
		return mInstance;
	}

	/**
	 * Retrieve this singleton.
	 * 
	 * @param context
	 *            the context used when the singleton is created
	 * @return the singleton instance
	 */

	public static CheckNeedToSync getInstance(Context context) {
		// Double-checked creation under lock; the context is taken only on the first call and
		// later ones are ignored.
		if (mInstance == null) {
			synchronized (lock) {
				if (mInstance == null) {
					mInstance = new CheckNeedToSync(context);
				}

			}
		}
		return mInstance;
	}

	/**
	 * Returns the context of the first getInstance call, or null before it.
	 */
	public static Context getContext() {
		return mContext;
	}

}
