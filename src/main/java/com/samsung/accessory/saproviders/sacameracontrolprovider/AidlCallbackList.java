/*
 * Relays camera-control commands and state changes from this provider to every client held in a
 * RemoteCallbackList of ICameraControlAidlCallback. Callers pass one of the message-type constants
 * to sendMessageToCamera, optionally with a Bundle keyed by the BUNDLE_KEY constants. The message
 * is queued on a Handler rather than delivered at once. The handler opens a broadcast on the list,
 * maps the type to one interface method, calls that method on each registered client, then closes
 * the broadcast. The list must be given to the constructor; without it, every send is logged and
 * dropped.
 */
package com.samsung.accessory.saproviders.sacameracontrolprovider;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidlCallback;

/**
 * Holds no state besides the shared callback list and the handler. Every dispatch goes through the
 * handler, so clients are called on one looper thread in the order the sends were queued.
 */
public class AidlCallbackList {

    /**
     * Bundle keys that senders must use with the matching message types. SET_FLASH_STATE,
     * SET_LENS_STATE and SET_TIMER_STATE read a String, NOTIFY_SUCCESS_MIRRORING reads
     * DEVICE_NAME, SET_TOUCH_FOCUS reads TOUCH_X and TOUCH_Y as doubles, and SET_ZOOM_LEVEL reads
     * a double.
     */
    static final String BUNDLE_KEY_DEVICE_NAME = "device-name";
    static final String BUNDLE_KEY_FLASH_STATE = "flash-state";
    static final String BUNDLE_KEY_LENS_STATE = "lens-state";
    static final String BUNDLE_KEY_TIMER_STATE = "timer-state";
    static final String BUNDLE_KEY_TOUCH_X = "touch-x";
    static final String BUNDLE_KEY_TOUCH_Y = "touch-y";
    static final String BUNDLE_KEY_ZOOM_LEVEL = "zoom-level";
    /**
     * The 23 message-type values are all distinct, and each one has its own case in the handler's
     * switch. A value outside this set reaches the handler but matches no case, so no client is
     * called for it.
     */
    static final int MESSAGE_TYPE_NOTIFY_CONTROLLER_APP_LAUNCHED = 10016;
    static final int MESSAGE_TYPE_NOTIFY_CONTROLLER_APP_TERMINATED = 10017;
    static final int MESSAGE_TYPE_NOTIFY_CONTROLLER_WIDGET_LAUNCHED = 10019;
    static final int MESSAGE_TYPE_NOTIFY_CONTROLLER_WIDGET_TERMINATED = 10020;
    static final int MESSAGE_TYPE_NOTIFY_PROVIDER_LAUNCHED = 10014;
    static final int MESSAGE_TYPE_NOTIFY_PROVIDER_TERMINATED = 10015;
    static final int MESSAGE_TYPE_NOTIFY_SUCCESS_MIRRORING = 10018;
    static final int MESSAGE_TYPE_REQUEST_CANCEL_TIMER = 10025;
    static final int MESSAGE_TYPE_REQUEST_CURRENT_STATES = 10005;
    static final int MESSAGE_TYPE_REQUEST_PAUSE_RECORDING = 10003;
    static final int MESSAGE_TYPE_REQUEST_RESUME_RECORDING = 10023;
    static final int MESSAGE_TYPE_REQUEST_START_BURST_MODE = 10029;
    static final int MESSAGE_TYPE_REQUEST_START_RECORDING = 10002;
    static final int MESSAGE_TYPE_REQUEST_STOP_BURST_MODE = 10030;
    static final int MESSAGE_TYPE_REQUEST_STOP_RECORDING = 10004;
    static final int MESSAGE_TYPE_REQUEST_SWITCH_TO_PHOTO = 10024;
    static final int MESSAGE_TYPE_REQUEST_TAKE_PICTURE = 10001;
    static final int MESSAGE_TYPE_REQUEST_TERMINATE_CAMERA = 10000;
    static final int MESSAGE_TYPE_SET_FLASH_STATE = 10012;
    static final int MESSAGE_TYPE_SET_LENS_STATE = 10011;
    static final int MESSAGE_TYPE_SET_TIMER_STATE = 10021;
    static final int MESSAGE_TYPE_SET_TOUCH_FOCUS = 10022;
    static final int MESSAGE_TYPE_SET_ZOOM_LEVEL = 10013;

    /**
     * Set only by the constructor when it is given a non-null list. Both sendMessageToCamera
     * overloads check it for null before queuing anything, so the handler only runs with a list
     * present.
     */
    RemoteCallbackList<ICameraControlAidlCallback> callbackList = null;

