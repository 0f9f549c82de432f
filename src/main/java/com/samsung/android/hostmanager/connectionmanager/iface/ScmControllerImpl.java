/*
 * Bridges a client-side controller API to a connection-manager service reached through an
 * IConnector, turning each public call into a command message and each incoming message back into
 * listener callbacks. Fire-and-forget commands go through AsyncCommandInvoker, and their replies
 * come back later through mResponseHandler to the ResponseListener. Queries go through
 * SyncCommandInvoker and return their answer directly. Unsolicited events reach mEventHandler only
 * after setEventListener has subscribed it, and are forwarded to the EventListener. Every entry
 * point first checks that the connector exists and reports the service as connected; otherwise it
 * returns a default value or reports failure through the listener.
 */
package com.samsung.android.hostmanager.connectionmanager.iface;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.samsung.android.hostmanager.connectionmanager.util.DLog;

import java.util.ArrayList;

/**
 * Every operation repeats the same guard on mConnector rather than caching connectivity, so a
 * service that disconnects between calls is noticed at the next call.
 */
final class ScmControllerImpl extends ScmController {

    private static final String TAG = "ScmControllerImpl";

    /**
     * Wraps one asynchronous request: the command id and the payload are collected into a fresh
     * CVMessage, and the reply is routed to the ResponseHandler given at construction. Each public
     * command builds a new invoker, so payloads from separate calls never mix.
     */
    private class AsyncCommandInvoker {

        /**
         * Created per invoker; the put methods write straight into its bundle, so every put must
         * come before invoke() to be part of the request.
         */
        private CVMessage mMessage = new CVMessage();
        /**
         * Receives the service's reply for this request; every caller in this class passes
         * mResponseHandler.
         */
        private ResponseHandler handler = null;

        private AsyncCommandInvoker() {

        }

        /**
         * The cmd value chosen here is echoed back in the reply's command id, which is how
         * mResponseHandler's switch knows which response method to run.
         */
        private AsyncCommandInvoker(final int cmd, final ResponseHandler handler) {
            mMessage.setCmdID(cmd);
            this.handler = handler;
        }

        /**
         * These typed putters only add keys to the message bundle; a later put with the same key
         * replaces the earlier value.
         */
        void putParcelable(final String key, final Parcelable value) {
            mMessage.getBundle().putParcelable(key, value);
        }

        void putString(final String key, final String value) {
            mMessage.getBundle().putString(key, value);
        }

        void putBoolean(final String key, final boolean value) {
            mMessage.getBundle().putBoolean(key, value);
        }

        void putInt(final String key, final int value) {
            mMessage.getBundle().putInt(key, value);
        }

        /**
         * Returns -1 without sending anything when the connector is missing or disconnected;
         * otherwise it returns whatever id requestAsync gives back, which callers also compare
         * against -1 to detect failure.
         */
        long invoke() {
            long requestId = -1;

            if (mConnector != null && mConnector.isServiceConnected()) {
                requestId = mConnector.requestAsync(mMessage, handler);
            }
            return requestId;
        }
    }

    /**
     * Blocking counterpart of AsyncCommandInvoker: no handler is attached, and the caller receives
     * the reply bundle directly from invoke().
     */
    private class SyncCommandInvoker {

        private CVMessage mMessage = new CVMessage();

        private SyncCommandInvoker() {

        }

        private SyncCommandInvoker(final int cmd) {
            mMessage.setCmdID(cmd);
        }

        void putParcelable(final String key, final Parcelable value) {
            mMessage.getBundle().putParcelable(key, value);
        }

        void putString(final String key, final String value) {
            mMessage.getBundle().putString(key, value);
        }

        void putBoolean(final String key, final boolean value) {
            mMessage.getBundle().putBoolean(key, value);
        }

        /**
         * Returns null when the connector is missing or disconnected, or when requestSync yields
         * no message; callers treat null as "no answer" and fall back to their defaults.
         */
        Bundle invoke() {
            Bundle respBundle = null;

            if (mConnector != null && mConnector.isServiceConnected()) {
                CVMessage respMessage = mConnector.requestSync(mMessage);
                if (respMessage != null) {
                    respBundle = respMessage.getBundle();
                }
            }
            return respBundle;
        }
    }


    /**
     * Set only by the constructor; every public method checks it for null and for
     * isServiceConnected() before use.
     */
    private IConnector mConnector = null;
    /**
     * May be null; then every failure report and every service response is silently dropped.
     */
    private ScmController.ResponseListener mResponseListener = null;
    /**
     * Doubles as the subscription flag: setEventListener subscribes mEventHandler only when this
     * is null and a non-null listener arrives.
     */
    private ScmController.EventListener mEventListener = null;

