/*
 * Pairs each numeric backup/restore error id with the string resource for its user-facing message,
 * and looks the message up by id.
 */
package com.samsung.android.gearoplugin.activity.backuprestore;

import com.samsung.android.gearoplugin.R;

public enum ErrorCodeBackupRestore {

    SUCCESS(0,R.string.success),
    CANT_CONNECT_NETWORK(1,R.string.cant_connect_network),
    CANT_CONNECT_WIFI_NETWORK(2, R.string.cant_connect_wifi_network),
    CANT_CONNECT_TO_SAMSUNG_CLOUD_SERVER(3, R.string.cant_connect_to_samsung_cloud_server),
    NOT_ENOUGH_DEVICE_STORAGE(4, R.string.not_enough_device_storage),
    NOT_ENOUGH_CLOUD_STORAGE(5, R.string.not_enough_cloud_storage),
    CANT_BACK_UP_GEAR_DATA_SOMETHING_WENT_WRONG(6, R.string.cant_back_up_gear_data_something_went_wrong),
    CANT_RESTORE_GEAR_DATA_SOMETHING_WENT_WRONG(7, R.string.cant_restore_gear_data_something_went_wrong),
    NOT_RESPONSE_FROM_SAMSUNG_CLOUD(8, R.string.not_response_from_samsung_cloud),
    NOT_SINGED_IN_THE_SAMSUNG_ACCOUNT(9,R.string.not_singed_in_the_samsung_account);

    /**
     * The numeric code that getStringId matches; stringId holds the message resource.
     */
    private final int id;
    private final int stringId;

    ErrorCodeBackupRestore(int id, int stringId) {
        this.id = id;
        this.stringId = stringId;
    }

    public int getId() {
        return id;
    }

    public int getstringId(){
        return stringId;
    }

    /**
     * Scans values() in order and returns the first match. For example, 4 yields
     * not_enough_device_storage and 42 yields -1, so callers must check for -1 before using the
     * result as a resource id.
     */
    public static int getStringId(int errorId){
        for(ErrorCodeBackupRestore e : values() ){
            if(e.getId() == errorId){
                return e.getstringId();
            }
        }
        return -1;
    }
}
