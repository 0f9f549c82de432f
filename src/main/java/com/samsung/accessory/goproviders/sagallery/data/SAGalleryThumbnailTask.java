/*
 * Loads image thumbnails off the UI thread and shows them in ImageViews as rounded backgrounds.
 * Results are cached by file path in a process-wide LRU cache limited to 30% of the VM's maximum
 * heap. getThumbnailBitmap is the entry point: on a cache miss it puts a placeholder
 * ThumbnailDrawable on the view, which weakly points at a new task, and runs that task on a shared
 * thread pool. The background step takes a MediaStore micro thumbnail or decodes the file itself,
 * then rotates it by the EXIF orientation. onPostExecute caches the result, or the default bitmap,
 * and applies it only if the view's drawable still points at this task, so a reused view never
 * shows another item's image.
 */
package com.samsung.accessory.goproviders.sagallery.data;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import com.samsung.accessory.goproviders.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SAGalleryThumbnailTask extends AsyncTask<Object, Void, Bitmap> {
    private static final float CACHE_PERCENTAGE = 0.30f;
    /**
     * Measured in bytes, because sizeOf below counts bytes; for example, a 268435456-byte max heap
     * gives round(0.30 × 268435456) = 80530637.
     */
    private static final int CACHE_SIZE = Math.round(CACHE_PERCENTAGE * Runtime.getRuntime().maxMemory());
    private static final String TAG = "SAGalleryThumbnailTask";

    /**
     * Static, so every task and caller shares one cache; clean() empties it.
     */
    private static LruCache<String, Bitmap> mThumbnailCache = new LruCache<String, Bitmap>(CACHE_SIZE) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /**
     * Weak, so a pending task does not keep a discarded view alive.
     */
    private WeakReference<ImageView> mThumbView;
    /**
     * Compared by isThumbnailTaskRunning to decide whether a view's pending task can be kept or
     * must be cancelled.
     */
    private long mThumbId;
    private String mPath;
    private Bitmap mDefaultBitmap;
    private Context mContext;

    public SAGalleryThumbnailTask(Context context, ImageView thumbView, long id,
            String path, Bitmap defaultBitmap) {
        mThumbView = new WeakReference<ImageView>(thumbView);
        mThumbId = id;
        mPath = path;
        mDefaultBitmap = defaultBitmap;
        mContext = context;
    }

    @Override
    protected Bitmap doInBackground(Object... params) {
        Thread.currentThread().setName("THR:SAGalleryThumbnailTask");
        // The parameters must be a Context, a Long and a String in that order, as
        // getThumbnailBitmap passes them; any other order throws ClassCastException.
        return getThumbnail((Context)params[0], (Long)params[1], (String)params[2]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A cancelled task drops its result, so the cache below receives the default bitmap for
        // this path.
        if (isCancelled()) {
            bitmap = null;
        }

        // Caching happens before the view check, so a result is kept even if the view has since
        // been bound to another task. A null result stores the default bitmap, so later calls for
        // this path hit the cache and never retry.
        updateThumbnailtCache(mPath, bitmap);

        if (mThumbView != null && bitmap != null) {
            final ImageView imageView = mThumbView.get();
            final SAGalleryThumbnailTask thumbnailTask = getThumbnailTask(imageView);
            // Only apply the result if the view is still bound to this task
            if (this == thumbnailTask && imageView != null) {
                RoundedBitmapDrawable roundedBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(mContext.getResources(), bitmap);
                if (roundedBitmapDrawable != null) {
                    roundedBitmapDrawable.setCornerRadius(
                            mContext.getResources().getDimension(
                                    R.dimen.transfer_album_item_radius));
                    // The rounded image becomes the background and the placeholder drawable is
                    // cleared so it no longer covers it; this also unbinds the view from the task.
                    imageView.setBackground(roundedBitmapDrawable);
                    imageView.setImageDrawable(null);
                }
            }
        }
    }

    private void updateThumbnailtCache(final String path, Bitmap bitmap) {
        // Only fills a missing entry; an existing entry for the path is never replaced.
        if (mThumbnailCache.get(path) == null) {
            if (bitmap == null) {
                bitmap = mDefaultBitmap;
            }
            mThumbnailCache.put(path, bitmap);
        }
    }

    /**
     * Returns null if the view is null, if its drawable is not a ThumbnailDrawable, or if the weak
     * task reference has been cleared.
     */
    private static SAGalleryThumbnailTask getThumbnailTask(final ImageView thumbnail) {
        SAGalleryThumbnailTask thumbnailTask = null;
        if (thumbnail != null) {
            final Drawable drawable = thumbnail.getDrawable();
            if (drawable instanceof ThumbnailDrawable) {
                final ThumbnailDrawable thumnailDrawable = (ThumbnailDrawable)drawable;
                thumbnailTask = thumnailDrawable.getThumbnailTask();
            }
        }
        return thumbnailTask;
    }

    /**
     * On a cache hit it returns the bitmap at once. On a miss it returns null and loads in the
     * background, and the view is updated later in onPostExecute. A null path returns null without
     * starting a task. It sets a drawable and starts an AsyncTask, so it belongs on the UI thread.
     */
    public static Bitmap getThumbnailBitmap(Context context,
            final ImageView thumbnail, long id, String path, Bitmap defaultBitmap) {
        Bitmap bitmap = null;
        if (path == null) {
            return null;
        }

        bitmap = mThumbnailCache.get(path);
        if (bitmap == null) {
            // If the view already has a task for this same id, no second task is started.
            if (!isThumbnailTaskRunning(getThumbnailTask(thumbnail), id)) {
                final SAGalleryThumbnailTask thumbnailTask =
                        new SAGalleryThumbnailTask(context, thumbnail, id, path, defaultBitmap);
                final ThumbnailDrawable thumbnailDrawable =
                        new ThumbnailDrawable(context.getResources(), defaultBitmap, thumbnailTask);
                // The placeholder binds the view to the new task; onPostExecute checks this
                // binding before applying its result.
                thumbnail.setImageDrawable(thumbnailDrawable);
                // Created on the first cache miss; with its unbounded queue, at most 8 threads run
                // at once and further tasks wait in the queue.
                if (mThreadPool == null) {
                    mThreadPool = new ThreadPoolExecutor(8, 125, 0, TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<Runnable>());
                }
                thumbnailTask.executeOnExecutor(mThreadPool, context, id, path);
            }
            bitmap = null;
        }
        return bitmap;
    }

    // Returns true if a task for the same id is already loading; otherwise cancels the stale task
    private static boolean isThumbnailTaskRunning(final SAGalleryThumbnailTask thumbnailTask, long id) {
        boolean result = false;
        if (thumbnailTask != null) {
            long older_id = thumbnailTask.mThumbId;
            // An id of 0 never counts as a match, so such a task is always cancelled. For example,
            // an old id of 5 and a new id of 7 cancel the old task and return false, so a new task
            // is started.
            if (older_id == 0 || older_id != id) {
                thumbnailTask.cancel(true);
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Placeholder shown while loading; it holds its task weakly so the view can find its task
     * without keeping it alive.
     */
    private static class ThumbnailDrawable extends BitmapDrawable {
        private final WeakReference<SAGalleryThumbnailTask> mThumbnailTask;

        public ThumbnailDrawable(Resources res, Bitmap bitmap,
                SAGalleryThumbnailTask thumbnailTask) {
            super(res, bitmap);
            mThumbnailTask = new WeakReference<SAGalleryThumbnailTask>(thumbnailTask);
        }

        public SAGalleryThumbnailTask getThumbnailTask() {
            return mThumbnailTask.get();
        }
    }

    private static Bitmap getThumbnail(Context context, long id, String path) {
        // The URI is used only for this null check.
        Uri origUri = ContentUris.withAppendedId(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        if (origUri == null) {
            return null;
        }

        Bitmap bitmap;
        // An id of -1 means there is no MediaStore entry, so the file is decoded straight from its
        // path.
        if (id == -1) {
            bitmap = getThumbnailFromLocal(path);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(
                    context.getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, options);
            if (bitmap == null) {
                // This returns early because getThumbnailFromLocal already applies EXIF rotation,
                // so the image is not rotated twice.
                return getThumbnailFromLocal(path);
            }

            int degree = 0;
            // The extension is the text after the last dot; PNG files skip the EXIF read.
            String srcFileFormat = path.substring(path.lastIndexOf(".")+1, path.length());
            if (!"png".equalsIgnoreCase(srcFileFormat)) {
                degree = getExifOrientation(path);
            }
            if (degree != 0) {
                bitmap = rotate(bitmap, degree);
            }
        }

        return bitmap;
    }

    /**
     * Decodes at roughly 256 pixels, then center-crops to 64×64; returns null if any step throws.
     */
    private static Bitmap getThumbnailFromLocal(String path) {
        Bitmap tempB = null, bitmap = null;
        Matrix m = new Matrix();
        try {
            tempB = getSampleSizeBitmap(256,path);
            bitmap = transform(m, tempB, 64, 64);
            // The intermediate bitmap is recycled only when transform returned a different object.
            if (tempB != null && tempB != bitmap) {
                tempB.recycle();
            }
        } catch (Exception e) {
            if (tempB != null) {
                tempB.recycle();
            }
            e.printStackTrace();
        }
        return bitmap;
    }

    public static void clean() {
       mThumbnailCache.evictAll();
    }

    // Scales the source so its shorter side fits the target, then crops the center
    private static Bitmap transform(Matrix scaler, Bitmap source,
            int targetWidth, int targetHeight) {

        // Example: a 200×100 source is not taller than wide, so scale = 64/100 = 0.64, giving
        // 128×64. Then dx1 = 64 and dy1 = 0, so the crop starts at (32, 0) and is 64×64.
        if (source == null) return null;

        float scale;
        if (source.getWidth() < source.getHeight()) {
            scale = targetWidth / (float) source.getWidth();
        } else {
            scale = targetHeight / (float) source.getHeight();
        }
        if (scaler != null) {
            scaler.setScale(scale, scale);
        }

        Bitmap b1;
        if (scaler != null) {
            b1 = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), scaler, true);
        } else {
            b1 = source;
        }

        int dx1 = Math.max(0, b1.getWidth() - targetWidth);
        int dy1 = Math.max(0, b1.getHeight() - targetHeight);

        Bitmap b2 = Bitmap.createBitmap(b1, dx1 / 2, dy1 / 2, targetWidth, targetHeight);
        // Frees the scaled intermediate unless createBitmap handed back the same object.
        if (b1 != null && b1 != b2) {
            b1.recycle();
        }

        return b2;
    }

    /**
     * Rotates about the center; createBitmap fits the rotated bounds, so 90 and 270 degrees swap
     * width and height. On OutOfMemoryError the input is returned unrotated.
     */
    private static Bitmap rotate(Bitmap b, int degrees) {
        if (degrees != 0 && b != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees,
                    (float)b.getWidth()/2,
                    (float)b.getHeight()/2);

            try {
                Bitmap b2 = Bitmap.createBitmap(
                        b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                // The input is recycled only when a new bitmap was made, so the returned bitmap is
                // never a recycled one.
                if (!b.equals(b2)) {
                    b.recycle();
                    b = b2;
                }
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace ();
            }
        }

        return b;
    }

    private static Bitmap getSampleSizeBitmap(int targetWidthHeight, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode reads only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;

        // A target of -1 skips subsampling and decodes at full size.
        if (targetWidthHeight != -1) {
            int w = options.outWidth;
            int h = options.outHeight;

            int candidateW = w / targetWidthHeight;
            int candidateH = h / targetWidthHeight;
            int candidate = Math.max(candidateW, candidateH);

            // Images smaller than the target give 0 here and are decoded at full size.
            if (candidate == 0) {
                candidate = 1;
            }
            // Reduce the sample size if it would shrink a side below the target
            if (candidate > 1) {
                // Example with a 1000×600 image and a target of 256: candidate = max(3, 2) = 3.
                // The width check passes since 1000/3 = 333. The height check fails since 600/3 =
                // 200 < 256, so the sample size drops to 2.
                if ((w > targetWidthHeight) && (w / candidate) < targetWidthHeight) {
                    candidate -= 1;
                }
            }
            if (candidate > 1) {
                if ((h > targetWidthHeight) && (h / candidate) < targetWidthHeight) {
                    candidate -= 1;
                }
            }

            options.inSampleSize = candidate;
        }

        // Can return null if the file cannot be decoded; rotate passes null through.
        Bitmap bm = BitmapFactory.decodeFile(path, options);
        int degree = 0;
        String srcFileFormat = path.substring(path.lastIndexOf(".")+1, path.length());
        if (!"png".equalsIgnoreCase(srcFileFormat)) {
            degree = getExifOrientation(path);
        }
        if (degree != 0) {
            bm = rotate(bm, degree);
        }

        return bm;
    }

    /**
     * Returns 0 if the EXIF cannot be read, the tag is missing, or the orientation is anything
     * other than the three plain rotations; flipped orientations also give 0.
     */
    private static int getExifOrientation(String filepath) {
        int degree = 0;
        ExifInterface exif = null;

        try {
            exif = new ExifInterface(filepath);
        } catch (IOException ex) {
            Log.e(TAG, "getExifOrientation - cannot read exif");
        }

        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch(orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
            }
        }
        return degree;
    }

    /**
     * Shared by all tasks; created on the first cache miss in getThumbnailBitmap.
     */
    private static ThreadPoolExecutor mThreadPool;
}
