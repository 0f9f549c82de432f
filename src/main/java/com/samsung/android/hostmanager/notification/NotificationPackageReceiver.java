/*
 * Keeps per-device notification app lists in step with package installs, removals and enable
 * changes, with gear app add and remove broadcasts, and with user or profile changes.
 * registerReceivers sets up a shared static receiver for user 0 plus one receiver per extra
 * profile, and unregisterReceivers tears them all down. For each package broadcast, onReceive
 * walks every wearable that has notification info, stores that device's manager in a field, and
 * then dispatches to a handler. The handlers edit the manager's lists through getNotiList and
 * removeFromList. Setup-complete and user events instead rebuild the device managers and
 * re-register every receiver after a short delay.
 */
package com.samsung.android.hostmanager.notification;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.UserManager;

import com.samsung.android.app.watchmanager.plugin.libfactory.context.ContextFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.userhandle.UserHandleFactory;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.manager.INotificationManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.notification.util.NSLog;
import com.samsung.android.hostmanager.notification.util.TypeUtil;
import com.samsung.android.hostmanager.notification.util.Utils;
import com.samsung.android.hostmanager.service.ICHostManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Each instance is bound to one user id. Entries it creates in onPackageAdded carry that id, and
 * removeFromList only removes entries with that id.
 */
public class NotificationPackageReceiver extends BroadcastReceiver {
    private final static String TAG = NotificationPackageReceiver.class.getSimpleName();
    /**
     * Overwritten for each device in the onReceive loop and read by the private handlers, so a
     * handler only works on the device whose iteration set it. It stays null until the first
     * device passes that point.
     */
    private INotificationManager mNotificationManager;
    private static final int NORMAL_USER = 0;
    /**
     * Shared receiver for user 0, registered for all three filters below; it is the receiver
     * unregisterReceivers removes first.
     */
    private static final NotificationPackageReceiver mPackageReceiver = new NotificationPackageReceiver(NORMAL_USER);
    /**
     * Holds receivers for non-zero profiles, but only those whose registerReceiverAsUser call did
     * not throw. It is cleared on unregister so that a later register starts from the current
     * profile set.
     */
    private static ArrayList<NotificationPackageReceiver> mPackageReceiverForMultiUser = new ArrayList<NotificationPackageReceiver>();
    private static final String KNOX_SETUP_COMPLETE = "com.sec.knox.SETUP_COMPLETE";
    private static final String SECURE_FOLDER_SETUP_COMPLETE = "com.samsung.knox.securefolder.SETUP_COMPLETE";
    private static final String ACTION_USER_REMOVED = "android.intent.action.USER_REMOVED";
    private static final String ACTION_USER_ADDED = "android.intent.action.USER_ADDED";
    public static final String ACTION_GEAR_APP_ADDED = "android.intent.action.GEAR_APP_ADDED";
    public static final String ACTION_GEAR_APP_REMOVED = "android.intent.action.GEAR_APP_REMOVED";
    /**
     * Profile user id this receiver serves; it is 0 for the shared instance.
     */
    private int mUserId;
    private static final String ACTION_DUMP_NOTI = "com.samsung.android.hostmanager.notification.ACTION_DUMP_NOTI";

    public NotificationPackageReceiver(int userId) {
        mUserId = userId;
    }

