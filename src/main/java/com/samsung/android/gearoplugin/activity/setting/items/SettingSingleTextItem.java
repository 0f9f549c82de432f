/*
 * Shows a one-line settings label built directly on TextView, with no inflated layout. The
 * constructors that take attributes run init. init reads the corner type and left padding from XML
 * and sets single-line marquee text, minimum height, padding and text color. It right-aligns the
 * text when the default locale is right-to-left and picks a ripple background from the corner
 * type.
 */
package com.samsung.android.gearoplugin.activity.setting.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;

import java.util.Locale;

/**
 * This view used for showing simple label on settings page.
 */

public class SettingSingleTextItem extends TextView {

    public SettingSingleTextItem(Context context) {
        super(context);
    }

    public SettingSingleTextItem(Context context, AttributeSet attrs) {
        // When the view is inflated from XML, simpleDividerStyle is used as the default style
        // attribute.
        this(context, attrs, R.attr.simpleDividerStyle);
    }

    public SettingSingleTextItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PluginCustomsAttributes, 0, 0);
        int itemRoundType;
        int paddingLeft;
        try {
            itemRoundType = ta.getInt(0, -1);
            // Index 10 lets XML override the start padding; gap_left is the fallback.
            paddingLeft = ta.getDimensionPixelSize(10, getResources().getDimensionPixelSize(R.dimen.gap_left));
        } finally {
            ta.recycle();
        }
        setGravity(Gravity.CENTER_VERTICAL);
        // With a single line and marquee, long labels scroll instead of wrapping, once the view is
        // selected or focused.
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setFocusable(true);
        setActivated(true);
        setTextColor(getResources().getColor(R.color.daynight_dark_theme_text_color));
        setMinHeight(getResources().getDimensionPixelSize(R.dimen.manager_winset_1_line_list_item_height));
        setPaddingRelative(paddingLeft, getResources().getDimensionPixelSize(R.dimen.manager_winset_list_single_item_top_bottom_padding),
                getResources().getDimensionPixelSize(R.dimen.gap_right),
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_single_item_top_bottom_padding));

        int mLayoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        // The direction comes from the default locale, not from the view's resolved layout
        // direction; under an Arabic or Hebrew locale the text gravity becomes right.
        if(mLayoutDirection == LAYOUT_DIRECTION_RTL){
            setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
        setBackgroundWithRoundedCorner(itemRoundType);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        super.setFocusable(enabled);
        super.setClickable(enabled);
        super.setSelected(enabled);
        // Enabled text uses normal_text_color, not the daynight_dark_theme_text_color set in init,
        // so calling setEnabled(true) can change the label's color.
        setTextColor(enabled ? getResources().getColor(R.color.normal_text_color):getResources().getColor(R.color.list_text_disabled));
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
    }
    public void setBackgroundWithRoundedCorner(int itemRoundType){
        // 0 picks list_ripple_effect, 1 the top-rounded ripple, 2 the bottom-rounded one and 3 the
        // fully rounded one; any other value, such as the -1 default, leaves the background
        // unchanged.
        switch(itemRoundType){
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
        }
    }
}
