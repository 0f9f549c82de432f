/*
 * Robolectric tests that drive the phone's message relay through a simulated watch connected on
 * one agent path. The watch sends JSON messages or files; the test then runs the agent threads
 * with AgentThreads.idle() and polls watch.sent() for the phone's replies. Helpers set up the
 * default messaging app and its providers, the host manager's handshake and any started services.
 * Each test then checks the JSON sent back to the watch, rows in the providers, or both. setUp
 * connects the watch and clears its sent list before each test, and tearDown detaches it and
 * resets Watch's static state, so no test inherits another's connection.
 */
package com.samsung.accessory.saproviders.samessage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.sqlite.SQLiteDatabase;
import com.samsung.accessory.saproviders.samessage.providers.SAMessageProviderDbHelper;
import org.robolectric.util.ReflectionHelpers;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.samsung.accessory.saproviders.samessage.messaging.mms.pdu.PduBody;
import com.samsung.accessory.saproviders.samessage.messaging.mms.pdu.PduPart;
import com.samsung.accessory.saproviders.samessage.domparser.dom.model.SmilHelper;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILDocument;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILMediaElement;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILParElement;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILRegionMediaElement;
import com.samsung.accessory.saproviders.samessage.event.SAMmsEvent;

import org.w3c.dom.NodeList;

import com.samsung.accessory.saproviders.samessage.providers.SASmsProvider;
import android.os.Looper;
import android.os.PowerManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.Telephony;
import android.util.Base64;

import com.samsung.accessory.goproviders.sanotificationservice.util.HMinterface;
import com.samsung.android.hostmanager.connectionmanager.ConnectionManager;
import com.samsung.android.hostmanager.service.HMSAPProviderService;
import com.samsung.android.hostmanager.service.HostManager;
import com.samsung.android.hostmanager.service.WatchSide;
import standin.telephony.MessageStore;
import standin.telephony.MessagingAppSender;
import com.android.mms.transaction.IMessageBackgroundSender;
import com.android.mms.transaction.ISnsRemoteService;

