/*
 * Fires a notification action's PendingIntent, attaching reply results when the action has remote
 * inputs. execute chooses the path: with remote inputs, executeWithResults turns a JSON array of
 * key/value pairs into a results Bundle added to a fill-in Intent; without them, it sends the
 * intent unchanged.
 */
package com.samsung.accessory.goproviders.sanotificationservice.others;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;

import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WearableActionExecutor {
    private static final String TAG = "WearableActionExecutor";
    private static final String KEY = "key";
    private static final String VALUE = "value";

    private final PendingIntent mActionIntent;
    private final RemoteInput[] mRemoteInputs;

    public WearableActionExecutor(PendingIntent actionIntent,
            RemoteInput[] remoteInputs) {
        mActionIntent = actionIntent;
        mRemoteInputs = remoteInputs;
    }

    /**
     * Returns true after a send, and also when both intent and remote inputs are null and nothing
     * is sent; a cancelled intent or malformed JSON gives false. resultArray is read only on the
     * remote-input path.
     */
    public boolean execute(Context context, JSONArray resultArray) {
        try {
            if (mRemoteInputs != null) {
                executeWithResults(context, resultArray);
            } else if (mActionIntent != null) {
                mActionIntent.send();
            }
            return true;
        } catch (PendingIntent.CanceledException e) {
            NSLog.d(TAG, "the pendingintent is canceled.");
        } catch (JSONException e) {
            NSLog.e(TAG, e.getMessage(), e);
        }
        return false;
    }

    private void executeWithResults(Context context, JSONArray resultArray)
            throws JSONException, PendingIntent.CanceledException {
        final Intent resultIntent = new Intent();
        final Bundle results = new Bundle();
        // Each element must be an object with string "key" and "value"; for example,
        // [{"key":"reply","value":"ok"}] yields reply="ok" in the bundle, and a missing field
        // throws JSONException.
        for (int i = 0; i < resultArray.length(); i++) {
            final JSONObject object = resultArray.getJSONObject(i);
            String key = object.getString(KEY);
            String value = object.getString(VALUE);
            NSLog.i(TAG, String.format("key : %s, value : %s", key, value));
            results.putCharSequence(object.getString(KEY), object.getString(VALUE));
            // These two sticker keys are also copied as plain extras on the intent, in addition to
            // the results bundle.
            if (key.equals("line.sticker.id") || key.equals("line.sticker.package.id")) {
                resultIntent.putExtra(key, value);
            }
        }
        // A remote input with no result is only logged; the intent is still sent.
        for (final RemoteInput aRemoteInput : mRemoteInputs) {
            if (!results.containsKey(aRemoteInput.getResultKey())) {
                NSLog.e(TAG, "no results for key '" + aRemoteInput.getResultKey() + "'.");
            }
        }
        // Attaches the bundle through RemoteInput, then sends with request code 0 and the fill-in
        // intent.
        RemoteInput.addResultsToIntent(mRemoteInputs, resultIntent, results);
        mActionIntent.send(context, 0, resultIntent);
    }
}