    @SuppressLint("NewApi")
    public static void registerReceivers(Context context) {
        // Package broadcasts carry a package: data URI, so this filter needs the scheme. A filter
        // with a data scheme does not match intents without data, which is why the action-only
        // broadcasts get their own filters below.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        context.registerReceiver(mPackageReceiver, filter);
        // Per-profile registration only happens when Utils.isSamsungDevice is true and the API
        // level is 21 or later, where UserManager.getUserProfiles exists.
        if (Utils.isSamsungDevice() && Build.VERSION.SDK_INT >= 21) {
            UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
            List<UserHandle> profiles = um.getUserProfiles();
            if (profiles != null) {
                for (UserHandle userHandle : profiles) {
                    if (userHandle != null) {
                        int curUserId = UserHandleFactory.get().getIdentifier(userHandle);
                        // User 0 is skipped because mPackageReceiver already covers it. For
                        // example, profiles 0 and 10 yield one extra receiver with mUserId 10.
                        if (curUserId == 0) {
                            NSLog.d(TAG, "registerReceivers - NORMAL_USER (0) already registered");
                        } else {
                            NSLog.d(TAG, "registerReceivers for User : " + userHandle + " / " + curUserId);
                            NotificationPackageReceiver notificationPackageReceiver = new NotificationPackageReceiver(curUserId);
                            // When registration throws, the error is logged and the receiver is
                            // not kept, so unregisterReceivers never tries to remove it.
                            try
                            {
                                ContextFactory.get().
                                registerReceiverAsUser(context, notificationPackageReceiver, userHandle, filter, null, null);
                                NSLog.d(TAG, "Call registerReceiverAsUser()");
                                mPackageReceiverForMultiUser.add(notificationPackageReceiver);
                            }
                            catch (NullPointerException e)
                            {
                                NSLog.e(TAG, "registerReceiverAsUser()" + " - " + e .toString());
                            }
                            catch (NoSuchMethodException e)
                            {
                                NSLog.e(TAG, "registerReceiverAsUser() - " + e .toString());
                            }
                        }
                    }
                }
            }
        }


        IntentFilter systemFilter = new IntentFilter();
        systemFilter.addAction(KNOX_SETUP_COMPLETE);
        systemFilter.addAction(SECURE_FOLDER_SETUP_COMPLETE);
        systemFilter.addAction(ACTION_USER_REMOVED);
        systemFilter.addAction(ACTION_USER_ADDED);

        // The dump action is only accepted on eng builds.
        if (Build.TYPE.equals("eng")) {
            systemFilter.addAction(ACTION_DUMP_NOTI);
        }

        context.registerReceiver(mPackageReceiver, systemFilter);

        // Only this app sends the gear app actions (PMJSONReceiver), so no other app may deliver them.
        IntentFilter gearAppFilter = new IntentFilter();
        gearAppFilter.addAction(ACTION_GEAR_APP_ADDED);
        gearAppFilter.addAction(ACTION_GEAR_APP_REMOVED);
        // From Android 13 the filter is registered as not exported. Earlier versions instead
        // require the sender to hold the host manager permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mPackageReceiver, gearAppFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mPackageReceiver, gearAppFilter,
                    "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER", null);
        }
    }

    /**
     * unregisterReceiver drops every filter registered for a receiver, so one call clears all
     * three registrations of the shared instance. It throws IllegalArgumentException for a
     * receiver that is not registered, so each call must follow a registerReceivers call.
     */
    public static void unregisterReceivers(Context context) {
        context.unregisterReceiver(mPackageReceiver);
        for (BroadcastReceiver receiver : mPackageReceiverForMultiUser) {
            context.unregisterReceiver(receiver);
        }
        mPackageReceiverForMultiUser.clear();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action == null) {
                NSLog.e(TAG, "Action is null!");
                return;
            }
            NSLog.d(TAG, "onReceive:" + action + " mUserId" + mUserId);

            // User and profile events do not depend on a connected wearable. They are handled
            // before the device lookup and end processing here.
            if (action.equals(KNOX_SETUP_COMPLETE) || action.equals(SECURE_FOLDER_SETUP_COMPLETE) || action.equals(ACTION_USER_REMOVED) || action.equals(ACTION_USER_ADDED)) {
                onUserUpdate(context);
                return;
            }

            ArrayList<DeviceInfo> listDeviceInfo = null;
            if (ICHostManager.getInstance() != null ) {
                listDeviceInfo = ICHostManager.getInstance().getAllWearableStatus();
            } else {
                return;
            }

            // With no wearables there is no manager to update, so package events are dropped.
            if (listDeviceInfo == null || listDeviceInfo.size() == 0) {
                return;
            }

            // The same action is applied once per device, each time against that device's own
            // manager.
            for (DeviceInfo deviceInfo : listDeviceInfo)
            {
                if (deviceInfo.getNotification() == null) {
                    NSLog.e(TAG, "deviceInfo.getNotification() == NULL");
                    continue;
                }
                try {
                    // This must be assigned before any handler runs, because every handler below
                    // reads this field.
                    mNotificationManager = ManagerUtils.getNotificationManager(deviceInfo.getDeviceID());
                    if (mNotificationManager == null) {
                        NSLog.e(TAG, "mNotificationManager is null.");
                        continue;
                    }
                    // A device whose lists are not built yet is skipped rather than edited, and so
                    // is a device whose list 2 comes back null.
                    if (!mNotificationManager.isListCreated()) {
                        NSLog.e(TAG, "List is not created yet.");
                        continue;
                    }
                    ArrayList<NotificationApp> listApp = getNotiList(2);
                    if (listApp == null) {
                        NSLog.e(TAG, "App list is empty, we can not handle this case");
                        continue;
                    }

                    // Adds pass 2 and changes pass 3 as the fromWhere mark stored on new entries;
                    // removals take no mark.
                    switch(action)
                    {
                        case Intent.ACTION_PACKAGE_ADDED:
                            onPackageAdded(context, intent, 2);
                            break;
                        case Intent.ACTION_PACKAGE_REMOVED:
                            onPackageRemoved(context, intent);
                            break;
                        case Intent.ACTION_PACKAGE_CHANGED:
                            onPackageChanged(context, intent, 3);
                            break;
                        case ACTION_GEAR_APP_ADDED:
                            onGearPackageAdded(context, intent, 2);
                            break;
                        case ACTION_GEAR_APP_REMOVED:
                            onGearPackageRemoved(intent);
                            break;
                        case ACTION_DUMP_NOTI:
                            onDumpNotification();
                            break;
                        default:
                            break;
                    }
                } catch (DeviceNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Rebuilds device managers and receivers after the set of users or profiles has changed.
     */
    private void onUserUpdate(Context context)
    {
        NSLog.d(TAG, "onUserUpdate()");
        // The Handler binds to the calling thread's looper, so this work runs on that thread 500
        // ms later instead of inside onReceive.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try
                {
                    ICHostManager hostManager = ICHostManager.getInstance();
                    List<String> deviceList = hostManager != null ? hostManager.getConnectedWearableDeviceID() : null;
                    if (deviceList != null)
                    {
                        for (String deviceId : deviceList)
                        {
                            // An existing manager is destroyed first; a device without one is
                            // simply fetched.
                            if (ManagerUtils.getNotificationManager(deviceId) != null)
                            {
                                ManagerUtils.getNotificationManager(deviceId).destroy();
                            }
                            // Recreates the manager for this device after the old one was destroyed
                            ManagerUtils.getNotificationManager(deviceId);
                        }
                    }
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
                catch (DeviceNotSupportedException e)
                {
                    NSLog.e(TAG, "DeviceNotSupported");
                    e.printStackTrace();
                }

                // Registering afresh picks up added or removed profiles, so each current non-zero
                // profile gets its own receiver.
                unregisterReceivers(context);
                registerReceivers(context);
            }
        }, 500);
    }

    /**
     * An enabled package is handled as an add with the given mark and a disabled one as a removal.
     * A package that does not resolve for mUserId is ignored.
     */
    private void onPackageChanged(Context context, Intent intent, int fromWhere) {
        Uri intentData = intent.getData();
        if (null != intentData) {
            String changedPackage = intentData.getSchemeSpecificPart();
            NSLog.d(TAG, "ACTION_PACKAGE_CHANGED - " + changedPackage);
            ApplicationInfo appInfo = Utils.getApplicationInfo(context, changedPackage, mUserId);
            if (appInfo == null) {
                NSLog.e(TAG, "AppInfo is null!");
                return;
            }
            if (appInfo.enabled) {
                onPackageAdded(context, intent, fromWhere);
            } else {
                onPackageRemoved(context, intent);
            }
        }
    }

    private void onDumpNotification()
    {
        // Dumps the data of the device manager that onReceive set for the current iteration.
        mNotificationManager.dumpNotificationData(null);
    }

    private void onGearPackageRemoved(Intent intent)
    {
        // Gear removals name the package in an extra, not in the data URI. Only the entry in list
        // 8 owned by mUserId is removed.
        String removedPackage = intent.getStringExtra("package");
        NSLog.d(TAG, "onGearPackageRemoved - " + removedPackage);
        boolean res = removeFromList(8, removedPackage);
        NSLog.d(TAG, "success : " + res);
    }

    private void onGearPackageAdded(Context context, Intent intent, int fromWhere) {
        NSLog.d(TAG, "onGearPackageAdded");
        boolean isGearAppAlreadyExists = false;
        // The whole NotificationApp arrives as a parcelable extra; without it, nothing is added.
        NotificationApp gearApp = (NotificationApp) intent.getParcelableExtra("notiapp");
        if (gearApp != null) {
            NSLog.d(TAG, gearApp.getLabel() + ", " + gearApp.getPackageName() + ", " + gearApp.getGearIconImageFileName());
            ArrayList<NotificationApp> gearNotiAppList = getNotiList(8);
            // Duplicates are found by package name alone, whatever their user id.
            for (NotificationApp notiApp : gearNotiAppList)
            {
                NSLog.d(TAG, "Check: gear app " + notiApp.getPackageName() + " state: " + notiApp.getMark());

                if (notiApp.getPackageName().equals(gearApp.getPackageName())) {
                    NSLog.d(TAG, notiApp.getPackageName() + " is already added to list");
                    isGearAppAlreadyExists = true;
                    break;
                }
            }
            // Only a gear app not yet in list 8 is marked, appended there and announced with its
            // package and icon file name.
            if (!isGearAppAlreadyExists) {
                gearApp.setMarkFromWhere(true, fromWhere);
                mNotificationManager.addToList(8, gearApp);
                Utils.notifyGearAppListUpdated(context, gearApp.getPackageName(), gearApp.getGearIconImageFileName());
            }
        } else {
            NSLog.d(TAG, "notificationApp null");
        }
    }

    private void onPackageRemoved(Context context, Intent intent) {
        NSLog.d(TAG, "onPackageRemoved called mUserId" + mUserId);
        // When Utils.isAppUpdating reports an update, the lists are left unchanged.
        if (Utils.isAppUpdating(intent)) {
            NSLog.d(TAG, "onPackageRemoved: App is updating, dont alter notiList - return");
        } else {
            Uri intentData = intent.getData();
            if (null != intentData) {
                String pkg = intentData.getSchemeSpecificPart();
                NSLog.d(TAG, "onPackageRemoved : " + pkg);
                // When Utils.isSamsungDevice is true, the package name is turned into the key the
                // lists store. Email packages become "email", and a package found in the virtual
                // normal map is removed under its mapped name instead.
                if (Utils.isSamsungDevice()) {
                    if (Utils.isEmailPackage(pkg)) {
                        NSLog.d(TAG, "onPackageRemoved - email");
                        pkg = "email";
                    } else {
                        Map<String, String> virtualNormalAppNames = Utils.getVirtualNormal(context);
                        String virtualName = virtualNormalAppNames.get(pkg);
                        NSLog.d(TAG, "onPackageRemoved virtual name : " + virtualName);
                        if (virtualName != null) {
                            NSLog.w(TAG, "onPackageRemoved - need to change to virtual name" + virtualName);
                            pkg = virtualName;
                        }
                    }
                }


                boolean res = false;
                // List 4, logged as the normal list, is checked first, and list 2 is tried only
                // when list 4 lacks the package. Listeners are notified only if an entry was
                // actually removed.
                String retPkg = mNotificationManager.isContainsPackage(4, pkg);
                if (retPkg != null) {
                    NSLog.d(TAG, "[NOTI_NORMAL] removed pkg from normal list");
                    res = removeFromList(4, pkg);
                    if (res)
                    {
                        Utils.notifyListUpdated(context);
                    }
                } else {
                    res = removeFromList(2, pkg);
                    if (res) {
                        NSLog.d(TAG, "[NOTI_MORE] removed pkg from normal list");
                        Utils.notifyListUpdated(context);
                    }
                }
            }
        }
    }

    private void onPackageAdded(Context context, Intent intent, int fromWhere) {
        NSLog.d(TAG, "onPackageAdded - user id : " + mUserId);
        if (!Utils.isAppUpdating(intent)) {
            // Snapshot of list 2 taken before any change and used only for the duplicate check
            // below.
            ArrayList<NotificationApp> listApp = mNotificationManager.getNotificationList(2, false);
            Uri intentData = intent.getData();
            if (null != intentData) {
                String addedPackage = intentData.getSchemeSpecificPart();
                NSLog.d(TAG, "onPackageAdded - " + addedPackage);
                // The package is looked up for this receiver's user, so the same package in
                // another profile gets its own entry.
                ApplicationInfo appInfo = Utils.getApplicationInfo(context, addedPackage, mUserId);
                if (appInfo == null) {
                    NSLog.e(TAG, "AppInfo is null!");
                    return;
                }
                String pkg = appInfo.packageName;
                String label = appInfo.loadLabel(context.getPackageManager()).toString();
                NSLog.d(TAG, "pkg [" + pkg + "], label [" + label + "]");
                NotificationApp app = new NotificationApp(mUserId, pkg, label, 25, true);
                app.setMarkFromWhere(true, fromWhere);
                // A non-null result means the package goes into list 4. It is added there and
                // removed from list 2, so it sits in only one of the two lists.
                NotificationApp retApp = mNotificationManager.checkNormalNotification(app, mNotificationManager.getDefaultSet(pkg));
                if (retApp != null) {
                    NSLog.d(TAG, "[NORMAL] add pkg to normal list");
                    retApp.setMarkFromWhere(true, fromWhere);
                    mNotificationManager.addToList(4, retApp);
                    removeFromList(2, pkg);
                    Utils.notifyListUpdated(context);
                } else if (Utils.hasLauncherIntent(context, addedPackage, mUserId)) {
                    if (!Utils.isExcludeApp(app)) {
                        NotificationApp original = Utils.isExistApp(listApp, app.getPackageName(), mUserId);
                        if (original != null) {
                            NSLog.d(TAG, "NOT added");
                        } else {
                            mNotificationManager.addToList(2, app);
                            NSLog.d(TAG, "[MORE] added to more notification list");
                            removeFromList(4, pkg);
                            Utils.notifyListUpdated(context);
                        }
                    } else {
                        NSLog.e(TAG, "app is exlclude app");
                    }
                }
            }
        } else {
            NSLog.d(TAG, "onPackageAdded -  App is updating, dont alter notiList. return");
        }
    }

    /**
     * Types 1, 2, 4 and 8 map to the manager's lists. Any other type, or no manager yet, gives
     * null, which callers treat as nothing to edit.
     */
    private ArrayList<NotificationApp> getNotiList(int type) {
        ArrayList<NotificationApp> retList = null;
        if (mNotificationManager != null) {
            NSLog.d(TAG, "getNotiList :" + TypeUtil.getString(type));
            switch (type) {
                case 1:
                    retList = mNotificationManager.getNotificationList(1, false);
                    break;
                case 2:
                    retList = mNotificationManager.getNotificationList(2, false);
                    break;
                case 8:
                    retList = mNotificationManager.getNotificationList(8, false);
                    break;
                case 4:
                    retList = mNotificationManager.getNotificationList(4, false);
                    break;
                default:
                    NSLog.e(TAG, "never enter here. warning!!");
                    break;
            }
        }
        return retList;
    }

    /**
     * Returns true once a matching entry has been removed from the fetched list.
     */
    private boolean removeFromList(int type, String removedPackage) {
        NSLog.d(TAG, "removeFromList : " + removedPackage + " mUserId : " + mUserId);

        ArrayList<NotificationApp> notiList = getNotiList(type);
        boolean res = false;
        if (notiList != null) {
            try {

                Iterator<NotificationApp> itr = notiList.iterator();
                while (itr.hasNext())
                {
                    NotificationApp app = itr.next();
                    if (app.getPackageName().equals(removedPackage))
                    {
                        // Both package and user must match. With entries for users 0 and 10 and
                        // mUserId 10, only the user 10 entry is removed and the user 0 entry
                        // stays.
                        if (app.getUserId() == mUserId)
                        {
                            res = true;
                            notiList.remove(app);
                            NSLog.d(TAG, "removed [" + removedPackage + "] mUserId:" + mUserId);
                            // Leaving at once matters: the list was changed outside the iterator,
                            // so another next() would throw ConcurrentModificationException. As a
                            // result, only the first match is removed.
                            break;
                        }
                    }
                }


                // The edited list is handed back to the manager only when an entry was removed.
                // Any exception is logged and the current result is returned.
                if (res) {
                    mNotificationManager.setNotificationAppList(type, notiList);
                } else {
                    NSLog.d(TAG, "removeFromList : removedPackage is not included in " + TypeUtil.getString(type) + " List");
                }
            } catch (Exception e) {
                NSLog.d(TAG, "removeFromList : Exception - " + e.toString());
            }
        } else  {
            NSLog.d(TAG, "removeFromList - NotiList is null");
        }
        return res;
    }
}
