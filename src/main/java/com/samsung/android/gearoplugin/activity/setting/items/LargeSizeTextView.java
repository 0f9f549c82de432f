/*
 * Enlarges the text by a factor of 1.2 when the system font size step, read from global settings,
 * is 5 or more; the check runs once, from init during construction.
 */
package com.samsung.android.gearoplugin.activity.setting.items;

import android.content.Context;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.samsung.android.app.watchmanager.plugin.libfactory.settings.SystemSettingsFactory;

public class LargeSizeTextView extends TextView {
    private static final int LARGE_SYSTEM_TEXT_SIZE = 5;
    private static final float RATIO_LARGE = 1.2f;
    public static final String TAG = LargeSizeTextView.class.getSimpleName();
    private boolean allowScaling = true;

    public LargeSizeTextView(Context context) {
        super(context);
    }

    public LargeSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LargeSizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        if (this.allowScaling) {
            // The setting key comes from SystemSettingsFactory; an absent value returns -1, which
            // leaves the size unchanged.
            int fontSizeStep = getGlobalSettingFontSize(getContext());
            float textSize = getTextSize();
            log(TAG, "init, original text size [" + textSize + "] px");
            if (fontSizeStep >= 5) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                log(TAG, "init, metrics [" + metrics + "]");
                // Converts the pixel size back to scaled units: for example, 48 px at
                // scaledDensity 3 gives 16, which becomes 19.2 and is set with unit 1,
                // TypedValue.COMPLEX_UNIT_DIP.
                float viewTextSizeByDp = textSize / metrics.scaledDensity;
                log(TAG, "init, original xml text size [" + viewTextSizeByDp + "] sp");
                float textSizeLarge = viewTextSizeByDp * RATIO_LARGE;
                log(TAG, "init, new text size [" + textSizeLarge + "] dp");
                setTextSize(1, textSizeLarge);
                return;
            }
            return;
        }
        log(TAG, "auto scaling is disabled");
    }

    private int getGlobalSettingFontSize(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), SystemSettingsFactory.get().FONT_SIZE(), -1);
    }

    /**
     * init reads this flag only while the constructors run, so calling setScale afterward affects
     * only a later init call, such as one from a subclass.
     */
    public void setScale(boolean scale) {
        this.allowScaling = scale;
    }

    private void log(String tag, String msg) {
    }
}
