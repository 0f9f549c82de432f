/*
 * Eagerly created singleton that hands out an IUpgradeManager chosen by a filter string; only
 * "4500000" creates a new CheckUpgrade.
 */
package com.samsung.accessory.goproviders.shealthproviders.upgrade;

public class UpgradeManagerInjector {

    private static final String TAG = "SHealth_Provider - " + UpgradeManagerInjector.class.toString();

    private static UpgradeManagerInjector instance = new UpgradeManagerInjector();
    /**
     * Shared static field. An unmatched filter returns whatever an earlier call stored here, or
     * null if there was none.
     */
    private static IUpgradeManager manager;

    private UpgradeManagerInjector() { }

    public static synchronized UpgradeManagerInjector getInstance() {
        return instance;
    }

    public IUpgradeManager getUpdateCheck(String filter) {
        switch (filter) {
            case "4500000":
                manager = new CheckUpgrade();
                break;
        }
        return manager;
    }
}
