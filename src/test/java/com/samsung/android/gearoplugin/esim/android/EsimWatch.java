package com.samsung.android.gearoplugin.esim.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;

import com.samsung.android.esimmanager.EsimManagerHMListener;
import com.samsung.android.esimmanager.subscription.uimediator.UIMediator;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.ICHostManager;
import com.samsung.android.hostmanager.eSimManager.HMeSIMManager;
import com.samsung.android.hostmanager.eSimManager.profile.ProfileManager;
import com.samsung.android.hostmanager.service.HostManager;
import com.samsung.android.hostmanager.service.WatchSide;
import com.samsung.android.sdk.accessory.AgentThreads;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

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
    static final String IMEI = "356000000000099";
    private static final String AGENT = WatchSide.AGENT;

    private final WatchSide side;

    private EsimWatch(Watch watch) {
        this.side = WatchSide.of(watch, ADDRESS);
    }

    /** Binds the host manager for the screens and connects a watch with these device features. */
    static EsimWatch connect(Application app, String... features) throws JSONException {
        // Each test has its own application: the eSIM singletons of the host manager start again
        // with it, as at a process start.
        ReflectionHelpers.setStaticField(HMeSIMManager.class, "mHMESIMManager", null);
        ReflectionHelpers.setStaticField(EsimManagerHMListener.class, "sInstance", null);
        ReflectionHelpers.setStaticField(UIMediator.class, "mUIMediator", null);
        ReflectionHelpers.setField(ProfileManager.getInstance(), "mContext", app);
        HostManager service = Robolectric.setupService(HostManager.class);
        for (String action : new String[]{"com.samsung.android.hostmanager.service.IUHostManager",
                "com.samsung.android.hostmanager.service.ICHostManager"}) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setPackage(app.getPackageName()),
                    new ComponentName(app, HostManager.class), service.onBind(new Intent(action)));
        }
        HostManagerInterface.getInstance().init(app);
        ICHostManager.getInstance().init(app);
        AgentThreads.idle();

        Watch.reset();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Galaxy Watch (4455)");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(device)));
        EsimWatch side = new EsimWatch(Watch.attach(ADDRESS, "Galaxy Watch (4455)", "SM-R800"));
        side.side.watch.connect(app, AGENT);
        side.idle();
        side.send(WatchSide.watchInfo(ADDRESS).put("imei", IMEI).put("eID", "89049032000000000000000000000099"));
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
        side.idle();
    }

    void send(JSONObject json) {
        side.send(json);
    }

    /** The JSON messages the phone sent with that msgId, waiting up to two seconds for one. */
    List<JSONObject> received(String msgId) throws Exception {
        return side.received(msgId);
    }
}
