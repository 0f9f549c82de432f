/*
 * Supplies the download confirmation screen's texts and carries out its two outcomes.
 * initializeDownload replaces any current notification with the download-confirm indicator.
 * startDownload and cancel hand the user's choice on to the download agent, and the text getters
 * feed the inherited screen setup.
 */
package com.welveza.ui.downloadconfirm;

import com.welveza.XDMDmUtils;
import com.welveza.agent.fota.XFOTADl;
import com.welveza.agent.fota.XFOTADlAgentHandler;
import com.welveza.db.file.XDBFumoAdp;
import com.welveza.eng.core.XDMMsg;
import com.welveza.interfaces.XEventInterface;
import com.welveza.ui.XUIAdapter;
import com.welveza.ui.fullscreen.fullscreenwithbottombuttons.XUIFullscreenWithBottomButtonsModel;
import com.welveza.ui.notification.XUINotificationManager;
import com.welveza.ui.notification.XUINotificationType;
import com.sec.android.fotaprovider.FotaProviderApplication;
import com.sec.android.fotaprovider.R;
import com.sec.android.fotaprovider.common.Log;
import com.sec.android.fotaprovider.util.StringChanger;

public class XUIDownloadConfirmModel extends XUIFullscreenWithBottomButtonsModel {
    /**
     * One instance is shared by every caller of getInstance, so any state kept in it outlives a
     * single activity.
     */
    private static final XUIDownloadConfirmModel instance = new XUIDownloadConfirmModel();

    ///////////////////////////////////////////
    // Singleton Class

    public static XUIDownloadConfirmModel getInstance() {
        return instance;
    }

    protected void initializeDownload() {
        initializeNotification();
    }

    protected void startDownload() {
        Log.I("");
        // A stored FUMO status of 200 goes straight to the download memory check; any other status
        // posts a download connect event and sets UI mode 1.
        if (XDBFumoAdp.xdbGetFUMOStatus() == 200) {
            XFOTADl.xfotaDownloadMemoryCheck(1);
        }
        else {
            XDMMsg.xdmSendMessage(XEventInterface.XEVENT.XEVENT_DL_CONNECT, null, null);
            XUIAdapter.xuiAdpSetUiMode(1);
        }
    }

    protected void cancel() {
        Log.I("");

        // Wait-for-Wi-Fi mode is reset to 0 before the agent receives the user-cancel event.
        XDMDmUtils.getInstance().xdmSetWaitWifiConnectMode(0);
        XFOTADlAgentHandler.xfotaDlAgentHdlrStartOMADLAgent(XEventInterface.XEVENT.XEVENT_DL_USER_CANCEL_DOWNLOAD);
    }

    private void initializeNotification() {
        clearNotification();
        XUINotificationManager.getInstance().xuiSetIndicator(XUINotificationType.XUI_INDICATOR_DOWNLOAD_START_CONFIRM);
    }

    @Override
    protected String getHeadText() {
        return FotaProviderApplication.getContext().getString(StringChanger.STR_FOTA_DOWNLOAD_CONFIRM);
    }

    @Override
    protected String getLeftBottomButtonTitleText() {
        return FotaProviderApplication.getContext().getString(R.string.STR_BTN_LATER);
    }

    @Override
    protected String getRightBottomButtonTitleText() {
        return FotaProviderApplication.getContext().getString(R.string.STR_BTN_DOWNLOAD);
    }
}
