package com.welveza.agent.fota;

import com.sec.android.fotaprovider.common.Log;
import com.welveza.eng.core.XDMMsg;

/**
 * Starts the download agent with an event (connect, cancel by the user, ...).
 */
public class XFOTADlAgentHandler {
    public static void xfotaDlAgentHdlrStartOMADLAgent(Object event) {
        Log.I("download agent: " + event);
        XDMMsg.xdmSendMessage(event, null, null);
    }
}
