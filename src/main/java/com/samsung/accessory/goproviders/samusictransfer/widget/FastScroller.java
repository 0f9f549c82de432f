/*
 * Draws a draggable fast-scroll thumb in the overlay of a MusicListView and keeps it in step with
 * the list. While the scroller is enabled, a scroll listener moves the thumb to match the visible
 * range, shows it, and schedules hiding after FADE_TIMEOUT. Touch events come in through
 * onInterceptTouchEvent and onTouchEvent. They turn a press on the thumb into a drag, which moves
 * the thumb and selects the list item at the same fraction of the item count. mState drives the
 * fade and slide animations. updateLayout places the thumb using the list's size and padding at
 * the moment it runs.
 */
package com.samsung.accessory.goproviders.samusictransfer.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.Log;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroupOverlay;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.utils.ResourcesCompat;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.SAMTransferLogUtil;

class FastScroller {
    private static final long DURATION_FADE_IN = 167;
    private static final int DURATION_FADE_OUT = 167;
    /**
     * Idle time in milliseconds after the last scroll or drag before mDeferHide hides the thumb.
     */
    private static final long FADE_TIMEOUT = 2500L;
    private static final int STATE_DRAGGING = 2;
    private static final int STATE_NONE = 0;
    private static final int STATE_VISIBLE = 1;
    private static final String TAG = FastScroller.class.getSimpleName();
    private static final long TAP_TIMEOUT;
    private AnimatorSet mDecorAnimation;
    private boolean mEnabled;
    private int mFirstVisibleItem;

    private final MusicListView mListView;
    private boolean mLayoutFromRight;
    private int mOldChildCount;
    private int mOldItemCount;
    private final int mScaledTouchSlop;
    /**
     * -1 means no state has been set yet. onScroll treats it like the disabled case and sets
     * STATE_NONE, so the first scroll callback never shows the thumb.
     */
    private int mState = -1;
    private final ImageView mThumbImage;
    private final int mThumbMarginEnd;
    /**
     * Stays -1 until the constructor's setScrollbarPosition call stores a nonzero position.
     */
    private int mScrollbarPosition = -1;
    /**
     * Uptime deadline after which a press held on the thumb becomes a drag. -1 means no press is
     * pending.
     */
    private long mPendingDrag = -1;
    /**
     * Extra pixels added to the thumb's hit area on the side facing the list content.
     */
    private float mAdditionalTouchArea = 0;
    private float mInitialTouchY;
    /**
     * Guards updateLayout against re-entry while it measures and lays out the thumb.
     */
    private boolean mUpdatingLayout;
    /**
     * Intrinsic width of the thumb drawable; updateContainerRect uses it to widen the container.
     */
    private int mWidth;
    private final Rect mContainerRect = new Rect();
    private final Rect mTempBounds = new Rect();
    private final Rect mTempMargins = new Rect();

    private static final class MathUtils {

        public static int constrain(int amount, int low, int high) {
            if (amount < low) {
                return low;
            } else if (amount > high) {
                return high;
            }
            return amount;
        }

        public static float constrain(float amount, float low, float high) {
            if (amount < low) {
                return low;
            } else if (amount > high) {
                return high;
            }
            return amount;
        }
    }

    static {
        TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    }

    /**
     * Skipped entirely while disabled or uninitialized. The thumb is repositioned only when the
     * list can scroll and no drag is active, and it is revealed only when the first visible item
     * actually changes.
     */
    private final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            boolean needScrollFastScroller = false;
            if (mEnabled && mState != -1) {
                if (mListView.canScrollVertically(1) || mListView.canScrollVertically(-1)) {
                    if (mState != STATE_DRAGGING) {
                        // For example, 20 items with all 20 visible leaves the thumb where it is.
                        if ((totalItemCount - visibleItemCount) <= 0) {
                            needScrollFastScroller = false;
                        } else {
                            needScrollFastScroller = true;
                        }
                        if (needScrollFastScroller) {
                            float position = getPositionFromItemCount(firstVisibleItem, visibleItemCount,
                                    totalItemCount);
                            setThumbPosition(position);
                        }
                    }
                }
                // Comparing with the stored first item means callbacks that report an unchanged
                // position neither reveal the thumb nor extend its hide timer.
                if (mState != STATE_DRAGGING && mFirstVisibleItem != firstVisibleItem && mFirstVisibleItem >= 0
                        && firstVisibleItem >= 0) {
                    setState(STATE_VISIBLE);
                    postAutoHide();
                }
                mFirstVisibleItem = firstVisibleItem;
            } else {
                setState(STATE_NONE);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    };

