package com.samsung.android.hostmanager.service;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.sdk.accessory.AgentThreads;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The watch end of the host manager's JSON link (channel 103, two-byte fragment header). */
public final class WatchSide {
    /** The host manager's service profile id (res/xml/hmaccessoryservices_new.xml). */
    public static final String AGENT = "/accessory/hostmanager";
    static final int JSON_CHANNEL = 103;
    static final String NAME = "Galaxy Watch (4455)";

    public final Watch watch;
    final String address;

    private WatchSide(Watch watch, String address) {
        this.watch = watch;
        this.address = address;
    }

    /** The side of a watch already attached at that address (the caller pairs and connects it). */
    public static WatchSide of(Watch watch, String address) {
        return new WatchSide(watch, address);
    }

    public static WatchSide connect(Context context, String address) {
        Watch.reset();
        // The watch is paired with the phone under its Bluetooth name.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(NAME);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(device)));
        WatchSide side = new WatchSide(Watch.attach(address, NAME, "SM-R800"), address);
        side.watch.connect(context, AGENT);
        side.idle();
        return side;
    }

    /** The last broadcast the app sent with that action; null when it sent none. */
    static Intent lastBroadcast(Context context, String action) {
        Intent found = null;
        for (Intent i : shadowOf((Application) context.getApplicationContext()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                found = i;
            }
        }
        return found;
    }

    /** The watch's answer to the phone's watch-information request: a watch not set up yet. */
    public static JSONObject watchInfo(String address) throws JSONException {
        return new JSONObject().put("msgId", "mgr_watch_info_res").put("deviceid", address)
                .put("model_number", "SM-R800").put("android_version", "4.0.0.1")
                .put("software_version", "R800XXU1ARJ1").put("bt_mac_address", address).put("model_name", "Galaxy Watch")
                .put("sales_code", "XAR").put("is_initialed_watch", false).put("watchface", "1.0")
                .put("default_pd_classname", "").put("default_clock_pkgname", "com.samsung.watchface")
                .put("serial", "R1234567X").put("peer_id", "1").put("default_font_familyname", "")
                .put("default_ime_classname", "").put("isReactivationlocked", false).put("accountReactivationlock", "")
                .put("sim_attached", false).put("esim_activation", false).put("profile_count", 0).put("eID", "")
                .put("esimProfileList", new org.json.JSONArray()).put("imei", "").put("sync_required", 0)
                .put("device_contact_count", 0).put("standalone_mode", 0).put("battery_level", 80);
    }

    /** The watch's answer to the phone's status request: the phone keeps it under the model SM-R800. */
    public void sendStatus() throws JSONException {
        sendStatus("");
    }

    /** As {@link #sendStatus()}, with the watch's features, e.g. {@code <support.dnd.sync>true</support.dnd.sync>}. */
    public void sendStatus(String features) throws JSONException {
        String status = "<DeviceStatus><device><deviceID>" + address + "</deviceID><deviceName>Galaxy Watch</deviceName>"
                + "<modelNumber>SM-R800</modelNumber><swVersion>R800XXU1ARJ1</swVersion><countryCode>US</countryCode>"
                + (features.isEmpty() ? "" : "<deviceFeature>" + features + "</deviceFeature>") + "</device></DeviceStatus>";
        send(new JSONObject().put("msgId", "mgr_wearable_status_res").put("deviceid", address)
                .put("data", status).put("type", "connect"));
    }

    /** Connects and answers the first requests: information, then status. */
    public static WatchSide connectKnown(Context context, String address) throws JSONException {
        WatchSide side = connect(context, address);
        side.send(watchInfo(address));
        side.sendStatus();
        return side;
    }

    /** Runs what the main looper, the agents' framework threads and the socket thread have queued. */
    public void idle() {
        for (int i = 0; i < 3; i++) {
            AgentThreads.idle();
            shadowOf(HMApplication.getWearableConnectionMgr().getSocketThreadLooper()).idle();
        }
    }

    public void send(JSONObject json) {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[body.length + 2];
        System.arraycopy(body, 0, data, 2, body.length);
        watch.send(watch.socket(AGENT), JSON_CHANNEL, data);
        idle();
    }

    /**
     * The JSON messages the phone sent with that msgId, oldest first. The phone sends from its own
     * threads, so this waits up to two seconds for the first one.
     */
    public List<JSONObject> received(String msgId) throws Exception {
        return received(msgId, 1);
    }

    /** As {@link #received(String)}, waiting until at least {@code count} have come. */
    public List<JSONObject> received(String msgId, int count) throws Exception {
        List<JSONObject> list = collect(msgId);
        for (int i = 0; i < 40 && list.size() < count; i++) {
            Thread.sleep(50);
            idle();
            list = collect(msgId);
        }
        return list;
    }

    private List<JSONObject> collect(String msgId) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (Watch.Packet p : watch.sent(AGENT)) {
            String text = p.text();
            int start = text.indexOf('{');
            if (start < 0) {
                continue;
            }
            JSONObject json = new JSONObject(text.substring(start));
            if (msgId.equals(json.optString("msgId"))) {
                list.add(json);
            }
        }
        return list;
    }
}