import com.samsung.accessory.saproviders.samessage.receiver.SAWapMessagesReceiver;
import com.samsung.accessory.saproviders.samessage.sync.SAMessageProviderImpl;
import com.samsung.accessory.saproviders.samessage.transaction.SASmsReceiverService;
import com.samsung.android.sdk.accessory.AgentThreads;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTelephony.ShadowSms;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** A message written on the watch is acknowledged and queued for sending; received MMS slides are read from SMIL. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SAMessageProviderImplTest {
    /**
     * AGENT is the path the watch connects on in setUp, and the path every send and sent() lookup
     * here uses; CHANNEL is the channel id passed with each watch-to-phone send.
     */
    private static final String AGENT = "/accessory/message";
    private static final int CHANNEL = 674;
    /**
     * ADDRESS is also the bonded Bluetooth device and the deviceid in the host manager handshake,
     * so these must stay equal for the watch to be recognised as the same device.
     */
    private static final String ADDRESS = "AA:BB:CC:DD:EE:55";

    private Application app;
    private Watch watch;

    @Before
    public void setUp() {
        // a Samsung phone (the message relay runs on those only), made so before the app is created
        ShadowSystemProperties.override("ro.product.manufacturer", "samsung");
        ShadowBuild.setManufacturer("samsung");
        // With lazy application loading, the application is only created on this call, which is
        // why both manufacturer overrides are set first.
        app = RuntimeEnvironment.getApplication();
        watch = Watch.attach(ADDRESS, "Galaxy Watch (0055)", "SM-R800");
        // Connecting and then idling lets the agent accept the connection before the socket is
        // checked.
        watch.connect(app, AGENT);
        AgentThreads.idle();
        assertNotNull(watch.socket(AGENT));
        // Dropping the packets sent during connection lets tests count only replies to their own
        // sends; messageFromWatchIsAcknowledgedAndQueued expects exactly one.
        watch.clearSent();
    }

    @After
    public void tearDown() {
        // the watch leaves: the message relay lets go of its connection, as it does when a watch detaches
        watch.detach();
        // Idling after detach lets the relay finish handling the detach before reset clears the
        // shared watch state for the next test.
        AgentThreads.idle();
        Watch.reset();
    }

    /**
     * Sends a send_message request and waits for the first reply: up to 100 rounds of 50 ms, about
     * five seconds. The loop ends at once if sent() is already non-empty, so callers rely on setUp
     * having cleared it.
     */
    private void watchSends(String body, long sendId) throws Exception {
        watch.send(AGENT, CHANNEL, new JSONObject().put("action", "send_message")
                .put("recipients", "+15550123").put("body", body).put("sendId", sendId).toString());
        AgentThreads.idle();
        // the ack leaves from a worker thread
        for (int i = 0; i < 100 && watch.sent(AGENT).isEmpty(); i++) {
            Thread.sleep(50);
            AgentThreads.idle();
        }
        // what the agent's thread went on with after the ack
        AgentThreads.idle();
    }

    /**
     * Drains Robolectric's queue of started services until it meets one for SASmsReceiverService.
     * Any other intents popped on the way are gone for later calls. It returns null when the queue
     * is empty, and callers retry after idling because the start may come later.
     */
    private Intent startedSender() {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (i.getComponent() != null && SASmsReceiverService.class.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void messageFromWatchIsAcknowledgedAndQueued() throws Exception {
        // The permissions are granted before the watch's message arrives, because the relay may
        // check them while handling it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
                Manifest.permission.READ_PHONE_STATE);
        watchSends("on my way", 7);

        List<Watch.Packet> sent = watch.sent(AGENT);
        // Only the ack is expected here, since the connection packets were cleared in setUp.
        assertEquals(1, sent.size());
        JSONObject ack = new JSONObject(sent.get(0).text());
        assertEquals("notification_ack_status", ack.getString("action"));
        // The ack echoes the watch's sendId, 7, so the watch can match it to the message it wrote.
        assertEquals(7, ack.getLong("sendId"));
        // the queue is handed to the sending service, which may come after the ack
        Intent sender = startedSender();
        for (int i = 0; i < 100 && sender == null; i++) {
            Thread.sleep(50);
            AgentThreads.idle();
            sender = startedSender();
        }
        assertNotNull(sender);

        // The relay's own queue table is read directly: the row is found by send_id 7, the watch's
        // sendId, and must hold the recipient and body the watch sent.
        Cursor c = new SASmsProvider(app).query("sms", new String[] {"number", "msgbody", "send_id"}, "send_id = ?", new String[] {"7"}, null);
        assertTrue(c.moveToFirst());
        assertEquals("+15550123", c.getString(0));
        assertEquals("on my way", c.getString(1));
        assertEquals(7, c.getLong(2));
        c.close();
    }

    /**
     * The app is updated over a version whose message store was at schema 5 (sms only, up to
     * simId). A message the watch writes on a phone that cannot send SMS is answered as failed.
     */
    @Test
    public void afterAnUpdateFromAnOlderMessageStoreTheWatchHearsItsMessageFailed() throws Exception {
        // the process starts anew after the update, over the store the older version left
        SAMessageProviderDbHelper old = ReflectionHelpers.getStaticField(SAMessageProviderDbHelper.class, "sInstance");
        if (old != null) {
            old.close();
        }
        ReflectionHelpers.setStaticField(SAMessageProviderDbHelper.class, "sInstance", null);
        // Any store left by earlier work is removed so the file below is the only one the helper
        // finds.
        app.deleteDatabase("messageprovider.db");
        java.io.File store = app.getDatabasePath("messageprovider.db");
        store.getParentFile().mkdirs();
        // The table has only the columns up to simId, and the version is set to 5, so opening it
        // through the helper starts from schema 5.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(store, null);
        db.execSQL("create table sms (_id integer primary key autoincrement, number text not null, msgbody text not null,"
                + " status integer default -1, send_id double default 0, accMsgId integer default 0, sync bool default false,"
                + " simId integer default -1)");
        db.setVersion(5);
        db.close();
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
                Manifest.permission.READ_PHONE_STATE);
        // msgid 21 is what the failure report must carry back as "id"; sendId alone would not show
        // which message failed.
        watch.send(AGENT, CHANNEL, new JSONObject().put("action", "send_message").put("recipients", "+15550123")
                .put("body", "on my way").put("sendId", 7).put("msgid", 21).toString());
        AgentThreads.idle();
        Intent start = startedSender();
        for (int i = 0; i < 100 && start == null; i++) {
            Thread.sleep(50);
            AgentThreads.idle();
            start = startedSender();
        }
        assertNotNull(start);

        // this phone has no SMS service, so the send fails
        Robolectric.buildService(SASmsReceiverService.class, start).create().startCommand(0, 1);
        JSONObject status = sentToTheWatch("respond_message_status");

        // The whole sent list is the failure message, so a missing status shows what did arrive
        // instead.
        assertNotNull(watch.sent(AGENT).toString(), status);
        assertEquals(status.toString(), 21, status.getInt("id"));
        // The status must equal the service's failed constant, compared by value rather than by a
        // literal.
        assertEquals(status.toString(), SASmsReceiverService.SENT_RESULT_MESSAGE_TYPE_FAILED, status.getInt("status"));
    }

    /** The phone's messaging app (the default SMS app, with a launcher entry) and its message providers. */
    private void phoneWithMessagingApp() {
        // READ_CONTACTS and RECEIVE_SMS are granted along with the SMS read permission, because
        // the sync tests read messages and their senders.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        // The relay finds the messaging app by the default SMS package, so this name must match
        // the component and provider package below.
        ShadowSms.setDefaultSmsPackage("com.android.mms");
        ComponentName mms = new ComponentName("com.android.mms", "com.android.mms.ui.ConversationComposer");
        // The activity gets a launcher filter, so a lookup of launchable activities for the
        // package finds it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mms);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mms, launcher);
        ProviderInfo info = new ProviderInfo();
        // AUTHORITIES is a semicolon-separated list. The one provider instance is registered under
        // each name, so sms, mms and thread URIs all reach the same store.
        info.authority = MessageStore.AUTHORITIES;
        MessageStore store = Robolectric.buildContentProvider(MessageStore.class).create(info).get();
        for (String authority : MessageStore.AUTHORITIES.split(";")) {
            ShadowContentResolver.registerProviderInternal(authority, store);
        }
    }

    /**
     * The host manager's services are bound as Android binds them (an unbind does not call
     * onServiceDisconnected), and the watch goes through the host manager's handshake, so that its
     * notification list is made (the messaging app listed as "messages").
     */
    private void hostManagerKnowsTheWatch() throws Exception {
        // Unbinding here does not report a disconnect, matching Android, so code that reacts to
        // onServiceDisconnected is not triggered by its own unbind.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        Intent cmBind = new Intent("com.samsung.android.hostmanager.connectionmanager.ConnectionManager.START_SERVICE")
                .setPackage(app.getPackageName());
        // The ConnectionManager is created directly, and binding with its start intent returns
        // that instance's binder.
        ConnectionManager cm = Robolectric.buildService(ConnectionManager.class, cmBind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cmBind, new ComponentName(app, ConnectionManager.class), cm.onBind(cmBind));
        // Both host manager actions bind to the same HostManager instance, so state set through
        // one interface is visible through the other.
        HostManager hm = Robolectric.setupService(HostManager.class);
        for (String action : new String[] {"com.samsung.android.hostmanager.service.IUHostManager",
                "com.samsung.android.hostmanager.service.ICHostManager"}) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setPackage(app.getPackageName()),
                    new ComponentName(app, HostManager.class), hm.onBind(new Intent(action)));
        }
        // The device's name matches the name given in Watch.attach, and it is listed as bonded so
        // the host manager can find it by address.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Galaxy Watch (0055)");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Collections.singletonList(device)));
        // The watch also connects on the host manager's own agent path, separate from the message
        // agent.
        watch.connect(app, WatchSide.AGENT);
        WatchSide side = WatchSide.of(watch, ADDRESS);
        side.idle();
        // The first handshake reply describes the watch; the second reports it connected and
        // carries its status XML with the notification size.
        side.send(new JSONObject().put("msgId", "mgr_watch_info_res").put("deviceid", ADDRESS)
                .put("model_number", "SM-R800").put("bt_mac_address", ADDRESS).put("model_name", "Galaxy Watch")
                .put("software_version", "R800XXU1ARJ1").put("is_initialed_watch", true));
        side.send(new JSONObject().put("msgId", "mgr_wearable_status_res").put("deviceid", ADDRESS).put("type", "connect")
                .put("data", "<DeviceStatus><device><deviceID>" + ADDRESS + "</deviceID><deviceName>Galaxy Watch</deviceName>"
                        + "<modelNumber>SM-R800</modelNumber><swVersion>R800XXU1ARJ1</swVersion></device><notification>"
                        + "<DeviceBTNotificationSize>4096</DeviceBTNotificationSize></notification></DeviceStatus>"));
        HMinterface.getInstance().isListCreated(ADDRESS);
        // Twenty idle rounds give the handshake's follow-up work time to run, including building
        // the notification list.
        for (int i = 0; i < 20; i++) {
            side.idle();
        }
        // Handshake traffic is cleared so the message tests see only notification packets.
        watch.clearSent();
    }

    /** Android starts the services the app asked for; the message sync service runs its start. */
    private void runStartedSyncService() {
        // Drains the started-service queue and runs each SATelephonyChangedService start in the
        // test thread; any other started intents are popped and ignored.
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (i.getComponent() != null && SATelephonyChangedService.class.getName().equals(i.getComponent().getClassName())) {
                Robolectric.buildService(SATelephonyChangedService.class, i).create().startCommand(0, 1);
            }
        }
    }

    /** The items of the messages the phone sent to the watch as new, waiting for {@code count} of them. */
    private JSONArray newItemsOnTheWatch(int count) throws Exception {
        // Each pass rebuilds the list from all sent packets rather than appending, so a packet is
        // never counted twice. The AlertNotificationItemMessage lists are flattened into one
        // array. After about five seconds it returns whatever was found, which may be fewer than
        // count.
        JSONArray items = new JSONArray();
        for (int i = 0; i < 100 && items.length() < count; i++) {
            Thread.sleep(50);
            AgentThreads.idle();
            items = new JSONArray();
            for (Watch.Packet p : watch.sent(AGENT)) {
                JSONObject json = new JSONObject(p.text());
                if ("AlertNotificationItemMessage".equals(json.optString("action"))) {
                    JSONArray list = json.getJSONArray("list");
                    for (int j = 0; j < list.length(); j++) {
                        items.put(list.get(j));
                    }
                }
            }
        }
        return items;
    }

    /**
     * PNG is used as a picture payload and compared byte for byte with what the providers return.
     */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", Base64.DEFAULT);

    /** The messaging app stores a retrieved MMS (subject, sender, a SMIL slide with a picture and a text) as the platform holds it. */
    private long mmsArrives() {
        // The row is inserted into the inbox. Its thread id comes from the sender's number, so
        // later lookups for +15550111 give the same thread.
        ContentValues pdu = new ContentValues();
        pdu.put(Telephony.Mms.MESSAGE_TYPE, 132);
        pdu.put(Telephony.Mms.READ, 0);
        pdu.put(Telephony.Mms.SUBJECT, "Trip");
        pdu.put(Telephony.Mms.SUBJECT_CHARSET, 106);
        pdu.put(Telephony.Mms.MESSAGE_ID, "m-0001");
        pdu.put(Telephony.Mms.TRANSACTION_ID, "t-0001");
        pdu.put(Telephony.Mms.CONTENT_TYPE, "application/vnd.wap.multipart.related");
        pdu.put(Telephony.Mms.THREAD_ID, Telephony.Threads.getOrCreateThreadId(app, "+15550111"));
        long id = ContentUris.parseId(app.getContentResolver().insert(Telephony.Mms.Inbox.CONTENT_URI, pdu));
        ContentValues from = new ContentValues();
        from.put(Telephony.Mms.Addr.ADDRESS, "+15550111");
        from.put(Telephony.Mms.Addr.TYPE, 137);
        from.put(Telephony.Mms.Addr.CHARSET, 106);
        // The sender is stored as an addr row under the new message's id, where the relay reads
        // the phone number from.
        app.getContentResolver().insert(Uri.parse("content://mms/" + id + "/addr"), from);
        Uri parts = Uri.parse("content://mms/" + id + "/part");
        // The SMIL's img src beach.png and text src text_0.txt match the content locations of the
        // two parts below; that match is how a slide finds its picture and text.
        ContentValues smil = part("application/smil", "smil.xml", "<smil>");
        smil.put(Telephony.Mms.Part.TEXT, "<smil><head><layout><root-layout/><region id=\"Image\"/><region id=\"Text\"/></layout></head>"
                + "<body><par dur=\"5000ms\"><img src=\"beach.png\" region=\"Image\"/><text src=\"text_0.txt\" region=\"Text\"/></par></body></smil>");
        app.getContentResolver().insert(parts, smil);
        ContentValues text = part("text/plain", "text_0.txt", "<text_0>");
        text.put(Telephony.Mms.Part.CHARSET, 106);
        text.put(Telephony.Mms.Part.TEXT, "Made it to the beach");
        app.getContentResolver().insert(parts, text);
        // The image data is written through the new part's Uri, so the provider stores it as the
        // part's content rather than as a column.
        Uri image = app.getContentResolver().insert(parts, part("image/png", "beach.png", "<beach>"));
        try (java.io.OutputStream out = app.getContentResolver().openOutputStream(image)) {
            out.write(PNG);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return id;
    }

    /**
     * Builds a part row with content type, location and id; callers add the text or data
     * afterwards.
     */
    private static ContentValues part(String type, String location, String cid) {
        ContentValues values = new ContentValues();
        values.put(Telephony.Mms.Part.CONTENT_TYPE, type);
        values.put(Telephony.Mms.Part.CONTENT_LOCATION, location);
        values.put(Telephony.Mms.Part.CONTENT_ID, cid);
        return values;
    }

    @Test
    public void messagesArrivingInThePhonesProvidersReachTheWatch() throws Exception {
        phoneWithMessagingApp();
        hostManagerKnowsTheWatch();
        // the phone lies idle, so the watch shows what arrives
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);

        ContentValues sms = new ContentValues();
        sms.put(Telephony.Sms.ADDRESS, "+15550100");
        sms.put(Telephony.Sms.BODY, "Lunch at noon?");
        long smsId = ContentUris.parseId(app.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, sms));
        long mmsId = mmsArrives();
        // the providers' change reaches the app's observer; its sync runs a second later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The sync service is started by intent, which Robolectric only queues, so it is run here
        // by hand.
        runStartedSyncService();

        // One SMS and one MMS are expected, so the wait stops at two items.
        JSONArray items = newItemsOnTheWatch(2);
        assertEquals(items.toString(), 2, items.length());
        JSONObject text = null;
        JSONObject picture = null;
        // Items may come in any order, so each is picked by its application field.
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if ("sms".equals(item.getString("application"))) {
                text = item;
            } else if ("mms".equals(item.getString("application"))) {
                picture = item;
            }
        }
        assertNotNull(items.toString(), text);
        assertEquals(smsId, text.getLong("itemId"));
        assertEquals("Lunch at noon?", text.getString("textMessage"));
        assertEquals("+15550100", text.getJSONArray("phoneNumber").getJSONObject(0).getString("number"));
        assertNotNull(items.toString(), picture);
        assertEquals(mmsId, picture.getLong("itemId"));
        assertEquals("Trip", picture.getString("mainText"));
        // The MMS has one attached picture. Its first slide pairs the text part's text with the
        // image part's location and Base64 data, showing the SMIL was followed to both parts.
        assertEquals(1, picture.getInt("attachedNum"));
        JSONObject slide = picture.getJSONArray("slideList").getJSONObject(0);
        assertEquals(slide.toString(), "Made it to the beach", slide.getString("text"));
        assertEquals(slide.toString(), "beach.png", slide.getString("name"));
        assertArrayEquals(PNG, Base64.decode(slide.getString("data"), Base64.DEFAULT));
    }

    /** The watch sends an MMS as a file for the phone's message store; the phone's answer. */
    private JSONObject watchStores(JSONObject mms) throws Exception {
        // The file wraps the single message in a list under type mms, the form the relay reads for
        // stored messages.
        java.io.File file = new java.io.File(app.getCacheDir(), "store_mms.json");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            out.write(new JSONObject().put("type", "mms").put("list", new JSONArray().put(mms)).toString().getBytes("UTF-8"));
        }

        // The relay answers the file with a respond_store_message_status packet, which is
        // returned, or null after about five seconds.
        watch.sendFile(AGENT, file);
        return sentToTheWatch("respond_store_message_status");
    }

    /** The JSON the phone sent to the watch with that action, waiting up to five seconds for it. */
    private JSONObject sentToTheWatch(String action) throws Exception {
        // Each pass scans every packet sent so far and returns the first one with the action, in
        // send order; it gives up after 100 rounds of 50 ms.
        for (int i = 0; i < 100; i++) {
            for (Watch.Packet p : watch.sent(AGENT)) {
                JSONObject json = new JSONObject(p.text());
                if (action.equals(json.optString("action"))) {
                    return json;
                }
            }
            Thread.sleep(50);
            AgentThreads.idle();
        }
        return null;
    }

    @Test
    public void mmsFromTheWatchIsStoredInThePhonesProvider() throws Exception {
        phoneWithMessagingApp();
        // The picture is inlined as Base64 with no line breaks, along with its size in bytes.
        JSONObject picture = new JSONObject().put("type", "image/png").put("filename", "sunset.png")
                .put("data", Base64.encodeToString(PNG, Base64.NO_WRAP)).put("size", PNG.length);
        // Two numbers are given. The stored rows show the first with type 137 and the second with
        // type 130, and the thread comes from the first.
        JSONObject mms = new JSONObject().put("msgId", 11).put("dateTime", System.currentTimeMillis())
                .put("expires", 0).put("read", true).put("subject", "Evening").put("m_type", 132)
                .put("layoutOrder", 0).put("slideNum", 1)
                .put("phoneNumber", new JSONArray().put(new JSONObject().put("number", "+15550111").put("type", "number"))
                        .put(new JSONObject().put("number", "+15550112").put("type", "number")))
                .put("attachmentList", new JSONObject().put("fileNum", 0).put("fileList", new JSONArray()))
                .put("SlideList", new JSONArray().put(new JSONObject().put("page", 0).put("duration", 5000)
                        .put("text", "What a sunset").put("fileNum", 1).put("fileList", new JSONArray().put(picture))));
        JSONObject answer = watchStores(mms);

        assertNotNull(watch.sent(AGENT).toString(), answer);
        JSONObject result = answer.getJSONArray("result").getJSONObject(0);
        // The answer echoes the watch's msgId 11 and gives the new provider row's id as itemId.
        assertEquals(11, result.getLong("msgId"));
        long id = result.getLong("itemId");
        // The stored row is read back by that itemId to check its box, subject and thread.
        Cursor row = app.getContentResolver().query(Uri.parse("content://mms/" + id), null, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(Telephony.Mms.MESSAGE_BOX_INBOX, row.getInt(row.getColumnIndexOrThrow(Telephony.Mms.MESSAGE_BOX)));
        assertEquals("Evening", row.getString(row.getColumnIndexOrThrow(Telephony.Mms.SUBJECT)));
        assertEquals(Telephony.Threads.getOrCreateThreadId(app, "+15550111"), row.getLong(row.getColumnIndexOrThrow(Telephony.Mms.THREAD_ID)));
        row.close();
        // Sorting by type descending puts the 137 row first, so the first number, +15550111, is
        // read before +15550112.
        Cursor addr = app.getContentResolver().query(Uri.parse("content://mms/" + id + "/addr"),
                new String[] {"address", "type"}, null, null, "type DESC");
        assertTrue(addr.moveToNext());
        assertEquals("+15550111", addr.getString(0));
        assertEquals(137, addr.getInt(1));
        assertTrue(addr.moveToNext());
        assertEquals("+15550112", addr.getString(0));
        assertEquals(130, addr.getInt(1));
        addr.close();
        Cursor parts = app.getContentResolver().query(Uri.parse("content://mms/" + id + "/part"),
                new String[] {"_id", "ct", "text"}, null, null, null);
        String smil = null;
        String text = null;
        byte[] image = null;
        // Parts are told apart by content type: the SMIL and text are read from the text column,
        // and the picture from the part's own stream.
        while (parts.moveToNext()) {
            if ("application/smil".equals(parts.getString(1))) {
                smil = parts.getString(2);
            } else if ("text/plain".equals(parts.getString(1))) {
                text = parts.getString(2);
            } else if ("image/png".equals(parts.getString(1))) {
                try (java.io.InputStream in = app.getContentResolver().openInputStream(Uri.parse("content://mms/part/" + parts.getLong(0)))) {
                    image = in.readAllBytes();
                }
            }
        }
        parts.close();
        assertEquals("What a sunset", text);
        assertArrayEquals(PNG, image);
        assertNotNull(smil);
        // The generated SMIL must name the picture by its file name and include a text element, so
        // a messaging app can lay out the slide.
        assertTrue(smil, smil.contains("src=\"sunset.png\"") && smil.contains("<text"));
    }

    /**
     * BLUE_PNG holds bytes different from PNG, so each slide's picture can be told apart by
     * content.
     */
    private static final byte[] BLUE_PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYPgPAAEDAQAIicLsAAAAAElFTkSuQmCC", Base64.DEFAULT);

    /** Two slides of an MMS from the watch hold pictures of the same name: each slide shows its own. */
    @Test
    public void mmsFromTheWatchKeepsEachSlidesPictureWhenTheirNamesMatch() throws Exception {
        phoneWithMessagingApp();
        JSONArray slides = new JSONArray();
        byte[][] pictures = {PNG, BLUE_PNG};
        // Both slides' pictures are named photo.png; only their data differs.
        for (int i = 0; i < pictures.length; i++) {
            JSONObject picture = new JSONObject().put("type", "image/png").put("filename", "photo.png")
                    .put("data", Base64.encodeToString(pictures[i], Base64.NO_WRAP)).put("size", pictures[i].length);
            slides.put(new JSONObject().put("page", i).put("duration", 5000).put("text", "")
                    .put("fileNum", 1).put("fileList", new JSONArray().put(picture)));
        }
        JSONObject mms = new JSONObject().put("msgId", 12).put("dateTime", System.currentTimeMillis())
                .put("expires", 0).put("read", true).put("subject", "Two").put("m_type", 132)
                .put("layoutOrder", 0).put("slideNum", 2)
                .put("phoneNumber", new JSONArray().put(new JSONObject().put("number", "+15550111").put("type", "number")))
                .put("attachmentList", new JSONObject().put("fileNum", 0).put("fileList", new JSONArray()))
                .put("SlideList", slides);
        JSONObject answer = watchStores(mms);

        assertNotNull(watch.sent(AGENT).toString(), answer);
        long id = answer.getJSONArray("result").getJSONObject(0).getLong("itemId");
        // a messaging app finds each slide's picture by the part whose location the SMIL names
        java.util.Map<String, Long> partByLocation = new java.util.HashMap<>();
        String smil = null;
        Cursor parts = app.getContentResolver().query(Uri.parse("content://mms/" + id + "/part"),
                new String[] {"_id", "ct", "cl", "text"}, null, null, null);
        while (parts.moveToNext()) {
            if ("application/smil".equals(parts.getString(1))) {
                smil = parts.getString(3);
            } else {
                partByLocation.put(parts.getString(2), parts.getLong(0));
            }
        }
        parts.close();
        assertNotNull(smil);
        // Img sources are matched in document order and checked against pictures in slide order:
        // the first img must lead to PNG's bytes and the second to BLUE_PNG's.
        java.util.regex.Matcher img = java.util.regex.Pattern.compile("<img[^>]* src=\"([^\"]+)\"").matcher(smil);
        for (byte[] picture : pictures) {
            assertTrue(smil, img.find());
            Long part = partByLocation.get(img.group(1));
            assertNotNull(smil + " " + partByLocation, part);
            try (java.io.InputStream in = app.getContentResolver().openInputStream(Uri.parse("content://mms/part/" + part))) {
                assertArrayEquals(smil + " " + partByLocation, picture, in.readAllBytes());
            }
        }
    }

    @Test
    public void deliveryReportOfAnMmsTheWatchSentReachesTheWatch() throws Exception {
        phoneWithMessagingApp();
        hostManagerKnowsTheWatch();
        // The sent MMS carries message id m-0042, the id the delivery report below refers to; its
        // thread comes from +15550111.
        ContentValues sent = new ContentValues();
        sent.put(Telephony.Mms.MESSAGE_TYPE, 128);
        sent.put(Telephony.Mms.MESSAGE_ID, "m-0042");
        sent.put(Telephony.Mms.THREAD_ID, Telephony.Threads.getOrCreateThreadId(app, "+15550111"));
        app.getContentResolver().insert(Telephony.Mms.Sent.CONTENT_URI, sent);
        // m-delivery-ind (OMA-MMS-ENC): type 134, version 1.2, Message-ID, To, Date, Status retrieved (129)
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        pdu.write(new byte[] {(byte) 0x8C, (byte) 134, (byte) 0x8D, (byte) 0x92, (byte) 0x8B});
        // The report's message id must equal the sent row's, so the relay can find the message and
        // its thread.
        pdu.write("m-0042\0".getBytes("US-ASCII"));
        pdu.write(0x97);
        pdu.write("+15550111/TYPE=PLMN\0".getBytes("US-ASCII"));
        pdu.write(new byte[] {(byte) 0x85, 4, 0x65, 0x43, 0x21, 0x00, (byte) 0x95, (byte) 129});

        // the platform delivers the WAP push to the app's receiver (addressed to it here: Robolectric
        // registers the manifest's filter without its MIME type)
        Intent push = new Intent(Telephony.Sms.Intents.WAP_PUSH_RECEIVED_ACTION)
                .setType("application/vnd.wap.mms-message").putExtra("data", pdu.toByteArray())
                .setComponent(new ComponentName(app, SAWapMessagesReceiver.class));
        // The broadcast is addressed to the receiver's component, so it is delivered even without
        // the MIME type match.
        app.sendBroadcast(push);
        JSONObject report = sentToTheWatch("AlertNotificationItemMessage");

        assertNotNull(watch.sent(AGENT).toString(), report);
        JSONObject item = report.getJSONArray("list").getJSONObject(0);
        assertEquals("ddm", item.getString("application"));
        // ddmStatus echoes the status value in the PDU, 129, and ddmType 1 marks the item as a
        // delivery report.
        assertEquals(1, item.getInt("ddmType"));
        assertEquals(129, item.getInt("ddmStatus"));
        // The expected dateTime is the PDU's Date value times 1000, so the watch gets
        // milliseconds.
        assertEquals(0x65432100L * 1000L, item.getLong("dateTime"));
        // The report's thread is the sent message's thread, found by its id.
        assertEquals(Telephony.Threads.getOrCreateThreadId(app, "+15550111"), item.getLong("threadId"));
    }

    /** The messaging app's service bound with that action, in the stand-in's binder. */
    private void messagingAppServes(String action, String className, android.os.IBinder binder) throws Exception {
        ComponentName service = new ComponentName("com.android.mms", className);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(action));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setComponent(service), service, binder);
    }

    /** The watch sends two MMS one right after the other: the messaging app sends each, and the watch hears of each. */
    @Test
    public void twoMmsSentFromTheWatchTogetherAreBothSent() throws Exception {
        phoneWithMessagingApp();
        // One object supplies both binders: sender records each send request, and results is the
        // service that reports send results.
        MessagingAppSender messaging = new MessagingAppSender();
        messagingAppServes(IMessageBackgroundSender.class.getName(), "com.android.mms.transaction.BackgroundSenderService", messaging.sender);
        messagingAppServes(ISnsRemoteService.class.getName(), "com.android.mms.transaction.SnsRemoteService", messaging.results);
        // The watch first announces a send_mms transfer for ids 31 and 32, then sends one file per
        // id.
        watch.send(AGENT, CHANNEL, new JSONObject().put("action", "notification_file_transfer_noti").put("ftType", "send_mms")
                .put("msgId", new JSONArray().put(31).put(32)).toString());
        AgentThreads.idle();
        for (int id = 31; id <= 32; id++) {
            // Each file's msgid and sendId equal its id, so each status reply can be matched to
            // the file it answers.
            java.io.File file = new java.io.File(app.getCacheDir(), "send_mms_" + id + ".json");
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                out.write(new JSONObject().put("type", "mms").put("body", "photo " + id).put("msgid", id).put("simId", 0)
                        .put("sendId", id).put("recipients", "+15550111")
                        .put("phoneNumber", new JSONArray().put(new JSONObject().put("number", "+15550111").put("type", "number")))
                        .put("attachmentList", new JSONObject().put("fileNum", 0).put("fileList", new JSONArray()))
                        .toString().getBytes("UTF-8"));
            }
            watch.sendFile(AGENT, file);
        }
        // Ids from respond_message_status packets go into a set, so a repeated reply for one
        // message counts once; the wait stops when both ids are seen.
        HashSet<Integer> answered = new HashSet<>();
        for (int i = 0; i < 100 && answered.size() < 2; i++) {
            Thread.sleep(50);
            AgentThreads.idle();
            for (Watch.Packet p : watch.sent(AGENT)) {
                JSONObject json = new JSONObject(p.text());
                if ("respond_message_status".equals(json.optString("action"))) {
                    answered.add(json.getInt("id"));
                }
            }
        }

        // The messaging app must have received two send requests, in the order the files were
        // sent, with each body intact.
        List<Intent> sent = messaging.sent();
        assertEquals(2, sent.size());
        assertEquals("photo 31", sent.get(0).getStringExtra("message"));
        assertEquals("photo 32", sent.get(1).getStringExtra("message"));
        // Both messages must be answered, not just the first handled.
        assertEquals(new HashSet<>(java.util.Arrays.asList(31, 32)), answered);
    }
}
