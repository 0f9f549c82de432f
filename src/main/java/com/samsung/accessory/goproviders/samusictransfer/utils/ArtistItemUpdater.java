/*
 * Fills artist rows with data from a per-artist track query run on a worker thread, which is
 * started on first use. update records which artist each holder now shows, paints any cached album
 * and count at once, and queues a load at the front of the worker's queue. The worker caches
 * results in a 1000-entry LRU and posts them to the main thread. There, updateUi drops any result
 * whose holder has since been bound to another artist.
 */
package com.samsung.accessory.goproviders.samusictransfer.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.LruCache;

import java.util.WeakHashMap;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.list.adapter.ListCursorAdapter;
import com.samsung.accessory.goproviders.samusictransfer.list.query.ArtistTrackQueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.list.query.QueryArgs;

/**
 * Fills in an artist row: its album count with the number of its playable tracks, and the art of
 * its first album. Cached values show at once; a background query refreshes them.
 */
public class ArtistItemUpdater {
    private static final String SEPARATOR = "   ";
    /**
     * Keyed by artist id; it holds the last successful query result for each artist.
     */
    private final LruCache<Long, ArtistItemInfo> mCache = new LruCache<Long, ArtistItemInfo>(1000);
    /**
     * Weak keys let recycled holders be collected. The value is the artist each holder was last
     * bound to, which is checked before painting.
     */
    private final WeakHashMap<ListCursorAdapter.ViewHolder, Long> mBoundIds = new WeakHashMap<ListCursorAdapter.ViewHolder, Long>();
    private final Context mContext;
    private final Bitmap mDefaultAlbumArt;
    private HandlerThread mWorkerThread;
    private Handler mWorkerHandler;

    private final Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            updateUi((ArtistItemInfo) msg.obj);
        }
    };

    private static class ArtistItemInfo {
        ListCursorAdapter.ViewHolder viewHolder;
        long id = -1;
        CharSequence albumText;
        long albumId = -1;
        int trackCount;
    }

    public ArtistItemUpdater(Context context) {
        mContext = context;
        mDefaultAlbumArt = BitmapFactory.decodeResource(context.getResources(), R.drawable.music_transfer_default_album_image);
    }

    public void update(ListCursorAdapter.ViewHolder holder, long artistId, CharSequence albumText) {
        ArtistItemInfo cached = mCache.get(artistId);
        // Only the album id and the count come from the cache; the holder and the text come from
        // this call.
        ArtistItemInfo info = new ArtistItemInfo();
        if (cached != null) {
            info.albumId = cached.albumId;
            info.trackCount = cached.trackCount;
        }
        info.id = artistId;
        info.viewHolder = holder;
        mBoundIds.put(holder, artistId);
        info.albumText = albumText;
        // albumId stays -1 until a query has succeeded, so an uncached artist is painted only when
        // its load returns.
        if (info.albumId != -1) {
            updateUi(info);
        }
        if (mWorkerHandler == null) {
            mWorkerThread = new HandlerThread("ArtistItemThread");
            mWorkerThread.start();
            mWorkerHandler = new Handler(mWorkerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    load((ArtistItemInfo) msg.obj);
                }
            };
        }
        // Front of the queue means the most recently bound row is queried first. While scrolling
        // fast, the rows now on screen load before rows already scrolled past.
        mWorkerHandler.sendMessageAtFrontOfQueue(mWorkerHandler.obtainMessage(0, info));
    }

    private void load(ArtistItemInfo info) {
        QueryArgs args = new ArtistTrackQueryArgs(String.valueOf(info.id));
        try (Cursor cursor = mContext.getContentResolver().query(args.uri,
                new String[] {MediaStore.Audio.Media.ALBUM_ID}, args.selection, args.selectionArgs, args.orderBy)) {
            if (cursor != null && cursor.moveToFirst()) {
                // The count is the number of playable tracks found for the artist. The album is
                // the one on the first row in the query's order.
                info.trackCount = cursor.getCount();
                info.albumId = cursor.getLong(0);
                mCache.put(info.id, info);
                // Views may be touched only on the main thread, so the result is posted there.
                mUiHandler.sendMessage(mUiHandler.obtainMessage(0, info));
            } else {
                // When there are no rows or the query fails, the cache entry is dropped so a later
                // bind does not paint stale data.
                mCache.remove(info.id);
            }
        } catch (RuntimeException e) {
            mCache.remove(info.id);
        }
    }

    private void updateUi(ArtistItemInfo info) {
        ListCursorAdapter.ViewHolder holder = info.viewHolder;
        if (holder == null) {
            return;
        }
        Long boundId = mBoundIds.get(holder);
        // Skips results for a holder that was bound to a different artist after this load was
        // queued.
        if (boundId == null || boundId != info.id) {
            return;
        }
        if (holder.textView2 != null && info.albumText != null) {
            // Shows the album text, three spaces, then the NNNtrack plural for the track count.
            holder.textView2.setText(new StringBuilder(info.albumText).append(SEPARATOR).append(
                    mContext.getResources().getQuantityString(R.plurals.NNNtrack, info.trackCount, info.trackCount)));
        }
        if (holder.thumbnailView != null) {
            // Without a known album the default art is shown. Otherwise ArtWorkTask supplies the
            // bitmap, and a null result leaves the current image in place.
            Bitmap bitmap = info.albumId == -1 ? mDefaultAlbumArt
                    : ArtWorkTask.getAlbumArtBitmap(mContext, holder.thumbnailView, info.albumId, mDefaultAlbumArt);
            if (bitmap != null) {
                holder.thumbnailView.setImageBitmap(bitmap);
            }
        }
    }
}
