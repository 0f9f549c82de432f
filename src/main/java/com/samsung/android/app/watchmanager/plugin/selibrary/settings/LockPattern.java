/*
 * Answers lock screen questions for one user id at a time: stored password quality, whether the
 * lock screen is disabled, and whether the lock is secure. Each method builds a new
 * SemLockPatternUtils from the caller's context and forwards the user id to it, so no helper state
 * is kept between calls.
 */
package com.samsung.android.app.watchmanager.plugin.selibrary.settings;

import android.content.Context;

import com.samsung.android.app.watchmanager.plugin.libinterface.settings.LockPatternInterface;
import com.samsung.android.widget.SemLockPatternUtils;

/**
 * The Class LockPattern.
 */
public class LockPattern implements LockPatternInterface {

	@Override
	public int getKeyguardStoredPasswordQuality(Context context,
			int userId) {
		SemLockPatternUtils mLockPatternUtils = new SemLockPatternUtils(context);
		
		// Starts at 0 and is replaced by the quality the helper reports for userId.
		int PasswordQuality = 0;
		
		if(mLockPatternUtils != null){
			PasswordQuality = mLockPatternUtils.getKeyguardStoredPasswordQuality(userId); 
		}
		return PasswordQuality;
	}
	
	@Override
	public boolean isLockScreenDisabled(Context context, int userid){
		
		SemLockPatternUtils mSemLockPatternUtils = new SemLockPatternUtils(context);
		return mSemLockPatternUtils.isLockScreenDisabled(userid);
	}
	
	@Override
	public boolean isSecure(Context context, int userid){
		
		SemLockPatternUtils mSemLockPatternUtils = new SemLockPatternUtils(context);
		return mSemLockPatternUtils.isSecure(userid);
	}
}
