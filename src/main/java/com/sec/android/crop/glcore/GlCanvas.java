/*
 * Supplies bitmaps through TextureBase's onGetBitmap hook. When no content bitmap is set, it takes
 * them from a pool shared through the root view's mUploadBmCache. createUploadBitmapCache builds
 * the pool, and onGetBitmap claims a cleared bitmap of this texture's size and records its slot in
 * mItemIndex. onFreeBitmap hands the slot back, and destroyUploadBitmapCache recycles every pooled
 * bitmap. Items are grouped by size, at most 48 sizes with up to 32 items each, and an item is
 * free while its mGlCanvas is null.
 */
package com.sec.android.crop.glcore;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;

import com.samsung.android.gearoplugin.util.Log;

class GlCanvas extends TextureBase {
    public static final int ASYNC_RENDER_STATE_APPLIED = 3;
    public static final int ASYNC_RENDER_STATE_NONE = 0;
    /**
     * The constructor sets NONE; onGetBitmap sets POSTPONED when the pool for this size has no
     * free item.
     */
    private static final int ASYNC_RENDER_STATE_POSTPONED = 5;
    public static final int ASYNC_RENDER_STATE_PROCESSED = 2;
    public static final int ASYNC_RENDER_STATE_RUNNING = 1;
    public static final int ASYNC_RENDER_STATE_SUSPENDED = 4;
    private static final int BITMAP_COUNT_POOL = 32;
    private static final int BITMAP_COUNT_TYPE = 48;
    private static final Bitmap.Config mConfig;
    private static final String TAG;
    /**
     * When set, onGetBitmap returns it directly and the pool is not touched.
     */
    private Bitmap mContentBitmap;
    /**
     * Slot of the claimed pooled item, packed as typeIndex << 16 | poolIndex, or -1 when none is
     * held.
     */
    private int mItemIndex;
    public int mASyncRenderState;

    /**
     * One pooled bitmap with its drawing canvas; mGlCanvas names the texture using it and is null
     * while the item is free.
     */
    private static class CanvasItem {
        private Bitmap mBitmap;
        private Canvas mCanvas;
        private GlCanvas mGlCanvas;

        private CanvasItem(Bitmap bitmap, Canvas canvas, GlCanvas glCanvas) {
            this.mBitmap = bitmap;
            this.mCanvas = canvas;
            this.mGlCanvas = glCanvas;
        }
    }

    /**
     * Parallel arrays indexed by size type: mKeySet holds the size key, mItem the item pool and
     * mCount how many pool entries exist. mTypeCount is the number of types in use.
     */
    private static class CanvasSetInfo {
        private int[] mCount;
        private int[] mKeySet;
        private CanvasItem[][] mItem;
        private int mTypeCount;

        public CanvasSetInfo(int maxType) {
            this.mKeySet = new int[maxType];
            this.mItem = new CanvasItem[maxType][];
            this.mCount = new int[maxType];
            this.mTypeCount = 0;
        }
    }

    static {
        TAG = GlCanvas.class.getSimpleName();
        mConfig = Bitmap.Config.ARGB_8888;
    }

    public GlCanvas(GlRootView rootView) {
        super(rootView);
        this.mContentBitmap = null;
        this.mASyncRenderState = ASYNC_RENDER_STATE_NONE;
        this.mItemIndex = -1;
    }

