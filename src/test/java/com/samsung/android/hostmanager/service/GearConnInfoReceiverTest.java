/*
 * Checks under Robolectric how the phone answers a connection-state request and a watch's request
 * to show a settings page. The first test calls GearConnInfoReceiver.onReceive directly and reads
 * the last broadcast the application sent. The second sends a JSON message from a paired watch,
 * then follows the activities started on the phone: first the root screen carrying the text
 * template launcher extra, then, once that screen is built with the same intent, the quick message
 * list page.
 */
package com.samsung.android.hostmanager.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.samsung.android.gearoplugin.activity.HMRootActivity;
import com.samsung.android.gearoplugin.activity.PairedWatch;
import com.samsung.android.gearoplugin.activity.setting.textinput.SAQuickMessageListActivity;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The host app asks for the watch connection state and gets it as a broadcast; a settings page
 * the watch asks to show opens on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class GearConnInfoReceiverTest {

    @Test
    public void withoutAConnectedWatchTheAnswerIsDisconnected() {
        Application app = RuntimeEnvironment.getApplication();
        new GearConnInfoReceiver().onReceive(app,
                new Intent("com.samsung.android.hostmanager.action.REQUEST_GEAR_CONNECTION_STATE"));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The answer is taken as the last entry of the shadow's broadcast list; earlier entries
        // are not checked.
        Intent answer = sent.get(sent.size() - 1);
        assertEquals("com.samsung.android.hostmanager.action.RESPONSE_GEAR_DISCONNECTION_INFO", answer.getAction());
        assertEquals("com.samsung.android.gearpplugin", answer.getStringExtra("wearable_package_name"));
    }

    @Test
    public void aSettingsPageTheWatchAsksForOpensOnThePhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PairedWatch watch = PairedWatch.connect(app);
        watch.send(new JSONObject().put("msgId", "mgr_show_on_device_req").put("deviceid", PairedWatch.ADDRESS)
                .put("data", "texttemplate_setting"));
        // The watch must get a mgr_show_on_device_res with result success before any started
        // screen is looked at.
        assertEquals("success", watch.received("mgr_show_on_device_res").get(0).getString("result"));

        Intent root = null;
        // Drains every started activity and keeps the last one that has the
        // fromTextTemplateLauncherReceiver extra. If none has it, root stays null and the next
        // line throws.
        for (Intent started = shadowOf(app).getNextStartedActivity(); started != null; started = shadowOf(app).getNextStartedActivity()) {
            root = started.hasExtra("fromTextTemplateLauncherReceiver") ? started : root;
        }
        assertEquals(HMRootActivity.class.getName(), root.getComponent().getClassName());
        // The page is looked for only after the root activity has been built and set up with the
        // captured intent and the watch side has been idled, so the queue is drained a second
        // time.
        HMRootActivity screen = Robolectric.buildActivity(HMRootActivity.class, root).setup().get();
        watch.idle();
        Intent page = null;
        for (Intent started = shadowOf(app).getNextStartedActivity(); started != null; started = shadowOf(app).getNextStartedActivity()) {
            // The page is matched by the class name carried in its "class" extra, not by the
            // intent's component.
            page = SAQuickMessageListActivity.class.getName().equals(started.getStringExtra("class")) ? started : page;
        }
        // The texttemplate_setting the watch asked for arrives as quickMessageType text_template.
        assertEquals("text_template", page.getStringExtra("quickMessageType"));
    }
}
