/*
 * Static helpers for the watch-face screens. They build per-device folder paths under the
 * encryption context's files folder and cache them in static fields; load, crop and mask preview
 * bitmaps; and choose the locale, 24-hour or background variant of an image name that actually
 * exists on disk. The clock list and its display order are fetched from HostManagerInterface into
 * two shared static lists by initClocksSetupList, which the getters call lazily whenever the clock
 * list is null. resetClockDataList clears both lists so the next getter refetches them. The device
 * folder string is rebuilt only after initWatchfaceFilePath clears it. The remaining helpers parse
 * numbers and colors, classify clock package names, compare the watch's Bluetooth name with fixed
 * literals, and copy or swap files.
 */
package com.samsung.android.gearoplugin.activity.clocks;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.wearablesettings.SettingsParser;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.util.ClockArrayList;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.aidl.ClocksOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksSetup;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.NonReadableChannelException;
import java.nio.channels.NonWritableChannelException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

public class ClockUtils {

    private static final String TAG = ClockUtils.class.getSimpleName();

    /**
     * Relative folder under clock_preview. getClockDefaultInfoFolderFullPath appends it to the
     * device folder to reach the default layout info.
     */
    private static final String CLOCK_DEFAULT_INFO_FOLDER = "Layout" + File.separator + "watchlist";
    public static final String GALLERY_FOLDER = File.separator + "Gallery" + File.separator;
    /**
     * Process-wide flag, false until setWatchfaceDeleteMode changes it; it is only read and
     * written through the two accessors near the end of the class.
     */
    private static boolean mIsWatchfaceDeleteMode = false;

    /**
     * Cached folder strings, each null until its getter first builds it, and each ending in a
     * separator so callers can append names directly. initWatchfaceFilePath clears the first,
     * second, third and fifth; the cache-folder path is instead rebuilt when it no longer contains
     * the current device type.
     */
    private static String GM_FOLDER_FULL_PATH = null;
    private static String GM_DEVICE_FOLDER_FULL_PATH = null;
    private static String CLOCK_RESOURCE_FOLDER_FULL_PATH = null;
    private static String CLOCK_RESOURCE_CACHE_FOLDER_FULL_PATH = null;
    private static String CLOCK_DEFAULT_INFO_FOLDER_FULL_PATH = null;

    /**
     * Display-order entries for the clock list. initClocksSetupList reconciles them so that each
     * clock package appears at most once; getClockOrderSetupList returns them as they stand.
     */
    private static ArrayList<ClocksOrderSetup> mClocksOrderSetupList = null;
    /**
     * Clock list for the current device; null means not yet loaded, which makes getIdleClockSetup,
     * getClockSetupList and verifyClocksData call initClocksSetupList first.
     */
    private static ClockArrayList<ClocksSetup> mClocksSetupList = null;

    public static final String GALLERY_EXTENSION = ".png";
    /**
     * Values for convertGalleryPath's conversionMode: GEAR_FORMAT (true) produces the watch-side
     * path and LOCAL_PATH (false) produces the phone-side path.
     */
    public static final boolean GEAR_FORMAT = true;
    public static final boolean LOCAL_PATH = false;

    /**
     * Watch-side folders (PREFIX_PHOTO, PREFIX_DIGITAL) and their phone-side counterparts (the
     * _PHONE constants); convertGalleryPath strips one set and applies the other.
     */
    private static final String PREFIX_PHOTO = "GalleryBackgrounds/";
    private static final String PREFIX_MYPHOTO_PHONE = "Gallery/photo/";
    private static final String PREFIX_DIGITAL = "Backgrounds/";
    private static final String PREFIX_DIGITAL_PHONE = "Gallery/digital/";
    /**
     * Marks history background files: getGalleryFileName cuts paths at this prefix, and
     * getBitmapFromFile looks such files up in the device folder instead of clock_preview.
     */
    public static final String CLOCK_EXTENDED_BG_PREFIX = "extended_wallpaper_";

    private static final String DIGITAL_CLOCK_NAME = "digital";       // for Digital Photo Clock
    private static final String MY_PHOTO_CLOCK_NAME = "photo";        // for My Photo Clock
    /**
     * Preference file holding one boolean per watch model, telling whether the AOD help bubble has
     * been shown; the key is built at run time in getAODPopUpShownValue and setAODPopUpShownValue.
     */
    private static final String PREF_IS_WATCHFACE_AOD_HELP_BUBBLE_FILE = "watchface_aod_help_bubble_pref";
    private static final String PREF_IS_WATCHFACE_AOD_HELP_BUBBLE_SHOWN_KEY = "isWatchAodHelpBubbleShown";


    public static final String MYPHOTO_DEFAULT_IMAGE_PATH = "Digital/My photo/myphoto_wallpaper_default.png";

    public static final String CLOCK_PREVIEW_TYPE_ANALOG = "analog";
    public static final String CLOCK_PREVIEW_TYPE_DYNAMIC_DIGITAL = "dynamic_digital";
    public static final String CLOCK_PREVIEW_TYPE_STATIC = "static";
    public static final String CLOCK_PREVIEW_TYPE_STATIC2 = "static2";

    public static final String CLOCK_COMPLI_GC = "analog_luxury_gc";
    public static final String CLOCK_COMPLI_EVENT = "analog_luxury_event";
    public static final String CLOCK_COMPLI_DUAL = "analog_luxury_dual";
    public static final String CLOCK_COMPLI_DYNAMIC = "analog_luxury_dynamic";
    public static final String CLOCK_COMPLI_PEDOMETER = "analog_luxury_pedometer";
    public static final String CLOCK_COMPLI_BATTERY = "analog_luxury_battery";
    /**
     * Background postfixes that removeBackgroundPostFix cuts off before getBackgroundImageFileName
     * appends the wanted one.
     */
    public static final String BACKGROUND_COM_OFF_VI_OFF = "_com_off_vi_off";
    public static final String BACKGROUND_COM_ON_VI_OFF = "_com_on_vi_off";
    public static final String WORLDCLOCK_COMPLI = "world_time";
    public static final String WORLDCLOCK_COMPLI_2CITIES = "world_time_2cities";
    public static final String WORLDCLOCK_COMPLI_3CITIES = "world_time_3cities";
    public static final String WORLDCLOCK_COMPLI_4CITIES = "world_time_4cities";
    public static final String DIGITAL_COMP_NONE = "none";
    public static final String DIGITAL_COMP_BATTERY = "modern_digital_battery";
    public static final String DIGITAL_COMP_DUAL = "modern_digital_dual";
    public static final String DIGITAL_COMP_EVENT = "modern_digital_event";
    public static final String DIGITAL_COMP_WEATHER = "modern_digital_weather";
    public static final String DIGITAL_COMP_HEARTRATE = "modern_digital_heartrate";
    public static final String DIGITAL_COMP_NOTI = "modern_digital_notification";
    public static final String DIGITAL_COMP_PEDOMETER = "modern_digital_pedometer";
    public static final String DIGITAL_COMP_WATER = "modern_digital_water";
    public static final String DIGITAL_COMP_ALARM = "modern_digital_alarm";
    public static final String DIGITAL_COMP_CAFFEINE = "modern_digital_caffeine";
    /**
     * Package name of the placeholder "create" entry that addCreateClockTemplateToList appends and
     * removeCreateClockTemplateToList looks for.
     */
    public static final String CREATE_CLOCK_PACKAGE_NAME = "com.samsung.create-clock";
    public static final String CREATE_CLOCK_UNUSED = "unused";
    public static final String DIGITAL_COMP_SPEED = "modern_digital_speed";
    public static final String DIGITAL_COMP_SHORTCUT = "modern_digital_shortcut";

    public static final String COMPLICATION_POSITION_ALL = "all";
    public static final String COMPLICATION_POSITION_CENTER = "center";
    public static final String COMPLICATION_POSITION_TOP = "top";
    public static final String COMPLICATION_POSITION_BOTTOM = "bottom";

    public static final int MAX_GRID_NUM = 3;
    public static final int MAX_GRID_NUM_COMPLI = 4;

    public static final int WALLPAPERS = 1;
    public static final int GALLERY = 2;

    private static final int BUFFER = 1024; //1K

    public static final String HISTORYBG_LIST_FILENAME = "HomeBackground_Gallery.xml";
    public static final String GALLERY_FOLDER_NAME = "Gallery";

    public static final String TYPEFACE_SAMSUNG_ONE_HOUR = "fonts/SamsungOneNum-R_20150313.ttf";
    public static final String TYPEFACE_SAMSUNG_ONE_MIN = "fonts/SamsungOneNum-XL_20150316.ttf";
    public static final String TYPEFACE_SAMSUNG_FLUID_HOUR = "fonts/SamsungOneFluid-R_20150313.ttf";
    public static final String TYPEFACE_SAMSUNG_FLUID_MIN = "fonts/SamsungOneFluid-XL_20150316.ttf";
    public static final String TYPEFACE_SAMSUNG_SANS_HOUR = "fonts/SamsungSansNum-4L_20150313.ttf";
    public static final String TYPEFACE_SAMSUNG_SANS_MIN = "fonts/SamsungSansNum-3T_20150313.ttf";
    public static final String TYPEFACE_SAMSUNG_CONDENSE = "fonts/SAMSUNGCONDENSED_LT_0.TTF";
    public static final String TYPEFACE_SAMSUNG_SNUM_3R = "fonts/SNum-3R.ttf";

