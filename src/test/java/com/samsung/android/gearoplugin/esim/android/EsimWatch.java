package com.samsung.android.gearoplugin.esim.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.ICHostManager;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.eSimManager.HMeSIMManager;
import com.samsung.android.hostmanager.eSimManager.profile.ProfileManager;
import com.samsung.android.hostmanager.service.HMSAPProviderService;
import com.samsung.android.hostmanager.service.HostManager;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * An eSIM watch linked to the phone: the host manager service is bound as the screens bind it, the
 * watch stand-in connects on the JSON channel (as hostmanager.service.WatchSide does) and answers
 * the first-connection requests with a status that names its eSIM features.
 */
final class EsimWatch {
    static final String ADDRESS = "00:11:22:33:44:55";
    private static final String AGENT = HMSAPProviderService.class.getName();
    private static final int JSON_CHANNEL = 103;

    final Watch watch;

    private EsimWatch(Watch watch) {
        this.watch = watch;
    }

    /** Binds the host manager for the screens and connects a watch with these device features. */
    static EsimWatch connect(Application app, String... features) throws JSONException {
        // Each test has its own application: the eSIM singletons of the host manager start again
        // with it, as at a process start.
        ReflectionHelpers.setStaticField(HMeSIMManager.class, "mHMESIMManager", null);
        ReflectionHelpers.setField(ProfileManager.getInstance(), "mContext", app);
        HostManager service = Robolectric.setupService(HostManager.class);
        for (String action : new String[]{"com.samsung.android.hostmanager.service.IUHostManager",
                "com.samsung.android.hostmanager.service.ICHostManager"}) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setPackage(app.getPackageName()),
                    new ComponentName(app, HostManager.class), service.onBind(new Intent(action)));
        }
        HostManagerInterface.getInstance().init(app);
        ICHostManager.getInstance().init(app);
        shadowOf(Looper.getMainLooper()).idle();

        Watch.reset();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Galaxy Watch (4455)");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(device)));
        EsimWatch side = new EsimWatch(Watch.attach(ADDRESS, "Galaxy Watch (4455)", "SM-R800"));
        side.watch.connect(app, AGENT);
        side.idle();
        side.send(new JSONObject().put("msgId", "mgr_watch_info_res").put("deviceid", ADDRESS)
                .put("model_number", "SM-R800").put("android_version", "4.0.0.1")
                .put("software_version", "R800XXU1ARJ1").put("bt_mac_address", ADDRESS).put("model_name", "Galaxy Watch")
                .put("sales_code", "XAR").put("is_initialed_watch", false).put("watchface", "1.0")
                .put("default_pd_classname", "").put("default_clock_pkgname", "com.samsung.watchface")
                .put("serial", "R1234567X").put("peer_id", "1").put("default_font_familyname", "")
                .put("default_ime_classname", "").put("isReactivationlocked", false).put("accountReactivationlock", "")
                .put("sim_attached", false).put("esim_activation", false).put("profile_count", 0).put("eID", "")
                .put("esimProfileList", new JSONArray()).put("imei", "").put("sync_required", 0)
                .put("device_contact_count", 0).put("standalone_mode", 0).put("battery_level", 80));
        StringBuilder feature = new StringBuilder();
        for (String f : features) {
            feature.append('<').append(f).append(">true</").append(f).append('>');
        }
        side.send(new JSONObject().put("msgId", "mgr_wearable_status_res").put("deviceid", ADDRESS).put("type", "connect")
                .put("data", "<DeviceStatus><device><deviceID>" + ADDRESS + "</deviceID><deviceName>Galaxy Watch</deviceName>"
                        + "<modelNumber>SM-R800</modelNumber><swVersion>R800XXU1ARJ1</swVersion><countryCode>US</countryCode>"
                        + "<deviceFeature>" + feature + "</deviceFeature></device></DeviceStatus>"));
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

    /** The JSON messages the phone sent with that msgId, waiting up to two seconds for one. */
    List<JSONObject> received(String msgId) throws Exception {
        List<JSONObject> list = collect(msgId);
        for (int i = 0; i < 40 && list.isEmpty(); i++) {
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
            if (start >= 0) {
                JSONObject json = new JSONObject(text.substring(start));
                if (msgId.equals(json.optString("msgId"))) {
                    list.add(json);
                }
            }
        }
        return list;
    }
}
