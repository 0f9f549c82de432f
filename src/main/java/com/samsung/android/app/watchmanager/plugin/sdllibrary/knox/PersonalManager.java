/*
 * Decides Knox membership from the user id range and the SDK level alone, with no service query.
 * It reports a fixed persona name for any user.
 */
package com.samsung.android.app.watchmanager.plugin.sdllibrary.knox;

import android.content.Context;
import android.os.Build;

import com.samsung.android.app.watchmanager.plugin.libinterface.knox.PersonalManagerInterface;

public class PersonalManager implements PersonalManagerInterface {

	public static final int KNOX_CONTAINER_MIN = 100 ;
	public static final int KNOX_CONTAINER_MAX = 159 ;
	public static final String KNOX_NAME = "Knox" ;

	@Override
	public boolean isKnoxUser(int userid) {
		boolean ret = false ;
		// Both bounds are inclusive and API 20 or later is required: user 100 or 159 on API 21 is
		// Knox, but user 99 or 160 is not.
		if(KNOX_CONTAINER_MIN <= userid
				&& userid <= KNOX_CONTAINER_MAX
				&& 20 <= android.os.Build.VERSION.SDK_INT)
		{
			ret = true ;
		}
		return ret;
	}

	@Override
	public String getPersonaName(Context context, int userId) {
		return KNOX_NAME ;
	}
}
