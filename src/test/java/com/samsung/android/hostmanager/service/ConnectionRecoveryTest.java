package com.samsung.android.hostmanager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.BluetoothAdapterFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.BluetoothDeviceFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.BluetoothGattFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.hostmanager.connectionmanager.ConnectionManager;
import com.samsung.android.hostmanager.connectionmanager.WearableState;
import com.samsung.android.hostmanager.connectionmanager.recovery.GSIMManager;
import com.samsung.android.hostmanager.connectionmanager.recovery.ReConnectHandler;
import com.samsung.android.hostmanager.connectionmanager.recovery.StandardAutoConnectHandler;
import com.samsung.android.sdk.accessory.AgentThreads;
import com.samsung.android.sdk.accessory.Watch;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The connection manager's own recovery: after a lost link it asks the accessory framework to
 * auto-connect the last connected watch, which is linked again once it is back in reach.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionRecoveryTest {
    private static final String WATCH = "00:11:22:33:44:55";

    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothDevice device;

    @Before
    public void startConnectionManager() {
        // Each test is a new app process: the connection manager's process-wide singletons start anew.
        for (Class<?> c : new Class<?>[] {ReConnectHandler.class, StandardAutoConnectHandler.class, GSIMManager.class}) {
            ReflectionHelpers.setStaticField(c, "pInstance", null);
        }
        ReflectionHelpers.setStaticField(WearableState.class, "sInstance", null);
        chooseLibrariesForThisPhone();
        Watch.reset();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(WATCH);
        shadowOf(device).setName(WatchSide.NAME);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(device)));
        // The platform binds the connection manager service when the host manager asks (Robolectric does not).
        Intent bind = new Intent("com.samsung.android.hostmanager.connectionmanager.ConnectionManager.START_SERVICE")
                .setPackage(app.getPackageName());
        ConnectionManager cm = Robolectric.buildService(ConnectionManager.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConnectionManager.class),
                cm.onBind(bind));
        Robolectric.buildService(HostManager.class).create();
        AgentThreads.idle();
    }

    /** The vendor or the plain platform library, as the phone's maker says (chosen once per process, before a test sets the maker). */
    private void chooseLibrariesForThisPhone() {
        FeatureUtil.init(app);
        for (Class<?> c : new Class<?>[] {BluetoothDeviceFactory.class, BluetoothAdapterFactory.class, BluetoothGattFactory.class}) {
            ReflectionHelpers.setStaticField(c, "mInterface", null);
        }
    }

    /** The platform's broadcast for a lost link, with the vendor's reason and link type (1 Classic, 2 LE). */
    private Intent aclDisconnected(int reason, int linkType) {
        return new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra("com.samsung.bluetooth.device.extra.DISCONNECTION_REASON", reason)
                .putExtra("com.samsung.bluetooth.device.extra.LINKTYPE", linkType);
    }

    /** The companion app connects the watch in reach through the host manager; the watch opens the host manager's link. */
    private WatchSide connectedWatch() throws Exception {
        Watch watch = Watch.inReach(WATCH, WatchSide.NAME, "SM-R800");
        assertEquals(0, IUHostManager.getInstance().manageConnectionInfo(WATCH, 1));
        idleUntil(watch::isAttached);
        watch.connect(app, WatchSide.AGENT);
        WatchSide side = WatchSide.of(watch, WATCH);
        side.idle();
        watch.clearSent();
        return side;
    }

    /** Runs the loopers, half a second of clock a step, until done (at most 20 s of clock). */
    private void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            AgentThreads.idle();
        }
    }

    private void assertLinkedAgain(WatchSide side) throws Exception {
        idleUntil(side.watch::isAttached);
        assertTrue(side.watch.isAttached());
        // The watch reopens the host manager's link, which asks it for its information again.
        assertEquals(WATCH, side.received("mgr_watch_info_req").get(0).getString("deviceid"));
    }

    @Test
    public void lostWatchIsConnectedAgainWhenItIsBackInReach() throws Exception {
        WatchSide side = connectedWatch();
        side.watch.detach();
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idleUntil(() -> false);
        assertFalse(side.watch.isAttached());

        side.watch.backInReach();
        assertLinkedAgain(side);
    }

    @Test
    public void watchLostWithBluetoothOffIsConnectedAgainOnlyWhenBluetoothIsOn() throws Exception {
        WatchSide side = connectedWatch();
        shadowOf(adapter).setEnabled(false);
        side.watch.detach();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        side.watch.backInReach();
        idleUntil(() -> false);
        assertFalse(side.watch.isAttached());

        shadowOf(adapter).setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_TURNING_ON));
        assertLinkedAgain(side);
    }

    @Test
    public void watchNeverConnectedIsNotAutoConnectedWhenItsConnectFails() throws Exception {
        // The companion app connects a new watch that is out of reach: the connect fails up to the retry limit.
        assertEquals(0, IUHostManager.getInstance().manageConnectionInfo(WATCH, 1));
        idleUntil(() -> false);

        // Auto connection is only for watches connected before: coming into reach later does not link it.
        Watch watch = Watch.inReach(WATCH, WatchSide.NAME, "SM-R800");
        idleUntil(watch::isAttached);
        assertFalse(watch.isAttached());
    }

    @Test
    public void lostWatchOnSamsungPhoneIsConnectedAgainOverItsLeLink() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-G973F");
        chooseLibrariesForThisPhone();
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_DUAL);
        shadowOf(device).setBluetoothClass(new BluetoothClass(0x280704)); // a wearable watch
        WatchSide side = connectedWatch();
        side.watch.detach();
        app.sendBroadcast(aclDisconnected(8, 1)); // connection timeout on the Classic link
        side.watch.backInReach();
        idleUntil(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
        assertEquals("LE links asked for", 1, shadowOf(device).getBluetoothGatts().size());

        // The LE link comes up and its RSSI is watched; at a strong signal the phone drops the LE link
        // and connects the watch's profiles.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        shadowOf(gatt).notifyConnection(WATCH);
        idleUntil(() -> WearableState.getInstance(app).getACDeviceSet(WATCH).getRSSICheckerState() != 0);
        ReflectionHelpers.callInstanceMethod(shadowOf(gatt).getGattCallback(), "semOnMonitorLeRssi",
                ClassParameter.from(BluetoothGatt.class, gatt), ClassParameter.from(int.class, -60));
        idleUntil(() -> !shadowOf(gatt).isConnected());
        assertFalse(shadowOf(gatt).isConnected());
        app.sendBroadcast(aclDisconnected(22, 2)); // the phone ended the LE link
        assertLinkedAgain(side);
    }
}
