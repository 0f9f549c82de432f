/*
 * Reads the device contacts provider through the ContentResolver to supply a sync: raw contacts,
 * contacts with their last-updated timestamps, data rows and the owner's profile. For a delta
 * sync, getAllContactsData selects contacts changed since a given timestamp and holds back those
 * whose only change is a new times_contacted count. Held-back ids are kept in mSkippedContacts,
 * stored in a SharedPreferences string set, and queried again on a resumed sync. The
 * times_contacted and starred maps are static, so every instance shares them. getData fills image
 * raw contact ids only from the map that setHashmapForRepresentPhoto builds, so that method has to
 * run first.
 */
package com.samsung.accessory.goproviders.sacontact.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.samsung.accessory.goproviders.sacontact.sdk.datamodel.ContactsDataTimeStamp;
import com.samsung.accessory.goproviders.sacontact.sdk.datamodel.DataTableEntries;
import com.samsung.accessory.goproviders.sacontact.sdk.datamodel.ProfileData;
import com.samsung.accessory.goproviders.sacontact.sdk.datamodel.RawContactsData;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB1SecLog;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * This class reads contact data from database using content resolver.
 */

public class ContactSyncManager {
    private static final String TAG = "SAContactSyncManager";
    /**
     * Last times_contacted value seen per contact id. It is static, so all instances share it;
     * initialize fills it and getAllContactsData updates it on every re-sync row.
     */
    private static HashMap<Integer, Integer> mContactId_TimeContactedMap = new HashMap<Integer, Integer>(0);
    /**
     * Last starred value seen per contact id. It is compared with the current value to decide
     * whether a times_contacted change alone caused an update.
     */
    private static HashMap<Integer, Integer> mContactId_FavouritesMap = new HashMap<Integer, Integer>(0);

    /**
     * Used by getUpdatedRawContactsDataUsingContactIds. It has no creation_time, so the records
     * built from it carry no creation time.
     */
    private static final String[] RAWCONTACTS_PROJECTION = new String[]{
            "_id",
            "display_name",
            "contact_id"
    };

    /**
     * Used by getRawContactsData, whose sort order and optional filter both need creation_time.
     */
    private static final String[] RAWCONTACTS_PROJECTION_SAMSUNG_DEVICE = new String[]{
            "_id",
            "contact_id",
            "creation_time",
            "display_name"
    };

    private static String[] CONTACTS_PROJECTION = new String[]{
            "_id",
            "contact_last_updated_timestamp",
            "times_contacted",
            "starred"
    };

    /**
     * Starts with " AND" because it is appended after another clause. It keeps raw contacts whose
     * contact has a phone number, or that have a data row with mimetype_id 1.
     */
    private static final String STRING_QUERY_HAS_PHONE_NUMBER_OR_EMAIL = " AND ( contact_id in (select _id" +
            " from contacts where has_phone_number = 1) OR _id in (select raw_contact_id from data where " +
            "mimetype_id = 1) ) ";

    /**
     * Shared sort order for the data-table queries. getValidRawContactIds needs it so that
     * duplicate raw contact ids come out next to each other.
     */
    private static final String OERDER_BY_DATA_TABLE = "lookup DESC";

    /**
     * Columns read by getData. The data columns are read with getColumnIndex, and the others with
     * getColumnIndexOrThrow.
     */
    private static final String[] PROJECTION_DATA_TABLE = new String[]{
            "mimetype",
            "contact_id",
            "raw_contact_id",
            "starred",
            "is_primary",
            "is_super_primary",
            "data1",
            "data2",
            "data3",
            "data4",
            "data5",
            "data6",
            "data7",
            "data8",
            "data9",
            "data15",
            "photo_id",
            "name_raw_contact_id"
    };

