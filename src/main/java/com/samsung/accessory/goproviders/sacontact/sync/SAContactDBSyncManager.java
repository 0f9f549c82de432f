package com.samsung.accessory.goproviders.sacontact.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.samsung.accessory.goproviders.sacontact.DebugLog;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2RawContactEntity;
import com.samsung.accessory.goproviders.sacontact.db.SAContactDBManager;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB1SecLog;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2Constants;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This class will perform sync operation with contact db
 * on insert/edit/delete operation
 *
 */
public class SAContactDBSyncManager {

    private static final String TAG = "SAContactDBSyncManager";
    /**
     * True while a run is in progress. startSync is synchronized, so a second call waits for the
     * run in progress instead of being dropped.
     */
    private static boolean isProcessSync = false;

    /**
     * Maps each raw contact id to the creation time last seen for it. It mirrors the JSON stored
     * under RAW_CONTACTS_LIST_SP_ON_CONTACTSDB and is the baseline for telling inserts from
     * updates and for spotting deletions. Being static, it keeps its contents between runs in the
     * same process.
     */
    private static HashMap<String, Long> mRawContactIdToModifiedTimeHash = new HashMap<String, Long>(0);
    /**
     * Work lists rebuilt on every run by initParams. The contains checks keep each id at most once
     * per list.
     */
    private static ArrayList<String> mInsertRawContactIds = new ArrayList<String>(0);
    private static ArrayList<String> mRemoveRawContactIds = new ArrayList<String>(0);
    private static ArrayList<String> mUpdateRawContactIds = new ArrayList<String>(0);

    /**
     * function to perform sync operation; runs one at a time, so a caller that reads the cache
     * next (the first-time prepare) finds it filled
     * @param lastUpdatedTSForContacts last updated time fetched from its SP
     */
    public static synchronized void startSync(Context context, long lastUpdatedTSForContacts) {
        SAContactB1SecLog.v(TAG, "startSync() isProcessSync : " + isProcessSync);

        if (!isProcessSync) {
            isProcessSync = true;

            SAContactB1SecLog.v(TAG, "startSync() lastUpdatedTSForContacts : " + lastUpdatedTSForContacts);

            if (DebugLog.isActivateDebugLog) {
                DateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(lastUpdatedTSForContacts);
                SAContactB1SecLog.v(TAG, "startSync() lastUpdatedTSForContacts : " + formatter.format(calendar.getTime()));
            }

            // fetch last updated raw contacts form contact db
            ArrayList<SAContactB2RawContactEntity> rawContacts = SAContactDBManager.getInstance().getRawContactsFromContactDB(lastUpdatedTSForContacts);

            // Without a result nothing is compared or saved, and the stored timestamp stays put,
            // so the next run retries the same window. The flag must be cleared here or every
            // later call would be ignored.
            if (rawContacts == null) {
                isProcessSync = false;
                return;
            }
            // Must run after the null check and before classification, so the previous run's lists
            // are emptied and the baseline map is reloaded.
            initParams(context);
            //handle insert and update operation
            if (rawContacts.size() == 0) {
                // Deletions come from comparing the baseline with the full contact list, not from
                // the delta, so they are checked even when nothing changed since the timestamp.
                handleDeleteOperation();
            } else {
                // Runs before delete detection, so new ids are already in the map when it is
                // compared with the full list.
                handleInsertAndUpdateOperation(rawContacts);

                // identify deleted contacts
                handleDeleteOperation();
            }


            // start execute requested operation
            if (mInsertRawContactIds.size() > 0) {
                // The batches reach the DB manager in this order: insert, then delete, then
                // update.
                SAContactDBManager.getInstance().processInsert(mInsertRawContactIds);
            }
            if (mRemoveRawContactIds.size() > 0) {
                SAContactDBManager.getInstance().processDelete(mRemoveRawContactIds);
            }
            if (mUpdateRawContactIds.size() > 0) {
                SAContactDBManager.getInstance().processUpdate(mUpdateRawContactIds);
            }


            // update synced contacts UID to its SP
            saveRawContactsIdsToPref(context, mRawContactIdToModifiedTimeHash);


            // update last updated time to its SP
            saveLastUpdatedTimeToPref(context, (rawContacts.size() == 0) ? System.currentTimeMillis() :
                    rawContacts.get(0).getCreationTime());

            isProcessSync = false;
        }
    }

    /**
     * helper function to initialize all parameters and load already synced contacts UIDs
     */
    private static void initParams(Context context) {
        // loaded previuosly synced contact UIDs
        loadRawContactsIdsFromPref(context);
        mInsertRawContactIds.clear();
        mRemoveRawContactIds.clear();
        mUpdateRawContactIds.clear();
    }

