/*
 * Turns launcher broadcasts into activity launches, mostly of HMRootActivity, which receives a
 * marker extra naming the page to open plus the sender's deviceid. The action picks the page; for
 * the TTS action the dest extra picks it instead. One dest hands off to eSIMUtil and returns
 * without starting HMRootActivity. A sub-menu request is launched only if Class.forName loads the
 * named class. Actions not in the switch, and a null action, launch nothing.
 */
package com.samsung.android.gearoplugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.android.gearoplugin.activity.HMRootActivity;
import com.samsung.android.gearoplugin.esim.android.eSIMUtil;
import com.samsung.android.gearoplugin.util.Log;

public class SettingLauncherReceiver extends BroadcastReceiver {
    private static final String TAG = SettingLauncherReceiver.class
            .getSimpleName();

    /**
     * Logging of isBackupOrRestore runs before the null check on action, so it happens for every
     * broadcast that carries the extra.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "in SettingsLaunchReceiver intent= " + intent + " "
                + intent.getExtras());
        if (intent.hasExtra("isBackupOrRestore")) {
            Log.d(TAG,
                    "Launch backup settings intent.getExtras() : "
                            + intent.getStringExtra("isBackupOrRestore"));
        }

        if (action != null) {
            Log.d(TAG, "SettingLauncherReceiver.onReceive() starts... " + action);
            Intent intentCall;
            switch (action) {
                case "com.samsung.android.gearoplugin.ACTION_LAUNCH_NOTIFICATION":
                    Log.d(TAG,"ACTION_LAUNCH_NOTIFICATION");
                    intentCall = new Intent(context.getApplicationContext(), HMRootActivity.class);
                    // FLAG_ACTIVITY_BROUGHT_TO_FRONT is added alongside NEW_TASK only in this
                    // case; the other cases use their own flag sets.
                    intentCall.putExtra("fromNotificationListLauncherReceiver", "true");
                    intentCall.putExtra("deviceid", intent.getStringExtra("deviceid"));
                    intentCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    context.startActivity(intentCall);
                    break;

                case "com.samsung.android.hostmanager.OPEN_BACKUP_RESTORE_PAGE_THROUGH_NOTI":
                    intentCall = new Intent(context.getApplicationContext(), HMRootActivity.class);
                    Log.d(TAG,
                            "Launch backup settings intent.getExtras() : "
                                    + intent.getStringExtra("isBackupOrRestore"));
                    // Every extra of the incoming intent, including isBackupOrRestore, is copied
                    // to the activity intent, and deviceid is then written again explicitly.
                    intentCall.putExtras(intent.getExtras());
                    intentCall.putExtra("deviceid", intent.getStringExtra("deviceid"));
                    intentCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentCall);
                    break;

                case "com.samsung.android.gearoplugin.ACTION_LAUNCH_SETTINGS_SUB_MENU":
                    String className = intent.getStringExtra("host_class_name");
                    try {
                        // Loading the class checks that the name refers to a class this app can
                        // load; only the name string is passed on as showFragmentInSetting.
                        Class hostClass = Class.forName(className);
                        if (hostClass != null) {
                            intentCall = new Intent(context.getApplicationContext(), HMRootActivity.class);
                            intentCall.putExtra("showFragmentInSetting", className);
                            intentCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            context.startActivity(intentCall);
                        }
                    } catch (ExceptionInInitializerError e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException | LinkageError e) {
                        e.printStackTrace();
                    }
                    break;
                case "com.samsung.android.gearoplugin.ACTION_LAUNCH_TTS":
                    Bundle bundle = intent.getExtras();
                    String dest = bundle.getString("dest");
                    Log.d(TAG, "android.intent.action.ACTION_LAUNCH_TTS dest = "
                            + dest);
                    intentCall = new Intent(context.getApplicationContext(),
                            HMRootActivity.class);
                    // dest is compared case-insensitively; a null or unknown dest reaches the
                    // final else and opens the TTS page.
                    if ("texttempate".equalsIgnoreCase(dest)) {
                        Log.d(TAG, "Launch texttempate ");
                        intentCall.putExtra("fromTextTemplateLauncherReceiver", "true");
                    } else if ("callrejection".equalsIgnoreCase(dest)) {
                        Log.d(TAG, "Launch callrejection ");
                        intentCall.putExtra("fromCallrejectionLauncherReceiver", "true");
                    } else if ("updategm".equalsIgnoreCase(dest)) {
                        Log.d(TAG, "Launch update ger manager ");
                        intentCall.putExtra("fromUpdateGMLauncherReceiver", "true");
                    } else if ("findmygear".equalsIgnoreCase(dest)) {
                        Log.d(TAG, "Launch find my gear ");
                        intentCall.putExtra("fromFindmygearLauncherReceiver", "true");
                    } else if ("esim_activation".equalsIgnoreCase(dest)) {
                        Log.d(TAG, "Launch eSim Activation");
                        // The eSIM activation flow is started by eSIMUtil with the deviceid and
                        // "showondevice"; the return skips the shared deviceid, flag and
                        // startActivity steps below.
                        eSIMUtil.launchESIMFirstActivity(context, intent.getStringExtra("deviceid"),
                                "showondevice");
                        return;
                    } else if ("esim2_activation".equalsIgnoreCase(dest)) {
                        Log.d(TAG, "Launch mobile networks");
                        intentCall.putExtra("fromMobileNetworkReceiver", "true");
                        // insertedSIM is read with Bundle.getBoolean, which gives false when the
                        // key is absent.
                        intentCall.putExtra("insertedSIM", bundle.getBoolean("insertedSIM"));
                    } else {
                        Log.d(TAG, "Launch TTS ");
                        intentCall.putExtra("fromTTSLauncherReceiver", "true");
                    }
                    // Every remaining dest shares this tail: the deviceid is forwarded and
                    // HMRootActivity starts in a new task.
                    intentCall.putExtra("deviceid", intent.getStringExtra("deviceid"));
                    intentCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentCall);
                    break;

            }
        }
    }

}
