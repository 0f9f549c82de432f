/*
 * Static helpers for sending gallery images to a connected wearable, centered on starting and
 * stopping auto sync. startAutoSync checks a Bluetooth link through the device content provider
 * and host manager, the stored auto-sync setting and the power-saving state. It then requests the
 * transfer agent, whose callback sends the start action as a local broadcast using the context and
 * flag stored by that call. stoptAutoSync skips the agent and broadcasts the stop action directly.
 * The other helpers cover bucket ids built from path hashes, build and device checks, and package
 * lookups whose results are cached once per process.
 */
package com.samsung.accessory.goproviders.sagallery.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Window;

import com.samsung.accessory.goproviders.sagallery.data.SAGallerySettings;
import com.samsung.accessory.goproviders.sagallery.service.SAGalleryTransferFTService;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;
import com.samsung.android.app.watchmanager.plugin.libfactory.storagemanager.StorageManagerFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.windowmanager.WindowManagerFactory;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.sdk.accessory.SAAgentV2;

public class SAGalleryAppFeatures {

    public static final String TAG = SAGalleryAppFeatures.class.getSimpleName();

    public static final String PREFS_NAME = "SAGalleryTransferPreference";
    public static final String CANCEL_SEND = "com.samsung.accessory.goproviders.sagallery.cancel_send";
    public static final String CANCEL_ONE = "com.samsung.accessory.goproviders.sagallery.cancel_one";
    public static final String CANCEL_ALL = "com.samsung.accessory.goproviders.sagallery.cancel_all";
    public static final String REPLACE_ONE = "com.samsung.accessory.goproviders.sagallery.replace_one";
    public static final String REPLACE_ALL = "com.samsung.accessory.goproviders.sagallery.replace_all";

    public static final String ACTION_START_IMAGE_AUTO_SYNC = "com.samsung.accessory.goproviders.sagallery.start_image_auto_sync";
    public static final String ACTION_STOP_IMAGE_AUTO_SYNC = "com.samsung.accessory.goproviders.sagallery.stop_image_auto_sync";

    public static final String BNR_HM_SHARED_PREFERENCE = "bnr_hm_shared_preference";
    public static final String UPS_MODE = "com.samsung.android.gearoplugin.wearable.upsmode";
    public static final String SAMSUNG_FAVORITE = "is_favorite";

    /**
     * Static fields initialize in textual order, so this must stay above every bucket id derived
     * from it; moved below, those ids would be built from null.
     */
    public static final String EXTERNAL_STORAGE_DIRECTORY = Environment.getExternalStorageDirectory().toString();
    public static final String CAMERA_IMAGE_BUCKET_NAME = EXTERNAL_STORAGE_DIRECTORY + "/DCIM/Camera";
    /**
     * Each id is the hash of the lower-cased full path, matching what getBucketId produces for the
     * same folder at run time.
     */
    public static final String CAMERA_IMAGE_BUCKET_ID = getBucketId(CAMERA_IMAGE_BUCKET_NAME);
    public static final String COVER_CAMERA_IMAGE_BUCKET_ID = getBucketId(EXTERNAL_STORAGE_DIRECTORY + "/DCIM/CoverCamera");
    public static final String GEAR_IMAGE_BUCKET_ID = getBucketId(EXTERNAL_STORAGE_DIRECTORY + "/Pictures/Gear");
    public static final String GEAR_360_IMAGE_BUCKET_ID = getBucketId(EXTERNAL_STORAGE_DIRECTORY + "/DCIM/Gear 360");
    public static final String SCREENSHOT_IMAGE_BUCKET_ID = getBucketId(EXTERNAL_STORAGE_DIRECTORY + "/DCIM/Screenshots");
    public static final String DOENLOAD_IMAGE_BUCKET_ID = getBucketId(EXTERNAL_STORAGE_DIRECTORY + "/Download");
    public static final String ANIMATED_IMAGE_BUCKET_ID = getBucketId(EXTERNAL_STORAGE_DIRECTORY + "/DCIM/Animated GIF");
    public static final String COLLAGE_IMAGE_BUCKET_ID = getBucketId(EXTERNAL_STORAGE_DIRECTORY + "/DCIM/Collage");
    public static final String FAVORITE_IMAGE_BUCKET_ID = getBucketId(EXTERNAL_STORAGE_DIRECTORY + "/GOProvider/SAGallery/Favorite");

