/*
 * Converts all rows of a template cursor into SATextTemplateJSonRecordModel objects and serializes
 * them as one sync message, with the records under "records" plus a msgId. fromJSON rebuilds the
 * list from that message. The call-reject table models use the key "records_callreject" instead,
 * though getAction returns the same msgId.
 */
package com.samsung.android.hostmanager.textinput.datamodel;

import android.database.Cursor;

import com.samsung.android.hostmanager.textinput.SATextTemplateProvider;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SATextTemplateJSonTableModel implements SAModel{
    private static final String KEY_RECORDS = "records";
    private ArrayList<SATextTemplateJSonRecordModel> mData;

    /**
     * Consumes the cursor: it is rewound so every row is read from the first and then closed at
     * the end, so the caller can't use it afterwards.
     */
    public SATextTemplateJSonTableModel(Cursor cur) {
        mData = new ArrayList<SATextTemplateJSonRecordModel>();
        cur.moveToPosition(-1);

        while (cur.moveToNext()) {
            SATextTemplateJSonRecordModel record = new SATextTemplateJSonRecordModel(cur.getInt(SATextTemplateProvider.KEY_ID_INDEX),
                                                                cur.getString(SATextTemplateProvider.KEY_BODY_INDEX),
                                                                cur.getInt(SATextTemplateProvider.KEY_CHECKED_INDEX),
                                                                cur.getLong(SATextTemplateProvider.KEY_TIME_INDEX)
                                                                );
            mData.add(record);
        }
        // Unlike the call-reject table model, which leaves its cursor open, this constructor
        // closes it.
        cur.close();
    }

    /**
     * Same record objects as toJSON, without the wrapper or msgId.
     */
    public JSONArray getJSONArray() throws JSONException {
        JSONArray array = new JSONArray();
        for(SATextTemplateJSonRecordModel model: mData){
            array.put(model.toJSON());
        }
        return array;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONArray array = new JSONArray();
        for(SATextTemplateJSonRecordModel model: mData){
            array.put(model.toJSON());
        }

        JSONObject obj = new JSONObject();
        obj.put(KEY_RECORDS, array);
        obj.put("msgId", getAction());

        return obj;
    }

    @Override
    public void fromJSON(String jsonString) throws JSONException {
        // Clears before parsing. A record with missing fields is still added, with default values.
        mData.clear();
        JSONObject root = new JSONObject(jsonString);
        JSONArray array = root.getJSONArray(KEY_RECORDS);
        final int count = array.length();
        for(int i=0;i<count;i++){
            JSONObject jsonRecord = array.getJSONObject(i);
            SATextTemplateJSonRecordModel record = new SATextTemplateJSonRecordModel(jsonRecord);
            mData.add(record);
        }
    }

    @Override
    public String getAction() {
        return "mgr_text_template_db_sync_req";
    }

    /**
     * Builds one line per record from the record's debug text.
     */
    @Override
    public String toString() {
        String ret = "";
        for(SATextTemplateJSonRecordModel model: mData){
            ret = ret + model + "\n";
        }
        return ret;
    }

}
