/*
 * Declares the compile-time values that the notification code shares: package and component names,
 * intent actions, extra and Bundle keys, permission strings, and integer codes for message types,
 * task types, protocol versions, attribute types and statuses. The values are grouped into static
 * nested classes, and no class holds state or needs methods called in any order. Several nested
 * classes offer a static toString(int) that maps a code back to its constant name and returns
 * "UNKNOWN" for any value without a case. The header position and size constants describe one
 * packet layout, so their numbers must stay consistent with each other.
 */
package com.samsung.accessory.goproviders.sanotificationservice.define;

/**
 * Holds only public static final fields and static helpers, so it is used without an instance.
 * Each int, and each String set from a constant expression, is inlined by the compiler into the
 * classes that read it. Changing a value therefore needs every reading class to be recompiled, or
 * they keep the old value.
 */
public class Constants {

    // Below is used for Notification Packaging Name
    public static final String PACKAGE_NAME = "com.samsung.android.gearpplugin";
    
    /**
     * Follows the "package/class" form that ComponentName.flattenToString produces and
     * ComponentName.unflattenFromString accepts. The part before the slash comes from
     * PACKAGE_NAME, so changing that constant changes this one too. The concatenation is still a
     * constant expression and is inlined like a literal.
     */
    public static final String NOTIFICATION_LISTENER_NAME = PACKAGE_NAME + "/com.samsung.accessory.goproviders.sanotificationservice.eventhandler.NotificationListener";
    /**
     * Holds the same text as the platform's Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS action,
     * written here as a literal string instead of a reference to that field.
     */
    public static final String NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
    
    /**
     * A permission name. Both the side that declares or enforces it and the side that requests it
     * compare the full string exactly, so any edit must be made everywhere it is used.
     */
    public final static String TRANSPORTING_NOTIFICATION_ITEM_PERM = "com.samsung.accessory.permission.TRANSPORTING_NOTIFICATION_ITEM";
    
    public final static String AUTHOTRITY = "com.samsung.accessory.goproviders.sanotificationservice.rich_notification.GearP";
    
    public final static int DEFAULT_APP_ID = 9999;
    
    // Low Battery Configuration
    public final static String STR_LOW_BATTERY = "low_battery";
    
    // Maximum Image Cache Period in Days - 7 Days
    public final static int MAX_IMAGE_CACHE_DAYS = 7;
    
    /**
     * 0x7FFF is 32767, the same as Short.MAX_VALUE. Its low 15 bits are all set, so it can also be
     * used as a mask.
     */
    public final static int MEMDB_SEQUENCE_NUMBER_RANGE = 0x7FFF;
    
    /**
     * 0x38001 is 229377 in decimal. Unlike MEMDB_SEQUENCE_NUMBER_RANGE, it is not one less than a
     * power of two, so it cannot act as a bit mask the way 0x7FFF can.
     */
    public final static int B3_SEQUENCE_NUMBER_RANGE = 0x38001;
    
    // the max number of notification
    public final static int MAX_NUMBER_OF_NOTI = 1000;
    
    // the max number of allowed actions for gm app
    public final static int MAX_ALLOWED_ACTION_NUMBER = 3;
    
    //==========================
    // Common exception packages
    public static class ExceptionPackage {
        // A list of Samsung dcm app package name
        public static final String DCM_PROVIDER_PACKAGENAME[] = {
            "com.sec.android.app.saareamailprovider",
            "com.sec.android.app.saspmodemailerprovider"
        };
        /**
         * Has the same text as BundleFields.NOTI_PACKAGE_NAME, so a value stored under either
         * constant can be read back with the other.
         */
        public static final String EXTRA_PACKAGENAME = "NOTIFICATION_PACKAGE_NAME";
        /**
         * Kept as its own field, outside DCM_PROVIDER_PACKAGENAME, so code that loops over that
         * array never meets this package name.
         */
        public static final String DIRECTBOOT_MESSAGE_NOTIFICATION = "com.android.phone";
    }
    
    //========================
    // Below is used for rich notification broadcast
    
    public static class RichNotiConstants {
        /**
         * Intent extra keys that share the "notification.sdk." prefix. Sender and receiver must
         * use the exact same strings. With Intent getters such as getStringExtra, a key that is
         * absent gives null or the supplied default, not an error.
         */
        public static final String EXTRA_MESSAGE = "notification.sdk.message";
        public static final String EXTRA_UUID = "notification.sdk.uuid";
        public static final String EXTRA_ACTION_TYPE = "notification.sdk.actiontype";
        public static final String EXTRA_PACKAGENAME = "notification.sdk.packagename";
        
        public static final String EXTRA_RICH_NOTIFICATION_IS_CONNECTED = "isConnected";
        
        /**
         * Broadcast action strings. An IntentFilter matches an action only by its whole, exact
         * string, and these two use different prefixes, so neither can be built from the other.
         */
        public static final String ACTION_RICH_NOTIFICATION_BACKWARD = "com.samsung.notifications.rich.ACTION_RICH_NOTIFICATION_BACKWARD";
        
        public static final String ACTION_RICH_NOTIFICATION_DEVICE_STATE_CHANGED = "com.samsung.wmanager.rich_notification.DEVICE_STATE_CHANGED";
    }

    //========================
    // Below is used for ListenerService 
    public static class ListenerMessageTypes
    {
        /**
         * Message codes 0, 1, 3, 4, 5 and 6. The value 2 is not assigned, so a new code can use it
         * without colliding with an existing one.
         */
        public static final int MSG_OBJECT_REF = 0;
        
        public static final int MSG_NOTIFICATION_43_FORWARD = 1;
        