    /**
     * Runs on the looper from ScmConnector.getMainLooper(), so EventListener callbacks arrive on
     * that looper's thread no matter which thread the service replied on.
     */
    private EventHandler mEventHandler = new EventHandler(ScmConnector.getMainLooper()) {

        @Override
        public void handleEventMessage(CVMessage cvm) {
            int eventID = cvm.getEventID();

            DLog.v_service(TAG, "mEventHandler, handleEventMessage : " + eventID);

            // Each known event id maps to a handler that parses the bundle and calls the
            // EventListener; the ids are the service's, not this class's.
            switch (eventID) {
                case 529:
                    deviceAdded(cvm);
                    break;
                case 530:
                    scanFinished(cvm);
                    break;
                case 531:
                    linkStateChanged(cvm);
                    break;
                case 533:
                    serviceStateChanged(cvm);
                    break;
                case 534:
                    bondStateChanged(cvm);
                    break;
                // Three different event ids share one error path, so the listener can tell them
                // apart only through the error code carried in the bundle.
                case 547:
                case 548:
                case 578:
                    errorEventReceived(cvm);
                    break;
                case 553:
                    cmStateChanged(cvm);
                    break;

                // Unknown event ids are ignored without logging beyond the line above.
                default:
                    break;
            }
        }

        // Reads the state name from the bundle and converts it with State.valueOf; a missing name
        // (null makes valueOf throw) or an unknown one leaves the CM_AVAILABLE default, so the
        // listener is always called with some state.
        private void cmStateChanged(CVMessage cvm) {
            if (mEventListener != null) {
                ScmController.State state = ScmController.State.CM_AVAILABLE;
                try {
                    Bundle bundle = cvm.getBundle();
                    String str = bundle.getString("BUNDLE_CMKEY_STRING_CM_STATE");
                    state = ScmController.State.valueOf(str);
                } catch (Exception e) {
                }
                mEventListener.onStateChanged(state.value());
            }
        }

        // Builds the device from the nested bundle and parses the error code name; on any parse
        // failure it logs the exception and reports SPP_FATAL instead. Example: a bundle whose
        // error string is absent triggers the catch, so onError receives SPP_FATAL's value.
        private void errorEventReceived(CVMessage cvm) {
            DLog.v_service(TAG, "errorEventReceived");
            if (mEventListener != null) {
                Bundle b1 = cvm.getBundle();
                Bundle b2 = b1.getParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE");
                ScmWearableDevice device = new ScmWearableDeviceImpl(b2);
                ErrorCode errorCode = ErrorCode.SPP_FATAL;
                try {
                    Bundle bundle = cvm.getBundle();
                    String str = bundle.getString("BUNDLE_CMKEY_STRING_ERRORCODE");
                    errorCode = ErrorCode.valueOf(str);
                    DLog.v_service(TAG, "errorCode : " + errorCode + " str : " + str);
                } catch (Exception e) {
                    DLog.v_service(TAG, e.toString());
                }
                mEventListener.onError(device, errorCode.value());
            }
        }
        
        // Same shape as errorEventReceived, but the fallback is WIFIP2P_CONNECT_ERROR and a bad
        // code is swallowed without a log line.
        private void errorWifiP2pEventReceived(CVMessage cvm) {
        	if (mEventListener != null) {
                Bundle b1 = cvm.getBundle();
                Bundle b2 = b1.getParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE");
                ScmWearableDevice device = new ScmWearableDeviceImpl(b2);
                ErrorCode errorCode = ErrorCode.WIFIP2P_CONNECT_ERROR;
                try {
                    Bundle bundle = cvm.getBundle();
                    String str = bundle.getString("BUNDLE_CMKEY_STRING_ERRORCODE");
                    errorCode = ErrorCode.valueOf(str);
                } catch (Exception e) {
                }
                mEventListener.onError(device, errorCode.value());
            }
        }

        // The service type and the state are parsed in separate try blocks, so an unreadable type
        // (falls back to SPP) does not discard a readable state, and vice versa (state falls back
        // to DISCONNECTED).
        private void serviceStateChanged(CVMessage cvm) {
            if (mEventListener != null) {
                Bundle b1 = cvm.getBundle();
                Bundle b2 = b1.getParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE");
                ScmWearableDevice device = new ScmWearableDeviceImpl(b2);
                ServiceType type = ServiceType.SPP;
                try {
                    Bundle bundle = cvm.getBundle();
                    String str = bundle.getString("BUNDLE_CMKEY_STRING_SERVICETYPE");
                    type = ServiceType.valueOf(str);
                } catch (Exception e) {
                }
                ServiceState state = ServiceState.DISCONNECTED;
                try {
                    Bundle bundle = cvm.getBundle();
                    String str = bundle.getString("BUNDLE_CMKEY_STRING_SERVICESTATE");
                    state = ServiceState.valueOf(str);
                } catch (Exception e) {
                }
                DLog.v_service(TAG, "serviceStateChanged : " + type.value() + ", " + state.value());
                mEventListener.onServiceStateChanged(device, type.value(), state.value());
            } else {
                DLog.v_service(TAG, "serviceStateChanged : mEventListener is null");
            }
        }

        // An unreadable link state name is reported as DISCONNECTED rather than skipped, so the
        // listener always hears about the event.
        private void linkStateChanged(CVMessage cvm) {
            if (mEventListener != null) {
                Bundle b1 = cvm.getBundle();
                Bundle b2 = b1.getParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE");
                ScmWearableDevice device = new ScmWearableDeviceImpl(b2);
                LinkState state = LinkState.DISCONNECTED;
                try {
                    Bundle bundle = cvm.getBundle();
                    String str = bundle.getString("BUNDLE_CMKEY_STRING_LINKSTATE");
                    state = LinkState.valueOf(str);
                } catch (Exception e) {
                }
                mEventListener.onLinkStateChanged(device, state.value());
            }
        }

        // Falls back to BondState.NONE when the bond state string is missing or not a known
        // constant name.
        private void bondStateChanged(CVMessage cvm) {
            if (mEventListener != null) {
                Bundle b1 = cvm.getBundle();
                Bundle b2 = b1.getParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE");
                ScmWearableDevice device = new ScmWearableDeviceImpl(b2);
                BondState state = BondState.NONE;
                try {
                    Bundle bundle = cvm.getBundle();
                    String str = bundle.getString("BUNDLE_CMKEY_STRING_BONDSTATE");
                    state = BondState.valueOf(str);
                } catch (Exception e) {
                }
                mEventListener.onBondStateChanged(device, state.value());
            }
        }

        // The event's payload is not read; only the fact that the scan ended is forwarded.
        private void scanFinished(CVMessage cvm) {
            if (mEventListener != null) {
                mEventListener.onScanFinished();
            }
        }

        // The first callback argument is taken from the device itself via getBTLinkFeature(), so
        // it depends entirely on the bundle the service sent.
        private void deviceAdded(CVMessage cvm) {
            if (mEventListener != null) {
                Bundle b1 = cvm.getBundle();
                Bundle b2 = b1.getParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE");
                ScmWearableDevice device = new ScmWearableDeviceImpl(b2);
                mEventListener.onDeviceAdded(device.getBTLinkFeature(), device);
            }
        }
    };

