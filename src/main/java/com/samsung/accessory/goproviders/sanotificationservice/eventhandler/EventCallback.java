package com.samsung.accessory.goproviders.sanotificationservice.eventhandler;

import android.os.Message;

/** An event handler registered with NotifyEventCallback for one event type. */
public interface EventCallback {
    void onReceivedEvent(Message msg);
}
