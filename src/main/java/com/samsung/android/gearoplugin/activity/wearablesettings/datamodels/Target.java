/*
 * Holds a single attribute string fixed at construction; Selection keeps a list of these.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings.datamodels;

public class Target {
    private String mAttribute;

    public Target(String attribute) {
        mAttribute = attribute;
    }

    public String getAttribute() {
        return mAttribute;
    }
}
