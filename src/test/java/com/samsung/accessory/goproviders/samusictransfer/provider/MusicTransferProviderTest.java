/*
 * Round-trips one row through the music transfer content provider using the application's
 * ContentResolver. It inserts at MusicTransfer.CONTENT_URI, reads the title column back, then
 * deletes everything.
 */
package com.samsung.accessory.goproviders.samusictransfer.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tracks chosen for the watch are kept, read and cleared through the provider. */
@RunWith(RobolectricTestRunner.class)
public class MusicTransferProviderTest {

    @Test
    public void chosenTracksAreKeptAndCleared() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("source_id", "42");
        values.put("title", "Song");
        values.put("album_id", "7");
        values.put("status", "0");
        // Every value goes in as a string, including the numeric-looking ids and status.
        Uri row = resolver.insert(MusicContents.MusicTransfer.CONTENT_URI, values);
        assertNotNull(row);

        // The projection holds only title, so column 0 is that title; try-with-resources closes
        // the cursor before the delete.
        try (Cursor cursor = resolver.query(MusicContents.MusicTransfer.CONTENT_URI, new String[] {"title"}, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Song", cursor.getString(0));
        }
        // A delete with no selection removes every row; the count of 1 holds because each
        // Robolectric test starts a fresh application with an empty table.
        assertEquals(1, resolver.delete(MusicContents.MusicTransfer.CONTENT_URI, null, null));
    }
}
