/*
 * Posts and cancels the eSIM status notifications, using one reusable object per Type. getInstance
 * returns the shared object for a type. create clears its carrier, device id and extras, stores
 * the device id and, on API 26 and later, makes the silent notification channel if it is missing.
 * setCarrier and putExtra then fill in data, show builds the notification for that type and posts
 * it under the type's fixed id, and hide cancels it. Tapping a posted notification broadcasts an
 * Intent to EsimNotificationManager carrying the device id, the type name and the extras, with an
 * action chosen by type. Because objects are shared per type, a create call from one caller clears
 * data another caller set.
 */
package com.samsung.android.hostmanager.eSimManager.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.eSimManager.log.EsimLog;
import com.samsung.android.hostmanager.eSimManager.profile.ProfileInfo;
import com.samsung.android.hostmanager.eSimManager.profile.ProfileManager;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class EsimNotification {
    private static final String TAG = EsimNotification.class.getSimpleName();
    /**
     * Shared by every type's PendingIntent.
     */
    private static final int REQUEST_CODE = 0xA;
    private static final String ESIM_NOTIFICATION_CHANNEL_ID = "com.samsung.android.hostmanager.service.HostManager.ESIM_NOTIFICATION_CHANNEL_ID";

    /**
     * Each constant carries the id it is posted and cancelled under, so showing a type again
     * replaces its earlier notification instead of adding another.
     */
    public enum Type {
        ACTIVATING(863518),
        ACTIVATE_COMPLETED(863519),
        SIM_CHANGE(863520),
        CONNECT_NETWORK(863521),
        ACTIVATION_FAILED(863522),
        SETUP_NETWORK(863523),
        REGISTER_ESIM_CHINA_APP(863524);

        private final int notificationId;

        Type(int notificationId) {
            this.notificationId = notificationId;
        }
    }

    /**
     * Holds at most one object per Type for the life of the process.
     */
    private static final ConcurrentMap<EsimNotification.Type, EsimNotification> instances
            = new ConcurrentHashMap<>();

    private final Type mType;
    private String mCarrier;
    private String mDeviceId;
    private Bundle mExtra;
    /**
     * Set by show once a builder was produced, and cleared by hide and reset; it is not updated
     * when the user dismisses the notification.
     */
    private boolean mNotified;

    /**
     * If two threads miss the cache together, putIfAbsent keeps the first stored object and the
     * other thread returns that one, so all callers of one type share a single object.
     */
    public static EsimNotification getInstance(EsimNotification.Type type) {
        EsimNotification instance = instances.get(type);
        if (instance == null) {
            instance = new EsimNotification(type);
            EsimNotification old = instances.putIfAbsent(type, instance);
            if (old != null) {
                instance = old;
            }
        }

        return instance;
    }

    private EsimNotification(EsimNotification.Type type) {
        mType = type;
        reset();
    }

    /**
     * Every caller treats a null return as log-and-stop, so a missing context or service never
     * throws from these helpers.
     */
    private static NotificationManager getNotificationManager(final Context context) {
        if (context == null) {
            EsimLog.e(TAG, "getNotificationManager() - context is null");
            return null;
        }

        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Every type starts from this builder, so all share the eSIM channel id and the small icon.
     */
    private static NotificationCompat.Builder createBuilder(final Context context) {
        EsimLog.d(TAG, "createBuilder()");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                ESIM_NOTIFICATION_CHANNEL_ID);
        builder.setSmallIcon(R.drawable.stat_notify_galaxy_wearable)
                .setStyle(new NotificationCompat.BigTextStyle());

        return builder;
    }

    /**
     * mNotified is set by show whether or not this finds a NotificationManager.
     */
    private static void notify(final Context context, int notificationId, Notification notification) {
        EsimLog.d(TAG, "notify()");

        NotificationManager notificationManager = getNotificationManager(context);
        if (notificationManager == null) {
            EsimLog.e(TAG, "notify() - notification manager is null");
        } else {
            notificationManager.notify(notificationId, notification);
        }
    }

    private static void cancel(final Context context, final int notificationId) {
        EsimLog.d(TAG, "cancel()");

        NotificationManager notificationManager = getNotificationManager(context);
        if (notificationManager == null) {
            EsimLog.e(TAG, "cancel() - notification manager is null");
        } else {
            notificationManager.cancel(notificationId);
        }
    }

    /**
     * Must run before show for each use because it clears data left from the previous one. It
     * returns null and leaves the fields untouched when no NotificationManager is available;
     * otherwise it returns this for chaining.
     */
    public EsimNotification create(final String deviceId) {
        EsimLog.d(TAG, "create()");

        final Context context = getContext();
        NotificationManager notificationManager = getNotificationManager(context);
        if (notificationManager == null) {
            EsimLog.e(TAG, "create() - notification manager is null");
            return null;
        }

        reset();
        mDeviceId = deviceId;

        // Notification channels exist from API 26; the channel is made only when absent, and its
        // sound is turned off.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(ESIM_NOTIFICATION_CHANNEL_ID);
            if (notificationChannel == null) {
                EsimLog.d(TAG, "create() - make notification channel");
                notificationChannel = new NotificationChannel(ESIM_NOTIFICATION_CHANNEL_ID,
                        context.getString(R.string.esim_notification_title_app_name),
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setSound(null, null);
                notificationManager.createNotificationChannel(notificationChannel);
            }

        }

        return this;
    }

    /**
     * Returns without posting when getBuilder rejects the current data, for example a missing
     * carrier for ACTIVATE_COMPLETED or ACTIVATION_FAILED.
     */
    public void show() {
        EsimLog.d(TAG, "show() - type : " + mType);

        final NotificationCompat.Builder builder = getBuilder();
        if (builder == null) {
            return;
        }

        notify(getContext(), mType.notificationId, builder.build());
        mNotified = true;
    }

    /**
     * Cancels by id only; carrier, device id and extras stay until the next create.
     */
    public void hide() {
        EsimLog.d(TAG, "hide() - type : " + mType);

        cancel(getContext(), mType.notificationId);
        mNotified = false;
    }

    public EsimNotification setCarrier(String carrier) {
        mCarrier = carrier;
        return this;
    }

    /**
     * Values end up in the broadcast Intent's extras; CONNECT_NETWORK also reads the profile_id
     * key before showing.
     */
    public EsimNotification putExtra(String key, String value) {
        mExtra.putString(key, value);
        return this;
    }

    Bundle getExtra() {
        return mExtra;
    }

    String getCarrier() {
        return mCarrier;
    }

    String getDeviceId() {
        return mDeviceId;
    }

    boolean isNotified() {
        return mNotified;
    }

    /**
     * A fresh Bundle rather than null keeps putExtra usable right after construction.
     */
    private void reset() {
        mCarrier = null;
        mDeviceId = null;
        mExtra = new Bundle();
        mNotified = false;
    }

    private Context getContext() {
        return HMApplication.getAppContext();
    }

    /**
     * The explicit component routes the broadcast to EsimNotificationManager. mExtra is copied in
     * last, so a deviceid or notification_type key set through putExtra replaces the value put
     * here.
     */
    private Intent createIntent() {
        EsimLog.d(TAG, "createIntent() - deviceId : " + mDeviceId + " / extra : " + mExtra);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getContext(), EsimNotificationManager.class));
        intent.putExtra("deviceid", mDeviceId)
                .putExtra("notification_type", mType.name());

        if (mExtra != null) {
            intent.putExtras(mExtra);
        }

        return intent;
    }

    /**
     * Builds the per-type title, text and tap action, or returns null when data a type needs is
     * missing. Every type except ACTIVATE_COMPLETED is marked ongoing, so that one alone can be
     * swiped away. ACTIVATING and ACTIVATION_FAILED are the only types whose Intent lacks
     * notification_delete.
     */
    private NotificationCompat.Builder getBuilder() {
        EsimLog.d(TAG, "getBuilder() - Type : " + mType);

        NotificationCompat.Builder builder;
        final Context context = getContext();
        if (context == null) {
            EsimLog.e(TAG, "getBuilder() - context is null");
            return null;
        }

        final Intent intent = createIntent();
        builder = createBuilder(context);
        switch (mType) {
            case ACTIVATING:
                intent.setAction("com.samsung.android.hostmanager.eSimManager.notification.EsimNotification.SHOW_ACTIVATING_MESSAGE");
                builder.setContentTitle(context.getString(R.string.esim_notification_title_mobile_service))
                        .setContentText(context.getString(R.string.esim_notification_content_setting_network))
                        .setSound(null)
                        .setOngoing(true);
                break;
            case ACTIVATE_COMPLETED:
                if (mCarrier == null) {
                    EsimLog.e(TAG, "getBuilder() - no carrier");
                    return null;
                }

                intent.setAction("com.samsung.android.hostmanager.eSimManager.notification.EsimNotification.SHOW_PROFILES")
                        .putExtra("notification_delete", true);
                // The body joins two strings with a newline, the first formatted with the carrier
                // name.
                builder.setContentTitle(context.getString(R.string.esim_notification_title_app_name))
                        .setContentText(context.getString(R.string.esim_notification_content_activated_1, mCarrier)
                                + "\n" + context.getString(R.string.esim_notification_content_activated_2));
                break;
            case ACTIVATION_FAILED:
                if (mCarrier == null) {
                    EsimLog.e(TAG, "getBuilder() - no carrier");
                    return null;
                }

                intent.setAction("com.samsung.android.hostmanager.eSimManager.notification.EsimNotification.RETRY_ACTIVATION");
                // Here the carrier name goes into the title rather than the body.
                builder.setContentTitle(context.getString(R.string.esim_notification_title_cant_connect_network, mCarrier))
                        .setContentText(context.getString(R.string.esim_notification_content_cant_connect_network))
                        .setOngoing(true);
                break;
            case CONNECT_NETWORK:
                if (mCarrier == null || mExtra == null) {
                    EsimLog.e(TAG, "getBuilder() - wrong parameter - carrier : " + mCarrier + ", extra : " + mExtra);
                    return null;
                }

                // A missing profile_id extra is enough to suppress this type even when the carrier
                // is set.
                String profileId = mExtra.getString("profile_id", null);
                if (profileId == null) {
                    EsimLog.e(TAG, "getBuilder() - no profileId");
                    return null;
                }

                // Shown only for a profile ProfileManager knows and that is currently not enabled;
                // an unknown or enabled profile yields no notification.
                ProfileInfo profile = ProfileManager.getInstance().getProfile(profileId);
                if (profile == null || profile.isEnabled()) {
                    EsimLog.e(TAG, "getBuilder() - mismatched profile : " + profile);
                    return null;
                }

                intent.setAction("com.samsung.android.hostmanager.eSimManager.notification.EsimNotification.TURN_ON_NETWORK")
                        .putExtra("notification_delete", true);
                builder.setContentTitle(context.getString(R.string.esim_notification_title_connect_to_network, mCarrier))
                        .setContentText(context.getString(R.string.esim_notification_content_turn_on_profile_with_restart))
                        .setOngoing(true);
                break;
            case SETUP_NETWORK:
                intent.setAction("com.samsung.android.hostmanager.eSimManager.notification.EsimNotification.GO_MOBILE_NETWORK")
                        .putExtra("notification_delete", true);
                builder.setContentTitle(context.getString(R.string.esim_notification_title_stay_connected))
                        .setContentText(context.getString(R.string.esim_notification_content_stay_connected))
                        .setOngoing(true);
                break;
            case SIM_CHANGE:
                intent.setAction("com.samsung.android.hostmanager.eSimManager.notification.EsimNotification.SIM_CHANGED")
                        .putExtra("notification_delete", true)
                        .putExtra("deviceid", mDeviceId);
                builder.setContentTitle(context.getString(R.string.esim_notification_title_select_network))
                        .setContentText(context.getString(R.string.esim_notification_content_select_network))
                        .setOngoing(true);
                break;
            case REGISTER_ESIM_CHINA_APP:
                intent.setAction("com.samsung.android.hostmanager.eSimManager.notification.EsimNotification.REGISTER_ESIM_CHINA_APP")
                        .putExtra("notification_delete", true);
                builder.setContentTitle(context.getString(R.string.esim_register_esim_china_app_notification_title))
                        .setContentText(context.getString(R.string.esim_register_esim_china_app_notification_content))
                        .setOngoing(true);
                break;
            default:
                break;
        }
        // All types share REQUEST_CODE, so their PendingIntents differ only by action. Extras are
        // not part of PendingIntent identity. FLAG_UPDATE_CURRENT replaces the extras of an
        // existing PendingIntent for the same action with the current ones.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        return builder;
    }
}