        public static final int MSG_NOTIFICATION_SYNC = 3;
        
        public static final int MSG_NLS_STARTED = 4;
        
        public static final int MSG_MAKE_ALERT_FOR_BLOCKED_APP = 5;
        
        public static final int MSG_FINISH_HANDLE_ACTIVE_NOTIFICATIONS = 6;
    };
    
    //========================
    // Below is used for image resolution
    public static class IMAGE_RESOLUTION
    {
        /**
         * Only a width is defined for this resolution. Unlike ICON_RESOLUTION, there is no
         * matching height constant.
         */
        public final static int B3_IMAGE_WIDTH = 360;
    };
    
    // Below is used for image resolution
    public static class ICON_RESOLUTION
    {
        /**
         * Both B1 and B3 icons are square (78 x 78 and 144 x 144). Scaling a B1 icon to B3 size
         * uses the same factor on each axis: 144 / 78, about 1.85.
         */
        public final static int B1_ICON_WIDTH = 78;
        public final static int B1_ICON_HEIGHT = 78;
        
        
        public final static int B3_ICON_WIDTH = 144;
        public final static int B3_ICON_HEIGHT = 144;
    };
    
    // Below is used for Scheduler Task
    public static class SchedulerTaskType
    {
        /**
         * Task codes 0 to 14 run without a gap, and then 16 to 31 follow. The value 15 is
         * unassigned, and 16, 17 and 18 are declared out of order. Check the numbers, not the
         * order in the source, before adding a code, or two tasks may share a value.
         */
        public final static int SEND_NOTI = 0;
        public final static int SEND_SYNC = 1;
        public final static int RECV_SYNC = 2;
        public final static int SEND_PENDING = 3;
        public final static int RECV_PENDING_SYNC_LIST = 4;
        public final static int RECV_ALL_SYNC = 5;
        public final static int PARSE_AND_FORWARD = 6;
        public final static int SEND_ADDI_REQ = 7;
        public final static int SEND_APP_DATA = 8;
        public final static int ACTION_REQ = 9;
        public final static int FORWARD_SYNC = 10;
        public final static int FORWARD_ALERT_NOTI = 11;
        public final static int FORWARD_RICH_NOTI = 12;
        public final static int HANDLE_SAP_CONNECTION = 13;
        public final static int FORWARD_ALERT_SYNC = 14;
        /**
         * Declared before SEND_ONCREATE_TIME (17) and SEND_ACK (16), even though its value, 18, is
         * larger than both.
         */
        public final static int BLOCK_APP_REQ = 18;
        
        public final static int SEND_ONCREATE_TIME = 17;
        public final static int SEND_ACK = 16;
        
        public final static int SEND_PENDING_SYNC = 19;

        /**
         * The eight codes from 20 to 27 come in request/response pairs in which each response is
         * its request plus one: 20 to 21, 22 to 23, 24 to 25 and 26 to 27.
         */
        public final static int GEAR_APP_BLOCK_REQ_FROM_GM = 20;
        public final static int GEAR_APP_BLOCK_RES_FROM_GM = 21;
        public final static int GEAR_APP_UNBLOCK_REQ_FROM_GM = 22;
        public final static int GEAR_APP_UNBLOCK_RES_FROM_GM = 23;
        public final static int GEAR_APP_BLOCK_REQ_FROM_GEAR = 24;
        public final static int GEAR_APP_BLOCK_RES_FROM_GEAR = 25;
        public final static int GEAR_APP_UNBLOCK_REQ_FROM_GEAR = 26;
        public final static int GEAR_APP_UNBLOCK_RES_FROM_GEAR = 27;
        
        /**
         * Continues the run after GEAR_APP_UNBLOCK_RES_FROM_GEAR (27). Together with the following
         * codes it fills 28 to 31 with no gaps.
         */
        public final static int REMOVE_USERID_AND_PENDING_SYNC = 28;
        
        public final static int CLEAER_APP_DATA = 29;
        
        public final static int INIT_NOTIFICATION = 30;
        public final static int REQUEST_SET_ACTIVE_NOTI_FLAG = 31;
    }
    
    // Below is used for header format
    public static class HeaderFormatSize
    {
        /**
         * ATTRIBUTE_HEADER_SIZE equals ATTRIBUTE_TYPE_SIZE + ATTRIBUTE_LENGTH_SIZE (1 + 3 = 4),
         * but it is written as a literal. Changing either part does not update it, and
         * B3.PACKET_PRE_HEADER_SIZE repeats the same 4 on its own.
         */
        public final static int ATTRIBUTE_TYPE_SIZE = 1;
        public final static int ATTRIBUTE_LENGTH_SIZE = 3;
        public final static int ATTRIBUTE_HEADER_SIZE = 4;

        
        public static class B3
        {
            /**
             * The 8 matches HeaderFormatPosition: the fields start at 0, 1, 4, 6 and 7, so the
             * field at 7 has one unit left before the header ends at 8.
             */
            public final static int PACKET_HEADER_SIZE = 8;
            /**
             * The app id is 2 wide. It starts at HeaderFormatPosition.B3.HEADER_APPID (4) and so
             * ends just before HEADER_CATAGORYID (6).
             */
            public final static int APP_ID_SIZE = 2;
            public final static int QP_LAST_SEQ_NUM_SIZE = 2;
            public final static int UNREAD_NOTI_SEQ_NUM_SIZE = 3;
            public final static int UNREAD_NOTI_TOTAL_COUNT_SIZE = 4;
            
            public final static int BLOCK_APP_COUNT_SIZE = 4;
            // ATTRIBUTE TYPE + ATTRIBUTE LENGTH
            public final static int PACKET_PRE_HEADER_SIZE = 4;
        }
    }
    
