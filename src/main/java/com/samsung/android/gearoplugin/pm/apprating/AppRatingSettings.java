package com.samsung.android.gearoplugin.pm.apprating;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.samsung.android.gearoplugin.pm.activity.AppRatingPopUpActivity;
import com.samsung.android.gearoplugin.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * When to ask the user to rate this app. Useful actions add points (with the time they were
 * earned); points older than 30 days are dropped. The rating pop-up may be shown once
 * RATING_THRESHOLD points were earned, the last action was one of impact, the app has not
 * crashed since its last update, and the user has not rated or declined yet.
 */
public class AppRatingSettings {
    private static final String TAG = AppRatingSettings.class.getSimpleName();
    static final String PREF_NAME = "app_rating_pref";
    static final String KEY_COUNTS = "rating_counts";
    static final String KEY_LAST_IMPACT = "last_impact";
    static final String KEY_CRASHED = "app_crashed";
    static final String KEY_DONE = "rating_done";
    static final String KEY_VERSION = "app_version_code";
    static final int RATING_THRESHOLD = 10;
    static final long VALID_PERIOD_MS = 30L * 24 * 60 * 60 * 1000;

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static JSONArray getCounts(SharedPreferences pref) {
        try {
            return new JSONArray(pref.getString(KEY_COUNTS, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /** Adds points earned now; impact tells whether the action may be followed by the pop-up. */
    public static synchronized void addCount(Context context, int points, boolean impact) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = getPref(context);
        JSONArray counts = getCounts(pref);
        try {
            counts.put(new JSONObject().put("time", System.currentTimeMillis()).put("points", points));
        } catch (JSONException e) {
            Log.e(TAG, "addCount " + e);
        }
        pref.edit().putString(KEY_COUNTS, counts.toString()).putBoolean(KEY_LAST_IMPACT, impact).apply();
    }

    public static synchronized void deleteAppRatingCountIfOver30Days(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = getPref(context);
        JSONArray counts = getCounts(pref);
        JSONArray kept = new JSONArray();
        long now = System.currentTimeMillis();
        for (int i = 0; i < counts.length(); i++) {
            JSONObject entry = counts.optJSONObject(i);
            if (entry != null && now - entry.optLong("time") <= VALID_PERIOD_MS) {
                kept.put(entry);
            }
        }
        pref.edit().putString(KEY_COUNTS, kept.toString()).apply();
    }

    private static int getTotal(SharedPreferences pref) {
        JSONArray counts = getCounts(pref);
        int total = 0;
        for (int i = 0; i < counts.length(); i++) {
            JSONObject entry = counts.optJSONObject(i);
            if (entry != null) {
                total += entry.optInt("points");
            }
        }
        return total;
    }

    public static boolean getLastImpactValue(Context context) {
        return context != null && getPref(context).getBoolean(KEY_LAST_IMPACT, false);
    }

    public static boolean canShow(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences pref = getPref(context);
        return !pref.getBoolean(KEY_DONE, false) && !pref.getBoolean(KEY_CRASHED, false)
                && getTotal(pref) >= RATING_THRESHOLD;
    }

    /** Opens the rating pop-up when impact is true and the rules allow it. */
    public static void showDialogPopup(Context context, boolean impact) {
        if (impact && canShow(context)) {
            Intent intent = new Intent(context, AppRatingPopUpActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** The user rated or declined: the pop-up is not shown again. */
    public static void setRatingDone(Context context) {
        getPref(context).edit().putBoolean(KEY_DONE, true).apply();
    }

    public static void setAppCrashFlag(Context context, boolean crashed) {
        if (context != null) {
            getPref(context).edit().putBoolean(KEY_CRASHED, crashed).apply();
        }
    }

    /** True once after each update of this app (its version code changed since the last call). */
    public static boolean isGearManagerUpdated(Context context) {
        long versionCode;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        SharedPreferences pref = getPref(context);
        long stored = pref.getLong(KEY_VERSION, -1);
        if (stored != versionCode) {
            pref.edit().putLong(KEY_VERSION, versionCode).apply();
            return stored != -1;
        }
        return false;
    }
}
