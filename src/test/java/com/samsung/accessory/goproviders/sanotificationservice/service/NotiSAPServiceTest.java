/*
 * Runs the notification path end to end against a simulated watch. The host manager's connection
 * manager and HostManager service are started, and a bonded Bluetooth device and watch are set up.
 * The watch answers the host manager's information and status requests. It then connects to the
 * notification agent and sends its init packet, and a NotificationListener service hears a
 * notification from a launchable chat app. Tests inspect what the phone sent on channel 104; the
 * last one sends an action request back and checks the broadcast and the acknowledgement.
 */
package com.samsung.accessory.goproviders.sanotificationservice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.PowerManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.samsung.accessory.goproviders.sanotificationservice.eventhandler.NotificationListener;
import com.samsung.accessory.goproviders.sanotificationservice.util.HMinterface;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.connectionmanager.ConnectionManager;
import com.samsung.android.hostmanager.service.HostManager;
import com.samsung.android.hostmanager.service.WatchSide;
import com.samsung.android.sdk.accessory.AgentThreads;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** A posted notification reaches the watch; the watch's answer reaches the phone. */
@RunWith(RobolectricTestRunner.class)
public class NotiSAPServiceTest {
    private static final String AGENT = "/accessory/notification";
    /**
     * The host agent path is taken from WatchSide.AGENT, so the test connects to the same path the
     * host side uses.
     */
    private static final String HM = WatchSide.AGENT;
    /**
     * One address serves as the bonded Bluetooth device, the attached watch, and the deviceid and
     * bt_mac_address in the host JSON.
     */
    private static final String ADDRESS = "AA:BB:CC:DD:EE:09";

    @After
    public void tearDown() {
        Watch.reset();
    }

