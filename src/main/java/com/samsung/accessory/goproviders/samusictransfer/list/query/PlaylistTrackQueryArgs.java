/*
 * Builds the track query for one playlist id, starting from the base track query and overriding
 * fields case by case. Id -11 reads the favorites playlist's members, ids -12 to -14 add a row
 * limit to the base tracks URI, and any positive id reads that playlist's members. Every handled
 * case ends with the same supported-extension filter. Other ids return early and leave the base
 * query unchanged.
 */
package com.samsung.accessory.goproviders.samusictransfer.list.query;

import android.content.Context;
import android.provider.MediaStore;

import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;

public class PlaylistTrackQueryArgs extends TrackQueryArgs {
    private static final String[] PLAYLIST_FAVORITE_PROJECTION = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DURATION,
            "audio_id",
            "case when( lower(replace(_data, rtrim(_data, replace(_data, '.', '' ) ), ''))  IN ('mp3','m4a','aac','ogg','wma')) then 1 else 0 end AS is_support_format"
    };

    private static final String[] PLAYLIST_TRACK_PROJECTION = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DURATION,
            "audio_id",
            "case when( lower(replace(_data, rtrim(_data, replace(_data, '.', '' ) ), ''))  IN ('mp3','m4a','aac','ogg','wma')) then 1 else 0 end AS is_support_format"
    };

    /**
     * On a Samsung device the most played and recently played cases also require recordingtype=-1;
     * recently added builds its own selection instead.
     */
    public PlaylistTrackQueryArgs(final Context context, final long id, boolean isSamsungDevice) {
        String defaultSelection;
        if (isSamsungDevice) {
            defaultSelection = DEFAULT_SELECTION + " AND recordingtype=-1";
        } else {
            defaultSelection = DEFAULT_SELECTION;
        }

        if (id == -11L) {
            // Favorites
            if (MusicContents.getFavoriteListId(context) < 0) {
                // A negative favorites id returns early, so the object keeps the base
                // TrackQueryArgs values without the extension filter.
                return;
            }
            uri = MusicContents.Audio.Playlists.Members.getContentUri(MusicContents.getFavoriteListId(context));
            projection = PLAYLIST_FAVORITE_PROJECTION;
            selection = "title != ''";
            orderBy = "play_order";
        } else if (id == -12L) {
            // Most played
            uri = uri.buildUpon()
                    .appendQueryParameter("limit", String.valueOf(100))
                    .build();
            // limit=100 is added as a query parameter to the base tracks URI; only rows with a
            // non-zero most_played value qualify.
            selection = defaultSelection + " AND most_played != 0";
            orderBy = "most_played DESC, title COLLATE LOCALIZED";
        } else if (id == -13L) {
            // Recently played
            uri = uri.buildUpon()
                    .appendQueryParameter("limit", String.valueOf(100))
                    .build();
            selection = defaultSelection + " AND recently_played != 0";
            orderBy = "recently_played DESC";
        } else if (id == -14L) {
            // Recently added
            uri = uri.buildUpon()
                    .appendQueryParameter("limit", "900")
                    .build();
            // Recently added uses a limit of 900 and starts from DEFAULT_SELECTION, so the
            // recordingtype condition never applies here. On a Samsung device it also excludes
            // rows where recently_added_remove_flag is 1.
            selection = DEFAULT_SELECTION;
            if (isSamsungDevice) {
                selection += " AND recently_added_remove_flag != 1";
            }
            orderBy = MediaStore.Audio.Media.DATE_ADDED + " DESC";
        } else if (id > 0) {
            // Any positive id is read as a real playlist from its members URI, in play order.
            uri = MusicContents.Audio.Playlists.Members.getContentUri(id);
            projection = PLAYLIST_TRACK_PROJECTION;
            selection = "title != ''";
            orderBy = "play_order";
        } else {
            // Zero and any negative id other than -11 to -14 end here, keeping the base query
            // untouched.
            return;
        }

        // Keeps only files whose extension is one of the supported formats
        selection += " AND title != '' AND is_music=1 AND "
                + " lower(replace(_data, rtrim(_data, replace(_data, '.', '' ) ), '')) "
                + " IN (?,?,?,?,?) ";
        // Every case that reaches this point gets the extension test appended, and these args fill
        // its five placeholders.
        selectionArgs = MusicContents.FileFormat.SUPPORT_SELECTION_ARGS;
    }
}
