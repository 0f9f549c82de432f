/*
 * A checkbox that recolors its box by checked state. On API 21 and later it swaps between two
 * color-state tint lists whenever the check changes; on older releases it uses one selector
 * drawable instead and the listener does nothing. The shorter constructors chain down to the
 * three-argument one, which sets the look and attaches the listener.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.util.Log;

public class HeaderCheckBox extends CheckBox {
    public HeaderCheckBox(Context context) {
        this(context, null);
    }

    public HeaderCheckBox(Context context, AttributeSet attrs) {
        // Looks up the framework's checkboxStyle attribute id at runtime, so a box built this way,
        // including from XML, falls back to the platform checkbox style.
        this(context, attrs, Resources.getSystem().getIdentifier("checkboxStyle", "attr", "android"));
    }

    public HeaderCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (Build.VERSION.SDK_INT >= 21) {
            Log.d("HeaderCheckBox", "Build.VERSION.SDK_INT >= 21");
            setButtonTintList(getResources().getColorStateList(R.color.select_all_list_checkbox_off));
        } else {
            Log.d("HeaderCheckBox", "Build.VERSION.SDK_INT < 21");
            setButtonDrawable(getResources().getDrawable(R.drawable.manager_checkbox_selector));
        }
        // CompoundButton keeps a single change listener, so a caller that sets its own replaces
        // this one and the tint stops following the state.
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        setButtonTintList(getResources().getColorStateList(R.color.select_all_list_checkbox_on));
                    }
                } else if (Build.VERSION.SDK_INT >= 21) {
                    setButtonTintList(getResources().getColorStateList(R.color.select_all_list_checkbox_off));
                }
            }
        });
    }

    @Override
    public void setChecked(boolean checked) {
        // Unchanged states return early, so no accessibility event is sent when nothing changed.
        if (super.isChecked() != checked) {
            super.setChecked(checked);
            sendAccessibilityEvent(1);
        }
    }
}
