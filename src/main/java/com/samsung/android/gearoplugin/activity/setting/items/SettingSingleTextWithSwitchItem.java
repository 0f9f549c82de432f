/*
 * Builds a settings row with a label and a CustomSwitch, in one of two styles chosen by an XML
 * attribute. NORMAL inflates a plain row that owns the background, the padding and the spoken
 * description. MASTER_SWITCH inflates a layout whose switch_container carries the background and
 * the spoken state instead. After init, setText, setChecked and setEnabled each refresh the master
 * container's background and the content description. This keeps both in line with the switch's
 * checked and enabled state. setStyle swaps the master background on focus.
 */
package com.samsung.android.gearoplugin.activity.setting.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.commonui.CustomSwitch;

public class SettingSingleTextWithSwitchItem extends LinearLayout {

    /**
     * These are the values of the style attribute read from index 1. The result is kept in
     * switch_style, which every later method branches on.
     */
    private static final int NORMAL = 0;
    private static final int MASTER_SWITCH = 1;
    private int switch_style;
    private TextView mText;
    private CustomSwitch mSwitch = null;
    /**
     * This field is assigned only in setEnabled; the other methods look the container up into
     * local variables.
     */
    private RelativeLayout container;

    public SettingSingleTextWithSwitchItem(Context context) {
        super(context);
    }

    public SettingSingleTextWithSwitchItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SettingSingleTextWithSwitchItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.PluginCustomsAttributes,
                0,
                0);

        String text = null;
        int backgroundType = -1;
        int color;
        int start_padding;
        int end_padding;
        int bottom_padding;
        int top_padding;

        try {
            text = a.getString(2);
            switch_style = a.getInt(1, NORMAL);
            backgroundType = a.getInt(0,-1);
            // Integer.MAX_VALUE acts as a not-set marker, so the colour filter below is applied
            // only when the attribute holds another value.
            color = a.getColor(8,Integer.MAX_VALUE);
            // The start default depends on the style: gap_left for NORMAL and
            // master_switch_gap_left for MASTER_SWITCH. End falls back to gap_right, and top and
            // bottom fall back to 0.
            start_padding = a.getDimensionPixelSize(10, switch_style == NORMAL ? getResources().getDimensionPixelSize(R.dimen.gap_left) : getResources().getDimensionPixelSize(R.dimen.master_switch_gap_left));
            end_padding = a.getDimensionPixelSize(11, getResources().getDimensionPixelSize(R.dimen.gap_right));
            bottom_padding = a.getDimensionPixelSize(13, 0);
            top_padding = a.getDimensionPixelSize(12, 0);
        } finally {
            a.recycle();
        }
        LayoutInflater infla = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RelativeLayout switchContainer = null;
        switch (switch_style) {
            case NORMAL:
                infla.inflate(R.layout.setting_item_singleline_text_switch, this, true);
                // Only the NORMAL row gets the background type, gravity, orientation, minimum
                // height and padding set on itself.
                setBackgroundWithRoundedCorner(backgroundType);
                setGravity(Gravity.CENTER_VERTICAL);
                setOrientation(LinearLayout.HORIZONTAL);
                // The NORMAL row itself is the accessibility target, carrying the combined
                // description. Master style marks the row not important, so the container's
                // description is used instead.
                setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.manager_winset_2_line_list_item_height));
                setPadding(start_padding, top_padding, end_padding, bottom_padding);
                break;
            case MASTER_SWITCH:
                switchContainer = (RelativeLayout) infla.inflate(R.layout.setting_item_singleline_text_master_switch, this, true)
                        .findViewById(R.id.switch_container);
                setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                if (color != Integer.MAX_VALUE) {
                    // SRC_IN keeps the container background's shape and alpha but replaces its
                    // colour with the given one.
                    PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
                    switchContainer.getBackground().setColorFilter(colorFilter);
                }
                break;
        }

        mText = (TextView) findViewById(R.id.switch_text);
        // In right-to-left layouts the label's gravity pushes it to the right edge.
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            mText.setGravity(Gravity.RIGHT);
        }
        mSwitch = (CustomSwitch) findViewById(R.id.switch_btn);
        mText.setText(text);
        setTextColor(getResources().getColor(R.color.daynight_dark_theme_text_color));
        // This must run after mSwitch is found, because the description reads the switch's checked
        // state.
        setDescription();

        if (switch_style == MASTER_SWITCH) {
            // In master style the row gets no padding. The text gets the start, top and bottom
            // values, and end_padding becomes the switch's end margin.
            mText.setPaddingRelative(start_padding, top_padding, 0, bottom_padding);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSwitch.getLayoutParams();
            params.setMarginEnd(end_padding);
            mSwitch.setLayoutParams(params);
            // Matches the initial container background to the checked state. An unchecked switch
            // keeps the layout's own background until setBackgroundStyle or setEnabled runs.
            if (switchContainer != null && mSwitch.isChecked()) {
                switchContainer.setBackground(getResources().getDrawable(R.drawable.master_switch_ripple_effect));
            }
        }

    }

    public void setText(int stringId) {
        mText.setText(stringId);
        // Refreshing the description here keeps the spoken text in line with the new label.
        setBackgroundStyle();
        setDescription();
    }

    public boolean isChecked() {
        return mSwitch.isChecked();
    }

    public void setChecked(boolean checked) {
        mSwitch.setChecked(checked);
        setBackgroundStyle();
        setDescription();
    }

    /**
     * In master style, a checked switch gets master_switch_ripple_effect and an unchecked one the
     * rounded ripple. NORMAL rows are left untouched.
     */
    public void setBackgroundStyle() {
        if (switch_style == MASTER_SWITCH) {
            RelativeLayout container = (RelativeLayout) super.findViewById(R.id.switch_container);
            if (container != null) {
                container.setBackground(mSwitch.isChecked() ?
                        getResources().getDrawable(R.drawable.master_switch_ripple_effect) :
                        getResources().getDrawable(R.drawable.rounded_corner_ripple_effect));
            }
        }
    }

    private void setDescription() {
        // For example, a NORMAL row labelled Bluetooth, checked and enabled, gets "Bluetooth,\nON
        // " followed by the switch_tts string. When the row is disabled, "\n," and the
        // tts_disabled string are appended.
        String switchState = (mSwitch.isChecked() ? "ON" : "OFF") + " " + getResources().getString(R.string.switch_tts);
        String enabledState = "";
        if (!isEnabled()) {
            enabledState = "\n," + getResources().getString(R.string.tts_disabled);
        }
        if (switch_style == NORMAL) {
            setContentDescription(mText.getText().toString() + ",\n" + switchState + enabledState);
        } else {
            // Master style puts only the state, without the label, on the container.
            RelativeLayout container = (RelativeLayout) super.findViewById(R.id.switch_container);
            if (container != null) {
                container.setContentDescription(switchState + enabledState);
            }
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        super.setFocusable(enabled);
        super.setClickable(enabled);
        // The switch is disabled together with the row. In master style the container is disabled
        // too and its background redrawn for the current checked state.
        mSwitch.setEnabled(enabled);
        if (switch_style == MASTER_SWITCH) {
            container = (RelativeLayout) super.findViewById(R.id.switch_container);
            if (container != null) {
                container.setEnabled(enabled);
                container.setBackground(mSwitch.isChecked() ?
                        getResources().getDrawable(R.drawable.master_switch_ripple_effect) :
                        getResources().getDrawable(R.drawable.rounded_corner_ripple_effect));
            }
        }
        setTextColor(enabled ? getResources().getColor(R.color.daynight_dark_theme_text_color) : getResources().getColor(R.color.list_text_disabled));
        // This runs after super.setEnabled, so isEnabled inside setDescription already reports the
        // new state.
        setDescription();
    }

    public void setTextColor(int color) {
        mText.setTextColor(color);
    }

    public CustomSwitch getSwitch() {
        return mSwitch;
    }

    @Override
    public void setSelected(boolean text_selected) {
        mText.setSelected(text_selected);
    }

    public void setDividerVisibility(int visibility) {
        View mdivider = findViewById(R.id.text_switch_divider);
        mdivider.setVisibility(visibility);
    }

    public void setBackgroundWithRoundedCorner(int backgroundType) {
        switch (backgroundType) {
            case 0:
                setBackground(getResources().getDrawable(R.drawable.list_ripple_effect));
                break;
            case 1:
                setBackground(getResources().getDrawable(R.drawable.top_round_corner_ripple_effect));
                break;
            case 2:
                setBackground(getResources().getDrawable(R.drawable.bottom_rounded_corner_ripple_effect));
                break;
            case 3:
                setBackground(getResources().getDrawable(R.drawable.rounded_corner_ripple_effect));
                break;
            default:
                break;
        }
    }

    /**
     * A focused master row gets rounded_corner_ripple_effect_enabled on its container, otherwise
     * the plain rounded ripple. The checked state is ignored here, so a later setChecked or
     * setEnabled replaces this background.
     */
    public void setStyle(boolean focused) {
        if (switch_style == MASTER_SWITCH) {
            RelativeLayout container = (RelativeLayout) super.findViewById(R.id.switch_container);
            if (container != null) {
                container.setBackground(focused ? getResources().getDrawable(R.drawable.rounded_corner_ripple_effect_enabled) :
                        getResources().getDrawable(R.drawable.rounded_corner_ripple_effect));
            }
        }
    }
}
