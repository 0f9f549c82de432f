/*
 * Checks WearableConnectionManager's socket map and its status reporting. A socket added for an
 * address stays until a status of 0 is broadcast for it. Each status goes to the registered SAP
 * listener in order, and the last broadcast intent carries the final status. A second test covers
 * input the manager refuses: a non-address raises InvalidBTAddressException, and with no
 * connection, manageConnectionInfo gives -1 and the connected list is empty.
 */
package com.samsung.android.hostmanager.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.samsung.android.hostmanager.exception.InvalidBTAddressException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host manager's view of the links: sockets by Bluetooth address, status broadcasts, refusals. */
@RunWith(RobolectricTestRunner.class)
public class WearableConnectionManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void socketIsKeptUntilTheLinkIsReportedGoneAndEveryChangeIsBroadcast() throws Exception {
        WearableConnectionManager manager = new WearableConnectionManager(app);
        // The socket uses the manager's own socket-thread looper.
        HMSAPSASocket socket = new HMSAPSASocket(manager.getSocketThreadLooper());
        final int[] statuses = {-1, -1};
        // The first status goes to slot 0 while it still holds -1, and every later one overwrites
        // slot 1; with statuses 1 and then 0, this gives {1, 0}.
        manager.registerSAPListener((address, status) -> statuses[statuses[0] < 0 ? 0 : 1] = status);

        manager.addWearableSocket("00:11:22:33:44:55", socket);
        manager.broadcastSAPConnectionStatus("00:11:22:33:44:55", 1);
        // After status 1, the socket is still found under its address.
        assertSame(socket, manager.getSASocket("00:11:22:33:44:55"));
        manager.broadcastSAPConnectionStatus("00:11:22:33:44:55", 0);
        // Runs whatever the status broadcast posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Status 0 removed the socket for this address.
        assertNull(manager.getSASocket("00:11:22:33:44:55"));
        assertEquals(1, statuses[0]);
        assertEquals(0, statuses[1]);
        // Takes the last intent in the application's list of sent broadcasts.
        Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(WearableConnectionManager.ACTION_CONNECTION_STATUS_CHANGED, last.getAction());
        assertEquals(0, last.getIntExtra("connectStatus", -1));
    }

    @Test
    public void notAnAddressIsRefusedAndNoControllerMeansNoConnection() throws Exception {
        WearableConnectionManager manager = new WearableConnectionManager(app);
        try {
            // "watch-1" is not a Bluetooth address, so the call must throw before anything else
            // happens.
            manager.connectWearable("watch-1", 1);
            fail("expected InvalidBTAddressException");
        } catch (InvalidBTAddressException expected) {
            // refused before anything is asked of the connection manager
        }
        assertEquals(-1, manager.manageConnectionInfo("00:11:22:33:44:55", 1));
        // Type 6 lists no connected devices.
        assertEquals(0, manager.getConnectedDeviceList(6).size());
    }
}
