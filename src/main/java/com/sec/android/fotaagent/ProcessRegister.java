package com.sec.android.fotaagent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sec.android.fotaprovider.common.Log;
import com.welveza.db.file.XDBRegister;
import com.welveza.db.file.XDBRegisterInfo;
import com.welveza.eng.core.XDMMsg;
import com.welveza.interfaces.XEventInterface;

/**
 * The device's registration with the update server.
 */
public class ProcessRegister {
    /**
     * The push token changed: the new one is kept as the device's push id and a session tells the
     * server.
     */
    public void updatePushId() {
        XDBRegisterInfo info = XDBRegister.xdbRegisterGetInfo();
        if (info == null) {
            Log.W("no registration");
            return;
        }
        String pushId;
        try {
            pushId = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            Log.W("push token not available: " + e);
            return;
        }
        if (pushId == null || pushId.equals(info.m_szPushId)) {
            Log.I("push id unchanged");
            return;
        }
        info.m_szPushId = pushId;
        XDBRegister.xdbRegisterSetInfo(info);
        XDMMsg.xdmSendMessage(XEventInterface.XEVENT.XEVENT_DM_CONNECT, null, null);
    }
}
