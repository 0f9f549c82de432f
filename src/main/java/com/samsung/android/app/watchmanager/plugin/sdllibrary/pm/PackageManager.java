/*
 * Queries the activities or services that match an intent for a given user. It calls the per-user
 * package manager methods by name through the userhandle ReflectUtil and logs each call first.
 */
package com.samsung.android.app.watchmanager.plugin.sdllibrary.pm;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.samsung.android.app.watchmanager.plugin.libinterface.pm.PackageManagerInterface;
import com.samsung.android.app.watchmanager.plugin.sdllibrary.userhandle.ReflectUtil;

import java.util.List;

public class PackageManager implements PackageManagerInterface {

	@Override
	public List<ResolveInfo> queryIntentActivitiesAsUser(android.content.pm.PackageManager manager, Intent intent, int flags, int userId) {
		Log.d("PackageManager", "libsdl queryIntentActivitiesAsUser");
		// The arguments travel as an Object array, so flags and userId are boxed to Integer, and
		// the result is cast unchecked to List<ResolveInfo>.
		return (List<ResolveInfo>) ReflectUtil.callMethod(manager, "queryIntentActivitiesAsUser", new Object[] { intent, flags, userId });
	}

	@Override
	public List<ResolveInfo> queryIntentServicesAsUser(android.content.pm.PackageManager manager, Intent intent, int flags, int userId) {
		Log.d("PackageManager", "libsdl queryIntentServicesAsUser");
		return (List<ResolveInfo>) ReflectUtil.callMethod(manager, "queryIntentServicesAsUser", new Object[] { intent, flags, userId });
	}

}
