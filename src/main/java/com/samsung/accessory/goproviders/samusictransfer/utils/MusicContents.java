package com.samsung.accessory.goproviders.samusictransfer.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.samsung.accessory.goproviders.R;

import java.util.Arrays;
import java.util.Locale;

/**
 * Where music transfer reads the phone's music (the media store's audio tables) and keeps the
 * tracks chosen for the watch (MusicTransferProvider), and the formats the watch can play.
 */
public final class MusicContents {
    public static final String MUSIC_TRANSFER_AUTHORITY = "com.samsung.android.GearP.musictransfer";

    private MusicContents() {
    }

    /** The tracks chosen for sending, kept by MusicTransferProvider. */
    public static final class MusicTransfer {
        public static final Uri CONTENT_URI = Uri.parse("content://" + MUSIC_TRANSFER_AUTHORITY + "/music_transfer");
    }

    public static final class Audio {
        public static final class Tracks {
            public static final Uri CONTENT_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }

        public static final class Albums {
            public static Uri getContentUri(int uriVersion) {
                return MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
            }
        }

        public static final class Artists {
            public static Uri getContentUri(int uriVersion) {
                return MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
            }
        }

        /** Folders are the audio files' buckets. */
        public static final class Folders {
            public static final String CONVERTED_BUCKET_DISPLAY_NAME = MediaStore.Audio.AudioColumns.BUCKET_DISPLAY_NAME;

            public static Uri getContentUri(int uriVersion) {
                return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
        }

        public static final class Playlists {
            public static final Uri CONTENT_URI = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

            public static final class Members {
                public static Uri getContentUri(long playlistId) {
                    return MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
                }
            }
        }
    }

    public static final class Query {
        /** The list queries without a selection take no arguments. */
        public static final String[] DEFAULT_SELECTION_ARGS = null;
    }

    /** The file extensions the watch plays, as arguments of the "extension IN (?,?,?,?,?)" selection. */
    public static final class FileFormat {
        public static final String[] SUPPORT_SELECTION_ARGS = {"mp3", "m4a", "aac", "ogg", "wma"};

        public static boolean isSupportFormat(Cursor cursor) {
            int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            if (index < 0) {
                return true;
            }
            String data = cursor.getString(index);
            if (data == null || data.lastIndexOf('.') < 0) {
                return false;
            }
            String extension = data.substring(data.lastIndexOf('.') + 1).toLowerCase(Locale.US);
            return Arrays.asList(SUPPORT_SELECTION_ARGS).contains(extension);
        }
    }

    public static Uri getMediaContentUri() {
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    /** The version of the media store's URIs; this one has a single version. */
    public static int getMediaUriVersion(Context context) {
        return 1;
    }

    /** The track id column: real playlists (ids 0 and up) list members by "audio_id". */
    public static String getMatchedAudioCol(String playlistId) {
        try {
            return Long.parseLong(playlistId) >= 0 ? MediaStore.Audio.Playlists.Members.AUDIO_ID
                    : MediaStore.Audio.Media._ID;
        } catch (NumberFormatException e) {
            return MediaStore.Audio.Media._ID;
        }
    }

    public static String getFavoriteListName(Context context) {
        return context.getString(R.string.favorites);
    }

    /** The id of the favorites playlist, -1 when the phone has none. */
    public static long getFavoriteListId(Context context) {
        try (Cursor cursor = context.getContentResolver().query(Audio.Playlists.CONTENT_URI,
                new String[] {MediaStore.Audio.Playlists._ID}, MediaStore.Audio.Playlists.NAME + "=?",
                new String[] {getFavoriteListName(context)}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            // no playlists
        }
        return -1;
    }
}
