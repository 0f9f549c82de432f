package com.samsung.accessory.goproviders.samusictransfer.list.query;

import android.content.Context;

/**
 * Counts the tracks of a playlist that the watch cannot play: the playlist's track query with the
 * supported-format filter turned around, giving one row with the count.
 */
public class PlaylistTrackPreviewQueryArgs extends PlaylistTrackQueryArgs {
    public PlaylistTrackPreviewQueryArgs(Context context, long playlistId, boolean isSamsungDevice) {
        super(context, playlistId, isSamsungDevice);
        if (selection != null) {
            selection = selection.replace(" IN (?,?,?,?,?) ", " NOT IN (?,?,?,?,?) ");
        }
        projection = new String[] {"count(*)"};
        orderBy = null;
    }
}
