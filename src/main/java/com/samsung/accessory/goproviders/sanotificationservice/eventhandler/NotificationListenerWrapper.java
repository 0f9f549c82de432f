/*
 * NotificationListenerService base whose clear and init-data hooks do nothing, so a subclass must
 * override them for any effect. The only behaviour it adds is logging of listener hint changes.
 */
package com.samsung.accessory.goproviders.sanotificationservice.eventhandler;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.annotation.NonNull;

import com.samsung.accessory.goproviders.sanotificationservice.others.NotificationUnit;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;

public class NotificationListenerWrapper extends NotificationListenerService {
    private static final String TAG = "NotificationListenerWrapper";

    /**
     * NotificationListenerLegacy overrides this and the other two clear overloads with real
     * cancellation.
     */
    public void clearNotificationFromPanel(int notificationId, String packageName, String tag) {
    }

    public void clearNotificationFromPanel(int notificationId, @NonNull NotificationUnit notificationUnit) {
    }

    public void clearNotificationFromPanel(StatusBarNotification sbn) {
    }

    public void sendReceivedInitData(Object initData) {

    }

    @Override
    public void onListenerHintsChanged(int hints) {

        // hints is matched as one whole value. A combination such as 1|2 = 3 matches no case, so
        // an empty name is logged.
        String strHints = "";
        switch(hints) {
            case 0:
                strHints = "HINT_RECOVER_NORMAL";
                break;
            case HINT_HOST_DISABLE_EFFECTS: // 1
                strHints = "HINT_HOST_DISABLE_EFFECTS";
                break;
            case HINT_HOST_DISABLE_NOTIFICATION_EFFECTS: // 2
                strHints = "HINT_HOST_DISABLE_EFFECTS";
                break;
            case HINT_HOST_DISABLE_CALL_EFFECTS: // 4
                strHints = "HINT_HOST_DISABLE_EFFECTS";
                break;
        }

        NSLog.d(TAG, "onListenerHintsChanged : " + strHints + "(" + hints + ")");
        // The super call keeps the platform's default handling of the hint change.
        super.onListenerHintsChanged(hints);
    }
}
