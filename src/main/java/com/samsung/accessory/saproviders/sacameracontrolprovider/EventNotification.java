/*
 * Posts and removes a single high-priority notification with sound and vibration. Both methods use
 * the same fixed id, so removeEventNotification cancels what showGearS2ServiceMessage posted, and
 * a second post replaces the first.
 */
package com.samsung.accessory.saproviders.sacameracontrolprovider;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class EventNotification {

    /**
     * Context used to reach the notification service; it must be non-null before either method is
     * called.
     */
    Context mContext = null;

    public EventNotification(Context context)
    {
        mContext = context;
    }
    
    void removeEventNotification()
    {
        NotificationManager nm = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(111);
    }
        
    void showGearS2ServiceMessage(String title, String content)
    {        
        NotificationManager nm = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder = new  Notification.Builder(mContext);
        builder.setTicker("Notification.Builder");
        builder.setWhen(System.currentTimeMillis());
        builder.setNumber(10);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        // Auto-cancel removes the notification when the user taps it, without a call to
        // removeEventNotification.
        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_MAX);
        nm.notify(111, builder.build());
    }    
    	
}
