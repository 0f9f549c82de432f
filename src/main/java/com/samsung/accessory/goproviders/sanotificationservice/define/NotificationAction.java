/*
 * Holds one notification action as a title, an integer id, an icon URI, optional thumbnail bytes,
 * a pending intent and optional remote inputs, and converts it to and from a JSONObject. Remote
 * inputs take two separate paths. The constructor that takes a NotificationCompat.Action fills the
 * RemoteInput array, which toJson serializes. fromJson instead stores the received JSON array as
 * it is in a separate field, read through getRemoteInputsArray. So an object filled by fromJson
 * still reports hasRemoteInputs as false, even when its JSON carried inputs.
 */
package com.samsung.accessory.goproviders.sanotificationservice.define;

import android.app.PendingIntent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;
import com.samsung.accessory.goproviders.sanotificationservice.util.NotiUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAction {

    private static final String TAG = "NotificationAction";

    /**
     * These keys name the fields toJson writes and fromJson reads, so the two methods must keep
     * using the same names.
     */
    private static final String TITLE = "TITLE";
    private static final String ID = "ID";
    private static final String ICON_URI = "ICON_URI";

    private static final String REMOTE_INPUT = "REMOTE_INPUT";

    private RemoteInput[] mRemoteInputs;

    private JSONArray remoteInputJsonArray = null;

    /**
     * This is the key toJson writes the remote inputs array under and fromJson checks for.
     */
    private static final String ACTION_REMOTEINPUTS = "remote_inputs";
    private static final String REMOTEINPUT_KEY = "key";
    private static final String REMOTEINPUT_LABEL = "label";
    private static final String REMOTEINPUT_ALLOW_FREE_INPUT = "allow_free_input";
    private static final String REMOTEINPUT_CHOICES = "choices";

    private PendingIntent __pendingIntent = null;
    public PendingIntent getPendingIntent() {
        return __pendingIntent;
    }
    public void setPendingIntent(PendingIntent pendingIntent) {
        __pendingIntent = pendingIntent;
    }

    /**
     * The id stays -1 until setId or fromJson assigns one.
     */
    private int __id = -1;
    public int getId() {
        return __id;
    }
    public void setId(int id) {
        __id = id;
    }
    public void setTitle(String title) {
        __title = title;
    }

    /**
     * Title and icon URI start as strings, so toJson always has a value for both keys. The
     * thumbnail bytes are never written to JSON.
     */
    private String __title = "";
    private String __thumbNail_uri = "";
    private byte[] __thumbNail = null;

    public void setThumbNailURI(String uri) {
        __thumbNail_uri = uri;
    }

    public byte[] getThumbNail() {
        return __thumbNail;
    }

    public void setThumbNail(byte[] bytes) {
        __thumbNail = bytes;
    }

    public NotificationAction() {
        mRemoteInputs = null;
    }

    /**
     * A null action leaves mRemoteInputs null, so hasRemoteInputs returns false and toJson leaves
     * out the remote inputs key.
     */
    public NotificationAction(NotificationCompat.Action action){
        if(action != null)
            mRemoteInputs = action.getRemoteInputs();

        if(mRemoteInputs != null)
            NSLog.d(TAG,  "RemoteInputs size : " + mRemoteInputs.length);
    }
    /**
     * TITLE, ID and ICON_URI are written every time. The remote_inputs array, built by
     * NotiUtil.buildRemoteInputArray, is added only when the constructor captured a RemoteInput
     * array.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject data = new JSONObject();
        data.put(TITLE, __title);
        data.put(ID, __id);
        data.put(ICON_URI, __thumbNail_uri);
        if(hasRemoteInputs())
            data.put(ACTION_REMOTEINPUTS, NotiUtil.buildRemoteInputArray(getRemoteInputs()));

        NSLog.d(TAG, "data toJSON() : " + data.toString());
        return data;
    }

    /**
     * ID, TITLE and ICON_URI are required, and they are read in that order. If a later key is
     * missing, getString throws JSONException after the earlier fields are already overwritten.
     * remote_inputs is optional and goes only to remoteInputJsonArray.
     */
    public void fromJson(JSONObject data) throws JSONException {
        NSLog.d(TAG, "fromJson : " + data.toString());
        __id = data.getInt(ID);
        __title = data.getString(TITLE);
        __thumbNail_uri = data.getString(ICON_URI);
        if(data.has(ACTION_REMOTEINPUTS)){
            remoteInputJsonArray = data.getJSONArray(ACTION_REMOTEINPUTS);
        }
    }


    public RemoteInput[] getRemoteInputs(){
        return mRemoteInputs;
    }

    public boolean hasRemoteInputs(){
        return mRemoteInputs != null;
    }


    /**
     * This returns null unless fromJson read a remote_inputs array.
     */
    public JSONArray getRemoteInputsArray(){
        return remoteInputJsonArray;
    }
}
