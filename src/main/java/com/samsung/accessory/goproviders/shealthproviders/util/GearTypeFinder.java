/*
 * Finds a type code for the wearable connected over Bluetooth and caches it, with that device's BT
 * id, in static fields. getConnectedGearType queries a Device table through a content provider and
 * matches the normalized name of a connected row first against Constants.DeviceInformation, then
 * against local name buckets. When the query yields no name it falls back to two system settings
 * in getConnectedGearTypeLegacy. getWearableType and getWearableBtId serve the cached values, and
 * resetConnectedGearType clears them so the next call queries again.
 */
package com.samsung.accessory.goproviders.shealthproviders.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.samsung.accessory.goproviders.shealthproviders.constants.Constants;
import com.samsung.accessory.goproviders.shealthproviders.view.ShealthProvidersApplication;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GearTypeFinder {
    private static final String TAG = "SHealth_Provider - GearTypeFinder";
    private static GearTypeFinder sInstance;

    /**
     * Values of the Device table's connected column; only BT_CONNECTED rows can produce a type.
     */
    private final static int BT_UNPAIRED = 0;
    private final static int BT_DISCONNECTED = 1;
    private final static int BT_CONNECTED = 2;
    private static final String DEVICE_BT_ID = "bt_id";
    private static final String DEVICE_CONNECTED = "connected";
    private static final String DEVICE_FIXED_NAME = "device_fixed_name";
    private static final String AUTHORITY = "com.samsung.android.uhm.framework.appregistry.BaseContentProvider.provider";
    private static final String DEVICE_URL = "content://" + AUTHORITY + "/" + "Device";
    private static final Uri DEVICE_CONTENT_URI = Uri.parse(DEVICE_URL);
    /**
     * Cached type code shared by every caller through the static field; 0 means no type has been
     * found yet.
     */
    private static int CONNECTED_DEVICE_TYPE = 0;
    /**
     * BT id of the row that produced the cached type; it stays null when the type came from the
     * legacy settings path.
     */
    private static String CONNECTED_DEVICE_BT_ID = null;

    /**
     * Public, and overwritten with each row's normalized name during a query, so afterwards it
     * holds the last row read, not necessarily the connected device.
     */
    public static String fixedName = null;

    private static final List<String> GEAR1_BUCKET = Arrays.asList("GALAXY Gear");
    private static final List<String> GEAR2_BUCKET = Arrays.asList("Gear 2", "Gear", "Gear 2 Neo");
    private static final List<String> GEAR2LITE_BUCKET = Arrays.asList("Gear 2 Lite");
    private static final List<String> GEARS_BUCKET = Arrays.asList("Gear S");
    private static final List<String> GEARS2_BUCKET = Arrays.asList("Gear S2");
    private static final List<String> GEAR_FIT2_BUCKET = Arrays.asList("Gear Fit2");
    private static final List<String> GEAR_S3_BUCKET = Arrays.asList("Gear S3");

    /**
     * Keys are lists, which hash and compare by content. The shown lists share no names, so a name
     * matches at most one bucket; for example "Gear 2 Neo" is in GEAR2_BUCKET and yields 1001.
     */
    private static final Map<List<String>, Integer> GEAR_TYPE_BUCKET_MAP;
    static {
        GEAR_TYPE_BUCKET_MAP = new HashMap<List<String>, Integer>();
        GEAR_TYPE_BUCKET_MAP.put(GEAR1_BUCKET, 1000);
        GEAR_TYPE_BUCKET_MAP.put(GEAR2_BUCKET, 1001);
        GEAR_TYPE_BUCKET_MAP.put(GEAR2LITE_BUCKET, 1004);
        GEAR_TYPE_BUCKET_MAP.put(GEARS_BUCKET, 1002);
        GEAR_TYPE_BUCKET_MAP.put(GEARS2_BUCKET, 1003);
        GEAR_TYPE_BUCKET_MAP.put(GEAR_FIT2_BUCKET, 1005);
        GEAR_TYPE_BUCKET_MAP.put(GEAR_S3_BUCKET, 1006);
    }
    /*
     * For old Wearable App.
     */
    private static final Map<String, Integer> CONNECTED_WEARABLE_BUCKET_MAP;
    static {
        // Keyed by the value of the connected_wearable system setting; for example "Gear2" yields
        // 1001.
        CONNECTED_WEARABLE_BUCKET_MAP = new HashMap<String, Integer>();
        CONNECTED_WEARABLE_BUCKET_MAP.put("Gear1", 1000);
        CONNECTED_WEARABLE_BUCKET_MAP.put("Gear2", 1001);
        CONNECTED_WEARABLE_BUCKET_MAP.put("Gear 2 Lite", 1004);
        CONNECTED_WEARABLE_BUCKET_MAP.put("Gear S", 1002);
        CONNECTED_WEARABLE_BUCKET_MAP.put("Gear S2", 1003);
        CONNECTED_WEARABLE_BUCKET_MAP.put("Gear Fit2", 1005);
        CONNECTED_WEARABLE_BUCKET_MAP.put("Gear S3", 1006);
    }

    private GearTypeFinder() {
    }

    public static synchronized GearTypeFinder getInstance() {
        if (sInstance == null) {
            sInstance = new GearTypeFinder();
        }
        return sInstance;
    }

    /**
     * A lookup result of 0 is stored, but 0 also means not cached, so the provider is queried
     * again on every call until a nonzero type turns up.
     */
    public int getWearableType() {
        int wearableType = 0;
        if (CONNECTED_DEVICE_TYPE == 0) {
            WLOG.d(TAG, "getWearableType() : [GEAR_NONE]");
            wearableType = getConnectedGearType();
            CONNECTED_DEVICE_TYPE = wearableType;
        } else {
            wearableType = CONNECTED_DEVICE_TYPE;
        }
        WLOG.d(TAG, "getWearableType() : wearableType = " + wearableType);
        return wearableType;
    }

    public void resetConnectedGearType() {
        WLOG.i(TAG, "resetConnectedGearType()");
        CONNECTED_DEVICE_TYPE = 0;
        CONNECTED_DEVICE_BT_ID = null;
    }

    /**
     * Runs a fresh query when no BT id is cached but discards that query's type; the id stays null
     * if nothing connected matched or the match came only from the legacy settings.
     */
    public String getWearableBtId() {
        if (CONNECTED_DEVICE_BT_ID == null) {
            getConnectedGearType();
        }
        WLOG.d(TAG, "getWearableBtId() : CONNECTED_DEVICE_BT_ID = "
                + CONNECTED_DEVICE_BT_ID);
        return CONNECTED_DEVICE_BT_ID;
    }

    /**
     * Rows are scanned in cursor order and the first connected row with a supported name decides
     * the result. Rows with empty names, and connected rows with unsupported names, are skipped
     * rather than ending the search.
     */
    private int getConnectedGearType() {
        WLOG.i(TAG, "getConnectedGearType()");
        
        Cursor cursor = null;
        int connectedGearType = 0;
        String readName = null;

        // Without an application context nothing is queried and the cached values are left as they
        // were.
        Context context = ShealthProvidersApplication.getAppContext();
        if (context == null) {
            WLOG.e(TAG, "getConnectedGearType() : Context is Null");
            return connectedGearType;
        }
        
        try {
            cursor = context.getContentResolver().query(DEVICE_CONTENT_URI,
                    null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                WLOG.d(TAG, "getConnectedGearType() : Cursor size = " + cursor.getCount());
                do {
                    String btAddress = cursor.getString(cursor.getColumnIndex(DEVICE_BT_ID));
                    int connected = cursor.getInt(cursor.getColumnIndex(DEVICE_CONNECTED));
                    
                    fixedName =  cursor.getString(cursor.getColumnIndex(DEVICE_FIXED_NAME));
                    fixedName = FunctionUtil.getModelName(fixedName);
                    // readName takes each row's normalized name, so after the loop it holds the
                    // value from the last row read.
                    readName = fixedName;
                    
                    WLOG.d(TAG, "getConnectedGearType() : btAddress = " + btAddress);
                    WLOG.d(TAG, "getConnectedGearType() : fixedName = " + fixedName);
                    WLOG.d(TAG, "getConnectedGearType() : Connection status = " + connected);
                    
                    // Null or empty names skip to the next row before the connection state is
                    // checked.
                    if (TextUtils.isEmpty(fixedName)) {
                        WLOG.e(TAG, "getConnectedGearType() : FixedName is Invalid");
                        continue;
                    }
                    if (BT_CONNECTED == connected) {
                        // Newer models are matched through DeviceInformation first. This path
                        // records the BT id and returns, and the finally block closes the
                        // cursor.
                        for (Constants.DeviceInformation deviceInfo : Constants.DeviceInformation.values()) {
                            // DeviceInformation model names are checked first, so a name listed
                            // there yields its manager device type even if it also appears in a
                            // bucket below.
                            if (fixedName.equals(deviceInfo.getModelName())) {
                                WLOG.d(TAG, "getConnectedGearType() new version : " + fixedName + " is connected");
                                connectedGearType = deviceInfo.getManagerDeviceType(); 
                                CONNECTED_DEVICE_BT_ID = btAddress;
                                return connectedGearType;
                            }
                        }                        
                        WLOG.d(TAG, "getConnectedGearType() : " + fixedName + " is connected");
                        // Scans every bucket without breaking; a later match would overwrite an
                        // earlier one, but the shown lists are disjoint.
                        for (List<String> deviceKeysArray : GEAR_TYPE_BUCKET_MAP
                                .keySet()) {
                            if (deviceKeysArray.contains(fixedName)) {
                                connectedGearType = GEAR_TYPE_BUCKET_MAP
                                        .get(deviceKeysArray);
                            }
                        }
                        // An unsupported connected device does not end the search; a later
                        // connected row can still match.
                        if (connectedGearType == 0) {
                            WLOG.e(TAG, "getConnectedGearType() : " + fixedName
                                    + " is not supported for SHealth");
                            continue;
                        } else {
                            // Closing and nulling the cursor before returning keeps the finally
                            // block from closing it a second time.
                            if (cursor != null) {
                                cursor.close();
                                cursor = null;
                            }

                            // This path also records the BT id.
                            CONNECTED_DEVICE_BT_ID = btAddress;
                            return connectedGearType;
                        }
                    } else if ((GEAR1_BUCKET.contains(fixedName)
                                    || GEAR2_BUCKET.contains(fixedName)
                                    || GEAR2LITE_BUCKET.contains(fixedName)
                                    || GEARS_BUCKET.contains(fixedName)
                                    || GEARS2_BUCKET.contains(fixedName)
                                    || GEAR_FIT2_BUCKET.contains(fixedName) || GEAR_S3_BUCKET
                                        .contains(fixedName))
                                    && (BT_DISCONNECTED == connected
                                            || BT_UNPAIRED == connected)) {

                        // Known names that are disconnected or unpaired are only logged; other
                        // connection values, and unknown names that are not connected, fall
                        // through with no log.
                        WLOG.e(TAG, "getConnectedGearType() : " + fixedName
                                + " is disconnected or unpaired device");
                    }
                } while (cursor.moveToNext());
            }

            // Nulling the reference after closing keeps the finally block from closing the cursor
            // again.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            
            // Falls back to the system settings only when no row in this query set a name.
            // A name left in fixedName from an earlier call does not skip this fallback.
            if (readName == null) {
                connectedGearType = getConnectedGearTypeLegacy();
            }
        } catch (SecurityException e) {
            // Failures are logged rather than thrown, and the method then returns whatever
            // connectedGearType holds at that point.
            WLOG.e(TAG, "getConnectedGearType() : SecurityException = " + e.getMessage());
        } catch (Exception e) {
            WLOG.e(TAG, "getConnectedGearType() : Exception = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return connectedGearType;
    }

    /**
     * Reads connected_wearable and wmanager_connected from Settings.System. A type is returned
     * only when both are set, wmanager_connected is exactly "1" and the wearable name is a key of
     * CONNECTED_WEARABLE_BUCKET_MAP; every other case returns 0. Example: "Gear S" with "1" gives
     * 1002, and with "0" gives 0.
     */
    private int getConnectedGearTypeLegacy() {
        WLOG.i(TAG, "getConnectedGearTypeLegacy()");

        int connectedGearType = 0;
        Context context = ShealthProvidersApplication.getAppContext();
        if (context == null) {
            WLOG.e(TAG, "getConnectedGearTypeLegacy() : AppContext is Null");
            return connectedGearType;
        }

        String connectedWearableObject = Settings.System.getString(context
                .getContentResolver(), "connected_wearable");
        String wManagerConnected = Settings.System.getString(context
                .getContentResolver(), "wmanager_connected");

        WLOG.d(TAG, "getConnectedGearTypeLegacy() : connectedWearable = "
                + connectedWearableObject);
        WLOG.d(TAG, "getConnectedGearTypeLegacy() : wManagerConnected = "
                + wManagerConnected);

        if (connectedWearableObject == null || wManagerConnected == null) {
            WLOG.w(TAG, "getConnectedGearTypeLegacy() : Invalid State");
        } else if ("1".equals(wManagerConnected)) {
            if (CONNECTED_WEARABLE_BUCKET_MAP
                    .containsKey(connectedWearableObject)) {
                WLOG.d(TAG, "getConnectedGearTypeLegacy() : "
                        + connectedWearableObject + " is connected");
                connectedGearType = CONNECTED_WEARABLE_BUCKET_MAP
                        .get(connectedWearableObject);
            }
        } else {
            WLOG.w(TAG, "getConnectedGearTypeLegacy() : Gear is not connected");
        }

        return connectedGearType;
    }

}
