package com.welveza.agent.fota;

import android.text.TextUtils;
import android.util.Xml;

import com.sec.android.fota.common.Network;
import com.sec.android.fotaprovider.common.Log;
import com.welveza.XDMDmUtils;
import com.welveza.adapter.XDMDevinfAdapter;
import com.welveza.db.file.XDB;
import com.welveza.db.file.XDBFumoAdp;
import com.welveza.eng.core.XDMMsg;
import com.welveza.interfaces.XTPInterface;
import com.welveza.interfaces.XUIEventInterface;
import com.welveza.tp.XTPAdapter;
import com.welveza.ui.XUIAdapter;
import com.welveza.ui.notification.XUINotificationManager;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;

/**
 * The package download agent. It runs on the device-management task's thread (XEVENT_DL_CONNECT,
 * XEVENT_DL_USER_CANCEL_DOWNLOAD). The FUMO status says where the download stands: 200, the
 * update is offered: with no package size yet, the download descriptor at the FUMO download url
 * is fetched (it gives the package url and size) and the user is asked (XUI_DL_DOWNLOAD_YES_NO);
 * with the size, the package download starts; 30, the package is being downloaded into the
 * package file (a stopped download resumes from the bytes the file holds); 50, the package is
 * complete and ready to install.
 */
public class XFOTADlAgent {
    private static boolean m_bWriteStatus = false;

    public static void xfotaDlAgentSetWriteStatus(boolean bWriting) {
        m_bWriteStatus = bWriting;
    }

    /** XEVENT_DL_CONNECT: fetches the descriptor of an offer and asks the user, or fetches the package. */
    public static void xfotaDlAgentConnect() {
        int nStatus = XDBFumoAdp.xdbGetFUMOStatus();
        Log.I("download connect, status " + nStatus);
        if (nStatus != 200 && nStatus != 30) {
            Log.I("nothing to download");
            return;
        }

        if (xfotaDlAgentWaitWifi()) {
            return;
        }

        int nRet;
        if (nStatus == 200 && XDBFumoAdp.xdbGetObjectSizeFUMO() <= 0) {
            ByteArrayOutputStream dd = new ByteArrayOutputStream();
            nRet = xfotaDlAgentFetch(dd, null);
            if (nRet == 0) {
                nRet = xfotaDlAgentParseDescriptor(dd.toByteArray());
            }
            if (nRet != 0) {
                xfotaDlAgentFail(nRet);
                return;
            }
            // The user is asked with the package's size; a yes connects again for the package.
            XDMMsg.xdmSendUIMessage(XUIEventInterface.DL_UIEVENT.XUI_DL_DOWNLOAD_YES_NO, null, null);
            return;
        }
        if (nStatus == 200) {
            // A new package starts from an empty file.
            XDB.xdbDeleteFile(XDB.xdbGetFileIdFirmwareData());
            XDBFumoAdp.xdbSetFUMOStatus(30);
        }

        long lFileSize = XDB.xdbGetFileSize(XDB.xdbGetFileIdFirmwareData());
        long lObjectSize = XDBFumoAdp.xdbGetObjectSizeFUMO();
        if (lFileSize < lObjectSize || lObjectSize <= 0) {
            nRet = xfotaDlAgentFetch(new ByteArrayOutputStream(), lFileSize > 0 ? String.valueOf(lFileSize) : null);
            if (nRet != 0) {
                xfotaDlAgentFail(nRet);
                return;
            }
            lFileSize = XDB.xdbGetFileSize(XDB.xdbGetFileIdFirmwareData());
        }
        if (lObjectSize > 0 && lFileSize != lObjectSize) {
            // The server sent another length than the descriptor named: the package starts over.
            Log.E("package size " + lFileSize + ", expected " + lObjectSize);
            XDB.xdbDeleteFile(XDB.xdbGetFileIdFirmwareData());
            XDMMsg.xdmSendUIMessage(XUIEventInterface.DL_UIEVENT.XUI_DL_DOWNLOAD_FAILED, null, null);
            return;
        }

        Log.I("download complete: " + lFileSize);
        XDBFumoAdp.xdbSetFUMOStatus(50);
        XDMMsg.xdmSendUIMessage(XUIEventInterface.DL_UIEVENT.XUI_DL_DOWNLOAD_IN_COMPLETE, null, null);
        XDMMsg.xdmSendUIMessage(XUIEventInterface.DL_UIEVENT.XUI_DL_UPDATE_CONFIRM, null, null);
    }

    /**
     * A Wi-Fi only download, or a package too big for mobile data, waits for Wi-Fi (wait mode 1:
     * the update service starts the download again when Wi-Fi comes back); the user is told.
     */
    private static boolean xfotaDlAgentWaitWifi() {
        if (Network.isWiFiNetworkConnected(XDMDmUtils.getContext())) {
            XDMDmUtils.getInstance().xdmSetWaitWifiConnectMode(0);
            return false;
        }
        if (XDBFumoAdp.xdbGetFUMOWifiOnlyDownload() || XDB.xdbGetWifiOnlyFlag()
                || XDBFumoAdp.xdbGetFUMOCurrentDownloadMode() == 1) {
            Log.I("download waits for Wi-Fi");
            XDMDmUtils.getInstance().xdmSetWaitWifiConnectMode(1);
            XDMMsg.xdmSendUIMessage(XUIEventInterface.DM_UIEVENT.XUI_DM_DOWNLOAD_FAILED_WIFI_DISCONNECTED, null, null);
            return true;
        }
        if (XDMDevinfAdapter.xdmWifiDownloadSizeCheck()) {
            Log.I("package too big for mobile data, download waits for Wi-Fi");
            XDMDmUtils.getInstance().xdmSetWaitWifiConnectMode(1);
            XDMMsg.xdmSendUIMessage(XUIEventInterface.DL_UIEVENT.XUI_DL_DELTA_OVER_SIZE_WIFI_DOWNLOAD, null, null);
            return true;
        }
        return false;
    }

