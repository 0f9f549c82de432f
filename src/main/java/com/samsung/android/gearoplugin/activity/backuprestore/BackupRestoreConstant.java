package com.samsung.android.gearoplugin.activity.backuprestore;

/**
 * Stage codes 101 to 104 for backup progress, plus how long to wait for a response from the gear.
 */
public class BackupRestoreConstant {
    public static final int BACKUP_CANCEL_STARTED = 103;
    public static final int BACKUP_COMPLETED = 104;
    public static final int BACKUP_DATA_RECEIVED = 101;
    public static final int BACKUP_STARTED = 102;
    /**
     * 120000 ms, which is two minutes.
     */
    public static final int BNR_TIMEOUT_RESPONSE_FROM_GEAR = 120000;
}