    // Below is used for header format
    public static class HeaderFormatPosition
    {
        /**
         * Offsets into a packet header. These two apply before any format-specific field, and the
         * nested B3 class gives the rest. The sequence number starts at 1, and the next field, the
         * B3 app id, starts at 4, so the sequence number spans offsets 1 to 3.
         */
        public final static int HEADER_VERSION_TYPE = 0;
        public final static int HEADER_NOTIFICATION_SEQUENCE_NUM = 1;
        
        public static class B3
        {
            /**
             * The B3 offsets 4, 6 and 7 must stay in step with HeaderFormatSize.B3. Moving one
             * offset without changing the sizes would make neighbouring fields overlap.
             */
            public final static int HEADER_APPID = 4;
            public final static int HEADER_CATAGORYID = 6;
            public final static int HEADER_ATTRIBUTE_COUNT = 7;
            
        }
    }
    
    // Below is used for Notification Protocol Version Type
    public static class NsProtocolVersions
    {
        /**
         * The defined versions are 2, 3, 4 and 15 (0x000F). The values 1 and 5 to 14 have no name,
         * and toString reports them as "UNKNOWN".
         */
        public final static int B3_PROTOCOL_VERSION = 0x0002;
        public final static int ADDITIONAL_PROTOCOL_VERSION = 0x0003;
        public final static int JSON_PROTOCOL_VERSION = 0x0004;
        public final static int INIT_PROTOCOL_VERSION = 0x000F;
        
        /**
         * A static overload taking an int, not an override of Object.toString(), so it is called
         * as NsProtocolVersions.toString(code). Each branch assigns msg, so the result is never
         * null: toString(4) gives "JSON_PROTOCOL_VERSION", and toString(1) gives "UNKNOWN".
         */
        public static String toString(int msgType) {
            String msg;
            switch (msgType) {
            case B3_PROTOCOL_VERSION:
                msg = "B3_PROTOCOL_VERSION";
                break;
            case ADDITIONAL_PROTOCOL_VERSION:
                msg = "ADDITIONAL_PROTOCOL_VERSION";
                break;
            case JSON_PROTOCOL_VERSION:
                msg = "JSON_PROTOCOL_VERSION";
                break;
            case INIT_PROTOCOL_VERSION:
                msg = "INIT_PROTOCOL_VERSION";
                break;
            default:
                msg = "UNKNOWN";
            }
            return msg;
        }
    };
    
    // Below is used for Notification Feature Type in Gear Side
    public static class NsGearDeviceFeature
    {
        /**
         * 0x02 is a single bit, so a caller can test a combined feature value with (features &
         * MUTE_PENDING_FEATURE) != 0.
         */
        public final static int MUTE_PENDING_FEATURE = 0x02;
        
        /**
         * Compares by equality, not by bit. A combined value such as 0x03 contains
         * MUTE_PENDING_FEATURE but still returns "UNKNOWN".
         */
        public static String toString(int msgType) {
            String msg;
            switch (msgType) {
            case MUTE_PENDING_FEATURE:
                msg = "MUTE_PENDING_FEATURE";
                break;
            default:
                msg = "UNKNOWN";
            }
            return msg;
        }
    };
    
    // Below is used for Notification Category ID
    public static class CategoryID
    {
        /**
         * RICH_NOTIFICATION (18) has the same number as AttributeType.NOTIFICATION_IMAGE_REQUEST.
         * The two groups are separate sets of codes, so comparing values across them says nothing.
         */
        public final static int NOTIFICATION = 0;
        public final static int RICH_NOTIFICATION = 18;
    };
    
    /**
     * Attribute type codes. Several names share a value: 18, 19, 20, 21 and 22 each have two
     * names. Java does not allow two case labels with the same value, so toString can list each
     * shared value only once.
     */
    public static class AttributeType
    {
        public final static int NOTIFICATION_PACKAGENAME = 0;
        public final static int NOTIFICATION_COUNT = 1;
        public final static int NOTIFICATION_TITLE = 2;
        public final static int NOTIFICATION_TIME = 3;
        public final static int NOTIFICATION_SENDER = 4;
        public final static int NOTIFICATION_BODY = 5;
        public final static int NOTIFICATION_THUMBNAIL = 6;
        public final static int NOTIFICATION_APPLICATION_NAME = 7;
        public final static int NOTIFICATION_EXTRA_FIELD = 8;
        public final static int NOTIFICATION_LAUNCH_APP_IN_ACC = 9;
        public final static int NOTIFICATION_LAUNCH_APP_IN_HOST = 10;
        public final static int NOTIFICATION_ID = 11;
        public final static int NOTIFICATION_CUSTOM_FIELD1 = 12;
        public final static int NOTIFICATION_CUSTOM_FIELD2 = 13;
        public final static int NOTIFICATION_ITEM_DB_ID = 14;
        public final static int NOTIFICATION_CONTACT_NAME = 15;
        public final static int NOTIFICATION_ACTIONS = 16;
        public final static int NOTIFICATION_ACTION_REQUEST = 17;
        public final static int NOTIFICATION_IMAGE_REQUEST = 18;
        /**
         * An alias of NOTIFICATION_IMAGE_REQUEST (both are 18). Code that checks for one of these
         * names also matches the other.
         */
        public final static int NOTIFICATION_SMALL_ICON = 18;
        public final static int NOTIFICATION_IMAGE_RESPONSE = 19;
        public final static int NOTIFICATION_LARGE_ICON = 19;
        public final static int NOTIFICATION_TICKER = 20;
        public final static int NOTIFICATION_MESSAGE = 20;
        public final static int NOTIFICATION_DATA = 21;
        public final static int NOTIFICATION_SUMMARY_TEXT = 21;
        public final static int NOTIFICATION_BIG_TEXT = 22;
        public final static int NOTIFICATION_BIG_PICTURE = 23;
        public final static int NOTIFICATION_BIG_CONTENT_TITLE = 24;
        public final static int NOTIFICATION_ADD_LINE = 25;
        public final static int NOTIFICATION_CONTENT_TITLE = 26;
        public final static int NOTIFICATION_CONTENT_TEXT = 27;
        public final static int NOTIFICATION_BIG_LARGE_ICON = 28;
        public final static int NOTIFICATION_INFO_TEXT = 29;
        public final static int NOTIFICATION_SUB_TEXT = 30;
        public final static int NOTIFICATION_ALERT_TYPE = 31;
        
