/*
 * Runs the email settings and signature activities under Robolectric and drives the email agent
 * with a simulated watch. EmailApp plays the email app's content provider on an in-memory SQLite
 * database. It is registered under the email provider authority only in the watch test, so the
 * settings test sees no account. setUp fixes the device maker and the XML parser before each test,
 * and tearDown undoes the parser choice and the watch. exchange sends one request and polls the
 * packets the app returns. find and mails pick replies out of that list by msgId.
 */
package com.samsung.accessory.saproviders.saemail.setting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.accessory.saproviders.R;
import com.samsung.accessory.saproviders.saemail.backend.SAEmailPreferences;
import com.samsung.android.sdk.accessory.AgentThreads;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

/**
 * The email settings screen lists the accounts; the signature screen stores the signature; the
 * watch gets the email app's accounts and mails.
 */
@RunWith(RobolectricTestRunner.class)
public class SAEmailSettingActivityTest {
    /**
     * Agent path of the email link, used by the connection and by every send and sent lookup in
     * exchange.
     */
    private static final String AGENT = "/accessory/email";
    /**
     * The JAXP DocumentBuilderFactory lookup reads this system property first, so setting it picks
     * the parser class. Clearing it afterwards gives later tests the default parser again.
     */
    private static final String DOM_FACTORY = "javax.xml.parsers.DocumentBuilderFactory";

    /**
     * The email app's provider, its tables in SQLite (each path names its table): two IMAP accounts
     * with an inbox each, three mails of the last hour with their bodies, no policies, VIPs or
     * attachments.
     */
    public static class EmailApp extends ContentProvider {
        /**
         * Filled in onCreate and then only read by query. insert, delete and update change nothing
         * and return null or 0.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path makes an in-memory database, so each provider instance starts from
            // exactly these rows and nothing is kept between tests.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE Account (_id INTEGER PRIMARY KEY, displayName TEXT, emailAddress TEXT,"
                    + " hostAuthKeyRecv INTEGER, emailSize INTEGER, flags INTEGER, ringtoneUri TEXT)");
            db.execSQL("CREATE TABLE HostAuth (_id INTEGER PRIMARY KEY, protocol TEXT)");
            db.execSQL("CREATE TABLE Mailbox (_id INTEGER PRIMARY KEY, accountKey INTEGER, type INTEGER)");
            db.execSQL("CREATE TABLE Message (_id INTEGER PRIMARY KEY, accountKey INTEGER, mailboxKey INTEGER,"
                    + " subject TEXT, toList TEXT, fromList TEXT, ccList TEXT, snippet TEXT, timeStamp INTEGER,"
                    + " messageType INTEGER, flagRead INTEGER, flagStatus INTEGER, flagFavorite INTEGER,"
                    + " IRMLicenseFlag INTEGER, flagLoaded INTEGER)");
            db.execSQL("CREATE TABLE Body (_id INTEGER PRIMARY KEY, messageKey INTEGER, textContent TEXT, htmlContent TEXT)");
            db.execSQL("CREATE TABLE Policies (account_id INTEGER, name TEXT, value TEXT)");
            db.execSQL("CREATE TABLE Viplist (_id INTEGER PRIMARY KEY, EmailAddress TEXT, DisplayName TEXT)");
            db.execSQL("CREATE TABLE Attachment (_id INTEGER PRIMARY KEY, fileName TEXT, mimeType TEXT, size INTEGER,"
                    + " messageKey INTEGER, isInline INTEGER, contentUri TEXT, contentId TEXT)");
            // Both accounts have size 51200 and flags 0. Their HostAuth rows 1 and 2 say imap, and
            // each has one mailbox of type 0, ids 11 and 21.
            db.execSQL("INSERT INTO Account VALUES (1, 'Work', 'ann@work.example', 1, 51200, 0, NULL),"
                    + " (2, 'Home', 'ann@home.example', 2, 51200, 0, NULL)");
            db.execSQL("INSERT INTO HostAuth VALUES (1, 'imap'), (2, 'imap')");
            db.execSQL("INSERT INTO Mailbox VALUES (11, 1, 0), (21, 2, 0)");
            // Mails 101, 102 and 201 get an hour ago plus 0, 1 and 2 minutes, bound in order to
            // the three placeholders. 102 is a minute newer than 101, matching the
            // Lunch-before-Budget order the watch test expects.
            long hourAgo = System.currentTimeMillis() - 3600000L;
            db.execSQL("INSERT INTO Message VALUES"
                    + " (101, 1, 11, 'Budget', 'ann@work.example', 'bob@work.example', '', 'Figures', ?, 0, 0, 0, 0, 0, 1),"
                    + " (102, 1, 11, 'Lunch', 'ann@work.example', 'cy@work.example', '', 'At noon?', ?, 0, 1, 0, 0, 0, 1),"
                    + " (201, 2, 21, 'Tickets', 'ann@home.example', 'dee@home.example', '', 'Row 5', ?, 0, 0, 0, 0, 0, 1)",
                    new Object[] {hourAgo, hourAgo + 60000L, hourAgo + 120000L});
            db.execSQL("INSERT INTO Body VALUES (1, 101, 'Figures attached.', NULL), (2, 102, 'At noon?', NULL),"
                    + " (3, 201, 'Row 5, seats 1-2.', NULL)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The first path segment names the table, so a URI whose path starts with Message
            // reads the Message table. Projection, selection, arguments and order pass straight
            // through, with no grouping.
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, order);
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The phone these tests run on: made by the watch's maker (the email part reads the maker once,
     * when it is first used), and with the platform's DOM, which finds an element by its "id"
     * attribute as the account list (AccountInfo.xml) relies on; the JVM's own does not.
     */
    @Before
    public void setUp() {
        ShadowBuild.setManufacturer("samsung");
        System.setProperty(DOM_FACTORY, "org.apache.harmony.xml.parsers.DocumentBuilderFactoryImpl");
    }