    /**
     * Posted by postAutoHide and removed at the start of every setState call.
     */
    private final Runnable mDeferHide = new Runnable() {
        @Override
        public void run() {
            setState(STATE_NONE);
        }
    };

    /**
     * Tints the thumb with the primary color and starts it fully transparent. It is added to the
     * list's overlay, so it draws above the rows without being a child of the list.
     */
    public FastScroller(MusicListView listView) {
        mListView = listView;
        Context context = mListView.getContext();
        mOldItemCount = mListView.getCount();
        mOldChildCount = mListView.getChildCount();
        mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        Resources res = listView.getResources();
        Drawable thumbDrawable = ResourcesCompat.getDrawable(res, R.drawable.music_transfer_fast_scroll_thumb,
                null);
        int primaryColor = ResourcesCompat.getColor(res, R.color.music_transfer_color_primary, null);
        thumbDrawable.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
        mThumbImage = new ImageView(context);
        mThumbImage.setScaleType(ImageView.ScaleType.FIT_XY);
        mThumbImage.setImageDrawable(thumbDrawable);
        mThumbImage.setAlpha(0.0f);
        mWidth = 0;
        if (thumbDrawable != null) {
            mWidth = Math.max(mWidth, thumbDrawable.getIntrinsicWidth());
        }
        mThumbMarginEnd = res.getDimensionPixelOffset(R.dimen.music_transfer_fast_scroll_thumb_margin_end);
        mAdditionalTouchArea = res.getDimension(R.dimen.music_transfer_fast_scroll_additional_touch_area);
        ViewGroupOverlay overlay = mListView.getOverlay();
        overlay.add(mThumbImage);
        setScrollbarPosition(mListView.getVerticalScrollbarPosition());
    }

    /**
     * Removing before posting restarts the timer, so repeated scrolls push the hide back to 2.5 s
     * after the last one.
     */
    private void postAutoHide() {
        mListView.removeCallbacks(mDeferHide);
        mListView.postDelayed(mDeferHide, FADE_TIMEOUT);
    }

    /**
     * The scroll listener is attached only while enabled. Disabling also hides the thumb at once.
     */
    void setEnabled(boolean enabled) {
        if (mEnabled != enabled) {
            mEnabled = enabled;
            if (!mEnabled) {
                setState(STATE_NONE);
                mListView.removeOnScrollListener(mOnScrollListener);
            } else {
                mListView.addOnScrollListener(mOnScrollListener);
            }
        }
    }

    /**
     * Every call cancels a pending hide, even when the state does not change, so callers that want
     * auto-hide must post it again afterwards. The thumb's pressed state follows STATE_DRAGGING.
     */
    private void setState(int state) {
        mListView.removeCallbacks(mDeferHide);
        if (state != mState) {
            switch (state) {
            case STATE_NONE:
                transitionToHidden();
                break;
            case STATE_VISIBLE:
                transitionToVisible();
                break;
            case STATE_DRAGGING:
                transitionToVisible();
                break;
            default:
                break;
           }
            mState = state;
            if (mState == STATE_DRAGGING) {
                mThumbImage.setPressed(true);
            } else {
                mThumbImage.setPressed(false);
            }
        }
    }

    /**
     * Cancelling the running set first makes the fade-in start from the current alpha and
     * translation instead of fighting the fade-out.
     */
    private void transitionToVisible() {
        if (mDecorAnimation != null) {
            mDecorAnimation.cancel();
        }
        Animator fadeAnim = groupAnimatorOfFloat(View.ALPHA, 1.0f, mThumbImage).setDuration(DURATION_FADE_IN);
        Animator slideAnim = groupAnimatorOfFloat(View.TRANSLATION_X, 0.0f, mThumbImage).setDuration(DURATION_FADE_IN);
        mDecorAnimation = new AnimatorSet();
        mDecorAnimation.playTogether(fadeAnim, slideAnim);
        mDecorAnimation.start();
    }

