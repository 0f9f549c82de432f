/*
 * Reads photo rows for a list of raw contact ids, either from the Android contacts data table
 * through ContactPhotoSyncManager or from the SAContactDBManager store, and hands them to a
 * listener as JSON. Ids are processed in batches of RAW_CONTACTS_IN_SINGLE_DATA_QUERY, and each
 * batch becomes one parameterised selection. Each returned PhotoData becomes one contact builder
 * object holding a single data row. Each batch's array is wrapped in a change type object and
 * passed to onChangeTypeLoadComplete with the label "photo". The listener must be set before
 * either prepare method runs, and both methods empty the id list when they finish, so each list is
 * sent once.
 */
package com.samsung.accessory.goproviders.sacontact.backend;

import android.content.Context;
import android.provider.ContactsContract;

import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2ChangeTypeBuilderModel;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2ChangeTypeModelListener;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2ContactBuilderModel;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2DataRowModel;
import com.samsung.accessory.goproviders.sacontact.db.SAContactDBManager;
import com.samsung.accessory.goproviders.sacontact.sdk.ContactPhotoSyncManager;
import com.samsung.accessory.goproviders.sacontact.sdk.datamodel.PhotoData;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB1SecLog;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Sends photo data, if sendChangePhotoOnly, sends the changed ones only. VCF is not generated here though this class is named as PhotoGenerator.
 * Data is sent using the SAContactB2DataRowModel.
 *
 */
public class SAContactB2PhotoGenerator {

    private final String TAG = "PhotoGenerator";

    private Context mContext;
    /**
     * Held by reference, not copied. Both prepare methods clear it, which also empties the list
     * the caller passed in.
     */
    private ArrayList<String> mRawContactIdsList;
    /**
     * Built once in the constructor with the initial changed-only flag; setSendChangedPhotoOnly
     * later updates this same instance.
     */
    private ContactPhotoSyncManager mSyncManager;

    /**
     * Receives one JSON object for each batch that has at least one photo. It is called without a
     * null check, so it must be set through setContactRowMedelBuilderListener before a prepare
     * method sends data.
     */
    private SAContactB2ChangeTypeModelListener mChangeTypeModelListener;

    /**
     * Upper bound on raw contact ids per data table query. Each query binds this many ids plus one
     * mimetype argument, so it has at most 201 selection arguments.
     */
    private static final int RAW_CONTACTS_IN_SINGLE_DATA_QUERY = 200;


    /**
     *
     * @param context Application context
     * @param rawContactIdsList Raw ContactId list
     * @param sendChangedOnly Boolean to send only the changed photos.
     */
    SAContactB2PhotoGenerator(Context context, ArrayList<String> rawContactIdsList, boolean sendChangedOnly) {

        mContext            = context;
        mRawContactIdsList  = rawContactIdsList;
        // The constructor flag goes only to the sync manager; the public sendChangedPhotoOnly
        // field keeps its false default until setSendChangedPhotoOnly is called.
        mSyncManager        = new ContactPhotoSyncManager(mContext, sendChangedOnly);
    }

    public boolean sendChangedPhotoOnly = false;

    public void setSendChangedPhotoOnly(boolean changedPhotoOnly) {

        sendChangedPhotoOnly = changedPhotoOnly;

        if ( mSyncManager != null ) {
            SAContactB1SecLog.i(TAG, "mSyncManager is not null!->" + changedPhotoOnly);
            mSyncManager.setSendChangedPhotoOnly(changedPhotoOnly);
        }
        else {
            SAContactB1SecLog.e(TAG, "mSyncManager is null!");
        }
    }

    /**
     * Replaces any earlier listener, so later batches go only to the new one.
     */
    public void setContactRowMedelBuilderListener(SAContactB2ChangeTypeModelListener tableModelListener) {
        mChangeTypeModelListener    = tableModelListener;
    }