    /**
     * Subfolder of clock_preview that holds bezel images; getBezelImageForWatch joins it with the
     * image name.
     */
    private static final String BEZEL_RESOURCE_FOLDER = "GM_complication_select";
    /**
     * Preview image names returned by getFixedBezelImageName according to substrings of the device
     * type.
     */
    private static final String WATCH_PREVIEW_IMAGE_FILE_1 = "gearmanager_preview_watch_1.jpg";
    private static final String WATCH_PREVIEW_IMAGE_FILE_2 = "gearmanager_preview_watch_2.jpg";

    /**
     * Location of full path for the files folder of the encryption context.
     */
    private static String getGMFolderFullPath(Context context) {
        // Computed on first call only; later calls return the stored string even if the context
        // differs, until initWatchfaceFilePath resets it.
        if (GM_FOLDER_FULL_PATH == null) {
            GM_FOLDER_FULL_PATH = FileEncryptionUtils.getEncryptionContext(context).getFilesDir() + File.separator;
        }
        return GM_FOLDER_FULL_PATH;
    }

    /**
     * Location of full path for each device folder.
     * <code>{files folder}/{DEVICE_TYPE}/</code>
     */
    public static String getGMDeviceFolderFullPath(Context context) {
        // The device type of the current device ID names the subfolder, so a files folder F and
        // type T give "F/T/".
        final String deviceID = HostManagerUtils.getCurrentDeviceID(context);
        final String deviceDir = HostManagerUtils.getDeviceType(deviceID);
        // With no device type nothing is built and the previously cached value is returned, which
        // is still null if no path was ever built; getClockRscFolderFullPath and
        // getClockRscCacheFolderFullPath check for that null.
        if (deviceDir == null) {
            Log.e(TAG, "HostManagerUtils.getDeviceType() is null / getCurrentDeviceID : " + deviceID);
        } else {
            // Once set, this string is not rebuilt when the current device changes; only
            // initWatchfaceFilePath clears it.
            if (GM_DEVICE_FOLDER_FULL_PATH == null) {
                GM_DEVICE_FOLDER_FULL_PATH = getGMFolderFullPath(context) + deviceDir + File.separator;
            }
        }
        return GM_DEVICE_FOLDER_FULL_PATH;
    }

    /**
     * Location of full path for clock resource folder.
     * <code>/DEVICE/clock_preview</code>
     */
    public static String getClockRscFolderFullPath(Context context) {
        final String deviceID = HostManagerUtils.getCurrentDeviceID(context);
        final String deviceDir = HostManagerUtils.getDeviceType(deviceID);
        // Rebuilds when nothing is cached yet or when the cached path does not contain the current
        // device type string. A null device type keeps whatever is cached, so a path built for a
        // previous device can be returned.
        if (CLOCK_RESOURCE_FOLDER_FULL_PATH == null || (deviceDir != null && !CLOCK_RESOURCE_FOLDER_FULL_PATH.contains(deviceDir))) {
            String folderPath = getGMDeviceFolderFullPath(context);
            // A null device folder leaves the old cached value in place instead of overwriting it
            // with null.
            if (null != folderPath)
                CLOCK_RESOURCE_FOLDER_FULL_PATH = folderPath + "clock_preview" + File.separator;
        }
        return CLOCK_RESOURCE_FOLDER_FULL_PATH;
    }

    /**
     * Location of full path for clock resource cache folder.
     * <code>/DEVICE/cache</code>
     */
    public static String getClockRscCacheFolderFullPath(Context context) {
        final String deviceID = HostManagerUtils.getCurrentDeviceID(context);
        final String deviceDir = HostManagerUtils.getDeviceType(deviceID);
        // Same refresh rule as the clock_preview path: rebuild if empty or if the current device
        // type is not part of the cached string.
        if (CLOCK_RESOURCE_CACHE_FOLDER_FULL_PATH == null || (deviceDir != null && !CLOCK_RESOURCE_CACHE_FOLDER_FULL_PATH.contains(deviceDir))) {
            String folderPath = getGMDeviceFolderFullPath(context);
            if (null != folderPath)
                CLOCK_RESOURCE_CACHE_FOLDER_FULL_PATH = folderPath + "cache" + File.separator;
        }
        return CLOCK_RESOURCE_CACHE_FOLDER_FULL_PATH;
    }

    /**
     * Location of full path for clock default info folder.
     * <code>/DEVICE/clock_preview/Layout/watchlist</code>
     */
    public static String getClockDefaultInfoFolderFullPath(Context context) {
        // Built once from the device folder with no device-type check; it is refreshed only after
        // initWatchfaceFilePath clears it.
        if (CLOCK_DEFAULT_INFO_FOLDER_FULL_PATH == null) {
            CLOCK_DEFAULT_INFO_FOLDER_FULL_PATH = getGMDeviceFolderFullPath(context) + "clock_preview" + File.separator + CLOCK_DEFAULT_INFO_FOLDER + File.separator;
        }
        return CLOCK_DEFAULT_INFO_FOLDER_FULL_PATH;
    }

    /**
     * Extracts the three 8-bit channels from the low 24 bits and ignores anything above, such as
     * alpha. For example, 0x12AB34 gives R=18, G=171, B=52.
     */
    public static int[] getRGB(long color) {
        int[] arrayRgb = new int[3];
        Log.w(TAG, "getRGB color " + color);
        arrayRgb[0] = (int) (0x00ff0000L & color) >> 16;
        arrayRgb[1] = (int) (0x0000ff00L & color) >> 8;
        arrayRgb[2] = (int) (0x000000ffL & color);
        Log.i(TAG, "R = " + arrayRgb[0] + ", G = " + arrayRgb[1] + ", B = " + arrayRgb[2]);

        return arrayRgb;
    }

    /**
     * Each string is parsed, masked to its low 8 bits and divided by 255, and alpha is fixed at 1.
     * For example, "255","128","0" give 1.0, about 0.502 and 0.0, while "256" masks to 0.
     * Non-numeric text throws NumberFormatException, which is not caught here.
     */
    public static float[] inttorgb(String colorR, String colorG, String colorB) {
        Log.i(TAG, "tryParse() - colorR : " + colorR + " , colorG : " + colorG + " , colorB : " + colorB);
        float[] rgb = {((Integer.parseInt(colorR) & 0xff) / 255.0f), ((Integer.parseInt(colorG) & 0xff) / 255.0f),
                ((Integer.parseInt(colorB) & 0xff) / 255.0f), 1};
        return rgb;
    }


    /**
     * Returns -1 for null, empty or unparsable input, so callers cannot tell a failure from a real
     * "-1".
     */
    public static int parseInteger(String string) {
        Log.i(TAG, "tryParse() - string : " + string);

        int ret = -1;
        if (null == string || string.isEmpty()) {
            return ret;
        }
        try {
            ret = Integer.parseInt(string);
        } catch (NumberFormatException ne) {
            Log.e(TAG, "parseInteger : " + ne);
        }
        return ret;
    }

    /**
     * Integer.parseInt also throws NumberFormatException for null, so a null string falls back to
     * defInt without a separate check.
     */
    public static int tryParse(String string, int defInt) {
        Log.i(TAG, "tryParse() - string : " + string + " , defaultInteger : " + defInt);

        try {
            defInt = Integer.parseInt(string);
        } catch (NumberFormatException ne) {
            Log.e(TAG, "tryParse : " + ne);
        }
        return defInt;
    }

    /**
     * The explicit null check is needed because Double.parseDouble(null) throws
     * NullPointerException, which the catch below would not handle.
     */
    public static double tryParse(String string, double defDouble) {
        Log.i(TAG, "tryParse() - string : " + string + " , defaultDouble : " + defDouble);

        if (string != null) {
            try {
                defDouble = Double.parseDouble(string);
            } catch (NumberFormatException ne) {
                Log.e(TAG, "tryParse : " + ne);
            }
        }
        return defDouble;
    }

    /**
     * Float.parseFloat(null) throws NullPointerException rather than NumberFormatException, hence
     * the null guard before parsing.
     */
    public static float tryParse(String string, float defFloat) {
        Log.i(TAG, "tryParse() - string : " + string + " , defaultFloat : " + defFloat);

        if (string != null) {
            try {
                defFloat = Float.parseFloat(string);
            } catch (NumberFormatException ne) {
                Log.e(TAG, "tryParse : " + ne);
            }
        }
        return defFloat;
    }

    /**
     * If any component is empty the result is opaque black; otherwise Color.rgb packs the parsed
     * values with full alpha, so "255","0","0" give 0xFFFF0000. Components are expected in 0..255,
     * and non-numeric text throws NumberFormatException.
     */
    public static int rgbtoint(String colorR, String colorG, String colorB) {
        Log.i(TAG, "rgbtoint() - colorR : " + colorR + " , colorG : " + colorG + " , colorB : " + colorB);
        int rgbColor = 0;
        if (!colorR.isEmpty() && !colorG.isEmpty() && !colorB.isEmpty()) {
            rgbColor = Color.rgb(Integer.parseInt(colorR), Integer.parseInt(colorG), Integer.parseInt(colorB));
        } else {
            rgbColor = Color.rgb(0, 0, 0);
        }
        return rgbColor;
    }

