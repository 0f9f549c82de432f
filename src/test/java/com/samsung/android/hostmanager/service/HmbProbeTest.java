package com.samsung.android.hostmanager.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.samsung.android.hostmanager.connectionmanager.ConnectionManager;
import com.samsung.android.hostmanager.connectionmanager.WearableState;
import com.samsung.android.sdk.accessory.Watch;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HmbProbeTest {
    private static final String WATCH = "00:11:22:33:44:55";
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    @Test
    public void probe() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-G973F");
        ShadowLog.stream = System.out;
        com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil.init(app);
        for (Class<?> c : new Class<?>[] {com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.BluetoothDeviceFactory.class,
                com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.BluetoothAdapterFactory.class,
                com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.BluetoothGattFactory.class}) {
            org.robolectric.util.ReflectionHelpers.setStaticField(c, "mInterface", null);
        }
        Watch.reset();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(WATCH);
        shadowOf(device).setName(WatchSide.NAME);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(device).setBluetoothClass(org.robolectric.util.ReflectionHelpers.callConstructor(android.bluetooth.BluetoothClass.class,
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 2623236)));
        if (new java.io.File("/tmp/hmb/dual").exists()) shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_DUAL);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(device)));
        Intent bind = new Intent("com.samsung.android.hostmanager.connectionmanager.ConnectionManager.START_SERVICE")
                .setPackage(app.getPackageName());
        ConnectionManager cm = Robolectric.buildService(ConnectionManager.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConnectionManager.class), cm.onBind(bind));
        Robolectric.buildService(HostManager.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        Watch watch = Watch.inReach(WATCH, WatchSide.NAME, "SM-R800");
        assertEquals(0, IUHostManager.getInstance().manageConnectionInfo(WATCH, 1));
        for (int i = 0; i < 40 && !watch.isAttached(); i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); }
        watch.connect(app, WatchSide.AGENT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("HMB ===== connected " + watch.isAttached() + " type " + adapter.getRemoteDevice(WATCH).getType());
        watch.detach();
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra("com.samsung.bluetooth.device.extra.DISCONNECTION_REASON", 8)
                .putExtra("com.samsung.bluetooth.device.extra.LINKTYPE", 1));
        for (int i = 0; i < 20; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); }
        System.out.println("HMB ===== scans " + shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().size()
                + " gatts " + shadowOf(adapter.getRemoteDevice(WATCH)).getBluetoothGatts().size()
                + " leScanAC " + WearableState.getInstance(app).isSupportLEScanAC(WATCH));
    }
}
