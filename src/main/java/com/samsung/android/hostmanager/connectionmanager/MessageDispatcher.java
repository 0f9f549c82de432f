/*
 * Runs a worker thread that drains a blocking queue of request messages, records each request's
 * reply Messenger under its message ID, and forwards the request by command ID to the discovery,
 * connection or service controller taken from the ConnectionManager. Callers enqueue with putQ and
 * end the loop with setStopFlag, which sets the flag and enqueues a finish message so that a
 * blocked take() wakes up and the loop can exit. requestSync is a separate path that runs on its
 * caller's thread: it answers state queries from WearableState or shuts the manager down, then
 * returns the same message marked as a response, or null on failure.
 */
package com.samsung.android.hostmanager.connectionmanager;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.iface.CVMessage;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * It receives the message through mQueue.
 * and the message will call the handleMessage method.
 * and that method dispatch the message to DiscoveryController or ConnectionController or ServiceContoller
 * following the command.
 *
 */

public class MessageDispatcher extends Thread {

    private static String TAG = "MessageDispatcher";
    private static final int finishCmd = 0;
    private ConnectionManager mConnectionManager = null;
    private SubscriberManager mSubscriberManager = null;

    private DiscoveryController mDiscoveryController = null;
    private ConnectionController mConnectionController = null;
    private ServiceController mServiceController = null;

    /**
     * Effectively unbounded, so put() does not wait for space; shared between putQ callers and the
     * run loop.
     */
    private LinkedBlockingQueue<CVMessage> mQueue = null;

    /**
     * Set by setStopFlag from another thread and read by run after each message; the finish
     * message queued with it makes sure run reaches that check even when the queue was empty.
     */
    private boolean mStopFlag = false;

    private WearableState mWearableState = null;

    public MessageDispatcher(ConnectionManager cm) {
        super("THR:CM:MessageDispatcher");
        mConnectionManager = cm;

        mSubscriberManager = mConnectionManager.getSubscriberManager();
        mDiscoveryController = mConnectionManager.getDiscoveryController();
        mConnectionController = mConnectionManager.getConnectionController();
        mServiceController = mConnectionManager.getServiceController();

        mQueue = new LinkedBlockingQueue<CVMessage>();

        mStopFlag = false;

        // The WearableState singleton is used only by requestSync.
        mWearableState = WearableState.getInstance(ConnectionManager.getContext());
    }

    /**
     * Messages of any other type are dropped without effect.
     */
    private void handleMessage(CVMessage cvm) {

        // only request messages are dispatched
        if (cvm.getMsgType() == 2) {
            handleRequestMessage(cvm);
        }
    }

    private void handleRequestMessage(CVMessage cvm) {

        if (cvm == null) {
            DLog.w_service(TAG, "cvm is null");
            return;
        }
        // Add a response messenger to subscribers
        DLog.d_service(TAG, "Get subscribers : " + cvm.getMsgID());
        // Stored before dispatch so that the reply, which MessagePublisher looks up by the same
        // message ID, finds its Messenger; a null Messenger is not stored, so nobody receives that
        // reply.
        mSubscriberManager.addResponseMessenger(cvm.getMsgID(), cvm.getMessenger());

        // To dispatch requested command
        switch (cvm.getCmdID()) {
            // Commands 17 and 18 go to discovery; if there is no discovery controller, the request
            // is only logged and dropped.
            case 17:
            case 18:
                if (mDiscoveryController != null) {
                    DLog.d_service(TAG, "Dispatch to Discovery Controller ( " + cvm.getCmdID() + ")");
                    mDiscoveryController.requestMessage(cvm);
                } else {
                    DLog.d_service(TAG, "Dispatch to Discovery Controller: mDiscoveryController is null ");
                }
                break;

            // These seven command IDs go to the connection controller.
            case 19:
            case 20:
            case 23:
            case 24:
            case 33:
            case 34:
            case 37:
                DLog.d_service(TAG, "Dispatch to Connect Controller ( " + cvm.getCmdID() + ")");
                mConnectionController.requestMessage(cvm);
                break;

            // These nine IDs go to the service controller; any ID not listed in this switch is
            // ignored, although its response Messenger was already registered.
            case 21:
            case 22:
            case 25:
            case 32:
            case 35:
            case 36:
            case 38:
            case 39:
            case 40:
                DLog.d_service(TAG, "Dispatch to Service Controller ( " + cvm.getCmdID() + ")");
                mServiceController.requestMessage(cvm);
                break;

            default:
                break;
        }
    }

    /**
     * The flag is set before the finish message is queued, so when run takes that message and
     * checks the flag it sees true and leaves; messages queued ahead of it are still handled
     * first.
     */
    public void setStopFlag() {
        mStopFlag = true;

        CVMessage fin = new CVMessage();
        fin.setCmdID(finishCmd);
        putQ(fin);
    }

    /**
     * Returns true only when a non-null message was queued; null and an interrupt while putting
     * both give false. This does not start the thread; start() must be called before any messages
     * are handled.
     */
    public synchronized boolean putQ(CVMessage msg) {
        boolean ret = false;
        if (msg != null) {
            try {
                mQueue.put(msg);
                ret = true;
            } catch (InterruptedException e) {
                //sth wrong
            }
        }

        return ret;
    }

