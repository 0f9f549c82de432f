package com.samsung.accessory.saweather.ui.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A plain entry of the weather settings list (title and summary), opening another screen on
 * click.
 */
public class WGPPreference extends Preference {

    public WGPPreference(Context context) {
        super(context);
    }

    public WGPPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WGPPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
