/*
 * Builds and posts status-bar notifications for apps installed or updated on a connected wearable,
 * for both single store installs and batch auto-updates. Install results are collected into three
 * static name lists by setInstalledAppNames; later the final-update and update-fail methods read
 * those lists to build one summary notification each, and they null a list only when the caller
 * asks them to. Every post goes through the private notify helpers, which drop the notification
 * unless the user's setting for the given key is on and a Context has been cached. The Context is
 * cached lazily by updateContext on the first call that needs it and is never reset.
 */
package com.samsung.android.hostmanager.pm.autoupdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.pm.model.IWearableApplication;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;

public class AutoUpdateNotificationUtil {

    private final static String TAG = "PM:" + AutoUpdateNotificationUtil.class.getSimpleName();

    /**
     * Names of apps whose auto-update succeeded (result 1); null until the first entry is added,
     * and read by showFinalUpdateNotification to build its summary.
     */
    private static ArrayList<String> appNameForAutoUpdate;
    /**
     * Names of apps installed from the store (fromWhere 1); emptied by
     * clearWebStoreInstalledAppNames.
     */
    private static ArrayList<String> appNameForWebstore;
    /**
     * Names of apps whose auto-update did not succeed; read and optionally set back to null by
     * showUpdateFailNotification.
     */
    private static ArrayList<String> appNameUpdateFail;

    /**
     * Slot for the ongoing auto-update progress notification; it is posted without a tag, so
     * cancel(AUTO_UPDATE_NOTI_ID) in cancelAutoUpdateInstallNotication can remove it.
     */
    public static final int AUTO_UPDATE_NOTI_ID = 858432;
    /**
     * Shared by the final update summary and the update badge, so posting either one replaces the
     * other, and cancelUpdateBadgeNotification removes whichever is showing.
     */
    public static final int AUTO_UPDATE_FINAL_NOTI_ID = 858433; // final noti of autoupgrade
    public static final int AUTO_UPDATE_FAIL_NOTI_ID = 858434;
    public static final int WEBSTORE_NOTI_ID = 0x15c0;

    /**
     * Application Context filled once by updateContext; each public method calls updateContext
     * before it uses this field.
     */
    private static Context mContext;

    /**
     * Show the notification when downloading an app failed
     *
     * @param app
     */

    public static void showDownloadFailNotification(IWearableApplication app) {
        Log.d(TAG, "WEBSTORE::showDownloadFailNotification appName:" + app.getName());

        updateContext();

        String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");

        Intent intent = new Intent("com.samsung.android.gearOplugin.Launch_WEBSTORE");
        intent.putExtra("mBTAddress", deviceID);
        intent.putExtra("isFromNotification", true);
        intent.putExtra("appID", app.getappID());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // unique request code per notification
        int uniqueID = (int) (System.currentTimeMillis() & 0xfffffff);
        Log.d(TAG, "showDownloadFailNotification app ID :" + app.getappID() + ", uniqueID:" + uniqueID);
        // FLAG_UPDATE_CURRENT keeps this intent usable on every tap while the notification stays.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(HMApplication.getAppContext(), uniqueID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // mContext was set by updateContext above; before O this builder has no channel, and from
        // O it gets one further down.
        Notification.Builder mBuilder = new Notification.Builder(mContext);
        Log.d(TAG, "Download Fail: mBuilder=" + mBuilder);

        File imageFile = null;
        if (app.getImagePath() != null) {
            imageFile = new File(app.getImagePath());
        }

        // setProgress(0, 0, false) removes any progress bar. Because setAutoCancel is false, the
        // notification stays after a tap and the FLAG_UPDATE_CURRENT intent can be sent again.
        mBuilder.setContentTitle(app.getName())
                .setContentText(mContext.getString(R.string.Install_Failed))
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.stat_sys_download_anim0)
                .setOngoing(false).setAutoCancel(false)
                .setShowWhen(true).setWhen(System.currentTimeMillis())
                .setProgress(0, 0, false).setOnlyAlertOnce(true);

