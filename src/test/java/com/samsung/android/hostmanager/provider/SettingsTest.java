/*
 * Tests the Settings.System helper in this package; Settings is not imported, so it is this
 * package's class. One test writes values, reads them back and sees a content observer called. The
 * other checks defaults for a missing or non-numeric key, and the exception thrown by the read
 * that takes no default.
 */
package com.samsung.android.hostmanager.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The plugin settings the host manager keeps (FOTA state, connected wearable) in the settings provider. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valueWrittenIsReadBackAndObserversAreTold() {
        // A one-element array, because the anonymous observer cannot assign a captured local
        // variable.
        final boolean[] changed = {false};
        // The observer's handler is on the main looper, so onChange only runs when that looper is
        // idled below.
        context.getContentResolver().registerContentObserver(Settings.System.getUriFor("connected_wearable"), true,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange) {
                        changed[0] = true;
                    }
                });

        assertTrue(Settings.System.putString(context, "connected_wearable", "Galaxy Watch"));
        assertTrue(Settings.System.putInt(context, "wmanager_eula_agree", 0));
        // A second write to the same key, so the read must return the latest value.
        assertTrue(Settings.System.putString(context, "connected_wearable", "Gear S3"));
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Gear S3", Settings.System.getString(context, "connected_wearable", null));
        assertEquals(0, Settings.System.getInt(context, "wmanager_eula_agree", 5));
        assertTrue(changed[0]);
    }

    @Test
    public void missingValueGivesDefaultOrSettingNotFound() {
        // A missing key gives back the default passed in.
        assertEquals(7, Settings.System.getInt(context, "no_such_setting", 7));
        assertEquals("x", Settings.System.getString(context, "no_such_setting", "x"));
        try {
            // This read takes no default, so a missing key must throw.
            Settings.System.getString(context, "no_such_setting");
            fail("expected SettingNotFoundException");
        } catch (Settings.SettingNotFoundException e) {
            assertFalse(e.getMessage().isEmpty());
        }
        Settings.System.putString(context, "not_a_number", "abc");
        // A value that does not parse as a number gives the default instead of throwing.
        assertEquals(3, Settings.System.getInt(context, "not_a_number", 3));
    }
}
