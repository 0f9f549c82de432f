/*
 * Provides the SHealth tracker tile that opens WearableSummaryActivity, reacting to the tile
 * lifecycle callbacks of TrackerEventListener. A "log_in" flag in the "tile_content" preferences
 * decides whether subscribe and tile requests call updateTile or postDefaultTile; both build the
 * same tile (template 98, icon, content color, title) whose content intent carries a validation
 * key. That key comes from 32 secure random bytes made once per process, and it is stored in
 * preferences on first use, after which the stored value is reused. Posting and removing go
 * through an InternalTrackerTileManager, which stays null if its constructor throws, making those
 * calls silent no-ops.
 */
package com.samsung.accessory.goproviders.shealthproviders.plugintracker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Base64;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.android.sdk.shealth.tracker.InternalTrackerTile;
import com.samsung.android.sdk.shealth.tracker.InternalTrackerTileManager;
import com.samsung.android.sdk.shealth.tracker.TrackerEventListener;

import java.security.SecureRandom;

public class NewGearFitTracker implements TrackerEventListener {
    private static final String MY_TILE_ID = "new_gear_fit_tile";
    private static final String SHARED_PREFERENCE_CONTENT_VALUE_KEY = "content_value";
    private static final String SHARED_PREFERENCE_LOGIN_KEY = "log_in";
    private static final String SHARED_PREFERENCE_NAME = "tile_content";
    private static final String TAG = "SHealth_Provider - NewGearFitTracker";
    private static final String VALIDATION_KEY = "validation_key";
    /**
     * Regenerated on each process start, so it only matters until a key has been persisted.
     */
    private static String VALIDATION_VALUE = "";
    private int mTemplate = 98;
    private int mTileContent;
    private InternalTrackerTileManager mTrackerTileManager;

    static {
        // 32 random bytes encode to 44 Base64 characters with the default flag.
        byte[] randomBytes = new byte[32];
        new SecureRandom().nextBytes(randomBytes);
        VALIDATION_VALUE = Base64.encodeToString(randomBytes, 0);
    }

    public NewGearFitTracker(Context context) {
        // If construction throws IllegalArgumentException the manager stays null, and onCreate
        // will try again.
        if (this.mTrackerTileManager == null) {
            try {
                this.mTrackerTileManager = new InternalTrackerTileManager(context);
            } catch (IllegalArgumentException e) {
                WLOG.d(TAG, " NewGearFitTracker - IllegalArgumentException");
            }
        }
    }

    /**
     * Leaves the tile manager null until onCreate supplies a context.
     */
    public NewGearFitTracker() {
    }

    public void onCreate(Context context, String tileId) {
        WLOG.d(TAG, "onCreate(" + tileId + ")");
        if (this.mTrackerTileManager == null) {
            try {
                this.mTrackerTileManager = new InternalTrackerTileManager(context);
            } catch (IllegalArgumentException e) {
                WLOG.d(TAG, "MyTracker onCreate() - IllegalArgumentException");
            }
        }
    }

    public void onSubscribed(Context context, String tileId) {
        WLOG.d(TAG, "onSubscribed(" + tileId + ")");
        // Mode 0 is the private preferences mode, the same file and key that onUnsubscribed
        // resets.
        boolean isLogin = context.getSharedPreferences(SHARED_PREFERENCE_NAME, 0).getBoolean(SHARED_PREFERENCE_LOGIN_KEY, false);
        if (isLogin) {
            // Subscription carries no tile type, so the fixed tile id doubles as the type here.
            updateTile(context, tileId, MY_TILE_ID);
        } else {
            postDefaultTile(context, tileId, MY_TILE_ID);
        }
    }

    public void onUnsubscribed(Context context, String tileId) {
        WLOG.d(TAG, "onUnsubscribed(" + tileId + ")");
        // commit writes synchronously, so the next subscribe or tile request reads false and posts
        // the default tile.
        context.getSharedPreferences(SHARED_PREFERENCE_NAME, 0).edit().putBoolean(SHARED_PREFERENCE_LOGIN_KEY, false).commit();
    }

    public void onPaused(Context context, String tileId) {
        WLOG.d(TAG, "onPaused(" + tileId + ")");
    }

    public void onTileRequested(Context context, String tileId, String tileType) {
        WLOG.d(TAG, "onTileRequested(" + tileId + ", " + tileType + ")");
        boolean isLogin = context.getSharedPreferences(SHARED_PREFERENCE_NAME, 0).getBoolean(SHARED_PREFERENCE_LOGIN_KEY, false);
        if (isLogin) {
            updateTile(context, tileId, tileType);
        } else {
            postDefaultTile(context, tileId, tileType);
        }
    }

    public void onTileRemoved(Context context, String tileId, String tileType) {
        WLOG.d(TAG, "onTileRemoved(" + tileId + ", " + tileType + ")");
    }

