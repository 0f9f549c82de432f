/*
 * Builds a NotificationUnit whose last argument is a JSON string of content fields and an image
 * list. updateSNotiFromJson then fills the unit's getters from that string. The stored JSON is
 * parsed again and handed to SANotificationServiceRichProvider.retrieveImageUris, which must find
 * exactly the one image URI.
 */
package com.samsung.accessory.goproviders.sanotificationservice.others;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.samsung.accessory.goproviders.sanotificationservice.SANotificationServiceRichProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A stored notification is rebuilt from its JSON bundle; its image URIs are found in it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationUnitTest {
    /**
     * Only the parsed Uri is compared, so the string needs only to round-trip through Uri.parse.
     */
    private static final String IMAGE = "content://com.samsung.accessory.goproviders.sanotificationservice.panel_notification/image/5";

    @Test
    public void storedBundleFillsTheNotificationBack() throws Exception {
        NotificationUnit unit = new NotificationUnit(3, 11, "com.example.chat", 1000L, "l1", "l2", "tag", 0, 5,
                new JSONObject().put("CONTENT_TITLE", "Ann").put("CONTENT_TEXT", "Hi").put("NOTI_GROUP_KEY", "g")
                        .put("NOTIFICATION_ALL_IMAGE_LIST", new org.json.JSONArray().put(IMAGE)).toString());
        NotificationUnit.updateSNotiFromJson(unit);
        assertEquals("Ann", unit.getContentTitle());
        assertEquals("Hi", unit.getContentText());
        assertEquals("g", unit.getGroupKey());
        assertEquals(Uri.parse(IMAGE), unit.getAllImageUris().get(0));

        List<Uri> uris = new ArrayList<Uri>();
        // The list starts empty, so a size of 1 means one URI was collected for the single entry
        // in NOTIFICATION_ALL_IMAGE_LIST.
        SANotificationServiceRichProvider.retrieveImageUris(new JSONObject(unit.getJsonString()), uris, true);
        assertEquals(1, uris.size());
    }
}
