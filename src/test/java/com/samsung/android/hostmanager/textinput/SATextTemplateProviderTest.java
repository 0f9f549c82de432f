/*
 * Tests the quick-reply template providers and how their rows become the message sent to the
 * watch. Templates are created in a provider's database, queried with its PROJECTION and turned
 * into JSON. One test goes through a paired watch and checks that text templates and call-reject
 * templates arrive in separate record arrays of one message. Each test first clears the providers
 * with delete(null, null, null), so rows left by other tests do not count.
 */
package com.samsung.android.hostmanager.textinput;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.activity.PairedWatch;
import com.samsung.android.hostmanager.textinput.datamodel.SATextTemplateJSonTableModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Quick replies kept in the template database and sent to the watch as one table. */
@RunWith(RobolectricTestRunner.class)
public class SATextTemplateProviderTest {

    @Test
    public void templatesGoToTheWatchAsRecordsOfTheSyncMessage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SATextTemplateProvider provider = new SATextTemplateProvider(context);
        provider.delete(null, null, null);
        provider.createTemplate("On my way", 2);
        provider.createTemplate("Call you later");

        Cursor cursor = provider.query(null, SATextTemplateProvider.PROJECTION, null, null, "time DESC");
        JSONObject json = new SATextTemplateJSonTableModel(cursor).toJSON();

        assertEquals("mgr_text_template_db_sync_req", json.getString("msgId"));
        JSONArray records = json.getJSONArray("records");
        assertEquals(2, records.length());
        // The row is picked by its body, so the check does not depend on the order the query
        // returns.
        JSONObject user = records.getJSONObject(0).getString("body").equals("Call you later")
                ? records.getJSONObject(0) : records.getJSONObject(1);
        // The template created without a second argument is expected to carry checked -1.
        assertEquals(-1, user.getInt("checked"));
    }

    @Test
    public void eachTableReachesTheWatchInItsOwnRecords() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PairedWatch watch = PairedWatch.connect(app);
        SATextTemplateProvider texts = new SATextTemplateProvider(app);
        texts.delete(null, null, null);
        texts.createTemplate("On my way");
        SACallRejectTemplateProvider rejects = new SACallRejectTemplateProvider(app);
        rejects.delete(null, null, null);
        rejects.createTemplate("emoticon_smile");

        // One call is expected to send both tables to the paired watch at its address.
        HostManagerInterface.getInstance().sendMessageListToWMS(PairedWatch.ADDRESS, 0);

        JSONObject sent = watch.received("mgr_text_template_db_sync_req").get(0);
        assertEquals("On my way", sent.getJSONArray("records").getJSONObject(0).getString("body"));
        // The stored call-reject key must arrive as the character of code point 0x1F603.
        // Character.toChars builds it because it needs two UTF-16 chars.
        assertEquals(new String(Character.toChars(0x1F603)),
                sent.getJSONArray("records_callreject").getJSONObject(0).getString("body"));
    }

    @Test
    public void deletingByCursorPositionRemovesThatRow() {
        Context context = RuntimeEnvironment.getApplication();
        SATextTemplateProvider provider = new SATextTemplateProvider(context);
        provider.delete(null, null, null);
        provider.createTemplate("first", 0);
        provider.createTemplate("second", 1);
        Cursor cursor = provider.query(null, SATextTemplateProvider.PROJECTION, null, null, null);
        // deleteTemplate removes the row at cursor position 0, expected to be "first". The cursor
        // is closed before querying again.
        provider.deleteTemplate(cursor, 0);
        cursor.close();

        // try-with-resources closes the second cursor even when an assertion fails.
        try (Cursor left = provider.query(null, SATextTemplateProvider.PROJECTION, null, null, null)) {
            assertEquals(1, left.getCount());
            left.moveToFirst();
            assertEquals("second", left.getString(SATextTemplateProvider.KEY_BODY_INDEX));
        }
    }
}
