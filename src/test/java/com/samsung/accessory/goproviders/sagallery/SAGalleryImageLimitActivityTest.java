/*
 * Opens the transfer screen and turns on image auto sync. It checks that the picture limit row
 * shows 100 and is visible, then taps it and expects the limit screen to be started. That screen
 * is built from the captured intent and its 50 option is tapped. The limit read back from the
 * shared preferences must then be 50.
 */
package com.samsung.accessory.goproviders.sagallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.sagallery.data.SAGallerySettings;
import com.samsung.accessory.goproviders.samusictransfer.SATransferActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** With auto sync turned on, the picture limit row opens the limit screen, whose choice is kept. */
@RunWith(RobolectricTestRunner.class)
public class SAGalleryImageLimitActivityTest {

    @Test
    public void chosenLimitIsSaved() {
        SATransferActivity transfer = Robolectric.buildActivity(SATransferActivity.class).setup().get();
        // Auto sync is turned on first, and only then is the limit row's summary expected to show
        // 100 with a nonzero height.
        transfer.findViewById(R.id.enable_image_autosync).performClick();
        TextView limit = transfer.findViewById(R.id.image_limit).findViewById(R.id.summary);
        assertEquals("100", limit.getText().toString());
        assertTrue(limit.isShown() && limit.getHeight() > 0);
        transfer.findViewById(R.id.image_limit).performClick();

        Intent opened = shadowOf(transfer).getNextStartedActivity();
        assertEquals(SAGalleryImageLimitActivity.class.getName(), opened.getComponent().getClassName());
        // The limit screen is built from the intent the transfer screen started, so it receives
        // whatever extras that intent carries.
        SAGalleryImageLimitActivity activity = Robolectric.buildActivity(SAGalleryImageLimitActivity.class, opened).setup().get();
        CheckedTextView fifty = activity.findViewById(R.id.photos_limit_50);
        assertNotNull(fifty.getCheckMarkDrawable());
        assertTrue(fifty.getText().toString(), fifty.getText().toString().contains("50"));
        fifty.performClick();
        assertTrue(fifty.isChecked());
        // A fresh settings object read from the named preferences shows that the choice was
        // written, not only checked on screen.
        assertEquals(50, SAGallerySettings.getAlbumSettings(activity.getSharedPreferences(
                "SAGalleryTransferPreference", Context.MODE_PRIVATE)).getImageLimitNumber());
    }
}
