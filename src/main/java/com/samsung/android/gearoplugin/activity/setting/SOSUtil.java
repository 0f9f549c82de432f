/*
 * Reads and writes contacts-provider rows for emergency contacts, and converts an older
 * SharedPreferences format into a new one. The lookup helpers query phone-type Data rows by raw
 * contact id or by row _id and return the last matching value. updateContactInPhone and
 * addNewContactForSoS change rows through one applyBatch call each. migrationData clears the
 * caller's preference group on the first newline-separated value, then calls findContactIDs per
 * entry, which refills the same group with phone-row _id to raw-contact-id pairs and mirrors each
 * pair through HostManagerInterface.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds only static helpers and keeps no state between calls, so every method can be called on its
 * own with any Context.
 */
public class SOSUtil {
    private static final String TAG = "SOSUtil";

    /**
     * Mutable holder that getUpdatedDataFromContact fills in place; both fields start as empty
     * strings, so a holder that no row touched still reads as "" rather than null.
     */
    public static class SoSRawContact {
        public String  _name     = "";
        public String  _number   = "";

        public SoSRawContact() {
            super();
        }

        public SoSRawContact(String name, String number) {
            _name = name;
            _number = number;
        }
    }

    /**
     *
     * @param   rawContact  "raw_contact_id"
     * @return  the last phone data _id found, or null
     */

    public static String findLastIdFromNewRawContact(String rawContact, Context context) {

        // Stays null when the cursor is null or empty, or when the query throws before any row is
        // read.
        String lastid = null;
        Cursor _id_cursor = null;
        Log.d(TAG, "findLastIdFromNewRawContact RawContactID" + rawContact);

        try {
            // A null projection returns all columns; the selection keeps only phone-type rows
            // belonging to the given raw contact.
            _id_cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    null,
                    "raw_contact_id = ? AND mimetype=?",
                    new String[] {
                            rawContact, "vnd.android.cursor.item/phone_v2"
                    }, null);

            if (_id_cursor != null) {
                Log.d(TAG, "findLastIdFromNewRawContact - getCount() " + _id_cursor.getCount());
                // Each row overwrites lastid, so the result is the _id of the last row in cursor
                // order; no sort order is passed, so that order is the provider's.
                while (_id_cursor.moveToNext()) { // to find last id
                    lastid = _id_cursor.getString(_id_cursor.getColumnIndex("_id"));
                    Log.d(TAG, "found _ID : " + lastid);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (_id_cursor != null) {
                _id_cursor.close();
            }
        }

        Log.d(TAG, "contact does not exist");
        return lastid;
    }

    /**
     * Reads the name and number of the phone data row with the given _id
     * into rawContact.
     *
     * @param contactID
     * @param context
     * @return true if a matching row was found
     */

    public static boolean getUpdatedDataFromContact(String contactID, Context context, SoSRawContact rawContact) {
        // Flips to true as soon as any row is read, and stays false if the cursor is null, empty
        // or the query throws.
        boolean result = false;
        Log.d(TAG, "id " + contactID);

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    null,
                    "_id = ? AND mimetype=?",
                    new String[] {
                            contactID, "vnd.android.cursor.item/phone_v2"
                    }, null);

            if (cursor != null) {
                Log.d(TAG, "RAW_CONTACT_ID - getCount() " + cursor.getCount());
                int ncount = 0;
                // _id is unique per Data row, so at most one row is expected; if more came back,
                // the last one's values would remain in rawContact.
                while (cursor.moveToNext()) {
                    Log.d(TAG, "cursor.moveToNext()");
                    // getString may store null into the holder if the column value is null,
                    // replacing its "" default.
                    rawContact._name = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                    rawContact._number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    Log.d(TAG, "index : " + ncount + rawContact._name + "/" + rawContact._number);

                    result = true;
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }

        Log.d(TAG, "contact does not exist");
        return result;
    }

    /**
     * Changes one phone row and the name of its raw contact in a single batch; callers need both
     * the phone-row _id and its raw contact id, for example from findLastIdFromNewRawContact and
     * getRawContactID.
     */
    public static void updateContactInPhone(Context mContext, String id, String rawcontactID, String mname, String mnum) {
        Log.i(TAG, "updateContactInPhone called with contact id = " + id + " rawcontactID " + rawcontactID + " name = " + mname
                + " number =  " + mnum);
        ArrayList<ContentProviderOperation> opList = new ArrayList<ContentProviderOperation>();

        opList.add(ContentProviderOperation
                .newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection("_id=? AND mimetype=?", new String[] { id, "vnd.android.cursor.item/phone_v2" })
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, mnum)
                .build());

        // The selection matches by raw contact id, so every name row of that raw contact receives
        // the new display name.
        opList.add(ContentProviderOperation
                .newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection("raw_contact_id=? AND mimetype=?", new String[] { rawcontactID, "vnd.android.cursor.item/name" })
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, mname).build());

