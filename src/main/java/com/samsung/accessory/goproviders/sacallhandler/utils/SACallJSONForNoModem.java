/*
 * Turns call requests from a watch without a modem, given as JSON strings, into actions on the
 * phone. A reject or END_CALL ends the call through TelecomManager, ANSWER_CALL accepts the
 * ringing call, and a request starts an ACTION_CALL intent for the number. In the other direction,
 * makeJsonforCallStateChange turns a TelephonyManager call state into the JSON message for the
 * watch. The methods are static and independent of one another; JSON parse errors and
 * SecurityException are caught and logged rather than passed to the caller.
 */
package com.samsung.accessory.goproviders.sacallhandler.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.accessory.goproviders.sacallhandler.SACallHandlerCallModelImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call requests of a watch without a modem: the watch asks the phone to reject, dial, answer or
 * end a call, and is told of each change of the phone's call state.
 */
public class SACallJSONForNoModem {
    private static final String TAG = "SACallJSONForNoModem";

    /**
     * A reject ends the call through endCall, the same path as the END_CALL command. The parse
     * step only decides whether that happens: a JSONException skips ending the call.
     */
    public static void getJsonForRejectCall(Context context, String data, TelephonyManager telephonyManager, boolean isSamsungDevice) {
        try {
            SACallHandlerCallModelImpl.JsonRejectCall rejectCall = new SACallHandlerCallModelImpl.JsonRejectCall();
            rejectCall.fromJSON(data);
            Log.i(TAG, "reject call, samsung device " + isSamsungDevice);
            endCall(context);
        } catch (JSONException e) {
            Log.e(TAG, "getJsonForRejectCall : " + e);
        }
    }

    public static void getJsonForRequestCall(Context context, String data) {
        try {
            SACallHandlerCallModelImpl.JsonRequestCall requestCall = new SACallHandlerCallModelImpl.JsonRequestCall();
            requestCall.fromJSON(data);
            String number = requestCall.getNumber();
            // A missing or empty number stops here, so no ACTION_CALL intent with an empty tel:
            // URI is started.
            if (TextUtils.isEmpty(number)) {
                Log.e(TAG, "getJsonForRequestCall : no number");
                return;
            }
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK;
            // without it startActivity throws, and the generic catch below would only log it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (JSONException e) {
            Log.e(TAG, "getJsonForRequestCall : " + e);
        } catch (Exception e) {
            Log.e(TAG, "getJsonForRequestCall : cannot start the call " + e);
        }
    }

    public static void getJsonForCallControlCommand(Context context, String data, TelephonyManager telephonyManager) {
        try {
            SACallHandlerCallModelImpl.JsonCallControlCommand control = new SACallHandlerCallModelImpl.JsonCallControlCommand();
            control.fromJSON(data);
            String command = control.getCommand();
            Log.i(TAG, "call control command " + command);
            // Any command other than ANSWER_CALL or END_CALL is logged above and otherwise
            // ignored.
            if (SACallHandlerCallModelImpl.JsonCallControlCommand.ANSWER_CALL.equals(command)) {
                TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                if (telecomManager != null) {
                    telecomManager.acceptRingingCall();
                }
            } else if (SACallHandlerCallModelImpl.JsonCallControlCommand.END_CALL.equals(command)) {
                endCall(context);
            }
        } catch (JSONException e) {
            Log.e(TAG, "getJsonForCallControlCommand : " + e);
        } catch (SecurityException e) {
            Log.e(TAG, "getJsonForCallControlCommand : no permission " + e);
        }
    }

    /** The call state message for the watch, or null for a state the watch is not told of. */
    public static String makeJsonforCallStateChange(int state, String number, boolean is2ndCallIncoming) {
        String callState;
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                callState = SACallHandlerCallModelImpl.JsonCallStateChange.CALL_STATE_IDLE;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                callState = SACallHandlerCallModelImpl.JsonCallStateChange.CALL_STATE_OFFHOOK;
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                // A ringing state while another call is already up is reported as waiting instead
                // of ringing; the caller decides which through is2ndCallIncoming.
                callState = is2ndCallIncoming ? SACallHandlerCallModelImpl.JsonCallStateChange.CALL_STATE_WAITING
                        : SACallHandlerCallModelImpl.JsonCallStateChange.CALL_STATE_RINGING;
                break;
            // Any state other than the three TelephonyManager call states yields null, which the
            // caller must treat as nothing to send.
            default:
                return null;
        }
        try {
            // A null number is passed on as an empty string, so the state-change model never
            // receives null.
            return new SACallHandlerCallModelImpl.JsonCallStateChange(callState, number == null ? "" : number)
                    .toJSON().toString();
        } catch (JSONException e) {
            Log.e(TAG, "makeJsonforCallStateChange : " + e);
            return null;
        }
    }

    /**
     * Shared by reject and END_CALL. It logs the boolean that TelecomManager.endCall returns, and
     * logs a missing permission instead of throwing it.
     */
    private static void endCall(Context context) {
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        try {
            if (telecomManager != null) {
                Log.i(TAG, "endCall " + telecomManager.endCall());
            }
        } catch (SecurityException e) {
            Log.e(TAG, "endCall : no permission " + e);
        }
    }
}
