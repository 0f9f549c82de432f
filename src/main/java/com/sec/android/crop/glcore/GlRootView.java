/*
 * Hosts a GL surface that renders itself in one of three modes, chosen each frame. With a content
 * view it draws through a GLES11Canvas; with a root layer it draws the layer's tree of GlObjects
 * using fixed-function GL11 calls; with neither it only clears. Other threads post work into a
 * fixed-size ring of GlCmd entries, and the GL thread drains it at the start of every frame before
 * drawing. One ReentrantLock serialises drawing with touch, key and idle-listener work, and a
 * freeze flag parks onDrawFrame until unfreeze signals. Touches go to the content view, or to a
 * remembered motion target found by hit-testing objects before the root layer.
 */
package com.sec.android.crop.glcore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Process;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.View;

import com.samsung.android.gearoplugin.util.Log;
import com.sec.android.crop.common.ApiHelper;
import com.sec.android.crop.common.Utils;
import com.sec.android.crop.glrenderer.BasicTexture;
import com.sec.android.crop.glrenderer.GLCanvas;
import com.sec.android.crop.glrenderer.GLES11Canvas;
import com.sec.android.crop.ui.GLRoot;
import com.sec.android.crop.ui.GLView;
import com.sec.android.crop.util.Future;
import com.sec.android.crop.util.FutureListener;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.WeakHashMap;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

@SuppressLint("WrongCall")
public class GlRootView extends GLSurfaceView implements GLSurfaceView.Renderer, GLRoot, FutureListener<GlObject> {
	private static final String TAG = GlRootView.class.getSimpleName();

	private static final boolean DEBUG_INVALIDATE = false;
	private static final boolean DEBUG_DRAWING_STAT = false;
	/**
	 * When true, onDrawFrame calls outputFps on every frame.
	 */
	private static final boolean DEBUG_FPS = false;
	/**
	 * When true, onDrawFrameLocked logs how long the frame took once the command queue has been
	 * drained.
	 */
	private static final boolean DEBUG_PROFILE = false;
	private int mFrameCount = 0;
	/**
	 * A value of 0 means outputFps has not started a counting window yet.
	 */
	private long mFrameCountingStart = 0;

	private int mInvalidateColor = 0;

	private GLCanvas mCanvas;

	/**
	 * Set to this in the constructor and handed to GlBackground.
	 */
	private GlRootView mRootView;
	private GlConfig mGlConfig;
	private Matrix mCompensationMatrix = new Matrix();

	/**
	 * Bit flags held in mFlags. The field starts with NEED_LAYOUT set, so the first GED frame lays
	 * the content out even though no request was made.
	 */
	private static final int FLAG_INITIALIZED = 1;
	private static final int FLAG_NEED_LAYOUT = 2;

	private int mFlags = FLAG_NEED_LAYOUT;
	private int mWidth;
	private int mHeight;
	private GLView mContentView;

	/**
	 * Written by the UI thread in requestRender and cleared by the GL thread in onDrawFrameLocked,
	 * hence volatile. While it is true, further requestRender calls do nothing, so many requests
	 * within one frame collapse into one.
	 */
	volatile boolean mRenderRequested = false;
	/**
	 * Guarded by synchronizing on the deque itself, never by mRenderLock.
	 */
	private final ArrayDeque<OnGLIdleListener> mIdleListeners = new ArrayDeque<OnGLIdleListener>();
	private final IdleRunner mIdleRunner = new IdleRunner();
	private final ReentrantLock mRenderLock = new ReentrantLock();
	private final Condition mFreezeCondition = mRenderLock.newCondition();
	/**
	 * While true, onDrawFrame waits on mFreezeCondition; unfreeze clears it and wakes the GL
	 * thread.
	 */
	private boolean mFreeze;

	/**
	 * True after the content view accepted ACTION_DOWN, so that setContentPane can send a cancel
	 * to the view it replaces.
	 */
	private boolean mInDownState = false;
	/**
	 * Set by initializeGL and cleared at the end of surfaceDestroyed, so teardown runs only after
	 * GL has been initialised.
	 */
	private boolean mGlActive = false;
	private Rect mClipRect = new Rect();
	/**
	 * onSurfaceChanged sets this to 2, so the next two non-GED frames apply glScissor for the
	 * whole surface.
	 */
	private int mClipRetryCount = 0;

	private int mCompensation;
	/**
	 * Recomputed each frame in onDrawFrameLocked: GED when a content view is set, SEC when only a
	 * root layer is set, NONE otherwise.
	 */
	private int mRenderLogic = RENDER_LOGIC_NONE; // render type : one of RENDER_LOGIC_*
	private static final int RENDER_LOGIC_NONE = 0;
	private static final int RENDER_LOGIC_GED = 1;
	private static final int RENDER_LOGIC_SEC = 2;

	/**
	 * Synthetic action codes above MotionEvent's own. Enter, move and fling start a gesture the
	 * same way ACTION_DOWN does; exit ends one.
	 */
	public static final int ACTION_GENERIC_ENTER = 1000;
	public static final int ACTION_GENERIC_EXIT =1001;
	public static final int ACTION_GENERIC_MOVE = 1002;
	public static final int ACTION_ACCESSIBILITY_FLING = 1003;
	private boolean mUsePostOnAnimation = true;
	/**
	 * mRootLayer is the layer the GL thread is using, and mRootLayerNew is the one asked for. When
	 * the two differ, the next frame swaps them through replaceLayer.
	 */
	private GlLayer mRootLayer = null;
	private GlLayer mRootLayerNew = null;

	private static final int CMD_SYS_SURFACECHG = 1;
	private static final int CMD_SYS_RESET = 2;

	// touch-target types
	private static final int CMD_TARGET_LAYER = 1;
	private static final int CMD_TARGET_OBJ = 3;

	/**
	 * mMotionTargetType says whether the target is a GlObject or a GlLayer. mMotionEventType
	 * records whether its gesture began with ACTION_DOWN (1) or with a generic action (2).
	 */
	private Object mMotionTarget = null; // touch-target
	private int mMotionTargetType = 0;
	private int mMotionEventType = 1; // origin-action : 1-down, 2-generic

	private GlBackground mBackground = null;

	/**
	 * Ring buffer of pending commands. WR is the next slot to write and RD the next slot to read;
	 * equal indices mean empty. Because setCommand advances RD when WR catches up, at most 1023
	 * commands can be held.
	 */
	private GlCmd[] mCmdQueue = new GlCmd[MAX_CMD_QUEUE_SIZE];
	private int mCmdQueueWR = 0;
	private int mCmdQueueRD = 0;
	private static final int MAX_CMD_QUEUE_SIZE = 1024	;
	/**
	 * Parentless root of every GlObject. Drawing and touch hit-testing walk its children.
	 */
	GlObject mRootObject;
	/**
	 * Shared with every added object and reset at the start of each SEC frame.
	 */
	private GlState mGlState = new GlState();
	
	/**
	 * Entries vanish once their texture is no longer reachable. The map is cleared whenever the
	 * content pane or the root layer is replaced.
	 */
	private WeakHashMap<BasicTexture, Object> mAllTextures = new WeakHashMap<BasicTexture, Object>();

