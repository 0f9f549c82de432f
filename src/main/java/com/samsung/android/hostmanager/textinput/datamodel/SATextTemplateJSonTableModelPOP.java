/*
 * Turns the rows of a text-template cursor into a list of reply strings, and carries that list as
 * JSON under the "quick_response" key. The constructor reads every row once. When column 2 is -1
 * it keeps the typed text in column 1; otherwise it maps column 2 into
 * GlobalConst.QUICK_MSG_REPLY_LIST. It then closes the cursor. toJSON and getJSONArray serialize
 * the list, and fromJSON replaces it from a received message.
 */
package com.samsung.android.hostmanager.textinput.datamodel;

import android.database.Cursor;

import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.utils.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SATextTemplateJSonTableModelPOP implements SAModel {
    private ArrayList<String> mData;

    private static final String KEY_RECORDS = "quick_response";
    private static final String TAG = SATextTemplateJSonTableModelPOP.class.getSimpleName();

    public SATextTemplateJSonTableModelPOP(Cursor cursor) {
        mData = new ArrayList<String>();
        // Rewinding to before the first row makes the loop read every row, even if the caller has
        // already moved the cursor.
        cursor.moveToPosition(-1);
        while(cursor.moveToNext()) {
            String value = null;
            int checkedIndex = cursor.getInt(2);
            Log.d(TAG, "cursor.moveToNext checkedIndex: " + checkedIndex  +
                    " String value: " + cursor.getString(1));
            if (checkedIndex == -1) { //existed text
                value = cursor.getString(1);
            } else {
                // preset entries are stored with an offset of 12 into QUICK_MSG_REPLY_LIST
                int newCheckedIndex = checkedIndex - 12;
                // Example: a checked index of 14 maps to list entry 2. An index of 5 gives -7 and
                // is skipped, which leaves value null, so that row is dropped.
                if (0 <= newCheckedIndex && newCheckedIndex < GlobalConst.QUICK_MSG_REPLY_LIST.size()) {
                    value = GlobalConst.QUICK_MSG_REPLY_LIST.get(newCheckedIndex);
                    if (null != value && !value.equals(null)) {
                        if(value.equals("emoticon_smile")) {
                            value = getEmijoByUnicode();
                        }
                    }
                }
            }

            if(null != value) {
                mData.add(value);
            }
        }
        // The cursor is closed here, so the caller must not use it after constructing the model.
        cursor.close();
    }

    public String getEmijoByUnicode() {
        // 0x1F603 lies above U+FFFF, so Character.toChars returns a surrogate pair and the string
        // has length 2. This character replaces every "emoticon_smile" entry.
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
        // fromJSON reads only the "quick_response" array, so this action name is ignored when the
        // message is parsed back.
        jobj.put("msgId", getAction());

        return jobj;
    }

    @Override
    public void fromJSON(String msg) throws JSONException {
        // Clearing before parsing means a malformed message leaves the list empty rather than
        // unchanged.
        mData.clear();
        // Each array element is read as a string, matching the plain strings written by toJSON.
        JSONArray jArray = new JSONObject(msg).getJSONArray(KEY_RECORDS);
        int length = jArray.length();
        for(int i=0; i<length;i++) {
            mData.add(jArray.getString(i));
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