    /**
     * Null means not checked yet; isUsedCMH and isUsedFACE fill these on first use and return the
     * cached value afterwards.
     */
    private static Boolean IS_USED_CMH = null;
    private static Boolean IS_USED_FACE = null;
    private static Boolean IS_SENDING_STATUS = false;
    private static Boolean IS_SHOWING_REPLACE_DIALOG_STATUS = false;

    private static final String PACKAGE_NAME_CMH = "com.samsung.cmh";
    private static final String PACKAGE_NAME_FACE = "com.sec.face";
    private static final int N_VERSION = 24;

    /**
     * Name prefixes that isGearDevice matches against the start of a device's fixed name; any
     * entry matching counts, so order doesn't matter.
     */
    public static final String[] deviceNames = {
            "Gear O",
            "Gear S2",
            "Gear S3",
            "Gear A",
            "Gear C",
            "Gear POP",
            "Gear Sport",
            "Gear S4",
            "Galileo",
            "Galaxy Watch"
    };

    /**
     * Values of the provider's connected column; only BT_CONNECTED counts as a live link in the
     * checks below.
     */
    public interface DeviceBTState {
        int BT_UNPAIRED = 0;
        int BT_DISCONNECTED = 1;
        int BT_CONNECTED = 2;
    }

    /**
     * Values compared with ICHostManager.getConnectedType; isBTConnected accepts only
     * CONNECT_TYPE_BT.
     */
    public interface DeviceConnectType {
        int CONNECT_TYPE_NONE = -1;
        int CONNECT_TYPE_BT = 1;
        int CONNECT_TYPE_SCS = 2;
    }

    /**
     * Content provider address and column names used to query the known devices.
     */
    public interface DeviceInfo {

        String AUTHORITY = "com.samsung.android.uhm.framework.appregistry.BaseContentProvider.provider";
        Uri DEVICE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/Device");
        String DEVICE_CONNECTED = "connected";
        String DEVICE_FIXED_NAME = "device_fixed_name";
        String DEVICE_BT_ID = "bt_id";
    }

    /**
     * Set by startAutoSync and read later by mAgentCallback, so each successful start call
     * replaces the context and flag the callback will use.
     */
    private static Context mContext;
    private static boolean mNeedStartAutoSyncAfterCompleted = false;

    private static SAAgentV2.RequestAgentCallback mAgentCallback = new SAAgentV2.RequestAgentCallback() {
        @Override
        public void onAgentAvailable(SAAgentV2 agent) {
            Log.d(TAG, "RequestAgentCallback : onAgentAvailable");
            Intent intent = new Intent(mContext, SAGalleryTransferFTService.class);
            intent.setAction(ACTION_START_IMAGE_AUTO_SYNC);
            if (mNeedStartAutoSyncAfterCompleted) {
                intent.putExtra("needStartAutoSyncAfterCompleted", true);
            }
            LocalBroadcastManager mLocalBroadCastManager = LocalBroadcastManager.getInstance(mContext);
            mLocalBroadCastManager.sendBroadcast(intent);
        }

        @Override
        public void onError(int errorCode, String message) {
            Log.e(TAG, "Agent initialization error: " + errorCode + ", ErrorMessage: " + message);
        }
    };

