package com.samsung.android.hostmanager.notification;

/**
 * Notification settings of one watch of the "Gear" kind; NotificationManager holds the lists and
 * settings.
 */
public class GearNotificationManager extends NotificationManager {
    public GearNotificationManager(String deviceId) {
        super(deviceId);
    }
}
