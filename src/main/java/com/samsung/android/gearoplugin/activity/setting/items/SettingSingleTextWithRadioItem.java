/*
 * Builds a settings row with a label, a radio button and a settings icon area. The init method
 * reads the label and background type, inflates the layout, and applies height, padding and a
 * ripple background. Check state passes straight through to the RadioButton. setEnabled greys the
 * label and disables the button, and setVisibleSettingIcon shows or hides the icon area.
 */
package com.samsung.android.gearoplugin.activity.setting.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;

public class SettingSingleTextWithRadioItem extends LinearLayout {

    private TextView mText;
    private RadioButton mRadioButton;
    private RelativeLayout mSettingButton;

    public SettingSingleTextWithRadioItem(Context context) {
        super(context);
    }

    public SettingSingleTextWithRadioItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SettingSingleTextWithRadioItem(Context context, AttributeSet attrs, int defStyle) {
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

        try {
            // Index 2 gives the label and index 0 the background type, with -1 when the attribute
            // is absent.
            text = a.getString(2);
            backgroundType = a.getInt(0,-1);
        } finally {
            a.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.settings_items_single_text_w_radio, this, true);

        mText = (TextView) findViewById(R.id.text);
        mRadioButton = (RadioButton) findViewById(R.id.radio_btn);
        // The icon area is looked up as a RelativeLayout by id. Only setVisibleSettingIcon touches
        // it afterwards.
        mSettingButton = (RelativeLayout) findViewById(R.id.application_setting);
        mText.setText(text);

        setFocusable(true);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.manager_winset_1_line_list_item_height));
        setOrientation(LinearLayout.HORIZONTAL);

        setPadding(getResources().getDimensionPixelSize(R.dimen.gap_left),
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding),
                getResources().getDimensionPixelSize(R.dimen.gap_right),
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding));

        setBackgroundWithRoundedCorner(backgroundType);
    }

    public void setText(int stringId) {
        mText.setText(stringId);
    }

    public void setVisibleSettingIcon(boolean flag) {
        if (flag) {
            mSettingButton.setVisibility(VISIBLE);
        } else {
            // GONE removes the icon area from layout, so it takes no room in the row.
            mSettingButton.setVisibility(GONE);
        }
    }

    public boolean isChecked() {
        return mRadioButton.isChecked();
    }

    public void setChecked(boolean checked) {
        // This sets only this row's button. Nothing in this class unchecks other rows.
        mRadioButton.setChecked(checked);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        super.setFocusable(enabled);
        super.setClickable(enabled);
        // The enabled label colour is daynight_dark_theme_text_color, as in the switch row. The
        // badge and checkbox rows use normal_text_color instead.
        setTextColor(enabled ? getResources().getColor(R.color.daynight_dark_theme_text_color) : getResources().getColor(R.color.list_text_disabled));
        mRadioButton.setEnabled(enabled);
    }

    /**
     * This method is private, so outside code can recolour the label only through setEnabled.
     */
    private void setTextColor(int color) {
        mText.setTextColor(color);
    }

    /**
     * 0 to 3 map to the plain, top-rounded, bottom-rounded and fully rounded ripples. Other
     * values, including -1, leave the background unchanged.
     */
    public void setBackgroundWithRoundedCorner(int backgroundType){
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
}
