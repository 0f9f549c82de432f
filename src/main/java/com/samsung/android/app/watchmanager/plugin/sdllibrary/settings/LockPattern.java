/*
 * Reads a user's lock-screen state from LockPatternUtils by looking up its methods reflectively.
 * On Marshmallow and later it picks the user-id overload, and before that the no-argument one.
 * Each method builds its own LockPatternUtils from the context, so no state is shared between
 * calls. Every reflection failure is caught and printed or logged. The method then returns its
 * default: quality 0, not disabled, or not secure.
 */
package com.samsung.android.app.watchmanager.plugin.sdllibrary.settings;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.internal.widget.LockPatternUtils;
import com.samsung.android.app.watchmanager.plugin.libinterface.settings.LockPatternInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LockPattern implements LockPatternInterface {

	@Override
	public int getKeyguardStoredPasswordQuality(Context context, int userId) {
		LockPatternUtils mLockPatternUtils = new LockPatternUtils(context);
		int PasswordQuality = 0;
		Method getKeyguardStoredPasswordQuality = null;
		if (mLockPatternUtils != null) {
			try {
				// From Marshmallow on, the method takes a user id. This version check must match the one at the invoke below.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					getKeyguardStoredPasswordQuality = mLockPatternUtils.getClass().getMethod("getKeyguardStoredPasswordQuality", int.class);
				} else {
					getKeyguardStoredPasswordQuality = mLockPatternUtils.getClass().getMethod("getKeyguardStoredPasswordQuality");
				}
			} catch (NoSuchMethodException e2) {
				e2.printStackTrace();
			}
			// A NoSuchMethodException above leaves the Method null, so the invoke is skipped and
			// the quality stays 0.
			if (getKeyguardStoredPasswordQuality != null) {
				try {
					// On API 23 with userId 10 this calls getKeyguardStoredPasswordQuality(10); on
					// API 22 the userId is ignored.
					PasswordQuality = ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? (Integer) getKeyguardStoredPasswordQuality.invoke(mLockPatternUtils, userId) : (Integer) getKeyguardStoredPasswordQuality.invoke(mLockPatternUtils));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}
		}
		return PasswordQuality;
	}

	@Override
	public boolean isLockScreenDisabled(Context context, int userId) {
		LockPatternUtils mLockPatternUtils = new LockPatternUtils(context);
		boolean isLockNone = false;
		Method isLockScreenDisabled = null;

		// From Marshmallow on, the method takes a user id.
		Class<?> [] param = {int.class};
		if (mLockPatternUtils != null) {
			try {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
					isLockScreenDisabled = mLockPatternUtils.getClass().getMethod("isLockScreenDisabled", param);
				}else
				{
					isLockScreenDisabled = mLockPatternUtils.getClass().getMethod("isLockScreenDisabled");
				}					
			} catch (NoSuchMethodException e2) {
				e2.printStackTrace();
			}
			if (isLockScreenDisabled != null) {
				try {
					// Same version split as the lookup above; if the two checks disagreed, invoke
					// would get the wrong argument count and throw IllegalArgumentException, which
					// is caught and leaves false.
					isLockNone = ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)?(Boolean)isLockScreenDisabled.invoke(mLockPatternUtils, userId) : (Boolean)isLockScreenDisabled.invoke(mLockPatternUtils));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}
		}
		return isLockNone;
	}

	@Override
	public boolean isSecure(Context context, int userId) {
		LockPatternUtils mLockPatternUtils = new LockPatternUtils(context);
		boolean ret = false;
		
		try {
			// These calls only confirm that the class and its Context constructor exist; a failure
			// jumps to the catch below and the method returns false.
			Class<?> lockPatternUtilsCls = Class.forName("com.android.internal.widget.LockPatternUtils");
			lockPatternUtilsCls.getConstructor(Context.class);
			// From Marshmallow on, the method takes a user id.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				Method isSecureMethod = mLockPatternUtils.getClass().getMethod("isSecure", int.class);
				ret = (Boolean) isSecureMethod.invoke(mLockPatternUtils, userId);
			}else{
				Method isSecureMethod = mLockPatternUtils.getClass().getMethod("isSecure");
				ret = (Boolean) isSecureMethod.invoke(mLockPatternUtils);
			}
				
		} catch (Exception e) {
			// Catching Exception covers lookup, access and invocation failures, including a null
			// result failing to unbox, so any of them yields false.
			Log.e("test", "set lock screen to NONE failed", e);
		}
		return ret;
	}

}
