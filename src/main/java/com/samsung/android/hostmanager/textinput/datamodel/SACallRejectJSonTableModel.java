/*
 * Turns every row of a template cursor into SACallRejectJSonRecordModel objects and serializes
 * them as one sync message. The message holds the records array under "records_callreject" plus a
 * msgId. fromJSON rebuilds the list from such a message, so the two methods undo each other apart
 * from the emoji swap the records perform.
 */
package com.samsung.android.hostmanager.textinput.datamodel;

import android.database.Cursor;

import com.samsung.android.hostmanager.textinput.SATextTemplateProvider;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SACallRejectJSonTableModel implements SAModel {
    private static final String KEY_RECORDS = "records_callreject";
    private ArrayList<SACallRejectJSonRecordModel> mData;

    /**
     * Reads columns by the fixed PROJECTION indexes and leaves the cursor open, so the caller
     * keeps ownership of it.
     */
    public SACallRejectJSonTableModel(Cursor cur) {
        mData = new ArrayList<SACallRejectJSonRecordModel>();
        // Rewinds before the loop so every row is read, even if the cursor had already been moved.
        cur.moveToPosition(-1);

        while (cur.moveToNext()) {
            SACallRejectJSonRecordModel record = new SACallRejectJSonRecordModel(cur.getInt(SATextTemplateProvider.KEY_ID_INDEX),
                    cur.getString(SATextTemplateProvider.KEY_BODY_INDEX), cur.getInt(SATextTemplateProvider.KEY_CHECKED_INDEX),
                    cur.getLong(SATextTemplateProvider.KEY_TIME_INDEX));
            mData.add(record);

        }
    }

    /**
     * Same records as toJSON but without the wrapper object or msgId.
     */
    public JSONArray getJSONArray() throws JSONException {
        JSONArray array = new JSONArray();
        for (SACallRejectJSonRecordModel model : mData) {
            array.put(model.toJSON());
        }
        return array;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONArray array = new JSONArray();
        for (SACallRejectJSonRecordModel model : mData) {
            array.put(model.toJSON());
        }

        JSONObject obj = new JSONObject();
        obj.put(KEY_RECORDS, array);
        obj.put("msgId", getAction());

        return obj;
    }

    @Override
    public void fromJSON(String jsonString) throws JSONException {
        // Clears first, so a failure partway through the array leaves only the records read so
        // far. A record missing a field is still added, with default values.
        mData.clear();
        JSONObject root = new JSONObject(jsonString);
        JSONArray array = root.getJSONArray(KEY_RECORDS);
        final int count = array.length();
        for (int i = 0; i < count; i++) {
            JSONObject jsonRecord = array.getJSONObject(i);
            SACallRejectJSonRecordModel record = new SACallRejectJSonRecordModel(jsonRecord);
            mData.add(record);
        }
    }

    @Override
    public String getAction() {
        return "mgr_text_template_db_sync_req";
    }

    @Override
    public String toString() {
        String ret = "";
        for (SACallRejectJSonRecordModel model : mData) {
            ret = ret + model + "\n";
        }
        return ret;
    }

}
