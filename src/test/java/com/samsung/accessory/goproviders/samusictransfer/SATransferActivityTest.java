package com.samsung.accessory.goproviders.samusictransfer;

import static org.junit.Assert.assertNotNull;

import com.samsung.accessory.goproviders.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** G8: the transfer screen opens with its music part. */
@RunWith(RobolectricTestRunner.class)
public class SATransferActivityTest {

    @Test
    public void screenShowsTheMusicPart() {
        SATransferActivity activity = Robolectric.buildActivity(SATransferActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.music_fragment));
    }
}