    private Context mContext;
    /**
     * Contact ids held back by getAllContactsData. It stays null unless
     * readDataFromSharedPreference ran, and every use checks for null.
     */
    private ArrayList<String> mSkippedContacts;
    /**
     * Maps contact id to the raw contact id of its photo data row. It is null until
     * setHashmapForRepresentPhoto runs.
     */
    private HashMap<String, String> imageRawContactIdMap = null;

    private boolean mIsHostSamsung = true;
    private boolean mIsAndroidSdkBelow18 = true;
    /**
     * Latest timestamp among held-back contacts, set only when a re-sync held back every contact.
     * Otherwise it is -1, meaning no usable time.
     */
    private long mLastSkippedContactsUpdateTime = -1;


    /**
     * @param context   : get the context from the caller for retrieving contacts
     * @param mIsDevice : boolean variable holds true when the host is a Samsung device, else false.
     */
    public ContactSyncManager(Context context, boolean mIsDevice, boolean mIsAndSdBelow18) {
        mContext = context;
        SAContactB1SecLog.d(TAG, "ContactSyncManager constructor");
        mIsAndroidSdkBelow18 = mIsAndSdBelow18;
        mIsHostSamsung = mIsDevice;
        // The skipped-contact list is loaded only when the host is not both a Samsung device and
        // below SDK 18. In that case mSkippedContacts stays null, so skipping is never recorded or
        // persisted.
        if (!(mIsAndroidSdkBelow18 && mIsHostSamsung)) {
            readDataFromSharedPreference();
        }
    }

    public ArrayList<String> getmSkippedContacts() {
        return mSkippedContacts;
    }

    /**
     * Returns the timestamp worked out by the last getAllContactsData call, or -1.
     */
    public long getmLastUpdateTime() {
        return mLastSkippedContactsUpdateTime;
    }

