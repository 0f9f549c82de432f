/*
 * Contract of the wearable message library: registerListener supplies the context, nonce, device
 * type and the listener that receives replies as WearableMessageLibHeader objects. The three send
 * methods take the message fields, and errorMessage carries a reason in place of a sequence, a
 * type and a body.
 */
package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.wearablemessage;

import android.content.Context;

/**
 * Messages between a wearable and the health app, sent over the wearable comm socket.
 */
public interface IWearableLibMessage {
    void registerListener(Context context, long nonce, String deviceType, IResultLibListener listener) throws IllegalArgumentException;

    void requestMessage(Context context, int sequence, String sender, String receiver, String deviceType, double version, String type, String body) throws IllegalArgumentException;

    void responseMessage(Context context, int sequence, String sender, String receiver, String deviceType, double version, String type, String body) throws IllegalArgumentException;

    void errorMessage(Context context, String sender, String receiver, String deviceType, double version, String errorReason) throws IllegalArgumentException;
}
