/*
 * Turns a stream of MotionEvents into press, move, scroll, click, release-with-velocity and
 * generic-motion callbacks on a listener. onTouch resets its state on ACTION_DOWN and ignores
 * moves until the pointer leaves a 20-pixel dead zone. After that it feeds offset-corrected
 * positions to calcMovement, which keeps a four-slot ring of recent samples and computes fling
 * velocity on up or cancel. A long-press message posted through GlHandler on down is removed once
 * the pointer strays past the click limit or the touch ends; if the message fires first, the click
 * is suppressed.
 */
package com.sec.android.crop.glcore;

import android.view.MotionEvent;

class GlMovementDetector {
    /**
     * Long-press delay in milliseconds, passed to sendMessageDelayed on each down.
     */
    private long mLongPressedOccur = 500;
    private static final float MOUSE_SCROLL_SPEED = 100.0f;
    private static final float MIN_FLING_VELOCITY = 500.0f;
    private GlRootView mRootView = null;
    private GlHandler mHandler = null;
    private GlMovementDetector.GlMoveDetectorListener mDetectListener = null;
    /**
     * Created by getInstance without a listener; onTouch(event, listener) supplies one per call.
     */
    private static GlMovementDetector sInstance;

    private static final int LONG_PRESSED_EVT = 1;
    /**
     * A move beyond 45 pixels on either axis from the press point cancels both the click and the
     * pending long press.
     */
    private static final int CRIT_DISTANCE = 45;
    private static final int THRESHOLD_DISTANCE = 20;
    private static final int PAST_COUNT = 4;

    /**
     * Offset at the moment the pointer left the dead zone; it is subtracted from later positions
     * and divided by 1.1 on each move, so reports ease toward the real position. For example,
     * leaving at dx 25 reports 0, then the offset shrinks to 22.7, 20.7, and so on.
     */
    private float mDifX = 0;
    private float mDifY = 0;
    private int mPressX, mPressY;
    private int mMovX, mMovY;
    /**
     * Ring of the last four positions and times; mLxIndex is the next slot to write and mTEvtCount
     * counts samples since down.
     */
    private int mLX[] = new int[PAST_COUNT];
    private int mLY[] = new int[PAST_COUNT];
    private long mLMs[] = new long[PAST_COUNT];
    private int mLxIndex;
    private int mTEvtCount;
    private boolean mHandled;
    private boolean mInThreshold = false;
    private float mVelocityX;
    private float mVelocityY;
    private boolean mLongTmActive = false;
    private boolean mClickActive = false;
    private boolean mMovedOverClickLimit = false;

    interface GlMoveDetectorListener {
        boolean onPress(int x, int y);

        boolean onMove(int x, int y);

        boolean onScroll(int x, int y, int vx, int vy);

        boolean onRelease(int x, int y, int vx, int vy);

        boolean onClick();

        boolean onGenericMotionTouch(int x, int y);
    }

    private GlMovementDetector(GlRootView gRootView) {
        this(gRootView, null);
    }

    GlMovementDetector(GlRootView gRootView, GlMoveDetectorListener listener) {
        mRootView = gRootView;
        mDetectListener = listener;
        mLongPressedOccur = 500;
        mHandler = new GlHandler(mRootView) {
            @Override
            public void onMessage(int evt, Object att, int x, int y, int pointerId) {
                if (evt == LONG_PRESSED_EVT) {
                    if (mLongTmActive && mDetectListener != null) {
                        mClickActive = false;
                    }
                    mLongTmActive = false;
                }
            }
        };
    }

    /**
     * Lazily creates one shared detector; the root view passed on later calls is ignored until
     * releaseInstance clears it.
     */
    synchronized static GlMovementDetector getInstance(GlRootView gRootView) {
        if (sInstance == null) {
            sInstance = new GlMovementDetector(gRootView);
        }
        return sInstance;
    }

    synchronized static void releaseInstance() {
        sInstance = null;
    }

