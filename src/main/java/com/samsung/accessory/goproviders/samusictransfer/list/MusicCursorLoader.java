/*
 * Runs the media query on a loader thread and keeps the last delivered cursor. It closes each
 * cursor it replaces, each one from a cancelled load and each one that arrives after reset. The
 * content observer registered on each loaded cursor marks the loader's content as changed, which
 * reloads at once while started or on the next start. setQueryArgs changes nothing until the next
 * load runs.
 */
package com.samsung.accessory.goproviders.samusictransfer.list;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.accessory.goproviders.samusictransfer.list.query.QueryArgs;

/**
 * Loads a music list's cursor in the background and reloads it when the data behind it changes;
 * the query can be replaced (search) before a forced reload.
 */
public class MusicCursorLoader extends AsyncTaskLoader<Cursor> {
    /**
     * One observer is shared by every loaded cursor; a change in their data reaches the loader
     * through it.
     */
    private final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();
    private Uri mUri;
    private String[] mProjection;
    private String mSelection;
    private String[] mSelectionArgs;
    private String mSortOrder;
    private Cursor mCursor;

    public MusicCursorLoader(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        super(context);
        mUri = uri;
        mProjection = projection;
        mSelection = selection;
        mSelectionArgs = selectionArgs;
        mSortOrder = sortOrder;
    }

    public void setQueryArgs(QueryArgs args) {
        if (args == null) {
            return;
        }
        mUri = args.uri;
        mProjection = args.projection;
        mSelection = args.selection;
        mSelectionArgs = args.selectionArgs;
        mSortOrder = args.orderBy;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = getContext().getContentResolver().query(mUri, mProjection, mSelection, mSelectionArgs, mSortOrder);
        if (cursor != null) {
            // Reading the count makes the cursor fill its window here, off the main thread.
            cursor.getCount();
            cursor.registerContentObserver(mObserver);
        }
        return cursor;
    }

    @Override
    public void deliverResult(Cursor cursor) {
        // After reset no one takes results, so the cursor is closed instead of leaking.
        if (isReset()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        Cursor old = mCursor;
        mCursor = cursor;
        if (isStarted()) {
            super.deliverResult(cursor);
        }
        // The old cursor is closed only after the new one is handed over, so the list never holds
        // a closed cursor. Re-delivering the same cursor from onStartLoading leaves it open.
        if (old != null && old != cursor && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (mCursor != null) {
            deliverResult(mCursor);
        }
        // Reloads when data changed while stopped, or when nothing has been loaded yet.
        if (takeContentChanged() || mCursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor cursor) {
        // A cancelled load's cursor never reaches deliverResult, so it must be closed here.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
    }
}
