/*
 * Drives the camera-control provider under Robolectric with a simulated watch on the controller
 * agent, which sends JSON messages and collects what the phone sends back. The first test binds
 * ProviderService the way the camera app would and registers an AIDL callback. It then checks that
 * watch messages reach that callback, and that onCameraStarted makes the app notify the watch. The
 * second test checks that a widget-launch message starts the controller activity. Each send is
 * followed by AgentThreads.idle() so the agent's threads handle it before anything is asserted.
 */
package com.samsung.accessory.saproviders.sacameracontrolprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;

import com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidl;
import com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidlCallback;
import com.samsung.android.sdk.accessory.AgentThreads;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The watch's camera controller drives the camera app (picture, lens) through the provider's AIDL service. */
@RunWith(RobolectricTestRunner.class)
public class ProviderServiceTest {
    /**
     * The connection and every send and sent lookup in this file go through this agent path.
     */
    private static final String AGENT = "/accessory/cameracontroller";

    @After
    public void tearDown() {
        // Watch is attached through static calls, so resetting here keeps one test's watch and
        // packets out of the next.
        Watch.reset();
    }

    /**
     * Polls up to 100 times, 20 ms apart (about 2 s), until the watch holds at least two packets
     * on the agent, and returns their msgId values. The list is rebuilt each round from everything
     * sent since the last clearSent. If time runs out it may hold fewer, and the callers' contains
     * checks then fail.
     */
    private static List<String> watchGot(Watch watch) throws Exception {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 100 && ids.size() < 2; i++) {
            Thread.sleep(20);
            AgentThreads.idle();
            ids.clear();
            for (Watch.Packet p : watch.sent(AGENT)) {
                ids.add(new JSONObject(p.text()).getString("msgId"));
            }
        }
        return ids;
    }

    @Test
    public void watchTakesAPictureAndHearsWhenTheCameraStarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Watch watch = Watch.attach("AA:BB:CC:DD:EE:33", "Galaxy Watch (EE33)", "SM-R800");
        watch.connect(app, AGENT);
        AgentThreads.idle();
        // Every watch message in this file uses type 104. This one carries the watch's own address
        // as its value.
        watch.send(AGENT, 104, "{\"msgId\":\"notify-camera-controller-app-launched\",\"value\":\"AA:BB:CC:DD:EE:33\"}");
        AgentThreads.idle();

        // the camera app binds the provider service by the action the manifest names
        Intent bind = new Intent(ICameraControlAidl.class.getName()).setPackage(app.getPackageName());
        // Checks that the manifest routes the AIDL interface's name, used as an action, to
        // ProviderService before the service is built.
        assertEquals(ProviderService.class.getName(),
                app.getPackageManager().resolveService(bind, 0).serviceInfo.name);
        IBinder binder = Robolectric.buildService(ProviderService.class, bind).create().get().onBind(bind);
        ICameraControlAidl provider = ICameraControlAidl.Stub.asInterface(binder);
        // One-element arrays let the anonymous callback record its calls, since it can only
        // capture effectively final locals.
        final int[] pictures = new int[1];
        final String[] lens = new String[1];
        assertTrue(provider.registerCallback(new ICameraControlAidlCallback.Default() {
            @Override
            public void requestTakePicture() {
                pictures[0]++;
            }

            @Override
            public void setLensState(String state) {
                lens[0] = state;
            }

            @Override
            public IBinder asBinder() {
                return new android.os.Binder();
            }
        }));

        watch.send(AGENT, 104, "{\"msgId\":\"request-take-picture\"}");
        AgentThreads.idle();
        assertEquals(1, pictures[0]);
        // the watch asks for the front lens: the camera app hears which lens
        watch.send(AGENT, 104, "{\"msgId\":\"set-lens-state\",\"value\":\"front\"}");
        AgentThreads.idle();
        assertEquals("front", lens[0]);

        // Earlier packets are cleared, so watchGot counts only what onCameraStarted makes the app
        // send.
        watch.clearSent();
        provider.onCameraStarted();
        List<String> ids = watchGot(watch);
        // The collected ids are the assertion message, so a failure shows what the watch did get.
        assertTrue(ids.toString(), ids.contains("on-camera-started"));
        assertTrue(ids.toString(), ids.contains("tizen-svc-msg-camera-app-started"));
        assertNotNull(WifiDisplayCtrl.getProviderServiceImpl());
    }

    @Test
    public void widgetLaunchedOnTheWatchOpensTheControllerScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Watch watch = Watch.attach("AA:BB:CC:DD:EE:33", "Galaxy Watch (EE33)", "SM-R800");
        watch.connect(app, AGENT);
        AgentThreads.idle();
        watch.send(AGENT, 104, "{\"msgId\":\"notify-camera-controller-widget-launched\"}");
        AgentThreads.idle();

        // getNextStartedActivity gives the first activity the app started, or null if none was
        // started.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.samsung.cameracontroltestactivity.MainActivity", started.getComponent().getClassName());
    }
}
