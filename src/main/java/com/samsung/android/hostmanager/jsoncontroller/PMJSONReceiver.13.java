package com.samsung.android.hostmanager.jsoncontroller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.text.TextUtils;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.message.Msg;
import com.samsung.android.hostmanager.message.MsgUtil;
import com.samsung.android.hostmanager.message.modules.PMMessage;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.pm.model.CompanionApplication;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMJSONReceiver extends JSONReceiver2 {
    private static final String TAG;
    private static boolean mSkipDeepLink;

    static {
        mSkipDeepLink = false;
        TAG = PMJSONReceiver.class.getSimpleName();
    }

    private JSONArray privilegeReturnArray = null;

    /**
     * Cancels a pending companion install for hPackageName. The "dummy_apk_installed" prefs map
     * each hPackageName to a bPackageName and keep the pending bPackageNames in the "packageName"
     * set. Nothing changes unless that set is non-empty and holds the mapped name.
     */
    public void cancelFileonSending(int transferID, String hPackageName) {
        Log.d(TAG, "cancelFileonSending(" + transferID + "," + hPackageName + ")");
        String connectedDeviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        Context c = HMApplication.getAppContext();
        String modelName = PrefUtils.getPreferenceWithFilename(c, connectedDeviceID, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        Set<String> set_update;
        SharedPreferences prefs_installed = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("dummy_apk_installed", 0);
        Set<String> set_origin = prefs_installed.getStringSet("packageName", new HashSet<String>());
        // The set returned by getStringSet must not be modified in place, so edits go to this
        // copy, which is written back at the end.
        set_update = new HashSet<String>();
        for (String name : set_origin) {
            Log.d(TAG, "name: " + name + " in [set_origin] update to [set_update]");
            set_update.add(name);
        }
        int count = set_update.size();
        Log.d(TAG, "cancelFileonSending(), dummy count = " + count);

        if (count>0) {
            // "empty" is the miss value. It is never in the set, so an unknown hPackageName lands
            // in the invalid-request branch.
            String bPackageName = prefs_installed.getString(hPackageName, "empty");
            if (set_origin.contains(bPackageName)) {
                boolean isWGTOnlyInstalled;
                SharedPreferences.Editor ed_installed = prefs_installed.edit();
                // WGT-only records are kept per model, e.g. model name M reads the file
                // "M_bnr_installed_wgt_only_app".
                SharedPreferences prefs_wgtOnlyInfo = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_" + "bnr_installed_wgt_only_app", 0);

                //To Cancel WGT installation
                String appId = prefs_wgtOnlyInfo.getString(bPackageName + "_appId", "empty");
                // Any stored appId, i.e. anything other than the "empty" default, marks a WGT-only
                // install.
                if (!appId.equals("empty")) {
                    isWGTOnlyInstalled = true;
                } else {
                    isWGTOnlyInstalled = false;
                }
                if (isWGTOnlyInstalled) {
                    Log.d(TAG, "cancelFileonSending(), wgtInApk installation case");
                    SharedPreferences.Editor ed_wgtOnlyInfo = prefs_wgtOnlyInfo.edit();
                    boolean isNewWgtOnly = prefs_wgtOnlyInfo.getBoolean(bPackageName + "_isNew", false);
                    // A first install is dropped entirely. An update keeps the installed record,
                    // drops only the pending update version, and restores the preload type saved
                    // before the update (-1 if none was saved).
                    if (isNewWgtOnly) {
                        ed_wgtOnlyInfo.remove(bPackageName + "_appId");
                        ed_wgtOnlyInfo.remove(bPackageName + "_appVersion");
                        ed_wgtOnlyInfo.remove(bPackageName + "_appVersionName");
                        ed_wgtOnlyInfo.remove(bPackageName + "_isNew");
                        ed_wgtOnlyInfo.remove(bPackageName + "_installedAppName");
                        ed_wgtOnlyInfo.remove(bPackageName + "_preload");
                    } else {
                        ed_wgtOnlyInfo.remove(bPackageName + "_appUpdateVersion");
                        ed_wgtOnlyInfo.remove(bPackageName + "_appUpdateVersionName");
                        int previousType = prefs_wgtOnlyInfo.getInt(bPackageName + "_previous_preload", -1);
                        ed_wgtOnlyInfo.putInt(bPackageName + "_preload", previousType);
                        ed_wgtOnlyInfo.remove(bPackageName + "_previous_preload");
                    }
                    ed_wgtOnlyInfo.apply();
                } else {
                    Log.d(TAG, "cancelFileonSending(), Other than wgtOnly installation case");
                }
                // The mapping key, the pending name and all of its per-package keys go in one
                // apply, so the set and the keys change together.
                set_update.remove(bPackageName);
                ed_installed.putStringSet("packageName", set_update);
                ed_installed.remove(hPackageName);
                ed_installed.remove(bPackageName);
                ed_installed.remove(bPackageName+"_from");
                ed_installed.remove(bPackageName+"filepath");
                ed_installed.remove(bPackageName+"_isNew");
                ed_installed.remove(bPackageName+"_master_app_name");
                ed_installed.remove(bPackageName+"_master_app_packagename");
                ed_installed.remove(bPackageName+"+_master_app_deeplink");
                ed_installed.apply();
            } else {
                Log.d(TAG, "cancelFileonSending(), Invalid request to cancel install.");
            }
        }
    }

    /**
     * Answers a wearable's store deeplink request with exactly one MGR_MASTER_APP_DEEPLINK_RES,
     * "true" or "false". mSkipDeepLink is cleared at the end, so a skip covers a single request
     * only.
     */
    private void handleDeepLinkAppRequest(JSONObject json_in, String deviceID) {
        Log.d(TAG, "handleDeepLinkAppRequest()");
        boolean skipDeepLink = false;
        Msg msg = PMMessage.MGR_MASTER_APP_DEEPLINK_REQ;
        boolean mVersionSync = ((Boolean) JSONUtil.fromJSON(json_in, "version_sync"));
        int sendResult = 0;
        String mPackageName = ((String) JSONUtil.fromJSON(json_in, "packageName"));
        String tizenAppName =  ((String) JSONUtil.fromJSON(json_in, "tizenapp_name"));
        Log.d(TAG, "handleDeepLinkAppRequest tizenAppName:" + tizenAppName);
        Log.d(TAG, "handleDeepLinkAppRequest skipDeepLink:" + skipDeepLink);

        if(mSkipDeepLink) {
            Log.d(TAG, "Auto Update case... Skipping the deeplink execution");
            sendResult = 1;
        }
        else if(!mVersionSync && CommonUtils.isInstalledApplication(HMApplication.getAppContext(), mPackageName)) {
            if(!mVersionSync) {
                if (mPackageName != null) {
                    IPackageManager pm = getPMInstance(deviceID);
                    if(pm != null) {
                        Log.d(TAG, "handleDeepLinkAppRequest: calling doVersionSync");
                        pm.doVersionSync(CommonUtils.getCompanionAppInfo(HMApplication.getAppContext(), mPackageName, "installed"));
                    }
                    else {
                        Log.d(TAG, "handleDeepLinkAppRequest: GearPM is null");
                    }
                }
                sendResult = 1;
            }
        }
        else {
            String finalURL = null;
            boolean is3rdURLDeeplink = false;
            String mThirdPartySpecificPackageName = null;
            try {
                // The third-party store package is optional. When the key is missing the value
                // stays null and is still put in the intent.
                mThirdPartySpecificPackageName = (String) JSONUtil.fromJSON(json_in, "3rd_store_packagename");
            } catch (Exception e) {
                Log.d(TAG, "handleDeepLinkAppRequest : 3rd_store_packagename is not present");
            }
            Log.d(TAG, "handleDeepLinkAppRequest: mThirdPartySpecificPackageName = " + mThirdPartySpecificPackageName);

            JSONArray urlsArray = null;
            try {
                urlsArray = (JSONArray) JSONUtil.fromJSON(json_in, "urls");
            } catch (Exception e) {
                Log.d(TAG, "handleDeepLinkAppRequest : urlsArray is not present");
            }
            // The one-element array lets the URL helpers report back whether the chosen link came
            // from the third-party field.
            boolean[] is3rdURLDeeplinkLocal = new boolean[1];
            is3rdURLDeeplinkLocal[0] = is3rdURLDeeplink;
            // A "urls" array takes precedence over the flat deeplink fields.
            if (urlsArray != null) {
                finalURL = getUrlByDeeplinkOrder(urlsArray, is3rdURLDeeplinkLocal);
            } else {
               finalURL = getUrlByConventionalMethod(json_in, is3rdURLDeeplinkLocal);
            }
            is3rdURLDeeplink = is3rdURLDeeplinkLocal[0];
            if(finalURL != null) {
                Log.d(TAG, "finalURL:" + finalURL);
                try {
                    Intent intent = new Intent("com.samsung.android.gearoplugin.ACTION_COMPANION_APP_INSTALL_NOTI");
                    intent.putExtra("finalURL",finalURL);
                    intent.putExtra("mThirdPartySpecificPackageName",mThirdPartySpecificPackageName);
                    intent.putExtra("installedAppName",tizenAppName);
                    intent.putExtra("is3rdURLDeeplink",is3rdURLDeeplink);
                    registerWakeUpReceiver();
                    CommonUtils.wakeUpScreen(HMApplication.getAppContext());
                    BroadcastHelper.sendBroadcast(HMApplication.getAppContext(),intent);
                    // Success means only that the broadcast was sent, not that a store opened. An
                    // exception here leaves sendResult at 0, so "false" is sent.
                    sendResult = 1;
                    Log.d(TAG, "Attempted to open available deeplink store");
                } catch (Exception e) {
                   Log.d(TAG, "Could not launch the respective store" + e);
                }
            } else {
               Log.d(TAG, "finalURL is null+");
            }
        }
        if (sendResult == 1) {
            JSONSender.getInstance().sendNotSecureMessage(MsgUtil.toJSON(PMMessage.MGR_MASTER_APP_DEEPLINK_RES, deviceID, "true").toString());
        } else {
            JSONSender.getInstance().sendNotSecureMessage(MsgUtil.toJSON(PMMessage.MGR_MASTER_APP_DEEPLINK_RES, deviceID, "false").toString());
        }
        mSkipDeepLink = false;
    }


    /**
     * Picks one store URL from a list of deeplink objects. Samsung Apps (only on a Samsung device
     * with that store installed) is preferred, then Play Store (only if installed), then the
     * third-party URL. A store URL whose store is absent is reset to null, so a later entry can
     * still supply one.
     */
    String getUrlByDeeplinkOrder(JSONArray urlsArray, boolean[] is3rdURLDeeplink) {
        JSONObject deepLink = null;
        String samsungAppsUrl = null;
        String playStoreUrl = null;
        String url_3rd = null;

        for (int i = 0; i < urlsArray.length(); i++) {
            try {
                deepLink = urlsArray.getJSONObject(i);
                Log.d(TAG, "i :"+i+", deepLink :" +deepLink.toString());
            } catch (JSONException e) {
                Log.d(TAG, "handleDeepLinkAppRequest : deeplinkObj not found");
            }

            if (deepLink != null) {
                if (samsungAppsUrl == null) {
                    try {
                        samsungAppsUrl = deepLink.getString("master_app_samsungapps_deeplink");
                    } catch (JSONException e) {
                        samsungAppsUrl = null;
                    }
                    if (samsungAppsUrl != null && !TextUtils.isEmpty(samsungAppsUrl) && CommonUtils.isSamsungDevice()) {
                        if (CommonUtils.isInstalledApplication(HMApplication.getAppContext(), "com.sec.android.app.samsungapps"))
                            continue;
                        else {
                            samsungAppsUrl = null;
                        }
                    } else {
                        samsungAppsUrl = null;
                    }
                }
                if (playStoreUrl == null) {
                    try {
                        playStoreUrl = deepLink.getString("master_app_playstore_deeplink");
                    } catch (JSONException e) {
                        playStoreUrl = null;
                    }
                    if (playStoreUrl != null && !TextUtils.isEmpty(playStoreUrl)) {
                        if (CommonUtils.isInstalledApplication(HMApplication.getAppContext(), "com.android.vending"))
                            continue;
                        else {
                            playStoreUrl = null;
                        }
                    } else {
                        playStoreUrl = null;
                    }
                }
                if (url_3rd == null) {
                    try {
                        url_3rd = deepLink.getString("master_app_3rd_url_deeplink");
                        is3rdURLDeeplink[0] = true;
                    } catch (JSONException e) {
                        url_3rd = null;
                    }
                }
            }
        }
        Log.d(TAG, "samsungAppsUrl :" + samsungAppsUrl);
        Log.d(TAG, "playStoreUrl :" + playStoreUrl);
        Log.d(TAG, "url_3rd :" + url_3rd);
        // Fallback order, e.g. Samsung null, Play "p", third-party "t" gives "p". Samsung and Play
        // both null gives "t". All null returns null, and the caller then replies "false".
        if (samsungAppsUrl == null) {
            if (playStoreUrl != null) {
                samsungAppsUrl = playStoreUrl;
            } else {
                samsungAppsUrl = url_3rd;
            }
        }
       return samsungAppsUrl;
    }

    /**
     * Same priority as the ordered list, read from the flat fields. An empty string means that
     * store has no link. If all three are empty, null is returned and the flag stays untouched.
     */
    private String getUrlByConventionalMethod(JSONObject json_in, boolean[] is3rdURLDeeplink) {
        String finalURL = null;
        Msg msg = PMMessage.MGR_MASTER_APP_DEEPLINK_REQ;
        String mSamsunAppDeepLink = ((String) JSONUtil.fromJSON(json_in, "samsungapps_deeplink"));
        String mPlaystoreDeepLink = ((String) JSONUtil.fromJSON(json_in, "playstore_deeplink"));
        String mThirdPartyDeepLink = ((String) JSONUtil.fromJSON(json_in, "3rd_url_deeplink"));

        Log.d(TAG, "handleDeepLinkAppRequest() Response from WMS : mSamsunAppDeepLink = " + mSamsunAppDeepLink +
                ", mPlaystoreDeepLink = " + mPlaystoreDeepLink + ", mThirdPartyDeepLink = " + mThirdPartyDeepLink);
        if ((CommonUtils.isSamsungDevice() && !mSamsunAppDeepLink.isEmpty() &&
                CommonUtils.isInstalledApplication(HMApplication.getAppContext(), "com.sec.android.app.samsungapps"))) {
            finalURL = mSamsunAppDeepLink;
        } else if (!mPlaystoreDeepLink.isEmpty() &&
                CommonUtils.isInstalledApplication(HMApplication.getAppContext(), "com.android.vending")) {
            finalURL = mPlaystoreDeepLink;
        } else if (!mThirdPartyDeepLink.isEmpty()) {
            finalURL = mThirdPartyDeepLink;
            is3rdURLDeeplink[0] = true;
        }
        return finalURL;
    }

    /**
     * Sends one companion app's info to the wearable. Nothing is sent when app is null or no
     * package manager exists for the device.
     */
    public void sendCompanionAppInfoToWearable(String deviceId, CompanionApplication app) {
        Log.d(TAG, "sendCompanionAppInfoToWearable");
        if(app != null) {
            String minVersion = app.getMinVersion();
            // A missing or "none" minimum version is sent as "0.0.1", so the wearable always
            // receives a version string.
            if(minVersion == null || "none".equals(minVersion)) {
                minVersion="0.0.1";
            }
            IPackageManager pm = getPMInstance(deviceId);
            if(pm != null) {
                JSONObject sndMsg = null;
                // Wearables that support the sync-all feature get the REQ_ALL form tagged
                // "update". Others get the older single-app request, which has no tag.
                if(StatusUtils.isSupportFeatureWearable(deviceId, "support.companionapplist.syncall")) {
                    sndMsg = MsgUtil.toJSON(PMMessage.MGR_GEAR_PACKAGE_UPDATE_REQ_ALL, deviceId,
                            "update",
                            app.getAppName(),
                            app.getHPackageName(),
                            app.getAppVersion(),
                            minVersion,
                            app.getStatus(),
                            app.getIsPreloaded());
                }
                else {
                    sndMsg = MsgUtil.toJSON(PMMessage.MGR_GEAR_PACKAGE_UPDATE_REQ,deviceId,
                            app.getAppName(),
                            app.getHPackageName(),
                            app.getAppVersion(),
                            minVersion,
                            app.getStatus(),
                            app.getIsPreloaded());
                }

                JSONSender.getInstance().sendNotSecureMessage(sndMsg.toString());
            }
        }
    }

    /**
     * Sends the whole companion list as parallel arrays, where index i in every array is the same
     * app. An empty list sends empty arrays; a null list sends nothing.
     */
    public void sendCompanionAppInfoToWearable(String deviceId, ArrayList<CompanionApplication> apps) {
        Log.d(TAG, "sendCompanionAppInfoToWearable");
        if(apps != null) {
            String[] appName = new String[apps.size()];
            String[] hpackageName = new String[apps.size()];
            String[] versionName = new String[apps.size()];
            String[] minVersion = new String[apps.size()];
            String[] appStatus = new String[apps.size()];
            String[] appPreload = new String[apps.size()];

            for(int i = 0 ; i < apps.size() ; i++) {
                appName[i] = apps.get(i).getAppName();
                hpackageName[i] = apps.get(i).getHPackageName();
                versionName[i] = apps.get(i).getAppVersion();
                minVersion[i] = apps.get(i).getMinVersion();
                if(minVersion[i] == null || "none".equals(minVersion[i])) {
                    minVersion[i]="0.0.1";
                }
                appStatus[i] = apps.get(i).getStatus();
                // Preload is sent as text, so every array has the same element type.
                appPreload[i] = String.valueOf(apps.get(i).getIsPreloaded());
            }
            JSONObject sndMsg = MsgUtil.toJSON(PMMessage.MGR_GEAR_PACKAGE_UPDATE_REQ_ALL,deviceId,
                    "sync",
                    JSONUtil.getJSONArray(appName),
                    JSONUtil.getJSONArray(hpackageName),
                    JSONUtil.getJSONArray(versionName),
                    JSONUtil.getJSONArray(minVersion),
                    JSONUtil.getJSONArray(appStatus),
                    JSONUtil.getJSONArray(appPreload));
            JSONSender.getInstance().sendNotSecureMessage(sndMsg.toString());
        }
    }

    /**
     * Translates the wearable's privilege list into one "id||group||label" string per entry, in
     * input order. The result is left in privilegeReturnArray, which is cleared first so a failed
     * run leaves it null. Returns true only on success.
     */
    private boolean handleGearStorePrivilegeReq(JSONObject json_in){
       Log.d(TAG,"handleGearStorePrivilegeReq() : Start Translate Preivilege");
       Msg msg = PMMessage.MGR_GEARSTORE_PRIVILEGE_STRING_REQ;
       privilegeReturnArray = null;
       JSONArray privilegeArray  = ((JSONArray) JSONUtil.fromJSON(json_in, "param_privilege_list"));
       String[] resultArray = new String[privilegeArray.length()];
       try {
           for(int i = 0; i < privilegeArray.length(); i++) {
               String permitionStr = privilegeArray.getString(i);
               Log.d(TAG,"handleGearStorePrivilegeReq : STr : " + permitionStr);
               resultArray[i] =getPermissionInfo(getPermissionName(permitionStr));
           }
           privilegeReturnArray = JSONUtil.getJSONArray(resultArray);
           return true;
       } catch (JSONException e) {
           Log.d(TAG,"handleGearStorePrivilegeReq : Error Occured when translate");
           Log.d(TAG,"handleGearStorePrivilegeReq : "+ e);
       }
       return false;
    }
    /**
     * A bare name gets the Android prefix, e.g. "CAMERA" becomes "android.permission.CAMERA". Any
     * name containing a dot is used as is.
     */
    private String getPermissionName(String obj) {
        Log.d(TAG,"handleGearStorePrivilegeReq : Permission name :  "+obj);
        StringBuilder str = new StringBuilder();
        str.delete(0,str.length());
        if(obj.contains("android.permission") || obj.contains(".")) {
            str.append(obj);
        } else {
            str.append("android.permission.");
            str.append(obj);
        }
        Log.d(TAG,"handleGearStorePrivilegeReq : Permission name :  "+str.toString());
        return str.toString();
    }

    /**
     * Returns "id||groupTitle||label" when the permission and its group both resolve, e.g.
     * "android.permission.CAMERA||<group title>||<label>". Otherwise it returns the bare id, so
     * callers always get a non-empty entry starting with the id.
     */
    public String getPermissionInfo(String permissionID) {
        StringBuilder permissionReturn = new StringBuilder();
        Context cContext = HMApplication.getAppContext();

        Log.d(TAG,"handleGearStorePrivilegeReq :" + permissionID);
        try {
            PermissionInfo permisionInfo = cContext.getPackageManager().getPermissionInfo(permissionID, 0);
            permissionReturn.append(permissionID);
            if(permisionInfo != null) {
                String label = permisionInfo.loadLabel(cContext.getPackageManager()).toString();
                String groupID = permisionInfo.group;
                PermissionGroupInfo permissionGroupInfo = cContext.getPackageManager().getPermissionGroupInfo(groupID, 0);
                String groupTitle = permissionGroupInfo.loadLabel(cContext.getPackageManager()).toString();
                // The separators are added only when both labels exist, so the result has either
                // one field or three.
                if(label != null && groupTitle != null) {
                    permissionReturn.append("||").append(groupTitle).append("||").append(label);
                }
                Log.d(TAG,"handleGearStorePrivilegeReq : Premission Return : " + permissionReturn.toString());
                return permissionReturn.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG,"handleGearStorePrivilegeReq :" + permissionID + " : NameNotfound :  " + e);
            return permissionID;
        } catch (java.lang.Exception e) {
            Log.d(TAG,"handleGearStorePrivilegeReq :" + permissionID + ": exception :  " + e);
            e.printStackTrace();
            return permissionID;
        } catch (java.lang.Error e) {
            Log.d(TAG,"handleGearStorePrivilegeReq :" + permissionID + ": error :  " + e);
            e.printStackTrace();
            return permissionID;
        }
        Log.d(TAG,"handleGearStorePrivilegeReq :  Premission Return : :  " + permissionReturn.toString());
        return permissionReturn.toString();
    }
}
