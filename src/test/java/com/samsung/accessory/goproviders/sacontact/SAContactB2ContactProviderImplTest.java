package com.samsung.accessory.goproviders.sacontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.samsung.accessory.goproviders.sacontact.db.SAContactDBContract;
import com.samsung.android.gearoplugin.activity.PairedWatch;
import com.samsung.android.sdk.accessory.AgentThreads;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.contacts.ContactsProviderHost;

/**
 * The watch connects to the contacts agent and asks for its features; the first contacts sync
 * sends the phone's contacts; a contact added while the watch is connected follows at once, and one
 * added while it was away when it resumes; the emergency sync sends the phone's emergency contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class SAContactB2ContactProviderImplTest {
    private static final String AGENT = "/accessory/contacts";
    private Application app;
    private PairedWatch paired;
    private Watch watch;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS",
                "android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG");
        // the phone's contacts provider
        Robolectric.setupContentProvider(ContactsProviderHost.class, ContactsContract.AUTHORITY);
    }

    /**
     * The watch connects as a watch does: the host manager's link and its first-connection handshake
     * (the registry holds it as connected, which the agent checks), then the contacts agent.
     */
    private void connect() throws Exception {
        paired = PairedWatch.connect(app);
        connectAgent();
    }

    private void connectAgent() {
        watch = Watch.current();
        watch.connect(app, AGENT);
        AgentThreads.idle();
    }

    @After
    public void tearDown() {
        Watch.reset();
    }

    /**
     * The user adds a contact on the phone, as a contacts app does: a raw contact with a name and a number
     * (results: the raw contact, its name row, its phone row).
     */
    public static ContentProviderResult[] addContact(Context app, String name, String number) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name.split(" ")[0])
                .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, name.split(" ")[1]).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
        return app.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
    }

    /**
     * The files the watch has received, waiting until there are at least count (the agent sends
     * from its own thread and after its 2 s delays; ten seconds at most).
     */
    private List<File> files(int count) throws Exception {
        for (int i = 0; i < 200 && watch.receivedFiles().size() < count; i++) {
            runFor(0.5);
        }
        return watch.receivedFiles();
    }

    /** Lets the app's loopers and threads run for that many seconds of clock. */
    private static void runFor(double seconds) throws Exception {
        for (int i = 0; i < seconds * 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            AgentThreads.idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void watchRequestGetsItsReply() throws Exception {
        connect();
        watch.send(AGENT, 109, "{\"msgId\":\"contacts-getfeature-req\",\"requestId\":\"r1\",\"version\":\"2.0\",\"feature\":\"[]\"}");
        AgentThreads.idle();

        JSONObject reply = null;
        List<Watch.Packet> sent = watch.sent(AGENT);
        for (Watch.Packet packet : sent) {
            if (packet.text().contains("contacts-getfeature-rsp")) {
                reply = new JSONObject(packet.text());
            }
        }
        assertTrue("no contacts-getfeature-rsp in " + sent, reply != null);
        assertEquals("r1", reply.getString("requestId"));
        assertEquals("success", reply.getString("result"));
    }

    /** The contacts file the watch got: its name, its number of contacts and their names. */
    private static JSONObject contacts(File file) throws Exception {
        assertTrue(file.getName(), file.getName().startsWith("SAContactJSONFile"));
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getJSONObject("insert");
    }

    private static List<String> names(JSONObject insert) throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < insert.getJSONArray("raw_contact_list").length(); i++) {
            names.add(insert.getJSONArray("raw_contact_list").getJSONObject(i).getJSONObject("raw_contact").getString("display_name"));
        }
        return names;
    }

    /**
     * The phone holds two contacts, Alice's number marked by the contacts app as an emergency contact; the
     * watch connects and asks for its first contacts sync.
     */
    private File firstSync() throws Exception {
        ContentValues emergency = new ContentValues();
        emergency.put("data_id", ContentUris.parseId(addContact(app, "Alice Park", "+1 202 555 0101")[2].uri));
        emergency.put("default_emergency", 2);
        app.getContentResolver().insert(Uri.parse("content://com.android.contacts/emergency"), emergency);
        addContact(app, "Bob Lee", "+1 202 555 0102");
        connect();
        watch.send(AGENT, 109, "Request_Initial_Sync_Contact");
        return files(1).get(0);
    }

    /** On a Samsung phone the watch then asks for the emergency contacts: Alice follows. */
    @Test
    public void initialSyncSendsThePhonesContacts() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        JSONObject insert = contacts(firstSync());

        assertTrue(watch.sent(AGENT).toString().contains("Response_Initial_Sync_Contact"));
        assertEquals(2, insert.getInt("number_of_raw_contacts"));
        assertEquals(Arrays.asList("Alice Park", "Bob Lee"), names(insert));

        watch.send(AGENT, 109, "Request_Sync_Emergency_Contact");
        File file = files(2).get(1);
        assertTrue(file.getName(), file.getName().startsWith("SAEmergencyJSONFile"));
        JSONObject emergency = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getJSONObject("emergency_contacts").getJSONArray("emergency_contact_list").getJSONObject(0)
                .getJSONObject("emergency_contact");
        assertEquals("Alice Park", emergency.getString("display_name"));
        assertEquals("+1 202 555 0101", emergency.getString("number"));
    }

    /** The watch got count files, the last the contacts file of Carol Diaz alone. */
    private static void assertOnlyCarol(List<File> files, int count) throws Exception {
        assertEquals(count, files.size());
        JSONObject insert = contacts(files.get(count - 1));
        assertEquals(1, insert.getInt("number_of_raw_contacts"));
        assertEquals(Arrays.asList("Carol Diaz"), names(insert));
    }

    /** The watch comes back after a contact was added on the phone; only that contact follows, and no other file. */
    @Test
    public void contactAddedOnThePhoneReachesTheWatchOnResume() throws Exception {
        firstSync();
        paired.detach();

        addContact(app, "Carol Diaz", "+1 202 555 0103");
        // the watch stays away longer than the agent looks for it (five tries, two seconds apart)
        runFor(15);
        PairedWatch.attach(app);
        connectAgent();
        watch.send(AGENT, 109, "Request_Resume_Sync_Contact");

        assertOnlyCarol(files(1), 1);
        assertTrue(watch.sent(AGENT).toString().contains("Response_Resume_Sync_Contact"));
    }

    /** A contact added on the phone while the watch stays connected follows on its own. */
    @Test
    public void contactAddedOnThePhoneWhileTheWatchIsConnectedReachesTheWatch() throws Exception {
        firstSync();

        addContact(app, "Carol Diaz", "+1 202 555 0103");

        assertOnlyCarol(files(2), 2);
    }

    /** The contacts app renames the contact named name to newName. */
    private void rename(String name, String newName) {
        ContentValues values = new ContentValues();
        values.put(StructuredName.DISPLAY_NAME, newName);
        assertEquals(1, app.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values,
                ContactsContract.Data.MIMETYPE + " = ? AND " + StructuredName.DISPLAY_NAME + " = ?",
                new String[] {StructuredName.CONTENT_ITEM_TYPE, name}));
    }

    /** The name the phone's copy of the contacts (kept for the watch) holds for a raw contact, waiting up to ten seconds for name. */
    private String copiedName(long rawContactId, String name) throws Exception {
        String copied = null;
        for (int i = 0; i < 200 && !name.equals(copied); i++) {
            runFor(0.5);
            try (Cursor c = app.getContentResolver().query(SAContactDBContract.RawContacts.CONTENT_URI, new String[] {"display_name"},
                    "raw_contact_id = ?", new String[] {String.valueOf(rawContactId)}, null)) {
                copied = c.moveToFirst() ? c.getString(0) : null;
            }
        }
        return copied;
    }

    /** The ninth and the tenth contact are renamed while the watch is away: on its return the phone's copy takes both names. */
    @Test
    public void twoContactsRenamedReachThePhonesCopy() throws Exception {
        for (int i = 1; i <= 10; i++) {
            addContact(app, "Name" + i + " Lee", "+1 202 555 01" + (10 + i));
        }
        connect();
        watch.send(AGENT, 109, "Request_Initial_Sync_Contact");
        files(1);
        assertEquals("Name10 Lee", copiedName(10, "Name10 Lee"));
        paired.detach();

        rename("Name9 Lee", "Ann Lee");
        rename("Name10 Lee", "Ben Lee");
        runFor(15);
        PairedWatch.attach(app);
        connectAgent();
        watch.send(AGENT, 109, "Request_Resume_Sync_Contact");

        assertEquals("Ann Lee", copiedName(9, "Ann Lee"));
        assertEquals("Ben Lee", copiedName(10, "Ben Lee"));
    }
}
