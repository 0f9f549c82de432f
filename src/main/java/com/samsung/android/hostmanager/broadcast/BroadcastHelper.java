/*
 * Sends broadcasts so that manifest-registered receivers are still reached on Android O and later,
 * where implicit broadcasts are not delivered to them. For an intent with neither a component nor
 * a package, it asks the PackageManager for matching receivers and sends one explicit copy to
 * each, then sends the original intent as well. The permission variant makes copies only when the
 * permission's protection level is below signature. It sends the original from a finally block, so
 * the original goes out even when the permission lookup throws NameNotFoundException.
 */
package com.samsung.android.hostmanager.broadcast;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BroadcastHelper {

    private static final String TAG = "BroadcastHelper";

    public static void sendBroadcast(Context context, Intent intent) {

        if (null != context) {

            ArrayList<Intent> intentList = new ArrayList<Intent>();
            // Example: on API 26, an intent with only an action and two matching receivers gives
            // three sends, two explicit copies and then the original.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && intent!=null&& (intent.getComponent()==null && TextUtils.isEmpty(intent.getPackage()))){

                intentList = convertImplicitToExplicitForBroadCast(context, intent);
                if(intentList!=null)
                {
                    for(Intent temp : intentList)
                    {
                        Log.d(TAG,"sendBroadcast - "+temp.getAction());
                        context.sendBroadcast(temp);
                    }
                }
            }
            // The original still goes out after the copies, so receivers registered at runtime,
            // which queryBroadcastReceivers does not list, also get it.
            context.sendBroadcast(intent);
        }else{
            Log.e(TAG,"sendBroadcast - Context is null");
        }
    }

    public static void sendBroadcast(Context context, Intent intent,String receiverPermission) {

        if (null != context) {
            PackageManager packageManager = context.getPackageManager();
                try {
                    PermissionInfo permInfo = packageManager.getPermissionInfo(receiverPermission, PackageManager.GET_META_DATA);
                    // Normal (0) and dangerous (1) permissions pass this test, and signature-level
                    // permissions get only the original send in the finally block.
                    if(permInfo.protectionLevel< PermissionInfo.PROTECTION_SIGNATURE) {
                        ArrayList<Intent> intentList = new ArrayList<Intent>();
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && intent!=null&& (intent.getComponent()==null && TextUtils.isEmpty(intent.getPackage()))){

                            intentList = convertImplicitToExplicitForBroadCast(context, intent);
                            if(intentList!=null)
                            {
                                for(Intent temp : intentList)
                                {
                                    context.sendBroadcast(temp, receiverPermission);
                                }
                            }
                        }
                    }
                }catch (PackageManager.NameNotFoundException e)
                {
                    e.printStackTrace();
                }finally {
                    // Runs whether or not the lookup succeeded, and after any explicit copies.
                    context.sendBroadcast(intent, receiverPermission);
                }
        }
    }

    /**
     * Each copy is built with the Intent copy constructor, so action, data and extras carry over
     * and only the component is set. The result is an empty list, not null, when no receiver
     * matches.
     */
    public static ArrayList<Intent> convertImplicitToExplicitForBroadCast(Context context, Intent implicitIntent) {

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryBroadcastReceivers(implicitIntent, 0);
        ArrayList<Intent> intentList = new ArrayList<Intent>();
        if (resolveInfo != null) {

            for (int i = 0; i < resolveInfo.size(); i++) {

                ResolveInfo receiverInfo = resolveInfo.get(i);
                String packageName = receiverInfo.activityInfo.packageName;
                String className = receiverInfo.activityInfo.name;

                ComponentName componetName = new ComponentName(packageName, className);
                Intent explicitIntent = new Intent(implicitIntent);
                explicitIntent.setComponent(componetName);
                intentList.add(explicitIntent);

            }
        }

        return intentList;
    }

}
