/*
 * Reads update settings from, and sends notification requests to, an external content provider
 * under one authority, building each content URI from that authority plus a path. Reading settings
 * queries the provider, parses the JSON string in column 0 of the cursor with Gson into
 * GearPayCAUpdateParams, falls back to defaults when nothing was parsed, and copies two fields
 * into GearPayUpdatePreferences. Each notification request inserts empty ContentValues at its own
 * path and counts a returned URI that contains "success" as success. Every method catches
 * exceptions and logs them rather than throwing them to the caller.
 */
package com.samsung.android.gearoplugin.service.Util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.samsung.android.gearoplugin.service.GearPayUpdatePreferences;
import com.samsung.android.gearoplugin.service.Log;

public class SpayCaProviderHelper {
    private static final String TAG = "SpayCaProviderHelper";
    private static final String AUTHORITY = "com.samsung.android.samsungpay.gear.ExternalProvider";
    /**
     * Query path for the update settings; the notification paths below are insert targets.
     */
    private static final String PATH_UPDATE_PARAMS = "PATH_UPDATE_PREFERENCE_GET";
    public static final String PATH_UPDATE_REMOVE_NOTIFICATION = "PATH_UPDATE_REMOVE_NOTIFICATION";
    static final String PATH_UPDATE_CA_NOTIFICATION = "PATH_UPDATE_CA_NOTIFICATION";
    static final String PATH_INSTALL_CA_NOTIFICATION = "PATH_INSTALL_CA_NOTIFICATION";
    static final String PATH_WELCOME_PROMOTION_NOTIFICATION = "PATH_WELCOME_PROMOTION_NOTIFICATION";
    /**
     * Allowed values of autoUpdate; both the field's initial value and the fallback in
     * getUpdateParamsFromCA equal AUTO_UPDATE_WIFI.
     */
    public static final int AUTO_UPDATE_DISABLED = 0;
    public static final int AUTO_UPDATE_WIFI = 1;
    public static final int AUTO_UPDATE_WHENEVER = 2;

    /**
     * Gson target for the provider's JSON row, so field names must match the JSON keys; keys
     * absent from the string keep these initial values, because Gson builds the object through its
     * no-argument constructor.
     */
    public static class GearPayCAUpdateParams {
        public boolean isMemberPay = true;

        public int autoUpdate = 1;

        public long lastUpdateCheckingTime = 0;

        public String lastVersion = "";

        public long lastVersionSetTime = 0;

        public String apkUpdateAttemptVersion = "";

        public long firstApkUpdateAttemptTime = 0;

        public boolean isTestUpdateByAndromeda = false;
    }

