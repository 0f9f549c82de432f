package com.samsung.android.gearoplugin.activity.clocks;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.widget.ScrollView;

/**
 * The Class ClockScrollView.
 */
public class ClockScrollView extends ScrollView {

    /**
     * Holds the simple class name for logging.
     */
    public static final String TAG = ClockScrollView.class.getSimpleName();

    /**
     * Coordinates of the last drag event dispatched to this view. They start at 0 and are not
     * reset when a drag ends.
     */
    public float x = 0f;
    public float y = 0f;

    /**
     * Instantiates a new clock scroll view.
     *
     * @param context the context
     * @param attrs the attributes
     */
    public ClockScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new clock scroll view.
     *
     * @param context the context
     * @param attrs the attributes
     * @param defStyle the def style
     */
    public ClockScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Instantiates a new clock scroll view.
     *
     * @param context the context
     * @param attrs the attributes
     * @param defStyleAttr the def style attr
     * @param defStyleRes the def style res
     */
    public ClockScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Instantiates a new clock scroll view.
     *
     * @param context the context
     */
    public ClockScrollView(Context context) {
        // Passes null attributes so that views built in code go through the same constructor path
        // as inflated ones.
        this(context, null);
    }

    /**
     * Gets the touch point.
     *
     * @return the touch point
     */
    public Point getTouchPoint() {
        // Math.round rounds half up, so 12.5 becomes 13 and -12.5 becomes -12.
        return new Point(Math.round(x), Math.round(y));
    }

    @Override
    public boolean dispatchDragEvent(DragEvent ev) {
        // The position is stored before the event is passed on, so getTouchPoint already reports
        // this event to listeners reached during super dispatch.
        x = ev.getX();
        y = ev.getY();
        return super.dispatchDragEvent(ev);
    }
}
