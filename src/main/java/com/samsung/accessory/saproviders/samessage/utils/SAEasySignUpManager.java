/*
 * Reads the state of a sign-up service: whether the device is authenticated, which service IDs are
 * switched on, and a feature value per service. Below Android M every answer comes from
 * Settings.Global keys; from M on it comes from queries to a public content provider.
 * getServiceStatus fetches a bracketed list of enabled IDs and parses it with convertToIntArray.
 * getSupportedFeatures answers only for the owner user and returns -1 otherwise.
 */
package com.samsung.accessory.saproviders.samessage.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

public class SAEasySignUpManager {
    public static final String TAG = "EasySignUpManager";

    private static final Uri BASE_CONTENT_URI_PUBLIC = Uri.parse("content://com.samsung.android.coreapps.easysignup.public");

    /**
     * Service IDs are compared with the numbers in the enabled-ID list, and are used as the path
     * segment or key suffix when reading features.
     */
    public static final int SERVICE_ID_CONTACT = 0;
    public static final int SERVICE_ID_FREE_MESSAGE = 1;
    public static final int SERVICE_ID_RSHARE = 2;
    public static final int SERVICE_ID_SHOP = 3;
    public static final int SERVICE_ID_ESU = 4;

    public static final int SERVICE_OFF = 0;
    public static final int SERVICE_ON = 1;

    /**
     * -1 comes back for a non-owner user, a missing setting, a null cursor or an empty result. For
     * serviceId 1 the Settings key is "coreapps_features_sid_1" and the URI ends in "/features/1".
     */
    public static int getSupportedFeatures(Context context, int serviceId) {
        int features = -1;

        if (isOwner(context)) {
            if (isSupprotSettings(context)) {
                features = Settings.Global.getInt(context.getContentResolver(), "coreapps_features_sid_" + serviceId, -1);
            } else {
                Uri baseUri = Uri.withAppendedPath(BASE_CONTENT_URI_PUBLIC, "features");
                Uri uri = Uri.withAppendedPath(baseUri, String.valueOf(serviceId));

                Cursor cursor = context.getContentResolver().query(uri, new String[] {
                    "features"
                }, null, null, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        features = cursor.getInt(cursor.getColumnIndex("features"));
                    }
                    cursor.close();
                }
            }
        }

        Log.d(TAG, "serviceId : " + serviceId + ", features : " + features);

        return features;
    }

    public static boolean isAuth(Context context) {
        boolean bIsAuth = false;
        if (isSupprotSettings(context)) {
            // The setting holds 1 when authenticated; a missing value defaults to 0 and counts as
            // not authenticated.
            int isOwnerInt = Settings.Global.getInt(context.getContentResolver(), "coreapps", 0);
            if (isOwnerInt == 1) {
                bIsAuth = true;
            }
        } else {
            Uri uri = BASE_CONTENT_URI_PUBLIC.buildUpon().appendPath("is_auth").build();
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                // Any returned row means authenticated; the row's content is not read.
                if (cursor.getCount() > 0) {
                    bIsAuth = true;
                }
                cursor.close();
            }
        }
        Log.d(TAG, "isAuth is " + bIsAuth);
        return bIsAuth;
    }

    public static int getServiceStatus(Context context, int serviceId) {
        int return_value = SERVICE_OFF;
        String sids = "";
        if (isSupprotSettings(context)) {
            // Below M the list is read only once isAuth confirms authentication, so an
            // unauthenticated device reports every service OFF; the provider path has no such
            // check. Settings.Global.getString returns null for a missing key, which the parser
            // treats like empty.
            if (isAuth(context)) {
                sids = Settings.Global.getString(context.getContentResolver(), "coreapps_on_sids");
            }
        } else {
            Uri uri = BASE_CONTENT_URI_PUBLIC.buildUpon().appendPath("sids").build();
            Cursor cursor = context.getContentResolver().query(uri, new String[] {
                "sids"
            }, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    sids = cursor.getString(cursor.getColumnIndex("sids"));
                }
                cursor.close();
            }
        }

        Log.d(TAG, "getServiceStatus - sids : " + sids);
        // For sids "[0,1,4]" and serviceId 4 the array is {0, 1, 4} and the loop finds a match,
        // giving SERVICE_ON. A null array leaves the status OFF.
        int[] onIds = convertToIntArray(sids);
        if (null != onIds) {
            for (int i = 0; i < onIds.length; i++) {
                if (serviceId == onIds[i]) {
                    return_value = SERVICE_ON;
                    break;
                }
            }
        }
        if (return_value == SERVICE_ON) {
            Log.d(TAG, "getServiceStatus : serviceId (" + serviceId + ") is ON");
        } else {
            Log.d(TAG, "getServiceStatus : serviceId (" + serviceId + ") is OFF");
        }

        return return_value;
    }

    /**
     * Parses a bracketed list such as "[0,1,4]" into {0, 1, 4}. Returns null for null, empty or
     * "[]". Surrounding spaces are ignored; entries that fail to parse are set to -1.
     */
    private static int[] convertToIntArray(String str) {
        int nullArray[] = null;
        if (TextUtils.isEmpty(str) || str.equals("[]")) {
            return nullArray;
        }
        int[] result = null;

        // Every bracket is removed, not just the outer pair. Spacing inside the brackets defeats
        // the "[]" test: "[ ]" becomes " ", which splits into one blank entry and yields {-1}.
        str = str.replaceAll("\\[", "");
        str = str.replaceAll("\\]", "");

        String[] list = str.split(",");

        result = new int[list.length];

        for (int i = 0; i < list.length; i++) {
            try {
                result[i] = Integer.parseInt(list[i].trim());
            } catch (NumberFormatException nfe) {
                // -1 matches none of the service ID constants, so a bad entry never turns a
                // service on.
                result[i] = -1;
                nfe.printStackTrace();
            }
        }

        return result;
    }

    private static boolean isOwner(Context context) {
        boolean res = false;
        UserHandle userHandle = android.os.Process.myUserHandle();
        UserManager userMgr = (UserManager) context.getSystemService(Context.USER_SERVICE);
        if (null != userMgr) {
            long userSerialNumber = userMgr.getSerialNumberForUser(userHandle);
            Log.d(TAG, "userSerialNumber = " + userSerialNumber);

            // Only the user whose serial number is 0 counts as owner; without a UserManager the
            // answer is false.
            res = (0l == userSerialNumber);
        }
        return res;
    }

    /**
     * True only below API 23 (Android M), which selects the Settings.Global path in the methods
     * above.
     */
    private static boolean isSupprotSettings(Context context) {

        int sdkVersion = Build.VERSION.SDK_INT;
        return sdkVersion < Build.VERSION_CODES.M;

    }
}
