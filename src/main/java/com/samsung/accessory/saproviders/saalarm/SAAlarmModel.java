package com.samsung.accessory.saproviders.saalarm;

import org.json.JSONException;

/**
 * Shape of the alarm messages exchanged with the watch.
 */
public class SAAlarmModel {

    /** A message that turns into JSON and is read back from the JSON text. */
    public interface JsonSerializable {
        Object toJSON() throws JSONException;

        void fromJSON(Object json) throws JSONException;
    }
}
