package com.samsung.android.hostmanager.br;

/**
 * A watch package to install again on restore: its name, the phone-side (host) package and the
 * watch-side package.
 */
public class ReinstallInfo {
    private final String mName;
    private final String mPackageName;
    private final String mbPackageName;

    public ReinstallInfo(String name, String packageName, String bPackageName) {
        mName = name;
        mPackageName = packageName;
        mbPackageName = bPackageName;
    }

    public String getName() {
        return mName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getbPackageName() {
        return mbPackageName;
    }
}
