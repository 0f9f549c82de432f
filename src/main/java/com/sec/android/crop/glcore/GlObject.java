/*
 * Holds one node of a scene tree of textured quads drawn with fixed-function OpenGL ES, and
 * hit-tests touches against the quad's projected screen rectangle. Positions set through the
 * offset slots are turned into a local matrix, which draw combines with the parent's inherited
 * matrix and alpha. The parent must therefore run draw with matrix processing before its children
 * in the same pass. A node with no canvas is filled with a flat color; otherwise its main texture
 * and an optional sub texture are drawn. The screen rectangle cached by checkPosIn is reused by
 * dispatchTouchEvent to move events into the quad's local coordinates.
 */
package com.sec.android.crop.glcore;

import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.Matrix;
import android.view.MotionEvent;

import com.samsung.android.gearoplugin.util.Log;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

class GlObject {
    /**
     * Root view that owns this node; removeChild and checkPosIn read it, so it must be set before
     * they run.
     */
    GlRootView  mGlRoot = null;

    GlCanvas mGlCanvas = null;
    private GlCanvas mGlCanvasSub = null;
    GlObject      mParent = null;
    /**
     * Child array that grows by 1.5x; only the first mChildCount entries are valid, and slots past
     * them are kept null on removal.
     */
    GlObject[]    mChild = null;
    int           mChildCount = 0;
    private static final int DEF_CHILD_COUNT = 8;

    private int mChildMax = 0;
    /**
     * When set, onRender uploads both canvases again even if their content is still valid, then
     * clears the flag.
     */
    private boolean mNeedLayout = false;

    boolean mVisible = true;
    private boolean mCanvasSubVisibility = true;
    int mState = STATE_CREATED;
    boolean mUseClipping = false;

    static final int STATE_CREATED = 1;
    static int STATE_DESTROYING = 2;
    static int STATE_DESTROYED = 3;

    boolean mPostDraw = false;
    GlRootView.GlState mGlState;

    private static final int MAX_ALPHA_COUNT = 5;
    private static final int MAX_POS_COUNT = 5;

    private static final int BLEND_TYPE_SRC_ONE = 0;
    static final int BLEND_TYPE_SRC_ALPHA = 1;

    private static final String TAG = GlObject.class.getSimpleName();

    /* para */
    private float mAlpha;
    private float[] mAlphaEx;
    private float[] mDimEx;
    private float mAlphaInh ;
    private int mEmptyFillColor = 0xff2f2f2f;
    private int mEmptyFillRed = (mEmptyFillColor >> 8) & 0xff00;
    private int mEmptyFillGreen = (mEmptyFillColor & 0xff) << 8;
    private int mEmptyFillBlue = (mEmptyFillColor & 0xff00);

    /* matrix */
    private float[] mMatrixVal ;
    /**
     * Local matrix with translation only and no size scaling, so children inherit position but not
     * this node's width and height.
     */
    private float[] mMatrixValInh ;
    /**
     * Accumulated ancestor-times-own translation matrix; children multiply their local matrices by
     * it.
     */
    private float[] mMatrixValEx ;
    /**
     * Final model matrix loaded into GL for this quad; the unit quad is scaled here to width by
     * height.
     */
    private float[] mMatrixDisp;

    /**
     * Pixel rectangle of the canvas to show; setCustomTexCoord turns it into normalized
     * coordinates.
     */
    private RectF mTextCoords;
    private RectF mTextCoordSub;

    Rect mClipRect = null;
    private float mDimFactor = 1.0f;