    /**
     * Each round idles the agent threads, drains the connection manager's socket-thread looper and
     * sleeps 50 ms, so idle(10) waits at least 500 ms; callers pass more rounds where more hops
     * must run.
     */
    private void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            AgentThreads.idle();
            shadowOf(HMApplication.getWearableConnectionMgr().getSocketThreadLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The watch links to the host manager first and answers its information and status requests. */
    private Watch linkWatch(Application app) throws Exception {
        // the host manager's services as the app starts them: the connection manager, bound by the host manager
        String cmAction = "com.samsung.android.hostmanager.connectionmanager.ConnectionManager.START_SERVICE";
        // The same intent creates the service and is registered with the shadow application, so a
        // later bindService with an equal intent receives cm's binder.
        Intent cmBind = new Intent(cmAction).setPackage(app.getPackageName());
        ConnectionManager cm = Robolectric.buildService(ConnectionManager.class, cmBind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cmBind, new ComponentName(app, ConnectionManager.class), cm.onBind(cmBind));
        // HostManager is created only after that binding is registered, so a bind it makes to the
        // connection manager finds cm.
        Robolectric.buildService(HostManager.class).create();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Galaxy Watch (0009)");
        // The device is named and made the only bonded device before the watch attaches.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Collections.singletonList(device)));
        Watch watch = Watch.attach(ADDRESS, "Galaxy Watch (0009)", "SM-R800");
        // The watch connects to the host agent first; the notification agent is connected only
        // after both host replies have gone in.
        watch.connect(app, HM);
        idle(3);
        // The watch-info reply repeats the address and model used above.
        hostJson(watch, new JSONObject().put("msgId", "mgr_watch_info_res").put("deviceid", ADDRESS)
                .put("model_number", "SM-R800").put("bt_mac_address", ADDRESS).put("model_name", "Galaxy Watch")
                .put("software_version", "R800XXU1ARJ1").put("is_initialed_watch", true));
        // The status reply carries the device details as XML inside its data field, including a
        // DeviceBTNotificationSize of 4096.
        hostJson(watch, new JSONObject().put("msgId", "mgr_wearable_status_res").put("deviceid", ADDRESS).put("type", "connect")
                .put("data", "<DeviceStatus><device><deviceID>" + ADDRESS + "</deviceID><deviceName>Galaxy Watch</deviceName>"
                        + "<modelNumber>SM-R800</modelNumber><swVersion>R800XXU1ARJ1</swVersion></device><notification>"
                        + "<DeviceBTNotificationSize>4096</DeviceBTNotificationSize></notification></DeviceStatus>"));
        return watch;
    }

    private void hostJson(Watch watch, JSONObject json) throws Exception {
        // Worked size: a 10-byte JSON body gives a 12-byte packet whose bytes 0 and 1 stay zero
        // and whose body sits at offsets 2 to 11.
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[body.length + 2];
        System.arraycopy(body, 0, data, 2, body.length);
        // Sent on the socket already open for the host agent with 103 as the channel, then idled
        // for two rounds.
        watch.send(watch.socket(HM), 103, data);
        idle(2);
    }

    /** The watch connects, gets ready, and the listener hears a chat notification from an installed app. */
    private Watch postChatNotification(Application app, Notification.Action action) throws Exception {
        // With no large icon and no page, the builder below sets neither.
        return postChatNotification(app, action, null, null);
    }

    private Watch postChatNotification(Application app, Notification.Action action, Icon largeIcon,
            Notification page) throws Exception {
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Main");
        // The chat package gets an activity with a MAIN/LAUNCHER filter, so the package manager
        // reports the app as launchable.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chat, launcher);
        Watch watch = linkWatch(app);
        watch.connect(app, AGENT);
        idle(5);
        // the watch tells the phone it is ready: an init packet (protocol 15, nothing unread, cleared or blocked)
        watch.send(watch.socket(AGENT), 104, new byte[] {(byte) 0xF0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        HMinterface.getInstance().isListCreated(ADDRESS);
        // Ten rounds, at least 500 ms, let the init packet and the listener's setup run before any
        // notification is posted.
        idle(10);

        Notification.Builder builder = new Notification.Builder(app, "chat").setContentTitle("Ann")
                .setContentText("See you at 6").setSmallIcon(android.R.drawable.sym_def_app_icon);
        if (action != null) {
            builder.addAction(action);
        }
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        if (page != null) {
            builder.extend(new Notification.WearableExtender().addPage(page));
        }
        // User 0, package, id 7, tag null and uid 10001 form the key
        // 0|com.example.chat|7|null|10001 that postedNotificationReachesTheWatch looks for.
        StatusBarNotification sbn = new StatusBarNotification("com.example.chat", "com.example.chat", 7, null,
                10001, 0, builder.build(), Process.myUserHandle(), null, System.currentTimeMillis());
        // the phone lies idle (screen off), so the watch shows it
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        // The listener is called directly. The loop idles up to 100 rounds, about 5 s, until some
        // channel-104 packet holds the content text. It returns the watch even if none does,
        // leaving the report to the caller's assertion.
        listener.onNotificationPosted(sbn);
        for (int i = 0; i < 100 && !notificationPackets(watch).toString().contains("See you at 6"); i++) {
            idle(1);
        }
        return watch;
    }

    /** What the phone sent on the notification channel (104). */
    private static List<Watch.Packet> notificationPackets(Watch watch) {
        // Only channel-104 packets are kept, so packets on any other channel are left out.
        List<Watch.Packet> list = new ArrayList<>();
        for (Watch.Packet p : watch.sent(AGENT)) {
            if (p.channelId == 104) {
                list.add(p);
            }
        }
        return list;
    }

    @Test
    public void postedNotificationReachesTheWatch() throws Exception {
        Watch watch = postChatNotification(RuntimeEnvironment.getApplication(), null);

        // If several packets are new-notification packets, the last one is kept.
        Watch.Packet packet = null;
        for (Watch.Packet p : notificationPackets(watch)) {
            if ((p.data[0] & 0xff) == 0x20) { // protocol 2, type 0: a new notification with pop-up
                packet = p;
            }
        }
        assertTrue("no new-notification packet in " + notificationPackets(watch), packet != null);
        String text = packet.text();
        assertTrue(text.contains("com.example.chat"));
        assertTrue(text.contains("Ann"));
        assertTrue(text.contains("See you at 6"));
        assertTrue(text.contains("0|com.example.chat|7|null|10001"));
    }

    @Test
    public void notificationWithAnIconAsLargeIconReachesTheWatch() throws Exception {
        // newer apps give the large icon as an Icon, which the notification's extras then hold
        Icon photo = Icon.createWithBitmap(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        Watch watch = postChatNotification(RuntimeEnvironment.getApplication(), null, photo, null);

        boolean sent = false;
        for (Watch.Packet p : notificationPackets(watch)) {
            // The flag is OR-accumulated, so one packet that is both type 0x20 and carries the
            // text is enough.
            sent |= (p.data[0] & 0xff) == 0x20 && p.text().contains("See you at 6");
        }
        assertTrue("no new-notification packet in " + notificationPackets(watch), sent);
    }

    @Test
    public void titleOfAWearablePageReachesTheWatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Notification page = new Notification.Builder(app, "chat").setContentTitle("Earlier today").build();
        Watch watch = postChatNotification(app, null, null, page);

        boolean sent = false;
        for (Watch.Packet p : notificationPackets(watch)) {
            // Any channel-104 packet counts here, whatever its first byte.
            sent |= p.text().contains("Earlier today");
        }
        assertTrue("the page's title is not in " + notificationPackets(watch), sent);
    }

    @Test
    public void actionChosenOnTheWatchRunsOnThePhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PendingIntent markRead = PendingIntent.getBroadcast(app, 0, new Intent("com.example.chat.MARK_READ"),
                PendingIntent.FLAG_IMMUTABLE);
        Watch watch = postChatNotification(app, new Notification.Action.Builder(null, "Mark as read", markRead).build());
        List<Watch.Packet> forwarded = notificationPackets(watch);
        // The last forwarded packet is taken as the notification; its bytes 1 to 3 are copied into
        // the request below.
        byte[] seq = Arrays.copyOfRange(forwarded.get(forwarded.size() - 1).data, 1, 4); // its sequence number
        // Clearing the sent list makes the acknowledgement the first channel-104 packet
        // afterwards, which get(0) below relies on.
        watch.clearSent();

        // protocol 2 type 10 (action request) for that sequence number, category 0, one attribute:
        // type 17 (action JSON) with action 0
        byte[] json = "{\"action_id\":0}".getBytes(StandardCharsets.UTF_8);
        // The 15-byte JSON gives a 27-byte packet. Byte 0 is the header, bytes 1 to 3 the
        // sequence, byte 7 the attribute count and byte 8 its type. Byte 11 is the JSON length and
        // bytes 12 to 26 the JSON; the rest stay zero.
        byte[] packet = new byte[12 + json.length];
        packet[0] = 0x2A;
        System.arraycopy(seq, 0, packet, 1, 3);
        packet[7] = 1;
        packet[8] = 17;
        packet[11] = (byte) json.length;
        System.arraycopy(json, 0, packet, 12, json.length);
        watch.send(watch.socket(AGENT), 104, packet);
        // Waits up to 60 rounds, about 3 s, for any reply on the notification channel.
        for (int i = 0; i < 60 && notificationPackets(watch).isEmpty(); i++) {
            idle(1);
        }

        boolean sent = false;
        // Sent broadcasts are read from the shadow application's record and matched on action
        // only.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            sent |= "com.example.chat.MARK_READ".equals(intent.getAction());
        }
        assertTrue("the action's intent was not sent", sent);
        // the phone acknowledges: protocol 2 type 13 for that sequence number, attribute 35 (success)
        byte[] ack = notificationPackets(watch).get(0).data;
        assertEquals(0x2D, ack[0] & 0xff);
        // Only the last sequence byte is compared: seq[2] came from data[3] of the forwarded
        // packet and is checked against ack[3].
        assertEquals(seq[2], ack[3]);
        assertEquals(35, ack[8]);
    }
}