        /**
         * The codes from 31 to 45 are assigned except 39, which has no name. toString(39) falls to
         * the default branch and returns "UNKNOWN".
         */
        public final static int NOTIFICATION_WINDOW_ID = 32;
        
        public final static int NOTIFICATION_GROUP_KEY = 33;
        public final static int NOTIFICATION_SORT_KEY = 34;
        
        public final static int NOTIFICATION_ACK = 35;
        
        public final static int NOTIFICATION_ALL_FLAG = 36;
        public final static int NOTIFICATION_NACK = 37;
        public final static int NOTIFICATION_EXTRA_EXTENDER = 38;
        
        public final static int NOTIFICATION_IMAGE_LIST = 40;
        
        public final static int NOTIFICATION_WEAREXTENDER = 41;
        public final static int NOTIFICATION_WEAR_ACTION_REQUEST = 42;
        public final static int NOTIFICATION_COLOR = 43;
        
        public final static int NOTIFICATION_MESSAGINGSTYLE = 44;
        public final static int NOTIFICATION_CATEGORY = 45;
        
        /**
         * Equal to NOTIFICATION_BIG_TEXT (22), but declared far from the other aliases. For 22,
         * toString returns "NOTIFICATION_BIG_TEXT" only, with no mention of this name.
         */
        public final static int NOTIFICATION_RICH_IMAGE_LIST = 22;
        
        /**
         * The codes 100 to 102 sit well outside the 0 to 45 block, so a new code added at the end
         * of that block will not collide with them.
         */
        public final static int NOTIFICATION_SMALL_ICON_ONLY_URI = 100;
        public final static int NOTIFICATION_LARGE_ICON_ONLY_URI = 101;
        public final static int NOTIFICATION_BIG_LARGE_ICON_ONLY_URI = 102;
        