    /**
     * Receives replies to AsyncCommandInvoker requests on the ScmConnector.getMainLooper() looper
     * and routes them by command id to the matching ResponseListener method.
     */
    private ResponseHandler mResponseHandler = new ResponseHandler(ScmConnector.getMainLooper()) {

        @Override
        public void handleResponseMessage(CVMessage cvm) {
            int cmd = cvm.getCmdID();

            DLog.v_service(TAG, "mResponseHandler, handleEventMessage : " + cmd);

            // The ids match those the public methods pass to AsyncCommandInvoker: startScan 17,
            // stopScan 18, createBond 19, removeBond 20, connect 25, disconnect 32, cancel 36,
            // setAccount 38, setAutoConnectMode 39, setAutoSwitchOffOn 40.
            switch (cmd) {
                case 17:
                    responseStartScan(cvm);
                    break;
                case 18:
                    responseStopScan(cvm);
                    break;
                case 19:
                    responseCreateBond(cvm);
                    break;
                case 20:
                    responseUnpairing(cvm);
                    break;
                // Both ids are treated as connect replies, so either produces onConnect.
                case 21:
                case 25:
                    responseConnect(cvm);
                    break;
                // Both ids are treated as disconnect replies, so either produces onDisconnect.
                case 22:
                case 32:
                    responseDisconnect(cvm);
                    break;
                case 36:
                    responseCancel(cvm);
                    break;
                case 38:
                    responseScsSetAccount(cvm);
                    break;
                case 39:
                    responseSetAutoConnectMode(cvm);
                    break;
                case 40:
                    responseSetAutoSwtichOffOn(cvm);
                    break;
                // A reply with any other id is only logged as a warning; no listener is told.
                default:
                    DLog.w_service(TAG, "mResponseHandler, never come here!!");
                    break;
            }
        }

        // The reply's error type is parsed before the listener check, and getErrorType never
        // throws, so a malformed reply still yields a callback carrying FAIL's value.
        private void responseStartScan(CVMessage cvm) {
            ErrorType error = getErrorType(cvm);

            if (mResponseListener != null) {
                mResponseListener.onStartScan(error.value());
            }
        }

        private void responseStopScan(CVMessage cvm) {
            ErrorType error = getErrorType(cvm);

            if (mResponseListener != null) {
                mResponseListener.onStopScan(error.value());
            }
        }

        // The device is rebuilt from the reply's bundle rather than reused from the request, so
        // the listener receives the service's view of the device.
        private void responseCreateBond(CVMessage cvm) {
            ErrorType error = getErrorType(cvm);
            Bundle b1 = cvm.getBundle();
            Bundle b2 = b1.getParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE");
            ScmWearableDevice device = new ScmWearableDeviceImpl(b2);

            if (mResponseListener != null) {
                mResponseListener.onCreateBond(device, error.value());
            }
        }

        private void responseUnpairing(CVMessage cvm) {
            ErrorType error = getErrorType(cvm);
            Bundle b1 = cvm.getBundle();
            Bundle b2 = b1.getParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE");
            ScmWearableDevice device = new ScmWearableDeviceImpl(b2);

            if (mResponseListener != null) {
                mResponseListener.onRemoveBond(device, error.value());
            }
        }

        // Unlike the early-failure path in connect(), which passes a null list, a service reply
        // always hands the listener a non-null, possibly empty, list of service type values.
        private void responseConnect(CVMessage cvm) {
            ErrorType error = getErrorType(cvm);
            ArrayList<Integer> typeList = getServiceTypeList(cvm);
            Bundle b1 = cvm.getBundle();
            Bundle b2 = b1.getParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE");
            ScmWearableDevice device = new ScmWearableDeviceImpl(b2);

            if (mResponseListener != null) {
                mResponseListener.onConnect(device, typeList, error.value());
            }
        }

        // Parsed the same way as responseConnect and responseDisconnect: error type, service type
        // list, then the device from the reply's bundle.
        private void responseCancel(CVMessage cvm) {
            ErrorType error = getErrorType(cvm);
            ArrayList<Integer> typeList = getServiceTypeList(cvm);
            Bundle b1 = cvm.getBundle();
            Bundle b2 = b1.getParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE");
            ScmWearableDevice device = new ScmWearableDeviceImpl(b2);

            if (mResponseListener != null) {
                mResponseListener.onCancel(device, typeList, error.value());
            }
        }

        private void responseDisconnect(CVMessage cvm) {
            ErrorType error = getErrorType(cvm);
            ArrayList<Integer> typeList = getServiceTypeList(cvm);
            Bundle b1 = cvm.getBundle();
            Bundle b2 = b1.getParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE");
            ScmWearableDevice device = new ScmWearableDeviceImpl(b2);

            if (mResponseListener != null) {
                mResponseListener.onDisconnect(device, typeList, error.value());
            }
        }

        private void responseScsSetAccount(CVMessage cvm) {
            ErrorType error = getErrorType(cvm);

            if (mResponseListener != null) {
                mResponseListener.onSetAccount(error.value());
            }
        }

        private void responseSetAutoConnectMode(CVMessage cvm) {
            ErrorType error = getErrorType(cvm);
            Bundle b1 = cvm.getBundle();
            Bundle b2 = b1.getParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE");
            ScmWearableDevice device = new ScmWearableDeviceImpl(b2);

            if (mResponseListener != null) {
                mResponseListener.onSetAutoConnectMode(device, error.value());
            }
        }

        private void responseSetAutoSwtichOffOn(CVMessage cvm) {
            ErrorType error = getErrorType(cvm);

            if (mResponseListener != null) {
                mResponseListener.onSetAutoSwitchOffOn(error.value());
            }
        }

        // Starts at FAIL and replaces it only when the error type string names a known constant; a
        // missing string makes valueOf throw, so the reply is reported as a failure.
        private ErrorType getErrorType(CVMessage cvm) {
            Bundle bundle = cvm.getBundle();
            String str = bundle.getString("BUNDLE_CMKEY_STRING_ERRORTYPE");
            ErrorType error = ErrorType.FAIL;
            try {
                error = ErrorType.valueOf(str);
            } catch (Exception e) {
            }
            return error;
        }

        // Converts the reply's service type names to their int values, dropping names that valueOf
        // rejects. Example: ["SPP", "bogus"] becomes a list holding only SPP's value. A missing
        // list yields an empty list, so callers never receive null from here.
        private ArrayList<Integer> getServiceTypeList(CVMessage cvm) {

            ArrayList<String> strTypeList = cvm.getBundle().getStringArrayList("BUNDLE_CMKEY_STRINGLIST_SERVICETYPELIST");
            ArrayList<Integer> typeList = null;
            if (strTypeList == null) {
                typeList = new ArrayList<Integer>();
            } else {
                typeList = new ArrayList<Integer>();
                for (String str : strTypeList) {
                    try {
                        ServiceType type = ServiceType.valueOf(str);
                        typeList.add(type.value());
                    } catch (Exception e) {
                    }
                }
            }

            return typeList;
        }
    };

