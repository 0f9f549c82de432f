package com.samsung.android.hostmanager.pm.autoupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.samsung.android.hostmanager.pm.model.IWearableAppsCollection;
import com.samsung.android.hostmanager.pm.model.WGTApplication;
import com.samsung.android.hostmanager.pm.model.WearableAppsCollection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import standin.store.AppStoreServer;

/** H11: the update check asks the store (stand-in on loopback) and keeps the apps it may update. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTaskTest {
    /** What the store publishes: a newer weather app, the clock at the version the watch has. */
    private static final Map<String, String[]> CATALOGUE = new HashMap<>();
    static {
        CATALOGUE.put("com.example.watch.weather", new String[] {"2.0.1", "201"});
        CATALOGUE.put("com.example.watch.clock", new String[] {"1.0", "100"});
    }

    @Test
    public void updatableAppsComeBackFromTheStore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (AppStoreServer server = new AppStoreServer(CATALOGUE)) {
            context.getSharedPreferences(StoreServer.PREF_FILE, Context.MODE_PRIVATE).edit()
                    .putString(StoreServer.KEY_STORE_SERVER, server.baseUrl()).commit();

            IWearableAppsCollection pre = new WearableAppsCollection();
            IWearableAppsCollection post = new WearableAppsCollection();
            post.add(new WGTApplication("Weather", "com.example.watch.weather", "1.0.0", "100"));
            post.add(new WGTApplication("Clock", "com.example.watch.clock", "1.0", "100"));
            final IWearableAppsCollection[] result = new IWearableAppsCollection[1];
            final boolean[] done = new boolean[1];

            UpdateCheckTask task = new UpdateCheckTask();
            task.setListener((success, apps) -> {
                done[0] = success;
                result[0] = apps;
            });
            task.execute(pre, post);
            for (int i = 0; i < 200 && !done[0]; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertTrue(done[0]);
            assertEquals("/stub/gearAppUpdateCheck.as", server.lastPath);
            assertTrue(server.lastBody.contains("com.example.watch.weather"));
            assertNotNull(result[0]);
            assertEquals(1, result[0].size());
            assertEquals("2.0.1", result[0].get("com.example.watch.weather").getVersionName());
        }
    }
}
