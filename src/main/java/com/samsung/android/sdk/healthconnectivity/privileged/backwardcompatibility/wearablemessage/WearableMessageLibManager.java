/*
 * Public entry point that turns app calls into header messages for the wearable link and hands
 * replies back to one registered listener. registerListener stores the listener plus the context,
 * nonce and device type in WearableMessageLibVariables, then starts socket setup. requestMessage,
 * responseMessage and errorMessage validate their arguments and update the shared context, device
 * type and version. They then fill a WearableMessageLibHeader and pass it to
 * WearableMessageLibCommunicator for JSON serialization and sending. Replies arrive as JSON
 * through onResult, or as a bare reason through onResultInternalError, and reach the listener only
 * after registerListener has run.
 */
package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.wearablemessage;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class WearableMessageLibManager implements IWearableLibMessage {
    private static WearableMessageLibManager mWearableMessageManager = null;

    /**
     * Set only by registerListener; while it is null, both result paths log and drop the reply.
     */
    private IResultLibListener mResultListener = null;
    private static final String TAG = "WMLibManager";

    private WearableMessageLibManager() {
    }

    public static WearableMessageLibManager getInstance() {
        if (mWearableMessageManager == null)
            mWearableMessageManager = new WearableMessageLibManager();
        return mWearableMessageManager;
    }

    @Override
    @Deprecated
    public void registerListener(Context context, long nonce, String deviceType, IResultLibListener listener) throws IllegalArgumentException {
        //check parameter
        Log.d(TAG, "[WEARABLEMSGLIB_FLOW]registerListener : " + deviceType + " lib version : " + WearableMessageLibVariables.getmLibVersion());

        // Every check runs before anything is stored, so a rejected call leaves the previous
        // listener and shared values unchanged.
        if (context == null)
            throw new IllegalArgumentException("context is null");
        // Only zero is rejected as a nonce; any other value, negative ones included, is accepted.
        if (nonce == 0)
            throw new IllegalArgumentException("nonce is zero");
        if (deviceType == null)
            throw new IllegalArgumentException("deviceType is null");
        if (listener == null)
            throw new IllegalArgumentException("listener is null");
        mResultListener = listener;

        //setup common value
        WearableMessageLibVariables.setAppContext(context);
        WearableMessageLibVariables.setNonceNumber(nonce);
        WearableMessageLibVariables.setDeviceType(deviceType);

        // Socket setup starts only after the listener and the shared values are in place.
        WearableMessageLibCommunicator.getInstance().registeredListener();
    }

    @Override
    @Deprecated
    public void requestMessage(Context context, int sequence, String sender, String receiver, String deviceType, double version, String type, String body) throws IllegalArgumentException {
        Log.d(TAG, "[WEARABLEMSGLIB_FLOW] requestMessage, sequence : " + sequence + " lib version : " + WearableMessageLibVariables.getmLibVersion());


        //check parameter
        if (context == null)
            throw new IllegalArgumentException("context is null");

        // Sequence numbers must be 1 or more.
        if (sequence <= 0)
            throw new IllegalArgumentException("sequence less than 0 or same as 0");
        if (sender == null)
            throw new IllegalArgumentException("sender is null");
        if (receiver == null)
            throw new IllegalArgumentException("receiver is null");
        if (deviceType == null)
            throw new IllegalArgumentException("deviceType is null");
        if (version < 0)
            throw new IllegalArgumentException("version less than 0");
        if (type == null)
            throw new IllegalArgumentException("type is null");
        if (body == null)
            throw new IllegalArgumentException("requestBody is null");

        //setup common value
        WearableMessageLibVariables.setAppContext(context);
        // These shared values are written before the version code lookup, so they stay updated
        // even if the call then throws.
        WearableMessageLibVariables.setDeviceType(deviceType);
        WearableMessageLibVariables.setVersion(version);

        WearableMessageLibHeader header = new WearableMessageLibHeader();
        String msg;
        // A version code of -1 aborts the request with an exception. Below 4600000 the long legacy
        // action name is used, so 4599999 gets the long name and 4600000 gets REQUEST.
        int version_code = WearableMessageLibUtil.getAppVersionCode();
        if (version_code == -1) {
            throw new IllegalArgumentException("SHealth version name is empty");
        } else if (version_code < 4600000) {
            msg = "com.samsung.tizengear.shealth.REMOTE_REQUEST";
        } else {
            msg = "REQUEST";
        }


        header.setMessage(msg);
        header.setSequence_num(sequence);
        header.setSender(sender);
        header.setReceiver(receiver);
        header.setVersion(version);
        header.setDevice(deviceType);
        header.setType(type);
        header.setBody(body);

        Log.d(TAG, "[WEARABLEMSGLIB_FLOW] requestMessage : " + header.toString());

        //communicate between Watch and phone, and then get result
        WearableMessageLibCommunicator.getInstance().sendData(header);

    }

    @Override
    @Deprecated
    public void responseMessage(Context context, int sequence, String sender, String receiver, String deviceType, double version, String type, String body) throws IllegalArgumentException {
        Log.d(TAG, "[WEARABLEMSGLIB_FLOW] responseMessage, sequence : " + sequence + " lib version : " + WearableMessageLibVariables.getmLibVersion());


        if (context == null)
            throw new IllegalArgumentException("type is null");
        if(sequence <= 0)
            throw new IllegalArgumentException("sequenceNumber less than 0");
        if (sender == null)
            throw new IllegalArgumentException("sender is null");
        if(receiver == null)
            throw new IllegalArgumentException("receiver is null");
        if (deviceType == null)
            throw new IllegalArgumentException("deviceType is null");
        if (version < 0)
            throw new IllegalArgumentException("version less than 0");
        if (type == null)
            throw new IllegalArgumentException("type is null");
        if(body == null)
            throw new IllegalArgumentException("body is null");

        //setup common value
        WearableMessageLibVariables.setAppContext(context);
        WearableMessageLibVariables.setDeviceType(deviceType);
        WearableMessageLibVariables.setVersion(version);

        WearableMessageLibHeader header = new WearableMessageLibHeader();

        //response header
        String msg;
        // Unlike in requestMessage, a version code of -1 here ends the call silently and nothing
        // is sent.
        int version_code = WearableMessageLibUtil.getAppVersionCode();
        if (version_code == -1) {
            return;
        } else if (version_code < 4600000) {
            msg = "com.samsung.tizengear.shealth.REMOTE_RESPONSE";
        } else {
            msg = "RESPONSE";
        }

        header.setMessage(msg);
        header.setSequence_num(sequence);
        header.setSender(sender);
        header.setReceiver(receiver);
        header.setVersion(version);
        header.setDevice(deviceType);
        header.setType(type);
        header.setBody(body);

        Log.d(TAG, "[WEARABLEMSGLIB_FLOW] responseMessage : " + header.toString());

        //communicate between Watch and phone, and then there is no result for response
        WearableMessageLibCommunicator.getInstance().sendData(header);

    }

    @Override
    @Deprecated
    public void errorMessage(Context context, String sender, String receiver, String deviceType, double version, String errorReason) throws IllegalArgumentException {
        Log.d(TAG, "[WEARABLEMSGLIB_FLOW] errorMessage, error : " + errorReason + " lib version : " + WearableMessageLibVariables.getmLibVersion());


        if (context == null)
            throw new IllegalArgumentException("type is null");
        if (sender == null)
            throw new IllegalArgumentException("sender is null");
        if(receiver == null)
            throw new IllegalArgumentException("receiver is null");
        if (deviceType == null)
            throw new IllegalArgumentException("deviceType is null");
        if (version < 0)
            throw new IllegalArgumentException("version less than 0");
        if(errorReason == null)
            throw new IllegalArgumentException("errorReason is null");

        //setup common value
        WearableMessageLibVariables.setAppContext(context);
        WearableMessageLibVariables.setDeviceType(deviceType);
        WearableMessageLibVariables.setVersion(version);

        WearableMessageLibHeader header = new WearableMessageLibHeader();

        // Error messages skip the version code lookup and always use the plain ERROR name. The
        // sequence is fixed at 0, the type at DATA, and the reason travels as the body.
        header.setMessage("ERROR");
        header.setSender(sender);
        header.setReceiver(receiver);
        header.setVersion(version);
        header.setDevice(deviceType);
        header.setSequence_num(0);
        header.setType("DATA");
        header.setBody(errorReason);

        Log.d(TAG, "[WEARABLEMSGLIB_FLOW] errorMessage : " + header.toString());

        //communicate between Watch and phone, and then there is no result for error
        WearableMessageLibCommunicator.getInstance().sendData(header);
    }

    /**
     * Parses a JSON reply into a header, sets its result and passes it to the listener. Malformed
     * JSON or a null parse result ends the call without notifying anyone.
     */
    protected void onResult(String data) {
        Log.d(TAG, "[WEARABLEMSGLIB_FLOW] onResult lib version : " + WearableMessageLibVariables.getmLibVersion());
        if (mResultListener == null) {
            Log.d(TAG, "[WEARABLEMSGLIB_FLOW] mResultListener is null in onResult");
            return;
        }

        Gson gson = new Gson();
        // The anonymous TypeToken subclass captures the header type for Gson.
        Type wearableLibHeaderType = new TypeToken<WearableMessageLibHeader>() {
        }.getType();

        WearableMessageLibHeader wearableMessageLibHeader;
        try {
            wearableMessageLibHeader = gson.fromJson(data, wearableLibHeaderType);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return;
        }

        if (wearableMessageLibHeader == null) {
            Log.d(TAG, "[WEARABLEMSGLIB_FLOW] wearableMessageLibHeader is null in onResult");
            return;
        }


        Log.d(TAG, "[WEARABLEMSGLIB_FLOW] Message : " + wearableMessageLibHeader.toString());

        // Both the legacy error action and ERROR count as failures, and their body becomes the
        // result; any other message yields SUCCESS.
        String result = null;
        //Set result string for result
        if (wearableMessageLibHeader.getMessage().equals("com.samsung.provider.shealth.REMOTE_ERROR")
                || wearableMessageLibHeader.getMessage().equals("ERROR")) {
            result = wearableMessageLibHeader.getBody();
        } else {
            result = "SUCCESS";
        }
        wearableMessageLibHeader.setResult(result);

        // Exceptions thrown by the listener are caught and printed, so they do not travel back
        // into the code that delivered the reply.
        try {
            mResultListener.onResult(wearableMessageLibHeader);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return;
    }

    /**
     * Builds a header with only the message and the result set, so the listener sees ERROR and the
     * reason while every other field keeps its default.
     */
    protected void onResultInternalError(String errorReason) {
        Log.d(TAG, "[WEARABLEMSGLIB_FLOW] onResultError lib version : " + WearableMessageLibVariables.getmLibVersion());
        if (mResultListener == null) {
            Log.d(TAG, "[WEARABLEMSGLIB_FLOW]mResultListener is null in onResultError");
            return;
        }

        WearableMessageLibHeader wearableMessageLibHeader = new WearableMessageLibHeader();
        wearableMessageLibHeader.setMessage("ERROR");
        wearableMessageLibHeader.setResult(errorReason);

        try {
            mResultListener.onResult(wearableMessageLibHeader);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
