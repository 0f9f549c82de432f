package com.welveza.interfaces;

/**
 * The events that drive the update client's device-management and download tasks.
 */
public interface XEventInterface {
    enum XEVENT {
        XEVENT_DL_CONNECT,
        XEVENT_DL_USER_CANCEL_DOWNLOAD,
        XEVENT_DM_CONNECT
    }
}
