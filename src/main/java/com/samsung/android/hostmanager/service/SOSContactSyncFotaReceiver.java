/*
 * When the connected device of the queried type reports the release version "solis", this receiver
 * makes sure the host manager's encrypted store of emergency-contact ids is filled and then sends
 * the primary contacts to that device. It fills the store by querying the contacts provider's
 * emergency table for rows whose default_emergency is 2 or 3. It then resolves each row's phone
 * data row to a raw contact, and that raw contact to its contact id. Two encrypted preference
 * files are rewritten, each mapping an emergency row id to a contact id.
 */
package com.samsung.android.hostmanager.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.jsoncontroller.SettingsJSONReceiver;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.Log;

import java.util.ArrayList;
import java.util.Map;

public class SOSContactSyncFotaReceiver extends BroadcastReceiver {
    private static final String TAG = SOSContactSyncFotaReceiver.class.getSimpleName();
    /**
     * Read through the encryption context's content resolver, as are the data and raw_contacts
     * tables below.
     */
    private final Uri EMERGENCY_CONTACTS_URI = Uri.parse("content://com.android.contacts/emergency");
    private static final String CONTACT_ID = "_id";
    private static final String DISPLAY_NAME = "display_name";
    private static final String NUMBER = "number";
    private static final String DEFAULT_EMERGENCY = "default_emergency";

    /**
     * Columns are read by name through getColumnIndex, so their order here does not affect
     * parsing.
     */
    private String[] mEmergencyContactProjectionSamsungDevice = new String[] {
            CONTACT_ID,             /* 0 */
            DISPLAY_NAME,           /* 1 */
            NUMBER,                 /* 2 */
            DEFAULT_EMERGENCY,      /* 3 */
            "phone_data_id"
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, " onReceive SOSContactSyncFotaReceiver");
        WearableDeviceFactory deviceFactory = WearableDeviceFactory.getInstance();
        String release_version;
        // The device id is looked up by type and used to read the release.version feature.
        release_version = StatusUtils.getReleasFeatureWearable(deviceFactory.getConnectedDeviceIdByType("Gear"), "release.version");

