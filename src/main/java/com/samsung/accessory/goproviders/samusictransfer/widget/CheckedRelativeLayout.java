/*
 * Lets a RelativeLayout act as a Checkable by forwarding isChecked, setChecked and toggle to a
 * child view whose id comes from the checkableId attribute in the app namespace.
 */
package com.samsung.accessory.goproviders.samusictransfer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckedRelativeLayout extends RelativeLayout implements Checkable {
    private static final String NAME_SPACE = "http://schemas.android.com/apk/res-auto";
    private static final String ATT_CHECKABLE = "checkableId";
    private final int mCheckableId;

    private Checkable mCheckable;

    public CheckedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Yields 0 when the attribute is absent; attrs must be non-null, or this call throws.
        mCheckableId = attrs.getAttributeResourceValue(NAME_SPACE, ATT_CHECKABLE, 0);
    }

    @Override
    public boolean isChecked() {
        boolean ret = false;

        // The child is looked up on every call rather than cached, so it follows the current child
        // view; if none is found, isChecked returns false, and a non-Checkable view with that id
        // throws ClassCastException on the cast.
        mCheckable = (Checkable) findViewById(mCheckableId);
        if (mCheckable != null) {
            ret = mCheckable.isChecked();
        }

        return ret;
    }

    @Override
    public void setChecked(boolean checked) {
        mCheckable = (Checkable) findViewById(mCheckableId);
        if (mCheckable != null) {
            mCheckable.setChecked(checked);
        }
    }

    @Override
    public void toggle() {
        mCheckable = (Checkable) findViewById(mCheckableId);
        if (mCheckable != null) {
            mCheckable.toggle();
        }
    }
}
