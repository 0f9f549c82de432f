/*
 * Reads and writes two provider tables of app and device registration rows through a
 * ContentResolver, addressed by BaseContentProvider.APP_CONTENT_URI and DEVICE_CONTENT_URI. Rows
 * are matched mostly by package_name, bt_id, device_name or model_name with bound selection
 * arguments. Writers follow an update-then-insert pattern: an update keyed by the row's identity
 * runs first, and an insert follows only when it matched nothing. The connection-state writers
 * first read the current row with queryDevicebyDeviceIdRegistryData to skip unchanged writes, and
 * they broadcast CONNECTION_UPDATED when rows change or a REQUEST_UPDATE_DB request when the
 * provider throws IllegalArgumentException. Query results become AppRegistryData or
 * DeviceRegistryData lists, and on eng builds most writers log the whole table afterwards.
 */
package com.samsung.android.uhm.framework.appregistry;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.uhm.framework.appregistry.data.AppRegistryData;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state beyond its log tag, and each method takes the Context whose ContentResolver it
 * uses, so an instance can be shared or created per call, as the static helpers do.
 * IllegalArgumentException from provider writes is mostly caught and printed rather than rethrown.
 * Callers therefore learn of a failed write only from the returned count or Uri.
 */
public class RegistryDbManagerWithProvider {

    private static final String TAG = "RegistryDbManagerWithProvider";

