/*
 * Callback contract for a listener: readiness, getting and setting a sending-user-data socket
 * string, and a preference toggle.
 */
package com.samsung.android.hostmanager.service.samsungaccount;

public interface ISamsungAccountListener {
    void onSAReady();
    String onGetSendingUserDataSocket();
    void onSetSendingUserDataSocket(String str, boolean needReboot);
    void onSetScsPreference(boolean enable);
}
