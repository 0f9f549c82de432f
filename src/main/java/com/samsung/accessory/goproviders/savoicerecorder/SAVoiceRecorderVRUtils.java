/*
 * Static helpers for the voice recorder provider: a MediaStore lookup of an audio file's row id, a
 * saved notification file path in shared preferences, device and connectivity checks, a tint for
 * the platform overscroll drawables, and the remembered auto-transfer radio choice. Apart from the
 * speech-to-text flag, the class keeps no state of its own. Persistent values go through
 * SharedPreferences or SAVoiceRecorderSettings.
 */
package com.samsung.accessory.goproviders.savoicerecorder;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.samsung.accessory.goproviders.GoProviderApplication;

import java.io.File;

public class SAVoiceRecorderVRUtils {

    private static final String TAG = SAVoiceRecorderVRUtils.class.getSimpleName();
    /**
     * Selection that matches the MediaStore _data column against one bound argument, the file
     * path.
     */
    private static final String WHERE_AUDIO = "_data = ?";
    /**
     * Starts false; isValidSpeechToText only reports it.
     */
    private static boolean IS_VALID_SPEECH_TO_TEXT = false;
    
    public static boolean isValidSpeechToText() {
    	return IS_VALID_SPEECH_TO_TEXT;
    }
    
    /**
     * Returns the MediaStore _ID of the external audio row whose _data equals filePath, as a
     * string. It returns null for a null path, a path that is not an existing regular file, a null
     * cursor or no matching row.
     */
    public static String getLastReceiveFileID(Context context, String filePath) {

        String rtn = null;
        ContentResolver cr = context.getContentResolver();

        if (filePath != null) {
            File target = new File(filePath);
            if (target != null && target.exists() && target.isFile()) {

                String[] projection = {
                    AudioColumns._ID
                };
                String[] selectionArgs = {
                    filePath
                };

                // When several rows match, only the first is read.
                Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                        WHERE_AUDIO, selectionArgs, null);

                if (cursor != null) {

                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        int id = cursor.getInt(cursor.getColumnIndex(AudioColumns._ID));
                        // An id of -1 is treated as missing and leaves the result null.
                        if (id != -1) {
                            rtn = String.valueOf(id);
                        }
                    }

                    cursor.close();
                }
            }
        }

        return rtn;
    }
    
    public static void saveNotificationFilePath(String filePath) {
        // The preferences file and the key share the name "notification_file_path".
        SharedPreferences pref = GoProviderApplication.getAppContext().getSharedPreferences("notification_file_path", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit(); 
        editor.putString("notification_file_path", filePath); 
        // commit writes synchronously, so a following readNotificationFilePath sees the new value.
        editor.commit(); 
    }
    
    public static String readNotificationFilePath() {
        SharedPreferences pref = GoProviderApplication.getAppContext().getSharedPreferences("notification_file_path", Context.MODE_PRIVATE);
        // Returns null if no path has ever been saved.
        return pref.getString("notification_file_path", null);
    }
    
    public static boolean isWearableGear1(Context context) {
        
        boolean isGear1 = false;
        
        // The system setting may be absent; the literal-first equals then yields false instead of
        // throwing.
        String wearableMedel = Settings.System.getString(context.getContentResolver(), "connected_wearable");
        if("Gear1".equals(wearableMedel)) {
            isGear1 = true;
        } else {
            isGear1 = false;
        }
        
        return isGear1;
    }
    
    public static void brandGlowEffect(Context context, int brandColor) {
        
        try {		
            
            // getIdentifier returns 0 for an unknown name, and getDrawable(0) then throws
            // Resources.NotFoundException, which the catch below logs instead of crashing.
            int resourceId = context.getResources().getIdentifier("overscroll_glow", "drawable", "android");
            Drawable androidGlow = context.getResources().getDrawable(resourceId);
            androidGlow.setColorFilter(brandColor, PorterDuff.Mode.SRC_IN);
            
            int edgeResourceId = context.getResources().getIdentifier("overscroll_edge", "drawable", "android");
            Drawable androidEdge = context.getResources().getDrawable(edgeResourceId);
            androidEdge.setColorFilter(brandColor, PorterDuff.Mode.SRC_IN);
            
            
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "brandGlowEffect - not found resources");
        }
        
    }
    
    /**
     * Tries three checks in turn and stops at the first positive one: a telephony feature, a phone
     * type other than none, then mobile or WiMAX network info being present.
     */
    public static boolean checkSupportDataNetWork(Context context) {

        boolean issupportNetwork =false;
        issupportNetwork =context.getPackageManager().hasSystemFeature("android.hardware.telephony");
        if(!issupportNetwork) {
            TelephonyManager mgr= (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            issupportNetwork =mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
            if(!issupportNetwork) {
                ConnectivityManager mgr1 = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (mgr1 != null) {
                    // getNetworkInfo returns null for a network type the device does not have, so
                    // non-null means the type is supported.
                    NetworkInfo mobileInfo = mgr1.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wiMaxInfo = mgr1.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
                    boolean mobileNetwork =(mobileInfo != null);
                    boolean wiMaxNetwork =(wiMaxInfo != null);
                    if (mobileNetwork || wiMaxNetwork) {
                        issupportNetwork = true;
                    } else {
                        issupportNetwork = false;
                    }
                }
            }
        }

        return issupportNetwork;
    }
    
    /**
     * @return true if bluetooth is valid and on state.
     */
    public static boolean checkBluetoothStatus() {
        boolean enabled;

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth, which counts as not enabled.
        if (mBluetoothAdapter == null) {
            //Bluetooth is not support
            enabled = false;
            Log.v(TAG, "Bluetooth is not support");
        } else {
            enabled = (mBluetoothAdapter.isEnabled());
        }

        Log.v(TAG, "Bluetooth mode : " + enabled);

        return enabled;
    }
    
    /**
     * Stores the radio index (0 for always, 1 for only when charging) under its own key, separate
     * from the effective transfer mode.
     */
    public static void setRadioSettingOn(int radiosettings) {
        
        SAVoiceRecorderSettings.setSettings("voicerecorder_setting_auto_transfer",
                radiosettings);
    }
    
    /**
     * Defaults to 0, the always-transfer option, when nothing has been stored.
     */
    public static int getRadioSettings() {

        return SAVoiceRecorderSettings.getSettings(
                "voicerecorder_setting_auto_transfer",
                0);
    }

}
