/*
 * Drives the phone's music agent from a simulated watch on the /accessory/music agent path. Each
 * test attaches a watch, connects it and idles the agent threads. It then scans what the phone
 * sent back, parsing each packet as JSON and matching on msgId. The first test checks that a
 * device-name request gets a success reply. The second registers a playing media controller while
 * the watch has sent nothing, and requires that no media-changed indication went out.
 */
package com.samsung.accessory.goproviders.samusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Looper;


import com.samsung.android.sdk.accessory.AgentThreads;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The watch asks the music remote for the phone; the media session controller answers. */
@RunWith(RobolectricTestRunner.class)
public class SAMusicProviderImplTest {
    private static final String AGENT = "/accessory/music";

    @After
    public void tearDown() {
        // Runs after every test, so each test attaches and connects its own watch.
        Watch.reset();
    }

    @Test
    public void watchRequestGetsItsReply() throws Exception {
        Watch watch = Watch.attach("AA:BB:CC:DD:EE:02", "Galaxy Watch (0002)", "SM-R800");
        watch.connect(RuntimeEnvironment.getApplication(), AGENT);
        AgentThreads.idle();

        watch.send(AGENT, 1, "{\"msgId\":\"music-devicename-req\"}");
        AgentThreads.idle();

        JSONObject reply = null;
        List<Watch.Packet> sent = watch.sent(AGENT);
        // If several packets match, the loop keeps the last one; reply stays null when none match,
        // and the assertion below then prints the whole sent list.
        for (Watch.Packet packet : sent) {
            JSONObject json = new JSONObject(packet.text());
            if ("music-devicename-rsp".equals(json.optString("msgId"))) {
                reply = json;
            }
        }
        assertTrue("no music-devicename-rsp in " + sent, reply != null);
        assertEquals("success", reply.getString("result"));
    }

    @Test
    public void playerStartingUnaskedSendsNoMediaChange() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Watch watch = Watch.attach("AA:BB:CC:DD:EE:02", "Galaxy Watch (0002)", "SM-R800");
        watch.connect(app, AGENT);
        AgentThreads.idle();
        // The main looper is idled as well as the agent threads, so work posted to either during
        // the connect has run before the player appears.
        shadowOf(Looper.getMainLooper()).idle();

        // a player on the phone starts playing while the watch has sent no command
        MediaSession session = new MediaSession(app, "player");
        MediaController player = new MediaController(app, session.getSessionToken());
        shadowOf(player).setPackageName("com.example.player");
        shadowOf(player).setPlaybackState(new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PLAYING, 0, 1f).build());
        // Registering the controller with the shadowed MediaSessionManager makes the playing
        // player an active session; both loopers are idled afterwards so any reaction has run
        // before the count.
        shadowOf(app.getSystemService(MediaSessionManager.class)).addController(player);
        shadowOf(Looper.getMainLooper()).idle();
        AgentThreads.idle();

        int changes = 0;
        for (Watch.Packet packet : watch.sent(AGENT)) {
            if ("music-mediachanged-ind".equals(new JSONObject(packet.text()).optString("msgId"))) {
                changes++;
            }
        }
        // Zero is required because the watch sent no command in this test, so any
        // music-mediachanged-ind counts as unasked.
        assertEquals("media change sent unasked: " + watch.sent(AGENT), 0, changes);
    }
}