        /**
         * Returns the constant name for a code. Where two names share a value, the label joins
         * both with "or": toString(19) gives "NOTIFICATION_IMAGE_RESPONSE or
         * NOTIFICATION_LARGE_ICON". Codes without a case, such as 39 or 99, give "UNKNOWN". Each
         * branch assigns msg, so the result is never null.
         */
        public static String toString(int attrType) {
            String msg;
            switch (attrType) {
            case NOTIFICATION_PACKAGENAME:
                msg = "NOTIFICATION_PACKAGENAME";
                break;
            case NOTIFICATION_COUNT:
                msg = "NOTIFICATION_COUNT";
                break;
            case NOTIFICATION_TITLE:
                msg = "NOTIFICATION_TITLE";
                break;
            case NOTIFICATION_TIME:
                msg = "NOTIFICATION_TIME";
                break;
            case NOTIFICATION_SENDER:
                msg = "NOTIFICATION_SENDER";
                break;
            case NOTIFICATION_BODY:
                msg = "NOTIFICATION_BODY";
                break;
            case NOTIFICATION_THUMBNAIL:
                msg = "NOTIFICATION_THUMBNAIL";
                break;
            case NOTIFICATION_APPLICATION_NAME:
                msg = "NOTIFICATION_APPLICATION_NAME";
                break;
            case NOTIFICATION_EXTRA_FIELD:
                msg = "NOTIFICATION_EXTRA_FIELD";
                break;
            case NOTIFICATION_LAUNCH_APP_IN_ACC:
                msg = "NOTIFICATION_LAUNCH_APP_IN_ACC";
                break;
            case NOTIFICATION_LAUNCH_APP_IN_HOST:
                msg = "NOTIFICATION_LAUNCH_APP_IN_HOST";
                break;
            case NOTIFICATION_ID:
                msg = "NOTIFICATION_ID";
                break;
            case NOTIFICATION_CUSTOM_FIELD1:
                msg = "NOTIFICATION_CUSTOM_FIELD1";
                break;
            case NOTIFICATION_CUSTOM_FIELD2:
                msg = "NOTIFICATION_CUSTOM_FIELD2";
                break;
            case NOTIFICATION_ITEM_DB_ID:
                msg = "NOTIFICATION_ITEM_DB_ID";
                break;
            case NOTIFICATION_CONTACT_NAME:
                msg = "NOTIFICATION_CONTACT_NAME";
                break;
            case NOTIFICATION_ACTIONS:
                msg = "NOTIFICATION_ACTIONS";
                break;
            case NOTIFICATION_ACTION_REQUEST:
                msg = "NOTIFICATION_ACTION_REQUEST";
                break;
            // The case uses the NOTIFICATION_IMAGE_REQUEST name. Adding another case for
            // NOTIFICATION_SMALL_ICON would not compile, because the switch would have two labels
            // with the same value.
            case NOTIFICATION_IMAGE_REQUEST:
                msg = "NOTIFICATION_IMAGE_REQUEST or NOTIFICATION_SMALL_ICON";
                break;
            case NOTIFICATION_IMAGE_RESPONSE:
                msg = "NOTIFICATION_IMAGE_RESPONSE or NOTIFICATION_LARGE_ICON";
                break;
            case NOTIFICATION_TICKER:
                msg = "NOTIFICATION_TICKER or NOTIFICATION_MESSAGE";
                break;
            case NOTIFICATION_DATA:
                msg = "NOTIFICATION_DATA or NOTIFICATION_SUMMARY_TEXT";
                break;
            // The case for the value 22, which is shared with NOTIFICATION_RICH_IMAGE_LIST. Only
            // the BIG_TEXT name appears in the returned text.
            case NOTIFICATION_BIG_TEXT:
                msg = "NOTIFICATION_BIG_TEXT";
                break;                
            case NOTIFICATION_BIG_PICTURE:
                msg = "NOTIFICATION_BIG_PICTURE";
                break; 
            case NOTIFICATION_BIG_CONTENT_TITLE:
                msg = "NOTIFICATION_BIG_CONTENT_TITLE";
                break; 
            case NOTIFICATION_ADD_LINE:
                msg = "NOTIFICATION_ADD_LINE";
                break;
            case NOTIFICATION_CONTENT_TITLE:
                msg = "NOTIFICATION_CONTENT_TITLE";
                break;
            case NOTIFICATION_CONTENT_TEXT:
                msg = "NOTIFICATION_CONTENT_TEXT";
                break;
            case NOTIFICATION_BIG_LARGE_ICON:
                msg = "NOTIFICATION_BIG_LARGE_ICON";
                break;
            case NOTIFICATION_INFO_TEXT:
                msg = "NOTIFICATION_INFO_TEXT";
                break;
            case NOTIFICATION_SUB_TEXT:
                msg = "NOTIFICATION_SUB_TEXT";
                break;
                
            case NOTIFICATION_ALERT_TYPE:
                msg = "NOTIFICATION_ALERT_TYPE";
                break;
                
            case NOTIFICATION_WINDOW_ID:
                msg = "NOTIFICATION_WINDOW_ID";
                break;
                
            case NOTIFICATION_GROUP_KEY:
                msg = "NOTIFICATION_GROUP_KEY";
                break;
                
            case NOTIFICATION_SORT_KEY:
                msg = "NOTIFICATION_SORT_KEY";
                break;
            case NOTIFICATION_ACK:
                msg ="NOTIFICATION_ACK";
                break;
                
            case NOTIFICATION_ALL_FLAG:
                msg ="NOTIFICATION_ALL_FLAG";
                break;
                
            case NOTIFICATION_NACK:
                msg ="NOTIFICATION_NACK";
                break;
                
            case NOTIFICATION_EXTRA_EXTENDER:
                msg ="NOTIFICATION_EXTRA_EXTENDER";
                break;
                
            case NOTIFICATION_IMAGE_LIST:
                msg = "NOTIFICATION_IMAGE_LIST";
                break;
                
            case NOTIFICATION_WEAREXTENDER:
                msg = "NOTIFICATION_WEAREXTENDER";
                break;
                
            case NOTIFICATION_WEAR_ACTION_REQUEST:
                msg = "NOTIFICATION_WEAR_ACTION_REQUEST";
                break;
                
            case NOTIFICATION_COLOR:
                msg = "NOTIFICATION_COLOR";
                break;
                
            case NOTIFICATION_MESSAGINGSTYLE:
                msg = "NOTIFICATION_MESSAGINGSTYLE";
                break;
                
            case NOTIFICATION_CATEGORY:
                msg = "NOTIFICATION_CATEGORY";
                break;
                
            case NOTIFICATION_SMALL_ICON_ONLY_URI:
                msg = "NOTIFICATION_SMALL_ICON_ONLY_URI";
                break;
                
            case NOTIFICATION_LARGE_ICON_ONLY_URI:
                msg = "NOTIFICATION_LARGE_ICON_ONLY_URI";
                break;
                
            case NOTIFICATION_BIG_LARGE_ICON_ONLY_URI:
                msg = "NOTIFICATION_BIG_LARGE_ICON_ONLY_URI";
                break;
            // Covers every int without a case, including negative values and the gap at 39.
            default:
                msg = "UNKNOWN";
            }
            return msg;
        }
    };
    
    /**
     * Source codes. NOTIFICATION_SOURCE_NA is -1, below every other value here, and 4 and 6 are
     * not assigned. A check such as "source >= 0" therefore separates the defined sources from NA.
     */
    public static class NotificationSource
    {
        public final static int NOTIFICATION_SOURCE_NA = -1;
        public final static int NOTIFICATION_SOURCE_PANEL_WITH_PENDINGINTENT = 0;
        public final static int NOTIFICATION_SOURCE_PANEL_WITHOUT_PENDINGINTENT = 1;
        public final static int NOTIFICATION_SOURCE_B1_ALERT = 2;
        public final static int NOTIFICATION_SOURCE_B2_ALERT = 3;
        public final static int NOTIFICATION_SOURCE_43_PANEL = 5;
        public final static int NOTIFICATION_SOURCE_V2_SDK = 7;
    };

    /**
     * Status codes that run from 0 to 5 with no gaps, so a value outside 0 to 5 has no status and
     * toString reports it as "UNKNOWN".
     */
    public static class NotificationSyncStatus
    {
        public final static int NOTIFICATION_PENDING = 0;
        public final static int NOTIFICATION_READ = 1;
        public final static int NOTIFICATION_DISMISS = 2;
        public final static int NOTIFICATION_SENT = 3;
        public final static int NOTIFICATION_SENT_WITH_POPUP = 4;
        public final static int NOTIFICATION_PENDING_READ = 5;
        
