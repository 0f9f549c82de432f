/*
 * Extends the two-line row with a switch placed beside the text. The overridden init, run from the
 * base constructors, inflates a layout holding title, summary and switch, lays them out
 * horizontally and binds all three views. Enabled state passes through the base class to the row
 * and texts and then to the switch; checked state is read and written directly on the switch.
 */
package com.samsung.accessory.goproviders.sagallery.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;

public class SAGalleryDoubleTextWithSwichItem extends SAGalleryDoubleTextItem {

    /**
     * Assigned in init, which the base constructor calls before this class's field initializers
     * run; giving this field an initializer would overwrite the bound switch afterwards.
     */
    private SAGalleryCustomSwitch mSwitch;

    public SAGalleryDoubleTextWithSwichItem(Context context) {
        super(context);
    }

    public SAGalleryDoubleTextWithSwichItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SAGalleryDoubleTextWithSwichItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Does not call super.init, because that would also inflate the base layout into this row; the
     * attribute reading and styling steps are repeated here instead.
     */
    @Override
    protected void init(Context context, AttributeSet attrs) {

        String text;
        String subtext;

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PluginCustomsAttributes,
                0,
                0);

        try {
            text = typedArray.getString(R.styleable.PluginCustomsAttributes_text);
            subtext = typedArray.getString(R.styleable.PluginCustomsAttributes_subtext);
        } finally {
            typedArray.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.gallery_double_text_with_switch_item, this, true);

        mText1 = (TextView) findViewById(R.id.title);
        mText2 = (TextView) findViewById(R.id.summary);
        // The widget_frame view is cast to SAGalleryCustomSwitch, so the layout must put that type
        // under this id or a ClassCastException follows.
        mSwitch = (SAGalleryCustomSwitch) findViewById(R.id.widget_frame);

        setText(text);
        setSubText(subtext);
        setFocusable(true);
        // The row takes focus and the switch doesn't, so focus navigation stops on the whole row
        // only.
        mSwitch.setFocusable(false);
        setBackgroundResource(R.drawable.gallery_listitem_background);
        setGravity(Gravity.CENTER_VERTICAL);

        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.manager_winset_2_line_list_item_height));
        // Horizontal rather than the base row's vertical, so the inflated children line up side by
        // side.
        setOrientation(LinearLayout.HORIZONTAL);
        setPadding(getResources().getDimensionPixelSize(R.dimen.gap_left),
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding),
                getResources().getDimensionPixelSize(R.dimen.gap_right),
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding));
    }

    @Override
    public void setEnabled(boolean enable) {
        // The base call sets the row's enabled and clickable state and both text views first; the
        // switch is updated after.
        super.setEnabled(enable);

        mSwitch.setEnabled(enable);
    }

    public void setChecked(boolean checked) {
        mSwitch.setChecked(checked);
    }

    public boolean isChecked() {
        return mSwitch.isChecked();
    }
}