    private void calcMovement(int x, int y, long ms, int action) {
        mLX[mLxIndex] = x;
        mLY[mLxIndex] = y;
        mLMs[mLxIndex] = ms;
        ++mLxIndex;
        if (mLxIndex == PAST_COUNT) {
            mLxIndex = 0;
        }
        ++mTEvtCount;
        mMovX = x - mPressX;
        mMovY = y - mPressY;
        if (Math.abs(mMovX) > CRIT_DISTANCE || Math.abs(mMovY) > CRIT_DISTANCE) {
            mMovedOverClickLimit = true;
            mClickActive = false;
        }

        if (mLongTmActive) {
            if (mMovedOverClickLimit) {
                mHandler.removeMessage(LONG_PRESSED_EVT);
                mLongTmActive = false;
            }
        }

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int fIndex;
            // Once the ring is full, the next write slot holds the sample from four events ago;
            // before that, slot 0 holds the press.
            if (mTEvtCount >= PAST_COUNT) {
                fIndex = mLxIndex;
            } else {
                fIndex = 0;
            }
            int dx = x - mLX[fIndex];
            int dy = y - mLY[fIndex];
            long dms = ms - mLMs[fIndex];
            // Velocity is 2000 times pixels per millisecond. For example, 100 pixels over 100 ms
            // gives 2000, while 20 pixels over 100 ms gives 400, which the next check resets to
            // zero.
            mVelocityX = 2000f * dx / dms;
            mVelocityY = 2000f * dy / dms;

            if (Math.abs(mVelocityX) < MIN_FLING_VELOCITY && Math.abs(mVelocityY) < MIN_FLING_VELOCITY) {
                mVelocityX = 0;
                mVelocityY = 0;
            }
        }
    }

    boolean onTouch(MotionEvent event, GlMoveDetectorListener mDListener) {
        mDetectListener = mDListener;
        return onTouch(event);
    }

    boolean onTouch(MotionEvent event) {
        mHandled = false;
        int action = event.getAction();
        long ms = event.getEventTime();
        int nx = (int) event.getX();
        int ny = (int) event.getY();
        // A down resets all history and the flags, so every later action is measured against this
        // press.
        if (action == MotionEvent.ACTION_DOWN) {
            mDifX = 0;
            mDifY = 0;
            mPressX = nx;
            mPressY = ny;
            mLX[0] = mPressX;
            mLY[0] = mPressY;
            mLMs[0] = ms;
            mLxIndex = 1;
            mTEvtCount = 1;
            mHandled = mDetectListener.onPress(mPressX, mPressY);
            mHandler.sendMessageDelayed(LONG_PRESSED_EVT, mPressX, mPressY, 0, mLongPressedOccur);
            mInThreshold = true;
            mLongTmActive = true;
            mClickActive = true;
            mMovedOverClickLimit = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (mInThreshold) {
                if (Math.abs(nx - mPressX) < THRESHOLD_DISTANCE && Math.abs(ny - mPressY) < THRESHOLD_DISTANCE) {
                    // Inside the dead zone the event counts as handled but no move is reported and
                    // no sample is recorded.
                    return true; // wait ...
                }
                mDifX = nx - mPressX;
                mDifY = ny - mPressY;
                mInThreshold = false;
            }
            nx -= mDifX;
            ny -= mDifY;
            mDifX /= 1.1f;
            mDifY /= 1.1f;
            calcMovement(nx, ny, ms, action);
            mHandled |= mDetectListener.onMove(nx - mPressX, ny - mPressY);
        } else if (action == MotionEvent.ACTION_SCROLL) {
        	// The vertical wheel value times 100 is passed as y, and the pointer position goes in
        	// the vx and vy slots.
        	int val = (int) (event.getAxisValue(MotionEvent.AXIS_VSCROLL)*MOUSE_SCROLL_SPEED);
        	mHandled |= mDetectListener.onScroll(0, val, nx, ny);
        } else if (action == MotionEvent.ACTION_UP) {
            if (mLongTmActive) {
                mHandler.removeMessage(LONG_PRESSED_EVT);
                mLongTmActive = false;
            }
            nx -= mDifX;
            ny -= mDifY;
            calcMovement(nx, ny, ms, action);
            // A click needs the long press not to have fired and the pointer never to have passed
            // the 45-pixel limit.
            if (mClickActive && !mMovedOverClickLimit) {
                mHandled |= mDetectListener.onClick();
            }
            mClickActive = false;
            mHandled |= mDetectListener.onRelease(mMovX, mMovY, (int) mVelocityX, (int) mVelocityY);
        } else if (action == MotionEvent.ACTION_CANCEL) {
            if (mLongTmActive) {
                mHandler.removeMessage(LONG_PRESSED_EVT);
                mLongTmActive = false;
            }
            mClickActive = false;
            nx -= mDifX;
            ny -= mDifY;
            calcMovement(nx, ny, ms, action);
            // On cancel the listener's return value is ignored and the event is always reported as
            // handled.
            mDetectListener.onRelease(mMovX, mMovY, (int) mVelocityX, (int) mVelocityY);
            mHandled = true;

        } else if (action == GlRootView.ACTION_GENERIC_ENTER || action == GlRootView.ACTION_GENERIC_MOVE || action == GlRootView.ACTION_ACCESSIBILITY_FLING) {
            // non-standard action codes
            mHandled = mDetectListener.onGenericMotionTouch((int) event.getX(), (int) event.getY());
        }
        return mHandled;
    }
}
