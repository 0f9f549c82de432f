/*
 * Handles UI events on a dedicated looper thread. The constructor starts a thread whose run()
 * creates the Handler stored in g_hDmUiTask. Each message handled there carries an
 * XDMMsg.XDMMsgItem whose type is one of three UI-event enums, and xdmUIEvent routes it to the DM,
 * download or accessory handler. Those handlers read persisted state (FUMO initiated type and
 * status, UI mode, notification event, network) to decide whether to forward a dialog or event to
 * XDMServiceHandler, set an indicator, or stay silent. Most failure paths then reset the initiated
 * type and UI mode to 0. g_hDmUiTask stays null until the new thread has run, so senders must not
 * use it before then.
 */
package com.welveza.agent;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welveza.XDMDmUtils;
import com.welveza.adapter.XDMCommonUtils;
import com.welveza.agent.fota.XFOTADl;
import com.welveza.db.file.XDB;
import com.welveza.db.file.XDBFumoAdp;
import com.welveza.db.file.XDBPostPoneAdp;
import com.welveza.eng.core.XDMEvent;
import com.welveza.eng.core.XDMMsg;
import com.welveza.interfaces.XCommonInterface;
import com.welveza.interfaces.XDMAccessoryInterface;
import com.welveza.interfaces.XDMDefInterface;
import com.welveza.interfaces.XDMDialogInterface;
import com.welveza.interfaces.XDMInterface;
import com.welveza.interfaces.XEventInterface;
import com.welveza.interfaces.XFOTAInterface;
import com.welveza.interfaces.XNOTIInterface;
import com.welveza.interfaces.XUIEventInterface;
import com.welveza.noti.XNOTIAdapter;
import com.welveza.tp.XTPAdapter;
import com.welveza.tp.XTPFileTransferAdapter;
import com.welveza.ui.XUIAdapter;
import com.welveza.ui.XUIDialogActivity;
import com.welveza.ui.handler.XDMServiceHandler;
import com.welveza.ui.handler.XDMToastHandler;
import com.welveza.ui.notification.XUINotificationManager;
import com.welveza.ui.notification.XUINotificationType;
import com.welveza.ui.progress.XUIProgressActivity;
import com.welveza.ui.progress.XUIProgressModel;
import com.welveza.ui.progress.listener.XUIProgressNotificationListener;
import com.welveza.ui.progress.listener.XUIProgressRangeCheckListener;
import com.sec.android.fota.common.Network;
import com.sec.android.fotaprovider.common.Log;
import com.sec.android.fotaprovider.util.StringChanger;