    private GlMovementDetector mMoveDetect = null;
    /**
     * Forwards gesture callbacks from the shared movement detector to this node's handlers;
     * generic motion is never consumed.
     */
    private GlMovementDetector.GlMoveDetectorListener mMDetectorListener = new GlMovementDetector.GlMoveDetectorListener() {

        @Override
        public boolean onPress(int x, int y) {
            return GlObject.this.onPressed(x, y);
        }

        @Override
        public boolean onMove(int dxInit, int dyInit) {
            return GlObject.this.onMoved(dxInit, dyInit);
        }

        @Override
        public boolean onScroll(int dx, int dy, int velocityX, int velocityY) {
            // Scrolls are reported as moves, and the velocities are dropped.
            return onMoved(dx, dy);
        }

        @Override
        public boolean onRelease(int dx, int dy, int sx, int sy) {
            return GlObject.this.onReleased(dx, dy, sx, sy);
        }
        @Override
        public boolean onGenericMotionTouch(int dx, int dy) {
            return false;
        }
        @Override
        public boolean onClick() {
            return GlObject.this.onClicked();
        }
    };

    private float mWidth, mHeight;
    /**
     * Position offset slots; setPositionsInter sums every used slot below mPosMaxUsed into the
     * translation.
     */
    private float[] mCx, mCy, mCz;
    private float mTranslateX, mTranslateY, mTranslateZ;
    private boolean[] mPosUsed;
    private int mPosMaxUsed;
    boolean mPosChanged;

    /**
     * Set when the translation changed; draw then rebuilds mMatrixVal and mMatrixValInh.
     */
    private boolean mExtChanged;
    /**
     * Set when the position changed; checkPosIn then projects the corners again instead of reusing
     * the cached rectangle.
     */
    private boolean mProjMatrixUpdate;
    private boolean mReqTexCoord;
    private boolean mReqTexCoordSub;
    private FloatBuffer mCustomTexCoord;

    private FloatBuffer mCustomTexCoordSub;

    /**
     * Shared scratch buffers for all instances, so projection and texture-coordinate building must
     * stay on one thread.
     */
    private static float[] mProjViewMatrix = new float [16];
    private static float[] mPosMatrix = new float[16];
    private static float[] mTempMatrix = new float[16];
    private static float[] mTexCoordArray = new float[8];

    /**
     * Cached screen rectangle (left-top, right-bottom) from checkPosIn, ordered so left is at most
     * right and top is at most bottom.
     */
    private float mXlt, mYlt, mXrb, mYrb;

    /**
     * Slot 0 starts in use with a zero offset, so the default translation is the origin and
     * mPosMaxUsed is 1.
     */
    private void init() {
        mAlpha = 1.0f;
        mAlphaEx = new float [MAX_ALPHA_COUNT];
        mDimEx = new float [MAX_ALPHA_COUNT];
        mAlphaInh = 1.0f;

        mEmptyFillRed = (mEmptyFillColor >> 8) & 0xff00;
        mEmptyFillGreen = (mEmptyFillColor & 0xff) << 8;
        mEmptyFillBlue = (mEmptyFillColor & 0xff00);
        mMatrixVal = new float[16];
        mMatrixValInh = new float[16];
        mMatrixValEx = new float[16];
        mMatrixDisp = new float[16];

        mTextCoords = new RectF();
        mTextCoordSub = new RectF();


        mWidth = 0; mHeight = 0;

        mCx = new float[MAX_POS_COUNT];
        mCy = new float[MAX_POS_COUNT];
        mCz = new float[MAX_POS_COUNT];
        mPosUsed = new boolean[MAX_POS_COUNT];
        for (int i = 0 ; i < MAX_POS_COUNT ; i++)
            mPosUsed[i] = false;

        mTranslateX = mTranslateY = mTranslateZ = 0f;

        mCx[0] = mCy[0] = mCz[0] = 0f;
        mPosUsed[0] = true;
        mPosMaxUsed = 1;

        mPosChanged = false;

        mAlphaEx[0] = 1.0f;
        mDimEx[0] = 1.0f;

        mExtChanged = false;

        mProjMatrixUpdate = false;

        mReqTexCoord = false;
        mReqTexCoordSub = false;
    }

