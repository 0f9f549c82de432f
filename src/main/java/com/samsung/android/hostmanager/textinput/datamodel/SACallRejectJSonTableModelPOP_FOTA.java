/*
 * Builds the same string list as the POP model, but maps preset rows by their stored text instead
 * of their checked index. A body is first looked up in QUICK_MSG_CALL_REJECT_LIST_VALUES_OLD and,
 * if found, replaced by the entry at the same position in QUICK_MSG_CALL_REJECT_LIST_OLD.
 * Otherwise it is looked up in the templates_wc_new string resource and, if found, replaced by the
 * entry at the same position in QUICK_MSG_CALL_REJECT_LIST. Each lookup list has to stay
 * index-aligned with its replacement list. Every row is added, including rows that match nothing.
 */
package com.samsung.android.hostmanager.textinput.datamodel;

import android.database.Cursor;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.textinput.SATextTemplateProvider;
import com.samsung.android.hostmanager.utils.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SACallRejectJSonTableModelPOP_FOTA implements SAModel {
    private static final String KEY_RECORDS = "records_callreject";
    private static final String TAG = "CallRejectJSonTablePOP";
    private ArrayList<String> mData;

    public SACallRejectJSonTableModelPOP_FOTA(Cursor cur) {
        mData = new ArrayList<String>();
        cur.moveToPosition(-1);

        // Both lookup sources are fetched once, before the loop. The resource array is resolved
        // for the app's current configuration.
        ArrayList<String> rejectValuesListOld = GlobalConst.QUICK_MSG_CALL_REJECT_LIST_VALUES_OLD;
        String[] texts_cr =  HMApplication.getAppContext().getResources().getStringArray(R.array.templates_wc_new);
        while (cur.moveToNext()) {
            int checkedIndex = cur.getInt(SATextTemplateProvider.KEY_CHECKED_INDEX);
            Log.d(TAG,"cursor.moveToNext checkedIndex: " + checkedIndex + " String value: " + cur.getString(SATextTemplateProvider.KEY_BODY_INDEX));
            String value;
            if (checkedIndex == -1) {  /* User defined text is sent as stored */
                value = cur.getString(SATextTemplateProvider.KEY_BODY_INDEX);
            } else {
                // The checked index only separates preset rows from user rows; its numeric value
                // plays no part in the mapping.
                int checkedIdxInArray = 0;
                // Compare old string list with body
                value = cur.getString(SATextTemplateProvider.KEY_BODY_INDEX);
                // indexOf compares with equals, so only an exact text match counts. For example, a
                // body equal to the third old value gives 2 and so the third entry of the old
                // replacement list.
                checkedIdxInArray = rejectValuesListOld.indexOf(value);
                if(checkedIdxInArray==-1){
                    // The linear scan leaves checkedIdxInArray at -1 when nothing matches, which
                    // keeps the stored body unchanged.
                    for(int i =0; i<texts_cr.length;i++ ) {
                        if(texts_cr[i].equals(value)){
                            checkedIdxInArray = i;
                            break;
                        }
                    }
                    Log.d(TAG,"index value: " + checkedIdxInArray);
                    // A matching resource index also has to be valid in
                    // QUICK_MSG_CALL_REJECT_LIST, or get throws IndexOutOfBoundsException.
                    if (checkedIdxInArray != -1) {
                        value = GlobalConst.QUICK_MSG_CALL_REJECT_LIST.get(checkedIdxInArray);
                    }
                } else {
                    value = GlobalConst.QUICK_MSG_CALL_REJECT_LIST_OLD.get(checkedIdxInArray);
                }
            }
            // Unlike the POP model, no row is dropped, so the list length equals the cursor's row
            // count.
            mData.add(value);
        }
    }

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
        // Replaces the list built from the cursor with the strings of the incoming array.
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
