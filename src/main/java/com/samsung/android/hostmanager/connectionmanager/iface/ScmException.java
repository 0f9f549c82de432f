package com.samsung.android.hostmanager.connectionmanager.iface;

/**
 * Thrown by ScmController calls that cannot run yet; the code tells why (1: the connection manager
 * service is not connected).
 */
public class ScmException extends Exception {

    private final int mCode;

    public ScmException(int code) {
        super("ScmException code " + code);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