    public void run() {

        while (true) {
            CVMessage msg = null;
            try {
                // Blocks until a message arrives; an interrupt is swallowed and the loop goes on
                // to the stop check.
                msg = mQueue.take();
                handleMessage(msg);

            } catch (InterruptedException e) {
                //sth wrong
            }
            if (mStopFlag) {
                break;
            }
        }

        // Anything queued after the finish message is discarded.
        mQueue.clear();
    }

    /**
     * Handles the request synchronously and returns the same CVMessage with type 3 and an updated
     * bundle, null for a null request, or null when a preference change or shutdown fails.
     */
    public CVMessage requestSync(CVMessage cvm) {

        if (cvm == null) {
            DLog.w_service(TAG, "cvm is null");
            return null;
        }

        // response message type
        cvm.setMsgType(3);

        Bundle requestBundle = cvm.getBundle();
        Bundle wearableBundle = (Bundle) requestBundle.getParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE");
        // Converted once up front for cases 274 and 279; case 274 skips its lookup when the result
        // is null.
        BluetoothDevice wearable = DeviceConverter.convertToBluetoothDevice(wearableBundle);

        switch (cvm.getCmdID()) {
            // Lists all bonded devices as item bundles under the device-list key; an empty bonded
            // set gives an empty list rather than no entry.
            case 275: {
                CopyOnWriteArrayList<BluetoothDevice> arrayList = mWearableState.getBondedDevices();
                ArrayList<Bundle> bundleArrayList = new ArrayList<Bundle>();
                for (BluetoothDevice item : arrayList) {
                    bundleArrayList.add(DeviceConverter.convertToItemBundle(item));
                }
                requestBundle.putParcelableArrayList("BUNDLE_CMKEY_BUNDLELIST_WEARABLEDEVICELIST", bundleArrayList);
                cvm.setBundle(requestBundle);
                break;
            }
            case 277: {
                // A missing service-type string maps to ALL, so the list then covers connections
                // of every service.
                Event.ServiceType serviceType = convertStringToServiceType(cvm.getBundle().getString("BUNDLE_CMKEY_STRING_SERVICETYPE"));
                CopyOnWriteArrayList<BluetoothDevice> arrayList = mWearableState.getConnectedDevices(serviceType);
                ArrayList<Bundle> bundleArrayList = new ArrayList<Bundle>();
                for (BluetoothDevice item : arrayList) {
                    bundleArrayList.add(DeviceConverter.convertToItemBundle(item));
                }
                requestBundle.putParcelableArrayList("BUNDLE_CMKEY_BUNDLELIST_WEARABLEDEVICELIST", bundleArrayList);
                cvm.setBundle(requestBundle);
                break;
            }

            // Without a service-type string the answer is UNKNOWN; a null device leaves the bundle
            // with no state entry.
            case 274: {
                if (wearable == null) {
                    break;
                }
                String strState = requestBundle.getString("BUNDLE_CMKEY_STRING_SERVICETYPE");
                Event.ServiceState state = Event.ServiceState.UNKNOWN;
                if (strState != null && !strState.equals("")) {
                    Event.ServiceType serviceType = convertStringToServiceType(strState);
                    state = mWearableState.getServiceState(wearable, serviceType);
                }
                requestBundle.putString("BUNDLE_CMKEY_STRING_SERVICESTATE", state.toString());
                cvm.setBundle(requestBundle);
                break;

            }
            case 279: {
                boolean setValue = requestBundle.getBoolean("BUNDLE_CMKEY_BOOLEAN_SCS_PREFERENCE");
                boolean result = mWearableState.setScsPreference(wearable, setValue);
                // The reply bundle is replaced with an empty one; a false result from
                // WearableState makes the whole call return null instead of the message.
                cvm.setBundle(new Bundle());
                if (!result) {
                    return null;
                }

                break;
            }

            case 280: {
                String address = mWearableState.getACmodeDeviceAddress();
                requestBundle.putString("BUNDLE_STRING_ADDRESS", address);
                cvm.setBundle(requestBundle);

                break;
            }

            case 278: {

                // Shuts the ConnectionManager down on this thread; failure returns null, and
                // success returns an empty bundle.
                boolean result = mConnectionManager.shutDown();
                cvm.setBundle(new Bundle());
                if (!result) {
                    return null;
                }

                break;

            }
            // Other commands come back unchanged except for the response type.
            default:
                break;
        }

        return cvm;
    }

    /**
     * Compares the text with each constant's toString(). Null gives ALL, and any text that matches
     * none of them, e.g. "XYZ", falls back to SPP.
     */
    private Event.ServiceType convertStringToServiceType(String serviceStr) {
        Event.ServiceType result = Event.ServiceType.SPP;
        if (serviceStr == null) {
            result = Event.ServiceType.ALL;
            return result;
        }
        if (serviceStr.equals(Event.ServiceType.SPP.toString())) {
            result = Event.ServiceType.SPP;
        } else if (serviceStr.equals(Event.ServiceType.HFP.toString())) {
            result = Event.ServiceType.HFP;
        } else if (serviceStr.equals(Event.ServiceType.PAN.toString())) {
            result = Event.ServiceType.PAN;
        } else if (serviceStr.equals(Event.ServiceType.GATT.toString())) {
            result = Event.ServiceType.GATT;
        } else if (serviceStr.equals(Event.ServiceType.SCS.toString())) {
            result = Event.ServiceType.SCS;
        } else if (serviceStr.equals(Event.ServiceType.ALL.toString())) {
            result = Event.ServiceType.ALL;
        }

        return result;
    }

}
