package com.welveza.agent;

import com.welveza.db.file.XDB;
import com.welveza.db.file.XDBConRefInfo;

/**
 * The network account (connection reference: access point and proxy) of the device-management
 * session, as the transport saves it to the profile.
 */
public class XDMAppProtoNetInfo {
    public XDBConRefInfo ConRef = new XDBConRefInfo();

    /** Saves the connection reference of pNetInfo as the profile's network account. */
    public void xdmAgentAppProtoSetAccount(XDMAppProtoNetInfo pNetInfo) {
        if (pNetInfo == null || pNetInfo.ConRef == null) {
            return;
        }
        XDB.xdbSetConRef(pNetInfo.ConRef);
    }
}
