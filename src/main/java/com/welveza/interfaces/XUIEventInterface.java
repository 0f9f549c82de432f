/*
 * Declares three enums of events shown to the user, split into session, download and watch groups.
 * Each enum has an int lookup, valueOf(int), next to the usual name-based valueOf(String). An
 * event that travels as its ordinal can then be turned back into its constant. Because that lookup
 * goes by position, the int each constant maps to changes whenever constants are inserted, removed
 * or reordered.
 */
package com.welveza.interfaces;

/**
 * The events the update client shows to the user: device-management session (DM), package
 * download (DL) and the watch (ACCESSORY).
 */
public interface XUIEventInterface {
    enum DM_UIEVENT {
        XUI_DM_NOT_INIT,
        XUI_CHECK_DEVICE_DIALOG_FINISH,
        XUI_DM_ABORT_BYUSER,
        XUI_DM_CONNECT_FAIL,
        XUI_DM_DOWNLOAD_FAILED_NETWORK_DISCONNECTED,
        XUI_DM_DOWNLOAD_FAILED_WIFI_DISCONNECTED,
        XUI_DM_DOWNLOAD_FAIL_RETRY_CONFIRM,
        XUI_DM_FINISH,
        XUI_DM_HTTP_INTERNAL_ERROR,
        XUI_DM_IDLE_STATE,
        XUI_DM_NOTI_BACKGROUND,
        XUI_DM_NOTI_INFORMATIVE,
        XUI_DM_NOTI_INTERACTIVE,
        XUI_DM_NOTI_NOT_SPECIFIED,
        XUI_DM_RECV_FAIL,
        XUI_DM_SEND_FAIL,
        XUI_DM_SYNC_ERROR,
        XUI_DM_WIFI_DISCONNECTED,
        XUI_ROAMING_WIFI_DISCONNECTED;

        /**
         * The constant with this ordinal; null when there is none.
         */
        public static DM_UIEVENT valueOf(int ordinal) {
            // values() returns a fresh copy of the constant array on each call, so it is built
            // twice here. With nineteen constants, 18 gives XUI_ROAMING_WIFI_DISCONNECTED. The
            // bounds check turns -1 or 19 into null rather than an ArrayIndexOutOfBoundsException.
            return (ordinal >= 0 && ordinal < values().length) ? values()[ordinal] : null;
        }
    }

    enum DL_UIEVENT {
        XUI_DL_CONNECT_FAIL,
        XUI_DL_COPY_IN_PROGRESS,
        XUI_DL_DELTACHECK_FAIL,
        XUI_DL_DELTA_OVER_SIZE_WIFI_DOWNLOAD,
        XUI_DL_DM_WIFI_DISCONNECTED_CONFIRM,
        XUI_DL_DOWNLOAD_FAILED,
        XUI_DL_DOWNLOAD_IN_COMPLETE,
        XUI_DL_DOWNLOAD_IN_PROGRESS,
        XUI_DL_DOWNLOAD_START_CONFIRM,
        XUI_DL_DOWNLOAD_WIFISETTING_COMFIRM,
        XUI_DL_DOWNLOAD_YES_NO,
        XUI_DL_MEMORY_FULL,
        XUI_DL_RESUME_COPY,
        XUI_DL_RESUME_DOWNLOAD,
        XUI_DL_UPDATE_CONFIRM,
        XUI_DL_UPDATE_PLEASE_WAIT,
        XUI_DL_UPDATE_REPORT,
        XUI_DL_UPDATE_START;

        /**
         * The constant with this ordinal; null when there is none.
         */
        public static DL_UIEVENT valueOf(int ordinal) {
            // With eighteen constants, 0 gives XUI_DL_CONNECT_FAIL and 17 gives
            // XUI_DL_UPDATE_START, while 18 or any negative number gives null.
            return (ordinal >= 0 && ordinal < values().length) ? values()[ordinal] : null;
        }
    }

    enum ACCESSORY_UIEVENT {
        XUI_DM_ACCESSORY_BLOCKED_BY_POLICY_FAILED,
        XUI_DM_ACCESSORY_CONNECTING_CHECK_COPY,
        XUI_DM_ACCESSORY_CONNECTING_CHECK_DEVICE,
        XUI_DM_ACCESSORY_CONNECTING_CHECK_INSTALL,
        XUI_DM_ACCESSORY_CONNECT_FAIL,
        XUI_DM_ACCESSORY_COPY_FAIL,
        XUI_DM_ACCESSORY_COPY_FAIL_TRY_LATER,
        XUI_DM_ACCESSORY_COPY_TRY_AGAIN,
        XUI_DM_ACCESSORY_INSTALL_FAILED,
        XUI_DM_ACCESSORY_INSTALL_UPDATE_WATCH_AUTO_REBOOT,
        XUI_DM_ACCESSORY_LOW_BATTERY_WATCH,
        XUI_DM_ACCESSORY_LOW_MEMORY_COPY_WATCH,
        XUI_DM_ACCESSORY_LOW_MEMORY_DOWNLOAD_WATCH,
        XUI_DM_ACCESSORY_LOW_MEMORY_INSTALL_WATCH,
        XUI_DM_ACCESSORY_SYSCOPE_FAILED,
        XUI_DM_ACCESSORY_SYSCOPE_MODIFIED,
        XUI_DM_ACCESSORY_SYSCOPE_SCANNING,
        XUI_DM_ACCESSORY_UNABLE_NETWORK;

        /**
         * The constant with this ordinal; null when there is none.
         */
        public static ACCESSORY_UIEVENT valueOf(int ordinal) {
            // The same bounds rule applies over eighteen constants: 17 gives
            // XUI_DM_ACCESSORY_UNABLE_NETWORK and 18 gives null.
            return (ordinal >= 0 && ordinal < values().length) ? values()[ordinal] : null;
        }
    }
}