    // Once a message is received, the matching camera side interface is called on every registered callback.
    private Handler handlerForAidlCallbackList = new Handler(new Handler.Callback() {
        // Runs for every queued message on the looper of the thread that created this object. A
        // Handler built without an explicit Looper binds to the current thread's looper, and this
        // field initializer runs during the constructor.
        @Override
        public boolean handleMessage(Message msg) {
            // beginBroadcast snapshots the registered clients and returns how many there are. The
            // loops below index that snapshot from 0 to nCount-1. Clients that register or
            // unregister during the loop do not change it. With zero clients, each loop body is
            // skipped and only begin and finish run.
            int nCount = callbackList.beginBroadcast();
            Debug.logd(new Exception(), "callbackList.beginBroadcast() = " + nCount);

            // Each case calls exactly one callback method on every client in the snapshot. For
            // example, MESSAGE_TYPE_REQUEST_TAKE_PICTURE with three registered clients produces
            // three requestTakePicture calls, indexes 0, 1 and 2.
            switch (msg.what) {
                case MESSAGE_TYPE_REQUEST_CURRENT_STATES: { // 10005
                    for (int i = 0; i < nCount; i++) {
                        try {
                            callbackList.getBroadcastItem(i).requestCurrentStates();
                        } catch (RemoteException e) {
                            // A RemoteException from one client is printed and the loop moves on,
                            // so one failed client does not stop delivery to the clients after it.
                            e.printStackTrace();
                        }
                    }
                }
                    break;
                case MESSAGE_TYPE_REQUEST_START_RECORDING: { // 10002
                    for (int i = 0; i < nCount; i++) {
                        try {
                            callbackList.getBroadcastItem(i).requestStartRecording();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                    break;
                case MESSAGE_TYPE_REQUEST_PAUSE_RECORDING: { // 10003
                    for (int i = 0; i < nCount; i++) {
                        try {
                            callbackList.getBroadcastItem(i).requestPauseRecording();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                    break;
                case MESSAGE_TYPE_REQUEST_RESUME_RECORDING: { // 10023
                    for (int i = 0; i < nCount; i++) {
                        try {
                            callbackList.getBroadcastItem(i).requestResumeRecording();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                    break;
                case MESSAGE_TYPE_REQUEST_STOP_RECORDING: { // 10004
                    for (int i = 0; i < nCount; i++) {
                        try {
                            callbackList.getBroadcastItem(i).requestStopRecording();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                    break;
                case MESSAGE_TYPE_REQUEST_TAKE_PICTURE: { // 10001
                    for (int i = 0; i < nCount; i++) {
                        try {
                            callbackList.getBroadcastItem(i).requestTakePicture();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                    break;
                case MESSAGE_TYPE_REQUEST_TERMINATE_CAMERA: { // 10000
                    for (int i = 0; i < nCount; i++) {
                        try {
                            callbackList.getBroadcastItem(i).requestCameraTerminate();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                    break;
                case MESSAGE_TYPE_NOTIFY_CONTROLLER_APP_LAUNCHED: { // 10016
                    for (int i = 0; i < nCount; i++) {
                        try {
                            callbackList.getBroadcastItem(i).notifyControllerAppLaunched();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                    break;
                case MESSAGE_TYPE_NOTIFY_CONTROLLER_APP_TERMINATED: { // 10017
                    for (int i = 0; i < nCount; i++) {
                        try {
                            callbackList.getBroadcastItem(i).notifyControllerAppTerminated();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                    break;
                case MESSAGE_TYPE_NOTIFY_CONTROLLER_WIDGET_LAUNCHED: { // 10019
                    for (int i = 0; i < nCount; i++) {
                        try {
                            callbackList.getBroadcastItem(i).notifyControllerWidgetLaunched();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                    break;
                case MESSAGE_TYPE_NOTIFY_CONTROLLER_WIDGET_TERMINATED: { // 10020
                    for (int i = 0; i < nCount; i++) {
                        try {
                            callbackList.getBroadcastItem(i).notifyControllerWidgetTerminated();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                    break;
                case MESSAGE_TYPE_NOTIFY_PROVIDER_LAUNCHED: { // 10014
                    for (int i = 0; i < nCount; i++) {
                        try {
                            callbackList.getBroadcastItem(i).notifyProviderLaunched();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                    break;
                case MESSAGE_TYPE_NOTIFY_PROVIDER_TERMINATED: { // 10015
                    for (int i = 0; i < nCount; i++) {
                        try {
                            callbackList.getBroadcastItem(i).notifyProviderTerminated();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                    break;
                case MESSAGE_TYPE_NOTIFY_SUCCESS_MIRRORING: { // 10018
                    for (int i = 0; i < nCount; i++) {
                        try {
                            // The bundle is read again on each iteration, but it is the same
                            // Message data each time, so every client receives the same device
                            // name.
                            Bundle bundle = msg.getData();
                            if (bundle == null) {
                                Debug.loge(new Exception(), "Bundle data for device name is not existed.");
                            }

                            // Bundle.getString returns null when the key is absent. The null is
                            // passed straight through to notifySuccessMirroring, and only a
                            // non-null name is logged.
                            String mDeviceName = bundle.getString(BUNDLE_KEY_DEVICE_NAME);
                            if (mDeviceName != null) {
                                Debug.logd(new Exception(), mDeviceName);
                            }

                            callbackList.getBroadcastItem(i).notifySuccessMirroring(mDeviceName);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                    break;
                case MESSAGE_TYPE_SET_FLASH_STATE: { // 10012
                    for (int i = 0; i < nCount; i++) {
                        try {
                            Bundle bundle = msg.getData();
                            if (bundle == null) {
                                Debug.loge(new Exception(), "Bundle data is not existed.");
                            }

                            // A missing FLASH_STATE key gives null here. Concatenating it with an
                            // empty string logs the text "null" rather than throwing, and the null
                            // value itself is still passed to setFlashState.
                            String mFlashState = bundle.getString(BUNDLE_KEY_FLASH_STATE);
                            Debug.loge(new Exception(), mFlashState + "");
                            callbackList.getBroadcastItem(i).setFlashState(mFlashState);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                    break;
                case MESSAGE_TYPE_SET_LENS_STATE: { // 10011
                    for (int i = 0; i < nCount; i++) {
                        try {
                            Bundle bundle = msg.getData();
                            if (bundle == null) {
                                Debug.loge(new Exception(), "Bundle data is not existed.");
                            }

                            // Same pattern as the flash case: the String under LENS_STATE, or null
                            // if absent, is logged and forwarded unchanged to setLensState on each
                            // client.
                            String mCameraLens = bundle.getString(BUNDLE_KEY_LENS_STATE);
                            Debug.loge(new Exception(), mCameraLens + "");
                            callbackList.getBroadcastItem(i).setLensState(mCameraLens);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                    break;
                case MESSAGE_TYPE_SET_TIMER_STATE: { // 10021
                    for (int i = 0; i < nCount; i++) {
                        try {
                            Bundle bundle = msg.getData();
                            if (bundle == null) {
                                Debug.loge(new Exception(), "Bundle data is not existed.");
                            }

                            // The TIMER_STATE String is forwarded as-is. This class does not check
                            // or translate its contents.
                            String mTimerState = bundle.getString(BUNDLE_KEY_TIMER_STATE);
                            Debug.loge(new Exception(), mTimerState + "");
                            callbackList.getBroadcastItem(i).setTimerState(mTimerState);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                }
                    break;
                case MESSAGE_TYPE_SET_TOUCH_FOCUS: { // 10022
                    for (int i = 0; i < nCount; i++) {
                        try {
                            Bundle bundle = msg.getData();
                            if (bundle == null) {
                                Debug.loge(new Exception(), "Bundle data is not existed.");
                            }

                            // Bundle.getDouble returns 0.0 for an absent key, so a message without
                            // TOUCH_X or TOUCH_Y focuses at 0 on that axis.
                            double x = bundle.getDouble(BUNDLE_KEY_TOUCH_X);
                            Debug.logd(new Exception(), String.valueOf(x) + "");
                            double y = bundle.getDouble(BUNDLE_KEY_TOUCH_Y);
                            Debug.logd(new Exception(), String.valueOf(y) + "");

                            // The callback takes floats, so the doubles are narrowed. For example,
                            // 0.25 stays exactly 0.25f, while 0.1 becomes the nearest float, about
                            // 0.10000000149.
                            callbackList.getBroadcastItem(i).setTouchFocus((float) x, (float) y);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                    break;
                case MESSAGE_TYPE_SET_ZOOM_LEVEL: { // 10013
                    for (int i = 0; i < nCount; i++) {
                        try {
                            Bundle bundle = msg.getData();
                            if (bundle == null) {
                                Debug.loge(new Exception(), "Bundle data is not existed.");
                            }

                            // The zoom level stays a double all the way to setZoomLevel, unlike
                            // the touch coordinates. A missing ZOOM_LEVEL key sends 0.0. Sending
                            // 2.0 under zoom-level results in setZoomLevel(2.0) on every client.
                            double mZoomLevel = bundle.getDouble(BUNDLE_KEY_ZOOM_LEVEL);
                            Debug.logd(new Exception(), mZoomLevel + "");
                            callbackList.getBroadcastItem(i).setZoomLevel(mZoomLevel);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                    break;
                // Like the other request cases, this passes no bundle data, so any Bundle attached
                // to the message is ignored.
                case MESSAGE_TYPE_REQUEST_CANCEL_TIMER: { // 10025
                    for (int i = 0; i < nCount; i++) {
                        try {
                            callbackList.getBroadcastItem(i).requestCancelTimer();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                    break;
                case MESSAGE_TYPE_REQUEST_SWITCH_TO_PHOTO: { // 10024
                    for (int i = 0; i < nCount; i++) {
                        try {
                            callbackList.getBroadcastItem(i).requestSwitchToPhoto();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                    break;
                case MESSAGE_TYPE_REQUEST_START_BURST_MODE: { // 10029
                    for (int i = 0; i < nCount; i++) {
                        try {
                            callbackList.getBroadcastItem(i).requestBurstModeStart();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                    break;
                case MESSAGE_TYPE_REQUEST_STOP_BURST_MODE: { // 10030
                    for (int i = 0; i < nCount; i++) {
                        try {
                            callbackList.getBroadcastItem(i).requestBurstModeStop();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                    break;
            }
            // Every beginBroadcast must be paired with finishBroadcast before the next one can
            // start. Without this call, the next queued message would fail in beginBroadcast. It
            // runs after the switch, so unmatched message types still close the broadcast.
            callbackList.finishBroadcast();
            // Returning false lets the Handler fall through to its own handleMessage. For a plain
            // Handler with no subclass, that does nothing more.
            return false;
        }
    });

    public AidlCallbackList(RemoteCallbackList<ICameraControlAidlCallback> list) {
        // Logs the constructing thread's id. Because the handler is created during construction,
        // this is the thread whose looper will run all callback dispatches.
        Debug.logd(new Exception(), Thread.currentThread().getId() + "");

        // A null list is only logged. callbackList keeps its null initial value, which makes both
        // send methods reject every later message.
        if (list == null) {
            Debug.loge(new Exception(), "Handle of AIDL callback list is not existed.");
        } else {
            callbackList = list;
        }
    }

    /**
     * Queues a message that carries no bundle, for types whose callbacks take no arguments. Using
     * it for a SET_* type would reach the handler with no data for that case to read.
     */
    public void sendMessageToCamera(int messageType) {
        Debug.logd(new Exception(), "");
        // This check is the only guard against a missing list. The handler itself assumes
        // callbackList is non-null.
        if (callbackList == null) {
            Debug.loge(new Exception(), "Handle of AIDL callback list is not existed, So it is not possible to call camera side interface.");
        } else {
            // callbacklist 가 가지고 있는 각각의 aidl 객체들을 불러와 회전시킨다. 회전 중에 각각에 명령을 내림
            Message msg = new Message();
            msg.what = messageType;
            // sendMessage only enqueues the message, so this method returns before any client is
            // called. Delivery happens when the handler's looper next processes its queue, in send
            // order.
            handlerForAidlCallbackList.sendMessage(msg);
        }
    }

    /**
     * Queues a message with optional data for the types whose callbacks take arguments. For
     * example, passing MESSAGE_TYPE_SET_ZOOM_LEVEL with a bundle holding zoom-level 1.5 leads to
     * setZoomLevel(1.5) on each registered client.
     */
    public void sendMessageToCamera(int messageType, Bundle bundle) {
        Debug.logd(new Exception(), "");
        if (callbackList == null) {
            Debug.loge(new Exception(), "Handle of AIDL callback list is not existed, So it is not possible to call camera side interface.");
        } else {
            Message msg = new Message();
            msg.what = messageType;
            // When bundle is null, no data is attached. The handler's bundle-reading cases then
            // fall back to whatever Message.getData supplies for a message with no data set.
            if (bundle != null) {
                msg.setData(bundle);
            }
            // Messages are queued in order, so two calls from the same thread are delivered in
            // that order. For example, a lens change followed by a take-picture request reaches
            // the clients lens first.
            handlerForAidlCallbackList.sendMessage(msg);
        }
    }

}
