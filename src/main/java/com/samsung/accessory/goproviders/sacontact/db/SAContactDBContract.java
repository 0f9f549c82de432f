package com.samsung.accessory.goproviders.sacontact.db;

import android.net.Uri;

/**
 * The local copy of the phone's contacts that the watch was last synced with
 * ("com.samsung.GearP.sacontacts"): a raw_contact table and a data table whose rows carry their raw
 * contact's columns, so that they can be compared with the Contacts provider's data view.
 */
public final class SAContactDBContract {
    public static final String AUTHORITY = "com.samsung.GearP.sacontacts";
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    private SAContactDBContract() {
    }

    public static final class RawContacts {
        public static final String TABLE = "raw_contact";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE);
    }

    public static final class Data {
        public static final String TABLE = "data";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE);
    }

    /** Columns of the local raw_contact table. */
    public static final String[] RAW_CONTACT_COLUMNS = {
            "raw_contact_id", "contact_id", "display_name", "display_name_alt", "name_raw_contact_id",
            "photo_id", "photo_file_id", "starred", "contact_last_updated_timestamp"
    };

    /** Columns of the local data table. */
    public static final String[] DATA_COLUMNS = {
            "raw_contact_id", "data_id", "data_version", "mimetype", "is_primary", "is_super_primary",
            "data1", "data2", "data3", "data4", "data5", "data6", "data7", "data8", "data9", "data10",
            "data11", "data12", "data13", "data14", "data15"
    };

    public static final String[] PROJECTION_RAW_CONTACTS = {
            "raw_contact_id", "contact_id", "display_name", "contact_last_updated_timestamp"
    };

    public static final String[] PROJECTION_DATA = {
            "mimetype", "raw_contact_id", "starred", "is_primary", "is_super_primary",
            "data1", "data2", "data3", "data4", "data5", "data6", "data7", "data8", "data9", "data15",
            "contact_id", "photo_id", "name_raw_contact_id"
    };

    /** Of ContactsContract.Contacts: the contact and when it was last updated. */
    public static final String[] PROJECTION_CONTACTS_FROM_CONTACTSDB = {
            "_id", "contact_last_updated_timestamp"
    };

    /** Of ContactsContract.Data: each data row with the columns of its raw contact. */
    public static final String[] PROJECTION_VIEWDATA_FROM_CONTACTSDB = {
            "_id", "raw_contact_id", "contact_id", "display_name", "display_name_alt", "name_raw_contact_id",
            "photo_id", "photo_file_id", "starred", "mimetype", "is_primary", "is_super_primary",
            "data1", "data2", "data3", "data4", "data5", "data6", "data7", "data8", "data9", "data10",
            "data11", "data12", "data13", "data14", "data15"
    };

    /** Of the local data table, the same columns under the local names. */
    public static final String[] PROJECTION_VIEWDATA_FROM_SACOTNACTS = {
            "data_id", "raw_contact_id", "contact_id", "display_name", "display_name_alt", "name_raw_contact_id",
            "photo_id", "photo_file_id", "starred", "mimetype", "is_primary", "is_super_primary",
            "data1", "data2", "data3", "data4", "data5", "data6", "data7", "data8", "data9", "data10",
            "data11", "data12", "data13", "data14", "data15"
    };

    /** Of the local data table: the photo rows with their versions. */
    public static final String[] PROJECTION_PHOTO_DATA_FROM_SACOTNACTS = {
            "raw_contact_id", "data_id", "data_version", "mimetype", "data15"
    };

    /** The columns the two data cursors are joined on, in their sort order. */
    public static final String[] PROJECTION_DATA_COMPARE_FROM_COTNACTS = {"raw_contact_id", "_id"};
    public static final String[] PROJECTION_DATA_COMPARE_FROM_SACOTNACTS = {"raw_contact_id", "data_id"};
}