    private void transitionToHidden() {
        if (mDecorAnimation != null) {
            mDecorAnimation.cancel();
        }
        Animator fadeAnim = groupAnimatorOfFloat(View.ALPHA, 0.0f, mThumbImage).setDuration(DURATION_FADE_OUT);
        // Slides the thumb off by its own width toward the edge it sits on: positive X for the
        // right side, negative X for the left.
        float translation;
        if (mLayoutFromRight) {
            translation = mThumbImage.getWidth();
        } else {
            translation = -mThumbImage.getWidth();
        }
        Animator slideAnim = groupAnimatorOfFloat(View.TRANSLATION_X, translation, mThumbImage)
                .setDuration(DURATION_FADE_OUT);
        mDecorAnimation = new AnimatorSet();
        mDecorAnimation.playTogether(fadeAnim, slideAnim);
        mDecorAnimation.start();
    }

    /**
     * Builds one AnimatorSet in which the animator for every target starts together. The first
     * animator created anchors play(), and the rest join it with with().
     */
    private static Animator groupAnimatorOfFloat(Property<View, Float> property, float value, View... target) {
        AnimatorSet animSet = new AnimatorSet();
        AnimatorSet.Builder builder = null;
        for (int i = target.length - 1; i >= 0; i--) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(target[i], property, value);
            if (builder == null)
                builder = animSet.play(anim);
            else
                builder.with(anim);
        }
        return animSet;
    }

    /**
     * Fraction of the scrollable range already passed. For example, first 10, visible 10 and total
     * 60 give 10 / 50 = 0.2. It returns 0 for a negative first item, zero counts, or when
     * everything is visible.
     */
    private float getPositionFromItemCount(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        float position = 0.0f;
        if (firstVisibleItem >= 0 && visibleItemCount != 0 && totalItemCount != 0
                && visibleItemCount != totalItemCount) {
            position = ((float) firstVisibleItem) / (totalItemCount - visibleItemCount);
        }
        return position;
    }

    /**
     * Position 0 is resolved from the app's layout direction: right-to-left gives 1 (thumb on the
     * left), anything else gives 2. Every value other than 1 lays the thumb out from the right.
     * Layout is redone only on a change.
     */
    void setScrollbarPosition(int position) {
        if (position == 0) {
            Resources res = mListView.getContext().getApplicationContext().getResources();
            if (res.getConfiguration().getLayoutDirection() == 1)
                position = 1;
            else
                position = 2;
        }
        if (mScrollbarPosition != position) {
            mScrollbarPosition = position;
            mLayoutFromRight = (mScrollbarPosition != 1);
            updateLayout();
        }
    }

    /**
     * The order matters: the container must be current before measuring, and the measured bounds
     * are then applied.
     */
    void updateLayout() {
        if (!mUpdatingLayout) {
            mUpdatingLayout = true;
            updateContainerRect();
            Rect bounds = mTempBounds;
            measureThumb(bounds);
            applyLayout(mThumbImage, bounds);
            mUpdatingLayout = false;
        }
    }

    /**
     * The end margin goes only on the side next to the list edge the thumb hugs.
     */
    private void measureThumb(Rect bounds) {
        Rect margins = mTempMargins;
        margins.top = 0;
        margins.bottom = 0;
        margins.left = mLayoutFromRight?0:mThumbMarginEnd;
        margins.right = mLayoutFromRight?mThumbMarginEnd:0;
        measureViewToSide(mThumbImage, null, margins, bounds);
    }

    /**
     * The container is normally the whole list. For the two styles tested here it shrinks by the
     * padding. For the 0x1000000 style it then grows back by the thumb width on the scrollbar
     * side: to the right when the position is 2, to the left otherwise.
     */
    private void updateContainerRect() {
        Rect container = mContainerRect;
        container.left = 0;
        container.top = 0;
        container.right = mListView.getWidth();
        container.bottom = mListView.getHeight();
        int scrollbarStyle = mListView.getScrollBarStyle();
        if ((scrollbarStyle == 0x1000000) || (scrollbarStyle == View.SCROLLBARS_INSIDE_OVERLAY)) {
            container.left += mListView.getPaddingLeft();
            container.top += mListView.getPaddingTop();
            container.right -= mListView.getPaddingRight();
            container.bottom -= mListView.getPaddingBottom();
            if (scrollbarStyle == 0x1000000) {
                int width = mWidth;
                if (mScrollbarPosition == 2)
                    container.right += width;
                else
                    container.left -= width;
            }
        }
    }

    private void applyLayout(View view, Rect bounds) {
        view.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
        // The pivot sits at the thumb's outer edge: its right edge when on the right, 0 when on
        // the left.
        view.setPivotX(mLayoutFromRight ? bounds.right - bounds.left : 0);
    }

    /**
     * Every call here passes a null adjacent view, so the available width is the container width
     * minus the side margins. For example, container right 1080, right margin 16 and measured
     * width 40 give left 1024 and right 1064.
     */
    private void measureViewToSide(View view, View adjacent, Rect margins, Rect out) {
        int marginLeft;
        int marginRight;
        int marginTop = margins == null ? 0 : margins.top;
        if (margins == null)
            marginLeft = 0;
        else
            marginLeft = margins.left;
        if (margins == null)
            marginRight = 0;
        else
            marginRight = margins.right;
        Rect container = mContainerRect;
        int available = container.width();
        if (adjacent == null) {
            available = container.width();
        } else {
            if (mLayoutFromRight)
                available = adjacent.getLeft();
            else
                available = container.width() - adjacent.getRight();
        }
        available -= marginLeft + marginRight;
        available = Math.max(0, available);
        int adjWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(available, View.MeasureSpec.AT_MOST);
        int adjHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(adjWidthMeasureSpec, adjHeightMeasureSpec);
        int adjWidth = Math.min(available, view.getMeasuredWidth());
        int left, right;
        if (mLayoutFromRight) {
            if (adjacent == null)
                right = container.right;
            else
                right = adjacent.getLeft();
            right -= marginRight;
            left = right - adjWidth;
        } else {
            if (adjacent == null)
                left = container.left;
            else
                left = adjacent.getRight();
            left += marginLeft;
            right = left + adjWidth;
        }
        // The top is always the top margin (0 here). Vertical placement comes only from
        // translationY in setThumbPosition.
        int bottom = marginTop + view.getMeasuredHeight();
        out.set(left, marginTop, right, bottom);
    }

    int getWidth() {
        return mWidth;
    }

    /**
     * Sets the thumb position for the scrollbar.
     *
     * @param position the thumb position to display
     */
    private void setThumbPosition(float position) {
        // The thumb travels over the list height minus its own height. For example, height 1000
        // and thumb 100 give a range of 900, so position 0.2 puts the thumb at 180.
        float range = mListView.getHeight() - mThumbImage.getHeight();
        if (range <= 0f)
            range = 0f;
        mThumbImage.setTranslationY(position * range);
    }

    /**
     * Maps a y in list coordinates onto the same range and clamps the result to [0, 1]. For
     * example, y 450 with range 900 gives 0.5, and y 1200 gives 1.
     */
    private float getPositionFromMotionEvent(float y) {
        float position;
        float range = mListView.getHeight() - mThumbImage.getHeight();
        if (range <= 0f)
            position = 0f;
        else
            position = MathUtils.constrain(y / range, 0f, 1f);
        return position;
    }

    /**
     * Returns true only when a move or release is handled as a drag. ACTION_DOWN falls through to
     * the default branch, because presses are recorded in onInterceptTouchEvent.
     */
    boolean onTouchEvent(MotionEvent me) {
        boolean v = false;
        if (!mEnabled)
            return v;
        final int action = me.getActionMasked();
        switch (action) {
        case MotionEvent.ACTION_MOVE:
            Log.d(TAG, "onTouchEvent() ACTION_MOVE.. mState= " + mState + ", mInitialTouchY=" + mInitialTouchY);
            // A pending press that moves more than the touch slop starts dragging before the tap
            // timeout expires.
            if (mPendingDrag >= 0 && Math.abs(me.getY() - mInitialTouchY) > mScaledTouchSlop) {
                beginDrag();
            }
            if (mState == STATE_DRAGGING) {
                float pos = getPositionFromMotionEvent(me.getY());
                setThumbPosition(pos);
                scrollTo(pos);
                SAMTransferLogUtil.insertSALog("404", "4030");
                v = true;
            }
            break;
        case MotionEvent.ACTION_UP:
            Log.d(TAG, "onTouchEvent() ACTION_UP.. mState= " + mState);
            // A release while the press is still pending counts as a tap on the thumb. The list
            // jumps to the tapped point, and the block below then ends the drag.
            if (mPendingDrag >= 0) {
                beginDrag();
                float pos = getPositionFromMotionEvent(me.getY());
                setThumbPosition(pos);
                scrollTo(pos);
                Log.d(TAG, "onTouchEvent() ACTION_UP.. open() called with posY " + me.getY());
            }
            // Lets parents intercept again, returns to the visible state and restarts the 2.5 s
            // hide timer.
            if (mState == STATE_DRAGGING) {
                mListView.requestDisallowInterceptTouchEvent(false);
                setState(STATE_VISIBLE);
                postAutoHide();
                v = true;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            cancelPendingDrag();
            if (mState == STATE_DRAGGING) {
                mListView.requestDisallowInterceptTouchEvent(false);
                setState(STATE_VISIBLE);
                postAutoHide();
            }
            break;
        default:
            Log.d(TAG, "onTouchEvent() INVALID ACTION.. actionMasked" + action);
            break;
        }
        return v;
    }

    /**
     * Returns onTouchEvent's result only on the move that turns a held press into a drag.
     * Otherwise it returns false.
     */
    boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean v = false;
        if (!mEnabled)
            return v;

        final int action = ev.getActionMasked();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // isPointInside fails while the thumb is hidden, so an invisible thumb cannot be
            // grabbed.
            if (isPointInside(ev.getX(), ev.getY())) {
                mInitialTouchY = ev.getY();
                startPendingDrag();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            cancelPendingDrag();
            break;
        case MotionEvent.ACTION_MOVE:
            // Leaving the thumb's hit area before the drag starts abandons the pending press.
            if (!isPointInside(ev.getX(), ev.getY())) {
                cancelPendingDrag();
                break;
            }
            // Once the press has been held past the tap timeout, the drag starts. The list first
            // jumps to the fraction under the initial touch, and this move event is then processed
            // as a drag.
            if (mPendingDrag >= 0 && mPendingDrag <= SystemClock.uptimeMillis()) {
                beginDrag();
                float pos = getPositionFromMotionEvent(mInitialTouchY);
                scrollTo(pos);
                v = onTouchEvent(ev);
            }
            break;
        default:
            break;
         }
        return v;
    }

    /**
     * Repositions the thumb when the item or child count changes without a scroll callback. The
     * child count stands in for the visible count.
     */
    void onItemCountChanged() {
        int childCount = mListView.getChildCount();
        int itemCount = mListView.getCount();
        if (mOldItemCount != itemCount || mOldChildCount != childCount) {
            mOldItemCount = itemCount;
            mOldChildCount = childCount;
            boolean needScroll = (itemCount - childCount) > 0;
            if (needScroll && mState != STATE_DRAGGING) {
                int firstVisibleItem = mListView.getFirstVisiblePosition();
                float position = getPositionFromItemCount(firstVisibleItem, childCount, itemCount);
                setThumbPosition(position);
            }
        }
    }

    private void cancelPendingDrag() {
        mPendingDrag = -1;
    }

    private void startPendingDrag() {
        // The drag may start once TAP_TIMEOUT has passed since the press.
        mPendingDrag = SystemClock.uptimeMillis() + TAP_TIMEOUT;
    }

    private boolean isPointInside(float x, float y) {
        return isPointInsideX(x) && isPointInsideY(y) && (mState != STATE_NONE);
    }

    /**
     * Only the bound on the list-content side is checked; the other side is open up to the edge.
     * For example, on the right with thumb left 1024 and an extra area of 24, any x >= 1000
     * counts.
     */
    private boolean isPointInsideX(float x) {
        if (mLayoutFromRight)
            return x >= mThumbImage.getLeft() - mAdditionalTouchArea;
        else
            return x <= mThumbImage.getRight() + mAdditionalTouchArea;
    }

    /**
     * The translation is added because the laid-out top is fixed at the margin, while the visible
     * thumb is shifted by translationY.
     */
    private boolean isPointInsideY(float y) {
        float offset = mThumbImage.getTranslationY();
        float top = mThumbImage.getTop() + offset;
        float bottom = mThumbImage.getBottom() + offset;
        return y >= top && y <= bottom;
    }

    /**
     * Clearing the pending press first keeps later events from starting the drag again.
     * Disallowing intercept keeps parent views from taking over the gesture.
     */
    private void beginDrag() {
        Log.d(TAG, "beginDrag() !!!");
        mPendingDrag = -1;
        mListView.requestDisallowInterceptTouchEvent(true);
        setState(STATE_DRAGGING);
    }

    /**
     * Selects the item at the same fraction of the count. For example, 60 items at 0.5 give 30,
     * and 1.0 gives 60, clamped to 59. With 0 items the upper bound -1 is returned and passed to
     * setSelection.
     */
    private void scrollTo(float position) {
        int count = mListView.getCount();
        int pos = MathUtils.constrain((int) (count * position), 0, count - 1);
        mListView.setSelection(pos);
    }

}
