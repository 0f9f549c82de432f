// Stand-in for the health app (com.sec.android.app.shealth) as the health connectivity SDK sees it:
// the binder of its wearable service (IService). It keeps the devices the SDK registers and
// connects (setDeviceStatus JSON), lists them (getDeviceList) as device JSON, tells registered
// connection listeners about changes, and offers no data sessions (openSession answers null).
// The runner or a test makes PACKAGE known to the package manager and answers the SDK's bind
// intent (ACTION, package PACKAGE) with an instance (under Robolectric: ShadowPackageManager
// installPackage and ShadowApplication.setComponentNameAndServiceForBindServiceForIntent).
package standin.health;

import android.os.RemoteException;

import com.samsung.android.sdk.healthconnectivity.privileged.core.CallbackConnectionListener;
import com.samsung.android.sdk.healthconnectivity.privileged.core.CallbackNodeStatusListener;
import com.samsung.android.sdk.healthconnectivity.privileged.core.CallbackSessionListener;
import com.samsung.android.sdk.healthconnectivity.privileged.core.ClientSession;
import com.samsung.android.sdk.healthconnectivity.privileged.core.IService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HealthAppHost extends IService.Stub {
    public static final String PACKAGE = "com.sec.android.app.shealth";
    public static final String ACTION = "com.samsung.android.sdk.healthconnectivity.IWearableHealth";

    private static final int CONNECTED = 2;

    private final Map<String, JSONObject> mDevices = new LinkedHashMap<>();
    private final Map<String, CallbackConnectionListener> mConnectionListeners = new LinkedHashMap<>();
    private final Map<String, CallbackNodeStatusListener> mNodeListeners = new LinkedHashMap<>();
    private final List<String> mClosedSessions = new ArrayList<>();

    @Override
    public ClientSession openSession(int libVersion, String key, String target, String category,
            CallbackSessionListener listener) {
        return null;
    }

    @Override
    public void closeSession(String target, String category) {
        mClosedSessions.add(category + ":" + target);
    }

    @Override
    public boolean getOobeState() {
        return true;
    }

    @Override
    public boolean isValidCaller() {
        return true;
    }

    @Override
    public synchronized String setDeviceStatus(String status) throws RemoteException {
        try {
            JSONObject in = new JSONObject(status);
            String id = in.getString("device_id");
            JSONObject device = mDevices.get(id);
            if ("register".equals(in.optString("property"))) {
                if (device == null) {
                    device = new JSONObject().put("device_id", id);
                    mDevices.put(id, device);
                }
                device.put("model_name", in.optString("model_name"));
                device.put("register_status", in.optInt("register_status"));
            } else if ("connection".equals(in.optString("property"))) {
                if (device == null) {
                    return "ERROR_ILLEGAL_STATE_NOT_REGISTERED";
                }
                device.put("connection_status", in.optInt("connection_status"));
                device.put("suspended_mode", in.optInt("suspended_mode"));
            } else {
                return "ERROR_PARSING_EXCEPTION";
            }
            device.put("package_name", in.optString("package_name"));
            for (CallbackConnectionListener l : mConnectionListeners.values()) {
                l.onChanged(device.toString());
            }
            return "SUCCESS";
        } catch (JSONException e) {
            return "ERROR_PARSING_EXCEPTION";
        }
    }

    @Override
    public synchronized List<String> getDeviceList(String option) {
        List<String> list = new ArrayList<>();
        for (JSONObject device : mDevices.values()) {
            // CONNECTED_DEVICES: only devices whose last connection status was "connected"
            if ("CONNECTED_DEVICES".equals(option) && device.optInt("connection_status", -1) != CONNECTED) {
                continue;
            }
            list.add(device.toString());
        }
        return list;
    }

    @Override
    public void registerNodeStatusListener(String listenerId, CallbackNodeStatusListener listener) {
        mNodeListeners.put(listenerId, listener);
    }

    @Override
    public void unRegisterNodeStatusListener(String listenerId) {
        mNodeListeners.remove(listenerId);
    }

    @Override
    public void registerConnectionListener(String listenerId, CallbackConnectionListener listener) {
        mConnectionListeners.put(listenerId, listener);
    }

    @Override
    public void unRegisterConnectionListener(String listenerId) {
        mConnectionListeners.remove(listenerId);
    }

    @Override
    public List<String> getNodeMonitorInternalList(int select, int category) {
        return new ArrayList<>();
    }

    /** Sessions the SDK closed, as "category:target". */
    public List<String> getClosedSessions() {
        return new ArrayList<>(mClosedSessions);
    }
}