	private ScaleGestureDetector mScaleDetector;

	private TUtils mGLUtil = new TUtils();
	private GL11 mGL;

	/**
	 * Created in surfaceCreated and destroyed in surfaceDestroyed.
	 */
	Object mUploadBmCache = null;
			
	// Background RGBA
	private float mBgColorRed = 0.0f;
	private float mBgColorGreen = 0.0f;
	private float mBgColorBlue = 0.0f;
	private float mBgColorAlpha = 1.0f;

	public static final float WHITE_THEME_CLEARCOLOR_RED = 0.98f;
	public static final float WHITE_THEME_CLEARCOLOR_GREEN = 0.98f;
	public static final float WHITE_THEME_CLEARCOLOR_BLUE = 0.98f;

	/**
	 * Posted to run on the next animation frame. It calls superRequestRender because GlRootView's
	 * own requestRender would see mRenderRequested already true and return without doing anything.
	 */
	private Runnable mRequestRenderOnAnimationFrame = new Runnable() {
		@Override
		public void run() {
			superRequestRender();
		}
	};
	
	public GlRootView(Context context) {
		this(context, null);
	}

	/**
	 * The EGL version and config chooser must be set before setRenderer. The root object is also
	 * created first, so the GL thread's first frame finds it.
	 */
	public GlRootView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFlags |= FLAG_INITIALIZED;
		
		setBackground(null);	
		setEGLContextClientVersion(1);
		if (ApiHelper.USE_888_PIXEL_FORMAT) {
			// 8-8-8 RGB with no alpha, a 16-bit depth buffer and no stencil; the other branch uses
			// 5-6-5 RGB. The surface format set below matches the chosen config.
			setEGLConfigChooser(8, 8, 8, 0, 8, 0);
		} else {
			setEGLConfigChooser(5, 6, 5, 0, 8, 0);
		}
		mRootView = this;
		mGlConfig = new GlConfig();
		createRootObject();
		setRenderer(this);

		if (ApiHelper.USE_888_PIXEL_FORMAT) {
			getHolder().setFormat(PixelFormat.RGB_888);
		} else {
			getHolder().setFormat(PixelFormat.RGB_565);
		}

		// Receives every touch from dispatchTouchEvent before the touch is routed; scale callbacks
		// go to the root layer.
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	@Override
	public void addOnGLIdleListener(OnGLIdleListener listener) {
		synchronized (mIdleListeners) {
			mIdleListeners.addLast(listener);
			if (mRenderLogic == RENDER_LOGIC_GED)
				mIdleRunner.enable();
		}
	}

	@Override
	public void setContentPane(GLView content) {
		if (mContentView == content)
			return;
		if (mContentView != null) {
			if (mInDownState) {
				long now = android.os.SystemClock.uptimeMillis();
				MotionEvent cancelEvent = MotionEvent.obtain(now, now,
						MotionEvent.ACTION_CANCEL, 0, 0, 0);
				mContentView.dispatchTouchEvent(cancelEvent);
				cancelEvent.recycle();
				mInDownState = false;
			}
			mContentView.detachFromRoot();
			if (mCanvas != null)
				mCanvas.yieldAllTextures();
			mAllTextures.clear();
			synchronized (mIdleListeners) {
				mIdleListeners.clear();
			}
		}
		mContentView = content;
		if (content != null) {
			mRootLayerNew = null;
			content.attachToRoot(this);
			requestLayoutContentPane();
		}
	}
	
	/**
	 * Either defers the real request to the next animation frame or passes it straight to
	 * GLSurfaceView.
	 */
	public void requestRender() {
		if (!mRenderRequested) {
			mRenderRequested = true;
			if (ApiHelper.HAS_POST_ON_ANIMATION && mUsePostOnAnimation) {
				postOnAnimation(mRequestRenderOnAnimationFrame);
			} else {
				super.requestRender();
			}
		}
	}

	private void superRequestRender() {
		super.requestRender();
	}

	/**
	 * Takes the render lock because the GL thread reads and clears mFlags while drawing. If a
	 * layout is already pending, nothing more is requested.
	 */
	public void requestLayoutContentPane() {
		mRenderLock.lock();
		try {
			if (mContentView == null || (mFlags & FLAG_NEED_LAYOUT) != 0)
				return;

			if ((mFlags & FLAG_INITIALIZED) == 0)
				return;

			// the layout itself is done lazily on the next frame
			mFlags |= FLAG_NEED_LAYOUT;
			requestRender();
		} finally {
			mRenderLock.unlock();
		}
	}

	/**
	 * The request flag is cleared before the size check, so a layout attempted at zero size is
	 * consumed and needs a new request. For a 90 or 270 degree compensation, width and height are
	 * swapped so the content is laid out in the rotated frame: a 1080x1920 view then lays out
	 * 1920x1080.
	 */
	private void layoutContentPane() {
		mFlags &= ~FLAG_NEED_LAYOUT;

		int w = getWidth();
		int h = getHeight();

		int compensation = 0;
		if (mCompensation != compensation) {
			mCompensation = compensation;
			if (mCompensation % 180 != 0) {
				// Rotates about the origin, after first moving the centre there. The
				// post-translate then puts the rotated centre at the centre of the swapped frame.
				mCompensationMatrix.setRotate(mCompensation);
				mCompensationMatrix.preTranslate(-w / 2, -h / 2);
				mCompensationMatrix.postTranslate(h / 2, w / 2);
			} else {
				mCompensationMatrix.setRotate(mCompensation, w / 2, h / 2);
			}
		}

		if (mCompensation % 180 != 0) {
			int tmp = w;
			w = h;
			h = tmp;
		}

		if (mContentView != null && w != 0 && h != 0)
			mContentView.layout(0, 0, w, h);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if (changed)
			requestLayoutContentPane();
	}

	@Override
	public void onSurfaceCreated(GL10 gl1, EGLConfig config) {
		Log.i(TAG, "onSurfaceCreated = " + gl1);
		GL11 gl = (GL11) gl1;
		if (mGL != null) {
			Log.i(TAG, "GLObject has changed from " + mGL + " to " + gl);
		}
		mRenderLock.lock();
		try {
			mGL = gl;
			mCanvas = new GLES11Canvas(gl, this);
			mCanvas.invalidateAllTextures();
		} finally {
			mRenderLock.unlock();
		}
		initializeGL(true);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	@Override
	public void onSurfaceChanged(GL10 gl1, int width, int height) {
		Log.i(TAG, "onSurfaceChanged: " + width + "x" + height
				+ ", gl10: " + gl1.toString());
		mUsePostOnAnimation = true;

		initializeGL(false);
		
		sendCommand(CMD_SYS_SURFACECHG, width, height, 0, null);

		mWidth = width;
		mHeight = height;

		Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);

		Thread.currentThread();
		GL11 gl11 = (GL11) gl1;
		// Expects the same GL11 object that onSurfaceCreated stored.
		Utils.assertTrue(mGL == gl11);

		if (mCanvas != null) {
			mCanvas.setSize(width, height);
		}
		
		mClipRect.set(0, 0, width, height);
		mClipRetryCount = 2;
	}

