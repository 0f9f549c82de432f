/*
 * A ListView subclass that sends scroll callbacks to any number of registered listeners and
 * replaces the platform fast scroller with its own FastScroller object. Each constructor installs
 * one internal OnScrollListener on the superclass, which fans out to the list built by
 * addOnScrollListener. The public setOnScrollListener is disabled so that internal listener is
 * never replaced. Touch, layout, size, attach and RTL events are passed to the fast scroller when
 * one exists, and touches reach the ListView only if the scroller does not consume them. The "go
 * to top" button is toggled by reflection, and only on devices that report the vendor system
 * features.
 */
package com.samsung.accessory.goproviders.samusictransfer.widget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

import java.util.ArrayList;
import java.util.List;

public class MusicListView extends ListView {
    private static final String TAG = MusicListView.class.getSimpleName();

    /**
     * Created lazily by the first addOnScrollListener call; it stays null until then, which is why
     * both fan-out callbacks check for null.
     */
    private List<AbsListView.OnScrollListener> mScrollListeners;
    /**
     * The only listener the superclass ever holds; each constructor builds it and registers it
     * once.
     */
    private final AbsListView.OnScrollListener mOnScrollListener;

    private final boolean mIsRestoreChoices = true;
    /**
     * Null until fast scrolling is first enabled; every method that forwards to it checks for null
     * first.
     */
    private FastScroller mFastScroller;
    /**
     * Kept here instead of in the superclass, because isFastScrollEnabled is overridden to return
     * this field.
     */
    private boolean mFastScrollEnabled;

