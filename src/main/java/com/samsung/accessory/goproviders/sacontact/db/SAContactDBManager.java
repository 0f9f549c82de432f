/*
 * Keeps a local contacts store, reached through SAContactDBContract URIs and a batch authority
 * string, in step with the platform contacts provider, and reads rows back out of that store. A
 * caller gets the singleton and calls initializing with a Context first, because every query, call
 * and applyBatch goes through mContext. getRawContactsFromContactDB lists platform raw contacts
 * changed after a timestamp. Raw contact ids then drive processInsert, processUpdate and
 * processDelete, which turn platform rows into insert, update and delete operations on the local
 * raw_contacts and data tables, applied whenever 400 or more operations have queued (deletes go
 * out per chunk of 51 or 50 ids). setHashmapForRepresentPhoto fills a contact-to-raw-contact map
 * that getDataFromSAContactDB reads to tag rows carrying a photo, and reset clears both local
 * tables.
 */
package com.samsung.accessory.goproviders.sacontact.db;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.CursorJoiner;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.text.TextUtils;

import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2RawContactEntity;
import com.samsung.accessory.goproviders.sacontact.sdk.datamodel.DataTableEntries;
import com.samsung.accessory.goproviders.sacontact.sdk.datamodel.PhotoData;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB1SecLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public class SAContactDBManager {
    private static final String TAG = "SAContactsDBManager";
    /**
     * Single shared instance, created lazily by getInstance under the class lock; no method here
     * resets it, so the Context stored by initializing stays with it for as long as the class is
     * loaded.
     */
    private static SAContactDBManager sInstance = null;
    /**
     * Context used for every ContentResolver call; it is null until initializing runs. Methods
     * that catch Exception log the resulting NullPointerException and return empty results, while
     * processDelete, getPhotoData, reset and setHashmapForRepresentPhoto let it reach the caller.
     */
    private Context mContext;
    /**
     * Chunk size for processDelete's IN lists; because the flush test is i > 0 && i % 50 == 0, the
     * first chunk holds 51 ids and the later ones 50.
     */
    private static final int MAX_DELETE_COUNT = 50;

    /**
     * Maps a contact_id to the raw_contact_id of the local data row whose data_id equals some raw
     * contact's photo_id. setHashmapForRepresentPhoto builds it and getDataFromSAContactDB reads
     * it; it is null until the builder has run.
     */
    private HashMap<String, String> imageRawContactIdMap = null;

    /**
     * Private so that instances come only from getInstance.
     */
    private SAContactDBManager() {
    };

    /**
     * Lazily creates the singleton; synchronized so that two first callers on different threads
     * cannot each construct one and keep separate Contexts.
     */
    public static synchronized SAContactDBManager getInstance() {
        if (sInstance == null) {
            sInstance = new SAContactDBManager();
        }

        return sInstance;
    }

    /**
     * Must run before any other method. It stores the Context without a null check, and a later
     * call replaces the Context for every user of the singleton.
     */
    public void initializing(Context context) {
        SAContactB1SecLog.d(TAG, "initializing()");
        mContext = context;
    }

    /**
     * Lists the local store's raw contacts, newest contact_last_updated_timestamp first. A
     * positive argument keeps only rows strictly newer than it; zero or a negative value leaves
     * selection null and returns every row. Any exception is printed and the rows read so far are
     * returned, so the caller gets a possibly partial or empty list rather than an error.
     */
    public ArrayList<SAContactB2RawContactEntity> getRawContactsFromSAContactDB(long lastUpdatedTSForrawContacts) {
        String selection = null;
        String[] selectionArgs = null;
        // Descending order puts the most recently updated raw contact at index 0 of the result.
        String sortOrder = "contact_last_updated_timestamp DESC";
        Cursor cRawContacts = null;
        ArrayList<SAContactB2RawContactEntity> entityList = new ArrayList<SAContactB2RawContactEntity>();

        if (0 < lastUpdatedTSForrawContacts) {
            selection = "contact_last_updated_timestamp >?";
            selectionArgs = new String[] {
                    String.valueOf(lastUpdatedTSForrawContacts)
            };
        }
        try {
            cRawContacts = mContext.getContentResolver().query(SAContactDBContract.RawContacts.CONTENT_URI,
                    SAContactDBContract.PROJECTION_RAW_CONTACTS, selection, selectionArgs, sortOrder);

            if (cRawContacts != null) {
                // getColumnIndexOrThrow makes a missing column raise, which the catch below turns
                // into a shortened list instead of a crash.
                while (cRawContacts.moveToNext()) {
                    String rid = cRawContacts.getString(cRawContacts
                            .getColumnIndexOrThrow("raw_contact_id"));
                    String contactID = cRawContacts.getString(cRawContacts
                            .getColumnIndexOrThrow("contact_id"));
                    String displayName = cRawContacts.getString(cRawContacts
                            .getColumnIndexOrThrow("display_name"));
                    long contactLastUpdatedTimestamp = cRawContacts.getLong(cRawContacts
                            .getColumnIndexOrThrow("contact_last_updated_timestamp"));

                    // The timestamp comes straight from the local row; nothing here stamps a new
                    // time.
                    entityList.add(new SAContactB2RawContactEntity(rid, contactID, displayName,
                            contactLastUpdatedTimestamp));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cRawContacts != null) {
                cRawContacts.close();
            }
        }

        return entityList;
    }

    /**
     * Reads local data rows matching the caller's selection and args into DataTableEntries
     * objects. One entries object is refilled for each row and its clone is what the list keeps.
     * For rows with photo_id > 0 it also attaches the raw contact id held in imageRawContactIdMap
     * for the row's contact_id, so setHashmapForRepresentPhoto has to run first for that value to
     * be filled. Errors are printed and the list built so far is returned.
     */
    public ArrayList<DataTableEntries> getDataFromSAContactDB(final String selection, final String[] projectionArgs) {
        Cursor cDataEntries = null;
        ArrayList<DataTableEntries> dataEntreisList = new ArrayList<DataTableEntries>();

        try {
            cDataEntries = mContext.getContentResolver().query(SAContactDBContract.Data.CONTENT_URI,
                    SAContactDBContract.PROJECTION_DATA, selection, projectionArgs, null);

            if (cDataEntries != null) {
                int photoId = 0;
                // Created once and refilled per row; any field that a given iteration does not
                // assign carries over from the earlier row into the next clone.
                DataTableEntries mDataTableEntries = new DataTableEntries();
                while (cDataEntries.moveToNext()) {

                    mDataTableEntries.setmMIMEtype(cDataEntries.getString(cDataEntries
                            .getColumnIndexOrThrow("mimetype")));
                    mDataTableEntries.setmRawContactId(cDataEntries.getString(cDataEntries
                            .getColumnIndexOrThrow("raw_contact_id")));
                    mDataTableEntries.setmStarred(cDataEntries.getInt(cDataEntries
                            .getColumnIndexOrThrow("starred")));
                    mDataTableEntries.setmIsPrimary(cDataEntries.getInt(cDataEntries
                            .getColumnIndexOrThrow("is_primary")));
                    mDataTableEntries.setmIsSuperPrimary(cDataEntries.getInt(cDataEntries
                            .getColumnIndexOrThrow("is_super_primary")));
                    // data1 to data9 and data15 use getColumnIndex, which returns -1 for a column
                    // absent from PROJECTION_DATA instead of throwing, while the identity columns
                    // above and contact_id below use getColumnIndexOrThrow.
                    mDataTableEntries.setMdata1(cDataEntries.getString(cDataEntries
                            .getColumnIndex("data1")));
                    mDataTableEntries.setMdata2(cDataEntries.getString(cDataEntries
                            .getColumnIndex("data2")));
                    mDataTableEntries.setMdata3(cDataEntries.getString(cDataEntries
                            .getColumnIndex("data3")));
                    mDataTableEntries.setMdata4(cDataEntries.getString(cDataEntries
                            .getColumnIndex("data4")));
                    mDataTableEntries.setMdata5(cDataEntries.getString(cDataEntries
                            .getColumnIndex("data5")));
                    mDataTableEntries.setMdata6(cDataEntries.getString(cDataEntries
                            .getColumnIndex("data6")));
                    mDataTableEntries.setMdata7(cDataEntries.getString(cDataEntries
                            .getColumnIndex("data7")));
                    mDataTableEntries.setMdata8(cDataEntries.getString(cDataEntries
                            .getColumnIndex("data8")));
                    mDataTableEntries.setMdata9(cDataEntries.getString(cDataEntries
                            .getColumnIndex("data9")));
                    // data15 is read as a blob, not a string, so binary content is kept as bytes.
                    mDataTableEntries.setMdata15(cDataEntries.getBlob(cDataEntries
                            .getColumnIndex("data15")));
                    mDataTableEntries.setmContactId(cDataEntries.getString(cDataEntries
                            .getColumnIndexOrThrow("contact_id")));

                    // This inner try keeps a photo lookup failure from aborting the row: on any
                    // exception the image raw contact id is set to null and the row is still added
                    // below.
                    try {
                        photoId = cDataEntries.getInt(cDataEntries
                                .getColumnIndex("photo_id"));
                        mDataTableEntries.setmPhotoId(photoId);
                        SAContactB1SecLog.d(TAG, "getDataFromSAContactDB photoId = " + photoId);
                        // Only a positive photo_id starts the lookup; a zero or negative value
                        // leaves imageRawContactId as it was.
                        if (photoId > 0) {
                            try {
                                // Looks up by the row's contact_id. If imageRawContactIdMap is
                                // still null, the NullPointerException lands in the catch below
                                // and the field becomes null; a contact_id with no entry also
                                // yields null.
                                mDataTableEntries.setImageRawContactId(imageRawContactIdMap.get(cDataEntries
                                        .getString(cDataEntries
                                                .getColumnIndexOrThrow("contact_id"))));
                            } catch (NullPointerException e) {
                                mDataTableEntries.setImageRawContactId(null);
                            }
                        }
                    } catch (Exception e) {
                        mDataTableEntries.setImageRawContactId(null);
                        e.printStackTrace();
                    }
                    // name_raw_contact_id is read with getColumnIndex, so its absence from the
                    // projection does not throw.
                    mDataTableEntries.setDisplayRawContactId(cDataEntries.getString(cDataEntries
                            .getColumnIndex("name_raw_contact_id")));
                    // Adding a clone keeps the entries already in the list from changing when
                    // mDataTableEntries is refilled on the next row.
                    dataEntreisList.add(mDataTableEntries.clone());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cDataEntries != null) {
                cDataEntries.close();
            }
        }
        return dataEntreisList;
    }

    /**
     * Finds platform contacts matching the selection below, optionally only those updated strictly
     * after a positive timestamp, and returns their non-deleted raw contacts. It first gathers the
     * contact ids into an SQL IN list together with an id-to-timestamp map, then passes both to
     * getRawContactsFromContactsId. When no contact matches, it returns an empty list without
     * making the second query.
     */
    public ArrayList<SAContactB2RawContactEntity> getRawContactsFromContactDB(long lastUpdatedTSForrawContacts) {

        String sortOrder1 = ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP + " DESC";
        // Contacts with a phone number or with a raw contact holding a data row of mimetype_id 1
        String selection = "(has_phone_number = 1 OR _id IN (SELECT contact_id FROM raw_contacts WHERE _id IN "
                + "(SELECT raw_contact_id FROM data WHERE mimetype_id = 1)))";

        String[] selectionArgs = null;
        // The timestamp clause is ANDed after the parenthesised base condition, so it limits both
        // halves of the OR.
        if (0 < lastUpdatedTSForrawContacts) {
            selection = selection + " AND contact_last_updated_timestamp >? ";
            selectionArgs = new String[] {
                    String.valueOf(lastUpdatedTSForrawContacts)
            };
        }

        Cursor cContacts = null;

        StringBuilder sb = new StringBuilder();
        // Maps each contact _id to its contact_last_updated_timestamp, so the raw contact entities
        // built later carry the contact's time, which the raw_contacts query does not return.
        HashMap<String, Long> contactIdToModifiedTimeHash = new HashMap<String, Long>(0);

        try {
            cContacts = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    SAContactDBContract.PROJECTION_CONTACTS_FROM_CONTACTSDB, selection, selectionArgs, sortOrder1);

            // The opening parenthesis is written only when rows exist, so with no rows sb stays
            // empty, and the isEmpty check below uses that to skip the second query. Example:
            // contacts 7 and 12 give the string (7,12).
            if (cContacts != null && cContacts.getCount() > 0) {
                sb.append("(");
                while (cContacts.moveToNext()) {
                    String contactId = cContacts.getString(cContacts
                            .getColumnIndexOrThrow("_id"));
                    long contact_last_updated_timestamp = cContacts.getLong(cContacts
                            .getColumnIndexOrThrow("contact_last_updated_timestamp"));

                    // isLast decides whether a comma follows, so the list closes without a
                    // trailing comma before the closing parenthesis.
                    if (cContacts.isLast()) {
                        sb.append(contactId);
                    } else {
                        sb.append(contactId + ",");
                    }

                    // The map is keyed by the same string form of the id that goes into the IN
                    // list, which is what the second query's contact_id strings are looked up
                    // with.
                    contactIdToModifiedTimeHash.put(contactId, contact_last_updated_timestamp);
                }

                sb.append(")");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cContacts != null) {
                cContacts.close();
            }
        }

        String contactIds = sb.toString();

        SAContactB1SecLog.d(TAG, "getRawContactsFromContactDB contactIds = " + contactIds);

        ArrayList<SAContactB2RawContactEntity> entityList = new ArrayList<SAContactB2RawContactEntity>();
        // Empty means the query matched nothing or returned a null cursor; in that case entityList
        // stays the empty list created above.
        if (!TextUtils.isEmpty(contactIds)) {
            entityList = getRawContactsFromContactsId(contactIds, contactIdToModifiedTimeHash);
        }

        return entityList;
    }

    /**
     * Queries platform raw contacts whose contact_id is in the pre-built contactIds list,
     * excluding those flagged deleted, and wraps each one in an entity. contactIds is concatenated
     * straight into the selection, so it must already be a parenthesised, comma-separated id list
     * such as (7,12). A contact_id with no entry in modifiedTimeHashMap gets timestamp 0.
     * Exceptions are printed and the partial list is returned.
     */
    private ArrayList<SAContactB2RawContactEntity> getRawContactsFromContactsId(String contactIds,
            HashMap<String, Long> modifiedTimeHashMap) {

        String[] projections = new String[] {
                "_id",
                "display_name",
                "contact_id"
        };
        // No selection args are used; all ids are part of the SQL text itself.
        String selection = "deleted=0 AND contact_id IN " + contactIds;
        Cursor cRawContacts = null;
        ArrayList<SAContactB2RawContactEntity> entityList = new ArrayList<SAContactB2RawContactEntity>();

        try {
            cRawContacts = mContext.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, projections,
                    selection, null, null);

            if (cRawContacts != null) {
                while (cRawContacts.moveToNext()) {
                    String rawContactId = cRawContacts.getString(cRawContacts
                            .getColumnIndexOrThrow("_id"));
                    String contactId = cRawContacts.getString(cRawContacts
                            .getColumnIndexOrThrow("contact_id"));

                    String displayName = cRawContacts.getString(cRawContacts
                            .getColumnIndexOrThrow("display_name"));
                    // Defaults to 0 when the map has no entry. containsKey is checked first
                    // because unboxing a null Long returned by get would throw.
                    long mContactLastUpdatedTimestamp = 0;
                    if (modifiedTimeHashMap.containsKey(contactId)) {
                        mContactLastUpdatedTimestamp = modifiedTimeHashMap.get(contactId);
                    }

                    entityList.add(new SAContactB2RawContactEntity(rawContactId, contactId, displayName,
                            mContactLastUpdatedTimestamp));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cRawContacts != null) {
                cRawContacts.close();
            }
        }
        return entityList;
    }

    /**
     * Copies every data row of the given platform raw contacts into the local store. The ids are
     * joined into (a,b,c) and used as an IN selection on the platform Data view, sorted by
     * raw_contact_id so that insertWithApplyBatch sees each raw contact's rows together and writes
     * its raw_contacts row once. Exceptions are printed; batches already applied by then stay
     * applied.
     */
    public void processInsert(ArrayList<String> rawContactIds) {
        SAContactB1SecLog.d(TAG, "processInsert ");
        Cursor cDataEntries = null;

        StringBuilder sb = new StringBuilder();
        sb.append("(");
        // The last id gets no comma: ids 3, 9 and 14 yield (3,9,14).
        for (int i = 0; i < rawContactIds.size(); i++) {
            if (i == rawContactIds.size() - 1) {
                sb.append(rawContactIds.get(i));
            } else {
                sb.append(rawContactIds.get(i) + ",");
            }
        }
        sb.append(")");

        // For sort order
        String col = "raw_contact_id";

        // The ids are placed directly in the SQL text rather than bound as arguments.
        String selection = "raw_contact_id IN " + sb.toString();
        SAContactB1SecLog.d(TAG, "processInsert selection = " + selection);

        try {
            cDataEntries = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    SAContactDBContract.PROJECTION_VIEWDATA_FROM_CONTACTSDB, selection, null, col);

            if (cDataEntries != null) {
                // insertWithApplyBatch reads the cursor to its end and sends its own batches; the
                // cursor is closed only after it returns.
                insertWithApplyBatch(cDataEntries);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cDataEntries != null) {
                cDataEntries.close();
            }
        }
    }

    /**
     * Removes the local raw_contacts rows for the given ids, queuing one delete per chunk and
     * sending each chunk in its own applyBatch call. The flush test fires at the last id or when i
     * is a positive multiple of MAX_DELETE_COUNT, so 120 ids go out as indexes 0 to 50 (51 ids),
     * 51 to 100 (50 ids) and 101 to 119 (19 ids). A failing chunk is logged and the later chunks
     * still run. Only the raw_contacts table is named in these operations, and an empty list sends
     * nothing.
     */
    public void processDelete(ArrayList<String> rawContactIds) {
        ContentProviderOperation.Builder builder = null;
        final ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rawContactIds.size(); i++) {

            // Ids that do not end a chunk get a trailing comma and skip to the next index; the id
            // that ends a chunk is appended without one so that the IN list closes cleanly.
            if (i == rawContactIds.size() - 1 || (i > 0 && i % MAX_DELETE_COUNT == 0)) {
                sb.append(rawContactIds.get(i));
            } else {
                sb.append(rawContactIds.get(i) + ",");
                continue;
            }

            // Each chunk becomes a single delete whose selection carries all of its ids, for
            // example raw_contact_id IN (4,8,15).
            String selection = "raw_contact_id IN (" + sb.toString() + ")";

            SAContactB1SecLog.d(TAG, "processDelete selection = " + selection);
            builder = ContentProviderOperation.newDelete(SAContactDBContract.RawContacts.CONTENT_URI);
            builder.withSelection(selection, null);
            operationList.add(builder.build());
            try {
                // At this point the list holds exactly the one operation just added, because the
                // finally block below clears it after every chunk.
                if (operationList.size() > 0) {
                    SAContactB1SecLog.d(TAG, "processDelete operationList.size() = " + operationList.size());
                    mContext.getContentResolver().applyBatch(
                            "com.samsung.GearP.sacontacts", operationList);
                }

            } catch (RemoteException e) {
                SAContactB1SecLog.e(TAG, String.format("%s: %s", e.toString(), e.getMessage()));
            } catch (OperationApplicationException e) {
                SAContactB1SecLog.e(TAG, String.format("%s: %s", e.toString(), e.getMessage()));
            } finally {
                // The list and the id buffer are reset whether or not the batch succeeded, so the
                // next chunk starts empty.
                operationList.clear();
                sb = new StringBuilder();
            }
        }
    }

    /**
     * Brings the local data rows of the given raw contacts in line with the platform by joining
     * the two sorted data sets with CursorJoiner. Rows only on the platform side become inserts,
     * rows only in the local store become deletes, and rows on both sides are compared field by
     * field and updated where they differ. Operations are applied whenever 400 or more have
     * queued, and once more at the end for the rest. Only the six mimetypes in selArgs are read
     * from the platform, while the local side is not filtered by mimetype.
     */
    public void processUpdate(ArrayList<String> rawContactIds) {
        SAContactB1SecLog.d(TAG, "processUpdate ");
        Cursor cContacts = null;
        Cursor cSAContacts = null;

        StringBuilder sb = new StringBuilder();
        sb.append("(");
        // The same (a,b,c) IN list as in processInsert; it is shared by the platform and local
        // selections so that both cursors cover the same raw contacts.
        for (int i = 0; i < rawContactIds.size(); i++) {
            if (i == rawContactIds.size() - 1) {
                sb.append(rawContactIds.get(i));
            } else {
                sb.append(rawContactIds.get(i) + ",");
            }
        }
        sb.append(")");
        // CAST to TEXT makes the platform's numeric ids sort as text, so for example 10 comes
        // before 9, which is the order CursorJoiner's string comparison expects.
        String contactsSO = "CAST(" + ContactsContract.Data.RAW_CONTACT_ID + " AS TEXT), CAST(" + ContactsContract.Data._ID + " AS TEXT)";
        String SAConttactsSO = "raw_contact_id, data_id";

        // Six placeholders, one per entry of selArgs. Adding a mimetype needs both a ? and a value
        // here, plus a matching branch in makeOperationForinsert and makeOperationForUpdate, or
        // its rows are read but produce no operations.
        String selection = "raw_contact_id IN " + sb.toString() + " AND " + ContactsContract.Data.MIMETYPE
                + " in (?,?,?,?,?,?)";
        // No mimetype filter on the local side: every local data row of these raw contacts takes
        // part in the join.
        String SASelection = "raw_contact_id IN " + sb.toString();
        String[] selArgs = {
                ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
                "vnd.sec.cursor.item/samsung_easysignup"
        };
        SAContactB1SecLog.d(TAG, "processUpdate selection = " + selection);

        try {
            // Order by raw_contact_id and data id
            cContacts = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    SAContactDBContract.PROJECTION_VIEWDATA_FROM_CONTACTSDB, selection, selArgs, contactsSO);
            // Both queries run before any operation is applied, so the batches sent below do not
            // change what the two cursors already hold.
            cSAContacts = mContext.getContentResolver().query(SAContactDBContract.Data.CONTENT_URI,
                    SAContactDBContract.PROJECTION_VIEWDATA_FROM_SACOTNACTS, SASelection, null, SAConttactsSO);

            // CursorJoiner needs both cursors sorted ascending on the columns it compares, and it
            // compares them as strings. contactsSO and SAConttactsSO give that order (raw contact
            // id, then data id, as text; the local columns hold text). These sort orders and the
            // two compare projections must change together, or matching rows are reported as
            // unmatched.
            if (cContacts != null && cSAContacts != null) {
                SAContactB1SecLog
                        .d(TAG, "processUpdate cContacts = "
                                + cContacts.getCount() + ", cSAContacts = "
                                + cSAContacts.getCount());
                // Join two cursors
                final CursorJoiner joiner = new CursorJoiner(cContacts,
                        SAContactDBContract.PROJECTION_DATA_COMPARE_FROM_COTNACTS,
                        cSAContacts, SAContactDBContract.PROJECTION_DATA_COMPARE_FROM_SACOTNACTS);

                // Starts null and is created lazily at the top of each iteration, which lets the
                // flush below drop an applied list simply by nulling it.
                ArrayList<ContentProviderOperation> operationList = null;
                // CursorJoiner moves both cursors itself, and for each result the cursor or
                // cursors it names sit on the row to handle. The helpers therefore read from the
                // current positions and do not move the cursors.
                for (CursorJoiner.Result joinResult : joiner) {

                    if (operationList == null) {
                        operationList = new ArrayList<ContentProviderOperation>();
                    }
                    switch (joinResult) {
                        case LEFT: {
                            // LEFT: the row exists only in the platform cursor, so only a data
                            // insert is queued; no raw_contacts row is created on this path.
                            operationList = makeOperationForinsert(cContacts, operationList);
                            break;
                        }
                        case RIGHT: {
                            // RIGHT: only the local store has this row, so the local row is
                            // deleted by its data_id.
                            operationList = makeOperationForDelete(cSAContacts, operationList);
                            break;
                        }
                        case BOTH: {
                            // BOTH: the same key appears on both sides; the helper adds zero, one
                            // or two operations depending on which fields differ.
                            operationList = makeOperationForUpdate(cContacts, cSAContacts,
                                    operationList);
                            break;
                        }
                        // CursorJoiner.Result has only LEFT, RIGHT and BOTH, so this branch is not
                        // reached.
                        default:
                            continue;
                    }

                    if (operationList != null) {
                        // The threshold is checked after each result, so a batch can hold 401
                        // operations when an update adds two at once. A failed batch is logged and
                        // dropped, and the loop carries on with a fresh list.
                        if (operationList.size() >= 400) {
                            SAContactB1SecLog.d(TAG, "CursorJoiner applyBatch (2)");
                            try {
                                mContext.getContentResolver().applyBatch(
                                        "com.samsung.GearP.sacontacts", operationList);
                            } catch (RemoteException e) {
                                SAContactB1SecLog.e(TAG,
                                        String.format("%s: %s", e.toString(), e.getMessage()));
                            } catch (OperationApplicationException e) {
                                SAContactB1SecLog.e(TAG,
                                        String.format("%s: %s", e.toString(), e.getMessage()));
                            }
                            // Nulling the list lets the next iteration create a new one, so the
                            // operations just sent are never sent again.
                            operationList = null;
                        }
                    }
                }
                try {
                    SAContactB1SecLog.d(TAG, "CursorJoiner applyBatch (1) size = "
                            + (operationList == null ? 0 : operationList.size()));
                    // The call is skipped when nothing was queued or when the last flush left the
                    // list null.
                    if (operationList != null && operationList.size() > 0) {
                        mContext.getContentResolver().applyBatch(
                                "com.samsung.GearP.sacontacts", operationList);
                    }
                } catch (RemoteException e) {
                    SAContactB1SecLog.e(TAG, String.format("%s: %s", e.toString(), e.getMessage()));
                } catch (OperationApplicationException e) {
                    SAContactB1SecLog.e(TAG, String.format("%s: %s", e.toString(), e.getMessage()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cContacts != null) {
                cContacts.close();
            }
            if (cSAContacts != null) {
                cSAContacts.close();
            }
        }
    }

    /**
     * Turns a platform Data cursor grouped by raw_contact_id into local inserts. Each time
     * raw_contact_id changes, one raw_contacts insert is queued with the contact-level columns
     * from that first row and the current time; then every row of a handled mimetype queues one
     * data insert, and rows of other mimetypes add nothing. Batches go out at 400 or more
     * operations and once more after the loop. Each operation carries raw_contact_id as a literal
     * value rather than a back reference, so a raw contact whose operations fall into two batches
     * has no links between them to break.
     */
    private void insertWithApplyBatch(Cursor cDataEntries) {
        ArrayList<ContentProviderOperation> operationList = null;
        // The last raw_contact_id seen. It survives batch flushes, so a raw contact whose rows
        // straddle a flush is not inserted twice.
        String preRawContactId = null;
        ContentProviderOperation.Builder builder;
        String rawContactId, contactId, displayName, displayNameAlt, nameRacontactId, photoId, photoFileId, starred;
        SAContactB1SecLog.d(TAG, "insertWithApplyBatch cursor's count : " + cDataEntries.getCount());
        while (cDataEntries.moveToNext()) {

            rawContactId = cDataEntries.getString(cDataEntries
                    .getColumnIndexOrThrow("raw_contact_id"));
            SAContactB1SecLog.d(TAG, "insertWithApplyBatch rawContactId: " + rawContactId);
            /*
             * The cursor is sorted by raw_contact_id, so one raw contact record
             * is inserted for each new rawContactId, followed by a data record
             * for each data row.
             */
            if (operationList == null) {
                // The list is recreated here after each flush, so the first row after a flush
                // always has a list to add to.
                operationList = new ArrayList<ContentProviderOperation>();
            }
            // Works only while the cursor keeps each raw contact's rows together; if rows of one
            // raw contact were split apart by the ordering, a second raw_contacts insert would be
            // queued for it.
            if (!rawContactId.equals(preRawContactId)) {
                // save current rawContactId for next comparing.
                preRawContactId = rawContactId;
                // initial a ContentProviderOperation for a record.
                builder = ContentProviderOperation.newInsert(SAContactDBContract.RawContacts.CONTENT_URI);
                // insert basic data for this record
                builder.withValue("raw_contact_id", rawContactId);
                // These contact-level values come from whichever row of the raw contact is read
                // first; later rows of the same raw contact do not update them.
                contactId = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow("contact_id"));
                builder.withValue("contact_id", contactId);
                displayName = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow("display_name"));
                builder.withValue("display_name", displayName);
                displayNameAlt = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow("display_name_alt"));
                builder.withValue("display_name_alt", displayNameAlt);
                nameRacontactId = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow("name_raw_contact_id"));
                builder.withValue("name_raw_contact_id", nameRacontactId);
                photoId = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow("photo_id"));
                builder.withValue("photo_id", photoId);
                photoFileId = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow("photo_file_id"));
                builder.withValue("photo_file_id", photoFileId);
                starred = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow("starred"));
                builder.withValue("starred", starred);
                // Stamped with the local clock at copy time, not with the platform contact's own
                // update timestamp.
                builder.withValue("contact_last_updated_timestamp", System.currentTimeMillis());
                operationList.add(builder.build());
            }

            String mimetype, isPrimary, isSuperPrimary, dataId;
            mimetype = cDataEntries.getString(cDataEntries
                    .getColumnIndexOrThrow("mimetype"));
            dataId = cDataEntries.getString(cDataEntries
                    .getColumnIndexOrThrow("_id"));
            SAContactB1SecLog.d(TAG, "insertWithApplyBatch dataId : " + dataId + ", mimetype: " + mimetype);
            // StructuredName: the eight name parts are read by their StructuredName column
            // constants and written under data2 to data9, the generic columns those constants name
            // in ContactsContract, so the local row keeps the platform layout.
            if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
                String givenName, familyName, prefix, middleName, suffix, phoneticGN, phoneticMN, phoneticFN;
                builder = ContentProviderOperation.newInsert(SAContactDBContract.Data.CONTENT_URI);
                // insert basic data for this record
                builder.withValue("raw_contact_id", rawContactId);
                builder.withValue("data_id", dataId);
                isPrimary = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow("is_primary"));
                builder.withValue("is_primary", isPrimary);
                isSuperPrimary = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow("is_super_primary"));
                builder.withValue("is_super_primary", isSuperPrimary);
                // The mimetype string is stored on every local data row, which is how later
                // readers tell the branches apart.
                builder.withValue("mimetype", mimetype);
                givenName = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow(StructuredName.GIVEN_NAME));
                builder.withValue("data2", givenName);
                familyName = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow(StructuredName.FAMILY_NAME));
                builder.withValue("data3", familyName);
                prefix = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow(StructuredName.PREFIX));
                builder.withValue("data4", prefix);
                middleName = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow(StructuredName.MIDDLE_NAME));
                builder.withValue("data5", middleName);
                suffix = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow(StructuredName.SUFFIX));
                builder.withValue("data6", suffix);
                phoneticGN = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow(StructuredName.PHONETIC_GIVEN_NAME));
                builder.withValue("data7", phoneticGN);
                phoneticMN = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow(StructuredName.PHONETIC_MIDDLE_NAME));
                builder.withValue("data8", phoneticMN);
                phoneticFN = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow(StructuredName.PHONETIC_FAMILY_NAME));
                builder.withValue("data9", phoneticFN);
                operationList.add(builder.build());
            } else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                // PhoneInfo
                String phoneNumber1, phoneType, phoneLabel, phoneNumberBK;
                // initial content provider and basic value.
                builder = ContentProviderOperation.newInsert(SAContactDBContract.Data.CONTENT_URI);
                // insert basic data for this record
                builder.withValue("raw_contact_id", rawContactId);
                builder.withValue("data_id", dataId);
                isPrimary = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow("is_primary"));
                builder.withValue("is_primary", isPrimary);
                isSuperPrimary = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow("is_super_primary"));
                builder.withValue("is_super_primary", isSuperPrimary);
                builder.withValue("mimetype", mimetype);

                // Phone: data1 to data4 are copied as strings, each back into the column of the
                // same name.
                phoneNumber1 = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow("data1"));
                builder.withValue("data1", phoneNumber1);
                phoneType = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow("data2"));
                builder.withValue("data2", phoneType);
                phoneLabel = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow("data3"));
                builder.withValue("data3", phoneLabel);
                phoneNumberBK = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow("data4"));
                builder.withValue("data4", phoneNumberBK);
                operationList.add(builder.build());

            } else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
                // Email: data1 to data3 are copied unchanged, each into the column of the same
                // name.
                String emailAddress, emailType, emailLabel;
                // initial content provider and basic value.
                builder = ContentProviderOperation.newInsert(SAContactDBContract.Data.CONTENT_URI);
                // insert basic data for this record
                builder.withValue("raw_contact_id", rawContactId);
                builder.withValue("data_id", dataId);
                isPrimary = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow("is_primary"));
                builder.withValue("is_primary", isPrimary);
                isSuperPrimary = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow("is_super_primary"));
                builder.withValue("is_super_primary", isSuperPrimary);
                builder.withValue("mimetype", mimetype);
                emailAddress = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow("data1"));
                builder.withValue("data1", emailAddress);
                emailType = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow("data2"));
                builder.withValue("data2", emailType);
                emailLabel = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow("data3"));
                builder.withValue("data3", emailLabel);

                operationList.add(builder.build());
            } else if (Organization.CONTENT_ITEM_TYPE.equals(mimetype)) {
                // Organization: only data1, data4, data5 and data6 are copied, each back into the
                // column of the same name; other organization columns are not kept.
                String company, phNumberBK, department, title;
                // initial content provider and basic value.
                builder = ContentProviderOperation.newInsert(SAContactDBContract.Data.CONTENT_URI);
                // insert basic data for this record
                builder.withValue("raw_contact_id", rawContactId);
                builder.withValue("data_id", dataId);
                isPrimary = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow("is_primary"));
                builder.withValue("is_primary", isPrimary);
                isSuperPrimary = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow("is_super_primary"));
                builder.withValue("is_super_primary", isSuperPrimary);
                builder.withValue("mimetype", mimetype);
                company = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow("data1"));
                builder.withValue("data1", company);
                phNumberBK = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow("data4"));
                builder.withValue("data4", phNumberBK);
                department = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow("data5"));
                builder.withValue("data5", department);
                title = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow("data6"));
                builder.withValue("data6", title);

                operationList.add(builder.build());
            } else if (Photo.CONTENT_ITEM_TYPE.equals(mimetype)) {
                // Photo: data14 is copied as a string and data15 as raw bytes, so the thumbnail
                // blob goes into the batch as it is.
                String photo;
                byte[] blob;
                // initial content provider and basic value.
                builder = ContentProviderOperation.newInsert(SAContactDBContract.Data.CONTENT_URI);
                // insert basic data for this record
                builder.withValue("raw_contact_id", rawContactId);
                builder.withValue("data_id", dataId);
                isPrimary = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow("is_primary"));
                builder.withValue("is_primary", isPrimary);
                isSuperPrimary = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow("is_super_primary"));
                builder.withValue("is_super_primary", isSuperPrimary);
                builder.withValue("mimetype", mimetype);
                photo = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow("data14"));
                builder.withValue("data14", photo);
                blob = cDataEntries.getBlob(cDataEntries
                        .getColumnIndexOrThrow("data15"));
                builder.withValue("data15", blob);
                operationList.add(builder.build());
            } else if ("vnd.sec.cursor.item/samsung_easysignup".equals(mimetype)) {
                // For this mimetype only data2 is copied, besides the raw contact id, data id,
                // primary flags and mimetype that every branch writes.
                String signKey;
                // initial content provider and basic value.

                builder = ContentProviderOperation.newInsert(SAContactDBContract.Data.CONTENT_URI);
                // insert basic data for this record
                builder.withValue("raw_contact_id", rawContactId);
                builder.withValue("data_id", dataId);
                isPrimary = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow("is_primary"));
                builder.withValue("is_primary", isPrimary);
                isSuperPrimary = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow("is_super_primary"));
                builder.withValue("is_super_primary", isSuperPrimary);
                builder.withValue("mimetype", mimetype);
                signKey = cDataEntries.getString(cDataEntries
                        .getColumnIndexOrThrow("data2"));
                builder.withValue("data2", signKey);
                operationList.add(builder.build());
            }
            // Checked after every row, and one row can add two operations, so a batch may hold
            // 401. On failure the batch is logged and discarded, not retried.
            if (operationList != null) {
                if (operationList.size() >= 400) {
                    SAContactB1SecLog.d(TAG, "processInsert applyBatch (2)");
                    try {
                        mContext.getContentResolver().applyBatch(
                                "com.samsung.GearP.sacontacts", operationList);
                    } catch (RemoteException e) {
                        SAContactB1SecLog.e(TAG,
                                String.format("%s: %s", e.toString(), e.getMessage()));
                    } catch (OperationApplicationException e) {
                        SAContactB1SecLog.e(TAG,
                                String.format("%s: %s", e.toString(), e.getMessage()));
                    }
                    operationList = null;
                }
            }
        }

        // Sends whatever the loop left queued. An empty cursor leaves the list null and nothing is
        // sent, while a list created after the last flush may still be empty when it reaches this
        // call.
        if (operationList != null) {
            SAContactB1SecLog.d(TAG, "processInsert applyBatch (1)");
            try {
                mContext.getContentResolver().applyBatch("com.samsung.GearP.sacontacts",
                        operationList);
            } catch (RemoteException e) {
                SAContactB1SecLog.e(TAG, String.format("%s: %s", e.toString(), e.getMessage()));
            } catch (OperationApplicationException e) {
                SAContactB1SecLog.e(TAG, String.format("%s: %s", e.toString(), e.getMessage()));
            }
        }
    }

    /**
     * Queues one local data insert for the platform row at the cursor's current position, using
     * the same per-mimetype column mapping as insertWithApplyBatch but without a raw_contacts row.
     * Rows of other mimetypes add nothing. It returns the same list it was given, with the
     * operation appended.
     */
    private ArrayList<ContentProviderOperation> makeOperationForinsert(
            Cursor cDataEntries, ArrayList<ContentProviderOperation> operationList) {
        ContentProviderOperation.Builder builder;
        String rawContactId, mimetype, isPrimary, isSuperPrimary, dataId;

        mimetype = cDataEntries.getString(cDataEntries
                .getColumnIndexOrThrow("mimetype"));

        // The platform row's _id becomes the local data_id, which is the key later updates and
        // deletes select on.
        dataId = cDataEntries.getString(cDataEntries
                .getColumnIndexOrThrow("_id"));
        rawContactId = cDataEntries.getString(cDataEntries
                .getColumnIndexOrThrow("raw_contact_id"));

        SAContactB1SecLog.d(TAG, "makeOperationForinsert mimetype = " + mimetype +
                ", data id =" + dataId);

        if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
            String givenName, familyName, prefix, middleName, suffix, phoneticGN, phoneticMN, phoneticFN;
            builder = ContentProviderOperation.newInsert(SAContactDBContract.Data.CONTENT_URI);
            // insert basic data for this record
            builder.withValue("raw_contact_id", rawContactId);
            builder.withValue("data_id", dataId);
            isPrimary = cDataEntries.getString(cDataEntries
                    .getColumnIndexOrThrow("is_primary"));
            builder.withValue("is_primary", isPrimary);
            isSuperPrimary = cDataEntries.getString(cDataEntries
                    .getColumnIndexOrThrow("is_super_primary"));
            builder.withValue("is_super_primary", isSuperPrimary);
            builder.withValue("mimetype", mimetype);

            givenName = cDataEntries.getString(cDataEntries
                    .getColumnIndexOrThrow(StructuredName.GIVEN_NAME));
            builder.withValue("data2", givenName);
            familyName = cDataEntries.getString(cDataEntries
                    .getColumnIndexOrThrow(StructuredName.FAMILY_NAME));
            builder.withValue("data3", familyName);
            prefix = cDataEntries.getString(cDataEntries
                    .getColumnIndexOrThrow(StructuredName.PREFIX));
            builder.withValue("data4", prefix);
            middleName = cDataEntries.getString(cDataEntries
                    .getColumnIndexOrThrow(StructuredName.MIDDLE_NAME));
            builder.withValue("data5", middleName);
            suffix = cDataEntries.getString(cDataEntries
                    .getColumnIndexOrThrow(StructuredName.SUFFIX));
            builder.withValue("data6", suffix);
            phoneticGN = cDataEntries.getString(cDataEntries
                    .getColumnIndexOrThrow(StructuredName.PHONETIC_GIVEN_NAME));
            builder.withValue("data7", phoneticGN);
            phoneticMN = cDataEntries.getString(cDataEntries
                    .getColumnIndexOrThrow(StructuredName.PHONETIC_MIDDLE_NAME));
            builder.withValue("data8", phoneticMN);
            phoneticFN = cDataEntries.getString(cDataEntries
                    .getColumnIndexOrThrow(StructuredName.PHONETIC_FAMILY_NAME));
            builder.withValue("data9", phoneticFN);
            operationList.add(builder.build());

        } else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
            // PhoneInfo
            String phoneNumber1, phoneType, phoneLabel, phoneNumberBK;

            builder = ContentProviderOperation.newInsert(SAContactDBContract.Data.CONTENT_URI);
            builder.withValue("raw_contact_id", rawContactId);
            builder.withValue("data_id", dataId);
            isPrimary = cDataEntries.getString(cDataEntries
                    .getColumnIndexOrThrow("is_primary"));
            builder.withValue("is_primary", isPrimary);
            isSuperPrimary = cDataEntries.getString(cDataEntries
                    .getColumnIndexOrThrow("is_super_primary"));
            builder.withValue("is_super_primary", isSuperPrimary);
            builder.withValue("mimetype", mimetype);

            phoneNumber1 = cDataEntries.getString(cDataEntries
                    .getColumnIndexOrThrow("data1"));
            builder.withValue("data1", phoneNumber1);
            phoneType = cDataEntries.getString(cDataEntries
                    .getColumnIndexOrThrow("data2"));
            builder.withValue("data2", phoneType);
            phoneLabel = cDataEntries.getString(cDataEntries
                    .getColumnIndexOrThrow("data3"));
            builder.withValue("data3", phoneLabel);
            phoneNumberBK = cDataEntries.getString(cDataEntries
                    .getColumnIndexOrThrow("data4"));
            builder.withValue("data4", phoneNumberBK);
            operationList.add(builder.build());

        } else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
            String emailAddress, emailType, emailLabel;
            builder = ContentProviderOperation.newInsert(SAContactDBContract.Data.CONTENT_URI);
            builder.withValue("raw_contact_id", rawContactId);
            builder.withValue("data_id", dataId);
            isPrimary = cDataEntries.getString(cDataEntries
                    .getColumnIndexOrThrow("is_primary"));
            builder.withValue("is_primary", isPrimary);
            isSuperPrimary = cDataEntries.getString(cDataEntries
                    .getColumnIndexOrThrow("is_super_primary"));
            builder.withValue("is_super_primary", isSuperPrimary);
            builder.withValue("mimetype", mimetype);
            emailAddress = cDataEntries.getString(cDataEntries
                    .getColumnIndexOrThrow("data1"));
            builder.withValue("data1", emailAddress);
            emailType = cDataEntries.getString(cDataEntries
                    .getColumnIndexOrThrow("data2"));
            builder.withValue("data2", emailType);
            emailLabel = cDataEntries.getString(cDataEntries
                    .getColumnIndexOrThrow("data3"));
            builder.withValue("data3", emailLabel);

            operationList.add(builder.build());

        } else if (Organization.CONTENT_ITEM_TYPE.equals(mimetype)) {
            String company, phNumberBK, department, title;

            builder = ContentProviderOperation.newInsert(SAContactDBContract.Data.CONTENT_URI);
            builder.withValue("raw_contact_id", rawContactId);
            builder.withValue("data_id", dataId);
            isPrimary = cDataEntries.getString(cDataEntries
                    .getColumnIndexOrThrow("is_primary"));
            builder.withValue("is_primary", isPrimary);
            isSuperPrimary = cDataEntries.getString(cDataEntries
                    .getColumnIndexOrThrow("is_super_primary"));
            builder.withValue("is_super_primary", isSuperPrimary);
            builder.withValue("mimetype", mimetype);
            company = cDataEntries.getString(cDataEntries
                    .getColumnIndexOrThrow("data1"));
            builder.withValue("data1", company);
            phNumberBK = cDataEntries.getString(cDataEntries
                    .getColumnIndexOrThrow("data4"));
            builder.withValue("data4", phNumberBK);
            department = cDataEntries.getString(cDataEntries
                    .getColumnIndexOrThrow("data5"));
            builder.withValue("data5", department);
            title = cDataEntries.getString(cDataEntries
                    .getColumnIndexOrThrow("data6"));
            builder.withValue("data6", title);

            operationList.add(builder.build());
        } else if (Photo.CONTENT_ITEM_TYPE.equals(mimetype)) {
            String photo;
            byte[] blob;

            builder = ContentProviderOperation.newInsert(SAContactDBContract.Data.CONTENT_URI);
            builder.withValue("raw_contact_id", rawContactId);
            builder.withValue("data_id", dataId);
            isPrimary = cDataEntries.getString(cDataEntries
                    .getColumnIndexOrThrow("is_primary"));
            builder.withValue("is_primary", isPrimary);
            isSuperPrimary = cDataEntries.getString(cDataEntries
                    .getColumnIndexOrThrow("is_super_primary"));
            builder.withValue("is_super_primary", isSuperPrimary);
            builder.withValue("mimetype", mimetype);
            photo = cDataEntries.getString(cDataEntries
                    .getColumnIndexOrThrow("data14"));
            builder.withValue("data14", photo);
            blob = cDataEntries.getBlob(cDataEntries
                    .getColumnIndexOrThrow("data15"));
            builder.withValue("data15", blob);

            operationList.add(builder.build());
        } else if ("vnd.sec.cursor.item/samsung_easysignup".equals(mimetype)) {
            String signKey;

            builder = ContentProviderOperation.newInsert(SAContactDBContract.Data.CONTENT_URI);
            builder.withValue("raw_contact_id", rawContactId);
            builder.withValue("data_id", dataId);
            isPrimary = cDataEntries.getString(cDataEntries
                    .getColumnIndexOrThrow("is_primary"));
            builder.withValue("is_primary", isPrimary);
            isSuperPrimary = cDataEntries.getString(cDataEntries
                    .getColumnIndexOrThrow("is_super_primary"));
            builder.withValue("is_super_primary", isSuperPrimary);
            builder.withValue("mimetype", mimetype);
            signKey = cDataEntries.getString(cDataEntries
                    .getColumnIndexOrThrow("data2"));
            builder.withValue("data2", signKey);

            operationList.add(builder.build());
        }
        return operationList;
    }

    /**
     * Queues a delete of the local data row at the local cursor's position, selected by its
     * data_id; the list is appended in place and returned.
     */
    private ArrayList<ContentProviderOperation> makeOperationForDelete(
            Cursor cDataEntries, ArrayList<ContentProviderOperation> operationList) {
        String dataId = cDataEntries.getString(cDataEntries
                .getColumnIndexOrThrow("data_id"));
        SAContactB1SecLog.d(TAG, "makeOperationForDelete dataId = " + dataId);
        ContentProviderOperation.Builder builder;
        // data_id is bound as a selection argument rather than placed in the SQL text.
        builder = ContentProviderOperation.newDelete(SAContactDBContract.Data.CONTENT_URI)
                .withSelection("data_id = ?",
                        new String[] {
                                dataId
                        });
        operationList.add(builder.build());
        return operationList;
    }

    /**
     * Compares the current platform row with its joined local row in two stages. First the
     * contact-level columns are compared; any difference queues an update of the local
     * raw_contacts row selected by raw_contact_id, writing all of them from the platform side plus
     * a fresh timestamp. Then, by the platform row's mimetype, the data fields are compared, and
     * any difference updates the local data row by data_id with the platform values. The mimetype
     * itself is not written, and mimetypes outside the six handled add no data operation.
     */
    private ArrayList<ContentProviderOperation> makeOperationForUpdate(
            Cursor cContacts, Cursor cSAContacts,
            ArrayList<ContentProviderOperation> operationList) {
        SAContactB1SecLog.d(TAG, "makeOperationForUpdate ");
        boolean isRawContactChanged = false;
        boolean isDataChanged = false;
        ContentProviderOperation.Builder builder;

        String c1ContactId = cContacts.getString(cContacts
                .getColumnIndexOrThrow("contact_id"));
        String c2ContactId = cSAContacts.getString(cSAContacts
                .getColumnIndexOrThrow("contact_id"));
        String c1DisplayName = cContacts.getString(cContacts
                .getColumnIndexOrThrow("display_name"));
        String c2DisplayName = cSAContacts.getString(cSAContacts
                .getColumnIndexOrThrow("display_name"));
        String c1DisplayNameAlt = cContacts.getString(cContacts
                .getColumnIndexOrThrow("display_name_alt"));
        String c2DisplayNameAlt = cSAContacts.getString(cSAContacts
                .getColumnIndexOrThrow("display_name_alt"));
        String c1NameRawContactId = cContacts.getString(cContacts
                .getColumnIndexOrThrow("name_raw_contact_id"));
        String c2NameRawContactId = cSAContacts.getString(cSAContacts
                .getColumnIndexOrThrow("name_raw_contact_id"));
        String c1PhotoId = cContacts.getString(cContacts
                .getColumnIndexOrThrow("photo_id"));
        String c2PhotoId = cSAContacts.getString(cSAContacts
                .getColumnIndexOrThrow("photo_id"));
        String c1PhotoFileId = cContacts.getString(cContacts
                .getColumnIndexOrThrow("photo_file_id"));
        String c2PhotoFileId = cSAContacts.getString(cSAContacts
                .getColumnIndexOrThrow("photo_file_id"));
        String c1Starred = cContacts.getString(cContacts
                .getColumnIndexOrThrow("starred"));
        String c2Starred = cSAContacts.getString(cSAContacts
                .getColumnIndexOrThrow("starred"));

        // The else-if chain stops at the first differing column, since one difference is enough to
        // rewrite all of them. TextUtils.equals treats two nulls as equal but null and an empty
        // string as different.
        if (!TextUtils.equals(c1ContactId, c2ContactId)) {
            isRawContactChanged = true;
        } else if (!TextUtils.equals(c1DisplayName, c2DisplayName)) {
            isRawContactChanged = true;
        } else if (!TextUtils.equals(c1DisplayName, c2DisplayName)) {
            isRawContactChanged = true;
        } else if (!TextUtils.equals(c1DisplayNameAlt, c2DisplayNameAlt)) {
            isRawContactChanged = true;
        } else if (!TextUtils.equals(c1NameRawContactId, c2NameRawContactId)) {
            isRawContactChanged = true;
        } else if (!TextUtils.equals(c1PhotoId, c2PhotoId)) {
            isRawContactChanged = true;
        } else if (!TextUtils.equals(c1PhotoFileId, c2PhotoFileId)) {
            isRawContactChanged = true;
        } else if (!TextUtils.equals(c1Starred, c2Starred)) {
            isRawContactChanged = true;
        }
        // This runs once per BOTH result, so when several matched rows of one raw contact all show
        // the difference, one raw_contacts update is queued for each of them.
        if (isRawContactChanged) {
            String rawContactId = cContacts.getString(cContacts
                    .getColumnIndexOrThrow("raw_contact_id"));
            builder = ContentProviderOperation.newUpdate(
                    SAContactDBContract.RawContacts.CONTENT_URI)
                    .withSelection("raw_contact_id = ?",
                            new String[] {
                                    rawContactId
                            });
            // raw_contact_id is written with the same value it is selected by, so it stays
            // unchanged.
            builder.withValue("raw_contact_id", rawContactId);
            builder.withValue("contact_id", c1ContactId);
            builder.withValue("display_name", c1DisplayName);
            builder.withValue("display_name_alt", c1DisplayNameAlt);
            builder.withValue("name_raw_contact_id", c1NameRawContactId);
            builder.withValue("photo_id", c1PhotoId);
            builder.withValue("photo_file_id", c1PhotoFileId);
            builder.withValue("starred", c1Starred);
            builder.withValue("contact_last_updated_timestamp", System.currentTimeMillis());
            operationList.add(builder.build());
        }

        // The mimetype is taken from the platform row only; CursorJoiner matched the two rows on
        // their compare columns, not on mimetype.
        String mimetype = cContacts.getString(cContacts
                .getColumnIndexOrThrow("mimetype"));

        // The primary flags are compared for every handled mimetype except the custom one at the
        // end, though that branch still writes them when its data2 differs.
        String c1IsPrimary = cContacts.getString(cContacts
                .getColumnIndexOrThrow("is_primary"));
        String c2IsPrimary = cSAContacts.getString(cSAContacts
                .getColumnIndexOrThrow("is_primary"));
        String c1IsSuperPrimary = cContacts.getString(cContacts
                .getColumnIndexOrThrow("is_super_primary"));
        String c2IsSuperPrimary = cSAContacts.getString(cSAContacts
                .getColumnIndexOrThrow("is_super_primary"));
        // From here each branch reads the same columns that the insert path copied for its
        // mimetype, so both sides are compared column for column.
        SAContactB1SecLog.d(TAG, "makeOperationForUpdate mimetype = " + mimetype);

        if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
            String c1GivenName, c2GivenName;
            String c1FamilyName, c2FamilyName;
            String c1Prefix, c2Prefix;
            String c1MiddleName, c2MiddleName;
            String c1Suffix, c2Suffix;
            String c1PhoneticGiven, c2PhoneticGiven;
            String c1PhoneticMiddle, c2PhoneticMiddle;
            String c1PhoneticFamily, c2PhoneticFamily;

            c1GivenName = cContacts.getString(cContacts
                    .getColumnIndexOrThrow(StructuredName.GIVEN_NAME));
            c2GivenName = cSAContacts.getString(cSAContacts
                    .getColumnIndexOrThrow(StructuredName.GIVEN_NAME));
            c1FamilyName = cContacts.getString(cContacts
                    .getColumnIndexOrThrow(StructuredName.FAMILY_NAME));
            c2FamilyName = cSAContacts.getString(cSAContacts
                    .getColumnIndexOrThrow(StructuredName.FAMILY_NAME));
            c1Prefix = cContacts.getString(cContacts
                    .getColumnIndexOrThrow(StructuredName.PREFIX));
            c2Prefix = cSAContacts.getString(cSAContacts
                    .getColumnIndexOrThrow(StructuredName.PREFIX));
            c1MiddleName = cContacts.getString(cContacts
                    .getColumnIndexOrThrow(StructuredName.MIDDLE_NAME));
            c2MiddleName = cSAContacts.getString(cSAContacts
                    .getColumnIndexOrThrow(StructuredName.MIDDLE_NAME));
            c1Suffix = cContacts.getString(cContacts
                    .getColumnIndexOrThrow(StructuredName.SUFFIX));
            c2Suffix = cSAContacts.getString(cSAContacts
                    .getColumnIndexOrThrow(StructuredName.SUFFIX));
            c1PhoneticGiven = cContacts.getString(cContacts
                    .getColumnIndexOrThrow(StructuredName.PHONETIC_GIVEN_NAME));
            c2PhoneticGiven = cSAContacts.getString(cSAContacts
                    .getColumnIndexOrThrow(StructuredName.PHONETIC_GIVEN_NAME));
            c1PhoneticMiddle = cContacts.getString(cContacts
                    .getColumnIndexOrThrow(StructuredName.PHONETIC_MIDDLE_NAME));
            c2PhoneticMiddle = cSAContacts.getString(cSAContacts
                    .getColumnIndexOrThrow(StructuredName.PHONETIC_MIDDLE_NAME));
            c1PhoneticFamily = cContacts.getString(cContacts
                    .getColumnIndexOrThrow(StructuredName.PHONETIC_FAMILY_NAME));
            c2PhoneticFamily = cSAContacts.getString(cSAContacts
                    .getColumnIndexOrThrow(StructuredName.PHONETIC_FAMILY_NAME));

            if (!TextUtils.equals(c1IsPrimary, c2IsPrimary)) {
                isDataChanged = true;
            } else if (!TextUtils.equals(c1IsSuperPrimary, c2IsSuperPrimary)) {
                isDataChanged = true;
            } else if (!TextUtils.equals(c1GivenName, c2GivenName)) {
                isDataChanged = true;
            } else if (!TextUtils.equals(c1FamilyName, c2FamilyName)) {
                isDataChanged = true;
            } else if (!TextUtils.equals(c1Prefix, c2Prefix)) {
                isDataChanged = true;
            } else if (!TextUtils.equals(c1MiddleName, c2MiddleName)) {
                isDataChanged = true;
            } else if (!TextUtils.equals(c1Suffix, c2Suffix)) {
                isDataChanged = true;
            } else if (!TextUtils.equals(c1PhoneticGiven, c2PhoneticGiven)) {
                isDataChanged = true;
            } else if (!TextUtils.equals(c1PhoneticMiddle, c2PhoneticMiddle)) {
                isDataChanged = true;
            } else if (!TextUtils.equals(c1PhoneticFamily, c2PhoneticFamily)) {
                isDataChanged = true;
            }
            if (isDataChanged) {
                String rawContactId = cContacts.getString(cContacts
                        .getColumnIndexOrThrow("raw_contact_id"));
                String dataId = cContacts.getString(cContacts
                        .getColumnIndexOrThrow("_id"));
                // Selected by the platform _id, which the insert path stored as the local data_id.
                builder = ContentProviderOperation.newUpdate(SAContactDBContract.Data.CONTENT_URI)
                        .withSelection("data_id = ?",
                                new String[] {
                                    dataId
                                });
                // Only the columns compared above are written; other columns of the local row keep
                // their values.
                builder.withValue("raw_contact_id", rawContactId);
                builder.withValue("is_primary", c1IsPrimary);
                builder.withValue("is_super_primary", c1IsSuperPrimary);
                builder.withValue("data2", c1GivenName);
                builder.withValue("data3", c1FamilyName);
                builder.withValue("data4", c1Prefix);
                builder.withValue("data5", c1MiddleName);
                builder.withValue("data6", c1Suffix);
                builder.withValue("data7", c1PhoneticGiven);
                builder.withValue("data8", c1PhoneticMiddle);
                builder.withValue("data9", c1PhoneticFamily);
                operationList.add(builder.build());
            }

        } else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
            String c1Number, c2Number;
            String c1Type, c2Type;
            String c1Lavel, c2Lavel;
            String c1Normalized, c2Normalized;

            c1Number = cContacts.getString(cContacts
                    .getColumnIndexOrThrow("data1"));
            c2Number = cSAContacts.getString(cSAContacts
                    .getColumnIndexOrThrow("data1"));
            c1Type = cContacts.getString(cContacts
                    .getColumnIndexOrThrow("data2"));
            c2Type = cSAContacts.getString(cSAContacts
                    .getColumnIndexOrThrow("data2"));
            c1Lavel = cContacts.getString(cContacts
                    .getColumnIndexOrThrow("data3"));
            c2Lavel = cSAContacts.getString(cSAContacts
                    .getColumnIndexOrThrow("data3"));
            c1Normalized = cContacts.getString(cContacts
                    .getColumnIndexOrThrow("data4"));
            c2Normalized = cSAContacts.getString(cSAContacts
                    .getColumnIndexOrThrow("data4"));

            if (!TextUtils.equals(c1IsPrimary, c2IsPrimary)) {
                isDataChanged = true;
            } else if (!TextUtils.equals(c1IsSuperPrimary, c2IsSuperPrimary)) {
                isDataChanged = true;
            } else if (!TextUtils.equals(c1Number, c2Number)) {
                isDataChanged = true;
            } else if (!TextUtils.equals(c1Type, c2Type)) {
                isDataChanged = true;
            } else if (!TextUtils.equals(c1Lavel, c2Lavel)) {
                isDataChanged = true;
            } else if (!TextUtils.equals(c1Normalized, c2Normalized)) {
                isDataChanged = true;
            }
            if (isDataChanged) {
                String rawContactId = cContacts.getString(cContacts
                        .getColumnIndexOrThrow("raw_contact_id"));
                String dataId = cContacts.getString(cContacts
                        .getColumnIndexOrThrow("_id"));

                builder = ContentProviderOperation.newUpdate(SAContactDBContract.Data.CONTENT_URI)
                        .withSelection("data_id = ?",
                                new String[] {
                                    dataId
                                });
                builder.withValue("raw_contact_id", rawContactId);
                builder.withValue("is_primary", c1IsPrimary);
                builder.withValue("is_super_primary", c1IsSuperPrimary);
                builder.withValue("data1", c1Number);
                builder.withValue("data2", c1Type);
                builder.withValue("data3", c1Lavel);
                builder.withValue("data4", c1Normalized);

                operationList.add(builder.build());
            }
        } else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
            String c1Address, c2Address;
            String c1Type, c2Type;
            String c1Lavel, c2Lavel;

            c1Address = cContacts.getString(cContacts
                    .getColumnIndexOrThrow("data1"));
            c2Address = cSAContacts.getString(cSAContacts
                    .getColumnIndexOrThrow("data1"));
            c1Type = cContacts.getString(cContacts
                    .getColumnIndexOrThrow("data2"));
            c2Type = cSAContacts.getString(cSAContacts
                    .getColumnIndexOrThrow("data2"));
            c1Lavel = cContacts.getString(cContacts
                    .getColumnIndexOrThrow("data3"));
            c2Lavel = cSAContacts.getString(cSAContacts
                    .getColumnIndexOrThrow("data3"));

            if (!TextUtils.equals(c1IsPrimary, c2IsPrimary)) {
                isDataChanged = true;
            } else if (!TextUtils.equals(c1IsSuperPrimary, c2IsSuperPrimary)) {
                isDataChanged = true;
            } else if (!TextUtils.equals(c1Address, c2Address)) {
                isDataChanged = true;
            } else if (!TextUtils.equals(c1Type, c2Type)) {
                isDataChanged = true;
            } else if (!TextUtils.equals(c1Lavel, c2Lavel)) {
                isDataChanged = true;
            }
            if (isDataChanged) {
                String rawContactId = cContacts.getString(cContacts
                        .getColumnIndexOrThrow("raw_contact_id"));
                String dataId = cContacts.getString(cContacts
                        .getColumnIndexOrThrow("_id"));
                builder = ContentProviderOperation.newUpdate(SAContactDBContract.Data.CONTENT_URI)
                        .withSelection("data_id = ?",
                                new String[] {
                                    dataId
                                });
                builder.withValue("raw_contact_id", rawContactId);
                builder.withValue("is_primary", c1IsPrimary);
                builder.withValue("is_super_primary", c1IsSuperPrimary);
                builder.withValue("data1", c1Address);
                builder.withValue("data2", c1Type);
                builder.withValue("data3", c1Lavel);

                operationList.add(builder.build());
            }
        } else if (Organization.CONTENT_ITEM_TYPE.equals(mimetype)) {
            // Organization compares data1, data4, data5 and data6, the same four columns the
            // insert path copies.
            String c1Company, c2Company;
            String c1Title, c2Title;
            String c1Department, c2Department;
            String c1Job, c2Job;
            c1Company = cContacts.getString(cContacts
                    .getColumnIndexOrThrow("data1"));
            c2Company = cSAContacts.getString(cSAContacts
                    .getColumnIndexOrThrow("data1"));
            c1Title = cContacts.getString(cContacts
                    .getColumnIndexOrThrow("data4"));
            c2Title = cSAContacts.getString(cSAContacts
                    .getColumnIndexOrThrow("data4"));
            c1Department = cContacts.getString(cContacts
                    .getColumnIndexOrThrow("data5"));
            c2Department = cSAContacts.getString(cSAContacts
                    .getColumnIndexOrThrow("data5"));
            c1Job = cContacts.getString(cContacts
                    .getColumnIndexOrThrow("data6"));
            c2Job = cSAContacts.getString(cSAContacts
                    .getColumnIndexOrThrow("data6"));

            if (!TextUtils.equals(c1IsPrimary, c2IsPrimary)) {
                isDataChanged = true;
            } else if (!TextUtils.equals(c1IsSuperPrimary, c2IsSuperPrimary)) {
                isDataChanged = true;
            } else if (!TextUtils.equals(c1Company, c2Company)) {
                isDataChanged = true;
            } else if (!TextUtils.equals(c1Title, c2Title)) {
                isDataChanged = true;
            } else if (!TextUtils.equals(c1Department, c2Department)) {
                isDataChanged = true;
            } else if (!TextUtils.equals(c1Job, c2Job)) {
                isDataChanged = true;
            }
            if (isDataChanged) {
                String rawContactId = cContacts.getString(cContacts
                        .getColumnIndexOrThrow("raw_contact_id"));
                String dataId = cContacts.getString(cContacts
                        .getColumnIndexOrThrow("_id"));
                builder = ContentProviderOperation.newUpdate(SAContactDBContract.Data.CONTENT_URI)
                        .withSelection("data_id = ?",
                                new String[] {
                                    dataId
                                });
                builder.withValue("raw_contact_id", rawContactId);
                builder.withValue("is_primary", c1IsPrimary);
                builder.withValue("is_super_primary", c1IsSuperPrimary);
                builder.withValue("data1", c1Company);
                builder.withValue("data4", c1Title);
                builder.withValue("data5", c1Department);
                builder.withValue("data6", c1Job);

                operationList.add(builder.build());
            }
        } else if (Photo.CONTENT_ITEM_TYPE.equals(mimetype)) {
            String c1PhotoFile, c2PhotoFile;
            byte[] c1Photo, c2Photo;

            c1PhotoFile = cContacts.getString(cContacts
                    .getColumnIndexOrThrow("data14"));
            c2PhotoFile = cSAContacts.getString(cSAContacts
                    .getColumnIndexOrThrow("data14"));
            c1Photo = cContacts.getBlob(cContacts
                    .getColumnIndexOrThrow("data15"));
            c2Photo = cSAContacts.getBlob(cSAContacts
                    .getColumnIndexOrThrow("data15"));

            if (!TextUtils.equals(c1IsPrimary, c2IsPrimary)) {
                isDataChanged = true;
            } else if (!TextUtils.equals(c1IsSuperPrimary, c2IsSuperPrimary)) {
                isDataChanged = true;
            } else if (!TextUtils.equals(c1PhotoFile, c2PhotoFile)) {
                isDataChanged = true;
            } else if (!Arrays.equals(c1Photo, c2Photo)) {
                isDataChanged = true;
            }
            if (isDataChanged) {
                String rawContactId = cContacts.getString(cContacts
                        .getColumnIndexOrThrow("raw_contact_id"));
                String dataId = cContacts.getString(cContacts
                        .getColumnIndexOrThrow("_id"));

                builder = ContentProviderOperation.newUpdate(SAContactDBContract.Data.CONTENT_URI)
                        .withSelection("data_id = ?",
                                new String[] {
                                    dataId
                                });
                builder.withValue("raw_contact_id", rawContactId);
                builder.withValue("is_primary", c1IsPrimary);
                builder.withValue("is_super_primary", c1IsSuperPrimary);

                builder.withValue("data14", c1PhotoFile);
                builder.withValue("data15", c1Photo);
                operationList.add(builder.build());
            }
        } else if ("vnd.sec.cursor.item/samsung_easysignup".equals(mimetype)) {
            String c1Data, c2Data;
            c1Data = cContacts.getString(cContacts
                    .getColumnIndexOrThrow("data2"));
            c2Data = cSAContacts.getString(cSAContacts
                    .getColumnIndexOrThrow("data2"));
            // Only data2 decides whether this mimetype's row is rewritten.
            if (!TextUtils.equals(c1Data, c2Data)) {
                isDataChanged = true;
            }

            if (isDataChanged) {
                String rawContactId = cContacts.getString(cContacts
                        .getColumnIndexOrThrow("raw_contact_id"));
                String dataId = cContacts.getString(cContacts
                        .getColumnIndexOrThrow("_id"));
                builder = ContentProviderOperation.newUpdate(SAContactDBContract.Data.CONTENT_URI)
                        .withSelection("data_id = ?",
                                new String[] {
                                    dataId
                                });
                builder.withValue("raw_contact_id", rawContactId);
                builder.withValue("is_primary", c1IsPrimary);
                builder.withValue("is_super_primary", c1IsSuperPrimary);
                builder.withValue("data2", c1Data);

                operationList.add(builder.build());
            }
        }
        return operationList;
    }

    /**
     * Reads local data rows for the caller's selection with the photo projection into PhotoData
     * objects, refilling one object per row and storing its clone. Unlike the other readers it has
     * no catch, so query and column errors reach the caller, while the finally block still closes
     * the cursor. The RawContacts.Entity constants only supply column names; the query goes to the
     * local store's Data URI.
     */
    public ArrayList<PhotoData> getPhotoData(final String selection, final String[] projectionArgs) {
        Cursor cPhotoDataEntry = null;
        ArrayList<PhotoData> photoDataList = new ArrayList<PhotoData>();
        SAContactB1SecLog.d(TAG, "getPhotoData");

        try {
            cPhotoDataEntry = mContext.getContentResolver().query(SAContactDBContract.Data.CONTENT_URI,
                    SAContactDBContract.PROJECTION_PHOTO_DATA_FROM_SACOTNACTS, selection, projectionArgs, null);

            if (cPhotoDataEntry != null) {
                PhotoData photoData = new PhotoData();
                while (cPhotoDataEntry.moveToNext()) {

                    int dataVersion = cPhotoDataEntry.getInt(cPhotoDataEntry
                            .getColumnIndexOrThrow(ContactsContract.RawContacts.Entity.DATA_VERSION));
                    long rawContactId = cPhotoDataEntry.getLong(cPhotoDataEntry
                            .getColumnIndexOrThrow(ContactsContract.RawContacts.Entity.RAW_CONTACT_ID));
                    long dataId = cPhotoDataEntry.getLong(cPhotoDataEntry
                            .getColumnIndexOrThrow(ContactsContract.RawContacts.Entity.DATA_ID));

                    SAContactB1SecLog.d(TAG, "Photo sync required rawContactId: " + rawContactId
                            + ", dataVersion: " + dataVersion + ", dataId: " + dataId);
                    photoData.setMimetype(cPhotoDataEntry.getString(cPhotoDataEntry
                            .getColumnIndexOrThrow("mimetype")));
                    // raw_contact_id and data_id are read as longs and stored as their decimal
                    // strings, so 42 becomes "42".
                    photoData.setRawContactId(String.valueOf(rawContactId));
                    photoData.setDataId(String.valueOf(dataId));
                    // data15 uses getColumnIndex, so a projection without it gives -1 instead of
                    // an exception here.
                    photoData.setData15(cPhotoDataEntry.getBlob(cPhotoDataEntry
                            .getColumnIndex("data15")));
                    photoData.setDataVersion(dataVersion);
                    // The clone, not the reused photoData, is what the list keeps, so later rows
                    // do not overwrite earlier entries.
                    photoDataList.add(photoData.clone());
                }
            }
        } finally {
            if (cPhotoDataEntry != null) {
                cPhotoDataEntry.close();
            }

        }

        return photoDataList;
    }

    /**
     * Empties the local raw_contacts table, then the data table, through the provider's
     * clear_table call. Nothing here catches a failure, so an exception from the first call stops
     * the second.
     */
    public void reset() {
        deleteAll("raw_contacts");
        deleteAll("data");
    }

    /**
     * Passes the table name in the extras Bundle under table_name; which table is cleared is
     * decided by the provider behind AUTHORITY_URI from that value.
     */
    private void deleteAll(String tableName) {
        Bundle mExtras = new Bundle();
        mExtras.putString("table_name", tableName);
        mContext.getContentResolver().call(SAContactDBContract.AUTHORITY_URI,
                "clear_table", null, mExtras);
    }

    /**
     * Rebuilds imageRawContactIdMap from the local store in two steps. It collects every non-null
     * photo_id from raw_contacts and sorts them ascending, then queries data rows whose data_id is
     * one of those ids, in chunks, mapping each row's contact_id to its raw_contact_id. The map is
     * replaced before any query runs, so a failure partway leaves it partly filled. With no photo
     * ids no data query is made and the map stays empty.
     */
    public void setHashmapForRepresentPhoto() {
        SAContactB1SecLog.d(TAG, "setHashmapForRepresentPhoto() ");
        imageRawContactIdMap = new HashMap<String, String>();
        ArrayList<Integer> photoIdArray = new ArrayList<Integer>();
        // select query and get photo_id of whole db (Array)
        Cursor photoCursor = mContext.getContentResolver().query(SAContactDBContract.RawContacts.CONTENT_URI,
                new String[] {
                        "photo_id"
                }, "photo_id is NOT NULL ", null, null);

        // The NOT NULL selection keeps null photo_id values out, and getInt converts each
        // remaining value to an int.
        while (photoCursor != null && photoCursor.moveToNext()) {
            int strPhotoId = photoCursor.getInt(photoCursor
                    .getColumnIndex("photo_id"));
            photoIdArray.add(strPhotoId);
        }

        if (photoCursor != null) {
            photoCursor.close();
        }
        // Sorting only orders the ids inside each IN list; it does not change which rows match.
        Collections.sort(photoIdArray);

        // Chunk size for the IN lists. The flush test below fires at the last id or when i is a
        // positive multiple of 500, so the first chunk holds 501 ids and the later ones 500.
        int maxIncount = 500;
        StringBuilder selection = new StringBuilder();
        String[] projection = {
                "raw_contact_id",
                "contact_id"
        };
        selection.append("data_id in (");

        for (int i = 0; i < photoIdArray.size(); i++) {
            /*
             * query in chunks once the target data exceeds 500
             */
            selection.append(photoIdArray.get(i));
            // && binds tighter than ||, so this reads (i != 0 && i % 500 == 0) or the last index.
            // For 1200 ids the chunks are indexes 0 to 500, 501 to 1000 and 1001 to 1199; a single
            // id flushes at i == 0 because it is also the last.
            if (i != 0 && i % maxIncount == 0 || i == photoIdArray.size() - 1) {
                selection.append(")");
                // Each chunk is a separate query; a null cursor just skips that chunk and the loop
                // goes on.
                Cursor dataCursor = mContext.getContentResolver().query(SAContactDBContract.Data.CONTENT_URI,
                        projection, selection.toString(), null, null);

                if (dataCursor != null) {
                    while (dataCursor.moveToNext()) {
                        String rawContactId = dataCursor.getString(dataCursor
                                .getColumnIndexOrThrow("raw_contact_id"));
                        String contactId = dataCursor.getString(dataCursor
                                .getColumnIndexOrThrow("contact_id"));

                        // When several rows share a contact_id, the last one read overwrites the
                        // earlier ones; the query sets no sort order.
                        imageRawContactIdMap.put(contactId, rawContactId);
                    }
                    dataCursor.close();
                }

                // A fresh builder restarts the IN list after each flush, so ids from one chunk
                // never repeat in the next.
                selection = new StringBuilder();
                selection.append("data_id in (");
            } else {// continuously in case of maxCount excessing (need "," after
                    // each column)
                selection.append(", ");
            }
        }
    }
}