	/**
	 * Logs frames divided by elapsed time once more than a second has passed. For example, 60
	 * frames over 1.0e9 ns gives 60.0, after which the window restarts.
	 */
	private void outputFps() {
		long now = System.nanoTime();
		if (mFrameCountingStart == 0) {
			mFrameCountingStart = now;
		} else if ((now - mFrameCountingStart) > 1000000000) {
			Log.d(TAG, "fps: " + (double) mFrameCount
					* 1000000000 / (now - mFrameCountingStart));
			mFrameCountingStart = now;
			mFrameCount = 0;
		}
		++mFrameCount;
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		if (DEBUG_FPS) {
			outputFps();
		}

		mRenderLock.lock();
		try {
			while (mFreeze) {
				mFreezeCondition.awaitUninterruptibly();
			}

			onDrawFrameLocked(gl);
		} finally {
			mRenderLock.unlock();
		}

		if (mRenderLogic != RENDER_LOGIC_GED && isRenderRequired()) {
			requestRender();
		}
	}

	/**
	 * The order matters here. The pending layer swap happens first, then the mode is chosen, then
	 * queued commands are run, so their effects appear in this same frame. mRenderRequested is
	 * cleared before drawing, so requests made during drawing schedule another frame.
	 */
	private void onDrawFrameLocked(GL10 gl) {
		if (mRootLayerNew != mRootLayer) {
			replaceLayer(mRootLayerNew);
		}
		
		int renderLogic;
		if (mContentView != null)
			renderLogic = RENDER_LOGIC_GED;
		else if (mRootLayer != null)
			renderLogic = RENDER_LOGIC_SEC;
		else
			renderLogic = RENDER_LOGIC_NONE;

		if (renderLogic != mRenderLogic) {
			Log.i(TAG, "renderLogic is changed : " + mRenderLogic + " -> " + renderLogic);
			mRenderLogic = renderLogic;
			if (mRenderLogic == RENDER_LOGIC_SEC) {
				// Entering SEC rebuilds the viewport and projection, then resets the texture and
				// modelview matrices and the vertex buffers for object drawing.
				resetGL();
				reset();
			} else  if (mRenderLogic == RENDER_LOGIC_GED) {
				// Dropped here so that the GED branch below creates a fresh canvas at the current
				// size.
				mCanvas = null;				
			}
		}

		onCommand();
		
		long t0 = 0;
		if (DEBUG_PROFILE) {
			t0 = System.currentTimeMillis();
		}
		mRenderRequested = false;
		
		GL11 gl11 = mGL;
		if (renderLogic == RENDER_LOGIC_GED) {
			if (mCanvas == null) {
				mCanvas = new GLES11Canvas(gl11, this);
				mCanvas.setSize(mWidth, mHeight);
			}
			// render contents			
			gl11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
			mCanvas.deleteRecycledResources();
			// Texture uploads per frame are capped. When the cap is hit, another frame is
			// requested so the uploads continue.
			mCanvas.resetUploadLimit();

			mRenderRequested = false;

			if ((mFlags & GlRootView.FLAG_NEED_LAYOUT) != 0)
				layoutContentPane();
			// save and restore bracket the compensation rotation so that it does not pile up
			// across frames.
			mCanvas.save(-1);
			rotateCanvas(-mCompensation);
			if (mContentView != null)
				mContentView.render(mCanvas);
			mCanvas.restore();
			if (mCanvas.uploadLimitReached()) {
				requestRender();
			}

			// Idle listeners run through IdleRunner after the frame has been drawn.
			synchronized (mIdleListeners) {
				if (!mIdleListeners.isEmpty()) mIdleRunner.enable();
			}
			
			if (mCanvas.uploadLimitReached()) {
				requestRender();
			}
		} else if (renderLogic == RENDER_LOGIC_SEC) {
			mRenderRequested = false;				
	
			// Resetting GlState makes the first blend, rotation and clip calls in this frame set
			// GL state afresh.
			mGlState.reset(gl11);
			
			if (mClipRetryCount > 0) {
				mClipRetryCount--;
				Rect rect = mClipRect;
				gl.glScissor(rect.left, rect.top, rect.width(), rect.height());
			}
						
			if (mBackground != null) {
				mBackground.draw();
			}
	
			// The projection saved by resetGL is reloaded every frame, and modelview is left
			// current for the object draws in onPosition.
			gl11.glMatrixMode(GL10.GL_PROJECTION);
			gl11.glLoadMatrixf(mGlConfig.getProspectMatrix(), 0);
	
			gl11.glMatrixMode(GL10.GL_MODELVIEW);
		
			onPosition();
		} else {
			if (mClipRetryCount > 0) {
				mClipRetryCount--;
				Rect rect = mClipRect;
				gl.glScissor(rect.left, rect.top, rect.width(), rect.height());
			}
			gl11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
		}

			
		if (DEBUG_PROFILE) {
			long t = System.currentTimeMillis() - t0;
			Log.i(TAG, "redraw time:" + t + "ms");
		}
	}

	/**
	 * Translates to the view centre, rotates about the z axis, then translates back by the offsets
	 * of the rotated frame. For example, at 1080x1920 and -90 degrees this is translate(540,960),
	 * rotate, translate(-960,-540).
	 */
	private void rotateCanvas(int degrees) {
		if (degrees == 0)
			return;
		int w = getWidth();
		int h = getHeight();
		int cx = w / 2;
		int cy = h / 2;
		mCanvas.translate(cx, cy);
		mCanvas.rotate(degrees, 0, 0, 1);
		if ((degrees % 180) != 0) {
			mCanvas.translate(-cy, -cx);
		} else {
			mCanvas.translate(-cx, -cy);
		}
	}

