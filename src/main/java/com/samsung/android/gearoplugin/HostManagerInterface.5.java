package com.samsung.android.gearoplugin;
import android.os.Handler;
import android.os.RemoteException;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the inherited binder mIUHostManager. Most methods follow one rule: if the binder is null
 * or throws RemoteException, the stack trace is printed and a fallback is returned instead of an
 * exception. The fallback is -1 for counts and indexes, null for strings, arrays and lists, false
 * for most booleans, and "" for some preference strings. Callers must check these values rather
 * than catch anything.
 */
public class HostManagerInterface extends BaseHostManagerInterface {
    private static final String TAG = HostManagerInterface.class.getSimpleName();
    private Handler mNotiTickerListener = null;
    private Handler mSOSContactsListListener = null;
    private Handler syncAppSuggestion = null;
    private Handler syncAppsyncCompletedInfoListener = null;
    private Handler syncGearAppsForYouInfoListener = null;
    private Handler syncGearWatchFaceInfoListener = null;

    /**
     * The -1 fallback keeps an unreachable service apart from a real count of 0.
     */
    public int getNumberOfContacts(String deviceID) {
        Log.d(TAG, "getNumberOfContacts() deviceID = " + deviceID);
        int res = -1;
        try {
            if (mIUHostManager != null) {
                res = mIUHostManager.getNumberOfGearContacts(deviceID);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return res;
    }

    public String getAppSettingString(String deviceID, String settingFileName) {
        Log.d(TAG, "getAppSettingString() settingFileName = " + settingFileName + ", deviceID = " + deviceID);
        String retVal = null;
        try {
            if (mIUHostManager != null) {
                retVal = mIUHostManager.getAppSettingString(deviceID, settingFileName);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * The binder method takes deviceID as its last argument, unlike this wrapper, where it comes
     * first. Keep that order when changing either signature.
     */
    public void pushResultFileToHM(String deviceID, String settingFileName, String data) {
        Log.d(TAG, "pushSettingFileToHM() settingFileName = " + settingFileName + ", data = " + data);
        try {
            if (mIUHostManager != null) {
                mIUHostManager.pushResultFileToHM(settingFileName, data, deviceID);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void unregisterPushService() {
        Log.d(TAG, "unregisterPushService()");
        try {
            if (mIUHostManager != null) {
                mIUHostManager.unregisterPushService();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void registerPushService(boolean pushAppInstallCheck) {
        Log.d(TAG, "registerPushService()");
        try {
            if (mIUHostManager != null) {
                mIUHostManager.registerPushService(pushAppInstallCheck);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null, not an empty array, when the binder is null or throws.
     */
    public String[] getHomeBGImageNames(String deviceID, String subPath) {
        Log.d(TAG, "(APP)HostmanagerInterface.java::getHomeBGImageNames()");
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.getHomeBGImageNames(deviceID, subPath);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The remote list is cast to ArrayList. Null is returned when the binder is null or throws.
     */
    public ArrayList<String> getTextinputNames(String deviceID, int type) {
        Log.d(TAG, "(APP)HostmanagerInterface.java::getTextinputNames()");
        try {
            if (mIUHostManager != null) {
                return (ArrayList) mIUHostManager.getTextinputNames(deviceID, type);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getTextinputString(String deviceID, String name, int type) {
        Log.d(TAG, "(APP)HostmanagerInterface.java::getTextinputNames()");
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.getTextinputString(deviceID, name, type);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;

    }

    public String getTextinputStringCheckedValue(String deviceID, String name, int type, int checkedValue) {
        Log.d(TAG, "(APP)HostmanagerInterface.java::getTextinputString()");
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.getTextinputStringCheckedValue(deviceID, name, type, checkedValue);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns -1 when the binder is null or throws, so it is never confused with a count of 0.
     */
    public int getTextupdateCount(String deviceID, int type) {
        Log.d(TAG, "(APP)HostmanagerInterface.java::getTextinputNames()");
        int returnValue = -1;
        try {
            if (mIUHostManager != null) {
                returnValue = mIUHostManager.getTextupdateCount(deviceID, type);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Returns -1 when unreachable, so a caller using the result as an index must check for it
     * first.
     */
    public int getTextinputCheckedIndex(String deviceID, int num, int type) {
        Log.d(TAG, "(APP)HostmanagerInterface.java::getTextinputNames()");
        int returnValue = -1;
        try {
            if (mIUHostManager != null) {
                returnValue = mIUHostManager.getTextinputCheckedIndex(deviceID, num, type);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    public String getTextinputBody(String deviceID, int num, int type) {
        Log.d(TAG, "(APP)HostmanagerInterface.java::getTextinputNames()");
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.getTextinputBody(deviceID, num, type);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void getTextinputDelete(String deviceID, int num, int type) {
        Log.d(TAG, "(APP)HostmanagerInterface.java::getTextinputNames()");
        try {
            if (mIUHostManager != null) {
                mIUHostManager.getTextinputDelete(deviceID, num, type);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void getTextinputUpdate(String deviceID, int num, String body, int type) {
        Log.d(TAG, "(APP)HostmanagerInterface.java::getTextinputNames()");
        try {
            if (mIUHostManager != null) {
                mIUHostManager.getTextinputUpdate(deviceID, num, body, type);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void sendMessageListToWMS(String deviceID, int type) {
        if (mIUHostManager != null)
            try {
                mIUHostManager.sendMessageListToWMS(deviceID);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    public String getHomeBGImagePath(String deviceID) {
        Log.d(TAG, "(APP)HostmanagerInterface.java::getHomeBGImagePath()");
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.getHomeBGImagePath(deviceID);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setAddGalleryImage(String deviceID, String clockName, String fileName, String imagePath) {
        Log.d(TAG, "(APP)HostmanagerInterface.java::setAddGalleryImage()");
        if (mIUHostManager != null) {
            try {
                mIUHostManager.setAddGalleryImage(deviceID, clockName, fileName, imagePath);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setDeleteGalleryImage(String deviceID, String clockName, List<String> data) {
        if (mIUHostManager != null) {
            try {
                mIUHostManager.setDeleteGalleryImage(deviceID, clockName, data);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * False covers a missing file, a null binder and a RemoteException alike.
     */
    public boolean isExistedFile(String deviceID, String filePath) {
        boolean result = false;
        if (mIUHostManager != null) {
            try {
                result = mIUHostManager.isExistedFile(deviceID, filePath);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Only stores the handler. A null argument clears the stored one.
     */
    public void setNotiTicker(Handler handler) {
        Log.d(TAG, "mNotiTickerListener");
        mNotiTickerListener = handler;
    }

    /**
     * Only stores the handler. A null argument clears the stored one.
     */
    public void setSOSContactsListener(Handler handler) {
        Log.d(TAG, "mSOSContactsListListener");
        mSOSContactsListListener = handler;
    }

    /**
     * If the binder is null, the call is logged at error level and dropped. Nothing is retried.
     */
    public void resumeConnect(String deviceId) {

        Log.d(TAG, "resumeConnect()::deviceId = " + deviceId);

        try {
            if (mIUHostManager != null) {
                mIUHostManager.resumeConnect(deviceId);
            } else {
                Log.e(TAG, "resumeConnect()::mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * False means either that the proxy is not connected or that the service could not be asked.
     */
    public boolean getConnectedCMProxyState() {
        boolean isProxyConnected = false;
        try {
            if (mIUHostManager != null) {
                isProxyConnected = mIUHostManager.getConnectedCMProxyState();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isProxyConnected;
    }

    /**
     * False is also the result when the binder is null or the call fails, so an unreachable
     * service reads as "not first connection".
     */
    public boolean getIsfirstConnection() {

        Log.d(TAG, "getIsfirstConnection()");
        boolean isFirstConnection = false;
        try {
            if (mIUHostManager != null) {
                isFirstConnection = mIUHostManager.getIsfirstConnection();
            } else {
                Log.d(TAG, "getIsfirstConnection mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getIsfirstConnection is " + isFirstConnection);

        return isFirstConnection;
    }

    public void setIsFirstConnection(boolean isFirstConnection) {
        Log.d(TAG, "setIsFirstConnection is " + isFirstConnection);
        try {
            if (mIUHostManager != null) {
                mIUHostManager.setIsFirstConnection(isFirstConnection);

            } else {
                Log.d(TAG, "setIsFirstConnection mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * False is also returned when the binder is null or throws.
     */
    public boolean getIsGearResetNeeded() {
        Log.d(TAG, "RESET::getIsGearResetNeeded()");
        boolean isResetNeeded = false;

        if (mIUHostManager != null) {
            try {
                isResetNeeded = mIUHostManager.getIsGearResetNeeded();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        Log.d(TAG, "RESET::getIsgearResetNeeded is " + isResetNeeded);
        return isResetNeeded;
    }

    public void setIsGearResetNeeded(boolean isResetNeeded) {
        Log.d(TAG, "RESET::setIsGearResetNeeded is " + isResetNeeded);
        try {
            if (mIUHostManager != null) {
                mIUHostManager.setIsGearResetNeeded(isResetNeeded);
            } else {
                Log.d(TAG, "setIsGearResetNeeded mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like sendJSONDataFromUHM, this relies on catching NullPointerException instead of checking
     * mIUHostManager. If a null check is added, keep the behaviour of returning without throwing.
     */
    public void initConnType() {
        Log.d(TAG, "initConnType()");
        try {
            mIUHostManager.initConnType();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null, not an empty array, when the binder is null or throws.
     */
    public String[] getAppsData(String deviceID) {
        Log.d(TAG, "getAppsData()");
        String[] retVal = null;
        try {
            if (mIUHostManager != null) {
                retVal = mIUHostManager.getAppsData(deviceID);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * A null binder has a side effect: init is called with the application context. This call
     * still returns "" and does not retry, so only later calls can see the value. A
     * RemoteException also returns "" but does not call init.
     */
    public String getPreferenceWithFilename(String deviceID, String prefFileName, String key) {
        if (mIUHostManager != null) {
            try {
                return mIUHostManager.getPreferenceWithFilename(deviceID, prefFileName, key);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "(UHM)HostManagerInterface::getPreferenceWithFilename() mIUHostManager is null - init() calling");
            init(HostManagerApplication.getAppContext());
        }
        return "";
    }

    /**
     * Same rule as getPreferenceWithFilename: a null binder calls init with the application
     * context and this call returns "". Callers cannot tell an empty stored string from an
     * unreachable service.
     */
    public String getPreferenceStringFromCe(String prefName, String key) {
        if (mIUHostManager != null) {
            try {
                return mIUHostManager.getPreferenceStringFromCe(prefName, key);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "(UHM)HostManagerInterface::getPreferenceStringFromCe() mIUHostManager is null - init() calling");
            init(HostManagerApplication.getAppContext());
        }
        return "";
    }

    /**
     * A null binder calls init with the application context and returns false. A stored false and
     * an unreachable service look the same to the caller.
     */
    public boolean getPreferenceBooleanFromCe(String prefName, String key) {

        if (mIUHostManager != null) {
            try {

                return mIUHostManager.getPreferenceBooleanFromCe(prefName, key);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "(UHM)HostManagerInterface::getPreferenceBooleanFromCe() mIUHostManager is null - init() calling");
            init(HostManagerApplication.getAppContext());
        }
        return false;
    }

    /**
     * Returns true only when the remote call returned without RemoteException. It returns false
     * when the binder is null, and unlike the getters it does not call init in that case.
     */
    public boolean setPreferenceStringToCe(String prefName, String key, String value) {
        if (mIUHostManager != null) {
            try {
                mIUHostManager.setPreferenceStringToCe(prefName, key, value);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns true only when the remote call completed without RemoteException. A null binder
     * returns false and does not trigger init.
     */
    public boolean setPreferenceBooleanToCe(String prefName, String key, boolean value) {
        if (mIUHostManager != null) {
            try {
                mIUHostManager.setPreferenceBooleanToCe(prefName, key, value);

                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean getHMPrefBoolean(String deviceID, String key, boolean defValue) {
        if (mIUHostManager != null) {
            try {
                return mIUHostManager.getHMPrefBoolean(deviceID, key, defValue);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public boolean getPreBooleanWithFilename(String deviceID, String prefFileName, String key) {
        if (mIUHostManager != null) {
            try {
                return mIUHostManager.getPreBooleanWithFilename(deviceID, prefFileName, key);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * There is no null check here: when mIUHostManager is null the call throws
     * NullPointerException, which is caught and only printed, so the JSON message is dropped
     * without any other signal. A RemoteException is handled the same way. The public name ends in
     * FromUHM, but the binder method called is sendJSONDataFromApp.
     */
    public void sendJSONDataFromUHM(String deviceID, int messageID, String data){
        Log.d(TAG, "(UHM)HostManagerInterface.java::sendJSONDataFromUHM() deviceID = " +deviceID + " messageID = " + messageID + " data = " + data);
        try {
            mIUHostManager.sendJSONDataFromApp(deviceID, messageID, data);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    /**
     * False is also returned when the binder is null or throws, so "not passed" and "service
     * unavailable" look the same. The null case is logged at error level.
     */
    public boolean getIsEulaPassed() {
        boolean result = false;
        try {
            if (mIUHostManager != null) {
                result = mIUHostManager.getIsEulaPassed();
            } else {
                Log.e(TAG, "getIsEulaPassed() : mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "(UHM)HostManagerInterface.java::getIsEulaPassed() return result = " + result);
        return result;
    }

    /**
     * If the binder is null, the EULA finish message is not sent and not queued. Only init is
     * called, so the caller must send it again after binding.
     */
    public void sendEULAFinishMessage(String deviceId) {
        Log.d(TAG, "(UHM)HostManagerInterface.java::sendEULAFinishMessage()... mIUHostManager = " + mIUHostManager);
        try {
            if (mIUHostManager != null) {
                Log.d(TAG, "(UHM)HostManagerInterface::sendEULAFinishMessage() body");
               mIUHostManager.sendEULAFinishMessage(deviceId);
            } else {
                Log.d(TAG, "(UHM)HostManagerInterface::sendEULAFinishMessage() body - init() calling");
                init(HostManagerApplication.getAppContext());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * If the binder is null, the request is only logged and dropped. No init is attempted.
     */
    public void requestToken(int requestCode, String deviceID) {
        if (mIUHostManager != null) {
            try {
                mIUHostManager.requestTokenWithReqCode(requestCode, deviceID);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        } else {
            Log.d(TAG, "requestToken()::mHostManager is null.");
        }
    }

    public void requestGearAsThingSettings(boolean value) {
        if (mIUHostManager != null) {
            try {
                mIUHostManager.requestGearAsThingSettings(value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "request3GConnectionSetting()::mHostManager is null.");
        }
    }
    public void requestTrackerSettings(boolean value) {
        if (mIUHostManager != null) {
            try {
                mIUHostManager.requestTrackerSettings(value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "request3GConnectionSetting()::mHostManager is null.");
        }
    }

    public void request3GConnectionSetting(boolean settingValue) {
        if (mIUHostManager != null) {
            try {
                mIUHostManager.request3GConnectionSettings(settingValue);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "request3GConnectionSetting()::mHostManager is null.");
        }
    }

    /**
     * False is also returned when the binder is null or throws.
     */
    public boolean getThreeGSettingValue(String deviceID) {
        boolean returnValue = false;
        if (mIUHostManager != null) {
            try {
                returnValue = mIUHostManager.getThreeGSettingValue(deviceID);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "getThreeGSettingValue()::mHostManager is null.");
        }

        return returnValue;
    }

    /**
     * Returns true once the remote call returns, and false for a null binder or RemoteException.
     * Unlike setPreference, this does not pass on a result from the service.
     */
    public boolean setPreferenceWithFilename(String deviceID, String prefFileName, String key, String value) {
        if (mIUHostManager != null) {
            try {
                mIUHostManager.setPreferenceWithFilename(deviceID, prefFileName, key, value);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns nothing, so a null binder or RemoteException cannot be detected by the caller.
     */
    public void setPreferenceBooleanWithFilename(String deviceID, String prefFileName, String key, boolean value) {
        if (mIUHostManager != null) {
            try {
                mIUHostManager.setPreferenceBooleanWithFilename(deviceID, prefFileName, key, value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Here the result comes from the service itself. False covers both a refusal by the service
     * and an unreachable binder.
     */
    public boolean setPreference(String deviceID, String prefFileName, String key, String value, String valueType) {
        if (mIUHostManager != null) {
            try {
                return mIUHostManager.setPreference(deviceID, prefFileName, key, value, valueType);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void requestAuthCode(String deviceID) {
        if (mIUHostManager != null) {
            try {
                mIUHostManager.requestAuthCode(deviceID);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This overload sends the request code and appID through requestAuthCodeWithReqCode. The
     * one-argument form sends only deviceID.
     */
    public void requestAuthCode(int requestCode, String deviceID, String appID) {
        if (mIUHostManager != null) {
            try {
                mIUHostManager.requestAuthCodeWithReqCode(requestCode, deviceID, appID);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null both when the binder is null or throws and when the service itself returns
     * null.
     */
    public String checkInstalledGearAppVersion(String packageName) {
        String versionName = null;
        try {
            if (mIUHostManager != null) {
                versionName = mIUHostManager.checkInstalledGearAppVersion(packageName);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns -1 when the binder is null or throws.
     */
    public int getinstalledAppType(String deviceID, String packageName) {
        int returnValue = -1;
        if (mIUHostManager != null) {
            try {
                returnValue = mIUHostManager.getinstalledAppType(deviceID, packageName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "getThreeGSettingValue()::mHostManager is null.");
        }

        return returnValue;
    }

    /**
     * Returns null when the binder is null or throws.
     */
    public String getSIMCarrier(String deviceID, String mcc, String mnc) {
        Log.d(TAG, "getSIMCarrier()");
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.getSIMCarrier(deviceID, mcc, mnc);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null, not an empty list, when the binder is null or throws, so callers must check
     * before iterating.
     */
    public List<String> getAllInstalledGearPackages(String deviceID) {
        Log.d(TAG, "getAllInstalledAppInfo()");
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.getAllInstalledGearPackages(deviceID);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The listener field is replaced even when the new handler is null, which clears any earlier
     * one. The remote sync is requested only for a non-null handler. When mIUHostManager is null,
     * nothing is stored and nothing is sent.
     */
    public void syncGearAppsForYouInfo(Handler gearAppForYouListener) {
        Log.d(TAG, " syncGearAppsForYouInfo ");
        try {
            if (mIUHostManager != null) {
                syncGearAppsForYouInfoListener = gearAppForYouListener;
                if (syncGearAppsForYouInfoListener != null)
                    mIUHostManager.syncGearAppsForYouInfo();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The handler is stored in syncAppSuggestion, not in a field named after this method. A null
     * handler clears the stored one and skips the remote call. Nothing is stored when the binder
     * is null.
     */
    public void syncAppInstallInfo(Handler gearSyncListener) {
        Log.d(TAG, " syncAppInstallInfo ");
        try {
            if (mIUHostManager != null) {
                syncAppSuggestion = gearSyncListener;
                if (syncAppSuggestion != null)
                    mIUHostManager.syncAppInstallInfo();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void syncGearWatchFaceInfo(Handler gearWatchFaceListener) {
        Log.d(TAG, " syncGearWatchFaceInfo ");
        try {
            if (mIUHostManager != null) {
                syncGearWatchFaceInfoListener = gearWatchFaceListener;
                mIUHostManager.syncGearAppsForYouInfo();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The handler is stored before the remote call, and a null handler clears it and skips the
     * call. If the remote call throws, the new handler stays stored.
     */
    public void syncAppsyncCompleted(Handler gearAppcompletion) {
        Log.d(TAG, " syncAppsyncCompleted ");
        try {
            if (mIUHostManager != null) {
                syncAppsyncCompletedInfoListener = gearAppcompletion;
                if (syncAppsyncCompletedInfoListener != null)
                    mIUHostManager.syncAppsyncCompleted();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * False is also returned when the binder is null or throws.
     */
    public boolean isDataExchanging() {
        Log.d(TAG, "isDataExchanging()");
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.isDataExchanging();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }
}