    @After
    public void tearDown() {
        System.clearProperty(DOM_FACTORY);
        Watch.reset();
    }

    @Test
    public void settingsScreenShowsTheAccountList() {
        // setup() runs create, start and resume, so the list and its adapter exist. Idling
        // AgentThreads lets any agent work the activity started finish first.
        Activity activity = Robolectric.buildActivity(SAEmailSettingActivity.class).setup().get();
        AgentThreads.idle();
        ListView list = activity.findViewById(R.id.account_settings_list);
        assertNotNull(activity.findViewById(R.id.account_settings_signature));
        // no email account on the phone: the list offers to set one up, readable and tappable
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Only after the manual measure and layout does the list create its rows. The last row
        // holds the add-account text, and without the layout getChildAt would find no child.
        TextView setUp = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.add_account_text);
        assertEquals(activity.getString(R.string.setting_set_up_email), setUp.getText().toString());
        // isShown needs the view and all its ancestors visible, and a height above zero shows the
        // layout gave the row room.
        assertTrue(setUp.isShown() && setUp.getHeight() > 0);
    }

    @Test
    public void doneStoresTheEditedSignature() {
        // The signature activity takes its starting text from this extra, which the EditText must
        // show.
        Intent intent = new Intent().putExtra("signature", "Sent from my watch");
        SAEmailSettingSignatureActvity activity = Robolectric
                .buildActivity(SAEmailSettingSignatureActvity.class, intent).setup().get();
        EditText edit = activity.findViewById(R.id.signature_editText);
        assertEquals("Sent from my watch", edit.getText().toString());

        edit.setText("Regards");
        // Clicks the menu item whose id is R.string.done. The stored preference and RESULT_OK are
        // checked afterwards.
        shadowOf(activity).clickMenuItem(R.string.done);

        assertEquals("Regards", SAEmailPreferences.getPreferences(activity).getSignturePref());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** The watch's request, then what the app sent it (it answers on its own worker thread). */
    private static List<JSONObject> exchange(Watch watch, JSONObject request, int atLeast) throws Exception {
        // Clearing first leaves only replies to this request. The loop then polls up to 100 times
        // at 20 ms, about 2 s, until at least atLeast packets arrive. Every sent packet is
        // reparsed each round, and on timeout the shorter list is returned for the assertions to
        // catch. Each request goes out with type 100.
        watch.clearSent();
        watch.send(AGENT, 100, request.toString());
        List<JSONObject> got = new ArrayList<>();
        for (int i = 0; i < 100 && got.size() < atLeast; i++) {
            Thread.sleep(20);
            AgentThreads.idle();
            got.clear();
            for (Watch.Packet p : watch.sent(AGENT)) {
                got.add(new JSONObject(p.text()));
            }
        }
        return got;
    }

    /**
     * Returns the first reply with that msgId. When none exists it fails with the whole list,
     * showing what did arrive.
     */
    private static JSONObject find(List<JSONObject> got, String msgId) throws Exception {
        for (JSONObject o : got) {
            if (msgId.equals(o.getString("msgId"))) {
                return o;
            }
        }
        throw new AssertionError("no " + msgId + " in " + got);
    }

    /** The subjects of the mails in the email-received-ind messages, per account. */
    private static String mails(List<JSONObject> got) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (JSONObject o : got) {
            JSONArray list = o.optJSONArray("list");
            // The msgId check sits in the loop condition before list.length(). So for other
            // messages the list, null when absent, is never read.
            for (int i = 0; "email-received-ind".equals(o.getString("msgId")) && i < list.length(); i++) {
                // Each entry becomes accountId, a colon, mainText and a space, e.g. "1:Lunch ".
                // trim then drops the final space.
                sb.append(list.getJSONObject(i).getInt("accountId")).append(':')
                        .append(list.getJSONObject(i).getString("mainText")).append(' ');
            }
        }
        return sb.toString().trim();
    }