        // setChannelId exists only from API 26, so older releases skip it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mBuilder.setChannelId("c.CONTENT_TRANSFERRED_CHANNEL_ID");
        }

        // A stored app image, when present on disk, is used as the large icon. Otherwise
        // setLargeIcon adds the default icon, but only below Lollipop.
        if (imageFile != null && imageFile.exists()) {
            Bitmap icon = CommonUtils.decodeFile(imageFile);
            mBuilder.setLargeIcon(icon);
        } else {
            setLargeIcon(mBuilder);
        }
        notify("key_content_transferred", WEBSTORE_NOTI_ID, mBuilder.build());
    }

    /**
     * Shows an ongoing indeterminate progress notification while an app installs. fromWhere 6 goes
     * to the untagged auto-update slot, and every other source goes to WEBSTORE_NOTI_ID tagged
     * with the app name. showInstallCompleteNotifiction later posts to that same tag and id, so it
     * replaces this one.
     */
    public static void showInstallOrUpdateNotication(IWearableApplication app) {

        Log.d(TAG, "WEBSTORE::showInstallNotication appName:" + app.getName());

        // Limit passed to CommonUtils.getAppNameToShow for the title: 16 from Android N on, 23
        // before.
        int maxTitleLool = 23;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            maxTitleLool = 16;
        }

        File imageFile = null;
        if (app.getImagePath() != null) {
            imageFile = new File(app.getImagePath());
        }

        updateContext();

        final String titleText;
        int notiID;

        // fromWhere 6: auto update
        if (app.getFromWhere() == 6) {
            titleText = mContext.getString(R.string.Updating_App);
            notiID = AUTO_UPDATE_NOTI_ID;
        } else {
            titleText = mContext.getString(R.string.installing_app);
            notiID = WEBSTORE_NOTI_ID;
        }

        Notification.Builder mBuilder = new Notification.Builder(mContext);

        // setProgress(100, 0, true) draws an indeterminate bar. setOngoing(true) keeps the user
        // from swiping it away, so it has to be replaced or cancelled by code.
        mBuilder.setContentTitle(CommonUtils.getAppNameToShow(app.getName(), maxTitleLool))
                .setContentText(titleText)
                .setSmallIcon(R.drawable.stat_sys_download_anim0)
                .setOngoing(true)
                .setShowWhen(true).setWhen(System.currentTimeMillis())
                .setProgress(100, 0, true)
                .setOnlyAlertOnce(true);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mBuilder.setChannelId("c.CONTENT_TRANSFERRED_CHANNEL_ID");
        }

        if (imageFile != null && imageFile.exists()) {
            Log.d(TAG, "Dowmload success: Downloaeded Image file is existed.");
            Bitmap icon = CommonUtils.decodeFile(imageFile);
            mBuilder.setLargeIcon(icon);
        }else{
            setLargeIcon(mBuilder);
        }

        // Auto update notifications are posted without a tag, others are tagged with the app name
        if (app.getFromWhere() == 6){
            notify("key_content_transferred", notiID, mBuilder.build());
        }else{
            notify("key_content_transferred", app.getName(), notiID, mBuilder.build());
        }

    }

    /**
     * Files the app name into one of the static lists by install source and result. A null app or
     * a null name only logs. Sources other than 1 and 6 are ignored, and duplicate names are added
     * again. Example: fromWhere 6 with result 2 appends to appNameUpdateFail.
     */
    public static void setInstalledAppNames(IWearableApplication app, int result) {
        Log.d(TAG, "WEBSTORE::setInstalledAppNames result" + result);
        if (null != app && null != app.getName()) {
            Log.d(TAG, "WEBSTORE::setInstalledAppNames appName:" + app.getName() + " ,fromWhere:"
                    + app.getFromWhere());

            int fromWheare = app.getFromWhere();
            String appname = app.getName();

            // fromWhere 1: webstore, 6: auto update
            if (fromWheare == 1) {
                // Each list is created only on first use because other methods set it back to null
                // to clear it.
                if (appNameForWebstore == null) {
                    appNameForWebstore = new ArrayList<String>();
                }
                appNameForWebstore.add(appname);
            } else if (fromWheare == 6) {
                if (result == 1) {
                    if (appNameForAutoUpdate == null) {
                        appNameForAutoUpdate = new ArrayList<String>();
                    }
                    appNameForAutoUpdate.add(appname);
                } else {
                    if (appNameUpdateFail == null) {
                        appNameUpdateFail = new ArrayList<String>();
                    }
                    appNameUpdateFail.add(appname);
                }
            }
        } else {
            Log.d(TAG, "setInstalledAppNames App is null or app name is null");
        }

    }

    /**
     * Posts the install outcome for one app: result 1 gives "completed", 3 gives nothing, and any
     * other value gives "failed". The tag and id match the tagged progress notification from
     * showInstallOrUpdateNotication, so that notification is replaced.
     */
    public static void showInstallCompleteNotifiction(IWearableApplication app, int result) {

        Log.d(TAG, "WEBSTORE::showInstallCompleteNotifiction resilt:" + result);

        if (null == app) {
            Log.e(TAG, "showInstallCompleteNotifiction, app instance is null");
            return;
        }

        updateContext();

        StringBuffer InstallSuccessOrFail = new StringBuffer();

        // No notification for result 3
        if (result != 3) {

            String title = app.getName();

            if (result == 1) {
                InstallSuccessOrFail.append(mContext.getResources().getString(R.string.Install_Completed));
            } else {
                InstallSuccessOrFail.append(mContext.getResources().getString(R.string.Install_Failed));
            }
            String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            Intent intent = new Intent("com.samsung.android.gearFit2plugin.Launch_WEBSTORE");
            intent.putExtra("mBTAddress", deviceID);
            intent.putExtra("isFromNotification", true);
            intent.putExtra("appID", app.getappID());

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // unique request code per notification
            int uniqueID = (int) (System.currentTimeMillis() & 0xfffffff);
            Log.d(TAG, "showInstallCompleteNotifiction app ID :" + app.getappID() + ", uniqueID:" + uniqueID);
            // FLAG_ONE_SHOT lets this intent fire only once. That matches setAutoCancel(true)
            // below, which removes the notification on tap.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(HMApplication.getAppContext(), uniqueID, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            File imageFile = null;
            if (app.getImagePath() != null) {
                imageFile = new File(app.getImagePath());
            }

            Notification.Builder mBuilder = new Notification.Builder(mContext);

            mBuilder.setContentTitle(title).setContentIntent(pendingIntent)
                    .setContentText(InstallSuccessOrFail.toString())
                    .setSmallIcon(R.drawable.stat_sys_download_anim0)
                    .setOngoing(false).setAutoCancel(true)
                    .setShowWhen(true).setWhen(System.currentTimeMillis());

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                mBuilder.setChannelId("c.CONTENT_TRANSFERRED_CHANNEL_ID");
            }
            if (imageFile != null && imageFile.exists()) {
                Log.d(TAG, "Notification: Downloaeded Image file is existed.");
                Bitmap icon = CommonUtils.decodeFile(imageFile);
                mBuilder.setLargeIcon(icon);
            } else {
                setLargeIcon(mBuilder);
            }
            // The post is dropped here for fromWhere 6 apps too, since they were shown untagged
            // under AUTO_UPDATE_NOTI_ID and so are not replaced by this tagged WEBSTORE_NOTI_ID
            // post.
            notify("key_content_transferred", app.getName(), WEBSTORE_NOTI_ID, mBuilder.build());
        }
    }

    public static void clearWebStoreInstalledAppNames() {
        Log.d(TAG, "clearWebStoreInstalledAppNames");
        if (null != appNameForWebstore) {
            appNameForWebstore.clear();
        }
    }

    /**
     * True only when CommonUtils reports a non-Samsung device and the source is 1; every other
     * pair returns false.
     */
    public static boolean isWebStoreInstall(int fromWhere) {
        Log.d(TAG, "isWebStoreInstall");
        if (!CommonUtils.isSamsungDevice() && (fromWhere == 1)) {
            return true;
        }
        return false;
    }

    /**
     * Closes an auto-update batch. It always cancels the progress notification. With false it also
     * drops the success list and posts nothing; with true it summarises appNameForAutoUpdate
     * without clearing it.
     */
    public static void showFinalUpdateNotification(boolean showUpdatedApps) {
        Log.d(TAG, "showFinalUpdateNotification, count [" + showUpdatedApps + "]");

        updateContext();

        String tmp = mContext.getString(R.string.Install_Completed);
        String title;
        StringBuffer AutoUpdatedApps = null;
        // Passing false sets the success list to null so the next batch starts empty.
        if (!showUpdatedApps) {
            appNameForAutoUpdate = null;
            cancelAutoUpdateInstallNotication();
            return;
        } else {
            cancelAutoUpdateInstallNotication();
            title = tmp;
            AutoUpdatedApps = new StringBuffer(tmp);

            Log.d(TAG, "showFinalUpdateNotification, appNameForAutoUpdate [" + appNameForAutoUpdate + "]");
            // If no update has succeeded since the list was last cleared, nothing is posted beyond
            // the cancel above.
            if (null != appNameForAutoUpdate) {
                String gearName = CommonUtils.getBTName(WearableDeviceFactory.getInstance()
                        .getConnectedDeviceIdByType
                                ("Gear"));
                Log.d(TAG, "showFinalUpdateNotification, gearName [" + gearName + "]");
                int size = appNameForAutoUpdate.size();
                // An empty but existing list keeps the generic "completed" string as both title
                // and text. Example: ["A","B","C"] gives the Apps_Updated title formatted with 3
                // and the Gear's name, and the text "A,B,C".
                if (size != 0) {
                    if (size == 1) {
                        title = String.format(mContext.getResources().getString(R.string.App_Updated), gearName);
                    } else {
                        title = String.format(mContext.getResources().getString(R.string.Apps_Updated), size, gearName);
                    }
                    AutoUpdatedApps.setLength(0);
                    AutoUpdatedApps.append(appNameForAutoUpdate.get(0));
                    for (int i = 1; i < size; i++) {
                        AutoUpdatedApps.append(",");
                        AutoUpdatedApps.append(appNameForAutoUpdate.get(i));
                    }
                }
                PendingIntent pendingIntent = createPendingIntent(false);

                Notification.Builder mBuilder = new Notification.Builder(mContext)
                        .setSmallIcon(R.drawable.stat_sys_download_anim0)
                        .setContentTitle(title)
                        .setContentText(AutoUpdatedApps.toString())
                        .setOngoing(false).setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setShowWhen(true).setWhen(System.currentTimeMillis());

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    mBuilder.setChannelId("c.CONTENT_TRANSFERRED_CHANNEL_ID");
                }

                // Condition is API 20 and above; minimum priority keeps the summary low in the
                // shade while it stays visible on the lock screen.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC).setPriority(Notification.PRIORITY_MIN);
                }
                setLargeIcon(mBuilder);
                notify("key_content_transferred", AUTO_UPDATE_FINAL_NOTI_ID, mBuilder.build());
            }
        }
    }

    /**
     * Chooses where a tap leads. If CommonUtils accepts the installed store app at the given
     * version, the store's Gear updates page opens as an activity. Otherwise a service in this
     * package is started, with openUpdatePage passed as an extra. The store branch does not use
     * openUpdatePage.
     */
    private static PendingIntent createPendingIntent(boolean openUpdatePage) {
        Log.d(TAG, "createPendingIntent : openUpdatePage" + openUpdatePage);

        String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        Intent intent = new Intent();
        if (CommonUtils.isAvailableSamsungAppsVersion(mContext, 400000000)) {
            intent.setData(Uri.parse("samsungapps://GearMyUpdates/"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

            intent.putExtra("fakeModle", CommonUtils.getModelName());
            intent.putExtra("GOSVERSION", CommonUtils.getGearOSVersion(deviceID));
            intent.putExtra("voltModel", Boolean.valueOf("false"));
            // Request code 0 with FLAG_CANCEL_CURRENT means a matching earlier PendingIntent is
            // cancelled, so a notification still showing one made by an earlier call no longer
            // fires it.
            return PendingIntent.getActivity(HMApplication.getAppContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            intent.setAction("com.samsung.android.gearOplugin.pm.updatePageService_LAUNCH");
            intent.setPackage(mContext.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("openUpdatePage", openUpdatePage);
        }

        // Reached only by the else branch; extras do not count in PendingIntent matching, so calls
        // with true and false share this slot, and FLAG_CANCEL_CURRENT replaces the earlier one.
        return PendingIntent.getService(HMApplication.getAppContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Removes only the untagged AUTO_UPDATE_NOTI_ID notification; tagged notifications that use
     * other ids are not touched.
     */
    public static void cancelAutoUpdateInstallNotication() {
        Log.d(TAG, "cancelAutoUpdateInstallNotication");

        updateContext();

        if (mContext != null) {
            NotificationManager mNotificationManager = (NotificationManager) mContext.
                    getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(AUTO_UPDATE_NOTI_ID);
        } else {
            Log.d(TAG, "cancelAutoUpdateInstallNotication Context is null");
        }
    }

    /**
     * Always cancels the auto-update progress first. The failure summary is posted only when
     * showNoti is true and the fail list has entries; clearFailAppArr then drops the list whether
     * or not anything was shown, so the two flags work independently.
     */
    public static void showUpdateFailNotification(boolean showNoti, boolean clearFailAppArr) {

        Log.d(TAG, "showUpdateFailNotification");

        updateContext();
        cancelAutoUpdateInstallNotication();
        if (showNoti && null != appNameUpdateFail && appNameUpdateFail.size() != 0) {
            Log.d(TAG, "showUpdateFailNotification, appNameUpdateFail [" + appNameUpdateFail + "]");

            String title = mContext.getResources().getString(R.string.App_Update_Failed);
            StringBuffer AutoUpdatedFailedApps = new StringBuffer();
            // Names are joined with commas and no spaces, for example ["X","Y"] gives "X,Y"; the
            // size check above makes get(0) valid here.
            AutoUpdatedFailedApps.append(appNameUpdateFail.get(0));
            for (int i = 1; i < appNameUpdateFail.size(); i++) {
                AutoUpdatedFailedApps.append(",");
                AutoUpdatedFailedApps.append(appNameUpdateFail.get(i));
            }

            // true is passed so that, in the service branch, the update page is asked to open.
            PendingIntent pendingIntent = createPendingIntent(true);

            Notification.Builder mBuilder = new Notification.Builder(mContext)
                    .setSmallIcon(R.drawable.stat_sys_download_anim0)
                    .setContentTitle(title)
                    .setContentText(AutoUpdatedFailedApps.toString())
                    .setOngoing(false).setAutoCancel(true)
                    .setShowWhen(true).setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                mBuilder.setChannelId("c.CONTENT_TRANSFERRED_CHANNEL_ID");
            }

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC).setPriority(Notification.PRIORITY_MIN);
            }
            setLargeIcon(mBuilder);
            notify("key_content_transferred", AUTO_UPDATE_FAIL_NOTI_ID, mBuilder.build());
        }
        if (clearFailAppArr) {
            appNameUpdateFail = null;
        }
    }

    /**
     * A positive count posts the update badge into the shared AUTO_UPDATE_FINAL_NOTI_ID slot, with
     * the singular string for 1 and the plural string for more. Zero or a negative count cancels
     * that slot instead, which also removes a final update summary shown there.
     */
    public static void showUpdateBadgeNotification(int count) {
        Log.d(TAG, "showUpdateBadgeNotification, count [" + count + "]");

        updateContext();

        String title;
        // The Gear's Bluetooth name is looked up before count is checked, so it is fetched even
        // when the badge is only cancelled.
        String gearName = CommonUtils.getBTName(WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear"));
        Log.d(TAG, "showUpdateBadgeNotification, gearName [" + gearName + "]");

        if (count > 0) {
            if (count == 1) {
                title = String.format(mContext.getResources().getString(R.string.App_Exist), gearName);
            } else {
                title = String.format(mContext.getResources().getString(R.string.Apps_Exist), count, gearName);
            }

            PendingIntent pendingIntent = createPendingIntent(true);

            Notification.Builder mBuilder = new Notification.Builder(mContext)
                    .setSmallIcon(R.drawable.stat_sys_download_anim0)
                    .setContentTitle(title)
                    .setOngoing(false).setAutoCancel(true)
                    .setShowWhen(true).setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                mBuilder.setChannelId("c.CONTENT_TRANSFERRED_CHANNEL_ID");
            }

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC).setPriority(Notification.PRIORITY_MIN);
            }
            setLargeIcon(mBuilder);
            notify("key_content_transferred", AUTO_UPDATE_FINAL_NOTI_ID, mBuilder.build());
        } else {
            cancelUpdateBadgeNotification();
        }
    }

    public static void cancelUpdateBadgeNotification() {
        Log.d(TAG, "cancelUpdateBadgeNotification");
        updateContext();

        if (mContext != null) {
            NotificationManager mNotificationManager = (NotificationManager) mContext.
                    getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(AUTO_UPDATE_FINAL_NOTI_ID);
        } else {
            Log.d(TAG, "cancelUpdateBadgeNotification Context is null");
        }
    }


    /**
     * Only the first call that finds the field null stores the application Context; later calls
     * leave it alone.
     */
    private static void updateContext() {
        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }
    }

    /**
     * Decodes the drawable to read its size, frees the bitmap, and compares both dimensions with
     * the platform's large-icon dimensions after halving each side with integer division. Example:
     * width 63 against 64 gives 31 >= 32, false; width 64 against 65 gives 32 >= 32, true.
     */
    public static boolean isImageLargerThanNotiIconSize(int drawableID) {

        Bitmap bitmap = BitmapFactory.decodeResource(HMApplication.getAppContext().getResources(), drawableID);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Width and height were already read, so the pixel data can be released before the
        // comparison.
        bitmap.recycle();
        // in case of Lollipop and above android use value of android.R.dimen.notification_large_icon_widthand and android.R.dimen.notification_large_icon_height
        int notificationLayout_width = (int) HMApplication.getAppContext().getResources()
                .getDimension(android.R.dimen.notification_large_icon_width);
        int notificationLayout_height = (int) HMApplication.getAppContext().getResources()
                .getDimension(android.R.dimen.notification_large_icon_height);

        if ((width / 2 >= notificationLayout_width / 2) && (height / 2 >= notificationLayout_height / 2)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * The default download icon is set as the large icon only when it passes
     * isImageLargerThanNotiIconSize; on Lollipop and above the builder is left unchanged.
     */
    private static void setLargeIcon(Notification.Builder notiBuilder) {

        if (notiBuilder != null) {
            // Only devices below Lollipop get the default large icon.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (AutoUpdateNotificationUtil.isImageLargerThanNotiIconSize(R.drawable.stat_sys_download_anim0)) {
                    Bitmap icon = CommonUtils.decodeFile(R.drawable.stat_sys_download_anim0);
                    notiBuilder.setLargeIcon(icon);
                }
            }
        }
    }

    /**
     * Posts only when the setting for key is on and a Context is cached; otherwise the
     * notification is silently dropped. With no tag, an earlier untagged post with the same id is
     * replaced.
     */
    private static void notify(String key, int notificationId, Notification notification) {
        boolean isOn = ICHostManager.getInstance().getNotificationChannelSetting(key);
        if (isOn) {
            if (null != mContext) {
                NotificationManager mNotificationManager = (NotificationManager) mContext.
                        getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(notificationId, notification);
            }
        }
    }

    /**
     * Same as the untagged helper, but the tag and the id together name the slot, so different app
     * names can each hold their own WEBSTORE_NOTI_ID notification.
     */
    private static void notify(String key, String tag, int notificationId, Notification notification) {
        boolean isOn = ICHostManager.getInstance().getNotificationChannelSetting(key);
        if (isOn) {
            if (null != mContext) {
                NotificationManager mNotificationManager = (NotificationManager) mContext.
                        getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(tag, notificationId, notification);
            }
        }
    }
}
