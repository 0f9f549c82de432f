/*
 * Maps the numeric list types used by the music lists to the matching track list type and to
 * string resources for titles. The track types keep the group type's low part: 65539 becomes
 * 1048579, 3 above 1048576 as 65539 is 3 above 65536. Special playlist ids from -11 to -16 map to
 * their display names.
 */
package com.samsung.accessory.goproviders.samusictransfer.utils;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

public final class ListUtils
{
    private static final String TAG = ListUtils.class.getSimpleName();

    private ListUtils() {
    }

    /**
     * Only the artist, album, folder and playlist types, plus 1048580 itself, are accepted;
     * anything else throws IllegalArgumentException.
     */
    public static int getMatchedTrackListType(int requestedListType) {

        int matchedListType;

        switch(requestedListType) {
            case 65539:     // artists
                matchedListType = 1048579;
                break;

            case 65538:     // albums
                matchedListType = 1048578;
                break;

            case 65543:     // folders
                matchedListType = 1048583;
                break;

            case 65540:     // playlists
            // 1048580 is accepted as input and returned unchanged.
            case 1048580:
                matchedListType = 1048580;
                break;

            default:
                throw new IllegalArgumentException("wrong listType: " + requestedListType);
        }

        return matchedListType;
    }

    /**
     * Any type not listed, including track list types other than 1048580, falls back to the tracks
     * label.
     */
    public static int getListTypeTextResId(int listType) {

        int textId;

        switch(listType) {
            case 65538:
                textId = R.string.albums;
                break;

            case 65539:
                textId = R.string.artists;
                break;

            case 65543:
                textId = R.string.folders;
                break;

            case 65540:
                textId = R.string.playlists;
                break;

            case 1048580:
                textId = R.string.recently_added;
                break;

            default:
                textId = R.string.tracks;
                break;
        }

        iLog.d(TAG,"getListTypeTextResId() - listType: " + listType + " listType text resId: " + textId);

        return textId;
    }

    public static int getListItemTextResId(long listItemId) {

        int textId;

        // The long is cast to int before the switch, so only its low 32 bits count; 4294967285
        // also casts to -11 and yields favorites.
        switch ((int)listItemId) {
            case -11:
                textId = R.string.favorites;
                break;

            case -12:
                textId = R.string.most_played;
                break;

            case -13:
                textId = R.string.recently_played;
                break;

            case -14:
                textId = R.string.recently_added;
                break;

            case -15:
                textId = R.string.playlist_default;
                break;

            case -16:
                textId = R.string.my_playlist;
                break;

            default:
                textId = R.string.unknown;
                break;

        }

        iLog.d(TAG,"getListItemTextResId() - listItemId: " + listItemId + " listItem text resId: " + textId);

        return textId;
    }
}