        // The comparison ignores case; any other version, or a null one, makes the receiver do
        // nothing.
        if("solis".equalsIgnoreCase(release_version))
        {
            SharedPreferences prefs = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bnr_hm_EMERGENCY_CONTACT_ID", Context.MODE_PRIVATE);
            Map<String, ?> keys = prefs.getAll();
            // The sync runs only while the host manager file is empty or null, so the first
            // broadcast fills it and later broadcasts go straight to the send.
            if (keys == null || keys.isEmpty()) {
                startContactSync(context);
            }

            // On a run that syncs, startContactSync has already sent once, so the contacts are
            // sent twice.
            SettingsJSONReceiver rec = SettingsJSONReceiver.getInstance();
            rec.sendPrimaryContactsWithoutCheck(deviceFactory.getConnectedDeviceIdByType("Gear"));
        }
    }

    /**
     * Replaces both preference files with the current emergency entries, then sends the primary
     * contacts.
     */
    private void startContactSync(Context context) {

        Log.d(TAG,"FOTA upgrade in progress...Syncing contacts from VP1 to VP2");

        try {
            ArrayList<EmergencyContacts> emergencyContacts = getAllEmergencyData(context);
            SharedPreferences.Editor editor = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences("bnr_EMERGENCY_CONTACT_ID", Context.MODE_PRIVATE).edit();

            // For HM changes
            SharedPreferences.Editor editorhm = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bnr_hm_EMERGENCY_CONTACT_ID", Context.MODE_PRIVATE).edit();
            // SharedPreferences applies clear before the puts in the same edit, so entries that
            // are no longer emergency contacts are dropped.
            editor.clear();
            editorhm.clear();

            for(int i=0;i<emergencyContacts.size();i++) {
                EmergencyContacts emergency = emergencyContacts.get(i);
                // The key is the emergency row id and the value is the contact id; a failed lookup
                // leaves a null id, which String.valueOf stores as the text "null".
                String contactID = String.valueOf(emergency.getId());
                String _id = String.valueOf(emergency.get_ID());
                editor.putString(_id, contactID);
                editorhm.putString(_id, contactID);
            }
            editor.apply();
            editorhm.apply();

        } catch(Exception e) {
            e.printStackTrace();
        }

        SettingsJSONReceiver rec = SettingsJSONReceiver.getInstance();
        WearableDeviceFactory deviceFactory = WearableDeviceFactory.getInstance();
        rec.sendPrimaryContactsWithoutCheck(deviceFactory.getConnectedDeviceIdByType("Gear"));
    }

    /**
     * Makes two extra queries per emergency row; returns an empty list when the cursor is null or
     * the first query throws.
     */
    private ArrayList<EmergencyContacts> getAllEmergencyData(Context context) {
        Log.i(TAG, "getAllEmergencyData adding where clause to fetch default emergency 2 oor 3 ");
        Cursor c = null;
        ArrayList<EmergencyContacts> arrayList = new ArrayList<EmergencyContacts>();
        try {
            c = FileEncryptionUtils.getEncryptionContext(context).getContentResolver().query (
                    EMERGENCY_CONTACTS_URI,     // URI
                    mEmergencyContactProjectionSamsungDevice,       // projection map
                    "default_emergency = 2 OR default_emergency = 3 ",      // where clause
                    null,               // selection args
                    DISPLAY_NAME        // sorting
            );

            if(c != null) {
                Log.d(TAG, "Cursur count: " + c.getCount());

                // A single holder is refilled for every row; the clone at the end of each pass
                // takes the snapshot that goes into the list.
                EmergencyContacts emergency = new EmergencyContacts();
                while(c.moveToNext()) {
                    emergency.setName(c.getString(c.getColumnIndex(DISPLAY_NAME)));
                    emergency.setNumber(c.getString(c.getColumnIndex(NUMBER)));
                    emergency.setDefaultEmergency(c.getString(c.getColumnIndex(DEFAULT_EMERGENCY)));
                    emergency.set_ID(c.getString(c.getColumnIndex(CONTACT_ID)));
                    String data_id = c.getString(c.getColumnIndex("phone_data_id"));

                    String[] mDataProjection = {
                            CONTACT_ID,
                            "raw_contact_id"
                    };
                    String raw_contact_id= null;
                    // The selection is built by concatenation. If data_id is null it becomes "_id
                    // = null", which matches no row in SQL, so raw_contact_id stays null.
                    Cursor c3 = FileEncryptionUtils.getEncryptionContext(context).getContentResolver().query(Uri.parse("content://com.android.contacts/data"), mDataProjection, CONTACT_ID+" = "+data_id,null,null);
                    if(c3!=null) {
                        try {
                            if (c3.moveToFirst()) {
                                raw_contact_id = c3.getString(c3.getColumnIndex("raw_contact_id"));
                            }
                        } finally {
                            c3.close();
                        }
                    }

                    String[] mRawContactProjection = {
                            CONTACT_ID,
                            "contact_id"
                    };
                    String contact_id= null;
                    // Same lookup one level up: from the raw contact row to its contact_id, which
                    // stays null if the previous step found nothing.
                    Cursor c4 = FileEncryptionUtils.getEncryptionContext(context).getContentResolver().query(Uri.parse("content://com.android.contacts/raw_contacts"), mRawContactProjection, CONTACT_ID+" = "+raw_contact_id,null,null);

                    if(c4!=null) {
                        try {
                            if (c4.moveToFirst()) {
                                contact_id = c4.getString(c4.getColumnIndex("contact_id"));
                            }
                        } finally {
                            c4.close();
                        }
                    }
                    emergency.setId(contact_id);

                    // Without the clone, every list entry would be the same object and would hold
                    // only the last row.
                    arrayList.add(emergency.clone());
                }
            }

        } catch (Exception e) {
            // Rows added before the exception are still returned, and the outer cursor is closed
            // below either way.
            Log.e(TAG, "getAllEmergencyData, SQLiteException:"
                    + e.getMessage());
        }

        if (c != null) {
            c.close();
        }
        return arrayList;
    }

    /**
     * A plain holder whose clone copies all five String fields into a new instance.
     */
    private class EmergencyContacts {
        String id;
        String name;
        String number;
        String default_emergency;
        String _id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getDefaultEmergency() {
            return default_emergency;
        }

        public void setDefaultEmergency(String defaultEmergency) {
            this.default_emergency = defaultEmergency;
        }

        public void set_ID(String _id){
            this._id = _id;
        }

        public String get_ID() {
            return _id;
        }

        @Override
        public EmergencyContacts clone() {
            EmergencyContacts emergency = new EmergencyContacts();
            emergency.id = id;
            emergency.name = name;
            emergency.number = number;
            emergency.default_emergency = default_emergency;
            emergency._id = _id;
            return emergency;

        }
    }
}
