package com.samsung.android.app.watchmanager.plugin.libinterface.userhandle;

/**
 * What the UserHandle factory hands out: implemented over the vendor calls (selibrary) and over
 * public or reflected platform calls (sdllibrary).
 */
public interface UserHandleInterface {
    int myId();

    android.os.UserHandle owner();

    int getIdentifier(android.os.UserHandle curHandle);
}