public class XDMUITask implements Runnable, 
                                  XDMDefInterface,
                                  XDMInterface,
                                  XEventInterface,
                                  XNOTIInterface,
                                  XFOTAInterface,
                                  XCommonInterface,
                                  XDMAccessoryInterface {
	
    /**
     * Set on the looper thread inside run() and read from other threads; it is null from class
     * load until that thread reaches the Handler construction.
     */
    public static Handler         g_hDmUiTask                       = null;
    /**
     * Checked by the constructor and set by xdmAgentUITaskInit; not volatile and not synchronized.
     */
    private static boolean        g_IsSyncUiTaskInit                = false;
	
    /**
     * The flag is set only by xdmAgentUITaskInit. Until that is called, each construction starts
     * another looper thread and registers another range-check and notification listener.
     */
    public XDMUITask() {
        if(!g_IsSyncUiTaskInit) {
            // Both listeners go onto the shared progress model singleton before the thread starts,
            // so progress updates have listeners before any UI event is handled.
            XUIProgressModel.getInstance().addProgressListener(new XUIProgressRangeCheckListener());
            XUIProgressModel.getInstance().addProgressListener(new XUIProgressNotificationListener());
            new Thread(this, "THR:XDMUITask").start();
        }
    }
	@Override
    public void run() {
        // Must come before the Handler is built: a Handler created without an explicit Looper
        // takes the current thread's looper and throws if the thread has none.
        Looper.prepare();

        // The callback returns true for every message, so the Handler's own handleMessage is never
        // reached.
        g_hDmUiTask = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Catching here keeps the looper alive when a handler fails; only Exception is
                // caught, and the failing message is logged and dropped.
                try {
                    xdmUIEvent(msg);
                } catch (Exception e) {
                    Log.E(e.toString());
                }
                return true;
            }
        });
        // Blocks and dispatches queued messages for the life of the thread; nothing shown here
        // quits the looper.
        Looper.loop();
	}

	/**
	 * This only stops later constructions from starting another thread. A thread that is already
	 * running keeps going, and g_hDmUiTask stays whatever the last started thread assigned.
	 */
	static public void xdmAgentUITaskInit() {
		if(!g_IsSyncUiTaskInit) {
			g_IsSyncUiTaskInit = true;
		}
	}

	/**
	 * A message with a null obj is ignored, as is a type outside the three enums. A non-XDMMsgItem
	 * obj throws ClassCastException, which run() logs. Each handler receives the enum's ordinal
	 * and rebuilds the constant with the enum's own valueOf(int).
	 */
	private void xdmUIEvent(Message msg) throws InterruptedException{
        XUIEventInterface.DM_UIEVENT DmUIEvent;
		XUIEventInterface.DL_UIEVENT DlUIEvent;
        XUIEventInterface.ACCESSORY_UIEVENT AccessoryUIEvent;
        int lEvent = 0;

        if(msg.obj != null) {
        	XDMMsg.XDMMsgItem xdmMsgItem = (XDMMsg.XDMMsgItem) msg.obj;
        	
        	if ( xdmMsgItem.type instanceof  XUIEventInterface.DM_UIEVENT) {
        		DmUIEvent = (XUIEventInterface.DM_UIEVENT)xdmMsgItem.type;
        		lEvent =  DmUIEvent.ordinal();	//enum value
        		xdmDmUiEvent(lEvent);
        		
        	} else if (xdmMsgItem.type instanceof XUIEventInterface.DL_UIEVENT) {
        		DlUIEvent = (XUIEventInterface.DL_UIEVENT)xdmMsgItem.type;
        		lEvent = DlUIEvent.ordinal();	//enum value
        		xdmDlUiEvent(lEvent);
        		
        	} else if(xdmMsgItem.type instanceof XUIEventInterface.ACCESSORY_UIEVENT) {
        		AccessoryUIEvent = (XUIEventInterface.ACCESSORY_UIEVENT)xdmMsgItem.type;
        		lEvent = AccessoryUIEvent.ordinal();	//enum value
        		xdmAccUiEvent(lEvent);
        	}     	
        }
	}
	
	/**
	 * Each case either forwards a dialog or event to the service handler or changes persisted
	 * state. Dialog conditions read the initiated type and UI mode before the same case resets
	 * them.
	 */
	private void xdmDmUiEvent(int lEvent) {
		Log.I("");
		XUIEventInterface.DM_UIEVENT DmUIEvent = XUIEventInterface.DM_UIEVENT.valueOf(lEvent);
		
		switch(DmUIEvent) {
		case XUI_DM_NOT_INIT:
			Log.I("XUI_DM_NOT_INIT ["+DmUIEvent.ordinal()+"]");
			XDMServiceHandler.xdmSendMessageDmHandler(XUIEventInterface.DM_UIEVENT.XUI_DM_NOT_INIT);
			break;
		case XUI_DM_FINISH:
			Log.I("XUI_DM_FINISH ["+DmUIEvent.ordinal()+"]");
			// When the service state string equals "261", only the partially-open dialog is
			// possible, and only when the initiated type is 1. Otherwise the finish dialog needs
			// both xuiAdpGetUpdateReport false and initiated type 1.
			if("261".equals(XDMAgent.xdmAgentGetSvcState())) {
				if( XDBFumoAdp.xdbGetFUMOInitiatedType() == 1) {
					XDMServiceHandler.xdmSendMessageDmHandler(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_SERVER_PARTIALLY_OPEN);
				}
			} else {
				if( !XUIAdapter.xuiAdpGetUpdateReport() ) {
					if( XDBFumoAdp.xdbGetFUMOInitiatedType() == 1 ) {
                        XDMServiceHandler.xdmSendMessageDmHandler(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_FINISH);
					}
				} 
			}
				
		// This still belongs to XUI_DM_FINISH (the break follows below). It runs whichever branch
		// was taken above, closing the dialog when xuiCheckDlg matches the accessory check-device
		// id.
		if ( XUIDialogActivity.xuiCheckDlg(XUIEventInterface.ACCESSORY_UIEVENT.XUI_DM_ACCESSORY_CONNECTING_CHECK_DEVICE.ordinal()) ) {
			XDMServiceHandler.xdmSendMessageDmHandler(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_DIALOG_FINISH);
		}
				
		// The resets come after the dialog checks; moving them earlier would make the
		// initiated-type tests above see 0 and suppress the dialogs.
		XDBFumoAdp.xdbSetFUMOInitiatedType(0);
		XUIAdapter.xuiAdpSetUiMode(0);
		XUINotificationManager.getInstance().xuiNotificationCancelAll();
		break;
		// A user abort shows no dialog. After clearing state it resets the push session save state
		// and then asks the notification adapter to process its queue.
		case XUI_DM_ABORT_BYUSER:
			Log.I("XUI_DM_ABORT_BYUSER ["+DmUIEvent.ordinal()+"]");
			XDBFumoAdp.xdbSetFUMOInitiatedType(0);
			XUIAdapter.xuiAdpSetUiMode(0);
			
			XUINotificationManager.getInstance().xuiNotificationCancelAll();
			XNOTIAdapter.xnotiPushAdpResetSessionSaveState(); 
			XNOTIAdapter.xnotiPushAdpHandleNotiQueue();
			break;

		// Both events share one path. The connect-fail dialog appears when either the initiated
		// type or the UI mode is 1, tested before both are reset. Unlike the abort case, this
		// clears session status rather than resetting the save state.
		case XUI_DM_SYNC_ERROR:
		case XUI_DM_HTTP_INTERNAL_ERROR:
			Log.I("XUI_DM_SYNC_ERROR || XUI_DM_HTTP_INTERNAL_ERROR ["+DmUIEvent.ordinal()+"]");
			if(XDBFumoAdp.xdbGetFUMOInitiatedType() == 1 || XUIAdapter.xuiAdpGetUiMode() == 1) {
				XDMServiceHandler.xdmSendMessageDmHandler(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_CONNECT_FAIL);
			}
			XDBFumoAdp.xdbSetFUMOInitiatedType(0);
			XUIAdapter.xuiAdpSetUiMode(0);
			XUINotificationManager.getInstance().xuiNotificationCancelAll();
			XNOTIAdapter.xnotiPushAdpClearSessionStatus(); 
			XNOTIAdapter.xnotiPushAdpHandleNotiQueue();
			break;

		// The same dialog rule as the sync-error case, but the notification queue is left alone.
		// The download mode is cleared unless the postpone status is 2.
		case XUI_DM_CONNECT_FAIL:
		case XUI_DM_SEND_FAIL:
		case XUI_DM_RECV_FAIL:
			Log.I(DmUIEvent+"["+DmUIEvent.ordinal()+"]");
			if(XDBFumoAdp.xdbGetFUMOInitiatedType() == 1 || XUIAdapter.xuiAdpGetUiMode() == 1) {
				XDMServiceHandler.xdmSendMessageDmHandler(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_CONNECT_FAIL);
			}
			XDBFumoAdp.xdbSetFUMOInitiatedType(0);
			XUIAdapter.xuiAdpSetUiMode(0);
			XUINotificationManager.getInstance().xuiNotificationCancelAll();
			if(XDBPostPoneAdp.xdbGetDownloadPostponeStatus() != 2) {
				XDBFumoAdp.xdbSetFUMOCurrentDownloadMode(0);
			}
		    break;

		// UI mode 2 suppresses the dialog, yet notifications are still cancelled. Wait-for-WiFi
		// mode 3 is set only when WiFi is down and the WiFi auto-download flag is set. The
		// initiated type is not reset here.
		case XUI_DM_DOWNLOAD_FAIL_RETRY_CONFIRM:
			Log.I("XUI_DM_DOWNLOAD_FAIL_RETRY_CONFIRM ["+DmUIEvent.ordinal()+"]");
			XUINotificationManager.getInstance().xuiNotificationCancelAll();
			if( XUIAdapter.xuiAdpGetUiMode() != 2 ) {
				XDMServiceHandler.xdmSendMessageDmHandler(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_DOWNLOAD_FAIL_RETRY_CONFIRM);
			}
			if(!Network.isWiFiNetworkConnected(XDMDmUtils.getContext()) && XDB.xdbGetWifiAutoDownloadFlag()) {
				XDMDmUtils.getInstance().xdmSetWaitWifiConnectMode(3);
			}
		    break;

		// Resets only the initiated type; the UI mode is kept.
		case XUI_DM_DOWNLOAD_FAILED_WIFI_DISCONNECTED:
			Log.I("XUI_DM_DOWNLOAD_FAILED_WIFI_DISCONNECTED ["+DmUIEvent.ordinal()+"]");
			if( XUIAdapter.xuiAdpGetUiMode() != 2 ) {
				XDMServiceHandler.xdmSendMessageDmHandler(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_DOWNLOAD_FAILED_WIFI_DISCONNECTED);
			}
			XDBFumoAdp.xdbSetFUMOInitiatedType(0);
			XUINotificationManager.getInstance().xuiNotificationCancelAll();			
		    break;

		// Mirrors the WiFi case but for general network loss: the dialog is skipped in UI mode 2,
		// and the UI mode is kept.
		case XUI_DM_DOWNLOAD_FAILED_NETWORK_DISCONNECTED:
			Log.I("XUI_DM_DOWNLOAD_FAILED_NETWORK_DISCONNECTED ["+DmUIEvent.ordinal()+"]");
			if( XUIAdapter.xuiAdpGetUiMode() != 2 ) {
				XDMServiceHandler.xdmSendMessageDmHandler(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_DOWNLOAD_FAILED_NETWORK_DISCONNECTED);
			}
			XDBFumoAdp.xdbSetFUMOInitiatedType(0);
			XUINotificationManager.getInstance().xuiNotificationCancelAll();
		    break;

		// Forwards the event itself rather than a dialog constant, then clears the session save
		// state, the initiated type and notifications.
		case XUI_ROAMING_WIFI_DISCONNECTED:
			Log.I("XUI_ROAMING_WIFI_DISCONNECTED ["+DmUIEvent.ordinal()+"]");
			XDMServiceHandler.xdmSendMessageDmHandler(XUIEventInterface.DM_UIEVENT.XUI_ROAMING_WIFI_DISCONNECTED);
			XNOTIAdapter.xnotiPushAdpResetSessionSaveState();
			XDBFumoAdp.xdbSetFUMOInitiatedType(0);
			XUINotificationManager.getInstance().xuiNotificationCancelAll();
		    break;

		case XUI_CHECK_DEVICE_DIALOG_FINISH:
			Log.I("XUI_CHECK_DEVICE_DIALOG_FINISH ["+DmUIEvent.ordinal()+"]");
			XDMServiceHandler.xdmSendMessageDmHandler(XUIEventInterface.DM_UIEVENT.XUI_CHECK_DEVICE_DIALOG_FINISH);
		    break;

		case XUI_DM_WIFI_DISCONNECTED:
			Log.I("XUI_DM_WIFI_DISCONNECTED ["+DmUIEvent.ordinal()+"]");
			XDMServiceHandler.xdmSendMessageDmHandler(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_WIFI_DISCONNECTED);
		    break;

		// The four notification events share one path. Cookies are cleared and both modes are
		// reset before xuiAdpRequestNoti gets the original constant, so the request starts from UI
		// mode 0.
		case XUI_DM_NOTI_NOT_SPECIFIED:
		case XUI_DM_NOTI_BACKGROUND:
		case XUI_DM_NOTI_INFORMATIVE:
		case XUI_DM_NOTI_INTERACTIVE:
			Log.I(DmUIEvent+"["+DmUIEvent.ordinal()+"]");			
			XTPAdapter.xtpAdpHttpCookieClear();
			XDBFumoAdp.xdbSetFUMOInitiatedType(0);
			XUIAdapter.xuiAdpSetUiMode(0);
			XUIAdapter.xuiAdpRequestNoti(DmUIEvent);
		    break;

		// Pending notification actions resume only once DM initialisation reports true; otherwise
		// the event is only logged.
		case XUI_DM_IDLE_STATE:
			Log.I("XUI_DM_IDLE_STATE ["+DmUIEvent.ordinal()+"]");
			boolean bStatus = XDMTask.xdmAgentTaskGetDmInitStatus();
			Log.I("XUI_DM_IDLE_STATE status :"+bStatus);
			if (bStatus) {
				XNOTIAdapter.xnotiPushAdpResumeNotiAction();
			} else {
				Log.I("DM Not Initialized");
			}
		    break;

		// DM events without a case are ignored.
		default:
			break;
		}
	}
	  
	/**
	 * Like xdmDmUiEvent, this usually branches on UI mode 1. In mode 1 the event goes to the
	 * service handler; in other modes an indicator, toast or nothing is used instead.
	 */
	private void xdmDlUiEvent(int lEvent) {
		Log.I("");
		XUIEventInterface.DL_UIEVENT DlUIEvent = XUIEventInterface.DL_UIEVENT.valueOf(lEvent);

		switch (DlUIEvent) {
		case XUI_DL_DOWNLOAD_START_CONFIRM:
			Log.I("XUI_DL_DOWNLOAD_START_CONFIRM ["+DlUIEvent.ordinal()+"]");

			// Outside UI mode 1, notifications are replaced by the start-confirm indicator, a
			// toast shows the update title, and any dialog is removed.
			if (XUIAdapter.xuiAdpGetUiMode() != 1) {
				XUINotificationManager.getInstance().xuiNotificationCancelAll();
				XUINotificationManager.getInstance().xuiSetIndicator(XUINotificationType.XUI_INDICATOR_DOWNLOAD_START_CONFIRM);
				
				XDMToastHandler.xdmShowToast(XDMDmUtils.getContext().getString(StringChanger.STR_ACCESSORY_SWUPDATE_TITLE), 1);
				XUIDialogActivity.xuiDlgRemove();
			} else {
				XDMServiceHandler.xdmSendMessageDmHandler(XUIEventInterface.DL_UIEVENT.XUI_DL_DOWNLOAD_START_CONFIRM);
			}
			break;

		case XUI_DL_DOWNLOAD_WIFISETTING_COMFIRM:
			Log.I("XUI_DL_DOWNLOAD_WIFISETTING_COMFIRM ["+DlUIEvent.ordinal()+"]");
			XDMServiceHandler.xdmSendMessageDmHandler(XDMDialogInterface.DIALOG.XUI_DIALOG_DL_DOWNLOAD_WIFISETTING_COMFIRM);
			break;
			
		case XUI_DL_CONNECT_FAIL:
			Log.I("XUI_DL_CONNECT_FAIL [" + DlUIEvent.ordinal() + "]");

			// Mode 3 gets only a log line, mode 1 gets the connect-fail dialog, and any other mode
			// shows nothing. In every mode the initiated type and notifications are then reset.
			int nUImode = XUIAdapter.xuiAdpGetUiMode();
			if (nUImode == 3) {
				Log.I("If UImode is XDM_UI_MODE_MANDATORY_FOTA, no pop-up ...");

			} else if (nUImode == 1) {
				XDMServiceHandler.xdmSendMessageDmHandler(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_CONNECT_FAIL);
			}

			XDBFumoAdp.xdbSetFUMOInitiatedType(0);
			XUINotificationManager.getInstance().xuiNotificationCancelAll();
			break;

		case XUI_DL_DM_WIFI_DISCONNECTED_CONFIRM:
			Log.I("XUI_DL_DM_WIFI_DISCONNECTED_CONFIRM ["+DlUIEvent.ordinal()+"]");
			XDMServiceHandler.xdmSendMessageDmHandler(XDMDialogInterface.DIALOG.XUI_DIALOG_DL_DM_WIFI_DISCONNECTED_CONFIRM);
			break;

		case  XUI_DL_DOWNLOAD_YES_NO:
			Log.I("XUI_DL_DOWNLOAD_YES_NO ["+DlUIEvent.ordinal()+"]");

			// This decides between asking the user and going straight to the memory check. With
			// optional cancel and optional update both true and initiated type 2, a user-cancel
			// event is sent. If instead there is no update report and optional update is true, the
			// start-confirm event is raised. With an update report, notification event 4, or
			// initiated type 1 or 2, confirmation is skipped only when WiFi is connected and
			// auto-download is on. Example: type 1, no optional update, WiFi up, flag set gives
			// xfotaDownloadMemoryCheck(1).
			if( (XDBFumoAdp.xdbGetFUMOOptionalCancel() == true) && 
				(XDBFumoAdp.xdbGetFUMOOptionalUpdate() == true) && 
				(XDBFumoAdp.xdbGetFUMOInitiatedType() == 2) ) {

				// Check Polling ( ignored case )
				Log.I("Polling ignored due to user cancel");
				XDMMsg.xdmSendMessage(XEventInterface.XEVENT.XEVENT_DL_USER_CANCEL_DOWNLOAD, null, null);
				
			} else if ( !XUIAdapter.xuiAdpGetUpdateReport() && XDBFumoAdp.xdbGetFUMOOptionalUpdate()) {
				XDMEvent.XDMSetEvent(null, XUIEventInterface.DL_UIEVENT.XUI_DL_DOWNLOAD_START_CONFIRM);

			} else if (XUIAdapter.xuiAdpGetUpdateReport() || XDB.xdbGetNotiEvent() == 4
					|| XDBFumoAdp.xdbGetFUMOInitiatedType() ==  2
					|| XDBFumoAdp.xdbGetFUMOInitiatedType() ==  1) {
				if (!Network.isWiFiNetworkConnected(XDMDmUtils.getContext())) {
					XDMEvent.XDMSetEvent(null, XUIEventInterface.DL_UIEVENT.XUI_DL_DOWNLOAD_START_CONFIRM);
				} else if (Network.isWiFiNetworkConnected(XDMDmUtils.getContext()) && !XDB.xdbGetWifiAutoDownloadFlag()) {
					XDMEvent.XDMSetEvent(null, XUIEventInterface.DL_UIEVENT.XUI_DL_DOWNLOAD_START_CONFIRM);
				} else {
					XFOTADl.xfotaDownloadMemoryCheck(1);
				}
			} else {
				XFOTADl.xfotaDownloadMemoryCheck(1);
			}
			break;

		case XUI_DL_DOWNLOAD_IN_PROGRESS:
			Log.I("XUI_DL_DOWNLOAD_IN_PROGRESS ["+DlUIEvent.ordinal()+"]");
			// The progress model total is refreshed from the stored object size on every such
			// event, in any UI mode; only forwarding depends on mode 1 and the idle-screen check.
			XUIProgressModel.getInstance().setTotalDeltaSize(XDBFumoAdp.xdbGetObjectSizeFUMO());
			
			if ( XUIAdapter.xuiAdpGetUiMode() == 1 ) {
				if ( XDMCommonUtils.xdmCheckIdleScreen() ) {
					XDMServiceHandler.xdmSendMessageDmHandler(XUIEventInterface.DL_UIEVENT.XUI_DL_DOWNLOAD_IN_PROGRESS);
				}
			}
			break;

		case XUI_DL_COPY_IN_PROGRESS:
			Log.I("XUI_DL_COPY_IN_PROGRESS ["+DlUIEvent.ordinal()+"]");
			
			// Notifications are cleared first. In mode 1 the copy progress is forwarded when
			// xdmCheckIdleScreen is true; otherwise the progress activity is finished.
			XUINotificationManager.getInstance().xuiNotificationCancelAll();
			
			XUIProgressModel.getInstance().setTotalDeltaSize(XDBFumoAdp.xdbGetObjectSizeFUMO());
			
			if (XUIAdapter.xuiAdpGetUiMode() == 1) {
				if ( XDMCommonUtils.xdmCheckIdleScreen() ) {
					XDMServiceHandler.xdmSendMessageDmHandler(XUIEventInterface.DL_UIEVENT.XUI_DL_COPY_IN_PROGRESS);
				} else {
					XUIProgressActivity.xuiFinish();
				}
			}
			break;
			
		case XUI_DL_DOWNLOAD_IN_COMPLETE:
			Log.I("XUI_DL_DOWNLOAD_IN_COMPLETE [" + DlUIEvent.ordinal() + "]");
			// Forwarded in every UI mode.
			XDMServiceHandler.xdmSendMessageDmHandler(XUIEventInterface.DL_UIEVENT.XUI_DL_DOWNLOAD_IN_COMPLETE);
			break;

		case XUI_DL_UPDATE_REPORT:
			Log.I("XUI_DL_UPDATE_REPORT [" + DlUIEvent.ordinal() + "]");
			// The dialog request comes first, then a DM connect event is queued on the engine's
			// message path.
			XDMServiceHandler.xdmSendMessageDmHandler(XDMDialogInterface.DIALOG.XUI_DIALOG_DL_UPDATE_REPORT);
			XDMMsg.xdmSendMessage(XEventInterface.XEVENT.XEVENT_DM_CONNECT, null, null);
			break;

		case XUI_DL_DELTACHECK_FAIL:
			Log.I("XUI_DL_DELTACHECK_FAIL [" + DlUIEvent.ordinal() + "]");
			XDMServiceHandler.xdmSendMessageDmHandler(XDMDialogInterface.DIALOG.XUI_DIALOG_DL_DELTACHECK_FAIL);
			// Unlike the update-report case, this also resets the UI mode before the DM connect
			// event is queued.
			XUIAdapter.xuiAdpSetUiMode(0);
			
			XDMMsg.xdmSendMessage(XEventInterface.XEVENT.XEVENT_DM_CONNECT, null, null);
			break;
		case XUI_DL_DELTA_OVER_SIZE_WIFI_DOWNLOAD:
			Log.I("XUI_DL_DELTA_OVER_SIZE_WIFI_DOWNLOAD [" + DlUIEvent.ordinal() + "]");
			// Same split as start-confirm: outside mode 1 only the indicator changes, with no
			// toast or dialog removal.
			if( XUIAdapter.xuiAdpGetUiMode() != 1 ) {
				XUINotificationManager.getInstance().xuiNotificationCancelAll();
				XUINotificationManager.getInstance().xuiSetIndicator(XUINotificationType.XUI_INDICATOR_DELTA_SIZE_OVER_WIFI_DOWNLOAD);
			} else {
				XDMServiceHandler.xdmSendMessageDmHandler(XDMDialogInterface.DIALOG.XUI_DIALOG_DL_DELTA_OVER_SIZE_WIFI_DOWNLOAD);
			}
			break;

		case XUI_DL_RESUME_DOWNLOAD:
			Log.I("XUI_DL_RESUME_DOWNLOAD ["+DlUIEvent.ordinal()+"]");
			// Read once before branching and used only in the WiFi branch.
			int InitType = XDBFumoAdp.xdbGetFUMOInitiatedType();
			
			// Branch order decides the resulting mode. No update report with optional update gives
			// mode 1 plus the retry event. Notification event 2 gives mode 2, but only if a
			// session starts. On WiFi, initiated type 2 gives mode 3 when a session starts; any
			// other type gives mode 1 with no event. Off WiFi gives mode 1 plus the retry event.
			// Because mode 1 is not 2, xdmDmUiEvent then shows the retry dialog.
			if (!XUIAdapter.xuiAdpGetUpdateReport() && XDBFumoAdp.xdbGetFUMOOptionalUpdate()) {
				XUIAdapter.xuiAdpSetUiMode(1);
				XDMEvent.XDMSetEvent(null, XUIEventInterface.DM_UIEVENT.XUI_DM_DOWNLOAD_FAIL_RETRY_CONFIRM);
				
			} else if (XDB.xdbGetNotiEvent() == 2) {
				if(XUIAdapter.xuiAdpStartSession()) {
					XUIAdapter.xuiAdpSetUiMode(2);
				}
			} else if ( Network.isWiFiNetworkConnected(XDMDmUtils.getContext()) ) {
				if(InitType == 2) {
					if(XUIAdapter.xuiAdpStartSession()) {
						XUIAdapter.xuiAdpSetUiMode(3);
					}
				} else {
					XUIAdapter.xuiAdpSetUiMode(1);	
				}
			} else {
				XUIAdapter.xuiAdpSetUiMode(1);
				XDMEvent.XDMSetEvent(null, XUIEventInterface.DM_UIEVENT.XUI_DM_DOWNLOAD_FAIL_RETRY_CONFIRM);
			}
			break;
			
		case XUI_DL_RESUME_COPY:
			Log.I("XUI_DL_RESUME_COPY ["+DlUIEvent.ordinal()+"]");
			// Notification event 2 starts a device-info check for the copy; otherwise initiated
			// type 1 sets mode 1 and raises the try-again event. Any other state does nothing.
			if(XDB.xdbGetNotiEvent() == 2){
				Log.I("XUI_DM_ACCESSORY_CONNECTING_CHECK_COPY");
				XTPFileTransferAdapter.FileTransferCheckDeviceInfo(XUIEventInterface.ACCESSORY_UIEVENT.XUI_DM_ACCESSORY_CONNECTING_CHECK_COPY);
				
			} else if(XDBFumoAdp.xdbGetFUMOInitiatedType() == 1){
				XUIAdapter.xuiAdpSetUiMode(1);
				XDMEvent.XDMSetEvent(null, XUIEventInterface.ACCESSORY_UIEVENT.XUI_DM_ACCESSORY_COPY_TRY_AGAIN);
			}
			break;

		case XUI_DL_DOWNLOAD_FAILED:
			Log.I("XUI_DL_DOWNLOAD_FAILED ["+DlUIEvent.ordinal()+"]");
			// The dialog appears only in mode 1. Only the initiated type is reset; the UI mode is
			// kept.
			if( XUIAdapter.xuiAdpGetUiMode() == 1 ) {
				XDMServiceHandler.xdmSendMessageDmHandler(XDMDialogInterface.DIALOG.XUI_DIALOG_DL_DOWNLOAD_FAILED);
			}
			XDBFumoAdp.xdbSetFUMOInitiatedType(0);
			break;
		case XUI_DL_UPDATE_PLEASE_WAIT:
			Log.I("XUI_DL_UPDATE_PLEASE_WAIT ["+DlUIEvent.ordinal()+"]");
			// Forwarded unconditionally.
			XDMServiceHandler.xdmSendMessageDmHandler(XDMDialogInterface.DIALOG.XUI_DIALOG_DL_UPDATE_PLEASE_WAIT);
			break;
		case XUI_DL_MEMORY_FULL:
			Log.I("XUI_DL_MEMORY_FULL ["+DlUIEvent.ordinal()+"]");
			// Status 200 (guarded by the comment below) shows nothing for notification event 2, an
			// indicator in mode 3, and the dialog otherwise. Statuses 50, 220 and 251 get the FOTA
			// indicator and the dialog; any other status gets just the dialog. Both modes are
			// reset in every branch.
			int nStatus = XDBFumoAdp.xdbGetFUMOStatus();
			Log.I("nStatus : "+nStatus);
			
			// If pushnoti copy case, The pop-up display is skipped. 
			if(nStatus == 200) {

				int nNotiEvent = XDB.xdbGetNotiEvent();
                if(nNotiEvent != 2) {
				
					if(XUIAdapter.xuiAdpGetUiMode() == 3) {
						// Set Indicator when not enough space
						XUINotificationManager.getInstance().xuiSetIndicator(XUINotificationType.XUI_INDICATOR_DM_MANDATORY_MEMORY_FULL);
					} else {
						XDMServiceHandler.xdmSendMessageDmHandler(XDMDialogInterface.DIALOG.XUI_DIALOG_DL_MEMORY_FULL);
					}
				}
			} else if(nStatus == 50 || nStatus == 220 || nStatus == 251){
				XUINotificationManager.getInstance().xuiSetIndicator(XUINotificationType.XUI_INDICATOR_FOTA_UPDATE);
				XDMServiceHandler.xdmSendMessageDmHandler(XDMDialogInterface.DIALOG.XUI_DIALOG_DL_MEMORY_FULL);
			} else {
				XDMServiceHandler.xdmSendMessageDmHandler(XDMDialogInterface.DIALOG.XUI_DIALOG_DL_MEMORY_FULL);
			}
			
			XDBFumoAdp.xdbSetFUMOInitiatedType(0);
			XUIAdapter.xuiAdpSetUiMode(0);
			break;
		case XUI_DL_UPDATE_CONFIRM:
			Log.I("XUI_DL_UPDATE_CONFIRM ["+DlUIEvent.ordinal()+"]");

			// Like start-confirm, plus the progress activity is finished and the FOTA update
			// indicator is used.
			if( XUIAdapter.xuiAdpGetUiMode() != 1 ) {
				XUIProgressActivity.xuiFinish();
				XUINotificationManager.getInstance().xuiNotificationCancelAll();
				XUINotificationManager.getInstance().xuiSetIndicator(XUINotificationType.XUI_INDICATOR_FOTA_UPDATE);
				XDMToastHandler.xdmShowToast(XDMDmUtils.getContext().getString(StringChanger.STR_ACCESSORY_SWUPDATE_TITLE), 1);
				
				XUIDialogActivity.xuiDlgRemove();
			} else {
				XDMServiceHandler.xdmSendMessageDmHandler(XUIEventInterface.DL_UIEVENT.XUI_DL_UPDATE_CONFIRM);
			}
			break;
		case XUI_DL_UPDATE_START:
			Log.I("XUI_DL_UPDATE_START ["+DlUIEvent.ordinal()+"]");
			// Forwarded unconditionally.
			XDMServiceHandler.xdmSendMessageDmHandler(XUIEventInterface.DL_UIEVENT.XUI_DL_UPDATE_START);
			break;
		// Download events without a case are ignored.
		default:
			break;
		}
	}
	 
	/**
	 * Accessory failures mostly show dialogs only when initiated type or UI mode is 1; some reset
	 * the initiated type first when the FUMO status allows.
	 */
	private void xdmAccUiEvent(int lEvent) {
		Log.I("");
		XUIEventInterface.ACCESSORY_UIEVENT AccUIEvent = XUIEventInterface.ACCESSORY_UIEVENT.valueOf(lEvent);
		
		switch(AccUIEvent) {
		case XUI_DM_ACCESSORY_COPY_TRY_AGAIN:
			Log.I("XUI_DM_ACCESSORY_COPY_TRY_AGAIN ["+AccUIEvent.ordinal()+"]");
			XDMServiceHandler.xdmSendMessageDmHandler(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_ACCESSORY_COPY_TRY_AGAIN);
			break;
		case XUI_DM_ACCESSORY_COPY_FAIL:
			Log.I("XUI_DM_ACCESSORY_COPY_FAIL ["+AccUIEvent.ordinal()+"]");
			// Either initiated type 1 or UI mode 1 is enough; nothing is reset.
			if (XDBFumoAdp.xdbGetFUMOInitiatedType() == 1 || XUIAdapter.xuiAdpGetUiMode() == 1) {
				XDMServiceHandler.xdmSendMessageDmHandler(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_ACCESSORY_COPY_FAIL);
			}
		    break;
		case XUI_DM_ACCESSORY_CONNECT_FAIL:
			Log.I("XUI_DM_ACCESSORY_CONNECT_FAIL ["+AccUIEvent.ordinal()+"]");
			// Read once for both tests. The outer test admits initiated type 1 or status 251, 220
			// or 50. The inner reset needs status 0, 200 or 230, so only the initiated-type path
			// can reset. Example: type 1, status 200 resets and shows the dialog; type 0, status
			// 50 shows it with the type unchanged.
			int nFumoStatus = XDBFumoAdp.xdbGetFUMOStatus();
			
			if (XDBFumoAdp.xdbGetFUMOInitiatedType() == 1 || nFumoStatus == 251
					|| nFumoStatus == 220 || nFumoStatus == 50) {
				if (nFumoStatus == 0 || nFumoStatus == 200 || nFumoStatus == 230) {
					XDBFumoAdp.xdbSetFUMOInitiatedType(0);
				}
				XDMServiceHandler.xdmSendMessageDmHandler(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_ACCESSORY_CONNECT_FAIL);
			}
		    break;
		case XUI_DM_ACCESSORY_UNABLE_NETWORK:
			Log.I("XUI_DM_ACCESSORY_UNABLE_NETWORK ["+AccUIEvent.ordinal()+"]");
			// The initiated type is reset only when the FUMO status is 0; the dialog appears
			// either way once the outer test passes.
			if (XDBFumoAdp.xdbGetFUMOInitiatedType() == 1 || XUIAdapter.xuiAdpGetUiMode() == 1 ) {
				if(XDBFumoAdp.xdbGetFUMOStatus() == 0) {
					XDBFumoAdp.xdbSetFUMOInitiatedType(0);
				}
				XDMServiceHandler.xdmSendMessageDmHandler(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_ACCESSORY_UNABLE_NETWORK);
			}
		    break;
		case XUI_DM_ACCESSORY_COPY_FAIL_TRY_LATER:
			Log.I("XUI_DM_ACCESSORY_COPY_FAIL_TRY_LATER ["+AccUIEvent.ordinal()+"]");
			if (XDBFumoAdp.xdbGetFUMOInitiatedType() == 1 || XUIAdapter.xuiAdpGetUiMode() == 1) {
				XDMServiceHandler.xdmSendMessageDmHandler(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_ACCESSORY_COPY_FAIL_TRY_LATER);
			}
		    break;
		case XUI_DM_ACCESSORY_CONNECTING_CHECK_DEVICE:
			Log.I("XUI_DM_ACCESSORY_CONNECTING_CHECK_DEVICE ["+AccUIEvent.ordinal()+"]");
			// Both initiated type 1 and a true idle-screen check are needed before the
			// check-device dialog is sent.
			if(XDBFumoAdp.xdbGetFUMOInitiatedType() == 1){
				if(XDMCommonUtils.xdmCheckIdleScreen()){
					XDMServiceHandler.xdmSendMessageDmHandler(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_ACCESSORY_CONNECTING_CHECK_DEVICE);
				}
			}
		    break;
		case XUI_DM_ACCESSORY_INSTALL_UPDATE_WATCH_AUTO_REBOOT:
			Log.I("XUI_DM_ACCESSORY_INSTALL_UPDATE_WATCH_AUTO_REBOOT ["+AccUIEvent.ordinal()+"]");
			// Starts the package install with no mode or state check.
			XTPFileTransferAdapter.FileTransferInstallPackage();
			break;
			
		case XUI_DM_ACCESSORY_LOW_MEMORY_DOWNLOAD_WATCH:
			Log.I("XUI_DM_ACCESSORY_LOW_MEMORY_DOWNLOAD_WATCH ["+AccUIEvent.ordinal()+"]");
			// Download and copy low-memory dialogs, and the low-battery dialog below, are gated on
			// UI mode 1. The install low-memory, install-failed and scanning dialogs are gated on
			// initiated type 1.
			if(XUIAdapter.xuiAdpGetUiMode() == 1){
				XDMServiceHandler.xdmSendMessageDmHandler(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_ACCESSORY_LOW_MEMORY_DOWNLOAD_WATCH);
			} 
			break;
		case XUI_DM_ACCESSORY_LOW_MEMORY_COPY_WATCH:
			Log.I("XUI_DM_ACCESSORY_LOW_MEMORY_COPY_WATCH ["+AccUIEvent.ordinal()+"]");
			if(XUIAdapter.xuiAdpGetUiMode() == 1){
				XDMServiceHandler.xdmSendMessageDmHandler(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_ACCESSORY_LOW_MEMORY_COPY_WATCH);
			} 
			break;
		case XUI_DM_ACCESSORY_LOW_MEMORY_INSTALL_WATCH:
			Log.I("XUI_DM_ACCESSORY_LOW_MEMORY_INSTALL_WATCH ["+AccUIEvent.ordinal()+"]");
			if(XDBFumoAdp.xdbGetFUMOInitiatedType() == 1){
				XDMServiceHandler.xdmSendMessageDmHandler(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_ACCESSORY_LOW_MEMORY_INSTALL_WATCH);
			} 
			break;

		case XUI_DM_ACCESSORY_LOW_BATTERY_WATCH:
			Log.I("XUI_DM_ACCESSORY_LOW_BATTERY_WATCH ["+AccUIEvent.ordinal()+"]");
			if(XUIAdapter.xuiAdpGetUiMode() == 1){
				XDMServiceHandler.xdmSendMessageDmHandler(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_ACCESSORY_LOW_BATTERY_WATCH);
			} 
		    break;

		case XUI_DM_ACCESSORY_INSTALL_FAILED:
			Log.I("XUI_DM_ACCESSORY_INSTALL_FAILED ["+AccUIEvent.ordinal()+"]");
			if (XDBFumoAdp.xdbGetFUMOInitiatedType() == 1){
				XDMServiceHandler.xdmSendMessageDmHandler(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_ACCESSORY_INSTALL_FAILED);
			}
		    break;

		case XUI_DM_ACCESSORY_SYSCOPE_SCANNING:
			Log.I("XUI_DM_ACCESSORY_SYSCOPE_SCANNING ["+AccUIEvent.ordinal()+"]");
			if (XDBFumoAdp.xdbGetFUMOInitiatedType() == 1){
				XDMServiceHandler.xdmSendMessageDmHandler(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_ACCESSORY_SYSCOPE_SCANNING);
			}
		    break;

		case XUI_DM_ACCESSORY_SYSCOPE_MODIFIED:
			Log.I("XUI_DM_ACCESSORY_SYSCOPE_MODIFIED ["+AccUIEvent.ordinal()+"]");
			// Same reset rule as the unable-network case, but only the initiated type gates the
			// dialog.
			if (XDBFumoAdp.xdbGetFUMOInitiatedType() == 1){
				if (XDBFumoAdp.xdbGetFUMOStatus() == 0) {
					XDBFumoAdp.xdbSetFUMOInitiatedType(0);
				}
				XDMServiceHandler.xdmSendMessageDmHandler(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_ACCESSORY_SYSCOPE_MODIFIED);
			}
		    break;

		case XUI_DM_ACCESSORY_SYSCOPE_FAILED:
			Log.I("XUI_DM_ACCESSORY_SYSCOPE_FAILED ["+AccUIEvent.ordinal()+"]");
			// Identical rule to the modified case, with the failed dialog.
			if (XDBFumoAdp.xdbGetFUMOInitiatedType() == 1){
				if (XDBFumoAdp.xdbGetFUMOStatus() == 0) {
					XDBFumoAdp.xdbSetFUMOInitiatedType(0);
				}
				XDMServiceHandler.xdmSendMessageDmHandler(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_ACCESSORY_SYSCOPE_FAILED);
			}
		    break;
		
		case XUI_DM_ACCESSORY_BLOCKED_BY_POLICY_FAILED:
			Log.I("XUI_DM_ACCESSORY_BLOCKED_BY_POLICY_FAILED ["+AccUIEvent.ordinal()+"]");
			// Notifications are cleared before the gate, so they go even when no dialog follows.
			XUINotificationManager.getInstance().xuiNotificationCancelAll();
			if (XDBFumoAdp.xdbGetFUMOInitiatedType() == 1 || XUIAdapter.xuiAdpGetUiMode() == 1) {
				XDMServiceHandler.xdmSendMessageDmHandler(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_ACCESSORY_BLOCKED_BY_POLICY_FAILED);
			}
		    break;

		// Accessory events without a case are ignored.
		default:
			break;
		}
	}
}
