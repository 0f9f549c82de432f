/*
 * Wraps a call-log table name and its row array as {table, rows} and reads the same two keys back.
 * The array is kept and emitted as the same object it was given.
 */
package com.samsung.accessory.goproviders.sacontact.datamodel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SAContactB2LogsTableBuilderModel implements SAContactB2JsonSerializable{
    JSONArray mTableRows;
    String mTableName;

    public SAContactB2LogsTableBuilderModel(JSONArray tableRows, String tableName) {

        mTableRows = tableRows;
        mTableName = tableName;

    }

    @Override
    public JSONObject toJSON() throws JSONException {

        JSONObject json = new JSONObject();
        json.put("table", mTableName);
        json.put("rows", mTableRows);
        return json;
    }

    @Override
    public void fromJSON(JSONObject json) throws JSONException {

        // Both keys are required, and a missing one throws JSONException.
        mTableName = json.getString("table");
        mTableRows = json.getJSONArray("rows");
    }
}