    /**
     * Seeds the shared maps with the current times_contacted and starred value of each contact
     * that has a phone number or a matching data row. getAllContactsData can only skip contacts
     * that already have entries here.
     */
    private void initialize() {
        SAContactB1SecLog.d(TAG, "initialize()...");
        String[] projection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.TIMES_CONTACTED, ContactsContract.Contacts.STARRED};
        String selectionHpnOrOrg = "(has_phone_number = 1 OR _id in (select contact_id from raw_contacts where _id in (select raw_contact_id from data where mimetype_id = 1)))";
        Cursor cursor = mContext.getContentResolver().query(SAContactB2Constants.CONTACTS_URI, projection, selectionHpnOrOrg, null, null);
        if (cursor != null) {
            // Puts the cursor before the first row, so the moveToNext loop starts at row 0.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                int contact_id = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                int times_contacted = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.TIMES_CONTACTED));
                int starredStatus = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.STARRED));
                mContactId_TimeContactedMap.put(contact_id, times_contacted);
                mContactId_FavouritesMap.put(contact_id, starredStatus);
            }
            cursor.close();
        } else {
            SAContactB1SecLog.e(TAG, "initialize Cursor is null");
        }

    }

    /**
     * 
     * Fetches the last time the Owner of the device updated their Profile.
     */
    public long getProfileUpdateTime() {
        SAContactB1SecLog.d(TAG, "getProfileUpdateTime");
        Uri profileURI = ContactsContract.Profile.CONTENT_URI;
        String[] projection = new String[]{"contact_last_updated_timestamp"};

        // Stays 0 when the profile query returns no cursor or no row.
        long profile_updated_time = 0;
        Cursor cur = mContext.getContentResolver().query(profileURI, projection, null, null, null);

        try {
            if (cur != null && cur.moveToFirst()) {
                profile_updated_time = cur.getLong(cur.getColumnIndexOrThrow("contact_last_updated_timestamp"));
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return profile_updated_time;
    }

    /**
     * @return ArrayList<RawContactsData> arraylist containing Raw_ID, contact_ID, displayname, creation time of all the raw contacts .
     * @param hasAddedNewContact : used to fetch the newly added contacts after sync whereas creation time is latest than last update time(mLastUpdateTime).
     * 
     *  This method fetches the contact ID (in bulk), display name (in bulk), raw contact ID (in bulk), Creation time.
     */
    public ArrayList<RawContactsData> getRawContactsData(boolean hasAddedNewContact, long mLastUpdateTime) {
        SAContactB1SecLog.d(TAG, "getRawContactsData updated ->" + hasAddedNewContact + " mLastUpdateTime--> " + mLastUpdateTime);
        ArrayList<RawContactsData> rawcontact_array = new ArrayList<RawContactsData>();
        // Newest raw contacts come first.
        String sortOrder = "creation_time DESC";
        String selection = "deleted =0 " + " AND ( " + ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY + " is not null OR " + ContactsContract.RawContacts.DISPLAY_NAME_ALTERNATIVE + " is not null ) " + STRING_QUERY_HAS_PHONE_NUMBER_OR_EMAIL;
        String[] selectionArgs = null;

        // For an incremental fetch, only raw contacts created after mLastUpdateTime are kept. The
        // time is passed as a bound argument, not concatenated into the clause.
        if (hasAddedNewContact) {
            selection = "creation_time >? AND  " + selection;
            selectionArgs = new String[]{String.valueOf(mLastUpdateTime)};
        }

        // A single holder is refilled for each row, and a clone of it is added to the list.
        RawContactsData rawcontactData = new RawContactsData();
        Cursor c = mContext.getContentResolver().query(SAContactB2Constants.RAW_CONTACTS_URI, RAWCONTACTS_PROJECTION_SAMSUNG_DEVICE, selection, selectionArgs, sortOrder);
        if (c != null) {
            SAContactB1SecLog.d(TAG, "size ofcursor getRawContactsData-->" + c.getCount());
            while (c.moveToNext()) {
                // Ids are read as ints and turned into strings, since the data model keeps them as
                // strings.
                String rawid = "" + (c.getInt(c.getColumnIndexOrThrow("_id")));
                String contactid = "" + (c.getInt(c.getColumnIndexOrThrow("contact_id")));
                long creation_time = (c.getLong(c.getColumnIndexOrThrow("creation_time")));
                String displayname = c.getString(c.getColumnIndexOrThrow("display_name"));

                rawcontactData.setRawContactId(rawid);
                rawcontactData.setContactId(contactid);
                rawcontactData.setDisplayName(displayname);
                rawcontactData.setCreation_time(creation_time);

                rawcontact_array.add(rawcontactData.clone());
            }
        }
        if (c != null) {
            c.close();
        }
        return rawcontact_array;
    }

    /**
     * sb is a comma-separated list of contact ids. It is first narrowed to raw contacts that have
     * phone or email data, and those raw contacts are then read.
     */
    public ArrayList<RawContactsData> getUpdatedRawContactsDataUsingContactIds(StringBuilder sb) {
        SAContactB1SecLog.d(TAG, "getUpdatedRawContactsDataUsingContactIds sb-> " + sb.toString());
        ArrayList<RawContactsData> rawcontact_array = new ArrayList<RawContactsData>();

        StringBuilder builder = getValidRawContactIds(sb);
        SAContactB1SecLog.d(TAG, "getValidRawContactIds: " + builder.toString());

        String selection = "deleted =0 " + " AND ( " + ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY + " is not null OR " + ContactsContract.RawContacts.DISPLAY_NAME_ALTERNATIVE + " is not null )";
        // With no valid raw contact ids, no query is run and an empty list is returned.
        if (builder != null && builder.length() > 0) {
            selection = selection + " AND _id in ( " + builder.toString() + "  )";
            SAContactB1SecLog.d(TAG, "getUpdatedRawContactsDataUsingContactIds selection-> " + selection);
            RawContactsData rawcontactData = new RawContactsData();
            // The raw contact ids are spliced straight into an "in" clause, so builder must hold
            // only comma-separated ids.
            Cursor c = mContext.getContentResolver().query(SAContactB2Constants.RAW_CONTACTS_URI, RAWCONTACTS_PROJECTION, selection, null, null);
            if (c != null) {
                SAContactB1SecLog.d(TAG, "size ofcursor getUpdatedRawContactsDataUsingContactIds-->" + c.getCount());
                while (c.moveToNext()) {
                    String rawid = "" + (c.getInt(c.getColumnIndexOrThrow("_id")));
                    String contactid = "" + (c.getInt(c.getColumnIndexOrThrow("contact_id")));
                    String displayname = c.getString(c.getColumnIndexOrThrow("display_name"));

                    rawcontactData.setContactId(contactid);
                    rawcontactData.setDisplayName(displayname);
                    rawcontactData.setRawContactId(rawid);
                    rawcontact_array.add(rawcontactData.clone());
                }
            }
            if (c != null) {
                c.close();
            }
        } else {
            SAContactB1SecLog.d(TAG, "getValidRawContactIds: builder is empty");
        }
        return rawcontact_array;
    }

    public StringBuilder getValidRawContactIds(StringBuilder sb) {
        SAContactB1SecLog.d(TAG, "getValidRawContactIds");
        StringBuilder builder = new StringBuilder();
        String stringQuery_select_Phone_Email = " (mimetype = 'vnd.android.cursor.item/phone_v2' OR mimetype = 'vnd.android.cursor.item/email_v2' ) ";
        // sb is spliced into the clause unquoted, so it must be a comma-separated list of numeric
        // contact ids.
        String selection = "contact_id in (" + sb.toString() + ")  AND " + stringQuery_select_Phone_Email;
        String[] projection = new String[]{"raw_contact_id"};
        String dataRawContactId = "";
        SAContactB1SecLog.d(TAG, "selection: " + selection);
        Cursor cursor = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selection, null, OERDER_BY_DATA_TABLE);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String strRawContactId = cursor.getString(cursor.getColumnIndexOrThrow("raw_contact_id"));
                // Only an id equal to the row just before it is dropped. For example, rows 10, 10,
                // 11 give "10,11", and rows 10, 11, 10 give "10,11,10".
                if (dataRawContactId != null && dataRawContactId.equals(strRawContactId))
                    continue;
                dataRawContactId = strRawContactId;

                // Commas go only between ids, so the result can sit directly inside "in ( ... )".
                if (builder.length() == 0) {
                    builder.append(strRawContactId);
                } else {
                    builder.append("," + strRawContactId);
                }
            }
        } else {
            SAContactB1SecLog.d(TAG, "getValidRawContactIds, Cursor null or empry");
        }
        if (cursor != null) {
            cursor.close();
        }
        return builder;
    }

    /**
     * 
     * @param hasAddedNewContact : used to fetch the contacts updated after the last update time(mLastUpdateTime).
     * @param mLastUpdateTime : holds the last updated timestamp.
     * 
     * Fetches updated contact ID (in bulk), last modified time.
     */

    public ArrayList<ContactsDataTimeStamp> getAllContactsData(boolean hasAddedNewContact, long mLastUpdateTime, boolean isResumeSync) {
        SAContactB1SecLog.d(TAG, "getAllContactsData updated: " + hasAddedNewContact + ", mLastUpdateTime--> " + mLastUpdateTime);
        ArrayList<ContactsDataTimeStamp> contacts_array = new ArrayList<ContactsDataTimeStamp>();
        String sortOrder = "contact_last_updated_timestamp DESC";
        String selectionHpnOrOrg = "(has_phone_number = 1 OR _id in (select contact_id from raw_contacts where _id in (select raw_contact_id from data where mimetype_id = 1)))";
        String selection = selectionHpnOrOrg;
        String[] selectionArgs = null;
        // Reset on every call, so a stale value from an earlier sync is never reported.
        mLastSkippedContactsUpdateTime = -1;

        if (hasAddedNewContact) {

            // readSkippedIds empties the stored list before the query runs. Ids that are still
            // unchanged apart from times_contacted are added back during the loop below.
            if (isResumeSync) {
                String selection_appendPart1 = "";
                String selection_appendPart2 = "";

                // Previously skipped contacts are queried again together with the updated ones
                String skippedCOntIds = readSkippedIds();
                if (!skippedCOntIds.equals("")) {
                    selection_appendPart1 = "_id in (" + skippedCOntIds + ") OR ";
                }

                selection_appendPart2 = "contact_last_updated_timestamp >? ";


                // For skipped ids 3 and 7 this gives "(_id in (3,7) OR
                // contact_last_updated_timestamp >? ) AND (...)". Without skipped ids, only the
                // timestamp test stays inside the brackets.
                selection = "(" + selection_appendPart1 + " " + selection_appendPart2 + ") AND " + selectionHpnOrOrg;
                selectionArgs = new String[]{String.valueOf(mLastUpdateTime)};
            } else {
                selection = "contact_last_updated_timestamp >?  AND " + selectionHpnOrOrg;
                selectionArgs = new String[]{String.valueOf(mLastUpdateTime)};
            }

        }

        Cursor c = null;
        try {
            // Sorted newest first, so the first row has the latest update timestamp.
            c = mContext.getContentResolver().query(SAContactB2Constants.CONTACTS_URI, CONTACTS_PROJECTION, selection, selectionArgs, sortOrder);
            if (c != null) {
                SAContactB1SecLog.d(TAG, "size of cursor getAllContactsData-->" + c.getCount());
                ContactsDataTimeStamp contactsdata = new ContactsDataTimeStamp();
                boolean needToUpdateSkippedContactsPreference = false;
                String contactid;
                long updatedTS;
                while (c.moveToNext()) {

                    // Get data
                    contactid = c.getString(c.getColumnIndexOrThrow("_id"));
                    updatedTS = (c.getLong(c.getColumnIndexOrThrow("contact_last_updated_timestamp")));
                    int time_contacted = c.getInt(c.getColumnIndexOrThrow("times_contacted"));
                    int starredStatus = c.getInt(c.getColumnIndexOrThrow("starred"));

                    // Stays -1 if the id is not numeric. That key then matches nothing in the maps
                    // unless -1 was stored earlier.
                    int ContactId = -1;
                    try {
                        ContactId = Integer.valueOf(contactid);
                    } catch (NumberFormatException ne) {
                        SAContactB1SecLog.e(TAG, "getAllContactsData NumberFormatException: " + ne.getMessage());
                    }

                    // On a re-sync, skip contacts whose times_contacted count changed while the favourite status stayed the same.
                    boolean sync = true;
                    if (hasAddedNewContact) {
                        SAContactB1SecLog.d(TAG, "id: " + ContactId + ", Times contacted: " + mContactId_TimeContactedMap.get(ContactId) + ", time_contacted: " + time_contacted + ", sync: " + sync + " FavouritesMap.get(id)->" + mContactId_FavouritesMap.get(ContactId) + " starred->" + starredStatus);

                        // A contact is held back only if both maps already know it, its
                        // times_contacted changed and its starred flag did not. For example, with
                        // the map holding 42 at count 5, unstarred, a row for 42 with count 6,
                        // unstarred, is skipped, while count 6, starred, is synced.
                        if (mContactId_TimeContactedMap.containsKey(ContactId) && mContactId_TimeContactedMap.get(ContactId) != time_contacted
                                && mContactId_FavouritesMap.containsKey(ContactId) && mContactId_FavouritesMap.get(ContactId) == starredStatus) {
                            sync = false;
                            needToUpdateSkippedContactsPreference = true;
                            // Duplicates are avoided because the list is later turned into an "in"
                            // clause and a set.
                            if (mSkippedContacts != null && !mSkippedContacts.contains(contactid)) {
                                mSkippedContacts.add(contactid);
                            }
                        }
                        // The maps are updated even for skipped rows, so the next re-sync compares
                        // against these values.
                        mContactId_TimeContactedMap.put(ContactId, time_contacted);
                        mContactId_FavouritesMap.put(ContactId, starredStatus);
                    }
                    if (sync) {

                        // A contact that now syncs is no longer pending, so it leaves the skipped
                        // list.
                        if (hasAddedNewContact && mSkippedContacts != null && mSkippedContacts.contains(contactid)) {
                            mSkippedContacts.remove(contactid);
                        }
                        contactsdata.setContactId(contactid);
                        contactsdata.setUpdatedTimeStamp(updatedTS);
                        contacts_array.add(contactsdata.clone());
                    } else {
                        SAContactB1SecLog.d(TAG, "Skipped contact id: " + contactid);
                    }

                }//end of while loop


                // The list is saved only when a contact was held back in this call. Removals alone
                // are not saved here.
                if (needToUpdateSkippedContactsPreference) {
                    setSharedPreference();
                    if (hasAddedNewContact && contacts_array != null && contacts_array.size() == 0) {
                        // Every changed contact was skipped, so hand back the latest timestamp of the skipped ones.
                        SAContactB1SecLog.d(TAG, "Contact list is zero");

                        // Because of the descending sort, the first row has the newest timestamp
                        // among the held-back contacts.
                        if (c.moveToFirst()) {
                            mLastSkippedContactsUpdateTime = c.getLong(c.getColumnIndexOrThrow("contact_last_updated_timestamp"));
                        } else {
                            mLastSkippedContactsUpdateTime = -1;
                        }

                    } else {
                        //we dont know the time;
                        mLastSkippedContactsUpdateTime = -1;
                    }

                    SAContactB1SecLog.d(TAG, "mLastSkippedContactsUpdateTime: " + mLastSkippedContactsUpdateTime);
                }

            } //end of c if loop
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return contacts_array;
    }

    /**
     * Joins the skipped ids with commas, for example ["3", "7"] to "3,7", or "" when the list is
     * empty or null.
     */
    private String readSkippedIds() {
        String stringSelection = "";
        if (mSkippedContacts != null && mSkippedContacts.size() > 0) {
            for (int i = 0; i < mSkippedContacts.size(); i++) {
                if (i == 0) {
                    stringSelection = mSkippedContacts.get(i);
                } else {
                    stringSelection = stringSelection + "," + mSkippedContacts.get(i);
                }
            }

        }
        // The list is emptied and the empty state is saved at once. An id stays pending only if
        // getAllContactsData skips it again.
        if (mSkippedContacts != null) mSkippedContacts.clear();
        setSharedPreference();
        return stringSelection;

    }

    /**
     * This method fetches display name, name raw contact ID and photo file id of the owner of the device.
     *
     */
    public ProfileData getProfileRepresentData() {
        // Only the first profile row is read. The method returns null when the cursor is null or
        // has no row.
        ProfileData profileData = new ProfileData();
        ProfileData profiledata = null;
        Cursor cursor = mContext.getContentResolver().query(ContactsContract.Profile.CONTENT_URI, new String[]{"display_name", "name_raw_contact_id",
                "photo_file_id"}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                profileData.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow("display_name")));
                profileData.setDisplayName_id(cursor.getString(cursor.getColumnIndexOrThrow("name_raw_contact_id")));
                profileData.setDisplayPhoto_id(cursor.getString(cursor.getColumnIndexOrThrow("photo_file_id")));
                profiledata = profileData;
                cursor.close();
            } else {
                cursor.close();
            }
        }
        return profiledata;
    }

    /**
     *
     * @param mSelectionClause selection on the data table; pass Null to read the profile's data.
     * @param mSelectionArgs arguments for mSelectionClause; pass Null for the profile.
     *
     * This method fetches Mime type,raw_contact_id,contact_id,name_raw_contact_id, photo_id and other data columns.
     */
    public ArrayList<DataTableEntries> getData(String mSelectionClause, String[] mSelectionArgs) {
        // A null selection switches to the profile's own data rows. Any other selection queries
        // the general data table with mSelectionArgs.
        Uri uri = mSelectionClause == null ? Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY) : ContactsContract.Data.CONTENT_URI;
        Cursor cursor = mContext.getContentResolver().query(uri, PROJECTION_DATA_TABLE, mSelectionClause, mSelectionArgs, OERDER_BY_DATA_TABLE);
        ArrayList<DataTableEntries> dataItembeans = new ArrayList<DataTableEntries>();
        if (cursor != null) {
            DataTableEntries dataValues;
            SAContactB1SecLog.d(TAG, "size ofcursor getData-->" + cursor.getCount());
            // A single holder is refilled for each row, and a clone of it is added to the list.
            dataValues = new DataTableEntries();
            while (cursor.moveToNext()) {
                dataValues.setmMIMEtype(cursor.getString(cursor.getColumnIndexOrThrow("mimetype")));
                dataValues.setmRawContactId(cursor.getString(cursor.getColumnIndexOrThrow("raw_contact_id")));
                dataValues.setmStarred(cursor.getInt(cursor.getColumnIndexOrThrow("starred")));
                dataValues.setmIsPrimary(cursor.getInt(cursor.getColumnIndexOrThrow("is_primary")));
                dataValues.setmIsSuperPrimary(cursor.getInt(cursor.getColumnIndexOrThrow("is_super_primary")));
                dataValues.setMdata1(cursor.getString(cursor.getColumnIndex("data1")));
                dataValues.setMdata2(cursor.getString(cursor.getColumnIndex("data2")));
                dataValues.setMdata3(cursor.getString(cursor.getColumnIndex("data3")));
                dataValues.setMdata4(cursor.getString(cursor.getColumnIndex("data4")));
                dataValues.setMdata5(cursor.getString(cursor.getColumnIndex("data5")));
                dataValues.setMdata6(cursor.getString(cursor.getColumnIndex("data6")));
                dataValues.setMdata7(cursor.getString(cursor.getColumnIndex("data7")));
                dataValues.setMdata8(cursor.getString(cursor.getColumnIndex("data8")));
                dataValues.setMdata9(cursor.getString(cursor.getColumnIndex("data9")));
                dataValues.setMdata9(cursor.getString(cursor.getColumnIndex("data9")));
                // data15 is read as a blob, not a string.
                dataValues.setMdata15(cursor.getBlob(cursor.getColumnIndex("data15")));
                dataValues.setmPhotoId(cursor.getInt(cursor.getColumnIndex("photo_id")));
                String strContactid = cursor.getString(cursor.getColumnIndexOrThrow("contact_id"));
                dataValues.setmContactId(strContactid);
                // If setHashmapForRepresentPhoto has not run, the map is null. The
                // NullPointerException is caught and the image raw contact id is set to null. A
                // contact without a photo also gets null from the lookup.
                try {
                    dataValues.setImageRawContactId(imageRawContactIdMap.get(strContactid));
                } catch (NullPointerException ne) {
                    dataValues.setImageRawContactId(null);
                }
                dataValues.setDisplayRawContactId(cursor.getString(cursor.getColumnIndex("name_raw_contact_id")));
                dataItembeans.add(dataValues.clone());
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return dataItembeans;
    }

    /**
     * This method maps the contact id to the raw contact id that holds the contact's photo.
     */
    public void setHashmapForRepresentPhoto() {
        SAContactB1SecLog.d(TAG, "setHashmapForRepresentPhoto() ");
        // initializing hash map instance.
        imageRawContactIdMap = new HashMap<String, String>();
        ArrayList<Integer> idArray = new ArrayList<Integer>();

        //selecting contacts that have a photo.
        final String selection = "photo_id is NOT NULL ";
        final String sortOrder = null;

        String[] projection = {"raw_contact_id", "contact_id"};
        Cursor photoCursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{"photo_id"}, selection, null, sortOrder);
        int photoId;
        while (photoCursor != null && photoCursor.moveToNext()) {
            photoId = photoCursor.getInt(photoCursor.getColumnIndex("photo_id"));
            idArray.add(Integer.valueOf(photoId));
        }
        if (photoCursor != null) {
            photoCursor.close();
        }

        // Sorted so that each batch covers a contiguous range of ids.
        Collections.sort(idArray);
        // photo ids are queried in chunks to keep the "in" clause short
        int maxIncount = 500;
        StringBuilder buffer = new StringBuilder();
        buffer.append("_id in (");
        // With no photo ids the loop never runs, and the map stays empty but not null.
        for (int i = 0; i < idArray.size(); i++) {
            buffer.append(idArray.get(i));

            // A batch is sent at i = 500, 1000, and so on, and at the last index. The first batch
            // holds ids 0 to 500 (501 ids) and later ones 500 each. With three ids, a single query
            // "_id in (a, b, c)" is sent at i = 2.
            if ((i != 0 && i % maxIncount == 0) || i == idArray.size() - 1) {
                buffer.append(")");

                Cursor cursor = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, buffer.toString(), null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String strRawContactId = cursor.getString(cursor.getColumnIndexOrThrow("raw_contact_id"));
                        String strContactId = cursor.getString(cursor.getColumnIndexOrThrow("contact_id"));
                        // map contact id and the photo's raw contact id together.
                        imageRawContactIdMap.put(strContactId, strRawContactId);
                    }
                    cursor.close();
                }


                // Starts the next batch. Every other index adds ", " after its id.
                buffer = new StringBuilder();
                buffer.append("_id in (");

            } else {
                buffer.append(", ");
            }
        }
    }

    /**
     * Loads the stored skipped ids into a new list. The order follows the stored set, not
     * insertion order. A missing set gives an empty list.
     */
    private void readDataFromSharedPreference() {
        SAContactB1SecLog.d(TAG, "readDataFromSharedPreference() ");
        SharedPreferences sharedPref = mContext.getSharedPreferences(
                "skipped_contacts_preference", Context.MODE_PRIVATE);
        Set<String> set = sharedPref.getStringSet("contact_id", null);
        if (mSkippedContacts != null)
            mSkippedContacts.clear();
        if (set != null) {
            mSkippedContacts = new ArrayList<String>(set);
        } else {
            mSkippedContacts = new ArrayList<String>();
        }

    }

    /**
     * Saves the skipped list as a string set, so duplicate ids collapse. apply() writes
     * asynchronously, and nothing is written when the list is null. Errors are only logged.
     */
    private void setSharedPreference() {
        try {
            SharedPreferences sharedPref = mContext.getSharedPreferences(
                    "skipped_contacts_preference", Context.MODE_PRIVATE);
            if (mSkippedContacts != null) {
                Set<String> set = new HashSet<String>(mSkippedContacts);
                SharedPreferences.Editor sharedEditor = sharedPref.edit();
                sharedEditor.putStringSet("contact_id", set);
                sharedEditor.apply();
            }
        } catch (Exception e) {
            SAContactB1SecLog.e(TAG, "Exception at saving shared preference: "
                    + e.getMessage());
        }
    }

    /**
     * Removes the stored set from preferences. The in-memory mSkippedContacts is left unchanged.
     */
    private void resetSkippedContacts() {
        SAContactB1SecLog.e(TAG, "resetSkippedContacts removing shared preference");
        try {
            SharedPreferences sharedPref = mContext.getSharedPreferences(
                    "skipped_contacts_preference", Context.MODE_PRIVATE);
            SharedPreferences.Editor sharedEditor = sharedPref.edit();
            sharedEditor.remove("contact_id");
            sharedEditor.apply();
        } catch (Exception e) {
            SAContactB1SecLog.e(TAG, "Exception at saving shared preference: "
                    + e.getMessage());
        }
    }

}
