package com.samsung.android.gearoplugin.util;

import com.samsung.android.gearoplugin.activity.backuprestore.BackupItem;

import java.util.Comparator;

/**
 * Orders backup items by their display priority; items of unknown apps (-1) come last.
 */
public class BNR_DISPLAY_COMPARATOR implements Comparator<BackupItem> {
    @Override
    public int compare(BackupItem lhs, BackupItem rhs) {
        return Integer.compare(rank(lhs), rank(rhs));
    }

    private static int rank(BackupItem item) {
        int priority = item.itemName == null ? -1 : BackupUtils.getBackupItemDispPriority(item.itemName);
        return priority < 0 ? Integer.MAX_VALUE : priority;
    }
}
