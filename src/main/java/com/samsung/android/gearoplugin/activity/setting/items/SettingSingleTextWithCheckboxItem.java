/*
 * Builds a settings list row with a label and a checkbox. The init method reads the label and
 * background type from XML attributes, inflates the child layout, and applies fixed height,
 * padding and a ripple background. isChecked and setChecked pass straight through to the CheckBox.
 * setEnabled keeps the row, the checkbox and the label colour in step.
 */
package com.samsung.android.gearoplugin.activity.setting.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;

public class SettingSingleTextWithCheckboxItem extends LinearLayout {

    private TextView mText;
    private CheckBox mCheckBox;

    public SettingSingleTextWithCheckboxItem(Context context) {
        super(context);
    }

    public SettingSingleTextWithCheckboxItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SettingSingleTextWithCheckboxItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Index 2 holds the label and index 0 the background type, which is -1 when absent. The
        // array is recycled in finally whether or not the reads succeed.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.PluginCustomsAttributes,
                0,
                0);
        String text = null;
        int backgroundType = -1;
        try {
            text = a.getString(2);
            backgroundType = a.getInt(0, -1);
        } finally {
            a.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.settings_items_single_text_w_checkbox, this, true);

        mText = (TextView) findViewById(R.id.text);
        mCheckBox = (CheckBox) findViewById(R.id.checkbox);

        mText.setText(text);

        setFocusable(true);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.manager_winset_1_line_list_item_height));
        setOrientation(LinearLayout.HORIZONTAL);
        // All four paddings come from dimensions, so, unlike the badge and switch rows, no
        // attribute can override the start gap.
        setPadding(
                getResources().getDimensionPixelSize(R.dimen.gap_left),
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding),
                getResources().getDimensionPixelSize(R.dimen.gap_right),
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding));

        setBackgroundWithRoundedCorner(backgroundType);
    }

    public void setText(int stringId) {
        mText.setText(stringId);
    }

    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    public void setChecked(boolean checked) {
        mCheckBox.setChecked(checked);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        super.setFocusable(enabled);
        super.setClickable(enabled);
        // The checkbox is disabled along with the row, so it can't be toggled on its own while the
        // row ignores taps.
        mCheckBox.setEnabled(enabled);
        // The colour goes through setTextColor, so any colour a caller set earlier is replaced
        // whenever enabled state changes.
        setTextColor(enabled ? getResources().getColor(R.color.normal_text_color) : getResources().getColor(R.color.list_text_disabled));
    }

    public void setTextColor(int color) {
        mText.setTextColor(color);
    }

    /**
     * Values 0 to 3 pick ripple drawables for plain, top-rounded, bottom-rounded or fully rounded
     * corners. Any other value, such as the -1 default, leaves the background as it is.
     */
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
}
