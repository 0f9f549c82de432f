/*
 * Turns tile requests into ContentResolver.call invocations on the tracker provider's URI, passing
 * the tracker id as the argument plus a Bundle of extras, and reads the answer from the returned
 * Bundle. post sends the whole tile bundle, remove sends only the tile id, and the id query
 * expects a string list back. Tile sizes are fixed constants answered here without asking the
 * provider.
 */
package com.samsung.android.sdk.shealth.tracker;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

/**
 * Posts and removes tiles through the health app's tracker provider. Without the provider (the
 * health app not installed) every call answers false or an empty list.
 */
class PrivateTrackerTileManager {
    private static final String TAG = "PrivateTrackerTileManager";
    /**
     * Both tile types share this width of 360; only the height differs, 224 for wide and 112 for
     * small.
     */
    private static final int TILE_WIDTH = 360;
    private static final int SMALL_TILE_HEIGHT = 112;
    private static final int WIDE_TILE_HEIGHT = 224;

    private final Context mContext;

    PrivateTrackerTileManager(Context context) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        mContext = context;
    }

    boolean post(PrivateTrackerTile tile) throws IllegalArgumentException {
        if (tile == null) {
            throw new IllegalArgumentException("tile is null");
        }
        Bundle result = call(TrackerContract.Tile.METHOD_POST, tile.getTrackerId(), tile.toBundle());
        // True only when the provider answered and its result flag is true; a missing key counts
        // as false.
        return result != null && result.getBoolean(TrackerContract.Tile.KEY_RESULT, false);
    }

    boolean remove(String trackerId, String tileId) throws IllegalArgumentException {
        if (!Validator.isValidTrackerId(trackerId) || !Validator.isValidTrackerId(tileId)) {
            throw new IllegalArgumentException("invalid tracker or tile id");
        }
        Bundle extras = new Bundle();
        extras.putString(TrackerTileManager.EXTRA_TILE_ID, tileId);
        Bundle result = call(TrackerContract.Tile.METHOD_REMOVE, trackerId, extras);
        return result != null && result.getBoolean(TrackerContract.Tile.KEY_RESULT, false);
    }

    ArrayList<String> getPostedTrackerTileIds(String trackerId) throws IllegalArgumentException {
        if (!Validator.isValidTrackerId(trackerId)) {
            throw new IllegalArgumentException("invalid tracker id");
        }
        Bundle result = call(TrackerContract.Tile.METHOD_GET_POSTED_IDS, trackerId, null);
        ArrayList<String> ids = result == null ? null : result.getStringArrayList(TrackerContract.Tile.KEY_TILE_IDS);
        // Never returns null: both a missing answer and a missing id list give a new empty list.
        return ids != null ? ids : new ArrayList<String>();
    }

    int getTileWidth(int trackerTileType) throws IllegalArgumentException {
        checkTileType(trackerTileType);
        return TILE_WIDTH;
    }

    int getTileHeight(int trackerTileType) throws IllegalArgumentException {
        checkTileType(trackerTileType);
        // Any other value has already been rejected by checkTileType, so the ternary only chooses
        // between the two known types.
        return trackerTileType == InternalTrackerTileManager.TRACKER_TILE_TYPE_WIDE ? WIDE_TILE_HEIGHT : SMALL_TILE_HEIGHT;
    }

    private static void checkTileType(int trackerTileType) {
        if (trackerTileType != InternalTrackerTileManager.TRACKER_TILE_TYPE_SMALL
                && trackerTileType != InternalTrackerTileManager.TRACKER_TILE_TYPE_WIDE) {
            throw new IllegalArgumentException("invalid tile type : " + trackerTileType);
        }
    }

    private Bundle call(String method, String arg, Bundle extras) {
        ContentResolver resolver = mContext.getContentResolver();
        try {
            return resolver.call(TrackerContract.CONTENT_URI, method, arg, extras);
        } catch (RuntimeException e) {
            Log.d(TAG, method + " : tracker provider not available, " + e);
            return null;
        }
    }
}
