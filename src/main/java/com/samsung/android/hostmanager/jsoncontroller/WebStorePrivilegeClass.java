/*
 * Turns one privilege entry from a JSONObject into an object that holds its display text and
 * description for the two getters. The name is read only so that it can be logged.
 */
package com.samsung.android.hostmanager.jsoncontroller;

import com.samsung.android.hostmanager.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class WebStorePrivilegeClass {

    private static final String NAME = "name";
    private static final String DESCRIPTION = "description";
    private static final String DISPLAY = "display";

    private static final String TAG = WebStorePrivilegeClass.class.getSimpleName();
    private String mDispay;
    private String mDescription;

    /**
     * Keys are read in the order name, display, description. A missing key throws at that read,
     * and the catch leaves that field and every later one null. For example, an object without
     * "display" leaves both getters returning null.
     */
    public WebStorePrivilegeClass(JSONObject jsonobject) {
        String mName;
        try {
            //getting value from JSONObject parameter corresponding to string constant NAME
            mName = jsonobject.getString(NAME);
            mDispay = jsonobject.getString(DISPLAY);            
            mDescription = jsonobject.getString(DESCRIPTION);
            Log.d(TAG, "values getting added are:: NAME: " + mName + " DESCRIPTION: "
                    + mDescription + " DISPLAY: " + mDispay);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String getDisplay() {
        return mDispay;
    }

    public String getDescription() {
        return mDescription;
    }
    
}