    /**
     * The context argument is not stored; the connector is kept as given and may be null, in which
     * case every operation takes its not-connected path.
     */
    public ScmControllerImpl(final Context ctx, final IConnector connector) {
        mConnector = connector;
    }

    /**
     * Exposes the same connector this instance sends its commands through.
     */
    public IConnector getConnector() {
        return mConnector;
    }

    /**
     * Requires a connected service and throws ScmException(1) otherwise, leaving the previous
     * listener in place. Passing null is accepted and stops all response and failure callbacks.
     */
    @Override
    public void setResponseListener(final ResponseListener listener) throws ScmException {
        if (mConnector == null || !mConnector.isServiceConnected()) {
            throw new ScmException(1);
        }
        mResponseListener = listener;
    }

    /**
     * Requires a connected service, else throws ScmException(1). A null listener unsubscribes
     * mEventHandler and clears the field. A non-null listener subscribes only when none was set
     * before, so swapping listeners keeps the one existing subscription rather than adding a
     * second.
     */
    @Override
    public void setEventListener(final EventListener listener) throws ScmException {
        if (mConnector == null || !mConnector.isServiceConnected()) {
            throw new ScmException(1);
        }

        if (listener == null) {
            DLog.d_service(TAG, "[MSG] setEventListener - listener : " + listener);
            mConnector.unsubscribeEvent(0, null, mEventHandler);
            mEventListener = null;
        } else {
            // Skipping the subscribe when a listener already exists prevents mEventHandler from
            // being registered twice and receiving each event twice.
            if (mEventListener == null) {
                DLog.d_service(TAG, "[MSG] setEventListener - mEventListener : " + mEventListener);
                mConnector.subscribeEvent(0, null, mEventHandler);
            }
            mEventListener = listener;
        }
    }

