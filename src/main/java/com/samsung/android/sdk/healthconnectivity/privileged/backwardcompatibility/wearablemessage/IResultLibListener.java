package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.wearablemessage;

/**
 * Receives the messages (and errors) that come back from the health app.
 */
public interface IResultLibListener {
    void onResult(WearableMessageLibHeader wearableMessageLibHeader);
}
