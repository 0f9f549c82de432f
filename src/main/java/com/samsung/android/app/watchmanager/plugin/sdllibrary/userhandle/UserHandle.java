/*
 * Answers user-identity questions: the calling user's id, the owner handle, and a handle's id read
 * reflectively.
 */
package com.samsung.android.app.watchmanager.plugin.sdllibrary.userhandle;

import android.util.Log;

import com.samsung.android.app.watchmanager.plugin.libinterface.userhandle.UserHandleInterface;

public class UserHandle implements UserHandleInterface {

    @Override
    public int myId() {
        return android.os.UserHandle.myUserId();
    }

    @Override
	public android.os.UserHandle owner() {
        return android.os.UserHandle.OWNER;
	}

	@Override
    public int getIdentifier(android.os.UserHandle curHandle) {
        Log.d("UserHandle", "libsdl getIdentifier");
        // Calls getIdentifier reflectively twice, once to test for null and once for the value. A
        // null result becomes -1.
        return ReflectUtil.callMethod(curHandle, "getIdentifier") != null ? (Integer) ReflectUtil.callMethod(curHandle, "getIdentifier") : -1;
    }
}
