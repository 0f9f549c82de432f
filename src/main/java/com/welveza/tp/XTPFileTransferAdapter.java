package com.welveza.tp;

import android.content.Intent;

import com.samsung.android.fotaprovider.FotaProviderApplication;
import com.sec.android.fotaprovider.common.Log;
import com.welveza.eng.core.XDMMsg;
import com.welveza.interfaces.XUIEventInterface;

/**
 * Hands the downloaded package to the watch through the host manager. Installing tells the host
 * manager the update is in progress (UPDATE_IN_PROGRESS), which marks "install now" for the watch
 * connection.
 */
public class XTPFileTransferAdapter {
    private static final String ACTION_UPDATE_IN_PROGRESS = "com.sec.android.fotaprovider.UPDATE_IN_PROGRESS";

    private static volatile boolean g_bTransferInProgress = false;

    /**
     * Asked before the copy or the install. The install check goes on to the install
     * (XUI_DM_ACCESSORY_INSTALL_UPDATE_WATCH_AUTO_REBOOT); any other check arrives at the UI task as
     * the given event.
     */
    public static void FileTransferCheckDeviceInfo(Object checkEvent) {
        Log.I("check device: " + checkEvent);
        if (checkEvent == XUIEventInterface.ACCESSORY_UIEVENT.XUI_DM_ACCESSORY_CONNECTING_CHECK_INSTALL) {
            XDMMsg.xdmSendUIMessage(XUIEventInterface.ACCESSORY_UIEVENT.XUI_DM_ACCESSORY_INSTALL_UPDATE_WATCH_AUTO_REBOOT, null, null);
        } else {
            XDMMsg.xdmSendUIMessage(checkEvent, null, null);
        }
    }

    public static void FileTransferInstallPackage() {
        Log.I("");
        g_bTransferInProgress = true;
        Intent intent = new Intent(ACTION_UPDATE_IN_PROGRESS);
        intent.setPackage(FotaProviderApplication.getContext().getPackageName());
        FotaProviderApplication.getContext().sendBroadcast(intent);
    }

    /**
     * Forgets a transfer in progress, so the next one starts over.
     */
    public static void FileTransferResetDevice() {
        Log.I("");
        g_bTransferInProgress = false;
    }
}