    /**
     * Fetches photo data from the Android contacts provider in batches of 200 raw contact ids
     * and sends it as JSON to the listener.
     */
    public void preparePhotoListModel() {

        SAContactB1SecLog.i(TAG, "preparePhotoListModel(): " + mRawContactIdsList.size());

        ArrayList<PhotoData> photoDataList;

        int totalIdsCount = mRawContactIdsList.size();

        //Splitting the query into small queries
        int numberOfQueryToDataTable;
        // Ceiling division. For example, 450 ids give 450 / 200 = 2 with remainder 50, so there
        // are 3 queries. 400 ids give exactly 2. An empty list gives 0, and the loop below does
        // not run.
        if ( (totalIdsCount % RAW_CONTACTS_IN_SINGLE_DATA_QUERY) == 0) {
            numberOfQueryToDataTable    = totalIdsCount / RAW_CONTACTS_IN_SINGLE_DATA_QUERY;
        }
        else {
            numberOfQueryToDataTable    = (totalIdsCount / RAW_CONTACTS_IN_SINGLE_DATA_QUERY) + 1;
        }

        String selection    = null;
        String selectionMimeType    = "mimetype IN (?)";

        String[] selectionArgs  = null;

        int currentIdsToLoop;
        int previousIdIndex;

        for ( int i = 0; i < numberOfQueryToDataTable; i++) {

            // Start index of this batch; the last batch takes only the remaining ids. For example,
            // with 450 ids, batch 2 starts at 400 and takes 50.
            previousIdIndex = i * RAW_CONTACTS_IN_SINGLE_DATA_QUERY;

            if ( previousIdIndex + RAW_CONTACTS_IN_SINGLE_DATA_QUERY <= totalIdsCount ) {
                currentIdsToLoop    = RAW_CONTACTS_IN_SINGLE_DATA_QUERY;
            }
            else {
                currentIdsToLoop    = totalIdsCount - previousIdIndex;
            }

            /*
             *  Creating the selection query
             */
            selection   = "data15 IS NOT NULL AND raw_contact_id IN (";

            // One slot per id plus one final slot for the mimetype. For a batch of 3, the loop
            // adds "?, " twice and the closing "?)" once, giving "data15 IS NOT NULL AND
            // raw_contact_id IN (?, ?, ?) AND mimetype IN (?)" with arguments id0, id1, id2 and
            // the photo mimetype, so placeholder order matches argument order.
            selectionArgs   = new String[currentIdsToLoop + 1];

            for ( int k = 0; k < currentIdsToLoop - 1; k++) {
                selection       = selection.concat("?, ");
                selectionArgs[k]   = mRawContactIdsList.get(previousIdIndex + k);
            }

            // The last id of the batch is filled outside the loop because its placeholder is the
            // closing "?)" rather than "?, ".
            selectionArgs[currentIdsToLoop - 1]   = mRawContactIdsList.get(previousIdIndex + currentIdsToLoop - 1);

            // The photo item type fills the final placeholder, which sits in the mimetype clause
            // appended last.
            selectionArgs[currentIdsToLoop]    = ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE;

            selection       = selection.concat("?)");

            selection       += " AND " + selectionMimeType;


            // Only rows whose data15 column is not null are requested, so raw contacts without a
            // photo blob return no row.
            photoDataList   = mSyncManager.getPhotoData(selection, selectionArgs);

            /*
             * Converting to data row models and sending them to the listener
             */

            if ( photoDataList != null ) {

                // A batch with no photos sends nothing to the listener.
                if ( photoDataList.size() > 0 ) {

                    // prepareTableRowInfoModel also clears photoDataList, so the clear below finds
                    // it already empty.
                    JSONArray photoDataRows = prepareTableRowInfoModel(photoDataList);

                    preparePhotoListFile(photoDataRows);
                }

                if ( photoDataList != null ) {
                    photoDataList.clear();
                }
            }
        }

        SAContactB1SecLog.v(TAG, "Clearing the Photo raw contact ids");
        // Clearing here means a second call without new ids sends nothing. It also empties the
        // caller's list, since the reference is shared.
        mRawContactIdsList.clear();
    }

    /**
     * Same batching, selection and sending as preparePhotoListModel; only the source of the rows
     * differs, being the SAContactDBManager singleton rather than the sync manager.
     */
    public void preparePhotoListModelForSAContactDB() {

        SAContactB1SecLog.i(TAG, "preparePhotoListModelForSAContactDB(): " + mRawContactIdsList.size());

        ArrayList<PhotoData> photoDataList;

        int totalIdsCount = mRawContactIdsList.size();

        //Splitting the query into small queries
        int numberOfQueryToDataTable;
        if ( (totalIdsCount % RAW_CONTACTS_IN_SINGLE_DATA_QUERY) == 0) {
            numberOfQueryToDataTable    = totalIdsCount / RAW_CONTACTS_IN_SINGLE_DATA_QUERY;
        }
        else {
            numberOfQueryToDataTable    = (totalIdsCount / RAW_CONTACTS_IN_SINGLE_DATA_QUERY) + 1;
        }

        String selection    = null;
        String selectionMimeType    = "mimetype IN (?)";

        String[] selectionArgs  = null;

        int currentIdsToLoop;
        int previousIdIndex;

        for ( int i = 0; i < numberOfQueryToDataTable; i++) {

            previousIdIndex = i * RAW_CONTACTS_IN_SINGLE_DATA_QUERY;

            if ( previousIdIndex + RAW_CONTACTS_IN_SINGLE_DATA_QUERY <= totalIdsCount ) {
                currentIdsToLoop    = RAW_CONTACTS_IN_SINGLE_DATA_QUERY;
            }
            else {
                currentIdsToLoop    = totalIdsCount - previousIdIndex;
            }

            /*
             *  Creating the selection query
             */
            selection   = "data15 IS NOT NULL AND raw_contact_id IN (";

            selectionArgs   = new String[currentIdsToLoop + 1];

            for ( int k = 0; k < currentIdsToLoop - 1; k++) {
                selection       = selection.concat("?, ");
                selectionArgs[k]   = mRawContactIdsList.get(previousIdIndex + k);
            }

            selectionArgs[currentIdsToLoop - 1]   = mRawContactIdsList.get(previousIdIndex + currentIdsToLoop - 1);

            selectionArgs[currentIdsToLoop]    = ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE;

            selection       = selection.concat("?)");

            selection       += " AND " + selectionMimeType;


            photoDataList   = SAContactDBManager.getInstance().getPhotoData(selection, selectionArgs);

            /*
             * Converting to data row models and sending them to the listener
             */

            if ( photoDataList != null ) {

                if ( photoDataList.size() > 0 ) {

                    JSONArray photoDataRows = prepareTableRowInfoModel(photoDataList);

                    preparePhotoListFile(photoDataRows);
                }

                if ( photoDataList != null ) {
                    photoDataList.clear();
                }
            }
        }

        SAContactB1SecLog.v(TAG, "Clearing the Photo raw contact ids");
        // Like the other prepare method, this empties the shared id list after the last batch.
        mRawContactIdsList.clear();
    }


