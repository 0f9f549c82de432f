package com.samsung.accessory.saproviders.salbsserver;

import org.json.JSONException;

/**
 * Switches and shapes shared by the location server and its services.
 */
public class SALbsServerModel {
    public static final boolean DEBUG = false;
    public static final boolean DEBUG_JSON = false;

    /** Where the downloaded GPS assistance (GPS plus) data is kept until it is sent to the watch. */
    public static String GPSPLUS_PATH = "gpsplus.dat";

    /** A message that turns into a JSON object and back. */
    public interface JsonSerializable {
        Object toJSON() throws JSONException;

        void fromJSON(Object data) throws JSONException;
    }

    /** A list message that turns into a JSON array and back. */
    public interface JsonArraySerializable {
        Object toJSONArray() throws JSONException;

        void fromJSONArray(Object data) throws JSONException;
    }
}
