/*
 * Routes per-user activity and service intent queries to the sem-prefixed methods of the platform
 * PackageManager passed in. It calls them through ReflectUtil.callMethod with the intent, flags
 * and user id unchanged, then casts whatever object comes back to a ResolveInfo list.
 */
package com.samsung.android.app.watchmanager.plugin.selibrary.pm;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.samsung.android.app.watchmanager.plugin.libinterface.pm.PackageManagerInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.ReflectUtil;

import java.util.List;

public class PackageManager implements PackageManagerInterface{

	@Override
	public List<ResolveInfo> queryIntentActivitiesAsUser(
			android.content.pm.PackageManager pm, Intent intent, int flags, int userId){
		Object retObj = ReflectUtil
				.callMethod(pm,
						"semQueryIntentActivitiesAsUser", intent, flags, userId);
		// Unchecked cast: a null result from callMethod passes through as null.
		return (List<ResolveInfo>)retObj;
	}

	@Override
	public List<ResolveInfo> queryIntentServicesAsUser(
			android.content.pm.PackageManager pm, Intent intent, int flags, int userId){
		Object retObj = ReflectUtil
				.callMethod(pm,
						"semQueryIntentServicesAsUser", intent, flags, userId);
		return (List<ResolveInfo>)retObj;
	}
}
