package com.sec.android.fotaagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.fotaprovider.FotaProviderApplication;
import com.welveza.db.file.XDBPollingAdp;
import com.welveza.db.file.XDBRegister;
import com.welveza.db.file.XDBRegisterInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * F2: the polling alarm of a registered watch starts a check and sets the next alarm one
 * polling period later; an unregistered watch is left alone.
 */
@RunWith(RobolectricTestRunner.class)
// The app's own Application is another part's and may be out of the build; these tests need none of it.
@Config(application = Application.class)
public class PollingReceiverTest {
    private static final long DAY = 24L * 60L * 60L * 1000L;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Each test has its own application and database, so the update client starts again on
        // it, as the application start does.
        FotaProviderApplication.terminate(app);
        FotaProviderApplication.init(app);
        XDBPollingAdp.xdbSetPollingNextPollingTime(0);
    }

    private void register(boolean registered) {
        XDBRegisterInfo info = new XDBRegisterInfo();
        info.m_szDeviceId = "TWID:356000000000001";
        info.bRegistered = registered;
        XDBRegister.xdbRegisterSetInfo(info);
    }

    @Test
    public void pollingAlarmOfRegisteredWatchSetsNextPolling() {
        register(true);
        long before = System.currentTimeMillis();

        app.sendBroadcast(new Intent("sec.fotaprovider.action.POLLING_TIME").setPackage(app.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        long next = XDBPollingAdp.xdbGetPollingNextPollingTime();
        assertTrue(next >= before + DAY && next <= System.currentTimeMillis() + DAY);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(next, alarm.triggerAtTime);
    }

    @Test
    public void unregisteredWatchIsNotPolled() {
        register(false);

        app.sendBroadcast(new Intent("sec.fotaprovider.action.POLLING_TIME").setPackage(app.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(0, XDBPollingAdp.xdbGetPollingNextPollingTime());
    }
}
