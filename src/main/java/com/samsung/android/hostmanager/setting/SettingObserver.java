/*
 * Content observer that reacts to every change it is registered for, including its own changes, by
 * saving a last-modified value of 0. When the connected "Gear" device has connect type 2, it also
 * pushes the do-not-disturb setting with argument 2. Passing null to super gives it no handler to
 * post callbacks to.
 */
package com.samsung.android.hostmanager.setting;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.service.SAPHolder;

public class SettingObserver extends ContentObserver {
    private static final String TAG = SettingObserver.class.getSimpleName();
    Context mContext;

    public SettingObserver(Context context) {
        super(null);
        this.mContext = context;
    }

    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        SettingManager.getInstance().saveLastModified(this.mContext, 0);
        // The reset to 0 above runs on every change, but the sync runs only for connect type 2.
        if (SAPHolder.getCMConnectType(deviceID) == 2) {
            SettingManager.getInstance().syncDoNotDisturb(this.mContext, 2);
        }
    }
}
