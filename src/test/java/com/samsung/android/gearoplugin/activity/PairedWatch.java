package com.samsung.android.gearoplugin.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.hostmanager.connectionmanager.ConnectionManager;
import com.samsung.android.hostmanager.service.HostManager;
import com.samsung.android.hostmanager.service.WatchSide;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * A watch paired with the phone that has gone through the first-connection handshake with the host
 * manager (watch info, status, ready for restore), so the registry holds its row; the plugin
 * screens are bound to the host manager service.
 */
public final class PairedWatch {
    public static final String ADDRESS = "00:11:22:33:44:55";
    static final String NAME = "Galaxy Watch (4455)";
    private static final String AGENT = WatchSide.AGENT;

    private final WatchSide side;
    private final java.util.Map<String, Integer> answered = new java.util.HashMap<>();

    private PairedWatch(Watch watch) {
        this.side = WatchSide.of(watch, ADDRESS);
    }

    /**
     * Pairs and connects the watch; its status reports these device features as "true" and, as a watch
     * reports it, the size of the notifications it takes.
     */
    public static PairedWatch connect(Application app, String... features) throws Exception {
        return connectWithSim(app, null, features);
    }

    /**
     * As {@link #connect}; a watch with its own SIM (number not null) reports it attached in its
     * information, and voice calls and that number in its status.
     */
    public static PairedWatch connectWithSim(Application app, String number, String... features) throws Exception {
        Watch.reset();
        // The phone grants the app the accessory framework's permission, which that installed framework defines.
        shadowOf(app).grantPermissions("com.samsung.accessory.permission.ACCESSORY_FRAMEWORK");
        // The platform binds the app's connection manager service when the host manager asks (Robolectric
        // does not); it listens to the accessory manager from its creation, so it hears the watch attach.
        Intent cmBind = new Intent("com.samsung.android.hostmanager.connectionmanager.ConnectionManager.START_SERVICE")
                .setPackage(app.getPackageName());
        ConnectionManager cm = Robolectric.buildService(ConnectionManager.class, cmBind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cmBind, new ComponentName(app, ConnectionManager.class),
                cm.onBind(cmBind));
        HostManager service = Robolectric.setupService(HostManager.class);
        for (String action : new String[]{"com.samsung.android.hostmanager.service.IUHostManager",
                "com.samsung.android.hostmanager.service.ICHostManager"}) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setPackage(app.getPackageName()),
                    new ComponentName(app, HostManager.class), service.onBind(new Intent(action)));
        }
        HostManagerInterface.getInstance().init(app);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setAlias(NAME);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(device)));
        return attachWatch(app, number, features);
    }

    /** Attaches the watch (again, after {@link #detach()}) and goes through the handshake. */
    public static PairedWatch attach(Application app, String... features) throws Exception {
        return attachWatch(app, null, features);
    }

    private static PairedWatch attachWatch(Application app, String number, String[] features) throws Exception {
        PairedWatch side = new PairedWatch(Watch.attach(ADDRESS, NAME, "SM-R800"));
        side.side.watch.connect(app, AGENT);
        side.idle();
        side.send(new JSONObject().put("msgId", "mgr_watch_info_res").put("deviceid", ADDRESS)
                .put("model_number", "SM-R800").put("android_version", "4.0.0.1").put("software_version", "R800XXU1ARJ1")
                .put("bt_mac_address", ADDRESS).put("model_name", "Galaxy Watch").put("sales_code", "XAR")
                .put("is_initialed_watch", true).put("serial", "R1234567X").put("sync_required", 0)
                .put("sim_attached", number != null));
        StringBuilder status = new StringBuilder("<DeviceStatus><device><deviceID>" + ADDRESS
                + "</deviceID><deviceName>Galaxy Watch</deviceName><modelNumber>SM-R800</modelNumber>"
                + "<swVersion>R800XXU1ARJ1</swVersion></device><deviceFeature>");
        for (String f : features) {
            status.append('<').append(f).append(">true</").append(f).append('>');
        }
        if (number != null) {
            status.append("<voicecall>true</voicecall><phonenumber>").append(number).append("</phonenumber>");
        }
        status.append("</deviceFeature><notification><DeviceBTNotificationSize>4096</DeviceBTNotificationSize>"
                + "</notification></DeviceStatus>");
        side.send(new JSONObject().put("msgId", "mgr_wearable_status_res").put("deviceid", ADDRESS)
                .put("data", status.toString()).put("type", "connect"));
        side.received("mgr_wearable_ready_for_restore_req");
        side.send(new JSONObject().put("msgId", "mgr_wearable_ready_for_restore_res").put("deviceid", ADDRESS));

        side.idle();
        side.side.watch.clearSent();
        return side;
    }

    /**
     * As a watch does, answers the phone's status requests that have come since the last answer: the
     * device status (mgr_wearable_device_status_req) and the battery, storage and RAM request of the
     * watch care screens, with its battery level and charging state, 4 GB of storage (1 GB used) and
     * 768 MB of RAM (512 MB used), in the types the phone reads.
     */
    public void answerStatusRequests(int batteryLevel, boolean charging) throws Exception {
        answer("mgr_wearable_device_status_req", new JSONObject().put("msgId", "mgr_wearable_device_status_res")
                .put("battery_level", String.valueOf(batteryLevel)).put("charging_mode", charging ? "1" : "0")
                .put("lock_status", "0").put("memory_total", "4294967296").put("memory_used", "1073741824")
                .put("memory_remain", "3221225472"));
        answer("mgr_about_gear_battery_storage_ram_info_req", new JSONObject()
                .put("msgId", "mgr_about_gear_battery_storage_ram_info_res").put("battery_level", String.valueOf(batteryLevel))
                .put("battery_charge", charging ? 1 : 0).put("remaining_time", 600).put("storage_total", "4294967296")
                .put("storage_used", "1073741824").put("storage_remain", "3221225472")
                .put("ram_total", 786432).put("ram_used", 524288).put("ram_remain", 262144));
    }

    private void answer(String requestId, JSONObject response) throws Exception {
        List<JSONObject> requests = received(requestId);
        int done = answered.containsKey(requestId) ? answered.get(requestId) : 0;
        for (JSONObject request : requests.subList(Math.min(done, requests.size()), requests.size())) {
            send(new JSONObject(response.toString()).put("deviceid", request.getString("deviceid")));
        }
        answered.put(requestId, requests.size());
    }

    /** The watch leaves: the whole link is lost. */
    public void detach() {
        side.watch.detach();
        side.idle();
    }

    /** Runs what the main looper and the socket thread have queued. */
    public void idle() {
        side.idle();
    }

    public void send(JSONObject json) {
        side.send(json);
    }

    /** The files the phone sent the watch through the accessory file transfer; waits up to two seconds for one. */
    public List<java.io.File> receivedFiles() throws Exception {
        for (int i = 0; i < 40 && side.watch.receivedFiles().isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        return side.watch.receivedFiles();
    }

    /** The JSON messages the phone sent with that msgId, oldest first; waits up to two seconds for one. */
    public List<JSONObject> received(String msgId) throws Exception {
        return side.received(msgId);
    }

    /** As {@link #received(String)}, waiting until at least {@code count} have come. */
    public List<JSONObject> received(String msgId, int count) throws Exception {
        return side.received(msgId, count);
    }
}
