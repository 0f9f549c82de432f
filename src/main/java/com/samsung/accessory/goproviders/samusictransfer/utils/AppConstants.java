/*
 * Shared constants for the music transfer code: activity request codes, intent extra keys, intent
 * action names and fragment bundle argument keys. Every dialog action is built by appending a
 * suffix to the package-style PREFIX, while UPS_MODE is a complete string of its own.
 */
package com.samsung.accessory.goproviders.samusictransfer.utils;

public class AppConstants
{
    public static final int UNDEFINED = -1;
    /**
     * 64 * 0x100000 is 64 * 1,048,576 = 67,108,864 bytes.
     */
    public static final int DEFAULT_FREE_SPACE_STORAGE = 64*0x100000; //64Mb

    /**
     * 4000 milliseconds, that is four seconds.
     */
    public static final long SENDING_DELAY_MILLIS_DEFAULT = 4000L;

    public interface RequestCode
    {
        int SEARCH_TRACK = 0;
        int AUTO_MODE_SELECT = 1;
        int POWER_CONSUMPTION = 2;
    }

    public interface Extra
    {
        String CHECKED_ITEM_IDS = "extra_checked_item_ids";
        String SEND_TRACK_IDS = "extra_send_track_ids";
    }

    public interface Action
    {
        String PREFIX = "com.samsung.accessory.goproviders.samusictransfer.";

        /**
         * Not built from PREFIX, so it must match the other side's string exactly.
         */
        String UPS_MODE = "com.samsung.android.gearpplugin.wearable.upsmode";

        interface Dialog
        {
            /**
             * Each value resolves to PREFIX plus its suffix, for example
             * "com.samsung.accessory.goproviders.samusictransfer.action_auto_transfer_dialog".
             */
            String SHOW_AUTO_TRANSFER              = PREFIX + "action_auto_transfer_dialog";
            String SHOW_COOL_DOWN                  = PREFIX + "action_cool_down_dialog";
            String SHOW_FAILED                     = PREFIX + "action_show_failed_dialog";
            String SHOW_LOW_MEMORY_MESSAGE         = PREFIX + "action_show_low_memory_auto_dialog";
            String SHOW_LOW_MEMORY_TRANSFER        = PREFIX + "action_show_low_memory_manual_dialog";
            String SHOW_UNSUPPORT_FORMAT_FILE_CHECK= PREFIX + "action_show_unformat_file_check_dialog";
            String SHOW_DUPLICATE_TRACK            = PREFIX + "action_duplicate_track_dialog";
        }
    }

    public interface BundleArgs
    {
        String TITLE = "args_title";
        String KEY_WORD = "args_key_word";

        String REQUIRED_PERMISSIONS = "required_permissions";
    }
}
