/*
 * Keeps a single instance that records the version string reported by the connected consumer. The
 * version is cached in a static field and persisted in private SharedPreferences. Preferences open
 * only once the user has unlocked the device, so every public call retries initialisation until
 * then. Until that happens, versions live only in memory. Reads fall back from the cache, to the
 * stored preference, to "0.0".
 */
package com.samsung.accessory.goproviders.sacontact.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;

public class SAContactVersionFeatureManager {

    private static String TAG = "SAContactVersionFeatureManager";

    /**
     * This stays false while the user is locked. Each accessor therefore calls initializing()
     * again until the preferences can be opened.
     */
    private static boolean sIsInitialized = false;
    private static SAContactVersionFeatureManager sInstance = null;

    private static String UNKNOWN_VERSION = "0.0";
    private static String PROVIDER_VERSION = "1.33";

    private static String versionFromConsumer = null;

    private SharedPreferences mPrefs;
    private Context mContext;

    /**
     * The method is synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized SAContactVersionFeatureManager getInstance() {
        if (null == sInstance) {
            sInstance = new SAContactVersionFeatureManager();
        }
        return sInstance;
    }
    private SAContactVersionFeatureManager() {

    }

    public void initializing(){
        SAContactB1SecLog.d(TAG, "initializing()");
        mContext = HMApplication.getAppContext().getApplicationContext();

        // Before unlock, mPrefs stays null, so stored versions are neither read nor written.
        if (FileEncryptionUtils.isUserUnlocked(mContext)) {
            mPrefs = mContext.getSharedPreferences("contact_version_preference", Context.MODE_PRIVATE);
            sIsInitialized = true;
        }
    }

    public String getProviderVersion(){
        return PROVIDER_VERSION;
    }

    public void resetVersionPreference() {
        if (!sIsInitialized) {
            initializing();
        }
        versionFromConsumer = null;
        if (mPrefs != null)	{
            SharedPreferences.Editor sharedEditor = mPrefs.edit();
            // This stores "" rather than removing the key. getConsumerVersion treats an empty
            // value as unknown.
            sharedEditor.putString("consumer_version", "");
            sharedEditor.apply();
        }
    }

    private String getConsumerVersion(){
        if(!sIsInitialized){
            initializing();
        }

        // Example: the cache is empty and the preference holds "1.30", so "1.30" is cached and
        // returned. If the preference is missing or "", the method returns "0.0" and caches
        // nothing.
        if(TextUtils.isEmpty(versionFromConsumer)){
            if(mPrefs != null){
                versionFromConsumer = mPrefs.getString("consumer_version", null);
            }
            if(TextUtils.isEmpty(versionFromConsumer)){
                return UNKNOWN_VERSION;
            }
        }
        SAContactB1SecLog.d(TAG, "getConsumerVersion = " + versionFromConsumer);
        return versionFromConsumer;
    }

    public void setConsumerVersion(String version){
        SAContactB1SecLog.i(TAG,"setConsumerVersion : " + version);

        if(!sIsInitialized){
            initializing();
        }

        versionFromConsumer = version;

        if (mPrefs != null)	{
            SharedPreferences.Editor spe = mPrefs.edit();
            spe.putString("consumer_version", version);
            spe.apply();
        }
    }

    public void setConsumerFeature(String feature){
        SAContactB1SecLog.d(TAG, "setConsumerFeature : " + feature);
    }

    public boolean isIndicateNeededForOOBESync(){
        boolean ret = false;
        String consumerVersion = getConsumerVersion();

        // The comparison is decimal, not per segment. "1.30" parses to 1.3, which is at least
        // 1.27, so the result is true. "0.0" gives false. A non-numeric string throws
        // NumberFormatException.
        if(Double.parseDouble(consumerVersion) >= 1.27){
            ret = true;
        }else{
            ret = false;
        }

        return ret;
    }

}
