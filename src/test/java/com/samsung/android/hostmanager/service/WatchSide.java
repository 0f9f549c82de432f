package com.samsung.android.hostmanager.service;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Looper;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The watch end of the host manager's JSON link (channel 103, two-byte fragment header). */
final class WatchSide {
    static final String AGENT = HMSAPProviderService.class.getName();
    static final int JSON_CHANNEL = 103;
    static final String NAME = "Galaxy Watch (4455)";

    final Watch watch;

    private WatchSide(Watch watch) {
        this.watch = watch;
    }

    static WatchSide connect(Context context, String address) {
        Watch.reset();
        // The watch is paired with the phone under its Bluetooth name.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(NAME);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(device)));
        WatchSide side = new WatchSide(Watch.attach(address, NAME, "SM-R800"));
        side.watch.connect(context, AGENT);
        side.idle();
        return side;
    }

    /** Runs what the main looper and the socket thread have queued. */
    void idle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(HMApplication.getWearableConnectionMgr().getSocketThreadLooper()).idle();
        }
    }

    void send(JSONObject json) {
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
    List<JSONObject> received(String msgId) throws Exception {
        return received(msgId, 1);
    }

    /** As {@link #received(String)}, waiting until at least {@code count} have come. */
    List<JSONObject> received(String msgId, int count) throws Exception {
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
