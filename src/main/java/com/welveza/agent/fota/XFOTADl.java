package com.welveza.agent.fota;

import android.os.Environment;
import android.os.StatFs;

import com.sec.android.fotaprovider.common.Log;
import com.welveza.db.file.XDBFumoAdp;
import com.welveza.eng.core.XDMMsg;
import com.welveza.interfaces.XEventInterface;
import com.welveza.interfaces.XUIEventInterface;
import com.welveza.ui.notification.XUINotificationManager;
import com.welveza.ui.notification.XUINotificationType;

/**
 * The package download: before it starts, the phone must have room for the package.
 */
public class XFOTADl {
    private static boolean m_bDrawingPercentage = false;

    /** Whether the download progress percentage is being drawn (set when received data starts to be written). */
    public static void xfotaDownloadSetDrawingPercentage(boolean bDrawing) {
        m_bDrawingPercentage = bDrawing;
    }

    /**
     * With room for the package the download starts (the download task connects); without, the
     * user is told the memory is full. type is the caller's check kind (1 user initiated).
     */
    public static void xfotaDownloadMemoryCheck(int type) {
        long needed = XDBFumoAdp.xdbGetObjectSizeFUMO();
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long available = statFs.getAvailableBytes();
        Log.I("memory check(" + type + "): needed " + needed + ", available " + available);
        if (available < needed) {
            XUINotificationManager.getInstance().xuiSetIndicator(XUINotificationType.XUI_INDICATOR_DM_MANDATORY_MEMORY_FULL);
            XDMMsg.xdmSendUIMessage(XUIEventInterface.DL_UIEVENT.XUI_DL_MEMORY_FULL, null, null);
            return;
        }
        XDMMsg.xdmSendMessage(XEventInterface.XEVENT.XEVENT_DL_CONNECT, null, null);
    }
}
