/*
 * Builds the same "quick_response" JSON list as the POP model from a text-template cursor, but
 * translates checked rows by their stored text rather than by index. For a checked row, the text
 * in column 1 is first looked up in GlobalConst.QUICK_MSG_REPLY_LIST_VALUES_OLD and replaced by
 * the entry at the same position of QUICK_MSG_REPLY_LIST_OLD. Failing that, it is matched against
 * the templates_b3_new string resource and replaced by the entry at the same position of
 * QUICK_MSG_REPLY_LIST. Serialization and parsing then work on the resulting list.
 */
package com.samsung.android.hostmanager.textinput.datamodel;

import android.database.Cursor;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.utils.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Quick reply updates
 * */

public class SATextTemplateJSonTableModelPOP_FOTA implements SAModel {
    private ArrayList<String> mData;

    private static final String KEY_RECORDS = "quick_response";
    private static final String TAG = SATextTemplateJSonTableModelPOP_FOTA.class.getSimpleName();

    public SATextTemplateJSonTableModelPOP_FOTA(Cursor cursor) {
        mData = new ArrayList<String>();
        cursor.moveToPosition(-1);
        ArrayList<String> valueListOld = GlobalConst.QUICK_MSG_REPLY_LIST_VALUES_OLD;
        // The resource array is loaded once, before the loop, rather than once per row.
        String[] oldQRTexts = HMApplication.getAppContext().getResources().getStringArray(R.array.templates_b3_new);
        while (cursor.moveToNext()) {
            int checkedIndex = cursor.getInt(2);
            Log.d(TAG, "cursor.moveToNext checkedIndex: " + checkedIndex
                    + " String value: " + cursor.getString(1));
            String value = null;
            if (checkedIndex == -1) {
                value = cursor.getString(1);
            } else {
                value = cursor.getString(1);
                // indexOf compares with equals, so only an exact, case-sensitive match of the
                // whole text is found.
                int indexOld = valueListOld.indexOf(value);
                if (indexOld == -1) {
                    int index = -1;
                    for (int i = 0; i < oldQRTexts.length; i++) {
                        String oldText = oldQRTexts[i];
                        if (oldText.equals(value)) {
                            index = i;
                            break;
                        }
                    }
                    Log.d(TAG, "index value: " + index);
                    if (index != -1) {
                        // The resource array and QUICK_MSG_REPLY_LIST are paired by position: text
                        // equal to resource entry 2 becomes QUICK_MSG_REPLY_LIST.get(2). The list
                        // therefore needs at least as many entries as the resource array. Text
                        // that matches neither table is kept as stored.
                        value = GlobalConst.QUICK_MSG_REPLY_LIST.get(index);
                    }
                } else {
                    value = GlobalConst.QUICK_MSG_REPLY_LIST_OLD.get(indexOld);
                }
                if (null != value && !value.equals(null)) {
                    if (value.equals("emoticon_smile")) {
                        value = getEmijoByUnicode();
                    }
                }
            }
            // Unlike the POP model, every row is added here, with no null check on value.
            mData.add(value);
        }
        cursor.close();
    }

    public String getEmijoByUnicode() {
        int unicode = 0x1F603;
        return new String(Character.toChars(unicode));
    }

    public JSONArray getJSONArray() throws JSONException {
        JSONArray jsonarray = new JSONArray();
        for (String data: mData) {
            jsonarray.put(data);
        }
        return jsonarray;
    }

    @Override
    public JSONObject toJSON() throws JSONException {

        JSONArray jsonarray = new JSONArray();
        for (String data: mData) {
            jsonarray.put(data);
        }
        JSONObject jobj = new JSONObject();
        jobj.put(KEY_RECORDS, jsonarray);
        jobj.put("msgId", getAction());

        return jobj;
    }

    @Override
    public void fromJSON(String msg) throws JSONException {
        // Parsing runs before the clear, so a malformed message throws and leaves the previous
        // list in place.
        JSONArray jArray = new JSONObject(msg).getJSONArray(KEY_RECORDS);
        mData.clear();
        int length = jArray.length();
        for (int i = 0; i < length; i++) {
            String jRecord = jArray.getString(i);
            mData.add(jRecord);
        }
    }

    @Override
    public String getAction() {
        return "mgr_text_template_db_sync_req";
    }

    @Override
    public String toString() {
        String ret = "";
        for (String data :mData) {
            ret += data + "\n";
        }
        return ret;
    }
}
