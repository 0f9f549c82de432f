/*
 * A two-line list row: a title and a summary text view, inflated from a layout into this
 * LinearLayout and styled as a focusable, vertically centered row. Every constructor passes to
 * init, which reads the text and subtext XML attributes, inflates the layout, binds the two views
 * and applies size and padding from resources. Subclasses override init to inflate another layout,
 * and must still bind mText1 and mText2. setEnabled carries the row's enabled state down to both
 * text views.
 */
package com.samsung.accessory.goproviders.sagallery.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;

public class SAGalleryDoubleTextItem extends LinearLayout {
    /**
     * Title and summary views bound in init; setText, setSubText, setEnabled and
     * setSubTextSingleLine all use them, so any init override must assign both.
     */
    protected TextView mText1;
    protected TextView mText2;

    public SAGalleryDoubleTextItem(Context context) {
        super(context);
        init(context, null);
    }

    public SAGalleryDoubleTextItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SAGalleryDoubleTextItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Runs from each constructor right after the LinearLayout constructor, so an override in a
     * subclass runs before that subclass's field initializers.
     */
    protected void init(Context context, AttributeSet attrs) {

        String text;
        String subtext;

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PluginCustomsAttributes,
                0, 0);

        try {
            text = typedArray.getString(R.styleable.PluginCustomsAttributes_text);
            subtext = typedArray.getString(R.styleable.PluginCustomsAttributes_subtext);
        } finally {
            // Recycling in finally returns the TypedArray even when a read throws; the strings are
            // already copied out by then.
            typedArray.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the layout's children to this row as their root, so the ids below are found
        // among this view's children.
        inflater.inflate(R.layout.gallery_double_text_item, this, true);

        // These lookups must come after the inflate; before it findViewById returns null and
        // setText would throw.
        mText1 = (TextView) findViewById(R.id.title);
        mText2 = (TextView) findViewById(R.id.summary);

        setText(text);
        setSubText(subtext);
        setFocusable(true);
        setBackgroundResource(R.drawable.gallery_listitem_background);
        setGravity(Gravity.CENTER_VERTICAL);

        // Minimum height and padding are dimension resources turned into whole pixels; left and
        // right use the gap dimensions, and top and bottom share one value.
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.manager_winset_2_line_list_item_height));
        setOrientation(LinearLayout.VERTICAL);
        setPadding(getResources().getDimensionPixelSize(R.dimen.gap_left),
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding),
                getResources().getDimensionPixelSize(R.dimen.gap_right),
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding));
    }

    public void setText(String text) {
        mText1.setText(text);
    }

    public void setSubText(String text) {
        mText2.setText(text);
    }

    /**
     * Also toggles clickability, so a disabled row ignores taps, and sets both text views to the
     * same state as the row.
     */
    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        super.setClickable(enable);
        mText1.setEnabled(enable);
        mText2.setEnabled(enable);
    }

    /**
     * Ellipsize is set to END whichever way enable goes; it only trims text once single-line mode
     * is on.
     */
    public void setSubTextSingleLine(boolean enable) {
        mText2.setSingleLine(enable);
        mText2.setEllipsize(TextUtils.TruncateAt.END);
    }
}
