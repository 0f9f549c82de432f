/*
 * Holds one emergency contact's name, number and default flag, mapped to the keys display_name,
 * number and default_emergency. fromJSON uses getString, which throws JSONException when a key is
 * missing. clear resets every field to an empty string, so one instance can be reused per row,
 * which is how the provider builds its list.
 */
package com.samsung.accessory.goproviders.sacontact.datamodel;

import org.json.JSONException;
import org.json.JSONObject;

public class SAContactB2EmergencyRowModel implements SAContactB2JsonSerializable {

    private String mPhoneNumber, mDisplayName, mDefaultEmergency;

    public SAContactB2EmergencyRowModel(){

    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject j = new JSONObject();

        // A null field leaves its key out, while a cleared field is sent as "".
        j.put("display_name", mDisplayName);
        j.put("number", mPhoneNumber);
        j.put("default_emergency", mDefaultEmergency);

        return j;
    }

    public void clear() {
        mDisplayName = "";
        mPhoneNumber = "";
        mDefaultEmergency = "";
    }

    @Override
    public void fromJSON(JSONObject aJsonObject) throws JSONException {
        mDisplayName = aJsonObject.getString("display_name");
        mPhoneNumber = aJsonObject.getString("number");
        mDefaultEmergency = aJsonObject.getString("default_emergency");
    }

    public void setDisplayName(String aDisplayName) {
        this.mDisplayName = aDisplayName;
    }

    public void setPhoneNumber(String aPhoneNumber) {
        this.mPhoneNumber = aPhoneNumber;
    }

    public void setDefaultEmergency(String aDefaultEmergency) {
        this.mDefaultEmergency = aDefaultEmergency;
    }
}