    @SuppressWarnings("unused")
    GlObject(GlLayer layer, float width, float height) {
        // init runs first so that the arrays exist before the layer or the root view touch this
        // object.
        init();

        mWidth = width; mHeight = height;
        if (layer != null) {
            layer.addObject(this);
            // Reads mGlRoot as it stands after addObject; if it is still null, no
            // texture-coordinate buffer is assigned here.
            mMoveDetect = GlMovementDetector.getInstance(mGlRoot);
            mPosChanged = true;
            if (mGlRoot != null) {
                mCustomTexCoord = mGlRoot.getGLUtilInstance().mCoordBuffer;
                mCustomTexCoordSub = mCustomTexCoord;
            }
        }
    }

    /**
     * Detaches the child from any previous parent, then appends it; re-adding an existing child
     * therefore moves it to the end. Capacity grows 8, 12, 18 and so on, copying the old entries.
     * Returns the slot index the child now occupies.
     */
    int addChild(GlObject child) {
        int index;

        GlObject parent = child.mParent;
        if (parent != null) {
            parent.removeChildFromRootObject(child);
        }

        if (mChild == null) {
            mChild = new GlObject[DEF_CHILD_COUNT];
            index = 0;

            mChildMax = DEF_CHILD_COUNT;
        } else {
            if (mChildCount >= mChildMax) {
                int newChildMax = (int)(mChildMax * 1.5f);
                GlObject[] newChild = new GlObject[newChildMax];

                System.arraycopy(mChild, 0, newChild, 0, mChildMax);

                mChild = newChild;
                index = mChildMax;
                mChildMax = newChildMax;
            } else {
                index = mChildCount;
            }
        }

        mChild[index] = child;
        mChildCount++;

        child.mParent = this;

        return index;
    }

    /**
     * Searches from the end, shifts the later children down one slot, and hands the child to the
     * root object unless this node is the root, so a removed node stays in the tree. If the child
     * is not found, the error is only logged.
     */
    private void removeChild(GlObject child) {
        int pos = -1;

        for (int i = mChildCount - 1; i >= 0; i--) {
            if (mChild[i] == child) {
                pos = i;
                break;
            }
        }

        if (pos != -1) {
            for (int j = pos; j < mChildCount - 1; j++) {
                mChild[j] = mChild[j + 1];
            }

            mChildCount--;
            mChild[mChildCount] = null;

            child.mParent = null;
            if (this != mGlRoot.mRootObject)
                mGlRoot.mRootObject.addChild(child);
            return;
        }

        Log.e(TAG, "removeChild = " + child + "(count = " + mChildCount + ") isn't exist !!");
    }

    /**
     * Detaches the child without moving it elsewhere; it returns quietly when there are no
     * children or the child belongs to another parent.
     */
    void removeChildFromRootObject(GlObject child) {
        if (mChild == null) return;
        if (mChildCount == 0) return;
        if (child.mParent != this) return;

        int pos = -1;
        for (int i = 0; i < mChildCount; i++) {
            if (mChild[i] == child) {
                pos = i;
                break;
            }
        }

        if (pos != -1) {
            for (int j = pos; j < mChildCount - 1; j++) {
                mChild[j] = mChild[j + 1];
            }
            mChildCount--;
            mChild[mChildCount] = null;

            child.mParent = null;

            return;
        }

        Log.e(TAG, "removeChildFromRootObject = " + child + "(count = " + mChildCount + ") isn't exist !!");
        return;
    }

