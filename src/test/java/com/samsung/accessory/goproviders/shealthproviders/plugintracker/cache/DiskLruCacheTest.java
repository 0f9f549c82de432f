/*
 * Two cache checks. In the first, DiskLruCache keeps an action message as a raw JSON string under
 * its key, getActionMsg parses it back into an ActionMessage, and clearCache drops it. In the
 * second, ExpirableLruCache misses as soon as the clock moves past an entry's lifetime.
 */
package com.samsung.accessory.goproviders.shealthproviders.plugintracker.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import com.google.gson.Gson;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.ActionMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The summary viewer's caches keep the tile's action message, and forget it. */
@RunWith(RobolectricTestRunner.class)
public class DiskLruCacheTest {

    @Test
    public void actionMessageRoundTripsThroughTheDiskCache() throws Exception {
        File dir = Files.createTempDirectory("summary").toFile();
        // The directory is new and empty, with a size limit of 1 MiB.
        DiskLruCache cache = DiskLruCache.open(dir, 1024 * 1024);
        String json = "{\"action_message_type\":\"com.samsung.health.REQ_ACTION_MESSAGE\","
                + "\"action_message_feature\":\"tileViewer\",\"data\":{\"summary_data\":[{\"id\":\"day1\","
                + "\"sum_calorie\":320,\"steps\":{\"steps\":4200,\"goal\":6000}}]}}";
        // The string is stored as is and only parsed when it is read back.
        cache.putActionMsg("day1", json);

        ActionMessage msg = cache.getActionMsg(RuntimeEnvironment.getApplication(), "day1");
        assertEquals("tileViewer", msg.getAction_message_feature());
        assertEquals(Integer.valueOf(4200), msg.getData().summary_data[0].steps.steps);
        // Parsing the same JSON with Gson directly checks the id mapping apart from the cache.
        assertEquals("day1", new Gson().fromJson(json, ActionMessage.class).getData().summary_data[0].getId());

        cache.clearCache();
        // After clearing, a lookup returns null instead of throwing.
        assertNull(cache.getActionMsg(RuntimeEnvironment.getApplication(), "day1"));
    }

    @Test
    public void memoryCacheEntriesExpire() {
        // Capacity 2 and a lifetime of 0 ms, so any entry is stale once time moves at all.
        ExpirableLruCache<String, String> cache = new ExpirableLruCache<String, String>(2, 0L);
        cache.put("k", "v");
        // The test depends on the cache reading a clock that Robolectric's shadow clock moves;
        // without the 5 ms step the entry could still be found.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(5));
        assertNull(cache.get("k"));
    }
}
