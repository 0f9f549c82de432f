package com.samsung.accessory.saproviders.salbsserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.samsung.android.sdk.accessory.AgentThreads;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.gpsplus.GpsPlusServer;

/**
 * The watch asks the phone's location server whether GPS and network location are on, and for
 * GPS assistance data, which the phone downloads and sends it as a file.
 */
@RunWith(RobolectricTestRunner.class)
public class SALbsServerProviderImplTest {
    private static final String AGENT = "/accessory/lbsserver";

    @After
    public void tearDown() {
        Watch.reset();
    }

    /** The watch connects; returns the looper of the provider's own thread, once its handler is there. */
    private static Looper connect(Application app, Watch watch) throws InterruptedException {
        List<Looper> before = new ArrayList<>(ShadowLooper.getAllLoopers());
        watch.connect(app, AGENT);
        AgentThreads.idle();
        assertNotNull(watch.socket(AGENT));

        // The provider creates its handler on its own thread ("THR:SALbsServerProvider") after the
        // connection; data arriving before that is dropped. Wait for that thread's looper, then until
        // it runs Looper.loop() (which starts only after the handler exists), and idle it.
        Looper lbsLooper = lbsLooper(before);
        assertNotNull(lbsLooper);
        CountDownLatch looping = new CountDownLatch(1);
        new Handler(lbsLooper).post(looping::countDown);
        assertTrue("the provider's thread never ran its looper", looping.await(10, TimeUnit.SECONDS));
        shadowOf(lbsLooper).idle();
        watch.clearSent();
        return lbsLooper;
    }

    /** The watch's messages of that msgId, as the phone sent them. */
    private static List<JSONObject> sent(Watch watch, String msgId) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (Watch.Packet p : watch.sent(AGENT)) {
            JSONObject json = new JSONObject(p.text());
            if (msgId.equals(json.getString("msgId"))) {
                list.add(json);
            }
        }
        return list;
    }

    @Test
    public void locationSettingCheckReportsGpsOnAndNetworkOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Watch watch = Watch.attach("AA:BB:CC:DD:EE:44", "Galaxy Watch (0044)", "SM-R800");
        Looper lbsLooper = connect(app, watch);

        watch.send(AGENT, 169, new JSONObject().put("msgId", "lbs-location-setting-check-req").toString());
        AgentThreads.idle();
        // The server answers from its own handler thread.
        shadowOf(lbsLooper).idle();
        AgentThreads.idle();
        assertEquals(1, watch.sent(AGENT).size());
        JSONObject rsp = sent(watch, "lbs-location-setting-check-rsp").get(0);
        assertEquals(2, rsp.getInt("gpsSettings"));
        assertEquals(1, rsp.getInt("wpsSettings"));
    }

    @Test
    public void gpsAssistanceRequestGetsTheDataTheServerMadeForTheWatchsChip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GpsPlusServer server = GpsPlusServer.start();
        try {
            // The setting points the download at the stand-in server on this machine.
            app.getSharedPreferences("salbsserver", Context.MODE_PRIVATE).edit()
                    .putString("gpsplus_server_url", server.address()).commit();
            Watch watch = Watch.attach("AA:BB:CC:DD:EE:45", "Galaxy Watch (0045)", "SM-R800");
            Looper lbsLooper = connect(app, watch);

            // method 1: a Qualcomm GPS chip
            watch.send(AGENT, 169, new JSONObject().put("msgId", "lbs-gps-plus-req").put("method", 1)
                    .put("timeout", 30).toString());
            for (int i = 0; i < 100 && watch.receivedFiles().isEmpty(); i++) {
                Thread.sleep(20);
                AgentThreads.idle();
                shadowOf(lbsLooper).idle();
            }
            AgentThreads.idle();

            JSONObject rsp = sent(watch, "lbs-gps-plus-rsp").get(0);
            assertEquals(1, rsp.getInt("result"));
            assertEquals(0, rsp.getInt("reason"));
            assertEquals(1, rsp.getInt("method"));
            String data = new String(Files.readAllBytes(watch.receivedFiles().get(0).toPath()), StandardCharsets.ISO_8859_1);
            assertTrue(data, data.startsWith("XTRA chip=1 issued="));
        } finally {
            server.stop();
        }
    }

    @Test
    public void timeRequestOfAnotherMethodLetsThePhoneSleepAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Watch watch = Watch.attach("AA:BB:CC:DD:EE:46", "Galaxy Watch (0046)", "SM-R800");
        Looper lbsLooper = connect(app, watch);

        watch.send(AGENT, 169, new JSONObject().put("msgId", "lbs-ntp-time-req").put("method", 2)
                .put("timeout", 5000).toString());
        AgentThreads.idle();
        shadowOf(lbsLooper).idle();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // the request's worker runs on a pool thread
        for (int i = 0; i < 100 && lock.isHeld(); i++) {
            Thread.sleep(20);
        }
        assertFalse(lock.isHeld());
    }

    /** The provider thread's looper that is not among those before (an earlier test's provider has one). */
    private static Looper lbsLooper(List<Looper> before) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if ("THR:SALbsServerProvider".equals(looper.getThread().getName()) && !before.contains(looper)) {
                    return looper;
                }
            }
            Thread.sleep(25);
        }
        return null;
    }
}
