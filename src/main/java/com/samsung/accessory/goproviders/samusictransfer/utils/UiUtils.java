/*
 * Static helpers for the music transfer screens. They cover localized unknown text, opening a
 * MediaStore track in a player, duration strings, conversion of Long lists to arrays, the cached
 * connected watch name, and playlist names. Built-in playlists use negative ids and are named from
 * string resources, while other ids are looked up in the playlists provider. makeTimeString reuses
 * one static builder, formatter and argument array on every call. getGearName reads the device
 * type once and caches the result in static fields.
 */
package com.samsung.accessory.goproviders.samusictransfer.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;
import com.samsung.android.hostmanager.provider.Settings;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class UiUtils {

    private static final String FREE_SPACE_VALUE = "free_space_value";
    private static final String SUPPORT_FREE_SPACE = "support_free_space";
    private static final String TAG = UiUtils.class.getSimpleName();
    /**
     * Stays null if the stored device type matches no branch in getGearName.
     */
    private static String mGearName;
    /**
     * Once set to true, getGearName returns the cached value without reading settings again.
     */
    private static boolean mIsLoadGearName = false;
    private static final StringBuilder sFormatBuilder = new StringBuilder();
    private static final Formatter sFormatter = new Formatter(sFormatBuilder);
    private static final Object[] sTimeArgs = new Object[5];

    public static String transUnknownString(Context context, String str) {
        // Both null and the literal "<unknown>" become the localized unknown string in angle
        // brackets.
        if (str == null || "<unknown>".equals(str)) {
            return "<" + context.getResources().getString(R.string.unknown) + ">";
        }

        return str;
    }

    public static void playSoundPlayer(Context context, long id) {
        Uri uri = ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        iLog.d(TAG, "openFiles - URI:" + uri + ", id:" + id);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "audio/*");
        // NEW_TASK allows starting from a non-activity context, and the read grant lets the
        // receiving player open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        context.startActivity(intent);
    }

    /**
     * Picks the short format under one hour; the format resource chooses which positional
     * arguments to print.
     */
    public static String makeTimeString(Context context, long secs) {
        String durationformat = context
                .getString(secs < 3600 ? R.string.duration_format_short
                        : R.string.duration_format_long);

        // The shared builder is cleared because the Formatter appends to it.
        sFormatBuilder.setLength(0);

        // For 3725 secs the arguments are 1 hour, 62 total minutes, 2 minutes past the hour, 3725
        // total seconds and 5 seconds past the minute.
        sTimeArgs[0] = secs / 3600;
        sTimeArgs[1] = secs / 60;
        sTimeArgs[2] = (secs / 60) % 60;
        sTimeArgs[3] = secs;
        sTimeArgs[4] = secs % 60;

        return sFormatter.format(Locale.getDefault(), durationformat, sTimeArgs).toString();
    }

    public static long convertToMB(long size) {
         // Integer division truncates, so 1572864 bytes gives 1.
         return (size / 1024) / 1024;
     }

    public static long[] convertListToArray(List<Long> itemIdsList) {
        final int size = itemIdsList.size();
        long[] itemIdsArray = new long[size];
        for (int i = 0; i < size; i++) {
            // Unboxing throws NullPointerException if an element is null; toArray below behaves
            // the same.
            itemIdsArray[i] = itemIdsList.get(i);
        }
        return itemIdsArray;
    }

    public static long[] toArray(List<Long> values) {
        long[] result = new long[values.size()];
        int i = 0;
        for (long value : values) {
            result[i++] = value;
        }
        return result;
    }

    public static int[] toIntArray(List<Long> values) {
        int[] result = new int[values.size()];
        int i = 0;
        for (long value : values) {
            // The cast keeps only the low 32 bits of each value.
            result[i++] = (int) value;
        }
        return result;
    }

    public static String getGearName(Context context) {
        if (mIsLoadGearName)
            return mGearName;

        // Defaults to "" when the setting is absent, and "" matches no branch.
        String device_type = Settings.System.getString(context, "last_connnected_device_type", "");
        iLog.d(TAG, "getGearName isLoadGearName: " + mIsLoadGearName + ", GearName: " + mGearName + ", device_type: " + device_type);

        // Several device type strings map to one GearName constant; Gear S2 is the only value
        // mapped to itself.
        if ("Galileo".equals(device_type) || "Gear S4".equals(device_type) || "Galaxy Watch".equals(device_type)) {
            mGearName = GearName.GEARS4;
        } else if ("Gear POP".equals(device_type) || "Gear Sport".equals(device_type)
                    || "Galaxy Watch Active".equals(device_type) || "Galaxy Pulse".equals(device_type)) {
            mGearName = GearName.GEARSPORT;
        } else if ("Gear C".equals(device_type) || "Gear S3".equals(device_type)) {
            mGearName = GearName.GEARS3;
        } else if ("Gear S2".equals(device_type)) {
            mGearName = GearName.GEARS2;
        }

        mIsLoadGearName = true;

        return mGearName;
    }

    public static boolean isWatchString(String str) {
        boolean ret = false;

        if (str == null) {
            return ret;
        }

        // GEARS2 is not listed, so "Gear S2" returns false.
        switch(str) {
            case GearName.GEARS4:
            case GearName.GEARS3:
            case GearName.GEARSPORT:
            {
                ret = true;
                break;
            }
        }

        return ret;
    }

    public static String[] getPlaylistNames(Context context, long[] playlistIds) {
        iLog.d(TAG, "getPlaylistNames -  playlistIds size:" + playlistIds.length);
        int index = 0;
        String[] playlistNames= new String[playlistIds.length];

        for(long playlistId : playlistIds) {
            // Ids below -10 are built-in lists named through ListUtils resources; other ids are
            // queried and may yield null when no row exists.
            if (playlistId < -10L) {
                playlistNames[index++] = context.getResources().getString(ListUtils.getListItemTextResId(playlistId));
            } else {
                playlistNames[index++] = getPlaylistName(context, playlistId);
            }
        }
        iLog.d(TAG, "getPlaylistNames playlistNames size: " + playlistNames.length);
        return playlistNames;
    }

    private static String getPlaylistName(Context context, long playlistId) {
        String playlistName = null;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(MusicContents.Audio.Playlists.CONTENT_URI, new String[] {"name"},
                    "_id=?", new String[] { String.valueOf(playlistId) }, null);

            // Only the first row's name is used.
            if (c != null && c.getCount() != 0) {
                c.moveToFirst();
                playlistName = c.getString(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        iLog.d(TAG, "getPlaylistName playlistName: " + playlistName);
        return playlistName;
    }

    public static boolean isDefaultPlaylist(int playlistId) {
        // True only for -11 to -14 inclusive, the four ids getDefaultPlaylistName names.
        return playlistId < -10L && playlistId > -15L;
    }

    public static String getDefaultPlaylistName(Resources resources, int playlistId) {
        String playlistName = null;

        // Any id outside -11 to -14 returns null.
        switch (playlistId) {
            case -11: {
                playlistName = resources.getString(R.string.favorites);
                break;
            }
            case -12: {
                playlistName = resources.getString(R.string.most_played);
                break;
            }
            case -13: {
                playlistName = resources.getString(R.string.recently_played);
                break;
            }
            case -14: {
                playlistName = resources.getString(R.string.recently_added);
                break;
            }
        }

        iLog.d(TAG, "getDefaultPlaylistName playlistName: " + playlistName);
        return playlistName;
    }

    /**
     * Display names that getGearName stores and isWatchString accepts.
     */
    public interface GearName {
        String GEARS2 = "Gear S2";
        String GEARS3 = "Gear S3";
        String GEARS4 = "Gear S4";
        String GEARSPORT = "Gear Sport";
    }
}