    /**
     * Walks the device rows and stops at the first with connected equal to BT_CONNECTED, keeping
     * that row's bt_id. The link counts only if the host manager then reports a Bluetooth
     * connection type for that id; a row connected another way gives false. No rows, or a null
     * cursor, also give false.
     */
    public static boolean isBTConnected(Context _context) {
        boolean isBTConnected = false;
        String BTId = null;
        Cursor cursor = _context.getContentResolver().query(DeviceInfo.DEVICE_CONTENT_URI, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int connected = cursor.getInt(cursor.getColumnIndex("connected"));
                BTId = cursor.getString(cursor.getColumnIndex(DeviceInfo.DEVICE_BT_ID));
                Log.i(TAG, "Connection status. isConnected = " + connected);
                if (connected == DeviceBTState.BT_CONNECTED) {
                    isBTConnected = true;
                    break;
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        // BTId is read only here, when a connected row stopped the loop, so it is always that
        // row's id.
        if (isBTConnected) {
            int connectedType = ICHostManager.getInstance().getConnectedType(BTId);
            Log.i(TAG, "Connection type = " + connectedType);
            if (connectedType != DeviceConnectType.CONNECT_TYPE_BT) {
                isBTConnected = false;
            }
        }
        return isBTConnected;
    }

    /**
     * isSupoortAutoSync always returns true, so this always reads the stored auto-sync setting
     * from the private preferences file.
     */
    public static boolean isAutoOn(Context _context) {
        boolean isAutoOn = false;
        if (isSupoortAutoSync()) {
            SharedPreferences mSettings = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            isAutoOn = SAGallerySettings.getAlbumSettings(mSettings).readAutoSyncLocked();
        }
        return isAutoOn;
    }

    /**
     * Does nothing for a null context. All three conditions must hold: a Bluetooth link, auto sync
     * on, and no ultra power saving; otherwise only the state is logged.
     */
    public static void startAutoSync(Context _context, boolean _needStartAutoSyncAfterCompleted) {
        if (_context != null) {
            boolean isAutoOn = isAutoOn(_context);
            boolean isBTConnected = isBTConnected(_context);
            if (isBTConnected && isAutoOn && !isUltraPowerSavingMode()) {
                mContext = _context;
                bindFTService(_context);
                mNeedStartAutoSyncAfterCompleted = _needStartAutoSyncAfterCompleted;
            } else {
                Log.d(TAG, "startAutoSync - isBTConnected :" + isBTConnected + ", isAutoOn :" + isAutoOn);
            }
        }
    }

    /**
     * The request is asynchronous; the start broadcast comes from mAgentCallback.onAgentAvailable,
     * or onError only logs.
     */
    private static void bindFTService(Context _context) {
        Log.d(TAG, "bindFTService");
        SAAgentV2.requestAgent(_context, SAGalleryTransferFTService.class.getName(), mAgentCallback);
    }

    /**
     * Broadcasts stop only while a Bluetooth link exists, and then only when auto sync is off or
     * isForce is true; for example auto sync on with isForce false leaves sync running.
     */
    public static void stoptAutoSync(Context _context, boolean isForce) {
        if (_context != null) {
            boolean isAutoOn = isAutoOn(_context);
            boolean isBTConnected = isBTConnected(_context);
            if (isBTConnected && (!isAutoOn || isForce)) {
                Intent intent = new Intent(_context, SAGalleryTransferFTService.class);
                intent.setAction(ACTION_STOP_IMAGE_AUTO_SYNC);
                LocalBroadcastManager mLocalBroadCastManager = LocalBroadcastManager.getInstance(_context);
                mLocalBroadCastManager.sendBroadcast(intent);
            } else {
                Log.d(TAG, "stoptAutoSync - isBTConnected :" + isBTConnected + ", isAutoOn :" + isAutoOn + "." +
                        " isForce : " + isForce);
            }
        }
    }

    /**
     * A BitmapDrawable gives back its own bitmap; any other drawable is painted into a new
     * ARGB_8888 bitmap at its intrinsic size, so it needs positive intrinsic width and height,
     * which createBitmap requires.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmap = bitmapDrawable.getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Looks up two framework drawables by name and sets a color filter on each. A missing name
     * yields id 0, getDrawable then throws NotFoundException, and the catch skips any remaining
     * step.
     */
    public static void brandGlowEffect(Context _context) {
        try {
            Resources resources = _context.getResources();
            int id = 0;

            id = resources.getIdentifier("overscroll_glow", "drawable", "android");
            resources.getDrawable(id).setColorFilter(Color.parseColor("#f7bd70"), PorterDuff.Mode.SRC_IN);

            id = resources.getIdentifier("overscroll_edge", "drawable", "android");
            resources.getDrawable(id).setColorFilter(Color.parseColor("#f7bd70"), PorterDuff.Mode.SRC_IN);
        } catch (Resources.NotFoundException e) {
            iLog.e(TAG, "brandGlowEffect - not found resources");
        }
    }

    public static String getSalesCode() {
        return SystemPropertyFactory.getAndroidSystemProperty().get("ro.csc.sales_code");
    }

    /**
     * Returns true only for an exact match with one of the listed sales codes; a null or unlisted
     * code gives false.
     */
    public static boolean isUSModel() {
        String salesCode = getSalesCode();

        Log.d(TAG, "Sales code = " + salesCode);

        return "ATT".equals(salesCode) || "VZW".equals(salesCode) || "SPR".equals(salesCode)
                || "TMB".equals(salesCode)
                || "USC".equals(salesCode) || "XAS".equals(salesCode) || "VMU".equals(salesCode)
                || "MTR".equals(salesCode)
                || "CRI".equals(salesCode) || "XAR".equals(salesCode) || "CSP".equals(salesCode)
                || "LRA".equals(salesCode)
                || "AIO".equals(salesCode) || "TFN".equals(salesCode) || "BST".equals(salesCode);

    }

    public static boolean isSupoortAutoSync() {
        return true;
    }

    /**
     * Plain substring match on the build model, so longer model strings that contain either value
     * also count.
     */
    public static boolean isSamsungGEDModel() {
        String model = Build.MODEL;
        if (model != null && (model.contains("SM-G900FG") || model.contains("GT-I9505G"))) {
            Log.d("GalleryDev", "SamsungGEDModel : " + model);
            return true;
        }
        return false;
    }

    /**
     * Models matched by isSamsungGEDModel give false before the manufacturer is compared,
     * case-insensitively.
     */
    public static boolean isSamsungDevice() {
        return isSamsungGEDModel() ? false : Build.MANUFACTURER.equalsIgnoreCase("SAMSUNG");
    }

    public static boolean isOverLollipopVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * True on API level 24 and above.
     */
    public static boolean isOverNVersion() {
        return Build.VERSION.SDK_INT >= N_VERSION;
    }

    public static void enableStatusBarOpenByNotification(Window _window) {
        WindowManagerFactory.get().enableStatusBarOpenByNotification(_window);
    }

    /**
     * Lower-cases the path before hashing, so paths differing only in letter case share an id; the
     * result is the signed int hash as a decimal string and may begin with a minus sign.
     */
    public static String getBucketId(String bucketName) {
        return String.valueOf(bucketName.toLowerCase().hashCode());
    }

    public static boolean isSupoorResize() {
        return true;
    }

    /**
     * Returns the fixed name of the first connected row whose name starts with a known prefix from
     * deviceNames, or null if none matches. Rows that are skipped are logged with their name and
     * connected value.
     */
    public static String getConntectedDeviceName(Context _context) {
        String deviceName = null;
        int connected = -1;
        Cursor cursor = _context.getContentResolver().query(DeviceInfo.DEVICE_CONTENT_URI, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                connected = cursor.getInt(cursor.getColumnIndex(DeviceInfo.DEVICE_CONNECTED));
                String fixedDeviceName = cursor.getString(cursor.getColumnIndex(DeviceInfo.DEVICE_FIXED_NAME));
                if (connected == DeviceBTState.BT_CONNECTED) {
                    if (isGearDevice(fixedDeviceName)) {
                        deviceName = fixedDeviceName;
                        break;
                    }
                }
                iLog.d(TAG, "getAutoEnabledDeviceName - device name : " + cursor.getString(cursor.getColumnIndex(DeviceInfo.DEVICE_FIXED_NAME)) +
                        ",connected: " + connected);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return deviceName;
    }

    /**
     * Package presence is checked once per process: getPackageInfo throws NameNotFoundException
     * when the package is absent, and the result is cached in IS_USED_CMH, so a later install or
     * removal goes unseen.
     */
    public static boolean isUsedCMH(Context context) {
        boolean isUsedCMH = false;
        if (IS_USED_CMH == null) {
            PackageInfo pkgInfo;
            try {
                pkgInfo = context.getPackageManager().getPackageInfo(PACKAGE_NAME_CMH, 0);

                if (pkgInfo != null) {
                    isUsedCMH = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.i(TAG, "com.samsung.cmh is not exist");
                isUsedCMH = false;
            }
            IS_USED_CMH = isUsedCMH;
        } else {
            isUsedCMH = IS_USED_CMH;
        }

        return isUsedCMH;
    }

    /**
     * Same once-per-process caching as isUsedCMH, stored in IS_USED_FACE.
     */
    public static boolean isUsedFACE(Context context) {
        boolean isUsedFACE = false;
        if (IS_USED_FACE == null) {
            PackageInfo pkgInfo;
            try {
                pkgInfo = context.getPackageManager().getPackageInfo(PACKAGE_NAME_FACE, 0);

                if (pkgInfo != null) {
                    isUsedFACE = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.i(TAG, "com.sec.face is not exist");
                isUsedFACE = false;
            }
            IS_USED_FACE = isUsedFACE;
        } else {
            isUsedFACE = IS_USED_FACE;
        }
        return isUsedFACE;
    }

    /**
     * Reads a status stored as a string, default "0", from the shared host-manager preferences via
     * the application context. Values above 1 mean power saving is on: "2" gives true, "0" or "1"
     * give false. A non-numeric value makes parseInt throw NumberFormatException.
     */
    public static boolean isUltraPowerSavingMode() {
        boolean isUltraPowerSavingMode = true;
        int upsModeStatus = Integer.parseInt(HMApplication.getAppContext().getSharedPreferences(BNR_HM_SHARED_PREFERENCE, Context.MODE_PRIVATE).getString("ups_mode_status_pref", "0"));

        if (upsModeStatus > 1) {
            isUltraPowerSavingMode = true;
        } else {
            isUltraPowerSavingMode = false;
        }
        return isUltraPowerSavingMode;
    }

    public static String getSdCardCameraBucketId(Context mContext) {
        return getBucketId(getSdCardPath(mContext) + "/DCIM/Camera");
    }

    public static String getSdCardCoverCameraBucketId(Context mContext) {
        return getBucketId(getSdCardPath(mContext) + "/DCIM/CoverCamera");
    }

    /**
     * Any exception from the storage lookup falls back to "/NoSdCard/", so the bucket ids above
     * become hashes of a path such as "/NoSdCard//DCIM/Camera" instead of failing.
     */
    public static String getSdCardPath(Context mContext) {
        String sdCardPath;
        try {
            sdCardPath = StorageManagerFactory.get().getSdCardPath(mContext);
        } catch (Exception e) {
            e.printStackTrace();
            sdCardPath = "/NoSdCard/";
        }
        return sdCardPath;
    }

    /**
     * Reads the last connected device type from settings, defaulting to an empty string, and
     * returns true only for an exact match with one of the names in the four branches; every
     * branch gives the same result.
     */
    public static boolean isWatchStringDevice(Context mContext) {
        boolean ret = false;

        String device_type = Settings.System.getString(mContext, "last_connnected_device_type", "");

        Log.i(TAG, "device_type = "+device_type);

        if("Galileo".equals(device_type)|| "Gear S4".equals(device_type) || "Galaxy Watch".equals(device_type)){
            ret = true;
        }
        else if( "Gear C".equals(device_type) || "Gear S3".equals(device_type)){
            ret = true;
        }
        else if("Gear POP".equals(device_type) || "Gear Sport".equals(device_type)){
            ret = true;
        }
        else if( "Galaxy Pulse".equals(device_type) || "Galaxy Watch Active".equals(device_type)){
            ret = true;
        }

        return ret;
    }

    /**
     * Prefix match: a name that begins with any entry, plus any suffix, counts as a match; the
     * name must be non-null, because startsWith is called on it.
     */
    public static boolean isGearDevice(String name){
        boolean ret = false;

        for(int i = 0; i < deviceNames.length; i++){
            if(name.startsWith(deviceNames[i])){
                ret = true;
                break;
            }
        }
        return ret;
    }
}
