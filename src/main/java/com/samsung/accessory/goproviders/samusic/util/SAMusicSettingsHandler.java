/*
 * Watches the global zen_mode_config_etag setting and calls a listener once per burst of changes.
 * The constructor binds the handler to the given Handler's looper and registers a ContentObserver
 * at once; each onChange posts a delayed MESSAGE_ZEN_MODE, and handleMessage drops the pending
 * copies before calling the listener. Registration happens only on Android N or later when
 * isSamsungMobile() is true; close() unregisters.
 */
package com.samsung.accessory.goproviders.samusic.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

public class SAMusicSettingsHandler extends Handler {
    private final static String TAG = SAMusicSettingsHandler.class.getSimpleName();

    /**
     * In milliseconds; changes at 0, 500 and 1000 ms queue messages due at 1500, 2000 and 2500 ms,
     * and the first one to run removes the other two, giving one call; a change at 1600 ms calls
     * again at 3100 ms.
     */
    private final static int DELAY_FOR_MUTE_STATE = 1500;

    private Context mContext;
    private SAMusicSettingsObserver mSAMusicSettingsObserver;
    private ZenModeConfigETagChangedListener mZenModeConfigETagChangedListener;

    private static final int MESSAGE_ZEN_MODE = 1;
    // delayed message that coalesces repeated zen etag change notifications.

    public interface ZenModeConfigETagChangedListener {
        public void onZenModeConfigETagChanged();
    }

    private class SAMusicSettingsObserver extends ContentObserver {
        private Handler mHandler;
        public SAMusicSettingsObserver(Handler handler) {
            super(handler);
            mHandler = handler;
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            Log.d(TAG, "onChange(" + selfChange + ", " + uri.getPath() + ")");

            mHandler.sendMessageDelayed(Message.obtain(mHandler, MESSAGE_ZEN_MODE), DELAY_FOR_MUTE_STATE);
        }
    }

    public SAMusicSettingsHandler(Context context, Handler handler, ZenModeConfigETagChangedListener listener) {
        // Only the looper is taken from handler, so handleMessage and the observer callbacks both
        // run on that looper's thread.
        super(handler.getLooper());
        mContext = context;
        mZenModeConfigETagChangedListener = listener;
        registerContentObserver();

        Log.d(TAG, "SAMusicSettingsHandler()");
    }

    public void close() {
        unregisterContentObserver();
    }

    private void registerContentObserver() {
        // unregisterContentObserver checks the same condition, so where no observer was
        // registered, close() does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && SAMusicDeviceHelper.isSamsungMobile()) {
            final ContentResolver contentResolver = mContext.getContentResolver();
            final Uri ZEN_MODE_CONFIG_ETAG = Settings.Global.getUriFor("zen_mode_config_etag");

            if (mSAMusicSettingsObserver == null) {
                mSAMusicSettingsObserver = new SAMusicSettingsObserver(this);
            }
            contentResolver.registerContentObserver(ZEN_MODE_CONFIG_ETAG, false, mSAMusicSettingsObserver);

            Log.d(TAG, "registerContentObserver()");
        }
    }

    private void unregisterContentObserver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && SAMusicDeviceHelper.isSamsungMobile()) {
            final ContentResolver contentResolver = mContext.getContentResolver();
            if (mSAMusicSettingsObserver != null) {
                contentResolver.unregisterContentObserver(mSAMusicSettingsObserver);
                mSAMusicSettingsObserver = null;
            }

            Log.d(TAG, "unregisterContentObserver()");
        }

    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MESSAGE_ZEN_MODE) {
            // Removing the queued copies first is what merges a burst into one call; the listener
            // must be non-null, since it is called without a check.
            removeMessages(MESSAGE_ZEN_MODE);
            mZenModeConfigETagChangedListener.onZenModeConfigETagChanged();
        }
    }

}
