/*
 * Watches one Settings.System value on the main thread and passes its state to a single listener.
 * The resolver registration follows the listener: it is added when the first listener is set and
 * removed when the listener is cleared.
 */
package com.samsung.android.gearoplugin.util;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * Follows the system's "show button shapes" setting while a listener is set; the listener gets the
 * setting's new on/off state.
 */
public class ShowButtonBackgroundSettingObserver extends ContentObserver {
    private static final String SETTING_SHOW_BUTTON_BACKGROUND = "show_button_background";

    public interface OnSettingValueChangeListener {
        void onChange(boolean isOn);
    }

    private final ContentResolver mResolver;
    private OnSettingValueChangeListener mListener;

    public ShowButtonBackgroundSettingObserver(ContentResolver resolver) {
        super(new Handler(Looper.getMainLooper()));
        mResolver = resolver;
    }

    /** Registers with a listener, unregisters with null. */
    public void setOnContentChangeListener(OnSettingValueChangeListener listener) {
        // Only the change from no listener to a listener registers, and only the reverse
        // unregisters, so swapping one listener for another keeps the single registration and
        // setting null twice does nothing.
        if (listener != null && mListener == null) {
            mResolver.registerContentObserver(Settings.System.getUriFor(SETTING_SHOW_BUTTON_BACKGROUND), false, this);
        } else if (listener == null && mListener != null) {
            mResolver.unregisterContentObserver(this);
        }
        mListener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (mListener != null) {
            // A missing setting reads as 0; only the value 1 counts as on, and any other value
            // counts as off.
            mListener.onChange(Settings.System.getInt(mResolver, SETTING_SHOW_BUTTON_BACKGROUND, 0) == 1);
        }
    }
}
