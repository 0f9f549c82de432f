/*
 * Loads album art into list ImageViews off the UI thread, backed by one process-wide LruCache
 * keyed by album art id. getAlbumArtBitmap returns a cached bitmap at once; on a miss it puts an
 * ArtDrawable on the view, showing the default bitmap and weakly holding a new task, then runs
 * that task on the shared thread pool. The background step reads the art from the media provider,
 * downsamples it while decoding and scales it to the list art size. onPostExecute caches the
 * result, or the default bitmap when loading failed, and sets it only if the view still points at
 * this task. Through that drawable-to-task link, a recycled view can cancel a stale load.
 */
package com.samsung.accessory.goproviders.samusictransfer.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.util.LruCache;
import android.widget.ImageView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class ArtWorkTask extends AsyncTask<Object, Void, Bitmap> {
    private static final String TAG = ArtWorkTask.class.getSimpleName();

    /**
     * Set in the static block to 30% of the maximum heap, in bytes; with a 256 MB heap this is
     * about 76.8 MB.
     */
    private static final int CACHE_SIZE;
    private static final float CACHE_PERCENTAGE = 0.3f;
    private static final Uri sAlbumUri = Uri.parse("content://media/external/audio/albumart");

    static {
        CACHE_SIZE = Math.round(Runtime.getRuntime().maxMemory() * CACHE_PERCENTAGE);
    }

    /**
     * sizeOf returns each bitmap's byte count, so CACHE_SIZE is a byte budget; a 100x100 RGB_565
     * bitmap counts as 20,000 bytes.
     */
    private static final LruCache<Long, Bitmap> mAlbumCache = new LruCache<Long, Bitmap>(CACHE_SIZE) {
        @Override
        protected int sizeOf(Long key, Bitmap value){
            return value.getByteCount();
        }
    };

    /**
     * Held weakly so that a pending task does not keep a destroyed view alive.
     */
    private final WeakReference<ImageView> mArtView;
    private final long mAlbumArtId;
    /**
     * Cached in place of art that failed to load.
     */
    private final Bitmap mDefaultBitmap;

    private ArtWorkTask(ImageView artView, long albumArtId, Bitmap defalutBitmap) {
        mArtView = new WeakReference<ImageView>(artView);
        mAlbumArtId = albumArtId;
        mDefaultBitmap = defalutBitmap;
    }

    @Override
    protected Bitmap doInBackground(Object... params) {
        Thread.currentThread().setName("THR:ArtWorkTask");
        // params comes from the executeOnExecutor() call: params[0] is the context,
        // params[1] is the album art id.
        return getAlbumArt((Context)params[0], (Long)params[1]);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // A cancelled task's bitmap is dropped, so updateAlbumArtCache stores the default bitmap
        // for this id.
        if (isCancelled()) {
            result = null;
        }

        updateAlbumArtCache(mAlbumArtId, result);

        if (mArtView != null && result != null) {
            final ImageView artView = mArtView.get();
            final ArtWorkTask artWorkTask = getArtWorkTask(artView);
            // A recycled view now carries another task's drawable, so only the task the view still
            // points at may set the image.
            if (this == artWorkTask && artView != null) {
                artView.setImageBitmap(result);
            }
        }
    }

    /**
     * The first entry for an id is never replaced, and a null result is stored as the default
     * bitmap, so an id with no art is not loaded again until it is evicted.
     */
    private void updateAlbumArtCache(Long albumArtId, Bitmap result){
        if (mAlbumCache.get(albumArtId) == null) {
            if (result == null) {
                result = mDefaultBitmap;
            }
            mAlbumCache.put(albumArtId, result);
        }
    }

    /**
     * Returns null unless the view's current drawable is an ArtDrawable whose task has not been
     * garbage collected.
     */
    private static ArtWorkTask getArtWorkTask(ImageView artView) {
        ArtWorkTask result = null;
        if (artView != null) {
            Drawable drawable = artView.getDrawable();
            if (drawable instanceof ArtDrawable) {
                ArtDrawable artDrawable = (ArtDrawable)drawable;
                result = artDrawable.getArtWorkTask();
            }
        }
        return result;
    }

    /**
     * Placeholder drawable that shows the default bitmap and links the view back to the task
     * loading its real art.
     */
    private static class ArtDrawable extends BitmapDrawable {

        private final WeakReference<ArtWorkTask> mArtWorkTask;

        public ArtDrawable(Resources resources, Bitmap bitmap, ArtWorkTask artWorkTask){
            super(resources, bitmap);
            mArtWorkTask = new WeakReference<ArtWorkTask>(artWorkTask);
        }

        public ArtWorkTask getArtWorkTask() {
            return mArtWorkTask.get();
        }
    }

    /**
     * Returns null whenever the art is not cached yet; the caller then keeps the placeholder, and
     * the loaded bitmap reaches the view later through onPostExecute.
     */
    public static Bitmap getAlbumArtBitmap(Context context, ImageView artView, long albumArtId, Bitmap defaultBitmap) {
        Bitmap result = mAlbumCache.get(albumArtId);

        if (result == null) {

            // unless a task is already loading this art, show the default drawable and start loading
            if (!isArtTaskRunning(getArtWorkTask(artView), albumArtId)) {
                final ArtWorkTask task = new ArtWorkTask(artView, albumArtId, defaultBitmap);
                final ArtDrawable artDrawable = new ArtDrawable(context.getResources(), defaultBitmap, task);
                artView.setImageDrawable(artDrawable);

                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, albumArtId);
            }
        }

        return result;
    }

    /**
     * Cancels the view's current task when it loads a different id or id 0, and returns true only
     * when the same nonzero id is already loading, so that no second task is started.
     */
    private static boolean isArtTaskRunning(ArtWorkTask artWorkTask, long albumArtId) {
        if (artWorkTask != null) {
            if(artWorkTask.mAlbumArtId == 0 || artWorkTask.mAlbumArtId != albumArtId) {
                artWorkTask.cancel(true);
            } else {
                return true;
            }
        }
        return false;
    }

    private static Bitmap getAlbumArt(Context context, long albumArtId) {

        Bitmap result = null;

        final ContentResolver resolver = context.getContentResolver();
        final Uri artUri = ContentUris.withAppendedId(sAlbumUri, albumArtId);

        if(artUri != null) {

            // Target size for both sides, because list art is drawn square.
            final int width = (int)context.getResources().getDimension(R.dimen.music_transfer_list_album_art_size);

            ParcelFileDescriptor pfd = null;
            try {
                pfd = resolver.openFileDescriptor(artUri, "r");
                if(pfd == null) {
                    iLog.e(TAG,"getAlbumart - fd is null");
                    return null;
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inDither = false;
                // First pass reads only the image dimensions into outWidth and outHeight, without
                // allocating pixels.
                options.inJustDecodeBounds = true;

                BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
                // The sample size must be set before the second, real decode.
                options.inSampleSize = getInSampleSize(width, options);
                options.inJustDecodeBounds = false;

                result = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);

                // After a sampled decode outWidth and outHeight hold the decoded size; unless that
                // already equals the target square, the bitmap is scaled to exactly width by
                // width.
                if(result != null && (options.outWidth != width || options.outHeight != width)) {
                    final Bitmap scaledResult = Bitmap.createScaledBitmap(result, width, width, true);
                    // createScaledBitmap may hand back the same object, which must not be
                    // recycled.
                    if(scaledResult != result) {
                        result.recycle();
                        result = scaledResult;
                    }
                }

            } catch (FileNotFoundException e) {
                // With no art file, result stays null and onPostExecute caches the default bitmap.
                e.printStackTrace();
            } finally {
                try {
                    if(pfd != null) {
                        pfd.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Picks the largest power of two that keeps the image's longer side at or above requestedSize,
     * and uses 1 unless a side is at least twice the request. For a request of 100, an 800x600
     * image gives log(100/800)/log(0.5) = 3, so 8, decoding to 100x75; a 300x300 image gives
     * floor(1.58) = 1, so 2, decoding to 150x150; a 150x150 image stays at 1.
     */
    private static int getInSampleSize(int requestedSize, BitmapFactory.Options options) {
        int sampleSize = 1;
        int width = options.outWidth;
        int height = options.outHeight;

        if(width >= requestedSize * 2 || height >= requestedSize * 2) {
            sampleSize = (int)Math.pow(2.0, (int)Math.floor(Math.log(requestedSize / (double)Math.max(width, height)) / Math.log(0.5)));
        }

        return sampleSize;
    }
}
