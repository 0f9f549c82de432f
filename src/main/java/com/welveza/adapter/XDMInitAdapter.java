package com.welveza.adapter;

import com.sec.android.fotaprovider.common.Log;
import com.welveza.db.file.XDBFumoAdp;
import com.welveza.eng.core.XDMMsg;
import com.welveza.interfaces.XEventInterface;

/**
 * Start-up work of the update client that needs the server.
 */
public class XDMInitAdapter {
    /**
     * Keeps the result code of the watch update (e.g. "473", cancelled by the user) and starts a
     * session that reports it to the server.
     */
    public static void xdmAccessoryUpdateResultSetAndReport(String resultCode) {
        Log.I("update result: " + resultCode);
        XDBFumoAdp.xdbSetResultCode(resultCode);
        XDMMsg.xdmSendMessage(XEventInterface.XEVENT.XEVENT_DM_CONNECT, null, null);
    }
}
