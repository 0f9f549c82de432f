/*
 * A plain Switch subclass with no added behavior; its constructors pass straight through, so it
 * can be created in code or inflated from layout XML with attributes and a style.
 */
package com.samsung.accessory.goproviders.sagallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/** The on/off switch of the gallery settings rows. */
public class SAGalleryCustomSwitch extends Switch {
    public SAGalleryCustomSwitch(Context context) {
        super(context);
    }

    public SAGalleryCustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SAGalleryCustomSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
