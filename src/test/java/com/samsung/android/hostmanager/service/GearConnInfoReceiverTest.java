package com.samsung.android.hostmanager.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** H21: the host app asks for the watch connection state and gets it as a broadcast. */
@RunWith(RobolectricTestRunner.class)
public class GearConnInfoReceiverTest {

    @Test
    public void withoutAConnectedWatchTheAnswerIsDisconnected() {
        Application app = RuntimeEnvironment.getApplication();
        new GearConnInfoReceiver().onReceive(app,
                new Intent("com.samsung.android.hostmanager.action.REQUEST_GEAR_CONNECTION_STATE"));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent answer = sent.get(sent.size() - 1);
        assertEquals("com.samsung.android.hostmanager.action.RESPONSE_GEAR_DISCONNECTION_INFO", answer.getAction());
        assertEquals("com.samsung.android.gearpplugin", answer.getStringExtra("wearable_package_name"));
    }
}
