/*
 * Keeps the notification indicator in step with the shared XUIProgressModel each time progress
 * info changes. A percent outside 0–100 cancels all notifications. When the percent is in range,
 * the listener acts only while the model's increase flag is set, showing the download or copy
 * indicator according to the progress mode, or cancelling for any other mode. Both the
 * out-of-range path and the in-range path that acts clear the flag afterwards.
 */
package com.welveza.ui.progress.listener;

import com.welveza.ui.notification.XUINotificationManager;
import com.welveza.ui.notification.XUINotificationType;
import com.welveza.ui.progress.XUIProgressModel;
import com.sec.android.fotaprovider.common.Log;

public class XUIProgressNotificationListener extends XUIProgressBaseListener {

    public XUIProgressNotificationListener() {
        super(ListenerPriority.Notification);
    }

    @Override
    public void onProgressInfoUpdated() {
        if (isOutOfRange()) {
            Log.W("not in progress range");

            XUINotificationManager.getInstance().xuiNotificationCancelAll();
            XUIProgressModel.getInstance().setIncreasePercentage(false);

        } else if (XUIProgressModel.getInstance().isIncreasePercentage()) {
            // progress mode: 1 = download, 2 = copy/update
            switch (XUIProgressModel.getInstance().getProgressMode()) {
                case 1:
                    XUINotificationManager.getInstance().xuiSetIndicator(XUINotificationType.XUI_INDICATOR_DOWNLOAD_PROGRESS);
                    break;
                case 2:
                    XUINotificationManager.getInstance().xuiSetIndicator(XUINotificationType.XUI_INDICATOR_COPY_PROGRESS);
                    break;
                default:
                    XUINotificationManager.getInstance().xuiNotificationCancelAll();
                    break;
            }

            // Clearing the flag means repeated updates do not redraw the indicator until the flag
            // is set again.
            XUIProgressModel.getInstance().setIncreasePercentage(false);
        }
    }
}