    /**
     * Without a telephony service or the READ_PHONE_STATE permission, the base is a random UUID.
     * Otherwise it is derived from hashes of the device ID, SIM serial and Android ID, so it
     * repeats for the same phone. A time suffix is added in both cases.
     */
    public static String getDevicesUUID(Context context) {
        Log.i(TAG, "getDevicesUUID()");
        String uuid = null;
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null || (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
            Log.e(TAG, "getDevicesUUID() - tm is null");
            uuid = UUID.randomUUID().toString();
        } else {
            final String tmDevice, tmSerial, androidId;
            // Prepending "" turns a null result into the text "null", so hashCode below is never
            // called on null.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            // The most significant bits come from the Android ID hash; the least significant bits
            // combine the device ID hash shifted into the upper 32 bits with the serial hash.
            UUID deviceUuid = new UUID(androidId.hashCode(),
                    ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            uuid = deviceUuid.toString();
        }
        // The suffix concatenates the current time fields with no padding or separators, and
        // Calendar.MONTH is zero-based. For example, month index 3, day 5, hour 14, minute 7,
        // second 9 and AM_PM 1 append "3514791" after the year.
        Calendar cal = Calendar.getInstance();

        int CURRENT_YEAR = cal.get(Calendar.YEAR);
        int CURRENT_MONTH = cal.get(Calendar.MONTH);
        int CURRENT_DAY = cal.get(Calendar.DATE);
        int CURRENT_HOUR = cal.get(Calendar.HOUR_OF_DAY);
        int CURRENT_MIN = cal.get(Calendar.MINUTE);
        int CURRENT_SEC = cal.get(Calendar.SECOND);
        int AM_PM = cal.get(Calendar.AM_PM);

        final String time = String.valueOf(CURRENT_YEAR)
                + String.valueOf(CURRENT_MONTH) + String.valueOf(CURRENT_DAY) +
                String.valueOf(CURRENT_HOUR) + String.valueOf(CURRENT_MIN) + String.valueOf(CURRENT_SEC) + String.valueOf(AM_PM);
        return uuid + "-" + time;
    }

    /**
     * Both names are relative to the device folder. An empty name on either side returns false
     * before any file is touched.
     */
    public static boolean copyFileFromXML(Context context, String srcFileName, String dstFileName) {
        Log.i(TAG, "copyFileFromXML() - srcFileName : " + srcFileName + " / dstFileName : " + dstFileName);

        if (TextUtils.isEmpty(srcFileName)) {
            Log.e(TAG, "copyFileFromXML() - srcFileName is empty.");
            return false;
        }
        if (TextUtils.isEmpty(dstFileName)) {
            Log.e(TAG, "copyFileFromXML() - dstFileName is empty.");
            return false;
        }
        String srcXMLPath = getGMDeviceFolderFullPath(context) + srcFileName;
        String dstXMLPath = getGMDeviceFolderFullPath(context) + dstFileName;

        boolean result = false;
        FileInputStream fin = null;
        FileOutputStream fos = null;
        try {
            if (new File(srcXMLPath).exists()) {
                fin = new FileInputStream(srcXMLPath);
                fos = new FileOutputStream(dstXMLPath);
                final int BUFFER = 1024;
                int len;
                byte[] buffer = new byte[BUFFER];

                // Copies in 1 KB chunks until end of stream; a zero-length read also ends the
                // loop.
                while ((len = fin.read(buffer, 0, buffer.length)) != -1) {
                    if (len == 0) {
                        break;
                    }
                    fos.write(buffer, 0, len);
                }
            }
            // a missing source file is also reported as success
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            // After any failure the partly written destination is deleted and result stays false.
            new File(dstXMLPath).delete();
        } finally {
            // Each stream is closed in its own try, so a failure closing the output does not
            // prevent closing the input.
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fin != null)
                    fin.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns the part of the path starting at CLOCK_EXTENDED_BG_PREFIX, so
     * "Gallery/photo/extended_wallpaper_3.png" gives "extended_wallpaper_3.png". The path must
     * contain the prefix; otherwise indexOf yields -1 and substring throws
     * StringIndexOutOfBoundsException.
     */
    public static String getGalleryFileName(String filePath) {
        int index = filePath.indexOf(CLOCK_EXTENDED_BG_PREFIX);
        return filePath.substring(index);
    }

    /**
     * Null fileName or clockType returns null. Both gallery folders come from the background info
     * that SettingsParser holds for the current clock preview.
     */
    public static String convertGalleryPath(String fileName, String clockType, boolean conversionMode) {
        Log.d(TAG, "convertGalleryPath() - fileName : " + fileName + ", clockType : " + clockType + ", state : " + conversionMode);

        if (fileName == null) {
            Log.e(TAG, "file name is null");
            return null;
        }

        if (clockType == null) {
            Log.e(TAG, "clock type is null");
            return null;
        }

        String convertPath = null;
        String localGalleryPath = SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().getLocalGalleryPath();
        String gearGalleryPath = SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().getGearGalleryPath();

        // Watch format: a phone-side path is first cut down to its bare file name, then the watch
        // folder chosen by clock type is prepended. For example,
        // "Gallery/digital/extended_wallpaper_1.png" for a digital photo clock becomes
        // "Backgrounds/extended_wallpaper_1.png".
        if (conversionMode == GEAR_FORMAT) {
            if (fileName.contains(PREFIX_DIGITAL_PHONE) || fileName.contains(PREFIX_MYPHOTO_PHONE)
                    || (localGalleryPath != null && fileName.contains(localGalleryPath))) {
                fileName = getGalleryFileName(fileName);
                Log.d(TAG, " fileName for making gear format : " + fileName);
            }

            // If neither photo-clock test matches and the background is not a photo group,
            // convertPath stays null.
            if (ClockUtils.isDigitalPhotoClock(clockType)) {
                convertPath = PREFIX_DIGITAL + fileName;
            } else if (ClockUtils.isMyPhotoClock(clockType)) {
                convertPath = PREFIX_PHOTO + fileName;
            } else if (SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().isPhotoGroup()) {
                convertPath = gearGalleryPath + fileName;
            }
        } else {  // convert local path
            // Reverse direction: a watch-side path is cut to its file name and given the phone
            // folder. For example, "GalleryBackgrounds/extended_wallpaper_2.png" for a My Photo
            // clock becomes "Gallery/photo/extended_wallpaper_2.png".
            if (fileName.contains(PREFIX_DIGITAL) || fileName.contains(PREFIX_PHOTO)
                    || (gearGalleryPath != null && fileName.contains(gearGalleryPath))) {
                fileName = getGalleryFileName(fileName);
                Log.d(TAG, " fileName for making local path : " + fileName);
            }

            if (ClockUtils.isDigitalPhotoClock(clockType)) {
                convertPath = PREFIX_DIGITAL_PHONE + fileName;
            } else if (ClockUtils.isMyPhotoClock(clockType)) {
                convertPath = PREFIX_MYPHOTO_PHONE + fileName;
            } else if (SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().isPhotoGroup()) {
                convertPath = localGalleryPath + fileName;
            }
        }

        return convertPath;
    }

    /**
     * History backgrounds are read from the device folder and all other names from clock_preview.
     * The file is decoded as ARGB_8888, and names containing "wallpaper" are cut to a 360x360
     * circle. If decoding fails, the view's background is reset to empty strings and null is
     * returned.
     */
    public static Bitmap getBitmapFromFile(Context context, DigitalClockView clockView, String fileName) {
        Log.i(TAG, "getBitmapFromFile() - fileName: " + fileName);
        String filePath = null;

        if (fileName == null || fileName.isEmpty()) {
            Log.e(TAG, "getBitmapFromFile() - fileName is invalid.");
            return null;
        }

        if (fileName.contains(CLOCK_EXTENDED_BG_PREFIX)) {
            filePath = getGMDeviceFolderFullPath(context) + fileName;
        } else {
            filePath = getClockRscFolderFullPath(context) + fileName;
        }

        Log.i(TAG, "getBitmapFromFile() - imageFileFullPath : " + filePath);

        Bitmap bitmap = null;

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bitmap = BitmapFactory.decodeFile(filePath, bitmapOptions);

        if (bitmap != null) {
            if (fileName.contains("wallpaper")) bitmap = getCroppedBitmap(bitmap);
        } else {
            if (clockView != null) {
                clockView.setBackground("", "", "");
                Log.e(TAG, "background file DOES NOT EXIST - " + fileName);
            }
        }

        return bitmap;
    }

    /**
     * Unlike getBitmapFromFile, this looks only in clock_preview and does not touch any view. It
     * returns null for an empty name or an image that cannot be decoded.
     */
    public static BitmapDrawable getDrawableFromFile(Context c, String fileName) {
        Log.i(TAG, "getBitmapFromFile() - fileName: " + fileName);
        BitmapDrawable drawableImage = null;
        if (fileName != null && !fileName.isEmpty()) {
            String imageFileFullPath = getClockRscFolderFullPath(c) + fileName;
            Log.i(TAG, "getBitmapFromFile() - imageFileFullPath : " + imageFileFullPath);

            Bitmap imageBitmap = null;
            BitmapFactory.Options imageOptions = new BitmapFactory.Options();
            imageOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            imageBitmap = BitmapFactory.decodeFile(imageFileFullPath, imageOptions);

            if (imageBitmap != null) {
                if (fileName.contains("wallpaper")) imageBitmap = getCroppedBitmap(imageBitmap);
                drawableImage = new BitmapDrawable(imageBitmap);
            } else {
                Log.e(TAG, "background file DOES NOT EXIST - " + fileName);
            }
        } else {
            Log.e(TAG, "getBitmapFromFile() - fileName is invaild.");
        }
        return drawableImage;
    }

    /**
     * The output is always a 360x360 ARGB_8888 bitmap. A source smaller than 360 in either
     * dimension is stretched to exactly 360x360 without keeping its aspect ratio; a larger source
     * is drawn unscaled from its top-left corner. A circle centred at (180,180) with radius
     * min(360,180)=180 clips the drawing, leaving the corners transparent. A null source yields a
     * fully transparent 360x360 bitmap.
     */
    public static Bitmap getCroppedBitmap(Bitmap bitmap) {
        Log.i(TAG, "getCroppedBitmap()");
        final int IMAGE_WIDTH = 360;
        final int IMAGE_HEIGHT = 360;

        Bitmap outputBitmap = Bitmap.createBitmap(IMAGE_WIDTH, IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);

        if (bitmap != null) {
            if (bitmap.getWidth() < IMAGE_WIDTH || bitmap.getHeight() < IMAGE_HEIGHT) {
                bitmap = Bitmap.createScaledBitmap(bitmap, IMAGE_WIDTH, IMAGE_HEIGHT, false);
            }
            Path pathForCircle = new Path();
            int halfImageWidth = IMAGE_WIDTH / 2;
            pathForCircle.addCircle(halfImageWidth, halfImageWidth, Math.min(IMAGE_WIDTH, halfImageWidth), Path.Direction.CCW);
            Canvas canvas = new Canvas(outputBitmap);
            canvas.clipPath(pathForCircle);
            canvas.drawBitmap(bitmap, 0, 0, null);
        } else {
            Log.e(TAG, "getCroppedBitmap bitmap is null");
        }
        return outputBitmap;
    }

    /**
     * The clock-type tests below are plain substring, suffix or equality checks on the package
     * name, and each returns false for null.
     */
    public static boolean isDigitalPhotoClock(String clockType) {
        return (clockType != null && clockType.contains("com.samsung.watch-face-editor-digital-photo"));
    }

    public static boolean isMyPhotoClock(String clockType) {
        return (clockType != null && clockType.contains("com.samsung.watch-face-editor-digital-my-photo"));
    }

    /**
     * Matches by suffix only, so any package name ending in "-u3" counts.
     */
    public static boolean isU3Clock(String clockType) {
        return (clockType != null && clockType.endsWith("-u3"));
    }

    /**
     * Exact equality against three names, unlike the substring tests around it.
     */
    public static boolean isLargeClock(String clockType) {
        return (clockType != null && (clockType.equals("com.samsung.watch-face-editor-digital-large")
                || clockType.equals("com.samsung.watchface-solis-u6")
                || clockType.equals("com.samsung.watchface-pop-u6")));
    }

    public static boolean isU7Clock(String clockType) {
        return (clockType != null && clockType.contains("com.samsung.clock-fitsummary"));
    }

    public static boolean isB2Clock(String clockType) {
        return (clockType != null && clockType.contains("com.samsung.watchface-pop-b2"));
    }

    public static boolean isB3Clock(String clockType) {
        return (clockType != null && clockType.contains("com.samsung.watchface-pop-b3"));
    }

    public static boolean isF1Clock(String clockType) {
        return (clockType != null && clockType.contains("com.samsung.watchface-pop-f1"));
    }

    public static boolean isActivityRacerClock(String clockType) {
        return (clockType != null && clockType.contains("com.samsung.clock-activityracer"));
    }

    /**
     * A file counts as a history background when its name contains CLOCK_EXTENDED_BG_PREFIX
     * anywhere.
     */
    public static boolean isHistoryBGFile(String fileName) {
        return (fileName != null && fileName.contains(CLOCK_EXTENDED_BG_PREFIX));
    }

    /**
     * Returns the gallery subfolder name: "digital" or "photo" for the two photo clocks, otherwise
     * the gallery type from the settings when the background is a photo group, else null.
     * SettingsParser is consulted only when neither photo-clock test matches.
     */
    public static String getClockName(String clockType) {
        Log.i(TAG, "getClockName()");
        String clockName = null;

        if (ClockUtils.isDigitalPhotoClock(clockType)) {
            clockName = DIGITAL_CLOCK_NAME;
        } else if (ClockUtils.isMyPhotoClock(clockType)) {
            clockName = MY_PHOTO_CLOCK_NAME;
        } else if (SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().isPhotoGroup()) {
            clockName = SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().getGalleryType();
        }
        return clockName;
    }

    /**
     * Takes the first list entry as the current background; a null or empty list gives null.
     */
    public static String getCurBackground(ArrayList<String> bgList) {
        Log.i(TAG, "getCurBackground()");
        String bgName = null;

        if (bgList != null) {
            if (bgList.size() > 0) {
                bgName = bgList.get(0);
            }
        }

        return bgName;
    }

    /**
     * Both paths are trimmed and must be non-empty, and the source must exist. An existing target
     * is deleted first, and if that deletion fails the method returns false without copying. Data
     * moves through FileChannel.transferTo, and the result is true only when a non-empty source
     * transfers at least one byte, so an empty source returns false.
     */
    public static boolean copyToTargetPath(String inputFilePath, String outputFileContainerPath) {
        Log.i(TAG, "inputFilePath : " + inputFilePath + "    ...outputFileContainerPath : " + outputFileContainerPath);

        boolean result = false;
        if ((inputFilePath != null) && (outputFileContainerPath != null)) {
            inputFilePath = inputFilePath.trim();
            outputFileContainerPath = outputFileContainerPath.trim();

            if (!inputFilePath.isEmpty() && !outputFileContainerPath.isEmpty()) {
                File oldFile = new File(inputFilePath);
                if (oldFile.exists()) {
                    result = true;
                    File newFile = new File(outputFileContainerPath);

                    if (newFile.exists()) {
                        result = newFile.delete();
                        if (!result) {
                            Log.d(TAG, "It could not delete previous file located at: " + outputFileContainerPath);
                        }
                    }

                    if (result) {
                        result = false;
                        newFile.setReadable(true);
                        FileOutputStream out = null;
                        FileChannel fcout = null;
                        FileChannel fcin = null;
                        FileInputStream in = null;

                        try {
                            in = new FileInputStream(oldFile);
                            out = new FileOutputStream(newFile);

                            // available() of zero skips the transfer, but the target file has
                            // already been created empty by the FileOutputStream above.
                            if (in.available() > 0) {
                                fcin = in.getChannel();
                                fcout = out.getChannel();
                                long bytesTransferred = fcin.transferTo(0, fcin.size(), fcout);
                                if (bytesTransferred > 0) {
                                    result = true;
                                    Log.d(TAG, "Output file size: " + newFile.length());
                                    Log.d(TAG, "Output file saved at: " + outputFileContainerPath);
                                }
                            }
                        } catch (FileNotFoundException | IllegalArgumentException | NonReadableChannelException
                                | ClosedChannelException | NonWritableChannelException u) {
                            u.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // Streams and channels are closed separately, each in its own try, so
                            // one failed close does not leave the others open.
                            if (null != in) {
                                try {
                                    in.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (null != out) {
                                try {
                                    out.flush();
                                    out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (fcout != null) {
                                try {
                                    fcout.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (fcin != null) {
                                try {
                                    fcin.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else {
                    Log.d(TAG, "No such input file exists: " + inputFilePath);
                }
            }
        }
        Log.d(TAG, "copyToTargetPath(" + inputFilePath + ", " + outputFileContainerPath + ")-->result = " + result);
        return result;
    }


    /**
     * Synchronized on the class, so concurrent calls cannot interleave while the two shared lists
     * are replaced and reconciled. A null context leaves both lists unchanged.
     */
    public synchronized static void initClocksSetupList(Context context) {
        Log.i(TAG, "initClocksSetupList()");

        if (context == null) {
            Log.e(TAG, "Failed to initialize mClocksSetupList!!!");
            return;
        }

        String deviceID = HostManagerUtils.getCurrentDeviceID(context);

        ArrayList<ClocksSetup> tempClockList = HostManagerInterface.getInstance().getClocksSetup(deviceID);
        // A null answer from the host leaves the previous lists in place, so getters keep
        // returning the old data.
        if (null != tempClockList){
            mClocksSetupList = new ClockArrayList<ClocksSetup>(tempClockList);

            // The order list is fetched and reconciled only when the connected device is not the
            // one isWC1 matches; for that device the order list keeps its previous value.
            if((null != mClocksSetupList) && !isWC1(context)) {
                mClocksOrderSetupList = HostManagerInterface.getInstance().getClocksOrderSetup(deviceID);

                int clocksSetupList_size = 0;
                int clocksOrderSetupList_size = 0;

                if (null != mClocksSetupList) {
                    clocksSetupList_size = mClocksSetupList.size();
                }

                if (null != mClocksOrderSetupList) {
                    clocksOrderSetupList_size = mClocksOrderSetupList.size();
                }
                Log.d(TAG, "clocksSetupList_size : " + clocksSetupList_size + "clocksOrderSetupList_size : " + clocksOrderSetupList_size);

                // Reconciliation runs only when the counts differ; equal counts are taken as
                // matching and reset the retry counter.
                if (clocksSetupList_size != clocksOrderSetupList_size) {
                    Log.e(TAG, "it does not match clocksOrderSetupList_size!!!");

                    // With more order entries than clocks, each order entry is looked up by
                    // package. Entries with no clock, null entries and repeats of an already
                    // matched clock are removed, and i is decremented so the element shifted into
                    // slot i is not skipped. For example, clocks [A,B] with order [A,X,A,B] end as
                    // [A,B].
                    if (clocksSetupList_size < clocksOrderSetupList_size) {
                        // drop order entries without a matching clock and duplicated entries
                        boolean[] isElementMatched = new boolean[mClocksSetupList.size()];
                        for (int i = 0; i < mClocksOrderSetupList.size(); i++) {
                            int pos = -1;

                            if (null != mClocksOrderSetupList.get(i)) {
                                String pkgName = mClocksOrderSetupList.get(i).getPackageName();
                                Log.d(TAG, "clocksOrderSetup pkgName: " + pkgName);

                                for (ClocksSetup clocksSetup : mClocksSetupList) {
                                    if (clocksSetup.getPackageName().equals(pkgName)) {
                                        pos = mClocksSetupList.indexOf(clocksSetup);
                                        break;
                                    }
                                }
                            }
                            Log.d(TAG, "pos : " + pos);

                            if (pos == -1) {
                                mClocksOrderSetupList.remove(i);
                                i--;
                            } else {
                                if (isElementMatched[pos] == true) {
                                    mClocksOrderSetupList.remove(i);
                                    i--;
                                } else {
                                    isElementMatched[pos] = true;
                                }
                            }
                        }
                    } else {

                        // With fewer order entries, or none, an order entry is appended for each
                        // clock whose package has no entry yet, in clock-list order. For example,
                        // clocks [A,B,C] with order [B] become [B,A,C].
                        if (null != mClocksSetupList) {
                            if (null == mClocksOrderSetupList) {
                                mClocksOrderSetupList = new ArrayList<ClocksOrderSetup>();
                            }
                            // add order entries for clocks that have none
                            for (int i = 0; i < clocksSetupList_size; i++) {
                                int pos = -1;
                                ClocksSetup clockSetup = mClocksSetupList.get(i);
                                if (clockSetup != null) {
                                    String pkgName = clockSetup.getPackageName();
                                    Log.d(TAG, "clockSetup pkgName : " + pkgName);

                                    for (ClocksOrderSetup clocksOrderSetup : mClocksOrderSetupList) {
                                        if (clocksOrderSetup.getPackageName().equals(pkgName)) {
                                            pos = mClocksOrderSetupList.indexOf(clocksOrderSetup);
                                            break;
                                        }
                                    }
                                    Log.d(TAG, "pos : " + pos);

                                    if (pos == -1) mClocksOrderSetupList.add(new ClocksOrderSetup(clockSetup.getPackageName()));
                                }
                            }
                        }
                    }

                    // After a mismatch, message 1308 with no payload is sent to the device, at
                    // most RETRY_COUNT times in a row; a later call with matching counts resets
                    // the counter to zero.
                    if (clockInfoMismtachRetryCount < RETRY_COUNT) {
                        Log.d(TAG, "clock apps mismatch case: clockInfoMismtachRetryCount : " + clockInfoMismtachRetryCount);
                        clockInfoMismtachRetryCount++;

                        HostManagerInterface.getInstance().sendJSONDataFromApp(deviceID, 1308, null);
                    }
                } else {
                    clockInfoMismtachRetryCount = 0;
                }
            }
        }
    }

    /**
     * Counts consecutive mismatches across calls of initClocksSetupList; it is static so the limit
     * holds for the whole process.
     */
    private static int clockInfoMismtachRetryCount = 0;
    private static final int RETRY_COUNT = 3;

    /**
     * Returns the first clock whose shown state is true. If none is found, setDefaultIdleClock
     * refetches the list, marks its first clock as shown and reports that to the host, and the
     * search is repeated once. The result is null only when the list is still empty or nothing
     * ends up marked.
     */
    public static ClocksSetup getIdleClockSetup(Context c) {
        Log.i(TAG, "getIdleClockSetup()");
        if (mClocksSetupList == null) {
            initClocksSetupList(c);
        }

        if (mClocksSetupList != null) {
            for (ClocksSetup idleClock : mClocksSetupList) {
                if (idleClock.getShownState() == true) {
                    Log.d(TAG, "getIdleClockSetup() - idleClock is " + idleClock.getPackageName());
                    return idleClock;
                }
            }
        }

        Log.e(TAG, "getIdleClockSetup() - Not exist idleClock in mClocksSetupList!!!");
        setDefaultIdleClock(c);

        if (mClocksSetupList == null || mClocksSetupList.size() == 0) {
            Log.e(TAG, "getIdleClockSetup() - Failed to recovery idle clock info!!!");
            return null;
        }

        for (ClocksSetup idleClock : mClocksSetupList) {
            if (idleClock.getShownState() == true) {
                Log.d(TAG, "getIdleClockSetup() - idleClock is " + idleClock.getPackageName());
                return idleClock;
            }
        }

        Log.e(TAG, "getIdleClockSetup() - Failed to recovery idle clock info!!!");
        return null;
    }

    /**
     * Synchronized with initClocksSetupList so callers never see a half-built list. It returns
     * null for a missing or empty list. For the device matched by isWC1, when create_clocklist.xml
     * exists, the placeholder "create" entry is appended, and any earlier one is replaced so at
     * most one is present.
     */
    synchronized public static ClockArrayList<ClocksSetup> getClockSetupList(Context c) {
        Log.i(TAG, "getClockSetupList()");
        if (mClocksSetupList == null) {
            initClocksSetupList(c);
        }

        if (mClocksSetupList == null || mClocksSetupList.isEmpty()) {
            Log.e(TAG, "mClocksSetupList is null or empty!!!");
            return null;
        }

        if (isWC1(c) && isExistCreateClockXml(c)) {
            addCreateClockTemplateToList(c);
        }

        return mClocksSetupList;
    }

    /**
     * Does not load anything itself; it returns null until initClocksSetupList has filled a
     * non-empty order list.
     */
    synchronized public static ArrayList<ClocksOrderSetup> getClockOrderSetupList() {
        Log.i(TAG, "getClockOrderSetupList()");
        if (mClocksOrderSetupList == null || mClocksOrderSetupList.isEmpty()) {
            Log.e(TAG, "mClocksOrderSetupList is null or empty!!!!");
            return null;
        }

        return mClocksOrderSetupList;
    }

    /**
     * The placeholder takes its title from R.string.menu_create_screen and uses
     * CREATE_CLOCK_PACKAGE_NAME for both package fields, with "dummy" in the other string fields.
     * mClocksSetupList must be non-null; getClockSetupList checks that before calling. The old
     * placeholder is removed first, so the new one always sits last.
     */
    public static void addCreateClockTemplateToList(Context context) {
        Log.i(TAG, "addCreateClockTemplateToList()");
        final ClocksSetup createClocksSetup = new ClocksSetup(context.getResources().getString(R.string.menu_create_screen),
                CREATE_CLOCK_PACKAGE_NAME,
                CREATE_CLOCK_PACKAGE_NAME,
                "dummy", "dummy", false, "dummy", false, "WATCH_CLOCK", "dummy", false, false);
        removeCreateClockTemplateToList(mClocksSetupList);
        mClocksSetupList.add(createClocksSetup);
    }

    /**
     * Stops at the first matching entry, so at most one placeholder is removed per call.
     */
    public static void removeCreateClockTemplateToList(ClockArrayList<ClocksSetup> clocksSetupList) {
        Log.i(TAG, "removeCreateClockTemplateToList()");
        if (clocksSetupList != null) {
            for (ClocksSetup clocksSetup : clocksSetupList) {
                if (clocksSetup.getPackageName().equals(CREATE_CLOCK_PACKAGE_NAME)) {
                    Log.d(TAG, "removeCreateClockTemplateToList() - remove \"add template\" item to list.");
                    clocksSetupList.remove(clocksSetup);
                    break;
                }
            }
        } else {
            Log.e(TAG, "removeCreateClockTemplateToList() - clocksSetupList is null!!!");
        }
    }

    /**
     * Refetches the list, then makes index 0 the shown clock and sends the whole list with that
     * package to the host, so the watch and the local list agree on the new idle clock. An empty
     * or missing list leaves everything untouched.
     */
    private static void setDefaultIdleClock(Context c) {
        Log.i(TAG, "setDefaultIdleClock()");

        initClocksSetupList(c);

        if (mClocksSetupList == null || mClocksSetupList.size() == 0) {
            return;
        }

        final String packageName = mClocksSetupList.get(0).getPackageName();

        mClocksSetupList.get(0).setShownState(true);
        Log.d(TAG, "set new idle clock to " + packageName);
        Log.d(TAG, "setDefaultIdleClock : mClocksSetupList:" + mClocksSetupList);
        HostManagerInterface.getInstance().setClocksSetup(HostManagerUtils.getCurrentDeviceID(c), mClocksSetupList, packageName, false);
    }

    /**
     * Restores result.xml from a backup. If the watch-side temp file and result both exist, the
     * watch-side temp replaces result and the other temp is deleted. Otherwise, if result and the
     * plain temp exist, the plain temp replaces result. When all three exist the watch-side temp
     * wins, and if result is missing nothing changes.
     */
    public static void deleteTempFiles(String resultXmlPath, String tempXmlPath, String gearTempXmlPath) {
        Log.i(TAG, "deleteTempFiles() - resultXmlPath : " + resultXmlPath + " / tempXmlPath - " + tempXmlPath);
        Log.i(TAG, "deleteTempFiles() - gearTempXmlPath : " + gearTempXmlPath);

        boolean renamed = false;
        boolean deleted = false;

        File resultXml = new File(resultXmlPath);
        File tempXml = new File(tempXmlPath);
        File gearTempXml = new File(gearTempXmlPath);

        if (gearTempXml.exists() && resultXml.exists()) {
            Log.d(TAG, "Change result.xml to gear_temp.xml");
            // Result is deleted before the rename so the backup can take over its name.
            deleted = resultXml.delete();
            renamed = gearTempXml.renameTo(new File(resultXmlPath));
            tempXml.delete();
        } else if (resultXml.exists() && tempXml.exists()) {
            Log.d(TAG, "Change result.xml to temp.xml");
            deleted = resultXml.delete();
            renamed = tempXml.renameTo(new File(resultXmlPath));
            gearTempXml.delete();
        }

        Log.i(TAG, "deleteTempFiles() - renamed : " + renamed + " / deleted : " + deleted);
    }

    /**
     * Looks for create_clocklist.xml directly in the device folder; its presence decides whether
     * getClockSetupList adds the placeholder entry.
     */
    public static boolean isExistCreateClockXml(Context context) {
        File createClockXml = new File(getGMDeviceFolderFullPath(context) + "create_clocklist.xml");
        boolean result;
        if (createClockXml.exists()) {
            result = true;
            Log.i(TAG, "isExistCreateClockXml() - true");
        } else {
            result = false;
            Log.i(TAG, "isExistCreateClockXml() - false");
        }

        return result;
    }

    /**
     * Compares the Bluetooth name from HostManagerUtils.getBTName with a fixed model literal.
     * equals is called on the literal, so a null name simply gives false.
     */
    public static boolean isWC1(Context c) {
        final String gearName = HostManagerUtils.getBTName(c);
        final boolean result = "Gear S2".equals(gearName);
        Log.d(TAG, "isWC1() - result : " + result);
        return result;


    }

    /**
     * When no connected name is available, the name stored for pairedDevice is used instead.
     */
    public static boolean isWC1(Context c, String pairedDevice) {
        String gearName = HostManagerUtils.getBTName(c);
        if (gearName == null) {
            gearName = HostManagerUtils.getBTNameOnDisconnectedCase(c, pairedDevice);
        }
        final boolean result = "Gear S2".equals(gearName);
        Log.d(TAG, "isWC1() - result : " + result);
        return result;

    }

    /**
     * True when the Bluetooth name equals either of two fixed model literals.
     */
    public static boolean isSolis(Context c) {
        final String gearName = HostManagerUtils.getBTName(c);
        boolean result = "Gear C".equals(gearName) || "Gear S3".equals(gearName);
        Log.d(TAG, "isSolis() - result : " + result);
        return result;
    }

    public static boolean isGearSport(Context c) {
        final String gearName = HostManagerUtils.getBTName(c);
        final boolean result = "Gear Sport".equals(gearName);
        Log.d(TAG, "isGearSport() - result : " + result);
        return result;
    }

    /**
     * Same fallback to the name stored for pairedDevice as in the two-argument isWC1.
     */
    public static boolean isGearSport(Context c, String pairedDevice) {
        String gearName = HostManagerUtils.getBTName(c);
        if (gearName == null) {
            gearName = HostManagerUtils.getBTNameOnDisconnectedCase(c, pairedDevice);
        }
        final boolean result = "Gear Sport".equals(gearName);
        Log.d(TAG, "isGearSport() - result : " + result);
        return result;
    }

    /**
     * True for the model matched by isGearSport or when the wearable reports the
     * "support.sortbyrecents" feature; with || the feature lookup is skipped once the model
     * matches.
     */
    public static boolean isSortbyRecentFeatureSupported(Context c, String pairedDevice) {
        boolean isSortByRecentsEnabled = isGearSport(c, pairedDevice);
        isSortByRecentsEnabled = isSortByRecentsEnabled || Utilities.isSupportFeatureWearable(pairedDevice, "support.sortbyrecents");
        return isSortByRecentsEnabled;
    }

    /**
     * Cuts at the first ".png" anywhere in the name and returns null when it is absent or the name
     * is empty. For example, "bg.png" gives "bg", "a.png.bak" gives "a" and "bg.jpg" gives null.
     */
    public static String removeExtension(String oldfileName) {
        if (oldfileName == null || oldfileName.isEmpty()) {
            return null;
        }

        int index = oldfileName.indexOf(GALLERY_EXTENSION);
        String newfileName = null;

        if (index >= 0) {
            newfileName = oldfileName.substring(0, index);
        }

        return newfileName;
    }

    /**
     * For example, "hands.png" becomes "hands_24h.png" if that file exists in clock_preview;
     * otherwise, or when the name has no ".png", the original name is returned.
     */
    public static String get24HourImageFilePath(Context context, String contryFilePath) {
        Log.d(TAG, "get24HourImageFilePath() - filePath" + contryFilePath);
        String newFilePath = removeExtension(contryFilePath);
        if (newFilePath == null) {
            Log.e(TAG, "removeExtension() is failed");
            return contryFilePath;
        }

        newFilePath += "_24h" + ".png";
        if (isExistedFile(getClockRscFolderFullPath(context) + newFilePath) == false) {
            Log.e(TAG, "24hour images is not existed.");
            return contryFilePath;
        }

        Log.d(TAG, "get24HourImageFilePath() - newFilePath" + newFilePath);

        return newFilePath;
    }

    /**
     * The language comes from the resources' configuration locale, while the regional choice
     * between English and Chinese variants reads the country of Locale.getDefault().
     */
    public static String getCountryImageFilepath(Context context, String countryFilePath) {
        Locale l = context.getResources().getConfiguration().locale;
        final String lang = l.getLanguage();
        final String m_country = l.getCountry();
        Log.d(TAG, "getCountryImageFilepath() - filePath" + countryFilePath + ", getLanguage() : " + lang + ", getCountry() : " + m_country);

        String newFilePath = removeExtension(countryFilePath);
        if (newFilePath == null) {
            Log.e(TAG, "removeExtension() is failed");
            return countryFilePath;
        }

        String localLang;

        // Only English and Chinese are refined to a region; every other language passes through as
        // its bare code.
        switch (lang) {
            case "en":
                // set default language locale to "en_US" if phone locale is not "en_GB"
                if (Locale.getDefault().getCountry().equals("GB")) {
                    localLang = "en_GB";
                } else {
                    localLang = "en_US";
                }
                break;
            case "zh":
                if (Locale.getDefault().getCountry().equals("HK")) {
                    localLang = "zh_HK";
                } else if (Locale.getDefault().getCountry().equals("TW")) {
                    localLang = "zh_TW";
                } else {
                    localLang = "zh_CN";
                }
                break;
            default:
                localLang = lang;
                break;
        }

        // Only the listed codes get a suffix. en_GB and every other language fall to the default
        // branch, which keeps the original name.
        switch (localLang) {
            case "zh_CN":
                newFilePath += "_cn" + ".png";
                break;
            case "zh_HK":
                newFilePath += "_hk" + ".png";
                break;
            case "zh_TW":
                newFilePath += "_tw" + ".png";
                break;
            case "ko":
            case "ko_KR":
                newFilePath += "_kr" + ".png";
                break;
            case "ja":
            case "ja_JP":
                newFilePath += "_jp" + ".png";
                break;
            case "en_US":
                newFilePath += "_en" + ".png";
                break;
            default:
                newFilePath = countryFilePath;
                break;
        }

        // When the candidate file is missing: if the candidate is the unchanged name (default
        // branch), the "_en" variant is returned without checking that it exists; otherwise the
        // original name is returned. For example, with French, "face.png" becomes "face_en.png"
        // unless "face.png" itself exists; with Korean, "face_kr.png" is used only if present.
        if (isExistedFile(getClockRscFolderFullPath(context) + newFilePath) == false) {
            if (countryFilePath.equals(newFilePath)) {
                newFilePath = removeExtension(countryFilePath) + "_en" + ".png";
            } else {
                Log.e(TAG, "Country Image file doesn't existed.");
                return countryFilePath;
            }
        }

        return newFilePath;
    }

    /**
     * The clock list file sits directly in the device folder.
     */
    public static String getClockListFilePath(Context context) {
        return getGMDeviceFolderFullPath(context) + "clocklist.xml";
    }

    /**
     * Loads the list if needed. It returns false when the list is still null or when any preloaded
     * clock with a real image name (not "dummy") has no image file in the device folder. An empty
     * list returns true.
     */
    public static boolean verifyClocksData(Context context) {
        Log.i(TAG, "verifyClocksData()");

        if (mClocksSetupList == null) {
            initClocksSetupList(context);
        }

        if (mClocksSetupList == null) {
            Log.e(TAG, "verifyClocksData() - mClocksSetupList is null!!!");
            return false;
        }

        for (ClocksSetup clocksSetup : mClocksSetupList) {
            if (!clocksSetup.getClockImageName().equals("dummy")
                    && clocksSetup.getPreloadedState() == true) {
                String clockImageFilePath = getGMDeviceFolderFullPath(context) + clocksSetup.getClockImageName();
                if (isExistedFile(clockImageFilePath) == false) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The name must be non-null. Everything from the first background postfix onward is dropped,
     * and the com-off postfix is tested before the com-on one. For example, "bg_com_on_vi_off"
     * gives "bg", and a name with neither postfix is returned as is.
     */
    public static String removeBackgroundPostFix(String contryfileName) {
        Log.d(TAG, "removeBackgroundPostFix() - fileName : " + contryfileName);
        String newfileName = null;

        if (contryfileName.contains(BACKGROUND_COM_OFF_VI_OFF)) {
            String[] parseStr = contryfileName.split(BACKGROUND_COM_OFF_VI_OFF);
            newfileName = parseStr[0];
        } else if (contryfileName.contains(BACKGROUND_COM_ON_VI_OFF)) {
            String[] parseStr = contryfileName.split(BACKGROUND_COM_ON_VI_OFF);
            newfileName = parseStr[0];
        } else {
            return contryfileName;    // if fileName don't need a removing postFix, return fileName
        }

        return newfileName;
    }

    /**
     * For example, "bg_com_off_vi_off.png" with postFix "_com_on_vi_off" becomes
     * "bg_com_on_vi_off.png" if that file exists in clock_preview; otherwise the original name is
     * kept.
     */
    public static String getBackgroundImageFileName(Context context, String oldfileName, String postFix) {
        Log.d(TAG, "getBackgroundImageFileName() - filePath : " + oldfileName);
        String newfileName = removeExtension(oldfileName);
        if (newfileName == null) {
            Log.e(TAG, "removeExtension() is failed");
            return oldfileName;
        }

        newfileName = removeBackgroundPostFix(newfileName);
        Log.d(TAG, "prefixFilePath : " + newfileName);

        newfileName += postFix + ".png";
        if (isExistedFile(getClockRscFolderFullPath(context) + newfileName) == false) {
            Log.e(TAG, "getBackgroundImageFileName() - image is not existed.");
            return oldfileName;
        }

        Log.d(TAG, "getBackgroundImageFileName() - newFilePath" + newfileName);
        return newfileName;
    }

    /**
     * Returns null unless the name contains both the postfix and ".png". Everything after the
     * first postfix occurrence is discarded and ".png" is appended, so "dial_24h.png" with "_24h"
     * gives "dial.png". split treats the postfix as a regular expression.
     */
    public static String removePostFix(String oldfileName, String postfix) {
        Log.d(TAG, "removePostFix() - fileName : " + oldfileName + ", postFix: " + postfix);
        String newfileName = null;

        if (oldfileName == null || oldfileName.isEmpty() || !oldfileName.contains(postfix) || !oldfileName.contains(".png")) {
            Log.e(TAG, "removePostFix() - fileName : " + oldfileName);
            return null;
        }

        String[] parseStr = oldfileName.split(postfix);
        newfileName = parseStr[0] + ".png";

        return newfileName;
    }

    /**
     * For example, "dial.png" with "_24h" gives "dial_24h.png"; an empty postfix gives back the
     * same name, and a name without ".png" gives null.
     */
    public static String addPostFix(String oldfileName, String postfix) {
        Log.d(TAG, "addPostFix() - fileName : " + oldfileName + ", postFix: " + postfix);
        String newfileName = null;

        if (oldfileName == null || oldfileName.isEmpty() || !oldfileName.contains(".png")) {
            Log.e(TAG, "addPostFix() - fileName : " + oldfileName);
            return null;
        }

        String prefixStr = removeExtension(oldfileName);

        if (prefixStr != null) {
            newfileName = prefixStr + postfix + ".png";
        }

        return newfileName;
    }

    /**
     * Candidates are tried in order until one exists in clock_preview: 24-hour plus postfix,
     * postfix only, 24-hour only, and finally the plain name. Each candidate first passes through
     * getCountryImageFilepath. For example, in 24-hour mode "face.png" with "_battery" tries
     * "face_24h_battery.png", then "face_battery.png", then "face_24h.png". In 12-hour mode the
     * 24-hour postfix is empty, so the first two tries are identical.
     */
    public static String getComplicatedImageFilepath(Context context, String oldfileName, String postFix) {
        Log.d(TAG, "getComplicatedImageFilepath() - fileName : " + oldfileName + ", postFix: " + postFix);

        String postFix24h = "";

        if (DateFormat.is24HourFormat(context)) {
            postFix24h = "_24h";
        }

        // 24 hour format for reference image check
        String newfileName = addPostFix(oldfileName, postFix24h + postFix);
        newfileName = getCountryImageFilepath(context, newfileName);

        final String fullPath = getClockRscFolderFullPath(context);
        if (!isExistedFile(fullPath + newfileName)) {
            // check reference image without the 24 hour postfix
            newfileName = addPostFix(oldfileName, postFix);
            newfileName = getCountryImageFilepath(context, newfileName);

            if (!isExistedFile(fullPath + newfileName)) {
                // check reference data  of 24 hour format
                newfileName = addPostFix(oldfileName, postFix24h);
                newfileName = getCountryImageFilepath(context, newfileName);
                if (!isExistedFile(fullPath + newfileName)) {
                    newfileName = getCountryImageFilepath(context, oldfileName);    // last resort for refining country name
                }
            }
        }
        return newfileName;
    }

    /**
     * Cuts the file name at the first line break.
     * @param fileName Clock image file name
     * @return Clock image file name after formatting
     */
    public static String removeSpace(String fileName) {
        if (fileName == null || fileName.isEmpty()) return null;

        char[] strFileName = fileName.toCharArray();
        StringBuilder builder = new StringBuilder();

        // Only '\n' ends the name; spaces, '\r' and other characters are kept. For example, "a
        // b\nc" gives "a b".
        for (char ch : strFileName) {
            if (ch == '\n') {
                break;
            } else {
                builder.append(ch);
            }
        }

        Log.d(TAG, "removeSpace() - fileName: " + fileName + ", newFileName : " + builder);
        return builder.toString();
    }

    public static boolean isWatchfaceDeleteMode() {
        return mIsWatchfaceDeleteMode;
    }

    public static void setWatchfaceDeleteMode(boolean deleteState) {
        mIsWatchfaceDeleteMode = deleteState;
    }

    /**
     * Returns the largest power of two for which both halved dimensions divided by it still reach
     * the requested size. For example, 4000x3000 with 500x500 requested halves to 2000x1500; the
     * loop goes 1, 2, 4 and stops when 500/... 1500/8=187 falls below 500, giving 4 and a decoded
     * size of 1000x750. A request of 0 for one side leaves only the other side constraining.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        Log.i(TAG, "calculateInSampleSize() - options:" + options + ", reqWidth: " + reqWidth + ", reqHeight: " + reqHeight);
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Two passes: inJustDecodeBounds reads only the dimensions without allocating pixels, then the
     * real decode uses the computed sample size. inJustDecodeBounds must be reset to false, or the
     * second call would again return no bitmap.
     */
    public static Bitmap decodeSampledBitmapFromFile(String imageFileName, int reqWidth, int reqHeight) {
        Log.i(TAG, "decodeSampledBitmapFromFile() - imageFileName:" + imageFileName + ", reqWidth: " + reqWidth + ", reqHeight: " + reqHeight);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFileName, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(imageFileName, options);
    }

    /**
     * The device type of the current device is matched by substring, and the first group is tested
     * before the second. A missing type or any other value gives null.
     */
    public static String getFixedBezelImageName(Context context) {
        String result = null;
        String device = HostManagerUtils.getDeviceType(HostManagerUtils.getCurrentDeviceID(context));
        if (device == null) {
            Log.d(TAG, "getFixedBezelImageName() - deviceType is null");
        } else {
            if (device.contains("815") || device.contains("810")) {
                Log.d(TAG, "getFixedBezelImageName() - image : " + WATCH_PREVIEW_IMAGE_FILE_1);
                result = WATCH_PREVIEW_IMAGE_FILE_1;
            } else if (device.contains("805") || device.contains("800")) {
                Log.d(TAG, "getFixedBezelImageName() - image : " + WATCH_PREVIEW_IMAGE_FILE_2);
                result = WATCH_PREVIEW_IMAGE_FILE_2;
            } else {
                Log.d(TAG, "getFixedBezelImageName() - it is not Galileo");
            }
        }

        return result;
    }

    /**
     *
     * @param c Context
     * @param bezelImageName Bezel Image Name
     * @return Bezel Image
     */
    public static Bitmap getBezelImageForWatch(Context c, String bezelImageName) {
        // The image is looked up in the bezel subfolder of clock_preview. It is decoded with a
        // width request of 0, so only the preview layout height (in pixels) limits the
        // downsampling. An empty name or missing file returns null.
        Bitmap image = null;

        if (TextUtils.isEmpty(bezelImageName)) {
            Log.d(TAG, "getBezelImageForWatch() - no ImageName");
        } else {
            String watchImageToConsider = ClockUtils.getClockRscFolderFullPath(c)
                    + BEZEL_RESOURCE_FOLDER + File.separator + bezelImageName;

            if (new File(watchImageToConsider).exists()) {
                Log.d(TAG, "getBezelImageForWatch() - File exists : " + watchImageToConsider);
                image = ClockUtils.decodeSampledBitmapFromFile(watchImageToConsider, 0, (int) c.getResources().getDimension(R.dimen.clock_preview_layout_height));
            } else {
                Log.d(TAG, "getBezelImageForWatch() - Can't find file : " + watchImageToConsider);
            }
        }
        return image;
    }

    /**
     * Clears four cached folder strings so the next getters rebuild them for the current device;
     * the cache-folder path is left to its own device-type check.
     */
    public static void initWatchfaceFilePath() {
        Log.i(TAG, "initWatchfaceFilePath()");
        GM_FOLDER_FULL_PATH = null;
        GM_DEVICE_FOLDER_FULL_PATH = null;
        CLOCK_RESOURCE_FOLDER_FULL_PATH = null;
        CLOCK_DEFAULT_INFO_FOLDER_FULL_PATH = null;
    }

    /**
     * Reads the colon-joined list of enabled accessibility services and matches either talkback
     * service name case-insensitively anywhere in it. A null setting gives false.
     */
    public static boolean isTalkbackEnabled(Context context) {
        boolean isTalkbackEnable = false;
        final String accessibilityService = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

        if (accessibilityService != null) {
            isTalkbackEnable = accessibilityService.matches("(?i).*com.samsung.android.app.talkback.TalkBackService.*")
                    || accessibilityService.matches("(?i).*com.google.android.marvin.talkback.TalkBackService.*");

            Log.d(TAG, "isTalkbackEnable : " + isTalkbackEnable + ", accesibilityService : " + accessibilityService);
        }else{
            Log.d(TAG, "accessibilityService is null");
        }
        return isTalkbackEnable;
    }

    /**
     * The output has the source's size. It is clipped to a circle centred at ((w-1)/2,(h-1)/2)
     * with radius min(w,h)/2, so 200x100 gives centre (99.5,49.5) and radius 50. A null source, or
     * an exception while drawing, leaves null or the partly drawn output.
     */
    public static Bitmap getCircularCroppedBitmap(Bitmap source) {
        Bitmap output = null;
        try{
            if(source != null){
                int width = source.getWidth();
                int height = source.getHeight();
                output = Bitmap.createBitmap(width,
                        height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);

                Path path = new Path();
                path.addCircle((width - 1) / 2F, (height - 1) / 2F,
                        (float) Math.min(width, (height)) / 2, Path.Direction.CCW);

                canvas.clipPath(path);
                canvas.drawBitmap(source, 0, 0, null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return output;
    }

    /**
     * The key is the literal plus the model name stored in a separate preference file. If no model
     * name is stored, getString returns null and the concatenation appends "null". The setter
     * builds its key the same way, so a reader and a writer agree only while the stored model name
     * is unchanged. The default is false.
     */
    public static boolean getAODPopUpShownValue(Context context) {
        boolean val = false;
        if (context == null) return val;

        String modelNameKey = "isWatchAodHelpBubbleShown";
        String modelName = "";
        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences("bnr_wearableinfoforsamsungapps", Context.MODE_PRIVATE);
        if (pref != null) {
            modelName = pref.getString("MODELNAME", null);
        }
        modelNameKey += modelName;
        Log.d(TAG, "getAODPopUpShownValue, model name = " + modelName + " aodKey = " + modelNameKey);

        pref = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences(PREF_IS_WATCHFACE_AOD_HELP_BUBBLE_FILE, Context.MODE_PRIVATE);
        if (pref != null) {
            val = pref.getBoolean(modelNameKey, false);
        }
        Log.d(TAG, "getAODPopUpShownValue, pref value = " + val);

        return val;
    }

    /**
     * apply() commits to memory at once and writes to disk in the background, so a read right
     * after sees the new value.
     */
    public static void setAODPopUpShownValue(Context context, boolean value) {
        if (context == null) return;

        String modelNameKey = "isWatchAodHelpBubbleShown";
        String modelName = "";
        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences("bnr_wearableinfoforsamsungapps", Context.MODE_PRIVATE);
        if (pref != null) {
            modelName = pref.getString("MODELNAME", null);
        }
        modelNameKey += modelName;
        Log.d(TAG, "setAODPopUpShownValue, model name = " + modelName + " aodKey = " + modelNameKey);

        SharedPreferences.Editor editor = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences(PREF_IS_WATCHFACE_AOD_HELP_BUBBLE_FILE, Context.MODE_PRIVATE).edit();
        editor.putBoolean(modelNameKey, value);
        editor.apply();
        Log.d(TAG, "setAODPopUpShownValue, aodKey set to " + value);
    }

    /**
     * get screen orientation
     *
     * @param context application context
     * @return orientation landscape and portrait
     */
    public static int getScreenOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * A null path gives false instead of throwing.
     */
    public static boolean isExistedFile(String filePath) {
        boolean result = false;
        if (filePath != null) {
            File checkfile = new File(filePath);
            result = checkfile.exists();
        }
        Log.d(TAG, "isExistedFile() - filePath : " + filePath + ", existed : " + result);
        return result;
    }

    /**
     * Stored by the host manager in the "watchface_pref" file of the current device, not in this
     * app's shared preferences.
     */
    public static void setIsStylizeEnteredPref(Context c, boolean isStylizeEntered) {
        Log.d(TAG, "setIsStylizeEnteredPref() - isStylizeEntered : " + isStylizeEntered);
        HostManagerInterface.getInstance().setPreferenceBooleanWithFilename(HostManagerUtils.getCurrentDeviceID(c),
                "watchface_pref", "isWatchfaceEnteredStylize", isStylizeEntered);
    }

    /**
     * All three must hold: the current device is connected, the connection type is Bluetooth, and
     * ultra power saving mode is off.
     */
    public static boolean canWFTabBeEnabled(Context context) {
        String pairedDevice = HostManagerUtils.getCurrentDeviceID(context);
        boolean isConnected = HostManagerInterface.getInstance().isConnected(pairedDevice);
        int cnnType = HostManagerUtils.getConnectedType(pairedDevice);
        boolean isUPSMode = Utilities.isUltraPowerSavingMode(HostManagerUtils.getCurrentDeviceID(context));
        Log.d(TAG, "isConnected: " + isConnected + " Type = " + cnnType + " isUPSMode=" + isUPSMode);
        return isConnected && cnnType == GlobalConst.CONNECT_TYPE_BT && !isUPSMode;
    }

    /**
     * Both names are relative to the device folder, and the destination is overwritten. Failures
     * are only printed, so a missing source leaves no destination change and returns normally.
     */
    public static void copyUserSamplerResultFile(Context context, String withoutMusicFile, String withMusicFile) {

        BufferedReader reader = null;
        BufferedWriter writer = null;

        String deviceDirPath = getGMDeviceFolderFullPath(context);
        File textActual = new File(deviceDirPath + withoutMusicFile);
        File textExpected = new File(deviceDirPath + withMusicFile);

        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(textActual), "UTF-8"));
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(textExpected), "UTF-8"));

            String line;
            while ((line = reader.readLine()) != null) {
                writer.write(line);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader is closed before the writer within one try, so an IOException from the
            // reader's close skips closing the writer.
            try {
                if (reader != null) {
                    reader.close();
                }

                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The source is copied to a mutable ARGB_8888 bitmap and left unchanged. The mask is drawn at
     * the origin with the given mode; for example, DST_IN keeps the copy's pixels only where the
     * mask is opaque. The source must be non-null, because copy is called on it directly.
     */
    public static Bitmap getMaskedBitmap(Bitmap source, Bitmap mask, PorterDuff.Mode xFerMode) {

        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);

        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(xFerMode));
        canvas.drawBitmap(mask, 0, 0, paint);

        return result;
    }

    /**
     * After this, the next getIdleClockSetup, getClockSetupList or verifyClocksData call refetches
     * from the host, while getClockOrderSetupList returns null until that happens.
     */
    public static void resetClockDataList() {
        mClocksSetupList = null;
        mClocksOrderSetupList = null;
    }
}
