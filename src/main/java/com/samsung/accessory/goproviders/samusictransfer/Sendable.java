package com.samsung.accessory.goproviders.samusictransfer;

/** A screen whose chosen tracks can be sent to the watch. */
public interface Sendable {
    void send();
}
