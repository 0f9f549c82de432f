// Stand-in for the phone's contacts provider (authority com.android.contacts), which the host
// (Robolectric) does not have: the contacts kept on the phone, in SQLite tables named as the
// platform's are (contacts, raw_contacts, data with its mimetype ids), so the app's queries run with
// their own projection, selection (sub-selects included), arguments and order over what was added.
// A contacts app adds a contact as on a phone: a raw contact, then its data rows (name, phone
// number). Each raw contact gets a contact of its own; its display name and has_phone_number
// follow the data rows, and contact_last_updated_timestamp is the time of its last change. Every
// change is announced on the raw contacts uri. The phone has no profile (its queries are empty).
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

public class ContactsProviderHost extends ContentProvider {
    private static final String DATA_VIEW = "(SELECT data.*, mimetype, contact_id, contacts.display_name AS display_name,"
            + " contacts.display_name_alt AS display_name_alt, name_raw_contact_id, photo_id, photo_file_id,"
            + " contacts.starred AS starred, times_contacted FROM data JOIN mimetypes ON mimetypes._id = mimetype_id"
            + " JOIN raw_contacts ON raw_contacts._id = raw_contact_id JOIN contacts ON contacts._id = contact_id)";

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
                        + " starred INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, creation_time INTEGER)");
                db.execSQL("CREATE TABLE mimetypes (_id INTEGER PRIMARY KEY AUTOINCREMENT, mimetype TEXT UNIQUE)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                        + " mimetype_id INTEGER, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0,"
                        + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT,"
                        + " data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT, data15 TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /** The table or view a uri names: contacts, raw_contacts, data; null for the (empty) profile and others. */
    private static String table(Uri uri) {
        String path = uri.getPath();
        if (path.startsWith("/contacts")) {
            return "contacts";
        } else if (path.startsWith("/raw_contacts")) {
            return "raw_contacts";
        } else if (path.startsWith("/data")) {
            return DATA_VIEW;
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (table == null) {
            return new MatrixCursor(projection == null ? new String[] {"_id"} : projection);
        }
        return mDb.query(table, projection, selection, selectionArgs, null, null, sortOrder,
                uri.getQueryParameter("limit"));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long now = System.currentTimeMillis();
        long rawContactId;
        Uri inserted;
        if ("raw_contacts".equals(table(uri))) {
            ContentValues contact = new ContentValues();
            contact.put("contact_last_updated_timestamp", now);
            ContentValues raw = new ContentValues(values);
            raw.put("contact_id", mDb.insert("contacts", null, contact));
            raw.put("creation_time", now);
            rawContactId = mDb.insert("raw_contacts", null, raw);
            inserted = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawContactId);
        } else if ("/data".equals(uri.getPath())) {
            String mimetype = values.getAsString("mimetype");
            ContentValues type = new ContentValues();
            type.put("mimetype", mimetype);
            mDb.insertWithOnConflict("mimetypes", null, type, SQLiteDatabase.CONFLICT_IGNORE);
            ContentValues data = new ContentValues(values);
            data.remove("mimetype");
            data.put("mimetype_id", mimetypeId(mimetype));
            rawContactId = values.getAsLong("raw_contact_id");
            inserted = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, mDb.insert("data", null, data));
            if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
                ContentValues name = new ContentValues();
                name.put("display_name", values.getAsString("data1"));
                mDb.update("raw_contacts", name, "_id = ?", new String[] {String.valueOf(rawContactId)});
                name.put("name_raw_contact_id", rawContactId);
                mDb.update("contacts", name, "_id = (SELECT contact_id FROM raw_contacts WHERE _id = ?)",
                        new String[] {String.valueOf(rawContactId)});
            } else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                mDb.execSQL("UPDATE contacts SET has_phone_number = 1 WHERE _id = (SELECT contact_id FROM raw_contacts WHERE _id = ?)",
                        new Object[] {rawContactId});
            }
            mDb.execSQL("UPDATE contacts SET contact_last_updated_timestamp = ? WHERE _id = (SELECT contact_id FROM raw_contacts WHERE _id = ?)",
                    new Object[] {now, rawContactId});
        } else {
            return null;
        }
        getContext().getContentResolver().notifyChange(ContactsContract.RawContacts.CONTENT_URI, null);
        return inserted;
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
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
