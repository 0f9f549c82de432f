package com.samsung.android.hostmanager.br;

/**
 * Backup and restore of a watch of the "Gear" kind.
 */
public class GearBnRManager extends BackupRestoreManager {
    public GearBnRManager(String deviceId) {
        super(deviceId);
    }
}
