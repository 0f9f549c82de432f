package com.samsung.android.hostmanager.connectionmanager;

/**
 * Names the connection manager uses for its events: the kind of link (service type), the state a
 * link is in, and the state of the connection manager itself. The names travel as strings in
 * intents and bundles (name() / valueOf()), so they must not be renamed.
 */
public class Event {

    public enum ServiceType {
        ALL, SPP, SCS, HFP, GATT, PAN, WIFIP2P, SWITCH
    }

    public enum ServiceState {
        UNKNOWN, CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED, LOGGED_IN, LOGGED_OUT
    }

    public enum CMState {
        CM_AVAILABLE, CM_UNAVAILABLE
    }
}