	/**
	 * With a content view set, every touch goes to it. Otherwise an origin action (down or one of
	 * the ACTION_GENERIC_* and fling codes) picks a motion target, objects before the root layer.
	 * Following actions go to that target until UP, CANCEL or a generic exit releases it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (isEnabled()) {
			int action = event.getAction();
			boolean ret = false;
			mRenderLock.lock();
			try {
				// The scale detector sees every event before routing, whatever the target turns
				// out to be.
				mScaleDetector.onTouchEvent(event);

				if (mContentView != null) {
					ret = mContentView.dispatchTouchEvent(event);
					if (action == MotionEvent.ACTION_DOWN && ret) {
						mInDownState = true;
					} else if (action == MotionEvent.ACTION_UP
							|| action == MotionEvent.ACTION_CANCEL) {
						mInDownState = false;
					}
					return ret;
				}
			
				if (mMotionTarget != null) {
					Object motionTarget = mMotionTarget;
					// Events following the origin action go to the motion target
					if (action != MotionEvent.ACTION_DOWN && action != ACTION_GENERIC_ENTER 
							&& action != ACTION_GENERIC_MOVE && action != ACTION_ACCESSIBILITY_FLING) {
						// The ending action clears the target before it is delivered, so the
						// target still receives the final event and is then released.
						if (action == MotionEvent.ACTION_CANCEL
								|| action == MotionEvent.ACTION_UP
								|| action == ACTION_GENERIC_EXIT
								|| action == ACTION_ACCESSIBILITY_FLING) {
							mInDownState = false;
							mMotionTarget = null;
						}

						if (mMotionTargetType == CMD_TARGET_OBJ) {
							((GlObject) motionTarget).dispatchTouchEvent(event);
						} else {
							((GlLayer) motionTarget).dispatchTouchEvent(event);
						}
						return true;
					}

					// A new origin action releases the previous motion target
					mMotionTarget = null;
					
					// The previous target gets a copy of the new event. Its action is kept only
					// when the previous gesture was generic and the new action is enter, move or
					// fling; otherwise it becomes ACTION_CANCEL.
					MotionEvent cancelEvent = MotionEvent.obtain(event);
					if (mMotionEventType == 2) {
						cancelEvent.setAction(action);
					} else {
						cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
					}

					if (action != ACTION_GENERIC_ENTER && action != ACTION_GENERIC_MOVE 
							&& action != ACTION_ACCESSIBILITY_FLING) {
						cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
					}
					if (mMotionTargetType == CMD_TARGET_OBJ) {
						int x = (int)cancelEvent.getX();
						int y = (int)cancelEvent.getY();
						// A generic move that is still inside the previous object is not sent to
						// it.
						if (action != ACTION_GENERIC_MOVE
								|| !((GlObject) motionTarget).checkPosIn(x, y)) {
							((GlObject) motionTarget)
							.dispatchTouchEvent(cancelEvent);
						}
					} else {
						((GlLayer) motionTarget).onTouch(cancelEvent);
					}
					cancelEvent.recycle();						
				}

				// Any action that cannot start a gesture, arriving with no target, is reported as
				// unhandled.
				if (action != MotionEvent.ACTION_DOWN && action != ACTION_GENERIC_ENTER 
						&& action != ACTION_ACCESSIBILITY_FLING && action != ACTION_GENERIC_MOVE) {					
					return ret; // mMotionTarget is sure null
				}
				
				// Objects are hit-tested before the root layer, so an object that accepts the
				// event takes it from the layer.
				if (mRootObject.mChildCount > 0) {
					if (dispatchTouchEventInter(mRootObject, event)) {
						ret = true;
						return ret;
					}
				}				
				
				if (mRootLayer != null && mRootLayer.isActive()) {
					if (mRootLayer.dispatchTouchEvent(event)) {
						mMotionTarget = mRootLayer;
						mMotionTargetType = CMD_TARGET_LAYER;
						mMotionEventType = (action == MotionEvent.ACTION_DOWN) ? 1 : 2;
						return true;
					}
				}						
			} finally {
				mRenderLock.unlock();
			}
			return ret;
		}
		return false;
	}

	@Override
	public void lockRenderThread() {
		// Lets callers hold the same lock that frames are drawn under. As with any ReentrantLock,
		// the same thread must call unlockRenderThread.
		mRenderLock.lock();
	}

	@Override
	public void unlockRenderThread() {
		mRenderLock.unlock();
	}

	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume mGlActive = " + mGlActive);
	}

	public void onPause() {
		// Wakes a GL thread parked in onDrawFrame so that it can respond to the pause. The surface
		// callbacks below unfreeze before calling super for the same reason.
		unfreeze();
		super.onPause();
		Log.d(TAG, "onPause mGlActive = " + mGlActive);
		if (!mGlActive)
			return;
	}

	public void unfreeze() {
		try {
			mRenderLock.lock();
			mFreeze = false;
			mFreezeCondition.signalAll();
		} finally {
			mRenderLock.unlock();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		unfreeze();
		super.surfaceChanged(holder, format, w, h);
		Log.i(TAG, "surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		unfreeze();
		super.surfaceCreated(holder);
		Log.i(TAG, "surfaceCreated");
		// Created once for each lifetime of the surface.
		if (mUploadBmCache == null)
			mUploadBmCache = GlCanvas.createUploadBitmapCache();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		unfreeze();
		super.surfaceDestroyed(holder);
		Log.i(TAG, "surfaceDestroyed");

		// Teardown runs only if GL was initialised. replaceLayer(null) cancels any layer target
		// and removes objects and commands; then the content view is detached, GL resources are
		// freed and the queue is wiped.
		if (!mGlActive)
			return;
		
		//.. some objects need to be cleared
		replaceLayer(null);
		GlMovementDetector.releaseInstance();
		GlCanvas.destroyUploadBitmapCache(mUploadBmCache);
		setContentPane(null);

		finalizeGL();
		clearCommandQueue();
		
		mUploadBmCache = null;

		mGlActive = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		unfreeze();
		super.onDetachedFromWindow();
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			unfreeze();
		} finally {
			super.finalize();
		}
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public WeakHashMap<BasicTexture, Object>  getAllTextures() {
		return mAllTextures;
	}

	/**
	 * A scroll goes to an active root layer first, and that layer's answer is returned even when
	 * false; otherwise it goes to the content view. Any other generic event is routed through
	 * dispatchTouchEvent and reported as unhandled.
	 */
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		int action = event.getAction();
		super.dispatchGenericMotionEvent(event);

		// roll the mouse wheel
		if (action == MotionEvent.ACTION_SCROLL) {
			if (mRootLayer != null && mRootLayer.isActive()) {
				return mRootLayer.dispatchTouchEvent(event);
			}

			if (mContentView != null && mContentView.dispatchTouchEvent(event))
				return true;
			return false;
		}
		
		dispatchTouchEvent(event);

