/*
 * Defines the integer codes for connection-manager commands and for the events reported back, as
 * constants with no behaviour. Commands use two ranges: small decimals from 17 to 40 and hex
 * values from 0x111 to 0x118. Events and the two MSG_ codes start at 0x211. CMD_UNKNOWN and
 * EVENT_UNKNOWN share 0; no other two constants hold the same value, so any nonzero code maps to
 * exactly one constant.
 */
package com.samsung.android.hostmanager.connectionmanager.iface.message;

public class CMCommand {
    /**
     * Zero is also EVENT_UNKNOWN's value, so a 0 alone cannot say whether an unknown command or an
     * unknown event was meant.
     */
    public static final int CMD_UNKNOWN = 0;

    public static final int CMD_START_SCAN = 17;
    public static final int CMD_STOP_SCAN = 18;
    public static final int CMD_PAIRING = 19;
    public static final int CMD_UNPAIRING = 20;
    public static final int CMD_CONNECT = 21;
    public static final int CMD_DISCONNECT = 22;
    public static final int CMD_AUTO_CONNECT = 23;
    public static final int CMD_RECONNECT = 24;

    public static final int CMD_CONNECTALL = 25;

    /**
     * The query and control codes are hex; 0x111 is 273 in decimal, well clear of the decimal
     * command codes 17 to 40.
     */
    public static final int CMD_GET_LINK_FEATURE = 0x111;
    public static final int CMD_GET_SERVICE_STATE = 0x112;
    public static final int CMD_GET_BONDED_DEVICES = 0x113;
    public static final int CMD_GET_UNBONDED_DEVICES = 0x114;
    public static final int CMD_GET_CONNECTED_DEVICES = 0x115;

    public static final int CMD_SCS_PREFERENCE = 0x117;

    /**
     * Declared after 0x117 but numbered 0x116, since values here do not follow source order; check
     * the numbers themselves before adding a code to this block.
     */
    public static final int CMD_SHUTDOWN = 0x116;

    /**
     * Get the device address of Accessory Connectivity.
     */
    public static final int CMD_GET_AC_DEVICE_ADDR = 0x118;

    /**
     * Decimal 32, which leaves the values 26 to 31 unused between CMD_CONNECTALL and this code.
     */
    public static final int CMD_DISCONNECTALL = 32;

    public static final int CMD_FIND_PEER = 33;
    public static final int CMD_FEATURE_EXCHANGE = 34;
    public static final int CMD_MANUAL_DISCONNECT = 35;
    public static final int CMD_CANCEL = 36;
    public static final int CMD_BT_SHUTDOWN = 37;

    public static final int CMD_SCS_SETACCOUNT = 38;

    /**
     * simulate auto connection mode to manual.
     */
    public static final int CMD_SET_AUTO_CONNECT_MODE = 39;

    /**
     * simulate
     */
    public static final int CMD_SET_AUTO_SWITCH_OFF_ON = 40;

    public static final int EVENT_UNKNOWN = 0;

    // EVENT
    public static final int EVENT_DEVICE_ADDED = 0x211;
    public static final int EVENT_SCAN_FINISHED = 0x212;
    public static final int EVENT_LINK_STATE_CHANGED = 0x213;
    public static final int EVENT_SERVICE_STATE_CHANGED = 0x215;
    public static final int EVENT_BOND_STATE_CHANGED = 0x216;
    public static final int EVENT_PAIRING_REQUESTED = 0x217;
    public static final int EVENT_MSG_WAIT_FOR_CM_GATTSERVICE_BINDING = 0x218;
    public static final int EVENT_BTADAPTER_ACTION_STATE_CHANGED = 0x219;
    public static final int EVENT_BTADAPTER_ACTION_CONNECTION_STATE_CHANGED = 0x220;
    public static final int EVENT_GATT_ACTION_CONNECTION_STATE_CHANGED = 0x221;
    public static final int EVENT_MSG_ACCESSORY_ERROR = 0x223;
    /**
     * 0x222 is declared after 0x223, and 0x214 is unused in this run of event codes.
     */
    public static final int EVENT_RSSI_RECEIVED = 0x222;
    public static final int EVENT_SAP_AGENT_ERROR = 0x224;
    public static final int EVENT_SERVICE_UUID_FETCHED = 0x225;

    /* notify alert for continuous rssi events */
    public static final int EVENT_RSSI_OUT_OF_RANGE_ALERT = 0x226;
    public static final int EVENT_RSSI_IN_RANGE_ALERT = 0x227;

    public static final int EVENT_CHANGE_RSSI = 0x228;
    public  static final int EVENT_CM_SERVICE_STATE = 0x229;
    /**
     * Prefixed MSG_ yet numbered inside the 0x240 block beside the Wi-Fi P2P events, as is
     * MSG_SET_AUTO_SWITCH_STATUS at 0x245.
     */
    public static final int MSG_SET_MANUAL_AUTO_LOCK_RSSI = 0x244;

    public static final int EVENT_WIFIP2P_ENABLED = 0x240;
    public static final int EVENT_WIFIP2P_DISABLED = 0x241;
    public static final int EVENT_WIFIP2P_CONNECTION_ERROR = 0x242;
    public static final int EVENT_WIFIP2P_CONNECTION_STATE_CHANGED = 0x243;
    public static final int MSG_SET_AUTO_SWITCH_STATUS = 0x245;

    public static final int EVENT_CONNECTIVITY_ACTION_STATE_CHANGED = 0x230;

    /**
     * Shutdown and user-unlock use their own 0x300 range, above every other code here.
     */
    public static final int EVENT_SHUTDOWN = 0x300;
    public static final int EVENT_USER_UNLOCKED = 0x301;
}
