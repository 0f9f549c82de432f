/*
 * Reads gallery settings from the SAGalleryTransferPreference shared preferences, changes them,
 * and reads them again through getAlbumSettings to check what was written. Enabled albums survive
 * a reread, and pruning keeps only the album ids in the given set. A fresh settings object has the
 * default image limit and the first-after-install flag set. A second readTransactionId, taken
 * through a new settings object, is one more than the first.
 */
package com.samsung.accessory.goproviders.sagallery.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

/** The albums chosen for auto sync, the image limit and the transfer ids. */
@RunWith(RobolectricTestRunner.class)
public class SAGallerySettingsTest {

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SAGalleryTransferPreference", Context.MODE_PRIVATE);
    }

    @Test
    public void enabledAlbumsSurviveRereadAndObsoleteOnesArePruned() {
        SAGallerySettings settings = SAGallerySettings.getAlbumSettings(prefs());
        settings.setAlbumEnabled("SAGalleryLocalAlbum:1", true);
        settings.setAlbumEnabled("SAGalleryLocalAlbum:2", true);

        SAGallerySettings reread = SAGallerySettings.getAlbumSettings(prefs());
        assertEquals(2, reread.getEnabledAlbumCount());
        // Only album 2 is in the kept set, so album 1 is expected to read as disabled after
        // pruning.
        reread.pruneObsoleteSettings(new HashSet<String>(Arrays.asList("SAGalleryLocalAlbum:2")));

        SAGallerySettings pruned = SAGallerySettings.getAlbumSettings(prefs());
        assertFalse(pruned.isAlbumEnabled("SAGalleryLocalAlbum:1"));
        assertTrue(pruned.isAlbumEnabled("SAGalleryLocalAlbum:2"));
    }

    @Test
    public void defaultsAndTransactionIds() {
        SAGallerySettings settings = SAGallerySettings.getAlbumSettings(prefs());
        assertEquals(SAGallerySettings.DEFAULT_IMAGE_LIMIT, settings.getImageLimitNumber());
        assertTrue(settings.readIsFirstAfterInstallLocked());
        int first = settings.readTransactionId();
        // The second id comes from a new settings object, so the increment must have been stored
        // in the preferences, not only held in memory.
        assertEquals(first + 1, SAGallerySettings.getAlbumSettings(prefs()).readTransactionId());
    }
}
