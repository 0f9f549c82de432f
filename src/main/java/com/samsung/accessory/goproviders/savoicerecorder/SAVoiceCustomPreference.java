package com.samsung.accessory.goproviders.savoicerecorder;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/** The "transfer now" row of the voice memo settings, a plain clickable preference. */
public class SAVoiceCustomPreference extends Preference {
    public SAVoiceCustomPreference(Context context) {
        super(context);
    }

    public SAVoiceCustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SAVoiceCustomPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
