/*
 * Keeps a map from package id to label for media apps whose sessions handle both media buttons and
 * transport controls. The map is mirrored into SharedPreferences obtained through the encryption
 * context, and the manager also tracks one target app. The constructor loads the stored list.
 * resetSAMediaAppsManager picks the target, then removes uninstalled apps and merges in the active
 * sessions. onActiveSessionsChanged merges only. Each merge hands the map to the listener. A
 * target change succeeds only for an installed package, and a failed one drops that id from the
 * list.
 */
package com.samsung.accessory.goproviders.samusic.mediasession;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SAMediaAppsManager implements SAMusicController.ActiveSessionsChangedListener {
    private static final String TAG = SAMediaAppsManager.class.getSimpleName();

    /**
     * Fallback target when no session is active.
     */
    private static final String SAMSUNG_MUSIC_APP_NAME = "com.sec.android.app.music";

    /**
     * Preference file name. PREF_ARG_APP_ID_LIST stores the set of ids, and each id is also a key
     * whose string value is that app's label.
     */
    private static final String PREF_APP_LIST = "pref_app_selector";
    private static final String PREF_ARG_APP_ID_LIST = "pref_arg_app_id_list";
    /**
     * Means no target, and is also the default label for a stored id that has none.
     */
    private static final String EMPTY_APP_ID = "";

    private Context mContext;

    private PackageManager mPackageManager;

    private SharedPreferences mPreferences;

    /**
     * A concurrent map lets verifyAllMediaAppsInstalled remove entries while it iterates without a
     * ConcurrentModificationException.
     */
    private Map<String, String> mAppListSet;
    /**
     * Version name of this host package, read once at construction.
     */
    private String mGearPlugInVersion;

    private OnMediaAppListChangedListener mOnMediaAppListChangedListener;

    public interface OnMediaAppListChangedListener {
        void onMediaAppListChanged(Map<String, String> appList);
    }

    private String mTargetAppId;
    private String mTargetAppName;

    /**
     * Preferences must be set before the stored list is loaded. The callback must not be null,
     * because buildMediaAppsInternal calls it without a check.
     */
    public SAMediaAppsManager(Context context, OnMediaAppListChangedListener callback) {
        Log.d(TAG, "SAMediaAppsManager()");

        mContext = context;

        mTargetAppId = "";
        mTargetAppName = "";

        mPreferences = FileEncryptionUtils.getEncryptionContext(mContext).getSharedPreferences(PREF_APP_LIST, Context.MODE_PRIVATE);
        mAppListSet = new ConcurrentHashMap<>();
        mPackageManager = mContext.getPackageManager();
        mGearPlugInVersion = retrieveGearPlugInVersion();
        mOnMediaAppListChangedListener = callback;

        retrieveAppListFromSharedPreference();
    }

    /**
     * The target is set before the list is rebuilt, so the dump and the listener already see the
     * new target.
     */
    public void resetSAMediaAppsManager(List<MediaController> activeControllers, MediaController activeController) {
        Log.d(TAG, "resetSAMediaAppsManager()");
        initTargetApp(activeController);

        getMediaAppList(activeControllers);
    }

    /**
     * A package lookup failure yields false and a printed stack trace.
     */
    public boolean isSamsungMediaAppInstalled() {
        boolean isInstalled = false;
        try {
            ApplicationInfo samsungMusicApp = mPackageManager.getApplicationInfo(SAMSUNG_MUSIC_APP_NAME, 0);
            if (samsungMusicApp != null) {
                isInstalled = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "isSamsungMediaAppInstalled(): " + isInstalled);
        return isInstalled;
    }

    /**
     * Prunes uninstalled apps first, so the merged list handed to the listener holds only
     * installed packages plus any added ones.
     */
    public void getMediaAppList(List<MediaController> activeControllers) {
        verifyAllMediaAppsInstalled();

        buildMediaAppsInternal(activeControllers);
    }

    public String getTargetApp() {
        return mTargetAppId;
    }

    public String getTargetAppName() {
        return mTargetAppName;
    }

    /**
     * Returns false, keeping the current target, when the id is empty or not installed.
     */
    public boolean changeTargetAppByAppId(String appId) {
        Log.d(TAG, "changeTargetAppByAppId(" + appId + ")");

        return setTargetApp(appId);
    }

    public boolean changeTargetAppByActiveController(MediaController activeController) {
        Log.d(TAG, "changeTargetAppByActiveController()");
        if (activeController == null) {
            return false;
        }

        return setTargetApp(activeController.getPackageName());
    }

    /**
     * On success, the label is loaded from the package manager instead of the stored list. On
     * failure, mTargetAppId and mTargetAppName keep their previous values, and an uninstalled id
     * is also dropped from the list and from preferences.
     */
    private boolean setTargetApp(String appId) {
        boolean isSuccess = false;

        if (TextUtils.isEmpty(appId)) {
            Log.e(TAG, "setTargetApp(): appId is empty.");
        } else {
            ApplicationInfo targetApp = verifyMediaAppInstalled(appId);
            if (targetApp == null) {
                removeFromAppList(appId);

                Log.d(TAG, "setTargetApp(" + appId + "): Removed in list");
            } else {
                mTargetAppName = targetApp.loadLabel(mPackageManager).toString();
                mTargetAppId = appId;
                isSuccess = true;
            }

            Log.d(TAG, "setTargetApp(" + appId + "): " + isSuccess);
        }

        return isSuccess;
    }

    /**
     * If the active controller's package is not installed, setTargetApp fails and the previous
     * target stays, which is empty on the first call.
     */
    private void initTargetApp(MediaController activeController) {
        // The currently active app takes priority as the target.
        if (activeController != null) {
            setTargetApp(activeController.getPackageName());
        } else {
            // Without an active app, fall back to the Samsung music app if installed.
            if (isSamsungMediaAppInstalled()) {
                setTargetApp(SAMSUNG_MUSIC_APP_NAME);
            } else {
                mTargetAppId = EMPTY_APP_ID;
                mTargetAppName = EMPTY_APP_ID;
            }
        }
    }

    public String getGearPlugInVersion() {
        return mGearPlugInVersion;
    }

    /**
     * Labels are read from keys equal to each stored id. The returned set is only iterated, never
     * modified.
     */
    private void retrieveAppListFromSharedPreference() {
        if (mPreferences != null) {
            Set<String> appIdList = mPreferences.getStringSet(PREF_ARG_APP_ID_LIST, Collections.<String>emptySet());
            for (String appId : appIdList) {
                mAppListSet.put(appId, mPreferences.getString(appId, EMPTY_APP_ID));
            }
        }
    }

    // Returns null if the app is not installed.
    private ApplicationInfo verifyMediaAppInstalled(String appId) {
        ApplicationInfo applicationInfo = null;

        try {
            applicationInfo = mPackageManager.getApplicationInfo(appId, 0);

            if (applicationInfo == null) {
                Log.d(TAG, "verifyMediaAppInstalled(" + appId + "): There is no application info.");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "verifyMediaAppInstalled(" + appId + "): Package name is not found.");
        }

        return applicationInfo;
    }

    /**
     * Entries are removed during iteration, which relies on the concurrent map.
     */
    private void verifyAllMediaAppsInstalled() {
        for (Map.Entry<String, String> appEntry : mAppListSet.entrySet()) {
            String appId = appEntry.getKey();
            ApplicationInfo applicationInfo = verifyMediaAppInstalled(appId);
            if (applicationInfo == null) {
                removeFromAppList(appId);
            }
        }
    }

    /**
     * An app is added only when both flags are set. For example, a session with only
     * FLAG_HANDLES_MEDIA_BUTTONS is skipped with a log. Ids already in the map are not looked up
     * again, so their stored labels stay. The listener is called even for a null or empty list,
     * and then receives the stored map unchanged.
     */
    private void buildMediaAppsInternal(List<MediaController> activeControllers) {
        if (activeControllers != null && !activeControllers.isEmpty()) {
            for (MediaController mediaController : activeControllers) {
                long mediaSessionFlags = mediaController.getFlags();
                // Each flag is tested by masking, so other bits in the flags do not matter.
                boolean hasFlagsHandleMediaKeys = (mediaSessionFlags & MediaSession.FLAG_HANDLES_MEDIA_BUTTONS) == MediaSession.FLAG_HANDLES_MEDIA_BUTTONS;
                boolean hasFlagsTransportControls = (mediaSessionFlags & MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS) == MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS;
                if (hasFlagsHandleMediaKeys && hasFlagsTransportControls) {
                    String packageName = mediaController.getPackageName();
                    if (!mAppListSet.containsKey(packageName)) {
                        try {
                            ApplicationInfo applicationInfo = mPackageManager.getApplicationInfo(packageName, 0);
                            addToAppList(packageName, applicationInfo.loadLabel(mPackageManager).toString());
                        } catch (PackageManager.NameNotFoundException e) {
                            Log.d(TAG, "buildMediaAppsInternal(): " + packageName + " can't be found : " + e);
                        }
                    }
                } else {
                    Log.d(TAG, "buildMediaAppsInternal(): There is no mediasession flags in '" + mediaController.getPackageName() + "'");
                }
            }
        } else {
            Log.d(TAG, "buildMediaAppsInternal(): There is no media controller at this time.");
        }

        dump("buildMediaAppsInternal(): ", mAppListSet);

        // The live map itself is passed, not a copy.
        mOnMediaAppListChangedListener.onMediaAppListChanged(mAppListSet);
    }

    private void addToAppList(String appId, String appName) {
        // put returns null only for a new id, so preferences are written only when an app is first
        // added. When mPreferences is null, short-circuiting skips the put as well, so the
        // in-memory map is not updated either.
        if (mPreferences != null && !TextUtils.isEmpty(appId) && (mAppListSet.put(appId, appName) == null)) {
            mPreferences.edit()
                    .putStringSet(PREF_ARG_APP_ID_LIST, mAppListSet.keySet())
                    .putString(appId, appName)
                    .apply();
        }
    }

    private void removeFromAppList(String appId) {
        if (mPreferences != null && !TextUtils.isEmpty(appId)) {
            // Preferences change only if the id was actually present. The whole remaining id set
            // is rewritten and the label key is deleted.
            if (mAppListSet.remove(appId) != null) {
                mPreferences.edit()
                        .putStringSet(PREF_ARG_APP_ID_LIST, mAppListSet.keySet())
                        .remove(appId)
                        .apply();
            }
        }
    }

    /**
     * Logs the target and the ids only, not the labels.
     */
    private void dump(String type, Map<String, String> dictionary) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(type)
                .append("Target: [")
                .append(mTargetAppId)
                .append("], All: {");
        for (Iterator<String> iterator = dictionary.keySet().iterator(); iterator.hasNext(); ) {
            stringBuilder.append(iterator.next());
            if (iterator.hasNext()) {
                stringBuilder.append(", ");
            }
        }
        stringBuilder.append("}");

        Log.d(TAG, stringBuilder.toString());
    }

    private String retrieveGearPlugInVersion() {
        // Stays empty if this package's own info cannot be found.
        String version = EMPTY_APP_ID;
        try {
            PackageInfo packageInfo = mPackageManager.getPackageInfo(mContext.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "retrieveGearPlugInVersion(): " + version);
        return version;
    }

    @Override
    public void onActiveSessionsChanged(MediaController oldActiveController, @Nullable List<MediaController> activeControllers) {
        Log.d(TAG, "onActiveSessionsChanged(2)");

        buildMediaAppsInternal(activeControllers);
    }
}