    @Override
    protected Bitmap onGetBitmap() {
        Bitmap bitmap;
        Canvas canvas;
        if (this.mContentBitmap != null) {
            bitmap = this.mContentBitmap;
        } else if (this.mGlRootView.mUploadBmCache == null) {
            Log.e(TAG, "onGetBitmap return null reason canvasSet == null");
            bitmap = null;
        } else {
        	CanvasSetInfo buffer = (CanvasSetInfo)this.mGlRootView.mUploadBmCache;
            CanvasItem item;
            int typeIndex;
            int poolIndex;
            synchronized (buffer) {
                // Locking the shared cache keeps two textures from claiming the same free item.
                if (this.mWidth <= 0 || this.mHeight <= 0) {
                    Log.e(TAG, "onGetBitmap return null reason size : " + this.mWidth + " x " + this.mHeight);
                    bitmap = null;
                    return bitmap;
                } else if (buffer.mKeySet == null) {
                    Log.e(TAG, "onGetBitmap return null reason keySet == null");
                    bitmap = null;

                    return bitmap;
                } else {
                    int i;
                    // The key packs width into the low 14 bits and height above them; for example,
                    // 200 x 100 gives 200 | 100 << 14 = 1638600. Keys stay distinct while width is
                    // below 16384.
                    int key = this.mWidth | (this.mHeight << 14);
                    int[] keySet = buffer.mKeySet;
                    int keySetSize = buffer.mTypeCount;
                    // Linear search; an unseen size takes the next type slot with an empty
                    // 32-entry pool.
                    for (i = 0; i < keySetSize && key != keySet[i]; i++) {
                    }
                    typeIndex = i;
                    if (typeIndex == keySetSize) {
                        if (keySetSize == BITMAP_COUNT_TYPE) {
                            Log.e(TAG, "Reached max bitmap type count : current = 48");
                            bitmap = null;
                            return bitmap;
                        }
                        keySet[typeIndex] = key;
                        buffer.mTypeCount++;
                        buffer.mItem[typeIndex] = new CanvasItem[BITMAP_COUNT_POOL];
                        buffer.mCount[typeIndex] = 0;
                    }
                    int countSize = buffer.mCount[typeIndex];
                    CanvasItem[] itemPool = buffer.mItem[typeIndex];
                    // The first item with no user is reused; if none is free and fewer than 32
                    // exist, a new bitmap is allocated and appended.
                    for (i = 0; i < countSize; i++) {
                        if (itemPool[i].mGlCanvas == null) {
                            break;
                        }
                    }
                    poolIndex = i;
                    if (poolIndex == countSize) {
                        if (countSize == BITMAP_COUNT_POOL) {
                            Log.e(TAG, "Queue is full!" + typeIndex + ", size : " + this.mWidth + " x " + this.mHeight);
                            // A full pool is not grown: the call returns null and marks the render
                            // postponed.
                            this.mASyncRenderState = ASYNC_RENDER_STATE_POSTPONED;
                            bitmap = null;
                            return bitmap;
                        }
                        Bitmap result = Bitmap.createBitmap(this.mWidth, this.mHeight, mConfig);
                        if (result == null) {
                            throw new IllegalStateException("Unable to alloc bitmap buffer (onGetBitmap) size : " + this.mWidth + " x " + this.mHeight);
                        }
                        buffer.mCount[typeIndex] = buffer.mCount[typeIndex] + 1;
                        canvas = new Canvas(result);
                        item = new CanvasItem(result, canvas, this);
                        itemPool[poolIndex] = item;
                    } else {
                        item = itemPool[poolIndex];
                        canvas = item.mCanvas;
                        item.mGlCanvas = this;
                    }
                }
            }
            // Example: type 2, slot 5 packs to 131077.
            this.mItemIndex = (typeIndex << 16) | poolIndex;
            // A reused bitmap still holds the previous user's pixels, so it is cleared to
            // transparent before being handed out.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            bitmap = item.mBitmap;
        }
        return bitmap;
    }

    @Override
    public void onFreeBitmap() {
        // Unpacks mItemIndex, with the high 16 bits giving the type and the low 16 the slot, and
        // marks that item free; the bitmap stays pooled for reuse.
        if (this.mItemIndex != -1) {
        	CanvasSetInfo buffer = (CanvasSetInfo)this.mGlRootView.mUploadBmCache;
            CanvasItem[] items = buffer.mItem[this.mItemIndex >> 16];
            items[this.mItemIndex & 65535].mGlCanvas = null;
            this.mItemIndex = -1;
        }
    }

    @Override
    public void recycle() {
        super.recycle();
        this.mContentBitmap = null;
    }

    public static Object createUploadBitmapCache() {
        return new CanvasSetInfo(BITMAP_COUNT_TYPE);
    }

    /**
     * Recycles each pooled bitmap and drops the arrays. Afterwards onGetBitmap finds mKeySet null
     * and returns null.
     */
    public static void destroyUploadBitmapCache(Object obj) {
        CanvasSetInfo buffer = (CanvasSetInfo)obj;
        CanvasItem[] items;
        CanvasItem item;
        for (int i = 0; i < buffer.mTypeCount; i++) {
            items = buffer.mItem[i];
            for (int j = 0; j < buffer.mCount[i]; j++) {
                item = items[j];
                if (item.mBitmap != null) {
                    item.mBitmap.recycle();
                    item.mBitmap = null;
                }
                item.mCanvas = null;
                item.mGlCanvas = null;
            }
        }
        buffer.mKeySet = null;
        buffer.mItem = null;
        buffer.mCount = null;
        buffer.mTypeCount = 0;
    }
}
