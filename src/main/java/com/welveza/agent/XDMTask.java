package com.welveza.agent;

/**
 * State of the device-management task: whether the update client finished its start-up.
 */
public class XDMTask {
    /** Set once the update service initialized the client. */
    public static volatile boolean g_IsDMInitialized = false;

    public static boolean xdmAgentTaskGetDmInitStatus() {
        return g_IsDMInitialized;
    }
}
