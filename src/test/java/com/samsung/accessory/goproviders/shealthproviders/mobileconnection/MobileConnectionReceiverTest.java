package com.samsung.accessory.goproviders.shealthproviders.mobileconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.samsung.android.gearoplugin.activity.PairedWatch;
import com.samsung.android.sdk.accessory.AgentThreads;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.health.HealthAppHost;

/**
 * The health app asks the provider for its watches, and the provider relays the connected
 * watch to it; health data the watch sends reaches the health app, and its answer the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileConnectionReceiverTest {
    /**
     * Runs the main looper a second ahead (the provider binds the health app 100 ms after it is
     * asked) and the agents' threads.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AgentThreads.idle();
    }

    /** The health app (stand-in) is installed in a version that takes register and connection states. */
    private static HealthAppHost installHealthApp(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = HealthAppHost.PACKAGE;
        info.versionCode = 6000000;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = HealthAppHost.PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        HealthAppHost host = new HealthAppHost();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(HealthAppHost.ACTION).setPackage(HealthAppHost.PACKAGE),
                new ComponentName(HealthAppHost.PACKAGE, HealthAppHost.PACKAGE + ".WearableService"), host);
        return host;
    }

    @Test
    public void connectedWatchAndItsDataAreRelayedToTheHealthApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HealthAppHost host = installHealthApp(app);
        // the watch pairs, connects and goes through the first-connection handshake with the host manager
        PairedWatch.connect(app);

        // the health app asks the provider to open its session, then for the manager's capability and watches
        app.sendBroadcast(new Intent("com.samsung.android.sdk.healthconnectivity.REQUEST_OPEN_SESSION"));
        idle();
        app.sendBroadcast(new Intent("com.samsung.android.sdk.healthconnectivity.REQUEST_MANAGER_CAPABILITY"));
        idle();

        List<String> connected = host.getDeviceList("CONNECTED_DEVICES");
        assertEquals(1, connected.size());
        JSONObject device = new JSONObject(connected.get(0));
        assertEquals(PairedWatch.ADDRESS, device.getString("device_id"));
        assertEquals("Galaxy Watch", device.getString("model_name"));
        assertEquals(app.getPackageName(), device.getString("package_name"));

        String agent = "/accessory/health";
        Watch watch = Watch.current();
        watch.connect(app, agent);
        idle();

        // a wearable message request of the watch (a Galaxy Watch, health device type 10040) to the health app
        JSONObject request = new JSONObject().put("message", "REQUEST").put("sequence_num", 7)
                .put("sender", "com.samsung.w-health").put("receiver", HealthAppHost.PACKAGE).put("device", "10040")
                .put("version", 5.02).put("type", "exercise").put("body", "{\"steps\":1234}");
        watch.send(agent, 999, request.toString());
        JSONObject answer = null;
        for (int i = 0; i < 50 && answer == null; i++) {
            idle();
            for (Watch.Packet packet : watch.sent(agent)) {
                if (packet.text().contains("\"RESPONSE\"")) {
                    answer = new JSONObject(packet.text());
                }
            }
            Thread.sleep(50);
        }

        // the health app's answer to that request reaches the watch
        assertNotNull(answer);
        assertEquals(7, answer.getInt("sequence_num"));
        assertEquals(HealthAppHost.PACKAGE, answer.getString("sender"));
        assertEquals("com.samsung.w-health", answer.getString("receiver"));
        assertEquals("exercise", answer.getString("type"));
        assertEquals("{\"steps\":1234}", answer.getString("body"));
    }

    /**
     * Two answers of the health app that reach the provider in the same millisecond (the strategy's
     * clock follows the paused looper) both go on to the watch.
     */
    @Test
    @Config(instrumentedPackages = "com.samsung.accessory.goproviders.shealthproviders.sync.protocolstrategy")
    public void twoAnswersInOneMillisecondBothReachTheWatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installHealthApp(app);
        PairedWatch.connect(app);
        app.sendBroadcast(new Intent("com.samsung.android.sdk.healthconnectivity.REQUEST_OPEN_SESSION"));
        idle();

        String agent = "/accessory/health";
        Watch watch = Watch.current();
        watch.connect(app, agent);
        idle();

        for (int sequence = 7; sequence <= 8; sequence++) {
            JSONObject request = new JSONObject().put("message", "REQUEST").put("sequence_num", sequence)
                    .put("sender", "com.samsung.w-health").put("receiver", HealthAppHost.PACKAGE).put("device", "10040")
                    .put("version", 5.02).put("type", "exercise").put("body", "{\"steps\":" + sequence + "}");
            watch.send(agent, 999, request.toString());
        }
        List<Integer> answered = new ArrayList<>();
        for (int i = 0; i < 50 && answered.size() < 2; i++) {
            // runs what is due without moving the clock, so both answers are taken in one millisecond
            shadowOf(Looper.getMainLooper()).idle();
            AgentThreads.idle();
            answered.clear();
            for (Watch.Packet packet : watch.sent(agent)) {
                if (packet.text().contains("\"RESPONSE\"")) {
                    answered.add(new JSONObject(packet.text()).getInt("sequence_num"));
                }
            }
            Thread.sleep(50);
        }

        assertTrue(answered.toString(), answered.contains(7));
        assertTrue(answered.toString(), answered.contains(8));
    }

    /**
     * A node-addressed (5.03) request that the watch sends before the provider has its health app
     * sessions is kept, sent once the device session opens, and the answer reaches the watch. (The
     * config gives the test a sandbox of its own, so the session manager starts with no session.)
     */
    @Test
    @Config(instrumentedPackages = "com.samsung.accessory.goproviders.shealthproviders.healthconnectivity")
    public void nodeRequestSentBeforeTheSessionsOpenIsAnswered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installHealthApp(app);
        PairedWatch.connect(app);
        idle();

        String agent = "/accessory/health";
        Watch watch = Watch.current();
        watch.connect(app, agent);
        idle();

        JSONObject request = new JSONObject().put("message", "REQUEST").put("sequence_num", 9)
                .put("sender", "com.samsung.w-health").put("receiver", HealthAppHost.PACKAGE).put("device", "10040")
                .put("source_node", "com.samsung.w-health").put("destination_node", HealthAppHost.PACKAGE)
                .put("version", 5.03).put("type", "exercise").put("body", "{\"steps\":99}");
        watch.send(agent, 999, request.toString());
        JSONObject answer = null;
        for (int i = 0; i < 50 && answer == null; i++) {
            idle();
            for (Watch.Packet packet : watch.sent(agent)) {
                if (packet.text().contains("\"RESPONSE\"")) {
                    answer = new JSONObject(packet.text());
                }
            }
            Thread.sleep(50);
        }

        assertNotNull(answer);
        assertEquals(9, answer.getInt("sequence_num"));
        assertEquals("{\"steps\":99}", answer.getString("body"));
    }
}
