package com.samsung.android.gearoplugin.pm.webstore;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.gearoplugin.util.Log;

/**
 * Opens the web store in the browser on phones without the store app, and remembers whether a
 * sign-in for it is in progress.
 */
public class MobileWebStoreUtils {
    private static final String TAG = MobileWebStoreUtils.class.getSimpleName();
    private static boolean sProgressSignning = false;

    public static void openWebStoreForNonSamsung(Context context, MobileWebStoreConfig config) {
        Intent intent = new Intent(Intent.ACTION_VIEW, config.getUri());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.d(TAG, "openWebStoreForNonSamsung " + intent.getData());
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no browser : " + e);
        }
    }

    public static void setProgressSignning(boolean signing) {
        sProgressSignning = signing;
    }
}
