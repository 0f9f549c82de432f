package com.sec.android.fotaprovider.appstate;

import com.welveza.db.file.XDBRegister;
import com.welveza.db.file.XDBRegisterInfo;

public class FotaProviderState {
    /**
     * True once the watch has been registered with the device-management server and the register
     * row says so.
     */
    public static boolean isDeviceRegisteredDB() {
        XDBRegisterInfo info = XDBRegister.xdbRegisterGetInfo();
        return info != null && info.bRegistered;
    }
}
