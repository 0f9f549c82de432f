/*
 * A WebView that also passes each touch event to an optional GestureDetector after its own
 * handling.
 */
package com.samsung.android.gearoplugin.esim.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * The carrier subscription page's web view; touches also go to the screen's gesture detector,
 * which watches for overscroll at the page ends.
 */
public class CustomWebView extends WebView {
    private GestureDetector mGestureDetector;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * May be left unset or set to null; touches then go only to the WebView.
     */
    public void setGestureDetector(GestureDetector gestureDetector) {
        mGestureDetector = gestureDetector;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The WebView handles the event first and its result is returned, so the detector only
        // observes touches and never consumes them or changes scrolling.
        boolean handled = super.onTouchEvent(event);
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }
        return handled;
    }
}