    /**
     * add or update an AppRegistryData to UHM Database.
     */
    public Uri addAppRegistryData(AppRegistryData appRegistryData, final Context cxt) {
        // Returns a Uri only when a new row was inserted. It returns null for a null argument, an
        // empty deviceId or packagename, a successful update of an existing row, or a provider
        // exception. Fields other than the two checked ones are written as given, so a null
        // appName or version stores null in that column.
        Log.d(TAG, "addAppRegistryData() AppRegistryData=" + appRegistryData);
        Uri result = null;
        if (appRegistryData != null) {
            if (TextUtils.isEmpty(appRegistryData.deviceId) || TextUtils.isEmpty(appRegistryData.packagename)) {
                Log.d(TAG, "addAppRegistryData: device not valid");
            } else {
                // The same ContentValues serve the update and the fallback insert, so on an
                // existing row every column put here is overwritten, including bt_id.
                ContentValues registryValues = new ContentValues();

                registryValues.put("package_name", appRegistryData.packagename);
                registryValues.put("app_name", appRegistryData.appName);
                registryValues.put("version", appRegistryData.version);
                registryValues.put("bt_id", appRegistryData.deviceId);
                // The image must be a BitmapDrawable, since it is cast without a check. It is
                // stored as lossless PNG bytes, where the quality value 100 has no effect, and
                // queryAppRegistryImageData decodes them back. When image is null the column is
                // left out, so an update keeps whatever image the row already had.
                if (appRegistryData.image != null) {
                    Bitmap bitmap = ((BitmapDrawable) appRegistryData.image).getBitmap();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] bitmapdata = stream.toByteArray();
                    registryValues.put("image", bitmapdata);
                }
                // -1 marks "the update threw", so only a clean update that matched zero rows leads
                // to the insert. Example: the update returns 1, so there is no insert and result
                // stays null; it returns 0, so the row is inserted; it throws, so count stays -1
                // and nothing is written.
                int count = -1;

                try {
                    // Rows are matched on package_name alone. A package already registered under
                    // one bt_id is therefore overwritten with the new bt_id rather than getting a
                    // second row.
                    count = cxt.getContentResolver().update(BaseContentProvider.APP_CONTENT_URI, registryValues, "package_name" + " = ?", new String[]{appRegistryData.packagename});
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "addAppRegistryData: update count is " + count);
                if (count == 0) {
                    try {
                        result = cxt.getContentResolver().insert(BaseContentProvider.APP_CONTENT_URI, registryValues);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                // Logs the full app table, but only when DEBUGGABLE() is true.
                printAllAppData("addAppRegistryData", cxt);
                Log.d(TAG, "addAppRegistryData, result = " + result);
            }
        }
        return result;
    }

    /**
     * add or update an DeviceRegistryData to UHM Device Database.
     */
    public Uri addDeviceRegistryData(DeviceRegistryData deviceRegistryData, final Context cxt) {
        // Uses the same update-then-insert scheme as addAppRegistryData, keyed on bt_id. If
        // deviceName or deviceBtID is empty, nothing is written and null is returned. The result
        // is non-null only when a new device row was inserted; a successful update returns null.
        Log.d(TAG, "addDeviceRegistryData() DeviceRegistryData=" + deviceRegistryData);
        Uri result = null;
        if (deviceRegistryData != null) {
            if (TextUtils.isEmpty(deviceRegistryData.deviceName) || TextUtils.isEmpty(deviceRegistryData.deviceBtID)) {
                Log.d(TAG, "addDeviceRegistryData: device not valid");
            } else {
                ContentValues registryValues = new ContentValues();

                registryValues.put("device_name", deviceRegistryData.deviceName);

                // device_fixed_name and model_name are put only when non-null, so updating an
                // existing row never blanks a stored value of either.
                if (deviceRegistryData.deviceFixedName != null) {
                    registryValues.put("device_fixed_name", deviceRegistryData.deviceFixedName);
                }
                registryValues.put("bt_id", deviceRegistryData.deviceBtID);
                registryValues.put("package_name", deviceRegistryData.packagename);
                registryValues.put("last_launch", deviceRegistryData.lastLaunch);

                // A null neckletAutoConnection is stored as the string "false". This column is
                // always written, so an update resets it to "false" whenever the caller leaves the
                // field null.
                if (deviceRegistryData.neckletAutoConnection == null) {
                    registryValues.put("necklet_auto_connection", "false");
                } else {
                    registryValues.put("necklet_auto_connection", deviceRegistryData.neckletAutoConnection);
                }

                if (deviceRegistryData.deviceModelName != null) {
                    registryValues.put("model_name", deviceRegistryData.deviceModelName);
                }
                // auto_switch is put only when non-zero. An update carrying 0 keeps the stored
                // value, and an insert carrying 0 leaves the column out entirely.
                if(deviceRegistryData.deviceFeatureAutoSwitch != 0) {
                    registryValues.put("auto_switch", deviceRegistryData.deviceFeatureAutoSwitch);
                }

                Log.d(TAG, "addDeviceRegistryData: try to do update, if it's faled then let's do insert");
                int count = -1;
                try {
                    count = cxt.getContentResolver().update(BaseContentProvider.DEVICE_CONTENT_URI, registryValues, "bt_id" + " = ?", new String[]{deviceRegistryData.deviceBtID});
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "addDeviceRegistryData: update count is " + count);
                // connected is added only on the insert path. Updating an existing device keeps
                // its stored connection state untouched, while a newly inserted row starts with
                // isConnected.
                if (count == 0) {
                    registryValues.put("connected", deviceRegistryData.isConnected);
                    try {
                        result = cxt.getContentResolver().insert(BaseContentProvider.DEVICE_CONTENT_URI, registryValues);
                    } catch (Exception e) {
                        result = null;
                        Log.e(TAG, "error addDeviceRegistryData");
                    }
                }
                printAllDeviceData("addDeviceRegistryData", cxt);
                Log.d(TAG, "addDeviceRegistryData, result = " + result);
            }
        }
        return result;
    }

    // In fact, it's DeviceName update
    public int updateDeviceNameRegistryData(DeviceRegistryData deviceRegistryData, final Context cxt) {
        // Writes name, last_launch and connected, plus package_name when it is non-null, to the
        // rows whose bt_id matches. It never inserts, so an unknown bt_id returns 0. Setting
        // last_launch here does not clear it on other rows, unlike
        // updateDeviceLastLaunchRegistryData.
        Log.d(TAG, "updateDeviceNameRegistryData() DeviceRegistryData=" + deviceRegistryData);
        int count = 0;

        if (deviceRegistryData != null) {
            ContentValues registryValues = new ContentValues();
            registryValues.put("device_name", deviceRegistryData.deviceName);
            if (deviceRegistryData.packagename != null) {
                registryValues.put("package_name", deviceRegistryData.packagename);
            }
            registryValues.put("last_launch", deviceRegistryData.lastLaunch);
            registryValues.put("connected", deviceRegistryData.isConnected);

            try {
                count = cxt.getContentResolver().update(BaseContentProvider.DEVICE_CONTENT_URI, registryValues, "bt_id" + " = ?", new String[]{deviceRegistryData.deviceBtID});
            } catch (IllegalArgumentException e) {
                e.printStackTrace();

                // When the provider rejects the update, a REQUEST_UPDATE_DB broadcast is sent and
                // the method still returns 0.
                sendUpdateDBRequestIntent(cxt);
            }

            printAllDeviceData("updateDeviceNameRegistryData", cxt);
            Log.d(TAG, "updateDeviceNameRegistryData, count:" + count);
        }
        return count;
    }

    /**
     * Returns 0 when no row has this bt_id or the first such row already holds this connected
     * value, -1 when the provider threw, and otherwise the number of rows updated. Example: a
     * stored connected of 1 and a call with 2 sets connected to 2 and last_launch to 1, returns 1
     * and broadcasts; repeating the call returns 0 with no write or broadcast. Only the first row
     * is compared, but the update applies to every row with the bt_id.
     */
    public int updateDeviceConnectionState(String deviceId, int _connected, final Context ctx) {
        Log.d(TAG, "updateDeviceConnectionState() deviceId=" + deviceId + "  connected=" + _connected);
        int count = 0;
        // The lookup doubles as the existence check. It returns an empty list rather than null, so
        // size() can be tested directly.
        List<DeviceRegistryData> devices = queryDevicebyDeviceIdRegistryData(deviceId, ctx);
        if (devices.size() == 0) {
            Log.e(TAG, "updateDeviceConnectionState() : getDeviceRegistryDataByDeviceId has 0 value");
        } else {
            DeviceRegistryData device = devices.get(0);
            // This comparison is what keeps repeated calls with the same state from writing and
            // broadcasting again.
            if (device != null && device.isConnected == _connected) {
                Log.e(TAG, "updateDeviceConnectionState() : connection state is same.");
            } else {
                ContentValues values = new ContentValues();
                // -1 separates a provider exception from "nothing to do" (0) in the value returned
                // to the caller.
                count = -1;

                values.put("connected", _connected);
                // 2 means connected: the device becomes the last launched one
                if (_connected == 2) {
                    // Other rows keep their last_launch value here. After this update more than
                    // one device may therefore carry 1; updateDeviceLastLaunchRegistryData is the
                    // path that clears the others first.
                    values.put("last_launch", 1);
                }

                try {
                    count = ctx.getContentResolver().update(BaseContentProvider.DEVICE_CONTENT_URI, values, "bt_id" + " = ?", new String[]{deviceId});
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    sendUpdateDBRequestIntent(ctx);
                }
                Log.d(TAG, "updateDeviceConnectionState: count is " + count);
                // The broadcast goes out only when at least one row changed. The extras use the
                // keys "deviceId" (String) and "conntected" (int) as spelled here, and a receiver
                // must read them with the same strings.
                if (count > 0) {
                    Log.d(TAG, "updateDeviceConnectionState: updated. SendBroadcast!");
                    Intent intent = new Intent("com.samsung.android.uhm.db.CONNECTION_UPDATED");
                    Bundle bun = new Bundle();
                    bun.putString("deviceId", deviceId);
                    bun.putInt("conntected", _connected);
                    intent.putExtras(bun);
                    BroadcastHelper.sendBroadcast(ctx, intent);
                }

                printAllDeviceData("updateDeviceConnectionState", ctx);
            }
        }
        return count;
    }

    /**
     * Stores a connection-type string in reserved_a of the row with this bt_id. The write is
     * skipped when the first matching row already holds the same text ignoring case, so a stored
     * "BT" and a new "bt" count as equal. _connectedType must be non-null because equalsIgnoreCase
     * is called on it. Returns 0 for no row or no change, -1 on a provider exception, and
     * otherwise the rows updated. It sends no broadcast, and an exception does not trigger
     * sendUpdateDBRequestIntent.
     */
    public int updateDeviceConnectionType(String deviceId, String _connectedType, final Context ctx) {
        Log.d(TAG, "updateDeviceConnectionState() deviceId=" + deviceId + "  _connectedType=" + _connectedType);
        int count = 0;
        List<DeviceRegistryData> devices = queryDevicebyDeviceIdRegistryData(deviceId, ctx);
        if (devices.size() == 0) {
            Log.e(TAG, "updateDeviceConnectionState() : getDeviceRegistryDataByDeviceId has 0 value");
        } else {
            DeviceRegistryData device = devices.get(0);
            if (device != null && _connectedType.equalsIgnoreCase(device.reserved_a)) {
                Log.e(TAG, "updateDeviceConnectionState() : _connectedType is same.");
            } else {
                ContentValues values = new ContentValues();
                count = -1;

                // the connection type is kept in the reserved_a column
                values.put("reserved_a", _connectedType);

                try {
                    count = ctx.getContentResolver().update(BaseContentProvider.DEVICE_CONTENT_URI, values, "bt_id" + " = ?", new String[]{deviceId});
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                printAllDeviceData("updateDeviceConnectionState", ctx);
            }
        }
        return count;
    }

    /**
     * Writes connected, model_name and auto_switch together. The write is skipped when both
     * connected and the model name match the stored row, so a change in _autoSwitch alone is not
     * written. _deviceModelName must be non-null, since equals is called on it. Unlike the
     * three-argument form, this one never touches last_launch.
     */
    public int updateDeviceConnectionState(String deviceId, int _connected, String _deviceModelName, int _autoSwitch, final Context ctx) {
        Log.d(TAG, "updateDeviceConnectionState() deviceId=" + deviceId +
                "  connected=" + _connected + " _deviceModelName=" + _deviceModelName + " _autoSwitch=" + _autoSwitch);
        int count = 0;
        List<DeviceRegistryData> devices = queryDevicebyDeviceIdRegistryData(deviceId, ctx);
        if (devices.size() == 0) {
            Log.e(TAG, "updateDeviceConnectionState() : getDeviceRegistryDataByDeviceId has 0 value");
        } else {
            DeviceRegistryData device = devices.get(0);
            if (device != null && device.isConnected == _connected
                    && _deviceModelName.equals(device.deviceModelName)) {
                Log.e(TAG, "updateDeviceConnectionState() : connection state is same.");
            } else {
                ContentValues values = new ContentValues();
                count = -1;

                values.put("connected", _connected);

                values.put("model_name", _deviceModelName);
                values.put("auto_switch", _autoSwitch);

                try {
                    count = ctx.getContentResolver().update(BaseContentProvider.DEVICE_CONTENT_URI, values, "bt_id" + " = ?", new String[]{deviceId});
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    sendUpdateDBRequestIntent(ctx);
                }
                Log.d(TAG, "updateDeviceConnectionState: count is " + count);
                // Same broadcast as the three-argument form. Its extras carry only deviceId and
                // the connected value, so a receiver cannot learn the new model or auto-switch
                // value from them.
                if (count > 0) {
                    Log.d(TAG, "updateDeviceConnectionState: updated. SendBroadcast!");
                    Intent intent = new Intent("com.samsung.android.uhm.db.CONNECTION_UPDATED");
                    Bundle bun = new Bundle();
                    bun.putString("deviceId", deviceId);
                    bun.putInt("conntected", _connected);
                    intent.putExtras(bun);
                    BroadcastHelper.sendBroadcast(ctx, intent);
                }

                printAllDeviceData("updateDeviceConnectionState", ctx);
            }
        }
        return count;
    }

    /**
     * Refreshes a device's names, model, auto-switch value and connection state in one update. The
     * skip test compares only connected and device_name, so with the same name and state, a change
     * to the fixed name, model or auto-switch value is not written. _deviceName must be non-null.
     * Fixed name and model are put even when null, so passing null clears them, unlike
     * addDeviceRegistryData, which skips nulls.
     */
    public int updateDeviceConnectionState(String deviceId, String _deviceName, String _deviceFixedName,
                                           int _connected, String _deviceModelName, int _autoSwitch, final Context ctx) {
        Log.d(TAG, "updateDeviceConnectionState() deviceId=" + deviceId + " _devicename=" + _deviceName +
                "  connected=" + _connected + " _deviceModelName=" + _deviceModelName + " _autoSwitch=" + _autoSwitch);
        int count = 0;
        List<DeviceRegistryData> devices = queryDevicebyDeviceIdRegistryData(deviceId, ctx);
        if (devices.size() == 0) {
            Log.e(TAG, "updateDeviceConnectionState() : getDeviceRegistryDataByDeviceId has 0 value");
        } else {
            DeviceRegistryData device = devices.get(0);
            if (device != null && device.isConnected == _connected
                    && _deviceName.equals(device.deviceName)) {
                Log.e(TAG, "updateDeviceConnectionState() : connection state is same.");
            } else {
                ContentValues values = new ContentValues();
                count = -1;

                values.put("device_name", _deviceName);
                values.put("device_fixed_name", _deviceFixedName);
                values.put("connected", _connected);
                // Same rule as the three-argument form: the value 2 also sets last_launch to 1
                // without clearing it on other rows.
                if (_connected == 2) {
                    values.put("last_launch", 1);
                }

                values.put("model_name", _deviceModelName);
                values.put("auto_switch", _autoSwitch);

                try {
                    count = ctx.getContentResolver().update(BaseContentProvider.DEVICE_CONTENT_URI, values, "bt_id" + " = ?", new String[]{deviceId});
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    sendUpdateDBRequestIntent(ctx);
                }
                Log.d(TAG, "updateDeviceConnectionState: count is " + count);
                // Broadcasts only when rows changed, with the same two extras as the other
                // overloads and no name or model values.
                if (count > 0) {
                    Log.d(TAG, "updateDeviceConnectionState: updated. SendBroadcast!");
                    Intent intent = new Intent("com.samsung.android.uhm.db.CONNECTION_UPDATED");
                    Bundle bun = new Bundle();
                    bun.putString("deviceId", deviceId);
                    bun.putInt("conntected", _connected);
                    intent.putExtras(bun);
                    BroadcastHelper.sendBroadcast(ctx, intent);
                }

                printAllDeviceData("updateDeviceConnectionState", ctx);
            }
        }
        return count;
    }

    /**
     * Matches on package_name rather than bt_id. The first device returned for the package decides
     * whether anything is written, and the update then sets connected on every device row of that
     * package. Example: two rows with states 1 and 2 and a call with 2, where the first row
     * returned is the one at 2, writes nothing. There is no CONNECTION_UPDATED broadcast and no
     * debug dump.
     */
    public int updateDeviceConnectionByPackageName(String packageName, int _connected, final Context ctx) {
        Log.d(TAG, "updateDeviceConnectionByPackageName() packageName=" + packageName + "  connected=" + _connected);
        int count = 0;
        List<DeviceRegistryData> devices = queryDevicebyPackageNameRegistryData(packageName, ctx);
        if (devices.size() == 0) {
            Log.e(TAG, "updateDeviceConnectionByPackageName() : getDeviceRegistryDataByDeviceId has 0 value");
        } else {
            DeviceRegistryData device = devices.get(0);
            if (device != null && device.isConnected == _connected) {
                Log.e(TAG, "updateDeviceConnectionByPackageName() : connection state is same.");
            } else {
                ContentValues values = new ContentValues();
                // count restarts at 0 here, not -1. A provider exception therefore returns the
                // same value as "no rows updated".
                count = 0;
                values.put("connected", _connected);

                try {
                    count = ctx.getContentResolver().update(BaseContentProvider.DEVICE_CONTENT_URI, values, "package_name" + " = ?", new String[]{packageName});
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    sendUpdateDBRequestIntent(ctx);
                }
                Log.d(TAG, "updateDeviceConnectionByPackageName updated count : " + count);
            }
        }
        return count;
    }

    /**
     * update NeckletAutoConnection of a device in UHM Database.
     */
    public int updateDeviceFeatureNeckletAutoConnection(String deviceId, String isAvailable, final Context cxt) {
        // isAvailable is stored verbatim in necklet_auto_connection, the column that
        // addDeviceRegistryData fills with the string "false" by default. A null value writes
        // null. Only rows whose bt_id matches change, and nothing is inserted, so an unknown
        // deviceId returns 0.
        Log.d(TAG, "updateDeviceFeatureNeckletAutoConnection() deviceId=" + deviceId + "  isAvailable=" + isAvailable);
        int count = 0;

        if (deviceId != null) {
            ContentValues registryValues = new ContentValues();
            registryValues.put("necklet_auto_connection", isAvailable);
            try {
                count = cxt.getContentResolver().update(BaseContentProvider.DEVICE_CONTENT_URI, registryValues, "bt_id" + " = ?", new String[]{deviceId});
            } catch (IllegalArgumentException e) {
                e.printStackTrace();

                sendUpdateDBRequestIntent(cxt);
            }

            printAllDeviceData("updateDeviceFeatureNeckletAutoConnection", cxt);
            Log.d(TAG, "updateDeviceFeatureNeckletAutoConnection, count:" + count);
        }
        return count;
    }

    /**
     * Moves the last-launch mark to one device in two separate provider updates. Every row with
     * last_launch = 1 is first reset to 0, and then the row with this bt_id is set to 1. The order
     * matters, because running the steps the other way round would clear the mark just set. The
     * returned count comes from the second update only; if deviceId matches nothing, the first
     * step has still cleared the mark everywhere and 0 is returned.
     */
    public int updateDeviceLastLaunchRegistryData(String deviceId, final Context cxt) {
        Log.d(TAG, "updateDeviceLastLaunchRegistryData() deviceId=" + deviceId);
        int count = 0;

        if (deviceId != null) {
            // clear the previous last launched device first
            ContentValues registryValues = new ContentValues();
            registryValues.put("last_launch", 0);

            try {
                // The literal selection needs no arguments. Its count is only logged and is then
                // overwritten by the second update.
                count = cxt.getContentResolver().update(BaseContentProvider.DEVICE_CONTENT_URI, registryValues, "last_launch" + " = 1", null);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            Log.d(TAG, "updateDeviceLastLaunchRegistryData_1, count:" + count);

            registryValues.clear();
            // clear() ran just before this, so the second update writes only last_launch and
            // nothing else.
            registryValues.put("last_launch", 1);

            try {
                count = cxt.getContentResolver().update(BaseContentProvider.DEVICE_CONTENT_URI, registryValues, "bt_id" + " = ?", new String[]{deviceId});
            } catch (IllegalArgumentException e) {
                e.printStackTrace();

                // Only a failure of the second, targeted update sends the REQUEST_UPDATE_DB
                // broadcast; a failure of the reset step is only printed.
                sendUpdateDBRequestIntent(cxt);
            }

            printAllDeviceData("updateDeviceLastLaunchRegistryData", cxt);
            Log.d(TAG, "updateDeviceLastLaunchRegistryData_2, count:" + count);
        }
        return count;
    }

    /**
     * Passes 1, the same value initializeDeviceRegistryConnectionState writes to every device row.
     */
    public static int updateDeviceRegistryDisconnected(Context context, String deviceId) {
        return updateDeviceRegistryConnectionState(context, deviceId, 1);
    }

    /**
     * Passes 2, the value for which updateDeviceConnectionState also sets last_launch to 1.
     */
    public static int updateDeviceRegistryConnected(Context context, String deviceId) {
        return updateDeviceRegistryConnectionState(context, deviceId, 2);
    }

    /**
     * A fresh instance per call is enough because the class holds no state. The result follows the
     * three-argument updateDeviceConnectionState: 0 for no row or no change, -1 for a provider
     * exception, and otherwise the rows updated.
     */
    public static int updateDeviceRegistryConnectionState(Context context, String deviceId, int connectionState) {
        Log.d(TAG, "updateDeviceRegistryConnectionState:" + deviceId + ", connectionState = " + connectionState);
        return new RegistryDbManagerWithProvider().updateDeviceConnectionState(deviceId, connectionState, context);
    }

    /**
     * Only packagename of the argument is used as the filter. The image blob is not read, so the
     * returned objects carry no image; queryAppRegistryImageData fetches it. Returns an empty
     * list, never null, for a null argument, a null package name, a null cursor or no match. The
     * constructor takes package, app name, version and bt_id in that order.
     */
    public List<AppRegistryData> queryAppRegistryData(AppRegistryData appRegistryData, final Context cxt) {
        Log.d(TAG, "queryAppRegistryData() appRegistryData=" + appRegistryData);
        List<AppRegistryData> AppRegistryDataList = new ArrayList<AppRegistryData>();
        if (appRegistryData != null && appRegistryData.packagename != null) {
            Cursor cursor = cxt.getContentResolver().query(BaseContentProvider.APP_CONTENT_URI, null,
                    "package_name" + " = ?",
                    new String[]{appRegistryData.packagename},
                    null);

            // moveToFirst returns false on an empty cursor, which skips the do-while. Without this
            // check the loop would read a row that does not exist.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AppRegistryData temp = new AppRegistryData(
                            cursor.getString(cursor.getColumnIndex("package_name")),
                            cursor.getString(cursor.getColumnIndex("app_name")),
                            cursor.getString(cursor.getColumnIndex("version")),
                            cursor.getString(cursor.getColumnIndex("bt_id"))
                    );
                    AppRegistryDataList.add(temp);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d(TAG, "queryAppRegistryData, size = " + AppRegistryDataList.size());
        return AppRegistryDataList;
    }

    /**
     * Reads the image column of the first row matching the package and decodes the PNG bytes
     * stored by addAppRegistryData. The result is a BitmapDrawable whose density comes from the
     * Context's resources. Returns null when packageName is null, no row matches or the column
     * holds null.
     */
    public Drawable queryAppRegistryImageData(String packageName, final Context cxt) {
        Log.d(TAG, "queryAppRegistryImageData() packageName=" + packageName);
        Drawable drawable = null;
        if (packageName != null) {
            Cursor cursor = cxt.getContentResolver().query(BaseContentProvider.APP_CONTENT_URI, null,
                    "package_name" + " = ?",
                    new String[]{packageName}, null);
            if (cursor != null && cursor.moveToFirst()) {
                byte[] image = cursor.getBlob(cursor.getColumnIndex("image"));
                if (image != null) {
                    ByteArrayInputStream imageStream = new ByteArrayInputStream(image);
                    Bitmap icon = BitmapFactory.decodeStream(imageStream);
                    drawable = new BitmapDrawable(cxt.getResources(), icon);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d(TAG, "queryAppRegistryImageData, drawable = " + drawable);
        return drawable;
    }

    /**
     * Returns device_fixed_name of the first row with this bt_id, whatever that row's connected
     * value is. Returns null for a null deviceId, no matching row or a null column.
     */
    public String queryDisconnectedDeviceFixedNameRegistryData(String deviceId, final Context cxt) {
        Log.e(TAG, "queryDisconnectedDeviceFixedNameRegistryData() deviceId=" + deviceId);
        String fixedName = null;

        if (deviceId != null) {
            Cursor cursor = cxt.getContentResolver().query(BaseContentProvider.DEVICE_CONTENT_URI, null,
                    "bt_id" + " = ?",
                    new String[]{deviceId}, null);

            if (cursor != null && cursor.moveToFirst()) {
                fixedName = cursor.getString(cursor.getColumnIndex("device_fixed_name"));
            }

            if (cursor != null) {
                cursor.close();
            }
        }
        return fixedName;
    }

    /**
     * Lists every app row through a four-column projection, so image data is never loaded. A
     * SecurityException from the provider is printed, and the rows collected so far are returned.
     * The list is empty, never null, when the cursor is null or has no rows.
     */
    public List<AppRegistryData> queryAllAppRegistryData(final Context cxt) {
        Log.d(TAG, "queryAllAppRegistryData()");
        List<AppRegistryData> AppRegistryDataList = new ArrayList<AppRegistryData>();
        Cursor cursor = null;
        try {
            cursor = cxt.getContentResolver().query(BaseContentProvider.APP_CONTENT_URI,
                    new String[]{
                            "package_name", "app_name", "bt_id", "version"
                    }, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AppRegistryData temp = new AppRegistryData(
                            cursor.getString(cursor.getColumnIndex("package_name")),
                            cursor.getString(cursor.getColumnIndex("app_name")),
                            cursor.getString(cursor.getColumnIndex("version")),
                            cursor.getString(cursor.getColumnIndex("bt_id")));
                    AppRegistryDataList.add(temp);
                } while (cursor.moveToNext());
            } else if (cursor == null) {
                Log.e(TAG, "queryAllAppRegistryData, cursor is NULL");
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (cursor != null)
            cursor.close();
        Log.d(TAG, "queryAllAppRegistryData, size = " + AppRegistryDataList.size());
        return AppRegistryDataList;
    }

    /**
     * Filters on device_name only; every other field of the argument is ignored. Returns an empty
     * list for a null argument, a null name or no match.
     */
    public List<DeviceRegistryData> queryDevicebyDeviceNameRegistryData(DeviceRegistryData deviceRegistryData, final Context cxt) {
        Log.d(TAG, "queryDevicebyDeviceNameRegistryData() deviceRegistryData=" + deviceRegistryData);
        List<DeviceRegistryData> DeviceRegistryDataList = new ArrayList<DeviceRegistryData>();
        if (deviceRegistryData != null && deviceRegistryData.deviceName != null) {
            Cursor cursor = cxt.getContentResolver().query(BaseContentProvider.DEVICE_CONTENT_URI, null,
                    "device_name" + " = ?",
                    new String[]{deviceRegistryData.deviceName}, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DeviceRegistryData temp;

                    // Picks the constructor by column count. With nine or more columns, the
                    // ten-argument form also reads model_name, reserved_a and auto_switch. With
                    // eight or fewer, only seven columns are read, because getColumnIndex returns
                    // -1 for a column the table lacks. The shorter form takes device_fixed_name
                    // last rather than third, so the argument orders differ.
                    if (cursor.getColumnCount() > 8) {//compatibility
                        temp = new DeviceRegistryData(
                                cursor.getString(cursor.getColumnIndex("package_name")),
                                cursor.getString(cursor.getColumnIndex("device_name")),
                                cursor.getString(cursor.getColumnIndex("device_fixed_name")),
                                cursor.getString(cursor.getColumnIndex("bt_id")),
                                cursor.getInt(cursor.getColumnIndex("last_launch")),
                                cursor.getInt(cursor.getColumnIndex("connected")),
                                cursor.getString(cursor.getColumnIndex("necklet_auto_connection")),
                                cursor.getString(cursor.getColumnIndex("model_name")),
                                cursor.getString(cursor.getColumnIndex("reserved_a")),
                                cursor.getInt(cursor.getColumnIndex("auto_switch")));
                    } else {
                        temp = new DeviceRegistryData(
                                cursor.getString(cursor.getColumnIndex("package_name")),
                                cursor.getString(cursor.getColumnIndex("device_name")),
                                cursor.getString(cursor.getColumnIndex("bt_id")),
                                cursor.getInt(cursor.getColumnIndex("last_launch")),
                                cursor.getInt(cursor.getColumnIndex("connected")),
                                cursor.getString(cursor.getColumnIndex("necklet_auto_connection")),
                                cursor.getString(cursor.getColumnIndex("device_fixed_name")));
                    }
                    DeviceRegistryDataList.add(temp);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d(TAG, "queryDevicebyDeviceNameRegistryData, size = " + DeviceRegistryDataList.size());
        return DeviceRegistryDataList;
    }

    /**
     * Returns every device row registered under this package. updateDeviceConnectionByPackageName
     * decides whether to write from the first element of this list.
     */
    public List<DeviceRegistryData> queryDevicebyPackageNameRegistryData(String packageName, final Context cxt) {
        Log.d(TAG, "queryDevicebyPackageNameRegistryData() packageName=" + packageName);
        List<DeviceRegistryData> DeviceRegistryDataList = new ArrayList<DeviceRegistryData>();
        if (packageName != null) {
            Cursor cursor = cxt.getContentResolver().query(BaseContentProvider.DEVICE_CONTENT_URI, null,
                    "package_name" + " = ?",
                    new String[]{packageName}, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DeviceRegistryData temp;

                    // Same column-count choice between the ten- and seven-argument constructors as
                    // in queryDevicebyDeviceNameRegistryData.
                    if (cursor.getColumnCount() > 8) {//compatibility
                        temp = new DeviceRegistryData(
                                cursor.getString(cursor.getColumnIndex("package_name")),
                                cursor.getString(cursor.getColumnIndex("device_name")),
                                cursor.getString(cursor.getColumnIndex("device_fixed_name")),
                                cursor.getString(cursor.getColumnIndex("bt_id")),
                                cursor.getInt(cursor.getColumnIndex("last_launch")),
                                cursor.getInt(cursor.getColumnIndex("connected")),
                                cursor.getString(cursor.getColumnIndex("necklet_auto_connection")),
                                cursor.getString(cursor.getColumnIndex("model_name")),
                                cursor.getString(cursor.getColumnIndex("reserved_a")),
                                cursor.getInt(cursor.getColumnIndex("auto_switch")));
                    } else {
                        temp = new DeviceRegistryData(
                                cursor.getString(cursor.getColumnIndex("package_name")),
                                cursor.getString(cursor.getColumnIndex("device_name")),
                                cursor.getString(cursor.getColumnIndex("bt_id")),
                                cursor.getInt(cursor.getColumnIndex("last_launch")),
                                cursor.getInt(cursor.getColumnIndex("connected")),
                                cursor.getString(cursor.getColumnIndex("necklet_auto_connection")),
                                cursor.getString(cursor.getColumnIndex("device_fixed_name")));
                    }
                    DeviceRegistryDataList.add(temp);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d(TAG, "queryDevicebyPackageNameRegistryData, size = " + DeviceRegistryDataList.size());
        return DeviceRegistryDataList;
    }

    /**
     * Exact match on model_name; returns an empty list for a null modelName or no match.
     * deleteDeviceRegistryDataDeviceModelName removes the same set of rows.
     */
    public List<DeviceRegistryData> queryDevicebyModelNameRegistryData(String modelName, final Context cxt) {
        Log.d(TAG, "queryDevicebyModelNameRegistryData() modelName=" + modelName);
        List<DeviceRegistryData> DeviceRegistryDataList = new ArrayList<DeviceRegistryData>();
        if (modelName != null) {
            Cursor cursor = cxt.getContentResolver().query(BaseContentProvider.DEVICE_CONTENT_URI, null,
                    "model_name" + " = ?",
                    new String[]{modelName}, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DeviceRegistryData temp;

                    if (cursor.getColumnCount() > 8) {//compatibility
                        temp = new DeviceRegistryData(
                                cursor.getString(cursor.getColumnIndex("package_name")),
                                cursor.getString(cursor.getColumnIndex("device_name")),
                                cursor.getString(cursor.getColumnIndex("device_fixed_name")),
                                cursor.getString(cursor.getColumnIndex("bt_id")),
                                cursor.getInt(cursor.getColumnIndex("last_launch")),
                                cursor.getInt(cursor.getColumnIndex("connected")),
                                cursor.getString(cursor.getColumnIndex("necklet_auto_connection")),
                                cursor.getString(cursor.getColumnIndex("model_name")),
                                cursor.getString(cursor.getColumnIndex("reserved_a")),
                                cursor.getInt(cursor.getColumnIndex("auto_switch")));
                    } else {
                        temp = new DeviceRegistryData(
                                cursor.getString(cursor.getColumnIndex("package_name")),
                                cursor.getString(cursor.getColumnIndex("device_name")),
                                cursor.getString(cursor.getColumnIndex("bt_id")),
                                cursor.getInt(cursor.getColumnIndex("last_launch")),
                                cursor.getInt(cursor.getColumnIndex("connected")),
                                cursor.getString(cursor.getColumnIndex("necklet_auto_connection")),
                                cursor.getString(cursor.getColumnIndex("device_fixed_name")));
                    }

                    DeviceRegistryDataList.add(temp);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d(TAG, "queryDevicebyModelNameRegistryData, size = " + DeviceRegistryDataList.size());
        return DeviceRegistryDataList;
    }


    /**
     * The updateDeviceConnectionState overloads and updateDeviceConnectionType use this lookup. It
     * returns an empty list rather than null when deviceId or the Context is null, so callers can
     * test size() without a null check. Each row read is also logged.
     */
    public List<DeviceRegistryData> queryDevicebyDeviceIdRegistryData(String deviceId, final Context cxt) {
        Log.e(TAG, "queryDevicebyDeviceIdRegistryData() deviceId=" + deviceId + ", ctx = " + cxt);
        List<DeviceRegistryData> DeviceRegistryDataList = new ArrayList<DeviceRegistryData>();
        if (deviceId != null && cxt != null) {
            Cursor cursor = cxt.getContentResolver().query(BaseContentProvider.DEVICE_CONTENT_URI, null,
                    "bt_id" + " = ?",
                    new String[]{deviceId}, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DeviceRegistryData temp;

                    // Same column-count rule as the other device queries, so every device list
                    // holds objects built the same way for a given table layout.
                    if (cursor.getColumnCount() > 8) {//compatibility
                        temp = new DeviceRegistryData(
                                cursor.getString(cursor.getColumnIndex("package_name")),
                                cursor.getString(cursor.getColumnIndex("device_name")),
                                cursor.getString(cursor.getColumnIndex("device_fixed_name")),
                                cursor.getString(cursor.getColumnIndex("bt_id")),
                                cursor.getInt(cursor.getColumnIndex("last_launch")),
                                cursor.getInt(cursor.getColumnIndex("connected")),
                                cursor.getString(cursor.getColumnIndex("necklet_auto_connection")),
                                cursor.getString(cursor.getColumnIndex("model_name")),
                                cursor.getString(cursor.getColumnIndex("reserved_a")),
                                cursor.getInt(cursor.getColumnIndex("auto_switch")));
                    } else {
                        temp = new DeviceRegistryData(
                                cursor.getString(cursor.getColumnIndex("package_name")),
                                cursor.getString(cursor.getColumnIndex("device_name")),
                                cursor.getString(cursor.getColumnIndex("bt_id")),
                                cursor.getInt(cursor.getColumnIndex("last_launch")),
                                cursor.getInt(cursor.getColumnIndex("connected")),
                                cursor.getString(cursor.getColumnIndex("necklet_auto_connection")),
                                cursor.getString(cursor.getColumnIndex("device_fixed_name")));
                    }
                    DeviceRegistryDataList.add(temp);
                    Log.d(TAG, "DeviceRegistryData : " + temp);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d(TAG, "queryDevicebyDeviceIdRegistryData, size = " + DeviceRegistryDataList.size());
        return DeviceRegistryDataList;
    }

    /**
     * Lists the rows whose auto_switch equals 1, so rows holding any other non-zero value are not
     * returned. Unlike the other list queries, this one returns null rather than an empty list
     * when the provider query throws, so callers must check for null.
     */
    public List<DeviceRegistryData> queryDevicebyAutoSwitchFeatureRegistryData(final Context cxt) {
        Log.e(TAG, "queryDevicebyAutoSwitchFeatureRegistryData()");
        List<DeviceRegistryData> DeviceRegistryDataList = new ArrayList<DeviceRegistryData>();
        Cursor cursor = null;

        try {
            cursor = cxt.getContentResolver().query(BaseContentProvider.DEVICE_CONTENT_URI, null,
                    "auto_switch" + " = 1", null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (cursor != null && cursor.moveToFirst()) {
            do {
                DeviceRegistryData temp;

                if (cursor.getColumnCount() > 8) {//compatibility
                    temp = new DeviceRegistryData(
                            cursor.getString(cursor.getColumnIndex("package_name")),
                            cursor.getString(cursor.getColumnIndex("device_name")),
                            cursor.getString(cursor.getColumnIndex("device_fixed_name")),
                            cursor.getString(cursor.getColumnIndex("bt_id")),
                            cursor.getInt(cursor.getColumnIndex("last_launch")),
                            cursor.getInt(cursor.getColumnIndex("connected")),
                            cursor.getString(cursor.getColumnIndex("necklet_auto_connection")),
                            cursor.getString(cursor.getColumnIndex("model_name")),
                            cursor.getString(cursor.getColumnIndex("reserved_a")),
                            cursor.getInt(cursor.getColumnIndex("auto_switch")));
                } else {
                    temp = new DeviceRegistryData(
                            cursor.getString(cursor.getColumnIndex("package_name")),
                            cursor.getString(cursor.getColumnIndex("device_name")),
                            cursor.getString(cursor.getColumnIndex("bt_id")),
                            cursor.getInt(cursor.getColumnIndex("last_launch")),
                            cursor.getInt(cursor.getColumnIndex("connected")),
                            cursor.getString(cursor.getColumnIndex("necklet_auto_connection")),
                            cursor.getString(cursor.getColumnIndex("device_fixed_name")));
                }
                DeviceRegistryDataList.add(temp);
                Log.d(TAG, "DeviceRegistryData : " + temp);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        Log.d(TAG, "queryDevicebyDeviceIdRegistryData, size = " + DeviceRegistryDataList.size());
        return DeviceRegistryDataList;
    }

    /**
     * Reads the whole device table without catching any exception. printAllDeviceData calls it for
     * the debug dump, so every write that dumps runs this full query on eng builds.
     */
    public List<DeviceRegistryData> queryAllDeviceRegistryData(final Context cxt) {
        Log.d(TAG, "queryAllDeviceRegistryData()");
        List<DeviceRegistryData> DeviceRegistryDataList = new ArrayList<DeviceRegistryData>();
        Cursor cursor = cxt.getContentResolver().query(BaseContentProvider.DEVICE_CONTENT_URI, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                DeviceRegistryData temp;

                if (cursor.getColumnCount() > 8) {//compatibility
                    temp = new DeviceRegistryData(
                            cursor.getString(cursor.getColumnIndex("package_name")),
                            cursor.getString(cursor.getColumnIndex("device_name")),
                            cursor.getString(cursor.getColumnIndex("device_fixed_name")),
                            cursor.getString(cursor.getColumnIndex("bt_id")),
                            cursor.getInt(cursor.getColumnIndex("last_launch")),
                            cursor.getInt(cursor.getColumnIndex("connected")),
                            cursor.getString(cursor.getColumnIndex("necklet_auto_connection")),
                            cursor.getString(cursor.getColumnIndex("model_name")),
                            cursor.getString(cursor.getColumnIndex("reserved_a")),
                            cursor.getInt(cursor.getColumnIndex("auto_switch")));
                } else {
                    temp = new DeviceRegistryData(
                            cursor.getString(cursor.getColumnIndex("package_name")),
                            cursor.getString(cursor.getColumnIndex("device_name")),
                            cursor.getString(cursor.getColumnIndex("bt_id")),
                            cursor.getInt(cursor.getColumnIndex("last_launch")),
                            cursor.getInt(cursor.getColumnIndex("connected")),
                            cursor.getString(cursor.getColumnIndex("necklet_auto_connection")),
                            cursor.getString(cursor.getColumnIndex("device_fixed_name")));
                }
                DeviceRegistryDataList.add(temp);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        Log.d(TAG, "queryAllDeviceRegistryData, size = " + DeviceRegistryDataList.size());
        return DeviceRegistryDataList;
    }

    /**
     * The six-argument query overload, which takes a CancellationSignal (null here), needs API 16,
     * hence the annotation. The list can hold more than one row, because the connection-state
     * methods set last_launch to 1 without clearing other rows.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public List<DeviceRegistryData> queryLastLaunchDeviceRegistryData(final Context cxt) {
        Log.d(TAG, "queryLastLaunchDeviceRegistryData()");
        List<DeviceRegistryData> DeviceRegistryDataList = new ArrayList<DeviceRegistryData>();
        Cursor cursor = cxt.getContentResolver().query(BaseContentProvider.DEVICE_CONTENT_URI, null,
                "last_launch" + " = 1", null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                DeviceRegistryData temp;

                if (cursor.getColumnCount() > 8) {//compatibility
                    temp = new DeviceRegistryData(
                            cursor.getString(cursor.getColumnIndex("package_name")),
                            cursor.getString(cursor.getColumnIndex("device_name")),
                            cursor.getString(cursor.getColumnIndex("device_fixed_name")),
                            cursor.getString(cursor.getColumnIndex("bt_id")),
                            cursor.getInt(cursor.getColumnIndex("last_launch")),
                            cursor.getInt(cursor.getColumnIndex("connected")),
                            cursor.getString(cursor.getColumnIndex("necklet_auto_connection")),
                            cursor.getString(cursor.getColumnIndex("model_name")),
                            cursor.getString(cursor.getColumnIndex("reserved_a")),
                            cursor.getInt(cursor.getColumnIndex("auto_switch")));
                } else {
                    temp = new DeviceRegistryData(
                            cursor.getString(cursor.getColumnIndex("package_name")),
                            cursor.getString(cursor.getColumnIndex("device_name")),
                            cursor.getString(cursor.getColumnIndex("bt_id")),
                            cursor.getInt(cursor.getColumnIndex("last_launch")),
                            cursor.getInt(cursor.getColumnIndex("connected")),
                            cursor.getString(cursor.getColumnIndex("necklet_auto_connection")),
                            cursor.getString(cursor.getColumnIndex("device_fixed_name")));
                }

                DeviceRegistryDataList.add(temp);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        Log.d(TAG, "queryLastLaunchDeviceRegistryData, size = " + DeviceRegistryDataList.size());
        return DeviceRegistryDataList;
    }

    /**
     * Delete registry data.
     */
    public int deleteAppRegistryData(String packageName, final Context cxt) {
        // Removes the package from both tables, device rows first and then app rows. The returned
        // count covers only app-table deletions, since the second delete overwrites rowsDeleted;
        // the device count is only logged. The dump afterwards is of the device table, not the app
        // table.
        Log.d(TAG, "deleteAppRegistryData() packageName=" + packageName);
        int rowsDeleted = 0;
        if (packageName != null) {
            // Defines selection criteria for the rows you want to delete
            String selectionClause = "package_name" + "=?";
            // Specifies selection criteria
            String[] mSelectionArgs = {packageName};

            try {
                // A failure here is printed, and the app-table delete below still runs.
                rowsDeleted = cxt.getContentResolver().delete(BaseContentProvider.DEVICE_CONTENT_URI, selectionClause, mSelectionArgs);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            Log.d(TAG, "deleteAppRegistryData, DEVICE_CONTENT rowsDeleted:" + rowsDeleted);

            try {
                rowsDeleted = cxt.getContentResolver().delete(BaseContentProvider.APP_CONTENT_URI, selectionClause, mSelectionArgs);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            Log.d(TAG, "deleteAppRegistryData, APP_CONTENT rowsDeleted:" + rowsDeleted);
            printAllDeviceData("deleteAppRegistryData", cxt);
        }
        return rowsDeleted;
    }

    public int deleteDeviceRegistryData(String packageName, final Context cxt) {
        // Deletes every device row of this package and leaves app rows in place. Returns the
        // number removed, or 0 for null input or a provider exception.
        Log.d(TAG, "deleteDeviceRegistryData() packageName=" + packageName);
        int rowsDeleted = 0;

        if (packageName != null) {
            // Defines selection criteria for the rows you want to delete
            String selectionClause = "package_name" + "=?";
            // Specifies selection criteria
            String[] mSelectionArgs = {packageName};

            try {
                rowsDeleted = cxt.getContentResolver().delete(BaseContentProvider.DEVICE_CONTENT_URI, selectionClause, mSelectionArgs);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            printAllDeviceData("deleteDeviceRegistryData", cxt);
            Log.d(TAG, "deleteDeviceRegistryData, rowsDeleted:" + rowsDeleted);
        }
        return rowsDeleted;
    }

    public int deleteDeviceRegistryDataDeviceID(String deviceID, final Context cxt) {
        // Deletes the device rows with this bt_id. Returns the number removed, or 0 for null input
        // or a provider exception.
        Log.d(TAG, "deleteDeviceRegistryDataDeviceID() deviceID=" + deviceID);
        int rowsDeleted = 0;

        if (deviceID != null) {
            // Defines selection criteria for the rows you want to delete
            String selectionClause = "bt_id" + "=?";
            // Specifies selection criteria
            String[] mSelectionArgs = {""};
            mSelectionArgs[0] = deviceID;
            try {
                rowsDeleted = cxt.getContentResolver().delete(BaseContentProvider.DEVICE_CONTENT_URI, selectionClause, mSelectionArgs);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            printAllDeviceData("deleteDeviceRegistryData", cxt);
            Log.d(TAG, "deleteDeviceRegistryData, rowsDeleted:" + rowsDeleted);
        }
        return rowsDeleted;
    }

    public int deleteDeviceRegistryDataDeviceModelName(String modelName, final Context cxt) {
        // Deletes all device rows with this model name, which may span several bt_ids. The debug
        // dump is labelled with the deleteDeviceRegistryData name.
        Log.d(TAG, "deleteDeviceRegistryDataDeviceModelName() modelName=" + modelName);
        int rowsDeleted = 0;

        if (modelName != null) {
            // Defines selection criteria for the rows you want to delete
            String selectionClause = "model_name" + "=?";
            // Specifies selection criteria
            String[] mSelectionArgs = {modelName};
            try {
                rowsDeleted = cxt.getContentResolver().delete(BaseContentProvider.DEVICE_CONTENT_URI, selectionClause, mSelectionArgs);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            printAllDeviceData("deleteDeviceRegistryData", cxt);
            Log.d(TAG, "deleteDeviceRegistryDataDeviceModelName, rowsDeleted:" + rowsDeleted);
        }
        return rowsDeleted;
    }

    public int deleteAllDeviceRegistryData(final Context cxt) {
        // A null selection deletes every row of the device table; the app table is untouched.
        Log.d(TAG, "deleteAllDeviceRegistryData:");
        int rowsDeleted = 0;

        try {
            rowsDeleted = cxt.getContentResolver().delete(BaseContentProvider.DEVICE_CONTENT_URI, null, null);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        printAllDeviceData("deleteAllDeviceRegistryData", cxt);
        Log.d(TAG, "deleteAllDeviceRegistryData, rowsDeleted:" + rowsDeleted);
        return rowsDeleted;
    }

    /**
     * Sets connected to 1 on every device row in a single update and returns the number changed.
     * Unlike updateDeviceConnectionState, it neither compares old values nor broadcasts
     * CONNECTION_UPDATED, and it leaves last_launch as it is.
     */
    public static int initializeDeviceRegistryConnectionState(Context context) {
        Log.d(TAG, "initializeDeviceRegistryConnectionState");
        ContentValues values = new ContentValues();

        int count = 0;
        try {
            // mark every device as disconnected
            values.put("connected", 1);
            count = context.getContentResolver().update(BaseContentProvider.DEVICE_CONTENT_URI,
                    values, null, null);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException while updateDeviceRegistryConnectionState");
            e.printStackTrace();
        }
        Log.d(TAG, "initializeDeviceRegistryConnectionState, count:" + count);
        return count;
    }


     /**
      * Debug dump of the app table, running the full query only when DEBUGGABLE() is true. The
      * function argument names the caller in the log so dumps can be told apart.
      */
     public void printAllAppData(String function, final Context context){
           if(DEBUGGABLE()){
                List<AppRegistryData> appList = queryAllAppRegistryData(context);
                if(appList != null) {
                    Log.d(TAG, "DB:: called from " + function);
                    Log.d(TAG, "DB:: App list!!");
            		for (AppRegistryData data : appList) {
            			Log.d(TAG, "DB:: "+data);
            		}
                }
            }
     }
     
     /**
      * Debug dump of the device table, called after most writes here. On builds where DEBUGGABLE()
      * is false it costs only that check.
      */
     public void printAllDeviceData(String function, final Context context){
         if(DEBUGGABLE()){
            List<DeviceRegistryData> deviceList = queryAllDeviceRegistryData(context);
            if( deviceList != null ){
                Log.d(TAG, "DB:: called from "+function);
                Log.d(TAG, "DB:: Device list!!");
            	for (DeviceRegistryData data : deviceList) {
            		Log.d(TAG, "DB:: "+data);
            	}
            }
         }
     }
     
     /**
      * Build.TYPE is a build-type string such as "eng", "userdebug" or "user", and only "eng"
      * counts here.
      */
     public static boolean isEngBuild() {
         return Build.TYPE.equals("eng");
     }
     
     /**
      * Wraps isEngBuild so that a NoSuchMethodError raised during the check is logged at verbose
      * level and treated as false. The table dumps therefore stay off whenever the check cannot be
      * made.
      */
     public static final boolean DEBUGGABLE() {
         boolean debuggable = false;
         
         try {
         	debuggable = isEngBuild();
         } catch (NoSuchMethodError e) {
         	Log.v(TAG, e.toString());
         }
         
         return debuggable;
     }
     
     /**
      * Broadcasts the REQUEST_UPDATE_DB action with no extras through BroadcastHelper. Methods
      * here send it after the provider rejects an update with IllegalArgumentException; the failed
      * update itself is not retried.
      */
     public static void sendUpdateDBRequestIntent(Context context) {
    	 Log.d(TAG, "sendUpdateDBRequestIntent()");
    	 Intent intent = new Intent();
         intent.setAction("com.samsung.android.hostmanager.REQUEST_UPDATE_DB");

         BroadcastHelper.sendBroadcast(context, intent);
     }
 
}
