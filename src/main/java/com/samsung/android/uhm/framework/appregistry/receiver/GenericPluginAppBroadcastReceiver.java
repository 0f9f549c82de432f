/*
 * Answers a package-information request broadcast with a reply broadcast. The reply carries this
 * app's package name and its application label as extras and is sent through BroadcastHelper. The
 * label comes from the PackageManager lookup; if the lookup fails, the reply is still sent.
 */
package com.samsung.android.uhm.framework.appregistry.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

public class GenericPluginAppBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "GenericPluginAppBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // Any other action is only logged, and nothing is sent back.
            if (intent.getAction().equals("com.samsung.uhm.request.package.information")) {
                Log.i(TAG, "Received Action REQUEST_PLUGIN_APK_INFORMATION");
                PackageManager packageManager = context.getApplicationContext()
                        .getPackageManager();
                Intent sendBroadcastIntent = new Intent("com.samsung.uhm.send.package.information");
                String packageName = context.getPackageName();
                // A plain package name has no colon, so indexOf gives -1, and the +1 makes
                // substring start at 0, leaving the name as it was.
                packageName = packageName.substring(packageName.indexOf(":") + 1);
                String applicationName = null;
                // If the package cannot be found, applicationName stays null and the reply still
                // goes out with a null application_name.
                try {
                    ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
                    applicationName = packageManager.getApplicationLabel(info).toString();

                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG, "Application not found!!");
                    e.printStackTrace();
                }
                sendBroadcastIntent.putExtra("package_name", packageName);
                sendBroadcastIntent.putExtra("application_name", applicationName);
                Log.i(TAG, "Package Name:" + packageName + " App Name:"
                        + applicationName);
                // The reply is sent on every handled request, whether or not the label lookup
                // worked.
                BroadcastHelper.sendBroadcast(context, sendBroadcastIntent);

            } else {
                Log.i(TAG, "Action not defined so not supposed to receive it ");
            }

        }
    }
}
