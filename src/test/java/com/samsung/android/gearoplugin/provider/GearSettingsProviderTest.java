/*
 * Checks the app's content provider through the application's ContentResolver, in two parts. One
 * part is the settings table, whose rows pair a keyField with a keyValue. The tests insert,
 * update, query, sort and delete those rows by key. The other part is files opened by name from
 * the app's files directory. Each file test writes the file directly, then opens it through the
 * provider. It compares the descriptor with the file on disk and checks that names that don't
 * exist and writes in read mode are refused.
 */
package com.samsung.android.gearoplugin.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/** The settings table and files of the app, reached through the manifest authority. */
@RunWith(RobolectricTestRunner.class)
public class GearSettingsProviderTest {
    /**
     * Every settings test inserts, selects and deletes rows through this one URI.
     */
    private final Uri settings = Uri.parse("content://com.samsung.android.gearpplugin/settings");

    /**
     * Looked up on each call from the Robolectric application, so every test uses the resolver
     * that Robolectric routes to the provider.
     */
    private ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void settingWrittenByKeyIsReadAndUpdated() {
        ContentValues values = new ContentValues();
        values.put("keyField", "wear_onoff");
        values.put("keyValue", "1");
        resolver().insert(settings, values);

        ContentValues update = new ContentValues();
        update.put("keyValue", "0");
        // update returns the number of rows it changed, so 1 means the selection "keyField=?" with
        // "wear_onoff" matched exactly the row inserted above.
        assertEquals(1, resolver().update(settings, update, "keyField=?", new String[]{"wear_onoff"}));

        // The query asks only for the keyValue column, so index 0 is that column, and it must now
        // read "0" instead of the inserted "1".
        try (Cursor c = resolver().query(settings, new String[]{"keyValue"}, "keyField=?", new String[]{"wear_onoff"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("0", c.getString(0));
        }
        // Deleting by the same key also asserts a count of 1, which shows the insert and update
        // left a single row, not a duplicate.
        assertEquals(1, resolver().delete(settings, "keyField=?", new String[]{"wear_onoff"}));
    }

    @Test
    public void openFileGivesFilesOfTheAppAndRefusesOthers() throws Exception {
        // The file is written straight into the app's files directory, so the provider only has to
        // map the URI's last segment to this file.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clocklist.xml");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("<items/>".getBytes("UTF-8"));
        }
        ParcelFileDescriptor pfd = resolver().openFileDescriptor(
                Uri.parse("content://com.samsung.android.gearpplugin/clocklist.xml"), "rw");
        // "<items/>" is 8 bytes in UTF-8, so the descriptor's stat size must be 8, the same as the
        // file, if it points at this file.
        assertEquals(file.length(), pfd.getStatSize());
        try {
            // No missing.xml exists, so openFileDescriptor must throw FileNotFoundException; if it
            // returns, the next line fails the test.
            resolver().openFileDescriptor(Uri.parse("content://com.samsung.android.gearpplugin/missing.xml"), "r");
            throw new AssertionError("a missing file must not open");
        } catch (FileNotFoundException expected) {
            // refused
        }
    }

    @Test
    public void fileOpenedForReadingCannotBeWritten() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "wapplist.xml");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("<items/>".getBytes("UTF-8"));
        }
        try (ParcelFileDescriptor pfd = resolver().openFileDescriptor(
                Uri.parse("content://com.samsung.android.gearpplugin/wapplist.xml"), "r")) {
            // A descriptor opened with "r" is read-only, so writing a single byte through it must
            // raise an IOException, which the catch below accepts.
            new FileOutputStream(pfd.getFileDescriptor()).write('x');
            throw new AssertionError("a file opened with \"r\" must not be writable");
        } catch (IOException expected) {
            // read only
        }
        // The length is still 8, the size of "<items/>", so the refused write added nothing to the
        // file.
        assertEquals(8, file.length());
    }

    @Test
    public void settingsComeBackInTheRequestedOrder() {
        for (String key : new String[]{"a_key", "b_key"}) {
            ContentValues values = new ContentValues();
            values.put("keyField", key);
            values.put("keyValue", "sorted");
            resolver().insert(settings, values);
        }
        // Both rows have keyValue "sorted", and "keyField DESC" orders "b_key" before "a_key", so
        // the first row must be "b_key"; with no sorting, insertion order would put "a_key" first.
        try (Cursor c = resolver().query(settings, new String[]{"keyField"}, "keyValue=?", new String[]{"sorted"}, "keyField DESC")) {
            assertTrue(c.moveToFirst());
            assertEquals("b_key", c.getString(0));
        }
    }
}