		return false;
	}

	/**
	 * Scans from RD to WR without consuming anything. Slots that are null or marked invalid do not
	 * count, while postponed commands do, so they keep frames coming until they are due.
	 */
	private boolean isCmdQueueNotEmpty() {
		int rd, wr;
		GlCmd cmd;
		synchronized (mCmdQueue) {
			rd = mCmdQueueRD;
			wr = mCmdQueueWR;
			while (rd != wr) {
				cmd = mCmdQueue[rd];
				if (cmd != null && cmd.mValid) {
					return true;
				}
				if (++rd == MAX_CMD_QUEUE_SIZE)
					rd = 0;
			}
		}
		return false;
	}

	/**
	 * Returns true when a render is pending or a valid command is queued. Otherwise one listener
	 * is taken from the front and run under the render lock. If it asks to stay, it is re-queued
	 * at the back and another frame is required. The deque's monitor is released before the call,
	 * so adds from other threads are not blocked meanwhile.
	 */
	private boolean isRenderRequired() {
		if (mRenderRequested || isCmdQueueNotEmpty()) {
			return true;
		}

		OnGLIdleListener listener;
		synchronized (mIdleListeners) {
			if (mIdleListeners.isEmpty()) {
				return false;
			}
			listener = mIdleListeners.removeFirst();
		}
		boolean keepInQueue;
		mRenderLock.lock();
		try {
			keepInQueue = listener.onGLIdle(mCanvas, mRenderRequested);
		} finally {
			mRenderLock.unlock();
		}
		
		if (!keepInQueue) {
			return false;
		} else {
			synchronized (mIdleListeners) {
				mIdleListeners.addLast(listener);
			}
			return true;
		}
	}

	// creates the root glObject
	private void createRootObject() {
		// mPosChanged starts true so that child positions are computed on the first SEC frame.
		mRootObject = new GlObject(null, 0, 0);
		mRootObject.mGlRoot = this;
		mRootObject.mParent = null;
		mRootObject.mPosChanged = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retCode = false;
		// The render lock is skipped only for zoom keys in GED mode. Keys go to the content view
		// or the root layer depending on the mode, and fall back to the View handling when not
		// consumed.
		boolean needLock = needLockForKeyEvent(keyCode );
		
		if (needLock) mRenderLock.lock();
		try {
			if (mContentView != null && mRenderLogic == RENDER_LOGIC_GED) {
				retCode = mContentView.onKeyDown(keyCode, event);
			}
			if (mRootLayer != null && mRenderLogic == RENDER_LOGIC_SEC) {
				retCode = mRootLayer.dispatchKeyDown(keyCode, event);
			}
			
			if (!retCode)
				retCode = super.onKeyDown(keyCode, event);
		} finally {
			if (needLock) mRenderLock.unlock();
		}
		return retCode;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean retCode = false;
		boolean needLock = true;

		if (needLock) {
			mRenderLock.lock();
		}
		try {
			if (mContentView != null && mRenderLogic == RENDER_LOGIC_GED) {
				retCode = mContentView.onKeyUp(keyCode, event);
			}
			if (mRootLayer != null && mRenderLogic == RENDER_LOGIC_SEC) {
				retCode = mRootLayer.dispatchKeyUp(keyCode, event);
			}

			if (!retCode)
				retCode = super.onKeyUp(keyCode, event);
		} finally {
			if (needLock)
				mRenderLock.unlock();
		}
		return retCode;

	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		boolean needLock = true;
		boolean retCode = false;
		if (needLock) mRenderLock.lock();
		try {
			if (mContentView != null && mRenderLogic == RENDER_LOGIC_GED)
				retCode = mContentView.onKeyLongPress(keyCode, event);

			if (mRootLayer != null && mRenderLogic == RENDER_LOGIC_SEC)
				retCode = mRootLayer.dispatchKeyLongPress(keyCode, event);
			
			if (!retCode)
				retCode = super.onKeyLongPress(keyCode, event);
		} finally {
			if (needLock) mRenderLock.unlock();
		}
		return retCode;
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		if (mContentView != null && mContentView.dispatchKeyEventPreIme(event))
			return true;
		return false;
	}

	/**
	 * Builds the background once for each GL lifetime, since finalizeGL nulls it. The second
	 * argument is passed straight to enableBlending. For example, initializeGL's call (false,
	 * false) gives enableBlending(false) and setClearByColor(true).
	 */
	private void initBackground(boolean isMultiTouch, boolean mPreviewModeOff) {
		boolean clearByColor = true;

		if (mBackground == null) {
			mBackground = new GlBackground(mGL, mRootView);
			mBackground.enableBlending(mPreviewModeOff);
			clearByColor = !isMultiTouch;
			mBackground.setClearByColor(clearByColor);

		}
	}

	// private methods.

	private void resetGL() {
		resetGL(true);
	}

	/**
	 * Reads the size from the view and builds a 30-degree perspective projection with near plane 1
	 * and far plane 2000. For example, 1080x1920 gives an aspect of 0.5625. The matrix is also
	 * stored in GlConfig so that SEC frames can reload it. The method enables blending, texturing
	 * and the vertex and texture-coordinate arrays, and ends in modelview mode.
	 */
	private void resetGL(boolean setColor) {
		float []prjMatrix = new float[16];
		GL11 gl11 = mGL;
		mWidth = getWidth();
		mHeight = getHeight();
		
		gl11.glViewport(0, 0, mWidth, mHeight);
		// Set projection
		gl11.glMatrixMode(GL11.GL_PROJECTION);
		gl11.glLoadIdentity();
		float AspectRatio = (float) mWidth / mHeight;		

		mGlConfig.setSize(mWidth, mHeight);

		android.opengl.Matrix.setIdentityM(prjMatrix, 0);
		TUtils.glhPerspectivef2(prjMatrix, 30, AspectRatio, 1.0f, 2000.0f);
		mGlConfig.setProspectMatrix(prjMatrix);
		gl11.glLoadMatrixf(prjMatrix, 0);
	
		if (setColor) {
			gl11.glClearColor(mBgColorRed, mBgColorGreen, mBgColorBlue, mBgColorAlpha);
		}	
		gl11.glClearDepthf(1.0f);

		gl11.glEnable(GL10.GL_BLEND);
		// set nicest perspective calculations
		gl11.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		gl11.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		// Use texturing
		gl11.glEnable(GL10.GL_TEXTURE_2D);
		// Enables the use of texture coordinates
		gl11.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl11.glActiveTexture(GL10.GL_TEXTURE0);
		gl11.glMatrixMode(GL10.GL_MODELVIEW);
	}

	/**
	 * Skipped when GL is already active, unless forced. Object mode gets vertex buffers, and
	 * content-view mode gets a new canvas instead.
	 */
	private void initializeGL(boolean reOpenCanvas) {
		Log.d(TAG, "initializeGL = " + mGlActive + ", force = "	+ reOpenCanvas);
		if (mGlActive && !reOpenCanvas) {
			return;
		}
		mGlActive = true;

		mGL.glClearColor(mBgColorRed, mBgColorGreen, mBgColorBlue, mBgColorAlpha);
		mGLUtil.initTexture(mGL);	

		// whether a content view or glObjects are rendered
		if (mContentView == null) 
			mGLUtil.setObjectVertex();
		else
			mCanvas = new GLES11Canvas(mGL, this);

		initBackground(false, false);
	}

	void removeOnGLIdleListener(OnGLIdleListener listener) {
		synchronized (mIdleListeners) {
			mIdleListeners.remove(listener);
		}
	}

	/**
	 * Links the object to this root and to the shared GlState. Appended last, it is drawn last and
	 * hit-tested first.
	 */
	void addObject(GlObject glObject) {
		glObject.mGlRoot = this;
		glObject.mGlState = mGlState;
		mRootObject.addChild(glObject);
		if (!mRenderRequested) {
			requestRender();
		}		
	}

	/**
	 * Only objects in STATE_CREATED are removed, and marking them DESTROYING first makes
	 * re-entrant calls return early. Exceptions thrown by the cancel are caught so that
	 * destruction still goes ahead. The object's queued commands are invalidated so that onCommand
	 * never delivers them.
	 */
	private void removeObject(GlObject glObject) {
		if (glObject == null
				|| glObject.mState != GlObject.STATE_CREATED) {
			return;
		}
		glObject.mState = GlObject.STATE_DESTROYING;

		try {
			if (mMotionTarget != null && mMotionTarget == glObject) {
				long now = android.os.SystemClock.uptimeMillis();
				MotionEvent cancelEvent = MotionEvent.obtain(now, now,
						MotionEvent.ACTION_CANCEL, 0, 0, 0);
				((GlObject) mMotionTarget).dispatchTouchEvent(cancelEvent);
				cancelEvent.recycle();
				mMotionTarget = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		glObject.onDestroy();

		removeCommand(glObject);
		glObject.mState = GlObject.STATE_DESTROYED;

		mRootObject.removeChildFromRootObject(glObject);
		if (!mRenderRequested) {
			requestRender();
		}
	}

	private void removeAllObject() {
		removeAllObjectInter(mRootObject);
		// Texture data is cleared only when no child is left under the root.
		if (mRootObject.mChildCount == 0)
			mGLUtil.clearTexture();
	}

	/**
	 * Walks the children from last to first and removes each one's descendants before removing the
	 * child itself.
	 */
	private void removeAllObjectInter(GlObject parentObject) {

		GlObject[] child = parentObject.mChild;

		int end = parentObject.mChildCount - 1;
		GlObject glObject;
		for (int i = end; i >= 0; i--) {
			glObject = child[i];
			if (glObject != null) {
				if (glObject.mChildCount > 0) {
					removeAllObjectInter(glObject);
				}
				removeObject(glObject);
			}
		}
	}

	// commands.

	// The command queue is a ring buffer; when it is full the oldest command is dropped.
	public void setCommand(GlCmd cmd) {
		synchronized (mCmdQueue) {
			// When the write catches up with the read index, the oldest entry is skipped. For
			// example, RD=5 and WR=4: writing slot 4 makes WR 5, which equals RD, so RD moves to 6
			// and the command in slot 5 is lost.
			mCmdQueue[mCmdQueueWR++] = cmd;
			if (mCmdQueueWR == MAX_CMD_QUEUE_SIZE)
				mCmdQueueWR = 0;

			if (mCmdQueueWR == mCmdQueueRD) {
				mCmdQueueRD++;
				if (mCmdQueueRD == MAX_CMD_QUEUE_SIZE)
					mCmdQueueRD = 0;
			}
		}
		// Makes sure the GL thread wakes up to drain the queue.
		if (!mRenderRequested)
			requestRender();
	}

	
	private void sendCommand(int cmd, int parm1, int parm2, int parm3, Object obj) {

		GlCmd newCmd = new GlCmd(cmd, parm1, parm2, parm3, obj);
		// System commands are handled by procCommand. mThis points at this view, so
		// removeCommand(Object) given this view would also match them.
		newCmd.mCmdType = GlCmd.CMD_TYPE_SYS;
		newCmd.mThis = this;
		
		setCommand(newCmd);
	}

	/**
	 * Nulls each pending slot and marks its command invalid, so any holder of the command sees it
	 * as cancelled. The indices are left as they are, and onCommand skips the empty slots.
	 */
	private void removeAllCommand() {
		synchronized (mCmdQueue) {
			int wr = mCmdQueueWR;
			int rd = mCmdQueueRD;
			GlCmd cmd;

			while (wr != rd) {
				cmd = mCmdQueue[rd];
				if (cmd != null) {
					cmd.mValid = false;
					mCmdQueue[rd] = null;
				}
				if (++rd == MAX_CMD_QUEUE_SIZE)
					rd = 0;
			}
		}
	}

	/**
	 * Matches by target and command code, not by identity, so every queued copy of that command
	 * for that target is removed.
	 */
	void removeCommand(GlCmd remCmd) {
		synchronized (mCmdQueue) {
			int wr = mCmdQueueWR;
			int rd = mCmdQueueRD;
			GlCmd cmd;

			while (wr != rd) {
				cmd = mCmdQueue[rd];
				if (cmd != null && remCmd.mThis == cmd.mThis
						&& remCmd.mCmd == cmd.mCmd) {
					mCmdQueue[rd] = null;
					cmd.mValid = false;
				}
				if (++rd == MAX_CMD_QUEUE_SIZE)
					rd = 0;
			}
		}
	}

	private void removeCommand(Object obj) {
		synchronized (mCmdQueue) {
			int wr = mCmdQueueWR;
			int rd = mCmdQueueRD;

			GlCmd cmd;

			while (wr != rd) {
				cmd = mCmdQueue[rd];
				if (cmd != null && obj == cmd.mThis) {
					mCmdQueue[rd] = null;
					cmd.mValid = false;
				}
				if (++rd == MAX_CMD_QUEUE_SIZE)
					rd = 0;
			}
		}
	}

	/**
	 * Runs on the GL thread from onCommand. Setting the layout flag here means the content is laid
	 * out at the new size in the same frame, because commands run before the GED layout step.
	 */
	private void procSurfaceChanged(int width, int height) {
		if (mGL == null) {
			Log.w(TAG, "mGL is null. Do not procSurfaceChanged");
			return;
		}
		
		Log.i(TAG, "procSurfaceChanged = " + width + ", height = " + height);
		mWidth = width;
		mHeight = height;
		mGL.glViewport(0, 0, width, height);
		mGlConfig.setSize(width, height);

		if (mContentView != null)
			mFlags |= FLAG_NEED_LAYOUT;
	}

	/**
	 * Unknown command codes are ignored.
	 */
	private void procCommand(int cmd, int parm1, int parm2) {
		switch (cmd) {
		case CMD_SYS_SURFACECHG:
			procSurfaceChanged(parm1, parm2);
			break;
		case CMD_SYS_RESET:
			reset();
			break;
		}

	}
	
	/**
	 * Drains commands up to the WR seen on entry. A valid command with a non-zero mExpTime that
	 * has not passed yet is held back. For example, with curTime 1000, mExpTime 1200 is held,
	 * while 900 or 0 runs now. Only one command is held at a time: it is written back at WR before
	 * the next read, and the last one is re-queued after the loop.
	 */
	private void onCommand() {

		int rd = 0, wr = 0;

		GlCmd cmd = null;
		GlCmd postponeCmd = null;
		long curTime = SystemClock.uptimeMillis();

		synchronized (mCmdQueue) {

			wr = mCmdQueueWR;
			while (mCmdQueueRD != wr) {				
				if (postponeCmd != null) {
					mCmdQueue[mCmdQueueWR++] = postponeCmd;	
					if (mCmdQueueWR == MAX_CMD_QUEUE_SIZE)
						mCmdQueueWR = 0;
					postponeCmd = null;
					// If writing the held command back fills the ring, RD skips the oldest slot
					// and the loop condition is tested again.
					if (mCmdQueueWR == mCmdQueueRD) {
						mCmdQueueRD++;
						if (mCmdQueueRD == MAX_CMD_QUEUE_SIZE)
							mCmdQueueRD = 0;
						continue;
					}					
				}
				rd = mCmdQueueRD;
				cmd = mCmdQueue[rd];
				// The slot is nulled as it is read so the queue keeps no reference to the command.
				mCmdQueue[mCmdQueueRD++] = null;
				if (mCmdQueueRD == MAX_CMD_QUEUE_SIZE)
					mCmdQueueRD = 0;

				if (cmd != null && cmd.mValid) {
					if (cmd.mExpTime != 0 && cmd.mExpTime >= curTime) {
						postponeCmd = cmd;
										
					} else {
						// System commands go to procCommand. OBJ and LAYER commands are consumed
						// without dispatch here, and every other type is delivered to mThis as a
						// GlHandler.
						if (cmd.mCmdType == GlCmd.CMD_TYPE_SYS) {
							procCommand(cmd.mCmd, cmd.mParm1, cmd.mParm2);
						} else if (cmd.mCmdType != GlCmd.CMD_TYPE_OBJ  &&
								cmd.mCmdType != GlCmd.CMD_TYPE_LAYER) {
							((GlHandler)cmd.mThis).onMessage(cmd.mCmd, cmd.mParmObj, cmd.mParm1, cmd.mParm2, cmd.mParm3);						
						}
					}
				}			
			}
		}
		if (postponeCmd != null) {
			synchronized (mCmdQueue) {
				mCmdQueue[mCmdQueueWR++] = postponeCmd;	
				if (mCmdQueueWR == MAX_CMD_QUEUE_SIZE)
					mCmdQueueWR = 0;
				if (mCmdQueueWR == mCmdQueueRD) {
					throw new IllegalStateException("onCommand Too many pending cmd - !! ");
				}
			}	
		}
	}

	/**
	 * Recomputes positions from the root when it is marked changed, draws the root, then walks the
	 * tree.
	 */
	private void onPosition() {

		if (mRootObject.mChildCount > 0) {
			GlObject parent = mRootObject;
			
			if (parent.mPosChanged ) {
				parent.setPositionsInter();
				parent.mPosChanged = false;
			}		
			parent.draw(mGL, true, false);
			onPositionInter(parent);			
		}
	}

	/**
	 * A null, invisible or not-created object is skipped together with its whole subtree. An
	 * object's clip is pushed for the object and all its descendants, then popped. A post-draw
	 * object gets draw(true,false) before its children and draw(false,true) after them; others get
	 * a single draw(true,true) before their children.
	 */
	private void onPositionInter(GlObject parent) {

		GlObject[] child = parent.mChild;
		int len = parent.mChildCount;
		GlObject object;
		GL11 gl11 = mGL;

		for (int i = 0; i < len; i++) {
			object = child[i];
			if (object == null || object.mVisible == false || object.mState != GlObject.STATE_CREATED)
				continue;
			
			if (object.mPosChanged) {
				object.setPositionsInter();
				object.mPosChanged = false;
			}

			boolean useClipping = object.mUseClipping;
			if (useClipping) {			
				mGlState.setClipRect(object.mClipRect);
			}
			
			if (object.mPostDraw) {
				object.draw(gl11, true, false);
				if (object.mChildCount > 0) {
					onPositionInter(object);
				}
				object.draw(gl11, false, true);
			} else {
				object.draw(gl11, true, true);
				if (object.mChildCount > 0) {
					onPositionInter(object);
				}
			}
			
			if (useClipping) {
				mGlState.resetClipRect();
			}
		}
	}

	/**
	 * Empties the ring and resets both indices, without marking the commands invalid.
	 */
	private void clearCommandQueue() {
		synchronized (mCmdQueue) {
			Arrays.fill(mCmdQueue, null);
			mCmdQueueRD = mCmdQueueWR = 0;
		}			
	}

	/**
	 * Unbinding GL_ARRAY_BUFFER makes client-side vertex arrays apply. GL_MODULATE multiplies
	 * texture colour by the current colour.
	 */
	private void reset() {
		
		GL11 gl11 = mGL;

		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		gl11.glMatrixMode(GL11.GL_TEXTURE);
		gl11.glLoadIdentity();
		gl11.glMatrixMode(GL11.GL_MODELVIEW);
		gl11.glLoadIdentity();

		gl11.glEnable(GL10.GL_BLEND);
		gl11.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);
		
		mGLUtil.setObjectVertex();
	}

	/**
	 * Order: background, idle listeners, objects, then the root layer. Clearing mRootLayerNew as
	 * well keeps the next frame from installing a layer again.
	 */
	private void finalizeGL() {
		Log.i(TAG, "finalizeView layer = " + mRootLayer + ", content = "
				+ mContentView + ", GlAvala");		

		if (mBackground != null) {
			mBackground.destroy();
			mBackground = null;
		}
		
		synchronized (mIdleListeners) {
			mIdleListeners.clear();
		}
		
		removeAllObject();
	
		if (mRootLayer != null) {
			mRootLayer.destroy();
			mRootLayer = null;
		}

		mRootLayerNew = null;

		mGLUtil.finalizeTexture(mGL);
	}

	/**
	 * The old layer is cleared from mRootLayer first, cancelled if it is the motion target, then
	 * paused and destroyed; its objects and commands go with it. A new layer drops the canvas
	 * textures, restores object GL state and detaches the content view, so a layer and a content
	 * view are never active together. setRootView(null) on the old layer comes last.
	 */
	private void replaceLayer(GlLayer layer) {
		GlLayer oldLayer = null;
		Log.i(TAG, "enter replaceLayer = " + mRootLayer + ", new = " + layer);

		if (mRootLayer != null) {
			oldLayer = mRootLayer;			

			mRootLayer = null;			
			if (mMotionTarget == oldLayer) {
				mMotionTarget = null;
				long now = android.os.SystemClock.uptimeMillis();
				MotionEvent cancelEvent = MotionEvent.obtain(now, now,
						MotionEvent.ACTION_CANCEL, 0, 0, 0);
				oldLayer.onTouch(cancelEvent);
				cancelEvent.recycle();
			}

			oldLayer.pause();
			oldLayer.destroy();
			removeAllObject();
			removeAllCommand();
		}
	
		mRootLayer = layer;

		if (mRootLayer != null) {
			if (mCanvas != null) {
				mCanvas.yieldAllTextures();
				mCanvas.deleteRecycledResources();
				mCanvas = null;
				mAllTextures.clear();
				reset();
			}

			if (mContentView != null) {
				mContentView.detachFromRoot();
				mContentView = null;
			
			}

			mRootLayer.create();
			mRootLayer.resume();
		}

		if (oldLayer != null) {
			oldLayer.setRootView(null);
		}
		Log.i(TAG, "exit replaceLayer");
	}
	
	public TUtils getGLUtilInstance() { // returns the instance of mGLUtils
		return mGLUtil;
	}

	public GlConfig getGlConfig() {
		return mGlConfig;
	}

	/**
	 * onScale returns true, so each scale step counts as consumed; scale begin and end go to the
	 * root layer.
	 */
	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			Log.d(TAG, "onScaleBegin");
			if (mRootLayer != null && mRootLayer.dispatchScaleBegin(detector))
				return true;
			return false;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			Log.d(TAG, "onScaleEnd");
			if (mRootLayer != null)
				mRootLayer.dispatchScaleEnd(detector);
		}
	}

	/**
	 * mActive is read and written only while holding the mIdleListeners monitor, so the runner is
	 * queued at most once until it runs.
	 */
	private class IdleRunner implements Runnable {

		private boolean mActive = false;

		// Runs in GL thread
		@Override
		public void run() {
			OnGLIdleListener listener;
			// Take out the listener
			synchronized (mIdleListeners) {
				mActive = false;
				if (mIdleListeners.isEmpty())
					return;
				listener = mIdleListeners.removeFirst();
			}

			boolean keepInQueue;
			mRenderLock.lock();
			try {
				// Without a canvas the listener cannot run and is dropped from the queue.
				if (mCanvas != null) {
					keepInQueue = listener.onGLIdle(mCanvas, mRenderRequested);
				} else {
					Log.d(TAG, "Invalid case : canvas is null");
					keepInQueue = false;
				}
			} finally {
				mRenderLock.unlock();
			}

			synchronized (mIdleListeners) {
				if (keepInQueue)
					mIdleListeners.addLast(listener);
				// Re-arms only when no frame is pending, since the end of a GED frame enables the
				// runner again anyway.
				if (!mRenderRequested && !mIdleListeners.isEmpty())
					enable();
			}
		}

		public void enable() {
			// Queue only once until run() resets the flag
			if (!mActive) {
				mActive = true;
				queueEvent(this);
			}
		}
	}
	
	/**
	 * Every key in non-GED modes, and every key except zoom in and zoom out in GED mode. For
	 * example, KEYCODE_ZOOM_IN in GED mode returns false.
	 */
	private boolean needLockForKeyEvent(int keyCode) {
		return (mRenderLogic != RENDER_LOGIC_GED || 
				 (keyCode != KeyEvent.KEYCODE_ZOOM_IN &&
					keyCode != KeyEvent.KEYCODE_ZOOM_OUT));
	}
	
	/**
	 * Tries the topmost child first and searches its children before the child itself. A generic
	 * move that stays inside the current target is swallowed. The first object to accept the event
	 * becomes the target, with type 1 for ACTION_DOWN and 2 for anything else.
	 */
	private boolean dispatchTouchEventInter(GlObject parentObject, MotionEvent event) {
		GlObject[] root = parentObject.mChild;
		int end = parentObject.mChildCount;
		Object tempObject = mMotionTarget;
		GlObject glObject;
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();

		for (int i = end - 1; i >= 0; i--) {
			glObject = root[i];
			if (glObject == null || glObject.mVisible == false || glObject.mState != GlObject.STATE_CREATED)
				continue;
			if (action == ACTION_GENERIC_MOVE && tempObject == glObject) {
				if (glObject.checkPosIn(x, y))
					return true;
			}
			
			if (glObject.mChildCount > 0) {
				if (dispatchTouchEventInter(glObject, event)) {
					return true;
				}
			}
			if (glObject.dispatchTouchEvent(event)) {
				mMotionTarget = glObject;
				mMotionTargetType = CMD_TARGET_OBJ;
				mMotionEventType = (action == MotionEvent.ACTION_DOWN) ? 1 : 2;
				return true;
			}			
		}
		return false;
	}
	
	@Override
	public void onFutureDone(Future<GlObject> future) {
		GlObject result = future.get();
		if (result == null) {
			Log.e("GlCanvas", "onFutureDone null~~~~~");
			return;
		}
		
		GlCanvas canvas = result.mGlCanvas;
		// 1 : requested, 2 : completed
		if (canvas.mASyncRenderState == GlCanvas.ASYNC_RENDER_STATE_RUNNING) {
			canvas.mASyncRenderState = GlCanvas.ASYNC_RENDER_STATE_PROCESSED;
			if (!mRenderRequested) {
				requestRender();
			}
		}		
	}
	/**
	 * In GED mode only VISIBLE is applied and requests to hide are ignored; other modes pass every
	 * value through.
	 */
	public void setVisibility(int visibility) {
		if (visibility == View.VISIBLE || mRenderLogic != RENDER_LOGIC_GED)
			super.setVisibility(visibility);
	}
	
	public void setGlBackgroundColor(float red, float green, float blue, float alpha) {
		mBgColorAlpha = alpha;
		mBgColorRed = red;
		mBgColorGreen = green;
		mBgColorBlue = blue;
	}
	
	/**
	 * Per-frame cache of GL state shared by all objects. A value of -1 in mBlendType or
	 * mVertexRotation marks it as not yet set this frame. The clip stack holds at most five nested
	 * clipped objects.
	 */
	class GlState {
		private GL11 mGL;
		int mBlendType;
		int mVertexRotation;
		private int mClipUsedCount;
		private Rect [] mClipRect = new Rect[5];
		
		private void reset(GL11 gl) {
			mGL = gl;
			mClipUsedCount = 0;
			mBlendType = -1;
			mVertexRotation = -1;
		}
		
		/**
		 * The scissor test is enabled on the first push; each push then applies its own rectangle.
		 */
		public void setClipRect(Rect clipRect) {
			if (mClipUsedCount == 0)
				mGL.glEnable(GL11.GL_SCISSOR_TEST);
			mClipRect[mClipUsedCount++] = clipRect;
			mGL.glScissor(clipRect.left, clipRect.top, clipRect.right,
					clipRect.bottom);
		}
		
		/**
		 * Pops a clip, then restores the previous rectangle or disables the scissor test when the
		 * stack is empty.
		 */
		private void resetClipRect() {
			--mClipUsedCount;
			mClipRect[mClipUsedCount] = null;
			if (mClipUsedCount == 0) {
				mGL.glDisable(GL11.GL_SCISSOR_TEST);
			} else {
				Rect rect = mClipRect[mClipUsedCount-1];
				mGL.glScissor(rect.left, rect.top, rect.right, rect.bottom);
			}
		}
		
		/**
		 * BLEND_TYPE_SRC_ALPHA uses standard alpha blending; any other value uses
		 * premultiplied-alpha blending.
		 */
		public void setBlendType(int blendType) {
			this.mBlendType = blendType;
			if (mBlendType == GlObject.BLEND_TYPE_SRC_ALPHA) {
				mGL.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			} else {
				mGL.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			}

		}
		
		/**
		 * 90, 180 and 270 select the matching prebuilt vertex buffer; any other value selects the
		 * unrotated buffer.
		 */
		public void setVertexRotation(int vertexRotation) {
			this.mVertexRotation = vertexRotation;
			if (mVertexRotation == 270) {
				mGL.glVertexPointer(3, GL10.GL_FLOAT, 0, mGLUtil.mVertexBuffer270);
			} else if (mVertexRotation == 180) {
				mGL.glVertexPointer(3, GL10.GL_FLOAT, 0, mGLUtil.mVertexBuffer180);
			} else if (mVertexRotation == 90) {
				mGL.glVertexPointer(3, GL10.GL_FLOAT, 0, mGLUtil.mVertexBuffer90);
			} else {
				mGL.glVertexPointer(3, GL10.GL_FLOAT, 0, mGLUtil.mVertexBuffer);
			}
		}
	}
}
