/*
 * Reads the current user id, the owner handle and a handle's identifier from vendor members of
 * android.os.UserHandle by reflection.
 */
package com.samsung.android.app.watchmanager.plugin.selibrary.userhandle;

import com.samsung.android.app.watchmanager.plugin.libinterface.userhandle.UserHandleInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.ReflectUtil;

public class UserHandle implements UserHandleInterface {
    @Override
    public int myId() {
        // The result is cast and unboxed directly, with no fallback value such as the -1 used in
        // getIdentifier.
        return (int) ReflectUtil.callMethod(android.os.UserHandle.class, "semGetMyUserId");
    }

    @Override
    public android.os.UserHandle owner() {
        return (android.os.UserHandle) ReflectUtil.callField(android.os.UserHandle.class, "SEM_OWNER");
    }

    @Override
    public int getIdentifier(android.os.UserHandle curHandle) {
        Object retObj = ReflectUtil.callMethod(curHandle, "semGetIdentifier");
        // A null reflective result becomes -1.
        return (null == retObj) ? -1 : (int) retObj;
    }
}
