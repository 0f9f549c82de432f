// Stand-in for the health app (com.sec.android.app.shealth) as the health connectivity SDK sees it:
// the binder of its wearable service (IService). It keeps the devices the SDK registers and
// connects (setDeviceStatus JSON), lists them (getDeviceList) as device JSON, tells registered
// connection listeners about changes, and opens data sessions (openSession): a pair of named pipes
// (FIFOs, made with mkfifo; the host's ParcelFileDescriptor.createPipe carries no data here), whose
// SDK end is handed over as the binder hands it to another process (written to a Parcel and read
// back, which starts the SDK's session). On its own end it reads the SDK's frames ("SEND DATA
// START", command, size, chunk count, Base64 of the gzipped data, "SEND DATA FINISH") and answers
// each wearable message REQUEST (command 401) with a RESPONSE (453) to its sender: the same sequence
// number, device, version, type and body. closeSession closes its end of that session.
// The runner or a test makes PACKAGE known to the package manager and answers the SDK's bind
// intent (ACTION, package PACKAGE) with an instance (under Robolectric: ShadowPackageManager
// installPackage and ShadowApplication.setComponentNameAndServiceForBindServiceForIntent).
package standin.health;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.samsung.android.sdk.healthconnectivity.privileged.core.CallbackConnectionListener;
import com.samsung.android.sdk.healthconnectivity.privileged.core.CallbackNodeStatusListener;
import com.samsung.android.sdk.healthconnectivity.privileged.core.CallbackSessionListener;
import com.samsung.android.sdk.healthconnectivity.privileged.core.ClientSession;
import com.samsung.android.sdk.healthconnectivity.privileged.core.IService;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class HealthAppHost extends IService.Stub {
    public static final String PACKAGE = "com.sec.android.app.shealth";
    public static final String ACTION = "com.samsung.android.sdk.healthconnectivity.IWearableHealth";

    private static final int CONNECTED = 2;

    private final Map<String, JSONObject> mDevices = new LinkedHashMap<>();
    private final Map<String, CallbackConnectionListener> mConnectionListeners = new LinkedHashMap<>();
    private final Map<String, CallbackNodeStatusListener> mNodeListeners = new LinkedHashMap<>();
    /** The health app's end of each open session (what it reads, what it writes), by "category:target". */
    private final Map<String, ParcelFileDescriptor[]> mSessions = new LinkedHashMap<>();
    private int mSessionCount;

    private static final String FRAME_START = "[SAMSUNG_HEALTH_WEARABLE] SEND DATA START";
    private static final String FRAME_FINISH = "[SAMSUNG_HEALTH_WEARABLE] SEND DATA FINISH";
    private static final int REQUEST_CLIENT = 401;
    private static final int RESPONSE_SERVER = 453;
    private static final int SERVER_LIB_VERSION = 139;

    @Override
    public synchronized ClientSession openSession(int libVersion, String key, String target, String category,
            CallbackSessionListener listener) throws RemoteException {
        try {
            File dir = new File(System.getProperty("java.io.tmpdir"));
            File toSdk = fifo(dir);
            File toHost = fifo(dir);
            ParcelFileDescriptor sdkRead = ParcelFileDescriptor.open(toSdk, ParcelFileDescriptor.MODE_READ_WRITE);
            ParcelFileDescriptor hostWrite = ParcelFileDescriptor.open(toSdk, ParcelFileDescriptor.MODE_READ_WRITE);
            ParcelFileDescriptor sdkWrite = ParcelFileDescriptor.open(toHost, ParcelFileDescriptor.MODE_READ_WRITE);
            ParcelFileDescriptor hostRead = ParcelFileDescriptor.open(toHost, ParcelFileDescriptor.MODE_READ_WRITE);
            toSdk.delete();
            toHost.delete();
            ParcelFileDescriptor[] hostEnd = {hostRead, hostWrite};
            mSessions.put(category + ":" + target, hostEnd);
            serve(hostEnd);

            ClientSession session = new ClientSession(PACKAGE, sdkRead, sdkWrite, ++mSessionCount, SERVER_LIB_VERSION);
            Parcel parcel = Parcel.obtain();
            try {
                session.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                return ClientSession.CREATOR.createFromParcel(parcel);
            } finally {
                parcel.recycle();
            }
        } catch (IOException | InterruptedException e) {
            throw new RemoteException("cannot open a session: " + e);
        }
    }

    @Override
    public synchronized void closeSession(String target, String category) {
        ParcelFileDescriptor[] hostEnd = mSessions.remove(category + ":" + target);
        if (hostEnd != null) {
            for (ParcelFileDescriptor fd : hostEnd) {
                try {
                    fd.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }
    }

    private static File fifo(File dir) throws IOException, InterruptedException {
        File file = File.createTempFile("health-session", ".fifo", dir);
        file.delete();
        Process mkfifo = new ProcessBuilder("mkfifo", file.getPath()).start();
        if (mkfifo.waitFor() != 0) {
            throw new IOException("mkfifo failed for " + file);
        }
        return file;
    }

    /** Reads the SDK's frames of one session on a thread of its own and answers its requests. */
    private static void serve(ParcelFileDescriptor[] hostEnd) {
        Thread reader = new Thread(() -> {
            try (DataInputStream in = new DataInputStream(new ParcelFileDescriptor.AutoCloseInputStream(hostEnd[0]));
                 DataOutputStream out = new DataOutputStream(new ParcelFileDescriptor.AutoCloseOutputStream(hostEnd[1]))) {
                while (FRAME_START.equals(in.readUTF())) {
                    int command = Integer.parseInt(in.readUTF());
                    byte[] data = new byte[Integer.parseInt(in.readUTF())];
                    in.readUTF(); // chunk count: the chunks follow one another
                    in.readFully(data);
                    in.readUTF(); // FRAME_FINISH
                    if (command == REQUEST_CLIENT) {
                        JSONObject request = new JSONObject(unpack(data));
                        JSONObject response = new JSONObject(request.toString())
                                .put("message", "RESPONSE")
                                .put("sender", request.getString("receiver"))
                                .put("receiver", request.getString("sender"));
                        send(out, RESPONSE_SERVER, response.toString());
                    }
                }
            } catch (IOException | JSONException e) {
                // the session is closed
            }
        }, "HealthAppHost session");
        reader.setDaemon(true);
        reader.start();
    }

    private static String unpack(byte[] data) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)))) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            in.transferTo(text);
            return text.toString(StandardCharsets.UTF_8.name());
        }
    }

    private static void send(DataOutputStream out, int command, String text) throws IOException {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        byte[] data = Base64.getEncoder().encode(zipped.toByteArray());
        out.writeUTF(FRAME_START);
        out.writeUTF(String.valueOf(command));
        out.writeUTF(String.valueOf(data.length));
        out.writeUTF(String.valueOf(data.length / 65535 + 1));
        out.write(data);
        out.writeUTF(FRAME_FINISH);
        out.flush();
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
}
