package com.welveza.ui;

import com.welveza.agent.XDMAgent;
import com.welveza.agent.XDMTask;
import com.welveza.db.file.XDBFumoAdp;
import com.welveza.eng.core.XDMMsg;
import com.welveza.interfaces.XEventInterface;
import com.welveza.interfaces.XUIEventInterface;
import com.welveza.ui.notification.XUINotificationManager;
import com.welveza.ui.notification.XUINotificationType;

/**
 * How the client shows what it finds (the UI mode: 1 pages and dialogs in front of the user, 3 a
 * mandatory update, other modes indicators only), and the bridge from client state to what the
 * user sees.
 */
public class XUIAdapter {
    private static int g_nUiMode = 0;

    public static void xuiAdpSetUiMode(int mode) {
        g_nUiMode = mode;
    }

    public static int xuiAdpGetUiMode() {
        return g_nUiMode;
    }

    /**
     * True while the result of a watch update waits to be reported to the server.
     */
    public static boolean xuiAdpGetUpdateReport() {
        String resultCode = XDBFumoAdp.xdbGetResultCode();
        return resultCode != null && !resultCode.isEmpty();
    }

    /**
     * Starts a session once the client is initialized and no session runs; false when none starts.
     */
    public static boolean xuiAdpStartSession() {
        if (!XDMTask.g_IsDMInitialized || XDMAgent.xdmAgentGetSyncMode() != 0) {
            return false;
        }
        XDMMsg.xdmSendMessage(XEventInterface.XEVENT.XEVENT_DM_CONNECT, null, null);
        return true;
    }

    /**
     * A server notification arrived: unless it is a background one, the user is told an update
     * is available.
     */
    public static void xuiAdpRequestNoti(XUIEventInterface.DM_UIEVENT notiEvent) {
        if (notiEvent != XUIEventInterface.DM_UIEVENT.XUI_DM_NOTI_BACKGROUND) {
            XUINotificationManager.getInstance().xuiSetIndicator(XUINotificationType.XUI_INDICATOR_DOWNLOAD_START_CONFIRM);
        }
    }
}