        /**
         * Same pattern as the other toString helpers: the constant name for 0 to 5, and "UNKNOWN"
         * for any other value. It never returns null.
         */
        public static String toString(int msgType) {
            String msg;
            switch (msgType) {
            case NOTIFICATION_PENDING:
                msg = "NOTIFICATION_PENDING";
                break;
            case NOTIFICATION_READ:
                msg = "NOTIFICATION_READ";
                break;
            case NOTIFICATION_DISMISS:
                msg = "NOTIFICATION_DISMISS";
                break;
            case NOTIFICATION_SENT:
                msg = "NOTIFICATION_SENT";
                break;
            case NOTIFICATION_SENT_WITH_POPUP:
                msg = "NOTIFICATION_SENT_WITH_POPUP";
                break;
            case NOTIFICATION_PENDING_READ:
                msg = "NOTIFICATION_PENDING_READ";
                break;
            default:
                msg = "UNKNOWN";
            }
            return msg;
        }
    };
    
    // Below is used for Notification Type
    public static class NotificationType
    {
        /**
         * Type codes 0 to 10, then 12 to 15, then 100 and 1000. The value 11 is unassigned.
         * UNKNOWN (1000) has no case of its own in toString, but the default branch returns the
         * same text for it.
         */
        public final static int NOTIFICATION_NEW_WITH_POPUP = 0;
        public final static int NOTIFICATION_DELETED = 1;
        
        public final static int NOTIFICATION_READ = 2;
        public final static int ADDITIONAL_INFO = 3;
        public final static int SHOW_ON_DEVICE = 4;
        public final static int NOTIFICATION_NEW_NO_POPUP = 5;
        
        public final static int APP_DATA_INFO = 6;
        public final static int LAUNCH_APP_BY_APPID = 7;
        public final static int NOTIFICATION_READ_ALL = 8;
        
        public final static int NOTIFICATION_CLEAR_ALL = 9;
        
        public final static int NOTIFICATION_ACTION_HANDLER = 10;
        public final static int NOTIFICATION_MESSAGE = 12;
        public final static int NOTIFICATION_ACTION_ACK = 13;

        public final static int BLOCK_APP = 14;
        public final static int NOTIFICATION_SYNC_REQ = 15;
        
        public final static int NOTIFICATION_EXECUTEBACK = 100;
        public final static int UNKNOWN = 1000;
        
        /**
         * Maps a type code to a label with a switch. Every case and the default assign msg, so
         * callers always get a non-null string.
         */
        public static String toString(int noti) {
            String msg;
            switch (noti) {
            case NOTIFICATION_NEW_WITH_POPUP:
                msg = "NOTIFICATION_NEW_WITH_POPUP";
                break;
            case NOTIFICATION_DELETED:
                msg = "NOTIFICATION_DELETED";
                break;
            case NOTIFICATION_READ:
                msg = "NOTIFICATION_READ";
                break;
            case ADDITIONAL_INFO:
                msg = "ADDITIONAL_INFO";
                break;
            case SHOW_ON_DEVICE:
                msg = "SHOW_ON_DEVICE";
                break;
            case NOTIFICATION_NEW_NO_POPUP:
                msg = "NOTIFICATION_NEW_NO_POPUP";
                break;
            case APP_DATA_INFO:
                msg = "APP_DATA_INFO";
                break;
            case LAUNCH_APP_BY_APPID:
                msg = "LAUNCH_APP_BY_APPID";
                break;
            case NOTIFICATION_READ_ALL:
                msg = "NOTIFICATION_READ_ALL";
                break;
            case NOTIFICATION_CLEAR_ALL:
                msg = "NOTIFICATION_CLEAR_ALL";
                break;
            case NOTIFICATION_ACTION_HANDLER:
                msg = "NOTIFICATION_ACTION_HANDLER";
                break;
            // The text returned for NOTIFICATION_MESSAGE (12) is "NOTIFICATION_ERROR_MESSAGE",
            // which differs from the constant's name. A search of the output for
            // "NOTIFICATION_MESSAGE" alone would still find it, since that name is part of the
            // returned text.
            case NOTIFICATION_MESSAGE:
                msg = "NOTIFICATION_ERROR_MESSAGE";
                break;
            case NOTIFICATION_ACTION_ACK:
                msg = "NOTIFICATION_ACTION_ACK";
                break;
            case BLOCK_APP:
                msg = "BLOCK_APP";
                break;
            case NOTIFICATION_SYNC_REQ:
                msg = "NOTIFICATION_SYNC_REQ";
                break;
            case NOTIFICATION_EXECUTEBACK:
                msg = "NOTIFICATION_EXECUTEBACK";
                break;
            default:
                msg = "UNKNOWN";
            }
            return msg;
        }
        
        // Below is used for Additional Protocol Sub-Type
        public static class AdditionalProtocolSubType
        {
            /**
             * Nested inside NotificationType, so it is referenced as
             * NotificationType.AdditionalProtocolSubType. It defines a single sub-type, 0.
             */
            public final static int NO_NOTIFICATION_INTRODUCE = 0;
            
            /**
             * Returns "NO_NOTIFICATION_INTRODUCE" only for 0, and "UNKNOWN" for any other value.
             */
            public static String toString(int msgType) {
                String msg;
                switch (msgType) {
                case NO_NOTIFICATION_INTRODUCE:
                    msg = "NO_NOTIFICATION_INTRODUCE";
                    break;
                default:
                    msg = "UNKNOWN";
                }
                return msg;
            }
        };
        
    };
    
