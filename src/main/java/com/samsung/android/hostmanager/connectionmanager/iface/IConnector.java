package com.samsung.android.hostmanager.connectionmanager.iface;

import android.os.Bundle;
import android.os.Handler;

/**
 * The client end of the link to the connection manager service: binding, requests (answered
 * synchronously or through a ResponseHandler) and event subscriptions.
 */
interface IConnector {

    void setCallback(Handler.Callback callback);

    void connect();

    void disconnect();

    void destroyInstance();

    boolean isServiceConnected();

    long requestAsync(CVMessage message, ResponseHandler handler);

    CVMessage requestSync(CVMessage request);

    boolean subscribeEvent(int event, Bundle bundle, EventHandler handler);

    void unsubscribeEvent(int event, Bundle bundle, EventHandler handler);
}
