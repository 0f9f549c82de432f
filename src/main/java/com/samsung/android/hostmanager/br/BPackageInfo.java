package com.samsung.android.hostmanager.br;

/**
 * A package installed on the watch (watch app, font, ...) as the backup and restore lists hold it.
 */
public interface BPackageInfo {
    void setPreloadState(boolean isPreload);

    void setShownState(boolean isShown);

    String getName();

    String getPackageName();

    String getClassName();

    String getImageName();

    String getSettingFileName();

    boolean getPreloadState();

    String getGroup();

    boolean getShownState();

    boolean getAppType();

    String getAppCategory();
}
