/*
 * Maps one backup item between JSON and public fields: name, size, last timestamp and an optional
 * "cid_list" of instances. Parsing marks the item with stage 101, and converting writes the fields
 * back with the list always present. Two helpers build single-key bodies carrying just the name,
 * under "backup_item" or "restore_item".
 */
package com.samsung.android.gearoplugin.activity.backuprestore;

import com.samsung.android.gearoplugin.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupItem {
    public static final String BACKUP_ITEM_KEY_INSTANCES = "cid_list";
    public static final String BACKUP_ITEM_KEY_NAME = "backup_item";
    public static final String BACKUP_ITEM_KEY_SIZE = "backup_size";
    public static final String BACKUP_ITEM_KEY_TIMESTAMP = "timestamp";
    public static final String BACKUP_ITEM_PERCENTAGE = "percentage";
    public static final String BACKUP_ITEM_RESULT = "result";
    public static final String BACKUP_ITEM_STATUS = "status";
    public static final String RESORE_ITEM_KEY_NAME = "restore_item";
    private static final String TAG = "BackupItem";
    public List<BackupInstance> backupInstances;
    public long backupSize;
    public String itemName;
    public long lastBackupTimeStamp;
    public int percentage;
    public int stage;
    public String status = "";

    /**
     * Returns null only when the string is not valid JSON; the JSONObject overload always returns
     * an item.
     */
    public static BackupItem getBackupItem(String backup_item) {
        try {
            return getBackupItem(new JSONObject(backup_item));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static BackupItem getBackupItem(JSONObject backup_item) {
        BackupItem backupItem = new BackupItem();
        // Keys are read in order, and the first missing or mistyped key stops filling. Later
        // fields keep their defaults, including stage 0 if the failure comes before the assignment
        // below.
        try {
            backupItem.itemName = backup_item.getString("backup_item");
            backupItem.backupSize = backup_item.getLong("backup_size");
            backupItem.lastBackupTimeStamp = backup_item.getLong("timestamp");
            // 101 matches BACKUP_DATA_RECEIVED in BackupRestoreConstant.
            backupItem.stage = 101;
            Log.d(TAG, "name=" + backupItem.itemName + " timeStamp=" + backupItem.lastBackupTimeStamp);
            // Without "cid_list" the instance list stays null rather than empty.
            if (backup_item.has(BACKUP_ITEM_KEY_INSTANCES)) {
                JSONArray cidList = (JSONArray) backup_item.get(BACKUP_ITEM_KEY_INSTANCES);
                backupItem.backupInstances = new ArrayList();
                int j = 0;
                // If an element fails to parse, the instances already added are kept and the rest
                // are dropped.
                while (j < cidList.length()) {
                    JSONObject cid = (JSONObject) cidList.get(j);
                    BackupInstance instanceItem = new BackupInstance();
                    instanceItem._id = cid.getString("cid");
                    instanceItem.timeStamp = cid.getLong("timestamp");
                    backupItem.backupInstances.add(instanceItem);
                    j++;
                }
            } else {
                Log.d(TAG, "no cid list");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return backupItem;
    }

    /**
     * An empty "cid_list" array is written when there are no instances. Parsing the result
     * therefore yields an empty list instead of null.
     */
    public JSONObject converToJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("backup_item", this.itemName);
            json.put("timestamp", this.lastBackupTimeStamp);
            json.put("backup_size", this.backupSize);
            JSONArray cidList = new JSONArray();
            if (this.backupInstances != null) {
                for (int i = 0; i < this.backupInstances.size(); i++) {
                    cidList.put(this.backupInstances.get(i).convertToJSON());
                }
            }
            json.put(BACKUP_ITEM_KEY_INSTANCES, cidList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "" + json);
        return json;
    }

    public JSONObject getNameJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("backup_item", this.itemName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Same name as getNameJSON, but under the "restore_item" key.
     */
    public JSONObject getNameJSONForRestore() {
        JSONObject json = new JSONObject();
        try {
            json.put("restore_item", this.itemName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
