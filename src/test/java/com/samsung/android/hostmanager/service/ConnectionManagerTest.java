package com.samsung.android.hostmanager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.samsung.android.sdk.accessory.AgentThreads;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.samsung.android.hostmanager.aidl.IHostManagerListener;
import com.samsung.android.hostmanager.connectionmanager.ConnectionManager;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.util.ReflectionHelpers;

/** Requests the host manager hands to the connection manager service: scan, auto switch. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {
    private static final String WATCH = "00:11:22:33:44:77";
    private static final String OTHER_WATCH = "00:11:22:33:44:88";
    private static final String START = "com.samsung.android.hostmanager.connectionmanager.ConnectionManager.START_SERVICE";

    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private ConnectionManager cm;

    private void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Before
    public void bindConnectionManager() {
        shadowOf(adapter).setEnabled(true);
        // The platform binds the connection manager service when the host manager asks (Robolectric does not).
        Intent bind = new Intent(START).setPackage(app.getPackageName());
        cm = Robolectric.buildService(ConnectionManager.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConnectionManager.class),
                cm.onBind(bind));
        Robolectric.buildService(HostManager.class).create();
        AgentThreads.idle();
    }

    /** The companion app listens; the connection manager's calls to it, with the address where one is given. */
    private List<String> appListening() throws Exception {
        List<String> calls = new ArrayList<>();
        IHostManagerListener listener = (IHostManagerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IHostManagerListener.class}, (proxy, method, args) -> {
                    if (method.getName().startsWith("sendCM")) {
                        calls.add(method.getName() + (args.length > 1 ? " " + args[1] : ""));
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                });
        IUHostManager.getInstance().registerListener("test.app", listener);
        return calls;
    }

    @Test
    public void scanStartedByTheAppReportsTheFoundWatchAndTheEnd() throws Exception {
        // The companion app listens and asks for a scan.
        List<String> calls = appListening();
        IUHostManager.getInstance().startScan(WATCH);
        idleUntil(adapter::isDiscovering);
        assertTrue(adapter.isDiscovering());

        // The platform reports a watch found, then the end of the scan.
        BluetoothDevice found = adapter.getRemoteDevice(WATCH);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        idleUntil(() -> !calls.isEmpty());
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idleUntil(() -> calls.size() > 1);

        assertEquals("sendCMDeviceScanResultToApp " + WATCH, calls.get(0));
        assertEquals("sendCMScanFinishedToApp", calls.get(1));
    }

    @Test
    public void scanAskedWhileAnotherScanRunsStillReportsTheFoundWatch() throws Exception {
        List<String> calls = appListening();
        // Another scan is running when the app asks for one: it is cancelled and a new one started.
        adapter.startDiscovery();
        IUHostManager.getInstance().startScan(WATCH);
        Object discovery = cm.getDiscoveryController();
        idleUntil(() -> ReflectionHelpers.<Boolean>getField(discovery, "mIsRequestedFromGM"));

        // The cancelled scan's end arrives after the new scan started; then the watch is found.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(WATCH)));
        idleUntil(() -> !calls.isEmpty());

        assertEquals("sendCMDeviceScanResultToApp " + WATCH, calls.get(0));
    }

    @Test
    public void serviceOnAPhoneWithoutBluetoothStopsCleanly() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Robolectric.buildService(ConnectionManager.class).create().destroy();
    }

    @Test
    public void anotherPairedWatchInReachAsksTheHostAppToSwitch() throws Exception {
        IUHostManager.getInstance().setAutoSwitchOffOn(null, true);
        // The connection manager listens for paired watches on its auto switch socket.
        Object autoSwitch = ReflectionHelpers.getField(cm.getServiceController(), "mAutoSwitchManager");
        idleUntil(() -> ReflectionHelpers.getField(autoSwitch, "mSecureAcceptThread") != null);
        Object acceptThread = ReflectionHelpers.getField(autoSwitch, "mSecureAcceptThread");
        BluetoothServerSocket server = ReflectionHelpers.getField(acceptThread, "mmServerSocket");

        // The other paired watch comes into reach and connects to it.
        shadowOf(server).deviceConnected(adapter.getRemoteDevice(OTHER_WATCH));
        idleUntil(() -> WatchSide.lastBroadcast(app, "com.samsung.android.gearoplugin.NOTIFY_AUTO_SWITCH") != null);

        assertEquals(OTHER_WATCH, WatchSide.lastBroadcast(app, "com.samsung.android.gearoplugin.NOTIFY_AUTO_SWITCH")
                .getStringExtra("device_address"));
        // The plugin screens are not in front: the host app is asked to switch in the background.
        Intent switchRequest = shadowOf(app).getNextStartedService();
        while (switchRequest != null && !"com.samsung.uhm.action.AUTO_SWITCH".equals(switchRequest.getAction())) {
            switchRequest = shadowOf(app).getNextStartedService();
        }
        assertNotNull(switchRequest);
        assertEquals(OTHER_WATCH, switchRequest.getStringExtra("device_address"));
    }
}
