package com.welveza.db.file;

/**
 * The watch's registration with the device-management server: its device id, whether the server
 * accepted it, and the push id the server sends pushes to.
 */
public class XDBRegisterInfo {
    public String m_szDeviceId;
    public boolean bRegistered;
    public String m_szPushId;
}
