/*
 * Pairs an optional raw contact object with an optional array of data rows and writes them as one
 * JSON object under raw_contact and data_list.
 */
package com.samsung.accessory.goproviders.sacontact.datamodel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SAContactB2ContactBuilderModel implements SAContactB2JsonSerializable{
    
    private JSONObject mJsonRawContactObj;
    private JSONArray mJsonDataArray;
    
    public SAContactB2ContactBuilderModel(JSONObject mJsonRawContactArray, JSONArray mJsonDataArray){
        this.mJsonRawContactObj= mJsonRawContactArray;
        this.mJsonDataArray = mJsonDataArray;
    }
    

    @Override
    public JSONObject toJSON() throws JSONException{
        JSONObject json = new JSONObject();
        
        // A null part is left out entirely, so with both parts null the result is an empty object.
        if(mJsonRawContactObj != null){
            json.put("raw_contact", mJsonRawContactObj);
        }
        
        if(mJsonDataArray != null){
            json.put("data_list", mJsonDataArray);
        }
        return json;
    }


    @Override
    public void fromJSON(JSONObject json) throws JSONException{
        // Both keys are required here: getJSONObject and getJSONArray throw JSONException if
        // either is absent, even though toJSON can omit them.
        mJsonRawContactObj = json.getJSONObject("raw_contact");
        mJsonDataArray = json.getJSONArray("data_list");
    }

}
