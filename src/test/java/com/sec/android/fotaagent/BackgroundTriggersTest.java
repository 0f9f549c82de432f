package com.sec.android.fotaagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sec.android.fotaprovider.R;
import com.welveza.UpdateClient;
import com.welveza.UpdatePages;
import com.welveza.db.file.XDBPostPoneAdp;
import com.welveza.db.file.XDBPostPoneInfo;
import com.welveza.db.file.XDBRegister;
import com.welveza.eng.core.XDMMsg;
import com.welveza.interfaces.XEventInterface;
import com.welveza.ui.installconfirm.XUIInstallConfirmActivity;
import com.welveza.ui.notification.XUINotificationManager;
import com.welveza.ui.notification.XUINotificationType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.fota.DmServer;

/**
 * The other background triggers of a watch registered by its first check: a push message asks the
 * device-management task for a session with the push message; a push-token refresh with no token
 * from the push library starts nothing; an expired postponed install brings the install page back;
 * a language change shows the update notification again.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTriggersTest {
    private Application app;
    // The events sent to the device-management task are read here in its place (its sessions are
    // XDMAgentTest's).
    private final List<XDMMsg.XDMMsgItem> dmEvents = new ArrayList<>();

    private DmServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The watch is registered by its first check with the device-management server.
        server = UpdateClient.start(app);
        UpdateClient.firstCheck();
        XDMMsg.g_hDmTask = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                dmEvents.add((XDMMsg.XDMMsgItem) msg.obj);
            }
        };
    }

    @After
    public void tearDown() {
        XDMMsg.g_hDmTask = null;
        server.stop();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushMessageStartsSession() {
        send(new Intent("MESSAGE_RECEIVED").putExtra("SENDERID_EXTRA", "YOUR_FCM_SENDER_ID")
                .putExtra("DATA_EXTRA", "{\"msg\":\"fumo-session-42\"}"));

        assertEquals(1, dmEvents.size());
        assertEquals(XEventInterface.XEVENT.XEVENT_DM_CONNECT, dmEvents.get(0).type);
        assertEquals("fumo-session-42", dmEvents.get(0).param1);
    }

    @Test
    public void tokenRefreshWithoutTokenKeepsPushId() {
        send(new Intent("com.samsung.android.hostmanager.action.FORCE_REFRESH_PUSH_TOKEN"));

        assertTrue(dmEvents.isEmpty());
        assertNull(XDBRegister.xdbRegisterGetInfo().m_szPushId);
    }

    @Test
    public void expiredInstallPostponeShowsInstallPage() throws Exception {
        XDBPostPoneInfo postpone = XDBPostPoneAdp.xdbGetPostPoneInfo();
        postpone.tEndTime = System.currentTimeMillis() - 1000L;
        postpone.nPostPoneDownload = 3;
        XDBPostPoneAdp.xdbSetPostPoneInfo(postpone);

        send(new Intent("com.sec.android.fotaprovider.POSTPONED"));

        // The UI task runs on its own thread and hands the page to the main thread.
        // (The first check's "no update" dialog may come before it.)
        Intent started = UpdatePages.last(UpdatePages.until(XUIInstallConfirmActivity.class, 100), XUIInstallConfirmActivity.class);
        assertNotNull(started);
        assertEquals(0, XDBPostPoneAdp.xdbGetDownloadPostponeStatus());
    }

    @Test
    public void languageChangeShowsNotificationAgain() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        XUINotificationManager.getInstance().xuiSetIndicator(XUINotificationType.XUI_INDICATOR_DOWNLOAD_START_CONFIRM);
        nm.cancelAll();

        send(new Intent(Intent.ACTION_LOCALE_CHANGED));

        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.STR_NOTIFICATION_DOWNLOAD_CONFIRM),
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
