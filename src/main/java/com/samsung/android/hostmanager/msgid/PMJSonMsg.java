/*
 * Integer message identifiers grouped in one interface: a consecutive block from 1981 to 1989 for
 * install, connection, file transfer and storage events, plus two codes in the 9000 range.
 */
package com.samsung.android.hostmanager.msgid;

public interface PMJSonMsg {

    public static final int MESSAGE_BAPP_INSTALL_RESULT = 1981;
    public static final int MESSAGE_BAPP_INSTALLING_STATE = 1982;
    public static final int MESSAGE_BAPP_CONNECTED_STATE = 1983;
    public static final int MESSAGE_FILE_TRANSFER_ID = 1984;
    public static final int MESSAGE_FILE_TRANSFER_COMPLETE = 1985;
    public static final int MESSAGE_CREATE_INSTALL_STATE_OBJECT = 1986;
    public static final int MESSAGE_SET_PACKAGE_NAME_WGT_ONLY = 1987;
    public static final int MESSAGE_SET_FILE_PATH = 1988;
    public static final int MESSAGE_BAPP_GEAR_STORAGE_RESULT = 1989;
    /**
     * These two codes differ only in the page they name, so a receiver can route the same
     * installed-or-uninstalled reply to either page by its number.
     */
    public static final int JSON_MESSAGE_INSTALLED_OR_UNINSTALL_APP_RES_FOR_MAINPAGE = 9001;
    public static final int JSON_MESSAGE_INSTALLED_OR_UNINSTALL_APP_RES_FOR_APPPAGE = 9002;

}
