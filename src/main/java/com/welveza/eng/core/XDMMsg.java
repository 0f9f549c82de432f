package com.welveza.eng.core;

import android.os.Handler;

import com.sec.android.fotaprovider.common.Log;
import com.welveza.agent.XDMUITask;

/**
 * The message bus of the update client: events for the device-management task and for the UI
 * task. The device-management task puts its handler here when it starts, the UI task's is
 * XDMUITask.g_hDmUiTask; an event sent while its task is not running is logged and dropped.
 */
public class XDMMsg {
    public static volatile Handler g_hDmTask = null;

    /**
     * One event: its type (an XEVENT or a UI event enum) and two optional parameters.
     */
    public static class XDMMsgItem {
        public Object type;
        public Object param1;
        public Object param2;

        XDMMsgItem(Object type, Object param1, Object param2) {
            this.type = type;
            this.param1 = param1;
            this.param2 = param2;
        }
    }

    private static void post(Handler handler, Object type, Object param1, Object param2) {
        if (handler == null) {
            Log.W("task not running, event dropped: " + type);
            return;
        }
        handler.sendMessage(handler.obtainMessage(0, new XDMMsgItem(type, param1, param2)));
    }

    public static void xdmSendMessage(Object type, Object param1, Object param2) {
        Log.I("event: " + type);
        post(g_hDmTask, type, param1, param2);
    }

    public static void xdmSendUIMessage(Object type, Object param1, Object param2) {
        Log.I("ui event: " + type);
        post(XDMUITask.g_hDmUiTask, type, param1, param2);
    }
}
