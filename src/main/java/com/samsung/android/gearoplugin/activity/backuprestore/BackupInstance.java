/*
 * Holds one backup instance's id and timestamp and writes them under "cid" and "timestamp", the
 * same keys BackupItem reads back.
 */
package com.samsung.android.gearoplugin.activity.backuprestore;

import org.json.JSONException;
import org.json.JSONObject;

public class BackupInstance {
    public static final String BACKUP_ITEM_KEY_INSTANCE_ID = "cid";
    public static final String BACKUP_ITEM_KEY_INSTANCE_TIMESTAMP = "timestamp";
    public String _id;
    public long timeStamp;

    /**
     * A JSONException is only printed, and the object built so far is returned. A null id leaves
     * "cid" out.
     */
    public JSONObject convertToJSON() {
        JSONObject object = new JSONObject();
        try {
            object.put("cid", this._id);
            object.put("timestamp", this.timeStamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
