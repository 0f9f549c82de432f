package com.welveza.agent;

/**
 * The device-management agent: whether a session with the server is running.
 */
public class XDMAgent {
    private static volatile int g_nSyncMode = 0;

    /**
     * 0 when no session runs, otherwise the kind of the running session.
     */
    public static int xdmAgentGetSyncMode() {
        return g_nSyncMode;
    }

    private static volatile String g_szSvcState = null;

    /**
     * The service state the server last reported ("261" when the server is partly open); null
     * before any session.
     */
    public static String xdmAgentGetSvcState() {
        return g_szSvcState;
    }
}
