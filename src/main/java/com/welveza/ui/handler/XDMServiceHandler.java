/*
 * Turns a UI event from any thread into what the user sees. xdmSendMessageDmHandler wraps the
 * event in a message for a main-looper handler, and show then picks the page to start, the dialog
 * to show or remove, or the toast to raise. Pages start through start, which adds the progress
 * mode extra only when it is nonzero.
 */
package com.welveza.ui.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sec.android.fotaprovider.R;
import com.sec.android.fotaprovider.common.Log;
import com.welveza.XDMDmUtils;
import com.welveza.interfaces.XDMDialogInterface;
import com.welveza.interfaces.XUIEventInterface;
import com.welveza.ui.XUIDialogActivity;
import com.welveza.ui.downloadconfirm.XUIDownloadConfirmActivity;
import com.welveza.ui.installconfirm.XUIInstallConfirmActivity;
import com.welveza.ui.progress.XUIProgressActivity;

/**
 * Puts the page, dialog or toast of a UI event in front, on the main thread.
 */
public class XDMServiceHandler {
    /**
     * The handler is bound to the main looper, so show and the activity and dialog calls it makes
     * run on the UI thread, whatever thread posted the event.
     */
    private static final Handler g_hMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            show(msg.obj);
        }
    };

    public static void xdmSendMessageDmHandler(Object event) {
        // The what code is always 0, and the event rides in obj, which handleMessage passes on
        // unchanged.
        g_hMainHandler.sendMessage(g_hMainHandler.obtainMessage(0, event));
    }

    private static void start(Class<?> page, int progressMode) {
        Context context = XDMDmUtils.getContext();
        Intent intent = new Intent(context, page);
        // Lets the page start from a context that is not an activity, which Android otherwise
        // refuses.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (progressMode != 0) {
            intent.putExtra(XUIProgressActivity.EXTRA_PROGRESS_MODE, progressMode);
        }
        context.startActivity(intent);
    }

    private static void show(Object event) {
        Log.I("show: " + event);
        // This check comes before the general DIALOG branch, so this event removes the dialog
        // instead of reaching xuiShowDialog.
        if (event == XDMDialogInterface.DIALOG.XUI_DIALOG_DM_DIALOG_FINISH) {
            XUIDialogActivity.xuiDlgRemove();
        } else if (event instanceof XDMDialogInterface.DIALOG) {
            XUIDialogActivity.xuiShowDialog((XDMDialogInterface.DIALOG) event);
        } else if (event == XUIEventInterface.DL_UIEVENT.XUI_DL_DOWNLOAD_START_CONFIRM) {
            start(XUIDownloadConfirmActivity.class, 0);
        } else if (event == XUIEventInterface.DL_UIEVENT.XUI_DL_UPDATE_CONFIRM
                || event == XUIEventInterface.DL_UIEVENT.XUI_DL_UPDATE_START) {
            start(XUIInstallConfirmActivity.class, 0);
        } else if (event == XUIEventInterface.DL_UIEVENT.XUI_DL_DOWNLOAD_IN_PROGRESS) {
            // Mode 1 opens the progress page for the download, and mode 2 below opens it for the
            // copy to the watch; the page reads the mode from its intent extra.
            start(XUIProgressActivity.class, 1);
        } else if (event == XUIEventInterface.DL_UIEVENT.XUI_DL_COPY_IN_PROGRESS) {
            start(XUIProgressActivity.class, 2);
        } else if (event == XUIEventInterface.DL_UIEVENT.XUI_DL_DOWNLOAD_IN_COMPLETE) {
            XUIProgressActivity.xuiFinish();
        } else if (event == XUIEventInterface.DM_UIEVENT.XUI_CHECK_DEVICE_DIALOG_FINISH) {
            XUIDialogActivity.xuiDlgRemove();
        } else if (event == XUIEventInterface.DM_UIEVENT.XUI_DM_NOT_INIT) {
            XDMToastHandler.xdmShowToast(XDMDmUtils.getContext().getString(R.string.STR_COMMON_PLEASE_WAIT), 0);
        } else if (event == XUIEventInterface.DM_UIEVENT.XUI_ROAMING_WIFI_DISCONNECTED) {
            XDMToastHandler.xdmShowToast(XDMDmUtils.getContext().getString(R.string.STR_ROAMING_WIFI_DISCONNECTED), 1);
        } else {
            // Events with no case of their own are only logged.
            Log.I("no page for " + event);
        }
    }
}
