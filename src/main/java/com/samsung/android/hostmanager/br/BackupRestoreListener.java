package com.samsung.android.hostmanager.br;

import java.util.ArrayList;

/**
 * Progress of a backup, restore or reset step; "where" tells which step reports.
 */
public interface BackupRestoreListener {
    void onProgressComplete(int where, ArrayList<String> packages);

    void onProgressRetry(int where);

    void onProgressError(int where, int error);

    void onProgressCancel(int where);

    void onUpdate(String description, int progress);
}
