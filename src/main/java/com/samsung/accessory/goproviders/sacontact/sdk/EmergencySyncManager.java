/*
 * Reads emergency contacts from the contacts provider into a list of EmergencyContacts.
 * getAllEmergencyData first queries the emergency URI, keeping rows whose default_emergency is 2
 * or 3, sorted by display name. If that query or its row reading throws, it switches to
 * getEmergencyGroupData, which reads the members of the ICE group through the Groups URI instead.
 * Both readers fill one reused EmergencyContacts per row and add a clone of it. The only shared
 * state is the Context from the constructor, which supplies the ContentResolver for both queries.
 */
package com.samsung.accessory.goproviders.sacontact.sdk;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.samsung.accessory.goproviders.sacontact.sdk.datamodel.EmergencyContacts;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB1SecLog;

import java.util.ArrayList;

public class EmergencySyncManager {
    private Context mContext;

    private final static String TAG = "SAEmergencySyncManager";
    private final Uri EMERGENCY_CONTACTS_URI = Uri.parse("content://com.android.contacts/emergency");
    private static final String DEFAULT_EMERGENCY = "default_emergency";

    /**
     * Column list for the first query; the loop below looks up each of these names with
     * getColumnIndex, so renaming one here means renaming it there too.
     */
    private String[] mEmergencyContactProjectionSamsungDevice = new String[] { "_id", ContactsContract.Contacts.DISPLAY_NAME, "number",
            DEFAULT_EMERGENCY };

    private Uri mEmergencyGroupUri = ContactsContract.Groups.CONTENT_URI.buildUpon().appendEncodedPath("title").appendEncodedPath("ICE").appendEncodedPath("contacts")
            .appendQueryParameter("emergency", "1").appendQueryParameter("defaultId", "0").build();

    /**
     * The fallback projection has no default_emergency column, so setDefaultEmergency is never
     * called on that path.
     */
    private String[] mEmergencyGroupContactProjection = new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };

    public EmergencySyncManager(Context context) {
        SAContactB1SecLog.d(TAG, "EmergencySyncManager constructor");
        mContext = context;
    }

    public ArrayList<EmergencyContacts> getAllEmergencyData() {

        Cursor cursor = null;
        SAContactB1SecLog.d(TAG, "getAllEmergencyData adding where clause to fetch default emergency 2 oor 3 ");
        // The values are written inline, so the query passes null selection args; the result is
        // "default_emergency = 2 OR default_emergency = 3 ".
        String where = DEFAULT_EMERGENCY + " = 2 " + "OR " + DEFAULT_EMERGENCY + " = 3 ";

        String sortOrder = ContactsContract.Contacts.DISPLAY_NAME;

        ArrayList<EmergencyContacts> emergencyContactsList = new ArrayList<EmergencyContacts>();
        try {
            // A null cursor skips the loop and returns an empty list. Any exception from the query
            // or the loop goes to the catch, which discards rows already added.
            cursor = mContext.getContentResolver().query(EMERGENCY_CONTACTS_URI, mEmergencyContactProjectionSamsungDevice, where, null, sortOrder);
            if (cursor != null) {
                SAContactB1SecLog.d(TAG, "Cursur count: " + cursor.getCount());

                // One object is refilled for every row, and a clone of it is what goes into the
                // list. Adding the object itself would leave every entry pointing at the same
                // instance, holding the last row's values.
                EmergencyContacts emergency = new EmergencyContacts();

                while (cursor.moveToNext()) {
                    emergency.setId(cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID)));
                    emergency.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                    emergency.setNumber(cursor.getString(cursor.getColumnIndex("number")));
                    emergency.setDefaultEmergency(cursor.getString(cursor.getColumnIndex(DEFAULT_EMERGENCY)));
                    emergencyContactsList.add(emergency.clone());
                }
            }

        } catch (Exception e) {
            // Something went wrong, try loading Emergency list using Group api
            SAContactB1SecLog.e(TAG, "getAllEmergencyData, SQLiteException:" + e.getMessage());
            // The fallback result replaces the list rather than adding to it. The fallback opens
            // and closes its own cursor before this method's finally closes the first one.
            emergencyContactsList = getEmergencyGroupData();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return emergencyContactsList;
    }

    /**
     * Fallback reader used only from the catch in getAllEmergencyData. It returns an empty list
     * for a null cursor and a partial list if reading fails partway through.
     */
    private ArrayList<EmergencyContacts> getEmergencyGroupData() {

        SAContactB1SecLog.d(TAG, "getEmergencyGroupData");

        ArrayList<EmergencyContacts> emergencyContactsList = new ArrayList<EmergencyContacts>();

        Cursor cursor = null;
        String sortOrder = ContactsContract.Contacts.DISPLAY_NAME;

        try {
            // No selection is given, because the group and emergency filter are carried in the URI
            // itself.
            cursor = mContext.getContentResolver().query(mEmergencyGroupUri, mEmergencyGroupContactProjection, null, null, sortOrder);
            if (cursor != null) {
                SAContactB1SecLog.d(TAG, "Cursor count: " + cursor.getCount());

                EmergencyContacts emergency = new EmergencyContacts();

                while (cursor.moveToNext()) {
                    emergency.setId(cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID)));
                    emergency.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                    emergency.setNumber(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                    // The same clone-per-row pattern as in the first reader keeps the list entries
                    // distinct.
                    emergencyContactsList.add(emergency.clone());
                }
            }
        } catch (Exception e) {
            // Query failed, return what was collected so far
            SAContactB1SecLog.e(TAG, "getEmergencyGroupData, SQLiteException:" + e.getMessage());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return emergencyContactsList;
    }
}
