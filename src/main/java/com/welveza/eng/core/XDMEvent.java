package com.welveza.eng.core;

/**
 * Hands a user-interface event (with its data) to the UI task.
 */
public class XDMEvent {
    public static void XDMSetEvent(Object data, Object uiEvent) {
        XDMMsg.xdmSendUIMessage(uiEvent, data, null);
    }
}
