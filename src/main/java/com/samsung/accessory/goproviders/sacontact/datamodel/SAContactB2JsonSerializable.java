package com.samsung.accessory.goproviders.sacontact.datamodel;

import org.json.JSONException;
import org.json.JSONObject;

/** A contacts model that is written to and read from JSON. */
public interface SAContactB2JsonSerializable {
    JSONObject toJSON() throws JSONException;

    void fromJSON(JSONObject json) throws JSONException;
}
