/*
 * Checks what the application has set up when a Robolectric test starts. That covers its static
 * context, a single WearableConnectionManager, and the EULA agreement setting reset to 0. The
 * HostManager service is also checked: it returns a binder for its own action and none for any
 * other.
 */
package com.samsung.android.hostmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;

import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;
import com.samsung.android.hostmanager.connection.WearableConnectionManager;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.hostmanager.service.HostManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts in the main-process role and sets up the host manager. */
@RunWith(RobolectricTestRunner.class)
public class HMApplicationStartTest {

    /**
     * Settings.System calls need the application as their context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void mainProcessStartSetsUpTheHostManager() {
        assertNotNull(HMApplication.getAppContext());
        assertTrue(HMApplication.getWearableConnectionMgr() instanceof WearableConnectionManager);
        // Two calls return the same object, so callers share one connection manager, not a new one
        // per call.
        assertSame(HMApplication.getWearableConnectionMgr(), HMApplication.getWearableConnectionMgr());
        // first launch: the watch software-update agreement starts over
        assertEquals(0, Settings.System.getInt(app, "wmanager_eula_agree", -1));
    }

    @Test
    public void hostManagerServiceHandsOutItsBinderByAction() {
        HostManager service = Robolectric.buildService(HostManager.class).create().get();
        // onBind chooses what to return by the intent's action; this action must yield a binder
        // that asInterface can wrap.
        IBinder binder = service.onBind(new Intent("com.samsung.android.hostmanager.service.IUHostManager"));
        assertNotNull(IUHostManagerInterface.Stub.asInterface(binder));
        // An action the service does not know gives a null binder.
        assertEquals(null, service.onBind(new Intent("com.samsung.android.hostmanager.service.Unknown")));
    }
}
