package com.samsung.android.hostmanager.setting;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.samsung.android.hostmanager.service.HostManager;
import com.samsung.android.hostmanager.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** H7: a Do Not Disturb change on a Samsung phone is time-stamped for the next sync with the watch. */
@RunWith(RobolectricTestRunner.class)
public class DoNotDisturbObserverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String lastModified() {
        return PrefUtils.getPreferenceWithFilename(app, null, "bnr_hm_shared_preference", "lastModified");
    }

    @Test
    public void phoneDoNotDisturbChangeIsTimeStamped() {
        ShadowBuild.setManufacturer("samsung");
        Robolectric.buildService(HostManager.class).create();
        long before = System.currentTimeMillis() / 1000;

        app.getContentResolver().notifyChange(Settings.Global.getUriFor("zen_mode_config_etag"), null);

        assertTrue(Long.parseLong(lastModified()) >= before);
    }

    @Test
    public void otherPhonesDoNotWatchDoNotDisturb() {
        Robolectric.buildService(HostManager.class).create();
        app.getContentResolver().notifyChange(Settings.Global.getUriFor("zen_mode_config_etag"), null);
        assertNull(lastModified());
    }
}
