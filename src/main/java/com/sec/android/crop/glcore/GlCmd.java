/*
 * Plain record for a command queued on the root view: command id, type, three integer parameters,
 * an optional object, an expiry time, and the posting object in mThis. The constructors differ
 * only in also setting expTime or parmObj; fields they do not take stay null or 0, and mValid
 * starts true. None sets mCmdType or mThis, so mCmdType stays 0, the CMD_TYPE_SYS value, unless a
 * caller such as GlHandler changes it.
 */
package com.sec.android.crop.glcore;

class GlCmd {
    static int CMD_TYPE_LAYER;
    static int CMD_TYPE_MESSSAGE;
    static int CMD_TYPE_OBJ;
    static int CMD_TYPE_SYS;
    int mCmd;
    int mCmdType;
    /**
     * Absolute SystemClock.uptimeMillis() deadline when set by GlHandler; 0 otherwise.
     */
    long mExpTime;
    Object mParmObj;
    int mParm1;
    int mParm2;
    int mParm3;
    Object mThis;
    boolean mValid;

    static {
        CMD_TYPE_SYS = 0;
        CMD_TYPE_LAYER = 1;
        CMD_TYPE_OBJ = 3;
        CMD_TYPE_MESSSAGE = 4;
    }

    GlCmd(int cmd, int parm1, int parm2, int parm3) {
        this.mParmObj = null;
        this.mExpTime = 0;
        this.mValid = true;
        this.mCmd = cmd;
        this.mParm1 = parm1;
        this.mParm2 = parm2;
        this.mParm3 = parm3;
    }

    GlCmd(int cmd, int parm1, int parm2, int parm3, long expTime) {
        this.mParmObj = null;
        this.mExpTime = 0;
        this.mValid = true;
        this.mCmd = cmd;
        this.mParm1 = parm1;
        this.mParm2 = parm2;
        this.mParm3 = parm3;
        this.mExpTime = expTime;
    }

    GlCmd(int cmd, int parm1, int parm2, int parm3, Object parmObj) {
        this.mParmObj = null;
        this.mExpTime = 0;
        this.mValid = true;
        this.mCmd = cmd;
        this.mParmObj = parmObj;
        this.mParm1 = parm1;
        this.mParm2 = parm2;
        this.mParm3 = parm3;
    }
}