    // Below is used for Rich Notification Clear Type
    public static class Clear_Types
    {
        /**
         * The clear types run from 1 to 4, so 0 matches none of them.
         */
        public final static int CLEAR_ALL = 1;
        public final static int CLEAR_CATEGORY = 2;
        public final static int CLEAR_NOTI = 3;
        public final static int CLEAR_NOTI_SEQ_NUM = 4;
        /**
         * CATEGORY_LENGTH and NUM_OF_ITEMS both equal 4, the same as CLEAR_NOTI_SEQ_NUM. Comparing
         * a value against these fields cannot tell the three apart.
         */
        public final static int CATEGORY_LENGTH = 4;
        public final static int NUM_OF_ITEMS = 4;
    }
    
    // Below is used for Rich Notification Action Type
    public static class RichNotiActionType
    {
        /**
         * The action types run from 0 to 6 with no gaps, so a value outside 0 to 6 names no
         * action.
         */
        public final static int READ = 0;
        public final static int DELETE = 1;
        public final static int DISMISS_ALL = 2;
        public final static int ERROR = 3;
        public final static int START_ACTIVITY = 4;
        public final static int START_SERVICE = 5;
        public final static int BROADCAST = 6;
    }
    
    // Below is used for Image Cache Type
    public static class CachedImageType
    {
        /**
         * The cache types start at 1, so 0, which is the default of an int field never set,
         * matches no image type.
         */
        public final static int SMALL_ICON = 1;
        public final static int LARGE_ICON = 2;
        public final static int BIG_LARGE_ICON = 3;
        public final static int BIG_PICTURE = 4;
        public final static int WEAR_ACTION_ICON = 5;
    }
    
    // Below is used for BundleFieldString
    public static class BundleFields
    {
        /**
         * Bundle keys. A field name and its string do not follow one rule: NOTI_ID holds
         * "NOTIFICATION_ID", while NOTI_GROUP_KEY holds "NOTI_GROUP_KEY". A Bundle matches keys by
         * this string only, and getString returns null for a key that is absent.
         */
        public final static String NOTI_PACKAGE_NAME = "NOTIFICATION_PACKAGE_NAME";
        public final static String NOTI_ID = "NOTIFICATION_ID";
        public final static String NOTI_LAUNCH_INTENT = "NOTIFICATION_LAUNCH_INTENT";
        public final static String NOTI_LAUNCH_TOACC_INTENT = "NOTIFICATION_LAUNCH_TOACC_INTENT";
        public final static String NOTI_APP_ICON = "NOTIFICATION_APP_ICON";
        public final static String NOTI_CONTACT_NAME = "NOTIFICATION_CONTACT_NAME";
        public final static String NOTI_MAIN_TEXT = "NOTIFICATION_MAIN_TEXT";
        public final static String NOTI_TEXT_MSG = "NOTIFICATION_TEXT_MESSAGE";
        public final static String NOTI_TIME = "NOTIFICATION_TIME";
        
        /**
         * These keys have no "NOTIFICATION_" prefix, unlike most of the keys above. Their values
         * are written exactly as the field names.
         */
        public final static String BIG_CONTENT_TITLE = "BIG_CONTENT_TITLE";
        public final static String BIG_CONTENT_TEXT = "BIG_CONTENT_TEXT";
        public final static String SUMMARY_TEXT = "SUMMARY_TEXT";
        public final static String INFO_TEXT = "INFO_TEXT";
        public final static String SUB_TEXT = "SUB_TEXT";
        
        public final static String NOTI_CATEGORY = "NOTIFICATION_CATEGORY";

        public final static String CONTENT_TITLE = "CONTENT_TITLE";
        public final static String CONTENT_TEXT = "CONTENT_TEXT";

        /**
         * Keys for URIs of the image kinds, paired with CachedImageType by name. The values are
         * exact strings, not derived from those int codes.
         */
        public final static String LARGE_ICON_URI = "LARGE_ICON_URI";
        public final static String SMALL_ICON_URI = "SMALL_ICON_URI";
        public final static String BIG_LARGE_ICON_URI = "BIG_LARGE_ICON_URI";
        public final static String BIG_PICTURE_URI = "BIG_PICTURE_URI";
        public final static String NOTI_ALL_IMAGE_LIST = "NOTIFICATION_ALL_IMAGE_LIST";
        public final static String NOTI_IMAGE_FOR_SEND_LIST = "NOTIFICATION_IMAGE_FOR_SEND_LIST";
        
        public final static String NOTI_ACTION_LIST = "NOTIFICATION_ACTION_LIST";
        public final static String NOTI_ALL_FLAG = "NOTIFICATION_ALL_FLAG";
        
        public final static String ADD_LINE = "ADD_LINE";
        public final static String NOTI_DATA = "NOTIFICATION_DATA";
        
        public final static String NOTI_ALERT_TYPE = "NOTIFICATION_ALERT_TYPE";
        
        public final static String NOTI_GROUP_KEY = "NOTI_GROUP_KEY";
        public final static String NOTI_SORT_KEY = "NOTI_SORT_KEY";
        
        public final static String NOTI_CUSTOM_FIELD1 = "NOTIFICATION_CUSTOM_FIELD1";
        public final static String NOTI_CUSTOM_FIELD2 = "NOTIFICATION_CUSTOM_FIELD2";
        
        public final static String NOTI_EXTRA_EXTENDER = "NOTIFICATION_EXTRA_EXTENDER";

        public final static String NOTI_VERSION = "NOTIFICATION_VERSION";

        public final static String NOTI_ITEM_IDENTIFIER = "NOTIFICATION_ITEM_IDENTIFIER";
        /**
         * The only key with a bracketed prefix and lower-case text. A reader must use this
         * constant and not rebuild the string from the field name.
         */
        public final static String EXTRA_ENABLE_PANEL_NOTI = "[NS]extra_enable_panel_noti";
        
