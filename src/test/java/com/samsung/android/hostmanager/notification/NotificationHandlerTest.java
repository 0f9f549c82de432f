package com.samsung.android.hostmanager.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.aidl.NotificationSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** H16: per-app notification choices and the settings are kept per watch type and read back. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHandlerTest {
    private static final int NOTI_NORMAL = 0x04;
    private static final int NOTI_SETTINGS = 0x10;

    private NotificationHandler handler(Context context) {
        return new NotificationHandler(Looper.getMainLooper(), context, null, "SM-R800", "AA:BB:CC:DD:EE:FF");
    }

    @Test
    public void savedAppChoicesAreReadBackWithTheirMarks() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationHandler handler = handler(context);
        ArrayList<NotificationApp> apps = new ArrayList<NotificationApp>();
        NotificationApp email = new NotificationApp("email", "Email", 25, true);
        email.setAppId(4);
        NotificationApp game = new NotificationApp("com.example.game", "Game", 25, false);
        game.setAppId(33017);
        apps.add(email);
        apps.add(game);

        handler.obtainMessage(100, NOTI_NORMAL, 0, apps).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(context.getFilesDir(), "SM-R800/notification_normalnotifications.xml").exists());

        ArrayList<NotificationApp> read = new ArrayList<NotificationApp>();
        handler.obtainMessage(101, NOTI_NORMAL, 0, read).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, read.size());
        assertEquals("email", read.get(0).getPackageName());
        assertTrue(read.get(0).getMark());
        assertEquals(33017, read.get(1).getAppId());
        assertFalse(read.get(1).getMark());
    }

    @Test
    public void savedSettingsAreAnnouncedToTheProviders() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationSettings settings = new NotificationSettings();
        settings.setSilentPhoneAlert(true);
        handler(context).obtainMessage(102, NOTI_SETTINGS, 0, settings).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(new File(context.getFilesDir(), "SM-R800/notification_settings.xml").exists());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        boolean announced = false;
        for (Intent intent : sent) {
            announced |= "android.intent.hostmanager.action.NOTIFICATION_SILENT_PHONE_ALERT_OPTION".equals(intent.getAction());
        }
        assertTrue(announced);
    }
}
