/*
 * Query arguments for the artist list from the artists URI for the given uri version, with no
 * selection and sorted by artist name with localized collation. The projection depends on
 * isSamsungDevice, while every other field is the same for both kinds of device.
 */
package com.samsung.accessory.goproviders.samusictransfer.list.query;

import android.provider.MediaStore;

import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;

public class ArtistQueryArgs extends QueryArgs {
    /**
     * Identical to ARTIST_PROJECTION except for the extra album_id column, which is requested only
     * when isSamsungDevice is true.
     */
    private static final String[] ARTIST_PROJECTION_SAMSUNG = {
            MediaStore.Audio.Artists._ID,
            MediaStore.Audio.Artists.ARTIST,
            MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
            MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
            "album_id"
    };
    private static final String[] ARTIST_PROJECTION = {
            MediaStore.Audio.Artists._ID,
            MediaStore.Audio.Artists.ARTIST,
            MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
            MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
    };

    public ArtistQueryArgs(boolean isSamsungDevice, int uriVersion) {
        uri = MusicContents.Audio.Artists.getContentUri(uriVersion);
        projection = isSamsungDevice ? ARTIST_PROJECTION_SAMSUNG : ARTIST_PROJECTION;
        selection = null;
        selectionArgs = MusicContents.Query.DEFAULT_SELECTION_ARGS;
        orderBy = MediaStore.Audio.Artists.ARTIST + " COLLATE LOCALIZED ";
    }
}
