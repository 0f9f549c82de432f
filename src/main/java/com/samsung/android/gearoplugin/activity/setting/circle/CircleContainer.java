/*
 * Custom FrameLayout that draws its own score circle: a grey track ring, a round-capped arc, and a
 * filled ripple disc growing from the center. The arc runs clockwise from twelve o'clock and
 * covers the score as a share of 360 degrees. setCircle fixes the size and stroke, and setScore
 * sets the arc and cancels any ripple. doRippleAnimation runs one one-second round at a time and
 * reports its end to the listener, so the owner can chain rounds. The arc and ripple colors come
 * from StateColorManager for the given state.
 */
package com.samsung.android.gearoplugin.activity.setting.circle;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.samsung.android.gearoplugin.util.Log;

/**
 * The score circle of the battery, storage and RAM screens: an arc filled to the score (0-100) in
 * the color of its state, and a ripple drawn in rounds while a scan runs. The listener hears the end
 * of each ripple round, so a screen can start another one while it still waits for data.
 */
public class CircleContainer extends FrameLayout {
    private static final String TAG = CircleContainer.class.getSimpleName();
    private static final int RIPPLE_ROUND_MS = 1000;

    public interface CircleListener {
        void onRoundEnd();
    }

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRipplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private CircleListener mListener;
    private int mDiameter;
    private int mRadius;
    private int mState = StateColorManager.STATE_IDLE;
    private float mScore;
    /**
     * Ripple progress from 0 to 1 while a round runs; -1 means no ripple is drawn.
     */
    private float mRipple = -1f;
    private ValueAnimator mScoreAnimator;
    private ValueAnimator mRippleAnimator;

    public CircleContainer(Context context) {
        this(context, null);
    }

    public CircleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default, so this is needed for the circle to appear at
        // all.
        setWillNotDraw(false);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mRipplePaint.setStyle(Paint.Style.FILL);
        mTrackPaint.setColor(0x1F000000);
    }

    public void setCircleListener(CircleListener listener) {
        mListener = listener;
    }

    /** diameter and radius in pixels; the stroke is a tenth of the diameter. */
    public void setCircle(int diameter, int radius) {
        mDiameter = diameter;
        mRadius = radius;
        // A 200 px diameter gives a 20 px stroke; the floor of 1 keeps very small circles visible.
        float stroke = Math.max(1f, diameter / 10f);
        mTrackPaint.setStrokeWidth(stroke);
        mArcPaint.setStrokeWidth(stroke);
        // Layout is requested because onMeasure sizes the view from the diameter.
        requestLayout();
        invalidate();
    }

    public void setCircleColor(int state) {
        mState = state;
        mArcPaint.setColor(StateColorManager.getColor(getContext(),
                StateColorManager.VIEWTYPE.CIRCLE_PROGRESS, state));
        invalidate();
    }

    public int getState() {
        return mState;
    }

    public float getScore() {
        return mScore;
    }

    /**
     * Sets the score (clamped to 0-100) and the state whose color the arc takes; with animate the
     * arc grows from its current value over duration milliseconds.
     */
    public void setScore(int score, int state, boolean animate, int duration) {
        Log.d(TAG, "setScore " + score + " state " + state);
        // Any ripple in progress is stopped without its end callback, so a waiting screen does not
        // start another round once the score is in.
        stopRipple();
        setCircleColor(state);
        // Clamped to the arc's range: 120 becomes 100 and -5 becomes 0.
        float target = Math.max(0, Math.min(100, score));
        if (mScoreAnimator != null) {
            mScoreAnimator.cancel();
        }
        if (animate && duration > 0) {
            // The animation runs from the score currently shown to the new target.
            mScoreAnimator = ValueAnimator.ofFloat(mScore, target);
            mScoreAnimator.setDuration(duration);
            mScoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mScore = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            mScoreAnimator.start();
        }
        mScore = target;
        invalidate();
    }

    /**
     * Runs one ripple round in the color of state; when it ends the listener's onRoundEnd is
     * called (if notify), which may start the next round.
     */
    public void doRippleAnimation(int state, boolean animate, final boolean notify) {
        mRipplePaint.setColor(StateColorManager.getColor(getContext(),
                StateColorManager.VIEWTYPE.RIPPLE1, state));
        if (mRippleAnimator != null) {
            // Listeners are removed before cancel, since cancel would fire onAnimationEnd and
            // report a round end for the round being replaced.
            mRippleAnimator.removeAllListeners();
            mRippleAnimator.cancel();
        }
        // Without animation the round ends at once: the ripple is hidden, and if notify is set the
        // listener is called right away.
        if (!animate) {
            mRipple = -1f;
            invalidate();
            if (notify && mListener != null) {
                mListener.onRoundEnd();
            }
            return;
        }
        mRippleAnimator = ValueAnimator.ofFloat(0f, 1f);
        mRippleAnimator.setDuration(RIPPLE_ROUND_MS);
        mRippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRipple = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mRippleAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                mRipple = -1f;
                invalidate();
                if (notify && mListener != null) {
                    mListener.onRoundEnd();
                }
            }
        });
        mRippleAnimator.start();
    }

    private void stopRipple() {
        if (mRippleAnimator != null) {
            mRippleAnimator.removeAllListeners();
            mRippleAnimator.cancel();
            mRippleAnimator = null;
        }
        mRipple = -1f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Once a diameter is set, the view is measured as exactly that square, whatever the parent
        // asks.
        if (mDiameter > 0) {
            int spec = MeasureSpec.makeMeasureSpec(mDiameter, MeasureSpec.EXACTLY);
            super.onMeasure(spec, spec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the stroke is taken off so the ring stays inside the view. A 200 px view with a 20
        // px stroke and no radius set gives 100 - 10 = 90.
        float radius = (mRadius > 0 ? mRadius : Math.min(cx, cy)) - mArcPaint.getStrokeWidth() / 2f;
        // The ripple is drawn first, under the ring, and its radius grows with progress: halfway
        // through a round it is 45 px for that 90 px circle.
        if (mRipple >= 0f) {
            canvas.drawCircle(cx, cy, radius * mRipple, mRipplePaint);
        }
        mArcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawOval(mArcRect, mTrackPaint);
        // Start angle -90 is the top; a score of 25 sweeps 90 degrees clockwise.
        canvas.drawArc(mArcRect, -90f, 360f * mScore / 100f, false, mArcPaint);
    }
}
