package com.samsung.accessory.goproviders.sacontact.setting;

import static org.junit.Assert.assertNotNull;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** G3: the contacts storage setting screen opens with its list of storage locations. */
@RunWith(RobolectricTestRunner.class)
public class SAContactsSettingActivityTest {

    @Test
    public void screenShowsTheStorageList() {
        SAContactsSettingActivity activity = Robolectric.buildActivity(SAContactsSettingActivity.class).setup().get();
        assertNotNull((ListView) activity.findViewById(android.R.id.list));
    }
}
