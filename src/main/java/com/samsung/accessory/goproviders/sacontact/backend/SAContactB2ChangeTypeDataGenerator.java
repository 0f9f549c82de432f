/*
 * Turns a list of raw contact ids of one change type into a JSON change payload. For "delete" each
 * id becomes a delete record without any query; otherwise the ids are queried in batches of 200
 * for name, phone, email, organization and easy sign up rows (plus photo rows when asked), read
 * either through ContactSyncManager or SAContactDBManager. Data rows are grouped per raw contact,
 * paired with a raw contact row model, and wrapped by SAContactB2ChangeTypeBuilderModel with their
 * count. getJsonInRawContactList returns that payload with photos, while prepareContactListModel
 * builds it without photos, stores it and hands it to the listener, which must be set first.
 */
package com.samsung.accessory.goproviders.sacontact.backend;

import android.provider.ContactsContract;

import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2ChangeTypeBuilderModel;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2ChangeTypeModelListener;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2ContactBuilderModel;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2DataRowModel;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2RawContactRowModel;
import com.samsung.accessory.goproviders.sacontact.db.SAContactDBManager;
import com.samsung.accessory.goproviders.sacontact.sdk.ContactSyncManager;
import com.samsung.accessory.goproviders.sacontact.sdk.datamodel.DataTableEntries;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB1SecLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SAContactB2ChangeTypeDataGenerator {
    private static final String TAG = "SAContactChangeTypeDataGenerator";
    /**
     * Largest number of raw contact ids placed in one data query; 450 ids give three queries of
     * 200, 200 and 50 ids.
     */
    private final static int RAW_CONTACTS_IN_SINGLE_DATA_QUERY = 200;
    //number of data mime type added in the contact model
    //1. name
    //2. phone
    //3. email
    //4. organization
    //5. easy sign up
    private static final int NUMBER_OF_DATA_MIMETYPE_SUPPORTED = 5;
    /**
     * Receives the finished payload from both prepareContactListModel overloads; it is called
     * without a null check, so it must be set before either runs.
     */
    private SAContactB2ChangeTypeModelListener mChangeTypeModelListener;
    /**
     * Only the value "delete" changes behaviour here; the string is also passed back unchanged to
     * the listener.
     */
    private final String MODEL_CHANGE_TYPE;
    /**
     * Holds the payload of the most recent prepareContactListModel call, or an empty object if
     * building it threw.
     */
    private JSONObject mChangeTypeJSONObject;
    /**
     * The position of each id decides which batch it falls in; for "delete" every id must parse as
     * an integer or it is dropped from the output.
     */
    private ArrayList<String> mRawContactIdsList;
    /**
     * Maps raw contact id to display name; an id with no entry gets a null display name in its row
     * model.
     */
    private HashMap<String, String> mRawContactIdDisplayNames;

    /**
     * Replaces the empty map made in the constructor with the caller's map, so it must be called
     * before the payload is prepared for names to appear.
     */
    public void setRawContactIdDisplayNames(HashMap<String, String> mRawContactIdDisplayNames) {
        this.mRawContactIdDisplayNames = mRawContactIdDisplayNames;
    }

    /**
     * Package-private, so instances are made from within the backend package; the id list is kept
     * as given, not copied here.
     */
    SAContactB2ChangeTypeDataGenerator(ArrayList<String> contactIdsList, String modelType){
        mRawContactIdsList = contactIdsList;
        MODEL_CHANGE_TYPE = modelType;
        mRawContactIdDisplayNames = new HashMap<>();
    }

    public void setContactRowMedelBuilderListener(SAContactB2ChangeTypeModelListener tableModelListener){
        this.mChangeTypeModelListener = tableModelListener;
    }

    /**
     * Includes photo rows in the query and returns the payload directly, without touching the
     * listener or the stored payload; returns null if the builder throws JSONException.
     */
    public JSONObject getJsonInRawContactList(ContactSyncManager contactSyncManager) {
        JSONArray contactListForType = getContactsListModelForType(contactSyncManager, true);
        SAContactB1SecLog.i(TAG, "getJsonInRawContactList Number of contacts change: " + contactListForType.length());
        SAContactB2ChangeTypeBuilderModel changeTypeBuilderModel = new SAContactB2ChangeTypeBuilderModel(contactListForType.length(), contactListForType);
        JSONObject obj = null;
        try {
            obj = changeTypeBuilderModel.toJSON();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Reads through ContactSyncManager and excludes photo rows.
     */
    public void prepareContactListModel(ContactSyncManager contactSyncManager){
        JSONArray contactListForType = getContactsListModelForType(contactSyncManager, false);
        SAContactB1SecLog.i(TAG, "Number of contacts change: " + contactListForType.length());
        SAContactB2ChangeTypeBuilderModel changeTypeBuilderModel = new SAContactB2ChangeTypeBuilderModel(contactListForType.length(), contactListForType);
        // Set to an empty object first so the listener still gets a non-null object when toJSON
        // throws and the assignment below never happens.
        mChangeTypeJSONObject = new JSONObject();
        try{
            mChangeTypeJSONObject = changeTypeBuilderModel.toJSON();
        }catch(JSONException e){
            e.printStackTrace();
        }
        mChangeTypeModelListener.onChangeTypeLoadComplete(mChangeTypeJSONObject ,MODEL_CHANGE_TYPE);
    }

	/**
	 * Same flow as the ContactSyncManager overload, but the data rows come from
	 * SAContactDBManager.getDataFromSAContactDB.
	 */
	public void prepareContactListModel(SAContactDBManager contactDBManager){
        JSONArray contactListForType = getContactsListModelForType(contactDBManager, false);
        SAContactB1SecLog.i(TAG, "Number of contacts change: " + contactListForType.length());
        SAContactB2ChangeTypeBuilderModel changeTypeBuilderModel = new SAContactB2ChangeTypeBuilderModel(contactListForType.length(), contactListForType);
        mChangeTypeJSONObject = new JSONObject();
        try{
            mChangeTypeJSONObject = changeTypeBuilderModel.toJSON();
        }catch(JSONException e){
            e.printStackTrace();
        }
        mChangeTypeModelListener.onChangeTypeLoadComplete(mChangeTypeJSONObject ,MODEL_CHANGE_TYPE);
    }
    /**
     * Builds the per-contact JSON array by issuing one data query per batch of ids and feeding
     * each result to prepareTableRowInfoModel, which appends to the shared contactList.
     */
    private JSONArray getContactsListModelForType(ContactSyncManager contactSyncManager, boolean hasPhoto) {
        JSONArray contactList = new JSONArray();

        // Delete records need no data rows, so the query loop is skipped entirely.
        if (MODEL_CHANGE_TYPE.equals("delete")){
            prepareTableRowInfoModel(null, contactList);
            SAContactB1SecLog.i(TAG, "CHANGE_TYPE_DELETE found returning.");
            return contactList;
        }

        int rawContactIdSize = mRawContactIdsList.size();
        int numberOfQueryToDataTable;
        // Ceiling division: 400 ids give 2 queries, 401 give 3, and an empty list gives 0, so an
        // empty array is returned.
        if (rawContactIdSize % RAW_CONTACTS_IN_SINGLE_DATA_QUERY == 0) {
           numberOfQueryToDataTable =  rawContactIdSize / RAW_CONTACTS_IN_SINGLE_DATA_QUERY;
        }else
            numberOfQueryToDataTable =  rawContactIdSize / RAW_CONTACTS_IN_SINGLE_DATA_QUERY + 1;

        ArrayList<DataTableEntries> dataList = null;
        // Called once before any batch query is issued.
        contactSyncManager.setHashmapForRepresentPhoto();
        String selectionArgs[];
        String selection;
        // The placeholder count must match the mimetype arguments appended after the ids: 5
        // without photo, 6 with photo.
        String selectionMimeType = "mimetype IN (?, ?, ?, ?, ? " + (hasPhoto ? ", ? )" : " )");
        for (int i = 0; i < numberOfQueryToDataTable; i++){
            int startIndex = i * RAW_CONTACTS_IN_SINGLE_DATA_QUERY;
            int loopSelectionCountNeeded;
            // Only the final batch can be short: with 450 ids, batch 2 starts at 400, 600 exceeds
            // 450, so it holds 50 ids.
            if (((startIndex + RAW_CONTACTS_IN_SINGLE_DATA_QUERY)<= rawContactIdSize))
                loopSelectionCountNeeded = RAW_CONTACTS_IN_SINGLE_DATA_QUERY;
            else
                loopSelectionCountNeeded = rawContactIdSize - startIndex;

            selection = "raw_contact_id IN (";
            // Ids first, then the mimetypes; a full batch with photos needs 200 + 5 + 1 = 206
            // slots.
            selectionArgs = new String[loopSelectionCountNeeded + NUMBER_OF_DATA_MIMETYPE_SUPPORTED + (hasPhoto ? 1 : 0)];
            // Writes all but the last id with a trailing comma; the last id and the closing
            // bracket follow after the loop, which is valid because every batch holds at least one
            // id.
            for (int j = 0; j < loopSelectionCountNeeded - 1; j++) {
                selection = selection.concat("?, ");
                selectionArgs[j] = mRawContactIdsList.get(startIndex + j);
            }

            selectionArgs[loopSelectionCountNeeded - 1] = mRawContactIdsList.get(startIndex + loopSelectionCountNeeded - 1);
            // Mimetype arguments sit right after the ids, in the same order as the mimetype
            // placeholders.
            selectionArgs[loopSelectionCountNeeded] = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
            selectionArgs[loopSelectionCountNeeded + 1] = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
            selectionArgs[loopSelectionCountNeeded + 2] = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
            selectionArgs[loopSelectionCountNeeded + 3] = ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE;
            selectionArgs[loopSelectionCountNeeded + 4] = "vnd.sec.cursor.item/samsung_easysignup";
            if (hasPhoto)
                selectionArgs[loopSelectionCountNeeded + 5] = ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE;

            selection = selection.concat("?)");
            // For two ids without photo this gives "raw_contact_id IN (?, ?) AND mimetype IN (?,
            // ?, ?, ?, ?  )".
            selection = selection + " AND " + selectionMimeType;

            dataList = contactSyncManager.getData(selection, selectionArgs);
            // An empty batch is skipped and the remaining batches are still queried.
            if (dataList == null || dataList.size() == 0)
                continue;

            // Each batch is grouped on its own; contactList collects the results of all batches.
            prepareTableRowInfoModel(dataList, contactList);
        }

        // Only the list of the last batch that ran is cleared here; prepareTableRowInfoModel
        // already clears each list it processes.
        if (dataList != null) {
            dataList.clear();
        }
        return contactList;
    }
	/**
	 * Identical batching and selection to the ContactSyncManager overload; only the manager and
	 * its query method differ.
	 */
	private JSONArray getContactsListModelForType(SAContactDBManager contactDBManager, boolean hasPhoto) {
        JSONArray contactList = new JSONArray();

        if (MODEL_CHANGE_TYPE.equals("delete")){
            prepareTableRowInfoModel(null, contactList);
            SAContactB1SecLog.i(TAG, "CHANGE_TYPE_DELETE found returning.");
            return contactList;
        }

        int rawContactIdSize = mRawContactIdsList.size();
        int numberOfQueryToDataTable;
        if (rawContactIdSize % RAW_CONTACTS_IN_SINGLE_DATA_QUERY == 0) {
           numberOfQueryToDataTable =  rawContactIdSize / RAW_CONTACTS_IN_SINGLE_DATA_QUERY;
        }else
            numberOfQueryToDataTable =  rawContactIdSize / RAW_CONTACTS_IN_SINGLE_DATA_QUERY + 1;

        ArrayList<DataTableEntries> dataList = null;
        contactDBManager.setHashmapForRepresentPhoto();
        String selectionArgs[];
        String selection;
        String selectionMimeType = "mimetype IN (?, ?, ?, ?, ? " + (hasPhoto ? ", ? )" : " )");
        for (int i = 0; i < numberOfQueryToDataTable; i++){
            int startIndex = i * RAW_CONTACTS_IN_SINGLE_DATA_QUERY;
            int loopSelectionCountNeeded;
            if (((startIndex + RAW_CONTACTS_IN_SINGLE_DATA_QUERY)<= rawContactIdSize))
                loopSelectionCountNeeded = RAW_CONTACTS_IN_SINGLE_DATA_QUERY;
            else
                loopSelectionCountNeeded = rawContactIdSize - startIndex;

            selection = "raw_contact_id IN (";
            selectionArgs = new String[loopSelectionCountNeeded + NUMBER_OF_DATA_MIMETYPE_SUPPORTED + (hasPhoto ? 1 : 0)];
            for (int j = 0; j < loopSelectionCountNeeded - 1; j++) {
                selection = selection.concat("?, ");
                selectionArgs[j] = mRawContactIdsList.get(startIndex + j);
            }

            selectionArgs[loopSelectionCountNeeded - 1] = mRawContactIdsList.get(startIndex + loopSelectionCountNeeded - 1);
            selectionArgs[loopSelectionCountNeeded] = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
            selectionArgs[loopSelectionCountNeeded + 1] = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
            selectionArgs[loopSelectionCountNeeded + 2] = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
            selectionArgs[loopSelectionCountNeeded + 3] = ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE;
            selectionArgs[loopSelectionCountNeeded + 4] = "vnd.sec.cursor.item/samsung_easysignup";
            if (hasPhoto)
                selectionArgs[loopSelectionCountNeeded + 5] = ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE;

            selection = selection.concat("?)");
            selection = selection + " AND " + selectionMimeType;

            // An empty or null result skips this batch, and the remaining batches are still
            // queried.
            dataList = contactDBManager.getDataFromSAContactDB(selection, selectionArgs);
            if (dataList == null || dataList.size() == 0)
                continue;

            prepareTableRowInfoModel(dataList, contactList);
        }

        if (dataList != null) {
            dataList.clear();
        }
        return contactList;
    }
    /**
     * Groups data rows into contact objects appended to contactList. A contact's rows are gathered
     * while they arrive one after another; when the contact id changes, the gathered raw contacts
     * are flushed to contactList before the new contact starts.
     */
    private void prepareTableRowInfoModel(ArrayList<DataTableEntries> dataList, JSONArray contactList){
        JSONObject rawContactRowModel = new JSONObject();
        JSONArray rawContactRowsModelArray = new JSONArray();
        String rawContactId;
        // Each id becomes a delete record with null data rows; an id that is not a number is
        // skipped through the NumberFormatException catch.
        if (MODEL_CHANGE_TYPE.equals("delete")){
            for (int i = 0; i < mRawContactIdsList.size(); i ++){
                rawContactId = mRawContactIdsList.get(i);
                try {
                    rawContactRowModel = new SAContactB2RawContactRowModel(Integer.valueOf(rawContactId)).toDeleteJSON();
                    JSONObject contactRowObject = getContactObjectFromRowsArrays(rawContactRowModel, null);
                    contactList.put(contactRowObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e){
                    e.printStackTrace();
                }
            }
            return;
        }

        // Track the contact and raw contact ids of the previous row; starting empty makes the
        // first row always open a new contact.
        String contact = "";
        String rawContact = "";
        SAContactB2RawContactRowModel rawContactrowModel;
        JSONObject dataRowModel = new JSONObject();
        HashMap<String, JSONObject> rawContactsMap = new HashMap<>();
        HashMap<String, ArrayList<JSONObject>> dataContactsMap = new HashMap<>();
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                DataTableEntries dataValues = dataList.get(i);
                String mimetype = dataValues.getmMIMEtype();
                // Event rows are dropped whether or not the mimetype carries escaping backslashes.
                String mimetype1 = mimetype.replace("\\","");
                if (mimetype.equals("vnd.android.cursor.item/contact_event") || mimetype1.equals("vnd.android.cursor.item/contact_event") )
                    continue;

                String contactId = dataValues.getmContactId();
                rawContactId = dataValues.getmRawContactId();
                String displayName = mRawContactIdDisplayNames.get(rawContactId);
                // Every row model built here has the emergency flag false.
                boolean isEmergency = false;

                String mDisplayRawContactId = dataValues.getDisplayRawContactId();
                String mImageRawContactId = dataValues.getImageRawContactId();

                int starred = dataValues.getmStarred();
                int isPrimary = dataValues.getmIsPrimary();
                int isSuperPrimary = dataValues.getmIsSuperPrimary();

                String data1 = dataValues.getMdata1();
                String data2 = dataValues.getMdata2();
                String data3 = dataValues.getMdata3();
                String data4 = dataValues.getMdata4();
                String data5 = dataValues.getMdata5();
                String data6 = dataValues.getMdata6();
                String data7 = dataValues.getMdata7();
                String data8 = dataValues.getMdata8();
                String data9 = dataValues.getMdata9();
                byte[] data15 = dataValues.getMdata15();

                int photoId = dataValues.getmPhotoId();

                //create contact obect if it is first time processing
                if (!contact.equals(contactId)) {
                    //write the last contact object in json before resetting array
                    if (rawContactRowsModelArray.length() > 0) {
                        // Flushes the previous contact; on the first row the array is still empty,
                        // so nothing is written.
                        convertContactsRowsToJSON(rawContactsMap, dataContactsMap, contactList);
                    }

                    rawContactrowModel = new SAContactB2RawContactRowModel(Integer.valueOf(rawContactId), contactId, starred, displayName, isEmergency, photoId, mDisplayRawContactId, mImageRawContactId);
                    try {
                        rawContactRowModel = rawContactrowModel.toJSON();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    contact = contactId;
                    rawContact = rawContactId;
                    // Restarts the per-contact array so the length check above reflects only the
                    // new contact.
                    rawContactRowsModelArray = new JSONArray();
                    rawContactRowsModelArray.put(rawContactRowModel);
                    rawContactsMap.put(rawContactId, rawContactRowModel);
                }else {
                    //its another row in same contact create raw contact row if not already created
                    if (!rawContact.equals(rawContactId)) {
                        rawContact = rawContactId;
                         // A second raw contact under the same contact, for example raw ids 11 and
                         // 12 both under contact 7, gets its own row model and map entry.
                         rawContactrowModel = new SAContactB2RawContactRowModel(Integer.valueOf(rawContactId), contactId, starred, displayName, isEmergency, photoId, mDisplayRawContactId, mImageRawContactId);
                        try {
                            rawContactRowModel = rawContactrowModel.toJSON();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NumberFormatException e){
                            e.printStackTrace();
                        }
                        //maintain the array for rawContact
                        rawContactRowsModelArray.put(rawContactRowModel);
                        rawContactsMap.put(rawContactId, rawContactRowModel);
                    }
                }

                try {
                    // A data row is built for every non-event row, so each raw contact put in
                    // rawContactsMap also gets at least one entry in dataContactsMap.
                    dataRowModel = new SAContactB2DataRowModel(mimetype, rawContactId, isPrimary, isSuperPrimary, data1, data2, data3, data4, data5, data6, data7, data8, data9, data15).toJSON();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e){
                    e.printStackTrace();
                }

                // Data rows are collected per raw contact id, in the order the query returned
                // them.
                ArrayList<JSONObject> dataRows = dataContactsMap.get(rawContactId);
                if (dataRows == null){
                    ArrayList<JSONObject> newDataRows = new ArrayList<>();
                    newDataRows.add(dataRowModel);
                    dataContactsMap.put(rawContactId, newDataRows);
                }else
                    dataRows.add(dataRowModel);
            }
        }

        //Need to write the last contact
        convertContactsRowsToJSON(rawContactsMap, dataContactsMap, contactList);
        //clear object arrays
        if (rawContactsMap != null)
            rawContactsMap.clear();
        // The maps were already cleared by the final flush, so these clears leave them empty
        // again.
        if (dataContactsMap != null)
            dataContactsMap.clear();

        // Empties the caller's list, so the query results cannot be reused after grouping.
        if (dataList != null){
            dataList.clear();
        }
    }

    /**
     * Emits one contact object per raw contact in the map, each paired with its own data rows;
     * HashMap iteration means raw contacts of one contact come out in no fixed order.
     */
    private void convertContactsRowsToJSON(HashMap<String, JSONObject> rawContactsMap, HashMap<String, ArrayList<JSONObject>> dataContactsMap, JSONArray contactList){
        if (rawContactsMap == null || dataContactsMap == null)
            return;

        JSONObject tempRawContactObj;
        ArrayList<JSONObject> tempDataTypeArray;
        for(String key : rawContactsMap.keySet())
        {
            // Prints each raw contact id to standard output.
            System.out.println(key);
            //get contacts from map
            tempRawContactObj = rawContactsMap.get(key);

            //get all data rows for contact
            tempDataTypeArray = dataContactsMap.get(key);

            JSONArray finalDataType = new JSONArray();
            for (JSONObject json : tempDataTypeArray){
                finalDataType.put(json);
            }

            JSONObject contactRowObject = getContactObjectFromRowsArrays(tempRawContactObj, finalDataType);
            if (contactRowObject != null)
                contactList.put(contactRowObject);

            // The rows were copied into finalDataType, so the source list is emptied before both
            // maps are cleared.
            tempDataTypeArray.clear();
        }
        //clear the utility arrays
        rawContactsMap.clear();
        dataContactsMap.clear();
    }

    /**
     * Wraps one raw contact row and its data rows into the contact shape; on JSONException an
     * empty object is returned instead of null.
     */
    private JSONObject getContactObjectFromRowsArrays(JSONObject rawContactTableRows, JSONArray dataTableRows){
        JSONObject contactObject = new JSONObject();
        try {
            SAContactB2ContactBuilderModel contactBuilderModel = new SAContactB2ContactBuilderModel(rawContactTableRows, dataTableRows);
            contactObject = contactBuilderModel.toJSON();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contactObject;
    }
}