    /**
     *  Wraps the contact list in a change type model and sends it to the listener.
     * @param contactListForType JSONArray of contact builder objects holding the photo data rows
     */
    private void preparePhotoListFile(JSONArray contactListForType) {

        JSONObject jsonObject;

        if (contactListForType != null) {

            SAContactB1SecLog.d(TAG, "preparePhotoListFile() Photo Array Size=" + contactListForType.length());

            if (contactListForType.length() >= 1) {
                // The count given is the number of contact builder objects in the batch. That
                // equals the photos converted without error, not the size of the query result.
                SAContactB2ChangeTypeBuilderModel changeTypeBuilderModel = new SAContactB2ChangeTypeBuilderModel(contactListForType.length(),
                        contactListForType);

                jsonObject = new JSONObject();
                try {
                    // If toJSON throws, the empty object made just above is sent instead, so the
                    // listener is still called once for the batch.
                    jsonObject = changeTypeBuilderModel.toJSON();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Send JSON Object to Listener
                mChangeTypeModelListener.onChangeTypeLoadComplete(jsonObject, "photo");
            }
        }
    }

    /**
     * Makes the formatted data row model for each photo data
     * @param photoDataList ArrayList of PhotoData objects, contains photo data.
     * @return JSONArray of contact builder objects, each holding one SAContactB2DataRowModel.
     */
    private JSONArray prepareTableRowInfoModel(ArrayList<PhotoData> photoDataList) {

        SAContactB1SecLog.i(TAG, "prepareTableRowInfoModel()");

        JSONObject contactInfoObject = new JSONObject();

        SAContactB2DataRowModel dataRowModel;

        PhotoData photoData;

        String mimetype;
        String rawContactId;
        String dataId;

        JSONArray dataRows;

        byte[]  data15;
        int dataVersion;

        JSONArray jsonArray = new JSONArray();
        JSONArray contactListJSONArray = new JSONArray();
        for ( int i = 0; i < photoDataList.size(); i++ ){

            photoData = photoDataList.get(i);
            mimetype = photoData.getMimetype();
            rawContactId = photoData.getRawContactId();
            dataId = photoData.getDataId();

            SAContactB1SecLog.d(TAG, "Photo Model Raw contact id: " + rawContactId);

            data15 = photoData.getData15();

            dataVersion = photoData.getDataVersion();

            // A row that fails to convert, through JSONException or NumberFormatException, is
            // skipped, and the rest of the batch still goes out.
            try {

                // With cache DB support, the row also carries the data id and the data version as
                // a string, so version 3 becomes "3". Otherwise only the raw contact id, the
                // mimetype and the photo bytes are used.
                if(SAContactB2Utils.isSupportCacheDB()) {
                    dataRowModel = new SAContactB2DataRowModel(rawContactId,mimetype, data15,dataId,String.valueOf(dataVersion));
                }else{
                    dataRowModel = new SAContactB2DataRowModel(rawContactId,mimetype, data15);
                }
                contactInfoObject = dataRowModel.toPhotoJSON();
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                continue;
            }

            // Each photo gets its own one-element data row array, so one builder object is made
            // per photo rather than grouping rows by raw contact.
            dataRows = new JSONArray();

            dataRows.put(contactInfoObject);

            JSONObject contactListJSONObject = getContactBuilderObject(dataRows);

            contactListJSONArray.put(contactListJSONObject);
        }

        // Empties the caller's list after conversion; the returned array already holds everything
        // needed to send.
        photoDataList.clear();


        return contactListJSONArray;

    }

    /**
     * Puts data row objects inside contact builder object
     * @param jsonContactInfo JSONArray of data row models.
     * @return Data built as a contact object
     */
    private JSONObject getContactBuilderObject(JSONArray jsonContactInfo) {

        // The raw contact part is null, so toJSON writes only the data_list key.
        SAContactB2ContactBuilderModel contactBuilderObject = new SAContactB2ContactBuilderModel(null, jsonContactInfo);

        JSONObject contactDataJSONObject = new JSONObject();
        // On JSONException the empty object made above is returned, and the caller still adds it
        // to the batch.
        try {
            contactDataJSONObject = contactBuilderObject.toJSON();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return contactDataJSONObject;
    }


    //Resetting the change photo values
    public static void resetPhotoData(Context context) {
        // Delegates to the sync manager's static reset, so no generator instance is needed.
        ContactPhotoSyncManager.resetPhotoData(context);
    }

}