    /**
     * Failures are reported in two ways: synchronously on the caller's thread with the value 1
     * (when disconnected or when invoke returns -1), or later on the handler's looper through
     * responseStartScan once the service replies.
     */
    @Override
    public void startScan() {
        long requestID = -1;
        if (mConnector == null || !mConnector.isServiceConnected()) {
            if (mResponseListener != null) {
                mResponseListener.onStartScan(1);
            }
        } else {

            AsyncCommandInvoker invoker = new AsyncCommandInvoker(17, mResponseHandler);

            requestID = invoker.invoke();

            // A -1 id means nothing was sent, so no reply will arrive; this call is the listener's
            // only notice.
            if (requestID == -1) {
                if (mResponseListener != null) {
                    mResponseListener.onStartScan(1);
                }
            }
        }
    }

    /**
     * Same flow as startScan with command 18; replies arrive at responseStopScan.
     */
    @Override
    public void stopScan() {
        long requestID = -1;
        if (mConnector == null || !mConnector.isServiceConnected()) {
            if (mResponseListener != null) {
                mResponseListener.onStopScan(1);
            }
        } else {
            AsyncCommandInvoker invoker = new AsyncCommandInvoker(18, mResponseHandler);

            requestID = invoker.invoke();

            if (requestID == -1) {
                if (mResponseListener != null) {
                    mResponseListener.onStopScan(1);
                }
            }
        }
    }

    /**
     * A null device is rejected locally with the failure value 1 before any message is built;
     * otherwise command 20 is sent and the reply arrives at responseUnpairing, which calls
     * onRemoveBond.
     */
    @Override
    public void removeBond(final ScmWearableDevice device) {
        long requestID = -1;
        if (mConnector == null || !mConnector.isServiceConnected()) {
            if (mResponseListener != null) {
                mResponseListener.onRemoveBond(device, 1);
            }
        } else {
            if (device == null) {
                if (mResponseListener != null) {
                    mResponseListener.onRemoveBond(device, 1);
                }
            } else {
                AsyncCommandInvoker invoker = new AsyncCommandInvoker(20, mResponseHandler);

                // Only ScmWearableDeviceImpl exposes the bundle the service understands; any other
                // implementation is sent without a device entry.
                if (device instanceof ScmWearableDeviceImpl) {
                    invoker.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", ((ScmWearableDeviceImpl) device).getDeviceBundle());
                }

                requestID = invoker.invoke();

                if (requestID == -1) {
                    if (mResponseListener != null) {
                        mResponseListener.onRemoveBond(device, 1);
                    }
                }
            }
        }
    }

    /**
     * Mirrors removeBond with command 19; the service's reply reaches onCreateBond through
     * responseCreateBond.
     */
    @Override
    public void createBond(final ScmWearableDevice device) {
        long requestID = -1;
        if (mConnector == null || !mConnector.isServiceConnected()) {
            if (mResponseListener != null) {
                mResponseListener.onCreateBond(device, 1);
            }
        } else {
            if (device == null) {
                if (mResponseListener != null) {
                    mResponseListener.onCreateBond(device, 1);
                }
            } else {
                AsyncCommandInvoker invoker = new AsyncCommandInvoker(19, mResponseHandler);

                if (device instanceof ScmWearableDeviceImpl) {
                    invoker.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", ((ScmWearableDeviceImpl) device).getDeviceBundle());
                }

                requestID = invoker.invoke();

                if (requestID == -1) {
                    if (mResponseListener != null) {
                        mResponseListener.onCreateBond(device, 1);
                    }
                }
            }
        }
    }

    /**
     * Sends command 25 with the device bundle and the requested service type's constant name;
     * early failures call onConnect with a null type list, while a service reply goes through
     * responseConnect.
     */
    @Override
    public void connect(final ScmWearableDevice device, final int serviceType) {
        long requestID = -1;
        if (mConnector == null || !mConnector.isServiceConnected()) {
            if (mResponseListener != null) {
                mResponseListener.onConnect(device, null, 1);
            }
        } else {
            if (device == null) {
                if (mResponseListener != null) {
                    mResponseListener.onConnect(device, null, 1);
                }
            } else {
                AsyncCommandInvoker invoker = new AsyncCommandInvoker(25, mResponseHandler);

                if (device instanceof ScmWearableDeviceImpl) {
                    invoker.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", ((ScmWearableDeviceImpl) device).getDeviceBundle());
                }

                // The int serviceType is carried as the enum constant's name, the same textual
                // form the response side parses back with valueOf.
                invoker.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", ServiceType.forValue(serviceType).name());

                requestID = invoker.invoke();

                if (requestID == -1) {
                    if (mResponseListener != null) {
                        mResponseListener.onConnect(device, null, 1);
                    }
                }
            }
        }
    }

