/*
 * Pairs a table type with its row array, writes them as {table, rows} and reads them back. Getters
 * expose both values after fromJSON.
 */
package com.samsung.accessory.goproviders.sacontact.datamodel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SAContactB2TableBuilderModel implements SAContactB2JsonSerializable{

    private String mTableType;
    private JSONArray mJsonTableRowArray;

    public SAContactB2TableBuilderModel(String type, JSONArray rowArray) {

        mTableType = type;
        mJsonTableRowArray = rowArray;

    }

    @Override
    public JSONObject toJSON() throws JSONException {

        JSONObject json = new JSONObject();
        json.put("table", mTableType);
        json.put("rows", mJsonTableRowArray);
        return json;
    }

    @Override
    public void fromJSON(JSONObject json) throws JSONException {

        // Both keys are required, and a missing key or a rows value that is not an array throws
        // JSONException.
        mTableType = json.getString("table");
        mJsonTableRowArray = json.getJSONArray("rows");
    }

    public String getTableType() {
        return mTableType;
    }

    public JSONArray getJSONTableRowArray() {
        return mJsonTableRowArray;
    }
}