    /**
     * Whenever this returns, the result is non-null: a missing cursor, an empty cursor,
     * unparseable JSON or any exception all lead to the fallback object built in the finally
     * block.
     */
    public static GearPayCAUpdateParams getUpdateParamsFromCA(Context ctx) {
        Cursor c = null;
        GearPayCAUpdateParams params = null;
        try {
            final Uri contentUri = Uri.parse("content://" + AUTHORITY
                    + "/" + PATH_UPDATE_PARAMS);
            c = ctx.getContentResolver().query(contentUri, null, null, null, null);

            if (c != null) {
                // If several rows come back, each one is parsed in turn and the last one wins; a
                // null string makes Gson return null, which also leads to the fallback.
                while (c.moveToNext()) {
                    String jsonUpdateParams = c.getString(0);
                    Log.d(TAG, "jsonUpdateParams = " + jsonUpdateParams);
                    params = new Gson().fromJson(jsonUpdateParams, GearPayCAUpdateParams.class);
                }
            } else {
                Log.e(TAG, "getUpdateParamsFromCA - cursor = null");
            }
        } catch (Exception e) {
            Log.e(TAG, "getUpdateParamsFromCA - " + e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
            // The fallback sets both times to -1, whereas a parsed row that lacks those keys keeps
            // 0, so the two cases can be told apart.
            if (params == null) {
                params = new GearPayCAUpdateParams();
                params.autoUpdate = 1;
                params.lastVersionSetTime = -1;
                params.lastUpdateCheckingTime = -1;
            }
            // Runs on every path, fallback included, so the stored preferences match the object
            // this method returns.
            GearPayUpdatePreferences.getInstance(ctx).setIsTestUpdateByAndromeda(params.isTestUpdateByAndromeda);
            GearPayUpdatePreferences.getInstance(ctx).setAutoUpdateType(params.autoUpdate);
            return params;
        }
    }

    /**
     * Sends the remove request; the outcome is only logged and nothing is returned.
     */
    public static void removeUpdateNotificationFromCA(Context ctx) {
        try {
            final Uri contentUri = Uri.parse("content://" + AUTHORITY
                    + "/" + PATH_UPDATE_REMOVE_NOTIFICATION);
            ContentResolver contentResolver = ctx.getContentResolver();
            ContentValues values = new ContentValues();
            Uri resultUri = contentResolver.insert(contentUri, values);
            if (resultUri != null) {
                // Success is judged only by the substring "success" appearing anywhere in the
                // returned URI string.
                if (resultUri.toString().indexOf("success") != -1) {
                    Log.d(TAG, "removeUpdateNotificationFromCA - success");
                } else {
                    Log.d(TAG, "removeUpdateNotificationFromCA - fail");
                }
            } else {
                Log.e(TAG, "removeUpdateNotificationFromCA - resultUri = null");
            }
        } catch (Exception e) {
            Log.e(TAG, "removeUpdateNotificationFromCA - " + e.getMessage());
        }
    }

    /**
     * Returns true only when insert gives a non-null URI containing "success"; a null URI, any
     * other URI or a caught exception gives false.
     */
    public static boolean showWelcomePromotionNotification(Context ctx) {
        boolean isSuccess = false;
        try {
            final Uri contentUri = Uri.parse("content://" + AUTHORITY
                    + "/" + PATH_WELCOME_PROMOTION_NOTIFICATION);
            ContentResolver contentResolver = ctx.getContentResolver();
            ContentValues values = new ContentValues();
            Uri resultUri = contentResolver.insert(contentUri, values);
            if (resultUri != null) {
                if (resultUri.toString().indexOf("success") != -1) {
                    Log.d(TAG, "showWelcomePromotionNotification - success");
                    isSuccess = true;
                } else {
                    Log.d(TAG, "showWelcomePromotionNotification - fail");
                }
            } else {
                Log.e(TAG, "showWelcomePromotionNotification - resultUri = null");
            }
        } catch (Exception e) {
            Log.e(TAG, "showWelcomePromotionNotification - " + e.getMessage());
        } finally {
            return isSuccess;
        }
    }

    /**
     * Same insert-and-check protocol as showWelcomePromotionNotification, sent to the update path.
     */
    public static boolean showUpdateCANotification(Context ctx) {
        boolean isSuccess = false;
        try {
            final Uri contentUri = Uri.parse("content://" + AUTHORITY
                    + "/" + PATH_UPDATE_CA_NOTIFICATION);
            ContentResolver contentResolver = ctx.getContentResolver();
            ContentValues values = new ContentValues();
            Uri resultUri = contentResolver.insert(contentUri, values);
            if (resultUri != null) {
                if (resultUri.toString().indexOf("success") != -1) {
                    Log.d(TAG, "showUpdateCANotification - success");
                    isSuccess = true;
                } else {
                    Log.d(TAG, "showUpdateCANotification - fail");
                }
            } else {
                Log.e(TAG, "showUpdateCANotification - resultUri = null");
            }
        } catch (Exception e) {
            Log.e(TAG, "showUpdateCANotification - " + e.getMessage());
        } finally {
            return isSuccess;
        }
    }

    /**
     * Same insert-and-check protocol, sent to the install path.
     */
    public static boolean showInstallCANotification(Context ctx) {
        boolean isSuccess = false;
        try {
            final Uri contentUri = Uri.parse("content://" + AUTHORITY
                    + "/" + PATH_INSTALL_CA_NOTIFICATION);
            ContentResolver contentResolver = ctx.getContentResolver();
            ContentValues values = new ContentValues();
            Uri resultUri = contentResolver.insert(contentUri, values);
            if (resultUri != null) {
                if (resultUri.toString().indexOf("success") != -1) {
                    Log.d(TAG, "showInstallCANotification - success");
                    isSuccess = true;
                } else {
                    Log.d(TAG, "showInstallCANotification - fail");
                }
            } else {
                Log.e(TAG, "showInstallCANotification - resultUri = null");
            }
        } catch (Exception e) {
            Log.e(TAG, "showInstallCANotification - " + e.getMessage());
        } finally {
            return isSuccess;
        }
    }
}
