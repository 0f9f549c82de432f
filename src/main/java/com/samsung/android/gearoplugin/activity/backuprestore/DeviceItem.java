/*
 * Holds one device's backup record, parsed from JSON: its name, id, last-backup timestamp,
 * per-item backup list and a total size summed from the items. The JSONObject constructor reads
 * the four keys and hands the item list, as text, to BackupUtils.getBackupItemsFromJSON.
 * convertToJSON writes the same keys back out, serialising each item through its own converToJSON.
 */
package com.samsung.android.gearoplugin.activity.backuprestore;

import com.samsung.android.gearoplugin.util.BackupUtils;
import com.samsung.android.gearoplugin.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceItem {
	private static final String TAG = "DeviceItem";

	public static final String KEY_DEVICE_NAME = "device_name";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_DEVICE_LAST_BACKUP_TIMESTAMP = "timestamp";
    public static final String KEY_DEVICE_BACKUP_ITEM_LIST = "backup_item_list";

	public String mDeviceName;
	public String mDeviceId;	
	public long mTimeStamp;
	
	public List<BackupItem> mBackupItemList;
	
	public long mTotalSize;

	/**
	 * Malformed text throws a JSONException from here to the caller, unlike missing keys, which
	 * the JSONObject constructor catches itself.
	 */
	public DeviceItem(String backupdDeviceInfoString) throws JSONException{
		this(new JSONObject(backupdDeviceInfoString));
	}

	public DeviceItem(JSONObject deviceInfoJSON){
		try {			
			mDeviceName = deviceInfoJSON.getString(KEY_DEVICE_NAME);
			mDeviceId = deviceInfoJSON.getString(KEY_DEVICE_ID);			
			mTimeStamp = deviceInfoJSON.getLong(KEY_DEVICE_LAST_BACKUP_TIMESTAMP);
			
			// get returns the raw value, whether an array or a string, and concatenating it with
			// "" yields its text form for the parser.
			String temp = "" + deviceInfoJSON.get(KEY_DEVICE_BACKUP_ITEM_LIST);
			mBackupItemList = BackupUtils.getBackupItemsFromJSON(temp);
			Log.d(TAG, "DeviceItem mDeviceName : " + mDeviceName + " mBackupItemList = " + mBackupItemList);
		} catch (JSONException e) {			
			e.printStackTrace();
		}	

		// A missing key ends the try early, so the list can stay null and mTotalSize stays 0. For
		// example, items of sizes 100 and 250 give 350.
		if (mBackupItemList != null) {
			for (int i = 0; i < mBackupItemList.size(); i++) {
				mTotalSize += mBackupItemList.get(i).backupSize;
			}
		}
	}

	public JSONObject convertToJSON(){

		JSONObject equivalentJSON = new JSONObject();

		try {
			equivalentJSON.put(KEY_DEVICE_NAME, mDeviceName);
			equivalentJSON.put(KEY_DEVICE_ID, mDeviceId);
			equivalentJSON.put(KEY_DEVICE_LAST_BACKUP_TIMESTAMP, mTimeStamp);
			
			JSONArray backupItemsJSONArray = new JSONArray();
			// Expects mBackupItemList to be set, since the loop reads its size.
			for (int i = 0; i < mBackupItemList.size(); i++) {
				backupItemsJSONArray.put(mBackupItemList.get(i).converToJSON());	
			}
			equivalentJSON.put(KEY_DEVICE_BACKUP_ITEM_LIST, backupItemsJSONArray);

		} catch (JSONException e) {			
			e.printStackTrace();
		}

		Log.d(TAG, "equivalentJSON=" + equivalentJSON);
		return equivalentJSON;
	}

	/**
	 * Builds an object carrying only the device id, under the same key that convertToJSON uses.
	 */
	public JSONObject getDeviceIdJSSON() {
		JSONObject deviceIdJSON = new JSONObject();
		try {
			deviceIdJSON.put(KEY_DEVICE_ID, mDeviceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return deviceIdJSON;
	}

}