        public final static String NOTI_MESSAGING_STYLE = "NOTIFICATION_MESSAGING_STYLE";
        
        public final static String NOTI_WEARABLE_EXTEND_JSON = "NOTIFICATION_WEARABLE_EXTEND_JSON";
    }
    
    /**
     * Lower-case keys, unlike the upper-case keys in BundleFields. The writer and reader of a
     * request Bundle must use these same two strings.
     */
    public static class ActionRequestBundle {
        public final static String BUNDLE_REQUEST_STRING = "request_string";
        public final static String BUNDLE_REQUEST_ACTION_TYPE = "request_action_type";
    }
    
    /**
     * Bit flags, so several settings can be combined with a bitwise OR and tested with a mask. For
     * example, a value of 0x05 has HM_SETTING_NORMAL_NOTI and HM_SETTING_ALERT_NOTI set, but (0x05
     * & HM_SETTING_MORE_NOTI) is 0.
     */
    public static class HM_SETTING
    {
        public final static int HM_SETTING_NORMAL_NOTI = 0x01;
        public final static int HM_SETTING_MORE_NOTI = 0x02;
        public final static int HM_SETTING_ALERT_NOTI = 0x04;
        /**
         * 0x01 | 0x02 | 0x04 = 0x07. The OR of constants is still a constant expression, so this
         * value is inlined like the others, and any new flag added above must also be added here.
         */
        public final static int HM_SETTING_ALL_NOTI = (HM_SETTING_NORMAL_NOTI | HM_SETTING_MORE_NOTI | HM_SETTING_ALERT_NOTI);
    }
    
    
    // Below is used for define null string and null intent in Bundle
    public final static String NULL_INTENT = "NO_LAUNCH";
    public final static String NULL_STRING = "NULL";
    /**
     * Has different text from NULL_STRING, so a reader must check for the same marker the writer
     * stored. Read-back strings should be compared with equals(), because == compares references,
     * not text.
     */
    public final static String NULL_INDICATOR = "#%_VALUE_NULL_%#";
    
    // CustomExternalIntents
    public static class CustomExternalIntents {
        /**
         * Intent action strings. An IntentFilter matches an action only by its full, exact text,
         * and the values here use several different prefixes, so none should be built by joining a
         * shared prefix to a suffix.
         */
        public final static String ACTION_SEND_LAUNCH =
                "com.samsung.accessory.intent.action.LAUNCH_NOTIFICATION_ITEM";
        
        public final static String ACTION_COVER_OPEN =
                "com.samsung.cover.OPEN";
        
        public final static String ACTION_SEND_SYNC =
                "com.samsung.accessory.intent.action.UPDATE_NOTIFICATION_ITEM";
        
        public final static String ACTION_RECEIVE_SYNC =
                "com.samsung.accessory.intent.action.CHECK_NOTIFICATION_ITEM";
        
        public final static String ACTION_RECEIVE_ALERT =
                "com.samsung.accessory.intent.action.ALERT_NOTIFICATION_ITEM";
        
        /**
         * Both of these actions start with the same package-style prefix. They differ only in
         * their final segment, so a filter must list each one on its own.
         */
        public final static String ACTION_REMOVED_NOTIFICATION =
                "com.samsung.accessory.goproviders.sanotificationservice.ACTION_REMOVED_NOTIFICATION";
        
        public final static String ACTION_CLEAR_NOTIFICATION_FROM_GEAR =
                "com.samsung.accessory.goproviders.sanotificationservice.ACTION_CLEAR_NOTIFICATION_FROM_GEAR";
        
        public final static String ACTION_SEND_SBN_OBJECT =
                "com.samsung.accessory.goproviders.sanotificationservice.ACTION_SEND_SBN_OBJECT";
        
        public final static String ACTION_DEVICE_RESET = 
                "com.sec.android.app.MGR_B_SETUPWIZARD_FINISHED_MESSAGAE_REQ";
        
        public final static String ACTION_DUMP_NOTI = 
                "com.samsung.android.hostmanager.notification.ACTION_DUMP_NOTI";
        
        public final static String ACTION_HOST_MANAGER_SERVICE_START = 
                "com.samsung.android.hostmanager.service.START";
        public final static String ACTION_NOTIFICATION_POLICY_CHANGED = 
                "samsung.knox.intent.action.NOTIFICATION_POLICY_CHANGED";
        
        public final static String ACTION_NOTIFICATION_APP_NAME_UPDATE =
                "android.intent.hostmanager.action.NOTIFICATION_APP_NAME_UPDATE";
        
        public final static String ACTION_REQUEST_CONNECTION_STATUS =
                "com.samsung.notifications.rich.ACTION_REQUEST_CONNECTION_STATUS";
        
        public final static String ACTION_RCP_POLICY_CHANGED =
                "samsung.knox.intent.action.RCP_POLICY_CHANGED";
    }
    
    /**
     * A single bit. Test it with (status & ENABLE_NOTIFICATION) != 0 so that other bits set in the
     * same value do not affect the result.
     */
    public static class SDKRoutingEnabledStatus {
        // enable notification received bit
        public final static int ENABLE_NOTIFICATION = 0x01;
    }
    
    /**
     * Ends with a slash, so appending an id gives a full content URI: IMAGE_PATH + "42" ends in
     * "image/42" and can be passed to Uri.parse.
     */
    public final static String IMAGE_PATH = "content://com.samsung.accessory.goproviders.sanotificationservice.panel_notification/image/";
}
