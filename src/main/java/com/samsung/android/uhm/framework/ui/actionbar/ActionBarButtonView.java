package com.samsung.android.uhm.framework.ui.actionbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class ActionBarButtonView extends Button {
    private final String TAG = "ActionBarButtonView";

    private Drawable mLeftDrawable;

    /**
     * Both minimums are cleared: View's through setMinimumWidth and TextView's through
     * setMinWidth. The measured width is never below either one, so the button can shrink to its
     * content.
     */
    public ActionBarButtonView(Context context) {
        super(context);
        setMinimumWidth(0);
        setMinWidth(0);
    }

    public ActionBarButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumWidth(0);
        setMinWidth(0);
    }

    /**
     * Call this method to set the button action icon
     *
     * @param resId
     *            - resource ID of the image to be used as button
     *            action icon
     */
    public void setActionIcon(int resId) {

        // Check if the input resource ID for image is > 0
        if (resId > 0) {
            // Get the Drawable object from the given resource ID
            Drawable temp = getResources().getDrawable(resId);
            // Only a positive id replaces the icon; 0 or below keeps the current one. Bounds are
            // set to the intrinsic size because a Drawable paints only inside its bounds.
            if (temp != null) {
                // Set the bounds of the Drawable object
                temp.setBounds(0, 0, temp.getIntrinsicWidth(),
                        temp.getIntrinsicHeight());
                // Assign the Drawable object to mLeftDrawable
                mLeftDrawable = temp;
            }
        }
    }

    /**
     * This method is called by the framework to draw elements on the
     * view. It draws the action icon and the text on the button.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Check if mLeftDrawable is null
        if (mLeftDrawable == null) {
            super.onDraw(canvas);
        } else {
            // The text is shifted right by half the icon width, e.g. a 48 px icon moves it 24 px.
            canvas.save();
            // Translate the drawing canvas'
            // co-ordinates as per requirement
            canvas.translate(mLeftDrawable.getIntrinsicWidth() / 2.0f, 0);
            super.onDraw(canvas);
            // Restoring here keeps the text shift out of the icon's placement.
            canvas.restore();

            canvas.save();
            // Calculate the left adjustments
            int leftAdjustment = getWidth() / 2 - mLeftDrawable.getIntrinsicWidth() / 2;
            // Translate the drawing canvas'
            // co-ordinates as per requirement
            canvas.translate(leftAdjustment,
                    (getHeight() - mLeftDrawable.getIntrinsicHeight()) / 2.0f);

            mLeftDrawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * This method is to measure the width and the height of the
     * button.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Call the method onMeasure
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Check if mLeftDrawable is not null
        if (mLeftDrawable != null) {
            // Calculate the height of the button
            int height = getMeasuredHeight();
            // Height grows to fit the icon plus vertical padding, e.g. 48 + 8 + 8 = 64 at least.
            // Width is left as measured without the icon.
            height = Math.max( height, mLeftDrawable.getIntrinsicHeight()
                    + getPaddingTop() + getPaddingBottom());
            // Set the measured dimension
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }
}
