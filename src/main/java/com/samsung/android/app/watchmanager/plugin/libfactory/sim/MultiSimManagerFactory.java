/*
 * Picks one MultiSimManagerInterface implementation and caches it for the process. If
 * FeatureUtil.supportSem() is true, get() uses the selibrary MultiSimManager. Otherwise, on
 * devices below API 21 that can load the internal telephony MultiSimManager class, it uses
 * MultiSimManagerUnderL. Every other device gets the sdllibrary MultiSimManager.
 */
package com.samsung.android.app.watchmanager.plugin.libfactory.sim;

import android.os.Build;
import android.util.Log;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libinterface.sim.MultiSimManagerInterface;
import com.samsung.android.app.watchmanager.plugin.sdllibrary.sim.MultiSimManagerUnderL;
import com.samsung.android.app.watchmanager.plugin.selibrary.sim.MultiSimManager;

public class MultiSimManagerFactory {

    private static final String TAG = "GM/MultiSimManagerFactory";
    
    /**
     * Set by the first get() call that finds it null, and nothing in this class clears it.
     */
    private static MultiSimManagerInterface mInterface = null;
    public static final int SDK_L = 21;


    public static MultiSimManagerInterface get() {
        if (mInterface == null) {
            if (FeatureUtil.supportSem()) {
                mInterface = new MultiSimManager();
            } else {
                // The platform class is probed only below API 21: SDK 19 tries the lookup, while
                // SDK 21 goes straight to the fallback below.
                if (!isOverLollipopDevice()) {
                    try {
                        Class<?> simManager = Class.forName("com.android.internal.telephony.MultiSimManager");
                        if(simManager != null)
                        mInterface = new MultiSimManagerUnderL();
                    } catch (ClassNotFoundException e) {
                        Log.d(TAG, "com.android.internal.telephony.MultiSimManager not found");
                    }
                }

                // Still null when the device is API 21 or newer or when the class lookup threw, so
                // both cases get the sdllibrary implementation.
                if(mInterface == null){
                    mInterface = new com.samsung.android.app.watchmanager.plugin.sdllibrary.sim.MultiSimManager();
                }
            }
        }
        return mInterface;
    }
    
    private static boolean isOverLollipopDevice() {
        // The comparison is inclusive, so SDK 21 counts as over Lollipop and SDK 20 does not.
        boolean isOverLollipopDevice = Build.VERSION.SDK_INT >= SDK_L;
        Log.d(TAG, "isOverLollipopDevice: " + isOverLollipopDevice);
        return isOverLollipopDevice;
    }
}