    /** XEVENT_DL_USER_CANCEL_DOWNLOAD: the offered package is dropped and its notification cancelled. */
    public static void xfotaDlAgentUserCancel() {
        Log.I("download cancelled by the user");
        XUINotificationManager.getInstance().xuiNotificationCancelAll();
        XDMDmUtils.getInstance().xdmSetWaitWifiConnectMode(0);
        XUIAdapter.xuiAdpSetUiMode(0);
        XDBFumoAdp.xdbSetFUMOInitiatedType(0);
        XDB.xdbDeleteFile(XDB.xdbGetFileIdFirmwareData());
        XDBFumoAdp.xdbSetFUMOStatus(0);
    }

    /**
     * One GET of the FUMO download url (appId 1) through the transport: the descriptor lands in
     * body, the package (status 30) in the package file, from byte szRange on when it is set.
     */
    private static int xfotaDlAgentFetch(ByteArrayOutputStream body, String szRange) {
        XTPAdapter tp = new XTPAdapter();
        // The exchange is set up again from the url stored now.
        tp.xtpAdpCloseNetWork(1);
        int nRet;
        try {
            nRet = tp.xtpAdpOpen(1);
            if (nRet == 0) {
                nRet = tp.xtpAdpSetHttpObj(XDB.xdbGetServerUrl(1), null, szRange, "GET", 1, true);
            }
            if (nRet == 0) {
                nRet = tp.xtpAdpHttpSendData(null, 0, 1);
            }
            if (nRet == 0) {
                nRet = tp.xtpAdpHttpReceiveData(body, 1);
            }
        } catch (Exception e) {
            Log.E(e.toString());
            nRet = XTPInterface.XTP_RET_RECEIVE_FAIL;
        } finally {
            tp.xtpAdpClose(1);
            tp.xtpAdpCloseNetWork(1);
        }
        Log.I("fetch result " + nRet);
        return nRet;
    }

    /**
     * Reads the OMA download descriptor (objectURI, size, installNotifyURI) into the FUMO row.
     * Returns 0, or -5 when it names no package.
     */
    private static int xfotaDlAgentParseDescriptor(byte[] dd) {
        String szObjectUri = null;
        String szNotifyUri = null;
        long lSize = 0;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new ByteArrayInputStream(dd), null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String szName = parser.getName();
                if ("objectURI".equals(szName)) {
                    szObjectUri = parser.nextText().trim();
                } else if ("size".equals(szName)) {
                    lSize = Long.parseLong(parser.nextText().trim());
                } else if ("installNotifyURI".equals(szName)) {
                    szNotifyUri = parser.nextText().trim();
                }
            }
            if (TextUtils.isEmpty(szObjectUri)) {
                Log.E("descriptor names no object");
                return XTPInterface.XTP_RET_INVALID_PARAM;
            }
            // A relative object or notify URI is taken against the descriptor's own url.
            URL ddUrl = new URL(XDB.xdbGetServerUrl(1));
            szObjectUri = new URL(ddUrl, szObjectUri).toString();
            if (!TextUtils.isEmpty(szNotifyUri)) {
                szNotifyUri = new URL(ddUrl, szNotifyUri).toString();
            }
        } catch (Exception e) {
            Log.E(e.toString());
            return XTPInterface.XTP_RET_INVALID_PARAM;
        }
        Log.H("object " + szObjectUri + ", size " + lSize);
        XDBFumoAdp.xdbSetFUMODownloadObject(szObjectUri, lSize, szNotifyUri);
        return 0;
    }

    /** A failed exchange: the user is told; the status stays, so the download can start again. */
    private static void xfotaDlAgentFail(int nRet) {
        Log.E("download failed: " + nRet);
        switch (nRet) {
            case XTPInterface.XTP_RET_MEMROY_ERROR:
                XDMMsg.xdmSendUIMessage(XUIEventInterface.DL_UIEVENT.XUI_DL_MEMORY_FULL, null, null);
                break;
            case XTPInterface.XTP_RET_RECEIVE_FAIL:
                XDMMsg.xdmSendUIMessage(XUIEventInterface.DM_UIEVENT.XUI_DM_DOWNLOAD_FAIL_RETRY_CONFIRM, null, null);
                break;
            case XTPInterface.XTP_RET_INVALID_PARAM:
            case XTPInterface.XTP_RET_FILE_ERROR:
            case XTPInterface.XTP_RET_CONTENT_TYPE_FAIL:
                XDMMsg.xdmSendUIMessage(XUIEventInterface.DL_UIEVENT.XUI_DL_DOWNLOAD_FAILED, null, null);
                break;
            default:
                XDMMsg.xdmSendUIMessage(XUIEventInterface.DL_UIEVENT.XUI_DL_CONNECT_FAIL, null, null);
                break;
        }
    }
}
