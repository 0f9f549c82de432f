// Stand-in for the phone's contacts provider (authority com.android.contacts), which the host
// (Robolectric) does not have: the contacts kept on the phone, in SQLite tables named as the
// platform's are (contacts, raw_contacts, data with its mimetype ids), so the app's queries run with
// their own projection, selection (sub-selects included), arguments and order over what was added.
// A contacts app adds a contact as on a phone: a raw contact, then its data rows (name, phone
// number). Each raw contact gets a contact of its own; its display name and has_phone_number
// follow the data rows, and contact_last_updated_timestamp is the time of its last change. Item
// uris (contacts/<id>, data/<id>) pick their row, contacts/<id>/photo the contact's photo row;
// phone_lookup(_with_profile)/<number> answers the contacts with that phone number; emergency
// holds the phone numbers the contacts app marks as emergency contacts. update and delete change
// the rows they pick. Every change is announced on the raw contacts uri. The phone has no profile
// (its queries are empty).
// Under Robolectric a test installs it: Robolectric.setupContentProvider(ContactsProviderHost.class,
// ContactsContract.AUTHORITY).
package standin.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactsProviderHost extends ContentProvider {
    private static final String DATA_VIEW = "(SELECT data.*, mimetype, contact_id, contacts.display_name AS display_name,"
            + " contacts.display_name_alt AS display_name_alt, name_raw_contact_id, photo_id, photo_file_id,"
            + " contacts.starred AS starred, times_contacted FROM data JOIN mimetypes ON mimetypes._id = mimetype_id"
            + " JOIN raw_contacts ON raw_contacts._id = raw_contact_id JOIN contacts ON contacts._id = contact_id)";
    private static final String LOOKUP_VIEW = "(SELECT contact_id AS _id, display_name, data1 AS number, _id AS data_id FROM "
            + DATA_VIEW + ")";
    private static final String EMERGENCY_VIEW = "(SELECT contact_id AS _id, display_name, data1 AS number, default_emergency"
            + " FROM emergency JOIN " + DATA_VIEW + " AS phone ON phone._id = data_id)";

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                        + " display_name_alt TEXT, name_raw_contact_id INTEGER, photo_id INTEGER, photo_file_id INTEGER,"
                        + " starred INTEGER DEFAULT 0, times_contacted INTEGER DEFAULT 0, has_phone_number INTEGER DEFAULT 0,"
                        + " contact_last_updated_timestamp INTEGER)");
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                        + " display_name TEXT, display_name_alt TEXT, account_name TEXT, account_type TEXT,"
                        + " starred INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, creation_time INTEGER, aggregation_mode INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE mimetypes (_id INTEGER PRIMARY KEY AUTOINCREMENT, mimetype TEXT UNIQUE)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                        + " mimetype_id INTEGER, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0,"
                        + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT,"
                        + " data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT, data15 TEXT)");
                db.execSQL("CREATE TABLE emergency (_id INTEGER PRIMARY KEY AUTOINCREMENT, data_id INTEGER, default_emergency INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /**
     * What a uri names: {table or view, the rows its id or kind picks (or null), their arguments...};
     * null for the (empty) profile and others. contacts/<id>/photo is the contact's photo row;
     * phone_lookup/<number> the contacts with a phone number that is the same number.
     */
    private String[] target(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String kind = segments.isEmpty() ? "" : segments.get(0);
        String id = segments.size() > 1 && TextUtils.isDigitsOnly(segments.get(1)) ? segments.get(1) : null;
        if ("contacts".equals(kind) && id != null && segments.size() > 2 && "photo".equals(segments.get(2))) {
            return new String[] {DATA_VIEW, "contact_id = ? AND mimetype = ?", id, Photo.CONTENT_ITEM_TYPE};
        } else if ("contacts".equals(kind) || "raw_contacts".equals(kind)) {
            return id == null ? new String[] {kind, null} : new String[] {kind, "_id = ?", id};
        } else if ("data".equals(kind)) {
            if (segments.size() > 1 && "phones".equals(segments.get(1))) {
                return new String[] {DATA_VIEW, "mimetype = ?", Phone.CONTENT_ITEM_TYPE};
            }
            return id == null ? new String[] {DATA_VIEW, null} : new String[] {DATA_VIEW, "_id = ?", id};
        } else if ("emergency".equals(kind)) {
            return new String[] {EMERGENCY_VIEW, null};
        } else if (kind.startsWith("phone_lookup") && segments.size() > 1) {
            List<String> lookup = new ArrayList<>();
            lookup.add(LOOKUP_VIEW);
            lookup.add(null);
            try (Cursor c = mDb.query(DATA_VIEW, new String[] {"_id", "data1"}, "mimetype = ?",
                    new String[] {Phone.CONTENT_ITEM_TYPE}, null, null, null)) {
                while (c.moveToNext()) {
                    if (PhoneNumberUtils.compare(segments.get(1), c.getString(1))) {
                        lookup.add(c.getString(0));
                    }
                }
            }
            lookup.set(1, "data_id IN (" + TextUtils.join(",", Collections.nCopies(lookup.size() - 2, "?")) + ")");
            return lookup.toArray(new String[0]);
        }
        return null;
    }

    /** The uri's own rows and then the caller's selection, with their arguments in that order. */
    private static String where(String[] target, String selection) {
        if (target[1] == null || selection == null) {
            return target[1] == null ? selection : target[1];
        }
        return "(" + target[1] + ") AND (" + selection + ")";
    }

    private static String[] args(String[] target, String[] selectionArgs) {
        List<String> args = new ArrayList<>(Arrays.asList(target).subList(2, target.length));
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] target = target(uri);
        if (target == null) {
            return new MatrixCursor(projection == null ? new String[] {"_id"} : projection);
        }
        return mDb.query(target[0], projection, where(target, selection), args(target, selectionArgs), null, null, sortOrder,
                uri.getQueryParameter("limit"));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String kind = uri.getPathSegments().get(0);
        Uri inserted;
        if ("raw_contacts".equals(kind)) {
            long now = System.currentTimeMillis();
            ContentValues contact = new ContentValues();
            contact.put("contact_last_updated_timestamp", now);
            ContentValues raw = new ContentValues(values);
            raw.put("contact_id", mDb.insert("contacts", null, contact));
            raw.put("creation_time", now);
            inserted = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, mDb.insert("raw_contacts", null, raw));
        } else if ("data".equals(kind)) {
            String mimetype = values.getAsString("mimetype");
            ContentValues type = new ContentValues();
            type.put("mimetype", mimetype);
            mDb.insertWithOnConflict("mimetypes", null, type, SQLiteDatabase.CONFLICT_IGNORE);
            ContentValues data = new ContentValues(values);
            data.remove("mimetype");
            data.put("mimetype_id", mimetypeId(mimetype));
            inserted = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, mDb.insert("data", null, data));
            follow(values.getAsLong("raw_contact_id"));
        } else if ("emergency".equals(kind)) {
            // the contacts app marks a phone number (its data_id) as an emergency contact (default_emergency)
            inserted = ContentUris.withAppendedId(uri, mDb.insert("emergency", null, values));
        } else {
            return null;
        }
        getContext().getContentResolver().notifyChange(ContactsContract.RawContacts.CONTENT_URI, null);
        return inserted;
    }

    /** A raw contact's contact follows its data rows: display name, has_phone_number, time of the change. */
    private void follow(long rawContactId) {
        String id = String.valueOf(rawContactId);
        mDb.execSQL("UPDATE raw_contacts SET display_name = (SELECT data1 FROM data WHERE raw_contact_id = raw_contacts._id"
                + " AND mimetype_id = (SELECT _id FROM mimetypes WHERE mimetype = ?)) WHERE _id = ?",
                new Object[] {StructuredName.CONTENT_ITEM_TYPE, id});
        mDb.execSQL("UPDATE contacts SET display_name = (SELECT display_name FROM raw_contacts WHERE _id = ?), name_raw_contact_id = ?,"
                + " has_phone_number = EXISTS (SELECT 1 FROM data WHERE raw_contact_id = ?"
                + " AND mimetype_id = (SELECT _id FROM mimetypes WHERE mimetype = ?)), contact_last_updated_timestamp = ?"
                + " WHERE _id = (SELECT contact_id FROM raw_contacts WHERE _id = ?)",
                new Object[] {id, id, id, Phone.CONTENT_ITEM_TYPE, System.currentTimeMillis(), id});
    }

    private long mimetypeId(String mimetype) {
        try (Cursor c = mDb.query("mimetypes", new String[] {"_id"}, "mimetype = ?", new String[] {mimetype},
                null, null, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return change(uri, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return change(uri, null, selection, selectionArgs);
    }

    /** Updates (values) or deletes (null) the rows the uri and selection pick; data rows by their _id, then their contacts follow. */
    private int change(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] target = target(uri);
        int count = 0;
        if (target == null || EMERGENCY_VIEW.equals(target[0]) || LOOKUP_VIEW.equals(target[0])) {
            return 0;
        } else if (!DATA_VIEW.equals(target[0])) {
            count = values == null ? mDb.delete(target[0], where(target, selection), args(target, selectionArgs))
                    : mDb.update(target[0], values, where(target, selection), args(target, selectionArgs));
        } else {
            Map<String, Long> rows = new LinkedHashMap<>();
            try (Cursor c = mDb.query(DATA_VIEW, new String[] {"_id", "raw_contact_id"}, where(target, selection),
                    args(target, selectionArgs), null, null, null)) {
                while (c.moveToNext()) {
                    rows.put(c.getString(0), c.getLong(1));
                }
            }
            for (Map.Entry<String, Long> row : rows.entrySet()) {
                String[] id = {row.getKey()};
                count += values == null ? mDb.delete("data", "_id = ?", id) : mDb.update("data", values, "_id = ?", id);
                follow(row.getValue());
            }
        }
        getContext().getContentResolver().notifyChange(ContactsContract.RawContacts.CONTENT_URI, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