    /**
     * Same pattern as connect(device, serviceType) but with command 32; replies are routed to
     * responseDisconnect.
     */
    @Override
    public void disconnect(final ScmWearableDevice device, final int serviceType) {
        long requestID = -1;
        if (mConnector == null || !mConnector.isServiceConnected()) {
            if (mResponseListener != null) {
                mResponseListener.onDisconnect(device, null, 1);
            }
        } else {
            if (device == null) {
                if (mResponseListener != null) {
                    mResponseListener.onDisconnect(device, null, 1);
                }
            } else {
                AsyncCommandInvoker invoker = new AsyncCommandInvoker(32, mResponseHandler);

                if (device instanceof ScmWearableDeviceImpl) {
                    invoker.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", ((ScmWearableDeviceImpl) device).getDeviceBundle());
                }

                invoker.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", ServiceType.forValue(serviceType).name());

                requestID = invoker.invoke();

                if (requestID == -1) {
                    if (mResponseListener != null) {
                        mResponseListener.onDisconnect(device, null, 1);
                    }
                }
            }
        }
    }

    /**
     * Sends command 40 with only the boolean flag and no device; the reply comes back as
     * onSetAutoSwitchOffOn through responseSetAutoSwtichOffOn.
     */
    @Override
    public void setAutoSwitchOffOn(final boolean isAutoSwitch) {
        long requestID = -1;
        if (mConnector == null || !mConnector.isServiceConnected()) {
            if (mResponseListener != null) {
                mResponseListener.onSetAutoSwitchOffOn(1);
            }
        } else {
            AsyncCommandInvoker invoker = new AsyncCommandInvoker(40, mResponseHandler);

            invoker.putBoolean("BUNDLE_CMKEY_BOOLEAN_IS_AUTOSWITCH", isAutoSwitch);

            requestID = invoker.invoke();

            if (requestID == -1) {
                if (mResponseListener != null) {
                    mResponseListener.onSetAutoSwitchOffOn(1);
                }
            }
        }
    }

    /**
     * Per-device variant: command 39 carries the device bundle plus the mode flag, a null device
     * fails locally with 1, and the reply is delivered through responseSetAutoConnectMode.
     */
    @Override
    public void setAutoConnectMode(final ScmWearableDevice device, final boolean isAutoMode) {
        long requestID = -1;
        if (mConnector == null || !mConnector.isServiceConnected()) {
            if (mResponseListener != null) {
                mResponseListener.onSetAutoConnectMode(device, 1);
            }
        } else {
            if (device == null) {
                if (mResponseListener != null) {
                    mResponseListener.onSetAutoConnectMode(device, 1);
                }
            } else {
                AsyncCommandInvoker invoker = new AsyncCommandInvoker(39, mResponseHandler);

                if (device instanceof ScmWearableDeviceImpl) {
                    invoker.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", ((ScmWearableDeviceImpl) device).getDeviceBundle());
                }

                invoker.putBoolean("BUNDLE_CMKEY_BOOLEAN_IS_ACMODE", isAutoMode);

                requestID = invoker.invoke();

                if (requestID == -1) {
                    if (mResponseListener != null) {
                        mResponseListener.onSetAutoConnectMode(device, 1);
                    }
                }
            }
        }
    }

    /**
     * Same command as the two-argument connect, but the service type is fixed to ServiceType.ALL.
     */
    @Override
    public void connect(final ScmWearableDevice device) {
        long requestID = -1;
        if (mConnector == null || !mConnector.isServiceConnected()) {
            if (mResponseListener != null) {
                mResponseListener.onConnect(device, null, 1);
            }
        } else {
            if (device == null) {
                if (mResponseListener != null) {
                    mResponseListener.onConnect(device, null, 1);
                }
            } else {
                AsyncCommandInvoker invoker = new AsyncCommandInvoker(25, mResponseHandler);
                if (device instanceof ScmWearableDeviceImpl) {
                    invoker.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", ((ScmWearableDeviceImpl) device).getDeviceBundle());
                }
                // ALL is sent by constant name, exactly as a caller-chosen type would be.
                invoker.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", ServiceType.ALL.name());

                requestID = invoker.invoke();

                if (requestID == -1) {
                    if (mResponseListener != null) {
                        mResponseListener.onConnect(device, null, 1);
                    }
                }
            }
        }
    }

    /**
     * Same command as the two-argument disconnect with the service type fixed to ALL.
     */
    @Override
    public void disconnect(final ScmWearableDevice device) {
        long requestID = -1;
        if (mConnector == null || !mConnector.isServiceConnected()) {
            if (mResponseListener != null) {
                mResponseListener.onDisconnect(device, null, 1);
            }
        } else {
            if (device == null) {
                if (mResponseListener != null) {
                    mResponseListener.onDisconnect(device, null, 1);
                }
            } else {
                AsyncCommandInvoker invoker = new AsyncCommandInvoker(32, mResponseHandler);

                if (device instanceof ScmWearableDeviceImpl) {
                    invoker.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", ((ScmWearableDeviceImpl) device).getDeviceBundle());
                }

                invoker.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", ServiceType.ALL.name());

                requestID = invoker.invoke();

                if (requestID == -1) {
                    if (mResponseListener != null) {
                        mResponseListener.onDisconnect(device, null, 1);
                    }
                }
            }
        }
    }

