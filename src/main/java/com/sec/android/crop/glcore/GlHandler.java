/*
 * Posts and removes message commands on the root view's queue, tagging each GlCmd with this
 * handler as mThis. sendMessageDelayed stores msgType in mParm1 and sets a deadline of current
 * uptime plus msec; for example, uptime 10000 with msec 500 gives 10500.
 */
package com.sec.android.crop.glcore;

import android.os.SystemClock;

class GlHandler {
    private GlRootView mRootView;

    GlHandler(GlRootView rootView) {
        this.mRootView = null;
        this.mRootView = rootView;
    }

    /**
     * Builds a lookup command carrying only the message id and this owner, with all parameters 0.
     */
    void removeMessage(int msg) {
        GlCmd cmd = new GlCmd(msg, 0, 0, 0);
        cmd.mThis = this;
        this.mRootView.removeCommand(cmd);
    }

    void sendMessageDelayed(int msg, int msgType, int parm2, int parm3, long msec) {
        GlCmd cmd = new GlCmd(msg, msgType, parm2, parm3, SystemClock.uptimeMillis() + msec);
        cmd.mCmdType = GlCmd.CMD_TYPE_MESSSAGE;
        cmd.mThis = this;
        this.mRootView.setCommand(cmd);
    }

    public void onMessage(int msgId, Object obj, int msgType, int parm2, int parm3) {
    }
}