        // Failures are only printed, so the caller cannot tell whether the update took effect.
        try {
            mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, opList);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

    }

    /**
     * added new contact in the phone for SOS.
     *
     * @return result of update
     */
    public static ContentProviderResult[] addNewContactForSoS(Context context, String name, String number) {
        // Written into the data12 column of the name row, so contacts created here carry this
        // value alongside the display name.
        String sosName = "EmergencyGearONS";
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // The list is empty here, so this index is 0; the back references below resolve to the raw
        // contact id that operation 0 produces.
        int rawContactInsertIndex = operations.size();
        final String KEY_NAME_SOS = "data12";

        // Null account type and name create a raw contact with no account, and suspended
        // aggregation keeps the provider from merging it into other contacts.
        operations.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_SUSPENDED).withValue(RawContacts.ACCOUNT_NAME, null)
                .build());

        // The phone row is always stored as a mobile number, whatever the input.
        operations.add(ContentProviderOperation
                .newInsert(Data.CONTENT_URI)
                .withValueBackReference(Phone.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number)
                .withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());

        // With a null or empty name the number doubles as display name: name "" and number
        // "5551234" give a contact shown as "5551234".
        if (TextUtils.isEmpty(name)) {
            Log.i(TAG, "name field empty!");
            operations.add(ContentProviderOperation
                    .newInsert(Data.CONTENT_URI)
                    .withValueBackReference(StructuredName.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, number)
                    .withValue(KEY_NAME_SOS, sosName)
                    .build());
        } else {
            operations.add(ContentProviderOperation
                    .newInsert(Data.CONTENT_URI)
                    .withValueBackReference(StructuredName.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name)
                    .withValue(KEY_NAME_SOS, sosName)
                    .build());
        }

        // Stays null if applyBatch throws; on success results[0].uri points to the new raw
        // contact, whose id callers can pass to findLastIdFromNewRawContact.
        ContentProviderResult[] results = null;

        try {
            Log.i(TAG, " UnitTesting  onSave Contact Saving shared preferemce ContactsContract.AUTHORITY " + ContactsContract.AUTHORITY);
            results = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        return results;
    }

    /**
     * Returns true when the group is empty, when every value was migrated, or when a
     * NullPointerException or IndexOutOfBoundsException was caught; returns false on the first
     * value without a newline or with fewer than three fields.
     */
    public static boolean migrationData(Context ctx, String prefGroupName) {
        Log.d(TAG, "migrationData");
        // Ensures the stored emergency contacts and the preference group are cleared once, on the
        // first value in the old format, before any new entry is written.
        boolean isNeedClearData = true;
        try {
        SharedPreferences myPrefs = ctx.getSharedPreferences(prefGroupName, Context.MODE_PRIVATE);
        Map<String, ?> map = myPrefs.getAll();
        if (map != null) {
            Iterator<?> itr = map.values().iterator();
            if (itr != null) {
                while (itr.hasNext()) {
                    // Every value in the group must be a String; the cast has no guard, and a null
                    // value throws a NullPointerException that the catch below turns into a true
                    // result.
                    String stringValues = (String) itr.next();
                    // Old entries hold newline-separated fields; new entries written by
                    // findContactIDs hold only a raw contact id, so their absence of "\n" marks
                    // them as already migrated.
                    if (stringValues.contains("\n")) {
                        if (isNeedClearData == true) {
                            Log.d(TAG, "migrationData - clear data only once. when old style pref");
                            HostManagerInterface.getInstance().removeEmergencyContactsPreference();
                            SharedPreferences.Editor e = myPrefs.edit();
                            e.clear();
                            e.apply();
                            isNeedClearData = false;
                        }

                        // For a value whose fields are "12", a name and "5551234", ar[0] is "12"
                        // and ar[2] is "5551234", passed as the id and the number to match.
                        String[] ar = stringValues.split("\n");
                        if (ar != null && ar.length >= 3) {
                            Log.d(TAG, "data:" + ar[0]);
                            findContactIDs(ctx, prefGroupName, ar[0], ar[2]);
                        } else {
                            Log.d(TAG, "migrationData - split data was wrong");
                            // Returning here can leave the group already cleared and only partly
                            // refilled with entries migrated so far.
                            return false;
                        }
                    } else {
                        // If a new-style value comes first, nothing is cleared and the method
                        // stops at once.
                        Log.d(TAG, "migrationData - this data already migration.");
                        return false;
                    }
                }
            } else {
                Log.d(TAG, "migrationData - itr is null");
                return false;
            }
        } else {
            Log.d(TAG, "migrationData - map is null");
            return false;
        }
        } catch (NullPointerException e) {
            Log.d(TAG, e.toString());
        } catch (IndexOutOfBoundsException e) {
            Log.d(TAG, e.toString());
        }
        return true;
    }

    /*
     * Finds the phone data row whose number matches, first by contact id and
     * then by raw contact id, and stores its _id with its raw contact id.
     */
    public static String findContactIDs(Context ctx, String prefGroupName, String rawID, String normalizedNumber) {
        // Seeded with the input id, but each scanned row overwrites it, so the value returned on
        // no match depends on how many rows were read.
        String str_ID = rawID;
        String str_RawID;
        String str_displayName;
        String str_phoneNumber;
        Cursor cursor = null;
        Cursor _id_cursor = null;

        try {
            SharedPreferences myPrefs = ctx.getSharedPreferences(prefGroupName, Context.MODE_PRIVATE);
            SharedPreferences.Editor e = myPrefs.edit();

            // First pass treats the input as a contact id; the Phone view carries the raw contact
            // id and the contact's display name on each phone row.
            _id_cursor = ctx.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[] { rawID }, null);

            if (_id_cursor != null) {
                Log.d(TAG, rawID + "_ID - getCount() " + _id_cursor.getCount());

                while (_id_cursor.moveToNext()) {
                    str_ID = _id_cursor.getString(_id_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                    str_RawID = _id_cursor.getString(_id_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
                    str_displayName = _id_cursor.getString(_id_cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    str_phoneNumber = _id_cursor.getString(_id_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    Log.d(TAG, rawID + " - " + str_ID + " = " + str_displayName + " - " + str_phoneNumber);
                    // Exact string comparison, so "555-1234" does not match "5551234"; a null
                    // normalizedNumber throws a NullPointerException that is not caught here.
                    if (normalizedNumber.equals(str_phoneNumber)) {
                        Log.d(TAG, "FOUND(c/r/_) :  " + rawID + "-" + str_RawID + "-" + str_ID + " = " + str_displayName + " - " + str_phoneNumber);
                        // Writes the new-style entry, key phone-row _id and value raw contact id,
                        // into the group that migrationData has already cleared.
                        e.putString(str_ID, str_RawID);
                        e.apply();
                        HostManagerInterface.getInstance().saveEmergencyContactsPreference(str_ID, str_RawID, true);

                        return str_ID;
                    }
                }
            }

            // Second pass treats the same input as a raw contact id and matches on DATA1, which
            // holds the number for phone rows.
            cursor = ctx.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    null,
                    ContactsContract.RawContacts.Entity.RAW_CONTACT_ID + " = ? AND " + ContactsContract.RawContacts.Entity.MIMETYPE + "=?",
                    new String[] {
                            rawID, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                    }, null);

            if (cursor != null) {
                Log.d(TAG, "_ID - getCount() " + cursor.getCount());

                while (cursor.moveToNext()) {
                    str_ID = cursor.getString(cursor.getColumnIndex(ContactsContract.Data._ID));
                    str_displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                    str_phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));

                    if (normalizedNumber.equals(str_phoneNumber)) {
                        Log.d(TAG, "FOUND(r/_) :  " + rawID + "-" + str_ID + " = " + str_displayName + " - " + str_phoneNumber);
                        // Here the input id itself is stored as the raw contact id, since the rows
                        // were selected by it.
                        e.putString(str_ID, rawID);
                        e.apply();
                        HostManagerInterface.getInstance().saveEmergencyContactsPreference(str_ID, rawID, true);

                        return str_ID;
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }

            if(_id_cursor != null){
                _id_cursor.close();
            }
        }

        // Reached only without a match: returns the input id if no row was scanned, otherwise the
        // _id of the last row read from whichever cursor ran last.
        return str_ID;
    }

    /**
     * Returns the contact_id of the raw contact's last phone row, or "" when there is no such row,
     * unlike getRawContactID, which returns null in that case.
     */
    public static String getContactID(Context context, String rawContactID) {
        Log.i(TAG, "getContactID()");

        Cursor cursor = null;
        String contactID = "";
        try {
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    null,
                    "raw_contact_id = ? AND mimetype=?",
                    new String[] {
                            rawContactID, "vnd.android.cursor.item/phone_v2"
                    }, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    contactID = cursor.getString(cursor.getColumnIndex("contact_id"));
                    Log.d(TAG, "CONTACT_ID : " + contactID);
                }
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return contactID;
    }

    /**
     * The parameter is matched against the Data row _id, not a contact id; the result is the
     * raw_contact_id of that phone row, or null.
     */
    public static String getRawContactID(Context context, String contactID) {
        Log.i(TAG, "getRawContactID()");

        Cursor cursor = null;
        String rawContactID = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    null,
                    "_id = ? AND mimetype=?",
                    new String[] {
                            contactID, "vnd.android.cursor.item/phone_v2"
                    }, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    rawContactID = cursor.getString(cursor.getColumnIndex("raw_contact_id"));
                    Log.d(TAG, "RawCONTACT_ID : " + rawContactID);
                }
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return rawContactID;
    }
}
