package com.samsung.android.hostmanager.connectionmanager;

import android.content.Intent;
import android.os.Bundle;

/**
 * A controller of the connection manager that wants the events the event handlers raise. It is
 * registered under its controller type ("CONNECTIONMANAGER", "SERVICECONTROLLER", ...) and gets
 * every event notified for that type.
 */
public interface ControlCallback {
    void onReceivedEvent(int eventType, Bundle bundle, Intent intent);
}
