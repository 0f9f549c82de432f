package com.samsung.android.sdk.shealth.tracker;

import android.net.Uri;

/**
 * Contract of the health app's tracker provider: the provider itself (called with "subscribe",
 * "unsubscribe", "checkVersionCode" and the tile methods) and its table of trackers.
 */
final class TrackerContract {
    static final String AUTHORITY = "com.samsung.android.sdk.shealth.tracker";
    static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    private TrackerContract() {
    }

    static final class TrackerInfo {
        static final Uri CONTENT_URI = Uri.withAppendedPath(TrackerContract.CONTENT_URI, "tracker_info");

        private TrackerInfo() {
        }
    }

    static final class Tile {
        static final String METHOD_POST = "postTile";
        static final String METHOD_REMOVE = "removeTile";
        static final String METHOD_GET_POSTED_IDS = "getPostedTileIds";
        static final String KEY_RESULT = "result";
        static final String KEY_TILE_IDS = "tileIds";

        private Tile() {
        }
    }
}
