/*
 * Inserts one raw contact and one phone data row for it through the content resolver, then reads
 * the row back through the data URI. The test expects that query to carry the raw contact's
 * display_name next to the data row's own data1. It then deletes only the raw contact and expects
 * the data table to be empty.
 */
package com.samsung.accessory.goproviders.sacontact.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local contacts copy gives data rows with their raw contact, and drops them with it. */
@RunWith(RobolectricTestRunner.class)
public class SAContactDBProviderTest {

    @Test
    public void dataRowsCarryTheirRawContactAndGoWithIt() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues raw = new ContentValues();
        // Values go in as strings, and the data row below links to this raw contact through the
        // same raw_contact_id of 5.
        raw.put("raw_contact_id", "5");
        raw.put("contact_id", "2");
        raw.put("display_name", "Ann Lee");
        resolver.insert(SAContactDBContract.RawContacts.CONTENT_URI, raw);
        ContentValues data = new ContentValues();
        data.put("raw_contact_id", "5");
        data.put("data_id", "9");
        data.put("mimetype", "vnd.android.cursor.item/phone_v2");
        data.put("data1", "0123");
        resolver.insert(SAContactDBContract.Data.CONTENT_URI, data);

        try (Cursor c = resolver.query(SAContactDBContract.Data.CONTENT_URI,
                SAContactDBContract.PROJECTION_VIEWDATA_FROM_SACOTNACTS, "raw_contact_id IN (5)", null, "raw_contact_id, data_id")) {
            // Only one row matches raw_contact_id 5, so the first row is the inserted data row.
            // The result of moveToFirst is not checked, so an empty cursor would fail at
            // getString.
            c.moveToFirst();
            assertEquals("Ann Lee", c.getString(c.getColumnIndexOrThrow("display_name")));
            assertEquals("0123", c.getString(c.getColumnIndexOrThrow("data1")));
        }

        // Only the raw contact is deleted here, so the zero count on the unfiltered data query
        // below shows that its data row went with it.
        resolver.delete(SAContactDBContract.RawContacts.CONTENT_URI, "raw_contact_id = ?", new String[] {"5"});
        try (Cursor c = resolver.query(SAContactDBContract.Data.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }
}
