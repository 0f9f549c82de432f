/*
 * Converts between Msg descriptions and JSON. toJSON writes the message ID and positional values
 * under the names from the Msg specs, and fromJSON reads one named value back using the type in
 * its spec. Checks use junit Assert, whose failures are errors that the JSONException handlers do
 * not catch. Two helpers copy between string arrays and JSONArray.
 */
package com.samsung.android.hostmanager.message;

import com.samsung.android.hostmanager.utils.Log;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgUtil {
    public static final String TAG = MsgUtil.class.getSimpleName();
    public static final String MSG_ID = "msgId";

    /**
     * Values are stored as given: the spec type is only checked to be non-null, not used for
     * conversion. For example, the spec list ["int count"] with value 3 yields
     * {"msgId":id,"count":3}. After a JSONException, the partly filled object is still returned.
     */
    public static JSONObject toJSON(Msg msg, Object... params) {
        Assert.assertNotNull(msg);
        String[] preDefinedParams = msg.getParams();
        JSONObject json = new JSONObject();
        try {
            Assert.assertEquals("Parameter length is not correct", preDefinedParams.length, params.length);
            addToJSON(json, MSG_ID, msg.getMsgId());

            for (int i = 0; i < preDefinedParams.length; i++) {
                String type = msg.getType(i);
                String name = msg.getName(i);
                Assert.assertNotNull(type);
                Assert.assertNotNull(name);
                addToJSON(json, name, params[i]);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Exception at prepareJSON [" + msg.getMsgId() + "]");
            e.printStackTrace();
        }
        return json;
    }

    private static void addToJSON(JSONObject json, String name, Object param) throws JSONException {
        json.put(name, param);
    }

    /**
     * Uses the first spec whose name equals returnName and calls the JSONObject getter matching
     * its type, so an int spec returns a boxed Integer. An unlisted type, no matching spec, or a
     * missing or mistyped key (JSONException) all yield null.
     */
    public static Object fromJSON(Msg msg, JSONObject json, String returnName) {
        Object ret = null;
        try {
            Assert.assertNotNull(msg);
            Assert.assertNotNull(json);
            Assert.assertNotNull(returnName);

            String[] preDefinedParams = msg.getParams();

            for (int i = 0; i < preDefinedParams.length; i++) {
                String type = msg.getType(i);
                String name = msg.getName(i);
                Assert.assertNotNull(type);
                Assert.assertNotNull(name);

                if (name.equals(returnName)) {
                    if (type.equals("String")) {
                        return json.getString(returnName);
                    } else if (type.equals("int")) {
                        return json.getInt(returnName);
                    } else if (type.equals("boolean")) {
                        return json.getBoolean(returnName);
                    } else if (type.equals("long")) {
                        return json.getLong(returnName);
                    } else if (type.equals("double")) {
                        return json.getDouble(returnName);
                    } else if (type.equals("JSONArray")) {
                        return json.getJSONArray(returnName);
                    } else {
                        Log.e(TAG, "Json [" + msg.getMsgId() + "] does not have [" + returnName + "]");
                        return ret;
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Exception at fromJSON [" + msg.getMsgId() + "]");
            e.printStackTrace();
        }
        Log.e(TAG, "Json [" + msg.getMsgId() +"] does not have [" + returnName + "]");
        return ret;
    }

    /**
     * Parses data first; text that is not a JSON object gives null.
     */
    public static Object fromJSON(Msg msg, String data, String returnName) {
        Object ret = null;
        try {
            JSONObject json = new JSONObject(data);
            ret = fromJSON(msg, json, returnName);
        } catch (JSONException e) {
            Log.e(TAG, "Json [" + msg.getMsgId() +"] does not have [" + returnName + "] inside [" + data +"]");
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Copies elements in order; a null array throws NullPointerException from the loop.
     */
    public static JSONArray getJSONArray(String[] array) {
        JSONArray data = new JSONArray();
        for (String item : array) {
            data.put(item);
        }
        return data;
    }

    /**
     * A null input gives null. Each element is cast to String, so a non-string element throws
     * ClassCastException, which is not caught. A JSONException stops the copy and leaves the later
     * slots null.
     */
    public static String[] getStringArray(JSONArray jsonArray) {
        String[] array;
        if (jsonArray == null) {
            array = null;
        } else {
            array = new String[jsonArray.length()];
            try {
                for (int i = 0, count = jsonArray.length(); i < count; i++) {
                    array[i] = (String)jsonArray.get(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return array;
    }
}
