package com.samsung.accessory.goproviders.savoicerecorder;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import com.samsung.accessory.goproviders.GoProviderApplication;
import com.samsung.accessory.goproviders.R;

/**
 * Room for voice memos from the watch in the phone's storage ("/Sounds/Gear"): what is left after
 * a memo of the given size and a reserve that the phone keeps free.
 */
public class SAVoiceRecorderStorageManager {
    private static final String TAG = "SAVoiceRecorderStorage";
    /** Space always left free for the phone itself. */
    static final long RESERVED_BYTES = 50L * 1024 * 1024;

    /** The bytes left after storing a file of this size; negative when it does not fit. */
    public static long getAvailableStorage(long fileSize) {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBytes() - RESERVED_BYTES - fileSize;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getAvailableStorage : " + e);
            return -1;
        }
    }

    public static long getAvailableStorage() {
        return getAvailableStorage(0);
    }

    public static void showMemoryFullToast() {
        Context context = GoProviderApplication.getAppContext();
        if (context != null) {
            Toast.makeText(context, R.string.voicerecorder_memory_full, Toast.LENGTH_LONG).show();
        }
    }
}
