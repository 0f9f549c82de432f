package com.sec.android.fotaagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.welveza.UpdateClient;
import com.welveza.db.file.XDBPollingAdp;
import com.welveza.db.file.XDBRegister;
import com.welveza.db.sql.XDMDbSqlQuery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.fota.DmServer;

/**
 * After a fresh install, the first device-management session registers the watch and sets the
 * first polling alarm a polling period (a day) later; when it is due, the alarm starts a session by
 * itself and sets the next one. An unregistered watch is not polled.
 */
@RunWith(RobolectricTestRunner.class)
public class PollingReceiverTest {
    private static final long DAY = 24L * 60L * 60L * 1000L;
    private Application app;
    private DmServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        server = UpdateClient.start(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ShadowAlarmManager.ScheduledAlarm pollingAlarm() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    @Test
    public void firstSessionRegistersAndItsPollingAlarmStartsASession() throws Exception {
        long before = System.currentTimeMillis();
        UpdateClient.firstCheck();

        assertTrue(XDBRegister.xdbRegisterGetInfo().bRegistered);
        long first = XDBPollingAdp.xdbGetPollingNextPollingTime();
        assertTrue(first >= before + DAY && first <= System.currentTimeMillis() + DAY);
        ShadowAlarmManager.ScheduledAlarm alarm = pollingAlarm();
        assertEquals(first, alarm.triggerAtTime);

        // The day passes (the clock here is the machine's own, so the due time comes to now) and
        // the server has an update by then.
        XDBPollingAdp.xdbSetPollingNextPollingTime(System.currentTimeMillis());
        String descriptorUrl = System.getProperty("fota.server.url") + "/dd/R900XXU1BWB3";
        server.offerUpdate(descriptorUrl, "R900XXU1BWB3.bin", "R900XXU1BWB3");
        long due = System.currentTimeMillis();
        app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 250 && !descriptorUrl.equals(XDMDbSqlQuery.xdmDbFetchFUMORow(1L).m_szObjectDownloadUrl); i++) {
            Thread.sleep(20);
        }

        assertEquals(descriptorUrl, XDMDbSqlQuery.xdmDbFetchFUMORow(1L).m_szObjectDownloadUrl);
        long next = XDBPollingAdp.xdbGetPollingNextPollingTime();
        assertTrue(next >= due + DAY && next <= System.currentTimeMillis() + DAY);
        assertEquals(next, pollingAlarm().triggerAtTime);
    }

    @Test
    public void unregisteredWatchIsNotPolled() {
        app.sendBroadcast(new Intent("sec.fotaprovider.action.POLLING_TIME").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(XDBRegister.xdbRegisterGetInfo().bRegistered);
        assertEquals(0, XDBPollingAdp.xdbGetPollingNextPollingTime());
    }
}
