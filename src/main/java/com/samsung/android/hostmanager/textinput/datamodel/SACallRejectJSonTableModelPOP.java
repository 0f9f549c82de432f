/*
 * Reduces a template cursor to a plain list of strings for the call-reject sync message.
 * User-written rows (checked -1) are sent as their stored body. Preset rows are replaced by the
 * entry of GlobalConst.QUICK_MSG_CALL_REJECT_LIST at checked index minus 5, and a row whose index
 * falls outside that list is dropped. toJSON wraps the strings under "records_callreject" with a
 * msgId, and fromJSON reads the same shape back.
 */
package com.samsung.android.hostmanager.textinput.datamodel;

import android.database.Cursor;

import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.textinput.SATextTemplateProvider;
import com.samsung.android.hostmanager.utils.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SACallRejectJSonTableModelPOP implements SAModel {
    private static final String KEY_RECORDS = "records_callreject";
    private static final String TAG = "CallRejectJSonTablePOP";
    private ArrayList<String> mData;

    public SACallRejectJSonTableModelPOP(Cursor cur) {
        mData = new ArrayList<String>();
        cur.moveToPosition(-1);

        while (cur.moveToNext()) {
            int checkedIndex = cur.getInt(SATextTemplateProvider.KEY_CHECKED_INDEX);
            Log.d(TAG,"cursor.moveToNext checkedIndex: " + checkedIndex + " String value: " + cur.getString(SATextTemplateProvider.KEY_BODY_INDEX));
            String value;
            if (checkedIndex == -1) {  /* User defined text is sent as stored */
                value = cur.getString(SATextTemplateProvider.KEY_BODY_INDEX);
            } else {

                // Example: checked 7 gives list index 2, while checked 3 gives -2, which fails the
                // range check so the row is skipped.
                int checkedIdxInArray = checkedIndex - 5;  /* Os slot is from 5  decremented by 5 to match array */
                if (checkedIdxInArray >= 0 && checkedIdxInArray < GlobalConst.QUICK_MSG_CALL_REJECT_LIST.size())
                    value = GlobalConst.QUICK_MSG_CALL_REJECT_LIST.get(checkedIdxInArray);
                else
                    value = null;
            }
            // A null here comes either from an out-of-range preset or from a user row with a null
            // body. Both are left out, so the list can be shorter than the cursor.
            if (value != null) {
                mData.add(value);
            }
        }
    }

    /**
     * Bare array of the strings, without the wrapper object.
     */
    public JSONArray getJSONArray() throws JSONException {
        JSONArray array = new JSONArray();
        for (String value : mData) {
            array.put(value);
        }
        Log.v(TAG, "value " + array);

        return array;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONArray array = new JSONArray();
        for (String value : mData) {
            array.put(value);
        }

        JSONObject obj = new JSONObject();
        obj.put(KEY_RECORDS, array);
        obj.put("msgId", getAction());
        Log.v(TAG, "value " + obj);

        return obj;
    }

    @Override
    public void fromJSON(String jsonString) throws JSONException {
        // Discards the strings built from the cursor; the incoming array replaces them.
        mData.clear();
        JSONObject root = new JSONObject(jsonString);
        JSONArray array = root.getJSONArray(KEY_RECORDS);
        final int count = array.length();
        for (int i = 0; i < count; i++) {
            mData.add(array.getString(i));
        }
    }

    @Override
    public String getAction() {
        return "mgr_text_template_db_sync_req";
    }

    @Override
    public String toString() {
        String ret = "";
        for (String value : mData) {
            ret = ret + value + "\n";
        }

        Log.v(TAG, "result " + ret);

        return ret;
    }

}
