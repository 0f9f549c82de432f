package com.samsung.accessory.goproviders.sagallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CheckedTextView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.sagallery.data.SAGallerySettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** G6: the limit screen names each limit by its number, and picking one keeps it in the gallery settings. */
@RunWith(RobolectricTestRunner.class)
public class SAGalleryImageLimitActivityTest {

    @Test
    public void chosenLimitIsSaved() {
        SAGalleryImageLimitActivity activity = Robolectric.buildActivity(SAGalleryImageLimitActivity.class).setup().get();
        CheckedTextView fifty = activity.findViewById(R.id.photos_limit_50);
        assertTrue(fifty.getText().toString(), fifty.getText().toString().contains("50"));
        fifty.performClick();
        assertEquals(50, SAGallerySettings.getAlbumSettings(activity.getSharedPreferences(
                "SAGalleryTransferPreference", Context.MODE_PRIVATE)).getImageLimitNumber());
    }
}
