package com.samsung.accessory.goproviders.shealthproviders.upgrade;

/** Reads the store's answer to an update check of the health app. */
public interface IUpgradeManager {
    String getResultUpdateCheck(String resultCode);
}