    public MusicListView(Context context) {
        super(context);

        // Calls the registered listeners in the order they were added; with no listeners added,
        // each callback does nothing.
        mOnScrollListener = new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mScrollListeners != null) {
                    for (OnScrollListener l : mScrollListeners) {
                        l.onScrollStateChanged(view, scrollState);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mScrollListeners != null) {
                    for (OnScrollListener l : mScrollListeners) {
                        l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                }
            }
        };
        // Calls the superclass directly, because this class's own setOnScrollListener discards its
        // argument.
        super.setOnScrollListener(mOnScrollListener);
    }

    public MusicListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mOnScrollListener = new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mScrollListeners != null) {
                    for (OnScrollListener l : mScrollListeners) {
                        l.onScrollStateChanged(view, scrollState);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mScrollListeners != null) {
                    for (OnScrollListener l : mScrollListeners) {
                        l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                }
            }
        };
        // Same wiring as the one-argument constructor.
        super.setOnScrollListener(mOnScrollListener);
    }

    public MusicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mOnScrollListener = new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mScrollListeners != null) {
                    for (OnScrollListener l : mScrollListeners) {
                        l.onScrollStateChanged(view, scrollState);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mScrollListeners != null) {
                    for (OnScrollListener l : mScrollListeners) {
                        l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                }
            }
        };
        // Same wiring as the one-argument constructor.
        super.setOnScrollListener(mOnScrollListener);
    }

    /**
     * Does nothing when the vendor features are absent; the feature check runs and logs again on
     * every call.
     */
    public void goToTopEnabled(boolean enabled) {
        if (isSupportSemAPI()) {
            semSetGoToTopEnabled(enabled);
        }
    }

    /** The vendor list's "go to top" button; present only in Samsung's framework. */
    private void semSetGoToTopEnabled(boolean enabled) {
        try {
            // The method is looked up at runtime, so on a framework without it the resulting
            // ReflectiveOperationException is logged instead of thrown.
            android.widget.AbsListView.class.getMethod("semSetGoToTopEnabled", boolean.class).invoke(this, enabled);
        } catch (ReflectiveOperationException e) {
            iLog.w(TAG, "semSetGoToTopEnabled not available");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isStopListItemInfoDialogEvent = false;
        // The action is masked, so this case matches whichever pointer lifts, regardless of the
        // pointer index carried in the upper bits.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_UP:
                isStopListItemInfoDialogEvent = true;
                break;
        }

        if (isStopListItemInfoDialogEvent) {
            // Converts an adapter position into a child index. For example, with the first visible
            // position 10 and a touched position 13, the child index is 3. A point over no row
            // gives INVALID_POSITION (-1), so the index is negative and getChildAt returns null,
            // hence the check below.
            View touchedRowView = getChildAt(pointToPosition((int) event.getX(), (int) event.getY()) - getFirstVisiblePosition());
            if (touchedRowView != null) {
                // Clears the pressed highlight on the row under the event's first pointer when
                // another finger lifts.
                touchedRowView.setPressed(false);
            }
        }

        // The fast scroller sees each touch first; when it consumes the touch, the list does not
        // scroll.
        if (mFastScroller != null) {
            boolean handled = mFastScroller.onTouchEvent(event);
            if (handled) {
                return true;
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    /**
     * Ignores the listener so the internal fan-out stays installed; callers must use
     * addOnScrollListener instead.
     */
    @Override
    @Deprecated
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // Do nothing.
    }

    /**
     * ArrayList keeps duplicates, so a listener added twice receives every callback twice, and
     * each remove call takes out one occurrence.
     */
    public void addOnScrollListener(AbsListView.OnScrollListener l) {
        if (mScrollListeners == null) {
            mScrollListeners = new ArrayList<>();
        }
        mScrollListeners.add(l);
    }

    public void removeOnScrollListener(AbsListView.OnScrollListener l) {
        if (mScrollListeners != null) {
            mScrollListeners.remove(l);
        }
    }

    @Override
    public boolean isFastScrollEnabled() {
        return mFastScrollEnabled;
    }

    @Override
    public void setFastScrollEnabled(boolean fastScrollEnabled) {
        // Repeating the current value has no effect. The first enable creates the scroller.
        // Disabling later keeps the instance but turns it off, so it still receives the forwarded
        // events.
        if (mFastScrollEnabled != fastScrollEnabled) {
            mFastScrollEnabled = fastScrollEnabled;

            if (mFastScroller != null) {
                mFastScroller.setEnabled(mFastScrollEnabled);
                mFastScroller.updateLayout();
            } else {
                if (mFastScrollEnabled) {
                    mFastScroller = new FastScroller(this);
                    mFastScroller.setEnabled(true);
                    mFastScroller.updateLayout();
                }
            }
        }
    }

    /**
     * Ignores the request; the fast scroller's visibility is handled by FastScroller rather than
     * the platform.
     */
    @Override
    @Deprecated
    public void setFastScrollAlwaysVisible(boolean alwaysShow) {
        // Do nothing.
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (mFastScroller != null) {
            // Runs after every layout pass, not only when the adapter changes, so the scroller can
            // recheck the item count each time.
            mFastScroller.onItemCountChanged();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mFastScroller != null) {
            mFastScroller.updateLayout();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mFastScroller != null) {
            // Syncs the scroller's side with the list's vertical scrollbar position;
            // onRtlPropertiesChanged repeats this when the layout direction changes.
            mFastScroller.setScrollbarPosition(getVerticalScrollbarPosition());
        }
    }

    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);
        if (mFastScroller != null) {
            mFastScroller.setScrollbarPosition(getVerticalScrollbarPosition());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mFastScroller != null) {
            boolean handled = mFastScroller.onInterceptTouchEvent(ev);
            if (handled) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public int getVerticalScrollbarWidth() {
        if (mFastScroller != null) {
            int fastScrollerWidth = mFastScroller.getWidth();
            int scrollbarWidth = super.getVerticalScrollbarWidth();
            // Returns the wider of the two. For example, a 10-pixel scrollbar and a 40-pixel fast
            // scroller give 40.
            return Math.max(scrollbarWidth, fastScrollerWidth);
        }

        return super.getVerticalScrollbarWidth();
    }

    @Override
    public void setVerticalScrollbarPosition(int position) {
        super.setVerticalScrollbarPosition(position);
        if (mFastScroller != null) {
            mFastScroller.setScrollbarPosition(position);
        }
    }

    public void setDivider(@DrawableRes int resId) {
        // Overload that resolves a drawable resource id through the context's resources and passes
        // the result to the Drawable version.
        setDivider(getContext().getResources().getDrawable(resId));
    }

    private boolean isSupportSemAPI() {
        Context context = getContext();

        boolean available = false;

        try {
            PackageManager pm = context.getPackageManager();
            // Either feature is enough to count as supported.
            if (pm.hasSystemFeature("com.samsung.feature.samsung_experience_mobile") ||
                    pm.hasSystemFeature("com.samsung.feature.samsung_experience_mobile_lite")) {
                available = true;
            }
        } catch (Exception e) {
            // Any failure while querying the package manager is printed and treated as
            // unsupported, so the method returns false.
            e.printStackTrace();
        }
        iLog.d(TAG, "isSupportSemAPI available: " + available);
        return available;
    }
}
