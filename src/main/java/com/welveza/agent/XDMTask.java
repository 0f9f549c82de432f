package com.welveza.agent;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.sec.android.fotaprovider.common.Log;
import com.welveza.agent.fota.XFOTADlAgent;
import com.welveza.db.file.XDBFumoAdp;
import com.welveza.eng.core.XDMMsg;
import com.welveza.interfaces.XEventInterface;
import com.welveza.interfaces.XUIEventInterface;

/**
 * The device-management task: a thread of its own that carries out the events sent with
 * XDMMsg.xdmSendMessage one after the other - a session with the server (XEVENT_DM_CONNECT) and
 * the package download (XEVENT_DL_CONNECT, XEVENT_DL_USER_CANCEL_DOWNLOAD) - and whether the
 * update client finished its start-up.
 */
public class XDMTask {
    /** Set once the update service initialized the client. */
    public static volatile boolean g_IsDMInitialized = false;

    private static Handler g_hTaskHandler = null;

    public static boolean xdmAgentTaskGetDmInitStatus() {
        return g_IsDMInitialized;
    }

    /**
     * Starts the task once and makes it the receiver of the device-management events.
     */
    public static synchronized void xdmAgentTaskInit() {
        if (g_hTaskHandler == null) {
            HandlerThread thread = new HandlerThread("THR:XDMTask");
            thread.start();
            g_hTaskHandler = new Handler(thread.getLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // one failing event must not end the task
                    try {
                        xdmAgentTaskEvent((XDMMsg.XDMMsgItem) msg.obj);
                    } catch (Exception e) {
                        Log.E(e.toString());
                    }
                    return true;
                }
            });
        }
        XDMMsg.g_hDmTask = g_hTaskHandler;
        g_IsDMInitialized = true;
    }

    private static void xdmAgentTaskEvent(XDMMsg.XDMMsgItem item) {
        if (!(item.type instanceof XEventInterface.XEVENT)) {
            Log.W("not a task event: " + item.type);
            return;
        }
        switch ((XEventInterface.XEVENT) item.type) {
        case XEVENT_DM_CONNECT:
            // An offered update waits for the user's yes (200); a started download goes on (30).
            int nStatus = XDBFumoAdp.xdbGetFUMOStatus();
            if (nStatus == 200) {
                XDMMsg.xdmSendUIMessage(XUIEventInterface.DL_UIEVENT.XUI_DL_DOWNLOAD_YES_NO, null, null);
            } else if (nStatus == 30) {
                XFOTADlAgent.xfotaDlAgentConnect();
            } else {
                XDMAgent.xdmAgentStartSession(item.param1);
            }
            break;
        case XEVENT_DL_CONNECT:
            XFOTADlAgent.xfotaDlAgentConnect();
            break;
        case XEVENT_DL_USER_CANCEL_DOWNLOAD:
            XFOTADlAgent.xfotaDlAgentUserCancel();
            break;
        default:
            break;
        }
    }
}
