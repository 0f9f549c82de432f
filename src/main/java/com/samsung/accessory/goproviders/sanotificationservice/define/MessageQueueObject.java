package com.samsung.accessory.goproviders.sanotificationservice.define;

import android.app.Notification;

import com.samsung.accessory.goproviders.sanotificationservice.others.NotiComponent;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotificationUnit;

/** One job of the forward scheduler: a notification (or its component) for a watch. */
public class MessageQueueObject {
    public String _destDevID;
    public NotiComponent component;
    public NotificationUnit notification;
    public Notification barNoti;
    public int categoryID;
}