    /**
     * Sends command 36 with the service type fixed to ALL; failures before sending call onCancel
     * with a null type list, and replies go through responseCancel.
     */
    @Override
    public void cancel(final ScmWearableDevice device) {
        long requestID = -1;
        if (mConnector == null || !mConnector.isServiceConnected()) {
            if (mResponseListener != null) {
                mResponseListener.onCancel(device, null, 1);
            }
        } else {
            if (device == null) {
                if (mResponseListener != null) {
                    mResponseListener.onCancel(device, null, 1);
                }
            } else {
                AsyncCommandInvoker invoker = new AsyncCommandInvoker(36, mResponseHandler);

                if (device instanceof ScmWearableDeviceImpl) {
                    invoker.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", ((ScmWearableDeviceImpl) device).getDeviceBundle());
                }

                invoker.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", ServiceType.ALL.name());
                requestID = invoker.invoke();

                if (requestID == -1) {
                    if (mResponseListener != null) {
                        mResponseListener.onCancel(device, null, 1);
                    }
                }
            }
        }
    }

    /**
     * Same as cancel(device), but the service type comes from the caller through
     * ServiceType.forValue.
     */
    @Override
    public void cancel(final ScmWearableDevice device, final int serviceType) {
        long requestID = -1;
        if (mConnector == null || !mConnector.isServiceConnected()) {
            if (mResponseListener != null) {
                mResponseListener.onCancel(device, null, 1);
            }
        } else {
            if (device == null) {
                if (mResponseListener != null) {
                    mResponseListener.onCancel(device, null, 1);
                }
            } else {
                AsyncCommandInvoker invoker = new AsyncCommandInvoker(36, mResponseHandler);

                if (device instanceof ScmWearableDeviceImpl) {
                    invoker.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", ((ScmWearableDeviceImpl) device).getDeviceBundle());
                }
                invoker.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", ServiceType.forValue(serviceType).name());

                requestID = invoker.invoke();

                if (requestID == -1) {
                    if (mResponseListener != null) {
                        mResponseListener.onCancel(device, null, 1);
                    }
                }
            }
        }
    }

