/*
 * Queues JSON messages and file transfers for a wearable and sends them over an HMSAPSASocket on
 * the socket thread. add registers a service and socket under a device id, keeping only the latest
 * pair plus a strong reference to that socket as a fallback. The public send methods only post a
 * Message to jsonHandler. Its handleMessage reads deviceid and msgId from the JSON, resolves a
 * socket with getSocketByDeviceId, and sends plainly, securely, or as a file over Bluetooth or
 * Wi-Fi. If add was never called, a socket with no service is created on demand.
 */
package com.samsung.android.hostmanager.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.connection.HMSAPSASocket;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.Log;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONSender {
    public static final String DEVICE_ID = "deviceid";
    private static final String TAG = JSONSender.class.getSimpleName();
    /**
     * Private what-codes for jsonHandler; since the handler field is private, these are the only
     * codes it receives from this class.
     */
    private static final int MESSAGE_SEND_JSON_DATA = 4096;
    private static final int MESSAGE_SEND_FILE_VIA_BT = 8192;
    private static final int MESSAGE_SEND_JSON_SECURE_DATA = 16384;
    private static final int MESSAGE_SEND_FILE_VIA_WIFI = 20480 ;

    /**
     * Keyed by device id; values hold weak references, so an entry can remain after its service or
     * socket has been collected.
     */
    private static final Map<String, JSONSenderInfo> JSONSENDERS_MAP = new HashMap<String, JSONSenderInfo>();
    private static JSONSender instance;

    /**
     * Strong reference to the last socket passed to add; getSocketByDeviceId falls back to it when
     * the map has no live socket for an id.
     */
    private HMSAPSASocket mHMSAPSASocket;


    private JSONSender() {
    }

    public static JSONSender getInstance() {
        if (instance == null) {
            instance = new JSONSender();
        }
        return instance;
    }

    public void add(String id, HMSAPProviderService service, HMSAPSASocket socket) {
        mHMSAPSASocket = socket;
        Log.d(TAG, "add device [" + id + "]. From now we can send JSON messages for this socket.");
        // Clearing before the put keeps at most one device in the map, so adding a second id drops
        // the first.
        JSONSENDERS_MAP.clear();
        JSONSENDERS_MAP.put(id, new JSONSenderInfo(service, socket));
    }

    /**
     * Only logs; the map entry and mHMSAPSASocket are left in place, so later sends for this id
     * still resolve a socket.
     */
    public void stopSending(String id) {
        Log.e(TAG, "stopSending device [" + id + "]. From now we can NOT send JSON messages for this socket.");
    }

    public Set<HMSAPSASocket> getSockets() {
        Log.d(TAG, "getSockets starts");
        // Collects live sockets only; entries whose weak socket was cleared are skipped, so the
        // set can be empty while the map is not.
        Set<HMSAPSASocket> allSocketSet = new HashSet<HMSAPSASocket>();
        Set<Map.Entry<String, JSONSenderInfo>> set = JSONSENDERS_MAP.entrySet();
        for (Map.Entry<String, JSONSenderInfo> entry : set) {
            HMSAPSASocket socket =  entry.getValue().mSocket.get();
            if(socket != null)
                allSocketSet.add(socket);
        }
        return allSocketSet;
    }

    /**
     * Built when getInstance first creates the singleton, so the wearable connection manager's
     * socket looper must exist by then; all sends run on that thread in posting order.
     */
    private Handler jsonHandler = new Handler(HMApplication.getWearableConnectionMgr().getSocketThreadLooper()) {
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage()");
            String json = (String) msg.obj;
            String deviceId = null;
            String msgId = null;

            if (json == null)
                Log.d(TAG, "MessageHandler : json is null");
            else {
                JSONObject jsonObj = null;
                try {
                    // getString throws on a missing key, so JSON without deviceid leaves both ids
                    // null, and unparsable text also leaves jsonObj null.
                    jsonObj = new JSONObject(json);
                    deviceId = jsonObj.getString(DEVICE_ID);
                    msgId = jsonObj.getString("msgId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Falls back to the connected Gear device; msgId is read again because the earlier
                // throw on deviceid skipped it.
                if (deviceId == null) {
                    Log.d(TAG, "CM::MessageHandler : deviceId is null)");
                    deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                    Log.d(TAG, "deviceId : " + deviceId);
                    msgId = null;

                    if (jsonObj != null) {
                        try {
                            msgId = jsonObj.getString("msgId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                HMSAPSASocket socket = getSocketByDeviceId(deviceId);
                if (socket == null) {
                    com.samsung.android.hostmanager.log.Log.d(TAG, "MessageHandler : socket is null (" + deviceId + ")");
                    CommonUtils.showToast("No socket" + msgId);
                } else {
                    Bundle bundle;
                    String filePath;

                    switch (msg.what) {
                        case MESSAGE_SEND_JSON_DATA:
                            com.samsung.android.hostmanager.log.Log.d(TAG, "CM::Message_Send_Json_data: json=" + json + ", deviceId=" + deviceId);
                            // The payload is encoded with the platform default charset and sent on
                            // the same channel value as the secure path.
                            socket.send(103, json.getBytes(Charset.defaultCharset()));
                            break;

                        case MESSAGE_SEND_JSON_SECURE_DATA:
                            // To strip off phone number
                            String strippedJson = stripPhonenumber(json);
                            if (CommonUtils.DEBUGGABLE()) {
                                com.samsung.android.hostmanager.log.Log.d(TAG, "CM::Message_Send_Json_data(Secure): json=" + strippedJson + ", deviceId=" + deviceId);
                            } else {
                                // Outside debuggable builds only msgId is logged, so no payload
                                // text reaches the log.
                                com.samsung.android.hostmanager.log.Log.d(TAG, "CM::Message_Send_Json_data(Secure): json= [" + msgId +"] , deviceId=" + deviceId);
                            }
                            try {
                                // Exceptions from secureSend are caught and logged here, so the
                                // message is dropped instead of propagating out of handleMessage.
                                socket.secureSend(103, json.getBytes(Charset.defaultCharset()));
                            } catch (Exception e) {
                                com.samsung.android.hostmanager.log.Log.d(TAG, "CM::Send_Json_data(ERROR): error = " + e.toString());
                                e.printStackTrace();
                            }
                            break;

                        case MESSAGE_SEND_FILE_VIA_BT:
                            Log.d(TAG, "Inside MESSAGE_SEND_FILE_VIA_BT case");
                            bundle = msg.getData();
                            filePath = bundle.getString("filePath");
                            // The bundle's deviceid replaces the JSON one only for the service
                            // lookup; the socket was already chosen above from the JSON's id, and
                            // the service found may be null.
                            deviceId = bundle.getString("deviceid");
                            HMSAPProviderService service = getSAPByDeviceId(deviceId);
                            socket.sendFile(service, filePath);
                            break;

                        case MESSAGE_SEND_FILE_VIA_WIFI:
                            Log.d(TAG, "Inside MESSAGE_SEND_FILE_VIA_WIFI case");
                            Bundle bundleWifi = msg.getData();
                            String filePathWifi = bundleWifi.getString("filePath");
                            deviceId = bundleWifi.getString("deviceid");
                            HMSAPProviderService serviceWifi = getSAPByDeviceId(deviceId);
                            socket.sendFileViaWifi(serviceWifi, filePathWifi);
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * Always enqueues, whatever the parse finds; parsing only decides what to log. For
     * "mgr_appControl_ind" only msgId and className are logged and the data is withheld. Any other
     * message, invalid JSON included, is logged in full.
     */
    public void sendNotSecureMessage(String message) {
        try {
            JSONObject obj = new JSONObject(message);
            String msgId = obj.getString("msgId");
        if (msgId.equals("mgr_appControl_ind")) {
            String className = obj.getString("className");
            Log.d(TAG, "sendNotSecureMessage [" + msgId + " = " + msgId + " className = " + className + " data = Confidential ]");
        } else {
            Log.d(TAG, "sendNotSecureMessage [" + message + "]");
        }
        } catch (JSONException e) {
            Log.d(TAG, "sendNotSecureMessage [" + message + "]");
        }
        jsonHandler.obtainMessage(MESSAGE_SEND_JSON_DATA, message).sendToTarget();
    }

    /**
     * Logs nothing of the content, since secure payloads are kept out of the log.
     */
    public void sendSecureMessage(String message) {
        Log.d(TAG, "sendSecureMessage");
        jsonHandler.obtainMessage(MESSAGE_SEND_JSON_SECURE_DATA, message).sendToTarget();
    }

    public void sendFileViaWiFi(String message, String filePath, String deviceId) {
        com.samsung.android.hostmanager.log.Log.d(TAG, "sendFileViaWiFi [" + message + "], filePath [" + filePath + "], deviceId [" + deviceId + "]");
        // The JSON goes in obj and selects the socket, while the bundle carries the file path and
        // the id used to look up the service.
        Message sendFileMsg = jsonHandler.obtainMessage(MESSAGE_SEND_FILE_VIA_WIFI, message);
        sendFileMsg.setData(getBundleForFile(filePath, deviceId));
        sendFileMsg.sendToTarget();

    }

    public void sendFileViaBT(String message, String filePath, String deviceId) {
        com.samsung.android.hostmanager.log.Log.d(TAG, "sendFileViaBT [" + message + "], filePath [" + filePath + "], deviceId [" + deviceId + "]");

        Message sendFileMsg = jsonHandler.obtainMessage(MESSAGE_SEND_FILE_VIA_BT, message);
        sendFileMsg.setData(getBundleForFile(filePath, deviceId));
        sendFileMsg.sendToTarget();
    }

    /**
     * These keys must match the ones read back in the file cases of jsonHandler.
     */
    private Bundle getBundleForFile(String filePath, String deviceId) {
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        bundle.putString("deviceid", deviceId);
        return bundle;
    }

    /**
     * Resolution order is a live entry's socket, then the last added socket, then a new socket
     * stored under this id with no service. The weak reference is read once, so the live-entry path
     * never returns null.
     */
    public HMSAPSASocket getSocketByDeviceId(String deviceId) {
        JSONSenderInfo senderInfo = JSONSENDERS_MAP.get(deviceId);
        HMSAPSASocket result = null;
        HMSAPSASocket liveSocket = senderInfo == null ? null : senderInfo.mSocket.get();

        if (liveSocket == null) {
            if(mHMSAPSASocket == null) {
                // No socket is known at all, so a new one is created and stored with a null
                // service; getSAPByDeviceId then returns null for this id.
                result = new HMSAPSASocket(HMApplication.getWearableConnectionMgr().getSocketThreadLooper());
                JSONSENDERS_MAP.put(deviceId, new JSONSenderInfo(null, result));
                com.samsung.android.hostmanager.log.Log.e(TAG, "getSocketByDeviceId() socket is null, create socket again ... ");
            }
            else {
                result = mHMSAPSASocket;
            }
        }  else {
            result = liveSocket;

            // -1 marks an unset connect type, filled from IUHostManager: connected type 1 sets 2,
            // type 2 sets 16, and any other value leaves -1, so the check repeats on the next
            // lookup.
            if (result.getConnectType() == -1) {
                try {
                    if (IUHostManager.getInstance().getConnectedType(deviceId) == 1) {
                        result.setConnectType(2);
                    } else if (IUHostManager.getInstance().getConnectedType(deviceId) == 2) {
                        result.setConnectType(16);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public HMSAPProviderService getSAPByDeviceId(String deviceId) {
        Log.d(TAG, "getSAPByDeviceId [" + deviceId + "]");

        JSONSenderInfo senderInfo = JSONSENDERS_MAP.get(deviceId);
        HMSAPProviderService result = null;
        // Null when the id is unknown, its service was collected, or it was stored with a null
        // service; because add clears the map, every id but the latest one gives null.
        if (senderInfo == null || senderInfo.mService.get() == null) {
            Log.e(TAG, "socket is null (" + deviceId + ")");
        } else {
            result = senderInfo.mService.get();
        }

        Log.d(TAG, "getSAPByDeviceId result [" + result + "]");
        return result;
    }

    // Replaces everything from the first to the last "phonenumber" with "REPLACED".
    private String stripPhonenumber(String str) {
        // Greedy .* without DOTALL: "a phonenumber=1, phonenumber=2" becomes "a REPLACED=2", while
        // a line break between the two occurrences stops the match.
        Pattern p = Pattern.compile("(phonenumber).*(phonenumber)");
        Matcher m = p.matcher(str);
        str = m.replaceAll("REPLACED");

        return str;
    }

    /**
     * Weak references let the service and socket be collected without this static map keeping them
     * alive, so every get must be null-checked.
     */
    static class JSONSenderInfo {
        final WeakReference<HMSAPProviderService> mService;
        final WeakReference<HMSAPSASocket> mSocket;
        public JSONSenderInfo(HMSAPProviderService service, HMSAPSASocket socket) {
            mService = new WeakReference<HMSAPProviderService>(service);
            mSocket = new WeakReference<HMSAPSASocket>(socket);
        }
    }

}