    @Test
    public void watchGetsTheAccountsAndMails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers EmailApp under the email provider authority, so the email code's queries reach
        // the in-memory tables above.
        Robolectric.setupContentProvider(EmailApp.class, "com.samsung.android.email.provider");
        Watch watch = Watch.attach("AA:BB:CC:DD:EE:44", "Galaxy Watch (EE44)", "SM-R800");
        watch.connect(app, AGENT);
        AgentThreads.idle();

        // init: the accounts, then the phone asks for the newest mail the watch holds
        List<JSONObject> got = exchange(watch, new JSONObject().put("msgId", "email-init-req").put("seqId", 1)
                .put("param", new JSONObject().put("full-sync-support", true).put("force-sync", true)), 5);
        // Accounts come back as 1 then 2: the first entry's accountName is the work address and
        // the second's displayName is Home.
        JSONArray accounts = find(got, "email-init-res").getJSONObject("param").getJSONArray("accountId");
        assertEquals(2, accounts.length());
        assertEquals("ann@work.example", accounts.getJSONObject(0).getString("accountName"));
        assertEquals("Home", accounts.getJSONObject(1).getString("displayName"));
        assertEquals(2, find(got, "email-account-info").getJSONArray("accountId").length());
        // find throws when the reply is absent, so this call alone asserts that the phone asked
        // for the latest timestamp.
        find(got, "email-latest-timestamp-req");

        // the watch holds nothing yet: the mails of both accounts, none for an account the phone has not
        got = exchange(watch, new JSONObject().put("msgId", "email-latest-timestamp-res").put("seqId", 3)
                .put("isScreenOff", false).put("isInitialSync", true).put("accounts", new JSONArray()
                        .put(new JSONObject().put("id", 1).put("timestamp", 0))
                        .put(new JSONObject().put("id", 2).put("timestamp", 0))
                        .put(new JSONObject().put("id", 9).put("timestamp", 0))), 2);
        // Timestamp 0 for accounts 1 and 2 puts all three mails after what the watch holds.
        // Account 9 has no rows and adds nothing.
        assertEquals("1:Lunch 1:Budget 2:Tickets", mails(got));

        // the watch fetches one mail
        got = exchange(watch, new JSONObject().put("msgId", "email-fetch-mails-req").put("seqId", 4).put("accountId", 1)
                .put("param", new JSONObject().put("itemId", new JSONArray().put(102))), 2);
        // Asking account 1 for itemId 102 returns that mail with its fromList address as
        // emailAddress.
        JSONObject mail = find(got, "email-fetch-mails-res").getJSONArray("list").getJSONObject(0);
        assertEquals(102, mail.getInt("itemId"));
        assertEquals("cy@work.example", mail.getString("emailAddress"));
    }
}
