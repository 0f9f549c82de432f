/*
 * Builds a settings list row with a label and a badge text. The init method reads the label and
 * background type from theme-resolved XML attributes. It then inflates the child layout and
 * applies fixed height, padding and a ripple background. Callers change both texts through string
 * resource ids and show or hide the badge. Toggling enabled state recolours both texts and
 * reinstalls accessibility delegates on them. Only the constructors that take an AttributeSet run
 * init.
 */
package com.samsung.android.gearoplugin.activity.setting.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.util.Log;

public class SettingSingleTextWithBadgeItem extends LinearLayout {

    private TextView mText;
    private TextView mBadgeText;

    public SettingSingleTextWithBadgeItem(Context context) {
        super(context);
    }

    public SettingSingleTextWithBadgeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SettingSingleTextWithBadgeItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // No default style attribute or resource is passed, so only values from the XML or the
        // theme apply. The TypedArray must be recycled once read, which the finally block
        // guarantees.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.PluginCustomsAttributes, 0, 0);

        String text = null;
        int backgroundType = -1;
        int start_padding;

        try {
            text = a.getString(2);
            // A missing background type yields -1, which matches no case in
            // setBackgroundWithRoundedCorner, so the row keeps its existing background.
            backgroundType = a.getInt(0, -1);
            // Index 10 can override the start padding. Otherwise it falls back to gap_left, the
            // same left gap the other rows use.
            start_padding = a.getDimensionPixelSize(10, getResources().getDimensionPixelSize(R.dimen.gap_left));
        } finally {
            a.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With attachToRoot set to true, the layout's children sit directly under this
        // LinearLayout, which lets the findViewById calls below find them.
        inflater.inflate(R.layout.settings_items_single_text_w_badgeitem, this, true);

        mText = (TextView) findViewById(R.id.text);
        mBadgeText = (TextView) findViewById(R.id.badgecount);
        mText.setText(text);

        setFocusable(true);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.manager_winset_1_line_list_item_height));
        setOrientation(LinearLayout.HORIZONTAL);

        // Top and bottom share one dimension, and the end side always uses gap_right, so only the
        // start side is configurable.
        setPadding(start_padding,
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding),
                getResources().getDimensionPixelSize(R.dimen.gap_right),
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding)
        );
        setBackgroundWithRoundedCorner(backgroundType);
    }

    public void setText(int stringId) {
        mText.setText(stringId);
    }

    public void setbadgeText(int stringId) {
        mBadgeText.setText(stringId);
    }

    public void showbadge(boolean flag) {
        if (flag) {
            mBadgeText.setVisibility(VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a hidden badge takes no room in the horizontal row.
            mBadgeText.setVisibility(GONE);
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
        Log.d("SettingSingleTextWithBadgeItem", "enable " + enabled);
        super.setEnabled(enabled);
        // Focusable and clickable follow enabled, so a disabled row is skipped by focus navigation
        // and ignores taps.
        super.setFocusable(enabled);
        super.setClickable(enabled);
        mText.setTextColor(enabled ? getResources().getColor(R.color.normal_text_color) : getResources().getColor(R.color.list_text_disabled));
        // When enabled, the badge uses opaque_white rather than the label colour. When disabled,
        // it takes the same disabled colour, so both texts grey out together.
        mBadgeText.setTextColor(enabled ? getResources().getColor(R.color.opaque_white) : getResources().getColor(R.color.list_text_disabled));
        setAccessibilityStatus(enabled);
    }

    /**
     * Each call replaces both delegates, and each captures the current enable flag. The importance
     * is applied when node info is next built for that text. A disabled row therefore marks its
     * label and badge not important for accessibility.
     */
    public void setAccessibilityStatus(final boolean enable) {

        ViewCompat.setAccessibilityDelegate(mText, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (enable) {
                    host.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                } else {
                    host.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
            }
        });

        ViewCompat.setAccessibilityDelegate(mBadgeText, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (enable) {
                    host.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                } else {
                    host.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
            }
        });
    }

    public void setTextColor(int color) {
        mText.setTextColor(color);
    }

    /**
     * 0 picks the plain ripple and 1 the top-rounded ripple. 2 picks the bottom-rounded ripple and
     * 3 the fully rounded one. Any other value, including the -1 default, leaves the background
     * unchanged.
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
