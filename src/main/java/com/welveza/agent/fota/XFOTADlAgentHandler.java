package com.welveza.agent.fota;

import com.sec.android.fotaprovider.common.Log;
import com.welveza.db.file.XDBFlexibleBuffer;
import com.welveza.eng.core.XDMMsg;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Starts the download agent with an event (connect, cancel by the user, ...).
 */
public class XFOTADlAgentHandler {
    public static void xfotaDlAgentHdlrStartOMADLAgent(Object event) {
        Log.I("download agent: " + event);
        XDMMsg.xdmSendMessage(event, null, null);
    }

    /**
     * Writes actual received bytes of buffer to the package file out through flexible (whole
     * blocks; the rest when the download is complete or its length is unknown). eRet is the open
     * status of the package file (0 when open). Returns 0, or 4 when the file cannot take the
     * data (no room), 5 when the file is gone.
     */
    public int xfotaDlAgentHdlrWriteFirmwareObject(int eRet, int actual, byte[] buffer, OutputStream out,
            XDBFlexibleBuffer flexible, long lDownloadSize, long lTotalSize) {
        if (eRet != 0) {
            Log.E("package file not open: " + eRet);
            return eRet;
        }
        if (out == null) {
            return 5;
        }
        boolean bFlush = lTotalSize <= 0 || lDownloadSize >= lTotalSize;
        XFOTADlAgent.xfotaDlAgentSetWriteStatus(true);
        try {
            flexible.xdbAppendAndWrite(buffer, actual, out, bFlush);
        } catch (FileNotFoundException e) {
            Log.E(e.toString());
            return 5;
        } catch (IOException e) {
            Log.E(e.toString());
            return 4;
        } finally {
            XFOTADlAgent.xfotaDlAgentSetWriteStatus(false);
        }
        return 0;
    }
}
