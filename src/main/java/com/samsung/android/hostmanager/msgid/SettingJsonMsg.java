/*
 * Integer message identifiers from 9900 to 9904 for setting changes, full-setting UI update
 * requests and restriction notices, grouped in one interface.
 */
package com.samsung.android.hostmanager.msgid;

public interface SettingJsonMsg {
    public static final int JSON_MESSAGE_CHANGED_SETTING_VALUE_FROM_WEARABLE = 9900;
    public static final int JSON_MESSAGE_SEND_FULLSETTING_UI_UPDATE_REQUEST_FROM_WEARABLE = 9901;
    public static final int JSON_MESSAGE_CANNOT_PLAY_DURING_CALL = 9902;
    public static final int JSON_MESSAGE_RESTRICTED_MENU_FOR_KNOX_POLICY = 9903;
    public static final int JSON_MESSAGE_QUICK_SETTING_CHANGED = 9904;
}
