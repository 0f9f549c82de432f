package com.samsung.android.hostmanager.textinput.datamodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A text-template or call-reject table or record that travels to and from the watch as JSON.
 */
public interface SAModel {
    public JSONObject toJSON() throws JSONException;

    public void fromJSON(String jsonString) throws JSONException;

    /** The action name the watch side routes this payload by. */
    public String getAction();
}