    /**
     * Blocking query with command 274; it returns DISCONNECTED's value when the service is
     * unavailable, the device is null, no reply bundle comes back, or the returned state name is
     * missing or unknown.
     */
    @Override
    public int getServiceState(final ScmWearableDevice device, final int serviceType) {
        // This default is the result of every path except a successfully parsed reply.
        int state = ServiceState.DISCONNECTED.value();
        if (mConnector == null || !mConnector.isServiceConnected()) {
        } else {
            if (device == null) {
            } else {
                SyncCommandInvoker invoker = new SyncCommandInvoker(274);

                if (device instanceof ScmWearableDeviceImpl) {
                    invoker.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", ((ScmWearableDeviceImpl) device).getDeviceBundle());
                }

                invoker.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", ServiceType.forValue(serviceType).name());
                Bundle bundle = invoker.invoke();

                if (bundle == null) {
                } else {
                    String str = bundle.getString("BUNDLE_CMKEY_STRING_SERVICESTATE");
                    try {
                        ServiceState serviceState = ServiceState.valueOf(str);
                        state = serviceState.value();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return state;
    }

    /**
     * Blocking query with command 275; it never returns null, returning an empty list when
     * disconnected or when the reply or its device list is missing.
     */
    @Override
    public ArrayList<ScmWearableDevice> getBondedDeviceList() {
        ArrayList<ScmWearableDevice> list = null;
        if (mConnector == null || !mConnector.isServiceConnected()) {
            list = new ArrayList<ScmWearableDevice>();
        } else {
            SyncCommandInvoker invoker = new SyncCommandInvoker(275);

            Bundle bundle = invoker.invoke();

            if (bundle == null) {
                list = new ArrayList<ScmWearableDevice>();
            } else {
                ArrayList<Bundle> bundleList = bundle.getParcelableArrayList("BUNDLE_CMKEY_BUNDLELIST_WEARABLEDEVICELIST");
                list = createWearableDeviceList(bundleList);
            }
        }

        return list;
    }

    /**
     * Wraps each returned bundle in ScmWearableDeviceImpl, keeping the service's order; a null
     * input yields an empty list.
     */
    private ArrayList<ScmWearableDevice> createWearableDeviceList(final ArrayList<Bundle> bundleList) {
        ArrayList<ScmWearableDevice> mDeviceList = null;
        if (bundleList == null) {
            mDeviceList = new ArrayList<ScmWearableDevice>();
        } else {
            mDeviceList = new ArrayList<ScmWearableDevice>();
            for (Bundle bundle : bundleList) {
                mDeviceList.add(new ScmWearableDeviceImpl(bundle));
            }
        }
        return mDeviceList;
    }

    /**
     * Blocking query with command 277, filtered by the service type's constant name; empty-list
     * fallbacks are the same as in getBondedDeviceList.
     */
    @Override
    public ArrayList<ScmWearableDevice> getConnectedDeviceList(final int serviceType) {

        ArrayList<ScmWearableDevice> list = null;
        if (mConnector == null || !mConnector.isServiceConnected()) {
            list = new ArrayList<ScmWearableDevice>();
        } else {
            SyncCommandInvoker invoker = new SyncCommandInvoker(277);

            invoker.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", ServiceType.forValue(serviceType).name());

            Bundle bundle = invoker.invoke();

            if (bundle == null) {
                list = new ArrayList<ScmWearableDevice>();
            } else {
                ArrayList<Bundle> bundleList = bundle.getParcelableArrayList("BUNDLE_CMKEY_BUNDLELIST_WEARABLEDEVICELIST");
                list = createWearableDeviceList(bundleList);
            }
        }

        return list;
    }


    /**
     * Blocking query with command 280; it returns null when disconnected, when there is no reply,
     * or when the reply lacks the address key.
     */
    @Override
    public String getACmodeDeviceAddress() {
        String ACaddress = null;
        if (mConnector == null || !mConnector.isServiceConnected()) {
        } else {
            SyncCommandInvoker invoker = new SyncCommandInvoker(280);

            Bundle bundle = invoker.invoke();

            if (bundle != null) {
                ACaddress = bundle.getString("BUNDLE_STRING_ADDRESS");
            }
        }
        return ACaddress;
    }

    /**
     * Success means only that command 278 got a reply bundle; the bundle's contents are not
     * inspected.
     */
    @Override
    public boolean shutDown() {
        boolean result = false;
        if (mConnector == null || !mConnector.isServiceConnected()) {
        } else {
            SyncCommandInvoker invoker = new SyncCommandInvoker(278);
            Bundle bundle = invoker.invoke();
            if (bundle != null) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns false when disconnected or when the device is null; otherwise it sends command 279
     * with the device bundle and flag, and returns true if any reply bundle comes back.
     */
    @Override
    public boolean setScsPreference(ScmWearableDevice device, boolean value) {
        boolean result = false;
        if (mConnector == null || !mConnector.isServiceConnected()) {
        } else {
            if (device != null) {
                SyncCommandInvoker invoker = new SyncCommandInvoker(279);

                if (device instanceof ScmWearableDeviceImpl) {
                    invoker.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", ((ScmWearableDeviceImpl) device).getDeviceBundle());
                }

                invoker.putBoolean("BUNDLE_CMKEY_BOOLEAN_SCS_PREFERENCE", value);

                Bundle resBundle = invoker.invoke();

                if (resBundle != null) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Packs the account fields into one command 38 message under separate keys; the reply arrives
     * as onSetAccount through responseScsSetAccount, and failures before sending call
     * onSetAccount(1) synchronously.
     */
    @Override
    public void setAccount(String guid, String appId, String targetAppId, String token, String cc, String email,
                           String appSecret, boolean dataNetwork, int mcc, int mnc, String tokenSecret) {
        long requestID = -1;
        if (mConnector == null || !mConnector.isServiceConnected()) {
            DLog.v_service(TAG, "service is not available..");
            if (mResponseListener != null) {
                mResponseListener.onSetAccount(1);
            }
        } else {
            AsyncCommandInvoker invoker = new AsyncCommandInvoker(38, mResponseHandler);

            invoker.putString("BUNDLE_CMKEY_STRING_SCS_GUID", guid);
            invoker.putString("BUNDLE_CMKEY_STRING_SCS_APPID", appId);
            invoker.putString("BUNDLE_CMKEY_STRING_SCS_TARGETAPPID", targetAppId);
            invoker.putString("BUNDLE_CMKEY_STRING_SCS_TOKEN", token);
            invoker.putString("BUNDLE_CMKEY_STRING_SCS_CC", cc);
            invoker.putString("BUNDLE_CMKEY_STRING_SCS_EMAILID", email);
            invoker.putString("BUNDLE_CMKEY_STRING_SCS_APPSECRET", appSecret);
            invoker.putBoolean("BUNDLE_CMKEY_BOOLEAN_SCS_DATANETWORK", dataNetwork);
            invoker.putInt("BUNDLE_CMKEY_INT_SCS_MCC", mcc);
            invoker.putInt("BUNDLE_CMKEY_INT_SCS_MNC", mnc);
            invoker.putString("BUNDLE_CMKEY_SES_TOKENSECRET", tokenSecret);

            requestID = invoker.invoke();

            // -1 from invoke means the request never left this class, so the listener gets its
            // failure here instead of through the response handler.
            if (requestID == -1) {
                DLog.v_service(TAG, "request fail!");

                if (mResponseListener != null) {
                    mResponseListener.onSetAccount(1);
                }
            }
        }
    }
}
