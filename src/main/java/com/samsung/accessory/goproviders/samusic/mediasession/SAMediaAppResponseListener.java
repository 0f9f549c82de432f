package com.samsung.accessory.goproviders.samusic.mediasession;

/** Told how a media app answered a key event the watch sent it. */
public interface SAMediaAppResponseListener {
    /** Another app took the active session while a response was awaited. */
    void onMediaAppChangedOnWaitingResponse(String newAppId);

    /** The app did not react to the key event in time. */
    void onNoResponseFromMediaApp(String appId);
}
