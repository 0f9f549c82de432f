/*
 * Receives camera events from a camera app over an AIDL binder and relays each one to a consumer
 * through the shared ServiceConnection. Each event becomes a named message with an optional
 * string, number or JSON payload, or a thumbnail file. Every handler first checks
 * serviceConnection, which the constructor or setServiceConnection sets and unsetServiceConnection
 * clears. When it is null the event is logged and dropped, except camera start, which
 * SendMessageAsyncTask holds until the connection appears. isBurstMode carries state from the
 * burst start event to the burst stop event, so shot counts are forwarded only during a burst.
 */
package com.samsung.accessory.saproviders.sacameracontrolprovider;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidl;
import com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidlCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AidlStubBinder extends ICameraControlAidl.Stub {
    /**
     * Holds the client callbacks added through registerCallback; RemoteCallbackList tracks the
     * remote binders and drops entries whose client process has died.
     */
    private RemoteCallbackList<ICameraControlAidlCallback> mCallbackList = new RemoteCallbackList<ICameraControlAidlCallback>();
    /**
     * Target of every outgoing message; it may be null, and each handler reads it again on every
     * call, so events that arrive while it is null are lost, camera start excepted.
     */
    private ServiceConnection serviceConnection;
    /**
     * True between onBurstModeStart and onBurstModeStop; both change it only when a connection
     * exists, so a burst started while disconnected leaves it false and its counts are not
     * forwarded.
     */
    private boolean isBurstMode = false;

    /**
     * A null service is only logged, not rejected; it is stored as is and can be supplied later
     * through setServiceConnection.
     */
    public AidlStubBinder(ServiceConnection service) {
        Debug.logd(new Exception(), "");

        if (service == null) {
            Debug.loge(new Exception(), "serviceConnection is not existed. It must needs to check.");
        }
        serviceConnection = service;
    }

    /**
     * Gives other code access to the same list that registerCallback and unregisterCallback
     * change.
     */
    public RemoteCallbackList<ICameraControlAidlCallback> getCallbackList() {
        Debug.logd(new Exception(), "");

        if (mCallbackList == null) {
            Debug.loge(new Exception(), "Handle of mCallbackList is not existed.");
            return null;
        }

        return mCallbackList;
    }

    public void setServiceConnection(ServiceConnection connection) {
        Debug.logd(new Exception(), "");

        serviceConnection = connection;
    }

    /**
     * After this call every handler drops its event until setServiceConnection runs again, while a
     * running SendMessageAsyncTask keeps polling.
     */
    public void unsetServiceConnection() {
        Debug.logd(new Exception(), "");

        serviceConnection = null;
    }

    /**
     * With no connection, both start messages go to a background task that polls for about 15
     * seconds; otherwise they are sent at once in the order shown, each with a null payload.
     */
    @Override
    public void onCameraStarted() throws RemoteException {
        Debug.logd(new Exception(), "");

        if (serviceConnection == null) {
            Debug.loge(new Exception(), "Service connection is not existed.");

            SendMessageAsyncTask task = new SendMessageAsyncTask();
            task.execute("on-camera-started", "tizen-svc-msg-camera-app-started");
        } else {
            serviceConnection.sendMessageToConsumer("on-camera-started", null);
            serviceConnection.sendMessageToConsumer("tizen-svc-msg-camera-app-started", null);
        }
    }

    /**
     * Waits off the main thread for serviceConnection to appear, then sends the message names
     * passed to execute; doInBackground only polls, and the sending is done in onProgressUpdate,
     * which AsyncTask runs on the main thread.
     */
    public class SendMessageAsyncTask extends AsyncTask<String, String, String> {
        /**
         * Number of one-second waits before giving up; with 15, a connection that never appears
         * ends the task after roughly 15 seconds with nothing sent.
         */
        private int SEND_MESSAGE_ASYNC_TASK_MAX_TIME_TO_TRY = 15;

        @Override
        protected void onPreExecute() {
            Debug.logd(new Exception(), "");
        }

        @Override
        protected String doInBackground(final String... param) {
            String taskResult = null;
            // Each pass checks before sleeping, so a connection that already exists is used with
            // no wait; if it appears 3 seconds in, the fourth pass (i = 3) publishes and breaks.
            for (int i = 0; i < SEND_MESSAGE_ASYNC_TASK_MAX_TIME_TO_TRY; i++) {
                if (serviceConnection != null) {
                    Debug.logd(new Exception(), "Service connection has been created finally.");
                    // Hands all message names over in one batch; the task's return value is only a
                    // status string, and nothing is sent from this thread.
                    publishProgress(param);
                    taskResult = "Publishing is succeed.";
                    break;
                } else {
                    Debug.logd(new Exception(), "Service connection has not been created yet.");
                    try {
                        Thread.sleep(1000);
                        taskResult = "Sleeping... " + i + "s";
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        taskResult = e.getMessage();
                    }
                }
            }

            return taskResult;
        }

        @Override
        protected void onProgressUpdate(final String... progress) {
            Debug.logd(new Exception(), "onProgressUpdate");
            // Read into a local because the connection can be cleared between the background check
            // and this call; if it is gone by now, nothing is sent.
            ServiceConnection connection = serviceConnection;
            if (connection == null) {
                Debug.loge(new Exception(), "Service connection is not existed.");
                return;
            }
            // Sends the names in the order they were passed to execute, each with a null payload.
            for (int i=0; i<progress.length; i++) {
                connection.sendMessageToConsumer(progress[i], null);
            }
        }
    }

    @Override
    public void onCameraTerminated() throws RemoteException {
        Debug.logd(new Exception(), "");

        if (serviceConnection == null) {
            Debug.loge(new Exception(), "Service connection is not existed.");
        } else {
            serviceConnection.sendMessageToConsumer("on-camera-terminated", null);
        }
    }

    /**
     * The picture-taken message is always sent first, and the thumbnail file follows only if one
     * was written; capturePath is only logged. With a null bitmap, or a null or empty path from
     * createThumbnailFile, only the message goes out.
     */
    @Override
    public void onPictureTaken(final String capturePath, final Bitmap bitmap) throws RemoteException {
        Debug.logd(new Exception(), "capturePath : " + capturePath);

        if (serviceConnection == null) {
            Debug.loge(new Exception(), "Service connection is not existed.");
        } else {
            String thumbPath = null;
            if (bitmap == null) {
                Debug.loge(new Exception(), "Bitmap object is null.");
            } else {
                thumbPath = serviceConnection.createThumbnailFile(bitmap);
                Debug.logd(new Exception(), "Created thumbnail path is ["+thumbPath+"].");
            }

            serviceConnection.sendMessageToConsumer("on-picture-taken", null);
            if (thumbPath == null || thumbPath.isEmpty()) {
                Debug.loge(new Exception(), "Thumbnail Path is wrong.");
            } else {
                serviceConnection.sendFileToConsumer(thumbPath);
            }
        }
    }

    @Override
    public void onStartRecording() {
        Debug.logd(new Exception(), "");

        if (serviceConnection == null) {
            Debug.loge(new Exception(), "Service connection is not existed.");
        } else {
            serviceConnection.sendMessageToConsumer("on-start-recording", null);
        }
    }

    @Override
    public void onPauseRecording() {
        Debug.logd(new Exception(), "");

        if (serviceConnection == null) {
            Debug.loge(new Exception(), "Service connection is not existed.");
        } else {
            serviceConnection.sendMessageToConsumer("on-pause-recording", null);
        }
    }

    @Override
    public void onResumeRecording() {
        Debug.logd(new Exception(), "");

        if (serviceConnection == null) {
            Debug.loge(new Exception(), "Service connection is not existed.");
        } else {
            serviceConnection.sendMessageToConsumer("on-resume-recording", null);
        }
    }

    /**
     * Both paths are only logged; the consumer gets the stop message with no payload.
     */
    @Override
    public void onStopRecording(final String filePath, final String thumbnailPath) {
        Debug.logd(new Exception(), "recordingFilePath : " + filePath
                + ", thumbnailPath : " + thumbnailPath);

        if (serviceConnection == null) {
            Debug.loge(new Exception(), "Service connection is not existed.");
        } else {
            serviceConnection.sendMessageToConsumer("on-stop-recording", null);
        }
    }

    /**
     * Packs the whole camera state into one JSON string: the four string fields are included only
     * when non-null and non-empty, while every numeric field is always put.
     */
    @Override
    public void onSetCurrentStates(final String modeName, final int isSupported, final String lensState,
                                   final String flashState, final String timerState,
                                   final double zoomLevel, final double minZoomLevel, final double maxZoomLevel, final double zoomStep,
                                   final int timestamp, final int previewWidth, final int previewHeight) {
        Debug.logd(new Exception(), "");
        Debug.logd(new Exception(), "modeName: " + modeName +
                ", isSupported: " + isSupported +
                ", lensState: " + lensState +
                ", flashState: " + flashState +
                ", timerState: " + timerState +
                ", zoomLevel: " + zoomLevel +
                ", zoomMin : " + minZoomLevel +
                ", zoomMax: " + maxZoomLevel +
                ", zoomStep: " + zoomStep +
                ", timestamp: " + timestamp +
                ", previewWidth: " + previewWidth +
                ", previewHeight: " + previewHeight);

        if (serviceConnection == null) {
            Debug.loge(new Exception(), "Service connection is not existed.");
        } else {
            /*
            compact json object using json object
            1. modeName
            2. isSupported
            3. lensState
            4. flashState
            5. timerState
            6. zoomLevel
            7. zoomMin
            8. zoomMax
            9. zoomStep
            10. timestamp
            11. previewWidth
            12. previewHeight
             */
            JSONObject jsonObj = new JSONObject();

            // A JSONException does not stop the send: keys put before the failure stay and later
            // ones are missing. For example, org.json rejects a NaN zoomLevel, so the message
            // would carry the string fields and isSupported but no zoom, timestamp or preview
            // values.
            try {
                if (modeName != null && modeName.length() > 0) {
                    jsonObj.put("modeName", modeName);
                }
                jsonObj.put("isSupported", isSupported);
                if (lensState != null && lensState.length() > 0) {
                    jsonObj.put("lensState", lensState);
                }
                if (flashState != null && flashState.length() > 0) {
                    jsonObj.put("flashState", flashState);
                }
                if (timerState != null && timerState.length() > 0) {
                    jsonObj.put("timerState", timerState);
                }
                jsonObj.put("zoomLevel", zoomLevel);
                jsonObj.put("zoomMin", minZoomLevel);
                jsonObj.put("zoomMax", maxZoomLevel);
                jsonObj.put("zoomStep", zoomStep);
                jsonObj.put("timestamp", timestamp);
                jsonObj.put("previewWidth", previewWidth);
                jsonObj.put("previewHeight", previewHeight);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            serviceConnection.sendMessageToConsumer("on-set-current-states", jsonObj.toString());
        }
    }

    /**
     * Unlike onSetCurrentStates, modeName is put even when empty; org.json removes a key whose
     * value is null, so a null modeName leaves a payload with only isSupported and timestamp.
     */
    @Override
    public void onSetCameraState(final String modeName, final int isSupported, final int timestamp) {
        Debug.logd(new Exception(), "");

        if (serviceConnection == null) {
            Debug.loge(new Exception(), "Service connection is not existed.");
        } else {
            JSONObject jsonObj = new JSONObject();

            try {
                jsonObj.put("modeName", modeName);
                jsonObj.put("isSupported", isSupported);
                jsonObj.put("timestamp", timestamp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            serviceConnection.sendMessageToConsumer("on-set-camera-state", jsonObj.toString());
        }
    }

    /**
     * Sends the preview size as a two-key JSON string under the same key names that
     * onSetCurrentStates uses.
     */
    @Override
    public void onSetPreviewState(final int previewWidth, final int previewHeight) {
        Debug.logd(new Exception(), "preview width : " + previewWidth + ", height: " + previewHeight);

        if (serviceConnection == null) {
            Debug.loge(new Exception(), "Service connection is not existed.");
        } else {
            JSONObject jsonObj = new JSONObject();

            try {
                jsonObj.put("previewWidth", previewWidth);
                jsonObj.put("previewHeight", previewHeight);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            serviceConnection.sendMessageToConsumer("on-set-preview-state", jsonObj.toString());
        }
    }

    /**
     * A null or empty lens value is logged and not sent; the flash and timer state handlers below
     * follow the same rule.
     */
    @Override
    public void onSetLensState(final String lens) {
        Debug.logd(new Exception(), "");

        if (serviceConnection == null) {
            Debug.loge(new Exception(), "Service connection is not existed.");
        } else if (lens != null && lens.length() > 0){
            serviceConnection.sendMessageToConsumer("on-set-lens-state", lens);
        } else {
            Debug.loge(new Exception(), "It is failed to send lens to consumer.");
        }
    }

    @Override
    public void onSetFlashState(final String flashState) {
        Debug.logd(new Exception(), "");

        if (serviceConnection == null) {
            Debug.loge(new Exception(), "Service connection is not existed.");
        } else if (flashState != null && flashState.length() > 0){
            serviceConnection.sendMessageToConsumer("on-set-flash-state", flashState);
        } else {
            Debug.loge(new Exception(), "It is failed to send flashState to consumer.");
        }
    }

    @Override
    public void onSetTimerState(final String timerState) {
        Debug.logd(new Exception(), "timerState : " + timerState);

        if (serviceConnection == null) {
            Debug.loge(new Exception(), "Service connection is not existed.");
        } else if (timerState != null && timerState.length() > 0){
            serviceConnection.sendMessageToConsumer("on-set-timer-state", timerState);
        } else {
            Debug.loge(new Exception(), "It is failed to send timerState to consumer.");
        }
    }

    /**
     * This message name uses underscores while the other event names use hyphens, so a consumer
     * has to match it exactly as written.
     */
    @Override
    public void onTimerStart() {
        Debug.logd(new Exception(), "onTimerStart : ");

        if (serviceConnection == null) {
            Debug.loge(new Exception(), "Service connection is not existed.");
        } else {
            serviceConnection.sendMessageToConsumer("on_timer_start", null);
        }
    }

    @Override
    public void onCancelTimer() {
        Debug.logd(new Exception(), "");

        if (serviceConnection == null) {
            Debug.loge(new Exception(), "Service connection is not existed.");
        } else {
            serviceConnection.sendMessageToConsumer("on-cancel-timer", null);
        }
    }

    /**
     * The orientation goes out as an int payload, not a string; the zoom level and burst count are
     * also sent as numbers.
     */
    @Override
    public void onSetOrientationState(final int orientationState) {
        Debug.logd(new Exception(), "orientationState : " + orientationState);

        if (serviceConnection == null) {
            Debug.loge(new Exception(), "Service connection is not existed.");
        } else {
            serviceConnection.sendMessageToConsumer("on-set-orientation-state", orientationState);
        }
    }

    /**
     * isBurstMode is set only when a start message is handed to the connection, so counts are
     * forwarded only after the consumer was told a burst began.
     */
    @Override
    public void onBurstModeStart() {
        Debug.logd(new Exception(), "");

        if (serviceConnection == null) {
            Debug.loge(new Exception(), "Service connection is not existed.");
        } else {
            isBurstMode = true;
            serviceConnection.sendMessageToConsumer("on-start-burst", null);
        }
    }

    /**
     * Clears isBurstMode before sending, so counts that arrive afterwards are dropped; the stop
     * message and the thumbnail then follow the same order and rules as in onPictureTaken.
     */
    @Override
    public void onBurstModeStop(final String capturePath, final Bitmap bitmap) {
        Debug.logd(new Exception(), "capturePath : " + capturePath);

        if (serviceConnection == null) {
            Debug.loge(new Exception(), "Service connection is not existed.");
        } else {
            isBurstMode = false;
            String thumbPath = null;
            if (bitmap == null) {
                Debug.loge(new Exception(), "Bitmap object is null.");
            } else {
                thumbPath = serviceConnection.createThumbnailFile(bitmap);
                Debug.logd(new Exception(), "Created thumbnail path is ["+thumbPath+"].");
            }

            serviceConnection.sendMessageToConsumer("on-stop-burst", null);

            if (thumbPath == null || thumbPath.isEmpty()) {
                Debug.loge(new Exception(), "Thumbnail Path is wrong.");
            } else {
                serviceConnection.sendFileToConsumer(thumbPath);
            }
        }
    }

    /**
     * Outside a burst the count is dropped without an error log.
     */
    @Override
    public void onPictureTakenCount(final int count) {
        Debug.logd(new Exception(), "");

        if (serviceConnection == null) {
            Debug.loge(new Exception(), "Service connection is not existed.");
        } else if (isBurstMode) {
            serviceConnection.sendMessageToConsumer("on-count-burst", count);
            Debug.logd(new Exception(), "Burst shot count: " + count);
        }
    }

    @Override
    public void onSetZoomLevel(final double zoomLevel) {
        Debug.logd(new Exception(), "");

        if (serviceConnection == null) {
            Debug.loge(new Exception(), "Service connection is not existed.");
        } else {
            serviceConnection.sendMessageToConsumer("on-set-zoom-level", zoomLevel);
        }
    }

    /**
     * Uses the same zoomMin, zoomMax and zoomStep keys as onSetCurrentStates, so a consumer can
     * read the range from either message the same way.
     */
    @Override
    public void onSetZoomRange(final double minZoomLevel, final double maxZoomLeve, final double zoomStep) {
        Debug.logd(new Exception(), "");

        if (serviceConnection == null) {
            Debug.loge(new Exception(), "Service connection is not existed.");
        } else {
            JSONObject jsonObj = new JSONObject();

            try {
                jsonObj.put("zoomMin", minZoomLevel);
                jsonObj.put("zoomMax", maxZoomLeve);
                jsonObj.put("zoomStep", zoomStep);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            serviceConnection.sendMessageToConsumer("on-set-zoom-range", jsonObj.toString());
        }
    }

    /**
     * Logs at error level whether or not a connection exists, then forwards the error text as the
     * payload; a null errorType is passed on as a null payload.
     */
    @Override
    public void onError(final String errorType) {
        Debug.loge(new Exception(), errorType);

        if (serviceConnection == null) {
            Debug.logd(new Exception(), "Service connection is not existed.");
        } else {
            serviceConnection.sendMessageToConsumer("on-error", errorType);
        }
    }

    /**
     * Removes any existing registration of cb before adding it again; returns false for a null cb,
     * otherwise the result of register.
     */
    @Override
    public boolean registerCallback(ICameraControlAidlCallback cb) throws RemoteException {
        Debug.logd(new Exception(), "");

        boolean flag = false;
        if (cb != null) {
            unregisterCallback(cb);
            flag = mCallbackList.register(cb);
        }
        return flag;
    }

    /**
     * Returns false for a null cb or for one that is not in the list.
     */
    @Override
    public boolean unregisterCallback(ICameraControlAidlCallback cb) throws RemoteException {
        Debug.logd(new Exception(), "");

        boolean flag = false;
        if (cb != null) {
            Debug.logd(new Exception(), "flag = mCallbackList.unregister(cb);");
            flag = mCallbackList.unregister(cb);
        }
        return flag;
    }
}
