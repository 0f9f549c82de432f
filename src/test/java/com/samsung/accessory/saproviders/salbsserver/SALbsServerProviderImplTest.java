package com.samsung.accessory.saproviders.salbsserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** S8: the watch asks the phone's location server whether GPS and network location are on. */
@RunWith(RobolectricTestRunner.class)
public class SALbsServerProviderImplTest {
    private static final String AGENT = SALbsServerProviderImpl.class.getName();

    @After
    public void tearDown() {
        Watch.reset();
    }

    @Test
    public void locationSettingCheckReportsGpsOnAndNetworkOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        Watch watch = Watch.attach("AA:BB:CC:DD:EE:44", "Galaxy Watch (0044)", "SM-R800");
        watch.connect(app, AGENT);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(watch.socket(AGENT));

        // The provider creates its handler on its own thread ("THR:SALbsServerProvider") after the
        // connection; data arriving before that is dropped. Wait for that thread's looper and idle it:
        // the idle runs inside Looper.loop(), which starts only after the handler exists.
        Looper lbsLooper = lbsLooper();
        assertNotNull(lbsLooper);
        shadowOf(lbsLooper).idle();

        watch.clearSent();
        watch.send(AGENT, 169, new JSONObject().put("msgId", "lbs-location-setting-check-req").toString());
        shadowOf(Looper.getMainLooper()).idle();
        // The server answers from its own handler thread.
        shadowOf(lbsLooper).idle();
        shadowOf(Looper.getMainLooper()).idle();
        List<Watch.Packet> sent = watch.sent(AGENT);
        assertEquals(1, sent.size());
        JSONObject rsp = new JSONObject(sent.get(0).text());
        assertEquals("lbs-location-setting-check-rsp", rsp.getString("msgId"));
        assertEquals(2, rsp.getInt("gpsSettings"));
        assertEquals(1, rsp.getInt("wpsSettings"));
    }

    private static Looper lbsLooper() throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if ("THR:SALbsServerProvider".equals(looper.getThread().getName())) {
                    return looper;
                }
            }
            Thread.sleep(25);
        }
        return null;
    }
}