    /**
     * Example: parent alpha 0.5 and own alpha 0.8 give an inherited alpha of 0.4.
     */
    void draw(GL11 gl, boolean procMatrix, boolean procDisp) {
        if (procMatrix) {
            GlObject parent = mParent;
            if (mExtChanged) {
                mExtChanged = false;

                // Rebuilds the local matrix in this order: translate, copy the translation-only
                // version for children, then scale to size.
                Matrix.setIdentityM(mMatrixVal, 0);
                Matrix.translateM(mMatrixVal, 0, mTranslateX, mTranslateY, mTranslateZ);
                System.arraycopy(mMatrixVal, 0, mMatrixValInh, 0, 16);
                Matrix.scaleM(mMatrixVal, 0, mWidth, mHeight, 1f);
            }

            if (parent != null) {
                Matrix.multiplyMM(mMatrixDisp, 0, 
                        parent.mMatrixValEx, 0, mMatrixVal, 0);
                Matrix.multiplyMM(mMatrixValEx, 0, 
                        parent.mMatrixValEx, 0, mMatrixValInh, 0);

                mAlphaInh = parent.mAlphaInh * mAlpha;
            } else {
                System.arraycopy(mMatrixVal, 0, mMatrixDisp, 0, 16);
                System.arraycopy(mMatrixValInh, 0, mMatrixValEx, 0, 16);

                mAlphaInh = mAlpha;
            }
        }

        // Matrices are still updated for zero-size or hidden-display nodes so their children get
        // correct transforms; only drawing is skipped.
        if (!procDisp || mWidth <= 0f || mHeight <= 0f || mGlState == null) return;

        GlCanvas glCanvas = mGlCanvas;
        GlCanvas glCanvasSub = mGlCanvasSub;

        gl.glLoadMatrixf(mMatrixDisp, 0);

        if (glCanvas == null) {
            gl.glDisable(GL10.GL_TEXTURE_2D);
            if (mGlState.mBlendType != BLEND_TYPE_SRC_ALPHA)
                mGlState.setBlendType(BLEND_TYPE_SRC_ALPHA);
            // glColor4x uses 16.16 fixed point, so 65535 is about 1.0; an alpha of 0.4 gives
            // 26214.
            gl.glColor4x(
                    mEmptyFillRed,
                    mEmptyFillGreen,
                    mEmptyFillBlue,
                    (int)(65535.0f * mAlphaInh)
                    );
            gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
            gl.glEnable(GL10.GL_TEXTURE_2D);
        } else {
            float canvasMixSrc = 1.0f;
            float colorResult = 0f;

            if (glCanvas.mASyncRenderState != GlCanvas.ASYNC_RENDER_STATE_NONE) {
                // While an async render is pending, onAsyncRender draws a placeholder fill and
                // this node skips its texture.
                if (!onAsyncRender(gl)) return;
            } else {
                onRender(gl, glCanvas);
            }

            if (mGlState.mBlendType != BLEND_TYPE_SRC_ONE)
                mGlState.setBlendType(BLEND_TYPE_SRC_ONE);

            if (mGlState.mVertexRotation != 0)
                mGlState.setVertexRotation(0);

            // The color is premultiplied for the ONE blend: alpha 0.5 and dim 0.8 give RGB 0.4 and
            // alpha 0.5.
            colorResult = mAlphaInh * mDimFactor * canvasMixSrc;

            gl.glColor4f(colorResult, colorResult, colorResult, mAlphaInh * canvasMixSrc);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, glCanvas.mTextureId);

            // Texture coordinates are rebuilt only once per request, using the canvas pixel size.
            if (mReqTexCoord) {
                mReqTexCoord = false;
                setCustomTexCoord((float)glCanvas.mWidth, (float)glCanvas.mHeight, true);
            }
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mCustomTexCoord);
            gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
            /* for canvasSub  */
            if (glCanvasSub != null && mCanvasSubVisibility) {
                if (1.0f != canvasMixSrc) {
                    colorResult = mAlphaInh * mDimFactor * 1.0f;
                    gl.glColor4f(colorResult, colorResult, colorResult, mAlphaInh * 1.0f);
                }

                if (mGlState.mVertexRotation != 0)
                    mGlState.setVertexRotation(0);

                if (mReqTexCoordSub) {
                    mReqTexCoordSub = false;
                    setCustomTexCoord((float)glCanvasSub.mWidth, (float)glCanvasSub.mHeight, false);
                }
                gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mCustomTexCoordSub);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, glCanvasSub.mTextureId);
                gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
            }
        }
    }

    /**
     * Example: used offsets (10,0,0) and (5,3,0) give a translation of (15,3,0). Both flags are
     * set so the next draw rebuilds the matrix and the next hit test projects again.
     */
    void setPositionsInter() {
        mTranslateX = 0;
        mTranslateY = 0;
        mTranslateZ = 0;
        for (int j = 0; j < mPosMaxUsed; j++) {
            if (mPosUsed[j]) {
                mTranslateX += mCx[j];
                mTranslateY += mCy[j];
                mTranslateZ += mCz[j];
            }
        }
        mExtChanged = true;
        mProjMatrixUpdate = true;
    }

    @SuppressWarnings("unused")
    protected void onDestroy() {
        mMoveDetect = null;
    }

    private boolean onPressed(int x, int y) {
        return false;
    }

    private boolean onMoved(int dx, int dy) {
        return false;
    }

    private boolean onReleased(int verTouchPos, int horTouchPos, int dx, int dy) {
        return false;
    }

    private boolean onClicked() {
        return false;
    }

    private boolean onTouch(MotionEvent event) {
        boolean ret = false;
        if (mMoveDetect != null) {
            ret |= mMoveDetect.onTouch(event, mMDetectorListener);
        }
        return ret;
    }

    /**
     * Multiplies the projection by mMatrixDisp, transforms the quad's top-left vertex (vertices
     * 0..2) and bottom-right vertex (vertices 6..8), divides by w, and maps the result to pixels
     * with y flipped. Example: half width 540 and NDC x -0.5 give x 270. A w of 0 returns false;
     * otherwise the cached rectangle is reused while mProjMatrixUpdate is clear.
     */
    boolean checkPosIn(int touchX, int touchY) {
        if (mProjMatrixUpdate) {
            TUtils glUtil = mGlRoot.getGLUtilInstance();
            GlConfig glConfig = mGlRoot.getGlConfig();

            Matrix.multiplyMM(mProjViewMatrix, 0,
                    glConfig.getProspectMatrix(), 0, mMatrixDisp, 0);
            Matrix.setIdentityM(mPosMatrix, 0);
            // Placing the vertex in the translation column makes column 3 of the product (indices
            // 12, 13, 15) the transformed x, y and w.
            mPosMatrix[12] = glUtil.vertices[0];
            mPosMatrix[13] = glUtil.vertices[1];
            mPosMatrix[14] = glUtil.vertices[2];

            Matrix.multiplyMM(mTempMatrix, 0,
                    mProjViewMatrix, 0, mPosMatrix, 0);

            if (mTempMatrix[15] == 0f)
                return false;

            mXlt = glConfig.mHalfWidth + (glConfig.mHalfWidth * mTempMatrix[12] / mTempMatrix[15]);
            mYlt = glConfig.mHalfHeight - (glConfig.mHalfHeight * mTempMatrix[13] / mTempMatrix[15]);

            mPosMatrix[12] = glUtil.vertices[6];
            mPosMatrix[13] = glUtil.vertices[7];
            mPosMatrix[14] = glUtil.vertices[8];

            Matrix.multiplyMM(mTempMatrix, 0, 
                    mProjViewMatrix, 0, mPosMatrix, 0);

            if (mTempMatrix[15] == 0f)
                return false;

            mXrb = glConfig.mHalfWidth + (glConfig.mHalfWidth * mTempMatrix[12] / mTempMatrix[15]);
            mYrb = glConfig.mHalfHeight - (glConfig.mHalfHeight * mTempMatrix[13] / mTempMatrix[15]);

            if (mXlt > mXrb) {
                float temp = mXlt;
                mXlt = mXrb;
                mXrb = temp;
            }
            if (mYlt > mYrb) {
                float temp = mYlt;
                mYlt = mYrb;
                mYrb = temp;
            }
        }

        if (mXlt <= touchX && touchX <= mXrb) {
            if (mYlt <= touchY && touchY <= mYrb) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only presses and the listed custom actions are bounds-checked; other actions always pass so
     * a drag continues outside the quad. The event is shifted into local coordinates for onTouch
     * and shifted back afterwards, because the caller may dispatch the same event object to
     * others.
     */
    protected boolean dispatchTouchEvent(MotionEvent event) {
        boolean ret = false;

        int evX = (int)event.getX();
        int evY = (int)event.getY();
        final int action = event.getAction();

        boolean sendEvent = false;
        // Down and custom gesture actions (1000, 1002, 1003) are only delivered inside the bounds
        if (action == MotionEvent.ACTION_DOWN ||
                action == 1000 ||
                action == 1002 ||
                action == 1003) {
            sendEvent = checkPosIn(evX, evY);
        } else {
            sendEvent = true;
        }

        if (sendEvent) {
            event.offsetLocation(-mXlt, -mYlt);
            ret = onTouch(event);
            event.offsetLocation(mXlt, mYlt);
        }
        return ret;
    }

    /**
     * Uploads the main canvas when its content is stale or a layout is pending, and likewise the
     * visible sub canvas; the layout flag is cleared only after both have been handled.
     */
    private void onRender(GL11 gl, GlCanvas glCanvas) {
        boolean updateLayout = mNeedLayout;
        boolean newText = !glCanvas.mContentValid;

        if (newText || updateLayout) {
            glCanvas.prepare(false);
            glCanvas.setTexture(gl);
        }

        GlCanvas glCanvasSub = mGlCanvasSub;
        if (glCanvasSub != null && mCanvasSubVisibility) {
            if ((updateLayout || !glCanvasSub.mContentValid)) {
                glCanvasSub.prepare(false);
                glCanvasSub.setTexture(gl);
            }
        }
        if (updateLayout) mNeedLayout = false;
    }

    /**
     * Running or suspended states draw a flat fill and return false so draw stops; a processed
     * result is uploaded once and marked applied; any other state lets drawing go on.
     */
    private boolean onAsyncRender(GL11 gl) {
        switch (mGlCanvas.mASyncRenderState) {
            case GlCanvas.ASYNC_RENDER_STATE_RUNNING:
            case GlCanvas.ASYNC_RENDER_STATE_SUSPENDED:
                gl.glDisable(GL10.GL_TEXTURE_2D);
                gl.glColor4x(
                        (mEmptyFillColor >> 8) & 0xff00,
                        (mEmptyFillColor & 0xff00),
                        (mEmptyFillColor & 0xff) << 8,
                        (mEmptyFillColor >> 16) & 0xff00
                        );
                gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
                gl.glEnable(GL10.GL_TEXTURE_2D);
                return false;
            case GlCanvas.ASYNC_RENDER_STATE_PROCESSED:
                mGlCanvas.setTexture(gl);
                mGlCanvas.mASyncRenderState = GlCanvas.ASYNC_RENDER_STATE_APPLIED;
                break;
        }
        return true;
    }

    /**
     * Corners follow the vertex fan order TL, TR, BR, BL. Example: left 0 and right 50 on a
     * 100-pixel-wide canvas give u values 0 and 0.5. Each call allocates a new direct buffer.
     */
    private void setCustomTexCoord(float width, float height, boolean isMain) {
        RectF textCoords = (isMain) ? mTextCoords : mTextCoordSub;

        mTexCoordArray[0] = textCoords.left / width;
        mTexCoordArray[1] = textCoords.top / height;
        mTexCoordArray[2] = textCoords.right / width;
        mTexCoordArray[3] = textCoords.top / height;
        mTexCoordArray[4] = textCoords.right / width;
        mTexCoordArray[5] = textCoords.bottom / height;
        mTexCoordArray[6] = textCoords.left / width;
        mTexCoordArray[7] = textCoords.bottom / height;

        if (isMain)
            mCustomTexCoord = TUtils.getFloatBufferFromFloatArray(mTexCoordArray);
        else
            mCustomTexCoordSub = TUtils.getFloatBufferFromFloatArray(mTexCoordArray);
    }
}
