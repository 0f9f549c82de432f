package com.welveza.ui.fullscreen.basefullscreen;

import com.samsung.android.fotaprovider.FotaProviderApplication;
import com.sec.android.fotaprovider.util.StringChanger;
import com.welveza.db.file.XDBFumoAdp;
import com.welveza.ui.notification.XUINotificationManager;

import java.util.Locale;

/**
 * What every update page shows: the title, the new version and its download size from the
 * update's FUMO record, and the description the server sent with it.
 */
public abstract class XUIBaseFullscreenModel {
    protected String getActionBarTitleText() {
        return FotaProviderApplication.getContext().getString(StringChanger.STR_ACCESSORY_SWUPDATE_TITLE);
    }

    protected abstract String getHeadText();

    /**
     * A color resource id.
     */
    protected int getHeadTextColor() {
        return android.R.color.black;
    }

    protected String getFirmwareVersion() {
        return XDBFumoAdp.xdbGetUpdateFWVer();
    }

    protected String getFirmwareSize() {
        return formatSize(XDBFumoAdp.xdbGetObjectSizeFUMO());
    }

    protected String getDescriptionText() {
        return XDBFumoAdp.xdbGetDescription();
    }

    protected void clearNotification() {
        XUINotificationManager.getInstance().xuiNotificationCancelAll();
    }

    /**
     * Bytes as KB, MB or GB with two decimals.
     */
    protected static String formatSize(long bytes) {
        if (bytes < 1024L * 1024L) {
            return String.format(Locale.getDefault(), "%.2f KB", bytes / 1024.0);
        } else if (bytes < 1024L * 1024L * 1024L) {
            return String.format(Locale.getDefault(), "%.2f MB", bytes / (1024.0 * 1024.0));
        }
        return String.format(Locale.getDefault(), "%.2f GB", bytes / (1024.0 * 1024.0 * 1024.0));
    }
}
