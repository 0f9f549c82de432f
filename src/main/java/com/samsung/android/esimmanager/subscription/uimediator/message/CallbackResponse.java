package com.samsung.android.esimmanager.subscription.uimediator.message;

/**
 * Receives the answer to one UIMediator request. It is called on the engine's "ES Service"
 * thread, or on the caller's thread when the request is refused at once.
 */
public interface CallbackResponse<T extends Response> {
    void onResponse(T response);
}
