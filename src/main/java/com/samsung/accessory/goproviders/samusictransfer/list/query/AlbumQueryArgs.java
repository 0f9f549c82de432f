/*
 * Query arguments for the album list: the albums URI for the given uri version, with id, album,
 * artist and album art columns, no selection, sorted by album name with localized collation.
 */
package com.samsung.accessory.goproviders.samusictransfer.list.query;

import android.provider.MediaStore;

import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;

public class AlbumQueryArgs extends QueryArgs {
    private static final String[] ALBUM_PROJECTION = {
            MediaStore.Audio.Albums._ID,
            MediaStore.Audio.Albums.ALBUM,
            MediaStore.Audio.Albums.ARTIST,
            MediaStore.Audio.Albums.ALBUM_ART,
    };

    public AlbumQueryArgs(int uriVersion) {
        uri = MusicContents.Audio.Albums.getContentUri(uriVersion);
        projection = ALBUM_PROJECTION;
        selection = null;
        selectionArgs = MusicContents.Query.DEFAULT_SELECTION_ARGS;
        orderBy = MediaStore.Audio.Albums.ALBUM + " COLLATE LOCALIZED ";
    }
}
