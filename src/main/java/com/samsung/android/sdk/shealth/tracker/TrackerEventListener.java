package com.samsung.android.sdk.shealth.tracker;

import android.content.Context;

/**
 * Events the health app sends to a tracker about its subscription and its tiles.
 */
public interface TrackerEventListener {
    void onSubscribed(Context context, String trackerId);

    void onUnsubscribed(Context context, String trackerId);

    void onPaused(Context context, String trackerId);

    void onTileRequested(Context context, String trackerId, String tileId);

    void onTileRemoved(Context context, String trackerId, String tileId);
}