    private void postDefaultTile(Context context, String tileId, String tileType) {
        // A null type falls back to the fixed tile id, matching what onSubscribed passes.
        if (tileType == null) {
            tileType = MY_TILE_ID;
        }
        try {
            Intent intent = new Intent(context, WearableSummaryActivity.class);
            // The default tile differs from updateTile only in this extra, which tells the summary
            // activity the tap came from a not-yet-logged-in tile.
            intent.putExtra(SHARED_PREFERENCE_LOGIN_KEY, true);
            SharedPreferences prf = context.getSharedPreferences(SHARED_PREFERENCE_NAME, 0);
            String validation_key = prf.getString(VALIDATION_KEY, "");
            // The first tile post persists the current process key; later posts reuse the stored
            // one, so the key in the intent stays the same across restarts.
            if (validation_key.isEmpty()) {
                validation_key = VALIDATION_VALUE;
                prf.edit().putString(VALIDATION_KEY, validation_key).commit();
            }
            intent.putExtra(VALIDATION_KEY, validation_key);
            intent.setAction("com.samsung.accessory.goproviders.shealthproviders.plugintracker.GearFit2Viewer");
            this.mTemplate = 98;
            InternalTrackerTile myTrackerTile = new InternalTrackerTile(context, tileId, tileType, this.mTemplate);
            // Color.parseColor and the resource lookups throw the two exceptions caught below, so
            // a bad color or missing resource skips the post instead of crashing the callback.
            myTrackerTile.setIcon(R.drawable.wearable_tile_ic_volt).setContentColor(Color.parseColor("#FAFAFA")).setContentIntent(0, intent).setTitle(R.string.wearable_viewer_new_gear_fit_display_name);
            if (this.mTrackerTileManager != null) {
                this.mTrackerTileManager.post(myTrackerTile);
            }
        } catch (IllegalArgumentException e) {
            WLOG.d(TAG, "MyTracker postDefaultTile(" + tileId + ", " + tileType + ") IllegalArgumentException : " + e.toString());
        } catch (Resources.NotFoundException e2) {
            WLOG.d(TAG, "MyTracker postDefaultTile(" + tileId + ", " + tileType + ") NotFoundException: " + e2.toString());
        }
    }

    public void updateTile(Context context, String tileId, String tileType) {
        WLOG.d(TAG, "updateTile(" + tileId + ", " + tileType + ")");
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCE_NAME, 0);
        // Defaults to 0 when no content value has been saved.
        this.mTileContent = prefs.getInt(SHARED_PREFERENCE_CONTENT_VALUE_KEY, 0);
        if (tileType == null) {
            tileType = MY_TILE_ID;
        }
        try {
            Intent intent = new Intent(context, WearableSummaryActivity.class);
            // Same lazy key persistence as postDefaultTile, so both tile variants carry the same
            // key.
            String validation_key = prefs.getString(VALIDATION_KEY, "");
            if (validation_key.isEmpty()) {
                validation_key = VALIDATION_VALUE;
                prefs.edit().putString(VALIDATION_KEY, validation_key).commit();
            }
            intent.putExtra(VALIDATION_KEY, validation_key);
            intent.setAction("com.samsung.accessory.goproviders.shealthproviders.plugintracker.GearFit2Viewer");
            this.mTemplate = 98;
            InternalTrackerTile myTrackerTile = new InternalTrackerTile(context, tileId, tileType, this.mTemplate);
            myTrackerTile.setIcon(R.drawable.wearable_tile_ic_volt).setContentColor(Color.parseColor("#FAFAFA")).setContentIntent(0, intent).setTitle(R.string.wearable_viewer_new_gear_fit_display_name);
            if (this.mTrackerTileManager != null) {
                this.mTrackerTileManager.post(myTrackerTile);
            }
        } catch (IllegalArgumentException e) {
            WLOG.d(TAG, "MyTracker updateTile(" + tileId + ", " + tileType + ") IllegalArgumentException");
        } catch (Resources.NotFoundException e2) {
            WLOG.d(TAG, "MyTracker updateTile(" + tileId + ", " + tileType + ") NotFoundException");
        }
    }

    public void removeTile(Context context, String tileId, String tileType) {
        WLOG.d(TAG, "removeTile(" + tileId + ", " + tileType + ")");
        try {
            if (this.mTrackerTileManager != null) {
                // Does nothing when the manager failed to construct; an IllegalArgumentException
                // from remove is only logged.
                this.mTrackerTileManager.remove(tileId, tileType);
            }
        } catch (IllegalArgumentException e) {
            WLOG.d(TAG, "MyTracker removeTile(" + tileId + ", " + tileType + ") IllegalArgumentException");
        }
    }
}
