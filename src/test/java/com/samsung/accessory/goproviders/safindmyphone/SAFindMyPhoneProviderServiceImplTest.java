/*
 * Tests the find-my-phone agent through a simulated watch on one channel path. connect attaches
 * the watch and connects it, send posts a JSON request with a time field, and reply scans the
 * packets the phone sent back for a given msgId. Start alert is tried with Bluetooth off, and
 * again with a stop sent right after the start. Each time the main looper is advanced one second,
 * so the delayed start handling falls inside the test. The location test answers once a network
 * fix is simulated, and the number test only checks that the reply has a hostNumber key.
 */
package com.samsung.accessory.goproviders.safindmyphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.samsung.android.sdk.accessory.AgentThreads;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** The watch asks for the phone number of its phone; the phone answers. */
@RunWith(RobolectricTestRunner.class)
public class SAFindMyPhoneProviderServiceImplTest {
    /**
     * Every test and helper here uses this same path to connect, send and read replies.
     */
    private static final String AGENT = "/accessory/findmyphone";

    @After
    public void tearDown() {
        Watch.reset();
    }

    /** Connects the watch to the agent and returns it. */
    private static Watch connect() {
        Watch watch = Watch.attach("AA:BB:CC:DD:EE:02", "Galaxy Watch (0002)", "SM-R800");
        watch.connect(RuntimeEnvironment.getApplication(), AGENT);
        AgentThreads.idle();
        return watch;
    }

    /** The watch's request; the phone handles a start request one second after it arrives. */
    private static void send(Watch watch, String msgId) throws Exception {
        // Every request built here carries the same time value "30" next to its msgId, and the
        // agent's queued work is idled right after sending.
        watch.send(AGENT, 103, new JSONObject().put("msgId", msgId).put("time", "30").toString());
        AgentThreads.idle();
    }

    private static JSONObject reply(Watch watch, String msgId) throws Exception {
        JSONObject reply = null;
        for (Watch.Packet packet : watch.sent(AGENT)) {
            JSONObject json = new JSONObject(packet.text());
            // The last packet with a matching msgId is kept, so a later reply with the same id
            // replaces an earlier one.
            if (msgId.equals(json.optString("msgId"))) {
                reply = json;
            }
        }
        assertTrue("no " + msgId + " in " + watch.sent(AGENT), reply != null);
        return reply;
    }

    /** The watch asks the phone to ring while the phone's Bluetooth is off; the phone answers that it fails. */
    @Test
    public void startAlertWithBluetoothOffIsAnsweredWithFailure() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Watch watch = connect();

        send(watch, "fmp-startalert-req");
        // Advancing the main looper by one second reaches the point where the start request is
        // handled. The AgentThreads.idle that follows comes before the reply is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AgentThreads.idle();

        // A result of 1 is the integer failure value expected when Bluetooth is off; the stop test
        // below reads a string result instead.
        assertEquals(1, reply(watch, "fmp-startalert-rsp").getInt("result"));
    }

    /** The watch stops the ringing right after asking for it; the phone confirms and does not ring. */
    @Test
    public void stopRightAfterStartIsAnsweredAndTheAlertDoesNotStart() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Watch watch = connect();

        send(watch, "fmp-startalert-req");
        // The stop is sent before the one-second delay has passed. The expected outcome is then a
        // stop reply of success and no started activity.
        send(watch, "fmp-stopalert-req");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AgentThreads.idle();

        assertEquals("success", reply(watch, "fmp-stopalert-rsp").getString("result"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The watch asks where its phone is; the phone finds its place, and with no address known for it the reply still carries the coordinates. */
    @Test
    public void hostLocationWithoutAnAddressStillCarriesTheCoordinates() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // High accuracy location mode and an enabled network provider are set up before the watch
        // connects and sends its location request.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Watch watch = connect();

        watch.send(AGENT, 103, "{\"msgId\":\"mgr_host_location_req\"}");
        AgentThreads.idle();
        // The fix is simulated only after the request has arrived. Idling the main looper and then
        // the agent threads comes before the reply is read, so the reply is expected to carry
        // these exact values.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(37.5665);
        fix.setLongitude(126.978);
        fix.setTime(1700000000000L);
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        AgentThreads.idle();

        JSONObject reply = reply(watch, "mgr_host_location_res");
        assertEquals(0, reply.getInt("result"));
        assertEquals(37.5665, reply.getDouble("latitude"), 1e-9);
        assertEquals(126.978, reply.getDouble("longitude"), 1e-9);
        assertEquals(1700000000000L, reply.getLong("time"));
        // No address is known for these coordinates, so the reply is expected to hold an empty
        // address string rather than leave the key out.
        assertEquals("", reply.getString("address"));
    }

    @Test
    public void watchRequestGetsItsReply() throws Exception {
        Watch watch = Watch.attach("AA:BB:CC:DD:EE:02", "Galaxy Watch (0002)", "SM-R800");
        watch.connect(RuntimeEnvironment.getApplication(), AGENT);
        AgentThreads.idle();

        watch.send(AGENT, 103, "{\"msgId\":\"mgr_fmd_host_number_req\"}");
        AgentThreads.idle();

        JSONObject reply = null;
        List<Watch.Packet> sent = watch.sent(AGENT);
        // These are the same scan-and-match steps the reply helper uses, written inline; only the
        // presence of hostNumber is checked, not its value.
        for (Watch.Packet packet : sent) {
            JSONObject json = new JSONObject(packet.text());
            if ("mgr_fmd_host_number_res".equals(json.optString("msgId"))) {
                reply = json;
            }
        }
        assertTrue("no mgr_fmd_host_number_res in " + sent, reply != null);
        assertTrue(reply.has("hostNumber"));
    }
}
