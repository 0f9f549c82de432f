/*
 * Queues drawable objects until a root view is attached and then hands them to it, and lets touch,
 * key and scale input through only while the layer is active. create moves the layer from none to
 * active and builds a movement detector with the current root view and an inner listener that
 * forwards its callbacks to the layer's hook methods. pause and resume switch between active and
 * paused, and destroy returns to none and drops the detector. Any input dispatched while not
 * active returns false.
 */
package com.sec.android.crop.glcore;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.samsung.android.gearoplugin.util.Log;

import java.util.ArrayList;

class GlLayer {
	private static final String TAG = GlLayer.class.getSimpleName();
	private GlRootView mGlRoot = null;
	/**
	 * Holds objects added before a root view exists; it is emptied into the root and set back to
	 * null once one is set.
	 */
	private ArrayList<GlObject> mGlSubObject = null;
	/**
	 * Records whether onScaleBegin claimed the current scale gesture; it is set to false when a
	 * begin arrives while the layer is not active.
	 */
	private boolean mConsumeScale = false;
	private static final int LAYER_STATE_NONE = 0;
	private static final int LAYER_STATE_ACTIVE = 1;
	private static final int LAYER_STATE_PAUSED = 2;
	/**
	 * Goes NONE to ACTIVE on create, ACTIVE to PAUSED and back via pause and resume, and any state
	 * to NONE on destroy.
	 */
	private int mState = LAYER_STATE_NONE;
	private GlMovementDetector mMoveDetect = null;

	/**
	 * Passing null leaves the buffer in place, so objects keep queueing until a non-null root
	 * arrives.
	 */
	public void setRootView(GlRootView gRoot) {
		mGlRoot = gRoot;
		if (mGlRoot != null && mGlSubObject != null) {
			for (GlObject obj : mGlSubObject) {
				mGlRoot.addObject(obj);
			}
			mGlSubObject = null;
		}
	}

	void addObject(GlObject glObject) {
		if (mGlRoot == null) {
			if (mGlSubObject == null) {
				mGlSubObject = new ArrayList<GlObject>();
			}
			mGlSubObject.add(glObject);
		} else {
			mGlRoot.addObject(glObject);
		}
	}

	/**
	 * Touch reaches only the movement detector, so the key, scale and onTouch hooks play no part
	 * here.
	 */
	boolean dispatchTouchEvent(MotionEvent event) {
		boolean retVal = false;
		if (mState == LAYER_STATE_ACTIVE) {
			if (mMoveDetect != null) {
				if (retVal == false) {
					retVal |= mMoveDetect.onTouch(event);
				}
			}
		}
		return retVal;
	}

	boolean dispatchKeyDown(int keyCode, KeyEvent event) {
		if (mState == LAYER_STATE_ACTIVE) {
			return onKeyDown(keyCode, event);
		}
		return false;
	}

	boolean dispatchKeyUp(int keyCode, KeyEvent event) {
		if (mState == LAYER_STATE_ACTIVE) {
			return onKeyUp(keyCode, event);
		}
		return false;
	}

	boolean dispatchKeyLongPress(int keyCode, KeyEvent event) {
		if (mState == LAYER_STATE_ACTIVE) {
			return onKeyLongPress(keyCode, event);
		}
		return false;
	}

	/**
	 * Returns true only when the layer is active and onScaleBegin claims the gesture.
	 */
	boolean dispatchScaleBegin(ScaleGestureDetector detector) {
		boolean retVal = false;
		if (mState == LAYER_STATE_ACTIVE) {
			mConsumeScale = onScaleBegin(detector);
			retVal |= mConsumeScale;
		} else {
			mConsumeScale = false;
		}
		return retVal;
	}

	void dispatchScaleEnd(ScaleGestureDetector detector) {
		if (mState == LAYER_STATE_ACTIVE) {
			if (mConsumeScale) {
				mConsumeScale = false;
			}
		}
	}

	/**
	 * Adapts detector callbacks to the layer's hooks; generic motion is reported as handled
	 * without calling any hook.
	 */
	private GlMovementDetector.GlMoveDetectorListener mMDetectorListener = new GlMovementDetector.GlMoveDetectorListener() {
		@Override
		public boolean onPress(int x, int y) {
			return GlLayer.this.onPressed(x, y);
		}

		@Override
		public boolean onMove(int x, int y) {
			return GlLayer.this.onMoved(x, y);
		}

		@Override
		public boolean onGenericMotionTouch(int x, int y) {
			return true;
		}

		@Override
		public boolean onScroll(int x, int y, int vx, int vy) {
			return GlLayer.this.onScrolled(x, y, vx, vy);
		}

		@Override
		public boolean onRelease(int x, int y, int vx, int vy) {
			return GlLayer.this.onReleased(x, y, vx, vy);
		}

		@Override
		public boolean onClick() {
			return GlLayer.this.onClicked();
		}
	};

	private boolean onPressed(int x, int y) {
		return false;
	}

	private boolean onMoved(int x, int y) {
		return false;
	}

	private boolean onScrolled(int x, int y, int vx, int vy) {
		return false;
	}

	private boolean onReleased(int x, int y, int vx, int vy) {
		return false;
	}

	private boolean onClicked() {
		return false;
	}

	protected boolean onTouch(MotionEvent event) {
		return false;
	}

	private boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	private boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	private boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return false;
	}

	private boolean onScaleBegin(ScaleGestureDetector detector) {
		return false;
	}

	/**
	 * Acts only from NONE, so a second create while active or paused keeps the existing detector;
	 * the detector binds whatever root view is set at this moment.
	 */
	void create() {
		Log.i(TAG, "create = " + this + ", state = " + mState);
		if (mState == LAYER_STATE_NONE) {
			mState = LAYER_STATE_ACTIVE;
			mMoveDetect = new GlMovementDetector(mGlRoot, mMDetectorListener);
		}
	}

	void destroy() {
		Log.i(TAG, "destroy = " + this + ", state = " + mState);
		if (mState != LAYER_STATE_NONE) {
			mState = LAYER_STATE_NONE;
			mMoveDetect = null;
		}
	}

	/**
	 * Pausing keeps the detector, so resume needs no rebuild.
	 */
	void pause() {
		Log.i(TAG, "pause = " + this + ", state = " + mState);
		if (mState == LAYER_STATE_ACTIVE) {
			mState = LAYER_STATE_PAUSED;
		}
	}

	void resume() {
		Log.i(TAG, "resume = " + this + ", state = " + mState);
		if (mState == LAYER_STATE_PAUSED) {
			mState = LAYER_STATE_ACTIVE;
		}
	}

	public boolean isActive() {
		return (mState == LAYER_STATE_ACTIVE);
	}

}