    /**
     * helper function to retrieve synced contacts UIDs from its SP
     */
    private static void loadRawContactsIdsFromPref(Context context) {

        // Falls back to the empty string when nothing has been stored yet.
        final String json = context.getSharedPreferences(SAContactB2Constants.SKIPPED_CONTACTS_PREFERENCE,
                Context.MODE_PRIVATE)
                .getString(SAContactB2Constants.RAW_CONTACTS_LIST_SP_ON_CONTACTSDB, "");

        Gson gson = new Gson();
        try {
            // When parsing throws or yields no wrapper or no map, the in-memory map keeps its
            // current contents instead of being emptied.
            MapWrapper mapWrapper = gson.fromJson(json, MapWrapper.class);
            if (mapWrapper != null && mapWrapper.getMyMap() != null) {
                mRawContactIdToModifiedTimeHash = mapWrapper.getMyMap();
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gson needs an object to hold the map. The field name myMap is the key in the stored JSON, so
     * renaming it makes previously saved data unreadable.
     */
    static class MapWrapper {
        HashMap<String, Long> myMap;

        HashMap<String, Long> getMyMap() {
            return myMap;
        }

        void setMyMap(HashMap<String, Long> myMap) {
            this.myMap = myMap;
        }
    }

    /**
     * Add all synced contacts UID to its SP
     * @param rawContactIdToModifiedTimeHash contacts UID list
     */
    private static void saveRawContactsIdsToPref(Context context,
                                                 HashMap<String, Long> rawContactIdToModifiedTimeHash) {

        SharedPreferences prefs = context.getSharedPreferences(SAContactB2Constants.
                SKIPPED_CONTACTS_PREFERENCE, Context.MODE_PRIVATE);

        Gson gson = new Gson();
        String json = null;
        try {
            MapWrapper wrapper = new MapWrapper();
            wrapper.setMyMap(rawContactIdToModifiedTimeHash);
            json = gson.toJson(wrapper);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        SAContactB1SecLog.v(TAG, "saveRawContactsIdsToPref json : " + json);
        SharedPreferences.Editor sharedEditor = prefs.edit();
        sharedEditor.putString(SAContactB2Constants.RAW_CONTACTS_LIST_SP_ON_CONTACTSDB, json);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        sharedEditor.apply();
    }

    /**
     * function to save last updated time to its SP
     */
    private static void saveLastUpdatedTimeToPref(Context context, long lastUpdatedTime) {

        SharedPreferences prefs = context.getSharedPreferences(SAContactB2Constants.
                SKIPPED_CONTACTS_PREFERENCE, Context.MODE_PRIVATE);
        SAContactB1SecLog.v(TAG, "saveLastUpdatedTimeToPref lastUpdatedTime : " + lastUpdatedTime);
        SharedPreferences.Editor sharedEditor = prefs.edit();
        sharedEditor.putLong(SAContactB2Constants.LAST_UPDATED_TIME_IN_CONTACTDB, lastUpdatedTime);
        sharedEditor.apply();

    }


    /**
     * function to identify state of contact either its newly inserted or already previuosly synced
     * and creates insert list, update list
     * @param rawContactList all received contacts
     */
    private static void handleInsertAndUpdateOperation(
            ArrayList<SAContactB2RawContactEntity> rawContactList) {
        // get delta rows for each contact
        for (int i = 0; i < rawContactList.size(); i++) {
            SAContactB2RawContactEntity rawcontactData = rawContactList.get(i);
            String rawContactId = rawcontactData.getRawContactId();
            long lastUpdatedTime = rawcontactData.getCreationTime();
            // A known id was synced before, so it becomes an update; an unknown id becomes an
            // insert. Either way its stored timestamp is overwritten with this one.
            boolean isContainRawContactId = mRawContactIdToModifiedTimeHash.
                    containsKey(rawContactId);

            if (isContainRawContactId) {
                // previously synced contact, treat as update
                if (!mUpdateRawContactIds.contains(rawContactId)) {
                    mUpdateRawContactIds.add(rawContactId);
                }
                // always replace latest updated time stamp for this contact
                mRawContactIdToModifiedTimeHash.put(rawContactId, lastUpdatedTime);
            } else {
                if (!mInsertRawContactIds.contains(rawContactId)) {
                    mInsertRawContactIds.add(rawContactId);
                }
                // always replace latest updated time stamp for this contact
                mRawContactIdToModifiedTimeHash.put(rawContactId, lastUpdatedTime);
            }
        }
    }

    // identify/add deleted contacts uid to list
    private static void handleDeleteOperation() {
        // In this function we need to check uid presence from contact db
        ArrayList<SAContactB2RawContactEntity> allRawContactsList = SAContactDBManager.getInstance().getRawContactsFromContactDB(0);
        // The call above passes timestamp 0 to fetch every raw contact. A null result leaves the
        // full list unknown, so no deletions are recorded this run.
        if (allRawContactsList != null) {
            if (allRawContactsList.size() > 0) {
                // The set turns each membership test into a hash lookup instead of a list scan.
                HashSet<String> allContactHashSet = makeAllRawContactHashSet(allRawContactsList);

                Set<String> allHashMapUris = mRawContactIdToModifiedTimeHash.keySet();
                Iterator<String> iterator = allHashMapUris.iterator();

                while (iterator.hasNext()) {
                    String rawContactId = iterator.next();
                    if (!allContactHashSet.contains(rawContactId)) {
                        if (!mRemoveRawContactIds.contains(rawContactId)) {
                            mRemoveRawContactIds.add(rawContactId);
                        }
                        // Removing through the keySet iterator also removes the entry from the
                        // baseline map, and avoids ConcurrentModificationException.
                        iterator.remove();
                    }
                }

            } else {
                // An empty contact DB means every previously synced id is gone, so all of them are
                // queued for removal and the map ends up empty.
                Set<String> allHashMapUris = mRawContactIdToModifiedTimeHash.keySet();
                Iterator<String> iterator = allHashMapUris.iterator();

                while (iterator.hasNext()) {
                    String rawContactId = iterator.next();
                    if (!mRemoveRawContactIds.contains(rawContactId)) {
                        mRemoveRawContactIds.add(rawContactId);
                    }
                    iterator.remove();
                }
            }
        }
    }

    private static HashSet<String> makeAllRawContactHashSet(
            ArrayList<SAContactB2RawContactEntity> rawContactList) {
        HashSet<String> allRawContactHashSet = new HashSet<String>(0);
        for (int i = 0; i < rawContactList.size(); i++) {
            SAContactB2RawContactEntity rawcontactdata = rawContactList.get(i);
            String id = rawcontactdata.getRawContactId();
            allRawContactHashSet.add(id);
        }
        return allRawContactHashSet;
    }
}
