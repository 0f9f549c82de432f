package com.samsung.accessory.goproviders.sagallery;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.sagallery.data.SAGallerySettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** G6: picking a photo limit on the limit screen keeps it in the gallery settings. */
@RunWith(RobolectricTestRunner.class)
public class SAGalleryImageLimitActivityTest {

    @Test
    public void chosenLimitIsSaved() {
        SAGalleryImageLimitActivity activity = Robolectric.buildActivity(SAGalleryImageLimitActivity.class).setup().get();
        activity.findViewById(R.id.photos_limit_50).performClick();
        assertEquals(50, SAGallerySettings.getAlbumSettings(activity.getSharedPreferences(
                "SAGalleryTransferPreference", Context.MODE_PRIVATE)).getImageLimitNumber());
    }
}
