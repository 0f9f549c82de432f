/*
 * A Switch whose look and touch handling change by platform level: below API 21 an inner
 * LegacySwitch draws a track and a sliding thumb itself, and from API 21 on every call goes
 * straight to Switch. The overridden methods each check whether the helper exists and either
 * forward to it or to super. The helper's shared state flows in a fixed order: onMeasure stores
 * track and thumb sizes, onLayout turns them into switch bounds and a thumb offset, and onDraw and
 * hitThumb read those bounds. A drag moves the thumb offset directly and stopDrag commits the
 * result through setChecked, which snaps the thumb back to a resting position.
 */
package com.samsung.accessory.goproviders.samusictransfer.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Switch;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

import java.util.Locale;

public class MusicSwitch extends Switch {
    private static final String TAG = MusicSwitch.class.getSimpleName();

    /**
     * Null from API 21 on, so every override below falls through to the plain Switch behaviour.
     */
    private LegacySwitch mLegacySwitch;

    public MusicSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);

        iLog.d(TAG, "MusicSwitch - SDK : " + Build.VERSION.SDK_INT);

        // The helper is built after super() returns, so any overridden call made while Switch
        // itself is being constructed still sees a null helper and goes to Switch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mLegacySwitch = new LegacySwitch(context);
        }
    }

    @Override
    public void setTrackDrawable(Drawable track) {
        if (mLegacySwitch != null) {
            mLegacySwitch.setTrackDrawable(track);
        } else {
            super.setTrackDrawable(track);
        }
    }

    @Override
    public void setTrackResource(int resId) {
        if (mLegacySwitch != null) {
            mLegacySwitch.setTrackResource(resId);
        } else {
            super.setTrackResource(resId);
        }
    }

    @Override
    public void setThumbDrawable(Drawable thumb) {
        if (mLegacySwitch != null) {
            mLegacySwitch.setThumbDrawable(thumb);
        } else {
            super.setThumbDrawable(thumb);
        }
    }

    @Override
    public void setThumbResource(int resId) {
        if (mLegacySwitch != null) {
            mLegacySwitch.setThumbResource(resId);
        } else {
            super.setThumbResource(resId);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mLegacySwitch != null) {
            mLegacySwitch.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The event is consumed only when the helper reports it handled a slop-crossing move, a
        // drag step or the end of a drag; otherwise Switch's own handling runs.
        if (mLegacySwitch != null && mLegacySwitch.onTouchEvent(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setChecked(boolean checked) {
        // Super runs first because the helper ignores its argument and reads isChecked(), which
        // must already hold the new value.
        super.setChecked(checked);
        if (mLegacySwitch != null) {
            mLegacySwitch.setChecked(checked);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Super lays out the view first so getWidth() and getHeight(), which the helper reads, are
        // current.
        super.onLayout(changed, left, top, right, bottom);
        if (mLegacySwitch != null) {
            mLegacySwitch.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mLegacySwitch != null) {
            mLegacySwitch.onDraw(canvas);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        if (mLegacySwitch != null) {
            return mLegacySwitch.onCreateDrawableState(extraSpace);
        } else {
            return super.onCreateDrawableState(extraSpace);
        }
    }

    @Override
    protected void drawableStateChanged() {
        // Super updates the drawable state before the helper copies getDrawableState() into its
        // thumb and track.
        super.drawableStateChanged();
        if (mLegacySwitch != null) {
            mLegacySwitch.drawableStateChanged();
        }
    }

    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        if (mLegacySwitch != null) {
            // The helper's thumb and track must be recognised here, otherwise their invalidations
            // and state animations would not redraw this view.
            return super.verifyDrawable(who) || mLegacySwitch.verifyDrawable(who);
        } else {
            return super.verifyDrawable(who);
        }
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (mLegacySwitch != null) {
            mLegacySwitch.jumpDrawablesToCurrentState();
        }
    }

    /**
     * Switch drawing and touch handling used on devices below API 21.
     */
    private class LegacySwitch {
        private static final int TOUCH_MODE_IDLE = 0;
        private static final int TOUCH_MODE_DOWN = 1;
        private static final int TOUCH_MODE_DRAGGING = 2;

        /**
         * Set from resources in the constructor and replaceable through the setters; onMeasure,
         * onDraw and hitThumb do nothing with them while null.
         */
        private Drawable mThumbDrawable;
        private Drawable mTrackDrawable;
        private int mThumbWidth;  // Does not include padding

        private int mTouchMode;
        private int mTouchSlop;
        private float mTouchX;
        private float mTouchY;
        private final VelocityTracker mVelocityTracker = VelocityTracker.obtain();
        private int mMinFlingVelocity;

        /**
         * Horizontal offset in pixels of the thumb from mSwitchLeft, set to a resting value by
         * setThumbPosition and changed by dragging.
         */
        private float mThumbPosition;

        private int mSwitchWidth;
        private int mSwitchHeight;

        /**
         * Switch bounds computed in onLayout and read by onDraw and hitThumb; they stay zero until
         * the first layout.
         */
        private int mSwitchLeft;
        private int mSwitchTop;
        private int mSwitchRight;
        private int mSwitchBottom;

        private final Context mContext;
        /**
         * Scratch rectangle shared by onDraw, hitThumb and getThumbScrollRange, so any call to one
         * of them overwrites the padding another just read into it.
         */
        private final Rect mTempRect = new Rect();
        private final UsModelChecker mUsModelChecker;

        private final int[] CHECKED_STATE_SET = {
                android.R.attr.state_checked
        };

        /**
         * Extra distance past each end of the scroll range at which the thumb rests, as applied in
         * setThumbPosition.
         */
        private final int mImageGapHorizontal;

        public LegacySwitch(Context context) {
            mContext = context;

            mUsModelChecker = new UsModelChecker();

            Resources resources = getResources();

            Locale locale = resources.getConfiguration().locale;
            String language = locale.getLanguage();
            boolean isUsModel = mUsModelChecker.isUSModel();
            // The alternative thumb drawable is chosen only when the checker reports a match and
            // the locale language is English; any other combination uses the default thumb.
            boolean isDelta = isUsModel && "en".equals(language);
            iLog.d(TAG, "isDelta : " + isDelta + "isUSModel : " + isUsModel + ", language : " + language);
            mThumbDrawable = resources.getDrawable(isDelta ? R.drawable.music_transfer_legacy_switch_thumb_selector_delta : R.drawable.music_transfer_legacy_switch_thumb_selector);
            mTrackDrawable = resources.getDrawable(R.drawable.music_transfer_legacy_switch_track_selector);
            mImageGapHorizontal = resources.getDimensionPixelOffset(R.dimen.music_transfer_switch_image_gap_horizontal);

            ViewConfiguration config = ViewConfiguration.get(mContext);
            mTouchSlop = config.getScaledTouchSlop();
            mMinFlingVelocity = config.getScaledMinimumFlingVelocity();

            // Refreshing the drawable state and reapplying the checked state puts the thumb at the
            // resting position for the current checked value before the first draw.
            MusicSwitch.this.refreshDrawableState();
            setChecked(MusicSwitch.this.isChecked());
        }

        void setTrackDrawable(Drawable track) {
            mTrackDrawable = track;
            MusicSwitch.this.requestLayout();
        }

        void setTrackResource(@DrawableRes int resId) {
            // The drawable is looked up through the view's context and handed to setTrackDrawable,
            // so layout is requested as well.
            Drawable track = MusicSwitch.this.getContext().getResources().getDrawable(resId);
            setTrackDrawable(track);
        }

        void setThumbDrawable(Drawable thumb) {
            mThumbDrawable = thumb;
            MusicSwitch.this.requestLayout();
        }

        void setThumbResource(@DrawableRes int resId) {
            Drawable thumb = MusicSwitch.this.getContext().getResources().getDrawable(resId);
            setThumbDrawable(thumb);
        }

        /* package */ void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Without both drawables nothing is stored and super.onMeasure is never called here,
            // so no measured size is set by this path.
            if (mTrackDrawable != null && mThumbDrawable != null) {
                final int switchWidth = mTrackDrawable.getMinimumWidth();
                // Height comes from the thumb, not the track, so a taller thumb sets the minimum
                // height of the control.
                final int switchHeight = mThumbDrawable.getIntrinsicHeight();
                final int thumbWidth = mThumbDrawable.getMinimumWidth();

                mThumbWidth = thumbWidth;
                mSwitchWidth = switchWidth;
                mSwitchHeight = switchHeight;

                MusicSwitch.super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                // A Switch measured shorter than the thumb is raised to the thumb's height, for
                // example 30 to 48; getMeasuredWidthAndState keeps the width and its state bits
                // unchanged.
                final int measuredHeight = MusicSwitch.this.getMeasuredHeight();
                if (measuredHeight < switchHeight) {
                    MusicSwitch.this.setMeasuredDimension(MusicSwitch.this.getMeasuredWidthAndState(), switchHeight);
                }
            }
        }

        /* package */ boolean onTouchEvent(MotionEvent ev) {
            // Every event is fed to the tracker so stopDrag can compute fling velocity from the
            // whole gesture.
            mVelocityTracker.addMovement(ev);

            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    final float x = ev.getX();
                    final float y = ev.getY();
                    // A drag can only start on an enabled switch when the press lands on the
                    // thumb's touch area; other presses leave the mode unchanged.
                    if (MusicSwitch.this.isEnabled() && hitThumb(x, y)) {
                        mTouchMode = TOUCH_MODE_DOWN;
                        mTouchX = x;
                        mTouchY = y;
                    }
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    switch (mTouchMode) {
                        case TOUCH_MODE_DOWN: {
                            final float x1 = ev.getX();
                            final float y1 = ev.getY();
                            // Crossing the slop on either axis starts a drag; for a slop of 8 a
                            // move of 9 pixels in x or y qualifies.
                            if (Math.abs(x1 - mTouchX) > mTouchSlop || Math.abs(y1 - mTouchY) > mTouchSlop) {
                                mTouchMode = TOUCH_MODE_DRAGGING;
                                // Stops the parent, such as a scrolling container, from taking
                                // over the gesture once the thumb is being dragged.
                                MusicSwitch.this.getParent().requestDisallowInterceptTouchEvent(true);
                                // The reference point is reset so the first drag step measures
                                // movement from where the slop was crossed, avoiding a jump.
                                mTouchX = x1;
                                mTouchY = y1;
                                return true;
                            }
                            break;
                        }
                        case TOUCH_MODE_DRAGGING: {
                            final float x2 = ev.getX();
                            final float dx = x2 - mTouchX;
                            // The new offset is clamped to between 0 and the scroll range; with
                            // range 50, position 53 and dx -5 it becomes min(48, 50) = 48.
                            float newPos = Math.max(0, Math.min(mThumbPosition + dx, getThumbScrollRange()));
                            if (newPos != mThumbPosition) {
                                mThumbPosition = newPos;
                                // mTouchX only advances when the thumb actually moved, so movement
                                // pushing against a clamped end does not accumulate.
                                mTouchX = x2;
                                MusicSwitch.this.invalidate();
                            }
                            return true;
                        }
                    }
                    break;
                }

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    if (mTouchMode == TOUCH_MODE_DRAGGING) {
                        stopDrag(ev);
                        return true;
                    }
                    // Otherwise, this is probably just a click. Leave the target in its
                    // current position.
                    mTouchMode = TOUCH_MODE_IDLE;
                    // Clears the tracker so the next gesture's velocity does not include this
                    // one's samples.
                    mVelocityTracker.clear();
                    break;
                }
            }

            return false;
        }

        /* package */ void setChecked(boolean checked) {
            // Uses isChecked() rather than the argument; MusicSwitch.setChecked calls this only
            // after super.setChecked has updated the state.
            setThumbPosition(MusicSwitch.this.isChecked());
            MusicSwitch.this.invalidate();
        }

        /* package */ void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The resting thumb offset is recomputed on each layout, so a drag left unfinished is
            // reset whenever layout runs.
            setThumbPosition(MusicSwitch.this.isChecked());

            final int switchWidth = mSwitchWidth;
            final int switchHeight = mSwitchHeight;

            int switchLeft = 0;
            int switchTop = 0;
            int switchRight = 0;
            int switchBottom = 0;

            // Right-to-left layouts put the switch at the left padding edge, others at the right;
            // with width 300, right padding 10 and switch width 100 the switch spans 190 to 290.
            if (MusicSwitch.this.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                switchLeft = MusicSwitch.this.getPaddingLeft();
                switchRight = switchLeft + switchWidth;
            } else {
                switchRight = MusicSwitch.this.getWidth() - MusicSwitch.this.getPaddingRight();
                switchLeft = switchRight - switchWidth;
            }

            switch (MusicSwitch.this.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
                // Any vertical gravity other than centre or bottom, including none, is treated as
                // top.
                default:
                case Gravity.TOP:
                    switchTop = MusicSwitch.this.getPaddingTop();
                    switchBottom = switchTop + switchHeight;
                    break;

                case Gravity.CENTER_VERTICAL:
                    // Centres within the padded height: padding 4 and 4 with height 60 and switch
                    // height 48 gives (4 + 60 - 4) / 2 - 24 = 6.
                    switchTop = ((MusicSwitch.this.getPaddingTop() + MusicSwitch.this.getHeight() - MusicSwitch.this.getPaddingBottom()) / 2) -
                            (switchHeight / 2);
                    switchBottom = switchTop + switchHeight;
                    break;

                case Gravity.BOTTOM:
                    switchBottom = MusicSwitch.this.getHeight() - MusicSwitch.this.getPaddingBottom();
                    switchTop = switchBottom - switchHeight;
                    break;
            }

            mSwitchLeft = switchLeft;
            mSwitchTop = switchTop;
            mSwitchBottom = switchBottom;
            mSwitchRight = switchRight;
        }

        /* package */ void onDraw(Canvas canvas) {
            if (mTrackDrawable != null && mThumbDrawable != null) {
                final Rect tempRect = mTempRect;

                final int switchLeft = mSwitchLeft;
                final int switchTop = mSwitchTop;
                final int switchRight = mSwitchRight;

                final Drawable thumbDrawable = mThumbDrawable;
                // The track's height comes from its intrinsic height, not from mSwitchBottom, so
                // the track may differ from the laid-out switch height.
                mTrackDrawable.setBounds(switchLeft, switchTop, switchRight, switchTop + mTrackDrawable.getIntrinsicHeight());
                mTrackDrawable.draw(canvas);

                canvas.save();

                mTrackDrawable.getPadding(tempRect);

                // After this call tempRect holds the thumb's padding, which is what the thumb
                // bounds below use.
                thumbDrawable.getPadding(tempRect);
                // Centres the thumb vertically on the track; a 60 pixel track and a 48 pixel thumb
                // put the thumb 6 pixels below the track top.
                final int thumbTop = switchTop + (mTrackDrawable.getIntrinsicHeight() - mThumbDrawable.getIntrinsicHeight()) / 2;
                // The thumb's bounds extend past its visible width by its own padding on both
                // sides, so the transparent margin of the image does not shift the visible thumb.
                final int thumbLeft = switchLeft - tempRect.left + (int) mThumbPosition;
                final int thumbRight = switchLeft + (int) mThumbPosition + mThumbWidth + tempRect.right;
                final int thumbBottom = thumbTop + mThumbDrawable.getIntrinsicHeight();

                thumbDrawable.setBounds(thumbLeft, thumbTop, thumbRight, thumbBottom);

                thumbDrawable.draw(canvas);

                canvas.restore();
            }
        }

        /* package */ int[] onCreateDrawableState(int extraSpace) {
            // One extra slot is requested so mergeDrawableStates has room for state_checked when
            // the switch is checked.
            final int[] drawableState = MusicSwitch.super.onCreateDrawableState(extraSpace + 1);
            if (MusicSwitch.this.isChecked()) {
                mergeDrawableStates(drawableState, CHECKED_STATE_SET);
            }
            return drawableState;
        }

        /* package */ void drawableStateChanged() {
            final int[] myDrawableState = MusicSwitch.this.getDrawableState();

            if (mThumbDrawable != null) {
                mThumbDrawable.setState(myDrawableState);
            }

            if (mTrackDrawable != null) {
                mTrackDrawable.setState(myDrawableState);
            }

            MusicSwitch.this.invalidate();
        }

        /* package */ boolean verifyDrawable(Drawable who) {
            // Compared by identity, so only the exact drawable instances currently held count.
            return who == mThumbDrawable || who == mTrackDrawable;
        }

        /* package */ void jumpDrawablesToCurrentState() {
            if (mThumbDrawable != null) {
                mThumbDrawable.jumpToCurrentState();
            }

            if (mTrackDrawable != null) {
                mTrackDrawable.jumpToCurrentState();
            }
        }

        private boolean hitThumb(float x, float y) {
            if (mThumbDrawable != null) {
                mThumbDrawable.getPadding(mTempRect);

                // The touch area is enlarged by the touch slop on all four sides.
                final int thumbTop = mSwitchTop - mTouchSlop;

                // Touch can be over the transparent padding around the thumb asset, so the touchable
                // area extends from the start of the padding to the end, minus the protected area
                // (transparent padding)
                final int thumbLeft = mSwitchLeft + (int) (mThumbPosition + 0.5f) - mTouchSlop;
                // Width covers the thumb plus its left and right padding and the slop; with left
                // 192, thumb 40, padding 5 and 5 and slop 8 the right edge is 250.
                final int thumbRight = thumbLeft + mThumbWidth + mTempRect.left + mTempRect.right + mTouchSlop;
                final int thumbBottom = mSwitchBottom + mTouchSlop;

                // Strict comparisons, so a touch exactly on an edge does not hit.
                return x > thumbLeft && x < thumbRight && y > thumbTop && y < thumbBottom;
            }

            return false;
        }

        private void animateThumbToCheckedState(boolean newCheckedState) {
            // No animation runs; the checked state changes at once and MusicSwitch.setChecked
            // moves the thumb to its resting position.
            MusicSwitch.this.setChecked(newCheckedState);
        }

        /**
         * Decides by which half of the scroll range the thumb sits in; with range 50 a position of
         * 30 is at least 25 and so checked in left-to-right layouts.
         */
        private boolean getTargetCheckedState() {
            float thumbScrollRange = getThumbScrollRange();
            if (MusicSwitch.this.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                // In right-to-left layouts the checked end is offset 0, so the test is reversed
                // and the midpoint itself counts as checked in both directions.
                return mThumbPosition <= (thumbScrollRange / 2);
            } else {
                return mThumbPosition >= (thumbScrollRange / 2);
            }
        }

        /**
         * Sets the thumb position: at the end of the track when checked and at the start
         * otherwise, extended by the horizontal image gap. Mirrored for RTL layouts.
         *
         * @param checked checked
         */
        private void setThumbPosition(boolean checked) {
            if (MusicSwitch.this.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                // With scroll range 50 and gap 3, right-to-left gives -3 when checked and 53 when
                // not; left-to-right below gives 53 and -3.
                mThumbPosition = checked ? -mImageGapHorizontal : (getThumbScrollRange() + mImageGapHorizontal);
            } else {
                mThumbPosition = checked ? getThumbScrollRange() + mImageGapHorizontal : -mImageGapHorizontal;
            }
        }


        /**
         * Usable travel is track width minus thumb width minus the track's horizontal padding, for
         * example 100 - 40 - (5 + 5) = 50.
         */
        private int getThumbScrollRange() {
            if (mTrackDrawable == null) {
                return 0;
            } else {
                final Rect padding = mTempRect;
                mTrackDrawable.getPadding(padding);
                int paddingHorizontal = padding.left + padding.right;
                return mSwitchWidth - mThumbWidth - paddingHorizontal;
            }
        }

        private void stopDrag(MotionEvent ev) {
            mTouchMode = TOUCH_MODE_IDLE;

            // Commit the change if the event is up and not canceled and the switch
            // has not been disabled during the drag.
            final boolean commitChange = ev.getAction() == MotionEvent.ACTION_UP && MusicSwitch.this.isEnabled();

            // Send a cancel event to the superclass so that it doesn't perform a click.
            MotionEvent cancelEvent = MotionEvent.obtain(ev);
            cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
            MusicSwitch.super.onTouchEvent(cancelEvent);
            cancelEvent.recycle();

            if (commitChange) {
                // Velocity is computed per 1000 milliseconds, so xvel and the minimum fling
                // velocity are both in pixels per second.
                mVelocityTracker.computeCurrentVelocity(1000);
                final float xvel = mVelocityTracker.getXVelocity();
                boolean newState = false;
                // A fast fling wins over position: in left-to-right layouts 800 pixels per second
                // to the right checks the switch even if the thumb is still in the left half;
                // slower releases use the halfway test.
                if (Math.abs(xvel) > mMinFlingVelocity) {
                    if (MusicSwitch.this.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        newState = xvel < 0;
                    } else {
                        newState = xvel > 0;
                    }
                } else {
                    newState = getTargetCheckedState();
                }
                animateThumbToCheckedState(newState);
            } else {
                // Reapplying the current state snaps the thumb back from wherever the drag left
                // it.
                animateThumbToCheckedState(MusicSwitch.this.isChecked());
            }
        }
    }

    /**
     * Decides once, at construction, whether the device's sales code is in a fixed set;
     * LegacySwitch reads the result to choose the thumb drawable.
     */
    private static class UsModelChecker {
        private boolean mIsUsModel;

        private UsModelChecker() {
            String sales_code = getSalesCode();
            iLog.v(TAG, "Sales code = " + sales_code);

            // An exact, case-sensitive match against any one of the listed codes sets the flag; a
            // null code matches none.
            mIsUsModel = "ATT".equals(sales_code)
                    || "VZW".equals(sales_code)
                    || "SPR".equals(sales_code)
                    || "TMB".equals(sales_code)
                    || "USC".equals(sales_code)
                    || "XAS".equals(sales_code)
                    || "VMU".equals(sales_code)
                    || "MTR".equals(sales_code)
                    || "CRI".equals(sales_code)
                    || "XAR".equals(sales_code)
                    || "CSP".equals(sales_code)
                    || "LRA".equals(sales_code)
                    || "AIO".equals(sales_code)
                    || "TFN".equals(sales_code)
                    || "BST".equals(sales_code);
        }

        private String getSalesCode() {
            return "";
        }

        private boolean isUSModel() {
            return mIsUsModel;
        }
    }
}
