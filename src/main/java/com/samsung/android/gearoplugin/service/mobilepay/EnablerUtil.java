/*
 * Work behind the pay enabling bindings: a caller check by signature, a report of whether the
 * companion app is installed, a version check per app id and an update that starts downloads.
 * Caller checks share one cached verdict, kept for the last calling uid until
 * resetSignatureMatchedStatus clears it. The version check and the update both turn id strings
 * into AppType values, ask AppStoreVersionManager for the latest versions and answer the listener
 * from its callback; every listener call is wrapped so that a RemoteException is logged, not
 * thrown.
 */
package com.samsung.android.gearoplugin.service.mobilepay;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;
import android.os.RemoteException;

import com.samsung.android.gearoplugin.service.IBundleResultListener;
import com.samsung.android.gearoplugin.service.IResultListener;
import com.samsung.android.gearoplugin.service.Log;
import com.samsung.android.gearoplugin.service.galaxyapps.AppStoreVersionManager;
import com.samsung.android.gearoplugin.service.galaxyapps.AppType;
import com.samsung.android.gearoplugin.service.galaxyapps.DownloadAndInstallServiceHelper;

/**
 * The pay enabling work behind PayEnablingService and GearPayEnablerService. Only callers signed
 * with this app's certificate (or this app itself) may use it; the answer for a binding is kept
 * until resetSignatureMatchedStatus. App states come from the app store (not installed / no
 * update where the store cannot answer).
 */
public class EnablerUtil {
    private static final String TAG = "EnablerUtil";
    public static final String KEY_RESULT = "result";
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAIL = -1;
    /**
     * null means no cached verdict; otherwise it is the verdict for sSignatureUid.
     */
    private static Boolean sSignatureMatched = null;
    private static int sSignatureUid;
    private static EnablerUtil sInstance;

    private EnablerUtil() {
    }

    /**
     * The context is not read; every call shares the one instance, created on first use under the
     * class lock.
     */
    public static synchronized EnablerUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EnablerUtil();
        }
        return sInstance;
    }

    public static synchronized void resetSignatureMatchedStatus() {
        sSignatureMatched = null;
    }

    /** Whether the calling app is this app or signed with the same certificate. */
    public static synchronized boolean validateCallerSignature(Context context) {
        int uid = Binder.getCallingUid();
        // The cached verdict is reused only for the same uid as last time; a call from another uid
        // replaces it, so two callers taking turns are each checked again.
        if (sSignatureMatched == null || sSignatureUid != uid) {
            sSignatureUid = uid;
            if (uid == Process.myUid()) {
                sSignatureMatched = true;
            } else {
                PackageManager pm = context.getPackageManager();
                // SIGNATURE_MATCH only when both uids' packages carry the same signing
                // certificates; any other answer, including an unknown uid, counts as no match.
                sSignatureMatched = pm.checkSignatures(Process.myUid(), uid) == PackageManager.SIGNATURE_MATCH;
            }
            Log.d(TAG, "validateCallerSignature() uid " + uid + " matched " + sSignatureMatched);
        }
        return sSignatureMatched;
    }

    private static AppType[] toAppTypes(String[] appIds) {
        if (appIds == null) {
            return new AppType[0];
        }
        java.util.ArrayList<AppType> types = new java.util.ArrayList<AppType>();
        for (String id : appIds) {
            try {
                // Ids must spell an AppType constant exactly, e.g. "TPK"; "tpk" or an unknown id
                // is logged and skipped, so {"CA", "x"} becomes [CA].
                types.add(AppType.valueOf(id));
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "unknown app " + id);
            }
        }
        return types.toArray(new AppType[0]);
    }

    /** Tells the listener whether the phone holds the pay companion app (installed true/false). */
    public void checkEnablerService(Context context, IBundleResultListener listener) {
        Bundle result = new Bundle();
        boolean installed = AppStoreVersionManager.getInstance().isInstalled(AppType.CA);
        // The result code is RESULT_OK whatever the state; only the installed flag varies.
        result.putInt(KEY_RESULT, RESULT_OK);
        result.putBoolean("installed", installed);
        send(listener, result);
    }

    /** Tells the listener, per app id, whether the app store has a newer version. */
    public void checkAppsVersion(String[] appIds, final IBundleResultListener listener) {
        AppType[] types = toAppTypes(appIds);
        // With no known id the store is not asked and the listener gets RESULT_FAIL at once.
        if (types.length == 0) {
            Bundle result = new Bundle();
            result.putInt(KEY_RESULT, RESULT_FAIL);
            send(listener, result);
            return;
        }
        AppStoreVersionManager.getInstance().getLatestVersion(types, new AppStoreVersionManager.ResultsListener() {
            @Override
            public void onDone(Boolean hasUpdate, AppStoreVersionManager.AppInfo[] infos) {
                Bundle result = new Bundle();
                // A null info array marks a failed lookup; otherwise each app's enum name maps to
                // whether it has an update, e.g. {CA: true, TPK: false}.
                result.putInt(KEY_RESULT, infos == null ? RESULT_FAIL : RESULT_OK);
                if (infos != null) {
                    for (AppStoreVersionManager.AppInfo info : infos) {
                        if (info != null) {
                            result.putBoolean(info.getAppType().toString(), info.hasUpdate());
                        }
                    }
                }
                send(listener, result);
            }
        });
    }

    /** Downloads and installs the apps that have an update; the listener gets RESULT_OK when any starts. */
    public void updateApps(final Context context, String[] appIds, final IResultListener listener) {
        AppType[] types = toAppTypes(appIds);
        AppStoreVersionManager.getInstance().getLatestVersion(types, new AppStoreVersionManager.ResultsListener() {
            @Override
            public void onDone(Boolean hasUpdate, AppStoreVersionManager.AppInfo[] infos) {
                int result = RESULT_FAIL;
                if (infos != null) {
                    for (AppStoreVersionManager.AppInfo info : infos) {
                        // Every app with an update gets its own download and install; result turns
                        // RESULT_OK once one has started and stays so, whatever the others do.
                        if (info != null && info.hasUpdate()) {
                            DownloadAndInstallServiceHelper.startDownload(context, info);
                            result = RESULT_OK;
                        }
                    }
                }
                try {
                    if (listener != null) {
                        listener.onResult(result);
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, "updateApps() " + e);
                }
            }
        });
    }

    private static void send(IBundleResultListener listener, Bundle result) {
        // The listener lives in the calling process; a RemoteException, e.g. when that process has
        // died, is logged and dropped.
        try {
            if (listener != null) {
                listener.onResult(result);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "send() " + e);
        }
    }
}
