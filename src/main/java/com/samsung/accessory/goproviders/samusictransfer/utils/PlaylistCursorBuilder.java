/*
 * Builds a cursor that lists extra playlist rows ahead of an existing playlist cursor, and maps
 * fixed negative playlist ids to their display titles. Callers queue rows with add() and then call
 * build(), which copies the queued rows into an in-memory cursor. That cursor is put in front of
 * the original cursor in a merged cursor. Rows added after build() are not in the cursor it
 * returned.
 */
package com.samsung.accessory.goproviders.samusictransfer.utils;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.list.query.PlaylistQueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

import java.util.ArrayList;
import java.util.List;

public class PlaylistCursorBuilder {

    private final Context mContext;
    private final Cursor  mOriginalCursor;
    /**
     * Rows in the order they were added. build() reads this list as it is at the time of the call.
     */
    private final List<PlaylistInfo> mInfoList = new ArrayList<PlaylistInfo>();

    public PlaylistCursorBuilder(Fragment fragment, Cursor cursor) {
        mContext        = fragment.getActivity().getApplicationContext();
        mOriginalCursor = cursor;
    }

    public void add(long id) {
        // A row added without a title gets the "@" placeholder as its title.
        mInfoList.add(new PlaylistInfo(id, "@"));
    }

    public void add(long id, String title) {
        mInfoList.add(new PlaylistInfo(id, title));
    }

    /**
     * The columns come from the playlist query projection for the current favourites name. Each
     * queued row is filled to that width, so the added rows line up with the original cursor's
     * columns.
     */
    public Cursor build() {
        String[] projection = new PlaylistQueryArgs(MusicContents.getFavoriteListName(mContext)).projection;
        MatrixCursor tempCursor = new MatrixCursor(projection);
        for (PlaylistInfo info : mInfoList) {
            tempCursor.addRow(makeRowValues(info));
        }

        // The built rows come first, so they show before every row of the original cursor.
        return new MergeCursor(new Cursor[]{tempCursor, mOriginalCursor});
    }

    /**
     * Puts the id and title first and then one "@" for each remaining projection column. For
     * example, a six-column projection gives id, title and four "@" values.
     */
    private List<Object> makeRowValues(PlaylistInfo info) {
        List<Object> contentValues = new ArrayList<Object>();
        contentValues.add(info.id);
        contentValues.add(info.title);
        int len = new PlaylistQueryArgs(MusicContents.getFavoriteListName(mContext)).projection.length - 2;
        for (int i = 0; i < len; i++) {
            contentValues.add("@");
        }
        return contentValues;
    }

    private static final class PlaylistInfo {
        private long id;
        private String title;

        private PlaylistInfo(long id, String title) {
            this.id = id;
            this.title = title;
        }
    }

    /**
     * The id is cast to int before the switch. Only -11 to -14 have their own titles, and any
     * other id falls back to the unknown string. For example, -12 resolves to the most-played
     * title.
     */
    public static final String getDefaultPlaylistTitle(Context context, final long listItemId) {
        int strId = 0;
        switch ((int) listItemId) {
        case -11:
            strId = R.string.favorites;
            break;
        case -12:
            strId = R.string.most_played;
            break;
        case -13:
            strId = R.string.recently_played;
            break;
        case -14:
            strId = R.string.recently_added;
            break;
        default:
            strId = R.string.unknown;
            break;
        }

        iLog.d(PlaylistCursorBuilder.class.getSimpleName(), "getDefaultPlaylistTitle() - listItemId: " + listItemId + " listItem text resId: " + strId);
        return context.getString(strId);
    }
}
