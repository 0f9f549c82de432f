package com.welveza.db.file;

import com.welveza.tp.XTPHttpUtil;

/**
 * Values the transport reads from the stored profile.
 */
public class XDBAdapter {
    /** The transport type (XTP_TYPE_HTTPS, XTP_TYPE_HTTP, ...) of the stored server URL of appId. */
    public static int xdbGetConnectType(int appId) {
        return XTPHttpUtil.xtpHttpGetConnectType(XDB.xdbGetServerUrl(appId));
    }
}
