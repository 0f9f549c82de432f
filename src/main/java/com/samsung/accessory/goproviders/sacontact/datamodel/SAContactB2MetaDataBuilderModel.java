/*
 * Describes one file of a multi-file contact transfer. It holds the total contact count plus the
 * file's position, written as index:total, so index 2 of 5 becomes "2:5".
 */
package com.samsung.accessory.goproviders.sacontact.datamodel;

import org.json.JSONException;
import org.json.JSONObject;

public class SAContactB2MetaDataBuilderModel implements SAContactB2JsonSerializable{

    private int mTotalNumberOfInsertionContacts;
    private int mFileIndex;
    private int mTotalFiles;

    public SAContactB2MetaDataBuilderModel(int totalNumberOfInsert, int totalFiles, int fileIndex) {

        mTotalNumberOfInsertionContacts = totalNumberOfInsert;
        mTotalFiles = totalFiles;
        mFileIndex = fileIndex;

    }

    @Override
    public JSONObject toJSON() throws JSONException {

        JSONObject json = new JSONObject();
        json.put("total_number_of_contacts", mTotalNumberOfInsertionContacts);
        String filePart = "" + mFileIndex + ":" + mTotalFiles;
        json.put("file_index", filePart);
        return json;
    }

    /**
     * Only the contact total is read back. The file index and file count keep their constructor
     * values.
     */
    @Override
    public void fromJSON(JSONObject json) throws JSONException {

        mTotalNumberOfInsertionContacts = json.getInt("total_number_of_contacts");
    }
}
