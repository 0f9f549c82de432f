/*
 * A Switch subclass that adds no behavior; its three constructors forward to Switch so the widget
 * can be created in code or inflated from XML, with or without a default style attribute.
 */
package com.samsung.accessory.goproviders.savoicerecorder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/** The master on/off switch of the voice memo sub settings screen. */
public class SAVoiceRecorderCustomSwitch extends Switch {
    public SAVoiceRecorderCustomSwitch(Context context) {
        super(context);
    }

    public SAVoiceRecorderCustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SAVoiceRecorderCustomSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
