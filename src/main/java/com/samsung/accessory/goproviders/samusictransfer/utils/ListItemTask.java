package com.samsung.accessory.goproviders.samusictransfer.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

/**
 * Fills one list row in the background: the subclass queries by the row's item id, reads the
 * result off the main thread, and applies it to the row's view on the main thread.
 */
public abstract class ListItemTask<R extends ListItemTask.TaskResult> extends AsyncTask<Long, Void, R> {
    /** What a row task found: the album whose art the row shows, and that art. */
    public static class TaskResult {
        public long mAlbumId = -1;
        public Bitmap mBitmap;
    }

    private final Context mContext;
    private final View mItemView;

    public ListItemTask(Context context, View itemView) {
        mContext = context;
        mItemView = itemView;
    }

    protected Context getContext() {
        return mContext;
    }

    protected View getItemView() {
        return mItemView;
    }

    protected abstract Cursor onSetQueryCursor(long listItemId);

    protected abstract R processTask(Cursor cursor);

    protected abstract void handleTaskResult(R result);

    @Override
    protected R doInBackground(Long... ids) {
        if (ids == null || ids.length == 0 || ids[0] == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = onSetQueryCursor(ids[0]);
            return processTask(cursor);
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onPostExecute(R result) {
        if (result != null) {
            handleTaskResult(result);
        }
    }
}
