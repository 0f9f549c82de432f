/*
 * Shows a two-line settings row with a radio button. init reads the label, sublabel and corner
 * type from XML attributes and inflates the radio layout into the row. setEnabled also switches
 * focus and clicks on or off and recolors both text lines, so a disabled row is drawn in the
 * disabled color and ignores input.
 */
package com.samsung.android.gearoplugin.activity.setting.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;

/**
 * This view used for setting label plus radio button on settings page.
 */
public class SettingDoubleTextWithRadioItem extends SettingDoubleTextItem {
    /**
     * Set in init; it alone holds the checked state.
     */
    private RadioButton mRadioButton;

    public SettingDoubleTextWithRadioItem(Context context) {
        super(context);
    }

    public SettingDoubleTextWithRadioItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingDoubleTextWithRadioItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PluginCustomsAttributes, 0, 0);
        String text;
        String subtext;
        int itemRoundType;
        try {
            text = ta.getString(2);
            subtext = ta.getString(3);
            // -1 is the value used when XML gives no corner type.
            itemRoundType = ta.getInt(0, -1);

        } finally {
            ta.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.settings_items_double_text_w_radio, this, true);
        mText1 = (TextView) findViewById(R.id.text);
        mText2 = (TextView) findViewById(R.id.subtext);
        mRadioButton = (RadioButton) findViewById(R.id.radio_btn);
        setText(text);
        setSubText(subtext);

        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setSelected(true);
        setFocusable(true);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.manager_winset_2_line_list_item_height));
        setOrientation(HORIZONTAL);
        setPadding(getResources().getDimensionPixelSize(R.dimen.gap_left),
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding),
                getResources().getDimensionPixelSize(R.dimen.gap_right),
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding));
        setBackgroundWithRoundedCorner(itemRoundType);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling also removes focus and clicks from the row, so it cannot be chosen by tap or
        // by key navigation.
        super.setFocusable(enabled);
        super.setClickable(enabled);
        // When enabled, the label uses daynight_dark_theme_text_color and the sublabel uses desc;
        // when disabled, both use list_text_disabled.
        setTextColor(enabled ? getResources().getColor(R.color.daynight_dark_theme_text_color) : getResources().getColor(R.color.list_text_disabled));
        setSubTextColor(enabled ? getResources().getColor(R.color.desc) : getResources().getColor(R.color.list_text_disabled));
        mRadioButton.setEnabled(enabled);
    }

    /**
     * Private helper that changes only the label line, never the sublabel.
     */
    private void setTextColor(int daynightDarkThemeTextColor) {
        mText1.setTextColor(daynightDarkThemeTextColor);
    }

    public boolean isChecked() {
        return mRadioButton.isChecked();
    }


    public void setChecked(boolean checked) {
        // Only this row's radio button changes; nothing here unchecks the other rows.
        mRadioButton.setChecked(checked);
    }

    @Override
    public void setSubTextColor(int color) {
        mText2.setTextColor(color);
    }
}
