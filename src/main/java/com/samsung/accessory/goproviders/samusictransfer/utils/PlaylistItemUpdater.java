/*
 * Fills in the track count and thumbnail for playlist rows in a list without doing the media query
 * on the main thread. update() binds a row holder to a playlist id and shows cached or default
 * values at once. It then posts a load to a worker thread that is created the first time it is
 * needed. The worker queries the playlist's tracks, caches the count and the album id, and posts
 * the result to a main-thread handler. That handler applies the result only if the holder is still
 * bound to the same id. The worker quits after 500 ms with no new loads, and the next update()
 * starts a new one. Locking on the updater guards creating and clearing the worker handler.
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
import android.view.View;

import java.util.WeakHashMap;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.list.adapter.PlaylistAdapter;
import com.samsung.accessory.goproviders.samusictransfer.list.query.PlaylistTrackQueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.list.query.QueryArgs;

public class PlaylistItemUpdater {
    /**
     * Holds up to 1000 playlists keyed by playlist id, and evicts the least recently used one
     * first.
     */
    private final LruCache<Long, PlaylistItemInfo> mCache = new LruCache<Long, PlaylistItemInfo>(1000);
    private final Context mContext;
    private final boolean mIsSamsungDevice;
    private final Bitmap mDefaultAlbumArt;
    /**
     * Drops a result whose holder has been rebound since the load was queued. For example, if the
     * load for id 5 finishes after the holder was reused for id 7, the bound id 7 does not match 5
     * and the UI is left alone.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            PlaylistItemInfo holder = (PlaylistItemInfo) msg.obj;
            Long boundId = mBoundIds.get(holder.viewHolder);
            // The Long is unboxed here, so the ids are compared by value, not by reference.
            if (boundId != null && boundId == holder.id) {
                updateUi(holder);
            }
        }
    };

    /**
     * Playlist id each row is currently bound to; only touched on the main thread.
     */
    private final WeakHashMap<PlaylistAdapter.ViewHolder, Long> mBoundIds = new WeakHashMap<PlaylistAdapter.ViewHolder, Long>();

    private WorkerHandler mWorkerHandler;

    /**
     * A thumbnail id of -1 means no album, so the default art is used. A new entry shows a count
     * of 0 until its load finishes.
     */
    private static class PlaylistItemInfo {
        private PlaylistAdapter.ViewHolder viewHolder;
        private long id = -1;
        private long thumbnailId = -1;
        private int trackCount = 0;
    }

    public PlaylistItemUpdater(Context context, boolean isSamsungDevice) {
        mContext = context;
        mIsSamsungDevice = isSamsungDevice;
        mDefaultAlbumArt = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.music_transfer_default_album_image);
    }

    /**
     * Sets the plural track-count text. For the image it uses the default art when there is no
     * album id, and otherwise loads the album art through ArtWorkTask. A null bitmap leaves the
     * current image as it was.
     */
    private void updateUi(PlaylistItemInfo playListItem) {
        if (playListItem.viewHolder != null) {
            if (playListItem.viewHolder.textView2 != null) {
                playListItem.viewHolder.textView2.setVisibility(View.VISIBLE);
                playListItem.viewHolder.textView2.setText(String.valueOf(mContext.getResources().getQuantityString(R.plurals.NNNtrack, playListItem.trackCount, playListItem.trackCount)));
            }

            if (playListItem.viewHolder.thumbnailView != null) {
                Bitmap bitmap;
                if (playListItem.thumbnailId == -1) {
                    bitmap = mDefaultAlbumArt;
                } else {
                    bitmap = ArtWorkTask.getAlbumArtBitmap(mContext, playListItem.viewHolder.thumbnailView, playListItem.thumbnailId, mDefaultAlbumArt);
                }

                if (bitmap != null) {
                    playListItem.viewHolder.thumbnailView.setImageBitmap(bitmap);
                }
            }
        }
    }

    public void update(PlaylistAdapter.ViewHolder holder, long listItemId) {
        // On a cache hit, the cached entry itself is changed below to point at this holder and
        // this id.
        PlaylistItemInfo listItem = mCache.get(listItemId);

        if (listItem == null) {
            listItem = new PlaylistItemInfo();
        }

        listItem.id = listItemId;
        listItem.viewHolder = holder;
        // The binding is recorded before any load is posted, so the main-thread check can later
        // reject results for ids this holder no longer shows.
        mBoundIds.put(holder, listItemId);
        updateUi(listItem);

        // This lock is shared with the quit handling. A worker that has just quit sets the handler
        // to null, so this code starts a new thread rather than posting to a thread that has
        // ended.
        synchronized (this) {
        // start thread
        if (mWorkerHandler == null) {
            HandlerThread workerThread = new HandlerThread("PlaylistItemThread");
            workerThread.start();
            mWorkerHandler = new WorkerHandler(workerThread);
        }

        Message workerMsg = mWorkerHandler.obtainMessage();
        workerMsg.what = WorkerHandler.MSG_DATA_LOAD;
        workerMsg.obj = listItem;
        // Putting the load at the front of the queue makes the rows bound most recently load
        // first.
        mWorkerHandler.sendMessageAtFrontOfQueue(workerMsg);
        }
    }

    private class WorkerHandler extends Handler {
        private static final int MSG_DATA_LOAD = 1;
        private static final int MSG_QUIT = 2;
        private HandlerThread mWorkerThread;

        public WorkerHandler(HandlerThread worker) {
            super(worker.getLooper());
            mWorkerThread = worker;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_DATA_LOAD: {
                PlaylistItemInfo resultListItem = null;
                PlaylistItemInfo listItem = (PlaylistItemInfo) msg.obj;
                long listItemId = listItem.id;
                QueryArgs args = new PlaylistTrackQueryArgs(mContext, listItemId, mIsSamsungDevice);
                Cursor cursor = null;

                try {
                    // Only the album id column is requested. The row count gives the track count,
                    // and the first row in query order gives the thumbnail album.
                    cursor = mContext.getContentResolver().query(args.uri, new String[] { MediaStore.Audio.Media.ALBUM_ID }, args.selection, args.selectionArgs, args.orderBy);
                    if (cursor != null && cursor.moveToFirst()) {
                        resultListItem = new PlaylistItemInfo();
                        resultListItem.viewHolder = listItem.viewHolder;
                        resultListItem.id = listItemId;
                        resultListItem.trackCount = cursor.getCount();
                        resultListItem.thumbnailId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                        mCache.put(listItemId, resultListItem);
                    } else {
                        // When the result is empty or null, the cache entry is removed and nothing
                        // is posted, so the row keeps what update() last showed.
                        mCache.remove(listItemId);
                    }

                    if (resultListItem != null) {
                        Message uiMsg = mUiHandler.obtainMessage();
                        uiMsg.obj = resultListItem;
                        mUiHandler.sendMessage(uiMsg);
                    }
                    // Each load that finishes pushes the idle quit back to 500 ms after it.
                    removeMessages(MSG_QUIT);
                    sendEmptyMessageDelayed(MSG_QUIT, 500);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
                break;

            case MSG_QUIT: {
                synchronized (PlaylistItemUpdater.this) {
                    // If another quit message is pending, a newer load has re-armed the timer, so
                    // the thread stays alive until that later quit runs.
                    if (!hasMessages(msg.what)) {
                        mWorkerThread.quitSafely();
                        mWorkerHandler = null;
                    }
                }
            }
                break;
            }
        }
    }
}
