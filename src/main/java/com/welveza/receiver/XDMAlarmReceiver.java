/*
 * Handles the postpone alarm broadcast. After checking the context, intent and action, and that DM
 * has been initialized, it reads the stored postpone record. Once the record's end time has
 * passed, it stops the postpone alarm, clears all notifications and resets the stored postpone
 * status to 0. It then branches on the status it read before that reset. If there is no record, or
 * its end time is still ahead, it asks the install-confirm model to update and restart the
 * postpone instead. Any other action is ignored.
 */
package com.welveza.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welveza.XDMDmUtils;
import com.welveza.adapter.XDMDevinfAdapter;
import com.welveza.agent.XDMAgent;
import com.welveza.agent.XDMTask;
import com.welveza.db.file.XDBFumoAdp;
import com.welveza.db.file.XDBPostPoneAdp;
import com.welveza.db.file.XDBPostPoneInfo;
import com.welveza.eng.core.XDMEvent;
import com.welveza.eng.core.XDMMsg;
import com.welveza.interfaces.XCommonInterface;
import com.welveza.interfaces.XDMInterface;
import com.welveza.interfaces.XEventInterface;
import com.welveza.interfaces.XFOTAInterface;
import com.welveza.interfaces.XUIEventInterface;
import com.welveza.ui.installconfirm.XUIInstallConfirmModel;
import com.welveza.ui.notification.XUINotificationManager;
import com.welveza.ui.notification.XUINotificationType;
import com.sec.android.fotaprovider.common.Log;

public class XDMAlarmReceiver extends BroadcastReceiver implements XCommonInterface, XDMInterface, XFOTAInterface, XEventInterface {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.I(" ");

        if ( context == null ) {
            Log.E("context is null");
            return;
        }

        if ( intent == null ) {
            Log.E("intent is null");
            return;
        }

        String onReceiveAction = intent.getAction();
        if ( TextUtils.isEmpty(onReceiveAction) ) {
            Log.E("intent.getAction() is null!!");
            return;
        }

        // Alarms that arrive before the DM task sets its initialized flag are dropped, not
        // deferred.
        if( !XDMTask.g_IsDMInitialized ) {
            Log.E("DM Not Initialized!!");
            return;
        }

        if ( "com.sec.android.fotaprovider.POSTPONED".equals(onReceiveAction) ) {
            Log.I("FotaPostpone callback received");

            XDBPostPoneInfo pPostUpdate = XDBPostPoneAdp.xdbGetPostPoneInfo();
            // A null record and an end time later than now both fall to the else branch. For
            // example, an end time one minute ahead restarts the postpone rather than acting on
            // it.
            if (pPostUpdate != null && pPostUpdate.tEndTime <= System.currentTimeMillis()) {
                // This is read before the status is zeroed below, so the branches act on the value
                // that was stored.
                int nPostpone = XDBPostPoneAdp.xdbGetDownloadPostponeStatus();

                XDMDmUtils.getInstance().xdmStopAlarm(XDMDmUtils.ALARM_POSTPONE);
                XUINotificationManager.getInstance().xuiNotificationCancelAll();
                XDBPostPoneAdp.xdbSetDownloadPostponeStatus(0);

                // Status 3 starts the update and status 6 runs the Wi-Fi checks. Any other value
                // only sets the update indicator again.
                if (nPostpone == 3) {
                    XDMEvent.XDMSetEvent(null, XUIEventInterface.DL_UIEVENT.XUI_DL_UPDATE_START);
                } else if (nPostpone == 6) {
                    int nStatus = XDBFumoAdp.xdbGetFUMOStatus();
                    // For status 6, nothing more happens when this size check returns false.
                    if (XDMDevinfAdapter.xdmWifiDownloadSizeCheck()) {
                        // With fewer than 8 postponements, a popup is raised only for FUMO status
                        // 200 or 30 while sync mode is 0. For example, count 7, status 200 and
                        // mode 0 shows it.
                        if (XDBPostPoneAdp.xdbGetPostponeWifiCount() < 8) {
                            if (nStatus == 200 || nStatus == 30) {
                                if (XDMAgent.xdmAgentGetSyncMode() == 0) {
                                    XDMEvent.XDMSetEvent(null, XUIEventInterface.DL_UIEVENT.XUI_DL_DELTA_OVER_SIZE_WIFI_DOWNLOAD);
                                } else {
                                    Log.I("client is running, no show popup");
                                }
                            } else {
                                Log.I("not delta download, no show popup");
                            }
                        } else {
                            // At 8 or more postponements, the download is cancelled. The counter
                            // goes back to 0 and wait-for-Wi-Fi mode is cleared, so a later cycle
                            // starts from zero.
                            if (nStatus == 200 || nStatus == 30) {
                                XUINotificationManager.getInstance().xuiNotificationCancelAll();
                                XDBPostPoneAdp.xdbSetPostponeWifiCount(0);
                                XDMMsg.xdmSendMessage(XEventInterface.XEVENT.XEVENT_DL_USER_CANCEL_DOWNLOAD, null, null);
                                XDMDmUtils.getInstance().xdmSetWaitWifiConnectMode(0);

                            } else {
                                Log.I("not delta download");
                            }
                        }
                    }
                } else {
                    Log.I("nPostpone is none");
                    XUINotificationManager.getInstance().xuiSetIndicator(XUINotificationType.XUI_INDICATOR_FOTA_UPDATE);
                }
            } else {
                XUIInstallConfirmModel.getInstance().updateAndRestartPostpone();
            }
        }
    }
}
