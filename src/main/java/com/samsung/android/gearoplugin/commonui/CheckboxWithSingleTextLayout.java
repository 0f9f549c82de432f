/*
 * A RelativeLayout that inflates a layout holding a checkbox and a text view and forwards text,
 * movement-method, listener and checked-state calls to those two children. Each constructor
 * inflates the children first. The attribute-taking constructors then read the styled attributes,
 * using index 1 as the label and index 0 as the initial checked state. Attributes must be applied
 * after inflation because they are written straight into the child views.
 */
package com.samsung.android.gearoplugin.commonui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.util.Log;

public class CheckboxWithSingleTextLayout extends RelativeLayout{
    public static final String TAG = CheckboxWithSingleTextLayout.class.getSimpleName();

    private CheckBox mCheckbox;
    private TextView mText;

    public CheckboxWithSingleTextLayout(Context context) {
        super(context);
        Log.d(TAG, "CheckboxWithSingleTextLayout() - context");

        // This constructor reads no attributes, so the label and checkbox keep whatever the
        // inflated layout gives them.
        initView(context);
    }

    public CheckboxWithSingleTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG, "CheckboxWithSingleTextLayout() - context, attrs");

        initView(context);
        // Must follow initView, because setTypeArray writes into mText and mCheckbox.
        getAttrs(attrs);
    }

    public CheckboxWithSingleTextLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Log.d(TAG, "CheckboxWithSingleTextLayout() - context, attrs, defstyle");

        initView(context);
        getAttrs(attrs, defStyle);
    }

    public void setText(CharSequence text) {
        // A null text is ignored rather than clearing the label; to blank it, pass an empty string
        // instead.
        if (mText == null || text == null) {
            Log.d(TAG, "setText() - Text is null : " + text);
            return;
        }
        Log.d(TAG, "setText() - text : " + text);

        mText.setText(text);

        // New text can change the view's measured size, so it is redrawn and laid out again.
        invalidate();
        requestLayout();
    }

    public void setMovementMethod(MovementMethod movementMethod) {
        if (mText == null) {
            Log.d(TAG, "setMovementMethod() - mText is null");
            return;
        }

        mText.setMovementMethod(movementMethod);
    }

    public void setOnCheckedChangedListener(CompoundButton.OnCheckedChangeListener onCheckedChangedListener) {
        if (mCheckbox == null) {
            Log.d(TAG, "setOnCheckedChangedListener() - mCheckbox is null");
            return;
        }
        Log.d(TAG, "setOnCheckedChangedListener() - listener : " + onCheckedChangedListener);
        mCheckbox.setOnCheckedChangeListener(onCheckedChangedListener);
    }

    public boolean isChecked() {
        return mCheckbox.isChecked();
    }

    private void initView(Context context) {
        Log.d(TAG, "initView()");

        // Passing this as the root attaches the inflated views as children, and the returned view
        // is this layout, so the lookups below search those children.
        View v = inflate(context, R.layout.checkbox_with_single_text_layout, this);

        mCheckbox = (CheckBox) v.findViewById(R.id.item_checkbox);
        mText = (TextView) v.findViewById(R.id.item_text);
    }

    private void getAttrs(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CheckboxWithSingleTextLayout);
        setTypeArray(typedArray);
    }

    private void getAttrs(AttributeSet attrs, int defStyle) {
        // defStyle is used as the default style attribute, and 0 means no fallback style resource.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CheckboxWithSingleTextLayout, defStyle, 0);
        setTypeArray(typedArray);
    }

    private void setTypeArray(TypedArray typedArray) {
        Log.d(TAG, "setTypedArray()");
        try {
            // The indices follow the order of attributes in the styleable array. An unset label
            // reads as null, which TextView shows as empty text, and an unset checked flag
            // defaults to false.
            mText.setText(typedArray.getString(1));
            mCheckbox.setChecked(typedArray.getBoolean(0, false));
        } finally {
            // Recycling happens in finally, so the TypedArray is returned even if applying a value
            // throws.
            typedArray.recycle();
        }
    }
}
