/*
 * Query arguments for the playlist list, returning id and name from the external playlists URI in
 * the default playlist sort order. The selection excludes two playlists by exact name: "Reorder
 * playlist" and whatever name the caller passes as favoriteListName.
 */
package com.samsung.accessory.goproviders.samusictransfer.list.query;

import android.provider.MediaStore;

public class PlaylistQueryArgs extends QueryArgs {
    public static final String[] PLAYLIST_PROJECTION = {
            MediaStore.Audio.Playlists._ID,
            MediaStore.Audio.Playlists.NAME,
    };

    public PlaylistQueryArgs(String favoriteListName) {
        uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        projection = PLAYLIST_PROJECTION;
        selection = MediaStore.Audio.Playlists.NAME + "!= ? AND "
                + MediaStore.Audio.Playlists.NAME + "!= ?";
        selectionArgs = new String[]{
                "Reorder playlist",
                favoriteListName
        };
        orderBy = MediaStore.Audio.Playlists.DEFAULT_SORT_ORDER;
    }
}
